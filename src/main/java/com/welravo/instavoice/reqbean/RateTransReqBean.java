/*
 * Adds a message id and an int rating to RequestBean. setRating stores any int without checks, and
 * both fields read 0 when unset.
 */
package com.welravo.instavoice.reqbean;

public class RateTransReqBean extends RequestBean {
	private long msg_id;
	private int rating;

	public long getMsg_id() {
		return msg_id;
	}

	public int getRating() {
		return rating;
	}

	public void setMsg_id(long msg_id) {
		this.msg_id = msg_id;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

}
