package com.welravo.instavoice.beans;

import java.util.ArrayList;

/**
 * An image message being sent: the compressed images to upload and the optional voice annotation.
 */
public class ImageSenderJsonBean {

	private ArrayList<ImageSenderBean> imageSenderBean = new ArrayList<ImageSenderBean>();
	private String audioPath;

	public String getAudioPath() {
		return audioPath;
	}

	public ArrayList<ImageSenderBean> getImageSenderBean() {
		return imageSenderBean;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}
}
