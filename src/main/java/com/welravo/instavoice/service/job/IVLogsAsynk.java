/*
 * A Worker that uploads a log file together with JSON metadata. doWork needs the "logFilePath" and
 * "jsonData" inputs and passes them, along with "allowClearLog", to uploadLogs; if either is
 * missing it returns failure without touching any file. uploadLogs parses the JSON and calls
 * Common.deleteFile on the path. Only when that returns true does it append the linphone and VoIP
 * logs through backupLogs and then send the file with LogFileUploader. backupLogs calls
 * LogFiles.clearVoipLogs after reading, whether or not anything was appended.
 */
package com.welravo.instavoice.service.job;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welravo.instavoice.DebuggingActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.constants.ResultHolder;
import com.welravo.instavoice.utility.Common;
import com.welravo.reachme.utils.LogFiles;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class IVLogsAsynk extends Worker {

    private static final String LOG_TAG = IVLogsAsynk.class.getSimpleName();

    public IVLogsAsynk(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Data data = getInputData();
        String logFilePath = data.getString("logFilePath");
        String jsonData = data.getString("jsonData");
        String allowClearLog = data.getString("allowClearLog");

        // Success is returned whenever both inputs are present, whatever happens with parsing,
        // deletion or upload inside uploadLogs.
        if (!TextUtils.isEmpty(logFilePath) && !TextUtils.isEmpty(jsonData)) {
            if (Engine.loggingEnabled) {
                Log.d(LOG_TAG, "doInBackground : " + logFilePath);
            }
            uploadLogs(logFilePath, jsonData, allowClearLog);
            return ListenableWorker.Result.success();
        }

        return ListenableWorker.Result.failure();
    }

    private void uploadLogs(String filePath, String jsonData, String allowClearLog) {
        JSONObject obj;
        try {
            // Malformed JSON ends the upload with only a stack trace, and doWork still reports
            // success.
            obj = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        boolean isDeleted = Common.deleteFile(filePath);
        if (isDeleted) {
            backupLogs(filePath);
            LogFileUploader logFileUploader = new LogFileUploader();
            // The metadata is sent as obj.toString(), which is jsonData parsed and re-serialized
            // rather than the raw input string.
            ResultHolder resultHolder = logFileUploader.uploadLogFile(filePath, obj.toString(), true);
            if (resultHolder != null) {
                int statusCode = resultHolder.code;
            }
        }

        if (getApplicationContext() instanceof DebuggingActivity) {
            ((DebuggingActivity) getApplicationContext()).onLogsUploaded();
        }
    }

    private StringBuffer readFileContents(String fileName) {
        // Reads line by line and adds a newline after each line, so non-empty text always ends
        // with one. A missing file is created empty, and an IOException or OutOfMemoryError
        // returns whatever was read up to that point.
        StringBuffer text = new StringBuffer();
        File file = new File(fileName);

        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
            }
        } catch (IOException | OutOfMemoryError e) {
            Log.d(LOG_TAG, "Exception in Reading files");
            e.printStackTrace();
        }

        return text;
    }

    public void backupLogs(String path) {
        // The linphone log comes from the app's private files directory and the VoIP log from
        // LogFiles.storageDir. Each is appended only when non-empty.
        StringBuffer buffer = readFileContents(WelravoApp.getAppContext().getFilesDir().getAbsolutePath() + "/" + "linphone1.log");
        if (!TextUtils.isEmpty(buffer)) {
            appendToFile(buffer, path);
        }

        buffer = readFileContents(LogFiles.storageDir + File.separator + "voip.txt");
        if (!TextUtils.isEmpty(buffer)) {
            appendToFile(buffer, path);
        }

        // Clearing runs after both reads, so the VoIP content is already in the buffer by the time
        // the source is emptied.
        LogFiles.clearVoipLogs();
    }

    private void appendToFile(StringBuffer buffer, String path) {
        File file = new File(path);
        // Appending never creates the target file; if it is absent, the buffer is dropped and only
        // a debug line is logged.
        if (!file.exists()) {
            if (Engine.loggingEnabled) {
                Log.d(LOG_TAG, "Backup File Exists? " + file.exists());
            }
            return;
        }

        // FileWriter in append mode keeps the existing content, and three blank lines separate
        // each appended block from what comes before it.
        try (BufferedWriter fos = new BufferedWriter(new FileWriter(file, true))) {
            fos.newLine();
            fos.newLine();
            fos.newLine();
            fos.append(buffer);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "Exception in writing files");
        }
    }
}
