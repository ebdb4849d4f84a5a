package com.welravo.instavoice.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gturedi.views.StatefulLayout;
import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.Personalisation;
import com.welravo.instavoice.R;
import com.welravo.instavoice.adapter.BundlePackAdapter;
import com.welravo.instavoice.adapter.BundlePackListener;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.BundlesBean;
import com.welravo.instavoice.respbeans.FetchBundleListResp;
import com.welravo.instavoice.respbeans.PurchasedBundlesResp;
import com.welravo.instavoice.settings.model.PhoneNumberItem;

import java.util.ArrayList;

/**
 * Lists the ReachMe packs that can be bought for a (non-OTT) number, fetched as event 178. A pack
 * is bought through the server (event 179), activated on the roaming screen, or opened in
 * BundleBenefitsActivity. Closing returns RESULT_OK, so the caller re-reads the number's pack.
 * In onboarding, back is ignored and "buy later" goes on to Personalisation.
 */
public class BundlesListActivity extends BaseActivity implements BundlePackListener {

    private String phoneNumber;
    private String carrierName;
    private String isoCountryCode;
    private boolean onboardingFlow = false;
    private boolean intlActivation = false;
    private boolean homeSupported = false;
    private int bundlePosition = 0;

    private StatefulLayout stateLayout;
    private RecyclerView bundlesRecycler;
    private ArrayList<BundlePack> bundles;

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        onboardingFlow = intent.getBooleanExtra("key_onboarding_flow", false);
        intlActivation = intent.getBooleanExtra("is_intl_acti", false);
        homeSupported = intent.getBooleanExtra("is_home_supp", false);
        bundlePosition = intent.getIntExtra("bundle_pos", 0);
        phoneNumber = intent.getStringExtra("phone_num");
        carrierName = intent.getStringExtra("carrier_name");
        isoCountryCode = intent.getStringExtra("iso_country_code");
        PhoneNumberItem numberItem = intent.getParcelableExtra("key_phone_number_item");
        if (numberItem != null) {
            if (TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = numberItem.getFormattedNumber();
            }
            if (TextUtils.isEmpty(carrierName)) {
                carrierName = numberItem.getCountryName();
            }
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bundles_list);
        setupToolbar(getString(R.string.buy_reachme_pack), !onboardingFlow);
        findViewById(R.id.ott_info_msg).setVisibility(View.GONE);
        stateLayout = (StatefulLayout) findViewById(R.id.layout_state);
        bundlesRecycler = (RecyclerView) findViewById(R.id.bundles_rv);
        bundlesRecycler.setLayoutManager(new LinearLayoutManager(this));
        if (onboardingFlow) {
            Engine.getInstance().getConfigurationReader().setOnboardingStep(114);
        }
        setResult(RESULT_OK);
        fetchBundles();
    }

    @Override
    protected void refreshScreen() {

    }

    private void fetchBundles() {
        stateLayout.showLoading();
        BundlesBean bean = new BundlesBean();
        bean.setFetch_purchase_data(true);
        bean.setPhone_num(phoneNumber);
        ServiceRequest request = new ServiceRequest();
        request.payload = bean;
        int result = Engine.getInstance().addEngineEvent(1, 178, request);
        if (result < 0) {
            showError(R.string.something_wrong_retry);
        }
    }

    private void showError(int message) {
        stateLayout.showError(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchBundles();
            }
        });
    }

    @Override
    public void onBuy(BundlePack pack) {
        ServiceRequest request = new ServiceRequest();
        BundlesBean bean = new BundlesBean();
        bean.setPhone_num(phoneNumber);
        bean.setBuyBundle(pack);
        request.action = "purchase";
        request.payload = bean;
        checkResponseWithMessage(Engine.getInstance().addEngineEvent(1, 179, request), getString(R.string.requ_bndl_pur));
    }

    /**
     * A bought pack is activated on the number from the roaming screen.
     */
    @Override
    public void onActivate(BundlePack pack) {
        Intent intent = new Intent(this, RoamingBundleDetails.class);
        intent.putExtra("key_onboarding_flow", onboardingFlow);
        intent.putExtra("is_intl_acti", intlActivation);
        intent.putExtra("is_home_supp", homeSupported);
        intent.putExtra("is_bundle_purchased", true);
        intent.putExtra("phone_num", phoneNumber);
        intent.putExtra("carrier_name", carrierName);
        intent.putExtra("iso_country_code", isoCountryCode);
        startActivity(intent);
    }

    @Override
    public void onInfo(BundlePack pack) {
        Intent intent = new Intent(this, BundleBenefitsActivity.class);
        intent.putExtra("bundle_id", pack.getBundle_id());
        intent.putExtra("phone_num", phoneNumber);
        intent.putExtra("key_onboarding_flow", onboardingFlow);
        intent.putExtra("purchase_store", !pack.isPurchased());
        startActivity(intent);
    }

    @Override
    public void handleEvent(Message msg) {
        super.handleEvent(msg);
        if (isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 178: {
                if (checkResponse(msg.arg1)) {
                    FetchBundleListResp resp = (FetchBundleListResp) msg.obj;
                    if (resp != null && resp.isStatusOkay() && resp.getBundles() != null
                            && resp.getBundles().size() > 0) {
                        bundles = resp.getBundles();
                        bundlesRecycler.setAdapter(new BundlePackAdapter(bundles, this, false, true));
                        if (bundlePosition > 0 && bundlePosition < bundles.size()) {
                            bundlesRecycler.scrollToPosition(bundlePosition);
                        }
                        stateLayout.showContent();
                    } else {
                        showError(R.string.something_wrong_retry);
                    }
                } else if (msg.arg1 != 101) {
                    showError(R.string.something_wrong_retry);
                }
            }
            break;
            case 179: {
                if (checkResponse(msg.arg1)) {
                    PurchasedBundlesResp resp = (PurchasedBundlesResp) msg.obj;
                    if (resp != null && resp.isStatusOkay()) {
                        Engine.getInstance().getConfigurationReader().setBundleListSynced(false);
                        showToast(getString(R.string.bndl_pur_req), Gravity.TOP, false, Toast.LENGTH_LONG);
                        fetchBundles();
                    } else {
                        showToast(resp != null && resp.getError_reason() != null ? resp.getError_reason()
                                : getString(R.string.something_went_wrong), Gravity.TOP, false, Toast.LENGTH_LONG);
                    }
                }
            }
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (onboardingFlow) {
            getMenuInflater().inflate(R.menu.buy_later_option_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.buy_later:
                Intent intent = new Intent(this, Personalisation.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (onboardingFlow) {
            return;
        }
        super.onBackPressed();
    }
}
