package com.welravo.instavoice.appcore;
import android.text.TextUtils;
import android.util.Log;

import app.logging.FileLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.async.SenderFactory;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.UserContactNumbersBean;
import com.welravo.instavoice.receiver.OutgoingCallReceiver;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.respbeans.FetchMsgsResponse;
import com.welravo.instavoice.respbeans.MsgActivtiesList;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ProfileUtil;
import com.welravo.reachme.utils.ReachMeCommonUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import org.json.JSONObject;

// This part of the ChatMessageController class handles fetched messages after the server replies:
// it filters them, checks call-type and missed-call state, saves them, and shows notifications.
// Members declared in other parts and used here:
// private String findSelfContactId(ArrayList<ContactIdList> list)
// private void applyMsgActivities(ArrayList<MsgActivtiesList> list)
// private void identifyIvUsers(ArrayList<MsgsRes> list)
// private boolean isSelfMissedCallOrSelfVoiceMessage2(MsgsRes res)
// private boolean userIsInSamePage2(MsgsRes res)
// private boolean isUserMessage(MsgsRes res)
// public void refreshChatMessages(int eventType)
public class ChatMessageController extends BaseModel {

    private ConversationBean currentConversation = null;
    private ArrayList<BaseBean> beans = null;
    public int uiEventType = -1;

    private boolean fetchInProgress = false;
    private int messageCount = 0;
    private ArrayList<MsgsRes> messagesToSave = null;
    String fbFriendSelection = "FRIEND_FB_USERIDS =?  AND MESSAGE_ID != 0  AND MSG_TYPE = \"fb\"";

    /**
     * Handles one fetch-messages reply: filters new messages, updates roaming settings from
     * call-type headers, saves the messages, then notifies and refreshes. flag only controls the
     * notification step.
     */
    public void processMsgAfterReceived2(ChatListResult engResp, boolean flag) {
        FileLogger logger =  WelravoApp.getAppCore();
        logger.setTag(modelName);
        boolean firstEntry = false;
        if (Engine.DEBUG) {
            logger.info("processMsgAfterReceived() Entry");
        }

        Engine engine = Engine.getInstance();
        ConfigurationReader confReader = engine.getConfigReader();
        // firstEntry is true only when setTempValue() returns 0; it is passed on to
        // saveMessageLocally2.
        if (confReader.setTempValue() == 0)
            firstEntry = true;

        long currentTime = new Date().getTime();
        // The last-update time is stored before the reply is checked, so a reply without a
        // response bean still counts as an update.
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
                // The server's device id is stored only while the saved value is still -1, so the
                // first id received is kept. Any exception here is logged and reported, and
                // processing goes on.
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


            // When no message id has been stored yet (0 or less), this batch is the initial sync.
            // The call-type handling and auto-download below are skipped for it.
            boolean isFirstTime = confReader.getMaxMsgId() <= 0 ? true : false;
            ArrayList<MsgsRes> msgListAltered = new ArrayList<MsgsRes>();
            ArrayList<MsgsRes> msgDataList = resp.getMsgs();


            Set<String> ivDefaultUserIds = confReader.getDefaultHiddenIds();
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
                        // This is evaluated before the header is read, so a self missed call still
                        // updates roaming settings below before it is dropped at the end of this
                        // block.
                        isMsgSelfCallMc = ChatMessageController.this.isSelfMissedCallOrSelfVoiceMessage2(msgResp);
                        if (Engine.DEBUG) {
                            logger.debug("processMsgAfterReceived : isMsgSelfCallMc = " + isMsgSelfCallMc);
                        }
                        ArrayList<UserContactNumbersBean> userContactNumberList = ProfileUtil.getUserContactNumbers();
                        ArrayList<ContactIdList> contactList = msgResp.contact_ids;
                        String phNumber = null;
                        String callType = null;

                        // The second contact entry is the one whose settings are updated, so mc
                        // and vsms messages need at least two contact entries here.
                        if (contactList.get(1).contact_id != null) {
                            if (!TextUtils.isEmpty(msgResp.getHeader())) {
                                try {
                                    JSONObject json = new JSONObject(msgResp.getHeader());
                                    if (json.has("OCT")) {
                                        callType = json.getString("OCT");
                                        // State is reloaded before the user's own contact id is
                                        // looked up from the list.
                                        Engine.getInstance().reloadState();
                                        if (contactList != null && contactList.size() > 0) {
                                            phNumber = findSelfContactId(contactList);
                                        }
                                        if (Engine.DEBUG)
                                            logger.debug("processMsgAfterReceived : callType = " + callType + " phNumber = " + phNumber + " calling simNotPresentActivation()");
                                        // This runs whenever the header has "OCT", whether or not
                                        // the user's own number was found.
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
                        // Self missed calls and self voice messages are never saved or notified,
                        // only used for the settings update above.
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

                // messagesToSave builds up across calls, so messageCount is the running total
                // rather than the size of this batch. Example: batches of 3 and then 2 give 5.
                if (messagesToSave == null)
                    messagesToSave = new ArrayList<MsgsRes>();
                messagesToSave.addAll(msgListAltered);
                messageCount = messagesToSave.size();

                if (Engine.DEBUG)
                    logger.info("processMsgAfterReceived() : msgRespList count = " +
                            messageCount + " calling saveMessageLocally() ");
                saveMessageLocally2(true, firstEntry, isFirstTime);
                if (Engine.DEBUG)
                    logger.error("processMsgAfterReceived() : After saveMessageLocally() ");

                // Auto-download runs only after the initial sync, so a first sync with a large
                // history does not download everything.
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

            // A zero id from the server keeps the stored fetch position unchanged.
            if (resp.getLast_fetched_msg_id() > 0) {
                if (Engine.DEBUG)
                    logger.debug("processMsgAfterReceived() : saving Last Fetched Msg id to shared pref : " + resp.getLast_fetched_msg_id());

                confReader.setLastFetchedMsgId(resp.getLast_fetched_msg_id());
            }
            ArrayList<MsgActivtiesList> msgActList = resp.getMsg_activities();
            if (msgActList != null && msgActList.size() > 0) {
                applyMsgActivities(msgActList);
            }
            // Like the message id, the activity id is stored only when it is positive.
            if (resp.getLast_fetched_msg_activity_id() > 0l)
                confReader.setLastFetchedMsgActivityId(resp.getLast_fetched_msg_activity_id());


            Log.v("tag", "------------enquire conv msg list show notif:" + flag);
            // If notification has to be displayed
            if (Engine.DEBUG)
                logger.debug("processMsgAfterReceived() : show notification flag : "
                        + flag);
            if (flag) {
                ArrayList<MsgsRes> receivedMsgList = null;
                // This notification is sent before the user-message filter, so it goes out even
                // when no message qualifies.
                SenderFactory.getInstance().sendNotification(5, false);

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
                // Returning here also skips the chat refresh, the network event, identifyIvUsers
                // and the one-time stats below, whenever flag is set and no user message is in the
                // batch.
                if (lastMsgPos < 0) {
                    return;
                }
                // Only the newest user message decides whether the user is already on that chat
                // page. Every user message is still passed to the notification.
                MsgsRes latestMsg = receivedMsgList.get(lastMsgPos);
                boolean userIsInReceiverPage = ChatMessageController.this
                        .userIsInSamePage2(latestMsg);
                if (Engine.DEBUG)
                    logger
                            .debug("processMsgAfterReceived() calling showNotification userIsInReceiverPage : "
                                    + userIsInReceiverPage);
                showNotification2(userIsInReceiverPage, receivedMsgList,
                        engResp.cursor);
            }

            ChatMessageController.this.refreshChatMessages(uiEventType);

            if (Engine.DEBUG)
                logger
                        .debug("processMsgAfterReceived() : Engine.getInstance().isAppInBackground : "
                                + Engine.getInstance().appInBackground);
            // The fetch event is forwarded to the engine only while the app is in the foreground.
            if (Engine.getInstance() != null
                    && !Engine.getInstance().appInBackground) {
                engine.handleNetworkEvent2(5, engResp);
            }
            identifyIvUsers(msgListAltered);
        }

        // Stats are sent once: on the first call that reaches here, including replies whose status
        // is not "ok".
        if (!confReader.isInitialized()) {
            Common.sendMessageStatsToMixpanel(WelravoApp.getAppContext());
            confReader.setInitialized(true);
        }
    }




    /**
     * Changes roaming settings for contactId from a call-type header. It acts only when that id
     * matches one of the user's own numbers and the call type is "rmin" in any case. The loop
     * stops at the first matching number.
     */
    private void sendCallTypeUpdate(String callType, String misscall_reason, ArrayList<UserContactNumbersBean> userContactNumberList, String contactId) {
        // Without a missed-call reason no setting is changed.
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
                // For an unconditional reason, the second argument becomes true, the third becomes
                // false, and the current voicemail state is kept.
                if(misscall_reason.equalsIgnoreCase("unconditional")){
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().debug(" simNotPresentActivation() : unconditional calling sendUpdateToServer()");
                    ReachMeCommonUtils.setRoamingSettings(contactId, true,
                            false, settings.isVoicemailActive());
                }
                else {
                    // For any other reason, the current international roaming state is kept, the
                    // third argument becomes false, and voicemail becomes true.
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
     * Returns true unless some "iv" contact in the list has an id in the given set. A null set or
     * null list also gives true, so the caller then drops every "iv" message. Example: contacts of
     * types "iv" and "tel" where only the "tel" id is in the set gives true.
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

    @Override
    public void onOutgoingCallReceived(OutgoingCallReceiver outgoingCallReceiver) {
    }

    
}
