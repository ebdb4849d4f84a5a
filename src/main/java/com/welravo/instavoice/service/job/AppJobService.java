/*
 * Schedules background work through WorkManager. Each enqueueJob overload funnels into the
 * five-argument form, which packs the tag and an optional payload into input Data and enqueues a
 * periodic DownloadWorker under the given constraints. The static initializer builds the shared
 * default constraints, which require a connected network, and the one-argument overload uses them.
 * When WorkManager runs DownloadWorker, it reads the tag back and either starts the help-icon
 * download or enqueues a one-time FcmTokenSyncTask. The tag strings that callers pass must exactly
 * match the strings compared in doWork, or the run does nothing.
 */
package com.welravo.instavoice.service.job;

import android.content.Context;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.service.ImageDownLoadAsyncTask;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AppJobService {
    private static final String TAG = AppJobService.class.getSimpleName();
    /**
     * Default constraints built once in the static block; only the single-argument enqueueJob uses
     * them, and the other overloads take the caller's constraints instead.
     */
    private static final Constraints constraints;

    public static class DownloadWorker extends Worker {
        public DownloadWorker(Context context, WorkerParameters params) {
            super(context, params);
        }

        @Override
        public ListenableWorker.Result doWork() {
            Data data = getInputData();
            // The keys "tag" and "data" match the keys written in the five-argument enqueueJob.
            // "data" is never written when the caller passed null or an empty string, so getString
            // returns null in that case.
            String type = data.getString("tag");
            String iconStr = data.getString("data");

            Log.v(TAG, "DownloadWorker triggered with tag: " + type);

            // The device-info tag hands on to FcmTokenSyncTask. Any other tag still returns
            // success, so WorkManager counts the run as complete.
            if ("App.Job.Service.Tag.DOWNLOAD_HELP_ICON".equals(type)) {
                downloadHelpIcons(getApplicationContext()); // use Worker's context
            } else if ("App.Job.Service.Tag.UPDATE_DEVICE_INFO".equals(type)) {
                // A one-time request, so each device-info run schedules a single token sync and
                // does not start another periodic chain.
                WorkManager.getInstance(getApplicationContext()).enqueue(OneTimeWorkRequest.from(FcmTokenSyncTask.class));
            }

            return ListenableWorker.Result.success();
        }

        private void downloadHelpIcons(Context context) {
            Log.v(TAG, "Downloading support icons...");
            HashMap<String, String> iconUrlMap = new HashMap<>();
            iconUrlMap.put("image1", "https://example.com/image1.jpg");
            iconUrlMap.put("image2", "https://example.com/image2.jpg");

            if (!iconUrlMap.isEmpty()) {
                // The map is cloned before clear() runs on the next line, so the task gets its own
                // shallow copy whose entries survive the clearing.
                new ImageDownLoadAsyncTask(1, context).execute(new HashMap[]{(HashMap<String, String>) iconUrlMap.clone()});
                iconUrlMap.clear();
            }
        }
    }

    static {
        Constraints.Builder builder = new Constraints.Builder();
        builder.setRequiredNetworkType(NetworkType.CONNECTED);
        constraints = builder.build();
    }

    public static boolean enqueueJob(String tag) {
        // Passes null data, so the worker receives only the tag.
        return enqueueJob(tag, null, constraints);
    }

    public static boolean enqueueJob(String tag, String data, Constraints constraints) {
        // Fills in a zero delay and a sixty-second period, and forwards the caller's constraints
        // unchanged.
        return enqueueJob(tag, data, 0, 60, constraints);
    }

    public static boolean enqueueJob(
            String tag,
            String data,
            int delaySeconds,
            int periodSeconds,
            Constraints constraints
    ) {
        try {
            Data.Builder builder = new Data.Builder();
            if (!(data == null || data.isEmpty())) {
                builder.putString("data", data);
            }
            builder.putString("tag", tag);

            // The repeat interval is fixed at fifteen minutes, which is WorkManager's minimum for
            // periodic work. The constraints and input Data built above are attached to every
            // repetition.
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(DownloadWorker.class, 15, TimeUnit.MINUTES)
                    .setConstraints(constraints)
                    .setInputData(builder.build())
                    .build();

            // Uses the application context from WelravoApp. Any exception while building or
            // enqueuing is printed and returns false. True only means the request was handed to
            // WorkManager, not that the worker has run.
            WorkManager.getInstance(WelravoApp.getAppContext()).enqueue(request);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
