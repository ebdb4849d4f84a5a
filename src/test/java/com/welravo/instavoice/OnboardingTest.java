/*
 * Checks that a signed-in user's launch goes to the screen matching the stored onboarding state,
 * and that onboarding finishes at home. Each test sets the state number in the ConfigurationReader
 * after sign-up, then calls launch, which opens the launcher's splash and returns the intent it
 * starts. In these tests state 100 leads to the number page, 101 to personalisation, 110 to the
 * invite code, 111 to activation status, 113 to the number offer and 115 to the operator picker,
 * while finishing sets 102. Screens are followed with TestApp.open and SignInTest.nextScreen, and
 * server answers are awaited by polling counts or adapters.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.settings.SettingsPhoneDetailedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app started by a signed-in user goes where its onboarding state names, and onboarding ends at home. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /** The launcher's splash for the signed-in user; returns the screen it asks for. */
    static Intent launch() {
        // The package's launcher intent starts the same splash a tap on the app icon would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welravo.instavoice");
        Activity splash = TestApp.open(launch);
        return SignInTest.nextScreen(splash);
    }

    @Test
    public void unfinishedOnboardingResumesOnTheNumberPage() {
        TestAccounts.signUp();
        Engine.getInstance().getConfigurationReader().setOnboardingState(100);
        Intent next = launch();
        assertEquals(SettingsPhoneDetailedActivity.class.getName(), next.getComponent().getClassName());
        // The number page is opened in onboarding mode and with the number's item, both carried as
        // extras.
        assertTrue(next.getBooleanExtra("key_onboarding_flow", false));
        assertNotNull(next.getParcelableExtra("key_phone_number_item"));
    }

    @Test
    public void personalisationEndsOnboardingAtHome() {
        TestAccounts.signUp();
        ConfigurationReader config = Engine.getInstance().getConfigurationReader();
        config.setOnboardingState(101);
        Activity personalisation = TestApp.open(launch());
        assertEquals(Personalisation.class, personalisation.getClass());

        personalisation.findViewById(R.id.personalisation_done_btn).performClick();
        Intent home = SignInTest.nextScreen(personalisation);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The default of -1 makes a missing tab extra fail the check rather than pass as 0.
        assertEquals(0, home.getIntExtra("selectedTab", -1));
        assertEquals(102, config.getOnboardingState());
    }

    @Test
    public void userPicksOperatorAndCarrierAndGoesOnToActivation() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's operator is set before sign-up so the operator and carrier lists offered
        // afterwards match it.
        shadowOf(tm).setSimOperator("40410");
        shadowOf(tm).setSimOperatorName("Airtel");
        TestAccounts.Account me = TestAccounts.signUp();
        TestAccounts.signIn(me);
        Engine.getInstance().getConfigurationReader().setOnboardingState(115);

        Activity operators = TestApp.open(launch());
        assertEquals(SelectOperatorActivity.class, operators.getClass());
        ListView operatorList = operators.findViewById(R.id.operator_list);
        // The adapter stays null until the list has loaded, so it is polled before a row is
        // clicked.
        TestAccounts.waitFor("the operators", () -> operatorList.getAdapter() != null);
        shadowOf(operatorList).performItemClick(0);

        Activity carriers = TestApp.open(SignInTest.nextScreen(operators));
        assertEquals(SelectCarrierActivity.class, carriers.getClass());
        ListView carrierList = carriers.findViewById(R.id.carrier_list);
        TestAccounts.waitFor("the carriers", () -> carrierList.getAdapter() != null);
        shadowOf(carrierList).performItemClick(0);
        carriers.findViewById(R.id.confirm_carrier_btn).performClick();
        Activity choices = TestApp.open(SignInTest.nextScreen(carriers));
        assertEquals(ActivateBuyReachMeFlow.class, choices.getClass());
        // Confirming a carrier moves the stored state to 119.
        assertEquals(119, Engine.getInstance().getConfigurationReader().getOnboardingState());

        // The carrier gives voicemail: the first choice goes on to its activation.
        RecyclerView options = choices.findViewById(R.id.recyclerview);
        // A RecyclerView creates no children until measured and laid out; the 1000 by 2000 bounds
        // leave room for the first option.
        options.measure(0, 0);
        options.layout(0, 0, 1000, 2000);
        options.getChildAt(0).findViewById(R.id.feature_flow_bottom_lyt).performClick();
        assertEquals(OttVoiceMailActivationActivity.class.getName(), SignInTest.nextScreen(choices).getComponent().getClassName());
    }

    @Test
    public void activationStatusListsTheNumbersAndEndsAtHome() {
        TestAccounts.Account me = TestAccounts.signUp();
        Engine.getInstance().getConfigurationReader().setOnboardingState(111);
        // Read before launch so the wait shows the status screen fetched settings itself.
        int fetched = TestAccounts.count("fetch_settings user " + me.userId + " -> ok");
        Activity status = TestApp.open(launch());
        assertEquals(ActivationStatusActivity.class, status.getClass());
        // The SIM details come from the server, not from the stored settings.
        TestAccounts.waitFor("the SIM details", () -> TestAccounts.count("fetch_settings user " + me.userId + " -> ok") > fetched);
        RecyclerView rows = status.findViewById(R.id.activation_status_rv);
        TestAccounts.waitFor("the numbers", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // describe gives the screen's visible text, which must show the user's number as
        // formatted.
        assertTrue(TestApp.describe(status).contains("+91 90000"));

        status.findViewById(R.id.done_btn).performClick();
        Intent home = SignInTest.nextScreen(status);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(102, Engine.getInstance().getConfigurationReader().getOnboardingState());
    }

    @Test
    public void theStartReadsTheNumbersForwardingFromTheStoredSettings() {
        TestAccounts.Account me = TestAccounts.signUp();
        Engine.getInstance().getConfigurationReader().setOnboardingState(102);
        // Forwarding enabled on the server for the number, as set-up asks for it on a carrier
        // that takes it by server request, and the answer stored.
        ServiceRequest enable = new ServiceRequest();
        enable.action = "enable";
        enable.phone = me.loginId;
        Engine.getInstance().addEngineEvent(1, 165, enable);
        // Polls the stored voicemail info until its JSON shows forwarding enabled.
        TestAccounts.waitFor("the answer stored", () -> Engine.getInstance().getConfigurationReader().getVoiceMailsInfo().contains("\"enabled\":true"));

        // The app started again from the launcher: its missed-call settings are those of the number.
        TestApp.device();
        launch();
        // The stored answer, not a new request, gives the number's missed-call setting on the next
        // start.
        assertTrue(Engine.getInstance().getSettingsModel().getMissedCallSettings().isEnabled());
    }

    @Test
    public void inviteCodeIsCheckedByTheServer() {
        TestAccounts.signUp();
        Engine.getInstance().getConfigurationReader().setOnboardingState(110);
        Activity invite = TestApp.open(launch());
        assertEquals(InviteCodeActivity.class, invite.getClass());
        EditText code = invite.findViewById(R.id.invite_code_et);
        TextView hint = invite.findViewById(R.id.hint_tv);

        code.setText("AB");
        invite.findViewById(R.id.apply_code_btn).performClick();
        assertEquals(invite.getString(R.string.invite_code_min_msg), hint.getText().toString());

        code.setText("FRIEND42");
        invite.findViewById(R.id.apply_code_btn).performClick();
        // An emptied field is the sign that the server's answer has been handled.
        TestAccounts.waitFor("the answer", () -> code.getText().length() == 0);
        // The server knows no coupons: its reason is shown under the emptied field.
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("unknown coupon", hint.getText().toString());
    }

    @Test
    public void buyingAReachMeNumberCanWaitTillLater() {
        TestAccounts.signUp();
        Engine.getInstance().getConfigurationReader().setOnboardingState(113);
        Activity offer = TestApp.open(launch());
        assertEquals(BuyReachMeNumberFlow.class, offer.getClass());
        // Putting off the purchase skips ahead to personalisation.
        offer.findViewById(R.id.buy_later).performClick();
        assertEquals(Personalisation.class.getName(), SignInTest.nextScreen(offer).getComponent().getClassName());
    }
}
