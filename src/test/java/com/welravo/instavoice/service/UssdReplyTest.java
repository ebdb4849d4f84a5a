/*
 * Feeds IvAcssbilityService a window-state event shaped like an alert dialog from the phone app,
 * then checks that the service sends exactly one local ".ussd" broadcast. The receiver registered
 * first collects every such intent. The "result" extra must contain the dialog's message text, and
 * "result1" must be true.
 */
package com.welravo.instavoice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravo.instavoice.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The accessibility service reads the operator's USSD reply dialog (call forwarding switched on)
 * and tells the activation screens through the local ".ussd" broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class UssdReplyTest {

    @Test
    public void operatorReplyDialogIsReportedToTheActivationScreen() {
        Context app = TestApp.device();
        final List<Intent> reported = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reported.add(intent);
            }
        }, new IntentFilter(".ussd"));
        // setupService creates the service and runs its lifecycle start, so onAccessibilityEvent
        // can be called on it directly.
        IvAcssbilityService service = Robolectric.setupService(IvAcssbilityService.class);

        AccessibilityEvent dialog = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        dialog.setPackageName("com.android.phone");
        dialog.setClassName("android.app.AlertDialog");
        // The event text holds the operator's message followed by the button label, as a dialog's
        // text list would.
        dialog.getText().add("Call forwarding was registered successfully");
        dialog.getText().add("OK");
        service.onAccessibilityEvent(dialog);
        // Local broadcasts are delivered through the main looper, so it is idled before the
        // collected intents are checked.
        TestApp.idle(0);

        assertEquals(1, reported.size());
        assertTrue(reported.get(0).getStringExtra("result").contains("registered successfully"));
        assertTrue(reported.get(0).getBooleanExtra("result1", false));
    }
}
