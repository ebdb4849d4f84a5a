/*
 * Draws a play/pause voice bar for a greeting and keeps it in step with the shared AudioPlayer
 * singleton. Playback is started by startPlayback or bindPlayback, which build a Runnable in
 * setupProgressUpdater. That Runnable re-posts itself on the supplied Handler, copying the
 * player's position into the seek bar in milliseconds and into the time label in seconds. When the
 * player stops, it posts resetRunnable to restore the idle display. The Handler given to
 * setupProgressUpdater is remembered, so releasePlayer and the seek listener can cancel or restart
 * polling later. A static pendingUpdater holds the newest updater across all instances, and icon
 * changes are followed by updateIconTint so the theme colour carries over.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welravo.instavoice.R;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.Common;

/**
 * Voice bar component for greeting playback.
 */
public class GreetingsVoiceBarComponent extends LinearLayout {

    /**
     * Kept so setGroupMemberNameInAudioBar can create its label view after construction.
     */
    Context context;
    View rootView;
    public TextView progressTimeText;
    /**
     * Whole seconds of the last polled position, set back to 0 when playback ends; resetPlayback
     * and applyTheme read it to decide what to show.
     */
    int playedSeconds = 0;
    /**
     * Default used until setTotalPlayDuration or bindPlayback supplies the real length.
     */
    int totalDurationSeconds = 60;
    private View playerBaseView;
    public SeekBar seekBar;
    public ImageButton playPauseButton;
    /**
     * Null until setupProgressUpdater stores the handler; releasePlayer and the seek listener skip
     * their handler work while it is null.
     */
    private Handler handler = null;
    private VoiceBarStyles themeHelper = null;
    /**
     * Stays 0 until applyTheme copies the style's icon colour; updateIconTint and the download
     * spinner filter both use it.
     */
    private int tintColor = 0;
    private ProgressBar downloadProgressBar;
    private LinearLayout iconsLayout;
    private Drawable downloadIcon = null;
    private Drawable playIcon = null;
    private Drawable pauseIcon = null;

    /**
     * Compared with AudioPlayer.currentId in isPlayingAudio, so a bar reacts only when the shared
     * player holds its own audio.
     */
    private String currentAudioId = null;
    private boolean resetIconPending;
    /**
     * Static, so it is shared by every bar: it holds the most recently created progressUpdater of
     * any instance, letting a new setup remove it from the handler first.
     */
    private static Runnable pendingUpdater;

    public GreetingsVoiceBarComponent(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public int getPlayedDurationInSeconds() {
        return playedSeconds;
    }

    public int getProgressBarCount() {
        return playedSeconds;
    }

    public int getTotalPlayDuration() {
        return totalDurationSeconds;
    }

    /**
     * Only VISIBLE also tints the spinner and swaps the button to the download icon; any other
     * value just changes visibility and leaves the current icon alone.
     */
    public void setDownloadProgressBarVisibility(int p_visibility) {
        if (p_visibility == View.VISIBLE) {
            downloadProgressBar.getIndeterminateDrawable().setColorFilter(
                    tintColor, PorterDuff.Mode.MULTIPLY);
            playPauseButton.setImageDrawable(downloadIcon);
            updateIconTint();
        }
        downloadProgressBar.setVisibility(p_visibility);
    }

    /**
     * Keeps at most one italic name label, found by the GRP_MEM_NAME tag: an existing label is
     * updated, a missing one is created, and a null name removes it.
     */
    public void setGroupMemberNameInAudioBar(String p_memberName) {
        if (p_memberName != null) {
            if (iconsLayout.findViewWithTag("GRP_MEM_NAME") != null) {
                TextView grpMemberTextView = (TextView) iconsLayout
                        .findViewWithTag("GRP_MEM_NAME");
                grpMemberTextView.setText(p_memberName);
            } else {
                TextView tv = new TextView(context);
                tv.setTypeface(null, Typeface.ITALIC);
                tv.setTextSize(8);
                tv.setTag("GRP_MEM_NAME");
                tv.setGravity(Gravity.TOP
                        | Gravity.RIGHT);
                tv.setTextColor(VoiceBarStyles.trolleyGray);
                tv.setSingleLine(true);
                tv.setText(p_memberName);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(params);
                iconsLayout.addView(tv);
            }
        } else {
            if (iconsLayout.findViewWithTag("GRP_MEM_NAME") != null) {

                iconsLayout.removeView(iconsLayout
                        .findViewWithTag("GRP_MEM_NAME"));
            }
        }
    }

    /**
     * Puts the bar into its idle state for a new length: total time in the label, spinner hidden,
     * play icon, seek bar at the start.
     */
    public void setTotalPlayDuration(int p_durationSeconds) {
        this.totalDurationSeconds = p_durationSeconds;
        progressTimeText.setText(Common.formatDuration(totalDurationSeconds));
        downloadProgressBar.setVisibility(View.GONE);
        playPauseButton.setImageDrawable(playIcon);
        updateIconTint();
        seekBar.setProgress(0);
        invalidate();
    }

    /**
     * Filled by the updater as getDuration times 1000; getPosition is used unscaled, so the seek
     * bar's max and progress share millisecond units, e.g. a duration of 45 gives a max of 45000.
     */
    int totalDurationMs = 0;
    /**
     * Posted by the updater once the player is no longer playing; it restores the play icon, zero
     * progress and the total time.
     */
    Runnable resetRunnable = new Runnable() {

        @Override
        public void run() {
            playPauseButton.setImageDrawable(playIcon);
            updateIconTint();
            seekBar.
                    setProgress(0);
            progressTimeText.setText(Common.formatDuration(totalDurationSeconds));

            // Drops any further queued copy of this Runnable so the reset runs only once per post.
            handler.removeCallbacks(resetRunnable);
        }
    };

    /**
     * Builds the polling Runnable and records the handler. p_deReference true, as from
     * startPlayback, reuses an existing updater; false, as from the seek listener, always builds a
     * new one.
     */
    private void setupProgressUpdater(final Handler p_handler, boolean p_deReference) {
        if (p_handler == null) {
            return;
        }
        // Reuse path: the existing updater is kept, and pendingUpdater and the stored handler are
        // left unchanged.
        if (progressUpdater != null && p_deReference) return;
        // Removes the newest updater of any bar from this handler, so a bar that was polling on it
        // stops before this one starts.
        if (pendingUpdater != null) p_handler.removeCallbacks(pendingUpdater);
        final AudioPlayer ap = AudioPlayer.getInstance();
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                totalDurationMs = ap.getDuration() * 1000;
                seekBar.setMax(totalDurationMs);
                int playedDurationMs = ap.getPosition();
                // Integer division truncates, e.g. 12750 ms gives 12 seconds.
                playedSeconds = (playedDurationMs) / 1000;
                seekBar.setProgress(playedDurationMs);
                System.out.println("Runnable : TotalDuartion : "
                        + totalDurationMs + " PlayedDuration : " + playedDurationMs);
                System.out.println("Runnable : mpTotalDuration - "
                        + totalDurationMs + " mpPlayedDuration - "
                        + playedDurationMs);
                // Once the player stops, polling ends and the display is reset through
                // resetRunnable instead of another self-post.
                if (!ap.isPlaying()) {
                    playedSeconds = 0;
                    p_handler.removeCallbacks(progressUpdater);
                    p_handler.post(resetRunnable);
                } else {
                    progressTimeText.setText(Common.formatDuration(playedSeconds));
                    playPauseButton.setImageDrawable(pauseIcon);
                    // Re-posted with no delay, so while playing the bar is refreshed on every pass
                    // of the handler's queue.
                    p_handler.post(progressUpdater);
                }
                updateIconTint();
            }
        };
        // Recorded statically so the next setup on any bar, or releasePlayer, can cancel this
        // updater.
        pendingUpdater = progressUpdater;
        this.handler = p_handler;
    }

    Runnable progressUpdater = null;

    /**
     * Inflates the layout into this view and caches the child views and the three icons; every
     * other method relies on these fields, so each constructor calls this first.
     */
    private void initViews(Context context) {
        rootView = inflate(context, R.layout.greetings_voice_bar_layout, this);
        playerBaseView = rootView.findViewById(R.id.audio_player_base_view);
        seekBar = rootView.findViewById(R.id.audio_player_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekListener());
        playPauseButton = (ImageButton) rootView
                .findViewById(R.id.audio_player_controller_play_pause);
        progressTimeText = rootView.findViewById(R.id.progress_time);
        downloadProgressBar = rootView.findViewById(R.id.download_progress_bar);
        iconsLayout = rootView.findViewById(R.id.ll_icons);
        RelativeLayout afterBerEmptyLyt = rootView.findViewById(R.id.after_ber_empty_lyt);

        playIcon = ContextCompat.getDrawable(
                context, R.drawable.play_audio_gray_icon);
        pauseIcon = ContextCompat.getDrawable(
                context, R.drawable.pause_audio_gray_icon);
        downloadIcon = ContextCompat.getDrawable(
                context, R.drawable.download_audio_gray_icon);
        themeHelper = VoiceBarStyles.getInstance(context);
    }

    private void updateIconTint() {
        // mutate() gives this button its own drawable state, so the colour filter does not tint
        // other views that use the same icon resource.
        playPauseButton.getDrawable().mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Reads the boolean right_align attribute from the app namespace; attrs must be non-null here
     * because it is used before initViews.
     */
    public GreetingsVoiceBarComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        boolean isRightAligned = attrs.getAttributeBooleanValue(
                "http://schemas.android.com/apk/res-auto", "right_align", false);
        initViews(context);
    }

    /**
     * Marks this bar's audio as current, shows the pause icon and posts the updater. The post
     * happens even when setupProgressUpdater kept an existing updater.
     */
    public void startPlayback(Handler p_handler, String audioMessageId) {
        currentAudioId = audioMessageId;
        playPauseButton.setImageDrawable(pauseIcon);
        updateIconTint();
        setupProgressUpdater(p_handler, true);
        p_handler.post(progressUpdater);
    }

    /**
     * Stops polling and shows the play icon, then returns the resume point in seconds. With
     * p_startPlayback true the display rewinds and 0 is returned. Otherwise a position inside the
     * track is kept, e.g. 20 of 60 seconds leaves the label at 20 seconds and the seek bar at
     * 20000. A position of 0 or past the end rewinds instead.
     */
    public int resetPlayback(Handler p_handler, boolean p_startPlayback) {
        if (progressUpdater != null) {
            p_handler.removeCallbacks(progressUpdater);
        }
        playPauseButton.setImageDrawable(playIcon);
        updateIconTint();
        if (p_startPlayback) {
            progressTimeText.setText(Common.formatDuration(totalDurationSeconds));
            seekBar.setProgress(0);
            return 0;
        } else {
            if (playedSeconds != 0 && playedSeconds <= totalDurationSeconds) {
                progressTimeText.setText(Common.formatDuration(playedSeconds));
                seekBar.setProgress(playedSeconds * 1000);
            } else {
                progressTimeText.setText(Common.formatDuration(totalDurationSeconds));
                seekBar.setProgress(0);
                playedSeconds = 0;

            }
        }
        return playedSeconds;
    }

    public void applyTheme(int audioBarTheme) {
        // The style's iconColor becomes tintColor for the button, the time text and the seek bar's
        // secondary layer.
        VoiceBarStyles.BarStyle barStyle = themeHelper.createStyle(audioBarTheme, false);
        tintColor = barStyle.iconColor;
        // When set, the play icon is forced for this one call and the flag is cleared.
        if (resetIconPending) {
            playPauseButton.setImageDrawable(playIcon);
            resetIconPending = false;
        } else {
            // Show the pause icon only while playback is part-way through
            int playedSeconds = this.playedSeconds;
            if (playedSeconds > 0 && playedSeconds < totalDurationSeconds
                    && isPlayingAudio(currentAudioId)) {
                playPauseButton.setImageDrawable(pauseIcon);
            } else {
                playPauseButton.setImageDrawable(playIcon);
            }
        }
        updateIconTint();
        progressTimeText.setTextColor(barStyle.iconColor);
        // The background resource and the seek bar colours come from the same style, so one call
        // re-skins the whole bar.
        playerBaseView.setBackgroundResource(barStyle.backgroundRes);
        tintSeekBar(seekBar, barStyle);

    }

    /**
     * Stops the shared player. If a handler was recorded, it freezes the display at the current
     * position through resetPlayback(false) and removes both this bar's updater and the static
     * one.
     */
    public void releasePlayer() {
        AudioPlayer player = AudioPlayer.getInstance();
        player.stop();
        if (handler != null) {
            resetPlayback(handler, false);
            if (progressUpdater != null) {
                handler.removeCallbacks(progressUpdater);
            }
            if (pendingUpdater != null) {
                handler.removeCallbacks(pendingUpdater);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the static reference only when it still points at this bar's updater, leaving
        // another bar's newer registration intact.
        if (pendingUpdater == progressUpdater) {
            pendingUpdater = null;
        }
    }

    /**
     * True only for a non-empty id that matches the shared player's current id while that player
     * is playing.
     */
    public boolean isPlayingAudio(String audioMessageId) {
        return !TextUtils.isEmpty(audioMessageId)
                && audioMessageId.equals(AudioPlayer.currentId)
                && AudioPlayer.getInstance().isPlaying();
    }

    /**
     * While the user drags the bar, playback of this bar's audio is paused; on release it resumes
     * from the chosen second.
     */
    private class SeekListener implements SeekBar.OnSeekBarChangeListener {
        private boolean wasPlaying = false;

        @Override
        public void onProgressChanged(SeekBar p_seekBar, int p_progress,
                                      boolean p_fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar p_seekBar) {
            System.out.println("SeekBarChangeListener : onStartTrackingTouch");
            String playingAudioId = (currentAudioId != null) ? currentAudioId : null;
            // Remembered between start and stop of the drag, so only a bar that was playing
            // resumes after the drag.
            wasPlaying = isPlayingAudio(playingAudioId);
            if (wasPlaying) {
                releasePlayer();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar p_seekBar) {
            System.out.println("SeekBarChangeListener : onStopTrackingTouch");
            int seekBarProgress = p_seekBar.getProgress();
            // Seek bar progress is in milliseconds, e.g. 30500 becomes 30 seconds.
            int sec = seekBarProgress / 1000;
            System.out.println("SeekBarChangeListener : onStopTrackingTouch : seekBarProgress : " + sec);
            if (wasPlaying && handler != null) {
                int totalDuration = totalDurationMs;
                AudioPlayer.getInstance().seekTo(0, sec, getContext());
                playPauseButton.setImageDrawable(pauseIcon);
                updateIconTint();
                // False forces a new updater, because releasePlayer during the drag removed the
                // previous one from the handler.
                setupProgressUpdater(handler, false);
                handler.post(progressUpdater);
            }
            // The label shows the dragged position whether or not playback resumed.
            progressTimeText.setText(Common.formatDuration(sec));
        }
    }

    /**
     * Cancels this bar's polling, then sets the id and total length and shows the pause icon
     * before handing off to startPlayback.
     */
    public void bindPlayback(String audioMessageId, Handler handler, int durationInSeconds) {
        handler.removeCallbacks(progressUpdater);
        currentAudioId = audioMessageId;
        totalDurationSeconds = durationInSeconds;
        progressTimeText.setText(Common.formatDuration(totalDurationSeconds));
        seekBar.setProgress(playedSeconds);
        playPauseButton.setImageDrawable(pauseIcon);
        updateIconTint();
        invalidate();
        startPlayback(handler, audioMessageId);
    }

    /**
     * Tints the seek bar from the style with SRC_ATOP. If the progress drawable is layered,
     * progress uses textColor, secondary progress uses iconColor and the background uses
     * strokeColor. Otherwise the whole drawable gets textColor.
     */
    public void tintSeekBar(SeekBar seekBar, VoiceBarStyles.BarStyle barStyle) {
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
        final int sdk = android.os.Build.VERSION.SDK_INT;
        LayerDrawable layerDrawable = null;
        Drawable progress = null;
        Drawable secondaryProgress = null;
        Drawable background = null;

        // get layers and assign proper colors
        if (seekBar.getProgressDrawable() instanceof LayerDrawable) {
            layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
            progress = layerDrawable
                    .findDrawableByLayerId(android.R.id.progress);
            secondaryProgress = layerDrawable
                    .findDrawableByLayerId(android.R.id.secondaryProgress);
            background = layerDrawable
                    .findDrawableByLayerId(android.R.id.background);

            progress.setColorFilter(barStyle.textColor, mode);
            secondaryProgress.setColorFilter(barStyle.iconColor, mode);
            background.setColorFilter(barStyle.strokeColor, mode);

            // The filtered layers are set back by id so the layer drawable holds the tinted
            // versions.
            layerDrawable.setDrawableByLayerId(android.R.id.progress, progress);
            layerDrawable.setDrawableByLayerId(android.R.id.secondaryProgress,
                    secondaryProgress);
            layerDrawable.setDrawableByLayerId(android.R.id.background,
                    background);

        } else {
            this.seekBar.getProgressDrawable().
                    setColorFilter(barStyle.textColor, mode);
        }

        // thumb - the scroller
        if (sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            seekBar.getThumb().setColorFilter(barStyle.textColor,
                    mode);
        } else {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            final int thumbHeight = 12;
            final int thumbWidth = 12;
            shape.setSize(thumbHeight, thumbWidth);
            shape.setColor(barStyle.textColor);

            seekBar.setThumb(shape);
            final int thumbOffset = 14;
            seekBar.setThumbOffset(thumbOffset);
        }

    }

}
