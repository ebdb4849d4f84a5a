/*
 * Holds a list of ContactList entries from the reqbean package; the getter returns the stored list
 * itself, not a copy.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.reqbean.ContactList;

import java.util.ArrayList;

public class EnquirePhonesResponse extends ResponseBean{
	private ArrayList<ContactList> contacts;
	
	public ArrayList<ContactList> getContacts() {
		return contacts;
	}

	public void setContacts(ArrayList<ContactList> contacts) {
		this.contacts = contacts;
	}

}
