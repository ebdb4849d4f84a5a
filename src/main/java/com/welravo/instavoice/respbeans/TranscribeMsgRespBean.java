/*
 * Holds the outcome of transcribing a message as a ResponseBean subclass. It carries ids, status
 * and text, a guid, the credit charge, a score, a retry flag, VSMS limits and two public result
 * fields.
 */
package com.welravo.instavoice.respbeans;

import org.codehaus.jackson.annotate.JsonProperty;

public class TranscribeMsgRespBean extends ResponseBean {

	private long msg_id;

        /**
         * Public, false by default and without accessors, so code reads or writes the field
         * directly.
         */
        public boolean has_result = false;
        
        /**
         * Defaults to -1 rather than 0, so an unset value can be told apart from 0; it is public
         * and also has a getter and setter.
         */
        public long msg_activity_id = -1;

	private String trans_status;

	private String trans_text;

	private String guid;

	/**
	 * Primitive int that reads 0 when never set.
	 */
	private int credit_charge;

	private int score;
	
	/**
	 * Defaults to false when never set.
	 */
	private boolean retry_on_error;
	/**
	 * True when credit_charge was taken from the user's balance.
	 */
	@JsonProperty("is_charged")
	public boolean isCharged;
	private String vsms_limits;

	public int getCredit_charge() {
		return credit_charge;
	}

	public String getGuid() {
		return guid;
	}

        public long getMsg_activity_id() {
            return msg_activity_id;
        }
        
	public long getMsg_id() {
		return msg_id;
	}

	public int getScore() {
		return score;
	}

	public String getTrans_status() {
		return trans_status;
	}

	public String getTrans_text() {
		return trans_text;
	}
	
	public String getVsms_limits() {
	    return vsms_limits;
	}
	
	public boolean isRetry_on_error() {
	    return retry_on_error;
	}

	public void setCredit_charge(int credit_charge) {
		this.credit_charge = credit_charge;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

        public void setMsg_activity_id(long msg_activity_id) {
            this.msg_activity_id = msg_activity_id;
        }
	public void setMsg_id(long msg_id) {
		this.msg_id = msg_id;
	}

	public void setRetry_on_error(boolean retry_on_error) {
	    this.retry_on_error = retry_on_error;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setTrans_status(String trans_status) {
		this.trans_status = trans_status;
	}

	public void setTrans_text(String trans_text) {
		this.trans_text = trans_text;
	}

	public void setVsms_limits(String vsms_limits) {
	    this.vsms_limits = vsms_limits;
	}

}
