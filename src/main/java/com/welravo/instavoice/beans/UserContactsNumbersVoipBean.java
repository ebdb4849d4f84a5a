/*
 * A plain holder of one number's settings: every field is private and reached only through a
 * getter and setter pair, with no checks or derived values. Strings stay null and flags stay false
 * until they are set.
 */
package com.welravo.instavoice.beans;

/**
 * One of the user's numbers with its voicemail and VoIP state. is_voip_enabled tells whether the
 * carrier offers VoIP on it; voipStatus whether the user has switched it on.
 */
public class UserContactsNumbersVoipBean {

	private String contactNumber;
	private String carrier;
	private String country_code;
	private String network_name;
	private boolean primary;
	private boolean vmEnabled;
	private boolean countryVMSport;
	/**
	 * voipStatus and is_voip_enabled are separate flags, and setting one never changes the other,
	 * so a caller that knows both must write both.
	 */
	private boolean voipStatus;
	private boolean is_voip_enabled;

	public String getCarrier() {
		return carrier;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public String getCountry_code() {
		return country_code;
	}

	public String getNetwork_name() {
		return network_name;
	}

	public boolean isCountryVMSport() {
		return countryVMSport;
	}

	public boolean isPrimary() {
		return primary;
	}

	public boolean isVmEnabled() {
		return vmEnabled;
	}

	public boolean isVoipStatus() {
		return voipStatus;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}

	public void setCountryVMSport(boolean countryVMSport) {
		this.countryVMSport = countryVMSport;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public void setNetwork_name(String network_name) {
		this.network_name = network_name;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public void setVmEnabled(boolean vmEnabled) {
		this.vmEnabled = vmEnabled;
	}

	public void setVoipStatus(boolean voipStatus) {
		this.voipStatus = voipStatus;
	}

	/**
	 * This getter keeps the field's own name instead of an is- prefix, so callers read the flag as
	 * is_voip_enabled(), while the setter is setIs_voip_enabled.
	 */
	public boolean is_voip_enabled() {
		return is_voip_enabled;
	}

	public void setIs_voip_enabled(boolean is_voip_enabled) {
		this.is_voip_enabled = is_voip_enabled;
	}
}
