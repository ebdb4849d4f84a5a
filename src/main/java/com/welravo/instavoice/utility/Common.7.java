package com.welravo.instavoice.utility;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.CarrierHelper;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.respbeans.ImageCmprsnRes;
import com.welravo.reachme.utils.ReachMeCommonUtils;
import app.logging.FileLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Common{


    private static FileLogger logger = new FileLogger();

    private static final SimpleDateFormat dateFormat;
    public static boolean enabled = true;
    public static String cachedProfileImagePath;
    public static int retryCount = 0;
    public static long lastTimestamp = 0;
    public static String instavoiceDirPath;


    public static void compressImage(String fileName, boolean saveToFile, boolean useUniqueName, ImageCmprsnRes res) {
        // Without storage permission, this returns before res is touched.
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            logRequiredPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            return;
        }
        try {
            String filename;
            if (useUniqueName) {
                // The file name is built from the login id and the current millis.
                filename = Engine.getInstance().getUserConfig().getLoginId() + "_" + System.currentTimeMillis() + ".jpg";
            } else {
                // Takes the last path segment. With no separator, lastIndexOf gives -1, so the
                // whole string is used.
                filename = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
            }
            if (Engine.loggingEnabled)
                logger.debug("createCompressedImage() : imageName for compressed image " + filename);
            FileInputStream fileinputstream = new FileInputStream(fileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass only fills outWidth and outHeight and returns no bitmap. The flag must be
            // cleared again before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(fileinputstream, null, options);
            options.inSampleSize = calculateInSampleSize(options, 800);
            options.inJustDecodeBounds = false;
            if (Engine.loggingEnabled) {
                logger.debug("createCompressedImage() : inSampleSize " + options.inSampleSize + " optWidth "
                        + options.outWidth + " optHeight " + options.outHeight);
            }
            // Decodes from the path again rather than from fileinputstream, because the bounds
            // pass has already consumed that stream.
            Bitmap bitmap = decodeBitmapFile(fileName, options);
            // Only EXIF orientations 6, 3 and 8 are rotated, by 90, 180 and 270 degrees. Any other
            // value leaves rotation at 0 and the image as decoded.
            int orientation = new ExifInterface(fileName).getAttributeInt("Orientation", 1);
            int rotation = 0;
            if (orientation == 6) {
                rotation = 90;
            } else if (orientation == 3) {
                rotation = 180;
            } else if (orientation == 8) {
                rotation = 270;
            }
            Bitmap rotatedBitmap = null;
            if (rotation != 0) {
                try {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    if (bitmap != null) {
                        rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        bitmap.recycle();
                        bitmap = null;
                    }
                } catch (OutOfMemoryError outofmemoryerror) {
                    System.gc();
                    // fall back to the unrotated image
                    if (bitmap != null) {
                        rotatedBitmap = bitmap;
                    }
                }
            }
            if (Engine.loggingEnabled)
                logger.debug("createCompressedImage() : compressed image created ");
            if (saveToFile) {
                // The name is recorded before the file is written, so res.imageName is set even if
                // the write fails.
                res.imageName = filename;
                File file = new File(getMediaDir(), filename);
                FileOutputStream fileoutputstream = null;
                try {
                    fileoutputstream = new FileOutputStream(file);
                    if (rotation != 0)
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileoutputstream);
                    else
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileoutputstream);
                    if (Engine.loggingEnabled)
                        logger.debug("createCompressedImage() : compressed image stored in " + file.toString());
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    if (fileoutputstream != null) {
                        fileoutputstream.flush();
                        fileoutputstream.close();
                    }
                    fileinputstream.close();
                    if (bitmap != null)
                        bitmap.recycle();
                    if (rotatedBitmap != null)
                        rotatedBitmap.recycle();
                }
            } else if (rotation != 0) {
                res.bitmap = rotatedBitmap;
            } else {
                res.bitmap = bitmap;
            }
        } catch (Exception exception) {
            if (Engine.loggingEnabled)
                logger.error("createCompressedImage() : Image compression exception " + exception.toString());
            exception.printStackTrace();
        }
    }

    public static File getUserDataDir() {
        return Engine.getInstance().getUserConfig().getAudioImagesDir();
    }
public static BundlePack getBundlePack(String msisdn)
{
    return CarrierDataManager.getBundlePackByMsisdn(msisdn);
}

    /**
     * Returns null without contacts permission, "" when no row matches the exact number string,
     * and otherwise the type of the first match.
     */
    private static String getContactPhoneType(String phoneNumber,Context context) {
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_CONTACTS})) {
            logRequiredPermissions(new String[]{Manifest.permission.READ_CONTACTS});
            return null;
        }
        Cursor c = null;
        try {
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.TYPE};
            c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                    new String[]{phoneNumber}, null);

            if (c != null && c.moveToNext()) {
                return c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            }
            return "";
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }






    /**
     * The codes are case-sensitive. Anything other than "M", "F" or "O" gives "".
     */
    public static String getGenderLabel(String genderCode, Context context) {
        if (TextUtils.isEmpty(genderCode)) {
            return "";
        } else if (genderCode.equals("M")) {
            return context.getResources().getString(R.string.male);
        } else if(genderCode.equals("F")) {
            return context.getResources().getString(R.string.female);
        }else if(genderCode.equals("O")) {
            return context.getResources().getString(R.string.other);
        }
        else
            return "";
    }

    public static boolean[] getCountryVoicemailFlags(String networkName){
        String networkArray = Engine.getInstance().getUserConfig().getVoiceMailsInfo();
        // Both flags default to false when the config is empty, the network is absent, or the JSON
        // is malformed.
        boolean[] arr = {false,false}; //0 for enabled and 1 for voicemail_support_in_country
        if(!TextUtils.isEmpty(networkArray)){
            try {
                JSONObject jsonObject = new JSONObject(networkArray);
                if(jsonObject.has(networkName)){
                    JSONObject data = jsonObject.getJSONObject(networkName);
                    arr[0] = data.getBoolean("enabled");
                    // If this key is missing, the JSONException leaves arr[0] as already parsed
                    // and arr[1] false.
                    arr[1] = data.getBoolean("country_voicemail_support");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    /**
     * Returns 9 when the country has no voicemail support, -1 when no network name is found, 0
     * without activation info, and 1 with it.
     */
    public static int getVoicemailStatus(Context context,String networkName) {

        if(!getCountryVoicemailFlags(networkName)[1]){
            //not supported
            return 9;

        } else {
            CarrierHelper carrierHelper = new CarrierHelper();
            String name = carrierHelper.getNetworkName(context, networkName);
            if(TextUtils.isEmpty(name))
                return -1;
            else {
                String activationInfo = carrierHelper.getActivationInfo(
                        Engine.getInstance().getCarrierManager().getCarrierInfo(networkName));
                if (TextUtils.isEmpty(activationInfo))
                    return 0;
                else
                    return 1;
            }

        }


    }

    public static boolean saveContactTitle(String phone_Number, String title) {
        JSONArray userArray = null;
        JSONObject phoneNumberName = null;
        int saveChanges = 1;
        int jsonIdx=0;
        String phone_data = Engine.getInstance().getUserConfig().getPhoneDetails();
        try {
            if (!TextUtils.isEmpty(phone_data)) {
                userArray = new JSONArray(phone_data);
                for (int i = 0; i < userArray.length(); i++) {
                    JSONObject jObj = userArray.getJSONObject(i);
                    // The first array element that has ph_dtls holds a JSON string that maps phone
                    // numbers to entries.
                    if ((jObj != null) && (jObj.has("ph_dtls"))) {
                        jsonIdx = i;
                        phone_data = jObj.getString("ph_dtls");
                        phoneNumberName = new JSONObject(phone_data);
                        break;
                    }
                }
            } else {
                userArray = new JSONArray();
                // If no element holds ph_dtls, jsonIdx stays 0 and the entry is written at index
                // 0.
                jsonIdx=0;
            }

            if ((null != phoneNumberName) && (phoneNumberName.length() > 0)) {
                if (true == phoneNumberName.has(phone_Number)) {
                    String data = phoneNumberName.getString(phone_Number);
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject nameObj = new JSONObject(data);

                        Log.d("phoneNumberName", "phoneNumberName : : : : : " + nameObj);

                        phoneNumberName.remove(phone_Number);
                        nameObj.put("title_nm", title);
                        phoneNumberName.put(phone_Number, nameObj);
                        // Only title_nm is replaced. The other fields of the existing entry are
                        // kept.
                        userArray.put(jsonIdx, new JSONObject().put("ph_dtls", phoneNumberName.toString()));

                        saveChanges = 0;
                    }
                }

            }

            // Also reached when the number exists but its value is empty. Then an entry with only
            // title_nm is written.
            if (0 != saveChanges) {

                JSONObject nameObj = new JSONObject();
                nameObj.put("title_nm", title);
                if (null == phoneNumberName)
                    phoneNumberName = new JSONObject();
                phoneNumberName.put(phone_Number, nameObj);
                userArray.put(jsonIdx, new JSONObject().put("ph_dtls", phoneNumberName.toString()));
            }

            Engine.getInstance().getUserConfig().setPhoneDetails(userArray.toString());

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            // Nothing is saved when the JSON fails to parse.
            return false;
        }
    }

    public static boolean isBackgroundDataAllowed(){
        ConnectivityManager cm = (ConnectivityManager) WelravoApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is true when background data is restricted. That is always the case below API
        // 24, and on 24 and above whenever the status is neither disabled nor whitelisted.
        boolean isRestricted = true;
        if(Build.VERSION.SDK_INT >= 24) {
            switch (cm.getRestrictBackgroundStatus()) {
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED: {
                    isRestricted = false;
                    break;
                }
            }
        }
        return isRestricted;
    }

    /**
     * Counts messages for the first IV user id only, and gives 0 when there is none.
     */
    public static int getPrimaryCount() {
        ArrayList<String> ivUser = Engine.getInstance().getUserConfig().getIvUserIds();
        int count = 0;
        if(null != ivUser && ivUser.size()>0) {
            count = Engine.getInstance().getConversationManager().getMessageCount(ivUser.get(0));
            return count;
        }

        return count;
    }

    public static void showNotification(String title, String body) {

        // The channel is set up before notify, because Android 8 and later drop notifications
        // posted to a channel that does not exist.
        createChargeNotificationChannel();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(WelravoApp.getAppContext(),"InstaVoice");
        mBuilder.setSmallIcon(R.drawable.icon_notification_small);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(body);
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // BigTextStyle shows the full body when expanded. The content text alone is cut to one
        // line.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(body);
        mBuilder.setStyle(style);
        mBuilder.setAutoCancel(true);
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(WelravoApp.getAppContext());
        // The fixed id makes each call replace the previous notification instead of stacking.
        mNotificationManager.notify(1007, mBuilder.build());

    }

    public static void fetchLocationIfEnabled(Context context) {

        Engine engine = Engine.getInstance();
        if (engine.getUserConfig().isLoggedIn()) {
            fetchCurrentLocationDetails2(context);
        }

    }

    /**
     * Formats and re-parses the value, so any precision finer than dateFormat's pattern is
     * dropped. Returns null for zero or negative millis.
     */
    public static Date normalizeDate(long millis) {

        if (millis > 0) {
            // Reset on every call so that a change to the device time zone is picked up.
            dateFormat.setTimeZone(TimeZone.getDefault());
            try {
                String dateString = dateFormat.format(millis);
                if (!TextUtils.isEmpty(dateString)) {
                    Date date = dateFormat.parse(dateString);
                    return date;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void fetchCurrentLocationDetails2(Context context) {

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().info("Common->fetchCurrentLocationDetails() IP-API Response " + response.toString());
                }
                String countryCode = ReachMeCommonUtils.getStringOrNull(response, "countryCode");
                String country = ReachMeCommonUtils.getStringOrNull(response, "country");
                // Each value is stored only when it is non-empty, so earlier values survive a
                // partial response.
                if (!TextUtils.isEmpty(country)) {
                    ConfigurationReader.getInstance().setCurrentCountry(country);
                }
                if (!TextUtils.isEmpty(countryCode)) {
                    ConfigurationReader.getInstance().setCurrentCountryCode(countryCode);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
       fetchCurrentLocationDetails4(context, listener, errorListener);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int maxSize) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        if (Engine.loggingEnabled) {
            logger.debug("calculateInSampleSizeForImage : height " + options.outHeight + " width " + options.outWidth);
        }
        //Calculate Threshold
        int i = options.outHeight;
        // Uses the longer side, so portrait and landscape images are scaled the same way.
        if (i > options.outWidth) {
            width = i;
        }
        if (Engine.loggingEnabled) {
            logger.debug("calculateInSampleSizeForImage : threshold before /2 " + width);
        }
        int threshold = width / 2;
        if (Engine.loggingEnabled) {
            logger.debug("calculateInSampleSizeForImage : threshold after /2 " + threshold);
        }
        int inSampleSize; //default is the image as if
        // Doubles the sample size until half the longer side, divided by it, is at most maxSize,
        // so the result is always a power of two. For a 4000x3000 image and maxSize 800, the
        // threshold is 2000 and the steps are 2000, 1000, then 500, which gives 4. If the bounds
        // decode left both sides at 0, the result is 1.
        for (inSampleSize = 1; threshold / inSampleSize > maxSize; inSampleSize *= 2) {
            if (Engine.loggingEnabled) {
                logger.debug("calculateInSampleSizeForImage : looping inSampleSize " + inSampleSize);
            }
        }
        if (Engine.loggingEnabled) {
            logger.debug("calculateInSampleSizeForImage : final inSampleSize " + inSampleSize);
        }
        return inSampleSize;
    }


    private static HashMap<String,String> fetchOlderMessagesFromDB(StringBuffer phoneNumbers,Context context) {
        HashMap<String,String> fetchOlderMessages = new HashMap<String,String>();
        try  {
            Engine engine = Engine.getInstance();
            String[] selectionArgs={engine.getUserConfig().getIvUserIdStr()};
            // phoneNumbers goes straight into the IN clause, so it must already be a
            // comma-separated list of quoted values.
            String selection = "LOGGEDIN_USER_ID =? AND MESSAGE_ID !=0 AND RECEIVER_ID IN (" + phoneNumbers.toString()
                    + ") AND MSG_TYPE IN (\"iv\",\"vsms\",\"mc\",\"celebrity\")";

            // The inner query picks the 200 newest matching rows, and the outer query orders them
            // newest first.
            String selectQuery = "select * from MessageTable where _id in (select _id from MessageTable WHERE " + selection
                    + " ORDER BY MESSAGE_DT DESC limit 200 ) order by MESSAGE_DT DESC,  MESSAGE_ID DESC ";

            ArrayList<MessageBean> beans = engine.getMessageManager().getMessages(selectQuery,selectionArgs);
            if(beans !=null && beans.size()>0){
                // Walks from oldest to newest, so each contact's text is appended in chronological
                // order.
                for(int i = (beans.size()-1); i>=0;i--){
                    MessageBean bean = beans.get(i);

                    StringBuilder builder = new StringBuilder();

                    if(fetchOlderMessages.containsKey(bean.contactId)){


                        builder.append(fetchOlderMessages.get(bean.contactId));
                    }
                    String msgType = bean.msgContentType;
                    // Messages with flow "s" are labelled with the "you" string. Others use the
                    // profile display name, or the contact id when there is none.
                    if("s".equalsIgnoreCase(bean.msgFlow)){
                        builder.append("<b>").append(context.getResources().getString(R.string.group_display_name_you)).append(" : </b>");
                    }else{
                        ProfileBean profileBean = engine.getProfileManager().getProfile(bean.contactType, bean.contactId);
                        if(profileBean != null && profileBean.displayName != null){
                            builder.append("<b>").append(profileBean.displayName).append(" : </b>");
                        }else{
                            builder.append("<b>").append(bean.contactId).append(" : </b>");
                        }
                    }
                    if("i".equals(msgType)){
                        builder.append(context.getResources().getString(R.string.wear_image_mesg));
                    } else if("a".equals(msgType)){
                        if("avs".equals(bean.getMessageSubType())){
                            builder.append(context.getResources().getString(R.string.wear_vsms_mesg));
                        }else{
                            builder.append(context.getResources().getString(R.string.wear_audio_mesg));
                        }
                    } else {
                        String messageSubType = bean.msgSubType;
                        if(engine.getMessageManager().isLocationSubType(messageSubType)){
                            builder.append(context.getString(R.string.wear_location));
                        }else if("mc".equals(bean.msgType)){
                            if("ring".equals(bean.msgSubType)){
                                builder.append(context.getString(R.string.ring_mc_lbl));
                            }else{
                                builder.append(context.getString(R.string.wear_missed_call));
                            }
                        }else{
                            builder.append(bean.msgContent);
                        }
                    }
                    builder.append("<br><br>");
                    fetchOlderMessages.put(bean.contactId,builder.toString());
                }
            }

        } catch (Exception e) {
            if(Engine.loggingEnabled)WelravoApp.getAppCore().error("Exception in fetchOlderMessagesFromDB : " + e.toString());
            e.printStackTrace();
        }

        return fetchOlderMessages;
    }

    public static Bitmap decodeBitmapFile(String fileLoc, BitmapFactory.Options opts) {

        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            logRequiredPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            return null;
        }
        Bitmap bitmap = null;
        int count = 0;

        do {
            try {
                bitmap = BitmapFactory.decodeFile(fileLoc, opts);
                if (bitmap != null) {
                    break;
                }
            } catch (OutOfMemoryError er) {
                MemoryUtil.freeMemory();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (Engine.loggingEnabled) {
                    MemoryUtil.freeMemory();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (Engine.loggingEnabled)
                        logger.debug("getBitmapFactoryFileTwoVariables :: " + count + " time oom " + er);
                }
            } catch (Throwable t) {
                // Other throwables are swallowed so that the next attempt still runs.
                t.printStackTrace();
            }
            count++;
        } while (count < 2);

        if(null == bitmap){
            // This last attempt is unguarded, so an OutOfMemoryError here reaches the caller.
            bitmap = BitmapFactory.decodeFile(fileLoc, opts);
        }

        return bitmap;
    }
}
