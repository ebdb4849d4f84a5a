/*
 * Carries a pin, a cloud secure key, a reg secure key, a fetch_voicemails_info flag, a
 * self_verified flag and app tracker data. The tracker setter takes a String and keeps the HashMap
 * from Common.parseQueryString, so reading it back gives a map, not the string.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.utility.Common;

import java.util.HashMap;

public class VerifyUser extends RequestBean{

    private String pin = null;
    private String cloud_secure_key = null;
    /**
     * Starts as false rather than null, so the getter returns false until a setter call replaces
     * it.
     */
    private Boolean fetch_voicemails_info = false;
    private String reg_secure_key = null;
    private HashMap<String, String> app_tracker_data;
    private Boolean self_verified;

    /**
     * Sets self_verified to null through its setter; as a boxed Boolean it has three states, null,
     * true and false.
     */
    public VerifyUser() {
        setSelf_verified(null);
    }

    public HashMap<String, String> getApp_tracker_data() {
        return app_tracker_data;
    }

    public String getCloud_secure_key() {
        return cloud_secure_key;
    }

    public Boolean getFetch_voicemails_info() {
        return fetch_voicemails_info;
    }

    public String getPin() {
        return pin;
    }

    public String getReg_secure_key() {
        return reg_secure_key;
    }

    public Boolean getSelf_verified() {
        return self_verified;
    }

    public void setApp_tracker_data(String app_tracker_data) {
        this.app_tracker_data = Common.parseQueryString(app_tracker_data);
    }

    public void setCloud_secure_key(String cloud_secure_key) {
        this.cloud_secure_key = cloud_secure_key;
    }

    public void setFetch_voicemails_info(Boolean fetch_voicemails_info) {
        this.fetch_voicemails_info = fetch_voicemails_info;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setReg_secure_key(String reg_secure_key) {
        this.reg_secure_key = reg_secure_key;
    }

    public void setSelf_verified(Boolean self_verified) {
        this.self_verified = self_verified;
    }

    public static Boolean default_enabled = new Boolean(true);
}
