package com.welravo.instavoice;

import android.app.Dialog;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.MessageTextFormatter;
import com.welravo.instavoice.utility.PlaybackHost;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.CircularRecorderView;

import java.io.File;
import java.util.ArrayList;

public class ConversationActivity extends BaseActivity implements TabHost.OnTabChangeListener,
		StatusListener, PlaybackHost, View.OnClickListener

{
	public static ArrayList<MessageBean> selectedMessages;
	ViewGroup contentContainer;
	MessageTextFormatter attachmentHelper;
	private ImageView closeImageView;
	private LinearLayout contactListLayout;
	private TextView profileNameView;
	private ImageView overlayImageView;
	private ImageView contactImageView;
	public View.OnTouchListener touchListener=null;
	RelativeLayout inputLayout;
	Dialog confirmDialog;
	int listPosition;
	String msgId;
	int newListPosition;
	int processedResults;
	private TextView durationText;
	private TextView titleView;
	private ImageView cancelView;
	private LinearLayout bottomBar;
	private LinearLayout attachLayout;
	private LinearLayout cancelLayout;
	private LinearLayout actionLayout;
	private TextView statusTextView;
	private TextView subtitleView;
	private boolean isSending;
	private int inputMode;
	private LinearLayout attachLayout2;
	private ImageView smileyButton;
	private RelativeLayout bottomBar2;
	private LinearLayout profileLayout;
	private LinearLayout attachmentBar;
	private RelativeLayout attachmentLayout;
	private LinearLayout attachLayout3;
	private Handler delayHandler;
	private LinearLayout buttonRowLayout;
	private ImageView recordButton;
	private LinearLayout bottomBar3;
	private ImageView sendIcon;
	private ImageView callButton2;
	private LinearLayout cancelLayout2;
	private RelativeLayout recordLayout;
	private RelativeLayout editLayout;
	private EditText messageInput;
	private Boolean flagA;
	private Boolean autoPlayFlag;
	private boolean blinking;
	private LinearLayout inputLayout2;
	private ExtAudioRecorder AudioR;
	private ImageView backIcon;
	private ImageView attachIcon;
	private ListView messageList;
	private TextView emptyText;
	private ImageView inputIcon;
	private boolean canRefresh;
	private RelativeLayout recordingLayout;
	private CircularRecorderView recorderView;
	private View.OnClickListener clickListener;
	private ConversationBean conversation;
	private ProfileBean contactProfile;
	private TextView counterText;
	private RelativeLayout chatOverlay;
	private boolean initialized;
	private ImageView instavoiceButton;
	private LinearLayout footerLayout;
	private int conversationType;
	private TextView dateText;
	private TextView handsFreeText;
	private View dividerView;
	private RelativeLayout emptyStateLayout;
	private String contactNumber;
	private String picLocalPath;
	private TextView emailText;
	private LinearLayout attachButtonLayout;
	private ImageView attachButton2;
	private RelativeLayout attachPanel;
	private ImageButton backButton;
	private boolean attachmentMode;
	private int attachmentIndex;
	private ImageView listIcon;
	private RelativeLayout.LayoutParams recordButtonParams;
	private String formattedNumber;
	private boolean isConnected;

	private void initFromIntent() {
		conversationType = Engine.getInstance().getSessionManager().getUiEventType();

		// get the receiver profile from the intent
		ProfileBean contact = (ProfileBean) getIntent().getSerializableExtra(
				"profile_bean");
		
		if (contact == null){
			contactProfile = conversation.profile;
		}
		else {
			contactProfile = contact;
			conversation = null;
		}	

		if (contactProfile == null) {
			if (Engine.loggingEnabled)
				WelravoApp.getLogger().error(
						"Conversation OnCreate: Null ContactList for conversation");
			// finish() does not stop this method, so the return is what keeps the rest of setup
			// from running without a profile.
			finish();
			return;
		}	

		contactNumber = contactProfile.getDispName();
		picLocalPath = contactProfile.getPicLoaclPath();
		
		// Both listeners must exist before bindViews(), which passes clickListener and
		// touchListener to the views; binding first would attach null.
		initClickListener();
		initTouchListener();

		// bindViews() relies on contactNumber, picLocalPath and conversationType, all set above,
		// and every view field used below is assigned inside it.
		bindViews();
		storeScreenHeight();
		limitMessageLength();
		bottomBar3.setVisibility(View.GONE);
		inputLayout2.setVisibility(View.VISIBLE);
	
		Engine engine = Engine.getInstance();
		// If no profile picture path is configured, the cached user profile result fills it in,
		// but only when its responseCode is 100; its baseBean is then cast to UserBean.
		if(TextUtils.isEmpty(engine.getConfig().getProfilePicPath())){
			ServerResult result = engine.getSessionManager().getUserProfileResult();
			if(result != null && result.responseCode == 100){
				String fileLocalPath = ((UserBean)result.baseBean).getFileLocalPath();
				engine.getConfig().setProfilePicPath(fileLocalPath);
			}
		}
		
		setPictureFromPath(engine.getConfig().getUserPicPath(), closeImageView);
		
		emailText.setVisibility(View.GONE);
		statusTextView.setGravity(Gravity.CENTER);

		// Type 3 shows the notes title with the count, e.g. "My notes (5)"; types 3 and 4 show the
		// instavoice button and hide durationText. Only the default branch writes uiType into the
		// config.
		if (conversationType == 3) {
			if (Engine.loggingEnabled)
				WelravoApp.getLogger().debug("onCreate() : UIEventType= 3");

			statusTextView.setText(getString(R.string.my_notes) +" ("+String.valueOf(engine.getSessionManager().getNotesCount())+")");

			instavoiceButton.setVisibility(View.VISIBLE);
			durationText.setVisibility(View.GONE);
			statusTextView.setGravity(Gravity.CENTER);
			onClearMessages();
	
		} else if (conversationType == 4) {
			if (Engine.loggingEnabled)
				WelravoApp.getLogger().debug("onCreate() : UIEventType= 4");

			statusTextView.setText(getString(R.string.my_vobolos));
			statusTextView.setGravity(Gravity.CENTER);
			instavoiceButton.setVisibility(View.VISIBLE);
			durationText.setVisibility(View.GONE);
		} else if(conversationType==31){
			instavoiceButton.setVisibility(View.GONE);
		} else {
			
			durationText.setVisibility(View.VISIBLE);
			instavoiceButton.setVisibility(View.GONE);
			
			engine.getConfig().setUiType(uiType);
		}
		openLogin();

		applyContentMargin();

		setMessageClickListener();
		
		setLongClickListeners();

		resizeChatView2();

		runtimePermissions = AudioPlayer.getInstance();

		applyUserSettings();

		setupTextWatcher();

		// The receiver gets wired-headset plug events and Bluetooth headset connection changes.
		// Transient audio focus is requested only when playback is already running at this point.
		IntentFilter entempaFilter = new IntentFilter();
		entempaFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

			entempaFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
			if (runtimePermissions.isPlaying() && runtimePermissions != null) {
				((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null,
						AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			}

		}
		registerReceiver(openVoiceMailActivation(), entempaFilter);

		new Handler() {
			
			@Override
			public void handleMessage(Message msg) {

			}
		}; 

		refreshRecordVisibility();
		setRecorderVisibility();

		initialized = false;

	}

	private void bindViews() {
		// bind views
		AudioR = ExtAudioRecorder.getInstance();

		titleView = (TextView) findViewById(R.id.item_count);
		backIcon = (ImageView) findViewById(R.id.inside_conversation_right_cam_img);
		backIcon.setImageDrawable(DrawableUtils
				.getDrawable(R.drawable.camera, getApplicationContext()));

		listIcon = (ImageView) findViewById(R.id.inside_conversation_right_mic_img);
		contentContainer = (ViewGroup) findViewById(R.id.rl_recbtn_tst);
		attachLayout3 = (LinearLayout) findViewById(R.id.inside_conversation_rlmedia_options_gallery);
		attachmentLayout = (RelativeLayout) findViewById(R.id.inside_conversation_rl_media_more_option);
		attachmentBar = (LinearLayout)findViewById(R.id.textmsg_iv_enter_btn_ll);
		cancelLayout =  (LinearLayout)findViewById(R.id.inside_conversation_ll_select_msg_type);

		attachLayout = (LinearLayout) findViewById(R.id.textmsg_editText_wrapper);
		bottomBar = (LinearLayout) findViewById(R.id.inside_conversation_ll_right_of_text_cam);
		cancelView = (ImageView) findViewById(R.id.inside_conversation_tv_cancel);

		bottomBar2 = (RelativeLayout) findViewById(R.id.inside_conversation_rl_emote_main);
		attachLayout2 = (LinearLayout) findViewById(R.id.inside_conversation_ll_emoticon);
		smileyButton = (ImageView) findViewById(R.id.inside_conversation_iv_emoticon);

		attachButtonLayout = (LinearLayout) findViewById(R.id.inside_conversation_ll_left_of_text);
		attachButton2 = (ImageView) findViewById(R.id.inside_conversation_left_img);
		attachPanel = (RelativeLayout) findViewById(R.id.inside_conversation_rltabhost);
		backButton = (ImageButton) findViewById(R.id.inside_conversation_emoteclear);
		backButton.setOnClickListener(clickListener);
		backButton.setImageDrawable(DrawableUtils.getDrawable(R.drawable.backspace,getApplicationContext()));

		attachLayout3.setOnClickListener(clickListener);

		closeImageView = (ImageView) findViewById(R.id.speaker_status);
		callButton2 = (ImageView) findViewById(R.id.call_button);
		closeImageView.setVisibility(View.VISIBLE);
		callButton2.setVisibility(View.VISIBLE);
		
		closeImageView.setOnClickListener(clickListener);
		callButton2.setOnClickListener(clickListener);

		contactListLayout = (LinearLayout) findViewById(R.id.inside_conversation_iv_userphoto_wrapper);
		contactListLayout.setOnClickListener(clickListener);


		inputLayout = (RelativeLayout) findViewById(R.id.inside_conversation_listview_conversation_ll);
		durationText = (TextView) findViewById(R.id.inside_conversation_iv_sender_photo);
		durationText.setGravity(Gravity.CENTER);
		durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
				.getDimension(R.dimen.m13sp));

		recordButton = (ImageView) findViewById(R.id.inside_conversation_iv_recording);

		bottomBar3 = (LinearLayout) findViewById(R.id.inside_conversation_ll_text_msg);
		bottomBar3.setOnClickListener(clickListener);
		sendIcon = (ImageView) findViewById(R.id.inside_conversation_iv_speaking_mode_image);
		dividerView = findViewById(R.id.inside_conversation_vv_no_conversation);

		profileLayout = (LinearLayout) findViewById(R.id.inside_conversation_ll_profile);
		profileLayout.setOnClickListener(clickListener);
		this.footerLayout = (LinearLayout) findViewById(R.id.inside_conversation_pb_loading_old_chats);
		instavoiceButton = (ImageView) findViewById(R.id.inside_conversation_btn_instavoice_btn);
		instavoiceButton.setOnClickListener(clickListener);
		cancelLayout2 = (LinearLayout) findViewById(R.id.inside_conversation_ll_cancel);

		cancelLayout2.setOnClickListener(clickListener);
		attachLayout2.setOnClickListener(clickListener);

		this.recordLayout = (RelativeLayout) findViewById(R.id.inside_conversation_rl_footer_menu);

		emptyStateLayout = (RelativeLayout) findViewById(R.id.inside_conversation_pb_loading_old_chats_wrapper);

		editLayout = (RelativeLayout) findViewById(R.id.inside_conversation_ll_textmsg);
		messageInput = (EditText) findViewById(R.id.textmsg_editText);
		messageInput.setText("");
		buttonRowLayout = (LinearLayout) findViewById(R.id.inside_conversation_ll_left_btn);
		buttonRowLayout.setOnClickListener(clickListener);

		inputLayout2 = (LinearLayout) findViewById(R.id.textmsg_ll_move_record);
		attachIcon = (ImageView) findViewById(R.id.textmsg_iv_enter_btn);
		attachIcon.setOnClickListener(clickListener);
		attachmentBar.setOnClickListener(clickListener);

		emailText = (TextView) findViewById(R.id.inside_conversation_tv_number);

		footerLayout
				.setBackgroundColor(getResources().getColor(R.color.mediumGray));

		messageList = (ListView) findViewById(R.id.lv_recording_view);
		messageList.setDividerHeight(0);
		messageList.setCacheColorHint(Color.TRANSPARENT);
		messageList.setOnTouchListener(touchListener);
		
		messageList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// canRefresh is cleared on every scroll callback. autoPlayFlag and flagA are
				// Boolean objects, so both must be non-null before the list first scrolls;
				// unboxing null throws.
				canRefresh = false;
				int len = messageList.getFirstVisiblePosition();
				// While autoPlayFlag is set, no padding or footer changes happen and
				// resetAttachmentIcon() is skipped.
				if (autoPlayFlag)
					return;
				if (flagA) {
					int[] location = new int[2];
					View v = messageList.getChildAt(0);
					if (v == null)
						return;
					v.getLocationOnScreen(location);
					// Only when the first row is at the top does it get the loading top padding,
					// and the empty-state layout is pushed down to that row's screen Y minus
					// loading_viewtop_margin; otherwise both paddings are reset and the footer
					// hidden.
					if (len == 0) {
						v.setPadding(0, (int) getResources().getDimension(
								R.dimen.loading_itemtop_topmargin), 0, 0);
						footerLayout.setVisibility(View.VISIBLE);
						emptyStateLayout.setPadding(0, location[1]
								- (int) getResources().getDimension(
										R.dimen.loading_viewtop_margin), 0, 0);
					} else {
						v.setPadding(0, 0, 0, 0);
						footerLayout.setVisibility(View.GONE);
					}
				} else {
					
					emptyStateLayout.setPadding(0, 0, 0, 0);

				}

				resetAttachmentIcon();
			}
		});
		emptyText = (TextView) findViewById(R.id.inside_conversation_tv_no_conversation);
		// Use the contact's picture file when it is available
		if (!TextUtils.isEmpty(picLocalPath)
				&& Common.deleteFileByName(picLocalPath)) {
			durationText.setBackgroundDrawable(null);
			durationText.setText("");
			// From here the field holds the full path, the directory from getMessageFile joined to
			// the old name; e.g. "a.png" becomes "<dir>/a.png".
			picLocalPath = Common.getMessageFile(picLocalPath) + File.separator
					+ picLocalPath;

			// The picture is decoded at 100 by 100. If decoding yields null, a colour picked from
			// the hash of contactNumber is used, so the same contact always gets the same colour.
			int size = 100;
			Drawable headImg = DrawableUtils.decodeDrawable(picLocalPath, size, size);

			if (headImg != null) {
				durationText.setBackgroundDrawable(headImg);
			} else {
				durationText
						.setBackgroundResource(Common
								.colorForHash(contactNumber));
			}
		} else {
			// Without a picture the avatar shows the contact's initial on its hash colour.
			durationText.setText(Common.getInitialLetter(contactNumber));
			durationText
					.setBackgroundResource(Common.colorForHash(contactNumber));
		}

		statusTextView = (TextView) findViewById(R.id.inside_conversation_tv_user_title);
		statusTextView.setText(Common.normalizePhoneNumber(contactNumber));
		recordingLayout = (RelativeLayout) findViewById(R.id.inside_conversation_progressll);
		recorderView = (CircularRecorderView) findViewById(R.id.inside_conversation_circular_progress_bar);
		recorderView.setOnClickListener(clickListener);
		chatOverlay = (RelativeLayout) findViewById(R.id.rl_timer_layout);
		counterText = (TextView) findViewById(R.id.tv_record_timer);
		counterText.setTextSize(10.0f);
		handsFreeText = (TextView) findViewById(R.id.inside_conversation_Progressbar_tv_conversation);
		dateText = (TextView) findViewById(R.id.inside_conversation_tv_recording_time);

		// Square layout params, record_mic_ht on both sides.
		this.recordButtonParams = new RelativeLayout.LayoutParams(
				new ViewGroup.MarginLayoutParams((int) getResources().getDimension(
						R.dimen.record_mic_ht), (int) getResources()
						.getDimension(R.dimen.record_mic_ht)));

		recordButton.setVisibility(View.VISIBLE);

		setTaggedImageResource(smileyButton, R.drawable.ic_smiley);

		// attachmentHelper must be assigned before bindViews() runs. In attachment mode the index
		// starts at -1, meaning nothing is picked yet.
		if (attachmentHelper.isAttachmentMode())
		{
			attachmentMode = true;
			attachmentIndex = -1;
			setTaggedImageResource(attachButton2, R.drawable.attachment);
		}
		else
			setTaggedImageResource(attachButton2, R.drawable.texm_msg_keypad_cancel);

		// Touching the input always switches back to text mode (inputMode 0) and restores the
		// smiley icon. Returning false leaves the touch to the EditText, so it still places the
		// cursor and takes focus.
		messageInput.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				messageInput.setFocusable(true);
				messageInput.setFocusableInTouchMode(true);
				inputMode = 0;
				setTaggedImageResource(smileyButton, R.drawable.ic_smiley);
				if (attachmentHelper.isAttachmentMode())
					showTextInputWithKeyboard();
				else
					showKeyboard();
				return false;
			}
		});
		
		setupAttachmentButtons();
		
		contactImageView = (ImageView) findViewById(R.id.contact_image);
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.b("");
		actionBar.d(true);
		actionBar.h(true);
		actionBar.g(false);

		actionLayout = (LinearLayout) findViewById(R.id.custom_title_ll);
		actionLayout.setVisibility(View.VISIBLE);


		profileNameView = (TextView) findViewById(R.id.profile_user_name);
		if (conversationType == 4) {
			profileNameView.setText(getString(R.string.my_channels));
		} 
		else if (conversationType == 3){
			profileNameView.setText(getString(R.string.notes));
		}
		else {

			// isConnected ends true when contactId is -1 or -2, or when the conversation profile's
			// dataNumber equals either fixed number below. Both branches test the same things, so
			// receiverType does not change the result.
			isConnected = false;
			if (conversation != null
					&& !TextUtils.isEmpty(conversation.receiverType)
					&& !"g".equals(conversation.receiverType)
					&& !"celebrity"
					.equals(conversation.receiverType)) {
				if (contactProfile != null
						&& (contactProfile.contactId == -1 || contactProfile.contactId == -2))
					isConnected = true;
				if (conversation != null
						&& conversation.profile != null
						&& ("911111111111".equals(conversation.profile.dataNumber) || "912222222222"
								.equals(conversation.profile.dataNumber))) {
					isConnected = true;
				}

			} else {
				if (contactProfile != null
						&& (contactProfile.contactId == -1 || contactProfile.contactId == -2))
					isConnected = true;
				if (conversation != null
						&& conversation.profile != null
						&& ("911111111111".equals(conversation.profile.dataNumber) || "912222222222"
								.equals(conversation.profile.dataNumber))) {
					isConnected = true;
				}

			}
			
			// Name fallback order: the profile's display-formatted number, then the first
			// contact-info entry's formatted number, then the normalized contactNumber. Any
			// exception on the way, such as an empty contact-info list failing get(0), also ends
			// in the normalized number.
			if (!TextUtils.isEmpty(contactNumber) && Common.isMatchingPattern(contactNumber)) {
				try {
					formattedNumber = contactProfile
							.getDisplayFormattedNumber();
					if (formattedNumber == null
							&& contactProfile.getContactInfo() != null) {
						formattedNumber = ((ProfileContactInfo) contactProfile
								.getContactInfo().get(0))
								.getFormattedNumber();
					}
					if (formattedNumber == null) {
						formattedNumber = Common
								.normalizePhoneNumber(contactNumber);
					}
				} catch (Exception e) {
					formattedNumber = Common
							.normalizePhoneNumber(contactNumber);
					e.printStackTrace();
				}
				profileNameView.setText(formattedNumber);

			} else {
				profileNameView.setText(Common
						.normalizePhoneNumber(contactNumber));
			}
			
			
			profileNameView.setOnClickListener(clickListener);

			contactImageView.setOnClickListener(clickListener);
			actionLayout.setOnClickListener(clickListener);

			// The contact image is made square, convers_profile_image on both sides.
			int w = (int) getResources().getDimension(
					R.dimen.convers_profile_image);
			contactImageView.setVisibility(View.VISIBLE);
			contactImageView.getLayoutParams().width = w;
			contactImageView.getLayoutParams().height = w;
			// Connected contacts get the app icon instead of their own picture.
			if(isConnected){
				contactImageView.setImageResource(R.drawable.ic_instavoice_icon);
			} else {
				loadProfileImage(contactImageView, contactProfile);
			}
			// Keeps conversation non-null for ordinary chats after the intent path cleared it.
			if (conversation == null)
				conversation = new ConversationBean();
		}

		// Type 4 always counts as connected, so its call button is hidden as well.
		if (conversationType == 4)
		{
			isConnected=true;
		}
		if (isConnected) {		
			callButton2.setVisibility(View.GONE);
		}
		// Types 3 and 4 are not one-to-one chats and show no contact picture.
		if (conversationType == 4 || conversationType == 3) {
			contactImageView.setVisibility(View.GONE);
		}

		// Set drawables
		setViewBackground(findViewById(R.id.inside_conversation_ll_header),
				R.drawable.grey_bar);
		setViewBackground(findViewById(R.id.inside_conversation_iv_leftarrow),
				R.drawable.slide);
		setViewBackground(
				findViewById(R.id.inside_conversation_iv_user_photo_alt),
				R.drawable.new_speaker_on);
		setViewBackground(instavoiceButton, R.drawable.settings_iv_icon);
		setTaggedImageResource(
				(ImageView) findViewById(R.id.gallery_image),
				R.drawable.gallery_blue);
		setViewBackground(messageInput, R.drawable.texrbox_bg_);
		setViewBackground(attachIcon, R.drawable.icon_send_msg);
		setViewBackground(recordingLayout, R.drawable.grey_bar_rec);
		setViewBackground(recorderView, R.drawable.loader_black_counter);
		setViewBackground(recordLayout, R.drawable.bottom_bar_bg_record);
		setViewBackground(
				findViewById(R.id.inside_conversation_iv_text_msg),
				R.drawable.text_msg_icon);
		setViewBackground(
				findViewById(R.id.inside_conversation_iv_cross),
				R.drawable.cross);
		setTaggedImageResource(((ImageView) findViewById(R.id.inside_conversation_tv_cancel_overlay)), R.drawable.mic);
		setViewBackground(sendIcon, R.drawable.speaker_mode);
		setViewBackground(counterText, R.drawable.button_duration);
		setViewBackground(recordButton, R.drawable.mic);
		// Set drawables end
		
		bindActionButtons();
	}

	/**
	 * Returns true as soon as one selected message has an annotation; an empty list gives false.
	 * selectedMessages is static and shared by all instances, so it must be non-null here.
	 */
	private boolean hasAttachmentMessage() {

		boolean hasAttachment = false;
		for (MessageBean msg : selectedMessages) {
			if (msg.annotation != null) {
				hasAttachment = true;
				break;
			}
		}
		return hasAttachment;
	}

}
