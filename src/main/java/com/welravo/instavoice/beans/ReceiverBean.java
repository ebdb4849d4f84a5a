package com.welravo.instavoice.beans;

/**
 * The chat a message belongs to: the receiver id and its type ("iv", "tel", "g" ...).
 */
public class ReceiverBean {

	private String receiverId;
	private String receiverType;

	public ReceiverBean(String receiverId, String receiverType) {
		this.receiverId = receiverId;
		this.receiverType = receiverType;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public String getReceiverType() {
		return receiverType;
	}
}
