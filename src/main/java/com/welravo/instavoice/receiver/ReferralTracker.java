/*
 * Handles install-referrer broadcasts by first forwarding the intent to the three analytics
 * handlers imported here, then reading the referrer extra. The extra is URL-decoded, stored whole
 * in the configuration, split into &-separated key=value pairs, and the utm_term, utm_country,
 * utm_feature and utm_carrier values found are stored as well. Engine event 154 is then queued.
 * Exceptions from the referrer handling are logged in debug builds and otherwise dropped.
 */
package com.welravo.instavoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.analytics.AnalyticsManager;
import com.welravo.instavoice.appcore.Engine;
import com.mixpanel.android.mpmetrics.InstallReferrerReceiver;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class ReferralTracker extends BroadcastReceiver {

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {

        // These forwarding calls sit outside the try block, so an exception from any of them ends
        // onReceive before the referrer is read.
        new InstallReferrerReceiver().onReceive(context, intent);
        new CampaignTrackingReceiver().onReceive(context, intent);
        AnalyticsManager.getInstance().getCleverTap().handlePushIntent(intent);

        JSONObject app_install_obj = new JSONObject();
        String value = "";

        JSONObject app_install_check = new JSONObject();
        try {

            /**
             * Check the intent extra.
             */

            if (intent.hasExtra("referrer")) {

                value = intent.getStringExtra("referrer");

                // String concatenation turns a null extra into the text "null", so decode always
                // gets a non-null string.
                value = "" + value;
                // Decoding runs before splitting, so "utm_term%3Dx%26utm_country%3Din" becomes
                // "utm_term=x&utm_country=in" and is then split into two pairs; an encoded & or =
                // inside a value splits as well.
                value = URLDecoder.decode(value, "utf-8");

                if (value != null && value.length() > 0) {
                    // Save the referral string value in configuration
                    // reader.

                    if (Engine.getInstance() == null) {
                        Engine.getInstance();
                    }
                    // The whole decoded string is stored before parsing, so it is kept even when
                    // no pair can be read.
                    Engine.getInstance().getConfigurationReader().setReferrer(value);

                    if (Engine.DEBUG) {
                        Log.d("ReferralTracker", "app_install_obj : : : : : : "
                                + app_install_obj);
                    }

                    // A pair without '=' or with an empty value is stored with an empty value.
                    // For duplicate keys the last one wins. With
                    // "a=b=c" only "b" is stored.
                    String[] rafVars = value.split("&");
                    HashMap<String, String> refMap = new HashMap<String, String>();

                    for (String var : rafVars) {
                        String[] varStrings = var.split("=");
                        refMap.put(varStrings[0], varStrings.length > 1 ? varStrings[1] : "");
                    }

                    // Each of the four keys is copied only when present; a key present with no
                    // value stores an empty string.
                    if (refMap.containsKey("utm_term")) {

                        if (Engine.DEBUG)
                            WelravoApp.getAppCore().info(
                                    " UTM TERM : "
                                            + refMap.get("utm_term"));

                        Engine.getInstance().getConfigurationReader()
                                .setUtmTerm(refMap.get("utm_term"));

                    }

                    if (refMap.containsKey("utm_country")) {
                        if (Engine.DEBUG)
                            WelravoApp.getAppCore().info(
                                    " UTM Country : "
                                            + refMap.get("utm_country"));

                        Engine.getInstance()
                                .getConfigurationReader()
                                .setUtmCountry(refMap.get("utm_country"));

                    }

                    if (refMap.containsKey("utm_feature")) {

                        if (Engine.DEBUG)
                            WelravoApp.getAppCore().info(
                                    " UTM FEATURE : "
                                            + refMap.get("utm_feature"));

                        Engine.getInstance()
                                .getConfigurationReader()
                                .setUtmFeature(refMap.get("utm_feature"));

                    }
                    if (refMap.containsKey("utm_carrier")) {
                        if (Engine.DEBUG)
                            WelravoApp.getAppCore().info(
                                    " UTM Carrier : "
                                            + refMap.get("utm_carrier"));

                        Engine.getInstance()
                                .getConfigurationReader()
                                .setUtmCarrier(refMap.get("utm_carrier"));
                    }

                    // Queued for every non-empty referrer, whether or not any utm key was found.
                    Engine.getInstance().addEngineEvent(1, 154, null);

                }
            }
        } catch (Exception e) {
            if (Engine.DEBUG)
                Log.d("ReferralTracker", "Exception : : : : : : "
                        + e.toString());

        }
    }
}
