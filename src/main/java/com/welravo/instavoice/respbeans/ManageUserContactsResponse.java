package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

/**
 * A bean class representation of the response of the server to the request to
 * perform a particular task for the user contacts.
 * 
 * 
 */
public class ManageUserContactsResponse extends ResponseBean {

    /**
     * Secure key of the user
     */
    public String user_secure_key = null;

    /**
     * Type of the contact
     */
    public String type = null;

    /**
     * Like the two fields above, this is public and null by default, so it may be written without
     * the setter.
     */
    public ArrayList<UserContacts> user_contacts = null;
    /**
     * Separate from user_contacts. Neither setter touches the other.
     */
    public String contact = null;

    /**
     * The accessors pass the public fields through unchanged.
     */
    public String getContact() {
        return contact;
    }

    public String getType() {
        return type;
    }

    public ArrayList<UserContacts> getUser_contacts() {
        return user_contacts;
    }

    public String getUser_secure_key() {
        return user_secure_key;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser_contacts(ArrayList<UserContacts> user_contacts) {
        this.user_contacts = user_contacts;
    }

    public void setUser_secure_key(String user_secure_key) {
        this.user_secure_key = user_secure_key;
    }

}
