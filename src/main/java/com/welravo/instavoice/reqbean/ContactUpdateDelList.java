package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

/**
 * One contact of an update-or-delete exchange with its numbers. The answer sets status and
 * status_msg per contact; a status_msg containing "Deleted" means the server removed it.
 */
public class ContactUpdateDelList {

	private ArrayList<ContactDetailUpdateDelInfo> contact_list;
	private String status;
	private String status_msg;

	public ArrayList<ContactDetailUpdateDelInfo> getContact_list() {
		return contact_list;
	}

	public String getStatus() {
		return status;
	}

	public String getStatus_msg() {
		return status_msg;
	}

	public void setContact_list(ArrayList<ContactDetailUpdateDelInfo> contact_list) {
		this.contact_list = contact_list;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatus_msg(String status_msg) {
		this.status_msg = status_msg;
	}
}
