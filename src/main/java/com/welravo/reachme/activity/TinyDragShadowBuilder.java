/*
 * Supplies a 1 by 1 pixel drag shadow touched at its top-left corner, so a drag shows almost no
 * image.
 */
package com.welravo.reachme.activity;

import android.graphics.Point;
import android.view.View;

public class TinyDragShadowBuilder extends View.DragShadowBuilder {
    public TinyDragShadowBuilder() {
    }
    @Override
    public void onProvideShadowMetrics (Point outShadowSize, Point outShadowTouchPoint) {
        outShadowSize.set(1, 1);
        outShadowTouchPoint.set(0, 0);
    }
}
