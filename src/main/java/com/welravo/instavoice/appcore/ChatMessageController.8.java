package com.welravo.instavoice.appcore;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.reqbean.SendEmail;
import com.welravo.instavoice.respbeans.DeleteMsgResponse;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.FileNameUtil;
import app.logging.FileLogger;
import java.util.ArrayList;
import java.util.Calendar;

public class ChatMessageController extends BaseModel{

    private ConversationBean currentConversation = null;
    public int uiEventType = -1;
    private boolean fetchInProgress = false;

    /**
     * Logs and returns null for a null response, so callers must handle null.
     */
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
    public ServerResult deleteMessage2(BaseBean msgToDelete, Boolean isSender) {

        FileLogger appContrl = WelravoApp.getAppCore();
        appContrl.setTag(modelName);
        if (Engine.loggingEnabled) appContrl.debug("deleteMessage() : ENTER");
        ServerResult deleteResult = null;
        Engine engine = Engine.getInstance();
        // missed calls are deleted through the ids of the messages they contain
        MessageBean msg = (MessageBean) msgToDelete;
        // A missed call that is not a "ring" is deleted through the ids of the messages it
        // contains. One engine event is sent per id, and only the last ServerResult is returned.
        // If the id list is null or empty, the message falls through to the single-message path
        // below.
        if ("mc".equalsIgnoreCase(msg.getMessageType()) && !"ring".equalsIgnoreCase(msg.J_ACTION)) {
            ArrayList<Long> mmsgIds = msg.getContMsgIdForMissedCall();
            if (mmsgIds != null && mmsgIds.size() > 0) {
                for (int i = 0; i < mmsgIds.size(); i++) {
                    deleteResult = new ServerResult();
                    MessageBean objIntMsg = new MessageBean();
                    objIntMsg.setMessageId(mmsgIds.get(i));
                    ServiceRequest sr = new ServiceRequest();
                    sr.payload = objIntMsg;
                    // When isSender is null, forceFlag keeps its default value.
                    if(isSender != null) sr.forceFlag = isSender;
                    deleteResult.responseCode = engine.addEngineEvent2(1, 24, sr);
                }
                return deleteResult;
            }
        }

        // A message with id 0 is removed locally by guid. A synthetic "ok" response with code 100
        // is then passed to handleNetworkEvent2 under event 24, so it is handled like a server
        // reply for a delete. No engine event is queued for it.
        if (msg.getMessageId() == 0) {
            engine.getPresence().removeByGuid(msg.getMessageGuid());
            refreshChatMessages(uiEventType);
            DeleteMsgResponse dmr = new DeleteMsgResponse();
            dmr.setStatus("ok");
            deleteResult = new ServerResult();
            deleteResult.responseCode = 100;
            deleteResult.responseBean = dmr;
            engine.handleNetworkEvent2(24, deleteResult);
        } else {
            deleteResult = new ServerResult();
            ServiceRequest sr = new ServiceRequest();
            sr.payload = msgToDelete;
            if(isSender != null) sr.forceFlag = isSender;
            deleteResult.responseCode = engine.addEngineEvent2(1, 24, sr);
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

        FileLogger appContrl = WelravoApp.getAppCore();
        appContrl.setTag(modelName);
        if (Engine.loggingEnabled) appContrl.debug("deleteMessage() : ENTER");
        Engine engine = Engine.getInstance();
        ArrayList<Long> msgIds = new ArrayList<>();

        // arrayListMsgs must not be null. All ids are gathered so that one engine event carries
        // the whole list.
        for( int msgItr = 0; msgItr < arrayListMsgs.size(); ++msgItr )
        {
            MessageBean messageBean = arrayListMsgs.get(msgItr);
            if ("mc".equalsIgnoreCase(messageBean.getMessageType()) && !"ring".equalsIgnoreCase(messageBean.J_ACTION)) {
                ArrayList<Long> mmsgIds = messageBean.getContMsgIdForMissedCall();
                // A missed call with no contained ids falls back to its own message id.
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
                // Each id-0 message is handled locally, with its own refresh and synthetic
                // response, and is left out of msgIds.
                if (messageBean.getMessageId() == 0) {
                    engine.getPresence().removeByGuid(messageBean.getMessageGuid());
                    refreshChatMessages(uiEventType);
                    DeleteMsgResponse dmr = new DeleteMsgResponse();
                    dmr.setStatus("ok");
                    ServerResult dRes = new ServerResult();
                    dRes.responseCode = 100;
                    dRes.responseBean = dmr;
                    engine.handleNetworkEvent2(24, dRes);
                }
                else
                {
                    msgIds.add(messageBean.messageId);
                }
            }
        }
        // This event is sent even when msgIds is empty, for example when every message had id 0.
        // The payload is null because the ids travel in msgIdList.
        ServerResult deleteResult = new ServerResult();
        ServiceRequest sr = new ServiceRequest();
        if(isSender != null) sr.forceFlag = isSender;
        sr.msgIdList = msgIds;
        sr.payload = null;
        deleteResult.responseCode = engine.addEngineEvent2(1, 24, sr);

        return deleteResult;
    }

    /**
     * Sends one engine event 58 per profile in beanList, and every element must be a ProfileBean.
     * The returned result holds only the last response code. A null or empty list sends nothing
     * and returns a fresh ServerResult.
     */
    public ServerResult sendContactIdList(BaseBean bean, ArrayList<BaseBean> beanList) {

        ServerResult result = new ServerResult();
        Engine engine = Engine.getInstance();
        String ivId = engine.getConfigReader().getIvUserIdStr();
        if(beanList!=null && beanList.size() > 0){

            for(int i=0; i< beanList.size(); i++){
                ArrayList<ContactIdList> list = new ArrayList<ContactIdList>();
                ProfileBean profileBean = (ProfileBean) beanList.get(i);
                // Each request list holds the current user as type "iv", followed by the other
                // party.
                ContactIdList currentUser = new ContactIdList();
                ContactIdList otherUser = new ContactIdList();
                currentUser.setContact(ivId);
                currentUser.setType("iv");
                list.add(currentUser);

                // A profile with iv == 1 is addressed by group id when its contactType is "g", and
                // by its iv user id otherwise. That contact is also unhidden in the chat tiles.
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
                    // Other profiles use only the first contact info entry, so a non-null list
                    // must not be empty. A type other than "tel" or "e" leaves otherUser unset,
                    // but it is still added.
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
                request.contactList = list;
                result.responseCode = engine.addEngineEvent2(1, 58, request);
            }
        }
        return result;
    }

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
                configController = engine.getConfigReader();
                // acquire the start of transaction.
                engine.getDbHelper().database.beginTransaction();
                stmt = engine.getPresence().getInsertStatement();

                Calendar cal = Common.getUtcCalendar();

                // The date starts as the current UTC time. For voip and voip_out it is replaced by
                // call_at only when call_at > 0. For example, call_at 0 keeps the current time.
                newMessage.setMessageDate(cal.getTimeInMillis());
                if("voip".equals(newMessage.getMessageType())  || "voip_out".equals(newMessage.getMessageType())){
                    // set outgoing call start time as msg_date
                    if(newMessage.getCall_at() > 0) newMessage.setMessageDate(newMessage.getCall_at());
                }else{
                    // Every message that is not voip or voip_out gets a new guid, replacing any
                    // guid it already had.
                    newMessage.setMessageGuid(Common.generateUuid());
                }
                newMessage.setFromIVId(configController.getIvUserId());
                newMessage.setSourceAppType("ivc");
                // Text clears the media format and local path. "i" sets pcm only when the content
                // contains "aud". Any other content type takes its format from FileNameUtil.
                if("t".equalsIgnoreCase(newMessage.getMessageContentType())){
                    newMessage.setMediaFormat("");
                    newMessage.setMessageLocalPath("");
                }else if("i".equalsIgnoreCase(newMessage.getMessageContentType())){
                    if(newMessage.messageContent.contains("aud")) newMessage.setMediaFormat("pcm");
                }else {
                    newMessage.setMediaFormat(FileNameUtil.getMediaFormat());
                }
                newMessage.setDownloadStatus(false);
                newMessage.setMessageInviteURL("");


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

                // Slot numbers 1 to 56 must match the column order of the statement from
                // getInsertStatement(). If the statement is null, nothing is inserted, but the
                // transaction still ends and newMessage is still returned.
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
                    // Slot 48 takes System.currentTimeMillis(), not the calendar value bound in
                    // slot 3. Both are epoch milliseconds, so the two normally differ by only a
                    // few milliseconds.
                    stmt.bindLong(48,createConversationDate);
                    if (!TextUtils.isEmpty(newMessage.getMessageHeader())) {
                        stmt.bindString(49, newMessage.getMessageHeader());
                    } else {
                        stmt.bindNull(49);
                    }
                    // Slot 3 was bound to the current UTC time above. For voip and voip_out it is
                    // bound again here to getMessageDate(), which holds call_at when that was
                    // positive. This later binding wins, so it must stay after the first one.
                    if("voip".equals(newMessage.messageType) || "voip_out".equals(newMessage.messageType)){
                        stmt.bindLong(50, 1);
                        // msg date
                        stmt.bindLong(3, newMessage.getMessageDate());
                    }else{
                        stmt.bindLong(50, 0);
                    }

                    // A vsms message with a transcription binds its text and score and the marker
                    // "c". Every other message binds a null score and "n".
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
                engine.getDbHelper().database.setTransactionSuccessful();
                engine.getDbHelper().database.endTransaction();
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

        ServerResult result = new ServerResult();
        Engine engine = Engine.getInstance();

        ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.emailRequest = sendEmail;
        result.responseCode = engine.addEngineEvent2(1, 109, serviceRequest);
        return result;
    }
}
