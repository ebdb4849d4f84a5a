/*
 * Keeps the input method from showing a keyboard for a dialled-number field while touch, cursor
 * and context-menu handling stay with the base EditText. Each constructor runs init, which stops
 * focus from raising the keyboard. Touches and focus gains then also ask the input method manager
 * to hide a keyboard that is already open for this view.
 */
package com.welravo.reachme.dialer.dialpadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The dialled-number field of the dialpad. Digits come from the dialpad keys, so the soft keyboard
 * never opens for it; the cursor and text selection still work, and a context-menu action such as
 * paste is reported to the listener.
 */
public class DigitsEditText extends AppCompatEditText {

    public interface OnTextContextMenuClickListener {
        void onTextContextMenuClick(int id);
    }

    private OnTextContextMenuClickListener onTextContextMenuClickListener;

    public DigitsEditText(Context context) {
        super(context);
        init();
    }

    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DigitsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setShowSoftInputOnFocus(false);
    }

    public void setOnTextContextMenuClickListener(OnTextContextMenuClickListener listener) {
        onTextContextMenuClickListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The base class acts on the item first, so the listener runs after a paste or cut has
        // changed the text. It is told every id, whether or not the base handled it, and the base
        // result is returned unchanged.
        boolean handled = super.onTextContextMenuItem(id);
        if (onTextContextMenuClickListener != null) {
            onTextContextMenuClickListener.onTextContextMenuClick(id);
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cursor placement and selection still come from the base handling; hiding runs after it
        // and does not alter the returned result.
        boolean handled = super.onTouchEvent(event);
        hideKeyboard();
        return handled;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when this view is the input method's active target, so a keyboard serving
        // another field is left alone.
        if (imm != null && imm.isActive(this)) {
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
    }
}
