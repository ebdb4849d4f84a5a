package com.welravo.instavoice.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts the address-book sync adapter for the system's sync manager; one adapter serves every
 * binding.
 */
public class SyncAdapterService extends Service {

    private static final Object lock = new Object();
    private static ContactSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new ContactSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
