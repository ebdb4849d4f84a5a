/*
 * Shows the bundle pack that is active on one phone number and lets the user change or renew it.
 * setupViews binds the views, queues a bundle-status request to Engine (event 180) and reads the
 * intent extras. Engine replies arrive in handleEvent, which renders the matched pack or an error
 * state. Renewal runs as a roaming check, then one or two confirmation dialogs, then
 * purchaseBundle, which queues event 179. Fields such as phoneNumber, matchedBundle,
 * awaitingActivation and pendingPurchase carry state from one callback to the next, so a reply
 * handler sees what an earlier request set.
 */
package com.welravo.instavoice.settings;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gturedi.views.StatefulLayout;
import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.OttBundleListActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.adapter.BundlePackAdapter;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BundleFeature;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.BundlesBean;
import com.welravo.instavoice.beans.PurchasedBundleStatus;
import com.welravo.instavoice.respbeans.BundleStatusResp;
import com.welravo.instavoice.respbeans.CallFrwdStatusResp;
import com.welravo.instavoice.respbeans.PurchasedBundlesResp;
import com.welravo.instavoice.respbeans.VoiceMailSettingResp;
import com.welravo.instavoice.service.job.CheckRoamingAsyncTask;
import com.welravo.instavoice.service.job.RoamingCallback;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.carrier.RoamingUtils;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DateTimeUtils;
import com.welravo.instavoice.utility.LocalizedStringCache;
import com.welravo.reachme.utils.ReachMeCommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for a single number's active pack. Views are bound once in clearLocalData and are redrawn
 * only by showBundleDetails when a bundle-status reply finds a match.
 */
public class OttActiveBundleDetailsActivity extends BaseActivity {

    /**
     * Dismisses the progress dialog once the wait for the purchase or activation reply has
     * elapsed.
     */
    private Handler progressHandler = new Handler() {
        // Message content is ignored, so the empty message 0 sent 30000 ms after a progress dialog
        // opens only acts as a timeout for that dialog.
        @Override
        public void handleMessage(Message msg) {
            dismissProgress();
        }
    };


    /**
     * Listener for the roaming-activated dialog in event 181. Both buttons do the same thing:
     * outside onboarding they open OttRoamingBundleDetails through resumeEngine, and in every case
     * they finish this screen.
     */
    private RoamingUtils.RoamingDialogListener dialogClickListener = new RoamingUtils.RoamingDialogListener() {
        @Override
        public void onNegativeClick(DialogInterface dialog, int which) {
            // During onboarding no details screen is opened, so finishing simply returns to the
            // caller.
            if (!onboardingFlow) {
                resumeEngine();
            }

            finish();
        }

        @Override
        public void onPositiveClick(DialogInterface dialog, int which) {
            if (!onboardingFlow) {
                resumeEngine();
            }

            finish();
        }
    };

    /**
     * Parcelable read from the "key_phone_number_item" extra. Its formatted number drives the
     * first bundle lookup, its carrier and country name are fallbacks for the operator label, and
     * it is forwarded to the bundle list.
     */
    private PhoneNumberItem phoneNumberItem;

    private StatefulLayout statefulLayout;
    /**
     * Taken from the "is_intl_acti" extra. When a status reply arrives during awaitingActivation
     * with no purchase requests, true shows the renewed dialog instead of the activating progress.
     */
    private boolean intlActivated = false;
    /**
     * Read from the "is_home_supp" extra and only forwarded to OttRoamingBundleDetails.
     */
    private boolean homeSupported = false;

    private AppCompatImageView bundleImage;
    private AppCompatTextView bundleTitleText;
    private AppCompatTextView usageTitleText;
    private AppCompatTextView phoneNumberText;
    private Button operatorNameButton;
    private AppCompatTextView validityText;
    private AppCompatButton changePackButton;
    private LinearLayout packDetailsContainer;

    private AppCompatTextView featureTitleText;
    private AppCompatTextView featureUsageText;
    private ProgressBar usageBar;
    /**
     * Rows for non-validity features built by showBundleDetails. Each row gets its text only
     * later, when stopTaskListenerService calls bind.
     */
    private ArrayList<FeatureHolder> featureHolders;

    /**
     * From "key_onboarding_flow"; it decides whether the roaming dialog opens the roaming details
     * screen before finishing.
     */
    private boolean onboardingFlow;
    private String isoCountryCode;
    private String carrierName;
    private String phoneNumber;

    /**
     * Set once purchaseBundle queues event 179 and cleared after every event-180 reply. While it
     * is true, a status reply that finds the pack shows an activating progress (or, in one case,
     * the renewed dialog).
     */
    private boolean awaitingActivation = false;
    /**
     * Renewal flag of the last purchase. A successful event-179 reply stores it in the
     * configuration and then resets it to false.
     */
    private boolean pendingPurchase = false;

    /**
     * Pack looked up locally from the formatted number in setupViews; the change-pack button uses
     * it to choose between opening the bundle list and showing a toast.
     */
    private BundlePack activeBundle;
    /**
     * Entry of the latest status reply whose msisdn equals phoneNumber. It feeds the details view,
     * the renewal dialogs and the roaming-activated message, and stays null until a reply matches.
     */
    private BundlePack matchedBundle;
    /**
     * Pack from the "local_bundle" extra, used only for its logo when the matched pack has no logo
     * URL.
     */
    private BundlePack localBundle;

    /**
     * Handles the renew and change-pack buttons by view id; in clearLocalData it is attached to
     * the change-pack button.
     */
    View.OnClickListener changePackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {


                // Renew starts the roaming check. The result comes back asynchronously in
                // BundleCheckCallback.
                case R.id.renew_btn:

                    closeDrawer();

                    break;
                case R.id.ott_change_pack_btn:

                    // Without a locally known pack the bundle list opens and this screen closes,
                    // so its result never comes back here.
                    if(activeBundle == null){
                        openActiveBundleDetails();
                        finish();
                    }else{
                        if (activeBundle.getStatus()
                                .equalsIgnoreCase("")
                                || activeBundle.getStatus()
                                .equalsIgnoreCase("")) {
                            openActiveBundleDetails();
                            finish();
                        } else if (activeBundle.getStatus().equalsIgnoreCase("")) {

                            Toast.makeText(WelravoApp.getAppContext(),R.string.in_activate_bundle_msg,Toast.LENGTH_SHORT).show();

                        }
                    }



                    break;
            }
        }
    };

    /**
     * The order of calls matters: clearLocalData must bind statefulLayout before fetchBundleStatus
     * shows loading on it, and connectToMqtt must set phoneNumberItem before it is read at the
     * end.
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.ott_activity_active_bundle_details);
        setupToolbar(getString(R.string.active_rm_title), true);

        clearLocalData();
        fetchBundleStatus();
        connectToMqtt();

        // Read without a hasExtra check, so phoneNumber becomes null when the extra is missing,
        // overriding the guarded read in connectToMqtt.
        phoneNumber = getIntent().getStringExtra("phone_num");

        // Optional extras; when absent, the fields keep null and are forwarded as null to the next
        // screens.
        if (getIntent().hasExtra("iso_country_code")) {
            isoCountryCode = getIntent().getStringExtra("iso_country_code");
        }

        if (getIntent().hasExtra("carrier_name")) {
            carrierName = getIntent().getStringExtra("carrier_name");
        }

        // Expects the "key_phone_number_item" extra, because phoneNumberItem is dereferenced here.
        // The lookup uses the formatted number, whereas later lookups use the raw phoneNumber.
        activeBundle = CarrierDataManager.getBundlePackByMsisdn(phoneNumberItem.getFormattedNumber());

    }

    /**
     * Copies the optional intent extras into fields. Each one is read only when its key is
     * present, so absent keys leave the defaults (false or null) in place.
     */
    private void connectToMqtt() {

        if (getIntent().hasExtra("phone_num")) {
            phoneNumber = getIntent().getStringExtra("phone_num");
        }

        if (getIntent().hasExtra("local_bundle")) {
            localBundle = getIntent().getExtras().getParcelable("local_bundle");
        }

        if (getIntent().hasExtra("key_onboarding_flow")) {
            onboardingFlow = getIntent().getExtras().getBoolean("key_onboarding_flow", false);
        }

        if (getIntent().hasExtra("is_intl_acti")) {
            intlActivated = getIntent().getExtras().getBoolean("is_intl_acti", false);
        }

        if (getIntent().hasExtra("is_home_supp")) {
            homeSupported = getIntent().getExtras().getBoolean("is_home_supp", false);
        }

        if (getIntent().hasExtra("key_phone_number_item")) {
            phoneNumberItem = getIntent().getExtras().getParcelable("key_phone_number_item");
        }


    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void refreshScreen() {

    }

    /**
     * Dispatches Engine replies by msg.what: 179 for the purchase reply, 180 for bundle status and
     * 181 for call-forward status. arg1 carries the result code passed to checkResponse, and obj
     * holds the parsed response.
     */
    @Override
    public void handleEvent(Message msg) {
        super.handleEvent(msg);

        switch (msg.what) {
            case 179: {
                if (checkResponse(msg.arg1)) {
                    PurchasedBundlesResp purchasedBundlesResp = (PurchasedBundlesResp) msg.obj;
                    if (purchasedBundlesResp != null
                            && purchasedBundlesResp.isStatusOkay()) {

                        // The renewal choice made in purchaseBundle is persisted only once the
                        // server accepts the purchase, and is then cleared so a later purchase
                        // starts from false.
                        Engine.getInstance().getConfigurationReader().setBundleRenewal(pendingPurchase);
                        pendingPurchase = false;

                        if (("").equals(purchasedBundlesResp.getPurchasedBundle().getPurchase_type())) {
                            showToast(getString(R.string.bndl_pur_req),
                                    Gravity.TOP, false, 1);
                        } else {
                            showToast(getString(R.string.bndl_pur_req),
                                    Gravity.TOP, false, 1);
                        }

                        // Keeps the user waiting for the activation result. progressHandler closes
                        // the dialog after 30 s even if no further reply comes.
                        showProgress(getString(R.string.waiting_pur_res));
                        progressHandler.sendEmptyMessageDelayed(0, 30000L);
                    } else {
                        // The server's error_reason is preferred; the generic text is shown only
                        // when it is null.
                        showMessageDialog(purchasedBundlesResp.getError_reason() != null
                                ? purchasedBundlesResp.getError_reason()
                                : getString(R.string.something_went_wrong), false);
                    }
                } else {
                    showMessageDialog(getString(R.string.something_went_wrong), false);
                }
                break;
            }

            // The status reply either renders the matched pack, shows a retryable error state, or
            // maps the result code through handleErrorCode.
            case 180: {
                if (checkResponse(msg.arg1)) {
                    BundleStatusResp bundleStatusResp = (BundleStatusResp) msg.obj;

                    if (bundleStatusResp != null && bundleStatusResp.isStatusOkay()) {
                        applyBundleStatus(bundleStatusResp);
                    } else {
                        // The error state's retry button calls fetchBundleStatus again.
                        openStoreChild(R.string.something_wrong_retry);
                    }
                } else {
                    handleErrorCode(msg.arg1, true);
                }

                // Cleared after every status reply, successful or not, so only the first reply
                // after a purchase triggers the activating progress or renewed dialog.
                awaitingActivation = false;
                break;
            }

            // Call-forward reply: the cached line settings decide between the roaming-activated
            // dialog and a toast built from the voicemail settings.
            case 181: {
                if (checkResponse(msg.arg1)) {
                    CallFrwdStatusResp callFrwdStatusResp = (CallFrwdStatusResp) msg.obj;

                    if (callFrwdStatusResp != null && callFrwdStatusResp.isStatusOkay()) {

                        // RESULT_OK is set before any dialog, so the caller sees success even if
                        // the user leaves by back navigation.
                        setResult(RESULT_OK);
                        // Settings are looked up by the raw phoneNumber in PhoneSettingsCache, not
                        // by the formatted number.
                        LineSettings lineSettings = PhoneSettingsCache.getInstance().getSettings(phoneNumber);

                        if (lineSettings != null && lineSettings.isRoamingIntlActive()) {
                            showToast("ReachMe Roaming activated for your number", Gravity.TOP, false, 1);
                            // With no matched pack, null name and summary are passed;
                            // buildRoamActivatedMessage then uses the " selected" wording and
                            // leaves out the summary.
                            String bundleName = (matchedBundle != null) ? matchedBundle.getBundle_name() : null;
                            String bdlFeatures = (matchedBundle != null) ? matchedBundle.getBundle_feature_summary() : null;
                            SpannableStringBuilder message = buildRoamActivatedMessage(bundleName, bdlFeatures);

                            RoamingUtils.showRoamingDialog(OttActiveBundleDetailsActivity.this,
                                    getString(R.string.reachme_international),
                                    R.drawable.ic_international,
                                    getString(R.string.status_activated),
                                    message, getString(R.string.voicemail_continue),
                                    null, dialogClickListener);
                        } else if (callFrwdStatusResp != null) {
                            // Takes the first update whose phone_num matches phoneNumber ignoring
                            // case. If none matches, mode and action stay null and enabled stays
                            // false when passed to buildActivationResult.
                            List<VoiceMailSettingResp> voiceMailSettings = callFrwdStatusResp.getUpdates();
                            String mode = null;
                            String action = null;
                            boolean enabled = false;

                            for (int i = 0; i < voiceMailSettings.size(); i++) {
                                VoiceMailSettingResp setting = voiceMailSettings.get(i);

                                if (setting.getPhone_num().equalsIgnoreCase(phoneNumber)) {
                                    mode = setting.getMode();
                                    enabled = setting.isEnabled();
                                    action = setting.getAction();
                                    break;
                                }
                            }

                            String statusMessage = ReachMeCommonUtils.buildActivationResult(enabled, mode, action, phoneNumber).getValue();
                            showToast(statusMessage, Gravity.TOP, false, 1);
                        } else {
                            showToast(getString(R.string.something_wrong_retry), Gravity.TOP, false, 1);
                        }

                    }
                }
                break;
            }
        }
    }

    /**
     * Chooses the first purchase_data entry whose msisdn equals phoneNumber exactly
     * (case-sensitive) as matchedBundle, then looks at pending purchase requests before deciding
     * what to show. Example: msisdns [A, B] with phoneNumber B leaves matchedBundle at index 1 and
     * status true.
     */
    private void applyBundleStatus(BundleStatusResp bundleStatusResp) {
        boolean status = false;
        // Records that a purchase request produced the error dialog; that suppresses rendering the
        // pack in the same reply.
        boolean iApply = false;

        /**
         * Match Item against phoneNumber
         * If match exists, apply the bundle
         * If match doesn't exist, show the no active bundle state
         * */
        for (int i = 0; i < bundleStatusResp.getPurchase_data().size(); i++) {
            if (bundleStatusResp.getPurchase_data().get(i).getMsisdn().equals(phoneNumber)) {
                matchedBundle = bundleStatusResp.getPurchase_data().get(i);
                status = true;

                break;
            }
        }

        // When purchase requests exist, this block always returns early. So the renewed dialog for
        // intlActivated below is reachable only when the reply carries no requests.
        ArrayList<PurchasedBundleStatus> purchaseRequests = bundleStatusResp.getPurchase_requests();
        if (purchaseRequests != null && purchaseRequests.size() > 0) {
            for (int i = 0; i < purchaseRequests.size(); i++) {
                PurchasedBundleStatus purchaseStatus = purchaseRequests.get(i);

                // The first request matching this status opens the dialog with its error_desc, or
                // with the default text when error_desc is empty, and ends the scan.
                if ("".equalsIgnoreCase(purchaseStatus.getStatus())) {
                    String message = TextUtils.isEmpty(purchaseStatus.getError_desc())
                            ? "Bundle purchase failed, please try later"
                            : purchaseStatus.getError_desc();
                    showMessageDialog(message, false);
                    iApply = true;
                    break;
                }
            }

            // Requires both a match and no request dialog. With requests present but no match, the
            // method returns without changing the layout state.
            if (!iApply && status) {
                setResult(RESULT_OK);
                showBundleDetails(matchedBundle);
                statefulLayout.showContent();
                // Must follow showBundleDetails, which creates the feature holders that this call
                // fills with text.
                stopTaskListenerService();

                if (awaitingActivation) {
                    showProgress(getString(R.string.string_activating));
                    progressHandler.sendEmptyMessageDelayed(0, 30000L);
                }
            }
            return;
        }

        // No purchase requests: a match shows the pack; otherwise the error state offers a retry
        // through fetchBundleStatus.
        if (status) {
            setResult(RESULT_OK);
            showBundleDetails(matchedBundle);
            statefulLayout.showContent();
            stopTaskListenerService();

            if (awaitingActivation) {
                // The renewed dialog passes true, so pressing Okay finishes the screen with
                // RESULT_OK.
                if (intlActivated) {
                    showMessageDialog("Bundle pack renewed successfully", true);
                } else {
                    showProgress(getString(R.string.string_activating));
                    progressHandler.sendEmptyMessageDelayed(0, 30000L);
                }
            }
        } else {
            openStoreChild(R.string.no_active_bundle);
        }
    }

    /**
     * The roaming check runs only when the device reports online. The progress shown here is
     * dismissed in BundleCheckCallback once the task answers.
     */
    private void closeDrawer() {
        if (Common.isDeviceOnline(getApplicationContext())) {
            showProgress(getString(R.string.user_roam_check));
            new CheckRoamingAsyncTask(new BundleCheckCallback(), isoCountryCode, phoneNumber).execute();
        } else {
            showToast(getString(R.string.net_not_available), Gravity.CENTER, false, 1);
        }
    }

    /**
     * Queues event 180 with no payload. handleErrorCode reacts only to the negative codes it
     * lists, so a normal request id leaves the loading state until case 180 in handleEvent
     * replaces it.
     */
    private void fetchBundleStatus() {
        statefulLayout.showLoading();

        int reqId = Engine.getInstance().addEngineEvent(
                1, 180, null);

        handleErrorCode(reqId, true);
    }

    /**
     * Binds the view fields and attaches the change-pack listener. It must run after
     * setContentView, and before anything touches statefulLayout or the detail views.
     */
    private void clearLocalData() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);
        statefulLayout = (StatefulLayout) findViewById(R.id.layout_state);
        bundleImage = (AppCompatImageView) findViewById(R.id.rm_bundle_img);
        bundleTitleText = (AppCompatTextView) findViewById(R.id.bundle_title_tv);
        usageTitleText = (AppCompatTextView) findViewById(R.id.usage_title);
        phoneNumberText = (AppCompatTextView) findViewById(R.id.phone_num_tv);
        operatorNameButton = (Button) findViewById(R.id.operator_name_tv);
        validityText = (AppCompatTextView) findViewById(R.id.validity_desc_tv);
        changePackButton = (AppCompatButton) findViewById(R.id.ott_change_pack_btn);
        changePackButton.setOnClickListener(changePackClickListener);
        packDetailsContainer = (LinearLayout) findViewById(R.id.pack_details_container_lyt);
        featureTitleText = (AppCompatTextView) findViewById(R.id.feature_title_tv);
        featureUsageText = (AppCompatTextView) findViewById(R.id.feature_usage_tv);
        usageBar = (ProgressBar) findViewById(R.id.usage_bar);
    }

    /**
     * Shows the error state with the given message. Its retry click re-queues the status request,
     * which switches the layout back to loading.
     */
    private void openStoreChild(int messageId) {
        statefulLayout.showError(messageId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchBundleStatus();
            }
        });
    }

    /**
     * Opens the bundle list with request code 14, forwarding the number, carrier, country and
     * onboarding state. It also flags that an active bundle exists and that the list was opened
     * from settings.
     */
    private void openActiveBundleDetails() {
        Intent intent = new Intent(this, OttBundleListActivity.class);
        intent.putExtra("key_onboarding_flow", onboardingFlow);
        intent.putExtra("is_intl_acti", intlActivated);
        intent.putExtra("phone_num", phoneNumber);
        intent.putExtra("carrier_name", carrierName);
        intent.putExtra("iso_country_code", isoCountryCode);
        intent.putExtra("has_active_bundle", true);
        intent.putExtra("key_phone_number_item", phoneNumberItem);
        intent.putExtra("isFromExtend", true);
        intent.putExtra("issubsettings", true);
        intent.putExtra("isFromSettings", true);
        startActivityForResult(intent, 14);
    }

    /**
     * Fills the header, operator label, validity line and feature rows from one pack. When the
     * pack has no logo URL, localBundle's logo is used, so localBundle must be set in that case.
     */
    private void showBundleDetails(BundlePack bundlePack) {
        if (!TextUtils.isEmpty(
                bundlePack.getLogo_url())) {
            loadLogo(bundlePack.getLogo_url(), bundleImage);
        }else{
            if (!TextUtils.isEmpty(
                    localBundle.getLogo_url())) {
                loadLogo(localBundle.getLogo_url(), bundleImage);
            }
        }

        usageTitleText.setText(getString(R.string.usage));
        bundleTitleText.setText(bundlePack.getBundle_name());

        phoneNumberText.setText(LocalizedStringCache.getLocalizedString(getApplicationContext(), phoneNumber, phoneNumber));

        // Operator label fallback: the pack's network_name, then the number's carrier, then its
        // country name. Only the part after the first colon is kept, e.g. "XX:Carrier" becomes
        // "Carrier".
        String operatorName = bundlePack.getNetwork_name();
        if (TextUtils.isEmpty(operatorName)) {
            operatorName = phoneNumberItem.getCarrier();
        }

        if (TextUtils.isEmpty(operatorName)) {
            operatorName = phoneNumberItem.getCountryName();
        }

        if (!TextUtils.isEmpty(operatorName) && operatorName.contains(":")) {
            int idx = operatorName.indexOf(":");
            operatorName = operatorName.substring(idx + 1);
        }
        Common.setButtonDrawable(operatorNameButton, 1, R.drawable.ic_sim_dark_grey_24dp);

        operatorNameButton.setText(operatorName);

        // For expiring packs the valid-until date is written first, and the status checks below
        // may replace it. Non-expiring packs show the valid-till-deactivation text.
        if (bundlePack.isIs_expiring()) {
            validityText.setText(getString(R.string.valid_until) + " " + DateTimeUtils.getDateTimeString(bundlePack.getExpiry_dt_long()));

            if (("").equalsIgnoreCase(bundlePack.getStatus())) {
                validityText.setVisibility(View.VISIBLE);
                validityText.setText(getString(R.string.rm_pack) + " " + getString(R.string.valid_for) + " " + bundlePack.getValidity() + " " + bundlePack.getValidity_type() + " " + getString(R.string.post_activation));
            } else {
                if (("").equalsIgnoreCase(bundlePack.getStatus())) {
                    validityText.setVisibility(View.VISIBLE);
                    validityText.setTextColor(ContextCompat.getColor(this, R.color.PrimaryColor));
                    validityText.setText(getString(R.string.rm_pack) + " " + getString(R.string.expired_on) + " " + DateTimeUtils.getDateTimeString(bundlePack.getExpiry_dt_long()));

                }
            }
        } else {
            validityText.setText(getString(R.string.valid_till_deacti));
        }

        // Becomes true once a "valid_days" feature fills the usage header; otherwise the details
        // container is hidden at the end.
        boolean isValidity = false;

        ArrayList<BundleFeature> featureList = bundlePack.getFeature_info();

        // A new list replaces any holders from an earlier render, so stopTaskListenerService binds
        // only the rows created by this call.
        featureHolders = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(this);
        featureHolders.clear();

        // A "valid_days" feature drives the usage text and bar, and its balance must be a numeric
        // string for parseInt. Example: qty 30 and balance "12" animate the bar to 18 of 30. Every
        // other non-null feature gets an inflated row and a FeatureHolder.
        for (int i = 0; i < featureList.size(); i++) {
            if (featureList.get(i) != null && !TextUtils.isEmpty(featureList.get(i).getType()) && featureList.get(i).getType().equalsIgnoreCase("valid_days")) {
                isValidity = true;
                featureTitleText.setText(getString(R.string.validity));
                featureUsageText.setText(featureList.get(i).getQty()
                        - Integer.parseInt(featureList.get(i).getBalance())+ ""
                        + featureList.get(i).getQty() + " " + featureList.get(
                        i).getUnit_type() + " used");

                animateUsage(featureList.get(i).getQty(), featureList.get(i).getQty() - Integer.parseInt(featureList.get(i).getBalance()));

            } else {
                if (featureList.get(i) != null) {
                    View view = createFeatureView(featureList.get(i), inflater);
                    packDetailsContainer.addView(view);
                    featureHolders.add(new FeatureHolder(view, featureList.get(i)));
                }
            }
        }

        // Without a valid_days feature, the whole details container is hidden, including any rows
        // added in the loop.
        if (!isValidity) {
            packDetailsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the fixed feature-row layout with no parent; its texts are set later by
     * FeatureHolder.bind.
     */
    private View createFeatureView(BundleFeature feature, LayoutInflater inflater) {
        return inflater.inflate(R.layout.ott_feature_unlimited_details, null);
    }

    /**
     * Pairs one inflated feature row with its feature. bind writes the feature name and a
     * call_usage_count string built from the consumed amount and unit type.
     */
    private class FeatureHolder {
        AppCompatTextView titleView;
        AppCompatTextView usageView;
        BundleFeature feature;

        FeatureHolder(View view, BundleFeature feature) {
            this.feature = feature;
            titleView = (AppCompatTextView) view.findViewById(R.id.ott_feature_title_tv);
            usageView = (AppCompatTextView) view.findViewById(R.id.ott_feature_usage_tv);
        }

        private void bind() {
            titleView.setText(feature.getName());
            usageView.setText(getString(R.string.call_usage_count, feature.getConsumed(), feature.getUnit_type()));
        }
    }

    /**
     * Sets the bar maximum to total and animates progress from its current value to the target
     * over 750 ms with deceleration. A total of -1 animates to 0 instead of to used.
     */
    private void animateUsage(int total, int used) {
        if (total == -1) {
            usageBar.setMax(total);

            ObjectAnimator animation = ObjectAnimator.ofInt(usageBar, "progress", 0);
            animation.setDuration(750);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        } else {
            usageBar.setMax(total);

            ObjectAnimator animation = ObjectAnimator.ofInt(usageBar, "progress", used);
            animation.setDuration(750);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        }
    }

    /**
     * Whatever the bundle list returns is passed on unchanged as this screen's result, and the
     * screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        finish();
    }

    /**
     * Opens the roaming details screen marked as internationally active with a purchased bundle,
     * using the local pack looked up by the raw phoneNumber.
     */
    private void resumeEngine() {

        Intent intent = new Intent(this, OttRoamingBundleDetails.class);
        intent.putExtra("key_onboarding_flow", onboardingFlow);
        intent.putExtra("is_intl_acti", true);
        intent.putExtra("local_bundle", CarrierDataManager.getBundlePackByMsisdn(phoneNumber));
        intent.putExtra("is_home_supp", homeSupported);
        intent.putExtra("is_bundle_purchased", true);
        intent.putExtra("phone_num", phoneNumber);
        intent.putExtra("carrier_name", carrierName);
        intent.putExtra("iso_country_code", isoCountryCode);
        startActivity(intent);
    }

    /**
     * Writes text into each feature row created by showBundleDetails; when there are no rows it
     * does nothing.
     */
    private void stopTaskListenerService() {
        if (featureHolders != null && featureHolders.size() != 0) {
            Handler handler = new Handler();
            for (int i = 0; i < featureHolders.size(); i++)
                featureHolders.get(i).bind();
        }
    }

    /**
     * Shows the renewal confirmation built from the pack's name and price. Yes passes the pack and
     * renewFlag on to purchaseBundle through RenewConfirmListener, and No does nothing.
     */
    private void confirmRenewal(BundlePack pack, boolean renewFlag) {
        RenewConfirmListener confirmListener = new RenewConfirmListener(pack, renewFlag);

        SpannableStringBuilder message = buildPurchaseConfirmMessage(pack);

        RoamingUtils.showRoamingDialog(OttActiveBundleDetailsActivity.this,
                getString(R.string.renew_rm_pack),
                R.drawable.ic_play_store_white, null,
                message, getString(R.string.yes),
                getString(R.string.no_small), confirmListener);
    }

    /**
     * Plain warning text followed by a bold sentence naming the pack and its validity. Example:
     * validity 7 with type "days" gives "7 days".
     */
    private SpannableStringBuilder buildRoamWarningMessage(BundlePack bundlePack) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString(getString(R.string.not_roam_warn_msg));
        builder.append(spannableString);

        String packName = bundlePack.getBundle_name();
        String validityDuration = bundlePack.getValidity() + " " + bundlePack.getValidity_type() + "";
        String message = getString(R.string.not_roam_warn_msg_p2, packName, validityDuration);

        SpannableString styledSpan = new SpannableString(message);
        styledSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, message.length(), 0);
        builder.append(styledSpan);

        return builder;
    }


    /**
     * The appended order is: confirm text, bold name plus ". ", part two, bold price plus " ",
     * part three with the carrier or an empty string, then bold part four. The price span is built
     * early but appended after part two.
     */
    private SpannableStringBuilder buildPurchaseConfirmMessage(BundlePack pack) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(new SpannableString(getString(R.string.bundle_pur_final_confirm_msg)));

        String packName = "" + pack.getBundle_name() + ". ";
        SpannableString packNameSpan = new SpannableString(packName);
        packNameSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, packName.length(), 0);
        builder.append(packNameSpan);

        CharSequence packPrice = BundlePackAdapter.buildPriceText(pack);
        packPrice = "" + packPrice.toString() + " ";
        SpannableString packPriceSpan = new SpannableString(packPrice);
        packPriceSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, packPrice.length(), 0);

        builder.append(new SpannableString(getString(R.string.bundle_pur_final_confirm_msg_p2)));
        builder.append(packPriceSpan);
        builder.append(new SpannableString(getString(R.string.bundle_pur_final_confirm_msg_p3,
                TextUtils.isEmpty(carrierName) ? "" : carrierName)));

        String lastPart = getString(R.string.bundle_pur_final_confirm_msg_p4);
        SpannableString lastPartSpan = new SpannableString(lastPart);
        lastPartSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, lastPart.length(), 0);
        builder.append(lastPartSpan);

        return builder;
    }

    /**
     * Loads the URL through Glide with the application context and the ic_logo placeholder. When
     * the image is ready it is scaled to a 40 dp square before being set, and the cast expects a
     * BitmapDrawable resource.
     */
    private void loadLogo(String imageUrl, final AppCompatImageView iconView) {

        RequestBuilder<Drawable> requester = Glide.with(getApplicationContext())
                .load(imageUrl);

        requester.apply(RequestOptions.placeholderOf(R.drawable.ic_logo));

        requester.into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();

                int sizeToSet = (int) Common.dpToPx(getApplicationContext(), 40);
                bitmap = Bitmap.createScaledBitmap(bitmap, sizeToSet, sizeToSet, true);

                resource = new BitmapDrawable(getResources(), bitmap);

                iconView.setImageDrawable(resource);
            }
        });
    }

    /**
     * Message layout: roaming_activated with the localized number, then " selected" or the bold
     * pack name, then part two, then the optional bold summary.
     */
    private SpannableStringBuilder buildRoamActivatedMessage(String bundleName, String summary) {
        SpannableStringBuilder message = null;
        message = new SpannableStringBuilder();

        String phone = LocalizedStringCache.getLocalizedString(getApplicationContext(), phoneNumber, phoneNumber);

        SpannableString firstPart = new SpannableString(getString(R.string.roaming_activated, phone));
        message.append(firstPart);

        if (TextUtils.isEmpty(bundleName)) {
            String packName = " selected";

            SpannableString packPart = new SpannableString(packName);
            message.append(packPart);
        } else {
            String packName = " " + bundleName;

            SpannableString packPart = new SpannableString(packName);
            // The bold span covers the leading space plus the name: for "Gold", packName is "
            // Gold" and the span runs from 0 to 5.
            packPart.setSpan(new StyleSpan(Typeface.BOLD), 0, bundleName.length() + 1, 0);
            message.append(packPart);
        }

        String nextPart = " " + getString(R.string.roaming_activated_p2);
        message.append(new SpannableString(nextPart));


        if (!TextUtils.isEmpty(summary)) {
            // Only the summary is bold, not the trailing period
            SpannableString summarySpan = new SpannableString(summary + ".");
            summarySpan.setSpan(new StyleSpan(Typeface.BOLD), 0, summary.length(), 0);

            message.append(summarySpan);
        }
        return message;
    }

    /**
     * Result of the roaming check. A failed check shows a toast. A passed check with an active
     * bundle goes straight to renewal with renewFlag false. Otherwise a still-at-home dialog
     * appears first, whose proceed button leads to renewal with renewFlag true. Every branch
     * except the failure toast reads matchedBundle.
     */
    private class BundleCheckCallback implements RoamingCallback {
        @Override
        public void onRoamingChecked(boolean status, boolean isActiveBundle) {
            dismissProgress();

            if (status) {
                if (isActiveBundle) {
                    confirmRenewal(matchedBundle, false);
                } else {
                    SpannableStringBuilder message = null;
                    RoamConfirmListener confirmListener = new RoamConfirmListener(matchedBundle, true);
                    // Packs that require purchase get the warning naming pack and validity; other
                    // packs get the short free-pack text.
                    if (matchedBundle.isPurchase_required()) {
                        message = buildRoamWarningMessage(matchedBundle);
                    } else {
                        message = new SpannableStringBuilder();
                        message.append(new SpannableString(getString(R.string.not_roam_warn_msg_free)));
                    }
                    RoamingUtils.showRoamingDialog(OttActiveBundleDetailsActivity.this,
                            getString(R.string.you_r_still),
                            R.drawable.ic_home_label,
                            ConfigurationReader.getInstance().getHomeLabel(),
                            message, getString(R.string.enable_voicemail_proceed),
                            getString(R.string.reminder_me_later), confirmListener);
                }
            } else {
                showToast(getString(R.string.user_roam_check_fail), Gravity.CENTER, false, 1);
            }
        }
    }

    /**
     * Positive click on the still-at-home dialog chains into the renewal confirmation with the
     * stored pack and flag; negative click leaves the screen as it is.
     */
    private class RoamConfirmListener implements RoamingUtils.RoamingDialogListener {
        BundlePack pack;
        boolean renewFlag;

        RoamConfirmListener(BundlePack pack, boolean renewFlag) {
            this.pack = pack;
            this.renewFlag = renewFlag;
        }

        @Override
        public void onPositiveClick(DialogInterface dialog, int which) {
            confirmRenewal(this.pack, this.renewFlag);
        }

        @Override
        public void onNegativeClick(DialogInterface dialog, int which) {

        }
    }

    /**
     * Positive click on the renewal confirmation starts the purchase; negative click does nothing.
     */
    private class RenewConfirmListener implements RoamingUtils.RoamingDialogListener {
        BundlePack pack;
        boolean renewFlag;

        RenewConfirmListener(BundlePack pack, boolean renewFlag) {
            this.pack = pack;
            this.renewFlag = renewFlag;
        }

        @Override
        public void onPositiveClick(DialogInterface dialog, int which) {
            purchaseBundle(this.pack, this.renewFlag);
        }

        @Override
        public void onNegativeClick(DialogInterface dialog, int which) {

        }
    }

    /**
     * The BundlePack parameter shadows the boolean field of the same name, so this.pendingPurchase
     * is the flag and pendingPurchase is the pack. The request carries the action "purchase" with
     * the phone number and pack, and its reply arrives as event 179.
     */
    private void purchaseBundle(BundlePack pendingPurchase, boolean renewFlag) {
        this.pendingPurchase = renewFlag;
        ServiceRequest req = new ServiceRequest();
        BundlesBean body = new BundlesBean();
        body.setPhone_num(phoneNumber);
        body.setBuyBundle(pendingPurchase);
        req.action = "purchase";
        req.payload = body;

        int reqId = Engine.getInstance().addEngineEvent(1, 179, req);
        // Set once the request is queued, so the next status reply that finds the pack shows the
        // activating progress.
        awaitingActivation = true;

        if (("").equals(pendingPurchase.getPurchase_type())) {
            checkResponseWithMessage(reqId, getString(R.string.checking_bundle));
        } else {
            checkResponseWithMessage(reqId, getString(R.string.requ_bndl_pur));
        }
    }

    /**
     * Okay either finishes with RESULT_OK or only sets RESULT_CANCELED and keeps the screen open.
     */
    private void showMessageDialog(String message, boolean finishActivity) {
        AlertDialog.Builder builder = createAlertBuilder();
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.okay),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishActivity) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Maps the negative request ids listed here to a toast plus either a retryable error state
     * (tryAgain) or an empty state, each with its own string. Any other value, including a normal
     * request id, does nothing. The -10006, -10005 and -10000 cases do not call showContent first.
     */
    private void handleErrorCode(int reqId, boolean tryAgain) {
        switch (reqId) {
            case -10001: {
                statefulLayout.showContent();
                showToast(getString(R.string.net_time_out), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);

                if (tryAgain) {
                    openStoreChild(R.string.net_time_out);
                } else { statefulLayout.showEmpty(R.string.net_time_out); }
                break;
            }
            case -10006: {
                showToast(getString(R.string.net_not_available), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);

                if (tryAgain) {
                    openStoreChild(R.string.net_not_available);
                } else {
                    statefulLayout.showEmpty(R.string.net_not_available);
                }
                break;
            }
            case -10007: {
                statefulLayout.showContent();
                showToast(getString(R.string.server_not_rechable),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);

                if (tryAgain) {
                    openStoreChild(R.string.server_not_rechable);
                } else { statefulLayout.showEmpty(R.string.server_not_rechable); }
                break;
            }
            case -10008: {
                statefulLayout.showContent();
                showToast(getString(R.string.server_not_found),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);

                if (tryAgain) {
                    openStoreChild(R.string.server_not_found);
                } else { statefulLayout.showEmpty(R.string.server_not_found); }
                break;
            }

            case -10005: {
                showToast(getString(R.string.something_went_wrong),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                if (tryAgain) {
                    openStoreChild(R.string.something_went_wrong);
                } else { statefulLayout.showEmpty(R.string.something_went_wrong); }
                break;
            }
            case -10000: {
                showToast(getString(R.string.something_went_wrong),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                if (tryAgain) {
                    openStoreChild(R.string.something_went_wrong);
                } else { statefulLayout.showEmpty(R.string.something_went_wrong); }
                break;
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up button closes the screen; the base class still receives the item
            // afterwards.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
