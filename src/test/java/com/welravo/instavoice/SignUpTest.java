/*
 * Drives the sign-up screens under Robolectric against the server replacement, using the
 * TestAccounts, TestApp, SignInTest and TestSim helpers. Each test starts from a device prepared
 * by TestAccounts.afterConsent or from an account signed up earlier. It opens LoginActivity in
 * typeTwo mode, follows the screens the app starts, and asserts views, intent extras and the
 * engine's configuration. TestApp.idle advances the main looper, so timers such as the code
 * screen's countdown run on the app's clock rather than in real time. The roaming test reaches
 * static fields of ReachMeCommonUtils and ValidationActivity by reflection and resets the latter
 * before it ends.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.JsonRequest;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.constants.RequestState;
import com.welravo.instavoice.settings.SettingsPhoneDetailedActivity;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.reachme.utils.ReachMeCommonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** A new user signs up through the screens: number, confirmation, code, the next screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void newUserEntersNumberAndCodeAndReachesOnboarding() {
        TestAccounts.afterConsent();
        Activity login = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("MODE_OF_USE", RequestState.typeTwo));
        Activity validation = SignInTest.enterNumber(login, "91", "9100000001");
        assertEquals(ValidationActivity.class, validation.getClass());
        // The code screen counts down the server's gap (obd_timegap_sec 30) and a second before it
        // offers "Resend code" and "Call me".
        assertEquals("00:30", ((TextView) validation.findViewById(R.id.tv_timer_otp)).getText().toString());
        // After exactly 30 s of the app's clock the countdown has not yet run out, so the resend
        // button must still be off.
        TestApp.idle(30000);
        assertFalse(validation.findViewById(R.id.btn_resend_otp).isEnabled());
        // The extra 1.1 s takes the clock to 31.1 s, past the 30 s gap plus the extra second, so
        // both buttons are on.
        TestApp.idle(1100);
        assertTrue(validation.findViewById(R.id.btn_resend_otp).isEnabled() && validation.findViewById(R.id.btn_resend_obd).isEnabled());

        ((EditText) validation.findViewById(R.id.et_validate_otp)).setText(TestApp.server().code("919100000001"));
        // The code comes from the server's log, looked up by the number's digits with its ISD
        // prefix ("91" + "9100000001").
        validation.findViewById(R.id.btn_validate_otp).performClick();
        // A new user with a number of a voicemail country starts onboarding on its number's page.
        Activity next = TestApp.open(SignInTest.nextScreen(validation));
        assertEquals(SettingsPhoneDetailedActivity.class, next.getClass());
        // The onboarding flag in the extras is what makes the number's page run as part of
        // onboarding rather than from settings.
        assertTrue(next.getIntent().getBooleanExtra("key_onboarding_flow", false));
        assertEquals("9100000001", ((PhoneNumberItem) next.getIntent().getParcelableExtra("key_phone_number_item")).getPhoneNumber());
        // The page's carrier button names the carrier, which is not selected yet, not the country.
        assertEquals("Carrier not selected", ((TextView) next.findViewById(R.id.btn_phone_detail_carrier)).getText().toString());
        assertEquals(100, Engine.getInstance().getConfigurationReader().getOnboardingState());
        assertTrue(Engine.getInstance().getConfigurationReader().hasSession());
    }

    @Test
    public void signUpAbroadWarnsOfRoamingChargesBeforeCallMe() throws Exception {
        // A phone whose earlier user finished onboarding and signed out (the code screen asks where
        // the phone is once onboarding was done), with an Indian SIM roaming abroad.
        TestAccounts.Account earlier = TestAccounts.signUp();
        Engine.getInstance().getConfigurationReader().setOnboardingState(102);
        TestSim.insert("40445", "Airtel", "in", "+919100000011");
        SubscriptionManager sm = (SubscriptionManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        shadowOf(sm).setNetworkRoamingStatus(1, true);
        // The new number differs from the earlier account's, so the code screen treats it as a new
        // sign-up on a phone that was already used.
        Activity validation = SignInTest.enterNumber(SignInTest.signedOutLogin(earlier), "91", "9100000011");

        // The IP lookup's service is not reachable here: its answer to the app's own request says
        // the phone is in the United Kingdom.
        JsonRequest<?> lookup = ReflectionHelpers.getStaticField(ReachMeCommonUtils.class, "pendingRequest");
        assertEquals("", lookup.getUrl());
        // Calling deliverResponse directly runs the request's listener on this thread with a GB
        // location. That disagrees with the SIM's "in" country, which is already marked as
        // roaming.
        ReflectionHelpers.callInstanceMethod(JsonRequest.class, lookup, "deliverResponse",
                ReflectionHelpers.ClassParameter.from(Object.class, new JSONObject().put("country", "United Kingdom").put("countryCode", "GB")));
        // 31.1 s is the same 30 s gap plus a second as in the first test, so "Call me" is enabled
        // before the click.
        TestApp.idle(31100);
        validation.findViewById(R.id.btn_resend_obd).performClick();
        assertEquals(validation.getString(R.string.sms_roaming_charge_dialog_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // the app keeps "roaming" for the process; the next test's phone is at home
        ReflectionHelpers.setStaticField(ValidationActivity.class, "roaming", false);
    }

    @Test
    public void signInScreenOffersTheSimNumberAndCountry() {
        TestAccounts.afterConsent();
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("gb");
        shadowOf(tm).setLine1Number("+447700900123");
        Activity login = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("MODE_OF_USE", RequestState.typeTwo));
        assertEquals("44", ((EditText) login.findViewById(R.id.country_code_et)).getText().toString());
        assertEquals("United Kingdom", ((TextView) login.findViewById(R.id.country_name_tv)).getText().toString());
        // The number field may hold formatting, so only its digits are compared. "+447700900123"
        // minus the "44" read from the SIM leaves "7700900123".
        assertEquals("7700900123", ((EditText) login.findViewById(R.id.phone_num_et)).getText().toString().replaceAll("[^0-9]", ""));
    }

    @Test
    public void sharedDiallingCodeIsSettledInTheCountryPicker() {
        TestAccounts.afterConsent();
        Activity login = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("MODE_OF_USE", RequestState.typeTwo));
        ((EditText) login.findViewById(R.id.country_code_et)).setText("1");
        // 1.1 s of the app's clock lets the login screen react to the typed code and start the
        // picker for a result.
        TestApp.idle(1100);
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        // The picker is told the ISD code, so it lists only the countries that share it.
        assertEquals("1", pick.getStringExtra("CNTRY_ISD_CODE"));

        Activity picker = TestApp.open(pick);
        ListView countries = picker.findViewById(R.id.countrylist);
        int us = -1;
        // Every listed country must carry ISD code "1", and the loop records where "United States"
        // sits in the list.
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            CountryBean c = (CountryBean) countries.getAdapter().getItem(i);
            assertEquals("1", c.getCountryISDCode());
            if ("United States".equals(c.getCountryName())) {
                us = i;
            }
        }
        shadowOf(countries).performItemClick(us);
        // The picker's result intent is handed back to the login screen by hand, as Android would
        // do when the picker finishes.
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("United States", ((TextView) login.findViewById(R.id.country_name_tv)).getText().toString());
        // The app stores its country code zero-padded to three digits, as "091" is for India
        // elsewhere in these tests, so "1" becomes "001".
        assertEquals("001", Engine.getInstance().getConfigurationReader().getCountryCode());
    }
}
