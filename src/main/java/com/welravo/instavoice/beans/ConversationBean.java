/*
 * Describes one conversation entry: its receiver, a date, type and click values, the receiver's
 * profile, the last two message beans and display text. Fields are public and can be set directly
 * or through setters, but only setReceiverId also resets receiverChangeTime to -1. compareTo
 * orders entries by date read as text.
 */
package com.welravo.instavoice.beans;

public class ConversationBean extends BaseBean {
	public long date;	
	public String receiverId;
	public String receiverType;
	public int conversationType;
	public int clickEvent;
	
	public String facebookId;
	
	public ProfileBean profile;
	
	public MessageBean lastMsgBean;
	public MessageBean lastVbMsgBean;
	
	public CharSequence displayText;
	public String formattedNumber;
	
	// reset to -1 whenever receiverId changes
	public long receiverChangeTime;
	
	public ConversationBean() {
		
		lastMsgBean = null;
		lastVbMsgBean = null;
		// clickEvent and receiverChangeTime start at -1 instead of 0. The three null assignments
		// only repeat the fields' default values.
		clickEvent = -1;
		receiverChangeTime = -1;
		displayText = null;
	}
	
	/**
	 * obj must be a non-null ConversationBean, or the cast or the field access throws. Dates are
	 * compared as decimal strings, not as numbers: "9" sorts after "10", while dates with the same
	 * number of digits, such as 1200 and 1300, keep their numeric order.
	 */
	@Override
	public int compareTo(BaseBean obj) {
		return String.valueOf(this.date).compareToIgnoreCase(String.valueOf(((ConversationBean) obj).date));
	}

	public int getClickEvent() {
		return clickEvent;
	}

	public int getConversationType() {
		return conversationType;
	}

	public long getDate() {
		return date;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public String getFormattedNumber() {
		return formattedNumber;
	}

	public MessageBean getLastMsgBean() {
		return lastMsgBean;
	}

	public MessageBean getLastVbMsgBean() {
		return lastVbMsgBean;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public String getReceiverType() {
		return receiverType;
	}

	public void setClickEvent(int clickEvent) {
		this.clickEvent = clickEvent;
	}

	public void setConversationType(int conversationType) {
		this.conversationType = conversationType;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public void setFormattedNumber(String formattedNumber) {
		this.formattedNumber = formattedNumber;
	}

	public void setLastMsgBean(MessageBean lastMsgBean) {
		this.lastMsgBean = lastMsgBean;
	}

	public void setLastVbMsgBean(MessageBean lastVbMsgBean) {
		this.lastVbMsgBean = lastVbMsgBean;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
		// Writing the public receiverId field directly skips this reset.
		receiverChangeTime = -1;
	}

	public void setReceiverType(String receiverType) {
		this.receiverType = receiverType;
	}	
} //ConversationBean
