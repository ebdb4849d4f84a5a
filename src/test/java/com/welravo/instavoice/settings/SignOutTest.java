/*
 * Tests two ways of signing out: the settings screen's menu and the account settings disconnect
 * view. Each path confirms the dialog with its positive button and waits until an activity start
 * is recorded. It then checks that sign-in was started, that the server logged exactly one
 * sign_out for the user, and that Engine no longer reports a signed-in user.
 */
package com.welravo.instavoice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.welravo.instavoice.LoginActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.TestAccounts;
import com.welravo.instavoice.TestApp;
import com.welravo.instavoice.UserAccountSettings;
import com.welravo.instavoice.appcore.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A signed-in user signs out from the settings screen and is back at the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Test
    public void signOutFromSettingsEndsTheSessionAndOpensSignIn() {
        TestAccounts.Account me = TestAccounts.signUp();
        Activity settings = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SettingsMainActivity.class));
        shadowOf(settings).clickMenuItem(R.id.menu_settings_logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the Intent queued, so follow can still take it below.
        TestAccounts.waitFor("the sign-in screen", () -> shadowOf(settings).peekNextStartedActivity() != null);

        Activity login = TestApp.follow(settings);
        assertEquals(LoginActivity.class, login.getClass());
        // Exactly one sign-out is expected, so a request sent twice fails the test.
        assertEquals(1, TestAccounts.count("sign_out user " + me.userId + " -> ok"));
        assertFalse(Engine.getInstance().isLoggedIn());
    }

    @Test
    public void signOutFromAccountSettingsEndsTheSessionAndOpensSignIn() {
        TestAccounts.Account me = TestAccounts.signUp();
        Activity account = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), UserAccountSettings.class));
        account.findViewById(R.id.setting_main_view_account_disconnect).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestAccounts.waitFor("the sign-in screen", () -> shadowOf(account).peekNextStartedActivity() != null);

        // Here the Intent is read directly, since the sign-in screen itself is not opened.
        assertEquals(LoginActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, TestAccounts.count("sign_out user " + me.userId + " -> ok"));
        assertFalse(Engine.getInstance().isLoggedIn());
    }
}
