/*
 * Holds the reply to a bundle purchase as a ResponseBean subclass: the purchased BundlePack, the
 * action, the phone number and a transaction id. Each value is set and read through a plain
 * accessor pair with no checks.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.BundlePack;

public class PurchasedBundlesResp extends ResponseBean {

    private BundlePack purchasedBundle;
    private String action;
    private String phone_num;
    /**
     * Primitive int, so it reads 0 until setTx_id is called, and a missing id cannot be told apart
     * from a real 0.
     */
    private int tx_id;

    public String getAction() {
        return action;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public BundlePack getPurchasedBundle() {
        return purchasedBundle;
    }

    public int getTx_id() {
        return tx_id;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public void setPurchasedBundle(BundlePack purchasedBundle) {
        this.purchasedBundle = purchasedBundle;
    }

    public void setTx_id(int tx_id) {
        this.tx_id = tx_id;
    }

}
