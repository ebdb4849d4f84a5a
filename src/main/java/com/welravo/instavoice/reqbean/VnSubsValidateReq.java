/*
 * Gathers data for validating a virtual number subscription: the number, subscription, product and
 * pool ids, a country code, a purchase source string, the purchase response as a PurchasePojo, and
 * a user device id. All values pass through getters and setters unchanged.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.beans.PurchasePojo;

public class VnSubsValidateReq extends RequestBean{

    private String virtual_num;
    /**
     * sub_id, product_id and pool_id are primitive ints, so unset ones read as 0, while
     * iv_user_device_id is a boxed Long that reads as null.
     */
    private int sub_id;
    private String purchase_source;
    /**
     * The getter returns the same PurchasePojo instance that was set, so changes to it show
     * through this bean.
     */
    private PurchasePojo purchase_app_response;
    private int product_id;
    private String country_code;
    private int pool_id;
    private Long iv_user_device_id;

    public String getCountry_code() {
        return country_code;
    }

    public Long getIv_user_device_id() {
        return iv_user_device_id;
    }

    public int getPool_id() {
        return pool_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public PurchasePojo getPurchase_app_response() {
        return purchase_app_response;
    }

    public String getPurchase_source() {
        return purchase_source;
    }

    public int getSub_id() {
        return sub_id;
    }

    public String getVirtual_num() {
        return virtual_num;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setIv_user_device_id(Long iv_user_device_id) {
        this.iv_user_device_id = iv_user_device_id;
    }

    public void setPool_id(int pool_id) {
        this.pool_id = pool_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public void setPurchase_app_response(PurchasePojo purchase_app_response) {
        this.purchase_app_response = purchase_app_response;
    }

    public void setPurchase_source(String purchase_source) {
        this.purchase_source = purchase_source;
    }

    public void setSub_id(int sub_id) {
        this.sub_id = sub_id;
    }

    public void setVirtual_num(String virtual_num) {
        this.virtual_num = virtual_num;
    }
}
