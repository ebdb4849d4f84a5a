/*
 * Receives incoming Firebase messages and routes each one either to display or to app handling. A
 * notification payload with a non-empty body is shown as a system notification through FcmHelper.
 * Separately, a non-empty data payload is copied into a Bundle and checked for CleverTap origin;
 * it goes to CleverTap if so and to FcmHelper.parseFCMMessages otherwise. One message can take
 * both paths.
 */
package com.welravo.instavoice.fcm;

import android.os.Bundle;
import android.text.TextUtils;

import app.logging.FileLogger;

import com.clevertap.android.sdk.NotificationInfo;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.analytics.AnalyticsManager;
import com.welravo.instavoice.appcore.Engine;

import java.util.Map;

/**
 * Receive FCM notifications
 */
public class FCMService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        FileLogger logger = WelravoApp.getAppCore();
        // Sets the tag on the shared app logger, which parseFCMMessages later replaces with its
        // own on the data path.
        logger.setTag("FCMService");

        try {

            if (Engine.loggingEnabled)
                logger.debug("onMessageReceived() : remoteMessage : " + remoteMessage + "notification : " + remoteMessage.getNotification());

                /*
                 * Check if the message contains a notification payload.
                 */
                if (remoteMessage.getNotification() != null && !TextUtils.isEmpty(remoteMessage.getNotification().getBody())) {

                    if (Engine.loggingEnabled)
                        logger.debug("onMessageReceived() : calling parseSystemNotification()");

                    FcmHelper.parseSystemNotification(remoteMessage.getNotification());
                }

                /*
                 * Check if the message contains data payload.
                 */
                if (Engine.loggingEnabled)
                    logger.debug("onMessageReceived() :  RemoteMessage Data Size = " + remoteMessage.getData().size());

                // An empty data map skips this branch, so a notification-only message ends once it
                // is shown.
                if (remoteMessage.getData().size() > 0) {
                    Bundle bundle = new Bundle();

                    for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                        bundle.putString(entry.getKey(), entry.getValue());
                    }
                    // Check if message contains a clever tap notification payload.
                    NotificationInfo notificationInfo = AnalyticsManager.getCleverTapInstance(bundle);

                    // Only a payload CleverTap recognises as its own goes to initCleverTap;
                    // everything else, including a null result, goes to the app's parser.
                    if (notificationInfo != null && notificationInfo.fromCleverTap) {
                        if (Engine.loggingEnabled)
                            logger.debug("onMessageReceived() :  notification info from clever tap");

                        AnalyticsManager.initCleverTap(getApplicationContext(), bundle);
                    } else {
                        final Map<String, String> data = remoteMessage.getData();

                        if (Engine.loggingEnabled)
                            logger.debug("onMessageReceived() : data : " + data + " calling parseFCMMessages()");

                        FcmHelper.parseFCMMessages(data);

                    }
                }
        } catch (Throwable t) {
            if (Engine.loggingEnabled)
                logger.error("onMessageReceived() : (Throwable) Exception " + t.getMessage());
        }
    }

}
