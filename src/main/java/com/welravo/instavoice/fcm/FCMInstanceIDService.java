/*
 * Handles Firebase token refreshes: fetches the new token, saves it in the engine configuration,
 * logs it when logging is on, and passes it to CleverTap. Only for a logged-in user does it also
 * queue the device-info update job and hand the token to the VoIP settings, after the token has
 * already been saved.
 */
package com.welravo.instavoice.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.welravo.instavoice.analytics.AnalyticsManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.service.job.AppJobService;
import com.welravo.reachme.utils.VoipFcmManager;

public class FCMInstanceIDService extends FirebaseInstanceIdService {


    @Override
    public void onTokenRefresh() {


        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Engine.getInstance().getConfigurationReader().setFcmToken(refreshedToken);

        if (Engine.loggingEnabled)
            Engine.getInstance().getAppLogger().debug("FCMInstanceIDService : onTokenRefresh : " + refreshedToken);

        AnalyticsManager.getInstance().getCleverTap().recordScreen(refreshedToken, true);

        if(Engine.getInstance().isLoggedIn()) {
            AppJobService.enqueueJob("App.Job.Service.Tag.UPDATE_DEVICE_INFO");
            VoipFcmManager.initSettings(refreshedToken); //**VoiP**//
        }
    }





}
