/*
 * Builds a TimePickerDialog set to the current time from Calendar.getInstance(), in 24-hour or
 * 12-hour mode as the device's DateFormat setting says. It then passes the picked hour and minute
 * on to the one stored OnTimeSetListener, if there is one.
 */
package com.welravo.instavoice.views;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Time picker dialog that opens on the current time and hands the picked hour (0-23) and minute
 * to its listener.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }

    private OnTimeSetListener listener;

    /**
     * Writes the same field as setOnTimeSetListener, so whichever of the two setters runs last
     * wins.
     */
    public void setListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), this, now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // With no listener set, the picked time is dropped.
        if (listener != null) {
            listener.onTimeSet(hourOfDay, minute);
        }
    }
}
