/*
 * Carries the target user id and a follow-or-unfollow flag string for RequestBean; both start
 * null, and the flag is kept as whatever string the caller sets, with no check of its value.
 */
package com.welravo.instavoice.reqbean;

public class FollowUnfollow extends RequestBean {
	private Long followingUserId = null;
	private String followUnfollowFlag = null;

	public String getFollow_unfollow_flag() {
		return followUnfollowFlag;
	}

	public Long getFollowing_user_id() {
		return followingUserId;
	}

	public void setFollow_unfollow_flag(String followUnfollowFlag) {
		this.followUnfollowFlag = followUnfollowFlag;
	}

	public void setFollowing_user_id(Long followingUserId) {
		this.followingUserId = followingUserId;
	}

}
