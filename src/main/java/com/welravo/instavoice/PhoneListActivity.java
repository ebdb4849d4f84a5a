/*
 * Lists the user's contact numbers, parsed from the configuration's stored data, and sends the
 * chosen number on to a setup screen. The "page_mode" extra picks the target: 1 opens
 * EnableVoicemailActivity, and any other value opens InstaVoiceSetupActivity. If no numbers parse,
 * setupViews forwards at once using the login's own country code and number, then finishes.
 * refreshScreen fills the primary number, the voicemail-support note and the list. Tapping a list
 * row queues engine event 138 before it opens the target screen.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welravo.instavoice.adapter.PhoneNumberAdapter;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.UserContactNumbersBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ProfileUtil;

import java.util.ArrayList;

public class PhoneListActivity extends BaseActivity 
{
	private TextView primaryNumberText = null;
	private ListView phoneListView = null;
	private LinearLayout leftButtonLayout = null;
	private int pageMode = 0;
	private String phoneKey = null;
	
	private ArrayList<UserContactNumbersBean> phoneNumbers = null;
	private TextView vmSupportText = null;

	private void bindTitleViews() 
	{

		TextView txt = findViewById(R.id.titleText);
		TextView txt2 = findViewById(R.id.titleSubText);
		TextView txt1 = findViewById(R.id.primaryText);

	}

	/**
	 * Opens the next screen with the login's own country code and number. Passing true keeps this
	 * screen open, so back returns to the list.
	 */
	public void primaryPhClick(View view2) 
	{
		openNextScreen(pageMode, true);
	}

	@Override
	protected void refreshScreen()
	{
		primaryNumberText.setText(Engine.getInstance()
				.getConfigurationReader()
				.getLoginIdFormatted());

		boolean[] bool = Common.getCountryVoicemailFlags(Engine.getInstance()
				.getConfigurationReader()
				.getLoginId());

		// The support text is replaced only when the second flag is false; otherwise the layout's
		// own text stays.
		if (!bool[1]) {
			vmSupportText
					.setText(getResources().getString(R.string.country_not_support));
		}

		bindTitleViews();

		// A new adapter and click listener are installed on every refresh, from the list parsed in
		// setupViews.
		PhoneNumberAdapter phoneNumberAdapter = new PhoneNumberAdapter(this, phoneNumbers);
		phoneListView.setAdapter(phoneNumberAdapter);


		phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final UserContactNumbersBean numbersBean = phoneNumbers.get(position);

				Intent in = null;
				// Uses the same mode rule as openNextScreen: 1 opens voicemail setup, and anything
				// else opens the general setup screen.
				if (pageMode == 1) {
					in = new Intent(getApplicationContext(), EnableVoicemailActivity.class);
				} else {
					in = new Intent(getApplicationContext(), InstaVoiceSetupActivity.class);
				}

				ServiceRequest sReq = new ServiceRequest();
				// The row's rawNumber fills both the request's countryCode and the "country_code"
				// extra, while contactNumber goes out as "ph_number".
				sReq.countryCode = numbersBean.rawNumber;
				Engine.getInstance().addEngineEvent(1, 138, sReq);

				in.putExtra("country_code", numbersBean.rawNumber);
				in.putExtra("ph_number", numbersBean.contactNumber);
				startActivity(in);
			}
		});

	}

	@Override
	protected void setupViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.phonelist);

		phoneKey = Engine.getInstance().getConfigurationReader().getContactNumbersData();
		phoneNumbers = ProfileUtil.parseContactNumbers(PhoneListActivity.this, phoneKey);
		pageMode = getIntent().getIntExtra("page_mode", 0);
		// A null or empty parse result forwards and returns before any view is bound.
		if(phoneNumbers == null || phoneNumbers.isEmpty()){
			openNextScreen(pageMode, false);
			return;
		}

		primaryNumberText = findViewById(R.id.primaryNumberText);

		vmSupportText = findViewById(R.id.vm_support_tv);

		phoneListView = findViewById(R.id.phoneList);
		leftButtonLayout = findViewById(R.id.ll_left_btn);
		leftButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Sends the login's own country code and number. When shouldBackPressed is false, this screen
	 * finishes, so back skips it.
	 */
	private void openNextScreen(int pageMode, boolean shouldBackPressed){
		Intent in = null;
		if (pageMode == 1) {
			in = new Intent(this, EnableVoicemailActivity.class);
		} else {
			in = new Intent(this, InstaVoiceSetupActivity.class);
		}

		in.putExtra("country_code", Engine.getInstance()
				.getConfigurationReader()
				.getUserCountryCode());
		in.putExtra("ph_number", Engine.getInstance()
				.getConfigurationReader()
				.getLoginId());
		startActivity(in);
		if(!shouldBackPressed){
			finish();
		}


	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}
}
