/*
 * Holds a compact view of one contact: its ids and types, display name, picture URI, user type, a
 * connection flag, a CalendarBean date and the last fetched transaction number. It does not extend
 * RequestBean.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.respbeans.CalendarBean;

public class MinContactList {
	private String contactId;
	private Long ivUserId;
	private String contactType;
	private String contactSubType;
	private String displayName;
	private String picUri;
	private String userType;
	private boolean isRmConn;
	private CalendarBean trDate;
	private Long lastFetchedTrNo;

	/**
	 * Sets isRmConn and trDate to the values they would hold by default anyway; all other fields
	 * also start null.
	 */
	public MinContactList() {
		isRmConn = false;
		trDate = null;
	}

	/**
	 * Accessor names mix styles: contactId, contactType and ivUserId use camel case, while
	 * display_name, pic_uri, user_type and is_rm_conn use underscores, so a name-based mapping
	 * sees both spellings.
	 */
	public String getContactId() {
		return contactId;
	}

	public String getContactSubType() {
		return contactSubType;
	}

	public String getContactType() {
		return contactType;
	}

	public String getDisplay_name() {
		return displayName;
	}

	public Long getIvUserId() {
		return ivUserId;
	}

	public Long getLastFetchedTrNo() {
		return lastFetchedTrNo;
	}

	public String getPic_uri() {
		return picUri;
	}

	public CalendarBean getTrDate() {
		return trDate;
	}

	public String getUser_type() {
		return userType;
	}

	public boolean isIs_rm_conn() {
		return isRmConn;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public void setContactSubType(String contactSubType) {
		this.contactSubType = contactSubType;
	}

	public void setContactType(String contactType) {
		this.contactType = contactType;
	}

	public void setDisplay_name(String display_name) {
		this.displayName = display_name;
	}

	public void setIs_rm_conn(boolean is_rm_conn) {
		this.isRmConn = is_rm_conn;
	}

	public void setIvUserId(Long mIv_user_id) {
		this.ivUserId = mIv_user_id;
	}

	public void setLastFetchedTrNo(Long lastFetchedTrNo) {
		this.lastFetchedTrNo = lastFetchedTrNo;
	}

	public void setPic_uri(String pic_uri) {
		this.picUri = pic_uri;
	}

	public void setTrDate(CalendarBean trDate) {
		this.trDate = trDate;
	}

	public void setUser_type(String userType) {
		this.userType = userType;
	}

}
