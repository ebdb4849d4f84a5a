package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.service.GreetingDownloadService;
import com.welravo.instavoice.views.GreetingsVoiceBarComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/**
 * Recording the voicemail welcome greeting: the record dialog, the playback dialog, and the
 * confirmed greeting uploaded to the server; fetched again on another install, and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMailGreetingsActivityTest {

    /** The greetings screen of a new user, who records the welcome greeting and confirms it; it is uploaded. */
    private static Activity welcomeRecorded(TestAccounts.Account me) {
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
        return greetings;
    }

    @Test
    public void recordedWelcomeGreetingIsUploaded() {
        TestAccounts.Account me = TestAccounts.signUp("9550000031");
        Activity greetings = welcomeRecorded(me);
        assertEquals(1, TestAccounts.count("greetings of user " + me.userId + ": [greeting_welcome]"));
        assertEquals(View.VISIBLE, greetings.findViewById(R.id.setting_del_audio_welcome).getVisibility());
    }

    @Test
    public void greetingIsFetchedOnAnotherInstallAndPlayed() {
        TestAccounts.Account me = TestAccounts.signUp("9550000032");
        welcomeRecorded(me);
        // Another install of the same account: no greeting on the device; signed in, the profile
        // fetched as the home screen does, and the greeting's download run as Android runs it.
        ConfigurationReader config = Engine.getInstance().getConfigurationReader();
        for (File dir : new File[] {config.getGreetingsDir(), config.getAudioDirectory()}) {
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
        TestAccounts.signIn(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UiActions.profileLoadedAtHome();
        Intent[] download = new Intent[1];
        TestAccounts.waitFor("the greeting download", () -> {
            for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(GreetingDownloadService.class.getName())) {
                    download[0] = started;
                }
            }
            return download[0] != null;
        });
        Robolectric.buildService(GreetingDownloadService.class, download[0]).create().startCommand(0, 1);

        Activity greetings = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), VoiceMailGreetingsActivity.class));
        GreetingsVoiceBarComponent bar = greetings.findViewById(R.id.setting_welcome_audio_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The device's media player takes any file as 3 s of sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        bar.playPauseButton.performClick();
        // Task by task: while it plays, its progress is redrawn on every pass of the main looper.
        for (int i = 0; i < 100 && !((BaseActivity) greetings).getAudioPlayer().isPlaying(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(((BaseActivity) greetings).getAudioPlayer().isPlaying());
        bar.playPauseButton.performClick();
    }

    @Test
    public void deletedGreetingLeavesTheServer() {
        TestAccounts.Account me = TestAccounts.signUp("9550000033");
        Activity greetings = welcomeRecorded(me);
        greetings.findViewById(R.id.setting_del_audio_welcome).performClick();
        TestAccounts.waitFor("the delete", () -> TestAccounts.count("greetings of user " + me.userId + ": []") > 0);
        assertEquals(View.INVISIBLE, greetings.findViewById(R.id.setting_welcome_audio_progress).getVisibility());
    }
}
