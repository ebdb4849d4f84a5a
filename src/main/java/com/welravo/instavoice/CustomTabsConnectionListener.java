package com.welravo.instavoice;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * Callbacks received upon the events of connect/disconnect and show permission
 */

public interface CustomTabsConnectionListener {
    /**
     * Called with the client once the Custom Tabs service connects.
     */
    void showPermissionDialog(CustomTabsClient client);
    /**
     * Called when the service connection is lost.
     */
    void onCustomTabsDisconnected();
}
