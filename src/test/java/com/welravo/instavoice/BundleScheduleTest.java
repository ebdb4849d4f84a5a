/*
 * Checks the buy-later flow for a pack. The user picks a trip time on the pack list's scheduling
 * dialog, and the server logs the scheduled purchase. The number's settings page then starts the
 * reminder activity, and choosing remind-me-later reschedules it. The schedule helper drives the
 * date and time pickers that the scheduling dialog opens, and daysAhead builds the times it picks.
 * Server effects are checked by counting one log line, which the test expects once per scheduling.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.welravo.instavoice.settings.BundleDetailsTest;
import com.welravo.instavoice.settings.SettingsPhoneDetailedActivity;
import com.welravo.instavoice.settings.carrier.RoamingUtils;
import com.welravo.instavoice.settings.model.PhoneNumberItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Buying a pack later: the user picks the trip's date and time on the pack list, the server keeps
 * the reminder, and the number's settings page later reminds the user, who moves it to another time.
 */
@RunWith(RobolectricTestRunner.class)
public class BundleScheduleTest {

    /** Picks the date and time on the scheduling dialog's pickers, as the user would, and confirms. */
    private static void schedule(AlertDialog dialog, Calendar when) {
        // Each picker is read right after its own click and idle, since getLatestDialog returns
        // only the newest dialog. The date is set and confirmed before the time field is clicked,
        // and the scheduling dialog is confirmed last.
        dialog.findViewById(R.id.depart_dt).performClick();
        TestApp.idle(100);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.findViewById(R.id.depart_time).performClick();
        TestApp.idle(100);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Builds now plus the given days at the given hour with minutes zeroed. For example,
     * daysAhead(1, 10) gives tomorrow at 10:00, while seconds and milliseconds stay as they are
     * now.
     */
    private static Calendar daysAhead(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    @Test
    public void buyLaterIsRemindedAndMoved() {
        TestAccounts.Account me = TestAccounts.signUp("001", "1", "2015550141");
        PhoneNumberItem item = RoamingUtils.getPhoneItemByContactId(RuntimeEnvironment.getApplication(), me.number);
        Activity list = BundleDetailsTest.ottPackList(item);
        shadowOf(list).clickMenuItem(R.id.buy_later);
        Calendar trip = daysAhead(1, 10);
        schedule((AlertDialog) ShadowDialog.getLatestDialog(), trip);
        // The same line is logged for the first schedule and for the move, so it is expected once
        // here and twice later.
        String scheduled = "pack purchase of +" + me.loginId + " scheduled by user " + me.userId;
        TestAccounts.waitFor("the reminder kept", () -> TestAccounts.count(scheduled) == 1);

        // The number's page asks for its packs' state, and the reminder comes with it.
        TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SettingsPhoneDetailedActivity.class)
                .putExtra("key_phone_number_item", item));
        // A one-slot array lets the lambda keep the match. The loop drains started activities,
        // setting the slot to null for each non-matching one, and stops at the first intent for
        // the reminder activity.
        Intent[] reminder = new Intent[1];
        TestAccounts.waitFor("the reminder", () -> {
            for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null && reminder[0] == null;
                    i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                reminder[0] = BundleScheduleDialogActivity.class.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return reminder[0] != null;
        });
        Activity prompt = TestApp.open(reminder[0]);
        Dialog shown = ShadowDialog.getLatestDialog();
        // The subtitle must end with the trip time in this pattern; for the trip built above it
        // ends in ", 10:00".
        String on = new SimpleDateFormat("dd MMM yyyy, HH:mm").format(trip.getTime());
        assertTrue(((android.widget.TextView) shown.findViewById(R.id.roaming_detection_subtitle)).getText().toString().endsWith(on));

        // Remind me later: another time.
        ((AlertDialog) shown).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle(100);
        schedule((AlertDialog) ShadowDialog.getLatestDialog(), daysAhead(2, 11));
        // A second log line shows the moved reminder reached the server; the prompt activity must
        // then be finishing.
        TestAccounts.waitFor("the reminder moved", () -> TestAccounts.count(scheduled) == 2);
        assertTrue(prompt.isFinishing());
    }
}
