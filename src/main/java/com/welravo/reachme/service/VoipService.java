package com.welravo.reachme.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.reachme.VoipCallLog;
import com.welravo.instavoice.reachme.VoipCallLogMgr;
import com.welravo.reachme.activity.InComingCallActivityV2;
import com.welravo.reachme.activity.RateDialogActivity;
import com.welravo.reachme.utils.AppConfig;
import com.welravo.reachme.utils.FirebaseCallLog2;
import com.welravo.reachme.utils.FirebaseCallLogRegistry;
import com.welravo.reachme.utils.FirebaseLogManager;
import com.welravo.reachme.utils.LogFiles;
import com.welravo.reachme.utils.ReachMeCommonUtils;
import com.welravo.reachme.utils.VoipFcmManager;
import com.welravo.reachme.voip.BluetoothManager;
import com.welravo.reachme.voip.CallParamsConfigurer;
import com.welravo.reachme.voip.PowerButtonReceiver;
import com.welravo.reachme.voip.VoipManager;
import com.welravo.reachme.voip.VoipRegisterCore;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.CallStats;
import org.linphone.core.Core;
import org.linphone.core.CoreListener;
import org.linphone.core.PayloadType;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

/**
 * The VoIP call service. It starts the linphone core through VoipManager, registers the user's SIP
 * account through VoipRegisterCore, places outgoing calls and answers or declines incoming ones,
 * keeps the call notification up while a call rings or runs, and passes the call states to the
 * call screens bound to it. The static fields are the call state that screens, receivers and the
 * push handler read without binding.
 */
public class VoipService extends Service {
    private static final String TAG = "VoipService";
    /**
     * How long one registration attempt may take before the next endpoint is tried.
     */
    private static final long REGISTRATION_TIMEOUT_MS = 15000;
    /**
     * SipEndpointRegistry knows priorities 0 to 3, which try its two endpoints twice each.
     */
    private static final int MAX_FLIP_COUNT = 3;
    /**
     * The ids the call notifications are posted under by ReachMeCommonUtils.
     */
    public static final int INCOMING_NOTIFICATION_ID = 20;
    public static final int ONGOING_NOTIFICATION_ID = 1;

    private static VoipService instance;

    public static boolean callRinging = false;
    public static boolean callActive = false;
    public static boolean callEnded = false;
    public static boolean speakerOn = false;
    public static boolean micEnabled = true;
    /**
     * The calling party of an incoming call, or the number an outgoing call is placed from.
     */
    public static String callerNumber;
    /**
     * The number an incoming call was made to, or the number an outgoing call is placed to.
     */
    public static String calleeNumber;
    /**
     * The other party's number; VoipManager picks that contact's ringtone by it.
     */
    public static String rawCallTo;
    /**
     * The SipEndpointRegistry priority the registration uses; each failed attempt moves it on.
     */
    public static int flipCount = 0;
    public static long pushReceivedTime;

    /*
     * Statistics of the last call, one sample per stats update, handed to CallLogInsertTask in
     * the order ReachMeCommonUtils.writeCallLogReport takes its lists. cleanUp clears them.
     */
    /** Download bandwidth (kbit/s). */
    public static ArrayList<Float> downloadBandwidths = new ArrayList<>();
    /** Upload bandwidth (kbit/s). */
    public static ArrayList<Float> uploadBandwidths = new ArrayList<>();
    /** Current call quality. */
    public static ArrayList<Float> currentQualities = new ArrayList<>();
    /** Average call quality. */
    public static ArrayList<Float> averageQualities = new ArrayList<>();
    public static ArrayList<Float> voipCallId = new ArrayList<>();
    /** The audio codec in use. */
    public static String codecMimeType = "";
    /** Jitter buffer size (ms). */
    public static ArrayList<Float> jitterBufferSizes = new ArrayList<>();
    public static ArrayList<Float> packetsSent = new ArrayList<>();
    /** Receiver (local) loss rate. */
    public static ArrayList<Float> receiverLossRates = new ArrayList<>();
    public static ArrayList<Float> packetsLost = new ArrayList<>();
    /** Receiver interarrival jitter. */
    public static ArrayList<Float> receiverJitters = new ArrayList<>();
    /** Sender interarrival jitter. */
    public static ArrayList<Float> senderJitters = new ArrayList<>();
    /** Sender loss rate. */
    public static ArrayList<Float> senderLossRates = new ArrayList<>();
    /** Round-trip delay (s). */
    public static ArrayList<Float> roundTripDelays = new ArrayList<>();
    /** Cumulative late packets. */
    public static ArrayList<Integer> latePacketCounts = new ArrayList<>();

    /**
     * The last test-service result: its message, whether it passed and whether it completed.
     */
    public static String testResultMessage = "";
    public static boolean testResultPassed;
    public static boolean testResultCompleted;

    /**
     * Implemented by the screens that show a call (HomeActivity's call strip, the outgoing and the
     * incoming call screens). The service may call them from any thread.
     */
    public interface CallUiCallback {
        void onRingStarted();

        void updateTimerText(String time);

        /**
         * The call has ended.
         */
        void dismiss();

        void onCallStateChanged(Call.State state);

        void onCallStatsUpdated(Call call, CallStats stats);
    }

    public class LocalBinder extends Binder {
        public VoipService getService() {
            return VoipService.this;
        }
    }

    /**
     * Decline and hang-up actions of the call notifications. Both end the call the service holds.
     */
    public static class NotificationHandler extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Engine.loggingEnabled) {
                Log.d(TAG, "NotificationHandler onReceive : " + action);
            }
            LogFiles.ignoreMessage(TAG + " NotificationHandler onReceive : " + action);
            if ("com.welravo.instavoice.voip.incancel".equals(action)
                    || "com.welravo.instavoice.voip.hangup".equals(action)) {
                VoipService service = VoipService.getInstance();
                if (service != null) {
                    service.declineCall();
                } else {
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(INCOMING_NOTIFICATION_ID);
                    nm.cancel(ONGOING_NOTIFICATION_ID);
                }
            }
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CallUiCallback homeClient;
    private CallUiCallback outgoingClient;
    private CallUiCallback incomingClient;

    private int startMode = VoipFcmManager.MODE_4;
    private boolean registered = false;
    private boolean networkConnected = true;
    /**
     * An outgoing call asked for before the account was registered; placed once it is.
     */
    private PendingInvite pendingInvite;
    /**
     * The call this service shows; a second call arriving meanwhile is turned away.
     */
    private Call currentCall;
    private Call ringingCall;
    private boolean outgoingCall;
    private boolean callConnected;
    private long callStartTime;
    private RepeatingCountdown callTimer;
    private String callType = "";
    private long inviteTimestamp;
    private boolean inviteFlag;
    private PowerButtonReceiver powerButtonReceiver;

    private static class PendingInvite {
        String number;
        String fromNumber;
        boolean isIvCall;
        long ivId;
    }

    private final Runnable registrationTimeout = new Runnable() {
        @Override
        public void run() {
            if (!registered) {
                LogFiles.ignoreMessage(TAG + " registration timed out, flipCount : " + flipCount);
                tryNextEndpoint();
            }
        }
    };

    /**
     * Engine.stopService sends this on sign-out: the account is unregistered and the service
     * stops.
     */
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogFiles.ignoreMessage(TAG + " exit received");
            exit();
        }
    };

    private final CoreListener coreListener = new CoreListener() {
        @Override
        public void onRegistrationStateChanged(Core core, ProxyConfig proxy, RegistrationState state, String message) {
            onRegistrationState(proxy, state, message);
        }

        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            onCallState(call, state, message);
        }

        @Override
        public void onCallStatsUpdated(Core core, Call call, CallStats stats) {
            onCallStats(call, stats);
        }
    };

    public static VoipService getInstance() {
        return instance;
    }

    /**
     * Clears the statistics of the last call once its report is written.
     */
    public static void cleanUp() {
        downloadBandwidths.clear();
        uploadBandwidths.clear();
        currentQualities.clear();
        averageQualities.clear();
        voipCallId.clear();
        codecMimeType = "";
        jitterBufferSizes.clear();
        packetsSent.clear();
        receiverLossRates.clear();
        packetsLost.clear();
        receiverJitters.clear();
        senderJitters.clear();
        senderLossRates.clear();
        roundTripDelays.clear();
        latePacketCounts.clear();
    }

    public static void saveTestResult(String message, boolean passed, boolean completed) {
        testResultMessage = message;
        testResultPassed = passed;
        testResultCompleted = completed;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (Engine.loggingEnabled) {
            Log.d(TAG, "onCreate()");
        }
        LogFiles.ignoreMessage(TAG + " onCreate()");
        AppConfig.init(getApplicationContext());
        if (!VoipManager.isCreated()) {
            VoipManager.createAndStart(getApplicationContext());
        }
        Core core = VoipManager.getCoreIfAvailable();
        if (core != null) {
            core.addListener(coreListener);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver,
                new IntentFilter("com.welravo.instavoice.voip.exit"));
        // Screen broadcasts reach only receivers registered at run time.
        powerButtonReceiver = new PowerButtonReceiver();
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(powerButtonReceiver, screenFilter);
        FirebaseLogManager.getInstance().onAppStarted();
    }

    /**
     * START_MODE tells why the service was started: VoipFcmManager.MODE_2 for a call push (the
     * registration then uses the endpoints the push named), the other modes from the app itself.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            startMode = intent.getIntExtra("START_MODE", startMode);
        }
        if (Engine.loggingEnabled) {
            Log.d(TAG, "onStartCommand() START_MODE : " + startMode);
        }
        LogFiles.ignoreMessage(TAG + " onStartCommand() START_MODE : " + startMode);
        registerAccount();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogFiles.ignoreMessage(TAG + " onBind()");
        return binder;
    }

    @Override
    public void onDestroy() {
        LogFiles.ignoreMessage(TAG + " onDestroy()");
        mainHandler.removeCallbacksAndMessages(null);
        stopCallTimer();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        try {
            unregisterReceiver(powerButtonReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        instance = null;
        VoipManager.destroyInstance();
        super.onDestroy();
    }

    public void registerClient(CallUiCallback client) {
        homeClient = client;
    }

    public void registerOutgoingClient(CallUiCallback client) {
        outgoingClient = client;
    }

    public void registerIncomingClient(CallUiCallback client) {
        incomingClient = client;
    }

    private ArrayList<CallUiCallback> clients() {
        ArrayList<CallUiCallback> list = new ArrayList<>(3);
        if (homeClient != null) list.add(homeClient);
        if (outgoingClient != null) list.add(outgoingClient);
        if (incomingClient != null) list.add(incomingClient);
        return list;
    }

    public boolean isPushMode() {
        return startMode == VoipFcmManager.MODE_2;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getCallType() {
        return callType;
    }

    public void setInviteTimestamp(long inviteTimestamp) {
        this.inviteTimestamp = inviteTimestamp;
    }

    public void setInviteFlag(boolean inviteFlag) {
        this.inviteFlag = inviteFlag;
    }

    /**
     * Registers the stored SIP account with the host the push named, else the configured VoIP IP.
     * Nothing happens without an account or a host.
     */
    private void registerAccount() {
        if (!VoipManager.isCreated()) {
            return;
        }
        String user = AppConfig.getUserId();
        String password = AppConfig.getUserToken();
        String host = TextUtils.isEmpty(AppConfig.getIp()) ? AppConfig.getVoipIp() : AppConfig.getIp();
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(host)) {
            LogFiles.ignoreMessage(TAG + " registerAccount(), no SIP account or host, not registering");
            return;
        }
        if (Engine.loggingEnabled) {
            Log.d(TAG, "registerAccount() " + user + "@" + host + "  flipCount : " + flipCount);
        }
        // VoipRegisterCore picks the endpoint before its own try, so a missing endpoint list
        // surfaces here. An app start rebuilds the endpoints only from the "voipDetails" setting,
        // which may be missing: they start from the stored VoIP settings, as for a push.
        try {
            if (!isPushMode()) {
                SipEndpointRegistry.getInstance().buildEndpoints();
            }
            VoipRegisterCore.create(this).register(user, password, host);
        } catch (Exception e) {
            e.printStackTrace();
            LogFiles.ignoreMessage(TAG + " registerAccount() failed : " + e);
        }
    }

    /**
     * Called by VoipRegisterCore once the account is handed to the core.
     */
    public void startRegistrationTimeout() {
        mainHandler.removeCallbacks(registrationTimeout);
        mainHandler.postDelayed(registrationTimeout, REGISTRATION_TIMEOUT_MS);
    }

    /**
     * Registers again with the next endpoint. After the last one the attempt ends and a waiting
     * outgoing call is given up.
     */
    private void tryNextEndpoint() {
        mainHandler.removeCallbacks(registrationTimeout);
        if (flipCount < MAX_FLIP_COUNT) {
            flipCount++;
            registerAccount();
            // Also when no attempt could start, so the last endpoint is reached and a waiting
            // call is given up.
            startRegistrationTimeout();
        } else {
            LogFiles.ignoreMessage(TAG + " registration failed on every endpoint");
            flipCount = 0;
            if (pendingInvite != null) {
                pendingInvite = null;
                onCallEnded(null);
            }
        }
    }

    private void onRegistrationState(ProxyConfig proxy, RegistrationState state, String message) {
        if (Engine.loggingEnabled) {
            Log.d(TAG, "onRegistrationStateChanged : " + state + "  " + message);
        }
        LogFiles.ignoreMessage(TAG + " onRegistrationStateChanged : " + state + "  " + message);
        FirebaseLogManager.getInstance().onRegistrationStateChanged(state, proxy);
        switch (state) {
            case Ok:
                registered = true;
                mainHandler.removeCallbacks(registrationTimeout);
                placePendingInvite();
                break;
            case Failed:
                registered = false;
                // Posted, so the next attempt does not start inside the core's callback.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tryNextEndpoint();
                    }
                });
                break;
            case Cleared:
            case None:
                registered = false;
                break;
            default:
                break;
        }
    }

    public void setNetworkConnected(boolean connected) {
        networkConnected = connected;
        LogFiles.ignoreMessage(TAG + " setNetworkConnected : " + connected);
        // The core registers its accounts again when the network returns; only an account that
        // was never handed to it is registered here.
        Core core = VoipManager.getCoreIfAvailable();
        if (connected && core != null && core.getDefaultProxyConfig() == null) {
            registerAccount();
        }
    }

    /**
     * Asked by a call screen when the call's bandwidth has dropped: the registration is renewed so
     * the server reaches this device on its current network.
     */
    public void reconnectCall() {
        LogFiles.ignoreMessage(TAG + " reconnectCall() networkConnected : " + networkConnected);
        if (networkConnected) {
            registerAccount();
        }
    }

    /**
     * Places a call from the outgoing call screen: at once when the account is registered,
     * otherwise as soon as the registration succeeds.
     */
    public void sendOutgoingInvite(String number, String type, String fromNumber, boolean isIvCall, long ivId) {
        if (Engine.loggingEnabled) {
            Log.d(TAG, "sendOutgoingInvite : " + number + "  " + type + "  from : " + fromNumber);
        }
        LogFiles.ignoreMessage(TAG + " sendOutgoingInvite : " + number + "  " + type + "  from : " + fromNumber);
        startNewCall();
        callType = type;
        outgoingCall = true;
        callActive = true;
        callerNumber = fromNumber;
        calleeNumber = number;
        rawCallTo = number;
        PendingInvite invite = new PendingInvite();
        invite.number = number;
        invite.fromNumber = fromNumber;
        invite.isIvCall = isIvCall;
        invite.ivId = ivId;
        pendingInvite = invite;
        if (registered) {
            placePendingInvite();
        } else {
            registerAccount();
            // Also when no attempt could start, so the call is given up after the last endpoint.
            startRegistrationTimeout();
        }
    }

    private void placePendingInvite() {
        PendingInvite invite = pendingInvite;
        if (invite == null) {
            return;
        }
        pendingInvite = null;
        try {
            VoipManager.getInstance().newOutgoingCall(invite.number, invite.fromNumber, invite.number,
                    invite.isIvCall, invite.ivId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No call was created: unreachable network, bad address or calls blocked by GSM.
        Core core = VoipManager.getCoreIfAvailable();
        if (currentCall == null && (core == null || core.getCallsNb() == 0)) {
            LogFiles.ignoreMessage(TAG + " placePendingInvite(), call could not be placed");
            onCallEnded(null);
        }
    }

    public void answerCall() {
        Call call = ringingCall;
        if (call == null) {
            LogFiles.ignoreMessage(TAG + " answerCall(), no ringing call");
            return;
        }
        Core core = VoipManager.getCore();
        CallParams params = core.createCallParams(call);
        CallParamsConfigurer.getInstance().applyCallParams(core, params);
        VoipManager.getInstance().acceptCall(call, params);
    }

    /**
     * Ends the ringing or running call, or gives up a call still waiting for registration.
     */
    public void declineCall() {
        LogFiles.ignoreMessage(TAG + " declineCall()");
        pendingInvite = null;
        Call call = ringingCall != null ? ringingCall : currentCall;
        Core core = VoipManager.getCoreIfAvailable();
        if (call == null && core != null) {
            call = core.getCurrentCall();
        }
        if (call != null && call.getState() != Call.State.End && call.getState() != Call.State.Released
                && call.getState() != Call.State.Error) {
            call.terminate();
        } else {
            onCallEnded(null);
        }
    }

    /**
     * Routes the call audio: the Bluetooth headset when one is connected and the speaker is off,
     * else the speaker or the earpiece; then applies the mic setting.
     */
    public void applyAudioSettings() {
        if (!VoipManager.isCreated()) {
            return;
        }
        VoipManager manager = VoipManager.getInstance();
        BluetoothManager bluetooth = BluetoothManager.getInstance();
        if (!speakerOn && (bluetooth.isUsingBluetoothAudioRoute() || bluetooth.routeAudioToBluetooth())) {
            LogFiles.ignoreMessage(TAG + " applyAudioSettings(), bluetooth");
        } else if (speakerOn) {
            manager.routeToSpeaker();
        } else {
            manager.routeToEarpiece();
        }
        Core core = VoipManager.getCoreIfAvailable();
        if (core != null) {
            core.enableMic(micEnabled);
        }
        sendCallBroadcast("ActionVoipCallSpeakerMode");
    }

    private void startNewCall() {
        cleanUp();
        callEnded = false;
        callRinging = false;
        callConnected = false;
        speakerOn = false;
        micEnabled = true;
        currentCall = null;
        ringingCall = null;
        // Stays empty for an incoming call: HomeActivity's call strip opens the incoming screen
        // then, and CallManager sets "voip" or "gsm" for an outgoing one.
        callType = "";
        callStartTime = System.currentTimeMillis();
        Core core = VoipManager.getCoreIfAvailable();
        if (core != null) {
            core.enableMic(true);
        }
    }

    private void onCallState(Call call, Call.State state, String message) {
        if (Engine.loggingEnabled) {
            Log.d(TAG, "onCallStateChanged : " + state + "  " + message + "  " + call);
        }
        LogFiles.ignoreMessage(TAG + " onCallStateChanged : " + state + "  " + message);
        FirebaseLogManager.getInstance().onCallStateChanged(call, state);
        // A call turned away while another one runs never becomes current and is not shown.
        boolean shown = call == currentCall || state == Call.State.IncomingReceived
                || (state == Call.State.OutgoingInit && currentCall == null && outgoingCall);
        try {
            switch (state) {
                case IncomingReceived:
                    onIncomingCall(call);
                    break;
                case OutgoingInit:
                    if (currentCall == null && outgoingCall) {
                        currentCall = call;
                        ReachMeCommonUtils.showOngoingCallNotification(calleeNumber, calleeNumber, this, this);
                        sendCallBroadcast("ActionVoipCallInit");
                    }
                    break;
                case OutgoingRinging:
                    if (call == currentCall) {
                        for (CallUiCallback client : clients()) client.onRingStarted();
                    }
                    break;
                case Connected:
                    if (call == currentCall) {
                        onCallConnected();
                    }
                    break;
                case StreamsRunning:
                    if (call == currentCall) {
                        applyAudioSettings();
                    }
                    break;
                case End:
                case Error:
                    onCallEnded(call);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFiles.ignoreMessage(TAG + " onCallStateChanged exception : " + e);
        }
        if (shown && (call == currentCall || currentCall == null)) {
            for (CallUiCallback client : clients()) client.onCallStateChanged(state);
        }
    }

    private void onIncomingCall(Call call) {
        // One call at a time: a call arriving while another rings or runs is turned away.
        if (currentCall != null || callActive || callRinging) {
            LogFiles.ignoreMessage(TAG + " onIncomingCall(), busy with another call");
            call.terminate();
            return;
        }
        startNewCall();
        outgoingCall = false;
        currentCall = call;
        ringingCall = call;
        callRinging = true;
        callActive = false;
        Address remote = call.getRemoteAddress();
        callerNumber = remote != null ? remote.getUsername() : null;
        calleeNumber = AppConfig.getToPhone();
        rawCallTo = callerNumber;
        // Before Android 10 the call screen starts the ringtone itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            VoipManager.getInstance().startRingtone();
        }
        ReachMeCommonUtils.buildIncomingCallNotification(callerNumber, calleeNumber, this, this);
        // From Android 10 on the notification's full-screen intent opens the call screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Intent screen = new Intent(this, InComingCallActivityV2.class);
            screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(screen);
        }
        sendCallBroadcast("ActionVoipCallInit");
        // a greeting being recorded stops for the call
        sendCallBroadcast("incoming_call");
        for (CallUiCallback client : clients()) client.onRingStarted();
    }

    private void onCallConnected() {
        callRinging = false;
        callActive = true;
        callConnected = true;
        ringingCall = null;
        if (!outgoingCall) {
            ReachMeCommonUtils.showOngoingCallNotification(callerNumber, calleeNumber, this, this);
        }
        startCallTimer();
        try {
            VoipManager.getInstance().setProximityListening(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendCallBroadcast("ActionVoipCallAccepted");
    }

    /**
     * Runs once per call, when it ends or when it could not be placed (call null). The statistics
     * stay for the rating screen's report.
     */
    private void onCallEnded(Call call) {
        if (call != null && call != currentCall) {
            return;
        }
        boolean connected = callConnected;
        boolean outgoing = outgoingCall;
        stopCallTimer();
        callRinging = false;
        callActive = false;
        callEnded = true;
        callConnected = false;
        currentCall = null;
        ringingCall = null;
        pendingInvite = null;
        stopForeground(true);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(INCOMING_NOTIFICATION_ID);
        nm.cancel(ONGOING_NOTIFICATION_ID);
        sendCallBroadcast("ActionVoipCallCompleted");
        for (CallUiCallback client : clients()) client.dismiss();
        incomingClient = null;
        if (call != null) {
            reportCall(call, connected, outgoing);
        }
        speakerOn = false;
        micEnabled = true;
    }

    /**
     * A call that was connected goes to the rating screen, which stores and uploads its log; the
     * log of any other call is stored at once.
     */
    private void reportCall(Call call, boolean connected, boolean outgoing) {
        VoipCallLog log = null;
        try {
            FirebaseCallLog2 firebaseLog = FirebaseCallLogRegistry.getCallLog(FirebaseLogManager.getCurrentCallId());
            if (firebaseLog != null) {
                log = firebaseLog.getVoipCallLog();
                log.rawCallId = firebaseLog.getCallId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (log == null) {
            log = new VoipCallLog();
            log.rawCallId = call.getCallLog().getCallId();
        }
        log.setCallTime(callStartTime);
        log.setType(outgoing ? "voip_out" : "voip");
        log.subType = outgoing ? callType : "voip";
        log.setFromPhone(callerNumber);
        log.setToPhone(calleeNumber);
        log.setVoipCallId(call.getCallLog().getCallId());
        log.setCallDuration(call.getDuration());
        log.setCodecUsed(codecMimeType);
        // The registered contact address, "sip:user@host:port;transport=...", as the call event reads it.
        Core core = VoipManager.getCoreIfAvailable();
        ProxyConfig proxy = core != null ? core.getDefaultProxyConfig() : null;
        log.setIpAddress(proxy != null && proxy.getContact() != null ? proxy.getContact().asString() : null);
        if (!outgoing) {
            log.setPn_delay(AppConfig.getPnDelayMillis());
            if (pushReceivedTime > 0) {
                log.setSip_delay(callStartTime - pushReceivedTime);
            }
        }
        if (connected) {
            log.setStatus("answered");
            Intent rate = new Intent(this, RateDialogActivity.class);
            rate.putExtra("log", log);
            rate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(rate);
        } else {
            log.setStatus(outgoing ? "abort" : "missed");
            if (!TextUtils.isEmpty(log.getToPhone())) {
                VoipCallLogMgr.sendLog(log);
            }
        }
    }

    private void onCallStats(Call call, CallStats stats) {
        FirebaseLogManager.getInstance().onCallStatsUpdated(call, stats);
        if (call != currentCall) {
            return;
        }
        downloadBandwidths.add(stats.getDownloadBandwidth());
        uploadBandwidths.add(stats.getUploadBandwidth());
        currentQualities.add(call.getCurrentQuality());
        averageQualities.add(call.getAverageQuality());
        jitterBufferSizes.add(stats.getJitterBufferSizeMs());
        receiverLossRates.add(stats.getLocalLossRate());
        receiverJitters.add(stats.getReceiverInterarrivalJitter());
        senderJitters.add(stats.getSenderInterarrivalJitter());
        senderLossRates.add(stats.getSenderLossRate());
        roundTripDelays.add(stats.getRoundTripDelay());
        latePacketCounts.add((int) stats.getLatePacketsCumulativeNumber());
        PayloadType payload = call.getCurrentParams() != null ? call.getCurrentParams().getUsedAudioPayloadType() : null;
        if (payload != null) {
            codecMimeType = payload.getMimeType();
        }
        for (CallUiCallback client : clients()) client.onCallStatsUpdated(call, stats);
    }

    /**
     * Ticks every second from the call's connection on, giving the screens the elapsed time. With
     * a call limit stored (AppConfig.getCallLimit), the call ends when the limit is reached.
     */
    private void startCallTimer() {
        stopCallTimer();
        final long limit = AppConfig.getCallLimit();
        final long total = limit > 0 ? limit : TimeUnit.DAYS.toMillis(1);
        callTimer = new RepeatingCountdown(total, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                publishTime(total - millisUntilFinished);
            }

            @Override
            public void onFinish() {
                publishTime(total);
                if (limit > 0) {
                    LogFiles.ignoreMessage(TAG + " call limit reached, ending call");
                    declineCall();
                }
            }
        };
        callTimer.start();
    }

    private void stopCallTimer() {
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
    }

    private void publishTime(long elapsedMillis) {
        long seconds = elapsedMillis / 1000;
        String text = seconds >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        for (CallUiCallback client : clients()) client.updateTimerText(text);
    }

    /**
     * Tells HomeActivity and ConversationActivity (VoipCallInfoReceiver) how the call goes.
     */
    private void sendCallBroadcast(String action) {
        Intent status = new Intent(action);
        status.putExtra("isSpeakerEnabled", speakerOn);
        LocalBroadcastManager.getInstance(this).sendBroadcast(status);
    }

    private void exit() {
        pendingInvite = null;
        Core core = VoipManager.getCoreIfAvailable();
        if (core != null) {
            for (Call call : core.getCalls()) {
                call.terminate();
            }
            try {
                VoipRegisterCore.create(this).unregister();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        registered = false;
        flipCount = 0;
        stopForeground(true);
        stopSelf();
    }
}
