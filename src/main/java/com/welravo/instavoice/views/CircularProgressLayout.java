/*
 * Wraps a progress ring and a text label into one widget that counts down: the ring animates over
 * a duration while the label shows the time still left. Construction sets defaults, inflates the
 * children, hooks the frame listener and then applies XML attributes, so the child views exist
 * before any value reaches them and XML values override the defaults. The layout keeps its own
 * copy of the duration and label size because the label arithmetic and re-applied sizes read these
 * fields, while the other values live only in the inner view. Public setters forward to the inner
 * view, and start, reset and restart drive the animation.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.welravo.instavoice.R;

import java.util.concurrent.TimeUnit;

public class CircularProgressLayout extends FrameLayout {
	private CircularProgressView progressView;
	private AppCompatTextView label;

	private int backCircleColor;
	private float backStrokeWidth;
	private int frontCircleColor;
	private float frontStrokeWidth;

	private boolean dottedBackground;

	private float animationDuration;
	private int initialValue;

	private int targetValue;
	private int maxValue;
	private int labelSize;

	private CircleProgressListener listener;

	public CircularProgressLayout(final Context context) {
		super(context);

		init(context, null, 0, 0);
	}

	/**
	 * Reads the styleable by position, so each index must match the attribute order in
	 * R.styleable.CircularProgressLayout; an absent attribute keeps the value passed as the second
	 * argument. The array is recycled once read, then every value is pushed to the inner view
	 * whether or not it came from XML.
	 */
	private void applyAttributes(TypedArray typedArray) {
		if (typedArray != null) {
			backCircleColor = typedArray.getColor(0, backCircleColor);
			frontCircleColor = typedArray.getColor(2, frontCircleColor);
			backStrokeWidth = typedArray.getFloat(1, backStrokeWidth);
			frontStrokeWidth = typedArray.getFloat(3, frontStrokeWidth);
			dottedBackground = typedArray.getBoolean(4, dottedBackground);
			animationDuration = typedArray.getFloat(8, animationDuration);
			initialValue = typedArray.getInt(5, initialValue);
			targetValue = typedArray.getInt(10, targetValue);
			maxValue = typedArray.getInt(7, maxValue);
			labelSize = typedArray.getDimensionPixelSize(6, labelSize);

			typedArray.recycle();
		}

		setInternalBackCircleColor(backCircleColor);
		setInternalFrontCircleColor(frontCircleColor);
		setBackStrokeWidth(backStrokeWidth);
		setFrontStrokeWidth(frontStrokeWidth);
		setDottedBackgroundCircle(dottedBackground);
		setInternalAnimationDuration(animationDuration);
		// The inner view's value setters each stop its animation, and its sweep is only recomputed
		// on its next start, so these three values take effect then.
		setInitialValue(initialValue);
		setTargetValue(targetValue);
		setMaxValue(maxValue);
		applyLabelSize();
		// Shows the full duration before any progress; with the default of one minute the label
		// starts at 60000 ms, formatted.
		setLabel((long) animationDuration);
	}

	private void applyLabelSize() {
		// A size of zero or less keeps whatever text size the inflated layout gives the label.
		if (labelSize > 0) {
			setInternalLabelSize(labelSize);
		}
	}

	private void initDefaults() {
		backCircleColor = ViewUtils.getDimmedBlackColor(getContext());
		frontCircleColor = ViewUtils.getPrimaryColor(getContext());
		backStrokeWidth = ViewUtils.getDensityUnit(getContext());
		frontStrokeWidth = ViewUtils.getDensityUnit(getContext());
		dottedBackground = false;
		animationDuration = TimeUnit.MINUTES.toMillis(1);
		initialValue = 0;
		targetValue = 0;
		maxValue = 0;
		labelSize = 0;
	}

	private void init(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
		initDefaults();

		inflateViews();

		initListener();

		applyAttributes(context.obtainStyledAttributes(attrs, R.styleable.CircularProgressLayout, defStyle, defStyleRes));
	}

	private void inflateViews() {
		// Inflation attaches the layout to this FrameLayout, so the two lookups below search the
		// new children; they depend on the ids circle and label existing in that layout.
		FrameLayout.inflate(getContext(), R.layout.layout_circular_progress, this);

		progressView = findViewById(R.id.circle);
		label = findViewById(R.id.label);
	}

	private void initListener() {
		progressView.setAnimationDuration(animationDuration);
		// The inner view calls this on each animated frame; the outer listener is read at call
		// time, so setCircleListener works whether it is called before or after start.
		progressView.setListener(new CircleProgressListener() {
			@Override
			public void onProgress(final int angle, final long timeSpent) {
				if (listener != null) {
					listener.onProgress(angle, timeSpent);
				}

				// Turns elapsed time into time left: with a 60000 ms duration and 15000 ms spent,
				// the label shows 45000 ms.
				setLabel((long) (animationDuration - timeSpent));
			}
		});

		applyLabelSize();
	}

	/**
	 * Takes a resolved color value, unlike setBackCircleColor, which takes a color resource id.
	 */
	private void setInternalBackCircleColor(final int backCircleColor) {
		progressView.setBackCircleColor(backCircleColor);
	}

	private void setInternalFrontCircleColor(final int frontCircleColor) {
		progressView.setFrontCircleColor(frontCircleColor);

		// The label text is drawn in the same color as the front arc.
		label.setTextColor(frontCircleColor);
	}

	private void setLabel(final long timeMillis) {
		label.setText(ViewUtils.formatDuration(getContext(), timeMillis));
	}

	/**
	 * Stops the inner view and zeroes its initial value, then puts the label back at the full
	 * duration.
	 */
	public void reset() {
		progressView.reset();

		initialValue = 0;

		setLabel((long) animationDuration);
	}

	/**
	 * Keeps the local copy so later label updates count down from the new duration; the inner view
	 * also stops its animation when the duration changes.
	 */
	public void setAnimationDuration(final float animationDuration) {
		this.animationDuration = animationDuration;
		progressView.setAnimationDuration(animationDuration);

		setLabel((long) this.animationDuration);
	}

	public void setBackCircleColor(final int backCircleColor) {
		// Expects a color resource id and resolves it against this view's context.
		progressView.setBackCircleColor(ContextCompat.getColor(getContext(), backCircleColor));
	}

	public void setBackStrokeWidth(final float backStrokeWidth) {
		progressView.setBackStrokeWidth(backStrokeWidth);
	}

	public void setCircleListener(CircleProgressListener listener) {
		this.listener = listener;
	}

	public void setDottedBackgroundCircle(boolean dottedBackgroundCircle) {
		progressView.setDottedBackgroundCircle(dottedBackgroundCircle);
	}

	public void setFrontCircleColor(final int frontCircleColor) {
		// Resolves a resource id like setBackCircleColor; the label color is not changed here.
		progressView.setFrontCircleColor(ContextCompat.getColor(getContext(), frontCircleColor));
	}

	public void setFrontStrokeWidth(final float frontStrokeWidth) {
		progressView.setFrontStrokeWidth(frontStrokeWidth);
	}

	/**
	 * Converts dp to pixels and changes the inner view's layout params in place; those params
	 * exist once inflation has added the view to this layout.
	 */
	public void setHeight(int heightDp) {
		int heightPx = ViewUtils.dpToPx(getContext(), heightDp);

		progressView.getLayoutParams().height = heightPx;

		applyLabelSize();
	}

	public void setInitialValue(final int initialValue) {
		progressView.setInitialValue(initialValue);
	}

	/**
	 * Forwards to the inner view without updating the local duration, so the label keeps counting
	 * from the stored value.
	 */
	public void setInternalAnimationDuration(final float animationDuration) {
		progressView.setAnimationDuration(animationDuration);
	}

	public void setInternalLabelSize(final int labelSizePx) {
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSizePx);
	}

	public void setLabelSize(final int labelSizePx) {
		// Stored so applyLabelSize can re-apply it after the ring is resized.
		this.labelSize = labelSizePx;

		setInternalLabelSize(labelSizePx);
	}

	public void setMaxValue(final int maxValue) {
		progressView.setMaxValue(maxValue);
	}

	public void setSquareCircle(final int sizeDp) {
		int sizePx = ViewUtils.dpToPx(getContext(), sizeDp);

		ViewGroup.LayoutParams layoutParams = progressView.getLayoutParams();
		layoutParams.height = sizePx;
		layoutParams.width = sizePx;

		applyLabelSize();
	}

	public void setStartOnLoad(final boolean startOnLoad) {
		progressView.setStartOnLoad(startOnLoad);
	}

	public void setTargetValue(final int targetValue) {
		progressView.setTargetValue(targetValue);
	}

	public void setWidth(int widthDp) {
		int widthPx = ViewUtils.dpToPx(getContext(), widthDp);

		progressView.getLayoutParams().width = widthPx;

		applyLabelSize();
	}

	public void start() {
		progressView.start();
	}

	public CircularProgressLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs, 0, 0);
	}

	public CircularProgressLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs, defStyle, 0);
	}

	public CircularProgressLayout(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);

		init(context, attrs, defStyle, defStyleRes);
	}

	/**
	 * reset stops the ring and clears the initial value, so start begins again from zero progress.
	 */
	public void restart() {
		reset();

		start();
	}

}
