/*
 * Holds the sign-in request fields on top of RequestBean: device identifiers and model, display
 * density and resolution, SIM and network operator details, login name, email, country code, phone
 * number, password and captcha token, plus tracker data and three flags. Tracker data enters as a
 * query string and is kept as the map Common.parseQueryString returns. The flags differ in kind:
 * phoneNumEdited and the voicemail flag are primitive and start true, while oprInfoEdited is
 * boxed, has two setter overloads and is read back as a plain boolean.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.utility.Common;

import java.util.HashMap;

public class NewSignIn extends RequestBean {
	private String deviceId;
	private String imeiMeidEsn;
	private String pwd;
	private String captchaToken;
	private String simSerialNum;
	private String deviceMacAddr;
	private HashMap<String, String> appTrackerData;
	private String deviceModel;
	private String simOprMccMnc;
	private String simCountryIso;
	private String simOprNm;
	private String simNetworkOprNm;
	private String simNetworkOprMccMnc;
	private String loginName;
	private String emailId;
	private String countryCode;
	private String phoneNum;
	/**
	 * isPhone_num_edited returns true unless setPhone_num_edited(false) is called.
	 */
	private boolean phoneNumEdited = true;
	private String deviceDensity;
	/**
	 * Exposed as isFetch_voicemails_info and setFetch_voicemails_info; it starts true, unlike the
	 * Boolean false default of the same-named field in FetchUserSettings and ListCarriers.
	 */
	private boolean fetchVoicemailsInfoFlag = true;
	private String deviceResolution;
	/**
	 * Boxed and left null at construction; only the two setter overloads change it.
	 */
	private Boolean oprInfoEdited;

	public HashMap<String, String> getApp_tracker_data() {
		return appTrackerData;
	}

	public String getCaptcha_token() {
		return captchaToken;
	}

	public String getCountry_code() {
		return countryCode;
	}

	public String getDevice_density() {
		return deviceDensity;
	}

	public String getDevice_id() {
		return deviceId;
	}

	public String getDevice_mac_addr() {
		return deviceMacAddr;
	}

	public String getDevice_model() {
		return deviceModel;
	}

	public String getDevice_resolution() {
		return deviceResolution;
	}

	public String getEmail_id() {
		return emailId;
	}

	public String getImei_meid_esn() {
		return imeiMeidEsn;
	}

	public String getLogin_name() {
		return loginName;
	}

	public String getPhone_num() {
		return phoneNum;
	}

	public String getPwd() {
		return pwd;
	}

	public String getSim_country_iso() {
		return simCountryIso;
	}

	public String getSim_network_opr_mcc_mnc() {
		return simNetworkOprMccMnc;
	}

	public String getSim_network_opr_nm() {
		return simNetworkOprNm;
	}

	public String getSim_opr_mcc_mnc() {
		return simOprMccMnc;
	}

	public String getSim_opr_nm() {
		return simOprNm;
	}

	public String getSim_serial_num() {
		return simSerialNum;
	}

	public boolean isFetch_voicemails_info() {
		return fetchVoicemailsInfoFlag;
	}

	/**
	 * Unboxes the field. If no setOpr_info_edited overload has run, or null was set, it returns
	 * false.
	 */
	public boolean isOpr_info_edited() {
		return oprInfoEdited != null && oprInfoEdited;
	}

	public boolean isPhone_num_edited() {
		return phoneNumEdited;
	}

	/**
	 * Takes a String but stores the map Common.parseQueryString builds from it, so the getter returns that map,
	 * not the input.
	 */
	public void setApp_tracker_data(String appTrackerData) {
		this.appTrackerData = Common.parseQueryString(appTrackerData);
	}

	public void setCaptcha_token(String captcha_token) {
		this.captchaToken = captcha_token;
	}

	public void setCountry_code(String country_code) {
		this.countryCode = country_code;
	}

	public void setDevice_density(String deviceDensity) {
		this.deviceDensity = deviceDensity;
	}

	public void setDevice_id(String device_id) {
		this.deviceId = device_id;
	}

	public void setDevice_mac_addr(String device_mac_addr) {
		this.deviceMacAddr = device_mac_addr;
	}

	public void setDevice_model(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setDevice_resolution(String deviceResolution) {
		this.deviceResolution = deviceResolution;
	}

	public void setEmail_id(String email_id) {
		this.emailId = email_id;
	}

	public void setFetch_voicemails_info(boolean fetchVoicemailsInfo) {
		this.fetchVoicemailsInfoFlag = fetchVoicemailsInfo;
	}

	public void setImei_meid_esn(String imeiMeidEsn) {
		this.imeiMeidEsn = imeiMeidEsn;
	}

	public void setLogin_name(String login_name) {
		this.loginName = login_name;
	}

	/**
	 * Boxed overload, chosen for a Boolean argument or null; a bare true or false literal resolves
	 * to the boolean overload below instead.
	 */
	public void setOpr_info_edited(Boolean opr_info_edited) {
		this.oprInfoEdited = opr_info_edited;
	}

	public void setPhone_num(String phone_num) {
		this.phoneNum = phone_num;
	}

	public void setPhone_num_edited(boolean phoneNumEdited) {
		this.phoneNumEdited = phoneNumEdited;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setSim_country_iso(String sim_country_iso) {
		this.simCountryIso = sim_country_iso;
	}

	public void setSim_network_opr_mcc_mnc(String simNetworkOprMccMnc) {
		this.simNetworkOprMccMnc = simNetworkOprMccMnc;
	}

	public void setSim_network_opr_nm(String simNetworkOprNm) {
		this.simNetworkOprNm = simNetworkOprNm;
	}

	public void setSim_opr_mcc_mnc(String simOprMccMnc) {
		this.simOprMccMnc = simOprMccMnc;
	}

	public void setSim_opr_nm(String simOprNm) {
		this.simOprNm = simOprNm;
	}

	public void setSim_serial_num(String sim_serial_num) {
		this.simSerialNum = sim_serial_num;
	}

	/**
	 * Primitive overload; autoboxing stores Boolean.TRUE or Boolean.FALSE, so after this call the
	 * field is never null.
	 */
	public void setOpr_info_edited(boolean opr_info_edited) {
		this.oprInfoEdited = opr_info_edited;
	}
}
