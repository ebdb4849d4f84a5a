/*
 * Adds an action, a phone number and a bundle id to the common RequestBean fields, each with a
 * plain getter and setter.
 */
package com.welravo.instavoice.reqbean;

public class PurchaseBundleReq extends RequestBean {
	/**
	 * A boxed Integer that starts at null, so an unset bundle can be told apart from a bundle id
	 * of 0.
	 */
	private Integer bundle_id = null;
	
	private String action;
	private String phone_num;
	
	public String getAction() {
		return action;
	}
	public Integer getBundle_id() {
		return bundle_id;
	}
	public String getPhone_num() {
		return phone_num;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public void setBundle_id(Integer bundle_id) {
		this.bundle_id = bundle_id;
	}
	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}
}
