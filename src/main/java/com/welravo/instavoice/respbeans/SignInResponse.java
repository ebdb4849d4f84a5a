/*
 * Holds what a sign-in returns as a ResponseBean subclass. It carries user and device ids, a
 * secure key and call-forward USSD text, plus connect and docs URLs. It also holds contacts, two
 * forms of voicemail info, support contact ids, social connection flags, and VSMS permission and
 * limits. Each accessor stores or returns its field directly, so a list handed in or out is the
 * same object, and a change through one reference shows in the other. No member checks or converts
 * its input.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.VoiceMailInfoBean;

import java.util.ArrayList;
import java.util.List;

public class SignInResponse extends ResponseBean {

    /**
     * Primitive long that reads 0 when unset, unlike iv_user_device_id, a boxed Long that stays
     * null.
     */
    private long iv_user_id;

    private String user_secure_key;

    /**
     * Stored as opaque text; nothing here interprets or validates it.
     */
    private String call_fwd_ussd;

    private String country_isd;

    private String pns_app_id;

    /**
     * A String, not a number, so any numeric use needs parsing by the caller.
     */
    private String phone_len;

    private String tw_connect_url;

    private String fb_connect_url;

    private String docs_url;

    private String invite_sms_text;
    
    /**
     * Null, not empty, until setUser_contacts runs, so callers iterating it must check for null
     * first.
     */
    private ArrayList<UserContacts> user_contacts = null;

    /**
     * A list of VoiceMailInfoBean kept separately from voicemail_info below; the two are set
     * independently and neither is derived from the other.
     */
    private List<VoiceMailInfoBean> voicemails_info;

    private VoiceMailInfo voicemail_info = null;

    private String iv_support_contact_ids;

    private boolean twitter_connection;

    private boolean facebook_connection;

    /**
     * Defaults to false when never set, as do twitter_connection and facebook_connection.
     */
    private boolean vsms_allowed;
    
    /**
     * Held as text with no parsing here; null when never set.
     */
    private String vsms_limits;

    private Long iv_user_device_id;

    public String getCall_fwd_ussd() {
        return call_fwd_ussd;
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

    public Long getIv_user_device_id() {
        return iv_user_device_id;
    }

    public long getIv_user_id() {
        return iv_user_id;
    }

    public String getPhone_len() {

        return phone_len;
    }

    public String getPns_app_id() {
        return pns_app_id;
    }

    public String getTw_connect_url() {
        return tw_connect_url;
    }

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
    
    public String getVsms_limits() {
        return vsms_limits;
    }

    public boolean isFacebook_connection() {
        return facebook_connection;
    }

    public boolean isTwitter_connection() {
        return twitter_connection;
    }

    public boolean isVsms_allowed() {
        return vsms_allowed;
    }

    public void setCall_fwd_ussd(String call_fwd_ussd) {
        this.call_fwd_ussd = call_fwd_ussd;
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

    public void setPhone_len(String phone_len) {
        this.phone_len = phone_len;
    }

    public void setPns_app_id(String pns_app_id) {
        this.pns_app_id = pns_app_id;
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

    public void setVoicemail_info(VoiceMailInfo voicemail_info) {
        this.voicemail_info = voicemail_info;
    }

    public void setVoicemails_info(List<VoiceMailInfoBean> voicemails_info) {
        this.voicemails_info = voicemails_info;
    }

    public void setVsms_allowed(boolean vsms_allowed) {
        this.vsms_allowed = vsms_allowed;
    }

    public void setVsms_limits(String vsms_limits) {
        this.vsms_limits = vsms_limits;
    }
}
