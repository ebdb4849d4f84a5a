/*
 * Runs the phone-number validation screen. It shows the number being verified and takes a one-time
 * code, either typed in or picked from an SMS through the SMS Retriever broadcast. It checks the
 * code's format, sends it for verification and reacts to server replies that arrive in handleEvent
 * by message code. setupViews reads the intent extras, binds the views, shows the number, starts
 * the resend countdown and starts a location lookup that sets the static roaming flag; onStart
 * starts the retriever and registers the receiver, and onStop unregisters it. The FROMSETTINGS
 * extra switches between onboarding/login requests and linking an extra number, which changes both
 * the requests sent and the screen opened afterwards.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.analytics.model.LoginEvent;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.SmsBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.respbeans.GeneratePwdResponse;
import com.welravo.instavoice.respbeans.GenerateVeriCodeResponse;
import com.welravo.instavoice.respbeans.ManageUserContactsResponse;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.UpdateUserSettingsResp;
import com.welravo.instavoice.respbeans.VerifyPwdResponse;
import com.welravo.instavoice.respbeans.VerifyUserResponse;
import com.welravo.instavoice.respbeans.VoiceMailInfo;
import com.welravo.instavoice.settings.LinkNewNumberActivity;
import com.welravo.instavoice.settings.carrier.PhoneNumberActions;
import com.welravo.instavoice.settings.carrier.RoamingUtils;
import com.welravo.instavoice.settings.SettingsPhoneDetailedActivity;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.reachme.utils.ReachMeCommonUtils;
import com.welravo.reachme.utils.TelephonyUtils;

import java.security.SecureRandom;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.json.JSONObject;

/**
 * Handles its own clicks and the keyboard's Done action. Most fields below are plain mutable state
 * that the click handlers and broadcast callbacks write, and that handleEvent and the analytics
 * calls read later.
 */
public class ValidationActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private static final String logTag = ValidationActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of this screen and keeps its value after the
     * activity finishes. fetchLocation only ever sets it to true. onClick reads it to decide
     * whether a call request first needs the roaming-charge confirmation dialog.
     */
    private static boolean roaming = false;
    private Toolbar validationToolbar;
    private CoordinatorLayout coordinatorLayout;
    private AppCompatImageView countryLogo;
    private AppCompatTextView numberText;
    private AppCompatTextView errorText;
    private AppCompatEditText otpInput;
    private AppCompatTextView timerText;
    private AppCompatButton resendOtpButton;
    private AppCompatButton resendObdButton;
    private AppCompatButton validateOtpButton;
    private AppCompatButton changePhoneButton;


    private boolean fromSettings = false;
    private String linkNumber = null;
    private String linkCode = null;
    /**
     * Guards both registration and unregistration of smsReceiver, so onStart can run more than
     * once without double registration and onStop only unregisters after a registration.
     */
    private boolean smsReceiverRegistered;
    /**
     * Selects how a code-143 reply is read in handleEvent. requestCallOrSmsCode sets it to "obd"
     * or "r", handleEvent resets it to "v" after a resend succeeds, and "v" means the reply is for
     * a submitted code.
     */
    private String requestType = "v";
    private String recaptchaToken;
    private boolean isSmsResend;
    /**
     * Minimum gap between code requests. The 30000 default is replaced in loadCountryInfo by the
     * configured interval plus one second, and the value is used both as the countdown length and
     * as the request throttle.
     */
    private long resendIntervalMs = 30000;
    /**
     * Set true when the self-sent SMS matches and set false when an auto-filled code is typed in;
     * nothing in this activity reads it back.
     */
    private boolean autoVerifyPending;
    /**
     * Step reported to the sign-up analytics in logLoginEvent. It is 1 when a code is auto-filled
     * from an SMS, 2 after the receiver is registered or the user taps validate, 3 after a call
     * code is issued and 4 after a new SMS code is issued.
     */
    private int flowStep = 0;
    private boolean newCodeRequested;
    /**
     * Random value sent in the self-addressed SMS by prepareSmsMode(2), and the value the
     * unregistered receiver compares message bodies against.
     */
    private int smsCode = 0;
    private boolean smsAutoFilled = false;
    /**
     * Milliseconds from screen setup to the arrival of an auto-read code; it stays -11 when no SMS
     * arrives before login is logged.
     */
    private long smsLatencyMs = -11;
    /**
     * Set in setupViews and used as the start point for smsLatencyMs.
     */
    private long startTimeMs = 0;
    private String countryCode = "";
    private String action = null;
    /**
     * Comes from the redirect_activity_to extra. The value 2 sends the code to the
     * password-verification and forgot-password requests; any other value uses user verification
     * and the registration model.
     */
    private int redirectActivity = 1;
    private int smsResendCount = 0;
    private int callResendCount = 0;
    /**
     * Position of the next digit the typing animation appends. It is shared by the receiver timers
     * and fillOtp, and both reset it to 0 so each message types from its first digit.
     */
    private int typedCharIndex = 0;
    /**
     * Created on the first rateUs call and reused afterwards, so every countdown runs with the
     * interval known at that first call.
     */
    private ResendTimer resendTimer;

    // This receiver is created but never registered.
    {
        // Splits messages by sender. A message from the logged-in number itself (its sender
        // formatted to E.164 matches the login ID) only counts when its body equals the validation
        // text built from smsCode. Any other sender has its digits extracted and typed into the
        // code field like the retriever path below. Typing a code ends in fillOtp, which submits
        // it.
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent arg1) {

                // A null bean means the extras held no readable SMS, so the broadcast is ignored.
                SmsBean smsBean = Common.readSmsFromBundle(arg1.getExtras());

                if (smsBean == null) {
                    return;
                }

                String smsBody = smsBean.body;
                String originatingAddress = smsBean.sender;
                boolean fromServer = true;

                if (!TextUtils.isEmpty(originatingAddress)) {
                    String e164Format = Common.formatE164(ValidationActivity.this, originatingAddress);
                    if (Engine.DEBUG) {
                        WelravoApp.getLogger().info("onReceive : originatorAddress " + originatingAddress + " loggedin number +" + Engine.getInstance().getConfigurationReader().getLoginId()
                                + " E164formatNumber " + e164Format);
                    }
                    // A null formatted number or a mismatch leaves fromServer true, so unknown or
                    // unparseable senders take the digit-extraction branch.
                    if (e164Format != null && e164Format.equals(Engine.getInstance().getConfigurationReader().getLoginId())) {
                        fromServer = false;
                    }
                }

                if (!fromServer) {
                    // Message sent from the logged-in number itself
                    if (Engine.DEBUG) WelravoApp.getLogger().info("onReceive : originatorAddress if block");
                    String validationPrefix = Common.getValidationSmsText(smsCode);
                    // The match must be exact; any other text from the user's own number is
                    // ignored without touching the flags.
                    if (smsBody.equals(validationPrefix)) {
                        if (Engine.DEBUG) WelravoApp.getLogger().info("onReceive : invoke verify user");
                        flowStep = 2;
                        smsAutoFilled = false;
                        autoVerifyPending = true;
                    }

                } else {

                    // An empty or blank result means the body held no usable code, and then
                    // nothing happens.
                    String last11DigitNumber = Common.extractNumber(smsBody);

                    if (!TextUtils.isEmpty(last11DigitNumber) && last11DigitNumber.trim().length() > 0) {

                        long currentTime = System.currentTimeMillis();
                        smsLatencyMs = currentTime - startTimeMs;
                        flowStep = 1;
                        smsAutoFilled = true;
                        autoVerifyPending = false;

                        try {
                            typedCharIndex = 0;
                            final int len = last11DigitNumber.length();
                            final String[] chars = new String[len];
                            for (int i = 0; i < len; i++) {
                                chars[i] = last11DigitNumber.substring(i, i + 1);
                            }

                            final String digits = last11DigitNumber;
                            // One tick per digit at 500 ms intervals, for example 3000 ms for a
                            // six-digit code. If fewer ticks fire than there are digits, onFinish
                            // still writes the whole code through fillOtp.
                            new CountDownTimer(500L * len, 500L) {

                                public void onTick(long millisUntilFinished) {
                                    try {
                                        otpInput.setText(otpInput.getText().toString() + chars[typedCharIndex++]);
                                        otpInput.setSelection(otpInput.getText().length());
                                    } catch (Exception ex) {
                                        cancel();
                                        fillOtp(digits);
                                    }
                                }

                                public void onFinish() {
                                    fillOtp(digits);
                                }
                            }.start();

                        } catch (Exception ex) {
                            fillOtp(last11DigitNumber);
                        }
                    }
                }

            }
        };
    }

    /**
     * Receives the SMS Retriever result broadcast that startSmsRetriever in openHowToDeactivate
     * sets up. On success it pulls the digits from the message and animates them into the code
     * field, then fillOtp submits them. A timeout is only logged in debug builds, and other status
     * codes are ignored.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {

                Bundle extras = intent.getExtras();
                // Status and message are read from the broadcast extras by the retriever API keys;
                // the message is only used when the status is SUCCESS.
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:

                        // A blank result leaves the field untouched, and the user must type the
                        // code.
                        String last11DigitNumber = Common.extractNumber(message);

                        if (!TextUtils.isEmpty(last11DigitNumber) && last11DigitNumber.trim().length() > 0) {

                            long currentTime = System.currentTimeMillis();
                            // Example: setup at time T and arrival at T+8500 gives 8500, which
                            // logLoginEvent reports later.
                            smsLatencyMs = currentTime - startTimeMs;
                            flowStep = 1;
                            smsAutoFilled = true;
                            // Marks the code as auto-filled so both the validation analytics and
                            // logLoginEvent report it that way.
                            autoVerifyPending = false;

                            try {
                                // The index is also reset by fillOtp, so each new message
                                // starts typing from the first digit.
                                typedCharIndex = 0;
                                final int len = last11DigitNumber.length();
                                final String[] chars = new String[len];
                                for (int i = 0; i < len; i++) {
                                    chars[i] = last11DigitNumber.substring(i, i + 1);
                                }

                                final String digits = last11DigitNumber;
                                // Each tick appends the next digit and moves the cursor to the
                                // end. A five-digit code runs for 2500 ms in 500 ms steps.
                                new CountDownTimer(500L * len, 500L) {

                                    public void onTick(long millisUntilFinished) {
                                        try {
                                            // Any failure, such as the index running past the
                                            // array or the view being unusable, cancels the
                                            // animation and writes the full code at once.
                                            otpInput.setText(otpInput.getText().toString() + chars[typedCharIndex++]);
                                            otpInput.setSelection(otpInput.getText().length());
                                        } catch (Exception ex) {
                                            cancel();
                                            fillOtp(digits);
                                        }
                                    }

                                    // Overwrites the field with the complete code, resets the
                                    // index and triggers validation, so the partly typed text
                                    // never stays behind.
                                    public void onFinish() {
                                        fillOtp(digits);
                                    }
                                }.start();

                            } catch (Exception ex) {
                                // Failures while setting up the animation still end with the code
                                // filled and submitted.
                                fillOtp(last11DigitNumber);
                            }

                        }
                        if (Engine.DEBUG) {
                            Log.e("SMS Msg Success", "message : : : " + message);
                        }
                        break;
                    // The retriever stops waiting after its timeout; nothing is retried here.
                    case CommonStatusCodes.TIMEOUT:
                        if (Engine.DEBUG) {
                            Log.e("SMS Msg TimeOut", "message : : : " + message);
                        }
                        break;
                }
            }
        }
    };

    private void enableLayoutAnimationForLayout() {
        Common.enableLayoutAnimation(coordinatorLayout, true);
    }

    private void loadCountryInfo() {
        final ConfigurationReader configurationReader = Engine.getInstance().getConfigurationReader();
        if (null != configurationReader) {
            // Example: a configured interval of 30000 ms gives 31000 ms, so the countdown display
            // and the request throttle run one second longer than configured.
            resendIntervalMs = configurationReader.getOtpResendInterval() + 1000;
            String countryCode = null;
            String clientId = null;
            boolean linkStatus = fromSettings;
            // Onboarding shows the configured login number and stores its country code for
            // analytics. Linking shows the number and code passed in through the intent extras
            // instead.
            if (!linkStatus) {
                countryCode = configurationReader.getCountryCode();
                this.countryCode = countryCode;
                clientId = configurationReader.clientId;
            } else {
                countryCode = linkCode;
                clientId = linkNumber;
            }
            Common.setIconByName(countryCode, countryLogo);
            // apply formatting for number label
            numberText.setText(Common.normalizePhoneNumber(this, clientId, clientId));
        }
    }

    private void readIntentExtras() {
        // The stored default of 1 is kept when the extra is absent.
        if (getIntent().hasExtra("redirect_activity_to")) {
            redirectActivity = getIntent().getIntExtra("redirect_activity_to", redirectActivity);
        }

        action = getIntent().getStringExtra("ACTION");
        fromSettings = getIntent().getBooleanExtra("FROMSETTINGS", false);
        linkNumber = getIntent().getStringExtra("LINKNUMBER");
        linkCode = getIntent().getStringExtra("LINKCODE");

        getIntent().getBooleanExtra("ISLINKNUM", false);
    }

    private void attachListeners() {
        resendOtpButton.setOnClickListener(this);
        resendObdButton.setOnClickListener(this);
        validateOtpButton.setOnClickListener(this);
        otpInput.setOnEditorActionListener(this);
        changePhoneButton.setOnClickListener(this);
    }

    private void setupValidationToolbar() {
        validationToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(validationToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.validate_otp_title));
        }
        coordinatorLayout = findViewById(R.id.coordinator_layout_container);

        countryLogo = findViewById(R.id.iv_country_logo);

        numberText = findViewById(R.id.tv_number_otp);
        errorText = findViewById(R.id.tv_error_otp);
        otpInput = findViewById(R.id.et_validate_otp);
        timerText = findViewById(R.id.tv_timer_otp);

        resendOtpButton = findViewById(R.id.btn_resend_otp);
        resendObdButton = findViewById(R.id.btn_resend_obd);
        validateOtpButton = findViewById(R.id.btn_validate_otp);

        changePhoneButton = findViewById(R.id.change_phnum);

        hideError();
    }


    /**
     * Starts a resend cooldown. It shows 00:00, disables both resend buttons and starts the shared
     * countdown, and ResendTimer.onFinish turns the buttons back on.
     */
    private void rateUs() {
        timerText.setText(formatCountdown(0));
        resendObdButton.setEnabled(false);
        resendOtpButton.setEnabled(false);
        if (null == resendTimer) {
            // The interval is captured only at the first creation; later calls restart the same
            // timer.
            resendTimer = new ResendTimer(resendIntervalMs, 1000);
        }
        resendTimer.start();
    }

    private void hideError() {
        if (null != errorText) {
            errorText.setVisibility(View.GONE);
        }
    }

    private void testService() {
        try {
            // IllegalStateException is swallowed so that stopping the screen cannot crash when the
            // receiver is already gone.
            if (smsReceiverRegistered && null != smsReceiver) {
                unregisterReceiver(smsReceiver);
                smsReceiverRegistered = false;
            }
        } catch (IllegalStateException ex) {

        }
    }

    private void startCaptchaCheck() {
        verifyCaptcha();
    }

    /**
     * Reached only after a reCAPTCHA token arrives. Onboarding asks the registration or
     * forgot-password flow for a call with that token, and linking asks the contacts API with call
     * mode on.
     */
    private void requestCallCode() {
        if (!fromSettings) {
            requestVerificationCode(recaptchaToken, false);
        } else {
            requestCallOrSmsCode(true);
        }
    }
    /**
     * Empty digits or a missing field leave the screen unchanged. Otherwise the field is filled
     * and the code goes straight to openZambiaActivation without a button tap.
     */
    private void fillOtp(String digits) {
        if (null != otpInput && !TextUtils.isEmpty(digits)) {
            typedCharIndex = 0;
            otpInput.setText(digits);
            otpInput.setSelection(otpInput.getText().length());
            openZambiaActivation();
        }
    }
    private void openDeactivationFlow() {
        // Takes the saved carrier JSON, drops the "0000000000" entry and saves it as the carrier
        // setting together with the Common carrier-changed flag. If the JSON is empty or fails to
        // parse, an empty object or the parsed object is saved as it stands.
        UserSettingsBean userSettingsBean = BaseActivity.getUserSettings2();
        if (null != userSettingsBean) {
            showProgress(getString(R.string.msg_updating));
            String country_code = Engine.getInstance().getConfigurationReader().getCarrierJson();
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(country_code)) {
                try {
                    jsonObject = new JSONObject(country_code);
                    // Removing a key that is not there leaves the object unchanged.
                    jsonObject.remove("0000000000");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            userSettingsBean.setCarrier(jsonObject.toString());
            userSettingsBean.setCarrier_changed(Common.samsungDeviceCache);
            Engine.getInstance().getSettingsModel().saveUserSettings(userSettingsBean);
        }
    }

    /**
     * Shown before a call request while roaming. Continue runs the reCAPTCHA check and then the
     * call request; Cancel just closes the dialog.
     */
    private void showCallConfirmDialog() {
        AlertDialog.Builder builder = createAlertBuilder();
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.sms_roaming_charge_dialog_msg));
        builder.setPositiveButton(R.string.reset_password_continue_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startCaptchaCheck();
            }
        });
        builder.setNegativeButton(R.string.cancel_small, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void openHowToDeactivate() {

        // Success and failure listeners do nothing; a retrieved message arrives later as an
        // SMS_RETRIEVED_ACTION broadcast to smsReceiver.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {


            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    private void openCarrierSelection() {

        Intent select_operator_intent;
        // Country code "091" opens the operator chooser; any other code, or a null or empty one,
        // opens the carrier chooser.
        if (!TextUtils.isEmpty(linkCode) && linkCode.equalsIgnoreCase("091")) {
            select_operator_intent = new Intent(ValidationActivity.this, SelectOperatorActivity.class);
        } else {
            select_operator_intent = new Intent(ValidationActivity.this, SelectCarrierActivity.class);
        }
        select_operator_intent.putExtra("ISCLICKED", true);
        select_operator_intent.putExtra("PHONENUMBER", Common.formatE164(ValidationActivity.this, linkNumber));

        select_operator_intent.putExtra("COUNTRYCODE", linkCode);
        select_operator_intent.putExtra("ISLINKNUM", true);

        select_operator_intent.putExtra("from_validation_activity", true);

        // Passes any pending result request on to the chooser, which matters because this activity
        // finishes right after starting it.
        select_operator_intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(select_operator_intent);
        finish();
    }

    @Override
    public void verifyCaptcha() {
        // Cleared first so a token from an earlier attempt is never reused if this check fails.
        recaptchaToken = null;

        SafetyNet.getClient(this).verifyWithRecaptcha(BaseActivity.recaptchaSiteKey).addOnSuccessListener(this, new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
            @Override
            public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                Log.d(logTag, "Success");

                String userResponseToken = response.getTokenResult();
                // An empty token clears the stored one and stops; no code request is sent.
                if (!userResponseToken.isEmpty()) {
                    Log.d(logTag, "Response token received");

                    recaptchaToken = userResponseToken;
                    // The call request is sent only from here, after a fresh token is stored.
                    requestCallCode();
                } else {
                    recaptchaToken = null;
                    Log.d(logTag, "Response token empty");
                }

            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                recaptchaToken = null;
                Toast.makeText(ValidationActivity.this, "Captcha failed", Toast.LENGTH_SHORT).show();
                // ApiException carries a status code that is logged as readable text; other
                // exceptions log only their message.
                if (e instanceof ApiException) {
                    // An error occurred when communicating with the
                    // reCAPTCHA service.
                    ApiException apiException = (ApiException) e;
                    int statusCode = apiException.getStatusCode();
                    Log.d(logTag, "Error: " + CommonStatusCodes.getStatusCodeString(statusCode));
                } else {
                    // A different, unknown type of error occurred.
                    Log.d(logTag, "Error: " + e.getMessage());
                }

            }
        });
    }

    private void openZambiaActivation() {
        // Checks the typed code before sending it. Empty input, non-digits such as "12a4", and
        // fewer than four digits such as "123" each show an error in the error label and return.
        // Onboarding then calls the engine (verifyPassword when redirectActivity is 2, otherwise
        // verifyUser), and handleEvent's code 1 and 20 branches read replies of those types.
        // Linking shows a progress dialog and sends the code with the link number and country
        // code.
        String passwordString = otpInput.getText().toString();

        if (TextUtils.isEmpty(passwordString)) {
            showErrorResource(R.string.err_msg_validation_code_empty);
            return;
        } else if (!TextUtils.isDigitsOnly(passwordString)) {
            showErrorResource(R.string.err_msg_validation_code_invalid);
            return;
        } else if (passwordString.length() < 4) {
            // The minimum length is put into the localized message format.
            int num = 4;
            showToastMessage(String.format(getString(R.string.err_msg_validation_code_length), num));
            return;

        }
        hideError();
        trackScreen("KA_Mobile_validation");
        if (!fromSettings) {
            ServerResult r = null;
            if (redirectActivity == 2) {
                r = Engine.getInstance().verifyPassword(passwordString);
            } else {
                r = Engine.getInstance().verifyUser(passwordString);
            }

            // A null result or a finishing activity skips the response check.
            if (r != null && !isFinishing()) {
                checkResponseWithMessage(r.responseCode, getString(R.string.validating));
            }
        } else {
            showProgress(getString(R.string.validating));
            PhoneNumberActions.sendVerifyRequest(ValidationActivity.this, linkNumber, passwordString, linkCode);
        }

    }

    private void showErrorResource(int errorTitleId) {
        showToastMessage(getString(errorTitleId));
    }

    private void showToastMessage(String message) {
        if (null != errorText) {
            errorText.setText(message);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a progress dialog is showing, so a request in flight cannot be
        // abandoned from here.
        if (progressDialog == null || !progressDialog.isShowing()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_validate_otp:
                // Manual submission resets the analytics flags to "typed by the user".
                flowStep = 2;
                smsAutoFilled = false;
                openZambiaActivation();
                break;
            case R.id.btn_resend_otp:
                // An SMS resend reuses the stored captcha token, which may be null if no check has
                // run.
                if (!fromSettings) {
                    requestVerificationCode(recaptchaToken, true);
                } else {
                    requestCallOrSmsCode(false);
                }
                break;
            case R.id.btn_resend_obd:
                // A call resend always needs a fresh reCAPTCHA token; while roaming the user must
                // confirm the charges first.
                recaptchaToken = null;
                if (roaming) {
                    showCallConfirmDialog();
                } else {
                    startCaptchaCheck();
                }
                break;
            case R.id.change_phnum:
                Intent intent=new Intent(ValidationActivity.this, LinkNewNumberActivity.class);
                // Starts the number-entry screen in a fresh task and clears the current one, so
                // back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the keyboard acts exactly like tapping validate; other actions fall through to
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            validateOtpButton.performClick();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the SMS retriever and re-registers the receiver each time the screen becomes
        // visible, matching the unregister in onStop.
        openStoreChild(1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the retriever receiver so no broadcast reaches a stopped screen.
        testService();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_validation);
        // Taken before anything else so smsLatencyMs covers the whole time the screen is shown.
        startTimeMs = System.currentTimeMillis();
        readIntentExtras();
        setupValidationToolbar();

        attachListeners();
        loadCountryInfo();
        enableLayoutAnimationForLayout();
        // Starts the first cooldown, so both resend buttons stay disabled for the interval that
        // loadCountryInfo just set.
        rateUs();
        fetchLocation();

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Screen identifier kept in the inherited uiType field.
        uiType = 29;
    }

    @Override
    public void handleEvent(Message msg) {
        // Dispatches server and engine replies by msg.what; msg.arg1 holds a response code checked
        // with checkResponse, and msg.obj holds the typed reply. Each branch updates the analytics
        // counters and flowStep, shows feedback, and may navigate away and finish.
        switch (msg.what) {
            // Reply to user verification. On "ok" it signs in anonymously, logs success outside
            // linking and shows a toast. It then opens a carrier or operator chooser, requests
            // carrier data and waits, or requests carrier data and goes straight to onboarding,
            // based on the Common SIM check and whether carrier selection is required.
            case 1:
                if (Engine.DEBUG) {
                    WelravoApp.getLogger().info("handleEvent() : case verifyUser");
                }
                if (checkResponse(msg.arg1)) {
                    // The field is cleared for success and failure alike, so a wrong code must be
                    // typed again.
                    otpInput.setText(null);
                    VerifyUserResponse verifyUserResponse = (VerifyUserResponse) msg.obj;
                    if (null != verifyUserResponse) {
                        // Only an exact lowercase "ok" counts as success; any other status goes to
                        // the error branch.
                        boolean status = verifyUserResponse.getStatus().equals("ok");
                        if (status) {
                            SplashScreenActivity.signInAnonymously();
                            if (Engine.DEBUG) {
                                WelravoApp.getLogger().debug("handleEvent() : VERIFYUSER : loggedInUserPwd :");
                            }
                            if (!fromSettings) {
                                AnalyticsEvents.sendLoginEvent(LoginEvent.Action.VERIFY_PIN,
                                        Engine.getInstance().getConfigurationReader().getLoginId(), 1, Common.isSyncEnabled ? 2 : 3,
                                        smsResendCount, callResendCount, null, true, smsAutoFilled);
                            }
                            TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                            showToast(getResources().getString(R.string.validation_success),
                                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                            Common.updateSimOperatorList(getApplicationContext());
                            // Three outcomes: chooser screen (finish and stop), progress while the
                            // code-138 request runs (case 138 handles a message with that code),
                            // or code-138 request plus immediate onboarding.
                            if (!Common.isZambiaMtnSim()
                                    && Engine.getInstance().getConfigurationReader().isCarrierSelectionRequired()) {
                                Intent select_operator_intent;
                                if ("091".equals(Engine.getInstance().getConfigurationReader().getCountryCode())) {
                                    select_operator_intent = new Intent(ValidationActivity.this, SelectOperatorActivity.class);
                                } else {
                                    select_operator_intent = new Intent(ValidationActivity.this, SelectCarrierActivity.class);
                                }
                                select_operator_intent.putExtra("PHONENUMBER", Engine.getInstance().getConfigurationReader().getLoginId());
                                select_operator_intent.putExtra("ISCLICKED", true);
                                select_operator_intent.putExtra("key_onboarding_flow", true);

                                select_operator_intent.putExtra("COUNTRYCODE", Engine.getInstance().getConfigurationReader().getCountryCode());
                                select_operator_intent.putExtra("called_from_onboarding", true);
                                startActivity(select_operator_intent);
                                finish();
                                break;
                            } else if (Common.isZambiaMtnSim()
                                    && Engine.getInstance().getConfigurationReader().isCarrierSelectionRequired()) {
                                showProgress(getString(R.string.loading));
                                ServiceRequest serviceRequest = new ServiceRequest();
                                serviceRequest.countryCode = Engine.getInstance().getConfigurationReader().getCountryCode();
                                Engine.getInstance().addEngineEvent(1, 138, serviceRequest);
                            } else {
                                ServiceRequest serviceRequest = new ServiceRequest();
                                serviceRequest.countryCode = Engine.getInstance().getConfigurationReader().getCountryCode();
                                Engine.getInstance().addEngineEvent(1, 138, serviceRequest);
                                openAfterLogin(verifyUserResponse.getVoicemail_info());
                            }
                        } else {
                            String status_str = verifyUserResponse.getStatus();
                            if (status_str.equalsIgnoreCase("error")) {
                                if (Engine.DEBUG) {
                                    WelravoApp.getLogger().error("handleEvent() : verifyUser : status is error : " + verifyUserResponse.getError_reason());
                                }
                                int error_code = verifyUserResponse.getError_code();
                                String error_message;
                                // Error code 9 gets the invalid-code text; other codes use the
                                // shared errorMessage lookup.
                                if (error_code == 9) {
                                    // Bad PIN
                                    error_message = getString(R.string.err_msg_validation_code_invalid);
                                } else {
                                    error_message = errorMessage(error_code);
                                }

                                // Restarts the SMS retriever and receiver so another incoming code
                                // can still be read after a failed attempt.
                                openStoreChild(1);
                                if (!fromSettings) {
                                    AnalyticsEvents.sendLoginEvent(LoginEvent.Action.VERIFY_PIN,
                                            Engine.getInstance().getConfigurationReader().getLoginId(), 1, Common.isSyncEnabled ? 2 : 3,
                                            smsResendCount, callResendCount, error_message, false, smsAutoFilled);
                                }
                                showToastMessage(error_message);
                                // Error 94 is read through getErr_code rather than getError_code.
                                // It replaces the inline error with a toast and leaves the screen.
                                if (verifyUserResponse.getErr_code() == 94) {
                                    hideError();
                                    showToast(getResources().getString(R.string.error_code_94), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 1);
                                    onBackPressed();
                                }
                            }
                        }
                    }
                }
                break;
            // Reply to password-code verification. On success it opens PasswordActivity with the
            // original ACTION extra and finishes; on failure it shows the mapped error and leaves
            // on error 94.
            case 20:
                if (checkResponse(msg.arg1)) {
                    otpInput.setText(null);
                    VerifyPwdResponse verifyPwdResponse = (VerifyPwdResponse) msg.obj;
                    if (null != verifyPwdResponse) {
                        boolean status = verifyPwdResponse.getStatus().equalsIgnoreCase("ok");
                        if (status) {
                            if (Engine.DEBUG) {
                                WelravoApp.getLogger().info("handleEvent() : verify_pwd response status is ok." + verifyPwdResponse.getError_reason());
                            }
                            if (!fromSettings) {
                                AnalyticsEvents.sendLoginEvent(LoginEvent.Action.VERIFY_FORGOT_PASSWORD_PIN,
                                        Engine.getInstance().getConfigurationReader().getLoginId(), 1, Common.isSyncEnabled ? 2 : 3,
                                        smsResendCount, callResendCount, null, true, smsAutoFilled);
                            }
                            Intent i = new Intent(this, PasswordActivity.class);
                            i.putExtra("ACTION", action);
                            startActivity(i);
                            finish();
                        } else {
                            if (Engine.DEBUG) {
                                WelravoApp.getLogger().error("handleEvent() : verify_pwd response error : " + verifyPwdResponse.getError_reason());
                            }
                            String errorMessage;
                            // Error 28 uses a fixed English message; other codes use the
                            // errorMessage lookup.
                            if (verifyPwdResponse.getError_code() == 28) {
                                errorMessage = "Unregistered number";
                            } else {
                                errorMessage = errorMessage(verifyPwdResponse.getError_code());
                            }

                            if (!fromSettings) {
                                AnalyticsEvents.sendLoginEvent(LoginEvent.Action.VERIFY_FORGOT_PASSWORD_PIN,
                                        Engine.getInstance().getConfigurationReader().getLoginId(), 1, Common.isSyncEnabled ? 2 : 3,
                                        smsResendCount, callResendCount,
                                        errorMessage, false, smsAutoFilled);
                            }

                            showToastMessage(errorMessage);
                            if (verifyPwdResponse.getErr_code() == 94) {
                                hideError();
                                Toast.makeText(getApplicationContext(), getString(R.string.error_code_94), Toast.LENGTH_LONG).show();
                                onBackPressed();
                            }
                        }
                    }

                }
                break;

            // Reply to a code-generation request handled as an SMS resend. On success it records
            // the receipt time, which the request throttle reads, bumps the SMS resend count and
            // starts a new cooldown.
            case 14:
                if (checkResponse(msg.arg1)) {
                    ResponseBean o = (GeneratePwdResponse) msg.obj;
                    if (null != o) {
                        GeneratePwdResponse generatePwdResponse = (GeneratePwdResponse) o;
                        boolean status = generatePwdResponse.getStatus().equalsIgnoreCase("ok");
                        if (status) {

                            Engine.getInstance().getConfigurationReader().setPinReceivedTime(System.currentTimeMillis());
                            // The counter is included in later VERIFY_PIN analytics events.
                            smsResendCount++;
                            if (!fromSettings) {
                                AnalyticsEvents.sendSimpleLoginEvent(LoginEvent.Action.RESEND_OTP,
                                        Engine.getInstance().getConfigurationReader().getLoginId(), 1, Common.isSyncEnabled ? 2 : 3,
                                        null, true);
                            }
                            flowStep = 4;
                            showToast(getString(R.string.request_new_code_done), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 1);
                            rateUs();
                            otpInput.setText(null);
                        } else {

                            if (Engine.DEBUG) {
                                WelravoApp.getLogger().error("handleEvent() : generate_pwd response error : " + o.getError_reason());
                            }
                            String errorMessage;
                            if (generatePwdResponse.getError_code() == 28) {
                                errorMessage = "Unregistered number";
                            } else {
                                errorMessage = errorMessage(generatePwdResponse.getError_code());
                            }

                            if (!fromSettings) {
                                AnalyticsEvents.sendSimpleLoginEvent(LoginEvent.Action.RESEND_OTP,
                                        Engine.getInstance().getConfigurationReader().getLoginId(), 1, Common.isSyncEnabled ? 2 : 3,
                                        errorMessage, false);
                            }

                            // Error 86 appends the text between the first "[" and the first "]" of
                            // the reason; for example, "limit [120]" adds " 120" to the message.
                            if (generatePwdResponse.getErr_code() == 86) {
                                String error_reason = generatePwdResponse.getError_reason();
                                String code = error_reason.substring(error_reason.indexOf("[") + 1,
                                        error_reason.indexOf("]"));
                                errorMessage = errorMessage + " " + code;
                            }

                            showToastMessage(errorMessage);
                        }
                    }
                }
                break;
            // Reply to requestVerificationCode. isSmsResend chooses which counter and analytics
            // action apply, and newCodeRequested chooses between the new-code toast with step 4
            // and the call toast with step 3.
            case 15:
                if (checkResponse(msg.arg1)) {
                    GenerateVeriCodeResponse generateCodeResponse = (GenerateVeriCodeResponse) msg.obj;
                    if (null != generateCodeResponse) {
                        boolean status = generateCodeResponse.getStatus().equalsIgnoreCase("ok");
                        if (status) {
                            // isSmsResend was set from smsMode when the request was sent.
                            if (isSmsResend) {
                                smsResendCount++;
                            } else {
                                callResendCount++;
                            }

                            if (!fromSettings) {
                                AnalyticsEvents.sendSimpleLoginEvent(
                                        isSmsResend ? LoginEvent.Action.RESEND_OTP : LoginEvent.Action.RESEND_OBD,
                                        Engine.getInstance().getConfigurationReader().getLoginId(), 1, Common.isSyncEnabled ? 2 : 3,
                                        null, true);


                            }
                            Engine.getInstance().getConfigurationReader().setPinReceivedTime(System.currentTimeMillis());
                            // Set only when the request returned response code 101, so it keeps
                            // its value from the last such request.
                            if (newCodeRequested) {
                                flowStep = 4;
                                showToast(getString(R.string.request_new_code_done), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 1);
                            } else {
                                flowStep = 3;
                                showToast(getString(R.string.call_success), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 1);
                            }

                            rateUs();
                            otpInput.setText(null);
                            if (Engine.DEBUG) {
                                WelravoApp.getLogger().info("handleEvent() : GenerateCodeResponse= " + msg.arg1);
                            }

                        } else {
                            String error_message = errorMessage(generateCodeResponse.getError_code());
                            if (!fromSettings) {
                                AnalyticsEvents.sendSimpleLoginEvent(
                                        isSmsResend ? LoginEvent.Action.RESEND_OTP : LoginEvent.Action.RESEND_OBD,
                                        Engine.getInstance().getConfigurationReader().getLoginId(), 1, Common.isSyncEnabled ? 2 : 3,
                                        error_message, false);
                            }
                            showToastMessage(error_message);
                        }
                    }
                }
                break;

            // Reply to the contact-management request sent by the linking flow. The progress
            // dialog is closed first in every case. On "ok", requestType decides between a
            // finished resend and a verified code.
            case 143:
                if (Engine.DEBUG) WelravoApp.getLogger().info("UserAccountSettings::handleEvent(): MANAGE_USER_CONTACTS");
                dismissProgress();
                if (checkResponse(msg.arg1)) {
                    otpInput.setText(null);
                    ManageUserContactsResponse resp = (ManageUserContactsResponse) msg.obj;
                    if (null != resp && "ok".equals(resp.getStatus())) {
                        String message;

                        // A finished call or SMS resend shows its toast, resets requestType to "v"
                        // and starts a new cooldown.
                        if (requestType.equals("obd") || requestType.equals("r")) {
                            String smsString = getString(R.string.request_new_code_done);
                            message = requestType.equals("obd") ? getString(R.string.call_success) : smsString;
                            // Reset so the next 143 reply is treated as a code verification unless
                            // another resend changes it.
                            requestType = "v";
                            showToast(message, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 1);
                            rateUs();

                        } else if (requestType.equals("v")) {
                            // Outside linking the carrier chooser opens. When linking, the carrier
                            // stored under the "0000000000" key is copied to the linked number in
                            // E.164 form, then the carrier settings are saved through
                            // openDeactivationFlow.
                            if (!fromSettings) {
                                openCarrierSelection();
                            } else {

                                ObjectMapper mapper = new ObjectMapper();
                                mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);
                                String country_code = Engine.getInstance().getConfigurationReader().getCarrierCarrierJson("0000000000");
                                if (!TextUtils.isEmpty(country_code)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(country_code);
                                        CarrierResp carrierResp = mapper.readValue(country_code, CarrierResp.class);
                                        String number = Common.formatE164(this, linkNumber);
                                        // Parsing failures are printed and skipped, and
                                        // openDeactivationFlow still runs.
                                        Engine.getInstance().getConfigurationReader().setCarrierForNumber(carrierResp, number);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                openDeactivationFlow();
                            }
                        }

                    } else {
                        // Restarts SMS listening, then shows the mapped error, with the bracketed
                        // detail added for error 86 as in case 14.
                        String error_message = errorMessage(resp.getError_code());
                        openStoreChild(1);
                        if (resp.getErr_code() == 86) {
                            String error_reason = resp.getError_reason();
                            String code = error_reason.substring(error_reason.indexOf("[") + 1,
                                    error_reason.indexOf("]"));
                            error_message = error_message + " " + code;
                        }

                        showToastMessage(error_message);
                    }
                }
                break;

            // Reply to a settings update. On success, if Common reports the linked number as not
            // OTT-supported, its bundle packs are deleted and a toast appears when at least one
            // was removed. A refresh event 59 is then queued whatever the outcome.
            case 61:
                Object obj = msg.obj;
                if (obj != null) {
                    UpdateUserSettingsResp updateUserSettingsResp = (UpdateUserSettingsResp) obj;
                    if (null != updateUserSettingsResp && updateUserSettingsResp.isStatusOkay()) {
                        if (!Common.isOttSupported(linkNumber)) {
                            int count = CarrierDataManager.deleteBundlePack2(linkNumber);
                            if (count > 0) {
                                showToast("Bundle pack removed", Gravity.TOP, false, 0);
                            }
                        }
                    }
                }

                // Queued whatever the reply, with refreshRequired set; case 59 below handles a
                // message with that code.
                ServiceRequest serviceRequest = new ServiceRequest();
                serviceRequest.refreshRequired = true;
                Engine.getInstance().addEngineEvent(1, 59, serviceRequest);
                Log.v("tag", "-------calling from here valid");
                break;

            // Copies the carrier from the current user settings into the configuration for the
            // login ID, then saves a fresh settings bean that holds only the carrier JSON and the
            // changed flag, while a progress dialog is shown.
            case 138:
                UserSettingsBean userSettingsBean = Engine.getInstance().getSettingsModel().getUserSettings();
                String loggedInUserPwd = Engine.getInstance().getConfigurationReader().getLoginId();
                Engine.getInstance().getConfigurationReader().updateCarrierFromSettings(userSettingsBean, loggedInUserPwd);
                UserSettingsBean carrierSettings = new UserSettingsBean();
                showProgress(getString(R.string.msg_updating));
                carrierSettings.setCarrier(Engine.getInstance().getConfigurationReader().getCarrierJson());
                carrierSettings.setCarrier_changed(Common.samsungDeviceCache);
                Engine.getInstance().getSettingsModel().saveUserSettings(carrierSettings);
                break;

            // Closes progress and leaves the screen: onboarding goes to the onboarding intent, and
            // linking (or a finishing activity) opens the linked number's detail screen while
            // passing on any result request.
            case 59: {
                dismissProgress();
                // The else branch also runs when the activity is already finishing in onboarding
                // mode.
                if (!isFinishing() && !fromSettings) {
                    startActivity(Common.getOnboardingIntent(this, Engine.getInstance().getConfigurationReader().isCarrierSelectionRequired(), true));
                } else {
                    Intent intent = new Intent(this, SettingsPhoneDetailedActivity.class);
                    intent.putExtra("key_phone_number_item", RoamingUtils.getPhoneItemByContactId(
                            ValidationActivity.this, Common.formatE164(this, linkNumber)));
                    intent.putExtra("ISLINKNUM", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                }

                finish();
                break;
            }

            // Reply to a call-code request. On success it records the receipt time, counts a call
            // resend, sets step 3 and restarts the cooldown; on failure it shows the mapped error.
            case 146: {
                if (checkResponse(msg.arg1)) {
                    ResponseBean o = (GeneratePwdResponse) msg.obj;
                    if (null != o) {
                        if (o.getStatus().equalsIgnoreCase("ok")) {
                            Engine.getInstance().getConfigurationReader().setPinReceivedTime(System.currentTimeMillis());
                            callResendCount++;
                            if (!fromSettings) {
                                AnalyticsEvents.sendSimpleLoginEvent(LoginEvent.Action.RESEND_OBD,
                                        Engine.getInstance().getConfigurationReader().getLoginId(), 1, Common.isSyncEnabled ? 2 : 3,
                                        null, true);
                            }
                            flowStep = 3;
                            showToast(getString(R.string.call_success), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 1);
                            rateUs();
                            otpInput.setText(null);
                        } else {
                            String errorMessage = errorMessage(o.getError_code());
                            if (!fromSettings) {
                                AnalyticsEvents.sendSimpleLoginEvent(LoginEvent.Action.RESEND_OBD,
                                        Engine.getInstance().getConfigurationReader().getLoginId(), 1, Common.isSyncEnabled ? 2 : 3,
                                        errorMessage, false);
                            }
                            showToastMessage(errorMessage);
                        }
                    }
                }
                break;
            }


        }
    }

    /**
     * Linking-mode resend through the contacts API. It does nothing while the cooldown since the
     * last recorded code time is still running, shows a network toast when offline, and otherwise
     * sends operation "r" with the captcha token and remembers whether a call or an SMS was asked
     * for, for case 143.
     */
    private void requestCallOrSmsCode(boolean callMode) {
        long lastCodeRequestTime = Engine.getInstance().getConfigurationReader().getPinReceivedTime();
        // Example: last code at T and an interval of 31000 ms; a tap at T+20000 fails this check
        // and returns without any message, and a tap at T+31001 passes.
        boolean intervalPassed = (lastCodeRequestTime + resendIntervalMs) < System.currentTimeMillis();
        if (intervalPassed) {
            boolean networkOnline = Common.isDeviceOnline(getApplicationContext());
            if (networkOnline) {
                otpInput.setText(null);
                hideError();

                ServiceRequest serviceRequest = new ServiceRequest();
                serviceRequest.contact = Common.formatE164(ValidationActivity.this, linkNumber);
                serviceRequest.contactType = "p";
                // sendPinByObd picks delivery by call instead of SMS.
                serviceRequest.operation = "r";
                serviceRequest.sendPinByObd = callMode;
                serviceRequest.captchaToken = recaptchaToken;
                Engine.getInstance().addEngineEvent(1, 143,
                        serviceRequest);
                String smsString = getString(R.string.request_sms);


                String string;
                if (callMode) {
                    string = getString(R.string.request_call);
                    // The request type is stored after the event is queued; a 143 reply reads it
                    // later.
                    requestType = "obd";
                } else {
                    string = smsString;
                    requestType = "r";
                }

                showProgress(string);

            } else {
                showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP, false, 0);
            }
        }
    }

    @Override
    protected void refreshScreen() {

    }

    /**
     * Reports the flow step, auto-fill flag, country code, SMS latency and sign-up or sign-in mode
     * with the given result.
     */
    private void logLoginEvent(boolean result) {

        String signupTypeStr = Common.isSyncEnabled ? "Sign up" : "Sign in";
        Common.sendSignUpEvent(flowStep, smsAutoFilled, this, countryCode, smsLatencyMs, signupTypeStr, Engine.getInstance().getConfigurationReader().getLoginId(), result);
    }

    /**
     * Onboarding-mode code request with the same cooldown and network checks as
     * requestCallOrSmsCode. When redirectActivity is 2 it builds a forgot-password request from
     * the stored country code and client ID; otherwise it asks the registration model. A non-null
     * result records isSmsResend and is passed to checkResponse.
     */
    private void requestVerificationCode(String captchaToken, boolean smsMode) {
        long lastCodeRequestTime = Engine.getInstance().getConfigurationReader().getPinReceivedTime();
        boolean intervalPassed = (lastCodeRequestTime + resendIntervalMs) < System.currentTimeMillis();
        if (intervalPassed) {
            boolean networkOnline = Common.isDeviceOnline(getApplicationContext());
            if (networkOnline) {
                otpInput.setText(null);
                hideError();
                ServerResult serverResponse = null;
                if (redirectActivity != 2) {
                    serverResponse = Engine.getInstance().getRegistrationModel().requestVerificationCode(captchaToken, smsMode);
                } else {
                    final ConfigurationReader cr = Engine.getInstance().getConfigurationReader();
                    UserBean userBean = new UserBean();
                    userBean.setCountry_code(cr.getCountryCode());
                    userBean.setPhoneNumber(cr.clientId);
                    // smsMode false means delivery by call, so the OBD flag is its inverse.
                    userBean.setOBD(smsMode ? false : true);
                    userBean.setCaptcha_token(captchaToken);

                    serverResponse = Engine.getInstance().forgetPassword(userBean, smsMode ? false : true);
                }


                if (serverResponse != null) {
                    isSmsResend = smsMode;
                    if (smsMode) {
                        checkResponse(serverResponse.responseCode);
                    } else {
                        checkResponse(serverResponse.responseCode);
                    }
                    // Only a result of 101 updates newCodeRequested; other codes leave it as it
                    // was.
                    if (serverResponse.responseCode == 101) {
                        newCodeRequested = smsMode;
                    }
                }
            } else {
                showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP, false, 0);
            }
        }
    }

    /**
     * Restarts the retriever, then prepares SMS handling in the given mode.
     */
    private void openStoreChild(int i) {
        openHowToDeactivate();
        prepareSmsMode(i);
    }

    /**
     * Needs a ready SIM; otherwise it shows a toast and returns false. Mode 2 sends smsCode to the
     * login number and returns true. Mode 1 registers the retriever receiver once and sets step 2.
     * Both modes build the same retriever filter.
     */
    private boolean prepareSmsMode(int is_activity) {
        boolean isSimReady = Common.isSimReady(this);
        boolean receivedSms = false;
        if (isSimReady) {
            if (Engine.DEBUG) {
                WelravoApp.getLogger().info("smsBroadCastReciever : smsMode " + is_activity);
            }
            if (is_activity == 2) {
                String phNumber = Engine.getInstance().getConfigurationReader().getLoginId();
                SecureRandom rand = new SecureRandom();
                // nextInt(8999) gives 0 to 8998, so the code is 1000 to 9998 and always four
                // digits.
                smsCode = rand.nextInt(8999) + 1000;
                if (!TextUtils.isEmpty(phNumber)) {
                    // For country code "233" the number is converted to national format before
                    // sending.
                    String countryCode = "233";
                    if (countryCode.equals(this.countryCode)) {
                        phNumber = Common.formatNationalNumber(this, phNumber);
                    }
                }
                Common.sendSms(phNumber, smsCode);
                receivedSms = true;
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);

            if (is_activity == 1) {
                if (Engine.DEBUG) {
                    WelravoApp.getLogger().info("smsBroadCastReciever : registering broadcastreceiver");
                }
                flowStep = 2;
                if (!smsReceiverRegistered) {
                    registerReceiver(smsReceiver, intentFilter);
                }
                // Set even when the receiver was already registered, which keeps the flag
                // consistent with the guard.
                smsReceiverRegistered = true;
            }
        } else {
            showToast(getString(R.string.sim_not_available), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
        }
        // True only when mode 2 sent an SMS.
        return receivedSms;
    }

    /**
     * Looks up the device's country from the network location service. It stores country name and
     * code in the configuration and sets roaming when TelephonyUtils reports a roaming SIM. Errors
     * are only logged in debug builds, leaving roaming as it was.
     */
    private void fetchLocation() {


        Common.fetchCurrentLocationDetails(ValidationActivity.this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject resp) {
                //parsing location response
                if (Engine.DEBUG) {
                    WelravoApp.getLogger().debug("ValidationActivity: fetchRoaming() IP-API Response " + resp.toString());
                }
                String countryCode = ReachMeCommonUtils.getStringOrNull(resp, "countryCode");
                String country = ReachMeCommonUtils.getStringOrNull(resp, "country");

                if (!TextUtils.isEmpty(country)) {
                    ConfigurationReader.getInstance().setIpCountry(country);
                }

                if (Engine.DEBUG) {
                    WelravoApp.getLogger().debug("ValidationActivity: countryCode " + countryCode + " country " + country);
                }

                if (!TextUtils.isEmpty(countryCode)) {
                    ConfigurationReader.getInstance().setIpCountryCode(countryCode);

                    TelephonyUtils tUtils = TelephonyUtils.getInstance();

                    // Checked only when a country code came back; a missing code leaves roaming
                    // unchanged.
                    if (tUtils.hasRoamingSim()) {
                        roaming = true;
                        if (Engine.DEBUG) {
                            Engine.getInstance().getAppLogger().warn("ValidationActivity: ROAMING DETECTED with Telephony -> " + countryCode);
                        }
                    } else {
                        if (Engine.DEBUG) {
                            Engine.getInstance().getAppLogger().debug("ValidationActivity: NO ROAMING DETECTED with Telephony -> " + countryCode);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (Engine.DEBUG) {
                    Engine.getInstance().getAppLogger().debug("ValidationActivity: ROAMING DETECTION ERROR. " + error.getMessage());
                }
            }
        });
    }

    /**
     * Final step of a successful onboarding verification: logs the sign-up event and opens
     * onboarding, then finishes. The voicemail info argument is not read here.
     */
    private void openAfterLogin(VoiceMailInfo voiceMailInfo) {

        // Resets the shared sort order in Common before the next screens load.
        Common.sortOrder = 0;
        // The result reported is the first flag Common returns for the login ID.
        logLoginEvent(Common.getCountryVoicemailFlags(Engine.getInstance().getConfigurationReader().getLoginId())[0]);

        Intent intent = Common.getOnboardingIntent(ValidationActivity.this,Engine.getInstance().getConfigurationReader().isCarrierSelectionRequired(),false);

        startActivity(intent);
        finish();
    }

    /**
     * Turns milliseconds into mm:ss. Example: 125000 gives 125 s, so 5 seconds and 2 minutes,
     * "02:05". Whole hours are dropped by the % 3600, so 3725000 shows "02:05".
     */
    private String formatCountdown(long countDown) {
        String formattedTime = null;
        try {
            long s = countDown / 1000;
            long sec = s % 60;
            long min = (s % 3600) / 60;
            formattedTime = String.format("%02d:%02d", min, sec);
        } catch (ArithmeticException ex) {
            formattedTime = getString(R.string._00_00);
        }
        return formattedTime;
    }

    /**
     * Countdown that shows the remaining time every second and re-enables both resend buttons when
     * it ends; rateUs starts it.
     */
    private class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Shows 00:00 explicitly because the last tick can fire before the time is fully used
            // up.
            timerText.setText(formatCountdown(0));
            resendObdButton.setEnabled(true);
            resendOtpButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            timerText.setText(formatCountdown(millisUntilFinished));
        }
    }
}
