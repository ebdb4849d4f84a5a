/*
 * Carries one notification response: the parsed NotificatonResp object, an integer notification id
 * and two raw strings, extra and msgDetails. It only stores and returns these values;
 * notificationId reads 0 and the others read null until set.
 */
package com.welravo.instavoice.beans;

import com.welravo.instavoice.reqbean.NotificatonResp;

public class NotificationRespData extends BaseBean {
	
	private String extra;
	private String msgDetails;
	private  NotificatonResp notificationResp;
	private int notificationId;
	public String getExtra() {
		return extra;
	}
	
	public String getMsgDetails() {
		return msgDetails;
	}
	
	public int getNotificationId() {
		
		return notificationId; 
	}
	public NotificatonResp getNotificationResp() {
		return notificationResp; 
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	public void setMsgDetails(String msgDetails) {
		this.msgDetails = msgDetails;
	}
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public void setNotificationResp(NotificatonResp notificationResp) {
		this.notificationResp = notificationResp;
	}
}
