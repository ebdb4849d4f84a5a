/*
 * Snapshot of one user's account settings: ids and phone length, push app id, documentation URL,
 * support contacts, social connection flags and URLs, per-channel email and SMS flags,
 * last-fetched markers, test results, carrier, recording and language preferences, transcription
 * flags and voicemail info. Most flags start false. fb_post_enabled, tw_post_enabled,
 * share_location, showFbFriend, showTwFriend and usr_manual_trans start true. Each accessor reads
 * or writes one field without checks.
 */
package com.welravo.instavoice.beans;

import com.welravo.instavoice.utility.Common;

import java.util.ArrayList;
import java.util.List;

public class UserSettingsBean extends BaseBean {

	private long iv_user_id;
	private int phone_len;

	private String pns_app_id = "";
	private String docs_url = "";
	/**
	 * Null until set. The setter stores the caller's list itself, so later changes to that list
	 * show through getSupportContact.
	 */
	private ArrayList<SupportContactBean> supportContact;
	private boolean facebook_connection = false;
	private boolean twitter_connection = false;
	private boolean fb_connected = false;
	private boolean tw_connected = false;
	private boolean fb_post_enabled = true;
	private boolean tw_post_enabled = true;
	private String fb_connect_url = "";
	private String tw_connect_url = "";
	private boolean vsms_allowed = false;
	/**
	 * Starts as "" while carrier starts as null, so callers test these two strings differently.
	 */
	private String country_isd = "";

    /**
     * Six independent email and SMS flags, one pair each for iv, vb and vsms. Each pair is set
     * separately and all six start false.
     */
    private boolean send_email_for_iv = false;
    private boolean send_sms_for_iv = false;
	
    private boolean send_email_for_vb = false;
    private boolean send_sms_for_vb = false;
    private boolean send_email_for_vsms = false;
    private boolean send_sms_for_vsms = false;

	private boolean vb_enable = false;
	/**
	 * These four markers start at 0 and change only through their setters.
	 */
	private long last_fetched_msg_id;
	private long last_fetched_contact_trno;
	private long last_fetched_profile_trno;
	private long last_fetched_msg_activity_id;

	private boolean share_location = true;

	/**
	 * Boolean objects, so null means no result has been stored yet. Unboxing either one while it
	 * is null throws NullPointerException.
	 */
	private Boolean test_obd_success;
	private Boolean test_obd_update;
	private String test_obd_msisdn;
	private String carrier = null;

	private String contactSupport;
	private String message = "";
	/**
	 * The default comes from Common.falseValue rather than a literal, so it follows whatever that
	 * constant holds.
	 */
	private boolean carrier_changed = Common.falseValue;
	private boolean voip_setting;

	private String defaultVoiceMode = "";
	private String defaultRecordMode = "";

	private String storeLocation = "";
	private String recordTime = "";
	private String language = "";

	/**
	 * Exposed as properties showFBFriend and showTWFriend through isShowFBFriend and
	 * setShowFBFriend, not through the field names.
	 */
	private boolean showFbFriend = true;
	private boolean showTwFriend = true;

	private boolean usr_manual_trans = true;
	private boolean country_manual_trans = false;
	/**
	 * The list and the string form of voicemail info are stored independently. Setting one leaves
	 * the other unchanged.
	 */
	private List<VoiceMailInfoBean> voiceMailInfoBeans;
	private String voiceMailsInfoString = null;

	private boolean actiDeactiUpdate = false;


	public long getIv_user_id() {
		return iv_user_id;
	}

	public String getMessage() {
		return message;
	}

	public int getPhone_len() {
		return phone_len;
	}

	public String getPns_app_id() {
		return pns_app_id;
	}

	public String getDocs_url() {
		return docs_url;
	}

	public String getFb_connect_url() {
		return fb_connect_url;
	}

	public boolean isFacebook_connection() {
		return facebook_connection;
	}

	public boolean isTwitter_connection() {
		return twitter_connection;
	}

	public boolean isFb_connected() {
		return fb_connected;
	}

	public boolean isTw_connected() {
		return tw_connected;
	}

	public boolean isFb_post_enabled() {
		return fb_post_enabled;
	}

	public boolean isTw_post_enabled() {
		return tw_post_enabled;
	}

	public String getTw_connect_url() {
		return tw_connect_url;
	}

	public boolean isVsms_allowed() {
		return vsms_allowed;
	}

	public String getCountry_isd() {
		return country_isd;
	}

	
	public boolean isSend_email_for_iv() {
		return send_email_for_iv;
	}
	
	public boolean isSend_sms_for_iv() {
		return send_sms_for_iv;
	}
	
	public boolean isSend_email_for_vb() {
		return send_email_for_vb;
	}

	public boolean isSend_sms_for_vb() {
		return send_sms_for_vb;
	}

	public boolean isSend_email_for_vsms() {
		return send_email_for_vsms;
	}

	public boolean isSend_sms_for_vsms() {
		return send_sms_for_vsms;
	}

	public boolean isVb_enable() {
		return vb_enable;
	}

	public long getLast_fetched_msg_id() {
		return last_fetched_msg_id;
	}

	public long getLast_fetched_contact_trno() {
		return last_fetched_contact_trno;
	}

	public long getLast_fetched_profile_trno() {
		return last_fetched_profile_trno;
	}

	public long getLast_fetched_msg_activity_id() {
		return last_fetched_msg_activity_id;
	}

	public boolean isShare_location() {
		return share_location;
	}

	public String getTest_obd_msisdn() {
		return test_obd_msisdn;
	}

	public Boolean getTest_obd_success() {
		return test_obd_success;
	}

	public Boolean getTest_obd_update() {
		return test_obd_update;
	}

	public String getCarrier() {
		return carrier;
	}

	public String getContactSupport() {
		return contactSupport;
	}

	public boolean isCarrier_changed() {
		return carrier_changed;
	}

	public boolean isVoip_setting() {
		return voip_setting;
	}

	public String getDefaultVoiceMode() {
		return defaultVoiceMode;
	}

	public String getDefaultRecordMode() {
		return defaultRecordMode;
	}

	public String getStoreLocation() {
		return storeLocation;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public String getLanguage() {
		return language;
	}
	
	public boolean isShowFBFriend() {
		return showFbFriend;
	}

	public boolean isShowTWFriend() {
		return showTwFriend;
	}

	public boolean isUsr_manual_trans() {
		return usr_manual_trans;
	}

	public boolean isCountry_manual_trans() {
		return country_manual_trans;
	}

	public List<VoiceMailInfoBean> getVoiceMailInfoBeans() {
		return voiceMailInfoBeans;
	}

	public void setIv_user_id(long iv_user_id) {
		this.iv_user_id = iv_user_id;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPhone_len(int phone_len) {
		this.phone_len = phone_len;
	}

	public void setPns_app_id(String pns_app_id) {
		this.pns_app_id = pns_app_id;
	}

	public void setDocs_url(String urls_url) {
		this.docs_url = urls_url;
	}

	public void setFacebook_connection(boolean facebook_connection) {
		this.facebook_connection = facebook_connection;
	}

	public void setTwitter_connection(boolean twitter_connection) {
		this.twitter_connection = twitter_connection;
	}

	public void setFb_connected(boolean fb_connected) {
		this.fb_connected = fb_connected;
	}

	public void setTw_connected(boolean tw_connected) {
		this.tw_connected = tw_connected;
	}

	public void setFb_post_enabled(boolean fb_post_enabled) {
		this.fb_post_enabled = fb_post_enabled;
	}

	public void setTw_post_enabled(boolean tw_post_enabled) {
		this.tw_post_enabled = tw_post_enabled;
	}

	public void setFb_connect_url(String fb_connect_url) {
		this.fb_connect_url = fb_connect_url;
	}

	public void setTw_connect_url(String tw_connect_url) {
		this.tw_connect_url = tw_connect_url;
	}

	public void setVsms_allowed(boolean vsms_allowed) {
		this.vsms_allowed = vsms_allowed;
	}

	public void setCountry_isd(String country_isd) {
		this.country_isd = country_isd;
	}
	
	
	public void setSend_email_for_iv(boolean send_email_for_iv) {
		this.send_email_for_iv = send_email_for_iv;
	}
	
	public void setSend_sms_for_iv(boolean send_sms_for_iv) {
		this.send_sms_for_iv = send_sms_for_iv;
	}

	public void setSend_email_for_vb(boolean send_email_for_vb) {
		this.send_email_for_vb = send_email_for_vb;
	}

	public void setSend_sms_for_vb(boolean send_sms_for_vb) {
		this.send_sms_for_vb = send_sms_for_vb;
	}

	public void setSend_email_for_vsms(boolean send_email_for_vsms) {
		this.send_email_for_vsms = send_email_for_vsms;
	}

	public void setSend_sms_for_vsms(boolean send_sms_for_vsms) {
		this.send_sms_for_vsms = send_sms_for_vsms;
	}

	public void setVb_enable(boolean vb_enable) {
		this.vb_enable = vb_enable;
	}

	public void setLast_fetched_msg_id(long last_fetched_msg_id) {
		this.last_fetched_msg_id = last_fetched_msg_id;
	}

	public void setLast_fetched_contact_trno(long last_fetched_contact_trno) {
		this.last_fetched_contact_trno = last_fetched_contact_trno;
	}

	public void setLast_fetched_profile_trno(long last_fetched_profile_trno) {
		this.last_fetched_profile_trno = last_fetched_profile_trno;
	}

	public void setLast_fetched_msg_activity_id(long last_fetched_msg_activity_id) {
		this.last_fetched_msg_activity_id = last_fetched_msg_activity_id;
	}

	public void setShare_location(boolean share_location) {
		this.share_location = share_location;
	}

	public void setTest_obd_msisdn(String test_obd_msisdn) {
		this.test_obd_msisdn = test_obd_msisdn;
	}

	public void setTest_obd_success(Boolean test_obd_success) {
		this.test_obd_success = test_obd_success;
	}

	public void setTest_obd_update(Boolean test_obd_update) {
		this.test_obd_update = test_obd_update;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setContactSupport(String contactSupport) {
		this.contactSupport = contactSupport;
	}
	
	public void setCarrier_changed(boolean carrier_changed) {
		this.carrier_changed = carrier_changed;
	}

	public void setVoip_setting(boolean voip_setting) {
		this.voip_setting = voip_setting;
	}

	public void setDefaultVoiceMode(String defaultVoiceMode) {
		this.defaultVoiceMode = defaultVoiceMode;
	}

	public void setDefaultRecordMode(String defaultRecordMode) {
		this.defaultRecordMode = defaultRecordMode;
	}

	public void setStoreLocation(String storeLocation) {
		this.storeLocation = storeLocation;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setShowFBFriend(boolean v) {
		showFbFriend = v;
	}

	public void setShowTWFriend(boolean v) {
		showTwFriend = v;
	}

	public void setUsr_manual_trans(boolean usr_manual_trans) {
		this.usr_manual_trans = usr_manual_trans;
	}

	public void setCountry_manual_trans(boolean country_manual_trans) {
		this.country_manual_trans = country_manual_trans;
	}

	public void setVoiceMailInfoBeans(List<VoiceMailInfoBean> voiceMailInfoList) {
		this.voiceMailInfoBeans = voiceMailInfoList;
	}

	public void setVoiceMailsInfoString(String voiceMailsInfoString) {
		this.voiceMailsInfoString = voiceMailsInfoString;
	}

	public String getVoiceMailsInfoString() {
		return voiceMailsInfoString;
	}

	/**
	 * The accessors are spelled isActiDeactiUpadte and setActiDeactiUpadte, while the field they
	 * wrap is actiDeactiUpdate.
	 */
	public boolean isActiDeactiUpadte() {
		return actiDeactiUpdate;
	}

	public void setActiDeactiUpadte(boolean actiDeactiUpdate) {
		this.actiDeactiUpdate = actiDeactiUpdate;
	}

        public ArrayList<SupportContactBean> getSupportContact() {
                return supportContact;
        }

        public void setSupportContact(ArrayList<SupportContactBean> supportContact) {
                this.supportContact = supportContact;
        }
}
