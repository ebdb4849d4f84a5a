/*
 * Adds a list of message ids, and a type string for them, to RequestBean. The list is stored and
 * returned by reference, so later edits to it change what this bean holds.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

public class ReadMsgs extends RequestBean {
	
	private ArrayList<Long> msg_ids=null;
	private String msg_ids_type;
	
	public ArrayList<Long> getMsg_ids() {
		return msg_ids;
	}
	public String getMsg_ids_type() {
		return msg_ids_type;
	}
	public void setMsg_ids(ArrayList<Long> msg_ids) {
		this.msg_ids = msg_ids;
	}
	public void setMsg_ids_type(String msg_ids_type) {
		this.msg_ids_type = msg_ids_type;
	}


}
