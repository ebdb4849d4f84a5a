package com.welravo.instavoice;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.service.job.IVLogsAsynk;

import java.io.File;

import app.logging.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Debug-build screen for the app log: it starts a fresh log file (the current one is kept as a
 * backup) and uploads the log, with the VoIP logs appended, through IVLogsAsynk. It always
 * returns RESULT_OK, so the settings list is reloaded afterwards.
 */
public class DebuggingActivity extends BaseActivity {

    private static final String LOG_FILE_NAME = "WelravoLog.txt";

    private TextView statusText;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_debugging);
        setupToolbar(getString(R.string.debugging_title), true);
        statusText = findViewById(R.id.debugging_status_tv);
        AppCompatButton newLogButton = findViewById(R.id.debugging_new_log_btn);
        AppCompatButton uploadButton = findViewById(R.id.debugging_upload_btn);
        statusText.setText(getLogFile().getPath());
        setResult(RESULT_OK);

        newLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true means the old log was moved to a backup and a fresh file started. Otherwise
                // FileLogger reports a newly created file through onLogFileReady, or did nothing
                // for lack of storage permission.
                if (FileLogger.checkPermission(DebuggingActivity.this)) {
                    onLogFileReady();
                }
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadLogs();
            }
        });
    }

    @Override
    protected void refreshScreen() {

    }

    /**
     * Called by FileLogger once a fresh log file exists.
     */
    public void onLogFileReady() {
        statusText.setText(getString(R.string.debugging_log_ready, getLogFile().getPath()));
    }

    /**
     * Called when the upload of the log file has finished.
     */
    public void onLogsUploaded() {
        statusText.setText(getString(R.string.debugging_logs_uploaded));
    }

    /**
     * The log file FileLogger writes, in the same folder it uses.
     */
    private File getLogFile() {
        File sdCard = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ? Environment.getExternalStorageDirectory()
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        return new File(sdCard + File.separator + "welravo" + File.separator + "instavoice", LOG_FILE_NAME);
    }

    /**
     * Queues the upload. The log is described as an "IVLog" call record of this device and user,
     * the form the log server takes.
     */
    private void uploadLogs() {
        ConfigurationReader reader = ConfigurationReader.getInstance();
        JSONObject logJson = new JSONObject();
        try {
            logJson.put("caller_mobile_no", String.valueOf(reader.getIvUserDeviceId()));
            logJson.put("called_mobile_no", reader.getIvUserIdStr());
            logJson.put("call_id", String.valueOf(System.currentTimeMillis()));
            logJson.put("call_quality", "IVLog");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Data input = new Data.Builder()
                .putString("logFilePath", getLogFile().getPath())
                .putString("jsonData", logJson.toString())
                .putString("allowClearLog", "true")
                .build();
        WorkManager.getInstance(getApplicationContext()).enqueue(
                new OneTimeWorkRequest.Builder(IVLogsAsynk.class).setInputData(input).build());
        statusText.setText(getString(R.string.debugging_upload_queued));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
