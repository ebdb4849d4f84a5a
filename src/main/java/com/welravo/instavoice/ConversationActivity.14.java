package com.welravo.instavoice;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.welravo.instavoice.adapter.ConversationListAdapter;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.respbeans.DeleteMsgResponse;
import com.welravo.instavoice.respbeans.DownloadVoiceResp;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.respbeans.PostOnWallResponse;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.SendMessageResponse;
import com.welravo.instavoice.respbeans.TranscribeMsgRespBean;
import com.welravo.instavoice.respbeans.UpdateGroupResponse;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.PlaybackHost;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.ConvVoiceBarComponent;
import java.util.ArrayList;
import java.util.List;

/**
 * Conversation screen that shows a message list, reacts to engine events in handleEvent2 and
 * refreshes the list after each relevant event.
 */
public class ConversationActivity extends BaseActivity implements
        TabHost.OnTabChangeListener, PlaybackHost, StatusListener, View.OnClickListener {

    public View.OnClickListener itemClickListener = null;
    public View.OnLongClickListener itemLongClickListener = null;
    public Handler uiHandler = new Handler();
    Long contactId;
    RelativeLayout inputLayout;
    int               audioRoute;
    boolean           cancelled;
    /**
     * Conversation id for which the insufficient-credit toast was last shown. It stops the same
     * warning from repeating for every send in that conversation.
     */
    private String lastCreditWarningGroupId;
    private TextView titleView;
    private LinearLayout bottomBar;
    private TextView statusTextView;
    private int               callMode;
    private LinearLayout footerLayout;
    private AlertDialog confirmDialog;
    private ImageView recordButton;
    private ImageView sendIcon;
    private RelativeLayout recordLayout;
    private RelativeLayout editLayout;
    private Boolean autoPlayFlag;
    private boolean isUpdatePending;
    private ExtAudioRecorder audioRecorder;
    private ListView          messageList;
    private TextView          emptyText;
    private int messageCount;
    private ConversationListAdapter messageAdapter;
    private ConversationBean  conversation;
    private ArrayList<BaseBean> messages;
    private boolean isUpdating;
    private ImageView headerImage;
    private LinearLayout bottomBar3;
    private int               conversationType;
    private boolean           isNewConversation;
    private GroupInfoBean groupInfo;
    private String currentUserType;
    private boolean isPlayRequested;
    private boolean isAudioStarted;
    private long    highlightMessageId;
    private boolean isDownloadRequested;
    private boolean isListReloadNeeded;
    private long selectedMessageId;

    @SuppressWarnings("unchecked")
    private void loadChatList3(ArrayList<BaseBean> message, boolean isScrollToLastPosition) {

        // A null or empty list changes nothing, so the adapter keeps showing its previous
        // messages.
        if ((message != null) && (message.size() > 0)) {
            if (messageAdapter == null) {
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().logInfo("loadChatList() : creating list adapter");
                }
                if(isNewConversation){
                    ArrayList<BaseBean> filteredList = new ArrayList<BaseBean>();
                    for (int i = 0; i < message.size(); i++) {
                        MessageBean senderMessageBean = (MessageBean) message.get(i);
                        if (senderMessageBean.getLikedStatus() == 1) {
                            filteredList.add(senderMessageBean);
                        }
                    }
                    // For a new conversation only messages with liked status 1 are shown. Every
                    // element must be a MessageBean or the cast throws ClassCastException. A
                    // brand-new adapter is never scrolled here.
                    messageAdapter = new ConversationListAdapter(this, filteredList, null,
                            getScreenWidth(), this,itemClickListener,itemLongClickListener,
                            conversationType);
                }else{
                    messageAdapter = new ConversationListAdapter(this, message, null,
                            getScreenWidth(), this,itemClickListener,itemLongClickListener,
                            conversationType);
                }
                messageList.setAdapter(messageAdapter);
                messageAdapter.notifyDataSetChanged();
            } else {
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().logInfo("loadChatList() : reusing list adapter");
                }
                messageAdapter.setSelectedPosition(Engine.getInstance().getMessageManager()
                        .getSelectedPosition());

                // This filtered list is built on every reuse but only shown when isNewConversation
                // is set. Otherwise the full list is handed to the adapter.
                ArrayList<BaseBean> filteredList = new ArrayList<BaseBean>();
                for (int i = 0; i < message.size(); i++) {
                    MessageBean senderMessageBean = (MessageBean) message.get(i);
                    if (senderMessageBean.getLikedStatus() == 1) {
                        filteredList.add(senderMessageBean);
                    }
                }
                if (isNewConversation) {
                    List<BaseBean> list = messageAdapter
                            .getMessages();
                    messageAdapter.setMessages(filteredList);
                    messageAdapter.notifyDataSetChanged();

                    if (audioPlayer != null) {
                        if (!audioPlayer.isPlaying() && isScrollToLastPosition) {
                            // The size passed is that of the list the adapter held before
                            // setMessages, not of the new list. The scroll is skipped while audio
                            // is playing so playback is not disturbed.
                            scrollToLastVisible(list != null ? list.size() : 0);
                        }
                    }else{
                        if (isScrollToLastPosition) {
                            scrollToLastVisible(list != null ? list.size() : 0);
                        }
                    }
                }else{
                    List<BaseBean> list = messageAdapter
                            .getMessages();
                    messageAdapter.setMessages(message);
                    messageAdapter.notifyDataSetChanged();

                    if (audioPlayer != null) {
                        if (!audioPlayer.isPlaying() && isScrollToLastPosition) {
                            scrollToLastVisible(list != null ? list.size() : 0);
                        }
                    }else{
                        if (isScrollToLastPosition) {
                            scrollToLastVisible(list != null ? list.size() : 0);
                        }
                    }
                }
            }

            Engine.getInstance().getConversationManager().update(5);
            messageAdapter.notifyDataSetChanged();
            // The selected position is applied again after the update call, so any change made
            // during that call is picked up.
            messageAdapter.setSelectedPosition(Engine.getInstance().getMessageManager()
                    .getSelectedPosition());
            // Runs at most once per time the flag is set, because the flag is cleared right away,
            // before the delayed refresh fires 100 ms later. The runnable reads messageAdapter
            // when it runs, not when it is posted.
            if (isListReloadNeeded && message.size() > 0) {

                // refresh the list once more shortly after it has been filled
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        messageAdapter.notifyDataSetChanged();
                    }
                }, 100L);
                // This flag is set by event 39 in handleEvent2.
                isListReloadNeeded = false;
            }
        }
    }

    /**
     * Returns true only when status is 100 and the list is null or non-empty. A null result only
     * logs and returns false.
     */
    private boolean checkEngNotifyResp2(ChatListResult chatListResult) {
        boolean isContactsAvailable = false;

        if (chatListResult != null) {
            int status = chatListResult.status;

            if (status == 100) {

                // The field now refers to the result's own list, so a later clear() on it also
                // empties that list. When this list is non-null and empty, the method returns
                // before resizeChatView2.
                messages = chatListResult.messages;
                if (messages != null) {
                    messageCount = messages.size();
                    if (messageCount == 0) {
                        if (emptyText != null) {
                            emptyText.setText(getString(R.string.no_messages));
                        }
                        return false;
                    }
                }

                // A status of 100 with a null list still counts as available and loads images.
                loadImageList();
                isContactsAvailable = true;
            } else if (status == -10005) {
                messageCount = 0;
                if (messages != null) {
                    messages.clear();
                }
                if (emptyText != null) {
                    emptyText.setText(getString(R.string.no_messages));
                }

            } else if (status == 101) {
                messageCount = 0;
                if (messages != null) {
                    messages.clear();
                }
                if (emptyText != null) {
                    emptyText.setText(getString(R.string.loading));
                }

            }
            resizeChatView2();

        } else if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().logDebug(
                    "checkEngNotifyResp() : engine response null  ");
        }

        return isContactsAvailable;
    }

    /**
     * Processes the event fired by engine. Overrides from BaseActivity
     * 
     * @param msg
     *            received from Engine.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void handleEvent2(Message msg) {
        // A null message returns before the base class sees it.
        if(msg == null){
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().logInfo("hanleEvent : ENTER: null msg");
            }

            return;
        }

        super.handleEvent2(msg);

        if(Engine.loggingEnabled) {
            WelravoApp.getAppCore().logInfo("handleEvent() : ENTER");
            WelravoApp.getAppCore()
                    .logDebug("handleEvent() : EventType= " + msg.what);
            WelravoApp.getAppCore().logDebug(
                    "handleEvent() : respCode= " + msg.arg1);
            WelravoApp.getAppCore().logDebug(
                    "handleEvent() : respBean= " + msg.obj);
        }
        // Only events 60 and 66 clear this before falling through to 67.
        boolean scrollToLast = true;
        // Every case that breaks to the shared tail sets this. Cases that return never reach the
        // tail.
        boolean scrollAfterUpdate;
        switch (msg.what){
            case 3:
            case 4:
            case 5:
            case 39:
            case 42:
            case 43:
            case 64:
            case 69:
            case 126:
            case 141:
            case 149:
            case 152:
            case 153:
                scrollAfterUpdate = true;
                break;
            case 6: {
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().logInfo("handleEvent() : Enter");
                }
                DownloadVoiceResp result = (DownloadVoiceResp) msg.obj;
                if (result != null) {
                    long msgId = result.getMsgId();
                    if (messages != null) {
                        // A download finishing for a message other than the selected one only
                        // clears that message's progress indicator; it never plays or opens
                        // anything.
                        if (selectedMessageId != msgId) {
                            hideDownloadProgressForMessage(msgId);
                            return;
                        }
                        // When playback was requested, the lookup uses the highlighted message id
                        // instead of the id in the response.
                        if (isPlayRequested) {
                            msgId = highlightMessageId;
                        }
                        messageCount = messages.size();
                        isAudioStarted = false;
                        // Only the first message with a matching id is acted on. The method
                        // returns after it whether or not checkResponse2 passes. Content type "i"
                        // opens the image; a pending download request starts transcription instead
                        // of playback.
                        for (int i = 0; i < messageCount; i++) {
                            MessageBean bean = (MessageBean) messages.get(i);
                            if (bean != null && msgId == bean.getMessageId()) {
                                if (checkResponse2(msg.arg1)) {
                                    if ("i".equals(bean.contentType)) {
                                        openStoreChild(i);
                                    } else if (isDownloadRequested) {
                                        startTranscription(bean);
                                    } else {
                                        playDownloadedVoice2(bean, i);
                                    }
                                }
                                return;
                            }

                        }
                    }
                    return;
                }
                // A null response is reported using free space. A negative value means the space
                // could not be read and is only logged. Less than 2 MB gives the low-memory toast,
                // and anything else is reported as a deleted message.
                long deviceRemainingSpaceInMb = Common.getFreeSpaceInMb();
                if(deviceRemainingSpaceInMb < 0){
                    if (Engine.loggingEnabled) {
                        WelravoApp.getAppCore().logInfo("Error occurred while reading memory");
                    }
                }else if(deviceRemainingSpaceInMb < 2){
                    showToast(getString(R.string.low_memory), 49, false, 2);
                }
                else{
                    showToast(getString(R.string.message_deleted), 49, false, 2);
                }
                // Kept in a try block so a failure while hiding the progress indicator cannot
                // escape the event handler.
                try{
                    hideDownloadProgressForMessage(selectedMessageId);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                return;
            }
            case 22:
                if(conversationType == 3){
                    statusTextView.setText(getString(R.string.my_notes) + " ("
                            + String.valueOf(Engine.getInstance().getMessageManager().getMyNotesCount())
                            + ")");
                }
                if(msg.arg1 == 100){
                    PostOnWallResponse bean = (PostOnWallResponse) msg.obj;
                    // A null bean returns without reloading the list.
                    if(bean == null) return;
                    if(bean.getStatus().equals("error")){
                        String response = bean.getError_reason();
                        String reason = "";
                        // Error reasons that name Facebook or Twitter get an authentication
                        // message for that account. Any other reason becomes the generic error.
                        if(response.contains("Facebook")){
                            response = getString(R.string.fb_account);
                            reason = getString(R.string.auth_error) + " " + response;

                        }else if(response.contains("Twitter")){
                            response = getString(R.string.twitter_friend);
                            reason = getString(R.string.auth_error) + " " + response;
                        }else{
                            response = getString(R.string.generic_error);
                            reason = response;
                        }

                        showToast(reason, 49, false, 0);
                    }
                }

                loadChatList2(false);
                loadImageList();
                return;
            // Every path through this case reloads the list without scrolling. The revoke flag
            // chooses withdraw or delete wording, and error code 96 shows a dialog instead of a
            // toast.
            case 24:
                int engError = msg.arg1;
                if (checkResponse2(engError)) {
                    if(msg.obj !=  null){
                        DeleteMsgResponse obj = (DeleteMsgResponse) msg.obj;
                        if(obj.getStatus().equalsIgnoreCase("ok")){
                            if (obj.getIsRevoke() != null && obj.getIsRevoke()) {
                                showToast(getString(R.string.msg_withdrawn), 49, false, 0);
                            }else{
                                showToast(getString(R.string.msg_deleted), 49, false, 0);
                            }
                            loadChatList2(false);
                        }else{
                            loadChatList2(false);
                            DeleteMsgResponse respObj = (DeleteMsgResponse) msg.obj;
                            if(respObj.getError_code() == 96){
                                showMessageDialog(getString(R.string.msg_not_withdraw));
                            }else{
                                showDeleteError(msg.obj);
                            }
                        }
                    }else{
                        loadChatList2(false);
                    }
                }else{
                    loadChatList2(false);
                    showDeleteError(msg.obj);
                }
                return;
            case 38:
                // isUpdating is true only while refreshConversation runs. The pending flag is
                // cleared after the refresh, not before.
                if (isUpdatePending) {
                    isUpdating = true;
                    refreshConversation();
                    isUpdatePending = false;
                    isUpdating = false;
                }
                return;
            case 48:
            case 49:
            case 85:
            case 91:
            case 92:
                scrollAfterUpdate = false;
                break;
            case 52:
                if (checkResponse2(msg.arg1)) {
                    showToast(getString(R.string.invitation_sent), 81, false, 0);
                }
                return;
            case 60:
            case 66:
                scrollToLast = false;
                // fall through
            case 67:
                if (conversationType == 3) {
                    statusTextView.setText(getString(R.string.my_notes) + " ("
                            + String.valueOf(Engine.getInstance().getMessageManager().getMyNotesCount())
                            + ")");
                }
                loadChatList2(scrollToLast);
                loadImageList();
                return;
            case 113: {
                // The load-older progress indicator is hidden for every status, including
                // failures.
                hideLoadOlderProgress();
                int status = msg.arg1;
                if(status == 100){
                    resetAttachmentIcon();
                    // The list is reset before reloading when a dialog is open.
                    if (isAnyDialogShowing()) {
                        resetMessageList();
                    }
                    loadChatList2(false);
                    if (conversationType == 3) {
                        statusTextView.setText(getString(R.string.my_notes) + " ("
                                + String.valueOf(Engine.getInstance().getMessageManager().getMyNotesCount())
                                + ")");
                    }
                }else if(status == -10006){
                    showToast(getResources().getString(R.string.net_not_available), 48, false, 0);
                }else{
                    showToast(getResources().getString(R.string.inside_loadind_older_messages_response), 48, false, 1);
                }
                return;
            }
            case 120:
                openDeactivationFlow();
                return;
            case 127:
                // The image-not-found toast appears only for arg1 -10009. Event 127 then falls
                // through to the same reset and scrolling tail as 148.
                if (msg.arg1 == -10009) {
                    if (Engine.loggingEnabled) {
                        WelravoApp.getAppCore().logInfo("handleEvent() : Image not found");
                    }
                    showToast(getResources().getString(R.string.image_not_found), 80, false, 1);
                }
                // fall through
            case 148:
                resetMessageList();
                scrollAfterUpdate = true;
                break;
            case 128:
                if (messageAdapter != null) {
                    if (Engine.loggingEnabled) {
                        WelravoApp
                                .getAppCore()
                                .logInfo("handleEvent() : reached Refresh image UI");
                    }
                    messageAdapter.notifyDataSetChanged();
                }else if (Engine.loggingEnabled) {
                    WelravoApp
                            .getAppCore()
                            .logInfo("handleEvent() : reached Refresh image UI. listAdapter is null");
                }
                loadImageList();
                return;
            case 129:
                if(checkResponse2(msg.arg1)) {
                    groupInfo = Engine.getInstance().getConversationManager().getGroupInfo();
                    if(groupInfo != null && groupInfo.members.size() > 0) {
                        showGroupMembersDialog(groupInfo);
                    }
                }
                return;

            case 132:

                // TextUtils.equals tolerates a null status, and any status other than "ok" only
                // logs. The progress dialog is dismissed in both cases.
                if(TextUtils.equals(((UpdateGroupResponse)msg.obj).getStatus(), "ok")){
                    Intent intent = new Intent(ConversationActivity.this, HomeActivity.class);
                    intent.putExtra("selectedTab", 2);
                    startActivity(intent);
                }else{
                    if (Engine.loggingEnabled) {
                        WelravoApp.getAppCore().logInfo("handleEvent() :: EventType.LEAVE_GROUP::" +
                                " updateGroupResp not ok");
                    }
                }
                dismissProgress();
                return;
            case 133:
                currentUserType = Engine.getInstance().getGroupManager().getMemberType();
                // A non-empty member type other than "a" hides the text input and record button. A
                // null or empty type leaves them as they are, and nothing here shows them again.
                if(!TextUtils.isEmpty(currentUserType) && !"a".equals(currentUserType)) {
                    editLayout.setVisibility(View.INVISIBLE);
                    recordButton.setVisibility(View.INVISIBLE);
                }
                return;

            case 145:
                if (messageAdapter != null) {
                    if (Engine.loggingEnabled) {
                        WelravoApp
                                .getAppCore()
                                .logInfo("handleEvent() : SAVE_TRANSCRIPTION");
                    }
                    messageAdapter.notifyDataSetChanged();
                }
                return;

            case 151: {
                // Pending voice bar updates are cancelled before the response is read. The
                // withdraw dialog appears only for error code 0.
                ConvVoiceBarComponent.cancelPendingUpdate(uiHandler);
                ResponseBean responseBean = (ResponseBean) msg.obj;
                if (responseBean != null && responseBean.getError_code() == 0){
                    showWithdrawDialog();
                }
                return;
            }

            case 166: {
                Log.v("tag","-------------trasncribe::");
                if(checkResponse2(msg.arg1)){
                    Object retVal = msg.obj;
                    if(retVal != null ){
                        TranscribeMsgRespBean transResp = (TranscribeMsgRespBean)retVal;
                        // A "c" transcription status records the message id on the adapter. Error
                        // code 111 means insufficient credits, and the retry toast needs the
                        // retry-on-error flag.
                        if(messageAdapter != null && "c".equals(transResp.getTrans_status())){
                            messageAdapter.setLastMediaId(transResp.getMsg_id());
                        }
                        if("error".equals(transResp.getStatus())){
                            if(transResp.getErr_code() == 111){
                                showToast(getString(R.string.trans_insufficient_credits_msg), 49, false, 0);
                            }else if(transResp.isRetry_on_error()){
                                showToast(getString(R.string.unable_to_process_transcription_toast_msg), 49, false, 0);
                            }
                        }
                        int creditCharge = transResp.getCredit_charge();
                        // A charge is announced only when it is positive and the response is
                        // marked charged.
                        if(creditCharge > 0 && transResp.isCharged){
                            showToast(getString(R.string.credits_charged_toast_msg, Common.formatCredits(creditCharge)),49,false,0);
                        }
                    }
                }else{
                    showToast(getString(R.string.unable_to_process_msg),49,false,0);
                }
                loadChatList2(false);
                return;
            }
            case 167: {
                Log.v("tag","-------------trasncribe8346::");
                if(msg != null){
                    Object retVal = msg.obj;
                    if(retVal != null){
                        TranscribeMsgRespBean transResp = (TranscribeMsgRespBean)retVal;
                        if(transResp != null){
                            // A "c" status updates the adapter as for event 166. An "e" status, or
                            // an "error" status, toasts only when retry-on-error is set. The list
                            // is reloaded in every case.
                            if("c".equals(transResp.getTrans_status()) && messageAdapter != null){
                                messageAdapter.setLastMediaId(transResp.getMsg_id());
                            } else if("e".equals(transResp.getTrans_status()) && transResp.isRetry_on_error()) {
                                showToast(getString(R.string.unable_to_process_transcription_toast_msg), 49, false, 0);
                            }else if("error".equals(transResp.getStatus()) && transResp.isRetry_on_error()){
                                showToast(getString(R.string.unable_to_process_transcription_toast_msg), 49, false, 0);
                            }
                        }
                    }
                }
                loadChatList2(false);
                return;
            }
            case 177:
                loadChatList2(false);
                return;
            // Unlisted events are ignored after the base class has handled them.
            default:
                return;
        }

        // shared handling for message send/receive updates
        if (conversationType == 3) {
            statusTextView.setText(getString(R.string.my_notes) + " ("
                    + String.valueOf(Engine.getInstance().getMessageManager().getMyNotesCount())
                    + ")");
        }
        int status = msg.arg1;
        // The quota toast depends only on arg1, so it appears whether or not the response is a
        // SendMessageResponse.
        if(status == -10011 || status == -10010){
            showToast(getString(R.string.sms_quota_exceeded), 48, false, 1);
        }
        Object respBeanObj = msg.obj;
        if (respBeanObj instanceof SendMessageResponse) {
            SendMessageResponse sendTextResp = (SendMessageResponse) respBeanObj;
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().logInfo("Error code : "+ sendTextResp.getErr_code());
            }
            if (sendTextResp.getError_code() == 84) {
                showToast(getString(R.string.not_group_member), 80, false, 1);
            } else if (sendTextResp.getError_code() == 10) {
                showToast(getString(R.string.ring_mc_cannot_be_sent_to_grp_msg), 80, false, 1);
            }else if(sendTextResp.getError_code() == 71){
                // Error code 71 closes the drawer instead of showing a toast.
                closeDrawer();
            }
            // Only the first entry of getMsgs() is inspected.
            if (sendTextResp != null && sendTextResp.getMsgs().size() > 0) {
                MsgsRes sendMsgRes = (MsgsRes) sendTextResp.getMsgs()
                        .get(0);
                if(sendMsgRes != null && sendMsgRes.isContact_ids_changed()
                        && "s".equals(sendMsgRes.getMsg_flow())) {
                    // For "mc" and "vsms" messages this returns before the receivers are saved,
                    // before the credit toasts, and before the list reload at the end.
                    if(sendMsgRes.msgType.equals("mc") || sendMsgRes.msgType.equals("vsms")) {
                        return;
                    }
                    saveReceiverFromContacts(sendMsgRes.getContact_ids());
                }
                Boolean insufficientCredit = sendTextResp.getInsufficient_credits();
                try {
                    // The insufficient-credit toast is shown once per conversation id. It is shown
                    // again only after a warning for another conversation replaces
                    // lastCreditWarningGroupId. The try block also catches a non-numeric
                    // availableBalance from parseInt.
                    if ((insufficientCredit != null && insufficientCredit)
                            && (!conversation.conversationId.equals(lastCreditWarningGroupId))) {
                        lastCreditWarningGroupId = conversation.conversationId;
                        showToast(getString(R.string.sms_non_iv_group_credit_limt), 48, false, 1);
                    } else if (!TextUtils.isEmpty(sendTextResp.availableBalance)) {
                        showToast(getString(R.string.available_balance)
                                + Common.formatCredits(Integer.parseInt(sendTextResp.availableBalance)), 48, false, 1);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            } else if (Engine.loggingEnabled) {
                WelravoApp
                        .getAppCore()
                        .logWarning("handleEvent() : sendTextResp.getMsgs() size is zero in SendMessageResponse");
            }
        }
        // Tells loadChatList3 to schedule one more delayed refresh after the list is filled.
        if(msg.what == 39){
            isListReloadNeeded = true;
        }
        loadChatList2(scrollAfterUpdate);
    }

    private void showDeleteError(Object obj){
        // A null response shows nothing. The revoke flag picks withdraw or delete wording.
        if(obj != null){
            DeleteMsgResponse respObj = (DeleteMsgResponse) obj;
            if (respObj.getIsRevoke() != null && respObj.getIsRevoke()) {
                showToast(getString(R.string.msg_not_withdraw_error), 49, false, 0);
            } else {
                showToast(getString(R.string.msg_not_deleted_error), 49, false, 0);
            }
        }
    }
}
