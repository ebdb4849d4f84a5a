package com.welravo.reachme.dialer.widget;

/**
 * Marks the activity that hosts the dialer widgets (the dialpad and its floating action button,
 * driven by DialerFabHelper).
 */
public interface DialerWidgetListener {
}
