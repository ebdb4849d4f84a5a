/*
 * Carries a phone number, action, mode, req_mode and an async flag for a voicemail setting
 * request; all pass through unchanged.
 */
package com.welravo.instavoice.reqbean;

public class VoiceMailSettingReq extends RequestBean {
    private String phone_num;
    private String action;
    private String mode;
    private String req_mode;
    /**
     * Primitive boolean, so async is false unless setAsync(true) is called.
     */
    private boolean async;

    /**
     * The empty constructor leaves every string null and async false.
     */
    public VoiceMailSettingReq(){

    }

    public String getAction() {
        return action;
    }

    public String getMode() {
        return mode;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public String getReq_mode() {
        return req_mode;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public void setReq_mode(String req_mode) {
        this.req_mode = req_mode;
    }

}
