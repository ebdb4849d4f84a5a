package com.welravo.instavoice.utility;

/**
 * One file of a multipart upload: the name it is sent under, its bytes and its MIME type.
 */
public class FilePart {

	private final String fileName;
	private final byte[] content;
	private final String mimeType;

	public FilePart(String fileName, byte[] content, String mimeType) {
		this.fileName = fileName;
		this.content = content;
		this.mimeType = mimeType;
	}

	public String getFileName() {
		return fileName;
	}

	public byte[] getContent() {
		return content;
	}

	public String getMimeType() {
		return mimeType;
	}
}
