/*
 * Implemented by a playback owner so ProximityScreenController can query its player, message and
 * state.
 */
package com.welravo.instavoice.utility;

import android.media.MediaPlayer;

public interface PlaybackHost {
	boolean isActive();
	MediaPlayer getMediaPlayer();
	AudioPlayer getCurrentMessage();
	String getMessagePath();
	int getPlayerState();
	boolean isPlaybackEnabled();
}
