/*
 * On a background thread, either sends an app status request through the registration model or
 * schedules an MQTT broker disconnect, chosen by the constructor flag; it does nothing when the
 * request has no user secure key.
 */
package com.welravo.instavoice.async;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.mqtt.MqttIntentService;

public class RequestAsyncTask extends AsyncTask<ServiceRequest, Void, Void>
{
    boolean useServer = false;
    public RequestAsyncTask(boolean useServer) {
        this.useServer = useServer;
    }

    @Override
    protected Void doInBackground(ServiceRequest... serviceRequests) {
        // Only the first request is used, so execute must get at least one request, and its
        // requestBean must not be null.
        ServiceRequest serviceRequest = serviceRequests[0];
        if (TextUtils.isEmpty(serviceRequest.requestBean.getUser_secure_key())) {
            return null;
        }

        if (useServer)
            Engine.getInstance().getRegistrationModel().handleRequest(ApiRequestNames.APP_STATUS, serviceRequest, this.useServer);
        else {
            MqttIntentService.scheduleBrokerDisconnect2();
        }
        return null;
    }
}
