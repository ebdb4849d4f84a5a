/*
 * Signs up a fresh account per test, then drives the account, change-primary, number-editor and
 * settings screens and checks the result in the contact list that the engine stores from server
 * answers. linkNumber links a second number through the same add and verify requests the screens
 * send, and waits until that list holds it. primaryFlags then reads the same stored list. Every
 * wait goes through TestAccounts.waitFor or TestApp.idle, so screen work and server answers land
 * before each assert.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.UserContactNumbersBean;
import com.welravo.instavoice.settings.SettingsMainActivity;
import com.welravo.instavoice.settings.carrier.PhoneNumberActions;
import com.welravo.instavoice.utility.Common;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account's numbers: a linked number made primary or removed on the account screen (UI 20),
 * and a name given to a number on its detail editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class AccountNumbersTest {

    /** Links a second number as the link screens do (add, then the code sent to it). */
    private static String linkNumber(TestAccounts.Account account) {
        // The second number is the account's number with its first four characters replaced by
        // "918", so it differs from the primary and is tied to this account.
        String linked = "91" + "8" + account.number.substring(4);
        // Counts ok answers for this user before linking; the wait below needs exactly two more
        // and the number stored in the contacts.
        int answers = TestAccounts.count("manage_user_contact user " + account.userId + " -> ok");
        PhoneNumberActions.sendAddRequest(RuntimeEnvironment.getApplication(), linked, "091");
        TestAccounts.waitFor("the link code", () -> TestApp.server().code(linked) != null);
        // The code is read back from the test server and sent as the verify request would carry
        // it.
        PhoneNumberActions.sendVerifyRequest(RuntimeEnvironment.getApplication(), linked, TestApp.server().code(linked), "091");
        TestAccounts.waitFor("the linked number", () -> TestAccounts.count("manage_user_contact user " + account.userId + " -> ok") == answers + 2
                && Engine.getInstance().getConfigurationReader().getUserContacts().contains(linked));
        // the engine hands the answer to the screens after storing it: let that land before a screen opens
        for (int i = 0; i < 10; i++) {
            // Ten rounds of 50 ms idling plus a 30 ms real sleep, so both main-looper work and
            // background handoffs have time to run.
            TestApp.idle(50);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than letting it go on with a partly delivered
                // answer.
                throw new AssertionError(e);
            }
        }
        return linked;
    }

    /** The user's numbers as the server last listed them, by contact id, with their primary flag. */
    private static JSONObject primaryFlags() throws Exception {
        JSONObject flags = new JSONObject();
        // Parses the stored contacts JSON array; a repeated contact_id keeps the last flag read.
        JSONArray contacts = new JSONArray(Engine.getInstance().getConfigurationReader().getUserContacts());
        for (int i = 0; i < contacts.length(); i++) {
            flags.put(contacts.getJSONObject(i).getString("contact_id"), contacts.getJSONObject(i).getBoolean("is_primary"));
        }
        return flags;
    }

    @Test
    public void theLinkedNumberBecomesPrimary() throws Exception {
        TestAccounts.Account account = TestAccounts.signUp();
        String linked = linkNumber(account);
        Activity accountScreen = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), UserAccountSettings.class));
        accountScreen.findViewById(R.id.setting_account_changenumber).performClick();
        Activity change = TestApp.follow(accountScreen);
        assertEquals(ChangePrimaryActivity.class, change.getClass());

        RecyclerView numbers = change.findViewById(R.id.recycler_view_change_primary_number);
        // Selects the second row of the list; the asserts below require that row to be the linked
        // number.
        numbers.getChildAt(1).performClick();
        shadowOf(change).clickMenuItem(R.id.action_check_ok);
        // The screen finishes once the server accepts the change, so its finishing is the signal
        // to read the result code.
        TestAccounts.waitFor("the new primary number", change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        JSONObject flags = primaryFlags();
        assertTrue(flags.getBoolean(linked));
        // The sign-in number must have lost its primary flag, so exactly one of the two is
        // primary.
        assertTrue(!flags.getBoolean(account.loginId));
    }

    @Test
    public void aLinkedNumberIsRemoved() {
        TestAccounts.Account account = TestAccounts.signUp();
        String linked = linkNumber(account);
        Activity accountScreen = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), UserAccountSettings.class));
        // Finds the linked number's row by its displayed form, built from the number's characters
        // after index 7, and takes the parent view that holds its delete button.
        View row = (View) UiActions.waitForText(accountScreen, "+91 80000 " + linked.substring(7)).getParent();
        row.findViewById(R.id.delete_secondary_number).performClick();
        // Confirms the removal prompt; without the positive button nothing is sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        TestAccounts.waitFor("the number removed", () -> !Engine.getInstance().getConfigurationReader().getUserContacts().contains(linked));
        // Linking gave two ok answers, so one left after subtracting them is the single removal
        // request.
        assertEquals(1, TestAccounts.count("manage_user_contact user " + account.userId + " -> ok") - 2);
    }

    @Test
    public void aNameGivenToANumberShowsInSettings() {
        TestAccounts.signUp();
        // The number's detail screen opens the editor with the number's item.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditDetailsActivity.class)
                .putExtra("key_phone_number_item", Common.getPrimaryPhoneItem(RuntimeEnvironment.getApplication()));
        Activity editor = TestApp.open(edit);
        ((EditText) editor.findViewById(R.id.edit_details_name_et)).setText("2024");
        editor.findViewById(R.id.edit_details_save_btn).performClick();
        assertTrue(!editor.isFinishing());

        ((EditText) editor.findViewById(R.id.edit_details_name_et)).setText("Work phone");
        editor.findViewById(R.id.edit_details_save_btn).performClick();
        // A letter name is saved and the editor reports RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Activity settings = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SettingsMainActivity.class));
        UiActions.waitForText(settings, "Work phone");
    }

    @Test
    public void aNumberLinkedOnTheAccountScreenIsListedOnce() {
        TestAccounts.Account account = TestAccounts.signUp();
        String linked = "918" + account.number.substring(4);
        Activity accountScreen = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), UserAccountSettings.class));
        accountScreen.findViewById(R.id.setting_link_new_number_btn).performClick();
        Dialog link = ShadowDialog.getLatestDialog();
        ((EditText) link.findViewById(R.id.setting_account_et_phone_number)).setText(linked.substring(2));
        link.findViewById(R.id.send).performClick();
        // Confirms the number in the follow-up alert, which sends the add request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The number waits in the list with its "Verify" button while the code entry is shown.
        UiActions.waitForText(accountScreen, "Verify");
        // Grants the permissions the code entry asks for, so the flow is not held at a system
        // prompt.
        TestApp.allowPermissions(accountScreen);

        String code = TestApp.server().code(linked);
        int[] digits = {R.id.user_account_setting_enter_code1, R.id.user_account_setting_enter_code2,
                R.id.user_account_setting_enter_code3, R.id.user_account_setting_enter_code4};
        // The four-character code is typed one character per box, in order.
        for (int i = 0; i < 4; i++) {
            ((EditText) accountScreen.findViewById(digits[i])).setText(code.substring(i, i + 1));
        }
        accountScreen.findViewById(R.id.user_account_setting_btn_entercode).performClick();
        // Once verified, the number has one row, the server's verified one; its pending row ("Verify") is gone.
        ListView list = accountScreen.findViewById(R.id.setting_account_link_view_listview_new);
        TestAccounts.waitFor("the number listed once", () -> {
            int rows = 0;
            boolean verified = true;
            // The adapter can still be null while the list is rebuilt, so it is checked on each
            // pass; rows of other numbers are skipped.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                UserContactNumbersBean row = (UserContactNumbersBean) list.getAdapter().getItem(i);
                if (linked.equals(row.contactNumber)) {
                    rows++;
                    verified &= row.isVerified;
                }
            }
            // Passes only with one matching row that is verified: for example a leftover pending
            // row plus the verified one gives 2 and keeps waiting.
            return rows == 1 && verified;
        });
    }
}
