/*
 * Holds a contact-management request on top of RequestBean: the contact and its type, an operation
 * name, a validation code, a captcha token, a country code, the PIN delivery choice, a
 * set-as-primary flag, and a group of SIM and network operator fields with a simInfoSet flag. Each
 * field is set only through its own setter, and the flag is stored as given rather than derived
 * from whether the SIM fields hold values.
 */
package com.welravo.instavoice.reqbean;

public class ManageUserContactsReq extends RequestBean {
	/**
	 * Set only by setSim_info_set; filling the SIM fields through their setters leaves it false.
	 */
	private boolean simInfoSet;
	private String simOperator;
    private String simNetworkOperator;
    private String simCountryIso;
    private String simOperatorNm;
    private String simNetworkOperatorNm;
	private String contactType;
	private String contact;
	private String validationCode;
	private String operation;
	private String captchaToken;
	private String countryCode;
	private String sendPinBy;
	private boolean setAsPrimary;

	/**
	 * Explicitly nulls every String field except simNetworkOperatorNm, which still starts null by
	 * Java default, so every getter returns null or false on a fresh bean.
	 */
	public ManageUserContactsReq() {
		simInfoSet = false;
		simOperator = null;
		simCountryIso = null;
		simOperatorNm = null;
		contactType = null;
		contact = null;
		validationCode = null;
		operation = null;
		captchaToken = null;
		countryCode = null;
		sendPinBy = null;
		simNetworkOperator = null;
		setAsPrimary = false;

	}

	public String getCaptcha_token() {
		return captchaToken;
	}

	public String getContact() {
		return contact;
	}

	public String getContact_type() {
		return contactType;
	}

	public String getCountry_code() {
		return countryCode;
	}

	public String getOperation() {
		return operation;
	}

	public String getSend_pin_by() {
		return sendPinBy;
	}

	public String getSim_country_iso() {
		return simCountryIso;
	}

	public String getSim_network_operator() {
		return simNetworkOperator;
	}

	public String getSim_network_operator_nm() {
		return simNetworkOperatorNm;
	}

	public String getSim_operator() {
		return simOperator;
	}

	public String getSim_operator_nm() {
		return simOperatorNm;
	}

	public String getValidation_code() {
		return validationCode;
	}

	public boolean isSet_as_primary() {
		return setAsPrimary;
	}

	public boolean isSim_info_set() {
		return simInfoSet;
	}

	public void setCaptcha_token(String captcha_token) {
		this.captchaToken = captcha_token;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setContact_type(String contact_type) {
		this.contactType = contact_type;
	}

	public void setCountry_code(String country_code) {
		this.countryCode = country_code;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setSend_pin_by(String send_pin_by) {
		this.sendPinBy = send_pin_by;
	}

	public void setSet_as_primary(boolean setAsPrimary) {
		this.setAsPrimary = setAsPrimary;
	}

	public void setSim_country_iso(String sim_country_iso) {
		this.simCountryIso = sim_country_iso;
	}

	public void setSim_info_set(boolean simInfoSet) {
		this.simInfoSet = simInfoSet;
	}

	/**
	 * The parameter is named simOperator but the value goes to simNetworkOperator; the simOperator
	 * field is set only by setSim_operator.
	 */
	public void setSim_network_operator(String simOperator) {
		this.simNetworkOperator = simOperator;
	}

	public void setSim_network_operator_nm(String simNetworkOperatorNm) {
		this.simNetworkOperatorNm = simNetworkOperatorNm;
	}

	public void setSim_operator(String sim_operator) {
		this.simOperator = sim_operator;
	}

	public void setSim_operator_nm(String sim_operator_nm) {
		this.simOperatorNm = sim_operator_nm;
	}

	public void setValidation_code(String validation_code) {
		this.validationCode = validation_code;
	}

}
