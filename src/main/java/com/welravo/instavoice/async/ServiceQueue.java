package com.welravo.instavoice.async;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;

/**
 * Network controller for the file uploads (voice messages, pictures), which can take long; see SenderFactory.
 */
public class ServiceQueue extends NetworkController {

    private static ServiceQueue instance = null;

    private ServiceQueue() {
        logTag = "ServiceQueue";
    }

    /**
     * Under the engine's lock, which the engine's teardown holds when it clears this one: init asks
     * for the engine, so a lock of this class's own would let the two wait on each other.
     */
    public static ServiceQueue getInstance() {
        synchronized (Engine.class) {
            if (instance == null) {
                instance = new ServiceQueue();
                instance.init(WelravoApp.getAppContext());
            }
            return instance;
        }
    }

    /**
     * Only clears the queue; the instance stays.
     */
    public static synchronized void clearAll() {
        if (null != instance)
            instance.clearQueue();
    }

    /**
     * Stops the controller and drops it, so later use builds a new one.
     */
    public static synchronized void clearInstance() {
        if (null != instance)
            instance.stop();
        instance = null;
    }

    @Override
    public void showMessage(String messageId) {
        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug(logTag + " : showMessage() : " + messageId);
        }
    }
}
