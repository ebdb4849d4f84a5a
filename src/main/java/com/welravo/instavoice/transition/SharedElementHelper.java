package com.welravo.instavoice.transition;

import androidx.core.util.Pair;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class adds common bar transitions to the shared element pairs!
 */
public class SharedElementHelper {
    /**
     * Creates transition pairs for bars and also for passed pairs.
     * @param forceTransparentStatusBar Whether the status bar background is added as a transition pair
     * @param sharedElements Shared elements, you can pass 0 or more elements as you wish
     * @return Transition array including the bars found and the shared elements
     */
    public static Pair<View, String>[] createTransitionPairs(final Activity activity,
                                                            final boolean forceTransparentStatusBar,
                                                            final Pair... sharedElements) {

        final View decorView = activity.getWindow().getDecorView();
        // The status bar joins only when forceTransparentStatusBar is true; the navigation bar is
        // always looked up.
        final View statusBar = forceTransparentStatusBar ?
                decorView.findViewById(android.R.id.statusBarBackground) : null;
        final View navigationBar = decorView.findViewById(android.R.id.navigationBarBackground);

        final List<Pair> detectedBarList = new ArrayList<>(3);
        addTransitionPair(statusBar, detectedBarList);
        addTransitionPair(navigationBar, detectedBarList);

        // A call passing one null arrives as a one-element array holding null; that and a null
        // array add nothing. Other entries, even null ones, are copied as they are.
        if (sharedElements != null && (sharedElements.length != 1 || sharedElements[0] != null)) {
            detectedBarList.addAll(Arrays.asList(sharedElements));
        }

        // Order is status bar, navigation bar, then the shared elements as given.
        return detectedBarList.toArray(new Pair[detectedBarList.size()]);
    }
    private static void addTransitionPair(final View barView,
                                          final List<Pair> detectedBarList) {
        // A bar this window does not have is skipped.
        if (barView == null) {
            return;
        }
        // Each pair is keyed by the view's own transition name.
        detectedBarList.add(new Pair(barView, barView.getTransitionName()));
    }
}
