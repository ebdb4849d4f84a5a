/*
 * Carries two optional activity ids for a message-activity fetch request; both stay null until
 * their setters run, and the explicit null on fetchAfterMsgActivityId matches the default
 * skipActivityId gets implicitly.
 */
package com.welravo.instavoice.reqbean;

public class FetchMsgActivityReq extends RequestBean {
	private Long skipActivityId;
	private Long fetchAfterMsgActivityId = null;

	public Long getFetch_after_msg_activity_id() {
		return fetchAfterMsgActivityId;
	}

	public Long getSkip_activity_id() {
		return skipActivityId;
	}

	public void setFetch_after_msg_activity_id(
			Long mFetchAfterMsgActivityId) {
		this.fetchAfterMsgActivityId = mFetchAfterMsgActivityId;
	}
	
	public void setSkip_activity_id(Long mSkipActivityId) {
		this.skipActivityId = mSkipActivityId;
	}
}
