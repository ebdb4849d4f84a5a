package com.welravo.instavoice.async;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;

/**
 * <p>
 * Sender of the short JSON requests and dispatcher of every request a model hands to the network:
 * short requests (request type 1) are queued here, file uploads (request types 2 and 3) on
 * {@link ServiceQueue}, and requests whose type was not chosen on {@link RetryQueue}.
 * </p>
 * Each of the three is a network controller with its own queue and thread, so a long upload never
 * holds up the short requests.
 */
public class SenderFactory extends NetworkController {

    private static SenderFactory instance = null;

    private SenderFactory() {
        logTag = "SenderFactory";
    }

    /**
     * Under the engine's lock, which the engine's teardown holds when it clears this one: init asks
     * for the engine, so a lock of this class's own would let the two wait on each other.
     */
    public static SenderFactory getInstance() {
        synchronized (Engine.class) {
            if (instance == null) {
                instance = new SenderFactory();
                instance.init(WelravoApp.getAppContext());
            }
            return instance;
        }
    }

    /**
     * The controller that sends the short requests.
     */
    public static NetworkController getSender() {
        return getInstance();
    }

    /**
     * Only clears the queue; the instance stays.
     */
    public static synchronized void clearAll() {
        if (null != instance)
            instance.clearQueue();
    }

    /**
     * Stops the sender and drops it, so later use builds a new one.
     */
    public static synchronized void clearInstance() {
        if (null != instance)
            instance.stop();
        instance = null;
    }

    /**
     * Queues the request on the controller for its request type. Returns 101 when queued, or the
     * controller's error code.
     */
    public int dispatch(int eventType, ServiceRequest request) {
        switch (request.requestType) {
            case 1:
                return addEvent(eventType, request);
            case 2:
            case 3:
                return ServiceQueue.getInstance().addEvent(eventType, request);
            default:
                return RetryQueue.getInstance().addEvent(eventType, request);
        }
    }

    @Override
    public void showMessage(String messageId) {
        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug(logTag + " : showMessage() : " + messageId);
        }
    }
}
