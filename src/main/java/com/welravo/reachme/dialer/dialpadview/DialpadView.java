package com.welravo.reachme.dialer.dialpadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welravo.instavoice.R;

/**
 * The dialpad: the digits field with its delete button on top, then the keys the layout puts inside
 * this view (zero to nine, star and pound). The host listens on the keys itself.
 */
public class DialpadView extends LinearLayout {
    private static final int[] KEY_IDS = {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
            R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.zero, R.id.pound};
    /** Delay between one key and the next when the keys are animated in. */
    private static final int KEY_DELAY_MS = 25;
    private static final int KEY_ANIMATION_MS = 200;

    private final EditText digits;
    private final ImageButton deleteButton;

    public DialpadView(Context context) {
        this(context, null);
    }

    public DialpadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialpadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Inflated before the layout's own children are added, so the digits row comes first.
        inflate(context, R.layout.dialpad_digits_row, this);
        digits = findViewById(R.id.digits);
        deleteButton = findViewById(R.id.deleteButton);
    }

    public EditText getDigits() {
        return digits;
    }

    public ImageButton getDeleteButton() {
        return deleteButton;
    }

    /**
     * Shows or hides the voicemail mark on the one key, where the layout has one.
     */
    public void setShowVoicemailButton(boolean show) {
        View voicemail = findViewById(R.id.dialpad_key_voicemail);
        if (voicemail != null) {
            voicemail.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Fades and slides the keys in, one after the other, row by row.
     */
    public void animateShow() {
        float offset = getResources().getDisplayMetrics().density * 24;
        for (int i = 0; i < KEY_IDS.length; i++) {
            View key = findViewById(KEY_IDS[i]);
            if (key == null) {
                continue;
            }
            key.setAlpha(0f);
            key.setTranslationY(offset);
            key.animate().alpha(1f).translationY(0f)
                    .setStartDelay((long) i * KEY_DELAY_MS)
                    .setDuration(KEY_ANIMATION_MS)
                    .start();
        }
    }
}
