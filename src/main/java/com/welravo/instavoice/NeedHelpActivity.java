/*
 * Help screen that lists support channels (in-app support, two post types and an email form) and
 * sends support email. One click listener switches on the view id, and the emailMode flag records
 * whether the email form has replaced the main list; the listener and onBackPressed both read and
 * reset it. setupViews must bind the views before building the listener, since the listener is
 * attached to those fields. The email form's subject field actually holds the sender's address,
 * which is prefilled from the first device account and validated before sending.
 */
package com.welravo.instavoice;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.reqbean.SendEmail;
import com.welravo.instavoice.utility.Common;

import java.util.ArrayList;

public class NeedHelpActivity extends BaseActivity {

	private LinearLayout sendIvLayout, sendFbLayout, sendTwLayout,
			sendEmLayout, emailLayout, mainLayout, leftButtonLayout;
	private Button cancelButton, sendButton;
	private int accountType = -1;
	private EditText emailContent, emailSubject;
	private OnClickListener clickListener;
	private boolean emailMode;
	private UserSettingsBean userSettings = null;
	
	@Override
	protected void refreshScreen() {

	}

	private void bindHelpViews() {

		// Account type is read once at setup; value 35 hides the in-app support row, 24 shows it,
		// and any other value leaves the layout's default visibility.
		accountType = Engine.getInstance().getConfigurationReader().getAccountType();
		final TextView heading = findViewById(R.id.needhelp_tv_sub_head);
		leftButtonLayout = findViewById(R.id.needhelp_ll_left_btn);
		
		final TextView sendIv = findViewById(R.id.needhelp_tv_send_iv);
		final TextView sendFb = findViewById(R.id.needhelp_tv_send_fb);
		final TextView sendTw = findViewById(R.id.needhelp_tv_send_tw);
		final TextView sendEm = findViewById(R.id.needhelp_tv_send_em);
		sendIvLayout = findViewById(R.id.needhelp_ll_send_iv);
		sendTwLayout = findViewById(R.id.needhelp_ll_send_tw);
		sendFbLayout = findViewById(R.id.needhelp_ll_send_fb);
		sendEmLayout = findViewById(R.id.needhelp_ll_send_em);
		emailLayout = findViewById(R.id.needhelp_ll_email);
		mainLayout  =  findViewById(R.id.needhelp_ll_main);
		cancelButton = findViewById(R.id.needhelp_btn_cancel);
		sendButton = findViewById(R.id.needhelp_btn_send);
		emailContent = findViewById(R.id.needhelp_email_content);
		emailSubject = findViewById(R.id.needhelp_email_subject);
		
		final TextView emailHeading = findViewById(R.id.needhelp_head_top_email_heading);
		ImageView leftarrow = findViewById(R.id.needhelp_iv_leftarrow);
		
		if (accountType == 35)
			sendIvLayout.setVisibility(View.GONE);
		else if ( accountType == 24)
			sendIvLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Click handling for every help row and the email form buttons. userSettings is read at click
	 * time, so assigning it after this method in setupViews still reaches the listener.
	 */
	private void buildClickListener() {

		clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				switch (viewId) {
				case R.id.needhelp_ll_left_btn:
					// In email mode the left button acts as a local back, returning to the list;
					// only from the list does it move the UI state machine on.
					if (emailMode) {
						emailLayout.setVisibility(View.GONE);
						mainLayout.setVisibility(View.VISIBLE);
						// change the UI
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Any view in the window gives a valid token; the subject field is used so
						// the keyboard opened for the form is closed.
						imm.hideSoftInputFromWindow(emailSubject.getWindowToken(), 0);
						emailMode = false;
					} else
						Engine.getInstance().getUiStateMachine().nextState2(NeedHelpActivity.this, 7, true, 19);
					break;
				case R.id.needhelp_ll_send_iv:
					// The support category is opened with the current user settings before the
					// state machine moves to state 28.
					openSupportCategory("IVSupport", userSettings);
					Engine.getInstance().getUiStateMachine().nextState2(NeedHelpActivity.this, 28, true, 19);
					break;
				case R.id.needhelp_ll_send_fb:
					// The same type value is stored in both the configuration reader and the chat
					// controller before navigating, so the next screen and the chat layer agree on
					// the post type.
					Engine.getInstance().getConfigurationReader().setHelpPostType(33);
					Engine.getInstance().getChatMessageController().setUiEventType(33);
					Engine.getInstance().getUiStateMachine().nextState2(NeedHelpActivity.this, 33, false, 19);
					break;
				case R.id.needhelp_ll_send_tw:
					Engine.getInstance().getConfigurationReader().setHelpPostType(34);
					Engine.getInstance().getChatMessageController().setUiEventType(34);
					Engine.getInstance().getUiStateMachine().nextState2(NeedHelpActivity.this, 34, false, 19);
					break;
				case R.id.needhelp_ll_send_em:
					// Set before the form is shown so a later back press or left-button click
					// restores the list instead of leaving the screen.
					emailMode = true;
					//Pre-fill the email subject with a email account if available.
					prefillEmailFromAccounts();
					
					mainLayout.setVisibility(View.GONE);
					emailLayout.setVisibility(View.VISIBLE);
					emailContent.requestFocus();
					toggleKeyboard();
					break;
				case R.id.needhelp_btn_cancel:
					emailMode = false;
					mainLayout.setVisibility(View.VISIBLE);
					emailLayout.setVisibility(View.GONE);
					// Cancel clears both fields, unlike a successful send, which clears only the
					// body.
					emailContent.setText("");
					emailSubject.setText("");
					break;
				case R.id.needhelp_btn_send:
					if(isValidEmail(emailSubject.getText().toString().trim()) != true)
					{
						showToast(getString(R.string.sent_email_address), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
					}
					else if(emailContent.getText().toString().trim().length() == 0)
					{						
						showToast(getString(R.string.sent_email_content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
					}
					else
					{
						// The form closes and the list returns before the network call, whatever
						// its outcome.
						emailMode = false;
						mainLayout.setVisibility(View.VISIBLE);
						emailLayout.setVisibility(View.GONE);
						SendEmail sendEmail = new SendEmail();
						sendEmail.setBody(emailContent.getText().toString());
						sendEmail.setCmd("send_email");
						sendEmail.setRecipient_type("support");
						if(!TextUtils.isEmpty(emailSubject.getText().toString()))
							sendEmail.setFrom_email(emailSubject.getText().toString().trim());
						// The send runs before the online check; its result is only inspected when
						// the device is online, and only response code 101 shows the success
						// toast, so other codes close the form silently.
						ServerResult result = Engine.getInstance().sendEmail(sendEmail);
						if(Common.isDeviceOnline(getApplicationContext())) {
							if ((result != null) && (result.responseCode == 101)) {
								showToast(getString(R.string.sent_email), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
								emailContent.setText("");
							}
						} else
							showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
					}
					break;
				}
			}
		};

		sendIvLayout.setOnClickListener(clickListener);
		sendTwLayout.setOnClickListener(clickListener);
		sendFbLayout.setOnClickListener(clickListener);
		sendEmLayout.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		leftButtonLayout.setOnClickListener(clickListener);
	}

	/**
	 * This method pre-fills the first available email account configured by
	 * the user
	 * for use when sending email to support via the Need Help
	 * section.
	 */
	private void prefillEmailFromAccounts()
	{
		// Only the first account is used; with a null or empty list the field keeps its current
		// text.
		ArrayList<String> accounts = Common.getGoogleAccounts(getApplicationContext());
		if(accounts != null && accounts.size() != 0)
		{
			emailSubject.setText(accounts.get(0));
			emailContent.requestFocus();
		}
	}
	
	private void toggleKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so it shows the keyboard only if it was hidden
		// when the form opened.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
		InputMethodManager.HIDE_IMPLICIT_ONLY);			
	}
	
	@Override
	public void onBackPressed() {
		// While the email form is open, back returns to the list rather than leaving the activity.
		if (emailMode) {
			emailLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
			// change the UI
			emailMode = false;
		} else
			super.onBackPressed();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.need_help);
		emailMode = false;
		bindHelpViews();
		buildClickListener();	
		// Prefilling here as well as on opening the form means the address is ready even before
		// the email row is tapped.
		prefillEmailFromAccounts();
		userSettings = BaseActivity.getUserSettings2();
	}

	/*
	 * A simple validation function used to validate an email address
	 * specified by the user in the Need Help section.
	 */
	boolean isValidEmail(CharSequence target)
	{
		// matches() requires the whole input to be an address, so callers pass trimmed text; an
		// empty string fails.
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	
	@Override
	public void handleEvent(Message msg) {
		super.handleEvent(msg);
	}


}
