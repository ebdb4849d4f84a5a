/*
 * Adds three purchase-history lists and two last-purchase ids to ResponseBean. Each list holds a
 * different bean type: PurchaseHistoryBean, VnPurHistoryBean or CreditsPurHistoryBean. The lists
 * start null and the ids start at 0 until their setters run. No method fills, merges or
 * cross-checks them.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.CreditsPurHistoryBean;
import com.welravo.instavoice.beans.PurchaseHistoryBean;
import com.welravo.instavoice.beans.VnPurHistoryBean;

import java.util.ArrayList;

/**
 * The Bean class for getting the purchase history of the user. 
 * 
 */
public class PurchaseHistoryRespBean extends ResponseBean {

    /**
     * last_purchase_id and last_vn_purchase_id read 0 until set. Nothing here checks them against
     * the ids inside the lists.
     */
    private int last_purchase_id;

    private int last_vn_purchase_id;
    /**
     * purchaseHistoryBeans uses camel case while the other fields use underscores. Each accessor
     * pair follows its own field's style.
     */
    private ArrayList<PurchaseHistoryBean> purchaseHistoryBeans;

    private ArrayList<VnPurHistoryBean> vn_purchase_list;

    private ArrayList<CreditsPurHistoryBean> purchase_list;

    public int getLast_purchase_id() {
        return last_purchase_id;
    }

    public int getLast_vn_purchase_id() {
        return last_vn_purchase_id;
    }

    /**
     * Returns the stored list reference, which is null if setPurchaseHistoryBeans was never
     * called.
     */
    public ArrayList<PurchaseHistoryBean> getPurchaseHistoryBeans() {
        return purchaseHistoryBeans;
    }

    public ArrayList<CreditsPurHistoryBean> getPurchase_list() {
        return purchase_list;
    }

    public ArrayList<VnPurHistoryBean> getVn_purchase_list() {
        return vn_purchase_list;
    }

    public void setLast_purchase_id(int last_purchase_id) {
        this.last_purchase_id = last_purchase_id;
    }

    public void setLast_vn_purchase_id(int last_vn_purchase_id) {
        this.last_vn_purchase_id = last_vn_purchase_id;
    }

    public void setPurchaseHistoryBeans(ArrayList<PurchaseHistoryBean> purchaseHistoryBeans) {
        this.purchaseHistoryBeans = purchaseHistoryBeans;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through
     * getPurchase_list.
     */
    public void setPurchase_list(ArrayList<CreditsPurHistoryBean> purchase_list) {
        this.purchase_list = purchase_list;
    }

    public void setVn_purchase_list(ArrayList<VnPurHistoryBean> vn_purchase_list) {
        this.vn_purchase_list = vn_purchase_list;
    }

}
