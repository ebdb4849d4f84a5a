package com.welravo.instavoice;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.ImageDetailBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.receiver.VoipCallInfoReceiver;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.MessageTextFormatter;
import com.welravo.instavoice.utility.MessageUtil;
import com.welravo.instavoice.utility.PlaybackHost;
import com.welravo.instavoice.utility.ProximityScreenController;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.ConvVoiceBarComponent;
import com.welravo.instavoice.views.ProgressWheel;

import java.io.File;
import java.util.ArrayList;

/**
 * Conversation screen. It lists the messages of one conversation and handles taps on them: opening
 * images, playing or downloading voice messages, showing locations and expanding long text.
 * refreshScreen may run many times for one instance.
 */
public class ConversationActivity extends BaseActivity implements TabHost.OnTabChangeListener, PlaybackHost, StatusListener, View.OnClickListener {

    /**
     * Static, so the value chosen in setupViews carries over to later instances until setupViews
     * runs again.
     */
    public static String messageLoadLimit = "25";
    /**
     * One-shot switch: a false value hides the loading text once, and refreshScreen then sets it
     * back to true.
     */
    public static boolean showLoadingText = true;
    protected boolean isResumed;
    MessageTextFormatter attachmentHelper;
    private ImageView senderExpandIcon;
    private ImageView closeImageView;
    private TextView senderExpandText;
    private ImageView currentPlayButton;
    private ProximityScreenController mediaSession;
    private String currentText = null;
    /**
     * The touch listener
     **/
    public View.OnTouchListener touchListener = null;
    public ArrayList<String> imagePaths = new ArrayList<>();
    public Handler uiHandler = new Handler();
    RelativeLayout inputLayout;
    String pendingText;
    int audioRoute;
    private boolean isSending;
    private LinearLayout footerLayout;
    private TextView labelText;
    private LinearLayout optionsLayout;
    private AlertDialog confirmDialog2;
    private ImageView recordButton;
    private ImageView callButton;
    private RelativeLayout recordLayout;
    private RelativeLayout editLayout;
    private Boolean autoPlayFlag;
    private boolean isEmptyState;
    private LinearLayout actionLayout;
    private ExtAudioRecorder audioRecorder;
    private ImageView backIcon;
    private ListView messageList;
    private TextView emptyText;
    private TextView dateText2;
    private LinearLayout footerLayout2;
    private TextView receiverCollapseText;
    private ImageView cancelIconView;
    private boolean canRefresh;
    private float touchStartY;
    private int recordingState;
    private VoipCallInfoReceiver voipReceiver;
    private int messageCount;
    private ConversationBean conversation;
    private boolean hasNewRecording;
    private ArrayList<BaseBean> messages;
    private boolean initialized;
    private ImageView attachIconView;
    private LinearLayout inputLayout2;
    private int conversationType;
    private View dividerView;
    private boolean isNewConversation;
    private boolean isHeadsetConnected;
    private boolean isFinishing;
    private AudioManager audioManager;
    private RelativeLayout emptyStateLayout;
    private GroupInfoBean groupInfo;
    private boolean isAudioPlaying;
    private boolean isPlayRequested;
    private boolean isAudioStarted;
    private LinearLayout bottomBarLayout;
    private int playingPosition;
    private String conversationTag;
    private boolean isConnected;
    private boolean isAnimating;
    private long lastClickTime;
    private boolean isPermissionPending;

    @Override
    protected void refreshScreen() {
        // One-shot skip: the flag is cleared before returning, so the next call loads normally.
        if (isPermissionPending) {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().logDebug(conversationTag + " : onResumePost() skipping onResume() load");
            }
            isPermissionPending = false;
            return;
        }

        int skipLoading = 0;
        // Created only when absent, because refreshScreen can run many times; repeated calls keep
        // a single controller and a single receiver.
        if (mediaSession == null) {
            mediaSession = new ProximityScreenController(this, this);
            mediaSession.startListening();
        }

        if (voipReceiver == null) {
            initVoipReceiver();
        }

        uiType = 5;
        initialized = true;

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        ChatListResult chatListResult = Engine.getInstance().getChatListManager().checkChatList(this);
        // checkEngineResponse maps this same result code to the no-messages text. Here the screen
        // shows an empty state with the input hidden, and returns before any intent handling.
        if (chatListResult.resultCode == -10005) {
            bindViews();

            isEmptyState = true;
            editLayout.setVisibility(View.INVISIBLE);
            recordButton.setVisibility(View.INVISIBLE);

            emptyText = (TextView) findViewById(R.id.inside_conversation_tv_no_conversation);
            emptyText.setVisibility(View.VISIBLE);
            // When showLoadingText is false, the text is hidden for this pass only and the flag is
            // re-armed.
            if (showLoadingText) {
                String loadingTextStr;
                loadingTextStr = getApplicationContext().getString(
                        R.string.loading);
                emptyText.setText(loadingTextStr);
            } else {// for not showing the text
                emptyText.setVisibility(View.GONE);
                showLoadingText = true;
            }

            return;
        } else {
            // While a new recording is pending, the intent extras are left alone, so SKIP_LOADING
            // is neither read nor removed.
            if (!hasNewRecording) {
                Intent intent = getIntent();
                if (intent != null) {
                    skipLoading = intent.getIntExtra("SKIP_LOADING", 0);
                    // Removing the extra makes it one-shot. The next refresh with the same intent
                    // reads 0 and goes through processIntent instead of sending again.
                    intent.removeExtra("SKIP_LOADING");
                }

                // A value of 0 loads through processIntent and 1 sends from the intent with
                // currentText. Any other value does neither.
                if (skipLoading == 0) {
                    processIntent();
                } else if (skipLoading == 1)
                    sendFromIntent(null, false, null, 0, currentText);
            }
        }

        setLongClickListeners();
        // Opening a conversation with a hidden receiver makes that receiver visible again.
        if (conversation != null && Engine.getInstance().getUserSettings().getHiddenUserIds().contains(conversation.receiverId)) {
            ChatTilesDataManager.getInstance().unhideUser(conversation.receiverId);
        }

        if (groupInfo == null) {
            groupInfo = Engine.getInstance().getProfileStore().findProfile(conversation.receiverId);
        }

        resetFlags();

        Engine.getInstance().directoryHelper.logScreen("Conversation");

        // Both branches reposition, so any system UI visibility change moves the record button.
        if (isConnected) {
            getWindow()
                    .getDecorView()
                    .setOnSystemUiVisibilityChangeListener(
                            new View.OnSystemUiVisibilityChangeListener() {

                                @Override
                                public void onSystemUiVisibilityChange(int visibility) {
                                    if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                                        positionRecordButton();
                                    } else {
                                        positionRecordButton();
                                    }
                                }
                            });
            // Positions the button once now, since the listener only fires on later changes.
            positionRecordButton();
            showTextInputWithKeyboard();
            hideKeyboard();
        }
    }

    /**
     * Returns the audio layout of a visible row: the sender layout when b is true, the receiver
     * layout otherwise, and null when the row is scrolled off. getChildAt counts only visible
     * children, so the adapter position is offset by the first visible one. Position 30 with 27
     * first visible gives child 3.
     */
    private LinearLayout getAudioLayout(int position, boolean b) {
        int firstVisiblePosition = messageList.getFirstVisiblePosition();
        View view = messageList.getChildAt(position - firstVisiblePosition);
        LinearLayout audioLayout = null;

        if (view != null) {
            if (b) {
                audioLayout = (LinearLayout) view.findViewById(R.id.conversation_SAAudio);
            } else {
                audioLayout = (LinearLayout) view.findViewById(R.id.conversation_RAAudio);
            }
        }
        return audioLayout;
    }

    @Override
    public void setupViews(Bundle bundle) {
        setContentView(R.layout.inside_conversation);
        // Stays -1 when the intent carries no such extra.
        Common.eventCount = getIntent().getIntExtra(Common.eventExtraKey, -1);
        int badgeCount = getIntent().getIntExtra("BADGE_COUNT", 0);
        // More than 25 unread loads up to 500 messages. A count of 26 gives "500", while 25 or a
        // missing extra gives "25".
        if (badgeCount > 25) {
            messageLoadLimit = "500";
        } else {
            messageLoadLimit = "25";
        }
        WelravoApp.getAppCore().markStart("ConversationActivity");
        trackScreen("Conversation Screen");
        attachmentHelper = MessageTextFormatter.getInstance();
        testService();
        setupRecordingOverlay();
    }

    /**
     * Returns true only for code 100, which also stores the messages and refreshes the image list.
     * Code 101 shows loading, -10005 shows no messages, and other codes change no text. The chat
     * view is resized for any non-null result; a null result is only logged.
     */
    private boolean checkEngineResponse(ChatListResult result) {
        boolean success = false;

        if (result != null) {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().logDebug("checkEngResp() : engine response code : "
                        + result.resultCode);
            }

            switch (result.resultCode) {
                case 100: {
                    messages = result.baseItems;

                    // messageCount keeps its old value when the result carries no list.
                    if (messages != null) {
                        messageCount = messages.size();
                    }
                    loadImageList();
                    success = true;
                }
                break;

                case -10005: {
                    emptyText.setText(getString(R.string.no_messages));
                }
                break;

                case 101: {
                    emptyText.setText(getString(R.string.loading));
                }
                break;
            }
            resizeChatView2();
        } else {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().logDebug(
                        "checkEngResp() : engine response null  ");
            }
        }

        return success;
    }

    private void shareText(String text, boolean ivChannelOnly) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.setType("text/plain");
        // Limits the chooser to that one package; otherwise any app handling text/plain is
        // offered.
        if (ivChannelOnly) {
            share.setPackage("com.welravo.ivchannels");
        }
        startActivity(Intent.createChooser(share, null));
    }

    /**
     * Sets permissionState, the route later passed to the audio player. It is 3 when requested
     * with a wired headset present and 2 for a Bluetooth headset. Otherwise it is 0 when speakerOn
     * is set and 1 when it is not. The Bluetooth check wins over the speaker setting.
     */
    private void updateSpeakerState(boolean isBackButtonOptionTapped) {
        if (Engine.DEBUG) {
            WelravoApp.getAppCore().logVerbose("setSpekerStateIamge");
        }

        // Cleared first so that only the wired headset path leaves it true.
        isFinishing = false;

        // A wired headset takes the audio route only when explicitly requested.
        if (isBackButtonOptionTapped
                && Common.isWiredHeadsetConnected(getApplicationContext())) {
            isFinishing = true;
            permissionState = 3;

            // Returns before the Bluetooth check, leaving isHeadsetConnected as it was.
            return;

        } else {
            isFinishing = false;
        }

        if (Common.isBluetoothHeadsetConnected(getApplicationContext())) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            isHeadsetConnected = true;
            permissionState = 2;
        } else {
            isHeadsetConnected = false;

            if (speakerOn)
                permissionState = 0;
            else
                permissionState = 1;

        }

    }

    /**
     * Handles a tap on list row position. Every item in messages must be a MessageBean, since each
     * one is cast. Taps are ignored while recordingState is 1, for negative positions, and when
     * there are no messages.
     */
    public void onListItemClick2(final int position) {
        if (Engine.DEBUG) {
            WelravoApp.getAppCore().logVerbose(
                    "onListItemClick() : ENTER + msgCount="
                            + messages.size());
        }
        if (recordingState == 1) {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().logDebug("");
            }
            return;
        }
        if (Engine.DEBUG) {
            WelravoApp.getAppCore().logVerbose(
                    "onListItemClick() : position:" + position);
        }

        ArrayList<MessageBean> favMessages = null;

        if (position > -1) {
            if (null == messages || messages.size() <= 0) {
                if (Engine.DEBUG) {
                    WelravoApp.getAppCore()
                            .logWarning("onListItemClick() : message bean list is null.");
                }
                return;
            }

            messageCount = messages.size();


            // In this mode positions index only the liked messages, so the bound becomes their
            // count. With 10 messages and 3 liked, only positions 0 to 2 are accepted.
            if (isNewConversation) {
                favMessages = new ArrayList<>();
                for (int i = 0; i < messageCount; i++) {
                    MessageBean mb = (MessageBean) messages.get(i);
                    if (mb.getLikedStatus() == 1) {
                        favMessages.add(mb);
                    }
                }
                messageCount = favMessages.size();
            }

            if (position >= messageCount) {
                if (Engine.DEBUG) {
                    WelravoApp.getAppCore().logWarning(
                            "onListItemClick() : invalid position :" + position
                                    + "messageCount : " + messageCount
                                    + "List size " + messages.size());
                }
                return;
            }

            if (position >= 0 && position < messages.size()) {

                MessageBean mb = null;

                if (isNewConversation) {
                    if (null != favMessages && favMessages.size() > 0) {
                        mb = (MessageBean) favMessages.get(position);
                    } else {
                        if (Engine.DEBUG) {
                            WelravoApp.getAppCore().logWarning(
                                    "onListItemClick() : invalid position :" + position
                                            + "messageCount : " + messageCount
                                            + "  favourite List size " + favMessages.size());
                        }
                        mb = null;
                    }
                } else {
                    mb = (MessageBean) messages.get(position);
                }


                if (null == mb) {
                    if (Engine.DEBUG) {
                        WelravoApp.getAppCore().logWarning(
                                "onListItemClick(): Could not find the message for position"
                                        + position);
                    }
                    return;
                }

                // Sent messages in state 3 post an engine event instead of opening content, but
                // only while the device is online. When the row is visible, its date view is
                // picked by content type, and a missing one ends the tap without the event.
                if (Common.isDeviceOnline(getApplicationContext())
                        && mb.getMessageState() == 3
                        && "s".equalsIgnoreCase(mb.getMessageFlow())) {
                    final int firstVisiblePosition = messageList
                            .getFirstVisiblePosition();
                    final View view = messageList.getChildAt(position
                            - firstVisiblePosition);
                    if (view != null) {

                        if ("t".equalsIgnoreCase(mb.getMessageContentType())) {
                            dateText2 = (TextView) view
                                    .findViewById(R.id.conv_sender_msgDate);

                        } else if ("i".equalsIgnoreCase(mb.getMessageContentType()))
                            dateText2 = (TextView) view
                                    .findViewById(R.id.conversation_SItextDate);
                        else
                            dateText2 = (TextView) view
                                    .findViewById(R.id.conversation_SAtextDate);

                        if (dateText2 == null) {
                            return;
                        }
                    }
                    Engine.getInstance().addEngineEvent2(1, 64, null);
                } else if (mb.getMessageContentType().equalsIgnoreCase("i")) {
                    // One-shot: a pending play request consumes this tap and is cleared.
                    if (isPlayRequested) {
                        isPlayRequested = false;
                        return;
                    }

                    String msgContent = mb.getMessageContent();
                    ArrayList<ImageDetailBean> impBeanList = Engine.getInstance().getPresence()
                            .parseImageJson(msgContent).getImageDetailBean();
                    int totalImages = impBeanList.size();
                    ArrayList<String> idList = new ArrayList<String>();
                    ImageDetailBean imageBean;
                    boolean isImageDownloaded = true;
                    String selectedImagePath = null, selectedIndexImagePath = null, imageFName = null;
                    long fileSize = 0L;
                    for (int i = 0; i < totalImages; i++) {
                        imageBean = impBeanList.get(i);
                        if (Engine.DEBUG) {
                            WelravoApp.getAppCore().logVerbose(
                                    "json msg content " + msgContent);
                        }
                        boolean isImageExist;
                        File filepos;
                        if (imageBean.isLocal) {
                            selectedIndexImagePath = imageBean.filePath;
                            filepos = new File(selectedIndexImagePath);
                            isImageExist = true;
                        } else {
                            imageFName = imageBean.fileName;
                            // A remote image without a name, or one already in cachedStringList,
                            // ends the whole tap, not just this image.
                            if (imageFName == null) {
                                return;
                            }
                            if (Common.cachedStringList.contains(imageFName))
                                return;

                            // Looks in the storage directory first and falls back to the media
                            // directory.
                            selectedIndexImagePath = Common.getStorageDir()
                                    + "/" + imageFName;
                            filepos = new File(selectedIndexImagePath);
                            if (!filepos.exists()) {
                                selectedIndexImagePath = Common.getMediaDir() + "/"
                                        + imageFName;
                                filepos = new File(selectedIndexImagePath);
                                if (!filepos.exists())
                                    isImageExist = false;
                                else
                                    isImageExist = true;

                            } else
                                isImageExist = true;

                            String fileSizeStr = imageBean.fileSize;
                            if (fileSizeStr != null)
                                fileSize = Long.parseLong(fileSizeStr);
                        }
                        if (Engine.DEBUG)
                            WelravoApp.getAppCore().logVerbose("Image details onListItemClick messageid " + selectedIndexImagePath);
                        // The whole message content is queued once per missing image, so the same
                        // content can appear more than once in idList.
                        if (isImageExist == false
                                && Common.cachedStringList
                                .contains(imageFName) == false) {
                            idList.add(msgContent);
                        }


                        // A file shorter than its declared size counts as partly downloaded, and
                        // the viewer is then not opened. Celebrity messages are exempt.
                        if (fileSize != 0L && filepos.length() < fileSize
                                && !mb.messageType.equals("celebrity")) {
                            if (Engine.DEBUG)
                                WelravoApp.getAppCore().logVerbose("Image size found " + fileSize + ", downloaded size " + filepos.length());
                            isImageDownloaded = false;
                        } else {
                            isImageDownloaded = true;
                        }

                        // Without a matching selectedIndex, the path of the last image in the loop
                        // is used.
                        int selectedIndex = Common.selectedIndex;
                        if (selectedIndex != -1 && i == selectedIndex) {
                            selectedImagePath = selectedIndexImagePath;
                        }
                    }
                    // Any missing image turns the tap into a download request. The viewer opens
                    // only when every image is present.
                    if (idList.size() > 0) {
                        if (Common.isDeviceOnline(getApplicationContext())) {
                            int firstVisiblePosition = messageList
                                    .getFirstVisiblePosition();
                            View child = messageList.getChildAt(position
                                    - firstVisiblePosition);
                            ProgressWheel pb = null;
                            ImageView imageView = null;
                            if (child != null) {
                                // Receiver rows use flow "r" and sender rows use "s"; each has its
                                // own progress and download icon views.
                                if (mb.getMessageFlow().equals("r")) {
                                    pb = (ProgressWheel) child
                                            .findViewById(R.id.conversation_downloadimageprogress);
                                    imageView = (ImageView) child
                                            .findViewById(R.id.conversation_RIImagedownload);
                                } else if (mb.getMessageFlow().equals("s")) {
                                    pb = (ProgressWheel) child
                                            .findViewById(R.id.conversation_sender_downloadimageprogress);
                                    imageView = (ImageView) child
                                            .findViewById(R.id.conversation_SIImagedownload);
                                }
                                imageView.setVisibility(View.GONE);
                            }
                            // Download only while more than 2 units of storage are free
                            if (Common.getAvailableStorageMb() > 2L) {
                                Common.setProgressVisible(pb, true);
                                Common.startImageDownload2(idList,
                                        getApplicationContext(), true, pb);
                            } else {
                                imageView.setVisibility(View.VISIBLE);
                                showToast(getString(R.string.low_memory), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 2);
                            }
                        } else {
                            showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.BOTTOM, false, 0);
                        }
                        return;
                    }
                    if (selectedImagePath == null)
                        selectedImagePath = selectedIndexImagePath;
                    if (isImageDownloaded) {
                        Intent intent = new Intent(this, PopUpImage.class);
                        intent.putExtra("imageName", selectedImagePath);
                        // imagePaths grows across taps without duplicates and is handed to the
                        // viewer as the gallery list.
                        if (!imagePaths.contains(selectedImagePath)) {
                            imagePaths.add(selectedImagePath);
                        }
                        if (imagePaths.size() > 0) {

                            intent.putStringArrayListExtra("imageList", imagePaths);
                        }
                        startActivity(intent);
                    }
                } else if (mb.getMessageContentType().equalsIgnoreCase("a")) {
                    isPlayRequested = false;
                    // State 1 means the message is still in transit. The toast reads saving for
                    // conversationType 3 and sending otherwise, and nothing plays.
                    if (mb.messageState == 1) {
                        String str;
                        if (conversationType != 3) {
                            str = getResources().getString(
                                    R.string.sending);
                        } else {
                            str = getResources().getString(
                                    R.string.saving);
                        }
                        showToast(str, Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 2);
                        return;
                    }
                    if (Engine.DEBUG) {
                        WelravoApp.getAppCore().logVerbose(
                                "onListItemClick() : message type is audio.");
                    }
                    MessageBean bean;
                    bean = mb;
                    // The result selects sender or receiver views in the lookups below.
                    isAnimating = bean.getMessageFlow().equalsIgnoreCase(pendingText);

                    ConvVoiceBarComponent voiceBar = getVoiceBar(position);
                    TextView durationView = getDurationView2(position, isAnimating);

                    LinearLayout audioLayout = getAudioLayout(position, isAnimating);

                    if (runtimePermissions == null) {
                        runtimePermissions = AudioPlayer.getInstance();
                    }
                    // A tap while the player is running takes one of two paths. If isAudioPlaying
                    // is set, it opens the dialog for the current playback. Otherwise it stops
                    // playback and the progress of the row that was playing.
                    if (runtimePermissions.isPlaying()) {
                        if (isAudioPlaying) {

                            if (playingPosition != -1) {

                                currentPlayButton = getLikeImageView(playingPosition, isAnimating);

                                if (currentPlayButton != null) {
                                    currentPlayButton
                                            .setImageResource(R.drawable.audio_play);
                                }
                            }
                            showLeaveGroupDialog(runtimePermissions.isPaused());
                        } else {
                            isAudioStarted = false;
                            runtimePermissions.stop();
                            if (playingPosition == -1) {
                                ConvVoiceBarComponent.cancelPendingUpdate(uiHandler);
                            } else if (playingPosition != position) {
                                ConvVoiceBarComponent prevVoiceBar = getVoiceBar(playingPosition);
                                if (prevVoiceBar != null) {
                                    mb.voicePlayDuration = prevVoiceBar.stopPlayback(uiHandler, true);
                                }
                            } else {
                                ConvVoiceBarComponent currentVoiceBar = getVoiceBar(position);
                                if (currentVoiceBar != null) {
                                    mb.voicePlayDuration = currentVoiceBar.stopPlayback(uiHandler, false);
                                }
                            }

                            // A second click on the playing message only stops it
                            if (lastClickTime == mb.getMessageId()) {
                                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
                                return;
                            }

                        }

                    } else {
                        // The previous row's bar is reset only when a different row was playing.
                        runtimePermissions.stop();
                        if (playingPosition != -1
                                && playingPosition != position) {

                            ConvVoiceBarComponent prevVoiceBar = getVoiceBar(playingPosition);
                            if (prevVoiceBar != null) {
                                prevVoiceBar.resetPlayer();
                            }
                        }
                    }

                    String messageFileLocation = null;
                    boolean messageLocal = false;
                    messageLocal = bean.isLocal();
                    // With an empty local path nothing plays, but the click id and position below
                    // are still recorded.
                    if (messageLocal) {
                        messageFileLocation = bean.getMessageLocalPath();
                        if (!TextUtils.isEmpty(messageFileLocation)) {
                            applyAudioColor(durationView, audioLayout, attachIconView, bean);
                            isAudioStarted = true;
                            // Duration is stored in seconds and passed to the player in
                            // milliseconds, so 7 becomes 7000.
                            runtimePermissions.play(permissionState, messageFileLocation,
                                    bean.getVoicePlayDuration() * 1000, getApplicationContext());

                            playingPosition = position;
                            voiceBar.startPlayback(uiHandler, bean);
                            updateVoiceBarReadState(bean, voiceBar);

                            onResetTouch();
                            // Only received messages get a read count, but the read state is saved
                            // for both flows.
                            boolean unread = bean.getMessageFlow().equalsIgnoreCase("r");
                            if (unread) {
                                bean.setMessageReadCount(1);
                            }
                            Engine.getInstance().getChatListManager().updateReadState(bean);
                        }
                    } else {
                        // Offline taps return before lastClickTime and playingPosition change.
                        if (!Common.isDeviceOnline(getApplicationContext())) {
                            showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP, false, 0);
                            return;
                        }

                        MessageUtil.startAudioDownload(bean.messageId,
                                bean.messageContent, bean.messageFlow, getApplicationContext(), false,
                                bean.mediaFormat, false, bean.messageType);
                        if (voiceBar != null) {
                            voiceBar.setDownloadProgressBarVisibility(View.VISIBLE);
                        }
                    }
                    // Holds the message id, which the next tap compares to detect a repeat tap on
                    // the same message.
                    lastClickTime = mb.getMessageId();
                    playingPosition = position;

                } else {
                    String messagesubType = mb.messageSubType;
                    if (mb.isLocation) {
                        // Only content containing mapContent opens the map; other location content
                        // shows an invalid-location toast.
                        if (mb.getMessageContent().contains("mapContent")) {
                            Intent intent = new Intent(this,
                                    LocateInGoogleMap.class);
                            intent.putExtra(LocateInGoogleMap.modeExtra, 0);
                            intent.putExtra(LocateInGoogleMap.locJsonExtra,
                                    mb.messageContent);
                            startActivity(intent);
                        } else {
                            showToast(
                                    getResources().getString(
                                            R.string.invalid_loc),
                                    Gravity.BOTTOM, false, 1);
                        }
                    } else if (messagesubType != null
                            && messagesubType
                            .equals("loc_share_disabled")
                            && mb.messageFlow.equals("s")) {
                        showLocationDialog();
                    } else {
                        // Only long text messages can be expanded or collapsed
                        if (mb.getMessageContent() == null
                                || mb.getMessageContent().length() < 320) {
                            return;
                        }
                        if (position > -1) {
                            int firstVisiblePosition = messageList
                                    .getFirstVisiblePosition();
                            View child = messageList.getChildAt(position
                                    - firstVisiblePosition);
                            if (child != null) {

                                String f = mb.getMessageFlow();
                                String n = Engine.getInstance().getUserSettings().ownNumber;
                                // A flow equal to the user's own number picks the sender row
                                // views. The current expanded or collapsed state is read from the
                                // view tag.
                                if (f.equals(n)) {
                                    senderExpandIcon = (ImageView) child
                                            .findViewById(R.id.conv_sender_expandCollapseIcon);
                                    senderExpandText = (TextView) child
                                            .findViewById(R.id.conv_sender_expandCollapseText);
                                    TextView textMsg = (TextView) child
                                            .findViewById(R.id.conv_sender_textMsg);
                                    String whatStr = (String) senderExpandIcon.getTag();
                                    toggleMessageText(whatStr, senderExpandText,
                                            senderExpandIcon, textMsg, mb);
                                } else {
                                    footerLayout2 = (LinearLayout) child
                                            .findViewById(R.id.conversation_RTtextCollapseLayout);
                                    receiverCollapseText = (TextView) child
                                            .findViewById(R.id.conversation_RTtextCollapseText);
                                    cancelIconView = (ImageView) child
                                            .findViewById(R.id.conversation_RTtextCollapseIcon);
                                    TextView textMsg = (TextView) child
                                            .findViewById(R.id.conversation_RTtextMsg);
                                    String whatStr = (String) footerLayout2
                                            .getTag();
                                    toggleMessageLayout(footerLayout2,
                                            receiverCollapseText,
                                            cancelIconView, textMsg, whatStr, mb.getMessageContent(), mb);
                                }
                            }
                        }
                    }
                }
            } else {
                if (Engine.DEBUG) {
                    WelravoApp.getAppCore().logWarning(
                            "onListItemClick() : position : " + position
                                    + "message list size :" + messages.size());
                }
            }
        }
        if (Engine.DEBUG) {
            WelravoApp.getAppCore().logVerbose(
                    "onListItemClick() : EXIT + msgCount="
                            + messages.size());
        }
    }

}
