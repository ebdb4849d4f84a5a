package com.welravo.instavoice;

import android.view.View;
import android.view.WindowManagerGlobal;

import com.welravo.instavoice.appcore.Engine;

/**
 * The app as the tests run it; Robolectric picks this class by its name. Robolectric ends each
 * test with onTerminate, and here the app ends as the end of its process would, before Robolectric
 * resets for the next test: the app's own teardown stops the engine, and the windows of the
 * screens the test left open close. Otherwise the app's background threads go on posting to the
 * main thread, Robolectric runs those posts while it makes the next test's Application, when
 * RuntimeEnvironment.getApplication() is null, and a chat screen that lays out then fails on it
 * (its layout listener measures the visible frame).
 */
public class TestWelravoApp extends WelravoApp {

    @Override
    public void onTerminate() {
        Engine.clearEngine();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (View window : windows.getWindowViews()) {
            windows.removeView(window, true);
        }
        super.onTerminate();
    }
}
