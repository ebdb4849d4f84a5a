/*
 * Records how often and when a contact was tracked for a user. The fields are public and start at
 * zero, so direct writes bypass the setters.
 */
package com.welravo.instavoice.beans;

public class TrackContactBean extends BaseBean {

	public long contactId = 0l;
	public int trackCount = 0;
	public long ivUserId = 0l;
	public long lastTrackTime = 0l;

	public long getContactId() {
		return contactId;
	}

	/**
	 * These accessors define the bean property ivuserid, in lower case, while the field is
	 * ivUserId.
	 */
	public long getIvuserid() {
		return ivUserId;
	}

	public long getLastTrackTime() {
		return lastTrackTime;
	}

	public int getTrackCount() {
		return trackCount;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setIvuserid(long ivuserid) {
		this.ivUserId = ivuserid;
	}

	public void setLastTrackTime(long lastTrackTime) {
		this.lastTrackTime = lastTrackTime;
	}

	public void setTrackCount(int trackCount) {
		this.trackCount = trackCount;
	}

}
