package com.welravo.instavoice.views;

import android.media.MediaPlayer;

/**
 * Told by the shared AudioPlayer when playback starts, completes or fails.
 */
public interface PlaybackListener {

    void onStarted(MediaPlayer mp);

    void onCompletion(MediaPlayer mp);

    void onError(MediaPlayer mp, int what, int extra);
}
