package com.welravo.instavoice.reqbean;

/**
 * One member change of a group update. type is "iv" or "tel"; operation is "a" to add and "d" to
 * delete.
 */
public class MemberUpdate {

	private String contactId;
	private String operation;
	private String type;

	public String getContactId() {
		return contactId;
	}

	public String getOperation() {
		return operation;
	}

	public String getType() {
		return type;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setType(String type) {
		this.type = type;
	}
}
