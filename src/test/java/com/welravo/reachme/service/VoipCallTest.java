/*
 * Walks whole call flows from start to end: an outgoing call to the rating screen, pushed calls
 * answered or declined from the ringing notification, an incoming call interrupting a greeting
 * recording, the in-call keypad, mute and speaker, network loss, and a rating dismissed. Each test
 * chains VoipDevice helpers in a fixed order: start the service or push, then dial or receive an
 * INVITE, then act as the far end. UI effects are read through Robolectric shadows of
 * notifications, dialogs, toasts and started activities, and the service's state through
 * VoipService's static flags. Conditions that depend on the engine are polled in real time rather
 * than checked once.
 */
package com.welravo.reachme.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.TestAccounts;
import com.welravo.instavoice.TestApp;
import com.welravo.instavoice.VoiceMailGreetingsActivity;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.reachme.VoipCallLog;
import com.welravo.instavoice.utility.MessageUtil;
import com.welravo.reachme.activity.RateDialogActivity;
import com.welravo.reachme.utils.AppConfig;
import com.welravo.reachme.voip.VoipManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The call jobs as the app joins them, with the linphone stand-in playing the far end.
 */
@RunWith(RobolectricTestRunner.class)
public class VoipCallTest extends CallServiceTestBase {

    /**
     * Notifications are looked up by id: id 1 while an outgoing call is in progress and id 20
     * while a call rings.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Consumes the next queued activity start, so consecutive calls return different screens.
     */
    private static Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void outgoingCallRingsIsAnsweredAndHungUpToTheRatingScreen() {
        service = VoipDevice.startService();
        Activity screen = VoipDevice.dial("14155550123");
        assertEquals("14155550123", VoipDevice.currentCall().getRemoteAddress().getUsername());
        assertTrue(VoipService.callActive);
        // A notification under id 1 must exist while the call is placed and must be gone after
        // hang-up.
        assertTrue(shadowOf(notifications()).getNotification(1) != null);

        // The callee answers first, so answer_hangup ends a connected call; only then does the
        // rating screen open.
        VoipDevice.answeredByCallee();
        screen.findViewById(R.id.answer_hangup).performClick();
        VoipDevice.waitFor("the call to end", 5000, () -> VoipService.callEnded);
        assertTrue(screen.isFinishing());
        assertFalse(VoipService.callActive);
        assertNull(shadowOf(notifications()).getNotification(1));

        Intent rate = nextScreen();
        assertEquals(RateDialogActivity.class.getName(), rate.getComponent().getClassName());
        // The rating intent carries the call log as a serialised extra: direction voip_out, status
        // answered, and the dialled number.
        VoipCallLog log = (VoipCallLog) rate.getSerializableExtra("log");
        assertEquals("voip_out", log.getType());
        assertEquals("answered", log.getStatus());
        assertEquals("14155550123", log.getToPhone());
    }

    @Test
    public void pushedCallsAnsweredAndDeclinedReachTheServerAndTheCallsTab() throws Exception {
        TestAccounts.Account me = TestAccounts.signUp();
        // The sign-up's settings fetch runs asynchronously; a stored user token shows the SIP
        // account is in place before the service start it asked for is delivered.
        VoipDevice.waitFor("the VoIP settings", 5000, () -> AppConfig.getUserToken() != null);
        service = VoipDevice.startRequested();
        // The onboarding state is stored before setup(), because setup runs the home screen's
        // lifecycle from create to resume.
        Engine.getInstance().getConfigurationReader().setOnboardingState(102);
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeScreen.get();
        home.findViewById(R.id.perm_allow_btn).performClick();
        TestApp.allowPermissions(home);

        // A call pushed, answered from the notification, a key pressed, hung up and rated.
        VoipDevice.sendPush("14155550123", me.loginId);
        // The push asks for another start of the service already running; deliverRequested hands
        // that intent to the same controller rather than building a second service.
        VoipDevice.deliverRequested(service);
        Call call = VoipDevice.invite("14155550123");
        Notification ringing = shadowOf(notifications()).getNotification(20);
        assertEquals("Incoming ReachMe call to " + me.loginId, ringing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The ringing notification's second action carries the answer intent; its saved intent is
        // opened as the call screen.
        Activity screen = TestApp.open(shadowOf(ringing.actions[1].actionIntent).getSavedIntent());
        VoipDevice.waitFor("the streams to run", 5000, () -> call.getState() == Call.State.StreamsRunning);
        screen.findViewById(R.id.key).performClick();
        screen.findViewById(R.id.Digit5).performClick();
        // The far end must have received exactly the one digit pressed after the keypad was
        // opened.
        assertEquals("5", call.dtmfReceivedByRemote());
        screen.findViewById(R.id.answer_hangup).performClick();
        VoipDevice.waitFor("the call to end", 5000, () -> VoipService.callEnded);
        Activity rate = TestApp.open(nextScreen());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rate_bar)).setRating(4f);
        dialog.findViewById(R.id.submit_btn).performClick();
        assertTrue(rate.isFinishing());
        TestAccounts.waitFor("the first call log", () -> TestAccounts.count("voip_call_log user " + me.userId + " -> ok") == 1);

        // A second one, declined from the notification.
        VoipDevice.sendPush("14155550199", me.loginId);
        VoipDevice.deliverRequested(service);
        VoipDevice.invite("14155550199");
        // The first action declines; send() fires it as a tap on the notification would.
        shadowOf(notifications()).getNotification(20).actions[0].actionIntent.send();
        VoipDevice.waitFor("the call to end", 5000, () -> VoipService.callEnded);
        // Waits until both call logs reached the server, no message is left unsent and the
        // missed-call snapshot holds both calls, the answered one included.
        TestAccounts.waitFor("the second call log", () -> TestAccounts.count("voip_call_log user " + me.userId + " -> ok") == 2
                && MessageUtil.getInstance().getAllUnsentMessages().isEmpty()
                && ChatTilesDataManager.getInstance().getMissedCallSnapshot() != null
                && ChatTilesDataManager.getInstance().getMissedCallSnapshot().size() == 2);

        // Back on the home screen, its Calls tab.
        homeScreen.pause().resume();
        // The first fragment is taken as the Calls tab; its list must be visible with both calls.
        RecyclerView calls = home.getSupportFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.misscall_recyclerView);
        assertEquals(View.VISIBLE, calls.getVisibility());
        assertEquals(2, calls.getAdapter().getItemCount());
    }

    @Test
    public void incomingCallStopsAGreetingRecording() {
        service = VoipDevice.startService();
        // The permission is granted on the application so the greetings screen can record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity greetings = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), VoiceMailGreetingsActivity.class));
        greetings.findViewById(R.id.setting_record_welcome_audio).performClick();
        Dialog record = ShadowDialog.getLatestDialog();
        // Tapping the progress circle in the record dialog starts the recording that the incoming
        // call must then stop.
        record.findViewById(R.id.circular_play_progress_bar).performClick();

        VoipDevice.invite("14155550123");
        TestApp.idle(0);
        // After the INVITE and one looper pass, the record dialog must be closed and the
        // record_interrupted toast shown.
        assertFalse(record.isShowing());
        assertEquals(greetings.getString(R.string.record_interrupted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringingCallIsDeclinedFromTheNotification() throws Exception {
        service = VoipDevice.startService();
        Call call = VoipDevice.invite("14155550123");
        Notification ringing = shadowOf(notifications()).getNotification(20);

        // "Cancel" on the notification.
        ringing.actions[0].actionIntent.send();
        TestApp.idle(0);
        VoipDevice.waitFor("the call to end", 5000, () -> VoipService.callEnded);
        // Declining clears the ringing flag, ends or releases the call and removes the id 20
        // notification; since nothing connected, no rating screen follows.
        assertFalse(VoipService.callRinging);
        assertTrue(call.getState() == Call.State.End || call.getState() == Call.State.Released);
        assertNull(shadowOf(notifications()).getNotification(20));
        assertNull(nextScreen());
    }

    @Test
    public void keypadMuteAndSpeakerReachTheRunningCall() {
        service = VoipDevice.startService();
        Activity screen = VoipDevice.dial("14155550123");
        Call call = VoipDevice.answeredByCallee();

        screen.findViewById(R.id.key).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dtmf_layout).getVisibility());
        screen.findViewById(R.id.Digit5).performClick();
        screen.findViewById(R.id.DigitHash).performClick();
        // Digits reach the far end in press order, so 5 then # arrive as "5#".
        assertEquals("5#", call.dtmfReceivedByRemote());

        screen.findViewById(R.id.mic).performClick();
        // The mic button must turn the core's microphone off.
        assertFalse(VoipManager.getCore().micEnabled());

        screen.findViewById(R.id.spkr).performClick();
        // The speaker button opens a dialog; its speaker option must switch on both the
        // AudioManager speakerphone and VoipService's speakerOn flag.
        ShadowDialog.getLatestDialog().findViewById(R.id.speaker).performClick();
        TestApp.idle(0);
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(VoipService.speakerOn);
    }

    @Test
    public void networkLossDuringACallShowsReconnectingUntilTheNetworkReturns() {
        service = VoipDevice.startService();
        Activity screen = VoipDevice.dial("14155550123");
        Call call = VoipDevice.answeredByCallee();
        View reconnecting = screen.findViewById(R.id.call_quality_status2);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the connected network so it can be restored afterwards.
        NetworkInfo online = cm.getActiveNetworkInfo();

        // The shadow reports a disconnected Wi-Fi network and the broadcast flags no connectivity;
        // the reconnecting notice must appear and the core must mark the network unreachable.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        VoipDevice.waitFor("the reconnecting notice", 5000, () -> reconnecting.getVisibility() == View.VISIBLE);
        assertFalse(VoipManager.getCore().isNetworkReachable());

        // Restoring the saved network with a plain connectivity broadcast must hide the notice
        // while the call keeps streaming, so the loss never ended it.
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        VoipDevice.waitFor("the notice to go", 5000, () -> reconnecting.getVisibility() != View.VISIBLE);
        assertEquals(Call.State.StreamsRunning, call.getState());
        assertTrue(VoipService.callActive);
    }

    @Test
    public void callRatingClosedWithoutARatingIsLoggedAsNotSet() throws Exception {
        // Opens the rating screen directly with a log of an answered call, id c0ffee03, for a new
        // sign-up.
        TestApp.open(new Intent(RuntimeEnvironment.getApplication(), RateDialogActivity.class)
                .putExtra("log", TestAccounts.answeredCall(TestAccounts.signUp(), "c0ffee03")));
        // Closing without rating must store the call log with quality not_set in its JSON header.
        ShadowDialog.getLatestDialog().findViewById(R.id.ntnw_btn).performClick();

        MessageBean stored = VoipDevice.storedCallLog("c0ffee03");
        assertEquals("not_set", new JSONObject(stored.getMessageHeader()).getString("quality"));
    }
}
