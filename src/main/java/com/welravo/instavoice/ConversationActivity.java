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
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.views.ConvVoiceBarComponent;
import java.io.File;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Toast;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.beans.ImageDetailBean;
import com.welravo.instavoice.utility.PermissionUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import android.bluetooth.BluetoothHeadset;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.AbsListView;
import androidx.appcompat.app.ActionBar;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.utility.DrawableUtils;
import android.content.ClipData;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import com.welravo.instavoice.constants.StringSets;
import android.bluetooth.BluetoothProfile;
import android.graphics.Rect;
import android.text.InputFilter;
import android.widget.AdapterView;
import androidx.appcompat.widget.TooltipCompat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.welravo.instavoice.utility.MessageUtil;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import com.welravo.instavoice.adapter.ConversationCallListAdapter;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.async.ServiceRequest;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import android.os.Environment;
import android.widget.FrameLayout;
import com.welravo.instavoice.conversation.ConversationUiHelper;
import com.welravo.instavoice.utility.BundleLimitChecker;
import com.welravo.reachme.service.VoipService;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.Transformation;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.welravo.instavoice.utility.ProfileUtil;
import com.welravo.reachme.activity.DialpadActivity;
import java.util.Date;
import android.app.LocalActivityManager;
import android.widget.RatingBar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import com.welravo.instavoice.beans.TransBean;
import java.util.List;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import com.welravo.instavoice.views.ProgressWheel;
import android.location.Location;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.welravo.instavoice.beans.ContactArrayList;
import com.welravo.instavoice.beans.ImageJsonBean;
import com.welravo.instavoice.beans.LocationBean;
import com.welravo.instavoice.utility.AudioFormatUtil;
import com.welravo.instavoice.utility.DateTimeUtils;
import audio.codec.wav.converter.WavConverter;
import java.util.Collections;
import java.util.HashSet;
import android.graphics.Typeface;
import com.welravo.instavoice.respbeans.DeleteMsgResponse;
import com.welravo.instavoice.respbeans.DownloadVoiceResp;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.respbeans.PostOnWallResponse;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.SendMessageResponse;
import com.welravo.instavoice.respbeans.TranscribeMsgRespBean;
import com.welravo.instavoice.respbeans.UpdateGroupResponse;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.style.ImageSpan;
import com.welravo.instavoice.beans.GroupBean;
import com.welravo.instavoice.beans.SpeechResponse;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.utility.SessionModule;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.regex.Matcher;
import android.os.AsyncTask;
import com.welravo.instavoice.service.SpeechApiConfig;
import com.welravo.instavoice.service.SpeechRecognitionClient;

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
    int recordedDuration;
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
    int loaderTicks;
    Long contactId;
    LinearLayout bottomBar;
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
    private RelativeLayout attachmentLayout;
    private RelativeLayout recordLayout;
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
    private RelativeLayout inputLayout;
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
    private SpeechTask speechTask;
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
    private RuntimePermissionHandler.PermissionResultListener permissionCallback;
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
        loaderTicks = 0;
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
                    Engine.getInstance().getAppLogger().debug("handler timerCount  :  " + ConversationActivity.this.timerCount);
                }
                // The loop re-arms only while recordingState is 1. Once the state changes, the
                // current tick is the last one.
                if (ConversationActivity.this.recordingState == 1) {
                    ConversationActivity activity = ConversationActivity.this;
                    activity.uiHandler.postDelayed(activity.recordTimerRunnable, 100L);
                }
                // This runs even on the tick that stops the loop, so the view gets one final
                // progress update after recording leaves state 1.
                ConversationActivity.this.recorderView.updateTimer();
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
                    ConversationActivity.this.uiHandler.postDelayed(ConversationActivity.this.previewTimerRunnable, 100L);
                    ConversationActivity.this.previewRecorderView.updateTimer();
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
        // loaderTicks over about one second.
        cancelRunnable = new Runnable() {
            @Override
            public void run() {
                ConversationActivity.this.updateLoaderBackground();
                ConversationActivity activity = ConversationActivity.this;
                activity.loaderTicks++;
                if (activity.recordingState == 1) {
                    ConversationActivity.this.uiHandler.postDelayed(ConversationActivity.this.cancelRunnable, 200L);
                }
            }
        };
        optionsPopup = null;
        deleteDialog = null;
        blockDialog = null;
        isPermissionPending = false;
        permissionIndex = -1;
        pendingMessage = null;
        permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {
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
                        activity.callNumber(activity.pendingMessage);
                        break;
                    case 3:
                        ConversationActivity.this.openCamera();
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
                    activity.recordedDuration = activity.pendingReplyCount;
                    AlertDialog.Builder builder = ConversationActivity.this.createAlertBuilder();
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
                                ConversationActivity.this.conversation.profile = ConversationActivity.this.recordedReceiverProfile;
                                ConversationActivity.this.conversation.setReceiverType(ConversationActivity.this.recordedReceiverType);
                                ConversationActivity.this.conversation.setReceiverId(ConversationActivity.this.recordedReceiverId);
                                MessageSyncAgent syncAgent = new MessageSyncAgent();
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
                                ConversationActivity.this.refreshMessageList();
                                ConversationActivity.this.updateConversationHeader();
                            }
                            // Reached on both paths of the Send button, so the recorder is reset
                            // and the snapshot cleared whether or not the receiver had to be
                            // switched.
                            ConversationActivity.this.onRecordingFinished();
                            ConversationActivity.this.recordedReceiverProfile = null;
                            ConversationActivity.this.recordedReceiverType = null;
                            ConversationActivity.this.recordedReceiverId = null;
                        }
                    });
                    AlertDialog dialog = builder.create();
                    // The snapshot is taken after the dialog is built but before it is shown. The
                    // buttons read it only after a click, so the values are in place by then.
                    if (ConversationActivity.this.conversation != null) {
                        ConversationActivity.this.recordedReceiverId = ConversationActivity.this.conversation.receiverId;
                        ConversationActivity.this.recordedReceiverProfile = ConversationActivity.this.conversation.profile;
                        ConversationActivity.this.recordedReceiverType = ConversationActivity.this.conversation.receiverType;
                    }
                    dialog.show();
                    if (dialog != null && dialog.isShowing()) {
                        ConversationActivity.this.resetSelection();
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
                        ConversationActivity.this.recordedReceiverId = ConversationActivity.this.conversation.receiverId;
                        ConversationActivity.this.recordedReceiverProfile = ConversationActivity.this.conversation.profile;
                        ConversationActivity.this.recordedReceiverType = ConversationActivity.this.conversation.receiverType;
                    }
                    if (Engine.DEBUG) {
                        WelravoApp.getAppCore().debug("  max recording time over is " + ConversationActivity.maxRecordTimeMs);
                    }
                }
            }
        };
        // The recording start posts the timer tick and the limit under these names.
        stopRecordingTask = recordTimerRunnable;
        maxRecordTask = maxRecordingRunnable;
        windowFocused = false;
    }


    public static boolean isActive = true;
    private boolean isPlaybackActive;
    AppCompatImageView micIconView;
    AppCompatImageView deleteButton;
    AppCompatImageView withdrawButton;
    AppCompatImageView attachButton;
    AppCompatImageView documentIconView;
    AppCompatImageView copyButton;
    private ImageView attachIconView;
    private TextView senderExpandText;
    private ProximityScreenController mediaSession;
    int audioRoute;
    private boolean isSending;
    private LinearLayout attachLayout;
    private ImageView smileyButton;
    private LinearLayout bottomLayout;
    private AlertDialog confirmDialog2;
    private ImageView recordButton;
    private LinearLayout buttonRowLayout;
    private RelativeLayout editLayout;
    private ImageView cancelIconView;
    private boolean canRefresh;
    private RelativeLayout recordingLayout;
    private int elapsedSeconds;
    private ProfileBean profileBean;
    Runnable stopRecordingTask;
    private String recordingFileName;
    private int maxRecordSeconds;
    private boolean hasNewRecording;
    private TextView counterText;
    private boolean isHeadsetConnected;
    private ImageView attachButton2;
    private RelativeLayout attachPanel;
    private ImageView listIcon;
    private boolean isAudioPlaying;
    private boolean isAudioStarted;
    private PopupWindow popupWindow;
    private Button cancelButton;
    private SpeechTask transcriptionTask;
    private boolean finishOnSend;
    private AlertDialog withdrawnDialog;
    Runnable maxRecordTask;

    // ─── Message helpers ──────────────────────────────────────────────────

    private boolean startRecording2() {


        // Starts a new WAV recording and returns true, or returns false after showing an error
        // toast and calling stopRecording2(false). Playback is stopped, audio focus is requested
        // and a screen wake lock is held before the recorder starts.
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug("startRecording() : ENTER");
        }


        Engine.getInstance().getConfigurationReader().prepareForRecording();

        resetAttachmentIcon();
        resetLinkMovement();
        AudioManager audMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        audMgr.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        powerManager = (PowerManager) this.getSystemService(this.POWER_SERVICE);

        // Release any lock still held before replacing the reference. Once the field is
        // overwritten, the old lock can no longer be released.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "DoNotDimScreen");
        // With reference counting off, a single release() frees the lock no matter how many times
        // acquire() was called.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();

        // Stop any voice message that is playing and cancel its pending bar updates, so playback
        // does not run during the recording.
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().stop();
            ConvVoiceBarComponent.cancelPendingUpdate(uiHandler);
        }

        try {

             // The name comes from the current time in milliseconds, so two recordings started in
             // the same millisecond would get the same file name.
             recordingFileName = "record" + String.valueOf(System.currentTimeMillis());
             if(Engine.loggingEnabled) {
                 WelravoApp.getAppCore().info("startRecording() : current recording file name : " + recordingFileName);
             }

            // A recorder still in INITIALIZING is reused. In any other state it is released and
            // replaced. A failed release is only printed, and a new instance is taken anyway.
            if (audioRecorder == null) {
                audioRecorder = ExtAudioRecorder.getInstance();
            } else {
                if (audioRecorder.getState() != ExtAudioRecorder.State.INITIALIZING) {
                    try {
                        audioRecorder.release2();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    audioRecorder = ExtAudioRecorder.getInstance();
                }
            }
            // For example, a name of "record12345" gives <recordingDirectory>/record12345.wav.
            audioRecorder.setOutputPath(Engine.getInstance().getConfigurationReader()
                    .getRecordingDirectory()
                    .getAbsolutePath() + File.separator + recordingFileName + ".wav");
            audioRecorder.prepare2();
            audioRecorder.start2();
            elapsedSeconds = 0;
            recorderView.resetTimer();

            // Integer division truncates, so 90500 ms gives 90 s. When maxRecordTimeMs is 0 the
            // view gets no maximum, but maxRecordTask below is still posted with a delay of 0.
            if (0 != maxRecordTimeMs) {
                maxRecordSeconds = (maxRecordTimeMs / 1000);
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().debug("Max record time in seconds : "+maxRecordSeconds);
                }
                recorderView.setMaxRecordingTime(maxRecordSeconds);
            }

            recorderView.setTextSize((int) getResources().getDimension(R.dimen.m14sp));

            recorderView.initView();
            recorderView.setStartRecordingTime(System.currentTimeMillis());

            // stopRecordingTask first runs 100 ms after the start. maxRecordTask runs once the
            // limit in milliseconds has passed.
            uiHandler.postDelayed(stopRecordingTask, 100);
            uiHandler.postDelayed(maxRecordTask, maxRecordTimeMs);

            counterText.setVisibility(View.GONE);

            // The same params are set again, which asks inputLayout to lay itself out again.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inputLayout.getLayoutParams();
            inputLayout.setLayoutParams(layoutParams);

        } catch (Exception e) {
            // Any failure while setting up or starting the recorder ends here.
            // stopRecording2(false) is called so the caller sees false with recording stopped.
            showToast(getString(R.string.error_in_rec), Gravity.TOP, false, 1);
            stopRecording2(false);
            e.printStackTrace();
            return false;

        }


        return true;
    }

    /**
     * Stops the current voice playback and its bar animation. playingPosition -1 means no row is
     * playing, and a null voice bar for the position is skipped.
     */
    private void stopPlaybackAndBars() {
        isAudioStarted = false;
        if (runtimePermissions != null) {
            if (runtimePermissions.isPlaying()) {
                runtimePermissions.stop();
            }
        }
        ConvVoiceBarComponent.cancelPendingUpdate(uiHandler);

        if (playingPosition != -1) {
            ConvVoiceBarComponent voiceBar = getVoiceBar(playingPosition);

            if (voiceBar != null) {
                voiceBar.stopPlayback(uiHandler, false);
            }


        }
    }


    private void initAudioManager() {

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

    }


    /**
     * Teardown when the conversation is left. Everything runs inside one try block, so an
     * exception only prints a stack trace and skips every step after the one that failed.
     */
    private void pauseConversation() {
        try {
            releaseSpeechHelper();


            // The playback position is read here, before runtimePermissions is stopped further
            // down. After the stop it could no longer be passed to updatePlaybackTime.
            if (isAudioPlaying) {
                if (runtimePermissions != null) {
                    updatePlaybackTime(runtimePermissions.getCurrentPosition());
                }
            }




            // mediaPlayer is static and shared by all instances. It is stopped and reset only
            // while confirmDialog3 is showing.
            if(confirmDialog3 != null && confirmDialog3.isShowing()) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                isPlaybackActive = false;
            }

            isAudioStarted = false;
            if (runtimePermissions != null) {
                if (runtimePermissions.isPlaying()) {
                    runtimePermissions.stop();
                }
            }

            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().info("onPause() : ENTER " + recordingState);
            }

            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
            isBlocked = false;
            // Close the attach panel and put back the smiley icon and the record button's default
            // bottom margin.
            if (attachPanel != null && attachPanel.getVisibility() == View.VISIBLE) {
                attachPanel.setVisibility(View.GONE);
                setTaggedImageResource(smileyButton, R.drawable.ic_smiley);


                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
                layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.record_btn_default_margin);
                recordButton.setLayoutParams(layoutParams);
            }

            listIcon.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);

            // Only input mode 0 forces the keyboard to stay hidden when the window returns.
            if (0 == this.inputMode) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

            hideKeyboard();
            releaseWakeLock();
            saveDraftMessage();

            initAudioManager();

            stopPlaybackAndBars();

            // The recorder is reset, released and nulled, so the next startRecording2 takes a
            // fresh instance.
            if (audioRecorder != null) {
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().debug("onDestroy() : releasing extAudioRecorder ");
                }
                audioRecorder.reset();
                audioRecorder.release2();
                audioRecorder = null;
            }

            // isActive is static, so this marks every instance of the activity as inactive.
            isActive = false;

            if (transcriptionTask != null) {
                transcriptionTask.cancel(true);
            }

            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().debug("Conversation Activity onPause : exit");
            }

        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Switches from the record layout to text editing. With attachmentHelper disabled, the attach
     * button shows the cancel icon. Otherwise it shows the clip icon and the attach panel is
     * hidden.
     */
    private void showTextInput() {
        if (!this.attachmentHelper.isEnabled()) {
            setTaggedImageResource(this.attachButton2, R.drawable.texm_msg_keypad_cancel);
        } else {
            setTaggedImageResource(this.attachButton2, R.drawable.attach_clip_blue);
            this.attachPanel.setVisibility(View.GONE);
        }
        this.editLayout.setVisibility(View.VISIBLE);
        this.recordLayout.setVisibility(View.GONE);
        showKeyboardAtStart();
        this.messageInput.requestFocus();
    }

    /**
     * Sets the action buttons from the selected messages, counted by flow and category. Flow "s"
     * means sent and "r" means received; any other flow is ignored. The "ci" category is
     * messageType vsms or content type "a", and "image" is content type "i". Subtype voip or gsm
     * is counted in the vsms counters, and every other message in the voip counters. messageFlow,
     * messageType and messageContentType must be non-null; only messageSubType is null-checked.
     */
    private void updateMessageButtons() {
        int ciSentCount = 0;
        int ciInboxCount = 0;
        int voipSentCount = 0;
        int voipInboxCount = 0;
        int imageSentCount = 0;
        int imageInboxCount = 0;
        int vsmsSentCount = 0;
        int vsmsInboxCount = 0;
        for (MessageBean msgBean : selectedMessages) {
            if (msgBean.messageFlow.equalsIgnoreCase("s")) {
                if (msgBean.messageType.equalsIgnoreCase("vsms") || msgBean.messageContentType.equalsIgnoreCase("a")) {
                    ciSentCount++;
                } else {
                    if (msgBean.messageContentType.equalsIgnoreCase("i")) {
                        imageSentCount++;
                    } else {
                        if (msgBean.messageSubType != null && (msgBean.messageSubType.equalsIgnoreCase("voip") || msgBean.messageSubType.equalsIgnoreCase("gsm"))) {
                            vsmsSentCount++;
                        } else {
                            voipSentCount++;
                        }
                    }
                }
            } else if (msgBean.messageFlow.equalsIgnoreCase("r")) {
                if (msgBean.messageType.equalsIgnoreCase("vsms") || msgBean.messageContentType.equalsIgnoreCase("a")) {
                    ciInboxCount++;
                } else {
                    if (msgBean.messageContentType.equalsIgnoreCase("i")) {
                        imageInboxCount++;
                    } else {
                        if (msgBean.messageSubType != null && (msgBean.messageSubType.equalsIgnoreCase("voip") || msgBean.messageSubType.equalsIgnoreCase("gsm"))) {
                            vsmsInboxCount++;
                        } else {
                            voipInboxCount++;
                        }
                    }
                }
            }
        }
        // Each condition that fails falls through to showMediaButtons. An empty selection passes
        // every check down to the vsms test and leaves all buttons unchanged.
        if (ciSentCount <= 0 && ciInboxCount <= 0 || voipSentCount <= 0 && voipInboxCount <= 0
                || imageSentCount <= 0 && imageInboxCount <= 0 || vsmsSentCount <= 0 && vsmsInboxCount <= 0) {
            if (ciSentCount <= 0 && ciInboxCount <= 0 || voipSentCount <= 0 && voipInboxCount <= 0 && imageSentCount <= 0
                    && imageInboxCount <= 0 && vsmsSentCount <= 0 && vsmsInboxCount <= 0) {
                if (ciSentCount <= 0 && ciInboxCount <= 0 && (imageSentCount <= 0 && imageInboxCount <= 0
                        || voipSentCount <= 0 && voipInboxCount <= 0) || vsmsSentCount <= 0 && vsmsInboxCount <= 0) {
                    if (ciSentCount <= 0 && ciInboxCount <= 0 && voipSentCount <= 0 && voipInboxCount <= 0
                            || imageSentCount <= 0 && imageInboxCount <= 0) {
                        if (ciSentCount <= 0 && ciInboxCount <= 0 && (voipSentCount != 0 || voipInboxCount <= 0)
                                || vsmsSentCount <= 0 || vsmsInboxCount != 0) {
                            if (ciSentCount <= 0 && ciInboxCount <= 0) {
                                if (voipInboxCount <= 0 && voipSentCount <= 0) {
                                    if (imageInboxCount <= 0 && imageSentCount <= 0) {
                                        if (vsmsInboxCount > 0 || vsmsSentCount > 0) {
                                            if (vsmsSentCount > 0 && vsmsInboxCount > 0) {
                                                showMediaButtons();
                                            } else if (vsmsInboxCount == 0 && vsmsSentCount > 0) {
                                                this.deleteButton.setVisibility(View.VISIBLE);
                                                this.withdrawButton.setVisibility(View.GONE);
                                                this.copyButton.setVisibility(View.VISIBLE);
                                                this.micIconView.setVisibility(View.VISIBLE);
                                                this.documentIconView.setVisibility(View.VISIBLE);
                                                updateAttachVisibility();
                                            } else if (vsmsInboxCount > 0 && vsmsSentCount == 0) {
                                                this.deleteButton.setVisibility(View.VISIBLE);
                                                this.withdrawButton.setVisibility(View.GONE);
                                                this.copyButton.setVisibility(View.VISIBLE);
                                                this.micIconView.setVisibility(View.VISIBLE);
                                                this.documentIconView.setVisibility(View.VISIBLE);
                                                updateAttachVisibility();
                                            }
                                        }
                                    } else if (imageInboxCount > 0 && imageSentCount > 0) {
                                        showMediaButtons();
                                    } else if (imageInboxCount == 0 && imageSentCount == 1) {
                                        this.deleteButton.setVisibility(View.VISIBLE);
                                        this.micIconView.setVisibility(View.VISIBLE);
                                        this.documentIconView.setVisibility(View.VISIBLE);
                                        this.copyButton.setVisibility(View.GONE);
                                        updateCameraIcon();
                                        updateAttachVisibility();
                                    } else if (imageInboxCount == 1 && imageSentCount == 0) {
                                        this.deleteButton.setVisibility(View.VISIBLE);
                                        this.micIconView.setVisibility(View.VISIBLE);
                                        this.documentIconView.setVisibility(View.VISIBLE);
                                        this.withdrawButton.setVisibility(View.GONE);
                                        this.copyButton.setVisibility(View.GONE);
                                        updateAttachVisibility();
                                    } else if (imageInboxCount == 0 && imageSentCount > 0) {
                                        this.deleteButton.setVisibility(View.VISIBLE);
                                        this.micIconView.setVisibility(View.VISIBLE);
                                        this.copyButton.setVisibility(View.GONE);
                                        this.attachButton.setVisibility(View.GONE);
                                        this.documentIconView.setVisibility(View.GONE);
                                        updateCameraIcon();
                                    } else if (imageInboxCount > 0 && imageSentCount == 0) {
                                        this.deleteButton.setVisibility(View.VISIBLE);
                                        this.micIconView.setVisibility(View.VISIBLE);
                                        this.withdrawButton.setVisibility(View.GONE);
                                        this.copyButton.setVisibility(View.GONE);
                                        this.attachButton.setVisibility(View.GONE);
                                        this.documentIconView.setVisibility(View.GONE);
                                    }
                                } else if (voipInboxCount > 0 && voipSentCount > 0 || vsmsSentCount > 0 && vsmsInboxCount > 0
                                        || voipSentCount > 0 && vsmsInboxCount > 0) {
                                    showMediaButtons();
                                } else if (voipInboxCount == 0 && voipSentCount > 0 && vsmsSentCount == 0 && vsmsInboxCount == 0) {
                                    this.deleteButton.setVisibility(View.VISIBLE);
                                    this.copyButton.setVisibility(View.VISIBLE);
                                    this.micIconView.setVisibility(View.VISIBLE);
                                    this.documentIconView.setVisibility(View.VISIBLE);
                                    updateCameraIcon();
                                    updateAttachVisibility();
                                } else if ((voipInboxCount > 0 && voipSentCount == 0 || voipInboxCount == 0 && voipSentCount == 0
                                        || voipInboxCount == 0 && voipSentCount > 0)
                                        && (vsmsSentCount > 0 || vsmsInboxCount > 0 || vsmsSentCount == 0 || vsmsInboxCount == 0)) {
                                    this.deleteButton.setVisibility(View.VISIBLE);
                                    this.withdrawButton.setVisibility(View.GONE);
                                    this.copyButton.setVisibility(View.VISIBLE);
                                    this.micIconView.setVisibility(View.VISIBLE);
                                    this.documentIconView.setVisibility(View.VISIBLE);
                                    updateAttachVisibility();
                                }
                            } else if (ciSentCount == 1 && ciInboxCount == 0) {
                                this.copyButton.setVisibility(View.GONE);
                                this.deleteButton.setVisibility(View.VISIBLE);
                                this.micIconView.setVisibility(View.VISIBLE);
                                this.documentIconView.setVisibility(View.VISIBLE);
                                updateCameraIcon();
                                updateAttachVisibility();
                            } else if (ciSentCount == 0 && ciInboxCount == 1) {
                                this.withdrawButton.setVisibility(View.GONE);
                                this.copyButton.setVisibility(View.GONE);
                                this.deleteButton.setVisibility(View.VISIBLE);
                                this.micIconView.setVisibility(View.VISIBLE);
                                this.documentIconView.setVisibility(View.VISIBLE);
                                updateAttachVisibility();
                            } else if (ciSentCount > 0 && ciInboxCount > 0 || ciSentCount > 0 && ciInboxCount == 0
                                    || ciSentCount == 0 && ciInboxCount > 0) {
                                showMediaButtons();
                            }
                            return;
                        }
                        showMediaButtons();
                        return;
                    }
                    showMediaButtons();
                    return;
                }
                showMediaButtons();
                return;
            }
            showMediaButtons();
            return;
        }
        showMediaButtons();
    }

    private void releaseSpeechHelper() {
        if (mediaSession != null) {
            mediaSession.stopListening();
            mediaSession = null;
        }
    }

    /**
     * Conversation type 4 never shows withdrawButton.
     */
    private void updateCameraIcon() {
        if (conversationType == 4) {
            withdrawButton.setVisibility(View.GONE);
        } else {
            withdrawButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delayed 200 ms on messageInput's queue, so the keyboard is requested after the current
     * layout and focus changes have run.
     */
    private void showKeyboard() {
        messageInput.postDelayed(new Runnable() {
            public void run() {

                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(messageInput, 0);
            }
        }, 200);
    }


    /**
     * Not cancelable: only the OK button closes it. confirmDialog2 always refers to the most
     * recently created dialog.
     */
    private void showLocationDialog() {


        AlertDialog.Builder dialogBuilder = createAlertBuilder();

        dialogBuilder.setMessage(getString(R.string.location_popup_msg)).setCancelable(false).
                setNeutralButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (confirmDialog2 != null && confirmDialog2.isShowing()) {
                            confirmDialog2.dismiss();
                        }
                    }
                });


        confirmDialog2 = dialogBuilder.create();
        confirmDialog2.show();
    }

    /**
     * Any withdrawn dialog already showing is dismissed first, so at most one is on screen. The
     * field is cleared when the user taps OK.
     */
    private void showWithdrawnDialog() {

        String msg_str = getString(R.string.msg_with_drawn_info_dia);

        AlertDialog.Builder dialogBuilder = createAlertBuilder();
        dialogBuilder.setMessage(msg_str).setCancelable(false);
        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                withdrawnDialog = null;
            }
        });

        if (withdrawnDialog != null && withdrawnDialog.isShowing()) {
            withdrawnDialog.dismiss();
            withdrawnDialog = null;
        }

        withdrawnDialog = dialogBuilder.create();
        // requestWindowFeature must run before show(), because the window feature cannot change
        // once content is added.
        withdrawnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        withdrawnDialog.show();
    }


    /**
     * The Menu key's ACTION_UP is consumed. Its ACTION_DOWN and all other keys still reach the
     * default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (action == KeyEvent.ACTION_UP) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Request codes: 3 is a camera capture written to the path in draftText. 5 is the result from
     * SendMediaActivity. 7 carries a location. Any other code forwards recipientIds to
     * SendMediaActivity. A cancelled result is ignored for all of them, and exceptions are logged
     * and sent to Crashlytics.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (Activity.RESULT_CANCELED == resultCode) {
                return;
            }


            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().info("onActivityResult() : requestCode: " + requestCode + ",resultCode: " + resultCode + ",data: " + data);
            }
            if (requestCode == 3) {

                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().info("onActivityResult() : Camera path : " + this.draftText);
                }
                // recipientIds is reused as the list of file paths for SendMediaActivity. Clearing
                // it means only this capture is passed on.
                this.recipientIds.clear();
                this.recipientIds.add(this.draftText);
                final File imageFile = new File(this.draftText);
                if (imageFile.exists()) {
                    // Wait up to 9 seconds for the camera to finish writing the file
                    if (imageFile.length() == 0) {
                        // Polls every 200 ms on the calling thread, about 45 checks in all. The
                        // loop ends at the first non-zero length.
                        long time = System.currentTimeMillis();
                        while (imageFile.length() == 0 && System.currentTimeMillis() - time <= 9000) {
                            Thread.sleep(200);
                        }
                    }
                    if (imageFile.length() != 0) {
                        if (this.recipientIds.size() > 0) {
                            Intent cameraIntent = new Intent(this, SendMediaActivity.class);
                            cameraIntent.putStringArrayListExtra("recordedfilepath", this.recipientIds);
                            cameraIntent.putExtra("image_from", requestCode);
                            cameraIntent.putExtra("convType", this.conversationType);
                            cameraIntent.putExtra("receiver_id", this.conversation.receiverId);
                            cameraIntent.putExtra("receiver_type", this.conversation.getReceiverType());
                            startActivityForResult(cameraIntent, 5);
                        }
                    } else {
                        // The file is still empty after the wait, so it is deleted and the saved
                        // path is forgotten.
                        try {
                            imageFile.delete();
                            this.draftText = null;
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            } else if (requestCode == 5) {
                if (data == null) {
                    return;
                }
                // A "cancel" flag from SendMediaActivity means nothing is sent, and the temp files
                // are removed.
                if (data.getExtras().getBoolean("cancel")) {
                    // User cancelled capture — remove temp files
                    deleteTempFiles();
                    return;
                }
                // Set before sending so the new outgoing message is recorded as pending.
                this.hasNewRecording = true;
                MessageBean myImageMessageBean = Common.createMessageBean(
                        data.getStringExtra("storeMessage"),
                        data.getIntExtra("duration", 0),
                        data.getStringExtra("annotation"),
                        this.conversation.receiverId,
                        this.conversation.receiverType,
                        this.conversationType, false);
                sendImageMsg2(myImageMessageBean, false);

                // Ask the media scanner to index the saved file
                if (this.inputMode == 3) {
                    File tempFile = new File(this.draftText);
                    if (tempFile.exists() && tempFile.length() > 0) {
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Common.getFileUri(tempFile)));
                    }
                }
            } else if (requestCode == 7) {
                shareLocation(data.getExtras());
            } else if (this.recipientIds.size() > 0) {
                // Every request code not handled above ends here. SendMediaActivity receives the
                // code as image_from and its result comes back as request 5.
                Intent galIntent = new Intent(this, SendMediaActivity.class);
                galIntent.putStringArrayListExtra("recordedfilepath", this.recipientIds);
                galIntent.putExtra("image_from", requestCode);
                galIntent.putExtra("convType", this.conversationType);
                galIntent.putExtra("receiver_id", this.conversation.receiverId);
                galIntent.putExtra("receiver_type", this.conversation.getReceiverType());
                startActivityForResult(galIntent, 5);
            }
        } catch (Exception e) {

            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("ConversationActivity.onActivityResult() Exception : " + e);
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onBackPressed() {

        // The open time is reset on every back press, including those that only close a panel or
        // discard a recording.
        Engine.getInstance().getConfigurationReader().setConversationOpenTime(0L);

        // Back during a recording discards it: the recorder is released, the draft is saved and
        // the activity stays open.
        if (audioRecorder != null && audioRecorder.getState() == ExtAudioRecorder.State.RECORDING) {
            audioRecorder.reset();
            audioRecorder.release2();
            audioRecorder = null;
            saveDraftMessage();
            processInterruptMessages();

        } else if (attachPanel != null && attachPanel.getVisibility() == View.VISIBLE && 1 != recordingState) {
            openMyChannels();
        } else {
            // super.onBackPressed runs before the extra is removed and the state is updated.
            super.onBackPressed();
            getIntent().removeExtra("PREFILL_MESSG");
            Engine.getInstance().getConfigurationReader().updateState(permissionState);
            if (this.initialized) {
                // When finishOnSend is set, the activity only finishes. Otherwise HomeActivity is
                // started first, so the user lands there.
                if (finishOnSend) {
                    finish();
                } else {
                    releaseSpeechHelper();
                    startActivity(new Intent(this, HomeActivity.class));
                    finish();
                }

            } else {
                setTaggedImageResource(this.attachButton2, R.drawable.attachment);
                // While the popup is showing, back only resets link movement. An open attachment
                // layout is closed first and absorbs the press.
                if (this.popupWindow == null || !this.popupWindow.isShowing()) {
                    if (this.attachmentLayout.getVisibility() == View.VISIBLE) {
                        this.attachmentLayout.setVisibility(View.GONE);
                        return;
                    }

                    if (Engine.loggingEnabled) {
                        WelravoApp.getAppCore().info("onBackPressed() : back button clicked");
                    }
                    resetAttachmentIcon();

                    // A dialog that is showing takes the back press, and the activity stays open.
                    if (isAnyDialogShowing()) {
                        resetLinkMovement();
                        return;
                    }

                    // Set before leaving, so the activity counts as sending while it finishes.
                    this.isSending = true;

                    releaseSpeechHelper();

                    if (finishOnSend) {
                        finish();
                    } else {
                        startActivity(new Intent(this, HomeActivity.class));
                        finish();
                    }


                } else {
                    resetLinkMovement();
                }
            }
        }
    }

    Dialog optionsDialog;
    RelativeLayout conversationLayout;
    boolean hasMessages;
    private ImageView closeImageView;
    private TextView durationText;
    private LinearLayout actionLayout;
    private LinearLayout previewLayout;
    private LinearLayout toolsLayout;
    private boolean isSending2;
    /**
     * The value 3 is what lets the recording overlay's layout listener remove itself.
     */
    private int inputState;
    private boolean isPlayingAudio;
    private LinearLayout emoticonLayout;
    private LinearLayout attachmentBar;
    private boolean isEditing;
    private LinearLayout recordCancelLayout;
    private Dialog contextDialog;
    private ImageView backIcon;
    private LinearLayout attachmentPanel;
    private ImageView avatarIcon;
    private ImageView checkIcon;
    private ImageView instavoiceButton;
    private RelativeLayout overlayLayout;
    private int bottomOffset;
    private RelativeLayout.LayoutParams recordButtonParams;
    private ImageView groupAvatar;
    private ImageView attachIcon2;
    private String conversationTag;

    @Override
    public void onClick(View v) {
        boolean isVoiceSmsAlreadyCreated;
        boolean isSingleImageWithText;
        boolean isSingleVideoWithText;
        boolean isCreateCallWithoutVoice;
        boolean isImageVideoOrAudio = true;
        int id = v.getId();
        switch (id) {
            case R.id.copy:
                copyMessagesToClipboard();
                resetMessageList();
                break;
            case R.id.save: {
                isVoiceSmsAlreadyCreated = hasVoiceSms();
                isSingleImageWithText = hasPendingInterrupt();
                isSingleVideoWithText = hasActiveVoice();
                isCreateCallWithoutVoice = hasAttachmentMessage();
                // Order matters: voice SMS, image and active-voice selections are all saved as
                // text. The image-plus-audio path is only tried when none of those match.
                if (isVoiceSmsAlreadyCreated || isSingleImageWithText || isSingleVideoWithText) {
                    buildSavedText(true, false);
                } else if (isCreateCallWithoutVoice) {
                    String audio_path1 = null;
                    String imagePath = null;
                    String annotation = null;
                    // Only the last selected message's annotation and media JSON survive this
                    // loop. imagePath ends as the last image entry with a non-null filePath,
                    // resolved under the image directory.
                    for (MessageBean messageBean : selectedMessages) {
                        annotation = messageBean.annotation;
                        audio_path1 = messageBean.messageContent;
                        String x = messageBean.getMessageContent();
                        for (ImageDetailBean imageDetailBeanElement : Engine.getInstance().getPresence()
                                .parseImageMessage(x).getImageDetailBean()) {
                            if (imageDetailBeanElement.filePath != null) {
                                File zfile = new File(Common.getExternalStorageDir(), imageDetailBeanElement.filePath);
                                imagePath = zfile.toString();
                                if (Engine.loggingEnabled) {
                                    Log.v("tag", "filee path" + zfile.toString());
                                    Log.v("tag", "filee name" + imageDetailBeanElement.fileName);
                                }
                            }
                        }
                    }
                    try {
                        // With no selected messages audio_path1 is still null and this throws. The
                        // catch below swallows it, so nothing is saved, but selection mode is
                        // still exited.
                        JSONObject jobject = new JSONObject(audio_path1);
                        String audioPath;
                        if (jobject.has("aud")) {
                            audioPath = jobject.getString("aud");
                        } else {
                            audioPath = null;
                        }
                        if (Engine.loggingEnabled) {
                            Log.d(conversationTag, "ImagePath : " + imagePath);
                            Log.d(conversationTag, "AudioPath : " + audioPath);
                            Log.d(conversationTag, "Text : " + annotation);
                        }
                        showSavedToasts(imagePath, audioPath, annotation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    buildSavedText(true, false);
                }
                resetMessageList();
                break;
            }
            case R.id.del:
                showDeleteSelectedDialog();
                break;
            case R.id.withdraw:
                showWithdrawDialog(hasVoiceSms(), hasMissedCall(),
                        !hasActiveVoice() && !hasVoiceMessage() ? false : isImageVideoOrAudio);
                break;
            case R.id.share: {
                isVoiceSmsAlreadyCreated = hasVoiceSms();
                isSingleImageWithText = hasPendingInterrupt();
                isSingleVideoWithText = hasActiveVoice();
                isCreateCallWithoutVoice = hasAttachmentMessage();
                // Voice and active-voice selections take priority over images, and images over
                // image-plus-audio. Anything else is shared as text, and only when that text is
                // non-empty.
                if (isVoiceSmsAlreadyCreated || isSingleVideoWithText) {
                    shareAudioMessages(false);
                } else if (isSingleImageWithText) {
                    shareImages(false);
                } else if (isCreateCallWithoutVoice) {
                    JSONArray imagearray = new JSONArray();
                    JSONObject images2 = new JSONObject();
                    String imagePath = "";
                    String audio_path2 = "";
                    String annotation = "";
                    String audioPath = "";
                    for (MessageBean messageBean : selectedMessages) {
                        annotation = messageBean.annotation;
                        audio_path2 = messageBean.messageContent;
                        String x = messageBean.getMessageContent();
                        for (ImageDetailBean imageDetailBeanElement : Engine.getInstance().getPresence()
                                .parseImageMessage(x).getImageDetailBean()) {
                            if (imageDetailBeanElement.filePath != null) {
                                File zfile = new File(Common.getExternalStorageDir(), imageDetailBeanElement.filePath);
                                imagePath = zfile.toString();
                                if (Engine.loggingEnabled) {
                                    Log.v("tag", "filee path" + zfile.toString());
                                    Log.v("tag", "filee name" + imageDetailBeanElement.fileName);
                                }
                            }
                        }
                    }
                    try {
                        // An empty or non-JSON mediaJson throws here. The catch swallows it and
                        // nothing is shared. audioPath stays "" when there is no "aud" key.
                        JSONObject jobject = new JSONObject(audio_path2);
                        if (jobject.has("aud")) {
                            audioPath = jobject.getString("aud");
                        }
                        if (Engine.loggingEnabled) {
                            Log.d(conversationTag, "ImagePath : " + imagePath);
                            Log.d(conversationTag, "AudioPath : " + audioPath);
                            Log.d(conversationTag, "Text : " + annotation);
                        }
                        shareFiles(imagePath, audioPath, annotation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    final String text = buildSavedText(false, true);
                    if (!TextUtils.isEmpty(text)) {
                        shareText(text, false);
                    }
                }
                resetMessageList();
                break;
            }
            case R.id.channels: {
                // share to channels
                JSONObject mediaJson = new JSONObject();
                JSONArray imageArray = new JSONArray();
                MediaPlayer mp = new MediaPlayer();
                String annotation = "";
                String audio_path3 = null;
                String ext_recv_id = null;
                int duration = 0;
                isVoiceSmsAlreadyCreated = hasVoiceSms();
                isSingleImageWithText = hasPendingInterrupt();
                isSingleVideoWithText = hasActiveVoice();
                isCreateCallWithoutVoice = hasAttachmentMessage();
                // Only the last selected message's annotation, media JSON and receiver id survive
                // this loop and are posted.
                for (MessageBean messageBean : selectedMessages) {
                    annotation = messageBean.annotation;
                    audio_path3 = messageBean.messageContent;
                    ext_recv_id = messageBean.receiverId;
                }
                // This branch shows no toast, unlike the image, image-plus-audio and text branches
                // below.
                if (isVoiceSmsAlreadyCreated || isSingleVideoWithText) {
                    final String text = shareAudioMessages(true);
                    sendAudioMessage(text, true);
                } else if (isSingleImageWithText) {
                    String text = shareImages(true);
                    sendFromIntent(text, true, null, 0, null);
                    Toast.makeText(getApplicationContext(), "Your data has been posted on Channels", Toast.LENGTH_SHORT).show();
                } else if (isCreateCallWithoutVoice) {
                    try {
                        JSONObject jobj = new JSONObject(audio_path3);
                        if (jobj.has("img")) {
                            imageArray = jobj.getJSONArray("img");
                        }
                        String audio_path = null;
                        if (jobj.has("aud")) {
                            // The exception is swallowed, and whatever was put into mediaJson before
                            // it (possibly nothing, so "{}") is still posted, with the duration
                            // reached so far, and the toast still shows.
                            audio_path = jobj.getString("aud");
                        }
                        if (audio_path != null && !audio_path.equals("")) {
                            mp.setDataSource(audio_path);
                            mp.prepare();
                            // getDuration() is in milliseconds, and integer division truncates to
                            // whole seconds: 4500 ms posts as 4.
                            duration = mp.getDuration() / 1000;
                            mediaJson.put("img", imageArray);
                            if (audio_path != null) {
                                JSONObject audio_obj = new JSONObject();
                                audio_obj.put("audioPath", audio_path);
                                JSONArray arr = new JSONArray();
                                arr.put(audio_obj);
                                mediaJson.put("aud", arr);
                            }
                        } else {
                            mediaJson.put("img", imageArray);
                            duration = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sendFromIntent(mediaJson.toString(), true, annotation, duration, ext_recv_id);
                    Toast.makeText(getApplicationContext(), "Your data has been posted on Channels", Toast.LENGTH_SHORT).show();
                } else {
                    final String text = buildSavedText(false, true);
                    filterText(text);
                    final String text_to_send = text;
                    sendTextMessage(text_to_send, 1, 0, 0, null, true);
                    Toast.makeText(getApplicationContext(), "Your data has been posted on Channels", Toast.LENGTH_SHORT).show();
                }
                resetMessageList();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().logDebug(
                    "onDestroy() : enter");
        }
        try {
            super.onDestroy();
            // selectedMessages is static, so clearing it here also empties the selection seen by
            // any other instance of this activity.
            selectedMessages.clear();
            this.releaseSpeechHelper();
            initAudioManager();
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (messages != null) {
                // The size check must come before clear(): event (1, 38) is only sent when the
                // conversation ended with no messages.
                if (messages.size() == 0) {
                    Engine.getInstance().addEngineEvent(1, 38, null);
                }
                messages.clear();
            }
            if (audioRecorder != null) {
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().logDebug(
                            "onDestroy() : releasing extAudioRecorder ");
                }
                audioRecorder.stop2();
                audioRecorder.release2();
                audioRecorder = null;
            }
            isAudioStarted = false;

            if (runtimePermissions != null) {
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().logDebug("Conversation Activity onDestroy : stop playing");
                }
                runtimePermissions.stop();
            }
            // -1 marks that no chat is active, so the engine stops treating this conversation as
            // open.
            Engine.getInstance().getConfigurationReader()
                    .setActiveChatId(-1);
            Engine.getInstance().getConfigurationReader().clearActiveChat();
            Engine.getInstance().getProfileModel().setCurrentProfile((ProfileBean) null);
            // unregister network state receiver
            if (networkReceiver != null) {
                try {
                    // networkReceiver is also unregistered and nulled in onPause, so here it is
                    // normally already null.
                    unregisterReceiver(networkReceiver);
                    networkReceiver = null;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    // A receiver that is not registered makes onDestroy return here, which skips
                    // the duration view, tab host and popup cleanup below.
                    return;
                }
            }
            Common.clearTextViewBackground(durationText);
            if (tabHost != null) {
                tabHost.clearAllTabs();
                tabHost.setOnTabChangedListener(null);
                tabHost.setup(null);
            }
            if (optionsPopup != null && optionsPopup.isShowing()) {
                optionsPopup.dismiss();
            }
        }catch (Exception e){
            selectedMessages.clear();
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed and routed to STREAM_MUSIC only while playback is running.
        // Otherwise they fall through to the default handling.
        if (runtimePermissions != null && runtimePermissions.isPlaying()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent() calls see it and not the one that first
        // started the activity.
        setIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_conversation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.show_favourite_msg:
                isNewConversation = true;
                // Playback is stopped and isAudioStarted reset before the list is replaced, so
                // audio from the old list does not keep playing.
                if(runtimePermissions!=null && runtimePermissions.isPlaying()) {
                    isAudioStarted = false;
                    runtimePermissions.stop();
                }
                showLikedMessages();
                break;
            case R.id.show_all_msg:
                if(runtimePermissions!=null && runtimePermissions.isPlaying()) {
                    isAudioStarted = false;
                    runtimePermissions.stop();
                }
                isNewConversation = false;
                loadChatList(true);
                break;
            case R.id.block_contact:
                // receiverType "g" takes the group path: an editable group opens the group editor,
                // otherwise the leave-group dialog is shown.
                if (!TextUtils.isEmpty(conversation.receiverId)
                        && conversation.receiverType.equals("g")) {
                    if (Common.isDeviceOnline(getApplicationContext())) {
                        updateGroupDisplay(conversation.profile);
                        if (groupInfo.editable) {
                            Intent intent = new Intent(this, CreateGroupActivity.class);
                            intent.putExtra("GROUP_UPDATE_DETAILS", groupUpdate);
                            intent.putExtra("FROM_CONVERSATION_ACTIVITY", true);
                            startActivity(intent);
                            if (contextDialog != null && contextDialog.isShowing()) {
                                contextDialog.dismiss();
                            }
                        } else {
                            showLeaveGroupDialog(false);
                        }
                    } else {
                        showToast(Common.getNetworkStatusText(getApplicationContext()), 49, false,
                                0);
                    }
                } else {
                    if (Common.isDeviceOnline(getApplicationContext())) {
                        Engine.getInstance().toggleUserBlock(conversation);
                        ChatTilesDataManager.getInstance().reloadAllTiles();
                        // The toast is chosen from the blocked set as it stands after the toggle,
                        // not from the state before it.
                        if (!Engine.getInstance().getConfigurationReader().getBlockedContactIds().contains(conversation.receiverId)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.block_toast), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.unblock_toast), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        showToast(Common.getNetworkStatusText(getApplicationContext()), 81, false,
                                0);
                    }
                    // This runs whether or not the network call above happened. The screen closes
                    // whenever the receiver is not in the blocked set afterwards, including when
                    // offline.
                    if (!Engine.getInstance().getConfigurationReader().getBlockedContactIds().contains(conversation.receiverId)) {
                        finish();
                    }
                }
                break;
            case R.id.prof_det:
                onProfileClicked();
                break;
            case R.id.close_contact:
                ChatTilesDataManager.getInstance().hideUser(conversation.receiverId);
                finish();
                break;
            case android.R.id.home:
                // While hasMessages is set, the home button clears the message list instead of
                // leaving the screen.
                if (hasMessages) {
                    clearMessageList();
                } else {
                    onBackPressed();
                }
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        if (initialized) {
            releaseSpeechHelper();
        }
        // Tablets are not paused here. onWindowFocusChanged pauses them when focus is lost
        // instead.
        if (!isTablet)
            pauseConversation();

        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Once this is true, the recording overlay's layout listener returns immediately and
        // onPause releases the speech helper.
        initialized = true;


        Log.d("ConversationActivity", "--- checking permission-----");
        String[] permissions;
         // API 33 and above check the read-media permission set, older versions the storage set.
         // Both are requested with request code 1.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
             // Android 13+
             permissions = PermissionUtil.readMediaPermissions;
         } else {
             permissions = PermissionUtil.storagePermissions;
         }
            if (!PermissionUtil.hasPermissions(this, permissions)) {
                requestPermissions(1, permissions);
            }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Common.clearImageViewBackground(backIcon);
        Common.clearImageViewBackground(attachIcon);
        Common.clearImageViewBackground(avatarIcon);
        Common.clearImageViewBackground(cancelIconView);
        Common.clearImageViewBackground(starIcon);
        Common.clearImageViewBackground(checkIcon);
        Common.clearImageViewBackground(shareIcon);
        Common.clearImageViewBackground(instavoiceButton);
        Common.clearImageViewBackground(optionsIcon);
        Common.clearImageViewBackground(attachButton2);
        Common.clearImageViewBackground(listIcon);
        Common.clearImageViewBackground(groupAvatar);
        Common.clearImageViewBackground(headerImage2);
        Common.clearImageViewBackground(attachIcon2);
        Common.clearImageViewBackground(optionsIcon);
    }

    @Override
    public void onTabChanged(String tagName) {
        // Tab backgrounds are only restyled while attachmentHelper is active. All tabs are cleared
        // first so that exactly one, the current tab, carries the tabbg background.
        if (attachmentHelper.isActive()) {
            for (int i = 0; i < tabHost.getTabWidget()
                    .getChildCount(); i++) {
                tabHost.getTabWidget().getChildAt(i)
                        .setBackgroundDrawable(null);
            }
            tabHost.getTabWidget()
                    .getChildAt(tabHost.getCurrentTab())
                    .setBackgroundResource(R.drawable.tabbg);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(isTablet && !hasFocus){
            pauseConversation();
        }else if(isTablet && hasFocus && proximityController==null){
            proximityController = new ProximityScreenController(this, this);
            proximityController.startListening();
        }
        // Runs on every focus change, gained or lost.
        resetSelection();
    }

    public void turn(View view) {
        // Rotates about the view's centre from 0 to 90 degrees. Each run is 200 ms, and
        // repeatCount 2 gives three runs, 600 ms in all.
        RotateAnimation anim = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(200);
        anim.setRepeatCount(2); // Repeat animation
        anim.setFillEnabled(true);
        anim.setFillAfter(true); // Tell it to persist after the animation ends

        view.startAnimation(anim);

        // This reverse rotation, 90 back to 0 with the same timing, is started on the same view
        // right after the first one.
        RotateAnimation reverseAnim = new RotateAnimation(90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        reverseAnim.setInterpolator(new LinearInterpolator());
        reverseAnim.setDuration(200);
        reverseAnim.setRepeatCount(2); // Repeat animation
        reverseAnim.setFillEnabled(true);
        reverseAnim.setFillAfter(true); // Tell it to persist after the animation ends

        view.startAnimation(reverseAnim);
    }

    private void hideKeyboard() {
        // This is a no-op until messageInput is bound, because hideSoftInputFromWindow needs its
        // window token.
        if (messageInput != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        }
    }

    private void resetAttachmentIcon() {
        // Before the attachment layout is bound, nothing is reset, including the icon.
        if (attachmentLayout == null) {
            return;
        }

        if (attachmentLayout.getVisibility() == View.VISIBLE) {
            attachmentLayout.setVisibility(View.GONE);
        }

        // The attachment icon is reset whether or not the layout was visible.
        setTaggedImageResource(attachButton2, R.drawable.attachment);
    }

    private void resetLinkMovement() {
        // Popups and the attachment panel are only dismissed when some dialog is showing. The link
        // movement setup below runs in every case.
        if (isAnyDialogShowing()) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
            if (attachmentPanel != null)
                attachmentPanel.setVisibility(View.GONE);
        }

        if (statusText != null) {
            statusText.setMovementMethod(LinkMovementMethod.getInstance());
            statusText.setFocusable(true);
        }

        if (subtitleTextView != null) {
            subtitleTextView.setMovementMethod(LinkMovementMethod.getInstance());
            subtitleTextView.setFocusable(true);
        }
    }

    /**
     * Each view id bound here matches a case in onClick, so this must run before those buttons can
     * dispatch to it.
     */
    private void bindActionButtons() {
        copyButton = findViewById(R.id.copy);
        micIconView = findViewById(R.id.save);
        deleteButton = findViewById(R.id.del);
        withdrawButton = findViewById(R.id.withdraw);
        attachButton = findViewById(R.id.channels);
        documentIconView = findViewById(R.id.share);

        copyButton.setOnClickListener(this);
        micIconView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        documentIconView.setOnClickListener(this);

    }

    /**
     * Sets up a global layout listener that places the recording indicator at the
     * horizontal position of the mic icon. The listener removes itself once the
     * icon has a non-zero X-coordinate and the input state is 3.
     */
    private void setupRecordingOverlay() {
        listIcon = findViewById(R.id.inside_conversation_right_mic_img);
        // Square params: both sides are the record_mic_ht dimension, converted to whole pixels.
        recordButtonParams = new RelativeLayout.LayoutParams(
                new ViewGroup.MarginLayoutParams(
                        (int) getResources().getDimension(R.dimen.record_mic_ht),
                        (int) getResources().getDimension(R.dimen.record_mic_ht)));
        recordButton = findViewById(R.id.inside_conversation_iv_recording);

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (initialized) return;
                // bottomOffset is computed only once, while it is still zero or less, from the
                // screen height minus the header height.
                if (bottomOffset <= 0)
                    bottomOffset = screenHeight - headerView.getHeight();

                int[] location = new int[2];
                listIcon.getLocationOnScreen(location);
                recordButtonParams.leftMargin = location[0];
                int headerHeight = headerView.getHeight();
                int yPos = location[1];
                int buttonHeight = (int) getResources().getDimension(R.dimen.record_mic_ht);
                int topMargin = bottomOffset;

                // recordButtonParams is reused across passes, so a margin set on an earlier pass
                // stays set. Both margins are raw pixels, not dp.
                if (attachPanel.getVisibility() == View.VISIBLE) {
                    recordButtonParams.topMargin = 10;
                } else {
                    recordButtonParams.bottomMargin = 10;
                }
                recordButton.setLayoutParams(recordButtonParams);

                // The listener only removes itself once the icon has a positive screen X and
                // inputState is 3. Until then it repositions the button on every layout pass.
                if (location[0] > 0 && inputState == 3) {
                    listIcon.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                }
            }
        };
        // inputState is set to 3 before the listener is attached, so the first qualifying layout
        // pass can already remove it.
        inputState = 3;
        listIcon.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

	private LinearLayout contactListLayout;
	private TextView profileNameView;
	private ImageView overlayImageView;
	private ImageView contactImageView;
	String msgId;
	int newListPosition;
	int processedResults;
	private TextView titleView;
	private ImageView cancelView;
	private TextView statusTextView;
	private TextView subtitleView;
	private RelativeLayout emoteBar;
	private LinearLayout profileLayout;
	private LinearLayout galleryOption;
	private LinearLayout textMsgBar;
	private ImageView sendIcon;
	private boolean blinking;
	private LinearLayout moveRecordLayout;
	private ExtAudioRecorder AudioR;
	private ImageView inputIcon;
	private TextView dateText;
	private TextView handsFreeText;
	private RelativeLayout emptyStateLayout;
	private TextView emailText;
	private LinearLayout attachButtonLayout;
	private ImageButton backButton;
	private boolean attachmentMode;
	private int attachmentIndex;
	private boolean isConnected;

	private void initFromIntent() {
		conversationType = Engine.getInstance().getChatMessageController().getUiEventType();

		// get the receiver profile from the intent
		ProfileBean contact = (ProfileBean) getIntent().getSerializableExtra(
				"profile_bean");
		
		if (contact == null){
			contactProfile = conversation.profile;
		}
		else {
			contactProfile = contact;
			conversation = null;
		}	

		if (contactProfile == null) {
			if (Engine.loggingEnabled)
				WelravoApp.getLogger().error(
						"Conversation OnCreate: Null ContactList for conversation");
			// finish() does not stop this method, so the return is what keeps the rest of setup
			// from running without a profile.
			finish();
			return;
		}	

		contactNumber = contactProfile.getDispName();
		picLocalPath = contactProfile.getPicLoaclPath();
		
		// Both listeners must exist before bindViews(), which passes clickListener and
		// touchListener to the views; binding first would attach null.
		createClickListener();
		createTouchListener();

		// bindViews() relies on contactNumber, picLocalPath and conversationType, all set above,
		// and every view field used below is assigned inside it.
		bindViews();
		storeScreenHeight();
		limitMessageLength();
		textMsgBar.setVisibility(View.GONE);
		moveRecordLayout.setVisibility(View.VISIBLE);
	
		Engine engine = Engine.getInstance();
		// If no profile picture path is configured, the cached user profile result fills it in,
		// but only when its responseCode is 100; its baseBean is then cast to UserBean.
		if(TextUtils.isEmpty(engine.getConfigurationReader().getProfilePicPath())){
			ServerResult result = engine.getProfileModel().getUserProfileResult();
			if(result != null && result.responseCode == 100){
				String fileLocalPath = ((UserBean)result.baseBean).getFileLocalPath();
				engine.getConfigurationReader().setProfilePicPath(fileLocalPath);
			}
		}
		
		setPictureFromPath(engine.getConfigurationReader().getUserPicPath(), closeImageView);
		
		emailText.setVisibility(View.GONE);
		statusTextView.setGravity(Gravity.CENTER);

		// Type 3 shows the notes title with the count, e.g. "My notes (5)"; types 3 and 4 show the
		// instavoice button and hide durationText. Only the default branch writes uiType into the
		// config.
		if (conversationType == 3) {
			if (Engine.loggingEnabled)
				WelravoApp.getLogger().debug("onCreate() : UIEventType= 3");

			statusTextView.setText(getString(R.string.my_notes) +" ("+String.valueOf(engine.getChatMessageController().getVoboloCount())+")");

			instavoiceButton.setVisibility(View.VISIBLE);
			durationText.setVisibility(View.GONE);
			statusTextView.setGravity(Gravity.CENTER);
			onClearMessages();
	
		} else if (conversationType == 4) {
			if (Engine.loggingEnabled)
				WelravoApp.getLogger().debug("onCreate() : UIEventType= 4");

			statusTextView.setText(getString(R.string.my_vobolos));
			statusTextView.setGravity(Gravity.CENTER);
			instavoiceButton.setVisibility(View.VISIBLE);
			durationText.setVisibility(View.GONE);
		} else if(conversationType==31){
			instavoiceButton.setVisibility(View.GONE);
		} else {
			
			durationText.setVisibility(View.VISIBLE);
			instavoiceButton.setVisibility(View.GONE);
			
			engine.getConfigurationReader().setUiType(uiType);
		}
		setRecordButtonClickListener();

		applyContentMargin();

		setMessageClickListener();
		
		setLongClickListeners();

		resizeChatView2();

		runtimePermissions = AudioPlayer.getInstance();

		applyUserSettings();

		setupTextWatcher();

		// The receiver gets wired-headset plug events and Bluetooth headset connection changes.
		// Transient audio focus is requested only when playback is already running at this point.
		// One receiver is held at a time; onPause unregisters it, so the next run registers again.
		IntentFilter entempaFilter = new IntentFilter();
		entempaFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

			entempaFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
			if (runtimePermissions.isPlaying() && runtimePermissions != null) {
				((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			}

		}
		if (networkReceiver == null)
			registerReceiver(openVoiceMailActivation(), entempaFilter);

		new Handler() {
			
			@Override
			public void handleMessage(Message msg) {

			}
		}; 

		refreshRecordVisibility();
		setRecorderVisibility();

		initialized = false;

	}

	private void bindViews() {
		// bind views
		audioRecorder = ExtAudioRecorder.getInstance();

		titleView = findViewById(R.id.item_count);
		backIcon = findViewById(R.id.inside_conversation_right_cam_img);
		backIcon.setImageDrawable(DrawableUtils
				.getDrawable(R.drawable.camera, getApplicationContext()));

		listIcon = findViewById(R.id.inside_conversation_right_mic_img);
		contentContainer = findViewById(R.id.rl_recbtn_tst);
		galleryOption = findViewById(R.id.inside_conversation_rlmedia_options_gallery);
		attachmentLayout = findViewById(R.id.inside_conversation_rl_media_more_option);
		attachmentBar = findViewById(R.id.textmsg_iv_enter_btn_ll);
		cancelLayout =  findViewById(R.id.inside_conversation_ll_select_msg_type);

		attachLayout = findViewById(R.id.textmsg_editText_wrapper);
		bottomBar = findViewById(R.id.inside_conversation_ll_right_of_text_cam);
		// the controls beside the text field: hidden while recording, shown again on cancel
		bottomLayout = bottomBar;
		cancelView = findViewById(R.id.inside_conversation_tv_cancel);

		emoteBar = findViewById(R.id.inside_conversation_rl_emote_main);
		emoticonLayout = findViewById(R.id.inside_conversation_ll_emoticon);
		smileyButton = findViewById(R.id.inside_conversation_iv_emoticon);

		attachButtonLayout = findViewById(R.id.inside_conversation_ll_left_of_text);
		attachButton2 = findViewById(R.id.inside_conversation_left_img);
		attachPanel = findViewById(R.id.inside_conversation_rltabhost);
		backButton = findViewById(R.id.inside_conversation_emoteclear);
		backButton.setOnClickListener(clickListener);
		backButton.setImageDrawable(DrawableUtils.getDrawable(R.drawable.backspace,getApplicationContext()));

		galleryOption.setOnClickListener(clickListener);

		closeImageView = findViewById(R.id.speaker_status);
		callButton = findViewById(R.id.call_button);
		closeImageView.setVisibility(View.VISIBLE);
		callButton.setVisibility(View.VISIBLE);
		
		closeImageView.setOnClickListener(clickListener);
		callButton.setOnClickListener(clickListener);

		contactListLayout = findViewById(R.id.inside_conversation_iv_userphoto_wrapper);
		contactListLayout.setOnClickListener(clickListener);


		inputLayout = findViewById(R.id.inside_conversation_listview_conversation_ll);
		durationText = findViewById(R.id.inside_conversation_iv_sender_photo);
		durationText.setGravity(Gravity.CENTER);
		durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
				.getDimension(R.dimen.m13sp));

		recordButton = findViewById(R.id.inside_conversation_iv_recording);

		textMsgBar = findViewById(R.id.inside_conversation_ll_text_msg);
		textMsgBar.setOnClickListener(clickListener);
		sendIcon = findViewById(R.id.inside_conversation_iv_speaking_mode_image);
		dividerView = findViewById(R.id.inside_conversation_vv_no_conversation);

		profileLayout = findViewById(R.id.inside_conversation_ll_profile);
		profileLayout.setOnClickListener(clickListener);
		this.footerLayout = findViewById(R.id.inside_conversation_pb_loading_old_chats);
		instavoiceButton = findViewById(R.id.inside_conversation_btn_instavoice_btn);
		instavoiceButton.setOnClickListener(clickListener);
		recordCancelLayout = findViewById(R.id.inside_conversation_ll_cancel);

		recordCancelLayout.setOnClickListener(clickListener);
		emoticonLayout.setOnClickListener(clickListener);

		this.recordLayout = findViewById(R.id.inside_conversation_rl_footer_menu);

		emptyStateLayout = findViewById(R.id.inside_conversation_pb_loading_old_chats_wrapper);

		editLayout = findViewById(R.id.inside_conversation_ll_textmsg);
		messageInput = findViewById(R.id.textmsg_editText);
		messageInput.setText("");
		buttonRowLayout = findViewById(R.id.inside_conversation_ll_left_btn);
		buttonRowLayout.setOnClickListener(clickListener);

		moveRecordLayout = findViewById(R.id.textmsg_ll_move_record);
		// The text row, the record controls and the mic that animateInputLayout switches between,
		// the text editor wrapper whose weight it animates, and the view whose tree observer holds
		// the record button's layout listener until removeLayoutListener detaches it.
		textInputLayout = moveRecordLayout;
		recordControlsLayout = recordCancelLayout;
		micImage = recordButton;
		inputContainer = attachLayout;
		backgroundImage = recordButton;
		attachIcon = findViewById(R.id.textmsg_iv_enter_btn);
		attachIcon.setOnClickListener(clickListener);
		attachmentBar.setOnClickListener(clickListener);

		emailText = findViewById(R.id.inside_conversation_tv_number);

		footerLayout
				.setBackgroundColor(getResources().getColor(R.color.mediumGray));

		messageList = findViewById(R.id.lv_recording_view);
		messageList.setDividerHeight(0);
		messageList.setCacheColorHint(Color.TRANSPARENT);
		messageList.setOnTouchListener(touchListener);
		
		messageList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// canRefresh is cleared on every scroll callback. autoPlayFlag and flagA are
				// Boolean objects, so both must be non-null before the list first scrolls;
				// unboxing null throws.
				canRefresh = false;
				int len = messageList.getFirstVisiblePosition();
				// While autoPlayFlag is set, no padding or footer changes happen and
				// resetAttachmentIcon() is skipped.
				if (autoPlayFlag)
					return;
				if (flagA) {
					int[] location = new int[2];
					View v = messageList.getChildAt(0);
					if (v == null)
						return;
					v.getLocationOnScreen(location);
					// Only when the first row is at the top does it get the loading top padding,
					// and the empty-state layout is pushed down to that row's screen Y minus
					// loading_viewtop_margin; otherwise both paddings are reset and the footer
					// hidden.
					if (len == 0) {
						v.setPadding(0, (int) getResources().getDimension(
								R.dimen.loading_itemtop_topmargin), 0, 0);
						footerLayout.setVisibility(View.VISIBLE);
						emptyStateLayout.setPadding(0, location[1]
								- (int) getResources().getDimension(
										R.dimen.loading_viewtop_margin), 0, 0);
					} else {
						v.setPadding(0, 0, 0, 0);
						footerLayout.setVisibility(View.GONE);
					}
				} else {
					
					emptyStateLayout.setPadding(0, 0, 0, 0);

				}

				resetAttachmentIcon();
			}
		});
		emptyText = findViewById(R.id.inside_conversation_tv_no_conversation);
		// Use the contact's picture file when it is available
		if (!TextUtils.isEmpty(picLocalPath)
				&& Common.deleteFileByName(picLocalPath)) {
			durationText.setBackgroundDrawable(null);
			durationText.setText("");
			// From here the field holds the full path, the directory from getMessageFile joined to
			// the old name; e.g. "a.png" becomes "<dir>/a.png".
			picLocalPath = Common.getMessageFile(picLocalPath) + File.separator
					+ picLocalPath;

			// The picture is decoded at 100 by 100. If decoding yields null, a colour picked from
			// the hash of contactNumber is used, so the same contact always gets the same colour.
			int size = 100;
			Drawable headImg = DrawableUtils.decodeDrawable(picLocalPath, size, size);

			if (headImg != null) {
				durationText.setBackgroundDrawable(headImg);
			} else {
				durationText
						.setBackgroundResource(Common
								.colorForHash(contactNumber));
			}
		} else {
			// Without a picture the avatar shows the contact's initial on its hash colour.
			durationText.setText(Common.getInitialLetter(contactNumber));
			durationText
					.setBackgroundResource(Common.colorForHash(contactNumber));
		}

		statusTextView = findViewById(R.id.inside_conversation_tv_user_title);
		statusTextView.setText(Common.normalizePhoneNumber(contactNumber));
		recordingLayout = findViewById(R.id.inside_conversation_progressll);
		recorderView = findViewById(R.id.inside_conversation_circular_progress_bar);
		recorderView.setOnClickListener(clickListener);
		chatOverlay = findViewById(R.id.rl_timer_layout);
		counterText = findViewById(R.id.tv_record_timer);
		counterText.setTextSize(10.0f);
		handsFreeText = findViewById(R.id.inside_conversation_Progressbar_tv_conversation);
		dateText = findViewById(R.id.inside_conversation_tv_recording_time);
		// the recording line that showHandsFreeHint shows and restoreRecordButton hides again
		slideHintText = dateText;

		// Square layout params, record_mic_ht on both sides.
		this.recordButtonParams = new RelativeLayout.LayoutParams(
				new ViewGroup.MarginLayoutParams((int) getResources().getDimension(
						R.dimen.record_mic_ht), (int) getResources()
						.getDimension(R.dimen.record_mic_ht)));

		recordButton.setVisibility(View.VISIBLE);

		setTaggedImageResource(smileyButton, R.drawable.ic_smiley);

		// attachmentHelper must be assigned before bindViews() runs. In attachment mode the index
		// starts at -1, meaning nothing is picked yet.
		if (attachmentHelper.isAttachmentMode())
		{
			attachmentMode = true;
			attachmentIndex = -1;
			setTaggedImageResource(attachButton2, R.drawable.attachment);
		}
		else
			setTaggedImageResource(attachButton2, R.drawable.texm_msg_keypad_cancel);

		// Touching the input always switches back to text mode (inputMode 0) and restores the
		// smiley icon. Returning false leaves the touch to the EditText, so it still places the
		// cursor and takes focus.
		messageInput.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				messageInput.setFocusable(true);
				messageInput.setFocusableInTouchMode(true);
				inputMode = 0;
				setTaggedImageResource(smileyButton, R.drawable.ic_smiley);
				if (attachmentHelper.isAttachmentMode())
					showTextInputWithKeyboard();
				else
					showKeyboard();
				return false;
			}
		});
		
		setupAttachmentButtons();
		
		contactImageView = findViewById(R.id.contact_image);
		this.toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		actionLayout = findViewById(R.id.custom_title_ll);
		actionLayout.setVisibility(View.VISIBLE);


		profileNameView = findViewById(R.id.profile_user_name);
		if (conversationType == 4) {
			profileNameView.setText(getString(R.string.my_channels));
		} 
		else if (conversationType == 3){
			profileNameView.setText(getString(R.string.notes));
		}
		else {

			// isConnected ends true when contactId is -1 or -2, or when the conversation profile's
			// dataNumber equals either fixed number below. Both branches test the same things, so
			// receiverType does not change the result.
			isConnected = false;
			if (conversation != null
					&& !TextUtils.isEmpty(conversation.receiverType)
					&& !"g".equals(conversation.receiverType)
					&& !"celebrity"
					.equals(conversation.receiverType)) {
				if (contactProfile != null
						&& (contactProfile.contactId == -1 || contactProfile.contactId == -2))
					isConnected = true;
				if (conversation != null
						&& conversation.profile != null
						&& ("911111111111".equals(conversation.profile.dataNumber) || "912222222222"
								.equals(conversation.profile.dataNumber))) {
					isConnected = true;
				}

			} else {
				if (contactProfile != null
						&& (contactProfile.contactId == -1 || contactProfile.contactId == -2))
					isConnected = true;
				if (conversation != null
						&& conversation.profile != null
						&& ("911111111111".equals(conversation.profile.dataNumber) || "912222222222"
								.equals(conversation.profile.dataNumber))) {
					isConnected = true;
				}

			}
			
			// Name fallback order: the profile's display-formatted number, then the first
			// contact-info entry's formatted number, then the normalized contactNumber. Any
			// exception on the way, such as an empty contact-info list failing get(0), also ends
			// in the normalized number.
			if (!TextUtils.isEmpty(contactNumber) && Common.isMatchingPattern(contactNumber)) {
				try {
					formattedNumber = contactProfile
							.getDisplayFormattedNumber();
					if (formattedNumber == null
							&& contactProfile.getContactInfo() != null) {
						formattedNumber = contactProfile
								.getContactInfo().get(0)
								.getFormattedNumber();
					}
					if (formattedNumber == null) {
						formattedNumber = Common
								.normalizePhoneNumber(contactNumber);
					}
				} catch (Exception e) {
					formattedNumber = Common
							.normalizePhoneNumber(contactNumber);
					e.printStackTrace();
				}
				profileNameView.setText(formattedNumber);

			} else {
				profileNameView.setText(Common
						.normalizePhoneNumber(contactNumber));
			}
			
			
			profileNameView.setOnClickListener(clickListener);

			contactImageView.setOnClickListener(clickListener);
			actionLayout.setOnClickListener(clickListener);

			// The contact image is made square, convers_profile_image on both sides.
			int w = (int) getResources().getDimension(
					R.dimen.convers_profile_image);
			contactImageView.setVisibility(View.VISIBLE);
			contactImageView.getLayoutParams().width = w;
			contactImageView.getLayoutParams().height = w;
			// Connected contacts get the app icon instead of their own picture.
			if(isConnected){
				contactImageView.setImageResource(R.drawable.ic_instavoice_icon);
			} else {
				loadProfileImage(contactImageView, contactProfile);
			}
			// A chat opened for a contact (the intent's profile_bean cleared the conversation) gets
			// a conversation with that contact, made the current one as the other openers do.
			if (conversation == null) {
				conversation = new ConversationBean();
				conversation.profile = contactProfile;
				conversation.setReceiverType(Common.getContactType(contactProfile));
				conversation.setReceiverId(Common.getContactIdForType(contactProfile, conversation.receiverType));
				Engine.getInstance().getConversationUiHelper().setSelectedConversation(conversation);
			}
		}

		// Type 4 always counts as connected, so its call button is hidden as well.
		if (conversationType == 4)
		{
			isConnected=true;
		}
		if (isConnected) {		
			callButton.setVisibility(View.GONE);
		}
		// Types 3 and 4 are not one-to-one chats and show no contact picture.
		if (conversationType == 4 || conversationType == 3) {
			contactImageView.setVisibility(View.GONE);
		}

		// Set drawables
		setViewBackground(findViewById(R.id.inside_conversation_ll_header),
				R.drawable.grey_bar);
		setViewBackground(findViewById(R.id.inside_conversation_iv_leftarrow),
				R.drawable.slide);
		setViewBackground(
				findViewById(R.id.inside_conversation_iv_user_photo_alt),
				R.drawable.new_speaker_on);
		setViewBackground(instavoiceButton, R.drawable.settings_iv_icon);
		setTaggedImageResource(
				(ImageView) findViewById(R.id.gallery_image),
				R.drawable.gallery_blue);
		setViewBackground(messageInput, R.drawable.texrbox_bg_);
		setViewBackground(attachIcon, R.drawable.icon_send_msg);
		setViewBackground(recordingLayout, R.drawable.grey_bar_rec);
		setViewBackground(recorderView, R.drawable.loader_black_counter);
		setViewBackground(recordLayout, R.drawable.bottom_bar_bg_record);
		setViewBackground(
				findViewById(R.id.inside_conversation_iv_text_msg),
				R.drawable.text_msg_icon);
		setViewBackground(
				findViewById(R.id.inside_conversation_iv_cross),
				R.drawable.cross);
		setTaggedImageResource(((ImageView) findViewById(R.id.inside_conversation_tv_cancel_overlay)), R.drawable.mic);
		setViewBackground(sendIcon, R.drawable.speaker_mode);
		setViewBackground(counterText, R.drawable.button_duration);
		setViewBackground(recordButton, R.drawable.mic);
		// Set drawables end
		
		bindActionButtons();
	}

	/**
	 * Returns true as soon as one selected message has an annotation; an empty list gives false.
	 * selectedMessages is static and shared by all instances, so it must be non-null here.
	 */
	private boolean hasAttachmentMessage() {

		boolean hasAttachment = false;
		for (MessageBean msg : selectedMessages) {
			if (msg.annotation != null) {
				hasAttachment = true;
				break;
			}
		}
		return hasAttachment;
	}


    private static final int MAX_TEXT_MESSAGE_CHARS = 8000;
    private static final int IDLE_STATE = 0;
    private static final int RECORDING_STATE = 1;
    private static final int EDIT_STATE = 2;
    private final static int CALL_TYPE_CONVERSATION = 4;
    private Boolean isHistoryLoaded;
    int durationSeconds;
    private int currentLength;
    private ImageView callButton;
    private RelativeLayout attachLayout4;
    private LinearLayout receiverCollapseLayout;
    private RelativeLayout chatContainer;
    private String lastCreditWarningGroupId;
    private int messageCount;
    private float scrollOffset;
    private boolean isCallActive;
    private boolean isDisplayingCall;
    private AlertDialog infoDialog;
    private boolean hasMissedCall2;
    private View loadingView;
    private TextWatcher inputTextWatcher;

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
                    long expectedSize = 0;
                    if (detailBean.fileSize != null) {
                        // fileSize must be numeric when present, or Long.parseLong throws
                        // NumberFormatException. A missing size leaves 0, which skips the length
                        // checks below.
                        expectedSize = Long.parseLong(detailBean.fileSize);
                    }


                    if (messageflow
                            .equals(Engine.getInstance().getConfigurationReader().currentFlow)) {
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
                                    if (expectedSize != 0) {


                                        if (expectedSize == filepath.length()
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
                        if (detailBean.fileName != null && Common.getExternalStorageDir() != null) {
                            File filepath = new File(Common.getExternalStorageDir(),
                                    detailBean.fileName);
                            if (filepath.exists()) {
                                if (Engine.DEBUG) {
                                    WelravoApp.getLogger()
                                            .debug("Image found in IVFolder ");
                                }


                                if (expectedSize != 0) {

                                    // In the storage dir the rule is looser: a length match or a
                                    // "celebrity" message is enough.
                                    if (expectedSize == filepath.length() || messageBean.messageType.equals("celebrity")) {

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
        Engine.getInstance().getChatMessageController().deleteMessages(selectedMessages, null);
        refreshAdapter();
    }

    private void withdrawMessages() {
        // The same order applies here: process the selection before refreshAdapter clears it.
        Engine.getInstance().getChatMessageController().deleteMessages(selectedMessages, true);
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
                        animateInputLayout();
                    } else if (leftMarginState > 0 && currentLength == 0) {
                        if (inputState != EDIT_STATE) {
                            animateInputLayout();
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
                            insertEmoticonSpan(s);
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
        withdrawButton.setVisibility(View.GONE);
        attachButton.setVisibility(View.GONE);
        documentIconView.setVisibility(View.GONE);
    }

    private void onProfileClicked() {
        // Header clickability is turned off on entry, and nothing in this method restores it.
        // isDisplayingCall blocks repeat taps.
        actionLayout.setClickable(false);
        textMsgBar.setClickable(false);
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
                    .getProfileModel()
                    .fetchProfile(String.valueOf(contactProfile.contactId));
        }
    }

    private void processIntent() {

        Intent intent = getIntent();
        String userID = "";

        currentUserId = Engine.getInstance().getConfigurationReader()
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
                Engine.getInstance().getChatMessageController()
                        .clearCaches();
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(getApplicationContext().getString(
                        R.string.loading));
            }
            conversation = Engine.getInstance().getConversationUiHelper()
                    .findConversation(userID);
            if (null != conversation) {
                Engine.getInstance().getChatMessageController()
                        .setConversation(conversation);
                Engine.getInstance().getConversationUiHelper()
                        .setConversationMode(1);
            }
            Engine.getInstance().getChatMessageController()
                    .refreshConversation();
        } else {
            conversation = Engine.getInstance().getChatMessageController()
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
                loadChatList(conversation.getReceiverId().equalsIgnoreCase(userID));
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
            Engine.getInstance().getGroupsModel()
                    .fetchGroupInfo(conversation.receiverId);
        }
        hideInputAfterDelay();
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
            Engine.getInstance()
                    .clearNotifications();
            dismissWelcomeDialog();
            intent.removeExtra("IS_NOTIFY_CLICK");
            if (withdrawnDialog != null && withdrawnDialog.isShowing()) {
                withdrawnDialog.dismiss();
                withdrawnDialog = null;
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

        interuptAudioMesg = Engine.getInstance().getConfigurationReader()
                .getInterruptAudio();
        interuptTextMesg = Engine.getInstance().getConfigurationReader()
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

        keyboardHeight = Engine.getInstance().getConfigurationReader().getKeyboardHeight();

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

	private Boolean pendingPlayFlag;
	int pendingReplyCount;
	private ProgressBar downloadProgress;
	public static int recordTimeoutMs = 300;
	private TextView receiverCollapseText;
	private boolean isEmptyState;
	private boolean isFinishing;
	int lastPosition;
	private void shareLocation() {
		// With device location off, only a toast is shown and callDialog stays open.
		if (!Engine.getInstance().getPresence().isLocationEnabled()) {
			showToast(getString(R.string.device_location_disabled), 49, false, 0);
			return;
		}
		int status =  GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getBaseContext());
		// The map picker is opened with request code 7 only when Play services are available;
		// otherwise the location is shared directly through the presence module.
		if (status == ConnectionResult.SUCCESS) {
			Intent i = new Intent(ConversationActivity.this, LocateInGoogleMap.class);
			i.putExtra(LocateInGoogleMap.modeExtra, 1);
			i.putExtra("rec_id", conversation.receiverId);
			i.putExtra("rec_type", conversation.receiverType);
			startActivityForResult(i, 7);
		} else {
			MessageUtil errmsg =   Engine.getInstance().getPresence();
			errmsg.shareLocation(conversation.receiverId, conversation.receiverType,  getApplicationContext(), "loc_share", null);
		}
		if (callDialog != null) {
			if (callDialog.isShowing()) {
				callDialog.dismiss();
			}
		}
	}

	private void updateAttachVisibility() {
		// Conversation type 4 has no attach button.
		if(conversationType == 4){
			attachButton.setVisibility(View.GONE);
		}else {
			attachButton.setVisibility(View.VISIBLE);
		}
	}

	private void updateSelectedCount() {
		// An empty selection clears the title and refreshes the adapter so row highlights are
		// redrawn.
		if (selectedMessages.size() != 0) {
			titleView.setText(Integer.toString(selectedMessages.size()));
		} else {
			titleView.setText("");
			refreshAdapter();
		}
	}
	private void hideActionBar() {
		Rect r = new Rect();
		headerView.getWindowVisibleDisplayFrame(r);
		// The keyboard height is the root view height minus the bottom of the visible frame, e.g.
		// 1920 - 1200 = 720 px; it is passed to the session module.
		keyboardHeight = headerView.getRootView().getHeight() - r.bottom;
		Engine.getInstance().getConfigurationReader()
				.setKeyboardHeight(keyboardHeight);

	}

	private void limitMessageLength() {
		if (null == messageInput)
			return;
		InputFilter[] FilterArray = new InputFilter[1];
		// setFilters replaces any filters already on the field, leaving only the 8000-character
		// cap. The cursor is then moved to the end of the text.
		FilterArray[0] = new InputFilter.LengthFilter(8000);
		messageInput.setFilters(FilterArray);
		Selection.setSelection(messageInput.getText(), messageInput.getText()
				.length());
	}

	private int updateVoipRegistrationIcon() {
		int lastVisibleItem = messageList.getLastVisiblePosition();
		int totalHeight = 0;
		// Sums the heights of children 0 to the last visible position, taken as child indexes of
		// the list.
		for (int i = 0; i <= lastVisibleItem; i++) {
			View view = messageList.getChildAt(i);
			totalHeight = totalHeight + view.getHeight();
		}

		return totalHeight;
	}

	private void saveDraftMessage() {
		// Recording in progress is stopped without sending. The audio is kept as a draft only when
		// not already sending and the clip has a positive duration.
		if (recordingState == 1) {
			stopRecording2(false);
			restoreRecordButton();
			if (!this.isSending) {
				MessageBean messageBean = createMessageBean(null, false);
				if (messageBean.getDuration() > 0) {
					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().info(
								"onPause() : writing audio message "
										+ recordingState);
					}
					saveMessageJson(messageBean);
				}
			}
		} else if (!this.isSending) {
			String text = null;
			if (messageInput != null)
				text = messageInput.getText().toString().trim();
			// Text is trimmed first, so whitespace-only input is not saved as a draft.
			if (!TextUtils.isEmpty(text)) {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().info(
							"onPause() : writing text  message " + text);
				}
				MessageBean messageBean = createTextMessage(text, false, null, false);
				saveMessageJson(messageBean);
			}
		}
	}
	private void openMyChannels() {
		RelativeLayout.LayoutParams params =
				(RelativeLayout.LayoutParams) recordButton.getLayoutParams();
		// Puts the record button back at its default bottom margin and leaves input mode 0 with
		// the smiley icon.
		params.bottomMargin = (int) (getResources().getDimension(R.dimen.record_btn_default_margin));

		recordButton.setLayoutParams(params);
		attachPanel.setVisibility(View.GONE);
		setTaggedImageResource(smileyButton, R.drawable.ic_smiley);
		inputMode = 0;
	}
	private void setMessageClickListener() {
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore()
					.info("setTouchListener() : ");
		}


		this.itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The row view's tag holds its index into messages, so tags must stay in step with
				// the adapter.
				final int viewPosition = (int) v.getTag();
				MessageBean message = (MessageBean) messages.get(viewPosition);
				// Only states 0 and 5 are interactive; for any other state the only action is the
				// withdrawn-info button.
				if (message.messageState == 0
						|| message.messageState == 5) {
					if (null == message.messageType)
						return;
					if (null != message.messageContent
							&& message.messageContent
							.equalsIgnoreCase(getString(R.string.msg_with_drawn)))
						return;
					if (message.messageType.equalsIgnoreCase("d"))
						return;
					// While hasMessages is set, a tap toggles the row's selection and its
					// highlight instead of running the row action.
					if (hasMessages) {
						View view = getRowView(viewPosition, messageList);
						if (selectedMessages.contains(message)) {
							for (MessageBean msg : selectedMessages) {
								if (msg.messageId == message.messageId) {
									// Removing from the list being iterated is only allowed
									// because the loop breaks right after; continuing would throw
									// ConcurrentModificationException. The match is by messageId,
									// so a different bean for the same message is removed too.
									selectedMessages.remove(msg);
									updateSelectedCount();
									break;
								}
							}
							view.setBackgroundColor(getResources().getColor(R.color.transparent));
						} else {
							selectedMessages.add(message);
							updateSelectedCount();
							view.setBackgroundColor(getResources().getColor(R.color.grey_progressbar));
						}
						updateMessageButtons();
						return;
					}
					resetAttachmentIcon();
					if (v.getId() == R.id.inside_conversation_ll_header) {
						if (isAnyDialogShowing()) {
							resetLinkMovement();
						}
						return;

					}
					if(v.getId() == R.id.conversation_senderAudio) {
						return;
					}
					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().info(
								"onTouch() : position is :" + viewPosition);
					}
				} else {
					if (v.getId() == R.id.withdraw_info_btn) {
						showWithdrawnDialog();
					}
					return;
				}

				if (ConversationActivity.this.isNewConversation) {

					messageCount = ConversationActivity.this.messages.size();
					ArrayList<MessageBean> newMessages = new ArrayList<MessageBean>();

					for (int i = 0; i < messageCount; i++) {
						MessageBean tmpMsg = (MessageBean) ConversationActivity.this.messages
								.get(i);
						if (tmpMsg.getLikedStatus() == 1)
							newMessages.add(tmpMsg);
					}
					messageCount = newMessages.size();

					// In a new conversation the tag position indexes the liked-only list, not
					// messages. An out-of-range position leaves selectedMessage at its previous
					// value.
					if (viewPosition < newMessages.size() && viewPosition >= 0) {
						selectedMessage = newMessages
								.get(viewPosition);
					}
				} else {
					if (ConversationActivity.this.messages != null) {
						messageCount = ConversationActivity.this.messages
								.size();

						if (viewPosition < ConversationActivity.this.messages
								.size() && viewPosition >= 0) {

							selectedMessage = (MessageBean) ConversationActivity.this.messages
									.get(viewPosition);
						}
					}
				}

				if (!isAnyDialogShowing()) {
					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().debug("onTouch() : option view is not vosible");
					}
					switch (v.getId()) {
						case R.id.withdraw_info_btn:
							showWithdrawnDialog();
							break;
						case R.id.call_summary_info_btn:
							showCallSummary(viewPosition, selectedMessage);
							break;
						case R.id.trans_rate_option_lyt:
							showRateTranscriptionDialog(viewPosition, selectedMessage);
							break;
						case R.id.transcript_button:
							updateTranscriptButton(viewPosition, selectedMessage);
							break;

						case R.id.conv_sender_missCallExpand:
							toggleCallDetails(viewPosition, true, selectedMessage);
							break;
						case R.id.conversation_RTMCExpand:
							toggleCallDetails(viewPosition, false, selectedMessage);
							break;
						case R.id.conversation_RI_audio_annot:
						case R.id.conversation_SI_audio_annot:
							if (selectedMessage != null) {
								lastClickTime = selectedMessage.getMessageId();
							}

							playAudioAnnotation(viewPosition);

							break;

						case R.id.call_icon_btn:
						case R.id.conversation_fromMissedCallNum:
						case R.id.conversation_fromVsmsNum:
							if ("s"
									.equals(selectedMessage.messageFlow))
								callNumber(selectedMessage.callToNum);
							else
								callNumber(selectedMessage.fromPhoneNumberNew);
							break;
						case R.id.conv_sender_friendPhNum:
						case R.id.conversation_fromSenderVsmsNum:
							callNumber(selectedMessage.callToNum);
							break;
						case R.id.conversation_transcripttextCollapseview:
							showTranscriptCollapse(viewPosition, selectedMessage);
							break;
						default:
							onListItemClick2(viewPosition);
							break;
					}
					return;
				}

				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().debug("ViewId is : " + v.getId());
				}
				v.getId();
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().info("onTouch() : default case");
				}
				if (isEmptyState) {
					isEmptyState = false;
				}
				resetAttachmentIcon();
				resetLinkMovement();
			}
		};

	}

	private void setRecordButtonClickListener() {
		this.recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WelravoApp.getAppCore().info("onClick() :  ENTER");

				long tempVal = System.currentTimeMillis();

				if (tempVal < contactId) {
					contactId = tempVal;
				}
				// contactId always ends up as the tap time plus recordTimeoutMs, e.g. a tap at
				// 1,000,000 ms with the default 300 stores 1,000,300.
				contactId = tempVal + (recordTimeoutMs );

				recorderView.setmicPosition(false);
				cancelView.setVisibility(View.VISIBLE);

				if (!Engine.getInstance().getConfigurationReader().isFacebookConnected()) {
					if (conversationType == 31) {
						showToast(
								getString(R.string.fb_not_connected),
								49, false, 0);
					}
				}
				if (recordingState == 0) {

					bottomLayout.setVisibility(View.GONE);
					recordCancelLayout.setVisibility(View.VISIBLE);
					// While recording, the tab host height is record_keypad_ht minus m114dpforrec.
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							(int) getResources().getDimension(R.dimen.record_keypad_ht)-((int) getResources().getDimension(R.dimen.m114dpforrec)));

					setTabHostLayoutParams(lp);
					recordingLayout.setVisibility(View.VISIBLE);
					emoteBar.setVisibility(View.GONE);

					attachPanel.setVisibility(View.VISIBLE);
					recordLayout.setVisibility(View.VISIBLE);
					moveRecordLayout.setVisibility(View.GONE);
					stopPlaybackAndBars();
					showHandsFreeHint();
					// recordingState moves to 1 only when recording actually started, so a failed
					// start leaves the state at 0 and the next tap tries again.
					if (startRecording2()) {
						recordingState = 1;
					}
					isCallActive = false;
					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().info(
								"ACTION_DOWN recording = 0:" + recordingState);
					}

				} else if (recordingState == 1) {


					// isCallActive is cleared when recording starts, so a tap while recording
					// sends nothing unless the flag has been set true since then.
					if (isCallActive == true) {
						stopRecording2(false);
						sendAudioMessage(null, false);
						restoreRecordButton();
					}

				}
				Log.v("tag","--visibility--"+recordCancelLayout.getVisibility()+"----visi---0");


			}
		});
	}

	private void setLongClickListeners() {
		this.itemLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (v.getId() == R.id.inside_conversation_iv_recording) {
					TooltipCompat.setTooltipText(v, getApplicationContext().getString(R.string.tap_to_start_record));

				}
				return false;

			}

		};


				if (messageList == null) {
					messageList = findViewById(R.id.lv_recording_view);
				}
				messageList
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
								// Selection mode starts only from a state-0 message and only when
								// nothing is selected yet. Returning true consumes the long press
								// for skipped messages too.
								MessageBean message = (MessageBean) messages.get(position);
								if (message.messageState != 0)
									return false;
								if (null == message.messageType)
									return true;
								if (null != message.messageContent
										&& message.messageContent
										.equalsIgnoreCase(getString(R.string.msg_with_drawn)))
									return true;
								if (message.messageType.equalsIgnoreCase("d"))
									return true;
								if (selectedMessages.size() == 0) {
									View rowView = getRowView(position, messageList);
									selectedMessages.add(message);
									rowView.setBackgroundColor(getResources().getColor(R.color.grey_progressbar));
									updateSelectedCount();
									updateMessageButtons();
									showSingleOptionToolbar(true);
								}
								return true;
							}
						});


		// The record button long-press is attached only up to Android M. It returns false, so the
		// press is not consumed.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
			recordButton.setOnLongClickListener(itemLongClickListener);
		}
	}


	private BroadcastReceiver openVoiceMailActivation() {
		networkReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().debug(
							"onReceive() : intent received for action " + intent.getAction());
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
						try {
							Thread.sleep(2000, 0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						final int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);

						// A Bluetooth connect switches to in-call routing; a disconnect restores
						// the route held in permissionState.
						if (state == BluetoothProfile.STATE_CONNECTED) {
							permissionState = AudioManager.MODE_IN_CALL;
							isHeadsetConnected = true;
							onResetTouch();
							if (runtimePermissions.isConnected()) {
								runtimePermissions.setAudioRoute(AudioManager.MODE_IN_CALL, getApplicationContext());
							}
						} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
							if (currentUserId == 1) {
								speakerOn = false;
							}
							isHeadsetConnected = false;
							updateSpeakerState(isFinishing);
							onResetTouch();

							if (runtimePermissions.isConnected()) {
								runtimePermissions.setAudioRoute(permissionState, getApplicationContext());
							}
						}


					}
				}
				// For the wired headset broadcast, a state extra of 1 means plugged in. If a
				// Bluetooth headset is also connected, its flag is cleared so the wired route
				// wins.
				if (intent.getAction().equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
					int state = intent.getIntExtra("state", 0);
					if (state == 1) {

						permissionState = 3;

						if (Common.isBluetoothHeadsetConnected(getApplicationContext())
								&& isHeadsetConnected) {
							isHeadsetConnected = false;
						}
						isFinishing = true;
						onResetTouch();

						if (runtimePermissions.isConnected()) {
							runtimePermissions.setAudioRoute(3, getApplicationContext());
						}

					} else {
						if (currentUserId == 1) {
							speakerOn = false;
						}
						isFinishing = false;
						updateSpeakerState(false);

						if (runtimePermissions.isConnected()) {
							AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

							// Transient focus on the music stream is taken before the stored route
							// is applied again after unplugging.
							audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
							runtimePermissions.setAudioRoute(permissionState, getApplicationContext());

						}
					}

				}

			}
		};
		return networkReceiver;

	}

	private void setupAttachmentButtons() {
		// When canWithdraw() is false, null is passed, which removes any earlier click listener
		// from both views.
		View.OnClickListener clickHandler = canWithdraw() ? clickListener : null;
		bottomBar.setOnClickListener(clickHandler);
		attachButtonLayout.setOnClickListener(clickHandler);
		backIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.camera, this));
		attachButton2.setImageDrawable(DrawableUtils.getDrawable(R.drawable.attachment, getApplicationContext()));
	}

	private boolean deleteTempFile() {
		releaseWakeLock();
		// draftText is used as a file path here. The wake lock is released first, and true means
		// the file existed, whatever delete() returned.
		File file = new File(draftText);
		if (file.exists()) {
			file.delete();
			return true;
		} else {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().debug("deleteFile() : file not found");
			}
			return false;
		}

	}

	private void positionRecordButton() {
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		boolean isKeyboardVisible = m.isAcceptingText();
		// With no keyboard taking input, a negative screenHeight is clamped to 0. With the
		// keyboard up, bottomOffset is computed once, only while it is not yet positive.
		if (!isKeyboardVisible) {
			if (screenHeight >= 0) {
			} else {
				screenHeight = 0;
			}

		} else {
			if (bottomOffset > 0) {
			} else {
				bottomOffset = screenHeight - headerView.getHeight();
			}
		}

		int[] location = new int[2];
		listIcon.getLocationOnScreen(location);
		// The record button is aligned with listIcon's on-screen x; its bottom margin is a fixed
		// 10 px.
		recordButtonParams.leftMargin = location[0];
		int myHeight = headerView.getHeight();
		int myLocation = location[1];
		int recordButtonHeight = (int) (getResources().getDimension(R.dimen.record_mic_ht));
		recordButtonParams.bottomMargin = 10;
        recordButton.setLayoutParams(recordButtonParams);
		recordButton.setVisibility(View.VISIBLE);
	}

	private ImageView attachImageView;
	private TextView label2Text;
	private TextView sentDateText;
	private TextView callSenderText;
	private LinearLayout toolbarLayout;
	private String fileName;
	private String audioFileName;
	private Boolean isLoadingOlder;

	/**
	 * Deletes the temporary files of a message being sent and then clears the draft and file-name
	 * fields. It does nothing, and leaves the fields as they are, when any of the three names is
	 * empty. Because the fields end as "", a second call returns at the first check.
	 */
	private void deleteTempFiles() {
		if (TextUtils.isEmpty(draftText) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(audioFileName)) {
			return;
		}
		// Files are removed only while a send is flagged. Mode 3 removes the draft path itself
		// plus the temp and audio copies. Mode 2 removes only the temp and audio copies.
		if (isSending2) {
			if (inputMode == 3) {
				File tempfile = new File(draftText);
				if (!tempfile.exists()) {
					return;
				}
				try {
					tempfile.delete();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
		if (isSending2) {
			if (inputMode == 3 || inputMode == 2) {
				File filePathTemp = new File(Common.getExternalStorageDir(), fileName);
				if (filePathTemp.exists()) {
					try {
						filePathTemp.delete();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
				File audioPathTemp = new File(Common.getAudioDir(), audioFileName);
				if (audioPathTemp.exists()) {
					try {
						audioPathTemp.delete();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
		// The fields are reset whether or not anything was deleted, so a later call cannot act on
		// the same names.
		isSending2 = false;
		draftText = "";
		fileName = "";
		audioFileName = "";
	}

	private void storeScreenHeight() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
	}

	/**
	 * INVISIBLE rather than GONE keeps the space of the record button and edit field, so the
	 * surrounding layout does not shift for celebrity receivers.
	 */
	private void refreshRecordVisibility() {
		try {
			if ("celebrity".equals(this.conversation.receiverType)) {
				recordButton.setVisibility(View.INVISIBLE);
				editLayout.setVisibility(View.INVISIBLE);
			} else {
				recordButton.setVisibility(View.VISIBLE);
				editLayout.setVisibility(View.VISIBLE);
			}
			contentContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Shows or hides the record button and the edit field depending on the connection state. */
	private void setRecorderVisibility() {
		try {
			if (isConnected) {
				recordButton.setVisibility(View.VISIBLE);
				editLayout.setVisibility(View.VISIBLE);
				contentContainer.setVisibility(View.VISIBLE);
			} else {
				recordButton.setVisibility(View.INVISIBLE);
				editLayout.setVisibility(View.INVISIBLE);
				contentContainer.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * An unrecognised record-time string leaves maxRecordTimeMs unchanged. The field is static, so
	 * the value carries over to every instance. "30 sec" gives 30000 ms, "1 Min" 60000 and "2 Min"
	 * 120000.
	 */
	private void applyUserSettings() {
		UserSettingsBean userSettings = BaseActivity.getUserSettings2();
		if (userSettings != null) {
			if (userSettings.getRecordTime().equalsIgnoreCase("30 sec")) {
				maxRecordTimeMs = 30000;
			} else if (userSettings.getRecordTime().equalsIgnoreCase("1 Min")) {
				maxRecordTimeMs = 60000;
			} else if (userSettings.getRecordTime().equalsIgnoreCase("2 Min")) {
				maxRecordTimeMs = 120000;
			}

			// "Bluetooth" and any other voice mode leave speakerOn as it was.
			if (!TextUtils.isEmpty(userSettings.getDefaultVoiceMode())) {
				if (userSettings.getDefaultVoiceMode().equalsIgnoreCase("Speaker")) {
					speakerOn = true;
					onResetTouch();
				} else if (userSettings.getDefaultVoiceMode().equalsIgnoreCase("Speakeroff")) {
					speakerOn = false;
					onResetTouch();
				} else if (userSettings.getDefaultVoiceMode().equalsIgnoreCase("Bluetooth")) {
					// nothing to change for Bluetooth
				}
			}

		}
	}

	/**
	 * Every item is cast to MessageBean, so messages must hold only MessageBean entries. When no
	 * message has liked status 1, the empty text is shown and the list is hidden.
	 */
	private void showLikedMessages() {
		if (messages == null)
			return;

		ArrayList<BaseBean> likedList = new ArrayList<BaseBean>();
		for (int i = 0; i < messages.size(); i++) {
			MessageBean m = (MessageBean) messages.get(i);
			if (m.getLikedStatus() == 1) {
				likedList.add(m);
			}
		}

		if (likedList.size() > 0) {
			loadChatList3(likedList, true);
		} else {
			emptyText.setVisibility(View.VISIBLE);
			messageList.setVisibility(View.GONE);
		}

	}

	/**
	 * Read-media permissions are checked only when the storage permissions are not granted.
	 */
	private void requestRecordPermissions() {
		boolean granted = PermissionUtil.hasPermissions(this,
				Common.concatArrays(new String[][] { PermissionUtil.storagePermissions }));
		if (!granted) {
			PermissionUtil.hasPermissions(this,
					Common.concatArrays(new String[][] { PermissionUtil.readMediaPermissions }));
		}
	}

	/**
	 * The four header views stay unclickable until the close button or a cancel turns them back
	 * on. This keeps a second call dialog from being opened over this one.
	 */
	private void showCallDialog() {
		textMsgBar.setClickable(false);
		closeImageView.setClickable(false);
		profileNameView.setClickable(false);
		actionLayout.setClickable(false);
		recipientIds.clear();
		try {

			profileBean = Engine.getInstance().getProfileModel().getCurrentProfile();
			if (profileBean == null) {
				return;
			}
			sortContactInfo(profileBean);
			if (profileBean.getContactInfo() != null && profileBean.getContactInfo().size() > 0) {

				AlertDialog.Builder builder = createAlertBuilder();
				LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = null;
				ConversationCallListAdapter adapter;
				layout = factory.inflate(R.layout.inside_conversation_call, null);
				final ImageView call_iv = layout
						.findViewById(R.id.inside_conversation_call_iv_sender_photo);
				LinearLayout profile_pic_layout = layout
						.findViewById(R.id.inside_conversation_call_ll_sender_photo);
				Button closeDialog = layout.findViewById(R.id.inside_conversation_call_closeDialog);

				String mDispNameNum = null;

				profile_pic_layout.setVisibility(View.VISIBLE);
				loadProfileImage(call_iv, profileBean);

				callSenderText = layout.findViewById(R.id.inside_conversation_call_iv_sender_text);

				// dispName is forced non-null so the trim below and setText never receive null.
				if (profileBean.dispName == null) {
					profileBean.dispName = "";
				}

				// A phone-number display name loses a leading "+" before country-code formatting.
				// For example, "+15551234567" is passed on as "15551234567".
				if (!TextUtils.isEmpty(profileBean.dispName) && Common.isMatchingPattern(profileBean.dispName)) {
					try {
						mDispNameNum = contactProfile.getDisplayFormattedNumber();
						if (mDispNameNum == null) {
							// If there is no display-formatted number, the first contact entry's
							// number is used. Any exception falls back to contactNumber. A value
							// found here takes priority over dispName below.
							mDispNameNum = contactProfile.getContactInfo().get(0)
									.getFormattedNumber();
						}
					} catch (Exception e) {
						e.printStackTrace();
						mDispNameNum = Common.normalizePhoneNumber(contactNumber);
					}

					String dispNumber = profileBean.dispName.trim();
					if (dispNumber.startsWith("+")) {
						dispNumber = dispNumber.substring(1, dispNumber.length());
					}
					profileBean.dispName = Common.formatE164(getApplicationContext(), dispNumber);
					profileBean.dispName = Common.normalizePhoneNumber(profileBean.dispName);

				}
				if (mDispNameNum != null) {
					callSenderText.setText(mDispNameNum);
				} else {
					callSenderText.setText(profileBean.dispName);
				}
				callSenderText.setSelected(true);

				adapter = new ConversationCallListAdapter(this, getApplicationContext(), profileBean,
						getContentResolver(), callDialog, conversation.getReceiverId(), clickListener);

				ListView list = layout.findViewById(R.id.inside_conversation_call_list);
				LinearLayout list_ll = layout.findViewById(R.id.inside_conversation_call_listview_ll);

				list_ll.setVisibility(View.VISIBLE);

				list.setVisibility(View.VISIBLE);
				list.setAdapter(adapter);

				closeDialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (callDialog != null && callDialog.isShowing()) {
							callDialog.dismiss();
							textMsgBar.setClickable(true);
							closeImageView.setClickable(true);
							profileNameView.setClickable(true);
							actionLayout.setClickable(true);
						}
					}
				});

				builder.setView(layout);
				// Types 3 and 4 show a fixed title in place of the contact list and photo.
				if (conversationType == 3 || conversationType == 4) {
					list_ll.setVisibility(View.GONE);
					list.setVisibility(View.GONE);
					profile_pic_layout.setVisibility(View.GONE);
					callSenderText.setGravity(Gravity.CENTER_HORIZONTAL);
					if (conversationType == 3) {
						callSenderText.setText(getResources().getString(R.string.my_notes));
					} else if (conversationType == 4) {
						callSenderText.setText(getResources().getString(R.string.my_vobolos));
					}
				}
				callDialog = builder.create();
				// requestWindowFeature has to run before show, or the title feature can no longer
				// be changed.
				callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				callDialog.show();

				callDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						textMsgBar.setClickable(true);
						closeImageView.setClickable(true);
						profileNameView.setClickable(true);
						actionLayout.setClickable(true);
					}
				});

				// Counted only after the dialog has actually been shown.
				Engine.getInstance().directoryHelper.callDialogCount++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().logError("displayCallDialog::: Exception: " + e);
			}
		} finally {
			isDisplayingCall = false;
		}
	}

	private void showBuyCreditsDialog() {
		AlertDialog.Builder builder = createAlertBuilder();
		builder.setTitle(getString(R.string.buy_credits_dia_title));
		builder.setMessage(getString(R.string.buy_credits_dia_msg));
		builder.setNegativeButton(R.string.cancel_cross, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setPositiveButton(R.string.buy_credits_btn_title, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intentCreditCard = new Intent(ConversationActivity.this, PurchaseStoreActivity.class);
				intentCreditCard.putExtra("finish", true);
				intentCreditCard.putExtra("child", 0);
				startActivity(intentCreditCard);

			}
		});

		builder.create().show();
	}

	/**
	 * Returns false for celebrity receivers without touching any view. Otherwise it restores the
	 * default input layout, sets recordingState to 0 and clears isCallActive.
	 */
	private boolean restoreRecordButton() {
		if ("celebrity".equals(this.conversation.receiverType)) {
			return false;
		}
		RelativeLayout.LayoutParams layout_params = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
		float def_margin = getResources().getDimension(R.dimen.record_btn_default_margin);
		layout_params.bottomMargin = (int) def_margin;
		recordButton.setLayoutParams(layout_params);
		recordButton.setVisibility(View.VISIBLE);
		recordLayout.setVisibility(View.GONE);
		attachPanel.setVisibility(View.GONE);
		moveRecordLayout.setVisibility(View.VISIBLE);
		contentContainer.setVisibility(View.VISIBLE);
		dateText.setVisibility(View.GONE);
		dateText.setText("");
		recordingState = 0;
		this.isCallActive = false;
		recordingLayout.setVisibility(View.GONE);
		chatOverlay.setVisibility(View.GONE);
		dateText.setVisibility(View.GONE);
		resizeChatView2();
		return true;
	}

	// opens the text input and shows the keyboard after a short delay
	private void showTextInputWithKeyboard() {
		// After 200 ms the keyboard is shown. hideInputAndResetMode then waits another 150 ms, so
		// the resize mode is applied about 350 ms after this call.
		messageInput.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(messageInput, 0);
				editLayout.setVisibility(View.VISIBLE);
				recordLayout.setVisibility(View.GONE);
				hideInputAndResetMode();
			}
		}, 200);
	}

	private String filterText(String text) {
		if (attachmentHelper.isFilterEnabled()) {
		}
		return text;
	}

	/**
	 * Sends only for group receivers ("g") with a non-empty id. The progress indicator is shown
	 * once the request has been issued.
	 */
	private void requestGroupInfo() {
		if (!TextUtils.isEmpty(conversation.receiverId) && conversation.receiverType.equals("g")) {
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.groupId = conversation.receiverId;
			Engine.getInstance().addEngineEvent(1, 129, serviceRequest);
			showProgress(getString(R.string.loading));

		}
	}

	private void showKeyboardAtStart() {
		// A delay of 0 still queues the runnable, so it runs after the work already waiting on the
		// UI thread rather than inline.
		messageInput.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(messageInput, 0);
				editLayout.setVisibility(View.VISIBLE);
				recordLayout.setVisibility(View.GONE);
				hideInputAfterDelay();
			}
		}, 0);
	}

	/* returns the duration of the audio file in seconds */
	private int getAudioDurationSeconds(String audioPath) {
		int duration = 0;
		MediaPlayer mp;
		try {
			File file = new File(audioPath);
			if (file.exists()) {
				mp = new MediaPlayer();
				final FileInputStream fis = new FileInputStream(file);
				mp.setDataSource(fis.getFD());
				mp.prepare();
				duration = mp.getDuration();
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().logDebug("getDuration() : Duration is : " + duration);
				}
				// Integer division drops the fraction. For example, 2999 ms becomes 2 s.
				duration = duration / 1000;
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().logDebug("getDuration() : Duration in Sec : " + duration);
				}

				mp.reset();
				mp.release();
				fis.close();
			}
		} catch (FileNotFoundException f) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().logError(" FileNotFoundException " + f);
			}
		} catch (IllegalArgumentException ia) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().logError(" IllegalArgumentException " + ia);
			}
		} catch (IllegalStateException ise) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().logError(" IllegalStateException " + ise);
			}
		} catch (IOException io) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().logError(" IOException " + io);
			}
		}
		return duration;
	}

	private void refreshMessageList() {
		ChatListResult res = selectChatList();
		// The list is reloaded only when checkEngineResponse accepts the result.
		if (checkEngineResponse(res)) {
			loadChatList3(messages, true);
		}
	}

	// hides the attach panel, restores the record button margin and resets the
	// soft input mode after a short delay
	private void hideInputAndResetMode() {
		messageInput.postDelayed(new Runnable() {
			public void run() {
				// The record button margin is restored only if the attach panel was visible when
				// the runnable ran.
				if (attachPanel.getVisibility() == View.VISIBLE) {

					RelativeLayout.LayoutParams layout_params = (RelativeLayout.LayoutParams) recordButton
							.getLayoutParams();
					float def_margin = getResources().getDimension(R.dimen.record_btn_default_margin);
					layout_params.bottomMargin = (int) def_margin;
					recordButton.setLayoutParams(layout_params);
				}
				attachPanel.setVisibility(View.GONE);

				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}, 150);
	}

	private void setTextMessage(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		editLayout.setVisibility(View.VISIBLE);
		recordLayout.setVisibility(View.GONE);
		messageInput.setText(msg);
	}

	/**
	 * Type 3 gives notes, 4 gives vobolos and 31 its own list. Every other value falls back to the
	 * conversation list.
	 */
	private ChatListResult selectChatList() {
		if (conversationType == 3) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().logDebug("loadChatList() : notes");
			}
			return Engine.getInstance().getChatMessageController().getPendingResult();
		} else if (conversationType == 4) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().logDebug("loadChatList() : vobolo");
			}
			return Engine.getInstance().getVoboloList();
		} else if (conversationType == 31) {
			return Engine.getInstance().getChatMessageController().getBlogsResult();
		} else {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().logDebug("loadChatList() : conversation ");
			}
			return Engine.getInstance().getChatMessageController().getConversationResult();
		}
	}

	// hides the attach panel and resets the soft input mode
	private void hideInputAfterDelay() {
		messageInput.postDelayed(new Runnable() {
			public void run() {
				attachPanel.setVisibility(View.GONE);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}, 0);
	}

	/**
	 * The send prompt appears only for an interrupted message addressed to this receiver.
	 */
	private void handleInterruptedMessage(String json) {
		if (TextUtils.isEmpty(json))
			return;
		final MessageBean interruptedBean = MessageUtil.getMessageBeanFromJson2(json);
		if (interruptedBean == null)
			return;
		if (interruptedBean.receiverId.equals(conversation.receiverId)) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore()
						.logDebug("sendInterruptedMessage() msg path  is : " + interruptedBean.getMessageLocalPath());
			}
			// The guard keeps a second prompt from stacking on one already showing. The dialog
			// cannot be cancelled, and either button clears the stored message.
			if (confirmDialog2 == null || !confirmDialog2.isShowing()) {
				AlertDialog.Builder builder = createAlertBuilder();
				builder.setTitle(getString(R.string.rec_interupt_title));
				builder.setMessage(getString(R.string.send_confirmation_text)).setCancelable(false)
						.setNegativeButton(R.string.cancel_cross, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Engine.getInstance().getConfigurationReader().setInterruptedMessage(null);
							}
						}).setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Engine.getInstance().sendMessage(interruptedBean);
								Engine.getInstance().getConfigurationReader().setInterruptedMessage(null);
							}
						});
				confirmDialog2 = builder.create();
				confirmDialog2.show();
			}

		} else {
			// For another receiver, any prompt still showing is dismissed, while the stored
			// message is left in preferences.
			if (confirmDialog2 != null && confirmDialog2.isShowing()) {
				confirmDialog2.dismiss();
			}
		}
	}

	// reduce the margin of the content if the conversation is a vobolo or notes
	private void applyContentMargin() {
		// Width 0 with weight 0.98 lets the LinearLayout size the view from the weight. For types
		// 3 and 4 a negative left margin pulls it left by m035dp.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 0.98f;
		if (conversationType == 4 || conversationType == 3) {
			params.leftMargin = -(int) getResources().getDimension(R.dimen.m035dp);
		} else {
			params.leftMargin = 0;
		}
		statusTextView.setLayoutParams(params);

	}

	/**
	 * The stored text is restored and then cleared only when it belongs to this receiver. For any
	 * other receiver the input is emptied, but the stored text is kept.
	 */
	private void setInterruptedText(String json) {
		final MessageBean interruptedBean = MessageUtil.getMessageBeanFromJson2(json);
		if (interruptedBean == null)
			return;

		String recID = interruptedBean.getReceiverId();
		if (TextUtils.isEmpty(recID)) {
			return;
		}

		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().logInfo(
					"setInterruptedTextMessage() : receiverId :: " + recID + " converseInfo.getReceiverId( ::  "
							+ conversation.getReceiverId());
		}

		// Both views are checked because this can run before the layout has been bound.
		if (messageInput != null && editLayout != null) {
			if (recID.equals(conversation.getReceiverId())) {
				editLayout.setVisibility(View.VISIBLE);
				messageInput.setText(interruptedBean.getMessageContent());
				Engine.getInstance().getConfigurationReader().setInterruptedTextMessage(null);
			} else {
				messageInput.setText("");
			}
		}

	}

	/**
	 * Marks that older messages are loading and sends request 113 for this conversation. A status
	 * of -10006 shows the network-unavailable toast and changes no padding.
	 */
	private void adjustLoadingPadding() {
		isLoadingOlder = true;
		int emptyTextHeight = updateVoipRegistrationIcon();
		ServiceRequest serviceRequest = new ServiceRequest();
		serviceRequest.conversation = conversation;
		int status = Engine.getInstance().addEngineEvent(1, 113, serviceRequest);
		if (status == -10006) {
			showToast(getResources().getString(R.string.net_not_available), Gravity.TOP, false, 0);
		} else {
			// When the content is no taller than the divider minus the top loading margin, the
			// loading row is padded under the empty state and auto-play is flagged. Otherwise the
			// first visible row is padded. That branch needs at least one child in the list.
			if (emptyTextHeight <= dividerView.getHeight()
					- (int) getResources().getDimension(R.dimen.loading_item_topmargin)) {
				emptyStateLayout.setPadding(0, (int) getResources().getDimension(R.dimen.loading_item_topmargin_lessmessage), 0, 0);
				autoPlayFlag = true;
				footerLayout.setVisibility(View.VISIBLE);
			} else {
				final int[] location = new int[2];
				View firstRowView = messageList.getChildAt(0);
				firstRowView.setPadding(0, (int) getResources().getDimension(R.dimen.loading_itemtop_topmargin), 0, 0);
				firstRowView.getLocationOnScreen(location);
				emptyStateLayout.setPadding(0, (int) getResources().getDimension(R.dimen.loading_item_topmargin_lessmessage), 0, 0);
				footerLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private int getScreenWidth() {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		return localDisplayMetrics.widthPixels;
	}


	/**
	 * Applies to the trimmed text: 8000 characters are accepted, 8001 are refused.
	 */
	private static final int MAX_TEXT_LIMIT = 8000;
	private static final String MEDIA_PICK_ACTION = "com.welravo.instavoice.ACTION_PICK";
	/**
	 * checkSmsQuota compares the BundleLimitChecker result with these two codes. Any other value
	 * lets the action proceed.
	 */
	public static int smsTotalQuotaExceeded = 1;
	public static int smsQuotaExceeded = 2;
	float recordPosition;
	public View.OnTouchListener itemTouchListener = null;
	private ArrayList<BaseBean> inviteBeans;

	/**
	 * Builds the shared click listener, dispatching on view id. Several ids share a case, so a
	 * wrapper layout and its icon behave the same.
	 */
	private void createClickListener() {

		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Engine.loggingEnabled)
					WelravoApp.getAppCore().log("onClick() : ENTER + msgCount = " + messageCount);
				// Re-read on every click, so isResumed holds whether external storage is mounted
				// right now; the gallery case depends on it.
				isResumed = Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED);
				switch (v.getId()) {
					case R.id.transcriptionStart:
						selectText.setVisibility(View.GONE);
						startTranscription(selectedMessage);
						break;
					case R.id.inside_conversation_ll_left_btn:
					case R.id.inside_conversation_btn_instavoice_btn:
						if (Engine.loggingEnabled)
							WelravoApp.getAppCore().log("onClick() : back button clicked");
						final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
						resetAttachmentIcon();
						// While any dialog is showing, the back click only resets link movement
						// and returns instead of leaving the screen.
						if (isAnyDialogShowing()) {
							resetLinkMovement();
							return;
						}
						break;
					case R.id.custom_title_ll:
					case R.id.profile_user_name:
					case R.id.contact_image:
					case R.id.inside_conversation_ll_profile:
						if(!isConnected){
							showContactShareDialog(ConversationActivity.this, profileNameView.getText().toString(),
									Long.valueOf(contactProfile.getContactId()), Long.valueOf(contactProfile.getIvUserId()));
						}
						break;
					case R.id.speaker_status:
					case R.id.inside_conversation_iv_userphoto_wrapper:

						// While a VoIP call is active, the speaker toggle is ignored and the
						// toggle count is not incremented.
						if(VoipService.callActive ) {
							break;
						}
						toggleSpeaker(optionsIcon);

						// A playingPosition of -1 means nothing is playing, so there is no voice
						// bar whose route needs updating.
						if (checkPermissions() && playingPosition != -1) {
							ConvVoiceBarComponent voiceBar = getVoiceBar(playingPosition);
							if (voiceBar != null) {
								voiceBar.updateAudioRoute();
							}
						}
						Engine.getInstance().directoryHelper.speakerToggleCount++;
						break;

					case R.id.inside_conversation_call_list_call_talk_talk_outer: {

						// The view's tag must be an Integer index into profileBean's contact info
						// list. Any other tag type throws ClassCastException, and an index out of
						// range throws.
						ProfileContactInfo contactNumber = profileBean
								.getContactInfo().get((Integer) v.getTag());
						String receiverType = Common.inferContactType(
								contactNumber.getIvUserId(),
								contactNumber.getContactId());

						long ivUserId = contactNumber.ivUserId;

						if (!TextUtils.isEmpty(receiverType)) {
							String receiverId;
							// A positive ivUserId is preferred as the receiver id, so 12345
							// becomes "12345". Otherwise the contact id is used. An empty result
							// skips the rest, and the dialog stays open.
							if (ivUserId > 0) {
								receiverId = ivUserId + "";

							} else {
								receiverId = contactNumber.getContactId();
							}

							if (!TextUtils.isEmpty(receiverId)) {
								ConversationUiHelper conversationHelper = Engine
										.getInstance().getConversationUiHelper();
								conversation = conversationHelper
										.findConversationByReceiver(receiverId);
								// Any existing conversation for the receiver is reused. Its
								// profile, receiver type and receiver id are overwritten either
								// way before it is selected.
								if (conversation == null) {

									conversation = new ConversationBean();
								}

								conversation.profile = profileBean;
								conversation.setReceiverType(receiverType);
								conversation.setReceiverId(receiverId);

								conversationHelper
										.setSelectedConversation(conversation);
								conversationHelper
										.setUiEventType(1);

								// The selected conversation is set on the helper before the screen
								// is reinitialised through initFromIntent and processPrefill; the
								// launching intent's contact no longer names the chat.
								isNewConversation = false;
								getIntent().removeExtra("profile_bean");
								initFromIntent();
								processPrefill();

								callDialog.dismiss();
							}

						}

						break;
					}

					case R.id.inside_conversation_call_list_invite_conv_btn:
					case R.id.inside_conversation_call_list_ll_invite_conversation: {
						ProfileContactInfo contactInfo = profileBean
								.getContactInfo().get((Integer) v.getTag());
						String target = contactInfo.contactId;
						if (callDialog != null && callDialog.isShowing()) {
							callDialog.dismiss();
							textMsgBar.setClickable(true);
							profileNameView.setClickable(true);
							closeImageView.setClickable(true);
						}

						if (!TextUtils.isEmpty(target)) {
							// An id without "@" is treated as a phone number and invited by its
							// formatted number. An id with "@" is only invited if Common.isValidEmail
							// accepts it.
							if (!target.contains("@")) {
								Engine.getInstance().getTelephony()
										.sendInvite(contactInfo.formattedNumber);

								break;
							}

							if (Common.isValidEmail(target)) {
								ProfileBean emailProfile = createProfileBean(target);

								inviteBeans = new ArrayList<BaseBean>();
								inviteBeans.add(emailProfile);
								if (inviteBeans != null
										&& inviteBeans.size() > 0) {

									Engine engine = Engine.getInstance();
									ServerResult inviteResult = engine
											.sendInvitation(inviteBeans, null);

									if (inviteResult != null
											&& inviteResult.responseCode == 101) {

										showProgress(getString(R.string.invitation_alert));

									}

								}
							}
						}
						break;
					}
					case R.id.inside_conversation_call_list_mobile_layout:

					case R.id.inside_conversation_call_list_call_talk_call: {
						String target = profileBean.getContactInfo()
								.get((Integer) v.getTag()).contactId;
						if (Common.isValidEmail(target)) {
							sendEmail(target);
						} else {
							callNumber(Common.normalizePhoneNumber(target));
						}

						break;
					}

					case R.id.inside_conversation_emoteclear:
						messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
								KeyEvent.KEYCODE_DEL));

						break;
					case R.id.inside_conversation_rlmedia_options_gallery: {
						resetAttachmentIcon();
						// Without mounted storage the picker is never opened: local data is
						// cleared and the click ends here.
						if (!isResumed) {
							showSdCardUnmountedDialog();
							return;
						}
						Engine.getInstance().getConfigurationReader().markUserActive();
						// In this listener inputMode is 0 for the keyboard, 1 for the smiley panel
						// and 2 for the media picker.
						inputMode = 2;
						int convType = conversationType;

						currentText = conversation.receiverId;

						Intent mediaPickIntent = new Intent(MEDIA_PICK_ACTION);
						mediaPickIntent.putExtra("convType", conversationType);
						mediaPickIntent.putExtra("receiver_id", conversation.receiverId);
						mediaPickIntent.putExtra("receiver_type", conversation.getReceiverType());
						startActivity(mediaPickIntent);
						break;
					}

					case R.id.inside_conversation_ll_right_of_text_cam:
						resetAttachmentIcon();
						openCamera();
						refreshAdapter();

						break;
					case R.id.inside_conversation_ll_emoticon: {
						// The smiley button's tag holds the drawable it currently shows, and it
						// must be an Integer. Each branch swaps it, so clicks alternate between
						// the smiley panel and the keyboard.
						int intValue = (Integer) smileyButton.getTag();

						switch (intValue) {
							case R.drawable.ic_smiley:
								attachLayout.setAnimation(null);
								recordLayout.setVisibility(View.GONE);
								recordingLayout.setVisibility(View.GONE);
								setTaggedImageResource(smileyButton,
										R.drawable.keyboard);
								// ADJUST_NOTHING stops the window from resizing when the keyboard
								// is hidden below, so the tab panel can take the keyboard's place.
								getWindow().setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
								// A keyboardHeight of 0 or less means no height has been measured
								// yet, so the default dimension is used instead.
								int statusKeyBoardHeight = keyboardHeight;
								if (keyboardHeight <= 0) {
									statusKeyBoardHeight = (int) getResources().getDimension(
											R.dimen.default_keypad_ht);
								}
								RelativeLayout.LayoutParams tablayoutParam = new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, statusKeyBoardHeight);

								FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) contentContainer
										.getLayoutParams();
								// The container grows by the panel height. If the dimension
								// resolves to 300px and the keyboard measured 600px, the height
								// becomes 900px.
								frameLayoutParams.height = (int) getResources().getDimension(
										R.dimen.m114dpforrec)
										+ statusKeyBoardHeight;
								// setupEngine(null) runs first when tabHost is null, so that the
								// setLayoutParams call below has a tab host.
								if (tabHost == null) {
									setupEngine(null);
								}

								tabHost.setLayoutParams(tablayoutParam);
								contentContainer.setLayoutParams(frameLayoutParams);

								hideKeyboard();

								RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
								// This lifts the record button above the panel. Its bottom margin
								// is the panel height plus the default record margin.
								relParams.bottomMargin = statusKeyBoardHeight
										+ (int) getResources().getDimension(
										R.dimen.record_btn_default_margin);
								recordButton.setLayoutParams(relParams);
								attachPanel.setVisibility(View.VISIBLE);
								inputMode = 1;
								emoteBar.setVisibility(View.VISIBLE);
								break;
							case R.drawable.keyboard:
								messageInput.setFocusable(true);
								messageInput.setFocusableInTouchMode(true);
								inputMode = 0;
								setTaggedImageResource(smileyButton,
										R.drawable.ic_smiley);
								// When attachmentHelper is active, the text input is shown with
								// the keyboard and focused. Otherwise only the keyboard is shown.
								if (attachmentHelper.isActive()) {
									showTextInputWithKeyboard();
									messageInput.requestFocus();

								} else {

									showKeyboard();

									break;
								}
						}
						break;
					}

					case R.id.inside_conversation_ll_cancel:
						stopRecording2(true);
						restoreRecordButton();
						attachPanel.setVisibility(View.GONE);
						bottomBar.setVisibility(View.VISIBLE);
						recordLayout.setVisibility(View.GONE);
						break;

					case R.id.send:
						sendAudioMessage(null, false);

						restoreRecordButton();
						resizeChatView2();
						break;
					case R.id.cancel:
						deleteTempFile();
						restoreRecordButton();
						resizeChatView2();

						handler.removeCallbacksAndMessages(cancelRunnable);
						break;

					case R.id.call_button:


						callNumber(conversation.receiverId);

						break;
					case R.id.textmsg_iv_enter_btn:
					case R.id.textmsg_iv_enter_btn_ll: {

						Engine.getInstance().getConfigurationReader().markUserActive();
						messageList.setVisibility(View.VISIBLE);
						emptyText.setVisibility(View.GONE);

						// Conversation type 31 needs a Facebook connection. Without one the click
						// returns before sending or refreshing the adapter.
						if ((!Engine.getInstance().getConfigurationReader().isFacebookConnected())
								&& conversationType == 31) {

							showToast(getString(R.string.fb_not_connected), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);

							return;
						}

						String textMessage = messageInput.getText().toString().trim();

						// Emptiness and the length limit are checked on the trimmed text, but the
						// untrimmed field content is what gets sent; "  hi " passes the check and
						// is sent with its spaces.
						if (!TextUtils.isEmpty(textMessage)) {

							if (textMessage.length() > MAX_TEXT_LIMIT) {
								showToast(getResources().getString(R.string.textMsgLimit, String.valueOf(MAX_TEXT_LIMIT)), Gravity
										.TOP | Gravity.CENTER_HORIZONTAL, false, 0);

								// Over-limit text is put back trimmed and kept in the field rather
								// than cleared.
								messageInput.setText(textMessage);
								return;
							}
							String messageText = messageInput.getText().toString();
							setTextMessage(messageText);
							sendTextMessage(messageText, 1, 0, 0, null, false);
							messageInput.setText("");
							// messages.size() is one past the last index, so the list scrolls to
							// the end.
							messageList.smoothScrollToPosition(messages.size());

						} else {

							showToast(getResources().getString(R.string.emptyString), Gravity
									.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
						}

						refreshAdapter();
						break;
					}

					case R.id.textmsg_ll_move_record:
						messageInput.setText("");

						break;

					case R.id.inside_conversation_ll_text_msg: {
						if (Engine.loggingEnabled)
							WelravoApp.getAppCore().log("onClick() : text masg clicked");
						Engine.getInstance().getConfigurationReader().markUserActive();
						showTextInput();
						break;
					}
					case R.id.inside_conversation_ll_left_of_text: {

						// The tag selects the branch. Tags other than the two handled drawables do
						// nothing.
						Integer intValue = (Integer) attachButton2.getTag();
						switch (intValue) {
							case R.drawable.texm_msg_keypad_cancel:
								if (attachmentHelper.isActive()) {
									attachPanel.setVisibility(View.VISIBLE);
									editLayout.setVisibility(View.VISIBLE);
									showTextInputWithKeyboard();
								} else {
									hideKeyboard();
									attachPanel.setVisibility(View.GONE);
									recordLayout.setVisibility(View.GONE);
									editLayout.setVisibility(View.GONE);
									messageInput.setText("");
								}
								break;

							case R.drawable.attachment:

								if (attachmentLayout.getVisibility() == View.GONE) {
									attachmentLayout.setVisibility(View.VISIBLE);
									if (!"g".equals(conversation.receiverType)
											&& conversationType != 3
											&& conversationType != 4) {
										// result is not used
										"tel".equalsIgnoreCase(conversation.getReceiverType());
									}
									setTaggedImageResource(attachButton2, R.drawable.attachment);
								} else {
									attachmentLayout.setVisibility(View.GONE);
									setTaggedImageResource(attachButton2, R.drawable.attachment);
								}
								break;
						}
						break;
					}
					case R.id.group_member_title_group_edit_img:
					case R.id.group_member_title_group_edit_ll: {
						if (Common.isDeviceOnline(getApplicationContext())) {
							if (groupInfo.editable) {
								Intent editIntent = new Intent(ConversationActivity.this, CreateGroupActivity.class);
								editIntent.putExtra("GROUP_UPDATE_DETAILS", groupUpdate);
								editIntent.putExtra("FROM_CONVERSATION_ACTIVITY", true);
								startActivity(editIntent);
								if (contextDialog != null && contextDialog.isShowing()) {
									contextDialog.dismiss();
								}
							}
						} else {
							showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
						}
						break;
					}
					case R.id.group_member_title_group_edit_leave:
						showLeaveGroupDialog(true);
						break;
					case R.id.inside_conversation_group_members_list_mobile_icon_ll:
					case R.id.inside_conversation_group_members_list_mobile_icon_img: {
						// Without group info the click does nothing, not even dismissing the
						// context dialog.
						if (groupInfo == null) {
							return;
						}
						if (contextDialog != null && contextDialog.isShowing()) {
							contextDialog.dismiss();
						}

						// Here the tag is the member's position in groupMembersList.
						int position = (Integer) v.getTag();
						String target = groupInfo.groupMembersList.get(position).displayAddress;
						if (Common.isValidEmail(target))
							sendEmail(target);
						else
							callNumber(Common.normalizePhoneNumber(target));
						break;
					}

					case R.id.inside_conversation_circular_progress_bar:

						// A recordingState of 1 means a recording is in progress. The position is
						// read only after stopping.
						if (recordingState == 1) {

							stopRecording2(false);
							recordPosition = audioRecorder.getSilenceRatio();
							onRecordingFinished();

						} else {

							if (Engine.loggingEnabled)
								WelravoApp.getAppCore().log("onClick() : invalid path");
						}
						break;

					default:
						break;
				}

			}
		};
	}

	/**
	 * Returns false and shows the matching toast when either quota code comes back, and true
	 * otherwise. The conversation must be non-null.
	 */
	protected boolean checkSmsQuota() {

		int quotaValue = BundleLimitChecker.checkBundleLimit(conversation.getReceiverId());
		if (quotaValue == smsTotalQuotaExceeded) {
			showToast(getString(R.string.sms_total_quota_exceeded), Gravity.TOP, false, 1);

			return false;
		} else if (quotaValue == smsQuotaExceeded) {
			showToast(getString(R.string.sms_quota_exceeded), Gravity.TOP, false, 1);

			return false;
		}
		return true;
	}

    private static int maxRecordingTime;
    protected boolean isSdCardMounted;
    float voiceActivityRatio;
    int progressTick;
    int mediaDurationMs;
    Dialog vadDialog;
    String mediaFilePath;
    int savedPosition;
    private ImageView deleteIcon;
    private boolean isVoiceMode;
    private LinearLayout inputContainer;
    private boolean isInputExpanded;
    private RelativeLayout messageInputLayout;
    private LinearLayout recordControlsLayout;
    private ImageView micImage;
    private Dialog sdCardDialog;
    private Boolean panelVisible;
    private Boolean panelRequested;
    private LinearLayout keyboardLayout;
    private RelativeLayout recordPanel;
    private boolean isRecordPanelShown;
    private LinearLayout replyPanel;
    private TextView slideHintText;
    private RelativeLayout recordTabsLayout;
    private CircularRecorderView playProgressView;
    Runnable progressTask;
    private Button sendButton;
    private int previousLength;
    private float inputWeight;
    private Animation weightAnimation;
    private Runnable hideRunnable;
    private Handler animHandler;
    private Runnable recordRunnable;

    protected void openCamera() {
        Log.d("ConversationActivity openCamera()", "--- checking permission-----");
        String[] permissions;
        // From API 33 the media read permissions are requested in place of the storage ones. The
        // camera permission is needed in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = Common.concatArrays(new String[][]{PermissionUtil.readMediaPermissions, PermissionUtil.cameraPermissions});
        } else {
            permissions = Common.concatArrays(new String[][]{PermissionUtil.storagePermissions, PermissionUtil.cameraPermissions});
        }
        // When any permission is missing, the request uses code 3 and capture does not start, so
        // the user has to trigger it again after granting.
        if (!PermissionUtil.hasPermissions(this, permissions)) {
            requestPermissions(3, permissions);
            return;
        }
        // "mounted" is Environment.MEDIA_MOUNTED. Any other storage state shows the unmounted
        // dialog instead.
        isSdCardMounted = Environment.getExternalStorageState().equals("mounted");
        if (isSdCardMounted) {
            Engine.getInstance().getSettings().prepareImageCapture();
            // With prefix "p", a capture at 1234567890123 ms is named "p_1234567890123.jpg".
            // Uniqueness relies on the millisecond clock.
            String fileName = Engine.getInstance().getSettings().getImagePrefix() + "_" + System.currentTimeMillis() + ".jpg";
            mediaFilePath = Common.getExternalStorageDir() + "/" + fileName;
            Uri uri = Common.getFileUri(new File(mediaFilePath));
            File file = new File(mediaFilePath);
            // The target file is created before the camera starts. A failure here is only logged,
            // and the capture still launches.
            try {
                file.createNewFile();
            } catch (IOException e) {
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().debugLog("onClick() : Exception " + e.toString());
                }
            }
            // inputMode 3 and request code 3 mark a pending camera capture. mediaFilePath holds
            // the path where the image will be found.
            inputMode = 3;
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // "output" is MediaStore.EXTRA_OUTPUT, so the camera app writes the full image to this
            // Uri.
            intent.putExtra("output", uri);
            startActivityForResult(intent, 3);
        } else {
            showSdCardUnmountedDialog();
        }
    }

    /**
     * Registers on the local broadcast manager with the application context. Each call needs a
     * matching unregisterVoipReceiver.
     */
    protected void registerVoipReceiver() {
        voipReceiver = new VoipCallInfoReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ActionVoipCallInit");
        filter.addAction("ActionVoipCallAccepted");
        filter.addAction("ActionVoipCallCompleted");
        filter.addAction("ActionVoipCallSpeakerMode");
        LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).registerReceiver(voipReceiver, filter);
    }

    public void showSdCardUnmountedDialog() {
        AlertDialog.Builder builder = createAlertBuilder();
        // The dialog cannot be cancelled, so the close button, which does nothing else, is the
        // only way out.
        builder.setMessage(getString(R.string.inside_con_sdcard_unmount)).setCancelable(false)
                .setNegativeButton(R.string.settings_missedcall_alert_close,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        sdCardDialog = builder.create();
        sdCardDialog.show();
    }

    protected void updateLoaderBackground() {
        int tick = loaderTicks;
        // Cycles through four loader frames by tick modulo 4; tick 6 shows frame c. A negative
        // tick leaves a negative remainder in Java, matches no branch, and keeps the current
        // background.
        if (tick % 4 == 0) {
            recorderView.setBackgroundResource(R.drawable.loader_black_counter_droped_a);
        } else if (tick % 4 == 1) {
            recorderView.setBackgroundResource(R.drawable.loader_black_counter_droped_b);
        } else if (tick % 4 == 2) {
            recorderView.setBackgroundResource(R.drawable.loader_black_counter_droped_c);
        } else if (tick % 4 == 3) {
            recorderView.setBackgroundResource(R.drawable.loader_black_counter_droped_d);
        }
    }

    public void showDeleteSelectedDialog() {
        AlertDialog.Builder builder = createAlertBuilder();
        builder.create();
        // One selected message uses the singular strings, and any other count uses the plural
        // ones.
        int deleteCount = selectedMessages.size();
        String title;
        String message;
        if (deleteCount == 1) {
            title = getString(R.string.conv_selected_single_del_msg_title, Integer.valueOf(deleteCount));
            message = getString(R.string.conv_selected_del_msg, Integer.valueOf(deleteCount));
        } else {
            title = getString(R.string.conv_selected_mul_del_msg_title, Integer.valueOf(deleteCount));
            message = getString(R.string.conv_selected_mul_del_msg, Integer.valueOf(deleteCount));
        }
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before deleteMessages runs.
                if (dialog != null) {
                    dialog.dismiss();
                }
                ConversationActivity.this.deleteMessages();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }).show();
    }

    protected void showHandsFreeHint() {
        handsFreeText.setText(R.string.rec_slide_handsfree_);
        recorderView.setmicPosition(true);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ConversationActivity.this.handsFreeText.setText(R.string.rec_slide_handsfree_);
            }
        }, 2000L);
        // Visibility 0 is VISIBLE. Across this class 4 is INVISIBLE and 8 is GONE.
        slideHintText.setVisibility(View.VISIBLE);
    }

    /**
     * A recording with a duration below 1 is never sent. It is discarded, and the view is closed
     * and reset in that order.
     */
    public void onRecordingFinished() {
        if (pendingReplyCount < 1) {
            deleteTempFile();
            restoreRecordButton();
            resizeChatView2();
            return;
        }
        voiceActivityRatio = 0.5F;
        if (voiceActivityRatio <= 0.8) {
            sendAudioMessage(null, false);
            restoreRecordButton();
            resizeChatView2();
        } else {
            // Let the user preview the recording before sending or discarding it
            vadDialog = new Dialog(this);
            // 1 is FEATURE_NO_TITLE. Android requires window features to be requested before
            // setContentView.
            vadDialog.requestWindowFeature(1);
            vadDialog.setContentView(R.layout.vad_dialog_screen);
            playProgressView = vadDialog.findViewById(R.id.circular_play_progress_bar);
            sendButton = vadDialog.findViewById(R.id.send);
            cancelButton = vadDialog.findViewById(R.id.cancel);
            playAudioText = vadDialog.findViewById(R.id.play_audio);
            TextView vadTitle = vadDialog.findViewById(R.id.vad_title);
            TextView vadSubTitle = vadDialog.findViewById(R.id.vad_sub_title);
            TextView vadDescription = vadDialog.findViewById(R.id.vad_discription);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The shared player is stopped and reset before the recording is sent or
                    // discarded, so it no longer holds the file.
                    ConversationActivity.mediaPlayer.stop();
                    ConversationActivity.mediaPlayer.reset();
                    ConversationActivity.this.sendAudioMessage(null, false);
                    ConversationActivity.this.restoreRecordButton();
                    ConversationActivity.this.resizeChatView2();
                    ConversationActivity.this.vadDialog.dismiss();
                    ConversationActivity.this.isPlaybackActive = false;
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConversationActivity.mediaPlayer.stop();
                    ConversationActivity.mediaPlayer.reset();
                    ConversationActivity.this.deleteTempFile();
                    ConversationActivity.this.restoreRecordButton();
                    ConversationActivity.this.resizeChatView2();
                    ConversationActivity.this.vadDialog.dismiss();
                    ConversationActivity.this.isPlaybackActive = false;
                }
            });
            playProgressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConversationActivity.this.playAudioText.setText(R.string.share_message_voice_detection_audio_stop);
                    if (!ConversationActivity.this.isPlaybackActive) {
                        ConversationActivity.this.isPlaybackActive = true;
                        // stop() and reset() return the player to its idle state. setDataSource is
                        // only allowed from idle.
                        ConversationActivity.mediaPlayer.stop();
                        ConversationActivity.mediaPlayer.reset();
                        try {
                            ConversationActivity.mediaPlayer.setDataSource(ConversationActivity.this.mediaFilePath);
                            ConversationActivity.mediaPlayer.prepare();
                            ConversationActivity.this.mediaDurationMs = ConversationActivity.mediaPlayer.getDuration();
                            ConversationActivity.mediaPlayer.start();
                            ConversationActivity.this.playProgressView.setBackgroundResource(R.drawable.loader_player_play);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ConversationActivity activity = ConversationActivity.this;
                        // Converts milliseconds to whole seconds, so 4500 ms becomes 4. If prepare
                        // fails, mediaDurationMs keeps its earlier value.
                        activity.durationSeconds = activity.mediaDurationMs / 1000;
                        activity.playProgressView.setMaxRecordingTime(ConversationActivity.this.durationSeconds);
                        ConversationActivity.this.playProgressView.setTextSize(20);
                        ConversationActivity.this.playProgressView.resetTimer();
                        ConversationActivity.this.playProgressView.setupPaints(1);
                        ConversationActivity.this.playProgressView.setStartRecordingTime(System.currentTimeMillis());
                        ConversationActivity.this.uiHandler.postDelayed(ConversationActivity.this.progressTask, 100);
                    } else {
                        ConversationActivity activity = ConversationActivity.this;
                        if (activity.progressTick != activity.mediaDurationMs * 10) {
                            activity.progressTick = 0;
                        }
                        ConversationActivity.this.isPlaybackActive = false;
                        ConversationActivity.mediaPlayer.stop();
                        ConversationActivity.mediaPlayer.reset();
                        ConversationActivity.this.playAudioText.setText(R.string.share_message_voice_detection_audio_play);
                    }
                }
            });
            // -2 is WRAP_CONTENT for both width and height.
            vadDialog.getWindow().setLayout(-2, -2);
            // The dialog cannot be dismissed with back. Send or cancel is the only way to leave
            // it.
            vadDialog.setCancelable(false);
            vadDialog.show();
            recordingState = 0;
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().debugLog("  max recording time over is " + maxRecordingTime);
            }
        }
    }

    /**
     * Runs 30 ms later and acts on inputState: 0 switches to the record controls only when
     * currentLength > 0 and either the input is not yet expanded or previousLength is 0; 1
     * switches back only when the text went from non-empty (previousLength > 0) to empty
     * (currentLength == 0); 2 always switches back. Other states do nothing.
     */
    protected void animateInputLayout() {
        layoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int state = ConversationActivity.this.inputState;
                if (state != 0) {
                    if (state != 1) {
                        if (state == 2) {
                            ConversationActivity.this.isInputExpanded = false;
                            ConversationActivity.this.textInputLayout.setVisibility(View.VISIBLE);
                            ConversationActivity.this.recordControlsLayout.setVisibility(View.GONE);
                            ConversationActivity.this.micImage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (ConversationActivity.this.previousLength <= 0 || ConversationActivity.this.currentLength != 0) {
                            return;
                        }
                        ConversationActivity.this.isInputExpanded = false;
                        ConversationActivity.this.textInputLayout.setVisibility(View.VISIBLE);
                        ConversationActivity.this.recordControlsLayout.setVisibility(View.GONE);
                        ConversationActivity.this.micImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The expand step is skipped unless currentLength > 0 and (the input is not
                    // expanded or previousLength == 0), so repeated calls while text stays
                    // non-empty do not restart the animation.
                    if ((ConversationActivity.this.isInputExpanded || ConversationActivity.this.currentLength <= 0)
                            && (ConversationActivity.this.previousLength != 0 || ConversationActivity.this.currentLength <= 0)) {
                        return;
                    }
                    ConversationActivity.this.isInputExpanded = true;
                    // Cancel any hide still pending from an earlier collapse, which would
                    // otherwise fire after this expansion; the layout listener is detached here
                    // and reattached when a collapse starts.
                    ConversationActivity.this.layoutHandler.removeCallbacks(ConversationActivity.this.removeLayoutListener);
                    ConversationActivity.this.recordButton.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(ConversationActivity.this.layoutListener);
                    // The mic is placed 80 px past getMicOffset(); an offset of 120 gives a left
                    // margin of 200. It stays invisible (4) until shown again.
                    int leftMargin = ConversationActivity.this.getMicOffset() + 80;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ConversationActivity.this.micImage.getLayoutParams();
                    layoutParams.leftMargin = leftMargin;
                    ConversationActivity.this.micImage.setLayoutParams(layoutParams);
                    ConversationActivity.this.micImage.setVisibility(View.INVISIBLE);
                    ConversationActivity.this.textInputLayout.setVisibility(View.GONE);
                    ConversationActivity.this.recordControlsLayout.setVisibility(View.VISIBLE);
                }
                // Grow the input container in state 0, shrink it otherwise
                ConversationActivity.this.weightAnimation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ConversationActivity.this.inputContainer.getLayoutParams();
                        if (ConversationActivity.this.inputState == 0) {
                            ConversationActivity.this.inputWeight = interpolatedTime * 0.3F + 0.45F;
                        } else {
                            ConversationActivity.this.inputWeight = 0.75F - interpolatedTime * 0.3F;
                        }
                        layoutParams.weight = ConversationActivity.this.inputWeight;
                        ConversationActivity.this.inputContainer.requestLayout();
                    }
                };
                ConversationActivity.this.weightAnimation.setDuration(300L);
                ConversationActivity.this.weightAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After a collapse (state 1 or 2), removeLayoutListener runs 300 ms after the
                        // animation ends. State 0 posts nothing here.
                        if (1 == ConversationActivity.this.inputState || 2 == ConversationActivity.this.inputState) {
                            ConversationActivity.this.layoutHandler.postDelayed(ConversationActivity.this.removeLayoutListener, 300L);
                        }
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (1 == ConversationActivity.this.inputState || 2 == ConversationActivity.this.inputState) {
                            ConversationActivity.this.recordButton.getViewTreeObserver()
                                    .addOnGlobalLayoutListener(ConversationActivity.this.layoutListener);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                ConversationActivity.this.inputContainer.setAnimation(ConversationActivity.this.weightAnimation);
            }
        }, 30L);
    }

    protected void showRecordPanel() {
        // Playback is stopped before recording begins, and recordCount counts every time the panel
        // is opened.
        stopPlaybackAndBars();
        Engine.getInstance().directoryHelper.recordCount++;
        recordingState = 1;
        recordingLayout.setVisibility(View.VISIBLE);
        keyboardLayout.setVisibility(View.GONE);
        inputMode = 4;
        setTaggedImageResource(smileyButton, R.drawable.ic_smiley);
        // The keyboard no longer resizes the window while the record panel takes its place.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // The panel height is derived from the keyboard height, so that height must be known
        // first. With a keyboard of 800 px and R.dimen.m114dpforrec of 300 px, the tab host gets
        // 500 px.
        if (keyboardHeight <= 0) {
            hideActionBar();
        }
        hideKeyboard();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1,
                keyboardHeight - (int) getResources().getDimension(R.dimen.m114dpforrec));
        // A zero delay still queues recordRunnable behind the current message, so it runs only
        // after the visibility changes below have been applied.
        delayHandler.postDelayed(recordRunnable, 0L);
        // The tab host is built lazily. It must exist before the layout params are set on the next
        // line.
        if (tabHost == null) {
            setupEngine((Bundle) null);
        }
        tabHost.setLayoutParams(params);
        recordPanel.setVisibility(View.VISIBLE);
        messageInputLayout.setVisibility(View.GONE);
        recordTabsLayout.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        deleteIcon.setVisibility(View.VISIBLE);
        deleteIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.icon_delete_open, getApplicationContext()));
        isRecordPanelShown = true;
    }

    protected void hideReplyPanel() {
        footerLayout.setVisibility(View.GONE);
        // Both panel flags are cleared together. Only the first visible list row loses its
        // padding.
        panelRequested = panelVisible = false;
        View childAt = messageList.getChildAt(0);
        if (childAt != null && childAt.getVisibility() == View.VISIBLE) {
            childAt.setPadding(0, 0, 0, 0);
        }
    }

    protected void unregisterVoipReceiver() {
        // The null check and reset let this run more than once safely after a single registration.
        if (voipReceiver != null) {
            LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).unregisterReceiver(voipReceiver);
            voipReceiver = null;
        }
    }

    /**
     * With a conversation profile, the call goes to the given number (the chat's own id, as the
     * header's call button gives it, to the profile's number), and the own-number check
     * uses the conversation's contactNumber. Otherwise the number argument is not used, and the
     * launching intent must carry a "profile_bean" extra whose phoneNumber is dialled.
     */
    protected void callNumber(String number) {
        ConversationBean bean = conversation;
        if (bean != null && bean.profile != null) {
            hideKeyboard();
            ProfileBean profile = TextUtils.equals(number, conversation.receiverId)
                    ? Common.getProfileBean(conversation) : Common.getProfileFromConversation(conversation);
            if (ProfileUtil.isLoggedInUser(conversation.formattedNumber)) {
                // Toast duration 0 is LENGTH_SHORT.
                Toast.makeText(WelravoApp.getAppContext(), R.string.cannot_call_own_number, Toast.LENGTH_SHORT).show();
                return;
            }
            DialpadActivity.placeCall(profile, number, this);
        } else {
            ProfileBean profileExtra = (ProfileBean) getIntent().getSerializableExtra("profile_bean");
            DialpadActivity.placeCall(profileExtra, profileExtra.phoneNumber, this);
        }
    }

    protected void sendEmail(String address) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/html");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{address});
        startActivity(Intent.createChooser(intent, "Select Email:"));
    }

    public void showMessageDialog(String message) {
        AlertDialog.Builder builder = createAlertBuilder();
        builder.create();
        builder.setMessage(message);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Only the OK button withdraws. Closing the dialog any other way leaves the
                // messages untouched.
                ConversationActivity.this.withdrawMessages();
            }
        }).show();
    }

    @Override
    public void showProgress(String message) {
        super.showProgress(message);
    }

    protected ProfileBean createProfileBean(String contact) {
        ProfileBean bean = new ProfileBean();
        bean.setContactId(0L);
        ArrayList<ProfileContactInfo> list = new ArrayList<>();
        ProfileContactInfo info = new ProfileContactInfo();
        info.setContactId(contact);
        if (contact.contains("@")) {
            info.setType("e");
        }
        list.add(info);
        bean.setContactInfo(list);
        bean.phoneNumber = contact;
        bean.setIsInvited(0);
        bean.setIvUserId(0L);
        return bean;
    }

    /**
     * Converts an adapter position to a visible child index. With position 12 and first visible
     * 10, it reads child 2. Rows that are off screen give null.
     */
    private ImageView getPlayImageView(int position, boolean z1) {
        int firstVisiblePosition = messageList.getFirstVisiblePosition();
        View childAt = messageList.getChildAt(position - firstVisiblePosition);
        ImageView view;
        if (childAt != null) {
            // Lookup order is the like image, then the received annotation, then the sent
            // annotation. The first one found is returned.
            ImageView receivedView = childAt.findViewById(R.id.conversation_RALikeImage);
            if (receivedView == null) {
                receivedView = childAt.findViewById(R.id.conversation_RI_play_annotation);
            }
            if (receivedView != null) {
                return receivedView;
            }
            view = childAt.findViewById(R.id.conversation_SI_play_annotation);
        } else {
            view = null;
        }
        return view;
    }

    /**
     * When localPath is null, the message points at the recorded file. conversation must be non-null,
     * and its receiver id is read on every path.
     */
    private MessageBean createMessageBean(String localPath, boolean isVoiceBlog) {
        Date date = new Date();
        MessageBean bean = new MessageBean();
        bean.setDuration(pendingReplyCount);
        bean.setMediaFormat("");
        if (localPath != null) {
            bean.setMessageLocalPath(localPath);
        } else {
            bean.setMessageLocalPath(draftText);
        }
        ProfileBean profile = conversation.profile;
        if (profile != null) {
            bean.setMessageSenderId(String.valueOf(profile.ivUserId));
        }
        bean.setMessageContentType("a");
        bean.setMessageDate(date.getTime());
        bean.setMessageId(0L);
        bean.setMessageFlow("s");
        bean.setDownloadStatus(true);
        bean.setLocal(true);
        int type = this.conversationType;
        // Type mapping: 3 gives "notes", 4 gives "vb", 31 gives "iv" or "fb", 28 uses the receiver
        // id itself, and anything else gives "vb" or "iv" by isVoiceBlog.
        if (type == 3) {
            bean.setMessageType("notes");
        } else if (type == 4) {
            bean.setMessageType("vb");
        } else if (type == 31) {
            bean.setFriendFBUserId(conversation.getFacebookId());
            // A receiver id that is empty or "0" sends as "fb"; any other id sends as "iv".
            if (!TextUtils.isEmpty(conversation.getReceiverId()) && !conversation.getReceiverId().equalsIgnoreCase("0")) {
                bean.setMessageType("iv");
            } else {
                bean.setMessageType("fb");
            }
        } else if (type == 28) {
            bean.setMessageType(conversation.getReceiverId());
        } else {
            if (isVoiceBlog) {
                bean.setMessageType("vb");
            } else {
                bean.setMessageType("iv");
            }
            // A message whose receiver is the current user becomes "notes", overriding the type
            // chosen just above.
            if (conversation.getReceiverId().equals(Engine.getInstance().getSettings().getUserId())) {
                bean.setMessageType("notes");
            }
        }
        bean.setMessageState(1);
        bean.setLocal(true);
        bean.setReceiverId(conversation.getReceiverId());
        bean.setReceiverType(conversation.getReceiverType());
        return bean;
    }

    private boolean extraFlag;
    MessageTextFormatter session;
    /**
     * Builds an audio message from filePath, or one with no file when filePath is null. Only a
     * message with a positive duration is sent. A blocked message goes to the engine but is never
     * added to the on-screen list, and the chat view is resized in both cases.
     */
    private void sendAudioMessage(String filePath, boolean isBlocked) {
        MessageBean message;
        if (Engine.loggingEnabled) WelravoApp.getAppCore().logDebug("sendAudioMsg() : ENTER ");
        isNewConversation = false;

        // The wake lock is released before the duration check, so it is freed even when nothing is
        // sent.
        releaseWakeLock();

        if (filePath != null) {
            // Stores the duration in seconds in pendingReplyCount before the bean is built.
            pendingReplyCount = getAudioDurationSeconds(filePath);
            message = createMessageBean(filePath, isBlocked);
        } else
            message = createMessageBean(null, isBlocked);

        if (message.getDuration() > 0) {
            if (messages == null) {
                messages = new ArrayList<BaseBean>();
                messageCount = 0;
            }

            if (!isBlocked)
                messages.add(message);

            // messageCount follows the list size, so a blocked send leaves it unchanged.
            messageCount = messages.size();

            resizeChatView2();

            if (!isBlocked) {
                // The first message of a new list creates and attaches the adapter. Later messages
                // reuse it.
                if (messageAdapter == null) {
                    if (Engine.loggingEnabled) WelravoApp.getAppCore().logInfo("sendAudioMsg() : creating list adapter.");
                    messageAdapter = new ConversationListAdapter(ConversationActivity.this, messages, null, getScreenWidth(), this, itemClickListener, itemLongClickListener, conversationType);
                    messageList.setAdapter(messageAdapter);
                } else {
                    messageAdapter.setMessages(messages);
                    messageAdapter.notifyDataSetChanged();
                    refreshAdapter();
                }
                messageList.smoothScrollToPosition(messages.size());

            }
            Engine.getInstance().sendMessage(message);
            ChatTilesDataManager.getInstance().unhideUser(message.receiverId);

        }
        // Runs whether or not a message was sent.
        handleMessageId(1L);
    }

    /**
     * Shows the alert dialog for leave group menu item
     */
    private void showLeaveGroupDialog(final boolean isProfileClicked) {


        // The dialog cannot be cancelled, so it closes only through its buttons.
        AlertDialog.Builder builder = createAlertBuilder();
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.leave_group_title));
        builder.setMessage(getString(R.string.leave_group_message));
        builder.setPositiveButton(getString(R.string.leave_group_postive_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When offline, the dialog stays open and a toast shows the network status.
                if (Common.isDeviceOnline(getApplicationContext())) {
                    dialog.dismiss();
                    showProgress(getString(R.string.loading));
                    Engine.getInstance()
                            .getGroupsModel()
                            .leaveGroup(groupUpdate.groupId, groupUpdate.displayName, String.valueOf(Engine.getInstance().getConfigurationReader().getUserId())
                                    , "l", "iv");
                } else {
                    showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                }

            }
        });
        builder.setNegativeButton(getString(R.string.leave_group_negative_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling either returns to the profile flow or makes the four header controls
                // clickable again.
                if (isProfileClicked) {
                    onProfileClicked();
                } else {
                    textMsgBar.setClickable(true);
                    profileNameView.setClickable(true);
                    closeImageView.setClickable(true);
                    actionLayout.setClickable(true);
                }
            }
        });
        // Only one context dialog is tracked, so one still showing is dismissed before the field
        // is replaced.
        if (contextDialog != null && contextDialog.isShowing())
            contextDialog.dismiss();
        contextDialog = builder.create();

        contextDialog.show();
    }




    /**
     * Audio focus is abandoned on every call. The method returns true only when recordingState is
     * 1, and it does not change recordingState.
     */
    private boolean stopRecording2(boolean toDiscard) {
        if (Engine.loggingEnabled) WelravoApp.getAppCore().logDebug("stopRecording() : Enter");
        AudioManager audioManager =
                (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);

        if (recordingState == 1) {
            // Drops the pending max-length and stop tasks so they cannot fire after this stop.
            uiHandler.removeCallbacks(maxRecordTask);
            uiHandler.removeCallbacks(stopRecordingTask);

            // Rebuilds the recorded file path from the recording directory and file name and keeps
            // it in draftText.
            draftText = Engine.getInstance().getConfigurationReader().getRecordingDirectory()
                    .getAbsolutePath() + File.separator +recordingFileName+".wav";

            if ( Engine.loggingEnabled ) WelravoApp.getAppCore()
                    .logInfo(" recorded file " + draftText);
            if (audioRecorder != null) {
                audioRecorder.stop2();
                audioRecorder.reset();
                audioRecorder.release2();
            }

            // The duration is read only after the recorder has been stopped and released.
            pendingReplyCount = getAudioDurationSeconds(draftText);
            if ( Engine.loggingEnabled ) WelravoApp.getAppCore()
            .logDebug("stopRecording() : Audio Record Duration Is : "+pendingReplyCount);
            // Recordings shorter than one second are deleted the same way as explicit discards.
            if (pendingReplyCount < 1 || toDiscard) {
                if (deleteTempFile())
                    if (Engine.loggingEnabled)
                        WelravoApp.getAppCore().logInfo(
                                "stopRecording() : file deleted.");
            } else
                if (Engine.loggingEnabled)   WelravoApp.getAppCore()
                        .logInfo("stopRecording() : duration of file is : " + pendingReplyCount);

            if (audioRecorder != null) {
                audioRecorder.reset();
            }

            // Height 0 with weight 1 lets the input area fill the remaining space again, with no
            // bottom margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            params.bottomMargin = 0;
            inputLayout.setLayoutParams(params);

            return true;
        }

        return false;
    }

    /**
     * Keeps the view anchored after the adapter grows. countIncreased is compared against the new
     * list size. With countIncreased 10, 15 items and last visible row 4, the target becomes 4 +
     * (15 - 10) = 9. If the last visible row was 9, the old last row, the list scrolls to the end
     * at 15 instead.
     */
    private void scrollToLastVisible(int countIncreased) {
        List<BaseBean> values = messageAdapter.getMessages();

        int pos = messageList.getLastVisiblePosition();
        // A negative last visible position means no row is laid out yet. The list then scrolls to
        // its end, or to 0 when the adapter has no list.
        if (pos < 0) {
            if (values != null) {
                pos = values.size();
            } else {
                pos = 0;
            }
        } else {
            // When the list is not larger than countIncreased, the last visible position is used
            // as is.
            if (values != null && values.size() > countIncreased) {
                if (pos == countIncreased - 1) {
                    pos = values.size();
                } else {
                    pos = pos + (values.size() - countIncreased);
                }

            }
        }
        if (pos < 0)
            pos = messageList.getLastVisiblePosition();

        messageList.smoothScrollToPosition(pos);
    }


    /**
     * Uses the same position-to-child mapping as getRowView and returns null when the row is off
     * screen.
     */
    private ConvVoiceBarComponent getVoiceBar(int position){
        int pos = messageList.getFirstVisiblePosition();
        int wantedPos = position ;
        int wantedChild = wantedPos - pos;
        View wantedView = messageList.getChildAt(wantedChild);
        ConvVoiceBarComponent voiceBarComponent = null;
        if(wantedView != null) {
             voiceBarComponent = wantedView.findViewById(R.id.audiobar);
        }
        return voiceBarComponent;
    }

    /**
     * Returns null when the row is off screen.
     */
    private AppCompatImageButton getTranscriptButton(int position){
        AppCompatImageButton voiceBarComponent = null ;
        View wantedView  = getRowView(position);
        if(wantedView != null ){
            voiceBarComponent = wantedView.findViewById(R.id.transcript_button);
        }
        return voiceBarComponent;
    }


    /**
     * Child views exist only for rows on screen, so the adapter position becomes a child index:
     * first visible 12 and position 15 give child 3. A row scrolled out of view yields null.
     */
    private View getRowView(int position){
        int pos = messageList.getFirstVisiblePosition();
        int wantedPos = position ;
        int wantedChild = wantedPos - pos;
        View wantedView = messageList.getChildAt(wantedChild);
        return wantedView;
    }

    /**
     * True while playback is starting or playing.
     */
    @Override
    public boolean isPlaybackEnabled() {
        boolean res = false;

        if (isAudioStarted || isAudioPlaying) {
            res = true;
        }

        return res;
    }

    @Override
    public AudioPlayer getCurrentMessage() {
        return getAudioPlayer ( );
    }

    /**
     * Scrolls only as far as needed and ignores positions outside the adapter range. A row above
     * the view becomes the top row. A row at or below the last visible one is selected near the
     * bottom: first 10, last 15 and position 17 select 13.
     */
    private void ensureRowVisible(int position) {
        if (messageList == null)
            return;
        if (position < 0 || position >= messageList.getCount())
            return;
        int first = messageList.getFirstVisiblePosition();
        int last = messageList.getLastVisiblePosition();

        if (position < first) {
            messageList.setSelection(position);
        } else if (position >= last) {
            messageList.setSelection(position + 1 - (last - first));
        }

    }

    /**
     * Maps a rating of 1 to 5 to its label. Any other value gives a blank label.
     */
    private String getQualityLabel(int quality) {
        String rating = "";
        switch (quality) {
            case 1:
                rating = getString(R.string.poor_quality);
                break;
            case 2:
                rating = getString(R.string.fair_quality);
                break;
            case 3:
                rating = getString(R.string.good_quality);
                break;
            case 4:
                rating = getString(R.string.very_good_quality);
                break;
            case 5:
                rating= getString(R.string.excellent_quality);
                break;
            default:
        }

        return rating;
    }

    /**
     * Opening or closing the transcript dropdown also swaps the voice bar backgrounds. The home_
     * drawables and a button background without corners are used while it is open, and the plain
     * ones while it is closed. Off-screen rows are left as they are.
     */
    private void toggleTranscriptDropdown(final int position, final MessageBean message) {
        View rowView = getRowView(position);
        if (rowView != null) {
            LinearLayout dropdown = rowView.findViewById(R.id.voice_bar_transcript_dropdown);
            ConvVoiceBarComponent voiceBar = rowView.findViewById(R.id.audiobar);
            Drawable background = null;
            if (dropdown.getVisibility() == View.VISIBLE) {
                dropdown.setVisibility(View.GONE);
                // Read received messages get the read variants, and vsms takes precedence over
                // message flow. If no case matches, background stays null and the background is
                // cleared.
                if (message.getMessageFlow().equalsIgnoreCase("r") && message.getMessageReadCount() > 0) {
                    if (message.getMessageType().equalsIgnoreCase("vsms")) {
                        background = ContextCompat.getDrawable(this, R.drawable.voicebar_play_pause_lyt_bg_read);
                    } else if (message.getMessageFlow().equalsIgnoreCase("r")) {
                        background = ContextCompat.getDrawable(this, R.drawable.voicebar_play_pause_audio_lyt_bg_read);
                    } else if (message.getMessageFlow().equalsIgnoreCase("s")) {
                        background = ContextCompat.getDrawable(this, R.drawable.voicebar_play_pause_audio_lyt_bg);
                    }
                } else if (message.getMessageType().equalsIgnoreCase("vsms")) {
                    background = ContextCompat.getDrawable(this, R.drawable.voicebar_play_pause_lyt_bg);
                } else if (message.getMessageFlow().equalsIgnoreCase("r")) {
                    background = ContextCompat.getDrawable(this, R.drawable.voicebar_play_pause_audio_lyt_bg_unread);
                } else if (message.getMessageFlow().equalsIgnoreCase("s")) {
                    background = ContextCompat.getDrawable(this, R.drawable.voicebar_play_pause_audio_lyt_bg);
                }
                // From API 21 setBackground is used. Older levels use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    voiceBar.playerControllerView.setBackground(background);
                    voiceBar.transcriptButton.setBackground(
                            ContextCompat.getDrawable(this, R.drawable.trans_sender_btn_lyt_bg));
                } else {
                    voiceBar.playerControllerView.setBackgroundDrawable(background);
                    voiceBar.transcriptButton.setBackgroundDrawable(
                            ContextCompat.getDrawable(this, R.drawable.trans_sender_btn_lyt_bg));
                }
            } else {
                dropdown.setVisibility(View.VISIBLE);
                if (message.getMessageFlow().equalsIgnoreCase("r") && message.getMessageReadCount() > 0) {
                    if (message.getMessageType().equalsIgnoreCase("vsms")) {
                        background = ContextCompat.getDrawable(this, R.drawable.home_voicebar_play_pause_lyt_bg_read);
                    } else if (message.getMessageFlow().equalsIgnoreCase("r")) {
                        background = ContextCompat.getDrawable(this, R.drawable.home_voicebar_play_pause_audio_lyt_bg_read);
                    } else if (message.getMessageFlow().equalsIgnoreCase("s")) {
                        background = ContextCompat.getDrawable(this, R.drawable.home_voicebar_play_pause_audio_lyt_bg);
                    }
                } else if (message.getMessageType().equalsIgnoreCase("vsms")) {
                    background = ContextCompat.getDrawable(this, R.drawable.home_voicebar_play_pause_lyt_bg);
                } else if (message.getMessageFlow().equalsIgnoreCase("r")) {
                    background = ContextCompat.getDrawable(this, R.drawable.home_voicebar_play_pause_audio_lyt_bg_unread);
                } else if (message.getMessageFlow().equalsIgnoreCase("s")) {
                    background = ContextCompat.getDrawable(this, R.drawable.home_voicebar_play_pause_audio_lyt_bg);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    voiceBar.playerControllerView.setBackground(background);
                    voiceBar.transcriptButton.setBackground(
                            ContextCompat.getDrawable(this, R.drawable.trans_sender_btn_lyt_bg_nocorners));
                } else {
                    voiceBar.playerControllerView.setBackgroundDrawable(background);
                    voiceBar.transcriptButton.setBackgroundDrawable(
                            ContextCompat.getDrawable(this, R.drawable.trans_sender_btn_lyt_bg_nocorners));
                }
                // Bring the opened row into view and mark a received transcript as read once
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ensureRowVisible(position);
                        if (message.messageFlow.equalsIgnoreCase("r")) {
                            if (message.messageReadCount == 0) {
                                message.messageReadCount = 1;
                                Common.sendReadReceipt(message.messageId);
                            }
                        }
                    }
                }, 5L);
            }
        }
    }


    /**
     * The submit button starts disabled and permissionIndex starts at -1. The rating is submitted
     * only on the positive button, and only with a value above 0.
     */
    private void showRateTranscriptionDialog(final int position, final MessageBean message) {
        AlertDialog.Builder builder = createAlertBuilder();
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.rate_transciption_dialog_lyt,null);
        TextView descTextV = convertView.findViewById(R.id.desc_txt);
        TextView ratReasonTextV = convertView.findViewById(R.id.rating_txt);
        descTextV.setText(getString(R.string.rate_trans_dialog_desc));

        DialogInterface.OnClickListener ratesubmitClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                // Both buttons share this listener, and only submit does anything.
                if (whichButton == dialog.BUTTON_POSITIVE) {

                    // A rating of 0 or less is ignored and the dialog simply closes.
                    if (permissionIndex <= 0)
                        return;

                    message.setTransRating(permissionIndex);
                    View wantedView = getRowView(position);
                    View rateOption = wantedView.findViewById(R.id.trans_rate_option_lyt);
                    rateOption.setVisibility(View.GONE);
                    ServiceRequest serviceRequest = new ServiceRequest();

                    TransBean transBean = new TransBean();
                    transBean.setMessageId(message.messageId );
                    transBean.setTransRate(permissionIndex);
                    transBean.setTransGuid(message.transGuid);

                    serviceRequest.payload = transBean ;

                    Engine.getInstance().addEngineEvent(1, 168, serviceRequest);
                    showToast(getString(R.string.thank_you_for_rating_trans), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);

                }

            }
        };

        builder.setPositiveButton(getString(R.string.submit_caps),ratesubmitClickListener);
        builder.setNegativeButton(getString(R.string.cancel), ratesubmitClickListener);
        builder.setView(convertView);
        AlertDialog	adb = builder.create();
        adb.show();
        // AlertDialog buttons exist only after show(), so the lookup comes after it.
        Button button = adb
                .getButton(AlertDialog.BUTTON_POSITIVE);
        button.setEnabled(false);
        // Clears any rating left from an earlier dialog.
        permissionIndex = -1;
        button.setTextColor(ContextCompat.getColor(this, R.color.setting_second_row));
        RatingBar rateBar = convertView.findViewById(R.id.rate_bar);

        bindRatingListener(rateBar,button,ratReasonTextV);
    }

    /**
     * Runs once: a non-null delayedHandler marks setup as done.
     */
    private void setupEngine(Bundle params) {

        if ( delayedHandler != null)
            return;
        delayedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // An arg1 of -1 opens the channels view. Any other value is passed with arg2 to
                // setEmoticon.
                if (msg.arg1 == -1) {
                    openMyChannels();
                } else {
                    setEmoticon(msg.arg1, msg.arg2);
                }

                return;
            }
        };

        // The session posts to the same handler.
        session.handler = delayedHandler;

        tabHost = findViewById(R.id.appchatmainctemicons);

        // Tabs whose content is an Intent need a LocalActivityManager, and it must receive
        // dispatchCreate before setup.
        LocalActivityManager mlam = new LocalActivityManager(this, false);
        mlam.dispatchCreate(null);
        tabHost.setup(mlam);
        tabHost.setOnTabChangedListener(this);
        tabHost.addTab(tabHost
                .newTabSpec("tab1")
                .setContent(
                        new Intent(this, EmoteIconTab1Activity.class))
                .setIndicator(createTabIndicator("Names", R.drawable.emicontab1)));

        tabHost.addTab(tabHost
                .newTabSpec("tab2")
                .setContent(
                        new Intent(this, EmoteIconTab2Activity.class))
                .setIndicator(createTabIndicator("Names", R.drawable.emicontab2)));
        tabHost.addTab(tabHost
                .newTabSpec("tab3")
                .setContent(
                        new Intent(this, EmoteIconTab3Activity.class))
                .setIndicator(createTabIndicator("Names",
                        R.drawable.emicontab3)));
        tabHost.addTab(tabHost
                .newTabSpec("tab4")
                .setContent(
                        new Intent(this, EmoteIconTab4Activity.class))
                .setIndicator(createTabIndicator("Names", R.drawable.emicontab4)));
        tabHost.addTab(tabHost
                .newTabSpec("tab5")
                .setContent(
                        new Intent(this, EmoteIconTab5Activity.class))
                .setIndicator(createTabIndicator("Names", R.drawable.emicontab5)));

        // The first tab is selected and highlighted at start.
        tabHost.setCurrentTab(0);
        tabHost.getTabWidget().getChildAt(0)
                .setBackgroundResource(R.drawable.tabbg);

    }

    @Override
    public void initData(Bundle msg) {


        uiType = 5;
    }




    /**
     * An empty state with no transcription, "n" or any unknown state requests a transcript. "p"
     * and "q" show the transcribing icon and toggle the dropdown. "c" only toggles it. "e" shows
     * the transcribed or no-transcription icon and then toggles. Icon updates are skipped when the
     * row is off screen.
     */
    private void updateTranscriptButton(int position,MessageBean messageBean){
        AppCompatImageButton transcriptButton = getTranscriptButton(position);
        if(TextUtils.isEmpty(messageBean.transState) && TextUtils.isEmpty(messageBean.transcription)){
            requestVoiceToText(messageBean , transcriptButton);
        }else{
            switch (messageBean.transState){
                case "n":
                    requestVoiceToText(messageBean , transcriptButton);
                    break;
                case "p":
                case "q":
                    if(transcriptButton != null ){
                        int res = ConversationListAdapter.getTranscribingIcon(messageBean);
                        transcriptButton.setImageResource(res);
                    }
                    toggleTranscriptDropdown(position,messageBean);
                    break;
                case "c":
                    toggleTranscriptDropdown(position,messageBean);
                    break;
                case "e":
                    if(transcriptButton != null) {
                        if (!TextUtils.isEmpty(messageBean.transcription))
                            transcriptButton.setImageResource(R.drawable.ic_transcribed);
                        else
                            transcriptButton.setImageResource(R.drawable.ic_no_transcription);
                    }
                    toggleTranscriptDropdown(position,messageBean);
                    break;
                default:
                    requestVoiceToText(messageBean , transcriptButton);
                    break;
            }
        }
    }


    /**
     * Null properties are left out of the JSON. If serialization fails, nothing is stored. Content
     * type "t" goes to the text message store and every other type goes to the other store.
     */
    private void saveMessageJson(MessageBean messageBean) {
        ObjectMapper mapper = new ObjectMapper();
        String jsonStr = null;
        mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES,false);

        try {
            jsonStr = mapper.writeValueAsString(messageBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(jsonStr)) {
            if ("t".equals(messageBean.getMessageContentType())) {
                Engine.getInstance().getConfigurationReader()
                        .saveTextMessage(jsonStr);
            } else {
                Engine.getInstance().getConfigurationReader()
                        .saveOtherMessage(jsonStr);
            }
        }
    }


    /**
     * Called when playback ends. position is a playback time, shown in the duration label of row
     * listPosition, not a list index. This stops progress updates, resets Common.cachedId to -1,
     * restores the play icon and releases the wake lock.
     */
    public void updatePlaybackTime(final int position) {
        if (this.audioPlayer != null)
            this.audioPlayer.release();

        durationView = getDurationView(listPosition,cancelled);
        if (durationView != null) {
            durationView.setText(Common.formatDuration(position));
        }
        isAudioPlaying = false;
        progressHandler2.removeCallbacks(progressUpdater);

        Common.cachedId = -1;
        attachImageView = getPlayAnnotationView(listPosition,cancelled);

        if ( attachImageView != null)
            setTaggedImageResource(attachImageView,R.drawable.play_annot);

        releaseWakeLock();
    }

    private ImageView senderExpandIcon;
    private ImageView currentPlayButton;
    private TextView labelText;
    private boolean isPlayRequested;
    private LinearLayout bottomBarLayout;
    private boolean isAnimating;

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
            registerVoipReceiver();
        }

        uiType = 5;
        initialized = true;

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        ChatListResult chatListResult = Engine.getInstance().getChatMessageController().checkChatList(this);
        // checkEngineResponse maps this same result code to the no-messages text. Here the screen
        // shows an empty state with the input hidden, and returns before any intent handling.
        if (chatListResult.responseCode == -10005) {
            bindViews();

            isEmptyState = true;
            editLayout.setVisibility(View.INVISIBLE);
            recordButton.setVisibility(View.INVISIBLE);

            emptyText = findViewById(R.id.inside_conversation_tv_no_conversation);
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
        if (conversation != null && Engine.getInstance().getConfigurationReader().getHiddenUserIds().contains(conversation.receiverId)) {
            ChatTilesDataManager.getInstance().unhideUser(conversation.receiverId);
        }

        if (groupInfo == null) {
            groupInfo = Engine.getInstance().getGroupDetailsStore().getGroupMemberData(conversation.receiverId);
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
                audioLayout = view.findViewById(R.id.conversation_SAAudio);
            } else {
                audioLayout = view.findViewById(R.id.conversation_RAAudio);
            }
        }
        return audioLayout;
    }

    @Override
    public void setupViews(Bundle bundle) {
        setContentView(R.layout.inside_conversation);
        // Stays -1 when the intent carries no such extra.
        Common.eventCount = getIntent().getIntExtra(Common.firstVisiblePositionKey, -1);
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
                        + result.responseCode);
            }

            switch (result.responseCode) {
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
                        mb = favMessages.get(position);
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
                            sentDateText = view
                                    .findViewById(R.id.conv_sender_msgDate);

                        } else if ("i".equalsIgnoreCase(mb.getMessageContentType()))
                            sentDateText = view
                                    .findViewById(R.id.conversation_SItextDate);
                        else
                            sentDateText = view
                                    .findViewById(R.id.conversation_SAtextDate);

                        if (sentDateText == null) {
                            return;
                        }
                    }
                    Engine.getInstance().addEngineEvent(1, 64, null);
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
                            selectedIndexImagePath = Common.getExternalStorageDir()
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
                                    pb = child
                                            .findViewById(R.id.conversation_downloadimageprogress);
                                    imageView = child
                                            .findViewById(R.id.conversation_RIImagedownload);
                                } else if (mb.getMessageFlow().equals("s")) {
                                    pb = child
                                            .findViewById(R.id.conversation_sender_downloadimageprogress);
                                    imageView = child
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
                        String toastText;
                        if (conversationType != 3) {
                            toastText = getResources().getString(
                                    R.string.sending);
                        } else {
                            toastText = getResources().getString(
                                    R.string.saving);
                        }
                        showToast(toastText, Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 2);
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
                    // is set, it stops the image's voice note that is playing. Otherwise it stops
                    // playback and the progress of the row that was playing.
                    if (runtimePermissions.isPlaying()) {
                        if (isAudioPlaying) {

                            if (playingPosition != -1) {

                                currentPlayButton = getPlayImageView(playingPosition, isAnimating);

                                if (currentPlayButton != null) {
                                    currentPlayButton
                                            .setImageResource(R.drawable.audio_play);
                                }
                            }
                            updatePlaybackTime(playingDuration);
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
                            Engine.getInstance().getChatMessageController().updateMessage(bean);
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
                                String n = Engine.getInstance().getConfigurationReader().ownNumber;
                                // A flow equal to the user's own number picks the sender row
                                // views. The current expanded or collapsed state is read from the
                                // view tag.
                                if (f.equals(n)) {
                                    senderExpandIcon = child
                                            .findViewById(R.id.conv_sender_expandCollapseIcon);
                                    senderExpandText = child
                                            .findViewById(R.id.conv_sender_expandCollapseText);
                                    TextView textMsg = child
                                            .findViewById(R.id.conv_sender_textMsg);
                                    String whatStr = (String) senderExpandIcon.getTag();
                                    toggleMessageText(whatStr, senderExpandText,
                                            senderExpandIcon, textMsg, mb);
                                } else {
                                    receiverCollapseLayout = child
                                            .findViewById(R.id.conversation_RTtextCollapseLayout);
                                    receiverCollapseText = child
                                            .findViewById(R.id.conversation_RTtextCollapseText);
                                    cancelIconView = child
                                            .findViewById(R.id.conversation_RTtextCollapseIcon);
                                    TextView textMsg = child
                                            .findViewById(R.id.conversation_RTtextMsg);
                                    String whatStr = (String) receiverCollapseLayout
                                            .getTag();
                                    toggleMessageLayout(receiverCollapseLayout,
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

    /**
     * Static, so every instance shares this setting. It is copied as a tag onto each duration view
     * when fetched.
     */
    public static boolean durationVisible = true;
    private ImageView playPauseIcon;
    String sentMessageFlow;
    int playingDuration;
    boolean isSentMessage;
    private boolean isRecordingActive;
    private Boolean likedMessagesFilter;
    private boolean isMicPressed;
    private boolean emoticonInserted;
    private int selectionStart;
    private boolean playbackCompleted;
    private long highlightMessageId;
    private LinearLayout transcriptProgressLayout;
    private LinearLayout transcriptResultLayout;
    private boolean isDownloadRequested;
    private TextView transcriptErrorText;
    private boolean isListReloadNeeded;
    private long downloadingMessageId;
    boolean singleOptToolbarShown;

    /**
     * A null profile returns early, leaving the view's current image unchanged. The source is
     * picked in order: remote path, then local picUri, then the placeholder. The group placeholder
     * is used only for receiver type "g" with a non-empty receiver id.
     */
    private void loadProfileImage(ImageView imageView, ProfileBean profile) {
        if (profile == null) return;

        int placeholder;
        if (conversation != null && !TextUtils.isEmpty(conversation.receiverId) &&
                "g".equals(conversation.receiverType)) {
            placeholder = R.drawable.group_user;
        } else {
            placeholder = R.drawable.single_user;
        }

        if (!TextUtils.isEmpty(profile.picRemotePath)) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext()).load(profile.picRemotePath);
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (exception != null) {
                        exception.printStackTrace();
                    }
                    // Returning false lets Glide continue with its normal failure handling after
                    // the stack trace is printed.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                        DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide set the loaded drawable on the target itself.
                    return false;
                }
            });
            requestBuilder.apply(Common.getDefaultRequestOptions());
            requestBuilder.into(imageView);
        } else if (!TextUtils.isEmpty(profile.picUri)) {
            Glide.with(getApplicationContext()).load(profile.picUri).into(imageView);
        } else {
            imageView.setImageResource(placeholder);
        }
    }

    /**
     * Copies each selected audio file to downloads. A message without a local or pcm media path
     * starts a download instead and is skipped.
     */
    private String shareAudioMessages(boolean shareLater) {
        java.io.File file;
        android.net.Uri uri;
        String mediaFile = null;
        for(MessageBean msgBean : selectedMessages) {

            String filePath = msgBean.getMessageLocalPath();
            if(TextUtils.isEmpty(filePath)) {
                filePath = MessageUtil.getMediaFilePath(msgBean.messageId, msgBean.messageFlow, "pcm");
            }
            if (TextUtils.isEmpty(filePath)) {
                Toast.makeText(this, "Please wait while file is downloading. " + "Then perform action.", Toast.LENGTH_SHORT).show();
                MessageUtil.startAudioDownload(msgBean.messageId, msgBean.messageContent, msgBean.messageFlow, this, false, msgBean.mediaFormat, false, msgBean.messageType);
            } else {
                String fName = null;
                // mediaFile is overwritten on every copy, so only the last copied file is returned
                // and offered in the share chooser.
                mediaFile = Common.copyFileToDownload(this, filePath, fName);

                Toast.makeText(getApplicationContext(), "Your data has been posted on Channels", Toast.LENGTH_SHORT).show();
            }
        }

        // With shareLater set, or when nothing was copied, no chooser is opened.
        if(!shareLater && !TextUtils.isEmpty(mediaFile)) {
            file = new java.io.File(mediaFile);
            // The FileProvider authority must match the provider declared for the app. The read
            // grant lets the receiving app open the content URI.
            uri = FileProvider.getUriForFile(getApplicationContext(), "com.welravo.instavoice.file", file);
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, null));
        }
        // The selection is cleared every time, even when every message was still downloading.
        selectedMessages.clear();
        return mediaFile;
    }

    /**
     * A ListView holds child views only for visible rows, so the child index is the adapter
     * position minus the first visible position. For example, position 12 with row 10 first
     * visible gives child 2. A row scrolled off screen gives null, so callers must check. The
     * duration, missed-call and download-progress lookups below follow the same rule.
     */
    private ImageView getPlayAnnotationView(int position, boolean isSent) {
        ImageView playAnnotationView = null;
        int first = this.messageList.getFirstVisiblePosition();
        View v = this.messageList.getChildAt(position - first);
        if (v != null) {
            if (isSent) {
                playAnnotationView = v.findViewById(R.id.conversation_SI_play_annotation);
            } else {
                playAnnotationView = v.findViewById(R.id.conversation_RI_play_annotation);
            }
        }
        return playAnnotationView;
    }

    /**
     * Every item in messages is cast to MessageBean. The search stops at the first matching id,
     * and nothing is hidden if that row is not visible. 8 is View.GONE.
     */
    private void hideDownloadProgressForMessage(long id) {
        int size = this.messages.size();
        for (int i = 0; i < size; i++) {
            if (((MessageBean) this.messages.get(i)).getMessageId() == id) {
                ConvVoiceBarComponent voiceBarComponent = getVoiceBar(i);
                if (voiceBarComponent != null) {
                    voiceBarComponent.setDownloadProgressBarVisibility(8);
                    return;
                }
                return;
            }
        }
    }

    private void showCallSummary(int position, MessageBean msgBean) {
        AlertDialog.Builder b = createAlertBuilder();
        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.call_summary_info_lyt, null);


        TextView toNumTv = (AppCompatTextView) convertView.findViewById(R.id.toNum_tv);
        TextView fromNumTv = (AppCompatTextView) convertView.findViewById(R.id.fromNum_tv);
        TextView callDurationTV = (AppCompatTextView) convertView.findViewById(R.id.call_duration_tv);
        TextView callChargesTV = (AppCompatTextView) convertView.findViewById(R.id.call_charges_tv);
        LinearLayout callChargesLyt = convertView.findViewById(R.id.call_charges_lyt);
        toNumTv.setText(msgBean.getCallToNum());
        fromNumTv.setText(msgBean.fromPhoneNumberNew);

        String time = DateTimeUtils.getDurationString(msgBean.duration);

        callDurationTV.setText(time);

        // A negative debit means no value is set, so the message header's "debits" field is tried
        // next. If that is also negative, a zero charge is shown.
        long ulDebts = msgBean.debits;
        if (ulDebts < 0) {
            ulDebts = Common.getLongFromJson(msgBean.getMessageHeader(), "debits");
        }
        callChargesLyt.setVisibility(View.VISIBLE);
        if (ulDebts < 0) {
            callChargesTV.setText(Common.formatCurrency(0L));
        } else {
            callChargesTV.setText(Common.formatCurrency(ulDebts));
        }
        b.setView(convertView);

        b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = b.create();
        alert.show();
    }

    /**
     * Runs at most until the activity is initialized, and not while a permission request is
     * pending.
     */
    private void loadChatList(boolean showLikedMessages) {
        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug("loadChatList() : Enter");
            WelravoApp.getAppCore().writeLog("loadChatList() : ENTER");
        }

        if (this.initialized || this.isPermissionPending) {
            return;
        }

        ChatListResult result = selectChatList();

        // Resetting to -1 means no row is treated as playing after the reload.
        this.playingPosition = -1;

        if (checkEngineResponse(result)) {
            // A new conversation shows liked messages and ignores showLikedMessages.
            if (!this.isNewConversation) {
                loadChatList3(this.messages, showLikedMessages);
                this.isListReloadNeeded = false;
            } else {
                showLikedMessages();
            }
        } else {
            // Only error -10005 queues an engine request for this conversation. Other failures
            // leave the list as it is.
            if (result.responseCode == -10005) {
                ServiceRequest request = new ServiceRequest();
                request.conversation = conversation;
                Engine.getInstance().addEngineEvent(1, 113, request);
            }
        }
    }

    public void showContactShareDialog(Activity activity, String message, Long startId, Long endId) {
        MiniProfileSheet fragment = new MiniProfileSheet();
        ContactArrayList contactList = new ContactArrayList();
        contactList.setMobileArray(HomeActivity.mobileNumbers);
        Bundle bundle = new Bundle();
        // The bundle key is spelled exactly as written, and any reader must use the same spelling.
        bundle.putSerializable("serialzable", contactList);
        fragment.setArguments(bundle);
        fragment.show(activity, message, startId, endId, contactProfile);
    }

    // Collects the distinct numbers of the profile and stores their contact infos sorted.
    private void sortContactInfo(ProfileBean profile) {
        ArrayList list = new ArrayList<>();
        HashSet<String> numbers = new HashSet<>();
        if (profile.getContactInfo() == null) {
            return;
        }
        for (ProfileContactInfo info : profile.getContactInfo()) {
            if (info != null && TextUtils.isEmpty(info.dataNumNormalized)) {
                String formattedNumber = info.getFormattedNumber();
                if (formattedNumber == null) {
                    String contactId = info.getContactId();
                    if (!TextUtils.isEmpty(contactId)) {
                        if (contactId.startsWith("+")) {
                            // Only a leading plus sign and spaces are stripped before the digit
                            // check. For example, "+1 555" becomes "1555". The set still gets the
                            // unstripped contact id.
                            contactId = contactId.substring(1, contactId.length()).replaceAll(" ", "");
                        }
                        if (!TextUtils.isEmpty(contactId) && TextUtils.isDigitsOnly(contactId)) {
                            info.dataNumNormalized = Common.formatE164(getApplicationContext(), contactId);
                            numbers.add(info.getContactId());
                        }
                    }
                    continue;
                }
                numbers.add(formattedNumber);
                continue;
            }
            if (Common.isMatchingPattern(info.dataNumNormalized)) {
                numbers.add(info.getContactId());
            }
        }
        for (String number : numbers) {
            for (ProfileContactInfo info : profile.getContactInfo()) {
                if (!TextUtils.equals(info.getContactId(), number) && !TextUtils.equals(info.getFormattedNumber(), number)) {
                    continue;
                }
                list.add(info);
                break;
            }
        }
        Collections.sort(list);
        profile.contactInfo = list;
    }

    /**
     * Tags the duration view with the current static durationVisible flag each time it is fetched.
     */
    private TextView getDurationView2(int position, boolean isSent) {
        int firstVisiblePosition = messageList.getFirstVisiblePosition();
        View childAt = messageList.getChildAt(position - firstVisiblePosition);
        TextView view;
        if (childAt != null) {
            if (isSent) {
                view = childAt.findViewById(R.id.conversation_SAtextDuration);
            } else {
                view = childAt.findViewById(R.id.conversation_RAtextDuration);
            }
            if (view != null) {
                view.setTag(Boolean.valueOf(durationVisible));
            }
        } else {
            view = null;
        }
        return view;
    }

    /**
     * Builds an outgoing text message; messageText must be non-null because it is trimmed. The
     * message type depends on conversationType. Type 3 gives notes, 4 gives vb, and 28 uses the
     * receiver id itself as the type. Type 31 gives iv unless the receiver id is empty or "0",
     * which gives fb.
     */
    private MessageBean createTextMessage(String messageText, boolean isRingMessage, String linkedContent, boolean isVoiceBlog) {
        Date date = new Date();
        MessageBean msgBean = new MessageBean();
        msgBean.setMessageFlow("s");
        msgBean.setMessageContentType("t");
        int type = this.conversationType;
        if (type == 3) {
            msgBean.setMessageType("notes");
        } else if (type == 4) {
            msgBean.setMessageType("vb");
        } else if (type == 31) {
            msgBean.setFriendFBUserId(conversation.getFacebookId());
            if (!TextUtils.isEmpty(conversation.getReceiverId()) && !conversation.getReceiverId().equalsIgnoreCase("0")) {
                msgBean.setMessageType("iv");
            } else {
                msgBean.setMessageType("fb");
            }
        } else if (type == 28) {
            msgBean.setMessageType(conversation.getReceiverId());
        } else {
            if (isVoiceBlog) {
                msgBean.setMessageType("vb");
            } else {
                msgBean.setMessageType("iv");
            }
            // A ring message overrides the vb or iv type chosen above.
            if (isRingMessage) {
                msgBean.setMessageSubType("ring");
                msgBean.setMessageType("mc");
            }
            // Messages to one's own id go to notes.
            if (conversation.getReceiverId() != null && conversation.getReceiverId().equals(Engine.getInstance().getConfigurationReader().getLoginId())) {
                msgBean.setMessageType("notes");
            }
        }
        msgBean.setMessageContent(messageText.trim());
        msgBean.setMessageState(1);
        msgBean.setMessageDate(date.getTime());
        msgBean.setReceiverId(conversation.getReceiverId());
        msgBean.setReceiverType(conversation.getReceiverType());
        if (linkedContent != null) {
            msgBean.annotation = linkedContent;
        }
        ProfileBean profile = conversation.profile;
        if (profile != null) {
            msgBean.setMessageSenderId(String.valueOf(profile.ivUserId));
        }
        msgBean.setFromIVId(Engine.getInstance().getConfigurationReader().getIvUserId());
        // Contact ids are built only for ring messages.
        if (isRingMessage) {
            msgBean.contactIdsList = Common.buildContactIdList(msgBean, true);
            msgBean.setConatcts(msgBean.getContactIdsJson());
        }
        return msgBean;
    }

    private TextView getMissedCallListView(int position, boolean isSent) {
        int firstVisiblePosition = messageList.getFirstVisiblePosition();
        View childAt = messageList.getChildAt(position - firstVisiblePosition);
        return childAt != null
                ? isSent ? (TextView) childAt.findViewById(R.id.conv_sender_missCallList)
                : (TextView) childAt.findViewById(R.id.conversation_RTmissedCallList) : null;
    }

    /**
     * Plays or stops the audio annotation of the row at position, or downloads it first. The
     * message flow must be non-null, because it is compared against sentMessageFlow.
     */
    public void playAudioAnnotation(int position) {
        isPlayRequested = true;
        MessageBean msgBean = (MessageBean) messages.get(position);
        boolean isSent = msgBean.getMessageFlow().equalsIgnoreCase(sentMessageFlow);
        int duration = msgBean.getDuration();
        int previousPosition = listPosition;
        // A different row that is still playing is stopped with its own saved duration before this
        // row's views are looked up.
        if (previousPosition != -1 && durationView != null && previousPosition != position && isAudioPlaying) {
            updatePlaybackTime(playingDuration);
        }
        Common.cachedId = msgBean.getMessageId();
        currentPlayButton = getPlayAnnotationView(position, isSent);
        durationView = getDurationView(position, isSent);
        downloadProgress = getDownloadProgressView(position, isSent);
        // Tapping while audio is playing stops it instead of starting new playback.
        if (isAudioPlaying) {
            updatePlaybackTime(duration);
        } else {
            listPosition = position;
            playingDuration = duration;
            isSentMessage = isSent;
            this.playPauseIcon = getPlayAnnotationView(listPosition, isSent);
            ImageView playPauseIcon = this.playPauseIcon;
            if (playPauseIcon != null) {
                playPauseIcon.setImageResource(R.drawable.pause_icon);
            }
            resetAnnotationViews();
            ImageJsonBean jsonBean = Engine.getInstance().getPresence().parseImageJson(msgBean.getMessageContent());
            String audioPath = jsonBean.getAudioPath();
            // The file is played only when it already exists locally. Otherwise it is downloaded
            // if the network is up, or a no-network toast is shown.
            if (new File(audioPath).exists()) {
                AudioPlayer player = this.audioPlayer;
                // Any earlier player is stopped before the same instance is reused for the new
                // file.
                if (player != null) {
                    if (player.isPlaying()) {
                        stopPlaybackAndBars();
                    } else {
                        this.audioPlayer.stop();
                    }
                }
                ImageView playButton = currentPlayButton;
                if (playButton != null) {
                    playButton.setVisibility(View.VISIBLE);
                }
                ProgressBar progressBar = downloadProgress;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                setTaggedImageResource(currentPlayButton, R.drawable.stop_annot);
                playbackCompleted = false;
                this.audioPlayer = AudioPlayer.getInstance();
                this.audioPlayer.play(permissionState, audioPath, duration, this);
                isAudioPlaying = true;
                onResetTouch();
                progressHandler2 = new Handler();
                // The progress runnable runs once right away and once more after one second, so
                // the duration view updates without waiting a full tick.
                progressHandler2.post(progressUpdater);
                progressHandler2.postDelayed(progressUpdater, 1000L);
                this.audioPlayer.setListener(this);
            } else if (Common.isDeviceOnline(getApplicationContext())) {
                // A linked message's audio is fetched under the linked id. A linked id of zero
                // means there is none, so the message's own id is used.
                long downloadId = msgBean.getLinkedMsgId() != 0L ? msgBean.getLinkedMsgId() : msgBean.getMessageId();
                downloadingMessageId = downloadId;
                // The tapped message's id is kept separately from the download id, so its row can
                // still be found when the download finishes.
                highlightMessageId = msgBean.getMessageId();
                Common.pendingMsgIds.add(Long.valueOf(downloadId));
                ImageView playButton = currentPlayButton;
                if (playButton != null) {
                    playButton.setVisibility(View.GONE);
                }
                ProgressBar progressBar = downloadProgress;
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                MessageUtil.startAudioDownload(downloadId, jsonBean.getAudioUrl(), null, getApplicationContext(), false, msgBean.mediaFormat, true, msgBean.messageType);
            } else {
                showToast(Common.getNetworkStatusText(getApplicationContext()), 49, false, 0);
            }
        }
    }

    /**
     * Missing coordinates default to 0.0. A LocationBean is created only when a name or street is
     * present; otherwise null is passed.
     */
    private void shareLocation(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        double latitude = bundle.getDouble("latitude", 0.0);
        double longitude = bundle.getDouble("longitude", 0.0);
        LocationBean locationBean = null;
        if (bundle.containsKey(LocateInGoogleMap.LOCATION_NAME)) {
            locationBean = new LocationBean();
            locationBean.setLocationName(bundle.getString(LocateInGoogleMap.LOCATION_NAME));
        }
        if (bundle.containsKey(LocateInGoogleMap.LOCATION_STREET)) {
            if (locationBean == null) {
                locationBean = new LocationBean();
            }
            locationBean.setLocationStreet(bundle.getString(LocateInGoogleMap.LOCATION_STREET));
        }
        Location location = new Location("loc");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        MessageUtil messageUtil = Engine.getInstance().getPresence();
        ConversationBean conv = conversation;
        MessageBean msgBean = messageUtil.createLocationMessage(location, conv.receiverId, conv.receiverType, "loc_share", locationBean);
        // Nothing is sent when no location message could be built.
        if (msgBean != null) {
            msgBean.isNewMsg = true;
            msgBean.isLocal = true;
            sendImageMsg2(msgBean, false);
        }
    }

    /**
     * Replaces the current selection with the emoticon. Min and max handle a reversed selection;
     * for example, start 5 and end 2 replace range 2..5.
     */
    public void setEmoticon(int tabIndex, int iconIndex) {
        try {
            if (attachmentHelper.isEnabled()) {
                selectionStart = messageInput.getSelectionStart();
                int selectionEnd = messageInput.getSelectionEnd();
                String emoticon = attachmentHelper.getEmoticon(tabIndex, iconIndex);
                messageInput.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), emoticon, 0, emoticon.length());
            } else {
                // The flag is set even if the 8000-character limit below rejects the insert.
                emoticonInserted = true;
                selectionStart = messageInput.getSelectionStart();
                int selectionEnd = messageInput.getSelectionEnd();
                String emoticon = attachmentHelper.getEmoticon(tabIndex, iconIndex);
                if (messageInput.getText().toString().length() + emoticon.length() <= 8000) {
                    messageInput.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), emoticon, 0, emoticon.length());
                } else {
                    showToast(getResources().getString(R.string.textMsgLimit, String.valueOf(8000)), 49,
                            false, 0);
                }
            }
        } catch (Exception e) {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().error("Exception::setEmoticons " + e);
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private ProgressBar getDownloadProgressView(int position, boolean isSent) {
        int firstVisiblePosition = messageList.getFirstVisiblePosition();
        View childAt = messageList.getChildAt(position - firstVisiblePosition);
        return childAt != null
                ? isSent ? (ProgressBar) childAt.findViewById(R.id.conversation_SI_dwnld_audio_annot)
                : (ProgressBar) childAt.findViewById(R.id.conversation_RI_dwnld_audio_annot)
                : null;
    }

    /**
     * Hides the main toolbar and makes the single-option toolbar the support action bar.
     * singleOptToolbarShown records which one is active.
     */
    private void showSingleOptionToolbar(boolean fromSelection) {
        singleOptToolbarShown = true;
        toolbar.setVisibility(View.GONE);
        if (fromSelection) {
            singleOptToolbar = findViewById(R.id.toolbar_sing_opt);
        } else {
            singleOptToolbar = findViewById(R.id.toolbar_sing_opt);
        }
        singleOptToolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(singleOptToolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle("");
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(false);
    }

    private View createTabIndicator(String tag, int iconResId) {
        View view = LayoutInflater.from(this).inflate(R.layout.chatemoteicontab, null);
        setTaggedImageResource((ImageView) view.findViewById(R.id.TabImageView), iconResId);
        return view;
    }

    /**
     * Null or empty paths are skipped. The second file's URI goes into the list before the media
     * URI. The text is always attached, and the chooser opens even when the list is empty.
     */
    private void shareFiles(String mediaPath, String secondPath, String text) {
        ArrayList<Uri> uris = new ArrayList<>();
        Uri mediaUri;
        if (mediaPath != null && !mediaPath.equalsIgnoreCase("")) {
            File file = new File(mediaPath);
            mediaUri = FileProvider.getUriForFile(getApplicationContext(), "com.welravo.instavoice.file", file);
        } else {
            mediaUri = null;
        }
        Uri secondUri;
        if (secondPath != null && !secondPath.equalsIgnoreCase("")) {
            File file = new File(secondPath);
            secondUri = FileProvider.getUriForFile(getApplicationContext(), "com.welravo.instavoice.file", file);
        } else {
            secondUri = null;
        }
        if (secondUri != null) {
            uris.add(secondUri);
        }
        if (mediaUri != null) {
            uris.add(mediaUri);
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Shows the progress layout and hides the result and error views before any work starts.
     */
    private void startTranscription(MessageBean msgBean) {
        transcriptResultLayout.setVisibility(View.GONE);
        transcriptProgressLayout.setVisibility(View.VISIBLE);
        transcriptErrorText.setVisibility(View.GONE);
        String messageLocalPath = msgBean.getMessageLocalPath();
        // The downloaded media path is used only if that file actually exists.
        if (messageLocalPath == null) {
            String downloadedPath = MessageUtil.getLocalMediaPath(msgBean.messageId, msgBean.messageFlow, msgBean.mediaFormat);
            if (downloadedPath != null && new File(downloadedPath).exists()) {
                messageLocalPath = downloadedPath;
            }
        }
        if (messageLocalPath != null) {
            String fileName;
            // The recognizer needs a wav file, so iv audio is converted first.
            if (AudioFormatUtil.isIvFormat(messageLocalPath)) {
                fileName = AudioFormatUtil.getWavPath(messageLocalPath);
                // An existing wav file is reused, so the conversion runs only once per file.
                if (!new File(fileName).exists()) {
                    WavConverter.convert(messageLocalPath, fileName);
                }
                if (Engine.DEBUG) {
                    WelravoApp.getAppCore().debug("_______Inside startTranscription_iv2wav fileName : " + fileName);
                }
            } else {
                fileName = messageLocalPath;
            }
            transcriptionTask = new SpeechTask(fileName, this);
            transcriptionTask.execute(new String[0]);
        } else {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().debug("_______Inside startTranscription_if null fileName : " + messageLocalPath);
            }
            // messageContent is checked as a local path here. A download starts only when no such
            // file exists, and isDownloadRequested marks that transcription is waiting on it.
            if (!new File(msgBean.messageContent).exists()) {
                isDownloadRequested = true;
                downloadingMessageId = msgBean.messageId;
                MessageUtil.startAudioDownload(downloadingMessageId, msgBean.messageContent, msgBean.messageFlow, getApplicationContext(), false, msgBean.mediaFormat, false, msgBean.messageType);
                if (Engine.DEBUG) {
                    WelravoApp.getAppCore().debug("_______Inside startTranscription_startdownload fileName : " + messageLocalPath);
                }
            }
        }
    }

    int selectedIndex;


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
                    + Common.formatMessageDate(messageBean.messageDate) + "(InstaVoice)";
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
                newMessage = createTextMessage(msg, false, null, isResend);
            else if (mode == 2) {
                newMessage = createLocationRequest(type, msg, isRelative);
                // No request header, or a conversation type that does not take location requests,
                // ends the send here. isNewConversation has already been cleared by then.
                if (newMessage == null)
                    return;
            } else if (mode == 3)
                newMessage = createTextMessage(msg, true, annotation, isResend);

            // The first message of a conversation may arrive before any list exists, so the list
            // and count start from zero.
            if (messages == null) {
                messageCount = 0;
                messages = new ArrayList<BaseBean>();
            }
            inputState = 2;

            animateInputLayout();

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
        handleMessageId(2L);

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
        callTimeText = callSummaryText + Common.formatMessageDate(messageBean.messageDate) + "(InstaVoice)";

        String callDurationText = "\nCall Duration: " + DateTimeUtils.getDurationString(messageBean.duration);
        // A negative debit means the bean has no charge, so the header "debits" value is used. If
        // that is also negative, zero charges are shown. Example: debits -1 with a header value of
        // 150 shows formatCharges(150).
        long credit = messageBean.debits;
        if (credit < 0)
            credit = Common.getLongFromJson(messageBean.getMessageHeader(), "debits");
        String callCostString = (credit < 0) ? Common.formatCurrency(0L) : Common.formatCurrency(credit);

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
                        fPath = new File(Common.getExternalStorageDir(), prop.fileName).toString();
                        imgName = prop.fileName;
                    }
                }
            }
            if (TextUtils.isEmpty(fPath)) {
                Toast.makeText(this, "Please wait while file is downloading.", Toast.LENGTH_SHORT).show();
                MessageUtil.startAudioDownload(mb.messageId,
                        mb.messageContent, mb.messageFlow, this, false, mb.mediaFormat, false, mb.messageType);
            } else {
                currentTime = Common.copyFileToDownload(this, fPath, imgName);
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
        if (conversation.getReceiverId().equals(Engine.getInstance().getConfigurationReader().getUserId())) {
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
        if (Common.getFreeCreditsLimit() < 2){
            showBuyCreditsDialog();
            return;
        }
        if(!Common.isDeviceOnline(getApplicationContext())){
            showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            return;
        }
        ServiceRequest serviceRequest = new ServiceRequest();
        TransBean transBean = new TransBean();
        transBean.setMessageId(msgBean.messageId);
        transBean.setTransGuid(msgBean.transGuid);
        transBean.setTransReqStatus("n");
        serviceRequest.payload = transBean;
        Engine.getInstance().addEngineEvent(1, 166, serviceRequest);
        // Counts the pending request, then switches the button straight to the transcribing icon
        // without waiting for the reply.
        Engine.getInstance().directoryHelper.requestCount++;
        Common.trackMixpanelEvent("Voice-to-text requested");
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
        TextView durationView = getMissedCallListView(position, isSender);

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
            Common.selectedId = 0;
        } else {
            durationView.setVisibility(View.VISIBLE);
            setExpandIcon(position, isSender, true);
            Common.selectedId = msg.messageId;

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
                expandIcon = listItemElem
                        .findViewById(R.id.conv_sender_missCallExpand);
            } else {
                expandIcon = listItemElem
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
                durationView = listItemElem.findViewById(R.id.conversation_SI_audio_duration);
            else
                durationView = listItemElem.findViewById(R.id.conversation_RI_audio_duration);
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
        // While an image's voice note is playing, this resets the row's play icon, stops the note
        // and returns.
        if (isAudioPlaying) {

            if (playingPosition != -1) {
                currentPlayButton = getPlayImageView(playingPosition, isAnimating);
                if (currentPlayButton != null) {
                    currentPlayButton.setImageResource(R.drawable.audio_play);
                }
            }

            updatePlaybackTime(playingDuration);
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
            ConvVoiceBarComponent.cancelPendingUpdate(uiHandler);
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
        MessageBean message = Common.createMessageBean(audioPath, duration,
                annotationText, receiverUserId, conversation.receiverType, conversationType, isResend);
        sendImageMsg2(message, isResend);

        refreshAdapter();
    }

    private int               callMode;
    private boolean isUpdatePending;
    private boolean isUpdating;
    private ImageView headerImage;
    private String currentUserType;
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
                messageAdapter.setSelectedPosition(Engine.getInstance().getChatMessageController()
                        .getUiEventType());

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

            Engine.getInstance().getChatMessageController().updateConversation(5);
            messageAdapter.notifyDataSetChanged();
            // The selected position is applied again after the update call, so any change made
            // during that call is picked up.
            messageAdapter.setSelectedPosition(Engine.getInstance().getChatMessageController()
                    .getUiEventType());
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
                // This flag is set by event 39 in handleEvent.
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
            int status = chatListResult.responseCode;

            if (status == 100) {

                // The field now refers to the result's own list, so a later clear() on it also
                // empties that list. When this list is non-null and empty, the method returns
                // before resizeChatView2.
                messages = chatListResult.baseItems;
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
    public void handleEvent(Message msg) {
        // A null message returns before the base class sees it.
        if(msg == null){
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().logInfo("hanleEvent : ENTER: null msg");
            }

            return;
        }

        super.handleEvent(msg);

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
                        if (lastClickTime != msgId) {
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
                        // returns after it whether or not checkResponse passes. Content type "i"
                        // opens the image; a pending download request starts transcription instead
                        // of playback.
                        for (int i = 0; i < messageCount; i++) {
                            MessageBean bean = (MessageBean) messages.get(i);
                            if (bean != null && msgId == bean.getMessageId()) {
                                if (checkResponse(msg.arg1)) {
                                    if ("i".equals(bean.messageContentType)) {
                                        playAudioAnnotation(i);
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
                long deviceRemainingSpaceInMb = Common.getAvailableStorageMb();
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
                    hideDownloadProgressForMessage(lastClickTime);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                return;
            }
            case 22:
                if(conversationType == 3){
                    statusTextView.setText(getString(R.string.my_notes) + " ("
                            + String.valueOf(Engine.getInstance().getChatMessageController().getVoboloCount())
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

                loadChatList(false);
                loadImageList();
                return;
            // Every path through this case reloads the list without scrolling. The revoke flag
            // chooses withdraw or delete wording, and error code 96 shows a dialog instead of a
            // toast.
            case 24:
                int engError = msg.arg1;
                if (checkResponse(engError)) {
                    if(msg.obj !=  null){
                        DeleteMsgResponse obj = (DeleteMsgResponse) msg.obj;
                        if(obj.getStatus().equalsIgnoreCase("ok")){
                            if (obj.getIsRevoke() != null && obj.getIsRevoke()) {
                                showToast(getString(R.string.msg_withdrawn), 49, false, 0);
                            }else{
                                showToast(getString(R.string.msg_deleted), 49, false, 0);
                            }
                            loadChatList(false);
                        }else{
                            loadChatList(false);
                            DeleteMsgResponse respObj = (DeleteMsgResponse) msg.obj;
                            if(respObj.getError_code() == 96){
                                showMessageDialog(getString(R.string.msg_not_withdraw));
                            }else{
                                showDeleteError(msg.obj);
                            }
                        }
                    }else{
                        loadChatList(false);
                    }
                }else{
                    loadChatList(false);
                    showDeleteError(msg.obj);
                }
                return;
            case 38:
                // isUpdating is true only while refreshMessageList runs. The pending flag is
                // cleared after the refresh, not before.
                if (isUpdatePending) {
                    isUpdating = true;
                    refreshMessageList();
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
                if (checkResponse(msg.arg1)) {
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
                            + String.valueOf(Engine.getInstance().getChatMessageController().getVoboloCount())
                            + ")");
                }
                loadChatList(scrollToLast);
                loadImageList();
                return;
            case 113: {
                // The load-older progress indicator is hidden for every status, including
                // failures.
                hideReplyPanel();
                int status = msg.arg1;
                if(status == 100){
                    resetAttachmentIcon();
                    // The list is reset before reloading when a dialog is open.
                    if (isAnyDialogShowing()) {
                        resetMessageList();
                    }
                    loadChatList(false);
                    if (conversationType == 3) {
                        statusTextView.setText(getString(R.string.my_notes) + " ("
                                + String.valueOf(Engine.getInstance().getChatMessageController().getVoboloCount())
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
                showCallDialog();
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
                if(checkResponse(msg.arg1)) {
                    groupInfo = Engine.getInstance().getChatMessageController().getGroupInfo();
                    if(groupInfo != null && groupInfo.groupMembersList.size() > 0) {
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
                currentUserType = Engine.getInstance().getGroupsModel().getMemberType();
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
                if(checkResponse(msg.arg1)){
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
                            showToast(getString(R.string.credits_charged_toast_msg, Common.formatCurrency(creditCharge)),49,false,0);
                        }
                    }
                }else{
                    showToast(getString(R.string.unable_to_process_msg),49,false,0);
                }
                loadChatList(false);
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
                loadChatList(false);
                return;
            }
            case 177:
                loadChatList(false);
                return;
            // Unlisted events are ignored after the base class has handled them.
            default:
                return;
        }

        // shared handling for message send/receive updates
        if (conversationType == 3) {
            statusTextView.setText(getString(R.string.my_notes) + " ("
                    + String.valueOf(Engine.getInstance().getChatMessageController().getVoboloCount())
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
                checkSmsQuota();
            }
            // Only the first entry of getMsgs() is inspected.
            if (sendTextResp != null && sendTextResp.getMsgs().size() > 0) {
                MsgsRes sendMsgRes = sendTextResp.getMsgs()
                        .get(0);
                if(sendMsgRes != null && sendMsgRes.isContact_ids_changed()
                        && "s".equals(sendMsgRes.getMsg_flow())) {
                    // For "mc" and "vsms" messages this returns before the receivers are saved,
                    // before the credit toasts, and before the list reload at the end.
                    if(sendMsgRes.type.equals("mc") || sendMsgRes.type.equals("vsms")) {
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
                            && (!conversation.receiverId.equals(lastCreditWarningGroupId))) {
                        lastCreditWarningGroupId = conversation.receiverId;
                        showToast(getString(R.string.sms_non_iv_group_credit_limt), 48, false, 1);
                    } else if (!TextUtils.isEmpty(sendTextResp.availableBalance)) {
                        showToast(getString(R.string.available_balance)
                                + Common.formatCurrency(Integer.parseInt(sendTextResp.availableBalance)), 48, false, 1);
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
        loadChatList(scrollAfterUpdate);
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


    SessionModule sessionModule;
    private LinearLayout contentLayout;

    private Button actionButton;


    private TextView headerTitle;
    private GroupMembersListAdapter groupMemberAdapter;
    private boolean transcriptionCompleted;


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
        titleGroupName.setText(populationsList.dispName);
        titleGroupName.setSelected(true);
        String dateOfCreation = this
                .formatGroupCreatedDate(populationsList.createdDate);
        titleGroupCreatedTime.setText(this.getResources().getString(
                R.string.group_created_on)
                + " " + dateOfCreation);
        String imgDisplay = populationsList.picLoaclPath;
        groupAvatar.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        // Owners see the photo edit control. Others see the action button only if their own entry
        // has status "a".
        if (groupInfoBean.editable) {
            groupAvatar.setVisibility(View.VISIBLE);
        } else {
            boolean isAdmin = false;
            List<GroupBean> groupMembers = groupInfoBean.groupMembersList;
            long currentUserId = Engine.getInstance().getConfigurationReader()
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
                        Bitmap bitmap = Common.decodeFileWithRetry(f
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
        if (groupInfoBean != null && groupInfoBean.groupMembersList.size() > 0) {
            final ArrayList<GroupBean> groupMembers = new ArrayList<GroupBean>();
            for (int i = 0; i < groupInfoBean.groupMembersList.size(); i++) {
                // Members with an empty name are left out. If none has a name, the adapter gets
                // the unfiltered bean instead.
                if (!TextUtils
                        .isEmpty(groupInfoBean.groupMembersList.get(i).displayName)) {
                    groupMembers.add(groupInfoBean.groupMembersList.get(i));
                }
            }
            if (groupMembers.size() > 0) {
                GroupInfoBean groupInfo = new GroupInfoBean();
                groupInfo.setGroupMembersList(groupMembers);
                // this.groupInfo must already be set here. Its owner flag is copied into the
                // filtered copy before the field is replaced by that copy.
                groupInfo.editable = this.groupInfo.editable;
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
                                    .getConfigurationReader().getLoggedInNumber();
                            String memberNumber = groupMember.displayAddress.trim();
                            if (loggedInNumber.equals(memberNumber)) {
                                return;
                            }
                            ConversationBean conversationItem = Engine
                                    .getInstance()
                                    .getConversationUiHelper()
                                    .findConversation(String
                                            .valueOf(groupMember.memberIvUserId));
                            // conversation is replaced by the lookup result, possibly null, before
                            // it is checked. The paths below assign it again.
                            ConversationActivity.this.conversation = conversationItem;
                            if (conversationItem != null) {
                                // A stored conversation is reused only if its profile number
                                // equals the member's trimmed number.
                                if (groupMember.displayAddress.trim()
                                        .equals(conversationItem.profile.phoneNumber)) {
                                    // A hidden receiver gets its tile shown again before the
                                    // conversation becomes current.
                                    if (Engine.getInstance()
                                            .getConfigurationReader()
                                            .getHiddenUsers()
                                            .contains(
                                                    ConversationActivity.this.conversation.receiverId)) {
                                        ChatTilesDataManager
                                                .getInstance()
                                                .unhideUser(ConversationActivity.this.conversation.receiverId);
                                    }
                                    // The current conversation and mode 1 are set first. Then the
                                    // screen reinitialises, the list refreshes, and the dialog
                                    // closes.
                                    Engine.getInstance()
                                            .getConversationUiHelper()
                                            .setCurrentConversation(conversationItem);
                                    Engine.getInstance()
                                            .getConversationUiHelper()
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
                                            String.valueOf(groupMember.displayAddress),
                                            Long.valueOf(groupMember.memberIvUserId));
                            // When no profile is stored, a minimal one is built from the member.
                            // Type "iv" sets ivUserFlag 1, and anything else is treated as "tel".
                            if (profileFromDB == null) {
                                profileFromDB = new ProfileBean();
                                profileFromDB.dispName = groupMember.displayName;
                                profileFromDB.ivUserId = groupMember.memberIvUserId;
                                profileFromDB.picLoaclPath = groupMember.picLocalPath;
                                ProfileContactInfo profileAttribute = new ProfileContactInfo();
                                profileFromDB.phoneNumber = groupMember.displayAddress;
                                String normalizePhoneNumber = Common
                                        .normalizePhoneNumber(
                                                ConversationActivity.this
                                                        .getApplicationContext(),
                                                groupMember.displayAddress,
                                                groupMember.displayAddress);
                                profileFromDB.displayFormattedNumber = normalizePhoneNumber;
                                profileAttribute.contactId = groupMember.displayAddress;
                                profileAttribute.formattedNumber = normalizePhoneNumber;
                                profileAttribute.ivUserId = groupMember.memberIvUserId;
                                if ("iv".equals(groupMember.memberRole)) {
                                    profileFromDB.iv = 1;
                                    profileFromDB.setContactType("iv");
                                    profileAttribute.setType("iv");
                                } else {
                                    profileFromDB.iv = 0;
                                    profileFromDB.setContactType("tel");
                                    profileAttribute.setType("tel");
                                }
                                ArrayList<ProfileContactInfo> attributeListFromProfile = new ArrayList<ProfileContactInfo>();
                                attributeListFromProfile
                                        .add(profileAttribute);
                                profileFromDB.contactInfo = attributeListFromProfile;
                            }
                            String receiverType = profileFromDB.contactType;
                            long userId = profileFromDB.ivUserId;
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
                                            .getConversationUiHelper()
                                            .findConversation(contactId);
                                    // A found conversation whose number differs from the member's
                                    // is replaced by a new one.
                                    if (ConversationActivity.this.conversation == null
                                            || !groupMember.displayAddress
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
                                            .getConfigurationReader()
                                            .getHiddenUsers()
                                            .contains(
                                                    ConversationActivity.this.conversation.receiverId)) {
                                        ChatTilesDataManager
                                                .getInstance()
                                                .unhideUser(ConversationActivity.this.conversation.receiverId);
                                    }
                                    Engine.getInstance()
                                            .getConversationUiHelper()
                                            .setCurrentConversation(ConversationActivity.this.conversation);
                                    Engine.getInstance()
                                            .getConversationUiHelper()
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
                textMsgBar.setClickable(true);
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
                        textMsgBar.setClickable(true);
                    }
                });
    }

    private void updateGroupDisplay(ProfileBean profileBean) {
        // The display bean is created once and reused. Each call overwrites its name, receiver id
        // and picture.
        if (groupUpdate == null) {
            groupUpdate = new GroupUpdateDisplayBean();
        }
        groupUpdate.displayName = profileBean.dispName;
        groupUpdate.groupId = conversation.receiverId;
        groupUpdate.picLocalPath = profileBean.picLoaclPath;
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
                            .getConfigurationReader().getPhoneNumber())) {
                continue;
            }
            // When several entries remain, the last one decides the receiver number, id and type.
            contactNumber = contactIDListItem.getContact();
            contactIds = contactIDListItem.getContact_id();
            type = contactIDListItem.getType();
            ivContactList.add(contactIds);
            // This is called on each accepted entry with the list gathered so far. With entries a
            // and b, the store first receives [a] and then [a, b].
            Engine.getInstance().getContactRepository()
                    .addContactIds(ivContactList);
        }
        // No other participant: the conversation is a note to self
        if (contactNumber == null) {
            contactNumber = Engine.getInstance().getConfigurationReader()
                    .getPhoneNumber();
            // Type 3 marks the notes conversation. This also happens for an empty list.
            conversationType = 3;
            type = "notes";
        }
        conversation.setReceiverType(type);
        conversation.setReceiverId(contactNumber);
        Engine.getInstance().getConversationUiHelper().setCurrentConversation(conversation);
        Engine.getInstance().getConversationUiHelper().setConversationMode(1);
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
            progressBar = voiceBar.progressTimeView;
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
                audioPlayer.play(permissionState, recordingPath,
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
        resizeChatView2();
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
        Engine.getInstance().sendMessage(messageBean);
        draftText = "";
        ChatTilesDataManager.getInstance().unhideUser(messageBean.receiverId);
        handleMessageId(Long.valueOf(1L));
    }

    /**
     * Toggles the collapsed layout of a long transcript in a received message.
     *
     * @param currentPosition
     * @param messageBean
     */
    private void showTranscriptCollapse(int currentPosition,
                                        MessageBean messageBean) {
        String transcript = messageBean.transcription;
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
                                Engine.getInstance().getConfigurationReader().currentUserId)) {
                            // These fields are reassigned to the views of the given row on each
                            // call.
                            headerLayout = convertView
                                    .findViewById(R.id.conversation_transcripttextCollapseLayout);
                            headerTitle = convertView
                                    .findViewById(R.id.conversation_transcripttextCollapseText);
                            attachIconView = convertView
                                    .findViewById(R.id.conversation_transcripttextCollapseIcon);
                            TextView msgText = convertView
                                    .findViewById(R.id.receiver_transcripttext);
                            // The tag on the collapse layout holds the current toggle state passed
                            // on to toggleMessageLayout.
                            String toggle = (String) headerLayout.getTag();
                            toggleMessageLayout(headerLayout, headerTitle,
                                    attachIconView, msgText, toggle,
                                    messageBean.transcription, messageBean);

                        }

                    }
                }
            }

        }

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
                && cbean.messageReadCount == 0) {
            if (voiceBar != null) {
                voiceBar.progressTimeView.setTypeface(null, Typeface.NORMAL);
                // A "vsms" subtype gives style 3 and wins over contact type. Otherwise "tel" gives
                // 8, and anything else gives 2.
                int msgType = ("tel".equals(cbean.receiverType)) ? 8 : 2;
                msgType = ("vsms".equalsIgnoreCase(cbean.messageSubType)) ? 3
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

	private static String cachedText;
	private ImageView actionImageView;
	private EditText messageEditText;
	private ListView messageListView;
	private TextView titleTextView;

	// Saves the selected messages: media is copied to storage, text is written
	// to the log when saveToLog stays set, otherwise collected and returned.
	private String buildSavedText(boolean saveToLog, boolean dummy) {
		String imgTxtForSave = "";
		String voicemail_local_path = "";
		String saveResultString = "";
		String savedText = "";
		String messageText = "";
		boolean imageTextFlag = false;
		boolean callFlag = false;
		for (MessageBean singleMsg : selectedMessages) {

			// Media branch: voicemails, images, and audio voice or bubble messages are copied to
			// storage instead of being logged.
			if (singleMsg.messageType.equalsIgnoreCase("vsms")
					|| singleMsg.messageContentType.equalsIgnoreCase("i")
					|| (singleMsg.messageType.equalsIgnoreCase("vb") && singleMsg.messageContentType
							.equalsIgnoreCase("a"))
					|| (singleMsg.messageType.equalsIgnoreCase("iv") && singleMsg.messageContentType
							.equalsIgnoreCase("a"))) {

				String _msgContent = null;
				if (singleMsg.messageContentType.equalsIgnoreCase("i")) {
					_msgContent = singleMsg.getMessageContent();

					// When several image details have a local file, the last one is the one saved.
					for (ImageDetailBean imageObject : Engine.getInstance()
							.getPresence().parseImageMessage(_msgContent)
							.getImageDetailBean()) {
						if (imageObject.localFileName != null) {

							String attachmentName = imageObject.localFileName;
							imgTxtForSave = new File(Common.getMediaDir(),
									attachmentName).toString();
							voicemail_local_path = imageObject.localFileName;

						}

					}

				} else {
					imgTxtForSave = singleMsg.getMessageLocalPath();

				}

				// With no local path, this falls back to the expected "pcm" media path for this
				// message id and flow.
				if (TextUtils.isEmpty(imgTxtForSave)) {
					imgTxtForSave = MessageUtil.getMediaFilePath(
							singleMsg.messageId, singleMsg.messageFlow, "pcm");
				}
				if (!TextUtils.isEmpty(imgTxtForSave)) {

					saveResultString = Common.copyFileToDownload(this,
							imgTxtForSave, voicemail_local_path);
					if (!dummy) {
						if (singleMsg.messageContentType.equalsIgnoreCase("i")) {
							Toast.makeText(
									WelravoApp.getAppContext(),
									"Image Saved at " + saveResultString,
									Toast.LENGTH_SHORT).show();
						} else if (singleMsg.messageType
								.equalsIgnoreCase("vsms")) {
							Toast.makeText(
									WelravoApp.getAppContext(),
									"Voicemail Saved at " + saveResultString,
									Toast.LENGTH_SHORT).show();
						} else if (singleMsg.messageContentType.equalsIgnoreCase("a")){
							Toast.makeText(
									WelravoApp.getAppContext(),
									"Voice Message Saved at " + saveResultString,
									Toast.LENGTH_SHORT).show();
							
						}
					}
				} else {
					Toast.makeText(
							WelravoApp.getAppContext(),
							"Please wait while file is downloading. Then perform action.",
							Toast.LENGTH_SHORT).show();
					MessageUtil.startAudioDownload(singleMsg.messageId,
							singleMsg.messageContent, singleMsg.messageFlow,
							this, false, singleMsg.mediaFormat, false,
							singleMsg.messageType);
				}
				// Clearing saveToLog lasts for the rest of the loop, so text messages that come
				// after any media message are collected into savedText instead of being written to
				// the log.
				saveToLog = false;

			} else if (singleMsg.messageContentType.equalsIgnoreCase("t")) {
				if (singleMsg.messageType.equalsIgnoreCase("mc")) {
					messageText = getMissedCallText(singleMsg);
					callFlag = true;
				} else if (singleMsg.messageType.equalsIgnoreCase("iv")
						|| singleMsg.messageType.equalsIgnoreCase("vb")) {
					messageText = singleMsg.messageContent;
					imageTextFlag = true;
				} else {
					messageText = getCallSummaryText(singleMsg);
					callFlag = true;
				}
			}

			// This also runs for media messages, using whatever messageText holds at that point.
			if (saveToLog) {
				saveResultString = Common.writeCallLog(messageText);
			} else {
				savedText = savedText + "\n" + messageText;
			}
		}

		// The image or text toast takes priority over the call toast, and it shows the result of
		// the last save only.
		if (!dummy) {
			if (imageTextFlag) {
				Toast.makeText(WelravoApp.getAppContext(),
						"Message Saved at " + saveResultString,
						Toast.LENGTH_SHORT).show();
			} else if (callFlag) {
				Toast.makeText(WelravoApp.getAppContext(),
						"Call Details Saved at " + saveResultString,
						Toast.LENGTH_SHORT).show();
			}
		}

		// This empties the shared static selection, so callers must not read selectedMessages
		// after this returns.
		selectedMessages.clear();
		return savedText;
	}

	/**
	 * Each null argument is skipped, and so is an empty messageText; each saved item gets its own
	 * toast.
	 */
	private void showSavedToasts(String attach_Local_path,
			String voicemail_local_path, String messageText) {
		String saveResultString = "";
		if (attach_Local_path != null) {
			saveResultString = Common.copyFileToDownload(
					getApplicationContext(), attach_Local_path, null);
			Toast.makeText(WelravoApp.getAppContext(),
					"Image Saved at " + saveResultString, Toast.LENGTH_SHORT)
					.show();
		}
		if (voicemail_local_path != null) {

			saveResultString = Common.copyFileToDownload(
					getApplicationContext(), voicemail_local_path, null);
			Toast.makeText(WelravoApp.getAppContext(),
					"Voice Message Saved at " + saveResultString,
					Toast.LENGTH_SHORT).show();
		}
		if (messageText != null && !messageText.equals("")) {
			saveResultString = Common.writeCallLog(messageText);
			Toast.makeText(WelravoApp.getAppContext(),
					"Message Saved at " + saveResultString, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void onClearMessages() {
	}

	private void handleMessageId(Long messageId) {
	}

	private void resetSelection() {
	}

	private boolean canWithdraw() {
		return true;
	}

	@Override
	public MediaPlayer getMediaPlayer() {
		return null;
	}

	@Override
	public String getMessagePath() {
		return null;
	}

	@Override
	public int getPlayerState() {
		return 0;
	}

	/**
	 * Asks to withdraw the selected messages, worded for the kinds of message selected, as the
	 * withdraw button does.
	 */
	public void showWithdrawDialog() {
		showWithdrawDialog(hasVoiceSms(), hasMissedCall(), hasActiveVoice() || hasVoiceMessage());
	}

	public void showWithdrawDialog(boolean voicembox, boolean call_log,
			boolean voicebbl) {

		AlertDialog.Builder builder = createAlertBuilder();
		builder.create();
		String itemString = "";
		String body = "";
		// A size of 1 uses the singular strings; any other size, including 0, uses the plural
		// strings formatted with the count.
		int size = selectedMessages.size();
		// The flags are checked in order: voicembox, then call_log, then voicebbl. If none is set,
		// the title and body stay empty.
		if (voicembox) {

			itemString = getString(R.string.withdrw_voicemail_title);
			body = getString(R.string.withdrw_voicemail_msg);

		} else if (call_log) {
			if (size == 1) {
				itemString = getString(R.string.withdrw_mssd_call_title);
				body = getString(R.string.withdrw_mssd_call_msg);
			} else {
				itemString = getString(R.string.withdrw_mssd_call_title_mul,
						size);
				body = getString(R.string.withdrw_mssd_call_msg_mul);
			}

		} else if (voicebbl) {

			if (size == 1) {
				itemString = getString(R.string.withdrw_vm_img_txt_title);
				body = getString(R.string.withdrw_vm_img_txt_msg);
			} else {
				itemString = getString(R.string.withdrw_vm_img_txt_title_mul,
						size);
				body = getString(R.string.withdrw_vm_img_txt_msg_mul);
			}

		}

		builder.setTitle(itemString);
		builder.setMessage(body);
		builder.setPositiveButton(R.string.with_draw,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The dialog is dismissed before the withdraw starts.
						if (dialog != null) {
							dialog.dismiss();
						}
						withdrawMessages();
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}).show();

	}

	class SpeechTask extends AsyncTask<String, Void, SpeechResponse> {

		private String queryText = null;

		public SpeechTask(String text, final ConversationActivity activity) {
			queryText = text;
		}

		@Override
		protected SpeechResponse doInBackground(final String... strings) {
			SpeechResponse response = null;

			try {
				response = requestSpeech(queryText);
			} catch (final Exception e) {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().logError(
							"Exception in SuggestedContactsAsapter : : "
									+ e.getMessage());
				}
				e.printStackTrace();
			}

			if (response != null) {
				return response;
			}

			return null;

		}

		private SpeechResponse requestSpeech(String audioPath) {

			// Cancellation is checked before and after the token request, so a cancelled task
			// skips the transcription network call.
			if (isCancelled()) {
				return null;
			}

			final String accessToken = SpeechRecognitionClient
					.requestAccessToken(SpeechApiConfig.getTokenUrl(),
							SpeechApiConfig.getScope(),
							SpeechApiConfig.getClientId(),
							SpeechApiConfig.getClientSecret());

			if (isCancelled()) {
				return null;
			}

			// A missing token is reported as a response with status "conn_failure" instead of
			// null. A null result therefore means the task was cancelled or an exception was
			// caught.
			if (accessToken != null) {
				// We got an access token
				return SpeechRecognitionClient.transcribe(
						SpeechApiConfig.getSpeechUrl(), audioPath, accessToken);
			} else {
				SpeechResponse errResp = new SpeechResponse();
				errResp.status = "conn_failure";
				return errResp;
			}
		}

		@Override
		protected void onPostExecute(SpeechResponse speechResponse) {

			// speechResponse may be null here when doInBackground caught an exception.
			if (!isCancelled()) {

				showTranscriptionResult(speechResponse);

			} else {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().logDebug(
							"_______Inside async task post execute: Task Cancelled");
				}
			}
		}
	}

    // Results of BundleLimitChecker.checkBundleLimit: QUOTA_NONE and QUOTA_EXHAUSTED are the codes
    // that checkSmsQuota tests as smsTotalQuotaExceeded and smsQuotaExceeded; any other value lets
    // the action proceed.
    public static final int QUOTA_AVAILABLE = 0;
    public static final int QUOTA_NONE = 1;
    public static final int QUOTA_EXHAUSTED = 2;
    // Written to ExtAudioRecorder's log while it encodes.
    public static boolean flag;
    // Cleared by ConversationCallListAdapter when it starts a call from this screen.
    public static boolean refreshOnResume;
    // The shared player of list messages, and the one that plays image annotations.
    private AudioPlayer runtimePermissions;
    private AudioPlayer audioPlayer;
    // The audio route passed to the players, set by updateSpeakerState and the headset receiver.
    private int permissionState;
    private boolean speakerOn;
    private int userMode;

    /**
     * True while a list message is playing, so that a route change must reach its voice bar.
     */
    private boolean checkPermissions() {
        return runtimePermissions != null && runtimePermissions.isPlaying();
    }

    /**
     * Switches playback between speaker and earpiece, applies the new route to a running player
     * and shows it on the given icon, when there is one, and on the speaking-mode icon.
     */
    private void toggleSpeaker(ImageView speakerIcon) {
        speakerOn = !speakerOn;
        updateSpeakerState(false);
        if (runtimePermissions != null && runtimePermissions.isConnected()) {
            runtimePermissions.setAudioRoute(permissionState, getApplicationContext());
        }
        if (speakerIcon != null) {
            setTaggedImageResource(speakerIcon, speakerOn ? R.drawable.ic_speaker_on : R.drawable.ic_speaker_off);
        }
        onResetTouch();
    }

    /**
     * Shows on the speaking-mode icon whether playback goes to the speaker.
     */
    private void onResetTouch() {
        if (sendIcon != null) {
            setTaggedImageResource(sendIcon, speakerOn ? R.drawable.ic_speaker_on : R.drawable.ic_speaker_off);
        }
    }

    /**
     * The mic sits right of the text field while text is entered, so its offset is the field's
     * right edge.
     */
    private int getMicOffset() {
        return messageInput.getRight();
    }

    /**
     * Puts the annotation play icon of every visible row back to play, except the row at
     * listPosition, which is about to play.
     */
    private void resetAnnotationViews() {
        int first = messageList.getFirstVisiblePosition();
        for (int i = 0; i < messageList.getChildCount(); i++) {
            if (first + i == listPosition) {
                continue;
            }
            ImageView sentView = getPlayAnnotationView(first + i, true);
            if (sentView != null) {
                setTaggedImageResource(sentView, R.drawable.play_annot);
            }
            ImageView receivedView = getPlayAnnotationView(first + i, false);
            if (receivedView != null) {
                setTaggedImageResource(receivedView, R.drawable.play_annot);
            }
        }
    }

    /**
     * Shows the receiver of the conversation in the title after the conversation was switched to
     * another receiver: the display name, else the number, and the receiver's picture.
     */
    private void updateConversationHeader() {
        if (profileNameView == null || conversation == null) {
            return;
        }
        ProfileBean receiver = conversation.profile;
        if (receiver != null && !TextUtils.isEmpty(receiver.dispName)) {
            profileNameView.setText(receiver.dispName);
        } else if (!TextUtils.isEmpty(conversation.formattedNumber)) {
            profileNameView.setText(Common.normalizePhoneNumber(conversation.formattedNumber));
        }
        if (contactImageView != null) {
            loadProfileImage(contactImageView, receiver);
        }
    }

    /**
     * Shows the picture stored at path on the view. An empty path or a missing file leaves the
     * view as it is.
     */
    private void setPictureFromPath(String path, ImageView view) {
        if (view == null || TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        Glide.with(getApplicationContext()).load(new File(path)).into(view);
    }
}
