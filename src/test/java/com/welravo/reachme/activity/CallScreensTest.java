/*
 * Robolectric tests that drive the call screens through ActivityController lifecycle steps while a
 * call is ringing or being set up. Each test starts the call service through VoipDevice and keeps
 * it in the field inherited from CallServiceTestBase. The tests check notification id 20,
 * VoipService's static call flags, and the application's bound service connections.
 */
package com.welravo.reachme.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.welravo.instavoice.R;
import com.welravo.instavoice.TestApp;
import com.welravo.reachme.service.CallServiceTestBase;
import com.welravo.reachme.service.VoipDevice;
import com.welravo.reachme.service.VoipService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The call screens as the user leaves them while a call is set up or rings: the ringing call stays
 * reachable from its notification, and the screen lets go of the call service.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest extends CallServiceTestBase {

    @Test
    public void ringingScreenLeftASecondTimeShowsTheCallNotificationAgain() {
        service = VoipDevice.startService();
        // An incoming invite puts the service into the ringing state the screens act on.
        VoipDevice.invite("14155550123");
        ActivityController<InComingCallActivityV2> screen = Robolectric.buildActivity(InComingCallActivityV2.class,
                new Intent(RuntimeEnvironment.getApplication(), InComingCallActivityV2.class)).setup();
        // Runs work the screen posted during setup before the notification service is read.
        TestApp.idle(0);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        screen.pause().stop();
        screen.restart().resume();
        // While the screen is back in front, notification 20 must be absent.
        assertNull(shadowOf(notifications).getNotification(20));
        screen.pause().stop();
        assertTrue(VoipService.callRinging);
        // Leaving a second time while the call still rings must post the notification again.
        assertNotNull(shadowOf(notifications).getNotification(20));
    }

    @Test
    public void hangUpOnTheDtmfScreenEndsTheCall() {
        service = VoipDevice.startService();
        VoipDevice.invite("14155550123");
        DtmfTestActivity screen = Robolectric.buildActivity(DtmfTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DtmfTestActivity.class)).setup().get();

        // The hang-up control is the layout around the button, so the click goes to that view.
        screen.findViewById(R.id.fab_hangup_layout).performClick();
        // Waits up to 5000 ms for the service to mark the call ended.
        VoipDevice.waitFor("the call to end", 5000, () -> VoipService.callEnded);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void outgoingScreenLeftBeforeTheServiceConnectsLetsGoOfIt() {
        service = VoipDevice.startService();
        ActivityController<OutgoingCallActivity> screen = Robolectric.buildActivity(OutgoingCallActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OutgoingCallActivity.class)
                        .putExtra("EXTRA_RESULT_FORMATTED", "14155550123")).create().start().resume();
        // The connection is read from the screen before it is destroyed so it can be looked for
        // afterwards.
        ServiceConnection connection = screen.get().serviceConnection;

        screen.pause().stop().destroy();
        // After destroy the screen's connection must no longer be among the application's bound
        // connections.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(connection));
    }
}
