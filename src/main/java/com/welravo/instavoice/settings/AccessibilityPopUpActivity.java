/*
 * Displays the accessibility_pop_up layout as a plain Activity and adds no behaviour beyond
 * setting that content view.
 */
package com.welravo.instavoice.settings;

import android.app.Activity;
import android.os.Bundle;

import com.welravo.instavoice.R;

public class AccessibilityPopUpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessibility_pop_up);
    }
}
