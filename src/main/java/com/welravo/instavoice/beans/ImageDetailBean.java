package com.welravo.instavoice.beans;

/**
 * One image of an image message, read from the message's image JSON ("img" entries). Received
 * images carry their URLs, file names and size; sent images also carry the path the picture was
 * taken from (filePath, isSent and isLocal are set for them). The paths and flags below the
 * names are worked out from the files found on the device when the JSON is read.
 */
public class ImageDetailBean {

	/** Download URL of the full image and of its thumbnail. */
	public String origUrl;
	public String thumbUrl;

	/** File name of the full image and of its thumbnail. */
	public String origFile;
	public String thumbFile;

	/** The full image's file name, as stored under the image directories. */
	public String fileName;
	public String imageFileName;
	public String relativePath;

	/** The full image's name in the media directory when that file exists, else null. */
	public String localFileName;

	/** Size in bytes of the full image, as text; null when unknown. */
	public String fileSize;
	public String originalSize;

	public int width = -1;
	public int height = -1;

	/** The path the sender took the picture from; set only on sent images. */
	public String filePath;
	public boolean isSent;
	public boolean isLocal;

	/** Where the full image and the thumbnail are, or would be, on the device. */
	public String originalPath;
	public String thumbPath;

	/** The full image is in the storage (saved images) directory. */
	public boolean isSaved;
	/** The full image is in the media or local image directory. */
	public boolean isOriginal;
	/** The thumbnail file exists. */
	public boolean hasThumbnail;
	public boolean thumbDownloaded;
}
