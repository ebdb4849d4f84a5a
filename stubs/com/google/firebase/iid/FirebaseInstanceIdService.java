// Stand-in for firebase-iid's FirebaseInstanceIdService (see FirebaseInstanceId here): the service
// that hears "com.google.firebase.INSTANCE_ID_EVENT" when the instance-id stand-in has made a new
// token, and calls onTokenRefresh on its background thread.
package com.google.firebase.iid;

import android.app.IntentService;
import android.content.Intent;

public class FirebaseInstanceIdService extends IntentService {

    public FirebaseInstanceIdService() {
        super("FirebaseInstanceIdService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && FirebaseInstanceId.TOKEN_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
    }

    public void onTokenRefresh() {
    }
}
