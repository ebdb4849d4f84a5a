/*
 * Request bean holding a list of ContactsReq entries, null until setContacts stores the caller's
 * list.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

public class EnquirePhones extends RequestBean {
	
	private ArrayList<ContactsReq> contacts = null;
	
	public ArrayList<ContactsReq> getContacts() {
		return contacts;
	}
	public void setContacts(ArrayList<ContactsReq> contacts) {
		this.contacts = contacts;
	}
	
	
}
