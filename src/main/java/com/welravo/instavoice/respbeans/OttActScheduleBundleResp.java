/*
 * Adds action, phone number and status strings to ResponseBean, and overrides the status accessors
 * to use this class's own field.
 */
package com.welravo.instavoice.respbeans;

public class OttActScheduleBundleResp extends ResponseBean {
    private String action;
    private String phone_num;
    private String status;

    public String getAction() {
        return action;
    }

    public String getPhone_num() {
        return phone_num;
    }

    /**
     * This override reads only this class's status field, so any status value ResponseBean keeps
     * is not returned here.
     */
    @Override
    public String getStatus() {
        return status;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    /**
     * Writes only the local field, so a later getStatus call returns this value.
     */
    @Override
    public void setStatus(String status) {
        this.status = status;
    }
}
