/*
 * Carries a coupon type and a p_msg_url value as a ResponseBean subclass; both are null until set.
 */
package com.welravo.instavoice.respbeans;

public class ValidateCouponRespBean extends ResponseBean {
    private String coupon_type = null;
    private String p_msg_url = null;
    
    public String getCoupon_type() {
        return coupon_type;
    }
    public String getP_msg_url() {
        return p_msg_url;
    }
    public void setCoupon_type(String coupon_type) {
        this.coupon_type = coupon_type;
    }
    public void setP_msg_url(String p_msg_url) {
        this.p_msg_url = p_msg_url;
    }
}
