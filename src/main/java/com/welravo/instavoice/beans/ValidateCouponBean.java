/*
 * Carries a referral code and a locale string. Both stay null until set.
 */
package com.welravo.instavoice.beans;

public class ValidateCouponBean extends BaseBean {
	private String referralCode = null;
	private String localeStr = null;

	public String getLocaleStr() {
		return localeStr;
	}

	public String getReferralCode() {
		return referralCode;
	}

	public void setLocaleStr(String localeStr) {
		this.localeStr = localeStr;
	}

	public void setReferralCode(String referralCode) {
		this.referralCode = referralCode;
	}
}
