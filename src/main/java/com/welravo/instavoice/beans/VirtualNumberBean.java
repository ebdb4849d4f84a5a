/*
 * Describes one virtual phone number offered for selection: raw and formatted forms, pool id,
 * bucket size, subscription plan id and a selected flag.
 */
package com.welravo.instavoice.beans;

public class VirtualNumberBean extends BaseBean {

    private String phoneNum;

    /**
     * Both ids start at -1, so an id that was never set reads as -1 rather than 0.
     */
    private int poolId = -1;

    /**
     * An Integer object that can be null. Assigning getBucket_size() to an int throws
     * NullPointerException until a value is set.
     */
    private Integer bucketSize;

    private int vnSubPlanId = -1;

    private String formattedNumber = null;

    private boolean selected = false;

    public Integer getBucket_size() {
        return bucketSize;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public String getPhone_num() {
        return phoneNum;
    }

    public int getPool_id() {
        return poolId;
    }

    public int getVn_sub_plan_id() {
        return vnSubPlanId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setBucket_size(Integer bucketSize) {
        this.bucketSize = bucketSize;
    }

    public void setFormattedNumber(String formattedNum) {
        this.formattedNumber = formattedNum;
    }

    public void setPhone_num(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setPool_id(int poolId) {
        this.poolId = poolId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setVn_sub_plan_id(int vnSubPlanId) {
        this.vnSubPlanId = vnSubPlanId;
    }

}
