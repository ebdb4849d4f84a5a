package com.welravo.instavoice.utility;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.MimeTypeMap;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.PopUpImage;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.ImageDetailBean;
import com.welravo.instavoice.beans.ImageJsonBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.receiver.WearableReplyReceiver;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import app.volley.net.SecureRequestQueue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {
    public static String cachedDisplayName;
    public static boolean enabled = true;
    public static long lastTimestamp = 0L;
    public static ArrayList<String> cachedStringList = new ArrayList<String>();
    public static long cachedId = -1L;
    public static int eventCount;
    public static String currentLanguage;
    public static String carrierName;
    public static int retryCount;
    public static boolean canonicalizeNumbers;
    public static String appLanguage;
    public static boolean isLoggedIn;
    public static String cachedAudioPath;
    public static String leadingZeroRegex;
    public static String countryIsoCode;
    public static int todaysLaunchCount;
    static Pattern phonePattern;
    public static PhoneNumberItem defaultPhoneNumber;

    public interface StringCallback {
        void onResult(String result);
    }

    public static String getRegionCode(String countryCode) {
        // Returns null for null or empty input. Non-numeric text such as "+91" makes parseInt
        // throw NumberFormatException. libphonenumber returns "ZZ" for unknown codes.
        if (TextUtils.isEmpty(countryCode)) return null;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        return phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
    }

    public static boolean isValidPhoneNumber2(String phoneNumber){
        // The "+" is needed because parsing below uses an empty default region, which only accepts
        // numbers in international form.
        if(!phoneNumber.startsWith("+")){
            phoneNumber = "+" + phoneNumber;
        }
        int countryCode = getCountryCodeFromNumber(phoneNumber);
        // -1 means no country code could be found; such numbers are invalid.
        if (countryCode == -1)
            return false;
        boolean isValid = false;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber pn = phoneUtil.parse(phoneNumber, "");
            isValid = phoneUtil.isValidNumberForRegion(pn, phoneUtil.getRegionCodeForCountryCode(countryCode));
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        return isValid;
    }

    public static boolean deleteFile(String filepath) {
        File f = new File(filepath);
        return isFileReadable(f);
    }

    public static int getPrimaryColor(Context context) {
        int color;
        // Any failure reading the theme attribute falls back to R.color.PrimaryColor. An unset
        // attribute yields 0.
        try {
            TypedValue typedValue = new TypedValue();
            int[] textSizeAttr = new int[]{R.attr.colorPrimary};
            TypedArray a = context.obtainStyledAttributes(
                    typedValue.data, textSizeAttr);
            color = a.getColor(0, 0);
            // The TypedArray must be recycled after use.
            a.recycle();
        } catch (Exception e) {
            color = ContextCompat.getColor(context, R.color.PrimaryColor);
        }
        return color;
    }

    public static String getNetworkStatusText(Context context) {
        int networkToastConfig = ConfigurationReader.getInstance().getNetworkToastMsg();
        String networkStatus = context.getString(R.string.net_not_available);
        // Only config value 1 selects the low-signal wording; any other value gives the
        // not-available text.
        return networkToastConfig == 1 ? context.getString(R.string.network_strength_low) : networkStatus;
    }

    public static PhoneNumberItem getDefaultPhoneNumber(Context context) {
        // Cached after the first non-null lookup and never refreshed here. A null result is
        // retried on the next call.
        if (null == defaultPhoneNumber) {
            defaultPhoneNumber = Common.getPrimaryPhoneItem2(context);
        }
        return defaultPhoneNumber;
    }

    public static void requestGetAccountsPermission(String countryCode,Context context){
        String[] permission = new String[]{Manifest.permission.GET_ACCOUNTS};
        // When the permission is missing, it is only passed to logRequiredPermissions; nothing
        // else happens.
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), permission)) {
            logRequiredPermissions(permission);
        }
    }

    public static void openPlayStore(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        // The web URL is used only if openUrl lets ActivityNotFoundException through for the
        // market link.
        try {
            openUrl(context, "market://details?id=" + packageName, null, false);
        } catch (ActivityNotFoundException ex) {
            openUrl(context, "http://play.google.com/store/apps/details?id=" + packageName, null, false);
        }
    }

    /**
     * Returns the first SIM MCC/MNC entry, or null when there is none.
     */
    public static String getPrimaryNumber(){
        String mccMnc = null;
        // Get MCC MNC
        ArrayList<String> mccMncList = Engine.getInstance().getConfig().getSimMccMnc();
        if (mccMncList != null && mccMncList.size() > 0)
            mccMnc = mccMncList.get(0);
        return mccMnc;
    }

    public static void trackUpgrade(Context context) {
        String id = Engine.getInstance().getConfig().getIvUserIdStr();
        // "-1" means no user id yet, so nothing is tracked.
        if(id.equals("-1"))return;
        MixpanelAPI mixpanelAPI = MixpanelHelper.getMixpanel();
        String distinct_id = id;
        mixpanelAPI.a(distinct_id);
        JSONObject superprops = new JSONObject();
        JSONObject peopleProps = mixpanelAPI.j();
        upgradePhoneNumber(peopleProps, superprops, id);
        upgradeVoiceMailSuperProps(peopleProps, superprops, context);
        initMixPanelPushNotification();
        // The profile update, the super properties and markPendingFlag run only when at least one
        // super property was added.
        if (superprops.length() > 0) {
            updateMixpanelProfile(context, id);
            sendMixPanelUserSuperProperties("Upgrade", superprops, context);
            markPendingFlag();
        }
        if (Engine.DEBUG) {
            WelravoApp.getAppCore().logInfo("Super properties sent during Upgrade " + superprops);
        }
    }

    public static String getCurrentThemeName() {
        return getAppVersionName(getAppPackageName());
    }

    public static void deleteFileWithPermission(String filePath){
        String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without the permission nothing is deleted. The result of delete is ignored.
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), permission)) {
            logRequiredPermissions(permission);
        }else {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
    private static PendingIntent createCallPendingIntent(String number, Context mContext) {
        Intent callIntent = new Intent("android.intent.action.CALL");
        // The number is trimmed and then encoded, so characters like '#' or '+' cannot be read as
        // URI syntax.
        callIntent.setData(Uri.parse("tel:" + Uri.encode(number.trim())));
        // Needed because the intent is started from a notification, outside any activity.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0, intents for the same number share one PendingIntent. Different
        // numbers differ in data, so they get separate ones.
        PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, 0,
                callIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return mPendingIntent;
    }

    public static void shareOnTwitter(Context context, String shareText){
        // Empty text is never shared.
        if(TextUtils.isEmpty(shareText))return;
        boolean found = false;

        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        share.setType("text/plain");

        // See if official Twitter app is found
        List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : matches) {
            // Matches by package prefix; the first matching activity wins.
            if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                found = true;
                break;
            }
        }

        // As fallback, open the tweet web intent in a browser
        if (!found) {
            Intent i = new Intent();
            i.putExtra(Intent.EXTRA_TEXT, shareText);

            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + urlEncode(shareText)));

            context.startActivity(i);
        } else {
            context.startActivity(share);
        }
    }

    /**
     * Only builds the path; the file may not exist.
     */
    public static File getWelcomeAudioFile(){
        String filePath = Engine.getInstance().getConfig().getSentDir().getAbsolutePath() + File.separator + "welcome_audio_greetings.wav";
        File file = new File(filePath);
        return file;
    }

    public static void rateApp(Context context) {
        openPlayStore(context, getAppPackageName());
    }

    public static byte[] readFileBytes(File f) throws IOException {
        // Null is reported as FileNotFoundException, so callers handle a single IOException type.
        if (f == null) {
            throw new FileNotFoundException("File Not Found");
        }
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        try {
            // Read in the bytes
            long numBytes = raf.length();
            // A Java array is indexed by int, so longer files cannot be held. Without this check
            // the cast below would wrap, e.g. 3,000,000,000 bytes would become a negative size.
            if (numBytes > Integer.MAX_VALUE) {
                throw new IOException("File size >= 2 GB");
            }
            int iBytes = (int) numBytes;
            byte[] bytes = new byte[iBytes];
            raf.readFully(bytes);
            return bytes;
        } finally {
            raf.close();
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null) return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String getMimeType(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // ".iv" is not known to MimeTypeMap and is mapped explicitly.
        if (url.endsWith(".iv")) {
            return "audio/iv";
        }
        // Only the ".ext" tail is passed, so characters earlier in the path cannot affect the
        // lookup. An unknown extension yields null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url.substring(url.lastIndexOf(".")));
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static JSONObject getCachedJson(String key) {
        JSONObject jsonObject = null;
        try {
            String extraMapJson = Engine.getInstance().getConfig().getExtraMapJson();
            String messageJson = null;
            if (!TextUtils.isEmpty(extraMapJson)) {
                JSONObject json = new JSONObject(extraMapJson);
                // The extra map is one JSON object whose values hold JSON text. A missing key,
                // empty text or any parse error returns null.
                if (json.length() > 0 && json.has(key)) {
                    messageJson = json.getString(key);
                }
            }
            if (!TextUtils.isEmpty(messageJson)) {
                jsonObject = new JSONObject(messageJson);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return jsonObject;

    }

    private static void showWearableNotification(MessageBean pMessage, Context context, Bitmap currentNameBitMap,
                                                 NotificationManagerCompat wearableManager, String mSpannedString) {
        if (Engine.DEBUG)
            WelravoApp.getAppCore().logInfo("setNotificationForWearables : Invoked");
        NotificationCompat.BigTextStyle mTextStyle = new NotificationCompat.BigTextStyle();
        PendingIntent action_pending_intent = null;
        // One request code from 0 to 499 is shared by the activity and broadcast PendingIntents
        // built below. Intents that differ in action, class or data still get separate
        // PendingIntents.
        int mRandomRequestNum = new Random().nextInt(500);
        String action_title = "";
        int icon = 0;
        int contentIcon = 0;
        boolean show_photo = false;
        boolean show_play = false;
        if ("i".equals(pMessage.getMessageContentType())) {
            ImageJsonBean imageJsonBean = Engine.getInstance().getPresence()
                    .getImageJsonBean(pMessage.messageContent);
            String photoText = context.getString(R.string.receive_photo);
            if (!TextUtils.isEmpty(pMessage.annotation)) {
                photoText = photoText + ": " + pMessage.annotation;
            }
            ArrayList<ImageDetailBean> imageDetailBeanArray = imageJsonBean
                    .getImageDetailBean();
            // Assumes the image JSON holds at least one image; the first one is the image shown
            // first.
            ImageDetailBean firstBean = imageDetailBeanArray.get(0);
            String firstImage = Common.getStorageDir() + "/"
                    + firstBean.imageFileName;
            ArrayList<String> imageList = new ArrayList<String>();
            int siz = imageDetailBeanArray.size();

            for (int i = 0; i < siz; i++) {
                ImageDetailBean tempBean = imageDetailBeanArray.get(i);
                imageList
                        .add(Common.getStorageDir() + "/" + tempBean.imageFileName);
            }
            Intent photointent = new Intent(context, PopUpImage.class);
            photointent.putExtra("imageName", firstImage);
            photointent.putStringArrayListExtra("imageList", imageList);
            // A fresh action per notification keeps this intent distinct, so FLAG_UPDATE_CURRENT
            // cannot overwrite the image list of a photo notification still on screen.
            photointent
                    .setAction("" + System.currentTimeMillis());
            action_pending_intent = PendingIntent
                    .getActivity(context, mRandomRequestNum, photointent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            action_title = context.getResources().getString(R.string.see_photo);
            mTextStyle.a(photoText);
            icon = R.drawable.ic_photo;
            contentIcon = R.drawable.wearable_content_images;
            show_photo = true;
        } else if ("a".equals(pMessage.getMessageContentType())) {
            Intent intent = new Intent(context, ConversationActivity.class);
            intent.putExtra("playLastMessage", true);// Play last one only
            intent.putExtra("IV_USER_ID", pMessage.receiverId);
            intent.putExtra("BADGE_COUNT",
                    pMessage.conversationTileCounter);
            // Same reason as for the photo intent: the unique action keeps the extras of earlier
            // notifications intact.
            intent.setAction("" + System.currentTimeMillis());
            action_pending_intent = PendingIntent.getActivity(context, mRandomRequestNum,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if ("avs".equals(pMessage.getMessageSubType())) {
                mTextStyle.a(context.getResources().getString(
                        R.string.receive_vsms));
            } else {
                mTextStyle.a(context.getResources().getString(
                        R.string.receive_audio));
            }
            action_title = context.getResources().getString(
                    R.string.play_audio);
            icon = R.drawable.wearable_play;
            show_play = true;
            contentIcon = R.drawable.wearable_content_voice;
        } else {
            String message = pMessage.messageContent;
            if ("ring".equals(pMessage.messageSubType)) {
                contentIcon = R.drawable.ring_receiver_icon_home;// ring icon
                message = context.getString(R.string.ring_mc_lbl);
            } else if ("mc".equals(pMessage.messageType)) {
                contentIcon = R.drawable.wearable_content_missedcall;// missed call icon
                message = context.getString(R.string.missed_call);
            } else if (Engine.getInstance().getPresence()
                    .isLocationMessage(pMessage.messageSubType)) {
                contentIcon = R.drawable.wearable_content_location;
                message = context.getString(R.string.location);
            }
            mTextStyle.a(message);
        }
        Intent conversation_intent = new Intent();
        conversation_intent.putExtra("IV_USER_ID", pMessage.receiverId);
        conversation_intent.setClass(context, ConversationActivity.class);
        conversation_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent conversation_pendingIntent = PendingIntent
                .getActivity(context, mRandomRequestNum,
                        conversation_intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent replyMessageIntent = new Intent(context, WearableReplyReceiver.class);
        replyMessageIntent.putExtra("RECEIVER_ID", pMessage.receiverId)
                .putExtra("RECEIVER_TYPE", pMessage.receiverType)
                .setAction("WEARABLE.ACTION_DEMAND");
        PendingIntent replyMessagePendingIntent = PendingIntent
                .getBroadcast(context, mRandomRequestNum, replyMessageIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        String replyLabel = context.getResources().getString(R.string.reply_label);
        String[] replyChoices = context.getResources().getStringArray(
                R.array.wearable_reply_choices);

        RemoteInput.Builder remoteInputBuilder =
                new RemoteInput.Builder("WEARABLE.EXTRA_VOICE_REPLY");
        remoteInputBuilder.setLabel(replyLabel);
        remoteInputBuilder.setChoices(replyChoices);
        RemoteInput remoteInput = remoteInputBuilder.build();

        NotificationCompat.Action.Builder replyActionBuilder =
                new NotificationCompat.Action.Builder(R.drawable.wearable_reply, replyLabel,
                        replyMessagePendingIntent);

        replyActionBuilder.addRemoteInput(remoteInput);

        NotificationCompat.Action
                replyAction = replyActionBuilder.build();

        // Action that opens the photo or plays the audio
        NotificationCompat.Action play = new NotificationCompat.Action.Builder(
                icon, action_title, action_pending_intent).build();

        String tickerTxt;
        int _id = 0;
        String title = "";
        boolean isGroupNotification = false;
        try {
            ProfileBean sender = Engine.getInstance().getContactBook()
                    .getProfile(pMessage.receiverType, pMessage.receiverId);
            if (sender != null && sender.dispName != null)
                tickerTxt = sender.dispName;
            else {
                tickerTxt = pMessage.receiverId;
            }
            title = tickerTxt;

            // Notification id: a group id like "g123" splits into "" and "123", giving 123. A
            // direct id keeps only its last 8 characters, e.g. "919876543210" gives 76543210.
            // Eight digits always fit in an int. The same sender therefore reuses one id, and a
            // newer notification replaces the older one.
            if (pMessage.receiverId.startsWith("g")) {
                isGroupNotification = true;
                String _idReceived = pMessage.receiverId.split("g")[1];
                _id = Integer.parseInt(_idReceived);
            } else {
                String idReceived = pMessage.receiverId;
                if (pMessage.receiverId.length() > 8) {
                    idReceived = pMessage.receiverId.substring(pMessage.receiverId
                            .length() - 8);
                }
                _id = Integer.parseInt(idReceived);
            }
        } catch (Exception e) {
            if (Engine.DEBUG)
                WelravoApp.getAppCore().logError(
                        "Exception in setNotificationForWearable " + e.toString());
            e.printStackTrace();
            _id = 0;
        }

        NotificationCompat.WearableExtender wearableExtender =
                new NotificationCompat.WearableExtender();
        if (!TextUtils.isEmpty(mSpannedString)) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.a(Html.fromHtml(mSpannedString));
            NotificationCompat.Builder normalNotification =
                    new NotificationCompat.Builder(
                            context);
            normalNotification.setStyle(bigTextStyle);
            Notification normalNotobj = normalNotification.build();
            wearableExtender
                    .addPage(normalNotobj);
        }
        // The open/play action is added to the wearable only for photo and audio messages.
        if (show_photo || show_play) {
            wearableExtender
                    .addAction(play);
        }
        // A call action only makes sense for one-to-one chats; group notifications get none.
        if (!isGroupNotification) {
            String mAction_call_title = context.getResources().getString(R.string.profile_view_call);
            String mAdpatedNo = Common.normalizePhoneNumber(pMessage.fromPhoneNumberNew);
            final PendingIntent mPhoneCallPendingIntent = Common.createCallPendingIntent(mAdpatedNo, context);
            NotificationCompat.Action.Builder call_wear = new NotificationCompat.Action.Builder(
                    R.drawable.call, mAction_call_title, mPhoneCallPendingIntent);
            NotificationCompat.Action action = call_wear.build();
            wearableExtender.addAction(action);
        }

        wearableExtender
                .addAction(replyAction);

        if (0 != contentIcon) {
            wearableExtender
                    .a(contentIcon);
            wearableExtender
                    .b(Gravity.START);

        }

        if (Engine.DEBUG) {
            WelravoApp.getAppCore().logInfo(
                    "Wearable notification Id " + _id
                            + " content title " + title);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        if (Engine.DEBUG) {
            WelravoApp
                    .getAppCore()
                    .logInfo(
                            "setMessageNotification :Uri for the notification tone : : : "
                                    + Uri.parse("android.resource://" + context.getPackageName()
                                    + "/2131820545"));
        }
        builder.f(R.drawable.icon_notification_small);
        builder.setLargeIcon(currentNameBitMap);
        builder.addAction(icon, action_title, action_pending_intent);
        builder.a(conversation_pendingIntent);
        builder.setStyle(mTextStyle);
        builder.a(true);
        builder.c("group");
        builder.setSound(Uri.parse(getNotificationToneUri(context)));
        builder.c((CharSequence) title);
        builder.a(System.currentTimeMillis());
        builder.extend(wearableExtender);
        Notification mNotify = builder.build();
        wearableManager.notify(_id, mNotify);
        if (Engine.DEBUG)
            WelravoApp.getAppCore().logInfo("setMessageNotification : Wearable Manager added notification");

    }

    public static String replaceCode(String code, String replaceWhat){
        // leadingZeroRegex and countryIsoCode must be set first, since a null regex or replacement
        // makes replaceFirst throw. A lone "0" result becomes an empty string.
        String replacedStr = code.replaceFirst(leadingZeroRegex, countryIsoCode);
        if(replacedStr.equals("0")){
            return "";
        }
        return replacedStr;
    }

    public static void sendReadReceipt(final long msgId) {
        // A single id is sent through the same list-based request as batches.
        final ArrayList<Long> msgIdList = new ArrayList<Long>();
        msgIdList.add(msgId);
        final ServiceRequest request = new ServiceRequest();
        request.idList = msgIdList;
        request.joinedIds = MessageUtil.joinIds(msgIdList);
        Engine
                .getInstance()
                .addEngineEvent2(1, 16, request);
    }

    public static void fetchDeviceId() {
        // From API 27 the advertising id is used. Its lookup blocks and is not allowed on the main
        // thread, so it runs on a background task and the field is set later.
        if (android.os.Build.VERSION.SDK_INT > 26) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(FacebookSdk.getApplicationContext());
                        Common.cachedDisplayName = idInfo != null ? idInfo.getId() : null;
                        Common.cachedDisplayName = "iv" + Common.cachedDisplayName;
                        SharedPreferences.Editor editor = FacebookSdk.getApplicationContext().getSharedPreferences("SharedPref", 0).edit();
                        editor.putString("deviceId", Common.cachedDisplayName);
                        // commit writes synchronously; this code runs off the main thread or at
                        // startup.
                        editor.commit();
                    } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            cachedDisplayName = Settings.Secure.getString(FacebookSdk.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(cachedDisplayName)) {
                // An empty ANDROID_ID falls back to the build serial.
                cachedDisplayName = Build.SERIAL;
            }
            // Both branches prefix "iv" and store under "deviceId", so saved ids share one format.
            cachedDisplayName = "iv"+cachedDisplayName;
            SharedPreferences.Editor editor = FacebookSdk.getApplicationContext().getSharedPreferences("SharedPref", 0).edit();
            editor.putString("deviceId", cachedDisplayName);
            editor.commit();
        }
        // On the background branch this may log the value from before the task finished.
        Log.v("tag","getAndroidDeviceID() : 10 prev id" + cachedDisplayName);
    }

    public static File getMessageFile(final String messageFileName) {
        if (messageFileName == null) {
            return null;
        }
        // Names starting with "fb" use the Facebook images directory; every other name uses the IV
        // one. Returns a directory, and null for a null name.
        if (messageFileName.startsWith("fb")) {
            return Engine.getInstance().getConfig().getFbImagesDir();
        } else {
            return Engine.getInstance().getConfig().getIvImagesDir();
        }
    }

    private static String addPlusPrefix(String number) {
        // Null and empty input are returned unchanged.
        if (!TextUtils.isEmpty(number) && !number.startsWith("+")) {
            number = "+" + number;
        }
        return number;
    }

    public static HashMap<String, String> parseQueryString(String queryString) {
        String[] ampSplit = null;
        String[] splitAgain = null;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            ampSplit = queryString.split("&");
            for (String string : ampSplit) {
                splitAgain = string.split("=");
                // A pair without '=' or with an empty value ("b" or "b=") has no index 1, so the
                // exception ends parsing and only earlier pairs are kept. For example, "a=1&b"
                // gives {a=1}, and "a=1=2" gives a=1.
                hashMap.put(splitAgain[0], splitAgain[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.DEBUG)
                e.printStackTrace();
        }
        // An empty result is returned as null, not as an empty map.
        if (hashMap.size() > 0)
            return hashMap;
        else
            return null;
    }

    public static CarrierResp getCurrentCarrier() {
        CarrierResp carrier = null;
        // Get MCC MNC
        ArrayList<String> mccMncList = Engine.getInstance().getConfig().getSimMccMnc();
        // Uses the first SIM only; null when no MCC/MNC is known.
        if (mccMncList != null && mccMncList.size() > 0) {
            String mccMnc = mccMncList.get(0);

            carrier = Engine.getInstance().getCarrierHelper()
                    .getCarrierResp(mccMnc);
        }
        return carrier;
    }

    public static boolean isDeviceNumberVerified() {
        boolean verificationDone = false;
        int hasPhoneStatePermission = ContextCompat.checkSelfPermission(WelravoApp.getAppContext(), Manifest.permission.READ_PHONE_STATE);
        // Without READ_PHONE_STATE the line number cannot be read, so the number counts as
        // unverified.
        if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            return verificationDone;
        }
        TelephonyManager tMgr = (TelephonyManager) WelravoApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceNumber = Engine.getInstance().getConfig().getLine1Number(tMgr);
        deviceNumber = formatE164(WelravoApp.getAppContext(), deviceNumber);
        // The device number is compared with the login id in E.164 form; a null number never
        // matches.
        if (deviceNumber != null && deviceNumber.equalsIgnoreCase(Engine.getInstance().getConfig().getLoginId())) {
            verificationDone = true;
        }
        return verificationDone;
    }

    public static boolean isPhoneNumberMatch(Context context, String message) {
        // Empty text is never looked up in the request queue.
        if (!TextUtils.isEmpty(message)) {
            return SecureRequestQueue.getInstance(context).isRequestPending(message);
        }
        return false;
    }

    public static String getDeviceCountryCode() {
        // Lookup order: saved selection, then network ISO mapped by the country helper, then SIM
        // ISO, then network ISO. Only the first two are upper-cased.
        String countryCode = Engine.getInstance().getConfig().getSelCountryIso();
        if (countryCode == null) {
            String countryCodeIso = Engine.getInstance().getConfig().getNetworkCountryIso();
            countryCode = Engine.getInstance().getCountryHelper().getCountryCodeForIso(countryCodeIso);
            // The mapped value is saved even when null, so the lookup repeats on the next call.
            Engine.getInstance().getConfig().setSelCountryIso(countryCode);
        }
        if (!TextUtils.isEmpty(countryCode)) {
            countryCode = countryCode.toUpperCase();
        }
        if (TextUtils.isEmpty(countryCode)) {
            String[] permission = new String[]{Manifest.permission.READ_PHONE_STATE};
            if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), permission)) {
                logRequiredPermissions(permission);
                // Without READ_PHONE_STATE the SIM cannot be read, so null is returned.
                return null;
            }
            TelephonyManager tMgr = Common.getTelephonyManager();
            countryCode = Engine.getInstance().getConfig().getSimCountryIso(tMgr);
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = tMgr.getNetworkCountryIso();
            }
        }
        return countryCode;
    }


    /**
     * A clickable span that forwards clicks to the listener; a null listener makes clicks do
     * nothing.
     */
    private static class LinkSpan extends ClickableSpan {
        private View.OnClickListener clickListener;

        public LinkSpan(String deeplinkId, View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View widget) {
            if (clickListener != null) {
                clickListener.onClick(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the text keeps its normal color and also loses the
            // underline.
            ds.setUnderlineText(false);
        }
    }

}
