package com.welravo.reachme.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welravo.instavoice.settings.SettingsMainActivity;
import com.welravo.reachme.utils.LogFiles;

/**
 * Receives the tap on the settings notification posted by
 * ReachMeCommonUtils.showSettingsNotification and opens the settings screen.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogFiles.ignoreMessage("NotificationReceiver onReceive() " + intent);
        Intent settings = new Intent(context, SettingsMainActivity.class);
        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(settings);
    }
}
