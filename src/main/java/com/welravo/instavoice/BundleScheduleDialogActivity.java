/*
 * Shows a roaming prompt for the scheduled bundle passed in the BUNDLE_SCHEDULE extra, then
 * forwards to activation or the bundle list, or lets the user schedule the action for later.
 * setupViews picks the prompt by schedule type: its first button calls openActivation or
 * openRoamingBundle, and its second calls openRoamingFlow with "a" or "b". That second dialog
 * wires the date and time pickers, whose callbacks fill the year, month, day, hour and minute
 * fields. CONFIRM then goes through showToastMessage and pickedTimeMillis to build a
 * ServiceRequest and pass event 183 to this activity's own handleEvent, which finishes the
 * activity.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.welravo.instavoice.appcore.CarrierPrefs;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BundleSchedule;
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

public class BundleScheduleDialogActivity extends BaseActivity implements DatePickerFragment.OnDateSetListener, TimePickerFragment.OnTimeSetListener {

    private BundleSchedule schedule;
    private String phoneNumber;
    private final static String TAG = BundleScheduleDialogActivity.class.getSimpleName();

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {


        // Must run before any content is added to the window, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getIntent().hasExtra("BUNDLE_SCHEDULE")) {
            // Both extras are optional: a missing schedule ends the activity below, and a missing
            // or empty number falls back to the primary number.
            schedule = getIntent().getExtras().getParcelable("BUNDLE_SCHEDULE");
        }
        if (getIntent().hasExtra("phone_num")) {
            phoneNumber = getIntent().getExtras().getString("phone_num");
        }
        CarrierDataManager.getBundlePackByMsisdn(phoneNumber);

        if (schedule != null) {
            // Both strings use the device's default zone and locale; a time of 14:30 gives a date
            // string ending in ", 14:30" and a time string " 02:30 PM", the second with a leading
            // space.
            String date = new SimpleDateFormat("dd MMM yyyy, HH:mm").format(schedule.getSchedule_millis());
            String time = new SimpleDateFormat(" hh:mm a").format(schedule.getSchedule_millis());
            if (TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = Engine.getInstance().getConfigurationReader().getPrimaryNumber();
            }
            // The literal comes first, so a null schedule type falls through to the last branch.
            // BUY and ACT differ only in their description text: both accept into activation and
            // defer with flow "a". Any other type accepts into the bundle list and defers with
            // flow "b".
            if ("BUY".equalsIgnoreCase(schedule.getSchedule_type())) {
                ReachMeCommonUtils.showRoamingDetectionAlert(this, R.drawable.ic_international, getString(R.string.you_are_travelling), getString(R.string.on_date,date), getString(R.string.you_are_travelling_desc, time), getString(R.string.yes_small), getString(R.string.reminder_me_later), (dialog, which) -> {
                    dialog.dismiss();
                    openActivation();
                }, (dialog, which) -> {
                    dialog.dismiss();
                    openRoamingFlow("a");
                });
            } else if ("ACT".equalsIgnoreCase(schedule.getSchedule_type())) {
                ReachMeCommonUtils.showRoamingDetectionAlert(this, R.drawable.ic_international, getString(R.string.you_are_travelling), getString(R.string.on_date,date), getString(R.string.you_are_travelling__act_desc, time), getString(R.string.yes_small), getString(R.string.reminder_me_later), (dialog, which) -> {
                    dialog.dismiss();
                    openActivation();
                }, (dialog, which) -> {
                    dialog.dismiss();
                    openRoamingFlow("a");
                });
            } else {
                ReachMeCommonUtils.showRoamingDetectionAlert(this, R.drawable.ic_international, getString(R.string.you_are_travelling), getString(R.string.on_date,date), getString(R.string.you_are_travelling_desc, time), getString(R.string.yes_small), getString(R.string.reminder_me_later), (dialog, which) -> {
                    dialog.dismiss();
                    openRoamingBundle();
                }, (dialog, which) -> {
                    dialog.dismiss();
                    openRoamingFlow("b");
                });
            }
        } else {
            // With no schedule, nothing is shown and the activity closes at once.
            finish();
        }
    }

    @Override
    protected void refreshScreen() {

    }
    private void openActivation() {
        Intent activationIntent = new Intent(BundleScheduleDialogActivity.this, OttRoamingActivationActivity.class);
        activationIntent.putExtra("phone_num",phoneNumber);
        activationIntent.putExtra("FROM_POPUP",true);
        activationIntent.putExtra("isFromSettings",true);
        startActivity(activationIntent);
        // Finishing after starting the next screen keeps this prompt out of the back stack.
        finish();
    }

    protected void openRoamingFlow(String actionType) {
        AlertDialog.Builder builder;
        // Above API 22 the dialog uses the app's alert style; older versions get the default
        // theme.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.roaming_alert_activation, null);

        LinearLayout titleBar = view.findViewById(R.id.roaming_detection_title_bar);
        // The title bar takes its colour from the carrier's saved theme.
        titleBar.setBackgroundColor(ContextCompat.getColor(this, Common.getThemeColorResId(CarrierPrefs.getCarrierThemeColor(this))));
        final AppCompatImageView icon = view.findViewById(R.id.roaming_detection_icon);
        final AppCompatTextView title = view.findViewById(R.id.roaming_detection_title);
        final AppCompatTextView subtitle = view.findViewById(R.id.roaming_detection_subtitle);
        final AppCompatTextView tv_desc = view.findViewById(R.id.roaming_detection_description);
        // The shared text fields are assigned here, so onDateSet and onTimeSet can only be reached
        // after this dialog has been built.
        dateText = view.findViewById(R.id.depart_dt);
        timeText = view.findViewById(R.id.depart_time);

        title.setText("Buy & Activate Later");
        subtitle.setText("ReachMe Roaming");
        tv_desc.setText(getString(R.string.buy_later_desc));
        icon.setImageResource(R.drawable.ic_home_label);

        title.setVisibility(View.VISIBLE);
        subtitle.setVisibility(View.VISIBLE);
        icon.setVisibility(View.VISIBLE);
        builder.setView(view);
        builder.setCancelable(false);
        // Real handler is attached after show() so the dialog stays open on invalid input
        builder.setPositiveButton("CONFIRM", (dialog, which) -> {

        });
        builder.setNegativeButton("CANCEL", (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // getButton returns the button only once the dialog is shown. A listener set directly on
        // the button replaces the dialog's own handling, which would otherwise dismiss the dialog
        // on every press.
        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(v -> {
            // Both branches send the request; showToastMessage maps "a" to ACT_SCHDL and anything
            // else to BUY_SCHDL.
            if (actionType.equalsIgnoreCase("a")) {
                showToastMessage("a");
            } else {
                showToastMessage("b");
            }
            // A valid time leads through event 183 to finish(), so the dialog closes. A time that
            // is too close returns -1 and sends nothing, which leaves the dialog open for another
            // pick.
            if (isFinishing()) {
                alertDialog.dismiss();
            }

        });

        // The pickers are shown through the platform fragment manager, and this activity receives
        // their results.
        timeText.setOnClickListener(v -> {
            TimePickerFragment timeFragment = new TimePickerFragment();
            timeFragment.setOnTimeSetListener(BundleScheduleDialogActivity.this);
            timeFragment.show(getFragmentManager(), "timePicker");
        });
        dateText.setOnClickListener(v -> {
            DatePickerFragment dateFragment = new DatePickerFragment();
            dateFragment.setOnDateSetListener(BundleScheduleDialogActivity.this);
            dateFragment.show(getFragmentManager(), "datePicker");
        });

    }

    private void showToastMessage(String type) {
        ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.phoneNum = phoneNumber;
        Log.e(TAG, "scheduleLaterBuy : " + type);
        if (type.equalsIgnoreCase("a")) {
            serviceRequest.action = "ACT_SCHDL";
        } else {
            serviceRequest.action = "BUY_SCHDL";
        }
        // Bundle and purchase ids are always sent as -1; only the action, number and schedule time
        // vary.
        serviceRequest.bundleId = -1;
        serviceRequest.purchaseId = -1;
        long millis = pickedTimeMillis();
        // On -1 nothing is sent, and pickedTimeMillis has already shown its toast.
        if (millis == -1) return;
        serviceRequest.scheduleTime = millis;
        // The message is handed straight to this activity's handleEvent rather than queued, so
        // case 183 calls finish() before this method returns.
        final Message msg = Engine.getInstance().createMessage(1, 183, serviceRequest);
        handleEvent(msg);
    }

    private AppCompatTextView dateText, timeText;

    @Override
    public void onDateSet(int year, int month, int date) {
        // The month arrives zero-based, as Calendar expects, and is shown plus one: month 0 on day
        // 7 of year Y displays "7/1/Y".
        this.year = year;
        this.month = month;
        this.day = date;
        String dateDisplay = date + "/" + (month + 1) + "/" + year;
        dateText.setText(dateDisplay);

    }

    @Override
    public void onTimeSet(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        String strMin;
        // Only the minute is zero-padded: hour 9, minute 5 displays "9:05".
        if (minute < 10) {
            strMin = "0" + String.valueOf(minute);
        } else {
            strMin = String.valueOf(minute);
        }
        String timeDisplay = hour + ":" + strMin;
        timeText.setText(timeDisplay);
    }

    /**
     * Written by the picker callbacks and read by pickedTimeMillis; any field not yet picked is
     * still 0 when CONFIRM is pressed.
     */
    int year, month, day, hour, minute;

    // Returns the picked departure time in millis, or -1 if it is less than two hours away
    private long pickedTimeMillis() {
        Log.e(TAG, "Year : " + year + " Month : " + month + " Day : " + day + " Hrs : " + hour + " min : " + minute);

        // The Calendar starts at the current moment in the device zone, so its seconds and
        // milliseconds come from now rather than from the pickers.
        Calendar calender = Calendar.getInstance();
        calender.set(year, month, day);
        calender.set(Calendar.HOUR_OF_DAY, hour);
        calender.set(Calendar.MINUTE, minute);
        Log.e(TAG, "onTimeSet : " + calender.getTimeInMillis());

        Date HdeiDate = calender.getTime();

        Date now = new Date(System.currentTimeMillis());

        // Any value below 2 from hoursBetween is rejected with a toast before anything is stored.
        int diff = OttRoamingActivationActivity.hoursBetween(HdeiDate, now);
        Log.e(TAG, "confirmScheduleLater : diff : " + diff);
        if (diff < 2) {
            Toast.makeText(WelravoApp.getAppContext(), "Atleast there should be difference of more than 2 hours", Toast.LENGTH_SHORT).show();
            return -1;
        }


        // Formatting and then parsing with the same UTC pattern returns the same instant cut to
        // whole seconds: a calendar time ending in 123 ms comes back ending in 000.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (Engine.loggingEnabled)
            Log.e(TAG, "confirmScheduleLater : " + dateFormat.format(calender.getTime()));
        String dateString = dateFormat.format(calender.getTime());

        // The stored value keeps the full milliseconds, unlike the value returned.
        Engine.getInstance().getConfigurationReader().setBundleScheduleTime(calender.getTimeInMillis());
        Date date;
        long dateMillies = -1;
        try {
            date = dateFormat.parse(dateString);
            dateMillies = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateMillies;
    }

    @Override
    public void handleEvent(Message msg) {
        super.handleEvent(msg);
        // Progress is dismissed for every message, before the finishing check.
        dismissProgress();
        // Once the activity is finishing, no event is acted on.
        if (isFinishing()) {
            return;
        }
        switch (msg.what) {

            case 183:
                dismissProgress();
                Log.e(TAG, "handleEvent : " + msg.what + " : : " + msg.arg1);
                // Finishing here is what lets the CONFIRM handler dismiss its dialog.
                BundleScheduleDialogActivity.this.finish();
                break;
        }
    }

    @Override
    public void openRoamingBundle() {
        Intent bundleListIntent = new Intent(BundleScheduleDialogActivity.this, OttBundleListActivity.class);
        bundleListIntent.putExtra("phone_num",phoneNumber);
        bundleListIntent.putExtra("FROM_POPUP",true);
        bundleListIntent.putExtra("isFromSettings",true);
        startActivity(bundleListIntent);
        finish();
    }

}
