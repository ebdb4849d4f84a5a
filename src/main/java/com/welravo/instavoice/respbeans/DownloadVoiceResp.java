/*
 * Carries one message id, a primitive long that reads 0 until it is set.
 */
package com.welravo.instavoice.respbeans;

public class DownloadVoiceResp extends ResponseBean{
	private long msgId;

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	
	

}
