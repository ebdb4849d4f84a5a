/*
 * Turns the JSON of a group event (create, joined, deleted or left) into a sentence for display.
 * getMessageText parses the JSON into the shared message field and sets isOwner by comparing the
 * owner id with the current user, then picks a localized string. The helper methods read both
 * fields, so they only work after that parse. Names come from resolveDisplayName and
 * resolveTargetName, which prefer a synced profile's display name over the name or number in the
 * event. If anything throws after parsing, a hard-coded English sentence is built from the same
 * data.
 */
package com.welravo.instavoice.utility;

import android.content.Context;
import android.text.TextUtils;

import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.reqbean.GroupEventMessage;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class GroupEventTextFormatter {
	/**
	 * Shared by every instance. Unknown JSON properties are ignored, so events with extra fields
	 * still parse.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	private GroupEventMessage message = null;
	boolean isOwner = false;
	static {
		mapper.configure(
				DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
	}

	/**
	 * Resolves the target's display name; when it is only a number, the
	 * target profile's alternate name or a formatted number is used instead.
	 */
	private String resolveTargetName(String targetName, String targetContact,
			Context context) {
		// Example: a target with no name and contact "+4412345" is still digits-only after the
		// plus is dropped. The synced profile name then replaces it, or else a context-aware
		// formatting of the contact. A name containing letters is returned as is.
		String res = resolveDisplayName(targetName, targetContact);
		String number = res;
		if (number.startsWith("+")) {
			number = number.substring(1, number.length());
		}
		if (TextUtils.isDigitsOnly(number)) {
			ProfileBean targetProfile = Engine.getInstance().getContactSyncHelper().profileBeanMap.get(message.getTargetUserId());
			if (targetProfile != null && !TextUtils.isEmpty(targetProfile.dispName)) {
				res = targetProfile.dispName;
			} else {
				res = Common.normalizePhoneNumber(context, targetContact, res);
			}
		}
		return res;
	}

	private String resolveDisplayName(String name, String contact) {
		// The profile is looked up by the message's target user id, whichever name and contact are
		// passed in. An empty name falls back to the contact before phone-number normalization.
		ProfileBean targetProfile = Engine.getInstance().getContactSyncHelper().profileBeanMap.get(message.getTargetUserId());
		if (targetProfile != null && !TextUtils.isEmpty(targetProfile.dispName)) {
			return targetProfile.dispName;
		}
		String res = name;
		if (TextUtils.isEmpty(name)) {
			res = contact;
		}
		return Common.normalizePhoneNumber(res);
	}

	public String getMessageText(String msgContent, Context context, String currentUserId) {
		try {
			// Both fields are cleared first because the catch block reads them. Without this, a
			// failed parse could reuse the previous call's event.
			message = null;
			isOwner = false;
			message = mapper.readValue(msgContent, GroupEventMessage.class);
			if (null == message)
				return null;
			
			if(message.getOwnerUserId().equals(currentUserId)) {
				isOwner = true;
			} else {
				isOwner = false;
			}
			
			if ("create".equals(message.getEventType())) {
				String memcount = message.getTargetContact(); //we are packing the members count : TargetContact in create event
				if (!TextUtils.isEmpty(memcount)) { // Group with member count
					msgContent = getCreateMessage(context, currentUserId, memcount);
				} else { // Group without member count
					msgContent = getLegacyCreateMessage(context, currentUserId);
				}
            } else { // For other group events (joined, left, deleted)
				String res = resolveTargetName(message.getTargetName(),
						message.getTargetContact(), context);
				if ("joined".equals(message.getEventType())) {
					msgContent = context.getResources().getString(R.string.group_joined, res);

				} else if ("deleted".equals(message.getEventType())) {
					msgContent = context.getResources().getString(R.string.group_deleted, res);
				} else if ("left".equals(message.getEventType())) {
					msgContent = context.getResources().getString(R.string.group_left, res);
				} else {
					// An unrecognized event type yields an empty string rather than the raw JSON.
					msgContent = "";
				}
			}
		} catch (Exception e) {

			if (Engine.loggingEnabled)
				Engine.getInstance()
						.getAppLogger()
						.logException("getMessageText:: msgContent:: "
								+ msgContent
								+ " JsonParseException: "
								+ e);

			// We have group event message here, let's generate the message
			if (null != message) {
				// Reached only when parsing succeeded and a later step threw. If parsing failed,
				// message is null and the raw input is returned unchanged. Unlike the try block,
				// an unknown event type here leaves msgContent as the input.
				if ("create".equals(message.getEventType())) {
					String memcount = message.getTargetContact(); //we are packing the members count : TargetContact in create event
					if (!TextUtils.isEmpty(memcount)) {

						if (isOwner)
							msgContent = "You have created the group with "
									+ memcount + " members";
						else
							msgContent = resolveDisplayName(
									message.getOwnerName(),
									message.getOwnerContact())
									+ " has created the group with "
									+ memcount + " members";
					} else {
						if (isOwner)
							msgContent = "You have created the group.";
						else
							msgContent = resolveDisplayName(
									message.getOwnerName(),
									message.getOwnerContact())
									+ " has created the group.";
					}
				} else {
					String res1 = resolveTargetName(message.getTargetName(),
							message.getTargetContact(), context);

					if ("joined".equals(message.getEventType())) {
						msgContent = res1
								+ " has been added to this group.";
					} else if ("deleted".equals(message.getEventType())) {
						msgContent = res1
								+ " has been deleted from group.";
					} else if ("left".equals(message.getEventType())) {
						msgContent = res1 + " has left the group.";
					}
				}
			}
		}
		return msgContent;
	}

	/**
	 * Needs isOwner and message already set by getMessageText. The owner sees the self form with
	 * the member count; others see the owner's resolved name and the count.
	 */
	private String getCreateMessage(Context context, String currentUserId, String memcount) {
		String msgContent;
		
		if(isOwner) {
		  msgContent = context.getResources().getString(R.string.group_create_self, memcount);
		}
		else {
			String res = resolveDisplayName(
					message.getOwnerName(),
					message.getOwnerContact());
			
		  msgContent = context.getResources().getString(R.string.group_create_other, res, memcount);
		}

		return msgContent;
	}
	
	/**
	 * Used for create events that carry no member count, choosing the same self or other form
	 * without a count.
	 */
	private String getLegacyCreateMessage(Context context, String currentUserId) {
		String msgContent;
		
		if(isOwner) {
		  msgContent = context.getResources().getString(R.string.group_create_self_old);
		}
		else {
			String res = resolveDisplayName(
					message.getOwnerName(),
					message.getOwnerContact());
			
		  msgContent = context.getResources().getString(R.string.group_create_other_old, res);
		}

		return msgContent;
	}

}
