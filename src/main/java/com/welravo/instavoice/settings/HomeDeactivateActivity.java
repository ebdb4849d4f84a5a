/*
 * A settings screen that turns off home roaming for one number, either through HLR forwarding or
 * by dialing USSD codes from the phone. setupViews fills the layout and registers ussdReceiver for
 * local ".ussd" broadcasts. Tapping deactivate resets the dial state and picks a path. On the USSD
 * path, each broadcast answers one step and the receiver dials the next one. When the last step
 * answers, parseLinguaJson sends analytics and sets the activity result. The dial state
 * (dialIndex, dialStepCount, stepStatus, ussdCode, number) lives in the base class and is shared
 * by the click handler, retryUssd and the receiver.
 */
package com.welravo.instavoice.settings;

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

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CustomTabsLauncher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

public class HomeDeactivateActivity extends BaseActivationActivity
        implements View.OnClickListener {

    /**
     * The tag is the simple name of HomeRoamingActivationActivity, so this screen's log lines
     * appear under that name.
     */
    private final static String TAG = HomeRoamingActivationActivity.class.getSimpleName();

    private AppCompatTextView descTitleText = null,  allIncomingDescText = null, withoutNetworkCoverageText = null, simNotNeededText = null, roamingVoicemailText = null, infoText = null;
    private AppCompatImageView allIncomingDescIcon = null, withoutNetworkCoverageIcon = null, simNotNeededIcon = null, roamingVoicemailImage = null ;
    private AppCompatButton activateButton = null, doItLaterButton = null ;
    private boolean resultReceived;
    String activationCode = "";
    /**
     * Starts true and is overwritten by the "result1" extra of each USSD broadcast. It is passed
     * to every dialog and result intent, so a missing extra counts as success.
     */
    boolean activationResult = true;
    private AppCompatTextView lrnMoreText;
    /**
     * Kept in a field so it can be unbound before it is replaced and again in onDestroy.
     */
    private CustomTabsLauncher reachMeClient;


    /**
     * Opens a fixed web page in a custom tab. Any earlier launcher is unbound first, so only one
     * service binding is held at a time.
     */
    private void updateVoipRegistrationIcon() {
        if (reachMeClient != null)
            reachMeClient.unbindCustomTabsService();
        // First create the client
        reachMeClient = new CustomTabsLauncher(
                this, Common.getPrimaryColor(this));

        String url = "https://reachme.instavoice.com/";
        reachMeClient.openUrl(url);
    }

    /**
     * Looks up and fills the feature texts and icons from home-roaming resources, labels the main
     * button as deactivate and hides the do-it-later button. It must run after setContentView, or
     * findViewById returns null.
     */
    private void openMyChannels() {
        lrnMoreText =findViewById(R.id.lrn_more);
        lrnMoreText.setOnClickListener(this);

        descTitleText =findViewById(R.id.desc_title_comptv);
        descTitleText.setText(getString(R.string.home_roaming_desc_title));

        allIncomingDescText =findViewById(R.id.all_incoming_desc_tv);
        allIncomingDescText.setText(getString(R.string.home_roaming_feature_incoming_call));

        withoutNetworkCoverageText =findViewById(R.id.without_ntwrk_cvrg_tv);
        withoutNetworkCoverageText.setText(getString(R.string.home_roaming_feature_multiple_dvc));

        simNotNeededText =findViewById(R.id.sim_not_nedded_tv);
        simNotNeededText.setText(getString(R.string.home_roaming_feature_visual));

        roamingVoicemailText =findViewById(R.id.roaming_vpoicemail_comptv);
        roamingVoicemailText.setText(getString(R.string.home_roaming_feature_withdraw));

        infoText =findViewById(R.id.info_txt_comp_tv);
        infoText.setText(getString(R.string.home_roaming_info));

        allIncomingDescIcon = findViewById(R.id.all_incoming_desc_iv);
        allIncomingDescIcon.setImageResource(R.drawable.ic_call_transfer);

        withoutNetworkCoverageIcon = findViewById(R.id.without_ntwrk_cvrg_iv);
        withoutNetworkCoverageIcon.setImageResource(R.drawable.ic_multiple_smartphones);

        simNotNeededIcon = findViewById(R.id.sim_not_nedded_iv);
        simNotNeededIcon.setImageResource(R.drawable.ic_voicemail_missedcall);

        roamingVoicemailImage = findViewById(R.id.roaming_vpoicemail_compimg);
        roamingVoicemailImage.setImageResource(R.drawable.ic_withdraw_voicemail);

        activateButton =findViewById(R.id.activate_vm_btn);
        activateButton.setOnClickListener(this);
        activateButton.setText(getResources().getString(R.string.string_deactivate));

        doItLaterButton =findViewById(R.id.do_it_later);
        doItLaterButton.setOnClickListener(this);
        doItLaterButton.setVisibility(View.GONE);

    }

    /**
     * Returns RESULT_OK carrying actiType "homeR", the current activationResult and unLink true,
     * then closes the screen. It is reached only from the failure branch of parseLinguaJson.
     */
    private void openLogin() {
        Intent actiIntent = new Intent();
        actiIntent.putExtra("actiType", "homeR");
        actiIntent.putExtra("actiResult", activationResult);

        actiIntent.putExtra("unLink", true);
        setResult(RESULT_OK, actiIntent);
        finish();
    }

    /**
     * Picks the USSD code for the action and builds one stepStatus entry per step, all false,
     * before showing the dial dialog. Without a SIM it shows the no-SIM screen instead.
     */
    private void onActionConfirmed(String action) {
        if (hasSim()) {
            Log.d(TAG, " activationCall " + number);
            selectUssdForAction(action);
            // A USSD code made of several steps is separated by ';'
            dialStepCount = (TextUtils.isEmpty(ussdCode) || !ussdCode.contains(";")) ? -1 : ussdCode.split(";").length;
            stepStatus = new HashMap<Integer, Boolean>();
            if (dialStepCount != -1) {
                dialIndex = 0;
                for (int i = 0; i < dialStepCount; i++) {
                    stepStatus.put(i, false);

                }
            } else {
                dialIndex = -1;
                // With a single code, dialIndex is -1 and the only entry is stored under key 0.
                stepStatus.put(dialIndex + 1, false);
            }
            showSimPresentDialog(action, activationResult, null, dialIndex);
        } else
            openSimNotPresent(action, activationResult);

    }

    @Override
    protected void retryUssd() {

        if (Engine.DEBUG)
            Log.d(TAG, "sendResultForCdmaCarrier");
        if (dialIndex == -1) {
            resetState();
            finish();
            return;
        }
        if (dialIndex == dialStepCount - 1) {
            resetState();
            finish();
        } else {
            dialIndex++;
            showSimPresentDialog("CnDeActi", activationResult, null, dialIndex);
        }
    }

    @Override
    public void openHelpChat() {
        // FLAG_ACTIVITY_FORWARD_RESULT passes whatever result HomeRoamingActivatedActivity sets on
        // to this activity's caller, and this screen then finishes.
        Intent intent = new Intent(WelravoApp.getAppContext(), HomeRoamingActivatedActivity.class);
        intent.putExtra("number", number);
        intent.putExtra("status", activationResult);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    /**
     * Registers ussdReceiver with the app-wide LocalBroadcastManager. onDestroy removes it, so it
     * must be registered only once per instance.
     */
    public void hideActionBar() {
        IntentFilter it = new IntentFilter();
        it.addAction(".ussd");
        LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).registerReceiver(ussdReceiver, it);
    }

    @Override
    public void onBackPressed() {
        // The cancel result is set before super so the caller sees it when the activity closes.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        boolean isSimPresent;
        int vId = v.getId();
        switch (vId) {
            case R.id.activate_vm_btn:
                // SIM presence is read before resetState, and HLR forwarding wins over SIM
                // presence. onActionConfirmed checks the SIM again before dialing.
                isSimPresent = hasSim();
                resetState();
                if (hlrEnabled) {
                    deactivateUssd("H");
                } else if (isSimPresent) {
                    onActionConfirmed("CnDeActi");
                } else {
                    openSimNotPresent("CnDeActi", activationResult);
                }
                break;
            case R.id.do_it_later:
                // This button is hidden in openMyChannels, so this branch runs only if something
                // makes it visible again.
                openZambiaRoaming();
                break;
            case R.id.lrn_more:
                // Opens the web page rather than changing any icon.
                updateVoipRegistrationIcon();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_activation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that setupViews registered and releases the custom-tab binding.
        if (ussdReceiver != null)
            LocalBroadcastManager.getInstance(WelravoApp.getAppContext())
                    .unregisterReceiver(ussdReceiver);

        if (reachMeClient != null) {
            reachMeClient.unbindCustomTabsService();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Goes through onBackPressed so the up arrow also returns RESULT_CANCELED.
                onBackPressed();
                break;
            case R.id.menu_settings_help:
                showMissedCallHelp(true);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The message is only checked for emptiness by the receiver and is not read here. On success
     * it sends the current line flags as both before and after values, sets RESULT_CANCELED and
     * keeps the screen open. On failure it sends the after values as home=false, logs again, and
     * closes through openLogin.
     */
    public void parseLinguaJson(String message) {

        if (activationResult) {
            LineSettings lineSettings = PhoneSettingsCache.getInstance().getSettings(number);
            if (lineSettings != null) {

                AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent, false, false, ussdCode, BaseActivationActivity.lastDialedCode,
                        lineSettings.isRoamingIntlActive(),
                        lineSettings.isRoamingHomeActive(),
                        lineSettings.isVoicemailActive(),
                        lineSettings.isRoamingIntlActive(),
                        lineSettings.isRoamingHomeActive(),
                        lineSettings.isVoicemailActive());
            }

            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
        } else {
            LineSettings lineSettings = PhoneSettingsCache.getInstance().getSettings(number);
            if (lineSettings != null) {
                AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent, false, true, ussdCode, BaseActivationActivity.lastDialedCode,
                        lineSettings.isRoamingIntlActive(),
                        lineSettings.isRoamingHomeActive(),
                        lineSettings.isVoicemailActive(),
                        false,
                        activationResult,
                        false);
            }

            logAnalyticsEvent(number, false, activationResult, false);
            openLogin();
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        // The order matters: the layout must exist before openMyChannels looks up views. The
        // receiver is registered last, once the screen is set up.
        setContentView(R.layout.roaming_activation);
        setupToolbar(getString(R.string.home_activated_title));
        getIntentInfo();
        openMyChannels();
        hideActionBar();
    }

    public BroadcastReceiver ussdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While the base-class scheduler runs, broadcasts are dropped, and no step is marked
            // or advanced.
            if (schedulerRunning) {
                if (Engine.DEBUG)
                    Log.d(TAG, "Returning from ussdBroadcasrReceiver");
                return;
            }
            // Marks the step now in progress as answered, stored under the current dialIndex (key 0
            // for a single code).
            if (stepStatus != null)
                stepStatus.put(dialIndex == -1 ? 0 : dialIndex, true);
            String result = intent.getStringExtra("result");
            // If the "result1" extra is missing, the step counts as a success.
            activationResult = intent.getBooleanExtra("result1", true);
            Log.d(TAG, " ussdBroadcasrReceiver onReceive !!!!!!!!!!!!!!!!!: " + intent.getBooleanExtra("result1", true) + "  " + activationResult + "  "
                    + dialStepCount);
            Log.d(TAG, " ussdBroadcasrReceiver onReceive : " + intent.getStringExtra("result"));
            resultReceived = true;
            // Dial the next USSD step until the last one has answered
            if (dialIndex == -1) {
                if (!TextUtils.isEmpty(result)) {
                    parseLinguaJson(result);
                } else
                    Log.d(TAG, " ussdBroadcasrReceiver onReceive " + "Result is empty ");
                resetState();
            } else if (dialIndex == dialStepCount - 1) {

                if (!TextUtils.isEmpty(result)) {
                    parseLinguaJson(result);
                } else
                    Log.d(TAG, " ussdBroadcasrReceiver onReceive " + "Result is empty ");
                resetState();
            } else {
                dialIndex++;
                // The action passed to the dialog is the activationCode field, not "CnDeActi" as
                // in retryUssd.
                showSimPresentDialog(activationCode, activationResult, null, dialIndex);
            }
        }

    };

    /**
     * These base-class callbacks do nothing on this screen.
     */
    @Override
    protected void handleSimState(boolean hasSimState) {
    }

    @Override
    void onActivationResult(boolean activationResult, boolean dialResult) {
    }

    @Override
    public void onNoUssdAvailable(boolean showDialogMsg) {
    }

}
