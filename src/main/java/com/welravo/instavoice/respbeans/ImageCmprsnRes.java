package com.welravo.instavoice.respbeans;

import android.graphics.Bitmap;

/**
 * What an image compression gives back: the decoded bitmap, the name the image was saved under and
 * the name of the compressed copy. The compressing code fills the public fields in place.
 */
public class ImageCmprsnRes {

	public Bitmap bitmap;

	public String imageName;

	public String compressedImageName;

	public ImageCmprsnRes(String imageName) {
		this.imageName = imageName;
	}
}
