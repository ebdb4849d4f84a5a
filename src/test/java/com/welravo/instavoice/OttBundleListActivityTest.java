package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.settings.carrier.RoamingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ReachMe packs for a number outside India (the server sells packs over data there): the list
 * the server offers, and buying one, which needs credits bought in the store; the store answers
 * unpaid, so no pack is bought.
 */
@RunWith(RobolectricTestRunner.class)
public class OttBundleListActivityTest {

    @Test
    public void packPurchaseEndsUnpaid() {
        TestAccounts.Account me = TestAccounts.signUp("001", "1", "2015550101");
        // As the number's settings screen opens the list for a pack-less number.
        PhoneNumberItem item = RoamingUtils.getPhoneItemByContactId(RuntimeEnvironment.getApplication(), me.number);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OttBundleListActivity.class)
                .putExtra("item", item).putExtra("phone_num", item.getFormattedNumber())
                .putExtra("key_onboarding_flow", false).putExtra("isFromSettings", true).putExtra("issubsettings", true);
        Activity list = TestApp.open(intent);
        RecyclerView packs = list.findViewById(R.id.bundles_rv);
        TestAccounts.waitFor("the packs", () -> packs.getChildCount() == 2);
        String shown = TestApp.describe(list);
        assertTrue(shown, shown.contains("Voicemail month") && shown.contains("$ 3.99") && shown.contains("Valid for 30 days"));

        packs.getChildAt(0).findViewById(R.id.buy_activate_btn).performClick();
        TestAccounts.waitFor("the purchase reported", () -> TestAccounts.count("init_purchase user " + me.userId + " ->") == 2);
        TestApp.idle(500);
        assertEquals(0, TestAccounts.count("opr_bundle_purchase user " + me.userId + " ->"));
        assertEquals(0, TestAccounts.count("purchase_credits user " + me.userId + " ->"));
        assertTrue(TestApp.describe(list).contains("Buy credits"));
    }
}
