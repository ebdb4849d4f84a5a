/*
 * Moves a floating button's container between hidden and full size, and keeps the button enabled
 * only while it is meant to be visible. Every entry point first cancels any running scale
 * animation on the container, so a later call overrides an earlier one. setVisible jumps straight
 * to the final state, while scaleIn and scaleOut animate over the platform's short animation time.
 */
package com.welravo.reachme.dialer.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;

/**
 * Shows and hides the dialer's floating action button (the container holding the button) by
 * scaling it in and out.
 */
public class DialerFabHelper {
    private final View container;
    private final ImageButton button;
    /**
     * Read once from the platform and shared by both scale animations.
     */
    private final int animationDuration;

    public DialerFabHelper(Activity activity, View container, ImageButton button) {
        this.container = container;
        this.button = button;
        this.animationDuration = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public void setVisible(boolean visible) {
        container.animate().cancel();
        // Scale is reset to 1 so a container left part-shrunk by an interrupted scaleOut appears
        // at full size.
        container.setScaleX(1f);
        container.setScaleY(1f);
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setEnabled(visible);
    }

    /**
     * Grows the button from nothing to full size after the given delay.
     */
    public void scaleIn(int delayMs) {
        container.animate().cancel();
        container.setScaleX(0f);
        container.setScaleY(0f);
        container.setVisibility(View.VISIBLE);
        button.setEnabled(true);
        // A null listener clears the end listener scaleOut set on the same view animator, which
        // would otherwise hide the container when this grow animation ends.
        container.animate().scaleX(1f).scaleY(1f)
                .setStartDelay(delayMs)
                .setDuration(animationDuration)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(null)
                .start();
    }

    /**
     * Shrinks the button away; it is gone once the animation ends.
     */
    public void scaleOut() {
        container.animate().cancel();
        // Disabled at once, so the button takes no taps while it shrinks.
        button.setEnabled(false);
        container.animate().scaleX(0f).scaleY(0f)
                .setStartDelay(0)
                .setDuration(animationDuration)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        container.setVisibility(View.GONE);
                        // Removed after hiding, so a later animation on this view does not hide
                        // the container again when it ends.
                        container.animate().setListener(null);
                    }
                })
                .start();
    }
}
