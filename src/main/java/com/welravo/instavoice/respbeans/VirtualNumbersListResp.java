/*
 * Carries a list of VirtualNumberBean entries and a subscription plan id as a ResponseBean
 * subclass.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.VirtualNumberBean;

import java.util.ArrayList;

public class VirtualNumbersListResp extends ResponseBean {

    private ArrayList<VirtualNumberBean> vn_list = null;
    /**
     * Defaults to -1 rather than 0, so an unset plan id can be told apart from 0; vn_list likewise
     * starts null.
     */
    private int vn_sub_plan_id = -1;

    public ArrayList<VirtualNumberBean> getVn_list() {
        return vn_list;
    }

    public int getVn_sub_plan_id() {
        return vn_sub_plan_id;
    }

    public void setVn_list(ArrayList<VirtualNumberBean> vn_list) {
        this.vn_list = vn_list;
    }

    public void setVn_sub_plan_id(int vn_sub_plan_id) {
        this.vn_sub_plan_id = vn_sub_plan_id;
    }
}
