/*
 * Shows a non-cancelable alert, over an activity with no layout of its own, saying that a number
 * has started international roaming or has come back home. onCreate reads the number, carrier,
 * country and roaming flag from the intent and then calls showRoamingDialog. That method picks the
 * title, icon, message builder and button text from the roaming flag. The positive button opens
 * the number's detailed settings, the main settings or the splash screen; both buttons close the
 * activity. Showing the dialog also records the current time in seconds as the last international
 * or home alert time.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.welravo.instavoice.appcore.CarrierPrefs;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.settings.SettingsMainActivity;
import com.welravo.instavoice.settings.SettingsPhoneDetailedActivity;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.LocalizedStringCache;

import java.util.concurrent.TimeUnit;

public class RoamingAlertDialogActivity extends AppCompatActivity {

    private PhoneNumberItem phoneNumberItem;
    private String phoneNumber = null, carrierName = null, countryName = null;
    private boolean internationalRoaming = false;

    /**
     * Produces the roaming text as base message, bold carrier, second part, bold number and third
     * part, with each later piece prefixed by one space. Each bold span starts at that space: a
     * 4-character name becomes the 5-character " name" with a span from 0 to 5. Neither argument
     * is defaulted here, unlike in buildHomeMessage.
     */
    private SpannableStringBuilder buildRoamingMessage(String carrierName, String phoneNumber) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(new SpannableString(getString(R.string.roam_alert_msg)));

        SpannableString tempString = new SpannableString(" " + carrierName);
        tempString.setSpan(new StyleSpan(Typeface.BOLD), 0, carrierName.length() + 1, 0);
        builder.append(tempString);
        tempString = new SpannableString(" " + getString(R.string.roam_alert_msg_p2));
        builder.append(tempString);
        tempString = new SpannableString(" " + phoneNumber);
        tempString.setSpan(new StyleSpan(Typeface.BOLD), 0, phoneNumber.length() + 1, 0);
        builder.append(tempString);
        tempString = new SpannableString(" " + getString(R.string.roam_alert_msg_p3));
        builder.append(tempString);

        return builder;
    }

    /**
     * Same layout as buildRoamingMessage, but an empty or null carrier becomes Operator, and an
     * empty number is left out together with its space. The closing sentence is the deactivate
     * text when OTT is supported for the raw phoneNumber field, not for the localized argument,
     * and the home text otherwise.
     */
    private SpannableStringBuilder buildHomeMessage(String carrierName, String phoneNumber) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(new SpannableString(getString(R.string.roam_alert_msg)));

        if (TextUtils.isEmpty(carrierName)) {
            carrierName = "Operator";
        }
        SpannableString tempString = new SpannableString(" " + carrierName);
        tempString.setSpan(new StyleSpan(Typeface.BOLD), 0, carrierName.length() + 1, 0);
        builder.append(tempString);
        tempString = new SpannableString(" " + getString(R.string.roam_alert_msg_p2));
        builder.append(tempString);

        if (!TextUtils.isEmpty(phoneNumber)) {
            tempString = new SpannableString(" " + phoneNumber);
            tempString.setSpan(new StyleSpan(Typeface.BOLD), 0, phoneNumber.length() + 1, 0);
            builder.append(tempString);
        }
        tempString = new SpannableString(" " + getString(R.string.roam_to_home_alert_msg));
        builder.append(Common.isOttSupported(this.phoneNumber) ? new SpannableString(" " + getString(R.string.roam_to_deacti_alert_msg)) : tempString);
        return builder;
    }


    private void showRoamingDialog() {
        AlertDialog.Builder alertDialogBuilder;

        // The custom dialog style is used only above API 22, that is from API 23 on; older
        // versions get the default theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        else
            alertDialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.roaming_detection_dialog, null);

        LinearLayout title_bar = view.findViewById(R.id.roaming_detection_title_bar);
        // The title bar takes the carrier theme color, mapped through Common to a color resource.
        title_bar.setBackgroundColor(ContextCompat
                .getColor(this, Common.colorForCarrierHex(CarrierPrefs.getCarrierThemeColor(this))));
        AppCompatImageView icon = view.findViewById(R.id.roaming_detection_icon);
        AppCompatTextView title = view.findViewById(R.id.roaming_detection_title);
        AppCompatTextView subTitle = view.findViewById(R.id.roaming_detection_subtitle);
        AppCompatTextView description = view.findViewById(R.id.roaming_detection_description);
        String positiveButtonMessage = getString(R.string.voicemail_continue);
        String localizedNumber = LocalizedStringCache.getLocalizedString(getApplicationContext(), phoneNumber, phoneNumber);

        if (internationalRoaming) {
            String txt = getString(R.string.u_r_raoming);
            title.setText(txt);
            txt = getString(R.string.intly);
            subTitle.setText(txt);
            description.setText(buildRoamingMessage(carrierName, localizedNumber), TextView.BufferType.SPANNABLE);
            icon.setImageResource(R.drawable.ic_international);
            positiveButtonMessage = getString(R.string.voicemail_continue);
        } else {
            String txt = getString(R.string.welcome_home);
            title.setText(txt);
            subTitle.setText(countryName);
            description.setText(buildHomeMessage(carrierName, localizedNumber), TextView.BufferType.SPANNABLE);
            icon.setImageResource(R.drawable.ic_home_label);
            // At home, OTT support chooses between a Deactivate button and a switch-to-home
            // button, matching the closing sentence that buildHomeMessage picks with the same
            // check.
            if (Common.isOttSupported(phoneNumber)) {
                positiveButtonMessage = "Deactivate";
            } else {
                positiveButtonMessage = getString(R.string.switch_frm_intl_to_home);
            }
        }

        alertDialogBuilder.setView(view);
        // Being not cancelable, the dialog ignores back presses and outside touches; only the two
        // buttons close it and finish the activity.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(positiveButtonMessage, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // A PhoneNumberItem parcelled into the intent leads to its detailed
                        // settings; without one, the user lands on the main settings if logged in
                        // and on the splash screen otherwise.
                        if (RoamingAlertDialogActivity.this.phoneNumberItem != null) {
                            Intent launchIntent = new Intent(RoamingAlertDialogActivity.this, SettingsPhoneDetailedActivity.class);
                            launchIntent.putExtra("key_phone_number_item", RoamingAlertDialogActivity.this.phoneNumberItem);
                            startActivity(launchIntent);
                        } else {
                            Intent launchIntent = new Intent(RoamingAlertDialogActivity.this,
                                    (Engine.getInstance().isLoggedIn() ? SettingsMainActivity.class:
                                            SplashScreenActivity.class ));
                            startActivity(launchIntent);
                        }
                        RoamingAlertDialogActivity.this.finish();
                    }
                })
                .setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        RoamingAlertDialogActivity.this.finish();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Milliseconds are converted to whole seconds by truncation, e.g. 5,999 ms gives 5; the
        // time is stored right after the dialog is shown, whichever button is pressed later.
        long timeStamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        if (internationalRoaming) {
            Engine.getInstance().getConfigurationReader().setIntlRoamingAlertTime(timeStamp);
        } else {
            Engine.getInstance().getConfigurationReader().setHomeRoamingAlertTime(timeStamp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        phoneNumber = getIntent().getStringExtra("PHNUM");
        carrierName = getIntent().getStringExtra("CARRIERNAME");
        countryName = getIntent().getStringExtra("COUNTRY_NAME");
        internationalRoaming = getIntent().getBooleanExtra("INTL_ROAM", false);

        // Requested before any content is set, as the platform requires; the activity never sets a
        // layout and only hosts the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getIntent().hasExtra("key_phone_number_item")) {
            // This extra is optional; without it, phoneNumberItem stays null and the positive
            // button goes to the fallback screens.
            this.phoneNumberItem = (PhoneNumberItem) getIntent().getExtras().getParcelable("key_phone_number_item");

        }
        showRoamingDialog();
    }
}
