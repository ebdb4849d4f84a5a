/*
 * Carries a trial-number count and a list of VirtualNumSubsBean subscriptions as a ResponseBean
 * subclass.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.VirtualNumSubsBean;

import java.util.ArrayList;

public class VirtualNumberSubsResp extends ResponseBean {

    /**
     * Primitive int that reads 0 when never set, while sub_list stays null until setSub_list runs.
     */
    private int numbers_in_trial;
    private ArrayList<VirtualNumSubsBean> sub_list;

    public int getNumbers_in_trial() {
        return numbers_in_trial;
    }

    public ArrayList<VirtualNumSubsBean> getSub_list() {
        return sub_list;
    }

    public void setNumbers_in_trial(int numbers_in_trial) {
        this.numbers_in_trial = numbers_in_trial;
    }

    public void setSub_list(ArrayList<VirtualNumSubsBean> sub_list) {
        this.sub_list = sub_list;
    }
}
