package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.reachme.service.VoipService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * A new user signed up and through onboarding (Personalisation leaves state 102), and the
     * device as Android keeps it: the app's VoIP service answers HomeActivity's bind.
     */
    static TestAccounts.Account signedInUser() {
        TestAccounts.Account a = TestAccounts.signUp();
        Engine.getInstance().getConfigurationReader().setOnboardingState(102);
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), VoipService.class);
        Service voip = Robolectric.buildService(VoipService.class, bind).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(RuntimeEnvironment.getApplication(), VoipService.class), voip.onBind(bind));
        return a;
    }

    /** HomeActivity as the launcher's splash opens it for a signed-in user. */
    static HomeActivity openHome() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welravo.instavoice");
        Activity splash = TestApp.open(launch);
        TestApp.idle(1000);
        return (HomeActivity) TestApp.follow(splash);
    }

    @Test
    public void signedInUserGoesFromSplashToHome() {
        signedInUser();
        HomeActivity home = openHome();
        home.findViewById(R.id.perm_allow_btn).performClick();
        TestApp.allowPermissions(home);
        System.out.println(TestApp.describe(home));
    }
}
