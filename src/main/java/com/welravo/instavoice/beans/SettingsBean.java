/*
 * Stores one key-value setting for a logged-in id. key and value start as empty strings and
 * loggedInId as 0, and the setters do no checks.
 */
package com.welravo.instavoice.beans;

public class SettingsBean extends BaseBean {
	private long loggedInId;
	private String key = "";
	private String value = "";
	
	public String getKey() {
		return key;
	}
	public long getLoggedInId() {
		return loggedInId;
	}
	public String getValue() {
		return value;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	public void setLoggedInId(long loggedInId) {
		this.loggedInId = loggedInId;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
}
