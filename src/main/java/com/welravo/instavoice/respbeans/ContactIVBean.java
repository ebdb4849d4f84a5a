/*
 * Data holder for one contact's fields, with no parent class; each accessor's snake_case name, not
 * the camelCase field, gives the bean property name, so getDisplay_name maps to display_name.
 */
package com.welravo.instavoice.respbeans;

public class ContactIVBean {
	/**
	 * Primitive long, so an id that is never set reads 0.
	 */
	private long ivUserId;
	
	private String contactId;
	
	private String displayName ; 
	
	private String userType;
	
	private String picUri;
	
	private boolean isRmConn;


	public String getContact_id() {
		return contactId;
	}


	public String getDisplay_name() {
		return displayName;
	}


	public long getIv_user_id() {
		return ivUserId;
	}


	public String getPic_uri() {
		return picUri;
	}


	public String getUser_type() {
		return userType;
	}


	/**
	 * The boolean getter prefix sits on top of the field's own is prefix: introspection
	 * decapitalizes Is_rm_conn to is_rm_conn, which matches setIs_rm_conn.
	 */
	public boolean isIs_rm_conn() {
		return isRmConn;
	}


	public void setContact_id(String contact_id) {
		this.contactId = contact_id;
	}


	public void setDisplay_name(String display_name) {
		this.displayName = display_name;
	}


	public void setIs_rm_conn(boolean is_rm_conn) {
		this.isRmConn = is_rm_conn;
	}


	public void setIv_user_id(long iv_user_id) {
		this.ivUserId = iv_user_id;
	}


	public void setPic_uri(String pic_uri) {
		this.picUri = pic_uri;
	}


	public void setUser_type(String user_type) {
		this.userType = user_type;
	}

	
}
