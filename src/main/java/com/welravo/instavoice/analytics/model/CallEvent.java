/*
 * Builds the analytics payload for one call. CallEventBuilder collects the call fields through
 * chained setters, and build() checks the three required values before passing them, with the
 * builder's inherited data map, to the private constructor. getParams() later flattens the event
 * into a key/value map. The mode, both phone numbers, both IPs and the session id are always
 * written, while the other values are left out when empty, null, zero or negative. Extras from the
 * data map are merged only when the whole map stays within 16 entries.
 */
package com.welravo.instavoice.analytics.model;

import android.text.TextUtils;

import com.welravo.instavoice.analytics.AnalyticsConstant;
import com.welravo.instavoice.exception.BuilderInsufficientDataException;
import com.welravo.instavoice.utility.Common;

import java.util.Date;
import java.util.HashMap;

public final class CallEvent extends com.welravo.instavoice.analytics.model.base.AnalyticsEvent {
    private String callMode;
    private String callerPhone;
    private String recipientPhone;
    private String callerName;
    private String callerIp;
    private String recipientIp;
    private String networkType;
    private String sipUserName;
    private String routingNumber;
    private long callDuration;
    private Date callStartTime;
    private float packetLoss;
    private float audioQualityScore;
    private int callStatus;
    private int attemptCount;
    private String failureReason;
    private String callSessionId;

    /**
     * Builds a new map on each call and changes nothing in the event, so repeated calls give the
     * same result.
     */
    @Override
    public HashMap<String, Object> getParams() {
        HashMap<String, Object> params = new HashMap<>();

        // These three keys are always written; build() has already rejected an empty or null mode
        // or phone number.
        params.put(AnalyticsConstant.callMode, callMode);
        params.put(AnalyticsConstant.callerPhone, callerPhone);
        params.put(AnalyticsConstant.recipientPhone, recipientPhone);

        if (!TextUtils.isEmpty(callerName)) {
            params.put(AnalyticsConstant.callerName, callerName);
        }
        if (!TextUtils.isEmpty(sipUserName)) {
            params.put(AnalyticsConstant.callId, sipUserName);
        }

        params.put(AnalyticsConstant.ip, callerIp);
        params.put(AnalyticsConstant.clientIp, recipientIp);

        if (!TextUtils.isEmpty(networkType)) {
            params.put(AnalyticsConstant.reason, networkType);
        }

        if (callStartTime != null) {
            params.put(AnalyticsConstant.callTimestamp, callStartTime);
        }
        // Counters and durations are sent only when positive, so the builder default of 0 and any
        // negative value are both left out.
        if (callDuration > 0) {
            params.put(AnalyticsConstant.ringDuration, callDuration);
        }
        if (callStatus > 0) {
            params.put(AnalyticsConstant.callDuration, callStatus);
        }

        if (!TextUtils.isEmpty(failureReason)) {
            params.put(AnalyticsConstant.protocol, failureReason);
        }
        if (!TextUtils.isEmpty(routingNumber)) {
            params.put(AnalyticsConstant.codec, routingNumber);
        }
        if (attemptCount > 0) {
            params.put(AnalyticsConstant.userRating, attemptCount);
        }

        // Unlike the counters, the two float metrics use >= 0, so the default 0f is still sent: a
        // packetLoss of 0.0 is written, while -1 keeps the key out.
        if (packetLoss >= 0) {
            params.put(AnalyticsConstant.systemRating, packetLoss);
        }
        if (audioQualityScore >= 0) {
            params.put(AnalyticsConstant.systemAverageRating, audioQualityScore);
        }

        // Extras are merged all or nothing: 13 built entries plus 4 extras make 17, so none of the
        // extras are added. Because putAll runs after the built entries, an extra with a matching
        // key replaces the built value.
        if (this.params != null && (params.size() + this.params.size()) <= 16) {
            params.putAll(this.params);
        }

        // Written after the merge, so the session id is always in the map, even when null, and no
        // extra with the same key can replace it.
        params.put(AnalyticsConstant.callType, callSessionId);
        return params;
    }

    /**
     * Private, so events come only from CallEventBuilder.build(); extras becomes the inherited
     * params map that getParams() may merge.
     */
    private CallEvent(String callMode, String callerPhone, String recipientPhone, String callerName,
                      String sipUserName, String callerIp, String recipientIp, String networkType,
                      Date callStartTime, long callDuration, int callStatus, String failureReason, String routingNumber,
                      int attemptCount, float packetLoss, float audioQualityScore, HashMap<String, Object> extras, String callSessionId) {

        this.callMode = callMode;
        this.callerPhone = callerPhone;
        this.recipientPhone = recipientPhone;
        this.callerName = callerName;
        this.sipUserName = sipUserName;
        this.callerIp = callerIp;
        this.recipientIp = recipientIp;
        this.networkType = networkType;

        this.callStartTime = callStartTime;
        this.callDuration = callDuration;
        this.callStatus = callStatus;
        this.failureReason = failureReason;
        this.routingNumber = routingNumber;
        this.attemptCount = attemptCount;
        this.packetLoss = packetLoss;
        this.audioQualityScore = audioQualityScore;
        this.params = extras;
        this.callSessionId = callSessionId;
    }


    /**
     * Each setter returns the same builder, so a call chain can end in build(). Fields that are
     * never set keep the Java defaults (null, 0, 0f), except the two IPs, which start at 0.0.0.0.
     */
    public static class CallEventBuilder extends com.welravo.instavoice.analytics.model.base.AnalyticsRecord {
        private String callMode;
        private String callerPhone;
        private String callSessionId;
        private String recipientPhone;
        private String callerName;
        private String callerIp = "0.0.0.0";
        private String recipientIp = "0.0.0.0";
        private String networkType;
        private String sipUserName;
        private String routingNumber;
        private long callDuration;
        private Date callStartTime;
        private float packetLoss;
        private float audioQualityScore;
        private int callStatus;
        private int attemptCount;
        private String failureReason;

        public CallEventBuilder setCallerName(String callerName) {
            this.callerName = callerName;
            return this;
        }

        /**
         * Stores the raw value first and then narrows it. Text from the first '@' on is cut, then
         * only what follows the last '_' is kept, so 'a_b_42@x' becomes 'a_b_42' and then '42'. A
         * value with neither character stays unchanged, and if parsing throws, the raw value
         * stored on entry remains.
         */
        public CallEventBuilder setSipUserName(String sipUserName) {
            this.sipUserName = sipUserName;
            if (!TextUtils.isEmpty(sipUserName)) {
                try {
                    String parsedSipUserName = sipUserName;
                    if (parsedSipUserName.contains("@")) {
                        parsedSipUserName = parsedSipUserName.substring(0, parsedSipUserName.indexOf("@"));
                    }
                    if (parsedSipUserName.contains("_")) {
                        parsedSipUserName = parsedSipUserName.substring(parsedSipUserName.lastIndexOf("_") + 1);
                    }
                    if (parsedSipUserName.contains("@")) {
                        parsedSipUserName = parsedSipUserName.substring(0, parsedSipUserName.indexOf("@"));
                    }
                    this.sipUserName = parsedSipUserName;
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        public CallEventBuilder setCallMode(String callMode) {
            this.callMode = callMode;
            return this;
        }

        public CallEventBuilder setCallSessionId(String callSessionId) {
            this.callSessionId = callSessionId;
            return this;
        }

        public CallEventBuilder setCallerPhone(String callerPhone) {
            this.callerPhone = callerPhone;
            return this;
        }

        public CallEventBuilder setRecipientIp(String recipientIp) {
            this.recipientIp = Common.extractIpAddress(recipientIp);
            return this;
        }

        public CallEventBuilder setRoutingNumber(String routingNumber) {
            this.routingNumber = routingNumber;
            return this;
        }

        /**
         * As with the recipient, the stored value is whatever Common.extractHostAddress returns
         * for the input.
         */
        public CallEventBuilder setCallerIp(String callerIp) {
            this.callerIp = Common.extractHostAddress(callerIp);
            return this;
        }

        public CallEventBuilder setFailureReason(String failureReason) {
            this.failureReason = failureReason;
            return this;
        }

        public CallEventBuilder setNetworkType(String networkType) {
            this.networkType = networkType;
            return this;
        }

        public CallEventBuilder setRecipientPhone(String recipientPhone) {
            this.recipientPhone = recipientPhone;
            return this;
        }

        public CallEventBuilder setCallDuration(long callDuration) {
            this.callDuration = callDuration;
            return this;
        }

        public CallEventBuilder setCallStartTime(Date callStartTime) {
            this.callStartTime = callStartTime;
            return this;
        }

        public CallEventBuilder setCallStatus(int callStatus) {
            this.callStatus = callStatus;
            return this;
        }

        public CallEventBuilder setAudioQualityScore(float audioQualityScore) {
            this.audioQualityScore = audioQualityScore;
            return this;
        }

        public CallEventBuilder setAttemptCount(int attemptCount) {
            this.attemptCount = attemptCount;
            return this;
        }

        public CallEventBuilder setPacketLoss(float packetLoss) {
            this.packetLoss = packetLoss;
            return this;
        }

        /**
         * Checks run in the order mode, caller phone, recipient phone, and the first empty or null
         * one throws BuilderInsufficientDataException. No other field is required.
         */
        public CallEvent build() throws BuilderInsufficientDataException {
            if (TextUtils.isEmpty(callMode))
                throw new BuilderInsufficientDataException("Call mode is empty");

            if (TextUtils.isEmpty(callerPhone))
                throw new BuilderInsufficientDataException("Caller phone number is empty");

            if (TextUtils.isEmpty(recipientPhone))
                throw new BuilderInsufficientDataException("Recipient phone number is empty");

            // this.data is the map inherited from AnalyticsRecord; it becomes the event's extras
            // for getParams() to merge.
            return new CallEvent(callMode, callerPhone, recipientPhone, callerName,
                    sipUserName, callerIp, recipientIp, networkType, callStartTime, callDuration,
                    callStatus, failureReason, routingNumber, attemptCount, packetLoss, audioQualityScore, this.data, callSessionId);
        }

    }
}
