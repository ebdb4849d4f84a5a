package com.welravo.instavoice.respbeans;

/**
 * This data bean class is for group creation response from server.
 *
 */
public class CreateGroupResponse extends ResponseBean {
	
	/** The group_id. */
	private String groupId = new String();;

	/**
	 * Gets the group_id.
	 *
	 * @return the group_id
	 */
	public String getGroup_id() {
		// Starts as a new non-null String, so this returns non-null unless setGroup_id was passed
		// null.
		return groupId;
	}

	/**
	 * Sets the group_id.
	 *
	 * @param group_id            the group_id to set
	 */
	public void setGroup_id(String group_id) {
		this.groupId = group_id;
	}


}
