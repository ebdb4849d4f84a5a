/*
 * Wraps a list of contact update/delete entries, null until set; the getter returns that same
 * list.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

public class UpdateOrDeleteContact extends RequestBean {

    private ArrayList<ContactUpdateDelList> contacts = null;

    public ArrayList<ContactUpdateDelList> getContacts() {
        return contacts;
    }

    public void setContacts(
            ArrayList<ContactUpdateDelList> contacts) {
        this.contacts = contacts;
    }


}
