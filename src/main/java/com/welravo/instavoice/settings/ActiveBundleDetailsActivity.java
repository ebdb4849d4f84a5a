/*
 * Shows the active roaming bundle pack for one phone number and lets the user renew or change it.
 * setupViews binds the views, sends a bundle-status request to the Engine (event 180) and reads
 * the intent extras. handleEvent routes the reply to handleStatusResponse, which picks this
 * number's pack, fills the header and one usage row per feature, then animates the rows. The renew
 * button runs a roaming check and, after one or two confirmation dialogs, sends a purchase request
 * (event 179); its reply and any activation reply (event 181) are also handled in handleEvent. The
 * flags phoneNumber, activeBundlePack, awaitingPurchaseResult and renewPurchaseFlag carry state
 * between these asynchronous steps.
 */
package com.welravo.instavoice.settings;

import android.animation.ObjectAnimator;
import android.app.Activity;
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
import com.gturedi.views.StatefulLayout;
import com.welravo.instavoice.BaseActivity;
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
 * Screen whose data arrives through handleEvent; setResult is updated along the way, so the caller
 * learns whether an active pack was shown or a purchase dialog ended the flow.
 */
public class ActiveBundleDetailsActivity extends BaseActivity {

    /**
     * Dismisses the progress dialog once the wait for the purchase or activation reply has
     * elapsed.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgress();
        }
    };


    private AppCompatTextView bundleTitle;
    private AppCompatTextView usageTitle;
    private AppCompatTextView phoneNumText;
    private Button operatorNameText;
    private AppCompatTextView validityDesc;
    private AppCompatButton renewButton;
    private AppCompatButton changePackButton;
    private LinearLayout packDetailsContainer;
    private StatefulLayout stateLayout;
    /**
     * One holder per row in packDetailsContainer, in the same order as the pack's feature list;
     * populateDetails rebuilds it and stopTaskListenerService binds and animates it.
     */
    private ArrayList<FeatureViewHolder> featureViews;
    /**
     * Parcelable taken from the intent; it supplies the country code when the intent has none and
     * is forwarded to BundlesListActivity.
     */
    private PhoneNumberItem phoneNumberItem5;

    private AppCompatImageView bundleImage;

    private String carrierName;

    private String phoneNumber;
    private String isoCountryCode;

    /**
     * Read from the intent; when set and a purchase is pending, a status reply that has the active
     * pack ends with a success dialog that closes the screen instead of an activating progress.
     */
    private boolean isIntlActivation = false;

    /**
     * The purchase_data entry whose msisdn equals phoneNumber; it stays null until a status reply
     * contains one, and the renew dialogs read it.
     */
    private BundlePack activeBundlePack;

    /**
     * Looked up from CarrierDataManager by number; used only as the logo source when the active
     * pack has no logo URL.
     */
    private BundlePack lookedUpBundlePack;

    /**
     * When true, the activation dialog only closes this screen and does not open
     * RoamingBundleDetails.
     */
    private boolean onboardingFlow;
    private boolean isHomeSupported = false;

    /**
     * The purchase request was sent to server
     */
    private boolean awaitingPurchaseResult = false;

    /**
     * Set by purchaseBundle and written to the configuration on a successful purchase reply, then
     * reset to false.
     */
    private boolean renewPurchaseFlag = false;

    /**
     * Runs the roaming check behind the renew button. When offline it shows a toast and returns
     * before any progress is shown, so nothing needs dismissing. Otherwise RoamCheckCallback
     * dismisses the progress and decides which dialog comes next.
     */
    private void closeDrawer() {
        if (!Common.isDeviceOnline(getApplicationContext())) {
            showToast(getString(R.string.net_not_available),
                    Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, false,
                    Toast.LENGTH_LONG);
            return;
        }
        showProgress(getString(R.string.user_roam_check));
        // Uses the country code and number that setupViews stored; the check runs off the UI
        // thread and reports back through the callback.
        new CheckRoamingAsyncTask(new RoamCheckCallback(), isoCountryCode,
                phoneNumber).execute();
    }

    /**
     * Attached to both buttons in clearLocalData; ids other than the two buttons are ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.renew_btn:
                    closeDrawer();
                    break;

                case R.id.change_pack_btn:
                    // Passes the current number and flags to the pack list, then closes this
                    // screen right away.
                    openActiveBundleDetails();
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Copies the intent extras into fields. phoneNumber must be read before getBundlePackByMsisdn,
     * because the lookup is keyed by it.
     */
    private void connectToMqtt() {
        if (getIntent().hasExtra("phone_num")) {
            phoneNumber = getIntent().getStringExtra("phone_num");
        }

        lookedUpBundlePack = CarrierDataManager
                .getBundlePackByMsisdn(phoneNumber);

        if (getIntent().hasExtra("key_onboarding_flow")) {
            onboardingFlow = getIntent().getExtras()
                    .getBoolean("key_onboarding_flow", false);
        }
        if (getIntent().hasExtra("is_intl_acti")) {
            isIntlActivation = getIntent().getExtras().getBoolean(
                    "is_intl_acti", false);
        }

        if (getIntent().hasExtra("is_home_supp")) {
            isHomeSupported = getIntent().getExtras().getBoolean(
                    "is_home_supp", false);
        }

        if (getIntent().hasExtra("key_phone_number_item")) {
            phoneNumberItem5 = getIntent().getExtras().getParcelable("key_phone_number_item");
        }

    }


    /**
     * Shows the loading state and submits the status request without a payload. The value returned
     * by addEngineEvent goes to handleErrorCode with a retry option, so a failure code reported at
     * once replaces the loading view with an error. Any other value leaves loading on screen until
     * handleEvent receives event 180.
     */
    private void loadBundleStatus() {

        stateLayout.showLoading();
        handleErrorCode(Engine.getInstance().addEngineEvent(1, 180, null), true);

    }

    /**
     * Finds the views and attaches the click listener. It must run after setContentView and before
     * loadBundleStatus, which uses stateLayout.
     */
    private void clearLocalData() {
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        stateLayout = (StatefulLayout) findViewById(R.id.layout_state);
        bundleImage = (AppCompatImageView) findViewById(R.id.rm_bundle_img);
        bundleTitle = (AppCompatTextView) findViewById(R.id.bundle_title_tv);
        usageTitle = (AppCompatTextView) findViewById(R.id.usage_title);
        phoneNumText = (AppCompatTextView) findViewById(R.id.phone_num_tv);
        operatorNameText = (Button) findViewById(R.id.operator_name_tv);
        validityDesc = (AppCompatTextView) findViewById(R.id.validity_desc_tv);
        renewButton = (AppCompatButton) findViewById(R.id.renew_btn);
        changePackButton = (AppCompatButton) findViewById(R.id.change_pack_btn);
        renewButton.setOnClickListener(clickListener);
        changePackButton.setOnClickListener(clickListener);
        packDetailsContainer = (LinearLayout) findViewById(R.id.pack_details_container_lyt);
    }

    /**
     * Opens the pack list with has_active_bundle set to true and request code 14; onActivityResult
     * passes any result on to this screen's caller.
     */
    private void openActiveBundleDetails() {
        Intent intent = new Intent(ActiveBundleDetailsActivity.this, BundlesListActivity.class);
        intent.putExtra("key_onboarding_flow", onboardingFlow);
        intent.putExtra("is_intl_acti", isIntlActivation);
        intent.putExtra("phone_num", phoneNumber);
        intent.putExtra("carrier_name", carrierName);
        intent.putExtra("iso_country_code", isoCountryCode);
        intent.putExtra("has_active_bundle", true);
        intent.putExtra("key_phone_number_item", phoneNumberItem5);
        startActivityForResult(intent, 14);
    }

    /**
     * Opens RoamingBundleDetails with the international and purchased flags forced to true,
     * whatever isIntlActivation holds.
     */
    private void resumeEngine() {
        Intent intent = new Intent(ActiveBundleDetailsActivity.this, RoamingBundleDetails.class);
        intent.putExtra("key_onboarding_flow", onboardingFlow);
        intent.putExtra("is_intl_acti", true);
        intent.putExtra("is_home_supp", isHomeSupported);
        intent.putExtra("is_bundle_purchased", true);
        intent.putExtra("phone_num", phoneNumber);
        intent.putExtra("carrier_name", carrierName);
        intent.putExtra("iso_country_code", isoCountryCode);
        startActivity(intent);
    }

    /**
     * Binds the text of every feature row at once, then posts each row's bar animation on one
     * Handler with the same 700 ms delay, so all bars start filling together after the rows are
     * laid out. A null or empty list does nothing.
     */
    private void stopTaskListenerService() {

        int index = 0;

        if ((featureViews != null) && (featureViews.size() != 0)) {
            Handler handler = new Handler();
            while (index < featureViews.size()) {
                final FeatureViewHolder holder = featureViews.get(index);
                holder.bindFeature();

                Runnable animRunnable = new Runnable() {
                    @Override
                    public void run() {
                        holder.animateProgress();
                    }
                };
                handler.postDelayed(animRunnable, 700);
                index++;
            }

        }

    }

    /**
     * Shows an error state with the given message; its retry action sends the status request again
     * through loadBundleStatus.
     */
    private void openStoreChild(int errStrId) {
        stateLayout.showError(errStrId, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadBundleStatus();
            }
        });
    }

    /**
     * For any request code, hands the child screen's result code to this screen's caller and
     * closes, so the outcome of the pack list reaches the original caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        setResult(resultCode);
        finish();

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Confirmation for the final purchase dialog: OK calls purchaseBundle with the stored flag,
     * and the negative button leaves everything unchanged.
     */
    private class PurchaseConfirmListener implements
            RoamingUtils.RoamingDialogListener {

        BundlePack pack;

        boolean forceRepurchase;

        PurchaseConfirmListener(BundlePack pack, boolean flag) {
            this.pack = pack;
            this.forceRepurchase = flag;
        }

        @Override
        public void onPositiveClick(DialogInterface dialog, int id) {
            purchaseBundle(pack, forceRepurchase);
        }

        @Override
        public void onNegativeClick(DialogInterface dialog, int id) {
        }

    }

    /**
     * Used in the not-roaming branch: OK does not buy yet but opens the purchase confirmation, so
     * that path needs two confirmations.
     */
    private class RenewConfirmListener implements
            RoamingUtils.RoamingDialogListener {

        BundlePack pack;

        boolean activateFlag;

        RenewConfirmListener(BundlePack pack, boolean flag) {
            this.pack = pack;
            this.activateFlag = flag;
        }

        @Override
        public void onPositiveClick(DialogInterface dialog, int id) {
            showRenewDialog(pack, activateFlag);
        }

        @Override
        public void onNegativeClick(DialogInterface dialog, int id) {
        }

    }

    /**
     * The flag travels through PurchaseConfirmListener to purchaseBundle as renewFlag.
     * RoamCheckCallback passes false when the number already has an active bundle and true
     * otherwise.
     */
    private void showRenewDialog(BundlePack pack, boolean activateFlag) {
        PurchaseConfirmListener listener = new PurchaseConfirmListener(pack,
                activateFlag);
        SpannableStringBuilder ssb = buildConfirmMessage(pack);

        RoamingUtils.showRoamingDialog(ActiveBundleDetailsActivity.this, getString(R.string.renew_rm_pack),
                R.drawable.ic_play_store_white, null,
                ssb, getString(R.string.yes), getString(R.string.no_small), listener);
    }

    /**
     * Joins the message from seven parts: intro text, bold pack name with ". " (for example "Euro
     * 7. "), more text, bold price with a trailing space, text holding the operator name, and a
     * bold closing part. An empty carrier name is passed to the format string as "".
     */
    private SpannableStringBuilder buildConfirmMessage(BundlePack pack) {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder();
        SpannableString p0 = new SpannableString(
                getString(R.string.bundle_pur_final_confirm_msg));
        strBuilder.append(p0);

        String packName = pack.getBundle_name();

        String bndlNameStr = packName + ". ";
        SpannableString bndlName = new SpannableString(bndlNameStr);
        bndlName.setSpan(new StyleSpan(Typeface.BOLD), 0, bndlNameStr.length(), 0);
        strBuilder.append(bndlName);

        SpannableString p2 = new SpannableString(
                getString(R.string.bundle_pur_final_confirm_msg_p2));
        strBuilder.append(p2);

        String priceStr = BundlePackAdapter.buildPriceText(pack).toString() + " ";
        SpannableString price = new SpannableString(priceStr);
        price.setSpan(new StyleSpan(Typeface.BOLD), 0, priceStr.length(), 0);
        strBuilder.append(price);

        String operatorName = TextUtils.isEmpty(carrierName) ? "" : carrierName;

        SpannableString p3 = new SpannableString(
                getString(R.string.bundle_pur_final_confirm_msg_p3, operatorName));
        strBuilder.append(p3);

        String reach_me_num_str = getString(R.string.bundle_pur_final_confirm_msg_p4);
        SpannableString reach_me_num = new SpannableString(reach_me_num_str);
        reach_me_num.setSpan(new StyleSpan(Typeface.BOLD), 0, reach_me_num_str.length(), 0);
        strBuilder.append(reach_me_num);

        return strBuilder;
    }

    /**
     * Adds plain intro text, then a second part formatted with the pack name and "validity
     * validity_type" (validity 7 with type "days" gives "7 days"), with the whole second part in
     * bold.
     */
    private SpannableStringBuilder buildNotRoamWarning(BundlePack bundlePack) {

        SpannableStringBuilder strBuilder = new SpannableStringBuilder();

        SpannableString msgPart1 = new SpannableString(
                getString(R.string.not_roam_warn_msg));
        strBuilder.append(msgPart1);

        String warnMsg = getString(R.string.not_roam_warn_msg_p2,
                bundlePack.getBundle_name(),
                bundlePack.getValidity() + " " + bundlePack.getValidity_type()
                        + "");

        SpannableString msgPart2 = new SpannableString(warnMsg);
        msgPart2.setSpan(new StyleSpan(Typeface.BOLD), 0, warnMsg.length(),
                0);

        strBuilder.append(msgPart2);

        return strBuilder;
    }

    /**
     * Fills the header, validity text, feature rows and renew button from the given pack. The logo
     * falls back to the looked-up pack when this pack has no URL.
     */
    private void populateDetails(BundlePack pack) {

        if (!TextUtils.isEmpty(pack.getLogo_url())) {
            loadLogo(pack.getLogo_url(), bundleImage);
        } else if (!TextUtils.isEmpty(lookedUpBundlePack.getLogo_url())) {
            loadLogo(lookedUpBundlePack.getLogo_url(), bundleImage);
        }

        usageTitle.setText(getString(R.string.usage));
        bundleTitle.setText(pack.getBundle_name());
        phoneNumText.setText(LocalizedStringCache.getLocalizedString(getApplicationContext(), phoneNumber, phoneNumber));

        // Network name may be prefixed with a key followed by ':'
        String homeOperatorName = pack.getNetwork_name();
        // Keeps only the text after the first ':'; for example "key:Operator" becomes "Operator",
        // and a name without ':' is left unchanged.
        if (!TextUtils.isEmpty(homeOperatorName)) {
            if (homeOperatorName.contains(":")) {
                int startIndex = homeOperatorName.indexOf(":");
                String key = homeOperatorName.substring(startIndex + 1);
                homeOperatorName = key;
            }
        }

        Common.setButtonDrawable(operatorNameText, 1, R.drawable.ic_sim_dark_grey_24dp);
        operatorNameText.setText(homeOperatorName);

        // Expiring packs show their expiry date; the status checks below can then replace that
        // text. Packs that do not expire show the valid-till-deactivation text instead.
        if (pack.isIs_expiring()) {

            validityDesc.setText(getString(R.string.valid_until) + " "
                    + DateTimeUtils.getDateTimeString(pack.getExpiry_dt_long()));

            if ("".equalsIgnoreCase(pack.getStatus())) {
                validityDesc.setVisibility(View.VISIBLE);
                validityDesc.setText(getString(R.string.rm_pack) + " " + getString(R.string.valid_for) + " "
                        + pack.getValidity() + " " + pack.getValidity_type() + " "
                        + getString(R.string.post_activation));
            } else if ("".equalsIgnoreCase(pack.getStatus())) {
                validityDesc.setVisibility(View.VISIBLE);
                validityDesc.setTextColor(ContextCompat.getColor(this, R.color.PrimaryColor));
                validityDesc.setText(getString(R.string.rm_pack) + " " + getString(R.string.expired_on) + " "
                        + DateTimeUtils.getDateTimeString(pack.getExpiry_dt_long()));

            }
        } else {
            validityDesc.setText(getString(R.string.valid_till_deacti));
        }


        ArrayList<BundleFeature> features = pack.getFeature_info();

        featureViews = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(this);

        featureViews.clear();

        // Clearing the container first keeps rows from being added twice when a retry fills the
        // screen again.
        packDetailsContainer.removeAllViews();

        // Each feature gets one inflated row and one holder at the same index, so
        // stopTaskListenerService binds the same rows that were added here.
        for (int i = 0; i < features.size(); i++) {
            View view = inflateFeatureView(features.get(i), inflater);
            packDetailsContainer.addView(view);
            featureViews.add(new FeatureViewHolder(view, features.get(i)));
        }

        // Renew is hidden for packs that do not expire, or once the renewal count reaches the
        // allowed count; with renew_cnt 2 and renewals_allowed 2 it is hidden.
        if (!pack.isIs_expiring() || pack.getRenew_cnt() >= pack.getRenewals_allowed()) {
            renewButton.setVisibility(View.GONE);
        }

    }


    /**
     * Handles the roaming check result. Not roaming gives a failure toast. Roaming with an active
     * bundle goes straight to the purchase confirmation with renew false. Roaming without one
     * first shows a warning dialog titled with the IP-based country name; its message depends on
     * whether the pack needs a purchase, and OK leads to the confirmation with renew true.
     */
    private class RoamCheckCallback implements RoamingCallback {

        @Override
        public void onRoamingChecked(boolean onRoam, boolean hasActiveBundle) {
            dismissProgress();
            if (onRoam) {
                if (hasActiveBundle) {
                    showRenewDialog(activeBundlePack, false);
                } else {

                    RenewConfirmListener listener = new RenewConfirmListener(
                            activeBundlePack, true);

                    SpannableStringBuilder msg;

                    if (activeBundlePack.isPurchase_required()) {
                        msg = buildNotRoamWarning(activeBundlePack);
                    } else {
                        msg = new SpannableStringBuilder();
                        SpannableString msgStr = new SpannableString(
                                getString(R.string.not_roam_warn_msg_free));
                        msg.append(msgStr);
                    }

                    RoamingUtils.showRoamingDialog(
                            ActiveBundleDetailsActivity.this,
                            getString(R.string.you_r_still), R.drawable.ic_home_label,
                            ConfigurationReader.getInstance().getIpApiCountryName(), msg,
                            getString(R.string.enable_voicemail_proceed),
                            getString(R.string.reminder_me_later), listener);
                }
            } else {
                ActiveBundleDetailsActivity.this.showToast(
                        getString(R.string.user_roam_check_fail),
                        Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, false,
                        Toast.LENGTH_LONG);
            }

        }
    }

    /**
     * A quantity of -1 marks an unlimited feature and uses the unlimited layout. Both layouts are
     * inflated without a parent, because the caller adds them to the container.
     */
    private View inflateFeatureView(final BundleFeature feature, LayoutInflater inflater) {

        View viewTobeAdded;

        if (feature.getQty() == -1) {
            viewTobeAdded = inflater.inflate(R.layout.feature_unlimited_details, null);

        } else {
            viewTobeAdded = inflater.inflate(R.layout.bundle_feature_detail_lyt, null);
        }

        return viewTobeAdded;
    }

    /**
     * Used amount is quantity minus the parsed balance; qty 100 and balance "40" give "60 unit
     * used_of 100 unit". A non-numeric balance makes parseInt throw NumberFormatException.
     */
    private String buildUsageText(BundleFeature feature) {
        String ts;
        int qty_used = feature.getQty() - Integer.parseInt(feature.getBalance());
        ts = qty_used + " " + feature.getUnit_type() + " "
                + getString(R.string.used_of) + " " + feature.getQty() + " "
                + feature.getUnit_type();
        return ts;
    }

    /**
     * Maps each known failure code to a toast plus either a retry error state (hasPrevious) or an
     * empty state with the same message. Codes -10001, -10007 and -10008 call showContent first.
     * Any other value, including a normal request id, falls into default and changes nothing.
     */
    private void handleErrorCode(int errcode, boolean hasPrevious) {
        switch (errcode) {
            case -10001:
                stateLayout.showContent();
                showToast(getString(R.string.net_time_out), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false,
                        Toast.LENGTH_SHORT);
                if (hasPrevious) {
                    openStoreChild(R.string.net_time_out);
                } else {
                    stateLayout.showEmpty(R.string.net_time_out);
                }
                break;
            case -10000:
                showToast(getString(R.string.something_went_wrong),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, Toast.LENGTH_SHORT);

                if (hasPrevious) {
                    openStoreChild(R.string.something_went_wrong);
                } else {
                    stateLayout.showEmpty(R.string.something_went_wrong);
                }
                break;
            case -10005:
                showToast(getString(R.string.something_went_wrong),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, Toast.LENGTH_SHORT);
                if (hasPrevious) {
                    openStoreChild(R.string.something_went_wrong);
                } else {
                    stateLayout.showEmpty(R.string.something_went_wrong);
                }
                break;

            case -10006:

                showToast(getString(R.string.net_not_available), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                        false, Toast.LENGTH_SHORT);
                if (hasPrevious) {
                    openStoreChild(R.string.net_not_available);
                } else {
                    stateLayout.showEmpty(R.string.net_not_available);
                }
                break;
            case -10007:
                stateLayout.showContent();
                showToast(getString(R.string.server_not_rechable), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                        false, Toast.LENGTH_SHORT);
                if (hasPrevious) {
                    openStoreChild(R.string.server_not_rechable);
                } else {
                    stateLayout.showEmpty(R.string.server_not_rechable);
                }
                break;
            case -10008:
                stateLayout.showContent();
                showToast(getString(R.string.server_not_found), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                        false, Toast.LENGTH_SHORT);
                if (hasPrevious) {
                    openStoreChild(R.string.server_not_found);
                } else {
                    stateLayout.showEmpty(R.string.server_not_found);
                }
                break;

            default:

        }
    }

    /**
     * Runs the base handling first, then acts on the three event codes this screen sends or
     * expects.
     */
    @Override
    public void handleEvent(Message msg) {

        super.handleEvent(msg);
        switch (msg.what) {

            // A reply that is not OK shows a retry error; a failed check of arg1 goes through
            // handleErrorCode.
            case 180:
                if (checkResponse(msg.arg1)) {
                    BundleStatusResp bundleStatus = (BundleStatusResp) msg.obj;
                    if (bundleStatus != null && bundleStatus.isStatusOkay()) {
                        handleStatusResponse(bundleStatus);
                    } else {
                        openStoreChild(R.string.something_wrong_retry);
                    }

                } else {
                    handleErrorCode(msg.arg1, true);
                }

                // The pending-purchase flag is cleared only after handleStatusResponse has read
                // it, so a status reply that follows a purchase can still show the activating
                // progress.
                awaitingPurchaseResult = false;
                break;
            case 179:
                // A successful purchase reply records the renew flag and shows a waiting progress.
                // progressHandler clears it 30 000 ms later unless something else dismisses it
                // first. A failed reply shows the server's error_reason, or a generic message, in
                // a dialog that keeps the screen open.
                if (checkResponse(msg.arg1)) {
                    PurchasedBundlesResp purchaseResp = (PurchasedBundlesResp) msg.obj;

                    if ((purchaseResp != null) && purchaseResp.isStatusOkay()) {
                        Engine.getInstance().getConfigurationReader().setBundlePurchasedBeforeRoaming(renewPurchaseFlag);
                        renewPurchaseFlag = false;

                        if (("").equals(purchaseResp.getPurchasedBundle().getPurchase_type())) {
                            showToast(getString(R.string.bndl_pur_req), Gravity.TOP, false, Toast.LENGTH_LONG);
                        } else {
                            showToast(getString(R.string.bndl_pur_req), Gravity.TOP, false, Toast.LENGTH_LONG);
                        }
                        showProgress(getString(R.string.waiting_pur_res));
                        progressHandler.sendEmptyMessageDelayed(0, 30 * 1000);

                    } else {
                        String errMsg;
                        if (purchaseResp != null && purchaseResp.getError_reason() != null) {
                            errMsg = purchaseResp.getError_reason();
                        } else {
                            errMsg = getString(R.string.something_went_wrong);
                        }

                        showMessageDialog(errMsg, false);
                    }

                } else {
                    showMessageDialog(getString(R.string.something_went_wrong),
                            false);
                }

                break;

            case 181:

                // A successful activation reply sets RESULT_OK. If the cached line settings show
                // international roaming active, it shows the activated dialog and returns;
                // otherwise it reports this number's activation state in a toast.
                if (checkResponse(msg.arg1)) {
                    CallFrwdStatusResp actResp = (CallFrwdStatusResp) msg.obj;

                    if ((actResp != null) && actResp.isStatusOkay()) {

                        setResult(Activity.RESULT_OK);
                        String deacti = null;
                        boolean enabled = false;
                        String intl_deactivate = null;
                        LineSettings lineSettings = PhoneSettingsCache.getInstance().getSettings(phoneNumber);


                        if (lineSettings != null && lineSettings.isRoamingIntlActive()) {

                            showToast(getString(R.string.rm_activated_for_number), Gravity.TOP, false, Toast.LENGTH_LONG);

                            String packName = activeBundlePack != null ? activeBundlePack.getBundle_name() : null;
                            String featureSummary = activeBundlePack != null ? activeBundlePack.getBundle_feature_summary() : null;
                            // The pack name and feature summary are null when no active pack was
                            // loaded; buildRoamingMessage then leaves those parts out.
                            SpannableStringBuilder msgStr = buildRoamingMessage(packName, featureSummary);

                            RoamingUtils.showRoamingDialog(ActiveBundleDetailsActivity.this,
                                    getString(R.string.reachme_international), R.drawable.ic_international,
                                    getString(R.string.status_activated), msgStr,
                                    getString(R.string.voicemail_continue), null, dialogListener);
                            return;

                        }
                        if (actResp != null) {
                            List<VoiceMailSettingResp> statusParams = actResp.getUpdates();
                            // Takes the first update whose phone number equals this number,
                            // ignoring case. With no match, enabled stays false and the action and
                            // mode stay null when the toast text is built.
                            for (int i = 0; i < statusParams.size(); i++) {

                                VoiceMailSettingResp deactiParam = (VoiceMailSettingResp) statusParams
                                        .get(i);

                                if (deactiParam.getPhone_num().equalsIgnoreCase(
                                        phoneNumber)) {
                                    deacti = deactiParam.getAction();
                                    intl_deactivate = deactiParam.getMode();
                                    enabled = deactiParam.isEnabled();
                                    break;
                                }
                            }

                            showToast(ReachMeCommonUtils.buildActivationResult(enabled,
                                    intl_deactivate, deacti, phoneNumber).getValue(),
                                    Gravity.TOP, false, Toast.LENGTH_LONG);
                        } else {
                            showToast(getString(R.string.something_wrong_retry),
                                    Gravity.TOP, false, Toast.LENGTH_LONG);
                        }
                    }
                }

                break;
            default:

                break;

        }

    }

    /**
     * Shows a dialog with a single OK button. With finish set, OK returns RESULT_OK and closes the
     * screen. Otherwise OK sets RESULT_CANCELED, which overrides any earlier RESULT_OK, and the
     * screen stays open.
     */
    private void showMessageDialog(String message, final boolean finish) {
        AlertDialog.Builder alertDialogBuilder = createAlertBuilder();

        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton(getString(R.string.okay),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if (finish) {
                                    setResult(Activity.RESULT_OK);
                                    finish();

                                } else {
                                    setResult(Activity.RESULT_CANCELED);
                                }
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    @Override
    protected void refreshScreen() {

    }

    /**
     * The order is layout, toolbar, views, status request, then extras. The request does not need
     * the number; its reply, which arrives later, does.
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_active_bundle_details);
        setupToolbar(getString(R.string.active_rm_title), true);
        clearLocalData();
        loadBundleStatus();
        connectToMqtt();

        // Reads the number again without checking that the extra exists, so a missing extra leaves
        // phoneNumber null.
        phoneNumber = getIntent().getStringExtra("phone_num");
        if (getIntent().hasExtra("iso_country_code")) {
            isoCountryCode = getIntent().getStringExtra("iso_country_code");
        }
        if (getIntent().hasExtra("carrier_name")) {
            carrierName = getIntent().getStringExtra("carrier_name");
        }

        // Falls back to the phone item's country code when the intent gave none or an empty value.
        if (TextUtils.isEmpty(isoCountryCode) && phoneNumberItem5 != null) {
            isoCountryCode = phoneNumberItem5.getCountryCode();
        }

    }

    /**
     * Loads the logo through Glide with the application context and shows ic_logo until it
     * arrives. When it is ready, the bitmap is scaled to a 40 dp square before it goes into the
     * view.
     */
    private void loadLogo(String url, final AppCompatImageView logoImge) {

        final RequestBuilder<Drawable> requestBuilder = Glide
                .with(getApplicationContext()).load(url);
        requestBuilder.apply(RequestOptions.placeholderOf(R.drawable.ic_logo));
        requestBuilder.into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(Drawable drawable,
                                        com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                Bitmap icon = ((BitmapDrawable) drawable).getBitmap();

                int targetSize = (int) Common.dpToPx(
                        getApplicationContext(), 40.0F);
                Drawable newdrawable = new BitmapDrawable(getResources(),
                        Bitmap.createScaledBitmap(icon, targetSize,
                                targetSize, true));
                logoImge.setImageDrawable(newdrawable);
            }

        });

    }

    /**
     * Builds the activated message: the text with the localized number, then an optional bold "
     * name", then " " plus the second part, then an optional bold feature summary followed by a
     * plain period.
     */
    private SpannableStringBuilder buildRoamingMessage(String name, String featureSummary) {
        SpannableStringBuilder msg = new SpannableStringBuilder();

        String number = LocalizedStringCache.getLocalizedString(getApplicationContext(), phoneNumber, phoneNumber);
        String activationMessage = getString(R.string.roaming_activated, number);

        SpannableString activationMsg = new SpannableString(activationMessage);
        msg.append(activationMsg);

        if (TextUtils.isEmpty(name)) {
            SpannableString packName = new SpannableString("");
            msg.append(packName);
        } else {
            String startWithSpace = " " + name;
            SpannableString packName = new SpannableString(startWithSpace);
            // The span ends at name.length() + 1 so the bold covers the leading space too; for
            // example, "Euro" becomes " Euro" with the span covering 0 to 5.
            packName.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length() + 1, 0);
            msg.append(packName);
        }

        String activationSecondPart = " " + getString(R.string.roaming_activated_p2);
        SpannableString secondPart = new SpannableString(activationSecondPart);

        msg.append(secondPart);

        if (!TextUtils.isEmpty(featureSummary)) {
            String featuresSumStr = featureSummary + ".";

            SpannableString featureMsg = new SpannableString(featuresSumStr);
            featureMsg.setSpan(new StyleSpan(Typeface.BOLD), 0, featureSummary.length(), 0);
            msg.append(featureMsg);
        }

        return msg;
    }

    /**
     * Chooses the first purchase_data entry whose msisdn equals phoneNumber (case-sensitive) as
     * the active pack, then decides what to show using the purchase requests.
     */
    private void handleStatusResponse(BundleStatusResp bundleStatus) {
        ArrayList<BundlePack> purchaselist = bundleStatus.getPurchase_data();

        boolean hasActivePack = false;

        int i = 0;

        while (i < purchaselist.size()) {
            if (purchaselist.get(i).getMsisdn().equals(phoneNumber)) {
                activeBundlePack = purchaselist.get(i);
                hasActivePack = true;
                break;
            }
            i++;
        }


        ArrayList<PurchasedBundleStatus> requests = bundleStatus.getPurchase_requests();

        // When purchase requests exist, the first request that matches the status check stops the
        // search and shows its error_desc, or a default message, in a dialog. Only if none match
        // is the active pack displayed.
        if (requests != null && requests.size() > 0) {

            boolean hasFailed = false;

            for (int k = 0; k < requests.size(); k++) {
                PurchasedBundleStatus status = requests.get(k);
                if ("".equalsIgnoreCase(status.getStatus())) {
                    hasFailed = true;

                    String errMessage = TextUtils.isEmpty(status.getError_desc()) ? "Bundle purchase failed, please try later" : status.getError_desc();
                    showMessageDialog(errMessage, false);
                    break;
                }
            }

            if (!hasFailed && hasActivePack) {
                setResult(Activity.RESULT_OK);
                populateDetails(activeBundlePack);
                stateLayout.showContent();
                stopTaskListenerService();
                // If a purchase is pending, an activating progress is shown; progressHandler
                // dismisses it after 30 seconds.
                if (awaitingPurchaseResult) {
                    showProgress(getString(R.string.string_activating));
                    progressHandler.sendEmptyMessageDelayed(0, 30 * 1000);
                }
            }


        } else if (hasActivePack) {
            setResult(Activity.RESULT_OK);
            populateDetails(activeBundlePack);
            stateLayout.showContent();
            stopTaskListenerService();
            if (awaitingPurchaseResult) {

                if (isIntlActivation) {
                    showMessageDialog(getString(R.string.bundle_pack_success), true);
                } else {
                    showProgress(getString(R.string.string_activating));
                    progressHandler.sendEmptyMessageDelayed(0, 30 * 1000);
                }

            }
        } else {
            // No entry for this number gives an error state with a retry action.
            openStoreChild(R.string.no_active_bundle);
        }
    }

    /**
     * Both buttons do the same thing: outside onboarding they open RoamingBundleDetails, and in
     * every case they close this screen.
     */
    private RoamingUtils.RoamingDialogListener dialogListener = new RoamingUtils.RoamingDialogListener() {
        @Override
        public void onNegativeClick(DialogInterface dialog, int which) {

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
     * Builds a "purchase" request carrying the number and pack and submits it as event 179; the
     * reply is handled in handleEvent. awaitingPurchaseResult is set after the submit, and
     * checkResponseWithMessage receives the request id with a message chosen from the pack's
     * purchase_type.
     */
    private void purchaseBundle(BundlePack pack, boolean renewFlag) {

        renewPurchaseFlag = renewFlag;

        ServiceRequest request = new ServiceRequest();

        BundlesBean purchaseBean = new BundlesBean();
        purchaseBean.setPhone_num(phoneNumber);

        purchaseBean.setBuyBundle(pack);

        request.action = "purchase";
        request.payload = purchaseBean;

        int reqId = Engine.getInstance()
                .addEngineEvent(1, 179, request);

        awaitingPurchaseResult = true;

        if (("").equals(pack.getPurchase_type())) {
            checkResponseWithMessage(reqId, getString(R.string.checking_bundle));
        } else {
            checkResponseWithMessage(reqId, getString(R.string.requ_bndl_pur));
        }

    }


    /**
     * Holds the title, usage text and bar of one feature row together with the feature that fills
     * them.
     */
    private class FeatureViewHolder {

        AppCompatTextView titleView;
        AppCompatTextView usageView;
        ProgressBar usageBar;
        BundleFeature feature;

        FeatureViewHolder(View parent, BundleFeature feature) {
            this.feature = feature;
            titleView = (AppCompatTextView) parent.findViewById(R.id.feature_title_tv);
            usageView = (AppCompatTextView) parent.findViewById(R.id.feature_usage_tv);
            usageBar = (ProgressBar) parent.findViewById(R.id.usage_bar);
        }

        /**
         * Animates the bar over 750 ms with deceleration. Unlimited features fill to 100 of 100.
         * Limited ones use quantity as the maximum and used amount as progress; qty 500 and
         * balance "120" animate to 380 of 500.
         */
        private void animateProgress() {
            if (feature.getQty() == -1) {
                usageBar.setMax(100);
                ObjectAnimator progressAnimator = ObjectAnimator
                        .ofInt(usageBar, "progress", 100);
                progressAnimator.setDuration(750);
                progressAnimator.setInterpolator(new DecelerateInterpolator());
                progressAnimator.start();

            } else {
                usageBar.setMax(feature.getQty());
                int progress = feature.getQty()
                        - Integer.parseInt(feature.getBalance());
                ObjectAnimator progressAnimator = ObjectAnimator
                        .ofInt(usageBar, "progress", progress);
                progressAnimator.setDuration(750);
                progressAnimator.setInterpolator(new DecelerateInterpolator());
                progressAnimator.start();
            }
        }

        /**
         * Sets the title on every row; the usage text is set only for limited features, because
         * unlimited rows have no quantity to compare.
         */
        private void bindFeature() {
            titleView.setText(feature.getName());
            if (feature.getQty() != -1) {
                usageView.setText(buildUsageText(feature));
            }
        }

    }

}
