/*
 * Holds the login id, the PIN delivery choice and a captcha token for a password-generation
 * request; the constructor nulls all three and each setter stores its argument unchanged.
 */
package com.welravo.instavoice.reqbean;

public class GeneratePwd extends RequestBean {
	private String loginId;
	private String sendPinBy;
	private String captchaToken;

	public GeneratePwd() {
		loginId = null;
		sendPinBy = null;
		captchaToken = null;

	}

	public String getCaptcha_token() {
		return captchaToken;
	}

	public String getLogin_id() {
		return loginId;
	}

	public String getSend_pin_by() {
		return sendPinBy;
	}

	public void setCaptcha_token(String captcha_token) {
		this.captchaToken = captcha_token;
	}

	public void setLogin_id(String login_id) {
		this.loginId = login_id;
	}

	public void setSend_pin_by(String send_pin_by) {
		this.sendPinBy = send_pin_by;
	}
}
