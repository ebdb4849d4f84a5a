/*
 * Wraps one liblinphone Core behind a static instance and drives the phone's audio, ringing,
 * vibration and proximity screen-off around SIP calls. createAndStart builds the manager, copies
 * bundled raw files into the app files directory, creates and starts the core, and schedules a 20
 * ms Timer whose ticks post core.iterate to CoreThread. destroyInstance cancels that timer and
 * clears the instance, after which getInstance throws and getCoreIfAvailable returns null. Core
 * callbacks arrive in onCallStateChanged and onGlobalStateChanged, which switch audio mode, audio
 * focus, ringing and routing as calls start and end. Static fields let setGsmIdle block and pause
 * SIP calls while a GSM call runs and restore them afterwards.
 */
package com.welravo.reachme.voip;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.utility.Common;
import com.welravo.reachme.service.VoipService;
import com.welravo.reachme.utils.AppConfig;
import com.welravo.reachme.utils.LogFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.Address;
import org.linphone.core.AuthInfo;
import org.linphone.core.AuthMethod;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.CallParams;
import org.linphone.core.CallStats;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.ConfiguringState;
import org.linphone.core.Content;
import org.linphone.core.Core;
import org.linphone.core.CoreListener;
import org.linphone.core.EcCalibratorStatus;
import org.linphone.core.Event;
import org.linphone.core.Factory;
import org.linphone.core.Friend;
import org.linphone.core.FriendList;
import org.linphone.core.GlobalState;
import org.linphone.core.InfoMessage;
import org.linphone.core.LogCollectionState;
import org.linphone.core.PresenceModel;
import org.linphone.core.ProxyConfig;
import org.linphone.core.PublishState;
import org.linphone.core.RegistrationState;
import org.linphone.core.SubscriptionState;
import org.linphone.core.VersionUpdateCheckResult;
import org.linphone.mediastream.video.capture.hwconf.Hacks;

/**
 * Manager of the low level LibLinphone stuff.<br /> Includes the proximity
 * wake lock and copies resource files to the application private directory
 * when started.
 *
 */
public class VoipManager implements CoreListener, SensorEventListener {
    /**
     * Absolute path of the hold music file. Each constructor call sets it, and startLibLinphone
     * and configureCore both hand it to setPlayFile.
     */
    public static String holdMusicPath;
    /**
     * The one live manager. Only createAndStart sets it and only releaseCore clears it; the static
     * synchronized accessors serialize access to it.
     */
    private static VoipManager instance;
    /**
     * Set by destroyInstance and cleared by the constructor, so getInstance can tell "destroyed"
     * apart from "never created" when instance is null.
     */
    private static boolean destroyed = false;
    private Core core;
    private Context context;
    /**
     * Factory config, passed second to createCore; copyConfigResources rewrites it from
     * linphonerc_factory on every start.
     */
    private String linphoneConfigPath;
    /**
     * Writable config, passed first to createCore. It is seeded from linphonerc_default only when
     * the file does not exist yet, so values saved in it survive restarts.
     */
    private String hiddenLinphoneConfigPath;
    private String lpConfigSchemaPath;
    private String rootCaPath;
    private final String ringbackPath;
    private String filesDir;
    /**
     * Drives core.iterate. It is null before startLibLinphone reaches the schedule call and after
     * releaseCore.
     */
    private Timer iterateTimer;
    /**
     * Created in configureCore once the core reports GlobalState.On. onSensorChanged and
     * setProximityListening(false) dereference it, so both depend on that state having been
     * reached.
     */
    private PowerManager.WakeLock proximityWakeLock;
    private Vibrator vibrator;
    private PowerManager powerManager;

    private AudioManager audioManager;

    /**
     * Static, so it is kept across manager instances; setGsmIdle writes it even when no manager
     * exists.
     */
    public static boolean gsmIdle = true;
    /**
     * When true, startRingtone routes audio to the speaker and returns without playing a tone or
     * vibrating.
     */
    private boolean routeToSpeakerRequested = false;
    /**
     * Lets requestAudioFocus ask only once. It is reset when the last call ends with focus held,
     * and playReconnectingTone forces it false to ask again on the voice stream.
     */
    private boolean audioFocusGranted;
    /**
     * Last connected network type from ConnectivityManager. The value -1 means none seen yet, so
     * the first connection never triggers the reachability toggle in updateNetworkReachability.
     */
    private int lastNetworkType = -1;
    /**
     * One player shared by the ringtone and the reconnecting tone. While it is non-null, both
     * start methods treat a tone as already playing.
     */
    private MediaPlayer ringtonePlayer;
    /**
     * Call captured when GSM goes busy and resumed when it goes idle; it is static so setGsmIdle
     * can reach it.
     */
    static Call savedPausedCall;
    /**
     * Max-calls value saved by preventSipCalls. The value 0 doubles as "not blocked", which both
     * preventSipCalls and allowSipCalls test.
     */
    private int savedMaxCalls;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * True from startRingtone until stopRinging. onCallStateChanged stops ringing only while this
     * is set.
     */
    private boolean ringing;
    private Resources resources;
    /**
     * The call that caused the ringing; a later state change of this same call stops the ringing.
     */
    private Call ringingCall;
    /**
     * Tracks sensor registration, so setProximityListening never registers twice and never
     * unregisters when nothing is registered.
     */
    private boolean proximityListening;

    /**
     * Only stores paths and system services: no file is copied and no core exists until
     * startLibLinphone runs, which createAndStart does right after. Resetting destroyed here lets
     * a manager be created again after destroyInstance.
     */
    protected VoipManager(final Context c) {
        LogFiles.ignoreMessage("VoipManager VoipManager()");
        destroyed = false;
        context = c;
        filesDir = c.getFilesDir().getAbsolutePath();

        lpConfigSchemaPath = filesDir + "/re_lpconfig.xsd";

        linphoneConfigPath = filesDir + "/linphonerc";
        hiddenLinphoneConfigPath = filesDir + "/.linphonerc";
        VoipManager.holdMusicPath = filesDir + "/re_hold.mkv";
        this.ringbackPath = filesDir + "/ringback.wav";

        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));

        vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);

        powerManager = (PowerManager) c.getSystemService(Context.POWER_SERVICE);

        sensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        rootCaPath = filesDir + "/rootca.pem";

        resources = c.getResources();
    }

    /**
     * Requests AUDIOFOCUS_GAIN on the given stream with no change listener. Once focus is granted,
     * later calls return at once whatever stream they pass, until audioFocusGranted is cleared. A
     * denied request leaves the flag false, so the next call tries again.
     */
    private void requestAudioFocus(int stream) {
        if (!audioFocusGranted) {
            Log.d("VoipManager", "requestAudioFocus: Requesting audio focus gain");
            int res = audioManager.requestAudioFocus(null, stream,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (Engine.loggingEnabled) {
                Log.d("VoipManager", "Audio focus requested: " + (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "Granted" :
                        "Denied"));
            }
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusGranted = true;
                Log.d("VoipManager", "requestAudioFocus: Requesting audio focus gain granted");
            } else {
                Log.d("VoipManager", "requestAudioFocus: Requesting audio focus gain rejected");
            }
        }
    }

    /**
     * Turns the Bluetooth route off first, then switches the speakerphone on for the speaker or
     * off for the earpiece. routeToSpeaker and routeToEarpiece both come through here.
     */
    public void routeAudio(boolean speaker) {

        if (Engine.loggingEnabled) {
            Log.d("VoipManager", "Routing audio to " + (speaker ? "speaker" : "earpiece") + ", disabling bluetooth audio route");
        }
        LogFiles.ignoreMessage("VoipManager" + "Routing audio to " + (speaker ? "speaker" : "earpiece") + ", disabling bluetooth audio route");

        BluetoothManager.getInstance().disableBluetoothRoute();
        setSpeakerphoneOn(speaker);
    }

    /**
     * Tears down BluetoothManager state; destroyInstance calls it before releasing the core.
     */
    public static void resetBluetoothRoute() {
        BluetoothManager.getInstance().destroy();
    }

    /**
     * Runs before createCore so the config, schema, hold music, root CA and ringback files exist
     * at the paths the core is given. Only the factory config is overwritten each time. The other
     * files are copied only when missing, so an existing file keeps its content even if the
     * bundled resource changes.
     */
    private void copyConfigResources() throws IOException {
        copyRawResourceIfMissing(R.raw.linphonerc_default, hiddenLinphoneConfigPath);
        copyRawResourceToFile(R.raw.linphonerc_factory, new File(linphoneConfigPath).getName());
        copyRawResourceIfMissing(R.raw.re_lpconfig, lpConfigSchemaPath);
        copyRawResourceIfMissing(R.raw.re_hold, holdMusicPath);
        copyRawResourceIfMissing(R.raw.rootca, rootCaPath);
        copyRawResourceIfMissing(R.raw.ringback, ringbackPath);
    }

    /**
     * Does nothing when no manager exists. Otherwise it marks destroyed before releasing, so a
     * later getInstance throws the "already destroyed" message rather than the "not created" one.
     */
    public static synchronized void destroyInstance() {
        if (instance == null) {
            return;
        }
        destroyed = true;
        VoipManager.resetBluetoothRoute();
        instance.releaseCore();
    }

    /**
     * Cancels the iterate timer so no further ticks are scheduled. The finally block then clears
     * core, instance and timer even if cancel throws, and ticks already posted see a null core and
     * skip iterate.
     */
    private void releaseCore() {
        if (Engine.loggingEnabled) {
            Log.d("VoipManager", " doDestroy() called");
        }
        LogFiles.ignoreMessage("VoipManager" + " doDestroy() called ");
        try {
            iterateTimer.cancel();
            if (Engine.loggingEnabled) {
                Log.d("VoipManager", " doDestroy() called 2 " + iterateTimer);
            }
            LogFiles.ignoreMessage("VoipManager" + " doDestroy() called 2 " + iterateTimer);

            core = null;
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            core = null;
            instance = null;
            iterateTimer = null;
        }
    }

    /**
     * Never returns null: with no instance it throws, and the message names destruction when
     * destroyInstance ran and no manager was created since.
     */
    public static final synchronized VoipManager getInstance() {
        if (instance != null) {
            return instance;
        }
        LogFiles.ignoreMessage("VoipManagershould be created before accessed " + destroyed);
        if (destroyed) {
            throw new RuntimeException("VoipManager was already destroyed. Better use getLcIfManagerNotDestroyed and check returned value");
        }
        LogFiles.ignoreMessage("VoipManagershould be created before accessed ");
        throw new RuntimeException("VoipManager should be created before accessed");
    }

    /**
     * Throws as getInstance does when no manager exists. The core it returns can itself be null if
     * startLibLinphone failed before createCore.
     */
    public static final synchronized Core getCore() {
        return getInstance().core;
    }

    /**
     * Variant of getCore that returns null instead of throwing, for callers that may run before
     * createAndStart or after destroyInstance.
     */
    public static synchronized Core getCoreIfAvailable() {
        if (destroyed || instance == null) {
            if (Engine.loggingEnabled) {
                Log.d("VoipManager", "Trying to get linphone core while VoipFcmManager already destroyed or not created");
            }
            return null;
        }
        return getCore();
    }

    public static final boolean isCreated() {
        return instance != null;
    }

    /**
     * Calls the hidden android.media.AudioSystem.setForceUse through reflection with fixed
     * arguments. Each reflection failure is only printed and leaves the route as it was.
     * setSpeakerphoneOn uses this in place of AudioManager on devices that
     * DeviceInfo.isE1003Device matches.
     */
    private void forceSpeakerRoute() {
        try {
            Class AudioSystemClass = Class.forName("android.media.AudioSystem");
            Method setForceUse = AudioSystemClass.getMethod("setForceUse", int.class, int.class);
            setForceUse.invoke(null, 1, 1);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no AudioManager was obtained.
     */
    public boolean isSpeakerphoneOn() {
        return audioManager != null && audioManager.isSpeakerphoneOn();
    }

    public void routeToEarpiece() {
        routeAudio(false);
    }

    public void routeToSpeaker() {
        routeAudio(true);
    }

    /**
     * Skips setMode when the mode is already MODE_IN_COMMUNICATION. onCallStateChanged calls this
     * at outgoing init, on a connected sole incoming call and on streams running, so repeat calls
     * are common.
     */
    public void setCommunicationMode() {
        if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
            if (Engine.loggingEnabled) {
                Log.d("VoipManager", "[AudioManager] already in MODE_IN_COMMUNICATION, skipping...");
            }
            return;
        }
        if (Engine.loggingEnabled) {
            Log.d("VoipManager", "[AudioManager] Mode: MODE_IN_COMMUNICATION");
        }

        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * Does nothing unless BluetoothManager reports Bluetooth available; onCallStateChanged calls
     * this on every incoming ring.
     */
    public void routeAudioToBluetooth() {
        if (BluetoothManager.getInstance().isBluetoothAvailable()) {
            BluetoothManager.getInstance().routeAudioToBluetooth();
        }
    }

    /**
     * Starts a looping ringtone and vibration for an incoming call. Any failure is caught and
     * logged, yet ringing is still set true, so onCallStateChanged can still call stopRinging.
     */
    public synchronized void startRingtone() {
        if (routeToSpeakerRequested) {
            routeToSpeaker();
            return;
        }
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        try {
            // Vibration happens only in vibrate or normal ringer mode. Silent mode skips the
            // vibration but does not skip starting the tone.
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                if (vibrator != null) {
                    // With repeat index 1, the pattern {0, 1000, 1000} means no delay, 1 s on and
                    // 1 s off, then repeating from the on step until stopRinging cancels the
                    // vibrator.
                    long[] pattern = {0, 1000, 1000};
                    vibrator.vibrate(pattern, 1);
                }
            }
            if (ringtonePlayer == null) {
                requestAudioFocus(AudioManager.STREAM_RING);
                ringtonePlayer = new MediaPlayer();
                ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);

                // Looks up a per-contact tone for VoipService.rawCallTo. It returns null when that
                // number is empty, and an empty string when no tone or a bad JSON entry exists.
                String ringtone = getRingtoneUri(VoipService.rawCallTo);


                // A missing or empty per-contact tone, or one that cannot be opened, falls back
                // to the bundled tone_ring resource.
                if (TextUtils.isEmpty(ringtone)) {
                    ringtone = "android.resource://" + this.context.getPackageName() + "/" + R.raw.tone_ring;
                }
                if (Engine.loggingEnabled) {
                    Log.d("VoipManager", "Ringtone : " + ringtone);
                }
                try {
                    ringtonePlayer.setDataSource(context, Uri.parse(ringtone));
                } catch (IOException e) {
                    if (Engine.loggingEnabled) {
                        Log.d("VoipManager", "Cannot set ringtone");
                    }
                    e.printStackTrace();
                    // Retries with the bundled tone; if this also fails, the outer catch logs the
                    // error.
                    ringtonePlayer.setDataSource(context, Uri.parse("android.resource://" + this.context.getPackageName() + "/" + R.raw.tone_ring));
                }
                // Prepares synchronously, then loops until stopRinging stops and releases the
                // player.
                ringtonePlayer.prepare();
                ringtonePlayer.setLooping(true);
                ringtonePlayer.start();
            } else {
                if (Engine.loggingEnabled) {
                    Log.d("VoipManager", "already ringing");
                }
            }
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                Log.d("VoipManager", "cannot handle incoming call exception");
            }
            e.printStackTrace();
        }
        ringing = true;
    }

    /**
     * Stops whatever ringtonePlayer holds, ringtone or reconnecting tone, and clears the field so
     * the next start method creates a new player. The vibration and the ringing flag are left as
     * they are.
     */
    public void stopReconnectingTone() {
        Log.d("VoipManager", "stopReconnectingTone() called");
        try {
            if (ringtonePlayer != null) {
                ringtonePlayer.stop();
                ringtonePlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the ringtone and the vibration. Only on devices that need the Galaxy S hack does this
     * reset the mode to MODE_NORMAL; elsewhere onCallStateChanged manages the mode.
     */
    public synchronized void stopRinging() {

        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
        }

        if (Hacks.needGalaxySAudioHack()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        ringing = false;
    }

    /**
     * Maps Android connectivity onto core reachability and VoipService's connected flag. A
     * CONNECTED network of a different type than last time, for example Wi-Fi type 1 after mobile
     * type 0, first sets the core unreachable and then reachable, so the core sees a drop. The
     * first connection, with lastNetworkType -1, or a connection of the same type only sets it
     * reachable. States other than CONNECTED and DISCONNECTED, such as CONNECTING, change nothing.
     */
    public void updateNetworkReachability() {
        LogFiles.ignoreMessage("VoipManager" + " updateNetworkReachability ");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.getState() != NetworkInfo.State.DISCONNECTED) {
            if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                LogFiles.ignoreMessage("VoipManager" + "updateNetworkReachability() : Connnectivity changed setting network reachable now ");
                VoipService.getInstance().setNetworkConnected(true);
                int curtype = netInfo.getType();
                LogFiles.ignoreMessage("VoipManager" + "updateNetworkReachability(), mLastNetworkType :" + lastNetworkType + " curtype : " + curtype);
                if (-1 != lastNetworkType && curtype != lastNetworkType) {
                    LogFiles.ignoreMessage("VoipManager" + "updateNetworkReachability(), curtype != mLastNetworkType");
                    this.core.setNetworkReachable(false);
                }
                this.core.setNetworkReachable(true);
                this.lastNetworkType = curtype;
            }
        } else {
            LogFiles.ignoreMessage("VoipManager" + "updateNetworkReachability(), No connectivity: setting network unreachable");
            this.core.setNetworkReachable(false);
            VoipService.getInstance().setNetworkConnected(false);
        }
    }

    /**
     * Drives audio from call states, and several branches can run for one event. End and Error
     * stop ringing; once no call remains they also release focus and stop proximity listening, and
     * when the GSM line is idle they return to normal mode and the earpiece.
     */
    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        Log.d("VoipManager", "New call state [" + state + "]");

        // Early media rings only when the allow_ringing_while_early_media resource is true. This
        // branch records the call and takes ring focus, but it does not start the ringtone itself.
        if (state == Call.State.IncomingReceived || (state == Call.State.IncomingEarlyMedia && resources.getBoolean(R
                .bool.allow_ringing_while_early_media))) {
            // Only the first call takes focus and becomes ringingCall; a second incoming call
            // during an active one leaves ringingCall as it was.
            if (this.core.getCallsNb() == 1) {
                requestAudioFocus(AudioManager.STREAM_RING);
                ringingCall = call;
            }
            routeAudioToBluetooth();
        } else if (call == ringingCall && ringing) {
            stopRinging();
        }

        if (state == Call.State.Connected) {
            // Outgoing calls already switched mode and focus at OutgoingInit, so only a sole
            // incoming call does it here.
            if (this.core.getCallsNb() == 1 && call.getDir() == Call.Dir.Incoming) {
                setCommunicationMode();
                requestAudioFocus(AudioManager.STREAM_VOICE_CALL);
            }

            if (Hacks.needSoftvolume()) {
                Log.d("VoipManager", "Using soft volume audio hack");
                // A step of zero only resynchronizes the playback gain with the current stream
                // volume.
                adjustVolume(0); // Synchronize
            }
        }
        if (state == Call.State.End || state == Call.State.Error) {
            // While other calls still run, focus, proximity listening and audio mode are kept.
            if (this.core.getCallsNb() == 0) {
                setProximityListening(false);
                Context ctx = AppConfig.getAppContext();
                if (audioFocusGranted) {
                    int res = audioManager.abandonAudioFocus(null);
                    Log.d("VoipManager", "Audio focus released a bit later: " + (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "Granted" : "Denied"));
                    audioFocusGranted = false;
                }

                // Mode and route are left alone while a GSM call is active, because the telephony
                // state is not idle then.
                if (ctx != null && ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                    Log.d("VoipManager", "---AudioManager: back to MODE_NORMAL");

                    audioManager.setMode(AudioManager.MODE_NORMAL);

                    Log.d("VoipManager", "All call terminated, routing back to earpiece");
                    routeToEarpiece();
                }
            }
            // Runs for every ended call, even when others remain.
            stopRinging();
            if (audioManager != null && this.core.getCallsNb() == 0 && ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_IDLE)
                audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        if (state == Call.State.OutgoingInit) {
            setCommunicationMode();
            requestAudioFocus(AudioManager.STREAM_VOICE_CALL);
        }
        if (state == Call.State.StreamsRunning) setCommunicationMode();
    }

    @Override
    public void onDtmfReceived(Core core, Call call, int dtmf) {
        if (Engine.loggingEnabled) {
            Log.d("VoipManager", "DTMF received: " + dtmf);
        }
        // DTMF received from the remote side is played locally, subject to the system setting.
        playDtmfIfEnabled(WelravoApp.getAppContext().getContentResolver(), (char) dtmf);
    }

    @Override
    public void onGlobalStateChanged(final Core core, GlobalState state, String message) {
        Log.d("VoipManager", "New global state [" + state + "]");
        if (state == GlobalState.On) {
            try {
                Log.d("VoipManager", "LinphoneManager onGlobalStateChanged ON");
                configureCore(core);
            } catch (IllegalArgumentException iae) {
                Log.d("VoipManager", iae.toString());
            }
        }
    }

    @Override
    public void onNetworkReachable(Core lc, boolean reachable) {
        if (Engine.loggingEnabled) {
            Log.d("VoipManager", "networkReachableChanged() - " + reachable);
        }
    }

    /**
     * This override and the other empty CoreListener overrides below ignore their events.
     */
    @Override
    public void onConfiguringStatus(Core lc, ConfiguringState status, String message) {

    }

    @Override
    public void onTransferStateChanged(Core lc, Call c, Call.State cstate) {

    }

    @Override
    public void onAuthenticationRequested(Core lc, AuthInfo c, AuthMethod s) {
    }

    @Override
    public void onSubscriptionStateChanged(Core lc, Event e, SubscriptionState state) {
    }

    @Override
    public void onCallStatsUpdated(Core lc, Call c, CallStats s) {
    }

    @Override
    public void onInfoReceived(Core lc, Call c, InfoMessage msg) {
    }

    @Override
    public void onCallEncryptionChanged(Core lc, Call c, boolean mediaEncryptionEnabled, String authenticationToken) {
    }


    @Override
    public void onRegistrationStateChanged(Core lc, ProxyConfig proxy, RegistrationState state, String message) {
    }


    @Override
    public void onSubscribeReceived(Core lc, Event event, String subscribeEvent, Content body) {

    }

    @Override
    public void onNotifyPresenceReceived(Core lc, Friend lf) {
    }


    @Override
    public void onNotifyPresenceReceivedForUriOrTel(Core lc, Friend lf, String uriOrTel, PresenceModel presenceModel) {

    }

    @Override
    public void onNotifyReceived(Core lc, Event lev, String notifiedEvent, Content body) {
    }

    @Override
    public void onQrcodeFound(Core lc, String result) {
    }

    @Override
    public void onCallLogUpdated(Core lc, CallLog newcl) {
    }

    @Override
    public void onMessageReceived(Core lc, ChatRoom cr, ChatMessage message) {
    }

    @Override
    public void onMessageReceivedUnableDecrypt(Core lc, ChatRoom cr, ChatMessage message) {

    }

    @Override
    public void onIsComposingReceived(Core lc, ChatRoom cr) {
    }

    @Override
    public void onNewSubscriptionRequested(Core lc, Friend lf, String url) {
    }

    @Override
    public void onReferReceived(Core lc, String referTo) {
    }


    @Override
    public void onEcCalibrationAudioUninit(Core lc) {
    }

    @Override
    public void onEcCalibrationAudioInit(Core lc) {
    }

    @Override
    public void onChatRoomStateChanged(Core lc, ChatRoom cr, ChatRoom.State state) {
    }


    @Override
    public void onEcCalibrationResult(Core lc, EcCalibratorStatus status, int delay_ms) {

    }

    @Override
    public void onVersionUpdateCheckResultReceived(Core core, VersionUpdateCheckResult result, String version, String url) {
    }

    @Override
    public void onLogCollectionUploadProgressIndication(Core core, int offset, int total) {
    }

    @Override
    public void onLogCollectionUploadStateChanged(Core core, Core.LogCollectionUploadState state, String info) {
    }

    @Override
    public void onFriendListCreated(Core core, FriendList list) {
    }

    @Override
    public void onFriendListRemoved(Core core, FriendList list) {
    }

    @Override
    public void onBuddyInfoUpdated(Core core, Friend friend) {
    }

    @Override
    public void onPublishStateChanged(Core lc, Event ev, PublishState state) {
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onCallCreated(Core core, Call call) {
    }

    /**
     * Holds the proximity wake lock while something is near and releases it when far. Events with
     * timestamp 0 are dropped.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.timestamp == 0) return;

        if (isNearEar(event)) {
            if (!proximityWakeLock.isHeld()) {
                proximityWakeLock.acquire();
            }
        } else {
            if (proximityWakeLock.isHeld()) {
                proximityWakeLock.release();
            }
        }
    }

    /**
     * Fails when a manager already exists, so destroyInstance must run before another is created.
     * startLibLinphone swallows its own errors, so the returned manager can have a null core and
     * no iterate timer.
     */
    public static final synchronized VoipManager createAndStart(Context c) {
        if (instance != null) {
            LogFiles.ignoreMessage("VoipManagerInstaVoiceCall VoipFcmManager is already initialized");
            throw new RuntimeException("InstaVoiceCall VoipFcmManager is already initialized");
        }
        LogFiles.ignoreMessage("VoipManagercreateAndStart() ");
        instance = new VoipManager(c);
        instance.startLibLinphone(c);
        return instance;
    }

    /**
     * Records the GSM state even when no manager exists. Going busy blocks SIP calls and pauses
     * the current call. Going idle lifts the block and resumes the call that was saved then.
     */
    public static void setGsmIdle(boolean phoneIdle) {
        gsmIdle = phoneIdle;
        if (VoipManager.instance == null) {
            return;
        }

        // Example: a GSM call arrives while SIP call A is current, so savedPausedCall becomes A,
        // SIP calls are blocked and all calls are paused. A second busy report keeps A. On idle,
        // SIP calls are allowed again, A is resumed and the field is cleared.
        if (gsmIdle) {
            VoipManager.instance.allowSipCalls();
            if (Engine.loggingEnabled) {
                Log.d("VoipManager", "setGsmIdle(), gsmIdle is true savePauseCall---> " + savedPausedCall + "   " + (savedPausedCall == null ? "null" : savedPausedCall.getState()) + "   " + getCore().getCurrentCall());
            }
            LogFiles.ignoreMessage("VoipManager" + "setGsmIdle() gsmIdle is TRUE savePauseCall---> " + savedPausedCall + "   " + (savedPausedCall != null ? savedPausedCall.getState() : "null") + "   " + getCore().getCurrentCall());
            if (savedPausedCall != null) {
                savedPausedCall.resume();
            }
            savedPausedCall = null;
        } else {
            VoipManager.instance.preventSipCalls();
            // Keeps the first captured call if busy is reported again before idle. getCurrentCall
            // can return null, and then nothing is resumed later.
            if (savedPausedCall == null) {
                savedPausedCall = getCore().getCurrentCall();
            }
            if (Engine.loggingEnabled) {
                Log.d("VoipManager", "setGsmIdle() savePauseCall---> gsmIdle is false " + savedPausedCall);
            }
            LogFiles.ignoreMessage("VoipManager" + "setGsmIdle() savePauseCall---> gsmIdle is FALSE " + savedPausedCall);
            getCore().pauseAllCalls();
        }
    }

    /**
     * Turning the speaker on goes through forceSpeakerRoute on E1003 devices; turning it off
     * always uses AudioManager.
     */
    public void setSpeakerphoneOn(boolean on) {
        if (on) {

            if (DeviceInfo.isE1003Device()) {
                forceSpeakerRoute();
            } else
                audioManager.setSpeakerphoneOn(on);


        } else {
            audioManager.setSpeakerphoneOn(on);
        }
    }

    /**
     * The order matters. Resources are copied before createCore reads the config files, the
     * listener is added before start() so start-up callbacks reach this object, and the timer
     * starts last. Any exception is logged and swallowed, and the later steps are left undone.
     */
    private synchronized void startLibLinphone(Context c) {
        LogFiles.ignoreMessage("VoipManager" + "should startLibLinphone ");
        try {
            copyConfigResources();

            boolean isDebugEnabled = !resources.getBoolean(R.bool.disable_every_log);
            Factory.instance().setDebugMode(isDebugEnabled, getStringResource(R.string.app_name));

            Factory.instance().enableLogCollection(LogCollectionState.Enabled);

            Factory.instance().setLogCollectionPath(this.filesDir);
            // The hidden config is the writable user config and linphoneConfigPath is the factory
            // one.
            this.core = Factory.instance().createCore(this.hiddenLinphoneConfigPath, this.linphoneConfigPath, c);
            this.core.setPlayFile(holdMusicPath);
            this.core.setRootCa(this.rootCaPath);

            // Software echo cancellation only when the device has no built-in one
            if (this.core.hasBuiltinEchoCanceller()) {
                this.core.enableEchoCancellation(false);
            } else {
                this.core.enableEchoCancellation(true);
            }

            this.core.enableEchoLimiter(true);
            this.core.enableAudioAdaptiveJittcomp(true);
            this.core.addListener(this);

            this.core.enableDnsSearch(false);
            this.core.setNetworkReachable(true);
            this.core.start();

            // Each tick posts iterate to CoreThread rather than calling it on the timer thread.
            // The null check skips ticks that arrive after releaseCore has cleared core.
            TimerTask lTask = new TimerTask() {
                @Override
                public void run() {
                    CoreThread.post(new Runnable() {

                        @Override
                        public void run() {
                            if (VoipManager.this.core != null) {
                                VoipManager.this.core.iterate();
                            }
                        }
                    });
                }
            };
            iterateTimer = new Timer("ReachMe Scheduler");
            // The first tick runs at once, then one every 20 ms, which is about 50 iterations a
            // second.
            iterateTimer.schedule(lTask, 0, 20);
        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.loggingEnabled) {
                Log.d("VoipManager", "Cannot start linphone \n" + e);
            }
            LogFiles.ignoreMessage("VoipManager" + " Linphone scheduler Exception");
            LogFiles.ignoreMessage("VoipManager" + "Cannot start linphone \n" + e);
        }
    }

    /**
     * Blocks new SIP calls by setting max calls to 0 and saving the previous value. Example: max
     * calls of 3 becomes a saved 3 and a core value of 0. A second call while blocked returns
     * early, so the saved 3 is not overwritten with 0.
     */
    public synchronized void preventSipCalls() {
        if (savedMaxCalls != 0) {
            if (Engine.loggingEnabled) {
                Log.d("VoipManager", "SIP calls are already blocked due to GSM call running");
            }
            LogFiles.ignoreMessage("VoipManager" + "preventSIPCalls() GSM CALL is ONGOING so SIP calls are already blocked");
            return;
        }
        savedMaxCalls = core.getMaxCalls();
        core.setMaxCalls(0);
    }

    /**
     * A DTMF_TONE_WHEN_DIALING system setting of 0 suppresses the tone; when the setting is
     * missing, the tone plays.
     */
    public void playDtmfIfEnabled(ContentResolver contentResolver, char dtmf) {
        int settingValue;
        try {
            settingValue = Settings.System.getInt(contentResolver, Settings.System.DTMF_TONE_WHEN_DIALING);
            if (settingValue == 0) return;
        } catch (Settings.SettingNotFoundException e) {
        }
        getCore().playDtmf(dtmf, 1);
    }

    /**
     * Plays the bundled reconnecting tone, looping on the voice-call stream. audioFocusGranted is
     * cleared first, so focus is requested again for STREAM_VOICE_CALL even if ring focus was
     * held. Does nothing while ringtonePlayer exists, including while a ringtone plays;
     * stopReconnectingTone ends the tone.
     */
    public void playReconnectingTone() {
        Log.d("VoipManager", "playReconnectingTone() called");
        try {
            if (ringtonePlayer == null) {
                audioFocusGranted = false;
                requestAudioFocus(AudioManager.STREAM_VOICE_CALL);
                ringtonePlayer = new MediaPlayer();
                ringtonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

                String ringtone = "android.resource://" + this.context.getPackageName()
                        + "/" + R.raw.tone_reconnecting;

                if (Engine.loggingEnabled) {
                    Log.d("VoipManager", "Reconnecting : " + ringtone);
                }

                try {
                    ringtonePlayer.setDataSource(context, Uri.parse(ringtone));
                } catch (IOException e) {
                    if (Engine.loggingEnabled) {
                        Log.d("VoipManager", "Cannot set ringtone");
                    }
                    e.printStackTrace();
                }
                ringtonePlayer.prepare();
                ringtonePlayer.setLooping(true);
                Log.d("VoipManager", "playReconnectingTone: Staring ringer player");
                ringtonePlayer.start();
            } else {
                if (Engine.loggingEnabled) {
                    Log.d("VoipManager", "already ringing");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a raw resource into the files directory under targetPath. It reads in 8048-byte
     * chunks and writes only the count each read returned, so the last partial chunk is not
     * padded.
     */
    public void copyRawResourceToFile(int resourceId, String targetPath) throws IOException {
        // openFileOutput takes a bare file name inside the files directory, not a path.
        // MODE_PRIVATE truncates any existing file.
        FileOutputStream lOutputStream = context.openFileOutput(targetPath, Context.MODE_PRIVATE);
        InputStream lInputStream = resources.openRawResource(resourceId);
        int readByte;
        byte[] buff = new byte[8048];
        while ((readByte = lInputStream.read(buff)) != -1) {
            lOutputStream.write(buff, 0, readByte);
        }
        lOutputStream.flush();
        lOutputStream.close();
        lInputStream.close();
    }

    /**
     * Called from onGlobalStateChanged on GlobalState.On. It repeats the log settings, sets the
     * ringback and hold files on the core passed in, and creates the proximity wake lock.
     */
    private synchronized void configureCore(Core lc) {

        boolean isDebugEnabled = !resources.getBoolean(R.bool.disable_every_log);
        Factory.instance().setDebugMode(isDebugEnabled, getStringResource(R.string.app_name));
        Factory.instance().enableLogCollection(LogCollectionState.Enabled);

        lc.setRingback(this.ringbackPath);
        lc.setPlayFile(holdMusicPath);


        // This wake lock turns the screen off while it is held and the sensor reports near.
        proximityWakeLock = this.powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "kirusapp:manager_proximity_sensor");

    }

    /**
     * Both arguments are ignored; the state is read again from ConnectivityManager.
     */
    public void onConnectivityChanged(ConnectivityManager cm, boolean noConnectivity) {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().logDebug("VoipManager connectivityChanged(), calling updateNetworkReachability()");
        }

        LogFiles.ignoreMessage("VoipManager" + " connectivityChanged(), calling updateNetworkReachability()");
        updateNetworkReachability();
    }

    /**
     * Restores the value preventSipCalls saved and marks SIP calls as unblocked by zeroing
     * savedMaxCalls. With nothing saved it returns early.
     */
    public synchronized void allowSipCalls() {
        if (savedMaxCalls == 0) {
            if (Engine.loggingEnabled) {
                Log.d("VoipManager", "SIP calls are already allowed as no GSM call known to be running");
            }
            LogFiles.ignoreMessage("VoipManager" + "allowSIPCalls () SIP allowed as NO-GSM call known to be running");
            return;
        }
        core.setMaxCalls(savedMaxCalls);
        savedMaxCalls = 0;
    }

    /**
     * Only the file name of targetPath is used for the copy, so the target must sit directly in
     * the files directory, as every path built in the constructor does. An existing file is kept,
     * even an empty one.
     */
    public void copyRawResourceIfMissing(int rawId, String targetPath) throws IOException {
        File targetFile = new File(targetPath);
        if (!targetFile.exists())
            copyRawResourceToFile(rawId, targetFile.getName());
    }

    private String getStringResource(int resId) {
        return resources.getString(resId);
    }

    /**
     * Returns false instead of throwing when acceptWithParams fails.
     */
    public boolean acceptCall(Call call, CallParams params) {
        try {
            call.acceptWithParams(params);
            return true;
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                Log.d("VoipManager", "Accept call failed");
            }
            e.printStackTrace();
            return false;
        }
    }

    /**
     * getCore is called for its check, since it throws when no manager exists. Only a Paused call
     * is resumed; other states and null are ignored.
     */
    public synchronized void resumeCall(Call call) {

        VoipManager.getCore();
        if (call == null) return;
        if (call != null && call.getState() == Call.State.Paused) {
            call.resume();
        }
    }

    /**
     * Below API 15, ICE_CREAM_SANDWICH_MR1, the core playback gain is set at 4 dB per step below
     * the maximum. The volume is first clamped to 0..max; for example, old 5, max 7 and i 0 give
     * (5 - 7) * 4 = -8 dB. Newer versions only set MODE_IN_COMMUNICATION. Either way the voice
     * stream is then stepped, lower for a negative i and raise otherwise, with the volume UI
     * shown.
     */
    public void adjustVolume(int i) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            int oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

            int nextVolume = oldVolume + i;
            if (nextVolume > maxVolume)
                nextVolume = maxVolume;
            if (nextVolume < 0)
                nextVolume = 0;

            core.setPlaybackGainDb((nextVolume - maxVolume) * 4);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }

        audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                i < 0 ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Pauses the call only when it is the core's current call; getCore also throws when no manager
     * exists.
     */
    public synchronized void pauseCall(Call call) {
        VoipManager.getCore();
        if (call == null) return;
        if (getCore().getCurrentCall() == call) {
            call.pause();
        }
    }

    /**
     * proximityListening makes registering and unregistering idempotent. Stopping also releases a
     * held wake lock, so the screen is not left off.
     */
    public void setProximityListening(boolean isAdded) {
        if (isAdded) {
            if (!proximityListening) {
                sensorManager.registerListener(this, this.proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
                proximityListening = true;
            }
        } else {
            if (proximityListening) {
                sensorManager.unregisterListener(this);
                proximityListening = false;
                if (proximityWakeLock.isHeld()) {
                    proximityWakeLock.release();
                }
            }
        }
    }

    /**
     * Returns true if the given sensor event indicates the proximity sensor is
     * near.
     *
     * @param se the sensor event
     * @return Boolean, true when near, false when far.
     */
    public static Boolean isNearEar(SensorEvent se) {
        // values[0] is the distance reported by the proximity sensor.
        float distance = se.values[0];
        float maxSensorDistance = se.sensor.getMaximumRange();

        // The near threshold is the sensor's range, capped at 4.001.
        if (maxSensorDistance > 4.001F) {
            maxSensorDistance = 4.001F;
        }
        // Example: a sensor with range 5 gives a threshold of 4.001, so a reading of 0 is near and
        // 5 is far. A binary sensor with range 1 reads 0 as near and 1 as far.
        return distance < maxSensorDistance;
    }

    /**
     * Reads the ToneUri field from the JSON that ConfigurationReader stores for the number.
     */
    private String getRingtoneUri(String msisdn) {
        String toneUri = "";
        if (TextUtils.isEmpty(msisdn)) {
            return null;
        }

        String tone = ConfigurationReader.getInstance().getToneUri(msisdn);
        Log.d("VoipManager", "Ring ---------------> " + tone);
        if (tone != null) {
            try {
                JSONObject ringObj = new JSONObject(tone);
                toneUri = ringObj.getString("ToneUri");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return toneUri;
    }

    public void newOutgoingCall(String recipientAddress, String msisdn, String formatedNumber, boolean isTriggeredFromUber, long elapsed) {
        final String sipUri = recipientAddress;

        // Formats to E.164 first. Dashes and spaces are stripped only when a dash is present, so
        // '+1 555-0100' becomes '+15550100'.
        formatedNumber = Common.formatE164(WelravoApp.getAppContext(), formatedNumber);
        LogFiles.ignoreMessage("VoipManager newOutgoingCall : " + recipientAddress + "  " + msisdn + "  " + formatedNumber);

        if (formatedNumber.contains("-")) {
            formatedNumber = formatedNumber.replace("-", "");
            formatedNumber = formatedNumber.replace(" ", "");
            formatedNumber.trim();
        }

        LogFiles.ignoreMessage("VoipManager newOutgoingCall 2 : " + recipientAddress + "  " + msisdn + "  " + formatedNumber);

        // Checked after formatting, so a null address still formats the number but places nothing.
        if (sipUri == null) return;

        ProxyConfig proxyCfg = getCore().getDefaultProxyConfig();
        LogFiles.ignoreMessage("VoipManager" + " Making network reachable");
        String remoteSipAddressAsString = null;
        // With a default proxy, the address is normalized against that proxy; otherwise it is used
        // as given.
        if (proxyCfg != null) {
            remoteSipAddressAsString = proxyCfg.normalizePhoneNumber(sipUri);
        } else remoteSipAddressAsString = sipUri;

        Address remoteAddress;
        try {
            remoteAddress = core.interpretUrl(remoteSipAddressAsString);
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                Log.e("VoipManager", "CoreException : " + e);
            }
            e.printStackTrace();
            return;
        }
        // Low bandwidth is requested when CallUtils reports that no network is available.
        Boolean isLowBandwidth = !CallUtils.isNetworkAvailable(WelravoApp.getAppContext());
        // When the core is unreachable, no call is placed and nothing is reported to the caller.
        if (core.isNetworkReachable()) {
            (CallManager.getInstance()).placeCall(remoteAddress, false, isLowBandwidth, msisdn, formatedNumber, isTriggeredFromUber, elapsed);
        }
    }


    public void setNetworkState(boolean connected) {

    }


}
