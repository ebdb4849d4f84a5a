/*
 * Holds a virtual number's pool id, purchase id, number text and purchase token as a ResponseBean
 * subclass, each behind a plain getter and setter.
 */
package com.welravo.instavoice.respbeans;

public class VnSubsValidateResp extends ResponseBean{

    /**
     * Both ids are primitive ints that read 0 when never set, while the two strings read null.
     */
    private int vn_pool_id;
    private int purchase_id;
    private String virtual_num;
    private String purchase_token;

    public int getPurchase_id() {
        return purchase_id;
    }

    public String getPurchase_token() {
        return purchase_token;
    }

    public String getVirtual_num() {
        return virtual_num;
    }

    public int getVn_pool_id() {
        return vn_pool_id;
    }

    public void setPurchase_id(int purchase_id) {
        this.purchase_id = purchase_id;
    }

    public void setPurchase_token(String purchase_token) {
        this.purchase_token = purchase_token;
    }

    public void setVirtual_num(String virtual_num) {
        this.virtual_num = virtual_num;
    }

    public void setVn_pool_id(int vn_pool_id) {
        this.vn_pool_id = vn_pool_id;
    }
}
