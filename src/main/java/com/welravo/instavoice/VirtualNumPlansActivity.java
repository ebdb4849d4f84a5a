/*
 * Loads the same event-171 plan reply as the multi-plan screen but lists countries, one row per
 * VirtualNumSubsBean, through VirtualNumberPlanAdapter. setupViews binds the list, then
 * requestPlans shows loading; openStoreChild handles an immediate status and handleEvent the
 * reply, which shows the trial dialog, the countries or an error state. Tapping a country goes
 * through countrySelectListener to openPlanChooser, which opens ChooseVirtualNumActivity for that
 * country's first plan while this screen stays on the back stack.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gturedi.views.StatefulLayout;
import com.welravo.instavoice.adapter.VirtualNumberPlanAdapter;
import com.welravo.instavoice.adapter.VirtualNumSubsListener;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.VirtualNumSubsBean;
import com.welravo.instavoice.respbeans.SubsPlanDetails;
import com.welravo.instavoice.respbeans.VirtualNumberSubsResp;

import java.util.ArrayList;

public class VirtualNumPlansActivity extends BaseActivity {
   private StatefulLayout stateLayout;
   private RecyclerView recyclerView;
   private RecyclerView.LayoutManager layoutManager;
   private VirtualNumberPlanAdapter countryAdapter;
   /**
    * Row taps from VirtualNumberPlanAdapter land here; the position is ignored and only the bean
    * is used.
    */
   private VirtualNumSubsListener countrySelectListener = new VirtualNumSubsListener() {
      @Override
      public void onSubscriptionSelected(int position, VirtualNumSubsBean bean) {
         VirtualNumPlansActivity.this.openPlanChooser(bean);
      }
   };

   private void readOnboardingFlag() {
      if (this.getIntent().hasExtra("key_onboarding_flow")) {
         this.getIntent().getExtras().getBoolean("key_onboarding_flow", false);
      }

   }

   /**
    * Requests event 171. An immediate status is shown by openStoreChild; the response is handled
    * in handleEvent.
    */
   private void requestPlans() {
      this.resumeEngine();
      int status = Engine.getInstance().addEngineEvent(1, 171, null);
      this.openStoreChild(status);
   }

   @Override
   protected void initData(Bundle savedInstanceState) { }

   private void showContent() {
      this.stateLayout.showContent();
   }

   @Override
   protected void refreshScreen() { }

   /**
    * Reply error code 9002 lands here: the error view with the empty-plans text, and a tap shows
    * loading and requests the plans again.
    */
   private void clearLocalData() {
      this.stateLayout.showError(R.string.vn_plans_list_empty, new android.view.View.OnClickListener() {
         public void onClick(View view) {
            VirtualNumPlansActivity.this.resumeEngine();
            VirtualNumPlansActivity.this.requestPlans();
         }
      });
   }

   /**
    * A non-zero trial count shows the trial message in the layout and in a dialog that cannot be
    * cancelled; OK finishes the screen.
    */
   private void openActiveBundleDetails() {
      this.stateLayout.showEmpty(R.string.already_in_trial);
      AlertDialog.Builder builder = this.createAlertBuilder();
      builder.setMessage(R.string.already_in_trial);
      builder.setCancelable(false);
      builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            VirtualNumPlansActivity.this.finish();
         }
      });
      AlertDialog dialog = builder.create();
      dialog.show();
   }

   private void resumeEngine() {
      this.stateLayout.showLoading();
   }

   /**
    * Status codes from addEngineEvent map to a toast plus an empty message; -10008, -10007 and
    * -10001 show content just before the empty view replaces it, and unlisted codes, -10005 to
    * -10002 included, keep the loading view until handleEvent runs.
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
    * Home only finishes; this screen has no finishAndClose or onboarding handling.
    */
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         this.finish();
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void setupViews(Bundle savedInstanceState) {
      this.setContentView(R.layout.activity_virtual_num_plans);
      this.setupToolbar(this.getString(R.string.login_select_country_tv), true);
      this.stateLayout = this.findViewById(R.id.layout_state);
      this.recyclerView = this.findViewById(R.id.virtual_countries_recycler_view);
      this.recyclerView.setHasFixedSize(true);
      this.layoutManager = new LinearLayoutManager(this);
      this.recyclerView.setLayoutManager(this.layoutManager);
      // Orientation 1 is vertical, matching the LinearLayoutManager, so a divider is drawn between
      // country rows.
      this.recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
      this.readOnboardingFlag();
      // stateLayout is bound above because requestPlans calls resumeEngine, which uses it.
      this.requestPlans();
   }

   @Override
   public void handleEvent(Message msg) {
      if (msg.what == 171) {
         if (this.checkResponse(msg.arg1)) {
            VirtualNumberSubsResp response = (VirtualNumberSubsResp)msg.obj;
            // Any trial number blocks the list behind the dialog; error 9002 offers a retry, and
            // other failures and checkResponse rejections show an empty message with no retry.
            if (response.isStatusOkay()) {
               if (response.getNumbers_in_trial() > 0) {
                  this.openActiveBundleDetails();
               } else {
                  this.showCountries(response.getSub_list());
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
    * Each successful reply builds a new adapter, replacing the previous list.
    */
   private void showCountries(ArrayList<VirtualNumSubsBean> countries) {
      this.countryAdapter = new VirtualNumberPlanAdapter(this, countries, this.countrySelectListener);
      this.recyclerView.setAdapter(this.countryAdapter);
   }

   /**
    * Sends only the first entry of the country's sub_plan_list, its plan id and bucket size, plus
    * the country fields; an empty plan list makes get(0) throw. No onboarding flags are passed and
    * this activity is not finished.
    */
   private void openPlanChooser(VirtualNumSubsBean bean) {
      Intent intent = new Intent(this, ChooseVirtualNumActivity.class);
      intent.putExtra("iv_subs_plan_id", ((SubsPlanDetails)bean.getSub_plan_list().get(0)).getVn_sub_plan_id());
      intent.putExtra("isd_code", bean.getIsdCode());
      intent.putExtra("country_iso", bean.getCountry_iso());
      intent.putExtra("country_code", bean.getCountry_code());
      intent.putExtra("country_name", bean.getCountryName());
      intent.putExtra("flag_res_id", bean.getFlagResId());
      intent.putExtra("bucket_size", ((SubsPlanDetails)bean.getSub_plan_list().get(0)).getBucket_size());
      this.startActivity(intent);
   }
}
