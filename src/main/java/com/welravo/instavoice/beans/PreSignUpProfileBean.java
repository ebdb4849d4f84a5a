/*
 * Holds profile fields kept before sign-up: date, logged-in id, gender, picture path and a sync
 * flag.
 */
package com.welravo.instavoice.beans;

public class PreSignUpProfileBean extends BaseBean {


	private long date;
	private String loggedInId;
	private String gender;
	private String picPath;
	private int syncFlag;

	/**
	 * Sets the strings to empty rather than null and the numbers to 0, so the getters return null
	 * only if a setter is given null.
	 */
	public PreSignUpProfileBean(){
		date = 0;
		gender = "";
		picPath = "";
		syncFlag = 0;
		loggedInId = "";
	}

	public long getDate() {
		return date;
	}
	public String getGender() {
		return gender;
	}
	public String getLoggedInID() {
		return loggedInId;
	}
	public String getPicPath() {
		return picPath;
	}
	public int getSyncFlag() {
		return syncFlag;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setLoggedInID(String loggedInId) {
		this.loggedInId = loggedInId;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public void setSyncFlag(int syncFlag) {
		this.syncFlag = syncFlag;
	}
}
