package com.welravo.instavoice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.receiver.VoipCallInfoReceiver;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.PlaybackHost;
import com.welravo.instavoice.utility.ProfileUtil;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.CircularRecorderView;
import com.welravo.reachme.activity.DialpadActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Conversation screen that coordinates camera capture, voice recording and preview playback, the
 * text/record input switch, and message deletion dialogs.
 */
public class ConversationActivity extends BaseActivity implements TabHost.OnTabChangeListener,
        PlaybackHost, StatusListener, View.OnClickListener {
    private static int maxRecordingTime;
    /**
     * This player is static and shared by every instance. Each use stops and resets it first.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * This list is static, and its size decides the wording of the delete dialog.
     */
    public static ArrayList<MessageBean> selectedMessages;
    private int keyboardHeight;
    protected boolean isSdCardMounted;
    ViewGroup contentContainer;
    private boolean isPlaybackActive;
    float voiceActivityRatio;
    int durationSeconds;
    Dialog optionsDialog;
    private ImageView attachIconView;
    public View.OnTouchListener touchListener = null;
    public View.OnLongClickListener itemLongClickListener = null;
    public ArrayList<String> imagePaths = new ArrayList<>();
    public Handler delayedHandler = null;
    public Handler uiHandler = new Handler();
    int progressTick;
    Long contactId;
    RelativeLayout bottomLayout;
    int mediaDurationMs;
    Dialog vadDialog;
    int recordedDuration;
    String mediaFilePath;
    int savedPosition;
    private TextView titleView;
    private ImageView deleteIcon;
    private boolean isVoiceMode;
    private LinearLayout inputContainer;
    private LinearLayout textInputLayout;
    private int inputState;
    private boolean isInputExpanded;
    private int inputMode;
    private ImageView smileyButton;
    private RelativeLayout messageInputLayout;
    private LinearLayout recordControlsLayout;
    private RelativeLayout attachmentLayout;
    private LinearLayout footerLayout;
    private Handler layoutHandler;
    private Handler delayHandler;
    private ImageView micImage;
    private RelativeLayout recordingLayout;
    private Dialog sdCardDialog;
    private Boolean panelVisible;
    private Boolean panelRequested;
    private LinearLayout keyboardLayout;
    private ListView messageList;
    private int scrollOffset;
    private RelativeLayout recordPanel;
    private CircularRecorderView recorderView;
    private int recordingState;
    private VoipCallInfoReceiver voipReceiver;
    private boolean isRecordPanelShown;
    private ConversationBean conversation;
    private LinearLayout replyPanel;
    private int conversationType;
    private TextView slideHintText;
    private TextView handsFreeText;
    private View dividerView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private TabHost tabHost;
    private RelativeLayout recordTabsLayout;
    private ImageView recordButton;
    private CircularRecorderView playProgressView;
    Runnable progressTask;
    private Button sendButton;
    private Button cancelButton;
    private TextView playAudioText;
    private int previousLength;
    private int currentLength;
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
        if (Build.VERSION.SDK_INT >= 33) {
            permissions = Common.concatArrays(new String[][]{PermissionUtil.readMediaPermissions, PermissionUtil.cameraPermissions});
        } else {
            permissions = Common.concatArrays(new String[][]{PermissionUtil.storagePermissions, PermissionUtil.cameraPermissions});
        }
        // When any permission is missing, the request uses code 3 and capture does not start, so
        // the user has to trigger it again after granting.
        if (!PermissionUtil.hasPermissions((Context) this, permissions)) {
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
            mediaFilePath = Common.getStorageDir() + "/" + fileName;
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
        int tick = progressTick;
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
        slideHintText.setVisibility(0);
    }

    /**
     * A recording with a duration below 1 is never sent. It is discarded, and the view is closed
     * and reset in that order.
     */
    public void onRecordingFinished() {
        if (recordedDuration < 1) {
            discardRecording();
            closeRecordingView();
            resetRecordingUi();
            return;
        }
        voiceActivityRatio = 0.5F;
        if (voiceActivityRatio <= 0.8) {
            sendAudioMessage(null, false);
            closeRecordingView();
            resetRecordingUi();
        } else {
            // Let the user preview the recording before sending or discarding it
            vadDialog = new Dialog(this);
            // 1 is FEATURE_NO_TITLE. Android requires window features to be requested before
            // setContentView.
            vadDialog.requestWindowFeature(1);
            vadDialog.setContentView(R.layout.vad_dialog_screen);
            playProgressView = (CircularRecorderView) vadDialog.findViewById(R.id.circular_play_progress_bar);
            sendButton = (Button) vadDialog.findViewById(R.id.send);
            cancelButton = (Button) vadDialog.findViewById(R.id.cancel);
            playAudioText = (TextView) vadDialog.findViewById(R.id.play_audio);
            TextView vadTitle = (TextView) vadDialog.findViewById(R.id.vad_title);
            TextView vadSubTitle = (TextView) vadDialog.findViewById(R.id.vad_sub_title);
            TextView vadDescription = (TextView) vadDialog.findViewById(R.id.vad_discription);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The shared player is stopped and reset before the recording is sent or
                    // discarded, so it no longer holds the file.
                    ConversationActivity.mediaPlayer.stop();
                    ConversationActivity.mediaPlayer.reset();
                    ConversationActivity.this.sendAudioMessage(null, false);
                    ConversationActivity.this.closeRecordingView();
                    ConversationActivity.this.resetRecordingUi();
                    ConversationActivity.this.vadDialog.dismiss();
                    ConversationActivity.this.isPlaybackActive = false;
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConversationActivity.mediaPlayer.stop();
                    ConversationActivity.mediaPlayer.reset();
                    ConversationActivity.this.discardRecording();
                    ConversationActivity.this.closeRecordingView();
                    ConversationActivity.this.resetRecordingUi();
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
                        ConversationActivity.this.playProgressView.resetProgress();
                        ConversationActivity.this.playProgressView.setupPaints(1);
                        ConversationActivity.this.playProgressView.setStartRecordingTime(System.currentTimeMillis());
                        ConversationActivity activity1 = ConversationActivity.this;
                        activity1.uiHandler.postDelayed(activity1.progressTask, 100);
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
                            ConversationActivity.this.textInputLayout.setVisibility(0);
                            ConversationActivity.this.recordControlsLayout.setVisibility(8);
                            ConversationActivity.this.micImage.setVisibility(0);
                        }
                    } else {
                        if (ConversationActivity.this.previousLength <= 0 || ConversationActivity.this.currentLength != 0) {
                            return;
                        }
                        ConversationActivity.this.isInputExpanded = false;
                        ConversationActivity.this.textInputLayout.setVisibility(0);
                        ConversationActivity.this.recordControlsLayout.setVisibility(8);
                        ConversationActivity.this.micImage.setVisibility(0);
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
                    ConversationActivity.this.animHandler.removeCallbacks(ConversationActivity.this.hideRunnable);
                    ConversationActivity.this.recordButton.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(ConversationActivity.this.layoutListener);
                    // The mic is placed 80 px past getMicOffset(); an offset of 120 gives a left
                    // margin of 200. It stays invisible (4) until shown again.
                    int leftMargin = ConversationActivity.this.getMicOffset() + 80;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ConversationActivity.this.micImage.getLayoutParams();
                    layoutParams.leftMargin = leftMargin;
                    ConversationActivity.this.micImage.setLayoutParams(layoutParams);
                    ConversationActivity.this.micImage.setVisibility(4);
                    ConversationActivity.this.textInputLayout.setVisibility(8);
                    ConversationActivity.this.recordControlsLayout.setVisibility(0);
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
                        // After a collapse (state 1 or 2), hideRunnable runs 300 ms after the
                        // animation ends. State 0 posts nothing here.
                        if (1 == ConversationActivity.this.inputState || 2 == ConversationActivity.this.inputState) {
                            ConversationActivity.this.animHandler.postDelayed(ConversationActivity.this.hideRunnable, 300L);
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
        stopAudioPlayback();
        Engine.getInstance().recordingStats.recordCount++;
        recordingState = 1;
        recordingLayout.setVisibility(0);
        keyboardLayout.setVisibility(8);
        inputMode = 4;
        setIconImage(smileyButton, R.drawable.ic_smiley);
        // 48 is SOFT_INPUT_ADJUST_NOTHING, so the keyboard no longer resizes the window while the
        // record panel takes its place.
        getWindow().setSoftInputMode(48);
        // The panel height is derived from the keyboard height, so that height must be known
        // first. With a keyboard of 800 px and R.dimen.m114dpforrec of 300 px, the tab host gets
        // 500 px.
        if (keyboardHeight <= 0) {
            computeKeyboardHeight();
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
            setupTabHost((Bundle) null);
        }
        tabHost.setLayoutParams(params);
        recordPanel.setVisibility(0);
        messageInputLayout.setVisibility(8);
        recordTabsLayout.setVisibility(0);
        contentContainer.setVisibility(8);
        deleteIcon.setVisibility(0);
        deleteIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.icon_delete_open, getApplicationContext()));
        isRecordPanelShown = true;
    }

    protected void hideReplyPanel() {
        replyPanel.setVisibility(8);
        // Both panel flags are cleared together. Only the first visible list row loses its
        // padding.
        panelRequested = panelVisible = false;
        View childAt = messageList.getChildAt(0);
        if (childAt != null && childAt.getVisibility() == 0) {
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
     * With a conversation profile, the call goes to the given number, and the own-number check
     * uses the conversation's contactNumber. Otherwise the number argument is not used, and the
     * launching intent must carry a "profile_bean" extra whose phoneNumber is dialled.
     */
    protected void callNumber(String number) {
        ConversationBean bean = conversation;
        if (bean != null && bean.profile != null) {
            hideKeyboard();
            ProfileBean profile = Common.getProfileFromConversation(conversation);
            if (ProfileUtil.isOwnNumber(conversation.contactNumber)) {
                // Toast duration 0 is LENGTH_SHORT.
                Toast.makeText(WelravoApp.getAppContext(), R.string.cannot_call_own_number, 0).show();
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
        bean.primaryContact = contact;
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
            ImageView receivedView = (ImageView) childAt.findViewById(R.id.conversation_RALikeImage);
            if (receivedView == null) {
                receivedView = (ImageView) childAt.findViewById(R.id.conversation_RI_play_annotation);
            }
            if (receivedView != null) {
                return receivedView;
            }
            view = (ImageView) childAt.findViewById(R.id.conversation_SI_play_annotation);
        } else {
            view = null;
        }
        return view;
    }

    /**
     * When localPath is null, the message points at mediaFilePath. conversation must be non-null,
     * and its receiver id is read on every path.
     */
    private MessageBean createMessageBean(String localPath, boolean isVoiceBlog) {
        Date date = new Date();
        MessageBean bean = new MessageBean();
        bean.setDuration(recordedDuration);
        bean.setMediaFormat("");
        if (localPath != null) {
            bean.setMessageLocalPath(localPath);
        } else {
            bean.setMessageLocalPath(mediaFilePath);
        }
        ProfileBean profile = conversation.profile;
        if (profile != null) {
            bean.setMessageSenderId(profile.userId);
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
}
