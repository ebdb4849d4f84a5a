package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

/**
 * This data bean class is for user contacts fetch response from server.
 *
 */
public class FetchUserContactsResponse extends ResponseBean {
	
	/** The user_contacts. array list of {@link UserContacts UserContacts}. */
	public ArrayList<UserContacts> userContacts = null;

	/**
	 * Gets the user_contacts.
	 *
	 * @return the user_contacts
	 */
	public ArrayList<UserContacts> getUser_contacts() {
		// The field is public, so it can be read or replaced without these accessors. It starts
		// null, so callers need to check it before iterating.
		return userContacts;
	}

	/**
	 * Sets the user_contacts.
	 *
	 * @param user_contacts            the user_contacts to set
	 */
	public void setUser_contacts(ArrayList<UserContacts> user_contacts) {
		this.userContacts = user_contacts;
	}

}
