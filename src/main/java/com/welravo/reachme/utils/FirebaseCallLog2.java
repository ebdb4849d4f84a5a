/*
 * Holds one call's log record for Firestore: identifiers, parties, call type, formatted
 * timestamps, derived durations, end reason and end parameters, push-notification markers and the
 * port. Each Timestamp setter keeps its Timestamp in an excluded field and writes the formatted
 * string. Some of these setters also compute a duration from earlier timestamps, so they must run
 * in call order for the durations to appear: invite, ringing, connected, end. Fields marked
 * @Exclude stay out of Firestore mapping, and those that are also transient stay out of Gson as
 * well. updateVoipCallLog and setCallEndReasonObj turn linphone call data into plain JSON-style
 * values for storage.
 */
package com.welravo.reachme.utils;

import androidx.annotation.Keep;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.gson.Gson;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.reachme.VoipCallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.linphone.core.Call;
import org.linphone.core.ErrorInfo;
import org.linphone.core.Reason;

/**
 * This class has all the fields related to the Firebase call log and the methods to set them.
 */
@Keep
@IgnoreExtraProperties
public class FirebaseCallLog2 extends LogEntryBase {

    /**
     * Most FIELD_ constants equal the name of a property of this class, e.g. FIELD_CALL_END_PARAMS
     * is callEndParams, so renaming a field means changing its constant too.
     */
    public static final String FIELD_DEVICE_ID = "deviceId";
    public static final String FIELD_USER_ID = "userId";
    public static final String FIELD_CALL_ID = "callId";
    public static final String FIELD_FROM = "from";
    public static final String FIELD_TO = "to";
    public static final String FIELD_CALL_STATE = "callState";
    public static final String FIELD_CALL_TYPE = "callType";
    public static final String FIELD_REACHME_CALL_TYPE = "reachmeCallType";
    /**
     * These are the three values reachmeCallType can hold; setReachmeCallType assigns only the
     * first two.
     */
    public static final String REACHME_CALL_APP = "reachme-app";
    public static final String REACHME_CALL_OUT = "reachme-out";
    public static final String REACHME_CALL_IN = "reachme-in";
    public static final String FIELD_REGISTRATION_SUCCESS_TIME = "registrationSuccessTime";
    public static final String FIELD_CLIENT_INVITE_TIME = "clientInviteTime";
    public static final String FIELD_CLIENT_RINGING_TIME = "clientRingingTime";
    public static final String FIELD_CLIENT_CONNECTED_TIME = "clientConnectedTime";
    public static final String FIELD_CLIENT_END_TIME = "clientEndTime";
    public static final String FIELD_INVITE_DURATION = "inviteDuration";
    public static final String FIELD_RINGING_DURATION = "ringingDuration";
    public static final String FIELD_CONNECTED_DURATION = "connectedDuration";
    public static final String FIELD_CALL_END_REASON = "callEndReason";
    public static final String FIELD_CALL_END_PARAMS = "callEndParams";
    public static final String FIELD_LOG_PKT_STRING = "pktParams";
    public static final String FIELD_LOG_MAX_STRING = "maxParams";
    public static final String FIELD_LOG_MIN_STRING = "minParams";
    public static final String FIELD_LOG_AVG_STRING = "avgParams";
    public static final String FIELD_POOR_CONNECTION_ARRAY = "poorConnectionArray";
    public static final String FIELD_PUSH_NOTIFICATION1_TIME = "pushNotification1Time";
    public static final String FIELD_PUSH_NOTIFICATION1_ACTION = "pushNotification1Action";
    public static final String FIELD_PUSH_NOTIFICATION2_TIME = "pushNotification2Time";
    public static final String FIELD_PUSH_NOTIFICATION2_ACTION = "pushNotification2Action";
    public static final String FIELD_PUSH_NOTIFICATION_ITERATION = "pushNotificationIteration";
    public static final String FIELD_PORT = "port";

    /**
     * Pattern handed to ReachMeCommonUtils.formatDate by every Timestamp setter to produce the
     * matching string field.
     */
    public static final String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss Z";
    public static final String CALL_TYPE_OUTGOING = "outgoing";
    public static final String CALL_TYPE_INCOMING = "incoming";

    /**
     * Both are read once, when the object is built, from the engine settings and AppConfig, so
     * later changes there do not reach an existing record.
     */
    private String deviceId = String.valueOf(Engine.getInstance().getSettings().getDeviceId());
    private String userId = AppConfig.getUserId();
    private String callId;
    private String from;
    private String to;
    private String callState;
    private String callType; // incoming, outgoing
    private String reachmeCallType; // Can be reachme-app, reachme-in, reachme-out
    private String registrationSuccessTime;
    private String clientInviteTime;
    private String clientRingingTime;
    private String clientConnectedTime;
    private String clientEndTime;
    /**
     * Durations are whole seconds, which the Timestamp setters derive from differences of
     * getSeconds().
     */
    private Long inviteDuration;
    private Long ringingDuration;
    private Long connectedDuration;
    private String callEndReason;
    private HashMap<String, Object> callEndParams;
    private List<String> poorConnectionArray;
    /**
     * Default to false rather than null, so an action that was never set still reads as false.
     */
    private Boolean pushNotification1Action = false;
    private String pushNotification1Time;
    private Boolean pushNotification2Action = false;
    private String pushNotification2Time;
    // pushNotificationIteration : 0(first time), 1(second time)
    private String pushNotificationIteration;
    private String port;
    @Exclude
    private Reason callEndReasonObj;
    @Exclude
    private transient VoipCallLog voipCallLog = new VoipCallLog();
    @Exclude
    private transient Timestamp registrationSuccessTimeObj;
    @Exclude
    private transient Timestamp clientInviteTimeObj;
    @Exclude
    private transient Timestamp clientRingingTimeObj;
    @Exclude
    private transient Timestamp clientConnectedTimeObj;
    @Exclude
    private transient Timestamp clientEndTimeObj;
    @Exclude
    private transient Timestamp pushNotification1TimeObj;
    @Exclude
    private transient Timestamp pushNotification2TimeObj;


    public HashMap<String, Object> getCallEndParams() {
        return callEndParams;
    }

    public void setCallEndParams(HashMap<String, Object> callEndParams) {
        this.callEndParams = callEndParams;
    }

    public String getCallEndReason() {
        return callEndReason;
    }

    public void setCallEndReason(String callEndReason) {
        this.callEndReason = callEndReason;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCallState() {
        return callState;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setCallState(String callState) {
        this.callState = callState;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getClientConnectedTime() {
        return clientConnectedTime;
    }

    public void setClientConnectedTime(String clientConnectedTime) {
        this.clientConnectedTime = clientConnectedTime;
    }

    public String getClientRingingTime() {
        return clientRingingTime;
    }

    public void setClientRingingTime(String clientRingingTime) {
        this.clientRingingTime = clientRingingTime;
    }

    public String getClientInviteTime() {
        return clientInviteTime;
    }

    public void setClientInviteTime(String clientInviteTime) {
        this.clientInviteTime = clientInviteTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRegistrationSuccessTime() {
        return registrationSuccessTime;
    }

    public void setRegistrationSuccessTime(String registrationSuccessTime) {
        this.registrationSuccessTime = registrationSuccessTime;
    }

    public Timestamp getClientEndTimeObj() {
        return clientEndTimeObj;
    }

    public void setClientEndTimeObj(Timestamp clientEndTimeObj) {
        this.clientEndTimeObj = clientEndTimeObj;
        // clientEndTimeObj must be non-null, since every Timestamp setter dereferences its
        // argument.
        setClientEndTime(ReachMeCommonUtils.formatDate(clientEndTimeObj.toDate().getTime(), FirebaseCallLog2.DATE_FORMAT));
        // Fills ringingDuration only if nothing set it earlier, as when the call ended while still
        // ringing; e.g. getSeconds() values of 103 for ringing and 121 for end give 18.
        if (clientRingingTimeObj != null && ringingDuration == null)
            setRingingDuration(clientEndTimeObj.getSeconds() - getClientRingingTimeObj().getSeconds());
        // connectedDuration is likewise set only once: connected at 110 and end at 170 give 60,
        // and a later end timestamp leaves it at 60.
        if (clientConnectedTimeObj != null && connectedDuration == null)
            setConnectedDuration(getClientEndTimeObj().getSeconds() - getClientConnectedTimeObj().getSeconds());
    }

    public String getClientEndTime() {
        return clientEndTime;
    }

    public void setClientEndTime(String clientEndTime) {
        this.clientEndTime = clientEndTime;
    }

    public String getReachmeCallType() {
        return reachmeCallType;
    }

    public void setReachmeCallType(String reachmeCallType) {
        // reachmeCallType must be non-null; any input other than the two matched below, e.g.
        // 'reachme-in', leaves the field unchanged.
        if(reachmeCallType.equals("voip"))
            this.reachmeCallType = FirebaseCallLog2.REACHME_CALL_APP;
        else if(reachmeCallType.equals("gsm"))
            this.reachmeCallType = FirebaseCallLog2.REACHME_CALL_OUT;
    }

    public Long getInviteDuration() {
        return inviteDuration;
    }

    public void setInviteDuration(Long inviteDuration) {
        this.inviteDuration = inviteDuration;
    }

    public Long getRingingDuration() {
        return ringingDuration;
    }

    public void setRingingDuration(Long ringingDuration) {
        this.ringingDuration = ringingDuration;
    }

    public Long getConnectedDuration() {
        return connectedDuration;
    }

    public void setConnectedDuration(Long connectedDuration) {
        this.connectedDuration = connectedDuration;
    }

    public Reason getCallEndReasonObj() {
        return callEndReasonObj;
    }

    public void setCallEndReasonObj(ErrorInfo errorInfo) {
        // errorInfo must be non-null; the Reason enum is kept for the code, and the Gson text of
        // an ErrorInfoJson becomes the stored callEndReason string.
        this.callEndReasonObj = errorInfo.getReason();
        this.setCallEndReason(new Gson().toJson(new ErrorInfoJson(errorInfo)));
    }

    public Timestamp getClientInviteTimeObj() {
        return clientInviteTimeObj;
    }

    public void setClientInviteTimeObj(Timestamp clientInviteTimeObj) {
        this.clientInviteTimeObj = clientInviteTimeObj;
        setClientInviteTime(ReachMeCommonUtils.formatDate(clientInviteTimeObj.toDate().getTime(), FirebaseCallLog2.DATE_FORMAT));
    }

    public Timestamp getClientRingingTimeObj() {
        return clientRingingTimeObj;
    }

    public void setClientRingingTimeObj(Timestamp clientRingingTimeObj) {
        this.clientRingingTimeObj = clientRingingTimeObj;
        setClientRingingTime(ReachMeCommonUtils.formatDate(clientRingingTimeObj.toDate().getTime(), FirebaseCallLog2.DATE_FORMAT));
        // inviteDuration is recomputed on every ringing update when an invite time exists; e.g.
        // getSeconds() values of 100 and 103 give 3.
        if (clientInviteTimeObj != null)
            setInviteDuration(clientRingingTimeObj.getSeconds() - getClientInviteTimeObj().getSeconds());
    }

    public Timestamp getClientConnectedTimeObj() {
        return clientConnectedTimeObj;
    }

    public void setClientConnectedTimeObj(Timestamp clientConnectedTimeObj) {
        this.clientConnectedTimeObj = clientConnectedTimeObj;
        setClientConnectedTime(ReachMeCommonUtils.formatDate(clientConnectedTimeObj.toDate().getTime(), FirebaseCallLog2.DATE_FORMAT));
        // Unlike the end setter, this always overwrites ringingDuration; getSeconds() drops
        // nanoseconds, so ringing at 103.9 s and connected at 110.1 s give 7, not 6.
        if (clientRingingTimeObj != null)
            setRingingDuration(clientConnectedTimeObj.getSeconds() - getClientRingingTimeObj().getSeconds());
    }

    public Timestamp getRegistrationSuccessTimeObj() {
        return registrationSuccessTimeObj;
    }

    public void setRegistrationSuccessTimeObj(Timestamp registrationSuccessTimeObj) {
        this.registrationSuccessTimeObj = registrationSuccessTimeObj;
        // Only the formatted string is set here; no duration is derived from the registration
        // time.
        setRegistrationSuccessTime(ReachMeCommonUtils.formatDate(registrationSuccessTimeObj.toDate().getTime(), FirebaseCallLog2.DATE_FORMAT));
    }

    public List<String> getPoorConnectionArray() {
        // Created lazily so that callers can add entries through this getter without a null check.
        if (poorConnectionArray == null)
            poorConnectionArray = new ArrayList<>();
        return poorConnectionArray;
    }

    /**
     * Replaces the list outright; passing null makes the next getPoorConnectionArray call create
     * an empty list.
     */
    public void setPoorConnectionArray(List<String> poorConnectionArray) {
        this.poorConnectionArray = poorConnectionArray;
    }

    public Boolean isPushNotification1Action() {
        return pushNotification1Action;
    }

    public void setPushNotification1Action(Boolean pushNotification1Action) {
        this.pushNotification1Action = pushNotification1Action;
    }

    public String getPushNotification1Time() {
        return pushNotification1Time;
    }

    public void setPushNotification1Time(String pushNotification1Time) {
        this.pushNotification1Time = pushNotification1Time;
    }

    public Timestamp getPushNotification1TimeObj() {
        return pushNotification1TimeObj;
    }

    public void setPushNotification1TimeObj(Timestamp pushNotification1TimeObj) {
        this.pushNotification1TimeObj = pushNotification1TimeObj;
        // setPushNotificationIteration calls this with Timestamp.now() for iteration '0'.
        setPushNotification1Time(ReachMeCommonUtils.formatDate(pushNotification1TimeObj.toDate().getTime(),
                FirebaseCallLog2.DATE_FORMAT));
    }

    public Boolean isPushNotification2Action() {
        return pushNotification2Action;
    }

    public void setPushNotification2Action(Boolean pushNotification2Action) {
        this.pushNotification2Action = pushNotification2Action;
    }

    public String getPushNotification2Time() {
        return pushNotification2Time;
    }

    public void setPushNotification2Time(String pushNotification2Time) {
        this.pushNotification2Time = pushNotification2Time;
    }

    public Timestamp getPushNotification2TimeObj() {
        return pushNotification2TimeObj;
    }

    public void setPushNotification2TimeObj(Timestamp pushNotification2TimeObj) {
        this.pushNotification2TimeObj = pushNotification2TimeObj;
        setPushNotification2Time(ReachMeCommonUtils.formatDate(pushNotification2TimeObj.toDate().getTime(),
                FirebaseCallLog2.DATE_FORMAT));
    }

    public String getPushNotificationIteration() {
        return pushNotificationIteration;
    }

    public void setPushNotificationIteration(String pushNotificationIteration) {
        this.pushNotificationIteration = pushNotificationIteration;
        // The argument must be non-null, because a switch on a null String throws. '0' stamps the
        // first notification time with now, '1' stamps the second, and any other value only stores
        // the iteration. The action flags are not touched here.
        switch (this.pushNotificationIteration) {
            case "0":
                this.setPushNotification1TimeObj(Timestamp.now());
                break;
            case "1":
                this.setPushNotification2TimeObj(Timestamp.now());
                break;
        }
    }

    @Exclude
    public VoipCallLog getVoipCallLog() {
        // Recreated if setVoipCallLog was given null, so this getter never returns null.
        if (voipCallLog == null)
            voipCallLog = new VoipCallLog();
        return voipCallLog;
    }

    public void setVoipCallLog(VoipCallLog voipCallLog) {
        this.voipCallLog = voipCallLog;
    }

    /**
     * Fills the VoIP call log from the call and stores it as the call end parameters
     * when the call ended without a specific reason.
     */
    public void updateVoipCallLog(Reason callEndReason, Call call) {
        // callEndReason must be non-null; any reason other than None or Unknown leaves both
        // callEndParams and the call log as they were.
        switch (callEndReason) {
            case None:
            case Unknown:
                HashMap<String, Object> map = new HashMap<>();
                // Writes the call's current quality, average quality and duration into the log
                // before it is converted below, so the stored map reflects this call.
                voipCallLog.setSystemCallRating(call.getCurrentQuality());
                voipCallLog.setSystemCallRatingAverage(call.getAverageQuality());
                voipCallLog.setCallDuration(call.getDuration());
                // Storing all the values as JSON
                Gson gson = new Gson();
                // Serialising to a JSON tree and reading it back as a HashMap yields plain maps,
                // lists, strings and numbers for storage; Gson reads every number back as a
                // Double, so a duration of 42 is stored as 42.0.
                setCallEndParams((HashMap<String, Object>) gson.fromJson(gson.toJsonTree(getVoipCallLog()), HashMap.class));
                break;
        }
    }

    /**
     * Reads an error info, including its nested sub error infos
     */
    public class ErrorInfoJson {

        public ErrorInfoJson(ErrorInfo errorInfo) {
            errorInfo.getWarnings();
            errorInfo.getProtocol();
            errorInfo.getPhrase();
            // errorInfo.getReason() must be non-null at each level, because name() is called on
            // it.
            errorInfo.getReason().name();
            if (errorInfo.getSubErrorInfo() != null)
                new ErrorInfoJson(errorInfo.getSubErrorInfo());
        }
    }

    @Override
    public String toString() {
        // Lists identity, type, client times, durations and end reason only; port, registration
        // time, the push-notification fields, end params and the poor connection list are left
        // out.
        return "FirebaseCallLog2{" +
                "deviceId='" + deviceId + '\'' +
                ", userId='" + userId + '\'' +
                ", callId='" + callId + '\'' +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", callState='" + callState + '\'' +
                ", callType='" + callType + '\'' +
                ", reachmeCallType='" + reachmeCallType + '\'' +
                ", clientInviteTime='" + clientInviteTime + '\'' +
                ", clientRingingTime='" + clientRingingTime + '\'' +
                ", clientConnectedTime='" + clientConnectedTime + '\'' +
                ", clientEndTime='" + clientEndTime + '\'' +
                ", inviteDuration=" + inviteDuration +
                ", ringingDuration=" + ringingDuration +
                ", connectedDuration=" + connectedDuration +
                ", callEndReason='" + callEndReason + '\'' +
                '}';
    }
}
