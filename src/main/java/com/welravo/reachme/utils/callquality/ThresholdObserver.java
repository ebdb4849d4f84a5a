/*
 * Base for trackers that count the ratings reaching one range and call a listener once a count
 * threshold is met. A RESET clears the count, any other action adds to it, and only ACTION
 * triggers a callback.
 */
package com.welravo.reachme.utils.callquality;

import java.util.Observable;
import java.util.Observer;

abstract class ThresholdObserver implements Observer {
    private static final String TAG = ThresholdObserver.class.getSimpleName();

    protected CallQualityListener listener;
    /**
     * Stays true from the first time count meets threshold until reset clears it.
     */
    protected boolean thresholdReached;
    protected int count;
    protected int threshold;
    protected String label;

    public ThresholdObserver(int threshold) {
        this.threshold = threshold;
    }

    public ThresholdObserver setListener(CallQualityListener listener) {
        this.listener = listener;
        return this;
    }

    protected void reset() {
        DebugLog.debug(TAG + "[" + label + "]", "reset() called");
        count = 0;
        thresholdReached = false;
    }

    @Override
    public void update(Observable observable, Object o) {

        ActionType action = (ActionType) o;
        DebugLog.debug(TAG, "Action type: " + action.name());
        // A rating above the range zeroes the count and the reached flag and fires nothing.
        if (action == ActionType.RESET) {
            reset();
            return;
        }
        // UPDATE ratings, at or below the range, still count. With threshold 3, the sequence
        // ACTION, UPDATE, ACTION gives onBelowThreshold, then nothing, then onThresholdReached on
        // the third.
        count++;
        if (count >= threshold) {
            thresholdReached = true;
        }
        if (action == ActionType.ACTION) {
            if (thresholdReached) {
                onThresholdReached();
            } else {
                onBelowThreshold();
            }
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    protected abstract void onBelowThreshold();

    public abstract void onThresholdReached();
}
