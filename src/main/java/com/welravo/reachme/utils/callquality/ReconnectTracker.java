/*
 * Counting tracker that, once its range has seen enough ratings, turns the monitor's reconnecting
 * flag on for each further in-range rating, and clears it when an in-range rating comes earlier.
 */
package com.welravo.reachme.utils.callquality;

import java.util.Observable;

public class ReconnectTracker extends ThresholdObserver {
    private static final String TAG = ReconnectTracker.class.getSimpleName();

    public ReconnectTracker(int threshold) {
        super(threshold);
    }

    @Override
    public void onThresholdReached() {
        if (listener != null) {
            listener.onReconnectCall();
        }
    }

    @Override
    protected void onBelowThreshold() {
        if (listener != null) {
            listener.invalidateReconnecting();
        }
    }

    /**
     * Logs, then defers to the base reset, which zeroes count so the threshold must be reached
     * again.
     */
    @Override
    protected void reset() {
        DebugLog.debug(TAG +"["+label+"]", "reset() called");
        super.reset();
    }

    @Override
    public void update(Observable observable, Object o) {
        DebugLog.debug(TAG +"["+label+"]", "update() called with: count = [" + count + "], threshold = [" + threshold + "]");
        super.update(observable, o);
    }
}
