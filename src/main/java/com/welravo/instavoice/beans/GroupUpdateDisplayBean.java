package com.welravo.instavoice.beans;

import java.io.Serializable;

/**
 * Holds only String and int fields.
 */
public class GroupUpdateDisplayBean extends BaseBean implements Serializable {
    public String groupId = null;
    /**
     * groupType starts at -1 rather than Java's default 0, so a type that was never set does not
     * read as 0. The string fields, including picLocalPath, start null.
     */
    public int groupType = -1;
    public String groupDesc = null;
    public String displayName = null;
    public String picLocalPath;

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return the groupDesc
     */
    public String getGroupDesc() {
        return groupDesc;
    }

    /**
     * @return the groupId
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * @return the groupType
     */
    public int getGroupType() {
        return groupType;
    }

    public String getPicLocalPath() {
        return picLocalPath;
    }

    /**
     * @param displayName
     *            the displayName to set
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @param groupDesc
     *            the groupDesc to set
     */
    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    /**
     * @param groupId
     *            the groupId to set
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * @param groupType
     *            the groupType to set
     */
    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setPicLocalPath(String picLocalPath) {
        this.picLocalPath = picLocalPath;
    }

}
