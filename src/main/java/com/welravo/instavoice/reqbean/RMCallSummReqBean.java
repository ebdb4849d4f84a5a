/*
 * Adds one phone string, null until set, to the common RequestBean fields.
 */
package com.welravo.instavoice.reqbean;

public class RMCallSummReqBean extends RequestBean{
	
	private String phone = null;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
