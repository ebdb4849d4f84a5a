package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.chat.VoiceMailFragmentTest;
import com.welravo.instavoice.mqtt.MqttIntentService;
import com.welravo.instavoice.mqtt.MqttServiceRunner;
import com.welravo.instavoice.service.AudioDownloadService;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.views.CircularRecorderView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.security.Security;

/** Voice messages in a chat between two users: recorded and sent, received, played, transcription asked for. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTabHostWidget.class)
public class VoiceMessagesTest {

    private final MqttServiceRunner push = new MqttServiceRunner();

    /** Ends the push session, so later tests start without one. */
    @After
    public void disconnect() {
        push.disconnect();
    }

    /** The signed-in user's chat with the other user (in the address book), opened from the Contacts tab, with the push session running. */
    private ConversationActivity chatWith(Peer other) throws Exception {
        if (!Security.getAlgorithms("KeyStore").contains("BKS")) {
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }
        // the device's player reads each clip as 3 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShareMsgActivityTest.syncedContacts("Bala", "+" + other.loginId);
        HomeActivity home = ConversationActivityTest.contactsTab();
        push.waitFor("the push session", MqttIntentService::isReady);
        UiActions.click(UiActions.waitForText(home, "Bala"));
        ConversationActivity conv = (ConversationActivity) TestApp.follow(home);
        TestApp.allowPermissions(conv);
        return conv;
    }

    /** The messages of the chat with this content type and flow ("s" sent, "r" received). */
    private static int count(ConversationActivity conv, String contentType, String flow) {
        ListView list = conv.findViewById(R.id.lv_recording_view);
        int n = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            n += item instanceof MessageBean && contentType.equals(((MessageBean) item).messageContentType)
                    && flow.equals(((MessageBean) item).messageFlow) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void twoRecordedVoiceMessagesReachTheOtherUser() throws Exception {
        Peer bala = Peer.signUp("9111100171");
        HomeActivityTest.signedInUser();
        ConversationActivity conv = chatWith(bala);
        for (int i = 0; i < 2; i++) {
            conv.findViewById(R.id.inside_conversation_iv_recording).performClick();
            TestApp.idle(3000);
            conv.findViewById(R.id.inside_conversation_circular_progress_bar).performClick();
            TestApp.idle(0);
        }
        push.waitFor("both voice messages at the other user", () -> bala.send(Peer.json("cmd", "fetch_msgs",
                "fetch_after_msgs_id", 0)).toString().split("\"msg_content_type\":\"a\"").length == 3);
        push.waitFor("both sent rows", () -> count(conv, "a", "s") == 2);
    }

    @Test
    public void recordingClockCountsAndTheLimitAsksToSend() throws Exception {
        Peer bala = Peer.signUp("9111100174");
        HomeActivityTest.signedInUser();
        ConversationActivity conv = chatWith(bala);
        conv.findViewById(R.id.inside_conversation_iv_recording).performClick();
        TestApp.idle(2000);
        assertTrue("the clock counts", ((CircularRecorderView) conv.findViewById(
                R.id.inside_conversation_circular_progress_bar)).getTimerCount() >= 10);
        // the settings' longest recording is 2 minutes; then the app asks whether to send it
        TestApp.idle(120000);
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(conv.getString(R.string.send_confirmation_text), shadowOf(limit).getMessage().toString());
        limit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        push.waitFor("the sent row", () -> count(conv, "a", "s") == 1);
    }

    /** The list's row of the message with this server id, scrolled to as the user would; null while there is none. */
    private static View rowOf(ConversationActivity conv, long id) {
        ListView list = conv.findViewById(R.id.lv_recording_view);
        MessageBean message = ConversationActivityTest.row(conv, id);
        for (int i = 0; message != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == message) {
                list.setSelection(i);
                TestApp.idle(0);
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    @Test
    public void receivedVoiceMessageIsPlayedAndItsTranscriptionFails() throws Exception {
        Peer bala = Peer.signUp("9111100172");
        HomeActivityTest.signedInUser();
        // Voice to text turned on in its settings screen, as the settings list opens it.
        TestApp.open(new Intent(RuntimeEnvironment.getApplication(), VoiceToTextSettingsActivity.class))
                .findViewById(R.id.transcription_switch_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ConversationActivity conv = chatWith(bala);

        long me = Engine.getInstance().getConfigurationReader().getIvUserId();
        long[] ids = new long[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = bala.sendWithFile(Peer.json("cmd", "send_voice", "type", "iv", "msg_type", "a", "msg_format", "wav",
                    "duration", 3, "guid", "voice-" + i, "contact_ids", ConversationActivityTest.between(bala.userId, me)),
                    "voice.wav", VoiceMailFragmentTest.wav(3)).optLong("mid");
        }
        push.waitFor("both received rows", () -> rowOf(conv, ids[1]) != null && rowOf(conv, ids[0]) != null);
        View row = rowOf(conv, ids[0]);
        assertNotNull("the row shows the voice's length", UiActions.find(row, "0:03"));

        // Play: the voice is downloaded, then played. The storage permission that the download
        // service checks is the test device's.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row.findViewById(R.id.audio_player_controller_play_pause).performClick();
        Intent download;
        do {
            download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (download.getComponent() == null || !download.getComponent().getClassName().equals(AudioDownloadService.class.getName())
                || download.getBooleanExtra("auto", false)); // the play's download, not those queued on arrival
        // While playing, the bar refreshes on every pass of the main loop, so the loop is run a task at a time,
        // from the service's start on (the download may end, and the voice play, before a whole loop's run would).
        Robolectric.buildService(AudioDownloadService.class, download).create().get().onStartCommand(download, 0, 1);
        long end = System.currentTimeMillis() + 15000;
        while (!AudioPlayer.getInstance().isPlaying() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(1); // the download's threads get their turn on a busy machine
        }
        assertTrue("the voice plays", AudioPlayer.getInstance().isPlaying());
        row.findViewById(R.id.audio_player_controller_play_pause).performClick();

        // Transcription: a new user has free credits for it; the server can't transcribe, and the row says so.
        View transcribe = rowOf(conv, ids[0]).findViewById(R.id.transcript_button);
        assertEquals(View.VISIBLE, transcribe.getVisibility());
        transcribe.performClick();
        TestAccounts.waitFor("the failure in the row", () -> TestAccounts.count("trans_msg user " + me) == 1
                && UiActions.find(rowOf(conv, ids[0]), conv.getString(R.string.trans_not_available_lbl)) != null);
    }

    @Test
    public void receivedImageVoiceNoteIsPlayedAndStopped() throws Exception {
        Peer bala = Peer.signUp("9111100173");
        HomeActivityTest.signedInUser();
        ConversationActivity conv = chatWith(bala);
        long me = Engine.getInstance().getConfigurationReader().getIvUserId();
        long voice = bala.sendWithFile(Peer.json("cmd", "send_voice", "type", "iv", "msg_type", "a", "msg_format", "wav",
                "duration", 3, "guid", "voice-n", "contact_ids", ConversationActivityTest.between(bala.userId, me)),
                "voice.wav", VoiceMailFragmentTest.wav(3)).optLong("mid");
        long id = bala.sendWithFile(Peer.json("cmd", "send_image", "type", "iv", "msg_type", "i", "msg_format", "jpg",
                "duration", 3, "guid", "photo-note", "contact_ids", ConversationActivityTest.between(bala.userId, me)),
                "door.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9},
                "aud_door.wav", VoiceMailFragmentTest.wav(3)).optLong("mid");
        push.waitFor("the voice and the photo with its voice note", () -> rowOf(conv, voice) != null && rowOf(conv, id) != null);
        // The note is on the device, where the message says it is.
        java.io.File note = new java.io.File(Engine.getInstance().getPresence()
                .parseImageJson(ConversationActivityTest.row(conv, id).messageContent).getAudioPath());
        note.getParentFile().mkdirs();
        java.nio.file.Files.write(note.toPath(), VoiceMailFragmentTest.wav(3));

        // Play: the note plays, its time counting in the row, until a second tap stops it.
        rowOf(conv, id).findViewById(R.id.conversation_RI_audio_annot).performClick();
        TestApp.idle(500);
        assertTrue("the note plays", AudioPlayer.getInstance().isPlaying());
        rowOf(conv, id).findViewById(R.id.conversation_RI_audio_annot).performClick();
        TestApp.idle(500);
        assertFalse("the note stopped", AudioPlayer.getInstance().isPlaying());

        // A tap on a voice message while the note plays stops the note, with no question.
        rowOf(conv, id).findViewById(R.id.conversation_RI_audio_annot).performClick();
        TestApp.idle(500);
        assertTrue("the note plays again", AudioPlayer.getInstance().isPlaying());
        rowOf(conv, voice).findViewById(R.id.audio_player_controller_play_pause).performClick();
        TestApp.idle(500);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no question to leave a group", shown == null || !shown.isShowing());
        assertFalse("the note stopped", AudioPlayer.getInstance().isPlaying());
    }

    /** A voice file on the device, played by the app's one player on the route; the player's shadow is returned. */
    private static ShadowMediaPlayer play(int route) throws Exception {
        java.io.File voice = java.io.File.createTempFile("voice", ".wav");
        java.nio.file.Files.write(voice.toPath(), VoiceMailFragmentTest.wav(3));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        AudioPlayer.getInstance().play(route, voice.getPath(), 0, RuntimeEnvironment.getApplication());
        TestApp.idle(500);
        assertTrue("the voice plays", AudioPlayer.getInstance().isPlaying());
        return player[0];
    }

    @Test
    public void voiceWithTheSpeakerOffPlaysOnTheEarpiece() throws Exception {
        // Route 1, the chat's speaker off: the call stream goes to the earpiece; the ring stream would sound on the loudspeaker.
        assertEquals(AudioManager.STREAM_VOICE_CALL, play(1).getTheAudioStreamType());
    }

    @Test
    public void voiceTakesTheAudioFocusOnlyWhileItPlays() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        AudioPlayer.getInstance().stop();
        // The speaker toggled with nothing playing pauses no other app's sound.
        AudioPlayer.getInstance().setAudioRoute(1, RuntimeEnvironment.getApplication());
        assertNull(shadowOf(audio).getLastAudioFocusRequest());
        // The player gives the focus back naming no listener; one given back here marks that it has not yet.
        audio.abandonAudioFocus(change -> { });
        play(0);
        assertNotNull("the voice takes the focus", shadowOf(audio).getLastAudioFocusRequest());
        assertNotNull("and keeps it while it plays", shadowOf(audio).getLastAbandonedAudioFocusListener());
        TestApp.idle(3000);
        assertFalse("the voice ended", AudioPlayer.getInstance().isPlaying());
        assertNull("the focus is given back", shadowOf(audio).getLastAbandonedAudioFocusListener());
    }
}
