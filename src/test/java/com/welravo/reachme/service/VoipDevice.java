package com.welravo.reachme.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welravo.instavoice.TestApp;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.utility.MessageUtil;
import com.welravo.instavoice.fcm.FCMService;
import com.welravo.reachme.activity.OutgoingCallActivity;
import com.welravo.reachme.utils.AppConfig;
import com.welravo.reachme.utils.VoipFcmManager;
import com.welravo.reachme.voip.VoipManager;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The VoIP side of the test device: the SIP account stored as the VoIP settings fetch stores it,
 * the call service started and bound as Android does it for the app, the far end played through
 * the linphone stand-in, and waiting for the engine, whose ticks come from a timer thread in real
 * time.
 */
public final class VoipDevice {

    private VoipDevice() {
    }

    /**
     * A fresh app process for the test: the engine's singletons keep the Context of the first
     * test's Application, so they are torn down as the app's sign-out does, and no call is known.
     */
    public static void fresh() {
        Engine.clearEngine();
        restart();
        VoipService.callActive = false;
        VoipService.callRinging = false;
        VoipService.callEnded = false;
    }

    /** What a new app process forgets: the VoIP settings are read from storage again. */
    private static void restart() {
        ReflectionHelpers.setStaticField(SipEndpointRegistry.class, "instance", null);
        ReflectionHelpers.setStaticField(AppConfig.class, "preferences", null);
        ReflectionHelpers.setStaticField(AppConfig.class, "editor", null);
        ReflectionHelpers.setStaticField(AppConfig.class, "appContext", null);
    }

    /**
     * Stores the account as VoipInfoFetcher does with a full answer (user, password, VoIP host),
     * and the user's country with its VoIP details in the form SipEndpointRegistry reads them
     * (nothing in the app writes "voipDetails"; without them an app-started registration finds no
     * endpoint).
     */
    public static Context account(String user, String password) {
        Context app = TestApp.device();
        app.getSharedPreferences(ConfigurationReader.dbName, Context.MODE_PRIVATE).edit()
                .putString("countryCode", "001")
                .putString("voipDetails", "{\"001\":{\"carrier_info\":\"{\\\"voip_ip\\\":\\\"localhost\\\"}\"}}")
                .commit();
        AppConfig.init(app);
        AppConfig.setUserId(user);
        AppConfig.setUserToken(password);
        AppConfig.setVoipIp("localhost");
        AppConfig.setIp(null);
        VoipFcmManager.parseHost("localhost");
        return app;
    }

    /**
     * The call service as HomeActivity starts it on the next app start, for a stored SIP account
     * with a password.
     */
    public static ServiceController<VoipService> startService() {
        return startService("secret");
    }

    public static ServiceController<VoipService> startService(String password) {
        account("4150001", password);
        restart();
        VoipFcmManager.startVoipService(VoipFcmManager.MODE_4, null);
        return startRequested();
    }

    /**
     * A signed-in user's call push from the caller, as Firebase hands it to the app's messaging
     * service; returns the call service the push started. The sign-in stored the SIP account from
     * the VoIP settings.
     */
    public static ServiceController<VoipService> push(String caller, String callee) {
        sendPush(caller, callee);
        return startRequested();
    }

    /** The call push alone; the service it starts is the one the app asks for next. */
    public static void sendPush(String caller, String callee) {
        Context app = RuntimeEnvironment.getApplication();
        // The start the push asks for, not one the settings fetch asked for before.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, FCMService.class)
                .putExtra("from", "sender")
                .putExtra("type", "voip_call")
                .putExtra("pushtype", "call")
                .putExtra("from_phone", caller)
                .putExtra("to_phone", callee)
                .putExtra("call_at", String.valueOf(System.currentTimeMillis()))
                .putExtra("call_id", "c-" + caller)
                .putExtra("rawcallid", "raw-" + System.nanoTime())
                .putExtra("piteration", "1")
                .putExtra("ipaddress", "localhost:udp:5060:tls:5061")
                .putExtra("rtoken", "r-1");
        Robolectric.buildService(FCMService.class, push).create().startCommand(0, 1);
    }

    /** Hands the start the app asked for last to the running call service, as Android does. */
    public static void deliverRequested(ServiceController<VoipService> service) {
        waitFor("the app to start the call service", 5000, () -> requested() != null);
        service.withIntent(requested()).startCommand(0, 2);
    }

    /**
     * Starts the call service the app asked for last (waiting for the request, which a push makes
     * on a worker thread), as Android would, and lets bindService reach it.
     */
    public static ServiceController<VoipService> startRequested() {
        Context app = RuntimeEnvironment.getApplication();
        waitFor("the app to start the call service", 5000, () -> requested() != null);
        Intent intent = requested();
        ServiceController<VoipService> service = Robolectric.buildService(VoipService.class, intent).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, VoipService.class), service.get().onBind(intent));
        service.startCommand(0, 1);
        return service;
    }

    private static Intent requested() {
        Intent intent = null;
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (started.getComponent() != null && VoipService.class.getName().equals(started.getComponent().getClassName())) {
                intent = started;
            }
        }
        return intent;
    }

    /** Opens the outgoing call screen with the extras DialpadActivity.startOutgoingCall puts. */
    public static Activity call(String number) {
        return TestApp.open(new Intent(RuntimeEnvironment.getApplication(), OutgoingCallActivity.class)
                .putExtra("EXTRA_RESULT_FORMATTED", number)
                .putExtra("EXTRA_RESULT_FROM_NUMBER", "1")
                .putExtra("EXTRA_RESULT_CALL_TYPE", "voip"));
    }

    /** Calls the number and returns once the callee's phone rings. */
    public static Activity dial(String number) {
        Activity screen = call(number);
        waitFor("the callee's phone to ring", 5000,
                () -> currentCall() != null && currentCall().getState() == Call.State.OutgoingRinging);
        return screen;
    }

    /** The far end answers the ringing call; returns once the streams run. */
    public static Call answeredByCallee() {
        Call call = currentCall();
        call.acceptedByRemote();
        waitFor("the streams to run", 5000, () -> call.getState() == Call.State.StreamsRunning);
        return call;
    }

    /** The SIP server's INVITE from the caller, handed on once the device has registered. */
    public static Call invite(String caller) {
        Core core = VoipManager.getCore();
        Call[] call = new Call[1];
        waitFor("the registration", 5000, () -> (call[0] = core.receiveInvite(
                Factory.instance().createAddress("sip:" + caller + "@localhost"), null)) != null);
        return call[0];
    }

    /** The call's entry in the app's calls list, once the engine has stored it. */
    public static MessageBean storedCallLog(String callId) {
        MessageBean[] stored = new MessageBean[1];
        waitFor("the call log", 5000, () -> {
            for (MessageBean m : MessageUtil.getInstance().getMissedCallMessages()) {
                if (callId.equals(m.getMessageGuid())) {
                    stored[0] = m;
                }
            }
            return stored[0] != null;
        });
        return stored[0];
    }

    /** The engine's log as the app collects it (the linphone stand-in writes each registration state). */
    public static String engineLog() {
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "linphone.log");
        try {
            return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static Call currentCall() {
        Core core = VoipManager.getCoreIfAvailable();
        return core == null ? null : core.getCurrentCall();
    }

    /** Runs the main looper until the condition holds, at most for the given real time. */
    public static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            TestApp.idle(20);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
