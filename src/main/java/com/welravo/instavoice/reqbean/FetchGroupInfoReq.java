/*
 * Request bean naming one group_id, with all_groups and fetch_members flags that start false;
 * group_id starts null. Nothing in this class stops group_id and all_groups from being set
 * together.
 */
package com.welravo.instavoice.reqbean;

public class FetchGroupInfoReq extends RequestBean{
	private String group_id;
	private boolean all_groups;
	private boolean fetch_members;
	
	public String getGroup_id() {
		return group_id;
	}
	public boolean isAll_groups() {
		return all_groups;
	}
	public boolean isFetch_members() {
		return fetch_members;
	}
	public void setAll_groups(boolean all_groups) {
		this.all_groups = all_groups;
	}
	public void setFetch_members(boolean fetch_members) {
		this.fetch_members = fetch_members;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	
}
