/*
 * Downloads one message's audio per start request on the IntentService worker thread and reports
 * the result. onStartCommand turns the intent extras into an AudioBean and pushes it onto
 * pendingAudio. onHandleIntent ignores its own intent and pops the top bean, so among queued
 * requests the latest is handled first. Audio that is found or downloaded is converted to wav when
 * needed and wrapped in a MessageBean. Annotations also clear their pending id and notify the UI,
 * and only non-auto requests post the result as engine event 2/6.
 */
package com.welravo.instavoice.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.async.DownloadUtil;
import com.welravo.instavoice.beans.AudioBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.constants.ResultHolder;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.FileNameUtil;
import com.welravo.instavoice.utility.MessageUtil;
import com.welravo.instavoice.utility.PermissionUtil;
import app.audio.AudioConverter;

import java.io.File;
import java.util.Stack;

/**
 * An {@link IntentService} subclass that downloads message audio on a
 * separate handler thread.
 */
public class AudioDownloadService extends IntentService {

    /**
     * Filled on the main thread by onStartCommand and drained on the worker thread by
     * onHandleIntent, with one pop per handled intent.
     */
    private Stack<AudioBean> pendingAudio;


    public AudioDownloadService() {

        super("AudioDownloadService");
        pendingAudio = new Stack<>();

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        AudioBean audioBean;

        if (Engine.loggingEnabled)
            Engine.getInstance().getAppLogger().debug("downloadFile  audio url ");

        // Without storage permission the handler stops the service before popping, so the bean
        // pushed for this intent is never handled.
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            Common.logRequiredPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            stopSelf();
            return;
        }

        try {

            // Throws EmptyStackException if nothing is queued; the catch below logs it and records
            // it to Crashlytics, and no event is sent.
            audioBean = pendingAudio.pop();

            String filePath = null;
            ResultHolder resultHolder = null;

            // For annotations the download runs here and its result decides the code below.
            if(audioBean.isAnnotation()) {
                filePath = Common.getUserDataDir() + "/aud_" + audioBean.getMsgId()
                        + audioBean.mediaFormat;
                resultHolder = DownloadUtil.downloadAudio(audioBean, true);
                if (resultHolder != null && 1 == resultHolder.code) {
                    audioBean.file = new File(filePath);
                }
            } else {
                // A non-null path from getMediaPath is taken as audio already stored locally, so
                // it is reported as success (code 1) with no download.
                filePath = MessageUtil.getMediaPath(audioBean.msgId,audioBean.getMsgFlow(),audioBean.mediaFormat);

                if(filePath != null){
                    resultHolder = new ResultHolder();
                    resultHolder.code = 1;
                    audioBean.file = new File(filePath);
                } else {
                    resultHolder = DownloadUtil.downloadAudio(audioBean, true);
                }
            }

            MessageBean messageBean = null;
            ServerResult result = new ServerResult();
            // Code 1 is the only success value checked; any other code, or a null holder, yields
            // responseCode -10000.
            if (resultHolder != null && 1 == resultHolder.code) {
                messageBean = new MessageBean();
                messageBean.setMessageId(audioBean.getMsgId());
                messageBean.setMessageFlow(audioBean.getMsgFlow());

                // audio that needs it is converted to a wav file next to it
                String audPath = audioBean.file.getAbsolutePath();
                if (FileNameUtil.needsConversion(audPath)) {
                    String outPath = FileNameUtil.getWavPath(audPath);
                    // The converter runs only when deleteFile on the wav path returns false; in
                    // both cases the message then points at the wav path.
                    if(!Common.deleteFile(outPath)){
                        AudioConverter.convert(audPath, outPath);
                    }
                    audPath = outPath;
                }


                messageBean.setMessageLocalPath(audPath);
                messageBean.setMessageType(audioBean.getMsgType());
                messageBean.isImageType = audioBean.isAnnotation();

                result.responseCode = 100;
                if(audioBean.isAutoDownLoad()){
                    // auto downloads send no UI event, see below
                }
                result.baseBean = messageBean;
            } else {
                result.responseCode = -10000;
            }

            // Annotations clear their id from Common.pendingMsgIds and send UI notification 128
            // whether the download worked or not, and before the auto-download return.
            if(audioBean.isAnnotation())
            {
                if (Common.pendingMsgIds.contains(audioBean.getMsgId())) {
                    Common.pendingMsgIds.remove(Long.valueOf(audioBean.getMsgId()));
                }
                Engine.getInstance().sendNotificationToUi(128, null);
            }

            // Auto downloads stop here, so only user-requested downloads post the ServerResult to
            // the engine.
            if(audioBean.isAutoDownLoad()){
               return;
            }

            Engine.getInstance().addEngineEvent(2, 6, result);

        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.loggingEnabled) {
                Engine.getInstance().getAppLogger().error("AudioDownloadService : " + "downloadFile file Exception " + e.getMessage());
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Extras missing from the intent fall back to defaults: false for the flags, 0 for msgId
        // and null for the strings.
        boolean autoDownload = intent.getBooleanExtra("auto", false);

        boolean annotation = intent.getBooleanExtra("annotation", false);
        AudioBean audioBean = new AudioBean(intent.getLongExtra("msgId", 0L)
                , intent.getStringExtra("msgUrl")
                , intent.getStringExtra("msgFlow")
                , autoDownload, intent.getStringExtra("mediaFormat")
                ,annotation,
                intent.getStringExtra("msgType"));

        // Stack.add and Stack.push both append to the end of the Vector, which is the top of the
        // stack, so both kinds of request are popped first.
        if (autoDownload) {
            pendingAudio.add(audioBean);
        } else {
            pendingAudio.push(audioBean);
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
