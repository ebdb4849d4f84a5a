// Stand-in for net.cachapa.expandablelayout:expandablelayout (published on JitPack/JCenter only, which
// no registry here serves): a FrameLayout that expands and collapses its children vertically, by
// animating the share of their height that it shows.
package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {
    public static final int COLLAPSED = 0;
    public static final int COLLAPSING = 1;
    public static final int EXPANDING = 2;
    public static final int EXPANDED = 3;

    private static final int DURATION_MS = 300;

    private float expansion;
    private int state = COLLAPSED;
    private ValueAnimator animator;
    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    /**
     * The attribute set goes only to FrameLayout here, so XML settings such as an initially
     * expanded state or a custom duration are ignored; the library reads its el_expanded and
     * el_duration attributes from it and does not simply start hidden.
     */
    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public interface OnExpansionUpdateListener {
        /** Called on each step: the shown share (0 collapsed … 1 expanded) and the state (0–3). */
        void onExpansionUpdate(float expansionFraction, int state);
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return state == EXPANDING || state == EXPANDED;
    }

    public void toggle() {
        setExpanded(!isExpanded(), true);
    }

    public void setExpanded(boolean expand, boolean animate) {
        if (expand == isExpanded()) return;
        float target = expand ? 1f : 0f;
        if (animator != null) animator.cancel();
        if (!animate) {
            setExpansion(target);
            return;
        }
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(DURATION_MS);
        final int moving = expand ? EXPANDING : COLLAPSING;
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            if (f == target) setExpansion(f);
            else update(f, moving);
        });
        animator.start();
    }

    private void setExpansion(float fraction) {
        update(fraction, fraction == 0f ? COLLAPSED : EXPANDED);
    }

    private void update(float fraction, int newState) {
        expansion = fraction;
        state = newState;
        setVisibility(newState == COLLAPSED ? GONE : VISIBLE);
        requestLayout();
        if (listener != null) listener.onExpansionUpdate(fraction, newState);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int full = getMeasuredHeight();
        // Only the height is scaled, so the layout always collapses vertically; the library also
        // supports a horizontal orientation, where it scales the width instead.
        setMeasuredDimension(getMeasuredWidth(), Math.round(full * expansion));
    }
}
