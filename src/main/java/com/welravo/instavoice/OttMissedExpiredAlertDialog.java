/*
 * Decides which prompt, if any, to show for a number taken from the launching intent. setupViews
 * copies the extras into fields, looks up the bundle pack for that number and computes
 * roamingActive from the inherited phoneNumber. It then routes to openHelpChat when a
 * show_bundle_deacti_dialog value is given, or to testService when it is not. The dialog builders
 * read those fields, so they depend on setupViews having run first. Each positive button goes to
 * OttBundleListActivity through openBundleList and closes this screen; each negative button hands
 * off to openRoamingFlow("d") without finishing here.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.welravo.instavoice.appcore.CarrierPrefs;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.settings.carrier.RoamingUtils;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.LocalizedStringCache;

/**
 * Activity with no layout of its own. On start it reads intent extras and may show one of two
 * dialogs built on the same layout: openHelpChat or rateUs. Otherwise it only logs, or closes for
 * an expired pack.
 */
public class OttMissedExpiredAlertDialog extends OttRoamigBaseActivationActivity {

    /**
     * Null until setupViews runs, and stays null when the intent has no phone_num extra; it is
     * then passed as is to the pack lookup and to LocalizedStringCache.
     */
    private String phoneNumExtra = null;
    /**
     * Null or empty means no flag. Any other value except "deacti" (any case) can lead to
     * openHelpChat.
     */
    private String bundleDeactiDialogFlag = null;
    /**
     * Both settings flags default to false when their extras are absent, and openBundleList copies
     * them into the OttBundleListActivity intent.
     */
    private boolean isFromSettings = false;
    private boolean isSubSettings = false;
    /**
     * Computed, not read from an extra. testService branches on it before anything else.
     */
    private boolean roamingActive;
    private String reason = null;
    /**
     * Gates openHelpChat: a flag other than "deacti" shows nothing unless is_primary was true.
     */
    private boolean isPrimary = false;

    /**
     * Both negative buttons end up here. Unlike openBundleList, it does not call finish itself.
     */
    private void openHowToDeactivate() {
        openRoamingFlow("d");
    }

    /**
     * Sends the inherited phoneNumber, not the phone_num extra held in phoneNumExtra. The settings
     * flags go along as extras, so testService can change them before this runs.
     */
    private void openBundleList() {
        Intent intent = new Intent(OttMissedExpiredAlertDialog.this, OttBundleListActivity.class);
        intent.putExtra("phone_num", phoneNumber);
        intent.putExtra("FROM_POPUP", true);
        intent.putExtra("isFromSettings", isFromSettings);
        intent.putExtra("issubsettings", isSubSettings);
        // FORWARD_RESULT passes this activity's result target on to OttBundleListActivity, so a
        // result set there reaches whoever started this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        // Finishing right after the start takes this screen off the back stack. The dialog
        // handlers still call finish again afterwards.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after the inherited back handling, so the screen closes whatever that
        // handling does.
        finish();
    }

    private final static String TAG = OttMissedExpiredAlertDialog.class.getSimpleName();

    /**
     * Only one case shows a dialog: roaming active, no pack for the number, and reason
     * "unconditional" (any case). A null or empty reason never matches, because TextUtils.isEmpty
     * is checked first. A pack with status "e" closes the screen; every other branch only logs.
     */
    private void testService() {
        if (roamingActive) {
            if (bundlePack == null) {
                // Trace: roaming active, no pack, reason "Unconditional" leads to rateUs. Reason
                // "busy" or null leads only to a log line when logging is enabled.
                if (!TextUtils.isEmpty(reason) &&
                        reason.equalsIgnoreCase("unconditional")) {
                    rateUs();
                } else {
                    if (Engine.loggingEnabled) {
                        Log.e(TAG, "showHomeDeactivationDialog");
                    }
                }

            } else if (bundlePack != null && bundlePack.getStatus().equalsIgnoreCase("e")) {
                // A pack with status "e" shows nothing, so the screen closes. It forces both
                // settings flags on first, and those are read when openBundleList builds its intent.
                isFromSettings = true;
                isSubSettings = true;
                finish();

            } else {
                if (Engine.loggingEnabled) {
                    Log.e(TAG, "showHomeDeactivationDialog");
                }
            }
        } else {
            // With roaming off nothing is shown and the screen stays open. A non-empty reason
            // other than unconditional only logs; unconditional or an empty reason does nothing at
            // all.
            if (!TextUtils.isEmpty(reason) &&
                    !reason.equalsIgnoreCase("unconditional")) {
                if (Engine.loggingEnabled) {
                    Log.e(TAG, "showHomeDeactivationDialog");
                }
            }
        }
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        super.setupViews(savedInstanceState);

        // phoneNumExtra drives the pack lookup and the dialog text. roamingActive below uses the
        // inherited phoneNumber.
        phoneNumExtra = getIntent().getStringExtra("phone_num");
        bundleDeactiDialogFlag = getIntent().getStringExtra("show_bundle_deacti_dialog");
        isFromSettings = getIntent().getBooleanExtra("isFromSettings", false);
        isSubSettings = getIntent().getBooleanExtra("issubsettings", false);
        bundleDeactiDialogFlag = getIntent().getStringExtra("show_bundle_deacti_dialog");
        reason = getIntent().getStringExtra("reason");
        isPrimary = getIntent().getBooleanExtra("is_primary", false);
        // Overwrites the inherited bundlePack with the pack for the phone_num extra. A null result
        // sends testService down its no-pack branch when roaming is active.
        bundlePack = CarrierDataManager.getBundlePackByMsisdn(phoneNumExtra);

        RoamingUtils.getPhoneItemByContactId(OttMissedExpiredAlertDialog.this, phoneNumExtra);
        roamingActive = Common.isOttSupported(phoneNumber);

        // Routing examples: flag "Deacti" only logs. Flag "x" with is_primary true opens
        // openHelpChat, and with is_primary false shows nothing. No flag runs testService.
        if (!TextUtils.isEmpty(bundleDeactiDialogFlag)) {
            if (bundleDeactiDialogFlag.equalsIgnoreCase("deacti")) {
                if (Engine.loggingEnabled) {
                    Log.e(TAG, "showHomeDeactivationDialog");
                }
            } else {
                if (isPrimary) {
                    openHelpChat();
                }
            }

        } else {
            testService();
        }
    }

    public void openHelpChat() {
        AlertDialog.Builder builder;
        // LOLLIPOP_MR1 is API 22, so MyDialogStyle applies from API 23 up. Older devices get the
        // default dialog theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder = new AlertDialog.Builder(OttMissedExpiredAlertDialog.this, R.style.MyDialogStyle);
        } else {
            builder = new AlertDialog.Builder(OttMissedExpiredAlertDialog.this);
        }
        LayoutInflater li = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, since AlertDialog receives the view through setView. rateUs
        // inflates the same layout and fills the same view IDs differently.
        View confirmDialog = li.inflate(R.layout.ott_missed_expired_alert_dialog, null);

        LinearLayout subscriptionDialogTitleBar = confirmDialog
                .findViewById(R.id.roaming_detection_title_bar);
        // ContextCompat.getColor takes a color resource ID, so colorForCarrierHex turns the stored
        // carrier theme value into one.
        subscriptionDialogTitleBar.setBackgroundColor(ContextCompat.getColor(OttMissedExpiredAlertDialog.this,
                Common.colorForCarrierHex(CarrierPrefs.getCarrierThemeColor(OttMissedExpiredAlertDialog.this))));

        AppCompatImageView subPlayStoreIconInstaVoiceTextWhite = confirmDialog
                .findViewById(R.id.iv_exp_miss);

        subPlayStoreIconInstaVoiceTextWhite
                .setImageResource(R.drawable.ic_play_store_white);

        AppCompatTextView subTitle = confirmDialog
                .findViewById(R.id.exp_miss_title);

        subTitle.setText(R.string.buy_deacti_reachme_intl_str);

        AppCompatTextView subDetailSubTitle = confirmDialog
                .findViewById(R.id.exp_miss_subtitle);
        subDetailSubTitle
                .setText(R.string.to_use_rechme_rom);
        // The subtitle text is set but then hidden, so it never shows in this dialog. rateUs
        // leaves it visible.
        subDetailSubTitle.setVisibility(View.GONE);

        TextView subDetailDescription = (AppCompatTextView) confirmDialog
                .findViewById(R.id.exp_miss_desc);
        // Html.fromHtml renders markup held in the string resource. The number is shown through
        // LocalizedStringCache, with phoneNumExtra given for both arguments.
        subDetailDescription
                .setText(Html
                        .fromHtml(getString(R.string.buy_deacti_reachme_intl_msg, LocalizedStringCache.getLocalizedString(getApplicationContext(),
                                phoneNumExtra, phoneNumExtra))));


        TextView subCostTextView = (AppCompatTextView) confirmDialog
                .findViewById(R.id.exp_miss_desc_second);
        subCostTextView.setText(R.string.buy_deacti_reachme_intl_msg_scnd);
        // Passing the current typeface keeps its family and changes only the style. rateUs sets
        // NORMAL on the same view.
        subCostTextView.setTypeface(subCostTextView.getTypeface(), Typeface.BOLD);

        builder.setView(confirmDialog);
        // Non-cancelable: back presses and outside taps don't close it, so one of the two buttons
        // must be pressed.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.buy_pack, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // openBundleList already starts the list and finishes. The dismiss and finish that
                // follow close the dialog window along with the screen.
                openBundleList();
                dialog.dismiss();
                finish();
            }
        });

        builder.setNegativeButton(R.string.string_deactivate, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only the dialog closes here; this handler does not finish the activity.
                openHowToDeactivate();
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Missed-call variant of the same layout, reached only from testService. It differs from
     * openHelpChat in its title, a visible subtitle, plain description text and a regular 16sp
     * second line.
     */
    private void rateUs() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder = new AlertDialog.Builder(OttMissedExpiredAlertDialog.this, R.style.MyDialogStyle);
        } else {
            builder = new AlertDialog.Builder(OttMissedExpiredAlertDialog.this);
        }
        LayoutInflater li = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View confirmDialog = li.inflate(R.layout.ott_missed_expired_alert_dialog, null);

        LinearLayout subscriptionDialogTitleBar = confirmDialog
                .findViewById(R.id.roaming_detection_title_bar);
        subscriptionDialogTitleBar.setBackgroundColor(ContextCompat.getColor(OttMissedExpiredAlertDialog.this,
                Common.colorForCarrierHex(CarrierPrefs.getCarrierThemeColor(OttMissedExpiredAlertDialog.this))));

        AppCompatImageView subPlayStoreIconInstaVoiceTextWhite = confirmDialog
                .findViewById(R.id.iv_exp_miss);

        subPlayStoreIconInstaVoiceTextWhite
                .setImageResource(R.drawable.ic_play_store_white);

        AppCompatTextView subTitle = confirmDialog
                .findViewById(R.id.exp_miss_title);

        subTitle.setText(R.string.buy_rm_pack);
        AppCompatTextView subDetailSubTitle = confirmDialog
                .findViewById(R.id.exp_miss_subtitle);
        subDetailSubTitle
                .setText(R.string.to_use_rechme_rom);

        TextView subDetailDescription = (AppCompatTextView) confirmDialog
                .findViewById(R.id.exp_miss_desc);
        // Unlike openHelpChat, the formatted string is set directly without Html.fromHtml, so it
        // shows as plain text.
        subDetailDescription
                .setText(getString(R.string.missed_desc, LocalizedStringCache.getLocalizedString(getApplicationContext(),
                        phoneNumExtra, phoneNumExtra)));


        AppCompatTextView subCostTextView = confirmDialog
                .findViewById(R.id.exp_miss_desc_second);
        subCostTextView.setText(R.string.missed_desc_second);
        // Scaled pixels follow the user's font-size setting.
        subCostTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        subCostTextView.setTypeface(subCostTextView.getTypeface(), Typeface.NORMAL);

        builder.setView(confirmDialog);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.buy_pack, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // cancel also fires a cancel listener, but none is set here, so it acts like
                // dismiss.
                dialog.cancel();
                openBundleList();
                finish();
            }
        });

        builder.setNegativeButton(getString(R.string.deactivate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
                openHowToDeactivate();
            }
        });

        // create followed by show has the same result as builder.show, which openHelpChat uses.
        AlertDialog alert = builder.create();
        alert.show();
    }
}
