package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying a ReachMe (virtual) number: the plans of the user's country, a number of the pool locked
 * for the user while paying, and the store's subscription, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    @Test
    public void numberSubscriptionEndsUnpaid() {
        TestAccounts.Account me = TestAccounts.signUp("9550000011");
        Activity plans = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), VirtualNumMultiPlansActivity.class)
                .putExtra("finish_and_close", true));
        RecyclerView rows = plans.findViewById(R.id.virtual_multiplans_recycler_view);
        // The country row, then (expanded after a moment) its plan.
        TestAccounts.waitFor("the plans", () -> rows.getChildCount() == 2);
        assertTrue(TestApp.describe(plans).contains("USD 4.99"));

        rows.getChildAt(1).performClick();
        Activity pay = TestApp.follow(plans);
        assertEquals(PaymentActivity.class, pay.getClass());
        TestAccounts.waitFor("a locked number", () -> TestApp.describe(pay).contains("15:00"));
        assertEquals(1, TestAccounts.count("lock_vn user " + me.userId + " ->"));

        pay.findViewById(R.id.subscribe_btn).performClick();
        TestAccounts.waitFor("the purchase reported", () -> TestAccounts.count("init_purchase user " + me.userId + " ->") == 2);
        TestApp.idle(500);
        assertEquals(0, TestAccounts.count("vn_sub user " + me.userId + " ->"));
        assertTrue(pay.findViewById(R.id.subscribe_btn).isEnabled());
        assertEquals("Purchase Initiation Successful", ShadowToast.getTextOfLatestToast());
    }
}
