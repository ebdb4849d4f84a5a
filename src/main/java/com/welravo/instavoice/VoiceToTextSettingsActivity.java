/*
 * Screen with one switch that turns voice-to-text on or off, plus back and info buttons.
 * setupViews sets the switch from the configuration reader's flag while the listener is detached,
 * then attaches checkedListener so that only user toggles open a confirm dialog. Confirming writes
 * the flag to the configuration reader and saves userSettings through the settings model.
 * Cancelling puts the switch back without running the listener again. userSettings is shared by
 * the dialog handlers: refreshScreen loads it, and each confirm handler fetches it itself if it is
 * still null.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.UserSettingsBean;

public class VoiceToTextSettingsActivity extends BaseActivity {

    private AppCompatImageButton backButton = null;
    private AppCompatImageButton infoButton = null;
    private SwitchCompat transcriptionSwitch = null;
    private TextView chargesDescView = null;
    private UserSettingsBean userSettings = null;

    /**
     * Handles only the back and info buttons registered in setupViews; clicks from any other view
     * id fall through to the default case and do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.v_to_t_back_btn: {
                    finish();
                    break;
                }
                case R.id.v_to_t_info_icon: {
                    showInfoDialog();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Runs only for changes made while it is attached, so every change of the switch by the user
     * opens a confirm dialog. Code that sets the state itself detaches it first.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                showEnableDialog();
            } else {
                showDisableDialog();
            }
        }
    };

    // Opens the support conversation.
    private void openIvSupport() {
        // The support category is set before ConversationActivity starts, and the intent carries
        // FINISH_AND_CLOSE set to true.
        BaseActivity.openSupportCategory("IVSupport", BaseActivity.getUserSettings2());
        Intent intent = new Intent(getApplicationContext(), ConversationActivity.class);
        intent.putExtra("FINISH_AND_CLOSE", true);
        startActivity(intent);
    }

    // Reloads the user settings.
    private void reloadUserSettings() {
        // Replaces the cached bean outright. The confirm handlers reuse this instance and refetch
        // only when it is null.
        userSettings = BaseActivity.getUserSettings2();
    }

    private void showDisableDialog() {
        final AlertDialog.Builder builder = createAlertBuilder();
        // Not cancelable, so the user has to pick a button. A back press could otherwise close the
        // dialog with neither handler run, leaving the switch off while the stored flag is still
        // on.
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.v_to_t_disable_title));
        builder.setMessage(getResources().getString(R.string.v_to_t_disable_des_msg));
        builder.setPositiveButton(getResources().getString(R.string.turn_off_btn_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Engine.getInstance().getConfigurationReader().setVoiceToTextEnabled(false);
                // userSettings can still be null if refreshScreen has not run yet, so it is
                // fetched here. If it is still null, the flag change stays but no settings are
                // saved.
                if (userSettings == null) {
                    userSettings = BaseActivity.getUserSettings2();
                }
                if (userSettings != null) {
                    userSettings.setUsr_manual_trans(true);
                    saveSettings(userSettings);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The listener is detached first because setChecked(true) would otherwise call
                // showEnableDialog and open the enable dialog.
                transcriptionSwitch.setOnCheckedChangeListener(null);
                transcriptionSwitch.setChecked(true);
                transcriptionSwitch.setOnCheckedChangeListener(checkedListener);

            }
        });
        // The switch already shows off while this dialog is open; only the negative button turns
        // it back on.
        builder.show();
    }

    // Asks the user to confirm turning voice-to-text on.
    private void showEnableDialog() {
        final AlertDialog.Builder builder = createAlertBuilder();
        // Not cancelable for the same reason as the disable dialog: closing it with neither button
        // would leave the switch on while the stored flag stays off.
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(
                R.string.v_to_t_enable_title));
        builder.setMessage(getResources().getString(R.string.v_to_t_enable_dialog_msg));
        builder.setPositiveButton(getResources().getString(R.string.agree_btn_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Engine.getInstance().getConfigurationReader().setVoiceToTextEnabled(true);
                if (userSettings == null)
                    userSettings = BaseActivity.getUserSettings2();
                if (userSettings != null) {
                    userSettings.setUsr_manual_trans(true);
                    saveSettings(userSettings);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Same detach, set and reattach order as the disable dialog's cancel path, here
                // putting the switch back to off.
                transcriptionSwitch.setOnCheckedChangeListener(null);
                transcriptionSwitch.setChecked(false);
                transcriptionSwitch.setOnCheckedChangeListener(checkedListener);
            }
        });
        builder.show();
    }

    // Shows the voice-to-text info dialog.
    private void showInfoDialog() {
        final AlertDialog.Builder builder = createAlertBuilder();
        builder.setTitle(getResources().getString(R.string.voice_to_txt_main_settings));
        builder.setMessage(getResources().getString(R.string.v_to_t_info_dialog_msg));
        builder.setPositiveButton(getResources().getString(R.string.got_it_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The negative button opens support instead of cancelling: it dismisses the dialog and
        // then calls openIvSupport.
        builder.setNegativeButton(getResources().getString(R.string.settings_help_caps), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openIvSupport();
            }
        });
        builder.show();
    }

    /**
     * Keeps userSettings current for the dialog handlers.
     */
    @Override
    protected void refreshScreen() {
        // Only the cached settings bean is refreshed here; the switch is not read from the
        // configuration reader again.
        reloadUserSettings();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        setContentView(R.layout.activity_voice_to_text_settings);


        backButton = findViewById(R.id.v_to_t_back_btn);
        infoButton = findViewById(R.id.v_to_t_info_icon);
        transcriptionSwitch = findViewById(R.id.transcription_switch_btn);
        chargesDescView = findViewById(R.id.charges_desc_tv);
        // The string resource is parsed as HTML, and LinkMovementMethod makes any links inside it
        // respond to taps.
        chargesDescView.setText(Html.fromHtml(getResources().getString(R.string.v_to_t_pra_three)));
        chargesDescView.setMovementMethod(LinkMovementMethod.getInstance());

        backButton.setOnClickListener(clickListener);
        infoButton.setOnClickListener(clickListener);

        // Detaching first means that setting the stored state does not open a confirm dialog when
        // the screen is built.
        transcriptionSwitch.setOnCheckedChangeListener(null);
        transcriptionSwitch.setChecked(Engine.getInstance().getConfigurationReader().isVoiceToTextEnabled());

        transcriptionSwitch.setOnCheckedChangeListener(checkedListener);

    }


    protected void saveSettings(UserSettingsBean user) {
        // A null bean gets a bottom toast and returns without calling the settings model.
        if (user == null) {
            showToast(getString(R.string.settings_not_saved), Gravity.BOTTOM,
                    false, 0);
            return;
        }
        Engine.getInstance().getSettingsModel().saveUserSettings(user);
    }


}
