/*
 * Holds a forward request on top of RequestBean: the source message id and type, a list of target
 * contacts or a single contact id, an origin location, a guid and two service ids. The constructor
 * sets every field to null explicitly, so each getter returns null until its setter runs.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

public class ForwardMsg extends RequestBean {
	private Long msgId;
	private String msgType;
	private ArrayList<ContactIdList> contactIds;
	/**
	 * Typed Integer, unlike the Long msgId, so its getter and setter take and return an Integer.
	 */
	private Integer fetchAfterMsgsId;
	private FromLocationReq fromLocation;
	private String guid;
	private Integer subSerId;
	private Integer defSerId;
	private String contactId;

	public ForwardMsg() {
		msgId = null;
		msgType = null;
		contactIds = null;
		fetchAfterMsgsId = null;
		fromLocation = null;
		guid = null;
		subSerId = null;
		defSerId = null;
		contactId = null;
	}

	public String getContact_id() {
		return contactId;
	}

	public ArrayList<ContactIdList> getContact_ids() {
		return contactIds;
	}

	public Integer getDef_ser_id() {
		return defSerId;
	}

	public Integer getFetch_after_msgs_id() {
		return fetchAfterMsgsId;
	}

	public FromLocationReq getFrom_location() {
		return fromLocation;
	}

	public String getGuid() {
		return guid;
	}

	public Long getMsg_id() {
		return msgId;
	}

	public String getMsg_type() {
		return msgType;
	}

	public Integer getSub_ser_id() {
		return subSerId;
	}

	public void setContact_id(String mContactId) {
		this.contactId = mContactId;
	}

	public void setContact_ids(ArrayList<ContactIdList> contactIds) {
		this.contactIds = contactIds;
	}

	public void setDef_ser_id(Integer mDef_ser_id) {
		this.defSerId = mDef_ser_id;
	}

	public void setFetch_after_msgs_id(Integer mFetch_after_msgs_id) {
		this.fetchAfterMsgsId = mFetch_after_msgs_id;
	}

	public void setFrom_location(FromLocationReq mFrom_location) {
		this.fromLocation = mFrom_location;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setMsg_id(Long msg_id) {
		this.msgId = msg_id;
	}

	public void setMsg_type(String msgType) {
		this.msgType = msgType;
	}

	public void setSub_ser_id(Integer mSub_ser_id) {
		this.subSerId = mSub_ser_id;
	}

	/**
	 * The body is empty, so the argument is discarded and no field changes; every getter returns
	 * the same value before and after the call.
	 */
	public void setFetch_msgs(Boolean sFetch_msgs) {
	}

}
