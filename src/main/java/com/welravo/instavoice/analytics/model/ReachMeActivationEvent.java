/*
 * Builds the analytics payload for a ReachMe activation or deactivation attempt made through a
 * USSD code. ReachMeActivationEventBuilder fills in the device type, language, MCC/MNC history and
 * country details from the app context and engine configuration when it is created. The caller
 * then adds the USSD details and status commands, and build() checks the required ones before
 * creating the event. getParams() writes the flags as readable words, adds only the non-empty
 * optional values and merges extras only while the total stays within 16 entries.
 */
package com.welravo.instavoice.analytics.model;

import android.os.Build;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.analytics.AnalyticsConstant;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.exception.BuilderInsufficientDataException;
import com.welravo.instavoice.exception.BuilderInvalidDataException;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CountryRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class ReachMeActivationEvent extends com.welravo.instavoice.analytics.model.base.AnalyticsEvent {

    private String ussdCode;
    private boolean activated;
    private boolean featureEnabled;
    private boolean success;
    private String ussdUsed;
    private String ussdResponse;
    private ActionCmd currentActionCmd;
    private ActionCmd previousActionCmd;
    private ArrayList<String> history;
    private String countryName;
    private String carrierName;
    private String deviceId;
    private String language;

    /**
     * The phone number and USSD code are not required by build(), so each is written only when
     * non-empty.
     */
    @Override
    public HashMap<String, Object> getParams() {
        HashMap<String, Object> params = new HashMap<>();

        if (!TextUtils.isEmpty(name)) {
            params.put(AnalyticsConstant.phone, name);
        }

        if (!TextUtils.isEmpty(ussdCode)) {
            params.put(AnalyticsConstant.carrierName, ussdCode);
        }

        // On Android 8.0 (API 26) and later the value is always Not required, whatever
        // featureEnabled holds; only older versions report Enabled or Disabled.
        params.put(AnalyticsConstant.accessibilityStatus, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? "Not required" : (featureEnabled ? "Enabled" : "Disabled")));
        // Both flags are sent as words: activated=false reads as Deactivate and success=false as
        // Failed.
        params.put(AnalyticsConstant.action, activated ? "Activate" : "Deactivate");
        params.put(AnalyticsConstant.actionResult, success ? "Success" : "Failed");

        if (!TextUtils.isEmpty(ussdUsed)) {
            params.put(AnalyticsConstant.ussdUsed, ussdUsed);
        }

        if (!TextUtils.isEmpty(ussdResponse)) {
            params.put(AnalyticsConstant.ussdResponse, ussdResponse);
        }

        // The status commands are sent as their labels. build() requires both, so these null
        // checks matter only for events made through the public constructor.
        if (currentActionCmd != null) {
            params.put(AnalyticsConstant.currentStatus, currentActionCmd.getLabel());
        }

        if (previousActionCmd != null) {
            params.put(AnalyticsConstant.previousStatus, previousActionCmd.getLabel());
        }

        if (!TextUtils.isEmpty(deviceId)) {
            params.put(AnalyticsConstant.phoneType, deviceId);
        }

        if (!TextUtils.isEmpty(language)) {
            params.put(AnalyticsConstant.language, language);
        }

        // The first entry uses the bare mccMnc constant and each later one appends its 1-based
        // position, so two entries give mccMnc and mccMnc2.
        if (history != null && history.size() > 0) {
            for (int i = 0; i < history.size(); i++) {
                params.put(AnalyticsConstant.mccMnc + (i > 0 ? String.valueOf(i + 1) : ""), history.get(i));
            }
        }

        // countryName stays null when the configured country code has no match in
        // CountryRepository, and then this key is left out.
        if (!TextUtils.isEmpty(countryName)) {
            params.put(AnalyticsConstant.loggedInCountry, countryName);
        }

        if (!TextUtils.isEmpty(this.carrierName)) {
            params.put(AnalyticsConstant.currentCountry, this.carrierName);
        }

        //This combination of parameters should be less or egual to 16
        if (this.params != null && (params.size() + this.params.size()) <= 16) {
            params.putAll(this.params);
        }

        return params;
    }

    /**
     * The labels are what getParams() sends for the current and previous status.
     */
    public enum ActionCmd {
        NONE("No activation"),
        HOME("Home"),
        INTERNATIONAL("International"),
        VOICE_MAIL("Voice mail");
        private String label;

        ActionCmd(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }


    /**
     * Public, so an event can be made without the builder and its checks; null or empty string and
     * command arguments are simply left out of the map.
     */
    public ReachMeActivationEvent(String phoneNumber, HashMap<String, Object> extras, String ussdcode,
                                  boolean featureEnabled, boolean activated, boolean success, String ussdUsed, String ussdResponse,
                                  ActionCmd currentActionCmd, ActionCmd previousActionCmd, String deviceId, ArrayList<String> history,
                                  String language, String countryName, String carrierName) {
        this.name = phoneNumber;
        this.params = extras;
        this.ussdCode = ussdcode;
        this.featureEnabled = featureEnabled;
        this.activated = activated;
        this.success = success;
        this.ussdUsed = ussdUsed;
        this.ussdResponse = ussdResponse;
        this.currentActionCmd = currentActionCmd;
        this.previousActionCmd = previousActionCmd;
        this.deviceId = deviceId;
        this.history = history;
        this.language = language;
        this.countryName = countryName;
        this.carrierName = carrierName;
    }

    public static class ReachMeActivationEventBuilder extends com.welravo.instavoice.analytics.model.base.AnalyticsRecord {

        private String ussdCode;
        private boolean activated;
        private boolean success;
        private String ussdUsed;
        private String ussdResponse;
        private ActionCmd currentActionCmd;
        private ActionCmd previousActionCmd;
        private ArrayList<String> history;
        private String countryName;
        private String carrierName;
        private String deviceId;
        private String language;
        private boolean featureEnabled;

        /**
         * Fills the context-derived fields once, when the builder is created, so WelravoApp's
         * context and Engine.getInstance() must be ready. The language and country names computed
         * here are not refreshed if the locale or configuration changes later.
         */
        public ReachMeActivationEventBuilder() {
            Engine eng = Engine.getInstance();
            ConfigurationReader re = eng.getConfigurationReader();
            this.deviceId = Common.getPhoneTypeName(WelravoApp.getAppContext());
            history = re.getMccMncList();
            this.language = Locale.getDefault().getDisplayLanguage();
            CountryBean con = CountryRepository.getCountryByCode(re.getCountryCode());
            if (con != null) {
                this.countryName = con.getCountryName();
            }
            this.carrierName = re.getIpApiCountryName();

        }

        public ReachMeActivationEventBuilder setUssdCode(String ussdcode) {
            this.ussdCode = ussdcode;
            return this;
        }

        public ReachMeActivationEventBuilder setPhoneNumber(String phoneNumber) {
            this.name = phoneNumber;
            return this;
        }

        public ReachMeActivationEventBuilder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public ReachMeActivationEventBuilder setUssdUsed(String ussdUsed) {
            this.ussdUsed = ussdUsed;
            return this;
        }

        public ReachMeActivationEventBuilder setFeatureEnabled(boolean featureEnabled) {
            this.featureEnabled = featureEnabled;
            return this;
        }

        public ReachMeActivationEventBuilder setActivated(boolean activated) {
            this.activated = activated;
            return this;
        }

        public ReachMeActivationEventBuilder setUssdResponse(String ussdResponse) {
            this.ussdResponse = ussdResponse;
            return this;
        }

        public ReachMeActivationEventBuilder setCurrentActionCmd(ActionCmd currentActionCmd) {
            this.currentActionCmd = currentActionCmd;
            return this;
        }

        public ReachMeActivationEventBuilder setPreviousActionCmd(ActionCmd previousActionCmd) {
            this.previousActionCmd = previousActionCmd;
            return this;
        }

        /**
         * Only ussdUsed and both status commands are required. The checks run in that order and
         * the first failure throws; the phone number and USSD code may stay empty.
         */
        public ReachMeActivationEvent build() throws BuilderInsufficientDataException, BuilderInvalidDataException {

            if (TextUtils.isEmpty(ussdUsed))
                throw new BuilderInsufficientDataException("ussdUsed is empty");

            if (currentActionCmd == null)
                throw new BuilderInvalidDataException("currentActionCmd is null");

            if (previousActionCmd == null)
                throw new BuilderInvalidDataException("previousActionCmdStatus is null");

            // this.name and this.data are inherited from AnalyticsRecord and carry the phone
            // number and extras into the event.
            return new ReachMeActivationEvent(this.name, this.data, ussdCode, featureEnabled, activated,
                    this.success, ussdUsed, ussdResponse, currentActionCmd, previousActionCmd, deviceId,
                    history, language, countryName, carrierName);
        }

    }


}
