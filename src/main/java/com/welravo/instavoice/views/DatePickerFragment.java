/*
 * Builds a DatePickerDialog set to today from Calendar.getInstance(), with this fragment as the
 * platform callback. It then passes the picked year, month and day on to the one stored
 * OnDateSetListener, if there is one.
 */
package com.welravo.instavoice.views;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker dialog that opens on today's date and hands the picked date to its listener.
 * The month is zero-based, as in Calendar.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateSetListener {
        void onDateSet(int year, int month, int day);
    }

    private OnDateSetListener listener;

    /**
     * Writes the same field as setOnDateSetListener, so whichever of the two setters runs last
     * wins.
     */
    public void setListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, now.get(Calendar.YEAR),
                now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // With no listener set, the picked date is dropped.
        if (listener != null) {
            listener.onDateSet(year, month, day);
        }
    }
}
