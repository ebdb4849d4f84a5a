/*
 * Carries a BlockedUserList list under the blocked_user_list property; the list is null until the
 * setter runs, so callers must handle null.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class FetchBlockedUserRespBean extends ResponseBean {
	private ArrayList<BlockedUserList> blockedUserList;



	

	
	
	public ArrayList<BlockedUserList> getBlocked_user_list() {
		return blockedUserList;
	}

	public void setBlocked_user_list(
			ArrayList<BlockedUserList> blocked_user_list) {
		this.blockedUserList = blocked_user_list;
	}

	

}
