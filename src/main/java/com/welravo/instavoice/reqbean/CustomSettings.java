package com.welravo.instavoice.reqbean;

/**
 * Holder for user settings. All fields are boxed or String and stay null until set, which is
 * distinct from false or empty.
 */
public class CustomSettings {

	private String default_voice_mode = null;
	private String default_record_mode = null;
	private String storage_location = null;
	/**
	 * The recording time is kept as a String; nothing here parses or checks it as a number.
	 */
	private String recording_time = null;
	private Boolean show_fb_frnd = null;
	private Boolean show_tw_frnd = null;
	private Boolean vb_enable = null;
	private Boolean share_location = null;
	private String carrier = null;
	/**
	 * MAX_RECORD_TIME and VB_ENABLE are separate fields from recording_time and vb_enable. Setting
	 * one field of a pair leaves the other unchanged.
	 */
	private String MAX_RECORD_TIME = null;
	private Boolean VB_ENABLE = null;

	/**
	 * @return the carrier
	 */
	public String getCarrier() {
		return carrier;
	}

	/**
	 * @return the default_record_mode
	 */
	public String getDefault_record_mode() {
		return default_record_mode;
	}

	/**
	 * @return the default_voice_mode
	 */
	public String getDefault_voice_mode() {
		return default_voice_mode;
	}

	/**
	 * @return the mAX_RECORD_TIME
	 */
	public String getMAX_RECORD_TIME() {
		return MAX_RECORD_TIME;
	}

	/**
	 * @return the recording_time
	 */
	public String getRecording_time() {
		return recording_time;
	}

	/**
	 * @return the share_location
	 */
	public Boolean getShare_location() {
		return share_location;
	}

	/**
	 * @return the show_fb_frnd
	 */
	public Boolean getShow_fb_frnd() {
		return show_fb_frnd;
	}

	/**
	 * @return the show_tw_frnd
	 */
	public Boolean getShow_tw_frnd() {
		return show_tw_frnd;
	}

	/**
	 * @return the storage_location
	 */
	public String getStorage_location() {
		return storage_location;
	}

	/**
	 * @return the vB_ENABLE
	 */
	public Boolean getVB_ENABLE() {
		return VB_ENABLE;
	}

	/**
	 * @return the vb_enable
	 */
	public Boolean getVb_enable() {
		return vb_enable;
	}

	/**
	 * @param carrier
	 *            the carrier to set
	 */
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	/**
	 * @param default_record_mode
	 *            the default_record_mode to set
	 */
	public void setDefault_record_mode(String default_record_mode) {
		this.default_record_mode = default_record_mode;
	}

	/**
	 * @param default_voice_mode
	 *            the default_voice_mode to set
	 */
	public void setDefault_voice_mode(String default_voice_mode) {
		this.default_voice_mode = default_voice_mode;
	}

	/**
	 * @param mAX_RECORD_TIME
	 *            the mAX_RECORD_TIME to set
	 */
	public void setMAX_RECORD_TIME(String mAX_RECORD_TIME) {
		// The field is assigned without "this." because the parameter name differs from it only in
		// letter case.
		MAX_RECORD_TIME = mAX_RECORD_TIME;
	}

	/**
	 * @param recording_time
	 *            the recording_time to set
	 */
	public void setRecording_time(String recording_time) {
		this.recording_time = recording_time;
	}

	/**
	 * @param share_location
	 *            the share_location to set
	 */
	public void setShare_location(Boolean share_location) {
		this.share_location = share_location;
	}

	/**
	 * @param show_fb_frnd
	 *            the show_fb_frnd to set
	 */
	public void setShow_fb_frnd(Boolean show_fb_frnd) {
		this.show_fb_frnd = show_fb_frnd;
	}

	/**
	 * @param show_tw_frnd
	 *            the show_tw_frnd to set
	 */
	public void setShow_tw_frnd(Boolean show_tw_frnd) {
		this.show_tw_frnd = show_tw_frnd;
	}

	/**
	 * @param storage_location
	 *            the storage_location to set
	 */
	public void setStorage_location(String storage_location) {
		this.storage_location = storage_location;
	}

	/**
	 * @param vB_ENABLE
	 *            the vB_ENABLE to set
	 */
	public void setVB_ENABLE(Boolean vB_ENABLE) {
		VB_ENABLE = vB_ENABLE;
	}

	/**
	 * @param vb_enable
	 *            the vb_enable to set
	 */
	public void setVb_enable(Boolean vb_enable) {
		this.vb_enable = vb_enable;
	}

	public void setCountry_manual_trans(Boolean country_manual_trans) {
	}

	public void setUsr_manual_trans(Boolean usr_manual_trans) {
	}

}
