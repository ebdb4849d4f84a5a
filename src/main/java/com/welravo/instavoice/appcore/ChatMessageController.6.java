package com.welravo.instavoice.appcore;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.NotificationDisplayBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.reqbean.ReadMsgs;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.respbeans.ReadMsgsResponse;
import com.welravo.instavoice.utility.CommaSeparatedIdStore;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.MessageUtil;
import com.welravo.instavoice.utility.TickerTextBuilder;
import java.util.ArrayList;
import java.util.HashSet;

public class ChatMessageController extends BaseModel {

	private ConversationBean lastConversation = null;
	private boolean fetchInProgress = false;



	String fbFriendSelection = "FRIEND_FB_USERIDS =?  AND MESSAGE_ID != 0  AND MSG_TYPE = \"fb\"";

	private void showMessageNotification(ArrayList<MsgsRes> msgList, boolean supressTicker, Long outOfBandNotificationTimeStamp)
	{
		if(Engine.DEBUG)WelravoApp.getAppCore().info("setDisplayDetailsOfNotification() : MsgList :" + msgList + " :supressTicker: "+ supressTicker );
		// Without a suppressed ticker, the ticker text is built from msgList, so nothing is shown
		// when that list is null or empty. A suppressed call may pass no list.
		if ((!supressTicker && (msgList == null || msgList.isEmpty()))) {
			return;
		}
		String contentText = null;
		String summaryText = null;
		String lastMessageType = " ";
		String displayName, userId, thumbnailFlname;
		String mobileNumber = " ";
		String tickerContent = null;
		ArrayList lstnotificationViewBean = null;

		ProfileBean profile = null;
		Engine engine = Engine.getInstance();
		ArrayList<MessageBean> arrMsg = engine.getPresence().getPendingNotificationMessages(Engine.getInstance().getConfiguration().getUserId());
		if(Engine.DEBUG)WelravoApp.getAppCore().info("setDisplayDetailsOfNotification() : arrMsg :" + arrMsg );
		//Exit if pending list is empty
		if(arrMsg == null || arrMsg.size() == 0 ) {
			// A suppressed call with nothing pending cancels notification 555 rather than leaving
			// it on screen.
			if(supressTicker)
				Common.cancelNotification(WelravoApp.getAppContext(), 555);
			return;
		}

		HashSet<String> messagetypeSet = new HashSet<String>();
		HashSet<String> userIdSet = new HashSet<String>();

		// The numbers of distinct notification types and distinct receiver ids decide the layout
		// below. arrMsg is non-empty here, so both counts are at least 1.
		for(MessageBean msgBean : arrMsg) {
			String tempMsgType = MessageUtil.getNotificationMsgType(msgBean.getMessageType(), msgBean.getMessageContentType());
			messagetypeSet.add(tempMsgType);
			userIdSet.add(msgBean.receiverId);
		}

		int noOfUsers = userIdSet.size();
		int msg_type =  messagetypeSet.size();
		int msg_count = arrMsg.size();

		if(Engine.DEBUG)WelravoApp.getAppCore().info("setDisplayDetailsOfNotification() : arrMsg size :" + msg_count );


		// The first pending message supplies the profile, phone number and last message type, even
		// when several users are pending.
		MessageBean messageBean = arrMsg.get(0);
		String receiverType = messageBean.getReceiverType();
		String receiverID = messageBean.getReceiverId();
		mobileNumber = messageBean.getFromPhoneNumberNew();
		lastMessageType = messageBean.getMessageType();
		String senderUserId = messageBean.getMessageSenderId();
		userId = receiverID;


		profile = Engine.getInstance().getProfileManager().getProfile(receiverType, receiverID);

		if(profile != null){
			displayName = profile.getDispName();
			thumbnailFlname = profile.getPicLoaclPath();
		}else{
			displayName = null;
			thumbnailFlname = null;
		}
		 // displayName is null at this point when no profile is stored for the receiver.
		 displayName = Common.resolveDisplayName(displayName, senderUserId, mobileNumber, messageBean.senderIdList);


		if(Engine.DEBUG)WelravoApp.getAppCore().info("Conversation.Notification. noOfUsers " + noOfUsers + " noOfMsgs " +msg_count);

		// One user gets per-message or per-count text. Several users get a list, and userId is
		// cleared so the notification is not tied to one user.
		if (noOfUsers == 1) {
			if(Engine.DEBUG)WelravoApp.getAppCore().info("Conversation.Notification. users 1");
			if (msg_count == 1) {
				if(Engine.DEBUG)WelravoApp.getAppCore().info("Conversation.Notification. users 1 msgs 1");

								NotificationDisplayBean notifBean = engine.getPresence().getSingleMessageDisplay(arrMsg.get(0), displayName);
								// The group prefix is added after notifBean was built, so it
								// changes the notification title but not contentText.
								if("g".equals(arrMsg.get(0).receiverType)){
									displayName = MessageUtil.getGroupNamePrefix(arrMsg.get(0)) + displayName;
								}
				contentText = notifBean.getContentText();
			}

			if (msg_count > 1) {
				if(Engine.DEBUG)WelravoApp.getAppCore().info("Conversation.Notification. users 1 msgs > 1");

				// Several messages of a single type get count text. The per-message list is built
				// only for type "t".
				if (msg_type == 1) {
					if(Engine.DEBUG)WelravoApp.getAppCore().info("Conversation.Notification. users 1 msgs > 1 msgtype 1");

					final String messageType = messagetypeSet.iterator().next();
					NotificationDisplayBean notificationDisplayBean = engine.getPresence().getSingleUserDisplay(messageType, displayName, msg_count);
					contentText = notificationDisplayBean.getContentText();
					summaryText = notificationDisplayBean.getSummaryText();

					if ("t".equals(messageType)) {
						lstnotificationViewBean = engine.getPresence().getNotificationViewList(arrMsg, false);
					}

				} else if (msg_type > 1) {
					if(Engine.DEBUG)WelravoApp.getAppCore().info("Conversation.Notification. users 1 msgs > 1 msgtype > 1");

					lstnotificationViewBean = engine.getPresence().getNotificationViewList(arrMsg, false);
					contentText = WelravoApp.getAppContext().getResources().getString(R.string.notification_single_user_multi_type_multi_msg_content, String.valueOf(msg_count));
					summaryText = WelravoApp.getAppContext().getResources().getString(R.string.notification_single_user_multi_type_multi_msg_summary, String.valueOf(msg_count));
				}
			}
		} else if (noOfUsers > 1) {
			if(Engine.DEBUG)WelravoApp.getAppCore().info("Conversation.Notification. users > 1");

			lstnotificationViewBean = engine.getPresence().getNotificationViewList(arrMsg, true);
			MessageBean message = arrMsg.get(0);

			if (msg_type == 1) {
				if(Engine.DEBUG)WelravoApp.getAppCore().info("Conversation.Notification. users > 1 msgs 1");
				NotificationDisplayBean notifBean = engine.getPresence().getMultiUserDisplay(msg_count, noOfUsers, message);
				contentText = notifBean.getContentText();
				summaryText = notifBean.getSummaryText();
				displayName = notifBean.getDisplayName();
				userId = null;
			} else {
				if (msg_type > 1) {
					if(Engine.DEBUG)WelravoApp.getAppCore().info("Conversation.Notification. users > 1 msgs > 1");
					// Order matters here: contentText takes the first message's display name
					// before the next line replaces it with the message count.
					contentText = WelravoApp.getAppContext().getResources().getString(R.string.notification_multi_user_multi_type_multi_msg_content, displayName);
					displayName = WelravoApp.getAppContext().getResources().getString(R.string.notification_multi_user_multi_type_multi_msg_display_name, String.valueOf(msg_count));
				}
				userId = null;
			}
		}

			if(Engine.DEBUG)WelravoApp.getAppCore().info("Conversation.Notification. completed");


		//Set Ticker Content
		if(!supressTicker) {
			TickerTextBuilder builder = new TickerTextBuilder(msgList,WelravoApp.getAppContext());
			tickerContent = builder.getTickerText2();
		}

			if(Engine.DEBUG)WelravoApp.getAppCore().info("Conversation.Notification. thumb file name "+null);


		NotificationDisplayBean notBean = new NotificationDisplayBean();
		// The notification is marked as from a support user only when the profile has a positive
		// ivUserId listed in the configured support ids.
		if(profile!=null && profile.ivUserId > 0 && engine.getConfiguration().getSupportIds().contains(String.valueOf(profile.ivUserId))){
			notBean.setSupportUser(true);
		}
		notBean.setIvUserId(userId);
		notBean.setDisplayName(displayName);
		notBean.setProfilePicPath(thumbnailFlname);
		notBean.setNotificationList(lstnotificationViewBean);
		notBean.setContentText(contentText);
		notBean.setSummaryText(summaryText);
		notBean.setTickerContent(tickerContent);
		notBean.setNumberOfUsers(noOfUsers);
		notBean.setIvImage(null);
		notBean.setPhoneNumber(mobileNumber);
		notBean.setLastMessageType(lastMessageType);
		// This is always the first message's receiver, even when userId above was cleared.
		notBean.setUserIdMCVSMS(messageBean.getReceiverId());
		notBean.setArrMsg(arrMsg);
		// A suppressed call still passes the notification on, but disabled. The enabled flag is
		// only changed here.
		if(supressTicker)
			notBean.enabled = false;
		Common.setMessageNotification2(WelravoApp.getAppContext(), notBean, outOfBandNotificationTimeStamp);
	}

	/**
	 * Status -10009 drops the message from the pending queue and from presence. Any other status
	 * reloads the messages instead.
	 */
	private void onMessageError(String sendMsgID, int mStatusCode) {
		if (-10009 == mStatusCode) {
			removeFromPendingQueue(sendMsgID);
			Engine.getInstance().getPresence().removeMessage(sendMsgID);
		} else {
			Engine.getInstance().getPresence().refreshMessages();
		}
	}

	/**
	 * Only method 73 is handled. An "ok" status, in any letter case, removes the request's message
	 * ids from the CommaSeparatedIdStore. Every path returns false.
	 */
	private boolean updateMessagesLocally2(ChatListResult engineResponse, int mainMethod)
	{
		if(Engine.DEBUG) WelravoApp.getAppCore().debug("updateMessagesL ocally() : Entry");
		if(engineResponse == null) {
			if(Engine.DEBUG) WelravoApp.getAppCore().error("updateMessageLocally() : engine response is null.");
            return false;
        }

		if(mainMethod ==  73){
			ReadMsgsResponse readMsgsResp = (ReadMsgsResponse)engineResponse.responseBean;
			if (readMsgsResp != null) {
				if((readMsgsResp.getStatus()!= null) && (readMsgsResp.getStatus().equalsIgnoreCase("ok"))){

					ReadMsgs req_msg = (ReadMsgs)engineResponse.requestBean;
					CommaSeparatedIdStore c = CommaSeparatedIdStore.getInstance();
					c.removeIds(req_msg.getMsg_ids());
				} else {
					if(Engine.DEBUG) WelravoApp.getAppCore().debug("updateMessagesLocally() : ReadMsg Resp not updated Messages successfully");
				}
			}
		}
		return false;
	}

	/**
	 * Returns null, not an empty list, for null or empty input. Otherwise it gives one bean per
	 * response, in the same order.
	 */
	private ArrayList<MessageBean> toMessageBeans(ArrayList<MsgsRes> act_right) 
	{
		ArrayList<MessageBean> msgBeans = null;
		
		if((act_right==null) || (act_right.size() == 0))
			return null;
		
		msgBeans = new ArrayList<MessageBean>();
		
		for (MsgsRes msgRes : act_right) {
			msgBeans.add(convertToMessageBean(msgRes));
		}
		
		return msgBeans; 
		
	}

}
