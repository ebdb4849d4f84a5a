/*
 * Fetches virtual-number subscription plans from the engine as event 171 and lets the user pick
 * one to pay for. setupViews binds the views, then requestPlans shows loading and queues the
 * request; an immediate status goes through openStoreChild, and the later reply arrives in
 * handleEvent. A good reply either blocks with a trial dialog or builds country groups for
 * PlanCountryAdapter, whose selection callback leads to openPayment. The onboardingFlow and
 * finishAndClose flags come from the launching intent and shape the menu, the back behaviour and
 * the extras given to the payment screen.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gturedi.views.StatefulLayout;
import com.welravo.instavoice.adapter.PlanSelectionListener;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.VirtualNumSubsBean;
import com.welravo.instavoice.numplan.PlanCountryAdapter;
import com.welravo.instavoice.plans.model.CountryPlansGroup;
import com.welravo.instavoice.respbeans.SubsPlanDetails;
import com.welravo.instavoice.respbeans.VirtualNumberSubsResp;

import java.util.ArrayList;

public class VirtualNumMultiPlansActivity extends BaseActivity {
    private StatefulLayout stateLayout;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Read from the key_onboarding_flow extra; it decides whether the buy-later menu item appears
     * and is forwarded to the payment screen.
     */
    private boolean onboardingFlow = false;
    /**
     * Read from the finish_and_close extra; when true, back and home relaunch HomeActivity with
     * CLEAR_TOP instead of only closing, and the value is forwarded to the payment screen.
     */
    private boolean finishAndClose = false;
    private PlanCountryAdapter plansAdapter;
    /**
     * Adapter callback for a chosen plan row; the country bean and that plan's details go to
     * openPayment, and the position is not used.
     */
    private PlanSelectionListener planSelectListener = new PlanSelectionListener() {
        @Override
        public void onPlanSelected(int position, VirtualNumSubsBean bean, SubsPlanDetails details) {
            openPayment(bean, details);
        }
    };

    /**
     * Overwrites onboardingFlow only when the extra is present, so a missing extra keeps the value
     * already set in setupViews.
     */
    private void readOnboardingFlag() {
        if (this.getIntent().hasExtra("key_onboarding_flow")) {
            this.onboardingFlow = this.getIntent().getExtras().getBoolean("key_onboarding_flow", false);
        }

    }

    /**
     * Requests event 171 from the engine. A status returned at once is shown by openStoreChild;
     * the response itself arrives in handleEvent.
     */
    private void requestPlans() {
        this.resumeEngine();
        int status = Engine.getInstance().addEngineEvent(1, 171, null);
        this.openStoreChild(status);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    private void showContent() {
        this.stateLayout.showContent();
    }

    @Override
    protected void refreshScreen() {
    }

    /**
     * Used for reply error code 9002: the layout shows its error state with the empty-plans text,
     * and tapping it shows loading and sends the plan request again.
     */
    private void clearLocalData() {
        this.stateLayout.showError(R.string.vn_plans_list_empty, new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VirtualNumMultiPlansActivity.this.resumeEngine();
                VirtualNumMultiPlansActivity.this.requestPlans();
            }
        });
    }

    /**
     * Used when the reply reports numbers already in trial: the layout shows the same message
     * behind a dialog that cannot be cancelled, and OK closes this screen, so plan selection is
     * never reached.
     */
    private void openActiveBundleDetails() {
        this.stateLayout.showEmpty(R.string.already_in_trial);
        AlertDialog.Builder builder = this.createAlertBuilder();
        builder.setMessage(R.string.already_in_trial);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                VirtualNumMultiPlansActivity.this.finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void resumeEngine() {
        this.stateLayout.showLoading();
    }

    /**
     * Turns the status from addEngineEvent into a toast plus an empty-state message. For -10008,
     * -10007 and -10001 content is shown first and then replaced by the empty view; -10005 to
     * -10002 and any other value change nothing, leaving the loading view until handleEvent
     * answers.
     */
    private void openStoreChild(int status) {
        switch(status) {
            case -10008:
                this.showContent();
                this.showToast(this.getString(R.string.server_not_found), 81, false, 0);
                this.stateLayout.showEmpty(R.string.server_not_found);
                break;
            case -10007:
                this.showContent();
                this.showToast(this.getString(R.string.server_not_rechable), 81, false, 0);
                this.stateLayout.showEmpty(R.string.server_not_rechable);
                break;
            case -10006:
                this.showToast(this.getString(R.string.net_not_available), 81, false, 0);
                this.stateLayout.showEmpty(R.string.net_not_available);
                break;
            case -10005:
            case -10004:
            case -10003:
            case -10002:
            default:
                break;
            case -10001:
                this.showContent();
                this.showToast(this.getString(R.string.net_time_out), 81, false, 0);
                this.stateLayout.showEmpty(R.string.net_time_out);
                break;
            case -10000:
                this.showToast(this.getString(R.string.something_went_wrong), 81, false, 0);
                this.stateLayout.showEmpty(R.string.something_went_wrong);
        }

    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, back opens HomeActivity with the activities
     * above it in the task removed, instead of returning to the previous screen.
     */
    public void onBackPressed() {
        if (this.finishAndClose) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
            this.finish();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Clearing first stops repeated calls from stacking items; buy later is added only in the
     * onboarding flow, and returning true lets the menu be shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu != null) {
            menu.clear();
        }

        if (this.onboardingFlow) {
            this.getMenuInflater().inflate(R.menu.buy_later_option_menu, menu);
        }

        return true;
    }

    /**
     * Home behaves like onBackPressed: with finishAndClose it returns to HomeActivity, clearing
     * the activities above it, otherwise it just finishes. Buy later opens Personalisation only in
     * the onboarding flow. super is called for every item, handled or not.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            if (this.finishAndClose) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                this.finish();
            } else {
                this.finish();
            }
        } else if (itemId == R.id.buy_later) {
            if (this.onboardingFlow) {
                this.startActivity(new Intent(this, Personalisation.class));
                this.finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_virtual_num_multi_plans);
        if (this.getIntent().getExtras() != null) {
            this.onboardingFlow = this.getIntent().getExtras().getBoolean("key_onboarding_flow", false);
            this.finishAndClose = this.getIntent().getExtras().getBoolean("finish_and_close", false);
        }

        if (this.onboardingFlow) {
            this.setupToolbar(this.getString(R.string.virtual_number_title), false);
        } else {
            this.setupToolbar(this.getString(R.string.virtual_number_title), true);
        }

        // stateLayout must be bound before requestPlans, because the request first calls
        // resumeEngine, which uses it.
        this.stateLayout = this.findViewById(R.id.layout_state);
        this.recyclerView = this.findViewById(R.id.virtual_multiplans_recycler_view);
        this.recyclerView.setHasFixedSize(false);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.readOnboardingFlag();
        this.requestPlans();
    }

    @Override
    public void handleEvent(Message msg) {
        if (msg.what == 171) {
            if (this.checkResponse(msg.arg1)) {
                VirtualNumberSubsResp response = (VirtualNumberSubsResp)msg.obj;
                if (response.isStatusOkay()) {
                    // Any number already in trial blocks plan selection with the dialog; otherwise
                    // the groups are built and the content is shown.
                    if (response.getNumbers_in_trial() > 0) {
                        this.openActiveBundleDetails();
                    } else {
                        this.showPlans(response.getSub_list());
                        this.showContent();
                    }
                } else if (response.getError_code() == 9002) {
                    this.clearLocalData();
                } else {
                    this.showToast(this.getString(R.string.something_went_wrong), 81, false, 0);
                    this.stateLayout.showEmpty(R.string.something_wrong_retry);
                }
            } else {
                this.stateLayout.showEmpty(R.string.something_wrong_retry);
            }
        }

    }

    /**
     * Wraps each bean in a CountryPlansGroup. Beans with country code som, in any case, get the
     * Somaliland flag and are inserted at index 0; with several, the last one read ends up first,
     * e.g. [ind, som1, som2] becomes [som2, som1, ind].
     */
    private void showPlans(ArrayList<VirtualNumSubsBean> plans) {
        ArrayList groups = new ArrayList();

        for(int i = 0; i < plans.size(); ++i) {
            VirtualNumSubsBean bean = (VirtualNumSubsBean)plans.get(i);
            // Somaliland plans are listed first
            if (bean.getCountry_code().equalsIgnoreCase("som")) {
                bean.setFlagResId(R.drawable.somaliland);
                groups.add(0, new CountryPlansGroup(bean));
            } else {
                groups.add(new CountryPlansGroup(bean));
            }
        }

        plansAdapter = new PlanCountryAdapter(groups, planSelectListener);
        recyclerView.setAdapter(plansAdapter);
        // new Handler() binds to the calling thread's Looper, so expandGroup(0) runs on that
        // thread 500 ms later, after the new adapter is attached.
        Handler handler = new Handler();
        // Expand the first group after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                plansAdapter.expandGroup(0);
            }
        }, 500L);
    }

    /**
     * Country code som, in any case, selects PaymentSomtelActivity, and any other code
     * PaymentActivity. Both get the chosen plan's id and bucket size, the country fields and both
     * flags. finish() removes this screen, so back from payment does not return to the plan list.
     */
    private void openPayment(VirtualNumSubsBean bean, SubsPlanDetails details) {
        Intent intent;
        if (bean.getCountry_code().equalsIgnoreCase("som")) {
            intent = new Intent(this, PaymentSomtelActivity.class);
        } else {
            intent = new Intent(this, PaymentActivity.class);
        }

        intent.putExtra("iv_subs_plan_id", details.getVn_sub_plan_id());
        intent.putExtra("isd_code", bean.getIsdCode());
        intent.putExtra("country_iso", bean.getCountry_iso());
        intent.putExtra("country_code", bean.getCountry_code());
        intent.putExtra("country_name", bean.getCountryName());
        intent.putExtra("flag_res_id", bean.getFlagResId());
        intent.putExtra("key_onboarding_flow", this.onboardingFlow);
        intent.putExtra("finish_and_close", this.finishAndClose);
        intent.putExtra("bucket_size", details.getBucket_size());
        this.startActivity(intent);
        this.finish();
    }
}
