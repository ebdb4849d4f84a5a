/*
 * Holds the fields of a message-fetch request on top of RequestBean: message and activity ids to
 * fetch after or skip, a row limit, a contact filter and ignore list, and thumbnail sizes. The
 * constructor nulls the id fields, sets the opponent-contact flag from Common.isSpeakerDisabled()
 * and copies the three static thumbnail defaults into the instance. After that, each field changes
 * only through its own setter, and every accessor uses an underscore name that differs from its
 * field's name.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.utility.Common;

import java.util.ArrayList;

public class FetchMsg extends RequestBean {
	private Long fetchAfterMsgsId;
	private Long skipMsgId;
	/**
	 * Boxed and never given a default, so getFetch_max_rows returns null until setFetch_max_rows
	 * is called.
	 */
	private Integer fetchMaxRows;
	/**
	 * The constructor overwrites this false with Common.isSpeakerDisabled(), so the initializer value never
	 * survives construction.
	 */
	private Boolean fetchOpponentContactIds = false;
	private String forContactId;
	private ArrayList<ContactIdList> ignoreList;
	private Long fetchMsgIdRelated;
	private Boolean fetchMsgActivities;
	private Long fetchAfterMsgActivityId;
	private Long forIvUserId;

	/**
	 * Primitive sizes filled from the static defaults in the constructor, so a new instance
	 * reports 70, 70 and 50 until the setters change them.
	 */
	private int thumbWidth;
	private int thumbHeight;
	private int thumbMax;

	/**
	 * Public and mutable; the constructor reads them once, so assigning defaultThumbWidth = 100
	 * affects only FetchMsg objects built afterwards, not ones that already exist.
	 */
	public static int defaultThumbWidth = 70;
	public static int defaultThumbHeight = 70;
	public static int defaultThumbMax = 50;


	public FetchMsg(){
		skipMsgId = null;
		fetchAfterMsgsId = null;
		fetchMsgIdRelated = null;
		fetchMsgActivities = null;
		fetchAfterMsgActivityId = null;
		// A later setFetch_opponent_contactids call still replaces this value.
		fetchOpponentContactIds = Common.isSpeakerDisabled();
		thumbHeight = defaultThumbHeight;
		thumbWidth = defaultThumbWidth;
		thumbMax = defaultThumbMax;
	}

	public Long getFetch_after_msg_activity_id() {
		return fetchAfterMsgActivityId;
	}

	public Long getFetch_after_msgs_id() {
		return fetchAfterMsgsId;
	}

	public Integer getFetch_max_rows() {
		return fetchMaxRows;
	}

	public Boolean getFetch_msg_activities() {
		return fetchMsgActivities;
	}

	public Long getFetch_msg_id_related() {
		return fetchMsgIdRelated;
	}

	public Boolean getFetch_opponent_contactids() {
		return fetchOpponentContactIds;
	}

	public String getFor_contact_id() {
		return forContactId;
	}

	public Long getFor_iv_user_id() {
		return forIvUserId;
	}

	public ArrayList<ContactIdList> getIgnore_list() {
		return ignoreList;
	}

	public Long getSkip_msg_id() {
		return skipMsgId;
	}

	public int getThumb_height() {
		return thumbHeight;
	}

	public int getThumb_max() {
		return thumbMax;
	}

	public int getThumb_width() {
		return thumbWidth;
	}

	public void setFetch_after_msg_activity_id(Long fetchAfterMsgActivityId) {
		this.fetchAfterMsgActivityId = fetchAfterMsgActivityId;
	}

	public void setFetch_after_msgs_id(Long mFetchAfterMsgsId) {
		this.fetchAfterMsgsId = mFetchAfterMsgsId;
	}

	public void setFetch_max_rows(Integer mFetchMaxRows) {
		this.fetchMaxRows = mFetchMaxRows;
	}

	public void setFetch_msg_activities(Boolean fetchMsgActivities) {
		this.fetchMsgActivities = fetchMsgActivities;
	}

	public void setFetch_msg_id_related(Long fetchMsgIdRelated) {
		this.fetchMsgIdRelated = fetchMsgIdRelated;
	}

	public void setFetch_opponent_contactids(Boolean mFetchOpponentContactIds) {
		fetchOpponentContactIds = mFetchOpponentContactIds;
	}

	public void setFor_contact_id(String forContactId) {
		this.forContactId = forContactId;
	}

	public void setFor_iv_user_id(Long forIvUserId) {
		this.forIvUserId = forIvUserId;
	}

	public void setIgnore_list(ArrayList<ContactIdList> ignoreList) {
		this.ignoreList = ignoreList;
	}

	public void setSkip_msg_id(Long skipMsgId) {
		this.skipMsgId = skipMsgId;
	}

	public void setThumb_height(int thumbHeight) {
		this.thumbHeight = thumbHeight;
	}

	public void setThumb_max(int thumbMax) {
		this.thumbMax = thumbMax;
	}

	public void setThumb_width(int thumbWidth) {
		this.thumbWidth = thumbWidth;
	}
}
