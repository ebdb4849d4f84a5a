/*
 * Runs the screen that turns on international roaming call forwarding for the line held in
 * `number`. Tapping activate checks that the device is online and loads the cached `LineSettings`.
 * A background roaming check then runs, and its result goes to `resumeActivation`, which either
 * shows a link dialog or moves on to `handleSimState` and `startActivation`. Activation then goes
 * through a forward request or one or more USSD dial steps. Each USSD result comes back as a local
 * ".ussd" broadcast to `ussdReceiver`. The receiver either dials the next step or passes the final
 * result to `parseLinguaJson`, which sends analytics and opens the next screen. The receiver is
 * registered during `setupViews` and unregistered in `onDestroy`.
 */
package com.welravo.instavoice.settings;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.service.job.CheckRoamingAsyncTask;
import com.welravo.instavoice.service.job.RoamingCallback;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.carrier.RoamingUtils;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CustomTabsLauncher;
import com.welravo.reachme.utils.ReachMeCommonUtils;

import java.util.HashMap;

public class InternationalRoamingActivation extends BaseActivationActivity implements View.OnClickListener {

    private static final String LOG_TAG = InternationalRoamingActivation.class
            .getSimpleName();

    /**
     * Read from the "is_home_activated" extra only when the launching intent has
     * "key_onboarding_flow"; when true, the activate button gets the home-activated label.
     */
    private boolean homeActivated2 = false;
    /**
     * Set by each ".ussd" broadcast from its "result1" extra, then passed on to the next dial
     * step, the analytics events and the next screen; it is reset to false in `setupViews`.
     */
    private boolean activationStatus = false;
    private CustomTabsLauncher reachMeHelper;

    private AppCompatTextView learnMoreView;
    private AppCompatButton activateButton;
    private AppCompatButton doItLaterButton;

    /**
     * Cached settings for `number`, loaded when the views are built and loaded again in
     * `openMyChannels` if still null; `startActivation` reads it on the forward-request path.
     */
    private LineSettings activationModel = null;

    /**
     * Set to true only when the receiver gets a non-empty final result and hands it to
     * `parseLinguaJson`.
     */
    private boolean resultReceived = false;

    /**
     * Views and click listeners are wired, and the intent extras read, before the USSD receiver is
     * registered; the flags are reset afterwards so every new screen starts as not yet activated.
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.roaming_activation);
        String title = getString(R.string.reachme_international);
        setupToolbar(title);

        openVoiceMailActivation();
        // Despite its name, this call registers `ussdReceiver` for ".ussd" broadcasts, which is
        // the registration `onDestroy` removes.
        hideActionBar();
        context = InternationalRoamingActivation.this;
        homeActivated = false;
        activationStatus = false;
    }

    /**
     * Stores whether the user confirmed the not-roaming warning (true) or was already roaming
     * (false) in `pendingVoicemailSave`. A non-empty `url` sends the user to a link dialog instead
     * of dialing; otherwise USSD support is checked and passed to `handleSimState`.
     */
    private void resumeActivation(boolean isOnPositiveClick){
        pendingVoicemailSave = isOnPositiveClick;
        if(!TextUtils.isEmpty(url)) {
            showLinkDialog(url);
        } else {
            boolean supported = hasValidUssd();
            handleSimState(supported);
        }
    }

    /**
     * Each activation attempt needs a network connection and cached settings for the number; the
     * country code from those settings and the number go to `CheckRoamingAsyncTask`, whose result
     * arrives in `RoamingCheckCallback`.
     */
    private void openMyChannels() {
        if (Common.isDeviceOnline(getApplicationContext())) {

            if (activationModel == null)
                activationModel = PhoneSettingsCache.getInstance().getSettings(number);
            if (activationModel == null) {
                showToast(getString(R.string.user_roam_check_fail), Gravity.CENTER, false, Toast.LENGTH_LONG);
                return;
            }
            // This progress indicator stays up until `onRoamingChecked` dismisses it.
            showProgress(getString(R.string.user_roam_check));
            CheckRoamingAsyncTask checkRoamingAsyncTask = new CheckRoamingAsyncTask(new RoamingCheckCallback(), activationModel.getCountryCode(),
                    number);
            checkRoamingAsyncTask.execute();

        } else {
            showToast(getString(R.string.net_not_available), Gravity.CENTER, false, Toast.LENGTH_LONG);
        }
    }

    /**
     * Any earlier launcher is unbound before it is replaced, so repeated taps on learn-more do not
     * leave old custom tabs service bindings behind.
     */
    private void openLogin() {

        if (reachMeHelper != null)
            reachMeHelper.unbindCustomTabsService();
        reachMeHelper = new CustomTabsLauncher(this, Common.getPrimaryColor(this));
        reachMeHelper.openUrl("https://www.app.example/");
    }


    private void openVoiceMailActivation() {

        learnMoreView = findViewById(R.id.lrn_more);

        learnMoreView.setOnClickListener(this);

        activateButton = findViewById(R.id.activate_vm_btn);
        doItLaterButton = findViewById(R.id.do_it_later);

        activateButton.setOnClickListener(this);
        doItLaterButton.setOnClickListener(this);

        // The onboarding extras are read only when "key_onboarding_flow" is present; otherwise
        // `onboardingFlow` is forced to false and `homeActivated2` keeps its default of false.
        if (getIntent().hasExtra("key_onboarding_flow")) {
            Bundle args = getIntent().getExtras();
            onboardingFlow = args.getBoolean("key_onboarding_flow", false);
            homeActivated2 = args.getBoolean("is_home_activated", false);
        } else {
            onboardingFlow = false;
        }
        activationModel = PhoneSettingsCache.getInstance()
                .getSettings(number);
        // `dialing` reflects whether home roaming is already active; if the settings are missing,
        // it keeps whatever value it had before.
        if(activationModel != null)
            dialing = activationModel.isRoamingHomeActive();

        // The do-it-later button shows only during onboarding while home roaming is off; for
        // example, onboarding with home roaming active hides it.
        if (onboardingFlow && !dialing) {
            doItLaterButton.setVisibility(View.VISIBLE);
            doItLaterButton.setText(getString(R.string.do_it_later));
        } else {
            doItLaterButton.setVisibility(View.GONE);
        }

        if (homeActivated2) {
            activateButton.setText(R.string.home_activated_rm_itrntnl_btn_txt);
        }
    }
    /**
     * Ignores broadcasts while `schedulerRunning` is set. Otherwise it marks the current step
     * done, stores the "result1" flag, and then either parses the final result or dials the next
     * step.
     */
    public BroadcastReceiver ussdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (schedulerRunning) {
                if (Engine.loggingEnabled)
                    Log.d(LOG_TAG, "Returning from ussdBroadcasrReceiver");
                return;
            }
            // A `dialIndex` of -1 means a single code, stored under key 0, which matches how
            // `startActivation` fills `stepStatus`.
            if(stepStatus != null)
                stepStatus.put(dialIndex == -1 ? 0 : dialIndex, true);
            String result = intent.getStringExtra("result");
            activationStatus = intent.getBooleanExtra("result1", false);
            if (Engine.loggingEnabled) {
                Log.d(LOG_TAG, " ussdBroadcasrReceiver onReceive !!!!!!!!!!!!!!!!!: "
                        + intent.getStringExtra("result") + "  "
                        + activationStatus);
                Log.d(LOG_TAG, " ussdBroadcasrReceiver onReceive : "
                        + intent.getStringExtra("result"));
            }
            dismissProgress();

            // Both the single-code case (-1) and the last of several steps parse the result. With
            // the code "a;b;c", `dialStepCount` is 3: broadcasts at index 0 and 1 move on to the
            // next dial, and the broadcast at index 2 is parsed. An empty result is only logged
            // and nothing more happens.
            if (dialIndex == -1) {
                if (!TextUtils.isEmpty(result)) {
                    resultReceived = true;
                    parseLinguaJson(result);
                } else {
                    Log.d(LOG_TAG," ussdBroadcasrReceiver onReceive Result is empty ");
                }
            } else if (dialIndex == dialStepCount - 1) {
                if (!TextUtils.isEmpty(result)) {
                    resultReceived = true;
                    parseLinguaJson(result);
                } else {
                    Log.d(LOG_TAG," ussdBroadcasrReceiver onReceive Result is empty ");
                }
            } else {
                // The index is increased before dialing, so the broadcast for the next step finds
                // the new index.
                dialIndex++;
                dialWithAccessibility(dialIndex, currentAction,  activationStatus);
            }

        }
    };

    @Override
    protected void handleSimState(boolean supportsUssd) {
        // The carrier record for the number is dereferenced without a null check, so a carrier
        // record must exist for the number.
        CarrierResp carrierResp = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(number);
        Log.d(LOG_TAG, "Carrier Data "+carrierResp.getCountry_code() + "   " + carrierResp.getNetwork_id() +"   " +  carrierResp.getVsms_node_id());
        // Only a carrier whose country code, node id and network id all equal these exact values
        // gets the roaming-charge dialog first; activation then starts only from its positive
        // button. Any other carrier starts activation at once.
        if(carrierResp.getCountry_code().equalsIgnoreCase("001") && carrierResp.getVsms_node_id() == 1
                && carrierResp.getNetwork_id().equalsIgnoreCase("05")) {
            dialog = ReachMeCommonUtils.showRoamingChargeDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialog!=null)
                        dialog.dismiss();
                    startActivation();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialog!=null)
                        dialog.dismiss();
                }
            });
        } else {
            startActivation();
        }
    }

    /**
     * Held in a field so both click handlers of the charge dialog can dismiss it.
     */
    Dialog dialog = null;

    /**
     * With `hlrEnabled`, a forward request of type "I" is sent along with the home-roaming state.
     * Otherwise the USSD code for "UnActi" is selected and split on ';' into dial steps. For
     * example, "x;y" gives `dialStepCount` 2, `dialIndex` 0 and keys 0 and 1 set to false. A
     * single code "x" gives -1 for both values and one key, 0.
     */
    private void startActivation(){
        if (hlrEnabled) {
            requestForwardActivation("I", activationModel.isRoamingHomeActive());
        } else {
            boolean supportsUssd = hasValidUssd();
            if (supportsUssd) {
                selectUssdForAction("UnActi");
                if (!TextUtils.isEmpty(ussdCode)
                        && ussdCode.contains(";")) {
                    String[] tempUssd = ussdCode.split(";");
                    dialStepCount = tempUssd.length;
                } else {
                    dialStepCount = -1;
                }
                // A new map on every attempt, so step results from an earlier run do not carry
                // over.
                stepStatus = new HashMap<Integer, Boolean>();
                if (dialStepCount != -1) {
                    dialIndex = 0;
                    for (int i = 0; i < dialStepCount; i++) {
                        stepStatus.put(i, false);
                    }
                } else {
                    dialIndex = -1;
                    stepStatus.put(0, false);
                }
                // The current `dialIndex` is passed in so dialing begins at the first step, or at
                // the single code when the index is -1.
                showSimPresentDialog("UnActi", activationStatus,null,
                        dialIndex);
            } else {
                openSimNotPresent("UnActi", activationStatus);
            }
        }
    }

    @Override
    public void onNoUssdAvailable(boolean fallback) {
    }

    @Override
    public void openHelpChat() {
        // Opens the activated screen with the number and the final status, then closes this
        // screen.
        Intent intent = new Intent(WelravoApp.getAppContext(), InternationalRoamingActivated.class);
        intent.putExtra("number", number);
        intent.putExtra("status", activationStatus);
        // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target on to the new
        // activity, so after `finish` the original caller receives the result from the new screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    public void hideActionBar() {
        IntentFilter intentFilterUssdResponse = new IntentFilter();
        intentFilterUssdResponse.addAction(".ussd");
        LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).registerReceiver(ussdReceiver, intentFilterUssdResponse);
    }

    /**
     * `i` and `intent` are the same launching intent. When it carries "actiType", it is returned
     * with RESULT_OK and "actiResult" defaults to true; otherwise the result is RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        if (intent.hasExtra("actiType")) {
            Intent i = getIntent();
            i.putExtra("actiType", intent.getStringExtra("actiType"));
            i.putExtra("actiResult",
                    intent.getBooleanExtra("actiResult", true));
            setResult(RESULT_OK, i);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activate_vm_btn:
                // State is reset before each new roaming check so values from an earlier attempt
                // are not reused.
                resetState();
                openMyChannels();
                break;
            case R.id.do_it_later:
                openZambiaRoaming();
                break;
            case R.id.lrn_more:
                openLogin();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_activation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Undoes the receiver registration made in `setupViews` and releases any custom tabs binding.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).unregisterReceiver(ussdReceiver);
        if (reachMeHelper != null)
            reachMeHelper.unbindCustomTabsService();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_settings_help:
                showMissedCallHelp(true);
                break;
            case android.R.id.home:
                // The toolbar home button goes through `onBackPressed`, so the activity result is
                // set the same way as for the system back key.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * `isSuccessfulResult` decides the branch. On success, analytics are sent with the last two
     * flags false and `logAnalyticsEvent` runs. Then onboarding opens
     * `OnBoardingActivatedActivity` with the title, status and `url`, and the other path opens
     * `InternationalRoamingActivated` through `openHelpChat`. On failure, analytics carry the
     * home-roaming and voicemail flags, and both modes call `openHowToDeactivate`. Analytics are
     * skipped when no cached settings exist, but navigation still happens.
     */
    public void parseLinguaJson(String result) {
        boolean hasRoamingForwardFlow = isSuccessfulResult(result);
        if (onboardingFlow) {
            if (hasRoamingForwardFlow) {
                LineSettings lineSettings = PhoneSettingsCache
                        .getInstance().getSettings(number);
                if(lineSettings != null)
                AnalyticsEvents.sendReachMeActivationEvent(number,carrier,simPresent,true,true,
                        ussdCode, lastDialedCode, lineSettings.isRoamingIntlActive(), lineSettings.isRoamingHomeActive(),
                        lineSettings.isVoicemailActive(), activationStatus, false, false);
                logAnalyticsEvent(number, activationStatus, false, false);
                Intent intent = new Intent(this, OnBoardingActivatedActivity.class);
                intent.putExtra("from", getString(R.string.reachme_international));
                intent.putExtra("status", activationStatus);
                intent.putExtra("url", url);
                startActivity(intent);
                finish();
            } else {
                LineSettings lineSettings = PhoneSettingsCache
                        .getInstance().getSettings(number);
                if(lineSettings != null)
                AnalyticsEvents.sendReachMeActivationEvent(number,carrier,simPresent,true,false,
                        ussdCode, lastDialedCode, lineSettings
                        .isRoamingIntlActive(), lineSettings
                        .isRoamingHomeActive(), lineSettings
                        .isVoicemailActive(), activationStatus, lineSettings
                        .isRoamingHomeActive(), lineSettings
                        .isVoicemailActive());
                openHowToDeactivate();
            }
        } else {
            if (hasRoamingForwardFlow) {
                LineSettings lineSettings = PhoneSettingsCache
                        .getInstance().getSettings(number);
                if(lineSettings != null)
                AnalyticsEvents.sendReachMeActivationEvent(number,carrier,simPresent,true,true,
                        ussdCode, lastDialedCode, lineSettings.isRoamingIntlActive(), lineSettings.isRoamingHomeActive(),
                        lineSettings.isVoicemailActive(), activationStatus, false, false);
                logAnalyticsEvent(number, activationStatus, false, false);
                openHelpChat();
            } else {
                LineSettings lineSettings = PhoneSettingsCache
                        .getInstance().getSettings(number);
                if(lineSettings != null)
                AnalyticsEvents.sendReachMeActivationEvent(number,carrier,simPresent,true,false,
                        ussdCode, lastDialedCode, lineSettings
                        .isRoamingIntlActive(), lineSettings
                        .isRoamingHomeActive(), lineSettings
                        .isVoicemailActive(), activationStatus, lineSettings
                        .isRoamingHomeActive(), lineSettings
                        .isVoicemailActive());
                openHowToDeactivate();
            }
        }
    }

    @Override
    void onActivationResult(boolean forwardActiCode, boolean onboardingFlow) {
    }

    /**
     * Always dismisses the progress shown by `openMyChannels`. A failed check shows a toast. A
     * roaming user goes straight to `resumeActivation(false)`. A user who is not roaming first
     * sees a warning with the country name from the configuration, and only the positive button
     * resumes activation, with true.
     */
    private class RoamingCheckCallback implements RoamingCallback {
        @Override
        public void onRoamingChecked(boolean isSuccess, boolean isUserRoaming) {
            dismissProgress();
            if (isSuccess) {
                if (isUserRoaming) {
                    resumeActivation(false);
                } else {

                    RoamingUtils.RoamingDialogListener dialogCallback = new ResumeActivationListener(true);
                    RoamingUtils.showRoamingDialog(InternationalRoamingActivation.this, getString(R.string.you_r_still), R.drawable.ic_home_label, ConfigurationReader.getInstance()
                                    .getIpApiCountryName(), getString(R.string.not_roam_warn_msg_free), getString(R.string.enable_voicemail_proceed),
                            getString(R.string.reminder_me_later), dialogCallback);
                }
            } else {
                showToast(getString(R.string.user_roam_check_fail), Gravity.CENTER, false, Toast.LENGTH_LONG);
            }
        }
    }


    /**
     * The flag is fixed when the listener is created and becomes `pendingVoicemailSave` through
     * `resumeActivation`; the negative button leaves the activation stopped.
     */
    private class ResumeActivationListener implements RoamingUtils.RoamingDialogListener{

        boolean retryOnConfirm;

        ResumeActivationListener(boolean onConfirm) {
            this.retryOnConfirm = onConfirm;
        }

        @Override
        public void onPositiveClick(DialogInterface dialog, int id) {
            resumeActivation(retryOnConfirm);
        }

        @Override
        public void onNegativeClick(DialogInterface dialog, int id) {

        }
    }
}
