/*
 * Walks an existing account back in through the sign-in screens, by password and by a password
 * reset, and supplies the helpers other tests reuse to get there. signedOutLogin signs the device
 * user out and opens the sign-in screen, enterNumber fills it in and accepts the confirmation to
 * reach whatever screen the server's answer leads to, and nextScreen takes the next intent an
 * activity starts once there is one. Server effects are checked through TestAccounts.count on log
 * entries read before each step, and the one-time codes come from the test server itself.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.constants.RequestState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A user who has an account signs in again on the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** Signs the account out (as the settings screen does) and opens the sign-in screen. */
    static Activity signedOutLogin(TestAccounts.Account account) {
        Engine.getInstance().signOutUser();
        // The wait needs the server's log to hold exactly one ok sign-out for this user and the
        // stored secure key to be empty, so the sign-in screen opens with no session left.
        TestAccounts.waitFor("the sign-out", () -> TestAccounts.count("sign_out user " + account.userId + " -> ok") == 1
                && TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getUserSecureKey()));
        return TestApp.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("MODE_OF_USE", RequestState.typeTwo));
    }

    /** Types the ISD code and the national number and confirms the number; returns the next screen. */
    static Activity enterNumber(Activity login, String isd, String national) {
        ((EditText) login.findViewById(R.id.country_code_et)).setText(isd);
        // 1100 ms of looper time passes after the ISD code before the number is typed; the other
        // sign-in tests keep the same gap.
        TestApp.idle(1100);
        ((EditText) login.findViewById(R.id.phone_num_et)).setText(national);
        login.findViewById(R.id.sign_in_btn).performClick();
        // The latest dialog is the number's confirmation raised by the click; accepting it sends
        // the sign-in.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peek leaves the intent queued for TestApp.follow to open; the wait covers an answer that
        // arrives after the click returns.
        TestAccounts.waitFor("the next screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return TestApp.follow(login);
    }

    /** The screen the activity asked for, once it has asked. */
    static Intent nextScreen(Activity from) {
        // Waiting uses peek, which leaves the intent queued; getNextStartedActivity then removes
        // it, so a second call waits for a newer start. The intent may have no component, as with
        // the permission requests ScreenWalkTest loops over.
        TestAccounts.waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void returningUserSignsInWithPassword() {
        TestAccounts.Account me = TestAccounts.signUp();
        Activity login = signedOutLogin(me);
        // The account's number without its first three characters, its +91, is the national
        // number.
        Activity welcomeBack = enterNumber(login, "91", me.number.substring(3));
        // A number that already has an account leads to WelcomeBackActivity, not to the code
        // screen.
        assertEquals(WelcomeBackActivity.class, welcomeBack.getClass());

        // Read before the password is sent, so the increase checked below belongs to this sign-in.
        int signedIn = TestAccounts.count("sign_in -> ok");
        ((EditText) welcomeBack.findViewById(R.id.password_et)).setText(me.password);
        welcomeBack.findViewById(R.id.sign_in_btn).performClick();
        assertEquals(HomeActivity.class.getName(), nextScreen(welcomeBack).getComponent().getClassName());
        assertEquals(signedIn + 1, TestAccounts.count("sign_in -> ok"));
        assertTrue(Engine.getInstance().getConfigurationReader().hasSession());
        // The login id in the one form sign-up keeps it in (digits), which the lookups by number use.
        assertEquals(me.loginId, Engine.getInstance().getConfigurationReader().getLoginId());
    }

    @Test
    public void forgottenPasswordIsResetWithACodeAndSignsIn() {
        TestAccounts.Account me = TestAccounts.signUp();
        Activity welcomeBack = enterNumber(signedOutLogin(me), "91", me.number.substring(3));
        // The forgot-password link asks for confirmation first; accepting it leads to
        // ValidationActivity.
        welcomeBack.findViewById(R.id.forgot_pwd_link_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity validation = TestApp.open(nextScreen(welcomeBack));
        assertEquals(ValidationActivity.class, validation.getClass());

        ((EditText) validation.findViewById(R.id.et_validate_otp)).setText(TestApp.server().code(me.loginId));
        validation.findViewById(R.id.btn_validate_otp).performClick();
        Activity password = TestApp.open(nextScreen(validation));
        assertEquals(PasswordActivity.class, password.getClass());

        // The new password is taken by the server, and the app signs in with it.
        int signedIn = TestAccounts.count("sign_in -> ok");
        ((EditText) password.findViewById(R.id.password_et)).setText("newsecret1");
        ((EditText) password.findViewById(R.id.new_password_et)).setText("newsecret1");
        password.findViewById(R.id.pwd_next_btn).performClick();
        assertEquals(HomeActivity.class.getName(), nextScreen(password).getComponent().getClassName());
        assertEquals(signedIn + 1, TestAccounts.count("sign_in -> ok"));
    }
}
