package app.logging;

/**
 * Engine base on top of the message loop. Events carry a mode (1 for UI requests, 2 for server
 * results) and an event id; handleEvent(mode, eventType, obj) runs for each of them on the loop
 * thread.
 */
public abstract class BaseEngine extends MessageLoop {

    /**
     * Whether the app writes its debug log; the engine sets it from the configuration at start.
     */
    public static boolean loggingEnabled = false;

    protected boolean initialize(FileLogger logger, int maxEvent) {
        return initLoop(logger, maxEvent);
    }

    /**
     * Queues an event in the given mode. Returns false when the loop is not running.
     */
    public boolean addEvent(int mode, int eventType, Object obj) {
        return postEvent(mode, eventType, obj);
    }

    /**
     * Hands a result back to the engine: it is queued like any other event in that mode.
     */
    public boolean notifyResult(int mode, int eventType, Object result) {
        return addEvent(mode, eventType, result);
    }

    /**
     * A result for an event in mode 2, the mode of server results.
     */
    public boolean notifyResult(int eventType, Object result) {
        return addEvent(2, eventType, result);
    }

    public void release() {
        stop();
    }
}
