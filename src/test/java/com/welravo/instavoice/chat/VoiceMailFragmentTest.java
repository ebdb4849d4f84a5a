package com.welravo.instavoice.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.Peer;
import com.welravo.instavoice.R;
import com.welravo.instavoice.TestAccounts;
import com.welravo.instavoice.TestApp;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.fcm.FCMService;
import com.welravo.instavoice.service.AudioDownloadService;
import com.welravo.instavoice.views.VoiceBarComponent;
import com.welravo.reachme.service.VoipService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The voicemail tab of the home screen: a caller's voicemail arrives (the server tells the app by
 * a push), shows as a tile, and plays when its play button is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMailFragmentTest {

    /** A WAV file of silence, 8 kHz mono. */
    public static byte[] wav(int seconds) {
        int n = 8000 * seconds * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(n);
        return b.array();
    }

    /** Starts the service of the intent as Android would. */
    static void run(Intent intent, Class<? extends Service> type) {
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** The home screen of a new user, on its voicemail tab, as a user who allowed its permissions sees it. */
    private static Activity voicemailTab(TestAccounts.Account me) {
        Engine.getInstance().getConfigurationReader().setOnboardingState(102);
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), VoipService.class);
        Service voip = Robolectric.buildService(VoipService.class, bind).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(RuntimeEnvironment.getApplication(), VoipService.class), voip.onBind(bind));
        Activity home = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.findViewById(R.id.perm_allow_btn).performClick();
        TestApp.allowPermissions(home);
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(2).select();
        return home;
    }

    /** The caller's voicemails (3 s each), deposited at the server, and the push that tells the app; the tab's tiles. */
    private static RecyclerView voicemailsArrive(Activity home, TestAccounts.Account me, Peer caller, int count) throws Exception {
        JSONArray to = new JSONArray().put(Peer.json("type", "tel", "contact", me.loginId));
        for (int i = 1; i <= count; i++) {
            caller.sendWithFile(Peer.json("cmd", "send_voice", "type", "vsms", "msg_type", "a", "msg_format", "wav",
                    "duration", 3, "guid", "vm-" + caller.hashCode() + "-" + i, "contact_ids", to), "vm.wav", wav(3));
        }
        run(new Intent("com.google.firebase.MESSAGING_EVENT").setClass(home, FCMService.class).putExtra("from", "sender")
                .putExtra("cmd", "pe").putExtra("events", "2").putExtra("mid", "0"), FCMService.class);
        VoiceMailFragment tab = (VoiceMailFragment) ((FragmentActivity) home).getSupportFragmentManager().getFragments().get(2);
        RecyclerView tiles = tab.getView().findViewById(R.id.misscall_recyclerView);
        TestAccounts.waitFor("the voicemail tiles", () -> tiles.getChildCount() == count);
        return tiles;
    }

    @Test
    public void arrivedVoicemailIsListedAndPlayed() throws Exception {
        TestAccounts.Account me = TestAccounts.signUp("9550000041");
        Activity home = voicemailTab(me);
        RecyclerView tiles = voicemailsArrive(home, me, Peer.signUp("9550000042"), 1);
        String shown = TestApp.describe(home);
        assertTrue(shown, shown.contains("+91 95500 00042") && shown.contains("0:03"));

        // The download service checks the legacy storage permission (never granted to an app
        // targeting API 34 on Android 13+); the test device grants it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's media player takes any file as 3 s of sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        tiles.getChildAt(0).findViewById(R.id.audio_player_controller_play_pause).performClick();
        Intent download = null;
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(AudioDownloadService.class.getName())) {
                download = started;
            }
        }
        run(download, AudioDownloadService.class);
        // Playing and read twice (by the download, then by the play), its bar shows Pause and
        // counts the seconds played.
        VoiceBarComponent bar = tiles.getChildAt(0).findViewById(R.id.audiobar);
        step(() -> TestAccounts.count("read_msgs user " + me.userId + " ->") > 1
                && "0:00".contentEquals(bar.progressTimeView.getText()));
        System.out.println(TestApp.describe(home));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        step(() -> "0:01".contentEquals(bar.progressTimeView.getText()));
        assertEquals("0:01", bar.progressTimeView.getText().toString());
        // The button is tinted white since the download, so its picture is compared, not its state.
        assertSame(((BitmapDrawable) ContextCompat.getDrawable(home, R.drawable.baseline_pause_white_24)).getBitmap(),
                ((BitmapDrawable) bar.playPauseButton.getDrawable()).getBitmap());
        bar.playPauseButton.performClick();
        assertFalse(((HomeActivity) home).getAudioPlayer().isPlaying());
    }

    /**
     * Runs the main looper a task at a time until the condition holds (15 s at most): while audio
     * plays, the bar posts its progress again on every pass, so the looper is never idle.
     */
    private static void step(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(1);
        }
    }

    /** Both voicemails picked (a long press, then a tap) and deleted from the selection's menu. */
    @Test
    @Config(qualifiers = "h1500dp")
    public void deletedVoicemailsLeaveTheTab() throws Exception {
        TestAccounts.Account me = TestAccounts.signUp("9550000043");
        Activity home = voicemailTab(me);
        RecyclerView tiles = voicemailsArrive(home, me, Peer.signUp("9550000044"), 2);
        tiles.getChildAt(0).performLongClick();
        tiles.getChildAt(1).performClick();
        TestApp.idle(0);
        VoiceMailFragment.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        TestAccounts.waitFor("the tab emptied", () -> tiles.getChildCount() == 0);
        assertEquals(1, TestAccounts.count("delete_msg user " + me.userId + " -> ok"));
        assertEquals(0, Engine.getInstance().getPresence().getVoiceMailMessages().size());
    }

    /**
     * Listen, on the notification of a voicemail the user has since deleted, while another
     * voicemail is on the tab: the tab says the message is gone.
     */
    @Test
    @Config(qualifiers = "h1500dp")
    public void listenToADeletedVoicemailSaysItIsGone() throws Exception {
        TestAccounts.Account me = TestAccounts.signUp("9550000045");
        Activity home = voicemailTab(me);
        RecyclerView tiles = voicemailsArrive(home, me, Peer.signUp("9550000046"), 2);
        Intent listen = null;
        for (Notification shown : shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            for (int i = 0; shown.actions != null && i < shown.actions.length; i++) {
                if (home.getString(R.string.notification_missedcall_listen).contentEquals(shown.actions[i].title)) {
                    listen = shadowOf(shown.actions[i].actionIntent).getSavedIntent();
                }
            }
        }
        int tile = ((ConversationBean) ChatTilesDataManager.getInstance().getVoiceMailSnapshot().get(0))
                .getLastMsgBean().messageId == listen.getLongExtra("MSG_id", 0) ? 0 : 1;
        tiles.getChildAt(tile).performLongClick();
        TestApp.idle(0);
        VoiceMailFragment.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        TestAccounts.waitFor("the tile deleted", () -> tiles.getChildCount() == 1);

        TestApp.open(listen);
        assertEquals(home.getString(R.string.sorry_message_withdraw), ShadowToast.getTextOfLatestToast());
    }
}
