package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.TestStore;
import com.welravo.instavoice.utility.PermissionUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A ReachMe number as the store's numbers tab opens the plans: the plan picked goes to payment
 * with the country and plan the payment screen reads, the user swaps the locked number for another
 * of the pool, and a subscription the store reports paid goes to the server, which cannot verify it.
 * A Somali user's plans are paid on the Somtel payment screen, where the store answers unpaid; a
 * phone without a Google account is asked to add one before any subscription starts.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualNumberFlowTest {

    @After
    public void emptyStore() {
        TestStore.clear();
    }

    /** The plans as the store's numbers tab opens them, with the user's country's plan picked. */
    static Activity planPicked() {
        Activity plans = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), VirtualNumMultiPlansActivity.class));
        RecyclerView rows = plans.findViewById(R.id.virtual_multiplans_recycler_view);
        // The country row, then (expanded after a moment) its plan.
        TestAccounts.waitFor("the plans", () -> rows.getChildCount() == 2);
        rows.getChildAt(1).performClick();
        return plans;
    }

    @Test
    public void chosenNumberPaidSubscriptionReachesServer() {
        TestAccounts.Account me = TestAccounts.signUp("9550000021");
        Activity plans = planPicked();
        Intent toPay = shadowOf(plans).peekNextStartedActivity();
        assertEquals(1, toPay.getIntExtra("iv_subs_plan_id", -1));
        assertEquals("091", toPay.getStringExtra("country_code"));
        assertEquals(91, toPay.getIntExtra("isd_code", -1));
        assertEquals(10, toPay.getIntExtra("bucket_size", -1));
        // Payment, then the chooser it opens and returns from, each as Android runs it.
        ActivityController<PaymentActivity> payScreen = Robolectric.buildActivity(PaymentActivity.class,
                shadowOf(plans).getNextStartedActivity()).setup();
        Activity pay = payScreen.get();
        TestAccounts.waitFor("a locked number", () -> TestApp.describe(pay).contains("15:00"));

        // Another number of the pool.
        pay.findViewById(R.id.edit_number_tv).performClick();
        Intent toChoose = shadowOf(pay).getNextStartedActivity();
        assertEquals(1, toChoose.getIntExtra("iv_subs_plan_id", -1));
        payScreen.pause().stop();
        ActivityController<ChooseVirtualNumActivity> chooseScreen = Robolectric.buildActivity(ChooseVirtualNumActivity.class,
                toChoose).setup();
        Activity choose = chooseScreen.get();
        RecyclerView pool = choose.findViewById(R.id.virtual_numbers_recycler_view);
        TestAccounts.waitFor("the pool", () -> pool.getChildCount() > 2);
        pool.getChildAt(2).performClick();
        TestApp.idle(500);
        choose.getWindow().getDecorView().findViewById(R.id.next_btn).performClick();
        TestAccounts.waitFor("the number locked", choose::isFinishing);
        Intent chosen = shadowOf(choose).getResultIntent();
        String number = chosen.getStringExtra("vnumber");
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals(2, TestAccounts.count("lock_vn user " + me.userId + " -> ok"));
        chooseScreen.pause();
        shadowOf(pay).receiveResult(toChoose, Activity.RESULT_OK, chosen);
        payScreen.restart().start().resume();
        chooseScreen.stop().destroy();
        TestApp.idle(100);
        assertTrue(TestApp.describe(pay), TestApp.describe(pay).contains(number.substring(number.length() - 4)));

        // Paid in the store: the receipt goes to the server with the chosen number.
        TestStore.pay("subs", "vn_monthly");
        pay.findViewById(R.id.subscribe_btn).performClick();
        TestAccounts.waitFor("the subscription sent", () -> TestAccounts.count("vn_sub user " + me.userId + " ->") == 1);
        String refused = pay.getString(R.string.unable_to_process_msg);
        TestAccounts.waitFor("the answer shown", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d instanceof AlertDialog && refused.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
        assertTrue(TestApp.server().log().toString().contains("virtual number " + number + " by user " + me.userId + " stays unpaid"));
        assertFalse(pay.findViewById(R.id.subscribe_btn).isEnabled());
    }

    @Test
    public void somtelNumberSubscriptionEndsUnpaid() {
        TestAccounts.Account me = TestAccounts.signUp("som", "252", "71230021");
        Activity pay = TestApp.follow(planPicked());
        assertEquals(PaymentSomtelActivity.class, pay.getClass());
        TestAccounts.waitFor("a locked number", () -> TestApp.describe(pay).contains("15:00"));
        assertTrue(TestApp.describe(pay), TestApp.describe(pay).contains("+252 7 1123456"));

        pay.findViewById(R.id.subscribe_btn).performClick();
        TestAccounts.waitFor("the purchase reported", () -> TestAccounts.count("init_purchase user " + me.userId + " ->") == 2);
        TestApp.idle(500);
        assertEquals(0, TestAccounts.count("vn_sub user " + me.userId + " ->"));
        assertTrue(pay.findViewById(R.id.subscribe_btn).isEnabled());
    }

    @Test
    public void subscribingNeedsAGoogleAccount() {
        TestAccounts.Account me = TestAccounts.signUp("9550000022");
        // Contacts allowed, so the app can see the phone has no Google account.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.contactsPermissions);
        Activity pay = TestApp.follow(planPicked());
        TestAccounts.waitFor("a locked number", () -> TestApp.describe(pay).contains("15:00"));

        pay.findViewById(R.id.subscribe_btn).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(pay.getString(R.string.add_google_acc_to_subs), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_ADD_ACCOUNT, add.getAction());
        assertEquals(0, TestAccounts.count("init_purchase user " + me.userId + " ->"));
    }

    @Test
    public void numberHeldMeanwhileByAnotherUserIsRefused() throws Exception {
        TestAccounts.signUp("9550000023");
        Activity pay = TestApp.follow(planPicked());
        TestAccounts.waitFor("a locked number", () -> TestApp.describe(pay).contains("15:00"));
        pay.findViewById(R.id.edit_number_tv).performClick();
        Activity choose = TestApp.follow(pay);
        RecyclerView pool = choose.findViewById(R.id.virtual_numbers_recycler_view);
        TestAccounts.waitFor("the pool", () -> pool.getChildCount() > 2);

        // Someone else, on another phone, takes the number first.
        String shown = ((TextView) pool.getChildAt(2).findViewById(R.id.phone_num_tv)).getText().toString();
        Peer.signUp("9550000024").send(new JSONObject().put("cmd", "lock_vn").put("virtual_num", shown.replaceAll("[^0-9]", ""))
                .put("vn_sub_plan_id", 1).put("pre", false));
        pool.getChildAt(2).performClick();
        TestApp.idle(500);
        choose.getWindow().getDecorView().findViewById(R.id.next_btn).performClick();
        String held = choose.getString(R.string.vn_is_locked_by_other);
        TestAccounts.waitFor("the refusal shown", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && held.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        assertFalse(choose.isFinishing());
    }
}
