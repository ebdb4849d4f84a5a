/*
 * Gathers sign-in data: login credentials, a device id, a cloud secure key, SIM and network
 * operator details, device hardware and OS build values, and app tracker data. Values pass through
 * plain getters and setters, except app_tracker_data, whose setter takes a String and stores the
 * HashMap returned by Common.parseQueryString. Most fields start as null, while
 * fetch_voicemails_info starts as false.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.utility.Common;

import java.util.HashMap;

public class SignIn extends RequestBean{

    private String login_id = null;
    private String pwd = null;
    /**
     * Boxed but initialized to false, so getFetch_voicemails_info returns false rather than null
     * until a setter call replaces it; passing null to the setter does make it null.
     */
    private Boolean fetch_voicemails_info = false;
    private String device_id = null;
    private String cloud_secure_key = null;
    /**
     * The SIM operator fields and the network operator fields are kept as plain strings; this bean
     * checks neither format nor length, and null is accepted for each.
     */
    private String  sim_opr_mcc_mnc = null;
    private String  sim_country_iso = null;
    private String  sim_serial_num = null;
    private String  sim_opr_nm = null;
    private String  sim_network_opr_mcc_mnc = null;
    private String  sim_network_opr_nm = null;
    /**
     * Hardware identifiers and display values for the device, each stored exactly as given and
     * returned unchanged by its getter.
     */
    private String  device_mac_addr = null;
    private String  imei_meid_esn = null;
    private String  device_model = null;
    private String  device_density = null;
    private String  device_resolution = null;
    private String  os_build_num = null;
    private String  os_kernel_version = null;
    /**
     * Has no initializer, so it stays null until setApp_tracker_data runs; the getter hands out
     * this same map instance, so changes made through it change this bean.
     */
    private HashMap<String, String> app_tracker_data;

    public HashMap<String, String> getApp_tracker_data() {
        return app_tracker_data;
    }

    public String getCloud_secure_key() {
        return cloud_secure_key;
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

    public Boolean getFetch_voicemails_info() {
        return fetch_voicemails_info;
    }

    public String getImei_meid_esn() {
        return imei_meid_esn;
    }

    public String getLogin_id() {
        return login_id;
    }

    public String getOs_build_num() {
        return os_build_num;
    }

    public String getOs_kernel_version() {
        return os_kernel_version;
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

    /**
     * Takes the tracker data as one String and stores whatever map Common.parseQueryString
     * returns, so the setter's String type differs from the getter's HashMap type. Each call
     * replaces the whole map rather than merging new entries into it.
     */
    public void setApp_tracker_data(String app_tracker_data) {
        this.app_tracker_data = Common.parseQueryString(app_tracker_data);
    }

    public void setCloud_secure_key(String cloud_secure_key) {
        this.cloud_secure_key = cloud_secure_key;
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

    public void setFetch_voicemails_info(Boolean fetch_voicemails_info) {
        this.fetch_voicemails_info = fetch_voicemails_info;
    }

    public void setImei_meid_esn(String imei_meid_esn) {
        this.imei_meid_esn = imei_meid_esn;
    }

    /**
     * login_id and pwd are stored as given and read back unchanged; nothing in this bean checks or
     * transforms either one.
     */
    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public void setOs_build_num(String os_build_num) {
        this.os_build_num = os_build_num;
    }

    public void setOs_kernel_version(String os_kernel_version) {
        this.os_kernel_version = os_kernel_version;
    }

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
