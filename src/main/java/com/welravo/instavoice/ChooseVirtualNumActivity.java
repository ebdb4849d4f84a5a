/*
 * Lets the user pick a virtual number for a subscription plan and lock it. setupViews reads the
 * caller's extras, shows the loading state and sends request 172. Its reply in handleEvent either
 * fills the RecyclerView or shows an empty or error state. Tapping a row highlights it through the
 * static selection position in VirtualNumbersAdapter and opens a snackbar whose Next button sends
 * lock request 172's sibling, 173. A "locked" reply is returned to the caller as RESULT_OK, while
 * back or home returns RESULT_CANCELED. Failed sends from either request go through
 * openStoreChild.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.gturedi.views.StatefulLayout;
import com.welravo.instavoice.adapter.NumberSelectionListener;
import com.welravo.instavoice.adapter.VirtualNumbersAdapter;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.LockVnBean;
import com.welravo.instavoice.beans.VirtualNumberBean;
import com.welravo.instavoice.respbeans.LockVirtualNumbRespBean;
import com.welravo.instavoice.respbeans.VirtualNumbersListResp;
import com.welravo.instavoice.utility.Common;

import java.util.ArrayList;
import java.util.Locale;

public class ChooseVirtualNumActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private VirtualNumbersAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Each -1 default marks an intent extra the caller did not supply. For bucketSize, -1 makes
     * connectToMqtt send a null bucket size rather than a number.
     */
    private  int subsPlanId = -1;
    private int isdCode = -1;
    private String countryIso = null;
    private String countryName = null;
    private String countryCode = null;
    private int flagResId = -1;
    private int bucketSize = -1;
    /**
     * When true, a finishing dialog starts the payment screen before closing. The flag is also
     * forwarded in every intent this screen builds.
     */
    private boolean onboardingFlow;
    /**
     * Switches the screen between loading, content, empty and error views. Each request path ends
     * by calling one of them.
     */
    private StatefulLayout stateLayout;

    // item selection interface
    private NumberSelectionListener itemClickListener = new NumberSelectionListener() {
        @Override
        public void onNumberSelected(int selectedPos, VirtualNumberBean bean) {
            // The old row is redrawn first so it loses its highlight. For example, moving from row
            // 2 to row 5 notifies 2, stores 5, then notifies 5. Every tap opens a new snackbar.
            int prevSelectionPos = VirtualNumbersAdapter.getSelectedPosition();
            if (prevSelectionPos != -1) {
                adapter.notifyItemChanged(prevSelectionPos);
            }
            VirtualNumbersAdapter.setSelectedPosition(selectedPos);
            adapter.notifyItemChanged(selectedPos);
            showSelectionSnackbar(bean);
        }
    };

    /**
     * Returns early if no list has loaded yet, because adapter is still null. The selection lives
     * in static adapter state, so it is reset here before leaving or retrying; otherwise the old
     * position would outlive this screen.
     */
    private void clearSelectedNumber() {
        if(adapter == null) return;
        int prevSelectionPos = VirtualNumbersAdapter.getSelectedPosition();
        if (-1 != prevSelectionPos) {
            VirtualNumbersAdapter.clearSelection();
            adapter.notifyItemChanged(prevSelectionPos);
            VirtualNumbersAdapter.setSelectedPosition(-1);
        }
    }

    /**
     * Builds the list request from the plan id and optional bucket size. It is called from
     * setupViews and from the retry button in returnLockResultOrEmpty.
     */
    private void connectToMqtt() {
        ServiceRequest request = new ServiceRequest();
        VirtualNumberBean bean =  new VirtualNumberBean();
        bean.setVn_sub_plan_id(subsPlanId);
        if(bucketSize == -1) {
            bean.setBucket_size(null);
        }else{
            bean.setBucket_size(bucketSize);
        }
        request.payload = bean;
        // The reply for request 172 comes back through handleEvent under the same id. The
        // returned value is only checked for the send results handled in openStoreChild.
        int eventType = Engine.getInstance().addEngineEvent(1, 172, request);
        openStoreChild(eventType);
    }
    /**
     * A country code of "som", in any letter case, opens PaymentSomtelActivity; every other code
     * opens PaymentActivity. The country and onboarding extras received by this screen are passed
     * on unchanged.
     */
    private void openActiveBundleDetails() {
        Intent in;
        if(countryCode.equalsIgnoreCase("som")){
            in = new Intent(this, PaymentSomtelActivity.class);
        }else{
            in = new Intent(this, PaymentActivity.class);
        }
        in.putExtra("isd_code", isdCode);
        in.putExtra("country_iso", countryIso);
        in.putExtra("country_code", countryCode);
        in.putExtra("country_name", countryName);
        in.putExtra("flag_res_id", flagResId);
        in.putExtra("key_onboarding_flow", onboardingFlow);
        clearSelectedNumber();
        startActivity(in);
    }
    /**
     * Only switches the layout back to its content view. It is used after the list arrives and
     * before some error states.
     */
    private void clearLocalData(){
        stateLayout.showContent();
    }

    /**
     * Used when a successful reply carries a null or empty list. The retry button shows loading
     * again and resends request 172.
     */
    private void returnLockResultOrEmpty(){
        stateLayout.showError(R.string.vn_pool_list_empty, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                resumeEngine();
                connectToMqtt();
            }
        });
    }

    private void resumeEngine(){
        stateLayout.showLoading();
    }

    // Shows the error state for a request that could not be sent
    private void openStoreChild(int eventType) {
        // Only these result values change the screen. Any other value leaves the UI as it is and
        // waits for the reply in handleEvent.
        switch (eventType) {
            // Each handled case shows a toast and an empty view with the same message.
            case -10001:
                clearLocalData();
                showToast(getString(R.string.net_time_out),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                stateLayout.showEmpty(R.string.net_time_out);
                break;

            case -10006:
                showToast(getString(R.string.net_not_available),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                stateLayout.showEmpty(R.string.net_not_available);
                break;

            case -10000:
                showToast(getString(R.string.something_went_wrong),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                stateLayout.showEmpty(R.string.something_went_wrong);
                break;
                
            case -10007:
                clearLocalData();
                showToast(getString(R.string.server_not_rechable),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
                stateLayout.showEmpty(R.string.server_not_rechable);
                break;
                
            case -10008:
            	clearLocalData();
            	showToast(getString(R.string.server_not_found),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
            	stateLayout.showEmpty(R.string.server_not_found);
                break;
        }
    }

    /**
     * The toolbar title joins the upper-cased ISO code and the ISD code. For example, "in" and 91
     * give "IN +91" in the chose_virtual_num string.
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chose_virtual_num);
        subsPlanId = getIntent().getIntExtra("iv_subs_plan_id",-1);
        isdCode = getIntent().getIntExtra("isd_code",-1);
        countryIso = getIntent().getStringExtra("country_iso").toUpperCase(Locale.ROOT);
        countryCode = getIntent().getStringExtra("country_code");
        countryName = getIntent().getStringExtra("country_name");
        flagResId = getIntent().getIntExtra("flag_res_id",-1);
        bucketSize = getIntent().getIntExtra("bucket_size",-1);
        onboardingFlow = getIntent().getBooleanExtra("key_onboarding_flow", false);

        setupToolbar(getString(R.string.chose_virtual_num, (countryIso + " +" + isdCode)), true);

        stateLayout = findViewById(R.id.layout_state);

        recyclerView = findViewById(R.id.virtual_numbers_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Loading is shown before the request so the screen has a state while waiting for the
        // reply.
        resumeEngine();
        connectToMqtt();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void refreshScreen() {

    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED tells the caller that no number was locked.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.choose_vn_flag, menu);
        MenuItem item = menu.findItem(R.id.vn_flag);
        // The toolbar icon is the flag resource the caller passed in.
        item.setIcon(flagResId);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow cancels the screen the same way back does.
        if(item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With isFinish true, pressing OK closes the screen, and in the onboarding flow it first opens
     * the payment screen. With false, the dialog only closes, so the user can pick another number.
     */
    private void showMessageDialog(String message, boolean isFinish) {
        AlertDialog.Builder build = createAlertBuilder();
        build.setMessage(message);
        final boolean finish = isFinish;
        build.setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(finish) {
                    if(onboardingFlow) {
                        openActiveBundleDetails();
                    }
                    ChooseVirtualNumActivity.this.finish();
                }
            }
        });
        build.create().show();
    }

    @Override
    public void handleEvent(Message m) {
        int msgType = m.what;
        switch (msgType) {
            // The list reply is processed only if checkResponse accepts arg1.
            case 172: {
                if (!checkResponse(m.arg1)) {
                    return;
                }
                VirtualNumbersListResp resp = (VirtualNumbersListResp) m.obj;
                if (resp.isStatusOkay()) {
                    if (resp.getVn_list() != null && resp.getVn_list().size() > 0) {
                        // The adapter gets the plan id from the reply, not the one from the
                        // intent.
                        showNumbers(resp.getVn_sub_plan_id(), resp.getVn_list());
                        clearLocalData();
                    } else {
                        returnLockResultOrEmpty();
                    }
                } else {
                    // Error 9002 on the list request closes the screen after OK. The same code on
                    // the lock request only shows the subs_consumed message.
                    if(resp.getError_code() == 9002) {
                        showMessageDialog(getString(R.string.unable_to_process_msg), true);
                    }
                    stateLayout.showEmpty(R.string.something_wrong_retry);
                }
                break;
            }

            case 173: {
                // Progress is dismissed before the checkResponse test, so an early return cannot
                // leave the spinner showing.
                dismissProgress();
                if (!checkResponse(m.arg1)) {
                    return;
                }
                LockVirtualNumbRespBean resp = (LockVirtualNumbRespBean) m.obj;
                if(resp != null && resp.isStatusOkay()) {
                    // An okay status with any vn_status other than "locked", compared without
                    // case, counts as a failure. The selection is cleared so the user can choose
                    // again.
                    if("locked".equalsIgnoreCase(resp.getVn_status())) {
                        returnLockResult(resp);
                    }else {
                        clearSelectedNumber();
                        showMessageDialog(getString(R.string.unable_to_process_msg), false);
                    }
                }else{
                    // The selection is cleared on every failed lock so the highlighted row no
                    // longer points at a number that could not be locked.
                    clearSelectedNumber();
                    // A null reply maps to -1, which reaches the default case and closes the
                    // screen after OK.
                    switch(resp != null ? resp.getError_code() : -1)
                    {
                        case 9002 :
                        	showMessageDialog(getString(R.string.subs_consumed),false);
                        	break;
                        case 9003 :
                            showMessageDialog(getString(R.string.vn_lock_invalid), false);
                            break;

                        case 9004:
                            showMessageDialog(getString(R.string.vn_is_in_use), false);
                            break;

                        case 9005:
                            showMessageDialog(getString(R.string.vn_is_locked_by_other), false);
                            break;

                        // Codes not listed above close the screen once the user presses OK.
                        default :
                            showMessageDialog(getString(R.string.unable_to_process_msg), true);
                            break;
                    }
                }
                break;
            }
        }
    }

    /**
     * A new adapter is created for each list reply, replacing any previous one.
     */
    private void showNumbers(int subsPlanId,ArrayList<VirtualNumberBean> list) {
        adapter = new VirtualNumbersAdapter(this, subsPlanId, list,itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds an indefinite snackbar whose content is the custom_snackbar layout. It is inserted at
     * index 0 of the snackbar view on a white background.
     */
    private void showSelectionSnackbar(final VirtualNumberBean safeNumber) {
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.layout_state), "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View snackView = inflater.inflate(R.layout.custom_snackbar, null);
        AppCompatTextView numberTv = snackView.findViewById(R.id.selected_number_tv);
        numberTv.setText(safeNumber.getFormattedNumber());

        AppCompatButton nextBtn = snackView.findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the snackbar stays open and only a toast is shown, so the user can
                // press Next again.
                boolean flag = Common.isDeviceOnline(getApplicationContext());
                if (flag) {
                    snackbar.dismiss();
                    ServiceRequest serviceRequest = new ServiceRequest();
                    LockVnBean vnLockObj = new LockVnBean();
                    vnLockObj.setVirtual_num(safeNumber.getPhone_num());
                    vnLockObj.setVn_sub_plan_id(safeNumber.getVn_sub_plan_id());
                    vnLockObj.setVn_pool_id(safeNumber.getPool_id());
                    vnLockObj.setCountry_code(countryCode);
                    vnLockObj.setPre(false);
                    serviceRequest.payload = vnLockObj;
                    // Progress is shown before the 173 request and dismissed when its reply
                    // reaches handleEvent, or at once when the send fails.
                    showProgress(getString(R.string.buying_vn_progress));
                    int eventType = Engine.getInstance().addEngineEvent(1, 173, serviceRequest);
                    if (eventType != 101)
                        dismissProgress();
                    openStoreChild(eventType);
                } else {
                    showToast(getString(R.string.net_not_available), Gravity.CENTER, false, 1);
                }
            }
        });

        snackbarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        snackbarLayout.addView(snackView, 0);
        snackbar.show();
    }

    /**
     * Returns the locked number, pool id, plan id and lock minutes from the reply, together with
     * the country extras this screen received. It then finishes with RESULT_OK.
     */
    private void returnLockResult(LockVirtualNumbRespBean bean){
        Intent in = new Intent();
        in.putExtra("iv_subs_plan_id", bean.getVn_sub_plan_id());
        in.putExtra("vnpoolid", bean.getVn_pool_id());
        in.putExtra("vnumber", bean.getVirtual_num());
        in.putExtra("isd_code", isdCode);
        in.putExtra("country_iso", countryIso);
        in.putExtra("country_code", countryCode);
        in.putExtra("country_name", countryName);
        in.putExtra("flag_res_id", flagResId);
        in.putExtra("lock_minutes", bean.getLock_minutes());
        in.putExtra("key_onboarding_flow", onboardingFlow);
        // The static selection is reset before finishing so it does not carry over to a later
        // list.
        clearSelectedNumber();
        setResult(Activity.RESULT_OK, in);
        finish();
    }
}
