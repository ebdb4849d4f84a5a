/*
 * Shows the details of one bundle and lets the user request its purchase. setupViews reads the
 * intent extras, binds the views and calls closeDrawer, which queues event 178 on the Engine. The
 * reply comes back through handleEvent, where showBundle fills the price, validity, description,
 * benefits list and terms, and the description and each term pass through linkifyText to get
 * clickable spans. The buy button queues event 179 with the bundlePack that showBundle kept, and a
 * successful reply opens a progress dialog that dialogHandler closes 30 seconds later. handleError
 * turns failed request codes into a toast and a retryable error state.
 */
package com.welravo.instavoice.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gturedi.views.StatefulLayout;
import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.CallRatesActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.adapter.DividerItemDecoration;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.Benefits;
import com.welravo.instavoice.beans.BundleBenefits;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.BundlesBean;
import com.welravo.instavoice.respbeans.BundleStatusResp;
import com.welravo.instavoice.respbeans.FetchBundleListResp;
import com.welravo.instavoice.respbeans.PurchasedBundlesResp;
import com.welravo.instavoice.settings.adapter.BenefitsAdapter;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CustomTabsLauncher;

import java.util.ArrayList;

public class BundleBenefitsActivity extends BaseActivity {


    /**
     * Switches the screen between loading, content, error and empty states; closeDrawer sets
     * loading, and handleEvent and handleError move it on from there.
     */
    private StatefulLayout statefulLayout;
    private AppCompatImageView bundleImage;
    private AppCompatTextView bundleTitleText;
    private AppCompatTextView priceText;
    private AppCompatTextView validityText;
    private AppCompatTextView benefitsDescText;
    private AppCompatTextView benefitsTitleText;
    private RecyclerView benefitsRecycler;
    private AppCompatTextView tncTitleText;
    /**
     * Holds one inflated row per terms entry; showTerms empties it before refilling.
     */
    private LinearLayout tncContainer;


    /**
     * Read from the bundle_id extra; it stays 0 when the extra is absent, and that value is still
     * sent in the fetch.
     */
    private int bundleId;
    /**
     * Read from the phone_num extra and sent with both the fetch and the purchase request; it is
     * null when the extra is absent.
     */
    private String phoneNumber;

    private AppCompatButton buyButton;


    /**
     * Set from the key_onboarding_flow extra; together with fromSettings and purchaseStore it
     * decides in setupViews whether the buy button is shown.
     */
    private boolean onboardingFlow = false;

    private boolean fromSettings=false;
    /**
     * The bundle most recently passed to showBundle; the buy click sends this object as the bundle
     * to purchase.
     */
    private BundlePack bundlePack;
    /**
     * Set from the purchase_store extra; if any one of the three entry flags is true, the buy
     * button is visible.
     */
    private boolean purchaseStore = false;


    /**
     * Created in setupViews and shared with every LinkSpan and with the benefits adapter;
     * onDestroy checks it for null before unbinding, in case setupViews never ran.
     */
    private CustomTabsLauncher urlLauncher = null;

    // Dismisses the progress dialog once the purchase wait has elapsed
    private Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After dismissing, the field is cleared, so a later delayed message finds null and
            // does nothing.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                progressDialog = null;
            }
        }
    };

    /**
     * One shared span that opens CallRatesActivity with finish_and_close set to true; linkifyText
     * attaches it to the view-rates phrases, and showBenefits hands it to the adapter.
     */
    private ClickableSpan viewRatesSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            Intent intent =  new Intent(BundleBenefitsActivity.this, CallRatesActivity.class);
            intent.putExtra("finish_and_close",true);
            startActivity(intent);
        }
    };


    /**
     * Queues a benefits-only fetch (no purchase data) for this bundle and phone as event 178. The
     * reply arrives in handleEvent case 178. The retry click in openStoreChild calls this again.
     */
    private void closeDrawer() {
        statefulLayout.showLoading();

            BundlesBean bundlesBean = new BundlesBean();
            bundlesBean.setFetch_benefits(true);
            bundlesBean.setFetch_purchase_data(false);
            bundlesBean.setPhone_num(phoneNumber);
            bundlesBean.setBundleId(bundleId);
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.payload = bundlesBean;
            // Event type 1 with code 178. handleError reacts only to the negative codes it lists,
            // so any other returned value leaves the page loading until the reply arrives.
            int messReqId = Engine.getInstance().addEngineEvent(1, 178, serviceRequest);
            handleError(messReqId, true);

    }

    /**
     * Shows the error state with the given message and a retry listener that runs closeDrawer,
     * which restarts the loading and fetch cycle.
     */
    private void openStoreChild(@StringRes int message) {
        statefulLayout.showError(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Releases the custom tabs service before the activity is torn down.
        if (urlLauncher != null)
            urlLauncher.unbindCustomTabsService();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the item is still passed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Left empty; the bundle is fetched from setupViews and delivered in handleEvent.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Left empty; showBundle replaces the screen content when a 178 reply arrives.
     */
    @Override
    protected void refreshScreen() {

    }

    /**
     * Builds the currency symbol plus a space in red, then the price with two decimals in black,
     * both at 1.5 times the text size. With a symbol of $ and a price of 4.5, the result reads "$
     * 4.50".
     */
    private static SpannableStringBuilder formatPrice(BundlePack bundle) {
        SpannableStringBuilder builder = new SpannableStringBuilder();


        String currencyChar = bundle.getCurrency_sym() + " ";
        SpannableString currencyString = new SpannableString(currencyChar);
        currencyString.setSpan(new ForegroundColorSpan(Color.RED), 0, currencyChar.length(), 0);
        currencyString.setSpan(new RelativeSizeSpan(1.5f), 0, currencyChar.length(), 0);
        builder.append(currencyString);


        // The price is cast to float and formatted with the default locale, so the decimal
        // separator follows the device setting; 12 becomes "12.00".
        String price = String.format("%.2f", (float) bundle.getPrice());
        SpannableString priceString=new SpannableString(price);
        priceString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, price.length(), 0);
        priceString.setSpan(new RelativeSizeSpan(1.5f), 0, price.length(), 0);
        builder.append(priceString);



        return builder;
    }

    /**
     * Fills every view from one bundle. The logo loads only when a logo URL is present. When the
     * benefit data is missing, the title shows invalid_data and the other views are left as they
     * were; bundlePack is set before that check, so the buy click still sends this bundle.
     */
    private void showBundle(BundlePack bundle) {
        bundlePack = bundle;
        if (!TextUtils.isEmpty(bundle.getLogo_url())) {
            Glide.with(getApplicationContext())
                    .load(bundle.getLogo_url())
                    .into(bundleImage);
        }

        BundleBenefits benefits = bundle.getBenefit_json();
        if (benefits == null) {
            bundleTitleText.setText(R.string.invalid_data);
            return;
        }

        bundleTitleText.setText(bundle.getBundle_name());
        // Bundles that need purchase show the formatted price; free ones show the free label
        // styled as a small white badge on the accent background.
        if (bundle.isPurchase_required())
            priceText.setText(formatPrice(bundle));
        else {
            // setBackground exists from API 16 (Jelly Bean); older devices use the deprecated
            // setBackgroundDrawable with the same drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                priceText.setBackground(Common.loadDrawable(this, R.drawable.accent_color_rounded_gs_bg));
            else
                priceText.setBackgroundDrawable(Common.loadDrawable(this, R.drawable.accent_color_rounded_gs_bg));

            priceText.setText(getString(R.string.free));
            // The value 10 is in scaled pixels, the default unit of setTextSize.
            priceText.setTextSize(10);
            priceText.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
        // Expiring bundles put their validity number and type into bundle_validity; non-expiring
        // ones show valid_till_deacti instead.
        if (bundle.isIs_expiring())
            validityText.setText(getString(R.string.bundle_validity, bundle.getValidity(), bundle.getValidity_type()));
        else
            validityText.setText(getString(R.string.valid_till_deacti));

        String description = benefits.getDesc();
        linkifyText(benefitsDescText, description);

        benefitsTitleText.setText(benefits.getBenefit_title());

        showBenefits(benefits.getBenefits());

        tncTitleText.setText(benefits.getTnc_title());

        // One inflater from the application context builds every term row in showTerms.
        LayoutInflater inflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        showTerms(benefits.getTnc(), inflater);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // The layout and toolbar must be set before the view lookups below, and the views must be
        // bound before closeDrawer uses statefulLayout.
        setContentView(R.layout.activity_bundle_benefits);
        setupToolbar(getString(R.string.view_pack_title), true);

        // Each extra is optional; when one is absent, its field keeps its default of 0, false or
        // null.
        if (getIntent().hasExtra("bundle_id"))
            bundleId = getIntent().getExtras().getInt("bundle_id");
        if(getIntent().hasExtra("key_onboarding_flow")) onboardingFlow = getIntent().getBooleanExtra(
                "key_onboarding_flow", false);
        if (getIntent().hasExtra("isFromSettings"))
            fromSettings = getIntent().getBooleanExtra("isFromSettings", false);
        if(getIntent().hasExtra("purchase_store"))
            purchaseStore = getIntent().getBooleanExtra("purchase_store", false);

        urlLauncher = new CustomTabsLauncher(this, ContextCompat.getColor(this, R.color.PrimaryColor));


        if (getIntent().hasExtra("phone_num"))
            phoneNumber = getIntent().getStringExtra("phone_num");

        statefulLayout = (StatefulLayout) findViewById(R.id.layout_state);
        bundleImage = (AppCompatImageView) findViewById(R.id.bundle_img);

        bundleTitleText = (AppCompatTextView) findViewById(R.id.bundle_title_tv);


        priceText = (AppCompatTextView) findViewById(R.id.price_currency_tv);
        validityText = (AppCompatTextView) findViewById(R.id.bundle_validity_tv);
        benefitsDescText = (AppCompatTextView) findViewById(R.id.benefits_des_tv);
        benefitsTitleText = (AppCompatTextView) findViewById(R.id.bundle_benefits_title_tv);
        benefitsRecycler = (RecyclerView) findViewById(R.id.benefits_rv);

        tncTitleText = (AppCompatTextView) findViewById(R.id.terms_title_tv);
        tncContainer = (LinearLayout) findViewById(R.id.terms_container_lyt);


        buyButton = findViewById(R.id.buy);


        // The buy button appears only when the screen was opened from onboarding, settings or the
        // purchase store; otherwise GONE removes it from the layout.
        if ( onboardingFlow  || fromSettings || purchaseStore) {
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Queues the purchase as event 179 with the currently shown bundle. The reply
                    // is handled in handleEvent case 179.
                    ServiceRequest serviceRequest = new ServiceRequest();
                    BundlesBean bundlesBean = new BundlesBean();
                    bundlesBean.setPhone_num(phoneNumber);

                    // Sends the whole bundle last shown by showBundle, so the purchase matches the
                    // details on screen.
                    bundlesBean.setBuyBundle(bundlePack);

                    serviceRequest.action = "purchase";
                    serviceRequest.payload = bundlesBean;
                    int messReqId = Engine.getInstance().addEngineEvent(1, 179, serviceRequest);
                    checkResponseWithMessage(messReqId, getString(R.string.requ_bndl_pur));
                }
            });
        } else {
            buyButton.setVisibility(View.GONE);
        }

        // The list uses a vertical LinearLayoutManager with dividers; setHasFixedSize tells
        // RecyclerView that item changes do not alter the list's own size.
        benefitsRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        benefitsRecycler.setLayoutManager(layoutManager);
        benefitsRecycler.addItemDecoration(new DividerItemDecoration(this));

        // Starts the first fetch; the page stays in the loading state until event 178 is handled.
        closeDrawer();


    }

    @Override
    public void handleEvent(Message msg) {
        // Every event goes to the superclass first; the switch then acts only on codes 178, 179
        // and 180 and ignores the rest.
        super.handleEvent(msg);

        switch (msg.what) {
            case 178: {
                int status = msg.arg1;

                // arg1 carries the request status, and obj is read as the response only when
                // checkResponse accepts that status.
                if (checkResponse(status)) {
                    FetchBundleListResp fetchBundleListResp = (FetchBundleListResp) msg.obj;
                    if (fetchBundleListResp != null && fetchBundleListResp.isStatusOkay()) {
                        // Only the first bundle of the list is used, since the fetch asked for one
                        // bundle id; a null entry or a response whose status is not okay shows the
                        // retryable error.
                        if (fetchBundleListResp.getBundles().get(0) != null) {
                            showBundle(fetchBundleListResp.getBundles().get(0));
                            statefulLayout.showContent();
                        } else
                            openStoreChild(R.string.something_wrong_retry);
                    } else {
                        openStoreChild(R.string.something_wrong_retry);
                    }

                } else {
                    // A rejected status goes through handleError with retry enabled, so the user
                    // can fetch again from the error state.
                    handleError(status, true);
                }
            }
            break;

            case 179: {

                int status = msg.arg1;
                if (checkResponse(status)) {
                    PurchasedBundlesResp purchasedBundlesResp = (PurchasedBundlesResp)msg.obj;
                    if (purchasedBundlesResp != null && purchasedBundlesResp.isStatusOkay()) {
                        // After a successful purchase request, the bundle list is marked as not
                        // synced in the configuration reader.
                        Engine.getInstance().getConfigurationReader().setBundleListSynced(false);
                        if ("OPR".equals(purchasedBundlesResp.getPurchasedBundle().getPurchase_type())) {
                            showToast(getString(R.string.bndl_pur_req), Gravity.TOP, false, Toast.LENGTH_LONG);
                        } else
                            showToast(getString(R.string.bndl_pur_req), Gravity.TOP, false, Toast.LENGTH_LONG);
                        // Shows the progress dialog and posts message 0 to dialogHandler after
                        // 30000 ms, so the dialog closes 30 seconds later.
                        showProgress(getString(R.string.waiting_pur_res));
                        dialogHandler.sendEmptyMessageDelayed(0, 30000);
                    } else {
                        if (purchasedBundlesResp.getError_reason() != null) {
                            purchasedBundlesResp.getError_reason();
                        } else
                            getString(R.string.something_went_wrong);
                    }
                }

            }
            break;
            // Reply to a bundle status request; an okay response shows the status_okay toast.
            case 180: {
                int status = msg.arg1;
                if (checkResponse(status)) {
                    BundleStatusResp bundleStatusResp = (BundleStatusResp) msg.obj;
                    if (bundleStatusResp != null && bundleStatusResp.isStatusOkay()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.status_okay),Toast.LENGTH_SHORT).show();

                    } else {
                        if (bundleStatusResp.getError_reason() != null) {
                            bundleStatusResp.getError_reason();
                        } else
                            getString(R.string.something_went_wrong);
                    }
                }

            }
            break;



        }
    }

    // Turns known phrases into clickable links; plain text is rendered as HTML
    private void linkifyText(AppCompatTextView textView, String text) {
        // Phrases are matched against a lowercase copy, so "View Rates" and "view rates" both
        // match. Only the first occurrence of each phrase gets spans, at the start and end found
        // in that copy.
        String lowerText = text.toLowerCase();
        // Link movement is needed for clicks on a ClickableSpan to reach onClick; it is set here
        // and again after several of the phrase passes.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        boolean linkForeground = false;
        if (lowerText.contains("view rates")) {
            linkForeground = true;
            int viewRatesSpanColor = ContextCompat.getColor(this, R.color.clickable);
            int viewRatesStartPos = lowerText.indexOf("view rates");
            int viewRatesEndPos = viewRatesStartPos + "view rates".length();

            // The first match starts from the view's current text if it has any, otherwise from
            // the raw string. Each later match copies the spannable set by the previous one, so
            // the spans of all matched phrases build up.
            Spannable viewRatesSpannable = TextUtils.isEmpty(textView.getText()) ?
                    new SpannableString(text) : new SpannableString(textView.getText());
            viewRatesSpannable.setSpan(new ForegroundColorSpan(viewRatesSpanColor),
                    viewRatesStartPos, viewRatesEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewRatesSpannable.setSpan(new StyleSpan(Typeface.BOLD),
                    viewRatesStartPos, viewRatesEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The shared viewRatesSpan makes the phrase open the call rates screen.
            viewRatesSpannable.setSpan(viewRatesSpan, viewRatesStartPos, viewRatesEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(viewRatesSpannable);

        }
        // The phrase view calling rates is checked on its own, because it does not contain view
        // rates and the earlier search would miss it.
        if (lowerText.contains("view calling rates")) {
            linkForeground = true;
            int viewRatesSpanColor = ContextCompat.getColor(this, R.color.clickable);
            int viewRatesStartPos = lowerText.indexOf("view calling rates");
            int viewRatesEndPos = viewRatesStartPos + "view calling rates".length();

            Spannable viewRatesSpannable = TextUtils.isEmpty(textView.getText()) ?
                    new SpannableString(text) : new SpannableString(textView.getText());
            viewRatesSpannable.setSpan(new ForegroundColorSpan(viewRatesSpanColor),
                    viewRatesStartPos, viewRatesEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewRatesSpannable.setSpan(new StyleSpan(Typeface.BOLD),
                    viewRatesStartPos, viewRatesEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewRatesSpannable.setSpan(viewRatesSpan, viewRatesStartPos, viewRatesEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(viewRatesSpannable);

        }

        if (lowerText.contains("terms of use")) {
            linkForeground = true;
            int tncColor = ContextCompat.getColor(WelravoApp.getAppContext(), R.color.clickable);
            int tncStartPos = lowerText.indexOf("terms of use");
            int tncEndPos = tncStartPos + "terms of use".length();

            Spannable tncSpannable = TextUtils.isEmpty(textView.getText()) ?
                    new SpannableString(text) : new SpannableString(textView.getText());
            tncSpannable.setSpan(new ForegroundColorSpan(tncColor),
                    tncStartPos, tncEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tncSpannable.setSpan(new StyleSpan(Typeface.BOLD),
                    tncStartPos, tncEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Each policy phrase gets its own LinkSpan, which opens its page through the shared
            // urlLauncher.
            tncSpannable.setSpan(new LinkSpan("https://app.example/terms", urlLauncher),
                    tncStartPos, tncEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(tncSpannable);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (lowerText.contains("privacy policy")) {
            linkForeground = true;
            int privacyPolicyColor = ContextCompat.getColor(WelravoApp.getAppContext(), R.color.clickable);
            int privacyPolicyStartPos = lowerText.indexOf("privacy policy");
            int privacyPolicyEndPos = privacyPolicyStartPos + "privacy policy".length();

            Spannable privacyPolicySpannable = TextUtils.isEmpty(textView.getText()) ?
                    new SpannableString(text) : new SpannableString(textView.getText());
            privacyPolicySpannable.setSpan(new ForegroundColorSpan(privacyPolicyColor),
                    privacyPolicyStartPos, privacyPolicyEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyPolicySpannable.setSpan(new StyleSpan(Typeface.BOLD),
                    privacyPolicyStartPos, privacyPolicyEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyPolicySpannable.setSpan(new LinkSpan("https://app.example/privacy", urlLauncher), privacyPolicyStartPos,
                    privacyPolicyEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(privacyPolicySpannable);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if(lowerText.contains("fair usage policy")) {
            linkForeground = true;
            int fupColor = ContextCompat.getColor(WelravoApp.getAppContext(), R.color.clickable);
            int fupStartPos = lowerText.indexOf("fair usage policy");
            int fupEndPos = fupStartPos + "fair usage policy".length();

            Spannable fupSpannable = TextUtils.isEmpty(textView.getText()) ?
                    new SpannableString(text) : new SpannableString(textView.getText());
            fupSpannable.setSpan(new ForegroundColorSpan(fupColor), fupStartPos, fupEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fupSpannable.setSpan(new StyleSpan(Typeface.BOLD), fupStartPos, fupEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fupSpannable.setSpan(new LinkSpan("https://portal.example/fup", urlLauncher), fupStartPos,
                    fupEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(fupSpannable);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Only text that contains none of the five phrases is parsed as HTML; once a phrase
        // matches, the text is shown as plain characters with spans, and any HTML tags in it are
        // not interpreted.
        if (!linkForeground) {
            textView.setText(Html.fromHtml(text));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    /**
     * Clickable span that opens a fixed address through the launcher it was given; it is static
     * and holds no reference to the activity.
     */
    private static class LinkSpan extends ClickableSpan {
        String url;
        CustomTabsLauncher opener;

        LinkSpan(String url, CustomTabsLauncher opener) {
            this.url = url;
            this.opener = opener;
        }

        @Override
        public void onClick(View widget) {
            // The click target is the URL passed in at construction.
            opener.openUrl(url);
        }
    }

    private void showBenefits(ArrayList<Benefits> benefitsArrayList) {
        // A new adapter is created on every call, and it receives viewRatesSpan and urlLauncher
        // along with the list.
        benefitsRecycler.setAdapter(new BenefitsAdapter(benefitsArrayList, getApplicationContext(), viewRatesSpan, urlLauncher));
    }

    @SuppressLint("InflateParams")
    private void showTerms(ArrayList<String> terms, LayoutInflater inflater) {
        // Clearing first keeps one row per term when a bundle is shown again after a retry.
        tncContainer.removeAllViews();

        for (int i = 0; i < terms.size(); i++) {
            // Rows are inflated without a parent, so the layout params on the row's root are not
            // applied, and addView gives each row the container's defaults. An empty list leaves
            // the container empty.
            View view = inflater.inflate(R.layout.tnc_of_bundle, null);
            // Each term goes through linkifyText, so policy phrases inside terms become links too.
            linkifyText((AppCompatTextView) view.findViewById(R.id.tc_desc_tv), terms.get(i));
            tncContainer.addView(view);
        }
    }

    // Maps request status codes to a toast and an error state
    private void handleError(int status, boolean isOpenStoreChild) {
        // Only the six listed codes cause a reaction; any other value falls through with no toast
        // and no state change.
        switch (status) {
            case -10001:

                // For these three codes the content is shown first, then replaced by the error or
                // empty state below.
                statefulLayout.showContent();
                showToast(getString(R.string.net_time_out),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false,
                        Toast.LENGTH_SHORT);
                // The flag chooses the retryable error state, whose retry runs closeDrawer, over
                // an empty state without retry; both calls in this class pass true.
                if (isOpenStoreChild)
                    openStoreChild(R.string.net_time_out);
                else
                    statefulLayout.showEmpty(R.string.net_time_out);

                break;
            case -10008:

                statefulLayout.showContent();
                showToast(getString(R.string.server_not_found),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false,
                        Toast.LENGTH_SHORT);
                if (isOpenStoreChild)
                    openStoreChild(R.string.server_not_found);
                else
                    statefulLayout.showEmpty(R.string.server_not_found);
                break;
            case -10007:

                statefulLayout.showContent();
                showToast(getString(R.string.server_not_rechable),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false,
                        Toast.LENGTH_SHORT);
                if (isOpenStoreChild)
                    openStoreChild(R.string.server_not_rechable);
                else
                    statefulLayout.showEmpty(R.string.server_not_rechable);
                break;
            // Codes -10000, -10006 and -10005 skip showContent and go straight to the toast and
            // the error or empty state; -10000 and -10005 share the something_went_wrong message.
            case -10000:

                showToast(getString(R.string.something_went_wrong),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false,
                        Toast.LENGTH_SHORT);
                if (isOpenStoreChild)
                    openStoreChild(R.string.something_went_wrong);
                else
                    statefulLayout.showEmpty(R.string.something_went_wrong);
                break;
            case -10006:

                showToast(getString(R.string.net_not_available),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false,
                        Toast.LENGTH_SHORT);
                if (isOpenStoreChild)
                    openStoreChild(R.string.net_not_available);
                else
                    statefulLayout.showEmpty(R.string.net_not_available);
                break;
            case -10005:

                showToast(getString(R.string.something_went_wrong),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false,
                        Toast.LENGTH_SHORT);
                if (isOpenStoreChild)
                    openStoreChild(R.string.something_went_wrong);
                else
                    statefulLayout.showEmpty(R.string.something_went_wrong);
                break;
        }
    }
}
