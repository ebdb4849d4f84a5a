/*
 * Adds an action, a phone number and three numeric values to the common fields inherited from
 * RequestBean, which setupRequest fills. All the numeric fields are primitives, so any that are
 * not set read as 0 rather than null.
 */
package com.welravo.instavoice.reqbean;

public class OttActScheduleBundleReq extends RequestBean {
	
	private String action;
	private int    bundle_id;
	private int    purchase_id;
	private String phone_num;
	private long   schedule_time;
	
	public String getAction() {
		return action;
	}
	public int getBundle_id() {
		return bundle_id;
	}
	public String getPhone_num() {
		return phone_num;
	}
	public int getPurchase_id() {
		return purchase_id;
	}
	public long getSchedule_time() {
		return schedule_time;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public void setBundle_id(int bundle_id) {
		this.bundle_id = bundle_id;
	}
	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}
	public void setPurchase_id(int purchase_id) {
		this.purchase_id = purchase_id;
	}
	public void setSchedule_time(long schedule_time) {
		this.schedule_time = schedule_time;
	}
}
