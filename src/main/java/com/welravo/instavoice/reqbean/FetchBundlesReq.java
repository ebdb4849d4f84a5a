/*
 * Request bean with a phone number, an optional bundle id and three flags. bundle_id is a boxed
 * Integer and stays null until set, and phone_num also starts null. fetch_purchase_data,
 * fetch_benefits and ott are primitives that start false, so leaving them unset reads the same as
 * turning them off.
 */
package com.welravo.instavoice.reqbean;

public class FetchBundlesReq extends RequestBean {

	private String phone_num;

	private Integer bundle_id = null;

	private boolean fetch_purchase_data;

	private boolean fetch_benefits;

	private boolean ott;

	public Integer getBundle_id() {
		return bundle_id;
	}

	public String getPhone_num() {
		return phone_num;
	}

	public boolean isFetch_benefits() {
		return fetch_benefits;
	}

	public boolean isFetch_purchase_data() {
		return fetch_purchase_data;
	}

	public boolean isOtt() {
		return ott;
	}

	public void setBundle_id(Integer bundle_id) {
		this.bundle_id = bundle_id;
	}

	public void setFetch_benefits(boolean fetch_benefits) {
		this.fetch_benefits = fetch_benefits;
	}

	public void setFetch_purchase_data(boolean fetch_purchase_data) {
		this.fetch_purchase_data = fetch_purchase_data;
	}

	public void setOtt(boolean ott) {
		this.ott = ott;
	}

	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}

}
