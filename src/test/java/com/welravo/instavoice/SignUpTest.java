package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.constants.RequestState;
import com.welravo.instavoice.settings.SettingsPhoneDetailedActivity;
import com.welravo.instavoice.settings.model.PhoneNumberItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

        ((EditText) validation.findViewById(R.id.et_validate_otp)).setText(TestApp.server().code("919100000001"));
        validation.findViewById(R.id.btn_validate_otp).performClick();
        // A new user with a number of a voicemail country starts onboarding on its number's page.
        Activity next = TestApp.open(SignInTest.nextScreen(validation));
        assertEquals(SettingsPhoneDetailedActivity.class, next.getClass());
        assertTrue(next.getIntent().getBooleanExtra("key_onboarding_flow", false));
        assertEquals("9100000001", ((PhoneNumberItem) next.getIntent().getParcelableExtra("key_phone_number_item")).getPhoneNumber());
        assertEquals(100, Engine.getInstance().getConfigurationReader().getOnboardingState());
        assertTrue(Engine.getInstance().getConfigurationReader().hasSession());
    }
}
