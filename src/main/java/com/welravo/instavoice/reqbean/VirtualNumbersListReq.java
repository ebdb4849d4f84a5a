/*
 * Holds an optional bucket size and a vn_sub_plan_id.
 */
package com.welravo.instavoice.reqbean;

public class VirtualNumbersListReq extends RequestBean {

    Integer bucket_size;
    /**
     * Starts at -1 until setVn_sub_plan_id runs; bucket_size, by contrast, starts as null.
     */
    int vn_sub_plan_id = -1;

    public VirtualNumbersListReq(){
        bucket_size = null;
    }
    public Integer getBucket_size() {
        return bucket_size;
    }


    public int getVn_sub_plan_id() {
        return vn_sub_plan_id;
    }

    public void setBucket_size(Integer bucket_size) {
        this.bucket_size = bucket_size;
    }


    public void setVn_sub_plan_id(int vn_sub_plan_id) {
        this.vn_sub_plan_id = vn_sub_plan_id;
    }
}
