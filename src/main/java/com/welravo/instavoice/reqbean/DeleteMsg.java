package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

/**
 * Request to delete messages. It holds both a single msg_id and a msg_ids list, and both start
 * null.
 */
public class DeleteMsg extends RequestBean{
	/**
	 * msg_type defaults to "iv" unless it is set.
	 */
	private String msg_type = "iv";
	/**
	 * A null is_revoke means the flag is not given, which is distinct from false.
	 */
	private Boolean is_revoke = null;
	private ArrayList<Long> msg_ids = null;
	private Long msg_id = null;
	
		
	
	/**
	 * @return the is_revoke
	 */
	public Boolean getIs_revoke() {
		return is_revoke;
	}
	/**
	 * @return the msg_id
	 */
	public Long getMsg_id() {
		return msg_id;
	}
	/**
	 * @return the msg_ids
	 */
	public ArrayList<Long> getMsg_ids() {
		return msg_ids;
	}
	/**
	 * @return the msg_type
	 */
	public String getMsg_type() {
		return msg_type;
	}
	/**
	 * @param is_revoke the is_revoke to set
	 */
	public void setIs_revoke(Boolean is_revoke) {
		this.is_revoke = is_revoke;
	}
	/**
	 * @param msg_id the msg_id to set
	 */
	public void setMsg_id(Long msg_id) {
		this.msg_id = msg_id;
	}
	/**
	 * @param msg_ids the msg_ids to set
	 */
	public void setMsg_ids(ArrayList<Long> msg_ids) {
		this.msg_ids = msg_ids;
	}
	/**
	 * @param msg_type the msg_type to set
	 */
	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}
}
