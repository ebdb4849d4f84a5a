/*
 * Shows the user's purchase history in a list. setupViews shows a spinner and calls closeDrawer,
 * which queues engine event 162 when the device is online or shows a toast when it is not. The
 * reply comes back to handleEvent as case 162. There, a failed response shows a toast, an "ok"
 * response with entries fills the adapter, and an "ok" response with no entries shows an
 * empty-history message. Every message, including 160 and 178, then goes on to the base class.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.adapter.AdapterMarker;
import com.welravo.instavoice.adapter.PurchaseHistoryAdapter;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.respbeans.PurchaseHistoryRespBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.reachme.utils.AppConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PurchaseHistoryActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private ProgressBar progressBar;
    private AppCompatTextView messageText;

    private PurchaseHistoryRespBean  historyResponse;
    private PurchaseHistoryAdapter historyAdapter;
    private ActivityHolder adapterCallback;
    private ArrayList<String > purchaseList  = new ArrayList();

    /**
     * Set to 1 when message 160 arrives; nothing in this class resets it.
     */
    public static int productsAvailable = 0;

    /**
     * Set to 1 when message 178 arrives; nothing in this class resets it.
     */
    public static int bundleListFetched = 0;

    /**
     * Queues the purchase-history fetch; this is the only place in the class that starts it. When
     * offline, only a toast is shown and the spinner stays visible.
     */
    private void closeDrawer() {

        if (Common.isDeviceOnline(getApplicationContext())) {
            ServiceRequest sReq = new ServiceRequest();
            sReq.fetchPurchaseHistory = true;
            Engine.getInstance().addEngineEvent(
                    1, 162, sReq);

        } else {
            showToast(getString(R.string.net_not_available),
                    Gravity.CENTER,
                    false,1);
        }


    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.purchase_history_fragment);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        messageText = findViewById(R.id.message_tv);
        setupToolbar("Purchase History", true);

        recyclerView = findViewById(R.id.purchase_history_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppConfig.getAppContext()));
        // Created before the fetch starts, so it already exists when the 162 reply builds the
        // adapter.
        adapterCallback = new ActivityHolder(this);

        closeDrawer();

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void refreshScreen() {

    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                break;

            default:
                break;

        }
        // Returns false even after handling the home button.
        return false;
    }

    @Override
    public void handleEvent(Message msg) {
        switch (msg.what)
        {
            // 160 and 178 only set flags. Like every other message, they still reach
            // super.handleEvent after the switch.
            case 160:
                Log.v("API_FETCH_PRODUCTS", "API Call Back FETCH_PRODUCTS_AVAILABLE_FOR_PURCHASE");
                productsAvailable=1;
                break;

            case 178:
                Log.v("FETCH_BUNDLE_LIST", "API Call Back FETCH_BUNDLE_LIST");
                bundleListFetched=1;
                break;

            case 162:
                // On a failed response, code -10007 gets the no-network toast and any other code
                // gets a generic one; the spinner is not hidden.
                if (checkResponse(msg.arg1) == false) {
                    // -10007: no network connection
                    if (msg.arg1 == -10007) {
                        showToast(getString(R.string.net_not_available),
                                Gravity.CENTER,
                                false,1);
                    }
                    else {
                        showToast(getString(R.string.something_went_wrong),
                                Gravity.CENTER,
                                false,1);
                    }
                    break;
                }

                historyResponse = (PurchaseHistoryRespBean) msg.obj;

                // A null or non-ok response changes nothing on screen, so the spinner stays
                // visible.
                if (historyResponse != null && historyResponse.isStatusOkay()) {

                    if (historyResponse.getPurchaseHistoryBeans() != null && historyResponse.getPurchaseHistoryBeans().size() > 0) {

                        if (historyResponse != null) {
                            historyAdapter = new PurchaseHistoryAdapter(this, historyResponse.getPurchaseHistoryBeans(),adapterCallback);
                            // A divider is added on each successful reply before the adapter is
                            // set, and the spinner is hidden.
                            recyclerView.addItemDecoration(new DividerItemDecoration(PurchaseHistoryActivity.this, DividerItemDecoration.VERTICAL));
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setAdapter(historyAdapter);
                        }
                    } else {
                        messageText.setVisibility(View.VISIBLE);
                        messageText.setText(getResources().getString(R.string.purchase_history_empty));
                        progressBar.setVisibility(View.GONE);
                    }

                }


        }
        super.handleEvent(msg);
    }



    /**
     * Passed to the adapter as its AdapterMarker. It wraps the activity in a WeakReference only
     * inside the constructor.
     */
    public static class ActivityHolder implements AdapterMarker {
        ActivityHolder(Activity activity) {
            WeakReference<Activity> weakReference = new WeakReference<>(activity);
        }

    }


}
