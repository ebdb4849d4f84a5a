/*
 * Request bean whose only field without @JsonIgnore is fetch_after_group_trno. groupId and
 * careationTime are kept on the object, and because both the fields and their accessors carry
 * @JsonIgnore, the codehaus Jackson mapper leaves them out of the JSON.
 */
package com.welravo.instavoice.reqbean;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

public class FetchGroupUpdatesReq extends RequestBean {
	private long fetch_after_group_trno;
	@JsonIgnore
	private String groupId;
	@JsonIgnore
	private Date careationTime;

	@JsonIgnore
	public Date getCareationTime() {
		return careationTime;
	}

	public long getFetch_after_group_trno() {
		return fetch_after_group_trno;
	}

	@JsonIgnore
	public String getGroupId() {
		return groupId;
	}

	
	@JsonIgnore
	public void setCareationTime(Date careationTime) {
		this.careationTime = careationTime;
	}

	public void setFetch_after_group_trno(long fetch_after_group_trno) {
		this.fetch_after_group_trno = fetch_after_group_trno;
	}

	@JsonIgnore
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
