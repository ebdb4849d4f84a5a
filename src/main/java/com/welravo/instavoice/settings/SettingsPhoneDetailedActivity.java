/*
 * Shows and manages the settings of one phone number: it reads a PhoneNumberItem from the
 * launching intent, keeps a clone of it as a baseline, binds the views, and draws activation cards
 * chosen from the item's flags. setupViews must run openAboutApp, openHowToDeactivate and
 * clearLocalData in that order and then refreshState(true), because each step needs the item or
 * the link text set by the step before it. Card taps, buttons and menu items open other screens
 * for a result. onActivityResult and the engine replies in handleEvent copy cached LineSettings
 * back onto numberItem through openLogin and redraw through refreshState. onBackPressed compares
 * the item with its clone to report whether anything changed.
 */
package com.welravo.instavoice.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestBuilder;
import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.CallRatesActivity;
import com.welravo.instavoice.ContentInfoActivity;
import com.welravo.instavoice.EditDetailsActivity;
import com.welravo.instavoice.HowToUseRMActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.OttBundleListActivity;
import com.welravo.instavoice.OttMissedExpiredAlertDialog;
import com.welravo.instavoice.OttRoamingActivationActivity;
import com.welravo.instavoice.OttVoiceMailActivationActivity;
import com.welravo.instavoice.Personalisation;
import com.welravo.instavoice.R;
import com.welravo.instavoice.SelectCarrierActivity;
import com.welravo.instavoice.SelectOperatorActivity;
import com.welravo.instavoice.VirtualNumMultiPlansActivity;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.analytics.AnalyticsManager;
import com.welravo.instavoice.appcore.CarrierHelper;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.CallSummaryBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.respbeans.BundleStatusResp;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.respbeans.ManageUserContactsResponse;
import com.welravo.instavoice.respbeans.RMCallSummRespBean;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.settings.carrier.PhoneNumberActions;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.carrier.RoamingUtils;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CustomTabsLauncher;
import com.welravo.instavoice.utility.DateTimeUtils;
import com.welravo.instavoice.utility.RuntimePermissionHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in instance fields shared by the flows below. numberItem is the one object they
 * all read and mutate, so most methods dereference it without a check and rely on setupViews
 * having found it in the intent.
 */
public class SettingsPhoneDetailedActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SettingsPhoneDetailedActivity.class.getSimpleName();

    private AppCompatTextView titleText;
    private AppCompatTextView carrierInfoText;
    private AppCompatTextView subtitleText;
    private AppCompatTextView missedCallCountText;
    private AppCompatTextView voicemailCountText;
    private AppCompatTextView carrierActivationHeadline;
    private AppCompatButton unlinkButton;
    private AppCompatButton continueButton;
    private AppCompatButton howToUseButton;
    private AppCompatButton cancelSubsButton;
    private AppCompatButton bundlePackInfoButton;
    private AppCompatTextView noOfDaysText;
    private AppCompatImageButton editButton;
    private CardView usageSummaryCard;
    private Button carrierButton;
    private ViewGroup phoneRoot;
    private ViewGroup phoneBgRoot;
    private ViewGroup flagRoot;
    private AppCompatImageView flagImage;
    private CoordinatorLayout coordinatorLayout;
    private ViewGroup carrierActivationRoot;
    private ViewGroup carrierActivationList;
    private LinearLayout infoWrapper;
    private CustomTabsLauncher linkOpener;
    /**
     * Link text for numbers that are forwarded or not linked. openHowToDeactivate builds it and
     * clearLocalData copies it into carrierInfoText; null leaves that text empty.
     */
    private Spannable learnMoreText;
    /**
     * Working copy of the number on screen. openLogin overwrites its flags from
     * PhoneSettingsCache, child screens receive it as a parcelable extra, and onBackPressed sets
     * it to null, after which refreshContent and onActivityResult return early.
     */
    private PhoneNumberItem numberItem;
    /**
     * Clone taken when the item is loaded. onBackPressed uses it to decide the result, and the
     * change-tracking branch of refreshContent compares against its country name; it stays null
     * when cloning throws.
     */
    private PhoneNumberItem originalPhoneNumberItem;
    private ViewGroup rmNotSupportedContainer;
    private CardView notSupportedCard1;
    private CardView notSupportedCard2;
    private AppCompatTextView notSupportedCard2Subtitle;
    /**
     * True when the intent asks for the onboarding variant. It picks the title and the menu,
     * decides whether the continue button may show and whether carrier lookups start on their own,
     * and sets the isFromSettings and issubsettings extras sent to child screens.
     */
    private boolean onboardingFlow = false;
    /**
     * Set only by applyCarrierDefaults when more than one primary number exists.
     * openCarrierSelection then uses SelectCarrierActivity even for country code "091" and
     * forwards the flag as MCCMNCBASED.
     */
    private boolean mccmncBased = false;
    /**
     * Set to "d" right before a delete request goes out; the reply to event 143 closes the screen
     * only while this still equals "d".
     */
    private String pendingAction = null;
    /**
     * Read from the ISLINKNUM extra. It shows the linked-successfully snackbar and makes
     * onBackPressed return RESULT_OK even when the item is unchanged.
     */
    private boolean isLinkNumber = false;
    private RelativeLayout bundleInfoLayout;
    private AppCompatTextView bundleValidityText;
    /**
     * Both flags are taken from the primary number in refreshContent and decide whether the two
     * not-supported promo cards stay visible; false hides the matching card.
     */
    private boolean isReachMeOutCallAllowed = false;
    private boolean isReachMeNumberAllowed = false;
    /**
     * Last bundle pack looked up for this number. Several methods, and CardViewHolder.bind as
     * well, overwrite it with a fresh lookup from CarrierDataManager, so its value depends on
     * which ran last.
     */
    public BundlePack bundlePack = null;
    /**
     * Created lazily by openRoamingFlow and released by openVoiceMailActivation, which nulls it so
     * the next request builds a new dialog.
     */
    private ProgressDialog progressDialog = null;

    public SettingsPhoneDetailedActivity() {
        // The handler instance is created but not kept
        new PermissionResultHandler();
    }

    /**
     * Binds every view and wires the listeners. It starts with updateTitle, which reads
     * numberItem, so it has to run after openAboutApp has loaded the item. It ends with
     * refreshBundleInfo(true), which may queue a bundle status request.
     */
    private void clearLocalData() {
        updateTitle();
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        flagRoot = findViewById(R.id.layout_phone_detail_flag_root);
        phoneRoot = findViewById(R.id.layout_phone_root);
        phoneBgRoot = findViewById(R.id.layout_phone_bg_root);
        carrierButton = findViewById(R.id.btn_phone_detail_carrier);
        flagImage = findViewById(R.id.iv_phone_detail_flag);
        editButton = findViewById(R.id.ib_phone_detail_edit);
        titleText = findViewById(R.id.tv_phone_detail_title);
        subtitleText = findViewById(R.id.tv_phone_detail_subtitle);
        carrierButton = findViewById(R.id.btn_phone_detail_carrier);
        usageSummaryCard = findViewById(R.id.card_usage_summary);
        missedCallCountText = findViewById(R.id.tv_usage_summary_count_missed_call);
        voicemailCountText = findViewById(R.id.tv_usage_summary_count_voicemail);
        carrierActivationRoot = findViewById(R.id.layout_carrier_activation_root);
        carrierActivationList = findViewById(R.id.layout_carrier_activation_list);
        carrierActivationHeadline = findViewById(R.id.tv_carrier_activation_headline);
        AppCompatTextView carrierActivationInfo = findViewById(R.id.tv_carrier_activation_info);
        unlinkButton = findViewById(R.id.btn_carrier_activation_unlink);
        AppCompatButton carrierActivationSupport = findViewById(R.id.btn_carrier_activation_support);
        howToUseButton = findViewById(R.id.btn_how_to_use_link);
        infoWrapper = findViewById(R.id.info_wrapper);
        LinearLayout seeHowWrapper = findViewById(R.id.see_how_wrapper);
        findViewById(R.id.view_carrier_activation_info);
        continueButton = findViewById(R.id.btn_activation_continue);
        carrierInfoText = findViewById(R.id.tv_carrier_activation_info_irhnsupp);
        // The text is cleared first, so a missing learnMoreText leaves nothing stale in the view.
        carrierInfoText.setText("");
        if (learnMoreText != null)
            carrierInfoText.setText(learnMoreText);

        noOfDaysText = findViewById(R.id.no_of_days);
        // The usage period label is built with a fixed value of 30.
        noOfDaysText.setText(getString(R.string.last_days, String.valueOf(30)));
        rmNotSupportedContainer = findViewById(R.id.container_rm_not_supported);
        notSupportedCard1 = findViewById(R.id.card1_rm_not_supported);
        notSupportedCard2 = findViewById(R.id.card2_rm_not_supported);
        notSupportedCard2Subtitle = findViewById(R.id.tv_subtitle_card2_rm_not_supported);
        String emojiStr = getString(R.string.wifi_or_mobile);
        // Builds the second promo card's subtitle with its wifi_or_mobile part styled black and no
        // click handler attached.
        notSupportedCard2Subtitle.setText(Common.createLinkSpan(this, getString(R.string.rm_not_supported_card2_subtitle), emojiStr, R.color.black, null));

        // Card one opens the multi-plan screen and card two opens call rates. openHelpChat or
        // showCards hides either one later when the primary number lacks the matching flag.
        notSupportedCard1.setOnClickListener(multiPlansListener);
        notSupportedCard2.setOnClickListener(callRatesListener);
        cancelSubsButton = findViewById(R.id.btn_carrier_cancel_subs);

        titleText.setSelected(true);
        bundleInfoLayout = findViewById(R.id.bundle_info_layout);
        bundlePackInfoButton = findViewById(R.id.bundle_pack_info_btn);
        bundleValidityText = findViewById(R.id.bundle_pack_validity_desc_tv);
        bundlePackInfoButton.setOnClickListener(this);
        // Draws a white rounded 72dp square with a 50dp corner radius behind the flag image. The
        // dp values are converted to pixels for the current screen density.
        final float radius = Common.dpToPx(this, 50);
        final int width = (int) Common.dpToPx(this, 72);
        final int height = (int) Common.dpToPx(this, 72);
        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setSize(width, height);
        gradientDrawable.setColor(ContextCompat.getColor(this, android.R.color.white));
        // View.setBackground exists from API 16; older devices get the same drawable through the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            flagRoot.setBackground(gradientDrawable);
        } else {
            flagRoot.setBackgroundDrawable(gradientDrawable);
        }

        Common.setButtonDrawable(carrierButton, 1, R.drawable.ic_sim_dark_grey_24dp);
        editButton.setColorFilter(ContextCompat.getColor(this, R.color.default_icon));

        // Every one of these routes to onClick below, which switches on the view id.
        phoneRoot.setOnClickListener(this);
        carrierButton.setOnClickListener(this);
        unlinkButton.setOnClickListener(this);
        howToUseButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        cancelSubsButton.setOnClickListener(this);
        carrierActivationSupport.setOnClickListener(this);

        // Shown only when the screen was opened right after linking a number.
        if (isLinkNumber)
            showSnackbar(coordinatorLayout, getString(R.string.linked_num_successfully, numberItem.getPhoneNumber()));

        // Passing true lets refreshBundleInfo query bundle status for auto-renew or OTT-supported
        // numbers; the reply arrives as event 180.
        refreshBundleInfo(true);
    }

    /**
     * Opens a support chat for the number. Virtual numbers and unlinked numbers get the plain
     * chat, while linked numbers get a message prefilled from carrier data.
     */
    private void openActiveBundleDetails() {

        if (numberItem.isVirtual()) {
            openSupportChat();
        } else if (numberItem.isLinked()) {
            // The carrier stored for the number and the second flag from
            // Common.getCountryVoicemailFlags decide which of three messages is prefilled.
            CarrierHelper carrierHelper = new CarrierHelper();
            CarrierResp carrierResp = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(numberItem.getFormattedNumber());
            String e164Number = carrierHelper.getActivationInfo(carrierResp);
            boolean[] boolArray = Common.getCountryVoicemailFlags(numberItem.getFormattedNumber());
            // With activation info and the flag set, the message names the network and the USSD
            // value stored under acti_all. With only a known carrier and the flag, it names the
            // network alone. Otherwise the name argument is empty.
            if (!TextUtils.isEmpty(e164Number) && boolArray[1]) {
                String networkName = carrierHelper.getNetworkName(getApplicationContext(), numberItem.getFormattedNumber());
                String ussdStrCheck = carrierHelper.getUssdValue(carrierResp, "acti_all", this, true, numberItem.getFormattedNumber());
                String msg = getResources().getString(R.string.missed_call_gethelp_text, networkName, ussdStrCheck);
                startSupportChat(msg);
            } else if (carrierResp != null && boolArray[1]) {
                String msg = getResources().getString(R.string.settings_missedcall_help_messg, carrierResp.getNetwork_name());
                startSupportChat(msg);
            } else {
                String msg = getResources().getString(R.string.settings_missedcall_help_messg, "");
                startSupportChat(msg);
            }
        } else {
            openSupportChat();
        }
    }

    /**
     * Queues engine event 180 with the number as msisdn and passes the returned id to
     * checkResponse. handleEvent case 180 then matches the reply's purchase data against this
     * number.
     */
    private void resumeEngine() {

        ServiceRequest sr = new ServiceRequest();
        sr.msisdn = numberItem.getFormattedNumber();
        int event = Engine.getInstance().addEngineEvent(1, 180, sr);
        checkResponse(event);
    }

    /**
     * Hides the bundle panel and clears its validity text. It runs when a pack was deleted and
     * when a status reply holds no matching pack.
     */
    private void stopTaskListenerService() {

        bundleInfoLayout.setVisibility(View.GONE);
        bundleValidityText.setText("");
    }

    /**
     * Loads the launch extras. Without the key_phone_number_item extra the screen returns
     * RESULT_CANCELED and finishes, leaving numberItem null so setupViews stops.
     */
    private void openAboutApp() {

        if (getIntent().hasExtra("key_onboarding_flow")) {
            onboardingFlow = getIntent().getExtras().getBoolean("key_onboarding_flow", false);
        }

        if (getIntent().hasExtra("key_phone_number_item")) {

            Bundle bundle = getIntent().getExtras();
            String key = "key_phone_number_item";
            numberItem = bundle.getParcelable(key);
            // Reloads the per-line settings cache so that later openLogin calls read current
            // values.
            PhoneSettingsCache.getInstance().reload();
            PhoneNumberItem item = Common.getDefaultPhoneNumber(WelravoApp.getAppContext());
            Log.e(TAG, "item 2 ----------------> " + item.isHome());
            // The link flag comes from the same extras bundle as the item.
            isLinkNumber = bundle.getBoolean("ISLINKNUM", false);
            // The clone is the baseline for change detection; any failure is printed and leaves
            // originalPhoneNumberItem null.
            try {
                originalPhoneNumberItem = (PhoneNumberItem) numberItem.clone();
            } catch (CloneNotSupportedException | ClassCastException | NullPointerException e) {
                e.printStackTrace();
            }

        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Queues engine event 170 for the number. handleEvent case 170 turns the reply into cached
     * call counts and redisplays them.
     */
    private void openActivationFlow() {

        ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.phone = numberItem.getFormattedNumber();
        Engine.getInstance().addEngineEvent(1, 170, serviceRequest);
    }

    /**
     * Returns the distinct country_code values from the configured calling-rates JSON in
     * first-seen order. For [{"country_code":"IN"},{"country_code":"US"},{"country_code":"IN"}]
     * the result is [IN, US]. An empty config gives an empty list, and a parse error keeps
     * whatever was collected before it.
     */
    private ArrayList<String> openCallRates() {

        ArrayList<String> countries = new ArrayList<String>();
        String callingRates = Engine.getInstance().getConfigurationReader().getCallingRatesJson();
        if (!TextUtils.isEmpty(callingRates)) {
            try {
                JSONArray jsonarray = new JSONArray(callingRates);
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    String iso2code = jsonobject.getString("country_code");
                    // The contains check keeps repeated country codes out of the list.
                    if (!countries.contains(iso2code))
                        countries.add(iso2code);
                }
            } catch (JSONException exe) {
                exe.printStackTrace();
            }
        }
        // requestCarrierList sends this list only when it holds more than one code.
        return countries;
    }

    /**
     * Builds the card shown for virtual numbers. Country code "som" swaps in its own subtitle and
     * icon, and tapping the card opens call rates with finish_and_close set.
     */
    private SettingsCard openDeactivationFlow() {

        String cardSubtitle = getString(R.string.reachme_number_card_subtitle);
        int drawable = R.drawable.ic_logo;
        if(numberItem.getCountryCode().equalsIgnoreCase("som")){
            cardSubtitle = getString(R.string.reachme_number_somtel_subtitle);
            drawable = R.drawable.small;
        }
        // This picks the String-title constructor, so hasLinks ends up false. The card is marked
        // completed, activatable and active with no indicator, and isOtherCarrier takes
        // numberItem.isVirtual().
        final SettingsCard countrySwitchCard = new SettingsCard(drawable,
                getString(R.string.reachme_number_card_title), null,
                cardSubtitle, true, true, true, false,
                numberItem.isVirtual(), false, new CardAction() {
            @Override
            public void run() {

                Intent intent = new Intent(SettingsPhoneDetailedActivity.this, CallRatesActivity.class);
                intent.putExtra("finish_and_close", true);
                startActivity(intent);
            }
        });
        return countrySwitchCard;
    }

    /**
     * Decides which cards describe the number and shows them, together with the headline, the
     * not-supported panel and the continue button.
     */
    private void openHelpChat() {

        List<SettingsCard> cards = new ArrayList<>();
        boolean hasCards = false;

        // With no item nothing is drawn and the continue button keeps its current state.
        if (numberItem != null) {

            // A non-virtual number gets at most one card: home roaming when isVoicemail is set,
            // otherwise the voicemail and missed-call card when it is linked. With neither, the
            // list stays empty and the error-card branch below runs.
            if (!numberItem.isVirtual()) {

                if (numberItem.isVoicemail()) {
                    // Arguments map isPending to completed, isVoicemail to activatable and
                    // isActivated to active.
                    SettingsCard homeRoamingCard = buildHomeRoamingCard(numberItem.isPending(),
                            numberItem.isVoicemail(), numberItem.isActivated(), false);
                    cards.add(homeRoamingCard);
                } else if (numberItem.isLinked()) {
                    // Arguments map isPending to completed, isLinked to activatable and
                    // isInternational to active.
                    SettingsCard vmmcCard = buildVmmcCard(numberItem.isPending(),
                            numberItem.isLinked(), numberItem.isInternational(), false);
                    cards.add(vmmcCard);
                }
            } else {
                SettingsCard reachmeCard = openDeactivationFlow();
                cards.add(reachmeCard);
            }

            // With a card present the explanatory views are hidden, and the headline shows only
            // for non-virtual numbers.
            if (cards.size() > 0) {

                if ( !numberItem.isVirtual())
                    carrierActivationHeadline.setVisibility(View.VISIBLE);

                carrierInfoText.setVisibility(View.GONE);
                rmNotSupportedContainer.setVisibility(View.GONE);
                infoWrapper.setVisibility(View.GONE);
                if (numberItem.isVirtual())
                    infoWrapper.setVisibility(View.GONE);
                // Here the continue button follows isPending. During onboarding, for example, a
                // pending number shows it and a non-pending one hides it.
                hasCards = numberItem.isPending();

            } else {

                // Without a regular card, an error card is chosen by comparing the display country
                // name, ignoring case, with the placeholder labels that loadCarrierInfo and
                // carrier selection store.
                SettingsCard settingsCard = null;
                String countryName = numberItem.getDisplayCountryName();
                String verifyCode = numberItem.getVerifyCode();
                if (getString(R.string.carrier_not_listed).equalsIgnoreCase(countryName)) {

                    hasCards = false;
                    // When no verify code exists, a fixed handle replaces the carrier name in the
                    // message.
                    settingsCard = showToastMessage(getString(R.string.both_carrier_not_supported_card_title,
                            numberItem.getCountryName(),
                            numberItem.getCountryName(),
                            (TextUtils.isEmpty(verifyCode) ? "examplecorp" : numberItem.getCarrier())));

                } else if (getString(R.string.carrier_not_supported).equalsIgnoreCase(countryName)) {

                    // Unlike the not-listed and not-selected cases, the not-supported case lets
                    // the continue button show during onboarding.
                    hasCards = true;
                    settingsCard = buildCarrierCard(getString(R.string.carrier_not_supported_card_title, "", "", ""), null, false);

                } else if (getString(R.string.country_not_support).equalsIgnoreCase(countryName)) {

                    hasCards = true;
                    // The country-not-supported card names the network and gets a contact-support
                    // link through buildSupportCard.
                    settingsCard = buildSupportCard(getString(R.string.country_not_supported_card_title, numberItem.getNetworkName()), null);
                } else if (getString(R.string.carrier_not_selected_msg).equalsIgnoreCase(countryName)) {

                    hasCards = false;
                    settingsCard = showToastMessage(getString(R.string.both_carrier_not_supported_card_title,
                            numberItem.getCountryName(),
                            numberItem.getCountryName(),
                            (TextUtils.isEmpty(verifyCode) ? "examplecorp" : numberItem.getCarrier())));
                } else if (!numberItem.isPrimary() && !numberItem.isLinked()) {

                    // Secondary numbers that are not linked get their own message. This check runs
                    // before the final fallback, so primary or linked numbers fall through to the
                    // generic text.
                    hasCards = true;
                    settingsCard = showToastMessage(getString(R.string.secondary_number_voicemail_not_supported,
                            numberItem.getCountryName(),
                            numberItem.getCountryName(),
                            (TextUtils.isEmpty(verifyCode) ? "examplecorp" : numberItem.getCarrier())));

                } else {

                    hasCards = true;
                    settingsCard = showToastMessage(getString(R.string.both_carrier_not_supported_card_title,
                            numberItem.getCountryName(),
                            numberItem.getCountryName(),
                            (TextUtils.isEmpty(verifyCode) ? "examplecorp" : numberItem.getCarrier())));
                }
                // Each branch above assigns exactly one error card, so one card is added here.
                cards.add(settingsCard);

                // The not-supported panel replaces the headline, and each promo card stays only
                // when the matching flag of the primary number is set.
                carrierActivationHeadline.setVisibility(View.GONE);
                carrierInfoText.setVisibility(View.GONE);
                rmNotSupportedContainer.setVisibility(View.VISIBLE);
                if (!isReachMeOutCallAllowed)
                    notSupportedCard2.setVisibility(View.GONE);

                if (!isReachMeNumberAllowed)
                    notSupportedCard1.setVisibility(View.GONE);
                infoWrapper.setVisibility(View.GONE);
            }

            // Continue appears only during onboarding and only when the branch above set hasCards.
            if (onboardingFlow && hasCards) {
                continueButton.setVisibility(View.VISIBLE);
            } else {
                continueButton.setVisibility(View.GONE);
            }
            // An empty array would make showCards switch to the not-supported state.
            showCards(cards.toArray(new SettingsCard[0]));
        }
    }

    /**
     * Creates the link opener, which onDestroy releases, caches the bundle pack for the number and
     * builds learnMoreText. It must run before clearLocalData, which copies that text into the
     * view.
     */
    private void openHowToDeactivate() {

        linkOpener = new CustomTabsLauncher(this, Common.getPrimaryColor(this));
        bundlePack = CarrierDataManager.getBundlePackByMsisdn(numberItem.getFormattedNumber());

        // Forwarded or unlinked numbers get the info text with a learn-more link; linked,
        // non-forwarded numbers get none.
        if (numberItem == null || numberItem.isForwarded()
                || !numberItem.isLinked()) {
            learnMoreText = Common.createLinkSpan(this, getString(R.string.msg_international_home_not_support), getString(R.string.learn_more), R.color.blue3, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linkOpener != null) {
                        linkOpener.openUrl("https://support.example/");
                    }
                }
            });
        } else {
            learnMoreText = null;
        }
    }

    /**
     * Opens the active bundle details screen, OTT or regular according to Common.isOttSupported,
     * with request code 14 so onActivityResult reloads the pack afterwards.
     */
    private void inviteFriends() {

        Intent intent;
        if (Common.isOttSupported(numberItem.getFormattedNumber())) {
            intent = new Intent(this, OttActiveBundleDetailsActivity.class);
        } else {
            intent = new Intent(this, ActiveBundleDetailsActivity.class);
        }
        // When isUnread is set, the item's own pack is sent; otherwise the pack cached on this
        // activity is sent.
        if (numberItem.isUnread())
            intent.putExtra("local_bundle", numberItem.getBundlePack());
        else
            intent.putExtra("local_bundle", bundlePack);

        intent.putExtra("phone_num", numberItem.getFormattedNumber());
        intent.putExtra("is_home_supp", numberItem.isVoicemail());
        intent.putExtra("iso_country_code", numberItem.getCountryCode());
        intent.putExtra("is_intl_acti", numberItem.isHome());
        intent.putExtra("key_onboarding_flow", onboardingFlow);

        intent.putExtra("iso_country_code", numberItem.getCountryCode());
        intent.putExtra("key_phone_number_item", numberItem);
        startActivityForResult(intent, 14);
    }

    /**
     * Opens the bundle list for a purchase, passing the item's flags and the item itself; request
     * code 14 reloads the pack on return.
     */
    private void rateUs() {

        Intent intent = new Intent(this, BundlesListActivity.class);
        intent.putExtra("key_onboarding_flow", onboardingFlow);
        intent.putExtra("is_intl_acti", numberItem.isHome());
        intent.putExtra("is_bundle_purchased", numberItem.isUnread());
        intent.putExtra("is_home_supp", numberItem.isVoicemail());
        intent.putExtra("phone_num", numberItem.getFormattedNumber());
        intent.putExtra("iso_country_code", numberItem.getCountryCode());
        intent.putExtra("carrier_name", numberItem.getCountryName());
        intent.putExtra("key_phone_number_item", numberItem);
        startActivityForResult(intent, 14);
    }

    /**
     * Opens roaming bundle details, OTT or regular, with request code 14.
     */
    private void testService() {

        Intent intent;
        if (Common.isOttSupported(numberItem.getFormattedNumber())) {
            intent = new Intent(this, OttRoamingBundleDetails.class);
        } else {
            intent = new Intent(this, RoamingBundleDetails.class);
        }
        intent.putExtra("is_intl_acti", numberItem.isHome());
        intent.putExtra("is_bundle_purchased", numberItem.isUnread());
        intent.putExtra("is_home_supp", numberItem.isVoicemail());
        intent.putExtra("phone_num", numberItem.getFormattedNumber());
        intent.putExtra("carrier_name", numberItem.getCountryName());
        intent.putExtra("iso_country_code", numberItem.getCountryCode());

        // Outside onboarding the child screen is told it came from settings; during onboarding
        // both of those flags are false.
        if (onboardingFlow) {
            intent.putExtra("key_onboarding_flow", onboardingFlow);
            intent.putExtra("isFromSettings", false);
            intent.putExtra("issubsettings", false);
            startActivityForResult(intent, 14);
        } else {
            intent.putExtra("key_onboarding_flow", onboardingFlow);
            intent.putExtra("isFromSettings", true);
            intent.putExtra("issubsettings", true);
            startActivityForResult(intent, 14);
        }
    }

    /**
     * Opens the OTT roaming activation screen with only the number and the flow flags, for request
     * code 14.
     */
    private void openZambiaActivation() {

        Intent intent = new Intent(this, OttRoamingActivationActivity.class);

        intent.putExtra("phone_num", numberItem.getFormattedNumber());

        if (onboardingFlow) {
            intent.putExtra("key_onboarding_flow", onboardingFlow);
            intent.putExtra("isFromSettings", false);
            intent.putExtra("issubsettings", false);
        } else {
            intent.putExtra("key_onboarding_flow", onboardingFlow);
            intent.putExtra("isFromSettings", true);
            intent.putExtra("issubsettings", true);
        }
        startActivityForResult(intent, 14);
    }

    /**
     * Opens the details screen for an expired OTT bundle with the item and its flags, for request
     * code 14.
     */
    private void hideActionBar() {

        Intent intent = new Intent(this, OttRoamingBundleDetailsExpired.class);
        intent.putExtra("item", numberItem);
        intent.putExtra("number", numberItem.getFormattedNumber());
        intent.putExtra("is_intl_acti", numberItem.isHome());
        intent.putExtra("is_bundle_purchased", numberItem.isUnread());
        intent.putExtra("is_home_supp", numberItem.isVoicemail());
        intent.putExtra("phone_num", numberItem.getFormattedNumber());
        intent.putExtra("carrier_name", numberItem.getCountryName());
        intent.putExtra("iso_country_code", numberItem.getCountryCode());

        if (onboardingFlow) {
            intent.putExtra("key_onboarding_flow", onboardingFlow);
            intent.putExtra("isFromSettings", false);
            intent.putExtra("issubsettings", false);
            startActivityForResult(intent, 14);
        } else {
            intent.putExtra("key_onboarding_flow", onboardingFlow);
            intent.putExtra("isFromSettings", true);
            intent.putExtra("issubsettings", true);
            startActivityForResult(intent, 14);
        }
    }

    /**
     * Opens the OTT bundle list for the item with request code 14, so a purchase made there
     * reloads the pack here.
     */
    private void updateVoipRegistrationIcon() {

        Intent intent = new Intent(this, OttBundleListActivity.class);
        intent.putExtra("item", numberItem);

        intent.putExtra("phone_num", numberItem.getFormattedNumber());
        if (onboardingFlow) {
            intent.putExtra("key_onboarding_flow", onboardingFlow);
            intent.putExtra("isFromSettings", false);
            intent.putExtra("issubsettings", false);
            startActivityForResult(intent, 14);
        } else {
            intent.putExtra("key_onboarding_flow", onboardingFlow);
            intent.putExtra("isFromSettings", true);
            intent.putExtra("issubsettings", true);
            startActivityForResult(intent, 14);
        }
    }

    /**
     * Stores the configured carrier and Common.samsungDeviceCache in the user settings and saves
     * them. Nothing happens when no settings object exists.
     */
    private void updateUserSettings() {

        UserSettingsBean userSettings = BaseActivity.getUserSettings();
        if (userSettings != null) {
            userSettings.setCarrier(Engine.getInstance().getConfigurationReader().getCarrier());
            userSettings.setCarrier_changed(Common.samsungDeviceCache);
            Engine.getInstance().getSettingsModel().saveUserSettings(userSettings);
        }
    }

    /**
     * Copies the cached LineSettings of this number onto numberItem's flags and returns true. When
     * the cache has no entry it returns false and leaves the item untouched. onActivityResult uses
     * the return value to decide whether to redraw.
     */
    private boolean openLogin() {

        LineSettings lineSettings = PhoneSettingsCache.getInstance().getSettings(numberItem.getFormattedNumber());
        if (lineSettings != null) {
            numberItem.setLinked(lineSettings.isRoamingVoicemail());
            numberItem.setForwarded(lineSettings.isRoamingIntl());
            numberItem.setVoicemail(lineSettings.isRoamingHome());
            numberItem.setInternational(lineSettings.isVoicemailActive());
            numberItem.setHome(lineSettings.isRoamingIntlActive());
            numberItem.setActivated(lineSettings.isRoamingHomeActive());
            numberItem.setTrial(lineSettings.isBundleHome());
            numberItem.setAutoRenew(lineSettings.isBundleIntl());
            numberItem.setNeedsActivation(lineSettings.isRoamingVoicemail());
            // Roaming, pinned and blocked feed the grey requested badges in CardViewHolder.bind.
            // They come from the cache's voicemail, intl and home flags, which onActivityResult
            // sets after an HLR request.
            numberItem.setRoaming(lineSettings.isVoicemail());
            numberItem.setPinned(lineSettings.isIntlFlag());
            numberItem.setBlocked(lineSettings.getHomeFlag());

            return true;
        }

        return false;
    }

    /**
     * Dismisses and discards the progress dialog; handleEvent calls this when the carrier list
     * reply, event 138, arrives.
     */
    private void openVoiceMailActivation() {

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Tries to settle the carrier without asking, and only when the device number is verified.
     * With two or more primary numbers it opens carrier selection in MCC/MNC mode. Otherwise it
     * saves Common.getCurrentCarrier for this number and redraws. It returns true in both of those
     * cases and false when the number is unverified or no current carrier exists.
     */
    private boolean applyCarrierDefaults() {

        boolean update = false;
        if (Common.isDeviceNumberVerified()) {

            update = true;
            int primaryCount = Common.getPrimaryCount();
            if (primaryCount > 1) {

                // mccmncBased has to be set before openCarrierSelection, which reads it to choose
                // the selection screen.
                mccmncBased = true;
                openCarrierSelection(false);
            } else {

                CarrierResp carrier = Common.getCurrentCarrier();
                if (carrier != null) {

                    // The carrier is saved first; then the item's carrier fields are rebuilt, the
                    // screen is redrawn and the user settings are persisted.
                    Engine.getInstance().getConfigurationReader().saveCarrier(carrier, numberItem.getFormattedNumber());
                    loadCarrierInfo();
                    refreshState(false);
                    updateUserSettings();
                } else {

                    // With no current carrier the caller falls back to its own handling.
                    update = false;
                }
            }
        }

        return update;
    }

    /**
     * Rebuilds the item's carrier name, subtitle and label from the carrier stored for the number,
     * then reloads the settings cache and reapplies it through openLogin.
     */
    private void loadCarrierInfo() {
        try {
            String number = numberItem.getFormattedNumber();
            CarrierResp carrier = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(number);
            String info = null;
            String countryName = carrier != null ? carrier.getNetwork_name() : null;
            String titleName = Common.getTitleName(number);
            boolean[] booleanArray = Common.getCountryVoicemailFlags(number);
            // When the second country flag is set but there is no network name, a placeholder
            // label goes into the name: carrier_not_supported for voicemail status 0 and
            // carrier_not_selected_msg for any other status. openHelpChat and refreshContent later
            // recognise these labels.
            if (booleanArray[1] && TextUtils.isEmpty(countryName)) {

                int voicemailStatus = Common.getVoicemailStatus(this, number);
                if (voicemailStatus == 0) {
                    countryName = getString(R.string.carrier_not_supported);
                } else {
                    countryName = getString(R.string.carrier_not_selected_msg);
                }
            }

            String json = carrier != null ? carrier.getUssd_string() : null;
            // The label is the add_acti_info value inside the carrier's USSD JSON; with no
            // carrier, json is null.
            info = Common.getJsonValue(json, "add_acti_info");
            numberItem.setCountryName(countryName);
            numberItem.setSubtitle(titleName);
            numberItem.setLabel(info);

            PhoneSettingsCache.getInstance().reload();
            openLogin();
        } catch (NullPointerException exe) {
            // A NullPointerException anywhere stops the update midway, so some fields may already
            // have changed.
            exe.printStackTrace();
        }
    }

    /**
     * Picks the toolbar title: one text for virtual numbers, another for numbers without any
     * route, and otherwise activate or setup depending on onboarding.
     */
    private void updateTitle() {

        String title = getString(R.string.reachme_setup);
        if (numberItem.isVirtual()) {
            title = getString(R.string.reach_me_num_small);
        } else if (!numberItem.hasAnyRoute()) {
            title = getString(R.string.reachme_feature);
        } else {
            if (onboardingFlow) {
                title = getString(R.string.activate_reachme);
            } else {
                title = getString(R.string.reachme_setup);
            }
        }
        setupToolbar(title, !onboardingFlow);
    }

    /**
     * Shows received missed-call and voicemail counts from the cached JSON for the number, under
     * the keys mc_cnt_r and vsms_cnt_r that handleEvent case 170 writes. A missing object or key
     * shows 0.
     */
    private void updateUsageSummary() {

        if (numberItem == null) return;
        JSONObject summaryJson = Common.getCachedJson(numberItem.getFormattedNumber());
        if (Engine.loggingEnabled)
            Log.d(TAG, "updateUsageSummary() of the selected Number : : : : " + summaryJson);
        try {
            String count = String.valueOf(0);

            // For example, {"mc_cnt_r":4} shows 4 missed calls and 0 voicemails.
            missedCallCountText.setText(summaryJson != null && summaryJson.has("mc_cnt_r") ? summaryJson.getString("mc_cnt_r") : count);

            voicemailCountText.setText(summaryJson != null && summaryJson.has("vsms_cnt_r") ? summaryJson.getString("vsms_cnt_r") : count);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a red error card with the given message. The String-title constructor sets hasLinks
     * false, and showExpire is true, so bind shows the share strip and bordered background instead
     * of action buttons.
     */
    private SettingsCard showToastMessage(String message) {

        final SettingsCard countrySwitchCard = new SettingsCard(R.drawable.ic_error_outline_red_24dp,
                message, null, "", false, false,
                false, false, numberItem.isVirtual(),
                true, new CardAction() {
            @Override
            public void run() {

                // The share text starts empty and is filled either from the verify code or from a
                // carrier-name template.
                String url = "";
                String verifyCode = numberItem.getVerifyCode();
                if (!TextUtils.isEmpty(verifyCode)) {
                    // The literal word handle in the template is replaced by the verify code.
                    url = getString(R.string.twitter_msg_handle).replace("handle", verifyCode);

                } else {

                    // The carrier name falls back to the item's country name field, which holds
                    // the network name in this class.
                    String carrier = "";
                    if (!TextUtils.isEmpty(numberItem.getCarrier())) {
                        carrier = numberItem.getCarrier();
                    } else if (!TextUtils.isEmpty(numberItem.getCountryName())) {
                        carrier = numberItem.getCountryName();
                    }
                    if (!TextUtils.isEmpty(carrier)) {
                        // %carrier in the template is replaced by the chosen name.
                        url = getString(R.string.twitter_msg).replace("%carrier", carrier);
                    } else {
                        Toast.makeText(WelravoApp.getAppContext(), "Please select carrier.", Toast.LENGTH_LONG).show();
                    }
                }
                Common.shareOnTwitter(SettingsPhoneDetailedActivity.this, url);
            }
        });

        return countrySwitchCard;
    }

    /**
     * Override that forwards to startVoiceMailActivation; openBundleAction calls it for linked
     * numbers without international activation.
     */
    @Override
    public void activateVoiceMail() {
        startVoiceMailActivation();
    }

    /**
     * Opens the OTT voicemail activation screen, marked as opened from settings and outside
     * onboarding, with request code 9. onActivityResult handles that result in the branch it
     * shares with codes 10 and 11.
     */
    @Override
    public void startVoiceMailActivation() {

        Intent vmmc = new Intent(this, OttVoiceMailActivationActivity.class);
        vmmc.putExtra("phone_num", numberItem.getFormattedNumber());
        vmmc.putExtra("rm_vm_act", true);
        vmmc.putExtra("key_onboarding_flow", false);
        vmmc.putExtra("isFromSettings", true);
        vmmc.putExtra("issubsettings", false);
        startActivityForResult(vmmc, 9);
    }

    /**
     * Opens the deactivation screen in unlink mode with request code 11. Nothing happens when the
     * item or its number is missing or empty.
     */
    public void closeDrawer() {

        if (numberItem != null && !TextUtils.isEmpty(numberItem.getFormattedNumber())) {
            Intent homeActi = new Intent(WelravoApp.getAppContext(), InternationalDeactivateActivity.class);
            homeActi.putExtra("number", numberItem.getFormattedNumber());
            homeActi.putExtra("carrier", numberItem.getCountryName());
            homeActi.putExtra("url", numberItem.getLabel());
            homeActi.putExtra("is_unlink_num", true);
            startActivityForResult(homeActi, 11);
        }
    }

    /**
     * Opens the activated screen when isHome is set and the activation screen otherwise, with
     * request code 11; the result sets activation flags from the cache.
     */
    public void connectToMqtt() {

        if (numberItem != null && !TextUtils.isEmpty(numberItem.getFormattedNumber())) {
            Intent mqttInternational = new Intent(WelravoApp.getAppContext(), numberItem.isHome() ? InternationalRoamingActivated.class : InternationalRoamingActivation.class);
            mqttInternational.putExtra("number", numberItem.getFormattedNumber());
            mqttInternational.putExtra("carrier", numberItem.getCountryName());
            mqttInternational.putExtra("url", numberItem.getLabel());
            mqttInternational.putExtra("is_home_activated", numberItem.isActivated());
            mqttInternational.putExtra("key_onboarding_flow", onboardingFlow);
            startActivityForResult(mqttInternational, 11);
        }
    }

    /**
     * Opens the activated voicemail screen with request code 9, marked as opened from settings.
     */
    public void showReachMeVoicemailActivated() {

        Intent vmmc = new Intent(this, ReachMeVoiceMailActivatedActivity.class);
        vmmc.putExtra("phone_num", numberItem.getFormattedNumber());
        vmmc.putExtra("rm_vm_act", true);
        vmmc.putExtra("isFromSettings", true);
        vmmc.putExtra("issubsettings", true);
        startActivityForResult(vmmc, 9);
    }

    /**
     * Applies the results of child screens. On RESULT_OK each request code updates numberItem, and
     * update decides whether refreshState(false) redraws at the end. Other result codes matter
     * only for carrier selection during onboarding.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {

            // A screen that has already gone back has no item left to update.
            if (numberItem == null) {
                return;
            }

            // Results coming back from the bundle list are handled like the bundle request
            if (requestCode == 10
                    && intent != null && intent.getBooleanExtra("FROM_BUNDLE_LIST", false)) {
                // Rewriting the code before the switch sends such a result into the pack-reload
                // branch.
                requestCode = 14;
            }

            boolean update = true;
            switch (requestCode) {
                // Voicemail, home and international activation results share this path; without an
                // intent or an actiType nothing is redrawn.
                case 9:
                case 10:
                case 11:
                    if (intent == null) {
                        update = false;
                        break;
                    }
                    String actiType = intent.getStringExtra("actiType");
                    boolean actiResult = intent.getBooleanExtra("actiResult", false);
                    boolean unLink = intent.getBooleanExtra("unLink", false);
                    boolean hlrRequested = intent.getBooleanExtra("HLRREQUESTED", false);
                    Log.d(TAG, "  onActivityResult ------------- " + actiType + "   " + actiResult + "  " + unLink);
                    if (TextUtils.isEmpty(actiType)) {
                        update = false;
                        break;
                    }

                    // This may be null when the cache has no entry for the number, and each use
                    // below checks for that.
                    LineSettings lineSettings = PhoneSettingsCache.getInstance().getSettings(numberItem.getFormattedNumber());

                    // When HLRREQUESTED is true, exactly one requested flag is set in the cache
                    // according to the request code: 9 sets voicemail, 10 the home flag and 11 the
                    // intl flag, and each clears the other two. openLogin then copies them to
                    // roaming, blocked and pinned, which bind shows as grey requested badges.
                    if (hlrRequested) {
                        showSnackbar(coordinatorLayout, getString(R.string.snk_bar_msg_requested, numberItem.getPhoneNumber()));

                        if (requestCode == 9 && lineSettings != null) {
                            lineSettings.setVoicemail(true);
                            lineSettings.setHomeFlag(false);
                            lineSettings.setIntlFlag(false);
                        }
                        if (requestCode == 10 && lineSettings != null) {
                            lineSettings.setHomeFlag(true);
                            lineSettings.setIntlFlag(false);
                            lineSettings.setVoicemail(false);
                        }

                        if (requestCode == 11 && lineSettings != null) {
                            lineSettings.setIntlFlag(true);
                            lineSettings.setVoicemail(false);
                            lineSettings.setHomeFlag(false);
                        }

                        openLogin();
                    }

                    // The three activation states are refreshed from the cache whether or not an
                    // HLR request happened.
                    if (lineSettings != null) {
                        numberItem.setActivated(lineSettings.isRoamingHomeActive());
                        numberItem.setHome(lineSettings.isRoamingIntlActive());
                        numberItem.setInternational(lineSettings.isVoicemailActive());
                    }

                    // The child screen asked for unlinking, so the progress dialog shows and the
                    // delete request goes out. Event 143 finishes the screen when the request
                    // succeeds.
                    if (unLink) {

                        String message = getResources().getString(R.string.settings_account_unlinking, numberItem.getPhoneNumber());
                        showProgress(message);
                        pendingAction = "d";
                        PhoneNumberActions.sendDeleteRequest(numberItem.getFormattedNumber());
                    }
                    break;

                // Carrier selection result. If no carrier is stored yet, selection opens again and
                // the method returns without redrawing.
                case 1:
                    CarrierResp carrier = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(numberItem.getFormattedNumber());
                    if (carrier == null) {
                        openCarrierSelection(false);
                        return;
                    }
                    // An empty network name keeps the previous country name.
                    if (!TextUtils.isEmpty(carrier.getNetwork_name())) {
                        numberItem.setCountryName(carrier.getNetwork_name());
                    }

                    String info = null;
                    info = Common.getJsonValue(carrier.getUssd_string(), "add_acti_info");
                    numberItem.setLabel(info);
                    // The carrier display name prefers carrier_name and falls back to
                    // network_name.
                    String carrierName = null;
                    if (carrier != null) {
                        if (!TextUtils.isEmpty(carrier.getCarrier_name())) {
                            carrierName = carrier.getCarrier_name();
                        } else {
                            carrierName = carrier.getNetwork_name();
                        }
                    }
                    numberItem.setCarrier(carrierName);
                    // The verify code comes from the USSD JSON under Common.keyCarrierName and
                    // drives the share text and labels on the cards.
                    numberItem.setVerifyCode(Common.getJsonValue(carrier.getUssd_string(), Common.keyCarrierName));
                    String value = Common.getJsonValue(carrier.getUssd_string(), "opr_act_info");
                    SpannableString spannableString = null;
                    if (!TextUtils.isEmpty(value)) {
                        spannableString = new SpannableString(value);
                    } else {
                        spannableString = Common.createLinkSpan(this, getString(R.string.new_eu_info), getString(R.string.learn_more), R.color.blue3, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (linkOpener != null) {
                                    linkOpener.openUrl("https://support.example/");
                                }
                            }
                        });
                    }

                    openLogin();
                    break;
                // Bundle screens report with code 14. If a pack now exists, it is stored on the
                // item, the panel is redrawn and update follows openLogin; without a pack nothing
                // is redrawn.
                case 14:
                    bundlePack = CarrierDataManager.getBundlePackByMsisdn(numberItem.getFormattedNumber());
                    if (bundlePack != null) {
                        numberItem.setActivatedFlag(bundlePack == null ? false : true);
                        numberItem.setBundlePack(bundlePack);
                        PhoneSettingsCache.getInstance().reload();
                        refreshBundleInfo(false);
                        update = openLogin();
                    } else
                        update = false;
                    break;
                // Edit details result. A returned name becomes the subtitle; without one, update
                // is set false. A returned carrier can set update again through openLogin, so an
                // intent carrying only CARRIER_KEY still redraws when the cache has the number.
                case 12:
                    if (intent != null) {

                        if (intent.hasExtra(EditDetailsActivity.NAME_KEY)) {
                            numberItem.setSubtitle(intent.getStringExtra(EditDetailsActivity.NAME_KEY));
                        } else {
                            update = false;
                        }
                        if (intent.hasExtra(EditDetailsActivity.CARRIER_KEY)) {
                            carrier = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(numberItem.getFormattedNumber());
                            if (carrier != null && !TextUtils.isEmpty(carrier.getNetwork_name())) {
                                info = Common.getJsonValue(carrier.getUssd_string(), "add_acti_info");
                                numberItem.setLabel(info);
                                value = Common.getJsonValue(carrier.getUssd_string(), "opr_act_info");
                                spannableString = null;
                                if (!TextUtils.isEmpty(value)) {
                                    spannableString = new SpannableString(value);
                                } else {
                                    spannableString = Common.createLinkSpan(this, getString(R.string.new_eu_info), getString(R.string.learn_more), R.color.blue3, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (linkOpener != null) {
                                                linkOpener.openUrl("https://support.example/");
                                            }
                                        }
                                    });
                                }

                            }
                            // The country name is taken from the returned extra even when the
                            // carrier lookup found nothing.
                            numberItem.setCountryName(intent.getStringExtra(EditDetailsActivity.CARRIER_KEY));
                            carrierName = null;
                            if (carrier != null) {
                                if (!TextUtils.isEmpty(carrier.getCarrier_name())) {
                                    carrierName = carrier.getCarrier_name();
                                } else {
                                    carrierName = carrier.getNetwork_name();
                                }
                            }
                            numberItem.setCarrier(carrierName);
                            if (carrier != null) {
                                numberItem.setVerifyCode(Common.getJsonValue(carrier.getUssd_string(), Common.keyCarrierName));
                            }
                            update = openLogin();
                        }

                        // A deleted pack hides the bundle panel.
                        if (intent.hasExtra("pack_deleted")) {
                            boolean packDeleted = intent.getBooleanExtra("pack_deleted", false);
                            if (packDeleted == true) {
                                stopTaskListenerService();
                            }
                        }
                    } else {
                        update = false;
                    }
                    break;
                default:
                    update = false;
                    break;
            }

            // Passing false redraws without starting carrier list fetches.
            if (update) {
                refreshState(false);
            }
        } else {
            // A cancelled carrier selection during onboarding opens selection again, so onboarding
            // does not go on without a carrier.
            switch (requestCode) {
                case 1:
                    if (onboardingFlow) {
                        openCarrierSelection(false);
                    }
                    break;
            }
        }
    }

    /**
     * Dispatches taps on the views wired in clearLocalData by their id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Tapping the number header or the carrier button opens the edit screen with request
            // code 12.
            case R.id.layout_phone_root:
            case R.id.btn_phone_detail_carrier:
                Intent edit_details = new Intent(this, EditDetailsActivity.class);
                edit_details.putExtra("key_phone_number_item", numberItem);
                startActivityForResult(edit_details, 12);
                break;
            case R.id.bundle_pack_info_btn:
                inviteFriends();
                break;
            case R.id.btn_carrier_cancel_subs:
                // Opens the store's subscription management page for this app's package.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("https://play.google.com/store/account/subscriptions?package=" + Common.getAppPackageName()));
                startActivity(goToMarket);
                break;

            // Asks for confirmation before unlinking; numbers with international activation get a
            // different warning text.
            case R.id.btn_carrier_activation_unlink:

                AlertDialog.Builder alertBuilder = createAlertBuilder();
                String optInCnfrmMsg = getString(R.string.settings_accounts_delete_confirmation);
                boolean isintlAcivated = numberItem.isInternational();
                if (isintlAcivated) {
                    optInCnfrmMsg = getString(R.string.unlink_hlr_num);
                }
                alertBuilder.setCancelable(true)
                        .setTitle(getString(R.string.unlink_number))
                        .setMessage(optInCnfrmMsg)
                        .setPositiveButton(R.string.voicemail_continue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The action needs a network connection. Home activation goes to
                                // bundle details when auto-renew is set and to the deactivation
                                // screen otherwise; international activation goes to the activated
                                // voicemail screen; any other number is deleted directly. Offline,
                                // a network status toast shows instead.
                                if (Common.isDeviceOnline(SettingsPhoneDetailedActivity.this)) {

                                    if (numberItem.isHome()) {
                                        if (numberItem.isAutoRenew()) {
                                            testService();
                                        } else {
                                            closeDrawer();
                                        }
                                    } else if (numberItem.isInternational()) {
                                        showReachMeVoicemailActivated();
                                    } else {

                                        String message = getResources().getString(R.string.settings_account_unlinking, numberItem.getPhoneNumber());
                                        showProgress(message);
                                        // pendingAction is set before the request so that the
                                        // event 143 reply recognises it.
                                        pendingAction = "d";
                                        PhoneNumberActions.sendDeleteRequest(numberItem.getFormattedNumber());
                                    }
                                } else {
                                    showToast(Common.getNetworkStatusText(SettingsPhoneDetailedActivity.this), Gravity.BOTTOM, false, 2);
                                }
                                // The dialog closes in every case, online or not.
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel_small, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.btn_carrier_activation_support:
                openActiveBundleDetails();
                break;
            case R.id.btn_how_to_use_link:
                Intent intent = new Intent(this, HowToUseRMActivity.class);
                startActivity(intent);
                break;
            // Leaves onboarding: the personalisation screen opens and this one closes without
            // setting a result.
            case R.id.btn_activation_continue:
                startActivity(new Intent(this, Personalisation.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Releases the custom tabs service bound by the link opener created in openHowToDeactivate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (linkOpener != null) {
            linkOpener.unbindCustomTabsService();
        }
    }


    /**
     * Handles the toolbar items. The up button goes through onBackPressed so that the result
     * reflects any changes.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Finish opens personalisation during onboarding and otherwise returns
            // RESULT_CANCELED; both paths close the screen.
            case R.id.menu_settings_finish:
                if (onboardingFlow) {
                    startActivity(new Intent(this, Personalisation.class));
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
                break;
            // Help opens the same support chat as the support button.
            case R.id.menu_settings_help:
                openActiveBundleDetails();
                break;
            // Info shows a content dialog about voicemail. The two locals below shadow the fields
            // of the same names and are only logged.
            case R.id.menu_settings_info:
                ContentInfoActivity.ContentData contentData;
                String subtitle = "Visual Voicemail replaces your default voicemail once activated. If you wish to get your old voicemail, please remember to deactivate Visual Voicemail before you uninstall the app. If you don't deactivate before uninstalling the app, your voicemail will still come to the app";
                boolean isLinked = numberItem.isPrimary() ? numberItem.isLinked() : numberItem.isLinked();
                boolean isUserSubcribed = false;
                if (numberItem.isHome() || numberItem.isInternational()) {
                    isUserSubcribed = true;
                }
                boolean isReachMeNumberAllowed = Common.hasVnPurchaseFlag(numberItem.getFormattedNumber());
                boolean isReachMeOutCallAllowed = Common.hasRmOutCallFlag(numberItem.getFormattedNumber());

                if (Engine.loggingEnabled)
                    Log.e(TAG, "isReachMeNumberAllowed --------------> " + isReachMeNumberAllowed);
                if (Engine.loggingEnabled)
                    Log.e(TAG, "isReachMeOutCallAllowed --------------> " + isReachMeOutCallAllowed);

                BundlePack bundlePack = numberItem.getBundlePack();
                // Linked numbers get the voicemail explanation, and unlinked numbers get the
                // not-available text.
                if (isLinked) {
                    if (!numberItem.isPrimary() || numberItem.isLinked()) {
                        subtitle = "Visual Voicemail replaces your default voicemail once activated. If you wish to get your old voicemail, please remember to deactivate Visual Voicemail before you uninstall the app. If you don't deactivate before uninstalling the app, your voicemail will still come to the app.";
                    } else if ((!isUserSubcribed || bundlePack == null || bundlePack.isIs_expiring()) && (bundlePack == null || !isUserSubcribed) && (bundlePack == null || !bundlePack.isIs_expiring())) {
                        subtitle = "Receiving Missed calls and visual voicemails on ExampleApp app is not available for this number at this time. Please contact support if you have further queries.";
                    }
                } else {
                    subtitle = "Receiving Missed calls and visual voicemails on ExampleApp app is not available for this number at this time. Please contact support if you have further queries.";
                }

                contentData = new ContentInfoActivity.ContentData(false);
                contentData.setSpanned(subtitle);
                Common.DialogCallback callback = new Common.DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int id) {
                        if (linkOpener != null) {
                            linkOpener.openUrl("https://support.example/numbers");
                        }
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int id) {

                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }

                    @Override
                    public void onShow(DialogInterface dialog) {

                    }
                };
                // The dialog's positive callback opens the support page through linkOpener when it
                // exists.
                Common.createContentDialog(this, contentData, getString(R.string.got_it_btn_text), null, true, true, true, callback);
                break;
        }
        // The base class still receives every item, including those handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the menu each time it is prepared: the finish menu during onboarding for numbers
     * without any route, and the regular menu otherwise.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        menu.clear();
        if (onboardingFlow && !numberItem.hasAnyRoute()) {
            getMenuInflater().inflate(R.menu.finish_settings, menu);
        } else {
            getMenuInflater().inflate(R.menu.settings_phone_detailed, menu);
        }

        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Sets the result before closing. An unchanged item that was not just linked returns
     * RESULT_CANCELED; otherwise RESULT_OK carries key:data_changed. A freshly linked, unchanged
     * number, for example, returns RESULT_OK with key:data_changed false.
     */
    @Override
    public void onBackPressed() {

        if (numberItem != null) {

            boolean noChange = numberItem.equals(originalPhoneNumberItem);
            if (noChange && !isLinkNumber) {
                setResult(RESULT_CANCELED);
            } else {
                Intent result = new Intent();
                result.putExtra("key:data_changed", !noChange);
                setResult(RESULT_OK, result);
            }

        } else {
            setResult(RESULT_CANCELED);
        }
        // Clearing both references makes late callbacks such as onActivityResult and
        // refreshContent return early.
        numberItem = null;
        originalPhoneNumberItem = null;

        super.onBackPressed();
    }


    /**
     * Clears the static loading flag, so a flag left set by an earlier instance does not block
     * carrier list requests here.
     */
    @Override
    protected void initData(final Bundle state) {
        isCarrierListLoading = false;
    }

    /**
     * The order matters. openAboutApp loads the item, and without one the screen is already
     * finishing. openHowToDeactivate builds the link text that clearLocalData uses, and
     * refreshState(true) draws with fetching allowed.
     */
    @Override
    protected void setupViews(final Bundle state) {
        setContentView(R.layout.activity_settings_phone_detailed);
        openAboutApp();
        if (numberItem == null)
            return;
        openHowToDeactivate();
        clearLocalData();
        refreshState(true);
    }


    /**
     * Static, so every instance of this screen shares it. requestCarrierList sets it, and initData
     * and the event 138 reply clear it.
     */
    private static boolean isCarrierListLoading = false;


    /**
     * A refresh only hides the soft keyboard; content is redrawn through refreshState instead.
     */
    @Override
    protected void refreshScreen() {

        Common.hideKeyboard(this);
    }

    /**
     * Listener for the second not-supported card; it opens call rates with finish_and_close.
     */
    private View.OnClickListener callRatesListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(SettingsPhoneDetailedActivity.this, CallRatesActivity.class);
            intent.putExtra("finish_and_close", true);
            startActivity(intent);
        }
    };

    /**
     * Listener for the first not-supported card; it opens the multi-plan screen with the
     * onboarding flag.
     */
    private View.OnClickListener multiPlansListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(SettingsPhoneDetailedActivity.this, VirtualNumMultiPlansActivity.class);
            intent.putExtra("key_onboarding_flow", onboardingFlow);
            startActivity(intent);
        }
    };

    /**
     * Redraws without change tracking. shouldFetch only affects whether a carrier list request may
     * start during onboarding.
     */
    private void refreshState(boolean shouldFetch) {

        refreshContent(shouldFetch, false);
    }

    /**
     * Redraws the whole screen from numberItem. During onboarding it also starts carrier lookups
     * while the carrier is still a placeholder, and with trackChange it sends an analytics event
     * when the shown carrier differs from the original.
     */
    private void refreshContent(boolean shouldFetch, boolean trackChange) {

        if (numberItem == null) {
            return;
        }

        // Only the placeholder carriers, not selected and not listed, trigger the lookups below.
        if (onboardingFlow && (getString(R.string.carrier_not_selected_msg).equalsIgnoreCase(numberItem.getDisplayCountryName())
                || getString(R.string.carrier_not_listed).equalsIgnoreCase(numberItem.getDisplayCountryName()))) {
            ServiceRequest sr = new ServiceRequest();
            // First step: carriers have not been fetched yet, so event 59 is queued with
            // refreshRequired and a progress message, and handleEvent case 59 continues from
            // there.
            if (!Engine.getInstance().getConfigurationReader().isCarrierFetched()) {
                sr.refreshRequired = true;
                checkResponseWithMessage(Engine.getInstance().addEngineEvent(1, 59, sr),
                        getString(R.string.fething_selected_carrier));
            } else if (shouldFetch && -1L == Engine.getInstance().getConfigurationReader().getCarrierListTime(numberItem.getCountryCode())) {
                // Second step: carriers are fetched but the country has no stored list time (-1)
                // and fetching is allowed, so the carrier list is requested for the calling-rates
                // countries.
                requestCarrierList(openCallRates());
            } else {
                // Otherwise the user picks a carrier when none is usable; ISCLICKED is true on
                // this path.
                CarrierResp carrier = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(numberItem.getFormattedNumber());
                if (carrier == null || TextUtils.isEmpty(carrier.getNetwork_name())) {
                    openCarrierSelection(true);
                }
            }
        }

        // refreshState passes false, so this block runs only for callers that ask for tracking.
        if (trackChange && !numberItem.getDisplayCountryName().equalsIgnoreCase(originalPhoneNumberItem.getCountryName())) {
            // A real carrier reports true with the name when the number has a route, and false
            // with the country_not_support label when it has none. Placeholder labels report false
            // with the label.
            if (!getString(R.string.carrier_not_listed).equalsIgnoreCase(numberItem.getDisplayCountryName())
                    && !getString(R.string.country_not_support).equalsIgnoreCase(numberItem.getDisplayCountryName())) {
                if (!numberItem.hasAnyRoute()) {
                    AnalyticsEvents.sendFlagEvent(AnalyticsManager.screenTitles[7], false, numberItem.getCountryName(),
                            getString(R.string.country_not_support));
                } else {
                    AnalyticsEvents.sendFlagEvent(AnalyticsManager.screenTitles[7], true, numberItem.getCountryName(), null);
                }
            } else {
                AnalyticsEvents.sendFlagEvent(AnalyticsManager.screenTitles[7], false, null, numberItem.getDisplayCountryName());
            }
        }

        // With a custom title the number moves to the subtitle; without one the number is the
        // title and the network name becomes the subtitle.
        titleText.setText(!TextUtils.isEmpty(numberItem.getTitle()) ? numberItem.getTitle() : numberItem.getPhoneNumber());
        subtitleText.setText(!TextUtils.isEmpty(numberItem.getTitle()) ? numberItem.getPhoneNumber() : numberItem.getNetworkName());
        carrierButton.setText(numberItem.getDisplayCountryName());
        // Country code "som" uses a fixed flag drawable; other numbers use the item's flag
        // resource.
        if (numberItem.getCountryCode().equalsIgnoreCase("som")) {
            flagImage.setImageResource(R.drawable.small);
        } else {
            flagImage.setImageResource(numberItem.getFlag());
        }

        // Outside onboarding, numbers with a route show cached usage counts and request fresh
        // ones, and linked numbers also get the tall header, a 50dp gap and the usage card. In
        // every other case the header is short, the gap is 0 and the card is hidden.
        if (!onboardingFlow && numberItem.hasAnyRoute()) {
            if (numberItem.isLinked()) {
                phoneBgRoot.setMinimumHeight((int) getResources().getDimension(R.dimen.settings_phone_detail_max_height));
                Common.setTopMargin(this, carrierActivationRoot.getLayoutParams(), 50.0F);
                usageSummaryCard.setVisibility(View.VISIBLE);
            }
            updateUsageSummary();
            openActivationFlow();
        } else {
            phoneBgRoot.setMinimumHeight((int) getResources().getDimension(R.dimen.settings_phone_detail_min_height));
            Common.setTopMargin(this, carrierActivationRoot.getLayoutParams(), 0.0F);
            usageSummaryCard.setVisibility(View.GONE);
        }

        // The promo flags come from the primary number, not the number on screen, and must be set
        // before openHelpChat reads them.
        String primaryNumber = Engine.getInstance().getConfigurationReader().getPrimaryNumber();
        isReachMeOutCallAllowed = Common.hasRmOutCallFlag(primaryNumber);
        isReachMeNumberAllowed = Common.hasVnPurchaseFlag(primaryNumber);
        openHelpChat();
        // The title is computed again because the item's flags may have changed.
        updateTitle();

        // Only secondary numbers get an action here: unlink for real numbers and subscription
        // cancel for virtual ones.
        if (!numberItem.isPrimary()) {
            if (!numberItem.isVirtual()) {
                unlinkButton.setVisibility(View.VISIBLE);
                cancelSubsButton.setVisibility(View.GONE);
            } else {
                unlinkButton.setVisibility(View.GONE);
                cancelSubsButton.setVisibility(View.VISIBLE);
            }
        } else {
            unlinkButton.setVisibility(View.GONE);
            cancelSubsButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only when a carrier is stored for the number and its country code, network id and node
     * id all match the pack; the first two are compared ignoring case.
     */
    private boolean isCarrierMatchingPack(BundlePack pack) {
        CarrierResp carrier = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(numberItem.getFormattedNumber());

        if (carrier != null && carrier.getCountry_code().equalsIgnoreCase(pack.getCountry_code())
                && carrier.getNetwork_id().equalsIgnoreCase(pack.getKvsms_network_id())
                && carrier.getVsms_node_id() == pack.getKvsms_node_id()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens carrier selection with request code 1. Country code "091" gets the operator screen
     * unless mccmncBased is set, and every other case gets the carrier screen.
     */
    private void openCarrierSelection(boolean clicked) {

        Intent intent = null;

        if (numberItem.getCountryCode().equals("091") && !mccmncBased) {
            intent = new Intent(this, SelectOperatorActivity.class);
        } else {
            intent = new Intent(this, SelectCarrierActivity.class);
        }

        intent.putExtra("ISCLICKED", clicked);
        intent.putExtra("PHONENUMBER", numberItem.getFormattedNumber());
        intent.putExtra("COUNTRYCODE", numberItem.getCountryCode());
        intent.putExtra("MCCMNCBASED", mccmncBased);
        intent.putExtra("key_onboarding_flow", onboardingFlow);
        startActivityForResult(intent, 1);
    }


    /**
     * Builds the voicemail and missed-call card. The indicator text follows isActive, and tapping
     * runs openBundleAction with only the third flag set.
     */
    private SettingsCard buildVmmcCard(boolean isCompleted, boolean isActivatable,
                                       boolean isActive, boolean indicatorOnly) {

        final SettingsCard cardViewItem = new SettingsCard(R.drawable.ic_parrotr,
                getString(R.string.vmmc_card_title),
                (isActive ? getString(R.string.activated_vmmc_card_indication)
                        : getString(R.string.activate_vmmc_card_indication)),
                getString(R.string.vmmc_card_subtitle), isCompleted, isActivatable,
                isActive, indicatorOnly, numberItem.isVirtual(),
                false, new CardAction() {
            @Override
            public void run() {
                openBundleAction(false, false, true);
            }
        });
        return cardViewItem;
    }

    /**
     * Builds the home roaming card; tapping runs openBundleAction with only the activate-card flag
     * set.
     */
    private SettingsCard buildHomeRoamingCard(boolean isCompleted, boolean isActivatable,
                                              boolean isActive, boolean indicatorOnly) {

        final SettingsCard cardViewItem = new SettingsCard(R.drawable.ic_home,
                getString(R.string.home_international_roaming_title),
                (isActive ? getString(R.string.activated_home_roaming_indication)
                        : getString(R.string.activate_home_roaming_indication)),
                getString(R.string.home_roaming_subtitle), isCompleted, isActivatable,
                isActive, indicatorOnly, numberItem.isVirtual(), false,
                new CardAction() {
                    @Override
                    public void run() {
                        openBundleAction(false, true, false);
                    }
                });
        return cardViewItem;
    }

    /**
     * Routes a card tap to the right child screen. The three flags are checked in order and the
     * first true one decides; with all three false nothing happens.
     */
    private void openBundleAction(boolean isRmIrSupported, boolean isActivateCard,
                                  boolean isActiIntlAcivated) {

        if (isRmIrSupported) {

            BundlePack bundlePack = CarrierDataManager.getBundlePackByMsisdn(numberItem.getFormattedNumber());

            // OTT-supported numbers route by pack state. No pack opens the bundle list. Status a
            // with isHome opens details, and status i or a without isHome opens activation. Status
            // e without isHome opens the bundle list, and with isHome the expired details.
            if (Common.isOttSupported(numberItem.getFormattedNumber()) == true) {

                if (bundlePack == null) {
                    updateVoipRegistrationIcon();
                } else if (bundlePack == null && numberItem.isHome()) {
                    testService();
                } else if (bundlePack != null && bundlePack.getStatus().equalsIgnoreCase("i") && !numberItem.isHome()) {
                    openZambiaActivation();
                } else if (bundlePack != null && bundlePack.getStatus().equalsIgnoreCase("a") && numberItem.isHome()) {
                    testService();
                } else if (bundlePack != null && bundlePack.getStatus().equalsIgnoreCase("a") && !numberItem.isHome()) {
                    openZambiaActivation();
                } else if (bundlePack != null && bundlePack.getStatus().equalsIgnoreCase("e") && !numberItem.isHome()) {
                    updateVoipRegistrationIcon();
                } else if (bundlePack != null && bundlePack.getStatus().equalsIgnoreCase("e") && numberItem.isHome()) {
                    hideActionBar();
                }

            } else if (numberItem.isVoicemail() && numberItem.isActivated()) {
                // A non-OTT number with home voicemail activated opens the dialog screen in deacti
                // mode.
                openMissedExpiredDialog(numberItem.getFormattedNumber(), "deacti");
            } else if (numberItem.isHome()) {

                // Home activation goes to the bundle details screen with auto-renew and to the
                // deactivation screen without it.
                if (numberItem.isAutoRenew()) {
                    testService();
                } else {
                    closeDrawer();
                }
            } else {

                // Forwarded numbers with auto-renew go to the bundle list; all others go to the
                // activation screen through connectToMqtt.
                if (numberItem.isForwarded() && numberItem.isAutoRenew()) {
                    Intent intent = new Intent(this, BundlesListActivity.class);
                    intent.putExtra("is_intl_acti", numberItem.isHome());
                    intent.putExtra("is_bundle_purchased", numberItem.isUnread());
                    intent.putExtra("is_home_supp", numberItem.isVoicemail());
                    intent.putExtra("phone_num", numberItem.getFormattedNumber());
                    intent.putExtra("iso_country_code", numberItem.getCountryCode());
                    intent.putExtra("carrier_name", numberItem.getCountryName());
                    intent.putExtra("key_phone_number_item", numberItem);
                    startActivityForResult(intent, 14);
                } else {
                    connectToMqtt();
                }
            }
        } else if (isActivateCard) {
            // Activate card: bundle-capable numbers go to details when activated and to the bundle
            // list otherwise; any other number opens the OTT bundle list without a result.
            if (numberItem.isBundleSupported()) {
                if (numberItem.isActivated()) {
                    testService();
                } else {
                    rateUs();
                }
            } else {
                startActivity(new Intent(this, OttBundleListActivity.class));
            }
        } else if (isActiIntlAcivated) {
            // Voicemail card: linked numbers without international activation start activation,
            // and numbers with it open the activated screen.
            if ((numberItem.isLinked() && !numberItem.isInternational())) {
                activateVoiceMail();
            } else if (numberItem.isInternational()) {
                showReachMeVoicemailActivated();
            }
        }
    }

    /**
     * Opens the dialog-style screen with the given type and request code 14, so closing it reloads
     * the pack.
     */
    private void openMissedExpiredDialog(String phoneNumber, String type) {

        Intent intent = new Intent(this, OttMissedExpiredAlertDialog.class);
        intent.putExtra("phone_num", phoneNumber);
        intent.putExtra("show_bundle_deacti_dialog", type);
        intent.putExtra("isFromSettings", true);
        intent.putExtra("issubsettings", true);
        startActivityForResult(intent, 14);
    }

    /**
     * Builds a red error card whose title ends with a contact-support link that opens the support
     * chat. The constructor taking a SpannableString title keeps hasLinks true, so bind makes the
     * link clickable.
     */
    private SettingsCard buildSupportCard(final String title, String subtitle) {

        final String hintText = getString(R.string.contact_support);
        final SpannableString cardTitle = Common.createLinkSpan(this, title + " " + hintText, hintText, R.color.blue3, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActiveBundleDetails();
            }
        });


        final SettingsCard cardViewItem = new SettingsCard(R.drawable.ic_error_outline_red_24dp,
                cardTitle, null, subtitle, false, false,
                false, false, numberItem.isVirtual(),
                false, new CardAction() {
            @Override
            public void run() {

                // Tapping the card builds share text from the verify code or the carrier name and
                // shares only when some text was built; with neither, a toast asks the user to
                // select a carrier.
                String url = "";
                String verifyCode = numberItem.getVerifyCode();
                if (!TextUtils.isEmpty(verifyCode)) {
                    url = getString(R.string.twitter_msg_handle).replace("handle", verifyCode);

                } else if (!TextUtils.isEmpty(numberItem.getCarrier())) {
                    url = getString(R.string.twitter_msg).replace("%carrier", numberItem.getCarrier());
                } else {
                    Toast.makeText(WelravoApp.getAppContext(), "Please select carrier.", Toast.LENGTH_LONG).show();
                }

                if (!TextUtils.isEmpty(url)) {
                    Common.shareOnTwitter(SettingsPhoneDetailedActivity.this, url);
                }
            }
        });

        return cardViewItem;
    }


    /**
     * Builds the same link title and share action as buildSupportCard, here for the
     * carrier-not-supported case.
     */
    private SettingsCard buildCarrierCard(final String title, String subtitle, boolean indicatorOnly) {

        final String hintText = getString(R.string.contact_support);
        final SpannableString cardTitle = Common.createLinkSpan(this, title + " " + hintText, hintText, R.color.blue3, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActiveBundleDetails();
            }
        });


        final SettingsCard cardViewItem = new SettingsCard(R.drawable.ic_error_outline_red_24dp,
                cardTitle, null, subtitle, false, false,
                false, false, numberItem.isVirtual(),
                false, new CardAction() {
            @Override
            public void run() {

                String url = "";
                String verifyCode = numberItem.getVerifyCode();
                if (!TextUtils.isEmpty(verifyCode)) {
                    url = getString(R.string.twitter_msg_handle).replace("handle", verifyCode);

                } else if (!TextUtils.isEmpty(numberItem.getCarrier())) {
                    url = getString(R.string.twitter_msg).replace("%carrier", numberItem.getCarrier());
                } else {
                    Toast.makeText(WelravoApp.getAppContext(), "Please select carrier.", Toast.LENGTH_LONG).show();
                }

                if (!TextUtils.isEmpty(url)) {
                    Common.shareOnTwitter(SettingsPhoneDetailedActivity.this, url);
                }
            }
        });

        return cardViewItem;
    }

    /**
     * Replaces the card list. An empty array shows the not-supported panel; otherwise each card is
     * bound and added, and for the primary number the headline tells whether any shown card is
     * active.
     */
    private void showCards(SettingsCard... cards) {

        // Errors while clearing are ignored so that drawing continues.
        try {
            if (carrierActivationList != null)
                carrierActivationList.removeAllViews();
        } catch (Exception e) {

        }

        if (cards == null || cards.length <= 0) {
            carrierActivationHeadline.setVisibility(View.GONE);
            rmNotSupportedContainer.setVisibility(View.VISIBLE);
            if (!isReachMeOutCallAllowed) {
                notSupportedCard2.setVisibility(View.GONE);
            }
            if (!isReachMeNumberAllowed) {
                notSupportedCard1.setVisibility(View.GONE);
            }
            infoWrapper.setVisibility(View.GONE);

        } else {
            try {

                boolean active = false;
                for (SettingsCard card : cards) {
                    // Non-primary numbers skip the international roaming card
                    if (card != null && (numberItem.isPrimary()
                            || !card.title.toString().equalsIgnoreCase(getString(R.string.international_roaming_title)))) {

                        if (card.isActive)
                            active = true;
                        // Each card gets its own inflated view through a new holder.
                        View cardView = new CardViewHolder(this).bind(card);
                        carrierActivationList.addView(cardView);
                    }
                }

                // Primary number headline: the activate label when no added card is active, and
                // the activated label when at least one is.
                if (numberItem.isPrimary()) {

                    String labelText;
                    if (!active)
                        labelText = RoamingUtils.getActivateLabel(numberItem, this);
                    else
                        labelText = RoamingUtils.getActivatedLabel(numberItem, this);

                    carrierActivationHeadline.setText(labelText);
                }
            } catch (Exception exe) {
                // An error while binding stops adding cards but leaves the ones already added on
                // screen.
                exe.printStackTrace();
            }
        }
        // Virtual numbers hide the headline last, overriding both branches above.
        if (numberItem.isVirtual())
            carrierActivationHeadline.setVisibility(View.GONE);
    }

    /**
     * Handles engine replies by event id after the base class has seen them; replies that arrive
     * while the screen is finishing are ignored.
     */
    @Override
    public void handleEvent(Message msg) {

        super.handleEvent(msg);

        if (isFinishing()) {
            return;
        }

        switch (msg.what) {

            // Event 181: checks the response, reapplies the cached settings and redraws with
            // fetching allowed.
            case 181:

                checkResponse(msg.arg1);
                openLogin();
                refreshState(true);
                break;

            // Event 180, bundle status: on a good reply the purchase data is searched for an entry
            // with this number.
            case 180:

                if (checkResponse(msg.arg1)) {

                    BundleStatusResp status = (BundleStatusResp) msg.obj;
                    if (status != null && status.isStatusOkay()) {
                        ArrayList<BundlePack> packs = status.getPurchase_data();
                        boolean match = false;
                        for (int i = 0; i < packs.size(); i++) {
                            BundlePack bundlePack = packs.get(i);
                            if (bundlePack.getMsisdn().equals(numberItem.getFormattedNumber())) {
                                match = true;
                                break;
                            }
                        }
                        // Only a matching primary number updates its pack. The panel shows when
                        // the pack has a name or matches the stored carrier and is hidden
                        // otherwise, and the screen is redrawn either way.
                        if (match && numberItem.isPrimary()) {

                            BundlePack bundlePack = CarrierDataManager.getBundlePackByMsisdn(numberItem.getFormattedNumber());
                            numberItem.setActivatedFlag(bundlePack == null ? false : true);
                            numberItem.setBundlePack(bundlePack);
                            if ((bundlePack != null && !TextUtils.isEmpty(bundlePack.getBundle_name())) || (numberItem.getBundlePack() != null && isCarrierMatchingPack(numberItem.getBundlePack()))) {
                                refreshBundleInfo(false);
                                refreshState(false);
                            } else {
                                stopTaskListenerService();
                                refreshState(false);
                            }
                        } else {
                            // No match, or a secondary number, hides the bundle panel without a
                            // redraw.
                            stopTaskListenerService();
                        }
                    }
                }
                break;

            // Event 138, carrier list: the progress dialog closes and the loading flag clears
            // whatever the outcome.
            case 138: {
                openVoiceMailActivation();
                isCarrierListLoading = false;
                // Further work happens only when arg1 is 100, during onboarding, and with an item
                // present.
                if (msg.arg1 == 100 && onboardingFlow && numberItem != null) {
                    CarrierResp carrier = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(numberItem.getFormattedNumber());
                    boolean autoUpdate = false;
                    if (carrier != null) {
                        String info = null;
                        info = Common.getJsonValue(carrier.getUssd_string(), "add_acti_info");
                        numberItem.setLabel(info);
                    }
                    // No carrier is stored but carriers are already fetched, so
                    // applyCarrierDefaults may choose one; a true result from it skips the
                    // fallback below.
                    if (carrier == null && Engine.getInstance().getConfigurationReader().isCarrierFetched()) {
                        autoUpdate = applyCarrierDefaults();
                    }
                    if (!autoUpdate) {
                        if (carrier != null) {
                            if (!TextUtils.isEmpty(carrier.getNetwork_name())) {
                                numberItem.setCountryName(carrier.getNetwork_name());
                            }
                            openLogin();
                            refreshState(false);
                        } else {
                            // Still no carrier, so the user picks one, with ISCLICKED false.
                            openCarrierSelection(false);
                        }
                    }
                }
                break;
            }
            // Event 170, call summary: builds a JSON object keyed by the reply's phone number with
            // received and sent counts, stores it through the configuration reader and redisplays
            // the counts.
            case 170:

                checkResponse(msg.arg1);
                RMCallSummRespBean resp = (RMCallSummRespBean) msg.obj;
                if (resp != null && resp.isStatusOkay() && resp.getSummary() != null && resp.getSummary().size() > 0) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        List<CallSummaryBean> summaryBeanList = resp.getSummary();
                        if (summaryBeanList != null && summaryBeanList.size() > 0) {
                            JSONObject numberJsonObject = new JSONObject();
                            for (int ii = 0; ii < summaryBeanList.size(); ii++) {
                                CallSummaryBean bean = summaryBeanList.get(ii);
                                // Flow r fills the _r keys and flow s the _s keys, and a later
                                // bean with the same flow overwrites earlier values. The rm count
                                // adds the reachme and obd counts, so 3 and 2 give 5.
                                if (bean.getMsg_flow().equalsIgnoreCase("r")) {

                                    numberJsonObject.put("obd_cnt_r", bean.getObd_count());
                                    numberJsonObject.put("vsms_cnt_r", bean.getVsms_count());
                                    numberJsonObject.put("mc_cnt_r", bean.getMca_count());
                                    numberJsonObject.put("rm_cnt_r", bean.getReachme_count() + bean.getObd_count());
                                } else if (bean.getMsg_flow().equalsIgnoreCase("s")) {

                                    numberJsonObject.put("obd_cnt_s", bean.getObd_count());
                                    numberJsonObject.put("vsms_cnt_s", bean.getVsms_count());
                                    numberJsonObject.put("mc_cnt_s", bean.getMca_count());
                                    numberJsonObject.put("rm_cnt_s", bean.getReachme_count() + bean.getObd_count());
                                }
                            }
                            // The object built here holds only this number's counts.
                            jsonObject.put(resp.getPhone_number(), numberJsonObject);
                            Engine.getInstance().getConfigurationReader().setCallSummary(jsonObject.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateUsageSummary();

                    Log.d("RM_CALL_SUMM", "Printing the response : : : " + resp.getSummary().get(0).getMca_count() + " : : : : " + resp.getSummary().get(0).getVsms_count());
                }
                break;
            case 165:

                boolean isintlactivate = onboardingFlow;
                break;

            // Event 59, carrier fetch: only a reply with arg1 100 during onboarding continues, and
            // it marks carriers as fetched first.
            case 59: {

                checkResponse(msg.arg1);
                if (msg.arg1 == 100 && onboardingFlow) {

                    Engine.getInstance().getConfigurationReader().setCarrierFetched(true);
                    CarrierResp carrier = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(numberItem.getFormattedNumber());
                    if (carrier != null) {
                        String info = null;
                        info = Common.getJsonValue(carrier.getUssd_string(), "add_acti_info");
                        numberItem.setLabel(info);
                    }
                    // The subtitle and label are refreshed before the carrier decision below.
                    String titleName = Common.getTitleName(numberItem.getFormattedNumber());
                    numberItem.setSubtitle(titleName);
                    ArrayList<CarrierResp> carrierRespArrayList = Engine.getInstance().getCarrierDataManager().getCarriersByCountry(numberItem.getCountryCode());
                    // A stored carrier is applied and the screen redrawn with fetching allowed.
                    // Without one, the list is requested when the country has no list time or no
                    // cached carriers.
                    if (carrier != null) {
                        if (!TextUtils.isEmpty(carrier.getNetwork_name())) {
                            numberItem.setCountryName(carrier.getNetwork_name());
                        }
                        openLogin();
                        refreshState(true);
                    } else if (-1 == Engine.getInstance().getConfigurationReader().getCarrierListTime(numberItem.getCountryCode()) || (carrierRespArrayList == null || carrierRespArrayList.size() == 0)) {
                        ArrayList<String> ccList = openCallRates();
                        requestCarrierList(ccList);
                    }
                }
                break;
            }

            // Event 143: only an ok reply to this screen's own delete request finishes the screen.
            case 143:

                if (Engine.loggingEnabled)
                    WelravoApp.getAppCore().log("UserAccountSettings::handleEvent(): MANAGE_USER_CONTACTS");
                checkResponse(msg.arg1);
                ResponseBean contactsResp = (ManageUserContactsResponse) msg.obj;

                if (contactsResp != null && "ok".equals(contactsResp.getStatus()) && "d".equals(pendingAction)) {

                    // Removes the local custom carrier data and refreshes the user settings, then
                    // returns REFRESHUI and the number so the caller can redraw.
                    Common.removeCustomCarrierData(numberItem.getFormattedNumber());
                    updateUserSettings();
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("REFRESHUI", true);
                    resultIntent.putExtra("PHONENUMBER", numberItem.getPhoneNumber());
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows the loading dialog and queues event 138, whose reply handleEvent processes.
     */
    private void requestCarrierList(ArrayList<String> akamaiConentCountries) {

        // Stops a second carrier-list request from being queued while one is outstanding. The
        // flag is cleared in initData and when the event 138 reply arrives.
        if (isCarrierListLoading)
            return;
        isCarrierListLoading = true;

        openRoamingFlow(getString(R.string.carrier_list_loding));
        ServiceRequest sr = new ServiceRequest();
        // More than one country sends the whole list; one or none sends only the item's country
        // code. So [IN] sends the item's code, not IN.
        if (akamaiConentCountries.size() > 1)
            sr.countryList = akamaiConentCountries;
        else
            sr.countryCode = numberItem.getCountryCode();

        Engine.getInstance().addEngineEvent(1, 138, sr);
    }

    /**
     * Shows the shared progress dialog, building it as non-cancelable on first use. A null message
     * keeps the current text.
     */
    public void openRoamingFlow(String message) {

        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.App_ProgressDialog);
            progressDialog.setCancelable(false);

            progressDialog.setMessage(message);
        }

        if(message!=null) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * Loads a logo through Glide with a SIM placeholder and sets a 25dp square copy as the
     * button's left drawable.
     */
    private void loadLogo(String url, final AppCompatButton bundleButton) {

        final RequestBuilder<Drawable> builder = com.bumptech.glide.Glide.with(getApplicationContext())
                .load(url);
        builder.apply(com.bumptech.glide.request.RequestOptions.placeholderOf
                (R.drawable.ic_sim_grey));
        builder.into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(final Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition)
            {
                Bitmap  bitmap;
                // The cast expects the loaded drawable to be a BitmapDrawable.
                bitmap = ((BitmapDrawable) resource).getBitmap();
                int newSize = (int) Common.dpToPx(getApplicationContext(), 25);
                BitmapDrawable scaledLogo = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, newSize, newSize, true));
                bundleButton.setCompoundDrawablesWithIntrinsicBounds(scaledLogo, null, null, null);
            }

        });

    }

    /**
     * Fills the bundle panel from the given pack. The name and logo show only for the primary
     * number, and the validity line depends on the pack status.
     */
    private void showBundleInfo( final BundlePack bundlePack) {
        bundleInfoLayout.setVisibility(View.VISIBLE);
        if (numberItem != null && numberItem.isPrimary()) {
            bundlePackInfoButton.setText(bundlePack.getBundle_name());
            loadLogo(bundlePack.getLogo_url(), bundlePackInfoButton);
        } else {
            bundlePackInfoButton.setVisibility(View.GONE);
        }
        // The colour resets to black first because an expired pack turns it to the primary colour.
        bundleValidityText.setTextColor(ContextCompat.getColor(SettingsPhoneDetailedActivity.this, R.color.black));

        // Status i shows the validity amount and type followed by the post-activation text, for
        // example 30 and days.
        if (bundlePack.getStatus().equalsIgnoreCase("i")) {
            bundleValidityText.setVisibility(View.VISIBLE);

            String pack = getString(R.string.rm_pack) + " "
                    + getString(R.string.bundle_validity, Integer.valueOf(bundlePack.getValidity()), bundlePack.getValidity_type())
                    + " " + getString(R.string.post_activation);
            bundleValidityText.setText(pack);

        } else if (bundlePack.getStatus().equalsIgnoreCase("e")) {
            bundleValidityText.setVisibility(View.VISIBLE);
            bundleValidityText.setTextColor(ContextCompat.getColor(SettingsPhoneDetailedActivity.this, R.color.PrimaryColor));
            // Status e shows the expired-on text with the date from getExpiry_dt_long.
            String pack = getString(R.string.rm_pack) + " "+ getString(R.string.expired_on) + " " + DateTimeUtils.getDateTimeString(bundlePack.getExpiry_dt_long());
            bundleValidityText.setText(pack);

        } else {
            bundleValidityText.setVisibility(View.VISIBLE);
        }

        // For other statuses, an expiring pack shows valid-until with its date, and any other pack
        // shows valid until deactivated.
        if (!bundlePack.getStatus().equalsIgnoreCase("e") && !bundlePack.getStatus().equalsIgnoreCase("i")) {
            if (bundlePack.isIs_expiring()) {
                String pack = getString(R.string.rm_pack) + " (" + getString(R.string.valid_until) + " " + DateTimeUtils.getDateTimeString(bundlePack.getExpiry_dt_long()) + " )";
                bundleValidityText.setText(pack);
            } else {
                bundleValidityText.setText(R.string.valid_till_deacti);
            }
        }
    }

    /**
     * Chooses the pack to show: the item's own pack when isUnread is set, a fresh lookup when the
     * cached pack has a name, and otherwise the panel is hidden.
     */
    private void refreshBundleInfo(boolean postDelay) {
        if (numberItem.isUnread()) {
            showBundleInfo(numberItem.getBundlePack());
        } else if (bundlePack != null && !TextUtils.isEmpty(bundlePack.getBundle_name())) {
            showBundleInfo(CarrierDataManager.getBundlePackByMsisdn(numberItem.getFormattedNumber()));
        } else {
            bundleInfoLayout.setVisibility(View.GONE);
        }


        // With postDelay, auto-renew or OTT-supported numbers also request bundle status;
        // clearLocalData is the only caller that passes true.
        if ((numberItem.isAutoRenew() || Common.isOttSupported(numberItem.getFormattedNumber())) && postDelay) {
            resumeEngine();
        }

    }

    /**
     * Permission callback that continues openBundleAction with its stored flags after a grant or a
     * denial. With the flags left false, openBundleAction does nothing.
     */
    private class PermissionResultHandler implements RuntimePermissionHandler.PermissionResultListener {
        boolean isRmIrSupported;
        boolean isActivateCard;
        boolean isActiIntlAcivated;

        @Override
        public void handleRationale(RuntimePermissionHandler.RationaleHandler requester, Activity activity,
                                    int requestCode, String[] permissions) {
            // The rationale step requests the permissions again right away.
            requester.launchPermissionRequest(activity, requestCode, permissions);
        }

        @Override
        public void onPermissionGranted(int requestCode, String[] permissions) {
            openBundleAction(isRmIrSupported, isActivateCard, isActiIntlAcivated);
        }

        @Override
        public void handleDenied(RuntimePermissionHandler.RationaleHandler requester, Activity activity,
                                       int requestCode, String[] permissions, int[] grantResults,
                                       RuntimePermissionHandler.DENIED_REASON reason) {
            openBundleAction(isRmIrSupported, isActivateCard, isActiIntlAcivated);
        }

        @Override
        public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
            // A permission result is recorded as granted in the configuration before the action
            // continues.
            Engine.getInstance().getConfigurationReader().setPermissionGranted(true);
            openBundleAction(isRmIrSupported, isActivateCard, isActiIntlAcivated);
        }
    }

    /**
     * Data for one card, drawn by CardViewHolder.bind.
     */
    private class SettingsCard {
        private int iconRes;
        private SpannableString title;
        private String indicator;
        private SpannableString subtitle;
        private boolean isCompleted;
        private boolean isActivatable;
        private boolean isActive;
        private boolean hasIndicator;
        /**
         * The builders set this from numberItem.isVirtual(); true keeps bind out of its
         * activatable branch.
         */
        private boolean isOtherCarrier;
        /**
         * True makes bind enable link clicks in the title and subtitle.
         */
        private boolean hasLinks;
        /**
         * True only for cards from showToastMessage; bind then shows the share strip.
         */
        private boolean showExpire;
        private CardAction action;

        SettingsCard(int iconRes, SpannableString title, String indicator, String subtitle,
                     boolean isCompleted, boolean isActivatable, boolean isActive,
                     boolean hasIndicator, boolean isVirtual, boolean showExpire, CardAction action) {

            // An empty subtitle becomes null so that bind hides the subtitle view.
            this(iconRes, title, indicator, TextUtils.isEmpty(subtitle) ? null : new SpannableString(subtitle),
                    isCompleted, isActivatable, isActive, hasIndicator, isVirtual, showExpire, action);
            hasLinks = true;
        }

        SettingsCard(int iconRes, SpannableString title, String indicator, SpannableString subtitle,
                     boolean isCompleted, boolean isActivatable, boolean isActive,
                     boolean hasIndicator, boolean isOtherCarrier, boolean showExpire, CardAction action) {

            this.iconRes = iconRes;
            this.title = title;
            this.indicator = indicator;
            this.subtitle = subtitle;
            this.isCompleted = isCompleted;
            this.isActivatable = isActivatable;
            this.isActive = isActive;
            this.hasIndicator = hasIndicator;
            this.isOtherCarrier = isOtherCarrier;
            this.action = action;
            hasLinks = true;
            this.showExpire = showExpire;
        }

        /**
         * Plain-text constructor: wraps the title and subtitle and marks the card as having no
         * links.
         */
        SettingsCard(int iconRes, String title, String indicator, String subtitle,
                     boolean isCompleted, boolean isActivatable, boolean isActive,
                     boolean hasIndicator, boolean isOtherCarrier, boolean showExpire, CardAction action) {

            this(iconRes, new SpannableString(title), indicator, new SpannableString(subtitle),
                    isCompleted, isActivatable, isActive, hasIndicator, isOtherCarrier, showExpire, action);
            hasLinks = false;
        }
    }

    /**
     * Inflates one card layout and looks up its views; bind fills them from a SettingsCard.
     */
    private class CardViewHolder {
        private Context context;
        private View cardView;
        private CardView card;
        private AppCompatImageView iconView;
        private AppCompatTextView titleView;
        private AppCompatTextView indicatorView;
        private AppCompatTextView subtitleView;
        private AppCompatTextView activeView;
        private AppCompatTextView twitterView;
        private LinearLayout twitterWrapper;
        private AppCompatTextView expireView;
        private RelativeLayout bottomContainer;

        public CardViewHolder(Context context) {

            this.context = context;
            // Inflated without a parent; showCards adds the view to the list afterwards.
            this.cardView = ((Activity) this.context).getLayoutInflater()
                    .inflate(R.layout.layout_settings_carrier_activation, null);
            this.card = cardView.findViewById(R.id.layout_carrier_activation_card);
            this.twitterWrapper = cardView.findViewById(R.id.twitter_wrapper);
            this.iconView = cardView.findViewById(R.id.iv_carrier_activation_icon);
            this.titleView = cardView.findViewById(R.id.tv_carrier_activation_title);
            this.indicatorView = cardView.findViewById(R.id.tv_carrier_activation_indicator);
            this.subtitleView = cardView.findViewById(R.id.tv_carrier_activation_subtitle);
            this.activeView = cardView.findViewById(R.id.tv_carrier_activation_active);
            this.twitterView = cardView.findViewById(R.id.tv_carrier_twitter);
            this.expireView = cardView.findViewById(R.id.tv_activate_expire);
            this.bottomContainer = cardView.findViewById(R.id.bottom_cotainer);
        }

        /**
         * Fills the card views and returns the inflated root. Cards other than the voicemail card
         * go through three cases: linked real OTT-supported numbers, activatable cards, and
         * everything else. The voicemail card only shows active or activate.
         */
        View bind(final SettingsCard cardData) {

            final View view = cardView;
            iconView.setImageResource(cardData.iconRes);
            titleView.setText(cardData.title);
            // The share strip starts hidden, and each branch turns it on where it is needed.
            twitterWrapper.setVisibility(View.GONE);

            // The indicator uses the primary colour until the card is active.
            if (cardData.hasIndicator) {

                indicatorView.setText(cardData.indicator);
                int textColor = R.color.PrimaryColor;
                if (cardData.isActive) {
                    textColor = R.color.settings_item_title;
                }
                indicatorView.setTextColor(ContextCompat.getColor(context, textColor));
            } else {
                indicatorView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(cardData.subtitle)) {
                subtitleView.setText(cardData.subtitle);
            } else {
                subtitleView.setVisibility(View.GONE);
            }

            activeView.setAllCaps(true);
            activeView.setTextSize(10);
            if (!cardData.title.toString().equalsIgnoreCase(getString(R.string.vmmc_card_title))) {
                String activeStr = "";
                // Linked real numbers that are OTT-supported: primary numbers show actions based
                // on the pack, and secondary ones show the share strip.
                if (!numberItem.isVirtual() && Common.isOttSupported(numberItem.getFormattedNumber()) && numberItem.isLinked()) {
                    if (numberItem.isPrimary()) {
                        bottomContainer.setVisibility(View.VISIBLE);
                        subtitleView.setText(getString(R.string.international_roaming_subtitle_bp));
                        // Writes the fresh pack into the activity field that other methods read.
                        bundlePack = CarrierDataManager.getBundlePackByMsisdn(numberItem.getFormattedNumber());

                        // When the number is not forwarded, the share strip replaces the action
                        // area.
                        if (!numberItem.isForwarded()) {
                            twitterWrapper.setVisibility(View.VISIBLE);
                            bottomContainer.setVisibility(View.GONE);
                        } else {
                            // Within this branch isForwarded is true, so a missing pack shows the
                            // buy-and-activate action with no badge.
                            if (bundlePack == null && numberItem.isForwarded()) {
                                activeView.setVisibility(View.GONE);
                                twitterWrapper.setVisibility(View.GONE);
                                expireView.setVisibility(View.VISIBLE);
                                expireView.setText(getString(R.string.ott_buy_activate));
                            } else if (bundlePack == null && !numberItem.isForwarded()) {
                                activeView.setVisibility(View.GONE);
                                twitterWrapper.setVisibility(View.GONE);
                                expireView.setVisibility(View.VISIBLE);
                                expireView.setText(getString(R.string.ott_buy_activate));
                                if (!(numberItem.getDisplayCountryName().equalsIgnoreCase(getString(R.string.carrier_not_selected_msg)) || numberItem.getDisplayCountryName().equalsIgnoreCase(getString(R.string.carrier_not_listed)) || numberItem.getDisplayCountryName().equalsIgnoreCase(getString(R.string.carrier_not_supported))) && numberItem.hasAnyRoute()) {
                                    bottomContainer.setVisibility(View.VISIBLE);
                                } else {
                                    bottomContainer.setVisibility(View.GONE);
                                    if (!numberItem.getDisplayCountryName().equalsIgnoreCase(getString(R.string.carrier_not_selected_msg))) {
                                        twitterWrapper.setVisibility(View.VISIBLE);
                                    } else {
                                        twitterWrapper.setVisibility(View.GONE);
                                    }
                                }
                            } else if (bundlePack == null && numberItem.isHome()) {
                                activeView.setVisibility(View.GONE);
                                expireView.setVisibility(View.VISIBLE);
                                expireView.setText(getString(R.string.deactivate));
                            } else if ((bundlePack != null && bundlePack.getStatus().equalsIgnoreCase("i") && !numberItem.isHome())) {
                                activeView.setVisibility(View.GONE);
                                expireView.setVisibility(View.VISIBLE);
                                expireView.setText(getString(R.string.activate));
                            } else if (bundlePack != null && bundlePack.getStatus().equalsIgnoreCase("a") && numberItem.isHome()) {
                                // Status a with isHome shows the active badge and the deactivate
                                // action.
                                activeView.setVisibility(View.VISIBLE);
                                activeStr = getString(R.string.active);
                                expireView.setText(getString(R.string.deactivate));
                            } else if ((bundlePack != null && bundlePack.getStatus().equalsIgnoreCase("a") && !numberItem.isHome())) {
                                activeView.setVisibility(View.GONE);
                                expireView.setText(getString(R.string.activate));
                            } else if ((bundlePack != null && bundlePack.getStatus().equalsIgnoreCase("e") && !numberItem.isHome())) {
                                // Status e without isHome shows a black expired badge and the
                                // buy-and-activate action; with isHome it shows the expired badge
                                // and the deactivate action.
                                activeView.setVisibility(View.VISIBLE);
                                expireView.setVisibility(View.VISIBLE);
                                activeStr = getString(R.string.string_expired);
                                Drawable drawable = ContextCompat.getDrawable(SettingsPhoneDetailedActivity.this, R.drawable.accent_color_rounded_black_bg);
                                activeView.setBackgroundDrawable(drawable);
                                expireView.setText(R.string.ott_buy_activate);
                            } else if ((bundlePack != null && bundlePack.getStatus().equalsIgnoreCase("e") && numberItem.isHome())) {
                                activeView.setVisibility(View.VISIBLE);
                                expireView.setText(getString(R.string.deactivate));
                                activeStr = getString(R.string.string_expired);
                                Drawable drawable = ContextCompat.getDrawable(SettingsPhoneDetailedActivity.this, R.drawable.accent_color_rounded_black_bg);
                                activeView.setBackgroundDrawable(drawable);
                            }
                        }

                    } else {
                        twitterWrapper.setVisibility(View.VISIBLE);
                    }
                    // When no badge text was chosen, the badge is hidden.
                    if (TextUtils.isEmpty(activeStr)) {
                        activeView.setVisibility(View.GONE);
                    } else {
                        activeView.setText(activeStr);
                    }
                    // The label is a fixed prefix followed by the verify code, or by a fixed
                    // handle when there is none.
                    String url = "Twitter";
                    String verifyCode = numberItem.getVerifyCode();
                    if (!TextUtils.isEmpty(verifyCode)) {
                        url = url + (verifyCode);

                    } else {
                        url = url + ("@examplecorp");
                    }

                    twitterView.setText(url);
                } else if (cardData.isActivatable && !cardData.isOtherCarrier) {
                    // An activatable card that is not yet completed shows the activate action,
                    // with a grey requested badge when a request is pending.
                    if (!cardData.isCompleted) {
                        bottomContainer.setVisibility(View.VISIBLE);
                        activeStr = getString(R.string.string_activate_small);
                        activeView.setVisibility(View.GONE);
                        expireView.setText(getString(R.string.string_activate));
                        Drawable drawable = ContextCompat.getDrawable(SettingsPhoneDetailedActivity.this, R.drawable.accent_color_rounded_red_bg);

                        // The requested state depends on the title: pinned for the international
                        // title, blocked for the home deactivation title, and roaming for any
                        // other. These flags come from the cache values set after an HLR request.
                        if (cardData.title.equals(getString(R.string.reachme_international)) && numberItem.isPinned()) {
                            activeView.setVisibility(View.VISIBLE);
                            activeStr = getString(R.string.string_requested);
                            drawable = ContextCompat.getDrawable(SettingsPhoneDetailedActivity.this, R.drawable.accent_color_rounded_grey_bg);
                            expireView.setText(getString(R.string.string_activate));
                        } else if (cardData.title.equals(getString(R.string.deactivate_reachme_home)) && numberItem.isBlocked()) {
                            activeView.setVisibility(View.VISIBLE);
                            activeStr = getString(R.string.string_requested);
                            drawable = ContextCompat.getDrawable(SettingsPhoneDetailedActivity.this, R.drawable.accent_color_rounded_grey_bg);
                            expireView.setText(getString(R.string.string_activate));
                        } else if (numberItem.isRoaming()) {
                            activeView.setVisibility(View.VISIBLE);
                            activeStr = getString(R.string.string_requested);
                            drawable = ContextCompat.getDrawable(SettingsPhoneDetailedActivity.this, R.drawable.accent_color_rounded_grey_bg);
                            expireView.setText(getString(R.string.string_activate));
                        }
                        activeView.setBackgroundDrawable(drawable);
                        // The pack is looked up only when none is cached. An expired pack
                        // overrides the badge with expired and the action with extend validity.
                        if (bundlePack == null) {
                            bundlePack = CarrierDataManager.getBundlePackByMsisdn(numberItem.getFormattedNumber());
                        }
                        if (bundlePack != null && bundlePack.getStatus().equalsIgnoreCase("e")) {
                            activeView.setVisibility(View.VISIBLE);
                            expireView.setText(getString(R.string.string_extend_validity).toUpperCase());
                            activeStr = getString(R.string.string_expired);
                            drawable = ContextCompat.getDrawable(SettingsPhoneDetailedActivity.this, R.drawable.accent_color_rounded_black_bg);
                            activeView.setBackgroundDrawable(drawable);
                        }

                        activeView.setText(activeStr);
                    } else {
                        // A completed card shows the active badge with deactivate, or the
                        // requested badge as above, and hides the badge when no text applies; an
                        // expired pack again overrides both.
                        bottomContainer.setVisibility(View.VISIBLE);
                        activeView.setVisibility(View.VISIBLE);
                        if (cardData.isActive) {
                            activeStr = getString(R.string.active);
                            expireView.setText(getString(R.string.string_deactivate).toUpperCase());
                        } else {
                            Drawable drawable = ContextCompat.getDrawable(SettingsPhoneDetailedActivity.this, R.drawable.accent_color_rounded_red_bg);
                            if (cardData.title.equals(getString(R.string.reachme_international)) && numberItem.isPinned()) {
                                activeStr = getString(R.string.string_requested);
                                drawable = ContextCompat.getDrawable(SettingsPhoneDetailedActivity.this, R.drawable.accent_color_rounded_grey_bg);
                                expireView.setText(getString(R.string.string_activate));
                            } else if (cardData.title.equals(getString(R.string.deactivate_reachme_home)) && numberItem.isBlocked()) {
                                activeStr = getString(R.string.string_requested);
                                drawable = ContextCompat.getDrawable(SettingsPhoneDetailedActivity.this, R.drawable.accent_color_rounded_grey_bg);
                                expireView.setText(getString(R.string.string_activate));
                            } else if (numberItem.isRoaming()) {
                                activeStr = getString(R.string.string_requested);
                                drawable = ContextCompat.getDrawable(SettingsPhoneDetailedActivity.this, R.drawable.accent_color_rounded_grey_bg);
                                expireView.setText(getString(R.string.string_activate));
                            }
                            if (!TextUtils.isEmpty(activeStr)) {
                                activeView.setBackgroundDrawable(drawable);
                            } else {
                                activeView.setVisibility(View.GONE);
                            }
                        }

                        if (bundlePack == null) {
                            bundlePack = CarrierDataManager.getBundlePackByMsisdn(numberItem.getFormattedNumber());
                        }
                        if (bundlePack != null && bundlePack.getStatus().equalsIgnoreCase("e")) {
                            activeView.setVisibility(View.VISIBLE);
                            expireView.setText(getString(R.string.string_extend_validity).toUpperCase());
                            activeStr = getString(R.string.string_expired);
                            Drawable drawable = ContextCompat.getDrawable(SettingsPhoneDetailedActivity.this, R.drawable.accent_color_rounded_black_bg);
                            activeView.setBackgroundDrawable(drawable);
                        }
                        if (!TextUtils.isEmpty(activeStr)) {
                            activeView.setText(activeStr);
                        } else {
                            activeView.setVisibility(View.GONE);
                        }
                    }

                } else {
                    // The remaining cards get no badge: error cards with showExpire get the share
                    // strip and a border, and virtual numbers get a call-rates action.
                    activeView.setVisibility(View.GONE);
                    if (cardData.showExpire) {
                        twitterWrapper.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= 16) {
                            // View.setBackground exists from API 16; older devices use
                            // setBackgroundDrawable.
                            card.setBackground(Common.loadDrawable(WelravoApp.getAppContext(), R.drawable.border_twitter));
                        } else {
                            card.setBackgroundDrawable(Common.loadDrawable(WelravoApp.getAppContext(), R.drawable.border_twitter));
                        }
                        String url = "Twitter";
                        String verifyCode = numberItem.getVerifyCode();
                        if (!TextUtils.isEmpty(verifyCode)) {
                            url = url + (verifyCode);

                        } else {
                            url = url + ("@examplecorp");
                        }

                        twitterView.setText(url);
                        bottomContainer.setVisibility(View.GONE);
                    } else if (numberItem.isVirtual()) {
                        bottomContainer.setVisibility(View.VISIBLE);
                        expireView.setText(getString(R.string.view_calling_rates));
                        // Virtual numbers starting with 252 get an extra badge in mixed case at
                        // 13sp with its own background.
                        if (numberItem.getFormattedNumber().startsWith("252")) {
                            activeView.setVisibility(View.VISIBLE);
                            activeView.setAllCaps(false);
                            activeView.setTextSize(13);
                            activeView.setText(getString(R.string.reach_me_somtel_num));
                            Drawable drawable = ContextCompat.getDrawable(SettingsPhoneDetailedActivity.this, R.drawable.somtel_color_rounded_black_bg);
                            activeView.setBackgroundDrawable(drawable);
                        }
                    }
                }
            } else {

                // Voicemail card: when active it shows the badge and deactivate, and when inactive
                // it shows activate without a badge.
                if (cardData.isActive) {
                    activeView.setVisibility(View.VISIBLE);
                    activeView.setText(getString(R.string.active));
                    expireView.setText(getString(R.string.string_deactivate).toUpperCase());
                } else {
                    activeView.setVisibility(View.GONE);
                    expireView.setText(getString(R.string.string_activate_small).toUpperCase());
                }
                expireView.setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.VISIBLE);
            }
            // Clickable spans respond only when the text view has LinkMovementMethod set.
            if (cardData.hasLinks) {
                titleView.setMovementMethod(LinkMovementMethod.getInstance());
                subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // Tapping anywhere on the card runs the action; cards without an action get no
            // listener.
            if (cardData.action != null) {
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cardData.action != null) {
                            cardData.action.run();
                        }
                    }
                });
            }

            return view;
        }
    }

    /**
     * Callback that runs when a card is tapped.
     */
    private interface CardAction {

        public void run();
    }

}
