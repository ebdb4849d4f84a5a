/*
 * Turns Firebase payloads into app actions. parseFCMMessages sorts a data message into a VoIP
 * call, an event list or MQTT data by its values and keys, forwards it to the matching handler and
 * records an analytics push event. parseSystemNotification shows a plain notification, and
 * sendRegistrationToServer queues an engine event once a registration id exists. All methods are
 * static and share only the fixed payload key names.
 */
package com.welravo.instavoice.fcm;

import android.text.TextUtils;

import app.logging.FileLogger;

import com.google.firebase.messaging.RemoteMessage;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.analytics.AnalyticsConstant;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PushNotificationHandler;
import com.welravo.reachme.utils.LogFiles;
import com.welravo.reachme.utils.VoipFcmManager;

import java.util.Map;

public class FcmHelper {

    /**
     * Payload keys read by parseFCMMessages; the presence of mqtt_data decides between the MQTT
     * and event paths.
     */
    private static String mqttDataKey = "mqtt_data";
    private static String eventsKey = "events";
    private static String midKey = "mid";
    private static String cmdKey = "cmd";

    public static void sendRegistrationToServer(String token) {
        try {
            Engine engine = Engine.getInstance();

            // Fetches the engine again when it is null or not yet initialized.
            if(engine == null || !engine.isInitialized()){
                if (Engine.loggingEnabled)
                    Engine.getInstance().getAppLogger().info("Initialising engine");
                engine = Engine.getInstance();
            }

            // The event is queued only when a registration id is already stored and the token is
            // non-empty; otherwise the call does nothing.
            if ((engine.getConfigurationReader().getRegistrationId() != null)
                    && !TextUtils.isEmpty(token)) {

                if (Engine.loggingEnabled) {
                    Engine.getInstance()
                            .getAppLogger()
                            .debug("sendRegistrationToServer : FCM registration id : "
                                    + token);
                }
                engine.addEngineEvent(1, 18, null);
            }
        } catch (Exception e) {
            Engine.getInstance()
                    .getAppLogger()
                    .log("FCMIntentService sendRegistrationToServer : Exception is : "
                            + e);
        }

    }

    public static void parseFCMMessages(Map<String, String> data2) {


        FileLogger logger = WelravoApp.getAppCore();
        logger.setTag("FCMMgr");

        if (Engine.loggingEnabled)
            logger.debug("parseFCMMessages() : data : " + data2);

        String mqttData = null;
        String eventList = null;
        Long mid = null;
        String cmd = null;


        /*
         * Checking Voip incoming call push msg is handled before checking data
         * contains event/mqtt data
         */
        Engine engineInst = Engine.getInstance();
        // Read outside the try block, so an exception here reaches the caller; the value is only
        // logged and never chooses a path.
        int voipEnableValue = engineInst.getConfigurationReader().getVoipEnableValue();


        try {

            if (Engine.loggingEnabled)
                logger.info("parseFCMMessages() : voip_call = " + data2.containsValue("voip_call")
                        + " voipEnableValue = " + voipEnableValue);

            // containsValue checks every value, not a key, so any field equal to voip_call marks a
            // VoIP call, which takes precedence over events and MQTT data.
            if (data2.containsValue("voip_call")) {
                LogFiles.ignoreMessage("FCMMgr parseFCMMessages(), Received VOIP PUSH NOTIFICATION voipEnableValue : "
                        + voipEnableValue);
                VoipFcmManager.onMessageReceived(data2);

                AnalyticsEvents.sendPushNotificationEvent(
                        AnalyticsConstant.PushNotificationType.CALL, data2);
            } else if (!data2.containsKey(mqttDataKey)) {

                if (Engine.loggingEnabled)
                    logger.info("parseFCMMessages() :  data contains Events");
                eventList = data2.get(eventsKey);

                if (Engine.loggingEnabled)
                    logger.info("parseFCMMessages() : eventList = " + eventList);

                try {
                    if (data2.containsKey(midKey)) {
                        // A missing mid stays null; a non-numeric value such as "abc" makes
                        // Long.valueOf throw, and the catch below substitutes the current time in
                        // milliseconds.
                        mid = Long.valueOf(data2.get(midKey));
                    }
                    if (Engine.loggingEnabled)
                        logger.info("parseFCMMessages() : mid = " + mid);

                } catch (Exception e) {
                    mid = System.currentTimeMillis();
                    if (Engine.loggingEnabled)
                        logger.error("parseFCMMessages() : Exception  " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                if (Engine.loggingEnabled)
                    logger.info("parseFCMMessages() :  data contains MQTT data");
                mqttData = data2.get(mqttDataKey);
            }
            /*
             * Handle push notification if there is any event or mqtt data in
             * data object.
             */
            if (mqttData != null) {
                if (Engine.loggingEnabled)
                    logger.info("parseFCMMessages() :: mqttCmd = " + mqttData + " calling handlePN");

                PushNotificationHandler.handlePushNotification(mqttData, true);

                AnalyticsEvents.sendPushEvent(AnalyticsConstant.PushNotificationType.MQTT, mqttData, null);
            } else if (eventList != null) {
                // cmd is used only for analytics; handleCommandPE2 gets the event list and mid,
                // which may still be null.
                cmd = data2.get(cmdKey);

                if (Engine.loggingEnabled)
                    logger.info("parseFCMMessages() :: cmd = " + cmd + " eventList = " + eventList
                            + " calling handleCommandPE");

                PushNotificationHandler.handleCommandPE2(eventList, null, null, mid, true);

                AnalyticsEvents.sendPushEvent(AnalyticsConstant.PushNotificationType.EVENT, cmd, eventList);
            } else {
                AnalyticsEvents.sendPushEvent(AnalyticsConstant.PushNotificationType.OTHERS, null, null);
            }

        } catch (Exception e) {
            // Logged without the loggingEnabled check that guards the info lines above.
            logger.log(
                    "FCMMgr : parseFCMMessages() : Exception is : " + e);

        }
    }

    public static void parseSystemNotification(RemoteMessage.Notification notif) {


        // Passes on only the title and body; onMessageReceived has already checked that the body
        // is non-empty.
        Common.showNotification(notif.getTitle(), notif.getBody());
    }
}
