/*
 * Request bean with two fetch_after markers, a blocked-user flag, a picture URI type and a
 * group_updates flag. By default both markers are 0, fetch_pic_uri_type is 1 and both flags are
 * false. The constructor's setFetch_blocked_user_list(false) matches the field's default.
 */
package com.welravo.instavoice.reqbean;

public class FetchContacts extends RequestBean {

	private long fetch_after_trno;
	
	private boolean fetch_blocked_user_list;

	private int fetch_pic_uri_type = 1;

	private long fetch_after_group_trno;

	private boolean group_updates = false;

	public FetchContacts() {
		setFetch_blocked_user_list(false);
	}

	/**
	 * The field is a primitive long, so the returned Long is autoboxed and never null.
	 */
	public Long getFetch_after_group_trno() {
		return fetch_after_group_trno;
	}

	public long getFetch_after_trno() {
		return fetch_after_trno;
	}

	public int getFetch_pic_uri_type() {
		return fetch_pic_uri_type;
	}

	public boolean isFetch_blocked_user_list() {
		return fetch_blocked_user_list;
	}

	public boolean isGroup_updates() {
		return group_updates;
	}

	/**
	 * The Long argument is unboxed into a primitive, so passing null throws NullPointerException.
	 */
	public void setFetch_after_group_trno(Long fetch_after_group_trno) {
		this.fetch_after_group_trno = fetch_after_group_trno;
	}

	public void setFetch_after_trno(long fetch_after_trno) {
		this.fetch_after_trno = fetch_after_trno;
	}

	public void setFetch_blocked_user_list(boolean fetch_blocked_user_list) {
		this.fetch_blocked_user_list = fetch_blocked_user_list;
	}

	public void setFetch_pic_uri_type(int fetch_pic_uri_type) {
		this.fetch_pic_uri_type = fetch_pic_uri_type;
	}

	public void setGroup_updates(boolean group_updates) {
		this.group_updates = group_updates;
	}

}
