/*
 * Shows one voice message as a player bar: a play/pause button with skip buttons, a seek bar
 * measured in milliseconds, elapsed and total time texts, a download spinner, styled dividers and
 * a row of status icons. Playback runs in the AudioPlayer singleton, and the bar mirrors it
 * through a Runnable that reposts itself on a caller-supplied Handler. While the player plays,
 * that Runnable reads the player's position; otherwise it reads the message's saved
 * voicePlayDuration in seconds. The static playingMessage and sharedProgressRunnable are shared by
 * every bar, so building a new loop on one bar cancels the last loop built by any bar on that
 * handler.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawableUtils;

public class ConvVoiceBarComponent extends ConstraintLayout {
    /**
     * Shared by every bar. It is set when playback starts or a seek is made, and cleared by
     * stopPlayback; isPlayingMessage and updateAudioRoute read it.
     */
    public static MessageBean playingMessage;
    private TextView durationTextView;
    public TextView progressTimeView;
    View progressView;
    public View playerControllerView;
    private ImageButton playPauseButton;
    public SeekBar seekBar;
    private ProgressBar downloadProgressBar;
    /**
     * Set by showPlayIcon and consumed by the next applyStyle, which then restores the play icon
     * and the saved position instead of comparing message ids.
     */
    private boolean pendingReset;
    public ImageButton skipBackButton, skipForwardButton;
    public AppCompatImageButton transcriptButton;
    private LinearLayout transcriptDropdown, iconsLayout;
    View inflatedView;
    private View voiceBarHorizontalDivider,voiceBarVerticalDivider;
    private View transcriptionHorizontalDivider,transcriptionHorizontalDivider2;
    private RelativeLayout emptyStateLayout;
    private ImageView favouriteIconView = null, voicemailIconView = null,forwardIconView = null,facebookIconView,twitterIconView,ivIconView,ivBlogsIconView;
    MessageBean message = null;
    /**
     * Read once from the app-namespace attribute right_align; it only decides which side setIcon
     * pins the favourite icon to.
     */
    boolean rightAlign = false;
    private View audioPlayerBaseView;

    /**
     * The self-reposting poll loop built by scheduleProgressUpdates; null until a first build.
     */
    Runnable progressUpdater = null;
    private Context context;
    /**
     * Whole seconds; the seek bar works in milliseconds, so values are multiplied by 1000 before
     * setProgress.
     */
    int playedSeconds = 0;
    /**
     * Starts at 60 until setMessage, setTotalPlayDuration or resetForMessage supplies the real
     * length; stopPlayback compares playedSeconds against it.
     */
    int totalSeconds = 60;
    /**
     * Seek bar maximum in milliseconds, recomputed on every updater run from the player or the
     * message duration.
     */
    int maxMillis = 0;
    private Drawable playIcon = null;
    /**
     * Icon colour of the last applied style, reused to tint the download spinner when it is shown.
     */
    private int progressTint = 0;

    /**
     * Set only when scheduleProgressUpdates builds a new updater, so it is the handler that
     * updater reposts itself on.
     */
    private Handler handler = null;
    /**
     * Static and replaced by every constructed bar; applyStyle asks it for the colours and
     * drawables.
     */
    private static VoiceBarStyles styleProvider;

    public Drawable pauseIcon = null;
    private Drawable downloadIcon = null;
    private String defaultTimeText = "0:00";


    /**
     * Puts the bar back into its idle look: play icon, no skip buttons, thumb at 0, time "0:00".
     * The updater posts it once playback has stopped, and it unschedules itself so that a queued
     * duplicate does not run again.
     */
    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            playPauseButton.setImageDrawable(playIcon);
            skipBackButton.setVisibility(GONE);
            skipForwardButton.setVisibility(GONE);
            seekBar.setProgress(0);
            progressTimeView.setText(defaultTimeText);
            handler.removeCallbacks(ConvVoiceBarComponent.this.resetRunnable);
        }
    };

    public ConvVoiceBarComponent(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public ConvVoiceBarComponent(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        rightAlign = attributeSet.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "right_align", false);
        initViews(context);
    }

    /**
     * Applies the style's transcript button and dropdown backgrounds, using the deprecated setter
     * below Lollipop.
     */
    private void setTransLytColors(VoiceBarStyles.BarStyle barStyle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            transcriptButton.setBackground(barStyle.buttonDrawable);
            transcriptDropdown.setBackground(barStyle.contentDrawable);
        } else {
            transcriptButton.setBackgroundDrawable(barStyle.buttonDrawable);
            transcriptDropdown.setBackgroundDrawable(barStyle.contentDrawable);
        }
    }

    /**
     * Rewinds the counters and the saved position, and drops every callback and message queued on
     * the bound handler. That includes resetRunnable and any other bar's updater posted to the
     * same handler. The play icon and the elapsed-time text are not touched.
     */
    public void resetPlayer() {
        durationTextView.setText(Common.formatDuration(totalSeconds));
        seekBar.setProgress(0);
        playedSeconds = 0;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (message != null) {
            message.setVoicePlayDuration(0);
        }
    }


    public int getPlayedDurationInSeconds(){
        return playedSeconds;
    }
    /**
     * Returns the same whole-second value as getPlayedDurationInSeconds.
     */
    public int getProgressBarCount(){
        return playedSeconds;
    }

    public int getTotalPlayDuration(){
        return totalSeconds;
    }

    /**
     * Only VISIBLE swaps in the download icon, hides the skip buttons and tints the spinner. Any
     * other value only changes the spinner's visibility, so the download icon stays until
     * setTotalPlayDuration or a playback call replaces it.
     */
    public void setDownloadProgressBarVisibility(int i ) {
        if (i == View.VISIBLE) {
            this.downloadProgressBar.getIndeterminateDrawable().setColorFilter(this.progressTint, PorterDuff.Mode.SRC_ATOP);
            this.playPauseButton.setImageDrawable(downloadIcon);
            skipBackButton.setVisibility(View.GONE);
            skipForwardButton.setVisibility(View.GONE);

        }
        this.downloadProgressBar.setVisibility(i);
    }

    /**
     * Marks the download as finished. It stores the length, shows it formatted, hides the spinner
     * and leaves the bar idle with the thumb at 0.
     */
    public void setTotalPlayDuration(int seconds) {
        totalSeconds = seconds;
        durationTextView.setText(Common.formatDuration(totalSeconds));
        downloadProgressBar.setVisibility(GONE);
        playPauseButton.setImageDrawable(playIcon);
        skipBackButton.setVisibility(View.GONE);
        skipForwardButton.setVisibility(View.GONE);
        seekBar.setProgress(0);
        invalidate();
    }

    /**
     * mHandler is posted to directly, so it must be non-null. With keepExisting true, an updater
     * built earlier is reused. playingMessage is assigned before the queued updater runs, because
     * post only enqueues it.
     */
    public void startPlayback(Handler mHandler, MessageBean message){
        this.message = message;
        playPauseButton.setImageDrawable(pauseIcon);
        skipBackButton.setVisibility(View.VISIBLE);
        skipForwardButton.setVisibility(View.VISIBLE);
        scheduleProgressUpdates(mHandler, true);
        mHandler.post(this.progressUpdater);
        playingMessage = message;
    }

    /**
     * Does nothing until an updater has been built, since handler is set only then. It first
     * clears the whole handler queue so that the re-posted loop is the only one running.
     */
    public void resumePlayback() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            if (progressUpdater != null) {
                playPauseButton.setImageDrawable(pauseIcon);
                skipBackButton.setVisibility(View.VISIBLE);
                skipForwardButton.setVisibility(View.VISIBLE);
                handler.post(progressUpdater);
            }
        }
    }

    /**
     * Called after the speaker was switched during playback. The player changes the route itself
     * (AudioPlayer.setAudioRoute); the bar of the playing message goes on showing it as playing.
     */
    public void updateAudioRoute() {
        // Reference equality is used, so only the same MessageBean instance that started playback
        // counts, not an equal id.
        if (message != null && message == playingMessage) {
            playPauseButton.setImageDrawable(pauseIcon);
            skipBackButton.setVisibility(View.VISIBLE);
            skipForwardButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only changes the icons here; the saved position is restored on the next applyStyle through
     * pendingReset.
     */
    public void showPlayIcon() {
        if (playPauseButton != null) {
            playPauseButton.setImageDrawable(playIcon);
            skipBackButton.setVisibility(View.GONE);
            skipForwardButton.setVisibility(View.GONE);
        }
        pendingReset = true;
    }

    /**
     * A message sitting at second 0 reports false even if it is the playingMessage, because the
     * saved position must be above zero.
     */
    public static boolean isPlayingMessage(long messageId) {
        return playingMessage != null && playingMessage.messageId == messageId && playingMessage.voicePlayDuration > 0;
    }

    /**
     * Removes only the most recently built updater of any bar; each bar's own progressUpdater may
     * differ if it was built earlier.
     */
    public static void cancelPendingUpdate(Handler handler) {
        if (!(handler == null || sharedProgressRunnable == null)) {
            handler.removeCallbacks(sharedProgressRunnable);
        }
    }

    /**
     * Inflates the layout with this view as parent and caches its children. Every other method
     * assumes these fields are non-null, so the layout must contain each id looked up here.
     */
    private void initViews(Context context) {
        inflatedView = inflate(context, R.layout.conv_voice_bar_layout, this);
        this.iconsLayout = inflatedView.findViewById(R.id.ll_icons);
        this.emptyStateLayout = inflatedView.findViewById(R.id.after_ber_empty_lyt);
        transcriptButton = inflatedView.findViewById(R.id.transcript_button);
        transcriptDropdown = inflatedView.findViewById(R.id.voice_bar_transcript_dropdown);
        playerControllerView = inflatedView.findViewById(R.id.audio_player_controller);
        playPauseButton = inflatedView.findViewById(R.id.audio_player_controller_play_pause);
        skipBackButton = inflatedView.findViewById(R.id.audio_player_controller_skipback);
        skipForwardButton = inflatedView.findViewById(R.id.audio_player_controller_skipfront);
        seekBar = inflatedView.findViewById(R.id.audio_player_seekbar);
        progressView = inflatedView.findViewById(R.id.progress_view);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());
        durationTextView = inflatedView.findViewById(R.id.audio_duration);
        progressTimeView = inflatedView.findViewById(R.id.progress_time);
        View  voiceBarLayoutRoot = inflatedView.findViewById(R.id.voice_bar_root);
        ImageButton callButton = inflatedView.findViewById(R.id.call_button);
        audioPlayerBaseView = inflatedView.findViewById(R.id.audio_player_base_view);
        voiceBarHorizontalDivider = inflatedView.findViewById(R.id.voicebar_horizontal_divider);
        voiceBarVerticalDivider = inflatedView.findViewById(R.id.voicebar_vertical_divider);

        transcriptionHorizontalDivider = inflatedView.findViewById(R.id.transcription_horizontal_divider);
        transcriptionHorizontalDivider2 = inflatedView.findViewById(R.id.transcription_horizontal_divider2);

        TextView transcriptBody = inflatedView.findViewById(R.id.voice_bar_transcript_body);

        downloadProgressBar = inflatedView.findViewById(R.id.download_progress_bar);

        playIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_baseline_play_arrow_24px);
        pauseIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_baseline_pause_24px);
        downloadIcon = ContextCompat.getDrawable(this.context, R.drawable.iv_download);
        // The provider is static, so this assignment is shared by all bars.
        styleProvider = VoiceBarStyles.getInstance(context);
    }


    private static Runnable sharedProgressRunnable = null;
    /**
     * Builds or reuses the loop that mirrors player position onto this bar. With keepExisting true an
     * existing updater is kept and this.handler is left unchanged; with keepExisting false a new updater is
     * always built and bound to mHandler.
     */
    private void scheduleProgressUpdates(Handler mHandler, boolean keepExisting) {
        if (mHandler == null) {
            return;
        }
        // Keep the existing updater unless a rebuild is requested
        if (progressUpdater == null || !keepExisting) {
            // Unschedules the last updater built by any bar on this handler, so two bars never
            // poll the player at the same time.
            if (sharedProgressRunnable != null) {
                mHandler.removeCallbacks(sharedProgressRunnable);
            }
            // The player singleton is captured once and used by every run of this updater.
            final AudioPlayer instance = AudioPlayer.getInstance();
            // One tick works like this. With the player at duration 12 and position 4500,
            // maxMillis becomes 12000, playedSeconds becomes 4 and the thumb goes to 4500; the
            // tick then reposts itself with no delay. When the player is not playing, the
            // message's duration and saved second are used, and the loop ends by posting
            // resetRunnable. message must be non-null by the time this runs.
            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    int i;
                    if (instance.isPlaying()) {
                        // getDuration is multiplied by 1000 while getPosition is used as is, so
                        // the seek bar scale stays in milliseconds.
                        ConvVoiceBarComponent.this.maxMillis = instance.getDuration() * 1000;
                        i = instance.getPosition();
                    } else {
                        MessageBean messageBean = ConvVoiceBarComponent.this.message;
                        ConvVoiceBarComponent.this.maxMillis = messageBean.duration * 1000;
                        i = messageBean.getVoicePlayDuration() * 1000;
                    }
                    ConvVoiceBarComponent.this.seekBar.setMax(ConvVoiceBarComponent.this.maxMillis);
                    ConvVoiceBarComponent.this.playedSeconds = i / 1000;
                    ConvVoiceBarComponent.this.seekBar.setProgress(i);
                    if (instance.isPlaying()) {
                        ConvVoiceBarComponent.this.progressTimeView.setText(Common.formatDuration(ConvVoiceBarComponent.this.playedSeconds));
                        ConvVoiceBarComponent.this.message.setVoicePlayDuration(ConvVoiceBarComponent.this.playedSeconds);
                        ConvVoiceBarComponent.this.playPauseButton.setImageDrawable(pauseIcon);
                        skipBackButton.setVisibility(View.VISIBLE);
                        skipForwardButton.setVisibility(View.VISIBLE);
                        // Posting with no delay makes the updater run again on the next pass of
                        // the handler's queue for as long as the player plays.
                        mHandler.post(ConvVoiceBarComponent.this.progressUpdater);
                    } else {
                        // Reaching the end (for example 12000 of 12000) saves 0, so the next play
                        // starts from the beginning; a stop part-way keeps the second reached.
                        if (ConvVoiceBarComponent.this.maxMillis <= i) {
                            ConvVoiceBarComponent.this.playedSeconds = 0;
                        }
                        mHandler.removeCallbacks(ConvVoiceBarComponent.this.progressUpdater);
                        ConvVoiceBarComponent.this.message.setVoicePlayDuration(ConvVoiceBarComponent.this.playedSeconds);
                        mHandler.post(ConvVoiceBarComponent.this.resetRunnable);
                    }
                    // Keeps the shared playing message's position in step, even when it is a
                    // different bean from this.message.
                    if (ConvVoiceBarComponent.playingMessage != null) {
                        ConvVoiceBarComponent.playingMessage.voicePlayDuration = ConvVoiceBarComponent.this.playedSeconds;
                    }
                }
            };
            // Recorded statically so that the next build, cancelPendingUpdate and releasePlayer on
            // any bar can unschedule it.
            sharedProgressRunnable = progressUpdater;
            this.handler = mHandler;
        }
    }

    /**
     * True only when the path is non-empty, matches the player's current path and the player is
     * playing.
     */
    public boolean isPlayingLocalPath(String str) {
        return !TextUtils.isEmpty(str) && str.equals(AudioPlayer.currentPath) && AudioPlayer.getInstance().isPlaying();
    }
    /**
     * Pauses real playback while the thumb is dragged and resumes it from the dropped position
     * when the drag ends.
     */
    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Remembered between start and stop of one drag, so playback resumes only if it was
         * running when the drag began.
         */
        private boolean wasPlayingBeforeTouch = false;

        private SeekBarListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // releasePlayer stops the player and keeps the bar's position, so the progress loop
            // does not fight the finger.
            this.wasPlayingBeforeTouch = ConvVoiceBarComponent.this.isPlayingLocalPath(ConvVoiceBarComponent.this.message != null ? ConvVoiceBarComponent.this.message.getMessageLocalPath() : null);
            if (this.wasPlayingBeforeTouch) {
                ConvVoiceBarComponent.this.releasePlayer();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Progress is in milliseconds; for example 8450 is saved as second 8 and shown as
            // formatDuration(8).
            int progress = seekBar.getProgress();
            if(ConvVoiceBarComponent.this.message != null) {
                ConvVoiceBarComponent.this.message.setVoicePlayDuration(progress / 1000);
                playingMessage = ConvVoiceBarComponent.this.message;
            }
            if (this.wasPlayingBeforeTouch && ConvVoiceBarComponent.this.handler != null) {
                int voicePlayDuration = ConvVoiceBarComponent.this.message != null ? ConvVoiceBarComponent.this.message.getVoicePlayDuration() : 0;
                // Restarts the player from the configured playback source, passing the second just
                // saved.
                AudioPlayer.getInstance().play(Engine.getInstance().getConfigurationReader().getPlaybackSource(), voicePlayDuration, ConvVoiceBarComponent.this.getContext());
                ConvVoiceBarComponent.this.playPauseButton.setImageDrawable(pauseIcon);
                skipBackButton.setVisibility(View.VISIBLE);
                skipForwardButton.setVisibility(View.VISIBLE);
                // keepExisting false forces a fresh updater bound to the handler, which also
                // unschedules the shared one that releasePlayer left.
                ConvVoiceBarComponent.this.scheduleProgressUpdates(handler, false);
                ConvVoiceBarComponent.this.handler.post(ConvVoiceBarComponent.this.progressUpdater);
            }
            ConvVoiceBarComponent.this.progressTimeView.setText(Common.formatDuration(progress / 1000));
        }
    }
    /**
     * The bar's colours and backgrounds come from the style for index i. Before they are applied,
     * the play state is reconciled with the given message: a bar whose message differs by id shows
     * the play icon, and the same message gets its saved thumb position back. The message
     * parameter is dereferenced whenever this.message is set, so it must then be non-null.
     */
    public void applyStyle(int i, boolean reassignBackground, MessageBean message) {
        VoiceBarStyles.BarStyle style = styleProvider.createStyle(i, true);
        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug("ConvVoiceBarComponent : changeBackgroundStyle() " + i);
        }
        this.progressTint = style.iconColor;
        Drawable drawable = style.borderDrawable;
        // After showPlayIcon, the saved second is restored to both the time text and the thumb,
        // for example 5 gives "formatDuration(5)" and progress 5000.
        if (pendingReset) {
            this.playPauseButton.setImageDrawable(this.playIcon);
            MessageBean messageBean = this.message;
            if (messageBean != null) {
                this.progressTimeView.setText(Common.formatDuration(this.message.voicePlayDuration));
                this.seekBar.setProgress(messageBean.voicePlayDuration * 1000);
            }
            pendingReset = false;
        } else {
            MessageBean messageBean = this.message;
            if (messageBean == null || messageBean.messageId != message.messageId) {
                this.playPauseButton.setImageDrawable(this.playIcon);
            } else {
                this.seekBar.setProgress(messageBean.voicePlayDuration * 1000);
            }
        }
        this.progressTimeView.setTextColor(style.dateColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioPlayerBaseView.setBackground(style.borderDrawable);
            playerControllerView.setBackground(style.playPauseDrawable);
            progressView.setBackground(style.seekbarDrawable);
        }else{
            audioPlayerBaseView.setBackgroundDrawable(style.borderDrawable);
            progressView.setBackgroundDrawable(style.seekbarDrawable);
            playerControllerView.setBackgroundDrawable(style.playPauseDrawable);
        }
        transcriptionHorizontalDivider2.setBackgroundColor(style.accentColor);
        transcriptionHorizontalDivider.setBackgroundColor(style.accentColor);
        voiceBarHorizontalDivider.setBackgroundColor(style.accentColor);
        voiceBarVerticalDivider.setBackgroundColor(style.accentColor);
        // The thumb and the seek bar layers are tinted last, using the same style's text, icon and
        // stroke colours.
        tintSeekBar( this.seekBar , style );
    }

    /**
     * Stops the shared player, then keeps this bar's position through stopPlayback(handler,
     * false). It also unschedules this bar's updater and the shared updater. Without a bound
     * handler only the player is stopped.
     */
    public void releasePlayer() {
        AudioPlayer.getInstance().stop();
        if (handler != null) {
            stopPlayback(handler, false);
            if (progressUpdater != null) {
                handler.removeCallbacks(progressUpdater);
            }
            if (sharedProgressRunnable != null) {
                handler.removeCallbacks(sharedProgressRunnable);
            }
        }
    }

    /**
     * With resetFully true the bar rewinds to 0, clears the saved position and returns 0. Otherwise the
     * position is kept and returned, unless it is 0 or beyond the total. The handler must be
     * non-null whenever an updater exists. The static playingMessage is always cleared.
     */
    public int stopPlayback(Handler handler, boolean resetFully) {
        // The handler is used only when an updater exists, so it may be null for a bar that never
        // played.
        if (progressUpdater != null) {
            handler.removeCallbacks(progressUpdater);
        }
        playingMessage = null;
        this.playPauseButton.setImageDrawable(playIcon);
        skipBackButton.setVisibility(GONE);
        skipForwardButton.setVisibility(GONE);
        if (resetFully) {
            this.progressTimeView.setText(defaultTimeText);
            this.seekBar.setProgress(0);
            MessageBean messageBean = this.message;
            if (messageBean != null) {
                messageBean.setVoicePlayDuration(0);
            }
            return 0;
        } else if (this.playedSeconds == 0) {
            this.seekBar.setProgress(0);
            this.playedSeconds = 0;
        } else if (this.playedSeconds > this.totalSeconds) {
            this.progressTimeView.setText(defaultTimeText);
            this.seekBar.setProgress(0);
            this.playedSeconds = 0;
        } else {
            this.progressTimeView.setText(Common.formatDuration(this.playedSeconds));
            this.seekBar.setProgress(this.playedSeconds * 1000);
        }
        return this.playedSeconds;
    }

    /**
     * handler2 and messageBean must be non-null, since both are dereferenced at once. This loads
     * the saved position and length into the bar, shows it as playing and hands over to
     * startPlayback. The seek bar maximum is only updated when the updater first runs.
     */
    public void setMessage(MessageBean messageBean, Handler handler2) {
        handler2.removeCallbacks(progressUpdater);
        this.message = messageBean;
        playedSeconds = this.message.getVoicePlayDuration();
        totalSeconds = this.message.duration;
        this.progressTimeView.setText(Common.formatDuration(this.playedSeconds));
        this.seekBar.setProgress(playedSeconds * 1000);
        this.playPauseButton.setImageDrawable(pauseIcon);
        skipBackButton.setVisibility(View.VISIBLE);
        skipForwardButton.setVisibility(View.VISIBLE);
        invalidate();
        startPlayback(handler2, messageBean);
    }

    /**
     * messageBean must be non-null. This clears its saved position and ends in
     * setTotalPlayDuration, which also hides the download spinner and shows the message's length.
     */
    public void resetForMessage(Handler handler, MessageBean message) {
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
        }
        playedSeconds = 0;
        message.setVoicePlayDuration(0);
        seekBar.setProgress(0);
        this.progressTimeView.setText(defaultTimeText);
        playPauseButton.setImageDrawable(playIcon);
        skipBackButton.setVisibility(View.GONE);
        skipForwardButton.setVisibility(View.GONE);
        setTotalPlayDuration(message.duration);
    }
    /**
     * Progress becomes textColor, secondary progress becomes iconColor and the track becomes
     * strokeColor, each with SRC_ATOP. The filtered layers are set back into the same
     * LayerDrawable.
     */
    public void tintSeekBar(SeekBar seekBar, VoiceBarStyles.BarStyle barStyle) {
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
        if (seekBar.getProgressDrawable() instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
            Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            Drawable secondaryProgressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
            Drawable background = layerDrawable.findDrawableByLayerId(android.R.id.background);
            progressDrawable.setColorFilter(barStyle.textColor, mode);
            secondaryProgressDrawable.setColorFilter(barStyle.iconColor, mode);
            background.setColorFilter(barStyle.strokeColor, mode);
            layerDrawable.setDrawableByLayerId(android.R.id.progress, progressDrawable);
            layerDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgressDrawable);
            layerDrawable.setDrawableByLayerId(android.R.id.background, background);
        } else {
            this.seekBar.getProgressDrawable().setColorFilter(barStyle.textColor, mode);
        }
        // From API 16 the existing thumb is tinted. Older releases get a new 12 by 12 oval thumb
        // in textColor with an offset of 14.
        if (Build.VERSION.SDK_INT >= 16) {
            seekBar.getThumb().setColorFilter(barStyle.textColor, mode);
            return;
        }
        GradientDrawable thumbDrawable = new GradientDrawable();
        thumbDrawable.setShape(GradientDrawable.OVAL);
        thumbDrawable.setSize(12, 12);
        thumbDrawable.setColor(barStyle.textColor);
        seekBar.setThumb(thumbDrawable);
        seekBar.setThumbOffset(14);
    }

    /**
     * Replaces the icon of the kind named by attrValue. The favourite icon goes into the
     * empty-state layout and every other kind goes into the icon row, so calling again with the
     * same kind never duplicates it. Unknown names are ignored, and a null attrValue throws
     * NullPointerException, as a switch on a String does.
     */
    public void setIcon(int res, String attrValue) {

        switch (attrValue) {
            case "FavouriteIcon":
                if (this.favouriteIconView != null) {
                    this.emptyStateLayout.removeView(this.favouriteIconView);
                }
                this.favouriteIconView = new ImageView(context);
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The side of the favourite icon follows rightAlign; only the left-side placement
                // gets a 5 px left margin.
                if (this.rightAlign) {
                    relativeParams.addRule(11);
                } else {
                    relativeParams.addRule(9);
                    relativeParams.leftMargin = 5;
                }
                relativeParams.addRule(15);
                this.favouriteIconView.setLayoutParams(relativeParams);
                this.favouriteIconView.setImageDrawable(DrawableUtils.getDrawable(res, context.getApplicationContext()));
                this.emptyStateLayout.addView(favouriteIconView);
                break;

            // The remaining kinds share one pattern: a wrap-content ImageView with 2 px horizontal
            // padding, appended to the icon row in call order.
            case "VoicemailIcon":
                if (this.voicemailIconView != null) {
                    this.iconsLayout.removeView(this.voicemailIconView);
                }
                this.voicemailIconView = new ImageView(context);

                this.voicemailIconView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
                this.voicemailIconView.setImageDrawable(DrawableUtils.getDrawable(res, context.getApplicationContext()));
                this.voicemailIconView.setPadding(2, 0, 2, 0);
                this.iconsLayout.addView(this.voicemailIconView);
                break;

            case "forwardIcon":
                if (this.forwardIconView != null) {
                    this.iconsLayout.removeView(this.forwardIconView);
                }
                this.forwardIconView = new ImageView(context);
                this.forwardIconView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
                this.forwardIconView.setImageDrawable(DrawableUtils.getDrawable(res, context.getApplicationContext()));
                this.forwardIconView.setPadding(2, 0, 2, 0);
                this.iconsLayout.addView(this.forwardIconView);
                break;

            case "fbIcon":
                if (this.facebookIconView != null) {
                    this.iconsLayout.removeView(this.facebookIconView);
                }
                this.facebookIconView = new ImageView(context);
                this.facebookIconView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
                this.facebookIconView.setImageDrawable(DrawableUtils.getDrawable(res, context.getApplicationContext()));
                this.facebookIconView.setPadding(2, 0, 2, 0);
                this.iconsLayout.addView(this.facebookIconView);
                break;

            case "twitterIcon":
                if (this.twitterIconView != null) {
                    this.iconsLayout.removeView(this.twitterIconView);
                }
                this.twitterIconView = new ImageView(context);
                this.twitterIconView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
                this.twitterIconView.setImageDrawable(DrawableUtils.getDrawable(res, context.getApplicationContext()));
                this.twitterIconView.setPadding(2, 0, 2, 0);
                this.iconsLayout.addView(this.twitterIconView);
                break;
            case "ivIcon":
                if (this.ivIconView != null) {
                    this.iconsLayout.removeView(this.ivIconView);
                }
                this.ivIconView = new ImageView(context);
                this.ivIconView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
                this.ivIconView.setImageDrawable(DrawableUtils.getDrawable(res, context.getApplicationContext()));
                this.ivIconView.setPadding(2, 0, 2, 0);
                this.iconsLayout.addView(this.ivIconView);
                break;
            case "ivBlogsIcon":
                if (this.ivBlogsIconView != null) {
                    this.iconsLayout.removeView(this.ivBlogsIconView);
                }
                this.ivBlogsIconView = new ImageView(context);
                this.ivBlogsIconView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
                this.ivBlogsIconView.setImageDrawable(DrawableUtils.getDrawable(res, context.getApplicationContext()));
                this.ivBlogsIconView.setPadding(2, 0, 2, 0);
                this.iconsLayout.addView(this.ivBlogsIconView);
                break;
            default:
                break;
        }
    }

    /**
     * Empties only the icon row; the favourite icon in the empty-state layout stays. The cached
     * icon fields remain set, and setIcon removes them again harmlessly before adding a new one.
     */
    public void clearIcons() {
        this.iconsLayout.removeAllViews();

    }

    /**
     * Moves the position by a signed number of seconds, clamped to the range 0 to the message
     * length. If the message was playing, playback restarts there.
     */
    public void seekByOffset(SeekBar seekBar, final int offsetSeconds) {
        int targetProgress = seekBar.getProgress() + offsetSeconds * 1000;
        int limit = message != null ? message.duration * 1000 : seekBar.getMax();
        // For example, progress 3000 with offset -5 gives -2000, which clamps to 0. Progress 9000
        // with +5 and a 10-second message gives 14000, which clamps to 10000.
        final int newProgress = Math.max(0, Math.min(targetProgress, limit));
        // Checked before the player is restarted; when not playing, only the saved second and the
        // time text change here.
        boolean playing = isPlayingLocalPath(message != null ? message.getMessageLocalPath() : null);
        if (message != null) {
            message.setVoicePlayDuration(newProgress / 1000);
            playingMessage = message;
        }
        // The restart mirrors onStopTrackingTouch: play from the saved second, show the playing
        // icons and rebuild the updater so that it drives the thumb.
        if (playing && handler != null) {
            int voicePlayDuration = message != null ? message.getVoicePlayDuration() : 0;
            AudioPlayer.getInstance().play(Engine.getInstance().getConfigurationReader().getPlaybackSource(), voicePlayDuration, getContext());
            playPauseButton.setImageDrawable(pauseIcon);
            skipBackButton.setVisibility(View.VISIBLE);
            skipForwardButton.setVisibility(View.VISIBLE);
            scheduleProgressUpdates(handler, false);
            handler.post(progressUpdater);
        }
        progressTimeView.setText(Common.formatDuration(newProgress / 1000));
    }
}
