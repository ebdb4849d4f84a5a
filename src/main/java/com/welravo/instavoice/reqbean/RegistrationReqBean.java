/*
 * Collects the account, phone, SIM and device values for one request on top of the common
 * RequestBean fields. Each field has a plain getter and setter that store and return the value
 * unchanged, with no validation or formatting. Every String starts as null, so a caller can see
 * which ones were never set. The two edit flags differ in kind, as noted below.
 */
package com.welravo.instavoice.reqbean;

public class RegistrationReqBean extends RequestBean {
	private String phone_num = null;
	private String email_id = null;
	private String pwd = null;
	private String login_name = null;
	/**
	 * A primitive boolean that starts true, so a request built without calling setPhone_num_edited
	 * reports the phone number as edited; it can never be null.
	 */
	private boolean phone_num_edited = true;
	private String country_code = null;
	/**
	 * A boxed Boolean that starts null, so it has three states: true, false or not set at all,
	 * unlike phone_num_edited above.
	 */
	private Boolean opr_info_edited = null;
	private String sim_opr_mcc_mnc = null;
	private String sim_country_iso = null;
	private String sim_serial_num = null;

	/**
	 * The SIM operator name and the two network operator values below are separate fields from
	 * sim_opr_mcc_mnc above. Each is set on its own, and none is derived from another.
	 */
	private String sim_opr_nm = null;
	private String sim_network_opr_mcc_mnc = null;
	private String sim_network_opr_nm = null;

	/**
	 * Device values are kept as plain Strings exactly as given; nothing here parses or checks
	 * their format.
	 */
	private String device_mac_addr = null;
	private String device_id = null;
	private String imei_meid_esn = null;
	private String device_model = null;


	private String device_density = null;
	private String device_resolution = null;

	public String getCountry_code() {
		return country_code;
	}

	public String getDevice_density() {
		return device_density;
	}

	public String getDevice_id() {
		return device_id;
	}

	public String getDevice_mac_addr() {
		return device_mac_addr;
	}
	public String getDevice_model() {
		return device_model;
	}

	public String getDevice_resolution() {
		return device_resolution;
	}

	public String getEmail_id() {
		return email_id;
	}

	public String getImei_meid_esn() {
		return imei_meid_esn;
	}

	public String getLogin_name() {
		return login_name;
	}

	public Boolean getOpr_info_edited() {
		return opr_info_edited;
	}
	public String getPhone_num() {
		return phone_num;
	}

	/**
	 * Returns the primitive flag, so callers always get true or false and never null, in contrast
	 * to getOpr_info_edited.
	 */
	public boolean getPhone_num_edited() {
		return phone_num_edited;
	}

	public String getPwd() {
		return pwd;
	}

	public String getSim_country_iso() {
		return sim_country_iso;
	}

	public String getSim_network_opr_mcc_mnc() {
		return sim_network_opr_mcc_mnc;
	}

	public String getSim_network_opr_nm() {
		return sim_network_opr_nm;
	}

	public String getSim_opr_mcc_mnc() {
		return sim_opr_mcc_mnc;
	}

	public String getSim_opr_nm() {
		return sim_opr_nm;
	}
	public String getSim_serial_num() {
		return sim_serial_num;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}
	public void setDevice_density(String device_density) {
		this.device_density = device_density;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public void setDevice_mac_addr(String device_mac_addr) {
		this.device_mac_addr = device_mac_addr;
	}

	public void setDevice_model(String device_model) {
		this.device_model = device_model;
	}

	public void setDevice_resolution(String device_resolution) {
		this.device_resolution = device_resolution;
	}
	public void setEmail_id(String email_id) {
		this.email_id = email_id;
	}

	public void setImei_meid_esn(String imei_meid_esn) {
		this.imei_meid_esn = imei_meid_esn;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public void setOpr_info_edited(Boolean opr_info_edited) {
		this.opr_info_edited = opr_info_edited;
	}

	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}

	public void setPhone_num_edited(boolean phone_num_edited) {
		this.phone_num_edited = phone_num_edited;
	}

	/**
	 * Stores the string as given; this class applies no hashing or other transformation.
	 */
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setSim_country_iso(String sim_country_iso) {
		this.sim_country_iso = sim_country_iso;
	}

	public void setSim_network_opr_mcc_mnc(String sim_network_opr_mcc_mnc) {
		this.sim_network_opr_mcc_mnc = sim_network_opr_mcc_mnc;
	}
	public void setSim_network_opr_nm(String sim_network_opr_nm) {
		this.sim_network_opr_nm = sim_network_opr_nm;
	}
	public void setSim_opr_mcc_mnc(String sim_opr_mcc_mnc) {
		this.sim_opr_mcc_mnc = sim_opr_mcc_mnc;
	}

	public void setSim_opr_nm(String sim_opr_nm) {
		this.sim_opr_nm = sim_opr_nm;
	}



	public void setSim_serial_num(String sim_serial_num) {
		this.sim_serial_num = sim_serial_num;
	}
}
