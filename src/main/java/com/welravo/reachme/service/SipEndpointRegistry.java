/*
 * Keeps one shared table of up to two SIP transport endpoints, keyed by slot 0 and slot 1, where
 * each endpoint is a protocol name with its port. buildEndpoints fills the slots from AppConfig's
 * two transport choices, and uses tls 5328 and udp 5060 as defaults when a choice is null.
 * buildCountryEndpoints first takes the VoIP host for the stored country code from the saved VoIP
 * details, passes it to VoipFcmManager.parseHost, and then rebuilds the table.
 * getEndpointByPriority reads the table, so one of the build methods must run before any lookup.
 */
package com.welravo.reachme.service;

import android.text.TextUtils;
import android.util.Log;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.reachme.utils.AppConfig;
import com.welravo.reachme.utils.ReachMeCommonUtils;
import com.welravo.reachme.utils.VoipFcmManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SipEndpointRegistry {
    private static final String LOG_TAG = "e";


    /**
     * volatile so that the unlocked first check in getInstance sees a fully built object that
     * another thread has published.
     */
    private static volatile SipEndpointRegistry instance = null;
    /**
     * Null until a build method runs; buildEndpoints replaces it with a new map each time, so an
     * unfilled slot never keeps an older endpoint.
     */
    private HashMap<Integer, TransportEndpoint> endpoints;

    private SipEndpointRegistry() {
    }

    public static SipEndpointRegistry getInstance() {
        if (instance == null) {
            // Double-checked locking on the PhoneSettingsCache class object, which is a lock
            // shared with any other code that synchronises on that class.
            synchronized (PhoneSettingsCache.class) {
                if (instance == null) {
                    instance = new SipEndpointRegistry();
                }
            }
        }
        return instance;
    }

    public void buildEndpoints() {
        endpoints = new HashMap<>(2);

        // Matched ignoring case, e.g. 'TLS' gives tls on getTlsPort(); a non-null value other than
        // udp, tcp or tls leaves slot 0 empty, and lookups then get tls 5328.
        if (AppConfig.getBhv() != null) {
            if (AppConfig.getBhv().equalsIgnoreCase("udp")) {
                TransportEndpoint transportEndpoint = new TransportEndpoint("udp", AppConfig.getUdpPort());
                int priority = 0;
                endpoints.put(priority, transportEndpoint);
            } else if (AppConfig.getBhv().equalsIgnoreCase("tcp")) {
                TransportEndpoint transportEndpoint = new TransportEndpoint("tcp", AppConfig.getTcpPort());
                int priority = 0;
                endpoints.put(priority, transportEndpoint);
            } else if (AppConfig.getBhv().equalsIgnoreCase("tls")) {
                TransportEndpoint transportEndpoint = new TransportEndpoint("tls", AppConfig.getTlsPort());
                int priority = 0;
                endpoints.put(priority, transportEndpoint);
            }
        } else {
            TransportEndpoint transportEndpoint = new TransportEndpoint("tls", "5328");
            int priority = 0;
            endpoints.put(priority, transportEndpoint);
        }

        // Slot 1 follows the same rules, but defaults to udp 5060 when Bhv2 is null.
        if (AppConfig.getBhv2() != null) {
            if (AppConfig.getBhv2().equalsIgnoreCase("udp")) {
                TransportEndpoint transportEndpoint = new TransportEndpoint("udp", AppConfig.getUdpPort());
                int priority = 1;
                endpoints.put(priority, transportEndpoint);
            } else if (AppConfig.getBhv2().equalsIgnoreCase("tcp")) {
                TransportEndpoint transportEndpoint = new TransportEndpoint("tcp", AppConfig.getTcpPort());
                int priority = 1;
                endpoints.put(priority, transportEndpoint);
            } else if (AppConfig.getBhv2().equalsIgnoreCase("tls")) {
                TransportEndpoint transportEndpoint = new TransportEndpoint("tls", AppConfig.getTlsPort());
                int priority = 1;
                endpoints.put(priority, transportEndpoint);
            }
        } else {
            TransportEndpoint transportEndpoint = new TransportEndpoint("udp", "5060");
            int priority = 1;
            endpoints.put(priority, transportEndpoint);
        }
    }

    public void buildCountryEndpoints() {
        String country = Engine.getInstance().getSettings().getCountryCode();
        String voip_details = Engine.getInstance().getSettings().getVoipDetails();
        if (!TextUtils.isEmpty(voip_details)) {

            try {
                String voip_ip = null;
                JSONObject voipJson = new JSONObject(voip_details);
                // The details are a JSON object keyed by country code; if the current code is not
                // a key, neither the host nor the table is updated.
                if (voipJson.has(country)) {
                    JSONObject carerObj = voipJson.getJSONObject(country);
                    if (carerObj.has("carrier_info")) {
                        // carrier_info is read as a string and then parsed again as a JSON object
                        // to reach voip_ip.
                        String voip_voice_mail = carerObj.getString("carrier_info");
                        if (Engine.loggingEnabled)
                            Log.d(LOG_TAG, "parseAgainVoiceMail : " + voip_voice_mail);
                        JSONObject voiceJs = new JSONObject(voip_voice_mail);
                        voip_ip = ReachMeCommonUtils.getStringOrNull(voiceJs, "voip_ip");
                        if (Engine.loggingEnabled)
                            Log.d(LOG_TAG, "parseAgainVoiceMail : " + voip_ip);
                    }
                    // The configured host is used when carrier_info is absent or when
                    // getStringOrNull gives null for voip_ip.
                    if (voip_ip == null) {
                        voip_ip = AppConfig.getVoipIp();
                    }
                    VoipFcmManager.parseHost(voip_ip);
                    // A JSONException thrown above skips both parseHost and this rebuild, which
                    // leaves any earlier table in place.
                    buildEndpoints();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The endpoints map must already be built by buildEndpoints or buildCountryEndpoints.
     * Priorities 0 and 2 share slot 0, and 1 and 3 share slot 1. Any other priority returns the
     * tls 5328 fallback.
     */
    public TransportEndpoint getEndpointByPriority(int priority) {
        TransportEndpoint transportEndpoint = null;
        switch (priority) {
            case 0:
            case 2:
                transportEndpoint = endpoints.get(0);
                if (transportEndpoint != null)
                    Log.d(LOG_TAG, "getPriorityProtocol : " + transportEndpoint.getProtocol() + "  " + transportEndpoint.getPort());
                break;
            case 1:
            case 3:
                transportEndpoint = endpoints.get(1);
                if (transportEndpoint != null)
                    Log.d(LOG_TAG, "getPriorityProtocol : " + transportEndpoint.getProtocol() + "  " + transportEndpoint.getPort());
                break;

        }
        // Also reached when the chosen slot is empty, e.g. after an unrecognised Bhv value; the
        // fallback is created anew on each such call and is not stored.
        if (transportEndpoint == null) {
            transportEndpoint = new TransportEndpoint("tls", "5328");
        }
        return transportEndpoint;
    }
}
