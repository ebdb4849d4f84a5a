// Stand-in for firebase-iid's FirebaseInstanceId (the Firebase instance-id service). The served
// firebase-iid gets its token from Google's servers through Google Play services, which this host
// does not have, so it gives none. A plain stand-in: the token is made on the device, kept in the
// app's preferences, and the app's instance-id service (the one for
// "com.google.firebase.INSTANCE_ID_EVENT") is told when a new one is made. No push reaches it.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class FirebaseInstanceId {
    static final String TOKEN_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** The device's token; the first call after none was kept makes one and tells the app's service. */
    public synchronized String getToken() {
        Context context = appContext();
        SharedPreferences kept = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = kept.getString("token", null);
        if (token == null) {
            byte[] random = new byte[32];
            new SecureRandom().nextBytes(random);
            token = Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            kept.edit().putString("token", token).commit();
            context.startService(new Intent(TOKEN_EVENT).setPackage(context.getPackageName()));
        }
        return token;
    }

    /** Drops the token; the next getToken makes a new one. */
    public synchronized void deleteInstanceId() throws IOException {
        appContext().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE).edit().remove("token").commit();
    }

    /** The running application. */
    private static Context appContext() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
