/*
 * Screen that offers either activating now or scheduling activation for later for the inherited
 * phoneNumber. "Activate now" shows progress and hands off to openRoamingFlow("a"). "Later" opens
 * a schedule dialog whose date and time come from the stored schedule or from picker callbacks,
 * all written into the shared scheduled* fields. Confirm reads those fields in
 * scheduledTimeMillis, which requires at least 2 hours' lead and stores the time, and rateUs then
 * sends an ACT_SCHDL request through Engine. Cancel with no stored schedule opens a confirmation
 * that can loop back to the schedule dialog. In voice mail mode the texts are replaced and "later"
 * just closes.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.welravo.instavoice.appcore.CarrierPrefs;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.views.DatePickerFragment;
import com.welravo.instavoice.views.TimePickerFragment;
import com.welravo.reachme.utils.ReachMeCommonUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The picker listener interfaces let DatePickerFragment and TimePickerFragment report back into
 * the scheduled fields. The click listener serves the two screen buttons.
 */
public class OttRoamingActivationActivity extends OttRoamigBaseActivationActivity implements View.OnClickListener
        , DatePickerFragment.OnDateSetListener, TimePickerFragment.OnTimeSetListener {

    private AppCompatButton activateNowButton;
    AppCompatImageView icon;
    private AppCompatTextView titleText, msgFirstText, msgSecondText, noteText;
    private AppCompatButton activateLaterButton;
    /**
     * Built from the normalized number. It is replaced on screen in voice mail mode.
     */
    private String noteActivationText;
    private final String TAG = OttRoamingActivationActivity.class.getSimpleName();

    /* Used to hold the schedule date time */
    private int scheduledHour, scheduledMinute, scheduledYear, scheduledMonth, scheduledDay;

    /* Views showing the scheduled departure date and time */
    AppCompatTextView departDateView, departTimeView;

    /**
     * Nothing to refresh; the screen is built once in setupViews.
     */
    @Override
    protected void refreshScreen() {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        setContentView(R.layout.ott_roaming_activation_layout);

        activateNowButton = findViewById(R.id.activate_now);
        activateLaterButton = findViewById(R.id.activate_later);

        noteText = findViewById(R.id.note_txt);
        icon = findViewById(R.id.ic_int_draw);
        icon.setImageResource(R.drawable.ic_int_activate);
        titleText = findViewById(R.id.title);

        activateLaterButton.setOnClickListener(this);
        activateNowButton.setOnClickListener(this);

        // normalizePhoneNumber gets null as its third argument. openHowToDeactivate runs after
        // this, so in voice mail mode its note text replaces this one.
        noteActivationText = getString(R.string.note_activation_screen, Common.normalizePhoneNumber(this, phoneNumber, null));
        noteText.setText(noteActivationText);

        openHowToDeactivate();

        if (fromOnboarding) {
            // Records onboarding progress in the configuration reader, and only when arriving from
            // onboarding.
            Engine.getInstance().getConfigurationReader().setOnboardingState(118);
        }

    }

    /**
     * Changes the screen only when voiceMailMode is set; otherwise it touches no view.
     */
    private void openHowToDeactivate() {
        if (voiceMailMode) {
            titleText.setText("Visual Voicemail Activation");
            noteText.setText("Note: If you wish to get back your old voicemail system, please remember to deactivate Visual Voicemail before you uninstall the InstaVoice app. If you don't deactivate Visual Voicemail before uninstalling the app, your voicemails will still come to app");
            // msgFirstText and msgSecondText are looked up only here, so they stay null outside
            // voice mail mode.
            msgFirstText = findViewById(R.id.msg_first);
            msgFirstText.setText("Visual Voicemail replaces your default");

            msgSecondText = findViewById(R.id.msg_scnd);
            msgSecondText.setText("Voicemail and once activated, you will get your Voicemails and missed call alerts on the InstaVoice app.");
            activateLaterButton.setVisibility(View.VISIBLE);
            activateLaterButton.setText("NOT NOW");
            // Two text appearances are applied in turn. Where both set the same attribute, the
            // later call wins.
            activateNowButton.setTextAppearance(this, R.style.App_Button_Fixed_Colored);
            icon.setImageDrawable(null);
            icon.setImageResource(R.drawable.ic_parrotw);
            activateNowButton.setText("PROCEED WITh ACTIVATION");
            activateNowButton.setTextAppearance(this, R.style.App_Button_Fixed_white_Colored);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.activate_now: {
                // Progress is shown before the hand-off and is not dismissed in this class.
                showProgress(getResources().getString(R.string.string_activating));
                openRoamingFlow("a");
            }
            break;

            case R.id.activate_later: {
                // In voice mail mode "later" only closes the screen. Otherwise it opens the
                // schedule dialog.
                if(voiceMailMode){
                    finish();
                } else {
                    testService();
                }
            }
            break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private Dialog confirmDialog;

    /**
     * Shows the schedule-later dialog. Each call inflates a fresh layout and reassigns
     * departDateView and departTimeView, so picker callbacks always update the dialog built last.
     */
    private void testService() {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder = new AlertDialog.Builder(OttRoamingActivationActivity.this, R.style.MyAlertDialogStyle);
        } else {
            builder = new AlertDialog.Builder(OttRoamingActivationActivity.this);
        }
        LayoutInflater li = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // This local View shares its name with the Dialog field and shadows it, so the field is
        // untouched here.
        View confirmDialog = li.inflate(R.layout.roaming_alert_activation, null);

        LinearLayout subscriptionDialogTitleBar = confirmDialog
                .findViewById(R.id.roaming_detection_title_bar);
        subscriptionDialogTitleBar.setBackgroundColor(ContextCompat.getColor(OttRoamingActivationActivity.this,
                Common.colorForCarrierHex(CarrierPrefs.getCarrierThemeColor(OttRoamingActivationActivity.this))));

        AppCompatImageView roamingIcon = confirmDialog
                .findViewById(R.id.roaming_detection_icon);

        TextView threeMobileTextInstaVoiceText = (AppCompatTextView) confirmDialog
                .findViewById(R.id.roaming_detection_title);

        TextView detectedCountry = (AppCompatTextView) confirmDialog
                .findViewById(R.id.roaming_detection_subtitle);

        TextView detectedCountryDescription = (AppCompatTextView) confirmDialog
                .findViewById(R.id.roaming_detection_description);

        TextView detectedCountryNote = (AppCompatTextView) confirmDialog
                .findViewById(R.id.roaming_detection_note);

        departDateView = confirmDialog
                .findViewById(R.id.depart_dt);
        departTimeView = confirmDialog
                .findViewById(R.id.depart_time);

        // -1 marks "no schedule stored". The Cancel handler and scheduledTimeMillis use the same
        // value.
        long tmp = Engine.getInstance().getConfigurationReader().getScheduledActivationTime();
        if (tmp != -1) {
            loadScheduledTime(tmp);
            // Copying the stored time into the fields first lets Confirm reuse it without picking.
            // The split expects formatDateTime to return date and time separated by a space, so
            // index 1 must exist.
            String dateTime[] = ReachMeCommonUtils.formatDateTime(tmp).split(" ");
            departDateView.setText(dateTime[0]);
            departTimeView.setText(dateTime[1]);

        } else {
            // With no stored time and nothing picked, the fields hold their int default 0. That
            // builds a date far in the past, which scheduledTimeMillis rejects.
            departDateView.setText("");
            departTimeView.setText("");
        }

        threeMobileTextInstaVoiceText.setText(getString(R.string.activate_later));
        detectedCountry.setText(getString(R.string.reachme_international));
        detectedCountryDescription.setText(getString(R.string.buy_later_desc));
        detectedCountryNote.setText(getString(R.string.buy_later_desc_note));
        roamingIcon.setImageResource(R.drawable.ic_schedule);
        threeMobileTextInstaVoiceText.setVisibility(View.VISIBLE);
        detectedCountry.setVisibility(View.VISIBLE);
        roamingIcon.setVisibility(View.VISIBLE);
        builder.setView(confirmDialog);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.button_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog is dismissed before rateUs runs. If the time is rejected, only a
                // toast remains on screen.
                dialog.dismiss();
                rateUs();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
                // No stored schedule leads to the confirmation dialog. With one stored, settings
                // clears local data and onboarding opens call rates; a launch from neither does
                // nothing more.
                if (Engine.getInstance().getConfigurationReader().getScheduledActivationTime() == -1) {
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


        AlertDialog alert = builder.create();
        alert.show();

        // Listeners are attached after show; they still work because these views belong to the
        // layout the dialog is displaying.
        departTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TimePickerFragment newFragment = new TimePickerFragment();
                newFragment.setListener(OttRoamingActivationActivity.this);
                newFragment.show(OttRoamingActivationActivity.this.getFragmentManager(), "timePicker");
            }
        });


        departDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.setListener(OttRoamingActivationActivity.this);
                newFragment.show(OttRoamingActivationActivity.this.getFragmentManager(), "datePicker");
            }
        });
    }

    /**
     * Confirmation dialog. Both buttons first close it through dismissConfirmDialog. "No" reopens the
     * schedule dialog. "Yes" either finishes (settings) or opens call rates (onboarding).
     */
    private void openZambiaActivation() {
        View.OnClickListener posListner = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismissConfirmDialog();
                if (fromSettings) {
                    finish();
                } else if (fromOnboarding) {
                    openCallRates();
                }
            }
        };

        View.OnClickListener negListner = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismissConfirmDialog();
                testService();
            }
        };
        String title = getString(R.string.r_u_sur);
        String message = getString(R.string.roaming_sure_desc);
        String message_1 = getString(R.string.roaming_sure_desc_note);
        String postiveBtnText = getString(R.string.dialog_positive_button);
        String negativeBtnText = getString(R.string.dialog_negative_button);
        // Kept in a field so dismissConfirmDialog can dismiss it later.
        confirmDialog = ReachMeCommonUtils.showConfirmDialog(this, title, message, message_1, postiveBtnText, negativeBtnText, posListner, negListner, true);
    }

    /**
     * confirmDialog is null until openZambiaActivation first runs.
     */
    private void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Turns the scheduled fields into epoch milliseconds, or returns -1. The fields are applied in
     * local time on a Calendar that keeps the current seconds and milliseconds. hoursBetween must
     * report at least 2 hours ahead; otherwise a toast shows and -1 returns. On success the time
     * is stored as the scheduled activation and then returned.
     */
    private long scheduledTimeMillis() {

        Log.d(TAG, "Year : " + scheduledYear + " Month : " + scheduledMonth + " Day : " + scheduledDay +
                " Hrs : " + scheduledHour + " min : " + scheduledMinute);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, scheduledYear); // year
        cal.set(Calendar.MONTH, scheduledMonth); // month
        cal.set(Calendar.DAY_OF_MONTH, scheduledDay);

        cal.set(Calendar.HOUR_OF_DAY, scheduledHour);
        cal.set(Calendar.MINUTE, scheduledMinute);
        Log.d(TAG, "onTimeSet : " + cal.getTimeInMillis());

        Date date = cal.getTime();

        Date currentDate = new Date(System.currentTimeMillis());

        // Argument order gives scheduled time minus now, so a past time yields zero or a negative
        // count.
        int hours = OttRoamingActivationActivity.hoursBetween(date, currentDate);

        Log.d(TAG, "confirmScheduleLater : diff : " + hours);

        // Examples: 1h59m ahead gives 1 and is rejected. 2h30m gives 2 and passes. 30 hours gives
        // 3 through the day rule.
        if (hours < 2) {
            Toast.makeText(WelravoApp.getAppContext(), "Atleast there should be difference of more than 2 hours", Toast.LENGTH_SHORT).show();
            return -1;
        }

        // Formatting and parsing with the same UTC formatter keeps the instant but drops
        // milliseconds, which the pattern lacks. The return value is the stored time truncated to
        // whole seconds.
        DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
        DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (Engine.loggingEnabled) {
            Log.d(TAG, "confirmScheduleLater : " + DATE_FORMATTER.format(cal.getTime()));
        }

        String dateString = DATE_FORMATTER.format(cal.getTime());
        // Stored before the round trip, so the configuration keeps the milliseconds. It also keeps
        // the time even if parsing then fails and -1 is returned.
        Engine.getInstance().getConfigurationReader().setScheduledActivationTime(cal.getTimeInMillis());
        Date parsedDate = null;
        long timeinmillis = -1;
        try {
            parsedDate = DATE_FORMATTER.parse(dateString);
            timeinmillis = parsedDate.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeinmillis;
    }

    /**
     * Sends the scheduled-activation request for phoneNumber. The pack is refreshed and its
     * purchase id read before the time is checked. Progress appears only once the time passes, and
     * the engine event's result goes to the inherited checkResponse.
     */
    private void rateUs() {

        ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.phoneNum = phoneNumber;
        serviceRequest.action = "ACT_SCHDL";
        serviceRequest.bundleId = -1;
        Log.d(TAG, "onCreatePre : Bundle Is scheduleLaterActivation : " + bundlePack);
        // A purchase id of 0 is treated like a missing pack and triggers a fresh lookup by
        // phoneNumber.
        if (bundlePack == null || bundlePack.getPurchase_id() == 0) {
            bundlePack = CarrierDataManager.getBundlePackByMsisdn(phoneNumber);
        }

        Log.d(TAG, "onCreatePre : Bundle Is scheduleLaterActivation 2 : " + bundlePack);
        serviceRequest.purchaseId = bundlePack.getPurchase_id();
        long scheduleTime = this.scheduledTimeMillis();
        if (scheduleTime == -1) {
            return;
        } else {
            showProgress(getResources().getString(R.string.string_activating));
        }
        serviceRequest.scheduleTime = scheduleTime;
        checkResponse(Engine.getInstance().addEngineEvent(1, 183, serviceRequest));

    }

    /**
     * Reverses the Calendar set calls in scheduledTimeMillis, splitting the stored time in the
     * device time zone, so rebuilding from the fields gives the same minute.
     */
    private void loadScheduledTime(long timeinmillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeinmillis);
        scheduledYear = cal.get(Calendar.YEAR);
        scheduledMonth = cal.get(Calendar.MONTH);
        scheduledDay = cal.get(Calendar.DAY_OF_MONTH);
        scheduledHour = cal.get(Calendar.HOUR_OF_DAY);
        scheduledMinute = cal.get(Calendar.MINUTE);
    }

    @Override
    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {

        // The picker month is zero-based like Calendar.MONTH. It is stored as is and shown plus
        // one, so monthOfYear 0 displays as 1.
        String dateText = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        scheduledDay = dayOfMonth;
        scheduledMonth = monthOfYear;
        scheduledYear = year;
        departDateView.setText(dateText);
    }

    @Override
    public void onTimeSet(int hours, int mins) {
        scheduledHour = hours;
        scheduledMinute = mins;
        String schedulMinuteStr = String.valueOf(scheduledMinute);
        String timeText = "";

        // Only the minute is padded: hours 9 and mins 5 show as "9:05", and hour 7 stays "7".
        if (schedulMinuteStr.length() == 1) {
            schedulMinuteStr = "0" + schedulMinuteStr;
        }

        timeText = hours + ":" + schedulMinuteStr;

        departTimeView.setText(timeText);
    }

    /* Whole hours from endDate to startDate; 3 once the gap is a day or more */
    public static int hoursBetween(Date startDate, Date endDate) {
        // Positive when startDate is later than endDate.
        long differenceInMilis = startDate.getTime() - endDate.getTime();
        System.out.println("startDate : " + startDate);
        System.out.println("endDate : " + endDate);
        System.out.println("different : " + differenceInMilis);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Long division truncates toward zero, so a negative gap gives negative day and hour
        // counts.
        long elapsedDays = differenceInMilis / daysInMilli;
        differenceInMilis = differenceInMilis % daysInMilli;

        long elapsedHours = differenceInMilis / hoursInMilli;
        differenceInMilis = differenceInMilis % hoursInMilli;

        long elapsedMinutes = differenceInMilis / minutesInMilli;
        differenceInMilis = differenceInMilis % minutesInMilli;

        long elapsedSeconds = differenceInMilis / secondsInMilli;

        // Examples: a 26h gap gives elapsedDays 1 and returns 3. 23h59m gives 0 days and returns
        // 23. A gap of -5h returns -5. The printf below is skipped when returning 3.
        if (elapsedDays > 0)
            return 3;

        System.out.printf(
                "%d days, %d hours, %d minutes, %d seconds%n",
                elapsedDays,
                elapsedHours, elapsedMinutes, elapsedSeconds);

        return (int) elapsedHours;
    }
}
