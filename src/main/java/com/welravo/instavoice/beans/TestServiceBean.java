/*
 * Carries a phone number and a captcha token. The token starts as an empty string, while the phone
 * number stays null until it is set.
 */
package com.welravo.instavoice.beans;

public class TestServiceBean extends BaseBean {

	private String phoneNum;

	private String captchaToken = "";

	public String getCaptcha_token() {
		return captchaToken;
	}

	public String getPhone_num() {
		return phoneNum;
	}

	public void setCaptcha_token(String captchaToken) {
		this.captchaToken = captchaToken;

	}

	public void setPhone_num(String phoneNum) {
		this.phoneNum = phoneNum;

	}

}
