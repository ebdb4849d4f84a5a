/*
 * Pairs a list of MsgActivtiesList entries with the id of the last fetched activity. The id is a
 * primitive long, so it reads 0 when never set, while the list reads null.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class FetchMsgActivityResp extends ResponseBean {
    private long lastFetchedMsgActivityId;
    private ArrayList<MsgActivtiesList> msgActivities;

    public long getLast_fetched_msg_activity_id() {
        return lastFetchedMsgActivityId;
    }

    public ArrayList<MsgActivtiesList> getMsg_activities() {
        return msgActivities;
    }

    public void setLast_fetched_msg_activity_id(
            long last_fetched_msg_activity_id) {
        this.lastFetchedMsgActivityId = last_fetched_msg_activity_id;
    }

    public void setMsg_activities(ArrayList<MsgActivtiesList> msg_activities) {
        this.msgActivities = msg_activities;
    }
}
