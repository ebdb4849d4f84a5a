/*
 * Downloads a batch of files, given as a map from file name to URL, off the main thread and keeps
 * a record of what is still missing. doInBackground optionally deletes stale "fb" images first,
 * then downloads each entry while the device is online. It treats "img_" names as images to
 * thumbnail, scan and announce to the UI. Downloaded keys are removed from the map and the rest is
 * saved as JSON through the configuration reader so a later run can retry them. onPostExecute then
 * hides the progress wheel and enqueues a one-time DownloadWorker.
 */
package com.welravo.instavoice.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.DownloadUtil;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.views.ProgressWheel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageDownLoadAsyncTask extends
        AsyncTask<HashMap<String, String>, Void, Void> {

    private boolean offlineMode = false;
    /**
     * Set only by the second constructor; when non-empty it makes doInBackground delete matching
     * files first.
     */
    HashSet<String> fileNamePrefixes = null;
    /**
     * Set only by the third constructor and hidden again in onPostExecute.
     */
    private ProgressWheel progressWheel = null;
    Context context = null;

    public ImageDownLoadAsyncTask(int mode, Context context) {
        this.context = context;
    }

    public ImageDownLoadAsyncTask(int mode, HashSet<String> fileNamePrefixes, Context context) {
        this.fileNamePrefixes = fileNamePrefixes;
        this.context = context;

        if (Engine.loggingEnabled)
            Engine.getInstance().getAppLogger()
                    .info("downloadFile() " + " : Async task invoked");
    }

    public ImageDownLoadAsyncTask(int mode, Context context,ProgressWheel progressWheel) {
        this.context = context;
        this.progressWheel = progressWheel;
    }

    @Override
    protected Void doInBackground(HashMap<String, String>... params) {

        try {
            // Only the first map is used, and it is modified: downloaded keys are removed from it.
            HashMap<String, String> downloadList = params[0];
            ArrayList<String> downLoadedKeys = new ArrayList<String>();
            if (fileNamePrefixes != null) {
                deleteStaleFiles();
            }

            if (offlineMode) {
                String fileName = params[0].get(Engine.getInstance()
                        .getConfigurationReader().getLoginId() + "carrier_logo.jpg");
            }

            for (Map.Entry<String, String> entry : downloadList.entrySet()) {
                String fileName = entry.getKey();
                String imageURL = entry.getValue();
                boolean downloaded = false;
                // Entries are not attempted while the device is offline, and they stay in the list
                // that gets saved.
                if (Common.isDeviceOnline(context)) {
                    if (fileName.contains("img_")) {
                        downloaded = DownloadUtil.downloadImage(imageURL, fileName,
                                false);

                        // A failed image download while the device has gone offline also clears
                        // Common.cachedStringList.
                        if (!downloaded && !Common.isDeviceOnline(context)) {
                            Common.cachedStringList.clear();
                        }

                        if (downloaded) {
                            scanMediaFile(context, fileName);
                        }

                        // UI notification 128 goes out after each "img_" entry, whether the
                        // download succeeded or not.
                        Engine.getInstance().sendNotificationToUi(
                                128, null);
                    } else {
                        downloaded = DownloadUtil.downloadFileSuccess(imageURL,
                                fileName, false);
                    }
                }
                if (downloaded) {
                    downLoadedKeys.add(fileName);
                }

            }
            // Keys are removed only after the loop, since removing them while iterating the entry
            // set would throw ConcurrentModificationException.
            for (String key : downLoadedKeys) // remove all the downloaded
                // entries from the download list
                downloadList.remove(key);
            if (!offlineMode)
                saveDownloadList(downloadList);
        } catch (Exception e) {
            // Any exception ends the whole batch and skips saveDownloadList, so the stored list
            // stays as it was.
            e.printStackTrace();
        }
        return null;
    }

    private void scanMediaFile(Context context, String filePath) {


        File file = new File(Common.getExternalStorageDir(),filePath);

        // Only an existing, non-empty file is thumbnailed and broadcast to the media scanner; an
        // OutOfMemoryError from the thumbnail step skips the broadcast.
        if(file.exists() && file.length() > 0) {
            try {
                Common.createThumbnail3(file.getAbsolutePath());
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
            } catch (OutOfMemoryError error){
                error.printStackTrace();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {

        super.onPostExecute(result);
        if (progressWheel != null){
            Common.setProgressVisible(progressWheel,false);
        }

        OneTimeWorkRequest saveRequest = new OneTimeWorkRequest.Builder(DownloadWorker.class).build();
        WorkManager.getInstance(context).enqueue(saveRequest);


    }

    /**
     * Saves the entries that are still to be downloaded
     *
     * @param downloadList entries not yet downloaded
     */
    private void saveDownloadList(HashMap<String, String> downloadList) {
        // Each remaining entry becomes {"filename": name, "filepath": URL}; an empty map saves
        // "[]", which clears the stored list.
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, String> entry : downloadList.entrySet()) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("filename", entry.getKey());
                jsonObj.put("filepath", entry.getValue());
                jsonArray.put(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Engine.getInstance().getConfigurationReader()
                .setDownloadList(jsonArray.toString());
    }

    private void deleteStaleFiles() {
        if (fileNamePrefixes == null || fileNamePrefixes.size() == 0)
            return;
        try {
            File f = Engine.getInstance().getConfigurationReader().getFbImagesDir();
            // listFiles returns null when the directory is missing; the resulting exception is
            // caught below, so nothing is deleted.
            File[] files = f.listFiles();

            for (File file : files) {
                String fileName = file.getName();
                if (fileName.startsWith("fb")) {
                    // The prefix runs up to and including the first underscore: "fb12_a.jpg" gives
                    // "fb12_", and a name with no underscore gives an empty prefix.
                    String prefix = fileName.substring(0,
                            fileName.indexOf("_") + 1);
                    if (fileNamePrefixes.contains(prefix)) {
                        file.delete();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class DownloadWorker extends Worker {
        public DownloadWorker(
                Context context,
                WorkerParameters params) {
            super(context, params);
        }

        /**
         * The worker enqueued by onPostExecute reports success at once without doing any work.
         */
        @Override
        public ListenableWorker.Result doWork() {
            return ListenableWorker.Result.success();
        }
    }
}
