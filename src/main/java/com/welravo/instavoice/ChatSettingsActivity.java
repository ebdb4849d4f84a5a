/*
 * Lets the user pick a recording time of 30 sec, 1 Min or 2 Min with a draggable slider, and turn
 * location sharing on or off, saving both through a UserSettingsBean and the settings model.
 * refreshScreen loads the bean and places the slider from its record time. A drag starts on the
 * slider icon, is followed by slideWrapper's listener, and snaps to one of three sections on
 * release. Turning the switch on first asks for location permission, and the value is stored only
 * once permission is granted. Turning it off stores it at once.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;

public class ChatSettingsActivity extends BaseActivity {

	/*
	 * Views
	 */
	private LinearLayout backButton = null;
	private RelativeLayout slideWrapper = null;
	private LinearLayout slideIcon = null;
	private LinearLayout innerCenterLayout = null;
	private LinearLayout innerRightLayout = null;
	private View innerLeftView = null;
	private View innerRightView = null;
	private View innerCenterView = null;
	private TextView durationText = null;
	private SwitchCompat shareLocationSwitch = null;
	private TextView titleText = null;

	/*
	 * Slide state
	 */
	private int dragStartX;
	ViewGroup.LayoutParams dragLayoutParams;
	/**
	 * Left margin of the slider icon, as chosen by openRoamingFlow.
	 */
	private int slideMargin = 0;

	/*
	 * Event Handlers
	 */
	private View.OnClickListener backClickListener = null;
	private View.OnTouchListener slideTouchListener = null;

	/*
	 * other variables
	 */
	private boolean dragging = false;
	/**
	 * dragging and draggedView are set when ACTION_DOWN lands on the slider icon and cleared on
	 * ACTION_UP. slideWrapper's listener ignores every touch while dragging is false, so touches
	 * on the track away from the icon move nothing.
	 */
	private View draggedView = null;
	/**
	 * Null until getUserSettings2 returns a bean. While it is null the slider cannot be dragged
	 * and turning the switch off is reverted.
	 */
	private UserSettingsBean settingsBean = null;
	/**
	 * The state the switch asked for while the location permission request is pending.
	 * onPermissionGranted writes it to the configuration reader.
	 */
	private boolean pendingShareLocation = false;
	private boolean permissionSettingsOpened = false;


	/**
	 * Uses backButton and shareLocationSwitch, so bindViews has to run first.
	 */
	private void buildBackClickListener() {

		backClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.setting_ll_left_btn) {
					leaveScreen();
				}
			}
		};

		backButton.setOnClickListener(backClickListener);

		shareLocationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

				// The switch never saves while offline. It shows the network status text and snaps
				// back to the stored value.
				if (!Common
						.isDeviceOnline(getApplicationContext())) {
					showToast(
							Common
									.getNetworkStatusText(getApplicationContext()),
							Gravity.BOTTOM, false, 0);
					shareLocationSwitch.setChecked(Engine.getInstance()
							.getConfigurationReader().isShareLocation());
					return;
				}
				pendingShareLocation = isChecked;
				// Turning the switch on saves nothing here, so the stored value stays unchanged
				// until onPermissionGranted runs for request code 12.
				if(pendingShareLocation) {
					RuntimePermissionHandler.requestPermissions(12, ChatSettingsActivity.this, permissionCallback, PermissionUtil.locationPermissions);
				}
				else {
					// Turning the switch off needs no permission and saves right away, but only
					// once the bean has been loaded.
					if (settingsBean == null) {
						shareLocationSwitch.setChecked(Engine.getInstance()
								.getConfigurationReader().isShareLocation());
						return;
					}
					Engine.getInstance()
							.getConfigurationReader()
							.setShareLocation(pendingShareLocation);
					settingsBean.setShare_location(Engine.getInstance()
							.getConfigurationReader().isShareLocation());

					saveSettings(settingsBean);

				}
			}

		});

	}

	/**
	 * Each callback acts only on request code 12, the code the switch listener uses.
	 */
	RuntimePermissionHandler.PermissionResultListener permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {
		@Override
		public void handleRationale(RuntimePermissionHandler.RationaleHandler handler, Activity activity, final int requestCode, String[] permissions) {
			if(requestCode == 12) {
				// Launches the request again straight away instead of showing a rationale of its
				// own.
				handler.launchPermissionRequest(ChatSettingsActivity.this, requestCode, permissions);
			}
		}

		@Override
		public void onPermissionGranted(final int requestCode, String[] permissions) {
			if(requestCode == 12) {
				// Loads the bean if the screen had none. If it is still null, the switch reverts
				// and nothing is saved.
				if (settingsBean == null){
					settingsBean = BaseActivity.getUserSettings2();
				}
				if (settingsBean == null) {
					showToast(getString(R.string.settings_not_saved),
							Gravity.BOTTOM, false, 0);
					shareLocationSwitch.setChecked(Engine.getInstance()
							.getConfigurationReader().isShareLocation());
					return;
				}
				System.out.println("isChecked : : : " + pendingShareLocation);
				Engine.getInstance().getConfigurationReader()
						.setShareLocation(pendingShareLocation);
				if (pendingShareLocation) {
					// Engine event 1, 111 is posted only when sharing is turned on.
					Engine.getInstance().addEngineEvent(1, 111, null);
				}

				settingsBean.setShare_location(Engine.getInstance()
						.getConfigurationReader().isShareLocation());

				saveSettings(settingsBean);
			}
		}

		@Override
		public void handleDenied(RuntimePermissionHandler.RationaleHandler handler, Activity activity, int requestCode, String[] permissions, int[] grantResults, RuntimePermissionHandler.DENIED_REASON reason) {
			if(requestCode == 12) {
				// Both this path and onPermissionResult set the flag that makes the next
				// refreshScreen skip its reload.
				permissionSettingsOpened = true;
				handler.launchPermissionRequest(ChatSettingsActivity.this, requestCode, permissions);
			}
		}

		@Override
		public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
			if (requestCode == 12) {
				permissionSettingsOpened = true;
				Log.d("Tag", "calling from chatsettings--");
				Common.showPermissionDialog(getResources().getString(R.string.multiple_permissions_open_setting_msg), permissions, ChatSettingsActivity.this, false);
				Log.d("Tag", "calling from chatsettings--");
			}
		}
	};

	/**
	 * The record time is applied twice. showSettings places the slider from it, then the block
	 * below places it again, passing any value other than the three known labels (case ignored) as
	 * 2 Min. With no bean the slider goes to 2 Min and the switch is left as it was.
	 */
	private void loadSettings() {

		settingsBean = BaseActivity.getUserSettings2();
		if (settingsBean != null) {
			showSettings();
			String time = "";
			if (!TextUtils.isEmpty(settingsBean.getRecordTime())) {
				time = settingsBean.getRecordTime();
			}
			if (time.equalsIgnoreCase("30 sec")
					|| time.equalsIgnoreCase("1 Min")
					|| time.equalsIgnoreCase("2 Min")) {
				openRoamingFlow(time);
			} else {
				openRoamingFlow("2 Min");
			}
		} else {
			openRoamingFlow("2 Min");
		}

	}

	private void bindViews() {

		titleText = findViewById(R.id.setting_tv_settings_title);
		titleText.setText(getResources().getString(
				R.string.settings_chat_heading));

		backButton = findViewById(R.id.setting_ll_left_btn);

		slideWrapper = findViewById(R.id.setting_chat_slide_wrapper);
		slideIcon = findViewById(R.id.setting_chat_slide_icon);
		LinearLayout innerLeftLayout = findViewById(R.id.setting_chat_slide_inner_left);
		innerRightLayout = findViewById(R.id.setting_chat_slide_inner_right);
		innerCenterLayout = findViewById(R.id.setting_chat_slide_inner_center);
		innerLeftView = findViewById(R.id.setting_chat_slide_inner_left_view);
		innerCenterView = findViewById(R.id.setting_chat_slide_inner_center_view);
		innerRightView = findViewById(R.id.setting_chat_slide_inner_right_view);

		durationText = findViewById(R.id.setting_chat_slide_duration);

		shareLocationSwitch = findViewById(R.id.setting_ll_share_loc_on_off);

	}

	private void findRecordViews() {

		TextView view_record_desp = findViewById(R.id.setting_tv_share_loc_settings);
		TextView view_record_time = findViewById(R.id.setting_chat_view_record_title);

	}

	private void showSettings() {
		openRoamingFlow(TextUtils.isEmpty(settingsBean.getRecordTime()) ? "2 Min" : settingsBean.getRecordTime());
		System.out.println("Update UI Share Location value While display : : "
				+ Engine.getInstance().getConfigurationReader().isShareLocation());
		shareLocationSwitch.setChecked(Engine.getInstance().getConfigurationReader()
				.isShareLocation());

	}

	/**
	 * Places the icon by its left margin, measured against 70% of the display width. 2 Min sits
	 * 50dp short of that width, 1 Min sits 27dp short of its half, and 30 sec sits at 0. For
	 * example, on a 1000 px wide display the width is 700 px, so 1 Min gets 350 px minus 27dp in
	 * pixels. Any label other than 1 Min or 30 sec, case ignored, is treated as 2 Min.
	 */
	private void openRoamingFlow(String time) {

		double width = getWindowManager().getDefaultDisplay().getWidth() * 0.7;

		slideMargin = (int) (width)
				- (int) getResources().getDimension(R.dimen.chat_settings_50dp);
		String duration = "2 Min";
		if (time.equalsIgnoreCase("1 Min")) {
			slideMargin = (int) ((width / 2)) - (int) getResources().getDimension(R.dimen.chat_settings_27dp);
			duration = "1 Min";
		}
		if (time.equalsIgnoreCase("30 sec")) {
			slideMargin = 0;
			duration = "30 sec";
		}
		durationText.setText(duration);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				new ViewGroup.MarginLayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

		lp.setMargins(slideMargin, 0, 0, 0);
		slideIcon.setLayoutParams(lp);

	}

	public void leaveScreen() {
		super.onBackPressed();
	}

	@Override
	public void refreshScreen() {
		// Skips one reload after the permission flow. Otherwise showSettings would reset the
		// switch from the stored value while the choice is pending. Clearing the flag lets the
		// following refresh load normally.
		if(permissionSettingsOpened) {
			permissionSettingsOpened = false;
			return;
		}
		loadSettings();
		Engine.getInstance().directoryHelper.trackScreen("Chat Settings");
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		uiType = 6;
	}

	/**
	 * Compares screen x positions and returns true only when the icon's left edge lies strictly
	 * inside the view's span. With the view at x 200 and 100 wide, an icon edge at 250 gives true,
	 * while 200 or 300 gives false.
	 */
	private boolean isOverlappingSlide(View view) {
		int viewL[] = new int[2];
		int currentL[] = new int[2];
		view.getLocationOnScreen(viewL);
		slideIcon.getLocationOnScreen(currentL);

		if (currentL[0] > viewL[0]
				&& currentL[0] < viewL[0] + view.getWidth()) {
			return true;
		}

		return false;
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.chats_settings);

		// bindViews binds the views that buildBackClickListener and the touch listeners use, so it
		// must come first.
		bindViews();
		buildBackClickListener();
		findRecordViews();

		slideIcon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					dragStartX = (int) event.getX();
					draggedView = v;
					dragLayoutParams = v.getLayoutParams();
					dragging = true;
					// Returning false leaves ACTION_DOWN unconsumed, so it falls through to
					// slideWrapper's listener. That listener finds dragging already true, returns
					// true and so receives the later MOVE and UP events.
					return false;
				default:
					break;
				}
				return false;
			}
		});

		slideTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int iconW = slideIcon.getWidth();
				int layW = slideWrapper.getWidth();
				if (!dragging) {
					return false;
				}

				if (settingsBean == null) {
					return false;
				}

				int action = event.getActionMasked();

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					// The new margin is the touch x within the wrapper minus the icon width and
					// 15dp, clamped to 0 on the left and to the wrapper width less 50dp on the
					// right. For example, with x 300 px, a 60 px icon and 15dp equal to 30 px, the
					// margin is 210 px.
					int moveX = (int) event.getX() - iconW
							- (int) getResources().getDimension(R.dimen.chat_settings_15dp);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							new ViewGroup.MarginLayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.MATCH_PARENT));
					int marginLeft = 0;

					if (moveX > 0)
						marginLeft = moveX;

					if (marginLeft >= layW - getResources().getDimension(R.dimen.chat_settings_50dp)) {
						marginLeft = layW - (int) getResources().getDimension(R.dimen.chat_settings_50dp);
					}

					lp.setMargins(marginLeft, 0, 0, 0);
					draggedView.setLayoutParams(lp);
					break;
				case MotionEvent.ACTION_UP:
					draggedView = null;
					dragging = false;
					// snap the slider to the section it was released over
					String timeSelected = "30 sec";
					// The centre section is tested before the right one, and a release over
					// neither selects 30 sec. The chosen label is shown and saved at once.
					if (isOverlappingSlide(innerCenterLayout)) {
						moveSlideTo(innerCenterView);
						timeSelected = "1 Min";
					} else if (isOverlappingSlide(innerRightLayout)) {
						moveSlideTo(innerRightView);
						timeSelected = "2 Min";
					} else {
						moveSlideTo(innerLeftView);
					}
					settingsBean.setRecordTime(timeSelected);
					durationText.setText(timeSelected);
					saveSettings(settingsBean);

					break;
				}
				return true;
			}
		};

		slideWrapper.setOnTouchListener(slideTouchListener);

	}

	/**
	 * A null bean produces the settings_not_saved toast and no save.
	 */
	protected void saveSettings(UserSettingsBean settingsBean) {
		if (settingsBean == null) {
			showToast(getString(R.string.settings_not_saved), Gravity.BOTTOM,
					false, 0);
			return;

		}
		Engine.getInstance().getSettingsModel()
				.saveUserSettings(settingsBean);
	}

	/**
	 * Turns the target view's screen x into a left margin by subtracting 37dp, floored at 0, so a
	 * target within 37dp of the screen's left edge puts the icon at the start.
	 */
	protected void moveSlideTo(View view) {
		int viewL[] = new int[2];
		view.getLocationOnScreen(viewL);
		int left = viewL[0];
		int marginLeft = left
				- (int) getResources().getDimension(R.dimen.chat_settings_37dp);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				new ViewGroup.MarginLayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		if (marginLeft <= 0)
			marginLeft = 0;
		lp.setMargins(marginLeft, 0, 0, 0);
		slideIcon.setLayoutParams(lp);

	}

	@Override
	public void handleEvent(Message msg) {
		if (Engine.loggingEnabled)
			WelravoApp.getAppCore().logDebug(
					"handleEvent() : EventType= " + msg.what);

		switch (msg.what) {
		case 23:
		case 59:
		case 61:
		case 77:
			Log.v("tag", "-------calling from here chatse");
			// These four events reload the settings and refresh the slider and switch, but only
			// when checkResponse accepts arg1.
			if(checkResponse(msg.arg1)) {
				settingsBean = BaseActivity.getUserSettings2();
				if (settingsBean != null) {
					showSettings();
				}
			}
			break;
		default:
			break;
		}

	}

}
