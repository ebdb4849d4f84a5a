/*
 * Changes call forwarding for one phone number. It picks a carrier USSD code for an action tag,
 * dials it on a SIM the user chooses, then learns the outcome from the user or from a server
 * event. initData reads the intent, loads the carrier's codes in loadData, fetches the reply-text
 * filter and registers a call-state listener. showSimPresentDialog or openSimNotPresent then
 * select the code through selectUssdForAction before dialWithAccessibility and showSimChooser dial
 * it. A code split by ';' is dialled one part at a time, tracked by dialIndex and dialStepCount,
 * and retryUssd, retryAfterDelay and scheduleStepCheck either dial the next part or ask the user
 * to confirm. Confirmed outcomes are logged and routed by onActionConfirmed, while server replies
 * to requestForwardActivation and deactivateUssd arrive in handleEvent.
 */
package com.welravo.instavoice.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.snackbar.Snackbar;
import com.welravo.instavoice.BaseActivity;
import com.welravo.reachme.activity.HowToDeactivateActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.Personalisation;
import com.welravo.instavoice.R;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.appcore.CarrierHelper;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.SettingsModel;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.respbeans.CallFrwdStatusResp;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.respbeans.VoiceMailSettingResp;
import com.welravo.instavoice.service.ActivationTextLoadTask;
import com.welravo.instavoice.service.IvAcssbilityService;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.settings.model.NumberFilter;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CustomTabsLauncher;
import com.welravo.reachme.utils.ReachMeCommonUtils;
import com.welravo.reachme.utils.TelephonyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply onNoUssdAvailable, handleSimState, openHelpChat and onActivationResult. This
 * base class owns code selection, dialling, retries and result routing, and the static fields
 * below are shared by every instance of it and of its subclasses.
 */
public abstract class BaseActivationActivity extends BaseActivity {

    /**
     * Filled from the "number" intent extra in getIntentInfo. Because it is static, the number of
     * the screen that read its intent last is the one used for cache lookups, analytics and the
     * extras passed to later screens.
     */
    public static String number=null;
    /**
     * hlrEnabled is set only in loadData, from the carrier JSON. accessibilityEnabled is set in
     * dialWithAccessibility. Before Android O, showSimChooser reads accessibilityEnabled to choose
     * between retryAfterDelay and scheduleStepCheck.
     */
    public boolean hlrEnabled = false,accessibilityEnabled = false;
    /**
     * loadData fills these from the carrier keys acti_cnf, deacti_cnf, acti_uncf, deacti_both and
     * deacti_uncf. ussdCode holds the code chosen for the current action and starts as the
     * deacti_uncf value. Any of them may contain several parts separated by ';' (see getUssdPart).
     */
    String ussdCode = null, activateUnconditionalUssd = null, deactivateBothUssd = null,
            activateConditionalUssd = null, deactivateConditionalUssd = null,  switchToHomeUssd = null;
    Handler handler = new Handler();
    /**
     * Posted 10 seconds after each server request. A reply in handleEvent removes it first. If no
     * reply comes, it dismisses the progress dialog so the screen does not stay blocked.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                dismissProgress();
            }
            handler.removeCallbacks(timeoutRunnable);
        }
    };
    /**
     * Cleared by dialUssdCode before every dial, and sent with each activation analytics event.
     */
    public static String lastDialedCode = null;
    private final static String TAG = BaseActivationActivity.class.getSimpleName();
    /**
     * Set to the mode of each outgoing request, then overwritten by the mode in a synchronous 165
     * reply. finishWithHlrResult maps "H" to homeR and "I" to intlR.
     */
    private static String lastAction = null;
    private CallStateListener callStateListener ;
    /**
     * Built by parseLinguaJson for the device locale: blocked strings come from "erasure" and
     * allowed strings from "successfull". It is null when the locale is missing or the JSON fails
     * to parse, and isSuccessfulResult then falls back to the built-in success strings.
     */
    public static NumberFilter linguaFilter = null;
    /**
     * The USSD reply texts the accessibility service judges by: allowed are erasure texts, blocked
     * are success texts (the reverse of linguaFilter).
     */
    public static NumberFilter numberFilter = null;

    /**
     * Body text of the congratulation dialog. A tag that matches no branch there leaves the
     * previous text in place.
     */
    String message;
    /**
     * alertDialog5 holds the most recent confirmation, support or congratulation dialog. Their
     * click listeners dismiss whatever this field holds when the click happens.
     */
    Dialog alertDialog5,linkDialog;
    /**
     * Read only in onActionConfirmed. There, a non-null context that is not the matching
     * activation screen stops navigation when the mode is already active.
     */
    protected Context context;
    CustomTabsLauncher linkOpener;
    protected String url;
    View.OnClickListener positiveListener,negativeListener;


    /**
     * Set when the user agrees to open accessibility settings and cleared when the service is
     * found on. Here it is only written to the log in onResume.
     */
    boolean accessibilityRequested = false;

    /**
     * Which ';'-separated part of ussdCode to dial next; -1 means the whole code is dialled as
     * one. The retry paths advance it until it reaches dialStepCount - 1, the last part.
     */
    protected int dialIndex = -1;
    /**
     * True when the selected code contains no '#'. selectUssdForAction sets it, and dialUssdCode
     * sets it again. It enables the 5-second confirmation in scheduleDialog and the retry in
     * onResume, and it stops the pre-O retry schedulers and the O+ USSD-response path.
     */
    protected boolean directDial = false;
    /**
     * From the "carrier" intent extra. It is passed to analytics and to the screens opened later.
     */
    protected String carrier = "";
    /**
     * When true, confirming CnActi or UnActi opens the onboarding success screen instead of the
     * roaming result screen.
     */
    protected boolean onboardingFlow = false;
    protected boolean activationPending = false;
    /**
     * When true, confirming vm_acti opens no screen.
     */
    protected boolean vmDialed = false;
    /**
     * Passed to the onboarding success screen. In showMissedCallHelp, when true, the help prompt
     * opens the bundle list instead of showing help text.
     */
    protected boolean homeActivated = false;
    /**
     * Maps step 0 or 1 to whether scheduleStepCheck already advanced past it. resetState replaces
     * it with an empty map; keys other than 0 and 1 are ignored.
     */
    protected HashMap<Integer, Boolean> stepStatus;
    /**
     * Number of parts in a multi-part code, or -1 for a single code. dialUssdCode uses it for the
     * "n of m" toast, and the retry paths compare dialIndex against dialStepCount - 1.
     */
    protected int dialStepCount = -1;
    /**
     * Action tag such as "CnActi", "UnDActi", "vm_acti" or "Swtch_To_Home". openSimNotPresent and
     * showSimPresentDialog set it, and the retry paths read it when they ask for confirmation.
     */
    protected String currentAction = "";

    /**
     * Set true when a scheduled step check runs and false by resetState. It is volatile so reads
     * from other threads see the latest value.
     */
    protected volatile boolean schedulerRunning = false;
    protected boolean dialing = false;
    /**
     * On a successful 165 reply this value is stored in the configuration. It is then cleared
     * whether or not the reply succeeded.
     */
    protected boolean pendingVoicemailSave = false;
    /**
     * True after deactivateUssd and false after requestForwardActivation. handleEvent reads it to
     * choose the analytics flags, the result direction and whether to finish on a status update.
     */
    private boolean deactivating = false;
    /**
     * Set by CallStateListener when a call goes from off-hook back to idle. onResume then retries
     * once and clears it.
     */
    boolean returnedFromCall = false;

    /**
     * Receives the delayed message sent 30 seconds after an async reply. It dismisses the progress
     * dialog if it is showing and drops the reference.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = null;
            }
        }
    };


    /**
     * True between onStart and onDestroy. scheduleDialog checks it so a delayed dialog never opens
     * on a destroyed screen.
     */
    private boolean isActive = true;
    /**
     * The user's SIM choice, first set from hasSim in showSimPresentDialog and then changed by the
     * radio group. loadData passes it to CarrierHelper with whatever value it has when initData
     * runs.
     */
    boolean simPresent = false;
    RadioGroup simSelectGroup;
    Dialog dualSimDialog = null;
    Dialog cdmaDialog = null;
    Dialog accessibilityDialog = null;

    TelephonyManager telephonyManager;



    /**
     * Expects ussdCode to be non-null. A code without '#', for example "*123", gets the CDMA-style
     * confirmation; a code such as "*123#" gets the GSM-style one.
     */
    private void showActivationDialog(final String currentAction) {

        if (!this.ussdCode.contains("#")) {
            // show cdma dialog

            showCdmaNoDialog(currentAction);

        } else {
            showGsmNoDialog(currentAction);
        }


    }


    /**
     * Asks for confirmation 5 seconds after a pre-O dial. Only showSimChooser calls it. The dialog
     * appears only for a non-empty tag, a direct-dial code, no accessibility service, and a screen
     * that is active and not finishing.
     */
    private void scheduleDialog(final String currentAction) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                // Only logs; the decision to show the dialog is made in the block below.
                if (BaseActivationActivity.this != null && BaseActivationActivity.this.isActive) {

                    Log.d(TAG, " showDialogs : " + directDial
                    );

                }
                // The outer if guards only the inner if; the log above runs either way.
                if (!TextUtils.isEmpty(currentAction))
                    if (!accessibilityEnabled && directDial && isActive && !isFinishing()) {
                        showActivationDialog(currentAction);
                    }
            }
        }, 5000);

    }

    /**
     * Asks whether the dialled code worked. Yes logs success. Activation tags then show a
     * congratulation step, and other tags go straight to onActionConfirmed. No logs failure and
     * offers support with GSM wording. Nothing is shown once the screen is finishing.
     */
    private void showGsmNoDialog(final String currentAction) {
        positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog5.dismiss();

                logActivationSuccess(currentAction);
                // Only plain activations (CnActi, UnActi, vm_acti) get the congratulation step;
                // switch and deactivation tags navigate at once.
                if (currentAction == "CnActi" || currentAction == "UnActi" || currentAction == "vm_acti") {
                    showCongratulationDialog(currentAction);
                }else {
                    onActionConfirmed(currentAction);
                }
            }
        };
        negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog5.dismiss();
                logActivationResult(currentAction, false);
                showContactSupportDialog(currentAction, false);

            }
        };

        String title = getResources().getString(R.string.gsm_no_title);
        String description = getResources().getString(R.string.gsm_no_message);

        // Deactivation tags replace the question text so it asks about turning forwarding off
        // rather than on.
        if (currentAction == "CnDeActi" || currentAction == "UnDActi" || currentAction == "vm_deacti") {
            description = getResources().getString(R.string.deacti_gsm_no_message);
        }
        if (!isFinishing()) {
            alertDialog5 = ReachMeCommonUtils.showSimNotPresentDialog(BaseActivationActivity.this,title,description,positiveListener,negativeListener,0);
        }

    }


    /**
     * Maps the tag to one of three mode flags, reports it with the dialled codes and the line's
     * cached state, and on success stores the flags. For example, UnActi succeeding stores (true,
     * false, false). The analytics call is skipped when the line has no cached settings, but the
     * stored flags are still written. Unknown tags do nothing.
     */
    private void logActivationResult(String currentAction, boolean bResult) {
        LineSettings oPhoneLine = PhoneSettingsCache.getInstance().getSettings(BaseActivationActivity.number);

        switch (currentAction) {
            // Home-style tags set the second flag.
            case "CnActi":
            case "Swtch_To_Home":
                if (oPhoneLine != null)
                    AnalyticsEvents.sendReachMeActivationEvent(BaseActivationActivity.number, this.carrier, false, true, bResult, ussdCode, lastDialedCode, oPhoneLine.isRoamingIntlActive(),
                            oPhoneLine.isRoamingHomeActive(), oPhoneLine.isVoicemailActive(), false, true, false);

                if (bResult)
                    ReachMeCommonUtils.setRoamingSettings(BaseActivationActivity.number, false, true, false);
                break;
            // Every deactivation tag reports activation false and, on success, clears all three
            // flags.
            case "CnDeActi":
            case "UnDActi":
            case "vm_deacti":
                if (oPhoneLine != null)
                    AnalyticsEvents.sendReachMeActivationEvent(BaseActivationActivity.number, this.carrier, false, false, bResult, this.ussdCode, lastDialedCode, oPhoneLine.isRoamingIntlActive(),
                            oPhoneLine.isRoamingHomeActive(), oPhoneLine.isVoicemailActive(),false, false, false);


                if (bResult)
                    ReachMeCommonUtils.setRoamingSettings(BaseActivationActivity.number, false, false, false);
                break;
            // Voicemail tags set the third flag.
            case "vm_acti":
            case "Swtch_To_VM":
                if (oPhoneLine != null)
                    AnalyticsEvents.sendReachMeActivationEvent(BaseActivationActivity.number, this.carrier, false, true, bResult, this.ussdCode, lastDialedCode, oPhoneLine.isRoamingIntlActive(),
                            oPhoneLine.isRoamingHomeActive(), oPhoneLine.isVoicemailActive(), false, false, true);

                if (bResult)
                    ReachMeCommonUtils.setRoamingSettings(BaseActivationActivity.number, false, false, true);
                break;
            // International tags set the first flag.
            case "UnActi":
            case "Swtch_To_Intl":
                if (oPhoneLine != null)
                    AnalyticsEvents.sendReachMeActivationEvent(BaseActivationActivity.number, this.carrier, false, true, bResult, ussdCode, lastDialedCode, oPhoneLine.isRoamingIntlActive(),
                            oPhoneLine.isRoamingHomeActive(), oPhoneLine.isVoicemailActive(),true, false, false);

                if (bResult)
                    ReachMeCommonUtils.setRoamingSettings(BaseActivationActivity.number, true, false, false);
                break;
        }
    }

    /**
     * Reads the secure settings. When ACCESSIBILITY_ENABLED is 1, it walks the ':'-separated list
     * of enabled services looking for this app's service name, "package/canonical class name",
     * compared case-insensitively. A missing setting leaves the value 0, so the result is false.
     */
    private boolean isAccessibilityEnabled() {
        Context mContext = WelravoApp.getAppContext();
        int accessibilityEnabled = 0;
        final String service = "com.welravo.instavoice" + "/" + IvAcssbilityService.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.d(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.d(TAG, "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.d(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.d(TAG, "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.d(TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.d(TAG, "***ACCESSIBILITY IS DISABLED***");
        }
        return false;
    }


    /**
     * The yes button opens missed-call help in prompt mode, and the no button only closes the
     * dialog. The description depends on the CDMA flag and on whether the tag is a deactivation.
     */
    private void showContactSupportDialog(final String currentAction, boolean isCdma) {

        positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog5.dismiss();
                showMissedCallHelp(true);
            }
        };
        negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog5.dismiss();
            }
        };

        String title = getResources().getString(R.string.cntct_sprt);

        // isCdma picks the CDMA or the GSM pair of texts, and within each pair CnDeActi, UnDActi
        // and vm_deacti get the deactivation text.
        String description = isCdma ? (currentAction != "CnDeActi" && currentAction!="UnDActi" && currentAction != "vm_deacti" ? getResources().getString(R.string.cntct_sprt_msg_cdma) : getResources().getString(R.string.cs_deactivation_cdma)) : (currentAction != "CnDeActi" && currentAction!="UnDActi" && currentAction != "vm_deacti" ? getResources().getString(R.string.cntct_sprt_msg) : getResources().getString(R.string.cs_deactivation));
        alertDialog5 = ReachMeCommonUtils.showSimNotPresentDialog(BaseActivationActivity.this,title,description,positiveListener,negativeListener,2);
    }


    // True when a USSD code is set and it contains no '#'
    protected boolean hasValidUssd() {


        if (ussdCode != null && !ussdCode.contains("#")) {
            return true;
        }
        return false;

    }

    /**
     * Uses the application-wide telephony service so onResume can tell when a dialled code's call
     * has ended. onDestroy unregisters the listener.
     */
    private void initTelephonyListener() {
        callStateListener = new CallStateListener();
        telephonyManager = (TelephonyManager) WelravoApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Starts an async task that fetches the reply-text table from the configured server. The task
     * delivers its result to onLanguageDownloaded.
     */
    private void downloadLanguage() {

        if (Engine.DEBUG) {
            Log.d(TAG, " startDownloadLanguage : " + ConfigurationReader.getServerUrl());

        }

        ActivationTextLoadTask activationTextLoadTask = new ActivationTextLoadTask(ConfigurationReader.getServerUrl() + "/vobolo/lingua.txt", this);
        activationTextLoadTask.execute();
    }

    /**
     * Looks up the locale string as a top-level key. For example, with locale en_US,
     * {"en_US":{"erasure":["x"],"successfull":["y"]}} gives blocked ["x"] and allowed ["y"]; a
     * file keyed only by "en" gives null. A missing array throws JSONException, which also leaves
     * the filter null.
     */
    private void parseLinguaJson(String linguaResult) {
        if (TextUtils.isEmpty(linguaResult))
            return;

        try {
            JSONObject jsonObj = new JSONObject(linguaResult);
            Locale local = Locale.getDefault();

            String language = local.toString();
            if (jsonObj.has(language)) {
                JSONObject localObj = jsonObj.getJSONObject(language);
                linguaFilter = new NumberFilter();

                JSONArray erasureArray = localObj.getJSONArray("erasure");
                ArrayList<String> filters = new ArrayList<>();
                for (int i = 0; i < erasureArray.length(); i++) {
                    filters.add(erasureArray.getString(i));
                }
                linguaFilter.setBlockedNumbers(filters);

                JSONArray successFullArray = localObj.getJSONArray("successfull");
                ArrayList<String> successFullNumber = new ArrayList<>();
                for (int i = 0; i < successFullArray.length(); i++) {
                    successFullNumber.add(successFullArray.getString(i));
                }

                linguaFilter.setAllowedNumbers(successFullNumber);

                Log.d(TAG, "updateLinguaObj : updateLinguaObj : " + linguaFilter.getBlockedNumbers() + "  " + linguaFilter.getAllowedNumbers());
            } else {
                linguaFilter = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            linguaFilter = null;
        }
    }

    /**
     * Routes a confirmed outcome. Activations and switches open the result or voicemail screen.
     * Deactivations return RESULT_OK with actiResult false and finish. For CnActi and UnActi,
     * navigation stops if that mode is already active and a context that is not the matching
     * activation screen is set.
     */
    private void onActionConfirmed(String currentAction) {
        LineSettings modelPhoneLine = PhoneSettingsCache.getInstance().getSettings(number);
        switch (currentAction) {
            case "Swtch_To_Home":
                openHomeRoaming();
                break;
            case "CnActi":
                if (modelPhoneLine != null) {
                    if (modelPhoneLine.isRoamingHomeActive()) {
                        if (context != null && !(context instanceof HomeRoamingActivationActivity)) {
                            return;
                        }
                    }
                }
                if (onboardingFlow) {
                    openHomeActivated();
                }else {
                    openHomeRoaming();
                }
                break;
            case "CnDeActi":
            case "UnDActi":
                Intent intent = new Intent();
                // CnDeActi reports "homeR"; UnDActi reports "intlR".
                intent.putExtra("actiType", currentAction != "CnDeActi" ? "intlR" : "homeR");
                intent.putExtra("actiResult", false);
                setResult(RESULT_OK, intent);
                finish();
                break;

            case "Swtch_To_Intl":
                openInternationalRoaming();
                break;
            case "UnActi":
                if (modelPhoneLine != null && modelPhoneLine.isRoamingIntlActive()) {
                    if (context != null && !(context instanceof InternationalRoamingActivation)) {
                        return;
                    }
                }

                if (onboardingFlow) {
                    openInternationalActivated();
                } else {
                    openInternationalRoaming();
                }
                break;
            case "Swtch_To_VM":
                openVoicemail();
                break;
            case "vm_acti":
                // When vmDialed is set, the voicemail screen is not opened again.
                if (!vmDialed)
                    openVoicemail();
                break;
            case "vm_deacti":
                // vm_deacti returns the voicemail type with actiResult false, like the other
                // deactivations.
                intent = new Intent();
                intent.putExtra("actiType", "vm_acti");
                intent.putExtra("actiResult", false);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private void logActivationSuccess(String currentAction) {
        logActivationResult(currentAction, true);

    }

    /**
     * Congratulation step after a confirmed activation. The positive button continues to
     * onActionConfirmed, and the negative button only closes the dialog, leaving this screen open.
     */
    private void showCongratulationDialog(final String currentAction) {
        positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog5.dismiss();
                onActionConfirmed(currentAction);
            }
        };
        negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog5.dismiss();
            }
        };
        String title = getResources().getString(R.string.congratulation);

        if (currentAction == "Swtch_To_Intl" || currentAction == "UnActi") {
            message = getString(R.string.congratulation_msg);
        } else if (currentAction == "Swtch_To_Home" || currentAction == "CnActi") {
            message = getString(R.string.congrats_voicemail);
        } else if (currentAction == "Swtch_To_VM"||currentAction == "vm_acti") {
            message = getString(R.string.congrats_voicemail);
        }else if (currentAction == "UnDActi"){
            message = getString(R.string.str_for_international);
        }else if(currentAction == "CnDeActi"){
            message = getString(R.string.str_for_home_deactivate);
        }else if (currentAction == "vm_deacti"){
            message = getString(R.string.str_for_vm);
        }

        alertDialog5 = ReachMeCommonUtils.showSimNotPresentDialog(BaseActivationActivity.this,title,message,positiveListener,negativeListener,1);
    }


    /**
     * Overwrites the static number with this screen's extra. A missing "url" extra clears url, so
     * the url forwarded to the result screens is always the current intent's value.
     */
    public void getIntentInfo() {
        number = getIntent().getStringExtra("number");
        carrier = getIntent().getStringExtra("carrier");
        if (getIntent().getStringExtra("url") != null)
            url = getIntent().getStringExtra("url");
        else {
            url = null;
        }

        if (Engine.DEBUG) {
            Log.d(TAG, " getIntentInfo() : " +number);
        }
    }
    /**
     * Clears the retry flags and gives scheduleStepCheck a fresh, empty step map.
     */
    protected void resetState() {
        retryScheduled = false;
        schedulerRunning = false;
        stepStatus = new HashMap<>();
    }
    public boolean hasSim() {
         return Common.isSimReady(getApplicationContext());
     }

    /**
     * Needs number. It loads the carrier record, parses its ussd_string JSON and asks
     * CarrierHelper for each code. Any exception leaves the codes as they were, null on first
     * load.
     */
    public void loadData() {
        SettingsModel settingsModel = Engine.getInstance().getSettingsModel();

        if (!TextUtils.isEmpty(number)) {


           CarrierResp carrierResp = settingsModel.loadCarrier(number);

           String val= null;
           if(carrierResp != null) {
               val= carrierResp.getUssd_string();
           }

            if (Engine.DEBUG) {
                Log.d(TAG, " loadData() : " + val);
            }

            if (!TextUtils.isEmpty(val)) {

                try {
                    JSONObject jsonUssdstr = new JSONObject(val);
                    // Checked in the raw text first, because getBoolean throws on a missing key
                    // and the catch would then skip every code lookup below.
                    if (val.contains("is_hlr_callfwd_enabled")) {
                        hlrEnabled = jsonUssdstr.getBoolean("is_hlr_callfwd_enabled");
                        if (Engine.DEBUG) {
                            Log.d(TAG, " Is HLR Enabled ------------------------- " + hlrEnabled);
                        }
                    }



                     CarrierHelper carrierHelper = new CarrierHelper();
                    if (Engine.DEBUG) {
                        Log.d(TAG, " Ussd String for Carrie : " +carrierResp);
                    }

                    activateConditionalUssd = carrierHelper.getUssdValue(carrierResp,
                            "acti_cnf", WelravoApp.getAppContext(), simPresent, number);
                    deactivateConditionalUssd = carrierHelper.getUssdValue(carrierResp, "deacti_cnf", WelravoApp.getAppContext(), simPresent, number);
                    activateUnconditionalUssd = carrierHelper.getUssdValue(carrierResp, "acti_uncf", WelravoApp.getAppContext(), simPresent, number);
                    deactivateBothUssd = carrierHelper.getUssdValue(carrierResp, "deacti_both", WelravoApp.getAppContext(), simPresent, number);
                    switchToHomeUssd = carrierHelper.getUssdValue(carrierResp, "deacti_uncf", WelravoApp.getAppContext(), simPresent, number);
                    // Until an action is chosen, the deacti_uncf code is the selected one.
                    ussdCode = switchToHomeUssd;



                    if (Engine.DEBUG) {
                        Log.d(TAG, " Ussd String ussdDialConditionalActivate ------------------------- " + activateConditionalUssd);
                        Log.d(TAG, " Ussd String ussdDialConditionalDeactivate ------------------------- " + deactivateConditionalUssd);
                        Log.d(TAG, " Ussd String ussdDialUnconditionalActivate------------------------- " + activateUnconditionalUssd);
                        Log.d(TAG, " Ussd String ussdDialUnConditionalDeactivate------------------------- " + deactivateBothUssd);
                        Log.d(TAG, " Ussd String ussdDialSwitchToHome------------------------- " + switchToHomeUssd);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        }
    }

    /**
     * Runs from onResume after a direct-dial call ends. With a single code, or at the last part,
     * it asks for CDMA-style confirmation; otherwise it dials the next part. For example, with
     * dialStepCount 2 and dialIndex 0, it dials part 1. Coming back after part 1, it asks for
     * confirmation.
     */
    protected void retryUssd() {
        dismissProgress();
    if (dialIndex == -1) {
            showCdmaNoDialog(currentAction);
        } else {
            if (dialIndex == dialStepCount - 1) {
                showCdmaNoDialog(currentAction);
            } else {
                dialIndex += 1;
                showSimChooser(ussdCode, dialIndex, currentAction);
            }
        }
    }

    /**
     * Used on the pre-O path when no accessibility service reads replies. At the last or only
     * part, it asks for confirmation after 2 s; otherwise it advances and dials the next part
     * after 1 s. For example, with dialStepCount 3 and dialIndex 0, part 1 is dialled a second
     * later.
     */
    protected  void retryAfterDelay(){
        if (dialIndex == -1 || dialIndex == dialStepCount - 1) {

            Handler retryOnFail = new Handler();
            retryOnFail.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGsmNoDialog(currentAction);
                }
            }, 2000);

        }else{
            dialIndex += 1;
            Handler retryOnFail = new Handler();
            retryOnFail.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSimChooser(ussdCode, dialIndex, currentAction);
                }
            }, 1000);


        }

    }
    /**
     * Waits 4 s after the first part and 2 s otherwise. It then acts on the first unhandled step 0
     * or 1 it finds: it marks the step, advances and dials the next part if one remains, or asks
     * for confirmation at the last or only part. For example, {0:false} with dialIndex 0 and
     * dialStepCount 2 dials part 1 after 4000 ms. A null map aborts; an empty map only sets
     * schedulerRunning.
     */
    protected void scheduleStepCheck() {
        final int delay = (dialIndex ==0) ? 4000 : 2000;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (stepStatus ==null) return;
                Set<Integer> stepsToCheck= stepStatus.keySet();
                schedulerRunning = true;
              for (Integer actionNo : stepsToCheck) {
                    if (actionNo == 0 && !stepStatus.get(actionNo)) {
                        if (dialIndex != -1 && dialIndex < dialStepCount - 1) {
                            stepStatus.put(actionNo, true);
                            dialIndex += 1;
                            showSimChooser(ussdCode, dialIndex, currentAction);

                            return;
                        }
                    }
                    if (actionNo == 0 && !stepStatus.get(actionNo)) {
                        if (dialIndex == -1 || dialIndex == dialStepCount - 1) {
                            showGsmNoDialog(currentAction);
                            return;
                        }
                    }
                  if (actionNo == 1 && !stepStatus.get(actionNo)) {
                      if (dialIndex < dialStepCount - 1) {
                          stepStatus.put(actionNo, true);
                          dialIndex += 1;
                          showSimChooser(ussdCode, dialIndex, currentAction);
                          return;
                      }
                  }

                  if (actionNo == 1 && !stepStatus.get(actionNo)) {
                      if (dialIndex == dialStepCount - 1) {
                          showGsmNoDialog(currentAction);
                          return;
                      }
                  }
                  if (Engine.DEBUG) {
                      Log.d(TAG, "Scheduler dismissed with count : " + dialIndex);
                  }
                }
            }
        }, delay);
    }

    /**
     * When true, showSimChooser does not start scheduleStepCheck. resetState clears it.
     */
    boolean retryScheduled = false;

    /**
     * Onboarding success screen for home mode. It finishes this screen so Back does not return to
     * the dialling flow.
     */
    public void openHomeActivated() {

        Intent intent = new Intent(this, OnBoardingActivatedActivity.class);
        intent.putExtra("from", getString(R.string.home_activated_title));
        intent.putExtra("staus", homeActivated);
        startActivity(intent);
        finish();
    }

    public void openInternationalActivated() {

        Intent intent = new Intent(this, OnBoardingActivatedActivity.class);
        intent.putExtra("from", getString(R.string.reachme_international));
        intent.putExtra("status", homeActivated);
        startActivity(intent);
        finish();
    }

    /**
     * FLAG_ACTIVITY_FORWARD_RESULT passes the next screen's result to whoever started this one.
     * That only works because this is a plain startActivity followed by finish.
     */
    public void openHomeRoaming() {
        Intent actvtnRsltsActivity = new Intent(WelravoApp.getAppContext(), HomeRoamingActivatedActivity.class);
        actvtnRsltsActivity.putExtra("number", number);
        actvtnRsltsActivity.putExtra("is_iternational_activated", true);
        actvtnRsltsActivity.putExtra("key_onboarding_flow", false);
        actvtnRsltsActivity.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        actvtnRsltsActivity.putExtra("url", url);
        startActivity(actvtnRsltsActivity);

        finish();
    }

    /**
     * International counterpart of openHomeRoaming, with the same result forwarding and finish.
     */
    public void openInternationalRoaming() {
        Intent actvtnRsltsActivity = new Intent(WelravoApp.getAppContext(), InternationalRoamingActivated.class);
        actvtnRsltsActivity.putExtra("number", number);
        actvtnRsltsActivity.putExtra("is_home_activated", true);
        actvtnRsltsActivity.putExtra("key_onboarding_flow", false);
        actvtnRsltsActivity.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        actvtnRsltsActivity.putExtra("url",url);

        startActivity(actvtnRsltsActivity);
        finish();
    }

    /**
     * Needs R.id.appbar_layout in the subclass layout. The message may wrap to four lines, and the
     * snackbar stays until OK is tapped.
     */
    public void showActivatedSnackbar() {
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.appbar_layout), getString(R.string.snk_bar_msg), Snackbar.LENGTH_INDEFINITE);

        TextView snackText = snackbar.getView().findViewById(R.id.snackbar_text);
        snackText.setMaxLines(4);
        snackbar.setAction(getString(R.string.okay), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });

        snackbar.show();


    }

    // Launch a voicemail related screen
    public void openVoicemail() {
        Intent actvtnRsltsActivity = new Intent(WelravoApp.getAppContext(), ReachMeVoiceMail.class);
        actvtnRsltsActivity.putExtra("number",number);
        actvtnRsltsActivity.putExtra("rm_vm_act",true);
        actvtnRsltsActivity.putExtra("is_iternational_activated", false);
        actvtnRsltsActivity.putExtra("key_onboarding_flow",false);
        actvtnRsltsActivity.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(actvtnRsltsActivity);
        finish();
    }

    /**
     * Shows the number in normalised form. Cancel is hidden, so the only choice is the activate
     * button, which closes the dialog and finishes the screen.
     */
    protected void showCdmaDialog() {

        String nationlaString = number;
        String formatted = Common.normalizePhoneNumber(this, nationlaString, nationlaString);
        String msg = getResources().getString(R.string.cdma_msg, formatted);
        cdmaDialog = ReachMeCommonUtils.showSwitchToHomeDialog(BaseActivationActivity.this,getResources().getString(R.string.app_name),msg);

        TextView cancel = cdmaDialog.findViewById(R.id.cancel);
        TextView activate = cdmaDialog.findViewById(R.id.activate);
        cancel.setVisibility(View.GONE);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cdmaDialog != null) {
                    cdmaDialog.dismiss();

                }
            }
        });

        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cdmaDialog != null) {
                    cdmaDialog.dismiss();
                    finish();
                }
            }
        });

    }
    /**
     * Asks the server to enable or switch forwarding. The carrier's "cf_async" flag decides
     * whether a reply is final. For synchronous carriers the state is stored at once, before the
     * reply arrives. The request goes to the engine as event 165, the reply comes back through
     * handleEvent, and timeoutRunnable clears the progress dialog after 10 s.
     */
    protected void requestForwardActivation(String ussdCode, boolean switchAction) {
        String str = (switchAction) ? getString(R.string.string_switching) : getString(R.string.string_activating);

        SettingsModel settingsModel = Engine.getInstance().getSettingsModel();
        CarrierResp carrierResp = settingsModel.loadCarrier(number);

        String ussdString= null;
        if(carrierResp != null) {
            ussdString= carrierResp.getUssd_string();
        }


        boolean async = false;
        if (!TextUtils.isEmpty(ussdString)) {
            try {
                JSONObject jObject = new JSONObject(ussdString);
                async = Common.getBooleanOrDefault(jObject,"cf_async");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ServiceRequest serviceReq = new ServiceRequest();

        serviceReq.action = (switchAction)?"switch":"enable";
        serviceReq.phone = number;
        serviceReq.mode = ussdCode;
        serviceReq.async = async;
        serviceReq.reqMode = "manual";
        BaseActivationActivity.lastAction = ussdCode;
        deactivating = false;
        showProgress(str);

        if (!async) {

            // Save to phoneline as state
            Engine.getInstance().getConfigurationReader().setHlrStatus(number, ussdCode, true, 0);

        }
        // Queued after the state is stored and the progress dialog is showing, so a fast reply
        // finds both in place.
        Engine.getInstance().addEngineEvent(1, 165, serviceReq);

        handler.postDelayed(timeoutRunnable, 1000 * 10);
    }
        /**
         * Opens Personalisation in a new, cleared task, so the whole back stack is dropped, then
         * finishes.
         */
        protected void openZambiaRoaming() {
        Intent actvtnRsltsActivity = new Intent(WelravoApp.getAppContext(), Personalisation.class);
                   actvtnRsltsActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
       startActivity(actvtnRsltsActivity);

        finish();
    }
    /**
     * Selects the code, then hands the tag, code and carrier to the SIM-not-present screen, which
     * returns its result directly to this screen's caller. UnActi, UnDActi and Swtch_To_Home send
     * "intlR". CnActi, CnDeActi and Swtch_To_Intl send "homeR". Voicemail tags send "vm_acti", and
     * Swtch_To_VM sends no actiType.
     */
    public void openSimNotPresent(String from, boolean isSwitch){
        this.currentAction = from;
        selectUssdForAction(from);
        Intent intent = new Intent(WelravoApp.getAppContext(), SimNotPresentActivity.class);
        intent.putExtra("ussd",ussdCode);
        intent.putExtra("number",number);
        intent.putExtra("from",from);
        if(from == "UnActi" || from == "UnDActi" || from == "Swtch_To_Home"){
            intent.putExtra("actiType","intlR");

        }else if(from == "CnActi" || from == "CnDeActi" || from == "Swtch_To_Intl"){
            intent.putExtra("actiType","homeR");
        }else if(from == "vm_acti" || from == "vm_deacti"){
            intent.putExtra("actiType","vm_acti");
        }
        intent.putExtra("result",isSwitch);
        intent.putExtra("carrier",carrier);
        intent.putExtra("key_onboarding_flow", onboardingFlow);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);

        finish();
    }


    /**
     * Marks the screen inactive so a pending scheduleDialog does nothing. It also unregisters the
     * call listener, which the application-wide telephony service would otherwise keep calling.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        isActive = false;
        if (telephonyManager != null && callStateListener != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }

    }

    @Override
     protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");

        if (Engine.DEBUG) {
            Log.d(TAG, " onResumePost() : " + accessibilityEnabled +"  " + ussdCode + "  " + accessibilityRequested + "  " +
                    lastDialedCode+ "   " + returnedFromCall + "   " + directDial);


        }

        // Fires only after an off-hook-then-idle call while direct-dialling. The flag is cleared
        // so a later resume does not retry twice.
        if (returnedFromCall && directDial) {

            retryUssd();
            returnedFromCall =false;
        }

    }

    /**
     * Called when no code can be dialled or the user closes the SIM dialog; every call here passes
     * true.
     */
    protected abstract void onNoUssdAvailable(boolean lineAvailable);





    /**
     * Called after the link dialog's OK button, with the current hasSim result.
     */
    protected abstract void handleSimState(boolean simPresent);

    /**
     * Called by onStatusResolved when the status update reports the mode as enabled.
     */
    public abstract void openHelpChat();

    @Override
    protected void onStart() {
        super.onStart();

        isActive = true;

    }



    @Override
    protected void onStop() {
        super.onStop();



    }
    /**
     * With a filter, a message counts as successful if it contains any allowed string. For
     * example, allowed ["activated"] and "Service activated" gives true. With a filter and no
     * match, the result is false with no fallback. Without a filter, three built-in success
     * strings are checked. A null or empty message is false.
     */
    protected boolean isSuccessfulResult(String message) {

        if (linguaFilter != null && !TextUtils.isEmpty(message)) {

            List<String> successNumber = linguaFilter.getAllowedNumbers();

            for (String num : successNumber) {
                if (message.contains(num)) {
                    return true;
                }
            }

        } else

            if (!TextUtils.isEmpty(message) &&
                (message.contains(getString(R.string.acssbility_successful)) ||

                        message.contains(getString(R.string.acssbility_successfully)) ||

                        message.contains(getString(R.string.acssbility_ssuccessfully)))) {
            return true;
        } else {
            return false;
        }

        return false;
    }
    /**
     * bForward is true for enable or switch requests and false for deactivation.
     */
    abstract void onActivationResult(boolean bForward,boolean isSuccess);


    /**
     * Mirror of requestForwardActivation with action "disable". It stores the off state at once
     * for synchronous carriers and sets deactivating so handleEvent treats the reply as a
     * deactivation.
     */
    protected void deactivateUssd(String ussdCode) {

        String str =  getString(R.string.string_deactivating);


        SettingsModel settingsModel = Engine.getInstance().getSettingsModel();
        CarrierResp carrierResp = settingsModel.loadCarrier(number);

        String ussdString= null;
        if(carrierResp != null) {
            ussdString= carrierResp.getUssd_string();
        }


        boolean async = false;
        if (!TextUtils.isEmpty(ussdString)) {

            try {
                JSONObject jObject = new JSONObject(ussdString);
                async = Common.getBooleanOrDefault(jObject,"cf_async");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ServiceRequest serviceReq = new ServiceRequest();

        serviceReq.action = "disable";
        serviceReq.phone = number;
        serviceReq.mode = ussdCode;
        serviceReq.async = async;
        serviceReq.reqMode = "manual";
        BaseActivationActivity.lastAction = ussdCode;
        deactivating = true;
        showProgress(str);

        if(!async) {

            // Save to phoneline as state
            Engine.getInstance().getConfigurationReader().setHlrStatus(number, ussdCode, false, 0);

        }
        Engine.getInstance().addEngineEvent(1, 165, serviceReq);

        handler.postDelayed(timeoutRunnable, 1000 * 10);
    }
    /**
     * vm_acti and vm_deacti reuse the conditional codes. Swtch_To_VM and Swtch_To_Home both use
     * the deacti_uncf code. An unknown tag keeps the previous ussdCode. directDial then follows
     * the result: "*123" gives true, while "*123#" or a null code gives false.
     */
    protected void selectUssdForAction(String currentAction){
        switch (currentAction) {
            case "UnActi":
            case "Swtch_To_Intl":
                ussdCode = activateUnconditionalUssd;
                break;

            case "UnDActi":
                ussdCode =  deactivateBothUssd;
                break;

            case "CnActi":
               ussdCode =  activateConditionalUssd;
                break;

            case "CnDeActi":
                ussdCode = deactivateConditionalUssd;
                break;

            case "vm_acti":
                ussdCode = activateConditionalUssd;
                break;
            case "vm_deacti":
                ussdCode = deactivateConditionalUssd;
                break;
            case "Swtch_To_VM":

                ussdCode = switchToHomeUssd ;
                break;
            case "Swtch_To_Home":

                ussdCode =switchToHomeUssd ;
                break;

        }
        if(TextUtils.isEmpty(ussdCode)|| ussdCode.contains("#")) {
            directDial = false;
        }else {
            directDial = true;
        }
    }

    /**
     * CDMA-style twin of showGsmNoDialog: the same yes and no handling, but with CDMA wording in
     * the question and in the support dialog.
     */
    protected void showCdmaNoDialog(final String currentAction) {

        positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog5.dismiss();

                logActivationSuccess(currentAction);
                if (currentAction == "CnActi" || currentAction == "UnActi" || currentAction == "vm_acti") {
                    showCongratulationDialog(currentAction);
                } else {
                    onActionConfirmed(currentAction);
                }
            }
        };
        negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog5.dismiss();
                logActivationResult(currentAction, false);
                showContactSupportDialog(currentAction, true);
            }
        };

        String title = getResources().getString(R.string.cdma_no_title);
        String description = getResources().getString(R.string.cdma_no_message);
        if (currentAction == "CnDeActi" || currentAction == "UnDActi" || currentAction == "vm_deacti") {
                description = getResources().getString(R.string.deacti_no_message);
        }
        alertDialog5 = ReachMeCommonUtils.showSimNotPresentDialog(BaseActivationActivity.this,title,description,positiveListener,negativeListener,0);
    }

    protected void showLinkDialog(String errorText) {

        linkOpener = new CustomTabsLauncher(this, Common.getPrimaryColor(this));
        SpannableString linkError;
        linkError = Common.createClickableText(this, errorText, R.color.blue3, new Common.StringCallback() {

            @Override
            public void onResult(String url) {
                if (!TextUtils.isEmpty(url)) {
                    if (!url.startsWith("http")) {
                        url = "http://" + url;
                    }
                    linkOpener.openUrl(url);
                }
            }
        });

        String title = getResources().getString(R.string.app_name);
        linkDialog = ReachMeCommonUtils.showSwitchToHomeSpannableDialog(BaseActivationActivity.this,title,linkError);

        TextView cancel = linkDialog.findViewById(R.id.cancel);
        TextView activate = linkDialog.findViewById(R.id.activate);
        activate.setText(getResources().getText(R.string.btn_ok));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkDialog != null) {
                    linkDialog.dismiss();

                }
            }
        });

        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkDialog != null) {
                    linkDialog.dismiss();
                    handleSimState(hasSim());
                }
            }
        });
    }
    /**
     * Offers the ReachMe packs for the number (result as request 14). HomeRoamingActivatedActivity
     * passes the number's full state.
     */
    protected void openBundlesList() {
        Intent intent = new Intent(this, BundlesListActivity.class);
        intent.putExtra("key_onboarding_flow", onboardingFlow);
        intent.putExtra("phone_num", number);
        intent.putExtra("carrier_name", carrier);
        startActivityForResult(intent, 14);
    }

    /**
     * Shows how to turn forwarding off or on again by hand, after a dialled code did not work.
     */
    protected void openHowToDeactivate() {
        startActivity(new Intent(this, HowToDeactivateActivity.class));
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Stores the raw text in the configuration before parsing, so it is kept even when parsing
     * fails and the filter becomes null.
     */
    public void onLanguageDownloaded(String json) {
        
        Engine.getInstance().getConfigurationReader().setLinguaResult(json);
        dismissProgress();
        Log.d(TAG, "updateLinguaObj : result : " + json + Locale.getDefault());

        parseLinguaJson(json);
        
    }

    /**
     * Needs the missed-call country flag, at index 1 of the voicemail flags, to give detailed
     * help. From the support prompt, it shows network name and acti_uncf code unless home mode is
     * active, in which case it opens the bundle list. Otherwise it shows an error text with
     * number, network, OS release, device id and code. Without a selected code, it shows a toast
     * with the carrier's network name, or with an empty name.
     */
    public void showMissedCallHelp(boolean calledFromPrompt) {
        CarrierHelper carrierHelper = new CarrierHelper();
        SettingsModel settingsModel = Engine.getInstance().getSettingsModel();
        CarrierResp carrierResp = settingsModel.loadCarrier(number);
        CarrierResp carrier = settingsModel.loadCarrier(number);
        boolean missedCall = Common.getCountryVoicemailFlags(number)[1];
            if (!TextUtils.isEmpty(ussdCode) && missedCall) {


                String networkName = carrierHelper.getNetworkName(getApplicationContext(), BaseActivationActivity.number);
                String ussdDialLetter = carrierHelper.getUssdValue(carrier, "acti_uncf",
                        WelravoApp.getAppContext(), true, number);
                if (calledFromPrompt) {
                    if (!homeActivated){
                        showProgress(getResources().getString(R.string.missed_call_gethelp_text, networkName, ussdDialLetter), true);
                    } else {
                        openBundlesList();
                    }

                } else {
                    showProgress(getResources().getString(R.string.acivation_error_help_msg, number,
                            networkName, Build.VERSION.RELEASE, Engine.getInstance().getConfigurationReader().getDeviceId(), ussdDialLetter), true);
                }
            } else if (carrier != null && missedCall) {
                showToast(getResources().getString(R.string.settings_missedcall_help_messg,
                        carrierResp.getNetwork_name()));
            } else {
                showToast(getResources().getString(R.string.settings_missedcall_help_messg,""));
            }
    }
    @Override
    protected void refreshScreen() {

    }
    /**
     * Result of a status update for an enable or switch request: enabled opens help chat,
     * otherwise the activated snackbar appears.
     */
    public void onStatusResolved(boolean homeMode) {
        if (homeMode) {
            openHelpChat();
        }else{
            showActivatedSnackbar();
        }
    }
    
    @Override
    protected void initData(Bundle bundle) {
        uiType = 26;

        // getIntentInfo runs first because loadData reads number, and language download and the
        // call listener do not depend on the order after that.
        getIntentInfo();
        loadData();
        downloadLanguage();
        initTelephonyListener();
    }

    /**
     * Event 165 answers this screen's own request. A synchronous reply records the mode, stores
     * the mode flags and reports the result. An async reply swaps in a processing message that
     * closes itself after 30 s. Event 181 is a status update: the last entry matching number
     * decides the outcome, and for a "disable" action the reported state is inverted. For example,
     * enabled=false gives success true.
     */
    @Override
    public void handleEvent(Message msg) {
        switch (msg.what) {
            case 165:
                if (msg.obj != null) {
                    VoiceMailSettingResp oResp = (VoiceMailSettingResp) msg.obj;
                    boolean success = oResp.isStatusOkay();
                    if(success) {
                        Engine.getInstance().getConfigurationReader().setPendingVoicemailSave(pendingVoicemailSave);
                    }
                    pendingVoicemailSave = false;

                    // Only synchronous replies are final. Async ones wait for a later 181 status
                    // update.
                    if (!oResp.isAsync()) { // then take action with immediate
                        if(success) {
                            lastAction = oResp.getMode();
                            boolean enabled = oResp.isEnabled();
                            // A deactivation stores all flags false. Otherwise mode "H" stores the
                            // second flag and "I" the first, each equal to the reply's enabled
                            // value; any other mode stores nothing.
                            if (deactivating) {
                                logAnalyticsEvent(number,false, false,false);
                            } else {
                                if (lastAction.equalsIgnoreCase("H"))

                                    logAnalyticsEvent(number,false, enabled,false);

                                else if (lastAction.equalsIgnoreCase("I"))

                                    logAnalyticsEvent(number,enabled, false,false);

                            }

                        }
                        handler.removeCallbacks(timeoutRunnable);


                        onActivationResult(!deactivating,success);
                        dismissProgress();

                    } else {
                        handler.removeCallbacks(timeoutRunnable);

                        // The timeout is removed first, so only the 30-second dismissHandler
                        // message closes this longer wait.
                        showProgress(getString(R.string.request_processing));
                        dismissHandler.sendEmptyMessageDelayed(0, 30 * 1000);
                    }

                }
                break;
            case 181:
                checkResponse(msg.arg1);
                if(msg.obj != null) {
                    CallFrwdStatusResp resp = (CallFrwdStatusResp) msg.obj;
                    String action = null;
                    boolean enabled = false;
                    if(resp.isStatusOkay()) {
                        List<VoiceMailSettingResp> updates = resp.getUpdates();
                        // Later matches overwrite earlier ones, and with no match enabled stays
                        // false and action null.
                        for (int i =0; i< updates.size(); i++ ) {
                            VoiceMailSettingResp currentUpdates = updates.get(i);
                            if (currentUpdates.getPhone_num().equalsIgnoreCase(number)) {
                                enabled = currentUpdates.isEnabled();
                                action = currentUpdates.getAction();
                            }
                        }
                    }
                    handler.removeCallbacks(timeoutRunnable);

                    // During a deactivation, a still-enabled line finishes with the previous mode;
                    // a disabled line leaves the screen open.
                    if (deactivating) {
                        finishWithHlrResult(enabled, false);
                    } else {
                        onStatusResolved(enabled);
                    }

                    // calculate the state after action
                    boolean state = enabled;
                    if ("disable".equalsIgnoreCase(action)) {
                        state = enabled ? false : true;
                    }
                   onActivationResult(!deactivating,state);

                }

                break;
        }
    }
    /**
     * From Android O on, it goes straight to the SIM chooser. Before O, a direct-dial code counts
     * as having accessibility. Otherwise the service must be on, or the user is asked to enable
     * it. Opening the settings uses request 100, and cancelling the prompt dials anyway. With
     * accessibility on but no code, a toast appears and onNoUssdAvailable runs.
     */
    public void dialWithAccessibility(final int index, final String currentAction, boolean putExtra) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showSimChooser(ussdCode, index, currentAction);
            return;
        }


        if (hasValidUssd()) {
            accessibilityEnabled = true;
        } else {
            accessibilityEnabled = isAccessibilityEnabled();
        }

        if (!accessibilityEnabled) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accessibilityRequested = true;
                    startService(new Intent(BaseActivationActivity.this, IvAcssbilityService.class));
                    Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivityForResult(intent, 100);
                    Toast.makeText(WelravoApp.getAppContext(), getString(R.string.accessibility_permission_toast), Toast.LENGTH_LONG).show();
                    if (accessibilityDialog != null)
                        accessibilityDialog.dismiss();


                }
            };
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showSimChooser(ussdCode, index, currentAction);
                    if (Engine.DEBUG) {
                        Log.d(TAG, "Setting Auto for GSM No Accessibility 1 " + accessibilityEnabled + "  " + directDial
                        );

                    }
                }
            };

            accessibilityDialog = ReachMeCommonUtils.showAccessibilityPermissionDialog(BaseActivationActivity.this,getString(R.string.app_name),
                    getString(R.string.accessiblity_msg),clickListener,cancelListener);
        } else {
            accessibilityRequested = false;
            if (TextUtils.isEmpty(ussdCode)) {
                Toast.makeText(WelravoApp.getAppContext(), getString(R.string.ussd_not_available) + "acti_uncf,deacti_both " +
                        getString(R.string.ussd_str) + " ", Toast.LENGTH_LONG).show();
                onNoUssdAvailable(true);
            } else {
                showSimChooser(ussdCode, index, currentAction);
            }
        }
    }

    /**
     * Same as showActivatedSnackbar, but the text follows the activated flag.
     */
    public void showStateSnackbar(boolean activated) {

        final Snackbar snackbar = Snackbar.make(findViewById(R.id.appbar_layout), getString(activated ? R.string.snk_bar_msg : R.string.snk_bar_msg_deactive), Snackbar.LENGTH_INDEFINITE);

        TextView snackText = snackbar.getView().findViewById(R.id.snackbar_text);
        snackText.setMaxLines(4);
        snackbar.setAction(getString(R.string.okay), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });

        snackbar.show();
    }

   /**
    * Index -1 returns the whole code. Otherwise the code is split on ';': "*1;*2" at index 1 gives
    * "*2". An index past the last part throws ArrayIndexOutOfBoundsException.
    */
   public static String getUssdPart(String ussdCode, int index) {
        if (index == -1) {
            return ussdCode;
        }
        String[] codeParts = ussdCode.split(";");
        return codeParts[index];
    }

    /**
     * Only stores the three mode flags through setRoamingSettings; no analytics call happens here.
     */
    protected void logAnalyticsEvent(String number, boolean conditionalActivation, boolean unconditionalActivation, boolean voicemailActivated){
        ReachMeCommonUtils.setRoamingSettings(number,conditionalActivation,unconditionalActivation,voicemailActivated);
    }

    /**
     * Acts only when the line is still enabled. It then returns the type of the last request, "H"
     * as homeR and "I" as intlR, with actiResult false and finishes. Any other mode gives a null
     * type. Expects lastAction to be non-null.
     */
    public void finishWithHlrResult(boolean enabled, boolean hlrrequested) {
        if (enabled) {

            String actiType = null;
            if (lastAction.equals("H")) {
                actiType = "homeR";
            } else if (lastAction.equals("I")) {
                actiType = "intlR";
            }
            Intent intent = new Intent();
            intent.putExtra("actiType", actiType);
            intent.putExtra("actiResult", false);
            intent.putExtra("HLRREQUESTED", hlrrequested);
            setResult(RESULT_OK, intent);
            finish();
        }

    }
    /**
     * Selects the code for the tag, shows tag-specific text, and lets the user say whether the SIM
     * is in this phone. Close reports no dial. Apply dials when a SIM is present and otherwise
     * opens the SIM-not-present screen. For UnDActi, a non-empty text replaces the description.
     */
    public void showSimPresentDialog(final String currentAction, final boolean isSwitch, String text, final int index) {

        this.currentAction = currentAction;
        selectUssdForAction(currentAction);

        final Dialog layoutDialog = new Dialog(this);
        layoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        layoutDialog.setCancelable(true);

        layoutDialog.setContentView(R.layout.roaming_activation_sim_present_dialogue);
        simSelectGroup = layoutDialog.findViewById(R.id.sim_select_group);

        TextView text1_msg = layoutDialog.findViewById(R.id.label);
        TextView text2_msg = layoutDialog.findViewById(R.id.desc);
        if ("CnDeActi" == currentAction) {
            text1_msg.setText(getString(R.string.deactivate_reachme_home));
            text2_msg.setText(getString(R.string.deactivate_international_msg) + " " + Common.normalizePhoneNumber(WelravoApp.getAppContext(), number, number) + " " + getString(R.string.deactivate_international_msg_part));
        } else if ("UnDActi" == currentAction) {
            text1_msg.setText(getString(R.string.deactvt_intrntnl_roaming_mode));
            text2_msg.setText(getString(R.string.deactvt_intrntnl_roaming_mode_info));
            if (!TextUtils.isEmpty(text)) {
                text2_msg.setText(text);
            }
        } else if ("CnActi" == currentAction || "Swtch_To_Home" == currentAction) {
            text1_msg.setText(getString(R.string.home_activate_txt));
            text2_msg.setText(getString(R.string.home_activate_info_txt));
        } else if ("vm_acti" == currentAction || "Swtch_To_VM" == currentAction) {
            text1_msg.setText(getString(R.string.vm_activate_txt));
            text2_msg.setText(getString(R.string.vm_activate_info_txt));
        }

        TextView close = layoutDialog.findViewById(R.id.cancel);
        TextView apply = layoutDialog.findViewById(R.id.activate);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNoUssdAvailable(true);
                layoutDialog.dismiss();
            }
        });

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (simPresent) {
                    dialWithAccessibility(index, currentAction, isSwitch);
                } else {
                    openSimNotPresent(currentAction, isSwitch);
                }
                layoutDialog.dismiss();
            }
        });

        // The radio group starts from the real SIM state, but the user's choice overrides it.
        if (hasSim()) {
            simPresent = true;
            simSelectGroup.check(R.id.sim_prsnt);
        } else {
            simPresent = false;
            simSelectGroup.check(R.id.sim_not_prsnt);
        }
        // Attached after the initial check, so only the user's changes reach it.
        simSelectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.sim_prsnt) {
                    simPresent = true;

                } else {
                    simPresent = false;
                }

            }
        });

        layoutDialog.show();
    }
    /**
     * With two or more SIMs, the user picks one of the first two, and its subscription id and slot
     * are used. On O and later, a code with '#' is sent as a USSD request using the ussdCode
     * field, not the parameter. Everything else is dialled as a call, followed by a retry timer or
     * a step check. The single-SIM path expects at least one entry. Before O, a delayed
     * confirmation is also scheduled with the tag passed as message.
     */
    public void showSimChooser(final String ussdCode, final int index, String message) {
        final List<TelephonyUtils.SimInfo> simInfos = TelephonyUtils.getInstance().getAllSimInfo();

        for (TelephonyUtils.SimInfo simInfo : simInfos) {
            Log.d(TAG, " makeUssdCall2 with getSubscriptionId " + simInfo.getDisplayName() + " " + simInfo.getSimSlotIndex()
                    + "   " + simInfo.getSubscriptionId() + "  " +simInfo.getMobileNumber());
        }

        if (simInfos.size() > 1) {
            dualSimDialog = ReachMeCommonUtils.showDualSimDialog(BaseActivationActivity.this,simInfos.get(0).getDisplayName(),simInfos.get(1).getDisplayName());RadioGroup selectSimGroup = dualSimDialog.findViewById(R.id.sim_select_group);

            final RadioGroup finalSelectSimGroup = selectSimGroup;
            View.OnClickListener cancel = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dualSimDialog != null) {
                        dualSimDialog.dismiss();
                    }

                }
            };

            View.OnClickListener apply = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (R.id.sim1 != finalSelectSimGroup.getCheckedRadioButtonId()) {
                        finalSelectSimGroup.getCheckedRadioButtonId();
                    }

                    if (dualSimDialog != null) {
                        dualSimDialog.dismiss();
                    }
                    // If neither radio button is checked, the dialog closes and nothing is
                    // dialled.
                    if (finalSelectSimGroup.getCheckedRadioButtonId() == R.id.sim1) {
                        TelephonyUtils.SimInfo simInfo = simInfos.get(0);
                        // Integer.parseInt throws on a non-numeric subscription id; only the
                        // single-SIM path catches that and shows a toast.
                        int subId = Integer.parseInt(simInfo.getSubscriptionId());

                        int slotIndex = simInfo.getSimSlotIndex();
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && !directDial) {
                            showProgress(getString(R.string.please_wait_while_dialing_ussd));
                            ReachMeCommonUtils.sendUssdRequestForResult(BaseActivationActivity.this.ussdCode, subId, index);

                        } else {
                            showProgress(getString(R.string.please_wait_while_dialing_ussd));
                            dialUssdCode(ussdCode, slotIndex, index);
                            if (!accessibilityEnabled && !directDial) {
                                if (Engine.DEBUG) {
                                    Log.d(TAG, "Setting Auto for GSM No Accessibility " + accessibilityEnabled);

                                }
                                BaseActivationActivity.this.retryAfterDelay();

                            } else {
                                if (!retryScheduled && !directDial) {
                                    BaseActivationActivity.this.scheduleStepCheck();
                                }
                            }
                        }
                    } else if (finalSelectSimGroup.getCheckedRadioButtonId() == R.id.sim2) {
                        TelephonyUtils.SimInfo simInfo = simInfos.get(1);
                        int subId = Integer.parseInt(simInfo.getSubscriptionId());


                        int slotIndex = simInfo.getSimSlotIndex();
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && !directDial) {
                        showProgress(getString(R.string.please_wait_while_dialing_ussd));
                        ReachMeCommonUtils.sendUssdRequestForResult(BaseActivationActivity.this.ussdCode, subId, index);

                        } else {

                            showProgress(getString(R.string.please_wait_while_dialing_ussd));
                            dialUssdCode(ussdCode, slotIndex, index);
                            if (!accessibilityEnabled && !directDial) {
                                if (Engine.DEBUG) {
                                    Log.d(TAG, "Setting Auto for GSM No Accessibility " + accessibilityEnabled);
                                }
                                BaseActivationActivity.this.retryAfterDelay();
                            } else {
                                if (!retryScheduled && !directDial) {
                                    BaseActivationActivity.this.scheduleStepCheck();
                                }
                            }
                        }
                    }
                }
            };


            Button cancelbn = (AppCompatButton) dualSimDialog.findViewById(R.id.cancel);
            Button activate = (AppCompatButton) dualSimDialog.findViewById(R.id.activate);

            cancelbn.setOnClickListener(cancel);
            activate.setOnClickListener(apply);
        } else {

            // Single-SIM path: there is no choice to make, so it dials on the first entry at once.
            TelephonyUtils.SimInfo simInfo = simInfos.get(0);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && !directDial) {
                try {
                    int subId = Integer.parseInt(simInfo.getSubscriptionId());
                    showProgress(getString(R.string.please_wait_while_dialing_ussd));
                    ReachMeCommonUtils.sendUssdRequestForResult(BaseActivationActivity.this.ussdCode, subId, index);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(WelravoApp.getAppContext(), getString(R.string.sim_sub_excep), Toast.LENGTH_LONG).show();
                }

            } else {
                showProgress(getString(R.string.please_wait_while_dialing_ussd));
                dialUssdCode(ussdCode, simInfo.getSimSlotIndex(), index);
                if (!accessibilityEnabled && !directDial) {
                    if (Engine.DEBUG) {
                        Log.d(TAG, "Setting Auto for GSM No Accessibility " + accessibilityEnabled);

                    }
                    BaseActivationActivity.this.retryAfterDelay();
                } else {
                    if (!retryScheduled && !directDial) {
                        BaseActivationActivity.this.scheduleStepCheck();
                    }
                }
            }
        }

        // Before O there is no USSD response callback, so the user is asked after 5 s instead.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            scheduleDialog(message);
        }
    }
    /**
     * Places a call to the selected part of the code on the chosen slot. Slot 0 sets every known
     * vendor slot extra to 0, and any other slot sets them to 1. The part is URI-encoded because a
     * raw '#' in a tel URI would start a fragment and be dropped. The call is started for request
     * 1, and a toast shows progress: index 0 of 2 reads 1 of 2, and a single code reads 1 of 1.
     */
    private void dialUssdCode(String ussdCode, int slotIndex, int index) {


        lastDialedCode = null;
        TelephonyUtils telephonyUtils = TelephonyUtils.getInstance();
        Log.d(TAG, "  isAnySimInInternationalRoaming :  "+telephonyUtils.hasRoamingSim());

        final String extraKeys[] = {
                "extra_asus_dial_use_dualsim",
                "com.android.phone.extra.slot",
                "slot",
                "simslot",
                "sim_slot",
                "subscription",
                "Subscription",
                "phone",
                "com.android.phone.DialingMode",
                "simSlot",
                "slot_id",
                "simId",
                "simnum",
                "phone_type",
                "slotId",
                "slotIdx"
        };

        Intent intent = new Intent("android.intent.action.CALL").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Re-derived from the full code, so the direct-dial choice follows the code actually
        // dialled.
        directDial = !ussdCode.contains("#");

        String ussdPart = getUssdPart(ussdCode, index);

        if (Engine.DEBUG) {
            Log.d(TAG,"Ussd String Going To Dial : " + ussdPart);
        }
        ussdPart = Uri.encode(ussdPart);
        intent.setData(Uri.parse("tel:" + ussdPart));
        intent.putExtra("com.android.phone.force.slot", true);
        if (slotIndex == 0) {
            for(String key : extraKeys) {

                intent.putExtra(key, 0);
            }
        }else {
            for(String key : extraKeys) {
                intent.putExtra(key, 1);
            }
        }


        startActivityForResult(intent, 1);
        if (dialStepCount == -1) {
            showToast(getString(R.string.dialing_code_count, 1, 1));
        } else {
            if (!accessibilityEnabled && !directDial) {
                Toast.makeText(this, getString(R.string.dialing_code_count, index + 1, dialStepCount), Toast.LENGTH_SHORT).show();
            } else {
                showToast(getString(R.string.dialing_code_count, index + 1, dialStepCount));
            }
        }
    }

    /**
     * Detects the end of a dialled code's call. Only an off-hook state followed by idle sets
     * returnedFromCall. Resetting to idle afterwards stops a second idle event from triggering it
     * again. Ringing stores 1, the value of CALL_STATE_RINGING, so a missed incoming call never
     * counts.
     */
    class CallStateListener extends PhoneStateListener {
        int callState = -1;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if (Engine.DEBUG) {
                Log.d(TAG, "TeleListener incoming number : " + incomingNumber+"   " + state);
            }

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (Engine.DEBUG) {
                        Log.d(TAG, " TeleListener GSM call state TelephonyManager.CALL_STATE_IDLE");
                    }

                    if (directDial) {
                    }
                     if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                         returnedFromCall = true;
                         callState = TelephonyManager.CALL_STATE_IDLE;
                     }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:

                    callState = TelephonyManager.CALL_STATE_OFFHOOK;
                    if (Engine.DEBUG) {
                        Log.d(TAG, "TeleListener TelephonyManager.CALL_STATE_OFFHOOK");
                    }

                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (Engine.DEBUG) {
                        Log.d(TAG, "TeleListener GSM call state TelephonyManager.CALL_STATE_RINGING");
                    }
                    callState = 1;

                    break;
            }
        }
    }

}
