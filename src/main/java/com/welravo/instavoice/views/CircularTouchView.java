/*
 * Draws a touch indicator made of a filled inner disc and two stroked rings, each placed at x and
 * y offsets within the view. The offsets and an application context come from setters and must be
 * set before the view is attached, because onAttachedToWindow reads them once to build the bounds
 * and paints. onDraw only paints the stored rectangles.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welravo.instavoice.R;

public class CircularTouchView extends View {

	private Paint darkPaint = new Paint();
	private Paint lightPaint = new Paint();
	private Paint lighterPaint = new Paint();
	private RectF innerBounds = new RectF();
	private RectF midBounds = new RectF();
	private RectF outerBounds = new RectF();
	
	private	int xCoordinate = 0;
	/**
	 * Must be set before attachment; initBounds reads resources through it, and a null value
	 * throws NullPointerException there.
	 */
	private Context appContext =null;

	private int yCoordinate = 0;

	public CircularTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	/**
	 * Each bound takes its four edges from dimension resources; the coordinates are read only
	 * here, so setting them after attachment has no effect until the view is attached again.
	 */
	private void initBounds() {
		// Each ring is offset by the given coordinates
		innerBounds = new RectF(xCoordinate + appContext.getResources().getDimension(R.dimen.ge_touch_inner_left), 
				yCoordinate + appContext.getResources().getDimension(R.dimen.ge_touch_inner_top) ,
				xCoordinate + appContext.getResources().getDimension(R.dimen.ge_touch_inner_right) ,
				yCoordinate + appContext.getResources().getDimension(R.dimen.ge_touch_inner_bottom) );
		
		midBounds = new RectF(xCoordinate + appContext.getResources().getDimension(R.dimen.ge_touch_mid_left) ,
				yCoordinate + appContext.getResources().getDimension(R.dimen.ge_touch_mid_top) ,
				xCoordinate + appContext.getResources().getDimension(R.dimen.ge_touch_mid_right) ,
				yCoordinate + appContext.getResources().getDimension(R.dimen.ge_touch_mid_bottom) );
		
		outerBounds = new RectF(xCoordinate + appContext.getResources().getDimension(R.dimen.ge_touch_outer_left) ,
				yCoordinate +  appContext.getResources().getDimension(R.dimen.ge_touch_outer_top) ,
				xCoordinate + appContext.getResources().getDimension(R.dimen.ge_touch_outer_right) ,
				yCoordinate + appContext.getResources().getDimension(R.dimen.ge_touch_outer_bottom) );
	}

	private void initPaints() {
		darkPaint.setColor(getResources().getColor(R.color.touchDarkBlue));
		lightPaint.setColor(getResources().getColor(R.color.touchLightBlue));
		lighterPaint.setColor(getResources().getColor(R.color.touchLighterBlue));
		
		darkPaint.setAntiAlias(true);
		darkPaint.setStyle(Paint.Style.FILL);
		lightPaint.setAntiAlias(true);
		lightPaint.setStyle(Paint.Style.STROKE);
		lighterPaint.setAntiAlias(true);
		lighterPaint.setStyle(Paint.Style.STROKE);
		// Stroke widths are truncated to whole pixels.
		lightPaint.setStrokeWidth((int) getResources().getDimension(R.dimen.calc7dp));
		lighterPaint.setStrokeWidth((int) getResources().getDimension(R.dimen.calc12dp));
	}

	public Context getAppContext() {
		return appContext;
	}


	public int getxCodinate() {
		return xCoordinate;
	}


	public int getyCodinate() {
		return yCoordinate;
	}


	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		initBounds();
		initPaints();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A 360-degree sweep draws the whole oval, so the start angle of 10 does not change the
		// result, and useCenter with a fill paints a solid disc. The middle ring is drawn last, so
		// it lies over the outer ring wherever they overlap.
		canvas.drawArc(innerBounds, 10f, 360f, true, darkPaint);
		canvas.drawArc(outerBounds, 10f, 360f, false, lighterPaint);
		canvas.drawArc(midBounds, 10f, 360f, false, lightPaint);
	}

	public void setAppContext(Context appContext) {
		this.appContext = appContext;
	}


	public void setxCodinate(int xCodinate) {
		this.xCoordinate = xCodinate;
	}


	public void setyCodinate(int yCodinate) {
		this.yCoordinate = yCodinate;
	}
}
