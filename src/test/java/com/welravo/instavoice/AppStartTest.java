package com.welravo.instavoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.welravo.instavoice.utility.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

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

    @Test
    public void userWhoDeniesAPermissionIsAskedAgainWhenProceedingAndThenGoesOn() {
        TestApp.device();
        Activity consent = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), AppPermissionNewActivity.class));
        View proceed = consent.findViewById(R.id.proceed);

        // Phone and media denied, and Android offers no rationale (as after a second denial): the
        // screen asks nothing more and waits for Proceed.
        proceed.performClick();
        TestApp.answerPermission(consent, false);
        ShadowActivity.PermissionsRequest media = TestApp.answerPermission(consent, false);
        assertSame(media, shadowOf(consent).getLastRequestedPermission());

        // Proceed asks for the phone again; denied, and media allowed: again nothing more is asked.
        proceed.performClick();
        assertArrayEquals(PermissionUtil.phoneNumberPermissions, TestApp.answerPermission(consent, false).requestedPermissions);
        media = TestApp.answerPermission(consent, true);
        assertSame(media, shadowOf(consent).getLastRequestedPermission());

        // Allowed at the third Proceed, the start goes on to sign-in.
        proceed.performClick();
        assertArrayEquals(PermissionUtil.phoneNumberPermissions, TestApp.answerPermission(consent, true).requestedPermissions);
        assertEquals(LoginActivity.class.getName(), SignInTest.nextScreen(consent).getComponent().getClassName());
    }

    @Test
    public void laterHoldsTheUpdatePromptBackWithinItsWindow() {
        TestApp.device();
        // A build older than the one Remote Config names (1.0, offered again after 24 hours).
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.welravo.instavoice").versionName = "0.9";
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welravo.instavoice");
        Activity update = TestApp.open(SignInTest.nextScreen(TestApp.open(launch)));
        assertEquals(AppUpdateActivity.class, update.getClass());
        update.findViewById(R.id.iv_app_update_close).performClick();

        // The next start goes on without the prompt.
        Intent next = SignInTest.nextScreen(TestApp.open(launch));
        assertEquals(AppPermissionNewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void userBackFromAddingAGoogleAccountGetsOneSignInScreen() {
        TestApp.device();
        // Contacts allowed, so the consent screen sees that the phone has no Google account.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.contactsPermissions);
        Activity consent = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), AppPermissionNewActivity.class));
        consent.findViewById(R.id.proceed).performClick();
        TestApp.allowPermissions(consent);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);

        // The user adds an account in the phone's settings, comes back and proceeds again.
        shadowOf(AccountManager.get(consent)).addAccount(new Account("me@example.com", "com.google"));
        consent.findViewById(R.id.proceed).performClick();
        TestApp.idle(0);
        int signIns = 0;
        for (Intent next = shadowOf(consent).getNextStartedActivity(); next != null; next = shadowOf(consent).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                signIns++;
            }
        }
        assertEquals(1, signIns);
    }
}
