package com.welravo.instavoice;

import android.app.Dialog;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.f0;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.MessageUtil;
import com.welravo.instavoice.utility.PlaybackHost;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.CircularRecorderView;

import java.io.File;
import java.util.ArrayList;

/**
 * Conversation activity, supports both text and audio messaging.
 */
public class ConversationActivity extends BaseActivity implements
		TabHost.OnTabChangeListener, PlaybackHost, StatusListener, View.OnClickListener {


	private int keyboardHeight;
	private Dialog callDialog;
	/**
	 * Static, so the selection is shared by every instance of this activity.
	 */
	public static ArrayList<MessageBean> selectedMessages;
	private static int currentUserId;

	private int conversationType;
	private int recordingState;
	private int bottomOffset;
	private int screenHeight;
	private int inputMode;
	String draftText;
	int durationSeconds;
	private Boolean pendingPlayFlag;
	public View.OnTouchListener touchListener = null;
	public View.OnClickListener itemClickListener = null;
	public View.OnLongClickListener itemLongClickListener = null;
	RelativeLayout inputLayout;
	private RelativeLayout bottomBar2;
	private LinearLayout inputLayout2;
	private LinearLayout cancelLayout2;
	private LinearLayout bottomLayout;
	private RelativeLayout recordingLayout;
	private RelativeLayout attachPanel;
	private RelativeLayout recordLayout;
	private RelativeLayout editLayout;
	private ImageView listIcon;
	private ImageView recordButton;
	private ImageView cancelView;
	AppCompatImageView attachButton;

	private RelativeLayout.LayoutParams recordButtonParams;
	View headerView;
	private LinearLayout attachButtonLayout;
	private ImageView smileyButton;
	private LinearLayout optionsLayout;
	private LinearLayout footerLayout;
	private LinearLayout attachLayout;

	private ListView messageList;
	public Handler uiHandler = new Handler();
	private ImageView backIcon;
	private ImageView attachButton2;
	private TextView titleView;
	int pendingReplyCount;
	private ConversationBean conversation;
	private boolean isBlocked;
	private int messageCount;
	private ProgressBar downloadProgress;
	private boolean isCallActive;
	Long contactId;
	int elapsedSeconds;

	private boolean isNewConversation;
	private ExtAudioRecorder audioRecorder;
	public static int recordTimeoutMs = 300;

	private View.OnClickListener clickListener;

	private MessageBean selectedMessage;
	private View dividerView;

	TextView statusText;

	private ImageView avatarIcon;
	private TextView receiverCollapseText;

	private ArrayList<BaseBean> messages;

	private ImageView attachIcon;
	private BroadcastReceiver networkReceiver;
	private boolean canRefresh;
	private Boolean autoPlayFlag;
	private float scrollOffset;
	private float touchStartY;
	private LinearLayout bottomBar;
	private boolean isEmptyState;
	private boolean isHeadsetConnected;
	private boolean isFinishing;
	private long lastClickTime;

	private EditText messageInput;
	private boolean isSending;
	private CircularRecorderView recorderView;
	boolean hasMessages;
	int lastPosition;

	Dialog optionsDialog;
	Dialog confirmDialog3;
	private void shareLocation() {
		// With device location off, only a toast is shown and callDialog stays open.
		if (!Engine.getInstance().getPresence().isLocationEnabled()) {
			showToast(getString(R.string.device_location_disabled), 49, false, 0);
			return;
		}
		int status =  GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getBaseContext());
		// The map picker is opened with request code 7 only when Play services are available;
		// otherwise the location is shared directly through the presence module.
		if (status == ConnectionResult.SUCCESS) {
			Intent i = new Intent(ConversationActivity.this, LocateInGoogleMap.class);
			i.putExtra(LocateInGoogleMap.modeExtra, 1);
			i.putExtra("rec_id", conversation.receiverId);
			i.putExtra("rec_type", conversation.receiverType);
			startActivityForResult(i, 7);
		} else {
			MessageUtil errmsg =   Engine.getInstance().getPresence();
			errmsg.shareLocation(conversation.receiverId, conversation.receiverType,  getApplicationContext(), "loc_share", null);
		}
		if (callDialog != null) {
			if (callDialog.isShowing()) {
				callDialog.dismiss();
			}
		}
	}

	private void updateAttachVisibility() {
		// Conversation type 4 has no attach button.
		if(conversationType == 4){
			attachButton.setVisibility(View.GONE);
		}else {
			attachButton.setVisibility(View.VISIBLE);
		}
	}

	private void updateSelectedCount() {
		// An empty selection clears the title and refreshes the adapter so row highlights are
		// redrawn.
		if (selectedMessages.size() != 0) {
			titleView.setText(Integer.toString(selectedMessages.size()));
		} else {
			titleView.setText("");
			refreshAdapter();
		}
	}
	private void hideActionBar() {
		Rect r = new Rect();
		headerView.getWindowVisibleDisplayFrame(r);
		// The keyboard height is the root view height minus the bottom of the visible frame, e.g.
		// 1920 - 1200 = 720 px; it is passed to the session module.
		keyboardHeight = headerView.getRootView().getHeight() - r.bottom;
		Engine.getInstance().getSessionModule()
				.setKeyboardHeight(keyboardHeight);

	}

	private void limitMessageLength() {
		if (null == messageInput)
			return;
		InputFilter[] FilterArray = new InputFilter[1];
		// setFilters replaces any filters already on the field, leaving only the 8000-character
		// cap. The cursor is then moved to the end of the text.
		FilterArray[0] = new InputFilter.LengthFilter(8000);
		messageInput.setFilters(FilterArray);
		Selection.setSelection(messageInput.getText(), messageInput.getText()
				.length());
	}

	private int updateVoipRegistrationIcon() {
		int lastVisibleItem = messageList.getLastVisiblePosition();
		int totalHeight = 0;
		// Sums the heights of children 0 to the last visible position, taken as child indexes of
		// the list.
		for (int i = 0; i <= lastVisibleItem; i++) {
			View view = (View) messageList.getChildAt(i);
			totalHeight = totalHeight + view.getHeight();
		}

		return totalHeight;
	}

	private void saveDraftMessage() {
		// Recording in progress is stopped without sending. The audio is kept as a draft only when
		// not already sending and the clip has a positive duration.
		if (recordingState == 1) {
			stopRecording2(false);
			restoreRecordButton();
			if (!this.isSending) {
				MessageBean messageBean = createMessageBean(null, false);
				if (messageBean.getDuration() > 0) {
					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().info(
								"onPause() : writing audio message "
										+ recordingState);
					}
					saveMessageJson(messageBean);
				}
			}
		} else if (!this.isSending) {
			String text = null;
			if (messageInput != null)
				text = messageInput.getText().toString().trim();
			// Text is trimmed first, so whitespace-only input is not saved as a draft.
			if (!TextUtils.isEmpty(text)) {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().info(
							"onPause() : writing text  message " + text);
				}
				MessageBean messageBean = createTextMessageBean(text, false, null, false);
				saveMessageJson(messageBean);
			}
		}
	}
	private void openMyChannels() {
		RelativeLayout.LayoutParams params =
				(RelativeLayout.LayoutParams) recordButton.getLayoutParams();
		// Puts the record button back at its default bottom margin and leaves input mode 0 with
		// the smiley icon.
		params.bottomMargin = (int) (getResources().getDimension(R.dimen.record_btn_default_margin));

		recordButton.setLayoutParams(params);
		attachPanel.setVisibility(View.GONE);
		setTaggedImageResource(smileyButton, R.drawable.ic_smiley);
		inputMode = 0;
	}
	private void setMessageClickListener() {
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore()
					.info("setTouchListener() : ");
		}


		this.itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The row view's tag holds its index into messages, so tags must stay in step with
				// the adapter.
				final int viewPosition = (int) v.getTag();
				MessageBean message = (MessageBean) messages.get(viewPosition);
				// Only states 0 and 5 are interactive; for any other state the only action is the
				// withdrawn-info button.
				if (message.messageState == 0
						|| message.messageState == 5) {
					if (null == message.messageType)
						return;
					if (null != message.messageContent
							&& message.messageContent
							.equalsIgnoreCase(getString(R.string.msg_with_drawn)))
						return;
					if (message.messageType.equalsIgnoreCase("d"))
						return;
					// While hasMessages is set, a tap toggles the row's selection and its
					// highlight instead of running the row action.
					if (hasMessages) {
						View view = getRowView(viewPosition, messageList);
						if (selectedMessages.contains(message)) {
							for (MessageBean msg : selectedMessages) {
								if (msg.messageId == message.messageId) {
									// Removing from the list being iterated is only allowed
									// because the loop breaks right after; continuing would throw
									// ConcurrentModificationException. The match is by messageId,
									// so a different bean for the same message is removed too.
									selectedMessages.remove(msg);
									updateSelectedCount();
									break;
								}
							}
							view.setBackgroundColor(getResources().getColor(R.color.transparent));
						} else {
							selectedMessages.add(message);
							updateSelectedCount();
							view.setBackgroundColor(getResources().getColor(R.color.grey_progressbar));
						}
						updateMessageButtons();
						return;
					}
					resetAttachmentIcon();
					if (v.getId() == R.id.inside_conversation_ll_header) {
						if (isAnyDialogShowing()) {
							resetLinkMovement();
						}
						return;

					}
					if(v.getId() == R.id.conversation_senderAudio) {
						return;
					}
					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().info(
								"onTouch() : position is :" + viewPosition);
					}
				} else {
					if (v.getId() == R.id.withdraw_info_btn) {
						showWithdrawnDialog();
					}
					return;
				}

				if (ConversationActivity.this.isNewConversation) {

					messageCount = ConversationActivity.this.messages.size();
					ArrayList<MessageBean> newMessages = new ArrayList<MessageBean>();

					for (int i = 0; i < messageCount; i++) {
						MessageBean tmpMsg = (MessageBean) ConversationActivity.this.messages
								.get(i);
						if (tmpMsg.getLikedStatus() == 1)
							newMessages.add(tmpMsg);
					}
					messageCount = newMessages.size();

					// In a new conversation the tag position indexes the liked-only list, not
					// messages. An out-of-range position leaves selectedMessage at its previous
					// value.
					if (viewPosition < newMessages.size() && viewPosition >= 0) {
						selectedMessage = (MessageBean) newMessages
								.get(viewPosition);
					}
				} else {
					if (ConversationActivity.this.messages != null) {
						messageCount = ConversationActivity.this.messages
								.size();

						if (viewPosition < ConversationActivity.this.messages
								.size() && viewPosition >= 0) {

							selectedMessage = (MessageBean) ConversationActivity.this.messages
									.get(viewPosition);
						}
					}
				}

				if (!isAnyDialogShowing()) {
					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().debug("onTouch() : option view is not vosible");
					}
					switch (v.getId()) {
						case R.id.withdraw_info_btn:
							showWithdrawnDialog();
							break;
						case R.id.call_summary_info_btn:
							showCallSummary(viewPosition, selectedMessage);
							break;
						case R.id.trans_rate_option_lyt:
							showRateTranscriptionDialog(viewPosition, selectedMessage);
							break;
						case R.id.transcript_button:
							updateTranscriptButton(viewPosition, selectedMessage);
							break;

						case R.id.conv_sender_missCallExpand:
							toggleCallDetails(viewPosition, true, selectedMessage);
							break;
						case R.id.conversation_RTMCExpand:
							toggleCallDetails(viewPosition, false, selectedMessage);
							break;
						case R.id.conversation_RI_audio_annot:
						case R.id.conversation_SI_audio_annot:
							if (selectedMessage != null) {
								lastClickTime = selectedMessage.getMessageId();
							}

							openStoreChild(viewPosition);

							break;

						case R.id.call_icon_btn:
						case R.id.conversation_fromMissedCallNum:
						case R.id.conversation_fromVsmsNum:
							if ("s"
									.equals(selectedMessage.messageFlow))
								showToastMessage(selectedMessage.callToNum);
							else
								showToastMessage(selectedMessage.fromPhoneNumberNew);
							break;
						case R.id.conv_sender_friendPhNum:
						case R.id.conversation_fromSenderVsmsNum:
							showToastMessage(selectedMessage.callToNum);
							break;
						case R.id.conversation_transcripttextCollapseview:
							showTranscriptCollapse(viewPosition, selectedMessage);
							break;
						default:
							onListItemClick2(viewPosition);
							break;
					}
					return;
				}

				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().debug("ViewId is : " + v.getId());
				}
				v.getId();
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().info("onTouch() : default case");
				}
				if (isEmptyState) {
					isEmptyState = false;
				}
				resetAttachmentIcon();
				resetLinkMovement();
			}
		};

	}

	private void setRecordButtonClickListener() {
		this.recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WelravoApp.getAppCore().info("onClick() :  ENTER");

				long tempVal = System.currentTimeMillis();

				if (tempVal < contactId) {
					contactId = tempVal;
				}
				// contactId always ends up as the tap time plus recordTimeoutMs, e.g. a tap at
				// 1,000,000 ms with the default 300 stores 1,000,300.
				contactId = tempVal + (recordTimeoutMs );

				recorderView.setmicPosition(false);
				cancelView.setVisibility(View.VISIBLE);

				if (!Engine.getInstance().getSessionModule().isConnected()) {
					if (conversationType == 31) {
						showToast(
								getString(R.string.fb_not_connected),
								49, false, 0);
					}
				}
				if (recordingState == 0) {

					bottomLayout.setVisibility(View.GONE);
					cancelLayout2.setVisibility(View.VISIBLE);
					// While recording, the tab host height is record_keypad_ht minus m114dpforrec.
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							(int) getResources().getDimension(R.dimen.record_keypad_ht)-((int) getResources().getDimension(R.dimen.m114dpforrec)));

					setTabHostLayoutParams(lp);
					recordingLayout.setVisibility(View.VISIBLE);
					bottomBar2.setVisibility(View.GONE);

					attachPanel.setVisibility(View.VISIBLE);
					recordLayout.setVisibility(View.VISIBLE);
					inputLayout2.setVisibility(View.GONE);
					stopTaskListenerService();
					openCallRates();
					// recordingState moves to 1 only when recording actually started, so a failed
					// start leaves the state at 0 and the next tap tries again.
					if (startRecording2()) {
						recordingState = 1;
					}
					isCallActive = false;
					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().info(
								"ACTION_DOWN recording = 0:" + recordingState);
					}

				} else if (recordingState == 1) {


					// isCallActive is cleared when recording starts, so a tap while recording
					// sends nothing unless the flag has been set true since then.
					if (isCallActive == true) {
						stopRecording2(false);
						sendAudioMessage(null, false);
						restoreRecordButton();
					}

				}
				Log.v("tag","--visibility--"+cancelLayout2.getVisibility()+"----visi---0");


			}
		});
	}

	private void setLongClickListeners() {
		this.itemLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (v.getId() == R.id.inside_conversation_iv_recording) {
					f0.a(v, getApplicationContext().getString(R.string.tap_to_start_record));

				}
				return false;

			}

		};


				if (messageList == null) {
					messageList = (ListView) findViewById(R.id.lv_recording_view);
				}
				messageList
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
								// Selection mode starts only from a state-0 message and only when
								// nothing is selected yet. Returning true consumes the long press
								// for skipped messages too.
								MessageBean message = (MessageBean) messages.get(position);
								if (message.messageState != 0)
									return false;
								if (null == message.messageType)
									return true;
								if (null != message.messageContent
										&& message.messageContent
										.equalsIgnoreCase(getString(R.string.msg_with_drawn)))
									return true;
								if (message.messageType.equalsIgnoreCase("d"))
									return true;
								if (selectedMessages.size() == 0) {
									View rowView = getRowView(position, messageList);
									selectedMessages.add(message);
									rowView.setBackgroundColor(getResources().getColor(R.color.grey_progressbar));
									updateSelectedCount();
									updateMessageButtons();
									showHelp(true);
								}
								return true;
							}
						});


		// The record button long-press is attached only up to Android M. It returns false, so the
		// press is not consumed.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
			recordButton.setOnLongClickListener(itemLongClickListener);
		}
	}


	private BroadcastReceiver openVoiceMailActivation() {
		networkReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().debug(
							"onReceive() : intent received for action " + intent.getAction());
				}

				if (Build.VERSION.SDK_INT >= 8) {
					if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
						try {
							Thread.sleep(2000, 0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						final int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);

						// A Bluetooth connect switches to in-call routing; a disconnect restores
						// the route held in permissionState.
						if (state == BluetoothProfile.STATE_CONNECTED) {
							permissionState = AudioManager.MODE_IN_CALL;
							isHeadsetConnected = true;
							onResetTouch();
							if (runtimePermissions.isConnected()) {
								runtimePermissions.setAudioRoute(AudioManager.MODE_IN_CALL, getApplicationContext());
							}
						} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
							if (currentUserId == 1) {
								speakerOn = false;
							}
							isHeadsetConnected = false;
							updateSpeakerState(isFinishing);
							onResetTouch();

							if (runtimePermissions.isConnected()) {
								runtimePermissions.setAudioRoute(permissionState, getApplicationContext());
							}
						}


					}
				}
				// For the wired headset broadcast, a state extra of 1 means plugged in. If a
				// Bluetooth headset is also connected, its flag is cleared so the wired route
				// wins.
				if (intent.getAction().equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
					int state = intent.getIntExtra("state", 0);
					if (state == 1) {

						permissionState = 3;

						if (Common.isBluetoothHeadsetConnected(getApplicationContext())
								&& isHeadsetConnected) {
							isHeadsetConnected = false;
						}
						isFinishing = true;
						onResetTouch();

						if (runtimePermissions.isConnected()) {
							runtimePermissions.setAudioRoute(3, getApplicationContext());
						}

					} else {
						if (currentUserId == 1) {
							speakerOn = false;
						}
						isFinishing = false;
						updateSpeakerState(false);

						if (runtimePermissions.isConnected()) {
							AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

							// Transient focus on the music stream is taken before the stored route
							// is applied again after unplugging.
							audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
							runtimePermissions.setAudioRoute(permissionState, getApplicationContext());

						}
					}

				}

			}
		};
		return networkReceiver;

	}

	private void setupAttachmentButtons() {
		// When canWithdraw() is false, null is passed, which removes any earlier click listener
		// from both views.
		View.OnClickListener clickHandler = canWithdraw() ? clickListener : null;
		bottomBar.setOnClickListener(clickHandler);
		attachButtonLayout.setOnClickListener(clickHandler);
		backIcon.setImageDrawable(DrawableUtils.getDrawable(R.drawable.camera, this));
		attachButton2.setImageDrawable(DrawableUtils.getDrawable(R.drawable.attachment, getApplicationContext()));
	}

	private boolean deleteTempFile() {
		releaseWakeLock();
		// draftText is used as a file path here. The wake lock is released first, and true means
		// the file existed, whatever delete() returned.
		File file = new File(draftText);
		if (file.exists()) {
			file.delete();
			return true;
		} else {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().debug("deleteFile() : file not found");
			}
			return false;
		}

	}

	private void positionRecordButton() {
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		boolean isKeyboardVisible = m.isAcceptingText();
		// With no keyboard taking input, a negative screenHeight is clamped to 0. With the
		// keyboard up, bottomOffset is computed once, only while it is not yet positive.
		if (!isKeyboardVisible) {
			if (screenHeight >= 0) {
			} else {
				screenHeight = 0;
			}

		} else {
			if (bottomOffset > 0) {
			} else {
				bottomOffset = screenHeight - headerView.getHeight();
			}
		}

		int[] location = new int[2];
		listIcon.getLocationOnScreen(location);
		// The record button is aligned with listIcon's on-screen x; its bottom margin is a fixed
		// 10 px.
		recordButtonParams.leftMargin = location[0];
		int myHeight = headerView.getHeight();
		int myLocation = location[1];
		int recordButtonHeight = (int) (getResources().getDimension(R.dimen.record_mic_ht));
		recordButtonParams.bottomMargin = 10;
        recordButton.setLayoutParams(recordButtonParams);
		recordButton.setVisibility(View.VISIBLE);
	}

}
