// Stand-in for firebase-messaging (com.google.firebase.messaging), which no registry here serves: the
// service that turns each delivered FCM intent into a RemoteMessage for the app (the token itself
// comes from the instance-id stand-in, com.google.firebase.iid).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Takes each FCM intent ("com.google.android.c2dm.intent.RECEIVE" or
 * "com.google.firebase.MESSAGING_EVENT"), makes a RemoteMessage of its extras and hands it to
 * onMessageReceived on a background thread, then stops when no message is left.
 */
public class FirebaseMessagingService extends Service {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        String action = intent != null ? intent.getAction() : null;
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action) || "com.google.firebase.MESSAGING_EVENT".equals(action)) {
            worker.execute(() -> {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
                stopSelf(startId);
            });
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
