/*
 * Adds product, bundle, phone, country and source values, plus a PurchasePojo, to the common
 * RequestBean fields, all through plain getters and setters with no checks.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.beans.PurchasePojo;

public class PurchaseCreditsReqBean extends RequestBean{

	/**
	 * A primitive int, so it reads 0 when unset; bundle_id below is a boxed Integer and reads null
	 * instead.
	 */
	private int product_id;
	private Integer bundle_id = null;
	private String phone_num;
	private String country_code;
	
	private String purchase_source;
	/**
	 * Stored by reference exactly as passed to setPurchase_app_response, and the getter returns
	 * that same object.
	 */
	private PurchasePojo purchase_app_response;
	public Integer getBundle_id() {
		return bundle_id;
	}
	public String getCountry_code() {
		return country_code;
	}
	public String getPhone_num() {
		return phone_num;
	}
	public int getProduct_id() {
		return product_id;
	}
	public PurchasePojo getPurchase_app_response() {
		return purchase_app_response;
	}

	public String getPurchase_source() {
		return purchase_source;
	}
	public void setBundle_id(Integer bundle_id) {
		this.bundle_id = bundle_id;
	}
	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}
	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}
	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}
	public void setPurchase_app_response(PurchasePojo purchase_app_response) {
		this.purchase_app_response = purchase_app_response;
	}
	public void setPurchase_source(String purchase_source) {
		this.purchase_source = purchase_source;
	}
	
	
}
