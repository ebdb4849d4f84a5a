/*
 * Carries a group id string as a ResponseBean subclass.
 */
package com.welravo.instavoice.respbeans;

public class UpdateGroupResponse extends ResponseBean {

    /**
     * Starts non-null, so getGroup_id needs no null check unless null is set.
     */
    private String group_id = new String();

    public String getGroup_id() {
	return group_id;
    }

    public void setGroup_id(String group_id) {
	this.group_id = group_id;
    }
}
