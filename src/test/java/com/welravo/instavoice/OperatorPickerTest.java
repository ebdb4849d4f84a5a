package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.welravo.instavoice.appcore.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The operator picker of an Indian number's onboarding on a device whose SIM names no carrier, so
 * that the server knows no Indian carriers (a class of its own: another test's SIM would teach it one).
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorPickerTest {

    @Test
    public void withNoCarrierKnownOnboardingGoesOnFromTheNumberPage() {
        TestAccounts.signUp();
        Engine.getInstance().getConfigurationReader().setOnboardingState(100);
        Activity numberPage = TestApp.open(OnboardingTest.launch());
        Activity operators = TestApp.open(SignInTest.nextScreen(numberPage));
        assertEquals(SelectOperatorActivity.class, operators.getClass());
        Activity carriers = TestApp.open(SignInTest.nextScreen(operators));
        assertEquals(SelectCarrierActivity.class, carriers.getClass());
        // The server has no list for India: onboarding goes on to the ReachMe choices.
        assertEquals(ActivateBuyReachMeFlow.class.getName(), SignInTest.nextScreen(carriers).getComponent().getClassName());
    }
}
