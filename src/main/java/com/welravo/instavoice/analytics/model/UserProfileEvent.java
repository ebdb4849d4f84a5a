/*
 * Builds the user profile map sent to analytics, keyed by the user's phone number as identity.
 * UserProfileEventBuilder starts with values taken from the device and app when it is created,
 * then takes IDs, names, dates and interests through setters. It either validates them in build()
 * or skips the checks in buildUnchecked(). getParams() writes only the fields that are set, always
 * includes the account type and the three opt-in flags, and merges extras only while the total
 * stays within 63 entries.
 */
package com.welravo.instavoice.analytics.model;

import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.analytics.AnalyticsConstant;
import com.welravo.instavoice.analytics.model.base.AnalyticsBase;
import com.welravo.instavoice.exception.BuilderInsufficientDataException;
import com.welravo.instavoice.utility.Common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class UserProfileEvent extends AnalyticsBase {

    private long deviceId;// Iv Device ID
    private long userId;// Iv User ID
    private String phoneNumber;//(Identity) phone number, non-digits removed
    private String appVersion;
    private String firstName;// First Name
    private String lastName;// Last Name
    private int gender;// Gender
    private Date dateOfBirth;// DOB
    private String city;// City
    private String language;// Language
    private String region;// Region
    private int accountType;
    private boolean smsOptIn;// SMS Opt in
    private boolean emailOptIn;// Email Opt in
    private boolean pushOptIn;// Push Opt in
    private List<String> interests;

    /**
     * Outputs a map representing this object.
     *
     * @return A map representation of the object.
     */
    public HashMap<String, Object> getParams() {
        HashMap<String, Object> params = new HashMap<>();

        // The stored number holds only digits, so the identity is the bare digits and the phone
        // key gets a leading plus: 15550109999 becomes +15550109999.
        if (!TextUtils.isEmpty(phoneNumber)) {
            params.put(AnalyticsConstant.identity, phoneNumber);
            params.put(AnalyticsConstant.userPhone, String.format("+%s", phoneNumber));
        }

        if (!TextUtils.isEmpty(appVersion)) {
            params.put(AnalyticsConstant.deviceId, appVersion);
        }

        // IDs are sent only when positive. build() already requires both, but buildUnchecked() can
        // leave them at 0.
        if (deviceId > 0) {
            params.put(AnalyticsConstant.ivDeviceId, deviceId);
        }

        if (userId > 0) {
            params.put(AnalyticsConstant.ivUserId, userId);
        }

        if (!TextUtils.isEmpty(firstName)) {
            params.put(AnalyticsConstant.name, firstName);
        }

        if (!TextUtils.isEmpty(lastName)) {
            params.put(AnalyticsConstant.email, lastName);
        }
        // 1 maps to M, 2 to F and any other positive value to O; the default 0 and negative values
        // leave the key out.
        if (gender > 0) {
            params.put(AnalyticsConstant.gender, gender == 1 ? "M" : (gender == 2 ? "F" : "O"));
        }

        if (dateOfBirth != null) {
            params.put(AnalyticsConstant.dob, dateOfBirth);
        }

        if (!TextUtils.isEmpty(city)) {
            params.put(AnalyticsConstant.photo, city);
        }
        if (!TextUtils.isEmpty(language)) {
            params.put(AnalyticsConstant.language, language);
        }

        if (!TextUtils.isEmpty(region)) {
            params.put(AnalyticsConstant.inviteCode, region);
        }
        // Always written, and always the value Common.getFreeCreditsLimit() returned when the
        // builder was created, since no setter changes it.
        params.put(AnalyticsConstant.creditBalance, accountType);

        // The three opt-in flags are always sent; they are false unless enableAllOptIns() was
        // called on the builder.
        params.put(AnalyticsConstant.msgEmail, smsOptIn);
        params.put(AnalyticsConstant.msgPush, emailOptIn);
        params.put(AnalyticsConstant.msgSms, pushOptIn);

        // The list object itself goes into the map, not a joined string.
        if (interests != null && interests.size() > 0) {
            params.put(AnalyticsConstant.secondaryPhones, interests);
        }

        //This combination of parameters should be less or egual to 63
        if (this.params != null && (params.size() + this.params.size()) <= 63) {
            params.putAll(this.params);
        }

        return params;
    }

    /**
     * Private, so events come only from the builder's build() or buildUnchecked().
     */
    private UserProfileEvent(String appVersion, long deviceId, long userId,
                             String phoneNumber,
                             String firstName, String lastName, int gender,
                             Date dateOfBirth,
                             String city, String language, String region,
                             int accountType,
                             boolean smsOptIn, boolean emailOptIn, boolean pushOptIn,
                             List<String> interests, HashMap<String, Object> params


    ) {
        this.appVersion = appVersion;
        this.deviceId = deviceId;
        this.userId = userId;
        this.phoneNumber = phoneNumber;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.dateOfBirth = dateOfBirth;
        this.city = city;
        this.language = language;
        this.region = region;
        this.accountType = accountType;
        this.smsOptIn = smsOptIn;
        this.emailOptIn = emailOptIn;
        this.pushOptIn = pushOptIn;
        this.interests = interests;
        this.params = params;

    }

    /**
     * Extends nothing, so the phone number and extras are kept in its own fields rather than
     * inherited ones.
     */
    public static class UserProfileEventBuilder {
        private long deviceId = 0;// Iv Device ID
        private long userId = 0;// Iv User ID
        private String phoneNumber;//(Identity) phone number, non-digits removed
        /**
         * Field initialisers run for every new builder and need the WelravoApp context to be ready.
         */
        private String appVersion = Common.getAndroidDeviceId(WelravoApp.getAppContext());
        private String firstName;// First Name
        private String lastName;// Last Name
        private int gender = 0;// Gender
        private Date dateOfBirth;// DOB
        private String city;// City
        private String language = Locale.getDefault().getDisplayLanguage();// Language
        private String region;// Region
        /**
         * Computed once per builder, when the builder is created.
         */
        private int accountType = Common.getFreeCreditsLimit();
        private boolean smsOptIn;// SMS Opt in
        private boolean emailOptIn;// Email Opt in
        private boolean pushOptIn;// Push Opt in

        /**
         * Starts empty and is passed to the event as the same list, so interests added to this
         * builder after build() also appear in that event.
         */
        private List<String> interests = new ArrayList<>();
        private HashMap<String, Object> extras;

        public UserProfileEventBuilder setDeviceId(long deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public UserProfileEventBuilder setUserId(long userId) {
            this.userId = userId;
            return this;
        }

        public UserProfileEventBuilder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        /**
         * Every non-digit is removed, so '+1 (555) 010-9999' becomes '15550109999'. Null or empty
         * input leaves any earlier number unchanged.
         */
        public UserProfileEventBuilder setPhoneNumber(String phoneNumber) {
            if (!TextUtils.isEmpty(phoneNumber)) {
                this.phoneNumber = phoneNumber.replaceAll("\\D+", "").replaceAll(" ", "");
            }
            return this;
        }

        public UserProfileEventBuilder setCity(String city) {
            this.city = city;
            return this;
        }

        public UserProfileEventBuilder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public UserProfileEventBuilder setRegion(String region) {
            this.region = region;
            return this;
        }

        /**
         * This is the only way to turn the opt-ins on, and it sets all three together.
         */
        public UserProfileEventBuilder enableAllOptIns() {
            this.smsOptIn = true;
            this.emailOptIn = true;
            this.pushOptIn = true;
            return this;
        }

        public UserProfileEventBuilder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        /**
         * A null date is ignored, so an earlier date cannot be cleared this way.
         */
        public UserProfileEventBuilder setDateOfBirth(Date dateOfBirth) {
            if (dateOfBirth != null) {
                this.dateOfBirth = dateOfBirth;
            }
            return this;
        }

        /**
         * Appends in order and keeps duplicates; a null or empty array changes nothing.
         */
        public UserProfileEventBuilder addInterests(String... interesrArray) {
            if (interesrArray != null && interesrArray.length > 0) {
                this.interests.addAll(Arrays.asList(interesrArray));
            }
            return this;
        }

        /**
         * Skips every check in build(), so the event may lack the phone number, user ID or device
         * ID; getParams() then leaves those keys out.
         */
        public UserProfileEvent buildUnchecked() {
            return new UserProfileEvent(appVersion, deviceId, userId, phoneNumber, firstName, lastName,
                    gender, dateOfBirth,
                    city,
                    language,
                    region, accountType, smsOptIn, emailOptIn, pushOptIn, interests, extras);
        }

        /**
         * Requires a non-empty phone number and user and device IDs above 0. Both IDs default to 0
         * and fail, so both setters must be called with positive values.
         */
        public UserProfileEvent build() throws BuilderInsufficientDataException {

            if (TextUtils.isEmpty(phoneNumber))
                throw new BuilderInsufficientDataException("Phone number(Identity) is empty");

            if (userId <= 0)
                throw new BuilderInsufficientDataException("Iv User Id is empty");

            if (deviceId <= 0)
                throw new BuilderInsufficientDataException("Iv Device Id is empty");

            return new UserProfileEvent(appVersion, deviceId, userId, phoneNumber,
                    firstName, lastName,
                    gender, dateOfBirth, city,
                    language,
                    region, accountType, smsOptIn, emailOptIn, pushOptIn, interests, extras);
        }
    }

}
