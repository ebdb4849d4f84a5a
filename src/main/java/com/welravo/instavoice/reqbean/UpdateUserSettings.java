/*
 * Gathers a user settings update: email and SMS notification flags, social posting flags, a
 * free-form custom_settings value, carrier_changed, usr_manual_trans and country_manual_trans
 * flags, and test_obd fields. Nearly every flag is a boxed Boolean, so each can be null as well as
 * true or false, and a getter returns null for any flag never set. Values pass through plain
 * getters and setters without checks.
 */
package com.welravo.instavoice.reqbean;

public class UpdateUserSettings extends RequestBean{

    /**
     * Has no initializer and is not touched in the constructor, yet like the other boxed flags it
     * starts as null.
     */
    private Boolean actiDeactUpdate;
    private Boolean fb_post_enabled = null;
    private Boolean tw_post_enabled = null;
    private Boolean send_email_for_vsms;
    private Boolean send_email_for_iv = null;
    private Boolean send_sms_for_iv = null; 
    private Boolean send_sms_for_vsms = null;
    private Boolean send_sms_for_vb = null;
    private Boolean send_email_for_vb = null;
    /**
     * Typed as Object, so any value can be stored; the getter returns it as Object and callers
     * must cast it themselves.
     */
    private Object custom_settings;
    private Boolean carrier_changed;
    private Boolean usr_manual_trans;
    private Boolean country_manual_trans;
    private Boolean test_obd_update;
    private Boolean test_obd_success;
    /**
     * The only String among the settings; it is stored as given.
     */
    private String test_obd_msisdn;
    /**
     * Each assignment here sets to null a field that Java already starts at null;
     * send_email_for_vsms goes through its setter and the rest are written directly. The test_obd
     * fields and actiDeactUpdate keep the same null default.
     */
    public UpdateUserSettings() {

        this.setSend_email_for_vsms(null);
        custom_settings = null;
        carrier_changed = null;
        usr_manual_trans = null;
        country_manual_trans = null;

    }

    public Boolean getActiDeactUpdate() {
        return actiDeactUpdate;
    }

    public Boolean getCarrier_changed() {
        return carrier_changed;
    }

    public Boolean getCountry_manual_trans() {
        return country_manual_trans;
    }

    public Object getCustom_settings() {
        return custom_settings;
    }

    public Boolean getFb_post_enabled() {
        return fb_post_enabled;
    }

    public Boolean getSend_email_for_iv() {
        return send_email_for_iv;
    }

    public Boolean getSend_email_for_vb() {
        return send_email_for_vb;
    }

    public Boolean getSend_email_for_vsms() {
        return send_email_for_vsms;
    }

    public Boolean getSend_sms_for_iv() {
        return send_sms_for_iv;
    }

    public Boolean getSend_sms_for_vb() {
        return send_sms_for_vb;
    }

    public Boolean getSend_sms_for_vsms() {
        return send_sms_for_vsms;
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

    public Boolean getTw_post_enabled() {
        return tw_post_enabled;
    }

    public Boolean getUsr_manual_trans() {
        return usr_manual_trans;
    }
    /**
     * Setters accept null, which puts a flag back in the unset state it had after construction.
     */
    public void setActiDeactUpdate(Boolean actiDeactUpdate) {
        this.actiDeactUpdate = actiDeactUpdate;
    }
    public void setCarrier_changed(Boolean carrier_changed) {
        this.carrier_changed = carrier_changed;
    }

    public void setCountry_manual_trans(Boolean country_manual_trans) {
        this.country_manual_trans = country_manual_trans;
    }

    public void setCustom_settings(Object custom_settings) {
        this.custom_settings = custom_settings;
    }

    public void setFb_post_enabled(Boolean fb_post_enabled) {
        this.fb_post_enabled = fb_post_enabled;
    }

    public void setSend_email_for_iv(Boolean send_email_for_iv) {
        this.send_email_for_iv = send_email_for_iv;
    }

    public void setSend_email_for_vb(Boolean send_email_for_vb) {
        this.send_email_for_vb = send_email_for_vb;
    }

    public void setSend_email_for_vsms(Boolean send_email_for_vsms) {
        this.send_email_for_vsms = send_email_for_vsms;
    }

    public void setSend_sms_for_iv(Boolean send_sms_for_iv) {
        this.send_sms_for_iv = send_sms_for_iv;
    }

    public void setSend_sms_for_vb(Boolean send_sms_for_vb) {
        this.send_sms_for_vb = send_sms_for_vb;
    }

    public void setSend_sms_for_vsms(Boolean send_sms_for_vsms) {
        this.send_sms_for_vsms = send_sms_for_vsms;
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

    public void setTw_post_enabled(Boolean tw_post_enabled) {
        this.tw_post_enabled = tw_post_enabled;
    }

    public void setUsr_manual_trans(Boolean usr_manual_trans) {
        this.usr_manual_trans = usr_manual_trans;
    }

    public void setVoip_setting(Boolean voip_setting) {
    }
}
