/*
 * An EditText that draws the String stored in its tag as a fixed prefix before the typed text. On
 * the first measure, the left padding is widened by the prefix's measured width.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PrefixEditText extends AppCompatEditText {

    /**
     * -1 means not yet measured; afterwards it holds the original compound left padding, which is
     * also the x position where the prefix is drawn.
     */
    float prefixWidth = -1.0f;

    public PrefixEditText(Context context) {
        super(context);
    }

    public PrefixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrefixEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs once and sums the per-character widths of the tag text, which must be a non-null
     * String. For example, a 30 px prefix with 16 px of padding gives a new left padding of 46,
     * with the prefix drawn at x 16.
     */
    private void measurePrefix() {
        if (prefixWidth == -1.0f) {
            String prefixText = (String)getTag();
            int len = prefixText.length();
            float[] widths = new float[len];
            getPaint().getTextWidths(prefixText, widths);
            float textWidth = 0;
            for (float w : widths) {
                textWidth += w;
            }
            prefixWidth = getCompoundPaddingLeft();
            setPadding((int) (textWidth + prefixWidth), getPaddingTop(),
                    getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String prefixText = (String)getTag();
        // getLineBounds returns the baseline of the first line, so the prefix lines up with the
        // typed text.
        canvas.drawText(prefixText, prefixWidth, getLineBounds(0, null), getPaint());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Called after every measure, but measurePrefix only does work the first time.
        measurePrefix();
    }
}
