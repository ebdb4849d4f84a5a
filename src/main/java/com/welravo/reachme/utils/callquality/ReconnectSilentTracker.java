/*
 * Reconnect tracker for ranges configured with threshold -1: it never sets the reconnecting flag,
 * and every in-range rating clears it.
 */
package com.welravo.reachme.utils.callquality;

import java.util.Observable;

public class ReconnectSilentTracker extends ReconnectTracker {
    private static final String TAG = ReconnectSilentTracker.class.getSimpleName();

    public ReconnectSilentTracker(int threshold) {
        super(threshold);
    }

    /**
     * Overrides the counting logic: only ACTION matters, and it goes to onBelowThreshold, which
     * calls invalidateReconnecting on the listener.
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
        DebugLog.debug(TAG+"["+label+"]", "reset() called");
    }

    @Override
    public void onThresholdReached() {
    }
}
