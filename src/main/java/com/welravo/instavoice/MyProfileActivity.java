/*
 * Shows and edits the user's profile: screen name, gender, birth date, email, street, zip, city,
 * state, country and photo. setupViews binds the views and listeners, loads the stored profile
 * into the UserBean held in profile, and builds the country and state pickers. It then calls
 * clearLocalData once, so the screen opens ready for editing. Field watchers, pickers and taps
 * write into profile and set profileDirty. A save tap runs clearLocalData again, which validates
 * the fields, copies them into the bean and sends it through the profile model only while
 * profileDirty is set. handleEvent then shows the saved toast, leaves the screen, reloads the
 * profile or opens a state list that statePending marked as waiting, while photo changes go
 * through a permission request, an image pick or camera capture, a crop, and a rename into the
 * picture directory.
 */
package com.welravo.instavoice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welravo.instavoice.adapter.CountryListAdapter;
import com.welravo.instavoice.adapter.StateListAdapter;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.GenderBean;
import com.welravo.instavoice.beans.StatesBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.MixpanelHelper;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.instavoice.views.IndexableListView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Extends BaseActivity and overrides its setupViews, initData, refreshScreen and handleEvent
 * hooks. showToast, checkResponse, createAlertBuilder, setupDrawer, showProgress and
 * dismissProgress are called unqualified and are not defined here, so they are inherited.
 */
public class MyProfileActivity extends BaseActivity {

	TextView loginIdView;
	EditText emailField;
	EditText streetField;
	EditText zipField;
	private Button backButton = null;
	private LinearLayout leftButton = null;
	private ScrollView scrollView = null;
	private ImageView editImage = null, saveButton = null;
	private TextView titleView = null;
	private ImageView backArrow = null;
	private ImageView photoView = null;
	/**
	 * Holds the result of the last validateInputs run inside clearLocalData. On the save tap's
	 * non-back path, the screen is left only while this is true.
	 */
	private boolean inputValid = true;
	/**
	 * Set by handleEvent from the configured picture path after a successful save. While it is
	 * non-null, later save replies skip reloading the photo.
	 */
	private Drawable cachedPhoto = null;
	private EditText cityField = null;
	private TextView stateField = null;
	private IndexableListView countryList = null, stateList = null;
	private ArrayList<BaseBean> countries = null, states = null;
	private TextView countryField = null, genderField = null, dobField = null;
	private EditText screenNameField = null;
	/**
	 * Rebuilt from scratch by connectToMqtt. Each entry is a one-key map under "screenname",
	 * "malefemale", "dateofbirth" or "city".
	 */
	private ArrayList<HashMap<String, String>> summaryList = null;
	private CountryListAdapter countryAdapter = null;
	private StateListAdapter stateAdapter = null;
	private View.OnClickListener clickListener = null;
	private ArrayList<String> photoOptions = null;
	private UserBean profile = null;
	private Dialog countryDialog = null;
	private Dialog stateDialog = null;
	/**
	 * Static, so every instance of this activity shares one value and it outlives the activity.
	 * isDobValid and updateVoipRegistrationIcon set it, and updateVoipRegistrationIcon writes it
	 * back into the profile's date of birth.
	 */
	private static Date selectedDob;
	private String selectedCountryName = null;
	/**
	 * Set by every field watcher, picker choice and edit tap. clearLocalData sends the profile to
	 * the server only while it is true, then resets it.
	 */
	private boolean profileDirty = false;
	private String selectedCountryCode = null;
	/**
	 * Marks a state list the user asked for that has not been shown yet. The tap and country paths
	 * clear it when their own fetch can open the dialog at once; otherwise handleEvent case 68
	 * shows the list or a no-list toast, then clears it.
	 */
	private boolean statePending = false;
	private boolean dobValid = true;
	private String logTag = "MyProfileActivity";
	/**
	 * Holds "M", "F" or "O" after a row in the gender dialog is chosen, and is read again when the
	 * dialog next opens.
	 */
	String selectedGender = "";
	/**
	 * True while the photo panel is a child of photoContainer. While it is true, the left button
	 * closes the panel instead of leaving the screen.
	 */
	private boolean photoEditShown = false;
	private int pickedYear;
	private int pickedMonth;
	private int pickedDay;
	private TextView.OnEditorActionListener editorActionListener = null;
	/**
	 * Created by showPhotoSourceDialog. Gallery and camera results write the image here before
	 * cropping, and the crop result renames it into the picture directory.
	 */
	File tempPhotoFile = null;
	private Dialog removePhotoDialog;
	private TextWatcher screenNameWatcher;
	private String localFilePath;
	ViewGroup photoContainer;
	View photoEditView;
	AccountManager accountManager;
	Account[] accounts;
	/**
	 * Uses three request codes: 1 asks for camera and storage before a capture, 2 asks for media
	 * or storage read before the photo is shown, and 3 asks for contacts before the email is
	 * filled.
	 */
	RuntimePermissionHandler.PermissionResultListener permissionListener = new RuntimePermissionHandler.PermissionResultListener() {

		@Override
		public void handleRationale(RuntimePermissionHandler.RationaleHandler rationaleHandler, Activity activity, int requestCode, String[] permissions) {
			if (Engine.DEBUG)
				Log.e("MyProfileActivity","in permissionListener onRationale method : : : " + requestCode);
			// Each known code relaunches the system request at once, without showing an
			// explanation first.
			switch (requestCode) {
				case 1:
					rationaleHandler.launchPermissionRequest(MyProfileActivity.this, requestCode,
							permissions);
					break;
				case 2:
					rationaleHandler.launchPermissionRequest(MyProfileActivity.this, requestCode,
							permissions);
					break;

				case 3:
					rationaleHandler.launchPermissionRequest(MyProfileActivity.this, requestCode,
							permissions);
					break;

			}
		}

		@Override
		public void onPermissionGranted(int requestCode, String[] permissions) {
			if (Engine.DEBUG)
				Log.e("MyProfileActivity","in permissionListener onAllowed method : : : " + requestCode);
			switch (requestCode) {
				case 1:
					// The capture writes into tempPhotoFile, and its result comes back to
					// onActivityResult under request code 3.
					startActivityForResult(Common.createImageCaptureIntent(tempPhotoFile), 3);
				break;
				case 2:
					loadProfilePhoto();
					break;
				case 3:
					// Fills the email field with the first device account whose name contains
					// "gmail". If no account matches, the field keeps its text.
					accountManager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
					accounts = accountManager.getAccounts();
					if (accounts != null) {
						for (int c = 0; c < accounts.length; c++) {
							if (accounts[c].name.contains("gmail")) {
								emailField.setText(accounts[c].name);
								break;
							}
						}
					}
					break;
			}
		}

		@Override
		public void handleDenied(RuntimePermissionHandler.RationaleHandler rationaleHandler, Activity activity,
								 int requestCode, String[] permissions, int[] grantResults,
								 RuntimePermissionHandler.DENIED_REASON denied_reason) {
			if (Engine.DEBUG)
			Log.e("MyProfileActivity","in permissionListener onDenied method : : : "+ requestCode);
			// Only code 2 asks again after a denial. A denied code 1 or 3 ends there, so neither
			// the capture nor the email fill happens.
			switch (requestCode) {
				case 2:
					rationaleHandler.launchPermissionRequest(MyProfileActivity.this, requestCode,
							permissions);
			}
		}

		@Override
		public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
			if (Engine.DEBUG)
				Log.e("MyProfileActivity","in permissionListener onNeverAsk method : : : "+ requestCode);
			// Codes 1 and 2 show the never-ask explanation dialog; they differ only in the boolean
			// passed, and the dismiss listener does nothing. Code 3 has no case here.
			switch (requestCode) {
				case 1:
					Common.showPermissionDialog(getResources().
							getString(R.string.starge_and_cntct_nvr_ask), permissions,
							MyProfileActivity.this, true,  new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
								}
							});
					break;

				case 2:
					Common.showPermissionDialog(getResources().
							getString(R.string.starge_and_cntct_nvr_ask), permissions,
							MyProfileActivity.this,false,  new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
								}
							});
					break;
			}
		}
	};

	/**
	 * Attaches change watchers to the screen name, street, zip, city and state fields. Any change
	 * sets profileDirty, and for the first four a toast warns when the focused field reaches its
	 * limit. It reads the fields bound by testService, so it must run after that method.
	 */
	private void buildScreenNameWatcher() {
		screenNameWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				profileDirty = true;
				if (screenNameField.isFocused()) {
					// The toast fires only when the length equals the limit exactly. For example,
					// it fires on the keystroke that brings the name to MAX_SCREEN_NAME_LENGTH.
					// The isFocused check keeps a fill into an unfocused field from raising it.
					if (screenNameField.getText().toString().length() == ConfigurationReader.MAX_SCREEN_NAME_LENGTH) {
						showToast(getResources().getString(
								R.string.screen_name_max_limit_reached, ConfigurationReader.MAX_SCREEN_NAME_LENGTH),
								Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
					}
				}

			}

		};

		if (Engine.DEBUG)
			WelravoApp.getAppCore().logInfo("TextChangeListener() : Enter");

		// This focus listener has an empty body, so focus changes on the city field have no effect
		// here.
		cityField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		streetField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (Engine.DEBUG)
					WelravoApp.getAppCore().logInfo("TextChangeListener() :city  Enter");
				profileDirty = true;
				if (streetField.isFocused()) {
					if (streetField.getText().toString().length() == ConfigurationReader.MAX_FIELD_LENGTH) {
						showToast(getResources().getString(
								R.string.street_address_max_limit_reached),
								Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		zipField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (Engine.DEBUG)
					WelravoApp.getAppCore().logInfo("TextChangeListener() :city  Enter");
				profileDirty = true;
				if (zipField.isFocused()) {
					if (zipField.getText().toString().length() == ConfigurationReader.MAX_FIELD_LENGTH) {
						showToast(getResources().getString(
								R.string.zipcode_max_limit_reached),
								Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


		cityField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (Engine.DEBUG)
					WelravoApp.getAppCore().logInfo("TextChangeListener() :city  Enter");
				profileDirty = true;
				if (cityField.isFocused()) {
					if (cityField.getText().toString().length() == ConfigurationReader.MAX_FIELD_LENGTH) {
						showToast(getResources().getString(
								R.string.city_name_max_limit_reached),
								Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The state field is filled only by the picker and by the profile fills, so this watcher
		// only sets the dirty flag and has no length toast.
		stateField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (Engine.DEBUG)
					WelravoApp.getAppCore().logInfo("TextChangeListener() :stat  Enter");
				profileDirty = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The screen name watcher is kept in a field so openActivationFlow can detach it and
		// attach it again around its own setText.
		screenNameField.addTextChangedListener(screenNameWatcher);

	}

	private void fillPhotoOptions() {

		photoOptions = new ArrayList<String>();
		photoOptions.add(getString(R.string.select_picture_from_gallery));

	}

	/**
	 * Copies non-empty profile values into the country, gender, city, birth date, state and screen
	 * name fields; an empty value leaves that field's text as it is. The city and state setText
	 * calls fire their watchers, so this fill sets profileDirty once those watchers exist.
	 */
	private void openActivationFlow() {
		Common.colorForHash(Engine.getInstance().getProfileModel().getUserName());
		String name = profile.getScreen_name();
		if (TextUtils.isEmpty(name) == false
				&& TextUtils.isDigitsOnly(name) == false) {
			Common.getInitialLetter(name);
			Common.colorForHash(name);
		}

		String country = profile.getCountry_name();
		if (TextUtils.isEmpty(country) == false) {
			countryField.setText(country);
		}
		String gender = profile.getGender();
		if (TextUtils.isEmpty(gender) == false) {
			gender = Common.getGenderLabel(gender, this);
			genderField.setText(gender);
		}
		String city = profile.getCity();
		if (TextUtils.isEmpty(city) == false) {
			cityField.setText(city);
		}

		String dob = profile.getDob_format();
		if (TextUtils.isEmpty(dob) == false) {
			dobField.setText(dob);
		}
		String state = profile.getState();
		if (TextUtils.isEmpty(state) == false) {
			stateField.setText(state);
		}
		String screenName = profile.getScreen_name();
		if (TextUtils.isEmpty(screenName) == false) {
			// The watcher is removed during this fill so the stored name neither marks the profile
			// dirty nor raises the length toast, then it is added back.
			screenNameField.removeTextChangedListener(screenNameWatcher);
			screenNameField.setText(screenName);
			screenNameField.addTextChangedListener(screenNameWatcher);
		}
	}

	/**
	 * Fills the edit fields from profile when clearLocalData switches into edit mode. Unlike
	 * openActivationFlow, it takes the country from selectedCountryName and formats the birth date
	 * from its millisecond value. A null profile only logs in debug builds.
	 */
	private void showSelectedCountry() {
		if (profile != null) {
			if (TextUtils.isEmpty(selectedCountryName) == false) {
				countryField.setText(selectedCountryName);
			}
			if (TextUtils.isEmpty(profile.getCity()) == false) {
				cityField.setText(profile.getCity());
			}
			if (TextUtils.isEmpty(profile.getState()) == false) {
				stateField.setText(profile.getState());
			}
			if (TextUtils.isEmpty(profile.getScreen_name()) == false) {
				// A screen name made only of digits is shown through Common.normalizePhoneNumber,
				// with the name passed as both of its string arguments.
				if (TextUtils.isDigitsOnly(profile.getScreen_name())) {
					String normalizedNumber = Common.normalizePhoneNumber(
                            MyProfileActivity.this, profile.getScreen_name(),
                            profile.getScreen_name());
					screenNameField.setText(normalizedNumber);
				} else {
					screenNameField.setText(profile.getScreen_name());
				}
			}
			// Gender codes are compared ignoring case, so "m" shows as male. A code other than M,
			// F or O leaves the field unchanged.
			if (TextUtils.isEmpty(profile.getGender()) == false) {
				if (profile.getGender().equalsIgnoreCase("M")) {
					genderField.setText(R.string.male);
				} else if (profile.getGender().equalsIgnoreCase("F")) {
					genderField.setText(R.string.female);
				} else if (profile.getGender().equalsIgnoreCase("O")) {
					genderField.setText(R.string.other);
				}
			}

			// With no stored email, the contacts permission is requested under code 3. On a grant,
			// permissionListener fills the field from the device accounts.
			if(TextUtils.isEmpty(profile.getEmail()) == false) {
				emailField.setText(profile.getEmail());
			}
			else{
				if(Engine.DEBUG)
					Log.e("MyProfileActivity","Calling Contacts permissions");
				RuntimePermissionHandler.requestPermissions(3,MyProfileActivity.this,permissionListener,PermissionUtil.contactsPermissions);
			}


			if(TextUtils.isEmpty(profile.getStreet_address()) == false){
				streetField.setText(profile.getStreet_address());
			}
			if(TextUtils.isEmpty(profile.getZip_code()) == false){
				zipField.setText(profile.getZip_code());
			}
			// A birth date of zero counts as not set and leaves the field as it is.
			if (profile.getDate_of_birth() != 0) {

				String dob = formatDate(profile.getDate_of_birth());
				if (TextUtils.isEmpty(dob) == false) {
					dobField.setText(dob);
				}
			}
		} else {
			if (Engine.DEBUG)
				WelravoApp.getAppCore().logError(
						"editProfileData() : myprofile bean is null");
		}
	}

	/**
	 * Only clears focus from the screen name field; the other fields keep their focus state.
	 */
	private void openDeactivationFlow() {
		if (screenNameField != null) {
			screenNameField.clearFocus();
		}
	}

	/**
	 * Builds the one click listener shared by every tappable view and dispatches on the view id.
	 * testService attaches this field, so it must exist first.
	 */
	private void buildClickListener() {

		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()){

					case R.id.my_profile_btn_instavoice_btn:
						if (Engine.DEBUG)
							WelravoApp.getAppCore().logInfo("onClick() :back clicked");
						finish();

						break;
					// Tapping the state marks the profile dirty, clears the city in both the field
					// and the bean, and fetches states. It uses selectedCountryCode first, then
					// the profile's country code, and the configured code only when profile is
					// null.
					case R.id.my_profile_tv_states:
						profileDirty = true;
						cityField.setText("");
						profile.setCity("");
						statePending = true;
						ChatListResult stateResult = null;
						if (TextUtils.isEmpty(selectedCountryCode) == false) {
							stateResult = Engine.getInstance().getProfileModel()
									.fetchStates(selectedCountryCode);
						} else {
							String ccode = null;
							if (profile != null) {
								ccode = profile.getCountry_code();
							} else {
								ccode = Engine.getInstance().getConfigurationReader().getCountryCode();
							}
							if (TextUtils.isEmpty(ccode) == false) {
								stateResult = Engine.getInstance().getProfileModel()
										.fetchStates(ccode);
							}
						}
						// If fetchStates returns a result that passes checkResponse, the dialog
						// opens now and statePending is cleared. Otherwise statePending stays set,
						// and handleEvent case 68 acts on the later reply.
						if (stateResult != null) {
							if (checkResponse(stateResult.responseCode)) {
								states = stateResult.baseItems;
								setupStatePicker(states);
								if (stateDialog != null) {
									stateDialog.show();
									statePending = false;
								}
							}
						}
						break;

					case R.id.my_profile_tv_male:
						selectedGender = profile.getGender();

						// The row order must match openActiveBundleDetails, because the tapped
						// index is looked up there: 0 is M, 1 is F, 2 is O.
						final CharSequence[] sexList = {
								getResources().getString(R.string.male),
								getResources().getString(R.string.female),
								getResources().getString(R.string.other) };
						int checkedItem = 0;
						AlertDialog.Builder alertBuilder = createAlertBuilder();
						alertBuilder.setTitle(getResources().getString(
								R.string.select_gender));
						// Matching here is case-sensitive, so a stored "m" gives -1 and no row is
						// checked. An empty gender sets selectedGender to "M" with row 0 checked,
						// but profile changes only when a row is tapped.
						if (TextUtils.isEmpty(selectedGender) == false) {
							if (selectedGender.equals("M")) {
								checkedItem = 0;
							} else if (selectedGender.equals("F")) {
								checkedItem = 1;
							} else if (selectedGender.equals("O")) {
								checkedItem = 2;
							} else {
								checkedItem = -1;
							}
						} else {
							selectedGender = "M";
						}
						alertBuilder.setSingleChoiceItems(sexList, checkedItem,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {
										// Writes the code into the field label, selectedGender and
										// profile together, so updateVoipRegistrationIcon and the
										// summary see the same value.
										if (item > -1) {
											ArrayList<GenderBean> genders = openActiveBundleDetails();
											selectedGender = genders
													.get(item).getGender();
											genderField
													.setText(Common.getGenderLabel(selectedGender, MyProfileActivity.this));
											profile.setGender(selectedGender);
											dialog.dismiss();
										}
									}
								});

						AlertDialog alert = alertBuilder.create();
						alert.show();
						break;
					case R.id.my_profile_et_birthday:
						if (Engine.DEBUG)
							WelravoApp.getAppCore().logInfo("onClick() :birthday clicked");
						// onCreateDialog answers id 999 with the birth date picker.
						showDialog(999);
						break;
					// Tapping the street, email or zip field copies its current text into profile
					// and marks it dirty. updateVoipRegistrationIcon copies these same fields
					// again at save time.
					case R.id.my_profile_et_street_address:
						profileDirty = true;
						profile.setStreet_address(streetField.getText()
								.toString());
						break;
					case R.id.my_profile_et_emailid:
						profileDirty = true;
						profile.setEmail(emailField.getText().toString());
						break;
					case R.id.my_profile_et_zip_code:
						profileDirty = true;
						profile.setZip_code(zipField.getText().toString());
						break;
					case R.id.my_profile_et_country1:
						if (Engine.DEBUG)
							WelravoApp.getAppCore().logInfo("onClick() :country clicked");
						// countryDialog stays null when rateUs found no countries, and then this
						// tap does nothing.
						if (countryDialog != null) {
							countryDialog.show();
						}
						break;
					case R.id.my_profile_iv_save_button:
						// When offline, the tap only shows the network status toast. The button
						// tags and profileDirty stay as they were.
						if (!Common.isDeviceOnline(getApplicationContext())) {
							showToast(Common.getNetworkStatusText(getApplicationContext()),
									Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);

							break;
						}

						// clearLocalData runs first, and its outcome shows in the left button tag
						// read below. trackProfile then reports the bean as it stands after that
						// call.
						clearLocalData();
						trackProfile(profile);

						if (Engine.DEBUG)
							WelravoApp.getAppCore().logInfo("onClick() :back clicked");
						String tag = (String) leftButton.getTag();
						if (TextUtils.isEmpty(tag) == false) {
							// After a valid save, openVoiceMailActivation has set this tag back to
							// the back-button text, so the keyboard is hidden and profileUpdated
							// is set. The screen is left later, from handleEvent. If validation
							// failed, the tag is still the cross text, profileDirty is reset and
							// inputValid false keeps the screen open.
							if (tag.equalsIgnoreCase(getString(R.string.backbtn))) {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								if (imm.isActive()) {
									imm.hideSoftInputFromWindow(
                                            cityField.getWindowToken(), 0);
								}
								Engine.getInstance().profileUpdated = true;
								break;
							} else {
								profileDirty = false;
								if (inputValid) {
									onBackPressed();
								}
							}
						}

						break;
					// Tapping the photo, its edit icon or the name row opens the photo panel, but
					// only when online.
					case R.id.my_profile_iv_user_edit_image:
					case R.id.my_profile_iv_user_photo_image:
					case R.id.my_profile_ll_phote_name:
						openDeactivationFlow();
						if (!Common.isDeviceOnline(getApplicationContext())) {
							showToast(Common.getNetworkStatusText(getApplicationContext()),
									Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
							break;
						}
						hideScreenNameKeyboard();
						showPhotoEditPanel();
						break;
					// While the photo panel is open, this button closes it, scrolls to the top and
					// hides the keyboard instead of leaving the screen.
					case R.id.my_profile_ll_left_btn:
						if (photoEditShown) {
							photoContainer.removeView(photoEditView);
							photoEditShown = false;
							saveButton.setVisibility(View.VISIBLE);
							scrollView.smoothScrollTo(0, 0);
							hideScreenNameKeyboard();
							break;
						}
						onBackPressed();
						break;

					// Clearing the birth date changes only the field's text and hint. The
					// profile's date of birth keeps its value, and updateVoipRegistrationIcon
					// saves that value.
					case R.id.my_profile_iv_cancel_dob:
					case R.id.my_profile_ll_cancel_dob:
						dobField.setHint(getResources().getString(
								R.string.editprofile_enter_dob));
						dobField.setText("");
						break;

					default:
						break;

					}

				}
		};
	}

	/**
	 * Builds the editor listener that setupViews gives the zip field. On DONE it toggles the soft
	 * keyboard with SHOW_FORCED and consumes the action; any other action returns false so the
	 * default handling runs.
	 */
	private void openHowToDeactivate() {
		editorActionListener = new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {

				switch (actionId) {

				case EditorInfo.IME_ACTION_DONE:
					break;
				default:
					return false;
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				return true;

			}
		};
	}

	/**
	 * The screen name field's window token identifies the whole window, so this hides the keyboard
	 * whichever field has focus.
	 */
	private void hideScreenNameKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(screenNameField.getWindowToken(), 0);

	}

	/**
	 * Builds the country picker from Engine.getCountries(0); a null or empty list leaves
	 * countryDialog null. Choosing a country writes its code and name into profile and the
	 * selection fields, wipes state and city in both the fields and the bean, then loads states
	 * the same way the state tap does.
	 */
	private void rateUs() {
		ChatListResult chatResultInfo = null;
		chatResultInfo = Engine.getInstance().getCountries(0);
		if (chatResultInfo != null) {
			if (chatResultInfo.baseItems != null
					&& chatResultInfo.baseItems.size() > 0) {
				countries = chatResultInfo.baseItems;
				countryAdapter = new CountryListAdapter(MyProfileActivity.this,
						countries, 15);
				countryDialog = new Dialog(MyProfileActivity.this);
				AlertDialog.Builder alertBuilder = createAlertBuilder();
				countryList = new IndexableListView(MyProfileActivity.this);
				alertBuilder.setTitle(getResources().getString(
						R.string.login_select_country_tv));
				countryList.setFastScrollEnabled(true);
				countryList.setAdapter(countryAdapter);
				alertBuilder.setView(countryList);
				countryDialog = alertBuilder.create();
				countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						profileDirty = true;
						CountryBean bean = (CountryBean) countries
								.get(position);
						countryField.setText(bean.getCountryName());

						profile.setCountry_code(bean.getCountryCode());
						if (Engine.DEBUG)
							WelravoApp.getAppCore()
									.logDebug("Country Code : "
											+ profile.getCountry_code());
						profile.setCountry_name(bean.getCountryName());
						selectedCountryName = profile.getCountry_name();
						selectedCountryCode = bean.getCountryCode();
						countryDialog.dismiss();
						// The previous state list is cleared in place before states are fetched
						// for the new country.
						if (states != null) {
							states.clear();
						}
						stateField.setText("");
						stateField.setHint(getResources().getString(
								R.string.state));
						profile.setState("");
						cityField.setText("");
						profile.setCity("");
						statePending = true;
						profileDirty = true;
						ChatListResult stateResult = null;
						if (TextUtils.isEmpty(selectedCountryCode) == false) {
							stateResult = Engine.getInstance().getProfileModel()
									.fetchStates(selectedCountryCode);
						} else {
							String ccode = null;
							if (profile != null) {
								ccode = profile.getCountry_code();
							} else {
								ccode = Engine.getInstance().getConfigurationReader().getCountryCode();
							}
							if (TextUtils.isEmpty(ccode) == false) {
								stateResult = Engine.getInstance().getProfileModel()
										.fetchStates(ccode);
							}
						}
						if (stateResult != null) {
							if (checkResponse(stateResult.responseCode)) {
								states = stateResult.baseItems;
								setupStatePicker(states);
								if (stateDialog != null) {
									stateDialog.show();
									statePending = false;
								}
							}
						}
					}

				});
			}
		}

	}

	/**
	 * Binds the views, sets the login id text and attaches clickListener. It also tags the back,
	 * left and save buttons with the strings that clearLocalData and the save tap compare.
	 */
	private void testService() {

		backButton = findViewById(R.id.my_profile_btn_instavoice_btn);
		backButton.setTag(getString(R.string.backbtn));
		leftButton = findViewById(R.id.my_profile_ll_left_btn);
		leftButton.setTag(getString(R.string.backbtn));
		loginIdView = findViewById(R.id.my_profile_et_loginid);
		emailField = findViewById(R.id.my_profile_et_emailid);
		streetField = findViewById(R.id.my_profile_et_street_address);
		zipField = findViewById(R.id.my_profile_et_zip_code);
		String loginName = Engine.getInstance().getConfigurationReader().getLoginId();
		loginIdView.setText(loginName);
		editImage = findViewById(R.id.my_profile_iv_user_edit_image);
		streetField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Enter key or DONE on the street field moves focus to zip. Returning false
				// lets the default editor action run as well.
				if ((event != null &&(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
						actionId == EditorInfo.IME_ACTION_DONE){
					zipField.requestFocus();

				}
                return false;
            }
        });
		scrollView = findViewById(R.id.my_profile_scrollView);
		saveButton = findViewById(R.id.my_profile_iv_save_button);
		// Sets the save button's first tag. clearLocalData and openVoiceMailActivation are the
		// only other shown methods that change it.
		saveButton.setTag(getString(R.string.uneditable));
		titleView = findViewById(R.id.my_profile_tv_my_profile_title);
		backArrow = findViewById(R.id.my_profile_iv_leftarrow);
		photoView = findViewById(R.id.my_profile_iv_user_photo_image);
		photoView.setOnClickListener(clickListener);
		editImage.setOnClickListener(clickListener);
		genderField = findViewById(R.id.my_profile_tv_male);
		dobField = findViewById(R.id.my_profile_et_birthday);
		dobField.setTag(getString(R.string.edittext));
		cityField = findViewById(R.id.my_profile_et_city1);
		stateField = findViewById(R.id.my_profile_tv_states);
		countryField = findViewById(R.id.my_profile_et_country1);
		screenNameField = findViewById(R.id.my_profile_et_screenid);
		backButton.setOnClickListener(clickListener);
		leftButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		genderField.setOnClickListener(clickListener);
		dobField.setOnClickListener(clickListener);
		countryField.setOnClickListener(clickListener);
		emailField.setOnClickListener(clickListener);
		streetField.setOnClickListener(clickListener);
		zipField.setOnClickListener(clickListener);
		stateField.setOnClickListener(clickListener);
		(findViewById(R.id.my_profile_iv_cancel_dob))
				.setOnClickListener(clickListener);
		(findViewById(R.id.my_profile_ll_cancel_dob))
				.setOnClickListener(clickListener);
		setupDrawer(MyProfileActivity.this, R.string.my_profile_title,
				-1);

	}

	/**
	 * Offers camera or gallery as the photo source. The camera path goes through permission code 1
	 * and, on a grant, captures into tempPhotoFile. The gallery path starts the picker under
	 * request code 1, and onActivityResult copies the picked image into tempPhotoFile. Both paths
	 * then crop under request code 2.
	 */
	private void showPhotoSourceDialog() {
		String[] options = {getString(R.string.profile_pic_take_from_camera),
				getString(R.string.profile_pic_select_from_gallery)};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, options);
		AlertDialog.Builder builder = createAlertBuilder();
		// tempPhotoFile is set before the user chooses, so both callbacks find it. Its fixed name
		// means each new pick overwrites the last one.
		tempPhotoFile = new File(Engine.getInstance().getConfigurationReader().getProfilePicDir(),
				"user_pic_cropping.jpg");
		builder.setTitle(getString(R.string.profile_pic_dialog_title));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					String[] permissions = {"android.permission.CAMERA",
							"android.permission.WRITE_EXTERNAL_STORAGE",
							"android.permission.READ_EXTERNAL_STORAGE"};
					RuntimePermissionHandler.requestPermissions(1, MyProfileActivity.this,
							permissionListener, permissions);
				} else {
					startActivityForResult(Common.createImagePickIntent(), 1);
				}
			}
		});
		builder.show();
	}

	/**
	 * Refills the fields through openActivationFlow and shows the photo from the profile's local
	 * path. It falls back to the default image when the path is empty or decoding returns null,
	 * and does nothing for a null profile.
	 */
	private void hideActionBar() {
		if (profile == null) {
			return;
		}
		openActivationFlow();
		boolean imageLoaded = false;
		if (TextUtils.isEmpty(profile.getFileLocalPath()) == false) {
			Bitmap bitmap = Common.decodeFileWithRetry(profile.getFileLocalPath());
			if (bitmap != null) {
				photoView.setVisibility(View.VISIBLE);
				photoView.setImageBitmap(bitmap);
				imageLoaded = true;
			}
		}
		if (imageLoaded == false) {
			photoView.setImageResource(R.drawable.img_profile);
		}
	}

	/**
	 * Runs when the media permission (code 2) is granted. Unlike hideActionBar, it keeps the
	 * current image when the path is empty or decoding fails.
	 */
	private void loadProfilePhoto() {
		if (Engine.DEBUG)
			Log.e(logTag, "onStart onStart last 2 " + TextUtils.isEmpty(profile.getFileLocalPath()));
		if (TextUtils.isEmpty(profile.getFileLocalPath()) == false) {
			Bitmap bitmap = Common.decodeFileWithRetry(profile.getFileLocalPath());
			if (Engine.DEBUG)
				Log.e(logTag, "onStart onStart last 3 " + bitmap);
			if (bitmap != null) {
				photoView.setVisibility(View.VISIBLE);
				photoView.setImageBitmap(bitmap);
			}
			if (Engine.DEBUG)
				Log.e(logTag, "onStart onStart last 4 " + bitmap);
		}
	}

	/**
	 * Returns a new list of gender beans in the order M, F, O, which the gender dialog indexes by
	 * row.
	 */
	protected ArrayList<GenderBean> openActiveBundleDetails() {
		ArrayList<GenderBean> genders = new ArrayList<GenderBean>();
		GenderBean genderBeanMale = new GenderBean();
		genderBeanMale.setGender("M");
		genders.add(genderBeanMale);

		GenderBean beanf = new GenderBean();
		beanf.setGender("F");
		genders.add(beanf);

		GenderBean beanOther = new GenderBean();
		beanOther.setGender("O");
		genders.add(beanOther);

		return genders;

	}

	/**
	 * Puts the header back into view state after a valid save. The save tag becomes uneditable and
	 * the left tag the back text, so the next clearLocalData call re-enters edit mode. It then
	 * restores the title and arrow, removes the padding, and hides the back button and keyboard.
	 */
	private void openVoiceMailActivation() {

		saveButton.setTag(getString(R.string.uneditable));
		leftButton.setTag(getString(R.string.backbtn));
		titleView.setText(R.string.my_profile_title);
		backArrow.setImageDrawable(DrawableUtils.getDrawable(R.drawable.left_arrow,
				getApplicationContext()));
		leftButton.setPadding(0, 0, 0, 0);
		backButton.setVisibility(View.INVISIBLE);
		hideSoftKeyboard();
	}

	/**
	 * Checks in order and stops at the first failure with a toast: a screen name of digits only
	 * such as "12345", a non-empty city of digits only, and a non-empty email that
	 * Common.isValidEmail rejects. Street, zip, state and country are not checked.
	 */
	private boolean validateInputs() {
		if (TextUtils.isDigitsOnly(screenNameField.getText().toString().trim())) {
			showToast(getString(R.string.screenid_not_numbers), Gravity.TOP | Gravity.CENTER_HORIZONTAL,
					false, 1);
			return false;
		}
		if (TextUtils.isEmpty(cityField.getText().toString()) == false) {
			if (TextUtils.isDigitsOnly(cityField.getText().toString().trim())) {
				showToast(getString(R.string.city_not_numbers), Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						false, 1);
				return false;
			}
		}
		if (TextUtils.isEmpty(emailField.getText().toString()) == false) {
			if (Common.isValidEmail(emailField.getText().toString()) == false) {
				showToast(getString(R.string.email_not_valid), Gravity.TOP | Gravity.CENTER_HORIZONTAL,
						false, 1);
				return false;
			}
		}

		return true;

	}

	/**
	 * Inflates the photo panel and inserts it as child 1 of my_profile_ll, hiding the save button
	 * until the panel closes. If the configured picture path decodes, it shows that picture and
	 * the remove action; otherwise it shows the placeholder view and the other remove label.
	 */
	public void showPhotoEditPanel() {
		if (Engine.DEBUG)
			WelravoApp.getAppCore().logInfo("onClick() :drop down clicked");
		boolean isPicLoaded = false;

		photoContainer = findViewById(R.id.my_profile_ll);
		photoEditView = getLayoutInflater().inflate(R.layout.edit_profile_pic_layout, photoContainer,false);
		photoContainer.addView(photoEditView,1);
		saveButton.setVisibility(View.GONE);
		photoEditShown = true;
		// These locals shadow the editImage and photoView fields and refer to views inside the
		// panel, not the main screen.
		ImageView editImage = photoEditView.findViewById(R.id.iv_pic);
		ImageView photoView = photoEditView.findViewById(R.id.tv_pic);
		TextView change = photoEditView.findViewById(R.id.tv_change);
		TextView remove = photoEditView.findViewById(R.id.tv_remove);
		TextView removePic = photoEditView.findViewById(R.id.tv_remv_pic);
		TextView cancel = photoEditView.findViewById(R.id.tv_cancel);
		if (TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getProfilePicPath()) == false) {
			Bitmap bitmap = Common.decodeFileWithRetry(Engine.getInstance().getConfigurationReader().getProfilePicPath());
			if (bitmap != null) {
				photoView.setVisibility(View.GONE);
				editImage.setVisibility(View.VISIBLE);
				editImage.setImageBitmap(bitmap);
				removePic.setVisibility(View.GONE);
				remove.setVisibility(View.VISIBLE);
				isPicLoaded = true;
			}

		}
		if (isPicLoaded == false) {
			editImage.setVisibility(View.GONE);
			photoView.setVisibility(View.VISIBLE);
			openActivationFlow();
			removePic.setVisibility(View.VISIBLE);
			remove.setVisibility(View.GONE);
		}

		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoSourceDialog();
			}
		});

		// Remove opens the confirmation dialog built by openLogin.
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLogin();
			}
		});

		// Cancel closes the panel the same way the left button does, but leaves the keyboard as it
		// is.
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoContainer.removeView(photoEditView);
				photoEditShown = false;
				saveButton.setVisibility(View.VISIBLE);
				scrollView.smoothScrollTo(0,0);
			}
		});
	}

	/**
	 * Rebuilds summaryList from profile. It adds a screen name entry, a gender code entry and a
	 * formatted birth date entry when each is present, plus one address entry that is always
	 * added. The address joins city, state and country with newlines, skipping empty parts. For
	 * example, a city and country alone give "city\ncountry", and none gives an empty string.
	 */
	public void connectToMqtt() {
		summaryList = new ArrayList<HashMap<String, String>>();
		if (TextUtils.isEmpty(profile.getScreen_name()) == false) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (TextUtils.isEmpty(profile.getScreen_name()) == false) {
				map.put("screenname", profile.getScreen_name());
				summaryList.add(map);
			} else {
				map.put("screenname", profile.getScreen_name());
				summaryList.add(map);
			}
		}

		if (TextUtils.isEmpty(profile.getGender()) == false) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("malefemale", profile.getGender());
			summaryList.add(map);
		}

		if (profile.getDate_of_birth() != 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			String dob = formatDate(profile.getDate_of_birth());
			if (TextUtils.isEmpty(dob) == false) {
				map.put("dateofbirth", dob);
				summaryList.add(map);
			}
		}

		StringBuffer address = new StringBuffer();
		if (TextUtils.isEmpty(profile.getCity()) == false) {
			address.append(profile.getCity());

		}

		if (TextUtils.isEmpty(profile.getState()) == false) {
			if (address.length() > 0) {
				address.append("\n" + profile.getState());
			} else {
				address.append(profile.getState());
			}
		}

		if (TextUtils.isEmpty(profile.getCountry_name()) == false) {
			if (address.length() > 0) {
				address.append("\n" + profile.getCountry_name());
			} else {
				address.append(profile.getCountry_name());
			}
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("city", address.toString());
		summaryList.add(map);

	}

	/**
	 * Does the same as hideScreenNameKeyboard, using the screen name field's window token.
	 */
	protected void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(screenNameField.getWindowToken(), 0);
	}

	/**
	 * Acts on the save button tag. When it reads "uneditable", it only switches into edit mode:
	 * the tags change to editable and cross, and showSelectedCountry fills the fields. Otherwise
	 * it validates. On success it copies the fields into profile, rebuilds the summary and returns
	 * the header to view state. If profileDirty is set, it also sends the profile, saves it
	 * locally and clears the flag. A failed validation changes only inputValid.
	 */
	protected void clearLocalData() {
		if (Engine.DEBUG)
			WelravoApp.getAppCore().logInfo("onClick() :edit clicked");
		String saveTag = (String) saveButton.getTag();
		if (TextUtils.isEmpty(saveTag) == false) {
			if (saveTag.equalsIgnoreCase(getString(R.string.uneditable))) {
				saveButton.setTag(getString(R.string.editable));
				backButton.setTag(getString(R.string.cross));
				leftButton.setTag(getString(R.string.cross));
				backButton.setVisibility(View.INVISIBLE);
				showSelectedCountry();
			} else {
				inputValid = validateInputs();
				if (inputValid) {
					// An empty email field clears the stored email; updateVoipRegistrationIcon
					// later sets it from the field as well.
					if (TextUtils.isEmpty(emailField.getText().toString())) {
						profile.setEmail("");
					}
					hideSoftKeyboard();
					openVoiceMailActivation();
					// Must run before connectToMqtt and updateProfile, because it moves the typed
					// values into the bean those two read.
					updateVoipRegistrationIcon();
					connectToMqtt();
					if (profileDirty) {
						ServerResult response = null;
						if (profile != null) {
							if (Engine.DEBUG)
								WelravoApp.getAppCore().logDebug(
										"Conuntry Code: "
												+ profile.getCountry_code());
							response = Engine.getInstance().getProfileModel()
									.updateProfile(profile, true);
							if (response != null) {
								// Status 101 shows the saving progress. Any other status goes
								// through checkResponse.
								if(response.responseCode == 101){
									showProgress(getResources().getString(R.string.saving));
								} else {
									checkResponse(response.responseCode);
								}

							}
							// The bean is saved locally whatever updateProfile returned, including
							// null.
							Engine.getInstance().getProfileModel().saveProfile(profile);
						}
						profileDirty = false;
					}
				}
			}
		}
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		uiType = 15;

	}

	/**
	 * Activity caches dialogs made through showDialog, so this runs on the first request for id
	 * 999, and the picker opens on the date that was today at that time. Any other id gives null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (Engine.DEBUG)
			WelravoApp.getAppCore().logInfo("onCreateDialog() :Dialog clicked");
		final Calendar c = Calendar.getInstance();
		pickedYear = c.get(Calendar.YEAR);
		pickedMonth = c.get(Calendar.MONTH);
		pickedDay = c.get(Calendar.DAY_OF_MONTH);

		switch (id) {
		case 999:
			return new DatePickerDialog(this, dateSetListener, pickedYear,
					pickedMonth, pickedDay);
		}
		return null;
	}

	/**
	 * Accepts the picked date only if isDobValid finds it before a cutoff 13 years back. The
	 * cutoff is today's month and day with the year lowered by 13, using the same time of day as
	 * the picked date. A birth date exactly 13 years ago gives the same instant and is rejected;
	 * one a day earlier passes. profileDirty is set even when the date is rejected.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			pickedYear = selectedYear;
			pickedMonth = selectedMonth;
			String month = monthName(pickedMonth);
			pickedDay = selectedDay;
			profileDirty = true;
			Date selectDate = null;
			Calendar calendar = Calendar.getInstance();
			calendar.set(selectedYear, selectedMonth, selectedDay);
			selectDate = calendar.getTime();

			long currentTime = 0;
			Date today = new Date();
			// Date.getYear counts from 1900, so adding 1900 gives the calendar year, and
			// subtracting 13 sets the cutoff.
			calendar.set(today.getYear() + 1900 - 13,
					today.getMonth(), today.getDate());

			Date currentDate = calendar.getTime();
			if (currentDate != null) {
				if (Engine.DEBUG) {
					WelravoApp.getAppCore().logDebug(
							"Thirteen year check  : " + currentDate.toString());
					WelravoApp.getAppCore().logDebug(
							"Thirteen year check  : " + currentDate.getTime());
				}
				currentTime = (currentDate.getTime());
			}

			long selectedTime = 0;
			if (selectDate != null) {
				selectedTime = selectDate.getTime();

			} else {
				selectedTime = profile.getDate_of_birth();
			}

			if (!isDobValid(selectedTime, currentTime)) {
				return;
			}
			// Only a valid date reaches here. The bean gets the picked time in milliseconds, and
			// the field shows the month name, day and year with a trailing space.
			profile.setDate_of_birth(selectedTime);
			if (Engine.DEBUG) {
				WelravoApp.getAppCore().logDebug(
						"Date selected is : " + selectedDob.toString());
				WelravoApp.getAppCore().logDebug(
						"Date selected is : " + selectedDob.getTime());
			}
			dobField.setText(month + " " + pickedDay + " " + pickedYear + " ");
		}
	};

	/**
	 * Maps Calendar's zero-based month, 0 for January through 11 for December, to an English name.
	 * Any other value gives an empty string.
	 */
	private String monthName(int monthIndex) {

		String month = "";
		switch (monthIndex) {
		case 0:
			month = "January";
			break;

		case 1:
			month = "February";
			break;
		case 2:
			month = "March";
			break;
		case 3:
			month = "April";
			break;
		case 4:
			month = "May";
			break;
		case 5:
			month = "June";
			break;
		case 6:
			month = "July";
			break;
		case 7:
			month = "August";
			break;
		case 8:
			month = "September";
			break;
		case 9:
			month = "October";
			break;
		case 10:
			month = "November";
			break;
		case 11:
			month = "December";
			break;
		default:
			break;
		}
		return month;
	}

	/**
	 * Builds the confirm dialog for removing the picture. Confirming closes the panel and sends
	 * the profile with the delete flag set. It then deletes the local picture file, clears the
	 * configured path and the bean's three file fields, saves locally, and redraws through
	 * hideActionBar.
	 */
	public void openLogin() {
		AlertDialog.Builder builder = createAlertBuilder();
		builder.setMessage(getString(R.string.editprofile_remove_pic))
		.setCancelable(false)
		.setNegativeButton(R.string.cancel_small,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						if (removePhotoDialog != null) {
							if (removePhotoDialog.isShowing()) {
								removePhotoDialog.dismiss();
							}
						}

					}
				})
		.setPositiveButton(R.string.settings_missedcall_alert_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						// The delete flag is set before updateProfile so that handleEvent can
						// tell a picture removal from a normal save. For a removal it stays on
						// this screen, then clears the flag.
						profile.setDelete_pic(true);
						photoContainer.removeView(photoEditView);
						saveButton.setVisibility(View.VISIBLE);
						scrollView.smoothScrollTo(0,0);
						ServerResult response = Engine.getInstance().getProfileModel().updateProfile(profile, true);
						if (response != null) {
							checkResponse(response.responseCode);
						}
						if(profile!=null) {
							String fileLocalPath = profile.getFileLocalPath();
							if (TextUtils.isEmpty(fileLocalPath) == false) {
								File localFile = new File(fileLocalPath);
								if (localFile.exists()) {
									localFile.delete();
								}
							}
							Engine.getInstance().getConfigurationReader()
									.setProfilePicPath("");
							if (Engine.DEBUG)
								Log.e(logTag, "Setting Local Pathhhhhhhhhhhhhhhh " + localFilePath);
							profile.setFileLocalPath("");
							profile.setFileName("");
							profile.setCropFileLocalPath("");
						}
						Engine.getInstance().getProfileModel().saveProfile(profile);
						// The local path is empty by now, so hideActionBar falls back to the
						// default image.
						hideActionBar();
						Engine.getInstance().profileUpdated = true;
						if (removePhotoDialog != null) {
							if (removePhotoDialog.isShowing()) {
								removePhotoDialog.dismiss();
							}
						}
					}
				});
		removePhotoDialog = builder.create();
		removePhotoDialog.show();
	}

	/**
	 * Request codes: 1 is a gallery pick, 2 is the crop, 3 is a camera capture.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled or failed result returns here; only a failed crop also deletes the temp
		// file.
		if (resultCode != RESULT_OK) {
			if (requestCode == 2) {
				if (tempPhotoFile != null && tempPhotoFile.exists()) {
					tempPhotoFile.delete();
				}
			}
			return;
		}

		switch (requestCode) {

		case 1:

			try {
				// Both streams close before the crop starts, so the crop reads a complete file.
				// Any exception, including one from a null intent, is logged in debug builds only,
				// and no crop starts.
				try (InputStream imageStream = getContentResolver()
						.openInputStream(data.getData());
					 FileOutputStream output = new FileOutputStream(tempPhotoFile)) {
					Common.copyStream(imageStream, output);
				}

				startActivityForResult(
                        Common.createCropImageIntent(this,
                                tempPhotoFile.getPath()),
                        2);

			} catch (Exception e) {
				if (Engine.DEBUG)
					Log.e(logTag, "Error while creating temp file", e);
			}

			break;
		case 2:

			final File copyTempFile = new File(Engine.getInstance().getConfigurationReader().getProfilePicDir(),
					Common.tempCropPictureName);
			// An existing non-empty crop file is deleted so the rename can take its place.
			if (copyTempFile.exists()) {
				if (copyTempFile.length() > 0) {
					copyTempFile.delete();
				}
			}

			tempPhotoFile.renameTo(copyTempFile);
			localFilePath = copyTempFile.getPath();
			if (TextUtils.isEmpty(localFilePath) == false) {
				if (profile != null) {
					// The new path goes into the config and into the bean as both the full and the
					// crop path, then is persisted. showPhotoEditPanel, hideActionBar and handleEvent
					// all read from those places.
					Engine.getInstance().getConfigurationReader().setProfilePicPath(localFilePath);
					if (Engine.DEBUG)
						Log.e(logTag, "Setting Local Path " + localFilePath);
					profile.setFileLocalPath(localFilePath);
					profile.setFileName(Common.tempCropPictureName);
					profile.setCropFileLocalPath(localFilePath);
				}
				if (profile != null) {
					// Sends the new picture through updateProfilePic, clears the DrawableUtils
					// cache, then saves the bean locally.
					Engine.getInstance().getProfileModel().updateProfilePic((BaseBean) profile);
					DrawableUtils.clearCache();
					Engine.getInstance().getProfileModel().saveProfile(profile);
				}
				photoContainer.removeView(photoEditView);
				saveButton.setVisibility(View.VISIBLE);
				scrollView.smoothScrollTo(0,0);
				Engine.getInstance().profileUpdated = true;
				hideActionBar();
			} else {
				showToast(getResources().getString(R.string.memory),
						Gravity.TOP, false, 1);
			}
			break;

		case 3:

			// A camera result goes straight to the crop step, using the path of tempPhotoFile.
			if(!TextUtils.isEmpty(tempPhotoFile.getPath()))
				startActivityForResult(
						Common.createCropImageIntent(this,
								tempPhotoFile.getPath()),
						2);
			else
				showToast(getResources().getString(R.string.camera_error),
					Gravity.CENTER, false, 1);
			break;

		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	
	@Override
	public void onBackPressed() {
		openHome();
	}

	/**
	 * Asks for photo read access on every start: media permissions on API 33 (TIRAMISU) and later,
	 * storage permissions before that. Request code 2 sends a grant to loadProfilePhoto and a
	 * denial to a new request.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.e(logTag, "onStart onStart");
		if (Engine.DEBUG) {
			WelravoApp.getAppCore().logDebug(
					"onCreate() : UIType= " + uiType);
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			RuntimePermissionHandler.requestPermissions(2,MyProfileActivity.this,permissionListener, PermissionUtil.readMediaPermissions);

		else
			RuntimePermissionHandler.requestPermissions(2,MyProfileActivity.this,permissionListener, PermissionUtil.storagePermissions);
	}

	/**
	 * Clears focus from the screen name field and reports the "User Profile" screen through
	 * Engine's directoryHelper.
	 */
	@Override
	protected void refreshScreen() {
		openDeactivationFlow();
		if(Engine.DEBUG)
                        Log.e(logTag, "onResumePost onResumePost");
		Engine.getInstance().directoryHelper.trackScreen("User Profile");
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.my_profile);
		WelravoApp.getAppCore().logScreen("MyProfileActivity");

		// buildClickListener must run before testService: it creates clickListener, and testService
		// attaches that field to every clickable view. If the order flips, the views get null and
		// taps do nothing.
		buildClickListener();
		testService();

		openHowToDeactivate();
		// Uses the listener that openHowToDeactivate has just built, so that call must come first.
		zipField.setOnEditorActionListener(editorActionListener);

		fillPhotoOptions();
		// Runs after testService, because it attaches to the bound fields, and before
		// hideActionBar, so the watchers exist when the fields are filled.
		buildScreenNameWatcher();

		// A missing response or bean leaves profile null, and an empty UserBean replaces it below
		// so later code can write into it.
		ServerResult response = Engine.getInstance().getProfileModel().getUserProfile();

        if (Engine.DEBUG) {
            Log.e(logTag, "Helloo OnCreate "+response);
        }
		if (response != null) {
			profile = (UserBean) response.baseBean;
			if (profile != null) {
				connectToMqtt();
			} else {
				if (Engine.DEBUG)
					WelravoApp.getAppCore().logError("onCreate() : userbean is null");
			}
		} else {
			if (Engine.DEBUG)
				WelravoApp.getAppCore().logError(
						"onCreate() : engineResponse is null");
		}
		if (profile == null) {
			profile = new UserBean();
		} else {
			selectedCountryName = profile.getCountry_name();
			if (TextUtils.isEmpty(selectedCountryName) == false) {
				countryField.setText(selectedCountryName);
			}

		}

		// Builds the country picker before any tap can open it.
		rateUs();

		hideActionBar();
		getIntent().getExtras();
		// This runs while the save button tag is still "uneditable", so the screen switches into
		// edit mode and fills the fields through showSelectedCountry before the user touches anything.
		clearLocalData();

		// Builds the state picker for the stored country without opening it. selectedCountryCode
		// has not been set by this point, so the profile's country code is used. Unlike the tap
		// paths, checkResponse is not consulted here.
		ChatListResult stateResult = null;
		if (TextUtils.isEmpty(selectedCountryCode) == false) {
			stateResult = Engine.getInstance().getProfileModel()
					.fetchStates(selectedCountryCode);
		} else {
			String ccode = null;
			if (profile != null) {
				ccode = profile.getCountry_code();
			} else {
				ccode = Engine.getInstance().getConfigurationReader().getCountryCode();

			}
			if (TextUtils.isEmpty(ccode) == false) {
				stateResult = Engine.getInstance().getProfileModel().fetchStates(ccode);
			}
		}
		if (stateResult != null) {
			states = stateResult.baseItems;
			setupStatePicker(states);
		}
	}

	/**
	 * Builds a new adapter, list and dialog for the given states on each call. The click handler
	 * reads the states field, not the argument, and every caller passes states. A state id that is
	 * not a number makes Integer.parseInt throw.
	 */
	private void setupStatePicker(ArrayList<BaseBean> stateItems) {
		if (stateItems != null) {
			stateAdapter = new StateListAdapter(getApplicationContext(),
					stateItems);
			stateDialog = new Dialog(MyProfileActivity.this);
			AlertDialog.Builder alertBuilder = createAlertBuilder();
			alertBuilder.setTitle(getResources().getString(
					R.string.editprofile_select_state));
			stateList = new IndexableListView(MyProfileActivity.this);
			stateList.setFastScrollEnabled(true);
			stateList.setAdapter(stateAdapter);
			alertBuilder.setView(stateList);
			stateDialog = alertBuilder.create();
			stateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					profileDirty = true;
					if (states != null) {
						if (states.size() > 0) {
							StatesBean bean = (StatesBean) states.get(position);
							stateField.setText(bean.getStateName());
							profile.setState(bean.getStateName());
							if (TextUtils.isEmpty(bean.getStateId()) == false) {
								profile.setStateID(Integer.parseInt(bean
										.getStateId()));
							}
							stateDialog.dismiss();
						}
					}

				}

			});
		} else {
			// A null list leaves stateDialog null, which the callers and handleEvent read as "no
			// states to show".
			stateDialog = null;
		}

	}

	/**
	 * Copies the edit fields into profile just before a save. City is copied, and an empty city
	 * clears it; state and screen name are copied only when non-empty; email, street and zip are
	 * copied as typed. The birth date passes through the static selectedDob: a non-zero bean date
	 * replaces it, then it is written back.
	 */
	private void updateVoipRegistrationIcon() {
		if (Engine.DEBUG)
			WelravoApp.getAppCore().logInfo("getprofileInfo() :enter");
		if (profile != null) {
			if (TextUtils.isEmpty(cityField.getText().toString()) == false) {
				profile.setCity(cityField.getText().toString());
			} else {
				profile.setCity("");
			}

			if (TextUtils.isEmpty(stateField.getText().toString()) == false) {
				profile.setState(stateField.getText().toString());
			}
			String ccode = profile.getCountry_code();
			if (TextUtils.isEmpty(ccode) == false) {

				profile.setCountry_code(ccode);
			}
			if (TextUtils.isEmpty(screenNameField.getText().toString()) == false) {
				profile.setScreen_name(screenNameField.getText().toString());
			}
			if (profile.getDate_of_birth() != 0) {
				selectedDob = new Date(profile.getDate_of_birth());
			}
			if (selectedDob != null) {
				profile.setDate_of_birth(selectedDob.getTime());
			} else {
				profile.setDate_of_birth(0);
			}
			if (TextUtils.isEmpty(selectedGender)) {
				if (selectedGender.equals("M")) {
					profile.setGender("M");
				} else if (selectedGender.equals("F")) {
					profile.setGender("F");
				} else if (selectedGender.equals("O")) {
					profile.setGender("O");
				}
			}

			profile.setEmail(emailField.getText().toString());
			profile.setStreet_address(streetField.getText().toString());
			profile.setZip_code(zipField.getText().toString());
		}
	}

	/**
	 * Sends name, email, age and gender to the people profile from MixpanelHelper, then calls
	 * Common.markPendingFlag. Age is a difference of calendar years only: someone born in December
	 * and tracked in January 20 years later gets 20. With no birth date, age stays 0.
	 */
	private void trackProfile(final UserBean profile) {
		if (profile == null) {
			return;
		}
		int age = 0;
		if (profile.getDate_of_birth() != 0) {
			final Calendar dobC = Calendar.getInstance();
			dobC.setTimeInMillis(profile.getDate_of_birth());
			final int dobYear = dobC.get(Calendar.YEAR);
			final Calendar currentTimeC = Calendar.getInstance();
			age = currentTimeC.get(Calendar.YEAR) - dobYear;
		}
		MixpanelAPI.People props = MixpanelHelper.getPeople();
		props.set("$name", profile.getScreen_name());
		props.set("$email", profile.getEmail());
		props.set("Age", age);
		props.set("Gender", profile.getGender());
		Common.markPendingFlag();
	}

	// Accepts the date only if it lies in the past and before the given age limit.
	protected boolean isDobValid(long selectedTime, long currentTime1) {
		// Both arguments become elapsed time from now: currentTime1 is the span back to the
		// cutoff, and currentTime is the span back to the birth date. A future date fails with the
		// future toast. A span longer than the cutoff's passes, and any other date fails with the
		// not-valid toast. On failure, selectedDob goes back to the bean's stored date, so a
		// stored zero gives the epoch.
		long currentTime = 0;
		Date nowDate = new Date();
		currentTime1 = nowDate.getTime() - currentTime1;
		currentTime = nowDate.getTime() - selectedTime;

		if (nowDate.getTime() < selectedTime) {

			showToast(getString(R.string.dob_future_date), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false,
					0);

			dobValid = false;
			selectedDob = new Date(profile.getDate_of_birth());
		} else if (currentTime > currentTime1) {
			dobValid = true;
			selectedDob = new Date(selectedTime);
		} else {

			showToast(getString(R.string.dob_not_valid), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);

			dobValid = false;
			selectedDob = new Date(profile.getDate_of_birth());
		}
		return dobValid;
	}


	/**
	 * Reads the date through Date's getters in the device time zone. getMonth is zero-based and
	 * goes to monthName, and getYear counts from 1900. The result has the same shape as the date
	 * picker's text: month name, day and year separated by spaces, with a trailing space.
	 */
	private String formatDate(long dob) {

		Date date = new Date(dob);
		int day = date.getDate();

		int month = date.getMonth();

		int year = date.getYear() + 1900;

		String monthText = monthName(month);

		return monthText + " " + day + " " + year + " ";

	}

	/**
	 * Dispatches on msg.what and reads the server status from arg1.
	 */
	@Override
	public void handleEvent(Message msg) {
		if (Engine.DEBUG)
			WelravoApp.getAppCore().logDebug(
					"handleEvent() : EventType()= " + msg.what);

		switch (msg.what) {
		case 8:
		case 9:
			// An arg1 of -10000 skips checkResponse and shows only the not-saved toast.
			if (msg.arg1 != -10000) {
				if (checkResponse(msg.arg1)) {
					// The photo is reloaded only while cachedPhoto is null. Once set, it stays
					// set, so later successful saves keep the current image.
					if (cachedPhoto == null) {
						if (TextUtils.isEmpty(Engine.getInstance().getConfigurationReader()
								.getProfilePicPath()) == false) {

							String imageUri = Engine.getInstance().getConfigurationReader()
									.getProfilePicPath();
							cachedPhoto = BitmapDrawable
									.createFromPath(imageUri);
							Bitmap bitmap = Common.decodeFileWithRetry(imageUri);
							if (bitmap != null) {
								photoView.setVisibility(View.VISIBLE);
								photoView.setImageBitmap(bitmap);
							}
						}

					}
					showToast(getResources().getString(R.string.saved),
							Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
					// Only 8 can leave the screen. 9 shows the saved toast and clears the delete
					// flag, but stays.
					if (msg.what == 8) {
						if (!profile.isDelete_pic()) {
							dismissProgress();
							onBackPressed();
						}
					}
					profile.setDelete_pic(false);
				}

			} else {
				showToast(getResources().getString(R.string.not_saved),
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
			}

			break;

		case 23:
		case 65:
		case 76:
			// 23, 65 and 76 reload the stored profile and redraw the summary and photo from it.
			// When checkResponse fails, nothing changes.
			if (checkResponse(msg.arg1)) {
				if (Engine.DEBUG)
					WelravoApp.getAppCore().logInfo(
							"handleEvent() : success response recieved");
				ServerResult response = Engine.getInstance().getProfileModel()
						.getUserProfile();
				if (response != null && response.baseBean != null) {
					profile = (UserBean) response.baseBean;
					if (profile != null) {
						if (Engine.DEBUG)
							WelravoApp.getAppCore().logInfo(
									"handleEvent() : myprofilebean is recieved");
						connectToMqtt();
						hideActionBar();

					} else {
						if (Engine.DEBUG)
							WelravoApp.getAppCore().logError(
									"handleEvent() : myprofilebean not received ");
					}
				} else {
					if (Engine.DEBUG)
						WelravoApp.getAppCore().logError(
								"handleEvent() : EngineResponse is null");
				}
			}

			break;
		case 68:

			// 68 carries the states reply, and the picker is rebuilt whenever the result is
			// non-null. The dialog opens, or the no-list toast shows, only when a state tap or a
			// country choice left statePending set, and either outcome clears the flag. A failed
			// checkResponse leaves statePending set.
			if (checkResponse(msg.arg1)) {
				ChatListResult chatResultInfo = Engine.getInstance().getProfileModel()
						.getStatesResult();
				if (chatResultInfo != null) {
					states = chatResultInfo.baseItems;
					setupStatePicker(states);
					if (stateDialog != null) {
						if (statePending) {
							stateDialog.show();
							statePending = false;
						}
					} else {
						if (statePending) {
							showToast(
									getResources().getString(
											R.string.editprofile_toat_no_list),
									Gravity.CENTER_HORIZONTAL, false, 0);
							statePending = false;
						}
					}
				} else {
					if (statePending) {
						showToast(
								getResources().getString(
										R.string.editprofile_toat_no_list),
								Gravity.CENTER_HORIZONTAL, false, 0);
						statePending = false;
					}
				}

			}
			break;

		default:
			break;
		}

	}
}
