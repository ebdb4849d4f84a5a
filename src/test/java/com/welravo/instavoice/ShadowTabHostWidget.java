package com.welravo.instavoice;

import android.view.View;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * TabHost with its tabs' indicators in its TabWidget, as Android puts them: Robolectric's own
 * shadow adds them to the TabHost itself, so a screen that styles its tabs finds none.
 */
@Implements(TabHost.class)
public class ShadowTabHostWidget extends ShadowTabHost {

    @RealObject
    private TabHost host;

    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec spec) {
        super.addTab(spec);
        View indicator = Shadow.<ShadowTabSpec>extract(spec).getIndicatorAsView();
        if (indicator != null) {
            host.removeView(indicator);
            host.getTabWidget().addView(indicator);
        }
    }
}
