/*
 * Request bean holding the fields of a group request: message ids and type, location, service ids,
 * member contacts, contact id, and group type, text and picture file details. Every field starts
 * null, and each setter stores the given value as is.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

public class CreateGroup extends RequestBean {


	/**
	 * Boxed types let each field stay null, distinct from 0, until the caller sets it.
	 */
	private Long msg_id = null;
	private String msg_type = null;
	private Integer fetch_after_msgs_id = null;
	/**
	 * Nested FromLocationReq object; null until setFrom_location is called.
	 */
	private FromLocationReq from_location = null;
	private String guid = null;
	private Integer sub_ser_id = null;
	private Integer def_ser_id = null;
	private ArrayList<GroupContactBeanReq> member_contacts = null;
	private String contact_id = null;
	private Integer group_type = null;
	private String group_desc = null;
	private String group_about = null;
	/**
	 * group_pic_file_type, file_name and file_path are independent strings; nothing in this class
	 * checks that they agree.
	 */
	private String group_pic_file_type = null;
	private String file_name = null;
	private String file_path = null;

	/**
	 * member_contacts starts null, as does every other field.
	 */
	public CreateGroup() {
		setMember_contacts(null);
	}

	public String getContact_id() {
		return contact_id;
	}

	public Integer getDef_ser_id() {
		return def_ser_id;
	}

	public Integer getFetch_after_msgs_id() {
		return fetch_after_msgs_id;
	}

	public String getFile_name() {
		return file_name;
	}

	public String getFile_path() {
		return file_path;
	}

	public FromLocationReq getFrom_location() {
		return from_location;
	}

	public String getGroup_about() {
		return group_about;
	}

	public String getGroup_desc() {
		return group_desc;
	}

	public String getGroup_pic_file_type() {
		return group_pic_file_type;
	}

	public Integer getGroup_type() {
		return group_type;
	}

	public String getGuid() {
		return guid;
	}

	public ArrayList<GroupContactBeanReq> getMember_contacts() {
		return member_contacts;
	}

	public Long getMsg_id() {
		return msg_id;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public Integer getSub_ser_id() {
		return sub_ser_id;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public void setDef_ser_id(Integer def_ser_id) {
		this.def_ser_id = def_ser_id;
	}

	public void setFetch_after_msgs_id(Integer fetch_after_msgs_id) {
		this.fetch_after_msgs_id = fetch_after_msgs_id;
	}

	
	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}

	public void setFrom_location(FromLocationReq from_location) {
		this.from_location = from_location;
	}

	public void setGroup_about(String group_about) {
		this.group_about = group_about;
	}

	public void setGroup_desc(String group_desc) {
		this.group_desc = group_desc;
	}

	public void setGroup_pic_file_type(String group_pic_file_type) {
		this.group_pic_file_type = group_pic_file_type;
	}

	public void setGroup_type(Integer group_type) {
		this.group_type = group_type;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * The caller's list reference is stored, not copied, so later changes to that list show in
	 * this bean.
	 */
	public void setMember_contacts(
			ArrayList<GroupContactBeanReq> member_contacts) {
		this.member_contacts = member_contacts;
	}

	public void setMsg_id(Long msg_id) {
		this.msg_id = msg_id;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public void setSub_ser_id(Integer sub_ser_id) {
		this.sub_ser_id = sub_ser_id;
	}

	public void setFetch_msgs(Boolean fetch_msgs) {
	}

}
