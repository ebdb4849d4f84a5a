/*
 * Describes one registration attempt as a Firestore document. The string, number and boolean
 * properties are serialized, while the transient Timestamp fields marked @Exclude live only in
 * memory. Setting the start or end Timestamp also fills its formatted string through
 * ReachMeCommonUtils.formatDate with DATE_FORMAT. Setting the end also computes
 * registrationDuration in whole seconds from the start. The constructor fills deviceId from the
 * Engine configuration reader and ivId from the stored user id, which includes instances Firestore
 * creates when it reads documents back.
 */
package com.welravo.reachme.utils;

import androidx.annotation.Keep;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.welravo.instavoice.appcore.Engine;

@IgnoreExtraProperties
@Keep
public class FirebaseRegisterLog2 extends LogEntryBase {

    /**
     * Property names as stored in the document, available as constants for queries and field
     * updates.
     */
    public static final String FIELD_AOR = "aor";
    public static final String FIELD_BATTERY_OPTIMIZED = "batteryOptimized";
    public static final String FIELD_BATTERY_PERCENTAGE = "batteryPercentage";
    public static final String FIELD_CALL_ID = "callId";
    public static final String FIELD_DEVICE_ID = "deviceId";
    public static final String FIELD_DOZE_MODE_ENABLED = "dozeModeEnabled";
    public static final String FIELD_IV_ID = "ivId";
    public static final String FIELD_PROTOCOL = "protocol";
    public static final String FIELD_PUSH_NOTIFICATION_INFO = "pushNotificationInfo";
    public static final String FIELD_PUSH_NOTIFICATION_ITERATION = "pushNotificationIteration";
    public static final String FIELD_PUSH_NOTIFICATION_TIME = "pushNotificationTime";
    public static final String FIELD_REGISTRATION_DURATION = "registrationDuration";
    public static final String FIELD_REGISTRATION_END_TIME = "registrationEndTime";
    public static final String FIELD_REGISTRATION_START_TIME = "registrationStartTime";
    public static final String FIELD_R_TOKEN = "rToken";
    public static final String FIELD_SOURCE = "source";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_USER_AGENT = "userAgent";

    /**
     * Short codes stored in status and source instead of full words; "s" is used both for success
     * and for app start, so its meaning depends on which field holds it.
     */
    public static final String LOG_STATUS_INITIATED = "i";
    public static String LOG_STATUS_TIME_OUT ="t";
    public static String LOG_STATUS_SUCCESS = "s";
    public static String LOG_SOURCE_OUTBOUND = "obd";
    public static String LOG_SOURCE_RENEWAL = "r";
    public static String LOG_SOURCE_APP_START = "s";
    public static String LOG_SOURCE_PUSH_NOTIFICATION = "p";

    public static String LOG_SOURCE_REREGISTER = "rr";

    /**
     * Hides LogEntryBase.DATE_FORMAT with the same pattern; the start and end strings use this
     * one.
     */
    public static String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss Z";

    private String ivId;
    /**
     * Stays -1 until setRegistrationEndTimeObj computes a real duration.
     */
    private Integer registrationDuration = -1;
    private String aor;
    private String protocol;
    /**
     * Starts as the time-out code, so a log whose status is never updated reads as timed out.
     */
    private String status = LOG_STATUS_TIME_OUT;
    private String userAgent;
    private String rToken;
    private String deviceId;
    private String source;          // app startup, reg-renewal, outbound, push notification
    private String callId;

    private String registrationStartTime;
    private String registrationEndTime;

    private int batteryPercentage;

    private boolean dozeModeEnabled;
    private boolean batteryOptimized;

    private String pushNotificationTime;
    private String pushNotificationIteration;
    private String pushNotificationInfo;

    /**
     * Its setter stores only the Timestamp; unlike start and end, no formatted
     * pushNotificationTime is derived from it.
     */
    @Exclude
    private transient Timestamp pushNotificationTimeObj;
    @Exclude
    private transient Timestamp registrationEndTimeObj;
    @Exclude
    private transient Timestamp registrationStartTimeObj;


    /**
     * Calls Engine.getInstance() and AppConfig.getUserIdAlt(), so building a log, including during
     * Firestore deserialization, needs both the engine and AppConfig.init to be ready.
     */
    public FirebaseRegisterLog2() {

        // Presence of default constructor facilitates POJO Serialization Pattern
        deviceId = String.valueOf(Engine.getInstance().getConfigurationReader().getDeviceId());
        ivId = AppConfig.getUserIdAlt();
    }

    public String getPushNotificationTime() {
        return pushNotificationTime;
    }

    public void setPushNotificationTime(String pushNotificationTime) {
        this.pushNotificationTime = pushNotificationTime;
    }

    public String getPushNotificationIteration() {
        return pushNotificationIteration;
    }

    public void setPushNotificationIteration(String pushNotificationIteration) {
        this.pushNotificationIteration = pushNotificationIteration;
    }

    public String getPushNotificationInfo() {
        return pushNotificationInfo;
    }

    public void setPushNotificationInfo(String pushNotificationInfo) {
        this.pushNotificationInfo = pushNotificationInfo;
    }

    public boolean isDozeModeEnabled() {
        return dozeModeEnabled;
    }

    public void setDozeModeEnabled(boolean dozeModeEnabled) {
        this.dozeModeEnabled = dozeModeEnabled;
    }

    public boolean isBatteryOptimized() {
        return batteryOptimized;
    }

    public void setBatteryOptimized(boolean batteryOptimized) {
        this.batteryOptimized = batteryOptimized;
    }

    public int getBatteryPercentage() {
        return batteryPercentage;
    }

    public void setBatteryPercentage(int batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    public String getRegistrationEndTime() {
        return registrationEndTime;
    }

    public String getRegistrationStartTime() {
        return registrationStartTime;
    }

    public void setRegistrationStartTime(String registrationStartTime) {
        this.registrationStartTime = registrationStartTime;
    }

    public void setRegistrationEndTime(String registrationEndTime) {
        this.registrationEndTime = registrationEndTime;
    }

    public String getIvId() {
        return ivId;
    }

    public void setIvId(String ivId) {
        this.ivId = ivId;
    }

    public String getAor() {
        return aor;
    }

    public String getCallId() {
        return callId;
    }

    public Integer getRegistrationDuration() {
        return registrationDuration;
    }

    public void setRegistrationDuration(Integer registrationDuration) {
        this.registrationDuration = registrationDuration;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setAor(String aor) {
        this.aor = aor;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    @Exclude
    public Timestamp getPushNotificationTimeObj() {
        return pushNotificationTimeObj;
    }

    public void setPushNotificationTimeObj(Timestamp pushNotificationTimeObj) {
        this.pushNotificationTimeObj = pushNotificationTimeObj;
    }

    @Exclude
    public Timestamp getRegistrationEndTimeObj() {
        return registrationEndTimeObj;
    }

    @Exclude
    public Timestamp getRegistrationStartTimeObj() {
        return registrationStartTimeObj;
    }

    /**
     * Needs setRegistrationStartTimeObj to have been called first, since the start Timestamp is
     * dereferenced. Only whole seconds count: a start at 1000 s and an end at 1012 s give 12, and
     * 1000.9 s to 1001.1 s gives 1.
     */
    public void setRegistrationEndTimeObj(Timestamp registrationEndTimeObj) {
        this.registrationEndTimeObj = registrationEndTimeObj;
        setRegistrationEndTime(ReachMeCommonUtils.formatDate(registrationEndTimeObj.toDate().getTime(), DATE_FORMAT));
        setRegistrationDuration((int) (registrationEndTimeObj.getSeconds() - getRegistrationStartTimeObj().getSeconds()));

    }

    /**
     * Only formats the start; setting it after the end leaves the earlier duration unchanged.
     */
    public void setRegistrationStartTimeObj(Timestamp registrationStartTimeObj) {
        this.registrationStartTimeObj = registrationStartTimeObj;
        setRegistrationStartTime(ReachMeCommonUtils.formatDate(registrationStartTimeObj.toDate().getTime(), DATE_FORMAT));
    }

    public static class RegistrationSubLog {

    }

    /**
     * Returns a new, empty RegistrationSubLog on each call and does not read its argument.
     */
    public static RegistrationSubLog getSubObject(FirebaseRegisterLog2 firebaseRegisterLog) {
        return new RegistrationSubLog();
    }

    public String getrToken() {
        return rToken;
    }

    public void setrToken(String rToken) {
        this.rToken = rToken;
    }
}
