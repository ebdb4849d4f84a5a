/*
 * Checks whether the phone is roaming internationally and posts a notification if it is.
 * onHandleIntent asks Common.fetchCurrentLocationDetails for the current country and passes a
 * success listener and an error listener. The success listener stores the country name and code in
 * ConfigurationReader. When a code is present and TelephonyUtils reports a roaming SIM, it calls
 * showRoamingNotification. That method registers a notification channel on Android 8.0 and later
 * and picks the settings screen or the splash screen as the tap target, depending on login state.
 * It then shows a high-priority notification.
 */
package com.welravo.instavoice.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.SplashScreenActivity;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.settings.SettingsMainActivity;
import com.welravo.instavoice.utility.Common;
import com.welravo.reachme.utils.ReachMeCommonUtils;
import com.welravo.reachme.utils.TelephonyUtils;

import org.json.JSONObject;

public class RoamingDetectionService extends IntentService {

    public RoamingDetectionService() {
        super("RoamingDetectionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The lookup result is handled inside the listeners, so onHandleIntent returns without
        // waiting for it.
        Common.fetchCurrentLocationDetails(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (Engine.loggingEnabled)
                    WelravoApp.getAppCore().info("RoamingDetectionService->onHandleIntent() IP-API Response "+response.toString());

                // Each value is stored only when it is non-empty, so a response carrying a name
                // but no code still updates the name.
                String countryCode = ReachMeCommonUtils.getStringOrNull(response, "countryCode");
                String countryName = ReachMeCommonUtils.getStringOrNull(response, "country");

                if(!TextUtils.isEmpty(countryName)){
                    ConfigurationReader.getInstance().setCountryName(countryName);
                }

                // Roaming is tested only after a country code arrives, so a response without a
                // code never triggers a notification, even on a roaming SIM.
                if (!TextUtils.isEmpty(countryCode)) {
                    ConfigurationReader.getInstance().setCountryCode(countryCode);

                    if (TelephonyUtils.getInstance().hasRoamingSim()) {
                        showRoamingNotification();
                        if (Engine.loggingEnabled)
                            Engine.getInstance().getAppLogger().warning("ROAMING DETECTED. ->" + countryCode);
                    } else {
                        if (Engine.loggingEnabled)
                            Engine.getInstance().getAppLogger().info("NO ROAMING DETECTED. ->" + countryCode);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, and the stored country values stay as they were.
                if (Engine.loggingEnabled)
                    Engine.getInstance().getAppLogger().info("ROAMING DETECTION ERROR. " + error.getMessage());
            }
        });
    }

    private void showRoamingNotification() {
        int requestId = 1;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        // Notification channels exist only from Android 8.0 (API 26). Registering the same channel
        // id again is accepted by the platform, so this block can run on every detection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id must match the channel id passed to NotificationCompat.Builder further down.
            String channelId = "channel_rm_international_roaming";
            CharSequence channelName = getString(R.string.international_roaming);
            String channelDescription = getString(R.string.international_roaming_detected);

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription(channelDescription);
            // Importance is raised from the default passed to the constructor up to high before
            // the channel is registered.
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setVibrationPattern(new long[]{500, 1000});
            notificationChannel.setShowBadge(true);
            notificationChannel.setLightColor(Color.RED);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent appLaunchIntent;
        // Logged-in users land in settings, and everyone else goes through the splash screen.
        if(Engine.getInstance().isLoggedIn()){
            appLaunchIntent = new Intent(this, SettingsMainActivity.class);
        } else {
            appLaunchIntent = new Intent(this, SplashScreenActivity.class);
        }


        PendingIntent pendingIntent;
        // From Android 12 (API 31), a PendingIntent must declare whether it is mutable, hence the
        // split on SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(RoamingDetectionService.this, 0, appLaunchIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(RoamingDetectionService.this, 0, appLaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_rm_international_roaming");
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.setBigContentTitle(getString(R.string.alert_dia_title));
        bigStyle.setSummaryText(getString(R.string.international_roaming_detected));
        bigStyle.bigText(getString(R.string.international_roaming_inPhone));

        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setDefaults(Color.WHITE);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setSmallIcon(R.drawable.ic_logo);
        builder.setStyle(bigStyle);
        builder.setContentIntent(pendingIntent);

        // The fixed id 1 means a later roaming alert replaces the one already shown rather than
        // adding a second.
        notificationManager.notify(requestId, builder.build());
    }
}
