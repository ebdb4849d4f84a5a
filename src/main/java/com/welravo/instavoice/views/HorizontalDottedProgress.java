/*
 * The stepper runnable moves activeDot on by one every 300 ms and asks for a redraw, and onDraw
 * paints the dot at activeDot with the larger radius. Attaching the view, or making it visible,
 * schedules the stepper; detaching or hiding it cancels the stepper. Each place that schedules it
 * first removes any pending callback, so only one chain of posts runs at a time.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots with one larger dot moving from left to right, shown while a value (such as a
 * call rate) is loading. The dots move while the view is attached and visible.
 */
public class HorizontalDottedProgress extends View {

    private static final int DOT_COUNT = 3;
    private static final int FRAME_DELAY_MS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int activeDot = 0;
    private float radius;
    private float activeRadius;
    private float spacing;

    private final Runnable stepper = new Runnable() {
        @Override
        public void run() {
            // Cycles 0, 1, 2, 0, so after the rightmost dot the large dot jumps back to the left.
            activeDot = (activeDot + 1) % DOT_COUNT;
            invalidate();
            // Stops rescheduling while the view itself is not VISIBLE; onVisibilityChanged starts
            // it again.
            if (getVisibility() == VISIBLE) {
                postDelayed(this, FRAME_DELAY_MS);
            }
        }
    };

    public HorizontalDottedProgress(Context context) {
        super(context);
        init();
    }

    public HorizontalDottedProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalDottedProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        activeRadius = 4.5f * density;
        spacing = 6 * density;
        paint.setColor(Color.rgb(0xDA, 0x43, 0x36));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every dot gets a slot as wide as the large dot, so the row keeps its width as the large
        // dot moves. For example, at density 2 the activeRadius is 9 and the spacing is 12, giving
        // 3*18 + 2*12 = 78 px wide and 18 px high, plus padding.
        int width = (int) (DOT_COUNT * 2 * activeRadius + (DOT_COUNT - 1) * spacing);
        int height = (int) (2 * activeRadius);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        // Centre of the first slot; each later dot is one slot width plus the spacing to the
        // right.
        float x = getPaddingLeft() + activeRadius;
        for (int i = 0; i < DOT_COUNT; i++) {
            canvas.drawCircle(x, cy, i == activeDot ? activeRadius : radius, paint);
            x += 2 * activeRadius + spacing;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears any pending step, so attaching again does not start a second chain.
        removeCallbacks(stepper);
        postDelayed(stepper, FRAME_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(stepper);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        removeCallbacks(stepper);
        // The visibility argument belongs to changedView, which may be an ancestor, so the view's
        // own visibility is checked as well.
        if (visibility == VISIBLE && getVisibility() == VISIBLE) {
            postDelayed(stepper, FRAME_DELAY_MS);
        }
    }
}
