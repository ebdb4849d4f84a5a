/*
 * Adds a message id, a message type and a type to the common RequestBean fields. msg_id is a boxed
 * Long, so an unset id stays null rather than 0.
 */
package com.welravo.instavoice.reqbean;

public class PostOnWall extends RequestBean{
	
	private Long msg_id = null;
	private String msg_type;
	private String type = null;
	public Long getMsg_id() {
		return msg_id;
	}
	public void setMsg_id(Long msg_id) {
		this.msg_id = msg_id;
	}
	public String getMsg_type() {
		return msg_type;
	}
	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

}
