/*
 * Runs the screen shown while international roaming forwarding is active for a number, and offers
 * to reactivate it, switch to home or voicemail forwarding, or deactivate it. Each button records
 * selectedButtonId and then either asks the base class for a network-side request (when
 * hlrEnabled) or dials USSD codes through the SIM dialogs. USSD replies come in as local
 * broadcasts to ussdReceiver, which steps through multi-code sequences and passes the last reply
 * to parseLinguaJson and openStoreChild. Network-side results come back through onActivationResult
 * instead. Both paths end by confirming in a snackbar and returning a result, by forwarding to
 * another activation screen, or by showing failure help. setupViews registers the receiver and
 * onDestroy unregisters it.
 */
package com.welravo.instavoice.settings;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.utility.Common;

import java.util.HashMap;

public class InternationalRoamingActivated extends BaseActivationActivity implements View.OnClickListener {


    private static final String TAG = InternationalRoamingActivated.class.getSimpleName();
    /**
     * Set from the cached line settings in openVoiceMailActivation; decides whether the switch
     * button leads to voicemail or home forwarding, both when starting the action and when
     * handling its result.
     */
    boolean voiceMailActive = false;
    String switchTargetType;
    /**
     * The action button whose result is awaited; -1 means none, which makes both result switches
     * fall through without doing anything.
     */
    int selectedButtonId = -1;
    /**
     * Starts true and is overwritten by the "result1" extra of each USSD broadcast whose "result"
     * text has no "-1"; it is reported to analytics and in the returned result intent.
     */
    boolean ussdSuccess = true;
    /**
     * Set once any USSD broadcast has been processed by ussdReceiver.
     */
    private boolean resultReceived;
    private TextView reactivateSupportText, serviceNotWorkingText;
    private AppCompatButton reactivateButton, switchHomeButton, deactivateButton;
    private AppCompatTextView infoText;

    /**
     * Must run before any USSD is dialed, or replies broadcast under this action never reach
     * ussdReceiver; setupViews calls it during setup.
     */
    public void openHomeIntentFilterRegistration() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(".ussd");
        LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).registerReceiver(ussdReceiver, intentFilter);
    }

    /**
     * Confirmation dialog for switching to home forwarding when no network-side request is used;
     * only the activate button starts the USSD flow, while cancel or back just closes the dialog.
     */
    public void updateVoipRegistrationIcon() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.roaming_switch_to_home);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView updateText = dialog.findViewById(R.id.activate);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        updateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switchTargetType = "Swtch_To_Home";
                // The action string becomes currentAction, which handleSimState uses to pick and
                // dial the USSD code.
                logActivationSuccess("Swtch_To_Home");
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Same confirmation flow as updateVoipRegistrationIcon, but uses the voicemail layout and the
     * voicemail switch action.
     */
    public void openMyChannels() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.roaming_switch_to_voicemail);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView updateText = dialog.findViewById(R.id.activate);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        updateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTargetType = "Swtch_To_VM";
                logActivationSuccess("Swtch_To_VM");
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    @Override
    public void onNoUssdAvailable(boolean networkAvailable) {

    }

    /**
     * Routes taps from the five views bound in openVoiceMailActivation; the three action buttons
     * store their id first so the later result can be matched back to the action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.reactivate_support_tv:

                // Clearing the id means any result that arrives after opening help is ignored by
                // openStoreChild and onActivationResult.
                selectedButtonId = -1;
                showMissedCallHelp(false);
                break;

            case R.id.srvc_not_wrking:
                selectedButtonId = -1;
                showMissedCallHelp(false);
                break;

            case R.id.reactivate_button:
                selectedButtonId = R.id.reactivate_button;
                // With hlrEnabled the result comes back through onActivationResult; otherwise the
                // USSD path ends in ussdReceiver and openStoreChild.
                if (hlrEnabled) {
                    requestForwardActivation("I", false);
                } else {
                    resetState();
                    logActivationSuccess("UnActi");
                }

                break;

            case R.id.switch_home:
                selectedButtonId = R.id.switch_home;
                // The network-side request is only used for the home switch; when voicemail
                // forwarding is active the voicemail confirmation dialog is shown even if
                // hlrEnabled is set.
                if (hlrEnabled && !voiceMailActive) {
                    requestForwardActivation("H", true);
                } else {
                    resetState();
                    if (voiceMailActive) {
                        openMyChannels();
                    } else {
                        updateVoipRegistrationIcon();
                    }
                }
                break;

            case R.id.deactivate_international:
                selectedButtonId = R.id.deactivate_international;
                if (hlrEnabled) {
                    deactivateUssd("I");
                } else {
                    resetState();
                    logActivationSuccess("UnDActi");
                }
                break;

        }

    }

    /**
     * Colours the tail of both support texts so the link part stands out; it must run after
     * openVoiceMailActivation has bound the two text views.
     */
    private void openLogin() {

        String sign_in_text = getString(R.string.support_txt);
        SpannableString signInTextSpan = new SpannableString(sign_in_text);

        // The span runs from length-16 to length-1, so it covers 15 characters and leaves the
        // final character unstyled; for a 40-character text it spans indexes 24 to 38. Texts
        // shorter than 16 characters give a negative start, which setSpan rejects.
        signInTextSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue3)), signInTextSpan.length() - 16, signInTextSpan.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        reactivateSupportText.setText(signInTextSpan);

        String activated_snrvice_text = getString(R.string.acivated_srvc_ntwrking);
        SpannableString serviceTextSpan = new SpannableString(activated_snrvice_text);
        serviceTextSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue3)), serviceTextSpan.length() - 16, serviceTextSpan.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceNotWorkingText.setText(serviceTextSpan);
    }

    /**
     * Binds the views, wires their clicks to onClick, and adapts the switch button to the current
     * forwarding state held in PhoneSettingsCache.
     */
    private void openVoiceMailActivation() {

        reactivateSupportText = (AppCompatTextView) findViewById(R.id.reactivate_support_tv);
        serviceNotWorkingText = (AppCompatTextView) findViewById(R.id.srvc_not_wrking);
        reactivateButton = findViewById(R.id.reactivate_button);
        switchHomeButton = findViewById(R.id.switch_home);
        infoText = findViewById(R.id.info_txt);
        deactivateButton = findViewById(R.id.deactivate_international);

        reactivateSupportText.setOnClickListener(this);
        serviceNotWorkingText.setOnClickListener(this);
        reactivateButton.setOnClickListener(this);
        switchHomeButton.setOnClickListener(this);
        deactivateButton.setOnClickListener(this);

        // When no settings are cached for the number, nothing is changed: voiceMailActive stays
        // false and the button keeps its layout text.
        LineSettings rmSettings = PhoneSettingsCache.getInstance().getSettings(number);
        if (rmSettings != null) {
            // Voicemail wins only when home forwarding is off; if both flags are set, the home
            // branch below is taken.
            if (rmSettings.isRoamingVoicemail() && !rmSettings.isRoamingHome()) {
                switchHomeButton.setText(getResources().getString(R.string.switch_to_voice_mail));
                voiceMailActive = true;
            } else if (rmSettings.isRoamingHome()) {
                switchHomeButton.setText(getResources().getString(R.string.switch_to_home));
                voiceMailActive = false;
            } else {

                // With neither home nor voicemail forwarding there is nothing to switch to, so the
                // info text and the switch button are hidden.
                infoText.setVisibility(View.GONE);
                switchHomeButton.setVisibility(View.GONE);
            }
        }
        // The hasExtra check guards the getExtras call; a missing extra yields false.
        onboardingFlow = getIntent().hasExtra("key_onboarding_flow") && getIntent().getExtras().getBoolean("key_onboarding_flow", false);
    }

    /**
     * Called both from onDestroy and right before finish in the forwarding paths; a second call on
     * an already unregistered receiver has no effect in LocalBroadcastManager.
     */
    private void unregisterUssdReceiver() {
        if (ussdReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ussdReceiver);
        }
    }

    /**
     * Stores the action for the later dial and result steps, then shows the link dialog or goes on
     * to the SIM check.
     */
    private void logActivationSuccess(String cardType) {
        currentAction = cardType;
        boolean simReady = hasSim();
        // The == check compares string identity, which holds here because the callers pass the
        // same "UnActi" literal; the link dialog is used only for reactivation and only when a url
        // is set.
        if ((!TextUtils.isEmpty(url)) && (cardType == "UnActi")) {
            showLinkDialog(url);
        } else {
            handleSimState(simReady);
        }
    }

    /**
     * Returns the international roaming outcome to the caller as actiType "intlR" with the current
     * ussdSuccess, then closes the screen.
     */
    private void showCongratulationDialog(String dialedCode) {
        Intent intent = new Intent();
        intent.putExtra("actiType", "intlR");
        intent.putExtra("actiResult", ussdSuccess);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Prepares the dial-step bookkeeping that ussdReceiver relies on, then shows the dial dialog,
     * or the no-SIM screen when simReady is false.
     */
    @Override
    protected void handleSimState(boolean simReady) {

        if (simReady) {
            selectUssdForAction(currentAction);
            // Several codes are joined by ';'. "A;B;C" gives 3 steps starting at dialIndex 0,
            // while a code without ';' is one step marked by dialIndex -1. String.split drops
            // trailing empties, so "A;B;" counts 2.
            if (!TextUtils.isEmpty(ussdCode) && ussdCode.contains(";")) {
                String[] codesAvailable = ussdCode.split(";");
                dialStepCount = codesAvailable.length;
            } else {
                dialStepCount = -1;
            }
            // A fresh map on each attempt, so step flags from an earlier attempt never carry over.
            stepStatus = new HashMap<>();
            if (dialStepCount != -1) {
                dialIndex = 0;
                for (int index = 0; index < dialStepCount; index++) {
                    stepStatus.put(index, false);
                }
            } else {

                dialIndex = -1;
                stepStatus.put(0, false);
            }
            // Only deactivation passes a message built from the normalized number; the == test
            // again depends on the literal passed in onClick.
            if (currentAction == "UnDActi") {
                String replaceIntlText = this.getString(R.string.deactivate_international_msg);

                String fromNumber = Common.normalizePhoneNumber(WelravoApp.getAppContext(), number, number);
                String replyWithStr = replaceIntlText + " " + fromNumber + " " + this.getString(R.string.deactivate_international_msg_part);

                showSimPresentDialog(currentAction, ussdSuccess, replyWithStr,dialIndex);
            } else {
                showSimPresentDialog(currentAction, ussdSuccess, null,dialIndex);
            }
        } else {
            // Without a SIM nothing is dialed, so ussdReceiver gets no reply for this attempt.
            openSimNotPresent(currentAction, ussdSuccess);
        }
    }

    /**
     * The text given here is only displayed. Confirming with OK finishes the screen with a result
     * through showCongratulationDialog, and the snackbar stays until then because it is
     * indefinite.
     */
    public void onActionConfirmed(final String dialedCode) {
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.appbar_layout), dialedCode, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                showCongratulationDialog(lastDialedCode);
            }
        });
        snackbar.show();
    }


    /**
     * Handles each USSD reply: it records the step, updates ussdSuccess, and then either evaluates
     * the reply or dials the next code of a multi-step sequence.
     */
    public BroadcastReceiver ussdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While the base-class scheduler runs, replies are dropped completely: no step is
            // marked and dialIndex does not advance.
            if (schedulerRunning) {
                if (Engine.loggingEnabled)
                    Log.d(TAG, "Returning from ussdBroadcasrReceiver");
                return;
            }
            if (stepStatus != null) {
                // Marks the step just dialed as answered, keyed by the current dialIndex (0 for a single
                // code).
                stepStatus.put(dialIndex == -1 ? 0 : dialIndex, true);
            }
            // The broadcast must carry a "result" string, because the contains call below needs a
            // non-null value.
            String recUssdString = intent.getStringExtra("result");
            // A reply containing "-1" leaves ussdSuccess as it was; the parse result is not kept
            // and a parse failure is only printed.
            if (recUssdString.contains("-1")) {
                try {
                    Integer.parseInt(recUssdString);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // A missing "result1" extra counts as success.
                ussdSuccess = intent.getBooleanExtra("result1",true);
            }
            Log.d(TAG, " ussdBroadcasrReceiver onReceive !!!!!!!!!!!!!!!!!: " + intent.getBooleanExtra("result1",true)+ "  "+ ussdSuccess);
            Log.d(TAG, " ussdBroadcasrReceiver onReceive : " + intent.getStringExtra("result"));
            resultReceived = true;
            dismissProgress();
            // Only the single or last USSD step is evaluated; earlier steps dial the next code
            if(dialIndex == -1) {
                if (!TextUtils.isEmpty(recUssdString)) {
                    parseLinguaJson(recUssdString);
                } else {
                    Log.d(TAG, " ussdBroadcasrReceiver onReceive Result is empty ");
                }
            } else if (dialIndex == (dialStepCount - 1)) {
                if (!TextUtils.isEmpty(recUssdString)) {
                    parseLinguaJson(recUssdString);
                } else {
                    Log.d(TAG, " ussdBroadcasrReceiver onReceive Result is empty ");
                }
            } else {
                // With 3 codes, replies at dialIndex 0 and 1 dial steps 1 and 2, and the reply at
                // dialIndex 2 is evaluated.
                dialIndex++;
                dialWithAccessibility(dialIndex, currentAction,ussdSuccess);
            }
        }
    };

    /**
     * The result intent is set before super.onBackPressed finishes the activity, so the caller
     * receives the current ussdSuccess.
     */
    @Override
    public void onBackPressed() {

        showCongratulationDialog(lastDialedCode);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_activation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unregistering here stops replies that arrive after the screen is gone from reaching views
     * that no longer exist.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterUssdReceiver();
    }

    /**
     * The toolbar up arrow behaves like back, so it also returns the result; the help item opens
     * the full help.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // menu item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_settings_help:
                showMissedCallHelp(true);
                break;
        }

        // The superclass is also called for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void refreshScreen() {

    }

    /**
     * The order matters: views exist only after setContentView, openVoiceMailActivation binds the
     * views that openLogin then styles, and the receiver is registered before any action can dial.
     */
    @Override
    protected void setupViews(Bundle savedInstance) {


        setContentView(R.layout.roaming_activated);
        setupToolbar(getString(R.string.reachme_international));
        getIntentInfo();
        openVoiceMailActivation();
        openLogin();
        openHomeIntentFilterRegistration();
        // Starts at the successful text; parseLinguaJson replaces it for each evaluated USSD
        // reply.
        lastDialedCode = getString(R.string.acssbility_successful);
        context = this;
        homeActivated = true;
    }


    @Override
    public void openHelpChat() {

    }

    /**
     * Turns the final USSD reply into lastDialedCode, the successful or unsuccessful text, which
     * openStoreChild then compares case-insensitively to decide the outcome.
     */
    public void parseLinguaJson(String result) {
        if (isSuccessfulResult(result)){
            lastDialedCode = getString(R.string.acssbility_successful);
            openStoreChild(selectedButtonId);
        } else {
            lastDialedCode = getString(R.string.acssbility_unsuccessful);
            openStoreChild(selectedButtonId);
        }
    }
    /**
     * Acts on the USSD outcome for the stored button. A success sends analytics and then confirms,
     * or for the switch forwards to the next activation screen. A failure sends analytics and
     * opens the how-to-deactivate help.
     */
    private void openStoreChild(int buttonId) {
        switch (buttonId) {
            case R.id.reactivate_button:
                if (lastDialedCode.equalsIgnoreCase(getString(R.string.acssbility_successful))) {
                    // The detailed analytics event needs cached settings and is skipped when they
                    // are missing, while logAnalyticsEvent below is still sent.
                    LineSettings rmSettings = PhoneSettingsCache.getInstance().getSettings(number);
                    if (rmSettings != null) {
                        AnalyticsEvents.sendReachMeActivationEvent(number, carrier,simPresent,true, true, ussdCode, lastDialedCode, rmSettings.isRoamingIntlActive(), rmSettings.isRoamingHomeActive(), rmSettings.isVoicemailActive(),ussdSuccess,false,false);
                    }
                    logAnalyticsEvent(number,ussdSuccess , false, false);
                    onActionConfirmed(getString(R.string.reactivation_successful));
                } else {
                    LineSettings rmSettings = PhoneSettingsCache.getInstance().getSettings(number);
                    if (rmSettings != null) {
                        AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent,true, false, ussdCode, lastDialedCode, rmSettings.isRoamingIntlActive(), rmSettings.isRoamingHomeActive(), rmSettings.isVoicemailActive(),ussdSuccess,rmSettings.isRoamingHomeActive(),rmSettings.isVoicemailActive());
                    }
                    openHowToDeactivate();
                }
                break;
            case R.id.deactivate_international:

                if (lastDialedCode.equalsIgnoreCase(getString(R.string.acssbility_successful))) {
                    LineSettings rmSettings = PhoneSettingsCache.getInstance().getSettings(number);
                    if (rmSettings != null) {
                        AnalyticsEvents.sendReachMeActivationEvent(number, carrier,simPresent, false, true, ussdCode, lastDialedCode, rmSettings.isRoamingIntlActive(), rmSettings.isRoamingHomeActive(), rmSettings.isVoicemailActive(),ussdSuccess,false,false);
                    }
                    logAnalyticsEvent(number,ussdSuccess ,false, false);
                    onActionConfirmed(getString(R.string.deactivation_successful));
                } else {
                    LineSettings rmSettings = PhoneSettingsCache.getInstance().getSettings(number);
                    if (rmSettings != null) {
                        AnalyticsEvents.sendReachMeActivationEvent(number, carrier,simPresent, false, false, ussdCode, lastDialedCode, rmSettings.isRoamingIntlActive(), rmSettings.isRoamingHomeActive(), rmSettings.isVoicemailActive(),ussdSuccess,rmSettings.isRoamingHomeActive(),rmSettings.isVoicemailActive());
                    }
                    openHowToDeactivate();
                }
                break;
            case R.id.switch_home:
                // Which screen follows depends on voiceMailActive as set when the view was set up,
                // not on the reply.
                if (lastDialedCode.equalsIgnoreCase(getString(R.string.acssbility_successful)) && !voiceMailActive) {
                    LineSettings rmSettings = PhoneSettingsCache.getInstance().getSettings(number);
                    if (rmSettings != null) {
                        AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent,true, true, ussdCode, lastDialedCode, rmSettings.isRoamingIntlActive(), rmSettings.isRoamingHomeActive(), rmSettings.isVoicemailActive(), false, true, false);
                    }
                    logAnalyticsEvent(number,false, true, false);

                    Intent intent = new Intent(this, HomeRoamingActivatedActivity.class);
                    intent.putExtra("number", number);
                    intent.putExtra("url", url);
                    // FLAG_ACTIVITY_FORWARD_RESULT passes the duty to return a result to the
                    // started screen, so this one can finish without setting its own result.
                    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                    // The receiver is released before finishing so the next screen's USSD replies
                    // are not also handled here.
                    unregisterUssdReceiver();
                    finish();
                } else if (lastDialedCode.equalsIgnoreCase(getString(R.string.acssbility_successful)) && voiceMailActive) {
                    LineSettings rmSettings = PhoneSettingsCache.getInstance().getSettings(number);
                    if (rmSettings != null) {
                        AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent,true, true, ussdCode, lastDialedCode, rmSettings.isRoamingIntlActive(), rmSettings.isRoamingHomeActive(), rmSettings.isVoicemailActive(), false, false, true);
                    }
                    logAnalyticsEvent(number,false,false,true);
                    Intent intent = new Intent(this, ReachMeVoiceMail.class);
                    intent.putExtra("rm_vm_act", true);
                    intent.putExtra("number", number);
                    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                    unregisterUssdReceiver();
                    finish();
                } else {
                    LineSettings rmSettings = PhoneSettingsCache.getInstance().getSettings(number);
                    if (rmSettings != null) {
                        AnalyticsEvents.sendReachMeActivationEvent(number, carrier,simPresent, true, false, ussdCode, lastDialedCode, rmSettings.isRoamingIntlActive(), rmSettings.isRoamingHomeActive(), rmSettings.isVoicemailActive(),rmSettings.isRoamingIntlActive(),ussdSuccess,rmSettings.isVoicemailActive());
                    }
                    openHowToDeactivate();
                }
                break;
        }
    }

    /**
     * Handles the network-side result for the stored button. Unlike openStoreChild, it sends no
     * logAnalyticsEvent and shows the state snackbar on failure, with true for reactivate and
     * switch and false for deactivate.
     */
    @Override
    void onActivationResult(boolean isInit, boolean actiResult) {
        switch (selectedButtonId) {
            case R.id.reactivate_button:
                if (actiResult) {
                    LineSettings rmSettings = PhoneSettingsCache.getInstance().getSettings(number);
                    if (rmSettings != null) {
                        AnalyticsEvents.sendReachMeActivationEvent(number, carrier,simPresent,true, true, ussdCode, lastDialedCode, rmSettings.isRoamingIntlActive(), rmSettings.isRoamingHomeActive(), rmSettings.isVoicemailActive(),ussdSuccess,false,false);
                    }
                    onActionConfirmed(getString(R.string.reactivation_successful));
                } else {
                    LineSettings rmSettings = PhoneSettingsCache.getInstance().getSettings(number);
                    if (rmSettings != null) {
                        AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent,true, false, ussdCode, lastDialedCode, rmSettings.isRoamingIntlActive(), rmSettings.isRoamingHomeActive(), rmSettings.isVoicemailActive(),ussdSuccess,rmSettings.isRoamingHomeActive(),rmSettings.isVoicemailActive());
                    }
                    showStateSnackbar(true);
                }
                break;
            case R.id.deactivate_international:

                if (actiResult) {
                    LineSettings rmSettings = PhoneSettingsCache.getInstance().getSettings(number);
                    if (rmSettings != null) {
                        AnalyticsEvents.sendReachMeActivationEvent(number, carrier,simPresent, false, true, ussdCode, lastDialedCode, rmSettings.isRoamingIntlActive(), rmSettings.isRoamingHomeActive(), rmSettings.isVoicemailActive(),ussdSuccess,false,false);
                    }
                    onActionConfirmed(getString(R.string.deactivation_successful));
                } else {
                    LineSettings rmSettings = PhoneSettingsCache.getInstance().getSettings(number);
                    if (rmSettings != null) {
                        AnalyticsEvents.sendReachMeActivationEvent(number, carrier,simPresent, false, false, ussdCode, lastDialedCode, rmSettings.isRoamingIntlActive(), rmSettings.isRoamingHomeActive(), rmSettings.isVoicemailActive(),ussdSuccess,rmSettings.isRoamingHomeActive(),rmSettings.isVoicemailActive());
                    }
                    showStateSnackbar(false);
                }
                break;
            case R.id.switch_home:
                if (actiResult && !voiceMailActive) {
                    LineSettings rmSettings = PhoneSettingsCache.getInstance().getSettings(number);
                    if (rmSettings != null) {
                        AnalyticsEvents.sendReachMeActivationEvent(number, carrier,simPresent, true, true, ussdCode, lastDialedCode, rmSettings.isRoamingIntlActive(), rmSettings.isRoamingHomeActive(), rmSettings.isVoicemailActive(), false, true, false);
                    }

                    // When not initiated here, the flow forwards to the next screen. When
                    // initiated, it returns a "homeR" result flagged HLRREQUESTED, with actiResult
                    // false, to the caller instead.
                    if (!isInit) {
                        Intent intent = new Intent(this, HomeRoamingActivatedActivity.class);
                        intent.putExtra("number", number);
                        intent.putExtra("url", url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("actiType", "homeR");
                        intent.putExtra("actiResult", false);
                        intent.putExtra("HLRREQUESTED", true);
                        setResult(RESULT_OK, intent);
                    }
                    unregisterUssdReceiver();
                    finish();
                } else if (actiResult && voiceMailActive) {
                    LineSettings rmSettings = PhoneSettingsCache.getInstance().getSettings(number);
                    if (rmSettings != null) {
                        AnalyticsEvents.sendReachMeActivationEvent(number, carrier,simPresent, true, true, ussdCode, lastDialedCode, rmSettings.isRoamingIntlActive(), rmSettings.isRoamingHomeActive(), rmSettings.isVoicemailActive(), false, false, true);
                    }
                    if (!isInit) {
                        Intent intent = new Intent(this, ReachMeVoiceMail.class);
                        intent.putExtra("rm_vm_act", true);
                        intent.putExtra("number", number);
                        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("actiType", "homeR");
                        intent.putExtra("actiResult", false);
                        intent.putExtra("HLRREQUESTED", true);
                        setResult(RESULT_OK, intent);
                    }
                    unregisterUssdReceiver();
                    finish();
                } else {
                    LineSettings rmSettings = PhoneSettingsCache.getInstance().getSettings(number);
                    if (rmSettings != null) {
                        AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent, true, false, ussdCode, lastDialedCode, rmSettings.isRoamingIntlActive(), rmSettings.isRoamingHomeActive(), rmSettings.isVoicemailActive(),rmSettings.isRoamingIntlActive(),ussdSuccess,rmSettings.isVoicemailActive());
                    }
                    showStateSnackbar(true);
                }
                break;
        }
    }
}
