/*
 * Confirms that voicemail is active: it shows the normalized number in a success message and a
 * note with a tappable link span. The toolbar and button are set up differently for onboarding and
 * for settings. Back and home report "vm_acti" with a true result to the caller and finish. The
 * main button either continues onboarding or starts deactivation through the base class.
 */
package com.welravo.instavoice.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.welravo.instavoice.OttRoamigBaseActivationActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.databinding.SuccessBinding;
import com.welravo.instavoice.utility.Common;

public class ReachMeVoiceMailActivatedActivity extends OttRoamigBaseActivationActivity {
    @Override
    protected void setupViews(Bundle savedInstanceState) {

        // The launching intent must carry extras, as the bundle is used without a null check.
        Bundle b = getIntent().getExtras();
        String phoneNumber = b.getString("phone_num");
        phoneNumber = Common.normalizePhoneNumber(this, phoneNumber, null);

        SuccessBinding binding = DataBindingUtil.setContentView(this, R.layout.voicemail_activated_activity);
        String msg = getResources().getString(R.string.vm_activated_msg, phoneNumber);
        binding.successTxt.setText(msg);

        SpannableString spannableString = Common.createLinkSpan(this, getString(R.string.vm_note),
                "support@help.example",
                R.color.blue3, null);
        binding.vmNote.setText(spannableString);

        //This is for the onboarding flow
        if (fromOnboarding) {
            setupToolbar(getString(R.string.visual_voicemail), false);
            //cancel the notification for on boarding
            Common.cancelNotification(this, 101);
        } else {
            setupToolbar(getString(R.string.visual_voicemail), true);
        }

        if (fromOnboarding) {
            // During onboarding the button reads "continue" in upper case instead of its layout
            // text.
            binding.detectVoicemailButton.setText(getString(R.string.app_permission_continue).toUpperCase());
        }

    }

    @Override
    public void onBackPressed() {
        openHelpChat();
        super.onBackPressed();
    }

    /**
     * Always reports RESULT_OK with "actiResult" true, since reaching this screen means activation
     * already succeeded, then finishes.
     */
    private void openHelpChat() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("actiType", "vm_acti");
        returnIntent.putExtra("actiResult", true);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();

    }

    /**
     * Onboarding takes precedence over the settings flags. From settings, voiceMailMode is set
     * before the base class is called, so it handles the request as a voicemail deactivation. With
     * hlrEnabled only a toast is shown; otherwise the roaming flow runs with "d".
     */
    public void onButtonClick(View view) {

        if (fromOnboarding) {
            openCallRates();
        } else if (fromSettings || fromSubSettings) {
            showProgress(getResources().getString(R.string.string_deactivating));
            voiceMailMode = true;
            if (hlrEnabled) {
                showToastMessage("H");
            } else {
                openRoamingFlow("d");
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.onboading_reachme, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_help:
                openSupportChat();
                break;
            // Home sets the result and finishes here, then still falls through to the superclass
            // handler.
            case android.R.id.home:
                openHelpChat();

        }

        return super.onOptionsItemSelected(item);
    }
}
