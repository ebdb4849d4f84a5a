/*
 * Runs one periodic maintenance step chosen by the "commandMode" extra, which defaults to 100 and
 * then does nothing. Mode 0 queues a message fetch when the last fetch request is more than 10
 * minutes old, and a purge event when the purge date is over a week past. Mode 1 queues engine
 * event 1/12, and mode 3 requests whatever sync data is missing and records upgrade tracking. All
 * work is handed to the engine as events rather than done here.
 */
package com.welravo.instavoice.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.mqtt.BrokerConfig;
import com.welravo.instavoice.utility.Common;
import app.logging.FileLogger;

import java.util.Calendar;

public class DataPullService extends IntentService {
    public DataPullService() {
        super("DataPullService");
    }

    /**
     * Adds seven calendar days in the default time zone, rolling into the next month as needed: a
     * time on 28 January becomes the same clock time on 4 February.
     */
    private long getTimePlusSevenDays(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DAY_OF_MONTH, 7);  // number of days to add
        return calendar.getTimeInMillis();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int commandMode = 100;
        if (intent != null) {
            commandMode = intent.getIntExtra("commandMode", 100);
        }
        Engine engine = Engine.getInstance();
        FileLogger logger = null;
        if (engine != null) {
            if (!engine.isInitialized()) {
                engine = Engine.getInstance();
                logger = new FileLogger();
                logger.setTag("DataPullService");
            }
        } else {
            engine = Engine.getInstance();
            logger = new FileLogger();
            logger.setTag("DataPullService");
        }

        long lastFetchMsgReqTime = engine.getConfigurationReader().getLastFetchMsgReqTime();
        if(Engine.loggingEnabled)
         WelravoApp.getAppCore().debug("DataPullService ::command mode is  "+commandMode+" lastFetchMsgReqTime "+lastFetchMsgReqTime);

        if (commandMode == 0) {
            // A last fetch time of 0 skips both the fetch check and the purge check.
            if(lastFetchMsgReqTime != 0) {
                long elapsedTime = System.currentTimeMillis() - lastFetchMsgReqTime;
                long downloadThreshHold = 600000L; // 10 minutes
                // The comparison is strict: 660 000 ms elapsed (11 minutes) triggers the fetch,
                // while exactly 600 000 ms does not.
                if (elapsedTime > downloadThreshHold) {
                    if (Engine.loggingEnabled) {
                        WelravoApp.getAppCore().debug("DataPullService ::Invoke fetchmsg ");
                    }
                    ServiceRequest serviceRequest = new ServiceRequest();
                    serviceRequest.fetchMessages = true ;
                    engine.addEngineEvent(1, 5, serviceRequest);
                }

                long purgeDate =  getTimePlusSevenDays(engine.getConfigurationReader().getPurgeDate());
                // The purge event 1/142 fires once the stored purge date is more than seven days
                // in the past.
                if( purgeDate < System.currentTimeMillis()){
                    engine.addEngineEvent(1, 142, null);
                }
            }
        } else if(commandMode == 1){
            engine.addEngineEvent(1, 12, null);
        } else if(commandMode == 3){
            requestPendingSync();
        }
    }

    private void requestPendingSync() {
        // Each of the three checks below runs independently, so one call can queue up to three
        // events.
        if(Engine.getInstance().getConfigurationReader().isGroupContactsPending()){
            // Request the group contacts.
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.source = "group_contacts";
            Engine.getInstance().addEngineEvent(1, 12, serviceRequest);
            // The flag is cleared right after the event is queued, so later mode-3 runs do not
            // request the group contacts again.
            Engine.getInstance().getConfigurationReader().setGroupContactsPending(false);
        }
        if(TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getInviteUrlSms())){
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.refreshProfile = true;
            Engine.getInstance().addEngineEvent(1, 23, serviceRequest);
        }
        BrokerConfig brokerConfig = Engine.getInstance().getConfigurationReader().getMqttConfig();
        // A missing MQTT config and one with an empty host both trigger the broker refresh.
        if(brokerConfig == null || TextUtils.isEmpty(brokerConfig.host)){
            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.refreshRequired = true;
            Engine.getInstance().addEngineEvent(1, 59, serviceRequest);
        }

        //track upgrade
        Common.trackUpgrade(DataPullService.this);
    }

}
