/*
 * Shows the logged-in mobile number and asks the user whether to enable a feature now or later.
 * setupViews sets the layout, records this screen as current with the app core, then binds views
 * and attaches one shared click listener. refreshScreen fills in the number from the configuration
 * reader. Enable opens InstaVoiceSetupActivity and closes this screen; Not now only closes it.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravo.instavoice.appcore.Engine;

public class MobileNumberValidationActivity extends BaseActivity {

	private Button enableButton = null;
	private Button notNowButton = null;
	private OnClickListener clickListener = null;
	private TextView loggedInNumberText = null;
	private TextView titleText = null;
	private LinearLayout enableIvMcLayout = null, missedCallButtonsLayout = null, enableIvMcTextLayout = null, enableDisableButtonsLayout = null;
	
	/**
	 * Binds every view this screen uses and sets the title. It must run after setContentView, and
	 * before buildClickListener, which attaches listeners to the buttons bound here.
	 */
	private void bindViews()
	{
		enableButton = findViewById(R.id.mobile_validation_enable_btn);
		notNowButton = findViewById(R.id.mobile_validation_not_now_btn);
		loggedInNumberText = findViewById(R.id.mobile_validation_logged_in_mobile_number_tv);
		titleText=findViewById(R.id.setting_tv_settings_title);
		titleText.setText(getResources().getString(R.string.app_name).toUpperCase());
		enableIvMcLayout = findViewById(R.id.mobile_validation_enable_iv_mc_ll);
		missedCallButtonsLayout = findViewById(R.id.mobile_validation_missedcall_voicemail_buttons_ll);
		enableIvMcTextLayout = findViewById(R.id.mobile_validation_enable_iv_mc_text_ll);
		enableDisableButtonsLayout = findViewById(R.id.mobile_validation_enable_disable_buttons_ll);
		
		// The four option layouts are forced visible only when engine event processing is off;
		// otherwise they keep whatever visibility the layout file gives them.
		if(!Engine.eventProcessingEnabled){
			enableIvMcLayout.setVisibility(View.VISIBLE);
			missedCallButtonsLayout.setVisibility(View.VISIBLE);
			enableIvMcTextLayout.setVisibility(View.VISIBLE);
			enableDisableButtonsLayout.setVisibility(View.VISIBLE);
		}
	}
	private void buildClickListener() {

		clickListener = new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// One listener serves both buttons and picks the action from the clicked view's
				// id; clicks on any other view fall through the switch and do nothing.
				int viewId = v.getId();
				switch(viewId){
				
				case R.id.mobile_validation_enable_btn:
					Intent in = new Intent(MobileNumberValidationActivity.this, InstaVoiceSetupActivity.class);
					// The extra, value 1 under this key, tells the launched setup screen which
					// screen started it.
					in.putExtra("FROM_MOBILE_NUMBER_VALIDATION", 1);
					startActivity(in);
					// Finishing after startActivity removes this screen from the back stack, so
					// backing out of setup does not return here.
					finish();
					break;
					
				case R.id.mobile_validation_not_now_btn:
					finish();
					break;
				}
			}
		};
		
		enableButton.setOnClickListener(clickListener);
		notNowButton.setOnClickListener(clickListener);
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.mobilenumbervalidation);
		// Recorded before binding so the app core knows the active screen even while the views are
		// still being set up.
		WelravoApp.getAppCore().setCurrentScreen("MobileNumberValidationActivity");
		bindViews();
		buildClickListener();
		
	}
	
	

	@Override
	public void initData(Bundle savedInstanceState) {
		
	}
	@Override
	protected void refreshScreen() {
		// Relies on loggedInNumberText bound in setupViews; the number is prefixed with "+", and a
		// null from the reader would show as "+null".
		loggedInNumberText.setText("+" + Engine.getInstance().getConfigurationReader().getLoggedInNumber());
	}
}
