/*
 * Robolectric tests that open the settings screen from a fresh Intent for a signed-up account,
 * running on a 1500dp-tall screen configuration. They check what the screen shows, which
 * activities its rows and menu start, and what it sends to the test server. Server traffic is
 * observed through TestAccounts.count on log lines such as "fetch_settings user <id> -> ok". Each
 * count is taken before the screen opens and waited on afterwards, so tests compare counts instead
 * of relying on absolute values. Started activities are read back from the Robolectric shadow in
 * the order they were started, so a test that triggers several must read them in that order.
 */
package com.welravo.instavoice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.welravo.instavoice.LoginActivity;
import com.welravo.instavoice.Peer;
import com.welravo.instavoice.PurchaseStoreActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.TestAccounts;
import com.welravo.instavoice.TestApp;
import com.welravo.instavoice.TestSim;
import com.welravo.instavoice.UiActions;
import com.welravo.instavoice.ValidationActivity;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.settings.model.PhoneNumberItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main settings screen as the drawer opens it for a signed-in user: the user's numbers and
 * the entries it leads to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class SettingsMainActivityTest {

    @Test
    public void showsTheUserNumberAndOpensGeneralSettingsAndTheStore() {
        TestAccounts.Account account = TestAccounts.signUp();
        // The baseline is taken before the screen opens, so the wait below passes only for a fetch
        // made by this screen and not one made during sign-up.
        String fetched = "fetch_settings user " + account.userId + " -> ok";
        int before = TestAccounts.count(fetched);
        Activity settings = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SettingsMainActivity.class));
        // The view holding the text is kept because it is clicked later; waiting for it also lets
        // the screen's first load run.
        View general = UiActions.waitForText(settings, "General");
        // The screen's first load asks the server for fresh settings, though some are stored.
        TestAccounts.waitFor("the settings from the server", () -> TestAccounts.count(fetched) > before);
        // Drops the first three characters, then splits the rest after the fifth digit: a number
        // such as +919876543210 would be expected as "+91 98765 43210".
        String shown = "+91 " + account.number.substring(3, 8) + " " + account.number.substring(8);
        // The whole screen description is searched, so the check passes wherever the number is
        // rendered.
        assertTrue(TestApp.describe(settings).contains(shown));

        UiActions.click(general);
        // getNextStartedActivity removes the oldest recorded start, so this one must be read
        // before the credits row is clicked.
        Intent next = shadowOf(settings).getNextStartedActivity();
        // Only the Intent is inspected; the general settings screen itself is never created.
        assertEquals(GeneralSetingsActivity.class.getName(), next.getComponent().getClassName());

        // The credits row opens the store on its first tab, for a result.
        UiActions.click(UiActions.waitForText(settings, settings.getString(R.string.settings_item_title_iv_credits)));
        next = shadowOf(settings).getNextStartedActivity();
        assertEquals(PurchaseStoreActivity.class.getName(), next.getComponent().getClassName());
        // The default of false makes the check fail if the extra is missing, not just if it is
        // false.
        assertTrue(next.getBooleanExtra("isFromSettings", false));
        // Robolectric records for-result starts in a separate queue, so the same launch is read
        // again here to get its request code, 1002.
        assertEquals(1002, shadowOf(settings).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void voicemailSwitchedOnAtTheServerIsSavedOnceForTheNumber() throws Exception {
        // The carrier choice for the login id is saved before the server-side change and before
        // the screen opens.
        TestAccounts.Account me = TestSim.userOnSim("9551");
        TestSim.pickCarrierSaved(TestSim.carrierPicker(me.loginId, "091"));
        // Voicemail is switched on for the number at the server, as the user's other device asks.
        Peer.app().send(Peer.json("cmd", "voicemail_setting", "phone_num", me.loginId, "action", "enable"));
        String saved = "update_settings user " + me.userId + " -> ok";
        // Baseline for the update count, taken after the server-side change so only the screen's
        // own save is counted.
        int before = TestAccounts.count(saved);

        // Settings fetches it: the number is listed, and its voicemail saved as on with the settings.
        Activity settings = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SettingsMainActivity.class));
        UiActions.waitForText(settings, "+91 " + me.number.substring(3, 8) + " " + me.number.substring(8));
        TestAccounts.waitFor("the settings saved", () -> TestAccounts.count(saved) > before);
        // The test fetches the settings itself; custom_settings arrives as a string holding a JSON
        // array, hence the second parse.
        JSONArray custom = new JSONArray(Peer.app().send(Peer.json("cmd", "fetch_settings")).getString("custom_settings"));
        String carrier = "{}";
        // optString keeps the previous value when an element has no "carrier" key, so the last
        // element that has one wins; if none has it, "{}" remains and the lookup below throws for
        // the missing login id.
        for (int i = 0; i < custom.length(); i++) {
            carrier = custom.getJSONObject(i).optString("carrier", carrier);
        }
        // The carrier object is keyed by login id, and vm_acti is that number's voicemail flag.
        assertTrue(new JSONObject(carrier).getJSONObject(me.loginId).getBoolean("vm_acti"));
    }

    @Test
    public void linksAnotherNumberFromTheLinkNumberRow() {
        TestAccounts.Account account = TestAccounts.signUp();
        Activity settings = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SettingsMainActivity.class));
        // The link-number row starts LinkNumberMessage, which is created here from the captured
        // Intent.
        UiActions.click(UiActions.waitForText(settings, settings.getString(R.string.settings_item_heading_link_number)));
        Intent toMessage = shadowOf(settings).getNextStartedActivity();
        Activity message = TestApp.open(toMessage);
        assertEquals(LinkNumberMessage.class, message.getClass());
        message.findViewById(R.id.activate_now).performClick();

        // The number entry in its link mode, then the code the server sent to that number.
        Activity entry = TestApp.follow(message);
        assertEquals(LoginActivity.class, entry.getClass());
        // Takes characters 4 to 11 of the account number, turns zeros into fives and wraps them in
        // 9 and 7: for +919876543210 that gives "9876543217", a ten-digit number.
        String linked = "9" + account.number.substring(4, 12).replace('0', '5') + "7";
        ((EditText) entry.findViewById(R.id.country_code_et)).setText("91");
        // Lets 1100 ms of idle time pass after the country code is set and before the number is
        // entered.
        TestApp.idle(1100);
        ((EditText) entry.findViewById(R.id.phone_num_et)).setText(linked);
        entry.findViewById(R.id.sign_in_btn).performClick();
        // The sign-in click raises a confirmation dialog, and its positive button sends the
        // request for a code.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test server keeps codes by the full number with country code 91, so the lookup uses
        // that key.
        TestAccounts.waitFor("the code for the linked number", () -> TestApp.server().code("91" + linked) != null);
        TestApp.idle(200);
        Activity validation = TestApp.follow(entry);
        assertEquals(ValidationActivity.class, validation.getClass());
        ((EditText) validation.findViewById(R.id.et_validate_otp)).setText(TestApp.server().code("91" + linked));
        validation.findViewById(R.id.btn_validate_otp).performClick();
        // Validation is complete once the validation screen starts finishing.
        TestAccounts.waitFor("the linked number's validation", validation::isFinishing);

        // The linked number's detail screen comes next; the server's list of the user's numbers
        // now holds it, verified.
        Intent detail = shadowOf(validation).getNextStartedActivity();
        assertEquals(SettingsPhoneDetailedActivity.class.getName(), detail.getComponent().getClassName());
        PhoneNumberItem item = detail.getParcelableExtra("key_phone_number_item");
        assertEquals("91" + linked, item.getFormattedNumber());
        // The user contacts come back as a string in which each number is quoted, so the quoted
        // form is searched to avoid matching a longer number that contains this one.
        assertTrue(Engine.getInstance().getConfigurationReader().getUserContacts().contains("\"91" + linked + "\""));
    }

    @Test
    public void cancelledSignOutKeepsTheLinkNumberRow() {
        TestAccounts.signUp();
        Activity settings = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SettingsMainActivity.class));
        String link = settings.getString(R.string.settings_item_heading_link_number);
        UiActions.waitForText(settings, link);
        // The negative button cancels the sign-out confirmation.
        shadowOf(settings).clickMenuItem(R.id.menu_settings_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // A credit purchase in the store rebuilds the list: the user is still signed in.
        UiActions.click(UiActions.waitForText(settings, settings.getString(R.string.settings_item_title_iv_credits)));
        // Delivers RESULT_OK with key:updated_balance set as the store's result for the Intent the
        // credits click started, which makes the screen rebuild its list.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("key:updated_balance", true));
        TestApp.idle(100);
        UiActions.waitForText(settings, "General");
        // The screen description is the failure message, so a missing row shows what the screen
        // held instead.
        assertTrue(TestApp.describe(settings), UiActions.find(settings.getWindow().getDecorView(), link) != null);
    }

    @Test
    public void refreshingContactsFromTheMenuStartsASync() {
        TestAccounts.signUp();
        Activity settings = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SettingsMainActivity.class));
        shadowOf(settings).clickMenuItem(R.id.menu_settings_refresh_contact);
        // The toast is checked only after the permission request raised by the menu item has been
        // granted.
        TestApp.allowPermissions(settings);
        assertEquals(settings.getString(R.string.contact_sync_started), ShadowToast.getTextOfLatestToast());
    }
}
