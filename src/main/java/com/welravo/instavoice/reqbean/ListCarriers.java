/*
 * Holds a country code, a country list, an update transaction number and a voicemail flag for a
 * carrier-list request.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

public class ListCarriers extends RequestBean {
	private String countryCode;
	/**
	 * Primitive long, so it reads 0 until setUpdate_trno runs.
	 */
	private long updateTrno;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read or replace the
	 * list without the accessor.
	 */
	ArrayList<String> countryList;
	private Boolean fetchVoicemailsInfo = false;

	public String getCountry_code() {
		return countryCode;
	}

	public ArrayList<String> getCountry_list() {
		return countryList;
	}

	public Boolean getFetch_voicemails_info() {
		return fetchVoicemailsInfo;
	}

	public long getUpdate_trno() {
		return updateTrno;
	}

	public void setCountry_code(String country_code) {
		this.countryCode = country_code;
	}

	public void setCountry_list(ArrayList<String> country_list) {
		this.countryList = country_list;
	}

	public void setFetch_voicemails_info(Boolean fetchVoicemailsInfo) {
		this.fetchVoicemailsInfo = fetchVoicemailsInfo;
	}

	public void setUpdate_trno(long update_trno) {
		this.updateTrno = update_trno;
	}

}
