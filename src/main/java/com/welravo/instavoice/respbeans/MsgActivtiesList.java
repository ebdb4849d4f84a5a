package com.welravo.instavoice.respbeans;

/**
 * One entry of msg_activities: what a user did to a message ("delete", "fbp", "forward" ...).
 * reason is set on deletes; a reason containing "revoke" means the message was withdrawn.
 */
public class MsgActivtiesList {

	private long msg_id;
	private String activity_type;
	private long by_iv_user_id;
	private String reason;

	public String getActivity_type() {
		return activity_type;
	}

	public long getBy_iv_user_id() {
		return by_iv_user_id;
	}

	public long getMsg_id() {
		return msg_id;
	}

	public String getReason() {
		return reason;
	}

	public void setActivity_type(String activity_type) {
		this.activity_type = activity_type;
	}

	public void setBy_iv_user_id(long by_iv_user_id) {
		this.by_iv_user_id = by_iv_user_id;
	}

	public void setMsg_id(long msg_id) {
		this.msg_id = msg_id;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
