/*
 * Extends MinPhoneEnquire with a command version string and a list of ContactInfoBean entries; the
 * constructor only calls super, so it inherits the false flags and picture URI type 1.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.beans.ContactInfoBean;

import java.util.ArrayList;

public class MinPhoneEnquireContacts extends MinPhoneEnquire {
	private String cmdVer;
	private ArrayList<ContactInfoBean> contactIds;

	public MinPhoneEnquireContacts() {
		super();

	}

	public String getCmd_ver() {
		return cmdVer;
	}

	public ArrayList<ContactInfoBean> getContact_ids() {
		return contactIds;
	}

	public void setCmd_ver(String cmd_ver) {
		this.cmdVer = cmd_ver;
	}

	public void setContact_ids(ArrayList<ContactInfoBean> contact_ids) {
		this.contactIds = contact_ids;
	}

}
