/*
 * Keeps the local message store, the send queue and the chat screens in step with the server for
 * one logged-in user, as a lazily created singleton. Public methods and the UI queue engine events
 * with Engine.addEngineEvent. onRequest handles each event, usually by building a request in
 * getRequestBean3 and handing it to requestToNetwork. callback receives the server result, writes
 * it through MessageUtil and the database, then calls refreshChatMessages and
 * Engine.sendNotificationToUi. Unsent messages wait in pendingMessages, keyed by guid in insertion
 * order, and only the head is sent; the next one goes out when a response path calls
 * queuePendingAndSend, while server messages are saved in chunks resumed by event 90.
 */
package com.welravo.instavoice.appcore;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import app.logging.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.TransBean;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.reqbean.FromLocationReq;
import com.welravo.instavoice.reqbean.NotificatonResp;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.SendVoice;
import com.welravo.instavoice.respbeans.BlogListResp;
import com.welravo.instavoice.respbeans.MsgActivtiesList;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.FileNameUtil;
import com.welravo.instavoice.utility.MessageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.reqbean.DeleteMsg;
import com.welravo.instavoice.reqbean.FavouriteReqBean;
import com.welravo.instavoice.reqbean.FetchIvUserVobolos;
import com.welravo.instavoice.reqbean.FetchMsg;
import com.welravo.instavoice.reqbean.FetchMsgActivityReq;
import com.welravo.instavoice.reqbean.FollowUnfollow;
import com.welravo.instavoice.reqbean.ForwardMsg;
import com.welravo.instavoice.reqbean.PostOnWall;
import com.welravo.instavoice.reqbean.RateTransReqBean;
import com.welravo.instavoice.reqbean.SendEmail;
import com.welravo.instavoice.reqbean.SendImage;
import com.welravo.instavoice.reqbean.TranscribeMsgReqBean;
import com.welravo.instavoice.reqbean.UploadPic;
import com.welravo.instavoice.utility.ContactRepository;
import com.welravo.instavoice.utility.ProfileUtil;
import java.util.HashSet;
import android.util.Log;
import com.welravo.instavoice.mqtt.PushEventHandler;
import com.welravo.instavoice.mqtt.StatusUpdateThread;
import com.welravo.instavoice.reqbean.ReadMsgs;
import com.welravo.instavoice.respbeans.DeleteMsgResponse;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.SendMessageResponse;
import com.welravo.instavoice.respbeans.TranscribeMsgRespBean;
import com.welravo.instavoice.utility.CommaSeparatedIdStore;
import com.welravo.instavoice.utility.PushNotificationHandler;
import java.io.IOException;
import java.util.List;
import android.database.Cursor;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.UserContactNumbersBean;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.reqbean.SendMsg;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.respbeans.DownloadVoiceResp;
import com.welravo.instavoice.respbeans.FavouriteRespBean;
import com.welravo.instavoice.respbeans.FetchIvUserVobolosResponse;
import com.welravo.instavoice.respbeans.FetchMsgActivityResp;
import com.welravo.instavoice.respbeans.FetchMsgsResponse;
import com.welravo.instavoice.respbeans.ForwardMsgResponse;
import com.welravo.instavoice.respbeans.RateTransRespBean;
import com.welravo.instavoice.respbeans.ReadMsgsResponse;
import com.welravo.instavoice.R;
import com.welravo.instavoice.beans.NotificationDisplayBean;
import com.welravo.instavoice.utility.TickerTextBuilder;
import android.database.sqlite.SQLiteStatement;
import com.welravo.instavoice.respbeans.FromLocationResp;
import com.welravo.instavoice.utility.GroupEventTextFormatter;
import com.welravo.instavoice.beans.ProfileContactInfo;
import java.util.Calendar;
import com.welravo.instavoice.async.SenderFactory;
import com.welravo.instavoice.receiver.OutgoingCallReceiver;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.reachme.utils.ReachMeCommonUtils;
import java.util.Date;

public class ChatMessageController extends BaseModel{
    /**
     * The single controller returned by getInstance; releaseInstance resets it and drops the
     * reference, so the next getInstance call builds a new one with fresh fields and buffers.
     */
    private static ChatMessageController instance;
    /**
     * Shared by every instance. The constructor turns off failing on unknown properties, so the
     * JSON parsed in events 148 and 167 may carry fields the response beans do not declare.
     */
    private static ObjectMapper jsonMapper = new ObjectMapper();
    private ProfileBean profile;

    private String orderByDateAsc = " order by MESSAGE_DT ASC ";
    /**
     * Stored messages of a Facebook friend. MESSAGE_ID != 0 leaves out rows still at id 0, which
     * the rest of this class treats as not yet accepted by the server (see deleteMessage and
     * events 22, 58, 60 and 73).
     */
    String fbChatSelection = "FRIEND_FB_USERIDS =?  AND MESSAGE_ID != 0  AND MSG_TYPE = \"fb\"";
    /**
     * IV chat of one receiver, Facebook and IV rows alike, again only rows that have a server id.
     */
    String ivChatSelection = "RECEIVER_ID =?  AND MESSAGE_ID != 0  AND MSG_TYPE IN ( \"fb\", \"iv\")";
    String groupByMessageId = " GROUP BY MESSAGE_ID";
    /**
     * GROUP BY MESSAGE_ID collapses rows sharing one id into a single result row, so a message
     * stored twice is listed once.
     */
    String fbChatQuery = "select * from MessageTable WHERE " + this.fbChatSelection + groupByMessageId;
    String ivChatQuery = "select * from MessageTable WHERE " + ivChatSelection + groupByMessageId;
    /**
     * One-slot argument buffer reused by loadFacebookChatList for whichever of the two chat
     * queries it runs; each call overwrites it.
     */
    String[] chatQueryArgs = new String[1];
    private String orderByIdAsc = " order by MESSAGE_ID ASC ";
    /**
     * Both placeholders of the blog queries take the logged-in IV user id, filled in
     * loadMyVoboloMessages.
     */
    private String[] blogQueryArgs = new String[2];
    /**
     * Sent blogs that already have a server id, listed in id order.
     */
    private String sentBlogSelection = "LOGGEDIN_USER_ID =? AND FROM_IV_ID =? AND MESSAGE_ID != 0  AND MSG_TYPE IN (\"vb\") AND MSG_FLOW IN (\"s\")";
    private String sentBlogQuery = "SELECT * from MessageTable WHERE " + sentBlogSelection + orderByIdAsc;
    /**
     * Blogs still waiting to be sent (id 0), listed by date since they have no id to order by.
     */
    private String unsentBlogSelection = "LOGGEDIN_USER_ID =? AND FROM_IV_ID = ? AND MESSAGE_ID = 0  AND MSG_TYPE IN (\"vb\")";
    private String unsentBlogQuery = "SELECT * from MessageTable WHERE " + unsentBlogSelection + orderByDateAsc;
    String receiverFlowSelection = "RECEIVER_ID =? AND MSG_FLOW =? ";
    String orderByRowIdDesc = " ORDER by _id DESC ";
    private ContentValues contentValues;
    private ContentValues extraContentValues;
    private String[] selectionArgs;
    /**
     * Selection that matches contact rows by data value; markIvContacts binds the contact string
     * of each ContactIdList to it.
     */
    private String contactDataSelection;

    /**
     * Private so that getInstance is the only way to build one. initialize runs with the
     * application context, and modelName becomes the tag most methods set on the logger.
     */
    private ChatMessageController() {
        String receiverQuery = "select * from MessageTable where " + receiverFlowSelection + orderByRowIdDesc;
        contentValues = new ContentValues();
        extraContentValues = new ContentValues();
        selectionArgs = new String[1];
        contactDataSelection = "CONTACT_DATA_VALUE=?";
        modelName= "ConversationModel";
        jsonMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        initialize(WelravoApp.getAppContext());
    }

    /**
     * Gives the file length in whole units of 16000 bytes, rounded down by integer division: a
     * 48000-byte file gives 3, anything under 16000 bytes gives 0. A missing file has length 0, so
     * it also gives 0, and any exception is logged and returns 0. buildSendVoiceRequest sends this
     * value as the voice duration.
     */
    private int getFileDuration(String path) {
        int duration = 0;
        try {
            File file = new File(path);
            // duration estimated from the file size
            duration = (int) (file.length() / 16000L);
        } catch (Exception e) {
            WelravoApp.getAppCore().error("getDuration() "+e.getMessage());
            e.printStackTrace();
            return 0;
        }
        return duration;
    }

    /**
     * Only forwards to BaseModel; the constructor calls it once with the application context.
     */
    @Override
    protected boolean initialize(Context context) {
        return super.initialize(context);
    }

    /**
     * Reads the integer "limit" from a JSON string such as {"limit": 20}, which gives 20. A
     * missing key, malformed or null input and any other exception are swallowed and return 0,
     * which processMessageResponse reads as no known limit.
     */
    public static int parseLimit(String response) {
        try {
            JSONObject json = new JSONObject(response);
            return json.getInt("limit");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Delegates to BaseModel. Callers compare the returned code with 101 (events 22 and 58) and
     * with -10006 (event 115) to decide what to do next.
     */
    @Override
    public int requestToNetwork(int eventType, ServiceRequest request) {
        return super.requestToNetwork(eventType, request);
    }

    /**
     * Removes the message from the pending queue and, when the device is online,
     * sends the next pending message.
     * @param msgGuid
     */
    private void queuePendingAndSend(String msgGuid) {
        // Dropping the guid first keeps the message whose response just arrived from being sent
        // again from the queue. When the queue is then empty it is refilled from storage by
        // addPendingMessages, and only its head goes out, so at most one send starts per call.
        // Offline nothing is refilled or sent, and the unsent rows simply stay in storage.
        removeFromPendingQueue(msgGuid);
        if (Common.isDeviceOnline(WelravoApp.getAppContext())) {
            if (pendingMessages.size() == 0) {
                addPendingMessages();
            }

            if (pendingMessages.size() != 0) {
                sendAllUnSentMessages2();
            }
        }
    }

    /**
     * Fills pendingMessages from MessageUtil.getAllUnsentMessages in the order that call returns
     * them. It adds nothing while fetchInProgress is set or when nothing is unsent, and it skips
     * guids already queued, so each guid is held once and keeps its first position.
     */
    private void addPendingMessages() {
        if (fetchInProgress) {
            return;
        }
        ArrayList<MessageBean> unSentMsgs = null;
        MessageUtil messageUtil = Engine.getInstance().getPresence();
        unSentMsgs = messageUtil.getAllUnsentMessages();
        if (unSentMsgs == null || unSentMsgs.size() == 0) {
            return;
        }
        if (Engine.DEBUG) {
            WelravoApp.getAppCore().info("addPendingMsgToQueue() : list size  : "+unSentMsgs.size());
        }
        for (MessageBean messageBean : unSentMsgs) {
            String messageGuid = messageBean.getMessageGuid();
            if (checkMsgExist(messageGuid)) {
                continue;
            }
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().info("addPendingMsgToQueue() : Message Guid is added in pendingMsgQueue : "+ messageGuid);
            }
            pendingMessages.put(messageGuid, messageBean);
        }
    }

    /**
     * Calls reset on the current controller and drops the reference, so the next getInstance call
     * builds a new one with an empty queue and fresh buffers.
     */
    public static void releaseInstance() {
        if (null != instance) {
            instance.reset();
            instance = null;
        }
    }

    /**
     * Synchronized so two threads cannot both see a null instance and build two controllers.
     */
    public static synchronized ChatMessageController getInstance() {
        if (ChatMessageController.instance == null) {
            ChatMessageController chatListController = new ChatMessageController();
            instance = chatListController;
        }
        return instance;
    }

    /**
     * The conversation the chat screens work on. It is set by setConversation, startConversation
     * and events 39, 48, 49 and 87, cleared by clearCurrentConversation, and read when building
     * the older-message request (event 115) and when deciding whether a message belongs to the
     * open chat.
     */
    private ConversationBean currentConversation = null;
    /**
     * Items of the user's own blog list, with date separators. It is null until
     * loadMyVoboloMessages first runs, which getMyVoboloResult reports as 101, and is read and
     * replaced only under acquireLock and releaseLock.
     */
    private ArrayList<BaseBean> beanList = null;
    /**
     * Items of the Facebook chat list built by loadFacebookChatList through setBeanList; null
     * until then, which getBlogsResult reports as 101.
     */
    private ArrayList<BaseBean> beans = null;
    /**
     * Used by event 64 instead of currentConversation when uiEventType is 28.
     */
    private ConversationBean lastConversation = null;
    /**
     * Asks ConversationDataManager to load older stored messages of the current conversation and
     * returns its result unchanged. Event 113 and the event 115 callback use it as the UI response
     * code, and event 113 turns -10005 into a server fetch.
     */
    private int insertConversation(){
        ConversationDataManager dataManager = ConversationDataManager.getInstance();
        int insertCount = dataManager.loadOlderMessages(currentConversation, WelravoApp.getAppContext());
        return insertCount;
    }

    /**
     * Selects the list refreshChatMessages rebuilds; set through setUiEventType. At its starting
     * value of -1 no list matches, so refreshes only log.
     */
    public int uiEventType = -1;
    /**
     * While true, addPendingMessages adds nothing and event 64 does not start a send;
     * processMessageResponse clears it on every response.
     */
    private boolean fetchInProgress = false;

    private GroupInfoBean groupInfo = null;
    /**
     * Messages waiting to be sent, keyed by guid. The LinkedHashMap keeps insertion order, so
     * sendAllUnSentMessages2 always takes the oldest entry.
     */
    private LinkedHashMap<String, MessageBean> pendingMessages = new LinkedHashMap<String, MessageBean>();
    private int fetchIndex = 0;
    private int batchSize = 500;

    /**
     * Server messages waiting to be inserted by saveMessageLocally2, which reads them from
     * msgListIndex up to msgListCount and drops the list once every entry is stored.
     */
    private ArrayList<MsgsRes> messagesToSave = null;
    /**
     * Only read by event 38, where a non-empty list makes the response 100 when there are no
     * tiles.
     */
    private ArrayList<BaseBean> blogItems = null;

    /**
     * Sends only the head of pendingMessages and then removes it from the queue, so each call
     * starts at most one send. Content type picks the event: "t" is 43, or 152 when the subtype is
     * "ring"; "a" is 42 and "i" is 127, both carrying the local file path. Any other content type
     * starts no request, yet the entry is still removed. Example: a queue {g1 text, g2 voice}
     * sends g1 under event 43 and leaves {g2}.
     */
    private void sendAllUnSentMessages2() {
        if (Engine.DEBUG) {
            WelravoApp.getAppCore().info("Inside sendAllUnSentMessages ");
        }
        if (pendingMessages.size() == 0) {
            String msg = "sendAllUnSentMessages() : Pending Message Queue is null";
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().error(msg);
            }
            return;
        }
        LinkedHashMap<String, MessageBean>  pendingMsgQueue = pendingMessages;
        Set<Map.Entry<String, MessageBean>> pendingMesageSet = null;
        Iterator<Map.Entry<String, MessageBean>> iterator = null;
        MessageBean messageBean = null;
        if (pendingMsgQueue != null) {
            pendingMesageSet = pendingMessages.entrySet();
        }
        if (pendingMesageSet != null) {
            iterator = pendingMesageSet.iterator();
        }
        // Only the first entry of the iteration is taken, which for a LinkedHashMap is the
        // earliest inserted guid.
        if (iterator != null) {
            Map.Entry<String, MessageBean> mapEntry = iterator.next();
            String key = mapEntry.getKey();
            messageBean = pendingMessages.get(key);
        }
        if (messageBean == null) {
            String msg = "sendAllUnSentMessages() : Pending Message Queue is null";
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().error(msg);
            }
            return;
        } else {
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.payload = messageBean;
            String msgType = messageBean.getMessageContentType();
            if (msgType.equals("t")) {
                int eventType = 43;
                if (!TextUtils.isEmpty(messageBean.messageSubType) && messageBean.messageSubType.equals("ring")) {
                    eventType = 152;
                }
                serviceRequest.requestBean = getRequestBean3(eventType, serviceRequest);
                // Only text sends carry the MQTT retry count of the stored message.
                serviceRequest.retryCount = messageBean.mqttRetryCount;
                if (Engine.DEBUG) {
                    WelravoApp.getAppCore().info("SendTextMsg : Adding Event for Sending text To Network  : "+System.currentTimeMillis());
                }
                requestToNetwork(eventType, serviceRequest);
            } else if (msgType.equals("a")) {
                serviceRequest.filePath = messageBean.getMessageLocalPath();
                if (Engine.DEBUG) {
                    WelravoApp.getAppCore().info("SendVoiceMsg : Adding Event for Sending Voice Msg To Network  : "+ System.currentTimeMillis());
                }
                serviceRequest.requestBean = getRequestBean3(42, serviceRequest);
                if (Engine.DEBUG) {
                    WelravoApp.getAppCore().info("SendVoiceMsg : Adding Sending Voice Msg To Network Queue  : "+System.currentTimeMillis());
                }
                requestToNetwork(42, serviceRequest);
            } else if (msgType.equals("i")) {
                serviceRequest.filePath = messageBean.getMessageLocalPath();
                if (Engine.DEBUG) {
                    WelravoApp.getAppCore().info("SendImageMsg : Adding Event for Sending Image Msg To Network  : "+System.currentTimeMillis());
                }
                serviceRequest.requestBean = getRequestBean3(127, serviceRequest);
                if (Engine.DEBUG) {
                    WelravoApp.getAppCore().info("SendImageMsg : Adding Sending Image Msg To Network Queue  : "+System.currentTimeMillis());
                }
                requestToNetwork(127, serviceRequest);
            }

            if (!TextUtils.isEmpty(messageBean.getMessageGuid())) {
                removeFromPendingQueue(messageBean.getMessageGuid());
            }
        }
    }

    /**
     * Rebuilds beans for the current conversation. A receiver id that is present and not "0"
     * selects the IV chat query on RECEIVER_ID; otherwise a Facebook id selects the friend query.
     * With neither, or with no conversation, beans is emptied, since the new list always replaces
     * the previous contents through setBeanList.
     */
    private void loadFacebookChatList() {
        ArrayList<BaseBean> chatList = new ArrayList<BaseBean>();
        ConversationBean conversation = currentConversation;
        if (conversation != null) {
            ArrayList<MessageBean> messages = null;
            String receiverId = conversation.getReceiverId();
            MessageUtil messageUtil = Engine.getInstance().getPresence();
            if (!TextUtils.isEmpty(receiverId) && !receiverId.equalsIgnoreCase("0")) {
                chatQueryArgs[0] = currentConversation.getReceiverId();
                messages = messageUtil.getMessagesByQuery(ivChatQuery, chatQueryArgs);
            } else if (!TextUtils.isEmpty(currentConversation.getFacebookId())) {
                chatQueryArgs[0] = currentConversation.getFacebookId();
                messages = messageUtil.getMessagesByQuery(fbChatQuery, chatQueryArgs);
            }
            if (messages != null && messages.size() > 0) {
                chatList.addAll(messages);
            }
        } else if (Engine.DEBUG) {
            WelravoApp.getAppCore().info("setMyFacebookChatList : Message list is 0");
        }
        if (Engine.DEBUG) {
            WelravoApp.getAppCore().info("setMyFacebookChatList : Message list is : " + chatList.size());
        }
        setBeanList(chatList);
    }

    /**
     * Reloads the current conversation into ConversationDataManager; used for uiEventType 3 and by
     * events 39 and 48.
     */
    private void reloadCurrentConversation() {
        ConversationDataManager.getInstance().loadConversation(currentConversation, WelravoApp.getAppContext());
    }

    /**
     * Rebuilds beanList from storage. Blogs already sent come first in server id order, then blogs
     * still at id 0 in date order, so unsent entries always sit after sent ones. Both queries
     * match the logged-in IV user id as owner and as sender.
     */
    private void loadMyVoboloMessages() {
        ArrayList<MessageBean> voboloList = new ArrayList<MessageBean>();
        Engine engine = Engine.getInstance();
        String ivUserId = engine.getConfigurationReader().getIvUserIdStr();
        String[] args = this.blogQueryArgs;
        args[0] = ivUserId;
        args[1] = ivUserId;
        ArrayList<MessageBean> sentBlogs = engine.getPresence().getMessagesByQuery(sentBlogQuery, this.blogQueryArgs);
        if (sentBlogs != null && sentBlogs.size() > 0) {
            voboloList.addAll(sentBlogs);
        }
        ArrayList<MessageBean> unsentBlogs = engine.getPresence().getMessagesByQuery(unsentBlogQuery, this.blogQueryArgs);
        if (unsentBlogs != null && unsentBlogs.size() > 0) {
            for (MessageBean blog : unsentBlogs) {
                voboloList.add(blog);
            }
        }
        // storeVoboloMessages adds date separators before replacing beanList under the lock.
        storeVoboloMessages(voboloList);
    }

    /**
     * Drops beanList under the lock before queuing event 49, so until the event runs
     * getMyVoboloResult answers 101 instead of returning the previous conversation's items. Event
     * 49 sets currentConversation again from its payload and rebuilds the list.
     */
    public void setConversation(ConversationBean bean) {
        acquireLock();
        if (beanList != null) {
            beanList.clear();
            beanList = null;
        }
        releaseLock();

        ServiceRequest req = new ServiceRequest();
        req.payload = bean;
        currentConversation = bean;
        Engine.getInstance().addEngineEvent(1, 49, req);
    }

    /**
     * Asks ChatTilesDataManager to reload all tiles; called after most stored changes so the
     * conversation list follows them.
     */
    public void clearCache() {
        ChatTilesDataManager.getInstance().reloadAllTiles();
    }

	/**
	 * getActiveNotifications exists from API level 23, hence the version check; older devices do
	 * nothing here. When notification 555 is showing, showMessageNotification runs with no message
	 * list and the ticker suppressed, which rebuilds it from the pending notification messages or
	 * cancels it when none remain.
	 */
	public void dismissNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager = (NotificationManager) WelravoApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
            if(activeNotifications != null) {
                for (StatusBarNotification st : activeNotifications) {
                    if(st.getId() == 555) {
                        showMessageNotification(null, true, Long.valueOf(-1L));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the active chat messages ConversationDataManager last loaded; nothing is built here.
     */
    public ChatListResult getConversationResult() {
        ConversationDataManager dataManager = ConversationDataManager.getInstance();
        ChatListResult listResult = dataManager.getActiveChatMessages();
        return listResult;
    }

    /**
     * Returns the cached tiles with 100 when there are any and no rebuild is pending. Otherwise it
     * queues event 38, returns that call's result as the response code with no items, and clears
     * the rebuild flag, so the UI asks again after event 38 notifies it.
     */
    public ChatListResult getVoboloListResult() {
        ArrayList<BaseBean> chatTiles = ChatTilesDataManager.getInstance().getAllTiles(false);
        
        ChatListResult listResult = new ChatListResult();
        if (chatTiles == null || chatTiles.size() == 0 || ChatTilesDataManager.getInstance().isNeedsRebuild()) {
            int resultCode = Engine.getInstance().addEngineEvent(1, 38, null);
            listResult.responseCode = resultCode;
            ChatTilesDataManager.getInstance().setNeedsRebuildGlobal(false);
            return listResult;
        }
        listResult.responseCode = 100;
        listResult.baseItems = chatTiles;
        return listResult;
    }

    /**
     * 101 means the Facebook list was never built. Otherwise the items are copied under the lock
     * so the caller can use them while the list is refilled; an empty list still gives 100, with
     * baseItems left null.
     */
    public ChatListResult getBlogsResult() {
        ChatListResult result = new ChatListResult();
        if (beans == null) {
            result.responseCode = 101;
            return result;
        }

        acquireLock();
        if (beans != null) {
            int count = beans.size();
            for (int i = 0; i < count; i++) {
                BaseBean base = beans.get(i);
                if (null == result.baseItems) {
                    result.baseItems = new ArrayList<BaseBean>();
                }
                result.baseItems.add(base);
            }
            result.responseCode = 100;
        } else {
            result.responseCode = -10005;
        }
        releaseLock();
        return result;
    }

    /**
     * Holds the group data moved in by event 129, or null before that event has run.
     */
    public GroupInfoBean getGroupInfo() {
        return groupInfo;
    }

    public ChatListResult getPendingResult(){
        return ConversationDataManager.getInstance().getItemsResult();
    }


    /**
     * Copies beanList under the lock so the caller can iterate without it: 101 when the list was
     * never built or was dropped by setConversation, 100 with the copy when it holds items, and
     * -10005 when it is empty.
     */
    public ChatListResult getMyVoboloResult() {
        FileLogger logger = WelravoApp.getAppCore();
        logger.setTag(modelName);
        if (Engine.DEBUG) logger.info("getMyVobolo() : entry");
        ChatListResult res = new ChatListResult();
        if(beanList == null){
            res.responseCode = 101;
            return res;
        }

        ArrayList<BaseBean> tempBeanList = new ArrayList<BaseBean>();
        acquireLock();
        if (beanList != null && beanList.size() > 0) {
            int listSize = beanList.size();
            if (Engine.DEBUG) logger.info("getMyVobolo() : listSize : " + listSize);
            for (int i = 0; i < beanList.size(); i++) {
                tempBeanList.add(beanList.get(i));
            }
            res.responseCode = 100;
            res.baseItems = tempBeanList;
        } else {
            res.responseCode = -10005;
        }
        releaseLock();

        if (Engine.DEBUG) logger.info("getMyVobolo() : exit");
        return res;
    }

    /**
     * Counts the items ConversationDataManager holds for the open conversation.
     */
    public int getVoboloCount() {
        int result = ConversationDataManager.getInstance().getItemCount();
        return result;
    }

    public ProfileBean getProfile(){
        return profile;
    }

    /**
     * The same reload as reloadCurrentConversation; used for uiEventType 1 and 16 and after blogs
     * arrive in the event 30 callback.
     */
    public void refreshConversation(){
        ConversationDataManager.getInstance().loadConversation(currentConversation, WelravoApp.getAppContext());
    }

    /**
     * Turns the server's blog list into received "vb" messages of conversation type "blog", owned
     * by and from the logged-in user with the blogger as receiver, and inserts them in one call.
     * Null entries are skipped and each blog gets a new guid. Text blogs keep their data as
     * content, while every other type stores the web URI with the default media format. An empty
     * or null list inserts nothing.
     */
    private void saveVoboloBlogs(ArrayList<BlogListResp> blogListResp) {
        if (blogListResp == null || blogListResp.size() == 0) {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().info("saveVoboloBlog() : FETCHIVUSERVOBOLO BlogList is null");
            }
            return;
        }
        int size = blogListResp.size();
        if (Engine.DEBUG) {
            WelravoApp.getAppCore().info("saveVoboloBlog() : vobolo blog list size from server : "+ size);
        }
        ArrayList<MessageBean> blogBeanList = new ArrayList<MessageBean>();
        BlogListResp blogBean = null;
        ConfigurationReader configuration = Engine.getInstance().getConfigurationReader();
        for (int i = 0; i < size; i++) {
            blogBean = blogListResp.get(i);
            if (blogBean == null) {
                continue;
            }
            MessageBean blogMsgBean = new MessageBean();
            String blogType = "";
            // fromIvId
            blogMsgBean.setFromIVId(configuration.getIvUserId());
            // receiverId
            blogMsgBean.setReceiverId(Long.toString(blogBean.getBlogger_id()) );
            // msgId
            blogMsgBean.setMessageId(blogBean.getBlog_id());
            // contentType
            blogType = String.valueOf(blogBean.getBlog_type());
            blogMsgBean.setMessageContentType(blogType);
            // msgDuration
            blogMsgBean.setDuration(blogBean.getBlog_duration());
            // msgDate
            blogMsgBean.setMessageDate(blogBean.getBlog_date_long());
            // msgReadCount
            blogMsgBean.setMessageReadCount(blogBean.getIv_blog_heard_cnt());
            // annotation
            blogMsgBean.setAnnotation(blogBean.getAnnotation());
            // receiverType
            blogMsgBean.setReceiverType("iv");
            // messageType
            blogMsgBean.setMessageType("vb");
            // msgFlow
            blogMsgBean.setMessageFlow("r");
            // msgGuid
            blogMsgBean.setMessageGuid(Common.generateUuid());
            // loggedInUserId
            blogMsgBean.setLoggedInUserId(Long.toString(configuration.getIvUserId()));
            // content
            if (blogType.equalsIgnoreCase("t")) {
                blogMsgBean.setMessageContent(blogBean.getBlog_data());
            }  else {
                blogMsgBean.setMessageContent(blogBean.getBlog_web_data_URI());
               blogMsgBean.setMediaFormat(FileNameUtil.getDefaultMediaFormat());
            }
            blogMsgBean.setConversationType("blog");
            blogBeanList.add(blogMsgBean);
        }
        if (blogBeanList.size() > 0) {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().debug("saveVoboloBlog() : blogBeanList size is :" + blogBeanList.size());
            }
            int insertResult = Engine.getInstance().getPresence().insertMessages(blogBeanList);
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().debug("saveVoboloBlog() : insert result is :" + insertResult);
            }
        } else {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().debug("saveVoboloBlog() : blogBeanList is null:");
            }
        }

    }

    /**
     * Replaces beanList's contents under the lock, creating it on first use. A null list leaves it
     * empty but non-null, so getMyVoboloResult then answers -10005 rather than 101.
     */
    private void storeVoboloMessages(ArrayList<MessageBean> list) {
        acquireLock();
        if (beanList == null) {
            beanList = new ArrayList<BaseBean>();
        }
        else{
            beanList.clear();
        }
        if(list!=null){
            ConversationDataManager dataManager = ConversationDataManager.getInstance();
            dataManager.insertDateSeparators(list);
            beanList.addAll(list);
        }
        releaseLock();
    }

    /**
     * Hands the conversation to ConversationDataManager as the current chat without queuing any
     * event.
     */
    public void persistConversation(ConversationBean conversation){
        ConversationDataManager.getInstance().setCurrentChat2(conversation);
    }

    /**
     * Clears the items held for the previous chat, then queues event 48, which reloads the
     * conversation and reports 100 when items were loaded or -10005 when none were.
     */
    public void startConversation(ConversationBean conversation){
        ConversationDataManager.getInstance().clearItems();
        ServiceRequest req = new ServiceRequest();
        req.payload = conversation;
        currentConversation = conversation;
        Engine.getInstance().addEngineEvent(1, 48, req);
    }

    /**
     * Queues event 64, which stores the message and then starts sending the queue; the response
     * code is addEngineEvent's result. Any message bean can go through here. A null bean queues
     * nothing and returns a result with its default code.
     */
    public ChatListResult sendVoiceMessage(MessageBean bean){
        FileLogger logger = WelravoApp.getAppCore();
        logger.setTag(modelName);
        ChatListResult result = new ChatListResult();

        ServiceRequest svcRequest = new ServiceRequest();
        svcRequest.payload = bean;

            if (bean != null) {
                if (Engine.DEBUG) {
                    logger.info("SendVoiceMsg : Added event in Engine for Send Voice at : "+System.currentTimeMillis());
                }
                result.responseCode = Engine.getInstance().addEngineEvent(1, 64, svcRequest);
            } else {
                if (Engine.DEBUG) logger.error("Inside sendMsg() : New Message bean is found null");
            }

        return result;
    }

    /**
     * Applies an activity reported by a notification to the stored message. "like" and "unlike"
     * set MSG_LIKED to 1 or 0; "listen" sets MSG_READ_CNT; "forward", "fbp" and "twp" set their
     * flag columns; "download" and "listen" also record the action as the bean's type. Any other
     * action changes nothing, yet the chat list is still refreshed and 100 is sent to the UI for
     * the given event. A null request does nothing.
     */
    private void handleMsgNotification2(int typeOfEvent, ServiceRequest svcRequest){
        MessageUtil messageUtil = Engine.getInstance().getPresence();
        if(svcRequest!=null)  {
            ChatListResult result = new ChatListResult();
            NotificatonResp respBean = (NotificatonResp) svcRequest.payload;
            Long msgId = Long.valueOf(respBean.getMsg_id());
            String action = svcRequest.action;
            int rowsUpdated = 0;
            if("like".equalsIgnoreCase(action)) {
                rowsUpdated = messageUtil.updateIntColumnById(msgId, 1, "MSG_LIKED");
                if(rowsUpdated < 1){
                    if(Engine.DEBUG){
                        WelravoApp.getAppCore().error("handleMsgNotification() : Message Table could not be updated.");
                    }
                }
            } else if("unlike".equalsIgnoreCase(action)){
                rowsUpdated = messageUtil.updateIntColumnById(msgId, 0, "MSG_LIKED");
                if(rowsUpdated < 1){
                    if(Engine.DEBUG){
                        WelravoApp.getAppCore().error("handleMsgNotification() : Message Table could not be updated.");
                    }
                }
            } else if("download".equalsIgnoreCase(action)) {
                respBean.setType("download");
            } else if("listen".equalsIgnoreCase(action)) {
                rowsUpdated = messageUtil.updateIntColumnById(msgId, 1, "MSG_READ_CNT");
                respBean.setType("listen");
            } else if("forward".equalsIgnoreCase(action)) {
                rowsUpdated = messageUtil.updateIntColumnById(msgId, 1, "MSG_FORWARD");
                if(rowsUpdated < 1){
                    if(Engine.DEBUG){
                        WelravoApp.getAppCore().error("handleMsgNotification() : Message Table could not be updated.");
                    }
                }
            } else if("fbp".equalsIgnoreCase(action)) {
                rowsUpdated = messageUtil.updateIntColumnById(msgId, 1, "MSG_FB_POST");
                if(rowsUpdated < 1){
                    if(Engine.DEBUG){
                        WelravoApp.getAppCore().error("handleMsgNotification() : Message Table could not be updated.");
                    }
                }
            } else if("twp".equalsIgnoreCase(action)) {
                rowsUpdated = messageUtil.updateIntColumnById(msgId, 1, "MSG_TW_POST");
                if(rowsUpdated < 1){
                    if(Engine.DEBUG){
                        WelravoApp.getAppCore().error("handleMsgNotification() : Message Table could not be updated.");
                    }
                }
            }

            refreshChatMessages(uiEventType);
            result.responseCode = 100;
            if(Engine.DEBUG){
                WelravoApp.getAppCore().error("handleMsgNotification() : engResponse calling sendNotificationToUi : "+result);
            }
            Engine.getInstance().sendNotificationToUi(typeOfEvent, result);
        }

    }

    /**
     * Collects the contact_id of each entry that has a contact other than the logged-in IV user
     * and passes the ids to ContactRepository.addContactIds; processMessageResponse calls it for
     * sent messages whose contact ids changed.
     */
    private void syncContacts(ArrayList<ContactIdList> contactIdLists) {
        ArrayList<String> contact_ids = new ArrayList<String>();
        for(ContactIdList contactIdList : contactIdLists){
            String contact = contactIdList.getContact();
            if(TextUtils.isEmpty(contact)){
                continue;
            }
            if(contact.equalsIgnoreCase(Engine.getInstance().getConfigurationReader().getIvUserIdStr())){
                continue;
            }
            contact_ids.add(contactIdList.getContact_id());
            Engine.getInstance().getContactRepository().addContactIds(contact_ids);
        }
    }

    /**
     * Builds the voice upload request from a queued message, setting svcRequest.filePath so the
     * upload sends the message's local file. The location is filled only when the message has a
     * location name; otherwise an empty location object goes out. The request also asks for
     * messages after the stored max message id and activities after the last fetched activity id,
     * which come back in the send response for processMessageResponse. Duration comes from the
     * file size, not from the message.
     */
    private RequestBean buildSendVoiceRequest(ServiceRequest svcRequest,MessageBean messageBean) {
        SendVoice sendVoice = new SendVoice();
        ConfigurationReader configuration = Engine.getInstance().getConfigurationReader();
        FromLocationReq fromLocation = new FromLocationReq();
        if (messageBean != null && messageBean.getLocationName() != null) {
            fromLocation.setLatitude(messageBean.getLatitude());
            fromLocation.setLongitude(messageBean.getLongitude());
            fromLocation.setLocale(messageBean.getLocaleStr());
            fromLocation.setLocation_nm(messageBean.getLocationName());
        }

        sendVoice.setType(messageBean.getMessageType());
        sendVoice.setMsg_type(messageBean.getMessageContentType());
        sendVoice.setGuid(messageBean.getMessageGuid());
        sendVoice.setupRequest(3);
        sendVoice.setUser_secure_key(configuration.getUserSecureKey());
        sendVoice.setMsg_format(messageBean.getMediaFormat());
        ArrayList<ContactIdList> contactId_list = Common
                .buildContactIdList(
                        messageBean,
                        false);

        if (messageBean.getFriendFBUserId() != null) {
            sendVoice.setFriend_fb_user_ids(messageBean.getFriendFBUserId());
        }
        sendVoice.setContact_ids(contactId_list);
        sendVoice.setFetch_msgs(true);
        sendVoice.setFetch_after_msgs_id(configuration.getMaxMsgId());
        sendVoice.setFrom_location(fromLocation);
        sendVoice.setSub_ser_id(0);
        sendVoice.setDef_ser_id(0);
        sendVoice.setFetch_msg_activities(true);
        sendVoice.setFetch_after_msg_activity_id(
                Engine.getInstance().getConfigurationReader()
                        .getLastFetchedActivityId());
        sendVoice.setContact_id(configuration.getLoginId());
        svcRequest.filePath = messageBean.getMessageLocalPath();
        sendVoice.duration = getFileDuration(svcRequest.filePath);
        return sendVoice;
    }

    /**
     * Applies fetched message activities to stored messages. A delete withdraws the message when
     * the reason contains "revoke" in any case, and deletes it with its media otherwise. Post and
     * forward activities by other users are dropped. A "trans" activity whose message has a stored
     * transcription status queues event 166 instead. Everything else is grouped by message id and
     * written in one transaction. Example: (7, like), (7, listen) and (9, forward by self) give
     * {7: [like, listen], 9: [forward]}, so row 7 gets MSG_LIKED, MSG_READ_CNT and MSG_SEEN_CNT
     * set to 1.
     */
    private void applyMsgActivities(ArrayList<MsgActivtiesList> msgActivtiesList) {
        if (msgActivtiesList == null) {
            return;
        }

        // msg id, <list of activity types>
        HashMap<Long, ArrayList<String>> updateData = new HashMap<Long, ArrayList<String>>();

        Engine engine = Engine.getInstance();
        Long configIvUserId = engine.getConfigurationReader().getIvUserId();
        MessageUtil messageUtil = engine.getPresence();
        for (MsgActivtiesList activity : msgActivtiesList) {
            long msgId = activity.getMsg_id();
            String activityType = activity.getActivity_type();
            // activityType is used without a null check, so every activity must carry a type.
            if (activityType.equalsIgnoreCase("delete")) {
                boolean bWithdraw = false;
                String reason = activity.getReason();
                if (reason != null) {
                    String r = reason.toLowerCase();
                    if (r.contains("revoke")) {
                        bWithdraw = true;
                    }
                }

                if (bWithdraw) {
                    // Update as withdrawn.
                    messageUtil.markMessageWithdrawn(msgId);
                }
                else {
                    messageUtil.deleteMessageAndMediaDefault(msgId, WelravoApp.getAppContext());
                }
                continue;
            }

            // Post and forward activities are only kept when done by the logged-in user.
            boolean proceed = true;
            if (activityType.equals("fbp")
                    || activityType.equals("vbp")
                    || activityType.equals("twp")) {
                if (configIvUserId.equals(activity.getBy_iv_user_id())) {
                    proceed = true;
                } else {
                    proceed = false;
                }
            } else if (activityType.equals("forward")) {
                if (configIvUserId.equals(activity.getBy_iv_user_id())) {
                    proceed = true;
                } else {
                    proceed = false;
                }
            }

            if (! proceed) {
                continue;
            }

            if (activityType.equals("trans")) {
                // transStatus[0] becomes the transcription guid of the check. With no stored
                // status the activity falls through and is grouped like the others.
                String[] transStatus = MessageUtil.getTransGuidAndStatus(activity.getMsg_id());
                if (transStatus != null) {
                    ServiceRequest serviceReq = new ServiceRequest();
                    TransBean transBean = new TransBean();
                    transBean.setMessageId(activity.getMsg_id());
                    transBean.setTransGuid(transStatus[0]);
                    transBean.setCheckStatus(true);
                    // Status "q" together with the check flag makes getRequestBean3 build the
                    // event 166 request with chk_status set.
                    transBean.setTransReqStatus("q");
                    serviceReq.payload = transBean;
                    Engine.getInstance().addEngineEvent(1, 166, serviceReq);
                    continue;
                }

            }
            // Activities for one id accumulate in arrival order; buildMessageFlagValues later
            // folds them into one set of columns.
            ArrayList<String> activityTypeList = updateData.get(msgId);
            if (null == activityTypeList) {
                activityTypeList = new ArrayList<String>();
                updateData.put(msgId, activityTypeList);
            }
            activityTypeList.add(activity.getActivity_type());
        }

        DatabaseManager dm = engine.getDatabaseManager();
        try {
            dm.db.beginTransaction();

            // HashMap keys come in no fixed order, so rows are updated in an arbitrary order; each
            // row is written once with all of its flags.
            Set<Long> keys = updateData.keySet();
            Iterator<Long> iterator = keys.iterator();
            Long id;
            while (iterator.hasNext()) {
                id = iterator.next();

                ArrayList<String> arr = updateData.get(id);
                if (null == arr) {
                    return;
                }
                ContentValues cv = buildMessageFlagValues(arr);
                // Call-state activities are also passed one by one to VoipManager, which receives
                // the same ContentValues that are written to the row afterwards.
                if (arr.contains("mc_ok")
                        || arr.contains("mc_err")) {
                    for (int j = 0; j < arr.size(); j++) {
                        VoipManager.updateMessageState(id, arr.get(j), cv);
                    }

                }
                messageUtil.updateActivitiesById(cv, id);
            }
        } finally {
            dm.db.setTransactionSuccessful();
            dm.db.endTransaction();
        }
    }


	private boolean loading = false;

	private ArrayList<BaseBean> tempBeans = null;

	String fbFriendSelection = "FRIEND_FB_USERIDS =?  AND MESSAGE_ID != 0  AND MSG_TYPE = \"fb\"";
	private String[] pairSelectionArgs = new String[2];

	/**
	 * Refills beans in place under the lock. The list object is created once and then reused, and
	 * a null argument leaves it empty.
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
	 * Decides whether new messages warrant only a tone. userIsInReceiverPage starts true on screen
	 * 5 and turns false as soon as a received message maps to a receiver other than the open
	 * conversation's; sent messages are ignored, and with no current conversation on that screen
	 * it stays true. showNotification2 then plays a tone in the foreground when it is true and
	 * posts a notification otherwise. Any exception, for example from the receiver lookup, is
	 * logged and reported and nothing is shown.
	 */
	private void showIvCommandNotification(ArrayList<MsgsRes> msgLIst) {
		Engine en = Engine.getInstance();
		try {
			int curSateCode = en.getUiStateMachine().getCurrentScreen();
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

	/**
	 * Builds the request for an event in 0..187. It returns null for events outside that range and
	 * when a case lacks its input, and for events without a case here the request stays null. Most
	 * cases set the event through setupRequest and add the user secure key. Send cases take a
	 * MessageBean payload, while the delete and forward cases also read ids or contacts from the
	 * ServiceRequest itself.
	 */
	public RequestBean getRequestBean3(int eventType, ServiceRequest evObj) {
		FileLogger appCore = WelravoApp.getAppCore();
		appCore.setTag(modelName);
		if (Engine.DEBUG)
			appCore.error("getRequestBean() : eventType : " + eventType + " :evObj: " + evObj);

		Engine en = Engine.getInstance();
		RequestBean request = null;
		FromLocationReq fl = null;
		if (eventType >= 0 && eventType < 188) {

			switch (eventType) {
				// Without a stored secure key no fetch request is built, and onRequest then drops
				// the event.
				case 5: {
					if (TextUtils.isEmpty(en.getConfigurationReader()
							.getUserSecureKey())) {
						appCore.error("handleUIEvent() : getRequestBean() : User secure key is null");
						return null;
					}
					request = VoipManager.createFetchMsg(evObj);
					break;
				}


				case 9: {
					request = new UploadPic();
					request.setupRequest(eventType);
					request.setUser_secure_key(en.getConfigurationReader()
							.getUserSecureKey());
					break;

				}
				case 22:{
					request = new PostOnWall();
					request.setupRequest(eventType);
					request.setUser_secure_key(en.getConfigurationReader()
							.getUserSecureKey());
					PostOnWall postOnWallReq = (PostOnWall) request;
					// A null event object still returns the PostOnWall bean, only without message
					// id or type.
					if (evObj == null) {
						if (Engine.DEBUG) {
							appCore.error("getRequestBean() : null event object");
						}
						break;
					}
					// evObj.type becomes the post target; the callback sets MSG_VB_POST,
					// MSG_FB_POST or MSG_TW_POST according to it.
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
					request.setUser_secure_key(en.getConfigurationReader()
							.getUserSecureKey());
					DeleteMsg deleteMsgReq = (DeleteMsg) request;
					if (evObj == null) {
						if (Engine.DEBUG) {
							appCore.error("getRequestBean() : null event object");
						}
						break;
					}
					// A list of ids wins over the payload. The revoke flag is only sent when the
					// caller set one.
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
					request.setUser_secure_key(en.getConfigurationReader()
							.getUserSecureKey());
					break;
				}

				case 30: {

					if (evObj != null) {
						FetchIvUserVobolos rb = new FetchIvUserVobolos();
						request = rb;
						rb.setUser_secure_key(en.getConfigurationReader()
								.getUserSecureKey());
						MessageBean mBean = (MessageBean) evObj.payload;
						if (mBean != null) {
							// Asks for up to 50 of the receiver's blogs after the newest one
							// already stored as a received "blog" message, or from 0 when none is
							// stored. The receiver id must parse as a long.
							rb.setUser_id(Long.parseLong(mBean.getReceiverId()));
							MessageBean lastVob = en.getPresence()
									.getLastMessageByReceiver(
											mBean.getReceiverId(), "r", "blog");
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
					// evObj must not be null here. The contacts come from sendContactIdList, one
					// request per recipient, each listing the logged-in user and that recipient.
					MessageBean mBean = (MessageBean) evObj.payload;
					ArrayList contactIds = evObj.contacts;
					if (mBean != null) {
						// Celebrity messages are forwarded as "vb"; everything else, "vb"
						// included, as "iv".
						if (mBean.messageType.equalsIgnoreCase("celebrity")) {
							forwardReq.setMsg_type("vb");
						} else if (mBean.getMessageType().equalsIgnoreCase("vb")) {
							forwardReq.setMsg_type("iv");
						} else {
							forwardReq.setMsg_type("iv");
						}
						forwardReq.setGuid(mBean.getMessageGuid());
						forwardReq.setMsg_id(mBean.getMessageId());
						// The location is only built when there is a payload; otherwise null goes
						// out as from_location.
						fl = new FromLocationReq();
						fl.setLatitude(mBean.getLatitude());
						fl.setLocation_nm(mBean.getLocationName());
						fl.setLongitude(mBean.getLongitude());
						fl.setLocale(mBean.getLocaleStr());
					}
					forwardReq.setupRequest(58);
					forwardReq.setUser_secure_key(en.getConfigurationReader()
							.getUserSecureKey());
					forwardReq.setFetch_msgs(true);
					forwardReq.setSub_ser_id(0);
					forwardReq.setDef_ser_id(0);
					forwardReq.setContact_ids(contactIds);
					forwardReq.setContact_id(en.getConfigurationReader().getLoginId());
					forwardReq.setFetch_after_msgs_id((int) en.getConfigurationReader().getMaxMsgId().longValue());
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
							result.responseCode = 100;
							en.notifyResult(eventType, result);
						} else if (mBean.getActionType().equalsIgnoreCase("unlike")) {
							en.getPresence().updateMessageColumn(Long.valueOf(mBean.getMessageId()), 0, "MSG_LIKED");
							refreshChatMessages(uiEventType);
							EventResult result = new EventResult();
							result.responseCode = 100;
							en.notifyResult(eventType, result);
						}
						// The server request is built for every action type. Only like and unlike
						// change local state early, and the callback writes them again when the
						// server answers ok.
						fvReq.setMsg_id(mBean.getMessageId());
						fvReq.setActivity(mBean.getActionType());
						if (mBean.messageType.equalsIgnoreCase("celebrity")) {
							fvReq.setMsg_type("vb");
						} else {
							fvReq.setMsg_type("iv");
						}
						fvReq.setUser_secure_key(en.getConfigurationReader()
								.getUserSecureKey());
					}
					break;
				}

				case 69: {
					request = new FetchMsgActivityReq();
					FetchMsgActivityReq req = (FetchMsgActivityReq) request;
					// Fetches activities after the last one already fetched; skipActivityId lets
					// the caller name one to leave out.
					req.setFetch_after_msg_activity_id(en.getConfigurationReader().getLastFetchedActivityId());
					request.setupRequest(eventType);
					request.setUser_secure_key(en.getConfigurationReader().getUserSecureKey());
					if (null != evObj)
						req.setSkip_activity_id(evObj.skipActivityId);
					break;
				}

				case 109: {
					// The SendEmail object is supplied by sendEmail and only completed here with
					// the event, the secure key and the command.
					request  = (SendEmail) evObj.requestObject;
					request.setupRequest(eventType);
					request.setUser_secure_key(en.getConfigurationReader()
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
					fetchMsgReq.setUser_secure_key(en.getConfigurationReader()
							.getUserSecureKey());
					// a negative id asks for the messages older than the given one
					long oldestMsgId = currentConversation.receiverChangeTime;
					// Example: a receiverChangeTime of 900 sends -900, while 0 or below sends
					// Long.MIN_VALUE.
					if (oldestMsgId > 0L) {
						fetchMsgReq.setFetch_after_msgs_id(0L - oldestMsgId);
					} else {
						fetchMsgReq.setFetch_after_msgs_id(Long.MIN_VALUE);
					}
					// A reduced fetch asks for 5 rows instead of 25.
					if (en.reducedFetch) {
						fetchMsgReq.setFetch_max_rows(5);
					} else {
						fetchMsgReq.setFetch_max_rows(25);
					}
					// IV receivers are named by numeric IV user id, which must parse as a long;
					// any other receiver type is named by its contact id.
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
							// The payload is changed to type "mc" so that buildSendMsgRequest sets
							// up request 153; the bean keeps the change.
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
						// chk_status is only sent when the check flag is set, as
						// applyMsgActivities does for "trans" activities.
						if (transBean.getCheckStatus() != null && transBean.getCheckStatus()) {
							transReq.setChk_status(true);
						}
						transReq.setupRequest(eventType);
						break;
					}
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
	
	/**
	 * Same shape as buildSendVoiceRequest but for request 126, with the annotation added and the
	 * duration taken from the message. evObj.filePath is set to the local image path for the
	 * upload.
	 */
	private RequestBean buildSendImageRequest(ServiceRequest evObj,
			MessageBean msgBean) {
		SendImage request = new SendImage();

		Engine en = Engine.getInstance();

		ConfigurationReader config = en.getConfigurationReader();
		FromLocationReq fl = new FromLocationReq();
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
		request.setFetch_after_msg_activity_id(Engine.getInstance().getConfigurationReader().getLastFetchedActivityId());
		request.setContact_id(en.getConfigurationReader().getLoginId());
		evObj.filePath = msgBean.getMessageLocalPath();
		request.setDuration(msgBean.getDuration());
		return request;
	}

	/**
	 * Forgets the open conversation and empties the send queue. Unsent rows stay in storage, and
	 * addPendingMessages queues them again on the next send. removeStaticWithdrawnMessages2 and
	 * updateTextMessageReadCount then run on the store. Always returns true.
	 */
	public boolean clearCurrentConversation()

	{
		currentConversation = null;
		clearPendingMsgQueue();
		MessageUtil msgUtil = Engine.getInstance().getPresence();
		msgUtil.removeStaticWithdrawnMessages2();
		msgUtil.updateTextMessageReadCount();
		return true;
	}

	/**
	 * Rebuilds the list that matches currentUiEventType: 3 reloads the conversation, 4 the user's
	 * blogs, 31 the Facebook list, and 1 or 16 the conversation again. Any other value only logs.
	 * Exceptions are logged and reported rather than thrown, so callers still go on to notify the
	 * UI.
	 */
	public void refreshChatMessages(int currentUiEventType) {
		FileLogger appCore = WelravoApp.getAppCore();
		appCore.setTag(modelName);
		try {
			if (Engine.DEBUG) {
				appCore.info("setChatMessagesForUI() : currentUiEventType : "
						+ currentUiEventType);
			}
			if (3 == currentUiEventType) {
				if (Engine.DEBUG) {
					appCore.info("setChatMessagesForUI() : MyNotes list");
				}
				reloadCurrentConversation();
			} else if (4 == currentUiEventType) {
				if (Engine.DEBUG) {
					appCore.info("setChatMessagesForUI() : MyVobolo list");
				}
				loadMyVoboloMessages();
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
		// The size is logged before the null check below, so msgList must not be null when
		// debugging is on.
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
			// When the IV user list must be loaded, ids are saved first and orphan receiver ids
			// join the discovery set, so they are enquired about together with this batch.
			if (engine.getConfigurationReader().isLoadIvUserList()) {
				engine.getContactRepository().saveIvUserIds();
				engine.getConfigurationReader().setIvUsersPending(false);

				// orphan IV user ids are discovered as well
				HashSet<String> orphanUserIds = engine.getContactRepository().getOrphanReceiverIds();
				if (orphanUserIds != null && !orphanUserIds.isEmpty())
					discoverIvUserList.addAll(orphanUserIds);
			}

			// Notes and Facebook messages are skipped before any contact is looked at.
			for (MsgsRes msgsRes : msgList) {
				String type = msgsRes.getType();
				if ("notes".equals(type))
					continue;
				if ("fb".equals(type))
					continue;
				ArrayList<ContactIdList> contactIdList = null;
				// For sent messages the recipients are marked, for received ones the senders.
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
						if(!tempName.equalsIgnoreCase(engine.getConfigurationReader().getIvUserIdStr())){
							contact = temp.getContact();
							contactType = temp.getType();
							contactId =temp.getContact_id();

						}
					}
				}

				// markIvContacts runs only for users not yet stored. A successful mark is
				// cancelled when the user still needs an enquiry, so the stored set only gains
				// users that need none.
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

					// A marked user joins the stored set so later messages skip markIvContacts,
					// and flagH is raised even when no enquiry is queued.
					if (mandatoryMarked) {
						makeFlagH = true;
						ContactRepository.addToStoredSet(contact);
					}

					// A user without a profile is enquired about even when already stored.
					if(!ProfileUtil.getInstance().hasProfileForUser(contact)){
						discoverIvUserList.add(contact);
						if(contactId != null){
							enqContact.put(contact,contactId);
						}
					}
				} else if("tel".equals(contactType)){
					// An unknown phone number of a "tel" contact gets a default contact row rather
					// than an enquiry.
					if(!TextUtils.isEmpty(msgsRes.from_phone_num) &&
							!ContactRepository.getInstance()
									.hasDataValue(msgsRes.from_phone_num)) {
						ContactRepository.getInstance().insertDefaultContact(msgsRes.from_phone_num, "tel");
					}
				}

				// Any unknown group in the batch leads to one event 131 after the loop, with no
				// payload.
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

			// All users to discover go out in one event 116. enqContact maps each user to the
			// contact_id of its entry and is handed over through setExtraMap, which gets null when
			// no entry had a contact_id.
			if (!discoverIvUserList.isEmpty()) {
				ServiceRequest sr = new ServiceRequest();
				sr.contactIds = new ArrayList<String>(discoverIvUserList);


				if(enqContact.size() > 0){
					engine.getConfigurationReader().setExtraMap(enqContact);
					if (Engine.DEBUG) {
						WelravoApp
								.getAppCore()
								.debug(" identifyIVUsers() enqContact.size() > 0 : "
										+ (enqContact.size() > 0));
					}
				}else{
					engine.getConfigurationReader().setExtraMap((HashMap<String,String>) null);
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
				engine.addEngineEvent(1, 116, sr);
				Engine.getInstance().flagH = true;
			}else if (makeFlagH) {
				Engine.getInstance().flagH = true;
			}

			if (!discoverGroupFromSms.isEmpty()) {
				engine.addEngineEvent(1, 131, null);
			}

		}
	}

	/**
	 * Returns true only when a bean was actually removed. An empty key or an empty queue returns
	 * false without a lookup.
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

	private String orderByClause = " order by MESSAGE_DT ASC ";
	String groupByClause = " GROUP BY MESSAGE_ID";
	String fbFriendQuery = "select * from MessageTable WHERE " + this.fbFriendSelection + groupByClause;



	/**
	 * Handles engine events 1..188. Nearly every case returns false itself; event 16, and event
	 * 136 when offline reads exist, break out of the switch to the read handling at the end.
	 * Request-building cases put the getRequestBean3 result on the ServiceRequest, creating one
	 * when the event had none, and pass it to requestToNetwork.
	 */
	@Override
	public boolean onRequest(int eventType, ServiceRequest reqDataMap) {
		FileLogger appCore = WelravoApp.getAppCore();
		appCore.setTag(modelName);
		if (eventType == 0 || eventType > 188) {
			if (Engine.DEBUG) {
				appCore.error("handleUIEvent() : invalid event type");
			}
			return false;
		}

		if(Engine.DEBUG) appCore.info("handleUIEvent() : Handling UI event Type : "+ eventType);
		Engine engRef = Engine.getInstance();

		switch (eventType) {
			// A null request bean means no secure key, so nothing is sent.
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

			// Downloads are only started online; offline the request is dropped with a log line.
			case 6: {
				if (reqDataMap != null) {
					MessageBean mBean = (MessageBean) reqDataMap.payload;
					if (mBean != null) {
						if (Common.isDeviceOnline(WelravoApp.getAppContext())) {
							// The file name is "record", the current milliseconds and ".wav", such
							// as record12345.wav, placed in the received or the sent directory by
							// flow; any other flow keeps its local path.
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

			case 16: {
				break;
			}

			case 22:
			case 58: {
				// Messages still at id 0 are not posted or forwarded. Any requestToNetwork result
				// other than 101 marks the sending messages failed.
				if (reqDataMap != null && ((MessageBean) reqDataMap.payload).getMessageId() != 0L) {
					reqDataMap.requestBean = getRequestBean3(eventType, reqDataMap);
					if (101 != requestToNetwork(eventType, reqDataMap)) {
						engRef.getPresence().markSendingMessagesFailed();
					}
				}
				return false;
			}

			case 24: {
				if (reqDataMap != null) {
					ArrayList<Long> messageIdsList = reqDataMap.msgIds;
					// A bulk delete notifies the UI first and then sends; the callback does the
					// local delete once the server answers.
					if (messageIdsList != null && messageIdsList.size() > 0) {
						ChatListResult engResp = new ChatListResult();
						reqDataMap.requestBean = getRequestBean3(eventType, reqDataMap);
						engRef.sendNotificationToUi(24, engResp);
						requestToNetwork(eventType, reqDataMap);
						return false;
					}
					BaseBean payload = reqDataMap.payload;
					if (payload != null) {
						MessageBean mBean = (MessageBean) payload;
						ChatListResult engResp = new ChatListResult();
						// A message still at id 0 exists only locally, so it is deleted by guid
						// and reported as done at once, with no request.
						if (mBean.getMessageId() == 0L) {
							engRef.getPresence().deleteMessageByGuid(mBean.getMessageGuid());
							refreshChatMessages(uiEventType);
							ResponseBean eventRespBean = new DeleteMsgResponse();
							eventRespBean.setStatus("ok");
							engResp.responseCode = 100;
							engResp.responseBean = eventRespBean;
							Boolean revoke = reqDataMap.isRevoke;
							engRef.sendNotificationToUi(24, engResp);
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
				// Reports 100 when tiles exist, or when there are none but blogItems holds items;
				// otherwise the result keeps its default code. Nothing is sent to the UI while
				// suppressUiUpdates is set.
				clearCache();
				ChatListResult engResp = new ChatListResult();
				ArrayList<BaseBean> tiles = ChatTilesDataManager.getInstance().getAllTiles(false);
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
				if (!engRef.suppressUiUpdates) {
					engRef.sendNotificationToUi(38, engResp);
				}
				return false;
			}

			// Reloads the named conversation and reports 100 when it has messages, -10005
			// otherwise.
			case 39: {
				if (reqDataMap != null) {
					currentConversation = (ConversationBean) reqDataMap.payload;
					reloadCurrentConversation();
					ArrayList<MessageBean> messages = ConversationDataManager.getInstance().getMessages();
					ChatListResult engResp = new ChatListResult();
					if (messages.size() > 0) {
						engResp.responseCode = 100;
					} else {
						engResp.responseCode = -10005;
					}
					engRef.sendNotificationToUi(eventType, engResp);
				}
				return false;
			}

			case 42:
			case 43:
			case 127: {
				// Direct sends of an explicit message, outside the pending queue.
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

			// Same as event 39, but judged by the item count of ConversationDataManager.
			case 48: {
				if (reqDataMap != null) {
					currentConversation = (ConversationBean) reqDataMap.payload;
					reloadCurrentConversation();
					ChatListResult engResp = new ChatListResult();

					if (ConversationDataManager.getInstance().getItemCount() > 0) {
						engResp.responseCode = 100;
					} else {
						engResp.responseCode = -10005;
					}
					engRef.sendNotificationToUi(eventType, engResp);
				}
				return false;
			}

			case 49: {
				if (reqDataMap != null) {
					// Rebuilds the user's blog list for this conversation and reports by whether
					// beanList has items.
					currentConversation = (ConversationBean) reqDataMap.payload;
					loadMyVoboloMessages();
					ChatListResult engResp = new ChatListResult();
					ArrayList<BaseBean> history = beanList;
					if (history != null && history.size() > 0) {
						engResp.responseCode = 100;
					} else {
						engResp.responseCode = -10005;
					}
					engRef.sendNotificationToUi(eventType, engResp);
				}
				return false;
			}

			case 60: {
				// Like and unlike are sent only for messages the server already knows.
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
				// With uiEventType 28 the message is stored against lastConversation rather than
				// the open one.
				ConversationBean conversation = 28 == uiEventType ? lastConversation : currentConversation;
				if (reqDataMap != null) {
					BaseBean payload = reqDataMap.payload;
					if (payload != null) {
						// The message is stored first. Offline, the messages being sent are then
						// marked failed; online with no fetch running, the queue is filled if
						// empty and its head sent. Either way the list, the tiles and the UI are
						// refreshed.
						saveNewMessage(payload, conversation);
						if (!Common.isDeviceOnline(WelravoApp.getAppContext())) {
							if (Engine.DEBUG) appCore.debug("Inside SENDALLMESSAGE : Net Not Available");
							engRef.getPresence().markSendingMessagesFailed();
						} else if (!fetchInProgress) {
							if (pendingMessages.size() == 0) {
								addPendingMessages();
							}
							sendAllUnSentMessages2();
						}
						refreshChatMessages(uiEventType);
						clearCache();
						engRef.sendNotificationToUi(64, new ChatListResult());
						return false;
					}
				}
				// Without a payload the event only drains the queue, online and with no fetch
				// running.
				if (Common.isDeviceOnline(WelravoApp.getAppContext()) && !fetchInProgress) {
					if (pendingMessages.size() == 0) {
						addPendingMessages();
					}
					if (pendingMessages.size() != 0) {
						sendAllUnSentMessages2();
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
					// The notification's msg_id must parse as a long.
					engRef.getPresence().deleteMessageById(Long.parseLong(notObj.getMsg_id()), WelravoApp.getAppContext());
					engResp.responseCode = 100;
					refreshChatMessages(uiEventType);
					engRef.sendNotificationToUi(eventType, engResp);
				}
				return false;
			}

			case 67: {
				handleMsgNotification2(eventType, reqDataMap);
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
						// Celebrity messages, and messages that are neither IV nor typed, are read
						// as "vb"; the rest as "iv". Example: type null with isIVMsg false gives
						// "vb".
						if (!"celebrity".equals(mBean.messageType) && (mBean.isIVMsg || mBean.messageType != null)) {
							msgIdsType = "iv";
						} else {
							msgIdsType = "vb";
						}
						readMsgRequest.setMsg_ids_type(msgIdsType);
						// The read is applied locally before any request: count incremented, row
						// marked read, tiles flagged and the UI told through event 16.
						mBean.setMessageReadCount(mBean.getMessageReadCount() + 1);
						msgIds.add(Long.valueOf(mBean.getMessageId()));
						String msgId = String.valueOf(mBean.getMessageId());
						readMsgRequest.setMsg_ids(msgIds);
						readMsgRequest.setupRequest(eventType);
						readMsgRequest.setUser_secure_key(engRef.getConfigurationReader().getUserSecureKey());
						engRef.getPresence().markMessagesRead(msgId);
						ChatTilesDataManager.getInstance().setNeedsRebuildGlobal(true);
						ChatTilesDataManager.getInstance().voiceMailDirty = true;
						ChatTilesDataManager.getInstance().missedCallDirty = true;
						clearCache();
						engRef.sendNotificationToUi(16, new ChatListResult());
						// Only non-group "iv" reads reach the server. The id joins
						// CommaSeparatedIdStore and every id still stored goes out in one request,
						// so reads left over from an earlier unacknowledged request are sent
						// again; the event 73 callback removes them once the server answers ok.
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
							if ("vsms".equals(mBean.messageType)) {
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
							// Every entry must be a MessageBean; they are inserted in one call and
							// nothing is sent.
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
					engRef.sendNotificationToUi(eventType, engResp);
				}
				return false;
			}

			case 88: {
				// Does nothing beyond a debug log when the event object or its payload is missing.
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
				// Continues the chunked save begun by a fetch, with isFirstTime set, so
				// per-message call records are skipped and both tile dirty flags are set once at
				// the end.
				saveMessageLocally2(true, false, true);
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
					// Older messages come from storage first; only when none are left (-10005) is
					// event 115 queued to ask the server. The UI hears now only if that queuing
					// returns -10006; otherwise the event 115 callback answers with event 113.
					engResp.responseCode = insertConversation();
					if (engResp.responseCode == -10005) {
						int result = engRef.addEngineEvent(1, 115, null);
						if (result == -10006) {
							engResp.responseCode = result;
							engRef.sendNotificationToUi(eventType, engResp);
						}
						return false;
					}
					engRef.sendNotificationToUi(eventType, engResp);
				}
				return false;
			}

			case 115: {
				ServiceRequest requestData = new ServiceRequest();
				requestData.requestBean = getRequestBean3(115, null);
				// A null request (no current conversation) or any network result other than -10006
				// ends here; -10006 is passed straight to the UI as the event 113 result.
				if (requestData.requestBean == null || -10006 != requestToNetwork(eventType, requestData)) {
					return false;
				}
				ChatListResult engResp = new ChatListResult();
				engResp.responseCode = -10006;
				engRef.sendNotificationToUi(113, engResp);
				return false;
			}

			case 120: {
				if (reqDataMap != null) {
					List params = reqDataMap.contactIds;
					if (params != null && params.size() > 0) {
						// Only the first contact id is looked up, and 100 is sent whatever the
						// lookup found.
						findDbProfileByContactId((String) params.get(0));
					}
				}
				ChatListResult engResp = new ChatListResult();
				engResp.responseCode = 100;
				engRef.sendNotificationToUi(eventType, engResp);
				return false;
			}

			case 129: {
				if (reqDataMap != null) {
					// The group data is moved into groupInfo and removed from the store after the
					// UI is told, so getGroupInfo keeps the only copy.
					groupInfo = engRef.getGroupDetailsStore().getGroupMemberData(reqDataMap.groupId);
					ChatListResult engResp = new ChatListResult();
					engResp.responseCode = 100;
					engRef.sendNotificationToUi(129, engResp);
					engRef.getGroupDetailsStore().removeGroupInfo(reqDataMap.groupId);
				}
				return false;
			}

			case 136: {
				// Offline reads are sent as event 16 and removed from the store by the event 16
				// callback on success. With ids present it breaks to the shared read handling,
				// which only runs when the event carried a request.
				ArrayList<Long> offlineReads = CommaSeparatedIdStore.getInstance().loadIds();
				if (Engine.DEBUG) appCore.debug("handleUIEvent OFFLINE_READ_MSG :: offlineReads ");
				if (offlineReads != null && !offlineReads.isEmpty()) {
					ReadMsgs readMsgRequest = new ReadMsgs();
					readMsgRequest.setMsg_ids(offlineReads);
					readMsgRequest.setMsg_ids_type("iv");
					readMsgRequest.setupRequest(16);
					readMsgRequest.setUser_secure_key(engRef.getConfigurationReader().getUserSecureKey());
					ServiceRequest requestData = new ServiceRequest();
					requestData.requestBean = readMsgRequest;
					this.requestToNetwork(16, requestData);
					break;
				}
				return false;
			}

			case 145: {
				if (reqDataMap != null) {
					new RequestBean();
					MessageBean mBean = (MessageBean) reqDataMap.payload;
					if (mBean != null) {
						if (mBean.getMessageId() == 0L) {
							return false;
						}
						if (Engine.DEBUG)
							appCore.debug(" SAVE_TRANSCRIPTION mBean.transcription : "+mBean.transcription);
						engRef.getPresence().saveTranscription(mBean.getMessageId(), mBean.transcription);
						refreshChatMessages(uiEventType);
						engRef.sendNotificationToUi(145, new ChatListResult());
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
					// update_msgid carries the server's send response over MQTT. The status watch
					// for its guid is cancelled, then it is processed as a success with mqtt set.
					if ("update_msgid".equals(reqDataMap.action)) {
						SendMessageResponse response = jsonMapper.readValue(respJson, SendMessageResponse.class);
						response.setStatus("ok");
						MsgsRes msgsRes = response.getMsgs().get(0);
						StatusUpdateThread.getInstance().cancel(msgsRes.getGuid());
						processMessageResponse(response, eventType, msgsRes.getGuid(), 100, true);
						return false;
					}
					if ("update_status".equals(reqDataMap.action)) {
						// For this action json holds the guid itself, not JSON.
						String guid = reqDataMap.json;
						engRef.getPresence().markMqttRetried(guid);
						if (Engine.DEBUG) {
							appCore.debug("publishData :: mqtt retry updated");
						}
						return false;
					}
					// Failure is written both to storage, as status 3, and through
					// queuePendingAndSend before the UI refresh.
					if ("update_err_status".equals(reqDataMap.action)) {
						String guid = reqDataMap.json;
						engRef.getPresence().updateMessageStatus(3, guid);
						System.out.println("MqttMonitorThread :: updating message to failed :: " + guid);
						queuePendingAndSend(guid);
						refreshChatMessages(uiEventType);
						ChatListResult engResp = new ChatListResult();
						engResp.responseCode = 100;
						if (Engine.DEBUG)
							appCore.debug("handleUIEvent() NEW_MSG_MQTT engResp calling sendNotificationToUi : " + engResp);
						engRef.sendNotificationToUi(eventType, engResp);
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
					String activity = object.getString("activity");
					String guid = null;
					// The guid is optional; with one the row is updated by guid, otherwise by
					// msg_id.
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
						// A reason containing "revoke" withdraws the message and any other reason
						// deletes it; dismissNotification then rebuilds or cancels the message
						// notification.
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
						// Other activities map to flag columns through buildMessageFlagValues, and
						// VoipManager receives the same values first for call-state activities.
						ContentValues contentValues = buildMessageFlagValues(seenList);
						VoipManager.updateMessageState(msgId, activity, contentValues);
						int count = -1;
						if (guid != null) {
							count = Engine.getInstance().getPresence().updateMessageByGuid(contentValues, guid);
						} else {
							count = Engine.getInstance().getPresence().updateMessageById(contentValues, msgId.longValue());
						}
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
						engRef.sendNotificationToUi(eventType, engResp);
					}
					// The activity id and any embedded events are handed on whether or not a row
					// changed.
					Long activityId = null;
					if (object.has("msg_activity_id")) {
						activityId = Long.valueOf(object.getLong("msg_activity_id"));
					}
					PushNotificationHandler.addEventForPN2(5, null, activityId, false);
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
				// Each stored pending delete becomes an event 24 with its id and revoke flag, read
				// under the pending-delete lock; malformed JSON only logs.
				synchronized (reader.getPendingDeleteLock()) {
					String pendingDeletes = reader.getPendingDeleteJson();
					if (!TextUtils.isEmpty(pendingDeletes)) {
						try {
							JSONObject object = new JSONObject(pendingDeletes);
							Iterator<String> keys = object.keys();
							while (keys.hasNext()) {
								JSONObject deleteItem = object.getJSONObject(keys.next());
								MessageBean mBean = new MessageBean();
								mBean.setMessageId(deleteItem.getLong("MESSAGE_ID"));
								ServiceRequest requestData = new ServiceRequest();
								requestData.payload = mBean;
								requestData.isRevoke = deleteItem.getBoolean("isRevoke");
								engRef.addEngineEvent(1, 24, requestData);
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
						// The transcription is stored as queued ("q") with a guid before the
						// request goes out, and a guid is created when the bean has none.
						transBean.setTransReqStatus("q");
						if (TextUtils.isEmpty(transBean.getTransGuid()))
							transBean.setTransGuid(Common.generateUuid());
						int rowUpdateCount = Engine.getInstance().getPresence().updateTranscription(transBean.getMessageId(), transBean.getTransReqStatus(), transBean.getTransGuid(), null, -1, -1);
						if (Engine.DEBUG)
							appCore.info("TRANSCRIBE MSG : Row update count " + rowUpdateCount);
						reqDataMap.requestBean = getRequestBean3(eventType, reqDataMap);
						requestToNetwork(eventType, reqDataMap);
						return false;
					}
				}
				// -10003 answers an event without a payload.
				ChatListResult engResp = new ChatListResult();
				engResp.responseCode = -10003;
				engRef.sendNotificationToUi(eventType, engResp);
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
								// Only a completed ("c") transcription that changed a row moves
								// the max message id and the counters.
								if ("c".equals(respbean.getTrans_status()) && rowUpdateCount > 0) {
									Engine.getInstance().getConfigurationReader().setMaxMsgId(respbean.getMsg_id());
									Engine.getInstance().directoryHelper.voiceToTextCount++;
									Common.trackMixpanelEvent("Voice-to-text received");
								}
							} else if ("error".equals(respbean.getStatus())) {
								// An error leaves the status "n" when the server allows a retry,
								// or "e" otherwise.
								int size = respbean.isRetry_on_error()
										? Engine.getInstance().getPresence().updateTranscription(respbean.getMsg_id(), "n", respbean.getGuid(), null, -1, -1)
										: Engine.getInstance().getPresence().updateTranscription(respbean.getMsg_id(), "e", respbean.getGuid(), null, -1, -1);
								if (Engine.DEBUG)
									appCore.info("TRANSCRIBE MSG : Error err_code " + respbean.getErr_code() + "Msg update count " + size);
							}
							if (respbean.msg_activity_id > 0L) {
								if (Engine.DEBUG)
									appCore.info("TRANSCRIBE MSG : msg_activity_id " + respbean.msg_activity_id);
								PushNotificationHandler.addEventForPN2(5, null, Long.valueOf(respbean.msg_activity_id), false);
							}
							String vsmsLimits = respbean.getVsms_limits();
							if (!TextUtils.isEmpty(vsmsLimits))
								engRef.getConfigurationReader().setVsmsLimits(vsmsLimits);
							ChatTilesDataManager.getInstance().voiceMailDirty = true;
							clearCache();
							refreshChatMessages(uiEventType);
							ChatListResult engResp = new ChatListResult();
							engResp.responseBean = respbean;
							engRef.sendNotificationToUi(eventType, engResp);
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
						// The rating is stored locally first and sent only if a row took it.
						int rowUpdateCount = Engine.getInstance().getPresence().updateTranscriptionRate(transBean.getMessageId(), transBean.getTransRate());
						if (Engine.DEBUG)
							appCore.info("RATE TRANSCRIBED MSG : Row update count " + rowUpdateCount);
						if (rowUpdateCount > 0) {
							reqDataMap.requestBean = getRequestBean3(eventType, reqDataMap);
							requestToNetwork(eventType, reqDataMap);
						}
						return false;
					}
				}
				ChatListResult engResp = new ChatListResult();
				engResp.responseCode = -10003;
				engRef.sendNotificationToUi(eventType, engResp);
				return false;
			}

			default:
				return false;
		}

		// Read-message handling shared by the read event and the offline read event
		if (reqDataMap != null) {
			// Group reads (flag, as markGroupRead sets it) stay local: messageList holds the ids
			// marked read and json holds the seen list. Event 149 is sent to the UI only if at
			// least one of them was non-empty.
			if (reqDataMap.flag) {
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
					engRef.sendNotificationToUi(149, new ChatListResult());
					clearCache();
				}
			} else {
				// Ordinary reads: the seen list is applied first. Celebrity ids are then only
				// marked read locally, while other ids join CommaSeparatedIdStore and every stored
				// id goes out in one request before the local mark. The UI hears through event 16
				// once anything changed.
				try {
					ArrayList msgIdList = reqDataMap.messageList;
					if (Engine.DEBUG)
						appCore.info("Read msg request bean  : msgIdList " + msgIdList + " seenIdList : " + reqDataMap.json);

					boolean toRefresh;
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
						if ("celebrity".equals(reqDataMap.contactType)) {
							engRef.getPresence().markMessagesRead(commaSeparatedList);
							engRef.sendNotificationToUi(16, new ChatListResult());
							ChatTilesDataManager.getInstance().setNeedsRebuildGlobal(true);
							ChatTilesDataManager.getInstance().missedCallDirty = true;
							ChatTilesDataManager.getInstance().voiceMailDirty = true;
							clearCache();
							return false;
						}
						CommaSeparatedIdStore.getInstance().addIds(commaSeparatedList);

						ArrayList<Long> msgIdsToMarkRead = CommaSeparatedIdStore.getInstance().loadIds();
						if (msgIdsToMarkRead != null && !msgIdsToMarkRead.isEmpty()) {
							ReadMsgs readMsgRequest = new ReadMsgs();
							readMsgRequest.setMsg_ids_type("iv");
							readMsgRequest.setupRequest(eventType);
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
						engRef.sendNotificationToUi(16, new ChatListResult());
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

    private String[]         queryArgs                   = new String[2];
    private ContentValues    profileValues               = new ContentValues();
    private ContentValues    blogValues                  = new ContentValues();
    private String[]         argsBuffer                  = new String[1];

    /**
     * Empties the send queue while unsent messages remain stored. Always returns true.
     */
    public boolean clearPendingMsgQueue()
    {
        FileLogger fileLogger = WelravoApp.getAppCore();
        fileLogger.setTag(modelName);
        try
        {
            pendingMessages.clear();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (Engine.DEBUG)
            fileLogger.error("clearPendingMsgQueue() : exception caught "+e);
        }
        return true;
    }

    /**
     * Returns the contact of the first entry whose contact_id equals the logged-in IV user id,
     * ignoring case, or null when none does; the callers use it as the user's own phone number.
     */
    private String findSelfContactId(ArrayList<ContactIdList> mostRecentContactIdList)
    {
        String selfId = Engine.getInstance().getConfigurationReader().getIvUserIdStr();
        for (ContactIdList contactId : mostRecentContactIdList)
        {
            if (!TextUtils.isEmpty(contactId.contact_id) && contactId.contact_id.equalsIgnoreCase(selfId))
           return contactId.contact;
        }
        return null;
    }

    /**
     * Queues event 64 like sendVoiceMessage, but returns no result.
     */
    public void sendMessage(MessageBean msgBean)
    {
        ServiceRequest svcRequest = new ServiceRequest();
        svcRequest.payload = msgBean;
        Engine.getInstance().addEngineEvent(1,
                64, svcRequest);
    }

    /**
     * True only for messages the logged-in user sent to one of their own numbers. The first two
     * contacts count as the same when equal, or when their last 7 characters match (5 when the
     * second is 5 or 6 long, its full length when shorter). Example: "+15551234567" and
     * "5551234567" both end in "1234567", so they match. Fewer than two contacts, or a first
     * contact shorter than the compared length, throws, which is logged and gives false.
     */
    private boolean isSelfMissedCallOrSelfVoiceMessage(MsgsRes mRes) {
        boolean isFromMySin = false;
        try {
            long usrId = Engine.getInstance().getConfigurationReader().getIvUserId();
            if(usrId == mRes.from_iv_user_id){
                ArrayList<ContactIdList> contactIdList = mRes.contact_ids;
                if(contactIdList!=null && contactIdList.get(0).contact.equals(contactIdList.get(1).contact)){
                    isFromMySin = true;
                }else if(contactIdList==null){
                    return  isFromMySin;
                }else{
                    // Compare the trailing digits of both numbers
                    int toContactNo = contactIdList.get(1).contact.length();
                    int subsrstart = 7;
                    if (toContactNo < 7 && toContactNo >= 5) {
                        subsrstart = 5;
                    } else if (toContactNo < 5) {
                        subsrstart = toContactNo;
                    }

                    String contactIdToInOrigin = contactIdList.get(1).contact.substring(toContactNo - subsrstart, toContactNo);
                    int fromContactNo = contactIdList.get(0).contact.length();
                    String contactIdFromInOrigin = contactIdList.get(0).contact.substring(fromContactNo - subsrstart, fromContactNo);

                    if(contactIdToInOrigin.equals(contactIdFromInOrigin)){
                        isFromMySin = true;
                    }
                }
            }
        }catch (Exception e){
            WelravoApp.getAppCore().error( "isSelfMissedCallOrSelfVoiceMessage() - " + e.getMessage() );
        }
        return isFromMySin;
    }

    /**
     * Loads the profile for one contact id through VoipManager. An empty id or "0" skips the query
     * and passes a null cursor on; any exception is logged and reported.
     */
    public void findDbProfileByContactId(String autoCompleteContactIds) {
        FileLogger fileLogger = WelravoApp.getAppCore();
        fileLogger.setTag(modelName);
        if (Engine.DEBUG)
            fileLogger.debug("findDbProfileByContactId() :  readContactById::contactIds::  "+ autoCompleteContactIds);
        Cursor dbcurById = null;
        try {
            if (Engine.DEBUG)
                fileLogger.debug("findDbProfileByContactId() :  1 try  " + !TextUtils.isEmpty(autoCompleteContactIds));
            if (Engine.DEBUG)
                fileLogger.debug("findDbProfileByContactId() :  2 try  " + !autoCompleteContactIds.equalsIgnoreCase("0"));
            if (!TextUtils.isEmpty(autoCompleteContactIds)
                    && !autoCompleteContactIds.equalsIgnoreCase("0")) {
                if (Engine.DEBUG)
                    fileLogger.debug("findDbProfileByContactId() :   try  " + autoCompleteContactIds);
                dbcurById = Engine.getInstance().getProfileUtil().getProfileCursorForContact(autoCompleteContactIds);
                if (Engine.DEBUG)
                    fileLogger.debug("findDbProfileByContactId() :   dbcurById size  " + dbcurById.getCount());
            }

            if (Engine.DEBUG)
                fileLogger.info("findDbProfileByContactId() :  findDbProfileByContactId DB Cursor  : "
                        + dbcurById);

            loadProfileFromCursor(dbcurById);

        } catch (Exception e) {
            if (Engine.DEBUG)
                fileLogger.error("findDbProfileByContactId() : Exception:   "+ e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (Engine.DEBUG)
            fileLogger.info("findDbProfileByContactId() :  exit ");
    }

    /**
     * True only when the chat screen (code 5) shows the receiver the message maps to; a null
     * conversation or a failed lookup throws inside and gives false.
     */
    private boolean userIsInSamePage(MsgsRes mRes)
    {
        try
        {
            Engine engine = Engine.getInstance();
            String receiverId = engine.getPresence().findReceiverBean(mRes.getContact_ids(), mRes.getType()).getReceiverId();
            if (engine.getUiStateMachine().getCurrentScreen() == 5
                    && receiverId.equalsIgnoreCase(currentConversation.getReceiverId()))
            {
                return true;
            }
        }
        catch (Exception e)
        {
            if (Engine.DEBUG)
                WelravoApp.getAppCore().error("userIsInSamePage() :" + e);
        }
        return false;
    }

    /**
     * Empties the data manager and both cached lists. The lists stay non-null, so
     * getMyVoboloResult then answers -10005 rather than 101.
     */
    public void clearCaches()
    {
        ConversationDataManager.getInstance().clearMessages();
        ConversationDataManager.getInstance().clearItems();
        acquireLock();
        if(beanList != null){
            beanList.clear();
        }
        if(beans != null){
            beans.clear();
        }
        releaseLock();
    }

    /**
     * Builds a text send request. The contact ids are the message's own list when set, otherwise
     * built by Common.buildContactIdList with its flag true for "ring" messages. The message type
     * selects request 153 for "mc", 164 for "voip" and "voip_out" (adding call time, header
     * status, quality, duration, delays and phone), and 4 for anything else. Like the voice
     * request, it asks for newer messages and activities in the response.
     */
    private RequestBean buildSendMsgRequest(MessageBean pendingMsg)
    {
        ConfigurationReader confReader = Engine.getInstance().getConfigurationReader();
        FromLocationReq locationReq    = new FromLocationReq();
        SendMsg          sendMsgReq    = new SendMsg();
        if (pendingMsg != null && pendingMsg.getLocationName() != null)
        {
            locationReq.setLatitude(pendingMsg.getLatitude());
            locationReq.setLongitude(pendingMsg.getLongitude());
            locationReq.setLocale(pendingMsg.getLocaleStr());
            locationReq.setLocation_nm(pendingMsg.getLocationName());
        }

        sendMsgReq.setGuid(pendingMsg.getMessageGuid());
        sendMsgReq.setMsg_text(pendingMsg.getMessageContent());
        sendMsgReq.setType(pendingMsg.getMessageType());
        sendMsgReq.setMsg_type("t");
        sendMsgReq.setMsg_subtype(pendingMsg.getMessageSubType());
        if(pendingMsg.getFriendFBUserId() != null)
            sendMsgReq.setFriend_fb_user_ids(pendingMsg.getFriendFBUserId());
        sendMsgReq.setGuid(pendingMsg.getMessageGuid());
        sendMsgReq.setUser_secure_key(confReader.getUserSecureKey());
        sendMsgReq.setContact_ids(pendingMsg.getConatctIdsList()!=null ? pendingMsg.getConatctIdsList()
                : (!TextUtils.isEmpty(pendingMsg.messageSubType) && pendingMsg.messageSubType.equals("ring")) ? Common.buildContactIdList(pendingMsg,true)
                :Common.buildContactIdList(pendingMsg,false));
        sendMsgReq.setFetch_msgs(true);
        sendMsgReq.setFetch_after_msgs_id(confReader.getMaxMsgId());
        if (Engine.DEBUG) {
            WelravoApp.getAppCore().info("SendTextPending : Max message Id is : "
                    + confReader.getMaxMsgId());
        }
        sendMsgReq.setFrom_location(locationReq);

        sendMsgReq.setSub_ser_id(0);
        sendMsgReq.setDef_ser_id(0);
        sendMsgReq.setContact_id(confReader.getLoginId());
        if(!TextUtils.isEmpty(pendingMsg.messageType) && pendingMsg.messageType.equals("mc")){
            sendMsgReq.setupRequest(153);
        }else if(!TextUtils.isEmpty(pendingMsg.messageType) && (pendingMsg.messageType.equals("voip") || pendingMsg.messageType.equals("voip_out"))){

            sendMsgReq.setupRequest(164);
            sendMsgReq.setCall_at(pendingMsg.getMessageDate());
            if(!TextUtils.isEmpty(pendingMsg.getMessageHeader())){
                try {
                    // A header that is not JSON only logs, and the status is then not sent.
                    JSONObject msgHeaderJson = new JSONObject(pendingMsg.getMessageHeader());
                    if(msgHeaderJson.has("status")){
                        sendMsgReq.setStatus(msgHeaderJson.getString("status"));
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
            sendMsgReq.setQuality(pendingMsg.getQuality());
            sendMsgReq.setDuration(pendingMsg.getDuration());
            sendMsgReq.setPn_delay(pendingMsg.getPn_delay());
            sendMsgReq.setSip_delay(pendingMsg.getSip_delay());
            sendMsgReq.setFrom_phone(pendingMsg.getFrom_phone());
        }else{
            sendMsgReq.setupRequest(4);
        }
        sendMsgReq.setFetch_msg_activities(true);
        sendMsgReq.setFetch_after_msg_activity_id(Engine.getInstance().getConfigurationReader().getLastFetchedActivityId());
        sendMsgReq.setMsg_header(pendingMsg.getMessageHeader());
        sendMsgReq.setVoip_debit(pendingMsg.voipDebit);
        sendMsgReq.setCall_id(pendingMsg.call_id);
        return sendMsgReq;
    }

    /**
     * Maps activity names to flag columns, each stored as the string "1" or "0"; unknown names are
     * ignored and an empty list gives empty values. Later checks overwrite earlier ones, so
     * ["like", "unlike"] leaves MSG_LIKED at "0", and "listen" sets both the read and the seen
     * count.
     */
    private ContentValues buildMessageFlagValues(ArrayList<String> supportedFlags)
    {
        ContentValues values = new ContentValues();
        if (supportedFlags.contains("like"))
        {
            values.put("MSG_LIKED", "1");
        }
        if (supportedFlags.contains("unlike"))
        {
            values.put("MSG_LIKED", "0");
        }
        if (supportedFlags.contains("listen"))
        {
            values.put("MSG_READ_CNT", "1");
            values.put("MSG_SEEN_CNT", "1");
        }
        if (supportedFlags.contains("fbp"))
        {
            values.put("MSG_FB_POST", "1");
        }
        if (supportedFlags.contains("twp"))
        {
            values.put("MSG_TW_POST", "1");
        }
        if (supportedFlags.contains("forward"))
        {
            values.put("MSG_FORWARD", "1");
        }
        if (supportedFlags.contains("vbp"))
        {
            values.put("MSG_VB_POST", "1");
        }
        if (supportedFlags.contains("download"))
        {
            values.put("MSG_DOWNLOAD_CNT", "1");
        }
        return values;
    }

    /**
     * The value chooses which list refreshChatMessages reloads.
     */
    public void setUiEventType(int uiEventTypeInfo)
    {
        FileLogger fileLogger = WelravoApp.getAppCore();
        fileLogger.setTag(modelName);
        if (Engine.DEBUG)
            fileLogger.info("setUIEventTypeInfo() : "+ uiEventTypeInfo);
        this.uiEventType = uiEventTypeInfo;
    }


    // This method checks if msgFlag exist in the pending message queue.
    private boolean checkMsgExist(String msgFlag)
    {
        // An empty queue answers false without a lookup.
        boolean msgFlagExist = false;
        if (pendingMessages.size() == 0)
        {

            if (Engine.DEBUG)
                WelravoApp.getAppCore().info("checkMsgExist() : Pending message queue is found null");
            return msgFlagExist;
        }
        msgFlagExist = pendingMessages.containsKey(msgFlag);
        if (Engine.DEBUG)
            WelravoApp.getAppCore().info("checkMsgExist() : Message flag exist in pendingMsgQueue : "+ msgFlagExist);
        return msgFlagExist;
    }

    /**
     * Decides which messages may raise a notification; processMessageResponse and
     * processMsgAfterReceived2 both filter with it.
     */
    private boolean isUserMessage(MsgsRes mRes)
    {
        // If direction is not received reject the message
        if (!"r".equals(mRes.msg_flow))
            return false;

        // Voip messages are rejected
        if (("voip".equals(mRes.type)) || ("voip_out".equals(mRes.type))) {
            return false;
        }

        // If message is of type welcome or auto reply, reject it
        return !("welcome".equals(mRes.msg_subtype) ||
                "autoreply".equals(mRes.msg_subtype));
    }

    /**
     * Delegates the read receipts of the open conversation to ConversationDataManager, tagged with
     * the given event type.
     */
    public void updateConversation(int eventType)
    {
        ConversationDataManager.getInstance().sendReadReceipts(currentConversation, eventType);
    }

    /**
     * Reuses the shared blogValues, profileValues and argsBuffer fields, so calls must not
     * overlap. Returns true if at least one contact row was updated.
     */
    private boolean markIvContacts(String ivUserId, ArrayList<ContactIdList> contactIdList)
    {
        // Every contact row whose data value equals the entry's contact gets the IV user id; only
        // when such rows exist are the profile rows for the same value marked as IV.
        if (TextUtils.isEmpty(ivUserId) || contactIdList == null) return false;

        boolean returnFlag = false;

        DatabaseManager dbManager = Engine.getInstance().getDatabaseManager();

        for (ContactIdList ids : contactIdList) {
            if (ids == null) continue;
            blogValues.clear();
            profileValues.clear();
            String opaque = ids.getContact();

            blogValues.put("IV_USER_ID", ivUserId);
            argsBuffer[0] = opaque;
            int rowNum = dbManager.updateTable(TableType.ContactTable, blogValues, contactDataSelection, argsBuffer);
            if (rowNum > 0) {
                returnFlag = true;
                profileValues.put("IS_IV", "1");
                profileValues.put("IV_USER_ID", ivUserId);
                dbManager.updateTable(TableType.ProfileTable, profileValues,
                        ContactSyncHelper.contactIdByDataValueQuery, argsBuffer);
            }

        }
        return returnFlag;
    }


    /**
     * Handles the answer to a send, whether it came from the network or over MQTT. A null response
     * or a failed status goes through the error paths, which also move the queue on. An ok
     * response stores the messages it carries, leaving out IV messages without a supported
     * contact, "ring" missed calls and calls to the user's own number, then refreshes the UI,
     * sends the next queued message, notifies and discovers users. fetchInProgress is cleared
     * first in every case.
     */
    private void processMessageResponse(SendMessageResponse response, int evType,
                                        String mid, int respCode, boolean mqtt)
    {
        FileLogger fileLogger = WelravoApp.getAppCore();
        fileLogger.setTag(modelName);
        if (Engine.DEBUG)
            fileLogger.debug("processMessageResponse() : Entry evType = " + evType + " respCode = "
                        + respCode + " guid = " + mid + " fromMqtt = " + mqtt);
        try
        {
            fetchInProgress = false;

            Engine engine   = Engine.getInstance();

            if (response == null)
            {
                // With no response, onMessageError either removes the message (-10009) or
                // refreshes the store, then the guid leaves the queue and the UI gets respCode
                // unchanged.
                onMessageError(mid, respCode);
                if (!TextUtils.isEmpty(mid))
                    removeFromPendingQueue(mid);
                refreshUI(respCode, evType, response);
                return;
            } // Error response.
            if (!"ok".equals(response.getStatus()))
            {
                // A server "error" goes through handleSendMessageError; any other status marks the
                // message failed (state 3) and sends the next one.
                if (response != null && "error".equals(response.getStatus())) {
                    handleSendMessageError(response.getError_code(), mid);
                }
                else
                {
                    engine.getPresence().updateMessageStateToFailed2(mid, 3, false);
                    queuePendingAndSend(mid);
                }
                refreshUI(respCode, evType, response);
                return;
            }

            // The limit is read before and after storing the response's limits, and a drop is
            // noted on the response for the UI. Example: 10 before and 9 after sets note to "9".
            int vsmsLimitB4 = parseLimit(engine.getConfigurationReader().getVsmsLimits());

            String vsmsLimitStr = response.getVsms_limits();
            if (!TextUtils.isEmpty(vsmsLimitStr))
                engine.getConfigurationReader().setVsmsLimits(vsmsLimitStr);

            int vsmsLimitAftr = parseLimit(engine.getConfigurationReader().getVsmsLimits());

            ArrayList<MsgsRes> msgList = response.getMsgs();
            if (Engine.DEBUG)
                fileLogger.debug("processMessageResponse() : msgList size = " + (msgList != null ?
                        msgList.size() : null));

            boolean vsmsReceived = false;
            boolean mcReceived = false;

            ArrayList<MessageBean> messgBeanList = new ArrayList<MessageBean>();

            try {
                Set<String> supportedProfileTypes = engine.getConfigurationReader().getSupportedProfileTypes();

                for (MsgsRes mRes : msgList) {

                    if (Engine.DEBUG)
                        fileLogger.debug("processMessageResponse() in loop  mRes : "+ mRes);

                    // IV messages are kept only when one of their "iv" contacts is in the
                    // supported profile types set.
                    if ("iv".equals(mRes.type)) {
                        if (hasNoIvContactInSet(mRes.getContact_ids(), supportedProfileTypes)) {
                            if (Engine.DEBUG)
                                fileLogger.debug(" : processMessageResponse() : first block continue");
                            continue;
                        }
                    }

                    if ("mc".equals(mRes.type)) {
                        if (("ring").equals(mRes.msg_subtype)) {
                            if (Engine.DEBUG)
                                fileLogger.debug(" : processMessageResponse() : second block continue");
                            continue;
                        }
                    }

                    // Once set, vsmsReceived and mcReceived stay true for the rest of the batch,
                    // so later messages of any type also go through the self-call check.
                    if (("vsms").equals(mRes.type)) {
                        vsmsReceived = true;
                    } else if (("mc").equals(mRes.type) || "voip".equals(mRes.type) || "voip_out".equals(mRes.type)) {
                        mcReceived = true;
                    }

                    if (Engine.DEBUG)
                        fileLogger.debug(" processMessageResponse() : vsmsReceived = " + vsmsReceived + " mcReceived = " + mcReceived);

                    boolean isMsgSelfCallMc = false;
                    if (vsmsReceived || mcReceived) {
                        isMsgSelfCallMc = isSelfMissedCallOrSelfVoiceMessage(mRes);
                        if (Engine.DEBUG)
                            fileLogger.debug(" processMessageResponse() : isMsgSelfCallMc = " + isMsgSelfCallMc);

                        ArrayList<UserContactNumbersBean> userContactNumbers = ProfileUtil.getUserContactNumbers();
                        ArrayList<ContactIdList> mostRecentFrom = mRes.contact_ids;

                        // Needs at least two contacts; the second contact is passed to
                        // sendCallTypeUpdate when the header holds "OCT".
                        if (mostRecentFrom.get(1).contact != null
                                && !TextUtils.isEmpty(mRes.getHeader())) {
                            JSONObject rootObj = new JSONObject(mRes.getHeader());

                            if (rootObj.has("OCT")) {

                                Engine.getInstance().getChatMessageController();

                                String callType = rootObj.getString("OCT");
                                if (Engine.DEBUG)
                                    fileLogger.debug(" processMessageResponse() : callType = " + callType);

                                String phNumber = null;
                                if (mostRecentFrom != null && mostRecentFrom.size() > 0) {
                                    phNumber = findSelfContactId(mostRecentFrom);
                                }

                                if (Engine.DEBUG)
                                    fileLogger.debug(" processMessageResponse() : phNumber = " + phNumber
                                            + " Calling " + "sinNotPresentActivation");

                                String fromPhoneNum;

                                fromPhoneNum = mostRecentFrom.get(1).contact;
                                sendCallTypeUpdate(callType, mRes.getMisscall_reason(), userContactNumbers, fromPhoneNum);

                                if (Engine.DEBUG)
                                    fileLogger.debug(" processMessageResponse() : after sinNotPresentActivation");

                                // The "rmIn" branch below only logs; the roaming update was
                                // already made by sendCallTypeUpdate.
                                if (!TextUtils.isEmpty(callType) && !(mRes.getFrom_phone_num().equalsIgnoreCase(phNumber))) {
                                    if (Engine.DEBUG)
                                        fileLogger.debug(" processMessageResponse() : callType not empty & !mRes.getFrom_phone_num() equals");

                                    if (callType.equalsIgnoreCase("rmIn")) {
                                        boolean isOttSupported = Common.isOttSupported(phNumber);
                                        if (Engine.DEBUG)
                                            fileLogger.debug(" processMessageResponse() Reason = "
                                                    + mRes.getMisscall_reason() + "    phNumber = " + phNumber + "  isOttSupported = " + isOttSupported);
                                        if (!TextUtils.isEmpty(phNumber)) {
                                            WelravoApp.getAppContext();
                                            BundlePack bundlePack =
                                                    CarrierDataManager.getBundlePackByMsisdn(phNumber);

                                            if (bundlePack == null
                                                    || (bundlePack != null
                                                    && bundlePack.getStatus().equalsIgnoreCase("e"))) {

                                                if (!isOttSupported && !TextUtils.isEmpty(mRes.getMisscall_reason())
                                                        && mRes.getMisscall_reason().equalsIgnoreCase("unconditional")) {
                                                    if (Engine.DEBUG)
                                                        fileLogger.debug(" processMessageResponse() : No Show");
                                                }
                                            }
                                        } else {
                                            if (Engine.DEBUG)
                                                fileLogger.debug(" processMessageResponse() : else block phnumber = null");
                                        }
                                    }
                                }
                            }
                        }

                        // Every call or voice message except "ring" flags the phone numbers for
                        // refresh.
                        if (!("ring".equals(mRes.msg_subtype))) {
                            Engine.getInstance().getConfigurationReader().setPhoneNumberRefreshNeeded(true);
                            if (Engine.DEBUG)
                                fileLogger.debug(" processMessageResponse() : subtype ring");
                        }

                    }
                    if (isMsgSelfCallMc) {
                        if (Engine.DEBUG)
                            fileLogger.debug(" processMessageResponse() : isMsgSelfCallMc loop continue");
                    } else {
                        MessageBean msgBean = new MessageBean(mRes);
                        if (Engine.DEBUG)
                            fileLogger.debug(" processMessageResponse() : adding msgBean = "+ msgBean + " to messgBeanList "+messgBeanList.size());

                        messgBeanList.add(msgBean);

                        // Sent messages whose contact ids changed pass their contacts to
                        // syncContacts.
                        if (mRes.isContact_ids_changed() && ("s").equals(mRes.getMsg_flow())) {
                            syncContacts(mRes.getContact_ids());

                            if (Engine.DEBUG)
                                fileLogger.debug(" processMessageResponse() : after call to modifyConversationList()");
                        }
                    }
                }

                if (Engine.DEBUG)
                    fileLogger.debug(" processMessageResponse() : final messgBeanList.size() = " + messgBeanList.size());

                // With nothing to store the method returns here, so the queue is not advanced and
                // no notification, discovery or statistics step runs for this response.
                if (messgBeanList.size() == 0)
                    return;

                engine.getPresence().insertMessages(messgBeanList);
                // The tile flags are set from this batch alone, replacing any earlier value.
                ChatTilesDataManager.getInstance().voiceMailDirty = vsmsReceived;
                ChatTilesDataManager.getInstance().missedCallDirty = (vsmsReceived || mcReceived);

                if (Engine.DEBUG)
                    fileLogger.debug(" processMessageResponse() : calling createConversationList()");

                clearCache();

                boolean refreshUi = true;

                try {
                    String receiverId = currentConversation != null ?
                            currentConversation.receiverId : null;

                    // An MQTT message for another chat, not a blog and with unchanged contacts,
                    // refreshes only the conversation list (event 38) instead of answering evType.
                    if (mqtt && (messgBeanList.size() > 0)) {
                        MessageBean firstBean = messgBeanList.get(0);
                        MsgsRes firsResponse = msgList.get(0);
                        if (!"vb".equals(firstBean.messageType) &&
                                !firsResponse.isContact_ids_changed() &&
                                !(firstBean.getReceiverId().equals(receiverId))) {
                            refreshUi = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (Engine.DEBUG)
                        fileLogger.error("processMessageResponse 1 : Exception "+e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                if ((vsmsLimitB4 > 0) && (vsmsLimitAftr < vsmsLimitB4)) {
                    response.note = String.valueOf(vsmsLimitAftr);
                }

                if (Engine.DEBUG)
                    fileLogger.debug(" processMessageResponse() : refreshUi = " + refreshUi);

                if (refreshUi) {
                    refreshUI(respCode, evType, response);
                } else {
                    refreshUI(respCode, 38, response);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (Engine.DEBUG)
                    fileLogger.error("processMessageResponse 2 : Exception "+e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // Over MQTT only responses marked as sent by this device advance the queue; network
            // responses always do.
            if (mqtt && response.isMsg_by_this_device()) {
                queuePendingAndSend(mid);
            } else if (!mqtt) {
                queuePendingAndSend(mid);
            }

            Common.autoDownloadMessages(msgList, WelravoApp.getAppContext());

            ArrayList<MsgsRes> notifyList =
                    new ArrayList<MsgsRes>();

            for (MsgsRes mRes : msgList) {
                if (isUserMessage(mRes)) {
                    notifyList.add(mRes);
                }
            }

            if (notifyList.size() > 0)
                showIvCommandNotification(notifyList);

            identifyIvUsers(msgList);

            PushNotificationHandler.addEventForPN2(2,
                    messgBeanList.get(0).getMessageId(),
                    null, false);
            if (!TextUtils.isEmpty(response.getEvents())) {
                PushEventHandler.getInstance().handleNotification(response.getEvents(), "2", response.getMid());
            }
            Common.updateMessageStats(msgList);

        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.DEBUG)
                fileLogger.error("processMessageResponse 3 : Exception "+e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Rebuilds the current list, then sends the given code and response to the UI under eventType.
     */
    private void refreshUI(int respCodeInfo, int eventType,
                           SendMessageResponse response) {

        refreshChatMessages(uiEventType);

        ChatListResult chatListResult = new ChatListResult();
        chatListResult.responseCode = respCodeInfo;
        chatListResult.responseBean = response;
        if (Engine.DEBUG)
            WelravoApp.getAppCore().debug(" refreshUI() : respCode = "
                   + respCodeInfo + " currentUIEventType = " + uiEventType + " calling sendNotificationToUi()");
        Engine.getInstance().sendNotificationToUi(eventType, chatListResult);

    }

    /**
     * Receives server results for events 0..188. An out-of-range event or a null result sends
     * -10000 to the UI and returns false. Every valid event returns true, including those without
     * a case here, which do nothing.
     */
    @Override
    public boolean callback(int eventType, ServerResult serverResult) {
        FileLogger logger = WelravoApp.getAppCore();
        logger.setTag(modelName);

        if (Engine.DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append(" networkCallback() Entry evType =");
            sb.append(eventType);
            sb.append(" servResp = ");
            sb.append(serverResult);
            logger.debug(sb.toString());
        }

        ChatListResult userResult = new ChatListResult();
        Engine engine = Engine.getInstance();

        if (eventType < 0 || eventType > 188 || serverResult == null) {
            if (Engine.DEBUG) logger.error("callback() : incorret input param");
            userResult.responseCode = -10000;
            engine.sendNotificationToUi(eventType, userResult);
            return false;
        }

        userResult.responseCode = serverResult.responseCode;
        userResult.responseBean = serverResult.responseBean;
        userResult.requestBean = serverResult.requestBean;

        if (Engine.DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append(" networkCallback() : server response is for event type : ");
            sb.append(eventType);
            sb.append(" : and Response code is");
            sb.append(serverResult.responseCode);
            logger.info(sb.toString());
        }

        switch (eventType) {
            case 5: // messages fetched
                Log.v("tag", "--------------called-----conversation 2953");
                if (Engine.DEBUG) {
                    logger.info("networkCallback() FETCHMSG : server response is for event type : " + eventType
                            + " : and Response code is" + serverResult.responseCode + " calling processMsgAfterReceived()");
                }
                // extraData TRUE asks processMsgAfterReceived2 to show notifications for the
                // fetched messages.
                processMsgAfterReceived2(userResult, Boolean.TRUE.equals(serverResult.extraData));
                if (Engine.DEBUG) {
                    logger.info("networkCallback() FETCHMSG : after call processMsgAfterReceived()");
                }
                break;

            case 115: // previous messages fetched from the server
                ResponseBean responseBean = userResult.responseBean;

                // Every outcome of an older-message fetch is reported to the UI as event 113, the
                // event that asked for it.
                if (responseBean == null) {
                    userResult.responseCode = -10005;
                    engine.sendNotificationToUi(113, userResult);
                } else {
                    FetchMsgsResponse msgsResp = (FetchMsgsResponse) responseBean;

                    if (msgsResp != null && msgsResp.getStatus().equalsIgnoreCase("ok")) {
                        ArrayList<MsgsRes> msgs = msgsResp.getMsgs();

                        if (msgs == null || msgs.size() == 0) {
                            if (Engine.DEBUG)
                                logger.debug("networkCallback() : Ivmsg Array" + msgs);
                            userResult.responseCode = -10005;
                            engine.sendNotificationToUi(113, userResult);
                            return true;
                        }

                        // messagesToSave is created only when null, so accepted messages are
                        // appended to anything it already holds. msgListCount is the size of the
                        // whole list after the append. For example, 3 entries already held plus 10
                        // accepted gives 13.
                        if (messagesToSave == null) messagesToSave = new ArrayList<MsgsRes>();

                        Set<String> contactIds = engine.getConfigurationReader().getIvContactIds();
                        for (MsgsRes msg : msgs) {
                            // The same filters as the other receive paths: IV messages without a
                            // known IV contact and "ring" missed calls are not stored.
                            if ("iv".equals(msg.type) && hasNoIvContactInSet(msg.getContact_ids(), contactIds)) {
                                continue;
                            } else if ("mc".equals(msg.type) && "ring".equals(msg.msg_subtype)) {
                                continue;
                            } else {
                                messagesToSave.add(msg);
                            }
                        }

                        msgListCount = messagesToSave.size();

                        if (Engine.DEBUG) logger.debug("networkCallback() : calling saveMessageLocally()");

                        // Stored with group read marking and no first-time handling; activities
                        // are applied next, and the count of older messages loaded becomes the
                        // response code.
                        saveMessageLocally2(true, true, false);

                        ArrayList<MsgActivtiesList> activities = msgsResp.getMsg_activities();

                        if (activities != null && activities.size() > 0) {
                            if (Engine.DEBUG)
                                logger.debug("networkCallback() : calling saveMessageActivityData()");
                            applyMsgActivities(activities);
                        }

                        userResult.responseCode = insertConversation();
                    } else {
                        if (Engine.DEBUG) logger.debug("networkCallback() : else block null case");
                        userResult.responseCode = -10005;
                    }

                    if (Engine.DEBUG)
                        logger.debug("networkCallback() : GETPREVMESSAGESFROMSERVER calling  Engine-> sendNotificationToUi()");

                    engine.sendNotificationToUi(113, userResult);
                }
                break;

            case 6: // voice download
                if (Engine.DEBUG) logger.debug("networkCallback() : DOWNLOADVOICE: ENTER");

                if (serverResult.baseBean != null) {
                    MessageBean messageBean = (MessageBean) serverResult.baseBean;

                    if (messageBean != null) {
                        DownloadVoiceResp resp = new DownloadVoiceResp();
                        resp.setMsgId(messageBean.getMessageId());
                        userResult.responseBean = resp;

                        // Image downloads only report the network code; nothing is stored here.
                        if (messageBean.isImageType) {
                            userResult.responseCode = serverResult.responseCode;
                            engine.sendNotificationToUi(6, userResult);
                            return true;
                        }

                        // A successful voice download sets state 5, marks the file local and
                        // counts the download. A received message also gains a read count and
                        // queues event 73 to report the read, then its local state is stored.
                        if (serverResult.responseCode == 100) {
                            if (Engine.DEBUG) logger.debug("networkCallback() : response success");
                            messageBean.setDownloadStatus(true);
                            messageBean.setLocal(true);
                            messageBean.setMessageState(5);
                            messageBean.setMessageDownloadCount(messageBean.getMessageDownloadCount() + 1);

                            if (messageBean.getMessageFlow().equalsIgnoreCase("r")) {
                                int readCount = messageBean.getVoiceReadCount() + 1;
                                messageBean.setVoiceReadCount(readCount);
                                messageBean.setMessageReadCount(readCount);

                                ServiceRequest serviceRequest = new ServiceRequest();
                                serviceRequest.payload = messageBean;
                                engine.addEngineEvent(1, 73, serviceRequest);

                                engine.getPresence().updateMessageLocalState(messageBean);
                            }
                        } else {
                            // A failed download resets the counters on the bean, sets state 6 and
                            // reports -10000.
                            messageBean.setDownloadStatus(false);
                            messageBean.setMessageDownloadCount(0);
                            messageBean.setLocal(false);
                            messageBean.setMessageState(6);
                            userResult.responseCode = -10000;
                        }
                        refreshChatMessages(uiEventType);
                    }
                }

                engine.sendNotificationToUi(6, userResult);
                break;

            case 127: // pending image message sent
                if (Engine.DEBUG) logger.debug("networkCallback() : SENDPENDING_VOICEMEGS");

                // The guid of the request that was sent identifies the message in the queue and in
                // storage.
                SendImage sendImage = (SendImage) userResult.requestBean;

                processMessageResponse(
                        (SendMessageResponse) userResult.responseBean,
                        eventType,
                        sendImage.getGuid(),
                        userResult.responseCode,
                        false
                );
                break;

            case 16: // messages marked as read
                ResponseBean readBean = userResult.responseBean;

                if (readBean != null) {
                    ReadMsgsResponse readResp = (ReadMsgsResponse) readBean;

                    // Ids the server acknowledged leave CommaSeparatedIdStore; otherwise they stay
                    // and go out with the next read.
                    if (readResp.getStatus() != null && readResp.getStatus().equalsIgnoreCase("ok")) {
                        ReadMsgs readMsgsReq = (ReadMsgs) userResult.requestBean;

                        if (readMsgsReq != null && readMsgsReq.getMsg_ids() != null) {
                            CommaSeparatedIdStore.getInstance().removeIds(readMsgsReq.getMsg_ids());
                        }

                        if (Engine.DEBUG)
                            logger.debug("networkCallback() : EventType.POSTONWALL: Message table updated.");
                    }
                }
                break;

            case 24: // messages deleted or revoked
                ResponseBean genResp = userResult.responseBean;

                if (genResp != null) {
                    DeleteMsgResponse deleteResp = (DeleteMsgResponse) genResp;
                    DeleteMsg deleteReq = (DeleteMsg) userResult.requestBean;
                    // The revoke flag of the request is copied onto the response so the UI can
                    // tell a withdraw from a delete.
                    deleteResp.setIsRevoke(deleteReq.getIs_revoke());

                    // On ok every id is withdrawn when the request was a revoke, or deleted with
                    // its media otherwise, and its entry is removed through
                    // Common.removeEntryByKey. On error 96 the entries are removed but the
                    // messages stay stored.
                    if (deleteResp.getStatus().equalsIgnoreCase("ok")) {
                        if (deleteReq.getMsg_ids() != null && deleteReq.getMsg_ids().size() > 0) {
                            for (int i = 0; i < deleteReq.getMsg_ids().size(); i++) {
                                if (deleteReq.getIs_revoke() != null && deleteReq.getIs_revoke()) {
                                    engine.getPresence().markMessageWithdrawn(deleteReq.getMsg_ids().get(i));
                                } else {
                                    engine.getPresence().deleteMessageAndMediaDefault(deleteReq.getMsg_ids().get(i), WelravoApp.getAppContext());
                                }
                                Common.removeEntryByKey(deleteReq.getMsg_ids().get(i));
                            }
                        } else {
                            Long msgId = deleteReq.getMsg_id();
                            if (deleteReq.getIs_revoke() != null && deleteReq.getIs_revoke()) {
                                engine.getPresence().markMessageWithdrawn(deleteReq.getMsg_id());
                            } else {
                                engine.getPresence().deleteMessageAndMediaDefault(msgId, WelravoApp.getAppContext());
                            }
                            Common.removeEntryByKey(msgId);
                        }

                        refreshChatMessages(uiEventType);
                        userResult.responseCode = 100;
                    } else {
                        Long msgId = deleteReq.getMsg_id();
                        if (deleteResp != null && deleteResp.getErr_code() == 96) {
                            if (deleteReq.getMsg_ids() != null) {
                                if (deleteReq.getMsg_ids().size() > 0) {
                                    for (int i = 0; i < deleteReq.getMsg_ids().size(); i++) {
                                        Common.removeEntryByKey(deleteReq.getMsg_ids().get(i));
                                    }
                                }
                            } else {
                                Common.removeEntryByKey(msgId);
                            }
                        }
                        refreshChatMessages(uiEventType);
                        userResult.responseCode = serverResult.responseCode;
                    }
                } else if (Engine.DEBUG) {
                    logger.error("networkCallBack() : delete response bean is null.");
                }

                engine.sendNotificationToUi(eventType, userResult);
                break;

            case 22: // message posted on a wall
                ResponseBean postBean = userResult.responseBean;

                if (postBean != null) {
                    // The post type of the request picks the column set to 1; an "error" status
                    // queues event 59 with a refresh required.
                    if ("ok".equalsIgnoreCase(postBean.getStatus())) {
                        PostOnWall postReq = (PostOnWall) userResult.requestBean;
                        if (postReq != null) {
                            Long msgId = postReq.getMsg_id();
                            if (postReq.getType().equalsIgnoreCase("vb")) {
                                engine.getPresence().updateIntColumnById(msgId, 1, "MSG_VB_POST");
                            } else if (postReq.getType().equalsIgnoreCase("fb")) {
                                engine.getPresence().updateIntColumnById(msgId, 1, "MSG_FB_POST");
                            } else if (postReq.getType().equalsIgnoreCase("tw")) {
                                engine.getPresence().updateIntColumnById(msgId, 1, "MSG_TW_POST");
                            }
                            if (Engine.DEBUG)
                                logger.debug("networkCallback() : EventType.POSTONWALL: Message table updated.");
                        }
                    } else if ("error".equalsIgnoreCase(userResult.responseBean.getStatus())) {
                        ServiceRequest serviceRequest = new ServiceRequest();
                        serviceRequest.refreshRequired = true;
                        engine.addEngineEvent(1, 59, serviceRequest);
                        if (Engine.DEBUG)
                            logger.info("handleNotification() : POSTONWALL Unable to post due to :  " + userResult.responseBean.getStatus());
                    }
                }

                refreshChatMessages(uiEventType);
                engine.sendNotificationToUi(eventType, userResult);
                break;

            case 58: // message forwarded
                ResponseBean forwardBean = userResult.responseBean;

                if (forwardBean != null) {
                    ForwardMsgResponse forwardResp = (ForwardMsgResponse) forwardBean;

                    // The server's copies of the forwarded messages update the stored rows by id,
                    // and the forwarded message is flagged.
                    if ("ok".equalsIgnoreCase(forwardResp.getStatus())) {
                        ArrayList<MessageBean> messageBeans =
                                toMessageBeans(forwardResp.getMsgs());
                        if (messageBeans != null) engine.getPresence().updateMessagesById(messageBeans, WelravoApp.getAppContext());

                        ForwardMsg forwardReq = (ForwardMsg) userResult.requestBean;
                        Long msgId = forwardReq.getMsg_id();
                        int updated = engine.getPresence().updateIntColumnById(msgId, 1, "MSG_FORWARD");
                        engine.messageForwarded = true;
                        if (updated < 1 && Engine.DEBUG) {
                            logger.error("networkCallback() : EventType.FORWARDMESSAGE: Message could not be updated.");
                        }
                    } else if (Engine.DEBUG) {
                        logger.error("networkCallback() : EventType.FORWARDMESSAGE: error response status");
                    }
                }

                clearCache();
                refreshChatMessages(uiEventType);
                engine.sendNotificationToUi(eventType, userResult);
                break;

            case 60: // message liked or unliked
                ResponseBean favResponseBean = userResult.responseBean;

                if (favResponseBean != null) {
                    FavouriteRespBean favResp = (FavouriteRespBean) favResponseBean;

                    if (favResp != null && "ok".equalsIgnoreCase(favResp.getStatus())) {
                        FavouriteReqBean favReq = (FavouriteReqBean) userResult.requestBean;
                        Long msgId = favReq.getMsg_id();

                        // The like state, already set when the request was built, is written again
                        // on ok.
                        if (favReq.getActivity().equalsIgnoreCase("like")) {
                            int updated = engine.getPresence().updateIntColumnById(msgId, 1, "MSG_LIKED");
                            if (updated < 1 && Engine.DEBUG) {
                                logger.error("networkCallback() : EventType.FORWARDMESSAGE: Message could not be updated.");
                            }
                        } else if (favReq.getActivity().equalsIgnoreCase("unlike")) {
                            int updated = engine.getPresence().updateIntColumnById(msgId, 0, "MSG_LIKED");
                            if (updated < 1 && Engine.DEBUG) {
                                logger.error("networkCallback() : EventType.FORWARDMESSAGE: Message could not be updated.");
                            }
                        }
                    } else if (Engine.DEBUG) {
                        logger.error("networkCallback() : EventType.FORWARDMESSAGE: error response status");
                    }
                }

                refreshChatMessages(uiEventType);
                engine.sendNotificationToUi(eventType, userResult);
                break;

            case 62:
                engine.sendNotificationToUi(eventType, userResult);
                break;

            case 69: // message activities fetched
                FetchMsgActivityResp activityResp = (FetchMsgActivityResp) userResult.responseBean;

                if (activityResp != null && activityResp.getStatus().equalsIgnoreCase("ok")) {
                    ArrayList<MsgActivtiesList> activities = activityResp.getMsg_activities();

                    // The activity cursor moves only on a positive id, and the UI hears only when
                    // activities were applied.
                    if (activityResp.getLast_fetched_msg_activity_id() > 0) {
                        Engine.getInstance().getConfigurationReader().setLastMsgActivityId(activityResp.getLast_fetched_msg_activity_id());
                    }

                    if (activities != null && activities.size() > 0) {
                        applyMsgActivities(activities);
                        ChatTilesDataManager.getInstance().refresh();
                        refreshChatMessages(uiEventType);
                        engine.sendNotificationToUi(eventType, userResult);
                    }
                }
                break;

            case 166: // transcription result
                ResponseBean transResponseBean = userResult.responseBean;

                if (transResponseBean != null) {
                    TranscribeMsgRespBean transResp = (TranscribeMsgRespBean) transResponseBean;

                    // Not ok: an "error" sets the status to "n" when the server allows a retry,
                    // "e" otherwise.
                    if (!transResp.isStatusOkay()) {
                        if ("error".equals(transResp.getStatus())) {
                            if (transResp.isRetry_on_error()) {
                                Engine.getInstance().getPresence().updateTranscriptionInfo(transResp.getMsg_id(), "n", transResp.getGuid(), null, -1, -1);
                            } else {
                                Engine.getInstance().getPresence().updateTranscriptionInfo(transResp.getMsg_id(), "e", transResp.getGuid(), null, -1, -1);
                            }
                        }
                    } else {
                        int nRowsAffected = Engine.getInstance().getPresence().updateTranscriptionInfo(transResp.getMsg_id(), transResp.getTrans_status(), transResp
                                .getGuid(), transResp.getTrans_text(), transResp.getScore(), -1);

                        RequestBean transRequestBean = userResult.requestBean;

                        if (transRequestBean != null) {
                            TranscribeMsgReqBean transRequest = (TranscribeMsgReqBean) transRequestBean;
                            // has_result is set unless the request was only a status check.
                            if (!(transRequest.getChk_status() != null && transRequest.getChk_status())) {
                                transResp.has_result = true;
                            }
                        }

                        // Only a completed transcription that changed a row is counted.
                        if ("c".equals(transResp.getTrans_status()) && nRowsAffected > 0) {
                            Engine.getInstance().getConfigurationReader().onTranscriptionReceived(transResp.getMsg_id());
                            Engine.getInstance().directoryHelper.transcriptionCount++;
                            Common.trackMixpanelEvent("Voice-to-text received");
                        }
                    }

                    String vsmsLimits = transResp.getVsms_limits();

                    if (!TextUtils.isEmpty(vsmsLimits)) {
                        engine.getConfigurationReader().setVsmsLimits(vsmsLimits);
                    }
                } else {
                    // With no response the status goes back to "n", the same value the retry path
                    // writes.
                    RequestBean transRequestBean = userResult.requestBean;
                    if (transRequestBean != null) {
                        TranscribeMsgReqBean transRequest = (TranscribeMsgReqBean) transRequestBean;
                        Engine.getInstance().getPresence().updateTranscriptionInfo(transRequest.getMsg_id(), "n", transRequest.getGuid(), null, -1, -1);
                    }
                }

                ChatTilesDataManager.getInstance().voiceMailDirty = true;
                clearCache();
                refreshChatMessages(uiEventType);
                engine.sendNotificationToUi(eventType, userResult);
                break;

            case 9:
                // A finished picture upload queues event 23.
                Engine.getInstance().addEngineEvent(1, 23, null);
                break;

            case 168: // transcription rating
                ResponseBean ratingBean = userResult.responseBean;

                if (ratingBean != null) {
                    RateTransRespBean ratingResp = (RateTransRespBean) ratingBean;

                    // The user rating is written on an "error" status, and the UI hears only when
                    // a row took it.
                    if ("error".equals(ratingResp.getStatus())) {
                        RequestBean ratingReq = userResult.requestBean;
                        if (ratingReq != null) {
                            RateTransReqBean rateTransReq = (RateTransReqBean) ratingReq;
                            int updated = Engine.getInstance().getPresence().updateTransUserRating(rateTransReq.getMsg_id(), rateTransReq.getRating());
                            if (updated > 0) {
                                clearCache();
                                refreshChatMessages(uiEventType);
                                engine.sendNotificationToUi(eventType, userResult);
                            }
                        }
                    }
                }
                break;

            case 109:
                engine.sendNotificationToUi(eventType, userResult);
                break;

            case 43: // pending text message sent
                if (Engine.DEBUG) logger.debug("networkCallback() : SENDPENDING_TEXTMEGS");

                SendMsg sendMsgReq = (SendMsg) userResult.requestBean;

                processMessageResponse(
                        (SendMessageResponse) userResult.responseBean,
                        eventType,
                        sendMsgReq.getGuid(),
                        userResult.responseCode,
                        false
                );
                break;

            case 42: // pending voice message sent
                if (Engine.DEBUG) logger.debug("networkCallback() : SENDPENDING_VOICEMEGS");

                SendVoice sendVoiceReq = (SendVoice) userResult.requestBean;

                processMessageResponse(
                        (SendMessageResponse) userResult.responseBean,
                        eventType,
                        sendVoiceReq.getGuid(),
                        userResult.responseCode,
                        false
                );
                break;

            case 30: // vobolo blogs fetched
                FetchIvUserVobolosResponse vobolosResp = (FetchIvUserVobolosResponse) userResult.responseBean;

                if (vobolosResp != null && "ok".equalsIgnoreCase(vobolosResp.getStatus())) {
                    // After blogs are stored, both the conversation (event 39) and the
                    // conversation list (event 38) are told.
                    saveVoboloBlogs(vobolosResp.getBlog_list());
                }

                refreshConversation();
                engine.sendNotificationToUi(39, userResult);
                engine.sendNotificationToUi(38, userResult);
                break;

            case 73:
                if (userResult.responseBean != null) {
                    updateMessagesLocally2(userResult, eventType);
                }
                break;
        }
        return true;
    }

    /**
     * Callers pass true when the user is already on that chat, so in the foreground only a tone
     * plays; otherwise the full notification is built.
     */
    private void showNotification2(boolean playMessageSound, ArrayList<MsgsRes> messages, Long msgId) {
        WelravoApp.getAppCore().debug("showNotification() ");
        Engine engine = Engine.getInstance();

        if (Engine.appInForeground && playMessageSound) {
            MessageUtil.playSameUserTone();
        } else {
            showMessageNotification(messages, false, msgId);
        }
    }

    /**
     * Drops the guid from the queue, then deletes the stored message for errors 70, 71, 69, 84 and
     * 10, also sending event 155 for 71, and marks it failed (state 3) for any other code. The
     * next queued message is then sent when online. The code maps to -10010 for 70, -10011 for 71
     * and -10000 otherwise; processMessageResponse does not use the return value.
     */
    private int handleSendMessageError(int errorCode, String guid) {
        Engine engine = Engine.getInstance();

        if (Engine.DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append("handleSendMessageErrorCase ");
            sb.append(" :: error_code ").append(errorCode);
            sb.append(" :: guid ").append(guid);
            WelravoApp.getAppCore().debug(sb.toString());
        }

        removeFromPendingQueue(guid);

        if (errorCode == 70 || errorCode == 71
                || errorCode == 69 || errorCode == 84 || errorCode == 10) {
            engine.getPresence().deleteMessageByGuid(guid);

            if (errorCode == 71) {
                ChatListResult errorResult = new ChatListResult();
                errorResult.responseCode = 100;
                engine.sendNotificationToUi(155, errorResult);
            }
        } else {
            engine.getPresence().updateMessageStateToFailed2(guid, 3, true);
        }

        int adjError;

        if (errorCode == 70) {
            adjError = -10010;
        } else if (errorCode == 71) {
            adjError = -10011;
        } else {
            adjError = -10000;
        }

        if (Common.isDeviceOnline(WelravoApp.getAppContext())) {
            if (pendingMessages.size() == 0) {
                addPendingMessages();
            }

            if (pendingMessages.size() != 0) {
                sendAllUnSentMessages2();
            }
        }

        return adjError;
    }

	/**
	 * Builds the message notification from all pending notification messages of the user, not from
	 * msgList, which only feeds the ticker text. Distinct receivers and notification types choose
	 * the layout: one receiver with one message gets single-message text, one receiver with one
	 * type a per-type summary, several types or receivers a list. Example: three text messages
	 * from two receivers give 2 users and 1 type, so getMultiUserDisplay(3, 2, first) fills the
	 * texts. With the ticker suppressed the notification is built disabled, or cancelled (id 555)
	 * when nothing is pending.
	 */
	private void showMessageNotification(ArrayList<MsgsRes> msgList, boolean supressTicker, Long outOfBandNotificationTimeStamp)
	{
		if(Engine.DEBUG)WelravoApp.getAppCore().info("setDisplayDetailsOfNotification() : MsgList :" + msgList + " :supressTicker: "+ supressTicker );
		// An empty list only returns when the ticker is wanted; a suppressed rebuild goes on
		// without one.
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
		ArrayList<MessageBean> arrMsg = engine.getPresence().getPendingNotificationMessages(Engine.getInstance().getConfigurationReader().getUserId());
		if(Engine.DEBUG)WelravoApp.getAppCore().info("setDisplayDetailsOfNotification() : arrMsg :" + arrMsg );
		//Exit if pending list is empty
		if(arrMsg == null || arrMsg.size() == 0 ) {
			if(supressTicker)
				Common.cancelNotification(WelravoApp.getAppContext(), 555);
			return;
		}

		HashSet<String> messagetypeSet = new HashSet<String>();
		HashSet<String> userIdSet = new HashSet<String>();

		for(MessageBean msgBean : arrMsg) {
			String tempMsgType = MessageUtil.getNotificationMsgType(msgBean.getMessageType(), msgBean.getMessageContentType());
			messagetypeSet.add(tempMsgType);
			userIdSet.add(msgBean.receiverId);
		}

		int noOfUsers = userIdSet.size();
		int msg_type =  messagetypeSet.size();
		int msg_count = arrMsg.size();

		if(Engine.DEBUG)WelravoApp.getAppCore().info("setDisplayDetailsOfNotification() : arrMsg size :" + msg_count );


		// The first pending message supplies the receiver, phone number and profile used for the
		// name and picture.
		MessageBean messageBean = arrMsg.get(0);
		String receiverType = messageBean.getReceiverType();
		String receiverID = messageBean.getReceiverId();
		mobileNumber = messageBean.getFromPhoneNumberNew();
		lastMessageType = messageBean.getMessageType();
		String senderUserId = messageBean.getMessageSenderId();
		userId = receiverID;


		profile = Engine.getInstance().getProfileUtil().getProfileByType(receiverType, receiverID);

		if(profile != null){
			displayName = profile.getDispName();
			thumbnailFlname = profile.getPicLoaclPath();
		}else{
			displayName = null;
			thumbnailFlname = null;
		}
		 displayName = Common.resolveDisplayName(displayName, senderUserId, mobileNumber, messageBean.senderIdList);


		if(Engine.DEBUG)WelravoApp.getAppCore().info("Conversation.Notification. noOfUsers " + noOfUsers + " noOfMsgs " +msg_count);

		if (noOfUsers == 1) {
			if(Engine.DEBUG)WelravoApp.getAppCore().info("Conversation.Notification. users 1");
			if (msg_count == 1) {
				if(Engine.DEBUG)WelravoApp.getAppCore().info("Conversation.Notification. users 1 msgs 1");

								NotificationDisplayBean notifBean = engine.getPresence().getSingleMessageDisplay(arrMsg.get(0), displayName);
								// Group messages get the group prefix in front of the sender's
								// name.
								if("g".equals(arrMsg.get(0).receiverType)){
									displayName = MessageUtil.getGroupNamePrefix(arrMsg.get(0)) + displayName;
								}
				contentText = notifBean.getContentText();
			}

			if (msg_count > 1) {
				if(Engine.DEBUG)WelravoApp.getAppCore().info("Conversation.Notification. users 1 msgs > 1");

				if (msg_type == 1) {
					if(Engine.DEBUG)WelravoApp.getAppCore().info("Conversation.Notification. users 1 msgs > 1 msgtype 1");

					final String messageType = messagetypeSet.iterator().next();
					NotificationDisplayBean notificationDisplayBean = engine.getPresence().getSingleUserDisplay(messageType, displayName, msg_count);
					contentText = notificationDisplayBean.getContentText();
					summaryText = notificationDisplayBean.getSummaryText();

					// Only text messages get the list of message lines in the single-type case.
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
				// Several receivers clear userId, so the notification is not tied to one user.
				userId = null;
			} else {
				if (msg_type > 1) {
					if(Engine.DEBUG)WelravoApp.getAppCore().info("Conversation.Notification. users > 1 msgs > 1");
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
		// A support account is flagged when its IV user id is among the configured support ids.
		if(profile!=null && profile.ivUserId > 0 && engine.getConfigurationReader().getSupportIds().contains(String.valueOf(profile.ivUserId))){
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
		notBean.setUserIdMCVSMS(messageBean.getReceiverId());
		notBean.setArrMsg(arrMsg);
		if(supressTicker)
			notBean.enabled = false;
		Common.setMessageNotification(WelravoApp.getAppContext(), notBean, outOfBandNotificationTimeStamp);
	}

	private void onMessageError(String sendMsgID, int mStatusCode) {
		// -10009 drops the message from the queue and from storage; any other code only refreshes
		// the stored messages.
		if (-10009 == mStatusCode) {
			removeFromPendingQueue(sendMsgID);
			Engine.getInstance().getPresence().removeMessage(sendMsgID);
		} else {
			Engine.getInstance().getPresence().refreshMessages();
		}
	}

	/**
	 * Only event 73 is handled: on ok the read ids that were sent leave CommaSeparatedIdStore.
	 * Always returns false.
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
	 * Null for a null or empty list; null entries become null elements, logged by
	 * convertToMessageBean.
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

    /**
     * Size of messagesToSave when its latest messages were appended; msgListIndex is the next
     * entry to insert.
     */
    private int msgListCount = 0;
    private int msgListIndex = 0;

    /**
     * At most this many messages are inserted per call of saveMessageLocally2, each call in one
     * transaction.
     */
    private int chunkSize = 500;

    /**
     * Inserts up to chunkSize messages from messagesToSave, starting at msgListIndex, with one
     * prepared statement in one transaction. When all are stored it resets both counters and drops
     * the list; when some remain it queues event 90, which calls it again. Example: 1200 messages
     * go in as 500, 500 and 200 over three calls. A chunk ending exactly on the last message
     * leaves the counters equal and the list kept, and the next call carries on from there after
     * new messages are appended.
     */
    private boolean saveMessageLocally2(boolean refreshList, boolean groupFlag, boolean isFirstTime) {

        if (Engine.DEBUG)
            WelravoApp.getLogger().debug("saveMessageLocally() : ENTER  refreshList : " +
                    refreshList+ " msgListCount : " + msgListCount+" isFirstTime : "+isFirstTime+"  chunk size : "+chunkSize);

        ArrayList<String> imageUriList = new ArrayList<String>();

        Engine engine = Engine.getInstance();

        DatabaseManager db = engine.getDatabaseManager();
        if (Engine.DEBUG)
            WelravoApp.getLogger().debug("saveMessageLocally() database to save msg : " + db);

        try {
            db.db.beginTransaction();
            String senderJsonStr = null;
            String recipientJsonStr = null;
            ObjectMapper mapper = new ObjectMapper();

            GroupEventTextFormatter groupEventMessage = new GroupEventTextFormatter();

            SQLiteStatement insertMsgStatement = engine.getPresence().getInsertMsgStatement();
            // self_user_id from configuration is bound as the owner of each row.
            String self_user_id = engine.getConfigurationReader().getSelfContactId();
            for ( int i = 0; i < chunkSize; i++ ) {
                if (Engine.DEBUG)
                    WelravoApp.getLogger().debug("saveMessageLocally() save msg loop index : " + i + " msgListIndex : " + msgListIndex);
                try {
                    if (msgListIndex < msgListCount) {
                        MsgsRes msg = messagesToSave.get(msgListIndex);
                        // a null entry is skipped without advancing msgListIndex
                        if (msg == null) {
                            continue;
                        }
                        String type = msg.getType();
                        String msg_flow = msg.getMsg_flow();
                        insertMsgStatement.bindString(1, self_user_id);
                        insertMsgStatement.bindLong(2, msg.msg_id);
                        insertMsgStatement.bindLong(3, msg.msg_dt);
                        insertMsgStatement.bindString(4, "ivc");
                        insertMsgStatement.bindString(5, msg_flow);
                        insertMsgStatement.bindLong(6, msg.from_iv_user_id);
                        if (TextUtils.isEmpty(msg.from_phone_num)) {
                            insertMsgStatement.bindNull(7);
                        } else {
                            insertMsgStatement.bindDouble(7, 0.0);
                        }

                        // For notes and Facebook messages the last contact wins; for others, the
                        // last one that is a group, someone else's phone number or another IV
                        // user. Example: [iv self, tel other] gives the tel contact. That
                        // contact's tile is also updated.
                        String contactIdType = null;
                        String contactId = null;
                        ArrayList<ContactIdList> contData = msg.getContact_ids();
                        if(contData != null) {
                            for (Iterator iterator = contData.iterator(); iterator.hasNext(); ) {
                                ContactIdList contactIdList = (ContactIdList) iterator.next();
                                if (type.equals("notes") || type.equals("fb")) {
                                    contactId = contactIdList.contact;
                                    contactIdType = contactIdList.type;
                                } else {
                                    String id = contactIdList.contact;
                                    String idType = contactIdList.type;
                                    if (!TextUtils.isEmpty(id) &&
                                            (("g".equals(idType)) ||
                                                    ("tel".equals(idType) && !id.equals(Engine.getInstance().getConfigurationReader().getSelfPhoneNumber())) || ("iv".equals(idType) && !id.equals(Engine.getInstance().getConfigurationReader().getSelfContactId())))) {
                                        contactId = id;
                                        contactIdType = idType;
                                    }
                                }
                            }
                            ChatTilesDataManager.getInstance().updateContactTile(contactId);
                        }
                        if (msg.getContact_ids() == null) {
                            insertMsgStatement.bindNull(8);
                        } else {
                            try {
                                senderJsonStr = mapper.writeValueAsString(msg.getContact_ids());
                                insertMsgStatement.bindString(8, senderJsonStr);
                            } catch (Exception e) {
                                insertMsgStatement.bindNull(8);
                            }
                        }
                        // vsms messages without such a contact fall back to "tel" and the sender's
                        // phone number.
                        if (!TextUtils.isEmpty(contactIdType)) {
                            insertMsgStatement.bindString(9, contactIdType);
                        } else if (msg.getType().equalsIgnoreCase("vsms")) {
                            insertMsgStatement.bindString(9, "tel");
                        } else {
                            insertMsgStatement.bindNull(9);
                        }
                        if (!TextUtils.isEmpty(contactId)) {
                            insertMsgStatement.bindString(10, contactId);
                        } else if (msg.getType().equalsIgnoreCase("vsms")) {
                            insertMsgStatement.bindString(10, msg.getFrom_phone_num());
                        } else {
                            insertMsgStatement.bindNull(10);
                        }
                        if (TextUtils.isEmpty(msg.getFriend_fb_user_ids())) {
                            insertMsgStatement.bindNull(11);
                        } else {
                            insertMsgStatement.bindString(11, msg.getFriend_fb_user_ids());
                        }
                        insertMsgStatement.bindString(12, msg.getMsg_content_type());

                        // Text rows get 0 in column 13 and an empty media format; all others get 1
                        // and their format, or an empty one.
                        if("t".equalsIgnoreCase(msg.getMsg_content_type())) {
                            insertMsgStatement.bindLong(13, 0);
                            insertMsgStatement.bindString(16, "");
                        }else{
                            if(msg.media_format!=null) {
                                insertMsgStatement.bindString(16, msg.media_format);
                            }else{
                                insertMsgStatement.bindString(16, "");
                            }
                            insertMsgStatement.bindLong(13, 1);
                        }

                        if (!TextUtils.isEmpty(msg.getMsg_content())) {

                            if (Engine.DEBUG) {
                                WelravoApp.getLogger().debug("Image details in Conversation reached before checking msg type");
                            }

                            String content;
                            // Image content is resolved through Common.checkLinkedMsg2 and
                            // collected for a download started after the transaction.
                            if(msg.getMsg_content_type().equals("i")) {
                                content = Common.checkLinkedMsg2(msg.getLinked_msg_id(),
                                        msg.getMsg_id(),
                                        msg.getMsg_content(),
                                        true, WelravoApp.getAppContext()).text;
                                if(content!=null) {
                                    imageUriList.add(content);
                                }
                            }else if("group_event".equals(msg.getMsg_subtype())){
                                content = groupEventMessage.getMessageText(msg.getMsg_content(), WelravoApp.getAppContext(),
                                        Engine.getInstance().getConfigurationReader().getSelfContactId());
                            } else {
                                if (Engine.DEBUG) {
                                    WelravoApp.getLogger().debug("Image details in Conversation - not image");
                                }
                                content = msg.getMsg_content();

                                // A sent "ring" message stores the localized ring_call_placed text
                                // instead of its content.
                                if ("ring".equals(msg.msg_subtype) && "s".equals(msg_flow) ) {
                                    content = WelravoApp.getAppContext().getResources().getQuantityString(R.plurals.ring_call_placed,1,1);
                                }
                            }

                            if(content!=null){
                                insertMsgStatement.bindString(14, content);
                            }else{
                                insertMsgStatement.bindString(14, "");
                            }
                        } else {
                            insertMsgStatement.bindString(14, "");
                        }

                        if (TextUtils.isEmpty(msg.getAnnotation())) {
                            insertMsgStatement.bindNull(15);
                        } else {
                            insertMsgStatement.bindString(15, msg.getAnnotation());
                        }


                        insertMsgStatement.bindLong(17, msg.getDuration());
                        // Group messages during group-flagged saves and voip calls are stored as
                        // read (1) in both read columns; others keep the server's read count.
                        if (groupFlag && (contactIdType != null && contactIdType.equals("g"))) {
                            insertMsgStatement.bindLong(18, 1);
                            insertMsgStatement.bindLong(50, 1);
                        } else {
                            if( "voip".equals(msg.type) ||  "voip_out".equals(msg.type)){
                                insertMsgStatement.bindLong(18, 1);
                                insertMsgStatement.bindLong(50, 1);
                            }else{
                                insertMsgStatement.bindLong(18, msg.getMsg_read_cnt());
                                insertMsgStatement.bindLong(50, msg.getMsg_read_cnt());
                            }
                        }
                        insertMsgStatement.bindLong(19, msg.getMsg_download_cnt());
                        insertMsgStatement.bindLong(20, 0);
                        insertMsgStatement.bindNull(21);

                        FromLocationResp from_location = msg.getFrom_location();
                        if(from_location == null) {
                            insertMsgStatement.bindNull(22);  //lat
                            insertMsgStatement.bindNull(23);    //longitude
                            insertMsgStatement.bindNull(24);    //loc_nm
                            insertMsgStatement.bindNull(25);  //locale
                        }else {
                            if(!TextUtils.isEmpty(from_location.getLatitude())) {
                                insertMsgStatement.bindString(22, from_location.getLatitude());
                            }else{
                                insertMsgStatement.bindNull(22);
                            }
                            if(!TextUtils.isEmpty(from_location.getLongitude())) {
                                insertMsgStatement.bindString(23, from_location.getLongitude());
                            }else{
                                insertMsgStatement.bindNull(23);
                            }
                            if(!TextUtils.isEmpty(from_location.getLocation_nm())) {
                                insertMsgStatement.bindString(24, from_location.getLocation_nm());
                            }else{
                                insertMsgStatement.bindNull(24);
                            }
                            if(!TextUtils.isEmpty(from_location.getLocale())) {
                                insertMsgStatement.bindString(25, from_location.getLocale());
                            }else{
                                insertMsgStatement.bindNull(25);
                            }
                        }
                        if(TextUtils.isEmpty(msg.getType())){
                            insertMsgStatement.bindNull(26);
                        }else{
                            insertMsgStatement.bindString(26, msg.getType());
                        }

                        if(TextUtils.isEmpty(msg.getMsg_subtype())){
                            insertMsgStatement.bindNull(27);
                        }else{
                            insertMsgStatement.bindString(27, msg.getMsg_subtype());
                        }
                        // A missing guid is replaced by a new one, so every row gets a guid.
                        if(TextUtils.isEmpty(msg.getGuid())){
                            insertMsgStatement.bindString(28, Common.generateUuid());
                        }else {
                            insertMsgStatement.bindString(28, msg.getGuid());
                        }
                        if(TextUtils.isEmpty(msg.getInvite_url())){
                            insertMsgStatement.bindNull(29);
                        }else{
                            insertMsgStatement.bindString(29, msg.getInvite_url());
                        }
                        if(!TextUtils.isEmpty(msg.getSender_id())){
                            insertMsgStatement.bindString(30, msg.getSender_id());
                        }else if(!TextUtils.isEmpty(msg.getFrom_phone_num())){
                            insertMsgStatement.bindString(30, msg.getFrom_phone_num());
                        }else{
                            insertMsgStatement.bindNull(30);
                        }
                        insertMsgStatement.bindLong(31, 0);
                        insertMsgStatement.bindLong(32, 0);
                        // Sent "ring" messages are stored with state 7, all others with 0.
                        if("ring".equals(msg.msg_subtype) && "s".equals(msg_flow) ){
                            insertMsgStatement.bindLong(33, 7);
                        }else{
                            insertMsgStatement.bindLong(33, 0);
                        }
                        insertMsgStatement.bindLong(34, 0);
                        insertMsgStatement.bindLong(43, 0);
                        if(TextUtils.isEmpty(msg.getLinked_opr())){
                            insertMsgStatement.bindNull(35);
                        }else{
                            insertMsgStatement.bindString(35, msg.getLinked_opr());
                        }
                        if(TextUtils.isEmpty(msg.getLinked_msg_type())){
                            insertMsgStatement.bindNull(36);
                        }else{
                            insertMsgStatement.bindString(36, msg.getLinked_msg_type());
                        }
                        long linkedMsgId = msg.getLinked_msg_id();
                        // A linked id is passed through Common.checkLinkedMsgId; 0 means no link
                        // and is stored as is.
                        if(linkedMsgId != 0){
                            linkedMsgId = Common.checkLinkedMsgId(linkedMsgId);
                        }
                        insertMsgStatement.bindLong(37, linkedMsgId);
                        insertMsgStatement.bindLong(38, 0);
                        insertMsgStatement.bindLong(39, 0);
                        insertMsgStatement.bindLong(40, 0);
                        insertMsgStatement.bindLong(41, 0);
                        insertMsgStatement.bindLong(42, 0);
                        insertMsgStatement.bindNull(44);

                        if(msg.getSender_contact_ids()!=null && msg.getSender_contact_ids().size()>0){

                            try {
                                senderJsonStr = mapper.writeValueAsString(msg.getSender_contact_ids());
                            }catch (Exception e) {
                                e.printStackTrace();
                                if (Engine.DEBUG)
                                    WelravoApp.getLogger().warn("Message() : sendorJsonStr IOException : "+e);
                                insertMsgStatement.bindNull(45);
                                senderJsonStr = null;
                            }
                            if(!TextUtils.isEmpty(senderJsonStr)) {
                                insertMsgStatement.bindString(45, senderJsonStr);
                            }else{
                                insertMsgStatement.bindNull(45);
                            }
                        }else{
                            insertMsgStatement.bindNull(45);
                        }
                        if(msg.getRecipient_contact_ids()!=null && msg.getRecipient_contact_ids().size()>0){
                            try {
                                recipientJsonStr = mapper.writeValueAsString(msg.getRecipient_contact_ids());
                            }catch (Exception e) {
                                WelravoApp.getLogger().warn("Message() : recipientJsonStr IOException : "+e);
                                insertMsgStatement.bindNull(46);
                                recipientJsonStr = null;
                            }
                            if(!TextUtils.isEmpty(recipientJsonStr)) {
                                insertMsgStatement.bindString(46, recipientJsonStr);
                            }else{
                                insertMsgStatement.bindNull(46);
                            }
                        }else{
                            insertMsgStatement.bindNull(46);
                        }
                        if(TextUtils.isEmpty(msg.from_phone_num)){
                            insertMsgStatement.bindNull(47);
                        }else {
                            insertMsgStatement.bindString(47, msg.from_phone_num);
                        }
                        insertMsgStatement.bindLong(48,System.currentTimeMillis());
                        if(TextUtils.isEmpty(msg.header)) {
                            insertMsgStatement.bindNull(49);
                        }else {
                            insertMsgStatement.bindString(49, msg.header);
                        }
                        // A vsms message with a transcription is stored as complete ("c") with its
                        // score; everything else starts at "n".
                        if("vsms".equals(msg.getType()) && !TextUtils.isEmpty(msg.trans_text)){
                            insertMsgStatement.bindString(51, msg.trans_text);
                            insertMsgStatement.bindLong(52, msg.score);
                            insertMsgStatement.bindString(53, "c");
                        }else{
                            insertMsgStatement.bindNull(52);
                            insertMsgStatement.bindString(53, "n");
                        }
                        if(!TextUtils.isEmpty(msg.call_id)){
                            insertMsgStatement.bindString(55, msg.call_id);
                        }else{
                            insertMsgStatement.bindNull(55);
                        }
                        insertMsgStatement.bindLong(56, msg.debits_default);

                        if (Engine.DEBUG)
                            WelravoApp.getLogger().debug("saveMessageLocally() before : insertMsgStatement.executeInsert()");

                        insertMsgStatement.executeInsert();

                        if (Engine.DEBUG)
                            WelravoApp.getLogger().debug("saveMessageLocally() After : insertMsgStatement.executeInsert()");

                        insertMsgStatement.clearBindings();
                        msgListIndex++;

                        if (Engine.DEBUG)
                            WelravoApp.getLogger().debug("saveMessageLocally() After : insertMsgStatement.clearBindings() msgListIndex : " + msgListIndex);

                        // Call records and per-message tile flags are skipped on the first fetch;
                        // the finally block sets both flags once instead.
                        if (!isFirstTime) {
                            Common.recordSentSms(msg.type, msg.msg_dt);

                            if ("vsms".equals(msg.type))
                                ChatTilesDataManager.getInstance().voiceMailDirty = true;
                            else if ("mc".equals(msg.type) || "voip".equals(msg.type) || "voip_out".equals(msg.type))
                                ChatTilesDataManager.getInstance().missedCallDirty = true;
                        }
                        // msg_header is preferred over header when both are set.
                        String msg_header = null;
                        if (msg.getMsg_header() != null) {
                            msg_header = msg.getMsg_header();
                        } else if (msg.getHeader() != null) {
                            msg_header = msg.getHeader();
                        }

                        engine.getPresence().handleNewMessage(WelravoApp.getAppContext(), msg.msg_content, msg_header,
                                msg.msg_dt, msg.msg_read_cnt, msg.from_iv_user_id, msg.type, msg.msg_id);
                    } else {
                        // Everything is stored: the counters reset and the list is released so the
                        // next fetch starts a new one.
                        msgListIndex = 0;
                        msgListCount = 0;
                        if (messagesToSave != null) {
                            messagesToSave.clear();
                            messagesToSave = null;
                        }
                        if (Engine.DEBUG)
                            WelravoApp.getLogger().debug("saveMessageLocally() save msg loop index : " + i + " break ");
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A message that fails to insert is skipped by advancing the index, so the
                    // rest of the chunk still goes in.
                    msgListIndex++;
                    FirebaseCrashlytics.getInstance().recordException(e);
                    WelravoApp.getLogger().error("saveMessageLocally() : Error inserting message   :: " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);

                }
            }
        } catch (Exception e) {

            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            WelravoApp.getLogger().error("saveMessageLocally() : Error in outer try" + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // The transaction is marked successful even after an exception, so rows inserted
            // before it are committed.
            db.db.setTransactionSuccessful();
            db.db.endTransaction();

            if (isFirstTime) {
                ChatTilesDataManager.getInstance().voiceMailDirty = true;
                ChatTilesDataManager.getInstance().missedCallDirty = true;
            }
            // refreshList queues event 38 to rebuild the conversation list, and leftover messages
            // queue event 90 for the next chunk.
            if (refreshList) {
                engine.addEngineEvent(1, 38, null);
            }
            if (msgListIndex < msgListCount){
                engine.addEngineEvent(1, 90, null);
            }
        }

        if (imageUriList.size() > 0) {
            if (Engine.DEBUG)
                WelravoApp.getLogger().debug("saveMessageLocally() calling : startImageDownload()");

            Common.startImageDownloadNoWheel(imageUriList, WelravoApp.getAppContext(), false);

            if (Engine.DEBUG)
                WelravoApp.getLogger().debug("saveMessageLocally() After : startImageDownload() call");
        }

        return true;
    }

    private MessageBean convertToMessageBean(MsgsRes messgeResBean) {
        if (messgeResBean == null) {
            WelravoApp.getAppCore().error("convertMessageRespBeanToMessageBean() : Message Response is null");
            return null;
        }
        return new MessageBean(messgeResBean);
    }

    /**
     * This method sends the delete local msg event to the engine.
     *
     * @param msgToDelete : The message to be deleted.
     * @param isSender : is the delete requested by sender-receiver or receiver only
     * @return : A ServerResult containing the status on-wards.
     */
    public ServerResult deleteMessage(BaseBean msgToDelete, Boolean isSender) {

        // Missed calls other than "ring" that list contained message ids are deleted as one event
        // 24 per id, and the last result is returned. A message still at id 0 is removed by guid
        // and reported to the UI as deleted at once. Anything else queues one event 24, with
        // isRevoke set only when isSender is given.
        FileLogger appContrl = WelravoApp.getAppCore();
        appContrl.setTag(modelName);
        if (Engine.loggingEnabled) appContrl.debug("deleteMessage() : ENTER");
        ServerResult deleteResult = null;
        Engine engine = Engine.getInstance();
        // missed calls are deleted through the ids of the messages they contain
        MessageBean msg = (MessageBean) msgToDelete;
        if ("mc".equalsIgnoreCase(msg.getMessageType()) && !"ring".equalsIgnoreCase(msg.messageSubType)) {
            ArrayList<Long> mmsgIds = msg.getContMsgIdForMissedCall();
            if (mmsgIds != null && mmsgIds.size() > 0) {
                for (int i = 0; i < mmsgIds.size(); i++) {
                    deleteResult = new ServerResult();
                    MessageBean objIntMsg = new MessageBean();
                    objIntMsg.setMessageId(mmsgIds.get(i));
                    ServiceRequest sr = new ServiceRequest();
                    sr.payload = objIntMsg;
                    if(isSender != null) sr.isRevoke = isSender;
                    deleteResult.responseCode = engine.addEngineEvent(1, 24, sr);
                }
                return deleteResult;
            }
        }

        if (msg.getMessageId() == 0) {
            engine.getPresence().removeByGuid(msg.getMessageGuid());
            refreshChatMessages(uiEventType);
            DeleteMsgResponse dmr = new DeleteMsgResponse();
            dmr.setStatus("ok");
            deleteResult = new ChatListResult();
            deleteResult.responseCode = 100;
            deleteResult.responseBean = dmr;
            engine.sendNotificationToUi(24, (ChatListResult) deleteResult);
        } else {
            deleteResult = new ServerResult();
            ServiceRequest sr = new ServiceRequest();
            sr.payload = msgToDelete;
            if(isSender != null) sr.isRevoke = isSender;
            deleteResult.responseCode = engine.addEngineEvent(1, 24, sr);
        }

        return deleteResult;
    }
    /**
     * This method sends the delete local msg event to the engine.
     *
     * @param arrayListMsgs : the list of messages to be deleted.
     * @param isSender : is the delete requested by sender-receiver or receiver only
     * @return : A ServerResult can never be return null;containing the status on-wards.
     */
    public ServerResult deleteMessages(ArrayList<MessageBean> arrayListMsgs, Boolean isSender) {

        // Gathers server ids for one event 24. A missed call contributes its contained ids, or its
        // own id when it lists none, while messages at id 0 are removed locally, each with its own
        // UI notification. Example: an mc with ids [4, 5] and a text with id 9 send [4, 5, 9].
        FileLogger appContrl = WelravoApp.getAppCore();
        appContrl.setTag(modelName);
        if (Engine.loggingEnabled) appContrl.debug("deleteMessage() : ENTER");
        Engine engine = Engine.getInstance();
        ArrayList<Long> msgIds = new ArrayList<>();

        for( int msgItr = 0; msgItr < arrayListMsgs.size(); ++msgItr )
        {
            MessageBean messageBean = arrayListMsgs.get(msgItr);
            if ("mc".equalsIgnoreCase(messageBean.getMessageType()) && !"ring".equalsIgnoreCase(messageBean.messageSubType)) {
                ArrayList<Long> mmsgIds = messageBean.getContMsgIdForMissedCall();
                if (mmsgIds != null && mmsgIds.size() > 0) {
                    for (int i = 0; i < mmsgIds.size(); i++) {
                        msgIds.add(mmsgIds.get(i));
                    }
                }
                else
                {
                    msgIds.add(messageBean.getMessageId());
                }
            }
            else {
                if (messageBean.getMessageId() == 0) {
                    engine.getPresence().removeByGuid(messageBean.getMessageGuid());
                    refreshChatMessages(uiEventType);
                    DeleteMsgResponse dmr = new DeleteMsgResponse();
                    dmr.setStatus("ok");
                    ChatListResult dRes = new ChatListResult();
                    dRes.responseCode = 100;
                    dRes.responseBean = dmr;
                    engine.sendNotificationToUi(24, dRes);
                }
                else
                {
                    msgIds.add(messageBean.messageId);
                }
            }
        }
        // This event is sent even when msgIds is empty, for example when every message had id 0.
        // The payload is null because the ids travel in msgIds.
        ServerResult deleteResult = new ServerResult();
        ServiceRequest sr = new ServiceRequest();
        if(isSender != null) sr.isRevoke = isSender;
        sr.msgIds = msgIds;
        sr.payload = null;
        deleteResult.responseCode = engine.addEngineEvent(1, 24, sr);

        return deleteResult;
    }

    /**
     * True when actionTitle is the label of a withdraw button (with_draw or
     * group_button_withdraw); any other label is a delete.
     */
    private boolean isWithdrawAction(String actionTitle, Context context) {
        return context.getString(R.string.with_draw).equals(actionTitle)
                || context.getString(R.string.group_button_withdraw).equals(actionTitle);
    }

    /**
     * Runs the action the user picked for one message: a withdraw label withdraws it from both
     * sides, any other label deletes it here only. source is the screen it was picked on.
     */
    public ServerResult performAction(String actionTitle, Context context, MessageBean message, String source) {
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().debug("performAction() : " + actionTitle + " from " + source);
        return deleteMessage(message, isWithdrawAction(actionTitle, context) ? Boolean.TRUE : null);
    }

    /**
     * performAction for the last message of each selected conversation, sent as one request.
     * type tells what the list shows ("Call" for calls).
     */
    public ServerResult performBulkAction(String actionTitle, Context context,
            ArrayList<ConversationBean> conversations, String source, String type) {
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().debug("performBulkAction() : " + actionTitle + " from " + source + " : " + type);
        ArrayList<MessageBean> messages = new ArrayList<MessageBean>();
        // Conversations without a last message are left out.
        for (ConversationBean conversation : conversations) {
            if (conversation.getLastMsgBean() != null)
                messages.add(conversation.getLastMsgBean());
        }
        return deleteMessages(messages, isWithdrawAction(actionTitle, context) ? Boolean.TRUE : null);
    }

    /**
     * Forwards the message to each selected profile with its own event 58, whose contact list
     * holds the logged-in user and that recipient: a group or IV user when the profile's iv is 1,
     * unhiding its tile, otherwise the first contact info when it is a phone number or email. Any
     * other contact type leaves the recipient entry empty, yet it is still sent. The result holds
     * the last event's code, and an empty or null list queues nothing.
     */
    public ServerResult sendContactIdList(BaseBean bean, ArrayList<BaseBean> beanList) {

        ServerResult result = new ServerResult();
        Engine engine = Engine.getInstance();
        String ivId = engine.getConfigurationReader().getIvUserIdStr();
        if(beanList!=null && beanList.size() > 0){

            for(int i=0; i< beanList.size(); i++){
                ArrayList<ContactIdList> list = new ArrayList<ContactIdList>();
                ProfileBean profileBean = (ProfileBean) beanList.get(i);
                ContactIdList currentUser = new ContactIdList();
                ContactIdList otherUser = new ContactIdList();
                currentUser.setContact(ivId);
                currentUser.setType("iv");
                list.add(currentUser);

                if(profileBean.iv == 1){
                    String groupId = "";
                    if(!TextUtils.isEmpty(profileBean.contactType) && "g".equalsIgnoreCase(profileBean.contactType)){
                        groupId = String.valueOf(profileBean.groupId);
                        otherUser.setContact(groupId);
                        otherUser.setType("g");
                    }else{
                        groupId = String.valueOf(profileBean.getIvUserId());
                        otherUser.setContact(groupId);
                        otherUser.setType("iv");
                    }
                    ChatTilesDataManager.getInstance().unhideUser(otherUser.getContact());
                    list.add(otherUser);
                } else{
                    ArrayList<ProfileContactInfo> contactInfoArrayList= profileBean.getContactInfo();
                    if(contactInfoArrayList!=null){
                        ProfileContactInfo profileContactInfo = contactInfoArrayList.get(0);
                        if (profileContactInfo != null) {
                            String contactId=profileContactInfo.getContactId();
                            if("tel".equalsIgnoreCase(profileContactInfo.getType())){
                                otherUser.setContact(contactId);
                                otherUser.setType("tel");
                            }else if("e".equalsIgnoreCase(profileContactInfo.getType())){
                                otherUser.setContact(contactId);
                                otherUser.setType("e");
                            }

                        }
                    }
                    list.add(otherUser);
                }

                ServiceRequest request = new ServiceRequest();
                request.payload = bean;
                request.contacts = list;
                result.responseCode = engine.addEngineEvent(1, 58, request);
            }
        }
        return result;
    }

    /**
     * Completes and stores a message the user is sending, then returns the same bean. A voip
     * message without a guid is not stored and gives null, as does null input. Other messages get
     * the current UTC time as date and a new guid, while voip calls keep their guid and use the
     * call start time when set. Offline messages are stored in state 3. An insert failure is
     * logged and reported, yet the bean is still returned.
     */
    public MessageBean saveNewMessage(BaseBean newMsg, ConversationBean convBean) {
        SQLiteStatement stmt;
        ConfigurationReader configController;
        Engine engine;
        MessageBean newMessage;

        FileLogger appContrl = WelravoApp.getAppCore();
        appContrl.setTag(modelName);
        if (Engine.loggingEnabled) appContrl.debug("saveNewMsg() : entry");

        if (newMsg != null) {

            newMessage = (MessageBean) newMsg;
            // avoid the voip msg to save in db if it don't have guid
            if("voip".equals(newMessage.getMessageType()) && TextUtils.isEmpty(newMessage.getMessageGuid())) {
                return null;
            }
            engine = Engine.getInstance();
            try {
                // get the config controller instance, make it ready to for use
                configController = engine.getConfigurationReader();
                // acquire the start of transaction.
                engine.getDatabaseManager().db.beginTransaction();
                stmt = engine.getPresence().getInsertStatement();

                Calendar cal = Common.getUtcCalendar();

                newMessage.setMessageDate(cal.getTimeInMillis());
                if("voip".equals(newMessage.getMessageType())  || "voip_out".equals(newMessage.getMessageType())){
                    // set outgoing call start time as msg_date
                    if(newMessage.getCall_at() > 0) newMessage.setMessageDate(newMessage.getCall_at());
                }else{
                    newMessage.setMessageGuid(Common.generateUuid());
                }
                newMessage.setFromIVId(configController.getIvUserId());
                newMessage.setSourceAppType("ivc");
                if("t".equalsIgnoreCase(newMessage.getMessageContentType())){
                    newMessage.setMediaFormat("");
                    newMessage.setMessageLocalPath("");
                }else if("i".equalsIgnoreCase(newMessage.getMessageContentType())){
                    // An image whose content contains "aud" is given the "pcm" format.
                    if(newMessage.messageContent.contains("aud")) newMessage.setMediaFormat("pcm");
                }else {
                    newMessage.setMediaFormat(FileNameUtil.getMediaFormat());
                }
                newMessage.setDownloadStatus(false);
                newMessage.setMessageInviteURL("");


                // The location name is only added when the user shares it; coordinates and locale
                // are added whenever a location is known.
                if (configController.isShareMyLocation()) {
                    newMessage.setLocationName(configController.getLocationName());
                }
                if (configController.getLocation() != null) {
                    newMessage.setLatitude(String.valueOf(configController.getLocation().getLatitude()));
                    newMessage.setLongitude(String.valueOf(configController.getLocation().getLongitude()));
                    newMessage.setLocaleStr(configController.getLocale());
                } else {
                    if (Engine.loggingEnabled) appContrl.error("saveNewMsg() : Location is null");
                }
                // offline: the message is stored in state 3
                if(!Common.isDeviceOnline(WelravoApp.getAppContext())) {
                    newMessage.setMessageState(3);
                }

                if(stmt!=null){
                    // i) userId
                    stmt.bindString(1, String.valueOf(configController.getIvUserId()));
                    // ii) contact_id
                    stmt.bindLong(2, 0);
                    // iii) msg_date
                    stmt.bindLong(3, cal.getTimeInMillis());
                    // iv) source_app
                    stmt.bindString(4, "ivc");
                    // v) msg_flow
                    stmt.bindString(5, newMessage.getMessageFlow());
                    // vi) other_user
                    stmt.bindLong(6, newMessage.getFromIVId());
                    stmt.bindDouble(7, 0);
                    // viii) conversationId
                    if (!TextUtils.isEmpty(newMessage.getConatcts())) {
                        stmt.bindString(8, newMessage.getConatcts());
                    } else {
                        stmt.bindNull(8);
                    }
                    //ix) RecieverType
                    if (!TextUtils.isEmpty(newMessage.getReceiverType())) {
                        stmt.bindString(9, newMessage.getReceiverType());
                    } else {
                        stmt.bindNull(9);
                    }
                    // x) receiverID
                    if (!TextUtils.isEmpty(newMessage.getReceiverId())) {
                        stmt.bindString(10, newMessage.getReceiverId());
                    } else {
                        stmt.bindNull(10);
                    }
                    //xi)user name
                    if (!TextUtils.isEmpty(newMessage.getFriendFBUserId())) {
                        stmt.bindString(11, newMessage.getFriendFBUserId());
                    } else {
                        stmt.bindNull(11);
                    }
                    //xii) content type
                    stmt.bindString(12, newMessage.getMessageContentType());
                    // xiii) msg_played, xvi) media_format
                    if("t".equalsIgnoreCase(newMessage.getMessageContentType())) {
                        stmt.bindLong(13, 0);
                        stmt.bindString(16, "");
                    }
                    else if("i".equals(newMessage.getMessageContentType())){
                        stmt.bindLong(13, 0);
                        stmt.bindString(16, "pcm");
                    }
                    else {
                        stmt.bindString(16,newMessage.mediaFormat);
                        stmt.bindLong(13, 1);
                    }
                    // xiv) messageContent
                    if (!TextUtils.isEmpty(newMessage.getMessageContent()))
                        stmt.bindString(14, newMessage.getMessageContent());
                    else {
                        stmt.bindNull(14);
                    }
                    // xv) annotation
                    if (!TextUtils.isEmpty(newMessage.getAnnotation())) {
                        stmt.bindString(15, newMessage.getAnnotation());
                    } else {
                        stmt.bindNull(15);
                    }

                    // xvii) duration
                    stmt.bindLong(17, newMessage.getDuration());
                    // xviii) transcription
                    stmt.bindLong(18, 0);
                    // xix) translation
                    stmt.bindLong(19, 0);
                    // xx) file_size
                    stmt.bindLong(20, newMessage.getMessageSizeLong());
                    // xxi) localPath
                    if (!TextUtils.isEmpty(newMessage.getMessageLocalPath())) {
                        stmt.bindString(21, newMessage.getMessageLocalPath());
                    } else {
                        stmt.bindNull(21);
                    }
                    // xxii)setLatitude
                    if (!TextUtils.isEmpty(newMessage.getLatitude())) {
                        stmt.bindString(22, newMessage.getLatitude());
                    } else {
                        stmt.bindNull(22);
                    }
                    // xxiii)setLongitude
                    if (!TextUtils.isEmpty(newMessage.getLongitude())) {
                        stmt.bindString(23, newMessage.getLongitude());
                    } else {
                        stmt.bindNull(23);
                    }
                    // xxiv) locationName
                    if (!TextUtils.isEmpty(newMessage.getLocationName())) {
                        stmt.bindString(24, newMessage.getLocationName());
                    } else {
                        stmt.bindNull(24);
                    }
                    // xxv) locale_str
                    if (!TextUtils.isEmpty(newMessage.getLocaleStr())) {
                        stmt.bindString(25, newMessage.getLocaleStr());
                    } else {
                        stmt.bindNull(25);
                    }
                    // xxvi) msg_type
                    if (!TextUtils.isEmpty(newMessage.getMessageType())) {
                        stmt.bindString(26, newMessage.getMessageType());
                    } else {
                        stmt.bindNull(26);
                    }
                    // xxvii) msg_sub_type
                    if (!TextUtils.isEmpty(newMessage.getMessageSubType())) {
                        stmt.bindString(27, newMessage.getMessageSubType());
                    } else {
                        stmt.bindNull(27);
                    }
                    if (!TextUtils.isEmpty(newMessage.getMessageGuid())) {
                        stmt.bindString(28, newMessage.getMessageGuid());
                    } else {
                        stmt.bindNull(28);
                    }
                    if (!TextUtils.isEmpty(newMessage.getMessageInviteURL())) {
                        stmt.bindString(29, newMessage.getMessageInviteURL());// invite url
                    } else {
                        stmt.bindNull(29);// invite url
                    }
                    if(!TextUtils.isEmpty(newMessage.getMessageSenderId())) {
                        stmt.bindString(30, newMessage.getMessageSenderId());
                    }else{
                        stmt.bindNull(30);
                    }

                    stmt.bindLong(31, 0);// spam
                    stmt.bindLong(32, 0);// reply
                    stmt.bindLong(33, newMessage.getMessageState());
                    stmt.bindLong(34, 0);// reported

                    if(!TextUtils.isEmpty(newMessage.getLinkedOpr())) {
                        stmt.bindString(35, newMessage.getLinkedOpr());
                    }else{
                        stmt.bindNull(35);
                    }

                    if(!TextUtils.isEmpty(newMessage.getLinkedMsgType())) {
                        stmt.bindString(36, newMessage.getLinkedMsgType());
                    }else{
                        stmt.bindNull(36);
                    }
                    stmt.bindLong(37, newMessage.getLinkedMsgId());
                    stmt.bindLong(38, 0);
                    stmt.bindLong(39, 0);
                    stmt.bindLong(40, 0);
                    stmt.bindLong(41, 0);
                    stmt.bindLong(42, 0);
                    stmt.bindLong(43, 0);

                    if (!TextUtils.isEmpty(newMessage.getConversationType())) {
                        stmt.bindString(44, newMessage.getConversationType());
                    } else {
                        stmt.bindNull(44);
                    }
                    // senderIdList
                    if (!TextUtils.isEmpty(newMessage.getSenderIdList())) {
                        stmt.bindString(45, newMessage.getSenderIdList());
                    } else {
                        stmt.bindNull(45);
                    }
                    // receiverIdList
                    if (!TextUtils.isEmpty(newMessage.getRecipientIdList())) {
                        stmt.bindString(46, newMessage.getRecipientIdList());
                    } else {
                        stmt.bindNull(46);
                    }
                    // friendsNumber
                    if (!TextUtils.isEmpty(newMessage.getFromPhoneNumberNew())) {
                        stmt.bindString(47, newMessage.getFromPhoneNumberNew());
                    } else {
                        stmt.bindNull(47);
                    }
                    //create conversation date
                    long createConversationDate = System.currentTimeMillis();
                    stmt.bindLong(48,createConversationDate);
                    if (!TextUtils.isEmpty(newMessage.getMessageHeader())) {
                        stmt.bindString(49, newMessage.getMessageHeader());
                    } else {
                        stmt.bindNull(49);
                    }
                    // Calls overwrite column 3 with the message date chosen above.
                    if("voip".equals(newMessage.messageType) || "voip_out".equals(newMessage.messageType)){
                        stmt.bindLong(50, 1);
                        // msg date
                        stmt.bindLong(3, newMessage.getMessageDate());
                    }else{
                        stmt.bindLong(50, 0);
                    }

                    if("vsms".equals(newMessage.messageType) && !TextUtils.isEmpty(newMessage.transcription)){
                        stmt.bindString(51, newMessage.transcription);
                        stmt.bindLong(52, newMessage.transScore);
                        stmt.bindString(53, "c");
                    }else{
                        stmt.bindNull(52);
                        stmt.bindString(53, "n");
                    }
                    stmt.bindLong(54,newMessage.voipDebit?1:0);
                    if (TextUtils.isEmpty(newMessage.call_id)) {
                        stmt.bindNull(55);
                    }else {
                        stmt.bindString(55, newMessage.call_id);
                    }
                    stmt.bindLong(56, newMessage.debits);
                    stmt.executeInsert();

                }

            } catch (Exception e) {
                e.printStackTrace();
                if (Engine.loggingEnabled)
                    appContrl.error("saveNewMsg() : exit");
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                // for the transaction management invoke here!.
                engine.getDatabaseManager().db.setTransactionSuccessful();
                engine.getDatabaseManager().db.endTransaction();
            }
        } else {
            if (Engine.loggingEnabled)
                appContrl.error("saveNewMsg() : new msg is null");
            return null;
        }

        if (Engine.loggingEnabled)
            appContrl.debug("saveNewMsg() : exit");
        return newMessage;
    }

    //Sending Email to server
    public ServerResult sendEmail(SendEmail sendEmail) {

        // Queues event 109; getRequestBean3 finishes the SendEmail with the event, the secure key
        // and the command.
        ServerResult result = new ServerResult();
        Engine engine = Engine.getInstance();

        ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.requestObject = sendEmail;
        result.responseCode = engine.addEngineEvent(1, 109, serviceRequest);
        return result;
    }

    /**
     * Handles a message fetch: stores limits and the device id, filters the new messages, saves
     * them in chunks, moves the fetch cursors, applies activities, shows notifications when flag
     * is set, refreshes the UI and discovers users. The first fetch, with a max message id of 0 or
     * less, skips the self-call checks and auto-download.
     */
    public void processMsgAfterReceived2(ChatListResult engResp, boolean flag) {
        FileLogger logger =  WelravoApp.getAppCore();
        logger.setTag(modelName);
        boolean firstEntry = false;
        if (Engine.DEBUG) {
            logger.info("processMsgAfterReceived() Entry");
        }

        Engine engine = Engine.getInstance();
        ConfigurationReader confReader = engine.getConfigurationReader();
        // firstEntry is true when setTempValue returns 0 and is passed to the save as its group
        // flag.
        if (confReader.setTempValue() == 0)
            firstEntry = true;

        long currentTime = new Date().getTime();
        confReader.setLastUpdate(currentTime);

        ResponseBean respBean = engResp.responseBean;
        if (null == respBean) {
            if (Engine.DEBUG)
                logger
                        .info("processMsgAfterReceived() engResp.respBean = null return **");
            return;
        }

        FetchMsgsResponse resp = (FetchMsgsResponse) respBean;
        if (resp != null
                && resp.getStatus().equalsIgnoreCase("ok")) {
            if (Engine.DEBUG)
                logger
                        .debug("networkCallback() -> processMsgAfterReceived() : FETCHMSG : status ok");

            String limitsString = resp.getVsms_limits();
            if (!TextUtils.isEmpty(limitsString)) {
                confReader.setVsmsLimits(limitsString);
            }
            try {
                // The device id is stored only while it is still -1.
                if (resp.getIv_user_device_id() != null
                        && confReader.getIvUserDeviceId().longValue() == -1l)
                    confReader.setIvUserDeviceId(resp.getIv_user_device_id());
            } catch (Exception ex) {
                ex.printStackTrace();
                if (Engine.DEBUG)
                    logger.error("processMsgAfterReceived() : Exception "
                            + ex.getMessage());
                FirebaseCrashlytics.getInstance().recordException(ex);
            }


            boolean isFirstTime = confReader.getMaxMsgId() <= 0 ? true : false;
            ArrayList<MsgsRes> msgListAltered = new ArrayList<MsgsRes>();
            ArrayList<MsgsRes> msgDataList = resp.getMsgs();


            Set<String> ivDefaultUserIds = confReader.getIvContactIds();
            if (Engine.DEBUG)
                logger
                        .debug("processMsgAfterReceived() Starting Loop msgDataList "
                                + ((msgDataList != null) ? msgDataList.size() : "msgDataList empty"));
            for (MsgsRes msgResp : msgDataList) {

                if (Engine.DEBUG) {
                    logger.debug("processMsgAfterReceived : getMsg_header : " + msgResp.getMsg_header());
                    logger.debug("processMsgAfterReceived : getHeader : " + msgResp.getHeader());
                }

                // First check - skip messages already stored and iv messages with no contact in the id set
                if (engine.getPresence().hasMessage(String.valueOf(msgResp.msg_id))
                        || ("iv".equals(msgResp.type) && hasNoIvContactInSet(
                        msgResp.getContact_ids(), ivDefaultUserIds))) {
                    if (Engine.DEBUG) {
                        logger.debug("processMsgAfterReceived : continuing first check");

                    }
                    continue;
                }

                // Second check - skip missed call messages whose subtype is ring
                if ("mc".equals(msgResp.type)
                        && "ring".equals(msgResp.msg_subtype)) {
                    if (Engine.DEBUG) {
                        logger.debug("processMsgAfterReceived : continuing second check");

                    }
                    continue;
                }

                if (!isFirstTime) {
                    if (Engine.DEBUG) {
                        logger.debug("processMsgAfterReceived : !isFirstTime true");
                    }
                    boolean isMsgSelfCallMc = false;
					/*If "OCT" is present in the header of an "mc" or "vsms" message, update the
					roaming settings based on the call type and missed call reason*/
                    if ("mc".equals(msgResp.type)
                            || "vsms".equals(msgResp.type)) {
                        isMsgSelfCallMc = ChatMessageController.this.isSelfMissedCallOrSelfVoiceMessage(msgResp);
                        if (Engine.DEBUG) {
                            logger.debug("processMsgAfterReceived : isMsgSelfCallMc = " + isMsgSelfCallMc);
                        }
                        ArrayList<UserContactNumbersBean> userContactNumberList = ProfileUtil.getUserContactNumbers();
                        ArrayList<ContactIdList> contactList = msgResp.contact_ids;
                        String phNumber = null;
                        String callType = null;

                        // Needs at least two contacts; the second contact_id is passed to
                        // sendCallTypeUpdate.
                        if (contactList.get(1).contact_id != null) {
                            if (!TextUtils.isEmpty(msgResp.getHeader())) {
                                try {
                                    JSONObject json = new JSONObject(msgResp.getHeader());
                                    if (json.has("OCT")) {
                                        callType = json.getString("OCT");
                                        Engine.getInstance().reloadState();
                                        if (contactList != null && contactList.size() > 0) {
                                            phNumber = findSelfContactId(contactList);
                                        }
                                        if (Engine.DEBUG)
                                            logger.debug("processMsgAfterReceived : callType = " + callType + " phNumber = " + phNumber + " calling simNotPresentActivation()");
                                        sendCallTypeUpdate(callType, msgResp.getMisscall_reason(), userContactNumberList,
                                                contactList.get(1).contact_id);
                                        if (!TextUtils.isEmpty(phNumber) && !TextUtils.isEmpty(callType)) {
                                            if (!msgResp.getFrom_phone_num().equalsIgnoreCase(phNumber)) {
                                                if (callType.equalsIgnoreCase("rmIn")) {
                                                    boolean ottSupported= Common.isOttSupported(phNumber);
                                                    if (!TextUtils.isEmpty(phNumber)) {
                                                        WelravoApp.getAppContext();
                                                        BundlePack con1 = CarrierDataManager.getBundlePackByMsisdn(phNumber);
                                                        // Only a missing bundle pack or one with status "e" goes on to the check below
                                                        if (con1 == null || con1.getStatus().equalsIgnoreCase("e")) {
                                                            if(!ottSupported){
                                                                if (!TextUtils.isEmpty(msgResp.getMisscall_reason())) {
                                                                    if(msgResp.getMisscall_reason().equalsIgnoreCase("unconditional")) {
                                                                        if (Engine.DEBUG)
                                                                            logger.debug("processMsgAfterReceived : no show");

                                                                    }
                                                                }
                                                            }
                                                        }

                                                    } else {
                                                        if (Engine.DEBUG)
                                                            logger.debug("processMsgAfterReceived : else case - callType callType contactIds phnumber : null");
                                                    }
                                                }
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                    if (Engine.DEBUG)
                                        logger.error("processMsgAfterReceived() : Exception "
                                                + e.getMessage());
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (isMsgSelfCallMc) {
                            if (Engine.DEBUG)
                                logger.debug("processMsgAfterReceived() : isMsgSelfCallMc "
                                        + isMsgSelfCallMc + " loop continue");
                            continue;
                        }
                    }
                }


                if (Engine.DEBUG)
                    logger.debug("processMsgAfterReceived() : adding to msgListAltered size " + msgListAltered.size());

                msgListAltered.add(msgResp);
            }
            if (Engine.DEBUG)
                logger.debug("processMsgAfterReceived() : final msgListAltered size " + msgListAltered.size());

            if (msgListAltered.size() > 0) {

                // messagesToSave builds up across calls, so msgListCount is the running total
                // rather than the size of this batch. Example: batches of 3 and then 2 give 5.
                if (messagesToSave == null)
                    messagesToSave = new ArrayList<MsgsRes>();
                messagesToSave.addAll(msgListAltered);
                msgListCount = messagesToSave.size();

                if (Engine.DEBUG)
                    logger.info("processMsgAfterReceived() : msgRespList count = " +
                            msgListCount + " calling saveMessageLocally() ");
                // firstEntry becomes the group flag and isFirstTime the first-time flag of the
                // save.
                saveMessageLocally2(true, firstEntry, isFirstTime);
                if (Engine.DEBUG)
                    logger.error("processMsgAfterReceived() : After saveMessageLocally() ");

                if (!isFirstTime) {
                    Common.autoDownloadMessages(msgListAltered, WelravoApp.getAppContext());
                }
            }

            if (Engine.DEBUG) {
                Long MaxDbMsgId = engine.getPresence()
                        .getMaxMessageId(confReader.getIvUserId());
                logger.info("networkCallback() : lastMsgId from server : "
                        + resp.getLast_fetched_msg_id()
                        + " maxMsgId from db : " + MaxDbMsgId);
            }

            // Each fetch cursor moves only on a positive id, so a response without one keeps it.
            if (resp.getLast_fetched_msg_id() > 0) {
                if (Engine.DEBUG)
                    logger.debug("processMsgAfterReceived() : saving Last Fetched Msg id to shared pref : " + resp.getLast_fetched_msg_id());

                confReader.setLastFetchedMsgId(resp.getLast_fetched_msg_id());
            }
            ArrayList<MsgActivtiesList> msgActList = resp.getMsg_activities();
            if (msgActList != null && msgActList.size() > 0) {
                applyMsgActivities(msgActList);
            }
            if (resp.getLast_fetched_msg_activity_id() > 0l)
                confReader.setLastFetchedMsgActivityId(resp.getLast_fetched_msg_activity_id());


            Log.v("tag", "------------enquire conv msg list show notif:" + flag);
            // If notification has to be displayed
            if (Engine.DEBUG)
                logger.debug("processMsgAfterReceived() : show notification flag : "
                        + flag);
            // flag comes from the callback's extraData.
            if (flag) {
                ArrayList<MsgsRes> receivedMsgList = null;
                SenderFactory.getInstance().showEventMessage(5, false);

                receivedMsgList = new ArrayList<MsgsRes>();
                if (Engine.DEBUG)
                    logger.debug("processMsgAfterReceived() : receivedMsgList size :  " + receivedMsgList.size());

                for (MsgsRes msgResp : msgListAltered) {
                    if (Engine.DEBUG)
                        logger
                                .debug("processMsgAfterReceived() : msgs form msgListAltered : "
                                        + msgResp);

                    if (ChatMessageController.this.isUserMessage(msgResp)) {
                        if (Engine.DEBUG)
                            logger.debug("processMsgAfterReceived() isValidMsgToNotify true");
                        receivedMsgList.add(msgResp);
                    }
                }
                int lastMsgPos = receivedMsgList.size() - 1;
                if (Engine.DEBUG)
                    logger.debug("processMsgAfterReceived() lastMsgPos : "
                            + lastMsgPos);
                // With no user message in the batch only the notification is skipped; the chat
                // refresh, the network event, identifyIvUsers and the one-time stats below still run.
                if (lastMsgPos >= 0) {
                MsgsRes latestMsg = receivedMsgList.get(lastMsgPos);
                boolean userIsInReceiverPage = ChatMessageController.this
                        .userIsInSamePage(latestMsg);
                if (Engine.DEBUG)
                    logger
                            .debug("processMsgAfterReceived() calling showNotification userIsInReceiverPage : "
                                    + userIsInReceiverPage);
                // The result's cursor is passed on as the out-of-band notification timestamp.
                showNotification2(userIsInReceiverPage, receivedMsgList,
                        engResp.cursor);
                }
            }

            ChatMessageController.this.refreshChatMessages(uiEventType);

            if (Engine.DEBUG)
                logger
                        .debug("processMsgAfterReceived() : Engine.getInstance().isAppInBackground : "
                                + !Engine.appInForeground);
            // The UI hears about the fetch only while the app is in the foreground.
            if (Engine.getInstance() != null
                    && Engine.appInForeground) {
                engine.sendNotificationToUi(5, engResp);
            }
            identifyIvUsers(msgListAltered);
        }

        // Super properties are sent once, on the first fetch after setup.
        if (!confReader.isInitialized()) {
            Common.sendMessageSuperProperties(WelravoApp.getAppContext());
            confReader.setInitialized(true);
        }
    }




    /**
     * Updates roaming settings when a call message names a call type and reason. It does nothing
     * without a reason and acts only on the user number equal to contactId, stopping there. For
     * call type "rmin" in any case, an "unconditional" reason calls setRoamingSettings with true,
     * false and the current voicemail state; any other reason with the current international
     * state, false and true. Other call types change nothing. The settings for contactId must
     * exist once a matching number is found.
     */
    private void sendCallTypeUpdate(String callType, String misscall_reason, ArrayList<UserContactNumbersBean> userContactNumberList, String contactId) {
        if(TextUtils.isEmpty(misscall_reason)){
            if(Engine.DEBUG)
                WelravoApp.getAppCore().debug(" simNotPresentActivation() reason empty return");
            return;
        }

        LineSettings settings = PhoneSettingsCache.getInstance().getSettings(contactId);
        if (settings != null && Engine.DEBUG) {
            WelravoApp.getAppCore().debug(" simNotPresentActivation() International : " + settings.isRoamingIntl());
            WelravoApp.getAppCore().debug(" simNotPresentActivation() Home : " + settings.isRoamingHome());
            WelravoApp.getAppCore().debug(" simNotPresentActivation() Voicemail : " + settings.isRoamingVoicemail());
        }
        if (Engine.DEBUG)
            WelravoApp.getAppCore().debug(" simNotPresentActivation() : Reason : " + misscall_reason + "  callType : " + callType);
        for (UserContactNumbersBean userContactNumbersBean : userContactNumberList) {
            if(!contactId.equals(userContactNumbersBean.contactNumber)) continue;
            if("rmin".equalsIgnoreCase(callType)){
                if(misscall_reason.equalsIgnoreCase("unconditional")){
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().debug(" simNotPresentActivation() : unconditional calling sendUpdateToServer()");
                    ReachMeCommonUtils.setRoamingSettings(contactId, true,
                            false, settings.isVoicemailActive());
                }
                else {
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().debug(" simNotPresentActivation : unconditional calling sendUpdateToServer()");
                    ReachMeCommonUtils.setRoamingSettings(contactId, settings.isRoamingIntlActive(),
                            false, true);
                }
            }
            break;

        }
    }

    /**
     * True when either argument is null or no "iv" contact is in the set. Example: the set {"42"}
     * with contacts [tel "x", iv "42"] gives false.
     */
    private boolean hasNoIvContactInSet(ArrayList<ContactIdList> contactIdsList, Set<String> ivDefaultUserIds) {

        boolean hasNoContact = true;

        if (ivDefaultUserIds != null && contactIdsList != null) {
            for (ContactIdList contactIdList : contactIdsList) {
                if ("iv".equals(contactIdList.type)
                        && ivDefaultUserIds.contains(contactIdList.getContact())) {
                    hasNoContact = false;
                    break;
                }
            }
        }

        return hasNoContact;
    }

    public void onOutgoingCallReceived(OutgoingCallReceiver outgoingCallReceiver) {
    }

    private void loadProfileFromCursor(Cursor cursor) {
        Engine.getInstance().getVoipManager().loadProfileFromCursor(cursor);
    }

    /**
     * Writes the message's state, read count and local path back to its stored row, found by guid
     * when it has one, otherwise by id.
     */
    public void updateMessage(MessageBean message) {
        ContentValues values = new ContentValues();
        values.put("MSG_STATE", message.getMessageState());
        values.put("MSG_READ_CNT", message.messageReadCount);
        values.put("MSG_LOCAL_PATH", message.getMessageLocalPath());
        if (!TextUtils.isEmpty(message.getMessageGuid())) {
            Engine.getInstance().getPresence().updateMessageByGuid(values, message.getMessageGuid());
        } else {
            Engine.getInstance().getPresence().updateMessageById(values, message.getMessageId());
        }
    }

    /**
     * Marks a received message read, as when it is played from a list: event 16 stores the read
     * count and sends the read receipt, like the receipts of an open conversation.
     */
    public void markMessageRead(MessageBean message) {
        if (message == null || !"r".equalsIgnoreCase(message.getMessageFlow()))
            return;
        message.setMessageReadCount(1);
        ArrayList<Long> readMsgIds = new ArrayList<Long>();
        readMsgIds.add(message.getMessageId());
        ServiceRequest req = new ServiceRequest();
        req.bean = message;
        req.messageList = readMsgIds;
        // flag false sends event 16 through the ordinary read path, not the group path.
        req.flag = false;
        Engine.getInstance().addEngineEvent(1, 16, req);
    }

    /**
     * Ids of the received missed calls not read yet (ring calls aside), to send as read.
     */
    public ArrayList<Long> getMissedCallIds() {
        ArrayList<Long> ids = new ArrayList<Long>();
        ArrayList<MessageBean> calls = Engine.getInstance().getPresence().getMissedCallMessages();
        if (calls != null) {
            for (MessageBean call : calls) {
                // A read count of 0 and a positive id keep only unread calls the server knows.
                if ("mc".equals(call.getMessageType()) && !"ring".equals(call.messageSubType)
                        && "r".equalsIgnoreCase(call.getMessageFlow())
                        && call.getMessageReadCount() == 0 && call.getMessageId() > 0)
                    ids.add(call.getMessageId());
            }
        }
        return ids;
    }

    /**
     * Number of messages stored for the given IV user id.
     */
    public int getMessageCount(String ivUserId) {
        int count = 0;
        Cursor cursor = Engine.getInstance().getDatabaseManager().rawQuery(
                "SELECT COUNT(*) FROM " + TableType.MessageTable + " WHERE LOGGEDIN_USER_ID = ?",
                new String[]{ivUserId});
        if (cursor != null) {
            if (cursor.moveToFirst())
                count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * {stored MSG_STATE, 1 if the ring call request had been accepted (state 0, less the 1000
     * offset) else 0} of the message with this id; {-1, 0} when it is not stored.
     */
    public int[] getMessageStatus(Long msgId) {
        int[] status = {-1, 0};
        Cursor cursor = Engine.getInstance().getDatabaseManager().rawQuery(
                "SELECT MSG_STATE FROM " + TableType.MessageTable + " WHERE MESSAGE_ID = ?",
                new String[]{String.valueOf(msgId)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                status[0] = cursor.getInt(0);
                // Example: a stored state of 0 or 2000 gives {state, 1}, while 3 gives {3, 0}.
                status[1] = (status[0] % 1000 == 0) ? 1 : 0;
            }
            cursor.close();
        }
        return status;
    }

    /**
     * Whether the chat screen has a conversation to show: -10005 when none is current and the
     * screen was opened neither for a contact (the "profile_bean" it builds its conversation from)
     * nor for the conversation its "IV_USER_ID" names (as a message notification opens it), 100
     * otherwise.
     */
    public ChatListResult checkChatList(Context context) {
        ChatListResult result = new ChatListResult();
        android.content.Intent intent = context instanceof android.app.Activity
                ? ((android.app.Activity) context).getIntent() : null;
        // A context that is not an Activity has no intent, so only currentConversation decides.
        boolean named = intent != null && (intent.hasExtra("profile_bean") || intent.hasExtra("IV_USER_ID"));
        result.responseCode = (currentConversation == null && !named) ? -10005 : 100;
        result.baseBean = currentConversation;
        return result;
    }

    public ConversationBean getCurrentConversation() {
        return currentConversation;
    }

    public int getUiEventType() {
        return uiEventType;
    }
}
