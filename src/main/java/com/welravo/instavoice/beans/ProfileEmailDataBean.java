/*
 * Pairs a contact id with one email address. The address starts as an empty string and the id as 0
 * until set.
 */
package com.welravo.instavoice.beans;

public class ProfileEmailDataBean extends BaseBean {
	private long contactId;
	private String contactEmail = "";
	
	public String getContactEmail() {
		return contactEmail;
	}
	public long getContactId() {
		return contactId;
	}
	
	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}
	public void setContactId(long contactId) {
		this.contactId = contactId;
	}
	
}
