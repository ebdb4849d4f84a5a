/*
 * Shows an onboarding screen that lists feature cards in a vertical RecyclerView and sends a tap
 * on a card to the matching next screen. buildOptions reads the default phone number and decides
 * from its linked, forwarded and support flags which card the list holds: the visual voicemail
 * card, the not-supported card, or none. It runs from setupViews and again when engine event 59
 * arrives, each time installing a new adapter. The click listener matches the tapped card's title
 * against string resources and calls one of the navigation methods. Those methods read the
 * phoneNumberItem captured by the latest build, and most of them finish this screen after starting
 * the next one.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.adapter.FeatureFlowAdapter;
import com.welravo.instavoice.adapter.FeatureItem;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.constants.CountryFlags;
import com.welravo.instavoice.settings.BundlesListActivity;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CountryRepository;

import java.util.LinkedList;
import java.util.List;

/**
 * Builds the card list during setupViews; the engine delivers its later events to handleEvent.
 */
public class ActivateBuyReachMeFlow extends BaseActivity {


    private RecyclerView plansRecycler;
    /**
     * Backs the current adapter. The click listener indexes it with the Integer position it reads
     * from the clicked view's tag.
     */
    private List<FeatureItem> options;
    /**
     * Set on each build; it stays null when no default number is found.
     */
    private PhoneNumberItem phoneNumberItem = null;


    /**
     * Routing uses each card's title, compared case-insensitively with string resources, and
     * ignores the card's type field. A title that matches no branch does nothing.
     */
    View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Requires an Integer in the view's tag; the cast unboxes it to a list position.
            int pos = (int) view.getTag();
            FeatureItem item = options.get(pos);
            int type = item.type;
            if (item.title.equalsIgnoreCase(getString(R.string.ott_screen_title))) {
                openRoamingBundle();
            } else if (item.title.equalsIgnoreCase(getString(R.string.freeVisualVM_feature_title))) {
                activateVoiceMail();
            } else if (item.title.equalsIgnoreCase(getString(R.string.ott_feature_title))) {
                openMultiPlans();
            } else if (item.title.equalsIgnoreCase(getString(R.string.somtel_title))) {
                openActiveBundleDetails();
            } else if (item.title.equalsIgnoreCase(getString(R.string.reachme_out_calls_title))) {
                openStoreChild();
            } else if (item.title.equalsIgnoreCase(getString(R.string.vm_unspported_title))) {
                openPersonalisation();
            }

        }
    };

    /**
     * Opens the plans screen in onboarding mode. It finishes this activity so that Back does not
     * return here.
     */
    private void openMultiPlans() {
        Intent call_i = new Intent(ActivateBuyReachMeFlow.this, VirtualNumMultiPlansActivity.class);
        call_i.putExtra("key_onboarding_flow", true);
        startActivity(call_i);
        finish();
    }

    /**
     * All six candidate cards are configured, but the number's state decides what goes into the
     * list. A linked number adds the visual voicemail card. A non-null unlinked number adds the
     * not-supported card. No default number leaves the list empty.
     */
    private void buildOptions(){
        options = new LinkedList<>();

        FeatureItem freeVmItem = new FeatureItem();
        freeVmItem.title = getString(R.string.ott_screen_title);
        freeVmItem.description = getString(R.string.ott_screen_desc);
        freeVmItem.buttonText = getString(R.string.actvt_intrntnl_roaming_mode);


        FeatureItem freeVisualVM = new FeatureItem();
        freeVisualVM.title = getString(R.string.freeVisualVM_feature_title);
        freeVisualVM.description = getString(R.string.vm_feature_desc);
        freeVisualVM.buttonText = getString(R.string.vm_feature_btn);

        FeatureItem mobileOnlyFeature = new FeatureItem();
        mobileOnlyFeature.title = getString(R.string.ott_feature_title);
        mobileOnlyFeature.description = getString(R.string.ott_feature_desc);
        mobileOnlyFeature.buttonText = getString(R.string.sub_reach_me_number);

        FeatureItem bundleFeature = new FeatureItem();
        bundleFeature.title = getString(R.string.somtel_title);
        bundleFeature.description = "";
        bundleFeature.buttonText = getString(R.string.somtel_button_txt);


        FeatureItem reachMeOutCalls = new FeatureItem();
        reachMeOutCalls.title = getString(R.string.reachme_out_calls_title);
        reachMeOutCalls.description = getString(R.string.reachme_out_calls_desc);
        reachMeOutCalls.buttonText = getString(R.string.reachme_out_calls_button_txt);


        // visual vm not supported
        FeatureItem vmNotSupportedFeature = new FeatureItem();
        vmNotSupportedFeature.title = getString(R.string.vm_unspported_title);
        vmNotSupportedFeature.description = getString(R.string.vm_unspported__desc);
        vmNotSupportedFeature.buttonText = getString(R.string.vm_unspported_btn);


        // The number is re-read from the app context on every build, so a rebuild on event 59
        // reflects a changed default number.
        phoneNumberItem = Common.getDefaultPhoneNumber(WelravoApp.getAppContext());
        if (phoneNumberItem != null && phoneNumberItem.isLinked()) {
            // For a linked number, this branch is taken when the number is forwarded and either
            // passes isOttSupported or auto-renews. Otherwise the roaming card is disabled and
            // moved to the last rank. Both branches add only the visual voicemail card.
            if (phoneNumberItem.isForwarded() && (Common.isOttSupported(phoneNumberItem.getFormattedNumber()) || phoneNumberItem.isAutoRenew())) {
                freeVisualVM.enabled = true;
                freeVmItem.enabled = true;
                bundleFeature.enabled = true;
                mobileOnlyFeature.enabled = true;
                reachMeOutCalls.enabled = true;

                // Ranks run from 0 to 4. Here the roaming card is 1; in the else branch it becomes
                // 4.
                freeVisualVM.type = 0;
                freeVmItem.type = 1;
                bundleFeature.type = 2;
                mobileOnlyFeature.type = 3;
                reachMeOutCalls.type = 4;

                freeVisualVM.imageRes = R.drawable.ic_visual_voicemail;
                freeVmItem.imageRes = R.drawable.ic_launcher;
                reachMeOutCalls.imageRes = R.drawable.ic_launcher;
                mobileOnlyFeature.imageRes = R.drawable.ic_launcher;
                bundleFeature.imageRes = R.drawable.small;

                options.add(freeVisualVM);
            } else {
                freeVisualVM.enabled = true;
                bundleFeature.enabled = true;
                mobileOnlyFeature.enabled = true;
                reachMeOutCalls.enabled = true;
                freeVmItem.enabled = false;

                freeVisualVM.type = 0;
                bundleFeature.type = 1;
                mobileOnlyFeature.type = 2;
                reachMeOutCalls.type = 3;
                freeVmItem.type = 4;

                freeVisualVM.imageRes = R.drawable.ic_visual_voicemail;
                freeVmItem.imageRes = R.drawable.ic_launcher;
                reachMeOutCalls.imageRes = R.drawable.ic_launcher;
                mobileOnlyFeature.imageRes = R.drawable.ic_launcher;
                bundleFeature.imageRes = R.drawable.small;

                options.add(freeVisualVM);
            }

        } else if (phoneNumberItem != null &&
                (!phoneNumberItem.isLinked() ||
                        phoneNumberItem.getCountryName().equalsIgnoreCase(getResources().getString(R.string.unknown_carrier)) ||
                        phoneNumberItem.getCountryName().equalsIgnoreCase(getResources().getString(R.string.carrier_not_supported)) ||
                        phoneNumberItem.getCountryName().equalsIgnoreCase(getResources().getString(R.string.carrier_not_listed)))) {
            vmNotSupportedFeature.enabled = true;

            vmNotSupportedFeature.type = 0;

            vmNotSupportedFeature.imageRes = R.drawable.ic_instavoice_logo;

            options.add(vmNotSupportedFeature);
        }



        // A new adapter replaces the previous one on every build, and it shares the freshly built
        // options list with the listener.
        FeatureFlowAdapter adapter = new FeatureFlowAdapter(options, optionClickListener);
        plansRecycler.setAdapter(adapter);
    }


    /**
     * Unlike the other routes, this one keeps the activity alive, so Back returns to the card
     * list.
     */
    private void openPersonalisation() {
        Intent intent = new Intent(ActivateBuyReachMeFlow.this, Personalisation.class);
        startActivity(intent);
    }

    /**
     * Starts the outgoing-calls screen and finishes this one.
     */
    private void openStoreChild() {
        Intent intent = new Intent(ActivateBuyReachMeFlow.this, ReachMeOutCalls.class);
        startActivity(intent);
        finish();
    }


    /**
     * Country data is loaded through the engine first. The "som" entry's ISD code, SIM ISO, code
     * and name are then passed as extras, along with its flag resource taken from the flags map by
     * country code.
     */
    private void openActiveBundleDetails() {
        Intent intent = new Intent(ActivateBuyReachMeFlow.this, PaymentSomtelActivity.class);

        Engine.getInstance().loadCountries();
        CountryBean countryBean = CountryRepository.getCountryByCode("som");
        intent.putExtra("isd_code", countryBean.getCountryISDCode());
        intent.putExtra("country_iso", countryBean.getCountrySimISO());
        intent.putExtra("country_code", countryBean.getCountryCode());
        intent.putExtra("country_name", countryBean.getCountryName());
        intent.putExtra("flag_res_id",
                (Integer) CountryFlags.flagsByCode.get(countryBean.getCountryCode()));
        // Every route that finishes this screen marks the next one as part of the onboarding flow.
        intent.putExtra("key_onboarding_flow", true);
        startActivity(intent);

        finish();
    }

    @Override
    public void activateVoiceMail() {
        startVoiceMailActivation();
    }

    /**
     * Unless the SIM check or the stored carrier name matches the carrier tested below, this opens
     * the bundle list with the number item and returns early. For that carrier it opens the
     * general bundles list instead. That screen gets three booleans read from the item's isHome,
     * isUnread and isVoicemail, plus the number, country code and carrier name.
     */
    @Override
    public void openRoamingBundle() {
        Intent i = null;
        if (!Common.isZambiaMtnSim() && (phoneNumberItem == null || !phoneNumberItem.getCountryName().equalsIgnoreCase("MTN Zambia"))) {
            i = new Intent(ActivateBuyReachMeFlow.this, OttBundleListActivity.class);
            i.putExtra("item", phoneNumberItem);
            i.putExtra("phone_num", phoneNumberItem.getFormattedNumber());
            i.putExtra("key_onboarding_flow", true);
            i.putExtra("isFromSettings", false);
            i.putExtra("issubsettings", false);
            startActivity(i);
            finish();
            return;
        } else {
            i = new Intent(ActivateBuyReachMeFlow.this, BundlesListActivity.class);
        }

        i.putExtra("key_onboarding_flow", true);
        i.putExtra("is_intl_acti", phoneNumberItem.isHome());
        i.putExtra("is_bundle_purchased", phoneNumberItem.isUnread());
        i.putExtra("is_home_supp", phoneNumberItem.isVoicemail());

        i.putExtra("phone_num", phoneNumberItem.getFormattedNumber());
        i.putExtra("iso_country_code", phoneNumberItem.getCountryCode());
        i.putExtra("carrier_name", phoneNumberItem.getCountryName());
        i.putExtra("key_phone_number_item", phoneNumberItem);

        startActivity(i);
        finish();
    }

    /**
     * Opens voicemail activation for the current number, with the onboarding flag set and the
     * settings flags off.
     */
    @Override
    public void startVoiceMailActivation() {
        Intent i = new Intent(ActivateBuyReachMeFlow.this, OttVoiceMailActivationActivity.class);
        i.putExtra("phone_num", phoneNumberItem.getFormattedNumber());
        i.putExtra("rm_vm_act", true);
        i.putExtra("key_onboarding_flow", true);
        i.putExtra("isFromSettings", false);
        i.putExtra("issubsettings", false);
        startActivity(i);
        finish();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // The RecyclerView must have its layout manager before buildOptions attaches an adapter to
        // it.
        setContentView(R.layout.activity_activate_buy_reach_me_flow);
        plansRecycler = findViewById(R.id.recyclerview);

        plansRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        plansRecycler.setLayoutManager(layoutManager);


        // Onboarding state 119 is recorded, and the flag checks run for the login id, before the
        // first build.
        Engine.getInstance().getConfigurationReader().setOnboardingState(119);
        String email = Engine.getInstance().getConfigurationReader().getLoginId();
        Common.hasVnPurchaseFlag(email);
        Common.hasRmOutCallFlag(email);

        buildOptions();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void refreshScreen() {

    }

    /**
     * Event 59 rebuilds the cards so they reflect the number's current state; other event codes
     * only reach the base class.
     */
    @Override
    public void handleEvent(Message msg) {
        super.handleEvent(msg);
        switch (msg.what) {
            case 59:
            buildOptions();
            break;
        }
    }
}
