/*
 * Runs the account-settings screen: it shows the primary number, lists linked secondary numbers,
 * and handles password set or change, credits, blocked contacts, sign-out and a code-entry view
 * for verifying numbers. Linking a number goes showLinkNumberDialog, loadCountries, a confirm
 * dialog, openRoamingFlow, then event 143 in handleEvent, then showCodeEntry, then the typed or
 * SMS-filled code goes through rateUs, and a second 143 event arrives. Each request 143 sets
 * pendingAction, and handleEvent reads it to decide what the response means. Numbers added locally
 * are kept in the pending-contacts JSON until the server list holds them, and loadContactNumbers
 * merges both lists.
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
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.welravo.instavoice.adapter.GroupMembersListAdapter2;
import com.welravo.instavoice.adapter.GroupMembersListAdapter3;
import com.welravo.instavoice.adapter.CountryListAdapter;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.SmsBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.beans.UserContactNumbersBean;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.respbeans.ManageUserContactsResponse;
import com.welravo.instavoice.respbeans.UpdateProfileResponse;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.constants.RequestState;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.instavoice.utility.PhoneNumberFormattingWatcher;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.MixpanelHelper;
import com.welravo.instavoice.views.IndexableListView;
import com.welravo.instavoice.views.SingleLineTextView;
import com.welravo.reachme.utils.AppConfig;
import app.logging.FileLogger;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserAccountSettings is menu block , deals with information put up for managing the account
 */
public class UserAccountSettings extends BaseActivity implements View.OnKeyListener {

	private LinearLayout uploadLayout = null, resendLayout = null;

	private Button changePasswordButton = null, cancelPasswordButton = null;

	private TextView uploadTitleText = null, passwordTitleText = null;

	private EditText oldPasswordField = null, newPasswordField = null, confirmPasswordField = null;

	private View.OnClickListener itemClickListener = null;

	private String newPassword = null;

	private TextView disconnectText = null;

	private ImageView creditsInfoIcon = null;

	private ViewGroup creditsLayout;

	private LinearLayout leftButtonLayout = null;

	private TextView settingsTitleText, phoneNumberText, settingsPhoneNumberText, blockedContactsText;

	private ArrayList<BaseBean> countryList = null;

	private String countryName = "", selectedPrimaryNumber;

	private String countryCode = null;

	private static String countryIsdCode = "";

	private ImageView addNumberIcon = null, flagImage, countryDropdownIcon;

	private LinearLayout addNumberLayout = null;

	private TextView countryNameText = null, countryCodeText = null, resendCodeText, resendSmsText,
			creditsText, changeNumberText;

	private CountryListAdapter countryAdapter = null;

	private Dialog linkNumberDialog = null, changePrimaryDialog = null;

	private Dialog countryDialog = null;

	private IndexableListView countryListView = null;

	private AdapterView.OnItemClickListener countryItemClickListener = null;

	private EditText phoneNumberInput = null, codeField1, codeField2, codeField3, codeField4, smsCodeField1,
			smsCodeField2, smsCodeField3, smsCodeField4;

	private ListView linkedNumbersListView;

	private String contactsJson = null;

	private Button sendButton, cancelButton, enterCodeButton;

	private SingleLineTextView helpButton;

	private LinearLayout settingsLayout = null, codeValidationLayout = null;

	private CountDownTimer resendTimer = null;

	private Chronometer resendTimerChronometer = null;

	/**
	 * pendingAction records the last contact request sent with engine event 143: "a" add, "r"
	 * request code, "v" verify, "d" delete, "u" set primary, "obd" call with the PIN. It stays
	 * null until the first such request. pendingNumber is the number the code-entry view is
	 * verifying.
	 */
	private String pendingAction = null, pendingNumber;

	private ArrayList<UserContactNumbersBean> contactNumbers = null;

	private int maxPhoneLength, minPhoneLength;

	/**
	 * Replaced in setupViews by the configured resend delay plus one second. It is used both as
	 * the countdown length and as the gap the resend click must wait after the stored code request
	 * time.
	 */
	private long resendDelayMillis = 30 * 1000l; // 30 seconds

	/**
	 * isLinkLimitReached refuses new links once this many linked numbers are verified. Unverified
	 * or pending numbers do not count.
	 */
	private static int maxLinkedNumbers = 10;

	Dialog changePasswordDialog = null;

	private TextView passwordHeadingText;

	/**
	 * primaryNumberChoice holds the number picked in the change-primary dialog and is reset to ""
	 * on cancel. newContactNumber is the E.164 form of the number being added; handleEvent clears
	 * it after its add response has been handled.
	 */
	private String primaryNumberChoice = "", newContactNumber;

	/**
	 * Keeps what was typed in the link dialog, so showLinkNumberDialog can put it back when the
	 * dialog is rebuilt. The add-confirm dialog's positive button resets it to null.
	 */
	String typedNumber = null;

	private TextView codeErrorText, enterCodePhoneText;

	String previousCountryName = null;

	/**
	 * Decides whether changePassword requires the old password and which title the dialog shows.
	 * It is read from the stored password in showPasswordDialog and set to true after a successful
	 * profile update.
	 */
	private boolean hasPassword = false;
	/**
	 * Set only after the SMS permission is granted and the receiver is registered; onPause
	 * unregisters only when it is set.
	 */
	private boolean smsReceiverRegistered = false;
	/**
	 * Shared between isAlreadyLinked, which fills it from the pending-contacts JSON, and
	 * handleEvent, which appends the new number to it and writes it back.
	 */
	JSONArray contactsArray;
	/**
	 * Passed to the sign-up event after verification: 1 after a code was requested by SMS, 3 after
	 * a call was requested.
	 */
	int resultCode = 0;
	/**
	 * codeSentTime is set when an add request is sent. codeElapsedMillis is filled only when the
	 * SMS receiver fills the fields, and stays -1 when the code was typed.
	 */
	private long codeSentTime = 0, codeElapsedMillis = -1;
	private boolean codeAutoFilled = false;
	/**
	 * Cleared after a call request; showCodeEntry then discards the running timer before it starts
	 * a new one.
	 */
	private boolean resendAllowed = true;

	// Fills the code fields from an incoming verification SMS and submits the code
	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a message body whose extracted number has exactly four characters is used. For
			// example, "1234" puts 1, 2, 3 and 4 into the four fields. Other messages are ignored.
			SmsBean smsBean = Common.readSmsFromBundle(intent.getExtras());
			if (smsBean != null) {
				String codeNumber = Common.extractNumber(smsBean.body);
				if (!TextUtils.isEmpty(codeNumber) && codeNumber.length() == 4) {
					codeElapsedMillis = System.currentTimeMillis() - codeSentTime;
					codeAutoFilled = true;
					smsCodeField1.setText(codeNumber.substring(0, 1));
					smsCodeField2.setText(codeNumber.substring(1, 2));
					smsCodeField3.setText(codeNumber.substring(2, 3));
					smsCodeField4.setText(codeNumber.substring(3, 4));
					hideKeyboardFor(smsCodeField1);
					// The fields just filled are the same views readEnteredCode reads, so the code
					// is submitted at once with operation "v".
					rateUs();
				}
			}
		}
	};

	/**
	 * Checks run in a fixed order and the first failure shows its toast and stops: empty fields,
	 * old password mismatch (only when a password exists), length bounds, confirmation mismatch,
	 * all spaces, then a leading or trailing space. Length is checked on the raw text first and on
	 * the trimmed text last. If the minimum were 6, "  abc  " passes the raw check at 7 characters
	 * but trims to 3, so it falls through to the final else.
	 */
	private void changePassword() {
		String oldPassword = oldPasswordField.getText().toString();
		newPassword = newPasswordField.getText().toString();
		String confirmPassword = confirmPasswordField.getText().toString();
		if (((hasPassword && TextUtils.isEmpty(oldPassword))) || TextUtils.isEmpty(newPassword)
				|| TextUtils.isEmpty(confirmPassword)) {
			showToast(getString(R.string.field_is_empty), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
		} else {
			if (hasPassword && !oldPassword.equals(Engine.getInstance().getConfigurationReader().getPassword())) {
				showToast(getString(R.string.old_pwd_not_matched), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
			} else if (newPassword.length() < WelravoActivity.minPasswordLength) {

				showToast(getResources().getString(R.string.pwd_min_limit), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);

			} else if (newPassword.length() > WelravoActivity.maxPasswordLength) {

				showToast(getResources().getString(R.string.pwd_max_limit), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);

			} else if (!newPassword.equals(confirmPassword)) {
				showToast(getString(R.string.pwd_not_match), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
			} else if (newPassword.trim().length() == 0 || confirmPassword.trim().length() == 0) {

				showToast(getResources().getString(R.string.pwd_cannot_be_all_spaces), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);

			} else if ((newPassword.trim().length()) >= WelravoActivity.minPasswordLength
					&& (confirmPassword.trim().length()) >= WelravoActivity.minPasswordLength) {
				if (" ".equals(newPassword.substring(0, 1))
						|| " ".equals(newPassword.substring(newPassword.length() - 1, newPassword.length()))) {
					showToast(getResources().getString(R.string.pwd_leading_spaces), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
				} else {
					// The update result comes back as event 8. handleEvent stores newPassword
					// locally only on an "ok" status, so nothing is saved here.
					UserBean userBean = new UserBean();
					userBean.setPwd(newPassword);
					Engine.getInstance().getConfigurationReader().clientId = Engine.getInstance().getConfigurationReader().getPrimaryNumber();
					Engine.getInstance().getConfigurationReader().lastUpdate = Engine.getInstance().getConfigurationReader().getLastUpdate();
					// The two-argument call with true is used only when no password exists yet,
					// which makes this a first-time set rather than a change.
					if (hasPassword) {
						Engine.getInstance().updateProfile(userBean);
					} else {
						Engine.getInstance().updateProfile(userBean, true);
					}
					oldPasswordField.setText("");
					newPasswordField.setText("");
					confirmPasswordField.setText("");
					hideKeyboardFor(oldPasswordField);
					// The fields are cleared before dismissing so the next dialog starts empty.
					changePasswordDialog.dismiss();
					return;
				}
			} else {
				showToast(getResources().getString(R.string.pwd_leading_spaces), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
			}
		}
	}

	private void showChangePasswordDialog() {
		// A fresh dialog is built on each open, and the field references are rebound to it. The
		// dialog cannot be cancelled, so only its two buttons close it.
		changePasswordDialog = new Dialog(this);
		changePasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		changePasswordDialog.setContentView(R.layout.useraccounts_change_password);
		changePasswordDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		changePasswordDialog.setCancelable(false);
		changePasswordDialog.show();

		LinearLayout isPasswordView = changePasswordDialog
				.findViewById(R.id.useraccounts_dialog_change_password_oldpass_ll);

		passwordHeadingText = changePasswordDialog.findViewById(R.id.useraccounts_dialog_change_password_heading);
		changePasswordButton = changePasswordDialog.findViewById(R.id.useraccounts_dialog_change_password_change);
		cancelPasswordButton = changePasswordDialog.findViewById(R.id.useraccounts_dialog_change_password_cancel);
		oldPasswordField = changePasswordDialog.findViewById(R.id.useraccounts_dialog_change_password_oldpass);
		newPasswordField = changePasswordDialog.findViewById(R.id.useraccounts_dialog_change_password_newpass);
		confirmPasswordField = changePasswordDialog.findViewById(R.id.useraccounts_dialog_change_password_confirmpass);
		// Without a stored password the old-password row is hidden and focus starts on the
		// new-password field. changePassword likewise skips the old-password checks in that case.
		if (hasPassword) {
			isPasswordView.setVisibility(View.VISIBLE);
			oldPasswordField.requestFocus();
			passwordHeadingText.setText(getString(R.string.change_passs_title));
			changePasswordButton.setText(getString(R.string.settings_account_password_description));
		} else {
			isPasswordView.setVisibility(View.GONE);
			passwordHeadingText.setText(getString(R.string.set_pswd_tittle));
			newPasswordField.requestFocus();
			changePasswordButton.setText(getString(R.string.set_pswd));
		}

		cancelPasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				oldPasswordField.setText("");
				newPasswordField.setText("");
				confirmPasswordField.setText("");
				hideKeyboardFor(oldPasswordField);
				changePasswordDialog.dismiss();
			}
		});
		changePasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changePassword();
			}
		});

	}

	private void openAboutApp() {
		// The listener flips a row's tick between the "grey" and "green" tags. Green stores the
		// row's number in selectedPrimaryNumber, and grey clears it to "".
		new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				ImageView listTickView = view.findViewById(R.id.change_primary_list_tick);
				TextView mobileNumberText = view.findViewById(R.id.change_primary_list_mobilenumber);
				if (((String) listTickView.getTag()).equalsIgnoreCase("grey")) {
					listTickView.setTag("green");
					listTickView.setImageResource(R.drawable.tick_green_invite);
					selectedPrimaryNumber = mobileNumberText.getText().toString();
				} else if (((String) listTickView.getTag()).equalsIgnoreCase("green")) {
					listTickView.setTag("grey");
					listTickView.setImageResource(0);
					selectedPrimaryNumber = "";
				}

			}
		};

	}

	private void openZambiaActivation() {

	}

	private void buildCountryItemListener() {
		// The click position indexes countryList directly, so the adapter must show countryList in
		// the same order.
		countryItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().verbose("onPurchaseButtonClick() : Inside ");
				}
				CountryBean bean = (CountryBean) countryList.get(arg2);
				countryDialog.dismiss();

				if (bean != null) {

					// The old formatter is removed before a new one is added, so only one
					// formatting watcher is ever attached to the number field.
					if (phoneTextWatcher != null) {
						phoneNumberInput.removeTextChangedListener(phoneTextWatcher);
						phoneTextWatcher = null;
					}

					countryCode = bean.getCountryCode();
					countryIsdCode = bean.getCountryISDCode();
					maxPhoneLength = bean.getCountryMaxPhoneNumLength();
					minPhoneLength = bean.getCountryMinPhoneNumLength();
					previousCountryName = countryNameText.getText().toString();
					countryName = bean.getCountryName();
					if (!TextUtils.isEmpty(countryIsdCode)) {

						try {
							Common.setIconByName(countryCode, flagImage);
							// The typed number is cleared only when the country really changed;
							// picking the same country keeps it.
							if (!previousCountryName.equals(countryName))
								phoneNumberInput.setText("");

							countryNameText.setText(countryName);
							countryCodeText.setText(UserAccountSettings.this.getResources().getString(
									R.string.sign_up_plus_symbol)
									+ countryIsdCode);
							phoneTextWatcher = new PhoneNumberFormattingWatcher(countryIsdCode, countryIsdCode);

							phoneNumberInput.addTextChangedListener(phoneTextWatcher);

						} catch (NumberFormatException ne) {
							if (Engine.loggingEnabled) {
								WelravoApp.getAppCore().error("onPurchaseButtonClick() : caught NumberFormatException");
							}
						}
					}
				}

			}
		};

		// loadCountries calls this before any list exists. The real attachment happens when the
		// country click handler builds a new list view and calls this again.
		if (null != countryListView) {
			countryListView.setOnItemClickListener(countryItemClickListener);
		}

	}

	private void buildItemClickListener() {
		// One listener serves every clickable view on the screen and the rows of the
		// linked-numbers list, routing by view id. The views it is attached to below must already
		// be found, which is why setupViews calls showPasswordDialog first.
		itemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.setting_ll_left_btn:
					onBackPressed();
					break;
				case R.id.delete_secondary_number:
					AlertDialog.Builder builder = createAlertBuilder();
					builder.setMessage(R.string.settings_accounts_delete_confirmation)
							.setCancelable(false)
							.setNegativeButton(R.string.dialog_negative_button, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {

								}
							})
							.setPositiveButton(R.string.settings_accounts_proceed,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {

											ServiceRequest request = new ServiceRequest();
											// The row adapter tags each delete button with its
											// position in contactNumbers. The request removes that
											// number with operation "d".
											int position = (Integer) view.getTag();
											request.contact = contactNumbers.get(position).contactNumber;
											request.contactType = "p";
											request.operation = "d";
											request.setAsPrimary = false;
											Engine.getInstance().addEngineEvent(1, 143, request);

											UserAccountSettings.this.showProgress(getResources().getString(R.string.settings_accounts_delete));
											pendingAction = "d";
										}
									});
					builder.create().show();
					break;
				case R.id.setting_main_view_account_disconnect:

					AlertDialog.Builder signOutAlert = createAlertBuilder();
					signOutAlert.setTitle(R.string.sign_out_confirmation);
					signOutAlert.setMessage(R.string.settings_signout_des).setCancelable(false)
							.setPositiveButton(R.string.settings_account_disconnect_description, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Local sign-out state is reset here: the first-sync flag,
									// chat cache, UI state and auth token. handleEvent case 17
									// later dismisses the progress, deletes user files and opens
									// the login screen.
									Common.requestGetAccountsPermission(Engine.getInstance().getConfigurationReader().getLoginId(),
											UserAccountSettings.this.getApplicationContext());
									SharedPreferences settings = getApplicationContext().getSharedPreferences(ConfigurationReader.dbName,
											MODE_PRIVATE);
									SharedPreferences.Editor editor = settings.edit();
									editor.putBoolean(ConfigurationReader.firstSyncDoneKey, false);
									AppConfig.setLastProxyConfig(true);
									editor.commit();
									Engine.getInstance().getChatMessageController().clearCache();
									Engine.getInstance().getUiStateMachine().setState(-1);
									Engine.getInstance().getConfigurationReader().setAuthToken(null);
									Engine.getInstance().signOutUser();
									UserAccountSettings.this.showProgress(getResources().getString(R.string.settings_dialog_signout));
								}
							});
					signOutAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

						}
					});

					signOutAlert.create().show();
					break;
				case R.id.setting_account_view_password_title:
					showChangePasswordDialog();
					showKeyboard();
					break;
				case R.id.setting_credits_info:
					AlertDialog.Builder alertDialogBuilder = createAlertBuilder();
					alertDialogBuilder
							.setMessage(R.string.iv_credits_desc)
							.setCancelable(false)
							.setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {

								}
							});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					alertDialog.show();
					break;
				case R.id.user_account_setting_resend_code_wraper:
				case R.id.user_account_setting_resend_code_text:
					// The request is sent only after the stored code request time plus the resend
					// delay has passed. With a request at time t and a delay of 31 s, clicks
					// before t + 31 s do nothing. On success handleEvent sets resultCode to 3 and
					// reopens the code view.
					if ((Engine.getInstance().getConfigurationReader().getCodeRequestTime() + resendDelayMillis) < System
							.currentTimeMillis()) {
						resendLayout.setClickable(false);
						if (resendTimer != null)
							resendTimer.start();
						ServiceRequest request = new ServiceRequest();
						request.contact = pendingNumber;
						request.contactType = "p";
						request.operation = "r";
						request.sendPinByObd = true;
						Engine.getInstance().addEngineEvent(1, 143, request);

						pendingAction = "obd";
						resendAllowed = false;
						showToast(getResources().getString(R.string.request_call),
								Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
					}
					break;
				case R.id.verify_secondary_number:

					// No request is sent here. The view switches to code entry for an
					// already-listed number, and the later code submission sends operation "v" for
					// pendingNumber.
					if (isLinkLimitReached()) {
						return;
					}

					settingsLayout.setVisibility(View.GONE);
					codeField1.setText("");
					codeField2.setText("");
					codeField3.setText("");
					codeField4.setText("");
					codeValidationLayout.setVisibility(View.VISIBLE);

					startResendTimer();
					int position = (Integer) view.getTag();
					pendingNumber = contactNumbers.get(position).contactNumber;
					enterCodePhoneText.setText(Common.normalizePhoneNumber(UserAccountSettings.this, pendingNumber, pendingNumber));
					pendingAction = "r";

					break;

				case R.id.user_account_setting_btn_entercode:
					// The code is submitted through the same path the SMS receiver uses.
					hideKeyboardFor(codeField1);
					rateUs();
					break;
				case R.id.setting_account_changenumber:
					Intent intent = new Intent(UserAccountSettings.this, ChangePrimaryActivity.class);
					startActivityForResult(intent, 123);
					break;
				case R.id.setting_help_btn:
					openSupportChat();
					break;
				case R.id.setting_account_tv_showblockedcontcts: {
					Intent blockedIntent = new Intent(UserAccountSettings.this, BlockedContactsActivity.class);
					startActivity(blockedIntent);
					break;
				}

				case R.id.setting_link_new_mobile_number_ll:
				case R.id.setting_link_new_number_btn:
					if (!isLinkLimitReached())
						showLinkNumberDialog();
					break;
				case R.id.lay_setting_account_view_credits:
					boolean notAvailable = false;
					String clientId = Engine.getInstance().getConfigurationReader().getPrimaryNumber();
					PhoneNumberItem info = Common.getPrimaryPhoneItem(WelravoApp.getAppContext());
					// Credits count as unavailable when the primary number is unsupported or its
					// carrier matches one of three carrier strings. In that case the store opens
					// with child 1 instead of 0, and nothing opens while purchases are disabled.
					if (!Common.isSupported(clientId)
							|| (info.getCarrier()).equalsIgnoreCase(getResources()
									.getString(R.string.unknown_carrier))
							|| (info.getCarrier()).equalsIgnoreCase(getResources()
									.getString(R.string.carrier_not_supported))
							|| (info.getCarrier()).equalsIgnoreCase(getResources()
									.getString(R.string.carrier_not_listed))) {
						notAvailable = true;
					}

					if (Engine.getInstance().getConfigurationReader().isPurchaseEnabled()) {
						int child = 0;
						if (notAvailable) {
							child = 1;
						}

						Intent store = new Intent(UserAccountSettings.this, PurchaseStoreActivity.class);
						store.putExtra("child", child);

						startActivity(store);
					}
					break;

				case R.id.setting_account_et_country_name:
				case R.id.country_name_rl:
				case R.id.setting_account_phone_number_dropdown:
					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().debug("onClick() :country clicked");
					}
					// A new country list view is created on each open, so buildCountryItemListener is
					// called afterwards to attach the item listener to it.
					countryDialog = new Dialog(UserAccountSettings.this);
					AlertDialog.Builder countryBuilder = createAlertBuilder();
					countryListView = new IndexableListView(UserAccountSettings.this);

					countryBuilder.setTitle(UserAccountSettings.this.getResources().getString(R.string.login_select_country_tv));

					countryListView.setFastScrollEnabled(true);
					countryListView.setAdapter(countryAdapter);
					countryBuilder.setView(countryListView);
					countryDialog = countryBuilder.create();
					if (countryDialog != null) {
						countryDialog.show();
					}
					UserAccountSettings.this.buildCountryItemListener();
					break;
				}
			}
		};

		passwordTitleText.setOnClickListener(itemClickListener);
		blockedContactsText.setOnClickListener(itemClickListener);
		disconnectText.setOnClickListener(itemClickListener);
		creditsInfoIcon.setOnClickListener(itemClickListener);
		leftButtonLayout.setOnClickListener(itemClickListener);
		uploadTitleText.setOnClickListener(itemClickListener);
		addNumberIcon.setOnClickListener(itemClickListener);
		addNumberLayout.setOnClickListener(itemClickListener);
		enterCodeButton.setOnClickListener(itemClickListener);
		resendCodeText.setOnClickListener(itemClickListener);
		resendLayout.setOnClickListener(itemClickListener);
		helpButton.setOnClickListener(itemClickListener);
		changeNumberText.setOnClickListener(itemClickListener);
		creditsLayout.setOnClickListener(itemClickListener);
		// The info icon is shown only when purchases are disabled.
		if (Engine.getInstance().getConfigurationReader().isPurchaseEnabled()) {
			creditsInfoIcon.setVisibility(View.GONE);
		} else {
			creditsInfoIcon.setVisibility(View.VISIBLE);
		}
	}

	private void loadCountries() {
		// Reads the country list from the engine, picks the stored country, then binds the country
		// views inside linkNumberDialog. It must therefore run after that dialog's content view is
		// set, as showLinkNumberDialog does.
		ChatListResult engineResponse = Engine.getInstance().getCountries(0);
		if (engineResponse != null) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().debug("initializeCountries() : ");
			}
			if ((engineResponse.baseItems != null) && (engineResponse.baseItems.size() > 0)) {
				countryList = engineResponse.baseItems;

				// A stored country code replaces the field's current value; otherwise the last
				// selected code is kept.
				if (!TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getCountryCode())) {
					countryCode = Engine.getInstance().getConfigurationReader().getCountryCode();
				}
				if (!TextUtils.isEmpty(countryCode)) {
					int s = countryList.size();
					// A linear search matches country codes ignoring case. The first match sets
					// the name, the ISD code and previousCountryName, and ends the search.
					for (int i = 0; i < s; i++) {
						CountryBean bean = (CountryBean) countryList.get(i);
						if (bean != null) {
							if (countryCode.equalsIgnoreCase(bean.getCountryCode())) {
								countryName = bean.getCountryName();
								previousCountryName = countryName;
								countryIsdCode = bean.getCountryISDCode();
								if (countryIsdCode.equalsIgnoreCase(bean.getCountryISDCode())) {
									countryCode = bean.getCountryCode();
								}
								bean.getCountryMaxPhoneNumLength();
								bean.getCountryMinPhoneNumLength();
								break;
							}
						}
					}
				}

				// The dialog views are bound, wired to the shared click listener and given a
				// formatter only when an ISD code was found.
				if (!TextUtils.isEmpty(countryIsdCode)) {
					countryNameText = linkNumberDialog.findViewById(R.id.setting_account_et_country_name);
					countryCodeText = linkNumberDialog.findViewById(R.id.setting_account_tv_countrycode);
					flagImage = linkNumberDialog.findViewById(R.id.setting_account_iv_flag);
					countryDropdownIcon = linkNumberDialog.findViewById(R.id.setting_account_phone_number_dropdown);
					phoneNumberInput = linkNumberDialog.findViewById(R.id.setting_account_et_phone_number);
					RelativeLayout layout = linkNumberDialog.findViewById(R.id.country_name_rl);
					layout.setOnClickListener(itemClickListener);
					Common.setPhoneNumberFilter(phoneNumberInput);
					countryNameText.setOnClickListener(itemClickListener);
					countryDropdownIcon.setOnClickListener(itemClickListener);
					countryNameText.setText(countryName);
					countryCodeText
							.setText(this.getResources().getString(R.string.sign_up_plus_symbol) + countryIsdCode);
					phoneTextWatcher = new PhoneNumberFormattingWatcher(countryIsdCode, countryIsdCode);

					phoneNumberInput.addTextChangedListener(phoneTextWatcher);

					Common.setIconByName(
							Engine.getInstance().getConfigurationReader().getCountryCode(), flagImage);
				}

				// The adapter is built only for a non-empty list. The country click handler reuses
				// it for every country list view it creates.
				countryAdapter = new CountryListAdapter(UserAccountSettings.this, countryList, 0);

			}

			buildCountryItemListener();

		} else {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().error("onCreate() : engineResponse is null.");
			}
		}

	}

	private void showPasswordDialog() {
		// An empty or null stored password means the dialog will offer to set one instead of
		// changing it.
		if (TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getPassword())) {
			hasPassword = false;
		} else {
			hasPassword = true;
		}
		settingsTitleText = findViewById(R.id.setting_tv_settings_title);
		settingsTitleText.setText(getResources().getString(R.string.settings_account_heading));

		helpButton = findViewById(R.id.setting_help_btn);
		helpButton.setVisibility(View.VISIBLE);
		helpButton.setTextSize(13);
		passwordTitleText = findViewById(R.id.setting_account_view_password_title);
		uploadLayout = findViewById(R.id.setting_account_view_upload);
		uploadTitleText = findViewById(R.id.setting_account_view_upload_title);
		creditsText = findViewById(R.id.setting_account_view_credits);
		codeErrorText = findViewById(R.id.user_account_setting_entrcode_err);
		if (Engine.getInstance().getConfigurationReader().isUploadHidden()) {
			uploadLayout.setVisibility(View.GONE);
		}
		disconnectText = findViewById(R.id.setting_main_view_account_disconnect);
		creditsInfoIcon = findViewById(R.id.setting_credits_info);
		creditsLayout = findViewById(R.id.lay_setting_account_view_credits);
		leftButtonLayout = findViewById(R.id.setting_ll_left_btn);
		phoneNumberText = findViewById(R.id.setting_account_phone_number);
		settingsPhoneNumberText = findViewById(R.id.setting_account_settings_phone_number);

		creditsInfoIcon.setColorFilter(
				ContextCompat.getColor(UserAccountSettings.this, R.color.default_icon),
				PorterDuff.Mode.SRC_ATOP);

		phoneNumberText.setText(Engine.getInstance().getConfigurationReader().getPrimaryNumberLabel());
		settingsPhoneNumberText.setText(Common.normalizePhoneNumber(Engine.getInstance().getConfigurationReader().getPrimaryNumber()));
		addNumberIcon = findViewById(R.id.setting_link_new_number_btn);
		addNumberLayout = findViewById(R.id.setting_link_new_mobile_number_ll);

		linkedNumbersListView = findViewById(R.id.setting_account_link_view_listview_new);
		settingsLayout = findViewById(R.id.user_account_setting_user_account_settings_view);
		codeValidationLayout = findViewById(R.id.user_account_setting_user_validation);
		enterCodeButton = findViewById(R.id.user_account_setting_btn_entercode);
		resendCodeText = findViewById(R.id.user_account_setting_resend_code_text);
		resendSmsText = findViewById(R.id.forgot_pass_resend_text_sms);
		resendTimerChronometer = findViewById(R.id.user_account_setting_resend_code_timer);
		resendLayout = findViewById(R.id.user_account_setting_resend_code_wraper);
		changeNumberText = findViewById(R.id.setting_account_changenumber);
		changeNumberText.setVisibility(View.VISIBLE);
		enterCodePhoneText = findViewById(R.id.user_account_setting_enter_code_phone);
		blockedContactsText = findViewById(R.id.setting_account_tv_showblockedcontcts);
		// Shown only in setupViews, after the credits JSON has parsed.
		totalCreditsLayout = findViewById(R.id.total_credits_lyt);
		codeField1 = findViewById(R.id.user_account_setting_enter_code1);
		codeField2 = findViewById(R.id.user_account_setting_enter_code2);
		codeField3 = findViewById(R.id.user_account_setting_enter_code3);
		codeField4 = findViewById(R.id.user_account_setting_enter_code4);
		// These four fields are looked up by the same ids as codeField1 to codeField4, so both
		// names refer to the same EditText views. Text written by the SMS receiver is therefore
		// what readEnteredCode reads back.
		smsCodeField1 = findViewById(R.id.user_account_setting_enter_code1);
		smsCodeField2 = findViewById(R.id.user_account_setting_enter_code2);
		smsCodeField3 = findViewById(R.id.user_account_setting_enter_code3);
		smsCodeField4 = findViewById(R.id.user_account_setting_enter_code4);
		smsCodeField1.setOnKeyListener(this);
		smsCodeField2.setOnKeyListener(this);
		smsCodeField3.setOnKeyListener(this);
		smsCodeField4.setOnKeyListener(this);
		// Each code field is paired with the next one, and the fourth is paired with itself.
		addOtpAutoFocus(R.id.user_account_setting_enter_code1, R.id.user_account_setting_enter_code2);
		addOtpAutoFocus(R.id.user_account_setting_enter_code2, R.id.user_account_setting_enter_code3);
		addOtpAutoFocus(R.id.user_account_setting_enter_code3, R.id.user_account_setting_enter_code4);
		addOtpAutoFocus(R.id.user_account_setting_enter_code4, R.id.user_account_setting_enter_code4);
	}

	private boolean isLinkLimitReached() {
		// Only verified linked numbers count, so a list of 12 entries with 9 verified still allows
		// linking when the limit is 10.
		int count = 0;

		if (contactNumbers != null && contactNumbers.size() > 0) {
			for (UserContactNumbersBean contactNumber : contactNumbers) {
				if (contactNumber.isVerified) {
					count = count + 1;
				}
			}
		}
		if (count >= maxLinkedNumbers) {
			showToast(getResources().getString(R.string.settings_account_max_link_numbers), Gravity.TOP
					| Gravity.CENTER_HORIZONTAL, false, 0);
			return true;
		}
		return false;

	}

	private void rateUs() {
		// readEnteredCode returns null unless all four fields hold text, so a partly filled code
		// only shows the error line.
		String typedCode = readEnteredCode();

		if (TextUtils.isEmpty(typedCode) || typedCode.length() < 4) {
			codeErrorText.setVisibility(View.VISIBLE);
			codeErrorText.setText(R.string.enter_pin);
		} else {
			codeErrorText.setVisibility(View.GONE);
			ServiceRequest request = new ServiceRequest();
			request.contact = pendingNumber;
			request.contactType = "p";
			// countryCode is the country last set by loadCountries or the country picker, sent
			// along with the number being verified.
			request.countryCode = countryCode;
			request.operation = "v";
			request.validationCode = typedCode;
			request.setAsPrimary = false;
			Engine.getInstance().addEngineEvent(1, 143, request);

			showProgress(getResources().getString(R.string.selfsms_validate));
			pendingAction = "v";
		}
	}

	private void startResendTimer() {
		// Each call builds and starts a new timer and overwrites the field reference. Ticks fire
		// every second: 31000 ms left shows "00:31" and 75000 ms shows "01:15".
		resendTimer = new CountDownTimer(resendDelayMillis, 1000) {

			@Override
			public void onFinish() {
				// When time runs out the resend text turns blue and becomes clickable, and the SMS
				// resend hint appears.
				resendTimerChronometer.setText("0:00");
				resendCodeText.setTextColor(
						ContextCompat.getColor(UserAccountSettings.this.getApplicationContext(),
								R.color.blue2));
				resendSmsText.setVisibility(View.VISIBLE);
				resendCodeText.setClickable(true);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				long sec = (millisUntilFinished / 1000) % 60;
				long min = (millisUntilFinished / (60 * 1000)) % 60;
				String showText = String.format("%02d:%02d", min, sec);
				resendCodeText.setTextColor(
						ContextCompat.getColor(UserAccountSettings.this.getApplicationContext(),
								R.color.timerGray));
				resendTimerChronometer.setText(showText);
			}
		}.start();

	}

	private void showAddNumberConfirmDialog() {
		AlertDialog.Builder alertDialogBuilder = createAlertBuilder();
		alertDialogBuilder.setTitle(R.string.signup_new_user_alert_title);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Activity.LAYOUT_INFLATER_SERVICE);
		View messageView = inflater.inflate(R.layout.service_enable_confirmation, null);
		TextView phoneNumberView = messageView.findViewById(R.id.service_alert_phone_number);
		TextView messageBody = messageView.findViewById(R.id.service_alert_content);
		phoneNumberView.setText(getResources().getString(
				R.string.settings_aler_phone_number,
				Common.normalizePhoneNumber(getApplicationContext(), newContactNumber, newContactNumber)));
		messageBody.setText(getResources().getString(R.string.add_sec_num_confirm));

		alertDialogBuilder.setView(messageView);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(
				getResources().getString(R.string.settings_missedcall_alert_confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty newContactNumber leaves both dialogs as they are, yet
						// typedNumber is still cleared below.
						if (!TextUtils.isEmpty(newContactNumber)) {
							dialog.dismiss();
							if (linkNumberDialog != null && linkNumberDialog.isShowing())
								linkNumberDialog.dismiss();
							// isAlreadyLinked checks only the pending-contacts JSON, and the
							// blocked list is checked by exact string match. Either hit shows a
							// toast instead of sending a request.
							boolean isAlreadySequenceNumber = isAlreadyLinked();

							if (Engine.getInstance().getConfigurationReader().getBlockedNumbers().contains(newContactNumber)
									|| isAlreadySequenceNumber) {
								String error = "";
								if (isAlreadySequenceNumber) {
									error = UserAccountSettings.this.getString(R.string.secondary_number_exists);
								} else {
									error = UserAccountSettings.this.getString(R.string.unblock_secondary_no);
								}
								showToast(error, Gravity.TOP, false, 2);
							} else {
								openRoamingFlow(newContactNumber);
							}
						}
						typedNumber = null;
					}
				});
		alertDialogBuilder.setNegativeButton(R.string.settings_account_password_description,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

						// Going back keeps the link dialog open with focus on the number field.
						phoneNumberInput.requestFocus();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	private void showKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// This toggles the soft keyboard rather than forcing it open, so calling it while the
		// keyboard is already up may hide it.
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public void onBackPressed() {
		// In the code-entry view, back returns to the settings view and stops the countdown
		// without leaving the screen. Otherwise it opens the settings menu screen and finishes
		// this one.
		if (codeValidationLayout.getVisibility() == View.VISIBLE) {
			hideKeyboardFor(codeField1);
			codeValidationLayout.setVisibility(View.GONE);
			settingsLayout.setVisibility(View.VISIBLE);
			codeErrorText.setVisibility(View.GONE);
			resendSmsText.setVisibility(View.GONE);
			if (resendTimer != null) {
				resendTimer.cancel();
			}
		} else {
			startActivity(new Intent(UserAccountSettings.this, UserSettingsActivity.class));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgress();
		if (resendTimer != null) {
			resendTimer.cancel();
		}
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug("UserAccountSettings::handleEvent(): on destroy");
		}
	}

	@Override
	public void refreshScreen() {
		// Marks screen 38 active and rebuilds the linked-number list from the stored contacts JSON
		// each time the screen is refreshed.
		Engine.getInstance().getUiStateMachine().setActiveScreen(38);
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug("UserAccountSettings::handleEvent(): onResume");
		}
		contactsJson = Engine.getInstance().getConfigurationReader().getContactsJson();
		loadContactNumbers(contactsJson);

		Engine.getInstance().directoryHelper.trackScreen("User Account Settings");
	}

	private String readFieldText(int codeEdittextId) {

		// Views are looked up by id each time. A missing view or null text yields null here and
		// true in isCodeFieldEmpty.
		EditText editText = findViewById(codeEdittextId);

		if (null != editText && null != editText.getText()) {
			return editText.getText().toString();
		} else {
			return null;
		}
	}

	private boolean isCodeFieldEmpty(int codeEdittextId) {

		EditText editText = findViewById(codeEdittextId);

		if (null == editText || null == editText.getText()
				|| editText.getText().toString().equals("")) {
			return true;
		} else {
			return false;
		}
	}

	protected String readEnteredCode() {
		// All four fields must be non-empty or the result is null. Otherwise the texts are joined
		// in order, so "1", "2", "3", "4" give "1234".
		StringBuffer strbuffer = new StringBuffer();
		if (isCodeFieldEmpty(R.id.user_account_setting_enter_code1)
				|| isCodeFieldEmpty(R.id.user_account_setting_enter_code2)
				|| isCodeFieldEmpty(R.id.user_account_setting_enter_code3)
				|| isCodeFieldEmpty(R.id.user_account_setting_enter_code4))
			return null;

		return strbuffer.append(readFieldText(R.id.user_account_setting_enter_code1))
				.append(readFieldText(R.id.user_account_setting_enter_code2))
				.append(readFieldText(R.id.user_account_setting_enter_code3))
				.append(readFieldText(R.id.user_account_setting_enter_code4)).toString();
	}

	@Override
	public boolean onKey(View v, int pressedKey, KeyEvent event) {

		// On delete, focus moves back to the field before the first empty one among fields two to
		// four. With fields one and two filled and three empty, focus goes to field two. Returning
		// false lets the key also delete text as usual.
		if (pressedKey == KeyEvent.KEYCODE_DEL) {
			if (TextUtils.isEmpty(smsCodeField2.getText().toString())) {
				smsCodeField1.requestFocus();
			} else if (TextUtils.isEmpty(smsCodeField3.getText().toString())) {
				smsCodeField2.requestFocus();
			} else if (TextUtils.isEmpty(smsCodeField4.getText().toString())) {
				smsCodeField3.requestFocus();
			}
		}
		return false;
	}

	public boolean isAlreadyLinked() {
		// contactsArray is reset and then left holding the parsed pending list, which handleEvent
		// appends to when adding. A parse error leaves it null or partly read and returns false.
		contactsArray = null;
		try {
			if (!TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getPendingContactsJson())) {
				contactsArray = new JSONArray(Engine.getInstance().getConfigurationReader().getPendingContactsJson());
				JSONObject jsonObject = new JSONObject();
				for (int i = 0; i < contactsArray.length(); i++) {
					jsonObject = (JSONObject) contactsArray.get(i);
					String id = jsonObject.getString("contact_id");
					// newContactNumber must be non-null here; it is compared with each stored
					// "contact_id".
					if (newContactNumber.equals(id)) {
						return true;
					}
				}
			}
		} catch (JSONException e) {

		}
		return false;

	}

	@Override
	public void onPause() {
		dismissProgress();
		hideKeyboard();
		// The receiver is registered only after the SMS permission is granted, so the flag guards
		// against unregistering a receiver that was never registered.
		if (smsReceiver != null && smsReceiverRegistered) {
			unregisterReceiver(smsReceiver);
			smsReceiverRegistered = false;
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		dismissProgress();
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug("UserAccountSettings::handleEvent(): onStop");
		}
	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		inputManager.hideSoftInputFromWindow(smsCodeField1.getWindowToken(), 0);
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.user_account_settings);
		// One second is added to the configured delay; with a 30000 ms setting the countdown and
		// resend gate use 31000 ms.
		resendDelayMillis = Engine.getInstance().getConfigurationReader().getResendDelay()
				+ (1 * 1000l); // add 1second here.
		// showPasswordDialog binds the views and buildItemClickListener attaches to them, so this
		// order is required.
		showPasswordDialog();
		buildItemClickListener();
		openAboutApp();

		String credits = Engine.getInstance().getConfigurationReader().getCreditsJson();

		// With no credits JSON, or one without an integer "limit", the method returns early. The
		// credits text, screen id and total-credits visibility are then left unset.
		if (TextUtils.isEmpty(credits)) {
			return;
		}
		int totalCredit = 0;
		try {
			JSONObject creditsJson = new JSONObject(credits);
			// For example, {"limit":50} gives a total of 50 in the credits text.
			totalCredit = creditsJson.getInt("limit");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		creditsText.setText(getString(R.string.settings_account_usercredits, String.valueOf(totalCredit)));

		openZambiaActivation();

		Engine.getInstance().getUiStateMachine().setActiveScreen(38);
		totalCreditsLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	private void trackPrimaryNumberChange(String primaryNumberToset) {
		JSONObject mixPanelListenerHitObj = new JSONObject();
		try {
			JSONObject superProps = MixpanelHelper.getInstance().getSuperProperties();
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().debug("Existing super properties " + superProps.toString());
			}
			// An event is sent only when the super properties already hold a primary number that
			// differs from the argument. It records the configured primary number, and any
			// exception is logged and dropped.
			if (superProps.has("Primary phone number")
					&& !primaryNumberToset.equals(superProps.get("Primary phone number"))) {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().debug("Existing and new Primary numbers are different");
				}
				mixPanelListenerHitObj.put("Primary phone number", Engine.getInstance().getConfigurationReader().getPrimaryNumber());
				Common.trackUserProperties("Change Primary Number",
						mixPanelListenerHitObj, UserAccountSettings.this);

				Common.flushEvents();
			}

		} catch (Exception e) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().error("Exception in sendEventToMixPanel " + e.toString());
			}
		}
	}

	@Override
	public void handleEvent(Message message) {
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug("UserAccountSettings::handleEvent() :");
		}
		if (message == null) {
			return;
		}
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug("UserAccountSettings::handleEvent() :event: " + message.what);
		}
		// The base class handles the message first, then the switch covers the events this screen
		// cares about.
		super.handleEvent(message);
		switch (message.what) {
		case 17: // session ended: clear local data and go to login
			dismissProgress();

			FileLogger.backupLog();
			// Local session state is reset before the user's file, media and cache paths are
			// deleted, when set and present.
			Engine.getInstance().getConfigurationReader().setSignedIn(false);
			Engine.getInstance().getConfigurationReader().setMaxLevel(100);
			Engine.getInstance().getConfigurationReader().setBadgeCount(0);
			Engine.getInstance().getConfigurationReader().setAlertShown(false);
			Engine.getInstance().getConfigurationReader().clearVoicemailMissedCallSettings();
			Engine.getInstance().getConfigurationReader().setSetupComplete(false);
			if (!TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getUserFilePath())) {
				File f = new File(Engine.getInstance().getConfigurationReader().getUserFilePath());
				if (f.exists()) {
					f.delete();
				}
			}

			if (!TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getUserMediaPath())) {
				File mediaDir = new File(Engine.getInstance().getConfigurationReader().getUserMediaPath());
				if (mediaDir.exists()) {
					mediaDir.delete();
				}
			}

			if (!TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getUserCachePath())) {
				File cacheDir = new File(Engine.getInstance().getConfigurationReader().getUserCachePath());
				if (cacheDir.exists()) {
					cacheDir.delete();
				}
			}
			Engine.getInstance().getConfigurationReader().setSyncToken(null);
			Engine.getInstance().getConfigurationReader().setSyncTimestamp(null);
			Engine.getInstance().getConfigurationReader().setSyncCache(null);
			Intent i = new Intent(getApplicationContext(), LoginActivity.class);
			i.putExtra("MODE_OF_USE", RequestState.typeTwo);
			// Clearing the task means back from the login screen cannot return to this signed-out
			// screen.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
			break;

		case 79: // password reset
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().debug("UserAccountSettings::handleEvent(): RESETPASSWARD");
			}
			break;

		case 143: // manage user contacts

			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().debug("UserAccountSettings::handleEvent(): MANAGE_USER_CONTACTS");
			}
			dismissProgress();
			// The status and pendingAction together select the branch. A null response or any
			// status other than "ok" or "error" shows the server-unreachable toast.
			ManageUserContactsResponse manageUserContactsResponse = (ManageUserContactsResponse) message.obj;

			if (manageUserContactsResponse != null
					&& "ok".equals(manageUserContactsResponse.getStatus())) {
				codeErrorText.setVisibility(View.GONE);
				// After an add or code request, the new number is appended to the pending JSON
				// with isVerified false, unless it is already there. resultCode becomes 1 and the
				// code view opens. newContactNumber is cleared so a later response cannot append
				// it again.
				if (pendingAction.equals("a") || pendingAction.equals("r")) {
					if (!TextUtils.isEmpty(newContactNumber)) {
						try {
							if (!isAlreadyLinked()) {
								if (contactsArray == null)
									contactsArray = new JSONArray();
								showCodeEntry(getResources().getString(R.string.request_new_code_done));

								JSONObject jsonObjectInner = new JSONObject();
								jsonObjectInner.put("contact_id", newContactNumber);
								jsonObjectInner.put("is_primary", false);
								jsonObjectInner.put("isVerified", false);
								jsonObjectInner.put("contact_type", "p");
								jsonObjectInner.put("is_virtual", false);
								contactsArray.put(jsonObjectInner);
								Engine.getInstance().getConfigurationReader().setPendingContactsJson(contactsArray.toString());
								resultCode = 1;

							} else {
								showToast(getResources().getString(R.string.settings_account_number_already_exist),
										Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
							}
							newContactNumber = "";
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} else {
					// A call request only reopens the code view. Verify, delete and set-primary
					// close the code view and return to settings.
					if ("obd".equals(pendingAction)) {
						resultCode = 3;
						showCodeEntry(getResources().getString(R.string.call_success));
					} else {
						if (resendTimer != null) {
							resendTimer.cancel();
						}
						settingsLayout.setVisibility(View.VISIBLE);
						codeValidationLayout.setVisibility(View.GONE);
						if (pendingAction.equals("v")) {

							// Reached after a successful verification; it reports the number, ISD
							// code, resultCode, and whether and how fast the SMS filled the code.
							Common.sendSignUpEvent(resultCode, codeAutoFilled,
									UserAccountSettings.this, countryIsdCode,
									codeElapsedMillis,
									"Secondary Number Added", pendingNumber, false);
						}
						if (pendingAction.equals("u")) {
							phoneNumberText.setText(Engine.getInstance().getConfigurationReader().getPrimaryNumberLabel());
							settingsPhoneNumberText
									.setText(Common.normalizePhoneNumber(Engine.getInstance().getConfigurationReader().getPrimaryNumber()));
							// After a primary-number change, the sync cache, token and timestamp
							// are cleared. Request 59 with refreshRequired then rebuilds data under the
							// new primary.
							trackPrimaryNumberChange(Engine.getInstance().getConfigurationReader().getPrimaryNumber());
							Engine.getInstance().getConfigurationReader().setSyncCache(null);
							Engine.getInstance().getConfigurationReader().setSyncToken(null);
							Engine.getInstance().getConfigurationReader().setSyncTimestamp(null);
							ServiceRequest request = new ServiceRequest();
							request.refreshRequired = true;
							Engine.getInstance().addEngineEvent(1, 59, request);
						}
					}
				}

				// Every "ok" response rebuilds the list from the stored contacts plus the pending
				// numbers.
				contactsJson = Engine.getInstance().getConfigurationReader().getContactsJson();

				loadContactNumbers(contactsJson);
			} else if (manageUserContactsResponse != null
					&& "error".equals(manageUserContactsResponse.getStatus())) {
				int errorcode = manageUserContactsResponse.getError_code();
				String errorText = errorMessage(errorcode);
				// Add and set-primary errors appear as a toast, and call errors as a call-failed
				// toast. Verify, resend and delete errors are shown in the code error line.
				if (pendingAction.equals("a") || pendingAction.equals("u")) {
					showToast(errorText, Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
				} else if (pendingAction.equals("obd")) {
					showToast(getResources().getString(R.string.call_failed), Gravity.TOP
							| Gravity.CENTER_HORIZONTAL, false, 0);
				} else {
					codeErrorText.setVisibility(View.VISIBLE);
					codeErrorText.setText(errorText);
				}

			} else {
				showToast(getResources().getString(R.string.server_not_rechable), Gravity.TOP
						| Gravity.CENTER_HORIZONTAL, false, 0);
			}

			break;

		case 8: // profile update
			// The new password is stored only on an "ok" status with a non-empty newPassword.
			// After that, the dialog asks for the old password.
			if (checkResponse(message.arg1)) {
				UpdateProfileResponse response = (UpdateProfileResponse) message.obj;
				if ("ok".equalsIgnoreCase(response.getStatus())
						&& !TextUtils.isEmpty(newPassword)) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.password_set_successfully), Toast.LENGTH_LONG).show();
					Engine.getInstance().getConfigurationReader().setPassword(newPassword);
					hasPassword = true;
				}
			}
			break;
		}

	}

	/**
	 * Sizes a list to show all rows without scrolling: each row is measured at the list's width,
	 * then the heights are summed, plus one divider per row. Three 60 px rows with a 1 px divider
	 * give 183 px. Nothing changes when no adapter is set.
	 */
	public static void setListViewHeightToContent(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
			return;
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			view = listAdapter.getView(i, null, listView);
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	protected void hideKeyboardFor(EditText editText) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	protected void showLinkNumberDialog() {
		// A new dialog is built on each open; its views are bound here and again in loadCountries.
		linkNumberDialog = new Dialog(this);
		linkNumberDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		linkNumberDialog.setContentView(R.layout.link_number_dialog_screen);

		linkNumberDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// These views are looked up in the new dialog before the remembered number is restored.
		// loadCountries, called at the end of this method, looks them up again, but only
		// when an ISD code is known.
		if (!TextUtils.isEmpty(typedNumber)) {
			countryCodeText = linkNumberDialog.findViewById(R.id.setting_account_tv_countrycode);
			phoneNumberInput = linkNumberDialog.findViewById(R.id.setting_account_et_phone_number);
			countryCodeText
					.setText(getResources().getString(R.string.sign_up_plus_symbol) + countryIsdCode);
			phoneNumberInput.setText(typedNumber);
		}
		linkNumberDialog.setCancelable(false);
		linkNumberDialog.show();

		sendButton = linkNumberDialog.findViewById(R.id.send);
		cancelButton = linkNumberDialog.findViewById(R.id.cancel);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				linkNumberDialog.dismiss();
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typedNumber = phoneNumberInput.getText().toString();
				if (TextUtils.isEmpty(typedNumber)) {
					showToast(getResources().getString(R.string.enter_a_valid_number),
							Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
				} else {
					// The full number is the ISD code plus the typed digits, for example "44" and
					// "7700900123" give "447700900123". The E.164 form is kept in
					// newContactNumber. A number passing the first check goes to the add confirm
					// dialog; a number passing only the second goes to the secondary confirm
					// dialog; any other number gets an invalid-number toast.
					String fullNumberNew = countryIsdCode + typedNumber;
					newContactNumber = Common.formatE164(getApplicationContext(), fullNumberNew);
					if (Common.isValidPhoneNumber2(fullNumberNew)) {
						showAddNumberConfirmDialog();
					} else {
						if (Common.isValidPhoneNumber(getApplicationContext(), Common.normalizePhoneNumber(fullNumberNew))) {

							showSecondaryConfirmDialog(newContactNumber);

						} else {
							showToast(getResources().getString(R.string.enter_a_valid_number),
									Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
						}
					}
				}
			}
		});

		// Runs last, so the country views are looked up in the dialog that is already shown.
		loadCountries();
	}

	protected void showChangePrimaryDialog() {
		if (contactNumbers == null || contactNumbers.size() == 0) {
			return;
		}
		changePrimaryDialog = new Dialog(this);
		changePrimaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		changePrimaryDialog.setContentView(R.layout.change_primary_number);

		Button okButton = changePrimaryDialog.findViewById(R.id.settings_account_primary_daolog_ok);
		Button cancelButton1 = changePrimaryDialog.findViewById(R.id.settings_account_primary_daolog_cancel);

		ListView listView = changePrimaryDialog.findViewById(R.id.settings_account_primary_daolog_listview);

		final GroupMembersListAdapter3 adapter;

		// Only verified linked numbers can become primary. If there are none, a toast is shown and
		// no dialog opens.
		final ArrayList<UserContactNumbersBean> selected = new ArrayList<UserContactNumbersBean>();
		if (contactNumbers != null && contactNumbers.size() > 0) {
			for (UserContactNumbersBean contactNUm : contactNumbers) {
				if (contactNUm.isVerified) {
					selected.add(contactNUm);
				}
			}
		}

		if (selected.size() == 0) {
			showToast(getResources().getString(R.string.settings_account_link_number_to_change),
					Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
			return;
		}
		adapter = new GroupMembersListAdapter3(this, selected);

		// Clearing the adapter first makes the list drop any rows from a previous adapter.
		listView.setAdapter(null);
		listView.setAdapter(adapter);

		changePrimaryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				primaryNumberChoice = "";
				adapter.setSelectedPosition(-1);
			}

		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// -1 means no row is selected, and OK then just cancels. Otherwise the chosen
				// number is sent with operation "u" and setAsPrimary true; handleEvent then
				// refreshes labels and resets sync.
				int index = adapter.getSelectedPosition();
				if (index == -1) {
					changePrimaryDialog.cancel();
					return;
				}

				primaryNumberChoice = selected.get(index).contactNumber;

				if (!TextUtils.isEmpty(primaryNumberChoice)) {
					ServiceRequest request = new ServiceRequest();
					request.contact = primaryNumberChoice;
					request.contactType = "p";
					request.operation = "u";
					request.setAsPrimary = true;
					Engine.getInstance().addEngineEvent(1, 143, request);
					UserAccountSettings.this.showProgress(getResources().getString(R.string.settings_accounts_updating));
					pendingAction = "u";
				}

				changePrimaryDialog.cancel();
			}
		});

		cancelButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePrimaryDialog.cancel();
				primaryNumberChoice = "";
			}
		});
		changePrimaryDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		changePrimaryDialog.setCancelable(false);
		if (!changePrimaryDialog.isShowing())
			changePrimaryDialog.show();

	}

	/**
	 * Same checks as the add confirm dialog, used when only the fallback validation passed. The
	 * number comes in as an argument rather than from newContactNumber.
	 */
	private void showSecondaryConfirmDialog(final String phoneNumber) {
		AlertDialog.Builder alertDialogBuilder = createAlertBuilder();
		alertDialogBuilder.setTitle(getResources().getString(R.string.signup_new_user_alert_title));
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Activity.LAYOUT_INFLATER_SERVICE);
		View messageView = inflater.inflate(R.layout.service_enable_confirmation, null);
		TextView phoneNumberView = messageView.findViewById(R.id.service_alert_phone_number);
		TextView messageBody = messageView.findViewById(R.id.service_alert_content);
		messageBody.setText(getResources().getString(R.string.signin_error_with_libphonenumer));
		phoneNumberView.setText(getResources().getString(R.string.settings_aler_phone_number,
				Common.normalizePhoneNumber(phoneNumber)));
		alertDialogBuilder.setView(messageView);
		alertDialogBuilder
				.setCancelable(false)
				.setNegativeButton(getResources().getString(R.string.settings_account_password_save),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// The button handlers reach the dialog through confirmAlert, which
								// is assigned before the dialog is shown.
								confirmAlert.cancel();
								confirmAlert.dismiss();
								phoneNumberInput.requestFocus();
							}
						})

				.setPositiveButton(R.string.settings_missedcall_alert_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								confirmAlert.cancel();
								confirmAlert.dismiss();

								if (linkNumberDialog != null && linkNumberDialog.isShowing())
									linkNumberDialog.dismiss();
								boolean isAlreadySequenceNumber = isAlreadyLinked();
								if (Engine.getInstance().getConfigurationReader().getBlockedNumbers().contains(phoneNumber)
										|| isAlreadySequenceNumber) {
									String error = "";
									if (isAlreadySequenceNumber) {
										error = UserAccountSettings.this
												.getString(R.string.secondary_number_exists);
									} else {
										error = UserAccountSettings.this
												.getString(R.string.unblock_secondary_no);
									}
									showToast(error, Gravity.TOP, false, 2);

								} else {
									openRoamingFlow(phoneNumber);
								}

							}
						});

		confirmAlert = alertDialogBuilder.create();

		if (!confirmAlert.isShowing())

			confirmAlert.show();

	}

	protected void openRoamingFlow(String phoneNumber) {
		// Sends the add request with operation "a" and the current countryCode. It records the
		// time for the SMS timing metric, and the number becomes the one shown and verified in the
		// code view.
		ServiceRequest request = new ServiceRequest();
		request.contact = phoneNumber;
		pendingNumber = phoneNumber;
		enterCodePhoneText.setText(Common.normalizePhoneNumber(getApplicationContext(), phoneNumber,
				phoneNumber));
		request.countryCode = countryCode;
		request.operation = "a";
		request.setAsPrimary = false;
		request.contactType = "p";

		Engine.getInstance().addEngineEvent(1, 143, request);
		codeSentTime = System.currentTimeMillis();
		showProgress(getResources().getString(R.string.settings_account_add_contact));
		pendingAction = "a";

	}

	/**
	 * Holds the last secondary confirm dialog so its button handlers can close it.
	 */
	AlertDialog confirmAlert = null;

	private void showCodeEntry(String resultMsg) {
		// Asking for the SMS permission with code 121 is what later registers the SMS receiver
		// through permissionCallback.
		RuntimePermissionHandler.requestPermissions(121,
				this, permissionCallback, PermissionUtil.smsPermissions);
		settingsLayout.setVisibility(View.GONE);
		codeField1.setText("");
		codeField2.setText("");
		codeField3.setText("");
		codeField4.setText("");
		codeValidationLayout.setVisibility(View.VISIBLE);

		// This time gates the resend click, which waits until it plus the resend delay has passed.
		Engine.getInstance().getConfigurationReader().setCodeRequestTime(System.currentTimeMillis());

		// After a call request the old timer is cancelled and dropped, so only the new countdown
		// below runs.
		if (!resendAllowed) {
			if (resendTimer != null) {
				resendTimer.cancel();
				resendTimer = null;
			}
		}
		startResendTimer();
		smsCodeField1.requestFocus();
		showKeyboard();
		showToast(resultMsg, Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
	}

	private void loadContactNumbers(String contactsJson) {
		JSONArray jsonArray = null;

		JSONArray pendingArray = null;
		try {

			// Server contacts come first, then pending numbers are appended. When there is no
			// server list, the pending JSON alone is used.
			if (!TextUtils.isEmpty(contactsJson)) {
				jsonArray = new JSONArray(contactsJson);
			}

			// merge in the locally added numbers that are still pending
			String pendingJson = Engine.getInstance().getConfigurationReader().getPendingContactsJson();
			if (!TextUtils.isEmpty(pendingJson)) {
				pendingArray = new JSONArray(pendingJson);
				if (pendingArray != null && pendingArray.length() > 0) {
					if (jsonArray == null) {
						jsonArray = new JSONArray(pendingJson);
					} else {
						for (int i = 0; i < pendingArray.length(); i++) {
							jsonArray.put(pendingArray.get(i));
						}

					}
				}
			}

			contactNumbers = new ArrayList<UserContactNumbersBean>();
			JSONObject jsonObject;
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = (JSONObject) jsonArray.get(i);
					if (jsonObject != null) {
						UserContactNumbersBean contactNUm = new UserContactNumbersBean();
						// Each entry needs "is_primary", "contact_id", "isVerified" and
						// "contact_type", while "is_virtual" defaults to false. A missing key
						// throws JSONException, which is caught below and leaves the list not
						// refreshed.
						contactNUm.setIs_primary(jsonObject.getBoolean("is_primary"));
						contactNUm.setContactNumber(jsonObject.getString("contact_id"));
						contactNUm.setVerified(jsonObject.getBoolean("isVerified"));
						contactNUm.setContact_type(jsonObject.getString("contact_type"));
						contactNUm.setIs_virtual(jsonObject.has("is_virtual") ? jsonObject.getBoolean("is_virtual") : false);
						contactNUm.displayFormattedNumber = Common.normalizePhoneNumber(this, contactNUm.contactNumber, contactNUm.contactNumber);

						// the primary number is not listed among the linked ones
						if (!Engine.getInstance().getConfigurationReader().getPrimaryNumber().equals(jsonObject.getString("contact_id"))) {
							contactNumbers.add(contactNUm);
						}
					}
				}

			}

			// With no linked numbers the list is hidden. Otherwise rows are built from
			// contactNumbers and the list is sized to fit them.
			if (contactNumbers.size() > 0) {

				// itemClickListener is handed to the row adapter, so the delete and verify buttons
				// in each row reach buildItemClickListener's switch. Their view tag carries the row position
				// in contactNumbers.
				GroupMembersListAdapter2 adapter = new GroupMembersListAdapter2(this, contactNumbers,
						itemClickListener);
				linkedNumbersListView.setAdapter(adapter);
				linkedNumbersListView.setVisibility(View.VISIBLE);
				setListViewHeightToContent(linkedNumbersListView);
			} else {
				linkedNumbersListView.setVisibility(View.GONE);
				changeNumberText.setVisibility(View.INVISIBLE);
			}

			ArrayList<UserContactNumbersBean> selected = new ArrayList<UserContactNumbersBean>();
			if (contactNumbers != null && contactNumbers.size() > 0) {
				for (UserContactNumbersBean contactNUm : contactNumbers) {
					if (contactNUm.isVerified) {
						selected.add(contactNUm);
					}
				}
			}
			// The change-number link stays visible only while at least one linked number is
			// verified.
			if (selected.size() == 0) {
				changeNumberText.setVisibility(View.INVISIBLE);
			} else
				changeNumberText.setVisibility(View.VISIBLE);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private PhoneNumberFormattingWatcher phoneTextWatcher = null;
	private LinearLayout totalCreditsLayout = null;
	/**
	 * When permission 121 is granted, the SMS receiver is registered and flagged for onPause. On a
	 * rationale the request is launched again. On denial nothing happens, so the code must be
	 * typed by hand.
	 */
	private RuntimePermissionHandler.PermissionResultListener permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {
		@Override
		public void onPermissionGranted(int requestCode, String[] permissionArray) {
			if (requestCode == 121) {
				IntentFilter mIntentFilter = new IntentFilter();
				mIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
				registerReceiver(smsReceiver, mIntentFilter);
				smsReceiverRegistered = true;
			}
		}

		@Override
		public void onPermissionResult(int requestCode, String[] permissions,
									   int[] grantResults) {

		}

		@Override
		public void handleDenied(RuntimePermissionHandler.RationaleHandler request, Activity activity,
				int requestCode, String[] permissionsArray, int[] grantResultsArray,
				RuntimePermissionHandler.DENIED_REASON deniedReason) {

		}

		@Override
		public void handleRationale(RuntimePermissionHandler.RationaleHandler request, Activity activity,
				int requestCode, String[] permissionsArray) {
			request.launchPermissionRequest(UserAccountSettings.this, 121, permissionsArray);
		}
	};
}
