package com.welravo.reachme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.welravo.instavoice.R;
import com.welravo.instavoice.TestApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.reachme.service.CallServiceTestBase;
import com.welravo.reachme.service.VoipDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dial pad as HomeActivity's button opens it: the user's country code is filled in, the typed
 * number is placed through the phone's own dialer once the user has read the advice and allowed
 * phone calls.
 */
@RunWith(RobolectricTestRunner.class)
public class DialpadActivityTest extends CallServiceTestBase {

    @Test
    public void typedNumberIsDialledAfterTheAdviceAndThePermission() {
        service = VoipDevice.startService();
        Activity dialer = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), DialpadActivity.class));
        assertEquals("+1", ((android.widget.TextView) dialer.findViewById(R.id.isdCode)).getText().toString());

        dial(dialer);

        Dialog advice = ShadowDialog.getLatestDialog();
        assertTrue(advice.isShowing());
        advice.findViewById(R.id.btn2).performClick();
        TestApp.allowPermissions(dialer);

        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel", dial.getScheme());
        assertEquals("14155550123", Uri.decode(dial.getDataString()).replaceAll("\\D", ""));
    }

    @Test
    public void numberInsideAnotherContactsNumberIsDialledOnce() {
        service = VoipDevice.startService();
        Activity dialer = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), DialpadActivity.class));
        // Asha's number holds the typed number inside it; Ben's is the typed number
        Engine.getInstance().getDatabaseManager().db.execSQL("insert into ContactTable (CONTACT_ID, CONTACT_DATA_NAME,"
                + " CONTACT_DATA_VALUE) values (7, 'Asha', '914155550123'), (8, 'Ben', '14155550123')");
        dial(dialer);

        int showing = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            showing += dialog.isShowing() ? 1 : 0;
        }
        assertEquals(1, showing);
    }

    /** Types 415 555 0123 after the filled-in +1 and taps the call button. */
    private static void dial(Activity dialer) {
        int[] keys = {R.id.four, R.id.one, R.id.five, R.id.five, R.id.five, R.id.five, R.id.zero, R.id.one, R.id.two, R.id.three};
        for (int key : keys) {
            dialer.findViewById(key).performClick();
        }
        dialer.findViewById(R.id.dialpad_floating_action_button).performClick();
        TestApp.idle(0);
    }
}
