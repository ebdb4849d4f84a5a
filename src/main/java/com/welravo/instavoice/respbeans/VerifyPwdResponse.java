/*
 * Holds the values a password check returns as a ResponseBean subclass. It carries the user id,
 * secure key, pns_app_id and pns_app_key, connect and docs URLs, phone-length and country
 * settings, social flags and VSMS permission. Each accessor stores or returns its field with no
 * checks.
 */
package com.welravo.instavoice.respbeans;

public class VerifyPwdResponse extends ResponseBean {

	/**
	 * Primitive long that reads 0 when never set.
	 */
	private long iv_user_id;

	private String user_secure_key;

	private String country_isd;

	private String pns_app_id;

	/**
	 * A String, so any numeric use needs parsing by the caller.
	 */
	private String phone_len;

	private String tw_connect_url;

	/**
	 * Backs two accessor pairs: getFacebook_connect_url/setFacebook_connect_url and
	 * getFb_connect_url/setFb_connect_url all use this one field. A value set through either name
	 * is read back through both.
	 */
	private String fb_connect_url;

	private String docs_url;
	
        private String pns_app_key;
        
	private boolean twitter_connection;

	private boolean facebook_connection;

	/**
	 * Defaults to false when never set, like both connection flags.
	 */
	private boolean vsms_allowed;

	public String getCountry_isd() {
		return country_isd;
	}

	public String getDocs_url() {
		return docs_url;
	}

	/**
	 * Returns the same field as getFb_connect_url.
	 */
	public String getFacebook_connect_url() {
		return fb_connect_url;
	}

	public String getFb_connect_url() {
		return fb_connect_url;
	}

	public long getIv_user_id() {
		return iv_user_id;
	}

	public String getPhone_len() {

		return phone_len;
	}

	public String getPns_app_id() {
		return pns_app_id;
	}
	
	public String getPns_app_key() {
	    return pns_app_key;
	}

	public String getTw_connect_url() {
		return tw_connect_url;
	}

	public String getUser_secure_key() {
		return user_secure_key;
	}
	
	public boolean isFacebook_connection() {
		return facebook_connection;
	}

	public boolean isTwitter_connection() {
		return twitter_connection;
	}

	public boolean isVsms_allowed() {
		return vsms_allowed;
	}

	public void setCountry_isd(String country_isd) {
		this.country_isd = country_isd;
	}

	public void setDocs_url(String docs_url) {
		this.docs_url = docs_url;
	}
	
	public void setFacebook_connect_url(String fb_connect_url) {
		this.fb_connect_url = fb_connect_url;
	}

	public void setFacebook_connection(boolean facebook_connection) {
		this.facebook_connection = facebook_connection;
	}

	public void setFb_connect_url(String fb_connect_url) {
		this.fb_connect_url = fb_connect_url;
	}

	public void setIv_user_id(long iv_user_id) {
		this.iv_user_id = iv_user_id;
	}

	public void setPhone_len(String phone_len) {
		this.phone_len = phone_len;
	}

	public void setPns_app_id(String pns_app_id) {
		this.pns_app_id = pns_app_id;
	}

	public void setPns_app_key(String pns_app_key) {
	    this.pns_app_key = pns_app_key;
	}

	public void setTw_connect_url(String tw_connect_url) {
		this.tw_connect_url = tw_connect_url;
	}

	public void setTwitter_connection(boolean twitter_connection) {
		this.twitter_connection = twitter_connection;
	}

	public void setUser_secure_key(String user_secure_key) {
		this.user_secure_key = user_secure_key;
	}

	public void setVsms_allowed(boolean vsms_allowed) {
		this.vsms_allowed = vsms_allowed;
	}

}
