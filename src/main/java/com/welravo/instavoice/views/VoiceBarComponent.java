/*
 * A LinearLayout that inflates a voice-message player bar (play/pause button, seek bar, time text,
 * download spinner, transcription button) and keeps it in step with the shared AudioPlayer
 * singleton. A caller binds a MessageBean and a Handler through bindMessage or startPlayback.
 * schedulePlayback then builds a progress Runnable that re-posts itself on that Handler while the
 * player plays, copying the position into the seek bar, the time text and the message's
 * voicePlayDuration, and posts resetUiRunnable once playback is not running. The static fields
 * playingMessage and activeProgressRunnable are shared by every bar, so starting or stopping one
 * bar changes what isCurrentMessage, isMessagePlaying and removeProgressCallbacks see for all of
 * them. updateState applies VoiceBarStyles colours and, for certain state numbers, picks the
 * transcription icon and background from the message's type, flow, receiver type and transState.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.Common;

public class VoiceBarComponent extends LinearLayout {

    /**
     * Set by both constructors before initViews runs, because initViews and every later drawable
     * or colour lookup read this field.
     */
    Context context;
    View rootView;

    /**
     * Whole seconds. The seek bar works in milliseconds, so these are multiplied by 1000 when
     * written to it and divided by 1000 when read back. totalSeconds stays 60 until bindMessage or
     * setTotalPlayDuration replaces it.
     */
    int playedSeconds = 0;
    int totalSeconds = 60;

    /**
     * Static, so at most one message counts as playing across all bars. startPlayback and a seek
     * release set it, stopPlayback clears it, and isCurrentMessage and isMessagePlaying read it.
     */
    public static MessageBean playingMessage;
    /**
     * Message whose position this bar shows and writes back to. resetUiRunnable and the progress
     * runnable read it without a null check, so it must be set before either of them runs.
     */
    MessageBean boundMessage = null;
    /**
     * Read from the right_align attribute in the two-argument constructor and consulted by
     * initViews when inflating.
     */
    boolean rightAligned = false;

    private LinearLayout playPauseLayout = null;
    /**
     * Saved by schedulePlayback. It stays null until a playback has been scheduled, and
     * resetPlayback, resumePlayback, release and the seek listener skip their handler work while
     * it is null.
     */
    private Handler handler = null;
    private VoiceBarStyles barStyle = null;

    public SeekBar seekBar;
    public ImageButton playPauseButton;
    public TextView progressTimeView;
    private ProgressBar downloadProgressBar;
    private LinearLayout iconsLayout;


    /**
     * Loaded once in initViews and swapped into playPauseButton as the state changes.
     */
    private Drawable downloadIcon = null;
    private Drawable playIcon = null;
    private Drawable pauseIcon = null;
    /**
     * Read from ConfigurationReader in initViews. When it is false, a message without
     * transcription text leaves the transcription layout untouched.
     */
    private boolean transcriptionEnabled = false;
    public RelativeLayout transcriptionLayout;
    public AppCompatImageButton transcriptButton;
    /**
     * Non-empty transcription text takes precedence and shows the transcribed icon. Otherwise, and
     * only when transcription is enabled, an empty transState selects by message type, and a
     * non-empty transState selects by its letter code. A null message returns with no change. This
     * method only ever sets visibility to VISIBLE, so it never hides the layout.
     */
    private void setTranscriptionDetails(MessageBean message) {
        if (message == null) {
            return;
        }

        if (!TextUtils.isEmpty(message.transcription)) {
            transcriptionLayout.setVisibility(VISIBLE);
            // setBackground is used from LOLLIPOP upward and setBackgroundDrawable below it; the
            // same split repeats throughout this method.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                transcriptionLayout.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.trans_home_btn_lyt_bg));
                // Later assignments overwrite earlier ones, so the last branch that matches
                // decides the background.
                if ("vsms".equals(message.messageType)) {
                    transcriptionLayout.setBackground(ContextCompat.getDrawable(context,
                            R.drawable.trans_home_btn_lyt_bg));
                } else if ("iv".equals(message.messageType)) {
                    transcriptionLayout.setBackground(ContextCompat.getDrawable(context,
                            R.drawable.trans_home_btn_lyt_bg));
                    if ("r".equals(message.messageFlow)) {
                        transcriptionLayout.setBackground(ContextCompat.getDrawable(context,
                                R.drawable.trans_home_btn_lyt_bg));
                    }
                }
                if ("r".equals(message.messageFlow) && !"vsms".equals(message.messageType)) {
                    transcriptionLayout.setBackground(ContextCompat.getDrawable(context,
                            R.drawable.trans_home_btn_lyt_bg));
                }
            } else {
                transcriptionLayout.setBackgroundDrawable(ContextCompat.getDrawable(
                        context, R.drawable.trans_home_btn_lyt_bg));
                if ("vsms".equals(message.messageType)) {
                    transcriptionLayout.setBackgroundDrawable(ContextCompat.getDrawable(context,
                            R.drawable.trans_home_btn_lyt_bg));
                    if ("r".equals(message.messageFlow)) {
                        transcriptionLayout.setBackgroundDrawable(ContextCompat.getDrawable(context,
                                R.drawable.trans_home_btn_lyt_bg));
                    }
                } else if ("iv".equals(message.messageType)) {
                    transcriptionLayout.setBackgroundDrawable(ContextCompat.getDrawable(context,
                            R.drawable.trans_home_btn_lyt_bg));
                    if ("r".equals(message.messageFlow)) {
                        transcriptionLayout.setBackgroundDrawable(ContextCompat.getDrawable(context,
                                R.drawable.trans_home_btn_lyt_bg));
                    }
                }


            }

            // Set after the background, so every message with transcription text gets this icon
            // whatever its type or flow.
            transcriptButton.setImageResource(R.drawable.ic_home_transcribed);
        } else if (transcriptionEnabled) {
            transcriptionLayout.setVisibility(VISIBLE);
            // With no transState, a "vsms" message gets the transcribe icon. Any other type gets
            // the no-transcription icon, and setTransitionBorder may then replace that icon
            // according to the flow.
            if (TextUtils.isEmpty(message.transState)) {
                // A switch on a String throws NullPointerException when the value is null, so the
                // message type must be set whenever this branch is reached.
                switch (message.getMessageType()) {
                    case "vsms":
                        transcriptButton.setImageResource(R.drawable.ic_home_transcribe);
                        break;
                    default:
                        transcriptButton.setImageResource(R.drawable.ic_home_no_transcription);
                        setTransitionBorder(message);
                        break;
                }
            } else {
                // transState letter codes. Any code not listed falls through to the default
                // transcribe icon.
                switch (message.transState) {
                    case "n":
                        transcriptionLayout.setVisibility(VISIBLE);
                        transcriptButton.setImageResource(R.drawable.ic_home_no_transcription);
                        // For "n" the checks run in this order: a "vsms" type, then a "tel"
                        // receiver, then the message flow. receiverType must be non-null for a
                        // non-"vsms" message, because equalsIgnoreCase is called on it.
                        if ("vsms".equals(message.getMessageType())) {
                            transcriptButton.setImageResource(R.drawable.ic_home_transcribe);
                        } else if (message.receiverType.equalsIgnoreCase("tel")) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                transcriptionLayout.setBackground(ContextCompat.getDrawable
                                        (context, R.drawable.trans_home_btn_transcribed_tyt_bg));
                            } else {
                                transcriptionLayout.setBackgroundDrawable(ContextCompat
                                        .getDrawable(context, R.drawable.trans_home_btn_lyt_bg));
                            }

                            // Runs after the icon is set. For flow "s" it sets the transcribed
                            // icon again because the receiver is "tel", and for flow "r" it may
                            // replace the icon with the receiver icon.
                            transcriptButton.setImageResource(R.drawable.ic_home_transcribed);
                            setTransitionBorder(message);
                        } else {

                            // Flow "s" and flow "r" get the sender and receiver icons. Flow "vsms"
                            // only sets the background and keeps the no-transcription icon set
                            // above. Any other flow shows the transcribe icon.
                            switch (message.getMessageFlow()) {
                                case "s":
                                    transcriptButton.setImageResource(R.drawable.ic_home_sender_transcribed);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        transcriptionLayout.setBackground(ContextCompat.getDrawable
                                                (context, R.drawable.trans_home_btn_lyt_bg));
                                    } else {
                                        transcriptionLayout.setBackgroundDrawable(ContextCompat
                                                .getDrawable(context, R.drawable.trans_home_btn_lyt_bg));
                                    }
                                    break;
                                case "r":
                                    transcriptButton.setImageResource(R.drawable.ic_home_reciever_transcribed);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        transcriptionLayout.setBackground(ContextCompat.getDrawable
                                                (context, R.drawable.trans_home_btn_lyt_bg));
                                    } else {
                                        transcriptionLayout.setBackgroundDrawable(ContextCompat.
                                                getDrawable(context, R.drawable.trans_home_btn_lyt_bg));
                                    }
                                    break;
                                case "vsms":
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        transcriptionLayout.setBackground(ContextCompat.getDrawable(
                                                context, R.drawable.trans_home_btn_lyt_bg));
                                    } else {
                                        transcriptionLayout.setBackgroundDrawable(ContextCompat.
                                                getDrawable(context, R.drawable.trans_home_btn_lyt_bg));
                                    }
                                    break;
                                default:
                                    transcriptButton.setImageResource(R.drawable.ic_home_transcribe);
                                    break;
                            }
                        }
                        break;
                    // "p" and "q" share one path. setTransitionBorder sets a flow-based icon and
                    // the background, then getTranscribeIcon's result replaces the icon, so only
                    // the background from setTransitionBorder remains.
                    case "p":
                    case "q":
                        setTransitionBorder(message);
                        transcriptButton.setImageResource(getTranscribeIcon(message));
                        break;
                    case "c":
                        transcriptButton.setImageResource(R.drawable.ic_home_transcribed);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            transcriptionLayout.setBackground(ContextCompat.getDrawable
                                    (context, R.drawable.trans_home_btn_lyt_bg));
                        }else{
                            transcriptionLayout.setBackgroundDrawable(ContextCompat.getDrawable
                                    (context, R.drawable.trans_home_btn_lyt_bg));
                        }
                        break;
                    case "e":
                        // An "e" state always shows the no-transcription icon. The branches below
                        // only vary the background.
                        transcriptButton.setImageResource(R.drawable.ic_home_no_transcription);
                        transcriptionLayout.setVisibility(VISIBLE);


                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            transcriptionLayout.setBackground(ContextCompat.getDrawable
                                    (context, R.drawable.trans_home_btn_lyt_bg));
                            if ("iv".equals(message.messageType)) {
                                transcriptionLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.trans_home_btn_lyt_bg));
                                if ("r".equals(message.messageFlow) && !"vsms".equals(message.messageType)) {
                                    transcriptionLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.trans_home_btn_lyt_bg));
                                }
                                if ("r".equals(message.messageFlow) && !"vsms".equals(message.messageType)) {
                                    transcriptionLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.trans_home_btn_lyt_bg));
                                }
                                // receiverType must be non-null for an "iv" message here, since
                                // equalsIgnoreCase is called on it.
                                if(message.receiverType.equalsIgnoreCase("tel")){
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        transcriptionLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.trans_home_btn_lyt_bg));
                                    } else {
                                        transcriptionLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.trans_home_btn_lyt_bg));
                                    }
                                }
                            }
                        }else{
                            transcriptionLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.trans_home_btn_lyt_bg));
                            if ("iv".equals(message.messageType)) {
                                transcriptionLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.trans_home_btn_lyt_bg));
                            }
                        }


                        break;
                    default:
                        transcriptButton.setImageResource(R.drawable.ic_home_transcribe);
                        break;
                }
            }
        }
    }


    /**
     * Sets the icon and background from the message flow. For "s", a "tel" receiver upgrades the
     * sender icon to the transcribed icon. The "vsms" and "r" cases share one body that acts only
     * when the flow is "r" and the type is not "vsms", so any other message reaching those cases
     * keeps its icon and background. Any other flow gets the transcribe icon with no background
     * change. A null flow throws from the String switch.
     */
    private void setTransitionBorder(MessageBean message) {
        switch (message.getMessageFlow()) {
            case "s":
                transcriptButton.setImageResource(R.drawable.ic_home_sender_transcribed);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    transcriptionLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.trans_home_btn_lyt_bg));
                } else {
                    transcriptionLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.trans_home_btn_lyt_bg));

                }
                if (message.receiverType.equalsIgnoreCase("tel")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        transcriptionLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.trans_home_btn_lyt_bg));
                    } else {
                        transcriptionLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.trans_home_btn_lyt_bg));

                    }
                    transcriptButton.setImageResource(R.drawable.ic_home_transcribed);
                }
                break;
            case "vsms":
            case "r":
                if ("r".equals(message.messageFlow) && !"vsms".equals(message.messageType)) {
                    transcriptButton.setImageResource(R.drawable.ic_home_reciever_transcribed);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        transcriptionLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.trans_home_btn_lyt_bg));
                    } else {
                        transcriptionLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.trans_home_btn_lyt_bg));
                    }
                }
                break;
            default:
                transcriptButton.setImageResource(R.drawable.ic_home_transcribe);
                break;
        }
    }

    /**
     * Seconds last written by the progress runnable, bindMessage, stopPlayback or a reset method.
     * It is the same value getProgressBarCount returns.
     */
    public int getPlayedDurationInSeconds() {
        return playedSeconds;
    }

    /**
     * Returns whole seconds, not the seek bar's millisecond progress.
     */
    public int getProgressBarCount() {

        return playedSeconds;
    }

    public int getTotalPlayDuration() {
        return totalSeconds;
    }

    /**
     * Showing the spinner tints it white, puts the download icon on the play button and tints that
     * button white. Hiding the spinner only changes visibility, leaving the icon for
     * setTotalPlayDuration or another caller to restore.
     */
    public void setDownloadProgressBarVisibility(int visibility) {
        if (visibility == VISIBLE) {
            downloadProgressBar.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(context, R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
            playPauseButton.setImageDrawable(downloadIcon);
            playPauseButton.setColorFilter(ContextCompat.getColor(context, R.color.white));
        }
        downloadProgressBar.setVisibility(visibility);
    }


    /**
     * Keeps at most one name label in iconsLayout, found by the GRP_MEM_NAME tag. A non-null name
     * updates the existing label or creates one; null removes it. A new label is single-line,
     * italic, 8sp text and ends in an ellipsis when it is too long.
     */
    public void setGroupMemberNameInAudioBar(String memberName) {
        if (memberName != null) {
            if (iconsLayout.findViewWithTag("GRP_MEM_NAME") != null) {
                ((TextView) iconsLayout.findViewWithTag("GRP_MEM_NAME")).setText(memberName);
            } else {
                TextView memberNameDisplay = new TextView(context);
                memberNameDisplay.setTypeface(null, Typeface.ITALIC);
                memberNameDisplay.setTextSize(8);
                memberNameDisplay.setTag("GRP_MEM_NAME");
                memberNameDisplay.setGravity(Gravity.RIGHT | Gravity.TOP);
                memberNameDisplay.setTextColor(VoiceBarStyles.trolleyGray);
                memberNameDisplay.setSingleLine(true);
                memberNameDisplay.setText(memberName);
                memberNameDisplay.setEllipsize(TextUtils.TruncateAt.END);
                memberNameDisplay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                iconsLayout.addView(memberNameDisplay);
            }

        } else {
            if (iconsLayout.findViewWithTag("GRP_MEM_NAME") != null) {
                iconsLayout.removeView(iconsLayout.findViewWithTag("GRP_MEM_NAME"));
            }
        }

    }

    /**
     * Called once a duration is known. It shows the total time, hides the spinner, restores the
     * play icon and rewinds the seek bar; playedSeconds is left unchanged.
     */
    public void setTotalPlayDuration(int duration) {
        totalSeconds = duration;
        progressTimeView.setText(Common.formatDuration(totalSeconds));
        downloadProgressBar.setVisibility(GONE);
        playPauseButton.setImageDrawable(playIcon);
        seekBar.setProgress(0);
        invalidate();
    }

    /**
     * The handler must be non-null, since it is posted to directly. schedulePlayback must build
     * progressRunnable before the post. If a runnable already exists, schedulePlayback returns
     * early because fromUser is true, and the existing runnable is posted again.
     */
    public void startPlayback(Handler handler, MessageBean message) {
        boundMessage = message;
        playPauseButton.setImageDrawable(pauseIcon);
        schedulePlayback(handler, true);
        handler.post(progressRunnable);
        playingMessage = message;
    }

    /**
     * removeCallbacksAndMessages(null) clears everything queued on the saved handler, not only
     * this bar's runnables. playingMessage is left as it is.
     */
    public void resetPlayback() {
        progressTimeView.setText(Common.formatDuration(totalSeconds));
        seekBar.setProgress(0);
        playedSeconds = 0; //Sets played second to zero
        if (handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        if (boundMessage != null) {
            boundMessage.setVoicePlayDuration(0); //sets message played second zero

        }

    }

    /**
     * Seek bar maximum in milliseconds. Each progress tick recomputes it from the player, or from
     * boundMessage.duration when the player is not playing.
     */
    int maxProgress = 0;

    /**
     * Must run before any other method, because they all dereference the views and icons cached
     * here. The seek listener is attached here, so drags work before any message is bound.
     */
    private void initViews(Context context) {
        if (rightAligned) {
            // View.inflate with this as the root attaches the layout and returns this view, so
            // rootView is the bar itself and findViewById searches its children.
            rootView = LinearLayout.inflate(context, R.layout.voice_bar_layout, this);
        } else {
            rootView = LinearLayout.inflate(context, R.layout.voice_bar_layout, this);
        }

        rootView.findViewById(R.id.audio_player_base_view);
        playPauseLayout = rootView.findViewById(R.id.play_pause_lyt);
        seekBar = rootView.findViewById(R.id.audio_player_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());
        playPauseButton = rootView.findViewById(R.id.audio_player_controller_play_pause);
        progressTimeView = rootView.findViewById(R.id.progress_time);
        downloadProgressBar = rootView.findViewById(R.id.download_progress_bar);
        iconsLayout = rootView.findViewById(R.id.ll_icons);

        playIcon = ContextCompat.getDrawable(this.context, R.drawable.baseline_play_arrow_white_24);
        pauseIcon = ContextCompat.getDrawable(this.context, R.drawable.baseline_pause_white_24);
        downloadIcon = ContextCompat.getDrawable(this.context, R.drawable.download_audio_gray_icon);

        transcriptionLayout = rootView.findViewById(R.id.show_hide_home_trans_btn_lyt);
        // barStyle builds the per-state colours used by updateState.
        barStyle = VoiceBarStyles.getInstance(context);
        transcriptionEnabled = ConfigurationReader.getInstance().isTranscriptionEnabled();
        transcriptButton = rootView.findViewById(R.id.transcript_button);
    }

    /**
     * Compares against the static playingMessage, so it reports a message started from any bar.
     * receiverId must be non-null whenever a message is playing.
     */
    public static boolean isCurrentMessage(String receiverId) {
        return playingMessage != null && playingMessage.receiverId.equals(receiverId);
    }

    /**
     * This bar's own ticker. activeProgressRunnable below is static and holds the last ticker
     * built by any bar, so building a new one can cancel another bar's ticker on the same handler.
     */
    Runnable progressRunnable = null;
    private static Runnable activeProgressRunnable;

    /**
     * Builds this bar's ticker but does not post it; callers do that. With fromUser true an
     * existing ticker is kept and nothing else happens, so repeated starts do not stack tickers;
     * the seek listener passes false to force a rebuild. Before building, the last ticker from any
     * bar is removed from this handler, and playbackListener is registered on the player so that
     * onStarted can post the new ticker.
     */
    private void schedulePlayback(Handler handler, boolean fromUser) {
        if (handler == null)
            return;

        if (progressRunnable != null && fromUser) // do not attach multiple progress runnables
            return;

        //in case some thing got scheduled
        if (activeProgressRunnable != null)
            handler.removeCallbacks(activeProgressRunnable);


        final AudioPlayer player = AudioPlayer.getInstance();
        if (player != null) {
            player.setPlaybackListener(playbackListener);
        }

        progressRunnable = new Runnable() {

            // While playing, the maximum and position come from the player; otherwise they come
            // from the message's stored duration and second. Example: a 45 s message at 12400 ms
            // gives max 45000, progress 12400, playedSeconds 12 and the text for 12 s. While
            // playing, it re-posts itself with no delay, so it ticks as often as the handler's
            // queue reaches it.
            public void run() {
                int currentPlayProgress;
                if (player.isPlaying()) {
                    maxProgress = player.getDurationSeconds() * 1000;
                    currentPlayProgress = player.getCurrentPosition();
                } else {

                    maxProgress = boundMessage.duration * 1000;
                    currentPlayProgress = boundMessage.getVoicePlayDuration() * 1000;

                }

                seekBar.setMax(maxProgress);
                playedSeconds = currentPlayProgress / 1000;

                seekBar.setProgress(currentPlayProgress);

                if (player.isPlaying()) {
                    progressTimeView.setText(Common.formatDuration(playedSeconds));
                    boundMessage.setVoicePlayDuration(playedSeconds);

                    playPauseButton.setImageDrawable(pauseIcon);


                    handler.post(VoiceBarComponent.this.progressRunnable);

                } else {
                    // Once playback is not running, a position at or past the maximum counts as
                    // finished and resets to 0, so the next start begins from the start; otherwise
                    // the paused second is kept. Example: max 45000 and position 45000 gives 0,
                    // while position 20000 keeps 20.
                    if (maxProgress <= currentPlayProgress) {
                        playedSeconds = 0;
                    }

                    handler.removeCallbacks(progressRunnable);
                    boundMessage.setVoicePlayDuration(playedSeconds);
                    // resetUiRunnable shows the play icon, an empty seek bar and the total time
                    // even after a mid-way pause, while the message keeps its stored second.
                    handler.post(resetUiRunnable);
                }
                // Mirrors the position into the static message shared with other bars, which
                // isMessagePlaying reads.
                if (playingMessage != null)
                    playingMessage.voicePlayDuration = playedSeconds; //set global playing voice message progess..
                return;

            }
        };
        activeProgressRunnable = progressRunnable;

        this.handler = handler;
    }

    /**
     * True only for the static playing message with this id and a stored position above zero, so a
     * message still at 0 s counts as not playing.
     */
    public static boolean isMessagePlaying(long messageId)
    {
        return (playingMessage!=null && playingMessage.messageId == messageId && playingMessage.voicePlayDuration > 0);
    }

    /**
     * Clears everything queued on the saved handler, then re-posts this bar's existing ticker with
     * the pause icon. It does not start the audio player, and it does nothing if no playback was
     * ever scheduled.
     */
    public void resumePlayback() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            if (progressRunnable != null) {
                playPauseButton.setImageDrawable(pauseIcon);
                this.handler.post(progressRunnable);
            }
        }
    }

    public VoiceBarComponent(Context context) {
        super(context);
        this.context = context;
        this.initViews(context);
    }

    public VoiceBarComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Reads right_align from the app's res-auto namespace. attrs must be non-null on this
        // path.
        rightAligned = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "right_align", false);
        this.initViews(context);
    }

    /**
     * Progress changes during a drag are ignored, so only the position at release counts. A drag
     * that starts while this bar's file is playing stops the player, and the release then restarts
     * it at the chosen second.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        private boolean wasPlaying = false;

        public void onStartTrackingTouch(SeekBar seekBar) {

            // A null bound message gives a null path, which isPlayingFile treats as not playing.
            String curMsgPath = boundMessage != null ? boundMessage.getMessageLocalPath() : null;

            wasPlaying = isPlayingFile(curMsgPath);
            // release stops the player, clears playingMessage and removes tickers, so no tick
            // moves the thumb during the drag.
            if (wasPlaying)
                release();
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            if (boundMessage != null) {
                // Progress is in milliseconds and integer division truncates, so 12750 is stored
                // as 12 s. This bar's message becomes the global playing message even if it was
                // not playing.
                boundMessage.setVoicePlayDuration(progress / 1000);
                playingMessage = boundMessage;
            }

            if (wasPlaying) {
                // Without a saved handler there is nothing to post the ticker to, so only the time
                // text is updated.
                if (VoiceBarComponent.this.handler != null) {
                    int playedSeconds = 0; //min secs in case its new play

                    if (boundMessage != null)
                        playedSeconds = boundMessage.getVoicePlayDuration();

                    // The path comes from the Engine's presence rather than from boundMessage, and
                    // playback starts at the stored second. fromUser false then forces a fresh
                    // ticker even though one exists.
                    AudioPlayer.getInstance().play(Engine.getInstance().getPresence().getCurrentAudioPath(), playedSeconds, getContext());
                    VoiceBarComponent.this.playPauseButton.setImageDrawable(VoiceBarComponent.this.pauseIcon);
                    schedulePlayback(VoiceBarComponent.this.handler, false);
                    VoiceBarComponent.this.handler.post(VoiceBarComponent.this.progressRunnable);
                }
            }
            // Shows the chosen position whether or not playback restarted.
            VoiceBarComponent.this.progressTimeView.setText(Common.formatDuration(progress / 1000));


        }
    }


    /**
     * Restores the message's saved position before starting. playedSeconds and totalSeconds come
     * from the bean, the seek bar is set in milliseconds, and startPlayback attaches the ticker.
     * Removing progressRunnable first stops any ticker this bar already had on the handler. Both
     * the bean and the handler must be non-null.
     */
    public void bindMessage(MessageBean MessageBean, Handler handler) {
        handler.removeCallbacks(progressRunnable);
        this.boundMessage = MessageBean;
        playedSeconds = MessageBean.getVoicePlayDuration();
        totalSeconds = MessageBean.duration;
        progressTimeView.setText(Common.formatDuration(playedSeconds));
        seekBar.setProgress(playedSeconds * 1000);
        playPauseButton.setImageDrawable(pauseIcon);
        invalidate();
        startPlayback(handler, MessageBean);
    }


    /**
     * Rewinds both the bar and the bean to 0 and shows the message's total length. The handler may
     * be null here, but the bean must not be.
     */
    public void resetForMessage(Handler handler, MessageBean MessageBean) {
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
        playedSeconds = 0;
        MessageBean.setVoicePlayDuration(0);
        seekBar.setProgress(0);
        playPauseButton.setImageDrawable(playIcon);
        setTotalPlayDuration(MessageBean.duration);
    }

    /**
     * When true, the next updateState shows the play icon and the bound message's stored position,
     * then clears the flag.
     */
    private boolean pendingReset = false;
    /**
     * Posted by the ticker once playback is not running. It relies on both boundMessage and
     * handler still being set.
     */
    Runnable resetUiRunnable = new Runnable() {
        @Override
        public void run() {
            playPauseButton.setImageDrawable(playIcon);
            seekBar.setProgress(0);
            progressTimeView.setText(Common.formatDuration(boundMessage.duration));
            handler.removeCallbacks(resetUiRunnable);
        }
    };

    /**
     * Registered on the shared player in schedulePlayback. onStarted posts the ticker once the
     * audio has actually started, covering a ticker that already stopped because isPlaying was
     * still false. Completion and errors need no action here, because the ticker notices the stop
     * through isPlaying.
     */
    PlaybackListener playbackListener = new PlaybackListener() {
        @Override
        public void onStarted(MediaPlayer mp) {
            if (handler != null && progressRunnable != null) handler.post(progressRunnable);
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {

        }

        @Override
        public void onError(MediaPlayer mediaPlayer, int what, int extra) {

        }
    };

    /**
     * Restyles the bar for a numeric state and picks the play or pause icon. With pendingReset,
     * the stored position is shown. Otherwise the play icon appears when nothing has played or
     * playback is at or past the total, and the pause icon appears only for the bound message when
     * it is mid-way. Example: 10 of 60 s on the bound message shows pause, and 60 of 60 shows
     * play. A different message mid-way keeps its current icon.
     */
    public void updateState(int state, MessageBean message) {
        long id = message.getMessageId();
        VoiceBarStyles.BarStyle style = barStyle.createStyle(state, false);

        if (pendingReset == true) {
            playPauseButton.setImageDrawable(playIcon);
            if (boundMessage != null) {
                progressTimeView.setText(String.valueOf(boundMessage.voicePlayDuration));
                seekBar.setProgress(boundMessage.voicePlayDuration * 1000);
            }
            pendingReset = false;
        } else {
            if (playedSeconds <= 0 || playedSeconds >= totalSeconds) {
                playPauseButton.setImageDrawable(playIcon);
            } else if (boundMessage != null && id == boundMessage.getMessageId()) {
                playPauseButton.setImageDrawable(pauseIcon);
            }
        }

        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            playPauseLayout.setBackground(style.playPauseDrawable);
        } else {
            playPauseLayout.setBackgroundDrawable(style.playPauseDrawable);
        }

        progressTimeView.setTextColor(style.iconColor);

        applyColors(seekBar, style);

        // only these message states show the transcription button
        if (state == 3 || state == 4 || state == 1 || state == 0
                || state == 7 || state == 9 || state == 2) {
            // For any other state, the transcription layout keeps the icon, background and
            // visibility it already had.
            setTranscriptionDetails(message);


        }
    }

    /**
     * Picks the in-progress icon for the "p" and "q" states. A null message or a "vsms" type
     * (ignoring case) gives the transcribing icon, and a "tel" receiver gives
     * ic_non_iv_transcribe. Otherwise the flow decides: "s" gives the sender icon, "r" or "vsms"
     * the receiver icon, and anything else the transcribing icon.
     */
    private int getTranscribeIcon(MessageBean message) {
        if (message == null) {
            return R.drawable.ic_home_transcribing;
        }
        if ("vsms".equalsIgnoreCase(message.messageType)) {
            return R.drawable.ic_home_transcribing;
        } else if (message.receiverType.equalsIgnoreCase("tel")) {
            return R.drawable.ic_non_iv_transcribe;
        } else {
            switch (message.getMessageFlow()) {
                case "s":
                    if (message.receiverType.equalsIgnoreCase("tel")) {
                        return R.drawable.ic_sender_home_transcribed;
                    }
                    return R.drawable.ic_sender_home_transcribe;
                case "vsms":
                case "r":
                    return R.drawable.ic_reciever_home_transcribe;
                default:
                    return R.drawable.ic_home_transcribing;
            }
        }

    }
    /**
     * Static, so code without a bar reference can cancel the last ticker built by any bar on the
     * given handler.
     */
    public static void removeProgressCallbacks(Handler handler) {
        if (handler != null && activeProgressRunnable != null)
            handler.removeCallbacks(activeProgressRunnable);
    }

    /**
     * This stops the shared player, then keeps this bar's position through stopPlayback(false).
     */
    public void release() {
        // Stopping first makes isPlaying false. Removing activeProgressRunnable below can also
        // cancel another bar's ticker if that bar scheduled last.
        AudioPlayer.getInstance().stop();

        if (handler != null) {

            stopPlayback(handler, false);

            if (progressRunnable != null) {

                handler.removeCallbacks(progressRunnable);

            }
            if (activeProgressRunnable != null) {
                handler.removeCallbacks(activeProgressRunnable);

            }
        }

    }

    /**
     * True only when the name is non-empty, equals the player's static current path exactly, and
     * the player reports that it is playing.
     */
    public boolean isPlayingFile(String fileName) {

        boolean isThis = !TextUtils.isEmpty(fileName) && fileName.equals(AudioPlayer.currentFilePath) && AudioPlayer.getInstance().isPlaying();
        return isThis;

    }

    /**
     * Clears the static playing message, whichever message it held, and shows the play icon. With
     * resetFully, the bar and the bean go back to 0 and 0 is returned. Otherwise a position from 1
     * to totalSeconds is kept and returned, and anything else is shown as the total and returns 0.
     * Example: 25 of 60 puts the bar at 25000 and returns 25; 0 or 70 returns 0. The handler must
     * be non-null whenever a ticker exists.
     */
    public int stopPlayback(Handler handler, boolean resetFully) {
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }

        playingMessage = null;

        playPauseButton.setImageDrawable(playIcon);

        if (resetFully) {
            progressTimeView.setText(Common.formatDuration(totalSeconds));
            seekBar.setProgress(0);
            if (boundMessage != null)
                boundMessage.setVoicePlayDuration(0);
            return 0;
        }


        if (playedSeconds != 0 && playedSeconds <= totalSeconds) {
            progressTimeView.setText(Common.formatDuration(playedSeconds));
            seekBar.setProgress(playedSeconds * 1000);
        } else {
            progressTimeView.setText(Common.formatDuration(totalSeconds));
            seekBar.setProgress(0);
            playedSeconds = 0;
        }


        return playedSeconds;
    }

    /**
     * SRC_ATOP paints the colour only where the drawable already has pixels, replacing its colour
     * while keeping its shape and alpha. For a LayerDrawable, the progress layer takes textColor,
     * the secondary layer iconColor and the background layer strokeColor. Each of those layer ids
     * must exist, since the found drawables are used without null checks.
     */
    public void applyColors(SeekBar progress, VoiceBarStyles.BarStyle styles) {

        PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
        if (progress.getProgressDrawable() instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) progress.getProgressDrawable();
            Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            Drawable secondaryProgressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
            Drawable background = layerDrawable.findDrawableByLayerId(android.R.id.background);

            progressDrawable.setColorFilter(styles.textColor, mode);
            secondaryProgressDrawable.setColorFilter(styles.iconColor, mode);
            background.setColorFilter(styles.strokeColor, mode);

            layerDrawable.setDrawableByLayerId(android.R.id.progress, progressDrawable);
            layerDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgressDrawable);
            layerDrawable.setDrawableByLayerId(android.R.id.background, background);
        } else {
            seekBar.getProgressDrawable().setColorFilter(styles.textColor, mode);
        }

        // From API 16 the existing thumb is tinted. Below API 16 it is replaced by a 12 by 12
        // pixel oval in textColor, offset by 14 pixels.
        if (Build.VERSION.SDK_INT >= 16) {
            progress.getThumb().setColorFilter(styles.textColor, mode);
        } else {
            GradientDrawable thumbDrawable = new GradientDrawable();
            thumbDrawable.setShape(GradientDrawable.OVAL);
            thumbDrawable.setSize(12, 12);
            thumbDrawable.setColor(styles.textColor);
            progress.setThumb(thumbDrawable);
            progress.setThumbOffset(14);
        }
    }
}
