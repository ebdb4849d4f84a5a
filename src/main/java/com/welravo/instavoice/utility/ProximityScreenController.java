/*
 * Uses the proximity sensor to move voice message playback between loudspeaker and earpiece and to
 * darken the screen while the device is held near. onSensorChanged learns the near value from the
 * smallest reading seen. On a near reading it routes audio to the voice call stream, either
 * switching the host's current AudioPlayer or restarting the host's MediaPlayer, and then turns
 * the screen off. A later far reading may route the player back to the speaker, calls resumeHost
 * and restores the screen. Call startListening() after construction and stopListening() at the
 * end; after that sensorManager is null and startListening() cannot be used again.
 */
package com.welravo.instavoice.utility;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;

public class ProximityScreenController implements SensorEventListener {
    private BaseActivity activity;
    private PowerManager powerManager = null;
    /**
     * Static, so it is shared by all instances: -1 before any reading and again after
     * stopListening, 0 far, 1 near.
     */
    public static int proximityState = -1;
    private Sensor proximitySensor;
    private SensorManager sensorManager;
    private PlaybackHost playbackHost;
    /**
     * Proximity screen-off wake lock used on API 21 and above. turnScreenOff makes it
     * non-reference-counted, so one release() frees it.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * This is the smallest distance seen so far, or -1 before the first reading. A reading at or
     * below it, and below the sensor's maximum range, counts as near, so the near value is learned
     * from the sensor itself.
     */
    private float minReading = -1.0f;
    private Window window = null;
    /**
     * Used only by the window paths below API 21; each use re-reads the window attributes.
     */
    private WindowManager.LayoutParams windowParams;

    /**
     * Looks up the sensor and power services and creates the wake lock immediately; the sensor is
     * not registered until startListening().
     */
    public ProximityScreenController(BaseActivity activity,
            PlaybackHost playbackHost) {
        this.activity = activity;
        this.sensorManager = (SensorManager) this.activity
                .getSystemService(Context.SENSOR_SERVICE);
        this.proximitySensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_PROXIMITY);
        this.powerManager = (PowerManager) this.activity
                .getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager
                .newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                        "SensorRead");
        this.playbackHost = playbackHost;
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {

    }

    private void turnScreenOff() {
        // Below API 21 the screen is dimmed to brightness 0 and touches are blocked through window
        // flags while the display stays on. From API 21 the proximity wake lock turns the display
        // off instead.
        if (Build.VERSION.SDK_INT < 21) {
            if (window == null) {
                window = this.activity.getWindow();
            }
            windowParams = null;
            windowParams = window.getAttributes();
            windowParams.screenBrightness = 0;
            window.setAttributes(windowParams);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            // Acquiring only when the lock is not held keeps repeated near readings from stacking
            // acquisitions.
            if (wakeLock == null || wakeLock.isHeld()) {

            } else {
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire();
            }
        }
    }

    private void restoreScreen() {
        if (Build.VERSION.SDK_INT < 21) {
            if (window == null) {
                window = this.activity.getWindow();
            }
            windowParams = null;
            windowParams = window.getAttributes();
            // A value of -1 returns brightness control to the user's setting, undoing the 0 set by
            // turnScreenOff.
            windowParams.screenBrightness = -1;
            window.setAttributes(windowParams);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            // The lock is released only when held, so a second call does nothing.
            if (wakeLock == null || !wakeLock.isHeld()) {

            } else {
                wakeLock.release();
            }
        }

    }

    /**
     * When proximity is ignored nothing changes, including the screen. Otherwise the shared state
     * is set to near before routing, so a repeated near reading is filtered by the proximityState
     * != 1 check. In playback mode 0 with a current message, only a playing AudioPlayer is
     * switched. Otherwise the host's MediaPlayer is moved to route 1 and reloaded from
     * getMessagePath(), with getPlayerState() passed as the seek position.
     */
    private void onNearProximity() {
        if (Common.isProximityIgnored(activity)) {
            return;
        }
        final AudioPlayer audioPlayer = playbackHost.getCurrentMessage();
        proximityState = 1;
        if (audioPlayer != null && playbackHost.isPlaybackEnabled()
                && Engine.getInstance().getSettings().getPlaybackMode() == 0) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.switchRoute(proximityState, this.activity);
            }
        } else {
            setAudioRoute(playbackHost.getMediaPlayer(), proximityState);
            playVoiceMessage(playbackHost.getMediaPlayer(),
                    playbackHost.getMessagePath(),
                    playbackHost.getPlayerState());
        }
        turnScreenOff();
    }

    /**
     * Only calls the host's isActive(); the boolean it returns is not read here.
     */
    private void resumeHost() {
        playbackHost.isActive();
    }

    /**
     * Depends on sensorManager from the constructor; after stopListening() it is null.
     */
    public void startListening() {
        sensorManager.registerListener(this, proximitySensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Restores the screen, resets the shared state, releases the wake lock and drops every
     * reference. Later sensor events return early because activity is null.
     */
    public void stopListening() {
        // window is set only on the paths below API 21, so on API 21 and above restoreScreen is
        // skipped here and the wake lock release further down covers that case.
        if (window != null) {
            restoreScreen();
        }
        proximityState = -1;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, proximitySensor);
        }
        sensorManager = null;
        proximitySensor = null;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
        powerManager = null;
        activity = null;
        playbackHost = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Any event moves the shared state from unset to far, even before the sensor type and
        // activity checks.
        if (proximityState == -1) {
            proximityState = 0;
        }
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            if (activity == null) {
                return;
            }
            // The first reading becomes the minimum, but only a reading below the sensor's maximum
            // range counts as near. With readings 5 and then 0, the minimum drops to 0.
            if (minReading == -1)
                minReading = event.values[0];
            else {
                if (event.values[0] < minReading) {
                    minReading = event.values[0];
                }
            }

            // Near needs all three conditions: at or below the learned minimum, below the sensor's
            // maximum range, and not already near. With a maximum range of 5, readings 5, 0, 5
            // give far (5 is not below 5), then near, then far again through the else branch.
            if (event.values[0] <= minReading
                    && event.values[0] < event.sensor.getMaximumRange() && proximityState != 1) {
                if (playbackHost != null && playbackHost.isPlaybackEnabled()) {
                    onNearProximity();
                } else {
                    // With no host, or with playback disabled, a near reading only drops a held
                    // wake lock and leaves proximityState unchanged.
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
            } else {
                // The far branch runs only while proximityState is 1 and proximity is not ignored.
                if (!Common.isProximityIgnored(activity) && proximityState == 1) {
                    proximityState = 0;
                    if (playbackHost != null && playbackHost.isPlaybackEnabled()) {
                        // In playback mode 0 with a current message the route is left as is;
                        // otherwise the MediaPlayer is moved to route 0 first.
                        if (playbackHost.getCurrentMessage() != null
                                && playbackHost.isPlaybackEnabled()
                                && Engine.getInstance().getSettings().getPlaybackMode() == 0) {
                            resumeHost();
                        } else {
                            setAudioRoute(playbackHost.getMediaPlayer(), 0);
                            resumeHost();
                        }
                    }
                    // Runs whenever the far branch is taken, even when the host is null or
                    // playback is disabled.
                    restoreScreen();

                }
            }
        }
    }

    /**
     * Route 0 uses the music stream with the speakerphone on. Route 1 uses the voice call stream
     * with the speakerphone off, and switches to communication mode only if the speaker was on.
     * Route 3 only sets the music stream. Any other value changes nothing beyond requesting focus.
     */
    protected void setAudioRoute(MediaPlayer player_, int route) {
        if (player_ != null) {
            // activity must be non-null here, which holds until stopListening(). A null player
            // skips everything, including the focus request.
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // Transient focus is requested with no focus listener on every call, before the route
            // switch.
            audioManager.requestAudioFocus(null,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            switch (route) {
                case 0:
                    player_.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    if (!audioManager.isSpeakerphoneOn()) {
                        audioManager.setSpeakerphoneOn(true);
                    }
                    if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                    }
                    break;

                case 1:
                    player_.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                    if (audioManager.isSpeakerphoneOn()) {
                        audioManager.setSpeakerphoneOn(false);
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    }
                    break;
                case 3:
                    player_.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    break;
            }
        }
    }

    /**
     * Registers a listener that starts playback and then seeks to position once the player reports
     * it is prepared; nothing plays if that callback never fires.
     */
    public void startWhenPrepared(MediaPlayer player_, final int position) {
        if (player_ == null) {
            return;
        }
        player_.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp == null) {
                    return;
                }
                // The 20 ms pause happens only when logging is enabled, on the thread that
                // delivers the prepared callback.
                if (Engine.loggingEnabled) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mp.start();
                mp.seekTo(position);
            }
        });
    }


    public void playVoiceMessage(MediaPlayer player_, String messagePath,
            int seekPosition) {
        // A null player or path returns before reset(), leaving the player as it was.
        if (player_ == null || messagePath == null) {
            return;
        }
        try {
            // MediaPlayer needs reset(), then setDataSource(), then prepare() to load a new file,
            // and prepare() blocks. A failure at any step is logged and printed, and the player
            // stays in whatever state the failing call left it.
            player_.reset();
            player_.setDataSource(messagePath);
            player_.prepare();
            startWhenPrepared(player_, seekPosition);
        } catch (Exception e) {
            if (Engine.loggingEnabled)
                WelravoApp
                        .getAppCore()
                        .logError("mediaPlayer : playVoicMsg() :caught IllegalArgumentException");
            e.printStackTrace();
        }
    }

}
