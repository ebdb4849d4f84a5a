package com.welravo.instavoice;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.appcore.Engine;

/** What a user does on a screen (look for a text, tap a row), and what the home screen loads first. */
public final class UiActions {

    private UiActions() {
    }

    /** Runs the main looper until the screen shows the text; fails after 15 s. */
    public static View waitForText(Activity activity, String text) {
        long end = System.currentTimeMillis() + 15000;
        View found;
        while ((found = find(activity.getWindow().getDecorView(), text)) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no \"" + text + "\" on " + TestApp.describe(activity));
            }
            TestApp.idle(50);
        }
        return found;
    }

    /** The shown text view with exactly this text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest view around this one that takes clicks, as the user's tap would. */
    public static void click(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        TestApp.idle(0);
    }

    /** A finger's tap on the list's row at the position (for lists that watch touches). */
    public static void tapRow(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.idle(0);
    }

    /**
     * What the home screen does before the user can reach settings: its drawer header loads the
     * user's own profile (BaseActivity.loadProfileImage).
     */
    public static void profileLoadedAtHome() {
        Engine.getInstance().getProfileInfo(true);
        TestAccounts.waitFor("the profile", () -> Engine.getInstance().getProfileModel().getUserName() != null);
    }
}
