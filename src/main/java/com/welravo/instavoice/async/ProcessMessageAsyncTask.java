/*
 * Runs one message fetch off the main thread and then, back on the main thread, starts push event
 * processing. doInBackground builds a FetchMsg request, turns it into JSON with the sender from
 * SenderFactory and sends it. On response code 100 it wraps the result in a ChatListResult tagged
 * with the conversation id and hands it to the chat message controller. Each failure is recorded
 * to Crashlytics and reported through Engine.onRequestFailure before the next attempt.
 */
package com.welravo.instavoice.async;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.appcore.VoipManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.mqtt.PushEventHandler;
import com.welravo.instavoice.reqbean.FetchMsg;

import app.logging.FileLogger;

public class ProcessMessageAsyncTask extends AsyncTask<Void, Void, ServerResult> {

    private FetchMsg fetchMsg = null;
    /**
     * The constructor replaces the default -1; the value is passed on unchanged as the
     * ChatListResult cursor.
     */
    private Long conversationId = -1L;

    public ProcessMessageAsyncTask(Long conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    protected ServerResult doInBackground(Void... params) {
        FileLogger log = WelravoApp.getLogger();
        log.setTag("ProcessMessageAsyncTask");
        if (Engine.DEBUG)
            log.debug("doInBackground() Entry : params = " + params);
        // Holds the response from the latest attempt that got one. After three failed attempts the
        // method returns it (with a code other than 100), or null if no attempt got a response.
        ServerResult servResp = null;
        int retryCount = 0;
        // Up to three attempts; any failure is reported and the fetch is tried again
        while (retryCount < 3) {
            retryCount++;
            try {

                ServiceRequest req = new ServiceRequest();
                req.background = true;
                req.silent = true;
                fetchMsg = VoipManager.createFetchMsg((ServiceRequest) null);
                Engine.getInstance().getRegistrationModel();
                NetworkController sender = SenderFactory.getSender();
                String reqJsonStr = sender.beanToJson(fetchMsg);

                if (Engine.DEBUG)
                    log.debug("doInBackground() : reqJsonStr = " + reqJsonStr);
                if (TextUtils.isEmpty(reqJsonStr)) {
                    log.error(" ProcessMessageAsyncTask : doInBackground() not able to create request json");
                    throw new RuntimeException(" ProcessMessageAsyncTask : doInBackground() not able to create request json");
                }
                servResp = sender.sendJsonRequest(5, reqJsonStr);
                // Only response code 100 counts as success. Any other code, or a null response,
                // throws so that the catch below counts the attempt as failed.
                if (servResp != null && 100 == servResp.responseCode) {
                    ChatListResult chatResult = new ChatListResult();
                    chatResult.responseCode = servResp.responseCode;
                    chatResult.responseBean = servResp.responseBean;
                    chatResult.requestBean = fetchMsg;
                    chatResult.cursor = conversationId;
                    if (Engine.DEBUG)
                        log.debug("ProcessMessageAsyncTask : doInBackground() calling Conversation->processMsgAfterReceived()");
                    // If processing throws, the catch treats the attempt as failed and the loop
                    // fetches again.
                    Engine.getInstance().getChatMessageController().processMsgAfterReceived2(chatResult, true);
                    if (Engine.DEBUG)
                        log.debug("ProcessMessageAsyncTask : doInBackground() After Fetch message processed sucessfuly");
                } else {
                    String errorMsg = "ProcessMessageAsyncTask : doInBackground() not able to fetch message, RC : " + (servResp != null ? String.valueOf(servResp.responseCode) : "null");
                    log.error(errorMsg);
                    throw new RuntimeException(errorMsg);
                }
                // Reached only when nothing threw, so the loop ends after the first successful
                // attempt.
                break;
            } catch (Throwable e) {
                e.printStackTrace();
                if (Engine.DEBUG)
                    log.error(e.getMessage());
                // Because the catch takes Throwable, errors as well as exceptions are recorded and
                // retried rather than ending the task.
                FirebaseCrashlytics.getInstance().recordException(e);
                Engine.onRequestFailure();
            }
        }
        return servResp;
    }

    @Override
    protected void onPostExecute(ServerResult servResp) {
        super.onPostExecute(servResp);
        WelravoApp.getLogger().debug("ProcessMessageAsyncTask : onPostExecute() servResp = " + servResp + " calling PushEventHandler->startNotificationHandling()");
        // Called whatever servResp holds, so push handling starts even when all three attempts
        // failed.
        PushEventHandler.getInstance().processFirstEvent(Long.valueOf(-1l));
    }
}
