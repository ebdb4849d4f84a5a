/*
 * A LinearLayoutManager that turns off predictive item animations and catches any Exception thrown
 * while laying out children, printing its stack trace instead of letting it propagate.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomVoiceLinearLayoutManager extends LinearLayoutManager {

    public CustomVoiceLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomVoiceLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false makes RecyclerView skip the pre-layout pass used for predictive
        // animations.
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
