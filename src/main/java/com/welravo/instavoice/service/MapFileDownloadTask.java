/*
 * Downloads a batch of files described by a map whose keys are file names in the images directory
 * and whose values are the URLs to fetch. Each successful download is recorded in the
 * configuration reader according to its suffix: the two carrier logo names get their own paths,
 * and any other file becomes the image path and triggers UI notification 156. The loop stops at
 * the first entry it reaches while the device is offline, and the caller's map is then cleared.
 * onPreExecute cancels the task if the write storage permission is missing.
 */
package com.welravo.instavoice.service;

import android.content.Context;
import android.os.AsyncTask;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.DownloadUtil;
import com.welravo.instavoice.constants.ResultHolder;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PermissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class MapFileDownloadTask extends AsyncTask<HashMap<String, String>, Void, Void> {

 Context context = null;

    public MapFileDownloadTask(Context context) {
        // Delegates to the two-argument constructor, which keeps only the context.
        this(null, context);
    }

    @Override
    protected Void doInBackground(HashMap<String, String>... hashSets) {
        if (isCancelled()) {
            return null;
        }
        try {
            if (Engine.DEBUG) {
                Engine.getInstance().getAppLogger().info("downloadFile() : map size " + hashSets[0].size());
            }
            // Only the first map passed to execute is processed.
            HashMap<String,String> map = hashSets[0];
            if (map.size() == 0){
                return null;
            }
            ArrayList<String> keys = new ArrayList<>();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = map.get(key);
                if (Engine.DEBUG)
                    Engine.getInstance().getAppLogger().info("downloadFile() : key " + key + " :value "+value);
                // Checked before every entry; once the device is offline, break leaves the
                // remaining entries undownloaded.
                if (Common.isDeviceOnline(context)) {
                    File imgFile = new File(Engine.getInstance().getConfigurationReader().getImagesDir(), key);
                    ResultHolder rh = new ResultHolder();
                    DownloadUtil.downloadFile(value, imgFile, false, Engine.getInstance().getAppLogger(), rh, null);
                    if (rh.code == 1){
                        // "carrier_logo_home.jpg" does not end with "carrier_logo.jpg", so the two
                        // logo checks cannot both match and their order does not matter.
                        if (imgFile.getAbsolutePath().endsWith("carrier_logo.jpg")) {
                            Engine.getInstance().getConfigurationReader().setCarrierLogoPath(imgFile.getAbsolutePath());
                        } else if (imgFile.getAbsolutePath().endsWith("carrier_logo_home.jpg")) {
                            Engine.getInstance().getConfigurationReader().setCarrierLogoHomePath(imgFile.getAbsolutePath());
                        } else {
                            Engine.getInstance().getConfigurationReader().setImagePath(imgFile.getAbsolutePath());
                            ChatListResult res = new ChatListResult();
                            res.responseCode = 100;
                            // Sent once for each downloaded file that is not a carrier logo, not
                            // once per batch.
                            Engine.getInstance().sendNotificationToUi(156, res);
                        }
                    }
                } else {
                    break;
                }
            }
            // Empties the caller's own map, including entries skipped by the offline break; an
            // exception skips this step and leaves the map intact.
            map.clear();
        } catch (Exception e) {
            if (Engine.DEBUG)
            Engine.getInstance().getAppLogger().error("Exception in SuggestedContactsAsapter : : "+e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            Common.logRequiredPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            cancel(true);
        }
    }


    public MapFileDownloadTask(HashSet<String> urlSet, Context context) {
        this.context = context;
        if (Engine.DEBUG)
        Engine.getInstance().getAppLogger().info("downloadFile() : Async task invoked");
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
    }
}
