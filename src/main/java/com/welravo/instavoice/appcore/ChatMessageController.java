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

/**
 * Singleton that builds MessageTable queries, keeps the queue of outgoing messages waiting to be
 * sent, and caches blog and vobolo lists. Reads and writes of the cached lists go through
 * acquireLock and releaseLock.
 */
public class ChatMessageController extends BaseModel{
    private static ChatMessageController instance;
    private static ObjectMapper jsonMapper = new ObjectMapper();
    private ProfileBean profile;

    private String orderByDateAsc = " order by MESSAGE_DT ASC ";
    /**
     * MESSAGE_ID 0 marks rows the server has not given an id yet; the unsent blog query selects
     * exactly those rows. The chat queries leave them out.
     */
    String fbChatSelection = "FRIEND_FB_USERIDS =?  AND MESSAGE_ID != 0  AND MSG_TYPE = \"fb\"";
    String ivChatSelection = "RECEIVER_ID =?  AND MESSAGE_ID != 0  AND MSG_TYPE IN ( \"fb\", \"iv\")";
    String groupByMessageId = " GROUP BY MESSAGE_ID";
    /**
     * GROUP BY MESSAGE_ID returns a single row for each message id, even when several rows share
     * it.
     */
    String fbChatQuery = "select * from MessageTable WHERE " + this.fbChatSelection + groupByMessageId;
    String ivChatQuery = "select * from MessageTable WHERE " + ivChatSelection + groupByMessageId;
    /**
     * One slot because each chat selection has a single placeholder. It is overwritten just before
     * every chat query.
     */
    String[] chatQueryArgs = new String[1];
    private String orderByIdAsc = " order by MESSAGE_ID ASC ";
    /**
     * Both slots hold the logged-in IV user id: one for LOGGEDIN_USER_ID and one for FROM_IV_ID.
     */
    private String[] blogQueryArgs = new String[2];
    private String sentBlogSelection = "LOGGEDIN_USER_ID =? AND FROM_IV_ID =? AND MESSAGE_ID != 0  AND MSG_TYPE IN (\"vb\") AND MSG_FLOW IN (\"s\")";
    private String sentBlogQuery = "SELECT * from MessageTable WHERE " + sentBlogSelection + orderByIdAsc;
    private String unsentBlogSelection = "LOGGEDIN_USER_ID =? AND FROM_IV_ID = ? AND MESSAGE_ID = 0  AND MSG_TYPE IN (\"vb\")";
    private String unsentBlogQuery = "SELECT * from MessageTable WHERE " + unsentBlogSelection + orderByDateAsc;
    String receiverFlowSelection = "RECEIVER_ID =? AND MSG_FLOW =? ";
    String orderByRowIdDesc = " ORDER by _id DESC ";
    private ContentValues contentValues;
    private ContentValues extraContentValues;
    private String[] selectionArgs;
    private String contactDataSelection;

    private ChatMessageController() {
        String receiverQuery = "select * from MessageTable where " + receiverFlowSelection + orderByRowIdDesc;
        contentValues = new ContentValues();
        extraContentValues = new ContentValues();
        selectionArgs = new String[1];
        contactDataSelection = "CONTACT_DATA_VALUE=?";
        modelName= "ConversationModel";
        // With this off, responses that carry fields the beans lack still deserialize.
        jsonMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        initialize(WelravoApp.getAppContext());
    }

    /**
     * Returns the file size divided by 16000, truncated. For example, a 48000-byte file gives 3
     * and a 15000-byte file gives 0. A path that does not exist has length 0, so it also gives 0.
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

    @Override
    protected boolean initialize(Context context) {
        return super.initialize(context);
    }

    /**
     * Returns 0 on any failure: text that is not JSON, a missing or non-integer "limit", or a null
     * response. A real limit of 0 therefore looks the same as a failure.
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
        // The handled guid is removed first so the refill and the send below cannot pick it up
        // again. When the device is offline the queue is left as it is.
        removeFromPendingQueue(msgGuid);
        if (Common.isDeviceOnline(WelravoApp.getAppContext())) {
            // The queue is refilled from the database only when it is empty. This keeps messages
            // already queued from being added a second time.
            if (pendingMessages.size() == 0) {
                addPendingMessages();
            }

            if (pendingMessages.size() != 0) {
                sendAllUnSentMessages2();
            }
        }
    }

    /**
     * Adds unsent messages from the database in the order they are returned. It does nothing while
     * a fetch is in progress, and skips any guid for which checkMsgExist2 reports true.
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
            if (checkMsgExist2(messageGuid)) {
                continue;
            }
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().info("addPendingMsgToQueue() : Message Guid is added in pendingMsgQueue : "+ messageGuid);
            }
            pendingMessages.put(messageGuid, messageBean);
        }
    }

    /**
     * Resets the current instance and drops it, so the next getInstance builds a new one.
     */
    public static void releaseInstance() {
        if (null != instance) {
            instance.reset();
            instance = null;
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot each create their own instance.
     */
    public static synchronized ChatMessageController getInstance() {
        if (ChatMessageController.instance == null) {
            ChatMessageController chatListController = new ChatMessageController();
            instance = chatListController;
        }
        return instance;
    }

    private ConversationBean currentConversation = null;
    private ArrayList<BaseBean> beanList = null;
    private ArrayList<BaseBean> beans = null;
    private ConversationBean lastConversation = null;
    private int insertConversation(){
        ConversationDataManager dataManager = ConversationDataManager.getInstance();
        int insertCount = dataManager.loadOlderMessages(currentConversation, WelravoApp.getAppContext());
        return insertCount;
    }

    public int uiEventType = -1;
    private boolean fetchInProgress = false;

    private GroupInfoBean groupInfo = null;
    private LinkedHashMap<String, MessageBean> pendingMessages = new LinkedHashMap<String, MessageBean>();
    private int fetchIndex = 0;
    private int messageCount = 0;
    private int batchSize = 500;

    private ArrayList<MsgsRes> messagesToSave = null;
    private ArrayList<BaseBean> blogItems = null;

    /**
     * Each call sends only the first queued message, in insertion order, and then removes it from
     * the queue. Content type "t" uses event 43, or 152 when the subtype is "ring". Type "a" uses
     * 42 and type "i" uses 127. Any other content type is not sent, but its entry is still
     * removed.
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
        if (iterator != null) {
            // The queue was checked as non-empty above, so next() has an entry to return.
            Map.Entry<String, MessageBean> mapEntry = iterator.next();
            String key = (String) mapEntry.getKey();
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
                // Only text sends carry the bean's retry count over to the request.
                serviceRequest.retryCount = messageBean.mqttRetryCount;
                if (Engine.DEBUG) {
                    WelravoApp.getAppCore().info("SendTextMsg : Adding Event for Sending text To Network  : "+System.currentTimeMillis());
                }
                requestToNetwork(eventType, serviceRequest);
            } else if (msgType.equals("a")) {
                serviceRequest.localPath = messageBean.getMessageLocalPath();
                if (Engine.DEBUG) {
                    WelravoApp.getAppCore().info("SendVoiceMsg : Adding Event for Sending Voice Msg To Network  : "+ System.currentTimeMillis());
                }
                serviceRequest.requestBean = getRequestBean3(42, serviceRequest);
                if (Engine.DEBUG) {
                    WelravoApp.getAppCore().info("SendVoiceMsg : Adding Sending Voice Msg To Network Queue  : "+System.currentTimeMillis());
                }
                requestToNetwork(42, serviceRequest);
            } else if (msgType.equals("i")) {
                serviceRequest.localPath = messageBean.getMessageLocalPath();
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

    private void loadFacebookChatList() {
        ArrayList<BaseBean> chatList = new ArrayList<BaseBean>();
        ConversationBean conversation = currentConversation;
        if (conversation != null) {
            ArrayList<MessageBean> messages = null;
            String receiverId = conversation.getReceiverId();
            MessageUtil messageUtil = Engine.getInstance().getPresence();
            // An empty receiver id or "0" means there is no IV receiver, so the Facebook id is
            // used instead. The IV query matches both "fb" and "iv" rows. If neither id is set, or
            // the conversation is null, an empty list is stored.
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
        storeFacebookChatList(chatList);
    }

    private void reloadCurrentConversation() {
        ConversationDataManager.getInstance().reloadConversation(currentConversation, WelravoApp.getAppContext());
    }

    /**
     * Sent blogs come first, ordered by message id, and unsent blogs (MESSAGE_ID 0) follow,
     * ordered by date.
     */
    private void loadMyVoboloMessages() {
        ArrayList<MessageBean> voboloList = new ArrayList<MessageBean>();
        Engine engine = Engine.getInstance();
        String ivUserId = engine.getConfiguration().getIvUserIdStr();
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
        storeVoboloMessages(voboloList);
    }

    public void setConversation(ConversationBean bean) {
        // The cached list is cleared and set to null before switching, so getMyVoboloResult
        // returns 101 until the new conversation is loaded through event 49.
        acquireLock();
        if (beanList != null) {
            beanList.clear();
            beanList = null;
        }
        releaseLock();

        ServiceRequest req = new ServiceRequest();
        req.payload = bean;
        currentConversation = bean;
        Engine.getInstance().addEngineEvent2(1, 49, req);
    }

    public void clearCache() {
        ChatTilesDataManager.getInstance().reloadAllTiles();
    }

	public void dismissNotification() {
        // getActiveNotifications exists only from API 23, so older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager = (NotificationManager) WelravoApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
            if(activeNotifications != null) {
                for (StatusBarNotification st : activeNotifications) {
                    // Acts only when a notification with id 555 is currently shown.
                    if(st.getId() == 555) {
                        showMessageNotification(null, true, Long.valueOf(-1L));
                        break;
                    }
                }
            }
        }
    }

    public ChatListResult getConversationResult() {
        ConversationDataManager dataManager = ConversationDataManager.getInstance();
        ChatListResult listResult = dataManager.getActiveChatMessages();
        return listResult;
    }

    public ChatListResult getVoboloListResult() {
        ArrayList<BaseBean> chatTiles = ChatTilesDataManager.getInstance().getAllTiles(false);
        
        ChatListResult listResult = new ChatListResult();
        // An empty tile list or a pending rebuild queues event 38 and returns that call's code.
        // The rebuild flag is cleared here, so the next call serves the tiles instead of queueing
        // again.
        if (chatTiles == null || chatTiles.size() == 0 || ChatTilesDataManager.getInstance().isNeedsRebuild()) {
            int resultCode = Engine.getInstance().addEngineEvent2(1, 38, null);
            listResult.resultCode = resultCode;
            ChatTilesDataManager.getInstance().setNeedsRebuildGlobal(false);
            return listResult;
        }
        listResult.resultCode = 100;
        listResult.baseItems = chatTiles;
        return listResult;
    }

    /**
     * Returns 101 while beans has never been set, and a copy of the list with 100 otherwise. An
     * empty list still gives 100, but baseItems stays null.
     */
    public ChatListResult getBlogsResult() {
        ChatListResult result = new ChatListResult();
        if (beans == null) {
            result.resultCode = 101;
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
            result.resultCode = 100;
        } else {
            result.resultCode = -10005;
        }
        releaseLock();
        return result;
    }

    public GroupInfoBean getGroupInfo() {
        return groupInfo;
    }

    public ChatListResult getPendingResult(){
        return ConversationDataManager.getInstance().getItemsResult();
    }


    /**
     * Returns 101 when the list is null, which happens before the first load or after
     * setConversation. It returns -10005 when the list is empty, and 100 with a copy otherwise.
     * The copy is made under the lock, so a later storeVoboloMessages does not change what the
     * caller holds.
     */
    public ChatListResult getMyVoboloResult() {
        FileLogger logger = WelravoApp.getAppCore();
        logger.setTag(modelName);
        if (Engine.DEBUG) logger.info("getMyVobolo() : entry");
        ChatListResult res = new ChatListResult();
        if(beanList == null){
            res.resultCode = 101;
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
            res.resultCode = 100;
            res.baseItems = tempBeanList;
        } else {
            res.resultCode = -10005;
        }
        releaseLock();

        if (Engine.DEBUG) logger.info("getMyVobolo() : exit");
        return res;
    }

    public int getVoboloCount() {
        int result = ConversationDataManager.getInstance().getItemCount();
        return result;
    }

    public ProfileBean getProfile(){
        return profile;
    }

    public void refreshConversation(){
        ConversationDataManager.getInstance().loadConversation(currentConversation, WelravoApp.getAppContext());
    }

    /**
     * Turns each server blog into a received ("r") "vb" message. The blogger is the receiver and
     * the logged-in user is the sender. Each message gets a newly generated guid. Null entries are
     * skipped, and nothing is inserted when the list is empty.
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
        ConfigurationReader configuration = Engine.getInstance().getConfiguration();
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

    private void storeVoboloMessages(ArrayList<MessageBean> list) {
        // Replaces the cached list's contents under the lock. A null list leaves it empty but not
        // null, so getMyVoboloResult then returns -10005 rather than 101.
        acquireLock();
        if (beanList == null) {
            beanList = new ArrayList<BaseBean>();
        }
        else{
            beanList.clear();
        }
        if(list!=null){
            ConversationDataManager dataManager = ConversationDataManager.getInstance();
            // Date separators are added to the incoming list before it is copied into the cache.
            dataManager.insertDateSeparators(list);
            beanList.addAll(list);
        }
        releaseLock();
    }

    public void persistConversation(ConversationBean conversation){
        ConversationDataManager.getInstance().setCurrentChat2(conversation);
    }

    public void startConversation(ConversationBean conversation){
        // Items are cleared before event 48 is posted, so the old conversation's messages are not
        // shown under the new one.
        ConversationDataManager.getInstance().clearItems();
        ServiceRequest req = new ServiceRequest();
        req.payload = conversation;
        currentConversation = conversation;
        Engine.getInstance().addEngineEvent2(1, 48, req);
    }

    public ChatListResult sendVoiceMessage(MessageBean bean){
        FileLogger logger = WelravoApp.getAppCore();
        logger.setTag(modelName);
        ChatListResult result = new ChatListResult();

        ServiceRequest svcRequest = new ServiceRequest();
        svcRequest.payload = bean;

            // With a null bean no event is queued and the result code is left unset.
            if (bean != null) {
                if (Engine.DEBUG) {
                    logger.info("SendVoiceMsg : Added event in Engine for Send Voice at : "+System.currentTimeMillis());
                }
                result.resultCode = Engine.getInstance().addEngineEvent2(1, 64, svcRequest);
            } else {
                if (Engine.DEBUG) logger.error("Inside sendMsg() : New Message bean is found null");
            }

        return result;
    }

    /**
     * The payload must be a NotificatonResp. Actions are matched without regard to case. "like"
     * and "unlike" write 1 and 0 to MSG_LIKED. "listen", "forward", "fbp" and "twp" write 1 to
     * their column. "download" only tags the response type. The UI is always refreshed and sent
     * 100, even when no row was updated. A null request does nothing.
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
            result.resultCode = 100;
            if(Engine.DEBUG){
                WelravoApp.getAppCore().error("handleMsgNotification() : engResponse calling sendNotificationToUi : "+result);
            }
            Engine.getInstance().handleNetworkEvent2(typeOfEvent, result);
        }

    }

    /**
     * Skips contacts that are empty or equal to the logged-in user's own IV id.
     */
    private void syncContacts(ArrayList<ContactIdList> contactIdLists) {
        ArrayList<String> contact_ids = new ArrayList<String>();
        for(ContactIdList contactIdList : contactIdLists){
            String contact = contactIdList.getContact();
            if(TextUtils.isEmpty(contact)){
                continue;
            }
            if(contact.equalsIgnoreCase(Engine.getInstance().getConfiguration().getIvUserIdStr())){
                continue;
            }
            contact_ids.add(contactIdList.getContact_id());
            Engine.getInstance().getContactHandler().addContactIds(contact_ids);
        }
    }

    /**
     * Location fields are filled only when the message has a location name; otherwise an empty
     * location is sent. The request also asks the server for messages after the highest stored
     * message id and for activities after the last fetched activity id. As a side effect, the
     * message's local path is set on svcRequest, and the duration is estimated from that file's
     * size.
     */
    private RequestBean buildSendVoiceRequest(ServiceRequest svcRequest,MessageBean messageBean) {
        SendVoice sendVoice = new SendVoice();
        ConfigurationReader configuration = Engine.getInstance().getConfiguration();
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
                Engine.getInstance().getConfiguration()
                        .getLastFetchedActivityId());
        sendVoice.setContact_id(configuration.getLoginId());
        svcRequest.localPath = messageBean.getMessageLocalPath();
        sendVoice.duration = getFileDuration(svcRequest.localPath);
        return sendVoice;
    }

    private void applyMsgActivities(ArrayList<MsgActivtiesList> msgActivtiesList) {
        if (msgActivtiesList == null) {
            return;
        }

        // msg id, <list of activity types>
        HashMap<Long, ArrayList<String>> updateData = new HashMap<Long, ArrayList<String>>();

        Engine engine = Engine.getInstance();
        Long configIvUserId = engine.getConfiguration().getIvUserId();
        MessageUtil messageUtil = engine.getPresence();
        for (MsgActivtiesList activity : msgActivtiesList) {
            long msgId = activity.getMsg_id();
            String activityType = activity.getActivity_type();
            if (activityType.equalsIgnoreCase("delete")) {
                // A delete whose reason contains "revoke", in any case, marks the message
                // withdrawn and keeps it. Any other delete removes the message and its media.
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
                // A "trans" activity with a known trans guid queues event 166 to check the status,
                // and skips the flag update. Without a known guid it falls through and is stored
                // as a flag like any other activity.
                String[] transStatus = MessageUtil.getTransGuidAndStatus(activity.getMsg_id());
                if (transStatus != null) {
                    ServiceRequest serviceReq = new ServiceRequest();
                    TransBean transBean = new TransBean();
                    transBean.setMessageId(activity.getMsg_id());
                    transBean.setTransGuid(transStatus[0]);
                    transBean.setCheckStatus(true);
                    transBean.setTransReqStatus("q");
                    serviceReq.payload = transBean;
                    Engine.getInstance().addEngineEvent2(1, 166, serviceReq);
                    continue;
                }

            }
            ArrayList<String> activityTypeList = updateData.get(msgId);
            if (null == activityTypeList) {
                activityTypeList = new ArrayList<String>();
                updateData.put(msgId, activityTypeList);
            }
            activityTypeList.add(activity.getActivity_type());
        }

        DatabaseManager dm = engine.getDatabaseManager();
        try {
            // All per-message updates run in a single transaction, so the whole batch is committed
            // together.
            dm.db.beginTransaction();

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
                // Only "mc_ok" or "mc_err" activities go through updateMessageState. When either
                // is present, every activity of that message is applied to the same ContentValues
                // before it is written.
                if (arr.contains("mc_ok")
                        || arr.contains("mc_err")) {
                    for (int j = 0; j < arr.size(); j++) {
                        updateMessageState(id, arr.get(j), cv);
                    }

                }
                messageUtil.updateActivitiesById(cv, id);
            }
        } finally {
            dm.db.setTransactionSuccessful();
            dm.db.endTransaction();
        }
    }

}
