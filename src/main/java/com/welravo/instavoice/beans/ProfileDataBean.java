/*
 * Holds one profile contact entry as strings (type, subtype, content and user id) plus a blocked
 * flag. All the strings start null and blocked starts false; the accessors only store and return
 * them, with no parsing of the user id.
 */
package com.welravo.instavoice.beans;

public class ProfileDataBean extends BaseBean {
	private String contactType = null;
	private String contactSubType = null;
	private String contactContent = null;
	/**
	 * Kept as a String, unlike the long ids in ProfileContactInfo.
	 */
	private String ivUserId = null;
	private boolean blocked = false;

	public String getContactContent() {
		return contactContent;
	}
	public String getContactSubType() {
		return contactSubType;
	}
	public String getContactType() {
		return contactType;
	}
	public String getIvUserId() {
		return ivUserId;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public void setContactContent(String contactContent) {
		this.contactContent = contactContent;
	}
	public void setContactSubType(String contactSubType) {
		this.contactSubType = contactSubType;
	}

	public void setContactType(String contactType) {
		this.contactType = contactType;
	}
	public void setIvUserId(String ivUserId) {
		this.ivUserId = ivUserId;
	}
}
