package com.welravo.instavoice.respbeans;

/**
 * The result of checking a linked (forwarded) image message: text is the image JSON rebuilt for
 * the message, and isLinkedMsg tells whether the message was linked to another one.
 */
public class LinkMsgResponse {

	public final String text;

	public final boolean isLinkedMsg;

	public LinkMsgResponse(String text, boolean isLinkedMsg) {
		this.text = text;
		this.isLinkedMsg = isLinkedMsg;
	}
}
