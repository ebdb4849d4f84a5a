/*
 * Lets the user pick contacts or groups and sends them either content another app shared in (text,
 * one image or several images) or a message already selected in a conversation. setupViews creates
 * the logger and listeners, binds the views and reads the incoming intent. Once contacts and
 * storage permissions are granted, refreshScreen loads contact data, either directly or through a
 * queued sync whose result arrives in handleEvent. loadContactList or buildTelContacts fill
 * contactList, buildShareableList filters it into shareableList, and openCallRates binds it to an
 * adapter. Row clicks fill selectedList, search swaps in searchResultsList, and the send button
 * goes to sendShare or to the engine's sendContactIdList.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.logging.FileLogger;

import com.welravo.instavoice.adapter.InviteFriendAdapter2;
import com.welravo.instavoice.adapter.InviteFriendAdapter3;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.reqbean.ImageJsonHelper;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.instavoice.views.IndexableListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareMsgActivity  extends BaseActivity {

	private Button sendButton = null;
	private Button cancelButton = null;
	private Button newChatButton = null;
	private ImageView leftArrow = null;
	private LinearLayout leftButton=null;
	private String logTag="ShareMsgActivity";
	private FileLogger logger = null;
	private View.OnClickListener clickListener=null;
	private AdapterView.OnItemClickListener itemClickListener=null;
	private LinearLayout  permissionLayout=null;
	private IndexableListView  contactListView=null;
	private ArrayList<BaseBean> contactList=null;
	private ChatListResult contactData=null;
	private TextView emptyView=null;
	private InviteFriendAdapter2 contactAdapter=null;
	private  InviteFriendAdapter3 listAdapter=null;
	private ArrayList<BaseBean> selectedList=null;
	private int selectedCount = 0;
	/**
	 * Group ids from the group details store; buildShareableList keeps a "g" contact only when its
	 * groupId is not in this set.
	 */
	private HashSet<String> friendIds=null;
	/**
	 * The list the adapters show outside search; row positions index into it unless a search has
	 * results.
	 */
	private ArrayList<BaseBean> shareableList=null;
	private ImageView searchButton=null;
	private ImageView cancelSearchButton=null;
	private EditText searchEditText=null;
	private TextView titleView=null;
	private LinearLayout searchButtonLayout=null;
	private LinearLayout searchWrapper=null;
	private int searchLength = 0;
	/**
	 * Matches of the current query; null whenever the query is empty or shareableList is null.
	 */
	private ArrayList<BaseBean> searchResultsList=null;
	/**
	 * Set by the search button and by searchContacts; row clicks use it, together with a non-empty
	 * searchResultsList, to choose which list a row position indexes.
	 */
	boolean isSearching = false;
	private View shareToolbar = null;
	private RelativeLayout headerLayout=null;
	/**
	 * Single stream from an ACTION_SEND image or audio intent; sendShare appends it to imageUris
	 * before resolving paths.
	 */
	private Uri sharedImageUri = null;
	/**
	 * Replaced wholesale by readSharedStreams for ACTION_SEND_MULTIPLE; otherwise starts empty and
	 * only gains sharedImageUri.
	 */
	private ArrayList<Parcelable> imageUris = new ArrayList<Parcelable>();
	private String mimeType = null;
	private String sharedText = null;
	/**
	 * Chosen in setupViews from the ScreenIndex extra; it picks InviteFriendAdapter3 and
	 * phone-only rows when true, InviteFriendAdapter2 and full contacts when false.
	 */
	private boolean inviteMode = false;
	/**
	 * Contacts and storage permissions joined into one array, so onStart and refreshScreen check
	 * and request all of them together.
	 */
	private final String[] permissions = Common.concatArrays(new String[][]{PermissionUtil.contactsPermissions,
			PermissionUtil.storagePermissions});
	/**
	 * Four parallel lists filled by buildImagesJson, one entry per valid image, so the same index
	 * refers to the same image in each; sendShare clears them before each recipient.
	 */
	private ArrayList<String> compressedImagePaths = new ArrayList<String>();
	private ArrayList<String> originalPaths = new ArrayList<String>();
	private ArrayList<String> compressedNames = new ArrayList<String>();
	private ArrayList<String> thumbNames = new ArrayList<String>();
	/**
	 * When non-null, buildImagesJson adds it as an "aud" array next to the images.
	 */
	private String audioPath = null;
	/**
	 * Written by openRoamingFlow; buildImagesJson sets both to -1 before each call so a failed
	 * read is sent as -1.
	 */
	private int imageHeight, imageWidth;

	/**
	 * Filters contactList into shareableList, always skipping the bean whose ivUserId equals the
	 * user's own id, and ends in showContactList so the view updates even when nothing qualifies.
	 */
	private void buildShareableList() {

		friendIds=Engine.getInstance().getGroupDetailsStore().getGroupIds();
		shareableList=new ArrayList<BaseBean>();
		if(contactList!=null && contactList.size()>0 && friendIds!=null && friendIds.size()>0) {
			// The double cast treats every element as a ProfileBean; any other BaseBean subclass
			// in contactList would throw ClassCastException while iterating.
			for (ProfileBean bean : (ArrayList<ProfileBean>) (ArrayList) contactList) {
				if (bean.ivUserId ==  Engine.getInstance().getConfigurationReader().getIvUserId()) {
					continue;
				}
				ArrayList<ProfileContactInfo> infos = bean.getContactInfo();
				if (infos == null || infos.size() <= 0) {
					continue;
				}

				// Only the first contact-info entry decides group status: a bean whose first entry
				// has type "g" is kept only with a non-null groupId absent from friendIds, while
				// any other non-empty bean is kept.
				if ("g".equals(infos.get(0).type)) {
					if (bean.groupId != null && !friendIds.contains(bean.groupId)) {
						shareableList.add(bean);
					}
				} else {
					shareableList.add(bean);
				}
			}
		}
		else if(contactList!=null && contactList.size()>0){
			for (ProfileBean bean : (ArrayList<ProfileBean>) (ArrayList) contactList) {
				if (bean.ivUserId ==  Engine.getInstance().getConfigurationReader().getIvUserId()) {
					continue;
				}
				shareableList.add(bean);

			}
		}
		showContactList();
	}
	
	/**
	 * Keeps beans that are not blocked (isBlocked() == 0) and have non-null contact info, copying
	 * subType, contactId and formattedNumber from the entry whose ivUserId matches the bean's own.
	 * If several entries match, the last one wins. The beans are changed in place and shared with
	 * contactData. When baseItems is null, contactList keeps its previous value.
	 */
	private void loadContactList() {
		if (contactData.baseItems != null) {
			contactList=new ArrayList<BaseBean>();
			int size = contactData.baseItems.size();
			for(int i=0;i<size;i++) {
				ProfileBean pBean = (ProfileBean) contactData.baseItems.get(i);
				if ((pBean != null) && (pBean.isBlocked() == 0)) {
					ArrayList<ProfileContactInfo> pcList = pBean.getContactInfo();
					  if (pcList != null) {
						  for (ProfileContactInfo pcBean : pcList) {
							  if ((pcBean != null) && (pcBean.ivUserId == pBean.ivUserId)) {
								  pBean.extraText = pcBean.subType;
									pBean.extraText2 = pcBean.contactId;
								  pBean.displayFormattedNumber = pcBean.formattedNumber;
							  }
						  }
						  contactList.add(pBean);
					  }
				 }
			}
		}
	}

	/**
	 * Builds one new ProfileBean per "tel" entry, each holding only that entry, so a contact with
	 * two phone numbers yields two rows. Unlike loadContactList, contactData and its baseItems
	 * must be non-null here.
	 */
	private void buildTelContacts() {
		contactList=new ArrayList<BaseBean>();
		int size = contactData.baseItems.size();
		for(int i=0;i<size;i++) {
			ProfileBean pBean = (ProfileBean) contactData.baseItems.get(i);
			if ((pBean != null) && (pBean.isBlocked() == 0)) {
				ArrayList<ProfileContactInfo> pcList = pBean.getContactInfo();
				if (pcList != null) {
					for (ProfileContactInfo pcBean : pcList) {
						// getType() must be non-null; the match ignores case, so "TEL" counts too.
						if (pcBean != null && pcBean.getType().equalsIgnoreCase("tel")) {
							ProfileBean newBean = new ProfileBean();
							ArrayList<ProfileContactInfo> contactInfoList = new ArrayList<>();
							contactInfoList.add(pcBean);
							// These are written into pBean just before copyContactInfo, so each
							// copy is taken while pBean holds the values of the entry it is built
							// for.
							pBean.extraText = pcBean.subType;
							pBean.extraText2 = pcBean.contactId;
							copyContactInfo(newBean, pBean, contactInfoList);
							contactList.add(newBean);
						}
					}
				}
			}
		}
	}
	
	/**
	 * One listener serves every button and dispatches on the clicked view's id.
	 */
	private void buildClickListener() {
		clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId())
				{
				case R.id.invite_frnd_btn_invite:
				{
					if (Engine.loggingEnabled) {
						logger.debug("handleClickListener() : send button clicked.");
					}
					// Shared content from another app (a single uri, several uris or text) goes to
					// sendShare; otherwise the message currently selected in the conversation UI
					// is forwarded.
					if (sharedImageUri != null || imageUris.size() > 0 || sharedText != null) {
						Log.d(logTag, "Reached send button " + sharedImageUri);
						if (selectedList != null && selectedList.size() > 0) {
							sendShare();
						} else {
							showToast(getString(R.string.select_friend), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
						}
					} else {
						MessageBean msgBean = Engine.getInstance().getConversationUiHelper().getSelectedMessage();
						// Presence refuses the forward by message id, and a toast is shown at the
						// top instead.
						if (msgBean != null && !Engine.getInstance().getPresence().canShare(msgBean.messageId)) {
							showToast(getString(R.string.could_not_share), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
						} else {
							if (selectedList != null && selectedList.size() > 0 && msgBean != null) {
								// The engine sends the message to the selected beans; the response
								// code goes through checkResponse, which for 101 shows the sharing
								// progress dialog.
								ServerResult serverResult = Engine.getInstance().getChatMessageController().sendContactIdList(msgBean, selectedList);
								if (serverResult != null) {
									checkResponse(serverResult.responseCode);
								}
							} else if (selectedList != null && selectedList.size() > 0) {
								showToast(getString(R.string.invalid_msg), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
							} else {
								showToast(getString(R.string.plz_select_frnd_to_share_selected_msg), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
							}
						}
					}
				}
				break;
				case R.id.invite_frnd_ll_left_btn:
				case R.id.invite_frnd_iv_leftarrow:
				{
					if (Engine.loggingEnabled) {
						logger.debug("onClick() : Header Left Button Clicked");
					}

					finish();
				}
				break;
				case R.id.invite_frnd_btn_cancel:
				{	
					finish();
				}
				break;
				case R.id.invite_frnd_ll_search_btn:
				case R.id.invite_frnd_search_btn:
				{
					// Enters search mode by hiding the title, back and search buttons and showing
					// the search field; isSearching is true before any text is typed.
					searchButtonLayout.setVisibility(View.GONE);
					titleView.setVisibility(View.GONE);
					leftButton.setVisibility(View.GONE);
					searchWrapper.setVisibility(View.VISIBLE);
					searchEditText.setFocusable(true);
					searchEditText.requestFocus();
					searchEditText.setFocusableInTouchMode(true);
					showSearchKeyboard();
					isSearching=true;
				}
				break;
				case R.id.invite_frnd_cancel_search:
				{
					searchButtonLayout.setVisibility(View.VISIBLE);
					titleView.setVisibility(View.VISIBLE);
					leftButton.setVisibility(View.VISIBLE);
					searchWrapper.setVisibility(View.GONE);
					// When the watcher is attached, clearing the text runs searchContacts with an
					// empty query, which puts shareableList back into the current adapter.
					searchEditText.setText("");
					isSearching=false;
					searchEditText.setFocusable(false);
					searchEditText.setFocusableInTouchMode(false);
					hideSearchKeyboard();
				}
				break;
				}
				
				
			}

		};
	}
	
	/**
	 * The row's check image carries the selection state in its tag, "grey" for unselected and
	 * "green" for selected. A click flips the tag and the bean's selected flag, updates
	 * selectedList and redraws the list. The row layout must give that image a String tag, or the
	 * cast throws.
	 */
	private void buildItemClickListener() {
		
		itemClickListener = new AdapterView.OnItemClickListener() {
			
			

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				ImageView bundleTypeImage = view.findViewById(R.id.invitefrndlist_iv_insta_frnd_not);
				if(((String)bundleTypeImage.getTag()).equalsIgnoreCase("grey"))
				{
					bundleTypeImage.setTag("green");
					ProfileBean bean = null;
					// A row position indexes searchResultsList only while a search has results;
					// otherwise it indexes shareableList.
					if (isSearching) {
						if (searchResultsList != null && searchResultsList.size() > 0) {
							bean = (ProfileBean) searchResultsList.get(position);

						} else {
							bean = (ProfileBean) shareableList.get(position);

						}
						bean.setSelected(true);
					}

					else {
						bean = (ProfileBean) shareableList.get(position);
						bean.setSelected(true);
					}

					// selectedList stays null until bindViews runs.
					if (selectedList != null) {
						selectedList.add(bean);
						if (Engine.loggingEnabled) {
							logger.debug("onPurchaseButtonClick() : item is added " + selectedList.size());
						}
					}
					// The whole current list is set again so the adapter redraws the selection
					// marks.
					if(inviteMode) {
						if (isSearching && searchResultsList != null && searchResultsList.size() > 0) {
							listAdapter.setItems(searchResultsList, -1, false);
						} else {
							listAdapter.setItems(shareableList, -1, false);
						}
						listAdapter.notifyDataSetChanged();
					}
					else {
						if (isSearching && searchResultsList != null && searchResultsList.size() > 0) {
							contactAdapter.updateItems(searchResultsList, null, -1, false);
						} else {
							contactAdapter.updateItems(shareableList, null, -1, false);
						}
						contactAdapter.notifyDataSetChanged();
					}
					selectedCount++;
				}
				else if(((String)bundleTypeImage.getTag()).equalsIgnoreCase("green"))
				{
					bundleTypeImage.setTag("grey");
					ProfileBean bean = null;
					// Deselecting uses the same rule as selecting to map the position to a bean.
					if (isSearching && searchResultsList != null && searchResultsList.size() > 0) {
						bean = (ProfileBean) searchResultsList.get(position);
						bean.setSelected(false);
					} else {
						bean = (ProfileBean) shareableList.get(position);
						bean.setSelected(false);
					}
					// remove relies on the bean's equals; the try keeps a failure here from
					// stopping the adapter refresh below.
					try {
						selectedList.remove(bean);
						if (Engine.loggingEnabled) {
							logger.debug("onPurchaseButtonClick() : item is removed " + selectedList.size());
						}
					} catch (Exception e) {
						if (Engine.loggingEnabled) {
							logger.error("onPurchaseButtonClick() : exception in removing");
						}
					}
					if(inviteMode) {
						if(isSearching && searchResultsList != null && searchResultsList.size() > 0)
						{
							listAdapter.setItems(searchResultsList,-1,false);
						}
						else {
							listAdapter.setItems(shareableList,-1,false);
						}
						listAdapter.notifyDataSetChanged();
					}
					else {
						if (isSearching && searchResultsList != null && searchResultsList.size() > 0) {
							contactAdapter.updateItems(searchResultsList, null, -1, false);
						} else {
							contactAdapter.updateItems(shareableList, null, -1, false);
						}
						contactAdapter.notifyDataSetChanged();
					}
					selectedCount--;
				}
				// In invite mode the title shows the count, for example "(3)" after three rows are
				// selected, and falls back to the plain title at zero.
				if(inviteMode) {
					if (selectedList != null && selectedList.size() > 0) {
						titleView.setText(getString(R.string.selected_contacts) + " (" + selectedList.size() + ")");


					} else {
						titleView.setText(R.string.select_contact);
					}
				}
			}
		};
	}
	
	/**
	 * Uses the search field's window token, so it needs bindViews to have run first.
	 */
	private void hideSearchKeyboard() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}
	
	/**
	 * Finds the views, sets their first visibility, attaches the listeners built just before, and
	 * creates the empty selectedList. The app toolbar is hidden in favour of the screen's own
	 * header.
	 */
	private void bindViews() {
		shareToolbar=findViewById(R.id.toolbar);
		shareToolbar.setVisibility(View.GONE);
		headerLayout =  findViewById(R.id.invite_frnd_ll_header);
		headerLayout.setVisibility(View.VISIBLE);
		titleView = ((TextView) findViewById(R.id.invite_frnd_tv_invite_frnd_title));
		if(inviteMode)
		{
			titleView.setText(R.string.select_contact);
		}
		else
		{
			titleView.setText(R.string.forword_msg_title);
		}
		leftButton=findViewById(R.id.invite_frnd_ll_left_btn);
		((ImageView) findViewById(R.id.invite_frnd_btn_instavoice_btn)).setVisibility(View.VISIBLE);
		sendButton=((Button) findViewById(R.id.invite_frnd_btn_invite));
		sendButton.setText(getResources().getString(R.string.share_message_send));
		cancelButton=((Button) findViewById(R.id.invite_frnd_btn_cancel));
		permissionLayout=findViewById(R.id.invite_frnd_ll_ask_permission);
		permissionLayout.setVisibility(View.GONE);
		contactListView=findViewById(R.id.invite_frnd_listview);
		newChatButton=((Button) findViewById(R.id.invite_frnd_btn_newchat_btn));
		// The "grey" tag and grey icon start the select-all button as unselected.
		newChatButton.setTag("grey");
		// selectedList is created only here; onPause clears it but never replaces it.
		selectedList = new ArrayList<BaseBean>();
		newChatButton.setBackgroundResource(R.drawable.select_all_friends_grey_icon);
		emptyView=findViewById(R.id.invite_frnd_emptyview);
		leftArrow=findViewById(R.id.invite_frnd_iv_leftarrow);
		sendButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		newChatButton.setOnClickListener(clickListener);
		leftArrow.setOnClickListener(clickListener);
		leftButton.setOnClickListener(clickListener);
		contactListView.setOnItemClickListener(itemClickListener);	
		searchButton=((ImageView) findViewById(R.id.invite_frnd_search_btn));
		searchButton.setOnClickListener(clickListener);
		cancelSearchButton=((ImageView) findViewById(R.id.invite_frnd_cancel_search));	
		cancelSearchButton.setOnClickListener(clickListener);
		searchButtonLayout=findViewById(R.id.invite_frnd_ll_search_btn);	
		searchButtonLayout.setOnClickListener(clickListener);
		searchEditText=((EditText) findViewById(R.id.invite_frnd_edittext_search));
		searchWrapper=((LinearLayout) findViewById(R.id.invite_frnd_ll_search_wraper));	
		searchWrapper.setVisibility(View.GONE);
		
	}
	
	/**
	 * Shows the contact list, or the empty view when there are no contacts.
	 */
	private void showContactList() {
		// This tests contactList, not shareableList, so when every contact is filtered out the
		// list view still shows, with no rows.
		if (contactList != null && contactList.size() > 0) {
			contactListView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			if (Engine.loggingEnabled) {
				logger.debug("handleEvent() : sharemsgActivity friendlist is not null");
			}
			// Binds shareableList to the adapter for the current mode.
			openCallRates();
		} else {
			contactListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText(getString(R.string.no_contacts));
		}
	}
	
	private void attachSearchWatcher() {
		// Each text change, including setText("") from cancel and onPause, reruns searchContacts
		// with the whole current text.
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {	


			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

				if (Engine.loggingEnabled) {
					logger.info("onTextChanged() : Enter");
				}
				String query = searchEditText.getText().toString();
				// searchLength is read inside searchContacts, which skips contact ids shorter than
				// the query.
				searchLength = query.length();
				searchContacts(query, searchLength);
			}
		});
	}
	
	/**
	 * Clears every bean's selected flag, then creates the mode's adapter on the first call (with
	 * fast scroll) or puts shareableList into the existing one.
	 */
	private void openCallRates() {
		clearSelection(shareableList);
		if(inviteMode) {
			if(listAdapter==null) {
				listAdapter = new InviteFriendAdapter3(this, shareableList, false);
				contactListView.setAdapter(listAdapter);
				contactListView.setFastScrollEnabled(true);

			}
			else {
				listAdapter.setItems(shareableList,-1,false);
				listAdapter.notifyDataSetChanged();
			}
		}
			
		else {
			if(contactAdapter==null) {
				contactAdapter=new InviteFriendAdapter2(this, shareableList,null, false);
				contactListView.setAdapter(contactAdapter);
				contactListView.setFastScrollEnabled(true);
			}
			else {
				contactAdapter.updateItems(shareableList, null, -1, false);
				contactAdapter.notifyDataSetChanged();
			}

		}
	}


	/**
	 * Has three paths. With text, each selected bean gets its own text message. With one
	 * recipient, images are resolved and handed to SendMediaActivity. With several recipients,
	 * each gets an image message built here. All three paths finish the activity.
	 */
	private void sendShare() {
		Log.d(logTag, "Reached share Msg");
		if (!TextUtils.isEmpty(sharedText)){
			for(Object obj: selectedList){
				ServiceRequest request = new ServiceRequest();
				ProfileBean profileBean = (ProfileBean) obj;
				MessageBean messageBean = buildMessage(sharedText,profileBean);
				request.payload = messageBean;
				// Each recipient gets its own request queued as engine event 64;
				// contactData.responseCode is overwritten, so only the last code is kept.
				contactData.responseCode = Engine.getInstance().addEngineEvent(1, 64, request);
			}
			finish();
			return;
		} else if (selectedList.size()==1){
			// Groups, marked by contactType "g", are addressed by groupId and everyone else by
			// ivUserId.
			ProfileBean profileBean = (ProfileBean) selectedList.get(0);
			ConversationBean mConversationBean = new ConversationBean();
			if (!TextUtils.isEmpty(profileBean.contactType) && "g".equalsIgnoreCase(profileBean.contactType)) {
				mConversationBean.setReceiverId(String.valueOf(profileBean.getGroupId()));
				mConversationBean.setReceiverType("g");
			}
			else {
				mConversationBean.setReceiverId(String.valueOf(profileBean.getIvUserId()));
				mConversationBean.setReceiverType("iv");
			}
			mConversationBean.profile = profileBean;
			// For ACTION_SEND, imageUris is empty, so after this it holds just the one shared uri.
			if (sharedImageUri !=null){
				imageUris.add(sharedImageUri);
			}
			ArrayList<String> realpaths = new ArrayList<String>();
			if (imageUris.size() > 0) {
				String filePathColumn[] = { MediaStore.Images.Media.DATA };

				if (Engine.loggingEnabled) {
					logger.debug("OnActivityResult : filePathColumn " + filePathColumn.length + " " + imageUris.size());
				}

				for (Parcelable u : imageUris) {
					// The limit is checked before adding, so with seven uris five paths are kept
					// and the toast shows once.
					if (realpaths.size()==5) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.multiple_max_limit), Toast.LENGTH_LONG).show();
						break;
					}
					Uri uri = (Uri)u;
					String path;
					// The MediaStore DATA column gives the file path; when the cursor is null or
					// empty or lacks the column, the uri's own path is used instead.
					Cursor cursorOneImage = getContentResolver().query(uri, filePathColumn, null, null, null);
					if (cursorOneImage != null && cursorOneImage.moveToFirst()) {
						int columnIndex = cursorOneImage.getColumnIndex(filePathColumn[0]);
						if (columnIndex < 0) {
							path = uri.getPath();
						} else {
							path = cursorOneImage.getString(columnIndex);
						}
					} else {
						path = uri.getPath();
					}
					if (cursorOneImage != null) {
						cursorOneImage.close();
					}
					// Paths inside the app's own data directory are dropped.
					if (isAppPrivatePath(path)) {
						continue;
					}
					realpaths.add(path);
				}
			}
			// When no path survives, no screen is opened, but the activity still finishes.
			if (realpaths.size()>0) {
				Intent newIntent = new Intent(ShareMsgActivity.this, SendMediaActivity.class);
				newIntent.putStringArrayListExtra("recordedfilepath", realpaths);
				newIntent.putExtra("is_sharing", true);
				newIntent.putExtra("image_from", 2);
				newIntent.putExtra("convType", 1);
				String contactArray = null;
				String group="g";
				String individual="iv";
				String type = individual;
				// A group is addressed by groupId; otherwise a positive ivUserId is used; failing
				// both, extraText2 (the contactId copied in by the loaders) is sent with type
				// "tel".
				if("g".equals(profileBean.getContactType())) {
					contactArray = profileBean.groupId;
					type = group;
				} else if (profileBean.ivUserId > 0) {
					contactArray = String.valueOf(profileBean.ivUserId);
				} else {
					contactArray = profileBean.extraText2;
					type = "tel";
				}
				newIntent.putExtra("receiver_id", contactArray);
				newIntent.putExtra("receiver_type", type);
				startActivity(newIntent);

			}
		}else {
			// Each recipient gets its own compressed images and its own queued request.
			for(int j = 0; j < selectedList.size(); j++) {
				ArrayList<String> images = new ArrayList<String>();
				// Clearing these per recipient keeps buildImagesJson's last index pointing at this
				// recipient's images; as a result, the images are compressed again for every
				// recipient.
				compressedImagePaths.clear();
				originalPaths.clear();
				thumbNames.clear();
				compressedNames.clear();
				// The contains check keeps sharedImageUri from being appended once per recipient.
				if (sharedImageUri !=null && !imageUris.contains(sharedImageUri)){
					imageUris.add(sharedImageUri);
				}
				ArrayList<ContactIdList> cIdList = new ArrayList<>();
				ProfileBean profileBean = (ProfileBean) selectedList.get(j);
				ContactIdList cid = new ContactIdList();
				ContactIdList contactid = new ContactIdList();
				// The contact list always starts with the user's own id as "iv", followed by the
				// recipient.
				contactid.setContact(Engine.getInstance().getConfigurationReader().getIvUserIdString());
				contactid.setType("iv");
				cIdList.add(contactid);
				// With iv == 1 the recipient is a group or an iv user; otherwise the first
				// contact-info entry is used if it is "tel" or "e", and cid is added even when
				// neither type matched.
				if (profileBean.iv == 1) {
					String group = "g";
					String individual = "iv";
					String type = individual;
					String contactIdArray = null;
					if (!TextUtils.isEmpty(profileBean.contactType) && "g".equalsIgnoreCase(profileBean.contactType)) {
						contactIdArray = String.valueOf(profileBean.groupId);
						type = group;
					} else {
						contactIdArray = String.valueOf(profileBean.getIvUserId());
					}
					cid.setContact(contactIdArray);
					cid.setType(type);
					cIdList.add(cid);
				} else {
					ArrayList<ProfileContactInfo> pcList = profileBean.getContactInfo();
					if (pcList != null) {
						ProfileContactInfo pci = pcList.get(0);
						if (pci != null) {
							String contactIdArray = pci.getContactId();
							if ("tel".equalsIgnoreCase(pci.getType())) {
								cid.setContact(contactIdArray);
								cid.setType("tel");
							} else if ("e".equalsIgnoreCase(pci.getType())) {
								cid.setContact(contactIdArray);
								cid.setType("e");
							}
						}
					}
					cIdList.add(cid);
				}
				// This empty bean is replaced only when at least one image qualifies.
				MessageBean messageBean = new MessageBean();

				// resolve the shared images to file paths, keeping only jpg, jpeg and png files
				{
					for (int i=0; i<imageUris.size(); i++) {
						Uri imageUri = (Uri)imageUris.get(i);
						String filePathColumn[] = {MediaStore.Images.Media.DATA};

						Cursor cursorOneImage = getContentResolver().query(imageUri, filePathColumn, null, null, null);
						// A null cursor stops the loop for every later uri, unlike the
						// one-recipient path, which falls back to the uri's path; a missing DATA
						// column leaves filePath null and skips only that uri.
						if (cursorOneImage == null) {
							break;
						}
						String filePath = null;
						if (cursorOneImage.moveToFirst()) {
							int columnIndex = cursorOneImage.getColumnIndex(filePathColumn[0]);
							if (columnIndex >= 0) {
								filePath = cursorOneImage.getString(columnIndex);
							}
						}
						cursorOneImage.close();
						if (filePath == null || isAppPrivatePath(filePath)) {
							continue;
						}

						// The extension check ignores case, so "photo.JPG" is accepted while
						// ".gif" shows the file-type toast and is skipped.
						boolean isFormatSupported = filePath.toLowerCase().endsWith(".jpg");
						isFormatSupported = isFormatSupported || filePath.toLowerCase().endsWith(".jpeg");
						isFormatSupported = isFormatSupported || filePath.toLowerCase().endsWith(".png");

						if (!isFormatSupported) {
							showToast(getString(R.string.file_type), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
						} else {
							images.add(filePath);
							// The toast and break come on the fifth accepted image, so at most
							// five are sent.
							if (images.size() == 5) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.multiple_max_limit), Toast.LENGTH_LONG).show();
								break;
							}
						}
					}
				}
				if (images.size() > 0) {

					String sendImageJson = buildImagesJson(images);
					// If no image compressed into valid JSON, this recipient gets no request and
					// the loop moves on.
					if (sendImageJson == null) {
						continue;
					}

					String audioFileName = null;

					String contactType = profileBean.getContactType();
					String to_msisdn = null;
					// A group is addressed by groupId; any other recipient is sent with ivUserId
					// and its type set to "iv".
					if ("g".equals(contactType)) {
						to_msisdn = profileBean.groupId;
					} else {
						to_msisdn = String.valueOf(profileBean.ivUserId);
						contactType = "iv";
					}
					messageBean = Common.createMessageBean(sendImageJson, 0, audioFileName, to_msisdn, contactType, 1, false);

					ServiceRequest request = new ServiceRequest();
					request.payload = messageBean;
					request.contacts = cIdList;
					// The request carries both the message and cIdList; as in the text path, only
					// the last response code is kept.
					contactData.responseCode = Engine.getInstance().addEngineEvent(1, 64, request);
				}
			}
		}
		finish();
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. Adding the separator
	 * stops a sibling directory whose name merely starts with the data directory's name from
	 * matching. A null path returns false, and a path that cannot be resolved returns true, so it
	 * is skipped.
	 */
	private boolean isAppPrivatePath(String path) {
		if (path == null) {
			return false;
		}
		try {
			String canonical = new File(path).getCanonicalPath();
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Forces the soft keyboard open for the search field; hideSearchKeyboard hides it again.
	 */
	private void showSearchKeyboard() {
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
	}
	
	@Override
	public void onBackPressed() {
		if (Engine.loggingEnabled) {
			logger.debug("onBackPressed() :Back Button Clicked");
		}

		finish();
		return;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		searchLength = 0;
		isSearching = false;
		searchEditText.setText("");
		searchButtonLayout.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		leftButton.setVisibility(View.VISIBLE);
		searchWrapper.setVisibility(View.GONE);
		if(selectedList != null) {
			selectedList.clear();
		}
		hideSearchKeyboard();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!PermissionUtil.hasPermissions(this, permissions)) {
			requestPermissions(1);
			return;
		}
	}

	@Override
	protected void refreshScreen() {
		if (!PermissionUtil.hasPermissions(this, permissions)) return;
		attachSearchWatcher();
		// When a sync is pending, event 36 is queued and the flag is cleared so it is queued only
		// once. The contacts are then built in handleEvent.
		if (Engine.getInstance().needsContactSync) {
			Engine.getInstance().addEngineEvent(1, 36, null);
			Engine.getInstance().needsContactSync = false;
			showProgress("Loading..");
		} else {
			// Otherwise the contacts are read from the data store and built right away, the same
			// way handleEvent does for event 36.
			if (inviteMode)
				contactData = Engine.getInstance().getContactSyncHelper().getInviteContacts(false);
			else
				contactData = Engine.getInstance().getContactSyncHelper().getContacts(5,true,false);
			// Any open progress dialog is closed before the list is built, matching handleEvent's
			// case 36.
			if (contactData != null) {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				if(inviteMode)
					buildTelContacts();
				else
					loadContactList();
				buildShareableList();
			}
		}
	}

	/**
	 * Only request code 1 leads on to loading contacts.
	 */
	private void continueAfterPermission(int requestCode) {
		if(requestCode==1){
			refreshScreen();
		}
	}

	/**
	 * On a rationale, or on a denial by the user, the same request is launched again at once;
	 * onPermissionResult shows the permission dialog with the R.string.cntct_nvr_ask text.
	 */
	private RuntimePermissionHandler.PermissionResultListener permissionCallback =
			new RuntimePermissionHandler.PermissionResultListener(){

				@Override
				public void handleRationale(RuntimePermissionHandler.RationaleHandler request,
											Activity activity, int requestCode, String[] perm) {
					request.launchPermissionRequest(activity, requestCode, perm);
				}

				@Override
				public void onPermissionGranted(int requestCode, String[] perm) {
					continueAfterPermission(requestCode);
				}

				@Override
				public void handleDenied(RuntimePermissionHandler.RationaleHandler request,
										 Activity activity, int requestCode, String[] perm, int[] grantResults,
										 RuntimePermissionHandler.DENIED_REASON denied_reason) {
					if (denied_reason == RuntimePermissionHandler.DENIED_REASON.USER)
						request.launchPermissionRequest(activity, requestCode, perm);
				}

				@Override
				public void onPermissionResult(int requestCode, String[] perm, int[] grantResults) {
					Common.showPermissionDialog(getString(R.string.cntct_nvr_ask), perm,
							ShareMsgActivity.this, false);
				}
			};

	/**
	 * Only code 1 is routed to RuntimePermissionHandler; other codes do nothing.
	 */
	private void requestPermissions(int requestCode) {
		switch (requestCode) {
			case 1:
				RuntimePermissionHandler.requestPermissions(requestCode, this, permissionCallback, permissions);
				return;
			default:
				break;
		}
	}
	/**
	 * Reads only the image bounds of the file at the given path, so no pixels are decoded, and
	 * stores them in imageHeight and imageWidth. On any exception the fields keep whatever value
	 * they had, and the stream is closed even when decoding throws.
	 */
	public void openRoamingFlow(String m) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			String filePath = m;
			FileInputStream fis = new FileInputStream(new File(filePath));
			options.inJustDecodeBounds = true;
			try {
				BitmapFactory.decodeStream(fis, null, options);
			} finally {
				fis.close();
			}
			imageHeight = options.outHeight;
			imageWidth = options.outWidth;
			options.inJustDecodeBounds = false;
		} catch (Exception e) {
			if (Engine.loggingEnabled) {
				logger.error("Exception in getImageSize " + e.toString());
			}
		}
	}
	@Override
	public void setupViews(Bundle savedState) {
		setContentView(R.layout.invite_frnd);
		 // The listeners log through logger, so it is created before them.
		 logger = new FileLogger();
		 logger.setTag(logTag);
		 Intent intent = getIntent();
		 String screenOpen = intent.getStringExtra("ScreenIndex");
		 // Invite mode is on only when the ScreenIndex extra equals the invite_friends string,
		 // ignoring case.
		 if(screenOpen != null && screenOpen.equalsIgnoreCase(getString(R.string.invite_friends))) {
			 inviteMode=true;
		 }
		 else {
			 inviteMode=false;
		 }
		 Common.retryCount = 1;
		 // buildClickListener and buildItemClickListener create the listeners that
		 // bindViews attaches. In the reverse order, null listeners would be
		 // attached.
		 buildClickListener();
		 buildItemClickListener();
		 bindViews();

		 intent = getIntent();
		 String action = intent.getAction();
		 mimeType = intent.getType();
		 // ACTION_SEND yields a single stream or plain text, and ACTION_SEND_MULTIPLE yields the
		 // uri list; any other action leaves all three empty, which later sends the click to the
		 // forward-message path.
		 if (Intent.ACTION_SEND.equals(action) && mimeType != null) {
			 if (mimeType.startsWith("image/")) {
				 // Handle single image being sent
				 sharedImageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			 } else if (mimeType.startsWith("audio/*")) {
				 sharedImageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			 } else if (mimeType.startsWith("text/")) {
				 sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
			 }
		 } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && mimeType != null) {
			 // Handle multiple images being sent
			 readSharedStreams(intent);
		 }

		 if (Engine.loggingEnabled) {
			 logger.debug("ShareMsgActivity onCreate() : UIType= " + uiType);
		 }
		 // Loads the user's groups so that getGroupIds in buildShareableList has data.
		 Engine.getInstance().getGroupDetailsStore().loadGroups(Engine.getInstance().getConfigurationReader().getIvUserIdString());


	 }

	@Override
	public void initData(Bundle savedData) {
		// 14 is also the value passed to nextState2 when a share succeeds in handleEvent.
		uiType = 14;
	}

	/**
	 * Filters the shareable contacts by name, phone number or e-mail.
	 * @param qString
	 * @param selectedKeyLength
	 */
	protected void searchContacts(String qString, int selectedKeyLength) {
		// Both are reset first; isSearching becomes true again only when some contact matches.
		isSearching = false;
		searchResultsList = null;
		if ((shareableList == null))
			return;
		if (!TextUtils.isEmpty(qString.trim())) {
			// The adapter is detached while the results are rebuilt.
			contactListView.setAdapter(null);
			searchResultsList = new ArrayList<BaseBean>();
			ArrayList<String> prevAdded = new ArrayList<String>();
			String query = qString.toLowerCase();
			for (BaseBean bBean : shareableList) {
				ProfileBean pBean = (ProfileBean) bBean;
				String displayText = pBean.dispName;
				// Names already matched are skipped, so a second contact with the same display
				// name is left out even if its number matches.
				if (prevAdded.contains(displayText)) {
					continue;
				}
				// Name matching is a case-insensitive substring test: "ann" matches "Joanne".
				if (!TextUtils.isEmpty(displayText) && displayText.toLowerCase().indexOf(query) >= 0) {
					searchResultsList.add(pBean);
					prevAdded.add(displayText);
					isSearching = true;
				}
				// A contact already matched by name needs no number or e-mail check.
				if (searchResultsList.contains(pBean)) {
					continue;
				}
				ArrayList<ProfileContactInfo> pcList = pBean.contactInfo;
				if (pcList == null || pcList.size() <= 0) {
					continue;
				}
				for (ProfileContactInfo pcBean : pBean.contactInfo) {
					if (pcBean == null) {
						if (Engine.loggingEnabled) {
							logger.error("searchAction() :pcBean is null");
						}
						continue;
					}
					String contactType = pcBean.getType();
					if("tel".endsWith(contactType)){
						String secondaryID = pcBean.contactId;
						// A phone id must be at least as long as the query and contain it, so
						// "555" matches any id containing "555".
						if (secondaryID != null && searchLength <= secondaryID.length()) {
							if(query.charAt(0)-'0' >= 0 || query.charAt(0)-'0' <= 0){
								if(secondaryID.toLowerCase().indexOf(query.toLowerCase()) >= 0){
									if(!prevAdded.contains(displayText)){
										searchResultsList.add(pBean);
										isSearching = true;
										break;
									}
								}
							}
						}

					} else if ("e".equals(contactType)) {
						String secondaryID = pcBean.contactId;
						if (secondaryID != null && searchLength <= secondaryID.length()) {
							// E-mail ids are checked only once the query has an "@" after its
							// first character.
							if(query.indexOf("@")>0){
								if(secondaryID.toLowerCase().indexOf(query.toLowerCase()) >= 0){
									if(!prevAdded.contains(displayText)){
										searchResultsList.add(pBean);
										isSearching = true;
										break;
									}
								}
							}
						}
					}
				}
			}
			// Every non-empty query gets a fresh adapter over the results, and that adapter
			// replaces the one held in the field.
			if (searchResultsList!=null) {
				if(inviteMode) {
					listAdapter = new InviteFriendAdapter3(this,searchResultsList, false);
					contactListView.setAdapter(null);
					contactListView.setAdapter(listAdapter);
				}
				else {
					contactAdapter=new InviteFriendAdapter2(this,searchResultsList,null, false);
					contactListView.setAdapter(null);
					contactListView.setAdapter(contactAdapter);
				}
			}
		}
		else if (inviteMode) {
			if(listAdapter!=null) {
				listAdapter.setItems(shareableList,-1,false);
				listAdapter.notifyDataSetChanged();
			}
		}
	else {
			if(contactAdapter!=null) {
				contactAdapter.updateItems(shareableList, null, -1, false);
				contactAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Resets the selected flag on every bean; a null list is a no-op.
	 */
	private void clearSelection(ArrayList<BaseBean> friendlist) {
		if (friendlist != null) {
			for (BaseBean baseBean : friendlist) {
				ProfileBean profile = (ProfileBean) baseBean;
				profile.setSelected(false);
			}

		}
	}

	/**
	 * Builds an outgoing text message with the trimmed text, state 1 and the current time. A group
	 * goes to groupId, a bean with iv == 1 goes to its ivUserId, and anything else goes to
	 * extraText2 with type "tel".
	 */
	private MessageBean buildMessage(String mText, ProfileBean pBean) {
		Date dt = new Date();
		MessageBean mB = new MessageBean();
		mB.setMessageFlow("s");
		mB.setMessageContentType("t");
		mB.setMessageType("iv");
		mB.setMessageContent(mText.trim());
		mB.setMessageState(1);
		mB.setMessageDate(dt.getTime());
		if ("g".equals(pBean.contactType)) {
			mB.setReceiverId(pBean.groupId);
			mB.setReceiverType("g");
		} else if (pBean.iv == 1) {
			mB.setReceiverId(String.valueOf(pBean.ivUserId));

			mB.setReceiverType("iv");

		} else {
			mB.setReceiverId(pBean.extraText2);
			mB.setReceiverType("tel");
		}
		return mB;
	}


	@Override
	public void handleEvent(Message msg) {
		if (Engine.loggingEnabled) {
			logger.debug("handleEvent() : ENTER");
			logger.info("handleEvent() : EventType= " + msg.what);
		}
		switch (msg.what) {
			case 36:
				if (Engine.loggingEnabled) {
					logger.debug("ShareMsgActivity handleEvent() : EventType.GETLOCALCONTACT:");
				}
				if (checkResponse(msg.arg1)) {
					if (inviteMode)
						contactData = Engine.getInstance().getContactSyncHelper().getInviteContacts(true);
					else
						contactData = Engine.getInstance().getContactSyncHelper().getContacts(5, true, false);
					if (contactData != null) {
						if (progressDialog != null) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
						if (inviteMode)
							buildTelContacts();
						else
							loadContactList();
						buildShareableList();
					}
				}
				break;
			case 137:
				buildShareableList();
				break;

			case 58:
				if (checkResponse(msg.arg1)) {
					ResponseBean responseBean = (ResponseBean) msg.obj;
					// "ok" toasts and moves the UI state machine on, "error" only toasts, and any
					// other status does nothing.
					if (responseBean.getStatus().equalsIgnoreCase("ok")) {
						showToast(getString(R.string.msg_sent_successfully), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, true, 2);

						showToast(getString(R.string.msg_sent_successfully), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, true, 2);
						Engine.getInstance().getUiStateMachine().nextState2(this, 7, true, 14);
					}
					else if("error".equalsIgnoreCase(responseBean.getStatus())) {
						showToast(getString(R.string.msg_not_sent_successfully), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, true, 2);
					}

				}
				break;
		}
		super.handleEvent(msg);
	}

	// Copies the source bean's fields into the new bean and gives it the given contact entries.
	private void copyContactInfo(ProfileBean newBean, ProfileBean mBean,
								 ArrayList<ProfileContactInfo> contactInfoList) {

		newBean.copyFrom(mBean);
		newBean.setContactInfo(contactInfoList);
	}

	@Override
	protected boolean checkResponse(int result) {
		boolean good2go = false;
		switch (result) {
			case 101:
				showProgress(getResources().getString(R.string.share_message_sharing_text));
				break;
			default:
				good2go = super.checkResponse(result);
				break;
		}
		return good2go;
	}

	/**
	 * Compresses each path with Common.compressImage and describes every valid result in an "img"
	 * array, with the original path, sent and thumbnail names, and the compressed file's height
	 * and width. An empty input or any exception returns null, while inputs that all fail
	 * validation give an "img" array with no entries. OutOfMemoryError also shows the
	 * out-of-memory dialog.
	 */
	private String buildImagesJson(ArrayList<String> filePaths) {
		String imagesJson = null;
		try {
			int size = filePaths.size();
			JSONObject jsonObj = null;
			JSONArray jsonArray = new JSONArray();
			if (size == 0)
				return imagesJson;

			for (int i = 0; i < size; i++) {
				ImageJsonHelper helpjson = Common.compressImage(filePaths.get(i), true);
				if (helpjson.isValidImage()) {
					compressedImagePaths.add(helpjson.getCmprsdImgPath());
					originalPaths.add(helpjson.getRecordedfilepath());
					thumbNames.add(helpjson.getThumbImageName());
					compressedNames.add(helpjson.getCompressedImageName());
				} else {
					continue;
				}
				// The entry just appended sits at the end of each parallel list, which may already
				// hold earlier images from this call.
				int last = compressedImagePaths.size() - 1;
				jsonObj = new JSONObject();
				// Setting -1 first means a file whose bounds cannot be read is sent with -1
				// dimensions instead of the previous image's.
				imageHeight = imageWidth = -1;
				openRoamingFlow(compressedImagePaths.get(last));
				jsonObj.put("orig_filepath", originalPaths.get(last));
				jsonObj.put("sent_filename", compressedNames.get(last));
				jsonObj.put("thumb_filename", thumbNames.get(last));
				jsonObj.put("img_height", imageHeight);
				jsonObj.put("img_width", imageWidth);
				jsonArray.put(jsonObj);
			}
			JSONObject imgObj = new JSONObject();
			imgObj.put("img", jsonArray);
			if (audioPath != null) {
				JSONObject audioObj = new JSONObject();
				audioObj.put("audioPath", audioPath);
				JSONArray audioArray = new JSONArray();
				audioArray.put(audioObj);
				imgObj.put("aud", audioArray);
			}
			imagesJson = imgObj.toString();
		} catch (OutOfMemoryError e) {
			if (Engine.loggingEnabled) {
				logger.error("exception caught " + e);
			}
			Common.showOutOfMemoryDialog(this, true);
		} catch (Exception e) {
			if (Engine.loggingEnabled) {
				logger.error("exception caught " + e);
			}
		}
		return imagesJson;
	}

	/**
	 * Replaces imageUris with the EXTRA_STREAM list from the multiple-share intent.
	 */
	void readSharedStreams(Intent intent) {
		imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	}
}
