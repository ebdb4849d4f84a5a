/*
 * Downloads a file from a URL into the images directory, naming it after the current country code.
 * When the download's result code is 1, it passes the file's path, the URL and the user id to the
 * profile picture update. onPreExecute cancels the task first if the write storage permission is
 * missing.
 */
package com.welravo.instavoice.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.DownloadUtil;
import com.welravo.instavoice.constants.ResultHolder;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.ProfileUtil;

import java.io.File;

public class ConfigFileDownloadTask extends AsyncTask<Void, Void, ResultHolder> {

    String url = null;
    public ConfigFileDownloadTask(String url) {
        this.url = url;
    }

    @Override
    protected ResultHolder doInBackground(Void... params) {
        if (isCancelled()) {
            return null;
        }
        ResultHolder rh = null;
        if (!TextUtils.isEmpty(this.url)){
            ConfigurationReader configReader = Engine.getInstance().getConfigurationReader();
            File file = new File(configReader.getImagesDir(), Common.countryCode);
            rh = new ResultHolder();
            DownloadUtil.downloadFile(this.url, file, false, WelravoApp.getAppCore(), rh, null);
            if (rh.code == 1)
                ProfileUtil.updateMyProfilePics(file.getAbsolutePath(), url, configReader.getIvUserId());
        }
        // Null when the URL is empty or the task was cancelled; otherwise the holder filled in by
        // the download.
        return rh;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Only the legacy write permission is checked here, unlike ActivationTextLoadTask, which
        // also accepts the media read permissions.
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            Common.logRequiredPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            cancel(true);
        }
    }

    @Override
    protected void onPostExecute(ResultHolder result) {
        super.onPostExecute(result);
    }
}
