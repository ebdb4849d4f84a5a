/*
 * Shows and drives missed-call and voicemail forwarding setup for the one phone number passed in
 * the starting intent. setupViews reads the extras, binds the views and wires a shared click
 * listener, then draws through openStoreChild. Every later redraw also goes through
 * openStoreChild: after a dial returns, after engine events, and on resume. Activation either
 * posts an HLR "enable" request as engine event 165, or dials a carrier USSD code once phone
 * permission is granted. Verification places a call to the number itself, with an
 * OutgoingCallReceiver registered first, and its result either refreshes the status or offers
 * support. Fields such as activeDialog, pendingMessage, awaitingCallReturn and showEnableAfterCall
 * carry state between dialogs, permission callbacks and lifecycle callbacks.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.welravo.instavoice.appcore.CarrierHelper;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.MissedCallSettingsBean;
import com.welravo.instavoice.beans.UserContactsNumbersVoipBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.beans.VoiceMailInfoBean;
import com.welravo.instavoice.receiver.OutgoingCallReceiver;
import com.welravo.instavoice.receiver.ResultListener;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.instavoice.views.ProgressWheel;
import com.welravo.instavoice.views.SingleLineTextView;
import com.welravo.reachme.utils.LogFiles;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InstaVoiceSetupActivity extends BaseActivity {

	/**
	 * Static, so it is shared by every instance and can be set from outside. When true, the next
	 * refreshScreen redraws from a fresh status and clears it.
	 */
	public static boolean refreshOnResume;

	/**
	 * Read from the "country_code" extra. It is used only to pick the carrier selection screen and
	 * for logging.
	 */
	private String countryCode = null;
	/**
	 * Read from the "ph_number" extra. It is the key for the carrier, voicemail status, activation
	 * state and VoIP lookups, and many methods call equals on it, so it must not be null.
	 */
	private String phoneNumber = null;
	/**
	 * Reloaded at the start of every openStoreChild. It is the source for the USSD strings, the
	 * network name and the HLR flag.
	 */
	private CarrierResp carrierResp = null;
	/**
	 * Set by requestActivation to whether phoneNumber equals the configured primary number. It is
	 * then passed as the forwardenabled argument of showEnableConfirmation and the activation
	 * events.
	 */
	boolean primaryNumber = false;
	private TextView settingsTitle;
	private TextView phoneNumberText;
	private TextView activationStatusMsg;
	private TextView selectCarrierText;
	private TextView noteActivation;
	private TextView copyDialCodeText;
	private TextView sendSmsText;
	private TextView deactivationText;
	private Button activateButton;
	private Button reactivateButton;
	private Button verifyButton;
	private Button verifyWorkingButton;
	private View.OnClickListener clickListener = null;
	private SwitchCompat voipSwitch;
	private SingleLineTextView helpButton = null;
	private LinearLayout deactivationLayout;
	private LinearLayout notSupportedLayout;
	private LinearLayout simNotPresentLayout;
	private RelativeLayout hlrRequestingLayout;
	private RelativeLayout hlrRequestedLayout;
	private Button reactivateAfterButton = null;
	private TextView reactivationNoteText = null;
	/**
	 * Copied from the VoiceMailInfoBean on each redraw. If no bean is found, the values from the
	 * previous redraw are kept. updateActivationStatus uses this and avsCount to choose the status
	 * text.
	 */
	private int missedCallCount = 0;
	private int avsCount = 0;
	/**
	 * Parsed from the carrier's ussd_string JSON. When true, activation and deactivation go
	 * through engine event 165 instead of USSD dialing. It keeps its old value when the string is
	 * empty or fails to parse.
	 */
	private boolean hlrCallForwardEnabled = false;
	private LinearLayout additionalCarrierInfoLayout = null;
	private TextView additionalCarrierInfoText = null;
	/**
	 * The carrier "acti_all" USSD value, assigned only in the SIM-not-present branch of
	 * openStoreChild. The copy click puts it on the clipboard, and the SMS permission grant sends
	 * it as the message text, so it stays null until that branch has run.
	 */
	private String dialCode = null;
	private TextView ussdDialCodeText = null;
	private TextView simNotPresentText = null;
	private TextView statusDescriptionText = null;
	private ImageView activationIcon = null;
	private CarrierHelper carrierMessageHelper = new CarrierHelper();
	/**
	 * Set by either reactivate button before requestActivation. The permission grant for code 21
	 * passes it to showEnableConfirmation as status_flag.
	 */
	private boolean reactivateRequested = false;
	/**
	 * Created with the activity, so the runnables posted to it run on the main thread. It carries
	 * the delayed verify dialog, the HLR timeout and call results, and openAboutApp clears all of
	 * these at once.
	 */
	private Handler handler = new Handler();


	private ProgressWheel progressWheel = null;

	private LinearLayout leftButtonLayout = null;

	private boolean isCarrierOffered = false;
	private boolean isSimPresent = false;

	/**
	 * Tri-state value sent with setup events. It is true after a normal redraw, null for status
	 * -1, and false for the not-supported statuses.
	 */
	private Boolean missedCallStatus = null;
	private boolean missedCallActive = false;
	/**
	 * One slot for whichever of the SIM-not-found, help, verify or enable dialogs is current.
	 * Their button listeners cancel the dialog through this field, so it must still hold that
	 * dialog when a button fires. Most builders null it first so that a new dialog is always
	 * created.
	 */
	private AlertDialog activeDialog = null;

	private View enableConfirmationView = null;

	private LinearLayout reachmeSettingsLayout;
	private View belowReachmeLine;
	/**
	 * Set by dialUssdCode. The enable dialog's dismiss listener moves it into showEnableAfterCall.
	 */
	private boolean awaitingCallReturn = false;
	/**
	 * Read and cleared by refreshScreen, which then schedules the verify dialog 2500 ms later.
	 */
	private boolean showEnableAfterCall = false;
	private boolean simPresent = false;
	private TelephonyManager telephonyManager = null;
	private UserContactsNumbersVoipBean currentVoipNumber = null;
	/**
	 * Reads the static list of ReachMeCallSettingsActivity once, when the instance is created. If
	 * that static field is later pointed at another list, this field keeps the old one.
	 * updateVoipSwitch iterates over it, so it must not be null.
	 */
	private ArrayList<UserContactsNumbersVoipBean> voipContacts = com.welravo.reachme.activity.ReachMeCallSettingsActivity.voipContacts;
	/**
	 * Built on the first confirmSendSms and reused afterwards. Its message therefore stays as it
	 * was first formatted, and its buttons cancel it through this field.
	 */
	private AlertDialog simDialog = null;
	private OutgoingCallReceiver outgoingCallReceiver;
	/**
	 * Used as the title of the verify dialog. The verify-working click sets it, and both verify
	 * dialog buttons reset it to the test-service text, so a dialog reopened after a USSD dial
	 * shows that title.
	 */
	private String pendingMessage = null;

	@Override
	protected void initData(Bundle savedInstanceState) {
		uiType = 26;
	}

	/**
	 * Reached only from the enable dialog's SIM-present choice. Uri.encode percent-encodes '*' and
	 * '#', so the whole USSD code survives parsing; an unencoded '#' would start a URI fragment
	 * and cut the code off. Request code 1 makes onActivityResult mark the check and redraw.
	 */
	private void dialUssdCode(final String code){
		Intent callIntent = new Intent();
		callIntent.setAction(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:"+Uri.encode(code)));
		startActivityForResult(callIntent, 1);
		awaitingCallReturn = true;

	}

	@Override
	protected void refreshScreen() {
		if(showEnableAfterCall){
			showEnableAfterCall = false;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Passes true as forwardEnabled, which makes both verify buttons also send the
					// "Enable" setup event.
					showVerifyDialog(true, pendingMessage);
				}
			}, 2500);
		}
		if (refreshOnResume) {
			openStoreChild(Common.getVoicemailStatus(InstaVoiceSetupActivity.this, phoneNumber));
			refreshOnResume = false;
		}
	}

	/**
	 * Redraws the whole screen for a status from Common.getVoicemailStatus. Status -1 hides
	 * everything, and 0, 7 and 9 show the not-supported layout. Status 2 and 4 show the
	 * SIM-not-present layout, and any other value shows the activation buttons. The carrier
	 * response is re-read on every call.
	 */
	private void openStoreChild(int status) {

		// Reloaded so that each redraw uses the stored carrier for phoneNumber, rather than the
		// one read in setupViews.
		carrierResp = Engine.getInstance().getSettingsModel().loadCarrier(phoneNumber);
		VoiceMailInfoBean voiceMailInfoBean = Common.getVoiceMailInfo(phoneNumber);
		// When no info bean exists, the counts keep their previous values instead of being reset
		// to zero.
		if (voiceMailInfoBean != null) {
			missedCallCount = voiceMailInfoBean.getReal_mca_cnt();
			avsCount = voiceMailInfoBean.getAvs_cnt();
		}

		if (carrierResp != null && !TextUtils.isEmpty(carrierResp.getNetwork_name()))
			selectCarrierText.setText(carrierResp.getNetwork_name());

		// The USSD string holds JSON. Only the is_hlr_callfwd_enabled key is read here, and a
		// missing key means false. A parse error is only printed and leaves the flag unchanged.
		if (carrierResp != null && !TextUtils.isEmpty(carrierResp.getUssd_string())) {
			try {
				JSONObject jsonObject = new JSONObject(carrierResp.getUssd_string());
				if (jsonObject.has("is_hlr_callfwd_enabled")) {
					hlrCallForwardEnabled = jsonObject.getBoolean("is_hlr_callfwd_enabled");
				} else {
					hlrCallForwardEnabled = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		helpButton.setVisibility(View.VISIBLE);
		// Defaults to true. The -1 branch sets it back to null, and the not-supported branch sets
		// it to false.
		missedCallStatus = true;
		helpButton.setTextSize(13.0f);
		helpButton.setText(R.string.settings_help_caps);

		// Status -1 hides every action and state layout, and shows "not activated" with the error
		// icon.
		if (status == -1) {
			additionalCarrierInfoLayout.setVisibility(View.GONE);
			reachmeSettingsLayout.setVisibility(View.GONE);
			belowReachmeLine.setVisibility(View.GONE);
			activateButton.setVisibility(View.GONE);
			verifyButton.setVisibility(View.GONE);
			verifyWorkingButton.setVisibility(View.GONE);
			reactivateAfterButton.setVisibility(View.GONE);
			reactivationNoteText.setVisibility(View.GONE);
			reactivateButton.setVisibility(View.GONE);
			noteActivation.setVisibility(View.GONE);
			hlrRequestedLayout.setVisibility(View.GONE);
			hlrRequestingLayout.setVisibility(View.GONE);
			simNotPresentLayout.setVisibility(View.GONE);
			notSupportedLayout.setVisibility(View.GONE);
			deactivationLayout.setVisibility(View.GONE);
			activationStatusMsg.setText(getString(R.string.not_activated));
			statusDescriptionText.setText(getString(R.string.missedcallsettings_status_not_active));
			activationIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.ic_error_circle_status, InstaVoiceSetupActivity.this));
			missedCallStatus = null;
		} else if (status != 0 && status != 7 && status != 9) {
			MissedCallSettingsBean missedCallSettingsBean = Engine.getInstance().getSettingsModel().getMissedCallSettings();
			notSupportedLayout.setVisibility(View.GONE);
			updateVoipSwitch(missedCallSettingsBean);
			// Statuses 2 and 4 show the SIM-not-present layout. It includes the formatted number
			// and the activation USSD code, which the user can copy or send by SMS.
			if (status == 2 || status == 4) {
				additionalCarrierInfoLayout.setVisibility(View.GONE);
				activateButton.setVisibility(View.GONE);
				reactivateButton.setVisibility(View.GONE);
				noteActivation.setVisibility(View.GONE);
				verifyButton.setVisibility(View.GONE);
				verifyWorkingButton.setVisibility(View.GONE);
				reactivateAfterButton.setVisibility(View.GONE);
				reactivationNoteText.setVisibility(View.GONE);
				hlrRequestedLayout.setVisibility(View.GONE);
				hlrRequestingLayout.setVisibility(View.GONE);
				simNotPresentLayout.setVisibility(View.VISIBLE);
				String phonenum = phoneNumber;
				phonenum = Common.getInternationalFormatNumberIfPossible(this, phonenum, phonenum, false);

				statusDescriptionText.setText(getString(R.string.missedcallsettings_status_not_active));
				// The only place dialCode is assigned, so copying and SMS sending only have a
				// value after this branch has run.
				dialCode = carrierMessageHelper.getUssdValue(carrierResp, "acti_all", getApplicationContext(), true, phoneNumber);
				simNotPresentText.setText(new SpannableString(Html.fromHtml(getResources().getString(R.string.settings_missedcall_diff_sim_text, phonenum))));
				ussdDialCodeText.setText(dialCode);
				if (hlrCallForwardEnabled) {
					deactivationText.setText(R.string.deactivate_instavoice);
				} else {
					deactivationText.setText(R.string.how_to_deactivate);
				}
				deactivationLayout.setVisibility(View.GONE);
				showAdditionalCarrierInfo(carrierResp);
			} else {
				additionalCarrierInfoLayout.setVisibility(View.GONE);
				activateButton.setVisibility(View.GONE);
				reactivateButton.setVisibility(View.VISIBLE);
				noteActivation.setVisibility(View.GONE);
				verifyButton.setVisibility(View.VISIBLE);
				hlrRequestedLayout.setVisibility(View.GONE);
				hlrRequestingLayout.setVisibility(View.GONE);
				simNotPresentLayout.setVisibility(View.GONE);
				// Activation state 1 is written by requestActivation when the HLR request is
				// posted. With HLR mode on, it swaps the activate button for the "requested"
				// layout.
				if (hlrCallForwardEnabled && Engine.getInstance().getConfigurationReader().getActivationState(phoneNumber) == 1) {
					activateButton.setVisibility(View.GONE);
					hlrRequestedLayout.setVisibility(View.VISIBLE);
				} else {
					activateButton.setVisibility(View.VISIBLE);
					hlrRequestedLayout.setVisibility(View.GONE);
				}
				hlrRequestingLayout.setVisibility(View.GONE);
				missedCallActive = true;
				getResources().getString(R.string.settings_missedcall_enable);
				verifyButton.setVisibility(View.GONE);
				deactivationLayout.setVisibility(View.GONE);
				showAdditionalCarrierInfo(carrierResp);
			}
			// Asks the settings model for request 121 for this number without waiting for it. The
			// redraw below uses the settings bean already read, so results that arrive later need
			// another redraw.
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.contactId = phoneNumber;
			Engine.getInstance().getSettingsModel().sendRequest(121, serviceRequest, false);
			// Runs after the branch choice and can still show the deactivation layout, the
			// verify-working button and the reactivation buttons.
			updateActivationStatus(missedCallSettingsBean);
		} else {
			missedCallStatus = false;
			reachmeSettingsLayout.setVisibility(View.GONE);
			belowReachmeLine.setVisibility(View.GONE);
			helpButton.setText(R.string.settings_missedcall_getsupport_caps);
			additionalCarrierInfoLayout.setVisibility(View.GONE);
			activateButton.setVisibility(View.GONE);
			reactivateButton.setVisibility(View.GONE);
			reactivateAfterButton.setVisibility(View.GONE);
			reactivationNoteText.setVisibility(View.GONE);
			verifyButton.setVisibility(View.GONE);
			verifyWorkingButton.setVisibility(View.GONE);
			noteActivation.setVisibility(View.GONE);
			simNotPresentLayout.setVisibility(View.GONE);
			notSupportedLayout.setVisibility(View.VISIBLE);
			hlrRequestedLayout.setVisibility(View.GONE);
			hlrRequestingLayout.setVisibility(View.GONE);
			statusDescriptionText.setVisibility(View.GONE);
			deactivationLayout.setVisibility(View.GONE);
			activationStatusMsg.setText(getString(R.string.not_activated));
			activationIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.ic_error_circle_status, InstaVoiceSetupActivity.this));
			// Status 9 also hides the carrier selection row and the lines around it.
			if (status == 9) {
				findViewById(R.id.carrier_select_lyt).setVisibility(View.GONE);
				findViewById(R.id.above_select_carrier_line).setVisibility(View.GONE);
				findViewById(R.id.below_select_carrier_line).setVisibility(View.GONE);
				statusDescriptionText.setText(getResources().getString(R.string.country_not_support));
			}
		}
	}


	@Override
	protected void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.instavoice_setup);
		// The extras must be read before bindViews, which formats phoneNumber into
		// the header.
		countryCode = getIntent().getStringExtra("country_code");
		phoneNumber = getIntent().getStringExtra("ph_number");
		// Loaded here as well as in openStoreChild, which reloads it anyway.
		carrierResp = Engine.getInstance().getSettingsModel().loadCarrier(phoneNumber);
		// Binds the views. buildClickListener and openStoreChild use them, so this order must stay.
		bindViews();
		buildClickListener();
		trackScreen("Missed Call Setting");
		// First draw, from the voicemail status for phoneNumber.
		openStoreChild(Common.getVoicemailStatus(InstaVoiceSetupActivity.this, phoneNumber));
	}

	/**
	 * Reached when phone permission code 19 is granted from the send-SMS text. The SIM counts as
	 * present unless its state is UNKNOWN or ABSENT. With a SIM, the user confirms the SMS;
	 * without one, a SIM-not-found dialog is shown.
	 */
	private void openActivationFlow() {
		telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		final int simState = telephonyManager.getSimState();
		simPresent = ((simState != TelephonyManager.SIM_STATE_UNKNOWN) && (simState != TelephonyManager.SIM_STATE_ABSENT));
		if (simPresent) {
			confirmSendSms();
		} else {
			connectToMqtt();
		}

	}

	/**
	 * Closing path for both back and the left toolbar button. It dismisses the current dialog and
	 * removes every pending handler runnable, so nothing later touches the finishing screen. It
	 * resets activation state 3 to 0, so the failed-activation text from updateActivationStatus is
	 * not shown on the next visit.
	 */
	private void openAboutApp() {

		if (activeDialog != null && activeDialog.isShowing()) {
			activeDialog.dismiss();
		}
		activeDialog = null;

		handler.removeCallbacksAndMessages(null);

		finish();

		if (Engine.getInstance().getConfigurationReader().getActivationState(phoneNumber) == 3)
			Engine.getInstance().getConfigurationReader().setActivationState(phoneNumber, 0);
	}

	@Override
	public void onBackPressed() {
		openAboutApp();
	}

	@Override
	protected void onDestroy() {
		// Unregisters any outgoing-call receiver still registered from a verify call, and clears
		// the engine's call listener before the activity goes away.
		unregisterCallReceiver();
		super.onDestroy();
	}

	/**
	 * Asks whether to send an SMS to the user's own formatted number. OK requests SMS permission
	 * with code 29, and that grant sends dialCode as the text. The builder is made on every call,
	 * but it is only used the first time, while simDialog is still null.
	 */
	protected void confirmSendSms() {
		AlertDialog.Builder builder = createAlertBuilder();
		String phonenum = phoneNumber;
		phonenum = Common.getInternationalFormatNumberIfPossible(InstaVoiceSetupActivity.this, phonenum, phonenum, false);
		builder.setMessage(String.format(getResources().getString(R.string.send_sms_to_user), phonenum));
		builder.setCancelable(false).setPositiveButton(getString(R.string.dialog_ok_button), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				RuntimePermissionHandler.requestPermissions(29, InstaVoiceSetupActivity.this, permissionCallback, PermissionUtil.smsPermissions);
				simDialog.cancel();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel_small), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				simDialog.cancel();
			}
		});
		if (simDialog == null)
			simDialog = builder.create();

		if (!simDialog.isShowing())
			simDialog.show();
	}

	/**
	 * Shown when openActivationFlow finds no SIM. activeDialog is nulled first, so a new dialog is
	 * created each time, and OK cancels it through the field.
	 */
	protected void connectToMqtt() {
		activeDialog = null;
		AlertDialog.Builder builder = createAlertBuilder();
		builder.setTitle(R.string.voicemail_sim_not_found_title)
				.setMessage(R.string.voicemail_sim_not_found_message)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok_button,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								activeDialog.cancel();
							}
						});

		if (activeDialog == null)
			activeDialog = builder.create();

		if (!activeDialog.isShowing())
			activeDialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the dial started by dialUssdCode uses request code 1.
		if (requestCode == 1) {
			// Marks the activation check for this number and redraws. Request code 2, from the
			// verify call, is not handled here; its outcome comes through
			// OutgoingCallResultHandler.
			Engine.getInstance().getConfigurationReader().markActivationChecked(phoneNumber);
			openStoreChild(Common.getVoicemailStatus(this, phoneNumber));
		}
	}


	/**
	 * Builds an activation-error dialog on the UI thread. Contact support sends a "Help" setup
	 * event and opens support with a message containing the number, the network name, the OS
	 * release, the session token and the activation USSD string.
	 */
	private void openHelpChat() {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = createAlertBuilder();
				builder.setTitle(getString(R.string.activation_error)).setCancelable(false)
						.setPositiveButton(R.string.contact_support, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								Common.sendVoiceMailSetupEvent("Settings", "Help", missedCallStatus, missedCallActive, isSimPresent, isCarrierOffered, phoneNumber, null, null, getApplicationContext(), false);
								String ussdString = carrierMessageHelper.getUssdValue(carrierResp, "acti_all", InstaVoiceSetupActivity.this, true, phoneNumber);
								activeDialog.cancel();
								openSupport(getResources().getString(R.string.acivation_error_help_msg, phoneNumber, carrierMessageHelper.getNetworkName(getApplicationContext(), phoneNumber), Build.VERSION.RELEASE, Engine.getInstance().getConfigurationReader().getSessionToken(), ussdString), true);
							}
						}).setNegativeButton(R.string.cancel_small, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								activeDialog.cancel();
							}
						});
				View service_lyt = getLayoutInflater().inflate(R.layout.test_service_call_error_dia_lyt, null);
				builder.setView(service_lyt);
				// A new dialog always replaces activeDialog here, so the null check that follows
				// always passes.
				activeDialog = builder.create();
				if (activeDialog != null) {
					if (!activeDialog.isShowing()) {
						activeDialog.show();
					}
				}
			}
		});
	}

	/**
	 * Safe to call more than once, because the null check skips work once the receiver is cleared.
	 * It is called when a call result arrives, when the verify dialog is cancelled, before a new
	 * registration, and in onDestroy.
	 */
	private void unregisterCallReceiver() {
		if (outgoingCallReceiver != null) {
			unregisterReceiver(outgoingCallReceiver);
			outgoingCallReceiver = null;
			Engine.getInstance().getTelephony().setCallListener((OutgoingCallReceiver) null);
		}
	}

	@Override
	public void handleEvent(Message msg) {

		// Events 23, 59 and 77 redraw only once the carrier text is non-empty, so a screen that
		// has no carrier yet is not redrawn. They always dismiss the progress indicator.
		if (msg.what == 23 || msg.what == 59 || msg.what == 77) {
			if (selectCarrierText.getText() != null && selectCarrierText.getText().length() != 0) {
				openStoreChild(Common.getVoicemailStatus(InstaVoiceSetupActivity.this, phoneNumber));
			}
			dismissProgress();

		} else if (msg.what == 165) {

			// Event 165 is the HLR result. Removing the timeout first stops it from drawing the
			// "requested" layout over the fresh status.
			handler.removeCallbacks(hlrTimeoutRunnable);
			Common.setProgressVisible(progressWheel, false);
			openStoreChild(Common.getVoicemailStatus(InstaVoiceSetupActivity.this, phoneNumber));

		} else if (msg.what == 138) {
			// Event 138 closes and forgets the progress dialog.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			progressDialog = null;

			// Carrier selection opens only when checkResponse accepts arg1.
			if (checkResponse(msg.arg1))
				openHowToDeactivate();
		}
	}

	/**
	 * Splits activation by HLR mode. In HLR mode, state 1 is stored before event 165 is posted, so
	 * redraws while the request is pending show the "requested" layout. Otherwise, phone
	 * permission code 21 leads to showEnableConfirmation.
	 */
	private void requestActivation() {
		primaryNumber = false;
		if (phoneNumber.equals(Engine.getInstance().getConfigurationReader().getPrimaryNumber()))
			primaryNumber = true;

		if (hlrCallForwardEnabled) {
			showHlrRequesting();
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.action = "enable";
			serviceRequest.phone = phoneNumber;
			Engine.getInstance().getConfigurationReader().setActivationState(phoneNumber, 1);
			Engine.getInstance().addEngineEvent(1, 165, serviceRequest);
			Common.sendVoicemailActivationEvent(getApplicationContext(), primaryNumber, true, "Settings", false, phoneNumber, hlrCallForwardEnabled);

		} else {
			RuntimePermissionHandler.requestPermissions(21, this, permissionCallback, PermissionUtil.phonePermissions);
		}
	}

	/**
	 * forwardEnabled is true only when the dialog is reopened after a USSD dial, and false after
	 * the code 20 grant. Continue checks connectivity and airplane mode, then calls the user's own
	 * number with request code 2. It also marks voicemail active in the configuration before the
	 * call outcome is known.
	 */
	private void showVerifyDialog(final boolean forwardEnabled, String title) {
		activeDialog = null;
		AlertDialog.Builder builder = createAlertBuilder();
		builder.setTitle(title)
				.setCancelable(false)
				.setPositiveButton(
						R.string.voicemail_continue,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {

								// Reset before the checks, so any later automatic reopen uses the
								// test-service title.
								pendingMessage = getString(R.string.test_mc_service);
								boolean isAirPlaneModeOn = Common.isAirplaneModeOn(getApplicationContext());

								if (!Common.isDeviceOnline(getApplicationContext())) {
									showToast(getResources().getString(R.string.net_not_available), Gravity.CENTER, false, Toast.LENGTH_LONG);
								} else if (isAirPlaneModeOn) {
									showToast(getResources().getString(R.string.turn_off_airplane_mode_msg), Gravity.CENTER, false, Toast.LENGTH_LONG);
								} else {
									// The receiver is registered before the call is placed, so the
									// ACTION_NEW_OUTGOING_CALL broadcast for this call is not
									// missed. unregisterCallReceiver unregisters it when a result arrives
									// or the dialog is cancelled.
									unregisterCallReceiver();
									outgoingCallReceiver = new OutgoingCallReceiver(getApplicationContext(), Common.getInternationalFormatNumberIfPossible(InstaVoiceSetupActivity.this, phoneNumber, phoneNumber, false), new OutgoingCallResultHandler());
									IntentFilter outgoingCallFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
									registerReceiver(outgoingCallReceiver, outgoingCallFilter);
									Intent callIntent = new Intent();
									callIntent.setAction(Intent.ACTION_CALL);
									callIntent.setData(Uri.parse("tel:" + Uri.encode(Common.getInternationalFormatNumberIfPossible(InstaVoiceSetupActivity.this, phoneNumber, phoneNumber, false))));
									startActivityForResult(callIntent, 2);
									Engine.getInstance().getTelephony().setCallListener(outgoingCallReceiver);
									activeDialog.cancel();
									Engine.getInstance().getConfigurationReader().setVoicemailActive(true, "Settings");
									// Primary when phoneNumber equals the configured primary
									// number, otherwise Secondary. It is sent with the
									// test-service event.
									String numberType = "Secondary";

									if (phoneNumber.equals(Engine.getInstance().getConfigurationReader().getPrimaryNumber()))
										numberType = "Primary";

									if (forwardEnabled) {
										Common.sendVoiceMailSetupEvent("Settings", "Enable", missedCallStatus, missedCallActive, isSimPresent, isCarrierOffered, phoneNumber, null, null, getApplicationContext(), true);
									}
									Common.sendTestServiceEvent("Settings", forwardEnabled, "YES", numberType, InstaVoiceSetupActivity.this, phoneNumber);
								}

							}
						})
				.setNegativeButton(R.string.cancel_small,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								pendingMessage = getString(R.string.test_mc_service);
								activeDialog.cancel();

								String numberType = "Secondary";

								if (phoneNumber.equals(Engine.getInstance().getConfigurationReader().getPrimaryNumber()))
									numberType = "Primary";

								if (forwardEnabled) {
									Common.sendVoiceMailSetupEvent("Settings", "Enable", missedCallStatus, missedCallActive, isSimPresent, isCarrierOffered, phoneNumber, null, null, getApplicationContext(), true);
								}
								Common.sendTestServiceEvent("Settings", forwardEnabled, "NO", numberType, InstaVoiceSetupActivity.this, phoneNumber);
								// Runs even when Continue was never pressed; the null check in
								// unregisterCallReceiver makes that a no-op.
								unregisterCallReceiver();
							}
						});
		View service_lyt = getLayoutInflater().inflate(R.layout.test_service_call_confirm_lyt, null);
		TextView servicemsgTextView = service_lyt.findViewById(R.id.test_service_msg);
		TextView servicesubmsgTextView = service_lyt.findViewById(R.id.test_service_sub_msg);
		Spanned msg = Html.fromHtml(getResources().getString(R.string.verify_activation_dialog_msg, Common.getInternationalFormatNumberIfPossible(InstaVoiceSetupActivity.this, phoneNumber, phoneNumber, false)));
		servicemsgTextView.setText(new SpannableString(msg));
		Spanned sub_msg = Html.fromHtml(getResources().getString(R.string.verify_activation_dialog_sub_msg));
		servicesubmsgTextView.setText(new SpannableString(sub_msg));
		builder.setView(service_lyt);
		// activeDialog was nulled at the start, so a new dialog is always built. This is needed
		// because the button listeners cancel it through the field.
		if (activeDialog == null)
			activeDialog = builder.create();

		if (activeDialog != null)
			if (!activeDialog.isShowing())
				activeDialog.show();
	}




	/**
	 * A single listener dispatches every tappable view by id. It must run after bindViews, because
	 * it registers itself on the bound views, and the VoIP switch gets its own listener.
	 */
	private void buildClickListener() {
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {

					case R.id.iv_setup_after_reactivate:
					case R.id.iv_setup_reactivate:
						reactivateRequested = true;
						// falls through: reactivation runs the activation flow
					case R.id.activate_btn:
						requestActivation();
						break;

					case R.id.verify_instavoice_setup_working:
						pendingMessage = getString(R.string.verify_instavoice_setup_working);
						// falls through: verification uses the same permission request
					case R.id.iv_setup_activation_verify:
						RuntimePermissionHandler.requestPermissions(20, InstaVoiceSetupActivity.this, permissionCallback, PermissionUtil.phonePermissions);
						break;

					case R.id.iv_setup_copy_dial_code:
						ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("text", dialCode);
						clipboard.setPrimaryClip(clip);
						showToast(getString(R.string.dialing_code), Gravity.TOP, false, 0);
						break;

					case R.id.iv_setup_deactivation:
						showDeactivateDialog();
						break;

					case R.id.iv_setup_selectcarrier:
						Log.d("IVSA", "IVSA : : : : : " + Engine.getInstance().getCountryRepository().getCountryName(countryCode));
						openHowToDeactivate();
						break;

					case R.id.iv_setup_send_sms:
						RuntimePermissionHandler.requestPermissions(19, InstaVoiceSetupActivity.this, permissionCallback, PermissionUtil.phonePermissions);
						break;

					case R.id.setting_help_btn:
						// The carrier is reloaded here instead of using the field. With no
						// activation info, or with the second country voicemail flag off, a
						// generic help message is sent, naming the network only when a carrier
						// exists and the flag is on. Otherwise the message includes the network
						// name and the activation USSD.
						CarrierResp _carrierResp = Engine.getInstance().getSettingsModel().loadCarrier(phoneNumber);
						String activation_hlr_help_msg = carrierMessageHelper.getActivationInfo(_carrierResp);
						boolean isVMInfoRequired = Common.getCountryVoicemailFlags(phoneNumber)[1];
						if (TextUtils.isEmpty(activation_hlr_help_msg) || !isVMInfoRequired) {
							Common.sendVoiceMailSetupEvent("Settings", "Get in Touch", missedCallStatus, missedCallActive, isSimPresent, isCarrierOffered, phoneNumber, null, null, getApplicationContext(), false);
							if (_carrierResp != null && isVMInfoRequired)
								startSupportChat(getResources().getString(R.string.settings_missedcall_help_messg, _carrierResp.getNetwork_name()));
							else
								startSupportChat(getResources().getString(R.string.settings_missedcall_help_messg, ""));
						} else {
							String networkName = carrierMessageHelper.getNetworkName(getApplicationContext(), phoneNumber);
							Common.sendVoiceMailSetupEvent("Settings", "Help", missedCallStatus, missedCallActive, isSimPresent, isCarrierOffered, phoneNumber, null, null, getApplicationContext(), false);
							String ussdString = carrierMessageHelper.getUssdValue(_carrierResp, "acti_all", InstaVoiceSetupActivity.this, true, phoneNumber);
							startSupportChat(getResources().getString(R.string.missed_call_gethelp_text, networkName, ussdString));
						}
						break;

					case R.id.setting_ll_left_btn:
						openAboutApp();
						break;

					default:
						break;
				}
			}
		};
		voipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// setChecked calls from updateVoipSwitch also fire this listener. isPressed limits
				// the handling to user touches. currentVoipNumber is non-null here, because the
				// switch is only shown once updateVoipSwitch has found it.
				if (voipSwitch.isPressed()) {
					if (Engine.loggingEnabled)
						Log.d("", "onCheckedChanged : " + isChecked + "  " + buttonView + "  " + ((SwitchCompat) buttonView).getTag());
					if (Engine.loggingEnabled)
						Log.d("InstaVopiceSetup", " refreshVoipNumberList Adpater ---------> " + currentVoipNumber.getContactNumber() + "  " + currentVoipNumber.is_voip_enabled() + "  " + currentVoipNumber.isVoipStatus() +
								"  " + currentVoipNumber.isCountryVMSport() + "   " + currentVoipNumber.isPrimary() + "   " + currentVoipNumber.isVmEnabled() + "  " + currentVoipNumber.getCarrier());
					MissedCallSettingsBean missedCallSettingsBean = Engine.getInstance().getSettingsModel().getMissedCallSettings();
					// While neither this number nor the missed-call settings are active, the
					// switch is pushed back off and activation starts instead. Otherwise the new
					// VoIP status is stored and saved through openCallRates.
					if (!currentVoipNumber.isVmEnabled() && (missedCallSettingsBean == null || !missedCallSettingsBean.isEnabled())) {
						((SwitchCompat) buttonView).setChecked(false);
						requestActivation();
					} else {
						// Without carrier JSON, the change is neither stored nor saved, although
						// the switch keeps the position the user chose.
						if (Engine.getInstance().getConfigurationReader().getCarrierJson() == null)
							return;
						currentVoipNumber.setVoipStatus(isChecked);
						openCallRates();
					}
				}
			}
		});

		activateButton.setOnClickListener(clickListener);

		reactivateButton.setOnClickListener(clickListener);

		reactivateAfterButton.setOnClickListener(clickListener);

		verifyButton.setOnClickListener(clickListener);

		verifyWorkingButton.setOnClickListener(clickListener);

		deactivationText.setOnClickListener(clickListener);

		copyDialCodeText.setOnClickListener(clickListener);

		selectCarrierText.setOnClickListener(clickListener);

		sendSmsText.setOnClickListener(clickListener);

		leftButtonLayout.setOnClickListener(clickListener);

		helpButton.setOnClickListener(clickListener);
	}

	/**
	 * Builds a new, unstored dialog on each call. The default message shows the displayed phone
	 * text and the carrier's "deacti_all" USSD value.
	 */
	private void showDeactivateDialog() {
		AlertDialog.Builder builder = createAlertBuilder();
		builder.setTitle(getResources().getString(R.string.missed_call_deactivate_dialog_title));
		String deactivate_string = carrierMessageHelper.getUssdValue(carrierResp, "deacti_all", InstaVoiceSetupActivity.this, true, phoneNumber);
		builder.setMessage(getResources().getString(R.string.missed_call_deactivate_popup_text, phoneNumberText.getText().toString(), deactivate_string));

		// In HLR mode the USSD text is replaced, and a Deactivate button sends "disable" through
		// engine event 165. Its result redraws the screen in handleEvent. Otherwise the dialog
		// only has a button that closes it.
		if (hlrCallForwardEnabled) {
			Spanned msg = Html.fromHtml(getString(R.string.missed_call_deactivate_dialog_msg, Common.getInternationalFormatNumberIfPossible(InstaVoiceSetupActivity.this, phoneNumber, phoneNumber, false)));
			builder.setMessage(new SpannableString(msg));
			builder.setPositiveButton(getString(R.string.string_deactivate), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					ServiceRequest serviceRequest = new ServiceRequest();
					serviceRequest.action = "disable";
					serviceRequest.phone = phoneNumber;
					Engine.getInstance().addEngineEvent(1, 165, serviceRequest);
				}
			});
			builder.setNegativeButton(getString(R.string.cancel_small), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
		} else {
			builder.setNegativeButton(getString(R.string.dialog_ok_button), null);
		}
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * A null bean returns at once and leaves openStoreChild's visibility as it was. The number
	 * counts as active when the bean is enabled or the first country voicemail flag is set. In
	 * that case the counts pick one of four texts: for example, 3 missed calls and 0 voicemails
	 * gives the missed-call text with "3".
	 */
	private void updateActivationStatus(MissedCallSettingsBean missedCallSettingsBean) {

		if (missedCallSettingsBean == null)
			return;

		statusDescriptionText.setVisibility(View.VISIBLE);

		if (missedCallSettingsBean.isEnabled() || Common.getCountryVoicemailFlags(phoneNumber)[0]) {
			statusDescriptionText.setVisibility(View.VISIBLE);
			activationStatusMsg.setText(getString(R.string.successfully_activated));
			activationIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.ic_check_circle_status, InstaVoiceSetupActivity.this));
			if (missedCallCount == 0 && avsCount == 0) {
				statusDescriptionText.setText(getString(R.string.settings_no_vm_mc_for_30days));
			} else if (missedCallCount != 0 && avsCount == 0) {
				statusDescriptionText.setText(new SpannableString(Html.fromHtml(getString(R.string.mc_count_missedcallsettings, String.valueOf(missedCallCount)))));
			} else if (avsCount != 0 && missedCallCount == 0) {
				statusDescriptionText.setText(new SpannableString(Html.fromHtml(getString(R.string.vm_count_missedcallsettings, String.valueOf(avsCount)))));
			} else {
				statusDescriptionText.setText(new SpannableString(Html.fromHtml(getString(R.string.vm_mc_count_missedcallsettings, String.valueOf(avsCount), String.valueOf(missedCallCount)))));

			}

			verifyButton.setVisibility(View.GONE);
			activateButton.setVisibility(View.GONE);
			reactivateButton.setVisibility(View.GONE);
			noteActivation.setVisibility(View.GONE);
			verifyWorkingButton.setVisibility(View.VISIBLE);
			reactivateAfterButton.setVisibility(View.VISIBLE);
			reactivationNoteText.setVisibility(View.VISIBLE);
			additionalCarrierInfoLayout.setVisibility(View.GONE);
			deactivationLayout.setVisibility(View.VISIBLE);
			if (hlrCallForwardEnabled) {
				deactivationText.setText(R.string.deactivate_instavoice);
			} else {
				deactivationText.setText(R.string.how_to_deactivate);
			}
		} else {
			// When inactive, pending activation wins: verify, reactivate and the note are shown.
			// Next comes HLR state 1, which shows the "requested" layout. Otherwise, HLR state 3
			// shows the failed text, and any other case shows not-active.
			statusDescriptionText.setVisibility(View.VISIBLE);
			if (hlrCallForwardEnabled && Engine.getInstance().getConfigurationReader().getActivationState(phoneNumber) == 1) {
				statusDescriptionText.setText(R.string.missedcallsettings_status_requested);
			} else {
				statusDescriptionText.setText(R.string.verify_activation_info);
			}
			activationStatusMsg.setText(getString(R.string.not_activated));
			activationIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.ic_error_circle_status, InstaVoiceSetupActivity.this));
			if (Engine.getInstance().getConfigurationReader().getPendingActivationNumbers() != null && Engine.getInstance().getConfigurationReader().getPendingActivationNumbers().contains(phoneNumber)) {
				verifyButton.setVisibility(View.VISIBLE);
				activateButton.setVisibility(View.GONE);
				reactivateButton.setVisibility(View.VISIBLE);
				noteActivation.setVisibility(View.VISIBLE);
				reactivateAfterButton.setVisibility(View.GONE);
				reactivationNoteText.setVisibility(View.GONE);
				verifyWorkingButton.setVisibility(View.GONE);
			} else if (hlrCallForwardEnabled && Engine.getInstance().getConfigurationReader().getActivationState(phoneNumber) == 1) {
				verifyButton.setVisibility(View.GONE);
				activateButton.setVisibility(View.GONE);
				hlrRequestedLayout.setVisibility(View.VISIBLE);
				reactivateButton.setVisibility(View.GONE);
				noteActivation.setVisibility(View.GONE);
				verifyWorkingButton.setVisibility(View.GONE);
				reactivationNoteText.setVisibility(View.GONE);
				reactivateAfterButton.setVisibility(View.GONE);
				statusDescriptionText.setText(R.string.missedcallsettings_status_requested);
			} else {
				if (hlrCallForwardEnabled && Engine.getInstance().getConfigurationReader().getActivationState(phoneNumber) == 3) {
					statusDescriptionText.setText(R.string.activation_failed_sub_msg);
				} else {
					statusDescriptionText.setText(R.string.missedcallsettings_status_not_active);
				}
				verifyButton.setVisibility(View.GONE);
				// Depends on openStoreChild having already set the SIM-not-present layout during
				// this redraw. With that layout shown, the activate button stays hidden.
				if (simNotPresentLayout.getVisibility() == View.VISIBLE) {
					activateButton.setVisibility(View.GONE);
				} else {
					activateButton.setVisibility(View.VISIBLE);
				}
				hlrRequestedLayout.setVisibility(View.GONE);
				reactivateButton.setVisibility(View.GONE);
				noteActivation.setVisibility(View.GONE);
				reactivateAfterButton.setVisibility(View.GONE);
				reactivationNoteText.setVisibility(View.GONE);
				verifyWorkingButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Keeps a toast on screen longer than LENGTH_LONG. It re-shows the toast about once a second
	 * for 5000 ms, then cancels it.
	 */
	private class ToastCountDownTimer extends CountDownTimer {
		private Toast toast;

		public ToastCountDownTimer(Toast toast) {
			super(5000, 1000);
			this.toast = toast;
		}

		@Override
		public void onFinish() {
			toast.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			toast.show();
		}

	}


	/**
	 * Receives the verify call's outcome from OutgoingCallReceiver. The receiver is unregistered
	 * first, so each registration reports once. UI work is posted to the handler.
	 */
	private class OutgoingCallResultHandler implements ResultListener {

		@Override
		public void onResult(int result) {
			unregisterCallReceiver();
			switch (result) {
				// Result 0 shows the self-call toast for about five seconds and refreshes the
				// activation status.
				case 0:
					handler.post(new Runnable() {

						@Override
						public void run() {
							Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.self_call_made_toast_msg), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP, 0, 0);

							new ToastCountDownTimer(toast).start();
							refreshMissedCallSettings();
						}
					});
					break;
				// Results 1 and 2 open the activation-error help dialog, but only while neither
				// the missed-call settings nor the first country voicemail flag show the number as
				// active. Any other result is ignored.
				case 1:
				case 2:
					handler.post(new Runnable() {

						@Override
						public void run() {

							MissedCallSettingsBean missedCallSettingsBean = Engine.getInstance().getSettingsModel().getMissedCallSettings();
							if (!((missedCallSettingsBean != null && missedCallSettingsBean.isEnabled()) || Common.getCountryVoicemailFlags(phoneNumber)[0]))
								openHelpChat();

						}
					});
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Asks for request 121 without waiting, then immediately redraws the status from the settings
	 * that are already cached.
	 */
	private void refreshMissedCallSettings() {
		ServiceRequest serviceRequest = new ServiceRequest();
		serviceRequest.contactId = phoneNumber;
		Engine.getInstance().getSettingsModel().sendRequest(121, serviceRequest, false);
		updateActivationStatus(Engine.getInstance().getSettingsModel().getMissedCallSettings());
	}

	/**
	 * A country code of exactly "091" opens SelectOperatorActivity, and any other value, including
	 * empty or null, opens SelectCarrierActivity. Both receive the number and country code as
	 * extras.
	 */
	private void openHowToDeactivate() {
		if (Engine.loggingEnabled)
			Log.d("InstaVoiceSetupActivity", "startCarrierActivity() : countryCode : : : " + countryCode);
		Intent intent;
		if (!TextUtils.isEmpty(countryCode) && countryCode.equals("091"))
			intent = new Intent(this, SelectOperatorActivity.class);
		else
			intent = new Intent(this, SelectCarrierActivity.class);

		intent.putExtra("ISCLICKED", true);
		intent.putExtra("PHONENUMBER", phoneNumber);
		intent.putExtra("COUNTRYCODE", countryCode);
		startActivity(intent);
	}

	/**
	 * Only ever makes the layout visible, and never hides it. Callers hide it first, so it shows
	 * only when the carrier JSON has a non-empty add_acti_info text; a parse error is printed and
	 * ignored.
	 */
	private void showAdditionalCarrierInfo(CarrierResp _carrierResp) {
		if (_carrierResp != null && _carrierResp.getUssd_string() != null) {
			try {
				JSONObject jsonObject = new JSONObject(_carrierResp.getUssd_string());
				if (jsonObject.has("add_acti_info")) {
					String message = jsonObject.getString("add_acti_info");
					if (!TextUtils.isEmpty(message)) {
						additionalCarrierInfoLayout.setVisibility(View.VISIBLE);
						additionalCarrierInfoText.setText(message);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Routes the four request codes: 19 comes from the send-SMS text, 20 from verify, 21 from
	 * activation and 29 from the SMS confirmation. handleRationale relaunches the request with the
	 * same code and permissions.
	 */
	private RuntimePermissionHandler.PermissionResultListener permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {
		@Override
		public void handleRationale(RuntimePermissionHandler.RationaleHandler rationalePermissionRequest, Activity activity, int requestCode, String[] permissionsArr) {
			switch (requestCode) {
				case 19:
					rationalePermissionRequest.launchPermissionRequest(InstaVoiceSetupActivity.this, 19, permissionsArr);
					break;
				case 20:
					rationalePermissionRequest.launchPermissionRequest(InstaVoiceSetupActivity.this, 20, permissionsArr);
					break;
				case 21:
					rationalePermissionRequest.launchPermissionRequest(InstaVoiceSetupActivity.this, 21, permissionsArr);
					break;
				case 29:
					rationalePermissionRequest.launchPermissionRequest(InstaVoiceSetupActivity.this, 29, permissionsArr);
					break;
				default:
					break;

			}

		}

		@Override
		public void onPermissionGranted(int requestCode, String[] perms) {

			// Granted requests continue the flow that asked for them.
			switch (requestCode) {
				case 19:
					openActivationFlow();
					break;
				case 20:
					showVerifyDialog(false, pendingMessage);
					break;
				case 21:
					showEnableConfirmation(reactivateRequested, primaryNumber);
					break;
				case 29:
					// Sends dialCode as the message text to the user's own formatted number.
					// dialCode is set only in the SIM-not-present redraw.
					SmsManager smsManager = SmsManager.getDefault();

					smsManager.sendTextMessage(Common.getInternationalFormatNumberIfPossible(InstaVoiceSetupActivity.this, phoneNumber, phoneNumber, false), null, dialCode, null, null);

					break;
				default:
					break;

			}
		}

		// For every known code, shows the same open-settings dialog listing the requested
		// permissions.
		@Override
		public void onPermissionResult(int requestCode, String[] perms,int[] grantResults) {

			Log.d("Tag","calling from instasetup"+requestCode);
			switch(requestCode){
				case 19:
				case 20:
				case 21:
					String multiple_permissions_open_setting_msg = getResources().getString(R.string.multiple_permissions_open_setting_msg);
					Common.showPermissionDialog(multiple_permissions_open_setting_msg, perms, InstaVoiceSetupActivity.this, false);
					break;
				case 29:
					String multiple_permissions_smsmsg = getResources().getString(R.string.multiple_permissions_open_setting_msg);
					Common.showPermissionDialog(multiple_permissions_smsmsg, perms, InstaVoiceSetupActivity.this, false);

					break;
				default:
					break;

			}
		}

		// Denials are not handled for any code.
		@Override
		public void handleDenied(RuntimePermissionHandler.RationaleHandler permissionRequest,Activity activity, int requestCode, String[] permissions, int[] deniedPermissionGrantResults,RuntimePermissionHandler.DENIED_REASON reason) {
			switch (requestCode) {

				default:
					break;
			}
		}

	};


	/**
	 * Saves the switch state into the stored carrier JSON, in the entry keyed by phoneNumber. It
	 * does nothing when the user settings are null. If that entry is missing, getJSONObject
	 * throws, the error is printed and nothing is saved.
	 */
	private void openCallRates() {

		UserSettingsBean userSettingsBean = getUserSettings2();
		if (userSettingsBean == null)
			return;
		String carrierJson;
		carrierJson = Engine.getInstance().getConfigurationReader().getCarrierJson();
		if (Engine.loggingEnabled)
			Log.d("InstaVopiceSetup", "  sendUpdateToServer before modification : " + carrierJson);
		LogFiles.ignoreMessage("InstaVopiceSetup  sendUpdateToServer before modification : " + carrierJson);
		try {
			JSONObject jsonObject = new JSONObject(carrierJson);
			userSettingsBean.setVoip_setting(true);
			JSONObject object = jsonObject.getJSONObject(phoneNumber);
			object.put("vp_enbld", currentVoipNumber.is_voip_enabled());
			object.put("voip_status", currentVoipNumber.isVoipStatus());
			if (Engine.loggingEnabled)
				Log.d("InstaVopiceSetup", "Carrier Json After Modification : " + jsonObject);
			LogFiles.ignoreMessage("InstaVopiceSetup" + "Carrier Json After Modification : " + jsonObject);
			userSettingsBean.setCarrier(jsonObject.toString());
			Engine.getInstance().getSettingsModel().saveUserSettings(userSettingsBean);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	private void updateVoipSwitch(MissedCallSettingsBean bean) {

		if (Engine.loggingEnabled)
			Log.d("InstaVoiceSetUp", "  sendUpdateToServer before modification : ");
		LogFiles.ignoreMessage("InstaVoiceSetUp" + "  sendUpdateToServer before modification : ");
		// Takes the first contact whose number matches phoneNumber, ignoring case. When none
		// matches, currentVoipNumber keeps any earlier value.
		for (UserContactsNumbersVoipBean userContactsNumbersVoipBean : voipContacts) {
			if (userContactsNumbersVoipBean.getContactNumber().equalsIgnoreCase(phoneNumber)) {
				currentVoipNumber = userContactsNumbersVoipBean;
				break;
			}
		}
		if (Engine.loggingEnabled)
			Log.d("InstaVoiceSetUp", "Carrier Json After Modification : ");

		LogFiles.ignoreMessage("InstaVoiceSetUp" + "Carrier Json After Modification : ");
		// The carrier JSON is checked with a substring test for phoneNumber. The switch row is
		// shown only when the contact is VoIP-enabled. The switch is off while the number is
		// inactive, and otherwise follows the stored VoIP status.
		if (Engine.getInstance().getConfigurationReader().getCarrierJson() != null && Engine.getInstance().getConfigurationReader().getCarrierJson().contains(phoneNumber)) {
			if (currentVoipNumber != null && currentVoipNumber.is_voip_enabled()) {
				reachmeSettingsLayout.setVisibility(View.VISIBLE);
				belowReachmeLine.setVisibility(View.VISIBLE);
				if (!currentVoipNumber.isVmEnabled() && (bean == null || !bean.isEnabled())) {
					voipSwitch.setVisibility(View.VISIBLE);
					voipSwitch.setChecked(false);
				} else {
					if (currentVoipNumber.isVoipStatus()) {
						voipSwitch.setVisibility(View.VISIBLE);
						voipSwitch.setChecked(true);
					} else {
						voipSwitch.setVisibility(View.VISIBLE);
						voipSwitch.setChecked(false);
					}
				}
			} else {
				voipSwitch.setVisibility(View.GONE);
				reachmeSettingsLayout.setVisibility(View.GONE);
				belowReachmeLine.setVisibility(View.GONE);
			}
		} else {
			voipSwitch.setVisibility(View.GONE);
			reachmeSettingsLayout.setVisibility(View.GONE);
			belowReachmeLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds every view and writes the header. phoneNumber must already be set, because the header
	 * shows it in international format.
	 */
	private void bindViews() {

		settingsTitle = findViewById(R.id.setting_tv_settings_title);
		phoneNumberText = findViewById(R.id.iv_setup_phone_number);
		activationStatusMsg = findViewById(R.id.iv_setup_activation_status_msg);
		statusDescriptionText = findViewById(R.id.iv_setup_activation_status_description);
		selectCarrierText = findViewById(R.id.iv_setup_selectcarrier);
		noteActivation = findViewById(R.id.note_activation);
		deactivationText = findViewById(R.id.iv_setup_deactivation);
		copyDialCodeText = findViewById(R.id.iv_setup_copy_dial_code);
		sendSmsText = findViewById(R.id.iv_setup_send_sms);

		activateButton = findViewById(R.id.activate_btn);
		reactivateButton = findViewById(R.id.iv_setup_reactivate);
		reactivateAfterButton = findViewById(R.id.iv_setup_after_reactivate);
		reactivationNoteText = findViewById(R.id.iv_setup_reactivation_note);
		verifyButton = findViewById(R.id.iv_setup_activation_verify);
		verifyWorkingButton = findViewById(R.id.verify_instavoice_setup_working);

		deactivationLayout = findViewById(R.id.iv_setup_deactivation_lyt);
		notSupportedLayout = findViewById(R.id.iv_setup_not_supported);
		simNotPresentLayout = findViewById(R.id.iv_setup_sim_not_present_lyt);
		hlrRequestingLayout = findViewById(R.id.iv_setup_hlr_requesting_layout);
		hlrRequestedLayout = findViewById(R.id.iv_setup_hlr_requested_lyt);
		additionalCarrierInfoLayout = findViewById(R.id.additional_carrier_info_lyt);
		additionalCarrierInfoText = findViewById(R.id.additional_carrier_info_tv);
		ussdDialCodeText = findViewById(R.id.ussd_dial_code);
		simNotPresentText = findViewById(R.id.iv_setup_sim_not_present);

		helpButton = findViewById(R.id.setting_help_btn);
		progressWheel = findViewById(R.id.iv_setup_hlr_request_inprogress);
		leftButtonLayout = ((LinearLayout) findViewById(R.id.setting_ll_left_btn));
		activationIcon = findViewById(R.id.iv_setup_activation_icon);

		settingsTitle.setText(getString(R.string.settings_missedcall_heading));
		phoneNumberText.setText(Common.getInternationalFormatNumberIfPossible(InstaVoiceSetupActivity.this, phoneNumber, phoneNumber, false));
		helpButton.setVisibility(View.VISIBLE);

		voipSwitch = findViewById(R.id.toggle);
		reachmeSettingsLayout = findViewById(R.id.reachme_settings);
		belowReachmeLine = findViewById(R.id.below_reachme_line);

		// A long press on the title sets the test-carrier flag and shows a toast. It returns
		// false, leaving the long click unconsumed.
		settingsTitle.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Engine.getInstance().getConfigurationReader().setTestCarrierAdded(true);
				showToast(getString(R.string.test_carier_added_toast), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 1);
				return false;
			}
		});


	}

	/**
	 * Shows the progress wheel and schedules hlrTimeoutRunnable for 3000 ms. Event 165 in
	 * handleEvent removes that runnable if the result arrives first.
	 */
	private void showHlrRequesting() {
		activateButton.setVisibility(View.GONE);
		hlrRequestingLayout.setVisibility(View.VISIBLE);
		hlrRequestedLayout.setVisibility(View.GONE);
		handler.postDelayed(hlrTimeoutRunnable, 3000L);
		Common.setProgressVisibleWithText(progressWheel, true, false);
	}

	/**
	 * Runs 3000 ms after an HLR request unless handleEvent removes it on event 165, and shows the
	 * requested layout.
	 */
	Runnable hlrTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			activateButton.setVisibility(View.GONE);
			verifyButton.setVisibility(View.GONE);
			hlrRequestingLayout.setVisibility(View.GONE);
			hlrRequestedLayout.setVisibility(View.VISIBLE);
			statusDescriptionText.setText(getString(R.string.missedcallsettings_status_requested));
		}
	};


	/**
	 * status_flag is reactivateRequested, and forwardenabled is primaryNumber. A radio group asks
	 * whether the SIM for this number is in the phone. activeDialog is nulled first, so a new
	 * dialog is built, and its dismiss listener is attached before it is shown.
	 */
	private void showEnableConfirmation(final boolean status_flag, final boolean forwardenabled) {
		activeDialog = null;
		enableConfirmationView = null;
		enableConfirmationView = getLayoutInflater().inflate(R.layout.call_enable_confirmation, null);
		String message = getResources().getString(R.string.settings_missedcall_enable_dialog);

		TextView title = enableConfirmationView.findViewById(R.id.call_alert_title);
		title.setGravity(Gravity.LEFT);
		title.setText(getResources().getString(R.string.settings_missedcall_enable_dialog_title));
		TextView alertContent = enableConfirmationView.findViewById(R.id.call_alert_content);

		alertContent.setText(message);

		final RadioGroup group = enableConfirmationView.findViewById(R.id.radio_group);

		group.setVisibility(View.VISIBLE);
		AlertDialog.Builder builder = createAlertBuilder();

		builder.setView(enableConfirmationView).setCancelable(false).setPositiveButton(R.string.okay,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// With the SIM present and the device online, the SIM-not-present layout
						// is hidden, the dialog is cancelled and the activation USSD is dialed.
						// When offline, only a toast is shown.
						if (group.getCheckedRadioButtonId() == R.id.sim_present) {
							if (!Common.isDeviceOnline(getApplicationContext())) {
								showToast(getResources().getString(R.string.net_not_available), Gravity.CENTER, false, Toast.LENGTH_LONG);
							} else {
								simNotPresentLayout.setVisibility(View.GONE);
								activeDialog.cancel();
								String ussdString = carrierMessageHelper.getUssdValue(carrierResp, "acti_all", getApplicationContext(), true, phoneNumber);
								dialUssdCode(ussdString);
								Common.sendVoicemailActivationEvent(getApplicationContext(), forwardenabled, true, "Settings", status_flag, phoneNumber, hlrCallForwardEnabled);
							}
						} else {
							// Without the SIM, the screen is drawn as status 2: the
							// SIM-not-present layout with its USSD code. The description is then
							// replaced with the verify-activation text.
							openStoreChild(2);
							statusDescriptionText.setText(getResources().getString(R.string.verify_activation_info));
							activeDialog.dismiss();
							Common.sendVoicemailActivationEvent(getApplicationContext(), forwardenabled, false, "Settings", status_flag, phoneNumber, hlrCallForwardEnabled);
						}
					}
				}).setNegativeButton(R.string.cancel_small, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				activeDialog.dismiss();
			}
		});


		if (activeDialog == null) {
			activeDialog = builder.create();
		}
		activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// awaitingCallReturn is set by dialUssdCode. Turning it into
				// showEnableAfterCall makes the next refreshScreen offer the verify dialog after
				// the dial returns.
				if (awaitingCallReturn) {
					showEnableAfterCall = true;
					awaitingCallReturn = false;
				}
			}
		});
		if (!activeDialog.isShowing()) {
			activeDialog.show();
		}
	}
}
