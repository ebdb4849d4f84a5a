/*
 * Walks the older sign-in screens reached after a sign-out from the legacy settings.
 * signOutFromSettings signs the user out and returns the intent of the screen the app asks for
 * next. One test resets a forgotten password by the code the test server issued, trying a wrong
 * code first; the other picks a country through the picker, is refused with a wrong password and
 * then signs in. Server outcomes are read from counted calls such as sign_in, taken before each
 * action, and the next screen from SignInTest.nextScreen.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.CountryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The older sign-in screens the UI state machine opens. */
@RunWith(RobolectricTestRunner.class)
public class LegacySignInTest {

    @Test
    public void forgottenPasswordIsResetByCode() {
        TestAccounts.Account me = TestAccounts.signUp();
        // The legacy sign-in screen in its password mode, and its "Forgot password?" link.
        Activity welravo = TestApp.open(signOutFromSettings());
        UiActions.click(UiActions.waitForText(welravo, welravo.getString(R.string.signup_already_signup_text)));
        Activity passwordLogin = TestApp.follow(welravo);
        UiActions.click(UiActions.waitForText(passwordLogin, passwordLogin.getString(R.string.forgot_password)));
        Activity forgot = TestApp.follow(passwordLogin);
        assertEquals(ForgetPwdActivity.class, forgot.getClass());
        ((EditText) forgot.findViewById(R.id.forgot_pass_et_phone_number)).setText(me.number.substring(3));
        forgot.findViewById(R.id.forgot_pass_change_pass_btn).performClick();
        TestApp.allowPermissions(forgot);
        // Takes the start queued by the click so it is not mistaken later for the screen that
        // follows the password change.
        shadowOf(forgot).getNextStartedActivity();
        int sent = TestAccounts.count("generate_pwd -> ok");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestAccounts.waitFor("the code", () -> TestAccounts.count("generate_pwd -> ok") > sent);

        // The test server keeps the code it issued for the login id, so the test can type it.
        String code = TestApp.server().code(me.loginId);
        int[] digits = {R.id.forgot_pass_enter_code1, R.id.forgot_pass_enter_code2, R.id.forgot_pass_enter_code3, R.id.forgot_pass_enter_code4};
        // A wrong code first: the screen says so.
        String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
        // Each of the four boxes takes one digit.
        for (int i = 0; i < 4; i++) {
            ((EditText) forgot.findViewById(digits[i])).setText(wrong.substring(i, i + 1));
        }
        forgot.findViewById(R.id.forgot_pass_btn_entercode).performClick();
        TextView codeError = forgot.findViewById(R.id.forgot_pass_er_ec_1);
        TestAccounts.waitFor("the refusal", () -> codeError.getVisibility() == View.VISIBLE);
        // The screen prefixes its error text with an asterisk.
        assertEquals("*" + forgot.getString(R.string.err_msg_validation_code_invalid), codeError.getText().toString());

        for (int i = 0; i < 4; i++) {
            ((EditText) forgot.findViewById(digits[i])).setText(code.substring(i, i + 1));
        }
        int verified = TestAccounts.count("verify_pwd -> ok");
        forgot.findViewById(R.id.forgot_pass_btn_entercode).performClick();
        // Waits for both the verification and a stored secure key, since the new password is only
        // set once verification has given a session.
        TestAccounts.waitFor("the code check", () -> TestAccounts.count("verify_pwd -> ok") > verified
                && !TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getUserSecureKey()));

        int signedIn = TestAccounts.count("sign_in -> ok");
        ((EditText) forgot.findViewById(R.id.forgot_pass_et_newpass)).setText("legacy123");
        ((EditText) forgot.findViewById(R.id.forgot_pass_et_newpass_again)).setText("legacy123");
        forgot.findViewById(R.id.forgot_pass_btn_enter_new_password).performClick();
        // nextScreen returns once the screen has moved on, so the count below already includes its
        // sign-in.
        SignInTest.nextScreen(forgot);
        // The new password was taken: the screen signed in with it.
        assertEquals(signedIn + 1, TestAccounts.count("sign_in -> ok"));
        assertEquals("legacy123", Engine.getInstance().getConfigurationReader().getPassword());
    }

    /** Signs out through the legacy settings (UI 6: event 17, then 15) and returns the screen it asks for. */
    private static Intent signOutFromSettings() {
        // Clicking sign-out raises a dialog whose negative button carries on with signing out.
        Activity settings = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        settings.findViewById(R.id.settings_change_signout_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return SignInTest.nextScreen(settings);
    }

    @Test
    public void signsInAfterALegacySignOutWithAPickedCountry() {
        TestAccounts.Account me = TestAccounts.signUp();
        Intent toSignIn = signOutFromSettings();
        assertEquals(WelravoActivity.class.getName(), toSignIn.getComponent().getClassName());
        // The sign-in screen goes behind the country picker and comes back with its answer.
        ActivityController<WelravoActivity> screen = Robolectric.buildActivity(WelravoActivity.class, toSignIn).setup();
        Activity welravo = screen.get();
        welravo.findViewById(R.id.signup_ll_phone_number_drop).performClick();
        // The picker is started for a result; its intent is kept so the result can be matched back
        // to this start.
        Intent pick = shadowOf(welravo).getNextStartedActivityForResult().intent;
        shadowOf(welravo).getNextStartedActivity(); // the same start, from the plain list
        // Pausing puts the sign-in screen behind the picker, as on a device.
        screen.pause();
        Activity picker = TestApp.open(pick);
        ListView countries = picker.findViewById(R.id.countrylist);
        // Clicks the row whose country is India; if none matched no click happens and the country
        // name check below fails.
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            if ("India".equals(((CountryBean) countries.getAdapter().getItem(i)).getCountryName())) {
                shadowOf(countries).performItemClick(i);
            }
        }
        // Hands the picker's result intent back to the sign-in screen as its activity result, then
        // resumes it to apply the choice.
        shadowOf(welravo).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        screen.resume();
        assertEquals("India", ((TextView) welravo.findViewById(R.id.signup_et_country_name)).getText().toString());

        // Both counts are read before either attempt so each attempt's effect can be checked as a
        // rise of exactly one.
        int refused = TestAccounts.count("sign_in -> error");
        int signedIn = TestAccounts.count("sign_in -> ok");
        ((EditText) welravo.findViewById(R.id.signup_et_phone_number)).setText(me.number.substring(3));
        ((EditText) welravo.findViewById(R.id.signup_et_password)).setText("notmine1");
        welravo.findViewById(R.id.signup_btn_signin).performClick();
        TextView error = welravo.findViewById(R.id.signup_er_1);
        TestAccounts.waitFor("the refusal", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(refused + 1, TestAccounts.count("sign_in -> error"));
        // A refused sign-in starts no other screen.
        assertNull(shadowOf(welravo).getNextStartedActivity());

        ((EditText) welravo.findViewById(R.id.signup_et_password)).setText(me.password);
        welravo.findViewById(R.id.signup_btn_signin).performClick();
        SignInTest.nextScreen(welravo);
        assertEquals(signedIn + 1, TestAccounts.count("sign_in -> ok"));
        // The second attempt uses the account's real password and leaves a stored session.
        assertTrue(Engine.getInstance().getConfigurationReader().hasSession());
    }
}
