package com.welravo.instavoice.settings.carrier;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.VoiceMailInfoBean;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.reachme.utils.ReachMeCommonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneSettingsCache {

    /**
     * Declared volatile so the double-checked read in getInstance sees a fully constructed cache.
     */
    private volatile static PhoneSettingsCache instance;
    private HashMap<String, LineSettings> settingsMap = new HashMap<>();
    /**
     * Shared by every load and configured once in the constructor.
     */
    ObjectMapper mapper = new ObjectMapper();

    public static PhoneSettingsCache getInstance() {
        if (instance == null) {
            synchronized (PhoneSettingsCache.class) {
                if (instance == null) {
                    PhoneSettingsCache cache = new PhoneSettingsCache();
                    // The cache is loaded before it is published. The first caller pays the parse
                    // cost, and other threads wait on the lock instead of seeing an unloaded map.
                    cache.loadSettings();
                    instance = cache;
                }
            }
        }
        return instance;
    }

    private PhoneSettingsCache() {
        // Stored objects may carry keys that LineSettings lacks. Ignoring them keeps readValue
        // from failing on such extra keys.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }


    private void loadSettings() {
        String lineSetting = Engine.getInstance().getConfigurationReader().getLineSettings();
        // An empty or missing settings string leaves the map empty.
        if (!TextUtils.isEmpty(lineSetting)) {
            try {
                JSONObject jsonObject = new JSONObject(lineSetting);
                for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                    String mobNumber = iterator.next();
                    // getJSONObject throws JSONException when a value is not an object. That
                    // exception is caught outside the loop and stops all remaining entries, while
                    // entries already put stay.
                    JSONObject obJ = jsonObject.getJSONObject(mobNumber);
                    try {
                        // An IOException from this parse silently skips only this number.
                        LineSettings lineSettings = mapper.readValue(obJ.toString(), LineSettings.class);
                        if (Engine.loggingEnabled) {
                            WelravoApp.getInstance().logDebug("CarrierActiveSupport : " + obJ.toString());
                        }

                        if (obJ.has("vsms_id") && obJ.getInt("vsms_id") != -1) {
                            // When all four keys are already stored, only the Twitter handle is
                            // refreshed from the carrier. Otherwise each roaming, bundle and
                            // call-forward flag present in the carrier JSON overwrites the
                            // deserialized value.
                            if (obJ.has(Common.rmHomeKey) && obJ.has(Common.rmIntlKey) && obJ.has(Common.rmVmKey) && obJ.has(Common.twHandleKey)) {

                                CarrierResp carrierResp = CarrierDataManager.getInstance().getCarrierByCountryNetworkNode(lineSettings.getCountryCode(), lineSettings.getNetworkId(), lineSettings.getVsmsId());
                                if (carrierResp != null && !TextUtils.isEmpty(carrierResp.getUssd_string())) {
                                    // A malformed USSD string throws JSONException here. It
                                    // escapes the per-entry catch and ends the whole load.
                                    JSONObject jSONObject = new JSONObject(carrierResp.getUssd_string());
                                    if (jSONObject.has(Common.twHandleKey)) {
                                        lineSettings.setTwitterHandle(jSONObject.getString(Common.twHandleKey));
                                    }
                                }

                            } else {

                                CarrierResp carrierResp = CarrierDataManager.getInstance().getCarrierByCountryNetworkNode(lineSettings.getCountryCode(), lineSettings.getNetworkId(), lineSettings.getVsmsId());
                                if (carrierResp != null && !TextUtils.isEmpty(carrierResp.getUssd_string())) {
                                    JSONObject jSONObject = new JSONObject(carrierResp.getUssd_string());
                                    if (jSONObject.has(Common.rmHomeKey))
                                        lineSettings.setRoamingHome(jSONObject.getBoolean(Common.rmHomeKey));
                                    if (jSONObject.has(Common.rmIntlKey))
                                        lineSettings.setRoamingIntl(jSONObject.getBoolean(Common.rmIntlKey));
                                    // overrides the value read above
                                    lineSettings.setRoamingIntl(false);
                                    if (jSONObject.has(Common.rmVmKey))
                                        lineSettings.setRoamingVoicemail(jSONObject.getBoolean(Common.rmVmKey));
                                    if (jSONObject.has(Common.twHandleKey))
                                        lineSettings.setTwitterHandle(jSONObject.getString(Common.twHandleKey));
                                    if (jSONObject.has(Common.bundleIntlKey))
                                        lineSettings.setBundleIntl(jSONObject.getBoolean(Common.bundleIntlKey));
                                    if (jSONObject.has(Common.bundleHomeKey))
                                        lineSettings.setBundleHome(jSONObject.getBoolean(Common.bundleHomeKey));
                                    if (jSONObject.has(Common.bundleVmKey))
                                        lineSettings.setBundleVoicemail(jSONObject.getBoolean(Common.bundleVmKey));

                                    if (jSONObject.has("is_hlr_callfwd_enabled"))
                                        lineSettings.setHlrCallForwardEnabled(jSONObject.getBoolean("is_hlr_callfwd_enabled"));
                                }

                            }


                            String activeStr = Engine.getInstance().getConfigurationReader().getLineActiveStatus(mobNumber);
                            JSONObject activeObj = null;
                            if (activeStr != null) {
                                activeObj = new JSONObject(activeStr);
                            }
                            lineSettings.setHomeFlag(activeObj != null ? Common.getBooleanOrDefault(activeObj, "H") : false);
                            lineSettings.setIntlFlag(activeObj != null ? Common.getBooleanOrDefault(activeObj, "I") : false);
                            lineSettings.setVoicemailActive(activeObj != null ? Common.getBooleanOrDefault(activeObj, "VM") : false);
                        }
                        VoiceMailInfoBean voicemailInfo = Common.getVoiceMailInfo(mobNumber);
                        if (voicemailInfo != null) {
                            // The server's voicemail state is copied at most once: only when
                            // neither the VmFlag nor the VmFlagChange preference is set. It is
                            // only ever switched on, never off here. Setting VmFlagChange blocks
                            // repeats on later reloads, and commit() writes it before
                            // setVoicemailActive, whose save reloads this cache.
                            boolean isFirstTimeComplete = FacebookSdk.getApplicationContext().getSharedPreferences("VmFlag", Context.MODE_PRIVATE).getBoolean("enabled", false);
                            boolean isFirstTimeSub = FacebookSdk.getApplicationContext().getSharedPreferences("VmFlagChange", Context.MODE_PRIVATE).getBoolean("enabled", false);

                            if (!isFirstTimeComplete && !isFirstTimeSub && voicemailInfo.getEnabled() && !lineSettings.isVoicemail()) {
                                lineSettings.setVoicemail(voicemailInfo.getEnabled());
                                SharedPreferences.Editor editor = FacebookSdk.getApplicationContext().getSharedPreferences("VmFlagChange", Context.MODE_PRIVATE).edit();
                                editor.putBoolean("enabled", true);
                                editor.commit();
                                ReachMeCommonUtils.setVoicemailActive(mobNumber, true, lineSettings);
                            }
                        }
                        // The map is keyed by the raw JSON key, so getSettings needs the number in
                        // exactly that form.
                        settingsMap.put(mobNumber, lineSettings);
                        syncPrimaryItem(mobNumber, lineSettings);
                    } catch (IOException ioex) {
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Replaces any entry for the number and mirrors it to the default phone number. Nothing is
     * written back to configuration.
     */
    public void putSettings(String number, LineSettings settings) {
        settingsMap.put(number, settings);
        syncPrimaryItem(number, settings);
    }

    /**
     * Returns the live map itself, so changes made by callers change the cache.
     */
    public HashMap<String, LineSettings> getSettingsMap() {
        return settingsMap;
    }

    public void reload() {
        // Clearing first means a number removed from configuration disappears. Readers during the
        // load see a partial map.
        settingsMap.clear();
        loadSettings();
    }

    /**
     * The number match ignores case. Only these six flags reach Common.defaultPhoneNumber;
     * missed-call, VoIP and call-forward flags are not mirrored.
     */
    private void syncPrimaryItem(String number, LineSettings settings) {
        PhoneNumberItem primaryItem = Common.defaultPhoneNumber;
        // With no default number, or a different one, nothing changes.
        if (primaryItem != null && number.equalsIgnoreCase(primaryItem.getPhoneNumber())) {
            Common.defaultPhoneNumber.setHomeSupported(settings.isRoamingHome());
            Common.defaultPhoneNumber.setInternationalSupported(settings.isRoamingIntl());
            Common.defaultPhoneNumber.setVoicemailSupported(settings.isRoamingVoicemail());
            Common.defaultPhoneNumber.setHome(settings.getHomeFlag());
            Common.defaultPhoneNumber.setVoicemail(settings.isVoicemail());
            Common.defaultPhoneNumber.setInternational(settings.isIntlFlag());
        }
    }

    /**
     * An exact, case-sensitive key match, unlike syncPrimaryItem. Returns null for unknown
     * numbers.
     */
    public LineSettings getSettings(String mobNumber) {
        return settingsMap.get(mobNumber);
    }

    public void reset() {
        // The old instance's map is emptied too, so code still holding it sees no settings. The
        // next getInstance loads a new cache from configuration.
        settingsMap.clear();
        instance = null;
    }
}
