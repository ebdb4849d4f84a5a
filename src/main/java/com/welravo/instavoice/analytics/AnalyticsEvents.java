/*
 * Turns app state and caller arguments into analytics payloads and hands them to the client
 * returned by AnalyticsManager.getInstance().getCleverTap(). Profile pushes use a UserProfileEvent
 * builder filled from ConfigurationReader or from a UserBean. Call, login and ReachMe events use
 * their own builders; build() failures are caught, printed and reported as false. The other events
 * are flat HashMaps pushed with a numeric category id. The class holds no state, but
 * buildConfigEvent writes the resolved identity into the AnalyticsManager config, so
 * sendConfigEvent updates that identity before it pushes.
 */
package com.welravo.instavoice.analytics;

import android.text.TextUtils;

import com.welravo.instavoice.analytics.model.CallEvent;
import com.welravo.instavoice.analytics.model.LoginEvent;
import com.welravo.instavoice.analytics.model.ReachMeActivationEvent;
import com.welravo.instavoice.analytics.model.UserProfileEvent;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.InAppProductBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.exception.BuilderInsufficientDataException;
import com.welravo.instavoice.exception.BuilderInvalidDataException;
import com.welravo.instavoice.reachme.VoipCallLog;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DateTimeUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A final holder of static methods only; every public method that returns boolean yields the
 * client's result, or false when its own guard rejects the input.
 */
public final class AnalyticsEvents {

    /**
     * Builder
     * Profile from the stored configuration
     **/
    private static UserProfileEvent.UserProfileEventBuilder buildConfigEvent(String... interests) {
        // Builds a full profile from stored configuration, including user id, device id and phone
        // number. The returned builder is never null, and it has not been built yet.
        ConfigurationReader configurationReader = ConfigurationReader.getInstance();
        String username = configurationReader.getLoginId();
        // Gender code: 0 when unset or empty, 1 for "m", 2 for "f", and 3 for any other value. The
        // match is case-insensitive but covers the whole string, so "M" gives 1 while "Male" gives
        // 3.
        int gender = 0;
        if (!TextUtils.isEmpty(configurationReader.getUserGender())) {
            if (configurationReader.getUserGender().equalsIgnoreCase("m")) {
                gender = 1;
            } else if (configurationReader.getUserGender().equalsIgnoreCase("f")) {
                gender = 2;
            } else {
                gender = 3;
            }
        }
        UserProfileEvent.UserProfileEventBuilder eventBuilder = new UserProfileEvent.UserProfileEventBuilder();
        eventBuilder.setUserId(configurationReader.getIvUserId());
        // The stored device id is cast to long to match the builder setter.
        eventBuilder.setDeviceId((long) configurationReader.getIvUserDeviceId());
        // The login id is the default phone value. A non-empty user identity replaces it, so it
        // wins whenever both are set.
        if (!TextUtils.isEmpty(configurationReader.getUserIdentity())) {
            username = configurationReader.getUserIdentity();
        }
        eventBuilder.setPhoneNumber(username);
        eventBuilder.setFirstName(configurationReader.getFirstName());
        eventBuilder.setLastName(configurationReader.getEmailId());
        eventBuilder.setGender(gender);
        eventBuilder.setDateOfBirth(configurationReader.getUserDobDate());
        eventBuilder.setCity(configurationReader.getUserPicPath());
        eventBuilder.addInterests(interests);
        eventBuilder.enableAllOptIns();

        // This is a side effect on shared analytics config: the resolved username becomes the
        // tracked identity each time this builder runs, even if the event is never pushed.
        AnalyticsManager.getInstance().getConfig().setUserIdentity(username);

        return eventBuilder;
    }

    /**
     * Builder
     * Profile without user id, device id and phone number
     **/
    private static UserProfileEvent.UserProfileEventBuilder buildBasicEvent(String... interests) {
        // Same field mapping and gender rule as buildConfigEvent, but it leaves user id, device id
        // and phone number unset and does not touch the AnalyticsManager config. It never returns
        // null, so it can serve as the fallback in sendSessionEvent.
        ConfigurationReader configurationReader = ConfigurationReader.getInstance();
        int gender = 0;
        if (!TextUtils.isEmpty(configurationReader.getUserGender())) {
            if (configurationReader.getUserGender().equalsIgnoreCase("m")) {
                gender = 1;
            } else if (configurationReader.getUserGender().equalsIgnoreCase("f")) {
                gender = 2;
            } else {
                gender = 3;
            }
        }
        UserProfileEvent.UserProfileEventBuilder eventBuilder = new UserProfileEvent.UserProfileEventBuilder();
        eventBuilder.setFirstName(configurationReader.getFirstName());
        eventBuilder.setLastName(configurationReader.getEmailId());
        eventBuilder.setGender(gender);
        eventBuilder.setDateOfBirth(configurationReader.getUserDobDate());
        eventBuilder.setCity(configurationReader.getUserPicPath());
        eventBuilder.addInterests(interests);
        eventBuilder.enableAllOptIns();

        return eventBuilder;
    }

    /**
     * Builder factory
     * Empty profile
     **/
    public static boolean sendDefaultEvent() {
        // Pushes a profile with no fields set. buildUnchecked is called outside any try block, so
        // this path does not need the checked builder exceptions handled.
        UserProfileEvent.UserProfileEventBuilder eventBuilder = new UserProfileEvent.UserProfileEventBuilder();

        return AnalyticsManager.getInstance().getCleverTap().pushProfile(eventBuilder.buildUnchecked());
    }

    /**
     * Builder
     * Profile from a user bean
     **/
    private static UserProfileEvent.UserProfileEventBuilder buildUserEvent(UserBean userBean, String... interests) {
        // A null bean returns null instead of a builder. sendSessionEvent relies on this to fall
        // back to the configuration-based profile.
        if (userBean == null) {
            return null;
        }
        Date dob = null;
        // The date of birth is read as epoch milliseconds by java.util.Date. Only values above
        // zero are used, so 0 or a negative value leaves the date null.
        if (userBean.getDate_of_birth() > 0) {
            dob = new Date(userBean.getDate_of_birth());
        }
        // Uses the same 0/1/2/3 gender coding as the configuration builders, so profiles from both
        // sources stay comparable.
        int gender = 0;
        if (!TextUtils.isEmpty(userBean.getGender())) {
            if (userBean.getGender().equalsIgnoreCase("m")) {
                gender = 1;
            } else if (userBean.getGender().equalsIgnoreCase("f")) {
                gender = 2;
            } else {
                gender = 3;
            }
        }

        UserProfileEvent.UserProfileEventBuilder eventBuilder = new UserProfileEvent.UserProfileEventBuilder();
        eventBuilder.setFirstName(userBean.getScreen_name());
        eventBuilder.setLastName(userBean.getEmail());
        eventBuilder.setGender(gender);
        eventBuilder.setDateOfBirth(dob);
        eventBuilder.setCity(userBean.getFilePath());
        eventBuilder.addInterests(interests);
        eventBuilder.enableAllOptIns();

        return eventBuilder;
    }

    /**
     * Builder factory
     * Config Event
     **/
    public static boolean sendConfigEvent() {
        // Uses the full configuration profile with no interests and sends the stored FCM token
        // along with it. Running buildConfigEvent first also refreshes the tracked identity.
        UserProfileEvent.UserProfileEventBuilder eventBuilder = buildConfigEvent();
        ConfigurationReader configurationReader = ConfigurationReader.getInstance();
        try {
            if (eventBuilder != null) {
                // build() validates the builder and can throw BuilderInsufficientDataException.
                // That is caught below and turned into a false result instead of propagating.
                return AnalyticsManager.getInstance().getCleverTap().pushEvent(eventBuilder.build(), configurationReader.getFcmToken());
            }
        } catch (BuilderInsufficientDataException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builder factory
     * Profile from the current user, else from the stored configuration
     **/
    public static boolean sendSessionEvent(boolean userIdentified) {
        // Tries the user profile first and the basic configuration profile second, so some profile
        // is always pushed.
        UserBean userBean = null;
        UserProfileEvent.UserProfileEventBuilder eventBuilder = null;
        if (userIdentified) {
            try {
                // The last registration response's baseBean is cast to UserBean. A missing
                // response chain raises NullPointerException, and a different bean type raises
                // ClassCastException. Both are caught, leave eventBuilder null and lead to the
                // fallback.
                userBean = (UserBean) Engine.getInstance().getRegistrationModel().getLastResponse().baseBean;
                eventBuilder = buildUserEvent(userBean);
            } catch (ClassCastException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Reached when userIdentified is false, when the lookup failed, or when buildUserEvent
        // returned null for a null bean.
        if (eventBuilder == null) {
            eventBuilder = buildBasicEvent();
        }
        if (eventBuilder != null) {
            return AnalyticsManager.getInstance().getCleverTap().pushProfile(eventBuilder.buildUnchecked());
        }
        return false;
    }

    /**
     * Builder factory
     * Profile with the user id only
     **/
    public static boolean sendIdentityEvent(String region) {
        // A null or empty region returns false before anything is pushed.
        if (TextUtils.isEmpty(region)) {
            return false;
        }
        // The pushed profile carries only the region, set on an otherwise empty builder.
        UserProfileEvent.UserProfileEventBuilder eventBuilder = new UserProfileEvent.UserProfileEventBuilder();
        eventBuilder.setRegion(region);

        return AnalyticsManager.getInstance().getCleverTap().pushProfile(eventBuilder.buildUnchecked());
    }

    /**
     * Builder factory
     * Call Event
     * event id: 3
     **/
    public static boolean sendCallLogEvent(VoipCallLog voipCallLog) {
        // A null log returns false without building anything. Each VoipCallLog getter feeds the
        // builder setter paired with it here, and the pairing is what reaches the event.
        if (voipCallLog != null) {
            try {
                CallEvent.CallEventBuilder eventBuilder = new CallEvent.CallEventBuilder();
                eventBuilder.setCallMode(voipCallLog.getStatus());
                eventBuilder.setCallerPhone(voipCallLog.getFromPhone());
                eventBuilder.setRecipientPhone(voipCallLog.getToPhone());
                eventBuilder.setCallerName(voipCallLog.getCNumber());
                eventBuilder.setSipUserName(voipCallLog.getRawCallId());
                eventBuilder.setCallerIp(voipCallLog.getIpAddress());
                eventBuilder.setNetworkType(voipCallLog.getReason());
                // The call time passes through Common.normalizeDate before it is stored as the
                // start time.
                eventBuilder.setCallStartTime(Common.normalizeDate(voipCallLog.getCallTime()));
                eventBuilder.setCallStatus(voipCallLog.getCallDuration());
                eventBuilder.setCallDuration(voipCallLog.getRingDuration());
                eventBuilder.setFailureReason(voipCallLog.getProtocol());
                eventBuilder.setRoutingNumber(voipCallLog.getCodecUsed());
                eventBuilder.setPacketLoss(voipCallLog.getSystemCallRating());
                eventBuilder.setAudioQualityScore(voipCallLog.getSystemCallRatingAverage());
                eventBuilder.setAttemptCount(voipCallLog.getUserRating());
                eventBuilder.setRecipientIp(voipCallLog.getCallInfo());
                eventBuilder.setCallSessionId(voipCallLog.getCallFlow());

                // If build() reports insufficient data, the exception is printed and false is
                // returned; nothing is pushed.
                return AnalyticsManager.getInstance().getCleverTap().pushCallStatusEvent(3, eventBuilder.build());
            } catch (BuilderInsufficientDataException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Builder factory
     * Login Event
     * event id: 1
     **/
    public static boolean sendLoginEvent(LoginEvent.Action action, String phoneNumber, int loginType, int accountType,
                                         int attemptCount, int retryCount, String failureReason, boolean success, boolean isPinVerified) {
        // An empty or null phone number rejects the event up front, before any builder is created.
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        try {
            LoginEvent.LoginEventBuilder eventBuilder = new LoginEvent.LoginEventBuilder();
            eventBuilder.setAction(action);
            eventBuilder.setPhoneNumber(phoneNumber);
            eventBuilder.setLoginSource(loginType);
            eventBuilder.setAttemptCount(attemptCount);
            eventBuilder.setRetryCount(retryCount);
            eventBuilder.setUserType(accountType);
            eventBuilder.setFailureReason(failureReason);
            eventBuilder.setSuccess(success);
            eventBuilder.setPinVerified(isPinVerified);
            // The reset flag is true only on success with one of four actions. For example,
            // VERIFY_PIN with success=true gives true, VERIFY_PIN with success=false gives false,
            // and any other action always gives false.
            boolean isReset = success && (action == LoginEvent.Action.VERIFY_PASSWORD || action == LoginEvent.Action.VERIFY_PIN
                    || action == LoginEvent.Action.RESET_PASSWORD || action == LoginEvent.Action.AUTO_LOGIN);
            eventBuilder.setResetRequested(isReset);

            // Both builder exception types end in a printed stack trace and a false result.
            return AnalyticsManager.getInstance().getCleverTap().pushCallStatusEvent(1, eventBuilder.build());
        } catch (BuilderInsufficientDataException | BuilderInvalidDataException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builder factory
     * Login Event
     * event id: 1
     **/
    public static boolean sendSimpleLoginEvent(LoginEvent.Action action, String phoneNumber, int loginType, int accountType,
                                               String failureReason, boolean success) {

        // Convenience overload: attempt and retry counts are fixed at 0 and the PIN flag at false,
        // and the phone check still applies through sendLoginEvent.
        return sendLoginEvent(action, phoneNumber, loginType, accountType, 0, 0,
                failureReason, success, false);
    }

    /**
     * Builder factory
     * ReachMe Activation Event
     * event id: 2
     **/
    public static boolean sendReachMeActivationEvent(String mobile, String area,
                                                     boolean isActivationAllowed, boolean isActivated, boolean isSuccess, String cmd, String message,
                                                     boolean wasInternational, boolean wasHome, boolean wasVoicemail,
                                                     boolean isInternational, boolean isHome, boolean isVoicemail) {
        // The current command is resolved in priority order International, then Home, then
        // Voicemail, then NONE. For example, isHome=true with isVoicemail=true gives HOME, and all
        // three false gives NONE.
        ReachMeActivationEvent.ActionCmd actionCmd = (isInternational) ? ReachMeActivationEvent.ActionCmd.INTERNATIONAL :
                (isHome) ? ReachMeActivationEvent.ActionCmd.HOME : (isVoicemail) ? ReachMeActivationEvent.ActionCmd.VOICE_MAIL : ReachMeActivationEvent.ActionCmd.NONE;

        // The previous command uses the same priority order over the "was" flags, so current and
        // previous values are directly comparable.
        ReachMeActivationEvent.ActionCmd lastActionCmd = (wasInternational) ? ReachMeActivationEvent.ActionCmd.INTERNATIONAL :
                (wasHome) ? ReachMeActivationEvent.ActionCmd.HOME : (wasVoicemail) ? ReachMeActivationEvent.ActionCmd.VOICE_MAIL : ReachMeActivationEvent.ActionCmd.NONE;

        try {
            // There is no argument guard here; empty or invalid values surface as builder
            // exceptions and give false.
            ReachMeActivationEvent.ReachMeActivationEventBuilder eventBuilder = new ReachMeActivationEvent.ReachMeActivationEventBuilder();
            eventBuilder.setPhoneNumber(mobile);
            eventBuilder.setUssdCode(area);
            eventBuilder.setFeatureEnabled(isActivationAllowed);
            eventBuilder.setActivated(isActivated);
            eventBuilder.setSuccess(isSuccess);
            eventBuilder.setUssdUsed(cmd);
            eventBuilder.setUssdResponse(message);
            eventBuilder.setCurrentActionCmd(actionCmd);
            eventBuilder.setPreviousActionCmd(lastActionCmd);

            return AnalyticsManager.getInstance().getCleverTap().pushCallStatusEvent(2, eventBuilder.build());
        } catch (BuilderInsufficientDataException | BuilderInvalidDataException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builder factory
     * event id: 5
     **/
    public static boolean sendResultEvent(String resultText, boolean isSuccess, String resultReasonString) {

        // Rejects an empty result text. The other fields are optional and are added only when they
        // carry data.
        if (TextUtils.isEmpty(resultText)) {
            return false;
        }
        HashMap<String, Object> eventMap = new HashMap<>();

        // The stored login id is added only when non-empty, so the map may lack that key entirely.
        String phoneNumber = ConfigurationReader.getInstance().getLoginId();
        if (!TextUtils.isEmpty(phoneNumber)) {
            eventMap.put(AnalyticsConstant.LOGIN_ID, phoneNumber);
        }

        eventMap.put(AnalyticsConstant.RESULT_TEXT, resultText);
        // The outcome is stored as the literal "Success" or "Failed" rather than a boolean.
        String result = (isSuccess) ? "Success" : "Failed";
        eventMap.put(AnalyticsConstant.actionResult, result);
        // A reason is attached only for failures with a non-empty text; a reason passed with
        // isSuccess=true is dropped.
        if (!isSuccess && !TextUtils.isEmpty(resultReasonString)) {
            eventMap.put(AnalyticsConstant.errorReason, resultReasonString);
        }

        return AnalyticsManager.getInstance().getCleverTap().pushCategoryEvent(5, eventMap);
    }

    /**
     * Builder factory
     * event id: 6
     **/
    public static boolean sendFlaggedListEvent(boolean pushNotificationOnTCernabled, List<String> flagedInAppSettings) {
        // A null or empty list returns false, so the joined text below always has at least one
        // item.
        if (flagedInAppSettings == null || flagedInAppSettings.size() < 1) {
            return false;
        }
        HashMap<String, Object> eventMap = new HashMap<>();

        StringBuilder stringBuilder = new StringBuilder();
        // Joins the items with ", " and no trailing separator. For example, ["a","b","c"] becomes
        // "a, b, c", and a single item is stored as is. A null element is appended as "null" by
        // StringBuilder.
        for (int i = 0; i < flagedInAppSettings.size(); i++) {
            if (i != 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(flagedInAppSettings.get(i));
        }
        eventMap.put(AnalyticsConstant.LIST_ITEMS, stringBuilder.toString());
        // The enabled flag is sent as "Yes" or "No" text.
        eventMap.put(AnalyticsConstant.IS_ENABLED, (pushNotificationOnTCernabled) ? "Yes" : "No");

        return AnalyticsManager.getInstance().getCleverTap().pushCategoryEvent(6, eventMap);
    }

    /**
     * Builder factory
     * event id: 7
     **/
    public static boolean sendFlagEvent(String pageName, boolean isSupported, String message, String errorMessage) {

        // An empty page name rejects the event.
        if (TextUtils.isEmpty(pageName)) {
            return false;
        }
        HashMap<String, Object> eventMap = new HashMap<>();

        eventMap.put(AnalyticsConstant.pageName, pageName);
        eventMap.put(AnalyticsConstant.IS_SUPPORTED, (isSupported) ? "Yes" : "No");
        // When supported, the message is stored even if null or empty. When unsupported, message
        // and error are each added only if non-empty.
        if (isSupported) {
            eventMap.put(AnalyticsConstant.MESSAGE, message);
        } else {
            if (!TextUtils.isEmpty(message)) {
                eventMap.put(AnalyticsConstant.MESSAGE, message);
            }
            if (!TextUtils.isEmpty(errorMessage)) {
                eventMap.put(AnalyticsConstant.ERROR_MESSAGE, errorMessage);
            }
        }
        return AnalyticsManager.getInstance().getCleverTap().pushCategoryEvent(7, eventMap);
    }

    /**
     * Builder factory
     * event id: 9
     **/
    public static boolean sendPushNotificationEvent(AnalyticsConstant.PushNotificationType pushNotificationType, Map<String, String> map) {
        // pushNotificationType must be non-null, because getLabel() is called on it
        // unconditionally.
        HashMap<String, Object> eventMap = new HashMap<>();
        // The type label goes in first and the caller's entries are copied after it. A caller key
        // equal to AnalyticsConstant.typeFCM would therefore replace the label, since HashMap.put
        // overwrites.
        eventMap.put(AnalyticsConstant.typeFCM, pushNotificationType.getLabel());
        // A null or empty extras map still sends the event with just the type label.
        if (map != null && map.size() > 0) {
            for (String key : map.keySet()) {
                eventMap.put(key, map.get(key));
            }
        }
        return AnalyticsManager.getInstance().getCleverTap().pushCategoryEvent(9, eventMap);
    }

    /**
     * Builder factory
     * event id: 8
     **/
    public static boolean sendPushEvent(AnalyticsConstant.PushNotificationType pushNotificationType, String userName, String recentCmd) {
        // pushNotificationType must be non-null. The user name and recent command are optional and
        // are added only when non-empty.
        HashMap<String, Object> eventMap = new HashMap<>();

        eventMap.put(AnalyticsConstant.typeFCM, pushNotificationType.getLabel());
        if (!TextUtils.isEmpty(userName)) {
            eventMap.put(AnalyticsConstant.USER_NAME, userName);
        }
        if (!TextUtils.isEmpty(recentCmd)) {
            eventMap.put(AnalyticsConstant.cmd, recentCmd);
        }

        return AnalyticsManager.getInstance().getCleverTap().pushCategoryEvent(8, eventMap);
    }

    /**
     * Builder factory
     * event id: 11
     **/
    public static boolean sendListEvent(List<String> stringList) {
        // Same guard and ", " join as sendFlaggedListEvent, but with no enabled flag.
        if (stringList == null || stringList.size() < 1) {
            return false;
        }
        HashMap<String, Object> eventMap = new HashMap<>();

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < stringList.size(); i++) {
            if (i != 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(stringList.get(i));
        }
        eventMap.put(AnalyticsConstant.LIST_ITEMS, stringBuilder.toString());

        return AnalyticsManager.getInstance().getCleverTap().pushCategoryEvent(11, eventMap);
    }

    /**
     * Builder factory
     * event id: 12
     **/
    public static <T> boolean sendItemActionEvent(Class<T> className, AnalyticsConstant.ItemActionType actionType, String name) {

        // An empty item name rejects the event. actionType must be non-null because its label is
        // always read.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        HashMap<String, Object> eventMap = new HashMap<>();
        // The page name is the class's simple name with every "Activity" substring removed. For
        // example, SettingsActivity gives "Settings". A null class simply omits the page key.
        if (className != null) {
            eventMap.put(AnalyticsConstant.pageName, className.getSimpleName().replace("Activity", ""));
        }
        eventMap.put(AnalyticsConstant.actionKey, actionType.getLabel());
        eventMap.put(AnalyticsConstant.itemName, name);
        return AnalyticsManager.getInstance().getCleverTap().pushCategoryEvent(12, eventMap);
    }

    /**
     * Builder factory
     * Purchase details
     **/
    public static void sendPurchaseEvent(AnalyticsConstant.PurchaseCategory productCategory, BaseBean productBean) {
        // Returns silently on a null bean. Nothing here reports success, because this method
        // returns void.
        if (productBean == null) {
            return;
        }
        HashMap<String, Object> eventMap = new HashMap<>();

        // Only an InAppProductBean fills the map. Any other bean type still reaches
        // pushChargedEvent, with an empty map.
        if (productBean instanceof InAppProductBean) {
            InAppProductBean inAppProductBean = (InAppProductBean) productBean;

            eventMap.put(AnalyticsConstant.productCategory, productCategory.getLabel());
            eventMap.put(AnalyticsConstant.productId, inAppProductBean.getProduct_id());
            eventMap.put(AnalyticsConstant.productName, inAppProductBean.getProduct_name());
            eventMap.put(AnalyticsConstant.price, inAppProductBean.getPrice());
            eventMap.put(AnalyticsConstant.currency, inAppProductBean.getPrice_currency());
            eventMap.put(AnalyticsConstant.credits, inAppProductBean.getCredits());
            // The order id is read from the bean's purchase object, which must be non-null at this
            // point.
            eventMap.put(AnalyticsConstant.chargedId, inAppProductBean.getPuchase().getOrderId());

        }
        AnalyticsManager.getInstance().getCleverTap().pushChargedEvent(eventMap);
    }

    /**
     * Builder factory
     * event id: 13
     **/
    public static boolean sendSettingsEvent(boolean isRoaming, String ip, boolean useServerLogic, boolean isBundleInstalled, boolean isIRsupported,
                                            boolean isIREnabled, String ipCountry, String ipCountryCode, String ipTimeZone, String ipPinCode,
                                            long activationPopupShownTime, long deactivationPopupShownTime,
                                            String deviceMCC, String SIMCC, String deviceTimeZone, String deviceCountryCode,
                                            int phoneType, boolean isAutoTimeZone, Boolean isIrEnabledBySim, int operatorMCC, int SIMMCC, int SIMSlotIndex, boolean isIRActivated) {
        // An empty IP address rejects the whole settings snapshot. The other string fields are
        // stored as given, including null.
        if (TextUtils.isEmpty(ip)) {
            return false;
        }

        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put(AnalyticsConstant.ipAddress, ip);
        // Boolean flags are stored as "Yes" or "No" text throughout this map.
        eventMap.put(AnalyticsConstant.roaming, (isRoaming) ? "Yes" : "No");
        eventMap.put(AnalyticsConstant.USE_SERVER_LOGIC, (useServerLogic) ? "Yes" : "No");
        eventMap.put(AnalyticsConstant.IS_BUNDLE_INSTALLED, (isBundleInstalled) ? "Yes" : "No");
        eventMap.put(AnalyticsConstant.irSupported, (isIRsupported) ? "Yes" : "No");
        eventMap.put(AnalyticsConstant.IS_IR_ENABLED, (isIREnabled) ? "Yes" : "No");
        eventMap.put(AnalyticsConstant.ipCountryName, ipCountry);
        eventMap.put(AnalyticsConstant.ipCountryCode, ipCountryCode);
        eventMap.put(AnalyticsConstant.ipTimeZone, ipTimeZone);
        eventMap.put(AnalyticsConstant.ipZipCode, ipPinCode);
        // Popup times above zero are formatted by DateTimeUtils.getDateTimeString. Zero or a
        // negative value is stored as "NotShown", for example 0 gives "NotShown".
        eventMap.put(AnalyticsConstant.activationPopupTime, (activationPopupShownTime > 0) ? DateTimeUtils.getDateTimeString(activationPopupShownTime) : "NotShown");
        eventMap.put(AnalyticsConstant.deactivationPopupTime, (deactivationPopupShownTime > 0) ? DateTimeUtils.getDateTimeString(deactivationPopupShownTime) : "NotShown");
        eventMap.put(AnalyticsConstant.DEVICE_MCC, deviceMCC);
        eventMap.put(AnalyticsConstant.phoneType, phoneType);
        eventMap.put(AnalyticsConstant.SIM_COUNTRY_CODE, SIMCC);
        eventMap.put(AnalyticsConstant.deviceTimeZone, deviceTimeZone);
        eventMap.put(AnalyticsConstant.DEVICE_COUNTRY_CODE, deviceCountryCode);
        // The nullable Boolean gives three states: null becomes "NotRead", true becomes "Yes" and
        // false becomes "No".
        eventMap.put(AnalyticsConstant.IR_ENABLED_BY_SIM, (isIrEnabledBySim == null) ? "NotRead" : (isIrEnabledBySim.booleanValue()) ? "Yes" : "No");
        eventMap.put(AnalyticsConstant.autoTimeZoneOn, (isAutoTimeZone) ? "Yes" : "No");
        // -1 marks an MCC that could not be read and becomes "NotRead". Any other value is stored
        // as a boxed Integer, so this key can hold either a String or an Integer.
        eventMap.put(AnalyticsConstant.operatorMcc, (operatorMCC == -1) ? "NotRead" : operatorMCC);
        eventMap.put(AnalyticsConstant.simMcc, (SIMMCC == -1) ? "NotRead" : SIMMCC);
        // The slot index and phone type are stored as raw ints with no sentinel mapping.
        eventMap.put(AnalyticsConstant.simSlotIndex, SIMSlotIndex);
        eventMap.put(AnalyticsConstant.irActivated, (isIRActivated) ? "Yes" : "No");

        return AnalyticsManager.getInstance().getCleverTap().pushCategoryEvent(13, eventMap);
    }

    /**
     * Builder factory
     * Event id: 14
     **/
    public static boolean sendKeyValueEvent(String key, String value) {
        // The key is always stored, even if null or empty. The value is added only when non-empty,
        // so an empty value sends a key-only event.
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put(AnalyticsConstant.EVENT_KEY, key);
        if (!TextUtils.isEmpty(value)) {
            eventMap.put(AnalyticsConstant.EVENT_VALUE, value);
        }
        return AnalyticsManager.getInstance().getCleverTap().pushCategoryEvent(14, eventMap);
    }
}
