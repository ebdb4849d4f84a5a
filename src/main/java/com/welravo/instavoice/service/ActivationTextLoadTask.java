/*
 * Downloads a text resource from a URL into a file named "lingua" in the configured images
 * directory and hands its contents to the activity that started the task. onPreExecute runs first
 * on the UI thread and cancels the task when neither the write permission nor the media read
 * permissions are held. doInBackground then downloads and reads the file, and onPostExecute passes
 * the text to whichever of the two activity types is attached. The result is an empty string when
 * no URL is given or when the download code is not 1.
 */
package com.welravo.instavoice.service;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.OttRoamingActivationActivity;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.DownloadUtil;
import com.welravo.instavoice.constants.ResultHolder;
import com.welravo.instavoice.settings.BaseActivationActivity;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PermissionUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ActivationTextLoadTask extends AsyncTask<Void, Void, String> {


    private static final String TAG = ActivationTextLoadTask.class.getSimpleName();
    String text = null;
    /**
     * Kept only for the callback in onPostExecute; an activity that is neither activation type
     * gets no callback.
     */
    Activity activity = null;

    public ActivationTextLoadTask(String text, Activity activity) {
        this.text = text;
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Covers a cancel from onPreExecute; AsyncTask then calls onCancelled instead of
        // onPostExecute, so this null never reaches the activity.
        if (isCancelled()) {
            return null;
        }
        if (!TextUtils.isEmpty(this.text)) {
            ConfigurationReader configReader = Engine.getInstance().getConfigurationReader();
            File file = new File(configReader.getImagesDir(), "lingua");
            ResultHolder rh = new ResultHolder();
            DownloadUtil.downloadFile(this.text, file, false, WelravoApp.getAppCore(), rh, null);
            // The file is read only when the result holder's code is 1; any other code falls
            // through to the empty string.
            if (rh.code == 1) {
                return readFile(file.getAbsoluteFile());
            }
        }
        return "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // As FileLogger: the legacy write permission, or the media read permissions that replace it
        // from Android 13, where the legacy one is never granted.
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}) && !PermissionUtil.hasPermissions(WelravoApp.getAppContext(), PermissionUtil.readMediaPermissions)) {
            Common.logRequiredPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            cancel(true);
        }
    }

    @Override
    protected void onPostExecute(String responseStr) {
        super.onPostExecute(responseStr);
        if (activity instanceof BaseActivationActivity) {
            ((BaseActivationActivity) activity).onLanguageDownloaded(responseStr);
        } else if (activity instanceof OttRoamingActivationActivity) {
            ((OttRoamingActivationActivity) activity).onLinguaUpdated(responseStr);
        }
    }

    /**
     * Rebuilds the content line by line and appends '\n' after each line, so "a\r\nb" comes back
     * as "a\nb\n". On an IOException the text read so far is returned.
     */
    private String readFile(File file) {
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "--------------------- " + text);
        return text.toString();
    }
}
