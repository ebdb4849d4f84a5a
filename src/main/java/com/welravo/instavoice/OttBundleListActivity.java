/*
 * Bundle purchase screen: setupViews sets the layout and toolbar, starts the fetch, then binds the
 * state layout and recycler. The fetch is only issued for numbers that support OTT; otherwise a
 * toast is shown and, during onboarding, local data is cleared. When the reply arrives,
 * handleEvent checks it, stores the bundle list and hands it to the adapter; failures go through
 * handleError, which maps error codes to a toast and either a log line or an empty-state message.
 * The purchased flag, set from the first bundle, controls whether the options menu offers buying
 * later.
 */
package com.welravo.instavoice;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gturedi.views.StatefulLayout;
import com.welravo.instavoice.adapter.BundlePackAdapter;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.BundlesBean;
import com.welravo.instavoice.respbeans.FetchBundleListResp;
import com.welravo.instavoice.utility.Common;

import java.util.ArrayList;

/**
 * Lists purchasable bundles for phoneNum, fetched asynchronously and delivered to handleEvent as
 * event 178.
 */
public class OttBundleListActivity extends OttPlayStoreActivity {

    private static final String TAG = OttBundleListActivity.class.getSimpleName();

    private ArrayList<BundlePack> bundles;
    private BundlePackAdapter adapter;
    private boolean purchased = false;
    private StatefulLayout stateLayout;
    private RecyclerView bundlesRecycler;


    private void resumeEngine() {
        // The progress dialog is dismissed either in handleEvent when event 178 arrives or right
        // away below when OTT is unsupported.
        showProgress("Please wait...");

        BundlesBean bean = new BundlesBean();
        // Purchase data is requested along with the bundles so the first bundle's purchased flag
        // can be read on arrival.
        bean.setFetch_purchase_data(true);
        bean.setPhone_num(phoneNum);

        ServiceRequest r = new ServiceRequest();
        r.payload = bean;
        if (Common.isOttSupported(phoneNum)) {
            r.ott = true;
            // When addEngineEvent2 returns a code handleError knows, the failure is shown at once.
            // Any other value is ignored here, and the reply arrives through handleEvent.
            handleError(Engine.getInstance().addEngineEvent(1, 178, r), true);
        } else {
            dismissProgress();
            Toast.makeText(WelravoApp.getAppContext(),"Ott Bundles are not supported in your logged number country.",Toast.LENGTH_LONG).show();
            // During onboarding an unsupported number also clears local data, so the flow does not
            // continue with it.
            if (this.isOnboardingFlow){
                this.clearLocalData();
            }
        }

    }


    private void stopTaskListenerService() {
        stateLayout = findViewById(R.id.layout_state);
        bundlesRecycler = findViewById(R.id.bundles_rv);
        // Size is not fixed because the list length comes from the server.
        bundlesRecycler.setHasFixedSize(false);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        bundlesRecycler.setLayoutManager(llm);

    }

    /**
     * Requires a non-empty bundles list; handleEvent checks size > 0 first. The first bundle's
     * purchase flag alone decides whether the buy-later menu is offered.
     */
    private void openAboutApp() {
        if (bundles.get(0).isPurchased()) {
            purchased = true;
            // invalidateOptionsMenu makes onCreateOptionsMenu run again, and with purchased now
            // true it skips the buy-later menu.
            invalidateOptionsMenu();
            setupToolbar(getString(R.string.buy_reachme_pack), true);
        }
        adapter = new BundlePackAdapter(bundles, this, false, true);
        bundlesRecycler.setAdapter(adapter);

    }

    private void openStoreChild(int what) {

        // Only logs the message resource id at error level, e.g. "showError " followed by the id
        // number; nothing is shown to the user.
        Log.e(TAG, "showError " + what);

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bundles_list);
        setupToolbar(getString(R.string.buy_reachme_pack), false);
        findViewById(R.id.ott_info_msg).setVisibility(View.VISIBLE);

        resumeEngine();
        stopTaskListenerService();

        if (this.isOnboardingFlow){
            // During onboarding the setup step is saved as 117, so the flow records that it
            // reached this screen.
            Engine.getInstance().getConfigurationReader().setSetupStep(117);
        }
    }


    @Override
    public void onBackPressed() {
        // Back only works when the screen was opened from settings, returning RESULT_OK; otherwise
        // the press is ignored.
        if (isFromSettings){
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (menu != null) {
            // Clearing first keeps repeated calls after invalidateOptionsMenu from stacking
            // duplicate items.
            menu.clear();
        }
        if (!purchased)
            getMenuInflater().inflate(R.menu.buy_later_option_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.buy_later:
                AnalyticsEvents.sendKeyValueEvent(getString(R.string.buy_later), null);
                connectToMqtt();
                break;

        }
        // The superclass result is returned for every item, including the two handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleEvent(Message msg) {
        super.handleEvent(msg);

        // The base class still sees the event, but this screen's views are not touched once it is
        // finishing.
        if (this.isFinishing())
            return;

        if (msg.what == 178) {

            dismissProgress();

            // On failure the same arg1 code goes to handleError; codes it does not list are
            // ignored.
            if (checkResponse(msg.arg1)) {

                FetchBundleListResp r = (FetchBundleListResp) msg.obj;
                if (r != null && r.isStatusOkay()) {
                    bundles = r.getBundles();
                    r.getPurchase_data();
                    // A null or empty list is treated like a bad status, since openAboutApp reads
                    // the first element.
                    if (bundles != null && bundles.size() > 0) {
                        openAboutApp();
                        stateLayout.showContent();
                    } else {
                        openStoreChild(R.string.something_wrong_retry);
                    }

                } else {
                    openStoreChild(R.string.something_wrong_retry);
                }
            } else {
                handleError(msg.arg1, true);
            }
        }
    }

    private void handleError(int arg1, boolean stateful) {
        // With stateful true, which every caller here passes, errors are only logged after the
        // toast; with false, the state layout shows an empty view with the same message. The
        // -10000, -10005 and -10006 cases do not switch the layout back to content first.
        switch (arg1) {
            case -10001:
                stateLayout.showContent();
                showToast(getString(R.string.net_time_out), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                if (stateful)
                    openStoreChild(R.string.net_time_out);
                else
                    stateLayout.showEmpty(R.string.net_time_out);
                break;
            case -10008:
                stateLayout.showContent();
                showToast(getString(R.string.server_not_found), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                if (stateful)
                    openStoreChild(R.string.server_not_found);
                else
                    stateLayout.showEmpty(R.string.server_not_found);
                break;
            case -10000:
            case -10005:
                showToast(getString(R.string.something_went_wrong), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                if (stateful)
                    openStoreChild(R.string.something_went_wrong);
                else
                    stateLayout.showEmpty(R.string.something_went_wrong);
                break;
            case -10007:
                stateLayout.showContent();
                showToast(getString(R.string.server_not_rechable), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                if (stateful)
                    openStoreChild(R.string.server_not_rechable);
                else
                    stateLayout.showEmpty(R.string.server_not_rechable);
                break;
            case -10006:
                showToast(getString(R.string.net_not_available), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                if (stateful)
                    openStoreChild(R.string.net_not_available);
                else
                    stateLayout.showEmpty(R.string.net_not_available);
                break;
        }
    }


    @Override
    protected void refreshScreen() {

    }


}
