package com.welravo.reachme.service;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welravo.instavoice.TestApp;
import com.welravo.reachme.utils.AppConfig;
import com.welravo.reachme.utils.VoipFcmManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

/**
 * The VoIP side of the test device: the SIP account stored as the VoIP settings fetch stores it,
 * the call service started and bound as Android does it for the app, and waiting for the engine,
 * whose ticks come from a timer thread in real time.
 */
public final class VoipDevice {

    private VoipDevice() {
    }

    /** Stores the account as VoipInfoFetcher does with a full answer (user, password, VoIP host). */
    public static Context account(String user, String password) {
        Context app = TestApp.device();
        AppConfig.init(app);
        AppConfig.setUserId(user);
        AppConfig.setUserToken(password);
        AppConfig.setVoipIp("localhost");
        VoipFcmManager.parseHost("localhost");
        return app;
    }

    /** Starts the service the app asked for, as Android would, and lets bindService reach it. */
    public static ServiceController<VoipService> startRequested() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the app started no service", intent);
        ServiceController<VoipService> service = Robolectric.buildService(VoipService.class, intent).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, VoipService.class), service.get().onBind(intent));
        service.startCommand(0, 1);
        return service;
    }

    /** Runs the main looper until the condition holds, at most for the given real time. */
    public static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            TestApp.idle(20);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
