/*
 * Drives the call service through VoipDevice helpers and checks each rule by its outcome. Those
 * outcomes are registration refusals read back from the engine's log file, call screens finishing,
 * VoipService's static flags, the AudioManager mode, the vibrator and the next started activity.
 * GSM call states and screen-off reach the app as broadcasts, and the looper runs right after each
 * one so receivers have acted before any assertion. Every test but one starts the service through
 * VoipDevice and assigns it to the inherited field, so the base class destroys it after the test;
 * time-based rules use the paused looper clock, while engine reactions are polled in real time.
 */
package com.welravo.reachme.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.welravo.instavoice.TestAccounts;
import com.welravo.instavoice.TestApp;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.reachme.activity.RateDialogActivity;
import com.welravo.reachme.utils.AppConfig;
import com.welravo.reachme.voip.VoipManager;

import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the call jobs rest on: registration retries over the endpoints, calls that cannot be
 * placed or connected, the call limit, one call at a time, and GSM calls taking precedence.
 */
@RunWith(RobolectricTestRunner.class)
public class VoipCallRulesTest extends CallServiceTestBase {

    /**
     * Sends the broadcast the system sends when a GSM call rings, is answered or ends; idle(0)
     * then runs the pending receivers so the service has reacted before the caller checks.
     */
    private static void phoneState(String state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        TestApp.idle(0);
    }

    /**
     * Removes and returns the oldest activity start not yet consumed; null means no screen opened,
     * which is how the tests show that no rating screen follows a call that never connected.
     */
    private static Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The engine's log as the app collects it: the transport of each refused registration. */
    private static List<String> refusedRegistrations() {
        // Each line reporting an Unauthorized failure counts as one refused attempt, and any such
        // line without transport=tls counts as udp, so the list keeps the order the engine wrote
        // them in.
        List<String> refused = new ArrayList<>();
        try {
            // The file is read again on every call, so polling this method sees attempts appended
            // since the last read; an IOException becomes an AssertionError so callers need no
            // throws clause.
            File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "linphone.log");
            for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
                if (line.contains("Failed: Unauthorized")) {
                    refused.add(line.contains("transport=tls") ? "tls" : "udp");
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return refused;
    }

    @Test
    public void refusedRegistrationTriesEachEndpointThenGivesUpTheWaitingCall() {
        // A SIP account stored without its password: the start goes through the four endpoint
        // priorities, TLS and UDP in turn.
        service = VoipDevice.startService(null);
        // Polls the log until exactly four refusals appear; the next line then fixes their order
        // as alternating TLS and UDP.
        VoipDevice.waitFor("the endpoints to be tried", 5000, () -> refusedRegistrations().size() == 4);
        assertEquals(List.of("tls", "udp", "tls", "udp"), refusedRegistrations());

        // A call tries them all again, then is given up.
        Activity screen = VoipDevice.call("14155550123");
        VoipDevice.waitFor("the call to be given up", 5000, () -> VoipService.callEnded);
        // Eight refusals means the call made a second pass of four attempts before giving up; the
        // screen finishing, the cleared active flag and no next screen show the call was dropped
        // without a rating.
        assertEquals(8, refusedRegistrations().size());
        assertTrue(screen.isFinishing());
        assertFalse(VoipService.callActive);
        assertNull(nextScreen());
    }

    @Test
    public void callWhoseRegistrationCannotStartEnds() {
        // The call service as the home screen binds it, before any SIP account is known.
        Context app = TestApp.device();
        Intent bind = new Intent(app, VoipService.class);
        // create() runs only onCreate, so the service is bound but never started with a SIP
        // account; registering its binder lets the call screen's bindService reach this very
        // instance.
        service = Robolectric.buildService(VoipService.class, bind).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, VoipService.class), service.get().onBind(bind));

        Activity screen = VoipDevice.call("14155550123");
        assertTrue(VoipService.callActive);
        // Advances the looper clock by 61,000 ms (four 15,000 ms periods plus one second) without
        // real waiting; the call must have ended by then.
        TestApp.idle(4 * 15000 + 1000);
        assertTrue(VoipService.callEnded);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void callDuringAGsmCallIsNotPlacedUntilTheGsmCallEnds() {
        service = VoipDevice.startService();
        // OFFHOOK reports a GSM call in progress, so the VoIP call opened now must be given up
        // with no linphone call created.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        Activity screen = VoipDevice.call("14155550123");
        VoipDevice.waitFor("the call to be given up", 5000, () -> VoipService.callEnded);
        assertTrue(screen.isFinishing());
        assertNull(VoipDevice.currentCall());

        // Once the phone is idle again the same number dials through to ringing, so the refused
        // attempt left nothing blocking the next call.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        VoipDevice.dial("14155550123");
    }

    @Test
    public void gsmCallPausesTheRunningCallAndResumesItAfterwards() {
        service = VoipDevice.startService();
        VoipDevice.dial("14155550123");
        Call call = VoipDevice.answeredByCallee();

        // A ringing GSM call pauses the VoIP call; the return to idle must bring it back to
        // StreamsRunning.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        VoipDevice.waitFor("the call to pause", 5000, () -> call.getState() == Call.State.Paused);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        VoipDevice.waitFor("the call to resume", 5000, () -> call.getState() == Call.State.StreamsRunning);
        assertTrue(VoipService.callActive);
    }

    @Test
    public void callEndsWhenTheCallLimitIsReached() {
        service = VoipDevice.startService();
        // Three hours in milliseconds: 3 × 60 × 60 × 1000 = 10,800,000.
        AppConfig.setCallLimit(3 * 60 * 60 * 1000);
        VoipDevice.dial("14155550123");
        Call call = VoipDevice.answeredByCallee();

        // At 10,798,000 ms the call still streams; the next 3000 ms reach 10,801,000, one second
        // past the limit, after which the call ends and the rating screen opens.
        TestApp.idle(3 * 60 * 60 * 1000 - 2000);
        assertEquals(Call.State.StreamsRunning, call.getState());
        TestApp.idle(3000);
        VoipDevice.waitFor("the call to end", 5000, () -> VoipService.callEnded);
        assertEquals(RateDialogActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void secondIncomingCallIsTurnedAwayWhileACallRuns() {
        service = VoipDevice.startService();
        VoipDevice.dial("14155550123");
        Call running = VoipDevice.answeredByCallee();

        // The second INVITE arrives while the first call streams and must already be ended or
        // released; the audio mode, the ringing flag and the callee number must all still describe
        // the first call.
        Call second = VoipDevice.invite("14155550199");
        assertTrue(second.getState() == Call.State.End || second.getState() == Call.State.Released);
        assertEquals(Call.State.StreamsRunning, running.getState());
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(VoipService.callRinging);
        assertEquals("14155550123", VoipService.calleeNumber);
    }

    @Test
    public void screenOffSilencesTheRingingCall() {
        service = VoipDevice.startService();
        VoipDevice.invite("14155550123");
        Context app = RuntimeEnvironment.getApplication();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // An incoming ring vibrates the device; after screen-off the vibration stops while
        // callRinging stays true, so the call is silenced but not declined.
        assertTrue(shadowOf(vibrator).isVibrating());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestApp.idle(0);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(VoipService.callRinging);
    }

    @Test
    public void callerWhoseToneCannotBeOpenedRingsWithTheDefaultTone() {
        // The caller's own tone was picked, then removed from the phone.
        Context app = RuntimeEnvironment.getApplication();
        Uri removed = Uri.parse("content://media/external/audio/media/7");
        // Setting the removed tone's URI as a data source throws IOException; every other source
        // reports a 3000 ms duration with no preparation delay, so a fallback tone can play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, removed), new IOException("No such file"));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        service = VoipDevice.startService();
        // Stores the caller's own tone for this number as JSON naming the removed URI.
        ConfigurationReader.getInstance().setRingtoneForNumber("{\"ToneName\":\"Old\",\"ToneUri\":\"" + removed + "\"}", "14155550123");

        VoipDevice.invite("14155550123");
        // Reads the manager's private player field; it must be playing although the picked tone
        // could not be opened.
        MediaPlayer ring = ReflectionHelpers.getField(VoipManager.getInstance(), "ringtonePlayer");
        assertTrue(ring.isPlaying());
    }

    @Test
    public void unansweredIncomingCallIsStoredAsMissed() throws Exception {
        TestAccounts.Account me = TestAccounts.signUp();
        // Waits until the sign-up's VoIP settings fetch has stored this user's id, so the pushed
        // call has an account to register with.
        VoipDevice.waitFor("the VoIP settings", 5000, () -> String.valueOf(me.userId).equals(AppConfig.getUserId()));
        service = VoipDevice.push("14155550123", me.loginId);
        Call call = VoipDevice.invite("14155550123");
        // The far end hangs up before any answer, which leaves the call unanswered, so no rating
        // screen may follow.
        call.terminatedByRemote();
        VoipDevice.waitFor("the call to end", 5000, () -> VoipService.callEnded);
        assertNull(nextScreen());

        // The stored entry is matched by the SIP call id and must be a voip message whose JSON
        // header has status missed.
        String callId = call.getCallLog().getCallId();
        MessageBean stored = VoipDevice.storedCallLog(callId);
        assertEquals("voip", stored.getMessageType());
        assertEquals("missed", new JSONObject(stored.getMessageHeader()).getString("status"));
    }
}
