package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.settings.carrier.PhoneNumberActions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The account's numbers on the account screen (UI 20): a linked number made primary, and a
 * linked number removed.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountNumbersTest {

    /** Links a second number as the link screens do (add, then the code sent to it). */
    private static String linkNumber(TestAccounts.Account account) {
        String linked = "91" + "8" + account.number.substring(4);
        int answers = TestAccounts.count("manage_user_contact user " + account.userId + " -> ok");
        PhoneNumberActions.sendAddRequest(RuntimeEnvironment.getApplication(), linked, "091");
        TestAccounts.waitFor("the link code", () -> TestApp.server().code(linked) != null);
        PhoneNumberActions.sendVerifyRequest(RuntimeEnvironment.getApplication(), linked, TestApp.server().code(linked), "091");
        TestAccounts.waitFor("the linked number", () -> TestAccounts.count("manage_user_contact user " + account.userId + " -> ok") == answers + 2
                && Engine.getInstance().getConfigurationReader().getUserContacts().contains(linked));
        TestApp.idle(100);
        return linked;
    }

    /** The user's numbers as the server last listed them, by contact id, with their primary flag. */
    private static JSONObject primaryFlags() throws Exception {
        JSONObject flags = new JSONObject();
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
        numbers.getChildAt(1).performClick();
        shadowOf(change).clickMenuItem(R.id.action_check_ok);
        TestAccounts.waitFor("the new primary number", change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        JSONObject flags = primaryFlags();
        assertTrue(flags.getBoolean(linked));
        assertTrue(!flags.getBoolean(account.loginId));
    }
}
