/*
 * Receives the monitor's poor-network and reconnecting flags only when either flag flips.
 */
package com.welravo.reachme.utils.callquality;

public interface CallQualityCallback {
    void onPoorNetworkChanged(boolean enable);

    void onReconnectingChanged(boolean enable);
}
