/*
 * Pushes are delivered the way the system delivers them, and each test checks what results: a
 * posted notification, or a new count of the server's message-fetch log entries. The shared helper
 * deliver takes any intent that names its service by component, builds and starts that service
 * under Robolectric, and then polls the notification manager's shadow for the expected id. The GCM
 * test first sends a broadcast, then finds the service intent the receiver started and passes that
 * intent on to deliver.
 */
package com.welravo.instavoice.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welravo.instavoice.TestAccounts;
import com.welravo.instavoice.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push arriving as the system hands it to the app: a Firebase message to the messaging service,
 * and an old GCM broadcast to the GCM receiver, which hands it to the service that handles pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class PushArrivalTest {

    /** Starts the service of the intent as Android would, and waits until the notification is posted. */
    static Notification deliver(Intent intent, int notificationId) {
        try {
            // The class is loaded from the intent's component name, so the same helper starts
            // FCMService or whichever service the GCM receiver named. An intent with no component
            // fails here.
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an assertion instead of leaking a checked
            // exception.
            throw new AssertionError(e);
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The loop checks, then idles the app, until five seconds of wall time have passed. A
        // notification posted late is still found, and the loop returns as soon as one exists
        // under that id.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            Notification posted = shadowOf(nm).getNotification(notificationId);
            if (posted != null) {
                return posted;
            }
            TestApp.idle(50);
        }
        throw new AssertionError("no notification " + notificationId + " was posted");
    }

    @Test
    public void firebaseNotificationMessageIsShown() {
        Context app = TestApp.device();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, FCMService.class)
                .putExtra("from", "sender")
                .putExtra("gcm.notification.title", "Offer")
                .putExtra("gcm.notification.body", "Calls to India are cheaper today");

        Notification shown = deliver(message, 1007);

        assertEquals("Offer", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Calls to India are cheaper today", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void newMessageEventMakesTheAppFetchMessages() {
        TestAccounts.Account me = TestAccounts.signUp();
        Context app = RuntimeEnvironment.getApplication();
        // The baseline is taken before the push, so the wait passes only on a fetch caused by it,
        // not one made at sign-up.
        int fetched = TestAccounts.count("fetch_msgs user " + me.userId + " -> ok");

        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, FCMService.class)
                .putExtra("from", "sender").putExtra("cmd", "pe").putExtra("events", "2").putExtra("mid", "0");
        // This push posts no notification, so the service is started directly rather than through
        // deliver.
        Robolectric.buildService(FCMService.class, message).create().startCommand(0, 1);

        TestAccounts.waitFor("the message fetch", () -> TestAccounts.count("fetch_msgs user " + me.userId + " -> ok") > fetched);
    }

    @Test
    public void gcmBroadcastIsHandedToThePushService() {
        Application app = (Application) TestApp.device();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("gcm.notification.title", "InstaVoice")
                .putExtra("gcm.notification.body", "You have a new voicemail"));
        // Idling lets the broadcast reach the receiver before the started services are scanned.
        TestApp.idle(0);

        Intent handed = null;
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            // When several services match, the last one started is taken.
            if ("com.google.android.c2dm.intent.RECEIVE".equals(started.getAction())) {
                handed = started;
            }
        }
        assertNotNull("the GCM receiver started no service", handed);
        Notification shown = deliver(handed, 1007);
        assertEquals("You have a new voicemail", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
