/*
 * Poor-connection tracker for ranges configured with threshold -1: it does no counting and never
 * raises the poor flag, but each in-range rating clears it.
 */
package com.welravo.reachme.utils.callquality;

import java.util.Observable;

public class PoorConnectionSilentTracker extends PoorConnectionTracker {
    private static final String TAG = PoorConnectionSilentTracker.class.getSimpleName();

    public PoorConnectionSilentTracker(int threshold) {
        super(threshold);
    }

    /**
     * Replaces the counting update entirely: UPDATE and RESET do nothing, and ACTION calls
     * onBelowThreshold, which invalidates poor network.
     */
    @Override
    public void update(Observable observable, Object o) {
        DebugLog.debug(TAG +"["+label+"]", "update() called");
        ActionType action = (ActionType) o;
        DebugLog.debug(TAG, "Action type: " + action.name());
        if (action == ActionType.ACTION) {
            onBelowThreshold();
        }
    }
    @Override
    protected void reset() {
        DebugLog.debug(TAG +"["+label+"]", "reset() called");
    }

    @Override
    public void onThresholdReached() {
    }
}
