/*
 * Draws a background circle and a front arc that grows clockwise from the top, animating by
 * elapsed time rather than by frame count. start writes a zero startTime and invalidates; the next
 * onDraw stamps the clock, and each later frame maps the elapsed time through the interpolator to
 * a fraction of targetAngle, reports it to the listener and invalidates again until the target is
 * reached. Value setters call stop, and targetAngle is only recomputed at construction and in
 * start, so changed values show after the next start. The paints are built once and updated in
 * place by the style setters.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.welravo.instavoice.R;

import java.util.concurrent.TimeUnit;

public class CircularProgressView extends View {
	private int backCircleColor;
	private Paint backPaint;
	private float backStrokeWidth;

	private int frontCircleColor;
	private float currentAngle;
	private Paint frontPaint;
	private float frontStrokeWidth;
	private float animationDuration;

	private RectF arcBounds;

	private Interpolator interpolator;

	private int initialValue;
	private int targetValue;
	private int maxValue;

	private int targetAngle;

	private long startTime;

	private boolean dottedBackground;
	private boolean startOnLoad;

	private CircleProgressListener listener;

	public CircularProgressView(Context context) {
		super(context);

		initFromAttributes(context, null, 0, 0);
	}

	private void applyAttributes(TypedArray typedArray) {
		if (typedArray == null) {
			return;
		}

		backCircleColor = typedArray.getColor(0, backCircleColor);
		frontCircleColor = typedArray.getColor(2, frontCircleColor);
		backStrokeWidth = typedArray.getFloat(1, backStrokeWidth);
		frontStrokeWidth = typedArray.getFloat(3, frontStrokeWidth);
		dottedBackground = typedArray.getBoolean(4, dottedBackground);
		animationDuration = typedArray.getFloat(8, animationDuration);
		startOnLoad = typedArray.getBoolean(9, startOnLoad);
		initialValue = typedArray.getInt(5, initialValue);
		targetValue = typedArray.getInt(10, targetValue);
		maxValue = typedArray.getInt(7, maxValue);

		typedArray.recycle();
	}

	/**
	 * Maps the value range onto degrees: initial 0, max 100 and target 25 give 25/100*360 = 90.
	 * With the defaults of 0 and 0, the float division yields NaN, which casts to 0. This runs
	 * from initFromAttributes and start, so targetAngle keeps the values present at the latest call.
	 */
	private void computeSweep() {
		int rangeTotal = (maxValue - initialValue);
		int rangeStep = targetValue - initialValue;

		targetAngle = (int) (((float) rangeStep / (float) rangeTotal) * 360);
	}

	/**
	 * With a 60000 ms duration and 30000 ms passed, progression is 0.5, and a linear interpolator
	 * turns a target of 90 into 45 degrees. Past the duration the angle is pinned to the target,
	 * which lets the loop condition in onDraw end.
	 */
	private float getCurrentFrameAngle() {
		long passedTime = System.currentTimeMillis() - startTime;

		float progression = (float) passedTime / animationDuration;
		float progressionFactor = interpolator.getInterpolation(progression);
		if (progression < 1f) {
			currentAngle = targetAngle * progressionFactor;
			if (listener != null) {
				// Both branches report the angle just stored in currentAngle together with the raw
				// elapsed milliseconds.
				listener.onProgress(getProgressAngle(progressionFactor), passedTime);
			}
		} else {
			currentAngle = targetAngle;
			if (listener != null) {
				listener.onProgress(getProgressAngle(1f), passedTime);
			}
		}

		return currentAngle;
	}

	private void updateBackColor() {
		backPaint.setColor(backCircleColor);
	}

	private void updateBackStroke() {
		backPaint.setStrokeWidth(backStrokeWidth);
	}

	/**
	 * Five pixels drawn, five skipped, with a phase of one; setting null removes any earlier dash.
	 */
	private void updateDash() {
		if (dottedBackground) {
			float intervals[] = new float[] { 5.0f, 5.0f };
			DashPathEffect dashPathEffect = new DashPathEffect(intervals, 1.0f);
			backPaint.setPathEffect(dashPathEffect);
		} else {
			backPaint.setPathEffect(null);
		}
	}

	private void updateFrontColor() {
		frontPaint.setColor(frontCircleColor);
	}

	private void updateFrontStroke() {
		frontPaint.setStrokeWidth(frontStrokeWidth);
	}

	private void initDefaults() {
		backCircleColor = ViewUtils.getDimmedBlackColor(getContext());
		frontCircleColor = ViewUtils.getPrimaryColor(getContext());
		backStrokeWidth = ViewUtils.getDensityUnit(getContext());
		frontStrokeWidth = ViewUtils.getDensityUnit(getContext());
		dottedBackground = false;
		animationDuration = TimeUnit.MINUTES.toMillis(1);
		startOnLoad = true;
		initialValue = 0;
		targetValue = 0;
		maxValue = 0;

		interpolator = new LinearInterpolator();
	}

	private void initFromAttributes(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
		initDefaults();

		// Attributes are read after the defaults so they override them, and the sweep is computed
		// from the resulting values before the paints are built.
		applyAttributes(context.obtainStyledAttributes(attrs, R.styleable.CircularProgressLayout, defStyle, defStyleRes));

		computeSweep();

		initNoop();

		initPaints();

		updateDash();
	}

	private void initNoop() {
	}

	private void initPaints() {
		backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backPaint.setStyle(Paint.Style.STROKE);
		updateBackColor();
		updateBackStroke();

		frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		frontPaint.setStyle(Paint.Style.STROKE);
		updateFrontColor();
		updateFrontStroke();

		arcBounds = new RectF();
	}

	/**
	 * A startTime of zero means not yet stamped; onDraw sets it on the next frame, so timing
	 * begins at the first draw rather than at this call.
	 */
	public void start() {
		computeSweep();
		startOnLoad = true;
		currentAngle = 0;
		startTime = 0;

		invalidate();
	}

	/**
	 * Clearing startOnLoad makes onDraw draw a zero sweep and stop requesting frames.
	 */
	public void stop() {
		startOnLoad = false;
		currentAngle = 0;
		startTime = 0;

		invalidate();
	}

	/**
	 * The zeroed initial value reaches targetAngle only on the next start.
	 */
	public void reset() {
		stop();

		initialValue = 0;

		invalidate();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// Zero is written by start and stop and is also the field's initial value, so with
		// startOnLoad defaulting to true the animation begins on the first draw after
		// construction.
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}

		// Both rings share one radius, inset by half the summed stroke widths so the strokes stay
		// inside the view: width 200 with strokes 3 and 3 gives 100 - 3 = 97. Only the width sets
		// the radius, so in a view taller than wide the ring is centered vertically but sized to
		// the width.
		float backRadius = getWidth() / 2 - (backStrokeWidth + frontStrokeWidth) / 2;
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, backRadius, backPaint);

		float frontRadis = getWidth() / 2 - (backStrokeWidth + frontStrokeWidth) / 2;
		arcBounds.set(getWidth() / 2 - frontRadis, getHeight() / 2 - frontRadis, getWidth() / 2 + frontRadis, getHeight() / 2 + frontRadis);
		// The arc starts at -90 degrees, the top of the circle; when stopped the sweep is zero and
		// only the background shows.
		canvas.drawArc(arcBounds, -90, startOnLoad ? getCurrentFrameAngle() : 0, false, frontPaint);

		// Requests another frame while the arc is short of its target; with a target of zero one
		// frame is drawn and the loop ends.
		if (startOnLoad && currentAngle < targetAngle) {
			invalidate();
		}
	}

	/**
	 * Returns the angle stored by the latest frame, truncated to an int.
	 */
	public int getProgressAngle(final float progressionFactor) {
		return (int) currentAngle;
	}

	/**
	 * Stops any running animation first, so the new duration applies from the next start.
	 */
	public void setAnimationDuration(final float animationDuration) {
		stop();

		this.animationDuration = animationDuration;

		invalidate();
	}

	/**
	 * Updates the paint without invalidating; the new color shows on the next draw.
	 */
	public void setBackCircleColor(final int backCircleColor) {
		this.backCircleColor = backCircleColor;

		updateBackColor();
	}

	public void setBackStrokeWidth(final float backStrokeWidth) {
		this.backStrokeWidth = backStrokeWidth;

		updateBackStroke();
	}

	public void setDottedBackgroundCircle(boolean dottedBackgroundCircle) {
		this.dottedBackground = dottedBackgroundCircle;

		updateDash();
		// postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
		postInvalidate();
	}

	public void setFrontCircleColor(final int frontCircleColor) {
		this.frontCircleColor = frontCircleColor;

		updateFrontColor();
	}

	public void setFrontStrokeWidth(final float frontStrokeWidth) {
		this.frontStrokeWidth = frontStrokeWidth;

		updateFrontStroke();
	}

	public void setInitialValue(final int initialValue) {
		stop();

		this.initialValue = initialValue;

		invalidate();
	}

	public void setInterpolator(final Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void setListener(final CircleProgressListener listener) {
		this.listener = listener;
	}

	public void setMaxValue(final int maxValue) {
		stop();

		this.maxValue = maxValue;

		invalidate();
	}

	/**
	 * Only sets the flag; no frame is requested, so the change shows when something else
	 * invalidates the view.
	 */
	public void setStartOnLoad(final boolean startOnLoad) {
		this.startOnLoad = startOnLoad;
	}

	public void setTargetValue(final int targetValue) {
		stop();

		this.targetValue = targetValue;

		invalidate();
	}

	public CircularProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initFromAttributes(context, attrs, 0, 0);
	}

	public CircularProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initFromAttributes(context, attrs, defStyle, 0);
	}

	public CircularProgressView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);

		initFromAttributes(context, attrs, defStyle, defStyleRes);
	}

}
