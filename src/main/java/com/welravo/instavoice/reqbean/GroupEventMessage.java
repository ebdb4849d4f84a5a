package com.welravo.instavoice.reqbean;

/**
 * The JSON content of a group event message ("create", "joined", "deleted", "left"). The owner
 * is the user who acted; the target is the member acted on. A create event carries the member count
 * in targetContact.
 */
public class GroupEventMessage {

	private String eventType;
	private String ownerUserId;
	private String ownerName;
	private String ownerContact;
	private String groupName;
	private long groupCreatedTime;
	private String targetUserId;
	private String targetName;
	private String targetContact;

	public String getEventType() {
		return eventType;
	}

	public long getGroupCreatedTime() {
		return groupCreatedTime;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getOwnerContact() {
		return ownerContact;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getOwnerUserId() {
		return ownerUserId;
	}

	public String getTargetContact() {
		return targetContact;
	}

	public String getTargetName() {
		return targetName;
	}

	public String getTargetUserId() {
		return targetUserId;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public void setGroupCreatedTime(long groupCreatedTime) {
		this.groupCreatedTime = groupCreatedTime;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setOwnerContact(String ownerContact) {
		this.ownerContact = ownerContact;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setOwnerUserId(String ownerUserId) {
		this.ownerUserId = ownerUserId;
	}

	public void setTargetContact(String targetContact) {
		this.targetContact = targetContact;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public void setTargetUserId(String targetUserId) {
		this.targetUserId = targetUserId;
	}
}
