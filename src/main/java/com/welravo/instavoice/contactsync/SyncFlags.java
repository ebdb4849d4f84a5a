package com.welravo.instavoice.contactsync;

/**
 * Global switch that SyncService reads when it creates and binds the adapter.
 */
public class SyncFlags {
    // flag whether contact sync is enabled or disabled.
    public static boolean syncDisabled = false;
}
