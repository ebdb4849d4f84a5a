/*
 * Builds the analytics payload for one login step, such as phone validation, OTP checks, password
 * reset or auto login. LoginEventBuilder reads the MCC/MNC list from the engine configuration when
 * it is created and collects the other values through chained setters. build() validates them and
 * creates the event, and getParams() turns the event into a map. The keys that appear depend on
 * the action and outcome: OTP counters appear only for the two PIN verification actions, and the
 * error appears only for failures. Extras from the inherited data map join only while the total
 * stays within 16 entries.
 */
package com.welravo.instavoice.analytics.model;

import android.text.TextUtils;

import com.welravo.instavoice.analytics.AnalyticsConstant;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.exception.BuilderInsufficientDataException;
import com.welravo.instavoice.exception.BuilderInvalidDataException;

import java.util.ArrayList;
import java.util.HashMap;

public final class LoginEvent extends com.welravo.instavoice.analytics.model.base.AnalyticsEvent {

    private boolean success = false;
    private Action action;

    private int attemptCount;
    private boolean pinVerified = false;
    private int retryCount;
    private String failureReason;
    private boolean resetRequested = false;
    private int userType;
    private ArrayList<String> history;

    /**
     * build() rejects a null action, so the getLabel() call below always has an action to read
     * from.
     */
    @Override
    public HashMap<String, Object> getParams() {
        HashMap<String, Object> params = new HashMap<>();

        params.put(AnalyticsConstant.phone, name);
        params.put(AnalyticsConstant.action, this.action.getLabel());
        params.put(AnalyticsConstant.actionResult, this.success ? "Success" : "Failed");


        // Each list entry gets its own key: the first uses the bare mccMnc constant and later ones
        // append their 1-based position, so a three-entry list gives mccMnc, mccMnc2 and mccMnc3.
        if (history != null && history.size() > 0) {
            for (int i = 0; i < history.size(); i++) {
                params.put(AnalyticsConstant.mccMnc + (i > 0 ? String.valueOf(i + 1) : ""), history.get(i));
            }
        }

        // The builder default of 1 leaves this key out; 2 sends Yes and any larger value sends No.
        if (userType > 1) {
            params.put(AnalyticsConstant.firstTimeLogin, (userType == 2) ? "Yes" : "No");
        }

        // Only the two OTP verification actions report the counters and the auto-fetch flag. Both
        // counters default to 0, so they are sent unless they were set negative.
        if (this.action == Action.VERIFY_PIN || this.action == Action.VERIFY_FORGOT_PASSWORD_PIN) {
            if (attemptCount >= 0)
                params.put(AnalyticsConstant.otpRetryCount, attemptCount);
            if (retryCount >= 0)
                params.put(AnalyticsConstant.obdRetryCount, retryCount);
            params.put(AnalyticsConstant.otpAutoFetch, (pinVerified ? "Yes" : "No"));
        }

        // A failure reason is dropped when the event is marked successful.
        if (!success && !TextUtils.isEmpty(failureReason)) {
            params.put(AnalyticsConstant.error, failureReason);
        }

        params.put(AnalyticsConstant.successLogin, (resetRequested ? "Yes" : "No"));

        //This combination of parameters should be less or egual to 16
        if (this.params != null && (params.size() + this.params.size()) <= 16) {
            params.putAll(this.params);
        }
        return params;
    }

    /**
     * Each constant carries the readable label that getParams() sends as the action value.
     */
    public enum Action {
        VALIDATE_PHONE("Validate phone"),
        VERIFY_PASSWORD("Verify password"),
        VERIFY_PIN("Verify OTP"),
        VERIFY_FORGOT_PASSWORD_PIN("Verify forgot password OTP"),
        FORGOT_PASSWORD("Forgot password"),
        RESEND_OTP("Resend OTP"),
        RESEND_OBD("Resend OBD"),
        RESET_PASSWORD("Reset password"),
        AUTO_LOGIN("Auto login"),;


        private String label;

        Action(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Takes the values that build() has already checked; phoneNumber becomes the inherited name
     * field, which getParams() sends as the phone.
     */
    private LoginEvent(String phoneNumber, HashMap<String, Object> extras, Action action, int source,
                       boolean success, int attemptCount, int retryCount, boolean pinVerified, int userType,
                       ArrayList<String> history, String failureReason, boolean resetRequested) {
        this.name = phoneNumber;
        this.params = extras;
        this.action = action;
        this.success = success;
        this.attemptCount = attemptCount;
        this.retryCount = retryCount;
        this.pinVerified = pinVerified;
        this.userType = userType;
        this.history = history;
        this.failureReason = failureReason;
        this.resetRequested = resetRequested;
    }

    public static class LoginEventBuilder extends com.welravo.instavoice.analytics.model.base.AnalyticsRecord {
        private boolean success = false;
        private Action action;
        private int loginSource = 1;
        private int attemptCount;
        private boolean pinVerified = false;
        private int retryCount;
        private String failureReason;
        private boolean resetRequested = false;
        private int userType = 1;
        private ArrayList<String> history;

        /**
         * Reads the MCC/MNC list once, through Engine.getInstance(), so the engine and its
         * configuration reader must be available before a builder is created.
         */
        public LoginEventBuilder() {
            Engine eng = Engine.getInstance();
            ConfigurationReader re = eng.getConfigurationReader();
            history = re.getMccMncList();

        }

        public LoginEventBuilder setUserType(int userType) {
            this.userType = userType;
            return this;
        }

        public LoginEventBuilder setPhoneNumber(String phoneNumber) {
            this.name = phoneNumber;
            return this;
        }

        public LoginEventBuilder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public LoginEventBuilder setLoginSource(int source) {
            this.loginSource = source;
            return this;
        }

        public LoginEventBuilder setAction(Action action) {
            this.action = action;
            return this;
        }

        public LoginEventBuilder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public LoginEventBuilder setAttemptCount(int attemptCount) {
            this.attemptCount = attemptCount;
            return this;
        }

        public LoginEventBuilder setPinVerified(boolean pinVerified) {
            this.pinVerified = pinVerified;
            return this;
        }

        public LoginEventBuilder setResetRequested(boolean resetRequested) {
            this.resetRequested = resetRequested;
            return this;
        }

        public LoginEventBuilder setFailureReason(String failureReason) {
            this.failureReason = failureReason;
            return this;
        }

        /**
         * Validation runs in the order action, phone number, login source, user type. The defaults
         * of 1 for source and user type pass, so only an explicit zero or negative value fails.
         */
        public LoginEvent build() throws BuilderInsufficientDataException, BuilderInvalidDataException {
            if (this.action == null)
                throw new BuilderInvalidDataException("Invalid action type");

            if (TextUtils.isEmpty(this.name))
                throw new BuilderInsufficientDataException("Phone number is empty");

            if (loginSource <= 0)
                throw new BuilderInvalidDataException("Invalid login source");

            if (userType <= 0)
                throw new BuilderInvalidDataException("Invalid login user type");

            return new LoginEvent(this.name, this.data, this.action, this.loginSource,
                    this.success, this.attemptCount, this.retryCount, this.pinVerified,
                    userType, history, failureReason, resetRequested);
        }


    }
}
