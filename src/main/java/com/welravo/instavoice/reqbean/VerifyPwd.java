/*
 * Carries a login id, password and device id, plus app tracker data that arrives as a String and
 * is stored as the HashMap returned by Common.parseQueryString.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.utility.Common;

import java.util.HashMap;

public class VerifyPwd extends RequestBean{

	private String login_id = null;
	private String pwd = null;
	private String device_id = null;
    private HashMap<String, String> app_tracker_data;




    public HashMap<String, String> getApp_tracker_data() {
        return app_tracker_data;
    }

    public String getDevice_id() {
		return device_id;
	}

	public String getLogin_id() {
		return login_id;
	}

	public String getPwd() {
		return pwd;
	}

    /**
     * Each call replaces the stored map with a fresh parse result instead of merging into it.
     */
    public void setApp_tracker_data(String app_tracker_data) {
        this.app_tracker_data = Common.parseQueryString(app_tracker_data);
    }

    public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public void setLogin_id(String login_id) {
		this.login_id = login_id;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}


}
