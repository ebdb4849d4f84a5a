/*
 * The spinner runnable adds 10 degrees to progress every 16 ms while isSpinning is true, and asks
 * for a redraw. onDraw paints a full grey rim, then a 90-degree arc that starts at progress,
 * turned so that 0 is at the top. startSpinning posts the runnable only when it is not already
 * spinning. stopSpinning clears the flag, cancels pending posts and puts the arc back at the top.
 * Detaching cancels the posts but keeps the flag, so attaching again resumes the spin.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress indicator: a grey rim with a coloured arc that turns while spinning, and an
 * optional text in the middle (such as "Loading..."). Callers check isSpinning before starting or
 * stopping it.
 */
public class ProgressWheel extends View {

    private static final int STEP_DEGREES = 10;
    private static final int FRAME_DELAY_MS = 16;
    private static final int ARC_DEGREES = 90;

    /**
     * If set to false from outside, the runnable stops at its next run; setting it to true does
     * not post the runnable.
     */
    public boolean isSpinning = false;

    private int progress = 0;
    private String text = "";
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private final Runnable spinner = new Runnable() {
        @Override
        public void run() {
            if (isSpinning) {
                // For example, 350 + 10 wraps to 0, so one full turn takes 36 steps, about 576 ms
                // at 16 ms a frame.
                progress = (progress + STEP_DEGREES) % 360;
                invalidate();
                postDelayed(this, FRAME_DELAY_MS);
            }
        }
    };

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(3 * density);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(3 * density);
        barPaint.setColor(Color.rgb(0xDA, 0x43, 0x36));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * density);
    }

    public void setText(String text) {
        this.text = text != null ? text : "";
        invalidate();
    }

    /**
     * Puts the arc back at the top.
     */
    public void resetCount() {
        progress = 0;
        invalidate();
    }

    public void startSpinning() {
        // The guard keeps a second call from posting a second runnable, which would make the arc
        // turn twice as fast.
        if (!isSpinning) {
            isSpinning = true;
            post(spinner);
        }
    }

    public void stopSpinning() {
        isSpinning = false;
        removeCallbacks(spinner);
        progress = 0;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isSpinning) {
            // Removes any queued post first, so the wheel never runs two chains.
            removeCallbacks(spinner);
            post(spinner);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(spinner);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so insetting by the stroke width keeps it
        // inside the view.
        float inset = rimPaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - 2 * inset;
        // When the view is too small once the insets are taken off, nothing is drawn.
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + inset + (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * inset - size) / 2;
        float top = getPaddingTop() + inset + (getHeight() - getPaddingTop() - getPaddingBottom() - 2 * inset - size) / 2;
        bounds.set(left, top, left + size, top + size);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Canvas angles start at three o'clock, so subtracting 90 puts progress 0 at twelve
        // o'clock.
        canvas.drawArc(bounds, progress - 90, ARC_DEGREES, false, barPaint);
        if (text.length() > 0) {
            // Ascent is negative, so this moves the baseline until the middle of the text sits at
            // the circle's centre.
            float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, bounds.centerX(), y, textPaint);
        }
    }
}
