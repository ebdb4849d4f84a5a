/*
 * Extends MinPhoneEnquire with a list of contact id strings, null until setContact_ids runs.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

public class MinPhoneEnquireIVUserIds extends MinPhoneEnquire {
	private ArrayList<String> contactIds;

	public ArrayList<String> getContact_ids() {
		return contactIds;
	}

	public void setContact_ids(ArrayList<String> contact_ids) {
		this.contactIds = contact_ids;
	}

}
