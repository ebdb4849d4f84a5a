/*
 * Runs the forgot-password screen, which can also be opened in a set-password mode that changes
 * only the titles. The user picks a country and enters a number. After the SMS and phone
 * permission requests, submitNumber validates the number and sends Engine.forgetPassword, either
 * at once for a resend or after a confirmation dialog. Engine replies arrive in handleEvent by
 * message type and move the screen from the number form to the four-field code panel, then to the
 * new-password panel, then through resetPassword and a fresh sign-in that routes to the next
 * screen. The fields fullPhoneNumber, isdCode, forgotUserBean, newPassword and flowType carry
 * state between these steps.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.welravo.instavoice.adapter.CountryListAdapter;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.SmsBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.respbeans.GeneratePwdResponse;
import com.welravo.instavoice.respbeans.GenerateVeriCodeResponse;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.SignInResponse;
import com.welravo.instavoice.respbeans.UpdateProfileResponse;
import com.welravo.instavoice.respbeans.VerifyPwdResponse;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.LocalizedStringCache;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.instavoice.views.IndexableListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is the click listener for its own buttons and the key listener for the four
 * code-digit fields, so onClick and onKey dispatch by view rather than by separate listener
 * objects.
 */
public class ForgetPwdActivity extends BaseActivity implements
		View.OnClickListener, View.OnKeyListener {

	/**
	 * When a generate-password error carries this err_code, the text between the first '[' and the
	 * following ']' of the error reason is appended to the shown message, so a reason of "abc
	 * [xyz] def" adds " xyz".
	 */
	private static int specialErrorCode = 86;

	private EditText phoneNumberEdit = null;
	private Chronometer resendTimer = null;
	private CountDownTimer countDownTimer = null;
	private Dialog countryDialog=null;
	/**
	 * Set to true only by the resend tap and never cleared here, so once set, every later
	 * submitNumber sends the request with OBD set and skips the confirmation dialog.
	 */
	private boolean obdRequested = false;
	private TextView codePhoneText = null;
	private TextView countryNameText = null;
	private RelativeLayout countryDropLayout = null;
	private TextView countryCodeText = null;
	private EditText newPasswordEdit = null;
	private EditText codeDigitEdit2 = null;
	private EditText codeDigitEdit3 = null;
	private EditText codeDigitEdit4 = null;
	private EditText codeDigitEdit1 = null;
	private TextView toastErrorText;
	private TextView phoneErrorText;
	private TextView codeErrorText;
	private ImageView flagImage = null;
	private Button changePasswordButton = null;
	private Button enterCodeButton = null;
	private Button enterNewPasswordButton = null;

	private String logTag = "ForgetPwdActivity";
	private String fullPhoneNumber = null;
	private int maxPhoneNumLength;
	TextView cancelNewPasswordText = null;

	private LinearLayout mainFormLayout = null;
	private LinearLayout codeLayout = null;
	private LinearLayout newPasswordLayout = null;
	private View confirmationView = null;
	private AlertDialog alertDialog = null;
	private TextView resetPhoneText = null;
	/**
	 * The 30 second default is replaced in setupViews by the configured resend timeout plus one
	 * second. Both the countdown and the resend-tap time check use it.
	 */
	private long resendTimeoutMillis = 30 * 1000;
	/**
	 * Built fresh by each submitNumber and read later by the confirmation dialog's confirm button,
	 * so it always holds the most recently submitted number.
	 */
	private UserBean forgotUserBean = null;
	private TextView receivedPinText = null;
	private ArrayList<BaseBean> countryList = null;
	private IndexableListView countryListView = null;
	private AdapterView.OnItemClickListener itemClickListener = null;
	/**
	 * The screen only acts on mode 0. initializeSpinner loads the stored SIM source mode into it,
	 * and setupCountryFromSim fills the number only when it is 0.
	 */
	private int phoneSourceMode = 0;
	private LinearLayout resendWrapper = null;
	private TextView resendCodeText = null;
	private TextView resendSmsText = null;

	private String simContactId = null;
	private CountryListAdapter countryAdapter = null;
	/**
	 * Shared with the country list listener, which overwrites these three values when the user
	 * picks a country. submitNumber and normalizeNumber prefix the number with the current
	 * isdCode.
	 */
	private String countryName = "";
	private String countryIso = "";
	private String  isdCode = "";
	private String savedPhoneNumber = null;

	private Handler handler = new Handler();
	private boolean smsReceiverRegistered = false; // this boolean variable
													// decides,
													// whether to register
													// the signupsmsbroadcast
													// receiver or unregister
													// it.
	private String newPassword = null;
	/**
	 * Passed to Common.sendSignUpEvent after a successful sign-in. It stays 0 unless a code was
	 * entered by button or SMS (1) or the call flow succeeded (3).
	 */
	private int flowType = 0;
	private boolean smsCodeReceived = false;
	/**
	 * Stays -1 unless an SMS code arrives. It then holds the milliseconds between obdRequestTime
	 * and the SMS's arrival.
	 */
	private long smsDelayMillis = -1;
	private long obdRequestTime = 0;
    private TextView headerText = null;
    private TextView resetTitleText = null;
	/**
	 * Read from the "SETPWD" intent extra before initializeWidgets runs, because that method picks
	 * the header and reset titles from it.
	 */
	private boolean setPasswordMode = false;

	RuntimePermissionHandler.PermissionResultListener permissionCallback;
	/**
	 * Set when the permission dialog is dismissed and cleared at the start of each request, so
	 * refreshScreen retries the permission request once per dismissal.
	 */
	private boolean needPermissionRetry = false;

	String[] permissionList;
	{
		// The request covers the SMS and phone groups together, but getDeniedPermissions later
		// examines only the phone permissions.
		permissionList = Common.concatArrays(new String[][]{PermissionUtil.smsPermissions, PermissionUtil.phonePermissions});
	}


	private boolean permissionRequested = false;

	@Override
	protected void refreshScreen() {

		if (Engine.DEBUG) {
			Log.d(SplashScreenActivity.class.getSimpleName(), "onResume " + permissionRequested + " " + needPermissionRetry);
		}

		if (needPermissionRetry) {
			requestRuntimePermissions();
		}
		Engine.getInstance().directoryHelper.trackScreen("Forgot Password");

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// uiType 9 is set again in setupViews and passed to the UI state machine as the screen's
		// identity.
		uiType = 9;
	}

	/**
	 * Dispatches engine responses by m.what. Each case acts only when checkResponse accepts
	 * m.arg1, and m.obj is cast to that case's response type.
	 */
	@Override
	public void handleEvent(Message m) {

		if (Engine.DEBUG)
			WelravoApp.getAppCore().v("handleEvent() : ENTER");
		boolean contactSyncFlag = Engine.getInstance().getContactSyncFlag();
		if (m == null) {
			if (Engine.DEBUG)
				WelravoApp.getAppCore().e("handleEvent() : message is null.");
			return;
		}
		super.handleEvent(m);
		ResponseBean response = null;
		if (Engine.DEBUG)
			WelravoApp.getAppCore().d("handleEvent() : EventType= " + m.what);
		switch (m.what) {
		case 2:
			if (Engine.DEBUG)
				WelravoApp.getAppCore().v("handleEvent() : case signIn");
			if (checkResponse(m.arg1)) {
				response = (SignInResponse) m.obj;
				// On success the new password becomes the stored credential, the stored phone
				// number is cleared with source mode -1, and the number's national suffix is saved
				// before any routing happens.
				if (response.getStatus().equals("ok")) {
					boolean[] countryVoicemailFlags;
                    countryVoicemailFlags = Common.getCountryVoicemailFlags(Engine.getInstance()
                            .getConfigurationReader().getPhoneNumber());
					Common.sendSignUpEvent(flowType, smsCodeReceived, this, isdCode, smsDelayMillis,
							"Sign in", Engine.getInstance().getConfigurationReader().getPhoneNumber(), countryVoicemailFlags[0]);
					Engine.getInstance().getConfigurationReader()
							.setPassword(newPassword.trim());
					// clear saved phone number source mode.
					Engine.getInstance().getConfigurationReader()
							.setStoredPhoneNumber("", -1);
					saveNumberSuffix(phoneSourceMode,
							fullPhoneNumber);
                    Common.pageIndex = 0;
					// The two flags decide the route. If both are false, openZambiaActivation runs
					// and onboarding is marked done. If only the first is false, the onboarding
					// intent for the last route opens. If the first is true, the voicemail and
					// contacts checks below decide.
					if(!countryVoicemailFlags[0]) {
						if (!countryVoicemailFlags[1]) {
							openZambiaActivation();
							Engine.getInstance().getConfigurationReader().setOnboardingDone(true);
							finish();
							return;
						} else {
							Intent intent = Common.getOnboardingIntent(this, Engine.getInstance().getConfigurationReader().getLastRoute(), false);
							Engine.getInstance().getConfigurationReader().setLastScreen(0);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							finish();
							return;
						}
					}
                    // Either openContactsFirst or voicemail being disabled sends the user to
                    // VoiceMailActivatedActivity on a cleared task, ahead of the HomeActivity
                    // branches.
                    if (Common.openContactsFirst || !Engine.getInstance().getConfigurationReader().isVoiceMailEnabled()) {
                        Intent intent = new Intent(this, VoiceMailActivatedActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        return;
                    }

					// The sync flag only changes the HomeActivity intent. With the flag set, it
					// carries selectedTab 0 on the existing task. Without it, the intent clears
					// the task instead.
					if (contactSyncFlag) {
						if (Engine.DEBUG)
							WelravoApp.getAppCore().v(
									"handleEvent() : SignIn : "
											+ "contact sync flag is true.");
						Intent intent = new Intent(this, HomeActivity.class);
						intent.putExtra("selectedTab", 0);
						startActivity(intent);
					} else {
						if (Engine.DEBUG)
							WelravoApp.getAppCore().v(
									"handleEvent() : SignIn : "
											+ "contact sync flag is false.");

						Intent intent = new Intent(this, HomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);

					}
					finish();
				}
				else if (response.getStatus().equals("error")) {
					String errorMessage = errorMessage(response.getError_code());
					showToast(errorMessage, 56, false, 0);
				}
			}
			break;
		// The verification-code request reply is only logged; it does not change the screen.
		case 15:
            if (checkResponse(m.arg1)) {
                response = (GenerateVeriCodeResponse) m.obj;
				if (response.getStatus().equalsIgnoreCase("ok")) {
					if (Engine.DEBUG)
						WelravoApp.getAppCore().v(
								"handleEvent() : Response is ok");
				}
			}
			break;
		case 14:
			if (checkResponse(m.arg1)) {
				response = (GeneratePwdResponse) m.obj;
				// A successful password-code request saves the number suffix and switches to the
				// code panel through onCodeResent, which also restarts the resend countdown.
				if (response.getStatus().equalsIgnoreCase("ok")) {
					saveNumberSuffix(phoneSourceMode, fullPhoneNumber);
					codeDigitEdit1.requestFocus();
					onCodeResent(false);
				}
				else {
					if (Engine.DEBUG)
						WelravoApp.getAppCore().e(
								"handleEvent() : generate_pwd response error : "
										+ response.getError_reason());
					// Error code 28 keeps the fixed "Unregistered number" text; every other code
					// is mapped through errorMessage.
					String errorMessage = "Unregistered number";
					if (response.getError_code() != 28) {
						errorMessage = errorMessage(response.getError_code());
					}
					if(specialErrorCode==(response.getErr_code())) {
						String error = response.getError_reason();
						errorMessage += " "+ error.substring(error.indexOf("[") + 1, error.indexOf("]"));
					}
					showError(phoneErrorText, "*" + errorMessage);
				}
			}
			break;
		// This is the call-flow reply. A success toast is shown here, and onCodeResent(true) shows
		// a second call-success toast and sets flowType to 3.
		case 146:
			if (checkResponse(m.arg1)) {
				response = (GeneratePwdResponse) m.obj;
				if (response.getStatus().equalsIgnoreCase("ok")) {
					showToast(
							getString(R.string.call_success),
							80, false, 2);
					codeDigitEdit1.requestFocus();
					onCodeResent(true);
				}

			}
			break;
		// Whatever the update status, once checkResponse accepts the reply a new sign-in starts
		// with fullPhoneNumber, newPassword and isdCode. Its reply comes back as case 2.
		case 79:
			if (checkResponse(m.arg1)) {
				if (Engine.DEBUG)
					WelravoApp.getAppCore().v(
							"handleEvent() : update profile response is success.");
				response = (UpdateProfileResponse) m.obj;
				if (response.getStatus().equalsIgnoreCase("ok")) {
					if (Engine.DEBUG)
						WelravoApp
								.getAppCore()
								.v("handleEvent() : update profile response status is ok.");
					showToast(
							getString(R.string.pwd_changed_successfully),
							56, false, 0);
				} else {
					if (Engine.DEBUG)
						WelravoApp.getAppCore().e(
								"handleEvent() : update profile response error : "
										+ response.getError_reason());
					String errorMessage = errorMessage(response.getError_code());
					showError(toastErrorText, "*" + errorMessage);
				}
				UserBean userBean = new UserBean();
				userBean.setPhoneNumber(fullPhoneNumber);
				userBean.setPwd(newPassword);
				userBean.setCountry_code(isdCode);
				// Sign in again.
				Engine.getInstance().signInUser(userBean,
						0);
				showProgress(getString(R.string.forgot_pwd_sign_in_string));
			}
			break;
		case 20:
			if (checkResponse(m.arg1)) {
				response = (VerifyPwdResponse) m.obj;
				// The comparison is written with the literal first, so a null status falls to the
				// error branch instead of throwing.
				if ("ok".equalsIgnoreCase(response.getStatus())) {
					if (Engine.DEBUG)
						WelravoApp.getAppCore().v(
								"handleEvent() : verify_pwd response status is ok."
										+ response.getError_reason());
					// A verified code hides the code panel and opens the new-password panel, with
					// the confirmed number shown above it.
					codeLayout.setVisibility(LinearLayout.GONE);
					newPasswordLayout.setVisibility(LinearLayout.VISIBLE);
					newPasswordEdit.requestFocus();
					resetPhoneText.setText(getResources().getString(
							R.string.settings_aler_phone_number,
                            LocalizedStringCache.getLocalizedString(getApplicationContext(), fullPhoneNumber, fullPhoneNumber)));
					toastErrorText.setText("");
					toastErrorText.setVisibility(View.GONE);
				} else {
					if (Engine.DEBUG)
						WelravoApp.getAppCore().e(
								"handleEvent() : verify_pwd response error : "
										+ response.getError_reason());
					String errorMessage =  "Unregistered number";
					if(response.getError_code()!=28) {
						errorMessage = errorMessage(response.getError_code());
					}
					showError(codeErrorText, "*" + errorMessage);
					// For err_code 94 the inline error is cleared again, a long toast shows a
					// fixed message, and the screen goes back through onBackPressed.
					if (response.getErr_code() == 94) {
						codeErrorText.setText("");
						codeErrorText.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(),
								getString(R.string.error_code_94),
								Toast.LENGTH_LONG).show();
						ForgetPwdActivity.this.onBackPressed();
					}

				}
			}
			break;
		// A refreshed country list is read again from the engine and bound to countryListView
		// through a new adapter. Only in mode 0 is the stored ISD code matched to set the country
		// name and flag, and the first match wins.
		case 11:
			if (checkResponse(m.arg1)) {
				if (Engine.DEBUG)
					WelravoApp
							.getAppCore()
							.v("handleEvent() : LISTCOUNTRIES : country iso : "
                                    + Engine.getInstance().getConfigurationReader().getDefaultCountryIso());
				ChatListResult engineResponse = Engine.getInstance()
						.getCountries(0);
				if (engineResponse != null) {
					if (Engine.DEBUG)
						WelravoApp.getAppCore().v(
								"initializeCountries() : " + "");
					if (engineResponse.baseItems != null
							&& engineResponse.baseItems.size() > 0) {
						countryList = engineResponse.baseItems;
						countryListView.setCacheColorHint(0);
						countryListView.setAdapter(new CountryListAdapter(getApplicationContext(),
								countryList, 9));
						if (Engine.DEBUG)
							WelravoApp
									.getAppCore()
									.v("onItemSelected() : ENTER "
											+ phoneSourceMode);

						if (phoneSourceMode == 0) {
							phoneSourceMode = 0;
							phoneNumberEdit.setInputType(InputType.TYPE_CLASS_PHONE);
							if (!TextUtils
									.isEmpty(Engine.getInstance()
											.getConfigurationReader()
											.getIsdCode())) {
								Integer.parseInt(
										Engine.getInstance().getConfigurationReader()
												.getIsdCode());
								for (int i = 0; i < countryList.size(); i++) {
									CountryBean countryBean = (CountryBean) countryList
											.get(i);
									if (countryBean != null
											&& Engine
													.getInstance()
													.getConfigurationReader()
													.getIsdCode()
													.equalsIgnoreCase(
															countryBean
																	.getCountryISDCode())) {
										countryName = countryBean
												.getCountryName();

										Common.setIconByName(countryBean.getCountryCode(), flagImage);
										break;
									}
								}
							}

						} else {
							phoneSourceMode = 0;

						}
					}
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Order matters here. initializeWidgets binds every view the later steps touch.
	 * buildCountryItemListener must build itemClickListener before openCallRates attaches it to the
	 * country list. initializeSpinner needs phoneNumberEdit and the country widgets already bound.
	 */
	@Override
	public void setupViews(Bundle savedInstanceState) {

		setContentView(R.layout.forgot_password);
		isdCode = Engine.getInstance().getConfigurationReader().getIsdCode();
		countryIso = Engine.getInstance().getConfigurationReader().getCountryIso();
		// The extra 1000 ms is added once here, so a configured timeout of 30000 gives 31000 for
		// both the countdown and the resend gate.
		resendTimeoutMillis = Engine.getInstance().getConfigurationReader().getResendCodeTimeout() + 1000;

		Intent mIntent = getIntent();
		setPasswordMode = mIntent.getBooleanExtra("SETPWD", false);
		WelravoApp.getAppCore().i(logTag);
		uiType = 9;
		if (Engine.DEBUG)
			WelravoApp.getAppCore().d("onCreate() : UIType= " + uiType);

		openHowToDeactivate();
		initializeWidgets();
		
		if (Engine.DEBUG)
			WelravoApp.getAppCore().d("onCreate() : UIType= " + uiType);
		buildCountryItemListener();
		
		if (Engine.DEBUG)
			WelravoApp.getAppCore().d("onCreate() : UIType= " + uiType);
		
		String[] countryCodes = {"Email","Mobile" };
		// The country list is loaded before openCallRates, which needs it to preselect the country
		// by countryIso. In this loop every matching ISD entry overwrites countryName, so the last
		// match wins.
		ChatListResult engineResponse = Engine.getInstance()
				.getCountries(0);
		if (engineResponse != null) {
			if (engineResponse.baseItems != null
					&& engineResponse.baseItems.size() > 0) {
				countryList = engineResponse.baseItems;
				if (!TextUtils.isEmpty(Engine.getInstance().getConfigurationReader()
						.getIsdCode())) {
					for (int i = 0; i < countryList.size(); i++) {
						CountryBean countryBean = (CountryBean) countryList
								.get(i);
						if (countryBean != null && countryBean.getCountryISDCode().
                                equalsIgnoreCase( Engine.getInstance().getConfigurationReader().getIsdCode())) {
							Integer
									.parseInt( Engine.getInstance().getConfigurationReader().getIsdCode());
							countryName = countryBean.getCountryName();
						}
					}
				}
			}

		} else {
			if (Engine.DEBUG)
				WelravoApp.getAppCore().e(
						"onCreate() : engineResponse is null.");
		}

		openCallRates();
		attachClickListeners();
		buildEditorActionListener();
		initializeSpinner();
		codeDigitEdit1.setOnKeyListener(this);
		codeDigitEdit2.setOnKeyListener(this);
		codeDigitEdit3.setOnKeyListener(this);
		codeDigitEdit4.setOnKeyListener(this);

	}

	/**
	 * The stored number is shown first. setupCountryFromSim can then replace it, since in mode 0
	 * it rebuilds the displayed number from the stored, saved or SIM number.
	 */
	private void initializeSpinner() {
		boolean isSimAvailable = Common.isSimReady(getApplicationContext());
		if (Engine.DEBUG)
			WelravoApp.getAppCore().d(
					"initializeSpinner() : Is SIM available : " + isSimAvailable);

		phoneNumberEdit.requestFocus();
		savedPhoneNumber = Engine.getInstance().getConfigurationReader().getStoredPhoneNumber();
		phoneSourceMode = Engine.getInstance().getConfigurationReader()
				.getSimSourceMode();
        populateSavedPhone(phoneSourceMode);
		phoneNumberEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		countryDropLayout.setVisibility(RelativeLayout.VISIBLE);
		countryCodeText.setVisibility(View.VISIBLE);
		setupCountryFromSim(phoneSourceMode);
	}

	private void attachClickListeners() {
		changePasswordButton.setOnClickListener(this);
		receivedPinText.setOnClickListener(this);
		enterCodeButton.setOnClickListener(this);
		cancelNewPasswordText.setOnClickListener(this);
		enterNewPasswordButton.setOnClickListener(this);
		resendWrapper.setOnClickListener(this);
		phoneNumberEdit.setOnClickListener(this);

		// Auto focus between otp fields
		addOtpAutoFocus(R.id.forgot_pass_enter_code1,R.id.forgot_pass_enter_code2);
		addOtpAutoFocus(R.id.forgot_pass_enter_code2,R.id.forgot_pass_enter_code3);
		addOtpAutoFocus(R.id.forgot_pass_enter_code3,R.id.forgot_pass_enter_code4);
		addOtpAutoFocus(R.id.forgot_pass_enter_code4,R.id.forgot_pass_enter_code4);

	}

	private void buildEditorActionListener() {
		TextView.OnEditorActionListener editorActionListener = null;
		editorActionListener = new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// On the keyboard's Done action this hides the keyboard and submits the number. It
				// returns false, so the editor's default Done handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) ForgetPwdActivity.this
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
					submitNumber();
				}
                return false;
			}
		};

	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			// Any view's window token serves here, since all the fields share the activity window.
			imm.hideSoftInputFromWindow(phoneNumberEdit.getWindowToken(), 0);
		}
	}

	/**
	 * Shows the number being verified, switches to the code panel, greys the resend text and
	 * restarts the countdown. The countdown must restart here or the resend link would stay in its
	 * previous state.
	 */
	private void showCodeEntry() {
		codePhoneText.setText(getResources().getString(
				R.string.settings_aler_phone_number, LocalizedStringCache.getLocalizedString(getApplicationContext(),
                        fullPhoneNumber, fullPhoneNumber)));
		codeLayout.setVisibility(LinearLayout.VISIBLE);
		mainFormLayout.setVisibility(LinearLayout.GONE);
		newPasswordLayout.setVisibility(LinearLayout.GONE);
		resendCodeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.timerGray));

		Engine.getInstance().getConfigurationReader().getCodeRequestTime();
		cancelCountdown();
	}

	/**
	 * Despite its name, this cancels any running countdown and then starts a new one over
	 * resendTimeoutMillis, ticking once a second.
	 */
	private void cancelCountdown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(resendTimeoutMillis, 1000) {
			public void onTick(long millisUntilFinished) {

				// Example: with 90500 ms left, seconds = 90 % 60 = 30 and minutes = 1, so the
				// timer shows "01:30".
				long seconds = (millisUntilFinished / 1000) % 60;
				long minutes = (millisUntilFinished / (1000 * 60)) % 60;

				String timerString = String.format("%02d:%02d", minutes,
						seconds);
				resendCodeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.timerGray));
				resendTimer.setText(timerString);

			}
			// When the countdown ends, the resend link turns blue and becomes clickable again. The
			// final text "0:00" has a single-digit minute, unlike the tick format.
			public void onFinish() {
				resendTimer.setText("0:00");
				resendCodeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.blue2));
				resendSmsText.setVisibility(View.VISIBLE);
				resendWrapper.setClickable(true);
			}
		}.start();
	}

	private void openHowToDeactivate() {
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Event to start typing phone number and close the listview
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (countryListView.getVisibility() == View.VISIBLE) {
						countryListView.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(
								InputMethodManager.SHOW_FORCED, 0);
                        phoneNumberEdit.requestFocus();
					}
				}
				return false;
			}
		};

	}

	/**
	 * Runs after the permission flow lets the user continue. It stops with a toast when offline,
	 * or in mode 0 when no countries are loaded, and submits only while the number form is the
	 * visible panel.
	 */
	private void rateUs() {
		boolean isNetworkAvailable = Common
				.isDeviceOnline(getApplicationContext());

		if (!isNetworkAvailable) {
			showToast(Common.getNetworkStatusText(getApplicationContext()),
					49, false, 0);
			return;
		}
		if (phoneSourceMode == 0
				&& (countryList == null || countryList.size() == 0)) {
			showToast(getString(R.string.country_list_not_available),
					49, false, 0);
			return;
		}
		if (mainFormLayout.getVisibility() == View.VISIBLE) {
			phoneErrorText.setText("");
			phoneErrorText.setVisibility(View.GONE);
			submitNumber();
		} else {
			if (Engine.DEBUG)
				WelravoApp.getAppCore().e("onClick() : invalid path");
		}

	}
	/**
	 * Validates the typed number and fills forgotUserBean. It then either submits with OBD set or asks
	 * the user to confirm the number first.
	 */
	private void submitNumber() {


		if (Engine.DEBUG)
			WelravoApp
					.getAppCore()
					.v("onClick() : forget password layout view. "
							+ (phoneSourceMode == 0)
							+ "   " + phoneSourceMode);

		// normalizeNumber returns null for empty or unformattable input. That null is stored and
		// then caught by the empty check below.
		fullPhoneNumber = normalizeNumber(phoneNumberEdit.getText()
				.toString());

		Engine.getInstance().getConfigurationReader()
				.setStoredPhoneNumber(fullPhoneNumber, phoneSourceMode);

		forgotUserBean = new UserBean();

		boolean isFormattedNumber = false;

		if (TextUtils.isEmpty(isdCode)) {
			showError(phoneErrorText, getString(R.string.login_select_country));
		} else if (TextUtils.isEmpty(fullPhoneNumber)) {
			showError(phoneErrorText, getString(R.string.blank_phone_hint));
		} else {

				int isdCodeLen = isdCode.length();
				// Example: with isdCode "12" and national number "3456789", fullPhoneNumber
				// becomes "123456789", and "+123456789" is sent to formatE164.
				fullPhoneNumber = isdCode + fullPhoneNumber;

				if (Engine.DEBUG)
					WelravoApp.getAppCore().d(
							"onClick() : IsdCode Length is : " + isdCodeLen);

				String validNum = Common.formatE164(
						getApplicationContext(), ("+" + fullPhoneNumber));

				// If formatting fails but the number still passes isValidPhoneNumber, the
				// unformatted number is kept and isFormattedNumber stays false, which picks the
				// "possible number" wording in the confirmation dialog.
				if (validNum == null) {
					if (!Common.isValidPhoneNumber(
							getApplicationContext(), ("+" + fullPhoneNumber))) {
						showError(phoneErrorText,
								getString(R.string.phn_num_numeric));
						return;
					} else {
						forgotUserBean.setPhoneNumber(fullPhoneNumber);
						Engine.getInstance().getConfigurationReader()
								.clientId = fullPhoneNumber;

					}

				} else {
					fullPhoneNumber = validNum;
					forgotUserBean.setPhoneNumber(fullPhoneNumber);
					Engine.getInstance().getConfigurationReader()
							.clientId = fullPhoneNumber;
					isFormattedNumber = true;

				}

				// The receiver is registered only when a SIM is ready and it is not already
				// registered, which prevents a double registration on repeated submits. onPause
				// clears the flag when it unregisters.
				if (Common.isSimReady(ForgetPwdActivity.this)
						&& smsReceiverRegistered == false) {
					IntentFilter mIntentFilter = new IntentFilter();
					mIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
					registerReceiver(smsReceiver, mIntentFilter);
					smsReceiverRegistered = true;
				}

				// After a resend tap the request goes out at once with OBD true. Otherwise the
				// confirmation dialog sends it with OBD false.
				if (obdRequested) {
					Boolean OBD = Boolean.valueOf(true);
					forgotUserBean.setOBD(OBD);
					ServerResult serverResult = Engine.getInstance()
							.forgetPassword(forgotUserBean, true);

					if (null != serverResult) {
						checkResponse(serverResult.responseCode);
					}
				} else {

					showSignupConfirmation(fullPhoneNumber, isFormattedNumber);
				}

		}
	}

	/**
	 * Despite its name, this validates the typed number for the "already received a code" path and
	 * sets clientId. Unlike submitNumber, it accepts only numbers that formatE164 can format,
	 * stores source mode 0, and returns whether the code panel may be opened.
	 */
	private boolean hideActionBar() {
		fullPhoneNumber =  normalizeNumber(
				phoneNumberEdit.getText().toString());

		Engine.getInstance().getConfigurationReader()
				.setStoredPhoneNumber(fullPhoneNumber, 0);
		UserBean userBean = new UserBean();

		if (TextUtils.isEmpty(isdCode)) {
			showError(phoneErrorText, getString(R.string.login_select_country));
			return false;

		}
		if (TextUtils.isEmpty(fullPhoneNumber)) {
			showError(phoneErrorText, getString(R.string.blank_phone_hint));
			return false;
		}
			int isdCodeLen = isdCode.length();
			// Here fullPhoneNumber becomes the formatE164 result, so on failure it is null when
			// the error below is shown.
			fullPhoneNumber = Common.formatE164(
					getApplicationContext(), isdCode
							+ fullPhoneNumber);
			if (Engine.DEBUG)
				WelravoApp.getAppCore().d(
						"onClick() : IsdCode Length is : " + isdCodeLen);

			if (fullPhoneNumber != null) {

				Engine.getInstance().getConfigurationReader()
						.clientId = fullPhoneNumber;
                return true;
			} else {
				showError(phoneErrorText,
						getString(R.string.enter_correct_number));
				if (Engine.DEBUG)
					WelravoApp.getAppCore().e(
							"onClick() : invalid phone number.");
                return false;
			}
	}

	/**
	 * Despite its name, this only forces the soft keyboard open. It is called after a country pick
	 * and when the code panel is shown.
	 */
	private void testService() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

	}

	private void openCallRates() {
		// The country whose code matches countryIso fills the name, "+ISD" text and flag. With no
		// countries loaded, or an empty countryIso, the labels are left as laid out.
		if (!TextUtils.isEmpty(countryIso)) {
			if (countryList != null) {
				int size = countryList.size();
				for (int i = 0; i < size; i++) {
					CountryBean countryBean = (CountryBean) countryList.get(i);
					if (countryBean != null
							&& countryIso.equalsIgnoreCase(countryBean
									.getCountryCode())) {
						countryName = countryBean.getCountryName();
						countryIso = countryBean.getCountryCode();
						countryBean.getCountryMaxPhoneNumLength();
						countryNameText.setText(countryName);
						countryCodeText.setText(getResources().getString(R.string.sign_up_plus_symbol) + isdCode);
						Common.setIconByName(countryIso, flagImage);
					}
				}
			}

		}

		countryAdapter =  new CountryListAdapter(this,
				countryList, 9);
		// This Dialog is replaced a few lines below by the one countryBuilder creates. Only the
		// builder's dialog, which holds the indexable list, is shown by the country clicks.
		countryDialog = new Dialog(this);
		AlertDialog.Builder countryBuilder = createAlertBuilder();
		countryListView = new IndexableListView(this);
		countryListView.setFastScrollEnabled(true);
		countryListView.setAdapter(countryAdapter);
		countryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.country_list_dialog, null);
		TextView titleTV = view.findViewById(R.id.titleTV);
		titleTV.setText(getResources().getString(R.string.login_select_country_tv));
		LinearLayout mainLL = view.findViewById(R.id.contry_alert_dialog);
		mainLL.addView(countryListView);
		countryBuilder.setView(view);
		countryDialog = countryBuilder.create();

		// itemClickListener must already exist, which is why setupViews calls
		// buildCountryItemListener before this method.
		countryListView.setOnItemClickListener(itemClickListener);
	}

	private void buildCountryItemListener() {
		if (Engine.DEBUG)
			WelravoApp.getAppCore().d("handleItemClickListener() : Enter");

		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					final int position, long id) {
				// The pick is read from countryList by position, so the adapter must show the same
				// list in the same order.
				final CountryBean countryBean = (CountryBean) countryList
						.get(position);
                countryDialog.dismiss();
				if (countryBean != null) {
					phoneErrorText.setVisibility(View.GONE);
					countryIso = countryBean.getCountryCode();
					isdCode = countryBean.getCountryISDCode();
					countryName = countryBean.getCountryName();
					// A pick saves the ISD code, ISO code and length limits in the configuration,
					// clears the stored suffix and makes the number editable, so later screens see
					// the new country.
					maxPhoneNumLength = countryBean.getCountryMaxPhoneNumLength();
					Engine.getInstance().getConfigurationReader().setIsdCode(isdCode);
					Engine.getInstance().getConfigurationReader().setCountryIso(countryIso);
					Engine.getInstance().getConfigurationReader().setMinPhoneLength(Integer.toString(countryBean.getCountryMinPhoneNumLength()));
					Engine.getInstance().getConfigurationReader().setPhoneLength(Integer.toString(countryBean.getCountryPhoneNumLength()));
					Engine.getInstance().getConfigurationReader().setPhoneSuffix("");
					Engine.getInstance().getConfigurationReader().setPhoneEditable(true);
					if (Engine.DEBUG)
						WelravoApp
								.getAppCore()
								.d("OnItem Click Country Phone Num Length : "
                                        + Engine.getInstance().getConfigurationReader()
										.getPhoneLength());
					// The typed number is cleared because it was entered for the previous
					// country's ISD prefix.
					phoneNumberEdit.setText("");
					Common.setIconByName(countryIso, flagImage);
					countryCodeText.setText(getResources().getString(R.string.sign_up_plus_symbol)
                            + countryBean.getCountryISDCode());
					countryNameText.setText(countryBean.getCountryName());
					testService();
				}
			}
		};
	}
	 /**
	  * With openContactsFirst set, ContactActivity opens; otherwise HomeActivity opens with
	  * pageIndex reset to 0. Both intents clear the task.
	  */
	 private void openZambiaActivation() {
	 	if (Common.openContactsFirst) {
            Intent intent = new Intent(ForgetPwdActivity.this, ContactActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Common.pageIndex = 0;
	    Intent intent = new Intent(ForgetPwdActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
         }
	 }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.forgot_pass_tv_new_password_cancel:
			// Cancel uses the same state-machine transition as onBackPressed, but without saving
			// the typed number.
			hideKeyboard();
			Engine.getInstance().getUiStateMachine().nextState2(ForgetPwdActivity.this,
					7, true,
					9);
			break;
		case R.id.forgot_pass_btn_enter_new_password:

			if (Engine.DEBUG)
				WelravoApp.getAppCore().v("onClick() : new password layout view.");

			toastErrorText.setText("");
			toastErrorText.setVisibility(View.GONE);

			// The password checks run in this order: empty, too short, too long, blank in either
			// field, mismatch, trimmed length too short, then a leading or trailing space. A value
			// padded with spaces can pass the raw length checks and still be rejected by one of
			// the last two.
			if (TextUtils.isEmpty(readFieldText(
					R.id.forgot_pass_et_newpass))) {

				if (Engine.DEBUG)
					WelravoApp.getAppCore().e(
							"onClick() : password field is empty.");
				showError(toastErrorText,
						"*" + getString(R.string.password_can_not_be_blank));

			} else if (readFieldText(R.id.forgot_pass_et_newpass)
					.length() < WelravoActivity.minPasswordLength) {
				showError(toastErrorText, getResources().getString(
						R.string.pwd_min_limit));

			} else if (readFieldText(R.id.forgot_pass_et_newpass)
					.length() > WelravoActivity.maxPasswordLength) {
				showError(toastErrorText, "*"
						+ getResources().getString(
						R.string.pwd_max_limit));

			} else if (readFieldText(R.id.forgot_pass_et_newpass).trim().length() == 0 || readFieldText(R.id.forgot_pass_et_newpass_again).trim().length() == 0) {
				showError(toastErrorText, "*"
						+ getResources().getString(
						R.string.pwd_cannot_be_all_spaces));
			} else if (!readFieldText(R.id.forgot_pass_et_newpass)
					.equals(readFieldText(R.id.forgot_pass_et_newpass_again))) {
				showError(toastErrorText,
						"*"
								+ getResources().getString(
										R.string.pwd_not_match));

			} else if (readFieldText(R.id.forgot_pass_et_newpass).trim().length() < WelravoActivity.minPasswordLength || readFieldText(R.id.forgot_pass_et_newpass_again).trim().length() < WelravoActivity.minPasswordLength) {
				showError(toastErrorText,
						"*"
								+ getResources().getString(
                                R.string.pwd_leading_spaces));
			} else if (" ".equals(readFieldText(R.id.forgot_pass_et_newpass).substring(0, 1)) || " ".equals(readFieldText(R.id.forgot_pass_et_newpass).substring(readFieldText(R.id.forgot_pass_et_newpass).length()-1, readFieldText(R.id.forgot_pass_et_newpass).length()))) {
				showError(toastErrorText,
						"*"
								+ getResources().getString(
								R.string.pwd_leading_spaces));
			}  else if (readFieldText(R.id.forgot_pass_et_newpass)
					.equals(readFieldText(R.id.forgot_pass_et_newpass_again))) {
				if (Engine.DEBUG)
					WelravoApp.getAppCore()
							.v("onClick() : fields are matched.");
				UserBean userBean = new UserBean();
				userBean.setPwd(readFieldText(R.id.forgot_pass_et_newpass));
				// newPassword is kept because the update-profile reply (case 79) signs in again
				// with it, and the sign-in reply stores it trimmed.
				newPassword = readFieldText(R.id.forgot_pass_et_newpass)
						.toString();
				ServerResult serverResult = Engine.getInstance()
						.resetPassword(userBean);
				hideKeyboard();
				if (null != serverResult) {
					checkResponse(serverResult.responseCode);
				}
				if (Engine.DEBUG)
					WelravoApp.getAppCore().v(
							"onClick() : resetPwd rquest sent.");
			} else {
				if (Engine.DEBUG)
					WelravoApp.getAppCore().e(
							"onClick() : password fields are not matched.");
				showError(toastErrorText,
						"*" + getString(R.string.fields_are_not_matched));
			}
			break;

		case R.id.forgot_pass_resend_code_wraper:
			// Example: with the code requested at time T and a timeout of 31000 ms, taps before T
			// + 31000 do nothing. onCodeResent sets that request time.
			if (Engine.getInstance().getConfigurationReader()
					.getCodeRequestTime() + resendTimeoutMillis
					< System.currentTimeMillis()) {
				// Marks the next submit as OBD so submitNumber sends it without the dialog.
				// start() runs the countdown again from the full timeout.
				obdRequested = true;
				if(countDownTimer!=null)
                    countDownTimer.start();
				resendWrapper.setClickable(false);
				submitNumber();
			}
			break;

		case R.id.forgot_pass_btn_entercode:
			flowType = 1;
			sendEnteredCode();
			break;
		case R.id.forgot_pass_rl_received_validation_pin:
		    boolean isNetworkAvailable = Common.isDeviceOnline(getApplicationContext());
			if (!isNetworkAvailable) {
				showToast(Common.getNetworkStatusText(getApplicationContext()), 49, false, 0);
				return;
			}
			// directly go to verify code screen.
			if (hideActionBar()) {
				showCodeEntry();
				testService();
				codeDigitEdit1.requestFocus();
			}
			break;
		// The name text, flag and drop-down area all open the same country dialog. It stays closed
		// if openCallRates has not built it.
		case R.id.forgot_pass_et_country_name:
		case R.id.forgot_pass_iv_flag:
		case R.id.forgot_pass_ll_forgot_drop:
			if (Engine.DEBUG)
				WelravoApp.getAppCore().v("onClick() :country clicked");
			if (countryDialog != null) {
				countryDialog.show();
			}
			break;
		case R.id.forgot_pass_change_pass_btn:
			// The password-code request goes through the permission flow first. Each path that
			// lets the user continue ends in rateUs.
			requestRuntimePermissions();
			break;

			default:
				break;
			}
	}
	private void requestRuntimePermissions() {
		permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {
			@Override
			public void handleRationale(RuntimePermissionHandler.RationaleHandler permissionRequest, Activity requestingActivity, int requestCode, String[] missingPermissions) {
				permissionRequested = true;
				permissionRequest.launchPermissionRequest(requestingActivity, requestCode, missingPermissions);
			}

			@Override
			public void onPermissionGranted(int requestCode, String[] missingPermissions) {

				permissionRequested = false;
				rateUs();
			}

			@Override
			public void handleDenied(RuntimePermissionHandler.RationaleHandler permissionRequest, Activity requestingActivity, int requestCode, String[] missingPermissions, int[] grantResults, RuntimePermissionHandler.DENIED_REASON amountDeniedInRepetition) {
				// Only phone permissions still denied are asked for again. A denial of only SMS
				// permissions continues to rateUs.
				ArrayList<String> pending = getDeniedPermissions(requestingActivity, missingPermissions, grantResults);

				if (pending.size() > 0) {
					permissionRequested = true;
					permissionRequest.launchPermissionRequest(requestingActivity, requestCode, pending.toArray(new String[0]));
				} else {
					permissionRequested = false;
					rateUs();
				}
			}

			@Override
			public void onPermissionResult(int requestCode, String[] missingPermissions, int[] grantResults) {
				String[] permissionArray = getDeniedPermissions(ForgetPwdActivity.this, missingPermissions, grantResults).toArray(new String[]{});
				if (permissionArray.length > 0) {
					// When phone permissions stay denied, a dialog is shown. Dismissing it sets
					// needPermissionRetry, so refreshScreen asks again later.
					Common.showPermissionDialog("Some String", permissionArray, ForgetPwdActivity.this, false, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							needPermissionRetry = true;
						}
					});

				} else {
					if (Engine.DEBUG) {
						Log.d(logTag, "onNeverAsk onNeverAsk");
					}
					permissionRequested = false;
					rateUs();
				}
			}
		};
		permissionRequested = true;
		needPermissionRetry = false;

		// 1002 is this screen's request code for RuntimePermissionHandler, and the result comes
		// back through permissionCallback.
		RuntimePermissionHandler.requestPermissions(1002, ForgetPwdActivity.this, permissionCallback, permissionList);
	}

	private void sendEnteredCode() {
		if (Engine.DEBUG)
			WelravoApp.getAppCore().v("onClick() : enter code layout view.");
		handler.removeCallbacksAndMessages(null);

		// readEnteredCode gives null unless all four fields hold text, so a partly filled code
		// shows the blank-field error instead of being sent.
		String enteredOTP = readEnteredCode();

		if (!TextUtils.isEmpty(enteredOTP)) {
			ServerResult serverResult = Engine.getInstance().verifyPassword(
					enteredOTP);
			// The verification reply is handled in handleEvent case 20.
			if (null != serverResult) {
				checkResponse(serverResult.responseCode);
			}

			if (Engine.DEBUG)
				WelravoApp.getAppCore().v(
						"onClick() : verify_pwd rquest sent.");
		} else {
			showError(codeErrorText, "*"
					+ getString(R.string.field_can_not_be_blank));
		}
	}

	/**
	 * A missing view or a null text counts as empty.
	 */
	private boolean isCodeFieldEmpty(int resourceID) {
		EditText tv = ((EditText) findViewById(resourceID));
		return ((tv == null) || (tv.getText() == null) || tv
				.getText().toString().equals(""));
	}

	/**
	 * This returns null when the view is missing or has no text, and callers calling length or
	 * equals on the result would throw in that case.
	 */
	private String readFieldText(int resourceID) {
		EditText tv = ((EditText) findViewById(resourceID));
		if (tv != null && tv.getText() != null) {
			return tv.getText().toString();
		} else {
			return null;
		}
	}

	private void setupCountryFromSim(int simSourceMode) {
		// get the saved number of the sim.
		String phoneNumber = null;
		phoneSourceMode = simSourceMode;
		// Numbers are looked for in this order: stored number, then saved phone, then SIM info
		// when no saved phone exists, else an empty string.
		if (phoneSourceMode == 0) {

			if (!TextUtils.isEmpty(Engine.getInstance().getConfigurationReader()
					.getStoredPhoneNumber())) {
				phoneNumber = Engine.getInstance().getConfigurationReader().getStoredPhoneNumber();
			} else if (Engine.getInstance().getConfigurationReader().hasSavedPhone()) {
				phoneNumber = Engine.getInstance().getConfigurationReader()
						.getSavedPhone();
			} else if (TextUtils.isEmpty(Engine.getInstance()
					.getConfigurationReader().getSavedPhone())) {
				// saved phone number is not available, retrieve from SIM.
				String[] simPhoneNumber = Common.getSimInfo();
				phoneNumber = Common.toNationalNumber(simPhoneNumber[1], isdCode,
						simPhoneNumber[0]);
			} else {
				phoneNumber = "";
			}

			if (!TextUtils.isEmpty(phoneNumber)) {
				simContactId = phoneNumber;
				// The localized form of ISD plus number is shown without its ISD prefix. Example:
				// if it returns "+12 345-6789" for ISD "12", removing "+" gives "12 345-6789",
				// dropping two characters gives " 345-6789", and trim gives "345-6789".
				phoneNumber = LocalizedStringCache.getLocalizedString(getApplicationContext(),
                        (isdCode + simContactId),(isdCode + simContactId));
				if (!TextUtils.isEmpty(phoneNumber)) {
                    if (phoneNumber.startsWith("+"))
                        phoneNumber = phoneNumber.substring(1);

					phoneNumber = phoneNumber.substring(isdCode.length());
					phoneNumber = phoneNumber.trim();

				}
				phoneNumberEdit.setText(phoneNumber);
			}
			if (Engine.DEBUG)
				WelravoApp.getAppCore().d(
						"initializeSpinner() : SIM contact ID is : "
								+ simContactId);
		}
	}

    private void populateSavedPhone(int sourceMode) {
        DisplayMetrics mMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        // The field is filled straight from savedPhoneNumber, which initializeSpinner reads just
        // before this call.
        phoneNumberEdit.setText(savedPhoneNumber);
    }


	/**
	 * The result drops as many leading characters as isdCode has from the formatE164 output.
	 * Example: for ISD "12", "123456789" becomes "3456789". Empty input or a formatting failure
	 * gives null.
	 */
	private String normalizeNumber(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber))
			return null;
		String validatedNumber = Common.formatE164(
				getApplicationContext(), (isdCode + phoneNumber));

		if (validatedNumber == null) {
				return validatedNumber;
		} else {
			validatedNumber = validatedNumber.substring(isdCode.length());
				return validatedNumber;
		}
	}

	/**
	 * The four fields are joined in order, so digits 1, 2, 3 and 4 give "1234". If any field is
	 * empty the result is null.
	 */
	public String readEnteredCode() {
		StringBuffer otpBuilder = new StringBuffer();
		if (!(isCodeFieldEmpty(R.id.forgot_pass_enter_code1)
				|| isCodeFieldEmpty(R.id.forgot_pass_enter_code2)
				|| isCodeFieldEmpty(R.id.forgot_pass_enter_code3) || isCodeFieldEmpty(R.id.forgot_pass_enter_code4))) {

			String enteredCode = otpBuilder
					.append(readFieldText(R.id.forgot_pass_enter_code1))
					.append(readFieldText(R.id.forgot_pass_enter_code2))
					.append(readFieldText(R.id.forgot_pass_enter_code3))
					.append(readFieldText(R.id.forgot_pass_enter_code4)).toString();
			return enteredCode;
		} else {
			return null;
		}
	}

	private void initializeWidgets() {
		if (Engine.DEBUG)
			WelravoApp.getAppCore().d("initializeWidgets() : enter");
        headerText = findViewById(R.id.forgot_passforgot_pass_tv_header_text);
        resetTitleText = findViewById(R.id.forgot_pass_reset_password_title);
		// setPasswordMode decides the header and reset-panel titles, so the screen reads as a
		// set-password screen when opened with "SETPWD".
		if(setPasswordMode) {
            headerText.setText(getString(R.string.set_pswd_tittle));
            resetTitleText.setText(getString(R.string.set_pswd_tittle));
		} else {
            headerText.setText(getString(R.string.forgot_pass_title));
            resetTitleText.setText(getString(R.string.reset_password_header_text));

        }
		// forgot pass widgets.
		toastErrorText = findViewById(R.id.forgot_pass_er_np_toast);
		phoneErrorText = findViewById(R.id.forgot_pass_er_fp_1);
		codeErrorText = findViewById(R.id.forgot_pass_er_ec_1);

		enterNewPasswordButton = findViewById(R.id.forgot_pass_btn_enter_new_password);
		enterCodeButton = findViewById(R.id.forgot_pass_btn_entercode);
		receivedPinText = findViewById(R.id.forgot_pass_rl_received_validation_pin);
		cancelNewPasswordText = findViewById(R.id.forgot_pass_tv_new_password_cancel);
		newPasswordEdit = findViewById(R.id.forgot_pass_et_newpass);
		EditText newPasswordEdit2 = findViewById(R.id.forgot_pass_et_newpass_again);
		TextView forgotPasswordText = findViewById(R.id.forgot_pass_tv_forgot_password_text);
		codePhoneText = findViewById(R.id.forgot_pass_enter_code_phone);
		countryCodeText = findViewById(R.id.forgot_pass_country_code_tv);
		countryDropLayout = findViewById(R.id.forgot_pass_ll_forgot_drop);
		countryNameText = findViewById(R.id.forgot_pass_et_country_name);
		changePasswordButton = findViewById(R.id.forgot_pass_change_pass_btn);
		flagImage = findViewById(R.id.forgot_pass_iv_flag);
		phoneNumberEdit = findViewById(R.id.forgot_pass_et_phone_number);
		mainFormLayout = findViewById(R.id.forgot_pass_main_view);
		codeLayout = findViewById(R.id.forgot_pass_ll_code);
		newPasswordLayout = findViewById(R.id.forgot_pass_ll_newpass);
		TextView codeTextView1 = findViewById(R.id.forgot_pass_enter_code_title);
		codeDigitEdit1 = findViewById(R.id.forgot_pass_enter_code1);
		codeDigitEdit2 = findViewById(R.id.forgot_pass_enter_code2);
		codeDigitEdit3 = findViewById(R.id.forgot_pass_enter_code3);
		codeDigitEdit4 = findViewById(R.id.forgot_pass_enter_code4);
		LayoutInflater mLinflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated once here and reused by every showSignupConfirmation call, which updates its
		// text before showing it.
		confirmationView = mLinflater.inflate(R.layout.service_enable_confirmation, null);
		codePhoneText = findViewById(R.id.forgot_pass_enter_code_phone);
		resetPhoneText = findViewById(R.id.forgot_pass_reset_password_phone);
		resendTimer = findViewById( R.id.forgot_pass_resend_code_timer);
		resendWrapper = findViewById(R.id.forgot_pass_resend_code_wraper);
		resendCodeText = findViewById(R.id.forgot_pass_resend_code_text);
		resendSmsText = findViewById(R.id.forgot_pass_resend_text_sms);

		if (Engine.DEBUG)
			WelravoApp.getAppCore().d("initializeWidgets() : exit");
	}

	protected void showError(TextView tv, String message) {

		tv.setText(message);
		tv.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onPause() {
		// The SMS receiver is unregistered on every pause and registered again only by the next
		// submitNumber.
		if (null != smsReceiver && smsReceiverRegistered) {
			unregisterReceiver(smsReceiver);
			smsReceiverRegistered = false;
		}
		// The country dialog is dismissed on pause so that it is not left showing.
		if(countryDialog!=null && countryDialog.isShowing()){
			countryDialog.dismiss();
		}
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
	    // Stopping the countdown keeps its callbacks from updating views after the screen is left.
	    if(countDownTimer!=null){
	        countDownTimer.cancel();
        }
		super.onBackPressed();
		if (Engine.DEBUG)
			WelravoApp.getAppCore().v("onBackPressed() : ");
		// The normalized typed number is saved with source mode 0, so returning to this screen can
		// show it again.
		Engine.getInstance().getConfigurationReader()
				.setStoredPhoneNumber(normalizeNumber(phoneNumberEdit.getText().toString()), 0);
		Engine.getInstance().getUiStateMachine().nextState2(this,
				7, true,
				9);
	}

	@Override
	protected void onDestroy() {
		// A running CountDownTimer keeps firing after the activity ends, so it is cancelled here.
		if(countDownTimer!=null){
			countDownTimer.cancel();
		}
	    super.onDestroy();
    }

	/**
	 * The dialog is created once and reused. Later calls still show the current number because
	 * confirmationView is the same view object, and the confirm button reads forgotUserBean when
	 * tapped.
	 */
	private void showSignupConfirmation(final String phoneNumber,
			boolean isFormattedNumber) {
		AlertDialog.Builder builder = createAlertBuilder();
		((TextView) confirmationView.findViewById(R.id.service_alert_phone_number))
				.setText(getResources().getString(
						R.string.settings_aler_phone_number,
                        LocalizedStringCache.getLocalizedString(getApplicationContext(), phoneNumber, phoneNumber)));
		TextView contentView = confirmationView.findViewById(R.id.service_alert_content);
		// The wording depends on whether formatE164 accepted the number or it only passed the
		// looser validity check.
		if (isFormattedNumber) {
			contentView.setText(getResources().getString(
					R.string.signup_newuser_signup_text));
		} else {
			contentView.setText(getResources().getString(
					R.string.signup_newuser_signup_text_possible_number));
		}
		builder.setTitle(getResources().getString(
				R.string.signup_new_user_alert_title));
		builder.setView(confirmationView)
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(
								R.string.settings_missedcall_alert_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The confirmed request is sent with OBD false. Its send time is
								// recorded so that an SMS code arriving later can compute
								// smsDelayMillis.
								Boolean OBD = Boolean.valueOf(false);
								forgotUserBean.setOBD(OBD);
								obdRequestTime = System.currentTimeMillis();
								ServerResult serverResult = Engine.getInstance()
                                                                .forgetPassword(forgotUserBean, false);
								if (null != serverResult) {
									checkResponse(serverResult.responseCode);
								}

							}
						})
				.setNegativeButton(R.string.settings_account_password_save,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The other button opens WelravoActivity and closes this screen.
								Intent intent = new Intent(ForgetPwdActivity.this, WelravoActivity.class);
								// The other button opens WelravoActivity with mode typeTwo and
								// error 0, and finishes this screen.
								intent.putExtra("MODE_OF_USE", com.welravo.instavoice.constants.RequestState.typeTwo);
								intent.putExtra("error", 0);
								startActivity(intent);
								finish();
							}
						}
				);

		if (null == alertDialog) {
			alertDialog = builder.create();
		}
		// The isShowing check stops a second submit from showing the same dialog twice.
		if(!alertDialog.isShowing()){
			alertDialog.show();
		}

	}

	/**
	 * The stored ISD code's length of leading characters is cut off before the suffix is saved.
	 * Example: "123456789" with stored ISD "12" saves "3456789".
	 */
	private void saveNumberSuffix(int sourceMode, String phoneNumber) {
		if (!TextUtils.isEmpty(phoneNumber)) {
			String phoneSuffixNumber = phoneNumber
					.substring(Engine.getInstance().getConfigurationReader().getIsdCode().toString().length(), phoneNumber.length());
			Engine.getInstance().getConfigurationReader().setPhoneSuffix(phoneSuffixNumber);
			Engine.getInstance().getConfigurationReader().setPhoneEditable(true);
		}
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// On delete, focus moves to the field before the first empty one among fields 2 to 4.
		// Example: fields 1 and 2 filled and field 3 empty moves focus to field 2. Returning false
		// lets the delete itself still happen.
		if(keyCode == KeyEvent.KEYCODE_DEL){
			if(TextUtils.isEmpty(codeDigitEdit2.getText().toString())){
				codeDigitEdit1.requestFocus();
			} else if(TextUtils.isEmpty(codeDigitEdit3.getText().toString())){
				codeDigitEdit2.requestFocus();
			} else if(TextUtils.isEmpty(codeDigitEdit4.getText().toString())) {
				codeDigitEdit3.requestFocus();
			}
		}
		return false;
	}

	/**
	 * Listens for incoming SMS while registered. It is registered only in submitNumber, and only
	 * when a SIM is ready; onPause removes it. A code that arrives after the screen was paused is
	 * not filled in until the number is submitted again.
	 */
	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			SmsBean msg;
			// Messages that cannot be read into an SmsBean are ignored.
			msg = Common.readSmsFromBundle(intent.getExtras());

			if (msg != null) {

                String vCode = Common.extractNumber(msg.body);
				// a 4 digit code fills the code fields and is verified right away
				if (!TextUtils.isEmpty(vCode) && vCode.length() == 4) {
                        flowType = 1;
                        smsCodeReceived = true;
						// Example: if the confirmed request was sent at 1000 ms and the SMS
						// arrives at 13500 ms, smsDelayMillis is 12500.
						smsDelayMillis = System.currentTimeMillis() - obdRequestTime;
						// Each digit goes into its own field, so sendEnteredCode reads the same
						// four fields a user would type.
						codeDigitEdit1.setText(vCode.substring(0, 1));
						codeDigitEdit2.setText(vCode.substring(1, 2));
						codeDigitEdit3.setText(vCode.substring(2, 3));
						codeDigitEdit4.setText(vCode.substring(3, 4));
						sendEnteredCode();
				}

			}

		}
	};

	protected void onCodeResent(boolean isCallFlow) {
		// The request time saved here is what the resend tap compares against the timeout.
		Engine.getInstance().getConfigurationReader().setCodeRequestTime(System.currentTimeMillis());
		showCodeEntry();
		testService();

		codeErrorText.setText("");
		codeErrorText.setVisibility(View.GONE);

		if(isCallFlow) {
			// flowType 3 marks the call flow, so a later sign-in event reports it instead of the
			// SMS or code-entry flow.
			flowType = 3;
			showToast(
					getString(R.string.call_success),
					81, false, 1);
		} else {
			showToast(
					getString(R.string.request_new_code_done),
					81, false, 1);
		}

		
		// clear entered code.
		codeDigitEdit1.setText("");
		codeDigitEdit2.setText("");
		codeDigitEdit3.setText("");
		codeDigitEdit4.setText("");

	}

	private ArrayList<String> getDeniedPermissions(Activity act, String[] missingPermissions, int[] grantResults) {
		ArrayList<String> pending = new ArrayList<>();
		// A state of -1 means denied, the same value as PackageManager.PERMISSION_DENIED.
		// Permissions missing from the map are skipped.
		HashMap<String, Integer> map = RuntimePermissionHandler.getPermissionStates(act, missingPermissions, grantResults);

		// Only the phone permissions are examined, so denied SMS permissions never appear in the
		// result.
		for (String perm : PermissionUtil.phonePermissions) {
			if (map.get(perm) != null && map.get(perm) == -1)
				pending.add(perm);
		}
		return pending;
	}

}
