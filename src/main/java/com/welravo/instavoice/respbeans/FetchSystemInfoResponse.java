package com.welravo.instavoice.respbeans;

/**
 * This data bean class is for System Info fetch response from server.
 *
 */
public class FetchSystemInfoResponse extends ResponseBean {
	
	/** The docs_url. */
	private String docsUrl;
	
	/** The pns_app_id. */
	private String pnsAppId;

	/**
	 * Gets the docs_url.
	 *
	 * @return the docs_url
	 */
	public String getDocs_url() {
		// Null until setDocs_url is called. It is stored as a String and not checked or parsed
		// here.
		return docsUrl;
	}

	/**
	 * Gets the pns_app_id.
	 *
	 * @return the pns_app_id
	 */
	public String getPns_app_id() {
		// The property names docs_url and pns_app_id come from these accessor names, while the
		// fields are camelCase.
		return pnsAppId;
	}

	/**
	 * Sets the docs_url.
	 *
	 * @param docs_url            the docs_url to set
	 */
	public void setDocs_url(String docs_url) {
		this.docsUrl = docs_url;
	}

	/**
	 * Sets the pns_app_id.
	 *
	 * @param pns_app_id            the pns_app_id to set
	 */
	public void setPns_app_id(String pns_app_id) {
		this.pnsAppId = pns_app_id;
	}

}
