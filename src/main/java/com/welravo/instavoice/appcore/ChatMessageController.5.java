package com.welravo.instavoice.appcore;

import android.text.TextUtils;
import android.util.Log;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.reqbean.DeleteMsg;
import com.welravo.instavoice.reqbean.FavouriteReqBean;
import com.welravo.instavoice.reqbean.ForwardMsg;
import com.welravo.instavoice.reqbean.PostOnWall;
import com.welravo.instavoice.reqbean.RateTransReqBean;
import com.welravo.instavoice.reqbean.ReadMsgs;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.SendImage;
import com.welravo.instavoice.reqbean.SendMsg;
import com.welravo.instavoice.reqbean.SendVoice;
import com.welravo.instavoice.reqbean.TranscribeMsgReqBean;
import com.welravo.instavoice.respbeans.DeleteMsgResponse;
import com.welravo.instavoice.respbeans.DownloadVoiceResp;
import com.welravo.instavoice.respbeans.FavouriteRespBean;
import com.welravo.instavoice.respbeans.FetchIvUserVobolosResponse;
import com.welravo.instavoice.respbeans.FetchMsgActivityResp;
import com.welravo.instavoice.respbeans.FetchMsgsResponse;
import com.welravo.instavoice.respbeans.ForwardMsgResponse;
import com.welravo.instavoice.respbeans.MsgActivtiesList;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.respbeans.RateTransRespBean;
import com.welravo.instavoice.respbeans.ReadMsgsResponse;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.SendMessageResponse;
import com.welravo.instavoice.respbeans.TranscribeMsgRespBean;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CommaSeparatedIdStore;
import com.welravo.instavoice.utility.MessageUtil;
import app.logging.FileLogger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

// This file shows one part of the class ChatMessageController: the handling of server
// callbacks for chat messages, and the error path taken when a send fails. The members
// listed below are used in this part but declared in other parts of the class:
//   String fbFriendSelection
//   private int insertConversation()
//   private void sendAllUnSentMessages2()
//   private void addPendingMessages()
//   public void clearCache()
//   public void refreshConversation()
//   private void saveVoboloBlogs(ArrayList<BlogListResp> list)
//   private void applyMsgActivities(ArrayList<MsgActivtiesList> list)
//   private boolean removeFromPendingQueue(String guid)
//   public void refreshChatMessages(int eventType)
//   private void processMessageResponse2(SendMessageResponse response, int eventType, String guid, int code, boolean playTone)
public class ChatMessageController extends BaseModel {
    private ConversationBean currentConversation = null;
    private ArrayList<BaseBean> beans = null;
    private ConversationBean lastConversation = null;
    public int uiEventType = -1;
    private boolean fetchInProgress = false;
    private LinkedHashMap<String, MessageBean> pendingMessages = new LinkedHashMap<String, MessageBean>();
    private int messageCount = 0;
    private int batchSize = 500;
    private ArrayList<MsgsRes> messagesToSave = null;
    private ArrayList<BaseBean> blogItems = null;
    private String orderByClause = " order by MESSAGE_DT ASC ";
    String groupByClause = " GROUP BY MESSAGE_ID";

    String fbFriendQuery = "select * from MessageTable WHERE " + this.fbFriendSelection + groupByClause;

    @Override
    public boolean callback2(int eventType, ServerResult serverResult) {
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

        // Event types outside 0..188, or a null result, are rejected before any field of
        // serverResult is read. The UI is still notified, with code -10000, before false is
        // returned.
        if (eventType < 0 || eventType > 188 || serverResult == null) {
            if (Engine.DEBUG) logger.error("callback() : incorret input param");
            userResult.responseCode = -10000;
            engine.handleNetworkEvent2(eventType, userResult);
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
                // This branch passes extraData on and does not call handleNetworkEvent2 itself.
                processMsgAfterReceived(userResult, serverResult.extraData);
                if (Engine.DEBUG) {
                    logger.info("networkCallback() FETCHMSG : after call processMsgAfterReceived()");
                }
                break;

            case 115: // previous messages fetched from the server
                ResponseBean responseBean = userResult.responseBean;

                // Every outcome of this fetch is reported under event 113, not 115, including the
                // null and empty cases.
                if (responseBean == null) {
                    userResult.responseCode = -10005;
                    engine.handleNetworkEvent2(113, userResult);
                } else {
                    FetchMsgsResponse msgsResp = (FetchMsgsResponse) responseBean;

                    if (msgsResp != null && msgsResp.getStatus().equalsIgnoreCase("ok")) {
                        ArrayList<MsgsRes> msgs = msgsResp.getMsgs();

                        // An empty or null page reports -10005 and returns at once. Nothing is
                        // saved, and insertConversation is not run.
                        if (msgs == null || msgs.size() == 0) {
                            if (Engine.DEBUG)
                                logger.debug("networkCallback() : Ivmsg Array" + msgs);
                            userResult.responseCode = -10005;
                            engine.handleNetworkEvent2(113, userResult);
                            return true;
                        }

                        // messagesToSave is created only when null, so accepted messages are
                        // appended to anything it already holds. messageCount is the size of the
                        // whole list after the append. For example, 3 entries already held plus 10
                        // accepted gives 13.
                        if (messagesToSave == null) messagesToSave = new ArrayList<MsgsRes>();

                        Set<String> contactIds = engine.getUserSettings().getIvContactIds();
                        for (MsgsRes msg : msgs) {
                            // "iv" messages are dropped when hasNoIvContactInSet reports them;
                            // "mc" messages of subtype "ring" are always dropped. Every other
                            // message is kept. Calling equals on the literal means a null type is
                            // kept rather than throwing.
                            if ("iv".equals(msg.type) && hasNoIvContactInSet(msg.getContact_ids(), contactIds)) {
                                continue;
                            } else if ("mc".equals(msg.type) && "ring".equals(msg.msg_subtype)) {
                                continue;
                            } else {
                                messagesToSave.add(msg);
                            }
                        }

                        messageCount = messagesToSave.size();

                        if (Engine.DEBUG) logger.debug("networkCallback() : calling saveMessageLocally()");

                        // The order is fixed: messages are saved first, then activities are
                        // applied, then the conversation is inserted.
                        saveMessageLocally2(true, true, false);

                        ArrayList<MsgActivtiesList> activities = msgsResp.getMsg_activities();

                        if (activities != null && activities.size() > 0) {
                            if (Engine.DEBUG)
                                logger.debug("networkCallback() : calling saveMessageActivityData()");
                            applyMsgActivities(activities);
                        }

                        // The code sent to the UI is insertConversation's return value, which
                        // replaces the server's code.
                        userResult.responseCode = insertConversation();
                    } else {
                        if (Engine.DEBUG) logger.debug("networkCallback() : else block null case");
                        userResult.responseCode = -10005;
                    }

                    if (Engine.DEBUG)
                        logger.debug("networkCallback() : GETPREVMESSAGESFROMSERVER calling  Engine-> sendNotificationToUi()");

                    engine.handleNetworkEvent2(113, userResult);
                }
                break;

            case 6: // voice download
                if (Engine.DEBUG) logger.debug("networkCallback() : DOWNLOADVOICE: ENTER");

                // Without a baseBean, no DownloadVoiceResp is attached, and the UI gets the copied
                // server bean and code.
                if (serverResult.baseBean != null) {
                    MessageBean messageBean = (MessageBean) serverResult.baseBean;

                    if (messageBean != null) {
                        DownloadVoiceResp resp = new DownloadVoiceResp();
                        resp.setMsgId(messageBean.getMessageId());
                        userResult.responseBean = resp;

                        // Image downloads skip every state change and the refresh. They only
                        // forward the server code and return.
                        if (messageBean.isImageType) {
                            userResult.responseCode = serverResult.responseCode;
                            engine.handleNetworkEvent2(6, userResult);
                            return true;
                        }

                        // On code 100 the download count goes up by one and the state becomes 5.
                        // On any other code the count is reset to 0, the state becomes 6, the bean
                        // is marked not local, and the UI gets -10000.
                        if (serverResult.responseCode == 100) {
                            if (Engine.DEBUG) logger.debug("networkCallback() : response success");
                            messageBean.setDownloadStatus(true);
                            messageBean.setLocal(true);
                            messageBean.setMessageState(5);
                            messageBean.setMessageDownloadCount(messageBean.getMessageDownloadCount() + 1);

                            // For received messages ("r"), a download also counts as a read. Voice
                            // and message read counts are both set to the old voice read count
                            // plus one (for example, 2 becomes 3). Event 73 is then queued with
                            // the bean, and the local state is stored.
                            if (messageBean.getMessageFlow().equalsIgnoreCase("r")) {
                                int readCount = messageBean.getVoiceReadCount() + 1;
                                messageBean.setVoiceReadCount(readCount);
                                messageBean.setMessageReadCount(readCount);

                                ServiceRequest serviceRequest = new ServiceRequest();
                                serviceRequest.messageBean = messageBean;
                                engine.addEngineEvent2(1, 73, serviceRequest);

                                engine.getPresence().updateMessageLocalState(messageBean);
                            }
                        } else {
                            messageBean.setDownloadStatus(false);
                            messageBean.setMessageDownloadCount(0);
                            messageBean.setLocal(false);
                            messageBean.setMessageState(6);
                            userResult.responseCode = -10000;
                        }
                        // The refresh runs after both success and failure, but never for images.
                        refreshChatMessages(uiEventType);
                    }
                }

                engine.handleNetworkEvent2(6, userResult);
                break;

            case 127: // pending image message sent
                if (Engine.DEBUG) logger.debug("networkCallback() : SENDPENDING_VOICEMEGS");

                SendImage sendImage = (SendImage) userResult.requestBean;

                processMessageResponse2(
                        (SendMessageResponse) userResult.responseBean,
                        eventType,
                        sendImage.getGuid(),
                        userResult.responseCode,
                        false
                );
                break;

            case 16: // messages marked as read
                ResponseBean readBean = userResult.responseBean;

                // Ids leave CommaSeparatedIdStore only on an "ok" status; with any other status
                // they stay stored. This branch sends nothing to the UI.
                if (readBean != null) {
                    ReadMsgsResponse readResp = (ReadMsgsResponse) readBean;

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
                    // The revoke flag is copied onto the response before the status check, so it
                    // is present whether the call succeeded or failed.
                    deleteResp.setIsRevoke(deleteReq.getIs_revoke());

                    if (deleteResp.getStatus().equalsIgnoreCase("ok")) {
                        // A non-empty msg_ids list takes precedence over the single msg_id. When
                        // is_revoke is true the message is marked withdrawn and kept; when it is
                        // null or false, the message and its media are deleted. The Common entry
                        // is removed in both cases.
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
                        // On failure, only error 96 clears Common entries. A non-null msg_ids list
                        // clears each listed id, so an empty list clears nothing; otherwise the
                        // single msg_id is cleared. The server's code is passed on.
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

                // This runs even when the response bean is null, using the copied server code.
                engine.handleNetworkEvent2(eventType, userResult);
                break;

            case 22: // message posted on a wall
                ResponseBean postBean = userResult.responseBean;

                if (postBean != null) {
                    // Only an "ok" status sets a post flag. Types "vb", "fb" and "tw" set
                    // MSG_VB_POST, MSG_FB_POST or MSG_TW_POST to 1; any other type changes
                    // nothing. An "error" status queues event 59 with postOnWallFailed set, and
                    // any other status does nothing. The refresh and notification below run in
                    // every case.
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
                        serviceRequest.postOnWallFailed = true;
                        engine.addEngineEvent2(1, 59, serviceRequest);
                        if (Engine.DEBUG)
                            logger.info("handleNotification() : POSTONWALL Unable to post due to :  " + userResult.responseBean.getStatus());
                    }
                }

                refreshChatMessages(uiEventType);
                engine.handleNetworkEvent2(eventType, userResult);
                break;

            case 58: // message forwarded
                ResponseBean forwardBean = userResult.responseBean;

                if (forwardBean != null) {
                    ForwardMsgResponse forwardResp = (ForwardMsgResponse) forwardBean;

                    if ("ok".equalsIgnoreCase(forwardResp.getStatus())) {
                        // The forwarded messages returned by the server are written back first.
                        // The request's msg_id is then flagged MSG_FORWARD = 1, and
                        // engine.messageForwarded is set.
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

                // The cache is cleared before the refresh on every path, including a null or
                // failed response.
                clearCache();
                refreshChatMessages(uiEventType);
                engine.handleNetworkEvent2(eventType, userResult);
                break;

            case 60: // message liked or unliked
                ResponseBean favResponseBean = userResult.responseBean;

                if (favResponseBean != null) {
                    FavouriteRespBean favResp = (FavouriteRespBean) favResponseBean;

                    if (favResp != null && "ok".equalsIgnoreCase(favResp.getStatus())) {
                        FavouriteReqBean favReq = (FavouriteReqBean) userResult.requestBean;
                        Long msgId = favReq.getMsg_id();

                        // "like" sets MSG_LIKED to 1 and "unlike" sets it to 0. Any other activity
                        // leaves the row unchanged, though the UI is still refreshed and notified.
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
                engine.handleNetworkEvent2(eventType, userResult);
                break;

            case 62:
                engine.handleNetworkEvent2(eventType, userResult);
                break;

            case 69: // message activities fetched
                FetchMsgActivityResp activityResp = (FetchMsgActivityResp) userResult.responseBean;

                if (activityResp != null && activityResp.getStatus().equalsIgnoreCase("ok")) {
                    ArrayList<MsgActivtiesList> activities = activityResp.getMsg_activities();

                    // The activity cursor is stored only when it is positive, and it is stored
                    // even when the list is empty.
                    if (activityResp.getLast_fetched_msg_activity_id() > 0) {
                        Engine.getInstance().getUserSettings().setLastMsgActivityId(activityResp.getLast_fetched_msg_activity_id());
                    }

                    // The UI is notified only when activities arrived. An empty or non-"ok" fetch
                    // sends nothing.
                    if (activities != null && activities.size() > 0) {
                        applyMsgActivities(activities);
                        ChatTilesDataManager.getInstance().refresh();
                        refreshChatMessages(uiEventType);
                        engine.handleNetworkEvent2(eventType, userResult);
                    }
                }
                break;

            case 166: // transcription result
                ResponseBean transResponseBean = userResult.responseBean;

                if (transResponseBean != null) {
                    TranscribeMsgRespBean transResp = (TranscribeMsgRespBean) transResponseBean;

                    // For a non-"ok" response with status "error", the row gets trans status "n"
                    // when the server allows a retry and "e" otherwise. Other non-"ok" statuses
                    // leave the row as it is.
                    if (!transResp.isStatusOkay()) {
                        if ("error".equals(transResp.getStatus())) {
                            if (transResp.isRetry_on_error()) {
                                Engine.getInstance().getPresence().updateTranscriptionInfo(transResp.getMsg_id(), "n", transResp.getGuid(), null, -1, -1);
                            } else {
                                Engine.getInstance().getPresence().updateTranscriptionInfo(transResp.getMsg_id(), "e", transResp.getGuid(), null, -1, -1);
                            }
                        }
                    } else {
                        // On "ok", the server's status, text and score are stored. The number of
                        // rows changed decides the counting below.
                        int nRowsAffected = Engine.getInstance().getPresence().updateTranscriptionInfo(transResp.getMsg_id(), transResp.getTrans_status(), transResp
                                .getGuid(), transResp.getTrans_text(), transResp.getScore(), -1);

                        RequestBean transRequestBean = userResult.requestBean;

                        if (transRequestBean != null) {
                            TranscribeMsgReqBean transRequest = (TranscribeMsgReqBean) transRequestBean;
                            // has_result is set unless the request had chk_status true; a null
                            // chk_status counts as false.
                            if (!(transRequest.getChk_status() != null && transRequest.getChk_status())) {
                                transResp.has_result = true;
                            }
                        }

                        // The count and the tracked event happen only for status "c" when a row
                        // was actually updated. A result that matched no row is not counted.
                        if ("c".equals(transResp.getTrans_status()) && nRowsAffected > 0) {
                            Engine.getInstance().getUserSettings().onTranscriptionReceived(transResp.getMsg_id());
                            Engine.getInstance().usageStats.transcriptionCount++;
                            Common.trackMixpanelEvent("Voice-to-text received");
                        }
                    }

                    // Limits are stored from any non-null response, "ok" or not, whenever the
                    // string is non-empty.
                    String vsmsLimits = transResp.getVsms_limits();

                    if (!TextUtils.isEmpty(vsmsLimits)) {
                        engine.getUserSettings().setVsmsLimits(vsmsLimits);
                    }
                } else {
                    // With no response bean, the transcription status is set back to "n" using the
                    // ids from the request.
                    RequestBean transRequestBean = userResult.requestBean;
                    if (transRequestBean != null) {
                        TranscribeMsgReqBean transRequest = (TranscribeMsgReqBean) transRequestBean;
                        Engine.getInstance().getPresence().updateTranscriptionInfo(transRequest.getMsg_id(), "n", transRequest.getGuid(), null, -1, -1);
                    }
                }

                // These steps run on every path of this event, including a null response.
                ChatTilesDataManager.getInstance().voiceMailDirty = true;
                clearCache();
                refreshChatMessages(uiEventType);
                engine.handleNetworkEvent2(eventType, userResult);
                break;

            case 9:
                Engine.getInstance().addEngineEvent2(1, 23, null);
                break;

            case 168: // transcription rating
                ResponseBean ratingBean = userResult.responseBean;

                if (ratingBean != null) {
                    RateTransRespBean ratingResp = (RateTransRespBean) ratingBean;

                    if ("error".equals(ratingResp)) {
                        RequestBean ratingReq = userResult.requestBean;
                        if (ratingReq != null) {
                            RateTransReqBean rateTransReq = (RateTransReqBean) ratingReq;
                            int updated = Engine.getInstance().getPresence().updateTransUserRating(rateTransReq.getMsg_id(), rateTransReq.getRating());
                            if (updated > 0) {
                                clearCache();
                                refreshChatMessages(uiEventType);
                                engine.handleNetworkEvent2(eventType, userResult);
                            }
                        }
                    }
                }
                break;

            case 109:
                engine.handleNetworkEvent2(eventType, userResult);
                break;

            case 43: // pending text message sent
                if (Engine.DEBUG) logger.debug("networkCallback() : SENDPENDING_TEXTMEGS");

                SendMsg sendMsgReq = (SendMsg) userResult.requestBean;

                processMessageResponse2(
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

                processMessageResponse2(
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
                    saveVoboloBlogs(vobolosResp.getBlog_list());
                }

                // The conversation refresh and events 39 and 38 happen even when the fetch failed
                // or returned a non-"ok" status.
                refreshConversation();
                engine.handleNetworkEvent2(39, userResult);
                engine.handleNetworkEvent2(38, userResult);
                break;

            case 73:
                // Local updates run only when a response bean exists. This event sends nothing to
                // the UI.
                if (userResult.responseBean != null) {
                    updateMessagesLocally2(userResult, eventType);
                }
                break;
        }
        return true;
    }

    /**
     * In the foreground with sound requested, only the tone plays and no notification is shown. In
     * the background, or without sound requested, a notification is shown instead.
     */
    private void showNotification2(boolean playMessageSound, ArrayList<MsgsRes> messages, Long msgId) {
        WelravoApp.getAppCore().debug("showNotification() ");
        Engine engine = Engine.getInstance();

        if (!engine.appInBackground && playMessageSound) {
            MessageUtil.playSameUserTone();
        } else {
            showMessageNotification(messages, false, msgId);
        }
    }

    /**
     * Handles a failed send for one guid. The message leaves the pending queue and is then either
     * deleted (codes 70, 71, 69, 84 and 10) or marked failed with state 3. The code is mapped to
     * -10010 for 70, -10011 for 71 and -10000 for anything else. When online, the remaining
     * pending messages are resent. The mapped code is returned.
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

        // The guid is removed before the resend below, so the in-memory queue no longer holds it
        // when sendAllUnSentMessages2 runs.
        removeFromPendingQueue(guid);

        if (errorCode == 70 || errorCode == 71
                || errorCode == 69 || errorCode == 84 || errorCode == 10) {
            engine.getPresence().deleteMessageByGuid(guid);

            // Code 71 also notifies event 155 with code 100 after the message is deleted.
            if (errorCode == 71) {
                ChatListResult errorResult = new ChatListResult();
                errorResult.responseCode = 100;
                engine.handleNetworkEvent2(155, errorResult);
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

        // The resend is attempted only while online. The queue is refilled only when it is empty,
        // and sending starts only if something is pending after that.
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
}
