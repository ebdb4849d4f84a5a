package com.welravo.instavoice.beans;

/**
 * Voicemail e-mail notification settings: the address and whether missed calls (mc) and voice
 * messages (vsms) are mailed to it. getEmail and setEmail read and write emailId.
 */
public class VoiceMailBean {

	public String emailId;

	private boolean mc_enabled;
	private boolean vsms_enabled;

	public boolean isMc_enabled() {
		return mc_enabled;
	}

	public boolean isVsms_enabled() {
		return vsms_enabled;
	}

	public void setMc_enabled(boolean mc_enabled) {
		this.mc_enabled = mc_enabled;
	}

	public void setVsms_enabled(boolean vsms_enabled) {
		this.vsms_enabled = vsms_enabled;
	}

	public String getEmail() {
		return emailId;
	}

	public void setEmail(String email) {
		this.emailId = email;
	}
}
