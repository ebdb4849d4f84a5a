/*
 * Describes one contact's place in a group: two group id fields, contact id and type, phone
 * number, display name, status, action and picture path, plus four role flags. Unlike the response
 * classes beside it, it does not extend ResponseBean and holds only data with accessors.
 * display_name and nickname are public fields. nickname has no getter or setter, so it is reached
 * only as a field.
 */
package com.welravo.instavoice.respbeans;

public class GroupContactBean {

    /**
     * group_id and group_id_str are stored separately. Nothing keeps them in step, so setting one
     * leaves the other unchanged.
     */
    private String group_id;

    private String group_id_str;

    private String contact_id;

    private String contact_type;

    private String phone_number;

    public String display_name;

    private String status;

    /**
     * The four role flags are separate booleans, each false until set. Nothing stops several of
     * them from being true at once.
     */
    private boolean is_member;

    private boolean is_admin;

    private boolean is_owner;

    private boolean is_agent;

    private String action;

    public String nickname;

    private String profile_pic_path;

    public String getAction() {
        return action;
    }

    public String getContact_id() {
        return contact_id;
    }

    public String getContact_type() {
        return contact_type;
    }

    /**
     * Returns the same value as the public display_name field.
     */
    public String getDisplay_name() {
        return display_name;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_id_str() {
        return group_id_str;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getProfile_pic_path() {
        return profile_pic_path;
    }

    public String getStatus() {
        return status;
    }

    public boolean isIs_admin() {
        return is_admin;
    }

    public boolean isIs_agent() {
        return is_agent;
    }

    public boolean isIs_member() {
        return is_member;
    }

    public boolean isIs_owner() {
        return is_owner;
    }

    /**
     * Accepts any String, because the class defines no allowed action values.
     */
    public void setAction(String action) {
        this.action = action;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public void setContact_type(String contact_type) {
        this.contact_type = contact_type;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setGroup_id_str(String group_id_str) {
        this.group_id_str = group_id_str;
    }

    public void setIs_admin(boolean is_admin) {
        this.is_admin = is_admin;
    }

    public void setIs_agent(boolean is_agent) {
        this.is_agent = is_agent;
    }

    public void setIs_member(boolean is_member) {
        this.is_member = is_member;
    }

    public void setIs_owner(boolean is_owner) {
        this.is_owner = is_owner;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setProfile_pic_path(String profile_pic_path) {
        this.profile_pic_path = profile_pic_path;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
