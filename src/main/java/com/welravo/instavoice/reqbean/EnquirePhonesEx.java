/*
 * Request bean holding a list of ContactList entries plus three flags with fixed defaults:
 * upload_only true, clear_address_book false and new_contact false. A fresh instance starts with
 * upload_only on, so a caller that wants it off must call setUpload_only(false) explicitly.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

public class EnquirePhonesEx extends RequestBean {

	private ArrayList<ContactList> contacts = null;
	private boolean upload_only = true;
	private boolean clear_address_book = false;
	private boolean new_contact = false;

	public ArrayList<ContactList> getContacts() {
		return contacts;
	}

	public boolean isClear_address_book() {
		return clear_address_book;
	}

	public boolean isNew_contact() {
		return new_contact;
	}

	public boolean isUpload_only() {
		return upload_only;
	}

	public void setClear_address_book(boolean clear_address_book) {
		this.clear_address_book = clear_address_book;
	}

	public void setContacts(ArrayList<ContactList> contacts) {
		this.contacts = contacts;
	}

	public void setNew_contact(boolean new_contact) {
		this.new_contact = new_contact;
	}

	public void setUpload_only(boolean upload_only) {
		this.upload_only = upload_only;
	}

}
