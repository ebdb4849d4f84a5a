/*
 * Walks the user through turning on voicemail call forwarding for one phone number, which arrives
 * with its country code in the launching intent. setupViews looks up the cached carrier and, when
 * nothing is cached, queues a carrier-list request. Each refreshScreen call then rebinds views and
 * the shared click listener, and either opens the carrier picker on the first pass or redraws
 * through updateScreenState. That redraw reads the screen state and activation status persisted in
 * the configuration reader and toggles many layouts from them, so those two stored integers, not
 * the views, hold the user's progress. Engine replies arrive in handleEvent, while dialogs,
 * runtime permission requests and ACTION_CALL intents drive activation calls, self-call tests and
 * SMS, beside an auto-advancing slide pager.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welravo.instavoice.adapter.VoicemailSliderAdapter;
import com.welravo.instavoice.appcore.CarrierHelper;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.receiver.OutgoingCallReceiver;
import com.welravo.instavoice.receiver.ResultListener;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.respbeans.ListCarrierResp;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.VoiceMailSettingResp;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.instavoice.viewholder.LayoutCache;
import com.welravo.instavoice.views.ProgressWheel;
import com.welravo.instavoice.views.SingleLineTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Onboarding screen that guides the user through enabling voicemail
 * for the carrier of their number.
 */
public class EnableVoicemailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Whether the carrier's activation info was shown. The carrier picker clears it once a new
     * carrier is saved.
     */
    public static boolean carrierInfoShown = false;

    /**
     * View references are bound again on every resume by bindViews. Until the first resume they
     * are null.
     */
    private SingleLineTextView mobileNumberView = null;
    private SingleLineTextView carrierSelectView = null;
    private Button enableButton = null;
    private Button igotItButton = null;
    private SingleLineTextView informationView = null;
    private TextView stepsDescText = null;
    private TextView stepsDescNumberText = null;
    private View.OnClickListener clickListener = null;
    private TextView sendSmsText = null;
    private TextView stepsDailText = null;
    private TextView stepsDialNumberText = null;
    private LinearLayout importantLayout = null;
    private Button importantContinueButton = null;
    private Button laterButton = null;
    private Button hlrContinueButton = null;
    private LinearLayout enableLayout = null;
    private LinearLayout stepsToEnableLayout = null;
    private LinearLayout continueHlrLayout = null;
    private LinearLayout carrierNotSupportedLayout = null;
    private LinearLayout activationLayout = null;
    private RelativeLayout activatingServiceLayout = null;
    private Button carrierNotSupportedButton = null;
    /**
     * Set when the activation code is dialled through openHowToDeactivate. It is only reported, in
     * the setup event sent by the bottom buttons.
     */
    private boolean manualActivation = false;
    private TelephonyManager telephonyManager = null;
    private TextView verifyNoteText = null;

    private TextView copyDailCodeText = null;
    private LinearLayout copyDailCodeLayout = null;
    private LinearLayout redialCodeLayout = null;
    private LinearLayout sendSmsLayout = null;
    /**
     * Holds the activation info text that updateScreenState last computed for the current carrier.
     * The copy-code handler puts it on the clipboard, so it is still null until a carrier has been
     * found.
     */
    private String dailCode = null;
    /**
     * Seeded by refreshScreen from the SIM state, cleared when the user picks the no-SIM option in
     * the confirmation dialog, and reported in the setup event.
     */
    private boolean simPresent = false;
    private CarrierResp carrierResp = null;
    /**
     * Filled only when the user confirms the SMS dialog: the recipient is formattedPhone and the
     * body is the dial-code text on screen.
     */
    private String smsRecipient = null;
    private String smsBody = null;
    /**
     * Becomes true once a self-call test starts, and is passed on as the "Service Tested" extra
     * when the greetings screen opens.
     */
    boolean serviceTested = false;
    /**
     * Label for the setup event. The bottom-button handler overwrites it for each button, and
     * updateScreenState sets it when the carrier has no activation info.
     */
    private String selectedAction = "";
    /**
     * Stays null until updateScreenState sees a carrier and decides whether activation info
     * exists. It is passed as is to the setup event, so a null can reach that call.
     */
    private Boolean carrierSupported = null;
    private String countryCode = null;
    private String phoneNumber = null;
    private ImageView backButton = null;
    private LinearLayout backLayout = null;
    /**
     * Set at the end of setupViews and consumed by the first refreshScreen, which alone decides
     * between opening the carrier picker and drawing the state screen.
     */
    private boolean firstResume = false;
    private View dialogView = null;
    /**
     * One reference shared by the test-service, SMS and SIM dialogs. Each builder resets it first,
     * and the button callbacks cancel the dialog through this field.
     */
    private AlertDialog alertDialog = null;
    /**
     * Set when an activation call intent is launched. The next refreshScreen clears it and offers
     * the test-service dialog after a short delay.
     */
    private boolean pendingTestCall = false;
    /**
     * While true, the back key resets the screen to the activate layout (state 3) instead of
     * leaving the activity.
     */
    private boolean awaitingCallResult = false;
    /**
     * Non-null exactly while the receiver is registered. listenForSelfCall sets it, and
     * testService unregisters it and nulls it again.
     */
    private OutgoingCallReceiver outgoingCallReceiver = null;
    /**
     * Created with the activity, so posts run on the thread that built it, the UI thread.
     * SelfCallListener and refreshScreen use it to touch views.
     */
    Handler handler = new Handler();
    private Button testServiceButton = null;

    private boolean carrierListPending = false;
    /**
     * Set only when setupViews queues the carrier-list request. When the list reply arrives, the
     * picker opens once and the flag is cleared.
     */
    private boolean carrierListRequested = false;

    private LinearLayout additionalInfoLayout = null;
    private TextView additionalInfoText = null;
    private ImageView activatedIcon = null;
    private TextView activationDescText = null;
    private TextView activationText = null;
    /**
     * Starts as Common.falseValue and turns true on any press of the enable button. It is reported
     * in the setup event.
     */
    Boolean carrierChanged = Common.falseValue;
    private String formattedPhone;

    /**
     * Read in updateScreenState from the carrier's USSD JSON key "is_hlr_callfwd_enabled". When
     * true, the enable button sends a server request instead of dialling a code, and the status
     * switch drives the layout.
     */
    private boolean hlrCallForwardEnabled = false;
    private ProgressWheel progressWheel = null;
    /**
     * True after a self-call test starts and false after the test is declined.
     * afterCallEnableScreen shows the verify note only while it is false.
     */
    private boolean verifyCallMade = false;
    /**
     * Makes the handling of event 59 run once. The first such event refreshes the screen and sets
     * this flag, and later ones are ignored.
     */
    private boolean carrierFetchDone = false;
    private boolean settingsLoaded = false;
    /**
     * Posted by showActivationProgress with a 3000 ms delay. If no reply to event 165 removes it
     * first, it hides the spinner, stores number activation status 1 for phoneNumber, and redraws.
     */
    Runnable activationTimeoutTask = new Runnable() {
        public void run() {
            Common.setProgressVisible(progressWheel,false);

            Engine.getInstance().getConfigurationReader().setNumberActivationStatus(phoneNumber, 1);
            updateScreenState(true);
        }
    };
    Handler timeoutHandler = new Handler();
    /**
     * Replaced with a fresh instance on every refreshScreen. It turns a CarrierResp into
     * activation info, carrier name and USSD text.
     */
    CarrierHelper carrierFormatter = new CarrierHelper();
    private RuntimePermissionHandler.PermissionResultListener permissionCallback;
    private ViewPager viewPager;
    private LinearLayout dotsContainer;
    /**
     * One dot per adapter page, built by activationTimeoutDots. onPageSelected indexes dotViews by
     * page position, so both must come from the same adapter.
     */
    private int dotCount;
    private ImageView[] dotViews;
    /**
     * The next page the timer tick will show. It is incremented after each use and wrapped to 0
     * once it reaches the page count.
     */
    int pagerIndex=0;
    /**
     * Set while a rationale handler relaunches the system permission prompt, and cleared when the
     * permission is granted.
     */
    private boolean permissionRequesting;
    private boolean smsPermissionDismissed;
    private VoicemailSliderAdapter pagerAdapter;
    @Override
    protected void initData(Bundle savedInstanceState) {
        uiType = 24;
    }

    @Override
    public void handleEvent(Message msg) {
        Log.d("settingsFetched","settingsFetched : : : msg.what : : : "+msg.what);
        switch (msg.what) {
            // Redraws at most once: carrierFetchDone becomes true here, so repeated 59 events
            // after the first do nothing.
            case 59: {
                Log.d("settingsFetched","settingsFetched : : : : : : "+carrierFetchDone);
                if (!carrierFetchDone && !settingsLoaded) {
                    Log.d("settingsFetched","settingsFetched : : : inside If : : : "+carrierFetchDone);
                    carrierFetchDone = true;
                    updateScreenState(true);
                    dismissProgress();
                }
                break;
            }
            // Example: arg1 100 with a VoiceMailSettingResp whose status is "ok" stores activation
            // status 2, and the redraw shows the success layout. Any other arg1, or status
            // "error", stores 3, the failure layout. A null obj with arg1 100 passes the test but
            // fails the instanceof check, so the status stays at the 1 stored when the request was
            // sent.
            case 165: {
                ResponseBean responseBean = null;
                VoiceMailSettingResp voiceMailSettingResp = null;
                if (msg.obj != null){
                    voiceMailSettingResp = (VoiceMailSettingResp) msg.obj;
                    responseBean = voiceMailSettingResp;
                }
                if (msg.arg1 == 100 && (responseBean == null || !responseBean.getStatus().equals("error"))) {
                    if (msg.obj instanceof VoiceMailSettingResp) {
                        Engine.getInstance().getConfigurationReader().setActivationStatus(2);
                    }

                } else {
                    Engine.getInstance().getConfigurationReader().setActivationStatus(3);
                }
                updateScreenState(true);
                // Removing the timeout after the redraw keeps the 3-second task from overwriting a
                // reply that has already arrived.
                timeoutHandler.removeCallbacks(activationTimeoutTask);
                break;
            }

            case 122:
                dismissProgress();
                break;
            // Leaves onboarding for the activated screen and finishes this activity so that back
            // does not return here.
            case 158:{
                startActivity(new Intent(getApplicationContext(), VoiceMailActivatedActivity.class));
                finish();

                break;
            }
            // For a successful list, the carrier for the number is looked up again. A hit becomes
            // the selected carrier, and a miss falls back to rateUs, which takes the device's
            // carrier.
            case 138:
                Log.d("settingsFetched","settingsFetched : : : LIST_CARRIERS : : : "+carrierFetchDone);

                if (msg.arg1 == 100 && msg.obj != null) {
                    ListCarrierResp listCarrierResp = (ListCarrierResp) msg.obj;
                    if(listCarrierResp!=null&&listCarrierResp.isStatusOkay()) {
                        CarrierResp cResp = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(phoneNumber);
                        Log.d("settingsFetched","settingsFetched : : LIST_CARRIERS : : cResp : : "+carrierFetchDone);

                        if (cResp != null) {
                            carrierResp=cResp;
                            Engine.getInstance().getConfigurationReader().setCarrier(carrierResp, phoneNumber);
                        } else {
                            // Fall back to the carrier detected on the device.
                            rateUs();
                        }
                    }
                }

                // Progress is dismissed whatever the outcome, including a failed or empty reply,
                // so the spinner from setupViews never stays up.
                dismissProgress();
                // The picker opens automatically only for a request this screen made. Both flags
                // are cleared after, so a later list reply does not reopen it.
                if (carrierListPending || carrierListRequested) {
                    openCarrierSelection(false);
                }
                carrierListPending = false;
                carrierListRequested = false;
                break;

        }

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.enable_voicemail);
        setupSlides();
        countryCode = getIntent().getStringExtra("country_code");
        phoneNumber = getIntent().getStringExtra("ph_number");
        carrierResp = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(phoneNumber);
        ArrayList<CarrierResp> listCarrier = Engine.getInstance().getCarrierDataManager().getCarriersByCountry(countryCode);
        // The list is fetched only when neither a carrier for the number nor any carrier for the
        // country is cached. A known carrier with an empty country list, for example, skips the
        // request.
        if ((carrierResp == null) && ((listCarrier == null) || (listCarrier.size() == 0))) {
            showProgress(getString(R.string.carrier_list_loding));
            ServiceRequest req = new ServiceRequest();
            req.countryCode = countryCode;
            carrierListRequested = true;
            Engine.getInstance().addEngineEvent(1,
                    138, req);
        }
        System.out.println("EnableVoicemailActivity : onCreatePost() " + carrierResp);
        // With no cached carrier, the second country flag from Common.getCountryVoicemailFlags
        // decides whether the selected carrier is cleared and replaced by the device's carrier
        // through rateUs.
        if (carrierResp == null) {
            boolean[] supportinfo = Common.getCountryVoicemailFlags(phoneNumber);
            if (supportinfo[1]) {
                Engine.getInstance().getConfigurationReader().setCarrier(null, null);
                rateUs();
            }
        }
        // Consumed by refreshScreen, which on this first pass either opens the carrier picker or
        // draws the state screen.
        firstResume = true;

        // Request 23 with refreshProfile is sent only when the device is online. Offline, no
        // request is queued.
        if (Common.isDeviceOnline(getApplicationContext())){
            ServiceRequest req = new ServiceRequest();
            req.refreshProfile = true;
            Engine.getInstance().addEngineEvent(1, 23, req);
        }
    }


    /**
     * Binds all views and shows the number and carrier. It must run before buildClickListener, which
     * attaches listeners to these views.
     */
    private void bindViews() {
        // Looked up afresh on each call. Every later method dereferences these fields, so
        // bindViews must have run before any of them.
        progressWheel = findViewById(R.id.requestprogress);

        SingleLineTextView mobileNoText_v = findViewById(R.id.voiceemail_mobilenotext);
        TextView carrier_v = findViewById(R.id.voiceemail_carrier);
        mobileNumberView = findViewById(R.id.voiceemail_mobilenumber);
        enableLayout = findViewById(R.id.ll_for_enable);
        carrierSelectView = findViewById(R.id.voiceemail_selectcarrier);
        enableButton = findViewById(R.id.voiceemail_enable);
        informationView = findViewById(R.id.voiceemail_information);
        testServiceButton = findViewById(R.id.iv_test_service);
        importantLayout = findViewById(R.id.ll_important);
        importantContinueButton = findViewById(R.id.ll_important_continue);
        laterButton = findViewById(R.id.voiceemail_dolater);
        hlrContinueButton = findViewById(R.id.btn_hlr_continue);
        stepsToEnableLayout = findViewById(R.id.ll_steps_to_enable);
        continueHlrLayout = findViewById(R.id.ll_continue_hlr);
        stepsDescText = findViewById(R.id.enable_steps_desc);
        stepsDescNumberText = findViewById(R.id.enable_steps_desc_number);
        carrierNotSupportedLayout = findViewById(R.id.ll_carrier_not_supported);
        activationLayout = findViewById(R.id.activation_layout);
        activatingServiceLayout = findViewById(R.id.iv_activating_service_layout);
        carrierNotSupportedButton = findViewById(R.id.carrier_not_supported_continue);
        igotItButton = findViewById(R.id.voicemail_igotit);
        sendSmsText = findViewById(R.id.send_sms);
        stepsDailText = findViewById(R.id.enable_steps_dail);
        stepsDialNumberText = findViewById(R.id.enable_steps_dial_number);
        LinearLayout mobileCarrier = findViewById(R.id.enable_voicemail_moible_carrier);
        copyDailCodeText = findViewById(R.id.enable_voicemail_copy_dail_code);
        copyDailCodeLayout = findViewById(R.id.ll_copy_dail_code);
        sendSmsLayout = findViewById(R.id.ll_send_sms);

        additionalInfoLayout = findViewById(R.id.additional_carrier_info_lyt);
        additionalInfoText = findViewById(R.id.additional_carrier_info_tv);
        activatedIcon = findViewById(R.id.voicemail_activated_icon);
        activationDescText = findViewById(R.id.voicemail_activation_desc);
        activationText = findViewById(R.id.voicemail_activation_text);

        redialCodeLayout = findViewById(R.id.ll_afterenable_redial_code);
        verifyNoteText = findViewById(R.id.verify_activation_note);

        backButton = findViewById(R.id.enable_voicemail_back);
        backLayout = findViewById(R.id.ll_enable_voicemail_back);

        // The only place formattedPhone is set. It is later the SMS recipient, the self-call dial
        // target and part of the dialog texts, so those paths rely on bindViews having run.
        formattedPhone = Common.normalizePhoneNumber(this, phoneNumber, phoneNumber);
        mobileNumberView.setText(formattedPhone);
        // The size of 17 is applied again in updateScreenState each time it runs.
        carrierSelectView.setTextSize(17);
        carrierSelectView.invalidate();
        if (carrierResp != null) {
            carrierSelectView.setText(carrierResp.getNetwork_name());
        }

    }


    /**
     * An activation count of exactly 1 gives the adapter 3 pages, and any other count gives 2. The
     * adapter must exist before the dots are built and the timer starts, because both read its
     * page count.
     */
    private void setupSlides() {

        int activation_count=1;
        if (Engine.getInstance().getConfigurationReader().getActivationCount() !=1 ){
            activation_count=0;
        }
        viewPager=findViewById(R.id.vm_pager);
        dotsContainer = findViewById(R.id.viewPagerCountDots);

        if (activation_count==0) {
            pagerAdapter = new VoicemailSliderAdapter(this,2);
        }
        else {
            pagerAdapter = new VoicemailSliderAdapter(this, 3);
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // A limit of 3 covers every page the adapter is given here, so no slide is rebuilt while
        // the timer cycles.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(this);
        activationTimeoutDots();
        openZambiaActivationDots();
    }
    Timer pageTimer;
    /**
     * Starts the slide auto-advance. A Timer thread fires every 3000 ms, first after 3000 ms, and
     * posts the Update runnable to a Handler made on the calling thread, so setCurrentItem runs on
     * the UI thread and not on the timer thread.
     */
    private void openZambiaActivationDots() {
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Auto-advance cycle: each tick shows pagerIndex and then increments it. Once it
                // reaches the adapter's page count it wraps to 0, so every page is shown in turn.
                if (pagerIndex>=pagerAdapter.getCount()){
                    pagerIndex=0;
                }

                viewPager.setCurrentItem(pagerIndex++, true);
            }
        };
        // Kept in a field so that onDestroy can cancel it. Otherwise the thread would keep posting
        // page changes after the activity is gone.
        pageTimer = new Timer(); // This will create a new Thread
        pageTimer.schedule(new TimerTask() { // task to be scheduled

            @Override
            public void run() {
                handler.post(Update);
            }
        }, 3000, 3000);
    }


    /**
     * Copies the configuration reader's selected carrier into the user settings, marks
     * carrier_changed true and saves. Nothing happens when getUserSettings2 returns null.
     */
    private void saveSelectedCarrier() {
        UserSettingsBean userSet = getUserSettings2();

        if (userSet != null) {
            userSet.setCarrier(Engine.getInstance().getConfigurationReader().getSelectedCarrier());
            userSet.setCarrier_changed(Common.trueValue);
            Engine.getInstance().getSettingsModel().saveUserSettings(userSet);

        }

    }

    /**
     * Reached only after the SMS permission (request code 998) is granted. Without a ready SIM, it
     * shows a toast instead of the dialog.
     */
    private void sendSmsIfSimReady() {
        if(Common.isSimReady(getApplicationContext())){
            confirmSendSms();
        }else{
            showToast(getString(R.string.voicemail_sim_not_found_title) , Gravity.BOTTOM, false, 0);
        }
    }

    /**
     * Builds one unselected dot per page with 8-pixel side margins, then marks the first as
     * selected to match the pager's starting page 0.
     */
    private void activationTimeoutDots() {

        dotCount = pagerAdapter.getCount();
        dotViews = new ImageView[dotCount];

        for (int i = 0; i < dotCount; i++) {
            dotViews[i] = new ImageView(this);
            dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 8, 0);

            dotsContainer.addView(dotViews[i], params);
        }

        dotViews[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

    }

    /**
     * Shows the spinner and arms activationTimeoutTask for 3000 ms. The reply to event 165 cancels
     * it, so the two together decide how long this layout stays. Every other section is hidden,
     * leaving only the activating layout.
     */
    private void showActivationProgress() {
        Common.setProgressVisibleWithText(progressWheel,true,false);
        timeoutHandler.postDelayed(activationTimeoutTask, 3000);
        enableLayout.setVisibility(View.GONE);
        igotItButton.setVisibility(View.GONE);
        activationLayout.setVisibility(View.GONE);
        continueHlrLayout.setVisibility(View.GONE);
        carrierNotSupportedLayout.setVisibility(View.GONE);
        laterButton.setVisibility(View.INVISIBLE);
        importantLayout.setVisibility(View.GONE);
        activatingServiceLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the dialog that offers to test the service by calling the user's own number. Continue
     * is refused while airplane mode is on. Otherwise it asks for the phone permissions with code
     * 1000, whose grant runs startSelfCallTest. Cancel logs a "NO" test event and unregisters any
     * self-call receiver through testService.
     */
    private void openHelpChat() {
        // alertDialog is shared by several dialogs. It is reset so that a new dialog is always
        // built here, and the button handlers cancel through the field.
        alertDialog = null;
        final AlertDialog.Builder builder = createAlertBuilder();

        builder
                .setTitle(R.string.test_mc_service)
                .setCancelable(false).setPositiveButton(R.string.voicemail_continue,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface arg0, final int arg1) {
                        if (Common.isAirplaneModeOn(
                                getApplicationContext())) {
                            showToast(
                                    getResources()
                                            .getString(
                                                    R.string.turn_off_airplane_mode_msg),
                                    Gravity.CENTER, false, 1);

                        } else {
                            alertDialog.cancel();
                            requestPermissionThen(1000, PermissionUtil.phonePermissions);
                        }

                    }
                })
                .setNegativeButton(R.string.cancel_small,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface arg0, final int arg1) {
                                alertDialog.cancel();
                                Common.sendTestServiceEvent("OnBoarding", true, "NO", "Primary",EnableVoicemailActivity.this,phoneNumber);
                                verifyCallMade =false;
                                testService();

                            }
                        });


        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.test_service_call_confirm_lyt, null);
        TextView alartMssg = dialogView.findViewById(R.id.test_service_msg);
        TextView alartSubMssg = dialogView.findViewById(R.id.test_service_sub_msg);

        // Html.fromHtml renders the markup in the string resource, with formattedPhone placed into
        // its format argument.
        SpannableString content = new SpannableString(Html.fromHtml(getResources().getString(R.string.verify_activation_dialog_msg, formattedPhone)));
        alartMssg.setText(content);

        SpannableString subContent = new SpannableString(Html.fromHtml(getResources().getString(R.string.verify_activation_dialog_sub_msg)));
        alartSubMssg.setText(subContent);

        builder.setView(dialogView);

        if (alertDialog == null) {
            alertDialog = builder.create();
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Despite its name, this dials the carrier's activation info as a tel: URI through
     * showToastMessage and logs an activation event. It is reached from the phone-permission grant
     * with code 999. Without a ready SIM, only a toast is shown.
     */
    private void openHowToDeactivate() {
        if (Common.isSimReady(
                getApplicationContext())) {
            manualActivation = true;
            CarrierResp carrier = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(phoneNumber);
            String toastMessage = carrierFormatter.getActivationInfo(carrier);
            showToastMessage(toastMessage);
            Common.sendVoicemailActivationEvent(getApplicationContext(), true, true, "OnBoarding", false, phoneNumber, hlrCallForwardEnabled);

        } else {
            showToast(getResources().getString(
                    R.string.net_not_available),
                    Gravity.CENTER, false,
                    1);
        }
    }

    /**
     * Runs after the phone permission for code 1000 is granted. It logs a "YES" test event, then
     * registers the outgoing-call receiver and dials the user's own number.
     */
    private void startSelfCallTest() {
        serviceTested = true;
        Common.sendTestServiceEvent("OnBoarding", true,"YES","Primary", EnableVoicemailActivity.this,phoneNumber);
        listenForSelfCall(phoneNumber);
        verifyCallMade = true;
    }

    /**
     * Adopts the carrier reported by Common.getCurrentCarrier, stores it for phoneNumber and
     * copies it into the user settings. A null result leaves carrierResp null and stores nothing.
     */
    private void rateUs() {
        carrierResp = Common.getCurrentCarrier();
        if (carrierResp != null) {
            Engine.getInstance().getConfigurationReader().setCarrier(carrierResp, phoneNumber);
            saveSelectedCarrier();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Resets every dot, then highlights the one at position, so exactly one dot is selected after
     * any swipe or timer tick.
     */
    @Override
    public void onPageSelected(int position) {
        for(int i=0;i< dotCount;i++){
            dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }

        dotViews[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Unregisters the self-call receiver if it is registered. Nulling the field makes repeat calls
     * from onStop, the cancel button and SelfCallListener harmless, since unregisterReceiver
     * throws for a receiver that is not registered.
     */
    private void testService(){
        if (outgoingCallReceiver != null) {
            unregisterReceiver(outgoingCallReceiver);
            outgoingCallReceiver = null;
        }
    }

    /**
     * Asks before texting the dial code to the user's own number. The body is read from
     * stepsDialNumberText, which updateScreenState fills with the activation info on the steps
     * screen.
     */
    protected void confirmSendSms() {
        alertDialog=null;
        AlertDialog.Builder builder = createAlertBuilder();
        builder.setMessage(
                String.format(getResources().getString(
                        R.string.send_sms_to_user),
                        formattedPhone));
        builder.setCancelable(false).setPositiveButton(getString(R.string.okay),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface arg0, final int arg1) {
                        smsRecipient = formattedPhone;
                        smsBody = stepsDialNumberText.getText()
                                .toString();

                        SmsManager sm = SmsManager.getDefault();
                        // Both PendingIntent arguments are null, so no sent or delivery status
                        // comes back to this screen.
                        sm.sendTextMessage(smsRecipient, null, smsBody, null,
                                null);
                        alertDialog.cancel();

                    }
                });
        builder.setNegativeButton(getString(R.string.cancel_small),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        alertDialog.cancel();
                    }
                });
        if (alertDialog == null) {
            alertDialog = builder.create();
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Despite its name, this places a call: it dials the given text as a tel: URI. Uri.encode
     * escapes characters such as '#' so they are not read as a URI fragment. Request code 10000
     * sends control back to onActivityResult, and pendingTestCall makes the next refreshScreen
     * offer the test dialog.
     */
    private void showToastMessage(String carrier) {
        Intent callIntent = new Intent();
        callIntent.setAction(Intent.ACTION_CALL);

        callIntent.setData(Uri.parse("tel:" + Uri.encode(carrier)));
        pendingTestCall = true;
        startActivityForResult(callIntent, 10000);
    }

    /**
     * Only request code 10000, the activation call, is acted on, and its resultCode is ignored.
     * The number is stored as the activation call number, the after-call layout (state 4) is
     * shown, and the back key is armed to return to the activate layout.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        System.out.println("EnableVoiceMail :: onActivityResult");
        if (requestCode == 10000) {

            Engine.getInstance().getConfigurationReader().setActivationCallNumber(phoneNumber);
            afterCallEnableScreen();
            awaitingCallResult = true;
        }
    }

    /**
     * Draws the screen shown after the activation call and stores screen state 4 and the
     * setup-shown flag. It does nothing if bindViews has not yet bound the four checked views.
     */
    private void afterCallEnableScreen(){
        System.out.println("EnableVoiceMail :: afterCallEnableScreen");
        if (enableLayout != null && stepsToEnableLayout != null
                && laterButton != null && importantLayout != null) {
            enableLayout.setVisibility(View.GONE);
            stepsToEnableLayout.setVisibility(View.GONE);
            laterButton.setVisibility(View.VISIBLE);
            laterButton.setText(R.string.enable_voicemail_button_confirm);
            activationLayout.setVisibility(View.GONE);
            carrierNotSupportedButton.setVisibility(View.GONE);
            igotItButton.setVisibility(View.GONE);
            laterButton.setEnabled(true);
            Engine.getInstance().getConfigurationReader().setScreenState(
                    4);
            importantLayout.setVisibility(View.VISIBLE);
            redialCodeLayout.setVisibility(View.VISIBLE);
            // The verify note asks the user to confirm activation, so it is hidden once a
            // self-call test has been made.
            if (!verifyCallMade){
                verifyNoteText.setVisibility(View.VISIBLE);
            }else{
                verifyNoteText.setVisibility(View.GONE);
            }
            importantContinueButton.setVisibility(View.GONE);
            Engine.getInstance().getConfigurationReader().setVoicemailSetupShown(true);
        }
    }


    /**
     * Asks whether the SIM for this number is in the device. The no-SIM choice redraws with
     * openFlow false, which for a supported carrier without HLR forwarding leads to the steps
     * screen (state 5). The other choice requests phone permissions with code 999 to dial the
     * activation code.
     */
    private void showSimConfirmDialog() {

        alertDialog = null;
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(
                R.layout.call_enable_confirmation, null);

        String dlText = getResources().getString(R.string.settings_missedcall_enable_dialog);
        TextView dialogTitleView = dialogView.findViewById(R.id.call_alert_title);
        final RadioGroup radioGroup = dialogView.findViewById(R.id.radio_group);
        dialogTitleView.setText(getResources().getString(R.string.settings_missedcall_enable_dialog_title));
        TextView dialogTextView = dialogView.findViewById(R.id.call_alert_content);
        dialogTextView.setText(dlText);
        radioGroup.setVisibility(View.VISIBLE);
        AlertDialog.Builder simConfirmationDialog = createAlertBuilder();
        simConfirmationDialog.setView(dialogView).setCancelable(false)
                .setNegativeButton(R.string.cancel_small,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                alertDialog.cancel();
                            }
                        })
                .setPositiveButton(
                        R.string.okay,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                alertDialog.cancel();

                                int optedButton = radioGroup.getCheckedRadioButtonId();

                                if (optedButton == R.id.sim_not_present) {
                                    updateScreenState(false);
                                    // Arms the back key so that leaving the steps screen returns
                                    // to the activate layout instead of closing the activity.
                                    awaitingCallResult = true;
                                    Common.sendVoicemailActivationEvent(getApplicationContext(), true, false, "OnBoarding", false, phoneNumber, hlrCallForwardEnabled);
                                    simPresent = false;
                                } else {
                                    requestPermissionThen(999, PermissionUtil.phonePermissions);
                                    }

                            }
                        });

        if (alertDialog == null) {
            alertDialog = simConfirmationDialog.create();
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * One listener serves every clickable view, branching on the view id. It must be built after
     * bindViews, since the listener is attached to the fields bound there. updateScreenState and
     * showActivationProgress later detach or reattach it on the carrier label alone.
     */
    private void buildClickListener() {
        clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.send_sms:
                    case R.id.ll_send_sms:{
                        // The send-SMS text and its row both go through the SMS permission with
                        // code 998, whose grant runs sendSmsIfSimReady.
                        requestPermissionThen(998, PermissionUtil.smsPermissions);
                        break;
                    }
                    case R.id.voiceemail_selectcarrier: {
                        openCarrierSelection(true);
                        break;
                    }
                    case R.id.iv_test_service: {
                        openHelpChat();
                        break;
                    }
                    case R.id.ll_enable_voicemail_back:
                    case R.id.enable_voicemail_back: {
                        onBackPressed();
                        break;
                    }

                    // Chooses the support chat prefill. With activation info and the second
                    // country flag set, the message names the carrier and its "acti_all" USSD.
                    // With no info but a known carrier, it names carrierResp's network. Otherwise
                    // the name is left empty.
                    case R.id.voiceemail_information: {

                        CarrierResp carrier = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(phoneNumber);
                       String toastMessage = carrierFormatter.getActivationInfo(carrier);
                        boolean[] supportinfo = Common.getCountryVoicemailFlags(phoneNumber);
                       if(!TextUtils.isEmpty(toastMessage) && supportinfo[1]){
                           String carrierName = carrierFormatter.getCarrierName(getApplicationContext(), phoneNumber);
                           String ussd = carrierFormatter.getUssdValue(carrier,"acti_all", EnableVoicemailActivity.this, true, phoneNumber);

                           startSupportChat(getResources().getString(
                                   R.string.missed_call_gethelp_text, carrierName, ussd));

                        }else if (carrier != null && supportinfo[1]){
                           startSupportChat(getResources().getString(
                                   R.string.settings_missedcall_help_messg,
                                   carrierResp.getNetwork_name()));
                       }else {
                           startSupportChat(getResources().getString(
                                   R.string.settings_missedcall_help_messg,
                                   ""));
                    }
                        break;
                    }

                    // With HLR forwarding, activation is requested from the server: status 1 is
                    // stored, event 165 is queued with action "enable", and the carrier label
                    // stops responding until the reply redraws. Without it, the SIM confirmation
                    // dialog starts the manual dial path.
                    case R.id.voiceemail_enable: {
                        if (hlrCallForwardEnabled) {
                            showActivationProgress();
                            carrierSelectView.setOnClickListener(null);

                            Engine.getInstance().getConfigurationReader().setActivationStatus(1);
                            ServiceRequest req = new ServiceRequest();
                            req.action = "enable";
                            req.phone = phoneNumber;
                            Engine.getInstance().addEngineEvent(1,
                                    165, req);
                            Common.sendVoicemailActivationEvent(getApplicationContext(),true,true,"OnBoarding",false,phoneNumber,hlrCallForwardEnabled);

                        } else {
                            backLayout.setVisibility(View.VISIBLE);
                            showSimConfirmDialog();
                        }
                        carrierChanged = Common.trueValue;

                        break;
                    }
                    case R.id.ll_copy_dail_code:
                    case R.id.enable_voicemail_copy_dail_code: {
                        // Copies dailCode, the activation info last computed in updateScreenState,
                        // to the clipboard.
                        ClipboardManager cManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cManager.setText(dailCode);
                        showToast(
                                getString(R.string.dialing_code),
                                Gravity.TOP, false,
                                0);
                        break;
                    }
                    // Redials the activation info for the number's carrier, with the same call
                    // path as the first activation, but logs the event with the redial flag true.
                    case R.id.ll_afterenable_redial_code:{
                        if (Common.isSimReady(getApplicationContext())) {
                            CarrierResp cr = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(phoneNumber);
                            String toastMessage = carrierFormatter.getActivationInfo(cr);
                            showToastMessage(toastMessage);
                            Common.sendVoicemailActivationEvent(getApplicationContext(),true,true,"OnBoarding",true,phoneNumber,hlrCallForwardEnabled);

                        } else {
                            showToast(getString(R.string.voicemail_sim_not_found_title) , Gravity.BOTTOM, false, 0);
                        }
                        break;
                    }

                    case R.id.btn_hlr_continue:
                    case R.id.ll_important_continue:
                    // All three continue controls store screen state 6 and hand the carrier label
                    // text and the service-tested flag to the greetings screen before finishing.
                    case R.id.ll_continue_hlr: {

                        Intent intent = new Intent(
                                getApplicationContext(),
                                VoiceMailGreetingsActivity.class);

                        Engine.getInstance().getConfigurationReader().setScreenState(
                                6);
                        intent.putExtra("IV Identified Carrier", carrierSelectView.getText().toString());

                        intent.putExtra("Service Tested", serviceTested);

                        startActivity(intent);
                        finish();

                        break;

                    }
                    case R.id.carrier_not_supported_continue:
                    case R.id.voicemail_igotit:
                    case R.id.voiceemail_dolater: {
                        // Each of the three buttons gives its own label to the setup event. The
                        // label that updateScreenState set for an unsupported carrier is replaced
                        // here by the pressed button's own label.
                        if (v.getId() == R.id.voiceemail_dolater) {
                            selectedAction = "Skip";
                        } else if (v.getId() == R.id.carrier_not_supported_continue) {

                            selectedAction = "Carrier not supported";
                        }else if (v.getId() == R.id.voicemail_igotit) {

                            selectedAction = "Dialing code";
                        }



                        Engine.getInstance().getConfigurationReader().setVoicemailSetupShown(true);
                        if (selectedAction != null) {
                            Common.sendVoiceMailSetupEvent("OnBoarding", selectedAction, carrierSupported, simPresent,
                                    manualActivation, false, phoneNumber,true,carrierChanged,
                                    getApplicationContext(), false);
                        }

                        // Both branches set sortOrder to 2 and advance the UI state machine with
                        // the same arguments; they differ only in the log line.
                        if (Engine.getInstance().getContactSyncFlag()) {

                            if (Engine.loggingEnabled) {
                                WelravoApp
                                        .getAppCore()
                                        .log("handleEvent() : SignIn : contact sync flag is true.");
                            }

                            Common.sortOrder = 2;
                            Engine.getInstance().getUiStateMachine()
                                    .nextState2(
                                            EnableVoicemailActivity.this,
                                            13,
                                            true,
                                            0);

                        } else {
                            if (Engine.loggingEnabled) {
                                WelravoApp
                                        .getAppCore()
                                        .log("handleEvent() : SignIn : contact sync flag is false.");
                            }

                            Common.sortOrder = 2;
                            Engine.getInstance().getUiStateMachine()
                                    .nextState2(
                                            EnableVoicemailActivity.this,
                                            13,
                                            true,
                                            0);
                        }
                        Engine.getInstance().getConfigurationReader().setVoicemailSetupShown(true);

                        break;
                    }

                }
            }
        };

        informationView.setOnClickListener(clickListener);
        sendSmsText.setOnClickListener(clickListener);
        carrierSelectView.setOnClickListener(clickListener);
        laterButton.setOnClickListener(clickListener);
        enableButton.setOnClickListener(clickListener);
        hlrContinueButton.setOnClickListener(clickListener);
        continueHlrLayout.setOnClickListener(clickListener);
        importantContinueButton.setOnClickListener(clickListener);
        igotItButton.setOnClickListener(clickListener);
        carrierNotSupportedButton.setOnClickListener(clickListener);
        copyDailCodeText.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        backLayout.setOnClickListener(clickListener);
        redialCodeLayout.setOnClickListener(clickListener);
        copyDailCodeLayout.setOnClickListener(clickListener);
        sendSmsLayout.setOnClickListener(clickListener);
        testServiceButton.setOnClickListener(clickListener);

    }

    @Override
    protected void onStop() {
        // Drops the outgoing-call receiver whenever the activity stops, so a self-call test left
        // running is not still listening after the screen is gone.
        super.onStop();
        testService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the slide Timer thread. Without this, its ticks would keep posting page changes
        // for a destroyed pager.
        if (pageTimer != null) {
            pageTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {

        if (Engine.getInstance().getConfigurationReader().getScreenState() <= 4) {
            Engine.getInstance().getConfigurationReader().setScreenState(Engine.getInstance().getConfigurationReader().getScreenState() - 1);
        }
        if (awaitingCallResult){
            awaitingCallResult = false;
            Engine.getInstance().getConfigurationReader().setScreenState(3);
            enableLayout.setVisibility(View.VISIBLE);
            enableButton.setText(R.string.string_activate);
            importantLayout.setVisibility(View.GONE);
            stepsToEnableLayout.setVisibility(View.GONE);
            carrierNotSupportedLayout.setVisibility(View.GONE);
            importantContinueButton.setVisibility(View.GONE);
            igotItButton.setVisibility(View.GONE);
            carrierNotSupportedButton.setVisibility(View.GONE);
            laterButton.setVisibility(View.VISIBLE);
            laterButton.setText(R.string.activate_later);
            laterButton.setEnabled(true);
            showAdditionalCarrierInfo(Engine.getInstance().getCarrierDataManager().getCarrierForNumber(phoneNumber));

        }else {
            super.onBackPressed();
        }


    }

    /**
     * Registers the receiver before dialling so it sees this outgoing call, then calls
     * formattedPhone with request code 2 and records that a self-call started from onboarding.
     */
    private void listenForSelfCall(String phnum) {

        outgoingCallReceiver = new OutgoingCallReceiver(
                getApplicationContext(), phnum, new SelfCallListener());
        IntentFilter intentFilter = new IntentFilter("android.intent.action.NEW_OUTGOING_CALL");
        registerReceiver(outgoingCallReceiver, intentFilter);

        Intent callIntent = new Intent();
        callIntent.setAction(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + Uri.encode(formattedPhone)));
        startActivityForResult(callIntent, 2);
        Engine.getInstance().getConfigurationReader().setSelfCallStarted(true, "OnBoarding");

    }
    /**
     * Called by the OutgoingCallReceiver once the self-call is seen. The toast is posted through
     * handler to the UI thread, and the receiver is then unregistered, so each test reports at
     * most once.
     */
    private class SelfCallListener implements ResultListener {
        @Override
        public void onResult(int resultCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(
                            getResources()
                                    .getString(
                                            R.string.self_call_made_toast_msg),
                            Gravity.TOP, false,
                            1);

                }
            });
            testService();
        }
    }


    @Override
    public void startSupportChat(String categoryName) {
        UserSettingsBean userSettingsBean = getUserSettings2();

        if (userSettingsBean != null) {
            openSupportCategory("IVSupport", userSettingsBean);
            Engine.getInstance().getConversationUiHelper().setConversationType(1);
            LayoutCache.prepare();
            Intent intentHelpChat = new Intent(this,
                    ConversationActivity.class);
            intentHelpChat.putExtra("PREFILL_MESSG", categoryName);
            intentHelpChat.putExtra("FINISH_AND_CLOSE", true);
            startActivity(intentHelpChat);
        }
    }

    @Override
    protected void refreshScreen() {
        carrierFormatter = new CarrierHelper();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.getSimOperatorName();
        int state = telephonyManager.getSimState();
        if (state == TelephonyManager.SIM_STATE_ABSENT || state == TelephonyManager.SIM_STATE_UNKNOWN) {
            simPresent = false;
        }else {
            simPresent=true;
        }
        bindViews();
        buildClickListener();
        if (pendingTestCall){
            pendingTestCall = false;
            // The delay of 2500 ms gives the call screen time to go away before the test-service
            // dialog opens.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openHelpChat();
                }
            }, 2500);

        }


        CarrierResp cResp = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(phoneNumber);
        carrierResp = cResp;
        // The first pass with no carrier stores screen state 1 and opens the picker as if the user
        // had tapped it. Later passes redraw only when InstaVoiceSetupActivity.refreshOnResume is
        // set, and that flag is cleared here.
        if(firstResume){

            firstResume = false;
            if (cResp == null){
                Engine.getInstance().getConfigurationReader().setScreenState(1);
                openCarrierSelection(true);
            }else{
                updateScreenState(true);
            }

        }else if (InstaVoiceSetupActivity.refreshOnResume){
            updateScreenState(true);
            InstaVoiceSetupActivity.refreshOnResume = false;
        }


    }

    /**
     * Picks the layout from the carrier, the stored screen state and the activation status. No
     * carrier shows the select-carrier label. A carrier without activation info gets the
     * unsupported layout (state 2). HLR carriers follow activation status 0 to 3. The others get
     * the steps screen (state 5), the activate layout (state 3) or the after-call layout (state
     * 4).
     */
    private void updateScreenState(boolean openFlow){
        int state = Engine.getInstance().getConfigurationReader().getScreenState();
        int activationState = Engine.getInstance().getConfigurationReader().getActivationStatus();
        System.out.println("Screen status : " + state);
       carrierResp = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(phoneNumber);

        // hlrCallForwardEnabled changes only when the carrier has a parseable USSD JSON string. A
        // missing carrier, an empty string or a JSONException keeps the value from the previous
        // redraw.
        if (carrierResp != null && !TextUtils.isEmpty(carrierResp.getUssd_string())) {
            try {
                JSONObject activatedNumber = new JSONObject(carrierResp.getUssd_string());
                if (activatedNumber.has("is_hlr_callfwd_enabled")) {
                    hlrCallForwardEnabled = activatedNumber.getBoolean("is_hlr_callfwd_enabled");
                } else {
                    hlrCallForwardEnabled = false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        carrierSelectView.setTextSize(17);
        carrierSelectView.invalidate();
        if (carrierResp != null) {
            carrierSelectView.setText(carrierResp.getNetwork_name());
            String toastMessage = carrierFormatter.getActivationInfo(carrierResp);
            dailCode = toastMessage;
            // Hidden on every redraw with a carrier. Only the activate branch shows it again
            // through showAdditionalCarrierInfo, so it does not linger on other layouts.
            additionalInfoLayout.setVisibility(View.GONE);

            if(TextUtils.isEmpty(toastMessage)) {
                if (carrierSelectView.getText().toString().equals(getString(R.string.select_carrier))) {

                } else {
                    // Reached when the carrier gives no activation info and its label is not the
                    // select_carrier text. The user is offered support instead of the enable flow,
                    // with the skip button gone.
                    carrierSupported = Common.falseValue;
                    selectedAction = "Carrier not supported";
                    informationView.setText(R.string.settings_missedcall_getsupport_caps);

                    enableLayout.setVisibility(View.GONE);
                    stepsToEnableLayout.setVisibility(View.GONE);
                    redialCodeLayout.setVisibility(View.GONE);
                    verifyNoteText.setVisibility(View.GONE);
                    laterButton.setVisibility(View.GONE);
                    laterButton.setEnabled(false);
                    importantContinueButton.setVisibility(View.GONE);
                    backLayout.setVisibility(View.VISIBLE);
                    importantLayout.setVisibility(View.GONE);
                    Engine.getInstance().getConfigurationReader().setScreenState(
                            2);
                    carrierNotSupportedLayout.setVisibility(View.VISIBLE);
                    activationLayout.setVisibility(View.GONE);
                    continueHlrLayout.setVisibility(View.GONE);
                    carrierNotSupportedButton.setVisibility(View.VISIBLE);
                    igotItButton.setVisibility(View.GONE);

                }
            }else {

                carrierSupported = Common.trueValue;
                informationView.setTextSize(13);
                informationView.setText(R.string.settings_help_caps);

                if (hlrCallForwardEnabled) {
                    backLayout.setVisibility(View.GONE);

                    // Activation status comes from the configuration reader. Example: the enable
                    // click stores 1 and shows the requested layout, and a successful reply stores
                    // 2, which shows the success layout and detaches the carrier label. A failure
                    // stores 3, which re-offers the enable layout. Any other value leaves the
                    // views as they were.
                    switch (activationState) {
                        case 0: {
                            importantLayout.setVisibility(View.GONE);
                            continueHlrLayout.setVisibility(View.GONE);
                            stepsToEnableLayout.setVisibility(View.GONE);
                            laterButton.setVisibility(View.VISIBLE);
                            laterButton.setText(R.string.activate_later);
                            laterButton.setEnabled(true);
                            igotItButton.setVisibility(View.GONE);
                            redialCodeLayout.setVisibility(View.GONE);
                            verifyNoteText.setVisibility(View.GONE);
                            importantContinueButton.setVisibility(View.GONE);
                            carrierNotSupportedLayout.setVisibility(View.GONE);
                            activationLayout.setVisibility(View.GONE);
                            activatingServiceLayout.setVisibility(View.GONE);
                            carrierNotSupportedButton.setVisibility(View.GONE);
                            enableLayout.setVisibility(View.VISIBLE);
                            carrierNotSupportedLayout.setVisibility(View.GONE);

                            break;
                        }
                        case 1: {
                            activatingServiceLayout.setVisibility(View.GONE);
                            enableLayout.setVisibility(View.GONE);
                            stepsToEnableLayout.setVisibility(View.GONE);
                            importantContinueButton.setVisibility(View.GONE);

                            redialCodeLayout.setVisibility(View.GONE);
                            verifyNoteText.setVisibility(View.GONE);
                            laterButton.setVisibility(View.GONE);
                            laterButton.setEnabled(false);
                            igotItButton.setVisibility(View.GONE);
                            importantContinueButton.setVisibility(View.GONE);
                            activationLayout.setVisibility(View.VISIBLE);
                            continueHlrLayout.setVisibility(View.VISIBLE);
                            carrierNotSupportedButton.setVisibility(View.GONE);
                            activatedIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.ic_schedule_black,getApplicationContext()));
                            activationText.setText(getString(R.string.activation_requested));
                            activationDescText.setText(getString(R.string.activation_requested_desc));
                            carrierNotSupportedLayout.setVisibility(View.GONE);
                            carrierSelectView.setOnClickListener(clickListener);
                            break;
                        }
                        case 2: {
                            importantContinueButton.setVisibility(View.GONE);
                            stepsToEnableLayout.setVisibility(View.GONE);

                            continueHlrLayout.setVisibility(View.VISIBLE);
                            importantLayout.setVisibility(View.VISIBLE);
                            enableLayout.setVisibility(View.GONE);

                            redialCodeLayout.setVisibility(View.GONE);
                            verifyNoteText.setVisibility(View.GONE);
                            carrierNotSupportedButton.setVisibility(View.GONE);
                            igotItButton.setVisibility(View.GONE);
                            laterButton.setVisibility(View.INVISIBLE);
                            laterButton.setEnabled(false);
                            activationLayout.setVisibility(View.VISIBLE);
                            activatingServiceLayout.setVisibility(View.GONE);
                            activatedIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.ic_check_circle,getApplicationContext()));
                            activationText.setText(getString(R.string.activation_success));
                            carrierNotSupportedLayout.setVisibility(View.GONE);
                            activationDescText.setText(getString(R.string.activation_success_desc));

                            carrierSelectView.setOnClickListener(null);

                            break;
                        }
                        case 3: {
                            enableLayout.setVisibility(View.VISIBLE);
                            laterButton.setEnabled(true);
                            laterButton.setVisibility(View.VISIBLE);
                            continueHlrLayout.setVisibility(View.GONE);

                            importantContinueButton.setVisibility(View.GONE);
                            activationLayout.setVisibility(View.VISIBLE);
                            stepsToEnableLayout.setVisibility(View.GONE);

                            redialCodeLayout.setVisibility(View.GONE);
                            verifyNoteText.setVisibility(View.GONE);
                            carrierNotSupportedButton.setVisibility(View.GONE);
                            activatingServiceLayout.setVisibility(View.GONE);
                            carrierNotSupportedLayout.setVisibility(View.GONE);
                            igotItButton.setVisibility(View.GONE);
                            activatedIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.ic_error_circle,getApplicationContext()));
                            activationText.setText(getString(R.string.activation_failed));
                            activationDescText.setText(getString(R.string.activation_failed_desc));

                            carrierSelectView.setOnClickListener(clickListener);
                            break;
                        }
                    }
                } else if (Engine.getInstance().getConfigurationReader().getScreenState() == 5
                        || openFlow == false) {
                    Engine.getInstance().getConfigurationReader().setScreenState(5);

                    stepsToEnableLayout.setVisibility(View.VISIBLE);
                    SpannableString content = new SpannableString (Html.fromHtml(getResources().getString(R.string.steps_to_enable_message, formattedPhone)));
                    stepsDescText.setText(content);

                    stepsDescNumberText.setVisibility(View.GONE);
                    stepsDailText.setVisibility(View.GONE);
                    activationLayout.setVisibility(View.GONE);
                    carrierNotSupportedButton.setVisibility(View.GONE);
                    carrierNotSupportedLayout.setVisibility(View.GONE);
                    // Though hidden, this text is the source of the SMS body in confirmSendSms.
                    stepsDialNumberText.setText(toastMessage);
                    igotItButton.setVisibility(View.VISIBLE);
                    laterButton.setVisibility(View.GONE);
                    laterButton.setEnabled(false);
                    enableLayout.setVisibility(View.GONE);
                    importantLayout.setVisibility(View.GONE);
                    importantContinueButton.setVisibility(View.GONE);
                    carrierNotSupportedLayout.setVisibility(View.GONE);
                    continueHlrLayout.setVisibility(View.GONE);
                    backLayout.setVisibility(View.VISIBLE);
                    redialCodeLayout.setVisibility(View.GONE);
                    verifyNoteText.setVisibility(View.GONE);
                } else{
                    // State 4 is the screen shown after the activation call, so it is rebuilt
                    // through afterCallEnableScreen. Any other state falls back to the activate screen,
                    // state 3.
                    if (state != 4) {
                        Engine.getInstance().getConfigurationReader().setScreenState(
                                3);
                        enableLayout.setVisibility(View.VISIBLE);
                        enableButton.setText(R.string.string_activate);
                        activationLayout.setVisibility(View.GONE);
                        stepsToEnableLayout.setVisibility(View.GONE);
                        showAdditionalCarrierInfo(carrierResp);
                        importantLayout.setVisibility(View.GONE);
                        stepsToEnableLayout.setVisibility(View.GONE);
                        carrierNotSupportedLayout.setVisibility(View.GONE);
                        importantContinueButton.setVisibility(View.GONE);
                        continueHlrLayout.setVisibility(View.GONE);
                        backLayout.setVisibility(View.VISIBLE);
                        carrierNotSupportedButton.setVisibility(View.GONE);
                        carrierNotSupportedLayout.setVisibility(View.GONE);

                        igotItButton.setVisibility(View.GONE);
                        laterButton.setVisibility(View.VISIBLE);
                        laterButton.setText(R.string.activate_later);
                        laterButton.setEnabled(true);

                    } else if (state == 4) {

                        afterCallEnableScreen();

                    }
                }
            }

        } else {
            carrierSelectView.setText(R.string.carrier_select);
        }

    }

    /**
     * Country code "091" opens SelectOperatorActivity, and any other code opens
     * SelectCarrierActivity. The boolean travels as "ISCLICKED", with true for a user tap and
     * false for the automatic open after the carrier list loads.
     */
    private void openCarrierSelection(boolean state) {
        Intent intent;
        if (countryCode.equals("091")) {
            intent = new Intent(this, SelectOperatorActivity.class);
        } else {
            intent = new Intent(this, SelectCarrierActivity.class);
        }

        intent.putExtra("ISCLICKED", state);
        intent.putExtra("PHONENUMBER", phoneNumber);
        intent.putExtra("COUNTRYCODE", countryCode);
        startActivity(intent);
    }



    /**
     * Shows the carrier's "add_acti_info" text from its USSD JSON when that text is non-empty. It
     * never hides the layout itself; updateScreenState hides it before this runs, and a
     * JSONException leaves it hidden.
     */
    private void showAdditionalCarrierInfo(CarrierResp carrierResp){
      String addActivationInfo = "";

        if (carrierResp.getUssd_string()!=null){
            try {
                JSONObject activationInfo = new JSONObject(carrierResp.getUssd_string());
                if (activationInfo.has("add_acti_info")) {
                    addActivationInfo = activationInfo.getString("add_acti_info");
                }
                if(! TextUtils.isEmpty(addActivationInfo)) {
                    additionalInfoLayout.setVisibility(View.VISIBLE);
                    additionalInfoText.setText(addActivationInfo);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Keeps one callback per request in permissionCallback, replacing the previous one. A grant
     * runs the action for the code: 999 dials the activation code, 998 sends the SMS, and 1000
     * starts the self-call test. A denial does nothing here. onPermissionResult picks its message
     * from the outer requestCode captured by this anonymous class, not from its own int argument.
     */
    private void requestPermissionThen(int requestCode, String[] permissions) {

        permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {


            @Override
            public void handleRationale(RuntimePermissionHandler.RationaleHandler rationaleHandler, Activity activity, int requestCode, String[] deniedPermissions) {
                permissionRequesting = true;
                rationaleHandler.launchPermissionRequest(activity, requestCode, deniedPermissions);

            }

            @Override
            public void handleDenied(RuntimePermissionHandler.RationaleHandler rationaleHandler, Activity activity, int requestCode, String[] deniedPermissions, int[] grantResults, RuntimePermissionHandler.DENIED_REASON reason) {

            }

            @Override
            public void onPermissionGranted(final int requestCode, String[] permissionsGranted) {
                permissionRequesting = false;
                switch (requestCode) {
                    case 999:
                        openHowToDeactivate();
                        break;
                    case 998:
                        sendSmsIfSimReady();
                        break;
                    case 1000:
                        startSelfCallTest();


                        break;

                }


            }

            @Override
            public void onPermissionResult(int i, String[] strings, int[] ints) {
                Log.d("Tag", "calling from enablevoicemailactivity");
                String permissionMessage = requestCode == 998 ? "Need SMS permission to send SMS." : "Need phone permission to make calls.";
                Common.showPermissionDialog(permissionMessage, strings, EnableVoicemailActivity.this, true, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        smsPermissionDismissed=true;
                    }
                });


            }


        };
        // The handler reports back through permissionCallback, so the action for the request code
        // runs only if the permissions are granted.
        RuntimePermissionHandler.requestPermissions(requestCode, this, permissionCallback, permissions);
    }
}
