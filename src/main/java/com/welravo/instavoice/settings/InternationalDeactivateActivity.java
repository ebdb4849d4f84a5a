/*
 * Turns international roaming off for a line, either through the server with deactivateUssd("I")
 * when HLR is enabled or by dialing the carrier's UnDActi USSD code in one or more steps. The main
 * button, relabeled as deactivate, starts the attempt in onClick. ussdReceiver then handles each
 * local ".ussd" reply, reopening the dial dialog for the next step or passing the last reply to
 * parseLinguaJson. The outcome goes back to the caller through openLogin, which writes result
 * extras into the launching intent and sets RESULT_OK on success and on back navigation.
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

public class InternationalDeactivateActivity extends BaseActivationActivity implements View.OnClickListener {
    private static final String TAG = InternationalRoamingActivation.class.getSimpleName();
    private AppCompatButton activateButton, doItLaterButton;
    private AppCompatTextView lrnMoreText;
    private CustomTabsLauncher reachMeHelper;
    private boolean ussdResultHandled;
    /**
     * Starts true and also defaults to true when a broadcast has no result1 extra. So a back press
     * before any reply reports actiResult true and unLink false.
     */
    boolean ussdSuccess = true;
    /**
     * Opens learn-more in a fresh Custom Tab, unbinding any earlier launcher first. onDestroy
     * releases the last one.
     */
    private void updateVoipRegistrationIcon() {

            if (reachMeHelper != null)
                reachMeHelper.unbindCustomTabsService();
            reachMeHelper = new CustomTabsLauncher(this, Common.getPrimaryColor(this));
            reachMeHelper.openUrl("https://learn-more.example/");

    }
    /**
     * Reuses the roaming_activation layout but wires only the learn-more link and the main button.
     * The button is relabeled to deactivate, and "do it later" is hidden with its listener
     * removed.
     */
    private void openMyChannels() {

            lrnMoreText = findViewById(R.id.lrn_more);
            lrnMoreText.setOnClickListener(this);

            activateButton = findViewById(R.id.activate_vm_btn);
            doItLaterButton =findViewById(R.id.do_it_later);
            activateButton.setOnClickListener(this);
            activateButton.setText(getResources().getString(R.string.string_deactivate));
            doItLaterButton.setOnClickListener(null);
            doItLaterButton.setVisibility(View.GONE);

    }

    /**
     * Returns the outcome as extras on this activity's own launching intent with RESULT_OK:
     * actiType "intlR", actiResult equal to ussdSuccess, and unLink its inverse. It does not
     * finish; openHelpChat and onBackPressed close the screen afterwards.
     */
    private void openLogin() {

        Intent intent = getIntent();
        intent.putExtra("actiType", "intlR");
        intent.putExtra("actiResult",ussdSuccess);
        intent.putExtra("unLink",!ussdSuccess);
        setResult(Activity.RESULT_OK,intent);

    }

    @Override
    public void openHelpChat(){

        openLogin();
        finish();
    }
    @Override
    void onActivationResult(boolean sucess,boolean postAnalytics) {

    }

    @Override
    public void onNoUssdAvailable(boolean despose) {

    }

    @Override
    protected void handleSimState(boolean simStatus) {

    }

    public void hideActionBar() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(".ussd");
        LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).registerReceiver(
                ussdReceiver, filter);
    }




    /**
     * Follows the same step handling as HomeRoamingActivationActivity, but keeps the reply in a
     * local variable. Progress stays open between steps and is closed only after the single or
     * last reply. An intermediate reply reopens the UnDActi dial dialog at the new index instead
     * of dialing directly.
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

            if(stepStatus != null)
                stepStatus.put(dialIndex == -1 ? 0 : dialIndex, true);

            String result = intent.getStringExtra("result");
            ussdSuccess = intent.getBooleanExtra("result1",true);
            Log.d(TAG,
                    " ussdBroadcasrReceiver onReceive !!!!!!!!!!!!!!!!!: "
                            + intent.getStringExtra("result") + "  "+ ussdSuccess);
            Log.d(TAG,
                    " ussdBroadcasrReceiver onReceive : "
                            + intent.getStringExtra("result"));


                // An empty final reply is only logged. Progress is still dismissed and nothing
                // navigates.
                if(dialIndex == -1) {
                    if (!TextUtils.isEmpty(result)){
                        ussdResultHandled = true;
                        parseLinguaJson(result);
                    }else
                        Log.d(TAG,
                                " ussdBroadcasrReceiver onReceive Result is empty ");
                    dismissProgress();
                }

                else if(dialIndex == dialStepCount - 1) {
                    if (!TextUtils.isEmpty(result)){
                        ussdResultHandled = true;
                        parseLinguaJson(result);
                    }else
                        Log.d(TAG,
                                " ussdBroadcasrReceiver onReceive Result is empty ");

                    dismissProgress();
                }else {
                    // Dial the next step of a multi-step USSD code
                    dialIndex += 1;
                    // Example: for a two-step code, the first reply moves dialIndex from 0 to 1
                    // and shows the dialog for step 1. The next reply matches dialStepCount - 1
                    // and is parsed.
                    showSimPresentDialog("UnDActi", ussdSuccess, null, dialIndex);
                }

        }
    };


    @Override
    public void onBackPressed() {

        // Back also returns RESULT_OK with the current ussdSuccess, so the caller receives result
        // extras even when nothing was dialed.
        openLogin();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.activate_vm_btn:
                boolean simStatus = hasSim();
                resetState();
                // With HLR enabled, the server deactivates and no USSD is dialed.
                if (hlrEnabled) {
                    deactivateUssd("I");
                } else {
                    // USSD needs a SIM. The code is split on ";", so "A;B" gives two steps
                    // starting at index 0, while a code with no ";", or an empty one, runs as the
                    // single step -1.
                    if (simStatus) {
                        selectUssdForAction("UnDActi");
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
                        showSimPresentDialog("UnDActi", ussdSuccess, null, dialIndex);
                    } else
                        openSimNotPresent("UnDActi", ussdSuccess);
                }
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

        // The layout is set before openMyChannels binds its views, and the receiver is registered
        // after that.
        setContentView(R.layout.roaming_activation);
        setupToolbar(getString(R.string.reachme_international));
        openMyChannels();
        hideActionBar();
        if(getIntent() != null) {
            getIntent().getBooleanExtra("is_home_activated",false);
        }
        context = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_activation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unregisters the receiver added in hideActionBar and releases the Custom Tabs binding if one
     * was made.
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
     * Up navigation goes through onBackPressed, so it also sets the RESULT_OK extras.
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
     * isSuccessfulResult decides the outcome. Success sends events and calls openHelpChat, which
     * returns RESULT_OK and finishes. Failure opens openHowToDeactivate without setting a result
     * here. The detailed event uses lastDialedCode as its reply field and is sent only with cached
     * settings, while logAnalyticsEvent runs on every success.
     */
    public void parseLinguaJson(String ussdResult) {
        boolean linked = isSuccessfulResult(ussdResult);
        if(linked) {

            LineSettings settings = PhoneSettingsCache.getInstance().getSettings(number);
            if(settings != null) {
                AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent, false, true, ussdCode, lastDialedCode,
                        settings.isRoamingIntlActive(), settings.isRoamingHomeActive(), settings.isVoicemailActive(), ussdSuccess, false,false);
            }
            logAnalyticsEvent(number,ussdSuccess, false,false );
            openHelpChat();
        }else {

            LineSettings settings = PhoneSettingsCache.getInstance().getSettings(number);
            if(settings != null) {
                AnalyticsEvents.sendReachMeActivationEvent(number, carrier, simPresent, false, false, ussdCode, lastDialedCode,
                        settings.isRoamingIntlActive(), settings.isRoamingHomeActive(), settings.isVoicemailActive(), settings.isRoamingIntlActive(),
                        settings.isRoamingHomeActive(), settings.isVoicemailActive());
            }
            openHowToDeactivate();
        }
    }


}
