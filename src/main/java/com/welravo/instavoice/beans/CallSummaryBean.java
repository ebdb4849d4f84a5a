/*
 * Holds a message-flow string and four counters for a call summary. The counters start at 0 and
 * msgFlow starts as null, and they stay that way until a setter runs.
 */
package com.welravo.instavoice.beans;

public class CallSummaryBean {

    public CallSummaryBean() {
    }

    private String msgFlow = null;
    private int obdCount = 0;
    private int vsmsCount = 0;
    private int mcaCount = 0;
    private int reachmeCount = 0;

    /**
     * Accessor names use underscores (getMca_count, setObd_count) while the fields are camel case,
     * so anything that maps by bean property name sees mca_count rather than mcaCount.
     */
    public int getMca_count() {
        return mcaCount;
    }

    public String getMsg_flow() {
        return msgFlow;
    }

    public int getObd_count() {
        return obdCount;
    }

    public int getReachme_count() {
        return reachmeCount;
    }

    public int getVsms_count() {
        return vsmsCount;
    }

    public void setMca_count(int mca_count) {
        this.mcaCount = mca_count;
    }

    public void setMsg_flow(String msg_flow) {
        this.msgFlow = msg_flow;
    }

    public void setObd_count(int obd_count) {
        this.obdCount = obd_count;
    }

    public void setReachme_count(int reachme_count) {
        this.reachmeCount = reachme_count;
    }

    public void setVsms_count(int vsms_count) {
        this.vsmsCount = vsms_count;
    }
}
