/*
 * Holds a referral code and a locale string; both start as null and their getters return them
 * exactly as set.
 */
package com.welravo.instavoice.reqbean;

public class ValidateCouponReqBean extends RequestBean{

    private String referral_code = null;
    private String locale_str = null;

    public String getLocale_str() {
        return locale_str;
    }

    public String getReferral_code() {
        return referral_code;
    }

    public void setLocale_str(String locale_str) {
        this.locale_str = locale_str;
    }

    public void setReferral_code(String referral_code) {
        this.referral_code = referral_code;
    }
}
