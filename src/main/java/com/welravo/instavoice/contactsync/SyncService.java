/*
 * Bound service that exposes one shared ContactSyncAdapter to the system sync framework. The
 * adapter is created at most once per process, under a lock, unless syncing is disabled. onBind
 * returns its binder, or null while SyncFlags.syncDisabled is set.
 */
package com.welravo.instavoice.contactsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {
    private static final Object lock = new Object();
    private static ContactSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (lock) {
            if (syncAdapter == null && !SyncFlags.syncDisabled) {
                syncAdapter = new ContactSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;

        // Returns null to indicate the sync is disabled.
        if (!SyncFlags.syncDisabled) {
            ret = syncAdapter.getSyncAdapterBinder();
        }
        return ret;
    }
}
