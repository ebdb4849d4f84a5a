/*
 * Shows the roaming bundle that is active on a phone number and decides where the user goes next.
 * setupViews runs a fixed sequence: openHelpChat reads the number and flow flags from the
 * launching intent and looks up the bundle, openHowToDeactivate binds the views and the
 * confirmation text, and inviteFriends fills the logo, title, price and validity. The flags
 * fromOnboarding, fromSettings, isSubSettings and isIntlActivation are read once from the intent.
 * They then decide the button label, which views are hidden, the toolbar setup, and what the
 * button, back key and home item do.
 */
package com.welravo.instavoice.settings;

import android.app.Activity;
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
import com.welravo.instavoice.OttRoamigBaseActivationActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DateTimeUtils;

public class OttRoamingBundleDetails extends OttRoamigBaseActivationActivity implements View.OnClickListener {
    private static final String TAG = OttRoamingBundleDetails.class.getSimpleName();
    private String phoneNumber;
    private boolean isSubSettings;
    private BundlePack bundlePack;
    private AppCompatTextView purchaseCompletionText;
    private AppCompatImageView bundleLogo;
    private AppCompatTextView bundleTitle;
    private AppCompatTextView bundlePrice;
    private AppCompatTextView bundleValidity;
    private AppCompatButton reachMeButton;

    private boolean isIntlActivation = false;

    /**
     * Copies the launch extras into fields and fetches the bundle for phoneNumber. It has to run
     * before the view steps, because they read phoneNumber, bundlePack and the flags. Missing
     * boolean extras default to false, and phoneNumber stays null when "phone_num" is absent.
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
     * Binds the views that inviteFriends and onClick later use, so it must come after
     * setContentView and before inviteFriends. The confirmation text embeds the number as returned
     * by Common.normalizePhoneNumber.
     */
    private void openHowToDeactivate() {
        AppCompatImageView green_check = findViewById(R.id.green_check);
        purchaseCompletionText = findViewById(R.id.bundel_purchase_completion_txt);
        String message = "You are getting all calls in the app and the following ReachMe Pack is active on your number "
                + Common.normalizePhoneNumber(this, phoneNumber, null) + ".";

        purchaseCompletionText.setText(message);
        bundleLogo = findViewById(R.id.bundle_logo);
        bundleTitle  = findViewById(R.id.bundle_title);
        bundlePrice = findViewById(R.id.bundle_price);
        bundleValidity = findViewById(R.id.bundle_validity);
        reachMeButton = findViewById(R.id.detect_reachme_roaming);
        if (fromOnboarding) {
            reachMeButton.setText(getString(R.string.app_permission_continue).toUpperCase());
        }

        if (fromSettings || isSubSettings) {
            findViewById(R.id.bndl_msg).setVisibility(View.GONE);
            findViewById(R.id.divider).setVisibility(View.GONE);
        }

        reachMeButton.setOnClickListener(this);

    }

    /**
     * Builds a two-part price: the currency symbol plus a space in red, then the price to two
     * decimals in black, both at 1.5 times the base size. For symbol "$" and price 5 this gives "$
     * 5.00", with "$ " red and "5.00" black. String.format uses the default locale, so some
     * locales show a comma separator.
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
     * Fills the bundle views and reports RESULT_OK to the caller. When no bundle was found for the
     * number, nothing is filled and no result is set. A bundle that needs purchase shows the
     * formatted price; otherwise a small white free label appears on the accent background, using
     * setBackground from API 16 and setBackgroundDrawable below it.
     */
    private void inviteFriends() {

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
            if (bundlePack.isIs_expiring()) {
                bundleValidity.setText(getString(R.string.valid_until) + " " + DateTimeUtils.getDateTimeString(bundlePack.getExpiry_dt_long()));
            } else {
                bundleValidity.setText(getString(R.string.valid_till_deacti));
            }
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.ott_bundle_purchase_roaming_layout);
        openHelpChat();
        openHowToDeactivate();
        inviteFriends();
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
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (fromOnboarding) {
            openCallRates();
        } else if (fromSettings && isIntlActivation) {
            showProgress(getResources().getString(R.string.string_deactivating));
            if (hlrEnabled) {
                showToastMessage("I");
            } else {
                openRoamingFlow("d");
            }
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
        // The home item goes through onBackPressed, so it obeys the same onboarding and
        // sub-settings rules as the back key. The super call still runs afterwards for every item.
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
