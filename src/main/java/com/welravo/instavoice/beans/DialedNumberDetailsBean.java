package com.welravo.instavoice.beans;

/**
 * What is known about the number last dialed from the chat-with-number screen: the IV user behind
 * it (0 when none), the name to show and the local profile picture.
 */
public class DialedNumberDetailsBean {

	private long mobileIvUserId;
	private String mobileDisplayName;
	private String mobileDisplayNameFromIvId;
	private String profilePicLocal;

	public String getMobileDisplayName() {
		return mobileDisplayName;
	}

	public long getMobileIvUserId() {
		return mobileIvUserId;
	}

	public String getProfilePicLocal() {
		return profilePicLocal;
	}

	public void setMobileDisplayName(String mobileDisplayName) {
		this.mobileDisplayName = mobileDisplayName;
	}

	public void setMobileDisplayNameFromIvId(String mobileDisplayNameFromIvId) {
		this.mobileDisplayNameFromIvId = mobileDisplayNameFromIvId;
	}

	public void setMobileIvUserId(long mobileIvUserId) {
		this.mobileIvUserId = mobileIvUserId;
	}

	public void setProfilePicLocal(String profilePicLocal) {
		this.profilePicLocal = profilePicLocal;
	}
}
