/*
 * Holds a user's profile: login and user ids, password, contact details, address, date of birth,
 * gender, screen name, greetings, voicemail and notification flags, extra phones and mails, and
 * picture file paths. The fields are declared after the accessors, and most strings start as "" so
 * getters return empty text rather than null until set. The exceptions are the two audio greeting
 * strings and the two additional-contact lists, which stay null. Several accessor names differ
 * from their fields, for example getDate_of_birth reads dateOfBirth and getScreen_name reads
 * screenName.
 */
package com.welravo.instavoice.beans;

import java.util.ArrayList;
import java.util.HashMap;

public class UserBean extends BaseBean {
	/**
	 * Kept separately from dateOfBirth. Nothing in this class links the two, so setting one leaves
	 * the other unchanged.
	 */
	private String dobFormat = "";
	/**
	 * Both greeting strings have no initializer, so unlike most strings here they read as null
	 * until set.
	 */
	private String audio_greeting_welcome;
	private String audio_greeting_name;

	public ArrayList<HashMap<String, String>> getAdditionalMail() {
		return additionalMail;
	}

	public ArrayList<HashMap<String, String>> getAdditionalPhone() {
		return additionalPhone;
	}

	public String getAudio_greeting_name() {
		return audio_greeting_name;
	}

	public String getAudio_greeting_welcome() {
		return audio_greeting_welcome;
	}

	public String getCaptcha_token() {
		return captchaToken;
	}

	public String getCity() {
		return city;
	}

	public String getCountry_code() {
		return country_code;
	}

	public String getCountry_name() {
		return country_name;
	}

	public String getCropFileLocalPath() {
		return cropFileLocalPath;
	}

	/**
	 * dateOfBirth is a long starting at 0, exposed as property date_of_birth. A getter result of 0
	 * cannot be told apart from a stored 0.
	 */
	public long getDate_of_birth() {
		return dateOfBirth;
	}

	public String getDob_format() {
		return dobFormat;
	}

	public String getEmail() {
		return email;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getFileLocalPath() {
		return fileLocalPath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getGender() {
		return gender;
	}

	public String getLoginID() {
		return loginID;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getPrimary_contact() {
		return primary_contact;
	}

	public String getPwd() {
		return pwd;
	}

	public String getScreen_name() {
		return screenName;
	}

	public String getState() {
		return state;
	}

	public int getStateID() {
		return stateID;
	}

	public String getStreet_address() {
		return streetAddress;
	}

	public int getSyncFlag() {
		return syncFlag;
	}

	public long getUserID() {
		return userID;
	}

	public String getVoicemail() {
		return voicemail;
	}

	public String getZip_code() {
		return zip_code;
	}

	public boolean isDelete_pic() {
		return delete_pic;
	}

	public boolean isFromPersonalisation() {
		return fromPersonalisation;
	}

	public boolean isMissCallEmailAllowed() {
		return missCallEmailAllowed;
	}

	/**
	 * Under JavaBeans decapitalization, isOBD exposes property OBD, because the first two letters
	 * are both upper case. Likewise getLoginID, getUserID and getStateID keep their upper-case ID.
	 */
	public boolean isOBD() {
		return obd;
	}

	public boolean isVoiceMailEmailAllowed() {
		return voiceMailEmailAllowed;
	}

	public boolean isVoicemail_auto() {
		return voicemail_auto;
	}

	/**
	 * Both list setters store the caller's list itself, so changes the caller makes to the list
	 * afterwards show through the getters.
	 */
	public void setAdditionalMail(ArrayList<HashMap<String, String>> addMail) {
		this.additionalMail = addMail;
	}

	public void setAdditionalPhone(ArrayList<HashMap<String, String>> addPhone) {
		this.additionalPhone = addPhone;
	}

	public void setAudio_greeting_name(String audio_greeting_name) {
		this.audio_greeting_name = audio_greeting_name;
	}

	public void setAudio_greeting_welcome(String audio_greeting_welcome) {
		this.audio_greeting_welcome = audio_greeting_welcome;
	}

	public void setCaptcha_token(String captchaToken) {
		this.captchaToken = captchaToken;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public void setCountry_name(String contry_name) {
		this.country_name = contry_name;
	}

	public void setCropFileLocalPath(String cropFileLocalPath) {
		this.cropFileLocalPath = cropFileLocalPath;
	}

	public void setDate_of_birth(long date_of_birth) {
		this.dateOfBirth = date_of_birth;
	}

	public void setDelete_pic(boolean deletePic) {
		this.delete_pic = deletePic;
	}

	public void setDob_format(String dobFormat) {
		this.dobFormat = dobFormat;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setFileLocalPath(String fileLocalPath) {
		this.fileLocalPath = fileLocalPath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFromPersonalisation(boolean fromPersonalisation) {
		this.fromPersonalisation = fromPersonalisation;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setLoginID(String loginID) {
		this.loginID = loginID;
	}

	public void setMissCallEmailAllowed(boolean missCallEmailAllowed) {
		this.missCallEmailAllowed = missCallEmailAllowed;
	}

	public void setOBD(boolean obd) {
		this.obd = obd;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setPrimary_contact(String primary_contact) {
		this.primary_contact = primary_contact;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setScreen_name(String screen_name) {
		this.screenName = screen_name;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setStateID(int state_id) {
		this.stateID = state_id;
	}

	public void setStreet_address(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public void setSyncFlag(int syncFlag) {
		this.syncFlag = syncFlag;
	}

	public void setUserID(long uid) {
		this.userID = uid;
	}

	public void setVoiceMailEmailAllowed(boolean voiceMailEmailAllowed) {
		this.voiceMailEmailAllowed = voiceMailEmailAllowed;
	}

	public void setVoicemail(String voicemail) {
		this.voicemail = voicemail;
	}

	public void setVoicemail_auto(boolean voicemail_auto) {
		this.voicemail_auto = voicemail_auto;
	}

	public void setZip_code(String zip_code) {
		this.zip_code = zip_code;
	}

	/**
	 * Starts as "" rather than null, which matches the default in TestServiceBean.
	 */
	private String captchaToken = "";

	private int syncFlag = 0;

	private boolean voicemail_auto;

	private String voicemail = "";

	/**
	 * Each entry is a map of string keys to string values. The lists stay null until set, so
	 * callers must check for null before iterating.
	 */
	private ArrayList<HashMap<String, String>> additionalPhone = null;
	private ArrayList<HashMap<String, String>> additionalMail = null;

	private boolean obd;
	private boolean missCallEmailAllowed;
	private boolean voiceMailEmailAllowed;

	private boolean delete_pic = false;

	/**
	 * email and emailAddress are separate fields with separate accessors, and nothing here copies
	 * one into the other.
	 */
	private String email = "";

	private String streetAddress = "";
	private String zip_code = "";
	private String pwd = "";
	private String emailAddress = "";

	private String phoneNumber = "";
	private long dateOfBirth = 0l;
	private String gender = "";
	private String state = "";
	private String city = "";
	private String loginID = "";
	private long userID = 0l;
	private String primary_contact = "";
	private String screenName = "";

	private String country_name = "";
	private String country_code = "";
	/**
	 * Four independent path strings for the profile picture: name, path, local path and cropped
	 * local path. Each starts as "".
	 */
	private String fileName = "";
	private String filePath = "";
	private String fileLocalPath = "";
	private String cropFileLocalPath = "";

	private int stateID = 0;
	private boolean fromPersonalisation = false;
}
