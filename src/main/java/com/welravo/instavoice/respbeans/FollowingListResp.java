/*
 * Holds one followed blogger from following_list. The field names match the answer's keys, and the
 * accessors only copy values in and out.
 */
package com.welravo.instavoice.respbeans;

/**
 * One blogger of following_list.
 */
public class FollowingListResp {

	/**
	 * A long, the same type as blogger_id in BlogListResp, so the two can be compared directly.
	 */
	private long blogger_id;
	private String blogger_type;
	private String display_name;
	/**
	 * Stored as the server's string, with no checking or conversion here.
	 */
	private String follow_status;
	private String profile_picture_URI;

	public long getBlogger_id() {
		return blogger_id;
	}

	public String getBlogger_type() {
		return blogger_type;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public String getFollow_status() {
		return follow_status;
	}

	public String getProfile_picture_URI() {
		return profile_picture_URI;
	}

	public void setBlogger_id(long blogger_id) {
		this.blogger_id = blogger_id;
	}

	public void setBlogger_type(String blogger_type) {
		this.blogger_type = blogger_type;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public void setFollow_status(String follow_status) {
		this.follow_status = follow_status;
	}

	public void setProfile_picture_URI(String profile_picture_URI) {
		this.profile_picture_URI = profile_picture_URI;
	}
}
