/*
 * Raises text by 40% of the font's ascent. Ascent is negative, so an ascent of -20 adds -8 to
 * baselineShift, in both drawing and measuring.
 */
package com.welravo.reachme.activity;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class BaselineShiftSpan extends MetricAffectingSpan {
    double ascentRatio = .40;

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.baselineShift += (int) (paint.ascent() * ascentRatio);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.baselineShift += (int) (paint.ascent() * ascentRatio);
    }
}
