package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void signedInUserGoesFromSplashToHome() {
        TestAccounts.Account a = TestAccounts.signUp("9100000001");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welravo.instavoice");
        Activity splash = TestApp.open(launch);
        TestApp.idle(1000);
        Activity home = TestApp.follow(splash);
        assertEquals(HomeActivity.class, home.getClass());
    }
}
