// Stand-in for the old GCM client library (com.google.android.gcm, gcm.jar), which no registry here
// serves: the receiver that hands each GCM intent to the app's intent service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String className = getGCMIntentServiceClassName(context);
        if (className == null || className.isEmpty()) return;
        context.startService(new Intent(intent).setClassName(context, className));
    }

    /** The service that handles the intents: "<package>.GCMIntentService" unless overridden. */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
