/*
 * Collects a country and phone number, checks them, and then either signs the user in or, when
 * opened from settings, links an extra number to the account. Country state (countryIso,
 * countryIsd, maxPhoneLength) is set only through applyCountry, which the saved-config loaders,
 * the country picker result and the delayed ISD lookup all call. submitNumber validates the input,
 * and getNumberType builds fullNumber, which startLogin, the confirmation dialog and
 * openValidation read later. Server replies arrive later in handleEvent. From there the screen
 * moves on to verification, password or validation screens, or, in the settings flow, to
 * ValidationActivity with the number to link.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.analytics.model.LoginEvent;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.appcore.ContactsResult;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.constants.RequestState;
import com.welravo.instavoice.respbeans.ManageUserContactsResponse;
import com.welravo.instavoice.respbeans.NewSignInResponse;
import com.welravo.instavoice.settings.carrier.PhoneNumberActions;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CountryRepository;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.PhoneNumberFormattingWatcher;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plugs into BaseActivity through initData, setupViews, handleEvent and refreshScreen. All state
 * lives in instance fields shared between listeners, dialog callbacks and handleEvent.
 */
public class LoginActivity extends BaseActivity {

    private TextView countryNameView;
    private TextView userHintView = null;
    private View indicatorView;
    private EditText countryCodeInput;
    private EditText phoneNumberInput;
    private Button signInButton = null;
    /**
     * Cached layout params of the underline under the ISD field; setIndicatorFocused changes only
     * its height and reapplies the same object.
     */
    private LinearLayout.LayoutParams indicatorParams = null;
    /**
     * Checked in handleEvent against "a", "r", "u" and "obd" to decide how a contacts response is
     * handled.
     */
    String contactAction = "a";
    /**
     * Kept so attachPhoneFormatter can remove the previous watcher before adding a new one;
     * without the removal two formatters would both edit the phone text.
     */
    private CountryPhoneWatcher phoneWatcher = null;
    /**
     * ISD digits as a string, set by applyCountry or, in restoreSavedCountry, from the SIM ISO;
     * formatLocalNumber and getNumberType prefix it to the local number.
     */
    private String countryIsd = null;
    /**
     * Null or empty means no country is chosen: setupViews then disables the phone field, and
     * countryCodeWatcher clears it on every edit of the ISD field.
     */
    private String countryIso = null;
    private String countryName = "";
    /**
     * Stays 0 until applyCountry runs; CountryPhoneWatcher treats 0 as "no country selected" and
     * blocks formatting.
     */
    private int maxPhoneLength = 0;

    /**
     * Result codes of getNumberType; handleNumberType only tells mobile apart from landline,
     * because invalid numbers stop in submitNumber.
     */
    private static int invalidType = 0;
    private static int mobileType = 1;
    private static int landlineType = 2;
    /**
     * National number from formatLocalNumber, or the prefilled number from restoreSavedCountry;
     * setupViews checks it for emptiness to decide whether to focus the phone field.
     */
    private String phoneNumber = null;

    /**
     * E.164 number written by getNumberType on each submit; startLogin, the confirmation dialog
     * and openValidation read it, so getNumberType must run before any of them.
     */
    private String fullNumber = null;

    /**
     * From the FROMSETTINGS extra; when true, confirming sends an add request through
     * connectToMqtt instead of signing in, and country choices are not saved to configuration.
     */
    boolean fromSettings = false;
    /**
     * From the FORCED extra; onPostResume shows the multi-login dialog while this is true.
     */
    boolean forced = false;
    /**
     * Set when the ISD text is edited or the picker returns without a country while none is set;
     * submitNumber refuses to continue while it is true, and it is cleared once a country
     * resolves.
     */
    private boolean countryMissing = false;

    /**
     * Shared by the country name, the phone field and the sign-in button, and dispatched on the
     * clicked view's id.
     */
    private View.OnClickListener countryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.country_name_tv) {
                Intent i = new Intent(getApplicationContext(), SelectCountryActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("isSeparatorNeeded", true);
                // Request code 1 is the one onActivityResult handles; the ISD disambiguation paths
                // use the same code.
                startActivityForResult(i, 1);
            } else if (id == R.id.phone_num_et) {
                // Tapping the phone field before a country is chosen sends focus back to the ISD
                // field and shows the neutral hint.
                if (TextUtils.isEmpty(countryIso)) {
                    phoneNumberInput.clearFocus();
                    setIndicatorFocused(true);
                    countryCodeInput.requestFocus();
                    showMessage(userHintView, getString(R.string.select_country_and_phone_msg));
                    userHintView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_with_fifty_four_opacity));
                } else {
                    setIndicatorFocused(false);
                    countryCodeInput.clearFocus();
                    phoneNumberInput.requestFocus();
                }
            } else if (id == R.id.sign_in_btn) {
                submitNumber();
            }
        }
    };

    /**
     * Settings-flow values: linkNumber is ISD digits plus the raw phone text with no plus sign,
     * and it is passed to ValidationActivity in handleEvent.
     */
    private String linkNumber = null;
    /**
     * ISO code of the country the linked number belongs to; applyCountry, onActivityResult and
     * connectToMqtt each overwrite it.
     */
    private String linkCode = null;

    /**
     * Checks run in a fixed order and each failure returns with a red hint: missing country,
     * network, empty ISD, empty phone, then number type. Only after all of them pass does it
     * either sign in directly or ask for confirmation.
     */
    private void submitNumber() {
        if (countryMissing) {
            userHintView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red_with_87));
            showMessage(userHintView, getString(R.string.select_country_code));
            Common.showKeyboard(LoginActivity.this, phoneNumberInput);
            return;
        } else {
            hideMessage(userHintView);
        }
        if (!Common.isDeviceOnline(getApplicationContext())) {
            showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP, false, 0);
        } else {
            String cntryCode = countryCodeInput.getText().toString();
            String phoneNo = phoneNumberInput.getText().toString();
            if (TextUtils.isEmpty(cntryCode)) {
                countryCodeInput.requestFocus();
                showMessage(userHintView, getString(R.string.enter_isd_code));
                userHintView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red_with_87));
                return;
            }

            if (TextUtils.isEmpty(phoneNo)) {
                phoneNumberInput.requestFocus();
                showMessage(userHintView, getString(R.string.blank_phone_hint));
                userHintView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red_with_87));
                return;
            }
            // Normalises the typed text into national form through formatLocalNumber; the result
            // feeds both the stored-login comparison and getNumberType.
            phoneNumber = formatLocalNumber(phoneNo);


            if (!fromSettings) {
                // The comparison uses ISD digits followed by the national number, with no plus
                // sign. When it differs from the stored login id, the pending receiver id and all
                // stored contacts are dropped so they are not kept for a different number.
                if (!Engine.getInstance().getConfigurationReader().getLoginId().equals((countryIsd + phoneNumber))) {
                    Engine.getInstance().getConfigurationReader().setPendingReceiverId("");
                    Engine.getInstance().getContactRepository().deleteAllContacts();

                }
            }
            // Besides classifying, this call writes fullNumber, which the telephony comparison
            // below depends on.
            int numberType = getNumberType(phoneNumber);
            if (numberType == invalidType) {
                showMessage(userHintView, getString(R.string.invalid_num_please_enter_valid_number));
                userHintView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red_with_87));
                return;
            }

            String phNumber = null;
            if (!fromSettings) {
                // The SIM line number is read only when phone permissions are granted; otherwise
                // phNumber stays null and the confirmation dialog is always shown.
                if (PermissionUtil.hasPermissions(this, PermissionUtil.phonePermissions)) {


                    String line1Number = Engine.getInstance().getConfigurationReader().getLine1Number(Common.getTelephonyManager());
                    phNumber = Common.formatE164(WelravoApp.getAppContext(), line1Number);
                }

            }

            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().log("Printing Phonumber : : : " + fullNumber + " : : : telephony number : : : " + phNumber);
            }
            // When the device's own number in E.164 equals the entered one, for example both
            // "+919876543210", confirmation is skipped and sign-in starts at once.
            if (!TextUtils.isEmpty(phNumber) && phNumber.equals(fullNumber)) {
                startLogin();
            } else {
                handleNumberType(numberType);
            }


        }

    }

    /**
     * Builds a run of asterisks, for example 5 gives "*****" and 0 gives an empty string; the
     * error-86 hint in handleEvent uses it to hide leading digits.
     */
    private String maskOfLength(int length) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            stringBuffer.append("*");
        }
        return stringBuffer.toString();
    }

    /**
     * Settings flow only. This sends a request to add the entered number. The reply is handled in
     * handleEvent under the contacts case.
     */
    private void connectToMqtt() {
        // The progress dialog shown here is dismissed in handleEvent when the contacts reply
        // (message 143) arrives.
        if (!Common.isDeviceOnline(getApplicationContext())) {
            showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP, false, 0);
        } else {
            String cntryCode = countryCodeInput.getText().toString();
            ArrayList<CountryBean> countryBeanList = CountryRepository.getCountriesByIsdCode(Integer.parseInt(cntryCode));
            showProgress("Loading...");
            linkNumber = cntryCode + phoneNumberInput.getText().toString();
            // linkCode is replaced only when exactly one country has this ISD; otherwise it keeps
            // the value set by applyCountry or onActivityResult.
            if (countryBeanList != null) {
                if (countryBeanList.size() == 1) {
                    linkCode = countryBeanList.get(0).getCountryCode();
                }
            }
            PhoneNumberActions.sendAddRequest(this, linkNumber, linkCode);
        }
    }

    /**
     * Tells the user why they were signed out (FORCED): the number was signed in on another
     * device. The dialog is not shown again once dismissed.
     */
    private void showMultiLoginDialog() {
        AlertDialog.Builder builder = createAlertBuilder();
        builder.setMessage(R.string.multi_login_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                forced = false;
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * countryIso is assigned before the lookup, so it stays non-empty even when no matching
     * country exists; in that case applyCountry does not run and the ISD and length fields stay
     * unset.
     */
    private void loadSavedCountry() {

        String cntryISO = Engine.getInstance().getConfigurationReader().getSavedCountryCode();
        if (!TextUtils.isEmpty(cntryISO)) {
            countryIso = cntryISO;
            CountryRepository.getInstance();
            CountryBean countryBean = CountryRepository.getCountryByCode(countryIso);
            if (countryBean != null) {
                applyCountry(countryBean);
            }
        }
    }

    /**
     * Resets the last back-home marker, the sync timestamps, the contact sync flag and the chat
     * tiles, so a new sign-in does not start from the previous session's cached state.
     */
    private void clearLocalData() {

        Engine.getInstance().getConfigurationReader().setLastBackHome(null);
        Engine.getInstance().getConfigurationReader().setLastSyncTime(0L);
        Engine.getInstance().getConfigurationReader().setLastContactSync(null);
        Engine.getInstance().getConfigurationReader().setContactsSynced(false);
        ChatTilesDataManager.getInstance().clearAll();

    }

    /**
     * Persists the entered number, the signed-in flag and the primary and display numbers from
     * fullNumber, then asks the engine to sign in with RequestState.typeTwo.
     */
    private void startLogin() {

        Common.hideKeyboard(this);
        clearLocalData();
        // The pending number request is cleared with -1 before sign-in and set again with the
        // entered number and typeTwo after signInUser returns.
        Engine.getInstance().getConversationUiHelper().updateNumberRequest("", -1);
        Engine.getInstance().getConfigurationReader().setLoginPhoneNumber(formatLocalNumber(phoneNumberInput.getText().toString()));
        Engine.getInstance().getConfigurationReader().setSignedIn(Boolean.valueOf(true));
        Engine.getInstance().getConfigurationReader().setPrimaryNumber(fullNumber);
        Engine.getInstance().getConfigurationReader().setDisplayNumber(fullNumber);
        UserBean userBean = new UserBean();
        userBean.setCountry_code(countryIso);
        userBean.setPhoneNumber(fullNumber);
        ChatListResult contactsResult = Engine.getInstance().signInUser(userBean, RequestState.typeTwo);
        Engine.getInstance().getConversationUiHelper().updateNumberRequest(formatLocalNumber(phoneNumberInput.getText().toString()), RequestState.typeTwo);
        if (contactsResult != null) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().logDebug("LoginActivity : doSignInProcess()->  null engine response onclick");
            }

            // The progress dialog appears only when requestSignIn returned a result. The outcome
            // is handled later in handleEvent.
            showProgress(getString(R.string.verifying_progress_msg));
        }


    }


    /**
     * Shows the normalised fullNumber for the user to confirm. The positive button moves on
     * through startLogin or connectToMqtt; the negative button returns to editing.
     */
    private void showConfirmNumberDialog(boolean isLandNumber) {
        AlertDialog.Builder confirmCountryDialogBuilder = createAlertBuilder();
        confirmCountryDialogBuilder.setTitle(getResources().getString(R.string.signup_new_user_alert_title));
        LayoutInflater li = (LayoutInflater) this.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View shortCodeview = li.inflate(R.layout.service_enable_confirmation, null);
        TextView textViewPh = shortCodeview.findViewById(R.id.service_alert_phone_number);
        TextView textViewContent = shortCodeview.findViewById(R.id.service_alert_content);
        textViewContent.setText(getResources().getString(R.string.confirm_number));
        textViewPh.setText(getResources().getString(R.string.settings_aler_phone_number, Common.normalizePhoneNumber(WelravoApp.getAppContext(), fullNumber, fullNumber)));


        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        // In the sign-in flow confirmation starts login; in the settings flow it
                        // sends the add request for linkNumber.
                        if (!fromSettings) {
                            startLogin();
                        } else {
                            connectToMqtt();

                        }
                    }

                    break;
                    case DialogInterface.BUTTON_NEGATIVE: {
                        if (!fromSettings) {
                            // On cancel in the sign-in flow, the entered national number is still
                            // recorded through updateNumberRequest with typeTwo, and the keyboard
                            // is reopened for editing.
                            Engine.getInstance().getConversationUiHelper().updateNumberRequest(formatLocalNumber(phoneNumberInput.getText().toString()), RequestState.typeTwo);
                        }

                        Common.showKeyboard(LoginActivity.this, phoneNumberInput);

                    }
                    break;
                    default:
                        break;
                }

            }
        };
        confirmCountryDialogBuilder.setView(shortCodeview).setNegativeButton(R.string.settings_account_password_save, listener)
                .setPositiveButton(R.string.settings_missedcall_alert_confirm, listener);
        AlertDialog confirmCountryDialog = confirmCountryDialogBuilder.create();
        confirmCountryDialog.show();
    }

    @Override
    protected void initData(Bundle bundle) {
        uiType = 0;
    }


    /**
     * Moves focus from the ISD field to the phone field and thins the indicator. It also
     * re-enables the phone field, which setupViews disables when no country is known.
     */
    private void focusPhoneNumber() {
        setIndicatorFocused(false);
        countryCodeInput.clearFocus();
        phoneNumberInput.setEnabled(true);
        phoneNumberInput.requestFocus();
        phoneNumberInput.setFocusable(true);
    }

    /**
     * Starts ValidationActivity without finishing this screen, and records the event with the ISD
     * and fullNumber.
     */
    private void openValidation() {
        final Intent intent = new Intent(LoginActivity.this, ValidationActivity.class);
        startActivity(intent);
        trackSignUpEvent("Validation Code Requested", countryIsd, fullNumber);
    }

    /**
     * The formatter is built from the configuration's selected country ISO rather than the
     * countryIso field, together with the current countryIsd, so it must be attached after
     * applyCountry has updated both.
     */
    private void attachPhoneFormatter() {

        if (phoneWatcher != null) {
            phoneNumberInput.removeTextChangedListener(phoneWatcher);
        }
        phoneWatcher = new CountryPhoneWatcher(Engine.getInstance().getConfigurationReader().getSelCountryIso(), countryIsd);
        phoneNumberInput.addTextChangedListener(phoneWatcher);
    }

    /**
     * The intent extras are read first because the toolbar and the later steps depend on
     * fromSettings. Then the views are looked up, listeners are wired, the saved country is
     * loaded, and in the sign-in flow the number is prefilled.
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        fromSettings = getIntent().getBooleanExtra("FROMSETTINGS", false);
        forced = getIntent().getBooleanExtra("FORCED", false);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The settings flow shows a close icon as the up button and a link-number title; the
            // sign-in flow has no up button.
            if (fromSettings) {
                setupToolbar(getResources().getString(R.string.settings_accounts_link_new_number), true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
            } else {
                setupToolbar(getResources().getString(R.string.title_activity_login), false);
            }
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        countryNameView = findViewById(R.id.country_name_tv);
        indicatorView = findViewById(R.id.country_selection_indicator);
        countryCodeInput = findViewById(R.id.country_code_et);
        phoneNumberInput = findViewById(R.id.phone_num_et);
        userHintView = findViewById(R.id.user_hint_tv);
        signInButton = findViewById(R.id.sign_in_btn);
        LinearLayout rootLyt = findViewById(R.id.login_root_lyt);
        Common.applyFont(rootLyt, true);

        View mLoginFormView = findViewById(R.id.login_form);
        View mProgressView = findViewById(R.id.login_progress);
        indicatorParams = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
        countryNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_globe_gray_24dp, 0, R.drawable.ic_expand, 0);
        // Must follow the view lookups, since it attaches listeners and a filter to those views.
        callResendAndSetup();
        loadSavedCountry();
        // With no country the phone field is disabled; countryCodeWatcher re-enables it on the
        // first non-empty ISD text.
        if (TextUtils.isEmpty(countryIso)) {
            phoneNumberInput.clearFocus();
            phoneNumberInput.setEnabled(false);
            setIndicatorFocused(true);
            countryCodeInput.setFocusable(true);
            countryCodeInput.requestFocus();
        }
        showMessage(userHintView, getString(R.string.select_country_and_phone_msg));
        userHintView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_with_fifty_four_opacity));
        // The settings flow skips the saved-country and number prefill, so only a country loaded
        // by loadSavedCountry appears.
        if (!fromSettings) {
            restoreSavedCountry();
        }
        // Focusing is posted to the phone field so it runs after setupViews returns, not in the
        // middle of setup.
        if (!TextUtils.isEmpty(countryIso) && TextUtils.isEmpty(phoneNumber)) {
            phoneNumberInput.post(new Runnable() {
                @Override
                public void run() {
                    focusPhoneNumber();
                }
            });

        }


    }

    /**
     * Locks the country when the saved type is "rm_roam" and the saved ISD resolves. Otherwise it
     * keeps the picker active and prefills a number from the selected key, the stored login id, or
     * the SIM.
     */
    private void restoreSavedCountry() {
        CountryBean countryBean = null;
        String isd = Engine.getInstance().getConfigurationReader().getSavedCountryIsd();
        String savedCountryType = Engine.getInstance().getConfigurationReader().getSavedCountryType();

        if (!TextUtils.isEmpty(isd) && !TextUtils.isEmpty(savedCountryType) && savedCountryType.equalsIgnoreCase("rm_roam")) {
            if (isd.equalsIgnoreCase("usa")) {
                isd = "001"; // this is an hardcoded value for US
            }
            countryBean = CountryRepository.getCountryByCode(isd);
            // Locked mode: only the flag icon is shown, the click listener is removed and the ISD
            // field is not focusable, so the user cannot change the country.
            if (countryBean != null) {
                applyCountry(countryBean);
                countryNameView.setCompoundDrawablesWithIntrinsicBounds(Common.getIntValueForKey(countryBean.getCountryCode()), 0, 0, 0);
                countryNameView.setOnClickListener(null);
                countryCodeInput.setFocusable(false);
                return;
            }
        }


        countryCodeInput.setFocusable(true);

        int leftImageId;
        if (!TextUtils.isEmpty(countryIso)) {
            leftImageId = Common.getIntValueForKey(countryIso);
        } else {
            leftImageId = R.drawable.ic_globe_gray_24dp;
        }
        countryNameView.setCompoundDrawablesWithIntrinsicBounds(leftImageId, 0, R.drawable.ic_expand, 0);
        countryNameView.setOnClickListener(countryClickListener);
        String number = Engine.getInstance().getConversationUiHelper().getSelectedKey();
        boolean loginNumberPrefilled = false;
        if (TextUtils.isEmpty(number)) {
            if (Engine.getInstance().getConfigurationReader().isLoginPhone()) {
                number = Engine.getInstance().getConfigurationReader().getLoginId();
                if (TextUtils.isEmpty(number)) {
                    // Index 0 is used as an ISO code and index 1 as the number to convert to
                    // national form.
                    String[] simIsdInfo = Common.getSimInfo();
                    String convertedNumber = Common.toNationalNumber(simIsdInfo[1], countryIsd, simIsdInfo[0]);

                    // Only SIM-derived numbers set this flag; a selected key or a stored login id
                    // goes straight into the field below without resolving a country.
                    loginNumberPrefilled = !TextUtils.isEmpty(convertedNumber);
                    number = convertedNumber;
                } else {
                    // This strips the leading ISD digits from the stored login id. If
                    // Common.getCountryCodeFromNumber reports 91 for "919876543210", the first 2 characters are
                    // removed.
                    number = number.substring(Integer.toString(Common.getCountryCodeFromNumber(number)).length()).trim();
                }

            } else {
                if (TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getStoredIsd())) {
                    String[] simIsdInfo = Common.getSimInfo();
                    if (TextUtils.isEmpty(countryIsd)) {
                        // When no ISD is known yet, it is derived from the SIM ISO and saved, so
                        // toNationalNumber below can use it.
                        String tempCountryIsd = CountryRepository.getInstance().getIsdCodeForIso(simIsdInfo[0]);
                        if (!TextUtils.isEmpty(tempCountryIsd)) {
                            countryIsd = tempCountryIsd;
                            Common.saveIsdCode(countryIsd);

                        }
                    }
                    String convertedNumber = Common.toNationalNumber(simIsdInfo[1], countryIsd, simIsdInfo[0]);
                    loginNumberPrefilled = !TextUtils.isEmpty(convertedNumber);
                    number = convertedNumber;
                }
            }
        }
        // Picks a country for a SIM-derived number: a unique ISD match wins, otherwise the first
        // country for the device ISO. For example, an ISD shared by several countries falls back
        // to the device ISO list.
        if (loginNumberPrefilled) {
            int contCode = -1;
            if (TextUtils.isEmpty(countryIsd)) {
                contCode = Common.getCountryCodeFromNumber(number);
            } else {
                contCode = Integer.parseInt(countryIsd);
            }
            if (contCode != -1) {
                ArrayList<CountryBean> countryBeanList = CountryRepository.getCountriesByIsdCode(contCode);
                if (countryBeanList != null && countryBeanList.size() == 1) {
                    countryBean = countryBeanList.get(0);
                } else {
                    ArrayList<CountryBean> countryBeans =
                            CountryRepository.getCountriesByIso(Common.getCountryIso(WelravoApp.getAppContext()));
                    if (countryBeans != null) {
                        countryBean = countryBeans.get(0);
                    }
                }
                if (countryBean != null) {

                    // applyCountry clears the phone field, so the number has to be written after
                    // it, not before.
                    applyCountry(countryBean);
                    phoneNumber = number;
                    phoneNumberInput.setText(phoneNumber);
                }


            }

        } else {
            // Numbers from the selected key or the login id are shown as they are, without
            // changing the country.
            if (!TextUtils.isEmpty(number)) {
                phoneNumber = number;
                phoneNumberInput.setText(phoneNumber);
            }
        }


    }

    /**
     * Installs the phone filter and every listener; it runs once from setupViews before any
     * country is applied.
     */
    private void callResendAndSetup() {

        Common.setPhoneNumberFilter(phoneNumberInput);

        countryNameView.setOnClickListener(countryClickListener);
        phoneNumberInput.setOnClickListener(countryClickListener);
        signInButton.setOnClickListener(countryClickListener);
        countryCodeInput.addTextChangedListener(countryCodeWatcher);
        phoneNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs the ISD lookup when the phone field gains focus with no country, but not
                // while countryCodeWatcher's delayed lookup is pending, since that lookup would do
                // the same work.
                if (!textChangePending && TextUtils.isEmpty(countryIso) && hasFocus) {
                    countryMissing = false;
                    inviteFriends();
                }
            }
        });

        phoneNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action goes through the same submitNumber path as the
                // button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    submitNumber();
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Formats countryIsd plus the digits, then drops as many leading characters as countryIsd has;
     * for ISD "44" the first 2 characters of the formatted result are removed. Empty input returns
     * null.
     */
    private String formatLocalNumber(String phNo) {
        String formatedPh = phNo;
        if (!TextUtils.isEmpty(phNo)) {
            formatedPh = Common.formatE164(LoginActivity.this.getApplicationContext(), countryIsd + phNo);
            if (formatedPh != null) {
                formatedPh = formatedPh.substring(countryIsd.length());
            }
        } else {
            formatedPh = null;
        }
        return formatedPh;
    }

    /**
     * Only onTextChanged adds behaviour; the other two overrides just call the superclass. It
     * updates the hint by comparing the text length with maxPhoneLength.
     */
    private class CountryPhoneWatcher extends PhoneNumberFormattingWatcher {

        public CountryPhoneWatcher(String countryIso, String countryIsd) {
            super(countryIso, countryIsd);
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            super.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // With maxPhoneLength 0 and any text, the select-country error is shown and superclass
            // formatting is skipped. With a real limit, text longer than it, such as 11 characters
            // against 10, leaves the hint as it is and is still formatted; text within the limit
            // restores the neutral hint.
            if (s.length() > maxPhoneLength) {
                if (maxPhoneLength == 0) {
                    showMessage(userHintView, getResources().getString(R.string.select_country_code));
                    userHintView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red_with_87));
                    return;
                }

            } else {
                showMessage(userHintView, getString(R.string.select_country_and_phone_msg));
                userHintView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_with_fifty_four_opacity));
            }
            super.onTextChanged(s, start, before, count);
        }
    }


    // Stores the full international number and classifies it as mobile, landline or invalid.
    private int getNumberType(String formatedPhone) {
        // The mobile check comes first, so a number that both checks accept is counted as mobile;
        // fullNumber is overwritten on every call.
        int numberType = invalidType;
        fullNumber = "+" + countryIsd + formatedPhone;
        fullNumber = Common.formatE164(LoginActivity.this.getApplicationContext(), fullNumber);
        if (Common.isMobileNumber(fullNumber)) {
            numberType = mobileType;
        } else if (Common.isLandlineNumber(LoginActivity.this.getApplicationContext(), fullNumber)) {
            numberType = landlineType;
        }
        return numberType;
    }

    /**
     * Both branches open the same dialog and differ only in the flag passed; invalid numbers never
     * reach this point.
     */
    private void handleNumberType(int numberType) {
        if (numberType == mobileType) {
            showConfirmNumberDialog(false);

        } else {
            showConfirmNumberDialog(true);
        }


    }

    /**
     * Handles request code 1 from both the country-name picker and the ISD disambiguation picker;
     * on success the country is applied, and on cancel with no country set, countryMissing is
     * raised.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && null != intent) {
                String countryCode = intent.getExtras().getString("COUNTRY_CODE");
                CountryRepository.getInstance();
                CountryBean countryBean = CountryRepository.getCountryByCode(countryCode);
                if (countryBean != null) {
                    countryMissing = false;
                    countryIso = countryCode;
                    linkCode = countryCode;
                    applyCountry(countryBean);
                    // The keyboard is opened 200 ms after the result is handled rather than at
                    // once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Common.showKeyboard(LoginActivity.this, phoneNumberInput);
                        }
                    }, 200L);

                }
            } else if (TextUtils.isEmpty(countryIso)) {
                countryMissing = true;
            }
        }
    }

    /**
     * Passes "set_password" or "reset_password" as ACTION and leaves this activity running.
     */
    private void openWelcomeBack(boolean setPassword) {

        Intent i = new Intent(LoginActivity.this, WelcomeBackActivity.class);
        if (setPassword) {
            i.putExtra("ACTION", "set_password");
        } else {
            i.putExtra("ACTION", "reset_password");
        }
        startActivity(i);
    }

    /**
     * Called from applyCountry only in the sign-in flow. Besides the country ISD, ISO and lengths,
     * it resets the stored login number to empty and sets the signed-in flag.
     */
    private void saveCountryConfig(CountryBean countryBean) {
        ConfigurationReader configReader = Engine.getInstance().getConfigurationReader();
        configReader.setCountryIsdCode(countryBean.getCountryISDCode());

        configReader.setSimIso(countryBean.getCountrySimISO());
        configReader.setCountryCode(countryBean.getCountryCode());
        configReader.setLoginPhoneNumber("");
        configReader.setSignedIn(Boolean.valueOf(true));
        // Lengths are stored as decimal strings.
        configReader.setPhoneLength(Integer.toString(countryBean.getCountryPhoneNumLength()));
        configReader.setMinPhoneLength(Integer.toString(countryBean.getCountryMinPhoneNumLength()));
        showMessage(userHintView, getString(R.string.select_country_and_phone_msg));
        userHintView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black_with_fifty_four_opacity));

    }

    /**
     * The indicator is 2 dp tall while the ISD field is the target and 1 dp otherwise.
     */
    private void setIndicatorFocused(boolean enable) {
        if (enable) {
            indicatorParams.height = (int) Common.dpToPx(LoginActivity.this, 2.0F);
        } else {
            indicatorParams.height = (int) Common.dpToPx(LoginActivity.this, 1.0F);
        }
        indicatorView.setLayoutParams(indicatorParams);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (fromSettings) {
            // Only the settings flow gets the help menu; returning true still allows the menu in
            // both flows.
            getMenuInflater().inflate(R.menu.content_info, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The help item opens the support chat and home closes the screen; the method returns
        // false in every case.
        switch (id) {
            case R.id.menu_help:
                openSupportChat();
                break;
            case android.R.id.home:
                finish();
                break;

        }
        return false;
    }

    /**
     * Builds the message as the verified text followed by the bold formatted login id; Done
     * launches onboarding with the primary-password flag and does not finish this screen.
     */
    private void showNumberVerifiedDialog() {
        AlertDialog.Builder confirmDialogBuilder = createAlertBuilder();
        String message = getString(R.string.number_verified_title);
        confirmDialogBuilder.setTitle(message);

        SpannableString dialogHeader = new SpannableString(
                getString(R.string.number_verified_msg));

        Spannable formattedPhone = new SpannableString(Engine.getInstance().getConfigurationReader().getLoginIdFormatted() + ".");
        // The bold span covers the whole number string, including the appended period.
        formattedPhone.setSpan(new StyleSpan(Typeface.BOLD), 0, formattedPhone.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        confirmDialogBuilder.setMessage(TextUtils.concat(dialogHeader, formattedPhone));

        confirmDialogBuilder.setCancelable(false);
        confirmDialogBuilder.setPositiveButton(
                getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        startActivity(Common.getOnboardingIntent(LoginActivity.this, Engine.getInstance().getConfigurationReader().isPrimaryPasswordSet(), true));

                    }
                });
        AlertDialog confirmDialog = confirmDialogBuilder.create();
        confirmDialog.show();
    }

    /**
     * Held in a field so the button listener inside openHelpChat can reach the dialog; each call
     * replaces it.
     */
    private AlertDialog confirmDialog = null;

    /**
     * Shows the set-primary-password prompt without the phone line; OK closes it and opens
     * WelcomeBackActivity with "set_password".
     */
    private void openHelpChat() {
        AlertDialog.Builder confirmDialogBuilder = createAlertBuilder();
        LayoutInflater li = (LayoutInflater) this.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View shortCodeview = li.inflate(R.layout.service_enable_confirmation, null);
        TextView textViewPh = shortCodeview.findViewById(R.id.service_alert_phone_number);
        TextView textViewContent = shortCodeview.findViewById(R.id.service_alert_content);
        confirmDialogBuilder.setTitle(getResources().getString(R.string.set_primary_pswd_header));
        textViewContent.setText(getResources().getString(R.string.set_primary_pswd_msg));
        textViewPh.setVisibility(View.GONE);
        confirmDialogBuilder.setView(shortCodeview).setCancelable(false);
        confirmDialogBuilder.setPositiveButton(R.string.dialog_ok_button,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        confirmDialog.cancel();
                        confirmDialog.dismiss();
                        openWelcomeBack(true);
                    }
                });
        confirmDialog = confirmDialogBuilder.create();
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Resolves the typed ISD. It returns false when the field is empty or matches no country,
     * opens the filtered picker when several countries share it, and applies the country directly
     * when there is exactly one, for example a unique ISD.
     */
    private boolean openHowToDeactivate() {
        ArrayList<CountryBean> cntList = null;
        String cntryCode = countryCodeInput.getText().toString();
        if (!TextUtils.isEmpty(cntryCode)) {
            int countryCode = Integer.parseInt(cntryCode);
            cntList = CountryRepository.getCountriesByIsdCode(countryCode);
        }

        if (cntList == null || cntList.size() == 0) {
            return false;
        } else if (cntList.size() > 1) {

            Intent intent = new Intent(this, SelectCountryActivity.class);
            intent.putExtra("CNTRY_ISD_CODE", cntryCode);
            startActivityForResult(intent, 1);


        } else {
            applyCountry(cntList.get(0));

        }
        return true;
    }

    /**
     * Same resolution as openHowToDeactivate, except that an unknown ISD clears the field and
     * shows the enter-ISD error.
     */
    private void inviteFriends() {
        ArrayList<CountryBean> cntList = null;
        String cntryCode = countryCodeInput.getText().toString();
        if (!TextUtils.isEmpty(cntryCode)) {
            int countryCode = Integer.parseInt(cntryCode);
            cntList = CountryRepository.getCountriesByIsdCode(countryCode);
        }

        if (cntList == null || cntList.size() == 0) {
            // Clearing the text fires countryCodeWatcher, which raises countryMissing again and
            // schedules a delayed lookup of the now empty field.
            countryCodeInput.setText("");
            countryCodeInput.requestFocus();
            showMessage(userHintView, getString(R.string.enter_isd_code));
            userHintView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red_with_87));
            return;
        } else if (cntList.size() > 1) {

            Intent intent = new Intent(this, SelectCountryActivity.class);
            intent.putExtra("CNTRY_ISD_CODE", cntryCode);
            startActivityForResult(intent, 1);


        } else {
            applyCountry(cntList.get(0));
        }
    }

    /**
     * True while a delayed ISD lookup is scheduled; it folds a burst of edits into a single
     * lookup.
     */
    private boolean textChangePending = false;
    private TextWatcher countryCodeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Every edit discards the current country: the ISO is cleared, the name and icon are
            // reset, the indicator is thickened and the country is marked missing until a lookup
            // resolves.
            countryMissing = true;
            if (!phoneNumberInput.isEnabled() && !TextUtils.isEmpty(s)) {
                phoneNumberInput.setEnabled(true);
            }
            countryIso = null;
            countryNameView.setText(getString(R.string.select_country));
            countryNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_globe_gray_24dp, 0,
                    R.drawable.ic_expand, 0);
            setIndicatorFocused(true);
            // The first edit schedules a lookup 1000 ms later, and further edits in that window
            // add none. The lookup reads the text present when it runs, so typing "4" then "4"
            // inside one second gives one lookup of "44".
            if (!textChangePending) {
                textChangePending = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textChangePending = false;
                        if (openHowToDeactivate()) {
                            countryMissing = false;
                        }

                    }
                }, 1000L);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }


    };


    /**
     * Shows the view with the given text; hideMessage uses INVISIBLE, which keeps the hint's
     * layout space so the form does not shift.
     */
    private void showMessage(TextView messageView, String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);

    }

    private void hideMessage(TextView messageView) {
        messageView.setText("");
        messageView.setVisibility(View.INVISIBLE);

    }

    /**
     * Sets every country field from the bean, updates the views, resets the phone field, saves the
     * configuration in the sign-in flow, and attaches a new formatter last so it sees the new ISD.
     */
    private void applyCountry(CountryBean countryBean) {
        countryName = countryBean.getCountryName();
        countryIsd = countryBean.getCountryISDCode();
        countryIso = countryBean.getCountryCode();
        linkCode = countryBean.getCountryCode();
        maxPhoneLength = countryBean.getCountryMaxPhoneNumLength();
        int minPhoneLength = countryBean.getCountryMinPhoneNumLength();
        countryNameView.setText(countryName);
        // The ISD watcher is detached while the ISD text is set; otherwise the change would reset
        // the very country being applied and schedule another lookup.
        countryCodeInput.removeTextChangedListener(countryCodeWatcher);
        countryCodeInput.setText(countryIsd);
        countryCodeInput.addTextChangedListener(countryCodeWatcher);
        countryNameView.setCompoundDrawablesWithIntrinsicBounds(Common.getIntValueForKey(countryIso), 0,
                R.drawable.ic_expand, 0);
        countryCodeInput.clearFocus();
        setIndicatorFocused(false);
        Engine.getInstance().getConversationUiHelper().updateNumberRequest("", RequestState.typeTwo);
        phoneNumberInput.setEnabled(true);
        // The phone text is cleared here, so callers that prefill a number must set it after this
        // call.
        phoneNumberInput.setText("");
        phoneNumberInput.requestFocus();
        phoneNumberInput.setFocusable(true);
        if (!fromSettings) {
            saveCountryConfig(countryBean);
        }
        attachPhoneFormatter();

    }


    /**
     * The "Sign Up" value follows Common.isSyncEnabled, which handleEvent sets from the new-user
     * flag; any exception while building or sending is caught and dropped.
     */
    private void trackSignUpEvent(String action, String countryCode, String phoneNumber) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("Country code", countryCode);
            properties.put("Phone number", phoneNumber);
            if (Common.isSyncEnabled) {
                properties.put("Sign Up", "YES");
            } else {
                properties.put("Sign Up", "NO");
            }
            Common.trackUserProperties(action, properties, this);
            Common.flushEvents();
        } catch (Exception e) {

        }
    }

    /**
     * Grows by one contact per successful add reply and is serialised whole into the pending
     * receiver id each time.
     */
    JSONArray contactsArray = null;

    /**
     * Message 150 carries a NewSignInResponse from startLogin; message 143 carries a
     * ManageUserContactsResponse from connectToMqtt.
     */
    @Override
    public void handleEvent(Message msg) {
        super.handleEvent(msg);

        switch (msg.what) {
            case 150:
                if (checkResponse(msg.arg1)) {
                    NewSignInResponse response = (NewSignInResponse) msg.obj;
                    if (response.getStatus().equalsIgnoreCase("ok")) {
                        // Stored globally; the analytics calls below send 2 for true and 3 for
                        // false, and trackSignUpEvent reads it too.
                        Common.isSyncEnabled = response.isNew_user();
                        Log.v("tag", "-----------login" + response.isNew_user());
                        Log.v("tag", "-----------login::0" + response.isNew_rm_user());
                        String action = response.getAction();
                        Log.v("tag", "-----------login:::1action" + response.getAction());
                        Log.v("tag", "-----------login:::1" + action);


                        // Analytics run only in the sign-in flow: VALIDATE_PHONE when the server
                        // returned an action, AUTO_LOGIN when it did not.
                        if (!this.fromSettings) {
                            if (!TextUtils.isEmpty(action)) {
                                AnalyticsEvents.sendSimpleLoginEvent(LoginEvent.Action.VALIDATE_PHONE, Engine.getInstance().getConfigurationReader().getLoginId(), 1, Common.isSyncEnabled ? 2 : 3, null, true);

                            } else {
                                AnalyticsEvents.sendSimpleLoginEvent(LoginEvent.Action.AUTO_LOGIN, Engine.getInstance().getConfigurationReader().getLoginId(), 1, Common.isSyncEnabled ? 2 : 3, null, true);

                            }
                        }


                        // An empty action means the number is verified. "pwd_set" reaches
                        // WelcomeBackActivity with "reset_password" in both branches, since
                        // routeAfterLogin(false, false) calls openWelcomeBack(false).
                        // "set_primary_pwd" shows the primary-password dialog in both branches.
                        // "otp_sent" opens WelcomeBack for existing users and validation for new
                        // ones. Any other action leaves the screen as it is.
                        if (TextUtils.isEmpty(action)) {
                            Log.v("tag", "-----------login:::emty");
                            Common.parseVoiceMailInfoBeans(response.getVoicemails_info());

                            showNumberVerifiedDialog();
                        } else if (action.equals("pwd_set")) {
                            if (Engine.getInstance().getConfigurationReader().isPrimaryPasswordSet()) {
                                routeAfterLogin(false, false);
                            } else {
                                openWelcomeBack(false);
                            }

                        } else if (action.equals("set_primary_pwd")) {

                            if (Engine.getInstance().getConfigurationReader().isPrimaryPasswordSet()) {
                                routeAfterLogin(true, false);
                            } else {
                                Log.d("test", "---530----");
                                openHelpChat();
                            }
                        } else if (action.equals("otp_sent")) {
                            if (!response.isNew_user()) {
                                openWelcomeBack(true);
                            } else {

                                openValidation();
                            }

                        }
                    } else {
                        if (Engine.loggingEnabled) {
                            WelravoApp.getAppCore().log("handleEvent() : JOIN USER status error " + response.getStatus());
                        }
                        // On an error status the message for the error code is used only for
                        // analytics; the screen changes only for error 86.
                        String errorMsg = errorMessage(response.getError_code());
                        if (!fromSettings) {
                            AnalyticsEvents.sendSimpleLoginEvent(LoginEvent.Action.VALIDATE_PHONE, Engine.getInstance().getConfigurationReader().getLoginId(), 1, 1, errorMsg, false);
                        }

                        // Clears the phone field and shows a plus sign, five asterisks and the
                        // server's mask; for mask "3210" the text contains "+*****3210".
                        if (86 == response.getErr_code()) {
                            phoneNumberInput.setText("");
                            userHintView.setText(getResources().getString(R.string.error_code_86) + " +" + maskOfLength(5) + response.getPrimary_phone_mask() + ". " + getResources().getString(R.string.error_code_86_2));
                            userHintView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red_with_87));
                            userHintView.setVisibility(View.VISIBLE);
                        }

                    }
                }
                break;
            case 143: {
                Log.v("tag", "-----------login validation");
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().log("UserAccountSettings::handleEvent(): MANAGE_USER_CONTACTS");
                }
                // The progress dialog from connectToMqtt is dismissed before any branch, so it
                // closes for every outcome.
                dismissProgress();
                ManageUserContactsResponse resp = (ManageUserContactsResponse) msg.obj;
                if (resp != null && "ok".equals(resp.getStatus())) {

                    // For "a" or "r", adds an unverified, non-primary contact of type "p" for
                    // linkNumber, stores the array as the pending receiver id and opens
                    // validation.
                    if (contactAction.equals("a") || contactAction.equals("r")) {

                        if (!TextUtils.isEmpty(linkNumber)) {
                            try {
                                if (contactsArray == null) {
                                    contactsArray = new JSONArray();
                                }
                                JSONObject contact = new JSONObject();
                                contact.put("contact_id", linkNumber);
                                contact.put("is_primary", false);
                                contact.put("isVerified", false);
                                contact.put("contact_type", "p");
                                contactsArray.put(contact);
                                Engine.getInstance().getConfigurationReader().setPendingReceiverId(contactsArray.toString());
                                final Intent intent = new Intent(this, ValidationActivity.class);
                                intent.putExtra("FROMSETTINGS", true);
                                intent.putExtra("LINKNUMBER", linkNumber);
                                intent.putExtra("LINKCODE", linkCode);
                                // FORWARD_RESULT passes any result set by ValidationActivity to
                                // this screen's caller, which is needed because this screen
                                // finishes right away.
                                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                startActivity(intent);
                                finish();
                                // Clearing linkNumber makes the isEmpty check above skip a
                                // repeated reply, so the same contact is not added twice.
                                linkNumber = "";

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }

                    } else if (contactAction.equals("u")) {
                        // For "u", clears the stored address, short code and user name, then
                        // queues an engine event with refreshRequired set.
                        Engine.getInstance().getConfigurationReader().setLastAddress(null);
                        Engine.getInstance().getConfigurationReader().setShortCode(null);
                        Engine.getInstance().getConfigurationReader().setUserName(null);
                        ServiceRequest request = new ServiceRequest();
                        request.refreshRequired = true;
                        Engine.getInstance().addEngineEvent(1, 59, request);
                    }
                } else if (resp != null && "error".equals(resp.getStatus())) {
                    String errMsg = errorMessage(resp.getError_code());
                    // Error toasts appear for "a" and "u" with the server message and for "obd"
                    // with a call-failed text; "r" shows nothing. A null reply or any other status
                    // gives the unreachable-server toast.
                    if (contactAction.equals("a") || contactAction.equals("u")) {
                        showToast(errMsg, Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                    } else if (contactAction.equals("obd")) {
                        showToast(getResources().getString(R.string.call_failed), Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                                false, 0);
                    }
                } else {
                    Log.v("msg", "-------in login activity--------");
                    showToast(getResources().getString(R.string.server_not_rechable), Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                            false, 0);
                }
            }

            break;
        }

    }

    /**
     * Help takes priority, then the sync-required case; the last branch runs only when
     * isHelpSelected is false, so it always opens WelcomeBack with "reset_password".
     */
    private void routeAfterLogin(boolean isHelpSelected, boolean isSyncRequired) {
        if (isHelpSelected) {
            openHelpChat();
        } else if (isSyncRequired) {
            openValidation();
        } else {
            openWelcomeBack(isHelpSelected);

        }
    }

    @Override
    protected void onPostResume() {
        // Runs after every resume, so as long as forced is still true the dialog appears again
        // when the user returns to the screen.
        super.onPostResume();
        if (forced) {
            showMultiLoginDialog();
        }


    }

    /**
     * Empty override of the base class refresh hook; this screen performs no refresh.
     */
    @Override
    protected void refreshScreen() {

    }
}
