package com.welravo.reachme.voip;

import android.os.Handler;
import android.os.Looper;

/**
 * The thread the linphone core runs on: the app's main thread. VoipManager's timer posts each
 * iterate tick here, so the core, and the listener callbacks it makes into the service and the
 * call screens, never run on the timer thread.
 */
public final class CoreThread {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private CoreThread() {
    }

    /**
     * Work runs in the order it was posted.
     */
    public static void post(Runnable task) {
        handler.post(task);
    }
}
