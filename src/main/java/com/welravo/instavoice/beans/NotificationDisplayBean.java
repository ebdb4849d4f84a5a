/*
 * Holds what is needed to show one message notification: sender details (display name, ids, phone
 * number, picture paths), ticker, content and summary text, styled SpannableString lines, a
 * MessageBean list, a user count and the last message type. The accessors only store and return
 * fields and do no checks, so unset fields stay null, false or 0, except enabled, which starts
 * true. The static playTheSound flag belongs to the class, so changing it anywhere changes it for
 * every instance.
 */
package com.welravo.instavoice.beans;

import android.text.SpannableString;

import java.util.ArrayList;
import java.util.List;

public class NotificationDisplayBean {
	/**
	 * Whether message notifications play the notification tone. Shared by all notifications.
	 */
	public static boolean playTheSound = true;
	private String ivImage;
	private String displayName;
	private String contentText;
	private String userIdMCVSMS;
	private String tickerContent;
	private List<SpannableString> notificationList;
	/**
	 * No list is created here. getArrMsg returns null until setArrMsg is called, and after that it
	 * returns the very list passed in, so edits made by either side are seen by both.
	 */
	private ArrayList<MessageBean> arrMsg;
	private String phoneNumber;
	private String ivUserId;
	private String profilePicPath;
	/**
	 * Public and starting true, unlike supportUser, so a new bean counts as enabled until a caller
	 * clears it.
	 */
	public boolean enabled = true;
	
	public ArrayList<MessageBean> getArrMsg() {
		return arrMsg;
	}
	
	private  int numberOfUsers;
	
	public int getNumberOfUsers() {
		return numberOfUsers;
	}
	public void setNumberOfUsers(int numberOfUsers) {
		this.numberOfUsers = numberOfUsers;
	}
	private String summaryText;
	
	
	public String getSummaryText() {
		return summaryText;
	}
	
	/**
	 * Null until set, so readers must handle a missing type.
	 */
	private String lastMessageType=null;
	public String getLastMessageType() {
		return lastMessageType;
	}
	
	public void setLastMessageType(String lastMessageType) {
		this.lastMessageType = lastMessageType;
	}
	
	
	public void setSummaryText(String summaryText) {
		this.summaryText = summaryText;
	}
	public String getProfilePicPath() {
		return profilePicPath;
	}
	public void setProfilePicPath(String profilePicPath) {
		this.profilePicPath = profilePicPath;
	}

	private boolean supportUser = false;
	
	
	
	public boolean isSupportUser() {
		return supportUser;
	}
	public void setSupportUser(boolean supportUser) {
		this.supportUser = supportUser;
	}
	public String getIvUserId() {
		return ivUserId;
	}
	public void setIvUserId(String ivUserId) {
		this.ivUserId = ivUserId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public String getTickerContent() {
		return tickerContent;
	}
	public void setTickerContent(String tickerContent) {
		this.tickerContent = tickerContent;
	}
	
	
	public String getUserIdMCVSMS() {
		return userIdMCVSMS;
	}
	public void setUserIdMCVSMS(String userIdMCVSMS) {
		this.userIdMCVSMS = userIdMCVSMS;
	}
	public String getIvImage() {
		return ivImage;
	}
	public void setIvImage(String ivImage) {
		this.ivImage = ivImage;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getContentText() {
		return contentText;
	}
	public void setContentText(String contentText) {
		this.contentText = contentText;
	}
	public List<SpannableString> getNotificationList() {
		return notificationList;
	}
	/**
	 * Keeps the caller's list object itself rather than a copy.
	 */
	public void setNotificationList(List<SpannableString> notificationList) {
		this.notificationList = notificationList;
	}
	public void setArrMsg(ArrayList<MessageBean> arrMsg) {
		this.arrMsg = arrMsg;
	}
}
