/*
 * Takes a new password twice, checks it locally, and sends it through Engine.resetPassword; later
 * Engine messages drive the rest of the flow in handleEvent. A reset reply (what 79) records an
 * analytics event, shows a toast if it succeeded, and then signs the user in with the same
 * password. A sign-in reply (what 2) with status "ok" saves the password, opens the onboarding
 * screen and closes this one. A profile-update reply (what 8) with status "ok" saves the password
 * and confirms with a toast. The password field is the state shared between the click handler and
 * these replies. setupViews must bind the views before it sets the button text or attaches
 * listeners.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.analytics.model.LoginEvent;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.respbeans.SignInResponse;
import com.welravo.instavoice.respbeans.UpdateProfileResponse;
import com.welravo.instavoice.utility.Common;

/**
 * Screen that takes a password twice and submits it with Engine.resetPassword. The "ACTION"
 * extra picks set or reset wording. Engine replies arrive in handleEvent.
 */
public class PasswordActivity extends BaseActivity implements View.OnClickListener {
  /********** Static Variables************/
  public static int minPasswordLength = 6;
  /**
   * Upper length bound, applied in two places. The text watcher shows the limit message once
   * either field reaches this length (>=). validateAndSubmit rejects only lengths above it (>). So
   * a 25-character entry shows the message while typing and still passes validation.
   */
  public static int maxPasswordLength = 25;
  private Toolbar            passwordToolbar;
  private String             action;
  /********** UI Elements ************/
  private AppCompatEditText   passwordEditText;
  private AppCompatEditText   newPasswordEditText;
  private AppCompatButton     nextButton;
  private AppCompatTextView   passwordErrorText;
  /**
   * Holds the first field's text from the last Next click. validateAndSubmit sends this value, and
   * cases 2, 8 and 79 of handleEvent store it or sign in with it, so it must stay set until those
   * replies arrive.
   */
  private String              password;


  @Override public void onClick(View v) {

    if (v.getId() == R.id.pwd_next_btn) {
      // The offline check comes first, so nothing is validated or sent without a connection, and
      // any earlier error text stays on screen.
      boolean isDeviceOnline = Common.isDeviceOnline(getApplicationContext());

      if (!isDeviceOnline) {
        showToast(Common.getNetworkStatusText(getApplicationContext()),
            Gravity.TOP, false, 0);
        return;
      }



      // Clears the previous error so that only the message from this attempt is shown.
      showPasswordError("");

      // The field is assigned before validateAndSubmit because that method sends this.password,
      // not its parameter.
      password = passwordEditText.getText().toString();
      String newPassword = newPasswordEditText.getText().toString();

      validateAndSubmit(password, newPassword);

    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // app icon in action bar clicked; go home
        onBackPressed();
        return true;

      default:
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override protected void setupViews(Bundle savedInstanceState) {
    setContentView(R.layout.activity_password);
    // A missing extra is null and falls through to the reset wording below.
    action = getIntent().getStringExtra("ACTION");
    // Binds all views. It must run before nextButton is used just below and before attachListeners
    // adds listeners.
    bindViews();

    String title = null;
    // Only the exact string "set_password" selects the set wording; any other value, or none, gets
    // the reset title and button.
    if (action != null && action.equals("set_password")) {
      title = getString(R.string.set_password_title);
      nextButton.setText(getString(R.string.set));
    } else {
      title = getString(R.string.reset_password_title);
      nextButton.setText(getString(R.string.reset));
    }

    // Runs after bindViews, because it attaches listeners to the views that bindViews looks up.
    attachListeners();

    // Puts the toolbar in place as the action bar, with an up arrow, and shows the chosen title on
    // it.
    showToastMessage(title);
  }

  @Override protected void initData(Bundle savedInstanceState) {
    uiType = 31;
  }

  @Override protected void refreshScreen() {

  }

  private void showPasswordError(String msg) {
    passwordErrorText.setText(msg);
  }

  private TextWatcher createTextWatcher() {
    return new TextWatcher() {
      @Override public void beforeTextChanged(final CharSequence s, final int start, final int
          count, final int after) {

      }

      @Override public void onTextChanged(final CharSequence s, final int start, final int
          before, final int count) {

        // Both fields are measured no matter which one changed, so either watcher can show the
        // limit message. The message is never cleared here; only the next Next click clears it.
        int passwordLength = passwordEditText.length();
        int newPasswordLength = newPasswordEditText.length();

        if (passwordLength >= maxPasswordLength || newPasswordLength >= maxPasswordLength) {
          passwordErrorText.setText(R.string.pwd_max_limit);
        }

      }

      @Override public void afterTextChanged(final Editable s) {

      }
    };
  }

  private void showToastMessage(String title) {
    // The toolbar is looked up here, not in bindViews, so the title can only be applied after this
    // call.
    passwordToolbar = findViewById(R.id.toolbar);
    setSupportActionBar(passwordToolbar);
    // getSupportActionBar can return null, and in that case no title or up button is set.
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(true);
      getSupportActionBar().setTitle(title);
    }
  }

  private void bindViews() {
    passwordEditText = findViewById(R.id.password_et);
    newPasswordEditText = findViewById(R.id.new_password_et);
    nextButton = findViewById(R.id.pwd_next_btn);
    passwordErrorText = findViewById(R.id.password_error_msg_tv);
    // Focuses the first field and asks for the soft keyboard to be visible, so the user can type
    // straight away.
    passwordEditText.requestFocus();
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    // On API 17 and above the lock icon goes on the start side, so it follows right-to-left
    // layouts; older versions place it on the left.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      passwordEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_password_lock
          , 0, 0, 0);
      newPasswordEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable
          .ic_password_lock, 0, 0, 0);
    } else {
      passwordEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_password_lock,
          0, 0, 0);
      newPasswordEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_password_lock,
          0, 0, 0);
    }
  }




  /**
   * Each field gets its own watcher instance, and both watchers check both fields.
   */
  private void attachListeners() {
    nextButton.setOnClickListener(this);
    passwordEditText.addTextChangedListener(createTextWatcher());
    newPasswordEditText.addTextChangedListener(createTextWatcher());

  }

  /**
   * Checks run in this order and stop at the first failure: empty, shorter than the minimum,
   * longer than the maximum, fields not matching, all spaces. Only the first field's length is
   * checked; the second field is compared only for equality. For example, "abc" gets the
   * minimum-length message even if the second field differs.
   */
  private void validateAndSubmit(String password, String newPassword) {
    if (TextUtils.isEmpty(password)) {
      showPasswordError(getString(R.string.enter_new_password));
      return;
    }

    if (password.length() < minPasswordLength) {
      showPasswordError(getString(R.string.pwd_cannot_be_less_than_min));
      return;
    }

    if (password.length() > maxPasswordLength) {
      showPasswordError(getString(R.string.pwd_max_limit));
      return;
    }

    // The comparison is exact and case-sensitive, so "Secret1" and "secret1" do not match.
    if (!password.equals(newPassword)) {
      showPasswordError(getString(R.string.new_pwd_not_match));
      return;
    }

    // Runs after the length and match checks, so six spaces typed in both fields pass those checks
    // and are caught here.
    if(password.trim().length()==0){
      showPasswordError(getString(R.string.pwd_cannot_be_all_spaces));
      return;
    }

    UserBean userBean = new UserBean();
    // Sends the field rather than the parameter; they are equal only because onClick assigns the
    // field before calling this method.
    userBean.setPwd(this.password);
    ServerResult result = Engine.getInstance()
        .resetPassword(userBean);
    // A null result skips the immediate response check; the reply itself is handled later in
    // handleEvent.
    if (result != null) {
      checkResponse(result.responseCode);
    }
  }

  @Override public void handleEvent(final Message msg) {
    if (Engine.DEBUG) {
      WelravoApp.getLogger().debug("PasswordActivity::handleEvent() :");
    }

    // A null message returns before super.handleEvent, so the base class never sees it.
    if (msg == null) {
      return;
    }
    if (Engine.DEBUG) {
      WelravoApp.getLogger().debug("PasswordActivity::handleEvent() :"
          + "event: " + msg.what);
    }

    // The base class handles every non-null message before the cases below.
    super.handleEvent(msg);
    switch (msg.what) {
      case 2:
        Log.d("passwordActivity", "handleEvent : : SIGNIN : : " + msg.what);
        if (Engine.DEBUG) {
          WelravoApp.getLogger().debug("handleEvent() : case signIn");
        }

        if (checkResponse(msg.arg1) == false) {
          return;
        }
        // Status is compared case-sensitively here ("ok", "error"). Any other status does nothing.
        SignInResponse signInResponse = (SignInResponse) msg.obj;
        if (signInResponse.getStatus()
            .equals("ok") == true) {

          // Only the first flag of the returned array is passed on, as the last argument of
          // sendSignUpEvent.
          boolean[] defCodeC = Common.getCountryVoicemailFlags(Engine.getInstance()
              .getConfigurationReader()
              .getLoginId());

          Common.sendSignUpEvent(5,false, this, Engine
              .getInstance()
              .getConfigurationReader()
              .getCountryCode(), -1L, "Sign in", Engine.getInstance()
              .getConfigurationReader()
              .getLoginId(), defCodeC[0]);

          // This branch stores the password as submitted, like the profile-update branch.
          Engine.getInstance()
              .getConfigurationReader()
              .setPassword(password);

          Engine.getInstance()
              .getRegistrationModel()
              .savePendingLogin("", -1);

          // finish follows startActivity, so this screen is removed and back does not return to
          // it.
          Intent startIntent = Common.getOnboardingIntent(this, Engine.getInstance()
              .getConfigurationReader()
              .getLaunchScreen(), false);
          startActivity(startIntent);
          finish();
          return;
        } else if (signInResponse.getStatus()
            .equals("error") == true) {

          String errMsg = errorMessage(signInResponse.getError_code());
          showToast(errMsg, 56, false, 0);
        }
        break;
      // The password is saved only if the status is "ok" (any case) and the password field is
      // non-empty.
      case 8:
        Log.d("passwordActivity", "handleEvent : : UPDATEPROFILE : : " + msg.what);
        if (checkResponse(msg.arg1) == false) {
          return;
        }
        UpdateProfileResponse updateProfileResponse = (UpdateProfileResponse) msg.obj;
        if (!"ok".equalsIgnoreCase(updateProfileResponse.getStatus())) {
          return;
        }
        if (!TextUtils.isEmpty(password)) {
          Toast.makeText(getApplicationContext(),
              getResources().getString(R.string.password_set_successfully), Toast.LENGTH_LONG)
              .show();
          Engine.getInstance()
              .getConfigurationReader()
              .setPassword(password);
        }
        break;
      // After the response check passes, this case signs in anonymously, records the analytics
      // outcome, and then always sends a sign-in request with the new password, whether the reset
      // succeeded or failed. The reply to that request is handled as case 2.
      case 79:
        Log.d("passwordActivity", "handleEvent : : RESETPASSWARD : : " + msg.what);
        if (checkResponse(msg.arg1) == false) {
          return;
        }

        if (Engine.DEBUG) {
          WelravoApp.getLogger()
              .debug("handleEvent() : update profile response is success.");
        }
        SplashScreenActivity.signInAnonymously();
        UpdateProfileResponse updateProfile = (UpdateProfileResponse) msg.obj;
        String errorMessage = "";
        if (updateProfile.getStatus()
            .equalsIgnoreCase("ok")) {

          if (Engine.DEBUG) {
            WelravoApp.getLogger()
                .debug("handleEvent() : update profile response status is ok.");
          }

          AnalyticsEvents.sendSimpleLoginEvent(LoginEvent.Action.RESET_PASSWORD, Engine
              .getInstance()
              .getConfigurationReader()
              .getLoginId(), 1, Common.isFirstLaunch ? 2 : 3, null, true);
          showToast(getString(R.string.pwd_changed_successfully), 56, false, 0);
        } else {
          if (Engine.DEBUG) {
            WelravoApp.getLogger()
                .error("handleEvent() : update profile response error : " + updateProfile
                    .getError_reason());
          }
          // On failure the message text comes from the error code and is passed to analytics only;
          // no toast is shown in this branch.
          errorMessage = errorMessage(updateProfile.getError_code());

          AnalyticsEvents.sendSimpleLoginEvent(LoginEvent.Action.RESET_PASSWORD, Engine
              .getInstance()
              .getConfigurationReader()
              .getLoginId(), 1, Common.isFirstLaunch ? 2 : 3, errorMessage, false);
        }
        UserBean signInBean = new UserBean();

        Log.d("passwordActivity", "handleEvent : : signInBean : : " + Engine
            .getInstance()
            .getConfigurationReader()
            .getCountryCode());
        Log.d("passwordActivity", "handleEvent : : signInBean : : " + Engine
            .getInstance()
            .getConfigurationReader().clientId);

        // The phone number sent is the configuration's clientId, not the login id used for
        // analytics.
        signInBean.setPhoneNumber(Engine.getInstance()
            .getConfigurationReader().clientId);
        signInBean.setPwd(this.password);
        signInBean.setCountry_code(Engine.getInstance()
            .getConfigurationReader()
            .getCountryCode());
        Engine.getInstance()
            .signInUser(signInBean, 0); // Send sign in request
        // The progress indicator stays up until a later message is handled.
        showProgress(getString(R.string.forgot_pwd_sign_in_string));
        break;

      default:
        break;

    }

  }
}
