/*
 * Shows the roaming bundle on a phone number after it has expired and offers a way to buy or
 * extend one. setupViews runs the same sequence as the active-bundle screen: read the intent flags
 * and look up the bundle, bind the views and the expiry message, then fill the bundle details.
 * This screen has two buttons that share one click handler. The action button follows the
 * onboarding or settings flags. The extend button hands off to the bundle list and closes this
 * screen. Back and home handling use the same flags as the active-bundle screen.
 */
package com.welravo.instavoice.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.welravo.instavoice.OttBundleListActivity;
import com.welravo.instavoice.OttRoamigBaseActivationActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DateTimeUtils;

public class OttRoamingBundleDetailsExpired extends OttRoamigBaseActivationActivity implements View.OnClickListener {
    private static final String TAG = OttRoamingBundleDetailsExpired.class.getSimpleName();
    private String phoneNumber;
    private BundlePack bundlePack;
    private AppCompatTextView purchaseCompletionText;
    private AppCompatImageView bundleLogo;
    private AppCompatTextView bundleTitle;
    private AppCompatTextView bundlePrice;
    private AppCompatTextView bundleValidity;
    private AppCompatButton reachMeButton;
    private AppCompatButton extendValidityButton;
    private boolean isSubSettings;

    private boolean isIntlActivation = false;

    /**
     * Copies the launch extras into fields and looks up the bundle for phoneNumber; this must
     * happen before any view is bound or filled. Absent boolean extras default to false.
     */
    private void openHelpChat() {
        if (getIntent().hasExtra("phone_num"))
            phoneNumber = getIntent().getStringExtra("phone_num");
        bundlePack = CarrierDataManager.getBundlePackByMsisdn(phoneNumber);

        if (getIntent().hasExtra("is_home_supp"))
            getIntent().getExtras().getBoolean("is_home_supp",false);

        if (getIntent().hasExtra("key_onboarding_flow"))
            fromOnboarding = getIntent().getExtras().getBoolean("key_onboarding_flow",false);

        fromSettings = getIntent().getBooleanExtra("isFromSettings", false);

        fromOnboarding = getIntent().getBooleanExtra("key_onboarding_flow", false);
        isIntlActivation = getIntent().getBooleanExtra("is_intl_acti",false);
        isSubSettings = getIntent().getBooleanExtra("issubsettings", false);
        if (Engine.DEBUG)
            Log.e(TAG, "isFromOnBoarding : " + fromOnboarding);
    }

    /**
     * Binds the views, including the extend button, and sets the message from R.string.expired_msg
     * with the normalised number as its format argument. Both buttons register this activity as
     * their listener, and onClick tells them apart by view id.
     */
    private void openHowToDeactivate() {
        AppCompatImageView green_check = findViewById(R.id.green_check);
        purchaseCompletionText = findViewById(R.id.bundel_purchase_completion_txt);
        String message = getString(R.string.expired_msg, Common.normalizePhoneNumber(this, phoneNumber, null));

        purchaseCompletionText.setText(message);
        bundleLogo = findViewById(R.id.bundle_logo);
        bundleTitle  = findViewById(R.id.bundle_title);
        bundlePrice = findViewById(R.id.bundle_price);
        bundleValidity = findViewById(R.id.bundle_validity);
        reachMeButton = findViewById(R.id.detect_reachme_roaming);
        extendValidityButton = findViewById(R.id.extend_validity);
        if (fromOnboarding) {
            reachMeButton.setText(getString(R.string.app_permission_continue).toUpperCase());
        }
        extendValidityButton.setOnClickListener(this);
        reachMeButton.setOnClickListener(this);

    }

    /**
     * Builds the price as the currency symbol plus a space in red, followed by the price to two
     * decimals in black, both at 1.5 times the base size. For example, symbol "$" and price 5 give
     * "$ 5.00". The decimal separator follows the default locale.
     */
    private static SpannableStringBuilder buildPriceText(@NonNull BundlePack bundlePack) {
        SpannableStringBuilder price_builder = new SpannableStringBuilder();
        String currency_symbol = bundlePack.getCurrency_sym() + " ";
        SpannableString initial = new SpannableString(currency_symbol);

        initial.setSpan(new ForegroundColorSpan(Color.RED), 0, currency_symbol.length(), 0);
        initial.setSpan(new RelativeSizeSpan(1.5f), 0, currency_symbol.length(), 0);
        price_builder.append(initial);

        String priceInfo = String.format("%.2f", (float) bundlePack.getPrice());
        SpannableString price = new SpannableString(priceInfo);
        price.setSpan(new ForegroundColorSpan(Color.BLACK), 0, priceInfo.length(), 0);
        price.setSpan(new RelativeSizeSpan(1.5f), 0, priceInfo.length(), 0);
        price_builder.append(price);
        return price_builder;
    }

    /**
     * Opens the bundle list for the same number and passes the onboarding flag through. It always
     * marks the launch as coming from settings and sub-settings, whichever route led here. It only
     * starts the list; the finish call is left to onClick.
     */
    private void inviteFriends() {

        Intent subscribeRoam = new Intent(this, OttBundleListActivity.class);
        subscribeRoam.putExtra("phone_num", phoneNumber);
        subscribeRoam.putExtra("key_onboarding_flow", fromOnboarding);
        subscribeRoam.putExtra("isFromSettings", true);
        subscribeRoam.putExtra("issubsettings", true);
        startActivity(subscribeRoam);

    }

    /**
     * Fills the logo, title, price and validity from bundlePack and sets RESULT_OK. When the
     * lookup found no bundle, nothing is filled and no result is set. A bundle that needs purchase
     * shows the spannable price; otherwise a white free label is shown on the accent background.
     */
    private void rateUs() {

        if (bundlePack != null) {

            setResult(Activity.RESULT_OK);

            if (!TextUtils.isEmpty(bundlePack.getLogo_url())) {

                Glide.with(this).load(bundlePack.getLogo_url()).into(bundleLogo);
            }
            bundleTitle.setText(bundlePack.getBundle_name());
            if (bundlePack.isPurchase_required()) {
                bundlePrice.setText(buildPriceText(bundlePack), TextView.BufferType.SPANNABLE);
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    bundlePrice.setBackground(Common.loadDrawable(this, R.drawable.accent_color_rounded_gs_bg));
                } else {
                    bundlePrice.setBackgroundDrawable(Common.loadDrawable(this, R.drawable.accent_color_rounded_gs_bg));
                }
                bundlePrice.setText(getString(R.string.free));
                bundlePrice.setTextSize(10);
                bundlePrice.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
            // An expiring bundle shows the expired-on label followed by the expiry formatted by
            // DateTimeUtils. Any other bundle shows the valid-until-deactivation text.
            if (bundlePack.isIs_expiring()) {
                bundleValidity.setText(getString(R.string.string_expired_on) + " " + DateTimeUtils.getDateTimeString(bundlePack.getExpiry_dt_long()));
            } else {
                bundleValidity.setText(getString(R.string.valid_till_deacti));
            }
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.ott_bundle_expired_roaming_layout);
        openHelpChat();
        openHowToDeactivate();
        rateUs();
        if (fromOnboarding) {
            setupToolbar(getString(R.string.reachme_roaming_title), false);
            Engine.getInstance().getConfigurationReader().setOnboardingState(101);
        } else {
            setupToolbar(getString(R.string.reachme_roaming_title), true);
        }
    }

    @Override
    public void onBackPressed() {
        if (!fromOnboarding) {
            if (isSubSettings && isIntlActivation) {
                if (Engine.DEBUG)
                    Log.e(TAG,"onBackPressed : "+isIntlActivation);
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detect_reachme_roaming:
                if (fromOnboarding) {
                    openCallRates();
                } else if (fromSettings && isIntlActivation) {
                    showProgress(getResources().getString(R.string.string_deactivating));
                    openRoamingFlow("d");
                }
                break;
            case R.id.extend_validity:
                inviteFriends();
                // Finishing removes this expired screen from the back stack, so going back from
                // the bundle list does not return here.
                finish();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings_activation, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is routed through onBackPressed so it follows the same onboarding rules as
        // the back key. The help item opens support chat.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_settings_help:
                openSupportChat();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
