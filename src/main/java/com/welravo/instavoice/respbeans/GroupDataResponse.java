package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

/**
 * One group of groups or deleted_from_groups in the fetch-contacts answer, with its members.
 */
public class GroupDataResponse {

	private String group_id_str;
	private long creation_date_long;
	private String subject;
	private String profile_pic_path;
	private ArrayList<GroupContactBean> group_user_list;

	public long getCreation_date_long() {
		return creation_date_long;
	}

	public String getGroup_id_str() {
		return group_id_str;
	}

	public ArrayList<GroupContactBean> getGroup_user_list() {
		return group_user_list;
	}

	public String getProfile_pic_path() {
		return profile_pic_path;
	}

	public String getSubject() {
		return subject;
	}

	public void setCreation_date_long(long creation_date_long) {
		this.creation_date_long = creation_date_long;
	}

	public void setGroup_id_str(String group_id_str) {
		this.group_id_str = group_id_str;
	}

	public void setGroup_user_list(ArrayList<GroupContactBean> group_user_list) {
		this.group_user_list = group_user_list;
	}

	public void setProfile_pic_path(String profile_pic_path) {
		this.profile_pic_path = profile_pic_path;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
