/*
 * Holds one helper that wraps a custom-tabs session in a weak reference.
 */
package com.welravo.instavoice;

import java.lang.ref.WeakReference;

public class ReferenceUtils {
    public static void createWeakRef(androidx.browser.customtabs.CustomTabsSession permissionManager){
        new WeakReference<>(permissionManager);
    }
}
