package com.welravo.instavoice.beans;

/**
 * The picture JSON of a Facebook friend; only its url is read.
 */
public class FacebookPicInfo {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
