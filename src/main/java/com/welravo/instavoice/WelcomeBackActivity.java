/*
 * Sign-in screen for a returning user whose number comes from the stored configuration. The user
 * types a password, which is checked locally and then sent through the engine, or asks for a reset
 * code from a dialog. setupViews must run setupWelcomeToolbar before bindViews, because bindViews
 * reads the ACTION extra that the toolbar setup stores in action. Server replies come back through
 * handleEvent: what 2 carries the sign-in result and what 14 the reset-code result, and each acts
 * only if checkResponse accepts arg1. A successful sign-in saves the password and moves on to
 * onboarding; a successful reset opens ValidationActivity.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.analytics.model.LoginEvent;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.constants.RequestState;
import com.welravo.instavoice.respbeans.GeneratePwdResponse;
import com.welravo.instavoice.respbeans.SignInResponse;
import com.welravo.instavoice.utility.Common;

public class WelcomeBackActivity extends BaseActivity {

    private TextView phoneNumTv = null;
    private AppCompatEditText passwordEditText = null;
    private TextView userHintTv = null;
    private TextView forgotPwdLinkTv = null;
    private Button signInBtn = null;
    /**
     * Filled in bindViews from the configuration's clientId and sent with both the sign-in and the
     * reset-code requests.
     */
    private String phoneNumber = null;
    /**
     * Holds the trimmed, validated text from submitPassword. handleEvent saves it after a
     * successful sign-in reply, so the saved value is whatever was last submitted.
     */
    private String password = null;

    /**
     * ACTION extra from the launching intent. The value "set_password" changes the link text and
     * the dialog title, and the value is passed on to ValidationActivity unchanged, including
     * null.
     */
    String action = null;
    private String countryName;


    @Override
    protected void refreshScreen() {
        // Only the password is cleared; the hint text and the phone number stay as they were.
        if (passwordEditText != null) {
            passwordEditText.setText("");
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        setContentView(R.layout.activity_welcome_back);
        setupWelcomeToolbar();
        bindViews();
        attachListeners();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        uiType = 27;
    }

    /**
     * Shared by the forgot-password link and the sign-in button, which are told apart by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.forgot_pwd_link_tv:
                    showForgotPasswordDialog();
                    break;
                case R.id.sign_in_btn:
                    submitPassword();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks the typed password in order and stops at the first failure, showing the reason in red
     * in the hint view. An empty field fails first. Text with leading or trailing spaces is
     * rejected, not trimmed. Fewer than 6 characters also fails. Only input that passes all three
     * checks reaches sendSignIn.
     */
    private void submitPassword() {
        password = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            userHintTv.setText(R.string.password_can_not_be_blank);
            userHintTv.setTextColor(
                    ContextCompat.getColor(getApplicationContext(), R.color.red_with_87));
            userHintTv.setVisibility(View.VISIBLE);
            return;
        }

        String trimpwd = password.trim();
        // Comparing the lengths detects outer whitespace. For example, " abc123" has length 7 but
        // trims to 6, so it is rejected even though six real characters are left.
        if (password.length() != trimpwd.length()) {
            userHintTv.setText(R.string.pwd_leading_spaces);
            userHintTv.setTextColor(
                    ContextCompat.getColor(getApplicationContext(), R.color.red_with_87));
            userHintTv.setVisibility(View.VISIBLE);
            return;
        }
        password = password.trim();

        // For example, "abc12" (5 characters) is rejected here, while "abc123" passes.
        if (password.length() < 6) {
            userHintTv.setText(R.string.pwd_cannot_less_then_six);
            userHintTv.setTextColor(
                    ContextCompat.getColor(getApplicationContext(), R.color.red_with_87));
            userHintTv.setVisibility(View.VISIBLE);
            return;
        }
        // Clears any earlier error before the request, so a new server error is the only message
        // shown.
        userHintTv.setText("");
        userHintTv.setVisibility(View.GONE);

        Common.hideKeyboard(WelcomeBackActivity.this);

        sendSignIn();
    }

    /**
     * Sends the stored phone number, the config's country code and the validated password. A
     * non-null immediate result only has its response code checked here. The SignInResponse itself
     * is handled in handleEvent under what == 2.
     */
    private void sendSignIn() {
        ConfigurationReader configReader = Engine.getInstance().getConfigurationReader();

        UserBean userBean = new UserBean();
        userBean.setCountry_code(configReader.getCountryCode());
        userBean.setPhoneNumber(phoneNumber);
        userBean.setPwd(password);
        ServerResult result = Engine.getInstance().signInUser(userBean, RequestState.none);

        if (result != null) {
            if (Engine.DEBUG)
                WelravoApp.getAppCore().logError("LoginActivity : doSignInProcess()->  null engine response onclick");

            checkResponse(result.responseCode);
        }
    }

    /**
     * Requests a reset code for the stored number with OBD off. The GeneratePwdResponse is handled
     * in handleEvent under what == 14.
     */
    private void requestPasswordReset() {
        ConfigurationReader conf = Engine.getInstance().getConfigurationReader();
        UserBean ub = new UserBean();
        ub.setCountry_code(conf.getCountryCode());
        ub.setPhoneNumber(phoneNumber);
        ub.setOBD(false);

        ServerResult result = Engine.getInstance().forgetPassword(ub, false);
        if (result != null) {
            checkResponse(result.responseCode);
        }
    }

    /**
     * Wires both clickable views to the shared listener, makes the keyboard's Done key submit
     * exactly like the sign-in button, and adds the length watcher.
     */
    private void attachListeners() {

        signInBtn.setOnClickListener(clickListener);
        forgotPwdLinkTv.setOnClickListener(clickListener);
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPassword();
                    // Returning true consumes the Done action, so the editor takes no default
                    // action of its own.
                    return true;
                }
                return false;
            }
        });
        passwordEditText.addTextChangedListener(createLengthWatcher());
    }

    private void showForgotPasswordDialog() {
        AlertDialog.Builder builder = createAlertBuilder();

        String titleStr = getResources().getString(R.string.forgot_password);
        if (action != null)
            if (action.equals("set_password")) {
                titleStr = getResources().getString(R.string.set_password_title);
            }
        builder.setTitle(titleStr);
        String message = getResources().getString(R.string.forgot_password_discription);
        builder.setMessage(message);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Stamps the OTP request time and opens ValidationActivity with the same
                        // extras that the what 14 success path uses, so both routes reach
                        // validation in the same state.
                        Engine.getInstance().getConfigurationReader().setOtpRequestTime(System.currentTimeMillis());

                        Intent intent = new Intent(WelcomeBackActivity.this, ValidationActivity.class);
                        intent.putExtra("redirect_activity_to", 2);
                        intent.putExtra("ACTION", action);
                        startActivity(intent);
                        break;

                    case DialogInterface.BUTTON_POSITIVE:

                        if (Common.isDeviceOnline(getApplicationContext())) {
                            // The typed password is cleared before the reset request goes out.
                            passwordEditText.setText("");
                            requestPasswordReset();
                        } else {
                            showToast(getString(R.string.net_not_available),
                                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);

                        }
                        break;
                }
            }
        };

        builder.setNegativeButton(R.string.i_have_code, dialogClickListener);
        builder.setPositiveButton(R.string.share_message_send, dialogClickListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs on every edit. At or above PasswordActivity.maxPasswordLength it shows the limit
     * warning; below it, it hides the hint. That also removes any earlier validation or server
     * error as soon as the user types again.
     */
    private TextWatcher createLengthWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The test is >=, so reaching exactly the maximum length already shows the
                // warning.
                if (passwordEditText.length() >= PasswordActivity.maxPasswordLength) {
                    userHintTv.setText(R.string.pwd_max_limit);
                    userHintTv.setTextColor(
                            ContextCompat.getColor(getApplicationContext(), R.color.red_with_87));
                    userHintTv.setVisibility(View.VISIBLE);

                } else {
                    userHintTv.setText("");
                    userHintTv.setVisibility(View.GONE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

    }

    /**
     * Besides setting up the action bar with an up button and title, this reads the ACTION extra
     * into action, which bindViews and the forgot-password dialog use later.
     */
    private void setupWelcomeToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        action = getIntent().getStringExtra("ACTION");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.welcome_back_title));
        }
    }

    /**
     * Looks up the views, shows the configured number with its country drawable, and sets the link
     * text from action. It needs the engine's configuration reader to be ready, because the phone
     * number used for every request is read here.
     */
    private void bindViews() {

        Log.v("tag", "---view post");
        phoneNumTv = findViewById(R.id.phone_num_tv);
        passwordEditText = findViewById(R.id.password_et);
        userHintTv = findViewById(R.id.user_hint_tv);
        forgotPwdLinkTv = findViewById(R.id.forgot_pwd_link_tv);
        signInBtn = findViewById(R.id.sign_in_btn);

        LinearLayout mainLayout = findViewById(R.id.welcome_back_root_lyt);

        Common.enableLayoutAnimation(mainLayout, true);

        ConfigurationReader conf = Engine.getInstance().getConfigurationReader();


        // On API 17 and later the lock icon is set as a start drawable, so it follows the layout
        // direction; older versions place it on the left.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            passwordEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_password_lock, 0, 0, 0);
        else
            passwordEditText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_password_lock, 0, 0, 0);

        // Any action other than "set_password", including null, shows the forgot-password text.
        if (action != null)
            if (action.equals("set_password")) {
                forgotPwdLinkTv.setText(getString(R.string.set_password));
            } else {
                forgotPwdLinkTv.setText(getString(R.string.forgot_password));
            }
        else {
            forgotPwdLinkTv.setText(getString(R.string.forgot_password));
        }

        // The same number is passed twice to normalizePhoneNumber. The country code is turned into
        // a drawable id by getIntValueForKey for the icon beside the number.
        phoneNumber = conf.clientId;
        countryName = conf.getCountryName();

        phoneNumTv.setText(Common.normalizePhoneNumber(
                this, phoneNumber, phoneNumber));

        phoneNumTv.setCompoundDrawablesWithIntrinsicBounds(
                Common.getIntValueForKey(conf.getCountryCode()), 0, 0, 0);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button acts like back. The item is still passed on to super, whose result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleEvent(Message msg) {
        // Super runs first. The cases below act only when checkResponse accepts the message's
        // arg1.
        super.handleEvent(msg);

        switch (msg.what) {
            // Sign-in reply. An "ok" status must match exactly in lower case; an "error" status
            // shows a message; any other status is ignored.
            case 2: {

                if (checkResponse(msg.arg1)) {
                    SignInResponse resBean = (SignInResponse) msg.obj;
                    if (resBean.getStatus().equals("ok")) {

                        if (Engine.DEBUG) {
                            WelravoApp.getAppCore().logInfo("handleEvent() : WelcomBack : loggedInUserPwd :");
                        }

                        // On success the order is: anonymous sign-in, analytics, saving the
                        // password, resetting the number request, base and sign-up events, and
                        // then the onboarding screen. finish removes this screen, so back does not
                        // return to it.
                        SplashScreenActivity.signInAnonymously();

                        AnalyticsEvents.sendSimpleLoginEvent(LoginEvent.Action.VERIFY_PASSWORD, Engine.getInstance().getConfigurationReader().getLoginId(),
                                1,
                                Common.isFirstLaunch ? 2 : 3,
                                null, true);


                        Engine.getInstance().getConfigurationReader().savePassword(password);

                        Engine.getInstance().getConversationUiHelper().updateNumberRequest("", -1);
                        Common.sendMixPanelBaseData(getApplicationContext());

                        // The first flag for the login id is sent as the primary-user value of the
                        // sign-up event.
                        boolean isPrimaryUser = Common.getCountryVoicemailFlags(Engine.getInstance().getConfigurationReader().getLoginId())[0];
                        Common.sendSignUpEvent(5,
                                false,
                                WelcomeBackActivity.this,
                                countryName,
                                -1L,
                                "Sign in",
                                Engine.getInstance().getConfigurationReader().getLoginId(),
                                isPrimaryUser);


                        Intent intent = Common.getOnboardingIntent(WelcomeBackActivity.this, Engine.getInstance().getConfigurationReader().getOnboardingRoute(), false);
                        startActivity(intent);
                        finish();


                    } else if (resBean.getStatus().equals("error")) {
                        String errorMsg;
                        int errorCode = resBean.getError_code();
                        // Error code 41 gets the incorrect-password text; any other code is turned
                        // into a message by errorMessage.
                        if (errorCode == 41) {
                            errorMsg = getString(R.string.incorrect_pwd);
                        } else {
                            errorMsg = errorMessage(errorCode);
                        }
                        AnalyticsEvents.sendSimpleLoginEvent(LoginEvent.Action.VERIFY_PASSWORD, Engine.getInstance().getConfigurationReader().getLoginId(),
                                1,
                                Common.isFirstLaunch ? 2 : 3,
                                null, false);
                        // This reads getErr_code, which is a different getter from the
                        // getError_code used above. For code 86, a reason such as "Limit [try
                        // later]" adds " try later" to the message.
                        if (86 == resBean.getErr_code()) {
                            String details = resBean.getError_reason();
                            int start = details.indexOf("[");
                            int stop = details.indexOf("]");
                            // Only append the bracketed detail when the reason contains one
                            if (start >= 0 && stop > start) {
                                errorMsg += " " + details.substring(start + 1, stop);
                            }
                        }

                        userHintTv.setText(errorMsg);
                        userHintTv.setTextColor(
                                ContextCompat.getColor(getApplicationContext(), R.color.red_with_87));
                        userHintTv.setVisibility(View.VISIBLE);
                        // The keyboard is reopened on the password field so the user can retry
                        // straight away.
                        Common.showKeyboard(this, passwordEditText);
                    }
                }
                break;
            }
            // Reset-code reply. Unlike the sign-in case, any status other than "ok" is treated as
            // failure.
            case 14: {
                if (checkResponse(msg.arg1)) {
                    GeneratePwdResponse response = (GeneratePwdResponse) msg.obj;

                    // The status check here ignores case, so "OK" also counts as success, unlike
                    // the exact match used for sign-in.
                    if (response.getStatus().equalsIgnoreCase("ok")) {

                        AnalyticsEvents.sendSimpleLoginEvent(LoginEvent.Action.FORGOT_PASSWORD, Engine.getInstance().getConfigurationReader().getLoginId(),
                                1,
                                Common.isFirstLaunch ? 2 : 3,
                                null, true);
                        showToast(getString(R.string.request_new_code_done),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 1);
                        // The OTP time is stamped before validation opens. This screen is not
                        // finished, so back returns here.
                        Engine.getInstance().getConfigurationReader().setOtpRequestTime(System.currentTimeMillis());

                        Intent intent = new Intent(WelcomeBackActivity.this, ValidationActivity.class);
                        intent.putExtra("redirect_activity_to", 2);
                        intent.putExtra("ACTION", action);
                        startActivity(intent);
                    } else {

                        if (Engine.DEBUG) {
                            WelravoApp.getAppCore().logError("handleEvent() : generate_pwd response error : " + response.getError_reason());
                        }
                        String errorMsg;
                        // Code 28 gets a fixed English message. The message is also passed to the
                        // failure analytics event, while the sign-in failure event sends null
                        // instead.
                        if (response.getError_code() == 28) {
                            errorMsg = "Unregistered number";
                        } else {
                            errorMsg = errorMessage(response.getError_code());
                        }
                        AnalyticsEvents.sendSimpleLoginEvent(LoginEvent.Action.FORGOT_PASSWORD, Engine.getInstance().getConfigurationReader().getLoginId(),
                                1,
                                Common.isFirstLaunch ? 2 : 3,
                                errorMsg, false);
                        // Uses the same bracket rule as the sign-in error: code 86 adds the
                        // bracketed part of the reason to the message.
                        if (86 == response.getErr_code()) {
                            String details = response.getError_reason();
                            int start = details.indexOf("[");
                            int stop = details.indexOf("]");
                            // Only append the bracketed detail when the reason contains one
                            if (start >= 0 && stop > start) {
                                errorMsg += " " + details.substring(start + 1, stop);
                            }
                        }
                        userHintTv.setText(errorMsg);
                        userHintTv.setTextColor(
                                ContextCompat.getColor(getApplicationContext(), R.color.red_with_87));
                        userHintTv.setVisibility(View.VISIBLE);

                    }
                }

                break;
            }
        }
    }


}
