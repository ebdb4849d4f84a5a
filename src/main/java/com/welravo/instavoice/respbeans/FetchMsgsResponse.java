/*
 * Holds the result of a message fetch: MsgsRes messages, an optional MsgActivtiesList list, the
 * last fetched message and activity ids, a device id and two raw strings. Defaults differ from
 * field to field, so an unset value can come back as an empty list, null or 0.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class FetchMsgsResponse extends ResponseBean {
    /**
     * Starts as an empty list, so getMsgs returns non-null unless setMsgs is given null.
     */
    private ArrayList<MsgsRes> msgs = new ArrayList<MsgsRes>();
    private ArrayList<MsgActivtiesList> msgActivities = null;
    /**
     * Boxed Long, so an unset device id reads null rather than 0, unlike the two long ids below.
     */
    private Long ivUserDeviceId;
    private long lastFetchedMsgId;
    private long lastFetchedMsgActivityId;
    /**
     * Both are kept as unparsed strings, and this bean does not interpret their contents.
     */
    private String vsmsLimits = null;
    private String actionsRequired = null;

    public String getActions_required() {
        return actionsRequired;
    }

    public Long getIv_user_device_id() {
        return ivUserDeviceId;
    }

    public long getLast_fetched_msg_activity_id() {
        return lastFetchedMsgActivityId;
    }

    public long getLast_fetched_msg_id() {
        return lastFetchedMsgId;
    }

    public ArrayList<MsgActivtiesList> getMsg_activities() {
        return msgActivities;
    }

    public ArrayList<MsgsRes> getMsgs() {
        return msgs;
    }

    public String getVsms_limits() {
        return vsmsLimits;
    }

    public void setActions_required(String actions_required) {
        this.actionsRequired = actions_required;
    }

    public void setIv_user_device_id(Long iv_user_device_id) {
        this.ivUserDeviceId = iv_user_device_id;
    }

    public void setLast_fetched_msg_activity_id(
            long last_fetched_msg_activity_id) {
        this.lastFetchedMsgActivityId = last_fetched_msg_activity_id;
    }

    public void setLast_fetched_msg_id(long last_fetched_msg_id) {
        this.lastFetchedMsgId = last_fetched_msg_id;
    }

    public void setMsg_activities(ArrayList<MsgActivtiesList> msg_activities) {
        this.msgActivities = msg_activities;
    }

    public void setMsgs(ArrayList<MsgsRes> msgs) {
        this.msgs = msgs;
    }

    public void setVsms_limits(String vsms_limits) {
        this.vsmsLimits = vsms_limits;
    }

}
