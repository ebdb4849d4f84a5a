package com.welravo.instavoice.utility;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.views.PlaybackListener;

import java.io.IOException;

/**
 * The one player for voice messages and greetings. Only one file plays at a time: starting a file
 * stops the previous one. The path of the file playing is published in currentPath,
 * currentFilePath and currentId, which the voice bars compare with their own file.
 *
 * A route says where the sound goes: 0 the loudspeaker (music stream), 1 the earpiece, 2 a call
 * headset (voice call stream), 3 a wired headset (music stream). Positions are in milliseconds
 * and durations in seconds.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public static String currentPath;
    public static String currentFilePath;
    public static String currentId;
    /** The last file played; kept after playback stops so it can be resumed. */
    public static String lastPath;

    private static AudioPlayer instance;

    private MediaPlayer mediaPlayer;
    private Context context;
    private int route = 0;
    private int startPosition;
    private boolean prepared;
    private boolean paused;
    private PlaybackListener playbackListener;
    private StatusListener listener;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * Plays the file on the last route used, from startSeconds.
     */
    public void play(String path, int startSeconds, Context context) {
        play(route, path, startSeconds * 1000, context);
    }

    /**
     * Plays the file on the route, from startMillis. Playback begins once the file is prepared.
     */
    public void play(int route, String path, int startMillis, Context context) {
        stop();
        if (path == null) {
            return;
        }
        this.route = route;
        this.context = context != null ? context.getApplicationContext() : null;
        this.startPosition = Math.max(0, startMillis);
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        currentPath = path;
        currentFilePath = path;
        currentId = path;
        lastPath = path;
        try {
            applyRoute(player, route);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException | SecurityException e) {
            if (Engine.loggingEnabled) {
                Engine.getInstance().getAppLogger().error("AudioPlayer : cannot play " + path + " : " + e);
            }
            release();
            notifyStatus("playback_error", false);
        }
    }

    public void startPlayback(int route, String path, int startMillis, Activity activity) {
        play(route, path, startMillis, activity);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        if (startPosition > 0 && startPosition < mp.getDuration()) {
            mp.seekTo(startPosition);
        }
        mp.start();
        paused = false;
        if (playbackListener != null) {
            playbackListener.onStarted(mp);
        }
        notifyStatus("playback_started", true);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        if (playbackListener != null) {
            playbackListener.onCompletion(mp);
        }
        release();
        notifyStatus("playback_completed", true);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (playbackListener != null) {
            playbackListener.onError(mp, what, extra);
        }
        if (mp == mediaPlayer) {
            release();
        }
        notifyStatus("playback_error", false);
        return true;
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * A file is loaded, playing or paused.
     */
    public boolean isConnected() {
        return mediaPlayer != null;
    }

    public boolean isPaused() {
        return mediaPlayer != null && prepared && paused;
    }

    /**
     * A file is loaded but not yet ready to play.
     */
    public boolean isPending() {
        return mediaPlayer != null && !prepared;
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    /**
     * Stops playback and forgets the file.
     */
    public void stop() {
        if (mediaPlayer != null) {
            try {
                if (prepared && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                // released or never prepared
            }
            release();
        }
    }

    public void reset() {
        stop();
        startPosition = 0;
    }

    public void release() {
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        prepared = false;
        paused = false;
        currentPath = null;
        currentFilePath = null;
        currentId = null;
        if (player != null) {
            player.release();
            if (context != null) {
                ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                        .abandonAudioFocus(null);
            }
        }
    }

    /**
     * Moves the playing file to the position, in milliseconds.
     */
    public void seekTo(int positionMillis, Context context) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(Math.max(0, positionMillis));
        } else {
            startPosition = Math.max(0, positionMillis);
        }
    }

    /**
     * Moves the playing file to the position in seconds. offsetMillis is added to it.
     */
    public void seekTo(int offsetMillis, int seconds, Context context) {
        seekTo(offsetMillis + seconds * 1000, context);
    }

    /**
     * Sets the route for the next file. The stream type of a loaded file only changes when it is
     * prepared again: use switchRoute for the file playing.
     */
    public void setAudioRoute(int route, Context context) {
        this.route = route;
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        if (mediaPlayer != null && !prepared) {
            applyRoute(mediaPlayer, route);
        } else {
            applySpeaker(route);
        }
    }

    /**
     * Restarts the playing file on the new route from where it is.
     */
    public void switchRoute(int route, Activity activity) {
        String path = currentPath;
        if (path == null) {
            setAudioRoute(route, activity);
            return;
        }
        int position = getPosition();
        play(route, path, position, activity);
    }

    public int getPosition() {
        try {
            return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public int getCurrentPosition() {
        return getPosition();
    }

    /**
     * The length of the loaded file in whole seconds, 0 when none is ready.
     */
    public int getDuration() {
        try {
            return mediaPlayer != null && prepared ? mediaPlayer.getDuration() / 1000 : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public int getDurationSeconds() {
        return getDuration();
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /**
     * The listener is told "playback_started", "playback_completed" and "playback_error".
     */
    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    private void notifyStatus(String event, boolean success) {
        if (listener != null) {
            listener.onStatusChanged(event, success);
        }
    }

    private void applyRoute(MediaPlayer player, int route) {
        switch (route) {
            case 1:
                player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                break;
            case 2:
                player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                break;
            default:
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                break;
        }
        applySpeaker(route);
    }

    private void applySpeaker(int route) {
        if (context == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        if (mediaPlayer != null) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        if (route == 0) {
            audioManager.setSpeakerphoneOn(true);
        } else if (route == 1 || route == 2) {
            audioManager.setSpeakerphoneOn(false);
        }
    }
}
