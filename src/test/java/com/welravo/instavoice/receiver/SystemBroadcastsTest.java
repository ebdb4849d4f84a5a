/*
 * Sends the broadcasts that the manifest receivers listen for on a device with no signed-in user:
 * network loss, package replaced and install referrer. It also calls the share chooser's callback
 * receiver. Each test checks the trace its broadcast leaves: a local broadcast, a scheduled alarm
 * plus a preference, a server report plus a stored term, or a started activity. Broadcasts are
 * delivered by idling the main looper with TestApp.idle, and anything that reaches the server is
 * polled from its log. serverLogged is package-visible, so other receiver tests wait on the server
 * the same way.
 */
package com.welravo.instavoice.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.TestAccounts;
import com.welravo.instavoice.TestApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.service.DataPullService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The broadcasts the system sends to the app's manifest receivers, for a device with no signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SystemBroadcastsTest {

    /** Waits until the server replacement has logged a line that starts with the text. */
    static boolean serverLogged(String start) {
        // Polls for up to 8000 ms and scans the whole log each round, so a matching line logged
        // before the call also counts. It returns false only once the deadline passes.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; ) {
            for (String line : TestApp.server().log()) {
                // Every server line starts with "server: ", so callers pass only the text that
                // follows it.
                if (line.startsWith("server: " + start)) {
                    return true;
                }
            }
            // Idling 50 ms between scans lets queued main-looper work and background requests move
            // forward.
            TestApp.idle(50);
        }
        return false;
    }

    @Test
    public void losingTheNetworkTellsTheScreens() {
        Application app = (Application) TestApp.device();
        final List<Boolean> states = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The default of true means a broadcast missing the extra would read as connected
                // and fail the assertFalse below.
                states.add(intent.getBooleanExtra(HomeActivity.networkStatusKey, true));
            }
        }, new IntentFilter(HomeActivity.networkStatusKey));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the shadow report no connection, in line with the
        // EXTRA_NO_CONNECTIVITY flag on the broadcast.
        shadowOf(cm).setActiveNetworkInfo(null);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // idle(0) runs the queued broadcast delivery and any local broadcast it posts before the
        // asserts read states.
        TestApp.idle(0);

        // Exactly one status must arrive, so a duplicate send fails as well as a missing one.
        assertEquals(1, states.size());
        assertFalse(states.get(0));
    }

    @Test
    public void upgradeSchedulesThePendingSyncPull() {
        Application app = (Application) TestApp.device();

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        TestApp.idle(0);

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent pull = null;
        // Each alarm's PendingIntent keeps the intent it was made from. The loop keeps the last
        // one aimed at DataPullService.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            if (new ComponentName(app, DataPullService.class).equals(saved.getComponent())) {
                pull = saved;
            }
        }
        assertNotNull("no pull alarm was set", pull);
        // The pull must carry command mode 3. The -1 default makes a missing extra fail this
        // assert.
        assertEquals(3, pull.getIntExtra("commandMode", -1));
        assertTrue(app.getSharedPreferences("welravo.db", Context.MODE_PRIVATE).getBoolean("refresh_cloud_key", false));
    }

    @Test
    public void installReferrerIsStoredAndReported() {
        Application app = (Application) TestApp.device();

        // The referrer value is percent-encoded. Once decoded, its utm_term is voicemail, which
        // the last assertion reads back.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dplay%26utm_term%3Dvoicemail%26utm_country%3Din"));

        // No idle is needed here: serverLogged idles while it polls, which delivers the broadcast
        // and lets the report go out.
        assertTrue("the server got no install report", serverLogged("iv_install_update -> ok"));
        assertEquals("voicemail", Engine.getInstance().getConfigurationReader().getUtmTerm());
    }

    @Test
    public void installReferrerWithAnEmptyValueIsStillReported() {
        Application app = (Application) TestApp.device();
        // The log may already hold install reports, so the wait below looks for one more than this
        // baseline count.
        long reports = TestApp.server().log().stream().filter(l -> l.startsWith("server: iv_install_update -> ok")).count();

        // utm_medium has an empty value. The term that follows it must still be stored, and the
        // report must still be sent.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dplay%26utm_medium%3D%26utm_term%3Dvoicemail"));

        TestAccounts.waitFor("the install report", () -> TestApp.server().log().stream()
                .filter(l -> l.startsWith("server: iv_install_update -> ok")).count() > reports);
        assertEquals("voicemail", Engine.getInstance().getConfigurationReader().getUtmTerm());
    }

    @Test
    public void sharePickedInSkypeSendsTheVoicemailText() {
        Application app = (Application) TestApp.device();
        // the receiver starts the share from the Facebook SDK's context, which the SDK keeps from
        // the first application of the test JVM: point it at this test's application
        ReflectionHelpers.setStaticField(FacebookSdk.class, "applicationContext", app);

        // the chooser's callback: the system fills in the component the user picked
        new BoroadcastREceiverClass().onReceive(app, new Intent(app, BoroadcastREceiverClass.class)
                .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.skype.raider", "com.skype.raider.Main")));
        // The receiver is called directly. Idling runs any work it posted before the started
        // activity is read.
        TestApp.idle(0);

        // getNextStartedActivity returns the oldest started activity not yet taken. It must be a
        // send aimed at the picked package and carrying the vm_msg text.
        Intent send = shadowOf(app).getNextStartedActivity();
        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.skype.raider", send.getPackage());
        assertEquals(app.getString(R.string.vm_msg), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
