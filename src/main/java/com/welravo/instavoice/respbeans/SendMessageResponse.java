/*
 * Describes the result of sending a message as a ResponseBean subclass: message id, per-recipient
 * MsgsRes entries, events, VSMS limits, a credit flag and the balance. note and availableBalance
 * are public fields with no accessors.
 */
package com.welravo.instavoice.respbeans;

import org.codehaus.jackson.annotate.JsonProperty;

import java.util.ArrayList;

public class SendMessageResponse extends ResponseBean {

    private Long mid;
    
    /**
     * Starts as an empty list, so getMsgs returns non-null unless setMsgs is given null.
     */
    private ArrayList<MsgsRes> msgs = new ArrayList<MsgsRes>();

    private String events;

    public String note;
    
    private String vsms_limits = null;

    /**
     * Boxed Boolean, so an unset value reads null, which is distinct from an explicit false.
     */
    private Boolean insufficient_credits;

    /**
     * Defaults to true; only setMsg_by_this_device can turn it off.
     */
    private boolean msg_by_this_device = true;

    /**
     * The user's credit balance after the send, when the answer carries one.
     */
    @JsonProperty("available_balance")
    public String availableBalance;

    public String getEvents() {
        return events;
    }

    public Boolean getInsufficient_credits() {
        return insufficient_credits;
    }

    public Long getMid() {
        return mid;
    }

    public ArrayList<MsgsRes> getMsgs() {
        return msgs;
    }
    
    public String getVsms_limits() {
        return vsms_limits;
    }
    
    public boolean isMsg_by_this_device() {
        return msg_by_this_device;
    }

    public void setEvents(String events) {
        this.events = events;
    }

    public void setInsufficient_credits(Boolean insufficient_credits) {
        this.insufficient_credits = insufficient_credits;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public void setMsg_by_this_device(boolean msg_by_this_device) {
        this.msg_by_this_device = msg_by_this_device;
    }

    public void setMsgs(ArrayList<MsgsRes> msgs) {
        this.msgs = msgs;
    }

    public void setVsms_limits(String vsms_limits) {
        this.vsms_limits = vsms_limits;
    }

}
