/*
 * Runs the contacts screen: an alphabet-indexed contact list, a list of suggested contacts, text
 * search, a groups-only filter, and popups that open chats or send invitations. On resume,
 * refreshScreen asks for contact permission and then loads contactList and suggestedContacts from
 * the engine's contact sync helper; updateAdapter2 binds them, and handleEvent rebinds them when
 * the engine reports a sync. contactList, filteredContacts, suggestedContacts, hasSearchResults
 * and groupsFilter are shared by every handler, and together they decide which list a tapped row
 * position indexes. A tap flows through onContactItemClick, or through showContactDetailsDialog
 * and onContactInfoSelected, which build a ConversationBean and hand it to the engine's UI state
 * machine. setupViews must look up the views in watchKeyboard before it builds the listeners,
 * because the builders dereference those fields.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Contacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.adapter.ContactDialogListAdapter;
import com.welravo.instavoice.adapter.ContactListAdapter;
import com.welravo.instavoice.adapter.ContactListAdapter3;
import com.welravo.instavoice.adapter.FriendsListAdapter;
import com.welravo.instavoice.adapter.FriendsListAdapter2;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.InviteFriendBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.TrackContactBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.instavoice.views.IndexableListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class ContactActivity extends BaseActivity {

	/**
	 * Passed to the app core's setTag in setupViews, so log lines from this screen carry this tag.
	 */
	private String logTag = "ContactAcitvity";
	private IndexableListView indexedListView = null;
	private RelativeLayout listContainer = null;
	private ListView suggestedListView = null;;
	private ImageView leftArrow = null;
	private ImageButton selectFriendButton = null;
	private LinearLayout selectFriendLayout = null;
	private TextView emptyText = null;
	private View.OnClickListener clickListener = null;
	private AdapterView.OnItemClickListener itemClickListener = null;
	/**
	 * Static, so the chosen sort order survives a recreated activity in the same process;
	 * refreshScreen and onOptionsItemSelected copy it into Common.retryCount.
	 */
	private static int sortOrder;

	/**
	 * Overwritten in refreshScreen from the conversation UI helper; 5 is the only tab value that
	 * the search, adapter and click code act on.
	 */
	private int currentTab = 5;
	private ListView inviteListView = null;
	private LinearLayout searchLayout = null;
	private ImageView backButton;
	private ImageView cancelButton;
	private ImageView homeSearchButton;
	private LinearLayout leftButtonContainer = null;
	private ArrayList<String> popupItems = null;
	private EditText searchEditText = null;
	private ImageView searchButton = null;
	private LinearLayout leftButtonLayout = null;
	private TextView titleText = null;
	private ImageView dropdownArrow = null;
	private LinearLayout searchWrapper = null;
	/**
	 * Set only by searchContacts when at least one contact matches. It is cleared when the search
	 * text empties, on resume and on a tap of the cross button, and while it is set, row positions
	 * index filteredContacts.
	 */
	private boolean hasSearchResults = false;
	/**
	 * Holds either the current search matches or the group contacts, whichever was built last. The
	 * search watcher clears and refills this same list object, so an adapter bound to it sees the
	 * new contents.
	 */
	ArrayList<BaseBean> filteredContacts = null;
	/**
	 * The full contact list from the engine, kept across failed reloads, so the error branches
	 * only replace the list with a message when it is still null.
	 */
	private ArrayList<BaseBean> contactList = null;
	/**
	 * Suggested contacts taken from the extra items of the same engine result; a tap in the
	 * suggested list indexes this list by position.
	 */
	private ArrayList<BaseBean> suggestedContacts = null;
	private ContactListAdapter3 contactAdapter = null;
	private ContactListAdapter suggestedAdapter = null;
	private FriendsListAdapter2 inviteSmsAdapter = null;
	private FriendsListAdapter inviteOptionsAdapter = null;
	private ContactDialogListAdapter contactDetailsAdapter = null;
	/**
	 * Stays -1 when the intent has no extras and becomes the FROM_CHAT_ACTIVITY extra, or 0,
	 * otherwise; the value 2 makes updateAdapter2 always show group contacts.
	 */
	private int fromChatTab = -1;
	/**
	 * Shared by every popup on this screen, so each new popup replaces the reference; onPause and
	 * the close handlers dismiss whichever one was created last.
	 */
	private Dialog dialog = null;
	private FrameLayout friendsCover = null;

	/**
	 * groupsFilter is set while the list shows filteredContacts' group contacts. A tap on the list
	 * copies it into groupFilterPending; onContactItemClick then reads filteredContacts once and
	 * clears the pending flag. A tap on the full list clears a flag that a tap which did not reach
	 * onContactItemClick left set.
	 */
	private boolean groupsFilter = false;
	private boolean groupFilterPending = false;
	private Typeface typeface = null;
	/**
	 * True between a tap on the home search icon and exitSearch; onBackPressed uses it to leave
	 * search before anything else.
	 */
	private boolean searchMode = false;
	/**
	 * Contact permissions plus storage permissions, requested below SDK 33 and checked in
	 * refreshScreen.
	 */
	private final String[] contactPermissions = Common.concatArrays(PermissionUtil.contactsPermissions, PermissionUtil.storagePermissions);
	/**
	 * Contact permissions plus media-read permissions, requested on SDK 33 and higher instead of
	 * the storage set.
	 */
	private final String[] contactPermissionsApi33 = Common.concatArrays(PermissionUtil.contactsPermissions, PermissionUtil.readMediaPermissions);

	private void fillPopupItems() {
		popupItems = new ArrayList<String>();
		popupItems.add("Invite Friends via SMS");
		popupItems.add("Invite Friends via E-mail");
		popupItems.add("Add new Phone book contact");
	}

	/**
	 * Chooses the header on resume: pending action 37 opens the search header, and anything else
	 * gets the default header.
	 */
	private void updateTabLayout() {

		if (Engine.getInstance().getConversationUiHelper().getPendingAction() == 37) {
			clearLocalData();
		} else {
			showDefaultHeader();
		}
	}

	/**
	 * Switches the header into search mode: it hides the title, arrows and search icon, shows the
	 * search wrapper, turns the select button into a cross, clears the text and forces the
	 * keyboard up with focus in the search box.
	 */
	private void clearLocalData() {

		leftArrow.setVisibility(View.GONE);
		titleText.setText(getResources().getString(R.string.contacts_filter_friends));
		leftButtonLayout.setVisibility(View.GONE);
		searchButton.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		searchWrapper.setVisibility(View.VISIBLE);
		dropdownArrow.setVisibility(View.GONE);
		selectFriendButton.setImageResource(R.drawable.inactive_icon);
		selectFriendButton.setImageDrawable(DrawableUtils.getDrawable(R.drawable.inactive_icon, getApplicationContext()));
		// The "cross" tag makes the next tap on this button restore the default header and the
		// full list instead of opening the invite menu.
		selectFriendButton.setTag("cross");
		titleText.setVisibility(View.GONE);
		searchEditText.setText("");
		inviteListView.setVisibility(View.GONE);

		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		searchEditText.requestFocus();
	}

	private void hideSearchKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	/**
	 * Leaves search by hiding the keyboard, emptying the text, which makes the watcher rebind the
	 * full list, and swapping the search wrapper back for the toolbar.
	 */
	private void exitSearch() {
		hideSearchKeyboard();
		searchEditText.setText("");
		searchWrapper.setVisibility(View.GONE);
		toolbar.setVisibility(View.VISIBLE);
		this.searchMode = false;
	}

	/**
	 * Besides the keyboard watch, this method looks up every view the listeners use, so it must
	 * run before buildClickListener, buildItemClickListener and attachSearchWatcher.
	 */
	private void watchKeyboard() {
		friendsCover = findViewById(R.id.friends_friends_cover);
		final FrameLayout activityRootView = friendsCover;
		
		// A large height difference means the soft keyboard is open
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

									public void onGlobalLayout() {
										// The difference is the root view's height minus the
										// cover's height; for example a 1920-pixel root over a
										// 1100-pixel cover gives 820 and releases the indexer,
										// while a difference of 100 refreshes it.
										int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
										if (heightDiff > 150) {
											 indexedListView.releaseIndexer();
										} else {
											indexedListView.refreshIndexer();
										}

									}

								});

		// Each field below is bound once here; the same id, friends_ll_left_btn, is stored in both
		// leftButtonContainer and leftButtonLayout.
		suggestedListView = findViewById(R.id.friends_suggested_friend_list);
		indexedListView = findViewById(R.id.friends_lv_friends_list);
		searchWrapper = findViewById(R.id.friends_ll_search_wraper);
		backButton = findViewById(R.id.backBT);
		cancelButton = findViewById(R.id.cancelBT);
		homeSearchButton = findViewById(R.id.home_search);
		homeSearchButton.setVisibility(View.VISIBLE);
		listContainer = findViewById(R.id.friends_listview_rel_layout);
		leftButtonContainer = findViewById(R.id.friends_ll_left_btn);
		leftArrow = findViewById(R.id.friends_iv_leftarrow);
		selectFriendButton = findViewById(R.id.friends_btn_select_frnd);
		// The tag decides what a tap does: "selectFrnd" opens the invite menu and "cross" leaves
		// search.
		selectFriendButton.setTag("selectFrnd");
		selectFriendLayout = findViewById(R.id.friends_ll_select_frnd);
		selectFriendLayout.setTag("selectFrnd");
		emptyText = findViewById(R.id.emptyView);
		// The empty-text view starts visible and blank, and the list starts hidden, until rateUs,
		// populateDataList2 or handleEvent decides what to show.
		emptyText.setVisibility(View.VISIBLE);
		emptyText.setText("");
		titleText = findViewById(R.id.friends_tv_friends_title);
		dropdownArrow = findViewById(R.id.friends_btn_dropdown_arrow);
		indexedListView.setVisibility(View.GONE);
		listContainer.setVisibility(View.GONE);

		inviteListView = findViewById(R.id.friends_lv_invite_friend);
		searchEditText = findViewById(R.id.friends_edittext_search);
		searchButton = findViewById(R.id.friends_btn_search);
		searchLayout = findViewById(R.id.friends_ll_search);
		leftButtonLayout = findViewById(R.id.friends_ll_left_btn);
		// Sets up the navigation drawer with the friends title string.
		setupDrawer(this, R.string.friends, -1);
	}

	/**
	 * Filters the list live while the user types, rebuilding filteredContacts on every change and
	 * showing it through contactAdapter.
	 */
	private void attachSearchWatcher() {
		searchEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().debug("onTextChanged() : Enter");
				}

				// The list is reused rather than replaced, so an adapter already bound to it stays
				// in step; a change to existing results also hides the suggested list during the
				// search.
				if (filteredContacts == null) {
					filteredContacts = new ArrayList<>();
				} else {
					filteredContacts.clear();
					suggestedListView.setVisibility(View.GONE);
				}

				String searchText = searchEditText.getText().toString();

				// An empty box restores the full list and the suggestions through updateAdapter2
				// and skips matching.
				if (TextUtils.isEmpty(searchText)) {
					updateAdapter2(currentTab);
					return;
				}

				int charCount = searchText.length();

				// Only tab 5 is searched; for other tabs filteredContacts stays empty after the
				// clear.
				switch (currentTab) {
					case 5: {
						searchContacts(searchText, charCount);
					}
				}

				// The first search creates the adapter over filteredContacts; later searches swap
				// the items and notify. hasSearchResults is not cleared here, so narrowing to no
				// matches leaves it true with an empty filteredContacts.
				if (contactAdapter == null) {

					contactAdapter = new ContactListAdapter3(getApplicationContext(), filteredContacts, currentTab, clickListener);
					indexedListView.setAdapter(contactAdapter);
					indexedListView.setFastScrollEnabled(true);
					configureListView(indexedListView);

				} else {

					contactAdapter.setItems(filteredContacts);
					contactAdapter.setContactType(currentTab);
					contactAdapter.notifyDataSetChanged();
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable edt) {

				// This runs after onTextChanged, so when the text empties the full list is already
				// rebound, and the suggested list is shown again if a search had matched and
				// suggestions exist.
				if (edt != null && edt.length() == 0) {
					if (hasSearchResults) {
						if (suggestedContacts != null && suggestedContacts.size() > 0) {
							suggestedListView.setVisibility(View.VISIBLE);
						}
					}
					hasSearchResults = false;
				}
			}

		});

	}

	/**
	 * Restores the normal header: title, dropdown arrow and search icon visible, search wrapper
	 * hidden, select button back to the plus icon, keyboard hidden.
	 */
	private void showDefaultHeader() {

		leftArrow.setVisibility(View.VISIBLE);
		leftButtonLayout.setVisibility(View.VISIBLE);
		searchButton.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.VISIBLE);
		searchWrapper.setVisibility(View.GONE);
		dropdownArrow.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		selectFriendButton.setImageResource(R.drawable.chat_plus);
		selectFriendButton.setImageDrawable(DrawableUtils.getDrawable(R.drawable.chat_plus, getApplicationContext()));
		// Resetting the tag matters as much as the icon, since the click handler branches on the
		// tag.
		selectFriendButton.setTag("selectFrnd");
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	/**
	 * Builds one click listener that switches on the tapped view's id, then attaches it to every
	 * header view; the same listener is handed to the list adapters, so row buttons arrive here
	 * too.
	 */
	private void buildClickListener() {
		clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
					// Opens search: the wrapper replaces the toolbar, the box takes focus, the
					// keyboard is forced up, and the directory helper's search counter is
					// incremented.
					case R.id.home_search:
						searchWrapper.setVisibility(View.VISIBLE);
						toolbar.setVisibility(View.GONE);
						searchEditText.requestFocus();
						openHowToDeactivate();
						searchMode = true;
						++Engine.getInstance().directoryHelper.searchCount;
						break;
					case R.id.backBT: {
						exitSearch();

						break;
					}
					case R.id.cancelBT: {
						// Clearing the text fires the search watcher, which rebinds the full list.
						searchEditText.setText("");
						break;
					}
					case R.id.friends_ll_search:
					case R.id.friends_btn_search: {
						if (Engine.loggingEnabled) {
							WelravoApp.getAppCore().info("onClick() : search button clicked.");
						}
						// Starting a search leaves the groups view, so later row taps stop reading
						// group contacts.
						groupsFilter = false;
						clearLocalData();
						break;
					}
					case R.id.friends_ll_select_frnd:
					case R.id.friends_btn_select_frnd:

						if (Engine.loggingEnabled) {
							WelravoApp.getAppCore().info("onClick() : drop down arrow clicked.");
						}

						// The tag decides the action: "selectFrnd" builds the five-item invite
						// menu and "cross" leaves search.
						if (((String) selectFriendButton.getTag()).equalsIgnoreCase("selectFrnd")) {
							final ArrayList<String> allContacts = new ArrayList<String>();

							allContacts.add(getResources().getString(R.string.chat_with_mobile));
							allContacts.add(getResources().getString(R.string.friends_invite_start_groupchat));
							allContacts.add(getResources().getString(R.string.friends_invite_friendsviasms));
							allContacts.add(getResources().getString(R.string.friends_invite_friendsviaemail));
							allContacts.add(getResources().getString(R.string.friends_invite_friendsviaapp));

							dialog = new Dialog(ContactActivity.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setCanceledOnTouchOutside(true);
							LayoutInflater listinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							final View popUpListLayout = listinflater.inflate(R.layout.invite_new_flow, null);
							ListView invitefrndListView = popUpListLayout
									.findViewById(R.id.lv_invitefrnd);

							inviteOptionsAdapter = new FriendsListAdapter(getApplicationContext(), allContacts);
							invitefrndListView.setAdapter(inviteOptionsAdapter);
							ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							dialog.setContentView(
									popUpListLayout, layoutParams);

							// The popup is pinned to the top of the window, 100 pixels in from the
							// side and lowered by a dimension resource, and dimming behind it is
							// switched off.
							final Window window = dialog.getWindow();
							WindowManager.LayoutParams wlp = window.getAttributes();
							wlp.gravity = Gravity.TOP;
							wlp.x = 100;
							wlp.y = (int) getResources().getDimension(R.dimen.group_chat_popup_mid_rightt_margin);
							wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
							window.setAttributes(wlp);
							dialog.show();

							invitefrndListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1,
														int position, long arg3) {
									try {
										// Menu positions follow the order of the strings added
										// above: chat with a mobile number, start a group chat,
										// invite by SMS, invite by e-mail, and share through an
										// installed app.
										if (position == 0) {
											dialog.dismiss();
											window.closeAllPanels();
											titleText.setText(getResources().getString(R.string.contacts_filter_friends));
											Intent intent = new Intent(ContactActivity.this,
													Chatwithmobilenumber.class);
											startActivity(intent);
										} else if (position == 1) {
											dialog.dismiss();
											window.closeAllPanels();
											titleText.setText(getResources().getString(R.string.contacts_filter_friends));
											// Group creation starts only when the device is
											// online; offline, the tap only closes the menu.
											if (Common.isDeviceOnline(getApplicationContext())) {
												Intent intent = new Intent(ContactActivity.this, CreateGroupActivity.class);
												intent.putExtra("fromContactPage", true);
												startActivity(intent);
											}
										} else if (position == 2) {
											dialog.dismiss();
											titleText.setText(getResources().getString(R.string.contacts_filter_friends));
											window.closeAllPanels();
											// The invite type set here is read by the state that
											// nextState2 opens; "tel" is used for SMS and "e" for
											// e-mail.
											Engine.getInstance().getConversationUiHelper().setInviteType("tel");
											Engine.getInstance().getUiStateMachine().nextState2(ContactActivity.this,
													18, false, 2);
										} else if (position == 3) {
											titleText.setText(getResources().getString(R.string.contacts_filter_friends));
											dialog.dismiss();
											window.closeAllPanels();
											Engine.getInstance().getConversationUiHelper().setInviteType("e");
											Engine.getInstance().getUiStateMachine().nextState2(ContactActivity.this,
													18, false, 2);
										} else if (position == 4) {
											dialog.dismiss();

											// Maps the two installed-app checks to the share
											// dialog's mode: both installed gives 0, only the
											// second package gives 1, and only the first gives 2;
											// with neither installed a toast is shown.
											if (Common.isDeviceOnline(getApplicationContext())) {
												boolean isWhatsAppInstalled = isPackageInstalled("com.whatsapp");
												boolean isViberInstalled = isPackageInstalled("com.viber.voip");

												if (isWhatsAppInstalled && isViberInstalled) {
													showShareAppDialog(0);
												} else if (!isWhatsAppInstalled && isViberInstalled) {
													showShareAppDialog(1);
												} else if (isWhatsAppInstalled && !isViberInstalled) {
													showShareAppDialog(2);
												} else {
													showToast(getString(R.string.app_unavailable), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, Toast.LENGTH_SHORT);
												}
											} else {
												showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, Toast.LENGTH_SHORT);
											}
										}
									} catch (Exception ex) {
										if (Engine.loggingEnabled) {
											WelravoApp.getAppCore().debug("WelravoActivity IllegalArgumentException ");
										}
										ex.printStackTrace();
										FirebaseCrashlytics.getInstance().recordException(ex);
									}
								}
							});
						} else if (((String) selectFriendButton.getTag()).equalsIgnoreCase("cross")) {

							hasSearchResults = false;
							showDefaultHeader();
							updateAdapter2(currentTab);
						}

						break;
					case R.id.friends_list_iv_insta_frnd_not:
					case R.id.friends_list_ll_layout:
					case R.id.suggested_contact_to_invite: {
						if (Engine.loggingEnabled) {
							WelravoApp.getAppCore().debug("onItemClickListener() : iv_friend_image click");
						}
						logFriendInvitationEvent(1);

						// The row button's parent is looked up in the indexed list first;
						// getPositionForView returns -1 when the view is not part of that list.
						int pos = indexedListView.getPositionForView((View) v.getParent());

						// A -1 means the button belongs to a suggested row, so the position
						// indexes suggestedContacts and an invite dialog opens instead of a chat.
						if (pos == -1) {
							pos = suggestedListView.getPositionForView((View) v.getParent());

							ProfileBean contact = (ProfileBean) suggestedContacts.get(pos);

							showInviteSmsDialog(contact);

							return;
						}

						onContactItemClick(pos);

						break;
					}

					// Turns the arrow blue while the filter popup is open; the popup's cancel and
					// dismiss listeners turn it grey again.
					case R.id.friends_btn_dropdown_arrow:
					case R.id.friends_tv_friends_title: {
						dropdownArrow.setImageResource(R.drawable.context_arrow_blue);
						showFilterPopup();
						break;
					}
				}
			}
		};

		// Every header control and the search controls share this one listener, so a new control
		// needs a matching case in the switch above.
		selectFriendButton.setOnClickListener(clickListener);

		selectFriendLayout.setOnClickListener(clickListener);

		leftArrow.setOnClickListener(clickListener);

		leftButtonContainer.setOnClickListener(clickListener);

		searchButton.setOnClickListener(clickListener);

		searchLayout.setOnClickListener(clickListener);

		leftButtonLayout.setOnClickListener(clickListener);

		backButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		homeSearchButton.setOnClickListener(clickListener);
		titleText.setOnClickListener(clickListener);
		dropdownArrow.setOnClickListener(clickListener);
	}

	/**
	 * Shares one item listener among the indexed list, the suggested list and the invite list,
	 * telling them apart by the parent's id.
	 */
	private void buildItemClickListener() {
		itemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().info("onPurchaseButtonClick() : Enter");
				}

				try {
					switch (parent.getId()) {
						// Positions 0 and 1 both hide the list and move to state 18, and position
						// 2 opens the system contacts screen.
						case R.id.friends_lv_invite_friend: {

							if (position == 0) {
								inviteListView.setVisibility(View.GONE);
								Engine.getInstance().getUiStateMachine().nextState2(ContactActivity.this,
										18, false, 2);
							}

							if (position == 1) {
								inviteListView.setVisibility(View.GONE);
								Engine.getInstance().getUiStateMachine().nextState2(ContactActivity.this,
										18, false, 2);
							}

							// If the contacts screen cannot be opened, the exception message is
							// shown in a long toast and recorded.
							if (position == 2) {
								inviteListView.setVisibility(View.GONE);
								try {
									Intent intent = new Intent(Intent.ACTION_VIEW,
											Contacts.People.CONTENT_URI);
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(), e.getMessage(),
											Toast.LENGTH_LONG).show();
									FirebaseCrashlytics.getInstance().recordException(e);
								}

							}
							break;
						}

						// A row tap closes the keyboard, then uses the raw touch x from the
						// indexed list to choose between opening the chat and showing the
						// contact's details.
						case R.id.friends_lv_friends_list: {

							titleText.setText(getResources().getString(R.string.contacts_filter_friends));

							InputMethodManager inputMethodManager = (InputMethodManager) ContactActivity.this
									.getSystemService(INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(
									searchEditText.getWindowToken(), 0);
							// With no recorded touch position the tap does nothing.
							MotionEvent motionEvent = indexedListView.getTouchPosition();
							if (motionEvent != null) {
								int width = getWindowManager().getDefaultDisplay().getWidth();
								// For a 1080-pixel-wide display imageOrder is 1080 - 324 = 756 and
								// nameOrder is 1080 - 162 = 918, so a tap at x 950 opens the chat
								// directly and a tap at x 800 shows the details dialog.
								int imageOrder = width - (int) (width * 0.3);
								int nameOrder = width - (int) (width * 0.15);
								int clickOrder = (int) motionEvent.getRawX();

								ProfileBean mContInfoFByte = null;

								// The bean is read from the same list the adapter shows:
								// filteredContacts during a search or in the groups view,
								// contactList otherwise; an empty list leaves it null.
								switch (currentTab) {
									case 5:
										if (hasSearchResults) {
											if (filteredContacts != null && filteredContacts.size() > 0) {
												mContInfoFByte = (ProfileBean) filteredContacts.get(position);
											}
										} else {

											if (groupsFilter) {
												// This runs before the edge check, so the
												// direct-chat path also finds the pending flag.
												// groupsFilter stays set while the filtered list
												// is shown, so a later tap reads it too.
												groupFilterPending = groupsFilter;

												if (filteredContacts != null && filteredContacts.size() > 0) {
													mContInfoFByte = (ProfileBean) filteredContacts.get(position);
												}
											} else {
												groupFilterPending = false;
												if (contactList != null && contactList.size() > 0)
													mContInfoFByte = (ProfileBean) contactList.get(position);
											}
										}
										break;
								}

								// A tap near the right edge opens the chat directly
								if (clickOrder > imageOrder && clickOrder > nameOrder) {
									onContactItemClick(position);

									return;
								}

								// Both branches show the same details dialog; a null bean there
								// produces the invalid-number toast.
								switch (currentTab) {
									case 5: {
										if (hasSearchResults) {

											showContactDetailsDialog(mContInfoFByte);

										} else {
											showContactDetailsDialog(mContInfoFByte);
										}

									}
								}

							}

							break;
						}

						// Tapping a suggested row only reads the bean; invitations for suggested
						// contacts start from the row button.
						case R.id.friends_suggested_friend_list: {

							ProfileBean mContInfoFByte = (ProfileBean) suggestedContacts.get(position);

							break;
						}
					}
				} catch (Exception ex) {
					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().debug("ContactActivity Exception ");
					}
					ex.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(ex);
				}
			}
		};

		// Wiring the same listener to all three lists relies on each list having a distinct id in
		// the switch.
		indexedListView.setOnItemClickListener(itemClickListener);
		suggestedListView.setOnItemClickListener(itemClickListener);
		inviteListView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Shows the Friends/Groups popup; picking Groups rebuilds filteredContacts from contactList
	 * and binds a fresh adapter to it.
	 */
	private void showFilterPopup() {
		final ArrayList<String> allContacts = new ArrayList<String>();

		allContacts.add(getResources().getString(R.string.contacts_filter_friends));
		allContacts.add(getResources().getString(R.string.contacts_filter_groups));

		dialog = new Dialog(ContactActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		LayoutInflater listinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popUpListLayout = listinflater.inflate(R.layout.invite_new_flow, null);
		ListView invitefrndListView = popUpListLayout
				.findViewById(R.id.lv_invitefrnd);

		inviteOptionsAdapter = new FriendsListAdapter(getApplicationContext(), allContacts);
		invitefrndListView.setAdapter(inviteOptionsAdapter);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(
				popUpListLayout, layoutParams);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.TOP;
		wlp.x = 100;
		wlp.y = (int) getResources().getDimension(R.dimen.group_chat_popup_mid_rightt_margin);
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		dialog.show();
		// Both listeners return the arrow to grey, so it resets whether the popup is cancelled by
		// an outside touch or dismissed by a choice.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dropdownArrow.setImageResource(R.drawable.context_arrow_grey);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			 @Override
			public void onDismiss(DialogInterface dialog) {
				 dropdownArrow.setImageResource(R.drawable.context_arrow_grey);
			}
		 });
		invitefrndListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				try {
					// Friends restores contactList in the existing adapter, and only when there
					// are contacts to show.
					if (position == 0) {
				titleText.setText(getResources().getString(R.string.contacts_filter_friends));
						groupsFilter = false;
						if (contactList != null && contactList.size() > 0) {
							showContactsByDefault();
						}
						dialog.dismiss();
					} else if (position == 1) {

						titleText.setText(getResources().getString(R.string.contacts_filter_groups));
						groupsFilter = true;

						if (contactList != null && contactList.size() > 0) {

							// A new list object replaces filteredContacts, so the search watcher
							// works on this group list until another search or filter replaces it.
							filteredContacts = new ArrayList<BaseBean>();
							for (BaseBean bean : contactList) {
								ProfileBean pb = (ProfileBean) bean;
								if (pb != null) {

									if (pb.contactType != null && pb.contactType.equals("g")) {

										filteredContacts.add(pb);
									}
								}
							}

							// With no group contacts, a toast is shown and the screen falls back
							// to the full list and the Friends title.
							if (filteredContacts != null && filteredContacts.size() > 0) {

								contactAdapter = new ContactListAdapter3(getApplicationContext(), filteredContacts, 5, clickListener);

								indexedListView.setAdapter(null);
								indexedListView.setFastScrollEnabled(true);
								indexedListView.setAdapter(contactAdapter);
							} else {
								showToast(getString(R.string.chats_no_group_chats), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, Toast.LENGTH_SHORT);
								groupsFilter = false;
								showContactsByDefault();
								titleText.setText(getResources().getString(R.string.contacts_filter_friends));
							}
							// The popup is dismissed only when contactList has contacts; with an
							// empty list, choosing Groups leaves it open.
							dialog.dismiss();
						}
					}
				} catch (Exception ex) {
					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().debug("ContactActivity Exception ");
					}
					ex.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(ex);
				}
			}
		});
	}

	/**
	 * Forces the soft keyboard up with SHOW_FORCED for the search box.
	 */
	private void openHowToDeactivate() {
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
	}

	/**
	 * Starts the contact sync, logging an error if it fails. Whatever the result, it then marks
	 * the settings as syncing, with an upload pending and an uploaded count of zero.
	 */
	private void inviteFriends() {

		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().info(
					"startContactUpload : sync contact req time : " + System.currentTimeMillis());
		}

		boolean isContactSynced = Engine.getInstance().syncContactsIfNeeded();
		if (!isContactSynced && Engine.loggingEnabled) {
			WelravoApp.getAppCore().error("startContactUpload() : contact could not be synched.");
		}

		Engine.getInstance().getSettings().setSyncContacts(Boolean.valueOf(true));

		Engine.getInstance().getSettings().setUploadPending(Boolean.valueOf(true));
		Engine.getInstance().getSettings().setUploadedContactCount(0);
	}

	/*
	 * Loads the contact list from the engine, or starts a contact upload when
	 * the contacts have not been synced yet.
	 */

	private void rateUs() {

		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().info("updateContacts() : ENTER");
		}

		// Until the sync flag is set there is nothing to load, so the sync is started and the list
		// stays as it is.
		if (!Engine.getInstance().getSettings().isContactSyncFlagSet()) {
			inviteFriends();
			return;
		}

		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().info("updateContacts() : contactSyncFlag is true.");
		}

		// The second argument passes whether the sync is complete; handleEvent and
		// onOptionsItemSelected pass true in that position.
		ChatListResult engineResponse = Engine.getInstance().getContactSyncHelper().getContacts(currentTab,
				Engine.getInstance().getSettings().isContactSyncComplete(), false);
		if (engineResponse != null) {
			// Code 100 carries both lists; any other code leaves contactList as it was, so an
			// earlier list stays on screen.
			if (engineResponse.responseCode == 100) {
				contactList = engineResponse.baseItems;
				suggestedContacts = engineResponse.extraItems;

				if (contactList != null && contactList.size() > 0) {

					updateAdapter2(5);
					emptyText.setVisibility(View.GONE);
					indexedListView.setVisibility(View.VISIBLE);
					listContainer.setVisibility(View.VISIBLE);
				} else {
					emptyText.setVisibility(View.VISIBLE);
					/*
					 * While the sync is still running show a waiting message,
					 * once it is done show that there are no contacts.
					 */
					if (!Engine.getInstance().getSettings().isContactSyncComplete()) {
						emptyText.setText(getApplicationContext().getString(
								R.string.loading_contacts_please_wait));

					} else {
						emptyText.setText(getApplicationContext().getString(R.string.no_contacts));
					}
					indexedListView.setVisibility(View.GONE);
					listContainer.setVisibility(View.GONE);
				}
			}
			// The error codes below replace the list with a message only while contactList is
			// still null; code 100 falls to the default branch, which shows nothing for it.
			switch (engineResponse.responseCode) {

				case 101: {

					if (contactList == null) {
						emptyText.setVisibility(View.VISIBLE);
						emptyText.setText(getApplicationContext().getString(R.string.loading));
						indexedListView.setVisibility(View.GONE);
						listContainer.setVisibility(View.GONE);
					}
					break;
				}

				case -10005: {
					if (contactList == null) {
						emptyText.setVisibility(View.VISIBLE);
						emptyText.setText(getApplicationContext().getString(R.string.no_contacts));
						indexedListView.setVisibility(View.GONE);
						listContainer.setVisibility(View.GONE);
					}
					break;
				}

				case -10007:

				case -10001:

				case -10006:

				{
					if (contactList == null) {
						emptyText.setVisibility(View.VISIBLE);
						emptyText.setText(getApplicationContext().getString(
								R.string.server_not_rechable));
						indexedListView.setVisibility(View.GONE);
						listContainer.setVisibility(View.GONE);
					}
					break;
				}

				default:

				{
					if (engineResponse.responseCode == -10006 && contactList == null) {
						emptyText.setVisibility(View.VISIBLE);
						emptyText.setText(getApplicationContext().getString(
								R.string.net_not_available));
						indexedListView.setVisibility(View.GONE);
						listContainer.setVisibility(View.GONE);
					}
					break;
				}
			}
		} else {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().debug("updateContacts() : null engine response  ");
			}

		}
	}

	/**
	 * Rebinds contactList to the indexed list, creating the adapter on first use, and sets the
	 * adapter's type to the current tab.
	 */
	protected void showContactsByDefault() {

		if (contactAdapter == null) {

			contactAdapter = new ContactListAdapter3(getApplicationContext(), contactList, currentTab, clickListener);
			indexedListView.setAdapter(contactAdapter);
		} else {

			contactAdapter.setItems(contactList);
		}
		contactAdapter.setContactType(currentTab);
		contactAdapter.notifyDataSetChanged();
	}

	/**
	 * Back first leaves search, then closes the invite list if it is open, and only then goes
	 * home.
	 */
	@Override
	public void onBackPressed() {
		if (this.searchMode) {
			this.exitSearch();
		} else {
			if (this.inviteListView != null && this.inviteListView.getVisibility() == View.VISIBLE) {
				this.inviteListView.setVisibility(View.GONE);
			} else {
				this.openHome();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Stores the chosen sort order, mirrors it into Common.retryCount, and resets the title to
	 * Friends.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.alphabetical: {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().debug("onOptionsItemSelected() : selected order is alphabetic.");
				}
				sortOrder = 0;
				Common.retryCount = sortOrder;
				titleText.setText(getResources().getString(R.string.contacts_filter_friends));
				break;
			}
			case R.id.ivOnTop: {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().debug("onOptionsItemSelected() : selected order is frequently.");
				}
				sortOrder = 1;
				Common.retryCount = sortOrder;
				titleText.setText(getResources().getString(R.string.contacts_filter_friends));
				break;
			}
		}

		// Outside a search, any menu choice reloads contactList with a forced fetch and rebinds
		// it; suggestedContacts is not refreshed here.
		if (!hasSearchResults) {

			ChatListResult engineResponse = Engine.getInstance().getContactSyncHelper().getContacts(
					currentTab, true, false);
			if (engineResponse != null) {

				contactList = engineResponse.baseItems;

				updateAdapter2(currentTab);
			}
		}

		return true;
	}

	/**
	 * Leaving the screen clears the groups view, dismisses the last popup, restores the default
	 * header and saves the tab, so the next resume starts from the full list.
	 */
	@Override
	protected void onPause() {

		if (groupsFilter) {
			groupsFilter = false;
		}

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		showDefaultHeader();
		Engine.getInstance().getConversationUiHelper().setSelectedTab(currentTab);
		super.onPause();
	}

	/**
	 * A menu is shown only for tab 5, inflated fresh each time; returning false for other tabs
	 * keeps the menu hidden.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (currentTab == 5) {
			menu.clear();
			MenuInflater mi = getMenuInflater();
			mi.inflate(R.menu.friends, menu);
			return super.onPrepareOptionsMenu(menu);
		} else {
			return false;
		}
	}

	/**
	 * Request code 1 is the only code used on this screen; it loads the contacts through rateUs.
	 */
	private void continueAfterPermission(int requestCode) {
		if (requestCode == 1) {
			rateUs();
		}
	}

	/**
	 * Picks the permission set by SDK level: media-read permissions on SDK 33 and later, storage
	 * permissions below.
	 */
	private void requestContactPermission(int requestCode) {
		if (requestCode == 1) {
			int androidVersion = Build.VERSION.SDK_INT;
			if(androidVersion>=33){
				RuntimePermissionHandler.requestPermissions(requestCode, this, permissionCallback, contactPermissionsApi33);
			}
			else{
				RuntimePermissionHandler.requestPermissions(requestCode, this, permissionCallback, contactPermissions);
			}
		}
	}
	/**
	 * Guards against stacking permission dialogs; it is set when the dialog opens and cleared in
	 * its dismiss listener, and refreshScreen reads it before requesting again.
	 */
	private boolean permissionDialogShowing = false;

	private RuntimePermissionHandler.PermissionResultListener permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {
		@Override
		public void handleRationale(RuntimePermissionHandler.RationaleHandler request, Activity activity, int requestCode, String[] permissions) {
			// When a rationale is due, the request is launched again straight away without
			// explaining first.
			if (requestCode == 1) {
				request.launchPermissionRequest(activity, requestCode, permissions);
			}
		}

		@Override
		public void onPermissionGranted(int requestCode, String[] permissions) {
			if (requestCode == 1) {
				continueAfterPermission(requestCode);
			}
		}

		@Override
		public void handleDenied(RuntimePermissionHandler.RationaleHandler request, Activity activity, int requestCode, String[] permissions, int[] grantResults, RuntimePermissionHandler.DENIED_REASON deniedReason) {

			// A denial by the user relaunches the request at once; denials for any other reason
			// are left alone.
			if (deniedReason == RuntimePermissionHandler.DENIED_REASON.USER && requestCode == 1) {
				request.launchPermissionRequest(activity, requestCode, permissions);
			}

		}

		@Override
		public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
			// Shows the never-ask-again dialog at most once at a time.
			if (requestCode == 1) {
				if (!permissionDialogShowing) {
					permissionDialogShowing = true;
					Log.d("Tag","calling from chat contactactivity");
					Common.showPermissionDialog(ContactActivity.this.getString(R.string.cntct_nvr_ask), permissions, ContactActivity.this, false, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							permissionDialogShowing = false;
						}
					});
					Log.d("Tag","calling from chat contactactivity");
				}
			}
		}
	};

	/**
	 * Runs on each resume: it restores the sort order, cancels notification 666, picks the tab,
	 * loads data, resets search and chooses the header.
	 */
	@Override
	protected void refreshScreen() {
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().info("onResume() : Enter");
		}
		Common.retryCount = sortOrder;
		Common.cancelNotification(getApplicationContext(), 666);
		currentTab = Engine.getInstance().getConversationUiHelper().getSelectedTab();
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug("onResume() : currentSelectedTab : " + currentTab);
		}

		// The values -1 and 6 both fall back to tab 5, the contacts tab.
		if (currentTab == -1 || currentTab == 6) {
			currentTab = 5;
		}

		// While the sync is still running, the user is told so; the load below still runs.
		if (!Engine.getInstance().getSettings().isContactSyncComplete()) {
			showToast(getResources().getString(R.string.sync_going_on), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, Toast.LENGTH_SHORT);
		}

		switch (currentTab) {

			case 5: {

				// Saving the tab back to the helper keeps it at 5 after the fallback above.
				Engine.getInstance().getConversationUiHelper().setSelectedTab(currentTab);
				if (!permissionDialogShowing && !PermissionUtil.hasPermissions(this, contactPermissions) || PermissionUtil.hasPermissions(this, contactPermissionsApi33)) {
					requestContactPermission(1);
				} else if ((PermissionUtil.hasPermissions(this, contactPermissions)) || PermissionUtil.hasPermissions(this, contactPermissionsApi33)) {
					continueAfterPermission(1);
				}

				break;
			}

			default: {
				// Tabs other than 5 load through populateDataList2 without the permission step.
				populateDataList2(currentTab);
				break;
			}
		}

		// Clearing the text fires the search watcher, and hasSearchResults is reset so row taps
		// index contactList again.
		searchEditText.setText("");
		hasSearchResults = false;

		updateTabLayout();

		// exitSearch runs last, so the search wrapper ends hidden and the toolbar shown whichever
		// header updateTabLayout chose.
		exitSearch();
		Engine.getInstance().directoryHelper.logScreen("Friends");
	}

	private void logFriendInvitationEvent(int friendInvitationType) {
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().info("invokeAnalytics:: createEvent :: Friend_invitation");
		}

	}

	/**
	 * Opens a chat for the contact at a list position. Taps during a search read filteredContacts;
	 * otherwise the pending groups flag picks filteredContacts or contactList. A contact with one
	 * entry opens straight into a chat, and one with several gets the details dialog.
	 */
	private void onContactItemClick(int position) {

		ProfileBean contact = null;

		titleText.setText(getResources().getString(R.string.contacts_filter_friends));
		// Search results take this branch even if the groups flag is pending, so a search started
		// from the groups view still indexes filteredContacts.
		if (hasSearchResults && currentTab == 5) {

			if (this.filteredContacts == null || this.filteredContacts.size() <= 0) {
				return;
			}

			// An out-of-range position throws here; callers reach this from taps on the list bound
			// to the same list.
			contact = (ProfileBean) this.filteredContacts.get(position);
			if (contact != null) {

				final ArrayList<ProfileContactInfo> list = contact.getContactInfo();
				if (list == null) {
					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().error(
								"onPurchaseButtonClick(): contact list is zero");
					}
					showToast(getString(R.string.not_valid_number), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, Toast.LENGTH_SHORT);
					return;
				} else {

					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore()
								.info("setItemClickListener : bean data : nom of mail id : "
										+ contact.getContactInfo());
					}
					// Entries without a contact id are dropped, and the contact's info list is
					// replaced by the kept ones, which changes the bean inside filteredContacts
					// and contactList too.
					ArrayList<ProfileContactInfo> contacts = new ArrayList<ProfileContactInfo>();
					for (int i = 0, size = list.size(); i < size; i++) {
						ProfileContactInfo info = contact.getContactInfo().get(i);
						if (!TextUtils.isEmpty(info.getContactId())) {

							contacts.add(info);
							// When several entries are kept, the displayed number ends up as the
							// last kept entry's formatted number.
							contact.setDisplayFormattedNumber(info.getFormattedNumber());

						}
					}
					contact.setContactInfo(contacts);

					// A track request with the contact's id is sent on every tap that reaches this
					// point, before the one-entry check.
					TrackContactBean trackContactBean = new TrackContactBean();
					trackContactBean.setContactId(contact.getContactId());
					Engine.getInstance().getContactSyncHelper().sendTrackContact(trackContactBean);
					// The test reads list, the list fetched before filtering, so a contact with
					// two entries of which one lacks an id still counts as two and gets the
					// dialog.
					if (list.size() == 1) {
						// A blocked contact only gets a toast; no chat is opened.
						if (contact.isBlocked() == 1) {
							showToast(getString(R.string.user_is_blocked), Gravity.TOP, false, Toast.LENGTH_SHORT);
						} else {
							ConversationBean conversationBean = new ConversationBean();
							if (Engine.loggingEnabled) {
								WelravoApp.getAppCore().info("contact id : " + contact.getContactId());
								WelravoApp.getAppCore().info("contact type : " + contact.getContactType());
							}
							conversationBean.profile = contact;

							// Without a receiver type, or without an id for that type, nothing
							// opens and only a debug line is logged.
							if (!TextUtils
									.isEmpty(Common.getContactType(contact))) {
								conversationBean.setReceiverType(Common
										.getContactType(contact));

								String contactId = Common.getContactIdForType(contact,
										conversationBean.getReceiverType());

								if (!TextUtils.isEmpty(contactId)) {
									conversationBean.setReceiverId(contactId);

									// When the contact is the signed-in user, the own-conversation
									// path is used: conversation type 3 and state 3; every other
									// contact gets type 1 and state 10.
									if (contact.getIvUserId() == Engine.getInstance().getSettings().getIvUserId()) {
										// sending msg from my perspective
										Engine.getInstance().getConversationUiHelper().setOwnConversation(conversationBean);
										Engine.getInstance().getConversationUiHelper().setConversationType(3);

										Engine.getInstance().getUiStateMachine().nextState2(this,
												3, false, 2);
									} else {

										Engine.getInstance().getConversationUiHelper().setConversationType(1);
										Engine.getInstance().getChatMessageController()
												.setConversation(conversationBean);
										Engine.getInstance().getUiStateMachine().nextState2(this,
												10, true, 3);
									}
								}
							} else {
								if (Engine.loggingEnabled) {
									WelravoApp
											.getAppCore()
											.debug("onClick() : send instavoice receiverId is null");
								}
							}
						}

					} else {
						// Several entries: the contact and tab are saved to the helper before the
						// dialog opens, so later screens can read the choice.
						Engine.getInstance().getConversationUiHelper().setSelectedContact(contact);
						Engine.getInstance().getConversationUiHelper().setSelectedTab(currentTab);

						showContactDetailsDialog(contact);

					}

				}

			}

		} else if (currentTab == 5) {

			// The pending flag is consumed by this tap; a tap on the filtered list sets it again.
			if (groupFilterPending) {
				groupFilterPending = false;

				if (filteredContacts != null && filteredContacts.size() > 0) {
					contact = (ProfileBean) filteredContacts.get(position);
				}
			} else {
				// Without the pending flag the position indexes contactList, so it must be the
				// list the adapter shows.
				if (contactList != null && contactList.size() > 0) {
					contact = (ProfileBean) contactList.get(position);
				}

			}

			// A null contact here means the chosen list was null or empty; only an error is
			// logged.
			if (contact != null) {

				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().info(
							"setItemClickListener : bean data : disname : " + contact.getDispName());
				}

				final ArrayList<ProfileContactInfo> list = contact.getContactInfo();
				if (list == null) {
					showToast(getString(R.string.not_valid_number), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, Toast.LENGTH_SHORT);
					return;
				} else {

					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore()
								.info("setItemClickListener : bean data : nom of mail id : "
										+ contact.getContactInfo());
					}
					ArrayList<ProfileContactInfo> contacts = new ArrayList<ProfileContactInfo>();
					for (int i = 0, size = list.size(); i < size; i++) {
						ProfileContactInfo info = contact.getContactInfo().get(i);
						if (!TextUtils.isEmpty(info.getContactId())) {
							contacts.add(info);
						}
					}
					contact.setContactInfo(contacts);

					TrackContactBean trackContactBean = new TrackContactBean();
					trackContactBean.setContactId(contact.getContactId());
					Engine.getInstance().getContactSyncHelper().sendTrackContact(trackContactBean);
					if (list.size() == 1) {
						if (contact.isBlocked() == 1) {
							showToast(getString(R.string.user_is_blocked), Gravity.TOP, false, Toast.LENGTH_SHORT);
						} else {
							ConversationBean conversationBean = new ConversationBean();
							if (Engine.loggingEnabled) {
								WelravoApp.getAppCore().info("contact id : " + contact.getContactId());
								WelravoApp.getAppCore().info("contact type : " + contact.getContactType());
							}
							conversationBean.profile = contact;

							if (!TextUtils
									.isEmpty(Common.getContactType(contact))) {
								conversationBean.setReceiverType(Common
										.getContactType(contact));

								String contactId = Common.getContactIdForType(contact,
										conversationBean.getReceiverType());

								if (!TextUtils.isEmpty(contactId)) {
									conversationBean.setReceiverId(contactId);
									if (contact.getIvUserId() == Engine.getInstance().getSettings().getIvUserId()) {
										// sending msg from my perspective
										Engine.getInstance().getConversationUiHelper().setOwnConversation(conversationBean);
										Engine.getInstance().getConversationUiHelper().setConversationType(3);
										Engine.getInstance().getUiStateMachine().nextState2(this,
												3, false, 2);
									} else {
										Engine.getInstance().getConversationUiHelper()
												.setConversationType(1);
										Engine.getInstance().getChatMessageController().setConversation(conversationBean);
										Engine.getInstance().getUiStateMachine().nextState2(this,
												10, true, 3);
									}
								}
							} else {
								if (Engine.loggingEnabled) {
									WelravoApp
											.getAppCore()
											.debug("onClick() : send instavoice receiverId is null");
								}
							}
						}
					} else {
						Engine.getInstance().getConversationUiHelper().setSelectedContact(contact);
						showContactDetailsDialog(contact);

					}
				}
			} else {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().error("onPurchaseButtonClick(): contact list is zero");
				}
			}
		}
	}

	/**
	 * Loads a tab's contacts without forcing a fetch and shows either the list, a loading text, or
	 * a message for the response code.
	 */
	private void populateDataList2(int contentType) {
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug("populateDataList() : ContactType" + contentType);
		}

		ChatListResult engineResponse = Engine.getInstance().getContactSyncHelper().getContacts(contentType,
				false, false);
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().info(
					"tab index : populateDataList() : content type  :" + contentType);
		}

		if (engineResponse != null) {

			// On code 100 contactList is replaced even when the result is empty, and the empty
			// case shows the no-contacts text.
			if (engineResponse.responseCode == 100) {

				contactList = engineResponse.baseItems;
				if (contactList != null && contactList.size() > 0) {
					if (Engine.loggingEnabled) {
						WelravoApp
								.getAppCore()
								.info("tab index : populateDataList() : list size for content type : "
										+ contentType + ": " + contactList.size());
					}
					updateAdapter2(currentTab);
					emptyText.setVisibility(View.GONE);
					indexedListView.setVisibility(View.VISIBLE);
					listContainer.setVisibility(View.VISIBLE);
				} else {
					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore()
								.info("tab index : populateDataList() : list null for content type : "
										+ contentType);
					}

					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText(getApplicationContext().getString(R.string.no_contacts));

					indexedListView.setVisibility(View.GONE);
					listContainer.setVisibility(View.GONE);
				}
			} else {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().debug(
							"populateDataList() : engine response code is  : "
									+ engineResponse.responseCode);
				}

				switch (engineResponse.responseCode) {

					// Code 101 shows the loading text even when an older list exists, unlike the
					// other codes, which keep a loaded list.
					case 101: {
						emptyText.setVisibility(View.VISIBLE);
						emptyText.setText(getApplicationContext().getString(R.string.loading));
						indexedListView.setVisibility(View.GONE);
						listContainer.setVisibility(View.GONE);
						break;
					}

					case -10005: {
						if (contactList == null) {
							emptyText.setVisibility(View.VISIBLE);
							emptyText.setText(getApplicationContext().getString(R.string.no_contacts));
							indexedListView.setVisibility(View.GONE);
							listContainer.setVisibility(View.GONE);
						}
						break;
					}

					case -10007:

					case -10001: {
						if (contactList == null) {
							emptyText.setVisibility(View.VISIBLE);
							emptyText.setText(getApplicationContext().getString(R.string.server_not_rechable));
							indexedListView.setVisibility(View.GONE);
							listContainer.setVisibility(View.GONE);
						}
						break;
					}

					case -10006: {
						if (contactList == null) {
							emptyText.setVisibility(View.VISIBLE);
							emptyText.setText(getApplicationContext().getString(R.string.net_not_available));
							indexedListView.setVisibility(View.GONE);
							listContainer.setVisibility(View.GONE);
						}
						break;
					}

				}

			}
		} else {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().error(
						"populateListWithAnim() : engine response null : ");
			}

		}
	}

	/**
	 * Shows a grid of share apps whose contents follow whatsViber: mode 0 shows two cells, and
	 * modes 1 and 2 show one cell each.
	 */
	private void showShareAppDialog(final int whatsViber) {
		try {
			AlertDialog.Builder builder = createAlertBuilder();
			LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View shareAppView = factory.inflate(
					R.layout.shareviaapplayout, null);
			TextView txtCaption = shareAppView
					.findViewById(R.id.camp_layout_txtCaption);
			GridView shareAppGrid = shareAppView
					.findViewById(R.id.camp_layout_shareGridView);
			shareAppGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position,
										long id) {

					// Cell 0 means the second package in mode 1 and the first package otherwise;
					// cell 1 exists only in mode 0 and means the second package.
					switch (position) {
						case 0:
							if (whatsViber == 1) {
								shareViaApp("com.viber.voip");
							} else {
								shareViaApp("com.whatsapp");
							}
							break;
						case 1:
							shareViaApp("com.viber.voip");
							break;
					}

				}
			});
			shareAppGrid.setAdapter(new ShareAppAdapter(getApplicationContext(), whatsViber));
			txtCaption.setText(getString(R.string.invite_caption));
			txtCaption.setTypeface(this.typeface);
			// The close button dismisses whatever the dialog field holds, which is this dialog
			// once it is assigned below.
			builder.setView(shareAppView).setNeutralButton(
					R.string.invite_close, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int id) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
			// Assigning to the shared field lets onPause dismiss this dialog.
			dialog = builder.create();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();

		} catch (Exception ex) {
			ex.printStackTrace();
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().error("displayCallDialog::: Exception: " + ex);
			}
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
	}

	/**
	 * Binds the right list for the current state. When the screen was opened with
	 * FROM_CHAT_ACTIVITY 2 it always shows group contacts; otherwise tab 5 shows contactList and
	 * the suggestions, and other content types change nothing.
	 */
	private void updateAdapter2(int contentType) {

		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug("updateAdapter() :ContactType= " + contentType);
		}

		// In this mode groupsFilter stays set, so row taps read filteredContacts; with no group
		// contacts the adapter and title still change, but the list binding is left as it was.
		if (fromChatTab == 2) {

			titleText.setText(getResources().getString(R.string.contacts_filter_groups));
			groupsFilter = true;

			if (contactList != null && contactList.size() > 0) {

				filteredContacts = new ArrayList<BaseBean>();
				// Same rule as the Groups popup: only beans whose contactType equals "g" are kept.
				for (Iterator iterator = (Iterator) contactList.iterator(); iterator.hasNext(); ) {
					ProfileBean pb = (ProfileBean) iterator.next();
					if (pb != null) {
						String cType = pb.contactType;
						if (cType != null && cType.equals("g")) {
							filteredContacts.add(pb);
						}
					}
				}

				if (filteredContacts != null && filteredContacts.size() > 0) {

					// A fresh adapter is bound, after detaching the old one, so fast scroll and
					// the index are rebuilt for the filtered list.
					contactAdapter = new ContactListAdapter3(getApplicationContext(), filteredContacts, 5, clickListener);

					indexedListView.setAdapter(null);
					indexedListView.setFastScrollEnabled(true);
					indexedListView.setAdapter(contactAdapter);

				}
			}

		} else {

			switch (contentType) {
				// Tab 5 resets the title and leaves the groups view before binding, so positions
				// index contactList afterwards.
				case 5: {
					titleText.setText(getResources().getString(R.string.contacts_filter_friends));
					groupsFilter = false;
					// A new suggested adapter is bound to suggestedContacts each time, so the rows
					// shown are the ones a tap reads from it.
					if (suggestedContacts != null && suggestedContacts.size() > 0) {
						suggestedListView.setVisibility(View.VISIBLE);
						suggestedAdapter = new ContactListAdapter(
								getApplicationContext(), suggestedContacts,
								0, clickListener);
						suggestedListView.setAdapter(suggestedAdapter);

					} else {
						suggestedListView.setVisibility(View.GONE);
					}

					if (contactList != null && contactList.size() > 0) {

						if (Engine.loggingEnabled) {
							WelravoApp.getAppCore().info(
									"handleEvent() :  contactList size : " + contactList.size());
						}
						// The first bind creates the adapter with its fast scroll; afterwards only
						// the items and type change, which keeps the scroll position.
						if (contactAdapter == null) {

							contactAdapter = new ContactListAdapter3(getApplicationContext(),
									contactList, contentType, clickListener);

							indexedListView.setAdapter(null);
							indexedListView.setFastScrollEnabled(true);
							indexedListView.setAdapter(contactAdapter);

						} else {

							contactAdapter.setItems(contactList);
							contactAdapter.setContactType(currentTab);
							contactAdapter.notifyDataSetChanged();
						}

					}
					break;
				}

			}
		}
	}

	/**
	 * Sends the invite text to one app's share target. It first checks that the device is online
	 * and that the package exists, then opens a chooser for a plain-text ACTION_SEND aimed at that
	 * package.
	 */
	private void shareViaApp(String appname) {

		if (Common.isDeviceOnline(getApplicationContext())) {
			PackageManager pm = getPackageManager();
			Intent whatsappIntent = null;
			try {
				whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
				whatsappIntent.setType("text/plain");
				String text = getString(R.string.sms_message_phone);

				// getPackageInfo throws NameNotFoundException for an app that is not installed,
				// and that jumps to the catch before any intent starts.
				pm.getPackageInfo(appname,
						PackageManager.GET_ACTIVITIES);
				whatsappIntent.setPackage(appname);

				whatsappIntent.putExtra(Intent.EXTRA_TEXT, text);

				startActivity(Intent.createChooser(whatsappIntent, "Share with"));

				// The invitation record uses the signed-in user's own login number, parsed as a
				// long, as a "tel" contact.
				ProfileBean contact = new ProfileBean();
				contact.contactId = Long.parseLong(Engine.getInstance().getSettings()
						.getLoginNumber());
				contact.contactType = "tel";
				ArrayList<BaseBean> inviteBeans = new ArrayList<BaseBean>();
				inviteBeans.add(contact);

				// Only the two known package names are reported, tagged with a short app name; any
				// other package starts the share but sends no invitation record.
				String app = null;
				if (appname.equals("com.whatsapp"))
					app = "whatsapp";
				else if (appname.equals("com.viber.voip"))
					app = "viber";
				if (app != null)
					Engine.getInstance().sendInvitation(inviteBeans, app);
			} catch (PackageManager.NameNotFoundException e) {
				showToast(getString(R.string.chats_app_unavailable), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, Toast.LENGTH_SHORT);
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		} else {
			showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Returns true when the package manager knows the package; a missing package is recorded to
	 * Crashlytics and yields false.
	 */
	private boolean isPackageInstalled(String packagename) {

		PackageManager pm = getPackageManager();
		boolean installed;
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return installed;
	}

	// Keeps the first contact info entry for every distinct contact id
	private ArrayList<ProfileContactInfo> getUniqueContactInfo(ProfileBean contact) {
		ArrayList<ProfileContactInfo> uniqueInfos = new ArrayList<ProfileContactInfo>();
		HashSet<String> contactIds = new HashSet<String>();
		if (contact.getContactInfo() == null) {
			return uniqueInfos;
		}
		for (ProfileContactInfo info : contact.getContactInfo()) {
			if (info != null && !TextUtils.isEmpty(info.getContactId())) {
				contactIds.add(info.getContactId());
			}
		}
		// Output order follows the HashSet's iteration, not the contact's order; for ids A, B, A
		// the result holds the first A entry and the B entry in either order.
		for (String contactId : contactIds) {
			for (ProfileContactInfo info : contact.getContactInfo()) {
				if (info != null && contactId.equals(info.getContactId())) {
					uniqueInfos.add(info);
					break;
				}
			}
		}
		return uniqueInfos;
	}

	/**
	 * Builds a chooser of the contact's distinct entries. If only one ivUserId or one entry exists
	 * it opens that chat at once; otherwise it shows the dialog and waits for a row tap.
	 */
	private void showContactDetailsDialog(final ProfileBean contact) {
		AlertDialog.Builder alert_dialog = this.createAlertBuilder();
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		View alertDialogView = null;
		View customTitleDialog = null;
		LayoutInflater layoutFactory = (LayoutInflater) this.getSystemService("layout_inflater");
		alertDialogView = layoutFactory.inflate(R.layout.contacts_details_dialog, (ViewGroup) null);
		customTitleDialog = layoutFactory.inflate(R.layout.alert_tittle, (ViewGroup) null);
		TextView txtMainTitle = customTitleDialog.findViewById(R.id.custom_alert_tittle_main);
		TextView txtSubTitle = customTitleDialog.findViewById(R.id.custom_alert_tittle_sub);
		ListView phone_listView = alertDialogView.findViewById(R.id.lv_contactfrnd);
		// A null contact or one without info shows the invalid-number toast instead of any dialog.
		if (contact != null && contact.getContactInfo() != null) {

			ArrayList<ProfileContactInfo> list = this.getUniqueContactInfo(contact);

			contactDetailsAdapter = new ContactDialogListAdapter(this.getApplicationContext(), list);
			phone_listView.setAdapter(contactDetailsAdapter);
			alert_dialog.setView(alertDialogView);
			alert_dialog.setCustomTitle(customTitleDialog);

			dialog = alert_dialog.create();
			// The copy gets the deduplicated entries, so onContactInfoSelected narrows and flags
			// the copy rather than the bean held in the list.
			final ProfileBean copy = new ProfileBean();
			this.copyProfileFields(copy, contact, list);

			HashSet<Long> idSet = new HashSet<Long>();
			ArrayList<ProfileContactInfo> contactInfos = copy.getContactInfo();
			int pos = 0;
			if (contactInfos != null && contactInfos.size() != 0) {

				// pos ends at the last entry with a non-zero ivUserId. For entries [iv 0, iv 42]
				// the set is {42} and pos is 1, so the chat with entry 1 opens directly; with [iv
				// 0, iv 0] the set is empty and the dialog is shown.
				for (int i = 0, size = contactInfos.size(); i < size; i++) {
					ProfileContactInfo info = contactInfos.get(i);

					if (info.getIvUserId() != 0) {
						pos = i;
						idSet.add(contactInfos.get(i).getIvUserId());
					}
				}

				// With a single choice the chat is opened without showing the dialog
				if (idSet.size() == 1 || list.size() == 1) {
					onContactInfoSelected(pos, copy);
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}

				// Row taps in the dialog pass their position into the same deduplicated list held
				// by the copy.
				phone_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int position,
											long arg3) {
						onContactInfoSelected(position, copy);

					}
				});

			}
		} else {
			this.showToast(this.getString(R.string.not_valid_number), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, Toast.LENGTH_SHORT);
		}

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		uiType = 2;
	}

	/**
	 * Appends to filteredContacts every contact whose display name, or a phone or e-mail value,
	 * contains the search text, ignoring case, and sets hasSearchResults on any match.
	 */
	private void searchContacts(String searchText, int charCount) {
		if (contactList != null) {
			int listSize = contactList.size();
			ArrayList<String> filteredKeys = new ArrayList<String>();
			for (int i = 0; i < listSize; i++) {

				ProfileBean contact = (ProfileBean) contactList.get(i);
				ArrayList<ProfileContactInfo> otherDetails = contact.getContactInfo();
				String matchString = contact.dispName;
				// Contacts whose display name was already matched are skipped, so two contacts
				// with the same name give one result.
				if (filteredKeys.contains(matchString)) {
					continue;
				}

				// Names shorter than the search text are never matched by name.
				if (!TextUtils.isEmpty(matchString) && charCount <= matchString.length()) {
					// A leading "+" is dropped before matching, so a name shown as "+12345"
					// matches "123".
					if (matchString.startsWith("+")) {
						matchString = matchString.substring(1);
					}

					// For example the text "an" matches "Ann" and "Joanna"; the name is recorded
					// in filteredKeys so later duplicates are skipped.
					if (matchString.toLowerCase().indexOf(searchText.toLowerCase()) >= 0) {
						filteredContacts.add(contact);
						filteredKeys.add(matchString);
						hasSearchResults = true;

					}
				}

				// Entries are checked even after a name match; the phone check skips a contact
				// already added by name, and the first matching entry stops the inner loop.
				if (otherDetails != null && otherDetails.size() > 0) {

					for (ProfileContactInfo pcBean : otherDetails) {

						if (pcBean == null) {

							if (Engine.loggingEnabled) {
								WelravoApp.getAppCore().error("searchAction() :pcBean is null");
							}
							continue;
						}

						String nbType = pcBean.getType();

						if (nbType != null && "tel".endsWith(nbType)) {
							String contactValue = pcBean.contactId;
							if (contactValue != null && charCount <= contactValue.length()
									&& (searchText.charAt(0) - '0' >= 0 || searchText.charAt(0) - '0' <= 0)
									&& contactValue.toLowerCase().indexOf(searchText.toLowerCase()) >= 0
									&& !filteredKeys.contains(matchString)) {

								filteredContacts.add(contact);

								hasSearchResults = true;

								break;
							}
						} else if (nbType != null && "e".equals(nbType)) {
							String contactValue = pcBean.contactId;
							if (contactValue != null && charCount <= contactValue.length()
									&& searchText.indexOf("@") > 0
									&& contactValue.toLowerCase().indexOf(searchText.toLowerCase()) >= 0) {

								filteredContacts.add(contact);

								hasSearchResults = true;

								break;
							}
						}

					}
				}

			}
		} else {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().error("searchAction() :contact list is null");
			}
		}
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.friends);
		WelravoApp.getAppCore().setTag(logTag);
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug("onCreate() : UItype= " + uiType);
		}
		createAlertBuilder();
		trackScreen("FriendsList Screen");
		// Only FROM_CHAT_ACTIVITY is kept; a missing key gives 0, which leaves updateAdapter2 in
		// its normal mode.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			bundle.getInt("FROM_ACTIVITY", 0);
			fromChatTab = bundle.getInt("FROM_CHAT_ACTIVITY", 0);
		}
		// attachSearchWatcher runs after buildClickListener because its adapter is created with
		// clickListener.
		watchKeyboard();
		fillPopupItems();
		buildClickListener();
		buildItemClickListener();
		attachSearchWatcher();
	}

	/**
	 * Builds an invite bean with one entry per selected value: values with "@" become "e" entries,
	 * and other values become "tel" entries only when a SIM is present. A contact with no info is
	 * returned unchanged.
	 */
	private ProfileBean buildInviteBean(ProfileBean contact,
			ArrayList<String> selectedContacts, boolean isSimPresent) {
		ArrayList<ProfileContactInfo> otherDetails = contact.getContactInfo();

		if (otherDetails == null) {
			return contact;
		}
		ProfileBean contactToInvite = new ProfileBean();
		ProfileContactInfo info;

		ArrayList<ProfileContactInfo> newContactInfoList = new ArrayList<ProfileContactInfo>();

		for (int i = 0; i < selectedContacts.size(); i++) {
			info = new ProfileContactInfo();
			if (!selectedContacts.get(i).contains("@") && isSimPresent) {
				info.setContactId(selectedContacts.get(i));
				info.setType("tel");
				newContactInfoList.add(info);
			} else if (selectedContacts.get(i).contains("@")) {
				info.setContactId(selectedContacts.get(i));
				info.setType("e");
				newContactInfoList.add(info);
			}
		}
		contactToInvite.setContactInfo(newContactInfoList);

		return contactToInvite;
	}

	@Override
	public void handleEvent(Message msg) {

		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug("handleEvent() : EventType= " + msg.what);
		}

		super.handleEvent(msg);

		switch (msg.what) {

			case 57: {
				if (msg.arg1 == 100) {

					ChatListResult response = Engine.getInstance().getContactSyncHelper()
							.getFacebookContacts();
					if (response != null) {

						ArrayList<BaseBean> filteredFriends = response.baseItems;

					} else {
						if (Engine.loggingEnabled) {
							WelravoApp.getAppCore().error(
									"handleEvent() : response is not success : response code is : "
											+ msg.arg1);

						}
					}
				}

				break;
			}

			case 74: {
				Engine.getInstance().getSettings().isProfileFetched().booleanValue();
				break;
			}

			case 98:
			case 163: {
				// Events 98 and 163 only show the no-network toast, and only when arg1 is -10000.
				if (msg.arg1 == -10000) {
					showToast(getString(R.string.net_not_available), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, Toast.LENGTH_SHORT);
				}
				break;
			}

			case 12:
			case 13:
			case 52:
			case 63:
			case 34:
			case 35:
			case 36: {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().debug("handleEvent :: EventType is : " + msg.what);
				}
				// On success the list is fetched again with both flags true, and tab 5 is the only
				// tab that fetches, so other tabs skip the rebind.
				if (msg.arg1 == 100) {
					checkResponse(msg.arg1);
					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().debug(
								"handleEvent :: currentSelectedTab " + currentTab);
					}
					ChatListResult engineResponse = null;

					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().info(
								"handleEvent() : success response for address book iv or Pb : ");
					}

					if (currentTab == 5) {
						if (Engine.loggingEnabled) {
							WelravoApp.getAppCore().debug(
									"handleEvent :: Going to fetch contact list ");
						}
						engineResponse = Engine.getInstance().getContactSyncHelper().getContacts(
								currentTab, true, true);
					}

					if (engineResponse != null) {
						contactList = engineResponse.baseItems;
						suggestedContacts = engineResponse.extraItems;

						if (currentTab == 5) {

							// A search in progress is left on screen; the new lists wait for the
							// search to end, when updateAdapter2 shows them.
							if (contactList != null && contactList.size() > 0 && !hasSearchResults) {
								updateAdapter2(currentTab);
								emptyText.setVisibility(View.GONE);
								indexedListView.setVisibility(View.VISIBLE);
								listContainer.setVisibility(View.VISIBLE);
							} else {
								if (Engine.loggingEnabled) {
									WelravoApp.getAppCore().info(
											"handleEvent() :  contactList null : ");
								}
								if (!hasSearchResults) {
									emptyText.setVisibility(View.VISIBLE);
									emptyText.setText(getApplicationContext().getString(
											R.string.no_contacts));
									indexedListView.setVisibility(View.GONE);
									listContainer.setVisibility(View.GONE);
								}
							}
						}

					} else {
						if (Engine.loggingEnabled) {
							WelravoApp.getAppCore().error(
									"handleEvent() : engine response null : Contact list is found empty");
						}
					}
				} else {

					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().error(
								"handleEvent() : response is not success : response code is : "
										+ msg.arg1);
					}

					// Failures replace the list with a message only while no list was ever loaded;
					// -10005 shows no contacts and every other code shows server not reachable.
					if (currentTab == 5) {

						switch (msg.arg1) {
							case -10005: {
								if (contactList == null) {
									emptyText.setVisibility(View.VISIBLE);
									emptyText.setText(getApplicationContext().getString(
											R.string.no_contacts));
									indexedListView.setVisibility(View.GONE);
									listContainer.setVisibility(View.GONE);

								}
								break;
							}

							case -10007:
							case -10001: {
								if (contactList == null) {
									emptyText.setVisibility(View.VISIBLE);
									emptyText.setText(getApplicationContext().getString(
											R.string.server_not_rechable));
									indexedListView.setVisibility(View.GONE);
									listContainer.setVisibility(View.GONE);

								}
								break;
							}

							default: {
								if (contactList == null) {
									emptyText.setVisibility(View.VISIBLE);
									emptyText.setText(getApplicationContext().getString(
											R.string.server_not_rechable));
									indexedListView.setVisibility(View.GONE);
									listContainer.setVisibility(View.GONE);

								}
								break;
							}
						}
					}
				}
				break;
			}

		}

	}

	/**
	 * Turns the contact's entries into invite rows, one per distinct non-empty contact id in their
	 * original order; the id becomes the name and the formatted number becomes the invite type.
	 */
	private ArrayList<InviteFriendBean> getInviteFriends(ProfileBean contact) {
		HashSet<String> addedContacts = new HashSet<String>();
		ArrayList<InviteFriendBean> inviteFriends = new ArrayList<InviteFriendBean>();
		if (contact.getContactInfo() == null) {
			return inviteFriends;
		}
		for (ProfileContactInfo info : contact.contactInfo) {
			// HashSet.add returns false for an id already seen, so duplicates are skipped; a
			// contact with ids X, Y, X yields rows X and Y.
			if (info != null && !TextUtils.isEmpty(info.contactId) && addedContacts.add(info.contactId)) {
				InviteFriendBean friend = new InviteFriendBean();
				friend.name = info.contactId;
				friend.inviteType = info.formattedNumber;
				inviteFriends.add(friend);
			}
		}
		return inviteFriends;
	}

	/**
	 * Opens a chat with the entry chosen at a position in the contact's info list, usually on the
	 * copy built by showContactDetailsDialog. Any exception is recorded rather than thrown.
	 */
	private void onContactInfoSelected(int position, ProfileBean contact) {
		try {
			// A blocked contact only gets a toast and closes the dialog; the dialog field must be
			// non-null here.
			if (contact.isBlocked() == 1) {
				showToast(getString(R.string.user_is_blocked), Gravity.TOP, false, Toast.LENGTH_SHORT);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				return;
			}
			ArrayList<ProfileContactInfo> contactInfos = contact.getContactInfo();
			if (contactInfos == null || contactInfos.size() == 0) {
				return;
			}
			// An out-of-range position throws and ends in the catch block.
			ProfileContactInfo info = contactInfos.get(position);
			if (info == null) {
				return;
			}
			String receiverId;
			String receiverType;
			// Entries with an ivUserId are addressed by that id with receiver type "iv"; others
			// use their contact id and type, for example a "tel" entry with its number.
			if (info.getIvUserId() == 0L) {
				receiverId = info.getContactId();
				receiverType = info.getType();
			} else {
				receiverId = String.valueOf(info.getIvUserId());
				receiverType = "iv";
			}
			ArrayList<ProfileContactInfo> selectedInfos = new ArrayList<ProfileContactInfo>();
			selectedInfos.add(info);
			// The contact is narrowed to the chosen entry and shows its formatted number, so the
			// conversation carries just that one entry.
			contact.displayFormattedNumber = info.getFormattedNumber();
			contact.setContactInfo(selectedInfos);
			ConversationBean conversationBean = new ConversationBean();
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().info("contact id : " + contact.getContactId());
				WelravoApp.getAppCore().info("contact type : " + contact.getContactType());
			}
			// A newly joined contact has its flag and join time cleared, and an engine event
			// carrying the contact is queued.
			if (contact.getIsNewJoined() == 1) {
				ServiceRequest request = new ServiceRequest();
				contact.setIsNewJoined(0);
				contact.setJoinedTime(0L);
				ArrayList profiles = new ArrayList<>();
				profiles.add(contact);
				request.payload = contact;
				request.contacts = profiles;
				Engine.getInstance().addEngineEvent(1, 117, request);
			}
			conversationBean.profile = contact;
			if (!TextUtils.isEmpty(receiverType)) {
				conversationBean.setReceiverType(receiverType);
				if (!TextUtils.isEmpty(receiverId)) {
					conversationBean.setReceiverId(receiverId);
					// Matching the signed-in user's ivUserId opens the own-conversation state; any
					// other entry opens a normal chat.
					if (info.getIvUserId() == Engine.getInstance().getSettings().getIvUserId()) {
						// sending msg from my perspective
						Engine.getInstance().getConversationUiHelper().setOwnConversation(conversationBean);
						Engine.getInstance().getConversationUiHelper().setConversationType(3);
						Engine.getInstance().getUiStateMachine().nextState2(this, 3, false, 2);
					} else {
						Engine.getInstance().getConversationUiHelper().setConversationType(1);
						Engine.getInstance().getChatMessageController().setConversation(conversationBean);
						Engine.getInstance().getUiStateMachine().nextState2(this, 10, true, 3);
					}
				}
			} else if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().debug("onClick() : send instavoice receiverId is null");
			}
			// The dialog is closed after a choice, and also when the receiver type or id was empty
			// and nothing opened.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception ex) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().debug("ContactActivity Exception ");
			}
			ex.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
	}

	/**
	 * Copies the profile fields a chat needs onto another bean and gives it the supplied entry
	 * list; fields not listed here stay at their defaults.
	 */
	private void copyProfileFields(ProfileBean copy, ProfileBean source, ArrayList<ProfileContactInfo> contactInfos) {
		copy.setContactInfo(contactInfos);
		copy.contactId = source.getContactId();
		copy.contactType = source.getContactType();
		copy.dispName = source.getDispName();
		copy.setIV(source.iv);
		copy.setVobolo(source.vobolo);
		copy.setFB(source.fb);
		copy.setTW(source.tw);
		copy.setIvUserId(source.getIvUserId());
		copy.setIsInvited(source.isInvited);
		copy.setBlocked(source.isBlocked());
		copy.setPicLoaclPath(source.getPicLoaclPath());
		copy.setPicRemotePath(source.getPicRemotePath());
		copy.setIsNewJoined(source.getIsNewJoined());
		copy.setDate(source.date);
	}

	/**
	 * Shows a dialog that sends an invitation to every number and e-mail
	 * address of the contact.
	 *
	 * @param contact the contact to invite
	 */

	void showInviteSmsDialog(final ProfileBean contact) {

		AlertDialog.Builder alert_dialog = createAlertBuilder();
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(
				R.layout.dialog_new, null);

		View customTitleDialog = inflater.inflate(
				R.layout.alert_tittle, null);
		TextView txtMainTitle = customTitleDialog.findViewById(R.id.custom_alert_tittle_main);
		TextView txtSubTitle = customTitleDialog.findViewById(R.id.custom_alert_tittle_sub);
		txtSubTitle.setText(R.string.charges_apply);
		final ListView phone_listView = dialogView
				.findViewById(R.id.lv_invitefrnd);
		// The title shows the name with spaces removed unless it is empty or matches Common's
		// pattern; in that case it falls back to the formatted number, then to the phone number in
		// international format.
		String contactId = null;
		if (!TextUtils.isEmpty(contact.dispName)) {
			contactId = contact.dispName.trim().replaceAll(" ", "");
		}
		if (TextUtils.isEmpty(contactId)
				|| (!TextUtils.isEmpty(contactId) && Common
				.isMatchingPattern(contactId))) {

			if (!TextUtils.isEmpty(contact.displayFormattedNumber)) {

				contactId = contact.displayFormattedNumber;
			} else {
				contactId = Common.getInternationalFormatNumberIfPossible(
						getApplicationContext(), contact.phoneNumber,
						contact.phoneNumber, false);
			}
		}
		txtMainTitle
				.setText(getResources().getString(R.string.invite_heading_sms, contactId));
		txtSubTitle.setText(getResources().getString(R.string.charges_apply_sms));
		// The adapter lists the same deduplicated rows that fill selectedContacts below.
		inviteSmsAdapter = new FriendsListAdapter2(getApplicationContext(), getInviteFriends(contact));
		phone_listView.setAdapter(inviteSmsAdapter);

		alert_dialog.setView(dialogView);
		alert_dialog.setCustomTitle(customTitleDialog);

		// Filled after the dialog is shown; the send button reads it only when pressed, so it is
		// complete by then.
		final ArrayList<String> selectedContacts = new ArrayList<String>();

		alert_dialog.setPositiveButton(getResources()
						.getString(R.string.send_and_continue),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// With nothing selected the handler returns before sending anything.
						if (selectedContacts.size() == 0) {
							return;
						}

						ProfileBean contactToInvite = buildInviteBean(contact, selectedContacts, Common.isSimReady(ContactActivity.this));

						// The invite is sent only when buildInviteBean kept at least one entry;
						// code 101 shows a progress text and any other code goes to checkResponse.
						if (contactToInvite.getContactInfo().size() > 0) {
							ServerResult engineResponse = Engine.getInstance().getTelephony().sendInvite(contactToInvite);
							logFriendInvitationEvent(2);
							if (engineResponse != null) {
								// 101 shows the progress text; any other code goes through
								// checkResponse.
								if (engineResponse.responseCode == 101) {
									showProgress(getString(R.string.invitation_alert));
								} else {
									checkResponse(engineResponse.responseCode);
								}

							}
						}
						// The sent toast and the stored numbers depend on the SIM being ready at
						// this moment; without a SIM, a no-SIM toast is shown instead.
						if (Common.isSimReady(ContactActivity.this)) {
							showToast(getString(R.string.invitation_sent),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, Toast.LENGTH_SHORT);

							for (int i = 0; i < selectedContacts.size(); i++) {
								// Only phone numbers, meaning values without "@", are added to the
								// invited numbers and to the stored list.
								if (!selectedContacts.get(i).contains("@")) {
									Engine.getInstance().getTelephony().addInvitedNumber(selectedContacts.get(i));

									try {
										SharedPreferences preferences = Engine.getInstance().getSettings().getPreferences();
										SharedPreferences.Editor editor = preferences.edit();
										JSONArray jsonArray = null;
										// The stored value is a JSON array under
										// "contacts_invited"; each invite appends, so a number
										// invited twice appears twice, and a stored value that is
										// not valid JSON skips that number and is recorded.
										if (preferences.contains("contacts_invited")) {

											String info = preferences.getString("contacts_invited",
													null);
											jsonArray = new JSONArray(info);
										} else {
											jsonArray = new JSONArray();
										}

										jsonArray.put(selectedContacts.get(i));

										editor.putString("contacts_invited", jsonArray.toString());
										// commit writes synchronously, so the stored list is
										// updated before the loop moves to the next number.
										editor.commit();
									} catch (JSONException ex) {
										ex.printStackTrace();
										FirebaseCrashlytics.getInstance().recordException(ex);
									}
								}
							}
						} else {
							showToast(
									getString(R.string.sim_not_available),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, Toast.LENGTH_SHORT);
						}

						// The adapter reference is dropped on both send and cancel, so each dialog
						// builds its own.
						if (inviteSmsAdapter != null) {
							inviteSmsAdapter = null;
						}
						dialog.dismiss();
					}
				});
		alert_dialog.setNegativeButton(
				getResources().getString(R.string.cancel_cross),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (inviteSmsAdapter != null) {
							inviteSmsAdapter = null;
						}
						dialog.dismiss();
					}
				});
		dialog = alert_dialog.create();
		dialog.show();
		ArrayList<InviteFriendBean> contactsToInvite = this
				.getInviteFriends(contact);
		for (InviteFriendBean friend : contactsToInvite)
			selectedContacts.add(friend.name);

		phone_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						ImageView dialog_imageview = view
								.findViewById(R.id.dialog_imageview);
						TextView tv_contact_details = view
								.findViewById(R.id.tv_contact_details);
					}
				});
	}

	private void configureListView(ListView listView) {
	}

	/**
	 * Grid adapter for the share dialog; mode 0 shows both app cells, mode 1 shows only the second
	 * app and mode 2 only the first.
	 */
	class ShareAppAdapter extends BaseAdapter {
		int[] bothAppIcons = {R.drawable.a_whatsapp, R.drawable.a_viber};
		String[] bothAppLabels = {"WhatsApp", "Viber"};
		int[] viberIcons = {R.drawable.a_viber};
		String[] viberLabels = {"Viber"};
		int[] whatsAppIcons = {R.drawable.a_whatsapp};
		String[] whatsAppLabels = {"WhatsApp"};
		Context gContext;
		int mode;

		public ShareAppAdapter(Context c, int whatsViber) {
			gContext = c;
			mode = whatsViber;
		}

		/**
		 * Mode 0 gives two cells, and every other mode one, taken from the length of a one-entry
		 * array.
		 */
		public int getCount() {
			if (mode == 0) {
				return bothAppIcons.length;
			} else {
				return whatsAppIcons.length;
			}
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// Fills a grid cell only when a new one is inflated
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			ImageView imageView;

			LayoutInflater inflater = (LayoutInflater) gContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				View v = new View(gContext);
				v = inflater.inflate(R.layout.conversation_share_grideview,
						null);
				textView = v.findViewById(R.id.gridtextview);
				imageView = v.findViewById(R.id.gridimageview);
				if (typeface != null)
					textView.setTypeface(typeface);
				// The mode picks the label and icon arrays, and position indexes them, so in modes
				// 1 and 2 only position 0 is valid.
				if (mode == 0) {
					textView.setText(bothAppLabels[position]);
					imageView.setImageResource(bothAppIcons[position]);
				} else if (mode == 1) {
					textView.setText(viberLabels[position]);
					imageView.setImageResource(viberIcons[position]);
				} else if (mode == 2) {
					textView.setText(whatsAppLabels[position]);
					imageView.setImageResource(whatsAppIcons[position]);
				}
				convertView = v;
			}
			return convertView;
		}

	}

}
