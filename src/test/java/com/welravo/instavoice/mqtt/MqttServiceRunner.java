package com.welravo.instavoice.mqtt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.welravo.instavoice.TestAccounts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Runs the app's push service as Android does: one running MqttIntentService gets each intent the app starts for it. */
public final class MqttServiceRunner {

    private ServiceController<MqttIntentService> service;
    private int handed;

    /** Hands each intent the app started for MqttIntentService since the last call to the running service. */
    public void pump() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName target = new ComponentName(app, MqttIntentService.class);
        for (Intent started : shadowOf(app).getAllStartedServices().subList(handed, shadowOf(app).getAllStartedServices().size())) {
            handed++;
            if (target.equals(started.getComponent())) {
                if (service == null) {
                    service = Robolectric.buildService(MqttIntentService.class, started).create();
                }
                service.withIntent(started).startCommand(0, handed);
            }
        }
    }

    /** Waits for the condition, handing the service its intents meanwhile. */
    public void waitFor(String what, BooleanSupplier condition) {
        TestAccounts.waitFor(what, () -> {
            pump();
            return condition.getAsBoolean();
        });
    }

    /** Ends the session (the disconnect intent of older Android versions), so later tests start without one. */
    public void disconnect() {
        if (service != null) {
            service.withIntent(new Intent(RuntimeEnvironment.getApplication(), MqttIntentService.class)
                    .putExtra("mode", 2).putExtra("fromTrimMem", false)).startCommand(0, handed + 1);
            TestAccounts.waitFor("the disconnect", () -> !MqttIntentService.isFullyConnected());
            // the session reads as ended once the publisher is dropped; the service's thread may still be
            // closing the subscriber, which the next test's connect would find half closed
            shadowOf((android.os.Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
        }
    }
}
