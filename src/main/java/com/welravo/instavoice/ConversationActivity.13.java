package com.welravo.instavoice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.FileProvider;
import com.welravo.instavoice.adapter.ConversationListAdapter;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.ImageDetailBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.TransBean;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DateTimeUtils;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.MessageTextFormatter;
import com.welravo.instavoice.utility.MessageUtil;
import com.welravo.instavoice.utility.PlaybackHost;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.ConvVoiceBarComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ConversationActivity extends BaseActivity implements TabHost.OnTabChangeListener, PlaybackHost, StatusListener, View.OnClickListener {
    /**
     * This variable is used for making state of the view
     */
    public static boolean durationVisible = true;
    /**
     * This listener handles click events on conversation list.
     */
    public View.OnClickListener itemClickListener = null;
    /**
     * This listener handles long hold events on conversation list.
     */
    public View.OnLongClickListener itemLongClickListener = null;
    /**
     * Static, so every instance of this screen shares one selection. shareImages empties it after
     * each run.
     */
    public static ArrayList<MessageBean> selectedMessages;
    public Handler uiHandler = new Handler();
    ViewGroup contentContainer;
    int selectedIndex;
    private ImageView attachIconView;
    private int messageCount;
    private ArrayList<BaseBean> messages;
    private ConversationListAdapter messageAdapter;
    private boolean isNewConversation;
    private ConversationBean conversation;
    private int inputState;
    private EditText messageInput;
    private RelativeLayout recordLayout;
    private ListView messageList;
    private TextView titleView;
    private TextView dateText2;
    private LinearLayout cancelLayout2;
    private boolean isAudioPlaying;
    private boolean isAudioStarted = false;
    private ImageView currentPlayButton;
    private int playingPosition;
    private boolean isAnimating;
    private Boolean autoPlayFlag;
    private int conversationType;
    // Message id compared against the list items to find the playing voice bar.
    private long lastClickTime;

    MessageTextFormatter attachmentHelper;
    /**
     * The missed-call details view that is currently expanded.
     */
    private TextView expandedView;
    /**
     * The isSender flag passed in when expandedView was opened. It picks which expand icon to
     * reset when that view is collapsed.
     */
    private boolean expandedIsMissed;
    /**
     * List position of expandedView, used to find its icon when a different row is expanded.
     */
    private int expandedPosition;

    /**
     * The long-text toggles compare a view's tag with these two values to decide which way to
     * switch.
     */
    private static String collapsedTag;
    private static String expandedTag;


    /**
     * Builds the missed-call details text: a headline, the To and From numbers, and one time line
     * per missed call.
     */
    private String getMissedCallText(MessageBean messageBean) {
        String missedCallText = "";
        String toNumText = "\nTo: " + messageBean.callToNum;
        String fromNumText = "\nFrom: " + messageBean.fromPhoneNumberNew;
        String callTimeText;
        StringBuffer timeText = new StringBuffer();
        // A single call takes its time from messageDate. Any other count, including zero, goes to
        // the list branch.
        if (messageBean.continuosMissedCallCount == 1) {
            missedCallText = missedCallText + getResources().getString(R.string.missed_call);
            callTimeText = "\n" + getResources().getString(R.string.missed_call_on) + " "
                    + Common.formatCallTime(messageBean.messageDate) + "(InstaVoice)";
        } else {
            missedCallText = missedCallText + getResources().getString(R.string.missed_calls_msg, messageBean.continuosMissedCallCount);
            int i;

            // Needs messageDateList to hold at least continuosMissedCallCount entries. With a
            // count of 3, this writes three "missed call on" lines, each formatted against
            // messageDate. A count of 0 gives no time lines.
            for (i = 0; i < messageBean.continuosMissedCallCount; i++) {
                timeText.append("\n"
                        + getResources().getString(R.string.missed_call_on) + " "
                        + com.welravo.instavoice.utility.Common.formatMissedCallTime(
                        messageBean.messageDateList.get(i),
                        messageBean.messageDate) + "(InstaVoice)");
            }
            callTimeText = timeText.toString();
        }

        return missedCallText + toNumText + fromNumText + callTimeText + "\n\n";

    }

    /**
     * Sends a message typed by mode: 1 is text, 2 is a location request and 3 is text with an
     * annotation. Any other mode, or mode 1 with empty text, sends nothing, but the timeout tick
     * below still runs.
     */
    private void sendTextMessage(String msg, int mode, int type, int isRelative, String annotation, boolean isResend) {

        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().logInfo("sendTextMsg() : ENTER + msgCount=" + messageCount);

        if ((mode == 1 && !TextUtils.isEmpty(msg)) || mode == 2 || mode == 3) {
            isNewConversation = false;

            MessageBean newMessage = null;
            if (mode == 1)
                newMessage = createMessageBean(msg, false, null, isResend);
            else if (mode == 2) {
                newMessage = createLocationRequest(type, msg, isRelative);
                // No request header, or a conversation type that does not take location requests,
                // ends the send here. isNewConversation has already been cleared by then.
                if (newMessage == null)
                    return;
            } else if (mode == 3)
                newMessage = createMessageBean(msg, true, annotation, isResend);

            // The first message of a conversation may arrive before any list exists, so the list
            // and count start from zero.
            if (messages == null) {
                messageCount = 0;
                messages = new ArrayList<BaseBean>();
            }
            inputState = 2;

            openActivationFlow();

            // A resent message is already in the list. Adding it again would show it twice, so
            // resends also skip the adapter refresh and scroll.
            if (!isResend)
                messages.add(newMessage);

            // messageCount must track the list size; isActive loops over messages up to this
            // count.
            messageCount = messages.size();

            if (Engine.loggingEnabled)
                WelravoApp.getAppCore().logInfo("sendTextMsg() : msgCount is : " + messageCount);

            resizeChatView2();
            if (!isResend) {
                // The adapter is created lazily on the first send. After that, only its data is
                // swapped and it is notified.
                if (messageAdapter == null) {
                    if (Engine.loggingEnabled)
                        WelravoApp.getAppCore().logInfo("sendTextMsg() : creating new list adapter for conversation view.");
                    messageAdapter = new ConversationListAdapter(this,
                            messages, null,
                            getScreenWidth(),
                            this,
                            itemClickListener, itemLongClickListener, conversationType);
                    messageList.setAdapter(messageAdapter);
                } else {
                    if (Engine.loggingEnabled)
                        WelravoApp.getAppCore().logInfo("sendTextMsg() : notifying dataset changed to the list adapter.");
                    messageAdapter.setMessages(messages);
                    messageAdapter.notifyDataSetChanged();
                }

                messageList.smoothScrollToPosition(messages.size());
            }

            Engine.getInstance().sendMessage(newMessage);

            messageInput.setText("");

            // Sending to a receiver makes their chat tile visible again.
            ChatTilesDataManager.getInstance().unhideUser(newMessage.receiverId);

        }
        // Runs on every call, including when nothing was sent.
        onTimeoutTick(2L);

    }

    /**
     * This method gives appropriate string of call details.
     */
    private String getCallSummaryText(MessageBean messageBean) {
        // The prefix changes with direction and subtype: "In" for received GSM or unknown subtype,
        // "Out" for sent GSM, and "on" for VoIP.
        String callSummaryText = "\nReachMe Call on ";
        String toNumText = "\nTo: " + messageBean.callToNum;
        String fromNumText = "\nFrom: " + messageBean.fromPhoneNumberNew;
        String callTimeText;
        String summaryText = "";
        // messageFlow must be non-null. "r" and "s" are the only directions that get a title.
        if (messageBean.messageFlow.equalsIgnoreCase("r")) {
            if (messageBean.messageSubType != null && messageBean.messageSubType.equalsIgnoreCase("gsm")) {
                summaryText = summaryText + getResources().getString(R.string.incoming_call_screen_title);
                callSummaryText = "\nReachMe In on ";
            } else if (messageBean.messageSubType != null && messageBean.messageSubType.equalsIgnoreCase("voip")) {
                summaryText = summaryText + getResources().getString(R.string.outgoing_p2p_call);
            } else {
                summaryText = summaryText + getResources().getString(R.string.incoming_call_screen_title);
                callSummaryText = "\nReachMe In on ";
            }

        } else if (messageBean.messageFlow.equalsIgnoreCase("s")) {
            if (messageBean.messageSubType != null && messageBean.messageSubType.equalsIgnoreCase("gsm")) {
                summaryText = summaryText + getResources().getString(R.string.outgoing_gsm_call);
                callSummaryText = "\nReachMe Out on ";
            } else if (messageBean.messageSubType != null && messageBean.messageSubType.equalsIgnoreCase("voip")) {
                summaryText = summaryText + getResources().getString(R.string.outgoing_p2p_call);
            } else {
                summaryText = summaryText + getResources().getString(R.string.incoming_call_screen_title);
                callSummaryText = "\nReachMe In on ";
            }
        } else {
            callSummaryText = null;
        }
        callTimeText = callSummaryText + Common.formatCallTime(messageBean.messageDate) + "(InstaVoice)";

        String callDurationText = "\nCall Duration: " + DateTimeUtils.formatDuration(messageBean.duration);
        // A negative debit means the bean has no charge, so the header "debits" value is used. If
        // that is also negative, zero charges are shown. Example: debits -1 with a header value of
        // 150 shows formatCharges(150).
        long credit = messageBean.debits;
        if (credit < 0)
            credit = Common.getHeaderValue(messageBean.getMessageHeader(), "debits");
        String callCostString = (credit < 0) ? Common.formatCharges(0L) : Common.formatCharges(credit);

        String callCost = "\nCall Charges: " + callCostString;

        return summaryText + toNumText + fromNumText + callTimeText + callDurationText + callCost + "\n\n";
    }

    /**
     * Saves every resolvable selected image. When imageMode is false, it also opens a share
     * chooser. Returns the value from the last save, or an empty string if nothing was saved.
     */
    private String shareImages(boolean imageMode) {
        String fPath = "", imgName = "", currentTime = "";
        // fPath and imgName are not reset per message, so they carry the last resolved image
        // forward. The download branch runs only while no path has been found yet.
        for (MessageBean mb : selectedMessages) {
            if (mb.messageContentType.equalsIgnoreCase("i")) {
                String aFID = mb.getMessageContent();
                for (ImageDetailBean prop : Engine.getInstance().getPresence().parseImageInfo(aFID)
                        .getImageDetailBean()) {
                    if (prop.fileName != null) {
                        fPath = new File(Common.getImageDirectory(), prop.fileName).toString();
                        imgName = prop.fileName;
                    }
                }
            }
            if (TextUtils.isEmpty(fPath)) {
                Toast.makeText(this, "Please wait while file is downloading.", Toast.LENGTH_SHORT).show();
                MessageUtil.startAudioDownload(mb.messageId,
                        mb.messageContent, mb.messageFlow, this, false, mb.mediaFormat, false, mb.messageType);
            } else {
                currentTime = Common.saveSharedImage(this, fPath, imgName);
            }

        }
        if (!imageMode && !TextUtils.isEmpty(fPath)) {
            File imagePath = new File(fPath);
            // The authority string must match a FileProvider entry declared for the app, or
            // getUriForFile throws. The read grant lets the chosen app open the content URI.
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.welravo.instavoice.file", imagePath);
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, contentUri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, null));
        }
        // The selection is used up here whether or not anything was shared.
        selectedMessages.clear();
        return currentTime;

    }

    /**
     * Builds an outgoing "loc_req" text message addressed to the current conversation. Returns
     * null when no header can be built or the conversation type is excluded below.
     */
    private MessageBean createLocationRequest(int type, String number, int isRelative) {
        String locRequest = Engine.getInstance().getPresence().buildRequestHeader("loc_req", type, isRelative);
        if (locRequest == null)
            return null;

        Date date = new Date();
        MessageBean msgBean = new MessageBean();
        msgBean.setDuration(0);
        msgBean.setMediaFormat("");
        msgBean.setMessageLocalPath("");
        msgBean.setMessageContent(getString(R.string.loc_request));
        msgBean.setAnnotation("");

        msgBean.setMessageSubType("loc_req");
        msgBean.setMessageContentType("t");
        msgBean.setMessageHeader(locRequest);
        msgBean.setMessageDate(date.getTime());
        msgBean.setMessageId(0L);
        msgBean.setMessageFlow("s");
        msgBean.setDownloadStatus(true);
        msgBean.setLocal(true);

        // These conversation types never get a location request, even though the bean is already
        // filled in.
        if (conversationType == 3)
            return null;

        if (conversationType == 4)
            return null;

        if (conversationType == 31)
            return null;

        if (conversationType == 28)
            return null;

        msgBean.setMessageType("iv");

        // A request addressed to the user's own id is stored as a note rather than an "iv"
        // message.
        if (conversation.getReceiverId().equals(Engine.getInstance().getUserProfile().getUserId())) {
            msgBean.setMessageType("notes");
        }

        msgBean.setMessageState(1);
        msgBean.setReceiverId(conversation.getReceiverId());
        msgBean.setReceiverType(conversation.getReceiverType());

        return msgBean;
    }

    /**
     * Asks for a transcript of a voice message. The balance must be at least 2 and a network must
     * be available; otherwise a dialog or toast is shown and nothing is queued.
     */
    private void requestVoiceToText(MessageBean msgBean, AppCompatImageButton speakToText) {
        if (Common.getCreditBalance() < 2){
            showBuyCreditsDialog();
            return;
        }
        if(!Common.isNetworkAvailable(getApplicationContext())){
            showToast(Common.getNetworkErrorMessage(getApplicationContext()), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            return;
        }
        ServiceRequest serviceRequest = new ServiceRequest();
        TransBean transBean = new TransBean();
        transBean.setMessageId(msgBean.messageId);
        transBean.setTransGuid(msgBean.transGuid);
        transBean.setTransReqStatus("n");
        serviceRequest.payload = transBean;
        Engine.getInstance().addEngineEvent2(1, 166, serviceRequest);
        // Counts the pending request, then switches the button straight to the transcribing icon
        // without waiting for the reply.
        Engine.getInstance().directoryHelper.requestCount++;
        Common.logEvent("Voice-to-text requested");
        if (speakToText != null) {
            speakToText.setImageResource(ConversationListAdapter.getTranscribingIcon(msgBean));
        }
    }

    /**
     * Shows or hides the missed-call details view of the given row.
     */
    private void toggleCallDetails(int position, boolean isSender, MessageBean msg) {
        // Only one missed-call details view stays open. Expanding a new row first collapses the
        // previous one.
        TextView durationView = getMissedCallView(position, isSender);

        // Returns early for rows that are not on screen.
        if (durationView == null) {
            return;
        }

        if ((expandedView != null) && (expandedView != durationView)) {
            expandedView.setText("");
            setExpandIcon(expandedPosition, expandedIsMissed, false);
            expandedView.setVisibility(View.GONE);
            expandedView = null;
        }

        // Cleared before the dates are appended, so reopening the view does not repeat them.
        durationView.setText("");
        if (durationView.getVisibility() == View.VISIBLE) {
            durationView.setVisibility(View.GONE);
            setExpandIcon(position, isSender, false);
            // 0 means no message is expanded. The open message id is kept so it can be matched
            // again later.
            Common.expandedMessageId = 0;
        } else {
            durationView.setVisibility(View.VISIBLE);
            setExpandIcon(position, isSender, true);
            Common.expandedMessageId = msg.messageId;

            int color = getResources().getColor(R.color.black);
            durationView.setTextColor(color);
            for (String date : msg.getMessageDateList()) {
                durationView.append(date);
            }
            expandedView = durationView;
            expandedIsMissed = isSender;
            expandedPosition = position;
        }

    }

    /**
     * Visible positions map to the on-screen child at pos minus the first visible position. Any
     * other position gets a new, unattached row built by the adapter with no view to reuse.
     */
    public View getRowView(int pos, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        if (pos >= first && pos <= last) {
            return listView.getChildAt(pos - first);
        } else {
            return listView.getAdapter().getView(pos, null, listView);
        }
    }

    private void toggleMessageText(String expandedTag, TextView tvbutton, ImageView button, TextView contentView, MessageBean messageBean) {

        String messageText = messageBean.messageContent;
        // The truncating branch needs messageText to be at least 320 characters, or substring
        // throws.
        if (expandedTag.equals(collapsedTag)) {
            tvbutton.setTag(ConversationActivity.expandedTag);
            button.setTag(ConversationActivity.expandedTag);
            tvbutton.setText(getResources().getString(R.string.inside_showmore));
            button.setImageDrawable(DrawableUtils.getDrawable(R.drawable.icon_expand, getApplicationContext()));
            attachmentHelper.setFormattedText(contentView, messageText.substring(0, 320) + "...", getApplicationContext(), messageBean);
        } else {
            tvbutton.setTag(ConversationActivity.collapsedTag);
            button.setTag(ConversationActivity.collapsedTag);
            tvbutton.setText(getResources().getString(R.string.inside_showless));
            button.setImageDrawable(DrawableUtils.getDrawable(R.drawable.icon_collapse, getApplicationContext()));
            attachmentHelper.setFormattedText(contentView, messageText, getApplicationContext(), null);

        }

    }

    private void toggleMessageLayout(LinearLayout messageLayout, TextView tvbutton, ImageView button, TextView contentView, String expandedTag, String messageText, MessageBean messageBean) {
        if (expandedTag.equals(collapsedTag)) {
            messageLayout.setTag(ConversationActivity.expandedTag);
            tvbutton.setText(getResources().getString(R.string.inside_showmore));
            button.setImageDrawable(DrawableUtils.getDrawable(R.drawable.icon_expand, getApplicationContext()));
            // Needs messageText to be at least 320 characters, as in toggleMessageText.
            attachmentHelper.setFormattedText(contentView, messageText.substring(0, 320) + "...", getApplicationContext(), messageBean);
        } else {
            messageLayout.setTag(ConversationActivity.collapsedTag);
            tvbutton.setText(getResources().getString(R.string.inside_showless));
            button.setImageDrawable(DrawableUtils.getDrawable(R.drawable.icon_collapse, getApplicationContext()));
            attachmentHelper.setFormattedText(contentView, messageText, getApplicationContext(), null);

        }
    }

    /**
     * This method sets the appropriate drawable for expand/collapse.
     */
    private void setExpandIcon(int pos, boolean isSender, boolean expand) {
        ImageView expandIcon = null;
        int firstListItemPosition = messageList.getFirstVisiblePosition();
        // getChildAt returns null for rows scrolled off screen, so no icon changes for them.
        View listItemElem = messageList.getChildAt(pos - firstListItemPosition);
        if (listItemElem != null) {
            if (isSender) {
                expandIcon = (ImageView) listItemElem
                        .findViewById(R.id.conv_sender_missCallExpand);
            } else {
                expandIcon = (ImageView) listItemElem
                        .findViewById(R.id.conversation_RTMCExpand);
            }
        }

        if (expandIcon != null){
            if (expand) {
                expandIcon.setImageResource(R.drawable.icon_collapse);
            } else {
                expandIcon.setImageResource(R.drawable.icon_expand);
            }
        }

    }

    /**
     * This will give the call duration view from message-list.
     */
    private TextView getDurationView(int pos, boolean isSender) {
        TextView durationView = null;
        int firstListItemPosition = messageList.getFirstVisiblePosition();
        // Returns null when the row is not currently visible.
        View listItemElem = messageList.getChildAt(pos - firstListItemPosition);
        if (listItemElem != null) {
            if (isSender)
                durationView = (TextView) listItemElem.findViewById(R.id.conversation_SI_audio_duration);
            else
                durationView = (TextView) listItemElem.findViewById(R.id.conversation_RI_audio_duration);
            // Tag the view with the current duration visibility state.
            if (durationView != null) {
                durationView.setTag(durationVisible);
            }

        }
        return durationView;

    }

    /**
     * Sets the backgrounds of a voice message bar according to its type and read state.
     */
    private void applyAudioColor(TextView audioView, LinearLayout audioLayout, ImageView playButton, MessageBean messageBean) {

        // All four arguments must be non-null. Otherwise nothing is restyled and an error is
        // logged when logging is on.
        if (audioView != null && audioLayout != null && playButton != null && messageBean != null) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().logDebug("fixAudioColor() : MessageType is : " + messageBean.getMessageType());
            }

            audioView.setTypeface(null, Typeface.NORMAL);

            // This branch calls getReceiverType() directly, so the receiver type must be non-null
            // here. In the non-animating branch, the "tel" check tolerates null.
            if (isAnimating) {

                if (messageBean.getMessageType().equalsIgnoreCase("vb")) {
                    audioLayout.setBackgroundResource(R.drawable.vobolo_left_round_seen);
                    playButton.setBackgroundResource(R.drawable.vobolo_right_round_seen);
                } else if (messageBean.getMessageType().equalsIgnoreCase("vsms")) {
                    audioLayout.setBackgroundResource(R.drawable.voice_left_round_seen);
                    playButton.setBackgroundResource(R.drawable.voice_right_round_seen);
                } else if (messageBean.getReceiverType().equalsIgnoreCase("tel")) {
                    audioLayout.setBackgroundResource(R.drawable.noniv_sender_left_round);
                    playButton.setBackgroundResource(R.drawable.noniv_sender_right_round);
                } else {
                    // Both read states get the same sender backgrounds in this branch.
                    if (messageBean.messageReadCount == 0) {
                        audioLayout.setBackgroundResource(R.drawable.sender_left_round);
                        playButton.setBackgroundResource(R.drawable.sender_right_round);
                    } else {
                        audioLayout.setBackgroundResource(R.drawable.sender_left_round);
                        playButton.setBackgroundResource(R.drawable.sender_right_round);
                    }
                }

            } else {
                // Unread messages (read count 0) get the plain drawables and read ones get the
                // "seen" drawables. Types not matched here keep their current background.
                if (messageBean.getMessageType().equalsIgnoreCase("vb")) {
                    if (messageBean.messageReadCount == 0) {
                        audioLayout.setBackgroundResource(R.drawable.vobolo_right_round);
                        playButton.setBackgroundResource(R.drawable.vobolo_left_round);
                    } else {
                        audioLayout.setBackgroundResource(R.drawable.vobolo_right_round_seen);
                        playButton.setBackgroundResource(R.drawable.vobolo_left_round_seen);
                    }
                } else if (messageBean.getMessageType().equalsIgnoreCase("vsms")) {
                    if (messageBean.messageReadCount == 0) {
                        playButton.setBackgroundResource(R.drawable.voice_left_round);
                        audioLayout.setBackgroundResource(R.drawable.voice_right_round);
                    } else {
                        playButton.setBackgroundResource(R.drawable.voice_left_round_seen);
                        audioLayout.setBackgroundResource(R.drawable.voice_right_round_seen);
                    }
                } else if ("tel".equalsIgnoreCase(messageBean.getReceiverType())) {
                    if (messageBean.messageReadCount == 0) {
                        audioLayout.setBackgroundResource(R.drawable.voice_right_round);
                        playButton.setBackgroundResource(R.drawable.voice_left_round);
                    } else {
                        audioLayout.setBackgroundResource(R.drawable.voice_right_round_seen);
                        playButton.setBackgroundResource(R.drawable.voice_left_round_seen);
                    }

                }
            }

        } else if (Engine.loggingEnabled)
            WelravoApp.getAppCore().logError("fixAudioColor() : null view");


    }

    @Override
    public boolean isActive() {
        // While audio is playing, this resets the row's play icon, shows the dialog and returns
        // without stopping playback.
        if (isAudioPlaying) {

            if (playingPosition != -1) {
                currentPlayButton = getLikeImageView(playingPosition, isAnimating);
                if (currentPlayButton != null) {
                    currentPlayButton.setImageResource(R.drawable.audio_play);
                }
            }

            showLeaveGroupDialog(runtimePermissions.isPending());
            return true;
        }

        isAudioStarted = false;
        runtimePermissions.reset();
        // With no known playing row, the row is found by matching lastClickTime against message
        // ids. The match becomes playingPosition, and the stop time is kept as the resume point.
        if (playingPosition == -1) {
            for (int i = 0; i < messageCount; i++) {
                MessageBean messageBean = (MessageBean) messages.get(i);
                if (messageBean != null) {
                    if (lastClickTime == messageBean.getMessageId()) {
                        ConvVoiceBarComponent vbar = getVoiceBar(i);
                        playingPosition = i;
                        if (vbar != null) {
                            messageBean.voicePlayDuration = vbar.stopPlayback(uiHandler, false);
                        }
                        break;
                    }

                }
            }

        } else {
            // playingPosition must be a valid index into messages.
            MessageBean messageBean = (MessageBean) messages.get(playingPosition);
            ConvVoiceBarComponent vbar = getVoiceBar(playingPosition);
            if (vbar != null) {
                messageBean.voicePlayDuration = vbar.stopPlayback(uiHandler, false);
            }
        }
        // Global voice bar updates stop only when no playing row could be found.
        if (playingPosition == -1) {
            ConvVoiceBarComponent.stopUpdates(uiHandler);
        }

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);
        return true;

    }

    private void sendFromIntent(String storedMessage, boolean isResend, String annotation, int duration, String userId) {
        Intent i = getIntent();
        String audioPath;
        String annotationText;
        String receiverUserId;
        // A non-null storedMessage means the caller supplies every value. Otherwise the values
        // come from the launching intent, and the duration argument is replaced by its extra
        // (default 0).
        if (storedMessage != null) {
            audioPath = storedMessage;
            annotationText = annotation;
            receiverUserId = userId;
        } else {
            annotationText = i.getStringExtra("annotation");
            audioPath = i.getStringExtra("storeMessage");
            receiverUserId = userId == null ? i.getStringExtra("IV_USER_ID") : userId;
            duration = i.getIntExtra("duration", 0);
            // Removed so a later send from the same intent does not reuse this receiver id.
            i.removeExtra("IV_USER_ID");
        }
        MessageBean message = Common.buildMessage(audioPath, duration,
                annotationText, receiverUserId, conversation.receiverType, conversationType, isResend);
        sendImageMsg2(message, isResend);

        refreshAdapter();
    }
}
