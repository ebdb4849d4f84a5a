/*
 * Holds the many user settings returned by one fetch: account ids, last-fetched counters, phone
 * numbering data, social connection flags, notification flags, chat and mqtt connection details,
 * ussd strings, voicemail info and a custom settings string. Each field has a plain getter and
 * setter whose snake_case name gives the bean property, so getLast_fetched_msg_id yields
 * last_fetched_msg_id. The constructor seeds two fields with defaults that last until a setter
 * overwrites them. Every other field starts at its Java default or its declared initial value.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.VoiceMailInfoBean;

import java.util.List;
import java.util.Map;

/**
 * This data bean class is for User setting fetch response from server.
 *
 */
public class FetchUserSettingResponse extends ResponseBean {
	/**
	 * Primitive long, so an id that is never set reads 0, not null.
	 */
	private long ivUserId;
	private String ivSupportContactIds;
	/**
	 * Like the other last-fetched longs below, this stays 0 when never set.
	 */
	private long lastFetchedMsgActivityId;
	private long lastFetchedProfileTrno;
	private String pnsAppId; 
	private String docsUrl; 
	private long lastFetchedMsgId;
	private long lastFetchedContactTrno;
	/**
	 * Kept as a String rather than a number, so its text is held exactly as set.
	 */
	private String  countryIsd;
	/**
	 * Plain int that defaults to 0; this bean checks no range.
	 */
	private int phoneLen;
	private boolean vsmsAllowed;
	private String fbConnectUrl;
	private String twConnectUrl;
	/**
	 * These social and notification flags start false explicitly, which matches the Java default,
	 * so any flag that is never set reads false.
	 */
	private boolean facebookConnection = false;
	private boolean twitterConnection = false; 
	private boolean fbConnected = false;
	private boolean twConnected = false;
	private boolean fbPostEnabled = false;
	private boolean twPostEnabled = false;
	private boolean sendEmailForIv = false; 
	private boolean sendSmsForVsms = false;
	private boolean sendEmailForVsms = false;
	private boolean sendSmsForVb = false; 
	private boolean sendEmailForVb = false; 
	private boolean sendSmsForIv = false;
	/**
	 * Map from String keys to Boolean; it is null until set, and a present key can still map to a
	 * null Boolean.
	 */
	private Map<String, Boolean> ottSupport;
	
	/**
	 * The chat connection details are strings plus an int port that reads 0 when unset.
	 */
	private String chatTopic;
	/** The chat_hostname. */
	private String chatHostname;
	
	/** The chat_password. */
	private String chatPassword;
	
	/** The chat_user. */
	private String chatUser;
	
	/** The chat_port_ssl. */
	private int chatPortSsl;
	
	/**
	 * The mqtt details follow the same pattern as the chat ones: strings plus an int port that
	 * defaults to 0.
	 */
	private String mqttHostname;

	private String mqttPassword;

	private String mqttUser;

	private int mqttPortSsl;
	/**
	 * Public and non-final, so code can read or change it directly as well as through its
	 * accessors; the constructor gives it 30.
	 */
	public long obdTimegapSec;
	private String twMsgOpr;
	private String twMsgRm;

	/**
	 * The three ussd strings are stored as given; setUssd_sim and setUssd_err take camelCase
	 * parameter names, but the method names still yield ussd_sim and ussd_err.
	 */
	private String ussdSim;
	private String ussdPh;
	private String ussdErr;
	
	/**
	 * List of VoiceMailInfoBean, null until set and held by reference, not copied.
	 */
	private List<VoiceMailInfoBean> voicemailsInfo;

	/**
	 * Public like obdTimegapSec; the constructor seeds it to 15.
	 */
	public int ringExpiryMin;
	/**
	 * An opaque string that this bean stores without parsing.
	 */
	private String customSettings;

	/**
	 * Both manual trans flags default to false until their setters run.
	 */
	private boolean usrManualTrans = false;

	private boolean countryManualTrans = false;
	/**
	 * Seeds obdTimegapSec to 30 and ringExpiryMin to 15, so a fresh instance reports
	 * getObd_timegap_sec() as 30 and getRing_expiry_min() as 15. A setter given 0 replaces either
	 * default with 0.
	 */
	public FetchUserSettingResponse(){
		obdTimegapSec = 30; // default values
		ringExpiryMin = 15;
	}

    public String getChat_hostname() {
		return chatHostname;
	}

	public String getChat_password() {
		return chatPassword;
	}

	public int getChat_port_ssl() {
		return chatPortSsl;
	}

	public String getChat_topic() {
		return chatTopic;
	}

	public String getChat_user() {
		return chatUser;
	}


	public String getCountry_isd() {
		return countryIsd;
	}

	
	public String getCustom_settings() {
		return customSettings;
	}
	
	public String getDocs_url() {
		return docsUrl;
	}

	public String getFb_connect_url() {
		return fbConnectUrl;
	}
	
	
	public String getIv_support_contact_ids() {
		return ivSupportContactIds;
	}
	
	
	public long getIv_user_id() {
		return ivUserId;
	}
	
	
	public long getLast_fetched_contact_trno() {
		return lastFetchedContactTrno;
	}
	
	
	public long getLast_fetched_msg_activity_id() {
		return lastFetchedMsgActivityId;
	}
	
	
	public long getLast_fetched_msg_id() {
		return lastFetchedMsgId;
	}
	
	
	public long getLast_fetched_profile_trno() {
		return lastFetchedProfileTrno;
	}

	public String getMqtt_hostname() {
		return mqttHostname;
	}

	public String getMqtt_password() {
		return mqttPassword;
	}

	public int getMqtt_port_ssl() {
		return mqttPortSsl;
	}

	public String getMqtt_user() {
		return mqttUser;
	}

	/**
	 * Returns 30 when only the constructor has run.
	 */
	public long getObd_timegap_sec() {
		return obdTimegapSec;
	}

	/**
	 * Returns the map itself, so edits made by the caller change this bean's state.
	 */
	public Map<String, Boolean> getOtt_support() {
		return ottSupport;
	}

	
	public int getPhone_len() {
		return phoneLen;
	}


	public String getPns_app_id() {
		return pnsAppId;
	}

	/**
	 * Returns 15 unless setRing_expiry_min has run.
	 */
	public int getRing_expiry_min() {
		return ringExpiryMin;
	}


	public String getTw_connect_url() {
		return twConnectUrl;
	}


	public String getTw_msg_opr() {
		return twMsgOpr;
	}


	public String getTw_msg_rm() {
		return twMsgRm;
	}


	public String getUssd_err() {
		return ussdErr;
	}

	public String getUssd_ph() {
		return ussdPh;
	}

	public String getUssd_sim() {
		return ussdSim;
	}


	public List<VoiceMailInfoBean> getVoicemails_info() {
		return voicemailsInfo;
	}


	
	public boolean isCountry_manual_trans() {
		return countryManualTrans;
	}

	public boolean isFacebook_connection() {
		return facebookConnection;
	}
	
	public boolean isFb_connected() {
		return fbConnected;
	}
	
	public boolean isFb_post_enabled() {
		return fbPostEnabled;
	}

	public boolean isSend_email_for_iv() {
		return sendEmailForIv;
	}



	public boolean isSend_email_for_vb() {
		return sendEmailForVb;
	}



	public boolean isSend_email_for_vsms() {
		return sendEmailForVsms;
	}



	public boolean isSend_sms_for_iv() {
		return sendSmsForIv;
	}



	public boolean isSend_sms_for_vb() {
		return sendSmsForVb;
	}



	public boolean isSend_sms_for_vsms() {
		return sendSmsForVsms;
	}



	public boolean isTw_connected() {
		return twConnected;
	}


	public boolean isTw_post_enabled() {
		return twPostEnabled;
	}


	public boolean isTwitter_connection() {
		return twitterConnection;
	}

	public boolean isUsr_manual_trans() {
		return usrManualTrans;
	}


	
	public boolean isVsms_allowed() {
		return vsmsAllowed;
	}



	
	public void setChat_hostname(String chat_hostname) {
		this.chatHostname = chat_hostname;
	}


	  		 	
	public void setChat_password(String chat_password) {
		this.chatPassword = chat_password;
	}

	public void setChat_port_ssl(int chat_port_ssl) {
		this.chatPortSsl = chat_port_ssl;
	}
	
	public void setChat_topic(String chat_topic) {
		this.chatTopic = chat_topic;
	}

	public void setChat_user(String chat_user) {
		this.chatUser = chat_user;
	}

	public void setCountry_isd(String country_isd) {
		this.countryIsd = country_isd;
	}
	
	public void setCountry_manual_trans(boolean country_manual_trans) {
		this.countryManualTrans = country_manual_trans;
	}
	
	
	public void setCustom_settings(String custom_settings) {
		this.customSettings = custom_settings;
	}
	
	public void setDocs_url(String docs_url) {
		this.docsUrl = docs_url;
	}
	
	public void setFacebook_connection(boolean facebook_connection) {
		this.facebookConnection = facebook_connection;
	}
	
	public void setFb_connect_url(String fb_connect_url) {
		this.fbConnectUrl = fb_connect_url;
	}
	
	public void setFb_connected(boolean fb_connected) {
		this.fbConnected = fb_connected;
	}
	
	public void setFb_post_enabled(boolean fb_post_enabled) {
		this.fbPostEnabled = fb_post_enabled;
	}
	
	public void setIv_support_contact_ids(String iv_support_contact_ids) {
		this.ivSupportContactIds = iv_support_contact_ids;
	}
	
	public void setIv_user_id(long iv_user_id) {
		this.ivUserId = iv_user_id;
	}
	
	public void setLast_fetched_contact_trno(long last_fetched_contact_trno) {
		this.lastFetchedContactTrno = last_fetched_contact_trno;
	}
	
	public void setLast_fetched_msg_activity_id(long last_fetched_msg_activity_id) {
		this.lastFetchedMsgActivityId = last_fetched_msg_activity_id;
	}

	public void setLast_fetched_msg_id(long last_fetched_msg_id) {
		this.lastFetchedMsgId = last_fetched_msg_id;
	}
	
	public void setLast_fetched_profile_trno(long last_fetched_profile_trno) {
		this.lastFetchedProfileTrno = last_fetched_profile_trno;
	}
	
	public void setMqtt_hostname(String mqtt_hostname) {
		this.mqttHostname = mqtt_hostname;
	}

	public void setMqtt_password(String mqtt_password) {
		this.mqttPassword = mqtt_password;
	}

	public void setMqtt_port_ssl(int mqtt_port_ssl) {
		this.mqttPortSsl = mqtt_port_ssl;
	}

	public void setMqtt_user(String mqtt_user) {
		this.mqttUser = mqtt_user;
	}

	/**
	 * Overwrites the constructor's 30 with no check, so zero or negative values are stored as
	 * given.
	 */
	public void setObd_timegap_sec(long obd_timegap_sec) {
		this.obdTimegapSec = obd_timegap_sec;
	}
	
	public void setOtt_support(Map<String, Boolean> ott_support) {
		this.ottSupport = ott_support;
	}

	
	public void setPhone_len(int phone_len) {
		this.phoneLen = phone_len;
	}
	
	public void setPns_app_id(String pns_app_id) {
		this.pnsAppId = pns_app_id;
	}

	/**
	 * Overwrites the constructor's 15 with any int, including 0.
	 */
	public void setRing_expiry_min(int ring_expiry_min) {
		this.ringExpiryMin = ring_expiry_min;
	}
	
	public void setSend_email_for_iv(boolean send_email_for_iv) {
		this.sendEmailForIv = send_email_for_iv;
	}
	
	public void setSend_email_for_vb(boolean send_email_for_vb) {
		this.sendEmailForVb = send_email_for_vb;
	}
	
	public void setSend_email_for_vsms(boolean send_email_for_vsms) {
		this.sendEmailForVsms = send_email_for_vsms;
	}



	public void setSend_sms_for_iv(boolean send_sms_for_iv) {
		this.sendSmsForIv = send_sms_for_iv;
	}



	public void setSend_sms_for_vb(boolean send_sms_for_vb) {
		this.sendSmsForVb = send_sms_for_vb;
	}



	public void setSend_sms_for_vsms(boolean send_sms_for_vsms) {
		this.sendSmsForVsms = send_sms_for_vsms;
	}



	public void setTw_connect_url(String tw_connect_url) {
		this.twConnectUrl = tw_connect_url;
	}

	public void setTw_connected(boolean tw_connected) {
		this.twConnected = tw_connected;
	}

	public void setTw_msg_opr(String tw_msg_opr) {
		this.twMsgOpr = tw_msg_opr;
	}

	public void setTw_msg_rm(String tw_msg_rm) {
		this.twMsgRm = tw_msg_rm;
	}

	public void setTw_post_enabled(boolean tw_post_enabled) {
		this.twPostEnabled = tw_post_enabled;
	}

	public void setTwitter_connection(boolean twitter_connection) {
		this.twitterConnection = twitter_connection;
	}

	public void setUsr_manual_trans(boolean usr_manual_trans) {
		this.usrManualTrans = usr_manual_trans;
	}


	/**
	 * The camelCase parameter differs from its neighbours, but only the method name decides the
	 * property, which is ussd_err.
	 */
	public void setUssd_err(String ussdErr) {
		this.ussdErr = ussdErr;
	}

	public void setUssd_ph(String ussd_ph) {
		this.ussdPh = ussd_ph;
	}

	public void setUssd_sim(String ussdSim) {
		this.ussdSim = ussdSim;
	}
	
	/**
	 * Stores the caller's list reference, so later edits to that list show through
	 * getVoicemails_info.
	 */
	public void setVoicemails_info(List<VoiceMailInfoBean> voicemails_info) {
		this.voicemailsInfo = voicemails_info;
	}
	
	public void setVsms_allowed(boolean vsms_allowed) {
		this.vsmsAllowed = vsms_allowed;
	}

	

}
