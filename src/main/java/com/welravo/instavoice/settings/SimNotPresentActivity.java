/*
 * Walks the user through turning international roaming, home roaming or voicemail on or off by
 * dialing USSD codes by hand, for a line whose SIM is not in the phone. setupViews reads the
 * launch extras, lists the codes and sets the instruction text for the chosen flow. Ten seconds
 * later it asks whether the code was dialed. Answers pass through chained dialogs that share the
 * dialog and listener fields, record the choice, and then route by origin to a result, another
 * screen or a support chat. actiType and actiResult carry the outcome back to the caller.
 */
package com.welravo.instavoice.settings;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.OttRoamigBaseActivationActivity;
import com.welravo.instavoice.Personalisation;
import com.welravo.instavoice.R;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.appcore.CarrierHelper;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.settings.adapter.UssdCodeAdapter;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.carrier.RoamingUtils;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.utility.Common;
import com.welravo.reachme.utils.ReachMeCommonUtils;

/**
 * Also receives copy and share events from the USSD code rows, through onCopyClicked and
 * onShareClicked.
 */
public class SimNotPresentActivity extends OttRoamigBaseActivationActivity implements View.OnClickListener, UssdCodeAdapter.UssdActionListener {

    private static final String TAG10 = SimNotPresentActivity.class.getSimpleName();
    private TextView descriptionView;
    private TextView activationInfoView;
    private TextView dialCodeTextView;
    /**
     * Tail text of the info line. It is non-empty only for international activation, and its last
     * 16 characters are colored.
     */
    private String lastInfoText;
    /**
     * Raw code string from the "ussd" extra. Several codes are separated by ';'. openLogin
     * rewrites those separators to newlines in this field, so help texts and analytics built after
     * that see the newline form.
     */
    String ussdCode2 = null;
    String phoneNumber3 = null;
    /**
     * Stays null when ussdCode2 is empty, because setupViews only splits a non-empty string.
     */
    private String[] ussdCodes;
    /**
     * Selects the flow everywhere. Activation values are "Swtch_To_Intl", "UnActi",
     * "Swtch_To_Home", "CnActi", "Swtch_To_VM" and "vm_acti". Deactivation values are "CnDeActi",
     * "UnDActi" and "vm_deacti".
     */
    private String origin="";
    private String actiType="";
    private  String carrierName;
    /**
     * Sent back with actiType in onBackPressed. It starts from the "result" extra and
     * recordActivationChoice overwrites it: true for activation origins, false for deactivation
     * origins.
     */
    boolean actiResult;
    /**
     * Filled by bindInstructions for activation origins only. For deactivation origins it stays
     * empty.
     */
    private String congratsMessage="";
    private NestedScrollView scrollView;
    /**
     * Either "acti" or "dacti", set by bindInstructions. showHelpDialog reads it to pick the
     * activation or deactivation error text.
     */
    private String actionType;
    /**
     * Guards the delayed code prompt. onDestroy clears it so the posted runnable does nothing once
     * the screen is gone.
     */
    private boolean isAlive = true;
    private AppCompatButton understandButton;
    private boolean onboardingFlow = false;
    private boolean fromSettings2;
    private boolean isSubSettings;
    /**
     * The dialog currently shown. Each dialog builder overwrites this field and the two listener
     * fields, so every listener dismisses the dialog before it opens the next one.
     */
    Dialog dialog;
    View.OnClickListener  positiveListener2;
    View.OnClickListener negativeListener2;

    /**
     * Shows one row per entry of ussdCodes in the R.id.ussdlist list. This activity is the row
     * listener, so the copy and share buttons call back into it.
     */
    private void openHowToDeactivate() {
        LinearLayoutManager countryRecyclerViewLayoutManager = new LinearLayoutManager(this);
        UssdCodeAdapter countryListAdapter = new UssdCodeAdapter(ussdCodes, (UssdCodeAdapter.UssdActionListener) this);
        RecyclerView recyclerView = findViewById(R.id.ussdlist);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(countryRecyclerViewLayoutManager);
        recyclerView.setAdapter(countryListAdapter);
    }

    /**
     * True when the code string is non-empty and has no '#'. For example "*72" gives true and
     * "*72#" gives false. openMyChannels uses it to pick the "_cdma" message strings.
     */
    private  boolean inviteFriends() {
      return !TextUtils.isEmpty(ussdCode2) && !ussdCode2.contains("#");
    }

    /**
     * Final routing after a positive answer, by origin. International activation either goes to
     * the onboarding screen or saves roaming settings and then opens refund or bundle handling.
     * Home activation goes to the onboarding screen or the home-activated screen. Voicemail
     * activation goes to openVoiceMailActivated. Deactivation origins return a result and finish.
     */
    private void rateUs() {
        switch (origin) {
            case "Swtch_To_Intl":
            case "UnActi":
                if(onboardingFlow){
                    parseLinguaJson(getString(R.string.reachme_international));
                    return;
                }
                // Saves the line as international on and home off, and keeps its current voicemail
                // flag.
                ReachMeCommonUtils.setRoamingSettings(phoneNumber3, true, false, phoneNumberItem4.isVoicemail());
                showToast(getString(R.string.inter_roaming));
                Engine.getInstance().getConfigurationReader().setLastUpdateTime(-1L);
                // Loaded lazily by number when the field is not already set.
                if (bundlePack == null)
                    bundlePack = Common.getBundlePack(phoneNumber3);
                // A bundle whose status is "i" (compared ignoring case) sends the ACT_BUNDLE
                // request. Any other status, or no bundle, opens the bundle details screen.
                if ((bundlePack != null) && bundlePack.getStatus().equalsIgnoreCase("i"))
                    showRefundDialog();
                else
                    openActivationFlow();
                break;
            case "Swtch_To_Home":
            case "CnActi":
                if(onboardingFlow){
                    parseLinguaJson(getString(R.string.home_activated_title));
                    return;
                }
                openHelpChat();
                break;
            case "Swtch_To_VM":
            case "vm_acti":
                openVoiceMailActivated(phoneNumber3,onboardingFlow);
                break;
            case "UnDActi":
                // actiResult false tells the caller the feature is now off. This matches the
                // values recordActivationChoice sets for the deactivation origins.
                Intent i = new Intent();
                i.putExtra("actiType", "intlR");
                i.putExtra("actiResult", false);
                setResult(RESULT_OK, i);
                finish();
                break;
            case "CnDeActi":
                Intent j = new Intent();
                j.putExtra("actiType", "homeR");
                j.putExtra("actiResult", false);
                setResult(RESULT_OK, j);
                finish();
                break;
            case "vm_deacti":
                Intent k = new Intent();
                k.putExtra("actiType", "vm_acti");
                k.putExtra("actiResult", false);
                setResult(RESULT_OK, k);
                finish();
                break;
        }

    }

    /**
     * Copies every launch extra into fields. setupViews calls it first because the code split,
     * bindInstructions and all later dialogs read these fields.
     */
    private void testService() {

        phoneNumber3 = getIntent().getStringExtra("number");
        ussdCode2 = getIntent().getStringExtra("ussd");
        origin = getIntent().getStringExtra("from");
        actiType = getIntent().getStringExtra("actiType");
        actiResult = getIntent().getBooleanExtra("result",false);
        carrierName = getIntent().getStringExtra("carrier");

        if(Engine.loggingEnabled){
            Log.d(TAG10,"setIntentInfo() : " +actiType + "   "+actiResult);
        }

        // Gives the same value as reading the extra with a false default. A missing extra means
        // the flow is not onboarding.
        if(getIntent().hasExtra("key_onboarding_flow")) {
            onboardingFlow = getIntent().getExtras().getBoolean("key_onboarding_flow", false);
        }else{
            onboardingFlow=false;
        }

        fromSettings2 = getIntent().getBooleanExtra("isFromSettings", false);
        isSubSettings = getIntent().getBooleanExtra("issubsettings",false);

        // Looks up the phone item by number only when the base class has not already set it. Later
        // calls read its voicemail and international flags.
        if(phoneNumberItem4 == null)
            phoneNumberItem4 = RoamingUtils.getPhoneItemByContactId(this,phoneNumber3);

    }




    /**
     * Confirmation dialog for codes without '#'. Positive records an accepted choice. Plain
     * activation origins ("CnActi", "UnActi", "vm_acti") then get the congratulations dialog; the
     * others go straight to rateUs. Negative records a declined choice and offers support. The
     * last showSimNotPresentDialog argument is 0 here, 1 for congratulations and 2 for support.
     */
    private void hideActionBar() {
        positiveListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, because the next dialog method replaces the dialog field.
                dialog.dismiss();
                openZambiaActivation();
                if("CnActi".equals(origin) || "UnActi".equals(origin) || "vm_acti".equals(origin)){
                    updateVoipRegistrationIcon();
                } else {
                    rateUs();
                }
            }
        };
        negativeListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                recordActivationChoice(false);
                openMyChannels();
            }
        };
        String title;
        String message;

        title = getResources().getString(R.string.cdma_pstv_rspns_headng);
        message = getResources().getString(R.string.cdma_pstv_rspns_msg);

        // All three deactivation origins share one message. The title stays the same.
        if ("CnDeActi".equals(this.origin) || "UnDActi".equals(this.origin) || "vm_deacti".equals(this.origin)) {
            message = getResources().getString(R.string.deacti_no_message_sim_not_present);
        }
         dialog = ReachMeCommonUtils.showSimNotPresentDialog(this,title,message,positiveListener2,negativeListener2,0);
    }

    /**
     * Congratulations dialog using congratsMessage. Positive continues to rateUs. Negative only
     * dismisses, so the user stays here, and the fields that recordActivationChoice already set
     * are what back returns.
     */
    private void updateVoipRegistrationIcon() {
        positiveListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                rateUs();
            }
        };
        negativeListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        String title = getResources().getString(R.string.congratulation);
        String message = congratsMessage;
        dialog = ReachMeCommonUtils.showSimNotPresentDialog(this,title,message,positiveListener2,negativeListener2,1);
    }

    /**
     * Contact-support dialog. Its positive button opens help as a help request.
     */
    private void openMyChannels() {
        positiveListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showHelpDialog(true);
            }
        };
        negativeListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        String title = getResources().getString(R.string.cntct_sprt);
        String message = getResources().getString(R.string.cntct_sprt_msg);
        String deactMsg = getResources().getString(R.string.cs_deactivation);

        // Two checks decide the message. If there is no '#' in the code, the general message
        // becomes the cdma one; the second deactivation check then applies the cdma deactivation
        // text. Example: "UnDActi" with code "*72" ends with cs_deactivation_cdma. The same origin
        // with "*72#" ends with cs_deactivation.
        if ("CnDeActi".equals(origin) || "vm_deacti".equals(origin) || "UnDActi".equals(origin)) {
            message = deactMsg;
        }
        if (inviteFriends()) {
            deactMsg = getResources().getString(R.string.cs_deactivation_cdma);
            message = getResources().getString(R.string.cntct_sprt_msg_cdma);
        }
        if ("CnDeActi".equals(origin) || "vm_deacti".equals(origin) || "UnDActi".equals(origin)) {
            message = deactMsg;
        }
        dialog = ReachMeCommonUtils.showSimNotPresentDialog(this,title,message,positiveListener2,negativeListener2,2);
    }

    /**
     * Asks whether the listed code was dialed, showing one code per line. Yes picks the next
     * dialog by whether the code has '#'. Cancel only dismisses, and nothing posts the prompt
     * again.
     */
    private void openLogin() {
        final Dialog dialedCodeDialog = new Dialog(this, R.style.MyDialogStyle);
        dialedCodeDialog.setContentView(R.layout.sim_not_present_dialed_code);
        TextView dialCodeTv = dialedCodeDialog.findViewById(R.id.dial_code_tv);

        // Changes the field itself, not a copy, so the later '#' checks and help texts work on the
        // newline form.
        if (ussdCode2.contains(";")) {
            ussdCode2 = ussdCode2.replace(";", "\n");
        }
        dialCodeTv.setText(ussdCode2);
        dialCodeTv.setTextColor(ContextCompat.getColor(this, R.color.PrimaryColor));
        TextView cancel = dialedCodeDialog.findViewById(R.id.cancel);
        TextView activate = dialedCodeDialog.findViewById(R.id.activate);
        activate.setText(WelravoApp.getAppContext().getResources().getString(R.string.yes));
        cancel.setText(WelravoApp.getAppContext().getResources().getString(R.string.dialog_negative_button));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedCodeDialog.dismiss();

            }
        });
        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialedCodeDialog.dismiss();
                // Codes without '#' get the hideActionBar dialog and codes with '#' get the
                // gsm-worded dialog. Both record the answer the same way.
                if (!ussdCode2.contains("#")) {
                    hideActionBar();
                } else {
                    showContactSupportDialog();
                }
            }
        });
        cancel.setTextColor(ContextCompat.getColor(this, R.color.rm_rating_dlg_btn_green));
        activate.setTextColor(ContextCompat.getColor(this, R.color.rm_rating_dlg_btn_green));
        dialedCodeDialog.show();
    }

    // Shows the dialed-code confirmation after 10 seconds while the screen is still alive.
    private void openVoiceMailActivation() {
        // A Handler created here is bound to the looper of the calling thread, the main thread
        // during setupViews, so the runnable runs there.
        final android.os.Handler handler = new android.os.Handler();

        final Runnable r = new Runnable() {
            public void run() {
                // The runnable is never removed, so it still fires after the screen closes.
                // isAlive is what stops the dialog from showing then.
                if (SimNotPresentActivity.this != null && isAlive)
                    openLogin();
            }
        };

        handler.postDelayed(r, 10000);

    }

    /**
     * Same flow as hideActionBar, but with gsm headings and messages, for codes containing '#'.
     * Positive records acceptance and shows congratulations or routes. Negative records a decline
     * and offers support.
     */
    private void showContactSupportDialog() {
        positiveListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openZambiaActivation();
                if("CnActi".equals(origin) || "UnActi".equals(origin) || "vm_acti".equals(origin)){
                    updateVoipRegistrationIcon();
                } else {
                    rateUs();
                }
            }
        };
        negativeListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                recordActivationChoice(false);
                openMyChannels();
            }
        };
        String title;
        String message;

        title =  getResources().getString(R.string.gsm_positive_rspns_heading);
        message = getResources().getString(R.string.gsm_positive_rspns_msg);

        if ("CnDeActi".equals(this.origin) || "UnDActi".equals(this.origin) || "vm_deacti".equals(this.origin)) {
            message = getResources().getString(R.string.deacti_gsm_sim_not_prsnt);
        }
         dialog = ReachMeCommonUtils.showSimNotPresentDialog(this,title,message,positiveListener2,negativeListener2,0);
    }

    /**
     * Sends an ACT_BUNDLE request for this number and bundle through the engine, and passes what
     * addEngineEvent returns to the base class's checkResponse.
     */
    private void showRefundDialog() {
        ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.phoneNum = phoneNumber3;
        serviceRequest.action = "ACT_BUNDLE";
        // rateUs only calls this after it has loaded bundlePack. The lookup here covers other
        // callers.
        if(bundlePack==null){
            bundlePack = Common.getBundlePack(phoneNumber3);
        }
        serviceRequest.bundleId = bundlePack.getBundle_id();
        checkResponse(Engine.getInstance().addEngineEvent(1, 183, serviceRequest));
    }

    /**
     * Passes the given title text as the "from" extra to the onboarding activated screen and
     * closes this one.
     */
    private void parseLinguaJson(String res) {
        Intent intent = new Intent(SimNotPresentActivity.this, OnBoardingActivatedActivity.class);
        intent.putExtra("from", res);
        startActivity(intent);
        finish();
    }

    /**
     * Opens a plain-text share chooser titled with the app name. It is reached from a code row's
     * share action.
     */
    private void showDialogFor(String str) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, str);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_name)));
    }

    @Override
    protected void openActivationFlow() {
        Intent OttIntent = new Intent(WelravoApp.getAppContext(), OttRoamingBundleDetails.class);
        Log.d(TAG10, "startBundleDetailsActivity isFromOnBoarding : " + onboardingFlow);

        OttIntent.putExtra("key_onboarding_flow", onboardingFlow);
        OttIntent.putExtra("isFromSettings", fromSettings2);
        OttIntent.putExtra("is_intl_acti", true);
        OttIntent.putExtra("is_home_supp", false);
        OttIntent.putExtra("is_bundle_purchased", true);
        if(isSubSettings) {
            OttIntent.putExtra("issubsettings", true);
            OttIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        if(phoneNumber3!=null)
            OttIntent.putExtra("phone_num", phoneNumber3);
        startActivity(OttIntent);
        finish();
    }

    @Override
    protected void openCallRates() {
        Intent latchPPIntent = new Intent(WelravoApp.getAppContext(), Personalisation.class);

        latchPPIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(latchPPIntent);
        finish();
    }

    /**
     * Home roaming activated screen, opened outside onboarding. Forwarding the result lets it
     * reply to this activity's caller, because this one finishes.
     */
    public void openHelpChat() {
        Intent homeIntent=new Intent(WelravoApp.getAppContext(), HomeRoamingActivatedActivity.class);
        homeIntent.putExtra("number", phoneNumber3);
        homeIntent.putExtra("is_iternational_activated", true);
        homeIntent.putExtra("key_onboarding_flow",false);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(homeIntent);
        finish();
    }

    /**
     * Returns the current actiType and actiResult. These are the launch values unless a dialog
     * answer changed them. setResult must come before super, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if(Engine.loggingEnabled){
            Log.d(TAG10,"setIntentInfo() : " +actiType + "   "+actiResult);
        }
        Intent i = new Intent();
                i.putExtra("actiType", actiType);
                i.putExtra("actiResult", actiResult);
                setResult(RESULT_OK, i);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The button goes to the personalisation screen. The info text, which is non-empty only
        // for international activation, opens help in error-report mode.
        switch (v.getId()) {
            case R.id.btn_i_understand:
                openCallRates();
                break;

            case R.id.dactvt_info:
                showHelpDialog(false);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_activation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAlive = false;
    }

    /**
     * Toolbar home acts like back and returns the result. The help item opens help as a help
     * request.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_settings_help:
                showHelpDialog(true);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void refreshScreen() {
        final android.os.Handler handler = new android.os.Handler();
        final Runnable r = new Runnable() {
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        };
        handler.postDelayed(r, 10);
    }

    /**
     * Sets actiType and actiResult for the origin (true for activation, false for deactivation)
     * and sends an analytics event when cached line settings exist. Only on acceptance does it
     * save new settings as (international, home, voicemail). Intl on gives (true, false, kept).
     * Home on gives (false, true, false). Voicemail on gives (kept, false, true). Home off gives
     * (kept, false, kept). Intl off gives (false, false, kept). Voicemail off gives (kept, false,
     * false).
     */
    private void recordActivationChoice(boolean activate) {
        LineSettings lineSettings = PhoneSettingsCache.getInstance().getSettings(phoneNumber3);
        switch (this.origin) {
            case "Swtch_To_Intl":
            case "UnActi":
                this.actiType = "intlR";
                this.actiResult = true;
                // The last three flags mark which feature was activated (international, home or
                // voicemail). All three are false for deactivation. The fourth argument is true
                // for activation and the fifth is the user's answer.
                if (lineSettings != null)
                    AnalyticsEvents.sendReachMeActivationEvent(this.phoneNumber3, this.carrierName, false, true, activate, this.ussdCode2, null, lineSettings.isRoamingIntlActive(), lineSettings.isRoamingHomeActive(), lineSettings.isVoicemailActive(),true,false,false);
                if(activate){
                ReachMeCommonUtils.setRoamingSettings(this.phoneNumber3, true, false, phoneNumberItem4.isVoicemail());
                }
                break;
            case "Swtch_To_Home":
            case "CnActi":
                this.actiType = "homeR";
                this.actiResult = true;
                if (lineSettings != null)
                    AnalyticsEvents.sendReachMeActivationEvent(this.phoneNumber3, this.carrierName, false, true, activate, this.ussdCode2, null, lineSettings.isRoamingIntlActive(), lineSettings.isRoamingHomeActive(), lineSettings.isVoicemailActive(),false, true,false);
                if(activate){
                ReachMeCommonUtils.setRoamingSettings(this.phoneNumber3, false, true, false);
                }
                break;
            case "Swtch_To_VM":
                            case "vm_acti":
                this.actiType = "vm_acti";
                this.actiResult = true;
                if (lineSettings != null)
                    AnalyticsEvents.sendReachMeActivationEvent(this.phoneNumber3, this.carrierName, false, true, activate, this.ussdCode2, null, lineSettings.isRoamingIntlActive(), lineSettings.isRoamingHomeActive(), lineSettings.isVoicemailActive(),false,false,true);
                if(activate){
                ReachMeCommonUtils.setRoamingSettings(this.phoneNumber3, phoneNumberItem4.isInternational(), false, true);
                }
                break;
            case "CnDeActi":
                this.actiType = "homeR";
                this.actiResult = false;
                if (lineSettings != null)
                    AnalyticsEvents.sendReachMeActivationEvent(this.phoneNumber3, this.carrierName, false, false, activate, this.ussdCode2, null, lineSettings.isRoamingIntlActive(), lineSettings.isRoamingHomeActive(), lineSettings.isVoicemailActive(),false,false,false);
                if(activate){
                ReachMeCommonUtils.setRoamingSettings(this.phoneNumber3, phoneNumberItem4.isInternational(), false, phoneNumberItem4.isVoicemail());
                }
                break;
            case "UnDActi":
                this.actiType = "intlR";
                this.actiResult = false;
                if (lineSettings != null)
                    AnalyticsEvents.sendReachMeActivationEvent(this.phoneNumber3, this.carrierName, false, false, activate, this.ussdCode2, null, lineSettings.isRoamingIntlActive(), lineSettings.isRoamingHomeActive(), lineSettings.isVoicemailActive(),false,false,false);
                if(activate){
                ReachMeCommonUtils.setRoamingSettings(this.phoneNumber3, false, false, phoneNumberItem4.isVoicemail());
                }
                break;
            case "vm_deacti":
                this.actiType = "vm_acti";
                this.actiResult = false;
                if (lineSettings != null)
                    AnalyticsEvents.sendReachMeActivationEvent(this.phoneNumber3, this.carrierName, false, false, activate, this.ussdCode2, null, lineSettings.isRoamingIntlActive(), lineSettings.isRoamingHomeActive(), lineSettings.isVoicemailActive(),false,false,false);
                if(activate){
                ReachMeCommonUtils.setRoamingSettings(this.phoneNumber3, phoneNumberItem4.isInternational(), false,false);
                }
                break;
        }
    }

    /**
     * Runs when a code row's copy action fires, through onCopyClicked. The toast appears at the
     * top of the screen.
     */
    private void runActionForMode(String codetext) {
        // Copies the dial code to the clipboard and tells the user.
        ClipboardManager clipboardManager =
                (ClipboardManager) WelravoApp.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("ussdCode", codetext);
        clipboardManager.setPrimaryClip(clipData);
        showToast(getString(R.string.dialing_code),Gravity.TOP, false, 0);
    }

    @Override
    public void showHelpDialog(boolean isHelpRequest) {
        CarrierHelper carrierHelper = new CarrierHelper();
        CarrierResp carrierResp = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(this.phoneNumber3);
        // Both lookups use the same number. The condition tests this one and the message reads the
        // first.
        CarrierResp carrierResp2 = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(this.phoneNumber3);
        boolean hasVoiceMail = Common.getCountryVoicemailFlags(this.phoneNumber3)[1];

        if ((!TextUtils.isEmpty(ussdCode2)) && hasVoiceMail) {
            String str = carrierHelper.getNetworkName(getApplicationContext(), phoneNumber3);
            if (isHelpRequest) {
                startSupportChat(getResources().getString(R.string.missed_call_gethelp_text,str,ussdCode2));
            } else if (actionType.equalsIgnoreCase("acti")) {
                String faqDecodedUrl = getResources().getString(R.string.acivation_error_help_msg, phoneNumber3, str, Build.VERSION.RELEASE, Engine.getInstance().getConfigurationReader().getUserId(),ussdCode2);
                openSupport(faqDecodedUrl, true);
            } else {
                String faqDecodedUrl = getResources().getString(R.string.deacivation_error_help_msg, phoneNumber3, str, Build.VERSION.RELEASE, Engine.getInstance().getConfigurationReader().getUserId(), ussdCode2);
                openSupport(faqDecodedUrl, true);
            }
        } else if ((null != carrierResp2) && hasVoiceMail) {
            startSupportChat(getResources().getString(R.string.settings_missedcall_help_messg, carrierResp.getNetwork_name()));
        } else {
            startSupportChat(getResources().getString(R.string.settings_missedcall_help_messg, ""));
        }
    }

    @Override
    public void onShareClicked(String msg) {
        showDialogFor(msg);
    }

    /**
     * Order matters. Extras are read before anything uses them, and the views are found before
     * bindInstructions writes text into them. The code list is then bound and the dialed-code
     * prompt is scheduled last. Example: "*72*1;*73" becomes two list rows, "*72*1" and "*73".
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        testService();
        setContentView(R.layout.roaming_activate_sim_not_present);
        setupToolbar(getString(R.string.sim_nt_prsnt));
        descriptionView = findViewById(R.id.desc_tv);
        scrollView = findViewById(R.id.nested_scroll_view);
        if(!TextUtils.isEmpty(ussdCode2)){
            if(ussdCode2.contains(";"))
                ussdCodes=ussdCode2.split(";");
            else
                ussdCodes = new String[]{ussdCode2};
        }
        activationInfoView = findViewById(R.id.dactvt_info);
        dialCodeTextView = findViewById(R.id.dial_code_txt_tv);
        understandButton = findViewById(R.id.btn_i_understand);
        if (onboardingFlow) {
            understandButton.setVisibility(View.VISIBLE);
            understandButton.setOnClickListener(this);
        } else {
            understandButton.setVisibility(View.GONE);
        }
        bindInstructions(this.origin, dialCodeTextView);
        activationInfoView.setOnClickListener(this);
        openHowToDeactivate();
        openVoiceMailActivation();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Sets the heading, the dial instruction and the info line for the origin, and fills
     * actionType, lastInfoText and congratsMessage for the later dialogs. Only international
     * activation shows the info text and its icon.
     */
    private void bindInstructions(String origin, TextView dialCodeTextView) {
        String headingDesc = "";
        String instruction = "";
        switch (origin) {
            case "Swtch_To_Intl":
            case "UnActi":
                headingDesc = getString(R.string.hw_to_activate);
                instruction = getString(R.string.dial_code_activate_txt);
                actionType = "acti";
                lastInfoText = getString(R.string.inter_roaming_acti_last);
                congratsMessage = getString(R.string.congratulation_msg);
                SpannableString spannableString = new SpannableString(lastInfoText);
                // Colors the last 16 characters of the info text blue. The text must be at least
                // 16 characters long, because setSpan rejects a negative start.
                spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), spannableString.length() - 16, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                activationInfoView.setText(spannableString);
                findViewById(R.id.last_info_iv).setVisibility(View.VISIBLE);
                isAlive = true;
                break;
            case "vm_acti":
            case "Swtch_To_Home":
            case "CnActi":
            case "Swtch_To_VM":
                headingDesc = getString(R.string.hw_to_vm);
                instruction = getString(R.string.dial_code_activate_txt);
                actionType = "acti";
                lastInfoText = "";
                congratsMessage = getString(R.string.congrats_voicemail);
                activationInfoView.setText(lastInfoText);
                findViewById(R.id.last_info_iv).setVisibility(View.GONE);
                isAlive = true;
                break;
            case "CnDeActi":
            case "UnDActi":
                headingDesc = getString(R.string.how_to_dctivate);
                instruction = getString(R.string.dial_code_dctivate_txt);
                actionType = "dacti";
                lastInfoText = "";
                activationInfoView.setText(lastInfoText);
                findViewById(R.id.last_info_iv).setVisibility(View.GONE);
                isAlive = true;
                break;
            case "vm_deacti":
                headingDesc = getString(R.string.hw_to_de_vm);
                instruction = getString(R.string.dial_code_dctivate_txt);
                actionType = "dacti";
                lastInfoText = "";
                activationInfoView.setText(lastInfoText);
                findViewById(R.id.last_info_iv).setVisibility(View.GONE);
                isAlive = true;
                break;
        }
        String dialTxt="";
        // One code gives "instruction number. second part". More than one code adds the middle
        // text before the second part. The number is normalized first.
        if (!ussdCode2.contains(";")) {
            String number = Common.normalizePhoneNumber(WelravoApp.getAppContext(), phoneNumber3, phoneNumber3);
            dialTxt= instruction+ " " + number + ". "  +  getString(R.string.dial_code_activate_txt_second);
        }else{
            String number = Common.normalizePhoneNumber(WelravoApp.getAppContext(), phoneNumber3, phoneNumber3);
            dialTxt= instruction + " " + number + ". " +   getString(R.string.dial_code_activate_middle_txt) + " " + getString(R.string.dial_code_activate_txt_second);
        }
        dialCodeTextView.setText(dialTxt);
        descriptionView.setText(headingDesc);
    }

    /**
     * Saves the user's acceptance. The positive buttons call this before any further dialog or
     * routing, so actiType and actiResult are already set.
     */
    private void openZambiaActivation() {
        recordActivationChoice(true);
    }

    @Override
    public void onCopyClicked(String dialCode) {
        runActionForMode(dialCode);
    }


}
