/*
 * Runs the phone-number sign-in and registration screen. It covers country selection, phone and
 * password entry, confirmation dialogs, entry of the four-digit code (which incoming SMS can fill
 * in), and an optional profile step for gender, birthday and picture. User actions go through one
 * shared click listener, which validates input and calls Engine; server replies come back later
 * through handleEvent, switched on msg.what, which changes the visible views, starts SMS
 * validation or routes to the next screen. modeOfUse chooses the visible sections via
 * updateModeViews. The profile fields gathered here are written to the configuration reader by
 * saveProfileData before each verification request.
 */
package com.welravo.instavoice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.welravo.instavoice.adapter.CountryListAdapter;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ListResult;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.SmsBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.constants.RequestState;
import com.welravo.instavoice.respbeans.NewSignInResponse;
import com.welravo.instavoice.respbeans.RegisterUserResponse;
import com.welravo.instavoice.respbeans.SignInResponse;
import com.welravo.instavoice.respbeans.VerifyUserResponse;
import com.welravo.instavoice.respbeans.VoiceMailInfo;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.LocalizedStringCache;
import com.welravo.instavoice.utility.PhoneNumberFormattingWatcher;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.instavoice.views.IndexableListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class WelravoActivity extends BaseActivity implements View.OnKeyListener {
	/**
	 * Password bounds used by validatePassword; the password TextWatcher in refreshScreen repeats
	 * them as the literals 6, 26 and 25, so changing these fields leaves that watcher unchanged.
	 */
	public static int minPasswordLength = 6;
	public static int maxPasswordLength = 25;
	private File profilePicDefaultFile;
	private boolean pickFromCamera;
	/**
	 * Working file for the profile picture: created in pickProfilePicture, written by the camera
	 * or filled from the gallery stream, handed to the crop intent, and finally renamed to
	 * savedPicFile once the crop returns.
	 */
	private File tempPicFile;
	private File savedPicFile;
	private RelativeLayout passwordLayout;
	private View belowPasswordView;
	/**
	 * Listener handed to RuntimePermissionHandler by requestPermissionsForSignIn; a new one is
	 * built on every call, and each of its success paths ends in showConfirmationDialog(0).
	 */
	private RuntimePermissionHandler.PermissionResultListener permissionCallback;
	/**
	 * Date parts from the picker; onCreateDialog resets them to today before the picker opens, and
	 * onDateSet overwrites them with the chosen day (month zero-based, as DatePicker reports it).
	 */
	private int pickedYear;
	private int pickedMonth;
	private int pickedDay;
	/**
	 * Set only when a country row is tapped; no other shown method assigns it.
	 */
	private int minPhoneLength;
	/**
	 * One of "M", "F" or "O" from selectGender, or empty when nothing is chosen; saveProfileData
	 * writes it to the configuration reader.
	 */
	private String gender;
	/**
	 * Birthday in epoch milliseconds, 0 meaning none; it is set only after isBirthdayValid accepts
	 * the picked date, and the cancel button resets it to 0.
	 */
	private long birthdayMillis;
	/**
	 * Path of the cropped picture in app storage, set in onActivityResult for the crop result;
	 * empty or null means no picture.
	 */
	private String profilePicPath;
	private TextView firstErrorText;
	private TextView passwordErrorText;
	private TextView phoneErrorText;

	private TextView codeErrorText;
	private EditText phoneEditText = null;

	private Date birthDate = null;
	private TextView birthdayText = null;
	RelativeLayout birthdayLayout = null;
	private LinearLayout birthdayPanel = null;
	/**
	 * Wall-clock time taken when the server reports otp_sent; the SMS receiver subtracts it from
	 * the arrival time to get smsLatency.
	 */
	private long codeRequestTime = 0;
	/**
	 * Stays -1 until a code is read from an incoming SMS; sendAnalytics passes it on unchanged.
	 */
	private long smsLatency = -1l;
	private TextView profilePicTitle = null;
	private TextView maleTitle = null;
	private TextView femaleTitle = null;
	private TextView otherTitle = null;
	private TextView maleSelection = null;
	private TextView femaleSelection = null;
	private TextView otherSelection = null;
	private ToggleButton maleToggle = null;
	private ToggleButton femaleToggle = null;
	private ToggleButton otherToggle = null;
	private ImageButton profilePicMask = null;
	private LinearLayout genderLayout = null;
	private Button nextButton = null;
	private ImageView birthdayCancel = null;
	private ImageButton profilePic = null;
	private LinearLayout profilePicLayout = null;
	private AppCompatImageView headingImage = null;
	private LinearLayout mainWrapper = null;

	/**
	 * Intent extra key carrying an error flag between instances of this activity; the sign-in
	 * error path for code 41 restarts the activity with it set to 1, and initializeWidgets shows
	 * the matching message when errorFlag is 1.
	 */
	public String errorExtraKey = "error";
	private String password = null;
	private Dialog countryDialog = null;
	private EditText codeDigit1 = null;
	private EditText codeDigit2 = null;
	private EditText codeDigit3 = null;
	private EditText codeDigit4 = null;
	private TextView resendCodeText = null;
	private TextView resendSmsText = null;
	private TextView countryCodeText = null;
	private EditText passwordEdit = null;
	private TextView countryNameText = null;
	private Button signInButton = null;
	private Button signUpButton = null;
	private TextView forgotPasswordText = null;

	private TextView termsText = null;
	private AlertDialog alertDialog = null;

	private String logTag = "WelravoActivity";
	private View.OnClickListener clickListener = null;
	private TextView.OnEditorActionListener editorActionListener = null;
	/**
	 * Starts at -1 and initializePhoneInput sets it to 0; saveCountryAndPhone skips storing the
	 * login number when it is 1, and the value is passed to savePendingLogin when the screen is
	 * restarted.
	 */
	private int phoneSource = -1;

	private ArrayList<BaseBean> countryList = null;
	private IndexableListView countryListView = null;
	private AdapterView.OnItemClickListener countryClickListener = null;
	private CountryListAdapter countryAdapter = null;

	/**
	 * Country calling code digits as shown after the plus sign; an empty value means no country is
	 * chosen, and both sign-in and sign-up stop with a select-country error in that case.
	 */
	private String isdCode = "";
	private String countryName = "";
	/**
	 * Stays 0 until a country is applied; CountryPhoneWatcher treats 0 as no country and shows a
	 * select-country error on any input.
	 */
	private int maxPhoneLength = 0;
	private String countryCode = null;
	private String phoneNumber = null;
	/**
	 * RequestState value taken from the MODE_OF_USE intent extra, 0 if absent; it decides which
	 * sections updateModeViews shows and whether a password is validated and sent.
	 */
	private int modeOfUse = 0;
	private int errorFlag = 0;
	/**
	 * Holds whatever the last step produced: normalizeNumber leaves the number without its ISD
	 * code, while validatePhoneNumber overwrites it with the formatE164 result of "+" plus ISD
	 * code plus number, or with ISD code plus number for a merely possible number.
	 */
	private String e164Number = null;
	private Chronometer resendChronometer = null;
	private CountDownTimer resendTimer = null;
	private LinearLayout resendWrapper = null;
	private LinearLayout mainView = null;
	private TextView enterCodePhoneText = null;
	private RelativeLayout countryDropLayout = null;
	private LinearLayout signUpSection = null;

	private LinearLayout signInSection = null;

	private TextView headerText = null;
	private TextView signInLink = null;
	private TextView signUpLink = null;
	private ImageView dropDownArrow = null;
	private LinearLayout enterCodeLayout = null;
	private String loggedInPassword = null;
	private ImageView flagImage = null;

	/**
	 * Set to 1 when a code arrives from another sender, 2 when listening starts or the self SMS
	 * matches, 3 on code generation, 4 or 5 on the completion paths; onStop unregisters the SMS
	 * receiver only while it is above 0, and sendAnalytics reports it.
	 */
	private int verificationState = 0;
	private LinearLayout profileWrapper = null;

	private LinearLayout selfSmsWrapper = null;
	private TextView selfSmsText = null;
	/**
	 * True when verification went through the user's own SMS; handleEvent passes it to
	 * sendSmsValidationEvent after a successful verify.
	 */
	private boolean verifyingUser = false;
	/**
	 * Four-digit value, 1000 to 9998, drawn in startSmsValidation mode 2 and sent to the user's
	 * own number; the receiver compares an own-number SMS against Common.getValidationSmsText of
	 * this value.
	 */
	private int smsCode = 0;
	private Button enterCodeButton = null;
	private String selfValidationLabel = "Self validation";
	private String serverValidationLabel = "Server validation";
	private boolean selfSmsVerified = false;
	/**
	 * True only after the set_primary_pwd prompt is confirmed; in PASSWORD_LOGIN mode it switches
	 * the forgot-password link to the set-password label, and the other two modes reset it.
	 */
	private boolean passwordSetMode = false;
	/**
	 * Minimum wait before the resend link works, in milliseconds; resetAfterCodeSent replaces it
	 * with the configured resend interval plus 1000.
	 */
	private long resendIntervalMs = 1000 * 30;
	private CountryPhoneWatcher phoneTextWatcher = null;

	/**
	 * Requested together under request code 1003 by requestPermissionsForSignIn;
	 * getDeniedPermissions reads this array by index rather than the array the handler passes in.
	 */
	public final String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
			Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS };

	/**
	 * Handles the picked birthday: it builds birthDate from the chosen day, builds a cutoff date
	 * 13 years before today, and keeps the value only if isBirthdayValid accepts it.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker dview, int yearPicked, int monthPicked, int datePicked) {

			pickedYear = yearPicked;
			pickedMonth = monthPicked;
			String monthName = Common.getMonthName(pickedMonth);

			pickedDay = datePicked;
			Calendar cal = Calendar.getInstance();
			// The calendar keeps the current time of day, so birthDate and the cutoff built from
			// the same instance share that time.
			cal.set(yearPicked, monthPicked, datePicked);
			birthDate = cal.getTime();

			// the user must be at least 13 years old
			Date currentDate = new Date();
			// Date.getYear counts from 1900, so 1900 is added back before subtracting 13; the same
			// Calendar is reused, which overwrites birthDate's fields but not the Date already
			// taken from it.
			cal.set(currentDate.getYear() + 1900 - 13, currentDate.getMonth(), currentDate.getDate());
			long currentDateLong = 0;
			Date date = cal.getTime();
			if (date != null) {
				currentDateLong = date.getTime();
			}
			long birthDateLong = 0;
			if (birthDate != null) {
				birthDateLong = birthDate.getTime();
			}

			// On rejection isBirthdayValid has already shown a toast; birthdayMillis and the label
			// keep their previous values.
			if (!isBirthdayValid(birthDateLong, currentDateLong)) {
				return;
			}

			birthdayMillis = birthDateLong;
			nextButton.setText(getResources().getString(R.string.signup_save));
			// getMonthName receives the zero-based month from the picker, while the day and year
			// are shown as picked.
			birthdayText.setText(monthName + " " + pickedDay + " " + pickedYear + " ");
		}
	};

	/**
	 * Registered in startSmsValidation mode 1 and unregistered in onStop. It fills the code boxes
	 * from any SMS carrying a four-digit number, or accepts the self-sent validation text from the
	 * user's own number, and in either case queues the verify event.
	 */
	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SmsBean smsBean = Common.readSmsFromBundle(intent.getExtras());
			String msgBody;
			String originatorAddress;
			if (smsBean != null) {
				msgBody = smsBean.body;
				originatorAddress = smsBean.sender;
			} else {
				originatorAddress = null;
				msgBody = null;
			}
			// true unless the SMS came from the user's own number
			boolean fromOtherSender;
			// The sender is compared in E.164 form against the stored full phone number, so
			// formatting differences in the sender address do not matter.
			if (!TextUtils.isEmpty(originatorAddress)) {
				String e164Sender = Common.formatE164(WelravoActivity.this, originatorAddress);
				if (Engine.loggingEnabled) {
					WelravoApp.getLogger().info("onReceive : originatorAddress " + originatorAddress
							+ " loggedin number +" + Engine.getInstance().getConfigurationReader().getFullPhoneNumber()
							+ " E164formatNumber " + e164Sender);
				}
				// A sender that formatE164 cannot parse counts as another sender.
				if (e164Sender != null && e164Sender.equals(
						Engine.getInstance().getConfigurationReader().getFullPhoneNumber())) {
					fromOtherSender = false;
				} else {
					fromOtherSender = true;
				}
			} else {
				fromOtherSender = true;
			}

			if (fromOtherSender) {
				// Only a body from which extractNumber yields exactly four characters is used; for
				// example "4821" fills the boxes with 4, 8, 2 and 1, while any other SMS is
				// ignored.
				String smsText = Common.extractNumber(msgBody);
				if (TextUtils.isEmpty(smsText) || smsText.length() != 4) {
					return;
				}

				verificationState = 1;
				smsLatency = System.currentTimeMillis() - codeRequestTime;
				codeDigit1.setText(smsText.substring(0, 1));
				codeDigit2.setText(smsText.substring(1, 2));
				codeDigit3.setText(smsText.substring(2, 3));
				codeDigit4.setText(smsText.substring(3, 4));
				// As in the manual code button path, the profile fields are written to the
				// configuration reader before the engine event is queued.
				saveProfileData();
				trackScreen("KA_Mobile_validation");
				// The id returned by addEngineEvent goes through checkResponse; the verify reply
				// itself arrives later as event 1 in handleEvent.
				int requestId = Engine.getInstance().addEngineEvent(1, 1, null);
				checkResponse(requestId);
				selfSmsVerified = true;
			} else {
				if (Engine.loggingEnabled) {
					WelravoApp.getLogger().info("onReceive : originatorAddress if block");
				}
				// The body must equal the validation text for the current smsCode exactly, so a
				// self SMS from an earlier attempt with a different code is ignored.
				if (msgBody.equals(Common.getValidationSmsText(smsCode))) {
					if (Engine.loggingEnabled) {
						WelravoApp.getLogger().info("onReceive : invoke verify user");
					}
					verifyingUser = true;
					verificationState = 2;
					saveProfileData();
					int requestId = Engine.getInstance().addEngineEvent(1, 1, null);
					checkResponse(requestId);
				}
			}
		}
	};

	/**
	 * Returns all three gender choices to their unselected look and also puts back the default
	 * profile picture image; it does not clear the gender field, which selectGender sets
	 * afterwards.
	 */
	private void resetGenderSelection() {
		maleSelection.setVisibility(View.INVISIBLE);
		femaleSelection.setVisibility(View.INVISIBLE);
		otherSelection.setVisibility(View.INVISIBLE);
		maleToggle.setChecked(false);
		femaleToggle.setChecked(false);
		otherToggle.setChecked(false);
		profilePic.setImageResource(R.drawable.profile_pic_default);
		maleTitle.setTextColor(getResources().getColor(android.R.color.black));
		femaleTitle.setTextColor(getResources().getColor(android.R.color.black));
		otherTitle.setTextColor(getResources().getColor(android.R.color.black));
	}

	/**
	 * Starts a new countdown of resendIntervalMs that ticks every second; the resend click handler
	 * later restarts this same instance with start().
	 */
	private void startResendTimer() {
		resendTimer = new CountDownTimer(resendIntervalMs, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Converts the remaining time to minutes and seconds; for example 29500 ms left
				// gives 29 seconds and 0 minutes, shown as "00:29".
				long seconds = (millisUntilFinished / 1000) % 60;
				long minutes = (millisUntilFinished / (1000 * 60)) % 60;
				String time = String.format("%02d:%02d", minutes, seconds);
				resendCodeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.timerGray));
				resendChronometer.setText(time);
			}

			@Override
			public void onFinish() {
				// When the countdown ends the resend link turns white and the SMS resend text
				// appears.
				resendChronometer.setText("0:00");
				resendCodeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
				resendSmsText.setVisibility(View.VISIBLE);
			}

		}.start();

	}

	/**
	 * Copies the collected profile fields into the configuration reader and records whether any of
	 * them is set; with gender "", birthday 0 and an empty picture path the saved flag is false.
	 */
	private void saveProfileData() {
		Engine.getInstance().getConfigurationReader().setGender(gender);
		Engine.getInstance().getConfigurationReader().setBirthday(birthdayMillis);
		Engine.getInstance().getConfigurationReader().setProfilePicPath(profilePicPath);
		boolean isChanged = !TextUtils.isEmpty(gender) || (birthdayMillis > 0)
				|| !TextUtils.isEmpty(profilePicPath);
		Engine.getInstance().getConfigurationReader().setProfileDataSaved(isChanged);
	}

	/**
	 * Hides the profile wrapper; the confirmation toast appears only when at least one profile
	 * field was filled.
	 */
	private void finishProfileSetup() {
		profileWrapper.setVisibility(View.GONE);
		if (TextUtils.isEmpty(gender) && birthdayMillis == 0 && TextUtils.isEmpty(profilePicPath)) {
			return;
		}
		showToast(getString(R.string.profile_informations_saved), Gravity.TOP, false, 0);
	}

	/**
	 * Mode 2 sends an SMS with a new smsCode to the user's own number and does not register the
	 * receiver; verifyingUser is cleared so a later verify is not counted as a self-SMS
	 * verification until the own-number text actually arrives.
	 */
	private void startSelfSmsValidation() {
		verifyingUser = false;
		startSmsValidation(2);
	}

	/**
	 * Switches from the phone form to the code-entry view. Profile choices from an earlier attempt
	 * are cleared first, then a self-validation SMS is sent and the resend countdown starts.
	 */
	private void showEnterCodeView() {
		gender = "";
		birthdayMillis = 0;
		profilePicPath = "";
		birthdayText.setText(getResources().getString(R.string.birthday_select));
		updateNextButtonLabel(R.id.signup_gender_layout);
		resetGenderSelection();
		// The returned value is not used here.
		Engine.getInstance().getConfigurationReader().getCodeRequestTime();

		startSelfSmsValidation();
		startResendTimer();
		profileWrapper.setVisibility(View.GONE);
		enterCodeLayout.setVisibility(View.VISIBLE);
		profilePicTitle.setText(getResources().getString(R.string.set_pic_holder));

		enterCodePhoneText.setText(LocalizedStringCache.getLocalizedString(getApplicationContext(), e164Number, e164Number));
		profilePicLayout.setVisibility(View.GONE);
		genderLayout.setVisibility(View.VISIBLE);
		birthdayPanel.setVisibility(View.GONE);

		mainView.setVisibility(View.GONE);
		resendCodeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.timerGray));
		// The code button is looked up and wired here rather than in initializeWidgets, so it gets
		// the shared listener each time this view is shown.
		enterCodeButton = findViewById(R.id.signup_btn_entercode);

		showToast(getResources().getString(R.string.request_new_code_done), 56, false, 2);

		// initializeWidgets already chains these boxes; the calls are repeated each time the view
		// is shown.
		addOtpAutoFocus(R.id.signup_enter_code1, R.id.signup_enter_code2);
		addOtpAutoFocus(R.id.signup_enter_code2, R.id.signup_enter_code3);
		addOtpAutoFocus(R.id.signup_enter_code3, R.id.signup_enter_code4);

		enterCodeButton.setOnClickListener(clickListener);

	}

	/**
	 * toggleSoftInput flips the keyboard's current state rather than setting it, so calling this
	 * while the keyboard is already up can close it.
	 */
	private void showKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Asks the user to confirm a validation SMS to their own number, shown with a leading plus.
	 * Cancel only shows the self-SMS row in black; confirm shows the row and sends the SMS through
	 * startSelfSmsValidation.
	 */
	private void showSelfSmsDialog() {
		String fullNumber = Engine.getInstance().getConfigurationReader().getFullPhoneNumber();
		if (fullNumber != null && !fullNumber.contains("+")) {
			fullNumber = "+" + fullNumber;
		}
		AlertDialog.Builder builder = createAlertBuilder();
		builder.setTitle(getResources().getString(R.string.selfsms_validate_alert_title));
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.service_enable_confirmation, null);
		TextView description = layout.findViewById(R.id.service_alert_phone_number);
		description.setText(
				getResources().getString(R.string.settings_aler_phone_number, fullNumber));
		description = layout.findViewById(R.id.service_alert_content);
		description
				.setText(getResources().getString(R.string.selfsms_to_validate_alert_text));
		builder.setView(layout);
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				selfSmsText.setTextColor(getResources().getColor(R.color.black));
				selfSmsWrapper.setVisibility(View.VISIBLE);
			}
		});
		builder.setPositiveButton(getResources().getString(R.string.selfsms_alert_confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						selfSmsWrapper.setVisibility(View.VISIBLE);
						startSelfSmsValidation();
					}
				});
		alertDialog = builder.create();
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}

	/**
	 * Validates in a fixed order (network, country, phone number, then the password outside
	 * phone-entry mode) and stops at the first failure with a toast or error text. In phone-entry
	 * mode it asks for permissions before the confirmation dialog; otherwise it signs in with the
	 * password at once.
	 */
	private void onSignInClicked() {
		clearErrors();
		// normalizeNumber returns null for an empty field, which validatePhoneNumber turns into
		// the blank-number error.
		e164Number = normalizeNumber(phoneEditText.getText().toString());
		phoneNumber = e164Number;
		if (modeOfUse != RequestState.PHONE_ENTRY) {
			password = passwordEdit.getText().toString();
		}

		if (Engine.loggingEnabled) {
			WelravoApp.getLogger().info("onClick() : signIn button clicked.");
		}

		if (!Common.isDeviceOnline(getApplicationContext())) {
			showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP, false, 0);
			return;
		}
		if (TextUtils.isEmpty(isdCode)) {
			setErrorText(phoneErrorText, getString(R.string.login_select_country));
			return;
		}
		// validatePhoneNumber can itself open a confirmation dialog for a merely possible number
		// and still return false, so the flow can continue from that dialog.
		if (!validatePhoneNumber(e164Number)) {
			return;
		}
		// the password is only checked outside the phone-entry mode
		if (modeOfUse != RequestState.PHONE_ENTRY && !validatePassword(password)) {
			return;
		}

		if (modeOfUse == RequestState.PHONE_ENTRY) {
			requestPermissionsForSignIn();
		} else {
			signInWithPassword();
		}
	}

	/**
	 * The password is kept in loggedInPassword and stored in the configuration only when the
	 * sign-in reply is ok; stored profile data and chat tiles are cleared before the request is
	 * sent.
	 */
	private void signInWithPassword() {
		loggedInPassword = password;

		UserBean userBean = buildUserBean(e164Number, password, false);
		if (userBean == null) {
			if (Engine.loggingEnabled) {
				WelravoApp.getLogger().error("onClick() : userBean is null.");
			}
			return;
		}

		resetProfileData();
		// The answer arrives as event 2 in handleEvent.
		Engine.getInstance().signInUser(userBean, modeOfUse);
	}

	/**
	 * Same checks as sign-in, plus a loaded country list: if the list is missing it asks the
	 * registration model to fetch it (the reply comes back as event 11) and stops. On success it
	 * saves country and phone and shows the confirmation dialog with isValid true.
	 */
	private void signUp() {
		if (Engine.loggingEnabled) {
			WelravoApp.getLogger().info("onClick() : signUp button clicked.");
		}
		clearErrors();
		e164Number = normalizeNumber(phoneEditText.getText().toString());
		phoneNumber = e164Number;
		password = passwordEdit.getText().toString();
		if (!Common.isDeviceOnline(getApplicationContext())) {
			showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP, false, 0);
			return;
		}
		if (countryList == null || countryList.size() == 0) {
			showToast(getString(R.string.country_list_not_available), Gravity.TOP, false, 0);
			Engine.getInstance().getRegistrationModel().getCountryList(0);
			return;
		}
		if (TextUtils.isEmpty(isdCode)) {
			setErrorText(phoneErrorText, getString(R.string.login_select_country));
			return;
		}
		if (!validatePhoneNumber(e164Number)) {
			return;
		}
		if (!validatePassword(password)) {
			return;
		}
		saveCountryAndPhone();
		showSignupConfirmDialog(modeOfUse, e164Number, true);
	}

	/**
	 * Clears any pending login, stores the entered and normalized numbers, marks the country as
	 * selected and resets stored profile data; the login number is not stored when phoneSource is
	 * 1.
	 */
	private void saveCountryAndPhone() {
		Engine.getInstance().getRegistrationModel().savePendingLogin("", -1);

		Engine.getInstance().getConfigurationReader()
				.setEnteredPhoneNumber(normalizeNumber(phoneEditText.getText().toString()));
		Engine.getInstance().getConfigurationReader().setCountrySelected(true);
		Engine.getInstance().getConfigurationReader().setNormalizedNumber(e164Number);
		loggedInPassword = password;
		if (phoneSource != 1) {
			Engine.getInstance().getConfigurationReader().setLoginNumber(e164Number);
		}
		resetProfileData();
	}

	/**
	 * Uses the same state-machine transition that follows a successful sign-up in
	 * showSignupConfirmDialog.
	 */
	private void navigateToNextScreen() {
		Engine.getInstance().getUiStateMachine().nextState2(WelravoActivity.this, 13, true, 0);
	}

	/**
	 * Handles the picture chain and the country picker: camera (3) and gallery (1) both lead to
	 * the crop activity (2), whose output is moved into app storage and shown. When the result is
	 * not RESULT_OK, only a cancelled crop cleans up the temporary file, and super is not called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode != RESULT_OK) {
			// tempPicFile exists by this point because requests 1 to 3 are only started after
			// pickProfilePicture created it.
			if (requestCode == 2 && tempPicFile.exists()) {
				tempPicFile.delete();
			}
			return;
		}
		switch (requestCode) {
		case 1:
			try {
				// The gallery image is copied into the temp file so that cropping always works on
				// a file path. The streams are closed whether or not the copy succeeds.
				Uri outputFileUri = data.getData();
				try (InputStream is = getContentResolver().openInputStream(outputFileUri);
						FileOutputStream fos = new FileOutputStream(tempPicFile)) {
					Common.copyStream(is, fos);
				}
				startActivityForResult(Common.createCropImageIntent(WelravoActivity.this, tempPicFile.getPath()),
						2);
			} catch (Exception e) {
				Log.d(logTag, "Error while creating temp file", e);
			}
			break;
		case 2:
			savedPicFile = new File(Engine.getInstance().getConfigurationReader().getAppStorageDir(),
					Common.tempCropPictureName);
			// The previous crop file is removed first so renameTo, whose behaviour with an
			// existing target depends on the platform, can take its place.
			if (savedPicFile.exists()) {
				savedPicFile.delete();
			}
			tempPicFile.renameTo(savedPicFile);
			profilePicPath = savedPicFile.getPath();
			// decodeFile returns null for an unreadable or too-large image, which leads to the
			// memory toast and leaves the old picture in place.
			Bitmap bmp = BitmapFactory.decodeFile(profilePicPath);
			if (bmp != null) {
				profilePic.setImageBitmap(bmp);
				nextButton.setText(getResources().getString(R.string.signup_save));
				profilePicTitle.setText("");
			} else {
				showToast(getResources().getString(R.string.memory), Gravity.TOP, false, 1);
			}
			break;
		case 3:
			startActivityForResult(Common.createCropImageIntent(WelravoActivity.this, tempPicFile.getPath()), 2);
			break;
		case Common.SELECT_COUNTRY_REQUEST_CODE:
			// The picked country is applied as a tap on its row of the country list.
			String pickedCountry = data.getStringExtra("COUNTRY_CODE");
			// Every row whose country code matches is applied, and a null list simply skips the
			// loop.
			for (int i = 0; countryList != null && i < countryList.size(); i++) {
				if (((CountryBean) countryList.get(i)).getCountryCode().equals(pickedCountry)) {
					countryClickListener.onItemClick(countryListView, null, i, i);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Steps back one stage at a time. The resend countdown is cancelled, then in order: any mode
	 * other than phone entry returns to phone entry; birthday returns to gender; picture returns
	 * to birthday; the code view returns to the phone form. The main form hands off to the state
	 * machine and then falls through to the final check, which finishes the activity when not
	 * logged in.
	 */
	@Override
	public void onBackPressed() {
		if (resendTimer != null) {
			resendTimer.cancel();
		}

		if (selfSmsWrapper != null) {
			selfSmsWrapper.setVisibility(View.GONE);
		}
		if (modeOfUse != RequestState.PHONE_ENTRY) {
			modeOfUse = RequestState.PHONE_ENTRY;
			passwordEdit.setText("");
			clearErrors();
			updateModeViews();
			return;
		}

		// The profile wrapper is checked only for the birthday step; the picture step is matched
		// by its own layout alone.
		if (profileWrapper.getVisibility() == View.VISIBLE && birthdayPanel.getVisibility() == View.VISIBLE) {
			genderLayout.setVisibility(View.VISIBLE);
			birthdayPanel.setVisibility(View.GONE);
			profilePicLayout.setVisibility(View.GONE);
			updateNextButtonLabel(R.id.signup_gender_layout);
			return;

		}

		if (profilePicLayout.getVisibility() == View.VISIBLE) {
			birthdayPanel.setVisibility(View.VISIBLE);
			genderLayout.setVisibility(View.GONE);
			profilePicLayout.setVisibility(View.GONE);
			updateNextButtonLabel(R.id.signup_date_of_birth_layout);
			return;
		}

		if (mainView.getVisibility() == View.VISIBLE) {
			Engine.getInstance().getUiStateMachine().nextState2(WelravoActivity.this, 7, true, 0);

		} else if (enterCodeLayout.getVisibility() == View.VISIBLE) {
			passwordEdit.setText("");
			enterCodeLayout.setVisibility(View.GONE);
			mainView.setVisibility(View.VISIBLE);
			phoneEditText.requestFocus();
			showKeyboard();
			return;
		}

		if (!Engine.getInstance().isLoggedIn()) {
			Engine.getInstance().getRegistrationModel().savePendingLogin("", -1);
			finish();
		}
	}

	/**
	 * Only id 999, requested by the birthday row, produces a dialog; the picker always opens on
	 * today's date because the picked fields are reset first.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (Engine.loggingEnabled) {
			WelravoApp.getLogger().info("onCreateDialog() :Dialog clicked");
		}
		// get a Calendar object with current time
		Calendar cal = Calendar.getInstance();
		pickedYear = cal.get(Calendar.YEAR);
		pickedMonth = cal.get(Calendar.MONTH);
		pickedDay = cal.get(Calendar.DAY_OF_MONTH);
		switch (id) {
		case 999:
			return new DatePickerDialog(this, dateSetListener, pickedYear, pickedMonth, pickedDay);
		}
		return null;
	}

	/**
	 * The countdown is cancelled so its callbacks stop touching the views, and any pending login
	 * is cleared.
	 */
	@Override
	protected void onDestroy() {
		if (resendTimer != null) {
			resendTimer.cancel();
		}

		if (Engine.getInstance().getRegistrationModel() != null) {
			Engine.getInstance().getRegistrationModel().savePendingLogin("", -1);
		}

		super.onDestroy();
	}

	/**
	 * Backspace in a code box moves focus to the box just before the first empty one among boxes 2
	 * to 4; for example with "3", "7", "", "" focus goes to box 2. Returning false lets the box
	 * still delete its own text.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			if (TextUtils.isEmpty(codeDigit2.getText().toString())) {
				codeDigit1.requestFocus();
			} else if (TextUtils.isEmpty(codeDigit3.getText().toString())) {
				codeDigit2.requestFocus();
			} else if (TextUtils.isEmpty(codeDigit4.getText().toString())) {
				codeDigit3.requestFocus();
			}
		}
		return false;
	}

	/**
	 * Hides the keyboard and clears the password, then saves the entered number as a pending login
	 * with source 0 and closes the country dialog; any exception is printed and the remaining
	 * steps are skipped.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null && passwordEdit != null) {
				inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
				passwordEdit.setText("");
			}

			if (Engine.getInstance().getRegistrationModel() != null && phoneEditText != null) {
				Engine.getInstance().getRegistrationModel()
						.savePendingLogin(normalizeNumber(phoneEditText.getText().toString()), 0);
			}

			if (countryDialog.isShowing()) {
				countryDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The receiver is unregistered only while verificationState is above 0; if it was never
	 * registered the IllegalArgumentException is caught, and the state returns to 0 either way.
	 */
	@Override
	protected void onStop() {
		if (smsReceiver != null && verificationState > 0) {
			if (Engine.loggingEnabled) {
				WelravoApp.getLogger().debug("WelravoActivity onDestroy() : unregisterreceiver : calling");
			}
			try {
				unregisterReceiver(smsReceiver);
			} catch (IllegalArgumentException e) {
				if (Engine.loggingEnabled) {
					WelravoApp.getLogger().debug("WelravoActivity IllegalArgumentException ");
				}
			}
			verificationState = 0;
		}
		super.onStop();
	}

	/**
	 * Requests the whole permissions array. A rationale simply repeats the request, a denial
	 * repeats it for the still-denied ones, and a result with denials shows the permission dialog;
	 * whenever nothing remains denied the number confirmation dialog opens.
	 */
	private void requestPermissionsForSignIn() {
		permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {
			@Override
			public void handleRationale(RuntimePermissionHandler.RationaleHandler request, Activity activity,
					int requestCode, String[] permissions) {
				request.launchPermissionRequest(activity, requestCode, permissions);
			}

			@Override
			public void onPermissionGranted(int requestCode, String[] permissions) {
				showConfirmationDialog(0);
			}

			@Override
			public void handleDenied(RuntimePermissionHandler.RationaleHandler request, Activity activity,
					int requestCode, String[] permissions, int[] grantResults,
					RuntimePermissionHandler.DENIED_REASON reason) {
				ArrayList<String> deniedPermissions = getDeniedPermissions(activity, permissions, grantResults);
				if (deniedPermissions.size() > 0) {
					request.launchPermissionRequest(activity, requestCode,
							deniedPermissions.toArray(new String[0]));
				} else {
					showConfirmationDialog(0);
				}
			}

			@Override
			public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
				ArrayList<String> deniedPermissions = getDeniedPermissions(WelravoActivity.this,
						permissions, grantResults);
				String[] denied_permissions_in_array = deniedPermissions.toArray(new String[0]);
				if (denied_permissions_in_array.length > 0) {
					// The title string is passed through exactly as written, and dismissing the
					// dialog does nothing further.
					Common.showPermissionDialog("Some Strings", denied_permissions_in_array, WelravoActivity.this,
							false, new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
								}
							});
				} else {
					showConfirmationDialog(0);
				}
			}
		};
		RuntimePermissionHandler.requestPermissions(1003, this, permissionCallback, permissions);
	}

	/**
	 * Prepares the phone field for typing with the country selector visible; the SIM state is only
	 * logged.
	 */
	private void initializePhoneInput() {

		boolean isSimReady = Common.isSimReady(getApplicationContext());

		if (Engine.loggingEnabled) {
			WelravoApp.getLogger().debug("initializeSpinner() : Is SIM available : " + isSimReady);
		}

		phoneEditText.requestFocus();
		phoneSource = 0;
		phoneEditText.setHint(R.string.phone_number);
		phoneEditText.setPadding(8, 0, 0, 0);
		countryDropLayout.setVisibility(View.VISIBLE);
		countryCodeText.setVisibility(View.VISIBLE);
	}

	/**
	 * Empties and hides all four error labels.
	 */
	private void clearErrors() {
		firstErrorText.setText("");
		passwordErrorText.setText("");
		codeErrorText.setText("");
		phoneErrorText.setText("");
		firstErrorText.setVisibility(View.GONE);
		passwordErrorText.setVisibility(View.GONE);
		codeErrorText.setVisibility(View.GONE);
		phoneErrorText.setVisibility(View.GONE);
	}

	/**
	 * Clears profile values stored in the configuration reader and all chat tile data, so a new
	 * login does not inherit them.
	 */
	private void resetProfileData() {
		Engine.getInstance().getConfigurationReader().setGender(null);
		Engine.getInstance().getConfigurationReader().setBirthday(0);
		Engine.getInstance().getConfigurationReader().setProfilePicPath(null);
		Engine.getInstance().getConfigurationReader().setProfileDataSaved(false);
		ChatTilesDataManager.getInstance().clearAll();

	}

	/**
	 * Shows the views for the current modeOfUse. Phone entry unlocks the number and hides the
	 * password; PASSWORD_LOGIN locks the number and country, shows the password and the forgot or
	 * set-password link; any other mode deletes all stored contacts and shows the sign-up section,
	 * leaving the other views as they were.
	 */
	private void updateModeViews() {

		if (modeOfUse == RequestState.PHONE_ENTRY) {
			passwordSetMode = false;
			Common.setAppName("InstaVoice", getApplicationContext());
			phoneEditText.setEnabled(true);
			countryDropLayout.setClickable(true);
			countryNameText.setEnabled(true);
			dropDownArrow.setVisibility(View.VISIBLE);
			signUpSection.setVisibility(View.GONE);
			signInSection.setVisibility(View.VISIBLE);
			headerText.setVisibility(View.INVISIBLE);
			passwordLayout.setVisibility(View.GONE);
			belowPasswordView.setVisibility(View.GONE);
			signInLink.setVisibility(View.GONE);
			forgotPasswordText.setVisibility(View.GONE);
			termsText.setVisibility(View.VISIBLE);
			signInButton.setText(R.string.signin_button);
		} else if (modeOfUse == RequestState.PASSWORD_LOGIN) {
			Common.setAppName("InstaVoice", getApplicationContext());
			forgotPasswordText.setVisibility(View.VISIBLE);
			if (passwordSetMode) {
				forgotPasswordText.setText(getText(R.string.set_password));
			} else {
				forgotPasswordText.setText(getText(R.string.forgot_password));
			}
			signUpSection.setVisibility(View.GONE);
			signInSection.setVisibility(View.VISIBLE);
			phoneEditText.setEnabled(false);
			countryDropLayout.setClickable(false);
			dropDownArrow.setVisibility(View.GONE);
			countryNameText.setEnabled(false);
			headerText.setVisibility(View.GONE);
			passwordLayout.setVisibility(View.VISIBLE);
			belowPasswordView.setVisibility(View.VISIBLE);
			signInLink.setVisibility(View.GONE);
			termsText.setVisibility(View.GONE);
			headerText.setText(getResources().getString(R.string.signup_header_login_text));
			passwordEdit.setHint(R.string.password);
			// A hint colour of -1 is opaque white in ARGB.
			passwordEdit.setHintTextColor(-1);
			passwordEdit.requestFocus();

		} else {
			passwordSetMode = false;
			Engine.getInstance().getContactRepository().deleteAllContacts();
			forgotPasswordText.setVisibility(View.GONE);
			signUpSection.setVisibility(View.VISIBLE);
			signInSection.setVisibility(View.GONE);
			headerText.setText(getResources().getString(R.string.signup_header_signup_text));
			passwordEdit.setHint(R.string.signup_choose_password);
			passwordEdit.setHintTextColor(-1);
		}
	}

	/**
	 * Returns null if any of the four boxes is empty, otherwise their texts joined in order; "4",
	 * "8", "2" and "1" give "4821".
	 */
	private String getEnteredCode() {

		StringBuffer pinCode = new StringBuffer();

		if (isEditTextEmpty(R.id.signup_enter_code1) || isEditTextEmpty(R.id.signup_enter_code2)
				|| isEditTextEmpty(R.id.signup_enter_code3) || isEditTextEmpty(R.id.signup_enter_code4)) {
			return null;
		}

		pinCode.append(getCodeDigit(R.id.signup_enter_code1)).append(getCodeDigit(R.id.signup_enter_code2))
				.append(getCodeDigit(R.id.signup_enter_code3)).append(getCodeDigit(R.id.signup_enter_code4));

		return pinCode.toString();
	}

	/**
	 * Builds the one click listener shared by every button and link, dispatched on view id. Each
	 * click first recomputes e164Number and phoneNumber from the phone field, so every branch sees
	 * the current text.
	 */
	private void initClickListeners() {
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				e164Number = normalizeNumber(phoneEditText.getText().toString());
				phoneNumber = e164Number;
				final String pwd = passwordEdit.getText().toString().trim();
				if (Engine.loggingEnabled) {
					WelravoApp.getLogger().info("onClick() : pwd length" + pwd.length());
				}

				switch (v.getId()) {
				// The entered code goes to Engine.verifyUser; the outcome arrives later as event 1
				// in handleEvent.
				case R.id.signup_btn_entercode: {
					codeErrorText.setVisibility(View.GONE);
					String pinCode = getEnteredCode();

					if (TextUtils.isEmpty(pinCode)) {
						if (Engine.loggingEnabled) {
							WelravoApp.getLogger().error("onClick() : pincode is null or empty");
						}

						codeErrorText.setText(getString(R.string.enter_pin));
						codeErrorText.setVisibility(View.VISIBLE);
						return;
					}
					saveProfileData();
					trackScreen("KA_Mobile_validation");
					ServerResult result = Engine.getInstance().verifyUser(pinCode);
					if (result == null) {
						if (Engine.loggingEnabled) {
							WelravoApp.getLogger().error("onClick() : null engine response for verifyUser");
						}
					} else {
						checkResponse(result.responseCode);
					}
					passwordEdit.setText("");
					break;
				}
				case R.id.signup_btn_signin:
					e164Number = normalizeNumber(phoneEditText.getText().toString());
					// When the stored full number differs from ISD code plus the entered number,
					// the temporary number and all stored contacts are discarded before signing
					// in.
					if (!Engine.getInstance().getConfigurationReader().getFullPhoneNumber()
							.equals(isdCode + e164Number)) {
						Engine.getInstance().getConfigurationReader().setTempPhoneNumber("");
						Engine.getInstance().getContactRepository().deleteAllContacts();
					}
					onSignInClicked();
					break;
				case R.id.signup_btn_signup:
					signUp();
					break;
				case R.id.signup_date_of_birth_ancel:
					birthdayText.setText(getResources().getString(R.string.birthday_select));
					birthdayMillis = 0;
					nextButton.setText(getResources().getString(R.string.guided_skip));
					break;
				case R.id.signup_date_of_birth_outer:
					showDialog(999);
					break;
				// With no ISD code stored, tapping the number field closes the keyboard and asks
				// for a country first.
				case R.id.signup_et_phone_number:
					if (TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getCountryIsdCode())) {
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
						setErrorText(phoneErrorText, getString(R.string.login_select_country_toast));
						return;
					}
					break;
				case R.id.signup_gender_female_button:
					selectGender(R.id.signup_gender_female_button);
					break;
				case R.id.signup_gender_male_button:
					selectGender(R.id.signup_gender_male_button);
					break;
				case R.id.signup_gender_other_button:
					selectGender(R.id.signup_gender_other_button);
					break;
				case R.id.signup_ll_phone_number_drop: {
					Intent selectCountryIntent = new Intent(WelravoActivity.this, SelectCountryActivity.class);
					startActivityForResult(selectCountryIntent, Common.SELECT_COUNTRY_REQUEST_CODE);
					break;
				}
				// The same button steps through the profile pages: gender to birthday, birthday to
				// picture, and picture to finishProfileSetup; each step relabels the button for
				// the page it opens.
				case R.id.signup_profile_gender_skip:
					if (genderLayout.getVisibility() == View.VISIBLE) {
						// The default picture file goes to external storage when it is mounted,
						// otherwise to app-private files.
						if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
							profilePicDefaultFile = new File(Environment.getExternalStorageDirectory(),
									"profile_pic_default.png");
						} else {
							profilePicDefaultFile = new File(getFilesDir(), "profile_pic_default.png");
						}

						updateNextButtonLabel(R.id.signup_date_of_birth_layout);
						profilePicLayout.setVisibility(View.GONE);
						genderLayout.setVisibility(View.GONE);
						birthdayPanel.setVisibility(View.VISIBLE);
						return;
					}
					if (birthdayPanel.getVisibility() == View.VISIBLE) {
						updateNextButtonLabel(R.id.signup_profile_pic_layout);
						profilePicLayout.setVisibility(View.VISIBLE);
						genderLayout.setVisibility(View.GONE);
						birthdayPanel.setVisibility(View.GONE);
						return;
					}
					if (birthdayPanel.getVisibility() == View.VISIBLE) {
						profilePicLayout.setVisibility(View.VISIBLE);
						return;
					}
					if (profilePicLayout.getVisibility() == View.VISIBLE) {
						finishProfileSetup();
						return;
					}
					break;
				case R.id.signup_profile_pic_image:
				case R.id.signup_profile_pic_image_mask:
					pickProfilePicture();
					break;
				// Restarts this activity in PASSWORD_LOGIN mode; the number is saved as a pending
				// login first so prefillPhoneNumber in the new instance fills it in.
				case R.id.signup_reg_link_text: {
					Intent intent = new Intent(getApplicationContext(), WelravoActivity.class);
					intent.putExtra("MODE_OF_USE", RequestState.PASSWORD_LOGIN);
					intent.putExtra(errorExtraKey, 0);
					Engine.getInstance().getRegistrationModel().savePendingLogin(e164Number, phoneSource);
					finish();
					startActivity(intent);
					break;
				}
				// Works only after the resend interval has passed since the stored request time,
				// both on the elapsedRealtime clock; a request at 100000 with a 30000 interval
				// allows a resend after 130000. The boxes are cleared, the countdown restarts and
				// the SMS receiver is registered.
				case R.id.signup_resend_code_wraper:
					if (Engine.loggingEnabled) {
						WelravoApp.getLogger().info("onClick() : resend code text clicked.");
					}
					if (Engine.getInstance().getConfigurationReader().getCodeRequestTime()
							+ resendIntervalMs < SystemClock.elapsedRealtime()) {
						codeDigit1.setText("");
						codeDigit2.setText("");
						codeDigit3.setText("");
						codeDigit4.setText("");
						codeDigit1.requestFocus();
						resendTimer.start();
						startSmsValidation(1);
						// If the own-number validation SMS is already in the inbox, verification
						// goes ahead at once; otherwise a new code is requested when online, and
						// its result reaches handleEvent as event 15.
						if (hasSelfValidationSms()) {
							verificationState = 2;
							verifyingUser = true;
							saveProfileData();
							int requestId = Engine.getInstance().addEngineEvent(1, 1, null);
							checkResponse(requestId);
						} else if (Common.isDeviceOnline(getApplicationContext())) {
							ServerResult result = Engine.getInstance().getRegistrationModel().requestVerificationCode(null,
									false);
							if (result != null) {
								checkResponse(result.responseCode);
							}
						} else {
							showToast(Common.getNetworkStatusText(getApplicationContext()),
									Gravity.TOP, false, 0);
						}
						passwordEdit.setText("");
					}
					break;
				case R.id.signup_selfsms_validate_wraper:
					if (Engine.loggingEnabled) {
						WelravoApp.getLogger().info("onClick() :sendsms_fromphone_wraper clicked");
					}

					showSelfSmsDialog();
					break;
				// Restarts this activity in SIGN_UP mode with the current number kept as the
				// pending login.
				case R.id.signup_signin_link_text: {
					Intent signUpIntent = new Intent(getApplicationContext(), WelravoActivity.class);
					signUpIntent.putExtra("MODE_OF_USE", RequestState.SIGN_UP);
					signUpIntent.putExtra(errorExtraKey, 0);
					Engine.getInstance().getRegistrationModel().savePendingLogin(e164Number, phoneSource);
					finish();
					startActivity(signUpIntent);
					break;
				}
				case R.id.signup_tv_forgot_password:
					if (Engine.loggingEnabled) {
						WelravoApp.getLogger().info("onClick() : forget password text clicked.");
					}
					// Forgot password needs a network connection; the number is saved as pending
					// before the state machine moves on.
					if (Common.isDeviceOnline(getApplicationContext())) {
						Engine.getInstance().getRegistrationModel().savePendingLogin(e164Number, phoneSource);
						Engine.getInstance().getUiStateMachine().nextState2(WelravoActivity.this, 11, true, 0);
					} else {
						showToast(Common.getNetworkStatusText(getApplicationContext()),
								Gravity.TOP, false, 0);
					}
					passwordEdit.setText("");
					break;
				default:
					if (Engine.loggingEnabled) {
						WelravoApp.getLogger().debug("onClick() : Default selection");
					}
					break;
				}
			}
		};

		nextButton.setOnClickListener(clickListener);
		profilePic.setOnClickListener(clickListener);
		profilePicMask.setOnClickListener(clickListener);
		birthdayCancel.setOnClickListener(clickListener);
		birthdayLayout.setOnClickListener(clickListener);
		maleToggle.setOnClickListener(clickListener);
		femaleToggle.setOnClickListener(clickListener);
		otherToggle.setOnClickListener(clickListener);

		resendWrapper.setOnClickListener(clickListener);
		selfSmsWrapper.setOnClickListener(clickListener);

		forgotPasswordText.setOnClickListener(clickListener);
		signInButton.setOnClickListener(clickListener);
		signUpButton.setOnClickListener(clickListener);
		signUpLink.setOnClickListener(clickListener);
		signInLink.setOnClickListener(clickListener);
		countryDropLayout.setOnClickListener(clickListener);
		phoneEditText.setOnClickListener(clickListener);
		// Enter or Done in the number field moves focus to the password; returning false still
		// lets the default editor action run.
		phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					passwordEdit.requestFocus();
				}
				return false;
			}
		});
	}

	/**
	 * Applies a chosen country: the country fields, configuration values and labels are updated,
	 * and number and password are cleared. The old watcher is removed before the number is cleared
	 * so its formatter does not react, then a watcher for the new country's ISO and ISD codes is
	 * added.
	 */
	private void initCountryClickListener() {
		countryClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (Engine.loggingEnabled) {
					WelravoApp.getLogger().debug("onPurchaseButtonClick() : Inside ");
				}
				CountryBean cBean = (CountryBean) countryList.get(position);
				countryDialog.dismiss();
				if (cBean != null) {
					phoneEditText.removeTextChangedListener(phoneTextWatcher);
					countryCode = cBean.getCountryCode();
					isdCode = cBean.getCountryISDCode();
					maxPhoneLength = cBean.getCountryMaxPhoneNumLength();
					minPhoneLength = cBean.getCountryMinPhoneNumLength();
					countryName = cBean.getCountryName();
					Engine.getInstance().getConfigurationReader().setCountryIsdCode(isdCode);
					Engine.getInstance().getConfigurationReader().setCountryCode(countryCode);
					Engine.getInstance().getConfigurationReader().setSimCountryIso(cBean.getCountrySimISO());
					Engine.getInstance().getConfigurationReader().setPhoneNumLength(
							Integer.toString(cBean.getCountryPhoneNumLength()));
					Engine.getInstance().getConfigurationReader().setMinPhoneNumLength(
							Integer.toString(cBean.getCountryMinPhoneNumLength()));

					// Any number entered for the previous country is dropped from the
					// configuration.
					Engine.getInstance().getConfigurationReader().setEnteredPhoneNumber("");
					Engine.getInstance().getConfigurationReader().setCountrySelected(true);
					passwordEdit.setEnabled(true);
					// Resize mode keeps the form visible above the keyboard after a country is
					// chosen.
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					if (!TextUtils.isEmpty(isdCode)) {
						try {
							phoneErrorText.setVisibility(View.GONE);
							Common.setIconByName(countryCode, flagImage);
							countryNameText.setText(countryName);
							phoneEditText.setText("");
							passwordEdit.setText("");
							countryCodeText.setText(
									getResources().getString(R.string.sign_up_plus_symbol)
											+ isdCode);
							phoneTextWatcher = new CountryPhoneWatcher(
									cBean.getCountrySimISO(), isdCode);
							phoneEditText.addTextChangedListener(phoneTextWatcher);
							showKeyboard();
						} catch (NumberFormatException e) {
							if (Engine.loggingEnabled) {
								WelravoApp.getLogger().error("onPurchaseButtonClick() : caught NumberFormatException");
							}
						}
					}
				}
			}

		};
		countryListView.setOnItemClickListener(countryClickListener);
	}

	/**
	 * For the password field: Done toggles the keyboard and, in PASSWORD_LOGIN mode only, signs
	 * in; Done is reported as handled while other actions are passed on.
	 */
	private void initEditorActionListener() {
		editorActionListener = new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId != EditorInfo.IME_ACTION_DONE) {
					return false;
				}
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				if (modeOfUse == RequestState.PASSWORD_LOGIN) {
					onSignInClicked();
				}
				return true;
			}
		};
	}

	/**
	 * Any view's window token identifies the same window, so this closes the keyboard whichever
	 * field has focus.
	 */
	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
	}

	/**
	 * Loads the cached country list and, when it has entries, preselects the stored ISO country:
	 * it copies that entry's codes and lengths into the fields and configuration, enables the
	 * password and shows the keyboard. It also builds the indexed country list and its dialog, and
	 * wires the row click listener whenever a list result came back.
	 */
	private void initializeCountries() {
		ListResult listResult = Engine.getInstance().getRegistrationModel().getCountryList(0);
		if (listResult != null) {
			if (Engine.loggingEnabled) {
				WelravoApp.getLogger().info("initializeCountries() : ");
			}
			if (listResult.items != null && listResult.items.size() > 0) {
				countryList = listResult.items;
				if (!TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getCountryCodeIso())) {
					countryCode = Engine.getInstance().getConfigurationReader().getCountryCodeIso();
				}
				if (!TextUtils.isEmpty(countryCode)) {
					for (int i = 0; i < countryList.size(); i++) {
						CountryBean cBean = (CountryBean) countryList.get(i);
						// The ISO comparison ignores case, and the loop stops at the first match.
						if (cBean != null && countryCode.equalsIgnoreCase(cBean.getCountryCode())) {
							countryName = cBean.getCountryName();
							isdCode = cBean.getCountryISDCode();
							maxPhoneLength = cBean.getCountryMaxPhoneNumLength();
							cBean.getCountryMinPhoneNumLength();
							Engine.getInstance().getConfigurationReader().setCountryIsdCode(isdCode);
							Engine.getInstance().getConfigurationReader().setPhoneNumLength(
									Integer.toString(cBean.getCountryPhoneNumLength()));
							Engine.getInstance().getConfigurationReader().setMinPhoneNumLength(
									Integer.toString(cBean.getCountryMinPhoneNumLength()));
							Engine.getInstance().getConfigurationReader().setSimCountryIso(cBean.getCountrySimISO());
							passwordEdit.setEnabled(true);
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
							showKeyboard();
							break;
						}
					}
				}
				// Name, plus-prefixed code and flag are shown only when a country was found.
				if (!TextUtils.isEmpty(isdCode)) {
					countryNameText.setText(countryName);
					countryCodeText.setText(getResources().getString(R.string.sign_up_plus_symbol) + isdCode);
					Common.setIconByName(Engine.getInstance().getConfigurationReader().getCountryCodeIso(), flagImage);
				}
				countryAdapter = new CountryListAdapter(this, countryList, 0);
				countryDialog = new Dialog(this);
				AlertDialog.Builder builder = createAlertBuilder();
				countryListView = new IndexableListView(this);
				countryListView.setFastScrollEnabled(true);
				countryListView.setAdapter(countryAdapter);
				countryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.country_list_dialog, null);
				TextView titleTV = layout.findViewById(R.id.titleTV);
				titleTV.setText(getResources().getString(R.string.login_select_country_tv));
				LinearLayout contry_alert_dialog = layout.findViewById(R.id.contry_alert_dialog);
				contry_alert_dialog.addView(countryListView);
				builder.setView(layout);
				countryDialog = builder.create();
			}
			String[] channels = { "Email", "Mobile" };
			initCountryClickListener();

		} else if (Engine.loggingEnabled) {
			WelravoApp.getLogger().error("onCreate() : engineResponse is null.");
		}
	}

	/**
	 * A phone-number formatter that also clears error labels on the first character and, while no
	 * country is set, shows a select-country error instead of formatting.
	 */
	public class CountryPhoneWatcher extends PhoneNumberFormattingWatcher {

		public CountryPhoneWatcher(String isoCode, String isdCode) {
			super(isoCode, isdCode);
		}

		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			super.beforeTextChanged(s, start, count, after);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// A length of 1 means the first character was typed or all but one were deleted; all
			// three errors are cleared then.
			if (s.length() == 1) {
				phoneErrorText.setText("");
				firstErrorText.setText("");
				passwordErrorText.setText("");
				phoneErrorText.setVisibility(View.GONE);
				firstErrorText.setVisibility(View.GONE);
				passwordErrorText.setVisibility(View.GONE);
			}
			// With maxPhoneLength 0, any input is longer than the limit, so typing "5" with no
			// country shows the error and returns before the formatter runs; a length above a
			// nonzero limit only skips the clearing.
			if (s.length() > maxPhoneLength) {
				if (maxPhoneLength == 0) {
					setErrorText(phoneErrorText, getResources().getString(R.string.select_country_code));
					return;
				}
			} else if (s.length() <= maxPhoneLength) {
				phoneErrorText.setText("");
				phoneErrorText.setVisibility(View.GONE);
			}
			super.onTextChanged(s, start, before, count);
		}

	}

	/**
	 * Looks up and wires every widget the screen uses. It also installs the keyboard-height check
	 * on the main wrapper and the backspace and auto-focus handling of the four code boxes.
	 */
	private void initializeWidgets() {
		codeErrorText = findViewById(R.id.signup_entrcode_err);
		firstErrorText = findViewById(R.id.signup_er_1);
		passwordErrorText = findViewById(R.id.signup_er_2);
		phoneErrorText = findViewById(R.id.signup_er_toast);
		// errorFlag 1 comes from the error extra that handleEvent sets when restarting after
		// sign-in error 41, and shows the text errorMessage gives for that code.
		if (errorFlag == 1) {
			setErrorText(phoneErrorText, "*" + errorMessage(41));
		} else {
			phoneErrorText.setVisibility(View.GONE);
		}

		maleTitle = findViewById(R.id.signup_gender_male_title);
		femaleTitle = findViewById(R.id.signup_gender_female_title);
		otherTitle = findViewById(R.id.signup_gender_other_title);
		maleSelection = findViewById(R.id.signup_gender_male_selection_text);
		femaleSelection = findViewById(R.id.signup_gender_female_selection_text);
		otherSelection = findViewById(R.id.signup_gender_other_selection_text);
		maleToggle = findViewById(R.id.signup_gender_male_button);
		femaleToggle = findViewById(R.id.signup_gender_female_button);
		otherToggle = findViewById(R.id.signup_gender_other_button);
		genderLayout = findViewById(R.id.signup_gender_layout);
		birthdayPanel = findViewById(R.id.signup_date_of_birth_layout);
		profilePicLayout = findViewById(R.id.signup_profile_pic_layout);
		headingImage = findViewById(R.id.signup_main_view_heading);
		birthdayLayout = findViewById(R.id.signup_date_of_birth_outer);
		birthdayText = findViewById(R.id.signup_date_of_birth_text);
		birthdayCancel = findViewById(R.id.signup_date_of_birth_ancel);
		profilePic = findViewById(R.id.signup_profile_pic_image);
		profilePicMask = findViewById(R.id.signup_profile_pic_image_mask);
		profileWrapper = findViewById(R.id.signup_profile_wrapper);
		nextButton = findViewById(R.id.signup_profile_gender_skip);
		mainWrapper = findViewById(R.id.signup_main_view_wrapper);
		mainWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// hide the heading while the soft keyboard takes up the screen
				int heightDiff = mainWrapper.getRootView().getHeight() - mainWrapper.getHeight();
				if (heightDiff > 300) {
					headingImage.setVisibility(View.GONE);
				} else {
					headingImage.setVisibility(View.VISIBLE);
				}
			}
		});
		resendCodeText = findViewById(R.id.signup_resend_code_text);
		resendSmsText = findViewById(R.id.signup_resend_text_sms);
		resendWrapper = findViewById(R.id.signup_resend_code_wraper);
		resendChronometer = findViewById(R.id.signup_resend_code_timer);
		enterCodePhoneText = findViewById(R.id.signup_enter_code_phone);
		TextView descriptionText = findViewById(R.id.signup_enter_code_title);
		countryCodeText = findViewById(R.id.signup_tv_country_code);
		countryDropLayout = findViewById(R.id.signup_ll_phone_number_drop);
		countryNameText = findViewById(R.id.signup_et_country_name);
		signUpSection = findViewById(R.id.signup_reg_ll_signup);
		signInSection = findViewById(R.id.signup_reg_ll_signin);
		headerText = findViewById(R.id.signup_tv_header_text);
		signUpLink = findViewById(R.id.signup_reg_link_text);
		signInLink = findViewById(R.id.signup_signin_link_text);
		mainView = findViewById(R.id.signup_main_view);
		profilePicTitle = findViewById(R.id.signup_profile_pic_image_text);
		enterCodeLayout = findViewById(R.id.signup_enter_Code_view);
		phoneEditText = findViewById(R.id.signup_et_phone_number);
		termsText = findViewById(R.id.signup_tv_terms_and_conditions);
		Linkify.addLinks(termsText, Linkify.ALL);
		termsText.setLinkTextColor(Color.WHITE);
		termsText.setMovementMethod(LinkMovementMethod.getInstance());
		Common.setPhoneNumberFilter(phoneEditText);
		passwordEdit = findViewById(R.id.signup_et_password);
		// The password stays disabled until a country is applied by initializeCountries or the
		// country click handler.
		passwordEdit.setEnabled(false);
		signInButton = findViewById(R.id.signup_btn_signin);
		signUpButton = findViewById(R.id.signup_btn_signup);
		dropDownArrow = findViewById(R.id.drop_down_img);
		forgotPasswordText = findViewById(R.id.signup_tv_forgot_password);
		passwordLayout = findViewById(R.id.password_layout);
		belowPasswordView = findViewById(R.id.below_pswd_view);
		flagImage = findViewById(R.id.signup_iv_flag);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		codeDigit1 = findViewById(R.id.signup_enter_code1);
		codeDigit2 = findViewById(R.id.signup_enter_code2);
		codeDigit3 = findViewById(R.id.signup_enter_code3);
		codeDigit4 = findViewById(R.id.signup_enter_code4);
		codeDigit1.setOnKeyListener(this);
		codeDigit2.setOnKeyListener(this);
		codeDigit3.setOnKeyListener(this);
		codeDigit4.setOnKeyListener(this);

		addOtpAutoFocus(R.id.signup_enter_code1, R.id.signup_enter_code2);
		addOtpAutoFocus(R.id.signup_enter_code2, R.id.signup_enter_code3);
		addOtpAutoFocus(R.id.signup_enter_code3, R.id.signup_enter_code4);
		// The last box is chained to itself, so focus stays there after its digit.
		addOtpAutoFocus(R.id.signup_enter_code4, R.id.signup_enter_code4);

		selfSmsWrapper = findViewById(R.id.signup_selfsms_validate_wraper);
		selfSmsText = findViewById(R.id.signup_selfsms_validate_text);
		Chronometer selfSmsTimer = findViewById(R.id.signup_selfsms_validate_timer);
		if (Engine.loggingEnabled) {
			WelravoApp.getLogger().debug("initializeWidgets() : width :" + width);
		}
	}

	/**
	 * Fills the number field in priority order: a pending login number, else the saved full number
	 * without its country code, else, only when no cached number exists, the SIM number converted
	 * to national form. For example a saved "441234567" with country code 44 gives "1234567".
	 */
	private void prefillPhoneNumber(int phoneSource) {
		this.phoneSource = phoneSource;
		phoneEditText.setText("");
		String to = "";
		if (!TextUtils.isEmpty(Engine.getInstance().getRegistrationModel().getPendingNumber())) {
			to = Engine.getInstance().getRegistrationModel().getPendingNumber();
		} else if (Engine.getInstance().getConfigurationReader().hasSavedPhoneNumber()) {
			String fullPhoneNumber = Engine.getInstance().getConfigurationReader().getFullPhoneNumber();
			to = fullPhoneNumber.substring(String.valueOf(Common.getCountryCodeFromNumber(fullPhoneNumber)).length())
					.trim();
		} else if (TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getCachedPhoneNumber())) {
			to = Common.toNationalNumber(Common.getPhoneNumber(getApplicationContext()), isdCode, null);
		}
		if (!TextUtils.isEmpty(to)) {
			phoneNumber = to;
			phoneEditText.setText(phoneNumber);
		}
		if (!TextUtils.isEmpty(isdCode)) {
			showKeyboard();
		}
		if (Engine.loggingEnabled) {
			WelravoApp.getLogger().debug("getTempUserId() : SIM contact ID is : " + phoneNumber);
		}
	}

	/**
	 * A missing view, a null text or an empty string all count as empty.
	 */
	private boolean isEditTextEmpty(int id) {
		EditText testEdit = findViewById(id);
		if (testEdit == null || (testEdit != null && testEdit.getText() == null)
				|| (testEdit != null && testEdit.getText() != null
						&& testEdit.getText().toString().equals(""))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null for a missing view or null text, otherwise the box's whole text.
	 */
	private String getCodeDigit(int id) {
		String codeDigit = null;
		EditText testEdit = findViewById(id);
		if (testEdit == null || (testEdit != null && testEdit.getText() == null)) {
			return codeDigit;
		} else {
			codeDigit = testEdit.getText().toString();
		}
		return codeDigit;
	}

	/**
	 * messageId 0 confirms the number for phone-entry sign-in and offers an edit button that
	 * returns the cursor to the end of the number; any other id announces the primary-password
	 * prompt with only an OK button. Confirming 0 signs in, where buildUserBean omits the password
	 * in phone-entry mode; confirming the other switches to PASSWORD_LOGIN in set-password mode.
	 */
	private void showConfirmationDialog(final int messageId) {
		AlertDialog.Builder builder = createAlertBuilder();
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.service_enable_confirmation, null);
		TextView description = layout.findViewById(R.id.service_alert_phone_number);
		TextView content = layout.findViewById(R.id.service_alert_content);
		int confirmButtonLabel;
		if (messageId == 0) {
			builder.setTitle(getResources().getString(R.string.signup_new_user_alert_title));
			content.setText(getResources().getString(R.string.confirm_number));
			description.setText(getResources().getString(R.string.settings_aler_phone_number,
					LocalizedStringCache.getLocalizedString(getApplicationContext(),
							e164Number, e164Number)));
			confirmButtonLabel = R.string.settings_missedcall_alert_confirm;
		} else {
			builder.setTitle(getResources().getString(R.string.set_primary_pswd_header));
			content.setText(getResources().getString(R.string.set_primary_pswd_msg));
			description.setVisibility(View.GONE);
			confirmButtonLabel = R.string.dialog_ok_button;
		}
		builder.setView(layout);
		builder.setCancelable(false);
		if (messageId == 0) {
			builder.setNegativeButton(R.string.settings_account_password_save,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							passwordEdit.setText("");
							alertDialog.cancel();
							alertDialog.dismiss();
							phoneEditText.requestFocus();
							Selection.setSelection(phoneEditText.getText(),
									phoneEditText.getText().toString().length());
						}
					});
		}
		builder.setPositiveButton(confirmButtonLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (messageId == 0) {
					signInWithPassword();
				} else {
					modeOfUse = RequestState.PASSWORD_LOGIN;
					passwordSetMode = true;
					updateModeViews();
				}
				alertDialog.cancel();
				alertDialog.dismiss();
			}
		});
		alertDialog = builder.create();
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}

	/*
	 * Mode 2 sends a validation SMS to the user's own number, mode 1 starts
	 * listening for incoming SMS. Returns true if an SMS was sent.
	 */
	private boolean startSmsValidation(int mode) {
		boolean isSmsSent = false;
		// Without a ready SIM nothing is sent or registered and only a toast appears.
		boolean isSimReady = Common.isSimReady(this);
		if (isSimReady) {
			if (Engine.loggingEnabled) {
				WelravoApp.getLogger().info("smsBroadCastReciever : smsMode " + mode);
			}
			if (mode == 2) {
				String to = Engine.getInstance().getConfigurationReader().getFullPhoneNumber();
				// nextInt(8999) yields 0 to 8998, so the code is always four digits, from 1000 to
				// 9998.
				smsCode = new SecureRandom().nextInt(8999) + 1000;
				// Only for ISD code 233 is the stored full number reformatted to national form
				// before sending.
				if (!TextUtils.isEmpty(to) && isdCode.equals("233")) {
					to = Common.formatNationalNumber(this, to);
				}
				Common.sendSms(to, smsCode);
				isSmsSent = true;
			}
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
			if (mode == 1) {
				if (Engine.loggingEnabled) {
					WelravoApp.getLogger().info("smsBroadCastReciever : registering broadcastreceiver");
				}
				// Setting the state above 0 is what lets onStop unregister the receiver later.
				verificationState = 2;
				// Requiring BROADCAST_SMS limits the receiver to broadcasts sent by holders of
				// that permission.
				registerReceiver(smsReceiver, intentFilter, Manifest.permission.BROADCAST_SMS, null);
			}
		} else {
			showToast(getString(R.string.sim_not_available), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
		}
		return isSmsSent;
	}

	/*
	 * Returns the E.164 form of the number without the selected country's ISD code.
	 */
	private String normalizeNumber(String number) {
		String countryE164Number = null;
		// Empty input, or a number formatE164 cannot handle, gives null; otherwise the leading
		// characters matching the ISD code's length are cut off.
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		String country_isd_code = isdCode;
		countryE164Number = Common.formatE164(getApplicationContext(), country_isd_code + number);
		if (countryE164Number != null) {
			countryE164Number = countryE164Number.substring(isdCode.length());
		}
		return countryE164Number;
	}

	private boolean validatePassword(String pwd) {
		// Checked in order: blank or whitespace-only (the field is also cleared), shorter than 6,
		// longer than 25; for example 5 characters gives the minimum error, 26 the maximum error,
		// and 6 to 25 pass.
		if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwd.trim())) {
			passwordEdit.setText("");
			setErrorText(passwordErrorText, getString(R.string.hint_pwd_alert));
			return false;
		} else if (pwd.length() < minPasswordLength) {
			setErrorText(passwordErrorText, getString(R.string.pwd_min_limit));
			return false;
		} else if (pwd.length() > maxPasswordLength) {
			setErrorText(passwordErrorText, "*" + getString(R.string.pwd_max_limit));
			return false;
		}
		return true;
	}

	/*
	 * Return true if the quick validation SMS from the user's own number is in
	 * the inbox and is less than 24 hours old.
	 */
	protected boolean hasSelfValidationSms() {
		// The sort clause also caps the query at the newest 50 inbox messages; the address must
		// equal "+" plus the stored full number, and the date column is read as epoch
		// milliseconds.
		Cursor c = getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body", "address", "date" }, null, null, "date desc limit 50");
		boolean found = false;
		if (c == null) {
			return false;
		}

		long dateInMillis = (new Date()).getTime();

		int iAddress = c.getColumnIndex("address");
		int iDate = c.getColumnIndex("date");
		int iBody = c.getColumnIndex("body");
		while (c.moveToNext()) {
			if (c.getString(iAddress)
					.equals("+" + Engine.getInstance().getConfigurationReader().getFullPhoneNumber())
					&& dateInMillis - Long.parseLong(c.getString(iDate)) < 24 * 60 * 60 * 1000
					&& "This is InstaVoice quick validation SMS. 4 digit code will be sent in a different SMS which can be used if required."
							.equals(c.getString(iBody))) {
				found = true;
			}
		}
		c.close();

		return found;
	}

	/**
	 * Offers camera or gallery. The camera writes straight into tempPicFile under request 3, while
	 * the gallery result under request 1 is copied into it; both continue to the crop step in
	 * onActivityResult.
	 */
	public void pickProfilePicture() {
		String[] items = new String[] { getString(R.string.profile_pic_take_from_camera),
				getString(R.string.profile_pic_select_from_gallery) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, items);
		AlertDialog.Builder pickPictureDialog = createAlertBuilder();
		tempPicFile = new File(Engine.getInstance().getConfigurationReader().getAppStorageDir(),
				"user_pic_temp.jpg");

		pickPictureDialog.setTitle(getString(R.string.profile_pic_dialog_title));
		pickPictureDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					pickFromCamera = true;
					startActivityForResult(Common.createImageCaptureIntent(tempPicFile), 3);
				} else {
					pickFromCamera = false;
					startActivityForResult(Common.createImagePickIntent(), 1);
				}
			}
		});
		pickPictureDialog.show();
	}

	/**
	 * Stores the request time on the elapsedRealtime clock, which the resend check compares
	 * against, then shows the code view with empty boxes, focus on the first box and the keyboard
	 * open.
	 */
	protected void resetAfterCodeSent() {
		Engine.getInstance().getConfigurationReader().setCodeRequestTime(SystemClock.elapsedRealtime());
		resendIntervalMs = Engine.getInstance().getConfigurationReader().getResendIntervalSeconds() + 1000L;
		showEnterCodeView();
		codeErrorText.setText("");
		codeErrorText.setVisibility(View.GONE);
		codeDigit1.setText("");
		codeDigit2.setText("");
		codeDigit3.setText("");
		codeDigit4.setText("");
		codeDigit1.requestFocus();
		showKeyboard();
	}

	/*
	 * @return true if a valid number could be parsed from the given phone
	 * number.
	 */
	protected boolean validatePhoneNumber(String number) {
		// Three outcomes: empty input gives an error; a formatE164 result accepted by
		// isValidPhoneNumber2 returns true; otherwise a number accepted by the looser check opens
		// the confirmation dialog with isValid false, and any other input gets an error, both
		// returning false. e164Number and phoneNumber are overwritten along the way.
		if (TextUtils.isEmpty(number)) {
			setErrorText(phoneErrorText, getString(R.string.blank_phone_hint));
			return false;
		} else {
			e164Number = Common.formatE164(getApplicationContext(), "+" + isdCode + number);
			if (!Common.isValidPhoneNumber2(e164Number)) {
				if (Common.isValidPhoneNumber(getApplicationContext(),
						"+" + isdCode + number)) {
					e164Number = isdCode + number;
					phoneNumber = number;
					showSignupConfirmDialog(modeOfUse, "+" + isdCode + number, false);
				} else {
					setErrorText(phoneErrorText, getString(R.string.enter_a_valid_number));
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Re-reads mode and error flag from the launching intent, then redraws the mode views and
	 * loads the countries, which sets isdCode before the number watcher is built from it. It
	 * prefills the number, adds the password length watcher and, on the code view, focuses the
	 * first empty box.
	 */
	@Override
	protected void refreshScreen() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			modeOfUse = bundle.getInt("MODE_OF_USE", 0);
			errorFlag = bundle.getInt(errorExtraKey, 0);
		}
		updateModeViews();
		initializeCountries();
		phoneTextWatcher = new CountryPhoneWatcher(
				Engine.getInstance().getConfigurationReader().getSimCountryIso(), isdCode);
		phoneEditText.addTextChangedListener(phoneTextWatcher);
		prefillPhoneNumber(phoneSource);
		clearErrors();
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Before the change the length is checked against 6 and 26, so deleting from 26
				// characters or editing at exactly 6 clears a stale length error.
				if (6 == s.length() || 26 == s.length()) {
					passwordErrorText.setVisibility(View.GONE);
					passwordErrorText.setText("");
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Anything over 25 characters shows the maximum-length error while typing;
				// validatePassword repeats the check on submit.
				if (s.length() > 25) {
					setErrorText(passwordErrorText,
							"*" + getString(R.string.pwd_max_limit));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Focus returns to the first empty code box, or to the last box when all four are filled.
		if (enterCodeLayout.getVisibility() == View.VISIBLE) {
			if (codeDigit1.getText().length() == 0) {
				codeDigit1.requestFocus();
			} else if (codeDigit2.getText().length() == 0) {
				codeDigit2.requestFocus();
			} else if (codeDigit3.getText().length() == 0) {
				codeDigit3.requestFocus();
			} else {
				codeDigit4.requestFocus();
			}
		}

		// Track screen views.
		Engine.getInstance().directoryHelper.trackScreen("Login/SignUp");
	}

	/**
	 * The label defaults to skip; it becomes next when the page's own value is set (birthday or
	 * gender), or save on the picture page once a picture path exists.
	 */
	protected void updateNextButtonLabel(int pageIdentifier) {
		nextButton.setText(getResources().getString(R.string.guided_skip));
		if (R.id.signup_date_of_birth_layout == pageIdentifier && birthdayMillis > 0) {
			nextButton.setText(getResources().getString(R.string.guided_text_next));
		} else if (R.id.signup_gender_layout == pageIdentifier && !TextUtils.isEmpty(gender)) {
			nextButton.setText(getResources().getString(R.string.guided_text_next));
		} else if (R.id.signup_profile_pic_layout == pageIdentifier
				&& !TextUtils.isEmpty(profilePicPath)) {
			nextButton.setText(getResources().getString(R.string.signup_save));
		}
	}

	/**
	 * Clears every gender choice, including the default picture image, then marks the chosen one
	 * and stores "M", "F" or "O"; an unknown id leaves gender unchanged with nothing selected.
	 */
	protected void selectGender(int genderSelection) {
		nextButton.setText(getResources().getString(R.string.guided_text_next));
		resetGenderSelection();
		if (genderSelection == R.id.signup_gender_male_button) {
			maleToggle.setChecked(true);
			maleTitle.setTextColor(getResources().getColor(R.color.genderMaleColor));
			maleSelection.setVisibility(View.VISIBLE);
			gender = "M";
		} else if (genderSelection == R.id.signup_gender_female_button) {
			femaleToggle.setChecked(true);
			femaleTitle.setTextColor(getResources().getColor(R.color.genderFemaleColor));
			femaleSelection.setVisibility(View.VISIBLE);
			gender = "F";
		} else if (genderSelection == R.id.signup_gender_other_button) {
			otherToggle.setChecked(true);
			otherTitle.setTextColor(getResources().getColor(R.color.genderOtherColor));
			otherSelection.setVisibility(View.VISIBLE);
			gender = "O";
		}
	}

	/**
	 * Reports a sign-up when the server flagged a new user in event 150, otherwise a sign-in;
	 * isSignUp is the active flag that handleVoiceMailInfo passes in.
	 */
	private void sendAnalytics(boolean isSignUp) {
		String eventType = "Sign in";
		if (Common.isNewUser) {
			eventType = "Sign up";
		}
		Common.sendSignUpEvent(verificationState, selfSmsVerified, this, isdCode, smsLatency, eventType,
				Engine.getInstance().getConfigurationReader().getFullPhoneNumber(), isSignUp);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		uiType = 0;
	}

	/**
	 * Cuts as many leading characters as the stored ISD code has and stores the rest as the
	 * entered number; for example "4412345" with stored code "44" gives "12345". A null or empty
	 * number is ignored.
	 */
	private void stripCountryPrefix(int fromOutsideDialer, String e164Number) {
		if (TextUtils.isEmpty(e164Number)) {
			return;
		}

		StringBuilder localNumber = new StringBuilder();
		localNumber = localNumber.append(e164Number.substring(
				Engine.getInstance().getConfigurationReader().getCountryIsdCode().toString().length(),
				e164Number.length()));
		Engine.getInstance().getConfigurationReader().setEnteredPhoneNumber(localNumber.toString());
		Engine.getInstance().getConfigurationReader().setCountrySelected(true);
	}

	/**
	 * Inflates the layout and wires the widgets; a logged-in user is sent to the splash screen,
	 * but finish() does not return, so the setup below still runs.
	 */
	@Override
	public void setupViews(Bundle savedInstanceState) {
		this.setContentView(R.layout.main);
		if (selfSmsWrapper != null) {
			selfSmsWrapper.setVisibility(View.GONE);
		}
		WelravoApp.getLogger().setTag(logTag);
		if (Engine.loggingEnabled) {
			WelravoApp.getLogger().debug("onCreate() : UIType= " + uiType);
		}
		if (Engine.getInstance().isLoggedIn()) {
			Intent intent = new Intent(this, SplashScreenActivity.class);
			startActivity(intent);
			finish();
		}
		initializeWidgets();
		initClickListeners();
		initEditorActionListener();
		passwordEdit.setOnEditorActionListener(editorActionListener);
		initializePhoneInput();
		if (!Common.isDeviceOnline(getApplicationContext())) {
			showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP | Gravity.CENTER_HORIZONTAL,
					false, 0);
		}
	}

	/**
	 * The dialog text depends on the mode: PASSWORD_LOGIN shows the given phoneNumber, and the
	 * other modes show "+" plus e164Number, with isValid choosing the wording. Confirming
	 * re-checks the password outside phone entry, then either registers (save, SMS listener,
	 * signInUser, and the next state when checkResponse accepts) or, in PASSWORD_LOGIN, signs in
	 * with the password.
	 */
	private void showSignupConfirmDialog(final int modeOfUse, final String phoneNumber,
			final boolean isValid) {

		AlertDialog.Builder builder = createAlertBuilder();
		builder.setTitle(getResources().getString(R.string.signup_new_user_alert_title));
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.service_enable_confirmation, null);
		TextView description = layout.findViewById(R.id.service_alert_phone_number);
		TextView content = layout.findViewById(R.id.service_alert_content);
		if (modeOfUse == RequestState.PHONE_ENTRY) {
			content.setText(getResources().getString(R.string.new_signup_text));
			description.setText(
					getResources().getString(R.string.settings_aler_phone_number, "+" + e164Number));
		} else if (modeOfUse == RequestState.PASSWORD_LOGIN) {
			content.setText(getResources().getString(R.string.signin_error_with_libphonenumer));
			description.setText(
					getResources().getString(R.string.settings_aler_phone_number, phoneNumber));
		} else {
			if (isValid) {
				content.setText(getResources().getString(R.string.signup_newuser_signup_text));
				description.setText(getResources().getString(R.string.settings_aler_phone_number,
						"+" + e164Number));

			} else {
				content.setText(getResources()
						.getString(R.string.signup_newuser_signup_text_possible_number));
				description.setText(getResources().getString(R.string.settings_aler_phone_number,
						"+" + e164Number));
			}
		}

		builder.setView(layout);
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.settings_account_password_save,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						passwordEdit.setText("");
						alertDialog.cancel();
						alertDialog.dismiss();
						phoneEditText.requestFocus();
						Selection.setSelection(phoneEditText.getText(),
								phoneEditText.getText().toString().length());
					}
				});
		builder.setPositiveButton(R.string.settings_missedcall_alert_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (modeOfUse != RequestState.PHONE_ENTRY) {
							if (!validatePassword(password)) {
								return;
							}
						}
						if (modeOfUse != RequestState.PASSWORD_LOGIN) {
							saveCountryAndPhone();
							UserBean userBean = buildUserBean(e164Number, password, true);
							if (userBean == null) {
								if (Engine.loggingEnabled) {
									WelravoApp.getLogger().error("onClick() : error in password length");
								}
								return;
							}
							startSmsValidation(1);
							ServerResult result = Engine.getInstance().signInUser(userBean, modeOfUse);
							trackScreen("KA_Signup_screen");
							if (result == null) {
								if (Engine.loggingEnabled) {
									WelravoApp.getLogger().error("onClick() : null engine response registerUser.");
								}
							} else if (checkResponse(result.responseCode)) {
								Engine.getInstance().getUiStateMachine().nextState2(WelravoActivity.this,
										13, true, 0);
							}
						} else {
							signInWithPassword();
						}
						alertDialog.cancel();
						alertDialog.dismiss();
					}
				});
		alertDialog = builder.create();
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}

	protected void setErrorText(TextView text, String errorMessage) {
		text.setText(errorMessage);
		text.setVisibility(View.VISIBLE);
	}

	/**
	 * anniversaryLong is the 13-year cutoff, so age > maxAge reduces to the birthday being earlier
	 * than the cutoff; a birthday equal to it fails the strict comparison, and a future birthday
	 * gets its own toast.
	 */
	protected boolean isBirthdayValid(long birthdayLong, long anniversaryLong) {
		boolean isValid = false;
		Date currentDate = new Date();
		long maxAge = currentDate.getTime() - anniversaryLong;
		long age = currentDate.getTime() - birthdayLong;

		if (currentDate.getTime() < birthdayLong) {
			showToast(getString(R.string.dob_future_date), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
		} else if (age > maxAge) {
			isValid = true;
		} else {
			showToast(getString(R.string.dob_not_valid), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
		}
		return isValid;
	}

	/**
	 * Fills countryCode from the first list entry with a matching ISD code when it is still empty,
	 * and adds the password only outside phone-entry mode.
	 */
	private UserBean buildUserBean(String number, String pwd, boolean isSignup) {
		UserBean userBean = new UserBean();
		if (countryList != null && TextUtils.isEmpty(countryCode)) {
			for (int i = 0; i < countryList.size(); i++) {
				CountryBean cBean = (CountryBean) countryList.get(i);
				if (isdCode.equalsIgnoreCase(cBean.getCountryISDCode())) {
					countryCode = cBean.getCountryCode();
					break;
				}
			}
		}
		userBean.setPhoneNumber(number);
		if (modeOfUse != RequestState.PHONE_ENTRY) {
			userBean.setPwd(pwd);
		}

		userBean.setCountry_code(countryCode);
		return userBean;
	}

	/**
	 * Picks the next screen from the voicemail flags for the full phone number, after reporting
	 * analytics. If voicemail is active, a returning user who has voicemail enabled goes straight
	 * on with voicemail marked pending, and anyone else sees the activation screen. If it is not
	 * active, the second flag opens onboarding; otherwise the flow goes on with voicemail pending.
	 */
	private void handleVoiceMailInfo(VoiceMailInfo voicemailInfo) {
		Common.onboardingStep = 0;
		boolean[] flags = Common
				.getCountryVoicemailFlags(Engine.getInstance().getConfigurationReader().getFullPhoneNumber());
		boolean is_active = flags[0];
		sendAnalytics(is_active);
		if (is_active) {
			if (!Common.isNewUser && Engine.getInstance().getConfigurationReader().isVoicemailEnabled()) {
				navigateToNextScreen();
				Engine.getInstance().getConfigurationReader().setVoicemailPending(true);
			} else {
				Intent intent = new Intent(this, VoiceMailActivatedActivity.class);
				startActivity(intent);
				finish();
			}
		} else {
			if (flags[1]) {
				Intent mintent = Common.getOnboardingIntent(this, Common.isNewUser, false);
				Engine.getInstance().getConfigurationReader().setVoicemailStatus(0);
				startActivity(mintent);
				finish();
			} else {
				navigateToNextScreen();
				Engine.getInstance().getConfigurationReader().setVoicemailPending(true);
			}
		}
	}

	/**
	 * Receives the asynchronous Engine replies; each case acts only when checkResponse accepts
	 * msg.arg1, and msg.obj is cast to the response type of that event.
	 */
	@Override
	public void handleEvent(Message msg) {
		Engine.getInstance().getContactSyncFlag();
		if (Engine.loggingEnabled) {
			WelravoApp.getLogger().info("handleEvent() : WelravoActivity");
			WelravoApp.getLogger().debug("handleEvent() : EventType= " + msg.what);
		}
		switch (msg.what) {
		case 11: // country list
			if (checkResponse(msg.arg1)) {
				if (Engine.loggingEnabled) {
					WelravoApp.getLogger().info("handleEvent() : LISTCOUNTRIES : country iso : "
							+ Engine.getInstance().getConfigurationReader().getCountryIso());
				}
				// The ISD code is taken from the configuration, and every list entry with that
				// code updates the name and flag, so with duplicates the last match wins.
				isdCode = Engine.getInstance().getConfigurationReader().getCountryIsdCode();
				if (!TextUtils.isEmpty(isdCode)) {
					countryCodeText.setText(getResources().getString(R.string.sign_up_plus_symbol) + isdCode);
				}
				ListResult listResult = Engine.getInstance().getRegistrationModel().getCountryList(0);
				if (listResult != null) {
					if (Engine.loggingEnabled) {
						WelravoApp.getLogger().info("handleEvent() : ");
					}
					if (listResult.items != null && listResult.items.size() > 0) {
						countryList = listResult.items;

						for (int j = 0; j < countryList.size(); j++) {
							CountryBean cBean = (CountryBean) countryList.get(j);
							if (cBean != null && isdCode.equalsIgnoreCase(cBean.getCountryISDCode())) {
								countryName = cBean.getCountryName();
								try {
									Common.setIconByName(cBean.getCountryCode(), flagImage);
									countryCodeText.setText(
											getResources().getString(R.string.sign_up_plus_symbol)
													+ isdCode);

								} catch (NumberFormatException e) {
									if (Engine.loggingEnabled) {
										WelravoApp.getLogger().error(
												"handleEvent() : caught NumberFormatException");
									}
								}
							}
						}
					}
				}
			}
			break;
		case 15: // activation code generated
			if (checkResponse(msg.arg1)) {
				// The request time is reset on the same clock the resend check uses, and the boxes
				// are cleared for the new code.
				Engine.getInstance().getConfigurationReader().setCodeRequestTime(SystemClock.elapsedRealtime());
				verificationState = 3;
				Engine.getInstance().getConfigurationReader().getCodeRequestTime();
				showToast(getString(R.string.call_success), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 1);
				codeDigit1.setText("");
				codeDigit2.setText("");
				codeDigit3.setText("");
				codeDigit4.setText("");
				if (Engine.loggingEnabled) {
					WelravoApp.getLogger().info("handleEvent() : GenerateCodeResponse= " + msg.arg1);
				}
			}
			break;

		case 1: // verify user
			if (Engine.loggingEnabled) {
				WelravoApp.getLogger().info("handleEvent() : case verifyUser");
			}
			// On ok the password is stored and the flow routes onward; on error the message is
			// shown and the kept password dropped, and error 94 instead shows a toast and steps
			// back a screen via onBackPressed.
			if (checkResponse(msg.arg1)) {
				VerifyUserResponse verifyUserResponse = (VerifyUserResponse) msg.obj;
				if (verifyUserResponse.getStatus().equals("ok")) {
					if (Engine.loggingEnabled) {
						WelravoApp.getLogger().debug("handleEvent() : VERIFYUSER");
					}
					TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					sendSmsValidationEvent(verifyingUser, tManager);
					String toast_msg = getResources()
							.getString(R.string.validation_success);
					showToast(toast_msg, Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
					Engine.getInstance().getConfigurationReader().setLoggedInPassword(loggedInPassword);
					Common.updateSimOperatorList(getApplicationContext());
					handleVoiceMailInfo(verifyUserResponse.getVoicemail_info());
				} else if ("error".equalsIgnoreCase(verifyUserResponse.getStatus())) {
					if (Engine.loggingEnabled) {
						WelravoApp.getLogger().error(
								"handleEvent() : verifyUser : status is error : " + verifyUserResponse.getError_reason());
					}
					String errorText = errorMessage(verifyUserResponse.getError_code());
					codeErrorText.setText("*" + errorText);
					codeErrorText.setVisibility(View.VISIBLE);
					loggedInPassword = "";
					if (verifyUserResponse.getErr_code() == 94) {
						codeErrorText.setText("");
						codeErrorText.setVisibility(View.GONE);
						showToast(getResources().getString(R.string.error_code_94),
								Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 1);
						onBackPressed();
					}
				}
			}
			break;
		case 0: { // sign up
			if (Engine.loggingEnabled) {
				WelravoApp.getLogger().info("handleEvent() : case signUp");
			}
			boolean responseResult = checkResponse(msg.arg1);
			if (Engine.loggingEnabled) {
				WelravoApp.getLogger().debug("handleEvent() : case signUp Response Result :" + responseResult);
			}
			// An ok reply with an edited phone number goes to code entry; other ok replies route
			// onward. Error 33 asks whether to sign in instead, and any other error is shown under
			// the number.
			if (responseResult) {
				RegisterUserResponse registerUserResponse = (RegisterUserResponse) msg.obj;
				if (registerUserResponse.getStatus().equals("ok")) {
					if (registerUserResponse.isPhone_num_edited()) {
						hideKeyboard();
						resetAfterCodeSent();
					} else {
						verificationState = 4;
						handleVoiceMailInfo(registerUserResponse.getVoicemail_info());

					}
				} else if (33 == registerUserResponse.getError_code()) {
					AlertDialog.Builder builder = createAlertBuilder();
					builder.setTitle(getResources()
							.getString(R.string.signup_existing_user_alert_title));
					LayoutInflater inflater = (LayoutInflater) getApplicationContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.service_enable_confirmation,
							null);
					TextView description = layout
							.findViewById(R.id.service_alert_phone_number);
					description.setText(getResources().getString(
							R.string.settings_aler_phone_number, "+" + e164Number));
					TextView content = layout.findViewById(R.id.service_alert_content);
					content.setText(getResources()
							.getString(R.string.signup_already_signup_text));
					builder.setView(layout);
					builder.setCancelable(false);
					builder.setNegativeButton(R.string.no_small, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							passwordEdit.setText("");
							alertDialog.cancel();
							alertDialog.dismiss();
						}
					});
					builder.setPositiveButton(R.string.yes_small, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							onSignInClicked();
							alertDialog.cancel();
							alertDialog.dismiss();
						}
					});

					alertDialog = builder.create();
					if (!alertDialog.isShowing()) {
						alertDialog.show();
					}
				} else if (registerUserResponse.getStatus().equals("error")) {
					String errorText = errorMessage(registerUserResponse.getError_code());
					setErrorText(phoneErrorText, "*" + errorText);
				}

			} else {
				if (Engine.loggingEnabled) {
					WelravoApp.getLogger().debug("handleEvent() : case signUp Response Result :");
				}
				showToast(getResources().getString(R.string.net_not_available),
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
			}
			break;
		}
		case 150: // sign in by phone number
			// Dispatches on the server's action: pwd_set asks for the password, set_primary_pwd
			// shows the set-password prompt, otp_sent starts code entry, and an empty action
			// routes onward. Error 86 shows the masked primary number.
			if (checkResponse(msg.arg1)) {
				NewSignInResponse obj = (NewSignInResponse) msg.obj;
				if (obj.getStatus().equalsIgnoreCase("ok")) {
					Common.isNewUser = obj.isNew_user();
					String action = obj.getAction();
					if (action.equals("pwd_set")) {
						modeOfUse = RequestState.PASSWORD_LOGIN;
						updateModeViews();

					} else if (action.equals("set_primary_pwd")) {
						showConfirmationDialog(1);
					} else if (action.equals("otp_sent")) {

						saveCountryAndPhone();
						UserBean userBean = buildUserBean(e164Number, password, true);
						if (userBean == null) {
							if (Engine.loggingEnabled) {
								WelravoApp.getLogger().error("onClick() : error in password length");
							}
							return;
						}
						// Wall-clock time here, used only for the SMS latency, not for the resend
						// check.
						codeRequestTime = System.currentTimeMillis();
						startSmsValidation(1);
						resetAfterCodeSent();
						logAnalyticsEvent("Validation Code Requested", isdCode, e164Number);
					} else if (TextUtils.isEmpty(action)) {
						verificationState = 4;
						handleVoiceMailInfo(obj.getVoicemail_info());
						Common.parseVoiceMailInfoBeans(obj.getVoicemails_info());
					}
				} else {
					if (Engine.loggingEnabled) {
						WelravoApp.getLogger().info("handleEvent() : JOIN USER status error " + obj.getStatus());
					}
					if (86 == obj.getErr_code()) {
						String primary_phone_mask = obj.getPrimary_phone_mask();
						String toastMessage = getResources().getString(R.string.error_code_86)
								+ " " + primary_phone_mask;
						this.firstErrorText.setText(toastMessage);
						this.firstErrorText.setVisibility(View.VISIBLE);
					}

				}
			}
			break;
		case 2: // sign in
			if (Engine.loggingEnabled) {
				WelravoApp.getLogger().info("handleEvent() : case signIn");
			}
			// On ok the password is stored, the pending login cleared and the local number saved
			// before routing. On error the message is shown, and error 41 in SIGN_UP mode restarts
			// the screen in PASSWORD_LOGIN with the error flag set. A reply rejected by
			// checkResponse puts the number back in the field.
			if (checkResponse(msg.arg1)) {
				SignInResponse signInResponse = (SignInResponse) msg.obj;
				if (signInResponse.getStatus().equals("ok")) {
					if (Engine.loggingEnabled) {
						WelravoApp.getLogger().debug("handleEvent() : VERIFYUSER");
					}
					Engine.getInstance().getConfigurationReader().setLoggedInPassword(loggedInPassword);
					Engine.getInstance().getRegistrationModel().savePendingLogin("", -1);
					stripCountryPrefix(phoneSource, e164Number);
					Common.updateSimOperatorList(getApplicationContext());
					verificationState = 5;
					handleVoiceMailInfo(signInResponse.getVoicemail_info());

				} else if (signInResponse.getStatus().equals("error")) {
					String errorText = errorMessage(signInResponse.getError_code());
					if (86 == signInResponse.getErr_code()) {
						// the masked primary number is given in square brackets
						String rawText = signInResponse.getError_reason();
						int indexStart = rawText.indexOf("[");
						int indexEnd = rawText.indexOf("]");
						// For a reason such as "... [**1234]" the text between the first brackets,
						// "**1234", is appended to the message.
						String trimmedPhone = rawText.substring(indexStart + 1, indexEnd);
						errorText = errorText + " " + trimmedPhone;
					}
					this.firstErrorText.setText(errorText);
					this.firstErrorText.setVisibility(View.VISIBLE);
					if (41 == signInResponse.getError_code() && modeOfUse == RequestState.SIGN_UP) {
						Intent intent = new Intent(getApplicationContext(), WelravoActivity.class);
						intent.putExtra("MODE_OF_USE", RequestState.PASSWORD_LOGIN);
						intent.putExtra(errorExtraKey, 1);
						Engine.getInstance().getRegistrationModel().savePendingLogin(e164Number, phoneSource);
						finish();
						startActivity(intent);
					}
					loggedInPassword = "";
					passwordEdit.setText("");
					Selection.setSelection(phoneEditText.getText(),
							phoneEditText.getText().toString().length());
				}
			} else {
				phoneEditText.setText(phoneNumber);
				Selection.setSelection(phoneEditText.getText(),
						phoneEditText.getText().toString().length());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the event with country code, number and a YES or NO sign-up flag; any exception is
	 * swallowed so analytics cannot interrupt the flow.
	 */
	private void logAnalyticsEvent(String tag, String countryCode, String number) {
		try {
			JSONObject prop = new JSONObject();
			prop.put("Country code", countryCode);
			prop.put("Phone number", number);
			if (Common.isNewUser) {
				prop.put("Sign Up", "YES");
			} else {
				prop.put("Sign Up", "NO");
			}
			Common.trackUserProperties(tag, prop, this);
			Common.markPendingFlag();
		} catch (Exception e) {

		}
	}

	/**
	 * Only writes a log line; neither parameter is read.
	 */
	private void sendSmsValidationEvent(boolean isSelfSmsValidation, TelephonyManager tManager) {
		if (Engine.loggingEnabled) {
			WelravoApp.getLogger().info("invokeAnalytics:: createEvent :: sms validation");
		}
	}

	/**
	 * Reads indexes 0 to 6 of permissions, and of permissionsGranted only as far as it has
	 * entries. It returns those of the first seven permissions whose state in the
	 * handler's map is -1.
	 */
	private ArrayList<String> getDeniedPermissions(Activity activity, String[] permissionsRequested,
			int[] permissionsGranted) {
		// Entries missing from the handler's state map are skipped by the null check; only an
		// explicit -1 lists a permission.
		ArrayList<String> holdingStorageList = new ArrayList<String>();

		String[] checkedPermissions = new String[7];
		int[] checkedPermissionsGranted = new int[7];
		for (int i = 0; i < 7; i++) {
			if (Engine.loggingEnabled && i < permissionsGranted.length) {
				Log.d(logTag, "Permissions Denied -----> " + permissions[i] + "   " + permissionsGranted[i]);
			}
			checkedPermissions[i] = permissions[i];
			if (i < permissionsGranted.length) {
				checkedPermissionsGranted[i] = permissionsGranted[i];
			}
		}

		HashMap<String, Integer> permissionStateMap = RuntimePermissionHandler
				.getPermissionStates(activity, permissionsRequested, permissionsGranted);

		for (int i = 0; i < checkedPermissions.length; i++) {
			String prm = checkedPermissions[i];
			if (null != permissionStateMap.get(prm) && permissionStateMap.get(prm).intValue() == -1) {
				holdingStorageList.add(prm);
			}
		}

		return holdingStorageList;
	}
}
