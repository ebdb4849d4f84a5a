/*
 * Sits between the monitor and the trackers: observes ratings, sorts each against its own bounds,
 * and forwards the resulting ActionType to its attached trackers.
 */
package com.welravo.reachme.utils.callquality;

import java.util.Observable;
import java.util.Observer;

public abstract class RatingRange extends Observable implements Observer {
    private static final String TAG = RatingRange.class.getSimpleName();

    protected float min;
    protected float max;
    private final String rangeLabel;

    public RatingRange(float min, float max) {
        this.min = min;
        this.max = max;
        this.rangeLabel = "[" + min + "-" + max + "]";
    }

    /**
     * Null observers are skipped; the rest get this range's label, such as "[2.0-3.5]", for their
     * log lines.
     */
    public void attachObserver(ThresholdObserver observer) {
        if (observer == null) return;
        observer.setLabel(rangeLabel);
        addObserver(observer);
    }

    public void linkTo(RatingRange nextRange) {
    }

    @Override
    public void update(Observable observable, Object o) {
        float rating = (float) o;
        DebugLog.debug(TAG, "update() called with: minMax = [(" + min + "," + max + ")], o = [" + rating + "]");
        ActionType action = classify(rating);
        notifyAction(action);
    }

    public void notifyAction(ActionType action) {
        // setChanged must come first or Observable sends nothing to the trackers.
        setChanged();
        notifyObservers(action);
    }

    /**
     * The range is (min, max]: with min 2.0 and max 3.5, a rating of 3.0 gives ACTION, 2.0 or 1.5
     * gives UPDATE, and 4.0 gives RESET.
     */
    public ActionType classify(float rating) {
        if (rating <= max) {
            if (rating > min) {
                return ActionType.ACTION;
            } else {
                return ActionType.UPDATE;
            }
        } else {
            return ActionType.RESET;
        }
    }
}
