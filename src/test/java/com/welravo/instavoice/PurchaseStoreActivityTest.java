package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.TestStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying credits in the store: the store answers unpaid, so the purchase ends unpaid and the
 * history shows it; a purchase the store reports paid goes to the server, which cannot verify
 * the receipt, and the user is told so.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseStoreActivityTest {

    @After
    public void emptyStore() {
        TestStore.clear();
    }

    private static RecyclerView creditsShown(Activity store) {
        RecyclerView list = store.findViewById(R.id.credits_list);
        TestAccounts.waitFor("the credit products", () -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void creditPurchaseEndsUnpaidAndHistoryShowsIt() {
        TestAccounts.Account me = TestAccounts.signUp("9550000001");
        Activity store = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), PurchaseStoreActivity.class));
        RecyclerView list = creditsShown(store);

        list.getChildAt(0).findViewById(R.id.buyBtn).performClick();
        TestAccounts.waitFor("the purchase reported", () -> TestAccounts.count("init_purchase user " + me.userId + " ->") == 2);
        assertEquals(0, TestAccounts.count("purchase_credits user " + me.userId + " ->"));
        assertTrue(TestApp.describe(store).contains("$0.00"));

        store.findViewById(R.id.add_money_lyt).performClick();
        Activity history = TestApp.follow(store);
        assertEquals(PurchaseHistoryActivity.class, history.getClass());
        RecyclerView rows = history.findViewById(R.id.purchase_history_rv);
        TestAccounts.waitFor("the history", () -> rows.getAdapter() != null && rows.getChildCount() > 0);
        String shown = TestApp.describe(history);
        System.out.println(shown);
        // Two attempts (flow started, flow ended unpaid), each for USD 0.99, neither adding credits.
        assertEquals(2, rows.getChildCount());
        assertTrue(shown, shown.contains("+0") && shown.contains("USD 0.99"));
    }

    @Test
    public void paidPurchaseIsRefusedByTheServer() {
        TestAccounts.Account me = TestAccounts.signUp("9550000002");
        Activity store = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), PurchaseStoreActivity.class));
        RecyclerView list = creditsShown(store);
        TestStore.pay("inapp", "instavoice_credits_100");

        list.getChildAt(0).findViewById(R.id.buyBtn).performClick();
        TestAccounts.waitFor("the server's answer", () -> TestAccounts.count("purchase_credits user " + me.userId + " ->") > 0
                && ShadowToast.getLatestToast() != null);
        assertEquals("the purchase could not be verified", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.describe(store).contains("$0.00"));
    }
}
