/*
 * Request bean carrying one country_code string, null until setCountry_code is called.
 */
package com.welravo.instavoice.reqbean;

public class CelebrityList extends RequestBean{
	private String country_code = null;

	public String getCountry_code() {
		return country_code;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}


	

}
