package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Recording the voicemail welcome greeting: the record dialog, the playback dialog, and the
 * confirmed greeting uploaded to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMailGreetingsActivityTest {

    @Test
    public void recordedWelcomeGreetingIsUploaded() {
        TestAccounts.Account me = TestAccounts.signUp("9550000031");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity greetings = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), VoiceMailGreetingsActivity.class));

        greetings.findViewById(R.id.setting_record_welcome_audio).performClick();
        Dialog record = ShadowDialog.getLatestDialog();
        // Tap the ring to start recording, and again to stop.
        record.findViewById(R.id.circular_play_progress_bar).performClick();
        TestApp.idle(1000);
        record.findViewById(R.id.circular_play_progress_bar).performClick();
        Dialog play = ShadowDialog.getLatestDialog();
        assertTrue(play != record && play.isShowing());
        // In the playback dialog the view with id "cancel" confirms.
        play.findViewById(R.id.cancel).performClick();

        TestAccounts.waitFor("the upload", () -> TestAccounts.count("greetings of user " + me.userId + ":") > 0);
        assertEquals(1, TestAccounts.count("greetings of user " + me.userId + ": [greeting_welcome]"));
        assertEquals(View.VISIBLE, greetings.findViewById(R.id.setting_del_audio_welcome).getVisibility());
    }
}
