/*
 * A ListView that overlays an IndexScroller and passes it size changes, drawing, adapter changes
 * and touches. Each constructor creates the scroller and shows it; onSizeChanged then gives it
 * bounds before it draws or takes touches. Touches go to the scroller first and reach normal list
 * handling only when it declines them.
 */
package com.welravo.instavoice.beans;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class IndexableListView extends ListView {
	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroller ();
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller ();
	}

	public IndexableListView(Context context) {
		super(context);
		initScroller ();
	}

	private IndexScroller scroller = null;
	private MotionEvent touchPosition = null;


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claims every touch sequence, so that onTouchEvent, and through it the scroller, sees all
		// events, including those over child rows.
		return true;
	}

	private void initScroller()
	{
		if (scroller == null)
			scroller = new IndexScroller(getContext(), this);

		scroller.show();
	}

	public void hideScroller()
	{
		if (scroller != null)
			scroller.hide();
	}

	public void showScroller()
	{
		if (scroller != null)
			scroller.show();
	}

	// fast scroll is handled on its own, don't let the parent draw...
	@Override
	public void setFastScrollEnabled(boolean ignore) {}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		if (scroller != null)
			scroller.draw(canvas);
	}

	public MotionEvent getTouchPosition()
	{
		return touchPosition;
	}

	@Override 
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (scroller != null)
			scroller.updateBounds(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Keeps a copy of each event for getTouchPosition, since the passed event may be reused
		// after return.
		touchPosition = MotionEvent.obtain(ev);
		if (scroller != null && scroller.handleTouch(ev))
			return true;
		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		super.setAdapter(adapter);
		if (scroller != null)
			scroller.setAdapter(adapter);
	}

}
