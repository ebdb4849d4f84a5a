/*
 * Base for the request classes here, holding the command name, the two keys, the user id, and the
 * client and API version values. setupRequest(api) fills most of these in one step. It turns the
 * numeric api code into a command name through ApiRequestNames, and reads the keys, user id and
 * app version from the Engine singleton's configuration reader. Subclasses add their own fields
 * and inherit these.
 */
package com.welravo.instavoice.reqbean;

import android.os.Build;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ApiRequestNames;

public class RequestBean {
	private String cmd = "";
	private String app_secure_key = "";
	private String user_secure_key = "";
	private long iv_user_id = 0;
	private String client_os = "a";
	/**
	 * Read when the object is built, and read again by setupRequest.
	 */
	private String client_os_ver = Build.VERSION.RELEASE;
	private String client_app_ver = "";
	/**
	 * Stays null until setupRequest sets it to "2".
	 */
	private String api_ver = null;
	/**
	 * setupRequest never touches app_type, so it keeps this default unless setApp_type changes it.
	 */
	private String app_type = "billing_app";

	/**
	 * Overwrites cmd, both keys, iv_user_id, client_os, client_os_ver, client_app_ver and api_ver.
	 * Any values set earlier through the setters for those fields are lost, so custom values must
	 * be set after this call.
	 */
	public void setupRequest(int api) {
		setCmd(ApiRequestNames.codeToName(api));
		setApp_secure_key(Engine.getInstance().getConfigurationReader().getAppSecureKey());
		iv_user_id = (Engine.getInstance().getConfigurationReader().getIvUserId());
		client_os = ("a");
		client_os_ver = (Build.VERSION.RELEASE);
		client_app_ver = (Engine.getInstance().getConfigurationReader().getClientAppVersion());
		setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
		api_ver = "2";

	}

	public String getApi_ver() {
		return api_ver;
	}

	public String getApp_secure_key() {
		return app_secure_key;
	}

	public String getApp_type() {
		return app_type;
	}

	public String getClient_app_ver() {
		return client_app_ver;
	}

	public String getClient_os() {
		return client_os;
	}

	public String getClient_os_ver() {
		return client_os_ver;
	}

	public String getCmd() {
		return cmd;
	}

	public long getIv_user_id() {
		return iv_user_id;
	}

	public String getUser_secure_key() {
		return user_secure_key;
	}

	public void setApp_secure_key(String app_secure_key) {
		this.app_secure_key = app_secure_key;
	}

	public void setApp_type(String app_type) {
		this.app_type = app_type;
	}

	public void setClient_app_ver(String client_app_ver) {
		this.client_app_ver = client_app_ver;
	}

	public void setClient_os(String client_os) {
		this.client_os = client_os;
	}

	public void setClient_os_ver(String client_os_ver) {
		this.client_os_ver = client_os_ver;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public void setIv_user_id(long iv_user_id) {
		this.iv_user_id = iv_user_id;
	}

	public void setUser_secure_key(String user_secure_key) {
		this.user_secure_key = user_secure_key;
	}
}
