package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import app.logging.FileLogger;
import com.welravo.instavoice.adapter.ConversationListAdapter;
import com.welravo.instavoice.adapter.GroupMembersListAdapter;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.GroupUpdateDisplayBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.receiver.VoipCallInfoReceiver;
import com.welravo.instavoice.sync.MessageSyncAgent;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.MessageTextFormatter;
import com.welravo.instavoice.utility.PlaybackHost;
import com.welravo.instavoice.utility.ProximityScreenController;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.CircularRecorderView;
import java.util.ArrayList;

/**
 * Screen for a single conversation. It covers message list display, voice recording with an
 * on-screen timer, playback progress and runtime permission handling. Several timers here are
 * self-rescheduling runnables that keep going only while a state field allows it.
 */
public class ConversationActivity extends BaseActivity
        implements TabHost.OnTabChangeListener,
        PlaybackHost,
        StatusListener,
        View.OnClickListener {
    /**
     * Kept as a string rather than an int, so callers that need a number must parse it.
     */
    public static String messageLoadLimit = "25";
    public static int defaultDuration = 300;
    public static boolean isFirstLoad = true;
    public static int loadStep;
    /**
     * inputMode starts at 0 in the constructor, which matches neither of these two modes until one
     * is set.
     */
    public static int inputModeText = 1;
    public static int inputModeVoice = 2;
    public static boolean showTipsFlag = true;
    public static boolean showLoadingText = true;
    /**
     * Hard limit for a single voice recording, set to 120000 ms (two minutes) in the static block.
     */
    private static int maxRecordTimeMs;
    private static String collapsedTag;
    private static String expandedTag;
    /**
     * Static, so one player is shared by every instance of this activity and lives for the whole
     * process, not for one screen.
     */
    private static MediaPlayer mediaPlayer;
    private static int currentUserId;
    /**
     * Static and shared across instances, so a selection made in one conversation is still visible
     * to the next until it is cleared.
     */
    public static ArrayList<MessageBean> selectedMessages;
    private int keyboardHeight;
    protected boolean isResumed;
    ViewGroup contentContainer;
    private boolean isPreviewRecording;
    Toolbar singleOptToolbar;
    AppCompatImageView toolbarBackIcon;
    MessageTextFormatter attachmentHelper;
    AppCompatImageView toolbarAvatarIcon;
    AppCompatImageView toolbarCallIcon;
    float recordedDuration;
    AppCompatImageView toolbarVideoIcon;
    ImageView headerImage2;
    AppCompatImageView toolbarInfoIcon;
    AppCompatImageView toolbarOverflowIcon;
    int maxPreviewSeconds;
    private ImageView micIcon;
    private LinearLayout replyLayout;
    private TextView typingText;
    Dialog confirmDialog3;
    private ImageView attachIcon;
    private ImageView emojiIcon;
    private TextView recordHintText;
    private ImageView keyboardIcon;
    private ProximityScreenController proximityController;
    private boolean isRecording;
    private String currentText = null;
    public View.OnTouchListener touchListener = null;
    public View.OnClickListener itemClickListener = null;
    public View.OnLongClickListener itemLongClickListener = null;
    public ArrayList<String> imagePaths = new ArrayList<>();
    public Handler delayedHandler = null;
    public Handler uiHandler = new Handler();
    int elapsedSeconds2;
    Long contactId;
    RelativeLayout bottomBar;
    View headerView;
    int pendingTicks;
    Dialog progressDialog;
    TextView statusText;
    TextView subtitleTextView;
    int leftMarginState;
    String searchQuery;
    ArrayList<String> recipientIds;
    String pendingText;
    int listPosition;
    int playingPosition;
    boolean cancelled;
    private String groupId;
    private ImageView playIcon;
    private ProgressBar playProgress;
    private TextView senderNameView;
    private TextView durationView;
    private TextView timeView;
    private ImageView pauseIcon;
    private boolean isPlaying;
    private LinearLayout textInputLayout;
    private LinearLayout voiceInputLayout;
    private LinearLayout attachmentLayout;
    private LinearLayout recordLayout;
    private TextView recordTimerText;
    private TextView slideToCancelText;
    private boolean isKeyboardShown;
    private int inputMode;
    private boolean isScrolling;
    private int scrollState;
    private TextWatcher textWatcher;
    private LinearLayout emptyLayout;
    private ImageView emptyIcon;
    private RelativeLayout messageLayout;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private RelativeLayout rootLayout;
    private LinearLayout optionsLayout;
    private Handler delayHandler;
    private LinearLayout shareLayout;
    private boolean isBlocked;
    private AlertDialog alertDialog;
    private Handler handler;
    private ImageView cancelIcon;
    private LinearLayout cancelLayout;
    private ImageView leftArrowIcon;
    private ImageView rightArrowIcon;
    private LinearLayout arrowLayout;
    private RelativeLayout recordOverlay;
    private Dialog confirmDialog;
    private RelativeLayout searchLayout;
    private EditText messageInput;
    private Boolean flagA;
    private Boolean autoPlayFlag;
    private boolean isNewConversation;
    private LinearLayout inputLayout;
    private ExtAudioRecorder audioRecorder;
    private ImageView recordIcon;
    private ImageView stopIcon;
    private ListView messageList;
    private TextView emptyText;
    private LinearLayout loadingLayout;
    private TextView loadingText;
    private ImageView loadingIcon;
    private LinearLayout tipLayout;
    private TextView tipText;
    private ImageView tipIcon;
    private boolean isTouchDown;
    private float touchStartX;
    private float touchStartY;
    private int touchSlop;
    private RelativeLayout recorderLayout;
    private CircularRecorderView recorderView;
    private int timerCount;
    private ProfileBean receiverProfile;
    private Dialog callDialog;
    private int recordingState;
    Runnable recordTimerRunnable;
    private VoipCallInfoReceiver voipReceiver;
    private int unreadCount;
    private boolean isGroup;
    private View.OnClickListener clickListener;
    private ConversationListAdapter messageAdapter;
    private RelativeLayout.LayoutParams layoutParams;
    private String contactNumber;
    private int conversationType;
    private ConversationBean conversation;
    private ProfileBean contactProfile;
    private boolean initialized;
    private ArrayList<BaseBean> messages;
    private TextView titleText;
    private RelativeLayout chatOverlay;
    private ImageView avatarImage;
    private boolean isLoading;
    private ImageView starIcon;
    private ImageView shareIcon;
    private ImageView optionsIcon;
    private MessageBean selectedMessage;
    private ImageView forwardIcon;
    private LinearLayout selectionLayout;
    private int selectedPosition;
    private TextView playAudioText;
    private TextView selectText;
    private View dividerView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private boolean recordingPending;
    private boolean isSpeakerOn;
    private boolean isProximityNear;
    private AudioManager audioManager;
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    private RelativeLayout playerLayout;
    private boolean onlyPhoneCalls;
    private String picLocalPath;
    private String formattedNumber;
    private TextView callStatusText;
    private boolean isMuted;
    private LinearLayout callLayout;
    private ImageView voiceCallIcon;
    private TabHost tabHost;
    private RelativeLayout tabLayout;
    private ImageButton sendImageButton;
    private boolean isTabChanged;
    private int currentTab;
    private ImageView backgroundImage;
    private int listHeight;
    private RelativeLayout.LayoutParams overlayParams;
    private String groupName;
    private String groupOwner;
    private GroupInfoBean groupInfo;
    private GroupMembersListAdapter groupMembersAdapter;
    private GroupUpdateDisplayBean groupUpdate;
    private ImageView groupIcon;
    private Button joinButton;
    private String draftText;
    private String recordedReceiverId;
    private ProfileBean recordedReceiverProfile;
    private String recordedReceiverType;
    private boolean isForwarding;
    private boolean isSharing;
    private boolean isSelectionMode;
    private PopupWindow recordPopup;
    private CircularRecorderView previewRecorderView;
    private int previewTimerCount;
    Runnable previewTimerRunnable;
    private long lastRecordTime;
    private Button positiveButton;
    private Button negativeButton;
    private TextView dialogText;
    private ArrayList<BaseBean> searchResults;
    private EditText searchInput;
    private LinearLayout searchBar;
    private LinearLayout resultsLayout;
    private TextView resultsCount;
    private boolean isSearching;
    private LinearLayout transcriptLayout;
    private TextView transcriptText;
    private ImageView transcriptIcon;
    private SpeechRecognitionTask speechTask;
    private TextView transcriptStatus;
    private int transcriptPosition;
    private String transcriptId;
    private boolean isTablet;
    private boolean isTranscribing;
    private String logTag;
    private boolean isPaused;
    private boolean isDestroyed;
    private BroadcastReceiver networkReceiver;
    private int screenWidth;
    private int screenHeight;
    private float density;
    private Animation blinkAnimation;
    private Runnable removeLayoutListener;
    private Handler layoutHandler;
    private boolean isLayoutListenerAdded;
    private Handler progressHandler2;
    final Runnable progressUpdater;
    private TextView expandedView;
    private boolean expandedIsMissed;
    private int expandedPosition;
    private long lastClickTime;
    private Runnable cancelRunnable;
    private PopupWindow optionsPopup;
    private AlertDialog deleteDialog;
    private AlertDialog blockDialog;
    private boolean isPermissionPending;
    private int permissionIndex;
    private String pendingMessage;
    private RuntimePermissionHandler.PermissionCallbacks permissionCallback;
    Runnable maxRecordingRunnable;
    boolean windowFocused;

    static {
        String[] shareOptions = {"SHARE VIA APP", "FACEBOOK", "TWITTER"};
        String[] shareOptionsWithBlogs = {"SHARE VIA", "FACEBOOK", "TWITTER", "BLOGS"};
        // 120000 ms is 2 minutes. The max-recording prompt logs this value when it fires.
        maxRecordTimeMs = 120000;
        collapsedTag = "collapse";
        expandedTag = "expand";
        mediaPlayer = new MediaPlayer();
        currentUserId = 0;
        selectedMessages = new ArrayList<>();
    }

    /**
     * Sets every field to its starting state. Position-like fields use -1 to mean "none selected".
     * The Handlers created here bind to the looper of the constructing thread, which for an
     * activity is the main thread, so their runnables run on the UI thread.
     */
    public ConversationActivity() {
        Boolean falseValue = false;
        elapsedSeconds2 = 0;
        contactId = 0L;
        bottomBar = null;
        headerView = null;
        pendingTicks = 0;
        progressDialog = null;
        statusText = null;
        subtitleTextView = null;
        leftMarginState = 0;
        searchQuery = "";
        recipientIds = new ArrayList<>();
        // Used as given. No meaning is attached to this value here.
        pendingText = "s";
        // -1 means no list row is playing. progressUpdater passes listPosition to getDurationView
        // on every tick.
        listPosition = -1;
        playingPosition = -1;
        cancelled = false;
        groupId = null;
        playIcon = null;
        playProgress = null;
        senderNameView = null;
        durationView = null;
        timeView = null;
        pauseIcon = null;
        isPlaying = false;
        textInputLayout = null;
        voiceInputLayout = null;
        attachmentLayout = null;
        recordLayout = null;
        recordTimerText = null;
        slideToCancelText = null;
        isKeyboardShown = false;
        inputMode = 0;
        isScrolling = false;
        scrollState = 0;
        textWatcher = null;
        emptyLayout = null;
        emptyIcon = null;
        messageLayout = null;
        headerLayout = null;
        footerLayout = null;
        rootLayout = null;
        optionsLayout = null;
        delayHandler = new Handler();
        shareLayout = null;
        isBlocked = false;
        alertDialog = null;
        handler = new Handler();
        cancelIcon = null;
        cancelLayout = null;
        leftArrowIcon = null;
        rightArrowIcon = null;
        arrowLayout = null;
        recordOverlay = null;
        confirmDialog = null;
        searchLayout = null;
        messageInput = null;
        // flagA and autoPlayFlag are boxed Booleans. Starting them at false means unboxing them
        // cannot hit null until they are reassigned.
        flagA = falseValue;
        autoPlayFlag = falseValue;
        isNewConversation = false;
        inputLayout = null;
        audioRecorder = null;
        recordIcon = null;
        stopIcon = null;
        messageList = null;
        emptyText = null;
        loadingLayout = null;
        loadingText = null;
        loadingIcon = null;
        tipLayout = null;
        tipText = null;
        tipIcon = null;
        isTouchDown = false;
        touchStartX = 0.0F;
        touchStartY = 0.0F;
        touchSlop = 0;
        recorderLayout = null;
        recorderView = null;
        timerCount = 0;
        receiverProfile = null;
        callDialog = null;
        recordingState = 0;
        // Advances the recorder animation every 100 ms while recording is in progress
        recordTimerRunnable = new Runnable() {
            @Override
            public void run() {
                // timerCount counts 100 ms ticks, so 10 ticks is one second of recording.
                ConversationActivity.this.timerCount++;
                if (Engine.DEBUG) {
                    Engine.getInstance().getLogger().debug("handler timerCount  :  " + ConversationActivity.this.timerCount);
                }
                // The loop re-arms only while recordingState is 1. Once the state changes, the
                // current tick is the last one.
                if (ConversationActivity.this.recordingState == 1) {
                    ConversationActivity activity = ConversationActivity.this;
                    activity.uiHandler.postDelayed(activity.recordTimerRunnable, 100L);
                }
                // This runs even on the tick that stops the loop, so the view gets one final
                // progress update after recording leaves state 1.
                ConversationActivity.this.recorderView.updateProgress();
            }
        };
        voipReceiver = null;
        unreadCount = 0;
        isGroup = false;
        clickListener = null;
        messageAdapter = null;
        layoutParams = null;
        contactNumber = "";
        conversationType = 0;
        conversation = null;
        contactProfile = null;
        initialized = false;
        messages = null;
        titleText = null;
        chatOverlay = null;
        avatarImage = null;
        isLoading = false;
        starIcon = null;
        shareIcon = null;
        this.optionsIcon = null;
        selectedMessage = null;
        forwardIcon = null;
        selectionLayout = null;
        selectedPosition = -1;
        playAudioText = null;
        selectText = null;
        dividerView = null;
        layoutListener = null;
        recordingPending = false;
        isSpeakerOn = false;
        isProximityNear = false;
        audioManager = null;
        wakeLock = null;
        powerManager = null;
        playerLayout = null;
        onlyPhoneCalls = false;
        picLocalPath = null;
        formattedNumber = null;
        callStatusText = null;
        isMuted = false;
        callLayout = null;
        voiceCallIcon = null;
        tabHost = null;
        tabLayout = null;
        sendImageButton = null;
        isTabChanged = false;
        currentTab = -1;
        backgroundImage = null;
        listHeight = 0;
        overlayParams = null;
        groupName = null;
        groupOwner = null;
        groupInfo = null;
        groupMembersAdapter = null;
        groupUpdate = null;
        groupIcon = null;
        joinButton = null;
        draftText = "";
        recordedReceiverId = null;
        recordedReceiverProfile = null;
        recordedReceiverType = null;
        isForwarding = false;
        isSharing = false;
        isSelectionMode = false;
        recordPopup = null;
        previewRecorderView = null;
        previewTimerCount = 0;
        // Ticks the preview recorder until the time limit is reached or preview stops
        previewTimerRunnable = new Runnable() {
            @Override
            public void run() {
                int count = ConversationActivity.this.previewTimerCount;
                ConversationActivity activity = ConversationActivity.this;
                // The limit is counted in 100 ms ticks. For example, maxPreviewSeconds = 30 gives
                // a limit of 300 ticks, which is 30 s. The loop stops when the count equals that
                // value exactly, or when isPreviewRecording is cleared elsewhere.
                if (count != activity.maxPreviewSeconds * 10 && activity.isPreviewRecording) {
                    ConversationActivity.this.previewTimerCount++;
                    ConversationActivity activity1 = ConversationActivity.this;
                    activity1.uiHandler.postDelayed(activity1.previewTimerRunnable, 100L);
                    ConversationActivity.this.previewRecorderView.updateProgress();
                } else {
                    // The count is reset on stop, so the next preview starts from zero without
                    // needing an explicit reset.
                    ConversationActivity.this.previewTimerCount = 0;
                    if (ConversationActivity.this.isPreviewRecording) {
                        ConversationActivity.this.isPreviewRecording = false;
                    }
                }
                ConversationActivity activity1 = ConversationActivity.this;
                // pendingTicks drops by one on every run, whichever branch ran above. It never
                // goes below zero.
                int ticks = activity1.pendingTicks;
                if (ticks != 0) {
                    ticks--;
                    activity1.pendingTicks = ticks;
                }
            }
        };
        lastRecordTime = 0L;
        positiveButton = null;
        negativeButton = null;
        dialogText = null;
        searchResults = null;
        searchInput = null;
        searchBar = null;
        resultsLayout = null;
        resultsCount = null;
        isSearching = false;
        transcriptLayout = null;
        transcriptText = null;
        transcriptIcon = null;
        speechTask = null;
        transcriptStatus = null;
        transcriptPosition = -1;
        transcriptId = null;
        isTablet = Common.isSamsungDevice();
        isTranscribing = false;
        logTag = ConversationActivity.class.getSimpleName();
        isPaused = false;
        isDestroyed = false;
        networkReceiver = null;
        screenWidth = 0;
        screenHeight = 0;
        density = 0.0F;
        blinkAnimation = null;
        // Detaches layoutListener from backgroundImage's tree observer. backgroundImage must be
        // set before this runs, or the call throws.
        removeLayoutListener = new Runnable() {
            @Override
            public void run() {
                ConversationActivity.this.backgroundImage.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(ConversationActivity.this.layoutListener);
            }
        };
        layoutHandler = new Handler();
        isLayoutListenerAdded = false;
        progressHandler2 = null;
        // Updates the duration label of the playing message every 100 ms
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                // The player position is in milliseconds and is shown in whole seconds. For
                // example, 61500 ms becomes 61.
                int seconds = ConversationActivity.this.runtimePermissions.getCurrentPosition() / 1000;
                ConversationActivity activity = ConversationActivity.this;
                // The label is looked up fresh on every tick rather than cached, using the current
                // listPosition and cancelled values.
                activity.durationView = activity.getDurationView(activity.listPosition, activity.cancelled);
                // A null label only skips this update. The loop keeps running.
                if (ConversationActivity.this.durationView != null) {
                    ConversationActivity.this.durationView.setText(Common.formatDuration(seconds));
                }
                // Re-arms unconditionally, so the loop stops only when this runnable is removed
                // from progressHandler2. That handler starts as null and must be assigned before
                // this runnable is first posted.
                ConversationActivity.this.progressHandler2.postDelayed(this, 100L);
            }
        };
        expandedView = null;
        expandedIsMissed = false;
        expandedPosition = 0;
        lastClickTime = 0L;
        // Repeats every 200 ms while recordingState is 1. For example, 5 runs add 5 to
        // elapsedSeconds2 over about one second.
        cancelRunnable = new Runnable() {
            @Override
            public void run() {
                ConversationActivity.this.openActiveBundleDetails();
                ConversationActivity activity = ConversationActivity.this;
                activity.elapsedSeconds2++;
                if (activity.recordingState == 1) {
                    ConversationActivity activity1 = ConversationActivity.this;
                    activity1.uiHandler.postDelayed(activity1.cancelRunnable, 200L);
                }
            }
        };
        optionsPopup = null;
        deleteDialog = null;
        blockDialog = null;
        isPermissionPending = false;
        permissionIndex = -1;
        pendingMessage = null;
        permissionCallback = new RuntimePermissionHandler.PermissionCallbacks() {
            @Override
            public void handleRationale(RuntimePermissionHandler.RationaleHandler rationaleHandler, Activity activity,
                    int permissionId, String[] perms) {
                // A permission flow counts as pending from the rationale step until
                // onPermissionGranted. Only that method clears the flag.
                ConversationActivity.this.isPermissionPending = true;
                // Every known permission id launches the same request from the rationale step. Any
                // other id leaves only the pending flag set.
                switch (permissionId) {
                    case 1:
                        rationaleHandler.launchPermissionRequest(activity, permissionId, perms);
                        break;
                    case 2:
                        rationaleHandler.launchPermissionRequest(activity, permissionId, perms);
                        break;
                    case 3:
                        rationaleHandler.launchPermissionRequest(activity, permissionId, perms);
                        break;
                    case 4:
                        rationaleHandler.launchPermissionRequest(activity, permissionId, perms);
                        break;
                    case 5:
                        rationaleHandler.launchPermissionRequest(activity, permissionId, perms);
                        break;
                }
            }

            @Override
            public void onPermissionGranted(int permissionId, String[] perms) {
                ConversationActivity.this.isPermissionPending = false;
                switch (permissionId) {
                    // Id 1 starts the recording setup in this order: clear isRecording, call
                    // testService, build the overlay, then request the recording permissions.
                    case 1:
                        ConversationActivity.this.isRecording = false;
                        ConversationActivity.this.testService();
                        ConversationActivity.this.setupRecordingOverlay();
                        ConversationActivity.this.requestRecordPermissions();
                        break;
                    case 2:
                        ConversationActivity activity = ConversationActivity.this;
                        activity.showToastMessage(activity.pendingMessage);
                        break;
                    case 3:
                        ConversationActivity.this.connectToMqtt();
                        break;
                    case 4:
                        // The prefill extra is removed once the permission is granted.
                        // handleDenied removes it too, so it is used at most once either way.
                        ConversationActivity.this.getIntent().removeExtra("PREFILL_MESSG");
                        break;
                    case 5:
                        ConversationActivity.this.shareLocation();
                        break;
                }
            }

            @Override
            public void handleDenied(RuntimePermissionHandler.RationaleHandler rationaleHandler, Activity activity,
                    int permissionId, String[] permissions, int[] grantResults,
                    RuntimePermissionHandler.DENIED_REASON deniedReason) {
                ConversationActivity.this.isPermissionPending = true;
                switch (permissionId) {
                    // On denial, only id 1 asks again. Id 4 drops the prefill extra, and every
                    // other id does nothing beyond leaving the pending flag set.
                    case 1:
                        rationaleHandler.launchPermissionRequest(activity, permissionId, permissions);
                        break;
                    case 4:
                        ConversationActivity.this.getIntent().removeExtra("PREFILL_MESSG");
                        break;
                }
            }

            @Override
            public void onPermissionResult(int permissionId, String[] perms, int[] results) {
                // The flag stays true here, so a result that is not followed by a grant leaves the
                // permission flow marked as pending.
                ConversationActivity.this.isPermissionPending = true;
                Log.d("tag", "------------calling for permission----" + permissionId);
                switch (permissionId) {
                    case 1:
                        Log.d("Tag", "calling from chat conversation");
                        Common.showPermissionDialog("", perms, ConversationActivity.this, true);
                        break;
                    case 2:
                        Log.d("Tag", "calling from chat conversation1");
                        Common.showPermissionDialog("", perms, ConversationActivity.this, true);
                        break;
                    case 3:
                        Log.d("Tag", "calling from chat conversation2");
                        Common.showPermissionDialog("", perms, ConversationActivity.this, true);
                        break;
                    case 4:
                        Log.d("Tag", "calling from chat conversation3");
                        Common.showPermissionDialog("", perms, ConversationActivity.this, true);
                        break;
                    case 5:
                        Log.d("Tag", "calling from chat conversation4");
                        Common.showPermissionDialog("", perms, ConversationActivity.this, true);
                        break;
                }
            }
        };
        // Runs when a recording hits the maximum length and asks whether to send it
        maxRecordingRunnable = new Runnable() {
            @Override
            public void run() {
                // Acts only if recording is still in progress. If the user already stopped, a late
                // post of this runnable does nothing.
                if (ConversationActivity.this.recordingState == 1) {
                    final FileLogger logger = WelravoApp.getAppCore();
                    // Recording is stopped before the duration is read, so the value saved in
                    // recordedDuration covers the full take.
                    ConversationActivity.this.stopRecording2(false);
                    ConversationActivity activity = ConversationActivity.this;
                    activity.recordedDuration = activity.audioRecorder.getDuration();
                    AlertDialog.Builder builder = ConversationActivity.this.getAlertDialogBuilder();
                    builder.setTitle(ConversationActivity.this.getResources()
                            .getString(R.string.share_message_maximum_rec_time_heading));
                    // setCancelable(false) means the dialog can only close through one of its two
                    // buttons. Both buttons clear the recordedReceiver snapshot.
                    builder.setMessage(ConversationActivity.this.getString(R.string.send_confirmation_text))
                            .setCancelable(false)
                            .setNegativeButton(R.string.cancel_cross,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Discarding the take removes the temporary file, restores the record
                            // button and chat view, and clears the receiver snapshot.
                            ConversationActivity.this.deleteTempFile();
                            ConversationActivity.this.restoreRecordButton();
                            ConversationActivity.this.resizeChatView2();
                            ConversationActivity.this.recordedReceiverProfile = null;
                            ConversationActivity.this.recordedReceiverType = null;
                            ConversationActivity.this.recordedReceiverId = null;
                        }
                    }).setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The receiver snapshot was taken when the limit was hit. If the open
                            // conversation now points elsewhere, it is switched back to the
                            // recorded receiver before pending messages are sent, so the message
                            // goes to the receiver it was recorded for.
                            if (ConversationActivity.this.recordedReceiverId == ConversationActivity.this.conversation.receiverId) {
                                if (Engine.DEBUG) {
                                    logger.verbose("maxRecordingHandling : ivuserid recorded for and the conversation both are same");
                                }
                            } else {
                                if (Engine.DEBUG) {
                                    logger.verbose("maxRecordingHandling : ivuserid recorded for and the conversation both are not same");
                                }
                                ConversationActivity.this.conversation.receiverProfile = ConversationActivity.this.recordedReceiverProfile;
                                ConversationActivity.this.conversation.setReceiverType(ConversationActivity.this.recordedReceiverType);
                                ConversationActivity.this.conversation.setReceiverId(ConversationActivity.this.recordedReceiverId);
                                MessageSyncAgent syncAgent = Engine.getInstance().getMessageSyncAgent();
                                syncAgent.setConversation(ConversationActivity.this.conversation);
                                syncAgent.sendPendingMessages(1);
                                try {
                                    // Blocks the current thread for one second between sending and
                                    // refreshing the view.
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                ConversationActivity.this.recordingPending = false;
                                ConversationActivity.this.refreshConversationView();
                                ConversationActivity.this.updateConversationHeader();
                            }
                            // Reached on both paths of the Send button, so the recorder is reset
                            // and the snapshot cleared whether or not the receiver had to be
                            // switched.
                            ConversationActivity.this.resetRecorder();
                            ConversationActivity.this.recordedReceiverProfile = null;
                            ConversationActivity.this.recordedReceiverType = null;
                            ConversationActivity.this.recordedReceiverId = null;
                        }
                    });
                    AlertDialog dialog = builder.create();
                    // The snapshot is taken after the dialog is built but before it is shown. The
                    // buttons read it only after a click, so the values are in place by then.
                    if (ConversationActivity.this.conversation != null) {
                        ConversationActivity activity1 = ConversationActivity.this;
                        activity1.recordedReceiverId = activity1.conversation.receiverId;
                        ConversationActivity activity2 = ConversationActivity.this;
                        activity2.recordedReceiverProfile = activity2.conversation.receiverProfile;
                        ConversationActivity activity3 = ConversationActivity.this;
                        activity3.recordedReceiverType = activity3.conversation.receiverType;
                    }
                    dialog.show();
                    if (dialog != null && dialog.isShowing()) {
                        ConversationActivity.this.onRecordingLimitDialogShown();
                        if (ConversationActivity.this.wakeLock != null) {
                            // With reference counting off, repeated acquires do not stack and a
                            // single release frees the lock. The 15000 ms timeout also releases it
                            // after 15 s if nothing else does.
                            ConversationActivity.this.wakeLock.setReferenceCounted(false);
                            ConversationActivity.this.wakeLock.acquire(15000L);
                        }
                    }
                    // Leaving state 1 here stops the recordTimerRunnable and cancelRunnable loops
                    // at their next tick. It also makes any repeat post of this runnable do
                    // nothing.
                    ConversationActivity.this.recordingState = 0;
                    // The same snapshot is written a second time after the dialog is shown, with
                    // the same values from conversation.
                    if (ConversationActivity.this.conversation != null) {
                        ConversationActivity activity1 = ConversationActivity.this;
                        activity1.recordedReceiverId = activity1.conversation.receiverId;
                        ConversationActivity activity2 = ConversationActivity.this;
                        activity2.recordedReceiverProfile = activity2.conversation.receiverProfile;
                        ConversationActivity activity3 = ConversationActivity.this;
                        activity3.recordedReceiverType = activity3.conversation.receiverType;
                    }
                    if (Engine.DEBUG) {
                        WelravoApp.getAppCore().debug("  max recording time over is " + ConversationActivity.maxRecordTimeMs);
                    }
                }
            }
        };
        windowFocused = false;
    }
}
