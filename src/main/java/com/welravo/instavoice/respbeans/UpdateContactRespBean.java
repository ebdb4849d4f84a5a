/*
 * Carries a list of ContactUpdateDelList entries and a status message as a ResponseBean subclass.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.reqbean.ContactUpdateDelList;

import java.util.ArrayList;

public class UpdateContactRespBean extends ResponseBean {

    public UpdateContactRespBean() {
        super();

    }

    /**
     * Null until setContacts runs.
     */
    private ArrayList<ContactUpdateDelList> contacts;
    /**
     * Starts as an empty string, so getStatus_msg returns non-null until a null is set.
     */
    private String status_msg = "";

    public ArrayList<ContactUpdateDelList> getContacts() {
	return contacts;
    }

    public String getStatus_msg() {
	return status_msg;
    }

    public void setContacts(ArrayList<ContactUpdateDelList> contact) {
	this.contacts = contact;
    }

    public void setStatus_msg(String status_msg) {
	this.status_msg = status_msg;
    }

}
