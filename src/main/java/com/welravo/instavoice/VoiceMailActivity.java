/*
 * Voicemail onboarding screen. setupViews shows only the enable section and the do-later button,
 * hiding the carrier, important-notes, steps, carrier-not-supported and back views. Enable records
 * voicemail state 1 and opens EnableVoicemailActivity with the stored country code and phone
 * number, leaving this screen on the stack; do later marks voicemail skipped, reports a setup
 * event and hands control to the UI state machine.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.utility.Common;

public class VoiceMailActivity extends BaseActivity {
   private LinearLayout ll_of_enable_mob_carrrier = null;
   private LinearLayout ll_for_Enable = null;
   private LinearLayout ll_for_Important = null;
   private LinearLayout ll_Steps_to_enable = null;
   private Button doLaterButton = null;
   private LinearLayout carrierNotSupported = null;
   private Button mc_enable_button = null;

   @Override
   protected void initData(Bundle savedInstanceState) {
   }

   @Override
   protected void refreshScreen() { }

   @Override
   protected void setupViews(Bundle savedInstanceState) {
      this.setContentView(R.layout.enable_voicemail);
      this.ll_of_enable_mob_carrrier = this.findViewById(R.id.enable_voicemail_moible_carrier);
      this.ll_for_Enable = this.findViewById(R.id.ll_for_enable);
      this.ll_for_Important = this.findViewById(R.id.ll_important);
      this.ll_Steps_to_enable = this.findViewById(R.id.ll_steps_to_enable);
      this.mc_enable_button = this.findViewById(R.id.voiceemail_enable);
      this.doLaterButton = this.findViewById(R.id.voiceemail_dolater);
      this.carrierNotSupported = this.findViewById(R.id.ll_carrier_not_supported);
      this.ll_of_enable_mob_carrrier.setVisibility(View.GONE);
      this.ll_for_Enable.setVisibility(View.VISIBLE);
      this.ll_for_Important.setVisibility(View.GONE);
      this.ll_Steps_to_enable.setVisibility(View.GONE);
      this.doLaterButton.setVisibility(View.VISIBLE);
      this.carrierNotSupported.setVisibility(View.GONE);
      View backView = this.findViewById(R.id.enable_voicemail_back);
      backView.setVisibility(View.GONE);
      this.mc_enable_button.setOnClickListener(new android.view.View.OnClickListener() {
         public void onClick(View view) {
            Intent intent = new Intent(VoiceMailActivity.this, EnableVoicemailActivity.class);
            // The voicemail state is written before startActivity, so it is already saved when
            // EnableVoicemailActivity opens.
            Engine.getInstance().getConfigurationReader().setVoiceMailState(1);
            intent.putExtra("country_code", Engine.getInstance().getConfigurationReader().getCountryCode());
            intent.putExtra("ph_number", Engine.getInstance().getConfigurationReader().getPhoneNumber());
            VoiceMailActivity.this.startActivity(intent);
         }
      });
      this.doLaterButton.setOnClickListener(new android.view.View.OnClickListener() {
         public void onClick(View view) {
            Engine.getInstance().getConfigurationReader().setVoiceMailSkipped(true);
            String phone = Engine.getInstance().getConfigurationReader().getPhoneNumber();
            // Reports the OnBoarding / Skip event with the stored phone number, passing the
            // application context rather than the activity.
            Common.sendVoiceMailSetupEvent("OnBoarding", "Skip", null, false, false, false, phone, false, false, VoiceMailActivity.this.getApplicationContext(), false);
            // Navigation is left to the UI state machine, called with this activity, 13, true and
            // 0; this activity does not finish itself here.
            Engine.getInstance().getUiStateMachine().nextState2(VoiceMailActivity.this, 13, true, 0);
         }
      });
   }
}
