/*
 * Drives the sign-in screens into their error paths and checks both what the user sees and what
 * the test server received. Each test reaches LoginActivity through the consent set-up, in the
 * same mode SignInTest uses, then types a wrong code or password, points the app at an address
 * where no server answers, or removes the active network. Server traffic is compared through
 * TestAccounts.count on log entries read before the action, and three of the tests also check that
 * no next screen was started.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.constants.RequestState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the sign-in screens tell the user when a code or password is wrong, the server fails or there is no network. */
@RunWith(RobolectricTestRunner.class)
public class SignInErrorsTest {

    static Activity login() {
        // Sets up the state after consent, then opens the sign-in screen in the mode
        // SignInTest.signedOutLogin also uses.
        TestAccounts.afterConsent();
        return TestApp.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("MODE_OF_USE", RequestState.typeTwo));
    }

    /** Types the code and presses Verify; returns the error line under the code. */
    static TextView verify(Activity validation, String code) {
        ((EditText) validation.findViewById(R.id.et_validate_otp)).setText(code);
        validation.findViewById(R.id.btn_validate_otp).performClick();
        // The same error view serves every check, so callers read its text right after the click.
        return validation.findViewById(R.id.tv_error_otp);
    }

    @Test
    public void codeIsCheckedOnTheScreenAndByTheServer() {
        Activity validation = SignInTest.enterNumber(login(), "91", "9100000002");
        // Empty and too-short codes are rejected on the screen itself; the length message is
        // formatted with 4, the digits a code needs.
        assertEquals(validation.getString(R.string.err_msg_validation_code_empty), verify(validation, "").getText().toString());
        assertEquals(String.format(validation.getString(R.string.err_msg_validation_code_length), 4),
                verify(validation, "123").getText().toString());

        // Counted before the wrong code goes out, so exactly one new server error can be asserted.
        int sent = TestAccounts.count("verify_user -> error");
        String code = TestApp.server().code("919100000002");
        // Adding one modulo 10000 and padding to four digits keeps a four-digit code's length
        // while changing its value: 0420 gives 0421 and 9999 gives 0000.
        String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
        TextView error = verify(validation, wrong);
        // The server's answer comes later, so the test waits for the error view to be shown.
        TestAccounts.waitFor("the answer", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(validation.getString(R.string.err_msg_validation_code_invalid), error.getText().toString());
        assertEquals(sent + 1, TestAccounts.count("verify_user -> error"));
        assertNull(shadowOf(validation).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsShownOnWelcomeBack() {
        TestAccounts.Account me = TestAccounts.signUp();
        // substring(3) drops the stored number's first three characters, the +91 the ISD field
        // already receives.
        Activity welcomeBack = SignInTest.enterNumber(SignInTest.signedOutLogin(me), "91", me.number.substring(3));
        ((EditText) welcomeBack.findViewById(R.id.password_et)).setText("notmine1");
        welcomeBack.findViewById(R.id.sign_in_btn).performClick();
        TextView hint = welcomeBack.findViewById(R.id.user_hint_tv);
        TestAccounts.waitFor("the answer", () -> hint.getVisibility() == View.VISIBLE);
        assertEquals(welcomeBack.getString(R.string.incorrect_pwd), hint.getText().toString());
        assertNull(shadowOf(welcomeBack).getNextStartedActivity());
    }

    @Test
    public void unreachableServerIsReported() {
        Activity login = login();
        // Sets the app's server address in its preferences to loopback port 1 before sign-in is
        // pressed; commit writes it before returning.
        RuntimeEnvironment.getApplication().getSharedPreferences(ConfigurationReader.dbName, Context.MODE_PRIVATE).edit()
                .putString("ivServerUrl", "http://127.0.0.1:1/").commit();
        ((EditText) login.findViewById(R.id.country_code_et)).setText("91");
        // Looper time passes after the ISD code, the same 1100 ms gap enterNumber uses, before the
        // number is typed.
        TestApp.idle(1100);
        ((EditText) login.findViewById(R.id.phone_num_et)).setText("9100000003");
        login.findViewById(R.id.sign_in_btn).performClick();
        // Accepting the number's confirmation is what lets the sign-in go out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure to connect shows up after the attempt, so the test waits for the toast
        // instead of reading it at once.
        TestAccounts.waitFor("the message", () -> login.getString(R.string.server_not_rechable).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        Activity login = login();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        int sent = TestAccounts.count("join_user");
        ((EditText) login.findViewById(R.id.country_code_et)).setText("91");
        TestApp.idle(1100);
        ((EditText) login.findViewById(R.id.phone_num_et)).setText("9100000004");
        login.findViewById(R.id.sign_in_btn).performClick();
        // The toast is there straight after the click, with no confirmation accepted, and the
        // join_user count is unchanged.
        assertEquals(login.getString(R.string.net_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, TestAccounts.count("join_user"));
    }
}
