package com.welravo.instavoice.respbeans;

/**
 * The result of checking a linked (forwarded) image message: the image JSON rebuilt for the
 * message, and whether the message was linked to another one.
 */
public class LinkMsgResponse {

	public final String imageJson;

	public final boolean isLinkedMsg;

	public LinkMsgResponse(String imageJson, boolean isLinkedMsg) {
		this.imageJson = imageJson;
		this.isLinkedMsg = isLinkedMsg;
	}
}
