package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.welravo.instavoice.appcore.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The older sign-in screens the UI state machine opens. */
@RunWith(RobolectricTestRunner.class)
public class LegacySignInTest {

    @Test
    public void forgottenPasswordIsResetByCode() {
        TestAccounts.Account a = TestAccounts.signUp();
        Engine.getInstance().signOutUser();
        TestAccounts.waitFor("the sign-out", () -> TestAccounts.count("sign_out user " + a.userId + " -> ok") == 1
                && TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getUserSecureKey()));
        Activity forgot = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), ForgetPwdActivity.class));
        ((EditText) forgot.findViewById(R.id.forgot_pass_et_phone_number)).setText(a.number.substring(3));
        forgot.findViewById(R.id.forgot_pass_change_pass_btn).performClick();
        TestApp.allowPermissions(forgot);
        shadowOf(forgot).getNextStartedActivity();
        int sent = TestAccounts.count("generate_pwd -> ok");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestAccounts.waitFor("the code", () -> TestAccounts.count("generate_pwd -> ok") > sent);

        String code = TestApp.server().code(a.loginId);
        int[] digits = {R.id.forgot_pass_enter_code1, R.id.forgot_pass_enter_code2, R.id.forgot_pass_enter_code3, R.id.forgot_pass_enter_code4};
        for (int i = 0; i < 4; i++) {
            ((EditText) forgot.findViewById(digits[i])).setText(code.substring(i, i + 1));
        }
        int verified = TestAccounts.count("verify_pwd -> ok");
        forgot.findViewById(R.id.forgot_pass_btn_entercode).performClick();
        TestAccounts.waitFor("the code check", () -> TestAccounts.count("verify_pwd -> ok") > verified
                && !TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getUserSecureKey()));

        int signedIn = TestAccounts.count("sign_in -> ok");
        ((EditText) forgot.findViewById(R.id.forgot_pass_et_newpass)).setText("legacy123");
        ((EditText) forgot.findViewById(R.id.forgot_pass_et_newpass_again)).setText("legacy123");
        forgot.findViewById(R.id.forgot_pass_btn_enter_new_password).performClick();
        SignInTest.nextScreen(forgot);
        // The new password was taken: the screen signed in with it.
        assertEquals(signedIn + 1, TestAccounts.count("sign_in -> ok"));
        assertEquals("legacy123", Engine.getInstance().getConfigurationReader().getPassword());
    }
}
