package com.welravo.instavoice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.adapter.GroupMembersListAdapter;
import com.welravo.instavoice.adapter.ConversationListAdapter;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.GroupUpdateDisplayBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.SpeechResponse;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.MessageUtil;
import com.welravo.instavoice.utility.PlaybackHost;
import com.welravo.instavoice.utility.ProfileUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.instavoice.utility.SessionModule;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.ConvVoiceBarComponent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

/**
 * ConversationActivity.java This is the voice chat window
 */
public class ConversationActivity extends BaseActivity implements
        TabHost.OnTabChangeListener, PlaybackHost, StatusListener, View.OnClickListener {

    SessionModule sessionModule;

    private boolean isNewConversation;
    private GroupUpdateDisplayBean groupUpdate;

    private ConversationBean conversation;
    private ImageView headerImage;

    private boolean isAudioPlaying;

    private EditText messageInput;
    private int elapsedSeconds;
    RelativeLayout emptyStateLayout;
    private ExtAudioRecorder audioRecorder;
    private Button sendButton;
    private RelativeLayout inputLayout;
    private ListView messageList;
    private LinearLayout footerLayout;


    Long contactId;
    private LinearLayout optionsLayout;
    private ArrayList<BaseBean> messages;
    private ConversationListAdapter messageAdapter;
    private LinearLayout contentLayout;
    private TextView transcriptErrorText;
    private int attachmentIndex;
    private LinearLayout bottomBar3;
    private TextView titleView;
    private RelativeLayout recordLayout;
    private ImageView instavoiceButton;
    private LinearLayout inputLayout2;
    String draftText;

    int audioRoute;
    private LinearLayout footerLayout2;
    private LinearLayout actionLayout;
    private View dividerView;
    private TabHost tabHost;
    private ImageView closeImageView;
    private boolean isAnimating;
    private LinearLayout headerLayout;
    private int messageCount;

    private Button actionButton;
    private TextView statusTextView;
    private View.OnClickListener clickListener;
    private int permissionIndex;
    private float scrollOffset;
    private boolean isPermissionPending;
    private GroupInfoBean groupInfo;
    private EditText searchInput;


    private TextView headerTitle;

    private RuntimePermissionHandler.PermissionCallbacks permissionCallback;
    private ImageView groupAvatar;

    private ImageView attachIconView;
    private boolean isDownloadRequested;
    String pendingText;
    private GroupMembersListAdapter groupMemberAdapter;
    private ImageView attachIcon2;

    private ImageView attachImageView;
    private TextView profileNameView;
    private Boolean autoPlayFlag;
    private MessageBean selectedMessage;
    private Dialog contextDialog;
    private String currentText = null;
    private SpeechTask transcriptionTask;
    protected boolean isResumed;
    private boolean isSending2;
    private int conversationType;
    private boolean transcriptionCompleted;


    public View.OnTouchListener touchListener = null;
    public View.OnClickListener itemClickListener = null;
    public View.OnLongClickListener itemLongClickListener = null;
    public Handler uiHandler = new Handler();


    /**
     * Shows the group's members in a dialog. A null bean shows nothing.
     */
    private void showGroupMembersDialog(final GroupInfoBean groupInfoBean) {
        if (groupInfoBean == null) {
            return;
        }
        AlertDialog.Builder builder = this.createAlertBuilder();
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rLayout = inflater.inflate(
                R.layout.group_members_dialog_list, null);
        // The engine flag is set before the dialog is built. No code here clears it on close.
        Engine.getInstance().groupDialogShown = true;
        TextView titleGroupName = rLayout
                .findViewById(R.id.group_member_title_group_name);
        TextView titleGroupCreatedTime = rLayout
                .findViewById(R.id.group_member_title_group_created_time);
        ImageView groupPhoto = rLayout
                .findViewById(R.id.group_member_title_group_photo_img);
        LinearLayout groupPhotoEditLayout = rLayout
                .findViewById(R.id.group_member_title_group_edit_ll);
        groupAvatar = rLayout
                .findViewById(R.id.group_member_title_group_edit_img);
        groupAvatar.setOnClickListener(this.clickListener);
        actionButton = rLayout
                .findViewById(R.id.group_member_title_group_edit_leave);
        actionButton.setOnClickListener(this.clickListener);
        groupPhotoEditLayout.setOnClickListener(this.clickListener);
        ProfileBean populationsList = conversation.profile;
        this.updateGroupDisplay(populationsList);
        titleGroupName.setText(populationsList.displayName);
        titleGroupName.setSelected(true);
        String dateOfCreation = this
                .formatGroupCreatedDate(populationsList.createdDate);
        titleGroupCreatedTime.setText(this.getResources().getString(
                R.string.group_created_on)
                + " " + dateOfCreation);
        String imgDisplay = populationsList.picture;
        groupAvatar.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        // Owners see the photo edit control. Others see the action button only if their own entry
        // has status "a".
        if (groupInfoBean.isOwner) {
            groupAvatar.setVisibility(View.VISIBLE);
        } else {
            boolean isAdmin = false;
            List<GroupBean> groupMembers = groupInfoBean.members;
            long currentUserId = Engine.getInstance().getUserSettings()
                    .getUserIvId();
            for (GroupBean grp : groupMembers) {
                if (grp.getMemberIvUserId() == currentUserId) {
                    // Only the first entry of the current user decides
                    isAdmin = TextUtils.equals(grp.getStatus(), "a");
                    break;
                }
            }
            if (isAdmin) {
                actionButton.setVisibility(View.VISIBLE);
            }
        }
        String messgeFileName = imgDisplay;
        if (messgeFileName != null) {
            // The photo is decoded only when the name is non-empty, Common.deleteFileByName
            // returns true for it, and the file exists under the directory from
            // Common.getMessageFile.
            String newFileName = Common.getMessageFile(messgeFileName) + File.separator;
            if (!TextUtils.isEmpty(messgeFileName)
                    && Common.deleteFileByName(messgeFileName)) {
                File f = new File(newFileName + messgeFileName);
                if (f.exists()) {
                    try {
                        Bitmap bitmap = Common.decodeBitmapFile(f
                                .getAbsolutePath());
                        if (bitmap != null) {
                            groupPhoto.setImageBitmap(bitmap);
                            groupPhoto.setVisibility(View.VISIBLE);
                        }
                    } catch (OutOfMemoryError o) {
                        if (Engine.loggingEnabled)
                            WelravoApp
                                    .getAppCore()
                                    .logError(
                                            "ConversationActivity.processData() OutOfMemoryError : "
                                                    + o);
                        FirebaseCrashlytics.getInstance().recordException(o);
                        o.printStackTrace();
                    }
                }
            }
        }
        ListView group_members_list_view = rLayout
                .findViewById(R.id.lv_group_member);
        if (groupInfoBean != null && groupInfoBean.members.size() > 0) {
            final ArrayList<GroupBean> groupMembers = new ArrayList<GroupBean>();
            for (int i = 0; i < groupInfoBean.members.size(); i++) {
                // Members with an empty name are left out. If none has a name, the adapter gets
                // the unfiltered bean instead.
                if (!TextUtils
                        .isEmpty(groupInfoBean.members.get(i).memberName)) {
                    groupMembers.add(groupInfoBean.members.get(i));
                }
            }
            if (groupMembers.size() > 0) {
                GroupInfoBean groupInfo = new GroupInfoBean();
                groupInfo.setGroupMembersList(groupMembers);
                // this.groupInfo must already be set here. Its owner flag is copied into the
                // filtered copy before the field is replaced by that copy.
                groupInfo.isOwner = this.groupInfo.isOwner;
                this.groupInfo = groupInfo;
                groupMemberAdapter = new GroupMembersListAdapter(
                        this.getApplicationContext(), groupInfo,
                        this.clickListener);
            } else {
                groupMemberAdapter = new GroupMembersListAdapter(
                        this.getApplicationContext(), groupInfoBean,
                        this.clickListener);
            }
            group_members_list_view.setAdapter(groupMemberAdapter);
            group_members_list_view
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(
                                AdapterView<?> parent, View view,
                                int position, long row) {

                            // Playback is paused first, even when the tap lands on the user's own
                            // entry and returns.
                            ConversationActivity.this.pauseConversation();

                            GroupBean groupMember = groupMembers
                                    .get(position);
                            String loggedInNumber = Engine.getInstance()
                                    .getUserSettings().getLoggedInNumber();
                            String memberNumber = groupMember.phoneNumber.trim();
                            if (loggedInNumber.equals(memberNumber)) {
                                return;
                            }
                            ConversationBean conversationItem = Engine
                                    .getInstance()
                                    .getConversationStore()
                                    .findConversation(String
                                            .valueOf(groupMember.userId));
                            // conversation is replaced by the lookup result, possibly null, before
                            // it is checked. The paths below assign it again.
                            ConversationActivity.this.conversation = conversationItem;
                            if (conversationItem != null) {
                                // A stored conversation is reused only if its profile number
                                // equals the member's trimmed number.
                                if (groupMember.phoneNumber.trim()
                                        .equals(conversationItem.profile.phoneNumber)) {
                                    // A hidden receiver gets its tile shown again before the
                                    // conversation becomes current.
                                    if (Engine.getInstance()
                                            .getUserSettings()
                                            .getHiddenUsers()
                                            .contains(
                                                    ConversationActivity.this.conversation.receiverUserId)) {
                                        ChatTilesDataManager
                                                .getInstance()
                                                .showTile(ConversationActivity.this.conversation.receiverUserId);
                                    }
                                    // The current conversation and mode 1 are set first. Then the
                                    // screen reinitialises, the list refreshes, and the dialog
                                    // closes.
                                    Engine.getInstance()
                                            .getConversationStore()
                                            .setCurrentConversation(conversationItem);
                                    Engine.getInstance()
                                            .getConversationStore()
                                            .setConversationMode(1);
                                    isNewConversation = false;
                                    ConversationActivity.this.initFromIntent();
                                    ConversationActivity.this
                                            .refreshMessageList();
                                    contextDialog.dismiss();
                                    return;
                                }
                            }
                            ProfileBean profileFromDB = ProfileUtil
                                    .getInstance().getProfileByNumber(
                                            String.valueOf(groupMember.phoneNumber),
                                            Long.valueOf(groupMember.userId));
                            // When no profile is stored, a minimal one is built from the member.
                            // Type "iv" sets ivUserFlag 1, and anything else is treated as "tel".
                            if (profileFromDB == null) {
                                profileFromDB = new ProfileBean();
                                profileFromDB.displayName = groupMember.memberName;
                                profileFromDB.userId = groupMember.userId;
                                profileFromDB.picture = groupMember.picture;
                                ProfileContactInfo profileAttribute = new ProfileContactInfo();
                                profileFromDB.phoneNumber = groupMember.phoneNumber;
                                String normalizePhoneNumber = Common
                                        .normalizePhoneNumber(
                                                ConversationActivity.this
                                                        .getApplicationContext(),
                                                groupMember.phoneNumber,
                                                groupMember.phoneNumber);
                                profileFromDB.formattedNumber = normalizePhoneNumber;
                                profileAttribute.phoneNumber = groupMember.phoneNumber;
                                profileAttribute.formattedNumber = normalizePhoneNumber;
                                profileAttribute.userId = groupMember.userId;
                                if ("iv".equals(groupMember.memberType)) {
                                    profileFromDB.ivUserFlag = 1;
                                    profileFromDB.setContactType("iv");
                                    profileAttribute.setType("iv");
                                } else {
                                    profileFromDB.ivUserFlag = 0;
                                    profileFromDB.setContactType("tel");
                                    profileAttribute.setType("tel");
                                }
                                ArrayList<ProfileContactInfo> attributeListFromProfile = new ArrayList<ProfileContactInfo>();
                                attributeListFromProfile
                                        .add(profileAttribute);
                                profileFromDB.contactInfoList = attributeListFromProfile;
                            }
                            String receiverType = profileFromDB.receiverType;
                            long userId = profileFromDB.userId;
                            // Without a receiver type the tap does nothing more and the dialog
                            // stays open.
                            if (!TextUtils.isEmpty(receiverType)) {
                                // A positive userId is used as the receiver id. A value of 0 or
                                // less falls back to the profile's contact id.
                                String contactId = String.valueOf(userId <= 0L
                                        ? profileFromDB.getContactId() : userId);
                                if (!TextUtils.isEmpty(contactId)) {
                                    ConversationActivity.this.conversation = Engine
                                            .getInstance()
                                            .getConversationStore()
                                            .findConversation(contactId);
                                    // A found conversation whose number differs from the member's
                                    // is replaced by a new one.
                                    if (ConversationActivity.this.conversation == null
                                            || !groupMember.phoneNumber
                                            .trim()
                                            .equals(
                                                    ConversationActivity.this.conversation.profile.phoneNumber)) {
                                        ConversationActivity.this.conversation = new ConversationBean();
                                    }
                                    ConversationActivity.this.conversation.profile = profileFromDB;
                                    ConversationActivity.this.conversation
                                            .setReceiverType(receiverType);
                                    ConversationActivity.this.conversation
                                            .setReceiverId(contactId);
                                    if (Engine.getInstance()
                                            .getUserSettings()
                                            .getHiddenUsers()
                                            .contains(
                                                    ConversationActivity.this.conversation.receiverUserId)) {
                                        ChatTilesDataManager
                                                .getInstance()
                                                .showTile(ConversationActivity.this.conversation.receiverUserId);
                                    }
                                    Engine.getInstance()
                                            .getConversationStore()
                                            .setCurrentConversation(ConversationActivity.this.conversation);
                                    Engine.getInstance()
                                            .getConversationStore()
                                            .setConversationMode(1);
                                    isNewConversation = false;
                                    ConversationActivity.this.initFromIntent();
                                    ConversationActivity.this
                                            .refreshMessageList();
                                    contextDialog.dismiss();
                                }
                            }
                        }
                    });
        }
        Button buttonClose = rLayout.findViewById(R.id.closeDialog);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contextDialog != null
                        && contextDialog.isShowing()) {
                    contextDialog.dismiss();
                }
                // Closing through this button calls dismiss(), which does not fire the cancel
                // listener. So the four views are made clickable again here as well as in
                // onCancel.
                actionLayout.setClickable(true);
                statusTextView.setClickable(true);
                closeImageView.setClickable(true);
                bottomBar3.setClickable(true);
            }
        });
        builder.setView(rLayout);
        contextDialog = builder.create();
        // Window features must be requested before the dialog is shown, so this stays ahead of
        // show().
        contextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contextDialog.show();
        contextDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A back press or a touch outside cancels the dialog. This restores the
                        // same clickability as the close button does.
                        actionLayout.setClickable(true);
                        statusTextView.setClickable(true);
                        closeImageView.setClickable(true);
                        bottomBar3.setClickable(true);
                    }
                });
    }

    private void updateGroupDisplay(ProfileBean profileBean) {
        // The display bean is created once and reused. Each call overwrites its name, receiver id
        // and picture.
        if (groupUpdate == null) {
            groupUpdate = new GroupUpdateDisplayBean();
        }
        groupUpdate.groupName = profileBean.displayName;
        groupUpdate.receiverUserId = conversation.receiverUserId;
        groupUpdate.picture = profileBean.picture;
    }

    private String formatGroupCreatedDate(long date) {
        // The date is epoch milliseconds, formatted in the device time zone. For example, 0 prints
        // "01-01-1970" in UTC.
        Date d = new Date(date);
        SimpleDateFormat formatter = new SimpleDateFormat(
                "dd-MM-yyyy");
        return formatter.format(d);
    }

    private void saveReceiverFromContacts(ArrayList<ContactIdList> contactIdLists) {
        String contactNumber = null;
        String contactIds = null;
        String type = null;
        ArrayList<String> ivContactList = new ArrayList<String>();
        for (ContactIdList contactIDListItem : contactIdLists) {
            String contact = contactIDListItem.getContact();
            // Empty entries and the user's own number (compared ignoring case) are skipped, so
            // they never become the receiver.
            if (TextUtils.isEmpty(contact)
                    || contact
                    .equalsIgnoreCase(Engine.getInstance()
                            .getUserSettings().getPhoneNumber())) {
                continue;
            }
            // When several entries remain, the last one decides the receiver number, id and type.
            contactNumber = contactIDListItem.getContact();
            contactIds = contactIDListItem.getContact_id();
            type = contactIDListItem.getType();
            ivContactList.add(contactIds);
            // This is called on each accepted entry with the list gathered so far. With entries a
            // and b, the store first receives [a] and then [a, b].
            Engine.getInstance().getContactStore()
                    .addContactIds(ivContactList);
        }
        // No other participant: the conversation is a note to self
        if (contactNumber == null) {
            contactNumber = Engine.getInstance().getUserSettings()
                    .getPhoneNumber();
            // Type 3 marks the notes conversation. This also happens for an empty list.
            conversationType = 3;
            type = "notes";
        }
        conversation.setReceiverType(type);
        conversation.setReceiverId(contactNumber);
        Engine.getInstance().getConversationStore().setCurrentConversation(conversation);
        Engine.getInstance().getConversationStore().setConversationMode(1);
    }

    /**
     * Play Voice message.
     *
     * @param messageBean The MessageBean object having the details for the voice message to be played.
     */
    private void playDownloadedVoice2(MessageBean messageBean, int position) {
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().logInfo("playDownloadedVoice() : ENTER");
        if (messageBean == null)
            return;
        // A case-insensitive match of the message flow against pendingText decides the animation
        // flag.
        if (messageBean.getMessageFlow().equalsIgnoreCase(pendingText)) {
            isAnimating = true;
        } else {
            isAnimating = false;
        }
        ConvVoiceBarComponent voiceBar = getVoiceBar(position);
        TextView progressBar = null;
        if (voiceBar != null) {
            progressBar = voiceBar.durationText;
            voiceBar.setDownloadProgressBarVisibility(View.GONE);
            // With a voice bar on screen, nothing plays while the app is in the background. The
            // download spinner is hidden first either way.
            if (!Engine.appInForeground) {
                return;
            }
        }

        audioPlayer = AudioPlayer.getInstance();
        // The shared player is reset before any of the checks below. A call therefore stops the
        // current playback even when the new one does not start.
        audioPlayer.reset();
        String recordingPath = messageBean.getMessageLocalPath();
        if (TextUtils.isEmpty(recordingPath)) {
            // Without a stored local path, the path is derived from the message id and content
            // type with the "pcm" extension. Transcription uses the same rule.
            recordingPath = MessageUtil.getMediaFilePath(
                    messageBean.messageId, messageBean.messageContentType, "pcm");
        }
        int actualDuration = messageBean.getDuration();
        // Playback starts only when a recorder exists and is not recording, the row's voice bar is
        // on screen, a path is known and the duration is positive.
        if (audioRecorder != null
                && audioRecorder.getState() != ExtAudioRecorder.State.RECORDING) {
            if (voiceBar != null && !TextUtils.isEmpty(recordingPath)
                    && actualDuration > 0) {
                applyAudioColor(progressBar, null, attachIcon2, messageBean);
                isDownloadRequested = true;
                // The play duration is in seconds and the player takes milliseconds, so 12 becomes
                // 12000.
                audioPlayer.play(audioSource, recordingPath,
                        messageBean.getVoicePlayDuration() * 1000, this);
                if (isAudioPlaying) {
                    updatePlaybackTime(audioPlayer.getPosition());
                } else {
                    updateVoiceBarReadState(messageBean, voiceBar);
                    voiceBar.startPlayback(uiHandler, messageBean);
                }
                onResetTouch();
            }
        }
    }

    private void setTabHostLayoutParams(RelativeLayout.LayoutParams params) {
        if (tabHost == null) {
            setupEngine((Bundle) null);
        }
        tabHost.setLayoutParams(params);
    }

    /**
     * Returns without change when emoticons are disabled or the text is empty.
     */
    private void insertEmoticonSpan(Spannable editableSpannable) {
        if (SessionModule.emoticonsDisabled)
            return;

        if (editableSpannable.length() <= 0)
            return;

        String text = editableSpannable.toString();
        // Only the text from attachmentIndex on is searched, and only the first emoticon found
        // there gets a span. A length at or below the index leaves the text unchanged.
        if (text != null && text.length() > attachmentIndex) {

            String substring = text.substring(attachmentIndex);
            Matcher matcher = SessionModule.emoticonPattern.matcher(substring);
            if (matcher.find()) {
                String emoticonText = matcher.group();
                int fromPosition = attachmentIndex;
                int start = text.indexOf(emoticonText, fromPosition);
                int end = start + emoticonText.length();
                // Map keys are the bytes of the match in the platform charset, printed by
                // Arrays.toString. For example, ":)" gives "[58, 41]".
                String bytesEmoticon = Arrays.toString(emoticonText.getBytes());
                Integer resId = sessionModule.emoticonMap.get(bytesEmoticon);
                if (resId != null) {

                    Drawable drawable = getResources().getDrawable(resId);
                    // Every emoticon is drawn at the fixed size from the session module, whatever
                    // the drawable's own size.
                    drawable.setBounds(0, 0, sessionModule.emoticonWidth,
                            sessionModule.emoticonHeight);
                    editableSpannable.setSpan(new ImageSpan(drawable,
                            ImageSpan.ALIGN_BOTTOM), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
        }

    }

    private void setTaggedImageResource(ImageView view, int resId) {
        Drawable drawable = DrawableUtils.getDrawable(resId,
                getApplicationContext());
        view.setImageDrawable(drawable);
        // The resource id is stored as the view's tag so the current icon can be read back from
        // the view.
        view.setTag(resId);
    }

    /**
     * isOutgoing decides only whether the list and adapter change. Both kinds are added to the
     * engine, clear the draft and show the tile.
     */
    private void sendImageMsg2(MessageBean messageBean, boolean isOutgoing) {
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().logDebug("sendImageMsg() : ENTER ");
        isNewConversation = false;
        isSending2 = false;
        if (messages == null) {
            messages = new ArrayList<BaseBean>();
            messageCount = 0;
        }
        // Outgoing messages are not added to the list, but messageCount is still reset to the list
        // size.
        if (!isOutgoing)
            messages.add(messageBean);
        messageCount = messages.size();
        updateConversationUi();
        if (!isOutgoing) {
            if (messageAdapter == null) {
                if (Engine.loggingEnabled)
                    WelravoApp.getAppCore().logInfo(
                            "sendImageMsg() : creating list adapter.");
                // The adapter is created on the first received message and reused afterwards.
                messageAdapter = new ConversationListAdapter(this, messages,
                        null, getScreenWidth(), this, itemClickListener,
                        itemLongClickListener, conversationType);
                messageList.setAdapter(messageAdapter);

            } else {
                messageAdapter.setMessages(messages);
                messageAdapter.notifyDataSetChanged();
            }
            messageList.smoothScrollToPosition(messages.size());
        }
        Engine.getInstance().addMessage(messageBean);
        draftText = "";
        ChatTilesDataManager.getInstance().showTile(messageBean.receiverUserId);
        notifyMessageSent(Long.valueOf(1L));
    }

    /**
     * Toggles the collapsed layout of a long transcript in a received message.
     *
     * @param currentPosition
     * @param messageBean
     */
    private void showTranscriptCollapse(int currentPosition,
                                        MessageBean messageBean) {
        String transcript = messageBean.transcript;
        if (transcript != null) {
            int length = transcript.length();
            // Only transcripts of 320 characters or more have the collapse control.
            if (length >= 320) {
                if (currentPosition > -1) {
                    int firstVisible = messageList.getFirstVisiblePosition();
                    // ListView children cover visible rows only, so the adapter position is
                    // shifted by the first visible one. A row off screen gives null, and nothing
                    // toggles.
                    View convertView = messageList
                            .getChildAt(currentPosition - firstVisible);
                    if (convertView != null) {
                        // Messages whose flow equals the current user id are skipped, so only
                        // received rows toggle.
                        if (!messageBean.getMessageFlow().equals(
                                Engine.getInstance().getUserSettings().currentUserId)) {
                            // These fields are reassigned to the views of the given row on each
                            // call.
                            headerLayout = (LinearLayout) convertView
                                    .findViewById(R.id.conversation_transcripttextCollapseLayout);
                            headerTitle = (TextView) convertView
                                    .findViewById(R.id.conversation_transcripttextCollapseText);
                            attachIconView = (ImageView) convertView
                                    .findViewById(R.id.conversation_transcripttextCollapseIcon);
                            TextView msgText = (TextView) convertView
                                    .findViewById(R.id.receiver_transcripttext);
                            // The tag on the collapse layout holds the current toggle state passed
                            // on to toggleMessageLayout.
                            String toggle = (String) headerLayout.getTag();
                            toggleMessageLayout(headerLayout, headerTitle,
                                    attachIconView, msgText, toggle,
                                    messageBean.transcript, messageBean);

                        }

                    }
                }
            }

        }

    }

    /**
     * Start Transcription
     *
     * @param messageBean the voice message to transcribe
     */

    private void startTranscription(MessageBean messageBean) {
        transcriptionCompleted = false;
        String recordingPath = messageBean.getMessageLocalPath();
        if (TextUtils.isEmpty(recordingPath)) {
            recordingPath = MessageUtil.getMediaFilePath(
                    messageBean.messageId, messageBean.messageContentType, "pcm");
        }
        // The field keeps only the newest task. An earlier task is not cancelled here.
        transcriptionTask = new SpeechTask(recordingPath,
                ConversationActivity.this);
        transcriptionTask.execute();
    }

    /**
     * This method displays the Options/Search Layout when voice file
     * Transcription is done
     *
     * @param response
     */
    private void showTranscriptionResult(SpeechResponse response) {
        // Status strings are compared exactly. Any status other than these two shows the
        // connection error, and success with a null transcript changes no view.
        if (response.status.equals("conn_sucess")) {
            if (response.transcript != null) {
                optionsLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                searchInput.setText(response.transcript);
            }
        } else {
            if (response.status.equals("blank_data")) {
                optionsLayout.setVisibility(View.GONE);
                transcriptErrorText.setVisibility(View.VISIBLE);
                transcriptErrorText.setText(getResources().getString(
                        R.string.transcription_error_blank));

            } else {
                optionsLayout.setVisibility(View.GONE);
                transcriptErrorText.setVisibility(View.VISIBLE);
                transcriptErrorText.setText(getResources().getString(
                        R.string.transcription_error_connection));
            }
        }

    }

    private void setViewBackground(View view, int resId) {
        // setBackground exists only from API 16 (Jelly Bean), so older devices need
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(DrawableUtils.getDrawable(resId,
                    WelravoApp.getAppContext()));
        } else {
            view.setBackground(DrawableUtils.getDrawable(resId,
                    WelravoApp.getAppContext()));
        }
    }

    /**
     * Marks an unread received message as read on its voice bar and applies the style for its message type.
     *
     * @param cbean
     * @param voiceBar
     */
    private void updateVoiceBarReadState(MessageBean cbean,
                                         ConvVoiceBarComponent voiceBar) {
        // Only unread received messages ("r" with readStatus 0) change. The bean's read status
        // itself is not updated here.
        if ("r".equalsIgnoreCase(cbean.getMessageFlow())
                && cbean.readStatus == 0) {
            if (voiceBar != null) {
                voiceBar.durationText.setTypeface(null, Typeface.NORMAL);
                // A "vsms" subtype gives style 3 and wins over contact type. Otherwise "tel" gives
                // 8, and anything else gives 2.
                int msgType = ("tel".equals(cbean.contactType)) ? 8 : 2;
                msgType = ("vsms".equalsIgnoreCase(cbean.messageSubtype)) ? 3
                        : msgType;
                voiceBar.applyStyle(msgType, cbean.isLocal(), cbean);
            }
        }
    }

    @Override
    public void onStatusChanged(String event, boolean success) {
        // VoIP call events need no handling on this screen
        switch (event) {
            case "ActionVoipCallAccepted":
                break;
            case "ActionVoipCallInit":
                break;
            case "ActionVoipCallCompleted":
                break;
            default:
                break;
        }
    }

    public void requestPermissions(int requestCode, String... permissions) {
        // The pending flag is cleared before the request is handed to the permission handler.
        isPermissionPending = false;
        RuntimePermissionHandler.requestPermissions(requestCode, this, this.permissionCallback, permissions);
    }

    private void bindRatingListener(RatingBar ratingBar, final Button send, final TextView textView) {
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // The float rating is truncated: 3.5 becomes 3, and 0.5 becomes 0, which disables
                // send and stores -1.
                int progress = (int) rating;
                if (progress > 0) {
                    send.setEnabled(true);
                    send.setTextColor(ContextCompat.getColor(ConversationActivity.this, R.color.rm_rating_dlg_btn_green));
                    ConversationActivity.this.permissionIndex = progress;
                } else {
                    send.setEnabled(false);
                    send.setTextColor(ContextCompat.getColor(ConversationActivity.this, R.color.setting_second_row));
                    ConversationActivity.this.permissionIndex = -1;
                }

                textView.setText(ConversationActivity.this.getQualityLabel(progress));
            }
        });
    }
}
