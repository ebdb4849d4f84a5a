/*
 * Holds the values of a message request on top of the common RequestBean fields: text, header,
 * subtype and type, recipients, call details, delay and quality values, optional fetch settings,
 * location and ids. Each field has a plain getter and setter with no checks. call_at, pn_delay and
 * sip_delay are primitive longs that read 0 when unset, while the optional fetch and id values are
 * boxed and start null. The constructor replaces the fetch_opponent_contactids default with a
 * shared setting.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.utility.Common;

import java.util.ArrayList;

public class SendMsg extends RequestBean {

	private String msg_device_id;
	/**
	 * A primitive int, unlike the Integer duration in SendImage and SendVoice, so it reads 0
	 * rather than null when unset.
	 */
	private int duration;
	private String type = null;
	private String msg_type = null;
	private String msg_text = null;
	/**
	 * A list of ContactIdList entries kept by reference, separate from the single contact_id
	 * String; the two are set independently.
	 */
	private ArrayList<ContactIdList> contact_ids = null;
	private String friend_fb_user_ids = null;
	private Boolean fetch_msgs = null;
	private Long fetch_after_msgs_id = null;
	private String msg_header;
	private String msg_subtype;
	private String from_phone;
	private String call_id;
	/**
	 * call_at, pn_delay and sip_delay are primitive longs, so each reads 0 when unset; this class
	 * fixes no unit for them.
	 */
	private long call_at;
	private String status;
	private String contact_id = null;

	private Integer sub_ser_id = null;
	private Integer def_ser_id = null;

	private String msg_device_model;
	private long pn_delay;
	private long sip_delay;
	private String quality;

	private FromLocationReq from_location = null;

	private boolean noniv_enabled = true;

	private String guid = null;

	/**
	 * Replaced in the constructor by Common.isSpeakerDisabled(), because Java runs field
	 * initializers before the constructor body.
	 */
	private Boolean fetch_opponent_contactids = false;

	public long getCall_at() {
		return call_at;
	}

	public String getCall_id() {
		return call_id;
	}

	public String getContact_id() {
		return contact_id;
	}

	public ArrayList<ContactIdList> getContact_ids() {
		return contact_ids;
	}

	public Integer getDef_ser_id() {
		return def_ser_id;
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * This accessor, and those for voip_debit and fetch_msg_activities, refer to fields declared
	 * near the end of the class. Java allows this because field order does not limit method
	 * bodies.
	 */
	public Long getFetch_after_msg_activity_id() {
		return fetch_after_msg_activity_id;
	}

	public Long getFetch_after_msgs_id() {
		return fetch_after_msgs_id;
	}

	public Boolean getFetch_msg_activities() {
		return fetch_msg_activities;
	}

	public Boolean getFetch_msgs() {
		return fetch_msgs;
	}

	public Boolean getFetch_opponent_contactids() {
		return fetch_opponent_contactids;
	}

	public String getFriend_fb_user_ids() {
		return friend_fb_user_ids;
	}

	public FromLocationReq getFrom_location() {
		return from_location;
	}

	public String getFrom_phone() {
		return from_phone;
	}

	public String getGuid() {
		return guid;
	}

	public String getMsg_device_id() {
		return msg_device_id;
	}

	public String getMsg_device_model() {
		return msg_device_model;
	}

	public String getMsg_header() {
		return msg_header;
	}

	public String getMsg_subtype() {
		return msg_subtype;
	}

	public String getMsg_text() {
		return msg_text;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public long getPn_delay() {
		return pn_delay;
	}

	public String getQuality() {
		return quality;
	}

	public long getSip_delay() {
		return sip_delay;
	}

	public String getStatus() {
		return status;
	}

	public Integer getSub_ser_id() {
		return sub_ser_id;
	}
	public String getType() {
		return type;
	}
	public Boolean getVoip_debit() {
		return voip_debit;
	}

	public boolean isNoniv_enabled() {
		return noniv_enabled;
	}

	public void setCall_at(long call_at) {
		this.call_at = call_at;
	}

	public void setCall_id(String call_id) {
		this.call_id = call_id;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public void setContact_ids(ArrayList<ContactIdList> contact_ids) {
		this.contact_ids = contact_ids;
	}

	public void setDef_ser_id(Integer def_ser_id) {
		this.def_ser_id = def_ser_id;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setFetch_after_msg_activity_id(Long fetch_after_msg_activity_id) {
		this.fetch_after_msg_activity_id = fetch_after_msg_activity_id;
	}

	public void setFetch_after_msgs_id(Long fetch_after_msgs_id) {
		this.fetch_after_msgs_id = fetch_after_msgs_id;
	}

	public void setFetch_msg_activities(Boolean fetch_msg_activities) {
		this.fetch_msg_activities = fetch_msg_activities;
	}

	public void setFetch_msgs(Boolean fetch_msgs) {
		this.fetch_msgs = fetch_msgs;
	}

	public void setFetch_opponent_contactids(Boolean fetch_opponent_contactids) {
		this.fetch_opponent_contactids = fetch_opponent_contactids;
	}

	public void setFriend_fb_user_ids(String friend_fb_user_ids) {
		this.friend_fb_user_ids = friend_fb_user_ids;
	}

	public void setFrom_location(FromLocationReq from_location) {
		this.from_location = from_location;
	}

	public void setFrom_phone(String from_phone) {
		this.from_phone = from_phone;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setMsg_device_id(String msg_device_id) {
		this.msg_device_id = msg_device_id;
	}

	public void setMsg_device_model(String msg_device_model) {
		this.msg_device_model = msg_device_model;
	}

	public void setMsg_header(String msg_header) {
		this.msg_header = msg_header;
	}
	public void setMsg_subtype(String msg_subtype) {
		this.msg_subtype = msg_subtype;
	}
	public void setMsg_text(String msg_text) {
		this.msg_text = msg_text;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public void setNoniv_enabled(boolean noniv_enabled) {
		this.noniv_enabled = noniv_enabled;
	}

	public void setPn_delay(long pn_delay) {
		this.pn_delay = pn_delay;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public void setSip_delay(long sip_delay) {
		this.sip_delay = sip_delay;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	public void setSub_ser_id(Integer sub_ser_id) {
		this.sub_ser_id = sub_ser_id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVoip_debit(Boolean voip_debit) {
		this.voip_debit = voip_debit;
	}

	/**
	 * Boxed and starting false, so it reads false rather than null unless setVoip_debit is passed
	 * null.
	 */
	private Boolean voip_debit = false;
	/**
	 * Both start null, so the activity fetch stays unset unless these setters are called.
	 */
	private Boolean fetch_msg_activities = null;
	private Long fetch_after_msg_activity_id = null;

	/**
	 * Reads the shared setting once, when the object is built; a later call to
	 * setFetch_opponent_contactids overrides it.
	 */
	public SendMsg() {
		this.fetch_opponent_contactids = Common.isSpeakerDisabled();

	}

}
