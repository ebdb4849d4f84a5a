/*
 * Adds one message-id string to RequestBean; it is held as a single String and is null until set.
 */
package com.welravo.instavoice.reqbean;

public class MsgDebitInfoReq extends RequestBean {
	private String msgIds;

	public MsgDebitInfoReq() {
		super();
		this.msgIds = null;
	}

	public String getMsg_ids() {
		return msgIds;
	}

	public void setMsg_ids(String mMsg_ids) {
		this.msgIds = mMsg_ids;
	}

}
