/*
 * Counting tracker that, once enough ratings have hit its range, clears both the poor-network and
 * reconnecting flags through onStableConnection.
 */
package com.welravo.reachme.utils.callquality;

import java.util.Observable;

public class StableConnectionTracker extends ThresholdObserver {
    private static final String TAG = StableConnectionTracker.class.getSimpleName();

    public StableConnectionTracker(int threshold) {
        super(threshold);
    }

    @Override
    public void onThresholdReached() {
        if (listener != null) {
            listener.onStableConnection();
        }
    }

    /**
     * Before the threshold an in-range rating still clears both flags, so before and after the
     * threshold the flags end the same; only the listener methods called differ.
     */
    @Override
    protected void onBelowThreshold() {
        if (listener != null) {
            listener.invalidatePoorConnection();
            listener.invalidateReconnecting();
        }
    }

    @Override
    protected void reset() {
        DebugLog.debug(TAG , "reset() called");
        super.reset();
    }

    @Override
    public void update(Observable observable, Object o) {
        DebugLog.debug(TAG +"["+label+"]", "update() called with: count = [" + count + "], threshold = [" + threshold + "]");
        super.update(observable, o);
    }
}
