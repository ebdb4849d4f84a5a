package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

/**
 * This data bean class is for debit information response from server.
 *
 */
public class DebitInfoResp extends ResponseBean {
	
	/** The Debit message from server. ArrayList of {@link MsgsRes MsgsRes}. */
	private ArrayList<MsgsRes> msgs = new ArrayList<MsgsRes>();

	/**
	 * Gets the msgs.
	 *
	 * @return the msgs
	 */
	public ArrayList<MsgsRes> getMsgs() {
		// Starts as an empty list rather than null, but setMsgs can replace it with null or with a
		// list shared elsewhere.
		return msgs;
	}

	/**
	 * Sets the msgs.
	 *
	 * @param msgs            the msgs to set
	 */
	public void setMsgs(ArrayList<MsgsRes> msgs) {
		this.msgs = msgs;
	}
 
}
