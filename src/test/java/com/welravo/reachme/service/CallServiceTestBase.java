package com.welravo.reachme.service;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ServiceController;

/**
 * Tests that start the call service: each test begins in a fresh app, and the service a test
 * started is destroyed after it.
 */
public abstract class CallServiceTestBase {

    protected ServiceController<VoipService> service;

    @Before
    public void freshApp() {
        VoipDevice.fresh();
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }
}
