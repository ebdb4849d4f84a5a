package com.welravo.instavoice.reqbean;

/**
 * One number of a contact in an update-or-delete exchange. contact_sub_type is the local contact
 * data id, so the answer can be matched to its row.
 */
public class ContactDetailUpdateDelInfo {

	private long contact_sub_type;
	private long iv_user_id;
	private boolean vsms_user;

	public long getContact_sub_type() {
		return contact_sub_type;
	}

	public long getIv_user_id() {
		return iv_user_id;
	}

	public boolean isVsms_user() {
		return vsms_user;
	}

	public void setContact_sub_type(long contact_sub_type) {
		this.contact_sub_type = contact_sub_type;
	}

	public void setIv_user_id(long iv_user_id) {
		this.iv_user_id = iv_user_id;
	}

	public void setVsms_user(boolean vsms_user) {
		this.vsms_user = vsms_user;
	}
}
