/*
 * Concrete range with no behaviour of its own beyond RatingRange's classification.
 */
package com.welravo.reachme.utils.callquality;

public class SimpleRatingRange extends RatingRange {
    public SimpleRatingRange(float min, float max) {
        super(min, max);
    }
}
