/*
 * A ListView with an IndexScroller overlay. The list draws the scroller on top of its rows and
 * passes it size changes and the adapter. The scroller also gets the first chance at every touch
 * event. It is created and shown in each constructor; releaseIndexer hides it and refreshIndexer
 * shows it again.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welravo.instavoice.beans.IndexScroller;

public class IndexableListView extends ListView {

	private IndexScroller indexer = null;
	/**
	 * The last event passed to onTouchEvent, exposed through getTouchPosition.
	 */
	private MotionEvent lastTouchEvent = null;

	public IndexableListView(Context context) {
		super(context);
		initIndexer();
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initIndexer();
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initIndexer();
	}

	/**
	 * Creates the scroller only once and shows it.
	 */
	private void initIndexer() {
		if (this.indexer == null) {
			this.indexer = new IndexScroller(getContext(), this);
		}
		this.indexer.show();
	}

	public void releaseIndexer() {
		if (null != this.indexer) {
			this.indexer.hide();
		}
	}

	public void refreshIndexer() {
		if (null != this.indexer) {
			this.indexer.show();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Drawn after the list so the index appears over the rows.
		super.draw(canvas);
		if (indexer != null) {
			indexer.draw(canvas);
		}
	}

	public MotionEvent getTouchPosition() {
		return this.lastTouchEvent;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (null != this.indexer) {
			this.indexer.updateBounds(w, h, oldw, oldh);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true sends every touch to this view's onTouchEvent instead of to the row
		// views.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		this.lastTouchEvent = ev;
		// If the scroller consumes the event, the list does not scroll for it.
		boolean res = (indexer != null) ? indexer.handleTouch(ev) : false;
		if (res) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		// intentionally ignored
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The same adapter is passed to the scroller so it works from the list's current data.
		super.setAdapter(adapter);
		if (null != indexer) {
			indexer.setAdapter(adapter);
		}
	}
}
