/*
 * A plain holder with no logic: each of its five fields is written only by its setter and read
 * only by its getter, with no checks or defaults, so a value never set comes back as null.
 */
package com.welravo.instavoice.beans;

/**
 * One blocked chat as the blocked-contacts list shows it: the receiver, its name, its formatted
 * number and its local picture.
 */
public class BlockedChatsBean {

	/**
	 * The accessors keep the field names' underscores, as in getReceiver_id and setReceiver_id,
	 * rather than camel case.
	 */
	private String receiver_id;
	private String receiver_type;
	private String display_name;
	private String formatted_number;
	private String pic_local_path;

	public String getDisplay_name() {
		return display_name;
	}

	public String getFormatted_number() {
		return formatted_number;
	}

	public String getPic_local_path() {
		return pic_local_path;
	}

	public String getReceiver_id() {
		return receiver_id;
	}

	public String getReceiver_type() {
		return receiver_type;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public void setFormatted_number(String formatted_number) {
		this.formatted_number = formatted_number;
	}

	public void setPic_local_path(String pic_local_path) {
		this.pic_local_path = pic_local_path;
	}

	public void setReceiver_id(String receiver_id) {
		this.receiver_id = receiver_id;
	}

	public void setReceiver_type(String receiver_type) {
		this.receiver_type = receiver_type;
	}
}
