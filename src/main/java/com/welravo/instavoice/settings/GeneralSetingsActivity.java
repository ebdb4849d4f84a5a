/*
 * Shows a general settings screen with a button to set or change the account password, ringtone
 * and notification tone pickers, and, on Android 6.0 and later, a permissions panel with a
 * background-data status row. setupViews finds the views and reads the stored password and
 * notification tone, then clearLocalData attaches one shared click listener that routes by view
 * id. The password dialog validates input in connectToMqtt and sends it through
 * Engine.updateProfile. The new password waits in pendingPassword until handleEvent sees an ok
 * response and stores it. Opening the system data settings sets returnedFromSettings so that
 * onStart redraws the data status row, and refreshScreen rebuilds the coloured permission summary.
 */
package com.welravo.instavoice.settings;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.WelravoActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.RingTonesListActivity;
import com.welravo.instavoice.ToneForUserContactsActivity;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.respbeans.UpdateProfileResponse;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PermissionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralSetingsActivity extends BaseActivity {

    /**
     * ringToneName is passed to the contact tone screen as CURR_rt_TITLE. notifToneName is filled
     * from the stored tone JSON or from the picker result and passed back as CURR_NT_TITLE.
     */
    private String ringToneName, notifToneName;
    private AppCompatButton pwdChangeButton, ringSelectButton, notifSelectButton;
    /**
     * Whether a password is already stored. It decides whether the dialog asks for the old
     * password, whether that old password is checked, and which updateProfile overload is called.
     */
    private boolean hasPassword = false;
    private EditText oldPasswordField = null;
    private EditText newPasswordField = null;
    private EditText confirmPasswordField = null;
    private Dialog changePasswordDialog = null;
    /**
     * Assigned from the new-password field before any check runs, so it holds the last entered
     * value even when validation rejects it. handleEvent saves it only after the server reports
     * ok.
     */
    private String pendingPassword = null;
    private View.OnClickListener clickListener;
    private TextView ringToneText, notifToneText;
    /**
     * Set just before the system data settings are opened, so that the next onStart refreshes the
     * background-data row once and then clears the flag.
     */
    private boolean returnedFromSettings = false;
    private LinearLayout permissionsLayout = null;
    private RelativeLayout dataLayout = null;
    private AppCompatTextView othersPermissionsSubtitle , dataAllowButton = null;
    private AppCompatImageView dataStatusIcon = null;
    private RelativeLayout allPermissionLayout;
    private TextView dataSubTitle = null;

    /**
     * Handles engine replies for message codes 8 and 79 in the same way. A password is written to
     * the configuration reader only when checkResponse accepts arg1, the response status equals
     * "ok" ignoring case, and pendingPassword is non-empty. Every other message is ignored.
     */
    @Override
    public void handleEvent(Message msg) {


        if (msg == null) {
            return;
        }
        switch (msg.what) {

            case 8:
            case 79: {

                if (checkResponse(msg.arg1)) {
                    // msg.obj is cast without a type check, so both codes must carry an
                    // UpdateProfileResponse.
                    UpdateProfileResponse updateProfileResponse = (UpdateProfileResponse) msg.obj;
                    if ("ok".equalsIgnoreCase(updateProfileResponse.getStatus())) {
                        if (!TextUtils.isEmpty(pendingPassword)) {
                            Engine.getInstance().getConfigurationReader().setPassword(pendingPassword);
                            // The button text tells set from change. It reads R.string.set only
                            // while no password existed, so the first success flips hasPassword
                            // and relabels the button for later changes.
                            if (pwdChangeButton.getText().equals(getString(R.string.set))) {
                                showToast(getResources().getString(R.string.password_set_successfully), Gravity.TOP, false, 1);
                                hasPassword = true;
                                pwdChangeButton.setText(getString(R.string.settings_accounts_change));

                            } else
                                showToast(getResources().getString(R.string.pwd_changed_successfully), Gravity.TOP, false, 1);

                        }
                    }
                }
                break;
            }

            default:
                break;
        }
        return;

    }

    /**
     * Validates the password dialog and submits the new password. The checks run in a fixed order
     * and stop at the first failure with a toast, leaving the dialog open: empty fields, wrong old
     * password, minimum then maximum length, confirmation mismatch, all spaces, trimmed length,
     * and a leading or trailing space. Only input that passes every check is sent, after which the
     * fields are cleared and the dialog is closed.
     */
    private void connectToMqtt() {


        String oldpasswordStr = oldPasswordField.getText().toString();
        pendingPassword = newPasswordField.getText().toString();
        String confirmPasswordStr = confirmPasswordField.getText().toString();

        // The old-password field is only required when hasPassword is true, because it is hidden
        // otherwise.
        if ((hasPassword && TextUtils.isEmpty(oldpasswordStr)) || TextUtils.isEmpty(pendingPassword)
                || TextUtils.isEmpty(confirmPasswordStr)) {
            showToast(getString(R.string.field_is_empty), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            return;
        }

        // The typed old password is compared with the locally stored one, ignoring case, before
        // anything is sent.
        if (hasPassword
                && !oldpasswordStr.equalsIgnoreCase(Engine.getInstance().getConfigurationReader().getPassword())) {
            showToast(getString(R.string.old_pwd_not_matched), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            return;
        }

        // Length limits are measured on the raw string, including spaces. The trimmed checks
        // further down catch padding.
        if (pendingPassword.length() < WelravoActivity.minPasswordLength) {
            showToast(getResources().getString(
                    R.string.pwd_min_limit), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            return;
        }

        if (pendingPassword.length() > WelravoActivity.maxPasswordLength) {
            showToast(getResources().getString(
                    R.string.pwd_max_limit), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            return;
        }

        if (!pendingPassword.equals(confirmPasswordStr)) {
            showToast(getString(R.string.pwd_not_match), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            return;
        }

        // This runs after the equality check, so the two strings are already equal here. Checking
        // confirmPasswordStr as well does not change the outcome.
        if (pendingPassword.trim().length() == 0
                || confirmPasswordStr.trim().length() == 0) {
            showToast(getResources().getString(
                    R.string.pwd_cannot_be_all_spaces), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            return;
        }

        // This rejects input whose visible part is too short once padding is removed, even though
        // the raw length passed the check above.
        if (pendingPassword.trim().length() < WelravoActivity.minPasswordLength
                || confirmPasswordStr.trim().length() < WelravoActivity.minPasswordLength) {
            showToast(getResources().getString(
                    R.string.pwd_leading_spaces), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            return;
        }

        // substring(0, 1) cannot throw here, because the earlier empty check guarantees at least
        // one character. For example, "secret1 " within the length limits passes every earlier
        // check but is stopped here by its trailing space.
        if (" ".equals(pendingPassword.substring(0, 1))
                || " "
                .equals(pendingPassword.substring(pendingPassword.length() - 1,
                        pendingPassword.length()))) {
            showToast(getResources().getString(
                    R.string.pwd_leading_spaces), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            return;
        }

        UserBean userBean = new UserBean();
        userBean.setPwd(pendingPassword);

        // Copies the stored login id and token into the reader's public fields before the update
        // call, which presumably reads them from there.
        Engine.getInstance().getConfigurationReader().loginId = Engine.getInstance().getConfigurationReader().getLoginId();
        Engine.getInstance().getConfigurationReader().loginToken = Engine.getInstance().getConfigurationReader().getLoginToken();
        // A first-time set uses the two-argument updateProfile(userBean, true), while a change
        // uses the one-argument form.
        if (hasPassword)
            Engine.getInstance().updateProfile(userBean);
        else
            Engine.getInstance().updateProfile(userBean, true);

        oldPasswordField.setText("");
        newPasswordField.setText("");
        confirmPasswordField.setText("");
        changePasswordDialog.dismiss();

    }

    /**
     * Builds a new untitled, non-cancelable dialog each time it is called. Because it cannot be
     * cancelled, only the two buttons close it. The three EditText fields are re-bound to this
     * dialog's views, so connectToMqtt always reads the dialog that is currently shown.
     */
    private void showChangePasswordDialog() {
        changePasswordDialog = new Dialog(this);
        changePasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changePasswordDialog.setContentView(R.layout.useraccounts_change_password);
        changePasswordDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        changePasswordDialog.setCancelable(false);
        changePasswordDialog.show();

        final LinearLayout oldPassLayout = changePasswordDialog.findViewById(R.id.useraccounts_dialog_change_password_oldpass_ll);
        final TextView heading = changePasswordDialog.findViewById(R.id.useraccounts_dialog_change_password_heading);
        final Button changePswdBtn = (Button) changePasswordDialog
                .findViewById(R.id.useraccounts_dialog_change_password_change);
        final Button cancelBtn = (Button) changePasswordDialog
                .findViewById(R.id.useraccounts_dialog_change_password_cancel);
        oldPasswordField = (EditText) changePasswordDialog
                .findViewById(R.id.useraccounts_dialog_change_password_oldpass);
        newPasswordField = (EditText) changePasswordDialog
                .findViewById(R.id.useraccounts_dialog_change_password_newpass);
        confirmPasswordField = (EditText) changePasswordDialog
                .findViewById(R.id.useraccounts_dialog_change_password_confirmpass);


        // With a stored password the old-password row is shown and focused and the change labels
        // are used. Otherwise the row is hidden, the new-password field takes focus, and the set
        // labels are used.
        if (hasPassword) {
            oldPassLayout.setVisibility(View.VISIBLE);
            oldPasswordField.requestFocus();
            heading.setText(getString(R.string.change_passs_title));
            changePswdBtn.setText(getString(R.string.settings_account_password_description));
        } else {
            oldPassLayout.setVisibility(View.GONE);
            heading.setText(getString(R.string.set_pswd_tittle));
            newPasswordField.requestFocus();
            changePswdBtn.setText(getString(R.string.set_pswd));

        }


        // Cancel clears all three fields and hides the keyboard before dismissing, so the dialog
        // opens empty the next time.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldPasswordField.setText("");
                newPasswordField.setText("");
                confirmPasswordField.setText("");
                Common.hideKeyboard(GeneralSetingsActivity.this);
                changePasswordDialog.dismiss();
            }
        });
        changePswdBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validation only runs when the device is online. Offline, a toast is shown and
                // the dialog stays open with its input.
                if (Common.isDeviceOnline(GeneralSetingsActivity.this)) {
                    connectToMqtt();
                } else {

                    showToast(getString(R.string.net_not_available), Gravity.BOTTOM,
                            false, 2);
                }

            }
        });
    }

    /**
     * Creates the single click listener shared by the password, ringtone and notification buttons
     * and by the permission rows, then attaches it. It must run after setupViews has found those
     * views. On Android 6.0 and later it also sets the initial background-data row state. On older
     * versions it hides the permissions panel.
     */
    private void clearLocalData() {

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {

                    // The permission row is only wired on Android 6.0 and later, and the version
                    // is checked again before the app details screen opens.
                    case R.id.all_permission_rlyt:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            closeDrawer();
                        break;

                    case R.id.data_lyt:
                        openActiveBundleDetails();
                        break;

                    // The ringtone button opens the per-contact tone screen without waiting for a
                    // result. The notification button uses request code 100, so onActivityResult
                    // can pick up the chosen tone.
                    case R.id.ring_select_btn:

                        Intent intent = new Intent(GeneralSetingsActivity.this, ToneForUserContactsActivity.class);
                        intent.putExtra("ISNOTIF", false);
                        intent.putExtra("CURR_rt_TITLE", ringToneName);
                        startActivity(intent);

                        break;
                    case R.id.notif_select_btn:

                        Intent intent2 = new Intent(GeneralSetingsActivity.this, RingTonesListActivity.class);
                        intent2.putExtra("ISNOTIF", true);
                        intent2.putExtra("CURR_NT_TITLE", notifToneName);
                        startActivityForResult(intent2, 100);
                        break;

                    case R.id.pwd_change_btn:
                        // The dialog is only opened if none exists or the last one is closed, so
                        // repeated taps do not stack dialogs.
                        if (changePasswordDialog == null || !changePasswordDialog.isShowing()) {
                            showChangePasswordDialog();
                        }
                        break;
                }
            }
        };
        pwdChangeButton.setOnClickListener(clickListener);
        ringSelectButton.setOnClickListener(clickListener);
        notifSelectButton.setOnClickListener(clickListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            allPermissionLayout.setOnClickListener(clickListener);
            // The data row is made clickable only on Android 7.0 and later, which is where the
            // background-data restriction settings action exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                dataLayout.setOnClickListener(clickListener);
            stopTaskListenerService();
        } else
            permissionsLayout.setVisibility(View.GONE);
    }

    /**
     * Sends the user to the system screen for background data. On Android 7.0 and later it uses
     * the per-app restriction settings for this package; otherwise it launches the data usage
     * summary activity of the settings app in a new task. The flag set first lets onStart refresh
     * the status row when the user comes back.
     */
    private void openActiveBundleDetails() {
        Intent batteryIntent;
        returnedFromSettings = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            batteryIntent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:" + getPackageName()));
            startActivity(batteryIntent);
        } else {
            batteryIntent = new Intent(Intent.ACTION_MAIN);
            batteryIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
            batteryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(batteryIntent);
        }
    }


    /**
     * Below Android 6.0 the permissions panel is hidden, so there is nothing to rebuild. Otherwise
     * the subtitle view is looked up again before the summary is regenerated.
     */
    @Override
    protected void refreshScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            othersPermissionsSubtitle = findViewById(R.id.others_permissions_subtitle);
            resumeEngine();
        }
    }

    // Builds the permissions summary, highlighting the granted ones.
    private void resumeEngine() {
        // The summary text is "Phone." followed by each other label with a leading space and a
        // trailing dot, with no dot after location. It reads "Phone. <storage>. <contacts>. <mic>.
        // <camera>. <location>", and each label granted by PermissionUtil.hasPermissions is
        // coloured with carrier_txt.
        Spannable spanPhone, spanStorage, spanContact, spanMicrophone, spanCamera, spanLocation;
        SpannableStringBuilder commaSpan1 = new SpannableStringBuilder("", 0, 0);
        SpannableStringBuilder spanDot = new SpannableStringBuilder(".", 0, 1);
        boolean isPhnAllwd = PermissionUtil.hasPermissions((Context) this, PermissionUtil.phonePermissions);

        spanPhone = new SpannableStringBuilder("Phone", 0, 5);
        if (isPhnAllwd) {
            spanPhone.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(this, R.color.carrier_txt)), 0, 5,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // TextUtils.concat keeps the spans of its parts, so each label keeps its colour as the
        // builder grows. commaSpan1 is an empty starting piece.
        SpannableStringBuilder commaSpan2 = new SpannableStringBuilder(TextUtils.concat(commaSpan1, spanPhone));
        SpannableStringBuilder commaSpan3 = new SpannableStringBuilder(TextUtils.concat(commaSpan2, spanDot));

        String tempStorage = " " + PermissionUtil.storageLabel;

        boolean isStorageAllwd;

        // From Android 13 onward, storage access is judged by the media permissions; earlier
        // versions use the storage permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            isStorageAllwd = PermissionUtil.hasPermissions((Context) this, PermissionUtil.mediaPermissions);
        else
            isStorageAllwd = PermissionUtil.hasPermissions((Context) this, PermissionUtil.storagePermissions);

        // The colour span covers the leading space too. For example, " Storage" would be coloured
        // from index 0 to 8.
        spanStorage = new SpannableStringBuilder(tempStorage, 0, tempStorage.length());

        if (isStorageAllwd)
            spanStorage.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.carrier_txt)), 0,
                    tempStorage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder commaSpan4 = new SpannableStringBuilder(TextUtils.concat(commaSpan3, spanStorage));
        SpannableStringBuilder commaSpan5 = new SpannableStringBuilder(TextUtils.concat(commaSpan4, spanDot));

        String tempContacts = " " + PermissionUtil.contactsLabel;

        boolean isContactAllwd = PermissionUtil.hasPermissions((Context) this, PermissionUtil.contactsPermissions);

        spanContact = new SpannableStringBuilder(tempContacts, 0, tempContacts.length());

        if (isContactAllwd)
            spanContact.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.carrier_txt)), 0,
                    tempContacts.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder commaSpan6 = new SpannableStringBuilder(TextUtils.concat(commaSpan5, spanContact));
        SpannableStringBuilder commaSpan7 = new SpannableStringBuilder(TextUtils.concat(commaSpan6, spanDot));

        String tempMicrophone = " " + PermissionUtil.microphoneLabel;

        boolean isMicAllwd = PermissionUtil.hasPermissions((Context) this, PermissionUtil.audioPermissions);

        spanMicrophone = new SpannableStringBuilder(tempMicrophone, 0,
                tempMicrophone.length());

        if (isMicAllwd)
            spanMicrophone.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.carrier_txt)), 0,
                    tempMicrophone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder commaSpan8 = new SpannableStringBuilder(TextUtils.concat(commaSpan7,
                spanMicrophone));
        commaSpan8 = new SpannableStringBuilder(TextUtils.concat(commaSpan8, spanDot));

        String tempCamera = " " + PermissionUtil.cameraLabel;

        boolean isCameraAllwd = PermissionUtil.hasPermissions((Context) this, PermissionUtil.cameraPermissions);

        spanCamera = new SpannableStringBuilder(tempCamera, 0, tempCamera.length());

        if (isCameraAllwd) {
            spanCamera.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.carrier_txt)), 0,
                    tempCamera.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        commaSpan8 = new SpannableStringBuilder(TextUtils.concat(commaSpan8, spanCamera));

        SpannableStringBuilder commaSpan9 = new SpannableStringBuilder(TextUtils.concat(commaSpan8,
                spanDot));

        String templocation = " " + PermissionUtil.locationLabel;

        boolean isLocationAllwd = PermissionUtil.hasPermissions((Context) this, PermissionUtil.locationPermissions);

        spanLocation = new SpannableStringBuilder(templocation, 0, templocation.length());

        if (isLocationAllwd) {
            spanLocation.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.carrier_txt)), 0,
                    templocation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        commaSpan9 = new SpannableStringBuilder(TextUtils.concat(commaSpan9, spanLocation));
        // Called only after the summary is built. othersPermissionsSubtitle must have been found
        // first, which setupViews and refreshScreen both do on Android 6.0 and later.
        othersPermissionsSubtitle.setText(commaSpan9);


    }

    /**
     * Redraws the background-data row from Common.isBackgroundDataAllowed(). When that call
     * returns true, it shows the red button with the allow text, the warning icon and the
     * subtitle. When it returns false, it shows the other button style with the allowed text and
     * hides the icon and subtitle. The row views are only found on Android 6.0 and later, so
     * callers must stay behind that version check.
     */
    private void stopTaskListenerService() {
        if (Common.isBackgroundDataAllowed()) {
            dataAllowButton.setBackgroundResource(R.drawable.accent_color_rounded_red_bg);
            dataAllowButton.setText(R.string.allow_btn_txt);
            dataStatusIcon.setVisibility(View.VISIBLE);
            dataStatusIcon.setImageResource(R.drawable.ic_warning);
            dataSubTitle.setVisibility(View.VISIBLE);
        } else {
            dataAllowButton.setBackgroundResource(R.drawable.accent_color_rounded_gs_bg);
            dataAllowButton.setText(R.string.allowed_btn_txt);
            dataStatusIcon.setVisibility(View.GONE);
            dataSubTitle.setVisibility(View.GONE);
        }
    }


    /**
     * Opens the system application details page for this package, where the user can grant
     * permissions.
     */
    public void closeDrawer() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 100 is the request code used for the notification tone picker, and -1 is
        // Activity.RESULT_OK.
        if (requestCode == 100) {
            if (resultCode == -1) {
                // A ringtone extra only sets a fixed label and ignores the extra's value. A
                // notiftone extra updates both the label and notifToneName, so the next picker
                // launch receives the current title.
                if (data.hasExtra("ringtone")) {
                    ringToneText.setText("Personalise ringtone for calls");
                } else if (data.hasExtra("notiftone")) {
                    notifToneText.setText(data.getStringExtra("notiftone"));
                    notifToneName = data.getStringExtra("notiftone");
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Up navigation finishes the screen. The method returns false for every item, including home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }


    /**
     * The order matters: views are found first, then the password state and tone name are read,
     * and clickListener wiring in clearLocalData comes last because it uses those views. The
     * permission-row views are only looked up on Android 6.0 and later and stay null below that.
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {

        setContentView(R.layout.activity_general_settings);
        setupToolbar(getString(R.string.settings_general_title));
        pwdChangeButton = findViewById(R.id.pwd_change_btn);
        ringSelectButton = findViewById(R.id.ring_select_btn);
        notifSelectButton = findViewById(R.id.notif_select_btn);
        ringToneText = findViewById(R.id.ring_tone);
        notifToneText = findViewById(R.id.notif_tone);
        dataSubTitle = findViewById(R.id.data_sub_title_des);
        permissionsLayout = findViewById(R.id.permissions_main_lyt);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsLayout.setVisibility(View.VISIBLE);
            dataAllowButton = findViewById(R.id.data_prm_allow);
            dataStatusIcon = findViewById(R.id.data_status_icon);
            othersPermissionsSubtitle = findViewById(R.id.others_permissions_subtitle);
            allPermissionLayout = findViewById(R.id.all_permission_rlyt);
            dataLayout = findViewById(R.id.data_lyt);
        } else
            permissionsLayout.setVisibility(View.GONE);

        // Any non-empty stored password counts as an existing one. This decides the button label,
        // R.string.set or the change text, that handleEvent later compares against.
        hasPassword = !TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getPassword());
        pwdChangeButton.setText(getString(hasPassword ? R.string.settings_accounts_change : R.string.set));
        // The stored notification tone is a JSON object whose "ToneName" field supplies the label.
        // If the JSON is malformed or the key is missing, the exception is printed and the
        // layout's default text and a null notifToneName remain.
        String clrToneData = Engine.getInstance().getConfigurationReader().getNotificationToneData();
        if (!TextUtils.isEmpty(clrToneData)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(clrToneData);
                notifToneName = jsonObject.getString("ToneName");
                notifToneText.setText(notifToneName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        clearLocalData();

    }

    @Override
    protected void initData(Bundle savedInstanceState) {


    }

    /**
     * Runs the data row refresh only once after a visit to the system data settings, clearing the
     * flag first so that later restarts skip it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(returnedFromSettings){
            returnedFromSettings = false;
            stopTaskListenerService();
        }
    }


}
