/*
 * Describes a group change: an operation string, group id and description, file name and type, a
 * list of member updates, a file path and a leave flag. The leave flag carries @JsonIgnore on
 * field, getter and setter, so Jackson neither writes it to nor reads it from JSON, and only code
 * can set it.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnore;

public class UpdateGroupReq extends RequestBean{

    private String group_operation = null;
    private String group_id = null;
    private String group_desc;
    private String file_name = null;
    private String file_type = null;
    /**
     * Null until set; the getter returns this same list, so callers that add to it change the
     * bean.
     */
    private ArrayList<MemberUpdate> member_updates = null;
    /**
     * Through getFilePath and setFilePath, Jackson names this property filePath, unlike the
     * underscore names around it.
     */
    private String filePath;
    @JsonIgnore
    private boolean leave;

    public String getFilePath() {
        return filePath;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getFile_type() {
        return file_type;
    }

    public String getGroup_desc() {
        return group_desc;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_operation() {
        return group_operation;
    }

    public ArrayList<MemberUpdate> getMember_updates() {
        return member_updates;
    }

    @JsonIgnore
    public boolean isLeave() {
        return leave;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public void setGroup_desc(String group_desc) {
        this.group_desc = group_desc;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setGroup_operation(String group_operation) {
        this.group_operation = group_operation;
    }
    @JsonIgnore
    public void setLeave(boolean leave) {
        this.leave = leave;
    }

    public void setMember_updates(ArrayList<MemberUpdate> member_updates) {
        this.member_updates = member_updates;
    }
}
