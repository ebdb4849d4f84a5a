/*
 * Carries a phone number and its list of CallSummaryBean entries as a ResponseBean subclass.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.CallSummaryBean;

import java.util.List;

public class RMCallSummRespBean extends ResponseBean {

    private String phone_number = null;
    /**
     * Starts as null, not as an empty list, so callers must check for null before iterating if
     * setSummary was never called.
     */
    private List<CallSummaryBean> summary = null;

    public String getPhone_number() {
        return phone_number;
    }

    public List<CallSummaryBean> getSummary() {
        return summary;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setSummary(List<CallSummaryBean> summary) {
        this.summary = summary;
    }

}
