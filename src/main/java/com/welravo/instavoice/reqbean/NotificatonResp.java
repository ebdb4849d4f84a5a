/*
 * Holds the fields of one notification as plain values, each read and written through a matching
 * getter and setter with no checks or conversion. It extends BaseBean rather than the RequestBean
 * base that the request classes here use. Every String and list field starts as null and blog_id
 * starts at 0, so a reader can tell that a field was never set only by null, or by 0 for blog_id.
 */
package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.beans.BaseBean;

import java.util.ArrayList;

public class NotificatonResp extends BaseBean {
	private String msg_id = null;
	private String msg_type = null;
	private String from_iv_user_id = null;
	private String iv_msg_id = null;
	private String type = null;
	private String sender_id = null;
	private String iv_user_id = null;

	
	 /**
	  * The list is kept by reference: setContact_ids stores the caller's list and getContact_ids
	  * returns that same object, so a change made through either one shows up in this bean.
	  */
	 private ArrayList<String> contact_ids = null;
	private String status = null;
	private String contact_type = null;
	
	private String extra;
	private String profile_pic_uri = null;
	
	private String blogger_id = null;
	/**
	 * A primitive long, so it reads 0 when never set, unlike the String fields, which read null.
	 */
	private long blog_id;
	
	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	/**
	 * Declared after its accessors, which Java allows because field order does not limit method
	 * bodies; like the other Strings it starts as null.
	 */
	private String group_id = null;
	
	public long getBlog_id() {
		return blog_id;
	}

	public void setBlog_id(long blog_id) {
		this.blog_id = blog_id;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
	
    public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getFrom_iv_user_id() {
		return from_iv_user_id;
	}

	public void setFrom_iv_user_id(String from_iv_user_id) {
		this.from_iv_user_id = from_iv_user_id;
	}

	public String getIv_msg_id() {
		return iv_msg_id;
	}

	public void setIv_msg_id(String iv_msg_id) {
		this.iv_msg_id = iv_msg_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSender_id() {
		return sender_id;
	}

	public void setSender_id(String sender_id) {
		this.sender_id = sender_id;
	}

	public String getIv_user_id() {
		return iv_user_id;
	}

	public void setIv_user_id(String iv_user_id) {
		this.iv_user_id = iv_user_id;
	}

	public ArrayList<String> getContact_ids() {
		return contact_ids;
	}

	public void setContact_ids(ArrayList<String> contact_ids) {
		this.contact_ids = contact_ids;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getContact_type() {
		return contact_type;
	}

	public void setContact_type(String contact_type) {
		this.contact_type = contact_type;
	}

	public String getProfile_pic_uri() {
		return profile_pic_uri;
	}

	public void setProfile_pic_uri(String profile_pic_uri) {
		this.profile_pic_uri = profile_pic_uri;
	}

	public String getBlogger_id() {
		return blogger_id;
	}

	public void setBlogger_id(String blogger_id) {
		this.blogger_id = blogger_id;
	}


}
