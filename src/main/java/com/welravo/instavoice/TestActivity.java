/*
 * Opens date and time picker fragments and logs the values they return. The activity registers
 * itself as the listener of each fragment it shows. The callbacks only build Calendar values and
 * write them to the error log, without changing any state.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.welravo.instavoice.views.DatePickerFragment;
import com.welravo.instavoice.views.TimePickerFragment;

import java.util.Calendar;
import java.util.Date;

public class TestActivity extends Activity implements DatePickerFragment.OnDateSetListener, TimePickerFragment.OnTimeSetListener {

    private final static String TAG = TestActivity.class.getSimpleName();


    @Override
    public void onDateSet(int year, int month, int day) {
        Log.e(TAG, "Year : " + year + "  month : " + month + "  day : " + day);
        // The incoming month is treated as zero-based: one is added for the text and taken off
        // again for Calendar.set. For example, month 0 with day 5 gives "5/1/…" in myDate.
        month = month + 1;
        String myDate = day + "/" + month + "/" + year;
        Log.e(TAG, "onDateSet : " + myDate);
        Calendar calendar = Calendar.getInstance();
        // Only the date fields are set, so the calendar keeps the current time of day.
        calendar.set(year, month - 1, day);
        Date date = new Date();
        Log.e(TAG, "Date Set : " + calendar);
        Log.e(TAG, "Todays Date : " + date);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_container);
        AppCompatButton show = findViewById(R.id.button);

    }

    /**
     * The View parameter lets this serve as a click handler. The listener is set after show(),
     * which commits its transaction asynchronously.
     */
    public void showDatePickerDialog(View v) {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
        newFragment.setListener(this);
    }


    public void showTimePickerDialog(View view) {
        TimePickerFragment newTimeFragment = new TimePickerFragment();
        newTimeFragment.show(getFragmentManager(), "timePicker");
        newTimeFragment.setListener(this);
    }

    @Override
    public void onTimeSet(int hrs, int dateField) {
        Log.e(TAG, "onTimeSet : " + hrs + "  " + dateField);
        // The hour and minute are set on today's date. For example, 14 and 30 give today at 14:30,
        // with the current seconds and milliseconds left unchanged.
        Calendar now = Calendar.getInstance();
        Log.e(TAG, "onTimeSet now : " + now.getTime());
        now.set(Calendar.HOUR_OF_DAY, hrs);
        now.set(Calendar.MINUTE, dateField);
        Log.e(TAG, "onTimeSet : " + now.getTime() + "    " + now.getTimeInMillis());
        Calendar time = Calendar.getInstance();
        Log.e(TAG, "onTimeSet : " + time.getTimeInMillis());


    }
}
