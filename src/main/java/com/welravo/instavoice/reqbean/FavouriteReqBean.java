/*
 * Request bean with msg_type, msg_id and activity fields, all null until set. msg_id is a boxed
 * Long, so an unset id stays null rather than 0.
 */
package com.welravo.instavoice.reqbean;

public class FavouriteReqBean extends RequestBean {

	private String msg_type = null;
	private Long msg_id = null;
	private String activity = null;

	
	
	public String getActivity() {
		return activity;
	}

	public Long getMsg_id() {
		return msg_id;
	}

	public String getMsg_type() {
		return msg_type;
	}

	
	public void setActivity(String activity) {
		this.activity = activity;
	}

	public void setMsg_id(Long msg_id) {
		this.msg_id = msg_id;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

}
