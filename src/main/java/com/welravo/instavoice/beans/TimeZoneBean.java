package com.welravo.instavoice.beans;

/**
 * One row of the time zone list: a country and its offset text, such as "GMT+05:30".
 */
public class TimeZoneBean {

	private String countryName;
	private String gmtTime;

	public String getCountryName() {
		return countryName;
	}

	public String getGmtTime() {
		return gmtTime;
	}

	public TimeZoneBean(String countryName, String gmtTime) {
		this.countryName = countryName;
		this.gmtTime = gmtTime;
	}
}
