package com.welravo.instavoice.beans;

/**
 * Image Sender data bean
 * 
 */

public class ImageSenderBean{
	
	/**
	 * Plain public fields with no accessors and no base class. All three start null.
	 */
	public String localPath;
    public String url;
    public String name;
}
