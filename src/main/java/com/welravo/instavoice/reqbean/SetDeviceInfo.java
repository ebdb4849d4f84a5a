/*
 * Carries a cloud secure key and a matching error string on top of RequestBean, each read and
 * written through a plain getter and setter with no checks.
 */
package com.welravo.instavoice.reqbean;

public class SetDeviceInfo extends RequestBean{

    private String cloud_secure_key = null;
    /**
     * Has no initializer, so like cloud_secure_key it starts as null.
     */
    private String cloud_secure_key_error;

    public String getCloud_secure_key() {
        return cloud_secure_key;
    }

    public String getCloud_secure_key_error() {
        return cloud_secure_key_error;
    }

    public void setCloud_secure_key(String cloud_secure_key) {
        this.cloud_secure_key = cloud_secure_key;
    }

    public void setCloud_secure_key_error(String cloud_secure_key_error) {
        this.cloud_secure_key_error = cloud_secure_key_error;
    }
}
