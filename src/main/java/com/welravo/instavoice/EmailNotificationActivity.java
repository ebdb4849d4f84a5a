/*
 * Lets the user set the e-mail address used for voicemail and missed-call notifications, switch
 * each of those two notifications on or off, and pick a time zone. setupViews binds the views,
 * attaches the listeners and draws the state. refreshScreen and a few engine events call
 * loadVoicemailSettings, which rebuilds voiceMailSettings from the stored voicemail JSON and
 * redraws the screen. The switches and the e-mail dialogs change voiceMailSettings, userBean and
 * the fields email, blankEmail and pendingOption, then call openAboutApp. openAboutApp redraws,
 * serialises the settings back to the configuration and, when there is a current user, pushes them
 * to the user bean. showEmailDialog has an entry mode and a confirm mode, and the entry mode may
 * request GET_ACCOUNTS to prefill an address.
 */
package com.welravo.instavoice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.SettingsModel;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.beans.VoiceMailBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;

import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailNotificationActivity extends BaseActivity {
    private TextView titleView;
    private LinearLayout emailLayout = null;
    private LinearLayout backButtonLayout = null;
    private SwitchCompat voicemailSwitch = null;
    private SwitchCompat missedCallSwitch = null;
    private LinearLayout editEmailButton = null;
    private TextView emailIdView = null;
    private LinearLayout emailConfiguredLayout = null;
    private LinearLayout addEmailLayout = null;
    private TextView addEmailView = null;
    private TextView voicemailEmailLabel = null;
    private TextView missedCallEmailLabel = null;
    private TextView timeZoneLabel = null;
    private AlertDialog emailDialog = null;
    /**
     * Working copy of the address shown in the dialogs. It can differ from userBean's address
     * until a confirm dialog saves it, and the cancel button resets it to the bean's value.
     */
    private String email = null;
    /**
     * Set when the entry dialog is submitted empty while the user already has an address. The next
     * confirm dialog then shows the blank-email text, and its confirm button clears the stored
     * address and both notifications.
     */
    private boolean blankEmail = false;
    private VoiceMailBean voiceMailSettings = null;
    /**
     * True when either notification is on. showEmailState recomputes it only while voicemail is
     * active, and openAboutApp sends it as the analytics property.
     */
    private boolean enabled = false;
    /**
     * Toggle waiting for an address: 0 none, 1 voicemail, 2 missed call. The switch handler sets
     * it before opening a dialog, and both openAboutApp and the cancel button reset it to 0.
     */
    private int pendingOption = 0;
    private RelativeLayout timeZoneLayout = null;
    private UserBean userBean = null;
    /**
     * Checked both before reading device accounts in openAboutApp and when requesting the
     * permission for prefilling.
     */
    private String[] requiredPermissions = {"android.permission.GET_ACCOUNTS"};
    String currentUserKey;
    private ChatListResult userSession;
    /**
     * Replaced each time showEmailDialog inflates a layout. The permission-granted callback writes
     * into whichever input is current.
     */
    EditText emailInput = null;
    private RuntimePermissionHandler.PermissionResultListener permissionCallback;
    private View.OnClickListener clickListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;


    /**
     * Needs both the session and the bean. As a side effect it copies the bean's address into
     * email, so a following confirm dialog shows that address.
     */
    private boolean hasUserEmail() {
        if (this.userSession != null && this.userBean != null) {
            this.email = this.userBean.getEmail();
            return !TextUtils.isEmpty(this.email);
        } else {
            return false;
        }
    }


    /**
     * Rebuilds voiceMailSettings from scratch on each call, so any key missing from the stored
     * JSON leaves that setting at the VoiceMailBean default rather than its earlier value.
     */
    private void loadVoicemailSettings() {
        try {
            // Set when a stored notification may not stay on and has to be saved again
            boolean needsUpdate = false;
            this.voiceMailSettings = new VoiceMailBean();
            String voicemailInfo = Engine.getInstance().getConfigurationReader().getVoicemailInfo();
            if (!TextUtils.isEmpty(voicemailInfo)) {
                JSONObject json = new JSONObject(voicemailInfo);
                // The stored JSON value under email is not read. Only the key's presence matters,
                // and the address itself is taken from userBean.
                if (json.has("email")) {
                    this.email = this.userBean.getEmail();
                    this.voiceMailSettings.setEmail(this.email);
                    this.userBean.setEmail(this.email);
                }

                // A stored flag is kept when Common.isSupported accepts the current user key or
                // SettingsModel.hasEnabledContact holds. Otherwise a stored true becomes false and
                // needsUpdate is set so the correction gets saved. Example: mc_enabled true, key
                // not supported, no enabled contact: the flag ends false and openAboutApp runs.
                if (json.has("mc_enabled")) {
                    if (Common.isSupported(this.currentUserKey)) {
                        this.voiceMailSettings.setMc_enabled(json.getBoolean("mc_enabled"));
                    } else {
                        Engine.getInstance().getSettingsModel();
                        if (SettingsModel.hasEnabledContact()) {
                            this.voiceMailSettings.setMc_enabled(json.getBoolean("mc_enabled"));
                        } else if (json.getBoolean("mc_enabled")) {
                            this.voiceMailSettings.setMc_enabled(false);
                            needsUpdate = true;
                        }
                    }
                }

                // Same rule as for mc_enabled, applied to the voicemail flag.
                if (json.has("vsms_enabled")) {
                    if (Common.isSupported(this.currentUserKey)) {
                        this.voiceMailSettings.setVsms_enabled(json.getBoolean("vsms_enabled"));
                    } else {
                        Engine.getInstance().getSettingsModel();
                        if (SettingsModel.hasEnabledContact()) {
                            this.voiceMailSettings.setVsms_enabled(json.getBoolean("vsms_enabled"));
                        } else if (json.getBoolean("vsms_enabled")) {
                            this.voiceMailSettings.setVsms_enabled(false);
                            needsUpdate = true;
                        }
                    }
                }

                // An empty time_zone keeps the configured id. After a new id is stored,
                // storeTimeZoneName refreshes its display name.
                if (json.has("time_zone") && !TextUtils.isEmpty(json.getString("time_zone"))) {
                    Engine.getInstance().getConfigurationReader().setTimeZoneId(json.getString("time_zone"));
                    this.storeTimeZoneName();
                }
            }

            // openAboutApp rewrites the stored JSON with the forced-off flags, so the next load
            // reads them as false.
            if (needsUpdate) {
                this.openAboutApp();
            }

            this.showEmailState();
        } catch (JSONException e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().logError("Exception in json parsing " + e.toString());
            }

            this.emailConfiguredLayout.setVisibility(View.GONE);
            this.addEmailLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The configured view is chosen only by a non-empty emailId in voiceMailSettings, although the
     * address text shown comes from userBean.
     */
    private void showEmailState() {
        if (this.voiceMailSettings != null && !TextUtils.isEmpty(this.voiceMailSettings.emailId)) {
            this.addEmailLayout.setVisibility(View.GONE);
            this.emailConfiguredLayout.setVisibility(View.VISIBLE);
            this.emailIdView.setVisibility(View.VISIBLE);
            this.emailIdView.setText(this.userBean.getEmail());
            // While voicemail is inactive, enabled keeps whatever value it had before this call.
            if (Engine.getInstance().getConfigurationReader().isVoicemailActive()) {
                this.enabled = this.voiceMailSettings.isMc_enabled() || this.voiceMailSettings.isVsms_enabled();
            }

            // The checked listener is already attached by this point, so setChecked calls
            // onCheckedChanged whenever the state actually changes. Drawing the screen can
            // therefore run the toggle handler.
            this.voicemailSwitch.setChecked(this.voiceMailSettings.isVsms_enabled());
            this.missedCallSwitch.setChecked(this.voiceMailSettings.isMc_enabled());
        } else {
            this.emailConfiguredLayout.setVisibility(View.GONE);
            this.addEmailLayout.setVisibility(View.VISIBLE);
            this.voicemailSwitch.setChecked(false);
            this.missedCallSwitch.setChecked(false);
        }

        this.timeZoneLabel.setText(Engine.getInstance().getConfigurationReader().getTimeZoneName());
    }

    /**
     * Builds a listener for the shared permission helper and requests GET_ACCOUNTS with request
     * code 1, which is the only code the granted callback acts on.
     */
    private void requestAccountsPermission() {
        this.permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {
            @Override
            public void handleRationale(RuntimePermissionHandler.RationaleHandler rationale, final Activity activity, final int requestCode, final String[] permissions) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(EmailNotificationActivity.this);
                builder.setMessage(EmailNotificationActivity.this.getString(R.string.splash_rationale));
                builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.launchPermissionRequest(activity, requestCode, permissions);

                    }
                });
                builder.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.showRationale(activity, requestCode, permissions);
                    }
                });
                builder.show();
            }

            @Override
            public void onPermissionGranted(int requestCode, String[] permission) {
                switch (requestCode) {
                    case 1:
                        // Prefill the first device account that looks like an e-mail address
                        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                        Account[] accounts = AccountManager.get(EmailNotificationActivity.this.getApplicationContext()).getAccounts();

                        for (Account account : accounts) {
                            if (emailPattern.matcher(account.name).matches()) {

                                EmailNotificationActivity.this.emailInput.setText(account.name);
                                // Puts the cursor after the prefilled text.
                                EmailNotificationActivity.this.emailInput.setSelection(account.name.length());
                                break;
                            }
                        }
                        break;
                }

            }

            @Override
            public void handleDenied(RuntimePermissionHandler.RationaleHandler rationale, Activity activity, int requestCode, String[] permission, int[] grantResult, RuntimePermissionHandler.DENIED_REASON reason) {
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().logInfo("Denied Permission By " + reason);
                }

                // Only a denial reported with the USER reason shows a toast. Other reasons are
                // just logged.
                if (reason == RuntimePermissionHandler.DENIED_REASON.USER) {
                    Toast.makeText(EmailNotificationActivity.this, "Unable to update your details", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onPermissionResult(int requestCode, String[] permission, int[] grantResult) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(EmailNotificationActivity.this);
                builder.setMessage("Please allow permissions manually!!");
                builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Common.openAppSettings(EmailNotificationActivity.this);
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            RuntimePermissionHandler.requestPermissions(1, this, this.permissionCallback, this.requiredPermissions);
        } else {
            RuntimePermissionHandler.requestPermissions(1, this, this.permissionCallback, this.requiredPermissions);
        }

    }


    /**
     * Builds one click listener and one checked-change listener, each switching on the view id. It
     * then attaches them, so the views must already be bound by connectToMqtt.
     */
    private void buildClickListener() {
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    // All three add or edit entry points open the entry dialog with option 0.
                    // Confirming it saves the address but turns on no notification.
                    case R.id.add_email_view:
                    case R.id.btn_edit_email:
                    case R.id.wrapper_add_email_view:
                        // Seeding from the bean lets the entry dialog prefill the current address
                        // instead of requesting account access.
                        if (TextUtils.isEmpty(EmailNotificationActivity.this.email)) {
                            EmailNotificationActivity.this.email = EmailNotificationActivity.this.userBean.getEmail();
                        }

                        EmailNotificationActivity.this.showEmailDialog(2, 0);
                        break;
                    case R.id.email_info_icon_lyt:
                        // A null title gives a single OK button in showAlertDialog.
                        EmailNotificationActivity.this.showAlertDialog(EmailNotificationActivity.this.getResources().getString(R.string.missed_call_email_description), (String) null);
                        break;
                    // The change link in the confirm dialog goes back to the entry form.
                    // pendingOption is passed along, so the toggle that started the flow is still
                    // turned on after the new address is confirmed.
                    case R.id.email_misd_call_email_change:
                        if (EmailNotificationActivity.this.emailDialog != null && EmailNotificationActivity.this.emailDialog.isShowing()) {
                            EmailNotificationActivity.this.emailDialog.dismiss();
                        }

                        EmailNotificationActivity.this.blankEmail = false;
                        EmailNotificationActivity.this.showEmailDialog(2, EmailNotificationActivity.this.pendingOption);
                        break;
                    case R.id.setting_ll_left_btn:
                        EmailNotificationActivity.this.onBackPressed();
                        break;
                    case R.id.timezone_enable:
                        // Started for a result, and onActivityResult saves when it comes back with
                        // RESULT_OK.
                        Intent intent = new Intent(EmailNotificationActivity.this.getApplicationContext(), TimeZoneActivity.class);
                        EmailNotificationActivity.this.startActivityForResult(intent, 1);
                }

            }
        };
        this.checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId()) {
                    // Three cases. When offline, the switch is put back to the stored flag. When
                    // no address is stored, the toggle is remembered in pendingOption, and
                    // switching on opens the confirm dialog if the bean has an address or the
                    // entry dialog if not. Otherwise the new state is applied and saved.
                    case R.id.miscal_notif_on_off:
                        if (!Common.isDeviceOnline(EmailNotificationActivity.this.getApplicationContext())) {
                            String value = Common.getNetworkStatusText(EmailNotificationActivity.this.getApplicationContext());
                            EmailNotificationActivity.this.showToast(value, 81, false, 0);
                            EmailNotificationActivity.this.missedCallSwitch.setChecked(EmailNotificationActivity.this.voiceMailSettings.isMc_enabled());
                        } else if (EmailNotificationActivity.this.voiceMailSettings != null && TextUtils.isEmpty(EmailNotificationActivity.this.voiceMailSettings.emailId)) {
                            EmailNotificationActivity.this.pendingOption = 2;
                            // Switching off with no address stored changes nothing, so there is
                            // nothing to save.
                            if (isChecked) {
                                if (EmailNotificationActivity.this.hasUserEmail()) {
                                    EmailNotificationActivity.this.showEmailDialog(1, EmailNotificationActivity.this.pendingOption);
                                } else {
                                    EmailNotificationActivity.this.showEmailDialog(2, EmailNotificationActivity.this.pendingOption);
                                }
                            }
                        } else {
                            if (!isChecked) {
                                EmailNotificationActivity.this.voiceMailSettings.setMc_enabled(isChecked);
                            } else if (!TextUtils.isEmpty(EmailNotificationActivity.this.voiceMailSettings.emailId)) {
                                EmailNotificationActivity.this.voiceMailSettings.setMc_enabled(isChecked);
                            }

                            // Saves and redraws even when the flag was left unchanged.
                            EmailNotificationActivity.this.openAboutApp();
                        }
                        break;
                    // Mirrors the missed-call case with option 1 and the voicemail flag.
                    case R.id.voicemail_notif_on_off:
                        if (!Common.isDeviceOnline(EmailNotificationActivity.this.getApplicationContext())) {
                            String value = Common.getNetworkStatusText(EmailNotificationActivity.this.getApplicationContext());
                            EmailNotificationActivity.this.showToast(value, 81, false, 0);
                            EmailNotificationActivity.this.voicemailSwitch.setChecked(EmailNotificationActivity.this.voiceMailSettings.isVsms_enabled());
                        } else if (EmailNotificationActivity.this.voiceMailSettings != null && TextUtils.isEmpty(EmailNotificationActivity.this.voiceMailSettings.emailId)) {
                            EmailNotificationActivity.this.pendingOption = 1;
                            if (isChecked) {
                                if (EmailNotificationActivity.this.hasUserEmail()) {
                                    EmailNotificationActivity.this.showEmailDialog(1, EmailNotificationActivity.this.pendingOption);
                                } else {
                                    EmailNotificationActivity.this.showEmailDialog(2, EmailNotificationActivity.this.pendingOption);
                                }
                            }
                        } else {
                            if (!isChecked) {
                                EmailNotificationActivity.this.voiceMailSettings.setVsms_enabled(isChecked);
                            } else if (EmailNotificationActivity.this.voiceMailSettings != null && !TextUtils.isEmpty(EmailNotificationActivity.this.voiceMailSettings.emailId)) {
                                EmailNotificationActivity.this.voiceMailSettings.setVsms_enabled(isChecked);
                            }

                            EmailNotificationActivity.this.openAboutApp();
                        }
                }

            }
        };
        this.voicemailSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        this.missedCallSwitch.setOnCheckedChangeListener(this.checkedChangeListener);
        this.editEmailButton.setOnClickListener(this.clickListener);
        this.timeZoneLayout.setOnClickListener(this.clickListener);
        this.addEmailView.setOnClickListener(this.clickListener);
        this.addEmailLayout.setOnClickListener(this.clickListener);
        this.backButtonLayout.setOnClickListener(this.clickListener);
        this.findViewById(R.id.email_info_icon_lyt).setOnClickListener(this.clickListener);
    }

    /**
     * Redraws first, so enabled is current for the analytics event. It then writes email, both
     * flags, an optional location and the time zone to the stored voicemail JSON. When there is a
     * current user, the same JSON goes to userBean together with voicemail_auto, and the user is
     * updated.
     */
    private void openAboutApp() {
        try {
            this.showEmailState();
            JSONObject eventProperties = new JSONObject();
            eventProperties.put("Email Notification Enabled", this.enabled);
            Common.trackUserProperties("VoiceMail Setup", eventProperties, this.getApplicationContext());
            Common.flushEvents();
            // Any save ends a pending toggle request.
            this.pendingOption = 0;
            JSONObject voicemailJson = new JSONObject();
            if (this.voiceMailSettings != null) {
                voicemailJson.put("email", this.voiceMailSettings.getEmail());
                voicemailJson.put("mc_enabled", this.voiceMailSettings.isMc_enabled());
                voicemailJson.put("vsms_enabled", this.voiceMailSettings.isVsms_enabled());
            }

            // Failures here, including a NullPointerException when there is no last known
            // location, are only logged, so the settings are still saved without lat and lng.
            try {
                Location location = Engine.getInstance().getConfigurationReader().getLastKnownLocation();
                voicemailJson.put("lat", location.getLatitude());
                voicemailJson.put("lng", location.getLongitude());
            } catch (Exception e) {
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().logError("Exception while fetching location " + e.toString());
                }
            }

            // Always written; loadVoicemailSettings reads it back and ignores it only when empty.
            voicemailJson.put("time_zone", Engine.getInstance().getConfigurationReader().getTimeZoneId());
            Engine.getInstance().getConfigurationReader().setVoicemailInfo(voicemailJson.toString());
            if (Engine.getInstance().getSettingsModel().getCurrentUser() != null) {
                this.userBean.setVoicemail(voicemailJson.toString());
                boolean voicemailAuto = false;
                // voicemail_auto is true only when GET_ACCOUNTS is granted and
                // Common.isDeviceAccountEmail accepts the saved address. Without the permission it
                // stays false.
                if (PermissionUtil.hasPermissions(this, this.requiredPermissions)) {
                    voicemailAuto = Common.isDeviceAccountEmail(this.voiceMailSettings.getEmail());
                } else {
                    Common.logRequiredPermissions(this.requiredPermissions);
                }

                this.userBean.setVoicemail_auto(voicemailAuto);
                Engine.getInstance().getSettingsModel().updateUser(this.userBean, true);
            }
        } catch (JSONException e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().logError("Exception while create voice mail json " + e.toString());
            }
        }

    }

    // Stores the display name of the selected time zone id
    public void storeTimeZoneName() {
        String[] availableIds = TimeZone.getAvailableIDs();

        // Every available id is checked against the configured id, and the display name is stored
        // on a match. If no id matches, the stored name is left unchanged.
        for (String id : availableIds) {
            TimeZone time = TimeZone.getTimeZone(id);
            if (time.getID().equals(Engine.getInstance().getConfigurationReader().getTimeZoneId())) {
                Engine.getInstance().getConfigurationReader().setTimeZoneName(time.getDisplayName());
            }
        }

    }

    /**
     * Looks up and keeps the screen's views by id. It must run after setContentView and before
     * buildClickListener and showEmailState, which use these fields.
     */
    public void connectToMqtt() {
        this.titleView = this.findViewById(R.id.setting_tv_settings_title);
        this.titleView.setText(this.getResources().getString(R.string.settings_main_notification_title));
        LinearLayout infoIconLayout = this.findViewById(R.id.email_info_icon_lyt);
        this.timeZoneLayout = this.findViewById(R.id.timezone_enable);
        this.voicemailSwitch = this.findViewById(R.id.voicemail_notif_on_off);
        this.missedCallSwitch = this.findViewById(R.id.miscal_notif_on_off);
        this.editEmailButton = this.findViewById(R.id.btn_edit_email);
        this.emailIdView = this.findViewById(R.id.email_id);
        this.addEmailLayout = this.findViewById(R.id.wrapper_add_email_view);
        this.addEmailView = this.findViewById(R.id.add_email_view);
        this.voicemailEmailLabel = this.findViewById(R.id.voicemail_email_enable);
        this.missedCallEmailLabel = this.findViewById(R.id.miscal_email_enable);
        TextView timeZoneTitle = this.findViewById(R.id.timezone_enable_tv);
        this.timeZoneLabel = this.findViewById(R.id.timezone_selection);
        this.emailLayout = this.findViewById(R.id.email_Layout);
        // The e-mail section is made visible on every setup.
        this.emailLayout.setVisibility(View.VISIBLE);
        this.backButtonLayout = this.findViewById(R.id.setting_ll_left_btn);
        this.emailConfiguredLayout = this.findViewById(R.id.mc_emailLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK triggers a save, including the time zone picker started
        // with code 1.
        if (resultCode == RESULT_OK) {
            this.openAboutApp();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void refreshScreen() {
        // Reloads from the stored configuration rather than keeping the in-memory settings.
        this.loadVoicemailSettings();
    }

    // isDialog 1 confirms an address, 2 asks for one; option 1 is voicemail, 2 is missed call
    private void showEmailDialog(int isDialog, int option) {
        // When offline, only a toast appears and no dialog opens.
        if (!Common.isDeviceOnline(this.getApplicationContext())) {
            String message = Common.getNetworkStatusText(this.getApplicationContext());
            this.showToast(message, 81, false, 0);
        } else {
            AlertDialog.Builder builder = this.createAlertBuilder();
            LayoutInflater inflater = (LayoutInflater) this.getSystemService("layout_inflater");
            View layout = inflater.inflate(R.layout.missedcall_email_notification, null);
            TextView sub_label = layout.findViewById(R.id.email_misd_call_subLabel);
            TextView text1 = layout.findViewById(R.id.email_misd_call_text1);
            LinearLayout email_layout = layout.findViewById(R.id.email_misd_call_emailLayout);
            TextView text2 = layout.findViewById(R.id.email_misd_call_text2);
            this.emailInput = layout.findViewById(R.id.email_misd_call_email_enter);
            TextView addEmailValue = layout.findViewById(R.id.email_misd_call_email_id);
            TextView change_email = layout.findViewById(R.id.email_misd_call_email_change);
            TextView main_label = layout.findViewById(R.id.email_misd_call_mainLabel);
            // The change link is handled by the shared click listener, which dismisses this dialog
            // and reopens the entry form.
            change_email.setOnClickListener(this.clickListener);
            String btn_label = this.getString(R.string.settings_missedcall_alert_confirm);
            // Confirm mode shows the address as plain text with a change link. Entry mode shows an
            // editable field.
            if (isDialog == 1) {
                sub_label.setVisibility(View.GONE);
                text1.setVisibility(View.GONE);
                email_layout.setVisibility(View.VISIBLE);
                text2.setVisibility(View.VISIBLE);
                this.emailInput.setVisibility(View.GONE);
                addEmailValue.setVisibility(View.VISIBLE);
                change_email.setVisibility(View.VISIBLE);
                main_label.setText(this.getString(R.string.missed_call_email_main_label_cnfm));
                // Blank mode replaces the address with explanatory text. The positive handler then
                // treats the value as empty.
                if (this.blankEmail) {
                    addEmailValue.setText(this.getString(R.string.missed_call_blank_email));
                    addEmailValue.setTypeface(null, Typeface.NORMAL);
                    text2.setVisibility(View.INVISIBLE);
                } else if (this.email != null) {
                    addEmailValue.setText(this.email);
                } else {
                    addEmailValue.setText(this.userBean.getEmail());
                }

                btn_label = this.getString(R.string.settings_missedcall_alert_confirm);
            } else {
                sub_label.setVisibility(View.VISIBLE);
                email_layout.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                this.emailInput.setVisibility(View.VISIBLE);
                addEmailValue.setVisibility(View.GONE);
                text1.setVisibility(View.VISIBLE);
                text1.setText(this.getString(R.string.missed_call_email_text1_enter));
                main_label.setText(this.getString(R.string.missed_call_email_main_label_enter));
                // With no address to prefill, the account permission is requested so the granted
                // callback can fill the field with a device account.
                if (!TextUtils.isEmpty(this.email)) {
                    this.emailInput.setText(this.email);
                    this.emailInput.setSelection(this.email.length());
                } else {
                    this.requestAccountsPermission();
                }

                btn_label = this.getString(R.string.okay);
            }

            // The positive listener does nothing here because it is replaced after show().
            builder.setView(layout).setCancelable(false).setPositiveButton(btn_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setNegativeButton(R.string.settings_missedcall_alert_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (EmailNotificationActivity.this.emailDialog != null && EmailNotificationActivity.this.emailDialog.isShowing()) {
                        EmailNotificationActivity.this.emailDialog.dismiss();
                    }

                    EmailNotificationActivity.this.email = EmailNotificationActivity.this.userBean.getEmail();
                    EmailNotificationActivity.this.blankEmail = false;
                    if (option == 1) {
                        EmailNotificationActivity.this.voiceMailSettings.setVsms_enabled(false);
                        EmailNotificationActivity.this.voicemailSwitch.setChecked(false);
                        EmailNotificationActivity.this.voicemailEmailLabel.setTextColor(androidx.core.content.ContextCompat.getColor(EmailNotificationActivity.this.getApplicationContext(), R.color.gray));
                    } else if (option == 2) {
                        EmailNotificationActivity.this.voiceMailSettings.setMc_enabled(false);
                        EmailNotificationActivity.this.missedCallSwitch.setChecked(false);
                        EmailNotificationActivity.this.missedCallEmailLabel.setTextColor(androidx.core.content.ContextCompat.getColor(EmailNotificationActivity.this.getApplicationContext(), R.color.gray));
                    }

                    EmailNotificationActivity.this.pendingOption = 0;
                }
            });
            this.emailDialog = builder.create();
            this.emailDialog.requestWindowFeature(1);
            this.emailDialog.show();
            // Set after show() so the dialog stays open while the input is invalid
            this.emailDialog.getButton(-1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each mode reads its own widget: the text view in confirm mode and the input
                    // in entry mode.
                    String emailValue = "";
                    if (isDialog == 1) {
                        emailValue = addEmailValue.getText().toString();
                    } else if (isDialog == 2) {
                        emailValue = EmailNotificationActivity.this.emailInput.getText().toString();
                    }

                    // In blank mode the value is forced empty, so the confirm dialog reaches the
                    // clearing path below.
                    if (EmailNotificationActivity.this.blankEmail) {
                        EmailNotificationActivity.this.blankEmail = false;
                        emailValue = "";
                    }

                    // In entry mode an empty value is refused when the bean has no address.
                    // Otherwise the flow moves to a blank confirm dialog with option 0.
                    if (TextUtils.isEmpty(emailValue)) {
                        if (isDialog == 2) {
                            if (TextUtils.isEmpty(EmailNotificationActivity.this.userBean.getEmail())) {
                                EmailNotificationActivity.this.showToast(EmailNotificationActivity.this.getResources().getString(R.string.plz_enter_email), 49, false, 0);
                                return;
                            } else {
                                EmailNotificationActivity.this.emailDialog.dismiss();
                                EmailNotificationActivity.this.email = "";
                                EmailNotificationActivity.this.blankEmail = true;
                                EmailNotificationActivity.this.showEmailDialog(1, 0);
                            }
                        } else {
                            EmailNotificationActivity.this.voiceMailSettings.setMc_enabled(false);
                            EmailNotificationActivity.this.voiceMailSettings.setVsms_enabled(false);
                            EmailNotificationActivity.this.voiceMailSettings.setEmail("");
                            EmailNotificationActivity.this.userBean.setEmail("");
                            EmailNotificationActivity.this.emailDialog.dismiss();
                            Engine.getInstance().getConfigurationReader().setVoicemailAuto(false);
                            EmailNotificationActivity.this.openAboutApp();
                        }
                    } else {
                        // Only a valid address that differs from the bean's, or any valid address
                        // while the settings hold none, is taken. The entry
                        // form then moves to confirm mode, carrying option along, and confirm mode
                        // saves the address and turns on the toggle named by option.
                        if ((!emailValue.equals(EmailNotificationActivity.this.userBean.getEmail()) || (EmailNotificationActivity.this.voiceMailSettings != null && TextUtils.isEmpty(EmailNotificationActivity.this.voiceMailSettings.emailId))) && Common.isValidEmail(emailValue)) {
                            EmailNotificationActivity.this.emailDialog.dismiss();
                            if (isDialog == 2) {
                                EmailNotificationActivity.this.email = emailValue;
                                EmailNotificationActivity.this.showEmailDialog(1, option);
                            } else {
                                EmailNotificationActivity.this.voiceMailSettings.setEmail(emailValue);
                                EmailNotificationActivity.this.userBean.setEmail(emailValue);
                                EmailNotificationActivity.this.email = emailValue;
                                if (option == 1) {
                                    EmailNotificationActivity.this.voiceMailSettings.setVsms_enabled(true);
                                } else if (option == 2) {
                                    EmailNotificationActivity.this.voiceMailSettings.setMc_enabled(true);
                                }

                                // Voicemail auto is recorded as true only when the address belongs
                                // to a device account.
                                Engine.getInstance().getConfigurationReader().setVoicemailAuto(Common.isDeviceAccountEmail(emailValue));
                                EmailNotificationActivity.this.openAboutApp();
                                // Reloading right after saving rebuilds voiceMailSettings from the
                                // JSON that openAboutApp just stored.
                                EmailNotificationActivity.this.loadVoicemailSettings();
                            }
                        } else {
                            // An invalid address keeps the dialog open with a toast. A valid
                            // address equal to the bean's, while the settings already hold one,
                            // just closes the dialog with no change.
                            if (!Common.isValidEmail(emailValue)) {
                                EmailNotificationActivity.this.showToast(EmailNotificationActivity.this.getResources().getString(R.string.plz_enter_valid_email), 49, false, 0);
                                return;
                            }

                            EmailNotificationActivity.this.emailDialog.dismiss();
                        }
                    }

                    // Every path that did not return redraws, which also puts switches back in
                    // line with the settings.
                    EmailNotificationActivity.this.showEmailState();
                }
            });
        }
    }

    @Override
    protected void initData(Bundle intent) {
        // Every method that reads userBean depends on these values being set here.
        this.userSession = Engine.getInstance().getSettingsModel().getCurrentUser();
        this.userBean = (UserBean) this.userSession.baseBean;
    }

    
    /**
     * With a title, the positive button reads the activate label and opens PhoneListActivity with
     * the FromEmailNotif extra, and a cancel button is added. Without a title there is only OK.
     */
    private void showAlertDialog(String message, String title) {

        AlertDialog.Builder builder = this.createAlertBuilder();
        String positiveLabel = this.getString(R.string.dialog_ok_button);
        builder.setCancelable(true);
        if (title != null) {
            builder.setTitle(title);
            positiveLabel = this.getString(R.string.string_activate_small);
            builder.setNegativeButton(this.getString(R.string.cancel_small), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both buttons reattach the checked listener to both switches before closing.
                    EmailNotificationActivity.this.voicemailSwitch.setOnCheckedChangeListener(EmailNotificationActivity.this.checkedChangeListener);
                    EmailNotificationActivity.this.missedCallSwitch.setOnCheckedChangeListener(EmailNotificationActivity.this.checkedChangeListener);
                    dialog.cancel();
                }
            });
        }

        final String buttonLabel = positiveLabel;
        builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button's action is chosen by comparing its label with the activate string.
                if (buttonLabel.equals(EmailNotificationActivity.this.getString(R.string.string_activate_small))) {
                    Intent intent = new Intent(EmailNotificationActivity.this.getApplicationContext(), PhoneListActivity.class);
                    intent.putExtra("FromEmailNotif", true);
                    EmailNotificationActivity.this.startActivity(intent);
                }

                EmailNotificationActivity.this.voicemailSwitch.setOnCheckedChangeListener(EmailNotificationActivity.this.checkedChangeListener);
                EmailNotificationActivity.this.missedCallSwitch.setOnCheckedChangeListener(EmailNotificationActivity.this.checkedChangeListener);
                dialog.cancel();
            }
        });
        builder.setMessage(message);
        final AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(1);
        dialog.show();
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        // The user key is read first because loadVoicemailSettings passes it to
        // Common.isSupported.
        this.currentUserKey = Engine.getInstance().getConfigurationReader().getCurrentUserKey();
        this.setContentView(R.layout.email_notifications);
        // Views are bound, then listeners attached, then the state drawn. That order matters
        // because the later steps use fields set by the earlier ones.
        this.connectToMqtt();
        this.buildClickListener();
        this.showEmailState();
    }

    @Override
    public void handleEvent(Message message) {
        // Only these message codes reload the settings. Any other message is ignored.
        switch (message.what) {
            case 23:
            case 59:
            case 77:
                this.loadVoicemailSettings();
                break;
        }

    }

    
}
