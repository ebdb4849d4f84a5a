/*
 * Adds a single device id to RequestBean, null until setDevice_id is called.
 */
package com.welravo.instavoice.reqbean;

public class FetchUserContactsReq extends RequestBean {
	private String deviceId = null;

	public String getDevice_id() {
		return deviceId;
	}

	public void setDevice_id(String deviceId) {
		this.deviceId = deviceId;
	}
}
