package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.reqbean.MinContactList;

import java.util.ArrayList;

/**
 * This data bean class is for contact fetch response from server.
 *
 */
public class FetchContactsResponse extends ResponseBean {
	
	/** The contacts. */
	private ArrayList<MinContactList> contacts;
	
	/** The groups. */
	private ArrayList<GroupDataResponse> groups;
	
	/** The deleted_from_groups. */
	private ArrayList<GroupDataResponse> deletedFromGroups;
	
	/** The last_group_trno. */
	private long lastGroupTrno;
	
	/** The last_grno. */
	private long lastGrno;
	
	/** The last_trno. */
	private long lastTrno;

	/**
	 * Gets the contacts.
	 *
	 * @return the contacts
	 */
	public ArrayList<MinContactList> getContacts() {
		// Returns the stored list itself. It is null until setContacts is called, and groups and
		// deleted_from_groups are likewise null until set.
		return contacts;
	}

	/**
	 * Gets the deleted_from_groups.
	 *
	 * @return the deleted_from_groups
	 */
	public ArrayList<GroupDataResponse> getDeleted_from_groups() {
		// Holds the same element type as groups but in a separate list. Nothing in this class
		// removes its entries from groups.
		return deletedFromGroups;
	}

	/**
	 * Gets the groups.
	 *
	 * @return the groups
	 */
	public ArrayList<GroupDataResponse> getGroups() {
		return groups;
	}

	/**
	 * Gets the last_grno.
	 *
	 * @return the last_grno
	 */
	public long getLast_grno() {
		// Primitive long defaulting to 0, so a response that never set it reports 0.
		return lastGrno;
	}

	/**
	 * Gets the last_group_trno.
	 *
	 * @return the last_group_trno
	 */
	public long getLast_group_trno() {
		// last_group_trno and last_grno are separate fields, and setting one never changes the
		// other.
		return lastGroupTrno;
	}

	/**
	 * Gets the last_trno.
	 *
	 * @return the last_trno
	 */
	public long getLast_trno() {
		// Reads 0 until setLast_trno is called.
		return lastTrno;
	}

	/**
	 * Sets the contacts.
	 *
	 * @param contacts            the contacts to set
	 */
	public void setContacts(ArrayList<MinContactList> contacts) {
		this.contacts = contacts;
	}

	/**
	 * Sets the deleted_from_groups.
	 *
	 * @param deleted_from_groups            the deleted_from_groups to set
	 */
	public void setDeleted_from_groups(
			ArrayList<GroupDataResponse> deleted_from_groups) {
		this.deletedFromGroups = deleted_from_groups;
	}

	/**
	 * Sets the groups.
	 *
	 * @param groups            the groups to set
	 */
	public void setGroups(ArrayList<GroupDataResponse> groups) {
		this.groups = groups;
	}

	/**
	 * Sets the last_grno.
	 *
	 * @param last_grno            the last_grno to set
	 */
	public void setLast_grno(long last_grno) {
		// Stores the value as given, with no check against the previous value or for negatives.
		this.lastGrno = last_grno;
	}

	/**
	 * Sets the last_group_trno.
	 *
	 * @param last_group_trno            the last_group_trno to set
	 */
	public void setLast_group_trno(long last_group_trno) {
		this.lastGroupTrno = last_group_trno;
	}

	/**
	 * Sets the last_trno.
	 *
	 * @param last_trno            the last_trno to set
	 */
	public void setLast_trno(long last_trno) {
		this.lastTrno = last_trno;
	}

}
