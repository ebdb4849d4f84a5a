package com.welravo.instavoice.respbeans;

/**
 * One entry of blocked_user_list in the fetch-blocked-users answer.
 */
public class BlockedUserList {

	private String blocked_contact_id;

	public String getBlocked_contact_id() {
		return blocked_contact_id;
	}

	public void setBlocked_contact_id(String blocked_contact_id) {
		this.blocked_contact_id = blocked_contact_id;
	}
}
