/*
 * Describes one member of a group, with contact strings, display and picture paths, a status and
 * four role flags; unlike most request classes here it does not extend RequestBean.
 */
package com.welravo.instavoice.reqbean;

public class GroupContactBeanReq {

	/**
	 * Public, so callers may write these five directly as well as through the setters; the
	 * remaining fields are private.
	 */
	public String type;
	public String contact;
	public String displayName;
	public String phoneEmailNumber;
	public String picLocalPath;

	private String profilePicPath;
	/**
	 * The four role flags are primitive and start false, so a new bean reports no admin, member,
	 * owner or agent role until set.
	 */
	private boolean isAdmin;
	private boolean isMember;
	private boolean isOwner;
	private String status;
	private boolean isAgent;

	public GroupContactBeanReq() {

	}

	public String getContact() {
		return contact;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPhoneEmailNumber() {
		return phoneEmailNumber;
	}

	public String getPicLocalPath() {
		return picLocalPath;
	}

	public String getProfilePicPath() {
		return profilePicPath;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	/**
	 * The accessor names repeat the prefix (isIsadmin, setIsadmin) with lower case after it, so
	 * JavaBeans-style introspection sees a property named isadmin rather than isAdmin.
	 */
	public boolean isIsadmin() {
		return isAdmin;
	}

	public boolean isIsagent() {
		return isAgent;
	}

	public boolean isIsmember() {
		return isMember;
	}

	public boolean isIsowner() {
		return isOwner;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setIsadmin(boolean isadmin) {
		this.isAdmin = isadmin;
	}

	public void setIsagent(boolean isagent) {
		this.isAgent = isagent;
	}

	public void setIsmember(boolean ismember) {
		this.isMember = ismember;
	}

	public void setIsowner(boolean isowner) {
		this.isOwner = isowner;
	}

	public void setPhoneEmailNumber(String phoneEmailNumber) {
		this.phoneEmailNumber = phoneEmailNumber;
	}

	public void setPicLocalPath(String picLocalPath) {
		this.picLocalPath = picLocalPath;
	}

	public void setProfilePicPath(String profilePicPath) {
		this.profilePicPath = profilePicPath;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}
}
