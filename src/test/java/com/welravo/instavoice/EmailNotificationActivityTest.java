/*
 * Robolectric tests of EmailNotificationActivity, each run with a newly signed-up user whose
 * profile has loaded at Home. Turning voicemails on shows an address entry dialog, unless the
 * profile already has an address, and then a confirmation dialog. The tests check the stored
 * voicemail info in the configuration reader, the successful update_profile_info calls in the
 * server log, and a profile fetched again from the server. The time zone picker's result is handed
 * back by hand, and the chosen id and its display name are then checked.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.UserBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Email notifications, as the main settings screen opens them: voicemails by email to an address
 * the user gives, and the time zone of those mails.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailNotificationActivityTest {

    @Test
    public void voicemailsByEmailAreSavedOnTheServer() throws Exception {
        TestAccounts.Account account = TestAccounts.signUp();
        UiActions.profileLoadedAtHome();
        Activity screen = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), EmailNotificationActivity.class));

        // Turning voicemails on asks for the address, then for its confirmation.
        screen.findViewById(R.id.voicemail_notif_on_off).performClick();
        // The same entry dialog is used for both tries, so the bad and good addresses go into the
        // same field.
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) entry.findViewById(R.id.email_misd_call_email_enter)).setText("not-an-address");
        entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An invalid address gives a toast and leaves the entry dialog in place.
        assertEquals(screen.getString(R.string.plz_enter_valid_email), ShadowToast.getTextOfLatestToast());
        ((EditText) entry.findViewById(R.id.email_misd_call_email_enter)).setText("me@example.com");
        entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A valid address leads to a confirmation dialog that shows it.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("me@example.com", ((TextView) confirm.findViewById(R.id.email_misd_call_email_id)).getText().toString());
        // Successful updates are counted before confirming, so the wait can see a new one arrive.
        int updates = TestAccounts.count("update_profile_info user " + account.userId + " -> ok");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestAccounts.waitFor("the profile update", () -> TestAccounts.count("update_profile_info user " + account.userId + " -> ok") > updates);

        JSONObject stored = new JSONObject(Engine.getInstance().getConfigurationReader().getVoicemailInfo());
        assertTrue(stored.getBoolean("vsms_enabled"));
        assertEquals("me@example.com", ((TextView) screen.findViewById(R.id.email_id)).getText().toString());

        // What the server keeps comes back in the profile, fetched as the app refreshes it.
        int fetches = TestAccounts.count("get_profile_info user " + account.userId + " -> ok");
        // The refresh request goes to the engine as an event, and the wait below counts successful
        // get_profile_info calls to know it ran.
        ServiceRequest refresh = new ServiceRequest();
        refresh.refreshProfile = true;
        Engine.getInstance().addEngineEvent(1, 23, refresh);
        TestAccounts.waitFor("the profile", () -> TestAccounts.count("get_profile_info user " + account.userId + " -> ok") > fetches);
        // The short pause lets the app take in the fetched profile before it is read.
        TestApp.idle(100);
        UserBean profile = (UserBean) Engine.getInstance().getProfileInfo(false).baseBean;
        assertEquals("me@example.com", profile.getEmail());
    }

    @Test
    public void theProfileAddressIsConfirmedForVoicemailsByEmail() throws Exception {
        TestAccounts.Account account = TestAccounts.signUp();
        UiActions.profileLoadedAtHome();
        // The address given on the profile screen, before voicemails by email were ever set up.
        UserBean profile = (UserBean) Engine.getInstance().getProfileInfo(false).baseBean;
        profile.setEmail("me@example.com");
        // The profile update is counted before it is sent, so the wait below is satisfied only by
        // this update.
        int given = TestAccounts.count("update_profile_info user " + account.userId + " -> ok");
        Engine.getInstance().getProfileModel().updateProfile(profile, true);
        TestAccounts.waitFor("the address on the server", () -> TestAccounts.count("update_profile_info user " + account.userId + " -> ok") > given);
        Activity screen = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), EmailNotificationActivity.class));

        // Turning voicemails on offers the profile's address for confirmation.
        screen.findViewById(R.id.voicemail_notif_on_off).performClick();
        // The profile already has an address, so no entry dialog appears and the latest dialog is
        // the confirmation.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("me@example.com", ((TextView) confirm.findViewById(R.id.email_misd_call_email_id)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        JSONObject stored = new JSONObject(Engine.getInstance().getConfigurationReader().getVoicemailInfo());
        // optBoolean and optString give false and "" when a key is missing, so a missing key fails
        // the assertion instead of throwing.
        assertTrue(stored.optBoolean("vsms_enabled"));
        assertEquals("me@example.com", stored.optString("email"));
    }

    @Test
    public void theTimeZonePickedIsShown() {
        TestAccounts.signUp();
        UiActions.profileLoadedAtHome();
        Activity screen = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), EmailNotificationActivity.class));
        screen.findViewById(R.id.timezone_enable).performClick();
        // The time zone button starts the picker screen, which the test opens itself from the
        // captured intent.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        Activity zones = TestApp.open(pick);
        androidx.recyclerview.widget.RecyclerView list = zones.findViewById(R.id.time_zone_rv);
        UiActions.tapRow(list, 1);
        assertTrue(zones.isFinishing());
        // The picker's result is passed back to the settings screen by hand, as Robolectric does
        // not route it on its own.
        shadowOf(screen).receiveResult(pick, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
        String id = Engine.getInstance().getConfigurationReader().getTimeZoneId();
        // Tapping row 1 should pick the JDK's second available id, so the picker's order must
        // follow TimeZone.getAvailableIDs().
        assertEquals(java.util.TimeZone.getAvailableIDs()[1], id);
        assertEquals(java.util.TimeZone.getTimeZone(id).getDisplayName(),
                ((TextView) screen.findViewById(R.id.timezone_selection)).getText().toString());
    }
}
