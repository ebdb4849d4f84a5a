package com.welravo.instavoice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.welravo.instavoice.adapter.ConversationCallListAdapter;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.MessageTextFormatter;
import com.welravo.instavoice.utility.MessageUtil;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.PlaybackHost;
import com.welravo.instavoice.utility.StatusListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ConversationActivity extends BaseActivity implements TabHost.OnTabChangeListener, PlaybackHost,
		StatusListener, View.OnClickListener {
	int listPosition;
	RelativeLayout inputLayout;
	private AlertDialog confirmDialog2;
	Dialog confirmDialog3;
	Dialog optionsDialog;
	boolean cancelled;
	int audioRoute;
	ViewGroup contentContainer;
	private boolean isDisplayingCall;
	MessageTextFormatter attachmentHelper;
	private EditText messageInput;
	private RelativeLayout editLayout;
	private RelativeLayout recordLayout;
	private RelativeLayout recordingLayout;
	private RelativeLayout chatOverlay;
	private LinearLayout inputLayout2;
	private RelativeLayout attachPanel;
	private RelativeLayout emptyStateLayout;
	private ListView messageList;
	private LinearLayout footerLayout;
	private LinearLayout footerLayout2;
	private View dividerView;
	private TextView statusTextView;
	private ImageView recordButton;
	String draftText;
	ArrayList<String> recipientIds;
	private boolean isConnected;
	private ConversationBean conversation;
	private TextView titleView;
	private ImageView closeImageView;
	private TextView durationView;
	private TextView durationText;
	private TextView emptyText;
	private ImageView attachImageView;
	private ProgressBar downloadProgress;
	private LinearLayout bottomBar3;
	private ImageView attachIcon;
	private int inputMode;
	private LinearLayout actionLayout;
	private ImageView avatarIcon;
	private TextView label2Text;
	private TextView profileNameView;
	private TextView dateText;
	private TextView dateText2;
	private TextView callSenderText;
	private ImageView attachIconView;
	private int recordingState, screenHeight;
	private float scrollOffset;
	private boolean isCallActive;
	private static int maxRecordTimeMs;
	private Dialog callDialog;
	private ArrayList<BaseBean> messages;
	private String pendingText;
	private int conversationType;
	private ProfileBean profileBean;
	private LinearLayout toolbarLayout;
	private ProfileBean contactProfile;
	private String contactNumber;
	private View.OnClickListener clickListener;
	private String fileName;
	private String audioFileName;
	private Boolean autoPlayFlag;
	private boolean isSending2;
	private Boolean isLoadingOlder;
	public View.OnTouchListener touchListener = null;
	String lastCreditWarningGroupId;

	/**
	 * Deletes the temporary files of a message being sent and then clears the draft and file-name
	 * fields. It does nothing, and leaves the fields as they are, when any of the three names is
	 * empty. Because the fields end as "", a second call returns at the first check.
	 */
	private void deleteTempFiles() {
		if (TextUtils.isEmpty(draftText) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(audioFileName)) {
			return;
		}
		// Files are removed only while a send is flagged. Mode 3 removes the draft path itself
		// plus the temp and audio copies. Mode 2 removes only the temp and audio copies.
		if (isSending2) {
			if (inputMode == 3) {
				File tempfile = new File(draftText);
				if (!tempfile.exists()) {
					return;
				}
				try {
					tempfile.delete();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
		if (isSending2) {
			if (inputMode == 3 || inputMode == 2) {
				File filePathTemp = new File(Common.getTempDir(), fileName);
				if (filePathTemp.exists()) {
					try {
						filePathTemp.delete();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
				File audioPathTemp = new File(Common.getAudioDir(), audioFileName);
				if (audioPathTemp.exists()) {
					try {
						audioPathTemp.delete();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
		// The fields are reset whether or not anything was deleted, so a later call cannot act on
		// the same names.
		isSending2 = false;
		draftText = "";
		fileName = "";
		audioFileName = "";
	}

	private void storeScreenHeight() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
	}

	/**
	 * INVISIBLE rather than GONE keeps the space of the record button and edit field, so the
	 * surrounding layout does not shift for celebrity receivers.
	 */
	private void refreshRecordVisibility() {
		try {
			if ("celebrity".equals(this.conversation.receiverType)) {
				recordButton.setVisibility(View.INVISIBLE);
				editLayout.setVisibility(View.INVISIBLE);
			} else {
				recordButton.setVisibility(View.VISIBLE);
				editLayout.setVisibility(View.VISIBLE);
			}
			contentContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Shows or hides the record button and the edit field depending on the connection state. */
	private void setRecorderVisibility() {
		try {
			if (isConnected) {
				recordButton.setVisibility(View.VISIBLE);
				editLayout.setVisibility(View.VISIBLE);
				contentContainer.setVisibility(View.VISIBLE);
			} else {
				recordButton.setVisibility(View.INVISIBLE);
				editLayout.setVisibility(View.INVISIBLE);
				contentContainer.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * An unrecognised record-time string leaves maxRecordTimeMs unchanged. The field is static, so
	 * the value carries over to every instance. "30 sec" gives 30000 ms, "1 Min" 60000 and "2 Min"
	 * 120000.
	 */
	private void applyUserSettings() {
		UserSettingsBean userSettings = BaseActivity.getUserSettings2();
		if (userSettings != null) {
			if (userSettings.getRecordTime().equalsIgnoreCase("30 sec")) {
				maxRecordTimeMs = 30000;
			} else if (userSettings.getRecordTime().equalsIgnoreCase("1 Min")) {
				maxRecordTimeMs = 60000;
			} else if (userSettings.getRecordTime().equalsIgnoreCase("2 Min")) {
				maxRecordTimeMs = 120000;
			}

			// "Bluetooth" and any other voice mode leave speakerOn as it was.
			if (!TextUtils.isEmpty(userSettings.getDefaultVoiceMode())) {
				if (userSettings.getDefaultVoiceMode().equalsIgnoreCase("Speaker")) {
					speakerOn = true;
					onResetTouch();
				} else if (userSettings.getDefaultVoiceMode().equalsIgnoreCase("Speakeroff")) {
					speakerOn = false;
					onResetTouch();
				} else if (userSettings.getDefaultVoiceMode().equalsIgnoreCase("Bluetooth")) {
					// nothing to change for Bluetooth
				}
			}

		}
	}

	/**
	 * Every item is cast to MessageBean, so messages must hold only MessageBean entries. When no
	 * message has liked status 1, the empty text is shown and the list is hidden.
	 */
	private void showLikedMessages() {
		if (messages == null)
			return;

		ArrayList<BaseBean> likedList = new ArrayList<BaseBean>();
		for (int i = 0; i < messages.size(); i++) {
			MessageBean m = (MessageBean) messages.get(i);
			if (m.getLikedStatus() == 1) {
				likedList.add(m);
			}
		}

		if (likedList.size() > 0) {
			loadChatList3(likedList, true);
		} else {
			emptyText.setVisibility(View.VISIBLE);
			messageList.setVisibility(View.GONE);
		}

	}

	/**
	 * Read-media permissions are checked only when the storage permissions are not granted.
	 */
	private void requestRecordPermissions() {
		boolean granted = PermissionUtil.hasPermissions(this,
				Common.concatArrays(new String[][] { PermissionUtil.storagePermissions }));
		if (!granted) {
			PermissionUtil.hasPermissions(this,
					Common.concatArrays(new String[][] { PermissionUtil.readMediaPermissions }));
		}
	}

	/**
	 * The four header views stay unclickable until the close button or a cancel turns them back
	 * on. This keeps a second call dialog from being opened over this one.
	 */
	private void showCallDialog() {
		bottomBar3.setClickable(false);
		closeImageView.setClickable(false);
		profileNameView.setClickable(false);
		actionLayout.setClickable(false);
		recipientIds.clear();
		try {

			profileBean = Engine.getInstance().getProfileManager().getCurrentProfile();
			if (profileBean == null) {
				return;
			}
			buildSortedContacts(profileBean);
			if (profileBean.getContactInfo() != null && profileBean.getContactInfo().size() > 0) {

				AlertDialog.Builder builder = createAlertBuilder();
				LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = null;
				ConversationCallListAdapter adapter;
				layout = factory.inflate(R.layout.inside_conversation_call, null);
				final ImageView call_iv = (ImageView) layout
						.findViewById(R.id.inside_conversation_call_iv_sender_photo);
				LinearLayout profile_pic_layout = (LinearLayout) layout
						.findViewById(R.id.inside_conversation_call_ll_sender_photo);
				Button closeDialog = (Button) layout.findViewById(R.id.inside_conversation_call_closeDialog);

				String mDispNameNum = null;

				profile_pic_layout.setVisibility(View.VISIBLE);
				loadProfileImage(call_iv, profileBean);

				callSenderText = (TextView) layout.findViewById(R.id.inside_conversation_call_iv_sender_text);

				// dispName is forced non-null so the trim below and setText never receive null.
				if (profileBean.dispName == null) {
					profileBean.dispName = "";
				}

				// A phone-number display name loses a leading "+" before country-code formatting.
				// For example, "+15551234567" is passed on as "15551234567".
				if (!TextUtils.isEmpty(profileBean.dispName) && Common.isPhoneNumber(profileBean.dispName)) {
					try {
						mDispNameNum = contactProfile.getDisplayFormattedNumber();
						if (mDispNameNum == null) {
							// If there is no display-formatted number, the first contact entry's
							// number is used. Any exception falls back to contactNumber. A value
							// found here takes priority over dispName below.
							mDispNameNum = ((ProfileContactInfo) contactProfile.getContactInfo().get(0))
									.getFormattedNumber();
						}
					} catch (Exception e) {
						e.printStackTrace();
						mDispNameNum = Common.formatNumberForDisplay(contactNumber);
					}

					String temp = profileBean.dispName.trim();
					if (temp.startsWith("+")) {
						temp = temp.substring(1, temp.length());
					}
					profileBean.dispName = Common.formatWithCountryCode(getApplicationContext(), temp);
					profileBean.dispName = Common.formatNumberForDisplay(profileBean.dispName);

				}
				if (mDispNameNum != null) {
					callSenderText.setText(mDispNameNum);
				} else {
					callSenderText.setText(profileBean.dispName);
				}
				callSenderText.setSelected(true);

				adapter = new ConversationCallListAdapter(this, getApplicationContext(), profileBean,
						getContentResolver(), callDialog, conversation.getReceiverId(), clickListener);

				ListView list = (ListView) layout.findViewById(R.id.inside_conversation_call_list);
				LinearLayout list_ll = (LinearLayout) layout.findViewById(R.id.inside_conversation_call_listview_ll);

				list_ll.setVisibility(View.VISIBLE);

				list.setVisibility(View.VISIBLE);
				list.setAdapter(adapter);

				closeDialog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (callDialog != null && callDialog.isShowing()) {
							callDialog.dismiss();
							bottomBar3.setClickable(true);
							closeImageView.setClickable(true);
							profileNameView.setClickable(true);
							actionLayout.setClickable(true);
						}
					}
				});

				builder.setView(layout);
				// Types 3 and 4 show a fixed title in place of the contact list and photo.
				if (conversationType == 3 || conversationType == 4) {
					list_ll.setVisibility(View.GONE);
					list.setVisibility(View.GONE);
					profile_pic_layout.setVisibility(View.GONE);
					callSenderText.setGravity(Gravity.CENTER_HORIZONTAL);
					if (conversationType == 3) {
						callSenderText.setText(getResources().getString(R.string.my_notes));
					} else if (conversationType == 4) {
						callSenderText.setText(getResources().getString(R.string.my_vobolos));
					}
				}
				callDialog = builder.create();
				// requestWindowFeature has to run before show, or the title feature can no longer
				// be changed.
				callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				callDialog.show();

				callDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						bottomBar3.setClickable(true);
						closeImageView.setClickable(true);
						profileNameView.setClickable(true);
						actionLayout.setClickable(true);
					}
				});

				// Counted only after the dialog has actually been shown.
				Engine.getInstance().directoryHelper.callDialogCount++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().logError("displayCallDialog::: Exception: " + e);
			}
		} finally {
			isDisplayingCall = false;
		}
	}

	private void showBuyCreditsDialog() {
		AlertDialog.Builder builder = createAlertBuilder();
		builder.setTitle(getString(R.string.buy_credits_dia_title));
		builder.setMessage(getString(R.string.buy_credits_dia_msg));
		builder.setNegativeButton(R.string.cancel_cross, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setPositiveButton(R.string.buy_credits_btn_title, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intentCreditCard = new Intent(ConversationActivity.this, PurchaseStoreActivity.class);
				intentCreditCard.putExtra("finish", true);
				intentCreditCard.putExtra("child", 0);
				startActivity(intentCreditCard);

			}
		});

		builder.create().show();
	}

	/**
	 * Returns false for celebrity receivers without touching any view. Otherwise it restores the
	 * default input layout, sets recordingState to 0 and clears isCallActive.
	 */
	private boolean restoreRecordButton() {
		if ("celebrity".equals(this.conversation.receiverType)) {
			return false;
		}
		RelativeLayout.LayoutParams layout_params = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
		float def_margin = getResources().getDimension(R.dimen.record_btn_default_margin);
		layout_params.bottomMargin = (int) def_margin;
		recordButton.setLayoutParams(layout_params);
		recordButton.setVisibility(View.VISIBLE);
		recordLayout.setVisibility(View.GONE);
		attachPanel.setVisibility(View.GONE);
		inputLayout2.setVisibility(View.VISIBLE);
		contentContainer.setVisibility(View.VISIBLE);
		dateText.setVisibility(View.GONE);
		dateText.setText("");
		recordingState = 0;
		this.isCallActive = false;
		recordingLayout.setVisibility(View.GONE);
		chatOverlay.setVisibility(View.GONE);
		dateText.setVisibility(View.GONE);
		resizeChatView2();
		return true;
	}

	// opens the text input and shows the keyboard after a short delay
	private void showTextInputWithKeyboard() {
		// After 200 ms the keyboard is shown. hideInputAndResetMode then waits another 150 ms, so
		// the resize mode is applied about 350 ms after this call.
		messageInput.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(messageInput, 0);
				editLayout.setVisibility(View.VISIBLE);
				recordLayout.setVisibility(View.GONE);
				hideInputAndResetMode();
			}
		}, 200);
	}

	private String filterText(String text) {
		if (attachmentHelper.isFilterEnabled()) {
		}
		return text;
	}

	/**
	 * Sends only for group receivers ("g") with a non-empty id. The progress indicator is shown
	 * once the request has been issued.
	 */
	private void requestGroupInfo() {
		if (!TextUtils.isEmpty(conversation.receiverId) && conversation.receiverType.equals("g")) {
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.receiverId = conversation.receiverId;
			Engine.getInstance().sendRequest(1, 129, serviceRequest);
			showProgress(getString(R.string.loading));

		}
	}

	private void showKeyboardAtStart() {
		// A delay of 0 still queues the runnable, so it runs after the work already waiting on the
		// UI thread rather than inline.
		messageInput.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(messageInput, 0);
				editLayout.setVisibility(View.VISIBLE);
				recordLayout.setVisibility(View.GONE);
				hideInputAfterDelay();
			}
		}, 0);
	}

	/* returns the duration of the audio file in seconds */
	private int getAudioDurationSeconds(String audioPath) {
		int duration = 0;
		MediaPlayer mp;
		try {
			File file = new File(audioPath);
			if (file.exists()) {
				mp = new MediaPlayer();
				final FileInputStream fis = new FileInputStream(file);
				mp.setDataSource(fis.getFD());
				mp.prepare();
				duration = mp.getDuration();
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().logDebug("getDuration() : Duration is : " + duration);
				}
				// Integer division drops the fraction. For example, 2999 ms becomes 2 s.
				duration = duration / 1000;
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().logDebug("getDuration() : Duration in Sec : " + duration);
				}

				mp.reset();
				mp.release();
				fis.close();
			}
		} catch (FileNotFoundException f) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().logError(" FileNotFoundException " + f);
			}
		} catch (IllegalArgumentException ia) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().logError(" IllegalArgumentException " + ia);
			}
		} catch (IllegalStateException ise) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().logError(" IllegalStateException " + ise);
			}
		} catch (IOException io) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().logError(" IOException " + io);
			}
		}
		return duration;
	}

	private void refreshMessageList() {
		ChatListResult res = selectChatList();
		// The list is reloaded only when checkEngineResponse accepts the result.
		if (checkEngineResponse(res)) {
			loadChatList3(messages, true);
		}
	}

	// hides the attach panel, restores the record button margin and resets the
	// soft input mode after a short delay
	private void hideInputAndResetMode() {
		messageInput.postDelayed(new Runnable() {
			public void run() {
				// The record button margin is restored only if the attach panel was visible when
				// the runnable ran.
				if (attachPanel.getVisibility() == View.VISIBLE) {

					RelativeLayout.LayoutParams layout_params = (RelativeLayout.LayoutParams) recordButton
							.getLayoutParams();
					float def_margin = getResources().getDimension(R.dimen.record_btn_default_margin);
					layout_params.bottomMargin = (int) def_margin;
					recordButton.setLayoutParams(layout_params);
				}
				attachPanel.setVisibility(View.GONE);

				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}, 150);
	}

	private void setTextMessage(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		editLayout.setVisibility(View.VISIBLE);
		recordLayout.setVisibility(View.GONE);
		messageInput.setText(msg);
	}

	/**
	 * Type 3 gives notes, 4 gives vobolos and 31 its own list. Every other value falls back to the
	 * conversation list.
	 */
	private ChatListResult selectChatList() {
		if (conversationType == 3) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().logDebug("loadChatList() : notes");
			}
			return Engine.getInstance().getChatListManager().getNotesList();
		} else if (conversationType == 4) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().logDebug("loadChatList() : vobolo");
			}
			return Engine.getInstance().getChatListManager().getVoboloList();
		} else if (conversationType == 31) {
			return Engine.getInstance().getChatListManager().getType31ChatList();
		} else {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().logDebug("loadChatList() : conversation ");
			}
			return Engine.getInstance().getChatListManager().getConversationList();
		}
	}

	// hides the attach panel and resets the soft input mode
	private void hideInputAfterDelay() {
		messageInput.postDelayed(new Runnable() {
			public void run() {
				attachPanel.setVisibility(View.GONE);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}, 0);
	}

	/**
	 * The send prompt appears only for an interrupted message addressed to this receiver.
	 */
	private void handleInterruptedMessage(String json) {
		if (TextUtils.isEmpty(json))
			return;
		final MessageBean interruptedBean = MessageUtil.getMessageBeanFromJson2(json);
		if (interruptedBean == null)
			return;
		if (interruptedBean.receiverId.equals(conversation.receiverId)) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore()
						.logDebug("sendInterruptedMessage() msg path  is : " + interruptedBean.getMessageLocalPath());
			}
			// The guard keeps a second prompt from stacking on one already showing. The dialog
			// cannot be cancelled, and either button clears the stored message.
			if (confirmDialog2 == null || !confirmDialog2.isShowing()) {
				AlertDialog.Builder builder = createAlertBuilder();
				builder.setTitle(getString(R.string.rec_interupt_title));
				builder.setMessage(getString(R.string.send_confirmation_text)).setCancelable(false)
						.setNegativeButton(R.string.cancel_cross, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Engine.getInstance().getAppPreferences().setInterruptedMessage(null);
							}
						}).setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Engine.getInstance().sendMessage(interruptedBean);
								Engine.getInstance().getAppPreferences().setInterruptedMessage(null);
							}
						});
				confirmDialog2 = builder.create();
				confirmDialog2.show();
			}

		} else {
			// For another receiver, any prompt still showing is dismissed, while the stored
			// message is left in preferences.
			if (confirmDialog2 != null && confirmDialog2.isShowing()) {
				confirmDialog2.dismiss();
			}
		}
	}

	// reduce the margin of the content if the conversation is a vobolo or notes
	private void applyContentMargin() {
		// Width 0 with weight 0.98 lets the LinearLayout size the view from the weight. For types
		// 3 and 4 a negative left margin pulls it left by m035dp.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 0.98f;
		if (conversationType == 4 || conversationType == 3) {
			params.leftMargin = -(int) getResources().getDimension(R.dimen.m035dp);
		} else {
			params.leftMargin = 0;
		}
		statusTextView.setLayoutParams(params);

	}

	/**
	 * The stored text is restored and then cleared only when it belongs to this receiver. For any
	 * other receiver the input is emptied, but the stored text is kept.
	 */
	private void setInterruptedText(String json) {
		final MessageBean interruptedBean = MessageUtil.getMessageBeanFromJson2(json);
		if (interruptedBean == null)
			return;

		String recID = interruptedBean.getReceiverId();
		if (TextUtils.isEmpty(recID)) {
			return;
		}

		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().logInfo(
					"setInterruptedTextMessage() : receiverId :: " + recID + " converseInfo.getReceiverId( ::  "
							+ conversation.getReceiverId());
		}

		// Both views are checked because this can run before the layout has been bound.
		if (messageInput != null && editLayout != null) {
			if (recID.equals(conversation.getReceiverId())) {
				editLayout.setVisibility(View.VISIBLE);
				messageInput.setText(interruptedBean.getMessageContent());
				Engine.getInstance().getAppPreferences().setInterruptedTextMessage(null);
			} else {
				messageInput.setText("");
			}
		}

	}

	/**
	 * Marks that older messages are loading and sends request 113 for this conversation. A status
	 * of -10006 shows the network-unavailable toast and changes no padding.
	 */
	private void adjustLoadingPadding() {
		isLoadingOlder = true;
		int emptyTextHeight = updateVoipRegistrationIcon();
		ServiceRequest serviceRequest = new ServiceRequest();
		serviceRequest.conversation = conversation;
		int status = Engine.getInstance().sendRequest(1, 113, serviceRequest);
		if (status == -10006) {
			showToast(getResources().getString(R.string.net_not_available), Gravity.TOP, false, 0);
		} else {
			// When the content is no taller than the divider minus the top loading margin, the
			// loading row is padded under the empty state and auto-play is flagged. Otherwise the
			// first visible row is padded. That branch needs at least one child in the list.
			if (emptyTextHeight <= dividerView.getHeight()
					- (int) getResources().getDimension(R.dimen.loading_item_topmargin)) {
				emptyStateLayout.setPadding(0, (int) getResources().getDimension(R.dimen.loading_item_topmargin_lessmessage), 0, 0);
				autoPlayFlag = true;
				footerLayout.setVisibility(View.VISIBLE);
			} else {
				final int[] location = new int[2];
				View firstRowView = messageList.getChildAt(0);
				firstRowView.setPadding(0, (int) getResources().getDimension(R.dimen.loading_itemtop_topmargin), 0, 0);
				firstRowView.getLocationOnScreen(location);
				emptyStateLayout.setPadding(0, (int) getResources().getDimension(R.dimen.loading_item_topmargin_lessmessage), 0, 0);
				footerLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private int getScreenWidth() {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		return localDisplayMetrics.widthPixels;
	}
}
