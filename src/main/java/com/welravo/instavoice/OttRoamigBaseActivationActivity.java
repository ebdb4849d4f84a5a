/*
 * Turns international-roaming or voicemail call forwarding on or off for one phone number, which
 * comes from the launching intent. initData loads the carrier's USSD codes and HLR flag and starts
 * call-state tracking. openRoamingFlow then picks a route: a server request (events 165 and 181),
 * a carrier-help dialog, or a SIM check followed by USSD dialing. A USSD string may hold several
 * ';'-separated steps; ussdStepIndex, ussdStepCount and ussdSteps track progress, and later steps
 * are dialed from resumeEngine, openActiveBundleDetails or the delayed checker in
 * stopTaskListenerService. requestType and voiceMailMode must be set before dialing, because they
 * choose both the code and how each result is recorded through ReachMeCommonUtils.
 */
package com.welravo.instavoice;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravo.instavoice.appcore.CarrierHelper;
import com.welravo.instavoice.appcore.CarrierPrefs;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.SettingsModel;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.respbeans.CallFrwdStatusResp;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.respbeans.OttActScheduleBundleResp;
import com.welravo.instavoice.respbeans.VoiceMailSettingResp;
import com.welravo.instavoice.service.ActivationTextLoadTask;
import com.welravo.instavoice.service.IvAcssbilityService;
import com.welravo.instavoice.settings.BaseActivationActivity;
import com.welravo.instavoice.settings.OttRoamingBundleDetails;
import com.welravo.instavoice.settings.ReachMeVoiceMailActivatedActivity;
import com.welravo.instavoice.settings.SettingsPhoneDetailedActivity;
import com.welravo.instavoice.settings.SimNotPresentActivity;
import com.welravo.instavoice.settings.model.NumberFilter;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.settings.carrier.RoamingUtils;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CustomTabsLauncher;
import com.welravo.reachme.utils.ReachMeCommonUtils;
import com.welravo.reachme.utils.TelephonyUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives activation and deactivation of roaming and voicemail forwarding for phoneNumber. It works
 * in one of two ways: a server request (event 165) when the carrier supports HLR forwarding, or
 * dialing the carrier's USSD codes on the SIM that carries the number. Results arrive through
 * onUssdResponse (O and later), the local ".ussd" broadcast, handleEvent, or the user confirming
 * by hand.
 */
public class OttRoamigBaseActivationActivity extends BaseActivity implements ReachMeCommonUtils.UssdResultListener {

    private static final String TAG = OttRoamigBaseActivationActivity.class.getSimpleName();
    /**
     * USSD string currently being dialed. loadData seeds it with the deacti_both code, and
     * startUssdFlow replaces it with the code that matches requestType and voiceMailMode.
     */
    private String ussdCode;
    /**
     * Set by either call-state listener when an off-hook call returns to idle. onResume consumes
     * it to dial the next step or to ask the user to confirm.
     */
    boolean callEnded;
    protected boolean fromOnboarding = false;
    protected String phoneNumber = null;
    /**
     * Taken from the carrier's is_hlr_callfwd_enabled flag in loadData. When true, openRoamingFlow
     * sends non-primary numbers through the server request instead of USSD.
     */
    public boolean hlrEnabled = false;
    protected boolean returnToHome;
    protected boolean fromSettings = false;
    protected boolean fromSubSettings;
    /**
     * True when the code being dialed contains no '#'. loadData and dialUssdCode recompute it. It
     * chooses the dial intent over sendUssdRequest from O on, and showCdmaNoDialog over
     * showGsmNoDialog for confirmation.
     */
    private boolean singleStepUssd;
    /**
     * Whether the SIM carrying phoneNumber counts as present. openHowToDeactivate and the radio
     * group in showSimSelectDialog set it, and the sim-select dialog reads it before dialing.
     */
    private boolean simPresent = false;
    /**
     * Success flag from the last '.ussd' broadcast, read from its result1 extra.
     */
    boolean ussdSuccess;
    /**
     * Per-carrier USSD strings that loadData fills from the keys acti_uncf, deacti_uncf,
     * deacti_both, acti_cnf and deacti_cnf. The unconfirmed pair serves international roaming and
     * the activate/deactivateConditional pair serves voicemail mode.
     */
    private String activateUnconfirmedUssd;
    private String deactivateUnconfirmedUssd;
    private String deactivateBothUssd;
    private String activateUssd,deactivateConditionalUssd;
    /**
     * Number of ';'-separated steps in ussdCode, or -1 for a single code. Example: "*1#;*2#" gives
     * 2.
     */
    protected int ussdStepCount = -1;
    /**
     * Zero-based step currently being dialed, or -1 for a single code. resumeEngine,
     * openActiveBundleDetails and stopTaskListenerService advance it, and getUssdPart uses it to
     * pick the step text.
     */
    int ussdStepIndex = -1;
    /**
     * Below O this decides whether dialing must wait for the user's confirmation. It is set from
     * hideActionBar, or forced true when the code has no '#'.
     */
    private boolean accessibilityEnabled;
    protected boolean voiceMailMode;
    /**
     * Bundle bought for phoneNumber, loaded lazily through openZambiaActivation. When its status
     * is "i", a successful international activation sends ACT_BUNDLE to the server first.
     */
    protected BundlePack bundlePack;
    Dialog accessibilityDialog, accessibilityPrompt;
    View.OnClickListener positiveListener, negativeListener;
    /**
     * Set once a prompt has sent the user to the accessibility settings.
     */
    boolean accessibilityRequested;
    /**
     * "a", "d" or "hd". It is set by openRoamingFlow, activateWithHlr and showToastMessage. While
     * it is empty, the broadcast receiver and handleActivationResult ignore results.
     */
    private String requestType;
    protected String carrierName = "";
    Dialog dualSimDialog;
    private Dialog simMismatchDialog;
    /**
     * Maps each step index to whether the delayed checker in stopTaskListenerService has already
     * handled it. startUssdFlow rebuilds it with every step set to false.
     */
    protected HashMap<Integer, Boolean> ussdSteps;
    Handler timeoutHandler = new Handler();
    /**
     * Hides the progress dialog 10 s after an HLR request when no reply has come. handleEvent
     * removes it when event 165 or 181 arrives, so a reply that comes in time keeps the normal
     * flow.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                dismissProgress();
            }
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
    };
    Dialog gsmNoDialog;
    protected PhoneNumberItem phoneNumberItem4;
    private Dialog contactSupportDialog;
    private Dialog refundDialog;
    private Dialog deactivationFailedDialog;
    boolean ussdWaiting;
    boolean schedulerDisabled = false;
    TelephonyManager telephonyManager;
    /**
     * Mode ("H" or "I") of the last HLR request. A synchronous event 165 reply overwrites it with
     * the mode the server returns. It is static, so every instance shares it.
     */
    private static String activationType = null;
    private CallStateListener callStateListener;
    Dialog metroPcsDialog;
    Dialog supportDialog;
    CustomTabsLauncher customTabService;
    private Dialog retryDialog;
    RadioGroup simSelectGroup;
    protected boolean vmSettingsChanged = false;
    /**
     * Static. dialUssdCode clears it before each dial.
     */
    public static String lastDialedUssd;
    /**
     * True while an HLR disable request is pending. handleEvent reads it to treat event 165 and
     * 181 replies as deactivation results.
     */
    private boolean deactivating = false;
    // Hides the "request processing" progress once the delayed message arrives.
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        }
    };



    /**
     * Below O, dialUssdOnSim calls this after every dial. After 5 s it opens the confirmation
     * through showDialogFor, but only if ussd is non-empty, accessibility is off and the code had
     * no '#'; showDialogFor then goes to showCdmaNoDialog. The caller passes requestType, so ussd
     * holds a mode such as "a", not a code.
     */
    private void scheduleDialog(String ussd) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (OttRoamigBaseActivationActivity.this != null && active) {
                    Log.d(TAG, " showDialogs : " + singleStepUssd);
                }

                if (!TextUtils.isEmpty(ussd)) {
                    if (!accessibilityEnabled && singleStepUssd) {
                        showDialogFor(ussd);
                    }
                }

            }
        }, 5000);
    }

    
    /**
     * Asks the user whether forwarding took effect. Confirming records a success through
     * runActionForMode; declining goes to showRetryDialog with the same mode. Modes "d" and "hd"
     * swap in the deactivation message. The listeners are kept in fields shared with
     * showSupportDialog and showCdmaNoDialog, so each call replaces them.
     */
    private void showGsmNoDialog(String mode) {

        positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gsmNoDialog.dismiss();
                runActionForMode(mode);
            }
        };

        negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gsmNoDialog.dismiss();
                showRetryDialog(mode);

            }
        };

        String title,message;
        title = getResources().getString(R.string.gsm_no_title);
        message = getResources().getString(R.string.gsm_no_message);
        if (mode.equalsIgnoreCase("d")||mode.equalsIgnoreCase("hd"))
            message  = getResources().getString(R.string.deacti_gsm_no_message);

        // Skipped once the activity is finishing, so a caller posted with a delay does not open a
        // dialog on a screen that is closing.
        if(!isFinishing()) {
            gsmNoDialog = ReachMeCommonUtils.showSimNotPresentDialog(this, title, message, positiveListener, negativeListener, 0);
        }
    }

    /**
     * Shown after an "hd" request fails. Retry restarts openRoamingFlow with the same mode, and
     * cancel finishes the screen. Both handlers act only while the dialog is still showing, so a
     * second tap does nothing.
     */
    private void showDeactivationFailedDialog(String from) {
        final String hd=from;
        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deactivationFailedDialog != null) {
                    if (deactivationFailedDialog.isShowing()) {
                        deactivationFailedDialog.dismiss();
                        openRoamingFlow(hd);
                    }

                }
            }
        };

        View.OnClickListener negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deactivationFailedDialog != null) {
                    if (deactivationFailedDialog.isShowing()) {
                        deactivationFailedDialog.dismiss();
                        finish();
                    }
                }
            }
        };

        deactivationFailedDialog = ReachMeCommonUtils.showTwoButtonDialog(this,
                getString(R.string.try_deacti_again),
                getString(R.string.sorry_deactivation),
                getString(R.string.dialog_positive_button),
                getString(R.string.dialog_negative_button),
                positiveListener,
                negativeListener, false);
    }

    
    /**
     * Dials the code for requestType when our accessibility service is on or the device runs O or
     * later. Otherwise it shows the accessibility prompt from rateUs, whose cancel path dials the
     * same codes. Voicemail mode uses the activate and conditional-deactivate codes; other modes
     * use the unconfirmed codes for "a" and "d" and the conditional deactivation code for "hd".
     */
    private void openHelpChat() {
        // Refreshes the cached flag, which dialSimUssd and dialOnSim read later when choosing the
        // follow-up after a dial.
        accessibilityEnabled = hideActionBar();
        boolean isAboveOreo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        if (accessibilityEnabled || isAboveOreo) {
            if (voiceMailMode) {
                if (requestType.equalsIgnoreCase("a")) {
                    dialUssdOnSim(activateUssd, -1);
                } else if (requestType.equalsIgnoreCase("d")) {
                    dialUssdOnSim(deactivateConditionalUssd, -1);
                }
            } else {
                if (requestType.equalsIgnoreCase("a")) {
                    dialUssdOnSim(activateUnconfirmedUssd, -1);
                } else if (requestType.equalsIgnoreCase("d")) {
                    dialUssdOnSim(deactivateUnconfirmedUssd, -1);
                }else if (requestType.equalsIgnoreCase("hd")){
                    dialUssdOnSim(deactivateConditionalUssd, -1);
                }

            }
        } else {
            rateUs();
        }

    }

    /**
     * Checks whether any SIM in the device carries phoneNumber, stores the answer in simPresent
     * and returns it. Each SIM number loses its '+', gains the country calling code when it is
     * short, is formatted to E.164, and is then compared in full or by its last 8 characters. A
     * match or an unreadable SIM number ends the loop as present; a readable mismatch is noted and
     * the loop goes on. Missing SIMs and mismatches show a dialog.
     */
    private boolean openHowToDeactivate() {
        TelephonyUtils tUtil = TelephonyUtils.getInstance();
        Log.v("tag", "------------phone number tUtil:" + tUtil);
        String from = null;
        WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity tUtil:" + tUtil);
        if (Common.isSimReady(getApplicationContext())) {
            Log.v("tag", "------------phone number tUtil checking---");
            List<TelephonyUtils.SimInfo> simList = tUtil.getAllSimInfo();
            WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity simList:" + simList);
            Log.v("tag", "------------phone number sim:" + simList.size());
            Log.v("tag", "------------phone number simList:");
            if (simList != null && simList.size() > 0) {
                WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity size simList:" + simList.size());
                String simLastDigs = null;
                String phoneLastDigs = null;
                for (TelephonyUtils.SimInfo sim : simList) {
                    WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity size sim.getSubscriptionId():" + sim.getSubscriptionId());
                    Log.v("tag", "------------phone number id:" + sim.getSubscriptionId());
                    // This local shadows the field; this.phoneNumber is the number being
                    // activated.
                    String phoneNumber = sim.getMobileNumber();
                    Log.v("tag", "------------phone number:" + phoneNumber);
                    WelravoApp.getLogger().log("Phone number while sim :" + phoneNumber);
                    if (Engine.DEBUG) {
                        WelravoApp.getLogger().log("Phone number while sim :" + phoneNumber);
                    }
                    Log.v("tag", "------------phone number new:" + phoneNumber);
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        Log.v("tag", "------------phone number empty :" + phoneNumber);
                        if (phoneNumber.startsWith("+")) {
                            phoneNumber = phoneNumber.replace("+", "").trim();
                            Log.v("tag", "------------phone number11:" + phoneNumber);
                        }
                        String countryCode = Common.getCountryCallingCode(sim.getSimOperatorIso().toUpperCase(Locale.ROOT));
                        Log.v("tag", "------------COUNTRY CODE" + countryCode);
                        Log.v("tag", "------------phone number:country code:" + countryCode);
                        WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity not countryCode:" + countryCode);
                        if (countryCode != null) {
                            // Worked example: for country code "91" with 10 stored under that key,
                            // the limit is 12. A SIM number "9876543210" (10 characters) is
                            // shorter, so it becomes "919876543210". A number that is already 12
                            // long stays as it is.
                            int totalPhLen = Common.getStoredIntValue(WelravoApp.getContext(), countryCode) + countryCode.length();
                            Log.v("tag", "------------phone number:phm len:" + totalPhLen);

                            WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity not totalPhLen:" + totalPhLen);

                            if (phoneNumber.length() < totalPhLen) {
                                Log.v("tag", "------------phone number:mobile num:" + sim.getMobileNumber());
                                phoneNumber = countryCode.concat(sim.getMobileNumber());
                                WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity ph:" + phoneNumber);
                                Log.v("tag", "------------phone number:code:" + phoneNumber);
                            }
                        }
                        phoneNumber = Common.formatE164Checked(WelravoApp.getContext(), phoneNumber);
                        WelravoApp.getLogger().log("Phone number while sim new number:"+phoneNumber+"phone numer:" +this.phoneNumber);
                        Log.v("tag", "------------phone number:code: new new nwe" + phoneNumber);
                        // Compare only the last 8 digits when the full numbers differ in format.
                        if (phoneNumber != null && this.phoneNumber != null) {
                            simLastDigs = phoneNumber.substring(phoneNumber.length() - 8);
                            phoneLastDigs = this.phoneNumber.substring(this.phoneNumber.length() - 8);
                        }
                        WelravoApp.getLogger().log("Phone number while sim new number---:"+simLastDigs+"phone numer:" +phoneLastDigs);

                        Log.v("tag", "------------phone number: lastsixdigits " + simLastDigs + ":11:" + phoneLastDigs );
                        Log.v("tag", "------------phone number:phonnumber+ phnumber:" + phoneNumber + ": :" + this.phoneNumber);
                        Log.v("tag", "------------phone number:sim:" + sim);
                        // First test: the formatted SIM number equals the target exactly.
                        if (sim != null && !TextUtils.isEmpty(phoneNumber) &&
                                phoneNumber.equalsIgnoreCase(this.phoneNumber)) {
                            WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity SIM_PRESENT:");
                            Log.v("tag", "------------phone number:phonnumber:" + phoneNumber + ": :" + this.phoneNumber);
                            simPresent = true;
                            from = "Sim Present";
                            Log.v("tag", "------------phone number:reason::::" + from);
                            break;
                        } else if ((simLastDigs != null && simLastDigs.equalsIgnoreCase(phoneLastDigs))) {
                            WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity SIM_PRESENT else:");
                            simPresent = true;
                            from = "Sim Present";
                            Log.v("tag", "------------phone number:reason::::" + from);
                            break;
                        } else if (!TextUtils.isEmpty(phoneNumber)) {
                            WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity not match");
                            simPresent = false;
                            from = "Sim not match";
                        } else if (from == null) {
                            simPresent = true;
                            from = "Sim not Readable";
                        }
                    } else {
                        WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity not readable:");
                        simPresent = true;
                        from = "Sim not Readable";
                        break;
                    }

                }

            } else {
                WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity not SIM_NOT_PRESENT");
                simPresent = false;
                from = "Sim not Present";
            }
        } else {
            WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity else SIM_NOT_PRESENT");
            from = "Sim not Present";
            simPresent = false;

        }
        final String finalFrom = from;
        // Closing the mismatch dialog leaves the flow: during onboarding it moves on to
        // openCallRates, and other callers finish this screen.
        final View.OnClickListener negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (simMismatchDialog != null) {
                    if (simMismatchDialog.isShowing()) {
                        simMismatchDialog.dismiss();
                        if(fromOnboarding){
                            openCallRates();
                        } else {
                            finish();
                        }

                    }
                }
            }
        };

        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (simMismatchDialog != null) {
                    if (simMismatchDialog.isShowing()) {
                        simMismatchDialog.dismiss();
                        simPresent=true;
                        openHelpChat();

                    }
                }
            }
        };


        String title = getString(R.string.ott_no_sim_not_found_title);
        Log.v("tag", "------------phone number:reason:" + finalFrom);
        WelravoApp.getLogger().log("Phone number while sim :---reason"+finalFrom);
        // Only "Sim not Present" and "Sim not match" show a dialog. "Sim Present" and "Sim not
        // Readable" return true silently, so the caller goes on to dial.
        switch (finalFrom) {
            case "Sim not Present": {
                // The body joins the not-present text, the normalized target number, and an ending
                // for voicemail or for roaming.
                String body = getString(R.string.sim_not_present_msg) + " " + Common.normalizePhoneNumber(WelravoApp.getContext(), phoneNumber, null) + " " + getString(voiceMailMode ? R.string.sim_not_resent_msg4: R.string.sim_not_resent_msg3);
                simMismatchDialog = ReachMeCommonUtils.showTwoButtonDialog(this,
                        title,
                        body,
                        null,
                        getString(R.string.i_under),
                        null,
                        negativeListener, false);
            }
            break;
            case "Sim not match": {
                String body=getString(R.string.ott_no_sim_not_match_msg,Common.normalizePhoneNumber(WelravoApp.getContext(), phoneNumber, null));
                title=getString(R.string.ott_no_sim_not_match);
                simMismatchDialog = ReachMeCommonUtils.showTwoButtonDialog(this,
                        title,
                        body,
                        null,
                        getString(R.string.i_under),
                        null,
                        negativeListener, false);

            }
            break;

        }
        Log.v("tag", "------------phone number:simpresent:" + simPresent);
        return simPresent;
    }


    /**
     * Shows the SIM-mismatch dialog for phoneNumber when dialOnSim finds that the chosen SIM holds
     * a different number. Its only button leaves the flow the same way as in openHowToDeactivate.
     */
    private void inviteFriends() {

        View.OnClickListener negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (simMismatchDialog != null) {
                    if (simMismatchDialog.isShowing()) {
                        simMismatchDialog.dismiss();
                        if(fromOnboarding){
                            openCallRates();
                        } else {
                            finish();
                        }

                    }
                }
            }
        };

        WelravoApp.getLogger().log("Phone number while dual sim--calling:");

        Log.v("tag", "------------phone number:calling here only:1789");
        simMismatchDialog = ReachMeCommonUtils.showTwoButtonDialog(this,
                getString(R.string.ott_no_sim_not_match),
                getString(R.string.ott_no_sim_not_match_msg, Common.normalizePhoneNumber(WelravoApp.getContext(), phoneNumber, null)),
                null,
                getString(R.string.i_under),
                null,
                negativeListener, false);
    }





    /**
     * Asks for accessibility permission when openHelpChat finds the service off on a device below
     * O. Accepting starts IvAcssbilityService and opens the system accessibility settings with
     * request code 100. Cancelling dials the code for requestType at once, chosen the same way as
     * in openHelpChat.
     */
    private void rateUs() {


        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accessibilityRequested = true ;
                startService(new Intent(OttRoamigBaseActivationActivity.this, IvAcssbilityService.class));
                Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivityForResult(intent, 100);
                Toast.makeText(WelravoApp.getContext(), getString(R.string.accessibility_permission_toast), Toast.LENGTH_LONG).show();
                if (accessibilityDialog != null) {
                    accessibilityDialog.dismiss();
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (requestType.equalsIgnoreCase("a")) {
                    dialUssdOnSim(voiceMailMode ? activateUssd : activateUnconfirmedUssd, -1);
                } else if (requestType.equalsIgnoreCase("d")) {
                    dialUssdOnSim(voiceMailMode ? deactivateConditionalUssd : deactivateUnconfirmedUssd, -1);
                }else if (requestType.equalsIgnoreCase("hd")){
                    dialUssdOnSim(deactivateConditionalUssd, -1);
                }

                if (Engine.DEBUG) {
                    Log.d(TAG, "Setting Auto for GSM No Accessibility 1 " + accessibilityEnabled + "  " + singleStepUssd);
                }

            }
        };
        String title=getString(R.string.app_name);

        String msg = getString(R.string.accessiblity_msg);


        accessibilityDialog = ReachMeCommonUtils.showAccessibilityPermissionDialog(this,
                title,
                msg,
                positiveListener,
                cancelListener
        );
    }



    /**
     * Copies the launching intent's extras into fields. It must run before loadData, which returns
     * early when phone_num was missing.
     */
    private void testService() {

        if (getIntent().hasExtra("key_onboarding_flow")) {
            fromOnboarding = getIntent().getBooleanExtra("key_onboarding_flow", false);
        }

        if (getIntent().hasExtra("phone_num")) {
            phoneNumber = getIntent().getStringExtra("phone_num");
        }


        boolean fromPopUp = false;

        if (getIntent().hasExtra("FROM_POPUP")) {
            fromPopUp = getIntent().getBooleanExtra("FROM_POPUP", false);
        }

        // These three extras default to false. After a success, the exit checks fromSubSettings
        // first, then fromSettings.
        fromSettings = getIntent().getBooleanExtra("isFromSettings", false);
        fromSubSettings = getIntent().getBooleanExtra("issubsettings", false);
        voiceMailMode = getIntent().getBooleanExtra("rm_vm_act", false);


    }


    /**
     * Returns the bundle that CarrierDataManager holds for phoneNumber; callers test the result
     * for null before using it.
     */
    private BundlePack openZambiaActivation() {
        BundlePack bundlePack = CarrierDataManager.getBundlePackByMsisdn(phoneNumber);
        return bundlePack;
    }
    /**
     * Returns true only when system accessibility is on and ENABLED_ACCESSIBILITY_SERVICES, a
     * ':'-separated list, contains this app's IvAcssbilityService written as "package/canonical
     * class name", compared without case. A missing ACCESSIBILITY_ENABLED setting leaves the flag
     * at 0, which counts as off.
     */
    private boolean hideActionBar() {
        Context context = WelravoApp.getContext();
        String prefString = "com.welravo.instavoice/" + IvAcssbilityService.class.getCanonicalName();
        int a11yEnabled = 0;
        try {
            a11yEnabled = Settings.Secure.getInt(context.getApplicationContext().
                            getContentResolver(),
                    android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.d(TAG, "accessibilityEnabled = " + a11yEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.d(TAG, "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (a11yEnabled == 1) {
            Log.d(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(context.getApplicationContext().
                            getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.d(TAG, "-------------- > accessibilityService :: " + accessibilityService + " " + prefString);
                    if (accessibilityService.equalsIgnoreCase(prefString)) {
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
     * True when ussdCode exists and has no '#', the same test that sets singleStepUssd.
     * dialUssdWithAccessibility uses it to skip the accessibility check for such codes.
     */
    private boolean updateVoipRegistrationIcon() {

        if (ussdCode != null && !ussdCode.contains("#")) {
            return true;
        } else {
            return false;
        }
    }





    /**
     * Exit after a successful international deactivation when neither settings flag is set. It
     * opens the detail screen for the default number and closes this one.
     */
    private void openMyChannels() {
        Intent i = new Intent(WelravoApp.getContext(), SettingsPhoneDetailedActivity.class);
        i.putExtra("key_phone_number_item", Common.getDefaultPhoneNumber(WelravoApp.getContext()));
        startActivity(i);
        finish();
    }


    /**
     * Exit for screens launched from settings: it stores the selected screen, opens HomeActivity
     * on tab 0 and finishes.
     */
    protected void clearLocalData() {

        Engine.getInstance().getConfigurationReader().setSelectedScreen(102);
        Intent homeIntent = new Intent(WelravoApp.getContext(), HomeActivity.class);
        homeIntent.putExtra("selectedTab", 0);
        startActivity(homeIntent);
        finish();
    }




    /**
     * Undoes what connectToMqtt and openLogin registered. On S and later it removes the
     * TelephonyCallback; earlier versions stop the PhoneStateListener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the screen as gone for the delayed check in scheduleDialog.
        active = false;
        if (ussdReceiver != null) {
            LocalBroadcastManager.getInstance(WelravoApp.getContext()).unregisterReceiver(ussdReceiver);
        }
        if (telephonyManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (telephonyCallback != null) {
                    telephonyManager.unregisterTelephonyCallback((TelephonyCallback) telephonyCallback);
                }
            } else if (callStateListener != null) {
                telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
    }

    /**
     * Runs on return from the dialer. When a call for a code without '#' went off-hook and back to
     * idle, openActiveBundleDetails dials the next step or asks for confirmation. callEnded is
     * then cleared so a later resume does not repeat it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Engine.DEBUG) {
            Log.e(TAG, " onResumePost() : " + accessibilityEnabled + "  " + ussdCode + "  " + accessibilityRequested + "  " + lastDialedUssd+"   "+callEnded+"   "+singleStepUssd);
        }
        if (callEnded&&singleStepUssd) {

            openActiveBundleDetails();
            callEnded = false;
        }
    }

    /**
     * Registers the '.ussd' receiver each time the screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        connectToMqtt();
    }

    /**
     * Moves a multi-code sequence on after a dial call ends. A single code (index -1) or the last
     * step asks the user to confirm through showCdmaNoDialog; otherwise the index advances and the
     * next step is dialed. Example with a count of 3: at index 0 it dials step 1, at index 1 it
     * dials step 2, and at index 2 it shows the dialog.
     */
    protected void openActiveBundleDetails() {

        dismissProgress();

        if (ussdStepIndex == -1) {
            showCdmaNoDialog(requestType);
        } else if (ussdStepIndex == ussdStepCount - 1) {
            showCdmaNoDialog(requestType);
        } else {
            ussdStepIndex = ussdStepIndex + 1;
            dialUssdOnSim(ussdCode, ussdStepIndex);
        }
    }


    /**
     * Runs below O when accessibility is off and the code contains '#', so the reply cannot be
     * read. It waits 1 s and dials the next step, or, after a single code or the last step, waits
     * 2 s and asks the user through showGsmNoDialog whether it worked.
     */
    protected void resumeEngine() {
        if (ussdStepIndex == -1 || ussdStepIndex == ussdStepCount - 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGsmNoDialog(requestType);
                }
            }, 2000);

        } else {
            ussdStepIndex = ussdStepIndex + 1;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialUssdOnSim(ussdCode, ussdStepIndex);
                }
            }, 1000);
        }
    }


    /**
     * Returns the voicemail deactivation code that loadData loaded.
     */
    protected String closeDrawer() {
        return deactivateConditionalUssd;
    }


    /**
     * Listens for USSD results sent as the local ".ussd" action. Unregistering first keeps one
     * registration across repeated onStart calls.
     */
    public void connectToMqtt() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(".ussd");
        LocalBroadcastManager.getInstance(WelravoApp.getContext()).unregisterReceiver(ussdReceiver);
        LocalBroadcastManager.getInstance(WelravoApp.getContext()).registerReceiver(ussdReceiver, iFilter);
    }

    /**
     * Gets USSD outcomes from the local ".ussd" broadcast, with the text in result and a success
     * flag in result1. Success needs both non-empty text and the flag. Handling per requestType
     * follows onUssdResponse. Any failure shows a toast and then either the deactivation-failed
     * dialog (for "hd") or showRetryDialog.
     */
    public BroadcastReceiver ussdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String result = intent.getStringExtra("result");
             ussdSuccess = intent.getBooleanExtra("result1", false);
            if (Engine.DEBUG)
                Log.d(TAG, " ussdBroadcasrReceiver onReceive !!!!!!!!!!!!!!!!!: " + result + "  " + ussdSuccess + "   " + requestType);
            // A broadcast that arrives before any request has started is ignored.
            if (TextUtils.isEmpty(requestType)) {
                return;
            }
            dismissProgress();
            Log.d(TAG, "updateUssdResponse : result : " + result + "  From : " + requestType);

            if (!TextUtils.isEmpty(result) && ussdSuccess && requestType.equalsIgnoreCase("a")) {
                if (voiceMailMode) {
                    ReachMeCommonUtils.setRoamingSettings(phoneNumber, phoneNumberItem4.isHome(), false, true);
                    showToast(getString(R.string.vm_roaming));
                    openVoiceMailActivated(phoneNumber, fromOnboarding);
                } else {
                    ReachMeCommonUtils.setRoamingSettings(phoneNumber, true, false, phoneNumberItem4.isInternational());
                    showToast(getString(R.string.inter_roaming));

                    Engine.getInstance().getConfigurationReader().setIvUserDeviceId(-1);
                    if (bundlePack == null) {
                        bundlePack = openZambiaActivation();
                    }

                    // A bought bundle still in status "i" is first activated on the server (event
                    // 183), and that reply opens the details screen. Otherwise the details screen
                    // opens at once.
                    if (bundlePack != null && bundlePack.getStatus().equalsIgnoreCase("i"))
                        sendActivateBundleRequest();
                    else
                        openActivationFlow();
                }
            } else if (!TextUtils.isEmpty(result) && ussdSuccess && requestType.equalsIgnoreCase("d")) {
                if (voiceMailMode) {
                    ReachMeCommonUtils.setRoamingSettingsAndNotify(phoneNumber, phoneNumberItem4.isHome(), false, false, false);
                    showToast(getString(R.string.vm_roaming_deacti));
                    openVoiceMailActivation();
                    finish();
                } else {
                    ReachMeCommonUtils.setRoamingSettingsAndNotify(phoneNumber, false, false, phoneNumberItem4.isInternational(), false);
                    showToast(getString(R.string.inter_roaming_deacti));

                    // Exit order: a sub-settings caller gets RESULT_OK, a settings caller returns
                    // home through clearLocalData, and other callers go to openMyChannels.
                    if (fromSubSettings) {
                        OttRoamigBaseActivationActivity.this.setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        if (fromSettings) {
                            clearLocalData();
                        } else {
                            openMyChannels();
                            finish();
                        }
                    }
                }

            }else if (!TextUtils.isEmpty(result) && ussdSuccess && requestType.equalsIgnoreCase("hd")) {

                ReachMeCommonUtils.setRoamingSettingsAndNotify(phoneNumber, phoneNumberItem4.isHome(), false, false, false);
                showToast(getString(R.string.home_roaming));
                    if (!returnToHome) {
                        finish();
                    } else {
                        returnToHome = false;
                        openAboutApp();

            }
            } else {

                if (requestType.equalsIgnoreCase("hd")){
                    showToast(getString(R.string.home_roaming_unsuccessful));
                    showDeactivationFailedDialog("hd");
                } else {
                    if (requestType.equalsIgnoreCase("d")) {
                        showToast(getString(R.string.inter_roaming_deacti_unsuccessful));
                    } else if (requestType.equalsIgnoreCase("a")) {
                        if(voiceMailMode){
                            showToast(getString(R.string.vm_roaming_unsuccessful));
                        }else{
                            showToast(getString(R.string.inter_roaming_unsuccessful));
                        }
                    }else{
                        showToast(getString(R.string.vm_roaming_unsuccessful));
                    }
                    showRetryDialog(requestType);
                }
            }


        }
    };


    /**
     * Reply to sendUssdRequest. Any non-empty text without "Failure" counts as success.
     * requestType must be set before this arrives. Unlike the broadcast path, "hd" success here
     * stores settings without notifying.
     */
    @Override
    public void onUssdResponse(final String result) {
        dismissProgress();
        Log.d(TAG, "updateUssdResponse : result : " + result);
        if (!TextUtils.isEmpty(result) && !result.contains("Failure")
                && requestType.equalsIgnoreCase("a")) {
            if (voiceMailMode) {
                ReachMeCommonUtils.setRoamingSettings( phoneNumber, phoneNumberItem4.isHome(), false, true);
                showToast(getString(R.string.vm_roaming));
                openVoiceMailActivated(phoneNumber, fromOnboarding);
            } else {
                ReachMeCommonUtils.setRoamingSettings( phoneNumber, true, false, phoneNumberItem4.isInternational());
                showToast(getString(R.string.inter_roaming));

                Engine.getInstance().getConfigurationReader().setIvUserDeviceId(-1);
                if (bundlePack == null) {
                    bundlePack = openZambiaActivation();
                }
                if (bundlePack != null && bundlePack.getStatus().equalsIgnoreCase("i"))
                    sendActivateBundleRequest();
                else
                    openActivationFlow();
            }
        } else if (!TextUtils.isEmpty(result) && !result.contains("Failure")
                && requestType.equalsIgnoreCase("d")) {
            if (voiceMailMode) {
                ReachMeCommonUtils.setRoamingSettingsAndNotify( phoneNumber, phoneNumberItem4.isHome(), false, false, false);
                showToast(getString(R.string.vm_roaming_deacti));
                openVoiceMailActivation();
                finish();
            } else {
                ReachMeCommonUtils.setRoamingSettingsAndNotify( phoneNumber, false, false, phoneNumberItem4.isInternational(), false);
                showToast(getString(R.string.inter_roaming_deacti));

                if (fromSubSettings) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    if (fromSettings) {
                        clearLocalData();
                    } else {
                        openMyChannels();
                        finish();
                    }
                }
            }
        }else if (!TextUtils.isEmpty(result) && !result.contains("Failure")
                && requestType.equalsIgnoreCase("hd")) {
                ReachMeCommonUtils.setRoamingSettings( phoneNumber, false, false, phoneNumberItem4.isInternational());
                showToast(getString(R.string.home_roaming));
                Log.d(TAG, " ussdBroadcasrReceiver onReceive !!!!!!!!!!!!!!!!!: Home Deactivate");
                if (!returnToHome) {
                    finish();
                } else {
                    returnToHome = false;
                    openAboutApp();
                }
        } else if(requestType.equalsIgnoreCase("hd")){
            showToast(getString(R.string.home_roaming_unsuccessful));
            showDeactivationFailedDialog("hd");
        } else {
            // Failure toasts differ from the broadcast path: here "d" uses the
            // voicemail-deactivation text whatever the mode.
            if (requestType.equalsIgnoreCase("d")) {
                showToast(getString(R.string.vm_deacti_unsuccessful));
            }else if (requestType.equalsIgnoreCase("a") && !voiceMailMode){
                showToast(getString(R.string.inter_roaming_unsuccessful));
            }else{
                showToast(getString(R.string.vm_roaming_unsuccessful));
            }
            showRetryDialog(requestType);
        }
    }


    /**
     * Offers support after a failed or declined attempt, with three texts: refund wording for a
     * non-voicemail activation whose bundle is still "i", activation wording for other
     * activations, and SIM wording otherwise. The support button opens the chat and finishes the
     * screen, except during onboarding.
     */
    private void showContactSupportDialog()
    {
        // Looked up once, when the dialog is built. Both the choice of text and the refund button
        // read this copy.
        BundlePack bundle = CarrierDataManager.getBundlePackByMsisdn(phoneNumber);
        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactSupportDialog != null) {
                    if (contactSupportDialog.isShowing()) {
                        contactSupportDialog.dismiss();
                        openSupportChat();
                        if(!fromOnboarding){
                            finish();
                        }
                    }
                }
            }
        };

        View.OnClickListener negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactSupportDialog != null) {
                    if (contactSupportDialog.isShowing()) {
                        contactSupportDialog.dismiss();

                        // Second button: outside voicemail mode with an "i" bundle, it sends a
                        // refund request naming the bundle and its price, then shows
                        // showRefundDialog. Outside voicemail mode without such a bundle, it only
                        // closes the dialog. In voicemail mode it leaves the flow.
                        if (!voiceMailMode) {
                            if (bundle != null && bundle.getStatus().equalsIgnoreCase("i")) {
                                showProgress("Requesting Refund");
                                String refundMsg = getResources().getString(R.string.refund_msg_new, bundle.getBundle_name(), String.valueOf(bundle.getPrice()), String.valueOf(bundle.getPrice()));
                                sendSupportMessage(refundMsg);
                                showRefundDialog();
                            }
                        }else{
                            if (fromOnboarding) {
                                openCallRates();
                                finish();
                            } else {
                                finish();
                            }
                        }

                    }
                }
            }
        };

        if (!TextUtils.isEmpty(requestType) && requestType.equalsIgnoreCase("a") && bundle != null && bundle.getStatus().equalsIgnoreCase("i") && !voiceMailMode) {
            contactSupportDialog = ReachMeCommonUtils.showTwoButtonDialog(this,
                    getString(R.string.contact_support),
                    getString(R.string.sorry_cs),
                    getString(R.string.support),
                    getString(R.string.req_refund),
                    positiveListener,
                    negativeListener, false);
        } else if (!TextUtils.isEmpty(requestType) && requestType.equalsIgnoreCase("a")) {


            contactSupportDialog = ReachMeCommonUtils.showTwoButtonDialog(this,
                    getString(R.string.contact_support),
                    getString(R.string.cntct_sprt_msg),
                    getString(R.string.support),
                    getString(R.string.okay),
                    positiveListener,
                    negativeListener, false);
        } else {
            contactSupportDialog = ReachMeCommonUtils.showTwoButtonDialog(this,
                    getString(R.string.contact_support),
                    getString(R.string.cntct_sprt_msg_sim_not),
                    getString(R.string.support),
                    getString(R.string.okay),
                    positiveListener,
                    negativeListener, false);

        }
    }

    /**
     * Shown after the refund message is sent. Support opens the chat; OK finishes the screen,
     * first opening openCallRates during onboarding.
     */
    private void showRefundDialog() {
        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refundDialog != null) {
                    if (refundDialog.isShowing()) {
                        refundDialog.dismiss();
                        openSupportChat();
                        if(!fromOnboarding){
                            finish();
                        }
                    }
                }
            }
        };

        View.OnClickListener negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refundDialog != null) {
                    if (refundDialog.isShowing()) {
                        refundDialog.dismiss();
                        if(fromOnboarding) {
                            openCallRates();
                        }
                        finish();

                    }
                }
            }
        };

        refundDialog = ReachMeCommonUtils.showTwoButtonDialog(this,
                getString(R.string.refund_init),
                getString(R.string.refund_msg),
                getString(R.string.support),
                getString(R.string.btn_ok),
                positiveListener,
                negativeListener, false);
    }

    /**
     * Fetches lingua.txt from the channels base URL. ActivationTextLoadTask returns the text
     * through onLinguaUpdated.
     */
    private void downloadLanguage() {
        if (Engine.DEBUG)
            Log.d(TAG, " startDownloadLanguage : " + ConfigurationReader.getChannelsBaseUrl());
        ActivationTextLoadTask activationLoadTask = new ActivationTextLoadTask(ConfigurationReader.getChannelsBaseUrl() + "/vobolo/lingua.txt", this);
        activationLoadTask.execute();
    }

    
    /**
     * Stores the raw text, hides the progress and rebuilds the shared NumberFilter from the text.
     */
    public void onLinguaUpdated(String result) {
        Engine.getInstance().getConfigurationReader().setLinguaData(result);
        dismissProgress();
        Log.d(TAG, "updateLinguaObj : result : " + result+ Locale.getDefault());
        parseLinguaJson(result);
    }



    /**
     * Sets the bundle row for this number to STATUS "a" in BundlePurchaseTable, matching PHONE_NUM
     * to the item's formatted number. It runs after the server confirms ACT_BUNDLE.
     */
    private void markBundleActive() {
        ContentValues values = new ContentValues();
        values.put("STATUS", "a");
        String[] whereClause = {phoneNumberItem4.getFormattedNumber()};
        Engine.getInstance().getDatabaseManager().updateTable(TableType.BundlePurchaseTable, values, "PHONE_NUM=?", whereClause);
    }




    /**
     * Sends event 183 with action ACT_BUNDLE and the bundle id, and passes what addEngineEvent
     * returns to checkResponse. handleEvent case 183 handles the reply.
     */
    private void sendActivateBundleRequest() {
        ServiceRequest req = new ServiceRequest();
        req.phoneNum = phoneNumber;
        req.action = "ACT_BUNDLE";
        if (bundlePack == null) {
            bundlePack = openZambiaActivation();
        }
        req.bundleId = bundlePack.getBundle_id();

        checkResponse(Engine.getInstance().addEngineEvent(1, 183, req));
    }


    /**
     * Records a result the user confirmed by hand as a success, with the same effects as a
     * successful USSD reply for that mode. Voicemail activation opens the activated screen,
     * voicemail deactivation sets the result and finishes, international activation goes through
     * the bundle check, and international "d" takes the usual exit.
     */
    private void runActionForMode(String mode) {
        if (voiceMailMode) {
            if (mode.equalsIgnoreCase("a")) {
                ReachMeCommonUtils.setRoamingSettings( phoneNumber, phoneNumberItem4.isHome(), false, true);
                showToast(getString(R.string.vm_roaming));
                openVoiceMailActivated(phoneNumber, fromOnboarding);
            } else if (mode.equalsIgnoreCase("d") || mode.equalsIgnoreCase("hd")) {
                ReachMeCommonUtils.setRoamingSettingsAndNotify( phoneNumber, phoneNumberItem4.isHome(), false, false, false);
                showToast(getString(R.string.vm_roaming_deacti));
                openVoiceMailActivation();
                finish();
            }
        } else {
            if (mode.equalsIgnoreCase("a")) {
                ReachMeCommonUtils.setRoamingSettings( phoneNumber, true, false, phoneNumberItem4.isInternational());
                if (bundlePack == null) {
                    bundlePack = openZambiaActivation();
                }
                if (bundlePack != null && bundlePack.getStatus().equalsIgnoreCase("i"))
                    sendActivateBundleRequest();
                else
                    openActivationFlow();

            } else if (mode.equalsIgnoreCase("d")) {
                ReachMeCommonUtils.setRoamingSettingsAndNotify( phoneNumber, false, false, phoneNumberItem4.isInternational(), false);
                if (fromSubSettings) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    if (fromSettings) {
                        clearLocalData();
                    } else {
                        openMyChannels();
                        finish();
                    }
                }
            }
        }
    }


    //Utils Helper methods

    private void parseLinguaJson(String json) {

        // Empty text leaves the current NumberFilter as it is.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject returnObj = new JSONObject(json);
            Locale current = Locale.getDefault();
            // The top level is keyed by Locale.toString(), for example "en_US"; a missing key
            // clears the shared filter. Inside, the "erasure" array fills the allowed numbers and
            // the "successfull" array fills the blocked numbers.
            if (returnObj.has(current.toString())) {
                JSONObject data = returnObj.getJSONObject(current.toString());

                // The filter is a static on BaseActivationActivity, so replacing it changes what
                // other screens reading it see.
                BaseActivationActivity.numberFilter = new NumberFilter();
                JSONArray erasureNumbers = data.getJSONArray("erasure");

                ArrayList<String> allowedNumbers = new ArrayList<>();

                for (int i = 0; i < erasureNumbers.length(); i++) {

                    allowedNumbers.add(erasureNumbers.getString(i));
                }

                BaseActivationActivity.numberFilter.setAllowedNumbers(allowedNumbers);

                JSONArray blockedNumbers = data.getJSONArray("successfull");
                ArrayList<String> blockedNums = new ArrayList<>();

                for (int i = 0; i < blockedNumbers.length(); i++) {
                    blockedNums.add(blockedNumbers.getString(i));
                }

                BaseActivationActivity.numberFilter.setBlockedNumbers(blockedNums);
                Log.d(TAG, "updateLinguaObj : updateLinguaObj : " + BaseActivationActivity.numberFilter.getAllowedNumbers() + "  " + BaseActivationActivity.numberFilter.getBlockedNumbers());
            } else {
                BaseActivationActivity.numberFilter = null;
            }


        } catch (JSONException e) {
            e.printStackTrace();
            BaseActivationActivity.numberFilter = null;
        }
    }



    /**
     * Codes without '#' are confirmed through showCdmaNoDialog; others go through showGsmNoDialog.
     */
    private void showDialogFor(String mode) {
        if (singleStepUssd) {
            showCdmaNoDialog(mode);
        } else {
            showGsmNoDialog(mode);
        }
    }


    /**
     * Only mode "a" gets the try-again dialog, whose retry reruns openRoamingFlow with the same
     * mode. Every other mode goes straight to showContactSupportDialog. Neither dialog opens while
     * the activity is finishing.
     */
    private void showRetryDialog(String mode) {
        final String fromRetry = mode;

        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryDialog != null) {
                    if (retryDialog.isShowing()) {
                        retryDialog.dismiss();
                        openRoamingFlow(fromRetry);

                    }
                }
            }
        };

        View.OnClickListener negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryDialog != null) {
                    if (retryDialog.isShowing()) {
                        retryDialog.dismiss();
                        if(fromRetry.equalsIgnoreCase("hd")){
                            finish();
                        }else{
                            showContactSupportDialog();
                        }

                    }
                }
            }
        };

        if(!TextUtils.isEmpty(mode)&&(mode.equalsIgnoreCase("a")))  {
            if(!isFinishing()) {
                retryDialog = ReachMeCommonUtils.showTwoButtonDialog(this,
                        getString(R.string.try_acti_again),
                        getString(R.string.sorry_activation),
                        getString(R.string.dialog_positive_button),
                        getString(R.string.dialog_negative_button),
                        positiveListener,
                        negativeListener, false);
            }
        }
        else{
            if(!isFinishing()) {
                showContactSupportDialog();
            }
        }
    }

    /**
     * Support offer after the user says the code did not work. The message depends on
     * simNotPresent and on whether the mode is "d" or "hd". The support button goes to
     * showHelpDialog(true), and the other button only closes the dialog.
     */
    private void showSupportDialog(String retryMode, boolean simNotPresent) {

        positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportDialog.dismiss();
                showHelpDialog(true);
            }
        };

        negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportDialog.dismiss();
            }
        };

        String title,message;
        title = getResources().getString(R.string.cntct_sprt);
        message =  getResources().getString(R.string.cntct_sprt_msg);

        if (simNotPresent) {
            message= getResources().getString(R.string.cntct_sprt_msg_cdma);
            if (retryMode.equalsIgnoreCase("d") || retryMode.equalsIgnoreCase("hd"))
                message = getResources().getString(R.string.cs_deactivation_cdma);
        } else {
            if (retryMode.equalsIgnoreCase("d") || retryMode.equalsIgnoreCase("hd"))
                message = getResources().getString(R.string.cs_deactivation);
        }
        supportDialog = ReachMeCommonUtils.showSimNotPresentDialog(this, title, message, positiveListener, negativeListener, 2);
    }


    /**
     * Asks the server to enable forwarding in mode action ("H" or "I", from openRoamingFlow), or
     * to switch when the flag is set. cf_async in the carrier's ussd_string says whether the
     * answer comes later; for a synchronous request the HLR status is stored as on before any
     * reply. The reply comes to handleEvent as event 165, and the 10 s timeout hides the progress
     * if none arrives.
     */
    protected void activateWithHlr(String action, boolean Swtch_To_Home) {
        WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity activating activationWithHlr:");
        requestType = "a";
        String message = getString(Swtch_To_Home ? R.string.string_switching : R.string.string_activating);

        String ussdStr = null;
        CarrierResp carrierResp = Engine.getInstance().getSettingsModel().loadCarrier(phoneNumber);
        WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity activating activationWithHlr carrierResp:"+carrierResp);

        if (carrierResp != null) {
            ussdStr = carrierResp.getUssd_string();
        }

        WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity activating activationWithHlr ussdStr:"+ussdStr);

        boolean cfAsync = false;

        // A malformed ussd_string leaves cfAsync false.
        try {
            JSONObject ussdObj = new JSONObject(ussdStr);
            cfAsync = Common.getBooleanOrDefault(ussdObj, "cf_async");
            WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity activating cfAsync:"+cfAsync);
        } catch (JSONException e) {
            e.printStackTrace();
            WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity activating exception:"+e);
            WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity activating exception trace:"+e.getStackTrace());
            WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity activating exception:"+e.getMessage());

        }

        ServiceRequest request = new ServiceRequest();
        request.action = Swtch_To_Home ? "switch" : "enable";
        request.phone = phoneNumber;
        request.mode = action;
        request.async = cfAsync;
        request.reqMode = "manual";
        activationType = action;

        // Clears any earlier deactivation so that the reply is read as an activation.
        deactivating = false;
        showProgress(message);
        if (!cfAsync)
            Engine.getInstance().getConfigurationReader().setHlrStatus(phoneNumber, action, true, 0L);
        WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity addning event:");
        Engine.getInstance().addEvent(1, 165, request);
        WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity added event:");
        timeoutHandler.postDelayed(timeoutRunnable, 10 * 1000);

    }

    /**
     * Hands the flow to SimNotPresentActivity with the current code, number, carrier and launch
     * flags, then finishes. FLAG_ACTIVITY_FORWARD_RESULT passes that screen's result on to this
     * screen's caller. actiType becomes "intlR" for the roaming actions and "vm_acti" for both
     * voicemail actions. The deactivating argument travels as the result extra.
     */
    public void openSimNotPresent(String actiType, boolean deactivating) {
        Intent i = new Intent(this, SimNotPresentActivity.class);
        i.putExtra("ussd", ussdCode);
        i.putExtra("number", phoneNumber);
        i.putExtra("from", actiType);
        // == compares references, so these branches match only the string literals that
        // startUssdFlow and showSimSelectDialog pass.
        if ((actiType == "UnActi" || actiType == "UnDActi"))
            i.putExtra("actiType", "intlR");
        else if (actiType == "vm_acti" || actiType == "vm_deacti")
            i.putExtra("actiType", "vm_acti");

        i.putExtra("result", deactivating);
        i.putExtra("carrier", carrierName);
        i.putExtra("key_onboarding_flow", fromOnboarding);
        i.putExtra("isFromSettings", fromSettings);
        i.putExtra("issubsettings", fromSubSettings);
        i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(i);
        finish();
    }

    /**
     * Entry point for a request mode. Non-primary numbers use the server when HLR is enabled, the
     * carrier-help dialog when the item has a label, and startUssdFlow otherwise. Primary numbers
     * get the carrier dialog when the label differs from the carrier name; otherwise
     * openHowToDeactivate must pass its SIM check before openHelpChat dials.
     */
    protected void openRoamingFlow(final String from) {
        requestType = from;
        WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity activating fromm:"+from);
        if (Engine.DEBUG) {
            Log.e(TAG, "activateNow -------------------------- " + from + "   " + requestType);
        }
        WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity activating phNumberItem:"+this.phoneNumberItem4);
        if (phoneNumberItem4 != null) {

            WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity activating getSelfCarrierSupportUrl():"+phoneNumberItem4.getLabel());
            String carrierNumber = phoneNumberItem4.getLabel() != null ? phoneNumberItem4.getLabel() : null;
            WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity activating isPrimaryNumber():"+phoneNumberItem4.isPrimary());

            if (!phoneNumberItem4.isPrimary()) {

                WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity activating isPrimaryNumber isHlrEnabled:"+hlrEnabled);
                if (hlrEnabled) {
                    WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity activating isPrimaryNumber isToActivateVoiceMail:"+voiceMailMode);
                    // Voicemail uses server mode "H" and international uses "I". In voicemail
                    // mode, both "d" and "hd" send a disable request.
                    if(voiceMailMode){
                        if (requestType.equalsIgnoreCase("a")){
                            activateWithHlr("H",false);
                        }else if (requestType.equalsIgnoreCase("d")||requestType.equalsIgnoreCase("hd")){
                            showToastMessage("H");
                        }
                    }else{
                        if (requestType.equalsIgnoreCase("a")) {
                            activateWithHlr("I", false);
                        } else if (requestType.equalsIgnoreCase("d")) {
                            showToastMessage("I");
                        }
                    }

                } else {
                    if (!TextUtils.isEmpty(carrierNumber)) {
                        if(progressDialog!=null) {
                            progressDialog.dismiss();
                        }
                        WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity activating :showMetroPcsDialog url"+carrierNumber);
                        showMetroPcsDialog(carrierNumber);
                    } else {
                            WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity activating :activationWithoutMetroPcs url"+Common.isDeviceOnline(WelravoApp.getAppContext()));
                        // The online state decides between the sim-select dialog and
                        // SimNotPresentActivity.
                        startUssdFlow(Common.isDeviceOnline(WelravoApp.getAppContext()));
                    }
                }
            } else {

                WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity activating old one:"+phoneNumberItem4.getCarrier());
                if (phoneNumberItem4.getLabel() != null && !phoneNumberItem4.getLabel().equalsIgnoreCase(phoneNumberItem4.getCarrier())) {
                    if(progressDialog!=null) {
                        progressDialog.dismiss();
                    }
                    WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity showMetroPcsDialog old one:"+phoneNumberItem4.getLabel());
                    showMetroPcsDialog(phoneNumberItem4.getLabel());
                } else {

                    WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity else one:"+phoneNumberItem4.getLabel());
                    // A false result has already shown its dialog, so this only hides the progress
                    // and stops.
                    boolean simpresent=openHowToDeactivate();
                    if(!simpresent){
                        dismissProgress();
                        return;
                    }
                    Log.v("tag", "------------phone number:after phone");
                    WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity afterSimCheck:");

                    openHelpChat();

                }
            }
        }
    }

    /**
     * Server-side disable, the counterpart of activateWithHlr. It forces requestType to "d", sends
     * event 165 with action "disable", and sets deactivating so that the reply is read as a
     * deactivation. An empty ussd_string skips parsing and keeps the request synchronous; in that
     * case the HLR status is stored as off at once.
     */
    protected void showToastMessage(String mode){
        requestType="d";
        String message = getString(R.string.string_deactivating);
        String ussdStr = null;
        CarrierResp carrierResp = Engine.getInstance().getSettingsModel().loadCarrier(phoneNumber);

        if (carrierResp != null) {
            ussdStr = carrierResp.getUssd_string();
        }

        boolean cfAsync = false;
        if(!TextUtils.isEmpty(ussdStr)) {
            try {
                JSONObject ussdObj = new JSONObject(ussdStr);
                cfAsync = Common.getBooleanOrDefault(ussdObj, "cf_async");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ServiceRequest request = new ServiceRequest();
        request.action = "disable";
        request.phone = phoneNumber;
        request.mode = mode;
        request.async = cfAsync;
        request.reqMode = "manual";
        activationType = mode;

        // handleEvent reads this flag to tell a deactivation reply from an activation one.
        deactivating = true;
        showProgress(message);
        if(!cfAsync)
            Engine.getInstance().getConfigurationReader().setHlrStatus(phoneNumber, mode, false, 0L);

        Engine.getInstance().addEvent(1, 165, request);
        timeoutHandler.postDelayed(timeoutRunnable, 10 * 1000);

    }


    /**
     * Voicemail is now active on the number: the voicemail-activated screen follows, and its result
     * goes to this screen's caller.
     */
    protected void openVoiceMailActivated(String number, boolean onboarding) {
        Intent intent = new Intent(this, ReachMeVoiceMailActivatedActivity.class);
        intent.putExtra("phone_num", number);
        intent.putExtra("rm_vm_act", true);
        intent.putExtra("key_onboarding_flow", onboarding);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the support chat; with report set, the error report is typed in for the user.
     */
    protected void openCallRates() {
        Intent intent = new Intent(WelravoApp.getContext(), Personalisation.class);
        // NEW_TASK together with CLEAR_TASK removes this screen and everything beneath it from the
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }



    /**
     * Does nothing without user settings. Otherwise it opens the IVSupport conversation, reloads
     * its messages and sends msg as a text message into the selected conversation, stamped with
     * the current time and the user's id.
     */
    protected void sendSupportMessage(String msg) {

        UserSettingsBean userSettings = BaseActivity.getUserSettings2();
        if (userSettings != null) {
            BaseActivity.openSupportCategory("IVSupport", userSettings);
            Engine.getInstance().getChatMessageController().refreshChatMessages(1);
            ConversationBean selectedConversation = Engine.getInstance().getConversationUiHelper().getSelectedConversation();

            Date date = new Date();

            MessageBean messageBean = new MessageBean();
            messageBean.setMessageFlow("s");
            messageBean.setMessageContentType("t");
            messageBean.setMessageType("iv");
            messageBean.setMessageContent(msg.trim());
            messageBean.setMessageState(1);
            messageBean.setMessageDate(date.getTime());
            messageBean.setReceiverId(selectedConversation.getReceiverId());
            messageBean.setReceiverType(selectedConversation.getReceiverType());

            ProfileBean senderProfile = selectedConversation.profile;
            if (senderProfile != null) {
                // The sender id is the profile's display name; it stays unset when the
                // conversation has no profile.
                messageBean.setMessageSenderId(senderProfile.dispName);
            }

            messageBean.setFromIVId(Engine.getInstance().getConfigurationReader().getIvUserId());
            Engine.getInstance().sendMessage(messageBean);
        }
    }


    /**
     * Confirmation for codes without '#' and for the last step after a call ends. Confirming
     * records a success through runActionForMode; declining opens showSupportDialog with
     * simNotPresent true. The dialog is stored in supportDialog, a field that showSupportDialog
     * later overwrites.
     */
    protected void showCdmaNoDialog(String mode) {
        positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportDialog.dismiss();
                runActionForMode(mode);
            }
        };

        negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportDialog.dismiss();
                showSupportDialog(mode, true);


            }
        };

        String title,message;
        title = getResources().getString(R.string.cdma_no_title);
        message = getResources().getString(R.string.cdma_no_message);

        if (mode.equalsIgnoreCase("d") || mode.equalsIgnoreCase("hd"))
            message = getResources().getString(R.string.deacti_no_message);

        supportDialog = ReachMeCommonUtils.showSimNotPresentDialog(this, title, message, positiveListener, negativeListener, 0);
    }




    /**
     * Shows the carrier's own support text as a clickable span that opens a custom tab. Cancel
     * closes it together with any progress. OK continues: non-primary numbers start the USSD flow,
     * while primary numbers must pass the SIM check before openHelpChat dials.
     */
    protected void showMetroPcsDialog(String carrierSupportUrl) {

        customTabService = new CustomTabsLauncher(this, Common.getPrimaryColor(this));
        WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity mCustomTabService:"+customTabService);

        SpannableString supportText = Common.createClickableText(this, carrierSupportUrl,
                R.color.blue3, new Common.StringCallback() {
                    @Override
                    public void onResult(String url) {
                        if (!TextUtils.isEmpty("https://goo.gl/qd8u7T"))
                            customTabService.openUrl("https://goo.gl/qd8u7T");


                    }
                }
        );
        String title = getResources().getString(R.string.app_name);
        metroPcsDialog = ReachMeCommonUtils.showSwitchToHomeSpannableDialog(this, title, supportText);
        TextView cancel = metroPcsDialog.findViewById(R.id.cancel);
        TextView positive = metroPcsDialog.findViewById(R.id.activate);
        positive.setText(getResources().getText(R.string.btn_ok));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (metroPcsDialog != null) {
                    metroPcsDialog.dismiss();
                }
                if(progressDialog!=null) {
                    progressDialog.dismiss();
                }
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (metroPcsDialog != null) {
                    metroPcsDialog.dismiss();
                    if (!phoneNumberItem4.isPrimary()) {
                        startUssdFlow(Common.isDeviceOnline(WelravoApp.getAppContext()));
                    } else {
                        boolean simpresents=openHowToDeactivate();
                        if(!simpresents){
                            dismissProgress();
                            return;
                        }
                        openHelpChat();

                    }
                }
            }
        });
    }




    protected void showToast(String message) {
        Toast.makeText(WelravoApp.getContext(), message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Order matters here. testService fills phoneNumber and the mode flags, which loadData, the
     * bundle lookup and the number-item lookup all need. openLogin then starts call-state tracking
     * so that onResume can tell when a dial has finished.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        Common.applyThemeByColor(this, CarrierPrefs.getCarrierThemeColor(this));
        downloadLanguage();
        testService();
        loadData();
        if (bundlePack == null) {
            bundlePack = openZambiaActivation();
        }
        phoneNumberItem4 = RoamingUtils.getPhoneItemByContactId(this, phoneNumber);
        Log.d(TAG, "onCreatePre : Bundle Is : " + bundlePack);
        openLogin();
    }

    /**
     * Picks ussdCode for voiceMailMode and requestType, splits it into steps, and shows the
     * sim-select dialog with an action literal naming the mode. An offline device goes to
     * SimNotPresentActivity instead, and an empty code only shows a toast. International "hd"
     * selects no code, so the previous ussdCode stays in use.
     */
    protected void startUssdFlow( boolean networkAvailable) {
        if(voiceMailMode){
            if(requestType.equalsIgnoreCase("a")){
                ussdCode = activateUssd;
            }else if(requestType.equalsIgnoreCase("d")||requestType.equalsIgnoreCase("hd")){
                ussdCode = deactivateConditionalUssd;
            }
        }else {
            if (requestType.equalsIgnoreCase("a")) {
                ussdCode = activateUnconfirmedUssd;
            } else if (requestType.equalsIgnoreCase("d")) {
                ussdCode = deactivateUnconfirmedUssd;
            }
        }

        if (networkAvailable) {

            if (TextUtils.isEmpty(ussdCode)) {
                Toast.makeText(this, getResources().getString(R.string.ussd_code_not_available), Toast.LENGTH_LONG).show();
            } else {
                // Example: "*1#;*2#" gives a count of 2, index 0 and steps {0:false, 1:false}.
                // "*1#" gives a count of -1, index -1 and {0:false}.
                ussdStepCount = !TextUtils.isEmpty(ussdCode) && ussdCode.contains(";") ? ussdCode.split(";").length : -1;
                ussdSteps = new HashMap<>();
                if (ussdStepCount != -1) {
                    ussdStepIndex = 0;
                    for (int i = 0; i < ussdStepCount; i++) {
                        ussdSteps.put(i, false);
                    }
                } else {
                    ussdStepIndex = -1;
                    ussdSteps.put(0, false);
                }

                if(voiceMailMode){
                    if (requestType.equalsIgnoreCase("a")) {
                        showSimSelectDialog("vm_acti", false, null, ussdStepIndex);
                    } else {
                        showSimSelectDialog("vm_deacti", true, null, ussdStepIndex);
                    }
                }else {
                    if (requestType.equalsIgnoreCase("a")) {
                        showSimSelectDialog("UnActi", false, null, ussdStepIndex);
                    } else {
                        showSimSelectDialog("UnDActi", true, null, ussdStepIndex);
                    }
                }
            }
        } else {
            if(voiceMailMode){
                if (requestType.equalsIgnoreCase("a"))
                    openSimNotPresent("vm_acti", false);
                else
                    openSimNotPresent("vm_deacti", true);
            }else {
                if (requestType.equalsIgnoreCase("a"))
                    openSimNotPresent("UnActi", false);
                else
                    openSimNotPresent("UnDActi", false);
            }
        }



    }
    /**
     * When there is a USSD code and the country supports voicemail, from28 chooses between the
     * plain support chat and a prefilled error report. The report names the number, network, OS
     * release, app version and acti_uncf code. Otherwise it starts a chat with the missed-call
     * help text, naming the network only when carrier data exists and voicemail is supported.
     */
    public void showHelpDialog(boolean from28) {
        CarrierHelper carrierHelper=new CarrierHelper();
        CarrierResp presentCarrier = Engine.getInstance().getSettingsModel().loadCarrier(phoneNumber);
        CarrierResp carrierResp = Engine.getInstance().getSettingsModel().loadCarrier(phoneNumber);
        String carrier = null;

        boolean isVmSupported = Common.getCountryVoicemailFlags(phoneNumber)[1];

        if (!TextUtils.isEmpty(ussdCode) && isVmSupported) {
            carrier=carrierHelper.getNetworkName(getApplicationContext(),phoneNumber);
            String activationUssd;
            activationUssd =carrierHelper.getUssdValue(carrierResp,"acti_uncf",WelravoApp.getContext(),true,phoneNumber);

            if (from28)
                openSupportChat();
            else
                openSupport(getResources().getString(R.string.acivation_error_help_msg, phoneNumber, carrier, android.os.Build.VERSION.RELEASE, Engine.getInstance().getConfigurationReader().getAppVersion(), activationUssd), true);
        } else {
            if (carrierResp != null && isVmSupported)
                startSupportChat(getResources().getString(R.string.settings_missedcall_help_messg, presentCarrier.getNetwork_name()));
            else
                startSupportChat(getResources().getString(R.string.settings_missedcall_help_messg, ""));

        }
    }

    /**
     * Lets the user say whether the SIM for phoneNumber is in the phone before dialing. action
     * chooses the texts and is passed on; DialCount is the step to dial. The radio starts on
     * "present" when the device is online, and changing it updates simPresent. Activate dials
     * through dialUssdWithAccessibility when the SIM is present; otherwise it opens
     * SimNotPresentActivity with action and state.
     */
    public void showSimSelectDialog(final String action, final boolean state, String msg, int DialCount) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.roaming_activation_sim_present_dialogue);
        final int step = DialCount;
        simSelectGroup = dialog.findViewById(R.id.sim_select_group);
        TextView title = dialog.findViewById(R.id.label);
        TextView body = dialog.findViewById(R.id.desc);
        // Uses the same == literal matching as openSimNotPresent. An action that matches no branch
        // keeps the layout's default texts.
        if ("CnDeActi" == action) {
            title.setText(getString(R.string.deactivate_reachme_home));
            body.setText(getString(R.string.deactivate_international_msg) + " " + Common.normalizePhoneNumber(WelravoApp.getContext(), phoneNumber, phoneNumber) + " " + getString(R.string.deactivate_international_msg_part));
        } else if ("UnDActi" == action) {
            title.setText(getString(R.string.deactvt_intrntnl_roaming_mode));
            body.setText(getString(R.string.deactvt_intrntnl_roaming_mode_info));

            if (!TextUtils.isEmpty(msg))
                body.setText(msg);
        } else if ("UnActi" == action) {
            title.setText(getString(R.string.actvt_intrntnl_roaming_mode));
            body.setText(getString(R.string.actvt_intrntnl_roaming_mode_info));

            if (!TextUtils.isEmpty(msg))
                body.setText(msg);
        } else if ("CnActi" == action || "Swtch_To_Home" == action) {
            title.setText(getString(R.string.home_activate_txt));
            body.setText(getString(R.string.home_activate_info_txt));
        } else if ("vm_acti" == action || "Swtch_To_VM" == action) {
            title.setText(getString(R.string.vm_activate_txt));
            body.setText(getString(R.string.vm_activate_info_txt));
        } else if ("vm_deacti" == action) {
            title.setText(getString(R.string.vm_deactivate_txt));
            body.setText(getString(R.string.vm_deactivate_info_txt));
        }

        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView activate = dialog.findViewById(R.id.activate);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissProgress();
                dialog.dismiss();
            }
        });


        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(simPresent) {
                    dialUssdWithAccessibility(step, action, state);
                }else{
                    openSimNotPresent(action,state);
                }



                dialog.dismiss();


            }
        });


        if(Common.isDeviceOnline(WelravoApp.getAppContext()) ){
            simPresent=true;
            simSelectGroup.check(R.id.sim_prsnt);
        }else{
            simPresent=false;
            simSelectGroup.check(R.id.sim_not_prsnt);
        }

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


        dialog.show();
    }


    /**
     * From O on, dials at once. Below O, a code without '#' counts as accessibility-enabled;
     * otherwise the service check runs, and if the service is off the user is asked to turn it on,
     * with cancel dialing anyway.
     */
    public void dialUssdWithAccessibility(final int index, String action, boolean state) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialUssdOnSim(ussdCode, index);
        } else {
            //Check Accessibility Enabled.
            if (updateVoipRegistrationIcon()) {
                accessibilityEnabled = true;
            }else {
                accessibilityEnabled = hideActionBar();
            }

            if (!accessibilityEnabled) {

                View.OnClickListener positiveListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        accessibilityRequested = true;
                        startService(new Intent(OttRoamigBaseActivationActivity.this, IvAcssbilityService.class));
                        Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        startActivityForResult(intent, 100);
                        Toast.makeText(WelravoApp.getContext(), getString(R.string.accessibility_permission_toast), Toast.LENGTH_LONG).show();
                        if (accessibilityPrompt != null) {
                            accessibilityPrompt.dismiss();
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialUssdOnSim(ussdCode, index);
                        if (Engine.DEBUG) {
                            Log.d(TAG, "Setting Auto for GSM No Accessibility 1 " + accessibilityEnabled + "  " + singleStepUssd);
                        }

                    }
                };


                accessibilityPrompt = ReachMeCommonUtils.showAccessibilityPermissionDialog(this,
                        getString(R.string.app_name),
                        getString(R.string.accessiblity_msg),
                        positiveListener,
                        cancelListener
                );
            } else {
                // Below O with accessibility on, an empty code shows a toast instead of dialing.
                accessibilityRequested = false;
                if (TextUtils.isEmpty(ussdCode)) {
                    Toast.makeText(WelravoApp.getContext(), "Ussd is not available please check for these values acti_uncf,deacti_both in ussd string ", Toast.LENGTH_LONG).show();
                } else {
                    dialUssdOnSim(ussdCode, index);
                }
            }




        }

    }

    /**
     * Chooses the SIM to dial on. With two or more SIMs, a dialog lists the first two: cancel
     * hides the progress and finishes unless onboarding, and the chosen slot goes to dialOnSim.
     * With no SIM, the SIM-check dialog is shown; with one, dialSingleSim runs. Below O it also
     * schedules the delayed confirmation.
     */
    public void dialUssdOnSim(final String ussdString, final int index) {
        final List<TelephonyUtils.SimInfo> sims = TelephonyUtils.getInstance().getAllSimInfo();

        for (TelephonyUtils.SimInfo sim : sims)
            if (Engine.DEBUG) {
                Log.d(TAG, " makeUssdCall2 with getSubscriptionId " + sim.getDisplayName() + " " + sim.getSimSlotIndex() + "   " + sim.getSubscriptionId() + "  " + sim.getMobileNumber());
            }

        Log.v("tag", "------------phone number:simsize:" + sims.size());
        if (sims.size() > 1) {

            dualSimDialog = ReachMeCommonUtils.showDualSimDialog(this, sims.get(0).getDisplayName(), sims.get(1).getDisplayName());

            final RadioGroup simGroup = dualSimDialog.findViewById(R.id.sim_select_group);

            View.OnClickListener negativeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dualSimDialog != null) {
                        dualSimDialog.dismiss();
                        dismissProgress();
                        if(!fromOnboarding){
                            finish();
                        }


                    }
                }
            };

            View.OnClickListener positiveListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (dualSimDialog != null)
                        dualSimDialog.dismiss();

                    if (simGroup.getCheckedRadioButtonId() == R.id.sim1) {
                        TelephonyUtils.SimInfo simInfo = sims.get(0);

                        dialOnSim(ussdString, simInfo);
                    } else if (simGroup.getCheckedRadioButtonId() == R.id.sim2) {
                        TelephonyUtils.SimInfo simInfo = sims.get(1);
                        dialOnSim(ussdString, simInfo);
                    }else{
                        // No radio button is selected, so nothing is dialed.
                        dismissProgress();
                    }
                }
            };

            Button cancel = (AppCompatButton) dualSimDialog.findViewById(R.id.cancel);
            Button positive = (AppCompatButton) dualSimDialog.findViewById(R.id.activate);
            cancel.setOnClickListener(negativeListener);
            positive.setOnClickListener(positiveListener);
        } else if (sims.isEmpty()) {
            dismissProgress();
            openHowToDeactivate();
            return;
        } else {
            Log.v("tag", "------------phone number:singlesimactactivate:");

            TelephonyUtils.SimInfo simInfo = sims.get(0);
            Log.v("tag", "------------phone number:singlesimact number:" + simInfo);

            dialSingleSim(ussdString, simInfo);
        }


        // The empty-SIM case skips this because of the return above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            scheduleDialog(requestType);
    }

    // Returns the step at the given index of a ';'-separated USSD sequence, or the whole string for -1.
    public static String getUssdPart(String ussd, int index) {
        // Example: "*1#;*2#" with index 1 gives "*2#".
        if (index == -1) {
            return ussd;
        } else {
            return ussd.split(";")[index];
        }
    }


    /**
     * Dials on the SIM chosen in the dual-SIM dialog after confirming that it holds phoneNumber.
     * The numbers must be equal after E.164 formatting and '+' removal, or equal in their last 8
     * characters. A known but different number shows the mismatch dialog. An unknown number falls
     * back to dialSingleSim, which dials on such a SIM anyway.
     */
    private void dialOnSim(String ussdstring, TelephonyUtils.SimInfo sim) {
        String simNumber = null;
        if (sim != null) {
            simNumber = sim.getMobileNumber();
            WelravoApp.getLogger().log("Phone number while dual sim---1:" + sim.getMobileNumber());
        }
        WelravoApp.getLogger().log("Phone number while dual sim--2:" + simNumber);
        simNumber = Common.formatE164Checked(WelravoApp.getContext(), simNumber);
        if (Engine.DEBUG) {
            WelravoApp.getLogger().log("Phone number while dual sim:" + simNumber);
        }
        String simLastDigs = null;
        String phoneLastDigs = null;
        if (!TextUtils.isEmpty(simNumber) && phoneNumber != null) {
            // The last 8 characters are not affected by the leading '+' that is removed just
            // below.
            simLastDigs = simNumber.substring(simNumber.length() - 8);
            phoneLastDigs = phoneNumber.substring(phoneNumber.length() - 8);
        }


        if (!TextUtils.isEmpty(simNumber) && simNumber.startsWith("+")) {
            simNumber = simNumber.replace("+", "").trim();

        }
        boolean simCheck = false;
        if ((!TextUtils.isEmpty(simNumber) && simNumber.equals(phoneNumber)) ||
                (simLastDigs != null && simLastDigs.equalsIgnoreCase(phoneLastDigs))) {

            simCheck = true;
        }


        if (!TextUtils.isEmpty(simNumber) && simCheck) {
            // The slot index is what dialUssdCode turns into SIM-choice extras on the dial intent.
            int subId = Integer.parseInt(sim.getSubscriptionId());
            int phoneType = sim.getSimSlotIndex();

            // From O on, multi-step codes go through sendUssdRequest and the reply comes back in
            // onUssdResponse. Single-step codes, and all codes below O, use the dial intent.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && !singleStepUssd) {
                showProgress("Please wait while dialing USSD...");
                ReachMeCommonUtils.sendUssdRequest(ussdstring, subId, ussdStepIndex, this);
            } else {
                showProgress("Please wait while dialing USSD...");
                dialUssdCode(ussdstring, phoneType, ussdStepIndex);
                // Below O without accessibility, the reply cannot be read, so resumeEngine moves
                // on by timers. Otherwise stopTaskListenerService checks the steps after a delay.
                if (!accessibilityEnabled && !singleStepUssd) {
                    if (Engine.DEBUG)
                        Log.d(TAG, "Setting Auto for GSM No Accessibility " + accessibilityEnabled);
                    resumeEngine();
                } else {
                    if (!schedulerDisabled) {
                        if (!singleStepUssd) {
                            stopTaskListenerService();
                        }
                    }
                }
            }

        } else {
            if (!TextUtils.isEmpty(simNumber)) {
                inviteFriends();
            } else {
                dialSingleSim(ussdstring, sim);
            }
        }
    }



    /**
     * Single-SIM path, and the fallback from dialOnSim. The SIM's number is matched the same way.
     * A match or an unreadable number dials through dialSimUssd; a known different number shows
     * the mismatch dialog.
     */
    private void dialSingleSim(String ussdstring, TelephonyUtils.SimInfo sim) {
        Log.v("tag","------------phone number:singlesimact:"+sim.getMobileNumber());

        String simNumber = null;
        Log.v("tag","------------phone number:sim:"+sim);
        Log.v("tag","------------phone number:sim:"+sim);
        if (sim != null) {
            simNumber = sim.getMobileNumber();
            simNumber = Common.formatE164Checked(getApplicationContext(), simNumber);
            Log.v("tag","------------phone number:sim:"+simNumber);
            WelravoApp.getLogger().log("Phone number while single sim:888----" + simNumber);
        }
        if (Engine.DEBUG) {

            WelravoApp.getLogger().log("Phone number while single sim:" + simNumber);
        }

        Log.v("tag","------------phone number11 simnumber :"+simNumber);
        if (!TextUtils.isEmpty(simNumber)) {
            if (simNumber.startsWith("+")) {
                simNumber = simNumber.replace("+", "").trim();
                Log.v("tag","------------phone number11: sim number new"+simNumber);
            }
        }
        String simLastDigs = null;
        String phoneLastDigs = null;
        if (simNumber != null&&simNumber.length()>0 && phoneNumber != null) {
            simLastDigs = simNumber.substring(simNumber.length() - 8);
            phoneLastDigs = phoneNumber.substring(phoneNumber.length() - 8);
        }
        WelravoApp.getLogger().log("Phone number while single sim:888 digits"+simLastDigs+"::"+phoneLastDigs);

        boolean simCheck = false;
        if ((simNumber != null && simNumber.equals(phoneNumber)) ||
                (simLastDigs != null && simLastDigs.equalsIgnoreCase(phoneLastDigs))) {

            simCheck = true;

        }

        WelravoApp.getLogger().log("Phone number while single sim:888 digits simsim"+simNumber);
        if (simNumber != null&&simCheck) {

            dialSimUssd(sim, ussdstring);
        }else if (sim!=null && TextUtils.isEmpty(simNumber)){
            dialSimUssd(sim,ussdstring);
        } else{

            View.OnClickListener negativeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (simMismatchDialog != null) {
                        if (simMismatchDialog.isShowing()) {
                            simMismatchDialog.dismiss();
                            if(fromOnboarding){
                                openCallRates();
                            } else {
                                finish();
                            }

                        }
                    }
                }
            };

            Log.v("tag","------------phone number:calling here:");
            WelravoApp.getLogger().log("Phone number while single sim:calling here only");
            simMismatchDialog = ReachMeCommonUtils.showTwoButtonDialog(this,
                    getString(R.string.ott_no_sim_not_match),
                    getString(R.string.ott_no_sim_not_match_msg, Common.normalizePhoneNumber(WelravoApp.getContext(), phoneNumber, null)),
                    null,
                    getString(R.string.i_under),
                    null,
                    negativeListener, false);

        }
    }



    /**
     * Dials ussdStr on sim. From O on, codes containing '#' go through sendUssdRequest with the
     * subscription id, and the reply reaches onUssdResponse; a subscription id that cannot be
     * parsed shows a toast. Otherwise the dial intent is used and the follow-up runs as in
     * dialOnSim.
     */
    private void dialSimUssd(TelephonyUtils.SimInfo sim, String ussdStr) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && !singleStepUssd) {
            try {
                WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity ---");
                int subId = Integer.parseInt(sim.getSubscriptionId());
                WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity subId :"+subId);
                showProgress("Please wait while dialing USSD...");
                WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity progess");

                ReachMeCommonUtils.sendUssdRequest(ussdStr, subId, ussdStepIndex, this);
                WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity completed");
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(WelravoApp.getContext(), "Sim subscription exception", Toast.LENGTH_LONG).show();
                WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity excpetion e:"+e);
                WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity excpetion e:"+e.getStackTrace());
                WelravoApp.getLogger().debug("OttRoamingBaseActivationActivity excpetion e:"+e.getMessage());
            }
        } else {
            showProgress("Please wait while dialing USSD...");
            dialUssdCode(ussdStr, sim.getSimSlotIndex(), ussdStepIndex);
            if (!accessibilityEnabled && !singleStepUssd) {
                if (Engine.DEBUG)
                    Log.d(TAG, "Setting Auto for GSM No Accessibility " + accessibilityEnabled);
                resumeEngine();
            } else {
                if (!schedulerDisabled) {
                    if (!singleStepUssd) {
                        stopTaskListenerService();
                    }
                }

            }
        }
    }

    /**
     * Starts a CALL intent to "tel:" plus the encoded step text, so '#' stays part of the number
     * instead of becoming a URI fragment. The same slot value is put under several extra names to
     * choose the SIM. It also recomputes singleStepUssd from the full string and shows the step
     * count. Example: index 0 of a two-step code shows (1, 2); a single code shows (1, 1).
     */
    private void dialUssdCode(String ussdStr, int simSlot, int index) {
        lastDialedUssd = null;
        TelephonyUtils telephonyUtils = TelephonyUtils.getInstance();
        Log.d(TAG, "  isAnySimInInternationalRoaming :  " + telephonyUtils.hasRoamingSim());
        String[] extras = new String[]{"extra_asus_dial_use_dualsim", "com.android.phone.extra.slot", "slot", "simslot", "sim_slot", "subscription", "Subscription",
                "phone", "com.android.phone.DialingMode", "simSlot", "slot_id", "simId", "simnum", "phone_type", "slotId", "slotIdx"};
        Intent intent = new Intent("android.intent.action.CALL").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (!TextUtils.isEmpty(ussdStr) && !ussdStr.contains("#")) {
            singleStepUssd = true;
        } else {
            singleStepUssd = false;
        }
        String ussdPart = getUssdPart(ussdStr, index);
        if (Engine.DEBUG) {
            Log.d(TAG, "Ussd String Going To Dial : " + ussdPart);
        }
        intent.setData(Uri.parse("tel:" + Uri.encode(ussdPart)));
        intent.putExtra("com.android.phone.force.slot", true);
        // Slot 0 sends 0; any other slot index sends 1.
        if (simSlot == 0)
            for (String s : extras) {
                intent.putExtra(s, 0);
            }
        else
            for (String s : extras) {
                intent.putExtra(s, 1);
            }
        startActivityForResult(intent, 1);
        if (ussdStepCount == -1)
            showToast(getString(R.string.dialing_code_count, 1, 1));
        else if (!accessibilityEnabled && !singleStepUssd)
            Toast.makeText(this, getString(R.string.dialing_code_count, index + 1, ussdStepCount), Toast.LENGTH_SHORT).show();
        else
            showToast(getString(R.string.dialing_code_count, index + 1, ussdStepCount));
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

    }

    @Override
    protected void refreshScreen() {

    }


    /**
     * Handles replies to the server requests this screen sends, after the base class has seen
     * them. The HLR branches remove the 10 s timeout before acting on a reply.
     */
    @Override
    public void handleEvent(Message msg) {
        super.handleEvent(msg);
        switch (msg.what) {
            case 181:
                checkResponse(msg.arg1);
                CallFrwdStatusResp carrierResp = null;

                if (msg.obj != null) {
                    carrierResp = (CallFrwdStatusResp) msg.obj;
                    List<VoiceMailSettingResp> responses = null;
                    boolean isEnabled = false;
                    boolean statusOk = carrierResp.isStatusOkay();
                    String mode = null;

                    if (statusOk) {
                        responses = carrierResp.getUpdates();
                        // When several entries match the number, the last one wins.
                        for (int i = 0; i < responses.size(); i++) {
                            VoiceMailSettingResp resp = responses.get(i);
                            if (resp.getPhone_num().equalsIgnoreCase(phoneNumber)) {
                                isEnabled = resp.isEnabled();
                                mode = resp.getAction();
                            }
                        }
                    }


                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    boolean actionResult = !deactivating;
                    // For a "disable" action, enabled false means the disable worked, so the flag
                    // is inverted. Example: while deactivating, enabled=false becomes true, which
                    // handleActivationResult reads as a successful deactivation.
                    if ("disable".equalsIgnoreCase(mode)) {
                        isEnabled = !isEnabled;
                    }
                    handleActivationResult(actionResult, isEnabled);

                }
                break;

            case 165:
                if (msg.obj != null) {
                    VoiceMailSettingResp vmsResp = (VoiceMailSettingResp) msg.obj;
                    boolean status = vmsResp.isStatusOkay();
                    if (status)
                        Engine.getInstance().getConfigurationReader().setVmSettingsChanged(vmSettingsChanged);
                    vmSettingsChanged = false;
                    // Async reply: the real outcome comes later. The 10 s timeout is replaced by a
                    // processing message, which messageHandler removes after 30 s.
                    if (vmsResp.isAsync()) {
                        timeoutHandler.removeCallbacks(timeoutRunnable);
                        showProgress(getString(R.string.request_processing));
                        messageHandler.sendEmptyMessageDelayed(0, 30 * 1000);
                    } else {
                        // Sync reply: settings are stored from the returned mode and enabled flag,
                        // and status is passed on as the success flag, so for a deactivation a
                        // true status means forwarding was turned off.
                        if (status) {
                            activationType = vmsResp.getMode();
                            boolean active = vmsResp.isEnabled();
                            if (deactivating)
                                ReachMeCommonUtils.setRoamingSettingsAndNotify(phoneNumber, false, false, false, false);
                            else {
                                if (activationType.equalsIgnoreCase("H")) {
                                    ReachMeCommonUtils.setRoamingSettings( phoneNumber, false, active, false);
                                } else if (activationType.equalsIgnoreCase("I")) {
                                    ReachMeCommonUtils.setRoamingSettings( phoneNumber, active, false, false);
                                }
                            }
                        }

                        timeoutHandler.removeCallbacks(timeoutRunnable);
                        handleActivationResult(!deactivating, status);
                        dismissProgress();

                    }
                }
                break;
            // ACT_BUNDLE success marks the bundle active and opens the details screen. ACT_SCHDL
            // success takes the sub-settings, settings or onboarding exit. A non-OK status shows a
            // retry toast.
            case 183:
                dismissProgress();
                Log.d(TAG, "handleEvent : " + msg.what + " : : " + msg.arg1);
                boolean status = checkResponse(msg.arg1);
                if (status) {
                    OttActScheduleBundleResp res = (OttActScheduleBundleResp) msg.obj;
                    Log.d(TAG, "------------> " + res.getAction());
                    if (res.getStatus().equalsIgnoreCase("OK")) {
                        if (res.getAction().equalsIgnoreCase("ACT_BUNDLE")) {
                            markBundleActive();
                            openActivationFlow();
                        } else if (res.getAction().equalsIgnoreCase("ACT_SCHDL")) {
                            if (fromSubSettings) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else if (fromSettings) {
                                clearLocalData();
                            } else if (fromOnboarding) {
                                openCallRates();
                            }
                        }
                    } else {
                        showToast(getString(R.string.something_wrong_retry), Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
                                false, Toast.LENGTH_LONG);
                    }
                }
                break;
        }
    }

    /**
     * Opens OttRoamingBundleDetails for phoneNumber with flags marking the bundle as bought, then
     * finishes. Only the sub-settings case forwards the result to this screen's caller.
     */
    protected void openActivationFlow() {
        Intent intent = new Intent(WelravoApp.getContext(), OttRoamingBundleDetails.class);
        Log.d(TAG, "startBundleDetailsActivity isFromOnBoarding : " + fromOnboarding);
        intent.putExtra("key_onboarding_flow", fromOnboarding);
        intent.putExtra("isFromSettings", fromSettings);
        intent.putExtra("is_intl_acti", true);

        if (bundlePack == null)
            bundlePack = openZambiaActivation();

        intent.putExtra("is_home_supp", false);
        intent.putExtra("is_bundle_purchased", true);

        if (fromSubSettings) {
            intent.putExtra("issubsettings", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        if (phoneNumber != null)
            intent.putExtra("phone_num", phoneNumber);
        startActivity(intent);
        finish();
    }

    /**
     * Empty hook, called after a successful "hd" when returnToHome is set.
     */
    protected void openAboutApp() {

    }


    /**
     * Applies a server or status result according to requestType and voiceMailMode; isEnabled
     * means the requested change succeeded. Activation success follows the USSD success paths.
     * Activation failure retries, or in voicemail mode finishes or goes to call rates during
     * onboarding. Any requestType other than "a" takes the deactivation branch: success uses the
     * usual exits, while failure shows a toast and then finishes (voicemail) or retries.
     */
    void handleActivationResult(boolean actionResult, boolean isEnabled) {
        if (TextUtils.isEmpty(requestType)) {
            return;
        }


        if (requestType.equalsIgnoreCase("a")) {
            if(voiceMailMode){
                if (isEnabled) {
                    ReachMeCommonUtils.setRoamingSettings(phoneNumber, phoneNumberItem4.isHome(), false, true);
                    showToast(getString(R.string.vm_roaming));
                    openVoiceMailActivated(phoneNumber, fromOnboarding);
                } else {
                    if (fromOnboarding) {
                        ReachMeCommonUtils.setRoamingSettings(phoneNumber, phoneNumberItem4.isHome(), false, false);
                        showToast(getString(R.string.vm_roaming_unsuccessful));
                        openCallRates();
                    }else{
                        showToast(getString(R.string.vm_roaming_unsuccessful));
                        finish();
                    }

                }
            }else {
                if (isEnabled) {
                    ReachMeCommonUtils.setRoamingSettings(phoneNumber, true, false, phoneNumberItem4.isInternational());
                    showToast(getString(R.string.inter_roaming));

                    Engine.getInstance().getConfigurationReader().setIvUserDeviceId(-1);
                    if (bundlePack == null) {
                        bundlePack = openZambiaActivation();
                    }

                    if (bundlePack != null && bundlePack.getStatus().equalsIgnoreCase("i"))
                        sendActivateBundleRequest();
                    else
                        openActivationFlow();
                } else {
                    showToast(getString(R.string.inter_roaming_unsuccessful));
                    showRetryDialog(requestType);
                }
            }

        } else {
            if(voiceMailMode){
                if (isEnabled) {
                    ReachMeCommonUtils.setRoamingSettingsAndNotify(phoneNumber, phoneNumberItem4.isHome(), false, false, false);
                    showToast(getString(R.string.vm_roaming_deacti));
                    openVoiceMailActivation();
                    finish();
                } else {
                    showToast(getString(R.string.vm_roaming_deacti_unsuccessful));
                    finish();
                }

            }else{
                if (isEnabled) {
                    ReachMeCommonUtils.setRoamingSettingsAndNotify(phoneNumber, false, false, phoneNumberItem4.isInternational(), false);
                    showToast(getString(R.string.inter_roaming_deacti));
                    if (fromSubSettings) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        if (fromSettings) {
                            clearLocalData();
                        } else {
                            openMyChannels();
                            finish();
                        }
                    }
                } else {
                    showToast(getString(R.string.inter_roaming_deacti_unsuccessful));
                    showRetryDialog(requestType);
                }
            }

        }
    }


    /**
     * Below S, watches the phone state to notice when a dialed code's call ends. Off-hook followed
     * by idle sets callEnded; ringing or idle alone does not. lastCallState returns to idle only
     * after an off-hook, so each call sets callEnded at most once.
     */
    class CallStateListener extends PhoneStateListener {
        int lastCallState = -1;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if (Engine.DEBUG) {
                Log.d(TAG, "TeleListener incoming number : " + incomingNumber + "   " + state);
            }

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:

                    if (Engine.DEBUG) {
                        Log.d(TAG, " TeleListener GSM call state TelephonyManager.CALL_STATE_IDLE");
                    }
                    if (lastCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        callEnded = true;
                        lastCallState = TelephonyManager.CALL_STATE_IDLE;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING: {
                    if (Engine.DEBUG) {
                        Log.d(TAG, "TeleListener GSM call state TelephonyManager.CALL_STATE_RINGING");

                    }
                    lastCallState = TelephonyManager.CALL_STATE_RINGING;
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    lastCallState = TelephonyManager.CALL_STATE_OFFHOOK;
                    if (Engine.DEBUG) {
                        Log.d(TAG, "TeleListener TelephonyManager.CALL_STATE_OFFHOOK");
                    }
                    break;
                }
            }
        }
    }

    /**
     * Starts call-state tracking. On S and later it registers a TelephonyCallback on the main
     * executor, and only when READ_PHONE_STATE is granted; earlier versions use the
     * PhoneStateListener. Without that permission on S, callEnded stays false and onResume does
     * not advance the steps.
     */
    private void openLogin() {
        callStateListener = new CallStateListener();
        telephonyManager = (TelephonyManager) WelravoApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            Log.d("tag", "---checking for permission----");
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED) {
                telephonyManager.registerTelephonyCallback(getMainExecutor(), (TelephonyCallback) telephonyCallback);
            }
        }else {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }


    /** A TelephonyCallback that takes call states: registerTelephonyCallback needs one. */
    private abstract static class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    }

    /**
     * Same state handling as CallStateListener, for S and later. On older versions it is null, and
     * the S checks in openLogin and onDestroy keep it from being registered.
     */
    private TelephonyCallback.CallStateListener telephonyCallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new CallStateCallback() {
        int lastCallState = -1;
        @Override
        public void onCallStateChanged(int state) {

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (Engine.DEBUG) {
                        Log.d(TAG, " TeleListener GSM call state TelephonyManager.CALL_STATE_IDLE");
                    }
                    if (lastCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        callEnded = true;
                        lastCallState = TelephonyManager.CALL_STATE_IDLE;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING: {
                    if (Engine.DEBUG) {
                        Log.d(TAG, "TeleListener GSM call state TelephonyManager.CALL_STATE_RINGING");
                    }
                    lastCallState = TelephonyManager.CALL_STATE_RINGING;
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    lastCallState = TelephonyManager.CALL_STATE_OFFHOOK;
                    if (Engine.DEBUG) {
                        Log.d(TAG, "TeleListener TelephonyManager.CALL_STATE_OFFHOOK");
                    }
                    break;
                }
            }
        }
    } : null;


    /**
     * Only sets RESULT_OK with actiType "vm_acti" and actiResult true. Callers finish afterwards,
     * which delivers the result to the screen that opened this one.
     */
    private void openVoiceMailActivation() {
        Intent intent = new Intent();
        intent.putExtra("actiType","vm_acti");
        intent.putExtra("actiResult",true);
        setResult(Activity.RESULT_OK,intent);
    }

    /**
     * Runs 4 s after the first step and 2 s after later ones, and takes at most one action per run
     * because of the breaks. Only step 0 and the current step are examined. Example with two codes: the first
     * run at index 0 flags step 0 and dials step 1. The next run at index 1 finds step 1 is last
     * and asks the user to confirm. Null ussdSteps does nothing.
     */
    protected void stopTaskListenerService() {
        int time = ussdStepIndex == 0 ? 4000 : 2000;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(ussdSteps==null){
                    return;
                }
                Set<Integer> set = ussdSteps.keySet();
                ussdWaiting = true;
                for (Integer step : set) {

                    // Step 0 not yet handled in a multi-step run that still has steps left: mark
                    // it handled and dial the next step.
                    if (step == 0 && !ussdSteps.get(step) && ussdStepIndex!=-1&&ussdStepIndex < ussdStepCount - 1) {
                        ussdSteps.put(step, true);
                        ussdStepIndex = ussdStepIndex + 1;
                        dialUssdOnSim(ussdCode, ussdStepIndex);
                        break;
                    }

                    // Step 0 not yet handled with either a single code or the index already at the
                    // last step: ask the user to confirm.
                    if(step==0&&!ussdSteps.get(step)&&(ussdStepIndex==-1||ussdStepIndex==ussdStepCount-1)){
                        showGsmNoDialog(requestType);
                        break;
                    }

                    // Current step not yet handled with steps left: mark it and dial the next one.
                    // Example with three codes at index 1: step 0 is already marked, so this
                    // branch moves on to index 2.
                    if (step == ussdStepIndex && !ussdSteps.get(step) && ussdStepIndex < ussdStepCount - 1) {
                        ussdSteps.put(step, true);
                        ussdStepIndex = ussdStepIndex + 1;
                        dialUssdOnSim(ussdCode, ussdStepIndex);
                        break;
                    }

                    if(step==ussdStepIndex&&!ussdSteps.get(step)&&ussdStepIndex==ussdStepCount-1){
                        showGsmNoDialog(requestType);
                        break;
                    }


                    if (Engine.DEBUG) {
                        Log.d(TAG, "Scheduler dismissed with count : " + ussdStepIndex);
                    }
                }
            }
        }, time);
    }

    /**
     * Cleared in onDestroy; scheduleDialog only logs while it is true.
     */
    private boolean active = true;

    /**
     * Reads the carrier's ussd_string JSON for phoneNumber. It sets hlrEnabled only when that key
     * is present and resolves the five codes through CarrierHelper. ussdCode starts as the
     * deacti_both code, and singleStepUssd follows it. When called from initData, simPresent is
     * still false here. An exception while parsing keeps the codes read so far, and the method
     * goes on.
     */
    public void loadData() {
        SettingsModel settings = Engine.getInstance().getSettingsModel();
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        CarrierResp selfCarrierResponse = settings.loadCarrier(phoneNumber);
        String ussdStr = null;
        if (selfCarrierResponse != null) {
            ussdStr = selfCarrierResponse.getUssd_string();
        }
        if (Engine.DEBUG)
            Log.d(TAG, " loadData() : " + ussdStr);
        if (!TextUtils.isEmpty(ussdStr)) {
            try {
                JSONObject object = new JSONObject(ussdStr);
                if (ussdStr.contains("is_hlr_callfwd_enabled")) {
                    hlrEnabled = object.getBoolean("is_hlr_callfwd_enabled");
                    if (Engine.DEBUG)
                        Log.d(TAG, " Is HLR Enabled ------------------------- " + hlrEnabled);
                }

                CarrierHelper carrierHelper = new CarrierHelper();
                if (Engine.DEBUG)
                    Log.d(TAG, " Ussd String for Carrie : " + selfCarrierResponse);
                activateUssd = carrierHelper.getUssdValue(selfCarrierResponse,"acti_cnf",WelravoApp.getContext(),simPresent,phoneNumber);
                deactivateConditionalUssd = carrierHelper.getUssdValue(selfCarrierResponse,"deacti_cnf",WelravoApp.getContext(),simPresent,phoneNumber);
                activateUnconfirmedUssd = carrierHelper.getUssdValue(selfCarrierResponse,"acti_uncf",WelravoApp.getContext(),simPresent,phoneNumber);
                deactivateUnconfirmedUssd = carrierHelper.getUssdValue(selfCarrierResponse,"deacti_uncf",WelravoApp.getContext(),simPresent,phoneNumber);
                deactivateBothUssd = carrierHelper.getUssdValue(selfCarrierResponse,"deacti_both",WelravoApp.getContext(),simPresent,phoneNumber);
                ussdCode = deactivateBothUssd;

                if (Engine.DEBUG) {
                    Log.d(TAG, " Ussd String ussdDialUnconditionalActivate------------------------- " + activateUnconfirmedUssd);
                    Log.d(TAG, " Ussd String ussdDialUnConditionalDeactivate------------------------- " + deactivateUnconfirmedUssd);
                    Log.d(TAG, " Ussd String ussdDialSwitchToHome------------------------- " + deactivateBothUssd);
                    Log.d(TAG, " Ussd String ussdDialConditionalDeactivate------------------------- " + deactivateConditionalUssd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example: a code without '#' sets singleStepUssd to true; a null or empty code sets
            // it to false.
            if (!TextUtils.isEmpty(ussdCode) && !ussdCode.contains("#")) {
                singleStepUssd = true;
            } else {
                singleStepUssd = false;
            }
        }
    }
}
