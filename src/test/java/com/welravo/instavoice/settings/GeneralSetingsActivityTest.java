/*
 * Robolectric tests for GeneralSetingsActivity that reach the sub-screens through its buttons. The
 * password dialog is filled and submitted by fill(), which also idles the main looper, so a
 * refusal toast can be read immediately afterwards. The tone pickers are opened from the intents
 * the screen starts. Row 0 is tapped, and the result goes back either through receiveResult or by
 * resuming the numbers list. The saved choices are read as JSON from the ConfigurationReader under
 * the "ToneName" key.
 */
package com.welravo.instavoice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.RingTonesListActivity;
import com.welravo.instavoice.TestAccounts;
import com.welravo.instavoice.TestApp;
import com.welravo.instavoice.UiActions;
import com.welravo.instavoice.ToneForUserContactsActivity;
import com.welravo.instavoice.appcore.Engine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/**
 * General settings as the main settings screen opens it: the password change and the tones.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralSetingsActivityTest {

    private static Activity openGeneral() {
        return TestApp.open(new Intent(RuntimeEnvironment.getApplication(), GeneralSetingsActivity.class));
    }

    @Test
    public void changesThePasswordOnTheServer() {
        TestAccounts.Account account = TestAccounts.signUp();
        Activity general = openGeneral();
        general.findViewById(R.id.pwd_change_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // A wrong old password is refused before anything is sent.
        fill(dialog, "wrongpass", "newpass99", "newpass99");
        // This toast is checked with no wait, because fill() has already idled the main looper and
        // the check is local.
        assertEquals(general.getString(R.string.old_pwd_not_matched), ShadowToast.getTextOfLatestToast());

        fill(dialog, account.password, "newpass99", "newpass99");
        // The screen keeps the new password once the server has taken it, and says so.
        String changed = general.getString(R.string.pwd_changed_successfully);
        // The server's acceptance comes back later, so the success toast is awaited before the
        // stored password is compared.
        TestAccounts.waitFor("the password change", () -> changed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("newpass99", Engine.getInstance().getConfigurationReader().getPassword());
    }

    @Test
    public void picksTheNotificationToneAndARingtonePerNumber() throws Exception {
        TestAccounts.Account account = TestAccounts.signUp();
        // The device holds the app's own tones, as Android plays them from its resources.
        for (int tone : new int[]{R.raw.xylophonee, R.raw.reach_me}) {
            // Each tone's android.resource URI is registered with ShadowMediaPlayer, with a 1000
            // ms duration and no preparation delay, so the picker can play the tones under
            // Robolectric.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.parse("android.resource://com.welravo.instavoice/" + tone)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        Activity general = openGeneral();

        general.findViewById(R.id.notif_select_btn).performClick();
        // The tone list is opened from the intent the screen started. After back is pressed, its
        // result code and intent are passed to the general screen by hand with receiveResult.
        Intent toIntent = shadowOf(general).getNextStartedActivity();
        Activity tones = TestApp.open(toIntent);
        UiActions.tapRow(tones.findViewById(R.id.ring_tone_list_rv), 0);
        tones.onBackPressed();
        shadowOf(general).receiveResult(toIntent, shadowOf(tones).getResultCode(), shadowOf(tones).getResultIntent());
        String defaultTone = general.getString(R.string.default_tone);
        assertEquals(defaultTone, ((android.widget.TextView) general.findViewById(R.id.notif_tone)).getText().toString());
        // The notification tone is saved as a JSON object, and its "ToneName" is the default
        // tone's name, matching row 0.
        assertEquals(defaultTone, new JSONObject(Engine.getInstance().getConfigurationReader().getNotificationTone()).getString("ToneName"));

        general.findViewById(R.id.ring_select_btn).performClick();
        Activity numbers = TestApp.follow(general);
        assertEquals(ToneForUserContactsActivity.class, numbers.getClass());
        RecyclerView numberList = numbers.findViewById(R.id.tone_numbers_lv);
        // button1 on the first number row opens the ringtone list for that number.
        numberList.getChildAt(0).findViewById(R.id.button1).performClick();
        Activity ringtones = TestApp.follow(numbers);
        assertEquals(RingTonesListActivity.class, ringtones.getClass());
        UiActions.tapRow(ringtones.findViewById(R.id.ring_tone_list_rv), 0);
        ringtones.onBackPressed();

        // Back on the numbers, the number shows the tone chosen for it.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(numbers);
        // After the manual onResume, idling lets the list refresh before its text is read.
        TestApp.idle(0);
        assertTrue(TestApp.describe(numbers), TestApp.describe(numbers).contains(defaultTone));
        // The per-number ringtone is saved as JSON keyed by the account's loginId.
        assertEquals(defaultTone, new JSONObject(Engine.getInstance().getConfigurationReader()
                .getRingtoneJson(account.loginId)).getString("ToneName"));
    }

    /**
     * The three fields hold the old, new and confirmed passwords. The click and idle(0) at the end
     * let the dialog's checks and any toast finish before the caller asserts.
     */
    private static void fill(Dialog dialog, String old, String pwd, String confirm) {
        ((EditText) dialog.findViewById(R.id.useraccounts_dialog_change_password_oldpass)).setText(old);
        ((EditText) dialog.findViewById(R.id.useraccounts_dialog_change_password_newpass)).setText(pwd);
        ((EditText) dialog.findViewById(R.id.useraccounts_dialog_change_password_confirmpass)).setText(confirm);
        dialog.findViewById(R.id.useraccounts_dialog_change_password_change).performClick();
        TestApp.idle(0);
    }
}
