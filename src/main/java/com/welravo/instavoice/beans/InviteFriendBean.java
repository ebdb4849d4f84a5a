/*
 * Holds a name, phone number and invite type as public fields.
 */
package com.welravo.instavoice.beans;

public class InviteFriendBean extends BaseBean {

	public String name;
	public String phoneNumber;
	public String inviteType;

}
