package com.welravo.instavoice.appcore;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.TransBean;
import com.welravo.instavoice.mqtt.PushEventHandler;
import com.welravo.instavoice.mqtt.StatusUpdateThread;
import com.welravo.instavoice.reqbean.NotificatonResp;
import com.welravo.instavoice.reqbean.ReadMsgs;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.respbeans.DeleteMsgResponse;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.SendMessageResponse;
import com.welravo.instavoice.respbeans.TranscribeMsgRespBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CommaSeparatedIdStore;
import com.welravo.instavoice.utility.MessageUtil;
import com.welravo.instavoice.utility.PushNotificationHandler;
import app.logging.FileLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This controller will handle all the messaging operations from instavoice client to server.
 * Operation includes, send, receive, read and delete message .
 *
 */
public class ChatMessageController extends BaseModel{


	private static ObjectMapper jsonMapper = new ObjectMapper();
	private ConversationBean currentConversation=null;
	private ArrayList<BaseBean> beanList = null;
	private ArrayList<BaseBean> beans = null;
	private ConversationBean lastConversation=null;
	public int uiEventType=-1;
	private boolean fetchInProgress = false;
	private GroupInfoBean groupInfo = null;
	/**
	 * Insertion order is kept, so iterating pending messages follows the order they were added.
	 */
	private LinkedHashMap<String,MessageBean> pendingMessages= new LinkedHashMap<String, MessageBean>();
	private int fetchIndex=0;
	private ArrayList<BaseBean> blogItems = null;

	private String orderByClause = " order by MESSAGE_DT ASC ";
	String fbFriendSelection = "FRIEND_FB_USERIDS =?  AND MESSAGE_ID != 0  AND MSG_TYPE = \"fb\"";
	String groupByClause = " GROUP BY MESSAGE_ID";
	/**
	 * Field initializers run in declaration order, so fbFriendSelection and groupByClause must
	 * stay above this line, or the query would be built with "null" in their place.
	 */
	String fbFriendQuery = "select * from MessageTable WHERE " + this.fbFriendSelection + groupByClause;
	/**
	 * One slot, matching the single ? placeholder in fbFriendSelection.
	 */
	String[] selectionArgs = new String[1];



	/**
	 * Entry point for every chat event on this controller. Every path returns false, so callers
	 * learn results only through handleNetworkEvent2 callbacks or queued network requests. Cases
	 * 16 and 136 use break instead of return and so continue into the read handling after the
	 * switch.
	 */
	@Override
	public boolean onRequest(int eventType, ServiceRequest reqDataMap) {
		FileLogger appCore = WelravoApp.getAppCore();
		appCore.setTag(modelName);
		// Only 1 to 188 are accepted. Zero and larger values are rejected here, and any other
		// value without a case reaches default and returns false.
		if (eventType == 0 || eventType > 188) {
			if (Engine.DEBUG) {
				appCore.error("handleUIEvent() : invalid event type");
			}
			return false;
		}

		if(Engine.DEBUG) appCore.info("handleUIEvent() : Handling UI event Type : "+ eventType);
		Engine engRef = Engine.getInstance();

		switch (eventType) {
			case 5: {
				RequestBean rqstBean = getRequestBean3(eventType,
						reqDataMap);
				if (rqstBean == null) {
					if (Engine.DEBUG)
						appCore.error("handleUIEvent() : FETCHMSG : Request bean is found null");
					return false;
				}
				if (reqDataMap == null) {
					reqDataMap = new ServiceRequest();
				}
				reqDataMap.requestBean = rqstBean;
				requestToNetwork(eventType, reqDataMap);
				return false;
			}

			case 6: {
				if (reqDataMap != null) {
					MessageBean mBean = (MessageBean) reqDataMap.payload;
					if (mBean != null) {
						if (Common.isDeviceOnline(WelravoApp.getAppContext())) {
							// The file name is based on the current time, e.g.
							// record1700000000000.wav. Flow "r" puts it under the received
							// directory and "s" under the sent directory. Any other flow leaves
							// the local path unchanged.
							String remoteUrl = "record" + System.currentTimeMillis() + ".wav";
							reqDataMap.fileName = remoteUrl;
							// add this request to queue
							if (mBean.getMessageFlow().equalsIgnoreCase("r")) {
								mBean.setMessageLocalPath(engRef
										.getConfigurationReader().getReceivedDir()
										+ File.separator + remoteUrl);
							} else if (mBean.getMessageFlow()
									.equalsIgnoreCase("s")) {
								mBean.setMessageLocalPath(engRef
										.getConfigurationReader().getSentDir()
										+ File.separator + remoteUrl);
							}
							reqDataMap.payload = mBean;
							requestToNetwork(eventType, reqDataMap);
						} else {
							if (Engine.DEBUG)
								appCore.info("Inside handleUIEvent : DOWNLOADVOICE : Network not available");
						}
					}
				}
				return false;
			}

			// Read event: break, not return, so the shared read handling after the switch runs
			// with this reqDataMap.
			case 16: {
				break;
			}

			case 22:
			case 58: {
				// Only messages that already have a server id are sent.
				if (reqDataMap != null && ((MessageBean) reqDataMap.payload).getMessageId() != 0L) {
					reqDataMap.requestBean = getRequestBean3(eventType, reqDataMap);
					// Any result other than 101 from queuing marks all sending messages as failed.
					if (101 != requestToNetwork(eventType, reqDataMap)) {
						engRef.getPresence().markSendingMessagesFailed();
					}
				}
				return false;
			}

			case 24: {
				if (reqDataMap != null) {
					// Not applicable.
					ArrayList<Long> messageIdsList = reqDataMap.messageIds;
					// Not applicable.
					if (messageIdsList != null && messageIdsList.size() > 0) {
						ChatListResult engResp = new ChatListResult();
						reqDataMap.requestBean = getRequestBean3(eventType, reqDataMap);
						// Bulk delete notifies the UI before the request is queued, with a result
						// whose responseCode is left unset.
						engRef.handleNetworkEvent2(24, engResp);
						requestToNetwork(eventType, reqDataMap);
						return false;
					}
					BaseBean payload = reqDataMap.payload;
					if (payload != null) {
						MessageBean mBean = (MessageBean) payload;
						ChatListResult engResp = new ChatListResult();
						// A message id of 0 means the message never reached the server. It is
						// deleted locally by guid and an "ok" response with code 100 is
						// synthesized, with no network request.
						if (mBean.getMessageId() == 0L) {
							engRef.getPresence().deleteMessageByGuid(mBean.getMessageGuid());
							refreshChatMessages(uiEventType);
							ResponseBean eventRespBean = new DeleteMsgResponse();
							eventRespBean.setStatus("ok");
							engResp.responseCode = 100;
							engResp.responseBean = eventRespBean;
							Boolean revoke = reqDataMap.revoke;
							engRef.handleNetworkEvent2(24, engResp);
							return false;
						}
						reqDataMap.requestBean = getRequestBean3(eventType, reqDataMap);
						requestToNetwork(eventType, reqDataMap);
						return false;
					}
				}
				return false;
			}

			case 30: {
				RequestBean requestBean = getRequestBean3(eventType, reqDataMap);
				if (reqDataMap == null) {
					reqDataMap = new ServiceRequest();
				}
				reqDataMap.requestBean = requestBean;
				requestToNetwork(eventType, reqDataMap);
				return false;
			}

			case 38: {
				clearCache();
				ChatListResult engResp = new ChatListResult();
				ArrayList<BaseBean> tiles = ChatTilesDataManager.getInstance().getAllTiles(false);
				// With no tiles and no blog items, responseCode keeps ChatListResult's initial
				// value.
				if (tiles == null || tiles.size() <= 0) {
					ArrayList<BaseBean> blogList = this.blogItems;
					if (blogList != null && blogList.size() > 0) {
						engResp.responseCode = 100;
					}
				} else {
					engResp.responseCode = 100;
				}
				if (Engine.DEBUG)
					appCore.debug("handleUIEvent() GETCONVERSATIONLIST engResp calling sendNotificationToUi : " + engResp);
				// suppressUiUpdates blocks only the notification. The cache is cleared regardless.
				if (!engRef.suppressUiUpdates) {
					engRef.handleNetworkEvent2(38, engResp);
				}
				return false;
			}

			case 39: {
				if (reqDataMap != null) {
					currentConversation = (ConversationBean) reqDataMap.payload;
					loadChatMessages();
					ArrayList<MessageBean> messages = ConversationDataManager.getInstance().getMessages();
					ChatListResult engResp = new ChatListResult();
					// 100 when the conversation has messages, otherwise -10005. Cases 48, 49 and
					// 87 use the same pair.
					if (messages.size() > 0) {
						engResp.responseCode = 100;
					} else {
						engResp.responseCode = -10005;
					}
					engRef.handleNetworkEvent2(eventType, engResp);
				}
				return false;
			}

			case 42:
			case 43:
			case 127: {
				RequestBean requestBean = getRequestBean3(eventType, reqDataMap);
				if (reqDataMap == null) {
					reqDataMap = new ServiceRequest();
				}
				reqDataMap.requestBean = requestBean;
				if (Engine.DEBUG)
					appCore.info("SendVoiceMsg : Adding Sending Voice Msg To Network Queue  : " + System.currentTimeMillis());
				requestToNetwork(eventType, reqDataMap);
				return false;
			}

			case 48: {
				if (reqDataMap != null) {
					currentConversation = (ConversationBean) reqDataMap.payload;
					deleteConversation();
					ChatListResult engResp = new ChatListResult();

					if (ConversationDataManager.getInstance().getItemCount() > 0) {
						engResp.responseCode = 100;
					} else {
						engResp.responseCode = -10005;
					}
					engRef.handleNetworkEvent2(eventType, engResp);
				}
				return false;
			}

			case 49: {
				if (reqDataMap != null) {
					currentConversation = (ConversationBean) reqDataMap.payload;
					loadConversationHistory();
					ChatListResult engResp = new ChatListResult();
					ArrayList<BaseBean> history = beanList;
					if (history != null && history.size() > 0) {
						engResp.responseCode = 100;
					} else {
						engResp.responseCode = -10005;
					}
					engRef.handleNetworkEvent2(eventType, engResp);
				}
				return false;
			}

			case 60: {
				if (reqDataMap != null && ((MessageBean) reqDataMap.payload).getMessageId() != 0L) {
					reqDataMap.requestBean = getRequestBean3(eventType, reqDataMap);
					requestToNetwork(eventType, reqDataMap);
				}
				return false;
			}

			case 62: {
				RequestBean requestBean = getRequestBean3(eventType, reqDataMap);
				if (reqDataMap == null) {
					reqDataMap = new ServiceRequest();
				}
				reqDataMap.requestBean = requestBean;
				requestToNetwork(eventType, reqDataMap);
				return false;
			}

			case 64: {
				if (Engine.DEBUG) appCore.debug("Inside SENDALLMESSAGE");
				if (Engine.DEBUG)
					appCore.info("SendVoiceMsg : Inside Handle Event of Send Voice at : " + System.currentTimeMillis());
				// When uiEventType is 28 the message belongs to lastConversation, not
				// currentConversation.
				ConversationBean conversation = 28 == uiEventType ? lastConversation : currentConversation;
				if (reqDataMap != null) {
					BaseBean payload = reqDataMap.payload;
					if (payload != null) {
						// The message is queued before the connectivity check, so it is kept, and
						// shown as failed, while offline.
						addPendingMessage(payload, conversation);
						if (!Common.isDeviceOnline(WelravoApp.getAppContext())) {
							if (Engine.DEBUG) appCore.debug("Inside SENDALLMESSAGE : Net Not Available");
							engRef.getPresence().markSendingMessagesFailed();
						} else if (!fetchInProgress) {
							// Stored pending messages are reloaded only when the in-memory queue
							// is empty.
							if (pendingMessages.size() == 0) {
								loadPendingMessages();
							}
							sendPendingMessages();
						}
						refreshChatMessages(uiEventType);
						clearCache();
						engRef.handleNetworkEvent2(64, new ChatListResult());
						return false;
					}
				}
				if (Common.isDeviceOnline(WelravoApp.getAppContext()) && !fetchInProgress) {
					if (pendingMessages.size() == 0) {
						loadPendingMessages();
					}
					if (pendingMessages.size() != 0) {
						sendPendingMessages();
						return false;
					}
				}
				return false;
			}

			case 66: {
				if (reqDataMap != null) {
					if (Engine.DEBUG) appCore.debug("EventType : DELETEMSGONNOTIFY");
					ChatListResult engResp = new ChatListResult();
					NotificatonResp notObj = (NotificatonResp) reqDataMap.payload;
					engRef.getPresence().deleteMessageById(Long.parseLong(notObj.getMsg_id()), WelravoApp.getAppContext());
					engResp.responseCode = 100;
					refreshChatMessages(uiEventType);
					engRef.handleNetworkEvent2(eventType, engResp);
				}
				return false;
			}

			case 67: {
				handleUIEvent2(eventType, reqDataMap);
				return false;
			}

			case 69: {
				RequestBean requestBean = getRequestBean3(eventType, reqDataMap);
				if (reqDataMap == null) {
					reqDataMap = new ServiceRequest();
				}
				reqDataMap.requestBean = requestBean;
				requestToNetwork(eventType, reqDataMap);
				return false;
			}

			case 73: {
				if (reqDataMap != null) {
					new RequestBean();
					MessageBean mBean = (MessageBean) reqDataMap.payload;
					if (mBean != null) {
						if (mBean.getMessageId() == 0L) {
							return false;
						}
						new ArrayList<>().add(mBean);
						ReadMsgs readMsgRequest = new ReadMsgs();
						ArrayList<Long> msgIds = new ArrayList<>();
						String msgIdsType;
						// "iv" needs a non-celebrity type and either isIVMsg or a non-null
						// contentType. A celebrity message, or a null type with isIVMsg false,
						// gives "vb".
						if (!"celebrity".equals(mBean.contentType) && (mBean.isIVMsg || mBean.contentType != null)) {
							msgIdsType = "iv";
						} else {
							msgIdsType = "vb";
						}
						readMsgRequest.setMsg_ids_type(msgIdsType);
						mBean.setMessageReadCount(mBean.getMessageReadCount() + 1);
						msgIds.add(Long.valueOf(mBean.getMessageId()));
						String msgId = String.valueOf(mBean.getMessageId());
						readMsgRequest.setMsg_ids(msgIds);
						readMsgRequest.setEventType(eventType);
						readMsgRequest.setUser_secure_key(engRef.getConfigurationReader().getUserSecureKey());
						// The message is marked read locally and the UI is refreshed before, and
						// regardless of, any server request.
						engRef.getPresence().markMessagesRead(msgId);
						ChatTilesDataManager.getInstance().setNeedsRebuildGlobal(true);
						ChatTilesDataManager.getInstance().voiceMailDirty = true;
						ChatTilesDataManager.getInstance().missedCallDirty = true;
						clearCache();
						engRef.handleNetworkEvent2(16, new ChatListResult());
						// Only non-group "iv" reads reach the server. The id joins the persisted
						// store and every stored id is sent, as in the shared read handling.
						if (!"g".equals(mBean.receiverType) && !"vb".equals(msgIdsType)) {
							if (!TextUtils.isEmpty(msgId)) {
								CommaSeparatedIdStore.getInstance().addIds(msgId);
								ArrayList<Long> msgIdsToMarkRead = CommaSeparatedIdStore.getInstance().loadIds();
								if (msgIdsToMarkRead != null && !msgIdsToMarkRead.isEmpty()) {
									readMsgRequest.setMsg_ids(msgIdsToMarkRead);
									reqDataMap.requestBean = readMsgRequest;
									reqDataMap.payload = mBean;
									requestToNetwork(eventType, reqDataMap);
								}
							}
							if ("vsms".equals(mBean.contentType)) {
								Engine.getInstance().directoryHelper.vsmsReadCount++;
							}
							return false;
						}
						return false;
					}
					if (Engine.DEBUG) {
						appCore.error("handleUIEvent() : Message bean is null");
						return false;
					}
				}
				return false;
			}

			case 86: {
				if (reqDataMap != null) {
					ArrayList messageList = reqDataMap.messageList;
					if (messageList != null && messageList.size() > 0) {
						ArrayList<MessageBean> list = new ArrayList<>();

						int listSize = reqDataMap.messageList.size();
						for (int i = 0; i < listSize; i++) {
							// Copied into a typed list because messageList is a raw ArrayList.
							list.add((MessageBean) reqDataMap.messageList.get(i));
						}
						engRef.getPresence().insertMessages(list);
						return false;
					}
				}
				return false;
			}

			case 87: {
				if (reqDataMap != null) {
					currentConversation = (ConversationBean) reqDataMap.payload;
					loadFacebookChatList();
					ChatListResult engResp = new ChatListResult();
					ArrayList<BaseBean> fbBeans = this.beans;
					if (fbBeans != null && fbBeans.size() > 0) {
						engResp.responseCode = 100;
					} else {
						engResp.responseCode = -10005;
					}
					engRef.handleNetworkEvent2(eventType, engResp);
				}
				return false;
			}

			case 88: {
				// && binds tighter than ||, so this returns at once when a payload is present or
				// logging is off. Only a debug build with a missing payload logs, and nothing else
				// is done either way.
				if (reqDataMap != null && reqDataMap.payload != null || !Engine.DEBUG) {
					return false;
				}
				appCore.error("handleUIEvent() : SENDFBPOSTMESSAGES Event object is null");
				return false;
			}

			case 90: {
				Log.v("tag", "--------------called-----conversation 1171");
				if (Engine.DEBUG) {
					appCore.debug("Calling saveMessageLocally() handleUIEvent() EventType.SAVEMSGLOCALLY");
				}
				saveMessageLocally(true, false, true);
				if (Engine.DEBUG) {
					appCore.debug("After saveMessageLocally() handleUIEvent() EventType.SAVEMSGLOCALLY");
				}
				return false;
			}

			case 109: {
				RequestBean requestBean = getRequestBean3(eventType, reqDataMap);
				if (reqDataMap != null) {
					reqDataMap.requestBean = requestBean;
					requestToNetwork(eventType, reqDataMap);
				}
				return false;
			}

			case 113: {
				if (reqDataMap != null) {
					ChatListResult engResp = new ChatListResult();
					engResp.responseCode = loadPendingTranscriptions();
					// -10005 means no pending transcriptions locally, so event 115 fetches them.
					// The UI hears back here only when posting returns -10006.
					if (engResp.responseCode == -10005) {
						int result = engRef.postEvent(1, 115, null);
						if (result == -10006) {
							engResp.responseCode = result;
							engRef.handleNetworkEvent2(eventType, engResp);
						}
						return false;
					}
					engRef.handleNetworkEvent2(eventType, engResp);
				}
				return false;
			}

			case 115: {
				ServiceRequest requestData = new ServiceRequest();
				requestData.requestBean = getRequestBean3(115, null);
				// The UI is told -10006, under event 113, only when queuing the fetch itself
				// returns -10006.
				if (requestData.requestBean == null || -10006 != requestToNetwork(eventType, requestData)) {
					return false;
				}
				ChatListResult engResp = new ChatListResult();
				engResp.responseCode = -10006;
				engRef.handleNetworkEvent2(113, engResp);
				return false;
			}

			case 120: {
				if (reqDataMap != null) {
					List params = reqDataMap.params;
					if (params != null && params.size() > 0) {
						handleConversationUpdate((String) params.get(0));
					}
				}
				// Code 100 is reported even when no conversation id was given.
				ChatListResult engResp = new ChatListResult();
				engResp.responseCode = 100;
				engRef.handleNetworkEvent2(eventType, engResp);
				return false;
			}

			case 129: {
				if (reqDataMap != null) {
					// The lookup is kept in groupInfo, and the store entry is removed only after
					// the UI has been notified.
					groupInfo = engRef.getGroupsModel().findGroupInfo(reqDataMap.groupId);
					ChatListResult engResp = new ChatListResult();
					engResp.responseCode = 100;
					engRef.handleNetworkEvent2(129, engResp);
					engRef.getGroupStore().removeGroupInfo(reqDataMap.groupId);
				}
				return false;
			}

			case 136: {
				ArrayList<Long> offlineReads = CommaSeparatedIdStore.getInstance().loadIds();
				if (Engine.DEBUG) appCore.debug("handleUIEvent OFFLINE_READ_MSG :: offlineReads ");
				if (offlineReads != null && !offlineReads.isEmpty()) {
					ReadMsgs readMsgRequest = new ReadMsgs();
					readMsgRequest.setMsg_ids(offlineReads);
					readMsgRequest.setMsg_ids_type("iv");
					readMsgRequest.setEventType(16);
					readMsgRequest.setUser_secure_key(engRef.getConfigurationReader().getUserSecureKey());
					ServiceRequest requestData = new ServiceRequest();
					requestData.requestBean = readMsgRequest;
					this.requestToNetwork(16, requestData);
					// Once the stored ids are queued, break continues into the shared read
					// handling with the caller's reqDataMap. With no stored ids it returns without
					// reaching that block.
					break;
				}
				return false;
			}

			case 145: {
				if (reqDataMap != null) {
					new RequestBean();
					MessageBean mBean = (MessageBean) reqDataMap.payload;
					if (mBean != null) {
						// Transcriptions are saved only for messages that have a server id.
						if (mBean.getMessageId() == 0L) {
							return false;
						}
						if (Engine.DEBUG)
							appCore.debug(" SAVE_TRANSCRIPTION mBean.transcription : "+mBean.transcription);
						engRef.getPresence().saveTranscription(mBean.getMessageId(), mBean.transcription);
						refreshChatMessages(uiEventType);
						engRef.handleNetworkEvent2(145, new ChatListResult());
						return false;
					}
					if (Engine.DEBUG) {
						appCore.error("handleUIEvent() : Message bean is null");
						return false;
					}
				}
				return false;
			}

			case 148: {
				String respJson = reqDataMap.json;
				try {
					// update_msgid carries a send response as JSON. Its status is forced to "ok"
					// and only the first entry of msgs is used.
					if ("update_msgid".equals(reqDataMap.action)) {
						SendMessageResponse response = jsonMapper.readValue(respJson, SendMessageResponse.class);
						response.setStatus("ok");
						MsgsRes msgsRes = (MsgsRes) response.getMsgs().get(0);
						// The guid is dropped from the status monitor before the response is
						// applied.
						StatusUpdateThread.getInstance().removeMessage(msgsRes.getGuid());
						handleSendMessageResponse(response, eventType, msgsRes.getGuid(), 100, true);
						return false;
					}
					if ("update_status".equals(reqDataMap.action)) {
						// For update_status and update_err_status, json carries a bare guid, not
						// JSON.
						String guid = reqDataMap.json;
						engRef.getPresence().markMqttRetried(guid);
						if (Engine.DEBUG) {
							appCore.debug("publishData :: mqtt retry updated");
						}
						return false;
					}
					// Failure is written both to storage, as status 3, and through
					// markMessageFailed before the UI refresh.
					if ("update_err_status".equals(reqDataMap.action)) {
						String guid = reqDataMap.json;
						engRef.getPresence().updateMessageStatus(3, guid);
						System.out.println("MqttMonitorThread :: updating message to failed :: " + guid);
						markMessageFailed(guid);
						refreshChatMessages(uiEventType);
						ChatListResult engResp = new ChatListResult();
						engResp.responseCode = 100;
						if (Engine.DEBUG)
							appCore.debug("handleUIEvent() NEW_MSG_MQTT engResp calling sendNotificationToUi : " + engResp);
						engRef.handleNetworkEvent2(eventType, engResp);
					}
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					if (Engine.DEBUG) {
						appCore.error("handle UI event() NEW_MSG_MQTT e :" + e);
					}
					FirebaseCrashlytics.getInstance().recordException(e);
					return false;
				}
			}

			case 149: {
				String updateJson = reqDataMap.json;
				try {

					JSONObject object = new JSONObject(updateJson);
					// "activity" is required, and its absence throws into the catch below.
					// msg_guid and msg_id are optional.
					String activity = object.getString("activity");
					String guid = null;
					if (object.has("msg_guid")) {
						guid = object.getString("msg_guid");
					}
					Long msgId = null;
					boolean updated = false;
					if (object.has("msg_id")) {
						msgId = Long.parseLong(object.getString("msg_id"));
					}
					if ("delete".equals(activity)) {
						String reason = object.getString("reason");
						// A reason containing "revoke", in any case, revokes the message. Any
						// other reason deletes it by id.
						if (reason != null && reason.toLowerCase().contains("revoke")) {
							engRef.getPresence().revokeMessage(msgId);
						} else {
							engRef.getPresence().deleteMessageById(msgId.longValue(), WelravoApp.getAppContext());
						}
						dismissNotification();
						refreshChatMessages(uiEventType);
						updated = true;
					} else {
						ArrayList<String> seenList = new ArrayList<>();
						seenList.add(activity);
						// Any non-delete activity is stored as a message flag, matched by guid
						// when given, otherwise by id.
						ContentValues contentValues = buildMessageFlagValues(seenList);
						updateMessageState(msgId, activity, contentValues);
						int count = -1;
						if (guid != null) {
							count = Engine.getInstance().getPresence().updateMessageByGuid(contentValues, guid);
						} else {
							count = Engine.getInstance().getPresence().updateMessageById(contentValues, msgId.longValue());
						}
						// The UI is refreshed only if at least one row changed.
						if (count <= 0) {
							updated = false;
						} else {
							updated = true;
						}
					}
					if (updated) {
						ChatTilesDataManager.getInstance().refresh();
						refreshChatMessages(uiEventType);
						ChatListResult engResp = new ChatListResult();
						engResp.responseCode = 100;
						if (Engine.DEBUG)
							appCore.debug("handleUIEvent() UPD_MSG_MQTT engResp calling sendNotificationToUi: " + engResp);
						engRef.handleNetworkEvent2(eventType, engResp);
					}
					Long activityId = null;
					if (object.has("msg_activity_id")) {
						activityId = Long.valueOf(object.getLong("msg_activity_id"));
					}
					// The push-notification event is added whether or not anything was updated.
					PushNotificationHandler.addEventForPN(5, null, activityId, false);
					Long mid = null;
					if (object.has("mid")) {
						mid = object.getLong("mid");
					}
					if (object.has("events")) {
						PushEventHandler.getInstance().handleNotification(object.getString("events"), "5", mid);
					}
					if (Engine.DEBUG) {
						appCore.debug("handleUIevent EventType.UPD_MSG_MQTT : ");
					}
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					if (Engine.DEBUG) {
						appCore.error("handle UI event() UPD_MSG_MQTT e :" + e);
					}
					FirebaseCrashlytics.getInstance().recordException(e);
					return false;
				}
			}

			case 159: {
				ConfigurationReader reader = Engine.getInstance().getConfigurationReader();
				// Holding the pending-delete lock keeps the stored JSON from changing while it is
				// read.
				synchronized (reader.getPendingDeleteLock()) {
					String pendingDeletes = reader.getPendingDeleteJson();
					if (!TextUtils.isEmpty(pendingDeletes)) {
						try {
							JSONObject object = new JSONObject(pendingDeletes);
							Iterator<String> keys = object.keys();
							// Each entry needs MESSAGE_ID and isRevoke and is re-posted as a
							// delete event (24). A parse error stops the remaining entries, but
							// those already posted stay posted.
							while (keys.hasNext()) {
								JSONObject deleteItem = object.getJSONObject(keys.next());
								MessageBean mBean = new MessageBean();
								mBean.setMessageId(deleteItem.getLong("MESSAGE_ID"));
								ServiceRequest requestData = new ServiceRequest();
								requestData.payload = mBean;
								requestData.revoke = deleteItem.getBoolean("isRevoke");
								engRef.postEvent(1, 24, requestData);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return false;
				}
			}

			case 166: {
				if (reqDataMap != null) {
					BaseBean payload = reqDataMap.payload;
					if (payload != null) {
						TransBean transBean = (TransBean) payload;
						transBean.setTransReqStatus("q");
						// An existing guid is kept, so a repeated request reuses it. Only an empty
						// one gets a fresh UUID.
						if (TextUtils.isEmpty(transBean.getTransGuid()))
							transBean.setTransGuid(Common.generateUuid());
						// Status "q" is stored before the request is queued.
						int rowUpdateCount = Engine.getInstance().getPresence().updateTranscription(transBean.getMessageId(), transBean.getTransReqStatus(), transBean.getTransGuid(), null, -1, -1);
						if (Engine.DEBUG)
							appCore.info("TRANSCRIBE MSG : Row update count " + rowUpdateCount);
						reqDataMap.requestBean = getRequestBean3(eventType, reqDataMap);
						requestToNetwork(eventType, reqDataMap);
						return false;
					}
				}
				// A missing payload is reported as -10003.
				ChatListResult engResp = new ChatListResult();
				engResp.responseCode = -10003;
				engRef.handleNetworkEvent2(eventType, engResp);
				return false;
			}

			case 167: {
				if (reqDataMap != null) {
					String respJson = reqDataMap.json;
					if (respJson != null) {
						try {
							TranscribeMsgRespBean respbean = jsonMapper.readValue(respJson, TranscribeMsgRespBean.class);
							if (respbean.isStatusOkay()) {
								int rowUpdateCount = Engine.getInstance().getPresence().updateTranscription(respbean.getMsg_id(), respbean.getTrans_status(), respbean.getGuid(), respbean.getTrans_text(), respbean.getScore(), -1);
								if (Engine.DEBUG)
									appCore.info("TRANSCRIBE MSG : Row update count " + rowUpdateCount);
								// Counters and max message id advance only for a completed ("c")
								// transcript that changed a row.
								if ("c".equals(respbean.getTrans_status()) && rowUpdateCount > 0) {
									Engine.getInstance().getConfigurationReader().setMaxMsgId(respbean.getMsg_id());
									Engine.getInstance().directoryHelper.voiceToTextCount++;
									Common.trackMixpanelEvent("Voice-to-text received");
								}
							} else if ("error".equals(respbean.getStatus())) {
								// With retry_on_error the message is reset to "n", otherwise
								// marked "e".
								int size = respbean.isRetry_on_error()
										? Engine.getInstance().getPresence().updateTranscription(respbean.getMsg_id(), "n", respbean.getGuid(), null, -1, -1)
										: Engine.getInstance().getPresence().updateTranscription(respbean.getMsg_id(), "e", respbean.getGuid(), null, -1, -1);
								if (Engine.DEBUG)
									appCore.info("TRANSCRIBE MSG : Error err_code " + respbean.getErr_code() + "Msg update count " + size);
							}
							// Only a positive msg_activity_id adds a push-notification event.
							if (respbean.msg_activity_id > 0L) {
								if (Engine.DEBUG)
									appCore.info("TRANSCRIBE MSG : msg_activity_id " + respbean.msg_activity_id);
								PushNotificationHandler.addEventForPN(5, null, Long.valueOf(respbean.msg_activity_id), false);
							}
							String vsmsLimits = respbean.getVsms_limits();
							if (!TextUtils.isEmpty(vsmsLimits))
								engRef.getConfigurationReader().setVsmsLimits(vsmsLimits);
							ChatTilesDataManager.getInstance().voiceMailDirty = true;
							clearCache();
							refreshChatMessages(uiEventType);
							ChatListResult engResp = new ChatListResult();
							engResp.responseBean = respbean;
							engRef.handleNetworkEvent2(eventType, engResp);
							return false;
						} catch (IOException e1) {
							e1.printStackTrace();
							if (Engine.DEBUG)
								appCore.error("handle UI event() UPDATE_TRANS_MSG e :" + e1);
							FirebaseCrashlytics.getInstance().recordException(e1);
							return false;
						}
					}
				}
				return false;
			}

			case 168: {
				if (reqDataMap != null) {
					BaseBean payload = reqDataMap.payload;
					if (payload != null) {
						TransBean transBean = (TransBean) payload;
						int rowUpdateCount = Engine.getInstance().getPresence().updateTranscriptionRate(transBean.getMessageId(), transBean.getTransRate());
						if (Engine.DEBUG)
							appCore.info("RATE TRANSCRIBED MSG : Row update count " + rowUpdateCount);
						// The rating goes to the server only if it changed a stored row.
						if (rowUpdateCount > 0) {
							reqDataMap.requestBean = getRequestBean3(eventType, reqDataMap);
							requestToNetwork(eventType, reqDataMap);
						}
						return false;
					}
				}
				// A missing payload is reported as -10003.
				ChatListResult engResp = new ChatListResult();
				engResp.responseCode = -10003;
				engRef.handleNetworkEvent2(eventType, engResp);
				return false;
			}

			default:
				return false;
		}

		// Read-message handling shared by the read event and the offline read event
		if (reqDataMap != null) {
			// Activity reads: messageList holds the ids marked read and json holds the seen list.
			// Event 149 is sent to the UI only if at least one of them was non-empty.
			if (reqDataMap.isActivity) {
				String activityIds = MessageUtil.joinByComma(reqDataMap.messageList);
				boolean toRefresh;
				if (!TextUtils.isEmpty(activityIds)) {
					engRef.getPresence().markMessagesRead(activityIds);
					toRefresh = true;
				} else {
					toRefresh = false;
				}
				if (!TextUtils.isEmpty(reqDataMap.json)) {
					engRef.getPresence().markMessagesSeen(reqDataMap.json);
					toRefresh = true;
				}
				if (toRefresh) {
					engRef.handleNetworkEvent2(149, new ChatListResult());
					clearCache();
				}
			} else {
				try {
					ArrayList msgIdList = reqDataMap.messageList;
					if (Engine.DEBUG)
						appCore.info("Read msg request bean  : msgIdList " + msgIdList + " seenIdList : " + reqDataMap.json);

					boolean toRefresh;
					// Seen ids are applied before read ids, so a request with only a seen list
					// still triggers the refresh below.
					if (!TextUtils.isEmpty(reqDataMap.json)) {
						engRef.getPresence().markMessagesSeen(reqDataMap.json);
						toRefresh = true;
					} else {
						toRefresh = false;
					}
					String commaSeparatedList = MessageUtil.joinByComma(msgIdList);
					if (Engine.DEBUG)
						appCore.info("Read msg request bean  : commaSeparatedList " + commaSeparatedList);
					if (!TextUtils.isEmpty(commaSeparatedList)) {
						// Celebrity reads are marked only locally. No server request is queued and
						// the id store is left untouched.
						if ("celebrity".equals(reqDataMap.contactType)) {
							engRef.getPresence().markMessagesRead(commaSeparatedList);
							engRef.handleNetworkEvent2(16, new ChatListResult());
							ChatTilesDataManager.getInstance().setNeedsRebuildGlobal(true);
							ChatTilesDataManager.getInstance().missedCallDirty = true;
							ChatTilesDataManager.getInstance().voiceMailDirty = true;
							clearCache();
							return false;
						}
						// New ids are appended to the persisted store and the whole store is sent.
						// Ids whose earlier send never went out are retried together with these.
						// For example, stored 5,6 plus new 7 sends [5,6,7].
						CommaSeparatedIdStore.getInstance().addIds(commaSeparatedList);

						ArrayList<Long> msgIdsToMarkRead = CommaSeparatedIdStore.getInstance().loadIds();
						if (msgIdsToMarkRead != null && !msgIdsToMarkRead.isEmpty()) {
							ReadMsgs readMsgRequest = new ReadMsgs();
							readMsgRequest.setMsg_ids_type("iv");
							readMsgRequest.setEventType(eventType);
							readMsgRequest.setUser_secure_key(engRef.getConfigurationReader().getUserSecureKey());
							readMsgRequest.setMsg_ids(msgIdsToMarkRead);

							reqDataMap.requestBean = readMsgRequest;
							requestToNetwork(eventType, reqDataMap);
							engRef.getPresence().markMessagesRead(commaSeparatedList);
							toRefresh = true;
						}
					}
					if (toRefresh) {
						ChatTilesDataManager.getInstance().setNeedsRebuildGlobal(true);
						ChatTilesDataManager.getInstance().missedCallDirty = true;
						ChatTilesDataManager.getInstance().voiceMailDirty = true;
						clearCache();
						engRef.handleNetworkEvent2(16, new ChatListResult());
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (Engine.DEBUG) appCore.error("handle UI event() READMSG e :" + e);
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			}
		}
		return false;
	}
}
