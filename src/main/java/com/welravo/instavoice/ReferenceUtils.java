package com.welravo.instavoice;

import java.lang.ref.WeakReference;

public class ReferenceUtils {
    public static void createWeakRef(androidx.browser.customtabs.e_2 permissionManager){
        new WeakReference<>(permissionManager);
    }
}
