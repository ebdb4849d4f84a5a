package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.VoiceMailInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A bean class representation of the response of the server to the request to
 * check status of the new user
 * 
 * 
 */
public class NewSignInResponse extends ResponseBean {

    /**
     * Secure key to be used for further communication or signing in
     */
    private String user_secure_key;

    /**
     * Temporary signing in key, to be used while registration is in process and
     * user is not verified completely.
     */
    private String reg_secure_key;

    /**
     * A plain string, null until set.
     */
    private String action;

    /**
     * Flag to see if user has just signed in for the first time or he's an old
     * user
     */
    private boolean new_user;

    /**
     * Flag that lets the client know that does it have to verify the user
     */
    private boolean user_verified;

    /**
     * The explicit false is the same as the default.
     */
    private boolean new_rm_user = false;

    /**
     * Public, and starts at 30 until a setter or a direct write replaces it.
     */
    public long obd_timegap_sec = 30L;
    /**
     * Public, and starts at 15 until a setter or a direct write replaces it.
     */
    public int ring_expiry_min = 15;
    /**
     * Flag that lets the client know if phone number is edited
     */
    private boolean phone_num_edited;

    /**
     * Client needs to know the support ID
     */
    private String iv_support_contact_ids;

    /**
     * ID of the user as determined by the server
     */
    private long iv_user_id;

    /**
     * User's Login ID
     */
    private String login_id;
    /**
     * The primary number with most digits hidden, sent with error 86 (number linked elsewhere).
     */
    private String primary_phone_mask;

    /**
     * Path to go for Facebook connect
     */
    private String fb_connect_url;

    /**
     * Path to go for Twitter connect
     */
    private String tw_connect_url;

    /**
     * Array list of user contacts
     */
    private ArrayList<UserContacts> user_contacts = null;

    /**
     * Voice mail info of the user
     */
    private VoiceMailInfo voicemail_info = null;

    /**
     * Facebook connection info of the user
     */
    private boolean facebook_connection;

    /**
     * Twitter connection info of the user
     */
    private boolean twitter_connection;

    private String pns_app_id;

    private String docs_url;

    /**
     * Kept as a string, not a number, so it must be parsed before any numeric comparison.
     */
    private String phone_len;

    private String invite_sms_text;

    /**
     * Held as a string exactly as given.
     */
    private String country_isd;

    /**
     * A boxed Long, so it can be null, unlike iv_user_id, which is primitive and reads 0 when
     * never set.
     */
    private Long iv_user_device_id;
    
    /**
     * Separate from the single voicemail_info above. Both start null, and neither setter fills the
     * other.
     */
    private List<VoiceMailInfoBean> voicemails_info = null;

    public String getAction() {
        return action;
    }

    public String getCountry_isd() {
        return country_isd;
    }

    public String getDocs_url() {
        return docs_url;
    }

    public String getFb_connect_url() {
        return fb_connect_url;
    }

    public String getInvite_sms_text() {
        return invite_sms_text;
    }

    public String getIv_support_contact_ids() {
        return iv_support_contact_ids;
    }

    /**
     * May return null. Unboxing it into a long without a check throws NullPointerException.
     */
    public Long getIv_user_device_id() {
        return iv_user_device_id;
    }

    public long getIv_user_id() {
        return iv_user_id;
    }

    public String getLogin_id() {
        return login_id;
    }

    public long getObd_timegap_sec() {
        return obd_timegap_sec;
    }

    public String getPhone_len() {
        return phone_len;
    }

    public String getPns_app_id() {
        return pns_app_id;
    }

    public String getReg_secure_key() {
        return reg_secure_key;
    }

    public int getRing_expiry_min() {
        return ring_expiry_min;
    }

    public String getTw_connect_url() {
        return tw_connect_url;
    }

    /**
     * Null until set. The list is stored by reference.
     */
    public ArrayList<UserContacts> getUser_contacts() {
        return user_contacts;
    }

    public String getUser_secure_key() {
        return user_secure_key;
    }

    public VoiceMailInfo getVoicemail_info() {
        return voicemail_info;
    }

    public List<VoiceMailInfoBean> getVoicemails_info() {
        return voicemails_info;
    }

    public boolean isFacebook_connection() {
        return facebook_connection;
    }

    public boolean isNew_rm_user() {
        return new_rm_user;
    }

    public boolean isNew_user() {
        return new_user;
    }

    public boolean isPhone_num_edited() {
        return phone_num_edited;
    }

    public boolean isTwitter_connection() {
        return twitter_connection;
    }

    public boolean isUser_verified() {
        return user_verified;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCountry_isd(String country_isd) {
        this.country_isd = country_isd;
    }

    public void setDocs_url(String docs_url) {
        this.docs_url = docs_url;
    }

    public void setFacebook_connection(boolean facebook_connection) {
        this.facebook_connection = facebook_connection;
    }

    public void setFb_connect_url(String fb_connect_url) {
        this.fb_connect_url = fb_connect_url;
    }

    public void setInvite_sms_text(String invite_sms_text) {
        this.invite_sms_text = invite_sms_text;
    }

    public void setIv_support_contact_ids(String iv_support_contact_ids) {
        this.iv_support_contact_ids = iv_support_contact_ids;
    }

    public void setIv_user_device_id(Long iv_user_device_id) {
        this.iv_user_device_id = iv_user_device_id;
    }

    public void setIv_user_id(long iv_user_id) {
        this.iv_user_id = iv_user_id;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public void setNew_rm_user(boolean new_rm_user) {
        this.new_rm_user = new_rm_user;
    }

    public void setNew_user(boolean new_user) {
        this.new_user = new_user;
    }

    public void setObd_timegap_sec(long obd_timegap_sec) {
        this.obd_timegap_sec = obd_timegap_sec;
    }

    public void setPhone_len(String phone_len) {
        this.phone_len = phone_len;
    }

    public void setPhone_num_edited(boolean phone_num_edited) {
        this.phone_num_edited = phone_num_edited;
    }

    public void setPns_app_id(String pns_app_id) {
        this.pns_app_id = pns_app_id;
    }

    public void setReg_secure_key(String reg_secure_key) {
        this.reg_secure_key = reg_secure_key;
    }

    public void setRing_expiry_min(int ring_expiry_min) {
        this.ring_expiry_min = ring_expiry_min;
    }

    public void setTw_connect_url(String tw_connect_url) {
        this.tw_connect_url = tw_connect_url;
    }

    public void setTwitter_connection(boolean twitter_connection) {
        this.twitter_connection = twitter_connection;
    }

    public void setUser_contacts(ArrayList<UserContacts> user_contacts) {
        this.user_contacts = user_contacts;
    }

    public void setUser_secure_key(String user_secure_key) {
        this.user_secure_key = user_secure_key;
    }

    public void setUser_verified(boolean user_verified) {
        this.user_verified = user_verified;
    }

    public void setVoicemail_info(VoiceMailInfo voicemail_info) {
        this.voicemail_info = voicemail_info;
    }

    public void setVoicemails_info(List<VoiceMailInfoBean> voicemails_info) {
        this.voicemails_info = voicemails_info;
    }


    public String getPrimary_phone_mask() {
        return primary_phone_mask;
    }

    public void setPrimary_phone_mask(String primary_phone_mask) {
        this.primary_phone_mask = primary_phone_mask;
    }
}
