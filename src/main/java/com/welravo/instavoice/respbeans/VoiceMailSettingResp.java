/*
 * Holds voicemail setting state as a ResponseBean subclass: the action, async and pending flags, a
 * transaction id, the phone number, mode, call-forward status and an enabled flag. Each value sits
 * behind a plain getter and setter with no checks.
 */
package com.welravo.instavoice.respbeans;

public class VoiceMailSettingResp extends ResponseBean {
    private String action;
    /**
     * The three booleans, async, enabled and pending, all default to false when never set.
     */
    private boolean async;
    /**
     * A long, so ids beyond the int range fit; it reads 0 when never set.
     */
    private long tx_id;
    private String phone_num;
    /**
     * mode and call_forward_status are free text; nothing here restricts them to fixed values.
     */
    private String mode;
    private String call_forward_status;
    private boolean enabled;
    private boolean pending;

    public String getAction() {
        return action;
    }

    public String getCall_forward_status() {
        return call_forward_status;
    }

    public String getMode() {
        return mode;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public long getTx_id() {
        return tx_id;
    }

    public boolean isAsync() {
        return async;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPending() {
        return pending;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public void setCall_forward_status(String call_forward_status) {
        this.call_forward_status = call_forward_status;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public void setTx_id(long tx_id) {
        this.tx_id = tx_id;
    }

}
