/*
 * Downloads one greeting into the greetings directory and, for ".iv" files, converts it to wav and
 * tells the UI. The "uri", "fileName" and "mediaFormat" extras give the source and the target
 * name, and any older copy of the target is deleted first. Only a successful ".iv" download sends
 * UI notification 23; other formats and failures end silently.
 */
package com.welravo.instavoice.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.DownloadUtil;
import com.welravo.instavoice.constants.ResultHolder;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.FileNameUtil;
import com.welravo.instavoice.utility.PermissionUtil;
import app.audio.AudioConverter;
import app.logging.FileLogger;

import java.io.File;

/**
 * An {@link IntentService} subclass that downloads a greeting on a
 * separate handler thread.
 */
public class GreetingDownloadService extends IntentService {



    public GreetingDownloadService() {
        super("GreetingDownloadService");
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void onHandleIntent(Intent intent) {
        // The permission check comes before the null-intent check, so a start without permission
        // stops the service whether or not an intent arrived.
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            Common.logRequiredPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            stopSelf();
            return;
        }

        if (intent == null)
            return;
        Bundle b = intent.getExtras();
        String uri = b.getString("uri");
        String greetingName = b.getString("fileName");
        String mediaFormat = b.getString("mediaFormat");
        // With greetingName "welcome" and a format whose extension is ".iv", the target is
        // <greetings dir>/welcome.iv and the wav below is <greetings dir>/welcome.wav.
        String filepath = Engine.getInstance().getConfigurationReader()
                .getGreetingsDir().getAbsolutePath()
                + File.separator  + greetingName + FileNameUtil.getFileExtension(mediaFormat);
        File file = new File(filepath);
        Common.deleteFileWithPermission(filepath);

        FileLogger appLogger = Engine.getInstance().getAppLogger();

        ResultHolder resultHolder = new ResultHolder();

        // resultHolder is read right after this call, so the code relies on downloadFile having
        // set its code before returning.
        DownloadUtil.downloadFile(uri, file, false, appLogger, resultHolder, null);

        String wavFilePath = Engine.getInstance().getConfigurationReader()
                .getGreetingsDir().getAbsolutePath()
                + File.separator + greetingName + ".wav";

        if(resultHolder.code == 1 && filepath.endsWith(".iv")){
            // Any old wav is removed before conversion so that the new file replaces it.
            Common.deleteFileWithPermission(wavFilePath);
            AudioConverter.convert(filepath, wavFilePath);
            ChatListResult result = new ChatListResult();
            result.responseCode = 100;
            Engine.getInstance().sendNotificationToUi(23, result);
        }
    }
}
