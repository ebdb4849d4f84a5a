/*
 * Holds one user record as plain data: a numeric id, a display name, a type and a follow status as
 * free text, and a long time value. The accessors only read and write the private fields and apply
 * no checks.
 */
package com.welravo.instavoice.beans;

public class VoboloUserBean extends BaseBean {
	
	private long blogger_id;
	private String display_name;
	private String blogger_type;
	private String follow_status;
	private long current_time;
	
	public long getBlogger_id() {
		return blogger_id;
	}
	public String getBlogger_type() {
		return blogger_type;
	}
	public long getCurrent_time() {
		return current_time;
	}
	public String getDisplay_name() {
		return display_name;
	}
	public String getFollow_status() {
		return follow_status;
	}
	public void setBlogger_id(long blogger_id) {
		this.blogger_id = blogger_id;
	}
	public void setBlogger_type(String blogger_type) {
		this.blogger_type = blogger_type;
	}
	public void setCurrent_time(long current_time) {
		this.current_time = current_time;
	}
	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}
	public void setFollow_status(String follow_status) {
		this.follow_status = follow_status;
	}

}
