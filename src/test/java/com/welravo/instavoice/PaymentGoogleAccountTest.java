package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;

import com.welravo.instavoice.utility.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Both payment screens on a phone without a Google account: they ask for one once the number is
 * locked, and after the user adds one there and comes back, the subscription starts and the store
 * answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentGoogleAccountTest {

    @Test
    public void somtelScreenAsksForAccountThenSubscribesUnpaid() {
        accountAddedThenSubscribed(TestAccounts.signUp("som", "252", "71230031"), PaymentSomtelActivity.class);
    }

    @Test
    public void paymentScreenSubscribesUnpaidOnceAccountAdded() {
        accountAddedThenSubscribed(TestAccounts.signUp("9550000031"), PaymentActivity.class);
    }

    /** The payment screen of the plan picked, with no Google account; one is added, then Subscribe. */
    private static void accountAddedThenSubscribed(TestAccounts.Account me, Class<? extends Activity> screen) {
        // Contacts allowed, so the app can see the phone has no Google account.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.contactsPermissions);
        ActivityController<? extends Activity> payScreen = Robolectric.buildActivity(screen,
                shadowOf(VirtualNumberFlowTest.planPicked()).getNextStartedActivity()).setup();
        Activity pay = payScreen.get();
        TestAccounts.waitFor("a locked number", () -> TestApp.describe(pay).contains("15:00"));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(pay.getString(R.string.add_google_acc_to_subs), shadowOf(ask).getMessage().toString());

        // The user adds an account in the phone's settings and comes back.
        payScreen.pause().stop();
        shadowOf(AccountManager.get(pay)).addAccount(new Account("me@example.com", "com.google"));
        payScreen.restart().resume();
        TestApp.idle(100);
        pay.findViewById(R.id.subscribe_btn).performClick();
        TestAccounts.waitFor("the purchase reported", () -> TestAccounts.count("init_purchase user " + me.userId + " ->") == 2);
        TestApp.idle(500);
        assertEquals(0, TestAccounts.count("vn_sub user " + me.userId + " ->"));
    }
}
