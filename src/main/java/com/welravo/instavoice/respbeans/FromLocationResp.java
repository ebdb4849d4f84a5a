package com.welravo.instavoice.respbeans;

/**
 * The from_location object of a fetched message. Each value is stored as text.
 */
public class FromLocationResp {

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
