// Stand-in for the dialer base library's dialer.app.base.animation.util.AnimationListenerAdapter, which
// no registry here serves: an Animation.AnimationListener whose callbacks do nothing, so a subclass
// overrides only the ones it needs.
package dialer.app.base.animation.util;

import android.view.animation.Animation;

public class AnimationListenerAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
