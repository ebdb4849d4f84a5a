package com.welravo.instavoice.respbeans;

/**
 * One friend of friend_list in the import-contacts answer. pic_info is the JSON text of the
 * picture, read into beans.FacebookPicInfo.
 */
public class FriendList {

	private long user_id;
	private long iv_user_id;
	private String name;
	private String pic_info;

	public long getIv_user_id() {
		return iv_user_id;
	}

	public String getName() {
		return name;
	}

	public String getPic_info() {
		return pic_info;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setIv_user_id(long iv_user_id) {
		this.iv_user_id = iv_user_id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPic_info(String pic_info) {
		this.pic_info = pic_info;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}
}
