package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start job, as Android runs it for a new user who allows the permission dialogs: the
 * launcher's splash, then the permission and privacy consent screen, then the sign-in screen.
 * It also is the README's start command, which prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void newUserGoesFromSplashThroughConsentToSignIn() {
        TestApp.device();
        assertTrue(RuntimeEnvironment.getApplication() instanceof WelravoApp);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welravo.instavoice");

        Activity splash = TestApp.open(launch);
        assertEquals(SplashScreenActivity.class, splash.getClass());
        TestApp.idle(1000);

        Activity consent = TestApp.follow(splash);
        assertEquals(AppPermissionNewActivity.class, consent.getClass());
        consent.findViewById(R.id.proceed).performClick();
        TestApp.allowPermissions(consent);

        Intent toSignIn = SignInTest.nextScreen(consent);
        for (Intent more = shadowOf(consent).getNextStartedActivity(); more != null; more = shadowOf(consent).getNextStartedActivity()) {
            assertNull("a second screen", more.getComponent());
        }
        Activity signIn = TestApp.open(toSignIn);
        assertEquals(LoginActivity.class, signIn.getClass());
    }
}
