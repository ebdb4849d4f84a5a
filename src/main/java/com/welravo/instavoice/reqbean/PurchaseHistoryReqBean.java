/*
 * Adds a history flag, a row limit and a starting purchase id to the common RequestBean fields.
 */
package com.welravo.instavoice.reqbean;

public class PurchaseHistoryReqBean extends RequestBean {

	private boolean vn_history;
	/**
	 * Starts at 100 rather than 0. setFetch_max_rows replaces it with any value, including 0 or a
	 * negative number, without checks.
	 */
	private int fetch_max_rows = 100;
	private int after_purchase_id;

	public int getAfter_purchase_id() {
		return after_purchase_id;
	}

	public int getFetch_max_rows() {
		return fetch_max_rows;
	}

	public boolean isVn_history() {
		return vn_history;
	}

	public void setAfter_purchase_id(int after_purchase_id) {
		this.after_purchase_id = after_purchase_id;
	}

	public void setFetch_max_rows(int fetch_max_rows) {
		this.fetch_max_rows = fetch_max_rows;
	}

	public void setVn_history(boolean vn_history) {
		this.vn_history = vn_history;
	}
}
