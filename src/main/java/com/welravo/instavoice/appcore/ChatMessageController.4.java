package com.welravo.instavoice.appcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.UserContactNumbersBean;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.mqtt.PushEventHandler;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.reqbean.FromLocationReq;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.SendMsg;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.respbeans.SendMessageResponse;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ProfileUtil;
import com.welravo.instavoice.utility.PushNotificationHandler;
import app.logging.FileLogger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageController extends BaseModel
{
    private ConversationBean currentConversation         = null;
    private ArrayList<BaseBean> beanList                 = null;
    private ArrayList<BaseBean> beans                    = null;
    private ConversationBean lastConversation            = null;

    public int               uiEventType                 = -1;

    private boolean          fetchInProgress             = false;

    private LinkedHashMap<String, MessageBean> pendingMessages            = new LinkedHashMap<String, MessageBean>();

    private String[]         queryArgs                   = new String[2];
    private ContentValues    profileValues;
    private ContentValues    blogValues;
    private String[]         argsBuffer;
    private String           contactDataSelection;

    /**
     * Always returns true; failures are only logged.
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
     * Returns the phone number of the first entry whose IV user id equals this user's id, ignoring
     * case. An empty list or no match gives null.
     */
    private String findSelfContactId(ArrayList<ContactIdList> mostRecentContactIdList)
    {
        String selfId = Engine.getInstance().getConfigurationReader().getIvUserIdStr();
        for (ContactIdList contactId : mostRecentContactIdList)
        {
            if (!TextUtils.isEmpty(contactId.ivUserId) && contactId.ivUserId.equalsIgnoreCase(selfId))
           return contactId.phoneNumber;
        }
        return null;
    }

    /**
     * Wraps the bean in a ServiceRequest and posts it to the engine as event 73.
     */
    public void sendMessage(MessageBean msgBean)
    {
        ServiceRequest svcRequest = new ServiceRequest();
        svcRequest.message = msgBean;
        Engine.getInstance().addEngineEvent(1,
                73, svcRequest);
    }

    /**
     * Returns true only when the sender is this user and both numbers in fromToContacts match,
     * either exactly or by their trailing digits. For example, with "919876543210" against
     * "09876543210" the last 7 digits "6543210" are equal, so the result is true. Fewer than two
     * entries, or a from-number shorter than the compared length, throws; the catch logs it and
     * returns false.
     */
    private boolean isSelfMissedCallOrSelfVoiceMessage(MsgsRes mRes) {
        boolean isFromMySin = false;
        try {
            int usrId = Engine.getInstance().getConfigurationReader().getIvUserId();
            if(usrId == mRes.senderIvUserId){
                ArrayList<ContactIdList> contactIdList = mRes.fromToContacts;
                if(contactIdList!=null && contactIdList.get(0).phoneNumber.equals(contactIdList.get(1).phoneNumber)){
                    isFromMySin = true;
                }else if(contactIdList==null){
                    return  isFromMySin;
                }else{
                    // Compare the trailing digits of both numbers
                    int toContactNo = contactIdList.get(1).phoneNumber.length();
                    // The compared length comes from the to-number only. It is 7 digits, 5 when
                    // that number has 5 or 6 digits, and the whole number when it is shorter than
                    // 5.
                    int subsrstart = 7;
                    if (toContactNo < 7 && toContactNo >= 5) {
                        subsrstart = 5;
                    } else if (toContactNo < 5) {
                        subsrstart = toContactNo;
                    }

                    String contactIdToInOrigin = contactIdList.get(1).phoneNumber.substring(toContactNo - subsrstart, toContactNo);
                    int fromContactNo = contactIdList.get(0).phoneNumber.length();
                    String contactIdFromInOrigin = contactIdList.get(0).phoneNumber.substring(fromContactNo - subsrstart, fromContactNo);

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
            // An empty id or "0" leaves the cursor null, and loadProfileFromCursor is still called
            // with it.
            if (!TextUtils.isEmpty(autoCompleteContactIds)
                    && !autoCompleteContactIds.equalsIgnoreCase("0")) {
                if (Engine.DEBUG)
                    fileLogger.debug("findDbProfileByContactId() :   try  " + autoCompleteContactIds);
                dbcurById = Engine.getInstance().getContactDb().readContactById(autoCompleteContactIds);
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
     * True only when screen type 5 is showing and its receiver matches the message's conversation.
     * Any exception, such as no conversation being open, gives false.
     */
    private boolean userIsInSamePage(MsgsRes mRes)
    {
        try
        {
            Engine engine = Engine.getInstance();
            String receiverId = engine.getMessageManager().findConversation(mRes.getContact_ids(), mRes.getType()).getReceiverId();
            if (engine.getScreenTracker().currentScreen.screenType == 5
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

    public void clearCaches()
    {
        ConversationDataManager.getInstance().clearMessages();
        ConversationDataManager.getInstance().clearItems();
        if(beanList != null){
            beanList.clear();
        }
        if(beans != null){
            beans.clear();
        }
    }

    /**
     * Request type depends on msgType: "mc" gives 153, "voip"/"voip_out" gives 164 with the call
     * details, and anything else gives 4.
     */
    private RequestBean buildSendMsgRequest(MessageBean pendingMsg)
    {
        ConfigurationReader confReader = Engine.getInstance().getConfigurationReader();
        FromLocationReq locationReq    = new FromLocationReq();
        SendMsg          sendMsgReq    = new SendMsg();
        // The location fields are filled only when a location name is present. Otherwise an empty
        // FromLocationReq is sent.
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
        // An explicit contact id list always wins. Without one, the list is built with the ring
        // flag set only for subtype "ring".
        sendMsgReq.setContact_ids(pendingMsg.getConatctIdsList()!=null ? pendingMsg.getConatctIdsList()
                : (!TextUtils.isEmpty(pendingMsg.msgSubType) && pendingMsg.msgSubType.equals("ring")) ? Common.buildContactIdList(pendingMsg,true)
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
        if(!TextUtils.isEmpty(pendingMsg.msgType) && pendingMsg.msgType.equals("mc")){
            sendMsgReq.setRequestType(153);
        }else if(!TextUtils.isEmpty(pendingMsg.msgType) && (pendingMsg.msgType.equals("voip") || pendingMsg.msgType.equals("voip_out"))){

            sendMsgReq.setRequestType(164);
            sendMsgReq.setCall_at(pendingMsg.getMessageDate());
            if(!TextUtils.isEmpty(pendingMsg.getMessageHeader())){
                try {
                    // A header that is not valid JSON leaves the status unset and the request is
                    // still built.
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
            sendMsgReq.setRequestType(4);
        }
        sendMsgReq.setFetch_msg_activities(true);
        sendMsgReq.setFetch_after_msg_activity_id(Engine.getInstance().getConfigurationReader().getLastFetchedActivityId());
        sendMsgReq.setMsg_header(pendingMsg.getMessageHeader());
        sendMsgReq.setVoip_debit(pendingMsg.voipDebit);
        sendMsgReq.setCall_id(pendingMsg.callId);
        return sendMsgReq;
    }

    /**
     * An empty list gives empty values. All values are stored as the strings "1" or "0".
     */
    private ContentValues buildMessageFlagValues(ArrayList<String> supportedFlags)
    {
        ContentValues values = new ContentValues();
        if (supportedFlags.contains("like"))
        {
            values.put("MSG_LIKED", "1");
        }
        // "unlike" is checked after "like", so when both are present MSG_LIKED ends up "0".
        if (supportedFlags.contains("unlike"))
        {
            values.put("MSG_LIKED", "0");
        }
        // Listening counts as both a read and a seen.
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

    public void setUIEventTypeInfo(int uiEventTypeInfo)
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

    private boolean isUserMessage(MsgsRes mRes)
    {
        // If direction is not received reject the message
        if (!"r".equals(mRes.direction))
            return false;

        // Voip messages are rejected
        if (("voip".equals(mRes.msgType)) || ("voip_out".equals(mRes.msgType))) {
            return false;
        }

        // If message is of type welcome or auto reply, reject it
        return !("welcome".equals(mRes.msgSubType) ||
                "autoreply".equals(mRes.msgSubType));
    }

    public void updateConversation(int eventType)
    {
        ConversationDataManager.getInstance().sendReadReceipts(currentConversation, eventType);
    }

    /**
     * Reuses the shared blogValues, profileValues and argsBuffer fields. These must already be
     * set, and calls must not overlap. Returns true if at least one contact row was updated.
     */
    private boolean markIvContacts(String ivUserId, ArrayList<ContactIdList> contactIdList)
    {
        if (TextUtils.isEmpty(ivUserId) || contactIdList == null) return false;

        boolean returnFlag = false;

        DatabaseManager dbManager = Engine.getInstance().getDatabaseManager();

        for (ContactIdList ids : contactIdList) {
            if (ids == null) continue;
            blogValues.clear();
            profileValues.clear();
            String opaque = ids.getContact();

            blogValues.put("IV_USER_ID", ivUserId);
            // The same argsBuffer is used for both updates, each with its own selection.
            argsBuffer[0] = opaque;
            int rowNum = dbManager.updateTable(TableType.ContactTable, blogValues, contactDataSelection, argsBuffer);
            // The profile is marked IV only for contacts whose contact row actually matched.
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
     * Handles a send or fetch response, whether it comes from the network call or from MQTT (mqtt
     * true). Messages are inserted first, then the caches and UI are refreshed, then the pending
     * queue is advanced and notifications and stats are handled.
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
            // Cleared first so that every way out below, including the early returns and caught
            // failures, leaves it false.
            fetchInProgress = false;

            Engine engine   = Engine.getInstance();

            // With no response, the message error is reported and the guid is dropped from the
            // pending queue, but only if there is a guid. The UI is then refreshed with a null
            // response.
            if (response == null)
            {
                onMessageError(mid, respCode);
                if (!TextUtils.isEmpty(mid))
                    removeFromPendingQueue(mid);
                refreshUI(respCode, evType, response);
                return;
            } // Error response.
            if (!"ok".equals(response.getStatus()))
            {
                if (response != null && "error".equals(response.getStatus())) {
                    handleSendMessageError(response.getError_code(), mid);
                }
                else
                {
                    engine.getMessageManager().updateMessageStatus(mid, 3, false);
                    queuePendingAndSend(mid);
                }
                refreshUI(respCode, evType, response);
                return;
            }

            // The limit is read before the response's limits are stored, so the two values can be
            // compared further down.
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

                    // IV messages whose contact ids contain no supported profile type are dropped
                    // before anything else.
                    if ("iv".equals(mRes.msgType)) {
                        if (hasNoIvContactInSet(mRes.getContact_ids(), supportedProfileTypes)) {
                            if (Engine.DEBUG)
                                fileLogger.debug(" : processMessageResponse() : first block continue");
                            continue;
                        }
                    }

                    // Ring missed calls are skipped here, before the vsms/mc flags are set, so
                    // they never mark the tiles dirty.
                    if ("mc".equals(mRes.msgType)) {
                        if (("ring").equals(mRes.msgSubType)) {
                            if (Engine.DEBUG)
                                fileLogger.debug(" : processMessageResponse() : second block continue");
                            continue;
                        }
                    }

                    // Once set, these flags stay true for the rest of the loop, so every later
                    // message also runs the self-check block below.
                    if (("vsms").equals(mRes.msgType)) {
                        vsmsReceived = true;
                    } else if (("mc").equals(mRes.msgType) || "voip".equals(mRes.msgType) || "voip_out".equals(mRes.msgType)) {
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
                        ArrayList<ContactIdList> mostRecentFrom = mRes.fromToContacts;

                        // This needs fromToContacts to hold at least two entries. Otherwise it
                        // throws, and the inner catch abandons the whole list, so none of its
                        // messages get inserted.
                        if (mostRecentFrom.get(1).phoneNumber != null
                                && !TextUtils.isEmpty(mRes.getHeader())) {
                            JSONObject rootObj = new JSONObject(mRes.getHeader());

                            if (rootObj.has("OCT")) {

                                Engine.getInstance().getActivationManager();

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

                                fromPhoneNum = mostRecentFrom.get(1).phoneNumber;
                                sendCallTypeUpdate(callType, mRes.getMisscall_reason(), userContactNumbers, fromPhoneNum);

                                if (Engine.DEBUG)
                                    fileLogger.debug(" processMessageResponse() : after sinNotPresentActivation");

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

                        // Any message reaching this block that is not of subtype "ring" sets the
                        // phone-number refresh flag.
                        if (!("ring".equals(mRes.msgSubType))) {
                            Engine.getInstance().getConfigurationReader().setPhoneNumberRefreshNeeded(true);
                            if (Engine.DEBUG)
                                fileLogger.debug(" processMessageResponse() : subtype ring");
                        }

                    }
                    // Calls or voice messages between this user's own numbers are not stored. They
                    // have still counted toward the dirty flags.
                    if (isMsgSelfCallMc) {
                        if (Engine.DEBUG)
                            fileLogger.debug(" processMessageResponse() : isMsgSelfCallMc loop continue");
                    } else {
                        MessageBean msgBean = new MessageBean(mRes);
                        if (Engine.DEBUG)
                            fileLogger.debug(" processMessageResponse() : adding msgBean = "+ msgBean + " to messgBeanList "+messgBeanList.size());

                        messgBeanList.add(msgBean);

                        // Contacts are synced only when the ids changed and the flow is "s".
                        if (mRes.isContact_ids_changed() && ("s").equals(mRes.getMsg_flow())) {
                            syncContacts(mRes.getContact_ids());

                            if (Engine.DEBUG)
                                fileLogger.debug(" processMessageResponse() : after call to modifyConversationList()");
                        }
                    }
                }

                if (Engine.DEBUG)
                    fileLogger.debug(" processMessageResponse() : final messgBeanList.size() = " + messgBeanList.size());

                // This return leaves the whole method. With nothing to insert, the pending queue,
                // auto-download, notifications and stats below are all skipped.
                if (messgBeanList.size() == 0)
                    return;

                engine.getMessageManager().insertMessages(messgBeanList, WelravoApp.getAppContext());
                // These flags are assigned, not OR-ed, so a batch without vsms clears an earlier
                // voiceMailDirty.
                ChatTilesDataManager.getInstance().voiceMailDirty = vsmsReceived;
                ChatTilesDataManager.getInstance().missedCallDirty = (vsmsReceived || mcReceived);

                if (Engine.DEBUG)
                    fileLogger.debug(" processMessageResponse() : calling createConversationList()");

                // The cache is cleared after the insert, so the next read picks up the new rows.
                clearCache();

                boolean refreshUi = true;

                try {
                    String receiverId = currentConversation != null ?
                            currentConversation.receiverId : null;

                    // For MQTT pushes the full refresh is replaced by event 38 when the first
                    // message is not "vb", its contact ids did not change, and it belongs to a
                    // conversation other than the open one.
                    if (mqtt && (messgBeanList.size() > 0)) {
                        MessageBean firstBean = messgBeanList.get(0);
                        MsgsRes firsResponse = msgList.get(0);
                        if (!"vb".equals(firstBean.msgType) &&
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
                // The note is set only when a positive limit went down. For example, 10 before and
                // 9 after gives note "9", while 0 before never gives a note.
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

            // An MQTT push advances the pending queue only if the message was sent by this device.
            // A network response always advances it.
            if (mqtt && response.isMsg_by_this_device()) {
                queuePendingAndSend(mid);
            } else if (!mqtt) {
                queuePendingAndSend(mid);
            }

            // This and the loop below use the full msgList, including the messages skipped above.
            Common.autoDownloadMessages(msgList, WelravoApp.getAppContext());

            ArrayList<MsgsRes> notifyList =
                    new ArrayList<MsgsRes>();

            // Only received, non-VoIP messages that are neither welcome nor auto-reply are passed
            // to the IV command notification.
            for (MsgsRes mRes : msgList) {
                if (isUserMessage(mRes)) {
                    notifyList.add(mRes);
                }
            }

            if (notifyList.size() > 0)
                showIvCommandNotification(notifyList);

            identifyIvUsers(msgList);

            PushNotificationHandler.addEventForPN(2,
                    ((MessageBean)(messgBeanList.get(0))).getMessageId(),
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
     * The chat list is refreshed with the stored uiEventType, not with eventType. eventType is
     * used only for the network event, and response may be null.
     */
    private void refreshUI(int respCodeInfo, int eventType,
                           SendMessageResponse response) {

        refreshChatMessages(uiEventType);

        ChatListResult chatListResult = new ChatListResult();
        chatListResult.respCode = respCodeInfo;
        chatListResult.response = response;
        if (Engine.DEBUG)
            WelravoApp.getAppCore().debug(" refreshUI() : respCode = "
                   + respCodeInfo + " currentUIEventType = " + uiEventType + " calling sendNotificationToUi()");
        Engine.getInstance().handleNetworkEvent(eventType, chatListResult);

    }
}
