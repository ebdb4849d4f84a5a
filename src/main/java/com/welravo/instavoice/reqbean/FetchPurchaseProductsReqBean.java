/*
 * Adds one country code to RequestBean for a purchase-products request; it is null until
 * setCountry_code runs.
 */
package com.welravo.instavoice.reqbean;

public class FetchPurchaseProductsReqBean extends RequestBean{
	private String country_code;

	public String getCountry_code() {
		return country_code;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}
}
