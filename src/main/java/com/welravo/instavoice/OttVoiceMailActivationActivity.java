/*
 * Runs a screen that offers to activate visual voicemail for the inherited phone number, either
 * now or at a scheduled later time. setupViews fills the screen and wires both buttons to onClick.
 * Proceeding starts activation through the inherited HLR or roaming flow. Deferring either
 * finishes, moves to call rates, or opens the scheduling dialog in testService. That dialog and
 * its date and time pickers fill the shared year, month, day, hour and minute fields, which
 * scheduledTimeMillis turns into the time that rateUs sends as an engine event. Cancelling the
 * scheduling dialog with no time stored opens the confirmation dialog from openZambiaActivation,
 * whose cancel button reopens the scheduling dialog, so the two can alternate.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.welravo.instavoice.appcore.CarrierPrefs;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.views.DatePickerFragment;
import com.welravo.instavoice.views.TimePickerFragment;
import com.welravo.reachme.utils.ReachMeCommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Acts as the click listener for both buttons and as the listener for the date and time pickers,
 * which report back through onDateSet and onTimeSet.
 */
public class OttVoiceMailActivationActivity extends OttRoamigBaseActivationActivity implements View.OnClickListener, DatePickerFragment.OnDateSetListener, TimePickerFragment.OnTimeSetListener {


    private AppCompatButton proceedButton;
    private AppCompatButton laterButton;
    private AppCompatImageView iconImage;
    private String noteString;
    private AppCompatTextView noteText;
    private AppCompatTextView secondMsgText;
    private AppCompatTextView firstMsgText;
    private AppCompatTextView titleText;
    /**
     * Holds the confirmation dialog from openZambiaActivation; it stays null until that dialog is
     * first shown, which is why dismissOpenDialog checks it.
     */
    private Dialog dialog;
    /**
     * Date and time labels inside the scheduling dialog; testService assigns them each time it
     * inflates the dialog, and the picker callbacks write to them, so those callbacks rely on
     * testService having run first.
     */
    AppCompatTextView departDateText;
    AppCompatTextView departTimeText;
    /**
     * Parts of the chosen schedule in the default time zone, with month zero-based as Calendar
     * uses it; filled from the stored time or the pickers and read by scheduledTimeMillis.
     */
    private int year, month, day, hour, minute;
    private final String logTag = OttVoiceMailActivationActivity.class.getSimpleName();


    private void dismissOpenDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Overwrites the texts set just before in setupViews, including the note built from the phone
     * number, with fixed visual voicemail wording, and restyles both buttons.
     */
    private void openHowToDeactivate() {

        titleText.setText("Visual Voicemail Activation");
        noteText.setText("Note: If you wish to get back your old voicemail system, please remember to deactivate Visual Voicemail before you uninstall the InstaVoice app. If you don't deactivate Visual Voicemail before uninstalling the app, your voicemails will still come to app");
        firstMsgText = findViewById(R.id.msg_first);
        firstMsgText.setText("Visual Voicemail replaces your default");
        secondMsgText = findViewById(R.id.msg_scnd);
        secondMsgText.setText("Voicemail and once activated, you will get your Voicemails and missed call alerts on the InstaVoice app.");
        laterButton.setVisibility(View.VISIBLE);
        laterButton.setText("NOT NOW");
        laterButton.setTextAppearance(this,R.style.App_Button_Fixed_Colored);
        iconImage.setImageDrawable(null);
        iconImage.setImageResource(R.drawable.ic_parrotw);
        proceedButton.setText("PROCEED WITh ACTIVATION");
        proceedButton.setTextAppearance(this,R.style.App_Button_Fixed_white_Colored);

    }

    /**
     * Builds the chosen moment and accepts it only when getHoursDifference against now reports at
     * least 2; otherwise it shows a toast and returns -1. An accepted time is stored in the
     * configuration, then formatted and parsed back in a seconds-precision UTC format, so the
     * returned millis match the instant with its milliseconds cut, for example a value ending in
     * 123 ms comes back ending in 000.
     */
    private long scheduledTimeMillis() {

        Log.d(logTag, "Year : " + year + " Month : " + month + " Day : " + day + " Hrs : " + hour + " min : " + minute);

        // Starts from the current time, so the seconds and milliseconds are those of now and only
        // the date, hour and minute are replaced.
        Calendar date = Calendar.getInstance();
        date.set(year, month, day);
        date.set(Calendar.HOUR_OF_DAY, hour);
        date.set(Calendar.MINUTE, minute);
        Log.d(logTag, "onTimeSet : " + date.getTimeInMillis());
        Date dateOne = date.getTime();
        Date dateTwo = new Date(System.currentTimeMillis());
        int diff = getHoursDifference(dateOne, dateTwo);
        Log.d(logTag, "confirmScheduleLater : diff : " + diff);
        // Now plus 1 h 59 min gives 1 and is rejected, now plus exactly 2 h gives 2 and passes,
        // and any moment in the past gives zero or less and is rejected.
        if (diff < 2) {
            Toast.makeText(WelravoApp.getAppContext(), "Atleast there should be difference of more than 2 hours", Toast.LENGTH_SHORT).show();
            return -1;
        }
        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (Engine.loggingEnabled)
            Log.d(logTag, "confirmScheduleLater : " + sdf.format(date.getTime()));
        String finalTimeStr = sdf.format(date.getTime());
        // The unrounded millis are stored before the parse below, and testService later reads them
        // to prefill the dialog.
        Engine.getInstance().getConfigurationReader().setScheduledTime(date.getTimeInMillis());
        try {
            Date parsedDate = sdf.parse(finalTimeStr);
            return parsedDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends the scheduled activation: the request carries the inherited phone number, action
     * ACT_SCHDL, bundle id -1 and the purchase id, is queued through addEngineEvent, and
     * checkResponse follows the returned request id. When scheduledTimeMillis rejects the time,
     * nothing is sent and no progress is shown.
     */
    private void rateUs() {
        ServiceRequest r = new ServiceRequest();
        r.phoneNum = phoneNumber;
        r.action = "ACT_SCHDL";
        r.bundleId = -1;
        Log.d(logTag, "onCreatePre : Bundle Is scheduleLaterActivation : " + bundlePack);
        // Falls back to the bundle stored for this number when none is held or its purchase id is
        // 0.
        if (bundlePack == null || bundlePack.getPurchase_id() == 0) {
            bundlePack = CarrierDataManager.getBundlePackByMsisdn(phoneNumber);
        }
        Log.d(logTag, "onCreatePre : Bundle Is scheduleLaterActivation 2 : " + bundlePack);
        r.purchaseId = bundlePack.getPurchase_id();
        long scheduleTime = scheduledTimeMillis();
        if (scheduleTime == -1)
            return;
        showProgress(getResources().getString(R.string.string_activating));
        r.scheduleTime = scheduleTime;
        int requestId = Engine.getInstance().addEngineEvent(1, 183, r);
        checkResponse(requestId);

    }

    /**
     * Shows the schedule-later dialog, prefilled from the stored scheduled time when one exists
     * (-1 means none), and wires its date and time labels to pickers. Confirm calls rateUs. Cancel
     * opens the confirmation dialog when nothing is stored yet; otherwise it clears local data
     * when opened from settings, or moves to call rates when opened from onboarding.
     */
    private void testService() {

        AlertDialog.Builder alertDialogBuilder = null;
        // API levels above 22 get the custom dialog style, and older ones use the default theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        else
            alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.roaming_alert_activation, null);

        LinearLayout titleBar = dialogView.findViewById(R.id.roaming_detection_title_bar);
        String color = CarrierPrefs.getCarrierThemeColor(this);
        // The title bar takes the carrier's theme colour, mapped from its hex string to a colour
        // resource.
        titleBar.setBackgroundColor(ContextCompat.getColor(this, Common.colorForCarrierHex(color)));
        AppCompatImageView dialogIcon = dialogView.findViewById(R.id.roaming_detection_icon);
        AppCompatTextView dialogTitle = dialogView.findViewById(R.id.roaming_detection_title);
        AppCompatTextView dialogSubTitle = dialogView.findViewById(R.id.roaming_detection_subtitle);
        AppCompatTextView dialogDescription = dialogView.findViewById(R.id.roaming_detection_description);
        AppCompatTextView dialogNote = dialogView.findViewById(R.id.roaming_detection_note);
        departDateText = dialogView.findViewById(R.id.depart_dt);
        departTimeText = dialogView.findViewById(R.id.depart_time);

        long scheduledTime = Engine.getInstance().getConfigurationReader().getScheduledTime();
        if (scheduledTime != -1) {
            // Loads the stored time into the fields, so confirming without using the pickers
            // schedules the same minute again. The formatted text must hold the date and time
            // separated by a space, because str[0] and str[1] are shown separately.
            setDateTimeFromMillis(scheduledTime);
            String str[] = ReachMeCommonUtils.formatDateTime(scheduledTime).split(" ");
            departDateText.setText(str[0]);
            departTimeText.setText(str[1]);
        } else {
            // With nothing stored the labels are blank, and the shared fields keep whatever values
            // they already held.
            departDateText.setText("");
            departTimeText.setText("");
        }


        dialogTitle.setText(getString(R.string.activate_later));
        dialogSubTitle.setText(getString(R.string.reachme_international));
        dialogDescription.setText(getString(R.string.buy_later_desc));
        dialogNote.setText(getString(R.string.buy_later_desc_note));
        dialogIcon.setImageResource(R.drawable.ic_schedule);
        dialogTitle.setVisibility(View.VISIBLE);
        dialogSubTitle.setVisibility(View.VISIBLE);
        dialogIcon.setVisibility(View.VISIBLE);


        alertDialogBuilder.setView(dialogView);
        // Back presses and outside taps don't close the dialog, so it is left only through confirm
        // or cancel.
        alertDialogBuilder.setCancelable(false);
        // set positive button: confirm the scheduled activation
        alertDialogBuilder.setPositiveButton(getString(R.string.button_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                rateUs();
            }
        })
                // set negative button: cancel
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (Engine.getInstance().getConfigurationReader().getScheduledTime() == -1) {
                            openZambiaActivation();
                        } else {
                            if (fromSettings) {
                                clearLocalData();
                            } else if (fromOnboarding) {
                                openCallRates();
                            }
                        }
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // The pickers use the platform fragment manager and report to this activity through
        // onTimeSet and onDateSet, which update both the labels and the shared fields.
        departTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment newFragment = new TimePickerFragment();
                newFragment.setListener(OttVoiceMailActivationActivity.this);
                newFragment.show(getFragmentManager(), "timePicker");
            }
        });
        departDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.setListener(OttVoiceMailActivationActivity.this);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });
    }

    /**
     * Asks the user to confirm skipping activation, and keeps the returned dialog in the field so
     * either button can dismiss it. Confirming finishes the activity when it was opened from
     * settings, or moves to call rates from onboarding; if neither flag is set, only the dialog
     * closes. Declining reopens the scheduling dialog.
     */
    private void openZambiaActivation() {

        View.OnClickListener confirm = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOpenDialog();
                if (fromSettings) {
                    finish();
                } else if (fromOnboarding) {
                    openCallRates();
                }
            }
        };

        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOpenDialog();

                testService();
            }
        };
        String title = getString(R.string.r_u_sur);
        String descriptionText = getString(R.string.roaming_sure_desc);
        String descriptionNote = getString(R.string.roaming_sure_desc_note);
        String positiveText = getString(R.string.dialog_positive_button);
        String negativeText = getString(R.string.dialog_negative_button);
        dialog = ReachMeCommonUtils.showConfirmDialog(this, title, descriptionText, descriptionNote,
                positiveText, negativeText, confirm, cancel, true);


    }

    /**
     * Proceed sets voice mail mode, shows progress and starts activation through HLR when it is
     * enabled, or through the roaming flow otherwise. Later finishes the activity when voice mail
     * mode is already set outside onboarding, moves to call rates during onboarding, and otherwise
     * opens the scheduling dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activate_now:
                voiceMailMode = true;
                WelravoApp.getAppCore().log("OttVoiceMailActivationActivity proceed with activation:");
                showProgress(getResources().getString(R.string.string_activating));
                WelravoApp.getAppCore().log("OttVoiceMailActivationActivity activating isHlrEnabled:" + hlrEnabled);
                if (hlrEnabled)
                    activateWithHlr("H", false);
                else
                    openRoamingFlow("a");
                break;
            case R.id.activate_later:
                if (voiceMailMode && !fromOnboarding)
                    finish();
                else if (fromOnboarding)
                    openCallRates();
                else
                    testService();
                break;
        }
    }

    @Override
    protected void refreshScreen() {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        try {
            setContentView(R.layout.ott_roaming_activation_layout);
            WelravoApp.getAppCore().log("OttVoiceMailActivationActivity expection:");
            proceedButton = findViewById(R.id.activate_now);
            laterButton = findViewById(R.id.activate_later);
            noteText = findViewById(R.id.note_txt);
            iconImage = findViewById(R.id.ic_int_draw);
            iconImage.setImageResource(R.drawable.ic_int_activate);
            titleText = findViewById(R.id.title);
            noteString = getString(R.string.note_activation_screen, Common.normalizePhoneNumber(this, phoneNumber, null));
            noteText.setText(noteString);
            openHowToDeactivate();

            if (fromOnboarding) {

                Engine.getInstance().getConfigurationReader().setTimeoutSeconds(120);
            }

            laterButton.setOnClickListener(this);
            proceedButton.setOnClickListener(this);
        } catch (Exception mExp) {

            WelravoApp.getAppCore().log("OttVoiceMailActivationActivity expection:" + mExp);
            WelravoApp.getAppCore().log("OttVoiceMailActivationActivity expection printStackTrace():" + mExp.getStackTrace());
            WelravoApp.getAppCore().log("OttVoiceMailActivationActivity expection getMessage():" + mExp.getMessage());
        }
    }

    /**
     * Splits stored millis into the shared fields in the default time zone, reversing the Calendar
     * building in scheduledTimeMillis down to the minute.
     */
    private void setDateTimeFromMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }

    @Override
    public void onDateSet(int year, int month, int day) {

        // Month arrives zero-based and is stored unchanged for Calendar but shown plus one, so day
        // 5 and month 0 display as 5/1/ followed by the year.
        String date = day + "/" + (month + 1) + "/" + year;
        this.day = day;
        this.month = month;
        this.year = year;
        departDateText.setText(date);


    }

    @Override
    public void onTimeSet(int hourOfDay, int minute) {
        hour = hourOfDay;
        this.minute = minute;
        String s = String.valueOf(this.minute);
        // Only the minute is zero-padded: hour 7 and minute 5 show as 7:05, and hour 14 and minute
        // 30 as 14:30.
        if (minute < 10) {
            s = "0" + s;
        }
        departTimeText.setText(hourOfDay + ":" + s);
    }



    /**
     * Returns the signed whole hours from endDate to startDate, truncated toward zero, but returns
     * 3 for any future gap of a full day or more, which clears the caller's threshold of 2. A 26 h
     * gap gives 1 day and returns 3, a 5 h 40 min gap returns 5, and a gap of minus 30 h gives
     * minus 1 day, which fails the check and returns minus 6.
     */
    public static int getHoursDifference(Date startDate, Date endDate) {

        //milliseconds
        long different = startDate.getTime() - endDate.getTime();

        System.out.println("startDate : " + startDate);
        System.out.println("endDate : " + endDate);
        System.out.println("different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        // Seconds are computed only for the printed breakdown below.
        long elapsedSeconds = different / secondsInMilli;

        // a whole day or more always counts as enough difference
        if (elapsedDays > 0) {
            return 3;
        }
        System.out.printf(
                "%d days, %d hours, %d minutes, %d seconds%n",
                elapsedDays, elapsedHours, elapsedMinutes, elapsedSeconds);


        // Only the hours left after removing whole days remain here, because of the modulo steps
        // above.
        return (int) elapsedHours;
    }



}
