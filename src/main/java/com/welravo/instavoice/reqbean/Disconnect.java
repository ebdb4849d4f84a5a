package com.welravo.instavoice.reqbean;

/**
 * Request with one app string, null until set.
 */
public class Disconnect extends RequestBean {

	private String app = null;

	/**
	 * @return the app
	 */
	public String getApp() {
		return app;
	}

	/**
	 * @param app
	 *            the app to set
	 */
	public void setApp(String app) {
		this.app = app;
	}

}
