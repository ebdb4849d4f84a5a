package com.welravo.instavoice.beans;

import java.util.ArrayList;

/**
 * The content of an image message: its images and the optional voice annotation ("aud"), with the
 * annotation's download URL and local path.
 */
public class ImageJsonBean {

	private ArrayList<ImageDetailBean> imageDetailBean = new ArrayList<ImageDetailBean>();
	private String audioUrl;
	private String audioPath;

	public String getAudioPath() {
		return audioPath;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public ArrayList<ImageDetailBean> getImageDetailBean() {
		return imageDetailBean;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
}
