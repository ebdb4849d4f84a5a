/*
 * Holds the values of a message request on top of the common RequestBean fields: message type and
 * format, recipients, optional fetch settings, location and ids. Most optional values are boxed
 * types that start at null, so a caller can leave them unset rather than sending 0 or false. The
 * constructor sets fetch_opponent_contactids from a shared setting, and the setters can change
 * every field afterwards.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.utility.Common;

import java.util.ArrayList;

public class SendImage extends RequestBean {
	/**
	 * Public as well as having accessors, so it can be read or assigned directly. As an Integer it
	 * may be null, and getDuration returns it unchanged.
	 */
	public Integer duration;
	/**
	 * Java runs this initializer before the constructor body, which then replaces the value with
	 * Common.isSpeakerDisabled(). The false here would matter only if that assignment were
	 * removed.
	 */
	private Boolean fetch_opponent_contactids = false;
	/**
	 * A primitive boolean that starts true, so it always has a value: true unless
	 * setNoniv_enabled(false) is called.
	 */
	private boolean noniv_enabled = true;
	private String type = null;
	private String msg_type = null;
	private String msg_format = null;
	/**
	 * A list of ContactIdList entries kept by reference, separate from the single contact_id
	 * String below; setting one leaves the other as it was.
	 */
	private ArrayList<ContactIdList> contact_ids = null;
	/**
	 * The fetch fields below are boxed and null by default, so each stays unset on its own until
	 * its setter runs.
	 */
	private Boolean fetch_msgs = null;
	private Long fetch_after_msgs_id = null;
	private Integer fetch_max_rows = null;
	private String friend_fb_user_ids = null;
	private String annotation = null;
	private FromLocationReq from_location = null;
	private String guid = null;
	
	private Integer sub_ser_id = null;
	private Integer def_ser_id = null;
	
	private Boolean fetch_msg_activities = null;
	private Long fetch_after_msg_activity_id = null;
	
	private String contact_id = null;

	/**
	 * Reads the shared setting once, when the object is built. An existing instance keeps that
	 * value unless setFetch_opponent_contactids is called.
	 */
	public SendImage() {

		this.fetch_opponent_contactids = Common.isSpeakerDisabled();

	}

	public String getAnnotation() {
		return annotation;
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

	public Integer getDuration() {
		return duration;
	}

	public Long getFetch_after_msg_activity_id() {
		return fetch_after_msg_activity_id;
	}

	public Long getFetch_after_msgs_id() {
		return fetch_after_msgs_id;
	}

	public Integer getFetch_max_rows() {
		return fetch_max_rows;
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

	public String getGuid() {
		return guid;
	}

	public String getMsg_format() {
		return msg_format;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public Integer getSub_ser_id() {
		return sub_ser_id;
	}

	public String getType() {
		return type;
	}

	public boolean isNoniv_enabled() {
		return noniv_enabled;
	}

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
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

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public void setFetch_after_msg_activity_id(Long fetch_after_msg_activity_id) {
		this.fetch_after_msg_activity_id = fetch_after_msg_activity_id;
	}
	public void setFetch_after_msgs_id(Long fetch_after_msgs_id) {
		this.fetch_after_msgs_id = fetch_after_msgs_id;
	}

	public void setFetch_max_rows(Integer fetch_max_rows) {
		this.fetch_max_rows = fetch_max_rows;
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

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setMsg_format(String msg_format) {
		this.msg_format = msg_format;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public void setNoniv_enabled(boolean noniv_enabled) {
		this.noniv_enabled = noniv_enabled;
	}

	public void setSub_ser_id(Integer sub_ser_id) {
		this.sub_ser_id = sub_ser_id;
	}

	public void setType(String type) {
		this.type = type;
	}
}
