/*
 * Turns home roaming on for a line, either through the server when HLR is enabled or by dialing
 * the carrier's USSD codes from the device. setupViews binds the layout, reads the intent flags
 * and cached line settings, and registers ussdReceiver. The activate button then goes through
 * handleSimState, which picks a USSD action, splits its code into steps and opens the dial dialog.
 * Each local ".ussd" broadcast marks one step done and either dials the next step or, after the
 * last one, hands the reply to parseLinguaJson, which sends analytics and moves to an activated
 * screen or to openHowToDeactivate. Step progress lives in the inherited dialIndex, dialStepCount
 * and stepStatus fields, which handleSimState and the receiver share.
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
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CustomTabsLauncher;

import java.util.HashMap;

/**
 * The activity is its own click listener, so the activate, do-it-later and learn-more views all
 * arrive in onClick.
 */
public class HomeRoamingActivationActivity extends BaseActivationActivity implements View.OnClickListener {
    private static final String TAG = HomeRoamingActivationActivity.class.getSimpleName();
    private AppCompatTextView incomingCallDescText, multipleDeviceText, outgoingRatesText, voicemailWithdrawText, lrnMoreText, descTitleText = null;
    private AppCompatButton activateButton = null;
    private AppCompatTextView infoText = null;
    private AppCompatButton doItLaterButton = null;
    private AppCompatImageView incomingCallIcon, multiDeviceIcon, worldIcon, voicemailWithdrawIcon;
    private CustomTabsLauncher reachMeHelper;
    /**
     * True when the caller reports international roaming as already active. It switches the USSD
     * action to Swtch_To_Home and relabels the activate button. It is read only when the
     * key_onboarding_flow extra is present, so without that extra it stays false.
     */
    private boolean internationalActivated = false;
    private LineSettings activationModel = null;
    /**
     * Carrier success flag from the latest broadcast (extra result1, false when absent). It is
     * forwarded as status to the next screen and into analytics.
     */
    boolean ussdSuccess = false;
    private boolean ussdResultHandled;
    /**
     * Raw reply text from the last broadcast, kept so parseLinguaJson can send it to analytics
     * with the dialed code. It becomes null if a broadcast carries no result extra.
     */
    String ussdResult = "";

    /**
     * Opens the learn-more page in a Custom Tab. Any earlier launcher is unbound first, so
     * repeated taps don't stack service bindings. onDestroy releases the last one.
     */
    private void updateVoipRegistrationIcon() {

            if (reachMeHelper != null)
                reachMeHelper.unbindCustomTabsService();
            reachMeHelper = new CustomTabsLauncher(this, Common.getPrimaryColor(this));
            reachMeHelper.openUrl("https://learn-more.example/");

    }
    /**
     * Fills the feature rows of the shared roaming_activation layout with home-roaming text and
     * icons, then derives the screen state from the intent and the cached settings. It must run
     * after setContentView, or each findViewById returns null.
     */
    private void openMyChannels() {

        lrnMoreText = findViewById(R.id.lrn_more);
        lrnMoreText.setOnClickListener(this);
        descTitleText = findViewById(R.id.desc_title_comptv);
        descTitleText.setText(getString(R.string.home_roaming_desc_title));

        incomingCallDescText = findViewById(R.id.all_incoming_desc_tv);
        incomingCallDescText.setText(getString(R.string.home_roaming_feature_incoming_call));

        multipleDeviceText = findViewById(R.id.without_ntwrk_cvrg_tv);
        multipleDeviceText.setText(getString(R.string.home_roaming_feature_multiple_dvc));

        outgoingRatesText = findViewById(R.id.sim_not_nedded_tv);
        outgoingRatesText.setText(getString(R.string.outgoing_call_rates));

        voicemailWithdrawText = findViewById(R.id.roaming_vpoicemail_comptv);
        voicemailWithdrawText.setText(getString(R.string.home_roaming_feature_withdraw));

        infoText = findViewById(R.id.info_txt_comp_tv);
        infoText.setText(getString(R.string.home_roaming_info));

        incomingCallIcon = findViewById(R.id.all_incoming_desc_iv);
        incomingCallIcon.setImageResource(R.drawable.ic_call_transfer);

        multiDeviceIcon = findViewById(R.id.without_ntwrk_cvrg_iv);
        multiDeviceIcon.setImageResource(R.drawable.ic_multiple_smartphones);

        worldIcon = findViewById(R.id.sim_not_nedded_iv);
        worldIcon.setImageResource(R.drawable.ic_world);

        voicemailWithdrawIcon = findViewById(R.id.roaming_vpoicemail_compimg);
        voicemailWithdrawIcon.setImageResource(R.drawable.ic_withdraw_voicemail);

        activateButton = findViewById(R.id.activate_vm_btn);
        activateButton.setOnClickListener(this);
        doItLaterButton =findViewById(R.id.do_it_later);
        doItLaterButton.setOnClickListener(this);

            // Both flags come from the extras only when the onboarding key exists. Without that
            // key, onboardingFlow is forced to false and internationalActivated keeps its false
            // default.
            if(getIntent().hasExtra("key_onboarding_flow")) {
                Bundle extras = getIntent().getExtras();
                onboardingFlow = extras.getBoolean("key_onboarding_flow", false);
                internationalActivated = extras.getBoolean("is_iternational_activated", false);
            }else{
                onboardingFlow = false;
            }
            // dialing mirrors whether home roaming is already active for this number. With no
            // cached settings it keeps its inherited value.
            activationModel = PhoneSettingsCache.getInstance().getSettings(number);
            if(activationModel != null){
                dialing = activationModel.isRoamingHomeActive();
            }
            // Shows "do it later" only during onboarding while home roaming is still off. For
            // example, onboardingFlow true with dialing false shows it, and an already active line
            // hides it.
            if(onboardingFlow && !dialing) {
                doItLaterButton.setVisibility(View.VISIBLE);
                doItLaterButton.setText(getString(R.string.do_it_later));
            }else
                doItLaterButton.setVisibility(View.GONE);

            // With international roaming active, the same button performs a switch to home rather
            // than a fresh activation, so its label changes.
            if(internationalActivated)
                activateButton.setText(R.string.switch_to_home);
    }

    /**
     * Hands off to the activated screen with the number, the USSD status and the url.
     * FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target on to the new screen, so
     * its result reaches the original caller once finish() closes this one.
     */
    @Override
    public void openHelpChat(){
        Intent intent = new Intent(WelravoApp.getAppContext(), HomeRoamingActivatedActivity.class);
        intent.putExtra("number", number);
        intent.putExtra("status", ussdSuccess);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    @Override
    void onActivationResult(boolean result, boolean postAnalytics) {

    }

    @Override
    public void onNoUssdAvailable(boolean despose) {

    }

    /**
     * With HLR enabled, activation goes to requestForwardActivation with "H" and the current
     * international state, or false when nothing is cached. Otherwise a SIM is needed and the USSD
     * code is split on ";" into steps. For example, "A;B" gives dialStepCount 2, dialIndex 0 and
     * stepStatus {0:false,1:false}, while a code with no ";" gives -1 and a single key 0.
     */
    @Override
    protected void handleSimState(boolean simStatus) {

        if (hlrEnabled) {
            if(activationModel != null){
                requestForwardActivation("H", activationModel.isRoamingIntlActive());
            }else
                requestForwardActivation("H", false);
        } else {
                if (simStatus) {
                    // The action is selected before the step count is read from ussdCode. An
                    // empty code yields the single-step path.
                    if(internationalActivated) {
                        selectUssdForAction("Swtch_To_Home");
                        dialStepCount = !TextUtils.isEmpty(ussdCode) && ussdCode.contains(";") ? ussdCode.split(";").length : -1;
                        stepStatus = new HashMap<>();

                        if (dialStepCount != -1) {
                            dialIndex = 0;
                            for (int count = 0; count < dialStepCount; count++)
                                stepStatus.put(count, false);
                        } else {
                            dialIndex = -1;
                            stepStatus.put(0, false);
                        }
                        showSimPresentDialog("Swtch_To_Home", internationalActivated,null, dialIndex);

                    }else {
                        selectUssdForAction("CnActi");
                        // Only the plain activation path checks for an empty code. It ends here
                        // with a toast, before stepStatus or dialIndex are touched.
                        if (TextUtils.isEmpty(ussdCode)) {
                            Toast.makeText(this, getResources().getString(R.string.ussd_code_not_available), Toast.LENGTH_LONG).show();
                            return;
                        }
                        dialStepCount = !TextUtils.isEmpty(ussdCode) && ussdCode.contains(";") ? ussdCode.split(";").length : -1;
                        stepStatus = new HashMap<>();

                        if (dialStepCount != -1) {
                            dialIndex = 0;
                            for (int count = 0; count < dialStepCount; count++)
                                stepStatus.put(count, false);
                        } else {
                            dialIndex = -1;
                            stepStatus.put(0, false);
                        }
                        showSimPresentDialog("CnActi", ussdSuccess, null, dialIndex);
                    }
                } else {
                    // Without a SIM, the no-SIM screen opens for the same action that would have
                    // been dialed.
                    if(internationalActivated){
                        openSimNotPresent("Swtch_To_Home", internationalActivated);
                }else{
                    openSimNotPresent("CnActi", ussdSuccess);
                }   }
            }

    }


    /**
     * Handles each USSD reply and ignores replies while schedulerRunning is set. Otherwise it
     * marks the current step done, closes progress, and either parses the reply when this was the
     * only or last step, or dials the next step.
     */
    public BroadcastReceiver ussdReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(schedulerRunning){
                if (Engine.DEBUG) {
                    Log.d(TAG,"Returning from ussdBroadcasrReceiver");
                }

                return;
            }
            // Guarded because in this class stepStatus is built only on the USSD path of
            // handleSimState. Key 0 stands for a single-step code (dialIndex -1).
            if(stepStatus != null)
                stepStatus.put(dialIndex == -1 ? 0 : dialIndex, true);

            ussdResult = intent.getStringExtra("result");
            ussdSuccess = intent.getBooleanExtra("result1",false);
            Log.d(TAG,
                    " ussdBroadcasrReceiver onReceive !!!!!!!!!!!!!!!!!: "
                            + intent.getStringExtra("result") + "  "+ ussdSuccess);
            Log.d(TAG,
                    " ussdBroadcasrReceiver onReceive : "
                            + intent.getStringExtra("result"));
            // Progress is closed on every broadcast, including between steps of a multi-step code.
            dismissProgress();

                            // dialIndex -1 marks a single-step code, so the first reply is final.
                            // An empty reply is only logged and the screen stays where it is.
                            if(dialIndex == -1) {
                                if (!TextUtils.isEmpty(ussdResult)){
                                    ussdResultHandled = true;
                                    parseLinguaJson(ussdResult);
                                }else
                                    Log.d(TAG,
                                            " ussdBroadcasrReceiver onReceive Result is empty ");
                            }

                           else if(dialIndex == dialStepCount - 1) {
                                // For multi-step codes only the reply to the last step is parsed;
                                // earlier replies just advance.
                                if (!TextUtils.isEmpty(ussdResult)){
                                    ussdResultHandled = true;
                                    parseLinguaJson(ussdResult);
                                }else
                                    Log.d(TAG,
                                            " ussdBroadcasrReceiver onReceive Result is empty ");
                            }else {
                                // Dial the next step of a multi-step USSD code
                                dialIndex += 1;
                                // Example: with two steps, the first reply moves dialIndex from 0
                                // to 1 and dials step 1. The second reply then matches
                                // dialStepCount - 1 and is parsed.
                                dialWithAccessibility(dialIndex, currentAction,ussdSuccess);
                            }

     }
    };

    /**
     * Registers ussdReceiver with the app-wide LocalBroadcastManager for the ".ussd" action.
     * onDestroy removes it, so replies are handled only while this screen exists.
     */
    public void hideActionBar() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(".ussd");
        LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).registerReceiver(
                ussdReceiver, filter);
    }

    @Override
    public void onBackPressed() {
        // Reports cancellation to the caller before the default back handling finishes the
        // activity.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.activate_vm_btn:
                // State is reset before each attempt. A non-empty url takes precedence: the link
                // dialog is shown instead of any USSD or HLR activation.
                resetState();
                boolean simStatus = hasSim();
                if (!TextUtils.isEmpty(url)){
                    showLinkDialog(url);
                }else
                    handleSimState(simStatus);
                break;
            case R.id.do_it_later:
                openZambiaRoaming();
                break;
            case R.id.lrn_more:
                updateVoipRegistrationIcon();
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        // The layout must be set before openMyChannels binds views. The receiver is registered
        // only after the screen state has been derived.
        setContentView(R.layout.roaming_activation);
        setupToolbar(getString(R.string.home_activated_title));
        getIntentInfo();
        openMyChannels();
        hideActionBar();
        context = this;
        homeActivated = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_activation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unregisters the receiver added in hideActionBar and releases the Custom Tabs binding if
     * learn-more was opened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).unregisterReceiver(
                ussdReceiver);
        if (reachMeHelper != null)
            reachMeHelper.unbindCustomTabsService();
    }

    /**
     * Up navigation reuses onBackPressed, so it also reports RESULT_CANCELED.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //Respond to the action bar's Up/Home button
            case android.R.id.home:
                this.onBackPressed();
                break;

            case R.id.menu_settings_help:
                showMissedCallHelp(true);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * isSuccessfulResult decides the outcome. In onboarding, success opens
     * OnBoardingActivatedActivity and finishes; outside onboarding, success goes to openHelpChat.
     * Any failure goes to openHowToDeactivate. Detailed events are sent only when cached settings
     * exist, and outside onboarding even logAnalyticsEvent is skipped without them.
     */
    public void parseLinguaJson(String ussdResult) {
        boolean linked = isSuccessfulResult(ussdResult);
        if(onboardingFlow){
            if(linked) {
                LineSettings settings = PhoneSettingsCache.getInstance().getSettings(number);
                if(settings != null){
                    AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent, true, true, ussdCode, this.ussdResult,
                            settings.isRoamingIntlActive(), settings.isRoamingHomeActive(), settings.isVoicemailActive(), false, ussdSuccess,false);
                }
                logAnalyticsEvent(number, false, ussdSuccess,false );

                Intent intent = new Intent(this, OnBoardingActivatedActivity.class);
                intent.putExtra("from", getString(R.string.home_activated_title));
                intent.putExtra("staus", ussdSuccess);
                startActivity(intent);
                finish();
            }else {

                LineSettings settings = PhoneSettingsCache.getInstance().getSettings(number);
                if(settings != null){
                    AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent, true, false, ussdCode, this.ussdResult,
                            settings.isRoamingIntlActive(), settings.isRoamingHomeActive(), settings.isVoicemailActive(), settings.isRoamingIntlActive(),
                            ussdSuccess, settings.isVoicemailActive());
                }

                // A reply not judged successful routes to the deactivation help screen.
                openHowToDeactivate();
            }
        }else {
            if (linked) {
                LineSettings settings = PhoneSettingsCache.getInstance().getSettings(number);

                if (settings != null) {
                    // A switch from international to home reports success as true whatever
                    // ussdSuccess holds. A plain activation logs only the summary event with the
                    // carrier flag.
                    if (internationalActivated) {
                        AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent, true, true, ussdCode, this.ussdResult,
                                settings.isRoamingIntlActive(), settings.isRoamingHomeActive(), settings.isVoicemailActive(), false,
                                true, false);
                        logAnalyticsEvent(number,false, true,false );
                    } else {

                        logAnalyticsEvent(number,false,ussdSuccess,false );

                    }
                }

                openHelpChat();
            } else {

                LineSettings settings = PhoneSettingsCache.getInstance().getSettings(number);
                if(settings != null){
                    AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent, true, false, ussdCode, this.ussdResult,
                            settings.isRoamingIntlActive(), settings.isRoamingHomeActive(), settings.isVoicemailActive(), settings.isRoamingIntlActive(),
                            ussdSuccess, settings.isVoicemailActive());
                }

                openHowToDeactivate();
            }
        }
    }


}
