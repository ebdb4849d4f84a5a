/*
 * Checks the daily pull chain for a signed-in user. BackGroundTaskService in mode 1 sets the
 * repeating DataPullService alarms, running an alarm's saved intent makes DataPullService ask the
 * server, and the message pull fetches only after ten minutes. pullAlarms reads the alarms back
 * from the shadow AlarmManager, keyed by command mode. Server effects are counted in the log
 * through TestAccounts.count: each test takes a count before acting and waits for it to rise. With
 * no signed-in user, the same task sets no alarms.
 */
package com.welravo.instavoice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welravo.instavoice.TestAccounts;
import com.welravo.instavoice.TestApp;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The daily pulls of a signed-in user: BackGroundTaskService (started by RegisterAlarmReceiver
 * after a boot) sets the repeating alarms, and each alarm starts DataPullService, which asks the
 * server; the message pull (mode 0) fetches the messages once ten minutes have passed since the
 * last fetch.
 */
@RunWith(RobolectricTestRunner.class)
public class PullAlarmsTest {

    /** The DataPullService alarms set, by their command mode. */
    static Map<Integer, Intent> pullAlarms(Context app) {
        // Keys the alarms by commandMode, so two alarms with the same mode collapse into the last
        // one, and an intent missing the extra lands under -1.
        Map<Integer, Intent> pulls = new HashMap<>();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            if (new ComponentName(app, DataPullService.class).equals(saved.getComponent())) {
                pulls.put(saved.getIntExtra("commandMode", -1), saved);
            }
        }
        return pulls;
    }

    @Test
    public void backgroundTaskSetsThePullAlarmsAndTheContactPullAsksTheServer() {
        TestAccounts.Account me = TestAccounts.signUp();
        Context app = RuntimeEnvironment.getApplication();

        // the intent RegisterAlarmReceiver builds
        Intent task = new Intent(app, BackGroundTaskService.class).putExtra("mode", 1);
        Robolectric.buildService(BackGroundTaskService.class, task).create().startCommand(0, 1);
        // Waits for exactly two pull alarms. The one under mode 1 is run next as the contact pull.
        TestAccounts.waitFor("the pull alarms", () -> pullAlarms(app).size() == 2);

        Intent contactPull = pullAlarms(app).get(1);
        assertNotNull(contactPull);
        // This count before the pull is the baseline, so only a fetch the pull itself makes can
        // raise it.
        int asked = TestAccounts.count("fetch_contacts user " + me.userId + " -> ok");
        Robolectric.buildService(DataPullService.class, contactPull).create().startCommand(0, 1);
        TestAccounts.waitFor("the contact pull", () -> TestAccounts.count("fetch_contacts user " + me.userId + " -> ok") > asked);
    }

    @Test
    public void messagePullFetchesTenMinutesAfterTheLastFetch() {
        TestAccounts.Account me = TestAccounts.signUp();
        Context app = RuntimeEnvironment.getApplication();
        String fetched = "fetch_msgs user " + me.userId + " -> ok";
        int before = TestAccounts.count(fetched);
        // the messages fetched, as the home screen asks for them
        Engine.getInstance().addEngineEvent(1, 5, new ServiceRequest());
        TestAccounts.waitFor("the fetch", () -> TestAccounts.count(fetched) > before);

        int done = TestAccounts.count(fetched);
        // ten minutes on: the time of the fetch, kept by the app, moved back
        ConfigurationReader config = Engine.getInstance().getConfigurationReader();
        // The fetch just made must have stamped a time under 600000 ms (ten minutes) ago. That
        // way, moving the stamp back below is what crosses the ten-minute mark.
        assertTrue(System.currentTimeMillis() - config.getLastFetchMsgReqTime() < 600000);
        // Moving the stamp back 600001 ms puts the last fetch just over ten minutes ago. For
        // example, a stamp of now minus 5 s becomes now minus 10 min 5 s, so the mode 0 pull is
        // due.
        config.setLastFetchMsgReqTime(config.getLastFetchMsgReqTime() - 600001);
        Intent messagePull = new Intent(app, DataPullService.class).putExtra("commandMode", 0);
        Robolectric.buildService(DataPullService.class, messagePull).create().startCommand(0, 1);
        TestAccounts.waitFor("the message pull", () -> TestAccounts.count(fetched) > done);
    }

    @Test
    public void backgroundTaskWithNoSignedInUserSetsNoAlarm() {
        Context app = TestApp.device();

        Intent task = new Intent(app, BackGroundTaskService.class).putExtra("mode", 1);
        Robolectric.buildService(BackGroundTaskService.class, task).create().startCommand(0, 1);
        // Nothing signals completion here, so the test idles 500 ms to give any alarm the task
        // might set time to appear before it counts zero.
        TestApp.idle(500);

        assertEquals(0, pullAlarms(app).size());
    }
}
