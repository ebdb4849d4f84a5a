/*
 * Holds one call record as a Gson-mapped, Serializable bean. Each annotated field is read from or
 * written to the JSON key named in its annotation, so renaming a Java field keeps the wire format,
 * but changing an annotation string changes it. Primitive fields default to zero or false when
 * their key is absent, while strings stay null. Most fields are private behind getters and
 * setters, but a few are public and read directly by other code, such as subType and rawCallId in
 * VoipCallLogHandler.
 */
package com.welravo.instavoice.reachme;

import com.google.gson.annotations.SerializedName;
import com.welravo.instavoice.beans.BaseBean;

import java.io.Serializable;

public class VoipCallLog extends BaseBean implements Serializable {
	
	@SerializedName("callTime")
	private long callTime;
	
	@SerializedName("callFlow")
	private String callFlow;
	
	@SerializedName("status")
	private String status;
	
	@SerializedName("quality")
	private String quality;
	
	/**
	 * Stored as pnDelay but serialised under pn_delay and exposed through getPn_delay and
	 * setPn_delay, matching the key the handler writes into its quality header.
	 */
	@SerializedName("pn_delay")
	private long pnDelay;
	
	@SerializedName("sip_delay")
	private long sipDelay;
	
	@SerializedName("ip")
	private String ipAddress;
	
	/**
	 * Serialised as type and wrapped by getType and setType; the handler compares it
	 * case-insensitively with voip_out to choose the contact order.
	 */
	@SerializedName("type")
	private String callType;
	
	/**
	 * Public with no accessor: VoipCallLogMgr reads it directly to drop aborted calls whose sub
	 * type is voip, and the handler copies it into the message sub type.
	 */
	@SerializedName("sub_type")
	public String subType;
	
	@SerializedName("fromPhone")
	private String fromPhone;
	
	@SerializedName("toPhone")
	private String toPhone;
	
	@SerializedName("voipCallId")
	private String voipCallId;
	
	/**
	 * Kept as int while ringDuration and the delays are long; the handler passes it to the message
	 * duration.
	 */
	@SerializedName("callDuration")
	private int callDuration;
	
	/**
	 * The only field without SerializedName, so Gson falls back to its naming policy, which by
	 * default keeps the key callInfo.
	 */
	private String callInfo;
	
	@SerializedName("protocol")
	private String protocol;
	
	@SerializedName("codecUsed")
	private String codecUsed;
	
	@SerializedName("reason")
	private String reason;
	
	@SerializedName("bitRate")
	public String bitRate;
	
	@SerializedName("clockRate")
	public String clockRate;
	
	/**
	 * Float ratings read 0.0 when the JSON omits them, which cannot be told apart from a real zero
	 * rating.
	 */
	@SerializedName("systemCallRating")
	private float systemCallRating;
	
	@SerializedName("systemCallRatingAverage")
	private float systemCallRatingAverage;
	
	@SerializedName("userRated")
	public String userRated;
	
	@SerializedName("userRating")
	private int userRating;
	
	@SerializedName("userReason")
	public String userReason;
	
	@SerializedName("userCmnt")
	public String userComment;
	
	/**
	 * Public and read directly by the handler, which copies it into the message call_id.
	 */
	@SerializedName("rawCallId")
	public String rawCallId;
	
	@SerializedName("cNumber")
	private String cNumber;
	
	@SerializedName("ringDuration")
	private long ringDuration;

	/**
	 * Key voip_debit; the handler copies it into the message's voipDebit flag.
	 */
	@SerializedName("voip_debit")
	private boolean voipDebit;

    /**
     * Stores nothing, so the argument never reaches any field, getter or JSON key.
     */
    public void setLegacyFlag(boolean legacyFlag) {
        // intentionally empty
    }

    public void setLegacyTime(long legacyTime) {
        // intentionally empty
    }

	public void setCallTime(long callTime) {
		this.callTime = callTime;
	}
	
	public void setVoipDebit(boolean voipDebit) {
		this.voipDebit = voipDebit;
	}
	
	public String getCallFlow() {
		return callFlow;
	}
	
	public long getCallTime() {
		return callTime;
	}
	
	public String getCallInfo() {
		return callInfo;
	}
	
	public void setFromPhone(String fromPhone) {
		this.fromPhone = fromPhone;
	}
	
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	
	public long getPn_delay() {
		return pnDelay;
	}
	
	public String getQuality() {
		return quality;
	}
	
	public long getSip_delay() {
		return sipDelay;
	}
	
	public String getStatus() {
		return status;
	}
	
	public String getType() {
		return callType;
	}
	
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	
	public String getIpAddress() {
		return ipAddress;
	}
	
	public String getProtocol() {
		return protocol;
	}

	public String getRawCallId() {
		return rawCallId;
	}

	public String getReason() {
		return reason;
	}

	public long getRingDuration() {
		return ringDuration;
	}

	public void setVoipCallId(String voipCallId) {
		this.voipCallId = voipCallId;
	}
	
	public void setCNumber(String cNumber) {
		this.cNumber = cNumber;
	}

	public String getToPhone() {
		return toPhone;
	}

	public String getUserComment() {
		return userComment;
	}

	public String getUserRated() {
		return userRated;
	}

	public int getUserRating() {
		return userRating;
	}

	public void setPn_delay(long pn_delay) {
		this.pnDelay = pn_delay;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public void setSip_delay(long sip_delay) {
		this.sipDelay = sip_delay;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.callType = type;
	}

	public String getUserReason() {
		return userReason;
	}

	public String getVoipCallId() {
		return voipCallId;
	}

	public String getCNumber() {
		return cNumber;
	}

	public boolean isVoipDebit() {
		return voipDebit;
	}

	public void setCallDuration(int callDuration) {
		this.callDuration = callDuration;
	}

	public void setCallFlow(String callFlow) {
		this.callFlow = callFlow;
	}

	public void setCallInfo(String callInfo) {
		this.callInfo = callInfo;
	}

	public void setClockRate(String clockRate) {
		this.clockRate = clockRate;
	}

	public void setCodecUsed(String codecUsed) {
		this.codecUsed = codecUsed;
	}

	public String getClockRate() {
		return clockRate;
	}

	public String getCodecUsed() {
		return codecUsed;
	}

	public String getFromPhone() {
		return fromPhone;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setToPhone(String toPhone) {
		this.toPhone = toPhone;
	}

	public void setUserComment(String userComment) {
		this.userComment = userComment;
	}


	public void setUserRated(String userRated) {
		this.userRated = userRated;
	}

	public void setUserReason(String userReason) {
		this.userReason = userReason;
	}

	public float getSystemCallRating() {
		return systemCallRating;
	}

	public float getSystemCallRatingAverage() {
		return systemCallRatingAverage;
	}

	public void setSystemCallRating(float systemCallRating) {
		this.systemCallRating = systemCallRating;
	}

	public int getCallDuration() {
		return callDuration;
	}

	public String getBitRate() {
		return bitRate;
	}

	public void setRingDuration(long ringDuration) {
		this.ringDuration = ringDuration;
	}

	public void setBitRate(String bitRate) {
		this.bitRate = bitRate;
	}

	public void setUserRating(int userRating) {
		this.userRating = userRating;
	}

	public void setSystemCallRatingAverage(float systemCallRatingAverage) {
		this.systemCallRatingAverage = systemCallRatingAverage;
	}

}
