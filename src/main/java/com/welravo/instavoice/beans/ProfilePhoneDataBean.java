/*
 * Pairs a contact id with one phone number and its type label. Both strings start empty rather
 * than null, so the getters return empty text until the setters are called.
 */
package com.welravo.instavoice.beans;

public class ProfilePhoneDataBean extends BaseBean {
	private long contactId;
	private String contactPhoneNum = "";
	private String contactPhoneType = "";

	public long getContactId() {
		return contactId;
	}
	public String getContactPhoneNum() {
		return contactPhoneNum;
	}
	public String getContactPhoneType() {
		return contactPhoneType;
	}
	
	public void setContactId(long contactId) {
		this.contactId = contactId;
	}
	public void setContactPhoneNum(String contactPhoneNum) {
		this.contactPhoneNum = contactPhoneNum;
	}
	
	public void setContactPhoneType(String contactPhoneType) {
		this.contactPhoneType = contactPhoneType;
	}
	
	
}
