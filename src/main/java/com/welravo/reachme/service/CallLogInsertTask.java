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

public class CallLogInsertTask extends AsyncTask<String, Void, Void> {

    private VoipCallLog callLog;
    private ArrayList<Float> firstSamples;
    private ArrayList<Float> secondSamples;
    private ArrayList<Float> thirdSamples;
    private ArrayList<Float> fourthSamples;
    private ArrayList<Float> fifthSamples;
    private String logKey;
    private ArrayList<Float> sixthSamples;
    private ArrayList<Float> seventhSamples;
    private ArrayList<Float> eighthSamples;
    private ArrayList<Float> ninthSamples;
    private ArrayList<Float> tenthSamples;
    private ArrayList<Float> eleventhSamples;
    private ArrayList<Float> twelfthSamples;
    private ArrayList<Float> thirteenthSamples;

    ArrayList<Integer> codes;
    public CallLogInsertTask(VoipCallLog call,
                             ArrayList<Float> firstSamples,
                             ArrayList<Float> secondSamples,
                             ArrayList<Float> thirdSamples,
                             ArrayList<Float> fourthSamples,
                             ArrayList<Float> fifthSamples,
                             String fileName,
                             ArrayList<Float> sixthSamples,
                             ArrayList<Float> seventhSamples,
                             ArrayList<Float> eighthSamples,
                             ArrayList<Float> ninthSamples,
                             ArrayList<Float> tenthSamples,
                             ArrayList<Float> eleventhSamples,
                             ArrayList<Float> twelfthSamples,
                             ArrayList<Float> thirteenthSamples,
                             ArrayList<Integer> codes){

        this.callLog = call;
        this.firstSamples = firstSamples;
        this.secondSamples = secondSamples;
        this.thirdSamples = thirdSamples;
        this.fourthSamples = fourthSamples;
        this.fifthSamples = fifthSamples;
        this.logKey = fileName;
        this.sixthSamples = sixthSamples;
        this.seventhSamples = seventhSamples;
        this.eighthSamples = eighthSamples;
        this.ninthSamples = ninthSamples;
        this.tenthSamples = tenthSamples;
        this.eleventhSamples = eleventhSamples;
        this.twelfthSamples = twelfthSamples;
        this.thirteenthSamples = thirteenthSamples;
        this.codes = codes;
    }
    @Override
    protected Void doInBackground(String... mLogJson) {
        if(Engine.loggingEnabled){
            Log.d("InsertCallLogs ","doInBackground() mLogJson : "+mLogJson[0] );
        }
        LogFiles.ignoreMessage("InsertCallLogs doInBackground() mLogJson : "+mLogJson[0]);
        String logFilePath = ReachMeCommonUtils.writeCallLogReport(this.callLog,this.firstSamples,
                this.secondSamples,
                this.thirdSamples,
                this.fourthSamples,
                this.fifthSamples,
                this.logKey,
                this.sixthSamples,
                this.seventhSamples,
                this.eighthSamples,
                this.ninthSamples,
                this.tenthSamples,
                this.eleventhSamples,
                this.twelfthSamples,
                this.thirteenthSamples,
                this.codes);
        sendLogs(logFilePath,mLogJson[0],mLogJson[1]);
        return null;
    }

    @Override
    protected void onPostExecute(Void avoid) {
        super.onPostExecute(avoid);
        if (Engine.loggingEnabled) {
            Log.d("InsertCallLogs ", " onPostExecute ");
        }
    }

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
            jsonObject = new JSONObject(mLogJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogFileUploader httpRequestObject = new LogFileUploader();
        httpRequestObject.httpMultiPartPost(filePath, jsonObject.toString(), fileName);
    }

}
