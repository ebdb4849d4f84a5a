package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.MessageTextFormatter;
import com.welravo.instavoice.utility.ProximityScreenController;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.CircularRecorderView;
import com.welravo.instavoice.views.ConvVoiceBarComponent;

import java.io.File;
import java.util.ArrayList;

public class ConversationActivity extends BaseActivity implements TabHost.OnTabChangeListener,
        com.welravo.instavoice.utility.PlaybackHost, StatusListener, View.OnClickListener {

    public static boolean isActive = true;
    private static int maxRecordTimeMs;
    private static MediaPlayer mediaPlayer;
    public static ArrayList<MessageBean> selectedMessages;
    private boolean isPlaybackActive;
    AppCompatImageView micIconView;
    MessageTextFormatter attachmentHelper;
    AppCompatImageView deleteButton;
    AppCompatImageView callButton2;
    AppCompatImageView attachButton;
    AppCompatImageView documentIconView;
    AppCompatImageView copyButton;
    private ImageView attachIconView;
    private TextView senderExpandText;
    private ProximityScreenController mediaSession;
    public View.OnTouchListener touchListener = null;
    public Handler uiHandler = new Handler();
    RelativeLayout inputLayout;
    Dialog confirmDialog3;
    TextView statusText;
    String draftText;
    ArrayList<String> recipientIds;
    int audioRoute;
    private boolean isSending;
    private LinearLayout attachLayout;
    private LinearLayout footerLayout;
    private int inputMode;
    private ImageView smileyButton;
    private RelativeLayout attachmentLayout;
    private LinearLayout bottomLayout;
    private AlertDialog confirmDialog2;
    private ImageView recordButton;
    private LinearLayout buttonRowLayout;
    private RelativeLayout recordLayout;
    private RelativeLayout editLayout;
    private EditText messageInput;
    private Boolean autoPlayFlag;
    private ExtAudioRecorder audioRecorder;
    private ImageView cancelIconView;
    private boolean canRefresh;
    private float touchStartY;
    private int screenHeight;
    private RelativeLayout recordingLayout;
    private CircularRecorderView recorderView;
    private int elapsedSeconds;
    private ProfileBean profileBean;
    private Dialog callDialog;
    private int recordingState;
    Runnable stopRecordingTask;
    private String recordingFileName;
    private int maxRecordSeconds;
    private ConversationBean conversation;
    private boolean hasNewRecording;
    private TextView counterText;
    private boolean initialized;
    private LinearLayout headerLayout;
    private int conversationType;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private boolean isHeadsetConnected;
    private AudioManager audioManager;
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    private boolean isBlocked;
    private ImageView attachButton2;
    private RelativeLayout attachPanel;
    private ImageView listIcon;
    private boolean isAudioPlaying;
    private boolean isAudioStarted;
    private PopupWindow popupWindow;
    private Button cancelButton;
    private SpeechTask transcriptionTask;
    private int playingPosition;
    private boolean finishOnSend;
    private AlertDialog alertDialog6;
    Runnable maxRecordTask;

    // ─── Message helpers ──────────────────────────────────────────────────

    private boolean startRecording2() {


        // Starts a new WAV recording and returns true, or returns false after showing an error
        // toast and calling stopRecording2(false). Playback is stopped, audio focus is requested
        // and a screen wake lock is held before the recorder starts.
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug("startRecording() : ENTER");
        }


        Engine.getInstance().getConfig().prepareForRecording();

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
            audioRecorder.setOutputPath(Engine.getInstance().getConfig()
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
            ConvVoiceBarComponent voiceBar2 = getVoiceBar(playingPosition);

            if (voiceBar2 != null) {
                voiceBar2.stopPlayback();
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
            // down. After the stop it could no longer be passed to showLeaveGroupDialog.
            if (isAudioPlaying) {
                if (runtimePermissions != null) {
                    showLeaveGroupDialog(runtimePermissions.getCurrentPosition());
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
                                                this.callButton2.setVisibility(View.GONE);
                                                this.copyButton.setVisibility(View.VISIBLE);
                                                this.micIconView.setVisibility(View.VISIBLE);
                                                this.documentIconView.setVisibility(View.VISIBLE);
                                                openZambiaActivation();
                                            } else if (vsmsInboxCount > 0 && vsmsSentCount == 0) {
                                                this.deleteButton.setVisibility(View.VISIBLE);
                                                this.callButton2.setVisibility(View.GONE);
                                                this.copyButton.setVisibility(View.VISIBLE);
                                                this.micIconView.setVisibility(View.VISIBLE);
                                                this.documentIconView.setVisibility(View.VISIBLE);
                                                openZambiaActivation();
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
                                        openZambiaActivation();
                                    } else if (imageInboxCount == 1 && imageSentCount == 0) {
                                        this.deleteButton.setVisibility(View.VISIBLE);
                                        this.micIconView.setVisibility(View.VISIBLE);
                                        this.documentIconView.setVisibility(View.VISIBLE);
                                        this.callButton2.setVisibility(View.GONE);
                                        this.copyButton.setVisibility(View.GONE);
                                        openZambiaActivation();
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
                                        this.callButton2.setVisibility(View.GONE);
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
                                    openZambiaActivation();
                                } else if ((voipInboxCount > 0 && voipSentCount == 0 || voipInboxCount == 0 && voipSentCount == 0
                                        || voipInboxCount == 0 && voipSentCount > 0)
                                        && (vsmsSentCount > 0 || vsmsInboxCount > 0 || vsmsSentCount == 0 || vsmsInboxCount == 0)) {
                                    this.deleteButton.setVisibility(View.VISIBLE);
                                    this.callButton2.setVisibility(View.GONE);
                                    this.copyButton.setVisibility(View.VISIBLE);
                                    this.micIconView.setVisibility(View.VISIBLE);
                                    this.documentIconView.setVisibility(View.VISIBLE);
                                    openZambiaActivation();
                                }
                            } else if (ciSentCount == 1 && ciInboxCount == 0) {
                                this.copyButton.setVisibility(View.GONE);
                                this.deleteButton.setVisibility(View.VISIBLE);
                                this.micIconView.setVisibility(View.VISIBLE);
                                this.documentIconView.setVisibility(View.VISIBLE);
                                updateCameraIcon();
                                openZambiaActivation();
                            } else if (ciSentCount == 0 && ciInboxCount == 1) {
                                this.callButton2.setVisibility(View.GONE);
                                this.copyButton.setVisibility(View.GONE);
                                this.deleteButton.setVisibility(View.VISIBLE);
                                this.micIconView.setVisibility(View.VISIBLE);
                                this.documentIconView.setVisibility(View.VISIBLE);
                                openZambiaActivation();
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
            mediaSession.release();
            mediaSession = null;
        }
    }

    /**
     * Conversation type 4 never shows callButton2.
     */
    private void updateCameraIcon() {
        if (conversationType == 4) {
            callButton2.setVisibility(View.GONE);
        } else {
            callButton2.setVisibility(View.VISIBLE);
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
                alertDialog6 = null;
            }
        });

        if (alertDialog6 != null && alertDialog6.isShowing()) {
            alertDialog6.dismiss();
            alertDialog6 = null;
        }

        alertDialog6 = dialogBuilder.create();
        // requestWindowFeature must run before show(), because the window feature cannot change
        // once content is added.
        alertDialog6.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog6.show();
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
                sendLocationFromBundle(data.getExtras());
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
        Engine.getInstance().getConfig().setConversationOpenTime(0L);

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
            Engine.getInstance().getConfig().updateState(permissionState);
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

}
