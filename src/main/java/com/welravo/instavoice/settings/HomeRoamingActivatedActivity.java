/*
 * Runs the screen for a number whose home roaming forwarding is active, offering to reactivate it,
 * switch to international roaming, or deactivate it. Each click records pendingButtonId. When
 * hlrEnabled is set, the action is sent through requestForwardActivation or deactivateUssd, and
 * the outcome comes back in onActivationResult. Otherwise logActivationSuccess and handleSimState
 * pick and dial USSD codes. ussdReceiver collects each step's broadcast until the last one, then
 * parseLinguaJson passes the outcome to openStoreChild. Both paths log analytics and then confirm,
 * show help or hand over to another screen. The caller receives an "actiType" of "homeR" through
 * setResult before finish.
 */
package com.welravo.instavoice.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.service.job.CheckRoamingAsyncTask;
import com.welravo.instavoice.service.job.RoamingCallback;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.carrier.RoamingUtils;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.Common;

import java.util.HashMap;

public class HomeRoamingActivatedActivity extends BaseActivationActivity implements View.OnClickListener {

    private final static String TAG = HomeRoamingActivatedActivity.class.getSimpleName();

    private TextView descTextView;
    private TextView supportTextView;
    private TextView serviceNotWorkingTextView;
    private TextView infoTextView;
    private AppCompatButton reactivateButton;
    private AppCompatButton switchHomeButton;
    private AppCompatButton deactivateButton;

    /**
     * Set to true once ussdReceiver handles a broadcast that was not skipped while the scheduler
     * was running.
     */
    private boolean ussdResultReceived;
    /**
     * Receives the outcome of the CheckRoamingAsyncTask started by openLogin; done reports whether
     * the check completed and roaming whether the user is roaming.
     */
    private class RoamCheckResultHandler implements RoamingCallback {
        @Override
        public void onRoamingChecked(boolean done, boolean roaming) {
            // Runs before any branch so the "checking roaming" progress from openLogin is cleared
            // even when the check failed.
            dismissProgress();
            if (done) {
                if (roaming) {
                    // The user is already roaming, so the switch goes ahead without the warning
                    // dialog and passes false as the voicemail save flag.
                    startSwitchHome(false);
                } else {
                    // Not roaming: the dialog warns that the user is still at home, and its
                    // positive button calls startSwitchHome(true).
                    RoamWarningListener listener = new RoamWarningListener(true);
                    RoamingUtils.showRoamingDialog(HomeRoamingActivatedActivity.this,
                            getString(R.string.you_r_still), R.drawable.ic_home_label,
                            ConfigurationReader.getInstance().getIpApiCountryName(),
                            getString(R.string.not_roam_warn_msg_free),
                            getString(R.string.enable_voicemail_proceed),
                            getString(R.string.reminder_me_later), listener);
                }
            } else {
                // done is false, so the roaming state is unknown; nothing is started and the user
                // is asked to retry.
                showToast(getString(R.string.user_roam_check_fail),
                        Gravity.CENTER, false, Toast.LENGTH_LONG);
            }
        }
    }


    /**
     * Dialog callbacks for the not-roaming warning; enabled is passed to startSwitchHome as
     * pendingVoicemailSave when the user proceeds.
     */
    private class RoamWarningListener implements RoamingUtils.RoamingDialogListener {
        boolean enabled;
        RoamWarningListener(boolean enabled) {
            this.enabled = enabled;
        }
        @Override
        public void onPositiveClick(DialogInterface dialog, int which) {
            startSwitchHome(enabled);
        }

        /**
         * Choosing "remind me later" closes the dialog and starts no action.
         */
        @Override
        public void onNegativeClick(DialogInterface dialog, int which) {

        }
    }
    /**
     * Cached settings for number, loaded in initViews; it may stay null, and the switch-home click
     * and openBundlesList depend on it.
     */
    LineSettings activationInfo = null;

    /**
     * Id of the button whose action is in progress, or -1 for none; onActivationResult and
     * openStoreChild branch on it, and the help links reset it.
     */
    int pendingButtonId = -1;

    /**
     * USSD action name set by logActivationSuccess: "CnActi", "CnDeActi" or "Swtch_To_Intl" in
     * this class; handleSimState and the next dial step read it.
     */
    String activationType = "";

    /**
     * Starts as true and is overwritten by the "result1" extra of a USSD broadcast; it is sent
     * with the analytics events and returned to the caller.
     */
    boolean activationResult = true;

    /**
     * Server-side outcome for the action recorded in pendingButtonId. Each branch looks up the
     * cached settings and sends an analytics event only when they exist; the following step runs
     * either way. With pendingButtonId at -1 nothing happens.
     */
    @Override
    void onActivationResult(boolean isHomEnabled, boolean isSuccess){
        if(pendingButtonId == R.id.deactivate_international){
            if(isSuccess){
                LineSettings mLineSettings = PhoneSettingsCache.getInstance().
                        getSettings(number);
                if (mLineSettings != null)
                    AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent,
                            false, true, ussdCode, lastDialedCode,
                            mLineSettings.isRoamingIntlActive(),
                            mLineSettings.isRoamingHomeActive(),
                            mLineSettings.isVoicemailActive(),
                            false, activationResult, false);
                // Shows a snackbar whose OK button returns the result and finishes this screen.
                onActionConfirmed(getString(R.string.deactivation_successful));

            }else {
                LineSettings mLineSettings = PhoneSettingsCache.getInstance().
                        getSettings(number);
                if (mLineSettings != null)
                    AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent,
                            false, false, ussdCode, lastDialedCode,
                            mLineSettings.isRoamingIntlActive(),
                            mLineSettings.isRoamingHomeActive(),
                            mLineSettings.isVoicemailActive(),
                            mLineSettings.isRoamingIntlActive(), activationResult,
                            mLineSettings.isVoicemailActive());
                // Deactivation failed, so the missed-call help opens with false.
                showMissedCallHelp(false);
            }
        }else if(pendingButtonId == R.id.reactivate_button){
            if(isSuccess){
                LineSettings mLineSettings = PhoneSettingsCache.getInstance().
                        getSettings(number);
                if (mLineSettings != null)
                    AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent,
                            true, true, ussdCode, lastDialedCode,
                            mLineSettings.isRoamingIntlActive(),
                            mLineSettings.isRoamingHomeActive(),
                            mLineSettings.isVoicemailActive(),
                            false, activationResult, false);
                onActionConfirmed(getString(R.string.reactivation_successful));

            }else {
                LineSettings mLineSettings = PhoneSettingsCache.getInstance().
                        getSettings(number);
                if (mLineSettings != null)
                    AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent,
                            true, false, ussdCode, lastDialedCode,
                            mLineSettings.isRoamingIntlActive(),
                            mLineSettings.isRoamingHomeActive(),
                            mLineSettings.isVoicemailActive(),
                            mLineSettings.isRoamingIntlActive(), activationResult,
                            mLineSettings.isVoicemailActive());
                // Reactivation failed, so help opens with true, as it does for a failed switch.
                showMissedCallHelp(true);

            }
        }else if(pendingButtonId == R.id.switch_home){
            // Unlike the other successes, this event passes fixed true, false, false as its last
            // three arguments instead of activationResult.
            if(isSuccess){
                LineSettings mLineSettings = PhoneSettingsCache.getInstance().
                        getSettings(number);
                if (mLineSettings != null)
                    AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent,
                            true, true, ussdCode, lastDialedCode,
                            mLineSettings.isRoamingIntlActive(),
                            mLineSettings.isRoamingHomeActive(),
                            mLineSettings.isVoicemailActive(),
                           true, false, false);

                // A successful switch leaves this screen, either for the international roaming
                // screen or with an HLR result.
                updateVoipRegistrationIcon();
            }else {
                LineSettings mLineSettings = PhoneSettingsCache.getInstance().
                        getSettings(number);
                if (mLineSettings != null)
                    AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent,
                            true, false, ussdCode, lastDialedCode,
                            mLineSettings.isRoamingIntlActive(),
                            mLineSettings.isRoamingHomeActive(),
                            mLineSettings.isVoicemailActive(),
                            mLineSettings.isRoamingIntlActive(), activationResult,
                            mLineSettings.isVoicemailActive());
                showMissedCallHelp(true);
            }
        }

    }

    /**
     * Finishes a dialed action from its USSD outcome. parseLinguaJson has just set lastDialedCode
     * to the successful or unsuccessful string, so comparing against the successful string selects
     * the branch. It returns at once when hlrEnabled is set, because those results come through
     * onActivationResult. An unknown callId such as -1 does nothing.
     */
    private void openStoreChild(int callId){
        if (hlrEnabled)
            return;
        if(callId == R.id.reactivate_button){
            //  reactivate the home roaming activation
            if(lastDialedCode.equalsIgnoreCase(getString(R.string.acssbility_successful)))
            {
                LineSettings mLineSettings = PhoneSettingsCache.getInstance().
                        getSettings(number);
                if (mLineSettings != null)
                    AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent,
                            true, true, ussdCode, lastDialedCode,
                            mLineSettings.isRoamingIntlActive(),
                            mLineSettings.isRoamingHomeActive(),
                            mLineSettings.isVoicemailActive(),
                            false, activationResult, false);
                // This call and the event above both record the outcome before the snackbar is
                // shown.
                logAnalyticsEvent(number, false, activationResult, false);
                onActionConfirmed(getString(R.string.reactivation_successful));
            }else {
                //open how to reactivate slider
                LineSettings mLineSettings = PhoneSettingsCache.getInstance().
                        getSettings(number);
                if (mLineSettings != null)
                    AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent,
                            true, false, ussdCode, lastDialedCode,
                            mLineSettings.isRoamingIntlActive(),
                            mLineSettings.isRoamingHomeActive(),
                            mLineSettings.isVoicemailActive(),
                            mLineSettings.isRoamingIntlActive(), activationResult,
                            mLineSettings.isVoicemailActive());
                // A failed reactivation opens openHowToDeactivate, the same slider the deactivate
                // and switch failures use.
                openHowToDeactivate();
            }
        }else if(callId == R.id.deactivate_international){
            //  deactivate international roaming activation
            if(lastDialedCode.equalsIgnoreCase(getString(R.string.acssbility_successful)))
            {
                LineSettings mLineSettings = PhoneSettingsCache.getInstance().
                        getSettings(number);
                if (mLineSettings != null)
                    AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent,
                            false, true, ussdCode, lastDialedCode,
                            mLineSettings.isRoamingIntlActive(),
                            mLineSettings.isRoamingHomeActive(),
                            mLineSettings.isVoicemailActive(),
                            false, activationResult, false);
                logAnalyticsEvent(number, false, activationResult, false);
                onActionConfirmed(getString(R.string.deactivation_successful));
            }else {
                //open how to deactivate slider
                LineSettings mLineSettings = PhoneSettingsCache.getInstance().
                        getSettings(number);
                if (mLineSettings != null)
                    AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent,
                            false, false, ussdCode, lastDialedCode,
                            mLineSettings.isRoamingIntlActive(),
                            mLineSettings.isRoamingHomeActive(),
                            mLineSettings.isVoicemailActive(),
                            mLineSettings.isRoamingIntlActive(), activationResult,
                            mLineSettings.isVoicemailActive());
                // Failed deactivation: the guide slider opens instead of the confirmation
                // snackbar.
                openHowToDeactivate();
            }
        }else if(callId == R.id.switch_home){
            if(lastDialedCode.equalsIgnoreCase(getString(R.string.acssbility_successful)))
            {
                LineSettings mLineSettings = PhoneSettingsCache.getInstance().
                        getSettings(number);
                if (mLineSettings != null)
                    AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent,
                            true, true, ussdCode, lastDialedCode,
                            mLineSettings.isRoamingIntlActive(),
                            mLineSettings.isRoamingHomeActive(),
                            mLineSettings.isVoicemailActive(),
                            true, false, false);
                // Successful USSD switch: the event is logged, then the screen hands over as in
                // the server-side path.
                logAnalyticsEvent(number, true, false, false);
                updateVoipRegistrationIcon();
            }else{
                LineSettings mLineSettings = PhoneSettingsCache.getInstance().
                        getSettings(number);
                if (mLineSettings != null)
                    AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent,
                            true, false, ussdCode, lastDialedCode,
                            mLineSettings.isRoamingIntlActive(),
                            mLineSettings.isRoamingHomeActive(),
                            mLineSettings.isVoicemailActive(),
                            mLineSettings.isRoamingIntlActive(), activationResult,
                            mLineSettings.isVoicemailActive());
                openHowToDeactivate();

            }


        }
    }

    /**
     * Writes debug logs only; it shows no dialog.
     */
    private void showActivationDialog(String from) {
        Log.d(TAG, " from : " + from);
        Log.d(TAG,  " printResult : homeR  " + activationResult);
    }

    @Override
    public void onNoUssdAvailable(boolean isFromSlider) {

    }


    /**
     * Shared entry point for switching to international roaming, reached from the roaming check
     * with or without the warning dialog. It sets pendingButtonId before any request so that
     * either result path routes to the switch-home branch.
     */
    private void startSwitchHome(boolean enabled) {

        pendingButtonId = R.id.switch_home;
        pendingVoicemailSave = enabled;
        // With hlrEnabled the switch is requested as forward type "I", and the reply comes through
        // onActivationResult.
        if (hlrEnabled)
            requestForwardActivation("I", true);
        else {
            // Without HLR the state is reset before the "Swtch_To_Intl" USSD flow starts.
            resetState();
            logActivationSuccess("Swtch_To_Intl");
        }

    }

    @Override
    public void openHelpChat() {

    }

    /**
     * Checks connectivity, then starts the roaming check whose result goes to
     * RoamCheckResultHandler; when offline, a toast is shown and nothing is started.
     */
    private void openLogin() {
        if (!Common.isDeviceOnline(getApplicationContext())) {
            showToast(getString(R.string.net_not_available),
                    Gravity.CENTER, false, Toast.LENGTH_LONG);
            return;
        }
        // The progress dialog stays up until RoamCheckResultHandler dismisses it.
        showProgress(getString(R.string.user_roam_check));
        // activationInfo must be non-null here; the switch-home click has already checked it.
        new CheckRoamingAsyncTask(new RoamCheckResultHandler(),
                activationInfo.getCountryCode(), number).execute();

    }

    /**
     * Colors the end of the two help link texts blue; both strings must be at least 16 characters,
     * or setSpan throws.
     */
    private void openVoiceMailActivation() {


        String supportStr = getString(R.string.support_txt);
        SpannableString spannableString = new SpannableString(supportStr);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                ContextCompat.getColor(this, R.color.blue3));
        // Colors the 15 characters just before the last one: for a 40-character string the span
        // covers indices 24 to 38, leaving the final character uncolored.
        spannableString.setSpan(foregroundColorSpan, spannableString.length() - 16,
                spannableString.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        supportTextView.setText(spannableString);

        String serviceStr = getString(R.string.acivated_srvc_ntwrking);
        SpannableString serviceTextSpan = new SpannableString(serviceStr);
        ForegroundColorSpan serviceColorSpan = new ForegroundColorSpan(
                ContextCompat.getColor(this, R.color.blue3));
        serviceTextSpan.setSpan(serviceColorSpan, serviceTextSpan.length() - 16,
                serviceTextSpan.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceNotWorkingTextView.setText(serviceTextSpan);
    }

    /**
     * Binds the views, sets their texts and click listeners, loads activationInfo from the cache
     * and reads the onboarding flag from the intent extras.
     */
    private void initViews(){
        descTextView = findViewById(R.id.desc_tv);
        descTextView.setText(getString(R.string.home_activated_label));
        supportTextView = findViewById(R.id.reactivate_support_tv);
        serviceNotWorkingTextView = findViewById(R.id.srvc_not_wrking);
        infoTextView = findViewById(R.id.info_txt);
        infoTextView.setText(getString(R.string.home_activated_rm_itrntnl));
        reactivateButton = findViewById(R.id.reactivate_button);
        switchHomeButton = findViewById(R.id.switch_home);
        switchHomeButton.setText(getString(R.string.home_activated_rm_itrntnl_btn_txt));
        deactivateButton = findViewById(R.id.deactivate_international);
        deactivateButton.setText(getString(R.string.home_activated_dactvt_btn_txt));

        supportTextView.setOnClickListener(this);
        serviceNotWorkingTextView.setOnClickListener(this);
        reactivateButton.setOnClickListener(this);
        switchHomeButton.setOnClickListener(this);

        activationInfo = PhoneSettingsCache.getInstance().
                getSettings(number);
        if (activationInfo != null) {

            // A line without international roaming support gets neither the switch button nor its
            // explanation.
            if (!activationInfo.isRoamingIntl()) {
                infoTextView.setVisibility(View.GONE);
                switchHomeButton.setVisibility(View.GONE);
            }

        }


        // The flag is false when the extra is missing, and openBundlesList passes it on to the
        // bundles screen.
        if (getIntent().hasExtra("key_onboarding_flow")) {
            Bundle bundle = getIntent().getExtras();
            onboardingFlow = bundle.getBoolean("key_onboarding_flow", false);
        } else
            onboardingFlow = false;

        deactivateButton.setOnClickListener(this);
    }

    /**
     * Opens the bundle list for the number's country with request code 14; onActivityResult relays
     * that screen's result code and then closes this one. Callers must make sure activationInfo is
     * non-null.
     */
    protected void openBundlesList() {

        PhoneNumberItem phoneNumberItem = RoamingUtils.getPhoneItemByContactId(this, number);
        Intent intent = new Intent(this, BundlesListActivity.class);
        intent.putExtra("key_onboarding_flow", onboardingFlow);
        intent.putExtra("is_intl_acti", false);
        intent.putExtra("is_bundle_purchased", false);
        // The home-support and country values come from activationInfo, so a null activationInfo
        // throws here.
        intent.putExtra("is_home_supp", activationInfo.isRoamingHome());
        intent.putExtra("phone_num", number);
        intent.putExtra("iso_country_code", activationInfo.getCountryCode());
        intent.putExtra("carrier_name", carrier);
        intent.putExtra("key_phone_number_item", phoneNumberItem);
        // request code of the bundles list screen
        startActivityForResult(intent, 14);
    }

    /**
     * Removes the receiver registered by hideActionBar. Both updateVoipRegistrationIcon and
     * onDestroy call it, so it can run twice.
     */
    private void unregisterUssdReceiver(){
        if(ussdReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ussdReceiver);
    }

    /**
     * Stores the action name and starts the USSD flow; a non-empty url together with the
     * reactivation info leads to the link dialog, and other cases go to handleSimState with the
     * current SIM state.
     */
    private void logActivationSuccess(String info){
        activationType = info;
        showActivationDialog("activationCall");
        boolean isSimPresent = hasSim();

        if (!TextUtils.isEmpty(url) && info == "CnActi") {
            showLinkDialog(url);
        } else {
            handleSimState(isSimPresent);
        }
    }
    /**
     * Returns "homeR" and the current activationResult to the caller and finishes; the responseStr
     * parameter is not used.
     */
    private void showCongratulationDialog(String responseStr) {
        Intent intent = new Intent();
        intent.putExtra("actiType", "homeR");
        intent.putExtra("actiResult", activationResult);
        setResult(Activity.RESULT_OK, intent);
        showActivationDialog("BaseActivationActivity.RESULT_TYPE_ROMAMING_HOME "  + activationResult);
        finish();
    }

    /**
     * Prepares a USSD dial for activationType when a SIM is present, and otherwise opens the
     * no-SIM screen. The hlrEnabled request does not return early, so the SIM handling below runs
     * after it.
     */
    @Override
    protected void handleSimState(boolean isSimPresent) {
        if (hlrEnabled)
            requestForwardActivation("I", true);
        if (isSimPresent) {
            Log.d(TAG, " activationCall " + number);
            // The code chosen here sets ussdCode, which the step count below is read from.
            selectUssdForAction(activationType);
            // a multi-step USSD code is separated by ';'
            dialStepCount = !TextUtils.isEmpty(ussdCode) && ussdCode.contains(";")
                    ? ussdCode.split(";").length : -1;
            // stepStatus holds one false entry per expected step. "a;b;c" gives dialStepCount 3,
            // dialIndex 0 and keys 0 to 2. A code without ';' gives -1 for both and a single key
            // 0. split drops trailing empties, so "a;b;" counts 2 steps.
            stepStatus = new HashMap<>();
            if (dialStepCount != -1) {
                dialIndex = 0;
                for (int i = 0; i < dialStepCount; i++) {
                    stepStatus.put(i, false);
                }
            } else {
                dialIndex = -1;
                stepStatus.put(0, false);
            }
            // dialIndex tells the dialog whether to dial step 0 of a multi-step code or the whole
            // single code.
            showSimPresentDialog(activationType, activationResult, null, dialIndex);
            showActivationDialog("showDialogForSimConfirmation");
        } else {
            openSimNotPresent(activationType, activationResult);
        }
    }

    @Override
    protected void refreshScreen() {

    }

    /**
     * Builds the screen and registers ussdReceiver. initViews reads number for the cache lookup,
     * so it runs after getIntentInfo.
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {

        setContentView(R.layout.roaming_activated);
        setupToolbar(getString(R.string.home_activated_title));

        getIntentInfo();

        Log.d(TAG, " onCreatePost : " + number);

        initViews();
        openVoiceMailActivation();
        hideActionBar();
        context = this;
        // Starting with the successful string keeps a back press before any dial from reporting
        // failure through lastDialedCode.
        lastDialedCode = getString(R.string.acssbility_successful);
        homeActivated = true;

    }

    /**
     * Despite its name, this registers ussdReceiver for the ".ussd" local broadcast and leaves the
     * action bar unchanged.
     */
    public void hideActionBar(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(".ussd");
        // LocalBroadcastManager builds its singleton from the application context, so the activity
        // context used for unregistering reaches the same instance.
        LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).registerReceiver(ussdReceiver, filter);
    }

    /**
     * Ends a successful switch to international roaming and then finishes this screen.
     */
    public void updateVoipRegistrationIcon(){
        if (!hlrEnabled) {
            Intent intent = new Intent(this, InternationalRoamingActivated.class);
            intent.putExtra("number", number);
            intent.putExtra("url", url);
            // FLAG_ACTIVITY_FORWARD_RESULT hands this screen's caller to the new activity, so the
            // new activity's result goes straight to that caller.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
        }else {
            // With HLR, the caller gets "actiResult" false plus the HLRREQUESTED marker instead of
            // a new screen.
            Intent intent = new Intent();
            intent.putExtra("actiType", "homeR");
            intent.putExtra("actiResult", false);
            intent.putExtra("HLRREQUESTED", true);
            setResult(Activity.RESULT_OK, intent);
        }
        // The receiver is removed before finishing so a late USSD broadcast cannot reach a closed
        // screen.
        unregisterUssdReceiver();
        finish();
    }

    /**
     * Shows a message that stays until the user taps OK, which returns the result and finishes
     * through showCongratulationDialog.
     */
    public void onActionConfirmed(String message){
        Snackbar snackbar = Snackbar.make(findViewById(R.id.appbar_layout), message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                showCongratulationDialog(lastDialedCode);
            }
        });
        snackbar.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the bundle list request (code 14) is relayed, as a FROM_BUNDLE_LIST result carrying
        // its result code.
        if (requestCode == 14) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("FROM_BUNDLE_LIST", true);
            setResult(resultCode, resultIntent);
            finish();
        }
    }

    /**
     * Sets the "homeR" result and finishes before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        showCongratulationDialog(lastDialedCode);
        super.onBackPressed();
    }

    /**
     * Each action button records pendingButtonId and then takes the HLR request path or the USSD
     * path.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            // The two help links clear any pending action before opening the help.
            case R.id.reactivate_support_tv:
                pendingButtonId = -1;
                showMissedCallHelp(false);
                break;
            case R.id.srvc_not_wrking:
                pendingButtonId = -1;
                showMissedCallHelp(false);
                break;
            case R.id.reactivate_button:
                pendingButtonId = R.id.reactivate_button;
                // Reactivation through HLR is requested as forward type "H".
                if (hlrEnabled)
                    requestForwardActivation("H", false);
                else {
                    resetState();
                    logActivationSuccess("CnActi");
                }
                break;
            // pendingButtonId is not set here; startSwitchHome sets it once the roaming check or
            // bundle choice leads to a switch.
            case R.id.switch_home:
                if (activationInfo == null)
                    break;
                // A line with an international bundle goes to the bundle list; other lines first
                // check whether the user is roaming.
                if (activationInfo.isBundleIntl())
                    openBundlesList();
                else {
                    openLogin();
                }
                break;

            case R.id.deactivate_international:
                pendingButtonId = R.id.deactivate_international;
                // With hlrEnabled deactivation is requested from the server and dials nothing.
                if (hlrEnabled)
                   deactivateUssd("H");
                else {
                    resetState();
                    logActivationSuccess("CnDeActi");
                }
                break;

        }
    }


    // This method is used to inflate the proper menu resource
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings_activation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // This method is used to handle clicks on the action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            // The toolbar's up arrow behaves like back, returning the result and finishing.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_settings_help:
                showMissedCallHelp(true);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters in case the screen closes some other way than updateVoipRegistrationIcon, such
     * as by back or the bundles result.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterUssdReceiver();
    }

    /**
     * Turns the final USSD response into the success or failure string in lastDialedCode, then
     * lets openStoreChild act on the pending button.
     */
    public void parseLinguaJson(String lastDialedCode){
        boolean isOpenRoamingActivationSuccessful = isSuccessfulResult(lastDialedCode);
        if(isOpenRoamingActivationSuccessful) {
            this.lastDialedCode = getString(R.string.acssbility_successful);
            openStoreChild(pendingButtonId);
        }
        else {
            this.lastDialedCode = getString(R.string.acssbility_unsuccessful);
            openStoreChild(pendingButtonId);
        }
    }

    /**
     * Handles each USSD step result broadcast while this screen is registered; it advances
     * multi-step codes and passes the final response to parseLinguaJson.
     */
    public BroadcastReceiver ussdReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // While the scheduler runs, broadcasts are skipped and neither the step status nor the
            // dial index changes.
            if (schedulerRunning) {
                if (Engine.DEBUG)
                    Log.d(TAG, "Returning from ussdBroadcasrReceiver");
                return;
            }

            // A single code (dialIndex -1) marks key 0, and a multi-step code marks its current
            // index.
            if (stepStatus != null)
                stepStatus.put(dialIndex == -1 ? 0 : dialIndex, true);
            String result = intent.getStringExtra("result");
            // A result containing "-1" leaves activationResult unchanged; any other result takes
            // the "result1" extra, which defaults to true.
            if(result.contains("-1"))
            {
                try {
                    Integer.parseInt(result);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else{

                activationResult = intent.getBooleanExtra("result1", true);
            }
            Log.d(TAG, " ussdBroadcasrReceiver " + "onReceive !!!!!!!!!!!!!!!!!: " + intent.getStringExtra("result")  + "  " + activationResult + "  " + dialStepCount);
            Log.d(TAG, " ussdBroadcasrReceiver " + "onReceive : " + intent.getStringExtra("result"));
            ussdResultReceived = true;
            dismissProgress();
            // A single code is finished on its first result; an empty result is only logged, and
            // no outcome is reached.
            if (dialIndex == -1) {
                if(!TextUtils.isEmpty(result))
                    parseLinguaJson(result);
                else {
                    Log.d(TAG, " ussdBroadcasrReceiver " + "onReceive Result is empty ");
                }
            }
            else {
                // With 3 steps, results at index 0 and 1 dial steps 1 and 2, and the result at
                // index 2 is parsed.
                if (dialIndex == dialStepCount - 1) {
                    if(!TextUtils.isEmpty(result))
                        parseLinguaJson(result);
                    else {
                        Log.d(TAG, " ussdBroadcasrReceiver onReceive Result is empty ");
                    }
                } else {
                    // The next step is dialed with the same action and the latest
                    // activationResult.
                    dialIndex++;
                    dialWithAccessibility(dialIndex, activationType, activationResult );
                }

            }

        }
    };
}
