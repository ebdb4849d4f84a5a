package com.welravo.instavoice.reqbean;

/**
 * What compressing an image to send gives back: the compressed file, its thumbnail, the audio
 * recorded with it and whether a usable image came out.
 */
public class ImageJsonHelper {

	private String cmprsdImgPath;
	private String compressedImageName;
	private String thumbImageName;
	private String recordedfilepath;
	private boolean validImage;

	public String getCmprsdImgPath() {
		return cmprsdImgPath;
	}

	public String getCompressedImageName() {
		return compressedImageName;
	}

	public String getRecordedfilepath() {
		return recordedfilepath;
	}

	public String getThumbImageName() {
		return thumbImageName;
	}

	public boolean isValidImage() {
		return validImage;
	}

	public void setCmprsdImgPath(String cmprsdImgPath) {
		this.cmprsdImgPath = cmprsdImgPath;
	}

	public void setCompressedImageName(String compressedImageName) {
		this.compressedImageName = compressedImageName;
	}

	public void setRecordedfilepath(String recordedfilepath) {
		this.recordedfilepath = recordedfilepath;
	}

	public void setThumbImageName(String thumbImageName) {
		this.thumbImageName = thumbImageName;
	}

	public void setValidImage(boolean validImage) {
		this.validImage = validImage;
	}
}
