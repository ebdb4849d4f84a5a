/*
 * Holds the result of locking a virtual number: plan, pool and user ids, the number and its
 * status, lock expiry and length, price currency and a list of VnSubSku items. It extends
 * ResponseBean and only stores and returns these values. Nothing here relates lock_expiry to
 * lock_minutes or checks either one.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.VnSubSku;

import java.util.ArrayList;

public class LockVirtualNumbRespBean extends ResponseBean {

    private int vn_sub_plan_id;

    private String vn_status;

    private String virtual_num;

    /**
     * lock_expiry is a long and lock_minutes an int. The class neither states the unit of
     * lock_expiry nor derives one value from the other.
     */
    private long lock_expiry;

    private int lock_minutes;

    private int vn_pool_id;

    private String price_currency;

    /**
     * iv_user_id is a long while vn_pool_id and vn_sub_plan_id are ints. Each reads 0 until its
     * setter runs.
     */
    private long iv_user_id;

    /**
     * vn_list is null until setVn_list assigns it, so check for null before iterating.
     */
    private ArrayList<VnSubSku> vn_list = null;

    public long getIv_user_id() {
        return iv_user_id;
    }

    public long getLock_expiry() {
        return lock_expiry;
    }

    public int getLock_minutes() {
        return lock_minutes;
    }

    public String getPrice_currency() {
        return price_currency;
    }

    public String getVirtual_num() {
        return virtual_num;
    }

    public ArrayList<VnSubSku> getVn_list() {
        return vn_list;
    }

    public int getVn_pool_id() {
        return vn_pool_id;
    }

    public String getVn_status() {
        return vn_status;
    }

    public int getVn_sub_plan_id() {
        return vn_sub_plan_id;
    }

    public void setIv_user_id(long iv_user_id) {
        this.iv_user_id = iv_user_id;
    }

    public void setLock_expiry(long lock_expiry) {
        this.lock_expiry = lock_expiry;
    }

    public void setLock_minutes(int lock_minutes) {
        this.lock_minutes = lock_minutes;
    }

    public void setPrice_currency(String price_currency) {
        this.price_currency = price_currency;
    }

    public void setVirtual_num(String virtual_num) {
        this.virtual_num = virtual_num;
    }

    public void setVn_list(ArrayList<VnSubSku> vn_list) {
        this.vn_list = vn_list;
    }

    public void setVn_pool_id(int vn_pool_id) {
        this.vn_pool_id = vn_pool_id;
    }

    public void setVn_status(String vn_status) {
        this.vn_status = vn_status;
    }

    public void setVn_sub_plan_id(int vn_sub_plan_id) {
        this.vn_sub_plan_id = vn_sub_plan_id;
    }

}
