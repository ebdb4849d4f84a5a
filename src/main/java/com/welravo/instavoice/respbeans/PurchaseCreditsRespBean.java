/*
 * Adds a purchase id, an rc number, a PurchaseRespPojo, a purchase token and vsms_limits to
 * ResponseBean. It stores them as given with no checks.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.PurchaseRespPojo;

public class PurchaseCreditsRespBean extends ResponseBean {

    private int puchase_id;
    /**
     * rc is an int that reads 0 until setRc runs. No method here interprets its value.
     */
    private int rc;
    /**
     * purchase_response is null until setPurchase_response assigns it, and the getter returns that
     * same reference.
     */
    private PurchaseRespPojo purchase_response;

    private String purchase_token;
    /**
     * The explicit null matches the default for an object field. vsms_limits stays null until set.
     */
    private String vsms_limits = null;

    public int getPuchase_id() {
        return puchase_id;
    }

    public PurchaseRespPojo getPurchase_response() {
        return purchase_response;
    }

    public String getPurchase_token() {
        return purchase_token;
    }

    public int getRc() {
        return rc;
    }

    public String getVsms_limits() {
        return vsms_limits;
    }

    public void setPuchase_id(int puchase_id) {
        this.puchase_id = puchase_id;
    }

    public void setPurchase_response(PurchaseRespPojo purchase_response) {
        this.purchase_response = purchase_response;
    }

    public void setPurchase_token(String purchase_token) {
        this.purchase_token = purchase_token;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public void setVsms_limits(String vsms_limits) {
        this.vsms_limits = vsms_limits;
    }
}
