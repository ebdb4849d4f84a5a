package com.welravo.instavoice.appcore;
import android.text.TextUtils;

import app.logging.FileLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.TransBean;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.reqbean.DeleteMsg;
import com.welravo.instavoice.reqbean.FavouriteReqBean;
import com.welravo.instavoice.reqbean.FetchIvUserVobolos;
import com.welravo.instavoice.reqbean.FetchMsg;
import com.welravo.instavoice.reqbean.FetchMsgActivityReq;
import com.welravo.instavoice.reqbean.FollowUnfollow;
import com.welravo.instavoice.reqbean.ForwardMsg;
import com.welravo.instavoice.reqbean.FromLocationReq;
import com.welravo.instavoice.reqbean.PostOnWall;
import com.welravo.instavoice.reqbean.RateTransReqBean;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.SendEmail;
import com.welravo.instavoice.reqbean.SendImage;
import com.welravo.instavoice.reqbean.TranscribeMsgReqBean;
import com.welravo.instavoice.reqbean.UploadPic;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ContactRepository;
import com.welravo.instavoice.utility.MessageUtil;
import com.welravo.instavoice.utility.ProfileUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

public class ChatMessageController extends BaseModel {
	private ConversationBean currentConversation = null;

	private ArrayList<BaseBean> beanList = null;

	private ArrayList<BaseBean> beans = null;

	/**
	 * Insertion order keeps pending messages in the order they were queued.
	 */
	private LinkedHashMap<String, MessageBean> pendingMessages = new LinkedHashMap<String, MessageBean>();

	private int fetchIndex = 0;

	private ConversationBean lastConversation = null;

	public int uiEventType = -1;

	private boolean loading = false;

	private ArrayList<BaseBean> tempBeans = null;

	/**
	 * Single placeholder query filled from selectionArgs. Rows with message id 0 are left out.
	 */
	String fbFriendSelection = "FRIEND_FB_USERIDS =?  AND MESSAGE_ID != 0  AND MSG_TYPE = \"fb\"";
	String[] selectionArgs = new String[1];
	private String[] pairSelectionArgs = new String[2];

	/**
	 * Replaces the contents of beans under the lock, keeping the same list object. A null argument
	 * leaves it empty.
	 */
	private void setBeanList(ArrayList<BaseBean> beanList) {
		acquireLock();
		if (this.beans == null) {
			this.beans = new ArrayList<BaseBean>();
		} else {
			this.beans.clear();
		}
		if (null != beanList) {
			this.beans.addAll(beanList);
		}
		releaseLock();
	}
	

	/**
	 * userIsInReceiverPage is true only in state 5, and only if no received message belongs to a
	 * receiver other than the open one. Sent messages are not checked. With no open conversation
	 * it stays true in state 5.
	 */
	private void showIvCommandNotification(ArrayList<MsgsRes> msgLIst) {
		Engine en = Engine.getInstance();
		try {
			int curSateCode = en.getEngineState().stateInfo.stateCode;
			boolean userIsInReceiverPage = false;
			if (curSateCode == 5) {
				userIsInReceiverPage = true;
				if (null != currentConversation) {
					// a received message from another receiver means the open chat is not the one concerned
					for (MsgsRes tempMsg:msgLIst) {
						if (!tempMsg.getMsg_flow().equalsIgnoreCase("r")) {
							continue;
						}

						if (!en.getPresence()
								.buildReceiverBean(tempMsg.getContact_ids(),
										tempMsg.getType())
								.getReceiverId().equals(currentConversation.getReceiverId())) {
							userIsInReceiverPage = false;
							break;
						}
					}
				}
			}
			if (Engine.DEBUG) {
				WelravoApp.getAppCore().debug("showNotificationForIvNewCommand() calling showNotification"
						+ " userIsInReceiverPage : "+userIsInReceiverPage);
			}
				showNotification2(userIsInReceiverPage,msgLIst,-1L);
		} catch (Exception e) {
			e.printStackTrace();
			if (Engine.DEBUG) {
				WelravoApp.getAppCore().error(
						"showNotificationForIvNewCommand() : Exception " + e);
			}
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	public RequestBean getRequestBean3(int eventType, ServiceRequest evObj) {
		FileLogger appCore = WelravoApp.getAppCore();
		appCore.setTag(modelName);
		if (Engine.DEBUG)
			appCore.error("getRequestBean() : eventType : " + eventType + " :evObj: " + evObj);

		Engine en = Engine.getInstance();
		RequestBean request = null;
		FromLocationReq fl = null;
		// Event types outside 0 to 187 return null. In-range types without a case also end with a
		// null request.
		if (eventType >= 0 && eventType < 188) {

			switch (eventType) {
				case 5: {
					// Without a user secure key no fetch request is built.
					if (TextUtils.isEmpty(en.getConfigReader()
							.getUserSecureKey())) {
						appCore.error("handleUIEvent() : getRequestBean() : User secure key is null");
						return null;
					}
					request = createFetchMsg(evObj);
					break;
				}


				case 9: {
					request = new UploadPic();
					request.setupRequest(eventType);
					request.setUser_secure_key(en.getConfigReader()
							.getUserSecureKey());
					break;

				}
				case 22:{
					request = new PostOnWall();
					request.setupRequest(eventType);
					request.setUser_secure_key(en.getConfigReader()
							.getUserSecureKey());
					PostOnWall postOnWallReq = (PostOnWall) request;
					if (evObj == null) {
						if (Engine.DEBUG) {
							appCore.error("getRequestBean() : null event object");
						}
						break;
					}
					MessageBean mBean = (MessageBean)evObj.payload;
					if (mBean != null) {
						postOnWallReq.setMsg_id(mBean.getMessageId());
						postOnWallReq.setType(evObj.type);
						if(mBean.messageType.equals("celebrity"))
						postOnWallReq.setMsg_type("vb");

					}
					break;
				}
				case 24:{
					request = new DeleteMsg();
					request.setupRequest(eventType);
					request.setUser_secure_key(en.getConfigReader()
							.getUserSecureKey());
					DeleteMsg deleteMsgReq = (DeleteMsg) request;
					if (evObj == null) {
						if (Engine.DEBUG) {
							appCore.error("getRequestBean() : null event object");
						}
						break;
					}
					if(evObj.msgIds != null && evObj.msgIds.size()>0) {
						deleteMsgReq.setMsg_ids(evObj.msgIds);
						if(evObj.isRevoke != null )
							deleteMsgReq.setIs_revoke(evObj.isRevoke);

					} else {
						if (evObj.payload == null)
							break;
						long msgId = ((MessageBean) evObj.payload).getMessageId();
						if (Engine.DEBUG) {
							appCore.debug("getRequestBean() : msgId :" + msgId);
						}
						deleteMsgReq.setMsg_id(msgId);
						if(evObj.isRevoke != null)
							deleteMsgReq.setIs_revoke(evObj.isRevoke);
					}
					break;
				}

				case 27: {
					request = new FollowUnfollow();
					request.setupRequest(eventType);
					request.setUser_secure_key(en.getConfigReader()
							.getUserSecureKey());
					break;
				}

				case 30: {

					if (evObj != null) {
						FetchIvUserVobolos rb = new FetchIvUserVobolos();
						request = rb;
						rb.setUser_secure_key(en.getConfigReader()
								.getUserSecureKey());
						MessageBean mBean = (MessageBean) evObj.payload;
						if (mBean != null) {
							rb.setUser_id(Long.parseLong(mBean.getReceiverId()));
							MessageBean lastVob = en.getPresence()
									.getLastMessageByReceiver(
											mBean.getReceiverId(), "r", "blog");
							// With no earlier received blog message, fetching starts from id 0. At
							// most 50 are asked for.
							if (lastVob == null)
								rb.setAfter_blog_id(0L);
							else
								rb.setAfter_blog_id(lastVob.getMessageId());
						}
						rb.setCount_limit(50);
						rb.setupRequest(eventType);
					}

					break;
				}

				case 42: {
					if (evObj != null) {
						MessageBean mBean = (MessageBean) evObj.payload;
						if (mBean != null) {
							request = buildSendVoiceRequest(evObj, mBean);
						}
					}
					break;

				}

				case 43: {
					if (Engine.DEBUG) {
						appCore.info("Inside SENDPENDING_TEXTMEGS : ");
					}
					if (evObj != null) {
						MessageBean mBean = (MessageBean) evObj.payload;
						if (mBean != null) {
							request = buildSendMsgRequest(mBean);
						}
					}
					break;

				}

				case 58: {
					ForwardMsg forwardReq = new ForwardMsg();
					MessageBean mBean = (MessageBean) evObj.payload;
					ArrayList contactIds = evObj.contacts;
					if (mBean != null) {
						// A celebrity message is forwarded as vb; every other type, vb included,
						// goes as iv.
						if (mBean.messageType.equalsIgnoreCase("celebrity")) {
							forwardReq.setMsg_type("vb");
						} else if (mBean.getMessageType().equalsIgnoreCase("vb")) {
							forwardReq.setMsg_type("iv");
						} else {
							forwardReq.setMsg_type("iv");
						}
						forwardReq.setGuid(mBean.getMessageGuid());
						forwardReq.setMsg_id(mBean.getMessageId());
						// Location stays null in the request when there is no message bean.
						fl = new FromLocationReq();
						fl.setLatitude(mBean.getLatitude());
						fl.setLocation_nm(mBean.getLocationName());
						fl.setLongitude(mBean.getLongitude());
						fl.setLocale(mBean.getLocaleStr());
					}
					forwardReq.setupRequest(58);
					forwardReq.setUser_secure_key(en.getConfigReader()
							.getUserSecureKey());
					forwardReq.setFetch_msgs(true);
					forwardReq.setSub_ser_id(0);
					forwardReq.setDef_ser_id(0);
					forwardReq.setContact_ids(contactIds);
					forwardReq.setContact_id(en.getConfigReader().getLoginId());
					forwardReq.setFetch_after_msgs_id((int) en.getConfigReader().getMaxMsgId().longValue());
					forwardReq.setFrom_location(fl);
					request = forwardReq;
					break;
				}

				case 60: {
					if (Engine.DEBUG) {
						appCore.debug("getRequestBean() MESSAGEACTIVITY");
					}
					FavouriteReqBean fvReq = new FavouriteReqBean();
					request = fvReq;
					fvReq.setupRequest(eventType);
					MessageBean mBean = (MessageBean) evObj.payload;
					if (mBean != null) {
						// update the like state locally and refresh the UI before the request is sent
						if (mBean.getActionType().equalsIgnoreCase("like")) {
							en.getPresence().updateMessageColumn(Long.valueOf(mBean.getMessageId()), 1, "MSG_LIKED");
							refreshChatMessages(uiEventType);
							EventResult result = new EventResult();
							result.resultCode = 100;
							en.notifyResult(eventType, result);
						} else if (mBean.getActionType().equalsIgnoreCase("unlike")) {
							en.getPresence().updateMessageColumn(Long.valueOf(mBean.getMessageId()), 0, "MSG_LIKED");
							refreshChatMessages(uiEventType);
							EventResult result = new EventResult();
							result.resultCode = 100;
							en.notifyResult(eventType, result);
						}
						fvReq.setMsg_id(mBean.getMessageId());
						fvReq.setActivity(mBean.getActionType());
						if (mBean.messageType.equalsIgnoreCase("celebrity")) {
							fvReq.setMsg_type("vb");
						} else {
							fvReq.setMsg_type("iv");
						}
						fvReq.setUser_secure_key(en.getConfigReader()
								.getUserSecureKey());
					}
					break;
				}

				case 69: {
					request = new FetchMsgActivityReq();
					FetchMsgActivityReq req = (FetchMsgActivityReq) request;
					req.setFetch_after_msg_activity_id(en.getConfigReader().getLastFetchedActivityId());
					request.setupRequest(eventType);
					request.setUser_secure_key(en.getConfigReader().getUserSecureKey());
					if (null != evObj)
						req.setSkip_activity_id(evObj.skipActivityId);
					break;
				}

				case 109: {
					// Reuses the SendEmail object passed in evObj and changes it in place rather
					// than creating a new request.
					request  = (SendEmail) evObj.requestObject;
					request.setupRequest(eventType);
					request.setUser_secure_key(en.getConfigReader()
							.getUserSecureKey());
					((SendEmail) request).setCmd("send_email");
					break;
				}

				case 115: {
					if (currentConversation == null) {
						return null;
					}
					FetchMsg fetchMsgReq = new FetchMsg();
					request = fetchMsgReq;
					fetchMsgReq.setupRequest(115);
					fetchMsgReq.setUser_secure_key(en.getConfigReader()
							.getUserSecureKey());
					// a negative id asks for the messages older than the given one
					long oldestMsgId = currentConversation.oldestMessageId;
					if (oldestMsgId > 0L) {
						// Example: an oldest id of 1200 is sent as -1200. With no known oldest
						// message (0 or below), Long.MIN_VALUE is sent instead.
						fetchMsgReq.setFetch_after_msgs_id(0L - oldestMsgId);
					} else {
						fetchMsgReq.setFetch_after_msgs_id(Long.MIN_VALUE);
					}
					// Reduced fetch pages 5 messages at a time; otherwise 25.
					if (en.reducedFetch) {
						fetchMsgReq.setFetch_max_rows(5);
					} else {
						fetchMsgReq.setFetch_max_rows(25);
					}
					// An iv receiver id must be numeric for parseLong. Other receivers go by
					// contact id.
					if (currentConversation.receiverType.equalsIgnoreCase("iv")) {
						fetchMsgReq.setFor_iv_user_id(Long.parseLong(currentConversation.receiverId));
						break;
					}
					fetchMsgReq.setFor_contact_id(currentConversation.receiverId);
					break;
				}

				case 127: {
					if (evObj != null) {
						MessageBean mBean = (MessageBean) evObj.payload;
						if (mBean != null) {
							request = buildSendImageRequest(evObj, mBean);
						}
					}
					break;

				}

				case 152: {
					if (Engine.DEBUG) {
						appCore.info("Inside SENDPENDING_TEXTMEGS : ");
					}
					if (evObj != null) {
						MessageBean mBean = (MessageBean) evObj.payload;
						if (mBean != null) {
							// This changes the type on the caller's bean itself, not on a copy,
							// before the same send request as event 43 is built.
							mBean.setMessageType("mc");
							request = buildSendMsgRequest(mBean);
						}
					}
					break;

				}

				case 166: {
					if (evObj != null && evObj.payload != null) {
						TransBean transBean = (TransBean) evObj.payload;
						TranscribeMsgReqBean transReq = new TranscribeMsgReqBean();
						request = transReq;
						transReq.setMsg_id(transBean.getMessageId());
						transReq.setGuid(transBean.getTransGuid());
						// A null check status counts as false, and chk_status is then left unset.
						if (transBean.getCheckStatus() != null && transBean.getCheckStatus()) {
							transReq.setChk_status(true);
						}
						transReq.setupRequest(eventType);
						break;
					}
					// Without a payload no transcription request is built.
					return null;
				}

				case 168: {
					if (evObj != null && evObj.payload != null) {
						TransBean transBean = (TransBean) evObj.payload;
						RateTransReqBean rateReq = new RateTransReqBean();
						request = rateReq;
						rateReq.setMsg_id(transBean.getMessageId());
						rateReq.setRating(transBean.getTransRate());
						rateReq.setupRequest(eventType);
						break;
					}
					return null;
				}

				default:
					break;
			}// end of switch

		} else {
			if (Engine.DEBUG)
				appCore.error("getRequestBean() : invalid event type");
			return null;

		}

		return request;

	}
	
	private RequestBean buildSendImageRequest(ServiceRequest evObj,
			MessageBean msgBean) {
		SendImage request = new SendImage();

		Engine en = Engine.getInstance();

		ConfigurationReader config = en.getConfigReader();
		FromLocationReq fl = new FromLocationReq();
		// Location fields are filled only when a location name exists; otherwise an empty
		// FromLocationReq is still attached.
		if (msgBean != null && msgBean.getLocationName() != null) {

			fl.setLatitude(msgBean.getLatitude());
			fl.setLongitude(msgBean.getLongitude());
			fl.setLocale(msgBean.getLocaleStr());
			fl.setLocation_nm(msgBean.getLocationName());
		}
		request.setAnnotation(msgBean.getAnnotation());
		request.setType(msgBean.getMessageType());
		request.setMsg_type(msgBean.getMessageContentType());
		request.setGuid(msgBean.getMessageGuid());
		// The request is set up as type 126, although this builder is reached from event 127.
		request.setupRequest(126);
		request.setUser_secure_key(config.getUserSecureKey());
		request.setMsg_format(msgBean.getMediaFormat());

		ArrayList<ContactIdList> contactList = Common.buildContactIdList(msgBean, false);

			if(msgBean.getFriendFBUserId() != null)
				request.setFriend_fb_user_ids(msgBean.getFriendFBUserId());

		request.setContact_ids(contactList);
		request.setFetch_msgs(true);
		request.setFetch_after_msgs_id(config.getMaxMsgId());
		request.setFrom_location(fl);
		request.setSub_ser_id(0);
		request.setDef_ser_id(0);
		request.setFetch_msg_activities(true);
		request.setFetch_after_msg_activity_id(Engine.getInstance().getConfigReader().getLastFetchedActivityId());
		request.setContact_id(en.getConfigReader().getLoginId());
		// Side effect: the local media path goes back to the caller through evObj, next to the
		// returned request.
		evObj.localPath = msgBean.getMessageLocalPath();
		request.setDuration(msgBean.getDuration());
		return request;
	}

	public boolean clearCurrentConversation()

	{
		// Dropping the conversation also drops its pending messages and withdrawn messages, and
		// refreshes the unread text count. Always returns true.
		currentConversation = null;
		clearPendingMsgQueue2();
		MessageUtil msgUtil = Engine.getInstance().getPresence();
		msgUtil.removeStaticWithdrawnMessages2();
		msgUtil.updateTextMessageReadCount();
		return true;
	}

	public void refreshChatMessages(int currentUiEventType) {
		FileLogger appCore = WelravoApp.getAppCore();
		appCore.setTag(modelName);
		try {
			if (Engine.DEBUG) {
				appCore.info("setChatMessagesForUI() : currentUiEventType : "
						+ currentUiEventType);
			}
			// Only ui event types 3, 4, 31, 1 and 16 cause a reload; others are logged and
			// ignored.
			if (3 == currentUiEventType) {
				if (Engine.DEBUG) {
					appCore.info("setChatMessagesForUI() : MyNotes list");
				}
				deleteConversation();
			} else if (4 == currentUiEventType) {
				if (Engine.DEBUG) {
					appCore.info("setChatMessagesForUI() : MyVobolo list");
				}
				loadVoboloMessages();
			}else if (31 == currentUiEventType) {
				if (Engine.DEBUG) {
					appCore.info("setChatMessagesForUI() : Facebook Post list");
				}
				loadFacebookChatList();
			}else if(1 == currentUiEventType || 16 == currentUiEventType){
				if (Engine.DEBUG) {
					appCore.info("setChatMessagesForUI() : Current chat list");
				}
				refreshConversation();

			} else {
				if (Engine.DEBUG) {
					appCore.info("setChatMessagesForUI() : Message type is not valid :"
							+ currentUiEventType);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (Engine.DEBUG) {
				appCore.error("setChatMessagesForUI() : exception caught "
						+ e);
			}
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Collects the IV users and groups of the given messages that are not known yet and
	 * queues the events that fetch their details.
	 * 
	 * @param msgList received messages
	 */
	private void identifyIvUsers(ArrayList<MsgsRes> msgList) {
		if (Engine.DEBUG) {
			WelravoApp.getAppCore().debug(
					" identifyIVUsers() msgList.size() : " + msgList.size());
		}
		if (null != msgList && !msgList.isEmpty()) {
			boolean makeFlagH = false;
			Engine engine = Engine.getInstance();
			HashSet<String> discoverIvUserList = new HashSet<String>();
			HashSet<String> discoverGroupFromSms = new HashSet<String>();

			HashMap<String, String> enqContact = new HashMap<String,String>();
			// When the IV user list is loaded, the ids are saved and the pending flag is cleared
			// first. Orphan receivers then join the discovery set along with the users found in
			// the messages.
			if (engine.getConfigReader().isLoadIvUserList()) {
				engine.getContactRepository().saveIvUserIds();
				engine.getConfigReader().setIvUsersPending(false);

				// orphan IV user ids are discovered as well
				HashSet<String> orphanUserIds = engine.getContactRepository().getOrphanReceiverIds();
				if (orphanUserIds != null && !orphanUserIds.isEmpty())
					discoverIvUserList.addAll(orphanUserIds);
			}

			for (MsgsRes msgsRes : msgList) {
				String type = msgsRes.getType();
				// Notes and fb messages have no IV contact to resolve.
				if ("notes".equals(type))
					continue;
				if ("fb".equals(type))
					continue;
				ArrayList<ContactIdList> contactIdList = null;
				// Sent messages take the recipients and received ones the senders. Any other flow
				// leaves the list null, and markIvContacts is then skipped.
				if (msgsRes.getMsg_flow().equals("s")){
					contactIdList = msgsRes.getRecipient_contact_ids();
				}else if(msgsRes.getMsg_flow().equals("r")){
					contactIdList = msgsRes.getSender_contact_ids();
				}


				ArrayList<ContactIdList> senderContactIdList = msgsRes.getContact_ids();
				if (senderContactIdList == null)
					continue;
				// the last contact that is not the user's own id
				String contact = null;
				String contactType = null;
				String contactId =null;
				for (ContactIdList temp : senderContactIdList) {
					String tempName = temp.getContact();
					if(!TextUtils.isEmpty(tempName)){
						if(!tempName.equalsIgnoreCase(engine.getConfigReader().getIvUserIdStr())){
							contact = temp.getContact();
							contactType = temp.getType();
							contactId =temp.getContact_id();

						}
					}
				}

				// Set only when the contact was unknown and had a contact list. It is cleared
				// again below if the user still has to be enquired about, so an unconfirmed
				// contact never enters the stored set.
				boolean mandatoryMarked = false;
				if ("iv".equals(contactType)) {
					if (!ContactRepository.isInStoredSet(contact)
							&& (null != contactIdList && !contactIdList
									.isEmpty()))
						mandatoryMarked = markIvContacts(contact, contactIdList);
					// unknown user, or a sender phone number that is not stored yet: enquire about the user
					if (!ContactRepository.isInStoredSet(contact)
							|| (!TextUtils.isEmpty(msgsRes.from_phone_num) && !ContactRepository.getInstance()
									.hasDataValue(msgsRes.from_phone_num))) {
						discoverIvUserList.add(contact);
						if(contactId != null){
							enqContact.put(contact,contactId);
						}
						mandatoryMarked = false;
					}

					if (mandatoryMarked) {
						makeFlagH = true;
						ContactRepository.addToStoredSet(contact);
					}

					// A stored user without a profile is enquired about as well.
					if(!ProfileUtil.getInstance().hasProfile(contact)){
						discoverIvUserList.add(contact);
						if(contactId != null){
							enqContact.put(contact,contactId);
						}
					}
				} else if("tel".equals(contactType)){
					// An unknown sender phone number on a tel contact is added as a default
					// contact, not enquired about.
					if(!TextUtils.isEmpty(msgsRes.from_phone_num) &&
							!ContactRepository.getInstance()
									.hasDataValue(msgsRes.from_phone_num)) {
						ContactRepository.getInstance().insertDefaultContact(msgsRes.from_phone_num, "tel");
					}
				}

				if("g".equals(contactType) && !ContactRepository.isInStoredList(contact)){
					discoverGroupFromSms.add(contact);
				}
			}
			
			if (Engine.DEBUG) {
				WelravoApp
						.getAppCore()
						.debug(" identifyIVUsers() discoverIvUserList.isEmpty() : "
								+ discoverIvUserList.isEmpty());
			}

			if (!discoverIvUserList.isEmpty()) {
				ServiceRequest sr = new ServiceRequest();
				sr.friendIds = new ArrayList<String>(discoverIvUserList);


				if(enqContact.size() > 0){
					// Replaces any earlier map in the config, or clears it with null, so the
					// enquiry sees only this batch's contact ids.
					engine.getConfigReader().setExtraMap(enqContact);
					if (Engine.DEBUG) {
						WelravoApp
								.getAppCore()
								.debug(" identifyIVUsers() enqContact.size() > 0 : "
										+ (enqContact.size() > 0));
					}
				}else{
					engine.getConfigReader().setExtraMap((HashMap<String,String>) null);
					if (Engine.DEBUG) {
						WelravoApp
								.getAppCore()
								.debug(" identifyIVUsers() enqContact.size() is 0 ");
					}
				}


				if (Engine.DEBUG) {
					WelravoApp
							.getAppCore()
							.debug(" identifyIVUsers() adding enquire phone event");
				}
				// One enquiry event covers all undiscovered users. flagH is set whether the users
				// were queued for discovery or only marked locally.
				engine.addEngineEvent2(1, 116, sr);
				Engine.getInstance().flagH = true;
			}else if (makeFlagH) {
				Engine.getInstance().flagH = true;
			}

			if (!discoverGroupFromSms.isEmpty()) {
				// A single event covers every unknown group; the collected names themselves are
				// not passed on.
				engine.addEngineEvent2(1, 131, null);
			}

		}
	}

	/**
	 * Returns true only when a bean was actually removed. It returns false for an empty key, an
	 * empty queue, a missing key, or a null stored value.
	 */
	private boolean removeFromPendingQueue(String selMsgKey) {
		boolean result = false;
		if(TextUtils.isEmpty(selMsgKey) || pendingMessages.size() == 0)
		{
			if (Engine.DEBUG) {
				WelravoApp
				.getAppCore()
				.debug("removeFromPendingMsgQueue() : Message bean is found null ");
			}
			return false;
		}
		
		
		
		if(pendingMessages.containsKey(selMsgKey))
		{
			if (Engine.DEBUG) {
				WelravoApp
				.getAppCore()
				.debug("removeFromPendingMsgQueue() : Size before removing : "
						+ pendingMessages.size());
			}
			MessageBean bean = pendingMessages.remove(selMsgKey);
			if (Engine.DEBUG) {
				WelravoApp
				.getAppCore()
				.debug("removeFromPendingMsgQueue() : Size After removing : "
						+ pendingMessages.size());
			}
			if(bean != null)
				result = true;
								
			
		}
		return result;
	}

}
