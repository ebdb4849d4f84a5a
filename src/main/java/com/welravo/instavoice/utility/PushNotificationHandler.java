/*
 * Turns push payloads into work for the Engine. handlePushNotification parses the JSON text and
 * routes on its "cmd" value: "pe" goes to handleCommandPE2, which merges the event list with the
 * stored push ids and hands the result to PushEventHandler. "ivnew", "ivupd", "ivtrans" and
 * "bundle_update" each wrap the payload in a ServiceRequest that is queued on the Engine under its
 * own code. addEventForPN2 maps one numeric push id to a queued event, a UI notification, a token
 * refresh or a screen, and addMissedEvents replays the two stored ids through it. Parse and
 * dispatch errors are caught inside these methods and logged, so they do not reach callers.
 */
package com.welravo.instavoice.utility;

import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.TestServiceMessageActivity;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.fcm.FcmHelper;
import com.welravo.instavoice.mqtt.PushEventHandler;
import com.welravo.instavoice.reqbean.BundleStatusReq;
import com.welravo.reachme.service.VoipService;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.FileLogger;

public class PushNotificationHandler {

    // Event code -> push id
    public static HashMap<Integer, Integer> eventCodeMap;

    static {
        // Keys and values are the inverse of the dispatch in addEventForPN2 for push ids 2 and 4
        // to 7: event 69 maps to push id 5, and push id 5 queues event 69.
        eventCodeMap = new HashMap<Integer, Integer>();
        eventCodeMap.put(5, 2);
        eventCodeMap.put(141, 3);
        eventCodeMap.put(12,4);
        eventCodeMap.put(69,5);
        eventCodeMap.put(23,6);
        eventCodeMap.put(131,7);
    }

    public static void handlePushNotification(String pushNotificationString, boolean isFcmCall) {
        FileLogger fi = WelravoApp.getLogger();
        fi.setTag("PushNotificationHandler");
        if(Engine.loggingEnabled) fi.info("handlePN() : Entry pnString = " + pushNotificationString +  " isFcmCall = " + isFcmCall);

        // A null payload returns before parsing; other text that is not a JSON object throws
        // JSONException, which the catch below logs and records.
        if(pushNotificationString == null) {
            return;
        }

        try {
            JSONObject jObject = new JSONObject(pushNotificationString);
            if(Engine.loggingEnabled) fi.info("handlePN() : jObject = " + jObject.toString());

            // A payload without "cmd", or with a command not matched below, is dropped after the
            // logs above.
            if (jObject.has("cmd")) {
                String commandValue = jObject.getString("cmd");
                if(Engine.loggingEnabled) fi.info("handlePN() : commandValue = " + commandValue);
                if (commandValue.equals("pe")) {
                    String eventList = null;
                    if (jObject.has("events")) {
                        eventList = jObject.getString("events");
                    }

                    // mid stays 0 when the key is missing; a non-numeric value throws and ends in
                    // the catch below.
                    Long mid = 0l;
                    if (jObject.has("mid")) {
                        mid = jObject.getLong("mid");
                    }
                    if(Engine.loggingEnabled) fi.info("handlePN() : eventList = " + eventList + " calling handleCommandPE");
                    // Both MQTT id arguments are null here; handleCommandPE2 only logs them and
                    // isFcmCall.
                    handleCommandPE2(eventList, null, null, mid, isFcmCall);
                } else // Incoming message:
                    if (commandValue.equals("ivnew")) {
                        // The raw payload string is passed on, not jObject, so each handler works
                        // from the text as it arrived.
                        handleNewMessage(pushNotificationString);
                    } else {
                        if (commandValue.equals("ivupd")) {
                            handleUpdateMessage(pushNotificationString);
                        } else if(commandValue.equals("ivtrans")) {
                            handleTransMessageUpdate2(pushNotificationString);
                        }else if(commandValue.equals("bundle_update")) {
                            handleBundlePurchaseUpdate2(pushNotificationString);
                        }
                    }
            }
        } catch (Exception e) {
            if(Engine.loggingEnabled) fi.error("handlePN :: Exception " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    public static void handleNewMessage(String jsonMsg) {
        FileLogger fi = WelravoApp.getLogger();
        fi.setTag("PushNotificationHandler");

        if(Engine.loggingEnabled) fi.debug(" handleCommandNewMessage() Time : " + System.currentTimeMillis() + "  Json : " + jsonMsg);

        ServiceRequest event = new ServiceRequest();
        event.json = jsonMsg;
        // The action tag travels with the event queued as code 148; the payload itself is not
        // parsed here.
        event.action = "update_msgid";
        if(Engine.loggingEnabled) fi.debug(" handleCommandNewMessage() : adding event for NEW_MSG_MQTT");
        Engine.getInstance().addEvent(1, 148, event);
    }

    // Incoming message update:
    private static void handleUpdateMessage(String jsonMsg) {
        FileLogger fi = WelravoApp.getLogger();
        fi.setTag("PushNotificationHandler");
        if(Engine.loggingEnabled) fi.debug(" handleCommandUpdateMessage() Time : " + System.currentTimeMillis() + "  Json : " + jsonMsg);
        ServiceRequest event = new ServiceRequest();
        event.json = jsonMsg;
        if(Engine.loggingEnabled) fi.debug(" handleCommandUpdateMessage() : adding event for UPD_MSG_MQTT");
        // Same shape as handleNewMessage, but with no action and with code 149.
        Engine.getInstance().addEvent(1, 149, event);
    }


    private static void handleTransMessageUpdate2(String jsonMsg) {
        FileLogger fi = WelravoApp.getLogger();
        fi.setTag("PushNotificationHandler");
        if(Engine.loggingEnabled) fi.debug(" handleTransMessageUpdate() : jsonMsg = " + jsonMsg);

        ServiceRequest event = new ServiceRequest();

        event.json = jsonMsg;

        if(Engine.loggingEnabled) fi.debug(" handleTransMessageUpdate() : adding event for UPDATE_TRANS_MSG");

        // Queued as code 167 with the raw JSON.
        Engine.getInstance().addEvent(1, 167, event);
    }

    private static void handleBundlePurchaseUpdate2(String jsonStr) {
        FileLogger fi = WelravoApp.getLogger();
        fi.setTag("PushNotificationHandler");
        if(Engine.loggingEnabled) fi.debug(" handleBundlePurchaseUpdate() : jsonStr = " + jsonStr);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            BundleStatusReq req = new BundleStatusReq();
            // The integer req_id becomes the tx_ids string, so 42 becomes "42"; a missing or
            // non-integer req_id throws JSONException and nothing is queued.
            req.setTx_ids(String.valueOf(jsonObject.getInt("req_id")));
            // The request bean and the queued event both use code 180, the same code
            // addEventForPN2 queues for push ids 24 and 26.
            req.setupRequest(180);
            ServiceRequest event = new ServiceRequest();
            event.requestBean = req;

            if(Engine.loggingEnabled) fi.debug(" handleBundlePurchaseUpdate() : adding event for BUNDLE_STATUS");

            Engine.getInstance().addEvent(1, 180, event);
        } catch (JSONException e) {
            // This failure is printed and logged but, unlike the other handlers, not sent to
            // Crashlytics.
            e.printStackTrace();
            if(Engine.loggingEnabled) fi.debug(" handleBundlePurchaseUpdate() : JSONException " + e.getMessage());
        }
    }

    /**
     * Adds the stored lPushId and sPushId to the ids parsed from eventList, then hands the merged
     * list and mid to PushEventHandler. Failures are logged and recorded, not rethrown.
     */
    public static void handleCommandPE2(String eventList, Long msgIdReceivedOnMqttPushNotification, Long activityIdReceivedOnMqttPushNotification, Long mid, boolean isFcmCall) {

        FileLogger fi = WelravoApp.getLogger();
        fi.setTag("PushNotificationHandler");
        if(Engine.loggingEnabled) fi.info("handleCommandPE() Entry : eventList = " + eventList +  " msgIdReceivedOnMqtt = " + msgIdReceivedOnMqttPushNotification + " activityIdReceivedOnMqtt = " + activityIdReceivedOnMqttPushNotification + " mid " + mid + " isFcmCall = " + isFcmCall);

        try {

            String lPushId = Engine.getInstance().getConfigurationReader().getLPushId();
            String sPushId = Engine.getInstance().getConfigurationReader().getSPushId();

            // Because this is a set, a stored id that eventList already holds is kept once when it
            // is added again below.
            HashSet<String> pushIdHashSet = Engine.getInstance().getConfigurationReader().getPushIdSet(eventList);

            // Null or empty stored ids are skipped, so only present ids join the set.
            if (!TextUtils.isEmpty(lPushId)) {
                pushIdHashSet.add(lPushId);
            }

            if (!TextUtils.isEmpty(sPushId)) {
                pushIdHashSet.add(sPushId);
            }

            String newEventList = Engine.getInstance().getConfigurationReader().buildEventList(pushIdHashSet);
            if(Engine.loggingEnabled) fi.info("handleCommandPE() : updated eventList = " + eventList
                    +" modifiedEventList = " + newEventList + " calling PushEventHandler -> startNotificationHandling()");
            // With no ids at all the list goes on as it came, so a push without events still
            // leaves the queue alone.
            PushEventHandler.getInstance().handleNotification(pushIdHashSet.isEmpty() ? eventList : newEventList, null, mid);

        } catch (Exception e) {
            // Any failure, including one from the configuration reader, ends here, and
            // PushEventHandler is not called for this push.
            e.printStackTrace();
            if(Engine.loggingEnabled) fi.info("handleCommandPE() : Exception " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public static void addMissedEvents() {
        FileLogger fi = WelravoApp.getLogger();
        fi.setTag("PushNotificationHandler");
        try {

            // Ids are stored as strings and parsed to int below; null means nothing is stored.
            String lPushId = Engine.getInstance().getConfigurationReader().getLPushId();
            if(Engine.loggingEnabled) fi.debug(" addMissedEvent() lPushId = " + lPushId);
            // Only null is checked: an empty or non-numeric value makes parseInt throw, and
            // because both steps share one try, the sPushId step is then skipped too.
            if (lPushId != null) {
                // Replays carry no message or activity id to skip and are marked as not coming
                // from a global event.
                addEventForPN2(Integer.parseInt(lPushId), null, null, false);
            }

            String sPushId = Engine.getInstance().getConfigurationReader().getSPushId();
            if(Engine.loggingEnabled) fi.debug(" addMissedEvent() sPushId = " + sPushId);
            if (sPushId != null) {
                addEventForPN2(Integer.parseInt(sPushId), null, null, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(Engine.loggingEnabled) fi.error(" addMissedEvent() Exception " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public static void addEventForPN2(int eventType, Long msgIdReceivedOnMqttPushNotification, Long activityIdReceivedOnMqttPushNotification, boolean isFromGlobalEvent) {
        FileLogger fi = WelravoApp.getLogger();
        fi.setTag("PushNotificationHandler");
        if(Engine.loggingEnabled) fi.debug(" addEventForPN() Entry : [EventType] pushId = " + eventType + "  msgIdReceivedOnMqtt = " + msgIdReceivedOnMqttPushNotification + " activityIdReceivedOnMqtt = " + activityIdReceivedOnMqttPushNotification + " isFromGlobalEvent = " + isFromGlobalEvent);

        try {
            ServiceRequest event = null;

            // One request is made up front for every case, including cases that queue nothing or
            // pass no payload.
            event = new ServiceRequest();

            // Push ids without a case, like 3 and 10, do nothing.
            switch (eventType) {

                case 2:

                    // Hands on the MQTT message id, which is null when the caller has none.
                    event.skipMsgId = msgIdReceivedOnMqttPushNotification;

                    event.fromPushNotification = true;
                    event.fromGlobalEvent = isFromGlobalEvent;
                    Engine.getInstance().addEvent(1, 5, event);
                    break;


                case 3:
                    break;

                case 4:

                    event.fromPushNotification = true;
                    event.fromGlobalEvent = isFromGlobalEvent;
                    Engine.getInstance().addEvent(1, 12, event);
                    break;

                case 5:

                    // Same as push id 2, but with the activity id in skipActivityId.
                    event.skipActivityId = activityIdReceivedOnMqttPushNotification;
                    event.fromPushNotification = true;
                    event.fromGlobalEvent = isFromGlobalEvent;

                    Engine.getInstance().addEvent(1, 69, event);
                    break;

                case 6:

                    event.fromPushNotification = true;
                    event.fromGlobalEvent = isFromGlobalEvent;
                    // Only push id 6 sets inAppCall.
                    event.inAppCall = true;
                    Engine.getInstance().addEvent(1, 23, event);
                    break;

                case 7:

                    event.fromPushNotification =true;
                    event.fromGlobalEvent = isFromGlobalEvent;
                    Engine.getInstance().addEvent(1, 131, event);
                    break;

                case 8://FCM TOKEN REFRESH

                    ConfigurationReader configReader = Engine.getInstance().getConfigurationReader();
                    try {

                        if(Engine.loggingEnabled) fi.info(" addEventForPN() : FCM token before delete = " + FirebaseInstanceId.getInstance().getToken());
                        // deleteInstanceId blocks and throws IOException on failure; on success
                        // the token read afterwards is saved as the new FCM token.
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                        if(Engine.loggingEnabled) fi.info(" addEventForPN() : FCM token after delete = " + FirebaseInstanceId.getInstance().getToken());

                        configReader.setFcmToken(FirebaseInstanceId.getInstance().getToken());
                    } catch (IOException e) {
                        // On failure the stored token is left as it was.
                        if(Engine.loggingEnabled) fi.error("addEventForPN() Error in deleting FirebaseInstanceId " + FirebaseInstanceId.getInstance().getToken()+ " Exception = " + e.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    if(Engine.loggingEnabled) fi.info(" addEventForPN() : calling sendRegistrationToServer() " + Engine.getInstance().getConfigurationReader().getFcmToken());
                    // Runs whether or not the delete succeeded, and sends whatever token is stored
                    // at this point.
                    FcmHelper.sendRegistrationToServer(Engine.getInstance().getConfigurationReader().getFcmToken());
                    break;

                case 9:

                    // Queued with no ServiceRequest at all.
                    Engine.getInstance().addEvent(1, 17, null);
                    break;

                case 10:
                    break;

                case 11:
                    // A fresh request replaces the one made above; refreshRequired is set only for
                    // push id 11.
                    event = new ServiceRequest();
                    event.refreshRequired = true;
                    event.fromGlobalEvent = isFromGlobalEvent;
                    event.fromPushNotification = true;
                    Engine.getInstance().addEvent(1, 59, event);

                    break;

                case 22:
                    event.fromPushNotification = true;
                    event.fromGlobalEvent = isFromGlobalEvent;
                    Engine.getInstance().addEvent(1, 181, event);
                    break;
                case 23:
                    event.fromPushNotification = true;
                    event.fromGlobalEvent = isFromGlobalEvent;
                    Engine.getInstance().addEvent(1, 177, event);
                    // Event 177 is queued first, and then PushEventHandler drops its skipped
                    // event.
                    PushEventHandler.getInstance().removeSkippedEvent();
                    break;
                case 24:
                    event.fromPushNotification = true;
                    event.fromGlobalEvent = isFromGlobalEvent;
                    Engine.getInstance().addEvent(1, 180, event);

                    break;
                case 26:
                    // Push ids 24 and 26 queue the same code 180 and differ only in
                    // bundleMigration.
                    event.bundleMigration = true;
                    event.fromPushNotification = true;
                    event.fromGlobalEvent = isFromGlobalEvent;
                    Engine.getInstance().addEvent(1, 180, event);

                    break;

                case 29: // Show the test service error screen
                    VoipService.saveTestResult("",false,false);
                    String userPhone = ConfigurationReader.getInstance().getUserPhoneNumber();
                    Intent intent = new Intent(WelravoApp.getAppContext(), TestServiceMessageActivity.class);
                    intent.putExtra("msg_for", "msg_for_error");
                    intent.putExtra("phone_num", userPhone);
                    // The activity is started from the application context rather than from an
                    // Activity, which Android allows only with FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    WelravoApp.getAppContext().startActivity(intent);
                    break;

                case 31:
                    ChatListResult chatListResult = new ChatListResult();
                    chatListResult.responseCode = 100;
                    // Skips the event queue and notifies the UI directly with code 187 and
                    // response code 100.
                    Engine.getInstance().sendNotificationToUi(187,chatListResult);
                    break;

            }
        } catch (Exception e) {
            // Any failure in the switch, including an unchecked one from the token or screen
            // cases, is logged and recorded but not rethrown.
            if(Engine.loggingEnabled) fi.error(" addEventForPN() Exception " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
