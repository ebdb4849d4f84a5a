package com.welravo.instavoice.reqbean;

/**
 * The from_location object sent with a message. Null values are left out of the JSON.
 */
public class FromLocationReq {

	private String latitude;
	private String longitude;
	private String location_nm;
	private String locale;

	public String getLatitude() {
		return latitude;
	}

	public String getLocale() {
		return locale;
	}

	public String getLocation_nm() {
		return location_nm;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setLocation_nm(String location_nm) {
		this.location_nm = location_nm;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
