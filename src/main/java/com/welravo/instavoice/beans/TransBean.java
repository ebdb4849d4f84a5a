/*
 * Plain holder whose accessors read and write each field directly. The number and string fields
 * start at their Java defaults.
 */
package com.welravo.instavoice.beans;

/**
 * This Bean is used to store "transcribe" info.
 * 
 * 
 */
public class TransBean extends BaseBean{

	private String transGuid;

	private long messageId;

	private String transReqStatus;

	private int transRate;

	/**
	 * A Boolean object rather than a primitive, so the field has three states. Null, the default,
	 * means it has not been set, and callers unboxing it to boolean would throw until it is.
	 */
	private Boolean checkStatus = null;

	public Boolean getCheckStatus() {
		return checkStatus;
	}

	public long getMessageId() {
		return messageId;
	}

	public String getTransGuid() {
		return transGuid;
	}

	public int getTransRate() {
		return transRate;
	}

	public String getTransReqStatus() {
		return transReqStatus;
	}

	public void setCheckStatus(Boolean checkStatus) {
		this.checkStatus = checkStatus;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public void setTransGuid(String transGuid) {
		this.transGuid = transGuid;
	}

	public void setTransRate(int transRate) {
		this.transRate = transRate;
	}

	public void setTransReqStatus(String transReqStatus) {
		this.transReqStatus = transReqStatus;
	}

}
