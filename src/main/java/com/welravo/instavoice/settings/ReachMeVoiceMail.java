/*
 * Turns voicemail forwarding on or off by dialling carrier USSD codes. setupViews reads the launch
 * extras and sets up the buttons, then registers ussdReceiver for the ".ussd" local broadcast. A
 * button tap picks a USSD code through the base class, splits a multi-part code on ";" into
 * ussdStepCount and dialIndex, and shows the dialling dialog. Each broadcast either dials the next
 * part or passes the final text to parseLinguaJson, which records analytics and shows an
 * indefinite Snackbar whose OK button sets the activity result and finishes. onDestroy unregisters
 * the receiver.
 */
package com.welravo.instavoice.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CustomTabsLauncher;

public class ReachMeVoiceMail extends BaseActivationActivity implements View.OnClickListener {

    /**
     * Voicemail was already active when the screen opened, so the main button reactivates.
     */
    private boolean reactivateMode = false;
    /**
     * Voicemail is active on the number, as known from the extras or a successful activation.
     */
    private boolean voicemailActive = false;

    private static final String LOG_TAG = ReachMeVoiceMail.class.getSimpleName();

    private AppCompatImageView allIncomingDescImage, withoutNetworkCoverageImage, simNotNeededImage, roamingVoicemailImage;
    private AppCompatTextView learnMoreView;
    private CustomTabsLauncher learnMoreHelper;
    private AppCompatButton activateButton = null, deactivateButton = null, doItLaterButton = null;

    private boolean hasUssdResult;
    private boolean isOnboardingFlow = false;
    /**
     * Number of ";"-separated parts in the current USSD code, or -1 when the code is empty or has
     * a single part; dialIndex is compared against this value minus one to find the last part.
     */
    private int ussdStepCount = -1;
    /**
     * Comes from the "rm_vm_act" extra, so getIntentInfo must run before openMyChannels reads it
     * to choose the button labels.
     */
    private boolean alreadyActivated = false;
    private boolean isInternationalActivated = false;
    /**
     * Records which button started the current USSD flow (-1 before any tap); parseLinguaJson and
     * both Snackbar handlers branch on it.
     */
    private int selectedButtonId = -1;
    /**
     * Returned to the caller as "actiResult"; each USSD broadcast overwrites it with its "result1"
     * flag, including broadcasts for intermediate parts.
     */
    boolean activationResult = false;


    /**
     * Opens the learn-more page in a custom tab; the launcher is created on the first tap, reused
     * afterwards and unbound in onDestroy.
     */
    private void updateVoipRegistrationIcon() {
        String url;

        if (learnMoreHelper == null) {
            learnMoreHelper = new CustomTabsLauncher(this, Common.getPrimaryColor(this));
        }
        url = "https://voicemail-app.example/";
        learnMoreHelper.openUrl(url);

    }

    /**
     * Binds the layout's views and click listeners and chooses the button labels; needs
     * setContentView and getIntentInfo to have run first.
     */
    private void openMyChannels() {

        learnMoreView = findViewById(R.id.lrn_more);
        learnMoreView.setOnClickListener(this);

        AppCompatTextView descTitle = findViewById(R.id.desc_title_comptv);
        AppCompatTextView allIncomingDescTv = findViewById(R.id.all_incoming_desc_tv);
        AppCompatTextView withoutNetworkDesc = findViewById(R.id.without_ntwrk_cvrg_tv);
        AppCompatTextView simNotNeededDesc = findViewById(R.id.sim_not_nedded_tv);
        AppCompatTextView roamingVoicemailDesc = findViewById(R.id.roaming_vpoicemail_comptv);
        AppCompatTextView infoText = findViewById(R.id.info_txt_comp_tv);

        allIncomingDescImage = findViewById(R.id.all_incoming_desc_iv);
        allIncomingDescImage.setImageResource(R.drawable.ic_voicemail_missedcall);

        withoutNetworkCoverageImage = findViewById(R.id.without_ntwrk_cvrg_iv);
        withoutNetworkCoverageImage.setImageResource(R.drawable.ic_multiple_smartphones);

        simNotNeededImage = findViewById(R.id.sim_not_nedded_iv);
        simNotNeededImage.setImageResource(R.drawable.ic_withdraw_vm);

        roamingVoicemailImage = findViewById(R.id.roaming_vpoicemail_compimg);
        roamingVoicemailImage.setImageResource(R.drawable.ic_withdraw_voicemail);

        activateButton = findViewById(R.id.activate_vm_btn);
        activateButton.setOnClickListener(this);
        deactivateButton = findViewById(R.id.vm_deactivate);
        deactivateButton.setOnClickListener(this);
        doItLaterButton = findViewById(R.id.do_it_later);
        doItLaterButton.setOnClickListener(this);
        // Both flags are read only when the onboarding key is present; otherwise they stay false,
        // so "do it later" is hidden and no international label is used.
        if (getIntent().hasExtra("key_onboarding_flow")) {
            Bundle bundle = getIntent().getExtras();
            this.isOnboardingFlow = bundle.getBoolean("key_onboarding_flow", false);
            this.isInternationalActivated = bundle.getBoolean("is_iternational_activated", false);
        }

        if (isOnboardingFlow && !alreadyActivated) {
            doItLaterButton.setVisibility(View.VISIBLE);
            doItLaterButton.setText(getString(R.string.do_it_later));
        } else {
            this.doItLaterButton.setVisibility(View.GONE);
        }

        // With voicemail already on, the main button becomes "reactivate" and deactivation is
        // offered; otherwise only activation is shown.
        if (alreadyActivated) {
            activateButton.setText(R.string.reactivate);
            deactivateButton.setVisibility(View.VISIBLE);
            reactivateMode = true;
        } else {
            activateButton.setText(R.string.activate);
            deactivateButton.setVisibility(View.GONE);
            reactivateMode = false;
        }

        // Replaces the label chosen just above, so the international text wins even in reactivate
        // mode; deactivate visibility is left as set.
        if (isInternationalActivated) {
            activateButton.setText(R.string.switch_to_voice_mail);
        }

    }

    @Override
    public void getIntentInfo() {
        number = getIntent().getStringExtra("number");
        alreadyActivated = getIntent().getBooleanExtra("rm_vm_act", false);
        // A previously active line counts as a positive result, so backing out without dialling
        // still reports true to the caller.
        if (alreadyActivated) {
            activationResult = true;
            voicemailActive = true;
        }
        if (Engine.loggingEnabled) {
            Log.d(LOG_TAG, " getIntentInfo() : " + number);
        }
    }

    /**
     * Gives up with the CDMA dialog for a single-part code (dialIndex -1) or on the last part;
     * otherwise moves to the next part. Example: "A;B;C" gives ussdStepCount 3, so dialIndex 1
     * moves to 2, and at 2 the dialog is shown.
     */
    @Override
    protected void retryUssd() {
        if (Engine.loggingEnabled) {
            Log.d(LOG_TAG, "sendResultForCdmaCarrier");
        }
        if (dialIndex == -1) {
            dismissProgress();
            showCdmaNoDialog(currentAction);
            return;
        }
        if (dialIndex == ussdStepCount - 1) {
            dismissProgress();
            showCdmaNoDialog(currentAction);
        } else {
            dialIndex++;
            showSimPresentDialog("vm_acti", activationResult, null, dialIndex);
        }
    }

    /**
     * Receives each USSD outcome: "result" holds the carrier reply text and "result1" a boolean
     * that replaces activationResult.
     */
    public BroadcastReceiver ussdReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String result = intent.getStringExtra("result");
            activationResult = intent.getBooleanExtra("result1", false);
            Log.d(LOG_TAG, " ussdBroadcasrReceiver onReceive !!!!!!!!!!!!!!!!!: " + intent.getBooleanExtra("result1", false) + "  " + activationResult);
            Log.d(LOG_TAG, " ussdBroadcasrReceiver onReceive : " + intent.getStringExtra("result"));
            // Progress is dismissed before branching, so every later path starts without a spinner
            // and the next dialog can show its own.
            dismissProgress();
            if (dialIndex == -1) {
                // An empty reply is only logged: no Snackbar appears and the screen stays open for
                // another try.
                if (!TextUtils.isEmpty(result)) {
                    hasUssdResult = true;
                    parseLinguaJson(result);

                } else {
                    Log.d(LOG_TAG, " ussdBroadcasrReceiver onReceive Result is empty ");
                }
                return;
            }
            // Multi-part USSD codes are dialled one part at a time; only the last part's result is evaluated
            if (dialIndex == ussdStepCount - 1) {
                if (!TextUtils.isEmpty(result)) {
                    hasUssdResult = true;
                    parseLinguaJson(result);
                } else {
                    Log.d(LOG_TAG, " ussdBroadcasrReceiver onReceive Result is empty ");
                }
            } else {
                // An intermediate part's reply is not parsed; the flow advances and shows the
                // dialog for the next part.
                dialIndex++;
                showSimPresentDialog("vm_acti", activationResult, null, dialIndex);
            }

        }
    };

    /**
     * Registers ussdReceiver on the application context for the ".ussd" action; called once from
     * setupViews and matched by the unregister in onDestroy.
     */
    public void hideActionBar() {
        IntentFilter callRefreshRecievers = new IntentFilter();
        callRefreshRecievers.addAction(".ussd");
        LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).registerReceiver(ussdReceiver, callRefreshRecievers);
    }

    /**
     * Always returns RESULT_OK with the current activationResult, so the caller learns the state
     * even when the user leaves before confirming a Snackbar.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("actiType", "vm_acti");
        returnIntent.putExtra("actiResult", activationResult);
        setResult(Activity.RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lrn_more:
                updateVoipRegistrationIcon();
                break;
            case R.id.activate_vm_btn:
                this.selectedButtonId = R.id.activate_vm_btn;
                // Without a SIM nothing is dialled; the not-present screen is opened instead.
                boolean simStatus = this.hasSim();
                if (simStatus) {
                    this.selectUssdForAction("vm_acti");
                    // The international path recomputes ussdStepCount and dialIndex from the newly
                    // selected code, as the other path does.
                    if (isInternationalActivated) {
                        ussdStepCount = (!TextUtils.isEmpty(ussdCode) && ussdCode.contains(";")) ? (ussdCode.split(";").length) : (-1);
                        dialIndex = (ussdStepCount != -1) ? 0 : -1;
                        showSimPresentDialog("vm_acti", activationResult, null, dialIndex);
                    } else {
                        // Example: a code "A;B" gives ussdStepCount 2 and dialIndex 0, so parts
                        // are dialled in turn; a code "A" gives -1 for both and its reply is
                        // parsed directly.
                        ussdStepCount = (!TextUtils.isEmpty(ussdCode) && ussdCode.contains(";")) ? (ussdCode.split(";").length) : (-1);
                        if (ussdStepCount != -1) {
                            dialIndex = 0;
                        } else {
                            dialIndex = -1;
                        }
                        showSimPresentDialog("vm_acti", activationResult, null, dialIndex);
                    }
                } else {
                    openSimNotPresent("vm_acti", activationResult);
                }
                break;
            case R.id.vm_deactivate:
                this.selectedButtonId = R.id.vm_deactivate;
                // Unlike activation, deactivation dials without checking for a SIM first.
                this.selectUssdForAction("vm_deacti");
                ussdStepCount = (!TextUtils.isEmpty(ussdCode) && ussdCode.contains(";")) ? (ussdCode.split(";").length) : (-1);
                if (ussdStepCount != -1) {
                    dialIndex = 0;
                } else {
                    dialIndex = -1;
                }
                showSimPresentDialog("vm_deacti", activationResult, null, dialIndex);
                break;
            case R.id.do_it_later:
                // Falls through to default, which only breaks.
                openZambiaRoaming();
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_activation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The receiver is registered in every setupViews run, so it is always unregistered here; the
     * custom tab service is unbound only if the learn-more link was used.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).unregisterReceiver(ussdReceiver);
        if (learnMoreHelper != null) {
            learnMoreHelper.unbindCustomTabsService();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_settings_help:
                showMissedCallHelp(true);
                break;

            // Home shares the back path, so the result intent is set before finishing.
            case android.R.id.home:
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * isSuccessfulResult decides success, and selectedButtonId decides what success means.
     * Analytics events are sent only when PhoneSettingsCache holds settings for the number. A
     * failure for either button shows the same "activation unsuccessful" message and reports the
     * cached line flags.
     */
    public void parseLinguaJson(String result) {

        boolean vmActivation = isSuccessfulResult(result);
        if (vmActivation) {
            if (selectedButtonId == R.id.activate_vm_btn) {
                activationResult = true;
                voicemailActive = true;
                Log.d(LOG_TAG, " Is Activate : " + activationResult);
                LineSettings lineSettings = PhoneSettingsCache.getInstance().getSettings(number);
                if (lineSettings != null) {
                    AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent, true, true, ussdCode, lastDialedCode, lineSettings.isRoamingIntlActive(), lineSettings.isRoamingHomeActive(), lineSettings.isVoicemailActive(), false, false, activationResult);
                }
                // Sent even when no cached line settings exist.
                logAnalyticsEvent(number, false, false, activationResult);
                onActionConfirmed(getString(R.string.activation_successful));
            } else if (selectedButtonId == R.id.vm_deactivate) {
                LineSettings lineSettings = PhoneSettingsCache.getInstance().getSettings(number);
                if (lineSettings != null) {
                    AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent, false, true, ussdCode, lastDialedCode, lineSettings.isRoamingIntlActive(), lineSettings.isRoamingHomeActive(), lineSettings.isVoicemailActive(), false, false, activationResult);
                }
                logActivationSuccess(getString(R.string.deactivation_successful));
            }
        } else {
            LineSettings lineSettings = PhoneSettingsCache.getInstance().getSettings(number);
            if (lineSettings != null) {
                AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent, true, false, ussdCode, lastDialedCode, lineSettings.isRoamingIntlActive(), lineSettings.isRoamingHomeActive(), lineSettings.isVoicemailActive(), lineSettings.isRoamingIntlActive(), lineSettings.isRoamingHomeActive(), lineSettings.isVoicemailActive());
            }
            onActionConfirmed(getString(R.string.activation_unsuccessful));
        }
    }

    /**
     * Shows an indefinite Snackbar on the app bar; on OK the message text, compared
     * case-insensitively with the string resources, decides the result. Success after activation
     * returns RESULT_OK with "actiResult", failure returns RESULT_CANCELED, and any other message
     * finishes without setting a result.
     */
    public void onActionConfirmed(String message) {

        Snackbar s = Snackbar.make(findViewById(R.id.appbar_layout), message, Snackbar.LENGTH_INDEFINITE);
        s.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s.dismiss();
                if (message.equalsIgnoreCase(getString(R.string.activation_successful))) {
                    if (selectedButtonId == R.id.activate_vm_btn) {
                        Log.d(LOG_TAG, " Is Activate : " + activationResult);
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("actiType", "vm_acti");
                        returnIntent.putExtra("actiResult", activationResult);
                        setResult(Activity.RESULT_OK, returnIntent);

                    }
                } else if (message.equalsIgnoreCase(getString(R.string.activation_unsuccessful))) {
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
            }
        });
        s.show();

    }

    /**
     * Deactivation counterpart of onActionConfirmed; its analytics event is logged only when the
     * user taps OK, and the result still carries actiType "vm_acti".
     */
    public void logActivationSuccess(String message) {

        Snackbar s = Snackbar.make(findViewById(R.id.appbar_layout), message, Snackbar.LENGTH_INDEFINITE);
        s.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s.dismiss();
                if (message.equalsIgnoreCase(getString(R.string.deactivation_successful))) {
                    if (selectedButtonId == R.id.vm_deactivate) {
                        Log.d(LOG_TAG, " IS DEACTVATE : " + activationResult);
                        logAnalyticsEvent(number, false, false, activationResult);
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("actiType", "vm_acti");
                        returnIntent.putExtra("actiResult", activationResult);
                        setResult(Activity.RESULT_OK, returnIntent);

                    }
                } else if (message.equalsIgnoreCase(getString(R.string.activation_unsuccessful))) {
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
            }
        });
        s.show();

    }


    @Override
    public void openHelpChat() { }

    /**
     * The order is required: the layout must exist before views are found, and the extras must be
     * read before openMyChannels uses them. dialIndex starts at ussdStepCount's initial -1.
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.roaming_activation_voice_mail);
        dialIndex = ussdStepCount;
        setupToolbar(getString(R.string.reachme_voicemail));
        getIntentInfo();
        openMyChannels();
        hideActionBar();
        // Clears the flag even when getIntentInfo set it from "rm_vm_act", so only a later
        // successful activation sets it true again.
        voicemailActive = false;
    }

    /**
     * Base-class hooks left empty; this screen learns USSD outcomes through ussdReceiver instead.
     */
    @Override
    void onActivationResult(boolean result, boolean updated) { }

    @Override
    public void onNoUssdAvailable(boolean noUssdAvailabel) { }

    @Override
    protected void handleSimState(boolean stateFlag) { }
}
