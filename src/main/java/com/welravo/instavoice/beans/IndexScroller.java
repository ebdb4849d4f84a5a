/*
 * Draws a column of section labels along the right edge of a ListView and turns touches on it into
 * list jumps. Labels come from the adapter only when it implements SectionIndexer. bounds stays
 * null until updateBounds runs, so that call must come before draw or handleTouch. A touch that
 * starts inside the column sets selectedIndex, which scrolls the list and makes draw show a large
 * centered preview of that label; lifting the finger clears it to -1. show and hide set alpha to 1
 * or 0, which fades the labels and switches touch handling on or off.
 */
package com.welravo.instavoice.beans;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class IndexScroller
{
	private float density;
    private float scaledDensity; 
	private float alpha;
	private int selectedIndex = -1;
    private RectF bounds;
    private int width;
    private int height;
    private boolean touching = false;
    private ListView listView = null;
    private SectionIndexer sectionIndexer = null;
    private String[] sections = null;
    private float itemWidth;
    private float topPadding;
    private float textMargin;
    /**
     * Sizes are given in dp and scaled by the screen density: at density 2 the column is 40 px
     * wide and inset 10 px.
     */
    public IndexScroller(Context context, ListView lv){ 
    	density = context.getResources().getDisplayMetrics().density;
    	scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    	listView = lv;
    	setAdapter(listView.getAdapter());
    	itemWidth = 20 * density;
    	topPadding = 5 * density;
    	textMargin =2 * density; 
    	}
    
    public void draw(Canvas canvas)
    {
    	// Background
    	Paint backgroundPaint = new Paint();
    	backgroundPaint.setColor(Color.BLACK);
    	backgroundPaint.setAlpha((int) (0.0f * alpha));
    	backgroundPaint.setAntiAlias(true);
    	canvas.drawRoundRect(bounds, 5 * density, 5 * density, backgroundPaint);
    	
    	if (sections != null && sections.length > 0)
    	{
    		// Preview is shown when selectedIndex >= 0
    	
    		if (selectedIndex >= 0)
    		{
    			// Draw preview background
    			Paint p=new Paint();
    			p.setColor(Color.BLACK);
    			p.setAlpha(64);
    			p.setAntiAlias(true);
    			p.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));
    			float previewTextSize = 45 * scaledDensity;
    			Paint previewPaint = new Paint();
    			previewPaint.setColor(Color.BLACK);
    			previewPaint.setAntiAlias(true);
    			previewPaint.setTextSize(previewTextSize);
    			float previewTextWidth = previewPaint.measureText(sections[selectedIndex]);
      			// The preview is a square whose side is the text line height plus a margin on each
      			// side, centered in the view by the rect below.
      			float previewSize = 2 * textMargin + previewPaint.descent() - previewPaint.ascent();

    			RectF previewRect = new RectF((width - previewSize) / 2, (height - previewSize) / 2, (width - previewSize) / 2 + previewSize, (height - previewSize) / 2 + previewSize);
    			canvas.drawRoundRect(previewRect, 5 * density, 5 * density, p);
    			canvas.drawText(sections[selectedIndex], previewRect.left + (previewSize - previewTextWidth) / 2 - 1, previewRect.top + textMargin - previewPaint.ascent() + 1, previewPaint);
    		}

    		// Draw sections
    		Paint indexPaint = new Paint();
    		indexPaint.setColor(Color.GRAY);
    		indexPaint.setAlpha((int) (255 * alpha));
    		indexPaint.setAntiAlias(true);
    		indexPaint.setTextSize(12 * scaledDensity);

    		// Splits the column, minus top and bottom padding, into equal slots. Each label is
    		// centered horizontally in itemWidth and vertically in its slot, and subtracting the
    		// negative ascent moves the baseline down from the slot top.
    		float sectionHeight = (bounds.height() - 2 * topPadding) / sections.length;
    		float paddingTop = (sectionHeight - (indexPaint.descent() - indexPaint.ascent())) / 2;
    		for (int i = 0; i < sections.length; i++)
    		{
    			float paddingLeft = (itemWidth - indexPaint.measureText(sections[i])) / 2;
    			canvas.drawText(sections[i], bounds.left + paddingLeft, bounds.top + topPadding + i * sectionHeight + paddingTop - indexPaint.ascent(), indexPaint);
    		}
    	}
    	
    }
    
    public void show()
    {
    	
        alpha =  1;
    }
    
    public void setAdapter(Adapter adapter)
    {
    	if (adapter instanceof SectionIndexer)
    	{
    		sectionIndexer = (SectionIndexer)adapter;
    		// The cast needs getSections to return an actual String array; an adapter that is not
    		// a SectionIndexer leaves the previous labels in place.
    		sections = (String[])sectionIndexer.getSections();
    	}
    }
    public boolean handleTouch(MotionEvent event)
    {
    	// While hidden or without an indexer no touch is consumed, so the list handles it
    	// normally.
    	if (sectionIndexer == null || alpha == 0)
    		return false;
    	
    	switch(event.getAction())
    	{
    		case MotionEvent.ACTION_DOWN:
    			if (isInside(event.getX(), event.getY()))
    			{
    				touching = true;
    				selectedIndex = getSectionIndex(event.getY());
        			listView.setSelection(sectionIndexer.getPositionForSection(selectedIndex));
    				return true;
    			} 
    			break;
    		case MotionEvent.ACTION_UP:
    			if (touching)
    			{
    				touching = false;
    				selectedIndex = -1;
    			}
    			break;
    		case MotionEvent.ACTION_MOVE:
    			if (touching)
    			{
    				if (isInside(event.getX(), event.getY()))
    				{
    					selectedIndex = getSectionIndex(event.getY());
            			listView.setSelection(sectionIndexer.getPositionForSection(selectedIndex));
    				}
    			// Once a drag began inside the column, every move is consumed, even outside it,
    			// where the selection stays as it was.
    			return true;
    			}
    			break;

    	}
    	return false;
    }
    public void updateBounds(int w, int h, int oldw, int oldh)
    {
        width = w;
        height = h; 
    	// For w 720 at density 2 the column runs from x 670 to 710, inset 10 px at top and bottom.
    	bounds = new RectF(w - topPadding - itemWidth, topPadding, w - topPadding, h - topPadding);
    }
    
    
    public void hide()
    {
        alpha = 0;
    	
    }
    
    private boolean isInside(float x, float y)
    {
    	return x >= bounds.left && y >= bounds.top && y <= bounds.top + bounds.height();
    }
    
    private int getSectionIndex(float y)
    {
    	if (sections == null || sections.length == 0)
    		return 0;
    	if (y < bounds.top + topPadding)
    		return 0;
    	if (y >= bounds.top + bounds.height() - topPadding)
    		return sections.length - 1;
    	// With bounds top 10, height 1000, padding 10 and 26 sections, each slot is 980 / 26 ≈
    	// 37.7, so y 400 gives (400 - 20) / 37.7 ≈ 10.08, index 10. The checks above clamp y in
    	// the padding to the first or last index.
    	return (int)((y - bounds.top - topPadding) / ((bounds.height() - 2 * topPadding) / sections.length));
    }


}
