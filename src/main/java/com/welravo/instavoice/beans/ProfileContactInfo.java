/*
 * Describes one contact detail of a contact: its value in contactId, its type and subtype, a
 * formatted and a normalized number, the owning ivUserId or 0, a picture URI and flags. It can be
 * filled from a ContactBean or through setters. compareTo sorts by the inherited priority, then
 * puts the entry that matches the shared static placeholder first, and orders the rest by whether
 * ivUserId is above 0 and by contactId.
 */
package com.welravo.instavoice.beans;

public class ProfileContactInfo  extends BaseBean{
	public String type;
	public String subType;
	public String contactId;
	public long ivUserId;  /** ivid of user if app user otherwise 0 **/
	public boolean primary;
	public boolean selected;
	public String formattedNumber;
	public String dataNumNormalized;
	public String profilePicUri;
	public boolean blocked = false;
	/** The device address-book contact this number belongs to. */
	public String deviceContactId;
	/** The number is connected to ReachMe. */
	public boolean isRmConn;
	/** The name of the contact the number belongs to. */
	public String contactName;
	
	public ProfileContactInfo(){
		
	}
	/**
	 * Copies only the value, subtype, user id, type and formatted number from the ContactBean; the
	 * other fields keep their defaults.
	 */
	public ProfileContactInfo(ContactBean contactBean) {
		contactId = contactBean.getContactDataValue();
		subType = contactBean.getContactDataSubType();
		ivUserId = contactBean.getIvUserId();
		type = contactBean.getContactDataType();
		formattedNumber = contactBean.getFormattedNumber();
		
	}
	
	public String getContactId() {
		return this.contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getSubType() {
		return this.subType;
	}
	public void setSubType(String subType) {
		this.subType = subType;
	}
	public long getIvUserId() {
		return this.ivUserId;
	}
	public void setIvUserId(long ivUserId) {
		this.ivUserId = ivUserId;
	}
	public String getType(){
		return this.type;
	}
	public void setType(String type){
		this.type = type;
	}
	
	public String getFormattedNumber() {
		return formattedNumber;
	}
	public void setFormattedNumber(String formattedNumber) {
		this.formattedNumber = formattedNumber;
	}
	/**
	 * On a priority tie, entries with ivUserId above 0 come before those at or below 0, e.g. 42
	 * before 0, and within one group contactId compares ignoring case. The left side returns -1
	 * when its id string (if above 0) or its contactId (otherwise) equals placeholder, and a
	 * matching right side gives 1.
	 */
	@Override
	public int compareTo(BaseBean rightListData) {
		ProfileContactInfo profileBeanObj = (ProfileContactInfo)rightListData;
		int left = this.priority;
		int right = profileBeanObj.priority;
        
		int result = (left == right ? 0 : (left < right ? -1 : 1));
		if (result != 0)
			return result;
		else {
			// Ids become strings so they can be compared with placeholder, e.g. 42 becomes "42".
			String leftivuserid = ""+this.ivUserId;
			String rightivuserid = ""+ profileBeanObj.ivUserId;
			String leftNumber = this.contactId;
			String rightNumber = profileBeanObj.contactId;
			if(this.ivUserId>0){
				if(placeholder.equals(leftivuserid) ){
					return -1;
				}
			}else
			if(this.ivUserId<=0){
				if(placeholder.equals(leftNumber) ){
					return -1;
				}
			}
			if(this.ivUserId<=0 && profileBeanObj.ivUserId<=0){
				if(placeholder.equalsIgnoreCase(rightNumber) )
					return 1;
				else
					return leftNumber.compareToIgnoreCase(rightNumber);
			}
			else if(this.ivUserId>0 && profileBeanObj.ivUserId>0){
				if(placeholder.equalsIgnoreCase(rightivuserid) )
					return 1;
				else
					return leftNumber.compareToIgnoreCase(rightNumber);
			}
			else if(this.ivUserId>0 && profileBeanObj.ivUserId<=0){
				if(placeholder.equalsIgnoreCase(rightNumber) )
					return 1;
				return -1;
			}
			else {
				return 1;
			}
		}
	}
	public String getDataNumNormalized() {
		return dataNumNormalized;
	}
	public void setDataNumNormalized(String dataNumNormalized) {
		this.dataNumNormalized = dataNumNormalized;
	}
	
	public boolean isBlocked() {
		return blocked;
	}
	
	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}
	public String getProfilePicUri() {
		return profilePicUri;
	}
	public void setProfilePicUri(String profilePicUri) {
		this.profilePicUri = profilePicUri;
	}
	/**
	 * Shared by every instance and read by compareTo, which calls equals on it, so it must be
	 * non-null before a priority tie is compared.
	 */
	public static String placeholder;


}
