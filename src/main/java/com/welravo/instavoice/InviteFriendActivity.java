/*
 * Shows the device's contacts as a selectable, searchable list and sends invitations to the picked
 * ones. In "tel" mode it sends to phone numbers, which needs a ready SIM and the SEND_SMS
 * permission; in "e" mode it sends to e-mail addresses. The mode comes from the conversation UI
 * helper in setupViews. onStart asks for contact, phone and storage permissions and, once they are
 * granted, runs ContactLoadTask, which loads e-mail rows from the contacts provider or phone
 * entries from the contact sync helper, or defers the load to engine event 36. Taps move beans in
 * and out of selectedContacts, and the send icon adds any typed value, sends through the Engine
 * and queues event 108, whose result in handleEvent marks the beans invited and clears the
 * selection. The click listeners, the search code and the load task all share filtering,
 * filteredContacts and selectedContacts, so a list position refers to filteredContacts only while
 * filtering is on and that list is not empty.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welravo.instavoice.adapter.CountryListAdapter;
import com.welravo.instavoice.adapter.InviteFriendAdapter3;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.instavoice.views.IndexableListView;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * This class is responsible for screen that invite unknown contact to use
 * InstaVoice on their mobile.
 */

public class InviteFriendActivity extends BaseActivity {

	/**
	 * Passed to the app core as the current screen name in setupViews.
	 */
	private String screenName = "InviteFriendActivity";

	/**
	 * Label the invite button gets after a send from the confirm branch.
	 */
	private static String INVITE_TEXT = "INVITE";

	/**
	 * When the invite button's text equals this, the send icon takes the direct-send branch.
	 */
	private static String CONFIRM_TEXT = "YES";

	/**
	 * Static, so the ISD code of the last configured or picked country survives across instances
	 * of this screen; it is passed to Common.isValidPhoneNumber with the typed number.
	 */
	private static String isdCode = "";

	private TextView emptyView = null;

	private Button cancelButton = null;

	private Button inviteButton = null;

	private IndexableListView contactListView = null;

	/**
	 * Passed to every adapter built or refilled here; the code only ever sets it to true, once a
	 * send has started.
	 */
	private boolean invitePending = false;

	private InviteFriendAdapter3 contactAdapter = null;

	private ArrayList<BaseBean> allContacts = null;

	/**
	 * Beans the user picked, plus any typed number or address added at send time; created in
	 * bindContactList, cleared in onStart and after a successful event 108 or 52.
	 */
	private ArrayList<BaseBean> selectedContacts = null;

	private int selectedCount = 0;

	private View.OnClickListener buttonClickListener = null;

	private AdapterView.OnItemClickListener itemClickListener = null;

	/**
	 * Holds "tel" or "e", read in setupViews; every mode check in this class compares against
	 * these two literals.
	 */
	private String inviteMode = "";

	/**
	 * One bean per phone number, built by buildPhoneContacts from allContacts.
	 */
	ArrayList<BaseBean> phoneContacts = null;

	/**
	 * One bean per e-mail row, built by loadEmailContacts.
	 */
	ArrayList<BaseBean> emailContacts = null;

	private LinearLayout countryDropdown = null;

	private EditText phoneEditText = null;

	private EditText emailEditText = null;

	private LinearLayout phoneLayout = null;

	private ProgressDialog loadingDialog;

	private TextView countryNameView = null;

	private TextView countryCodeView = null;

	private Dialog countryDialog = null;

	private IndexableListView countryListView = null;

	private CountryListAdapter countryAdapter = null;

	private AdapterView.OnItemClickListener countryClickListener = null;

	private ArrayList<BaseBean> countries = null;

	private String countryName = "";

	/**
	 * Upper length bound for a typed number, copied from the configured or picked country.
	 */
	private int maxPhoneLength = 0;

	/**
	 * Lower length bound for a typed number, from the same country as maxPhoneLength.
	 */
	private int minPhoneLength = 0;

	/**
	 * Code of the configured or picked country; it stays null when the configuration has none, and
	 * then the lookup in initializeCountries is skipped.
	 */
	private String countryCode = null;

	private ImageView flagView = null;

	private EditText searchEditText = null;

	private LinearLayout searchWrapper = null;

	/**
	 * Beans that match the current search text; list positions index into it while filtering is on
	 * and it is not empty.
	 */
	private ArrayList<BaseBean> filteredContacts = null;

	/**
	 * Set when search opens or a match is found, and cleared by exitSearch and onPause; it decides
	 * which list a tapped position refers to.
	 */
	private boolean filtering = false;

	private ImageView inviteButtonImage;

	private boolean searchActive;

	private RelativeLayout outerCover = null;

	/**
	 * Toolbar title resource; it switches between the "select" and "selected" strings of the
	 * current mode as the selection fills and empties.
	 */
	private int hintResId = R.string.select_contact;

	/**
	 * Set while the permission dialog is shown, so neither onStart nor a later result opens a
	 * second request or dialog; cleared when the dialog is dismissed.
	 */
	private boolean permissionDenialShown = false;

	/**
	 * All three permission groups together; onStart loads contacts only when every one of them is
	 * granted.
	 */
	private final String[] contactPermissions = Common
			.concatArrays(new String[][]{PermissionUtil.contactsPermissions,PermissionUtil.phonePermissions,PermissionUtil.storagePermissions});

	/**
	 * Request code 1 is the contact load and code 2 is the SMS send, the same codes used by
	 * continueAfterPermission and requestPermissions.
	 */
	private RuntimePermissionHandler.PermissionResultListener permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {
		@Override
		public void handleRationale(RuntimePermissionHandler.RationaleHandler rationaleHandler, Activity activity, int requestCode, String[] permissions) {
			// Asks again at once instead of showing a rationale screen first.
			rationaleHandler.launchPermissionRequest(activity, requestCode, permissions);
		}

		@Override
		public void onPermissionGranted(int requestCode, String[] permissions) {
			InviteFriendActivity.this.continueAfterPermission(requestCode);
		}

		@Override
		public void handleDenied(RuntimePermissionHandler.RationaleHandler rationaleHandler, Activity activity, int requestCode, String[] permissions, int[] grantResults, RuntimePermissionHandler.DENIED_REASON reason) {
			// Only a user denial of the contact request (code 1) is asked again; a denied SMS
			// request is left as it is.
			if (reason == RuntimePermissionHandler.DENIED_REASON.USER && requestCode == 1) {
				rationaleHandler.launchPermissionRequest(activity,requestCode,permissions);
			}
		}

		@Override
		public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
			// The flag keeps repeated results from stacking dialogs until the one shown is
			// dismissed.
			if (!permissionDenialShown) {
				permissionDenialShown = true;
				Common.showPermissionDialog(getString(R.string.cntct_nvr_ask),permissions, InviteFriendActivity.this, false, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        permissionDenialShown = false;
                    }
                });
			}
		}
	};


	/**
	 * Loads e-mail contacts from the device, marking those already invited.
	 */
	private ArrayList<BaseBean> loadEmailContacts() {

		// The first column of each INVITE_DATA row is collected, so each address can be matched
		// against it by exact string.
		HashSet<String> inviteMap = new HashSet<String>();

		Cursor invite_data = Engine.getInstance().getDatabaseManager().db
				.query("INVITE_DATA", null, null, null,
						null, null, null);
		if (invite_data != null) {
			while (invite_data.moveToNext()) {

				System.out
						.println("createEmailListFromNativeContacts :: "
								+ invite_data.getString(0));
				inviteMap.add(invite_data.getString(0));


			}

			invite_data.close();
		}
		// Column 0 is the display name and column 1 the address; the loop below reads them by
		// these indexes.
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Nickname.DISPLAY_NAME,

				ContactsContract.CommonDataKinds.Email.ADDRESS
		};

		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";

		// Keeps only rows in visible groups whose MIME type is e-mail, with the type passed as a
		// bound argument.
		String selection = ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1" + " AND "
				+ "(" + ContactsContract.CommonDataKinds.Email.MIMETYPE + "=? )";

		String[] selectionArgs = new String[] { ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE };

		Cursor cursor = getApplicationContext()
				.getContentResolver()
				.query(ContactsContract.Data.CONTENT_URI, projection,
						selection, selectionArgs, sortOrder);
		// A null cursor returns null, and ContactLoadTask turns that into result 1, the empty
		// view.
		if (cursor == null)
			return null;

		emailContacts = new ArrayList<BaseBean>();
		String emailId = "";

		// Each row is one address, so a contact with two addresses becomes two beans, each holding
		// a single "e" entry; addresses failing Common.isValidEmail are dropped.
		while (cursor.moveToNext()) {
			emailId = cursor.getString(1);
			if (Common.isValidEmail(emailId)) {
				ProfileContactInfo pci = new ProfileContactInfo();
				ArrayList<ProfileContactInfo> pcis = new ArrayList<ProfileContactInfo>();
				pci.contactId = emailId;
				pci.type = "e";
				pcis.add(pci);

				ProfileBean contact = new ProfileBean();
				contact.dispName = cursor.getString(0);

				if (inviteMap
						.contains(pci.contactId)) {
					// Marked invited only when the exact address string is found in INVITE_DATA.
					contact.isInvited = 1;
				}
				contact.setContactInfo(pcis);
				emailContacts.add(contact);

			}
		}

		if (cursor != null) {
			cursor.close();
		}

		return emailContacts;
	}

	/**
	 * Splits each bean in allContacts into one bean per "tel" entry, so a contact with two numbers
	 * and one e-mail gives two rows, each with a single number. Entries of other types and null
	 * entries are skipped. allContacts must be non-null before this runs.
	 */
	private void buildPhoneContacts() {
		phoneContacts = new ArrayList<BaseBean>();
		int clSize = allContacts.size();

		for (int i = 0; i < clSize; i++) {
			ProfileBean contact = (ProfileBean) allContacts.get(i);

			ArrayList<ProfileContactInfo> pcis = contact.getContactInfo();

			if (pcis != null) {
				for (ProfileContactInfo pci : pcis) {
					if (pci != null
							&& pci.getType().equalsIgnoreCase("tel")) {
						ProfileBean bean = new ProfileBean();
						ArrayList<ProfileContactInfo> tempPci = new ArrayList<ProfileContactInfo>();
						tempPci.add(pci);
						// The source's extraText is overwritten before each copy, so at copy time
						// it holds the subtype of the number being split out.
						contact.extraText = pci.subType;
						bindContact(bean, contact, tempPci);

						phoneContacts.add(bean);
					}
				}
			}
		}

	}

	/**
	 * Copies the source bean's fields, then swaps in the single-entry list, so each row carries
	 * only its own number.
	 */
	private void bindContact(ProfileBean to, ProfileBean from,
                             ArrayList<ProfileContactInfo> subList) {
		to.copyFrom(from);
		to.setContactInfo(subList);
	}

	/**
	 * Creates the listener that selects and deselects contacts in the list.
	 */
	private void buildItemClickListener() {
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				ImageView selectIcon = view
						.findViewById(R.id.invitefrndlist_iv_insta_frnd_not);
				// A tap acts only when the selection icon is visible; in every case the toolbar
				// and invite icon below are refreshed.
				if (selectIcon.getVisibility() == View.VISIBLE) {
					ArrayList<BaseBean> list = null;
					if (inviteMode.equalsIgnoreCase("tel")) {
						list = phoneContacts;
					} else if (inviteMode.equalsIgnoreCase("e")) {
						list = emailContacts;
					}
					if (list != null) {
						// The icon tag holds the row state, "grey" for unselected and "green" for
						// selected. The tag flips here, and the bean's selected flag and
						// selectedContacts follow it.
						if (((String) selectIcon.getTag()).equalsIgnoreCase("grey")) {
							selectIcon.setTag("green");
							ProfileBean contact;
							// position comes from the adapter being shown, which is the filtered
							// one while a non-empty search result is up. Example: with two matches
							// in filteredContacts, position 1 is the second match, not the second
							// contact overall.
							if (filtering && filteredContacts != null
									&& filteredContacts.size() > 0) {
								contact = (ProfileBean) filteredContacts.get(position);
								contact.setSelected(true);
							} else {
								contact = (ProfileBean) list.get(position);
								contact.setSelected(true);
							}
							if (selectedContacts != null) {
								selectedContacts.add(contact);
								if (Engine.loggingEnabled) {
									WelravoApp.getAppCore().info(
											"onPurchaseButtonClick() : item is added ");
								}
							}
							if (filtering && filteredContacts != null
									&& filteredContacts.size() > 0) {
								// Feeding the adapter the list it already shows redraws the row
								// with its new selected state.
								contactAdapter.setItems(filteredContacts, -1, invitePending);
							} else {
								contactAdapter.setItems(list, -1, invitePending);
							}
							contactAdapter.notifyDataSetChanged();
							selectedCount++;
						} else if (((String) selectIcon.getTag()).equalsIgnoreCase("green")) {
							selectIcon.setTag("grey");
							ProfileBean contact;
							if (filtering && filteredContacts != null
									&& filteredContacts.size() > 0) {
								contact = (ProfileBean) filteredContacts.get(position);
								contact.setSelected(false);
							} else {
								contact = (ProfileBean) list.get(position);
								contact.setSelected(false);
							}
							try {
								// Removal uses equals on the bean taken from the shown list, which
								// is the same object that was added when it was selected.
								selectedContacts.remove(contact);
								if (Engine.loggingEnabled) {
									WelravoApp.getAppCore().info(
											"onPurchaseButtonClick() : item is removed ");
								}
							} catch (Exception e) {
								if (Engine.loggingEnabled) {
									WelravoApp.getAppCore().error(
											"onPurchaseButtonClick() : exception in removing");
								}
							}
							if (filtering && filteredContacts != null
									&& filteredContacts.size() > 0) {
								contactAdapter.setItems(filteredContacts, -1, invitePending);
							} else {
								contactAdapter.setItems(list, -1, invitePending);
							}
							contactAdapter.notifyDataSetChanged();
							selectedCount--;
						}
					}
				}
				// The icon and title follow the size of selectedContacts, not selectedCount.
				// Example: three picked numbers give the "selected contacts" string followed by "
				// (3)".
				if (selectedContacts.size() > 0) {
					inviteButtonImage.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.invite_enable));
					if (inviteMode.equalsIgnoreCase("tel")) {
						hintResId = R.string.selected_contacts;
					} else if (inviteMode.equalsIgnoreCase("e")) {
						hintResId = R.string.selected_emails;
					}
					setupToolbar(getString(hintResId) + " ("
							+ selectedContacts.size() + ")", false);
				} else {
					inviteButtonImage.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.invite_disable));
					if (inviteMode.equalsIgnoreCase("tel")) {
						hintResId = R.string.select_contact;
					} else if (inviteMode.equalsIgnoreCase("e")) {
						hintResId = R.string.select_email;
					}
					setupToolbar(getString(hintResId), false);
				}
			}
		};
	}

	/**
	 * Creates the click listener for the buttons and input fields of the screen.
	 */
	private void buildButtonClickListener() {
		buttonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.invite_send_bt:
						if (Engine.loggingEnabled) {
							WelravoApp.getAppCore().info(
									"onClick() : Invite  Button Clicked");
						}

						// In "tel" mode a typed number counts as one more selection.
						if (inviteMode.equals("tel")) {

							String phoneNumberText = phoneEditText
									.getText().toString();
							String countryCode = countryCodeView
									.getText().toString();
							// Example: a country code view showing "+44" and a typed "7700900123"
							// give "+447700900123", and dropping the first character leaves
							// "447700900123" as the contact id.
							String tempCC = countryCode + phoneNumberText;

							String finalFormatedCC = tempCC
									.substring(1);

							if (phoneNumberText != null
									&& phoneNumberText.length() > 0) {
								// An invalid number ends the whole click here, before any send or
								// field reset; the check uses the country's minimum and maximum
								// lengths and the ISD code.
								if (!Common
										.isValidPhoneNumber(phoneEditText,
												minPhoneLength,
												maxPhoneLength,
												phoneEditText
														.getText()
														.toString(), v
														.getContext(), isdCode)) {
									return;
								}

								// openRoamingFlow picks the "tel" type because the value has no
								// "@".
								ProfileBean contact = openRoamingFlow(finalFormatedCC);

								if (contact != null) {
									selectedContacts.add(contact);

								}
							}
						} else if (inviteMode.equals("e")) {

							String etText = emailEditText.getText()
									.toString();
							if (Engine.loggingEnabled) {
								WelravoApp.getAppCore().info(
										"onClick() : Invite  Button Clicked");
							}

							Log.d("New InviteFriendlist", "new invite friend list" + selectedContacts);
							// A valid typed address joins the selection. An invalid one ends the
							// click only when nothing else is selected; otherwise the picked beans
							// are still sent and the typed text is cleared below.
							if (etText != null && etText.length() > 0) {
								boolean ieEmail = Common.isValidEmail(etText);
								if (ieEmail) {

									ProfileBean contact = openRoamingFlow(etText);

									if (contact != null) {
										selectedContacts.add(contact);
									}
								} else {
									if (selectedContacts != null && selectedContacts.size() == 0) {
										return;
									}
								}
							}

						}

						// With nothing selected and nothing valid typed, the "select friend" toast
						// is shown, but the fields are still cleared and the analytics event is
						// still sent.
						if (selectedContacts != null
								&& selectedContacts.size() > 0) {
							// The direct-send branch, taken when the invite button shows
							// CONFIRM_TEXT; it then sets the label to INVITE_TEXT.
							if (((String) inviteButton.getText())
									.equalsIgnoreCase(CONFIRM_TEXT)) {
								invitePending = true;
								inviteButton.setText(INVITE_TEXT);
								if (inviteMode.equalsIgnoreCase("e")) {
									ServerResult responseEvent = Engine.getInstance()
											.sendInvitation(selectedContacts, null);
									trackInvite(2);
									if (responseEvent != null) {
										int responseCode = responseEvent.responseCode;
										// Response code 101 shows the invitation alert, and any
										// other code is passed to checkResponse.
										if (responseCode == 101) {
											// The invitation alert is shown only for response code
											// 101; every other code goes to checkResponse.
											showProgress(
													getString(R.string.invitation_alert));
										} else {
											checkResponse(responseCode);
										}
									}
								} else {
									// Same steps as sendInviteSelection: send, mark each bean
									// invited, collect the first contact ids, queue event 108,
									// then mark the ids on the telephony helper.
									if (Common.isSimReady(v
											.getContext())) {
										Engine.getInstance().sendInvitation(
												selectedContacts, null);

										// Only the first contact-info entry of each bean supplies
										// an id; a bean without entries still goes into the cloned
										// request but adds no id.
										ArrayList<String> contactIDs = new ArrayList<String>();
										for (int i = 0; i < selectedContacts
												.size(); i++) {
											ProfileBean contact = (ProfileBean) selectedContacts
													.get(i);
											contact.setIsInvited(1);
											ArrayList<ProfileContactInfo> pcis = contact
													.getContactInfo();
											if (pcis != null && pcis.size() > 0) {
												contactIDs.add(pcis.get(0)
														.getContactId());
											}
										}

										// With no ids at all, no event 108 is queued and no toast
										// is shown.
										if (contactIDs.size() > 0) {
											ServiceRequest request = new ServiceRequest();
											// The request gets its own shallow copy of the list,
											// because selectedContacts is cleared later in
											// handleEvent and again in onStart. The beans
											// themselves are still shared with the screen.
											request.contacts = (ArrayList) selectedContacts
													.clone();

											Engine.getInstance().addEngineEvent(
													1,
													108,
													request);
											showToast(
													getString(R.string.invitation_sent),
													Gravity.TOP, false, 0);

											trackInvite(1);

											for (int i = 0; i < contactIDs
													.size(); i++) {

												Engine.getInstance()
														.getTelephony()
														.markInvited(
																contactIDs.get(i));

											}

										}
									} else {
										showToast(
												getString(R.string.sim_not_available),
												Gravity.TOP, false, 0);
									}
								}

							} else {
								ArrayList<BaseBean> inviteFriendContactList = null;
								if (inviteMode.equalsIgnoreCase("tel")) {
									inviteFriendContactList = phoneContacts;
								} else if (inviteMode
										.equalsIgnoreCase("e")) {
									inviteFriendContactList = emailContacts;
								}
								// Set before sending, so every later adapter refresh gets the
								// flag.
								invitePending = true;
								if (inviteMode.equalsIgnoreCase("e")) {
									ServerResult responseEvent = Engine.getInstance()
											.sendInvitation(selectedContacts, null);
									trackInvite(2);
									if (responseEvent != null) {
										int responseCode = responseEvent.responseCode;
										if (responseCode == 101) {
											showProgress(
													getString(R.string.invitation_alert));
										} else {
											checkResponse(responseCode);
										}
									}
								} else {
									if (Common.isSimReady(v
											.getContext())) {

										// If SEND_SMS is already granted, the send runs at once
										// through continueAfterPermission(2); otherwise request
										// code 2 asks for the SMS permissions and
										// onPermissionGranted finishes the send.
										if (PermissionUtil.hasPermissions(
												InviteFriendActivity.this,
												new String[]{"android.permission.SEND_SMS"})) {
											continueAfterPermission(2);
										} else {
											requestPermissions(2);
										}

									} else {
										showToast(
												getString(R.string.sim_not_available),
												Gravity.TOP, false, 0);
									}
								}
							}
						} else {
							showToast(getString(R.string.select_friend),
									Gravity.TOP, false, 0);
						}
						// Every click that reaches this point empties both input fields and resets
						// their hints, whether or not a send happened.
						if (phoneEditText.getText().toString() != null)
							phoneEditText.setText("");
						phoneEditText
								.setHint(getString(R.string.enter_mobileno_to_Invite));
						if (emailEditText.getText().toString() != null)
							emailEditText.setText("");
						emailEditText
								.setHint(getString(R.string.enter_emailId_to_Invite));


						// Sent on each such click, with the size of selectedContacts at this
						// moment, before any event 108 result clears the list.
						sendMethodSelectedEvent();
						break;


					case R.id.home_search:

						// Opening search swaps the toolbar for the search bar and sets filtering,
						// so later taps index into the results.
						searchWrapper.setVisibility(View.VISIBLE);
						toolbar.setVisibility(View.GONE);
						searchEditText.requestFocus();
						hideActionBar();
						searchActive = true;
						filtering = true;

						Engine.getInstance().directoryHelper.searchCount++;


						break;
					case R.id.invite_frnd_et_country_name:
					case R.id.invite_frnd_phone_number_dropdown:
						if (Engine.loggingEnabled) {
							WelravoApp.getAppCore().info(
									"onClick() :country clicked");
						}
						countryDialog = new Dialog(
								InviteFriendActivity.this);
						AlertDialog.Builder builder = createAlertBuilder();

						// A new list view is built each time the dialog opens, but all of them
						// share countryAdapter from initializeCountries, which stays null if no
						// countries were loaded.
						countryListView = new IndexableListView(
								InviteFriendActivity.this);

						builder.setTitle(getResources().getString(
								R.string.login_select_country_tv));

						countryListView.setFastScrollEnabled(true);


						countryListView.setAdapter(countryAdapter);
						builder.setView(countryListView);

						countryDialog = builder.create();
						if (countryDialog != null) {
							countryDialog.show();
						}

						// This runs after countryListView is created because buildCountryClickListener
						// attaches the click listener only to a non-null list view. The call from
						// initializeCountries happens before any country list view exists.
						buildCountryClickListener();
						break;
					case R.id.invite_frnd_invite_et:

						// Tapping the number field switches it to phone input.
						phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
						break;

					case R.id.invite_frnd_invite_fbemil:
						// Tapping the e-mail field switches it to e-mail address input.
						emailEditText
								.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);


						break;
					case R.id.backBT:
						exitSearch();
						break;
					case R.id.cancelBT:
						// Clearing the text fires the search watcher, which puts the full list
						// back.
						searchEditText.setText("");

						break;
				}
			}

		};
	}

	/**
	 * Creates the listener that applies the country picked from the country list.
	 */
	private void buildCountryClickListener() {

		countryClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().debug(
							"onPurchaseButtonClick() : Inside ");
				}

				// position indexes countries directly because countryAdapter is built over that
				// same list.
				CountryBean country = (CountryBean) countries
						.get(position);

				countryDialog.dismiss();
				if (country != null) {
					countryCode = country.getCountryCode();
					isdCode = country.getCountryISDCode();
					maxPhoneLength = country.getCountryMaxPhoneNumLength();
					minPhoneLength = country.getCountryMinPhoneNumLength();
					countryName = country.getCountryName();
					// The name, code and flag views change only when the picked country has an ISD
					// code; the code, length and name fields are updated either way.
					if (!TextUtils.isEmpty(isdCode)) {
						try {
							Common.setIconByName(countryCode, flagView);
							countryNameView.setText(countryName);
							countryCodeView
									.setText(getResources().getString(R.string.sign_up_plus_symbol)
											+ isdCode);

						} catch (NumberFormatException e) {
							if (Engine.loggingEnabled) {
								WelravoApp.getAppCore().error(
										"onPurchaseButtonClick() : caught NumberFormatException");
							}
						}
					}
				}

			}
		};
		if (countryListView != null)
			countryListView.setOnItemClickListener(countryClickListener);

	}

	/**
	 * Loads the country list and takes the configured country code as the default. That country's
	 * name, ISD code and length bounds go into the fields used to check a typed number. When the
	 * list is null or empty, countries and countryAdapter keep their earlier values.
	 */
	private void initializeCountries() {
		ChatListResult engineResponse = Engine.getInstance()
				.getCountries(0);

		if (engineResponse != null) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().info("initializeCountries() : ");
			}
			ArrayList<BaseBean> tempCountries = engineResponse.baseItems;
			if (tempCountries != null && tempCountries.size() > 0) {
				countries = engineResponse.baseItems;
				String tempCC = Engine.getInstance().getConfigurationReader()
						.getCountryCode();
				if (!TextUtils.isEmpty(tempCC)) {
					countryCode = Engine.getInstance().getConfigurationReader()
							.getCountryCode();
				}

				// A case-insensitive linear search; the first match fills the fields and stops the
				// loop.
				if (!TextUtils.isEmpty(countryCode)) {
					int countrySize = countries.size();
					for (int i = 0; i < countrySize; i++) {
						CountryBean country = (CountryBean) countries
								.get(i);
						if (country != null) {
							if (countryCode.equalsIgnoreCase(country
									.getCountryCode())) {
								countryName = country.getCountryName();
								isdCode = country.getCountryISDCode();
								maxPhoneLength = country
										.getCountryMaxPhoneNumLength();
								minPhoneLength = country
										.getCountryMinPhoneNumLength();
								break;
							}
						}
					}
				}
				// isdCode is static and may already hold a value, so this test can pass even when
				// no country matched during this call.
				if (!TextUtils.isEmpty(isdCode)) {
					countryNameView.setText(countryName);
					countryCodeView.setText(getResources().getString(R.string.sign_up_plus_symbol) + isdCode);
					// The flag is looked up by the configured code read again, not by the
					// countryCode field.
					Common.setIconByName(Engine.getInstance().getConfigurationReader()
							.getCountryCode(), flagView);

				}

				countryAdapter = new CountryListAdapter(
						InviteFriendActivity.this, countries,
						0);
			}
			buildCountryClickListener();
		} else {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().error(
						"onCreate() : engineResponse is null.");
			}
		}
	}

	/**
	 * Starts the asynchronous contact load; it is reached through continueAfterPermission(1).
	 */
	private void testService() {

		new ContactLoadTask().execute();

	}

	/**
	 * doInBackground runs off the main thread and writes emailContacts, allContacts and
	 * phoneContacts. onPostExecute and openZambiaActivation then read them on the main thread.
	 */
	private class ContactLoadTask extends AsyncTask<Void, Boolean, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			int returnVal = 0;
			try {
				// In "e" mode, a null or empty address list gives result 1.
				if (inviteMode.equals("e")) {
					emailContacts = loadEmailContacts();
					if (emailContacts == null || emailContacts.size() <= 0) {
						return 1;
					}

				} else {
					// While a contact refresh is pending, event 36 is queued, the flag is cleared
					// and result 2 is returned; handleEvent case 36 loads the list later.
					if (Engine.getInstance().contactsRefreshPending) {
						Engine.getInstance().addEngineEvent(
								1,
								36, null);
						Engine.getInstance().contactsRefreshPending = false;
						return 2;
					} else {
						ChatListResult engineResponse = Engine
								.getInstance()
								.getContactSyncHelper()
								.getInviteContacts(false);
						if (engineResponse != null) {
							// A failed response code, a null response or an empty item list all
							// give result 1.
							if (checkResponse(engineResponse.responseCode)) {

								if (engineResponse.baseItems != null
										&& engineResponse.baseItems.size() > 0) {

									allContacts = engineResponse.baseItems;


									buildPhoneContacts();
								} else {
									returnVal = 1;
								}
							} else {
								returnVal = 1;
							}
						} else {
							returnVal = 1;
						}
						return returnVal;
					}
				}

			} catch (Exception e) {
				if (Engine.loggingEnabled) {
					WelravoApp
							.getAppCore()
							.error(("Exception in SuggestedContactsAsapter : : " + e
									.getMessage()));
				}
				e.printStackTrace();
				// Any exception gives -1, which onPostExecute handles like result 1.
				return -1;
			}

			return returnVal;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// loadingDialog is used without a null check, so setupViews must have created it
			// before a load starts.
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Result 0 means contacts loaded, 1 means nothing to show or a failed response, and -1
			// means an exception. Result 2 means a refresh was queued, so the loading dialog stays
			// up until handleEvent case 36 dismisses it.
			switch (result) {
				case 0:
					loadingDialog.dismiss();

					emptyView.setVisibility(View.GONE);
					contactListView.setVisibility(View.VISIBLE);
					openZambiaActivation();
					break;
				case 1:
					loadingDialog.dismiss();
					emptyView.setVisibility(View.VISIBLE);
					contactListView.setVisibility(View.GONE);
					break;
				case 2:
					emptyView.setVisibility(View.GONE);
					contactListView.setVisibility(View.VISIBLE);
					break;
				default:
					loadingDialog.dismiss();
					emptyView.setVisibility(View.VISIBLE);
					contactListView.setVisibility(View.GONE);
					break;
			}
		}

	}

	/**
	 * Shows the full list for the current mode: first it clears each bean's selected flag, then it
	 * creates the adapter on the first call or refills it on later calls. If search is still on
	 * with non-blank text, the filter is applied again so the visible list stays filtered.
	 */
	private void openZambiaActivation() {
		if (inviteMode.equalsIgnoreCase("tel")) {
			clearSelections(phoneContacts);
			if (contactAdapter == null) {
				contactAdapter = new InviteFriendAdapter3(
						InviteFriendActivity.this, phoneContacts,
						invitePending);
				contactListView.setAdapter(contactAdapter);
				contactListView.setFastScrollEnabled(true);
			} else {

				contactAdapter.setItems(phoneContacts,
						0, invitePending);
				contactAdapter.notifyDataSetChanged();

			}
		} else if (inviteMode.equalsIgnoreCase("e")) {
			clearSelections(emailContacts);

			if (contactAdapter == null) {
				contactAdapter = new InviteFriendAdapter3(
						InviteFriendActivity.this, emailContacts,
						invitePending);
				contactListView.setAdapter(contactAdapter);
				contactListView.setFastScrollEnabled(true);
			} else {

				contactAdapter.setItems(emailContacts,
						0, invitePending);
				contactAdapter.notifyDataSetChanged();

			}
		}

		// Filtering is re-run here so that a list refresh after an invite keeps the search results
		// shown.
		if (filtering) {

			if (searchEditText.getText() != null
					&& searchEditText.getText().toString().trim().length() != 0) {
				showToastMessage(searchEditText.getText().toString());

			}
		}
	}

	/**
	 * Clearing the text fires the search watcher, which restores the full list before filtering is
	 * switched off.
	 */
	private void exitSearch() {
		hideKeyboardForSearch();
		searchEditText.setText("");
		searchWrapper.setVisibility(View.GONE);
		toolbar.setVisibility(View.VISIBLE);
		filtering = false;

	}

	/**
	 * method to initialize the main content of this screen
	 */

	private void bindContactList() {
		contactListView = findViewById(R.id.invite_frnd_listview);

		contactListView.setOnItemClickListener(itemClickListener);
		// The only place selectedContacts is created, so code that calls size on it depends on
		// this having run first.
		selectedContacts = new ArrayList<BaseBean>();
		cancelButton = findViewById(R.id.invite_frnd_btn_cancel);

		cancelButton.setVisibility(View.GONE);
		inviteButton = findViewById(R.id.invite_frnd_btn_invite);
		// The button stays hidden, but its text still chooses the branch in the send handler.
		inviteButton.setVisibility(View.GONE);

		LinearLayout llInviteOptions = findViewById(R.id.invite_frnd_invite_options);

		llInviteOptions.setVisibility(View.GONE);

		LinearLayout inviteLL = findViewById(R.id.invite_frnd_ll);

		RelativeLayout.LayoutParams contactListParms = (RelativeLayout.LayoutParams) inviteLL
				.getLayoutParams();
		// The invite area's margins are all set to zero.
		contactListParms.setMargins(0, 0, 0, 0);
		inviteLL.setLayoutParams(contactListParms);

		inviteButtonImage = findViewById(R.id.invite_send_bt);
		inviteButtonImage.setVisibility(View.VISIBLE);

		inviteButtonImage.setOnClickListener(buttonClickListener);

		emptyView = findViewById(R.id.invite_frnd_emptyview);
		phoneLayout = findViewById(R.id.invite_frnd_llmobileno);
		phoneLayout.setVisibility(View.GONE);
		countryDropdown = findViewById(R.id.invite_frnd_phone_number_dropdown);

		LinearLayout fbEmailLayout = findViewById(R.id.invite_frnd_fbemail);
		phoneEditText = findViewById(R.id.invite_frnd_invite_et);
		emailEditText = findViewById(R.id.invite_frnd_invite_fbemil);
		LinearLayout llMobileNo = findViewById(R.id.invite_frnd_llmobileno);

		searchWrapper = findViewById(R.id.friends_ll_search_wraper);
		searchWrapper.setVisibility(View.GONE);

		searchEditText = findViewById(R.id.invite_search_frnd_ET);
		searchEditText.setVisibility(View.VISIBLE);
		countryNameView = findViewById(R.id.invite_frnd_et_country_name);
		countryCodeView = findViewById(R.id.invite_frnd_tv_invite_countrycode);
		phoneEditText.setOnClickListener(buttonClickListener);
		emailEditText.setOnClickListener(buttonClickListener);
		countryDropdown.setOnClickListener(buttonClickListener);
		flagView = findViewById(R.id.invite_frnd_iv_flag);

		outerCover = findViewById(R.id.invite_frnd_outer_cover);

		// A large height difference means the soft keyboard is shown
		outerCover.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int heightDiff = outerCover.getRootView()
								.getHeight() - outerCover.getHeight();
						// Example: a root view of 1920 px and a cover of 1100 px give 820, which
						// is above 150, so the letter index is released while the keyboard is up;
						// a difference near 0 restores it.
						if (heightDiff > 150) {
							contactListView.releaseIndexer();
						} else {
							contactListView.refreshIndexer();
						}
					}
				});

	}

	/**
	 * method to add event listener
	 */

	private void addSearchWatcher() {

		// Each text change filters the whole current text from the full list again, so typing "jo"
		// and then "joh" filters twice.
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().debug("onTextChanged() : Enter");
				}
				String searchText = searchEditText.getText().toString();
				showToastMessage(searchText);
			}
		});
	}

	/**
	 * Sends to the selected beans, marks each one invited and queues event 108 with a shallow copy
	 * of the list, so the later clear of selectedContacts leaves the request's list intact.
	 * Example: if one of three beans has no contact info, two ids are collected and marked, but
	 * the request still carries all three beans.
	 */
	private void sendInviteSelection() {
		Engine.getInstance().sendInvitation(selectedContacts, null);

		ArrayList<String> contactIDs = new ArrayList<String>();
		for (int i = 0; i < selectedContacts.size(); i++) {
			ProfileBean contact = (ProfileBean) selectedContacts.get(i);
			contact.setIsInvited(1);
			ArrayList<ProfileContactInfo> pcis = contact.getContactInfo();
			if (pcis != null && pcis.size() > 0) {
				contactIDs.add(pcis.get(0).getContactId());
			}
		}

		if (contactIDs.size() > 0) {
			ServiceRequest request = new ServiceRequest();
			request.contacts = (ArrayList) selectedContacts.clone();

			Engine.getInstance().addEngineEvent(1,
					108, request);
			showToast(getString(R.string.invitation_sent), Gravity.TOP, false,
					0);

			trackInvite(1);

			for (int i = 0; i < contactIDs.size(); i++) {

				Engine.getInstance().getTelephony()
						.markInvited(contactIDs.get(i));

			}

		}
	}

	/**
	 * Toggles the soft keyboard.
	 */

	private void hideActionBar() {
		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);

		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Hides the soft keyboard.
	 */

	private void hideKeyboardForSearch() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Any view in this window gives the same window token, so phoneEditText also serves for
		// hiding the keyboard of the search field.
		imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
	}

	/**
	 * Builds the invite method and invite count properties and flushes analytics.
	 */

	protected void sendMethodSelectedEvent() {

		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().info(
					"sendMethodSelectedEvent() : On click Invite button  ");
		}
		JSONObject kickstater = null;
		try {
			// Any mode other than "e" is reported as "SMS".
			String method = "e".equals(inviteMode) ? "Email" : "SMS";
			kickstater = new JSONObject();
			JSONObject myProp = new JSONObject();
			kickstater.put("Method selected", method);
			myProp.put("Total friends invited", selectedContacts.size());


			Common.flushEvents();


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The same UI type is set here and again in setupViews.
		uiType = 13;
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.invite_friend);

		WelravoApp.getAppCore().setScreenName(screenName);

		uiType = 13;
		selectedCount = 0;
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug("onCreate() : UIType= " + uiType);
		}
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().info("onCreate() : Entry");
		}
		// The mode is fixed for the life of the screen by this call, and the hints and the tracked
		// screen follow it; any other value keeps the default hint and tracks no screen.
		inviteMode = Engine.getInstance().getConversationUiHelper().getInviteType();
		toolbar = findViewById(R.id.toolbar);

		if (inviteMode.equals("e")) {
			hintResId = R.string.select_email;
		} else if (inviteMode.equals("tel")) {
			hintResId = R.string.select_contact;
		}
		// Both listeners must exist before bindContactList, which attaches buttonClickListener and
		// itemClickListener to the views. If bindContactList ran first, it would attach null
		// listeners.
		buildButtonClickListener();

		buildItemClickListener();
		bindContactList();
		if (inviteMode.equals("e")) {
			searchEditText.setHint(getString(R.string.search_name_or_email));
		} else if (inviteMode.equals("tel")) {
			searchEditText
					.setHint(getString(R.string.search_name_or_number));
		}
		emptyView.setVisibility(View.GONE);
		contactListView.setVisibility(View.VISIBLE);
		// ContactLoadTask.onPreExecute calls isShowing on this without a null check, so it has to
		// exist before any load starts.
		loadingDialog = new ProgressDialog(InviteFriendActivity.this);
		loadingDialog.setMessage("Loading...");

		if (inviteMode.equals("e")) {
			trackScreen(getResources().getString(R.string.invite_via_email));
		} else if (inviteMode.equals("tel")) {
			trackScreen(getResources().getString(R.string.invite_via_sms));
		}
	}



	@Override
	/**
	 * Method to handle the events to go back to previous screen pressed
	 */
	public void onBackPressed() {
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().info("onBackPressed() :Back Button Clicked");
		}
		finish();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {

			case android.R.id.home:
				// The home button closes the screen, and the superclass is still called
				// afterwards.
				finish();
				break;
			default:

				break;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Leaving the screen drops the search text and results; a null filteredContacts makes taps
		// index the full list again.
		filtering = false;
		if (searchEditText != null)
			searchEditText.setText("");
		searchWrapper.setVisibility(View.GONE);
		filteredContacts = null;
		hideKeyboardForSearch();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Each start begins with an empty selection, a disabled invite icon and the "select"
		// title, which matches the flags cleared by openZambiaActivation after the load.
		if (selectedContacts != null)
			selectedContacts.clear();

		setupToolbar(getString(hintResId), false);

		if (inviteButtonImage != null)
			inviteButtonImage.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.invite_disable));

		// Three cases: with every permission granted, the load starts at once; without them and
		// with no dialog showing, code 1 is requested; without them while the denial dialog is up,
		// nothing happens, so no second request is stacked on it.
		if (permissionDenialShown || PermissionUtil.hasPermissions(this, contactPermissions)) {
			if (PermissionUtil.hasPermissions(this, contactPermissions))
				continueAfterPermission(1);
		} else {
			requestPermissions(1);
		}

	}

	@Override
	protected void refreshScreen() {
		// Countries are loaded first, and the search watcher is added before exitSearch, whose
		// text reset needs it to restore the full list.
		initializeCountries();

		addSearchWatcher();

		searchEditText.setText("");
		exitSearch();

		phoneEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				s.length();

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Code 1 starts the contact load and code 2 sends the selected invitations; any other code is
	 * ignored.
	 */
	private void continueAfterPermission(int requestCode) {
		switch (requestCode) {
			case 1:
				testService();
				break;
			case 2:
				sendInviteSelection();
				break;
			default:
				break;
		}

	}



	/**
	 * Code 1 asks for contactPermissions and code 2 for the SMS permissions; both report back
	 * through permissionCallback.
	 */
	private void requestPermissions(int requestCode) {
		switch (requestCode) {
			case 1:
				RuntimePermissionHandler.requestPermissions(requestCode, this,
						permissionCallback,
						contactPermissions);
				break;
			case 2:
				RuntimePermissionHandler.requestPermissions(requestCode, this,
						permissionCallback,
						PermissionUtil.smsPermissions);
				break;
			default:
				break;
		}

	}

	/**
	 * Logs the invite analytics event.
	 */

	private void trackInvite(int type) {
		// Callers pass 1 after an SMS send and 2 after an e-mail send; the event itself is only
		// logged, and only when logging is on.
		if (selectedContacts != null & selectedContacts.size() > 0) {
			selectedContacts.size();

		}

		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().info(
					"invokeAnalytics:: createEvent :: Invite_friend");
		}
	}

	public ProfileBean openRoamingFlow(String phNumber) {
		ProfileBean cBean = new ProfileBean();

		cBean.setContactId(0L);

		ArrayList<ProfileContactInfo> pcis = new ArrayList<ProfileContactInfo>();

		ProfileContactInfo pci = new ProfileContactInfo();
		pci.setContactId(phNumber);
		if (phNumber.contains("@")) {
			pci.setType("e");
		} else {
			pci.setType("tel");
		}
		pcis.add(pci);

		cBean.setContactInfo(pcis);

		// The raw typed value is also kept in extraText2.
		cBean.extraText2 = phNumber;
		cBean.setIsInvited(0);
		cBean.setIvUserId(0L);

		return cBean;
	}

	/**
	 * Filters the current mode's list by the search text. For non-blank text, a bean matches when
	 * its lowercased name contains the text, or else when any of its contact ids is at least as
	 * long as the text and contains it. The matches get a new adapter. Blank text clears the
	 * results and refills the adapter with the full list. Example: "ann" matches "Joanna" by name.
	 */
	protected void showToastMessage(String searchString) {

		if (inviteMode.equalsIgnoreCase("tel")) {

			// With no contacts loaded, search does nothing.
			if (phoneContacts == null || phoneContacts.size() == 0) {
				return;
			}
			if (!TextUtils.isEmpty(searchString.trim())) {
				contactListView.setAdapter(null);
				filteredContacts = new ArrayList<BaseBean>();
				searchString = searchString.toLowerCase();

				for (ProfileBean profileBean : (ArrayList<ProfileBean>) (ArrayList) phoneContacts) {
					String dispName = profileBean.dispName;
					if (!TextUtils.isEmpty(dispName)) {

						String disp = dispName.toLowerCase();
						if (disp.indexOf(searchString) >= 0) {
							filteredContacts.add(profileBean);
							filtering = true;
						}
					}
					// A bean already matched by name skips the id check, so it is never added
					// twice.
					if (filteredContacts.contains(profileBean)) {
						continue;
					}
					ArrayList<ProfileContactInfo> profileSubList = profileBean
							.getContactInfo();
					if (profileSubList != null) {
						int subSize = profileSubList
								.size();

						for (int j = 0; j < subSize; j++) {
							ProfileContactInfo pci = profileBean
									.getContactInfo().get(j);
							if (pci == null) {
								if (Engine.loggingEnabled) {
									WelravoApp
											.getAppCore()
											.error("searchAction() :pcBean is null");
								}
								continue;
							} else {
								String id = pci.contactId;
								if (id != null) {
									// Text longer than an id cannot be contained in it, so that
									// entry is skipped.
									if (searchString.length() <= id.length()) {
										if ((searchString.charAt(0) - '0' >= 0
												|| searchString.charAt(0)
												- '0' <= 0)) {
											if (id.toLowerCase()
													.indexOf(searchString
															.toLowerCase()) >= 0) {
												filteredContacts
														.add(profileBean);
												filtering = true;
												// The first matching id adds the bean and stops the
												// check of its other entries.
												break;
											}
										}
									}
								}
							}

						}
					}

				}

				if (filteredContacts != null) {

					// contactAdapter now points at the filtered adapter; the blank-text branch and
					// openZambiaActivation later refill this same adapter with the full list.
					contactAdapter = new InviteFriendAdapter3(
							InviteFriendActivity.this, filteredContacts,
							invitePending);
					contactListView.setAdapter(null);

					contactListView.setAdapter(contactAdapter);
				}
			}

			else {
				// Blank text empties the results and shows the full phone list again.
				if (filteredContacts != null)
					filteredContacts.clear();
				if (contactAdapter != null) {
					contactAdapter.setItems(phoneContacts,
							0, invitePending);
					contactAdapter.notifyDataSetChanged();
				}

			}
		} else if (inviteMode.equalsIgnoreCase("e")) {
			if (emailContacts == null || emailContacts.size() == 0) {
				return;
			}
			// Same matching rules as "tel" mode, applied to the address entries of each bean.
			if (!TextUtils.isEmpty(searchString.trim())) {
				contactListView.setAdapter(null);
				ArrayList<ProfileContactInfo> profileSubList = null;
				filteredContacts = new ArrayList<BaseBean>();
				searchString = searchString.toLowerCase();

				for (ProfileBean profileBean : (ArrayList<ProfileBean>) (ArrayList) emailContacts) {
					String dispName = profileBean.dispName;
					if (!TextUtils.isEmpty(dispName)) {

						String disp = dispName.toLowerCase();
						if (disp.indexOf(searchString) >= 0) {
							filteredContacts.add(profileBean);
							filtering = true;
						}
					}
					if (filteredContacts.contains(profileBean)) {
						continue;
					}
					profileSubList = profileBean.getContactInfo();
					if (profileSubList != null) {
						int subSize = profileSubList
								.size();

						for (int j = 0; j < subSize; j++) {
							ProfileContactInfo pci = profileBean
									.getContactInfo().get(j);
							if (pci == null) {
								if (Engine.loggingEnabled) {
									WelravoApp
											.getAppCore()
											.error("searchAction() :pcBean is null");
								}
								continue;
							} else {
								String id = pci.contactId;
								if (id != null) {
									if (searchString.length() <= id.length()) {
										if (id.toLowerCase()
												.indexOf(searchString
														.toLowerCase()) >= 0) {
											filteredContacts.add(profileBean);
											filtering = true;
											break;
										}
									}
								}
							}

						}
					}

				}

				if (filteredContacts != null) {

					contactAdapter = new InviteFriendAdapter3(
							InviteFriendActivity.this, filteredContacts,
							invitePending);
					contactListView.setAdapter(null);

					contactListView.setAdapter(contactAdapter);
				}

			} else {
				if (filteredContacts != null)
					filteredContacts.clear();
				if (contactAdapter != null) {
					contactAdapter.setItems(emailContacts,
							0, invitePending);
					contactAdapter.notifyDataSetChanged();
				}

			}
		}
	}

	/**
	 * A null list is ignored. Every bean's selected flag is reset, and selectedContacts itself is
	 * left as it is.
	 */
	private void clearSelections(ArrayList<BaseBean> list) {
		if (list == null) {
			return;
		}
		for (ProfileBean profileBean : (ArrayList<ProfileBean>) (ArrayList) list) {
			profileBean.setSelected(false);
		}
	}

	/**
	 * Event 36 is the deferred contact refresh queued by ContactLoadTask, and events 108 and 52
	 * are invitation results; any other event is ignored. msg.arg1 carries the response code given
	 * to checkResponse.
	 */
	@Override
	public void handleEvent(Message msg) {
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().info("hadleEvent() : Enter");
			WelravoApp.getAppCore().debug("handleEvent() : EventType= "
					+ msg.what);
		}
		switch (msg.what) {
			case 36:
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().info(
							"hadleEvent() : Enter in switch ");
				}

				if (checkResponse(msg.arg1)) {
					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().info(
								"hadleEvent() : Enter in checkResponse");
					}
					// Reads the refreshed list with true, where ContactLoadTask passes false.
					ChatListResult engineResponse = Engine
							.getInstance()
							.getContactSyncHelper()
							.getInviteContacts(true);
					// Closes the dialog that result 2 left open; if the response is null after
					// this, the views stay as they were.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					if (engineResponse != null) {

						allContacts = engineResponse.baseItems;

						if (allContacts != null && allContacts.size() > 0) {
							if (Engine.loggingEnabled) {
								WelravoApp.getAppCore().info(
										"handleEvent() : contact list recieved");
							}

							buildPhoneContacts();

							openZambiaActivation();
						} else {

							emptyView.setVisibility(View.VISIBLE);
							contactListView.setVisibility(View.GONE);
							if (Engine.loggingEnabled) {
								WelravoApp
										.getAppCore()
										.error("handleEvent() : contact list not received ");
							}

						}
					}
				} else {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					emptyView.setVisibility(View.VISIBLE);
					contactListView.setVisibility(View.GONE);
				}
				break;
			case 108:
			case 52:
				if (checkResponse(msg.arg1)) {

					// Each selected bean gets invite status 2, the invited mark and a cleared
					// selection. Beans picked from the list are the same objects held in
					// phoneContacts or emailContacts, so the redraw below shows them as invited.
					if (selectedContacts != null && selectedContacts.size() > 0) {

						ArrayList<BaseBean> pbList = new ArrayList<BaseBean>();
						try {
							for (BaseBean bBean : selectedContacts) {
								ProfileBean csb = (ProfileBean) bBean;

								csb.setInviteStatus(2);
								csb.setIsInvited(1);
								csb.setSelected(false);
								pbList.add(csb);
							}
						} catch (Exception e) {
							if (Engine.loggingEnabled) {
								WelravoApp
										.getAppCore()
										.info(" handleEvent() :concurrentModification exceptioin "
												+ e);
							}
						}

						selectedContacts.clear();
						if (inviteMode.equals("e")) {
							hintResId = R.string.select_email;
						} else if (inviteMode
								.equals("tel")) {
							hintResId = R.string.select_contact;
						}
						setupToolbar(getString(hintResId), false);

					}
					// The list is redrawn after every successful result, even when nothing was
					// selected.
					openZambiaActivation();

				}
				break;
		}

	}

}
