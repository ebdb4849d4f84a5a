/*
 * Holds a list of FollowingListResp entries under the following_list property name; the list is
 * null until setFollowing_list stores one.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class FetchFollowingResponse extends ResponseBean{
	
	private ArrayList<FollowingListResp> followingList;

	
	public ArrayList<FollowingListResp> getFollowing_list() {
		return followingList;
	}

	
	public void setFollowing_list(ArrayList<FollowingListResp> following_list) {
		this.followingList = following_list;
	}
	
	

}
