/*
 * Holds the fields of a verification-code request on top of RequestBean: a captcha token, a
 * registration key, the PIN delivery choice and two operator MCC/MNC strings. The constructor
 * nulls all five, so a getter returns null for any field its setter has not filled.
 */
package com.welravo.instavoice.reqbean;

public class GenerateVeriCode extends RequestBean {
    private String captchaToken;
    private String regSecureKey;
    private String sendPinBy;
    /**
     * Kept apart from simOprMccMnc; the two have separate setters and neither value is ever copied
     * into the other.
     */
    private String simNetworkOprMccMnc;
    private String simOprMccMnc;


    public GenerateVeriCode(){
        captchaToken = null;
        regSecureKey = null;
        sendPinBy = null;
        simNetworkOprMccMnc = null;
        simOprMccMnc = null;
    }

    public String getCaptcha_token() {
        return captchaToken;
    }

    public String getReg_secure_key() {
        return regSecureKey;
    }

    public String getSend_pin_by() {
        return sendPinBy;
    }

    public String getSim_network_opr_mcc_mnc() {
        return simNetworkOprMccMnc;
    }

    public String getSim_opr_mcc_mnc() {
        return simOprMccMnc;
    }

    public void setCaptcha_token(String captcha_token) {
        this.captchaToken = captcha_token;
    }

    public void setReg_secure_key(String reg_secure_key) {
        this.regSecureKey = reg_secure_key;
    }

    public void setSend_pin_by(String send_pin_by) {
        this.sendPinBy = send_pin_by;
    }

    public void setSim_network_opr_mcc_mnc(String sim_network_opr_mcc_mnc) {
        this.simNetworkOprMccMnc = sim_network_opr_mcc_mnc;
    }

    public void setSim_opr_mcc_mnc(String sim_opr_mcc_mnc) {
        this.simOprMccMnc = sim_opr_mcc_mnc;
    }


}
