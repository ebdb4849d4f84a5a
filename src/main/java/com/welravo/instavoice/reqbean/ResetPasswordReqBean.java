/*
 * Adds a login id and a pwd string, both null until set, to the common RequestBean fields.
 */
package com.welravo.instavoice.reqbean;

public class ResetPasswordReqBean extends RequestBean {
	private String login_id = null;
	private String pwd = null;

	public String getLogin_id() {
		return login_id;
	}

	public String getPwd() {
		return pwd;
	}

	public void setLogin_id(String login_id) {
		this.login_id = login_id;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

}
