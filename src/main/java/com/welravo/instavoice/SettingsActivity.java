/*
 * Drives a settings screen whose rows toggle voicemail, location sharing, vobolo, fb and tw
 * connection and posting, and the maximum recording time, and which also opens help, feedback,
 * password, sign-out and external pages. setupViews builds the two listeners first, then binds the
 * views, attaches the listeners and fills the option lists. A single click listener serves the
 * rows and picks its action from the tapped view's id. Toggles that change the user settings bean
 * set settingChanged, flip the bean and the row's drawables, then call sendChangedSettings, which
 * saves the bean through the settings model and clears the flag. rateUs redraws the rows from the
 * bean and the configuration reader, and runs after refreshScreen or an accepted handleEvent reply
 * replaces the bean.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.adapter.SettingsListAdapter;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PermissionUtil;

import java.util.ArrayList;

/**
 * Settings screen. Changes are held in userSettings and passed to the user manager through
 * sendChangedSettings, only while settingChanged is set. Toggle rows show their state by on_button or
 * off_button backgrounds, and some also keep it in a "y" or "n" tag.
 */
public class SettingsActivity extends BaseActivity {
    /**
     * Bound to the settings_btn_instavoice_btn view and given the shared click listener;
     * showRecordTimeList tags it cross and hides it, and the item listener hides it again.
     */
    private Button signOutButtonUnused = null;
    private Button signOutButton = null;
    private LinearLayout leftButtonLayout = null;
    private ImageView leftArrowImage = null;
    private TextView appVersionText = null;
    /**
     * Built in buildClickListener and attached in bindToggleViews; the same instance serves every
     * wired view and chooses its action from the view id.
     */
    private View.OnClickListener clickListener = null;
    private TextView passModeText = null;
    /**
     * Passed to the logger in setupViews before any logging from this screen.
     */
    private String logTag = "SettingsActivitye";
    private ImageView rightMarkImage = null;
    private LinearLayout rightMarkLayout = null;
    private LinearLayout contactUploadLayout = null;
    /**
     * Pending-change flag: click handlers set it, and sendChangedSettings saves the bean only
     * while it is true, then clears it. A true value left behind by an early return is carried
     * into the next save.
     */
    private boolean settingChanged = false;
    /**
     * Its visibility gates most taps: the change-password, post, friend, record-time and voicemail
     * handlers act only while it is GONE.
     */
    private FrameLayout progressFrame = null;
    private Button cancelButton = null;
    private Button saveButton = null;
    private LinearLayout changePassLayout = null;
    private LinearLayout postFbLayout = null;
    private LinearLayout postTwLayout = null;
    private TextView postFbOnText = null;
    private TextView postFbOffText = null;
    private TextView postTwOnText = null;
    private TextView postTwOffText = null;
    private LinearLayout voboloFbConnectLayout = null;
    private LinearLayout voboloTwConnectLayout = null;
    private LinearLayout fbFriendLayout = null;
    private LinearLayout twFriendLayout = null;
    private TextView shareLocOnText= null;
    private TextView voboloOnText= null;
    private TextView voboloOffText= null;
    private TextView shareLocOffText= null;
    private LinearLayout ivHelpLayout = null;
    private LinearLayout ivFeedbackLayout = null;
    private LinearLayout guidedTourLayout = null;
    private LinearLayout privacyLayout = null;
    private RelativeLayout headerLayout = null;
    private TextView fbConnectText = null;
    private TextView twConnectText = null;
    /**
     * Empty until the record-time row is tapped, then RECORDTIME; the item listener stores a
     * choice only when this matches, compared without case. Nothing here resets it.
     */
    private String selectedListType = "";
    /**
     * Filled by fillStorageOptions with one or two entries depending on the permission check in
     * the configuration reader.
     */
    private ArrayList<String> storageOptions = null;
    /**
     * The three labels shown in the record-time list; a list item's position indexes this list, so
     * position 0 picks 30 sec.
     */
    private ArrayList<String> recordTimeOptions = null;
    private TextView voicemailOnText = null;
    private TextView voicemailOffText = null;
    private LinearLayout voicemailToggle = null;
    private TextView recordTimeText = null;
    private AdapterView.OnItemClickListener itemClickListener = null;
    private ListView recordTimeListView = null;
    private LinearLayout scrollLayout = null;
    private LinearLayout recordTimeLayout = null;
    private LinearLayout termsLayout = null;
    /**
     * Bean edited by the toggles and sent by sendChangedSettings. bindToggleViews gives it a blank
     * instance; refreshScreen and accepted handleEvent replies replace it from getUserSettings2.
     */
    private UserSettingsBean userSettings= null;
    private TextView titleText = null;
    /**
     * Rebuilt from recordTimeOptions and the current bean each time the record-time row is opened.
     */
    private SettingsListAdapter recordTimeAdapter = null;
    private LinearLayout shareLocLayout = null;
    private LinearLayout voboloLayout = null;
    private LinearLayout faqLayout = null;

    /**
     * Called by onBackPressed; it only hands off to openHome.
     */
    private void openHomeScreen() {
        openHome();
    }

    /**
     * Flips location sharing using the configuration reader as the source of state, not a view
     * tag. It does not touch userSettings or settingChanged, so no saveUserSettings call follows.
     */
    private void toggleShareLocation()
    {
        if(Engine.getInstance().getConfigurationReader().isShareLocationEnabled()){
            Engine.getInstance().getConfigurationReader().setShareLocationEnabled(false);
            // Disabling also calls clearLocationData on the configuration reader; the enable path
            // has no matching step.
            Engine.getInstance().getConfigurationReader().clearLocationData();
            shareLocLayout.setBackgroundResource(R.drawable.off_button);
            shareLocOnText.setVisibility(View.GONE);
            shareLocOffText.setVisibility(View.VISIBLE);
        }
        else
        {
            // The permission check runs before any state change, so without the location
            // permissions the toggle stays off, its drawables are untouched and only the required
            // permissions are logged.
            if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), PermissionUtil.locationPermissions)) {
                Common.logRequiredPermissions(PermissionUtil.locationPermissions);
                return;
            }
            Engine.getInstance().getConfigurationReader().setShareLocationEnabled(true);
            // After the flag is set, the engine receives an event with the codes 1 and 111 and a
            // null payload; the row is redrawn only afterwards.
            Engine.getInstance().addEngineEvent(1, 111, null);
            shareLocLayout.setBackgroundResource(R.drawable.on_button);
            shareLocOnText.setVisibility(View.VISIBLE);
            shareLocOffText.setVisibility(View.GONE);
        }
    }

    private void toggleVoicemail() {

        // The tag "y" or "n" holds the toggle's state, compared without case. bindToggleViews
        // and rateUs always set one of them, so the cast is never null after setup. Any other tag
        // leaves both the view and the bean unchanged.
        if (((String) voicemailToggle.getTag()).equalsIgnoreCase("n")) {
            // Example: with tag n, a tap sets tag y, shows the on drawable and text, and makes
            // vsms_allowed true; the caller then saves.
            voicemailToggle.setBackgroundResource(R.drawable.on_button);
            voicemailOffText.setVisibility(View.GONE);
            voicemailOnText.setVisibility(View.VISIBLE);
            voicemailToggle.setTag("y");
            userSettings.setVsms_allowed(true);
        } else if (((String) voicemailToggle.getTag()).equalsIgnoreCase("y")) {
            voicemailToggle.setBackgroundResource(R.drawable.off_button);
            voicemailOffText.setVisibility(View.VISIBLE);
            voicemailOnText.setVisibility(View.GONE);
            voicemailToggle.setTag("n");
            userSettings.setVsms_allowed(false);
        }
    }

    /**
     * Looks up a set of labels and buttons into locals; it runs after bindToggleViews in
     * setupViews, once the content view is set. titleText receives the same view bindToggleViews
     * already stored.
     */
    private void bindViews() {
        Engine.getInstance().getConfigurationReader();
        titleText = findViewById(R.id.settings_tv_settings_title);
        TextView ivHelpText = findViewById(R.id.settings_tv_iv_help);
        TextView ivFaqText = findViewById(R.id.settings_tv_iv_faq);
        TextView appVersionLabel = findViewById(R.id.settings_tv_appversion);
        TextView ivFeedbackText = findViewById(R.id.settings_tv_iv_feedback);
        TextView guidedTourText = findViewById(R.id.settings_tv_iv_guided_tour);
        TextView mobileOpSettingsText = findViewById(R.id.settings_tv_mobile_op_settings);
        TextView enableVoicemailText = findViewById(R.id.settings_tv_enable_voicemail);
        TextView instavoiceAccountText = findViewById(R.id.settings_tv_instavoice_accnt);
        TextView changePassText = findViewById(R.id.settings_tv_change_pass);
        TextView recordingTimeText = findViewById(R.id.settings_tv_recording_time);
        TextView voboloSettingsText = findViewById(R.id.settings_tv_vobolo_settings);
        TextView fbAccountSettingText = findViewById(R.id.settings_fb_account_setting_tv);
        TextView postVoboloFacebookText = findViewById(R.id.settings_tv_post_vobolo_facebook);
        TextView twitterFriendSettingsText =findViewById(R.id.settings_tv_twitter_friend_settings);
        TextView voiceSmsSettingsText = findViewById(R.id.settings_tv_voice_sms_settings);
        TextView settingChangedText = findViewById(R.id.settings_setting_changed);
        TextView askPermissionText = findViewById(R.id.settings_ask_permission);
        Button cancelBtn= findViewById(R.id.settings_cancel_btn);
        Button saveBtn = findViewById(R.id.settings_save_btn);
    }

    /**
     * Looks up this app's own package info with no flags and returns its versionName; a
     * NameNotFoundException yields an empty string instead of propagating.
     */
    private String appVersionName() {
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        return packageInfo.versionName;
    }

    /**
     * Builds the one click listener shared by every row. bindToggleViews attaches it, so it
     * must exist before that method runs.
     */
    private void buildClickListener() {
        // Stored in a field so bindToggleViews can attach this one instance to each view it wires.
        clickListener = new View.OnClickListener() {
            public void onClick(View view) {
                int id = view.getId();
                // Views wired to this listener whose id has no case here, such as the guided tour,
                // cancel and save views, fall through the switch without effect.
                switch(id) {
                    // Contact upload is only switched on here, followed by an engine event with
                    // the codes 1 and 50; the row gets no redraw and settingChanged is untouched.
                    case R.id.settings_ll_contact_upload_on_off:

                        Engine.getInstance().getConfigurationReader().setContactUploadEnabled(true);
                        Engine.getInstance().addEngineEvent(1, 50, null);
                        break;
                    case R.id.settings_change_signout_btn:
                        // setCancelable(false) below means the dialog closes only through one of
                        // its two buttons.
                        AlertDialog.Builder singOutBuilder = createAlertBuilder();
                        singOutBuilder
                                .setTitle(R.string.sign_out_confirmation);
                        // The handler passed to setPositiveButton is empty, so that button only
                        // dismisses; sign-out runs from the setNegativeButton handler, whose label
                        // is dialog_positive_button.
                        singOutBuilder
                                .setMessage(R.string.settings_signout_des)
                                .setCancelable(false)
                                .setPositiveButton(R.string.dialog_negative_button,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        }).setNegativeButton(R.string.dialog_positive_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The session is cleared and login status set to -1 before
                                        // signOutUser2 runs. The progress shown afterwards stays
                                        // up until handleEvent receives event 17, which dismisses
                                        // it and opens screen 15.
                                        Engine.getInstance().getConfigurationReader().clearUserSession();
                                        Engine.getInstance().getConfigurationReader().setLoginStatus(-1);
                                        Engine.getInstance().signOutUser();
                                        showProgress(getResources().getString(R.string.settings_dialog_signout));
                                    }
                                });
                        AlertDialog alertsignOutDialog = singOutBuilder.create();
                        alertsignOutDialog.show();
                        break;
                    case R.id.settings_ll_share_loc_on_off:
                        toggleShareLocation();
                        break;
                    case R.id.settings_ll_vobolo_on_off:
                        // The flag is set before toggleVobolo so the bean's new vb_enable value is
                        // saved by the sendChangedSettings call that follows.
                        settingChanged = true;
                       toggleVobolo();
                        sendChangedSettings();
                        break;
                    case R.id.settings_ll_left_btn:
                        // Acts only while the record-time list is open; with the back tag set by
                        // bindToggleViews the tap does nothing. Putting the constant first keeps
                        // the comparison working on a null tag.
                        if ("cross".equals(leftButtonLayout.getTag())) {
                            // Restores the settings view the way the item listener does, but
                            // stores no choice and sends nothing, so the settingChanged set on
                            // opening the list stays true.
                            recordTimeListView.setVisibility(View.GONE);
                            scrollLayout.setVisibility(View.VISIBLE);
                            leftButtonLayout.setTag("back");
                            headerLayout.setBackgroundResource(R.drawable.grey_bar);
                            titleText.setTextColor(getResources().getColor(R.color.title_name));
                            leftArrowImage.setBackgroundResource(R.drawable.left_arrow);
                            leftButtonLayout.setPadding(0, 0, 0, 0);
                            rightMarkImage.setVisibility(View.VISIBLE);
                            titleText.setText(getString(R.string.settings_title));
                        }
                        break;
                    case R.id.settings_ll_right_mark:
                    case R.id.settings_btn_right_mark:
                        // Both the right-mark layout and its image lead here. The last argument 6
                        // equals the uiType set in initData.
                        Engine.getInstance().getUiStateMachine().nextState2(SettingsActivity.this, 7, true, 6);
                        break;
                    case R.id.settings_ll_change_pass:
                        // Taps on guarded rows are ignored while progressFrame is visible.
                        // bindToggleViews starts it GONE.
                        if (progressFrame.getVisibility() == View.GONE) {
                            // Offline, a toast with the network status text appears at the top and
                            // the handler returns before navigating.
                            if (!Common.isDeviceOnline(getApplicationContext())) {
                                showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP, false, 0);
                                return;
                            }

                            Engine.getInstance().getUiStateMachine().nextState2(SettingsActivity.this, 26, false, 6);
                        }
                        break;
                    case R.id.settings_ll_post_vobolo_fb_on_off:
                        // The network is checked before the progressFrame guard, so an offline tap
                        // toasts even while progress is showing.
                        if (!Common.isDeviceOnline(getApplicationContext())) {
                            showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP, false, 0);
                            return;
                        }
                        // The network is checked first, so an offline tap shows the toast even
                        // when fb is not connected. The toggle works only while fb is connected.
                        // settingChanged is set before the toggle so sendChangedSettings sends the new
                        // state.
                        if (progressFrame.getVisibility() == View.GONE && userSettings.isFb_connected()) {
                            settingChanged = true;
                            // postVoboloToFb flips the fb post flag from the bean's current value,
                            // and the save runs right after.
                            postVoboloToFb();
                            sendChangedSettings();
                        }
                        break;
                    case R.id.settings_ll_post_vobolo_tw_on_off:
                        if (!Common.isDeviceOnline(getApplicationContext())) {
                            showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP, false, 0);
                            return;
                        }
                        // Same rule as the fb post row, applied to tw: online, no progress showing
                        // and tw connected. openHowToDeactivate flips tw_post_enabled.
                        if (progressFrame.getVisibility() == View.GONE && userSettings.isTw_connected()) {
                            settingChanged = true;
                            openHowToDeactivate();
                            sendChangedSettings();
                        }
                        break;
                    case R.id.settings_ll_fb_friend_on_off:
                        if (progressFrame.getVisibility() == View.GONE) {
                            // settingChanged is set before the network check and before the
                            // dialog. When this branch returns early, or only opens the dialog,
                            // the flag stays true and is sent along with the next sendChangedSettings
                            // call from any other toggle.
                            settingChanged = true;
                            if (userSettings != null) {
                                if (!Common.isDeviceOnline(getApplicationContext())) {
                                    showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP, false, 0);
                                    return;
                                }
                                if (!userSettings.isFb_connected()) {
                                    // Not connected: a confirmation dialog offers to connect. As
                                    // in the sign-out dialog, the setPositiveButton handler is
                                    // empty and the setNegativeButton handler does the work.
                                    AlertDialog.Builder facebookFriendBuilder = createAlertBuilder();
                                    facebookFriendBuilder
                                            .setTitle(R.string.facebook_confirmation);
                                    facebookFriendBuilder
                                            .setMessage(R.string.facebook_confirmation_des)
                                            .setCancelable(false)
                                            .setPositiveButton(R.string.dialog_negative_button,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {

                                                        }
                                                    }).setNegativeButton(R.string.dialog_positive_button,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Social login type 21 is recorded on the settings
                                                    // model before the state machine moves to 21.
                                                    Engine.getInstance().getSettingsModel().setSocialLoginType(21);
                                                    Engine.getInstance().getUiStateMachine().nextState2(SettingsActivity.this, 21, false, 6);
                                                }
                                            });
                                    AlertDialog alertFacebookDialog = facebookFriendBuilder.create();
                                    alertFacebookDialog.show();

                                } else {
                                    ServerResult serverResult = null;
                                    // The disconnect request hands its result straight back to
                                    // this handler, which branches on the response code at once.
                                    serverResult = Engine.getInstance().getSettingsModel().requestDisconnect("fb");
                                    if (serverResult != null) {
                                        int responseCode = serverResult.responseCode;
                                        // Only code 101 shows the progress and leaves the redraw
                                        // to a later handleEvent reply. Any other code goes to
                                        // checkResponse, and a null result does nothing at all.
                                        if (responseCode == 101)
                                            showProgress(getResources().getString(R.string.settings_disconnect_fb));
                                        else
                                            checkResponse(responseCode);
                                    }
                                }
                            }
                        }

                        break;
                    case R.id.settings_ll_tw_friend_on_off:
                        if (progressFrame.getVisibility() == View.GONE) {
                            // Same flow as the fb friend row, but a tw account that is not
                            // connected goes straight to the connect flow without a dialog.
                            settingChanged = true;
                            if (userSettings != null) {
                                if (!Common.isDeviceOnline(getApplicationContext())) {
                                    showToast(Common.getNetworkStatusText(getApplicationContext()), Gravity.TOP, false, 0);
                                    return;
                                }
                                if (!userSettings.isTw_connected()) {
                                    // Login type 22 is stored first, then the state machine moves
                                    // to 22.
                                    Engine.getInstance().getSettingsModel().setSocialLoginType(22);

                                    Engine.getInstance().getUiStateMachine().nextState2(SettingsActivity.this, 22, false, 6);
                                } else {
                                    ServerResult serverResult = null;
                                    // Disconnecting tw follows the fb rule: 101 shows progress,
                                    // other codes go to checkResponse, and a null result is
                                    // ignored.
                                    serverResult = Engine.getInstance().getSettingsModel().requestDisconnect("tw");
                                    if (serverResult != null) {
                                        int responseCode = serverResult.responseCode;
                                        if (responseCode == 101)
                                            showProgress(getResources().getString(R.string.settings_disconnect_tw));
                                        else
                                            checkResponse(responseCode);
                                    }
                                }
                            }
                        }
                        break;
                    case R.id.settings_ll_max_recrd_time_select:
                        if (progressFrame.getVisibility() == View.GONE) {
                            settingChanged = true;
                            selectedListType = "RECORDTIME";
                            // A new adapter is built on each open from the current options and
                            // bean. settingChanged is set before any choice is made, and the send
                            // happens later in the item click through sendChangedSettings.
                            recordTimeAdapter = new SettingsListAdapter(getApplicationContext(),
                                    recordTimeOptions, userSettings);
                            // The adapter is set before showRecordTimeList, so the list already
                            // has its rows when it becomes visible.
                            recordTimeListView.setAdapter(recordTimeAdapter);
                            showRecordTimeList();
                            titleText.setText(getString(R.string.recording_time));
                        }
                        break;
                    case R.id.settings_ll_iv_help:
                        // Help and feedback pass a category label and the bean to
                        // openSupportCategory, then move to state 28 with 19 or 17 as the last
                        // argument. Neither checks the network or progressFrame.
                        openSupportCategory("IVSupport", userSettings);
                        Engine.getInstance().getUiStateMachine().nextState2(SettingsActivity.this, 28, true, 19);
                        break;
                    case R.id.settings_ll_iv_faq:
                        // The FAQ, terms and privacy rows each open a web page through an
                        // ACTION_VIEW intent handled by another app. uri and intent are declared
                        // in this case; the switch body is one scope, so the later cases only
                        // reassign them.
                        Uri uri = Uri.parse("https://messenger.example/faqs");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        break;
                    case R.id.settings_ll_iv_feedback:
                        openSupportCategory("IVFeedback", userSettings);
                        Engine.getInstance().getUiStateMachine().nextState2(SettingsActivity.this, 28, true, 17);
                        break;
                    case R.id.settings_ll_connect_terms_and_conditions:
                        uri = Uri.parse("https://messenger.example/terms");
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        break;
                    case R.id.settings_ll_connect_privacy_and_policy:
                        uri = Uri.parse("https://messenger.example/privacy");
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        break;
                    case R.id.settings_ll_enbl_voicemail_on_off:
                        if (progressFrame.getVisibility() == View.GONE) {
                            // Voicemail follows the set-flag, flip, send order; toggleVoicemail
                            // writes vsms_allowed into the bean before the save.
                            settingChanged = true;
                            toggleVoicemail();
                            sendChangedSettings();
                        }
                }
            }
        };
    }

    /**
     * Builds the record-time list item listener, which bindToggleViews attaches to the list.
     */
    private void buildRecordTimeListener() {

        // Runs for taps on the record-time list; position indexes recordTimeOptions, the same list
        // the adapter was built from.
        itemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedListType.equalsIgnoreCase("RECORDTIME")) {
                    // Only these three strings are echoed. Anything else shows the two_min string,
                    // yet the raw option is still stored in the bean. The options come from
                    // fillStorageOptions, so the strings there, here and in rateUs must stay identical.
                    if (recordTimeOptions.get(position).equalsIgnoreCase("30 sec") ||
                            recordTimeOptions.get(position).equalsIgnoreCase("1 Min") ||
                            recordTimeOptions.get(position).equalsIgnoreCase("2 Min")) {
                        recordTimeText.setText(recordTimeOptions.get(position));
                    } else {
                        recordTimeText.setText(getResources().getString(R.string.two_min));
                    }
                    // Example: tapping position 1 shows 1 Min, stores 1 Min in the bean and, with
                    // settingChanged still true from opening the list, saves it and clears the
                    // flag.
                    userSettings.setRecordTime(recordTimeOptions.get(position));
                    sendChangedSettings();
                }
                // Return from the record time list to the settings screen
                recordTimeListView.setVisibility(View.GONE);
                scrollLayout.setVisibility(View.VISIBLE);
                leftButtonLayout.setTag("back");
                headerLayout.setBackgroundResource(R.drawable.grey_bar);
                titleText.setTextColor(getResources().getColor(R.color.title_name));
                leftArrowImage.setBackgroundResource(R.drawable.left_arrow);
                leftButtonLayout.setPadding(0, 0, 0, 0);
                // The item listener hides signOutButtonUnused here; the cross path in the click
                // listener leaves it as it is.
                signOutButtonUnused.setVisibility(View.INVISIBLE);
                rightMarkImage.setVisibility(View.VISIBLE);
                titleText.setText(getString(R.string.settings_title));
            }
        };
    }

    /**
     * Binds the screen's views and attaches clickListener and itemClickListener, so
     * buildClickListener and buildRecordTimeListener must have run first. It also sets start
     * values: tags, the hidden progress frame and list, a blank bean, the default record time and
     * the version text.
     */
    private void bindToggleViews() {
        headerLayout = findViewById(R.id.settings_rl_header);
        voboloLayout=findViewById(R.id.settings_ll_vobolo_on_off);
        shareLocLayout=findViewById(R.id.settings_ll_share_loc_on_off);
        voboloOnText = findViewById(R.id.settings_tv_vobolo_on);
        voboloOffText=findViewById(R.id.settings_tv_vobolo_off);
        appVersionText = findViewById(R.id.settings_tv_app_version);
        TextView appVersionLabel = findViewById(R.id.settings_tv_appversion);
        voboloFbConnectLayout=findViewById(R.id.settings_ll_connect_vobolo_fb);
        voboloTwConnectLayout=findViewById(R.id.settings_ll_connect_vobolo_tw_vbpost);
        signOutButtonUnused = findViewById(R.id.settings_btn_instavoice_btn);
        // Starts tagged back; showRecordTimeList later changes it to cross.
        signOutButtonUnused.setTag("back");
        signOutButtonUnused.setOnClickListener(clickListener);
        leftButtonLayout = findViewById(R.id.settings_ll_left_btn);
        leftButtonLayout.setOnClickListener(clickListener);
        // back is the idle tag; the left-button handler acts only on cross.
        leftButtonLayout.setTag("back");
        signOutButton = findViewById(R.id.settings_change_signout_btn);
        signOutButton.setOnClickListener(clickListener);
        leftArrowImage = findViewById(R.id.settings_iv_leftarrow);
        rightMarkImage = findViewById(R.id.settings_btn_right_mark);
        rightMarkImage.setOnClickListener(clickListener);
        rightMarkLayout = findViewById(R.id.settings_ll_right_mark);
        rightMarkLayout.setOnClickListener(clickListener);
        passModeText = findViewById(R.id.settings_tv_change_pass_mode);
        // The password mode text is set once here from the configuration reader; rateUs does not
        // refresh it.
        passModeText.setText(Common.formatPasswordMode(Engine.getInstance().getConfigurationReader().getPasswordMode()));
        progressFrame = findViewById(R.id.settings_frame);
        progressFrame.setVisibility(View.GONE);
        cancelButton = findViewById(R.id.settings_cancel_btn);
        cancelButton.setOnClickListener(clickListener);
        saveButton = findViewById(R.id.settings_save_btn);
        saveButton.setOnClickListener(clickListener);
        changePassLayout = findViewById(R.id.settings_ll_change_pass);
        changePassLayout.setOnClickListener(clickListener);
        postFbLayout = findViewById(R.id.settings_ll_post_vobolo_fb_on_off);
        postFbLayout.setOnClickListener(clickListener);
        postTwLayout = findViewById(R.id.settings_ll_post_vobolo_tw_on_off);
        postTwLayout.setOnClickListener(clickListener);
        postFbOnText = findViewById(R.id.settings_tv_post_vobolo_fb_on);
        postFbOffText = findViewById(R.id.settings_tv_post_vobolo_fb_off);
        postTwOnText = findViewById(R.id.settings_tv_post_vobolo_tw_on);
        postTwOffText = findViewById(R.id.settings_tv_post_vobolo_tw_off);
        shareLocOnText= findViewById(R.id.settings_tv_share_loc_on);
        shareLocOffText= findViewById(R.id.settings_tv_share_loc_off);
        fbFriendLayout = findViewById(R.id.settings_ll_fb_friend_on_off);
        shareLocLayout.setOnClickListener(clickListener);
        voboloLayout.setOnClickListener(clickListener);
        fbFriendLayout.setOnClickListener(clickListener);
        // Both friend rows start tagged connect. The click handlers choose connect or disconnect
        // from the bean flags, not from these tags.
        fbFriendLayout.setTag("connect");
        twFriendLayout = findViewById(R.id.settings_ll_tw_friend_on_off);
        twFriendLayout.setOnClickListener(clickListener);
        twFriendLayout.setTag("connect");
        ivHelpLayout = findViewById(R.id.settings_ll_iv_help);
        ivHelpLayout.setOnClickListener(clickListener);
        ivFeedbackLayout = findViewById(R.id.settings_ll_iv_feedback);
        guidedTourLayout = findViewById(R.id.settings_ll_iv_guided_tour);
        ivFeedbackLayout.setOnClickListener(clickListener);
        guidedTourLayout.setOnClickListener(clickListener);
        termsLayout = findViewById(R.id.settings_ll_connect_terms_and_conditions);
        termsLayout.setOnClickListener(clickListener);
        privacyLayout = findViewById(R.id.settings_ll_connect_privacy_and_policy);
        privacyLayout.setOnClickListener(clickListener);
        fbConnectText = findViewById(R.id.settings_tv_fb_connect);
        twConnectText = findViewById(R.id.settings_tv_tw_friend_connect);
        recordTimeListView = findViewById(R.id.settings_listview);
        recordTimeListView.setOnItemClickListener(itemClickListener);
        // The list starts hidden; showRecordTimeList and the item listener swap it with
        // scrollLayout.
        recordTimeListView.setVisibility(View.GONE);
        scrollLayout = findViewById(R.id.settings_ll_scroll);
        // A blank bean stands until refreshScreen or a handleEvent reply loads one from
        // getUserSettings2. Toggles used before that act on the blank bean.
        userSettings=new UserSettingsBean();
        recordTimeLayout = findViewById(R.id.settings_ll_max_recrd_time_select);
        recordTimeLayout.setOnClickListener(clickListener);
        recordTimeText = findViewById(R.id.settings_tv_recrd_time_select);
        // Default shown until rateUs finds a nonempty record time in the bean.
        recordTimeText.setText("2 Min");
        voicemailOnText = findViewById(R.id.settings_tv_enbl_voicemail_on);
        voicemailOffText = findViewById(R.id.settings_tv_enbl_voicemail_off);
        voicemailToggle = findViewById(R.id.settings_ll_enbl_voicemail_on_off);
        voicemailToggle.setOnClickListener(clickListener);
        // Starts as "n" so toggleVoicemail always finds a known tag. rateUs overwrites it from the
        // bean.
        voicemailToggle.setTag("n");
        titleText = findViewById(R.id.settings_tv_settings_title);
        faqLayout = findViewById(R.id.settings_ll_iv_faq);
        faqLayout.setOnClickListener(clickListener);


        // Shows appVersionName, or empty text when the package lookup fails.
        appVersionText.setText(appVersionName());
        TextView tAndCText=findViewById(R.id.settings_tv_t_and_c);
        TextView privacyPolicyText=findViewById(R.id.settings_tv_privacy_policy);

        contactUploadLayout = findViewById(R.id.settings_ll_contact_upload_on_off);
        contactUploadLayout.setOnClickListener(clickListener);
    }

    /**
     * storageOptions gets Device Cache and SD Card when isNeedToReqPermission is true, and only
     * Device Cache otherwise.
     */
    private void fillStorageOptions() {
        storageOptions = new ArrayList<>();
        if(Engine.getInstance().getConfigurationReader().isNeedToReqPermission())
        {
            storageOptions.add("Device Cache");
            storageOptions.add("SD Card");
        }
        else
        {
            storageOptions.add("Device Cache");
        }
        recordTimeOptions = new ArrayList<>();
        // These labels must match the literals checked in buildRecordTimeListener and rateUs. Any other label
        // would be stored but shown as a fallback string.
        recordTimeOptions.add("30 sec");
        recordTimeOptions.add("1 Min");
        recordTimeOptions.add("2 Min");
    }


    private void showRecordTimeList() {
        // The tags switch to "cross" while the list is open. buildRecordTimeListener sets leftButtonLayout
        // back to "back" when an item is picked. The m010dp dimension is cut to whole pixels by
        // the int cast.
        signOutButtonUnused.setTag("cross");
        leftButtonLayout.setTag("cross");
        signOutButtonUnused.setVisibility(View.INVISIBLE);
        headerLayout.setBackgroundResource(R.drawable.black_bar);
        titleText.setTextColor(getResources().getColor(R.color.white));
        leftArrowImage.setBackgroundResource(R.drawable.inactive_icon);
        leftButtonLayout.setPadding((int) getResources().getDimension(R.dimen.m010dp), 0, 0, 0);
        // The list and the scroll layout swap so that only one is visible; the item listener and
        // the cross tap swap them back.
        recordTimeListView.setVisibility(View.VISIBLE);
        scrollLayout.setVisibility(View.GONE);
        rightMarkImage.setVisibility(View.GONE);
    }

    /**
     * Flips fb posting from the bean's isFb_post_enabled, not from the view tag; the tag written
     * here is read in this file only by these debug logs. The caller sets settingChanged and
     * saves.
     */
    private void postVoboloToFb() {
        if (Engine.DEBUG) {
            WelravoApp.getLogger().debug("postVobolotoFB() : Enter  "
                    + (String) postFbLayout.getTag());
        }

        if (!userSettings.isFb_post_enabled()) {
            if (Engine.DEBUG) {
                WelravoApp.getLogger().debug("postVobolotoFB() : Enter  "
                        + (String) postFbLayout.getTag());
            }
            postFbLayout.setBackgroundResource(R.drawable.on_button);
            postFbOffText.setVisibility(View.GONE);
            postFbOnText.setVisibility(View.VISIBLE);
            postFbLayout.setTag("y");
            userSettings.setFb_post_enabled(true);
        } else {
            if (Engine.DEBUG) {
                WelravoApp.getLogger().debug("postVobolotoFB() : Enter  "
                        + (String) postFbLayout.getTag());
            }
            postFbLayout.setBackgroundResource(R.drawable.off_button);
            postFbOffText.setVisibility(View.VISIBLE);
            postFbOnText.setVisibility(View.GONE);
            postFbLayout.setTag("n");
            userSettings.setFb_post_enabled(false);
        }

    }

    /**
     * Flips tw_post_enabled from the bean and redraws the tw post row the same way postVoboloToFb
     * does for fb; the caller saves.
     */
    private void openHowToDeactivate() {
        if (Engine.DEBUG) {
            WelravoApp.getLogger().debug("postVobolotoTW() : Enter  ");
        }
        if (!userSettings.isTw_post_enabled()) {
            if (Engine.DEBUG) {
                WelravoApp.getLogger().debug("postVobolotoTW() : Enter  "
                        + (String) postTwLayout.getTag());
            }
            postTwLayout.setBackgroundResource(R.drawable.on_button);
            postTwOffText.setVisibility(View.GONE);
            postTwOnText.setVisibility(View.VISIBLE);
            postTwLayout.setTag("y");
            userSettings.setTw_post_enabled(true);
        } else {
            if (Engine.DEBUG) {
                WelravoApp.getLogger().debug("postVobolotoTW() : Enter  "
                        + (String) postTwLayout.getTag());
            }
            postTwLayout.setBackgroundResource(R.drawable.off_button);
            postTwOffText.setVisibility(View.VISIBLE);
            postTwOnText.setVisibility(View.GONE);
            postTwLayout.setTag("n");
            userSettings.setTw_post_enabled(false);
        }
    }

    // Hands the settings on only when a toggle has changed them
    private void sendChangedSettings() {
        // Example: a toggle sets the flag and this call saves and clears it; a second call with no
        // new change does nothing.
        if (settingChanged) {
            // The flag is cleared before the null check, so with a null bean the pending change is
            // dropped rather than kept for later.
            settingChanged = false;
            if (userSettings != null) {
                Engine.getInstance().getSettingsModel().saveUserSettings(
                        userSettings);
            }
        }
    }

    /**
     * Redraws the whole screen from userSettings and the configuration reader.
     */
    private void rateUs() {
        // Rows are drawn from the bean only when it is non-null; with null, only location sharing
        // and vobolo are drawn, from the configuration reader.
        if (userSettings != null) {

            // Each toggle is redrawn from the bean. The voicemail tag written here is the state
            // toggleVoicemail reads on the next tap.
            if (userSettings.isVsms_allowed()) {
                voicemailToggle.setBackgroundResource(R.drawable.on_button);
                voicemailOffText.setVisibility(View.GONE);
                voicemailOnText.setVisibility(View.VISIBLE);
                voicemailToggle.setTag("y");
            } else {
                voicemailToggle.setBackgroundResource(R.drawable.off_button);
                voicemailOffText.setVisibility(View.VISIBLE);
                voicemailOnText.setVisibility(View.GONE);
                voicemailToggle.setTag("n");
            }

            // Connected fb: show the disconnect text on a grey border, gray the post label and
            // draw the post toggle from the bean.
            if (userSettings.isFb_connected()) {
                fbConnectText.setVisibility(View.VISIBLE);
                fbConnectText.setText(R.string.fb_tw_disconnect);
                fbFriendLayout.setBackgroundResource(R.drawable.roundborder_grey);

                // Looks up the fb post label, which is grayed while fb is connected and made light
                // gray otherwise.
                TextView twPostText =findViewById(R.id.settings_tv_post_vobolo_facebook);
                twPostText.setTextColor(getResources().getColor(R.color.gray));
                if (userSettings.isFb_post_enabled()) {
                    postFbLayout.setBackgroundResource(R.drawable.on_button);
                    postFbOffText.setVisibility(View.GONE);
                    postFbOnText.setVisibility(View.VISIBLE);
                } else {
                    postFbLayout.setBackgroundResource(R.drawable.off_button);
                    postFbOffText.setVisibility(View.VISIBLE);
                    postFbOnText.setVisibility(View.GONE);
                }
                // Copies vb_enable into the configuration reader; the same copy runs again below
                // for any non-null bean.
                Engine.getInstance().getConfigurationReader().setVoboloEnabled(userSettings.isVb_enable());

            } else {
                TextView twPostText =findViewById(R.id.settings_tv_post_vobolo_facebook);
                twPostText.setTextColor(getResources().getColor(R.color.lightgray));

                // Not connected: the connect text is cleared, the connect drawable shown, the post
                // toggle forced off and the row tagged connect again.
                fbConnectText.setText("");
                fbFriendLayout.setBackgroundResource(R.drawable.facebook_connect_settings);

                 postFbLayout.setBackgroundResource(R.drawable.off_button);
                fbFriendLayout.setTag("connect");
                postFbOnText.setVisibility(View.GONE);
                postFbOffText.setVisibility(View.VISIBLE);
            }

            // Tw follows fb, except that the post row is also tagged y or n and, when not
            // connected, the connect text is hidden instead of cleared.
            if (userSettings.isTw_connected()) {
                twConnectText.setVisibility(View.VISIBLE);
                twConnectText.setText(getString(R.string.fb_tw_disconnect));
                twFriendLayout.setBackgroundResource(R.drawable.roundborder_grey);

                TextView twPostText =findViewById(R.id.settings_tv_post_vobolo_tw);
                twPostText.setTextColor(getResources().getColor(R.color.gray));

                if (userSettings.isTw_post_enabled()) {
                    postTwLayout.setBackgroundResource(R.drawable.on_button);
                    postTwOffText.setVisibility(View.GONE);
                    postTwOnText.setVisibility(View.VISIBLE);

                    twConnectText.setVisibility(View.VISIBLE);
                    postTwLayout.setTag("y");
                } else {
                    postTwLayout.setBackgroundResource(R.drawable.off_button);
                    postTwOffText.setVisibility(View.VISIBLE);
                    postTwOnText.setVisibility(View.GONE);
                    postTwLayout.setTag("n");
                }


            } else {

                TextView twPostText =findViewById(R.id.settings_tv_post_vobolo_tw);
                twPostText.setTextColor(getResources().getColor(R.color.lightgray));
                postTwLayout.setBackgroundResource(R.drawable.off_button);
                postTwOffText.setVisibility(View.VISIBLE);
                postTwOnText.setVisibility(View.GONE);
                twConnectText.setVisibility(View.GONE);

                twFriendLayout.setBackgroundResource(R.drawable.twitter_connect_settings);

            }

            // A null or empty record time leaves the current text, for example the 2 Min default.
            // An unknown value shows record_time_select here, while the item listener falls back
            // to two_min.
            if (!TextUtils.isEmpty(userSettings.getRecordTime())) {

                String maxRecordTime = userSettings.getRecordTime();
                if (maxRecordTime.equalsIgnoreCase("30 sec") ||
                        maxRecordTime.equalsIgnoreCase("1 Min") || maxRecordTime.equalsIgnoreCase("2 Min")) {
                    recordTimeText.setText(maxRecordTime);
                } else {
                    recordTimeText.setText(getResources().getString(R.string.record_time_select));
                }
            }

        } else {
            if(Engine.DEBUG) {
                WelravoApp.getLogger().error("updateScreen() : userSettingBean is null");
            }
        }
        // Location sharing is drawn from the configuration reader, not from the bean.
        if(Engine.getInstance().getConfigurationReader().isShareLocationEnabled()){
            shareLocLayout.setBackgroundResource(R.drawable.on_button);
            shareLocOnText.setVisibility(View.VISIBLE);
            shareLocOffText.setVisibility(View.GONE);
        }
        else
        {
            shareLocLayout.setBackgroundResource(R.drawable.off_button);
            shareLocOnText.setVisibility(View.GONE);
            shareLocOffText.setVisibility(View.VISIBLE);
        }
        // Writing vb_enable first makes the vobolo row follow the bean whenever one exists; with a
        // null bean it follows the stored setting.
        if (userSettings != null) {
            Engine.getInstance().getConfigurationReader().setVoboloEnabled(userSettings.isVb_enable());
        }
        if(Engine.getInstance().getConfigurationReader().isVoboloEnabled()){

            voboloLayout.setBackgroundResource(R.drawable.on_button);
            voboloOnText.setVisibility(View.VISIBLE);
            voboloOffText.setVisibility(View.GONE);
            // Enabled vobolo shows the fb and tw post rows; disabled hides them.
            voboloFbConnectLayout.setVisibility(View.VISIBLE);
            voboloTwConnectLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            voboloLayout.setBackgroundResource(R.drawable.off_button);
            voboloOnText.setVisibility(View.GONE);
            voboloOffText.setVisibility(View.VISIBLE);
            voboloFbConnectLayout.setVisibility(View.GONE);
            voboloTwConnectLayout.setVisibility(View.GONE);
        }
     }

    /**
     * Flips vobolo from the configuration reader's value, writing both the reader and the bean's
     * vb_enable.
     */
    protected void toggleVobolo() {
        if(Engine.getInstance().getConfigurationReader().isVoboloEnabled())
        {
            Engine.getInstance().getConfigurationReader().setVoboloEnabled(false);
            // This bean value is what sendChangedSettings saves after a vobolo row tap.
            userSettings.setVb_enable(false);
            voboloLayout.setBackgroundResource(R.drawable.off_button);
            voboloOnText.setVisibility(View.GONE);
            voboloOffText.setVisibility(View.VISIBLE);
            voboloFbConnectLayout.setVisibility(View.VISIBLE);
            voboloTwConnectLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            Engine.getInstance().getConfigurationReader().setVoboloEnabled(true);
            userSettings.setVb_enable(true);
            voboloLayout.setBackgroundResource(R.drawable.on_button);
            voboloOnText.setVisibility(View.VISIBLE);
            voboloOffText.setVisibility(View.GONE);
            voboloFbConnectLayout.setVisibility(View.GONE);
            voboloTwConnectLayout.setVisibility(View.GONE);
        }
        // rateUs runs last and redraws from the bean, so the row visibility it sets is what
        // remains. Example: enabled, tap, reader and bean become false, the rows are shown here,
        // then rateUs copies false back and hides them.
        rateUs();
    }

    @Override
    public void onBackPressed() {
        // Back never runs the default finish here. It goes through openHomeScreen, which only calls
        // openHome.
        openHomeScreen();
    }

    @Override
    protected void refreshScreen() {
        // Replaces the bean with getUserSettings2 before redrawing; if that returns null, rateUs
        // draws only the rows based on the configuration reader.
        userSettings = getUserSettings2();
        rateUs();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The value 6 is logged in setupViews and matches the last argument of most nextState2
        // calls on this screen.
        uiType = 6;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        // setContentView must come first so findViewById finds the views. buildClickListener
        // and buildRecordTimeListener then build clickListener and itemClickListener, and bindToggleViews
        // attaches them to the views it binds, so swapping these calls would attach null
        // listeners. fillStorageOptions fills recordTimeOptions, which the record-time adapter reads on
        // the first tap.
        setContentView(R.layout.settings);
        // The log tag is set before the debug logging at the end of this method.
        WelravoApp.getLogger().setTag(logTag);
        buildClickListener();
        buildRecordTimeListener();
        bindToggleViews();
        bindViews();
        fillStorageOptions();
        if(Engine.DEBUG) {
            WelravoApp.getLogger().info("onCreate() : UItype= "
                    + uiType);
        }
    }
    @Override
    public void handleEvent(Message message) {
        if(Engine.DEBUG) {
            WelravoApp.getLogger().info("handleEvent() : EventType= "
                    + message.what);
        }
        // Case 17 dismisses any progress shown and opens screen 15. The listed codes reload the
        // bean and redraw only when checkResponse accepts message.arg1. Any other event is
        // ignored.
        switch (message.what) {
            case 17:
                dismissProgress();
                Engine.getInstance().getUiStateMachine().nextState2(SettingsActivity.this, 15, true, 6);
                break;
            // Reload the settings when one of these responses succeeded
            case 21:
            case 32:
            case 33:
            case 59:
            case 71:
            case 74:
            case 75:
            case 77:
            case 99:
            case 100:
            case 101:
            case 102:
                // arg1 carries the response code given to checkResponse; a rejected code leaves
                // the current bean and screen as they are.
                if (checkResponse(message.arg1)) {
				    if(Engine.DEBUG) {
					    WelravoApp.getLogger().debug(
							"handleEvent() : usersetting Bena is not null");
				    }
                    userSettings = getUserSettings2();
                    rateUs();
                }
                break;
        }
    }
}
