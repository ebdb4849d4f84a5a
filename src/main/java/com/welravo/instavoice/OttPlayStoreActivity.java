/*
 * Runs the bundle purchase flow for one phone number inside an abstract activity. A bundle picked
 * from the list passes through onBuy and checkExistingBundle, then takes one of two paths: a
 * server-side purchase request, or a Play Store in-app purchase that is consumed and then reported
 * to the server. Server replies arrive in handleEvent. The 161 and 179 branches arm resultHandler,
 * which polls with event 180, and that reply leads to the roaming details screen, an ACT_BUNDLE
 * request or the activation screen. A second path lets the user pick a departure date and time and
 * send a BUY_SCHDL request for that moment. The billing objects exist only between onStart and
 * onStop.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.welravo.instavoice.adapter.BundlePackAdapter;
import com.welravo.instavoice.adapter.BundlePackListener;
import com.welravo.instavoice.analytics.AnalyticsConstant;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.appcore.CarrierPrefs;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.BundlesBean;
import com.welravo.instavoice.beans.InAppProductBean;
import com.welravo.instavoice.beans.InitPurchaseBean;
import com.welravo.instavoice.billing.BillingConnection;
import com.welravo.instavoice.billing.BillingManager;
import com.welravo.instavoice.billing.PurchaseCallback;
import com.welravo.instavoice.billing.PurchaseInitCallback;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.respbeans.OttActScheduleBundleResp;
import com.welravo.instavoice.respbeans.PurchaseCreditsRespBean;
import com.welravo.instavoice.respbeans.PurchasedBundlesResp;
import com.welravo.instavoice.settings.OttBundleBenefitsActivity;
import com.welravo.instavoice.settings.OttRoamingBundleDetails;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.settings.carrier.RoamingUtils;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.SettingsStore;
import com.welravo.instavoice.views.DatePickerFragment;
import com.welravo.instavoice.views.TimePickerFragment;
import com.welravo.reachme.utils.ReachMeCommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public abstract class OttPlayStoreActivity extends BaseActivity  implements PurchaseCallback,
        BundlePackListener,
        DatePickerFragment.OnDateSetListener,
        TimePickerFragment.OnTimeSetListener
{

    private static final String LOG_TAG = OttPlayStoreActivity.class.getSimpleName();

    /**
     * Becomes true only in onBillingReady and false on disconnect, unavailability or onStop;
     * openActiveBundleDetails starts a store purchase only while it is true.
     */
    protected boolean purchaseInProgress = false;
    protected boolean isFromSettings = false;
    protected boolean isOnboardingFlow = false;
    /**
     * Product sent to the store and later to the server; set from the bundle's credit info in
     * startPurchaseFlow and rebuilt in onConsumeFinished if it is null by then.
     */
    public InAppProductBean inAppProduct;
    /**
     * Engine-wide holder of the selected product, so onConsumeFinished can recover the product
     * when this activity's own field has been lost.
     */
    protected com.welravo.instavoice.appcore.BundlePurchaseManager billingModel;
    protected String productName;
    protected BillingManager billingManager;
    protected BillingConnection billingConnection;
    protected BundlePack selectedBundle; // bundle selected by the user
    /**
     * Number item the requests are built for; taken from the intent or looked up by phoneNum, and
     * dereferenced without null checks in several methods.
     */
    protected PhoneNumberItem phoneNumberItem3;
    protected String phoneNum;
    /**
     * Confirmation dialog from openHelpChat, kept so resumeEngine can dismiss it from either of
     * its buttons.
     */
    private Dialog confirmDialog;
    /**
     * Date and time fields of the scheduling dialog; assigned in connectToMqtt and written by
     * onDateSet and onTimeSet, so the pickers must only open after that dialog exists.
     */
    private AppCompatTextView departDateView, departTimeView;
    /**
     * Date and time chosen for scheduling, with the month zero-based as Calendar uses it; filled
     * from the saved schedule or from the pickers and read by stopTaskListenerService.
     */
    int pickedYear, pickedMonth, pickedDay, pickedHour,pickedMinute;

    protected boolean isSubSettings;
    private Dialog changeBundleDialog;
    protected boolean isFromPopup = false;

    /**
     * Only dismisses the confirmation dialog, if one was shown; both of its buttons call this
     * before acting.
     */
    private void resumeEngine(){

        if (confirmDialog != null) confirmDialog.dismiss();

    }

    /**
     * Builds the chosen schedule moment in the default time zone and returns it as epoch millis,
     * or -1 when it is too close or cannot be parsed.
     */
    private long stopTaskListenerService(){
        Log.d(LOG_TAG,"Year : "+pickedYear + " Month : "+pickedMonth+" Day : "+pickedDay+
                " Hrs : "+pickedHour+" min : "+pickedMinute);

        // Calendar.getInstance starts at the current instant, and only year, month, day, hour and
        // minute are overwritten, so the current second and millisecond stay in the result.
        Calendar calendar = Calendar.getInstance();
        calendar.set(pickedYear,pickedMonth,pickedDay);
        calendar.set(Calendar.HOUR_OF_DAY,pickedHour);
        calendar.set(Calendar.MINUTE,pickedMinute);

        Log.d(LOG_TAG,"onTimeSet : "+calendar.getTimeInMillis());

        Date date = calendar.getTime();

        long nowTime = System.currentTimeMillis();

        // The order of the arguments matters here: the picked date comes first and now comes
        // second. A result below 2, for example 1 for a time one hour ahead, rejects the schedule
        // before anything is stored.
        int diff = OttRoamingActivationActivity.hoursBetween(date, new Date(nowTime));

        Log.d(LOG_TAG,"confirmScheduleLater : diff : "+diff);
        if (diff < 2) {
            Toast.makeText(WelravoApp.getAppContext(), "Atleast there should be difference of more than 2 hours", Toast.LENGTH_SHORT).show();
            return -1;
        }

        // The moment is formatted and parsed back with the same UTC formatter, so the round trip
        // keeps the instant and only drops the milliseconds. For example, a pick of 14:30 made at
        // second 42.517 is stored with .517, while the returned timestamp ends at .000.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (Engine.loggingEnabled)
            Log.d(LOG_TAG,"confirmScheduleLater : "+simpleDateFormat.format(calendar.getTime()));

        String saveTime = simpleDateFormat.format(calendar.getTime());

        // The full-precision millis go into the configuration, so connectToMqtt can show and reuse
        // the time the next time the dialog opens.
        Engine.getInstance().getConfigurationReader().setScheduledTime(calendar.getTimeInMillis());

        long timestamp = -1;

        try {
            timestamp = simpleDateFormat.parse(saveTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timestamp;

    }

    /**
     * Called from onStart. Without a Google account it shows the add-account dialog and creates no
     * billing objects, so purchaseInProgress stays false and any store purchase attempt ends in
     * the retry toast.
     */
    private void openAboutApp() {

        if (!SettingsStore.hasGoogleAccount(getApplicationContext())) {
            closeDrawer();
            return;
        }

        // BillingManager takes the client owned by this connection, so the two are created
        // together here and released together in openActivationFlow.
        billingConnection = new BillingConnection(this);
        billingManager = new BillingManager(this, billingConnection.getBillingClient());
    }

    /**
     * Called from onStop: it releases both billing objects and clears the ready flag, so a later
     * onStart builds a fresh pair and must see onBillingReady again before a purchase can start.
     */
    private void openActivationFlow(){

        if(billingConnection !=null) {
            billingConnection.destroy();
            billingConnection=null;
        }
        if(billingManager !=null) {
            billingManager.destroy();
            billingManager=null;
        }
        purchaseInProgress = false;
    }

    /**
     * Leaves for the home screen on tab 0 and finishes this activity.
     */
    private void openCallRates(){
        Intent intent = new Intent(WelravoApp.getAppContext(), HomeActivity.class);
        intent.putExtra("selectedTab",0);
        startActivity(intent);
        finish();
    }

    /**
     * Sends the BUY_SCHDL request for the picked moment with no bundle or purchase id. Its reply
     * is handled in handleEvent's 183 branch.
     */
    private void openDeactivationFlow(){

        ServiceRequest request = new ServiceRequest();
        request.phoneNum = phoneNumberItem3.getFormattedNumber();
        request.action = "BUY_SCHDL";
        request.bundleId = -1;
        request.purchaseId = -1;
        long timeStamp = stopTaskListenerService();
        // A rejected time has already shown its toast; returning here keeps the scheduling dialog
        // open, because its confirm button does not dismiss it.
        if (timeStamp == -1) return;
        request.scheduleTime = timeStamp;
        int requestCode = Engine.getInstance().addEngineEvent(1, 183, request);
        checkResponse(requestCode);
    }

    /**
     * Asks for confirmation when the user cancels scheduling with no time saved. Yes leaves the
     * flow, and No reopens the scheduling dialog.
     */
    private void openHelpChat(){
        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resumeEngine();
                // Navigation rule shared with the cancel button of the scheduling dialog. From
                // settings or a popup, the app goes to the home screen. Otherwise it restarts at
                // Personalisation only during onboarding, and in any other case it stays here.
                if (!(isFromSettings || isFromPopup))
                {
                    if (isOnboardingFlow)
                        clearLocalData();
                } else {
                    openCallRates();
                }
            }
        };
        View.OnClickListener negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resumeEngine();
                connectToMqtt();
            }
        };


        confirmDialog = ReachMeCommonUtils.
                showConfirmDialog(this,getString(R.string.r_u_sur),
                        getString(R.string.roaming_sure_desc),
                        getString(R.string.roaming_sure_desc_note),
                        getString(R.string.dialog_positive_button),
                        getString(R.string.dialog_negative_button),
                        positiveListener, negativeListener, true);
    }

    /**
     * Marks every stored bundle purchase row for this number as status "a". This runs after a
     * successful ACT_BUNDLE reply and before the details screen opens.
     */
    private void openHowToDeactivate(){
        ContentValues contentValues = new ContentValues();
        contentValues.put("STATUS", "a");
        String[] mArgs2 = {phoneNumberItem3.getFormattedNumber()};
        Engine.getInstance().getDatabaseManager().updateTable(TableType.BundlePurchaseTable, contentValues, "PHONE_NUM=?",
                mArgs2);

    }

    /**
     * Explains that a Google account is needed to buy, and offers a button that launches the
     * add-account intent when SettingsStore can build one for this SDK level.
     */
    public void closeDrawer() {
        AlertDialog.Builder builder;
        // The custom dialog style is applied only above API 22, and older versions get the default
        // theme.
        if (Build.VERSION.SDK_INT > 22)
            builder = new AlertDialog.Builder(OttPlayStoreActivity.this, R.style.MyAlertDialogStyle);
        else
            builder = new AlertDialog.Builder(OttPlayStoreActivity.this);

        builder.setTitle(R.string.add_google_acc_title);
        if (Build.VERSION.SDK_INT >= 15) {
            builder.setMessage(R.string.add_google_acc_to_buy);
        }
        builder.setPositiveButton(R.string.create_acc,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent startIntent = SettingsStore.buildAddAccountIntent(Build.VERSION.SDK_INT);

                        if (startIntent != null) {
                            getApplicationContext().startActivity(startIntent);
                        }
                    }
                });
        builder.setNegativeButton(R.string.not_now,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    /**
     * Asks the server to activate selectedBundle for this number. The progress shown here is
     * dismissed in handleEvent's 183 branch. selectedBundle must already have been set by
     * startPurchaseFlow.
     */
    private void inviteFriends(){

        ServiceRequest request = new ServiceRequest();
        request.phoneNum = phoneNumberItem3.getFormattedNumber();
        request.action = "ACT_BUNDLE";
        request.bundleId = selectedBundle.getBundle_id();
        int requestCode = Engine.getInstance().addEngineEvent(1, 183, request);
        showProgress(getString(R.string.msg_updating));
        checkResponse(requestCode);
    }

    /**
     * Logs the bundle name to analytics and opens the benefits screen. The bundle itself goes
     * along as an extra, together with the flags and the number.
     */
    private void initBundleDetails(BundlePack pack) {

        AnalyticsEvents.sendKeyValueEvent(getString(R.string.info), pack.getBundle_name());

        Intent bundleDetailIntent = new Intent(this , OttBundleBenefitsActivity.class);
        bundleDetailIntent.putExtra("bundle_id", pack.getBundle_id());
        bundleDetailIntent.putExtra("phone_num", phoneNum);
        bundleDetailIntent.putExtra("key_onboarding_flow", isOnboardingFlow);
        bundleDetailIntent.putExtra("isFromSettings", isFromSettings);
        bundleDetailIntent.putExtra("RM_INTL_ACTIVE", phoneNumberItem3.isHome());
        bundleDetailIntent.putExtra("local_bundle", pack);
        startActivity(bundleDetailIntent);
    }

    /**
     * Shows msg with a single OK button. With finishOnOk true, OK returns RESULT_OK and closes the
     * activity. Both callers in handleEvent pass false, so the screen stays open after an error.
     */
    private void showMessageAndFinish(String msg, final boolean finishOnOk) {
        AlertDialog.Builder builder = createAlertBuilder();
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finishOnOk) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Builds the scheduling dialog in the carrier's theme colour, prefilled from any saved
     * schedule. Confirm sends the request while the dialog stays up, and the date and time fields
     * open pickers that report back to this activity.
     */
    protected void connectToMqtt(){
        AlertDialog.Builder builder;

        if(Build.VERSION.SDK_INT > 22)
            builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        else
            builder = new AlertDialog.Builder(this);

        final View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.roaming_alert_activation, null);

        LinearLayout ll = view.findViewById(R.id.roaming_detection_title_bar);
        ll.setBackgroundColor(ContextCompat.getColor(this,
                Common.colorForCarrierHex(CarrierPrefs.getCarrierThemeColor(this))));

        AppCompatImageView iconImage = view.findViewById(R.id.roaming_detection_icon);
        final TextView titleText = view.findViewById(R.id.roaming_detection_title);
        TextView subTitleText = view.findViewById(R.id.roaming_detection_subtitle);
        final TextView descriptionText = view.findViewById(R.id.roaming_detection_description);
        TextView noteText =  view.findViewById(R.id.roaming_detection_note);
        departDateView =  view.findViewById(R.id.depart_dt);
        departTimeView =  view.findViewById(R.id.depart_time);

        // -1 means that no schedule is saved. The 161 branch of handleEvent resets the value to -1
        // after each purchase reply.
        long timeStamp = Engine.getInstance().getConfigurationReader().getScheduledTime();

        if (timeStamp != -1)
        {
            // The picked fields are seeded from the saved time, so confirming without opening a
            // picker reuses that time instead of zeros.
            setDateTimeFromMillis(timeStamp);
            // The formatted text is split on a space, and the first two tokens fill the date and
            // the time, so the format must contain at least one space.
            String date_arr[] = ReachMeCommonUtils.
                    formatDateTime(timeStamp).
                    split(" ");

            departDateView.setText(date_arr[0]);
            departTimeView.setText(date_arr[1]);
        } else {
            departDateView.setText("");
            departTimeView.setText("");
        }

        titleText.setText(getString(R.string.buy_n_activate_later));
        subTitleText.setText(getString(R.string.reachme_international));
        descriptionText.setText(getString(R.string.buy_later_desc));
        noteText.setText(getString(R.string.buy_later_desc_note));
        iconImage.setImageResource(R.drawable.ic_schedule);


        titleText.setVisibility(View.VISIBLE);
        subTitleText.setVisibility(View.VISIBLE);
        iconImage.setVisibility(View.VISIBLE);

        builder.setView(view);
        // The dialog cannot be closed by touching outside or pressing back, so it ends only
        // through cancel or a navigation step after the reply.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.button_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    /* Replaced below so the dialog stays open on confirm */
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // The value is read again at click time because it may have changed while the
                // dialog was open. With nothing saved, the user is asked to confirm leaving; with
                // a time saved, navigation happens directly.
                long timeStamp = Engine.getInstance().getConfigurationReader().getScheduledTime();
                if (timeStamp == -1)
                    openHelpChat();
                else {
                    if (!(isFromSettings || isFromPopup))
                    {
                        if (isOnboardingFlow)
                            clearLocalData();
                    } else {
                        openCallRates();
                    }
                }
            }
        });

        final android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // getButton returns the button only after show(). Setting a View listener on it takes the
        // place of the builder's handler, so the dialog stays open when the time is rejected.
        Button b = alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                openDeactivationFlow();

            }
        });

        departTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.setOnTimeSetListener(OttPlayStoreActivity.this);
                timePickerFragment.show(getFragmentManager(),"timePicker");


            }
        });
        departDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setOnDateSetListener(OttPlayStoreActivity.this);
                datePickerFragment.show(getFragmentManager(),"datePicker");

            }
        });
    }

    /**
     * Opens the roaming details screen with the bundle marked as purchased and international
     * active, then finishes. In sub-settings, the result is forwarded to this activity's caller.
     */
    protected void openRoamingBundleDetails() {

        Intent home = new Intent(WelravoApp.getAppContext(),
                OttRoamingBundleDetails.class);

        Log.d(LOG_TAG,"startBundleDetailsActivity isFromOnBoarding : "+isOnboardingFlow);

        home.putExtra("key_onboarding_flow", isOnboardingFlow);
        home.putExtra("isFromSettings", isFromSettings);
        home.putExtra("is_intl_acti", true);
        home.putExtra("is_home_supp", false);
        home.putExtra("is_bundle_purchased", true);
        if (isSubSettings)
        {
            home.putExtra("issubsettings", true);
            home.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }

        if (null != phoneNum) {
            home.putExtra("phone_num", phoneNum);
        }

        startActivity(home);
        finish();
    }

    /**
     * Opens the activation screen with the caller's flags and number. The forward-result flag
     * passes that screen's result to the activity that started this one, since this one finishes.
     */
    private void openActivation(BundlePack pack) {
        Intent intent = new Intent(this, OttRoamingActivationActivity.class);
        intent.putExtra("key_onboarding_flow",isOnboardingFlow);
        intent.putExtra("isFromSettings",isFromSettings);
        intent.putExtra("issubsettings",isSubSettings);
        intent.putExtra("phone_num", phoneNum);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    /**
     * Tells the server that a store purchase of productId was initiated (true) or abandoned
     * (false); callers pass productName as the id.
     */
    private void initPurchase(String productId, boolean flag) {
        ServiceRequest request = new ServiceRequest();
        InitPurchaseBean bean = new InitPurchaseBean();
        bean.setProduct_id(productId);
        bean.setProduct_type("bundle");
        bean.setInitiated(flag);
        request.payload = bean;
        Engine.getInstance().addEngineEvent(1, 186, request);
    }

    /**
     * Starts Personalisation in a cleared task, which removes every activity of the current task,
     * and finishes this one.
     */
    protected void clearLocalData(){

        Intent home = new Intent(WelravoApp.getAppContext(),
                Personalisation.class);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(home);
        finish();
    }

    @Override
    public void onBillingReady() {
        purchaseInProgress = true;
    }

    @Override
    public void onBillingDisconnected() {
        purchaseInProgress = false;
    }

    @Override
    public void onBillingUnavailable() {
        purchaseInProgress = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        openAboutApp();

    }

    @Override
    protected void initData(android.os.Bundle savedInstanceState) {
        // The flag is reset here so that a 180 reply only counts after resultHandler has fired in
        // this instance.
        awaitingActivationResult = false;
        if (getIntent().getParcelableExtra("item") != null) {
            phoneNumberItem3 = getIntent().getParcelableExtra("item");
            phoneNum = phoneNumberItem3.getFormattedNumber();
        } else if (getIntent().getStringExtra("number") != null) {
            phoneNum = getIntent().getStringExtra("number");
        } else if (getIntent().getStringExtra("phone_num") != null) {
            phoneNum = getIntent().getStringExtra("phone_num");
        }

        if (phoneNumberItem3 == null)
            phoneNumberItem3 = RoamingUtils.getPhoneItemByContactId(this, phoneNum);

        isFromSettings = getIntent().getBooleanExtra("isFromSettings", false);
        isOnboardingFlow = getIntent().getBooleanExtra("key_onboarding_flow", false);
        isSubSettings = getIntent().getBooleanExtra("issubsettings", false);
        getIntent().getBooleanExtra("isFromExtend",false);

        isFromPopup = getIntent().getBooleanExtra("FROM_POPUP", false);

        // Taken from Engine, so the selected product outlives this activity and can be read back
        // in onConsumeFinished.
        billingModel = Engine.getInstance().getBundlePurchaseManager();

    }



    @Override
    public void onBuy(BundlePack bundle)
    {
        // The renewal limit is inclusive: with renew_cnt 3 and renewals_allowed 3, the purchase is
        // refused.
        if (bundle.getRenew_cnt() >= bundle.getRenewals_allowed()) {
            showToast("You have reached maximum renewal count.",Gravity.CENTER, false, 1);
            return;
        }

        // A purchased bundle in status "i" is refused here, before the number's current bundle is
        // checked.
        if (bundle.isPurchased() && "i".equalsIgnoreCase(bundle.getStatus())) {
            showToast(getString(R.string.in_activate_bundle_msg), Gravity.CENTER, false, 1);
            return;
        }
        checkExistingBundle(bundle);
    }

    /**
     * Records the bundle and its product, stamps the product with the number, country code and
     * bundle id, then picks the server path or the store path.
     */
    private void startPurchaseFlow(BundlePack bundle)
    {
        selectedBundle = bundle;
        // The credit info must be present, because the setters below use it without a null check.
        inAppProduct = bundle.getCredit_info();
        if (phoneNumberItem3 == null)
            phoneNumberItem3 = RoamingUtils.getPhoneItemByContactId(this,phoneNum);

        inAppProduct.setPhone_num(phoneNumberItem3.getFormattedNumber());
        inAppProduct.setCountry_code(phoneNumberItem3.getCountryCode());
        inAppProduct.setBundle_id(bundle.getBundle_id());

        // Products below the free credits limit go to the server as a purchase request, and the
        // rest go to the Play Store. For example, with a limit of 100, 50 credits takes the server
        // path, while 100 credits goes to the store because the comparison is strict.
        if (Common.getFreeCreditsLimit() > inAppProduct.getCredits() )  {
            ServiceRequest request = new ServiceRequest();
            BundlesBean bean = new BundlesBean();
            bean.setPhone_num(phoneNum);
            bean.setBuyBundle(bundle);
            request.action = "purchase";
            request.payload = bean;
            int requestId = Engine.getInstance().addEngineEvent(1, 179, request);
            // Only the progress text differs between the two bundle types; the reply is handled in
            // handleEvent's 179 branch in both cases.
            if("OPR".equals(bundle.getPurchase_type())){
                checkResponseWithMessage(requestId,getString(R.string.checking_bundle));
            }else {
                checkResponseWithMessage(requestId,getString(R.string.requ_bndl_pur));
            }

        } else {
            openActiveBundleDetails();
        }
    }

    /**
     * Compares the tapped bundle with the bundle already held by this number, and asks before
     * replacing a different one.
     */
    private void checkExistingBundle(BundlePack bundle) {

        final BundlePack purchaseBundle = bundle;

        BundlePack existing = CarrierDataManager.getBundlePackByMsisdn(phoneNum);
        // While the number's bundle is in status "i", no purchase starts, whichever bundle was
        // tapped.
        if(existing != null && "i".equalsIgnoreCase(existing.getStatus())){
            showToast(getString(R.string.in_activate_bundle_msg), Gravity.CENTER, false, 1);
            return;
        }

        // only a different, still held bundle needs confirmation before it is replaced
        if (existing == null || existing.getStatus().equalsIgnoreCase("e")
                || bundle.getBundle_id() == existing.getBundle_id()) {
            startPurchaseFlow(bundle);
            return;
        }

        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check makes a repeated tap after dismissal do nothing, so only one
                // purchase flow starts.
                if (changeBundleDialog != null && changeBundleDialog.isShowing()) {
                    changeBundleDialog.dismiss();
                    startPurchaseFlow(purchaseBundle);
                }
            }
        };
        View.OnClickListener negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeBundleDialog != null && changeBundleDialog.isShowing()) {
                    changeBundleDialog.dismiss();
                }
            }
        };

        changeBundleDialog = ReachMeCommonUtils.
                showTwoButtonDialog(this,getString(R.string.r_u_sur),
                        buildChangePackMessage(existing, purchaseBundle).toString(),
                        getString(R.string.yes),
                        getString(R.string.dialog_negative_button),positiveListener, negativeListener, true);
    }


    /**
     * Builds the message in this order: part p1, the current bundle name in bold, part p2, the new
     * bundle name in bold, then parts p3 and p4. When the new bundle needs payment, part p5 with
     * its price is appended in bold.
     */
    private SpannableStringBuilder buildChangePackMessage(BundlePack existingBundle, BundlePack newBundle) {
        SpannableStringBuilder changePackMessage = new SpannableStringBuilder();
        SpannableString sText = new SpannableString(getString(R.string.change_pack_confirm_p1));
        changePackMessage.append(sText);
        sText = new SpannableString(" "+existingBundle.getBundle_name()+" ");
        sText.setSpan(new StyleSpan(Typeface.BOLD), 0, sText.length(), 0);
        changePackMessage.append(sText);
        sText = new SpannableString(getString(R.string.change_pack_confirm_p2));
        changePackMessage.append(sText);
        sText = new SpannableString(" "+newBundle.getBundle_name()+" ");
        sText.setSpan(new StyleSpan(Typeface.BOLD), 0, sText.length(), 0);
        changePackMessage.append(sText);
        changePackMessage.append(new SpannableString(
                getString(R.string.change_pack_confirm_p3)));
        changePackMessage.append(new SpannableString(" "+
                getString(R.string.change_pack_confirm_p4)));
        if (newBundle.isPurchase_required())
        {
            sText = new SpannableString( " " + this.getString(R.string.change_pack_confirm_p5, BundlePackAdapter.buildPriceText(newBundle)));
            sText.setSpan(new StyleSpan(Typeface.BOLD), 0, sText.length(), 0);
            changePackMessage.append(sText);
        }
        return changePackMessage;
    }


    /**
     * Set only by resultHandler; the 180 branch runs only while this is true and clears it at
     * once, so each poll is handled at most once.
     */
    private boolean awaitingActivationResult = false;
    /**
     * A Handler made without a Looper binds to the thread that builds this activity's fields, so
     * the poll below runs on that thread after the delay given at sendEmptyMessageDelayed.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Polls the purchase result with event 180 and arms the flag. The reply is then
            // processed in handleEvent's 180 branch.
            int requestCode = Engine.getInstance().addEngineEvent(1, 180, null);
            checkResponse(requestCode);

            awaitingActivationResult = true;
        }
    };

    @Override
    public void handleEvent(Message message) {
        super.handleEvent(message);
        // Replies that arrive while the activity is closing are dropped, so no dialog or
        // navigation starts on a screen that is going away.
        if(isFinishing()) return;
        switch (message.what) {
            case 161: { // purchase flow finished
                dismissProgress();
                // Each purchase reply clears the saved schedule, so the scheduling dialog opens
                // empty afterwards.
                Engine.getInstance().getConfigurationReader().setScheduledTime(-1);

                if (checkResponse(message.arg1)) {
                    PurchaseCreditsRespBean creditsRespBean = (PurchaseCreditsRespBean) message.obj;
                    if (creditsRespBean.isStatusOkay()) {
                        if (Engine.loggingEnabled)
                            WelravoApp.getAppCore().logMessage("CreditDetails : Purchased ivCredits verified on InstaVoice Server, consume ivCredits.");

                    }else if(creditsRespBean.getErr_code() == 103){
                        showToast(creditsRespBean.getError_reason(),Gravity.CENTER, false, 1);
                    } else if (creditsRespBean.getErr_code() == 97) {
                        showToast(creditsRespBean.getError_reason(),Gravity.CENTER, false, 1);
                    }
                    ConfigurationReader reader = Engine.getInstance().getConfigurationReader();
                    // The purchase stays pending with no token saved until the 180 reply is
                    // handled.
                    reader.setPurchasePending(true);
                    reader.setPurchaseToken(null);
                    showProgress(getString(R.string.waiting_pur_res));
                    resultHandler.sendEmptyMessageDelayed(0, 15000);
                } else {
                    if (Engine.loggingEnabled) {
                        WelravoApp.getAppCore()
                                .logMessage("CreditDetails :  Purchased ivCredits verification error from IV server");
                    }
                    showToast(getString(R.string.something_wrong_retry),Gravity.CENTER, false, 1);
                }
                break;
            }
            case 179: {
                if (checkResponse(message.arg1)) {
                    PurchasedBundlesResp bundleResp = (PurchasedBundlesResp) message.obj;
                    if (bundleResp != null && bundleResp.isStatusOkay()) {

                        BundlePack purchasedBundle = bundleResp.getPurchasedBundle();

                        // Server purchase reply. A bundle already in status "i" goes straight to
                        // the activation screen, and every other success, including a missing
                        // bundle, is polled with 180 after 2 seconds.
                        if(purchasedBundle != null && "OPR".equals(purchasedBundle.getPurchase_type())){
                            showToast(getString(R.string.bndl_pur_req),Gravity.TOP, false, 1);
                        }else {
                            showToast(getString(R.string.bndl_pur_req),Gravity.TOP, false, 1);
                        }

                        if(purchasedBundle != null){
                            if (purchasedBundle.getStatus().equalsIgnoreCase("i"))
                                openActivation(selectedBundle);
                            else
                                resultHandler.sendEmptyMessageDelayed(0, 2000);
                        }else{
                            resultHandler.sendEmptyMessageDelayed(0, 2000);
                        }

                    } else {
                        // The server's reason is shown when it has one, and a generic message
                        // otherwise. The activity stays open because finishOnOk is false.
                        String msg = bundleResp != null && bundleResp.getError_reason() != null ? bundleResp.getError_reason() : getString(R.string.something_went_wrong);
                        showMessageAndFinish(msg,false);
                    }
                } else {
                    showMessageAndFinish(getString(R.string.something_went_wrong),false);
                }
                break;
            }
            case 180: {

                // Replies that arrive without a preceding resultHandler poll are ignored, and so
                // is a second reply to the same poll.
                if (awaitingActivationResult == false){
                    awaitingActivationResult = false;
                    break;
                }
                awaitingActivationResult = false;

                if (checkResponse(message.arg1)) {

                    // Home numbers prefer the bundle stored for the number and fall back to
                    // selectedBundle. Status "a" opens the details screen, status "i" sends
                    // ACT_BUNDLE, and any other status stays here.
                    if (phoneNumberItem3.isHome()) {
                        BundlePack pack = CarrierDataManager.getBundlePackByMsisdn(phoneNumberItem3.
                                getFormattedNumber());
                        if (pack == null) pack = selectedBundle;
                        // The credit info is cleared before the bundle is attached to the default
                        // number, so the stored bundle carries no product.
                        pack.setCredit_info(null);
                        Common.getDefaultPhoneNumber(this).setBundlePack(pack);
                        Log.d(LOG_TAG, "Purchased Credit Done Now Where to go " + pack.getStatus());

                        if (pack.getStatus().equalsIgnoreCase("a"))  openRoamingBundleDetails();
                        else if (pack.getStatus().equalsIgnoreCase("i")) {
                            inviteFriends();
                        }

                    } else {
                        selectedBundle.setCredit_info(null);
                        Common.getDefaultPhoneNumber(this).setBundlePack(selectedBundle);
                        openActivation(selectedBundle);
                    }

                }
                // The profile refresh (event 23) is sent whether or not the response check passed.
                ServiceRequest request = new ServiceRequest();
                request.refreshProfile = true;
                Engine.getInstance().addEngineEvent(1, 23, request);

                break;
            }
            case 183: {
                // Dismisses the progress shown by inviteFriends. The ACT_BUNDLE action marks the
                // local row active and opens the details screen; the BUY_SCHDL path navigates by
                // where the screen was opened from.
                dismissProgress();
                Log.d(LOG_TAG,"handleEvent : "+message.what + " : : "+message.arg1);

                if (this.checkResponse(message.arg1)) {

                    OttActScheduleBundleResp resp = (OttActScheduleBundleResp) message.obj;

                    Log.d(LOG_TAG,"------------> "+ resp.getAction());

                    if (resp.getStatus().equalsIgnoreCase("OK")) {

                        if (resp.getAction().equalsIgnoreCase("ACT_BUNDLE")) {
                            openHowToDeactivate();
                            openRoamingBundleDetails();
                        } else {
                            Log.d(LOG_TAG,"handleEvent : Response is OK");
                            if (isFromSettings) openCallRates();
                            else if (isOnboardingFlow) clearLocalData();
                        }
                    }
                }

                break;
            }
        }
    }

    @Override
    protected void setupViews(android.os.Bundle savedInstanceState) {

    }

    @Override
    protected void refreshScreen() {

    }

    /**
     * Starts the Play Store purchase for inAppProduct, whose name is used as the store SKU of type
     * "inapp".
     */
    public void openActiveBundleDetails() {

        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().logMessage("CreditDetails : Buy Credit button clicked.");

        if (inAppProduct == null) {
            showToast(getString(R.string.products_not_available),Gravity.CENTER, false, 1);
            return;
        }

        // The product is stored in the shared model and its id in the configuration, so
        // onConsumeFinished can rebuild the request if this activity loses inAppProduct.
        billingModel.setSelectedProduct(inAppProduct);
        this.productName = inAppProduct.getProduct_name();

        Engine.getInstance().getConfigurationReader().setPurchaseStarted(true);
        Engine.getInstance().getConfigurationReader().setSavedProductId(inAppProduct.getProduct_id());
        // purchaseInProgress is set only through onBillingReady, so without that callback the
        // store purchase is never started. The product id has already been saved above and is left
        // in place.
        if (purchaseInProgress) {
            billingManager.initiatePurchaseFlow(productName, "inapp", new PurchaseInitCallback() {
                @Override
                public void onInitResult(int err) {
                    // An error code of 0 from the store means the flow started, and the server is
                    // then told the purchase was initiated. Any other code only shows a toast.
                    if (err == 0) {
                        initPurchase(productName, true);
                    } else {
                        showToast(getString(R.string.could_not_init_pur),Gravity.CENTER, false, 1);
                    }

                }
            });
        } else {
            showToast(getString(R.string.something_wrong_retry),Gravity.CENTER, false, 1);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        openActivationFlow();
    }


    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        // The purchase is consumed at once; the server is informed from onConsumeFinished.
        billingManager.consumePurchase(purchase.getPurchaseToken(), purchase);
    }

    @Override
    public void onInfo(BundlePack bundle) {
        initBundleDetails(bundle);
    }

    @Override
    public void onActivate(BundlePack bundle) {

    }





    /**
     * Result code 0 consumes every purchase that lists productName among its SKUs and keeps its
     * JSON as the token. Code 1 reports the purchase as not initiated, and other codes show the
     * retry toast.
     */
    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases, boolean fromSettings, String msg) {

        if (resultCode == 0) {
            for (Purchase purchase : purchases) {
                for (String sku : purchase.getSkus()) {
                    if (sku.equals(productName)) {
                        if (Engine.loggingEnabled)
                            WelravoApp.getAppCore().logMessage("CreditDetails : Purchased ivCredits. Starting ivCredits consumption.");
                        ConfigurationReader reader = Engine.getInstance().getConfigurationReader();
                        reader.setPurchaseToken(purchase.getOriginalJson());
                        // Pending is cleared only for the duration of the consume;
                        // onConsumeFinished sets it again before contacting the server.
                        reader.setPurchasePending(false);
                        billingManager.consumePurchase(purchase.getPurchaseToken(), purchase);
                    }
                }
            }
        } else if (resultCode == 1) {
            initPurchase(productName, false);
        }
        //for any other error return generic error message .
        else {
            showToast(getString(R.string.something_wrong_retry),Gravity.CENTER, false, 1);
        }
    }

    @Override
    public void onConsumeFinished(String token, Purchase purchase, int resultCode) {
        if (Engine.loggingEnabled)
            Log.e(LOG_TAG, "onConsumeFinished() mInAppProductBean " + inAppProduct);
        ConfigurationReader reader = Engine.getInstance().getConfigurationReader();
        if (inAppProduct == null) {
            if (billingModel == null)
                billingModel = Engine.getInstance().getBundlePurchaseManager();
            inAppProduct = billingModel.getSelectedProduct();
            if (Engine.loggingEnabled)
                Log.e(LOG_TAG, "onConsumeFinished() mInAppProductBean from model " + inAppProduct);
        }

        ServiceRequest request = new ServiceRequest();
        if (inAppProduct != null) {
            inAppProduct.setPuchase(purchase);
        } else {
            if (Engine.loggingEnabled)
                Log.e(LOG_TAG, "onConsumeFinished() creating mInAppProductBean from scratch ");
            inAppProduct = new InAppProductBean();
            if (!TextUtils.isEmpty(this.productName)) {
                inAppProduct.setProduct_name(this.productName);
            } else {
                inAppProduct.setProduct_name(purchase.getSkus().get(0));
            }

            // -1 means that no id was saved, and the new bean then keeps its default id.
            final int id = reader.getSavedProductId();
            if (id != -1) {
                inAppProduct.setProduct_id(id);
            }

            inAppProduct.setPuchase(purchase);

        }
        request.payload = inAppProduct;
        reader.setPurchaseToken(purchase.getOriginalJson());
        reader.setPurchasePending(true);

        showProgress(getString(R.string.msg_updating));

        // The saved id is cleared only after the fallback above has read it; clearing it earlier
        // would leave a rebuilt product without its id.
        reader.setSavedProductId(-1); //reset the saved productID

        if (Engine.loggingEnabled)
            Log.e(LOG_TAG, "onConsumeFinished() purchase event to iv-server InApp ProdName "
                    + inAppProduct.getProduct_name() + " InApp ProdId " + inAppProduct.getProduct_id());

        Engine.getInstance().addEngineEvent(1, 161, request);

        AnalyticsEvents.sendPurchaseEvent(AnalyticsConstant.PurchaseCategory.Credit, inAppProduct);
    }

    @Override
    public void onDateSet(int year, int month, int dayOfMonth)
    {
        this.pickedYear = year;
        this.pickedMonth = month ;
        this.pickedDay = dayOfMonth;
        String myformat = dayOfMonth+"/"+(month+1)+"/"+year;

        departDateView.setText(myformat);

    }

    @Override
    public void onTimeSet(int hourOfDay, int minute) {

        this.pickedHour = hourOfDay;
        this.pickedMinute = minute;

        String minStr = String.valueOf(pickedMinute);

        String timeStr = hourOfDay+":"+(minute < 10 ? "0"+minStr : minStr);

        departTimeView.setText(timeStr);
    }

    /**
     * Splits the saved millis into the picked fields in the device's default time zone, the same
     * zone stopTaskListenerService uses to rebuild the moment.
     */
    private void setDateTimeFromMillis(long timeInMillis){

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        this.pickedYear = calendar.get(Calendar.YEAR);
        this.pickedMonth = calendar.get(Calendar.MONTH);
        this.pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
        this.pickedHour = calendar.get(Calendar.HOUR_OF_DAY);
        this.pickedMinute = calendar.get(Calendar.MINUTE);

    }
}
