package com.welravo.instavoice.sync;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welravo.instavoice.appcore.Engine;

/**
 * <p>
 * Tells the app how the address-book sync goes: it keeps {@link SyncStatus} up to date and sends
 * the in-app broadcast "sync_broadcast" with the state in the extra "sync_type_broadcast".
 * </p>
 * States: 1 local sync started, 3 local sync done, 4 local sync failed, 5 server sync done,
 * 6 server sync failed. The server sync follows a successful local sync.
 */
public class SyncStateReporter {

    private static final String TAG = SyncStateReporter.class.getSimpleName();

    private SyncStateReporter() {
    }

    public static void reportState(Context context, int state) {
        switch (state) {
            case 1:
                SyncStatus.setInProgress(true);
                SyncStatus.setSyncCompleted(false);
                break;
            case 5:
                SyncStatus.setInProgress(false);
                SyncStatus.setSyncCompleted(true);
                SyncStatus.commit();
                // the app users the sync found join the stored set that the message filter reads
                Engine.getInstance().getContactRepository().saveIvUserIds();
                break;
            case 4:
            case 6:
                SyncStatus.setInProgress(false);
                break;
            default:
                break;
        }
        Intent intent = new Intent("sync_broadcast");
        intent.setPackage(context.getPackageName());
        intent.putExtra("sync_type_broadcast", state);
        context.sendBroadcast(intent);
    }

    public static void reportFailure(Context context, int state, String message) {
        if (Engine.DEBUG) {
            Log.e(TAG, "sync failed, state " + state + " : " + message);
        }
        reportState(context, state);
    }
}
