/*
 * Counting tracker that raises the poor-network flag once enough ratings have reached its range,
 * and clears it when an in-range rating arrives before that count.
 */
package com.welravo.reachme.utils.callquality;

import java.util.Observable;

public class PoorConnectionTracker extends ThresholdObserver {
    private static final String TAG = PoorConnectionTracker.class.getSimpleName();

    public PoorConnectionTracker(int threshold) {
        super(threshold);
    }

    /**
     * Called by ThresholdObserver.update for ACTION ratings once count has reached the threshold;
     * it keeps firing for later in-range ratings until a RESET.
     */
    @Override
    public void onThresholdReached() {
        if (listener != null) {
            listener.onPoorConnection();
        }
    }

    @Override
    protected void onBelowThreshold() {
        if (listener != null) {
            listener.invalidatePoorConnection();
        }
    }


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
