package com.welravo.instavoice;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.GroupUpdateDisplayBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.conversation.ConversationUiHelper;
import com.welravo.instavoice.utility.BundleLimitChecker;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.MessageTextFormatter;
import com.welravo.instavoice.utility.PlaybackHost;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.ConvVoiceBarComponent;
import com.welravo.reachme.service.VoipService;
import java.util.ArrayList;

/**
 * Screen for a single conversation. Most view clicks go through the one listener built in
 * createClickListener.
 */
public class ConversationActivity extends BaseActivity implements TabHost.OnTabChangeListener, PlaybackHost,
		StatusListener, View.OnClickListener {

	/**
	 * Applies to the trimmed text: 8000 characters are accepted, 8001 are refused.
	 */
	private static final int MAX_TEXT_LIMIT = 8000;
	private static final String MEDIA_PICK_ACTION = "com.welravo.instavoice.ACTION_PICK";
	/**
	 * closeDrawer compares the BundleLimitChecker result with these two codes. Any other value
	 * lets the action proceed.
	 */
	public static int smsTotalQuotaExceeded = 1;
	public static int smsQuotaExceeded = 2;
	protected boolean isResumed;
	private ExtAudioRecorder audioRecorder;
	int audioRoute;
	Dialog optionsDialog;
	Dialog confirmDialog3;
	float recordPosition;
	ViewGroup contentContainer;
	MessageTextFormatter attachmentHelper;
	RelativeLayout footerLayout;
	private int conversationType;
	private ConversationBean conversation;
	private Handler handler;
	private Runnable cancelRunnable;
	private boolean isConnected;
	private TabHost tabHost;
	private int keyboardHeight;

	private int inputMode;

	private RelativeLayout editLayout;
	private ImageView smileyButton;
	private LinearLayout attachLayout;
	private EditText messageInput;
	private TextView selectText;
	private ListView messageList;
	private TextView emptyText;
	private boolean isNewConversation;
	private Dialog contextDialog;
	private MessageBean selectedMessage;
	private ArrayList<BaseBean> messages;
	private int playingPosition;
	private ImageView attachIconView;
	private ImageView attachImageView;
	private RelativeLayout attachmentLayout;
	private ImageView attachButton2;
	private RelativeLayout attachPanel;
	private LinearLayout bottomBar;
	private TextView statusTextView;
	private ImageView recordButton;
	private RelativeLayout recordLayout;
	private ImageView cancelIconView;
	private RelativeLayout recordingLayout;
	private TextView emailText;
	private View.OnClickListener clickListener;
	private TextView profileNameView;
	private ImageView optionsIcon;
	private int recordingState;
	private LinearLayout cancelLayout2;
	private RelativeLayout bottomBar2;
	private LinearLayout bottomBar3;
	private RelativeLayout emptyStateLayout;
	private ProfileBean contactProfile;
	private GroupInfoBean groupInfo;
	private ImageView cancelView;
	private ImageView closeImageView;
	private LinearLayout attachLayout2;
	private LinearLayout optionsLayout;
	private int messageCount;
	private String currentText = null;
	public View.OnTouchListener itemTouchListener = null;
	public View.OnClickListener itemClickListener = null;
	public View.OnLongClickListener itemLongClickListener = null;
	private Dialog callDialog;
	private Boolean autoPlayFlag;
	private boolean isSending;
	private GroupUpdateDisplayBean groupUpdate;
	private ArrayList<BaseBean> inviteBeans;
	private ProfileBean profileBean;

	/**
	 * Builds the shared click listener, dispatching on view id. Several ids share a case, so a
	 * wrapper layout and its icon behave the same.
	 */
	private void createClickListener() {

		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Engine.loggingEnabled)
					WelravoApp.getAppCore().log("onClick() : ENTER + msgCount = " + messageCount);
				// Re-read on every click, so isResumed holds whether external storage is mounted
				// right now; the gallery case depends on it.
				isResumed = Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED);
				switch (v.getId()) {
					case R.id.transcriptionStart:
						selectText.setVisibility(View.GONE);
						startTranscription2(selectedMessage);
						break;
					case R.id.inside_conversation_ll_left_btn:
					case R.id.inside_conversation_btn_instavoice_btn:
						if (Engine.loggingEnabled)
							WelravoApp.getAppCore().log("onClick() : back button clicked");
						final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
						resetAttachmentIcon();
						// While any dialog is showing, the back click only resets link movement
						// and returns instead of leaving the screen.
						if (isAnyDialogShowing()) {
							resetLinkMovement();
							return;
						}
						break;
					case R.id.custom_title_ll:
					case R.id.profile_user_name:
					case R.id.contact_image:
					case R.id.inside_conversation_ll_profile:
						if(!isConnected){
							showForwardDialog(ConversationActivity.this, profileNameView.getText().toString(),
									Long.valueOf(contactProfile.getContactId()), Long.valueOf(contactProfile.getIvUserId()));
						}
						break;
					case R.id.speaker_status:
					case R.id.inside_conversation_iv_userphoto_wrapper:

						// While a VoIP call is active, the speaker toggle is ignored and the
						// toggle count is not incremented.
						if(VoipService.callActive ) {
							break;
						}
						toggleSpeaker(optionsIcon);

						// A playingPosition of -1 means nothing is playing, so there is no voice
						// bar whose route needs updating.
						if (checkPermissions() && playingPosition != -1) {
							ConvVoiceBarComponent voiceBar = getVoiceBar(playingPosition);
							if (voiceBar != null) {
								voiceBar.updateAudioRoute();
							}
						}
						Engine.getInstance().directoryHelper.speakerToggleCount++;
						break;

					case R.id.inside_conversation_call_list_call_talk_talk_outer: {

						// The view's tag must be an Integer index into profileBean's contact info
						// list. Any other tag type throws ClassCastException, and an index out of
						// range throws.
						ProfileContactInfo contactNumber = (ProfileContactInfo) profileBean
								.getContactInfo().get((Integer) v.getTag());
						String receiverType = Common.getReceiverType(
								contactNumber.getIvUserId(),
								contactNumber.getContactId());

						long ivUserId = contactNumber.userId;

						if (!TextUtils.isEmpty(receiverType)) {
							String receiverId;
							// A positive ivUserId is preferred as the receiver id, so 12345
							// becomes "12345". Otherwise the contact id is used. An empty result
							// skips the rest, and the dialog stays open.
							if (ivUserId > 0) {
								receiverId = ivUserId + "";

							} else {
								receiverId = contactNumber.getContactId();
							}

							if (!TextUtils.isEmpty(receiverId)) {
								ConversationUiHelper conversationHelper = Engine
										.getInstance().getConversationHelper();
								conversation = conversationHelper
										.findConversationByReceiver(receiverId);
								// Any existing conversation for the receiver is reused. Its
								// profile, receiver type and receiver id are overwritten either
								// way before it is selected.
								if (conversation == null) {

									conversation = new ConversationBean();
								}

								conversation.profile = profileBean;
								conversation.setReceiverType(receiverType);
								conversation.setReceiverId(receiverId);

								conversationHelper
										.setSelectedConversation(conversation);
								conversationHelper
										.setUiEventType(1);

								// The selected conversation is set on the helper before the screen
								// is reinitialised through initFromIntent and processPrefill.
								isNewConversation = false;
								initFromIntent();
								processPrefill();

								callDialog.dismiss();
							}

						}

						break;
					}

					case R.id.inside_conversation_call_list_invite_conv_btn:
					case R.id.inside_conversation_call_list_ll_invite_conversation: {
						ProfileContactInfo contactInfo = (ProfileContactInfo) profileBean
								.getContactInfo().get((Integer) v.getTag());
						String contactNumber2 = contactInfo.contactId;
						if (callDialog != null && callDialog.isShowing()) {
							callDialog.dismiss();
							bottomBar3.setClickable(true);
							profileNameView.setClickable(true);
							closeImageView.setClickable(true);
						}

						if (!TextUtils.isEmpty(contactNumber2)) {
							// An id without "@" is treated as a phone number and invited by its
							// formatted number. An id with "@" is only invited if checkEmail
							// accepts it.
							if (!contactNumber2.contains("@")) {
								Engine.getInstance().getTelephony()
										.sendInvite(contactInfo.formattedNumber);

								break;
							}

							if (checkEmail(contactNumber2)) {
								ProfileBean emailProfile = openRoamingFlow(contactNumber2);

								inviteBeans = new ArrayList<BaseBean>();
								inviteBeans.add(emailProfile);
								if (inviteBeans != null
										&& inviteBeans.size() > 0) {

									Engine engine = Engine.getInstance();
									ServerResult inviteResult = engine
											.sendInvites(inviteBeans, null);

									if (inviteResult != null
											&& inviteResult.responseCode == 101) {

										showProgress(getString(R.string.invitation_alert));

									}

								}
							}
						}
						break;
					}
					case R.id.inside_conversation_call_list_mobile_layout:

					case R.id.inside_conversation_call_list_call_talk_call: {
						String target = ((ProfileContactInfo) profileBean.getContactInfo()
								.get((Integer) v.getTag())).contactId;
						if (Common.isEmail(target)) {
							sendEmail(target);
						} else {
							showToastMessage(Common.toCallableNumber(target));
						}

						break;
					}

					case R.id.inside_conversation_emoteclear:
						messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
								KeyEvent.KEYCODE_DEL));

						break;
					case R.id.inside_conversation_rlmedia_options_gallery: {
						resetAttachmentIcon();
						// Without mounted storage the picker is never opened: local data is
						// cleared and the click ends here.
						if (!isResumed) {
							clearLocalData();
							return;
						}
						Engine.getInstance().getUserSettings().markUserActive();
						// In this listener inputMode is 0 for the keyboard, 1 for the smiley panel
						// and 2 for the media picker.
						inputMode = 2;
						int convType = conversationType;

						currentText = conversation.receiverId;

						Intent mediaPickIntent = new Intent(MEDIA_PICK_ACTION);
						mediaPickIntent.putExtra("convType", conversationType);
						mediaPickIntent.putExtra("receiver_id", conversation.receiverId);
						mediaPickIntent.putExtra("receiver_type", conversation.getReceiverType());
						startActivity(mediaPickIntent);
						break;
					}

					case R.id.inside_conversation_ll_right_of_text_cam:
						resetAttachmentIcon();
						connectToMqtt();
						refreshAdapter();

						break;
					case R.id.inside_conversation_ll_emoticon: {
						// The smiley button's tag holds the drawable it currently shows, and it
						// must be an Integer. Each branch swaps it, so clicks alternate between
						// the smiley panel and the keyboard.
						int intValue = (Integer) smileyButton.getTag();

						switch (intValue) {
							case R.drawable.ic_smiley:
								attachLayout.setAnimation(null);
								recordLayout.setVisibility(View.GONE);
								recordingLayout.setVisibility(View.GONE);
								setTaggedImageResource(smileyButton,
										R.drawable.keyboard);
								// ADJUST_NOTHING stops the window from resizing when the keyboard
								// is hidden below, so the tab panel can take the keyboard's place.
								getWindow().setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
								// A keyboardHeight of 0 or less means no height has been measured
								// yet, so the default dimension is used instead.
								int statusKeyBoardHeight = keyboardHeight;
								if (keyboardHeight <= 0) {
									statusKeyBoardHeight = (int) getResources().getDimension(
											R.dimen.default_keypad_ht);
								}
								RelativeLayout.LayoutParams tablayoutParam = new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, statusKeyBoardHeight);

								FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) contentContainer
										.getLayoutParams();
								// The container grows by the panel height. If the dimension
								// resolves to 300px and the keyboard measured 600px, the height
								// becomes 900px.
								frameLayoutParams.height = (int) getResources().getDimension(
										R.dimen.m114dpforrec)
										+ statusKeyBoardHeight;
								// setupEngine(null) runs first when tabHost is null, so that the
								// setLayoutParams call below has a tab host.
								if (tabHost == null) {
									setupEngine(null);
								}

								tabHost.setLayoutParams(tablayoutParam);
								contentContainer.setLayoutParams(frameLayoutParams);

								hideKeyboard();

								RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
								// This lifts the record button above the panel. Its bottom margin
								// is the panel height plus the default record margin.
								relParams.bottomMargin = statusKeyBoardHeight
										+ (int) getResources().getDimension(
										R.dimen.record_btn_default_margin);
								recordButton.setLayoutParams(relParams);
								attachPanel.setVisibility(View.VISIBLE);
								inputMode = 1;
								bottomBar2.setVisibility(View.VISIBLE);
								break;
							case R.drawable.keyboard:
								messageInput.setFocusable(true);
								messageInput.setFocusableInTouchMode(true);
								inputMode = 0;
								setTaggedImageResource(smileyButton,
										R.drawable.ic_smiley);
								// When attachmentHelper is active, the text input is shown with
								// the keyboard and focused. Otherwise only the keyboard is shown.
								if (attachmentHelper.isActive()) {
									showTextInputWithKeyboard();
									messageInput.requestFocus();

								} else {

									showKeyboard();

									break;
								}
						}
						break;
					}

					case R.id.inside_conversation_ll_cancel:
						stopRecording2(true);
						restoreRecordButton();
						attachPanel.setVisibility(View.GONE);
						bottomBar.setVisibility(View.VISIBLE);
						recordLayout.setVisibility(View.GONE);
						break;

					case R.id.send:
						sendAudioMessage(null, false);

						restoreRecordButton();
						resizeChatView2();
						break;
					case R.id.cancel:
						deleteTempFile();
						restoreRecordButton();
						resizeChatView2();

						handler.removeCallbacksAndMessages(cancelRunnable);
						break;

					case R.id.call_button:


						showToastMessage(conversation.receiverId);

						break;
					case R.id.textmsg_iv_enter_btn:
					case R.id.textmsg_iv_enter_btn_ll: {

						Engine.getInstance().getUserSettings().markUserActive();
						messageList.setVisibility(View.VISIBLE);
						emptyText.setVisibility(View.GONE);

						// Conversation type 31 needs a Facebook connection. Without one the click
						// returns before sending or refreshing the adapter.
						if ((!Engine.getInstance().getUserSettings().isFacebookConnected())
								&& conversationType == 31) {

							showToast(getString(R.string.fb_not_connected), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);

							return;
						}

						String textMessage = messageInput.getText().toString().trim();

						// Emptiness and the length limit are checked on the trimmed text, but the
						// untrimmed field content is what gets sent; "  hi " passes the check and
						// is sent with its spaces.
						if (!TextUtils.isEmpty(textMessage)) {

							if (textMessage.length() > MAX_TEXT_LIMIT) {
								showToast(getResources().getString(R.string.textMsgLimit, String.valueOf(MAX_TEXT_LIMIT)), Gravity
										.TOP | Gravity.CENTER_HORIZONTAL, false, 0);

								// Over-limit text is put back trimmed and kept in the field rather
								// than cleared.
								messageInput.setText(textMessage);
								return;
							}
							String messageText = messageInput.getText().toString();
							setTextMessage(messageText);
							sendTextMessage(messageText, 1, 0, 0, null, false);
							messageInput.setText("");
							// messages.size() is one past the last index, so the list scrolls to
							// the end.
							messageList.smoothScrollToPosition(messages.size());

						} else {

							showToast(getResources().getString(R.string.emptyString), Gravity
									.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
						}

						refreshAdapter();
						break;
					}

					case R.id.textmsg_ll_move_record:
						messageInput.setText("");

						break;

					case R.id.inside_conversation_ll_text_msg: {
						if (Engine.loggingEnabled)
							WelravoApp.getAppCore().log("onClick() : text masg clicked");
						Engine.getInstance().getUserSettings().markUserActive();
						showTextInput();
						break;
					}
					case R.id.inside_conversation_ll_left_of_text: {

						// The tag selects the branch. Tags other than the two handled drawables do
						// nothing.
						Integer intValue = (Integer) attachButton2.getTag();
						switch (intValue) {
							case R.drawable.texm_msg_keypad_cancel:
								if (attachmentHelper.isActive()) {
									attachPanel.setVisibility(View.VISIBLE);
									editLayout.setVisibility(View.VISIBLE);
									showTextInputWithKeyboard();
								} else {
									hideKeyboard();
									attachPanel.setVisibility(View.GONE);
									recordLayout.setVisibility(View.GONE);
									editLayout.setVisibility(View.GONE);
									messageInput.setText("");
								}
								break;

							case R.drawable.attachment:

								if (attachmentLayout.getVisibility() == View.GONE) {
									attachmentLayout.setVisibility(View.VISIBLE);
									if (!"g".equals(conversation.chatType)
											&& conversationType != 3
											&& conversationType != 4) {
										// result is not used
										"tel".equalsIgnoreCase(conversation.getReceiverType());
									}
									setTaggedImageResource(attachButton2, R.drawable.attachment);
								} else {
									attachmentLayout.setVisibility(View.GONE);
									setTaggedImageResource(attachButton2, R.drawable.attachment);
								}
								break;
						}
						break;
					}
					case R.id.group_member_title_group_edit_img:
					case R.id.group_member_title_group_edit_ll: {
						if (Common.isNetworkAvailable(getApplicationContext())) {
							if (groupInfo.editable) {
								Intent editIntent = new Intent(ConversationActivity.this, CreateGroupActivity.class);
								editIntent.putExtra("GROUP_UPDATE_DETAILS", groupUpdate);
								editIntent.putExtra("FROM_CONVERSATION_ACTIVITY", true);
								startActivity(editIntent);
								if (contextDialog != null && contextDialog.isShowing()) {
									contextDialog.dismiss();
								}
							}
						} else {
							showToast(Common.getNoNetworkMessage(getApplicationContext()), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
						}
						break;
					}
					case R.id.group_member_title_group_edit_leave:
						showLeaveGroupDialog(true);
						break;
					case R.id.inside_conversation_group_members_list_mobile_icon_ll:
					case R.id.inside_conversation_group_members_list_mobile_icon_img: {
						// Without group info the click does nothing, not even dismissing the
						// context dialog.
						if (groupInfo == null) {
							return;
						}
						if (contextDialog != null && contextDialog.isShowing()) {
							contextDialog.dismiss();
						}

						// Here the tag is the member's position in groupMembersList.
						int position = (Integer) v.getTag();
						String target = groupInfo.groupMembersList.get(position).subType;
						if (Common.isEmail(target))
							sendEmail(target);
						else
							showToastMessage(Common.toCallableNumber(target));
						break;
					}

					case R.id.inside_conversation_circular_progress_bar:

						// A recordingState of 1 means a recording is in progress. The position is
						// read only after stopping.
						if (recordingState == 1) {

							stopRecording2(false);
							recordPosition = audioRecorder.getRecordPosition();
							openAboutApp();

						} else {

							if (Engine.loggingEnabled)
								WelravoApp.getAppCore().log("onClick() : invalid path");
						}
						break;

					default:
						break;
				}

			}
		};
	}

	/**
	 * Returns false and shows the matching toast when either quota code comes back, and true
	 * otherwise. The conversation must be non-null.
	 */
	protected boolean closeDrawer() {

		int quotaValue = BundleLimitChecker.checkBundleLimit(conversation.getReceiverId());
		if (quotaValue == smsTotalQuotaExceeded) {
			showToast(getString(R.string.sms_total_quota_exceeded), Gravity.TOP, false, 1);

			return false;
		} else if (quotaValue == smsQuotaExceeded) {
			showToast(getString(R.string.sms_quota_exceeded), Gravity.TOP, false, 1);

			return false;
		}
		return true;
	}

}
