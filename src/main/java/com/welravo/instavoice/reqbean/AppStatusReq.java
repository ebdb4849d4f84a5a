package com.welravo.instavoice.reqbean;

/**
 * Request that carries a cloud secure key and a status string.
 */
public class AppStatusReq extends RequestBean {
	private String cloud_secure_key;
	/**
	 * The status starts as an empty string, not null, so getStatus() returns a non-null value
	 * unless null is set explicitly.
	 */
	private String status = "";

	/**
	 * @return the cloud_secure_key
	 */
	public String getCloud_secure_key() {
		return cloud_secure_key;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param cloud_secure_key
	 *            the cloud_secure_key to set
	 */
	public void setCloud_secure_key(String cloud_secure_key) {
		this.cloud_secure_key = cloud_secure_key;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

}
