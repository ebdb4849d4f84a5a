/*
 * Builds a GroupEventMessage from a group's owner and creation details, optionally adds a target
 * member, and serializes it to JSON. Call setTargetInfo before toJson if the target should appear,
 * since unset fields are left out of the output.
 */
package com.welravo.instavoice.utility;

import com.welravo.instavoice.reqbean.GroupEventMessage;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

public class GroupEventPayload {
	GroupEventMessage message = null;
	public GroupEventPayload(String eventType, String ownerUserId,
			String ownerName, String ownerContact, String groupName,
			long groupCreatedTime) {
		
		message = new GroupEventMessage();
		message.setEventType(eventType);
		message.setOwnerUserId(ownerUserId);
		message.setOwnerName(ownerName);
		message.setOwnerContact(ownerContact);
		message.setGroupName(groupName);
		message.setGroupCreatedTime(groupCreatedTime);
		
	}
	
	public void setTargetInfo(String targetUserId,
			String targetName, String targetContact) {
		message.setTargetUserId(targetUserId);
		message.setTargetName(targetName);
		message.setTargetContact(targetContact);
	}
	
	public String toJson() {
		
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(
				SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);
		String jsonObj = null;
		try {
			jsonObj = mapper.writeValueAsString(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
}
