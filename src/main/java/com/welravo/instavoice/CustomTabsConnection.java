/*
 * Bridges the Custom Tabs service connection to a listener: on connect it hands the client to the
 * listener's showPermissionDialog, and on disconnect it calls onCustomTabsDisconnected.
 */
package com.welravo.instavoice;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

/**
 * Implementation for the CustomTabsServiceConnection class.
 */
public class CustomTabsConnection extends CustomTabsServiceConnection {

    /**
     * Held weakly so this connection does not keep the listener alive; each callback does nothing
     * once the listener has been collected.
     */
    private WeakReference<CustomTabsConnectionListener> listenerRef;

    public CustomTabsConnection(CustomTabsConnectionListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        CustomTabsConnectionListener customTabsConnectionListener = listenerRef.get();
        if(customTabsConnectionListener != null) {
            customTabsConnectionListener.showPermissionDialog(client);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        CustomTabsConnectionListener customTabsConnectionListener = listenerRef.get();
        if(customTabsConnectionListener != null) {
            customTabsConnectionListener.onCustomTabsDisconnected();
        }
    }
}
