/*
 * Lets the user record, review, play and delete two voicemail greetings, a name greeting capped at
 * 2 seconds and a welcome greeting capped at 15, kept as .wav files in the engine's audio
 * directory. bindViews loads any saved greetings and wires the buttons. A record tap checks call
 * state, connectivity and microphone permission, then showRecordDialog, recordingStart and
 * stopRecording capture audio to a temp file. showRecordPrompt then lets the user hear it with a
 * MediaPlayer and either delete it or rename it to the final file. The fields set by the record
 * tap drive every later step, and one 100 ms tick counter on uiHandler feeds both dialogs'
 * progress views and the PlaybackHost queries.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.TooltipCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.PlaybackHost;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.instavoice.viewholder.LayoutCache;
import com.welravo.instavoice.views.CircularRecorderView;
import com.welravo.instavoice.views.GreetingsVoiceBarComponent;
import com.welravo.instavoice.views.SingleLineTextView;
import com.welravo.reachme.service.VoipService;

import media.audio.codec.convert.AudioConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Acts as the PlaybackHost for the voice bars' AudioPlayer, answering state queries from the
 * review player and bar flags, and as the long-click listener that sets record-button tooltips.
 */
public class VoiceMailGreetingsActivity extends BaseActivity implements PlaybackHost, View.OnLongClickListener {

    /**
     * Bars that show and play the saved greetings. Each is paired with a delete button whose
     * visibility always changes together with the bar.
     */
    GreetingsVoiceBarComponent welcomeVoiceBar, nameVoiceBar;
    ImageView nameDeleteButton, welcomeDeleteButton, nameRecordButton, welcomeRecordButton;
    /**
     * Recorder taken from the ExtAudioRecorder singleton. recordingStart may release it and fetch
     * a fresh instance, and stopRecording releases it after every take.
     */
    ExtAudioRecorder audioRecorder = null;
    SingleLineTextView helpButton;
    LinearLayout leftButtonLayout;
    Button dialogPrimaryButton, dialogSecondaryButton;
    TextView playAudioText, settingsTitleText;
    TextView dialogTitleText, dialogSubTitleText, dialogDescriptionText;
    /**
     * recordDialog is the recording step and playDialog the review step. Both are rebuilt from the
     * same layout each time, so the dialog* view fields point at whichever dialog was built last.
     */
    Dialog recordDialog, playDialog;
    CircularRecorderView recordProgressView, playProgressView;
    /**
     * Final .wav paths, set by loadSavedGreetings. The delete and play handlers dereference them,
     * so they are valid only after bindViews has run.
     */
    private File nameAudioFile = null, welcomeAudioFile = null;
    private boolean isRecording = false, permissionRequestPending, permissionRationaleShown;
    private boolean greetingSaved;
    /**
     * playDurationMs is the length of the temp recording in ms. playbackTick counts 100 ms ticks
     * and is shared by the recording timer and the review playback timer; each stop resets it to
     * 0.
     */
    private int playDurationMs, playbackTick;
    /**
     * True only while the temp recording is playing in the review dialog.
     */
    private boolean isPlayingGreeting = false;
    /**
     * Both paths are set in showRecordPrompt. The name delete handler also overwrites
     * tempGreetingPath, and the next review dialog sets it again before use.
     */
    private String tempGreetingPath, savedGreetingPath;
    private RuntimePermissionHandler.PermissionResultListener permissionCallback;
    /**
     * Set when a voice bar starts playing and cleared when greetingPlayer is released outside
     * review playback. It decides what getPlayerState and getMessagePath report.
     */
    private boolean hasPlayableGreeting = false;
    /**
     * recordLimitSeconds is 15 for the welcome greeting and 2 for the name greeting.
     * greetingDurationSeconds is the whole-second length of the last greeting started from a bar.
     */
    private int recordLimitSeconds, greetingDurationSeconds;
    /**
     * Set by the record tap handlers. greetingLabel feeds dialog titles and decides which bar is
     * updated on confirm, and greetingFileBase forms both the temp and final file names.
     */
    private String greetingLabel, recordingTempPath, greetingFileBase;
    private AudioPlayer audioSessionHandle = null;
    private PowerManager powerManager;
    /**
     * Held only while recording or reviewing. It is released on cancel, confirm, failure and in
     * stopRecording.
     */
    private android.os.PowerManager.WakeLock screenWakeLock;
    /**
     * Plays the temp recording in the review dialog. It is released and set to null after each
     * stop, so each play creates a fresh player.
     */
    private MediaPlayer greetingPlayer = null;
    /**
     * Made with the no-argument constructor, so it posts to the thread that built the activity.
     * All tick and stop runnables run there.
     */
    private Handler uiHandler = new Handler();
    /**
     * Per-bar players, null while idle. Each is dropped after stopping, so the next play tap
     * fetches a new one from getAudioPlayer.
     */
    private AudioPlayer welcomeDownloadTask = null, nameDownloadTask = null;
    /**
     * Kept so onStop can dismiss the permission dialog if it is still showing.
     */
    private Dialog permissionDialog = null;

    public VoiceMailGreetingsActivity() {
        Common.isSamsungDevice();
    }

    /**
     * Looks up the views, shows the saved greetings and attaches every click handler. Because it
     * reads views by id, the layout must already be set.
     */
    public void bindViews() {
        settingsTitleText = findViewById(R.id.setting_tv_settings_title);
        settingsTitleText.setText(getResources().getString(R.string.settings_main_voicemail_greetings_title));
        helpButton = findViewById(R.id.setting_help_btn);
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setTextSize(13);
        leftButtonLayout = findViewById(R.id.setting_ll_left_btn);
        audioRecorder = ExtAudioRecorder.getInstance();
        nameVoiceBar = findViewById(R.id.setting_name_audio_progress);
        // Theme 3 is applied again after each bindPlayback call below.
        nameVoiceBar.applyTheme(3);
        nameVoiceBar.setDownloadProgressBarVisibility(View.GONE);
        welcomeVoiceBar = findViewById(R.id.setting_welcome_audio_progress);
        welcomeVoiceBar.applyTheme(3);
        welcomeVoiceBar.setDownloadProgressBarVisibility(View.GONE);
        nameDeleteButton = findViewById(R.id.setting_del_audio_name);
        welcomeDeleteButton = findViewById(R.id.setting_del_audio_welcome);
        nameRecordButton = findViewById(R.id.setting_record_name_audio);
        welcomeRecordButton = findViewById(R.id.setting_record_welcome_audio);

        // Tooltips for the record buttons are set on long press only on API 23 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            nameRecordButton.setOnLongClickListener(this);
            welcomeRecordButton.setOnLongClickListener(this);
        }
        // Runs after the bars and delete buttons are looked up, because it sets their visibility
        // and durations.
        loadSavedGreetings();

        helpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSupportChat();
            }
        });

        // The left button stops all playback, clears pending handler work and closes the screen.
        leftButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectToMqtt();
            }
        });

        welcomeRecordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recording is refused during an active VoIP call, which is read from a static
                // flag on VoipService.
                if (VoipService.callActive) {
                    showToast(getResources().getString(R.string.voip_call_ongoing_greetings),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                    return;
                }

                if (Common.isDeviceOnline(getApplicationContext())) {
                    // Both record buttons are disabled so a second tap cannot start a parallel
                    // flow. They are enabled again on cancel, confirm, discard, a permission
                    // result or denial, an interrupt, or a recording failure.
                    welcomeRecordButton.setClickable(false);
                    nameRecordButton.setClickable(false);
                    // These three values set up every later step. For this button the temp file
                    // becomes welcome_audio_greetingstemp.wav, and the auto-stop fires after 15 *
                    // 1000 + 100 = 15,100 ms.
                    greetingLabel = "welcome message";
                    greetingFileBase = "welcome_audio_greetings";
                    recordLimitSeconds = 15;
                    // With permission granted the record dialog opens at once. Otherwise the
                    // permission flow opens it on grant, and the fields set above still apply.
                    if (PermissionUtil.hasPermissions(VoiceMailGreetingsActivity.this, PermissionUtil.audioPermissions))
                        showRecordDialog();
                    else requestAudioPermission();

                } else {
                    showToast(Common.getNetworkStatusText(getApplicationContext()),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);

                }
            }
        });

        nameRecordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (VoipService.callActive) {
                    showToast(getResources().getString(R.string.voip_call_ongoing_greetings),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                    return;
                }

                if (Common.isDeviceOnline(getApplicationContext())) {
                    welcomeRecordButton.setClickable(false);
                    nameRecordButton.setClickable(false);
                    greetingLabel = "Name";
                    greetingFileBase = "name_audio_greetings";
                    // A 2-second limit makes the auto-stop fire after 2,100 ms, and the temp file
                    // is name_audio_greetingstemp.wav.
                    recordLimitSeconds = 2;
                    if (PermissionUtil.hasPermissions(VoiceMailGreetingsActivity.this, PermissionUtil.audioPermissions))
                        showRecordDialog();
                    else requestAudioPermission();

                } else {
                    showToast(Common.getNetworkStatusText(getApplicationContext()),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                }
            }
        });

        //Deleting a saved name greeting
        nameDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deleting needs connectivity, just like recording.
                if (Common.isDeviceOnline(getApplicationContext())) {
                    nameVoiceBar.setVisibility(View.INVISIBLE);
                    nameDeleteButton.setVisibility(View.GONE);
                    // Stops the bar's playback first so it is not playing the file about to be
                    // deleted.
                    if (nameDownloadTask != null && nameDownloadTask.isPlaying()) {
                        nameDownloadTask.stop();
                        nameVoiceBar.resetPlayback(uiHandler, false);
                        nameDownloadTask = null;
                    }
                    // The name delete passes falseValue then trueValue with no path. The welcome
                    // delete swaps the two flags, and a confirmed recording passes both as
                    // trueValue with the final path.
                    Common.saveCustomGreetingSettings(Common.falseValue, Common.trueValue, null,
                            getApplicationContext());
                    // Both the .wav and the .iv copy are removed. Otherwise loadSavedGreetings
                    // would convert the .iv back into a .wav on the next visit.
                    deleteGreetingFile(nameAudioFile.getPath());
                    tempGreetingPath = nameAudioFile.getPath().replace(".wav", ".iv");
                    deleteGreetingFile(tempGreetingPath);

                } else {
                    showToast(Common.getNetworkStatusText(getApplicationContext()),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                }
            }
        });

        //Deleting a saved welcome greeting
        welcomeDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.isDeviceOnline(getApplicationContext())) {
                    welcomeVoiceBar.setVisibility(View.INVISIBLE);
                    welcomeDeleteButton.setVisibility(View.GONE);
                    if (welcomeDownloadTask != null && welcomeDownloadTask.isPlaying()) {
                        welcomeDownloadTask.stop();
                        welcomeVoiceBar.resetPlayback(uiHandler, false);
                        welcomeDownloadTask = null;
                    }
                    Common.saveCustomGreetingSettings(Common.trueValue, Common.falseValue, null,
                            getApplicationContext());
                    deleteGreetingFile(welcomeAudioFile.getPath());
                    deleteGreetingFile(welcomeAudioFile.getPath().replace(".wav", ".iv"));

                } else {
                    showToast(Common.getNetworkStatusText(getApplicationContext()),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                }
            }
        });
        // Toggles playback of the saved name greeting. Starting it stops the welcome bar first, so
        // only one greeting plays at a time.
        nameVoiceBar.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player is fetched lazily because it is set to null after every stop.
                if (nameDownloadTask == null) {
                    nameDownloadTask = getAudioPlayer();
                }

                if (welcomeDownloadTask != null && welcomeDownloadTask.isPlaying()) {
                    welcomeDownloadTask.stop();
                    welcomeVoiceBar.resetPlayback(uiHandler, false);
                    welcomeDownloadTask = null;
                }

                // A second tap while playing stops the player, resets the bar and drops the
                // player.
                if (nameDownloadTask.isPlaying()) {
                    nameDownloadTask.stop();
                    nameVoiceBar.resetPlayback(uiHandler, false);
                    nameDownloadTask = null;
                } else {

                    if (nameVoiceBar != null) {

                        nameVoiceBar.setDownloadProgressBarVisibility(View.GONE);
                        nameDownloadTask.startPlayback(0, nameAudioFile.getPath(), 0, VoiceMailGreetingsActivity.this);
                        // The length in seconds is read twice: once into greetingDurationSeconds
                        // for getPlayerState and once for the bar. Each read opens and releases a
                        // MediaPlayer on the file.
                        greetingDurationSeconds = showToastMessage(nameAudioFile.getPath());
                        nameVoiceBar.bindPlayback(nameAudioFile.getPath(),
                                uiHandler, showToastMessage(nameAudioFile.getPath()));
                        nameVoiceBar.applyTheme(3);


                    }

                    // Marks that a saved greeting is playable, which isPlaybackEnabled,
                    // getPlayerState and getMessagePath report.
                    hasPlayableGreeting = true;
                }

            }
        });

        // Same toggle for the welcome greeting, stopping the name bar first.
        welcomeVoiceBar.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (welcomeDownloadTask == null) {
                    welcomeDownloadTask = getAudioPlayer();
                }

                if (nameDownloadTask != null && nameDownloadTask.isPlaying()) {
                    nameDownloadTask.stop();
                    nameVoiceBar.resetPlayback(uiHandler, false);
                    nameDownloadTask = null;
                }

                if (welcomeDownloadTask.isPlaying()) {
                    welcomeDownloadTask.stop();
                    welcomeVoiceBar.resetPlayback(uiHandler, false);
                    welcomeDownloadTask = null;
                } else {

                    if (nameVoiceBar != null) {
                        welcomeVoiceBar.setDownloadProgressBarVisibility(View.GONE);
                        // Playback reports back to this activity as its PlaybackHost.
                        welcomeDownloadTask.startPlayback(0, welcomeAudioFile.getPath(), 0, VoiceMailGreetingsActivity.this);
                        greetingDurationSeconds = showToastMessage(welcomeAudioFile.getPath());
                        welcomeVoiceBar.bindPlayback(welcomeAudioFile.getPath(),
                                uiHandler, showToastMessage(welcomeAudioFile.getPath()));
                        welcomeVoiceBar.applyTheme(3);


                    }

                    hasPlayableGreeting = true;
                }
            }
        });
    }

    /**
     * Stops the review player and both bar players, then finishes the activity. The left button
     * and back press both use it.
     */
    public void connectToMqtt() {

        if (greetingPlayer != null) {
            greetingPlayer.stop();
            greetingPlayer.release();
            greetingPlayer = null;
            hasPlayableGreeting = false;
        }

        if (nameDownloadTask != null && nameDownloadTask.isPlaying()) {
            nameDownloadTask.stop();
            nameDownloadTask = null;
        }

        if (welcomeDownloadTask != null && welcomeDownloadTask.isPlaying()) {
            welcomeDownloadTask.stop();
            welcomeDownloadTask = null;
        }

        // Clearing every pending callback keeps the tick and auto-stop runnables from firing after
        // finish.
        uiHandler.removeCallbacksAndMessages(null);
        finish();
    }

    /**
     * Returns true if greetingPlayer was playing and has now been stopped, and false if nothing
     * was playing. In that case no state changes.
     */
    public boolean stopActivePlayback() {
        if (greetingPlayer != null && greetingPlayer.isPlaying()) {

            if (isPlayingGreeting) {
                // The tick count is zeroed unless it already reached the end mark of
                // playDurationMs / 100. For example, 1,850 ms gives an end mark of 18.
                if (playbackTick != playDurationMs / 100) {
                    playbackTick = 0;
                }

                isPlayingGreeting = false;
                if (greetingPlayer != null) {
                    greetingPlayer.stop();
                    greetingPlayer.release();
                    greetingPlayer = null;
                }

                ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(null);
                // Stops the review progress ticks; the completion listener would otherwise never
                // run for a stopped player.
                uiHandler.removeCallbacks(playTickRunnable);
                playAudioText.setText(R.string.missed_call_play_msg_play);

                return true;
            } else {

                // This player was not started by the review dialog, so only it and the playable
                // flag are cleared.
                greetingPlayer.stop();
                greetingPlayer.release();
                greetingPlayer = null;
                hasPlayableGreeting = false;
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * Asks for the audio permissions with request code 1002. The record buttons stay disabled
     * until one of these callbacks enables them again or opens the record dialog.
     */
    private void requestAudioPermission() {
        permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {

            @Override
            public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                permissionRationaleShown = true;
                nameRecordButton.setClickable(true);
                welcomeRecordButton.setClickable(true);
                // The dialog is kept in a field so onStop can dismiss it.
                permissionDialog = Common.showPermissionDialog("Some String", permissions, VoiceMailGreetingsActivity.this, true, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        permissionRationaleShown = true;
                    }
                });
            }

            @Override
            public void onPermissionGranted(int requestCode, String[] permissions) {
                permissionRequestPending = false;
                // The greeting fields set by the tap that started this request are still in place,
                // so the dialog opens for that same greeting.
                showRecordDialog();
            }

            @Override
            public void handleRationale(RuntimePermissionHandler.RationaleHandler permissionReq, Activity activity,
                    int requestCode, String[] permissions) {
                permissionRequestPending = true;
                // On rationale the request is simply launched again through the handler.
                permissionReq.launchPermissionRequest(activity, requestCode, permissions);
            }

            @Override
            public void handleDenied(RuntimePermissionHandler.RationaleHandler permissionReq, Activity activity, int requestCode, String[] permissions, int[] grantResults, RuntimePermissionHandler.DENIED_REASON deniedReason) {
                nameRecordButton.setClickable(true);
                welcomeRecordButton.setClickable(true);
            }
        };
        RuntimePermissionHandler.requestPermissions(1002, this, permissionCallback, PermissionUtil.audioPermissions);
    }

    /**
     * Stops any bar playback, takes transient audio focus and shows the non-cancelable recording
     * dialog. Its title and subtitle are formatted from greetingLabel and recordLimitSeconds.
     */
    private void showRecordDialog() {
        if (nameDownloadTask != null && nameDownloadTask.isPlaying()) {
            nameDownloadTask.stop();
            nameVoiceBar.resetPlayback(uiHandler, false);
            nameDownloadTask = null;
        }

        if (welcomeDownloadTask != null && welcomeDownloadTask.isPlaying()) {
            welcomeDownloadTask.stop();
            welcomeVoiceBar.resetPlayback(uiHandler, false);
            welcomeDownloadTask = null;
        }
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        int durationInSeconds = recordLimitSeconds;
        String messageSubTitle = getResources().getString(R.string.missed_call_record_msg_sub_title,
                String.valueOf(durationInSeconds));
        String messageTitle = getResources().getString(R.string.missed_call_record_msg_title,
                greetingLabel);
        recordDialog = new Dialog(this);
        recordDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        recordDialog.setContentView(R.layout.vad_dialog_screen);
        recordProgressView = recordDialog.findViewById(R.id.circular_play_progress_bar);
        // Here the send view is the primary button, which is hidden, and the cancel view is
        // secondary. showRecordPrompt maps these two ids the other way round.
        dialogPrimaryButton = ((Button) recordDialog.findViewById(R.id.send));
        dialogSecondaryButton = ((Button) recordDialog.findViewById(R.id.cancel));
        dialogTitleText = recordDialog.findViewById(R.id.vad_title);
        dialogSubTitleText = recordDialog.findViewById(R.id.vad_sub_title);
        dialogDescriptionText = recordDialog.findViewById(R.id.vad_discription);
        dialogSecondaryButton.setText(R.string.settings_missedcall_alert_cancel);
        dialogPrimaryButton.setVisibility(View.GONE);
        dialogTitleText.setText(messageTitle);
        dialogSubTitleText.setText(messageSubTitle);
        dialogDescriptionText.setVisibility(View.GONE);
        playAudioText = recordDialog.findViewById(R.id.play_audio);
        recordProgressView.setBackgroundResource(R.drawable.loader_greetings_rec);
        recordProgressView.setText(getString(R.string.loc_start));
        recordProgressView.setmicPosition(true);
        playAudioText.setText(R.string.missed_call_record_msg);
        // Releases any review player left over from an earlier take before a new recording starts.
        if (greetingPlayer != null) {
            greetingPlayer.stop();
            greetingPlayer.release();
            greetingPlayer = null;
            hasPlayableGreeting = false;
        }

        // Cancel stops the recorder and deletes the temp file, since stopRecording(true) removes
        // recordingTempPath.
        dialogSecondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameRecordButton.setClickable(true);
                welcomeRecordButton.setClickable(true);
                isRecording = false;
                recordDialog.dismiss();
                stopRecording(true);
            }
        });

        // The first tap starts recording. A second tap ends it early, keeping the temp file, and
        // opens the review dialog, just as the auto-stop does.
        recordProgressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudioText.setText(R.string.missed_call_record_finish_msg);
                if (!isRecording) {
                    isRecording = true;
                    recordingStart();
                    recordProgressView.setTextSize(20);
                    recordProgressView.setmicPosition(true);
                    recordProgressView.initView();
                } else {
                    isRecording = false;
                    showRecordPrompt();
                    stopRecording(false);
                    recordDialog.dismiss();

                }
            }
        });

        recordDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        // Non-cancelable, so the dialog can only close through paths that reset the recorder and
        // the buttons.
        recordDialog.setCancelable(false);
        recordDialog.show();
    }


    /**
     * Listens for local "incoming_call" broadcasts. recordingStart registers it, and stopRecording
     * and the start-failure path unregister it.
     */
    private void registerInterruptReceiver() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("incoming_call");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.interruptReceiver, localIntentFilter);
    }

    /**
     * For each greeting, an existing .wav shows its bar and delete button with its length. If only
     * the .iv file exists, it is first converted to the .wav path. With neither file, both views
     * are made INVISIBLE, which keeps their layout space.
     */
    private void loadSavedGreetings() {
        File nameIvFile = new File(Engine.getInstance().getConfigurationReader().getAudioDirectory().getAbsolutePath() + File.separator +
                "name_audio_greetings.iv");

        nameAudioFile = new File(Engine.getInstance().getConfigurationReader().getAudioDirectory().getAbsolutePath() + File.separator +
                "name_audio_greetings.wav");
        File welcome_Audio_Path = new File(Engine.getInstance().getConfigurationReader().getAudioDirectory().getAbsolutePath() + File.separator +
                "welcome_audio_greetings.iv");
        welcomeAudioFile = new File(Engine.getInstance().getConfigurationReader().getAudioDirectory().getAbsolutePath() + File.separator +
                "welcome_audio_greetings.wav");

        if (nameAudioFile.exists()) {
            nameVoiceBar.setVisibility(View.VISIBLE);
            nameDeleteButton.setVisibility(View.VISIBLE);
            // Length is given in whole seconds, and the helper returns 0 for a missing or
            // unreadable file.
            nameVoiceBar.setTotalPlayDuration(showToastMessage(nameAudioFile.getPath()));

        } else {
            if (nameIvFile.exists()) {

                // The length is then read from the converted .wav path, so it shows 0 if the
                // conversion wrote no file.
                AudioConverter.convert(nameIvFile.getPath(), nameAudioFile.getPath());
                nameVoiceBar.setVisibility(View.VISIBLE);
                nameDeleteButton.setVisibility(View.VISIBLE);
                nameVoiceBar.setTotalPlayDuration(showToastMessage(nameAudioFile.getPath()));

            } else {
                nameVoiceBar.setVisibility(View.INVISIBLE);
                nameDeleteButton.setVisibility(View.INVISIBLE);
            }
        }


        if (welcomeAudioFile.exists()) {
            welcomeVoiceBar.setVisibility(View.VISIBLE);
            welcomeDeleteButton.setVisibility(View.VISIBLE);
            welcomeVoiceBar.setTotalPlayDuration(showToastMessage(welcomeAudioFile.getPath()));

        } else if (welcome_Audio_Path.exists()) {

            AudioConverter.convert(welcome_Audio_Path.getPath(), welcomeAudioFile.getPath());
            welcomeVoiceBar.setVisibility(View.VISIBLE);
            welcomeDeleteButton.setVisibility(View.VISIBLE);
            welcomeVoiceBar.setTotalPlayDuration(showToastMessage(welcomeAudioFile.getPath()));
        } else {
            welcomeVoiceBar.setVisibility(View.INVISIBLE);
            welcomeDeleteButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes audio focus, holds a screen wake lock and stops the AudioPlayer singleton. It then
     * starts the recorder on the temp file and schedules the tick and auto-stop runnables.
     */
    private void recordingStart() {
        audioSessionHandle = AudioPlayer.getInstance();
        audioRecorder = ExtAudioRecorder.getInstance();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // An old lock is released before it is replaced, so it is never left held.
        if (screenWakeLock != null && screenWakeLock.isHeld()) {
            screenWakeLock.release();
        }

        // FULL_WAKE_LOCK keeps the screen on during recording. Because the lock is not
        // reference-counted, one release() frees it whatever the acquire count.
        screenWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "DoNotDimScreen");
        screenWakeLock.setReferenceCounted(false);

        screenWakeLock.acquire();

        if (audioSessionHandle != null)
            audioSessionHandle.stop();
        try {
            // Base and suffix are joined with no separator, giving for example <audio
            // dir>/name_audio_greetingstemp.wav. showRecordPrompt builds the same path again.
            recordingTempPath = Engine.getInstance().getConfigurationReader().getAudioDirectory().getAbsolutePath() + File.separator
                    + greetingFileBase + "temp.wav";

            if (Engine.DEBUG) {
                WelravoApp.getLogger().info("startRecording() : current recording file name : " + greetingFileBase);
            }
            if (audioRecorder == null) {

                audioRecorder = ExtAudioRecorder.getInstance();
            } else {
                // A recorder not in INITIALIZING state is released and replaced. Errors from
                // releasing it are ignored so a new take can still start.
                if (audioRecorder.getState() != ExtAudioRecorder.State.INITIALIZING) {
                    try {
                        audioRecorder.release2();
                    } catch (Exception m) {
                    }
                    audioRecorder = ExtAudioRecorder.getInstance();
                }
            }
            // Registered before recording starts, so a call that arrives during start-up is
            // caught.
            registerInterruptReceiver();
            // Output path, prepare2 and start2 must run in this order.
            audioRecorder.setOutputPath(recordingTempPath);
            audioRecorder.prepare2();
            audioRecorder.start2();


        } catch (Exception m) {
            if (Engine.DEBUG) {
                WelravoApp.getLogger().error("startRecording() : " + m);
            }
            isRecording = false;
            nameRecordButton.setClickable(true);
            welcomeRecordButton.setClickable(true);
            unregisterInterruptReceiver();
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
            if (screenWakeLock != null && screenWakeLock.isHeld()) {
                screenWakeLock.release();
            }
            recordDialog.dismiss();
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.record_interrupted), Toast.LENGTH_LONG).show();
            return;
        }

        // The start time and limit let the circular view draw elapsed time against the maximum.
        recordProgressView.setStartRecordingTime(System.currentTimeMillis());
        recordProgressView.setMaxRecordingTime(recordLimitSeconds);

        // The stop fires 100 ms after the limit, for example 2 * 1000 + 100 = 2,100 ms for the
        // name greeting.
        int d1 = (recordLimitSeconds * 1000) + 100;
        uiHandler.postDelayed(recordTickRunnable, 100);
        uiHandler.postDelayed(recordStopRunnable, d1);
    }

    /**
     * Runs every 100 ms during recording. It advances the shared tick counter and redraws the
     * timer, and keeps reposting until stopRecording removes it.
     */
    Runnable recordTickRunnable = new Runnable() {

        @Override
        public void run() {
            recordProgressView.setupPaints(1);
            playbackTick = playbackTick + 1;
            uiHandler.postDelayed(recordTickRunnable, 100);
            recordProgressView.updateTimer();
        }
    };

    /**
     * Fires when the time limit is reached. It stops the recorder without deleting the temp file,
     * closes the record dialog and opens the review dialog.
     */
    Runnable recordStopRunnable = new Runnable() {

        @Override
        public void run() {
            playbackTick = 0;
            if (isRecording) {
                isRecording = false;
            }
            stopRecording(false);
            recordDialog.dismiss();
            showRecordPrompt();
        }
    };

    /**
     * Builds the review dialog for the temp recording. The user can play or stop it, discard it
     * (deleting the temp file) or confirm it (renaming it to the final file and saving settings).
     */
    private void showRecordPrompt() {
        String messageSubTitle = getResources().getString(R.string.missed_call_play_msg_sub_title,
                String.valueOf(recordLimitSeconds));

        String messageTitle = getResources().getString(R.string.missed_call_play_msg_title,
                greetingLabel);

        playDialog = new Dialog(this);
        playDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        playDialog.setContentView(R.layout.vad_dialog_screen);
        playProgressView = playDialog.findViewById(R.id.circular_play_progress_bar);
        dialogTitleText = playDialog.findViewById(R.id.vad_title);
        dialogSubTitleText = playDialog.findViewById(R.id.vad_sub_title);
        dialogDescriptionText = playDialog.findViewById(R.id.vad_discription);
        // The ids are the reverse of the record dialog: the send view becomes the Cancel button
        // and the cancel view the Confirm button.
        dialogSecondaryButton = ((Button) playDialog.findViewById(R.id.send));
        dialogPrimaryButton = ((Button) playDialog.findViewById(R.id.cancel));
        playAudioText = playDialog.findViewById(R.id.play_audio);
        dialogTitleText.setText(messageTitle);
        dialogSubTitleText.setText(messageSubTitle);
        dialogDescriptionText.setVisibility(View.GONE);
        dialogSecondaryButton.setText(R.string.settings_missedcall_alert_cancel);
        dialogPrimaryButton.setText(R.string.settings_missedcall_alert_confirm);
        playAudioText.setText(R.string.missed_call_play_msg_play);
        // Must match recordingTempPath from recordingStart, since both join the audio directory,
        // greetingFileBase and "temp.wav".
        tempGreetingPath = Engine.getInstance().getConfigurationReader().getAudioDirectory().getAbsolutePath() + File.separator
                + greetingFileBase + "temp.wav";
        savedGreetingPath = Engine.getInstance().getConfigurationReader().getAudioDirectory().getAbsolutePath() + File.separator
                + greetingFileBase + ".wav";

        // Discard stops playback and ticks, deletes the temp file and releases the wake lock held
        // since recording began.
        dialogSecondaryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
                nameRecordButton.setClickable(true);
                welcomeRecordButton.setClickable(true);
                if (greetingPlayer != null) {
                    greetingPlayer.stop();
                    greetingPlayer.release();
                    greetingPlayer = null;
                }
                isPlayingGreeting = false;
                playDialog.dismiss();
                // Deleting through this helper also runs Common.checkVoiceMailFiles on the two
                // final files.
                deleteGreetingFile(tempGreetingPath);
                uiHandler.removeCallbacks(playTickRunnable);

                if (screenWakeLock != null && screenWakeLock.isHeld()) {
                    screenWakeLock.release();
                }
            }
        });

        dialogPrimaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameRecordButton.setClickable(true);
                welcomeRecordButton.setClickable(true);
                if (greetingPlayer != null) {
                    greetingPlayer.stop();
                    greetingPlayer.release();
                    greetingPlayer = null;
                }

                isPlayingGreeting = false;
                playDialog.dismiss();
                uiHandler.removeCallbacks(playTickRunnable);

                // The bar is picked by whether the formatted title contains "Name". This relies on
                // the label "Name" being placed in the title by the format string.
                if (messageTitle.contains("Name")) {
                    nameVoiceBar.setVisibility(View.VISIBLE);
                    nameDeleteButton.setVisibility(View.VISIBLE);
                    // The length is read from the temp path before the rename below. Once the file
                    // is renamed, the temp path no longer exists and would read as 0.
                    nameVoiceBar.setTotalPlayDuration(showToastMessage(tempGreetingPath));
                } else {
                    welcomeVoiceBar.setVisibility(View.VISIBLE);
                    welcomeDeleteButton.setVisibility(View.VISIBLE);
                    welcomeVoiceBar.setTotalPlayDuration(showToastMessage(tempGreetingPath));
                }

                // Keep the recording by renaming the temporary file to the final greeting file
                File f = Engine.getInstance().getConfigurationReader().getAudioDirectory();
                if (f.exists()) {
                    // Moves, for example, welcome_audio_greetingstemp.wav to
                    // welcome_audio_greetings.wav, the file that loadSavedGreetings and the bars
                    // read.
                    File from = new File(f, greetingFileBase + "temp.wav");
                    File to = new File(f, greetingFileBase + ".wav");
                    if (from.exists()) {
                        from.renameTo(to);
                    }
                }

                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
                // Both flags are trueValue here, and savedGreetingPath is passed as the new
                // greeting's path.
                Common.saveCustomGreetingSettings(Common.trueValue, Common.trueValue, savedGreetingPath,
                        getApplicationContext());
                greetingSaved = true;

                if (screenWakeLock != null && screenWakeLock.isHeld()) {
                    screenWakeLock.release();
                }
            }
        });

        // Toggles review playback of the temp recording. The label is set to the stop text first
        // and restored on every stop path.
        playProgressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudioText.setText(R.string.missed_call_play_msg_stop);

                // A new player gets the completion listener so a natural end resets the state.
                if (greetingPlayer == null) {
                    greetingPlayer = new MediaPlayer();
                    greetingPlayer.setOnCompletionListener(playbackCompletionListener);
                }

                if (!isPlayingGreeting) {
                    ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                    isPlayingGreeting = true;
                    // If the data source or prepare fails, the flag, player and focus are undone
                    // and the method returns before any ticks are posted.
                    try {
                        greetingPlayer.setDataSource(tempGreetingPath);
                        greetingPlayer.prepare();
                    } catch (Exception e) {
                        isPlayingGreeting = false;
                        greetingPlayer.release();
                        greetingPlayer = null;
                        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
                        playAudioText.setText(R.string.missed_call_play_msg_play);
                        return;

                    }
                    // Duration in ms, with whole seconds used as the view's maximum. For example,
                    // 1,850 ms gives ddd = 1, and the tick end mark becomes 18.
                    playDurationMs = greetingPlayer.getDuration();
                    int ddd = playDurationMs / 1000;
                    playProgressView.setBackgroundResource(R.drawable.loader_player_play);
                    playProgressView.setMaxRecordingTime(ddd);
                    playProgressView.setTextSize(20);
                    playProgressView.initView();
                    playProgressView.setupPaints(1);
                    playProgressView.setStartRecordingTime(System.currentTimeMillis());
                    // The first tick is posted just before start, so the progress view starts
                    // moving together with the audio.
                    uiHandler.postDelayed(playTickRunnable, 100);
                    greetingPlayer.start();

                } else {
                    if (playbackTick != playDurationMs / 100) {
                        playbackTick = 0;
                    }

                    isPlayingGreeting = false;
                    if (greetingPlayer != null) {
                        greetingPlayer.stop();
                        greetingPlayer.release();
                        greetingPlayer = null;
                    }
                    ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
                    uiHandler.removeCallbacks(playTickRunnable);
                    playAudioText.setText(R.string.missed_call_play_msg_play);
                }
            }
        });

        playDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        playDialog.setCancelable(false);
        playDialog.show();
    }

    /**
     * Called when review playback ends by itself. It releases the player, focus and ticks and
     * resets the counter. The button label is restored only if the review dialog is still showing.
     */
    MediaPlayer.OnCompletionListener playbackCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {

            greetingPlayer.stop();
            greetingPlayer.release();
            greetingPlayer = null;
            ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(null);
            uiHandler.removeCallbacks(playTickRunnable);
            isPlayingGreeting = false;
            playbackTick = 0;
            if (playDialog != null && playDialog.isShowing()) {
                playAudioText.setText(R.string.missed_call_play_msg_play);
            }

        }
    };

    /**
     * Advances the review tick every 100 ms until it reaches playDurationMs / 100 or playback
     * stops. With 1,850 ms it stops after 18 ticks, about 1.8 s.
     */
    Runnable playTickRunnable = new Runnable() {

        @Override
        public void run() {
            if (playbackTick != playDurationMs / 100 && isPlayingGreeting) {
                playbackTick = playbackTick + 1;
                uiHandler.postDelayed(playTickRunnable, 100);
                playProgressView.updateTimer();
            } else {
                playbackTick = 0;
                if (isPlayingGreeting) {
                    isPlayingGreeting = false;
                }
            }
        }
    };

    private void unregisterInterruptReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(interruptReceiver);
    }

    /**
     * Ends a recording: it unregisters the interrupt receiver, cancels both recording timers and
     * resets the tick counter. It then stops, resets and releases the recorder, deleting the temp
     * file only when deleteFile is true, and gives up focus and the wake lock.
     */
    private void stopRecording(boolean deleteFile) {
        unregisterInterruptReceiver();
        uiHandler.removeCallbacks(recordTickRunnable);
        uiHandler.removeCallbacks(recordStopRunnable);
        playbackTick = 0;

        if (audioRecorder != null) {

            audioRecorder.stop2();
            audioRecorder.reset();
            audioRecorder.release2();
            // recordProgressView belongs to the record dialog, which is the last one built before
            // any recording stop.
            recordProgressView.setmicPosition(false);

            // Cancel and interrupt pass true. The timer and a manual stop pass false so the take
            // survives for review.
            if (deleteFile && recordingTempPath != null) {
                File f = new File(recordingTempPath);
                if (f.exists()) {
                    f.delete();
                }
            }
        }

        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
        if (screenWakeLock != null && screenWakeLock.isHeld()) {
            screenWakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the tooltip text on long press and returns false, so the press is not consumed. It is
     * registered only on API 23 and below.
     */
    @Override
    public boolean onLongClick(View view) {

        switch (view.getId()) {
            case R.id.setting_record_name_audio:
                TooltipCompat.setTooltipText(view, getApplicationContext().getString(R.string.tap_to_start_record));
                break;

            case R.id.setting_record_welcome_audio:
                TooltipCompat.setTooltipText(view, getApplicationContext().getString(R.string.tap_to_start_record));
                break;
        }

        return false;
    }

    /**
     * Stops bar playback and gives up audio focus when the screen leaves the foreground. A
     * recording or review playback in progress is not stopped here.
     */
    @Override
    public void onPause() {

        Log.d("VMGA", "Log to find whether the app is in background or foreground : : : "
                + Engine.getInstance().appInForeground);
        if (nameDownloadTask != null && nameDownloadTask.isPlaying()) {
            nameDownloadTask.stop();
            nameVoiceBar.resetPlayback(uiHandler, false);
            nameDownloadTask = null;
        }

        if (welcomeDownloadTask != null && welcomeDownloadTask.isPlaying()) {
            welcomeDownloadTask.stop();
            welcomeVoiceBar.resetPlayback(uiHandler, false);
            welcomeDownloadTask = null;
        }

        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Stops playback and finishes the activity before the default back handling runs.
        connectToMqtt();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    /**
     * On an "incoming_call" broadcast during recording, it works like Cancel (the temp file is
     * deleted) and shows a toast. Broadcasts that arrive while not recording are ignored.
     */
    public BroadcastReceiver interruptReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (isRecording) {
                nameRecordButton.setClickable(true);
                welcomeRecordButton.setClickable(true);
                isRecording = false;
                recordDialog.dismiss();
                stopRecording(true);
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.record_interrupted), Toast.LENGTH_LONG).show();
            }
        }
    };


    /**
     * Returns true if the file existed, whatever delete() returned, and then runs
     * Common.checkVoiceMailFiles on both final files. Returns false and only logs when the file is
     * missing.
     */
    private boolean deleteGreetingFile(final String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
            Common.checkVoiceMailFiles(nameAudioFile, welcomeAudioFile,
                    getApplicationContext());
            return true;
        } else {
            if (Engine.DEBUG) {
                WelravoApp.getLogger().debug("deleteFile() : file not found");
            }

        }
        return false;
    }

    /**
     * Returns the audio length in whole seconds, read by preparing a MediaPlayer on the file. It
     * returns 0 for a missing file or any of the caught exceptions.
     */
    private int showToastMessage(String b) {
        int duration = 0;
        try {
            File shortAudioFile = new File(b);

            if (shortAudioFile.exists()) {
                MediaPlayer mp = new MediaPlayer();
                FileInputStream fis = new FileInputStream(shortAudioFile);
                mp.setDataSource(fis.getFD());
                mp.prepare();
                duration = mp.getDuration();
                if (Engine.DEBUG) {
                    WelravoApp.getLogger().debug("getDuration() : Duration is : " + duration);

                }
                // Integer division truncates, so 14,700 ms becomes 14 and anything under 1,000 ms
                // becomes 0.
                duration = duration / 1000;
                if (Engine.DEBUG) {
                    WelravoApp.getLogger().debug("getDuration() : Duration in Sec : " + duration);

                }
                mp.reset();
                mp.release();
                fis.close();
            }
        } catch (FileNotFoundException fne) {
            if (Engine.DEBUG) {
                WelravoApp.getLogger().error(" FileNotFoundException " + fne);

            }

        } catch (IllegalArgumentException ile) {
            if (Engine.DEBUG) {
                WelravoApp.getLogger().error(" IllegalArgumentException " + ile);

            }

        } catch (IllegalStateException ise) {
            if (Engine.DEBUG) {
                WelravoApp.getLogger().error(" IllegalStateException " + ise);

            }
        } catch (IOException e) {
            if (Engine.DEBUG) {
                WelravoApp.getLogger().error(" IOException " + e);

            }
        }
        return duration;
    }

    /**
     * Delegates to stopActivePlayback, so answering this query also stops any playing
     * greetingPlayer.
     */
    @Override
    public boolean isActive() {
        return stopActivePlayback();

    }

    /**
     * Playback is never reported as enabled while recording. Otherwise either a bar greeting or
     * review playback enables it.
     */
    @Override
    public boolean isPlaybackEnabled() {
        return !isRecording && (hasPlayableGreeting || isPlayingGreeting);
    }

    /**
     * Returns a position in ms: during review playback it is ticks * 100, so 12 ticks give 1,200.
     * After a bar playback it is the greeting length, so 3 seconds give 3,000. Otherwise it is 0.
     */
    @Override
    public int getPlayerState() {
        boolean playingGreeting = isPlayingGreeting;
        if (playingGreeting) {
            return playbackTick * 100;
        }

        if (hasPlayableGreeting) {
            return greetingDurationSeconds * 1000;
        }

        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Makes sure a player exists and always re-attaches the completion listener.
     */
    @Override
    protected void refreshScreen() {
        if (greetingPlayer == null) {
            greetingPlayer = new MediaPlayer();
        }
        greetingPlayer.setOnCompletionListener(playbackCompletionListener);
    }

    /**
     * Returns the temp path during review playback and the final path after a bar playback.
     * savedGreetingPath stays null until a review dialog has been opened on this screen.
     */
    @Override
    public String getMessagePath() {
        if (isPlayingGreeting) {
            return tempGreetingPath;
        }
        if (hasPlayableGreeting) {
            return savedGreetingPath;
        }
        return null;
    }

    /**
     * Created lazily with the completion listener, so the host always gets a non-null player.
     */
    @Override
    public MediaPlayer getMediaPlayer() {
        if (greetingPlayer == null) {
            greetingPlayer = new MediaPlayer();
            greetingPlayer.setOnCompletionListener(playbackCompletionListener);
        }
        return greetingPlayer;
    }

    @Override
    public AudioPlayer getCurrentMessage() {
        return null;
    }

    /**
     * The layout must be set before bindViews looks up its views.
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.voicemail_greetings);
        bindViews();
    }

    /**
     * Opens support only when user settings are available. It selects the "IVSupport" category,
     * sets conversation type 1, prepares LayoutCache and starts ConversationActivity with
     * FINISH_AND_CLOSE set.
     */
    @Override
    public void openSupportChat() {

        UserSettingsBean userSettingsBean = getUserSettings2();
        if (userSettingsBean != null) {
            openSupportCategory("IVSupport", userSettingsBean);
            Engine.getInstance().getConversationUiHelper().setConversationType(1);
            LayoutCache.prepare();

            Intent a = new Intent(this, ConversationActivity.class);
            a.putExtra("FINISH_AND_CLOSE", true);
            startActivity(a);
        }
    }
}
