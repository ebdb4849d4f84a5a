/*
 * Callback told when a named provider's status changes, and whether to show it.
 */
package com.welravo.instavoice.utility;

public interface StatusListener {
    void onStatusChanged(String provider, boolean show);
}
