/*
 * Carries a list of FollowingListResp entries as a ResponseBean subclass; the list stays null
 * until setFollowing_list runs.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class SubscribeResponse extends ResponseBean {

    private ArrayList<FollowingListResp> following_list;

    public ArrayList<FollowingListResp> getFollowing_list() {
	return following_list;
    }

    public void setFollowing_list(ArrayList<FollowingListResp> following_list) {
	this.following_list = following_list;
    }
}
