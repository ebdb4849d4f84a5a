/*
 * Holds SIM and login details for a user-settings request on top of RequestBean: the operator
 * code, SIM country, login phone and two flags.
 */
package com.welravo.instavoice.reqbean;

public class FetchUserSettings extends RequestBean {
	private String mccmnc = null;
	private String simCountryIso = null;
	private String loginPhone = null;
	private boolean ussd_only = false;
	/**
	 * Boxed, so although it starts false, setFetch_voicemails_info(null) leaves the getter
	 * returning null; ussd_only beside it is primitive and can never be null.
	 */
	private Boolean fetchVoicemailsInfo = false;

	public Boolean getFetch_voicemails_info() {
		return fetchVoicemailsInfo;
	}

	public String getLogin_phone() {
		return loginPhone;
	}

	public String getMccmnc() {
		return mccmnc;
	}

	public String getSim_country_iso() {
		return simCountryIso;
	}

	public boolean isUssd_only() {
		return ussd_only;
	}

	public void setFetch_voicemails_info(Boolean fetchVoicemailsInfo) {
		this.fetchVoicemailsInfo = fetchVoicemailsInfo;
	}

	public void setLogin_phone(String loginPhone) {
		this.loginPhone = loginPhone;
	}

	public void setMccmnc(String mccmnc) {
		this.mccmnc = mccmnc;
	}

	public void setSim_country_iso(String simCountryIso) {
		this.simCountryIso = simCountryIso;
	}

	public void setUssd_only(boolean ussdOnly) {
		this.ussd_only = ussdOnly;
	}

}
