package com.welravo.instavoice.reqbean;

/**
 * One contact of a block/unblock request. contact_type is "iv", "tel" or "g"; operation is "b" to
 * block and "u" to unblock.
 */
public class BlockUnblockContactsList {

	private String contact_id;
	private String contact_type;
	private String operation;

	public String getContact_id() {
		return contact_id;
	}

	public String getContact_type() {
		return contact_type;
	}

	public String getOperation() {
		return operation;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public void setContact_type(String contact_type) {
		this.contact_type = contact_type;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}
}
