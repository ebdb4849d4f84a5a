/*
 * Robolectric tests that drive the pack screens as a signed-in user would and check the results in
 * three places: the latest toast, the server's request log counted through TestAccounts.count, and
 * the rows of BundleTxnsTable. The list helpers open BundlesListActivity or OttBundleListActivity
 * with the extras a settings page passes. They then wait until the list shows two rows. Row 0
 * holds the "Voicemail month" pack and row 1 holds the "Roaming week" pack. details() reaches the
 * benefits screen from row 1. A purchase-update push is delivered by starting FCMService directly
 * with a hand-built intent.
 */
package com.welravo.instavoice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.TestStore;
import com.welravo.instavoice.OttBundleListActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.TestAccounts;
import com.welravo.instavoice.TestApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.fcm.FCMService;
import com.welravo.instavoice.settings.carrier.RoamingUtils;
import com.welravo.instavoice.settings.model.PhoneNumberItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A ReachMe pack's details, as the number's settings screen opens its pack lists: the pack the
 * user asks about is shown with its benefits and terms, and buying it goes to the server, which
 * sells packs for credits only; credits paid in the store reach the server, which cannot verify them.
 * A number without a pack is told so on its pack info and offered the packs to buy.
 */
@RunWith(RobolectricTestRunner.class)
public class BundleDetailsTest {

    /**
     * Runs after every test so that a store payment staged with TestStore.pay in one test does not
     * carry into the next.
     */
    @After
    public void emptyStore() {
        TestStore.clear();
    }

    /** The number's pack list as its settings page opens it, once it shows the server's two packs. */
    public static Activity ottPackList(PhoneNumberItem item) {
        // The five extras copy those a number's settings page sends. A list opened without them
        // may show other content.
        Activity list = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), OttBundleListActivity.class)
                .putExtra("item", item).putExtra("phone_num", item.getFormattedNumber())
                .putExtra("key_onboarding_flow", false).putExtra("isFromSettings", true).putExtra("issubsettings", true));
        // getChildCount counts the rows laid out, not the adapter's items, so the wait at the next
        // line ends once both packs are on screen.
        RecyclerView packs = list.findViewById(R.id.bundles_rv);
        TestAccounts.waitFor("the packs", () -> packs.getChildCount() == 2);
        return list;
    }

    /**
     * Used by both list kinds, so it relies on row 1 being the "Roaming week" pack in either list.
     * The returned activity's class tells which details screen the list chose.
     */
    private static Activity details(Activity list) {
        RecyclerView packs = list.findViewById(R.id.bundles_rv);
        TestAccounts.waitFor("the packs", () -> packs.getChildCount() == 2);
        // Only row 1 is used; the assertion below ties it to "Roaming week" at 200 credits for 7
        // days. If the server's pack order changes, this index must change with it.
        packs.getChildAt(1).findViewById(R.id.info_img_btn).performClick();
        Activity details = TestApp.follow(list);
        // The screen fills in after it opens, so the heading is awaited before the full text is
        // read and checked.
        TestAccounts.waitFor("the pack's details", () -> TestApp.describe(details).contains("What you get"));
        String shown = TestApp.describe(details);
        assertTrue(shown, shown.contains("Roaming week") && shown.contains("Valid for 7 days")
                && shown.contains("Validity in days") && shown.contains("paid with 200 credits"));
        return details;
    }

    /** The list of packs to buy for the login number, as SettingsPhoneDetailedActivity opens it. */
    private static Activity packsToBuy(TestAccounts.Account me) {
        // The item's getters feed extras with different names: isHome() fills is_intl_acti,
        // isUnread() fills is_bundle_purchased, isVoicemail() fills is_home_supp and
        // getCountryName() fills carrier_name. Keep these pairs as they are when editing.
        PhoneNumberItem item = RoamingUtils.getPhoneItemByContactId(RuntimeEnvironment.getApplication(), me.number);
        return TestApp.open(new Intent(RuntimeEnvironment.getApplication(), BundlesListActivity.class)
                .putExtra("key_onboarding_flow", false).putExtra("is_intl_acti", item.isHome())
                .putExtra("is_bundle_purchased", item.isUnread()).putExtra("is_home_supp", item.isVoicemail())
                .putExtra("phone_num", item.getFormattedNumber()).putExtra("iso_country_code", item.getCountryCode())
                .putExtra("carrier_name", item.getCountryName()).putExtra("key_phone_number_item", item));
    }

    @Test
    public void packDetailsFromTheNumbersPackList() {
        TestAccounts.Account me = TestAccounts.signUp("9550000031");
        Activity list = packsToBuy(me);
        // Bought from the list: the server sells packs for credits, which the user has none of.
        RecyclerView packs = list.findViewById(R.id.bundles_rv);
        TestAccounts.waitFor("the packs", () -> packs.getChildCount() == 2);
        // Buying row 0 straight from the list is refused by the server. The toast names "Voicemail
        // month", which shows that row 0 is that pack.
        packs.getChildAt(0).findViewById(R.id.buy_activate_btn).performClick();
        TestAccounts.waitFor("the server's answer shown",
                () -> "not enough credits for Voicemail month".equals(ShadowToast.getTextOfLatestToast()));
        Activity details = details(list);
        assertEquals(BundleBenefitsActivity.class, details.getClass());

        // The details screen's buy sends a second request. The count therefore reaches 2, one from
        // the list at 152 and one from here, and exactly one of the two is the "Roaming week"
        // refusal.
        details.findViewById(R.id.buy).performClick();
        TestAccounts.waitFor("the purchase asked for", () -> TestAccounts.count("opr_bundle_purchase user " + me.userId + " ->") == 2);
        assertEquals(1, TestAccounts.count("opr_bundle_purchase user " + me.userId + " -> error (not enough credits for Roaming week)"));
    }

    /** The purchases whose state the app keeps, by their transaction ids. */
    private static List<Long> keptPurchases() {
        List<Long> ids = new ArrayList<>();
        // Rows come back in ascending TXN_ID order, so get(0) is the smallest id. An empty table
        // gives an empty list. try-with-resources closes the cursor even when a read fails.
        try (Cursor c = Engine.getInstance().getDatabaseManager().db.rawQuery("select TXN_ID from BundleTxnsTable order by TXN_ID", null)) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }

    @Test
    public void aPurchaseUpdatePushAsksForThatPurchase() {
        TestAccounts.Account me = TestAccounts.signUp("9550000032");
        RecyclerView packs = packsToBuy(me).findViewById(R.id.bundles_rv);
        TestAccounts.waitFor("the packs", () -> packs.getChildCount() == 2);
        // Both rows' buy buttons are tapped, so two unpaid purchases are requested; the wait below
        // counts both log entries.
        packs.getChildAt(0).findViewById(R.id.buy_activate_btn).performClick();
        packs.getChildAt(1).findViewById(R.id.buy_activate_btn).performClick();
        TestAccounts.waitFor("two purchases asked for", () -> TestAccounts.count("opr_bundle_purchase user " + me.userId + " ->") == 2);
        // The packs' state as the app asks for it: both unpaid purchases are kept.
        Engine.getInstance().addEngineEvent(1, 180, null);
        // Both purchases are awaited before the push, so the later single-row check shows that the
        // push narrowed the table.
        TestAccounts.waitFor("the purchases' state", () -> keptPurchases().size() == 2);

        // A push tells that the first purchase changed: the app asks for that one's state alone.
        long first = keptPurchases().get(0);
        // The payload's req_id carries that id. For an id of 17 the extra reads
        // {"cmd":"bundle_update","req_id":17}.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(RuntimeEnvironment.getApplication(), FCMService.class)
                .putExtra("from", "sender").putExtra("mqtt_data", "{\"cmd\":\"bundle_update\",\"req_id\":" + first + "}");
        // Creating the service and starting it with this intent hands over the push without any
        // messaging connection. The arguments 0 and 1 are the flags and the start id.
        Robolectric.buildService(FCMService.class, push).create().startCommand(0, 1);
        // Passes only when the table holds the pushed id alone, meaning the other purchase's row
        // is no longer kept.
        TestAccounts.waitFor("the pushed purchase's state", () -> keptPurchases().equals(Collections.singletonList(first)));
    }

    @Test
    public void ottPackDetailsAndPaidCreditsReachServer() {
        TestAccounts.Account me = TestAccounts.signUp("001", "1", "2015550131");
        PhoneNumberItem item = RoamingUtils.getPhoneItemByContactId(RuntimeEnvironment.getApplication(), me.number);
        Activity list = ottPackList(item);
        RecyclerView packs = list.findViewById(R.id.bundles_rv);
        // The pack's credits, paid in the store.
        TestStore.pay("inapp", "instavoice_credits_500");
        packs.getChildAt(1).findViewById(R.id.buy_activate_btn).performClick();
        TestAccounts.waitFor("the server's answer shown",
                () -> "the purchase could not be verified".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one purchase_credits request is logged, and it carries that error.
        assertEquals(1, TestAccounts.count("purchase_credits user " + me.userId + " -> error (the purchase could not be verified)"));
        Activity details = details(list);
        assertEquals(OttBundleBenefitsActivity.class, details.getClass());
        details.findViewById(R.id.buy).performClick();
        // The details screen's buy makes one opr_bundle_purchase request. None of these requests
        // succeeds, because the unverified credits never reached the account.
        TestAccounts.waitFor("the purchase asked for", () -> TestAccounts.count("opr_bundle_purchase user " + me.userId + " ->") == 1);
        assertEquals(0, TestAccounts.count("opr_bundle_purchase user " + me.userId + " -> ok"));
    }

    @Test
    public void packInfoWithoutPackOffersThePacks() {
        TestAccounts.Account me = TestAccounts.signUp("001", "1", "2015550151");
        PhoneNumberItem item = RoamingUtils.getPhoneItemByContactId(RuntimeEnvironment.getApplication(), me.number);
        Activity page = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SettingsPhoneDetailedActivity.class)
                .putExtra("key_phone_number_item", item));
        // Pack info on the number's page opens the active-pack screen. A number with no pack shows
        // "No active pack" there.
        page.findViewById(R.id.bundle_pack_info_btn).performClick();
        Activity active = TestApp.follow(page);
        assertEquals(OttActiveBundleDetailsActivity.class, active.getClass());
        TestAccounts.waitFor("the number's pack", () -> TestApp.describe(active).contains("No active pack"));

        active.findViewById(R.id.ott_change_pack_btn).performClick();
        Activity list = TestApp.follow(active);
        assertEquals(OttBundleListActivity.class, list.getClass());
        // The change-pack button passes the same formatted number on to the pack list.
        assertEquals(item.getFormattedNumber(), list.getIntent().getStringExtra("phone_num"));
        RecyclerView packs = list.findViewById(R.id.bundles_rv);
        TestAccounts.waitFor("the packs", () -> packs.getChildCount() == 2);
    }
}
