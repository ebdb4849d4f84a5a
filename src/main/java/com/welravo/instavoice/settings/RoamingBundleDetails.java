/*
 * Shows the details of a roaming bundle for one phone number and lets the user change call
 * forwarding from that screen. setupViews runs the steps in order: it reads the intent extras into
 * number, bundlePack, ussdSent and onboardingFlow, binds the views and wires the button, then
 * fills in the logo, title, price and validity from the pack. The button either requests home
 * forward activation or turns off international forwarding through the base activity. handleEvent
 * turns the server reply into an activity result and a dialog. Leaving through back or the toolbar
 * home item opens the phone settings screen for the primary number and finishes this one.
 */
package com.welravo.instavoice.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.respbeans.CallFrwdStatusResp;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DateTimeUtils;

public class RoamingBundleDetails extends BaseActivationActivity implements View.OnClickListener {

    /**
     * Home forwarding is supported for the number (is_home_supp), so a purchase is followed by the
     * forward activation request.
     */
    private boolean ussdSent = false;
    /**
     * Looked up from number in hideActionBar and may be null; in that case openLogin leaves every
     * bundle view as the layout defines it.
     */
    private BundlePack bundlePack;

    private AppCompatImageView logoImage;
    private AppCompatTextView titleText;
    private AppCompatTextView priceText;
    private AppCompatTextView validityText;
    /**
     * The only view whose clicks reach onClick; it is wired in updateVoipRegistrationIcon.
     */
    private AppCompatButton reachmeRoamingButton;

    /**
     * This screen ignores these base callbacks; the only server result it handles is the 181
     * message in handleEvent.
     */
    @Override
    void onActivationResult(boolean activationSuccessful, boolean isUnregisterFlow) {
        // No-op.
    }

    @Override
    protected void onNoUssdAvailable(boolean isUnregisterFlow) {
        // No-op.
    }

    @Override
    protected void handleSimState(boolean simLoaded) {
        // No-op.
    }

    @Override
    public void openHelpChat() {
        // No-op
    }


    /**
     * Shows a one-button dialog. The result and the choice to close wait until the user taps OK,
     * so the activity result set beforehand stays in force if the dialog is dismissed some other
     * way.
     */
    private void showResultDialog(final String message, boolean success, boolean finish) {
        AlertDialog.Builder alertDialog = createAlertBuilder();
        alertDialog.setMessage(message);
        final boolean isSuccess = success;
        final boolean isFinish = finish;
        // Setting Positive Button
        alertDialog.setPositiveButton(getString(R.string.okay),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A success sets RESULT_OK and a failure sets RESULT_CANCELED, replacing
                        // whatever handleEvent set. With finish false the user stays on this
                        // screen and can try again.
                        if(isSuccess)
                            setResult(RESULT_OK);
                        else
                            setResult(RESULT_CANCELED);
                        if(isFinish)
                            finish();
                    }
                });

        // Showing Alert Message
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Builds the price as two 1.5x-sized spans: the currency symbol plus a space in red, then the
     * amount in black. For example, symbol "$" and price 4.5 give "$ " followed by "4.50".
     */
    private static SpannableStringBuilder buildPriceText(BundlePack packToUse) {
        SpannableStringBuilder packCostSpan = new SpannableStringBuilder();
        final String currencySymbol = packToUse.getCurrency_sym() + " ";
        SpannableString currencySpann = new SpannableString(currencySymbol);
        currencySpann.setSpan(new ForegroundColorSpan(Color.RED), 0, currencySymbol.length(),
                0);
        currencySpann.setSpan(new RelativeSizeSpan(1.5f), 0, currencySymbol.length(),
                0);
        packCostSpan.append(currencySpann);

        // The price is cast to float and given two decimals in the default locale, so the decimal
        // separator can be a comma in some locales.
        final String totalChargeCost = String.format("%.2f", (float) packToUse.getPrice());
        SpannableString actualRateSpann = new SpannableString(totalChargeCost);
        actualRateSpann.setSpan(new ForegroundColorSpan(Color.BLACK), 0, totalChargeCost.length(),
                0);
        actualRateSpann.setSpan(new RelativeSizeSpan(1.5f), 0, totalChargeCost.length(),
                0);
        packCostSpan.append(actualRateSpann);

        return packCostSpan;

    }

    /**
     * Must run before openLogin because it sets number and then looks up bundlePack from it.
     * Without a phone_num extra, number keeps the value the base activity already holds.
     */
    private void hideActionBar() {
        if (getIntent().hasExtra("phone_num"))
            number = getIntent().getStringExtra("phone_num");
        bundlePack = CarrierDataManager.getBundlePackByMsisdn(number);

        if (getIntent().hasExtra("is_home_supp")) {
            // A missing extra leaves ussdSent false, so the button falls back to international
            // deactivation.
            ussdSent = getIntent().getExtras().getBoolean("is_home_supp", false);
        }
        if (getIntent().hasExtra("key_onboarding_flow"))
            onboardingFlow = getIntent().getExtras().getBoolean("key_onboarding_flow", false);
        getIntent().getBooleanExtra("isFromSettings", false);
        onboardingFlow = getIntent().getBooleanExtra("key_onboarding_flow", false);

    }


    /**
     * Only binds the bundle views and sets the click listener. It must run before openLogin, which
     * writes into logoImage, titleText, priceText and validityText.
     */
    private void updateVoipRegistrationIcon() {
        AppCompatImageView mIcon = (AppCompatImageView) findViewById(R.id.green_check);
        AppCompatTextView bundlePurchaseCompletionTxt = (AppCompatTextView) findViewById(R.id.bundel_purchase_completion_txt);
        logoImage = (AppCompatImageView) findViewById(R.id.bundle_logo);
        titleText = (AppCompatTextView) findViewById(R.id.bundle_title);
        priceText = (AppCompatTextView) findViewById(R.id.bundle_price);
        validityText = (AppCompatTextView) findViewById(R.id.bundle_validity);
        reachmeRoamingButton = (AppCompatButton) findViewById(R.id.detect_reachme_roaming);
        reachmeRoamingButton.setOnClickListener(this);
    }

    private void openMyChannels() {

        // The target screen gets the primary phone item, not the number shown here.
        Intent i = new Intent(WelravoApp.getAppContext(),
                SettingsPhoneDetailedActivity.class);
        i.putExtra("key_phone_number_item", Common.getPrimaryPhoneItem(WelravoApp.getAppContext()));
        // SINGLE_TOP reuses an existing instance if it is already at the top, instead of stacking
        // a second one.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);

        finish();
    }

    private void openLogin() {
        // Sets RESULT_OK as soon as a pack is found, even before any action is taken.
        if (null != bundlePack) {
            setResult(RESULT_OK);

            // The logo is loaded only when a URL is present; otherwise the layout's image stays in
            // place.
            if (!TextUtils.isEmpty(bundlePack.getLogo_url()))
                Glide.with(this).load(bundlePack.getLogo_url()).into(logoImage);
            titleText.setText(bundlePack.getBundle_name());
            // Paid packs show the styled currency and amount. Free packs show the "free" label as
            // a small white badge on an accent background.
            if (bundlePack.isPurchase_required()) {
                priceText.setText(buildPriceText(bundlePack),
                        TextView.BufferType.SPANNABLE);
            } else {
                // setBackground needs API 16 or higher; older releases only have
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    priceText.setBackground(Common.loadDrawable(this, R.drawable.accent_color_rounded_gs_bg));
                } else {
                    priceText.setBackgroundDrawable(Common.loadDrawable(this, R.drawable.accent_color_rounded_gs_bg));
                }
                priceText.setText(getString(R.string.free));
                priceText.setTextSize(10f);
                priceText.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
            // Expiring packs show "valid until" followed by the formatted expiry date. Other packs
            // show the until-deactivated text.
            if (bundlePack.isIs_expiring())
                validityText.setText(getString(R.string.valid_until) + " " + DateTimeUtils.getFormattedDate(bundlePack.getExpiry_dt_long()));
            else
                validityText.setText(getString(R.string.valid_till_deacti));
        }
    }

    @Override
    protected void setupViews(Bundle bundle) {
        // The layout must be set before the toolbar and before the lookups in
        // updateVoipRegistrationIcon.
        setContentView(R.layout.bundle_purchase_roaming_layout);
        setupToolbar(getString(R.string.reachme_roaming_title));
        hideActionBar();
        updateVoipRegistrationIcon();
        openLogin();
    }

    @Override
    public void onBackPressed() {
        // After the base back handling, it always moves to the phone settings screen and finishes
        // this activity.
        super.onBackPressed();
        openMyChannels();
    }

    /**
     * Forward activation is requested only when ussdSent is set from the is_home_supp extra.
     * Otherwise international forwarding is turned off through the server.
     */
    @Override
    public void onClick(View v) {
        if (ussdSent) {
            requestForwardActivation("H", true);
        } else {
            deactivateUssd("I");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings_activation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int i = item.getItemId();
        // The toolbar home item goes through onBackPressed, so it also ends on the phone settings
        // screen.
        if (i == android.R.id.home) {
            onBackPressed();
        } else if (i == R.id.menu_settings_help) {
            openSupportChat();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleEvent(Message msg) {
        switch (msg.what) {
            // For this message, arg1 is checked through checkResponse and obj is cast to
            // CallFrwdStatusResp. Any other message goes to the base handler.
            case 181:
                dismissProgress();
                // OK is set up front; every failure path below replaces it with RESULT_CANCELED.
                setResult(RESULT_OK);
                if (checkResponse(msg.arg1)) {
                    CallFrwdStatusResp resp = (CallFrwdStatusResp) msg.obj;
                    if (resp != null && resp.isStatusOkay()) {
                        resp = (CallFrwdStatusResp) msg.obj;
                        if (resp != null && resp.isStatusOkay()) {
                            setResult(RESULT_OK);
                            LineSettings sett = PhoneSettingsCache.getInstance().getSettings(number);
                            // Success is judged from the cached line settings, not from the
                            // response alone. If no roaming remains active, the success dialog
                            // closes the screen. If the settings are missing or roaming is still
                            // active, it counts as a failure.
                            if (null != sett && !sett.isAnyRoamingActive()) {
                                showResultDialog(getString(R.string.deacti_success), true, true);
                            } else {
                                setResult(RESULT_CANCELED);
                                // The failure text depends on which request was sent: switching to
                                // home when ussdSent is true, roaming deactivation otherwise.
                                if (ussdSent) {
                                    showResultDialog(getString(R.string.switch_to_home_failed), false, false);
                                } else {
                                    showResultDialog(getString(R.string.roaming_dectivation_failed), false, false);
                                }
                            }
                        } else {
                            if (ussdSent) {
                                showResultDialog(getString(R.string.switch_to_home_failed), true, false);
                            } else {
                                showResultDialog(getString(R.string.roaming_dectivation_failed), true, false);
                            }
                        }
                    } else {
                        setResult(RESULT_CANCELED);
                        if (ussdSent) {
                            showResultDialog(getString(R.string.switch_to_home_failed), false, false);
                        } else {
                            showResultDialog(getString(R.string.roaming_dectivation_failed), false, false);
                        }
                    }
                } else {
                    // A failed response check shows a retry toast instead of a dialog, and the
                    // screen stays open.
                    setResult(RESULT_CANCELED);
                    showToast(getString(R.string.something_wrong_retry), Gravity.TOP, false, Toast.LENGTH_LONG);
                }
                break;

            default:
                // Messages this screen does not handle are passed on to the base activity.
                super.handleEvent(msg);
        }
    }

}
