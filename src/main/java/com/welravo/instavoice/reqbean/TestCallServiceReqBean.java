/*
 * Carries a captcha token and a phone number for a test call service request.
 */
package com.welravo.instavoice.reqbean;

public class TestCallServiceReqBean extends RequestBean{

    private String captcha_token;
    private String phone_num;

    /**
     * Starts captcha_token as an empty string, so getCaptcha_token returns a non-null value until
     * a setter passes null; phone_num stays null.
     */
    public TestCallServiceReqBean(){
        captcha_token = "";
    }

    public String getCaptcha_token() {
        return captcha_token;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public void setCaptcha_token(String captcha_token) {
        this.captcha_token = captcha_token;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }
}
