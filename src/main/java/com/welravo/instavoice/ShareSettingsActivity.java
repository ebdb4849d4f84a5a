/*
 * Lets the user link or unlink two social accounts, switch auto-posting for each linked one, and
 * switch the vobolo feature, with every change written into the shared UserSettingsBean.
 * setupViews() binds the views and then attaches one click listener, shared by the two account
 * rows and the back button, and one checked-change listener shared by the three switches.
 * refreshScreen() pulls the bean from BaseActivity and redraws through showSocialSwitches().
 * Linking hands off to the engine's UI state machine with a pending event. Unlinking calls
 * requestDisconnect() and shows progress on response 101, and handleEvent() re-reads the bean and
 * redraws once a listed event is accepted.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.utility.Common;

/**
 * Sharing settings screen: connecting and disconnecting Facebook ("fb") and Twitter ("tw"), their
 * auto-post switches, and the vobolo switch. All state lives in userSettings, and showSocialSwitches()
 * redraws every row from it.
 */
public class ShareSettingsActivity extends BaseActivity {

    /**
     * Bound to the same view id as fbConnectLayout, so the row that takes clicks is also the one
     * whose background showSocialSwitches() swaps.
     */
    private LinearLayout fbFriendLayout = null;
    /**
     * Bound to the same view id as twConnectLayout, as with the Facebook pair above.
     */
    private LinearLayout twFriendLayout = null;
    private SwitchCompat voboloSwitch = null;
    private SwitchCompat autoTwSwitch = null;
    private SwitchCompat autoFbSwitch = null;

    private View.OnClickListener clickListener = null;
    private CompoundButton.OnCheckedChangeListener checkedListener = null;

    /**
     * Stays null until refreshScreen() or handleEvent() fetches it. onVoboloToggled() uses it
     * without a check, so it must be loaded before the vobolo switch can fire.
     */
    private UserSettingsBean userSettings = null;

    private TextView fbConnectText = null;
    private LinearLayout fbConnectLayout = null;
    private LinearLayout twConnectLayout = null;
    private TextView twConnectText = null;
    private LinearLayout autoFbVoboloWrapper = null;
    private LinearLayout autoTwVoboloWrapper = null;

    private LinearLayout leftButtonLayout = null;

    private TextView titleText = null;

    @Override
    public void handleEvent(Message msg) {
        if (Engine.DEBUG)
            WelravoApp.getLogger().debug("handleEvent() : EventType= " + msg.what);
        switch (msg.what) {
            // server responses that may change the user settings
            case 21:
            case 23:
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
            case 102: {
                if (checkResponse(msg.arg1)) {
                    // Takes a fresh bean rather than editing the held one, so the redraw below
                    // shows whatever the server response stored.
                    userSettings = BaseActivity.getUserSettings();
                    showSocialSwitches();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        // The layout must be set before bindViews(), which looks up views in it.
        // bindViews() in turn must run before setupListeners(), which attaches listeners to
        // the fields it fills.
        setContentView(R.layout.share_settings);

        bindViews();
        setupListeners();
    }

    /**
     * The two listeners are kept in fields because showSocialSwitches() detaches checkedListener
     * from the auto-post switches and later reattaches that same instance.
     */
    private void setupListeners() {
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId()) {

                    case R.id.setting_ll_fb_friend_on_off:
                        // Clicks do nothing until refreshScreen() or a handled event has loaded
                        // userSettings.
                        if (null != userSettings) {
                            // When offline, only a toast is shown and no dialog opens, for both
                            // linking and unlinking.
                            if (!Common.isDeviceOnline(getApplicationContext())) {
                                showToast(Common.getNetworkStatusText(getApplicationContext()), 48, false, 0);
                            } else {
                                AlertDialog.Builder alertDialogBuilder = createAlertBuilder();
                                // The dialog text depends on the link state at click time, and the
                                // positive button below checks that state again when pressed.
                                if (!userSettings.isFb_connected()) {
                                    alertDialogBuilder.setTitle(R.string.facebook_confirmation);
                                    alertDialogBuilder
                                            .setMessage(R.string.facebook_confirmation_des);
                                } else {
                                    alertDialogBuilder
                                            .setTitle(R.string.facebook_disconnect_confirmation);
                                    alertDialogBuilder
                                            .setMessage(R.string.facebook_disconnect_conf_des);
                                }
                                alertDialogBuilder
                                        .setCancelable(false)
                                        .setNegativeButton(
                                                R.string.dialog_negative_button,
                                                new DialogInterface.OnClickListener() {
                                                    // Does nothing but dismiss. Because
                                                    // setCancelable(false) blocks the back key, the two
                                                    // buttons are the only way out.
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int id) {

                                                    }
                                                })
                                        .setPositiveButton(
                                                R.string.dialog_positive_button,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int id) {

                                                        // The field is read when the button is pressed, so a
                                                        // bean replaced by handleEvent() while the dialog
                                                        // was open decides between linking and unlinking.
                                                        if (!userSettings.isFb_connected()) {
                                                            // Event 21 is stored with the settings model, and
                                                            // the state machine is then asked to move with that
                                                            // same code.
                                                            Engine.getInstance().getSettingsModel()
                                                                    .setPendingEvent(21);
                                                            Engine.getInstance()
                                                                    .getUiStateMachine()
                                                                    .nextState2(
                                                                            ShareSettingsActivity.this,
                                                                            21,
                                                                            false,
                                                                            0x06);

                                                        } else {

                                                            // A null result does nothing at all. Code 101 shows
                                                            // progress until a later event redraws the screen,
                                                            // and any other code goes to checkResponse() without
                                                            // a redraw.
                                                            ServerResult result = Engine.getInstance()
                                                                    .getSettingsModel().requestDisconnect("fb");
                                                            if (result != null) {
                                                                if (result.responseCode == 101) {

                                                                    showProgress(getResources().getString(
                                                                            R.string.settings_disconnect_fb));
                                                                } else {
                                                                    checkResponse(result.responseCode);
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                AlertDialog alertDialog = alertDialogBuilder
                                        .create();

                                if (!alertDialog.isShowing())
                                    alertDialog.show();
                            }
                        }

                        break;

                    case R.id.setting_ll_tw_friend_on_off:
                        if (null != userSettings) {
                            if (!Common.isDeviceOnline(getApplicationContext())) {
                                showToast(Common.getNetworkStatusText(getApplicationContext()), 48, false, 0);
                            } else {
                                // Unlike the Facebook row, linking Twitter goes straight to the
                                // state machine with event 22 and no confirmation; only unlinking
                                // asks first.
                                if (!userSettings.isTw_connected()) {
                                    Engine.getInstance().getSettingsModel()
                                            .setPendingEvent(22);
                                    Engine.getInstance()
                                            .getUiStateMachine()
                                            .nextState2(
                                                    ShareSettingsActivity.this,
                                                    22,
                                                    false, 0x06);

                                } else {
                                    AlertDialog.Builder alertDialogBuilder = createAlertBuilder();
                                    alertDialogBuilder
                                            .setTitle(R.string.tw_disconnect_confirmation);
                                    alertDialogBuilder
                                            .setMessage(R.string.tw_disconnect_conf_des);
                                    alertDialogBuilder
                                            .setCancelable(false)
                                            .setNegativeButton(
                                                    R.string.dialog_negative_button,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int id) {

                                                        }
                                                    })
                                            .setPositiveButton(
                                                    R.string.dialog_positive_button,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int id) {

                                                            // Handled the same way as the Facebook disconnect:
                                                            // null is ignored, 101 shows progress, and any other
                                                            // code goes to checkResponse().
                                                            ServerResult result = Engine.getInstance()
                                                                    .getSettingsModel().requestDisconnect("tw");
                                                            if (result != null) {
                                                                if (result.responseCode == 101) {
                                                                    showProgress(getResources().getString(
                                                                            R.string.settings_disconnect_tw));
                                                                } else {
                                                                    checkResponse(result.responseCode);
                                                                }
                                                            }
                                                        }
                                                    });
                                    AlertDialog alertDialog = alertDialogBuilder
                                            .create();
                                    if (!alertDialog.isShowing())
                                        alertDialog.show();
                                }
                            }
                        }

                        break;

                    case R.id.setting_ll_left_btn:
                        // Back handling goes through leaveScreen(), which calls the superclass's
                        // onBackPressed.
                        leaveScreen();
                        break;

                    default:
                        break;
                }
            }
        };

        // Also runs on programmatic setChecked calls while attached, which is why
        // showSocialSwitches() detaches it from the auto-post switches during a redraw.
        checkedListener = (new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                switch (buttonView.getId()) {
                    case R.id.setting_ll_auto_fb_on_off:
                        if (!Common.isDeviceOnline(getApplicationContext())) {
                            showToast(Common.getNetworkStatusText(getApplicationContext()), 48, false, 0);
                            // Flipping the switch undoes the user's toggle, so the switch returns
                            // to its state before the tap and the bean is not touched.
                            autoFbSwitch.setChecked(!autoFbSwitch.isChecked());
                        } else {
                            // Only a linked account's auto-post can change. Otherwise the toggle
                            // is undone, leaving the switch off as showSocialSwitches() draws it
                            // for an unlinked account.
                            if (userSettings != null && userSettings.isFb_connected()) {
                                // applyFbPostSetting() writes the bean first and
                                // saveUserSettings() then sends the whole bean, so the order
                                // matters.
                                applyFbPostSetting(isChecked);
                                saveUserSettings();
                            } else {
                                autoFbSwitch.setChecked(!autoFbSwitch.isChecked());
                            }
                        }
                        break;

                    case R.id.setting_ll_auto_tw_on_off:
                        if (!Common.isDeviceOnline(getApplicationContext())) {
                            showToast(Common.getNetworkStatusText(getApplicationContext()), 48, false, 0);
                            autoTwSwitch.setChecked(!autoTwSwitch.isChecked());
                        } else {
                            if (userSettings != null && userSettings.isTw_connected()) {
                                applyTwPostSetting(isChecked);
                                saveUserSettings();
                            } else {
                                autoTwSwitch.setChecked(!autoTwSwitch.isChecked());
                            }
                        }
                        break;

                    case R.id.setting_ll_vobolo_on_off:
                        if (!Common.isDeviceOnline(getApplicationContext())) {
                            showToast(Common.getNetworkStatusText(getApplicationContext()), 48, false, 0);
                            // Instead of flipping the switch back, this restores the value held in
                            // the config, which showSocialSwitches() keeps in step with the bean.
                            voboloSwitch.setChecked(Engine.getInstance().getConfigurationReader().isVoboloEnabled());
                        } else {
                            // onVoboloToggled() updates the config and the bean and redraws, and
                            // only then is the whole bean saved.
                            onVoboloToggled(isChecked);
                            saveUserSettings();
                            break;
                        }
                }

            }
        });

        voboloSwitch.setOnCheckedChangeListener(checkedListener);
        autoTwSwitch.setOnCheckedChangeListener(checkedListener);
        autoFbSwitch.setOnCheckedChangeListener(checkedListener);

        fbFriendLayout.setOnClickListener(clickListener);
        twFriendLayout.setOnClickListener(clickListener);
        leftButtonLayout.setOnClickListener(clickListener);
    }

    /**
     * Every view field is filled from the share_settings layout, so setupListeners() and
     * showSocialSwitches() depend on this having run first.
     */
    private void bindViews() {

        fbFriendLayout = findViewById(R.id.setting_ll_fb_friend_on_off);
        twFriendLayout = findViewById(R.id.setting_ll_tw_friend_on_off);
        voboloSwitch = findViewById(R.id.setting_ll_vobolo_on_off);
        autoTwSwitch = findViewById(R.id.setting_ll_auto_tw_on_off);
        autoFbSwitch = findViewById(R.id.setting_ll_auto_fb_on_off);
        fbConnectText = findViewById(R.id.setting_tv_fb_connect);
        fbConnectLayout = findViewById(R.id.setting_ll_fb_friend_on_off);
        twConnectText = findViewById(R.id.setting_tv_tw_friend_connect);
        twConnectLayout = findViewById(R.id.setting_ll_tw_friend_on_off);
        autoFbVoboloWrapper = findViewById(R.id.setting_ll_auto_fb_vobolo_wrapper);
        autoTwVoboloWrapper = findViewById(R.id.setting_ll_auto_tw_vobolo_wrapper);
        leftButtonLayout = findViewById(R.id.setting_ll_left_btn);
        titleText = findViewById(R.id.setting_tv_settings_title);
        titleText.setText(getResources().getString(R.string.settings_sharing_heading));
    }

    /**
     * Called from refreshScreen(), so the banner dialog is requested again on every refresh.
     */
    private void showBanner() {
        Common.showBannerDialog(ShareSettingsActivity.this, true, null);
    }

    /**
     * Redraws the screen from userSettings and does nothing while it is null. The auto-post
     * switches are set with their listener detached; calling setChecked on the vobolo switch here
     * runs checkedListener whenever its state changes, just as a user toggle would.
     */
    private void showSocialSwitches() {
        if (null == userSettings)
            return;
        // Without detaching, the setChecked calls below would run checkedListener, which could
        // save the bean or, when offline, flip the switch back.
        autoFbSwitch.setOnCheckedChangeListener(null);
        autoTwSwitch.setOnCheckedChangeListener(null);
        if (userSettings.isFb_connected()) {
            fbConnectText.setVisibility(View.VISIBLE);
            fbConnectText.setText(R.string.fb_tw_disconnect);
            fbConnectLayout
                    .setBackgroundResource(R.drawable.roundborder_grey);

            autoFbSwitch.setChecked(userSettings.isFb_post_enabled());
            ((TextView) findViewById(R.id.setting_tv_auto_fb_settings))
                    .setTextColor(getResources().getColor(
                            R.color.gray));

        } else {
            ((TextView) findViewById(R.id.setting_tv_auto_fb_settings))
                    .setTextColor(getResources().getColor(
                            R.color.lightgray));

            // The Facebook label is emptied but left visible, whereas the Twitter label below is
            // set GONE when unlinked.
            fbConnectText.setText("");
            fbConnectLayout
                    .setBackgroundResource(R.drawable.facebook_connect_settings);
            // An unlinked account always shows auto-post off, whatever fb_post_enabled holds.
            autoFbSwitch.setChecked(false);
        }
        if (userSettings.isTw_connected()) {
            twConnectText.setVisibility(View.VISIBLE);
            twConnectText.setText(getString(R.string.fb_tw_disconnect));
            twConnectLayout
                    .setBackgroundResource(R.drawable.roundborder_grey);

            ((TextView) findViewById(R.id.setting_tv_auto_tw_settings))
                    .setTextColor(getResources().getColor(
                            R.color.gray));

            autoTwSwitch.setChecked(userSettings.isTw_post_enabled());
            // The tag mirrors tw_post_enabled as "y" or "n". Here only the Twitter switch is
            // tagged, while applyFbPostSetting() tags the Facebook one.
            if (userSettings.isTw_post_enabled()) {

                twConnectText.setVisibility(View.VISIBLE);
                autoTwSwitch.setTag("y");
            } else {

                autoTwSwitch.setTag("n");
            }

        } else {
            ((TextView) findViewById(R.id.setting_tv_auto_tw_settings))
                    .setTextColor(getResources().getColor(
                            R.color.lightgray));

            autoTwSwitch.setChecked(false);
            twConnectText.setVisibility(View.GONE);
            twConnectLayout
                    .setBackgroundResource(R.drawable.twitter_connect_settings);
        }
        autoFbSwitch.setOnCheckedChangeListener(checkedListener);
        autoTwSwitch.setOnCheckedChangeListener(checkedListener);
        // Writing the config before setChecked matters when offline: the listener restores the
        // switch from the config, which already equals the bean, so the switch keeps the bean's
        // value. Online, a bean with vb_enable true and the switch off makes setChecked(true) call
        // onVoboloToggled(true), whose nested redraw finds the switch matching, and the bean is
        // then saved.
        Engine.getInstance().getConfigurationReader().setVoboloEnabled(userSettings.isVb_enable());
        voboloSwitch.setChecked(userSettings.isVb_enable());

        // Both wrapper rows are shown only while vobolo is enabled, and hidden otherwise.
        if (Engine.getInstance().getConfigurationReader().isVoboloEnabled()) {
            autoFbVoboloWrapper.setVisibility(View.VISIBLE);
            autoTwVoboloWrapper.setVisibility(View.VISIBLE);
        } else {
            autoFbVoboloWrapper.setVisibility(View.GONE);
            autoTwVoboloWrapper.setVisibility(View.GONE);
        }


    }

    /**
     * Does nothing while no bean is loaded; otherwise the whole bean is passed to the settings
     * model.
     */
    protected void saveUserSettings() {
        if (userSettings != null)
            Engine.getInstance().getSettingsModel().saveUserSettings(userSettings);
    }

    /**
     * From checkedListener the switch already holds tworfb, so setChecked here changes nothing and
     * does not call the listener again.
     */
    private void applyTwPostSetting(boolean tworfb) {
        if (Engine.DEBUG)
            WelravoApp.getLogger().info("postVobolotoTW() : Enter  ");

        if (null == userSettings) {
            return;
        }
        userSettings.setTw_post_enabled(tworfb);
        autoTwSwitch.setChecked(tworfb);
        if (tworfb) {
            autoTwSwitch.setTag("y");
        } else {
            autoTwSwitch.setTag("n");
        }
    }

    /**
     * Same steps as applyTwPostSetting() for the Facebook fields, including the "y" or "n" tag.
     */
    private void applyFbPostSetting(boolean fbortw) {
        if (null == userSettings) {
            return;
        }
        userSettings.setFb_post_enabled(fbortw);
        autoFbSwitch.setChecked(fbortw);
        if (fbortw) {
            autoFbSwitch.setTag("y");
        } else {
            autoFbSwitch.setTag("n");
        }
    }

    /**
     * Sets the config and the bean to the new value, marks the engine, and redraws. userSettings
     * must be non-null here.
     */
    protected void onVoboloToggled(boolean isChecked) {
        Engine.getInstance().getConfigurationReader().setVoboloEnabled(isChecked);
        userSettings.setVb_enable(isChecked);

        if (!Engine.getInstance().getConfigurationReader().isVoboloEnabled()) {
            autoFbVoboloWrapper.setVisibility(View.VISIBLE);
            autoTwVoboloWrapper.setVisibility(View.VISIBLE);
        } else {
            autoFbVoboloWrapper.setVisibility(View.GONE);
            autoTwVoboloWrapper.setVisibility(View.GONE);
        }
        // Only ever set to true in this class; nothing here clears it.
        Engine.getInstance().voboloDirty = true;
        // Redraws everything from the bean, which now holds the new vb_enable value. The wrapper
        // visibility therefore ends up as showSocialSwitches() sets it.
        showSocialSwitches();

    }

    @Override
    public void refreshScreen() {
        userSettings = BaseActivity.getUserSettings();
        showSocialSwitches();
        Engine.getInstance().directoryHelper.trackScreen(
                "Social Share");
        showBanner();
    }

    /**
     * Used by the left button; calls the superclass's back handling directly.
     */
    public void leaveScreen() {
        super.onBackPressed();
    }
}
