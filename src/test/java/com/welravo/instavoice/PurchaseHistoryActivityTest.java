package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The purchase history as the store opens it: a user who has bought nothing is told so, in place
 * of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryActivityTest {

    @Test
    public void historyWithoutCreditPacksShowsNone() {
        TestAccounts.Account me = TestAccounts.signUp("9550000041");
        Activity history = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), PurchaseHistoryActivity.class));
        TestAccounts.waitFor("the history", () -> history.findViewById(R.id.message_tv).getVisibility() == View.VISIBLE);
        assertTrue(TestApp.describe(history).contains("No purchases yet"));
        assertEquals(View.GONE, history.findViewById(R.id.progressBar).getVisibility());
        assertEquals(null, ((RecyclerView) history.findViewById(R.id.purchase_history_rv)).getAdapter());
        assertEquals(1, TestAccounts.count("fetch_purchase_history user " + me.userId + " -> ok"));
    }
}
