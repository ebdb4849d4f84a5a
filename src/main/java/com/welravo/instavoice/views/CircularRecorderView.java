/*
 * Draws a recording timer: a ring whose sweep grows with elapsed recording time and centered text
 * lines showing elapsed minutes and seconds. The view does not schedule itself; a caller sets the
 * start time and maximum duration, then calls updateTimer repeatedly, and each call recomputes
 * progress and text from the wall clock and invalidates. Geometry comes from the layout params and
 * dimension resources and is set up when the view is attached or when initView runs.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CircularRecorderView extends View {
	private Paint ringPaint = new Paint();
	private Paint textPaint = new Paint();
	private int barLength;
	private int barWidth;
	private int circleColor = 0x00000000;
	private int rimColor = 0xAADDDDDD;
	private int textColor = 0xFF000000;
	private int rimWidth;
	private int textSize;
	private int paddingTop;
	private int paddingBottom;
	private int paddingLeft;
	private int paddingRight;
	private int circleRadius;
	private RectF arcBounds = new RectF();
	private int centerX;
	private String[] lines;
	private String text = "";
	private int maxRecordingTime = 0;
	private long startRecordingTime = 0;
	private int timerCount = 0;
	private boolean micPosition = false;

	long progress = 0;

	public CircularRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Starts with no lines, so no text is drawn until setText runs.
		this.lines = new String[0];
	}

	/**
	 * Reads width and height from the layout params rather than the measured size, so the params
	 * must hold explicit pixel sizes. The ring is inset on each side by the difference between two
	 * dimension resources.
	 */
	private void initBounds() {
		int myp = (int) getResources().getDimension(R.dimen.mypsptdp);
		int mypTen = (int) getResources().getDimension(R.dimen.myp3dp);
		int pad = myp - mypTen;
		arcBounds = new RectF(pad, pad, getLayoutParams().width - pad, getLayoutParams().height - pad);
		new RectF(pad, pad, getLayoutParams().width - pad, getLayoutParams().height - pad);

		centerX = (getLayoutParams().width) / 2;
		circleRadius = centerX - myp;
	}

	/**
	 * Returns early while maxRecordingTime is zero, which also avoids dividing by zero below.
	 */
	public void updateTimer() {
		if (this.maxRecordingTime == 0) {
			return;
		}
		long durationTime = System.currentTimeMillis() - this.startRecordingTime;
		// maxRecordingTime is in seconds and durationTime in milliseconds: 15000 ms of a 60 s
		// limit gives 360 * 15000 / 60000 = 90 degrees. Long division truncates to whole degrees.
		this.progress = (360 * durationTime) / (1000 * this.maxRecordingTime);
		// Counts updateTimer calls since the last resetTimer.
		this.timerCount = this.timerCount + 1;
		setText(formatElapsed(durationTime));
		if (Engine.DEBUG) {
			Engine.getInstance().getAppLogger().d("CircularRecorderView timerCount  : " + this.timerCount + " : progress : " + this.progress);
		}
		invalidate();
	}

	/**
	 * Leaves startRecordingTime untouched, so the caller sets a new one before the next
	 * updateTimer.
	 */
	public void resetTimer() {
		this.timerCount = 0;
		this.progress = 0L;
		setText("00:00");
		invalidate();
	}

	/**
	 * Can run before attachment as long as the layout params are set.
	 */
	public void initView() {
		this.textColor = getResources().getColor(R.color.gray);
		this.rimColor = getResources().getColor(R.color.green);
		initBounds();
		setupPaints(0);
		invalidate();
	}

	public int getBarLength() {
		return this.barLength;
	}

	public int getBarWidth() {
		return this.barWidth;
	}

	public int getCircleColor() {
		return this.circleColor;
	}

	public int getCircleRadius() {
		return this.circleRadius;
	}

	/**
	 * These padding getters return the fields set by the matching setters, not the padding View
	 * applies during layout.
	 */
	@Override
	public int getPaddingBottom() {
		return this.paddingBottom;
	}

	@Override
	public int getPaddingLeft() {
		return this.paddingLeft;
	}

	@Override
	public int getPaddingRight() {
		return this.paddingRight;
	}

	@Override
	public int getPaddingTop() {
		return this.paddingTop;
	}

	public int getRimColor() {
		return this.rimColor;
	}

	public int getRimWidth() {
		return this.rimWidth;
	}

	public long getStartRecordingTime() {
		return this.startRecordingTime;
	}

	public int getTextColor() {
		return this.textColor;
	}

	public int getTextSize() {
		return this.textSize;
	}

	public int getTimerCount() {
		return this.timerCount;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		initBounds();
		setupPaints(0);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// progress, a long in degrees, is passed as the sweep, starting from the top.
		canvas.drawArc(arcBounds, -90f, this.progress, false, ringPaint);
		int topVal;
		int lineHeight = textSize;
		// micPosition moves the first baseline further below the vertical center, by the calc20dp
		// dimension instead of 5 pixels, with myp2dp added in both cases.
		if (micPosition) {
			topVal = getHeight() / 2 + (int) getResources().getDimension(R.dimen.calc20dp);
			topVal += 0 * lineHeight;
			topVal += (int) getResources().getDimension(R.dimen.myp2dp);
		} else {
			topVal = getHeight() / 2 + 5;
			topVal += 0 * lineHeight;
			topVal += (int) getResources().getDimension(R.dimen.myp2dp);
		}
		for (String line : this.lines) {
			// Each line is centered horizontally by subtracting half its measured width, and each
			// following line steps down by the font spacing.
			canvas.drawText(line, (float) (getWidth() / 2) - (textPaint.measureText(line) / 2.0f), (float) topVal,
					textPaint);
			topVal += (int) textPaint.getFontSpacing();
		}
	}

	public void setBarLength(int barLength) {
		this.barLength = barLength;
	}

	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	public void setCircleRadius(int circleRadius) {
		this.circleRadius = circleRadius;
	}

	public void setMaxRecordingTime(int maxRecordingTime) {
		this.maxRecordingTime = maxRecordingTime;
	}

	public void setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public void setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
	}

	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}

	public void setRimColor(int rimColor) {
		this.rimColor = rimColor;
	}

	public void setRimWidth(int rimWidth) {
		this.rimWidth = rimWidth;
	}

	public void setStartRecordingTime(long startRecordingTime) {
		this.startRecordingTime = startRecordingTime;
	}

	/**
	 * Splits on newlines so onDraw can draw each line separately.
	 */
	public void setText(String text) {
		this.text = text;
		this.lines = this.text.split("\n");
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * A null argument throws NullPointerException when unboxed.
	 */
	public void setmicPosition(Boolean micPosition) {
		this.micPosition = micPosition;
	}

	/**
	 * myType 0 picks a white ring and any other value the background_bar color; the text paint is
	 * the same in both cases.
	 */
	public void setupPaints(int myType) {
		if (myType == 0) {
			ringPaint.setColor(getResources().getColor(R.color.white));
		} else {
			ringPaint.setColor(getResources().getColor(R.color.background_bar));

		}
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth((int) getResources().getDimension(R.dimen.calc6dp));
		textPaint.setColor(getResources().getColor(R.color.white));
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize((int) getResources().getDimension(R.dimen.myp16dp));
		textPaint.setTypeface(Typeface.DEFAULT);
	}

	/**
	 * Treats the elapsed milliseconds as a time at the epoch, so mm:ss prints minutes and seconds:
	 * 75000 ms gives 01:15. Hours are not shown, so 3661000 ms prints 01:01.
	 */
	public String formatElapsed(long elapsedTime) {
		Date date = new Date(elapsedTime);
		DateFormat df = new SimpleDateFormat("mm:ss");
		// UTC keeps the elapsed time from being shifted by the local offset
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(date);
	}
}
