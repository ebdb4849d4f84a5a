/*
 * Defines a WorkManager worker that uploads one log file, using the file path and JSON metadata
 * passed in as input data.
 */
package com.welravo.reachme.service;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.reachme.utils.LogUploader;

/**
 * This class is used to upload the logs.
 */

public class VoipUploadJobService {

    /**
     * The worker is a static nested class so WorkManager can create it through its public
     * (Context, WorkerParameters) constructor.
     */
    public static class VoipUploadWorker extends Worker {
        private static final String TAG = "VoipUploadWorker";

        public VoipUploadWorker(Context context, WorkerParameters params) {
            super(context, params);
        }

        @Override
        public Result doWork() {
            // Both input keys are required. If either is missing the work fails without retry;
            // otherwise it reports success whatever uploadLogFile does.
            String filePath = getInputData().getString("filePath");
            String jsonData = getInputData().getString("jsonData");
            if (filePath == null || jsonData == null) {
                return Result.failure();
            }
            if(Engine.loggingEnabled){
                Log.d(TAG, "Uploading file: " + filePath);
            }
            LogUploader lu = new LogUploader();
            lu.uploadLogFile(filePath, jsonData);
            return Result.success();
        }
    }

}
