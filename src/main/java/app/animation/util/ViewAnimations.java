package app.animation.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Helpers on ViewPropertyAnimator. Each one cancels the view's running animation first, which
 * calls the previous listener's onCancel before the new listener is attached.
 */
public class ViewAnimations {

    public static abstract class AnimationCallback {
        /**
         * Called on animation end.
         */
        public abstract void onEnd();

        /**
         * Called on animation  cancellations.
         */
        public abstract void onCancel();
    }

    /**
     * Cubic Bezier control points (x1, y1, x2, y2); scaleIn uses the decelerating curve and
     * scaleOut the accelerating one.
     */
    public final static Interpolator DECELERATE_INTERPOLATOR = new PathInterpolator(0f, 0f, 0.2f, 1f);
    public final static Interpolator ACCELERATE_INTERPOLATOR = new PathInterpolator(0.4f, 0f, 1f, 1f);
    public final static Interpolator STANDARD_INTERPOLATOR = new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    /**
     * Fade Out a view (animating to ALPHA=0 and then setting VISIBILITY=GONE).
     *
     * @param view     The view to animate
     * @param duration The duration of the animation. Set to -1 to use default value
     */
    public static void fadeOut(final View view, final int duration, final AnimationCallback callback) {
        // Starting from alpha 1 makes the fade restart from fully opaque even if the view was
        // mid-fade.
        view.setAlpha(1.0f);
        ViewPropertyAnimator animator = view.animate();
        // Cancelling a running fadeOut here runs its cancel branch, so the view briefly becomes
        // GONE.
        animator.cancel();
        animator.alpha(0.0f).withLayer().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel jumps to the end state, GONE at alpha 0, so the view is never left
                // half-faded.
                view.setVisibility(View.GONE);
                view.setAlpha(0.0f);
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        // -1 keeps whatever duration the animator already has.
        if (duration != -1) {
            animator.setDuration(duration);
        }
        animator.start();
    }

    /**
     * Fade In a view (setting VISIBILITY=VISIBLE and then animating ALPHA from 0 to 1)
     *
     * @param view     The view to animate
     * @param delay    Delay in ms before the animation should begin
     * @param duration The duration of the animation. Set to -1 to use default value
     */
    public static void fadeIn(final View view, final int duration, final int delay, final AnimationCallback callback) {
        view.setAlpha(0.0f);
        ViewPropertyAnimator animator = view.animate();
        animator.cancel();

        animator.setStartDelay(delay);
        animator.alpha(1.0f).withLayer().setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set only once the start delay has passed; until then the view
                // keeps its old visibility at alpha 0.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel snaps to fully opaque, but visibility is not touched if the delay had
                // not yet passed.
                view.setAlpha(1.0f);
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        if (duration != -1) {
            animator.setDuration(duration);
        }
        animator.start();
    }


    /**
     * Scale the view in
     * @param view     The view to animate
     * @param duration The duration of the animation. Set to -1 to use default value
     * @param delay    Delay in ms before the animation should begin
     */
    public static void scaleIn(final View view, int duration, int delay) {
        animateScale(view, 0, 1, duration, delay, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel snaps to full size.
                view.setScaleX(1);
                view.setScaleY(1);
            }
        }, ViewAnimations.DECELERATE_INTERPOLATOR);
    }

    /**
     * This will hide a view by first animating it scaling down and at the end setting VISIBILITY=GONE.
     *
     * @param view     The view to animate
     * @param duration The duration of the animation. Set to -1 to use default value
     */
    public static void scaleOut(final View view, int duration) {
        animateScale(view, 1, 0, duration, 0, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel jumps to the hidden end state, matching onAnimationEnd.
                view.setVisibility(View.GONE);
                view.setScaleX(0);
                view.setScaleY(0);
            }
        }, ViewAnimations.ACCELERATE_INTERPOLATOR);
    }

    /**
     * Scale a view.
     *
     * @param view      The view to animate
     * @param scaleFrom The from value of scaling. 0 means scale from 0 %, 1 means scale
     *                  from 100 %
     * @param scaleTo   The to value of the scaling. 0 means scale to 0 %, 1 means scale
     *                  to 100 %
     * @param duration  The duration of the scaling
     * @param delay     The delay before the animation should kick in
     */
    private static void animateScale(final View view, int scaleFrom, int scaleTo, int duration, int delay, AnimatorListenerAdapter animatorListener, Interpolator interpolator) {
        // The scales are ints, so only whole factors such as 0 and 1 can be used.
        view.setScaleX(scaleFrom);
        view.setScaleY(scaleFrom);

        ViewPropertyAnimator animator = view.animate();
        animator.cancel();
        animator.setInterpolator(interpolator)
                .scaleX(scaleTo)
                .scaleY(scaleTo)
                .setListener(animatorListener)
                .withLayer();

        if (duration != -1) {
            animator.setDuration(duration);
        }
        // The delay is set on every call, so scaleOut's 0 clears a delay left by an earlier
        // scaleIn on the same view.
        animator.setStartDelay(delay);
        animator.start();
    }
}
