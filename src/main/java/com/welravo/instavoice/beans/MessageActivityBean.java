/*
 * Holds one message activity record: an activity type, the ids of the message, the activity, the
 * acting user and the sending device, a creation date and a source app type, each behind a get/set
 * pair.
 */
package com.welravo.instavoice.beans;

public class MessageActivityBean extends BaseBean {

    private String activity_type;
    /**
     * Numeric fields are primitive longs, so an unset value reads as 0 and cannot be told apart
     * from a real 0.
     */
    private long by_iv_user_id;
    /**
     * Stored as a plain long rather than a date object; its unit depends on whoever fills it.
     */
    private long creation_date;
    private long from_user_device_id;
    private long msg_activity_id;
    private long msg_id;
    private String source_app_type;

    public String getActivity_type() {
        return activity_type;
    }

    public long getBy_iv_user_id() {
        return by_iv_user_id;
    }

    public long getCreation_date() {
        return creation_date;
    }

    public long getFrom_user_device_id() {
        return from_user_device_id;
    }

    public long getMsg_activity_id() {
        return msg_activity_id;
    }

    public long getMsg_id() {
        return msg_id;
    }

    public String getSource_app_type() {
        return source_app_type;
    }

    public void setActivity_type(String activity_type) {
        this.activity_type = activity_type;
    }

    public void setBy_iv_user_id(long by_iv_user_id) {
        this.by_iv_user_id = by_iv_user_id;
    }

    public void setCreation_date(long creation_date) {
        this.creation_date = creation_date;
    }

    public void setFrom_user_device_id(long from_user_device_id) {
        this.from_user_device_id = from_user_device_id;
    }

    public void setMsg_activity_id(long msg_activity_id) {
        this.msg_activity_id = msg_activity_id;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public void setSource_app_type(String source_app_type) {
        this.source_app_type = source_app_type;
    }

}
