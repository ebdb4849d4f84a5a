/*
 * Adds a country code and a locale to RequestBean; the constructor clears both, the country code
 * through its setter, so an override of setCountry_code runs during construction.
 */
package com.welravo.instavoice.reqbean;

public class FetchStates extends RequestBean {
	private String country_code;
	private String locale;

	public FetchStates() {
		setCountry_code(null);
		locale = null;
	}

	public String getCountry_code() {
		return country_code;
	}

	public String getLocale() {
		return locale;
	}

	public void setCountry_code(String mCountry_code) {
		this.country_code = mCountry_code;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

}
