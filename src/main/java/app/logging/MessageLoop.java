package app.logging;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Event loop on its own background thread. postEvent queues an event and handleEvent runs for it
 * on that thread, one event at a time, in the order they were posted.
 */
public abstract class MessageLoop {

    protected boolean initialized = false;
    protected FileLogger loopLogger = null;
    protected int maxEvent = 0;
    private HandlerThread loopThread = null;
    private Handler loopHandler = null;

    /**
     * Runs on the loop thread for each posted event, with the two ints and the object given to
     * postEvent.
     */
    public abstract boolean handleEvent(int event, int arg1, Object obj);

    /**
     * Starts the loop thread. maxEvent is the highest event id the subclass uses. Returns true
     * once the loop runs, also when it was already running.
     */
    protected synchronized boolean initLoop(FileLogger logger, int maxEvent) {
        this.loopLogger = logger;
        this.maxEvent = maxEvent;
        if (loopHandler != null) {
            return true;
        }
        loopThread = new HandlerThread(getClass().getSimpleName());
        loopThread.start();
        Looper looper = loopThread.getLooper();
        if (looper == null) {
            loopThread = null;
            return false;
        }
        loopHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    handleEvent(msg.what, msg.arg1, msg.obj);
                } catch (Exception e) {
                    if (loopLogger != null) {
                        loopLogger.error("MessageLoop : handleEvent() : exception " + e);
                    }
                    e.printStackTrace();
                }
            }
        };
        return true;
    }

    /**
     * Queues an event for handleEvent. Returns false when the loop is not running.
     */
    protected synchronized boolean postEvent(int event, int arg1, Object obj) {
        if (loopHandler == null) {
            return false;
        }
        return loopHandler.sendMessage(loopHandler.obtainMessage(event, arg1, 0, obj));
    }

    /**
     * Drops the queued events and ends the loop thread. A later initLoop starts a new one.
     */
    public synchronized boolean stop() {
        if (loopHandler != null) {
            loopHandler.removeCallbacksAndMessages(null);
            loopHandler = null;
        }
        if (loopThread != null) {
            loopThread.quit();
            loopThread = null;
        }
        initialized = false;
        return true;
    }
}
