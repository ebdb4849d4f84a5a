/*
 * Writes a per-call quality report from metric samples collected during a VoIP call and uploads it
 * off the main thread. The constructor captures the call log and the sample lists, and execute()
 * supplies the JSON metadata and the file name. doInBackground hands everything to
 * ReachMeCommonUtils.writeCallLogReport to produce a file, then sendLogs passes that file's path
 * and the metadata to LogFileUploader for a multipart POST. As an AsyncTask, each instance can be
 * executed only once, so each call needs its own task.
 */
package com.welravo.reachme.service;

import android.os.AsyncTask;
import android.util.Log;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.reachme.VoipCallLog;
import com.welravo.reachme.utils.LogFiles;
import com.welravo.reachme.utils.ReachMeCommonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String arguments of execute() carry the metadata JSON and the upload file name; the task
 * reports no progress and returns no result.
 */
public class CallLogInsertTask extends AsyncTask<String, Void, Void> {

    /**
     * The call record and the sample lists are stored as given, not copied, so any change the
     * caller makes before the report is written shows up in it.
     */
    private VoipCallLog callLog;
    private ArrayList<Float> downloadBandwidths;
    private ArrayList<Float> uploadBandwidths;
    private ArrayList<Float> currentQualities;
    private ArrayList<Float> averageQualities;
    private ArrayList<Float> voipCallId;
    private String codecValue;
    private ArrayList<Float> jitterBufferSizes;
    private ArrayList<Float> packetsSent;
    private ArrayList<Float> receiverLossRates;
    private ArrayList<Float> packetsLost;
    private ArrayList<Float> receiverJitters;
    private ArrayList<Float> senderJitters;
    private ArrayList<Float> senderLossRates;
    private ArrayList<Float> roundTripDelays;

    /**
     * Late-packet counts are whole numbers, unlike the other sample lists, which are Float.
     */
    ArrayList<Integer> latePacketCounts;
    public CallLogInsertTask(VoipCallLog call,
                             ArrayList<Float> downloadBandwidths,
                             ArrayList<Float> uploadBandwidths,
                             ArrayList<Float> currentQualities,
                             ArrayList<Float> averageQualities,
                             ArrayList<Float> voipCallId,
                             String codecValue,
                             ArrayList<Float> jitterBufferSizes,
                             ArrayList<Float> packetsSent,
                             ArrayList<Float> receiverLossRates,
                             ArrayList<Float> packetsLost,
                             ArrayList<Float> receiverJitters,
                             ArrayList<Float> senderJitters,
                             ArrayList<Float> senderLossRates,
                             ArrayList<Float> roundTripDelays,
                             ArrayList<Integer> latePacketCounts){

        this.callLog = call;
        this.downloadBandwidths = downloadBandwidths;
        this.uploadBandwidths = uploadBandwidths;
        this.currentQualities = currentQualities;
        this.averageQualities = averageQualities;
        this.voipCallId = voipCallId;
        this.codecValue = codecValue;
        this.jitterBufferSizes = jitterBufferSizes;
        this.packetsSent = packetsSent;
        this.receiverLossRates = receiverLossRates;
        this.packetsLost = packetsLost;
        this.receiverJitters = receiverJitters;
        this.senderJitters = senderJitters;
        this.senderLossRates = senderLossRates;
        this.roundTripDelays = roundTripDelays;
        this.latePacketCounts = latePacketCounts;
    }
    @Override
    protected Void doInBackground(String... mLogJson) {
        if(Engine.loggingEnabled){
            Log.d("InsertCallLogs ","doInBackground() mLogJson : "+mLogJson[0] );
        }
        LogFiles.ignoreMessage("InsertCallLogs doInBackground() mLogJson : "+mLogJson[0]);
        // The report is written first because the upload reads the file at the returned path. Most
        // arguments share the same list type, so a swapped argument would still compile; the order
        // must follow writeCallLogReport's parameters.
        String logFilePath = ReachMeCommonUtils.writeCallLogReport(this.callLog,this.downloadBandwidths,
                this.uploadBandwidths,
                this.currentQualities,
                this.averageQualities,
                this.voipCallId,
                this.codecValue,
                this.jitterBufferSizes,
                this.packetsSent,
                this.receiverLossRates,
                this.packetsLost,
                this.receiverJitters,
                this.senderJitters,
                this.senderLossRates,
                this.roundTripDelays,
                this.latePacketCounts);
        sendLogs(logFilePath,mLogJson[0],mLogJson[1]);
        return null;
    }

    @Override
    protected void onPostExecute(Void avoid) {
        // Runs on the main thread after the upload attempt; no outcome reaches it because
        // doInBackground returns null.
        super.onPostExecute(avoid);
        if (Engine.loggingEnabled) {
            Log.d("InsertCallLogs ", " onPostExecute ");
        }
    }

    /**
     * Appends a newline after every line read, so any line ending becomes \n and non-empty input
     * always ends with one; an empty stream gives an empty string. Decodes with the platform
     * default charset, and closing the reader also closes the stream.
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedReader buffReader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = buffReader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        buffReader.close();
        return sb.toString();
    }

    /**
     * Returns the file's whole text through readStream; a missing file throws
     * FileNotFoundException to the caller.
     */
    public static String readFileContents(String _fileName) throws IOException {

            File file = new File(_fileName);
            FileInputStream in = new FileInputStream(file);
            String content = readStream(in);
            in.close();
            return content;

    }


    private void sendLogs(String filePath, String mLogJson, String fileName) {

        try {
            readFileContents(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = null;
        try {
            // The metadata is parsed and then re-serialised with toString, so the header gets
            // compact JSON text rather than the caller's exact string.
            jsonObject = new JSONObject(mLogJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The upload result is not inspected; on any outcome other than success the uploader
        // deletes the report file.
        LogFileUploader httpRequestObject = new LogFileUploader();
        httpRequestObject.httpMultiPartPost(filePath, jsonObject.toString(), fileName);
    }

}
