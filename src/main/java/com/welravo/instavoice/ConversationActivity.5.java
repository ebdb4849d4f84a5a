package com.welravo.instavoice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.adapter.ConversationListAdapter;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.ImageDetailBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.constants.StringSets;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.MessageTextFormatter;
import com.welravo.instavoice.utility.PlaybackHost;
import com.welravo.instavoice.utility.StatusListener;
import app.logging.FileLogger;

import java.io.File;
import java.util.ArrayList;

public class ConversationActivity extends BaseActivity implements
        TabHost.OnTabChangeListener, PlaybackHost, StatusListener, View.OnClickListener {

    private static final int MAX_TEXT_MESSAGE_CHARS = 8000;
    private static final int IDLE_STATE = 0;
    private static final int RECORDING_STATE = 1;
    private static final int EDIT_STATE = 2;
    private final static int CALL_TYPE_CONVERSATION = 4;
    /**
     * Static, so shared by every instance of this activity. The has... checks iterate it and need
     * it non-null, with a non-null messageType on each entry.
     */
    public static ArrayList<MessageBean> selectedMessages;
    public static boolean isActive = true;
    private static int currentUserId;
    RelativeLayout inputLayout;
    View headerView;
    private int keyboardHeight;
    Toolbar singleOptToolbar;
    AppCompatImageView deleteButton;
    AppCompatImageView copyButton;
    AppCompatImageView micIconView;
    AppCompatImageView callButton2;
    AppCompatImageView attachButton;
    AppCompatImageView documentIconView;
    private ImageView closeImageView;
    private Boolean flagA;
    private Boolean isHistoryLoaded;
    int listPosition;
    ViewGroup contentContainer;
    int durationSeconds;
    MessageTextFormatter attachmentHelper;
    int audioRoute;
    Dialog optionsDialog;
    public View.OnTouchListener touchListener = null;
    public ArrayList<String> imagePaths = new ArrayList<>();
    public Handler uiHandler = new Handler();
    boolean hasMessages;
    private int inputMode;
    private int currentLength;
    private int leftMarginState;
    private int inputState;
    private boolean finishOnSend;
    private ImageView callButton;
    private ImageView sendIcon;
    private ImageView recordButton;
    private LinearLayout attachLayout;
    private LinearLayout bottomLayout;
    private LinearLayout footerLayout;
    private LinearLayout attachLayout2;
    private LinearLayout attachLayout3;
    private RelativeLayout attachLayout4;
    private LinearLayout cancelLayout2;
    private LinearLayout footerLayout2;
    private LinearLayout actionLayout;
    private RelativeLayout editLayout;
    private RelativeLayout recordLayout;
    private RelativeLayout attachPanel;
    private RelativeLayout chatContainer;
    private TextView statusTextView;
    private TextView dateText;
    private TextView emptyText;
    private TextView durationView;
    private TextView profileNameView;
    private EditText messageInput;
    private ListView messageList;
    private RelativeLayout.LayoutParams layoutParams;
    private MessageBean selectedMessage;
    private ArrayList<BaseBean> messages;
    private String lastCreditWarningGroupId;
    private int messageCount;
    private PopupWindow popupWindow;
    private boolean initialized;
    private boolean hasNewRecording;
    private float touchStartY;
    private float scrollOffset;
    private boolean canRefresh;
    private LinearLayout bottomBar3;
    private ConversationBean conversation;
    private ProfileBean contactProfile;
    private boolean isCallActive;
    private boolean isNewConversation;
    private boolean isSending;
    private boolean isDisplayingCall;
    private Dialog callDialog;
    private LinearLayout attachmentLayout;
    private AlertDialog alertDialog6;
    private AlertDialog confirmDialog;
    private AlertDialog infoDialog;
    private LinearLayout buttonRowLayout;
    private LinearLayout attachmentPanel;
    private int recordingState;
    private ImageView cancelIconView;
    private LinearLayout attachmentBar;
    private RelativeLayout recordingLayout;
    private boolean attachmentMode;
    private int attachmentIndex;
    private RelativeLayout chatOverlay;
    private ImageView attachIconView;
    private int conversationType;
    private ConversationListAdapter messageAdapter;
    private Handler handler;
    private Handler delayHandler;
    private Dialog contextDialog;
    private ImageView smileyButton;
    private PowerManager.WakeLock wakeLock;
    private boolean isEditing;
    private boolean hasMissedCall2;
    private View loadingView;
    private TextWatcher inputTextWatcher;
    private boolean isPermissionPending;
    private boolean autoPlayFlag;

    /**
     * True if any selected message is an image ("i") with mediaFormat set, not "A", and no
     * annotation. A null mediaFormat short-circuits before messageContentType is read.
     */
    private boolean hasPendingInterrupt() {
        for (MessageBean messageBean : selectedMessages) {
            if (messageBean.mediaFormat != null
                    && !messageBean.mediaFormat.equals("A") && (messageBean.annotation == null
                    || messageBean.annotation.equals(""))
                    && messageBean.messageContentType.equalsIgnoreCase("i")) {
                return true;
            }

        }
        return false;
    }

    /**
     * True for any selected message typed "mc", "voip_out" or "voip", ignoring case.
     */
    private boolean hasMissedCall() {
        for (MessageBean messageBean : selectedMessages) {
            if (messageBean.messageType.equalsIgnoreCase("mc")) {
                return true;
            } else if (messageBean.messageType.equalsIgnoreCase("voip_out")
                    || messageBean.messageType.equalsIgnoreCase("voip")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the popup before the options dialog; true if either is showing.
     */
    private boolean isAnyDialogShowing() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return popupWindow.isShowing();
        }
        if (optionsDialog != null && optionsDialog.isShowing()) {
            return optionsDialog.isShowing();
        }
        return false;
    }

    /**
     * True for "iv" messages with content type "t" or "i"; "iv" audio is counted by hasActiveVoice
     * instead.
     */
    private boolean hasVoiceMessage() {

        for (MessageBean messageBean : selectedMessages) {

            if (messageBean.messageType.equalsIgnoreCase("iv")
                    && messageBean.messageContentType.equalsIgnoreCase("t")) {
                return true;
            } else if (messageBean.messageType.equalsIgnoreCase("iv")
                    && messageBean.messageContentType.equalsIgnoreCase("i")) {
                return true;
            }
        }

        return false;
    }

    private boolean hasVoiceSms() {
        for (MessageBean messageBean : selectedMessages) {

            if (messageBean.messageType.equalsIgnoreCase("vsms")) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for audio ("a") messages of type "iv" or "vb".
     */
    private boolean hasActiveVoice() {
        for (MessageBean messageBean : selectedMessages) {

            if ((messageBean.messageType.equalsIgnoreCase("iv")
                    || messageBean.messageType.equalsIgnoreCase("vb"))
                    && messageBean.messageContentType.equalsIgnoreCase("a"))
                return true;

        }
        return false;
    }

    private void createTouchListener() {
        touchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // ACTION_DOWN has no break. Unless a dialog is open, it falls through into the
                // ACTION_MOVE handling, so a press already records touchStartY and can arm
                // canRefresh. The listener always returns false, so the list still receives every
                // event for scrolling and clicks.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        resetAttachmentIcon();

                        if (isAnyDialogShowing()) {

                            resetLinkMovement();
                            return false;
                        }

                    case MotionEvent.ACTION_MOVE:
                        if (conversationType == CALL_TYPE_CONVERSATION)
                            return false;

                        // isEditing marks a gesture in progress. Only its first DOWN/MOVE records
                        // touchStartY, and ACTION_UP clears the flag for the next gesture.
                        if (!isEditing) {
                            touchStartY = event.getY();
                            isEditing = true;
                            if (!flagA) {

                                if (messageList.getFirstVisiblePosition() == 0)
                                    canRefresh = true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        isEditing = false;
                        scrollOffset = event.getY();
                        // Pulled down at the top of the list
                        if ((touchStartY - scrollOffset) < -30) {
                            // Example: down at y=100 and up at y=150 gives 100 - 150 = -50, past
                            // the -30 threshold. Padding is adjusted only if the list is still at
                            // its first row and canRefresh was armed when the gesture started.
                            if (messageList.getFirstVisiblePosition() == 0
                                    && canRefresh) {

                                adjustLoadingPadding();

                            }
                        }
                    // ACTION_UP falls through into these cases, which only break.
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    default:
                        break;
                }

                return false;
            }
        };
    }


    private void loadImageList() {
        if (Engine.DEBUG) {
            WelravoApp.getLogger()
                    .debug("Image reached loadImageList ");
        }
        imagePaths.clear();
        if (messages == null) {
            return;
        }
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            // Every entry of messages is cast to MessageBean; any other BaseBean here throws
            // ClassCastException.
            MessageBean messageBean = (MessageBean) messages.get(i);
            if (messageBean.getMessageContentType().equals("i")) {
                String messageflow = messageBean.getMessageFlow();
                String messagecontent = messageBean.getMessageContent();
                ArrayList<ImageDetailBean> imageBeanResponse = Engine.getInstance().getPresence()
                        .getImageBean(messagecontent).getImageDetailBean();
                // An image message with no detail entries returns from the whole method. Messages
                // after it add no paths, and imagePaths keeps what was gathered so far.
                if (imageBeanResponse == null || imageBeanResponse.size() < 1) {
                    return;
                }
                // Stays set for the remaining images of this message once one is found locally
                boolean resolved = false;
                for (ImageDetailBean detailBean : imageBeanResponse) {
                    long size1 = 0;
                    if (detailBean.fileSize != null) {
                        // fileSize must be numeric when present, or Long.parseLong throws
                        // NumberFormatException. A missing size leaves 0, which skips the length
                        // checks below.
                        size1 = Long.parseLong(detailBean.fileSize);
                    }


                    if (messageflow
                            .equals(Engine.getInstance().getSession().currentFlow)) {
                        // Sent images use their recorded filePath directly, without checking that
                        // the file exists.
                        if (detailBean.isSent) {

                            if (Engine.DEBUG) {
                                WelravoApp.getLogger()
                                        .debug("Image found as sentFile ");
                            }

                            // The contains checks keep each path once, however many messages refer
                            // to it.
                            if (!imagePaths.contains(detailBean.filePath))
                                imagePaths.add(detailBean.filePath);

                            resolved = true;


                        } else {

                            if (detailBean.fileName != null) {
                                File filepath = new File(Common.getMediaDir(),
                                        detailBean.fileName);
                                if (filepath.exists()) {
                                    if (Engine.DEBUG) {
                                        WelravoApp.getLogger()
                                                .debug("Image found in sentFolder ");
                                    }


                                    // In the media dir, a file counts only if its length equals
                                    // fileSize and the message is not "celebrity". With no size,
                                    // any existing file counts. resolved is set either way, so the
                                    // storage dir below is not tried for this image.
                                    if (size1 != 0) {


                                        if (size1 == filepath.length()
                                                && !messageBean.messageType
                                                .equals("celebrity"))
                                            if (!imagePaths
                                                    .contains(filepath
                                                            .toString()))
                                                imagePaths.add(filepath
                                                        .toString());
                                    } else {

                                        if (!imagePaths.contains(filepath.toString()))
                                            imagePaths.add(filepath.toString());
                                    }


                                    resolved = true;
                                }


                            }

                        }
                    }


                    if (!resolved) {
                        if (detailBean.fileName != null && Common.getStorageDir() != null) {
                            File filepath = new File(Common.getStorageDir(),
                                    detailBean.fileName);
                            if (filepath.exists()) {
                                if (Engine.DEBUG) {
                                    WelravoApp.getLogger()
                                            .debug("Image found in IVFolder ");
                                }


                                if (size1 != 0) {

                                    // In the storage dir the rule is looser: a length match or a
                                    // "celebrity" message is enough.
                                    if (size1 == filepath.length() || messageBean.messageType.equals("celebrity")) {

                                        if (!imagePaths
                                                .contains(filepath.toString()))
                                            imagePaths.add(filepath.toString());

                                    }
                                } else {


                                    if (!imagePaths
                                            .contains(filepath.toString()))
                                        imagePaths.add(filepath.toString());


                                }
                            } else {
                                if (Engine.DEBUG) {
                                    WelravoApp.getLogger()
                                            .debug("Image not found");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void copyMessagesToClipboard() {
        int sdk = android.os.Build.VERSION.SDK_INT;
        String messgTxt = buildSavedText(false, true);
        // The toast is shown before the copy happens. Below Honeycomb, the older
        // android.text.ClipboardManager is used; later versions set a ClipData.
        Toast.makeText(getApplicationContext(), "Messages copied to Clipboard.", Toast.LENGTH_SHORT).show();
        if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
            ((ClipboardManager) getSystemService("clipboard")).setText(messgTxt);
        } else {
            ((android.content.ClipboardManager) getSystemService("clipboard"))
                    .setPrimaryClip(ClipData.newPlainText("clipboard", messgTxt));

        }
    }

    private void deleteMessages() {
        // refreshAdapter empties selectedMessages through clearMessageList, so processSelected
        // must run first, while the list is still filled.
        updateSelectedCount();
        Engine.getInstance().getSessionModule().processSelected(null, selectedMessages, getApplicationContext(),
                getString(R.string.button_delete));
        refreshAdapter();
    }

    private void withdrawMessages() {
        // The same order applies here: process the selection before refreshAdapter clears it.
        Engine.getInstance().getSessionModule().processSelected(true, selectedMessages, getApplicationContext(),
                getResources().getString(R.string.with_draw));
        refreshAdapter();
    }

    private void setupTextWatcher() {
        // The watcher is built only once, but every call adds it to messageInput again. Two calls
        // would run each callback twice per edit.
        if (inputTextWatcher == null) {
            inputTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                    // Records the length before the edit, so afterTextChanged can detect the field
                    // going from empty to non-empty or back.
                    leftMarginState = s.length();

                }

                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                    int length = messageInput.getText().toString().length();
                    // The limit toast repeats on every edit while the text is at or over
                    // MAX_TEXT_MESSAGE_CHARS; nothing here truncates the text.
                    if (length >= MAX_TEXT_MESSAGE_CHARS) {
                        showToast(getResources().getString(R.string.textMsgLimit,
                                String.valueOf(MAX_TEXT_MESSAGE_CHARS)), 49, false, 0);

                    }


                }

                public void afterTextChanged(Editable s) {
                    currentLength = s.length();

                    // Only two transitions act. Empty to text sets IDLE_STATE and then notifies.
                    // Text to empty notifies and then sets RECORDING_STATE, unless inputState is
                    // EDIT_STATE. Edits that keep the length above zero change nothing here.
                    if (leftMarginState == 0 && currentLength > 0) {
                        inputState = IDLE_STATE;
                        testServiceNotify();
                    } else if (leftMarginState > 0 && currentLength == 0) {
                        if (inputState != EDIT_STATE) {
                            testServiceNotify();
                            inputState = RECORDING_STATE;
                        }
                    }

                    if (attachmentHelper.isActive()
                            && !attachmentHelper.isBusy()
                            && attachmentMode) {
                        // attachmentMode is cleared before s is changed. Editing the Editable
                        // inside afterTextChanged calls this watcher again, and the cleared flag
                        // stops that nested call from inserting or formatting a second time.
                        attachmentMode = false;

                        // attachmentIndex -1 means no smiley insertion is pending. It is set back
                        // to -1 after either path.
                        if (attachmentIndex >= 0) {
                            insertSmiley(s);
                        } else {
                            attachmentHelper.format(s,
                                    getApplicationContext());
                        }
                        attachmentIndex = -1;
                    }

                }
            };
        }
        if (messageInput != null)
            messageInput.addTextChangedListener(inputTextWatcher);

    }


    private void showMediaButtons() {
        deleteButton.setVisibility(View.VISIBLE);
        copyButton.setVisibility(View.GONE);
        micIconView.setVisibility(View.GONE);
        callButton2.setVisibility(View.GONE);
        attachButton.setVisibility(View.GONE);
        documentIconView.setVisibility(View.GONE);
    }

    private void onProfileClicked() {
        // Header clickability is turned off on entry, and nothing in this method restores it.
        // isDisplayingCall blocks repeat taps.
        actionLayout.setClickable(false);
        bottomBar3.setClickable(false);
        profileNameView.setClickable(false);
        closeImageView.setClickable(false);
        if (isDisplayingCall)
            return;

        if (Engine.DEBUG) {
            WelravoApp.getLogger()
                    .debug("onClick() : ll_profile clicked");
        }
        // Receiver type "g" requests group info. Otherwise, contacts with id -1 or -2 are skipped.
        if (!TextUtils.isEmpty(conversation.receiverId)
                && conversation.receiverType.equals("g")) {
            requestGroupInfo();
        } else if (contactProfile.contactId != -1L
                && contactProfile.contactId != -2L
                && !isDisplayingCall) {
            isDisplayingCall = true;
            MessageBean msgBean = conversation.lastMsgBean;
            if (msgBean != null) {
                String fromPhone = msgBean.fromPhone;
                if (fromPhone != null
                        && StringSets.firstSet.contains(fromPhone)) {
                    return;
                }
            }

            // placeholder holds the receiver id before fetchProfile starts.
            ProfileContactInfo.placeholder = "" + conversation.receiverId;
            Engine.getInstance()
                    .getProfileManager()
                    .fetchProfile(String.valueOf(contactProfile.contactId));
        }
    }

    private void processIntent() {

        Intent intent = getIntent();
        String userID = "";

        currentUserId = Engine.getInstance().getSession()
                .getCurrentUserId();
        userMode = currentUserId;
        if (intent != null
                && !TextUtils.isEmpty(intent.getStringExtra("IV_USER_ID"))) {
            userID = intent.getStringExtra("IV_USER_ID");
            // The extra is removed once read. Running this again for the same intent keeps the
            // current conversation instead of clearing and reloading it.
            intent.removeExtra("IV_USER_ID");
            // When switching conversation, old messages and session history are dropped and the
            // loading text is shown until the reload fills the list.
            if (messages != null && messages.size() > 0) {
                messages.clear();
                Engine.getInstance().getSessionModule()
                        .clearHistory();
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(getApplicationContext().getString(
                        R.string.loading));
            }
            conversation = Engine.getInstance().getSessionModule()
                    .getConversation(userID);
            if (null != conversation) {
                Engine.getInstance().getSessionModule()
                        .markRead(conversation);
                Engine.getInstance().getSessionModule()
                        .setConversationMode(1);
            }
            Engine.getInstance().getSessionModule()
                    .reloadMessages();
        } else {
            conversation = Engine.getInstance().getSessionModule()
                    .getCurrentConversation();
        }

        isSending = false;

        initFromIntent();

        // userMode 1 turns the speaker off and puts audio in MODE_NORMAL.
        if (userMode == 1) {
            speakerOn = false;
            ((AudioManager) getSystemService("audio"))
                    .setMode(AudioManager.MODE_NORMAL);
        }

        isNewConversation = false;
        // Failures while loading the chat list are logged and reported to Crashlytics, not
        // rethrown, so the rest of the setup still runs.
        try {
            // Passes whether this conversation's receiver matches the IV_USER_ID extra, ignoring
            // case.
            if (null != conversation && conversation.getReceiverId() != null)
                loadChatList2(conversation.getReceiverId().equalsIgnoreCase(userID));
        } catch (Exception e) {
            if (Engine.DEBUG) {
                WelravoApp.getLogger()
                        .error("ConversationActivity.processData() Exception : "
                                + e);
            }
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(conversation.receiverId)
                && conversation.receiverType.equals("g")) {
            Engine.getInstance().getGroupManager()
                    .fetchGroupInfo(conversation.receiverId);
        }
        hideKeyboardAfterInit();
        Common.cancelNotification(getApplicationContext(), 555);
        isActive = true;
        resetAttachmentIcon();

        // IS_NOTIFY_CLICK is removed after handling, so the notification reset and dialog
        // dismissals happen once per tap. Dismissed dialogs are nulled so later checks see them as
        // gone.
        if (intent
                .getBooleanExtra(
                        "IS_NOTIFY_CLICK",
                        false)) {
            Engine.getInstance().getSessionModule()
                    .resetNotifications();
            dismissWelcomeDialog();
            intent.removeExtra("IS_NOTIFY_CLICK");
            if (alertDialog6 != null && alertDialog6.isShowing()) {
                alertDialog6.dismiss();
                alertDialog6 = null;
            }
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
            // callDialog is dismissed whenever it exists, showing or not.
            if (this.callDialog != null) {
                callDialog.dismiss();
                callDialog = null;
            }
            if (contextDialog != null && contextDialog.isShowing()) {
                contextDialog.dismiss();
                contextDialog = null;
            }
        }


        resetMessageList();


        processInterruptMessages();

        updateSpeakerState(hasMissedCall2);

        // If the text editor was visible, the cursor moves to the end and the recorder is hidden.
        // With attachmentHelper active, focus returns only while the attach panel is hidden.
        if (null != editLayout
                && editLayout.getVisibility() == View.VISIBLE) {
            Selection.setSelection(messageInput.getText(), messageInput
                    .getText().toString().length());
            recordLayout.setVisibility(View.GONE);
            if (attachmentHelper.isActive()) {
                if (attachPanel.getVisibility() != View.VISIBLE) {
                    messageInput.requestFocus();
                    editLayout.setVisibility(View.VISIBLE);
                }
            } else {
                showTextInputWithKeyboard();
                messageInput.requestFocus();
                editLayout.setVisibility(View.VISIBLE);
            }
        }

        // processPrefill sets this again from FINISH_AND_CLOSE. The reset here only takes effect
        // when getIntent() returns null there.
        finishOnSend = false;

        processPrefill();

        resetFlags();

        requestRecordPermissions();

    }

    private void processPrefill() {
        final Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        String preFillMsg = intent.getStringExtra("PREFILL_MESSG");
        // Read before the empty-text check, so FINISH_AND_CLOSE applies even when no prefill text
        // is given.
        finishOnSend = intent.getBooleanExtra("FINISH_AND_CLOSE", false);
        if (TextUtils.isEmpty(preFillMsg)) {
            return;
        }
        intent.getBooleanExtra("closeMenu", false);
        setTextMessage(preFillMsg);
        boolean playLastMessage = intent.getBooleanExtra("playLastMessage",
                false);
        if (playLastMessage) {
            // Removed so the last message is auto-played only once per intent.
            intent.removeExtra("playLastMessage");

            if (null != messages && messages.size() > 0) {
                final int lastIndex = messages.size() - 1;
                // Assumes entries are MessageBean; any other BaseBean throws ClassCastException.
                final MessageBean message = (MessageBean) messages.get(lastIndex);
                if (null != message) {
                    // Received audio message
                    if ("r".equals(message.messageFlow)
                            && "a".equals(message.messageContentType)) {
                        // selectedMessage is set now, and the click runs on uiHandler no sooner
                        // than 100 ms later. lastIndex is fixed at posting time; if messages
                        // changes meanwhile, it still refers to the old last position.
                        selectedMessage = message;
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onListItemClick2(lastIndex);
                            }
                        }, 100);
                    }
                }
            }
        }
    }

    private void processInterruptMessages() {

        String interuptAudioMesg = "";
        String interuptTextMesg = "";

        interuptAudioMesg = Engine.getInstance().getSession()
                .getInterruptAudio();
        interuptTextMesg = Engine.getInstance().getSession()
                .getInterruptText();

        if (Engine.DEBUG)
            WelravoApp.getLogger()
                    .debug("processInteruptMessages() : interuptAudioMesg :: " + interuptAudioMesg
                            + " interuptTextMesg ::  " + interuptTextMesg);

        // Audio and text interrupts are handled independently, so both can apply in one call.
        if (!TextUtils.isEmpty(interuptAudioMesg)) {

            handleInterruptedMessage(interuptAudioMesg);
        }

        if (!TextUtils.isEmpty(interuptTextMesg)) {

            setInterruptedText(interuptTextMesg);
        }

    }

    private void releaseWakeLock() {
        if (Engine.DEBUG)
            WelravoApp.getLogger().info("#@releaseLock : Enter");

        // WakeLock.release() throws when the lock is not held, so the isHeld check lets this be
        // called any number of times.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

    }

    private void resetMessageList() {


        resetLinkMovement();
        refreshAdapter();


        if (messageAdapter != null) {
            // The (Long) cast selects the Long overload for the null argument.
            messageAdapter.onTimeChanged((Long) null);
            messageAdapter.onPositionChanged(-1);
            messageAdapter.notifyDataSetChanged();
        }

    }

    private void resetFlags() {
        initialized = false;
        hasNewRecording = false;
    }

    private void refreshAdapter() {
        // With no adapter, the selection is left as it is, since clearing happens only inside this
        // check.
        if (messageAdapter != null) {
            clearMessageList();
            messageAdapter.notifyDataSetChanged();

        }
    }

    private void resizeChatView2() {
        // Does nothing while a permission request is pending or the layout views are missing.
        if (!isPermissionPending && recordingLayout != null
                && emptyText != null) {
            if (Engine.DEBUG) {
                FileLogger logger = WelravoApp.getLogger();
                logger.debug("resizeChatView: recording:" + recordingState);
                logger.info("resizeChatView() : Recording= " + recordingState);
            }
            // recordingState 0 hides the recording layout and overlay. State 1 shows the recording
            // layout, and shows the overlay only when no call is active. Any other positive value
            // hides both and the date.
            if (recordingState > 0) {

                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);

                if (recordingState == 1) {

                    recordingLayout.setVisibility(View.VISIBLE);
                    if (isCallActive)
                        chatOverlay.setVisibility(View.GONE);
                    else
                        chatOverlay.setVisibility(View.VISIBLE);

                } else {

                    recordingLayout.setVisibility(View.GONE);
                    chatOverlay.setVisibility(View.GONE);
                    dateText.setVisibility(View.GONE);

                }

            } else {
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                recordingLayout.setVisibility(View.GONE);
                chatOverlay.setVisibility(View.GONE);
            }

            // The MATCH_PARENT params apply only to emptyText, and only with no messages. The list
            // and the empty text are never both visible.
            if (messageCount == 0) {
                emptyText.setLayoutParams(layoutParams);
                emptyText.setVisibility(View.VISIBLE);
                messageList.setVisibility(View.GONE);

            } else {
                emptyText.setVisibility(View.GONE);
                messageList.setVisibility(View.VISIBLE);
            }
        }
    }


    private void clearMessageList() {
        // Leaves selection mode: the selection is emptied, the root layout is shown again, and the
        // selection toolbar is hidden.
        hasMessages = false;
        if (selectedMessages != null)
            selectedMessages.clear();
        if (rootLayout != null && singleOptToolbar != null) {
            rootLayout.setVisibility(View.VISIBLE);
            singleOptToolbar.setVisibility(View.GONE);
        }

    }

    private void testService() {
        headerView = findViewById(R.id.keyboard);

        keyboardHeight = Engine.getInstance().getSession().getKeyboardHeight();

        // The layout listener is registered only when no keyboard height is stored, and it is
        // never removed, so it runs on every later layout pass.
        if (keyboardHeight == 0) {

            headerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            // A large gap between root and view height means the soft keyboard is shown
                            int heightDiff = headerView.getRootView()
                                    .getHeight() - headerView.getHeight();

                            // Example: root 1920 px and view 1100 px give 820, above 300, so the
                            // keyboard is taken as shown.
                            if (heightDiff > 300) {

                                if (keyboardHeight <= 0) {
                                    hideActionBar();
                                }
                                inputMode = IDLE_STATE;
                            }

                        }
                    });

        }

    }
}
