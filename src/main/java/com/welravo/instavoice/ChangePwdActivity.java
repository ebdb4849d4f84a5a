/*
 * Checks a password change typed into three fields, sends it to the server through the engine's
 * profile update, and stores the new password locally once the server confirms. changePassword
 * validates the input and starts the request. The outcome comes back later as event 79 to
 * handleEvent, which reads the newPassword set by that earlier call, saves it to the configuration
 * reader on an ok status and closes the screen. setupViews must build the click listener before
 * initViews attaches it to the back area and the button.
 */
package com.welravo.instavoice;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.UpdateProfileResponse;

/**
 * Screen for changing the logged-in user's password. changePassword sends the request, and
 * handleEvent receives the result.
 */
public class ChangePwdActivity extends BaseActivity {
	private RelativeLayout backLayout = null;
	private EditText oldPasswordField = null;
	private EditText newPasswordField = null;
	private EditText confirmPasswordField = null;
	private Button changeButton = null;
	private View.OnClickListener clickListener = null;
	private String tag = "ChangePwdActivity";
	/**
	 * Shared between changePassword and handleEvent, so the value saved on an ok status is the one
	 * that was sent. It is overwritten on every button press, including presses that fail
	 * validation.
	 */
	private String newPassword = null;


	private void changePassword() {
		if (Engine.loggingEnabled)
			WelravoApp.getAppCore().logInfo(
					"changePassword() : inside change password method");

		String oldPass = oldPasswordField.getText().toString();
		newPassword = newPasswordField.getText().toString();
		String confirmPass = confirmPasswordField.getText().toString();
		// An empty field skips all other checks and shows field_is_empty at the bottom. The checks
		// below run in order, and the first failure shows its toast and returns without contacting
		// the server.
		if (!TextUtils.isEmpty(oldPass) && !TextUtils.isEmpty(newPassword)
				&& !TextUtils.isEmpty(confirmPass)) {
			// The old password must match the stored password of the logged-in user exactly, case
			// included, or no request is sent.
			if (!oldPass.equals(Engine.getInstance().getConfigurationReader()
					.getLoggedInUserPassword())) {
				if (Engine.loggingEnabled)
					WelravoApp.getAppCore().logInfo(
							"changePassword() : getLoggedInUserPwd");
				showToast(getString(R.string.old_pwd_not_matched),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
				return;
			}else{
				// The limits are checked on the untrimmed new password and are inclusive, so a
				// password exactly minPasswordLength or maxPasswordLength long passes.
				if( newPassword.length()<WelravoActivity.minPasswordLength){
					showToast(getResources().getString(R.string.pwd_min_limit),
							Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
					return;
				}else if(newPassword.length()>WelravoActivity.maxPasswordLength){
					showToast(getResources().getString(R.string.pwd_max_limit),
							Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
					return;
				}
			}
			if (!newPassword.equals(confirmPass)) {
				showToast(getString(R.string.pwd_not_match),
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
				return;
			}
			// Spaces are tested only after the raw checks. A password made only of spaces gets
			// pwd_cannot_be_all_spaces. One that reaches the minimum only because of surrounding
			// spaces passes the earlier length check, fails the trimmed one and lands in the else
			// branch with pwd_leading_spaces.
			if(newPassword.trim().length()==0 || confirmPass.trim().length()==0){
				showToast(getResources().getString(R.string.pwd_cannot_be_all_spaces),
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
				return;
			}else if(newPassword.trim().length() >=WelravoActivity.minPasswordLength && confirmPass.trim().length()>=WelravoActivity.minPasswordLength){
			// The outgoing bean carries only the new password.
			UserBean changedUserBean = new UserBean();
			changedUserBean.setPwd(this.newPassword);
			// The stored email and phone number are copied into additionalMail and additionalPhone
			// before updateProfile runs.
			Engine.getInstance().getConfigurationReader().additionalMail = Engine
					.getInstance().getConfigurationReader().getEmailAddress();
			Engine.getInstance().getConfigurationReader().additionalPhone = Engine
					.getInstance().getConfigurationReader().getPhoneNumberValue();

			ServerResult ret = Engine.getInstance().updateProfile(
					changedUserBean);
			// A null result skips checkResponse. The server's status is read in handleEvent.
			if (ret != null)
				checkResponse(ret.responseCode);
		}
			else{
				showToast(getResources().getString(R.string.pwd_leading_spaces),
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
				return;
	
		}}
		else {
			showToast(getString(R.string.field_is_empty),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, 0);
		}
	}
	
		

	/**
	 * Builds one listener for both the change button and the back area and tells them apart by
	 * view id.
	 */
	private void buildClickListener() {

		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();

				if (id == R.id.change_pass_change_pass_btn) {
					if (Engine.loggingEnabled)
						WelravoApp.getAppCore().logInfo(
								"onClick() : change password button clicked.");
					changePassword();
				} else if (id == R.id.change_pass_ll_leftarrow) {
					if (Engine.loggingEnabled)
						WelravoApp.getAppCore().logInfo(
								"onClick() : Header back button clicked.");
					finish();
				}

			}
		};
	}

	/**
	 * Must run after buildClickListener, because it attaches clickListener to the back layout and
	 * the change button. The three password fields get no listeners and are only read by
	 * changePassword.
	 */
	private void initViews() {
		
		backLayout = findViewById(R.id.change_pass_ll_leftarrow);
		backLayout.setOnClickListener(clickListener);

		oldPasswordField = findViewById(R.id.change_pass_et_old_pass);
		
		newPasswordField = findViewById(R.id.change_pass_et_new_pass);
		
		
		confirmPasswordField = findViewById(R.id.change_pass_et_new_pass_again);
		

		changeButton = findViewById(R.id.change_pass_change_pass_btn);
		changeButton.setOnClickListener(clickListener);
		
		TextView headerLabel = findViewById(R.id.change_pass_tv_changepss_title);
		
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		uiType = 10;
	}

	@Override
	protected void refreshScreen() {
		Engine.getInstance().directoryHelper.trackScreen("Change Password");
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		setContentView(R.layout.change_password);

		WelravoApp.getAppCore().setLogTag(tag);
		uiType = 10;
		buildClickListener();
		initViews();

		if (Engine.loggingEnabled)
			WelravoApp.getAppCore().logDebug(
					"onCreate() : UIType= " + uiType);
	}

	@Override
	public void handleEvent(Message msg) {
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().logInfo("handleEvent() : ENTER");
		}

		if (msg == null) {
			if (Engine.loggingEnabled)
				WelravoApp.getAppCore().logError(
						"handleEvent() : message is null.");
			return;
		} else {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().logDebug(
						"handleEvent() : EventType= " + msg.what);
			}

			// The base class sees every non-null message before the switch below acts on it.
			super.handleEvent(msg);

			switch (msg.what) {
			// Event 79 carries an UpdateProfileResponse in obj and is acted on only when
			// checkResponse accepts arg1.
			case 79:
				if(checkResponse(msg.arg1)){
					ResponseBean res = (UpdateProfileResponse) msg.obj;
					if ("ok".equalsIgnoreCase(res.getStatus())) {
						if (Engine.loggingEnabled)
							WelravoApp.getAppCore().logInfo(
									"handleEvent() : response status os ok.");
						// Saved only after the server reports ok, so the copy that changePassword
						// compares the old password against changes only on success.
						Engine.getInstance().getConfigurationReader().setPassword(newPassword);
						showToast(getString(R.string.pwd_changed),
								Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 2);
					} else {
						if (Engine.loggingEnabled)
							WelravoApp.getAppCore().logInfo(
									"handleEvent() : response status is error.");
						showToast(res.getError_reason(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 2);
					}
					// The screen closes after either status once checkResponse has passed.
					finish();
				}
				break;

			default:
				break;
			}
		}

	}

}
