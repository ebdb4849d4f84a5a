/*
 * Events the trackers raise; the monitor implements them to set or clear its two flags.
 */
package com.welravo.reachme.utils.callquality;

public interface CallQualityListener {
    void onStableConnection();
    void invalidatePoorConnection();
    void onPoorConnection();
    void invalidateReconnecting();
    void onReconnectCall();
}
