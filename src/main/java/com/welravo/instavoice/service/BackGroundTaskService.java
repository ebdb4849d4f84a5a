/*
 * Runs a background task chosen by the "mode" extra, but only for a logged-in user: mode 1
 * registers the pull alarms, while mode 0, a missing mode (-1) and any other value do nothing.
 */
package com.welravo.instavoice.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.utility.ProfileUtil;

public class BackGroundTaskService extends IntentService {

    public BackGroundTaskService() {

        super("BackGroundTaskService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sp;
        int mode = -1;

        // Mode 0 is MODE_PRIVATE, and the preferences file is the one named by
        // ConfigurationReader.dbName.
        sp = this.getSharedPreferences(ConfigurationReader.dbName,
                0);

        // Nothing runs unless loggedIn is true in the config preferences.
        if (sp.getBoolean("loggedIn", false) == false) {
            return;
        }

        mode = intent.getIntExtra("mode", -1);
        switch (mode) {

            case 0:
                break;
            case 1:
                ProfileUtil.registerPullAlarms(getApplicationContext());
                break;
        }
    }

}
