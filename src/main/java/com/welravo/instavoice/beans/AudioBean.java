package com.welravo.instavoice.beans;

import java.io.File;

/**
 * One audio message waiting for download. msgId and id hold the same message id, url and
 * filePath the same download URL, and type and msgFlow the same flow ("r" received, "s" sent):
 * the download code reads one name and the service the other. file is set once the target path is
 * known; local stays false unless the audio lives in the user data dir.
 */
public class AudioBean {

	public long msgId;
	public long id;
	public String url;
	public String filePath;
	public String type;
	public String mediaFormat;
	public boolean local;
	public File file;

	private String msgFlow;
	private String msgType;
	private boolean autoDownLoad;
	private boolean annotation;

	public AudioBean(long msgId, String url, String msgFlow, boolean autoDownLoad, String mediaFormat,
			boolean annotation, String msgType) {
		this.msgId = msgId;
		this.id = msgId;
		this.url = url;
		this.filePath = url;
		this.msgFlow = msgFlow;
		this.type = msgFlow;
		this.autoDownLoad = autoDownLoad;
		this.mediaFormat = mediaFormat;
		this.annotation = annotation;
		this.msgType = msgType;
	}

	public String getMsgFlow() {
		return msgFlow;
	}

	public long getMsgId() {
		return msgId;
	}

	public String getMsgType() {
		return msgType;
	}

	public boolean isAnnotation() {
		return annotation;
	}

	public boolean isAutoDownLoad() {
		return autoDownLoad;
	}
}
