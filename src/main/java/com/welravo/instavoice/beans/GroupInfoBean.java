package com.welravo.instavoice.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupInfoBean extends BaseBean implements Serializable {

    public boolean editable;
    /**
     * True when the signed-in user is no longer an active member (has left or was removed).
     */
    public boolean closed;
    /**
     * Starts null. The setter keeps the caller's list instance, not a copy, so later changes to
     * that list show through this bean.
     */
    public ArrayList<GroupBean> groupMembersList;

    /**
     * @return the groupMembersList
     */
    public ArrayList<GroupBean> getGroupMembersList() {
        // Returns the same list instance, so callers can add, remove or edit members in place.
        return groupMembersList;
    }

    /**
     * @return the editable
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * @param editable
     *            the editable to set
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * @param groupMembersList
     *            the groupMembersList to set
     */
    public void setGroupMembersList(ArrayList<GroupBean> groupMembersList) {
        this.groupMembersList = groupMembersList;
    }

}
