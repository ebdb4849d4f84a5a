package com.welravo.instavoice.utility;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Patterns;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import app.logging.FileLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.CarrierPrefs;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.VoiceMailInfoBean;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.settings.model.PhoneNumberItem;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {
    public static String cachedText;
    public static long lastTimestamp = 0;
    public static int retryCount = 0;
    private static FileLogger logger = new FileLogger();
    public static ArrayList<String>cachedStringList=new ArrayList<>();
    public static int retryCount2;
    private static final Pattern ipAddressPattern;
    public static String authToken;
    public static String lastText;
    public static String appLanguage;
    public static Boolean samsungDeviceCache;

    /**
     * Removes one entry from the JSON object stored as the withdrawn/deleted message map, keyed by
     * the decimal form of key. Nothing changes when the stored string is empty, the key is absent
     * or the JSON does not parse.
     */
    public static void removeEntryByKey(long key) {
        ConfigurationReader cfgrdr = com.welravo.instavoice.appcore.Engine.getInstance().getConfigReader();
        // The read, edit and write-back run under the config reader's lock, so another holder of
        // the same lock cannot write in between and have its change overwritten.
        synchronized (cfgrdr.getSyncLock()) {
            boolean updateCache = false;
            String cachedValue = cfgrdr.getWithdrawDeleteMsgs();
            if (!TextUtils.isEmpty(cachedValue)) {
                try {
                    JSONObject jsonObject = new JSONObject(cachedValue);
                    if (jsonObject.has(String.valueOf(key))) {
                        jsonObject.remove(String.valueOf(key));
                        updateCache = true;
                    }

                    // Writes back only when a key was removed, so a lookup miss never rewrites the
                    // store.
                    if (updateCache) {
                        cfgrdr.setWithdrawDeleteMsgs(jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Collects distinct "country_code" values in first-seen order. An entry without that key stops
     * the loop, and the codes gathered so far are returned.
     */
    public static ArrayList<String> getCountryCodes() {
        ArrayList<String> countryCodes = new ArrayList<>();
        String jsonStr = com.welravo.instavoice.appcore.Engine.getInstance().getConfigReader().getUserContacts();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String code=jsonObject.getString("country_code");
                if(!countryCodes.contains(code))
                    countryCodes.add(code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("SPDA", "SPDA : : : : " + countryCodes);
        return countryCodes;
    }

    /**
     * Every exception is caught, so this never throws to the caller.
     */
    public static void initMixPanelPushNotification() {
        try {
            if (com.welravo.instavoice.appcore.Engine.loggingEnabled) {
                logger.debug("initMixPanelPushNotification :: ENTRY ");
            }
            String ivUserIdStr = com.welravo.instavoice.appcore.Engine.getInstance().getConfigReader().getIvUserIdStr();
            com.mixpanel.android.mpmetrics.g_2.f_2 peopleObj = MixpanelHelper.getPeople();
            // The distinct id is set only when none is present and the stored user id is not "-1".
            if (((peopleObj.c() == null) || peopleObj.c().equals(""))
                    && (!ivUserIdStr.equals("-1"))) {
                if (com.welravo.instavoice.appcore.Engine.loggingEnabled) {
                    logger.debug("Setting MixPanel People distinct_id with " + ivUserIdStr);
                }
                peopleObj.d(ivUserIdStr);
            }

            // below line shall be called always
            peopleObj.c("YOUR_GCM_SENDER_ID");
            if (com.welravo.instavoice.appcore.Engine.loggingEnabled) {
                logger.debug("initMixPanelPushNotification :: EXIT ");
            }
        } catch (Exception e) {
            if (com.welravo.instavoice.appcore.Engine.loggingEnabled) {
                logger.error("Exception in initMixPanelPushNotification "
                        + e.toString());
            }
            e.printStackTrace();
        }
    }
    /**
     * Builds the primary number item from the stored login id and country code, with is_virtual
     * false. Returns null if anything in the build throws.
     */
    private static PhoneNumberItem createPrimaryPhoneItem2(Context context) {
        PhoneNumberItem pniPrimary = null;
        String jsonStr = null;
            try {
                JSONObject jObj = new JSONObject();

                jObj.put("contact_id", com.welravo.instavoice.appcore.Engine.getInstance().getConfigReader().getLoginId());
                jObj.put("country_code", com.welravo.instavoice.appcore.Engine.getInstance().getConfigReader().getCountryCode());
                jObj.put("is_virtual", false);
                jsonStr = jObj.toString();
                if (com.welravo.instavoice.appcore.Engine.loggingEnabled) {
                    WelravoApp.getAppCore().info("Common -> getPrimaryPhoneItem() jsonStr is null, jObj Built externally " + jsonStr);
                }
                PhoneNumberItem.PhoneNumberItemBuilder pniPrimaryBuilder = parsePhoneNumberItem2(context, jObj);
                pniPrimaryBuilder.setPrimary(true);
                pniPrimary = pniPrimaryBuilder.build();

                // For auto-renew or trial numbers, unread is true exactly when a bundle pack
                // exists for the formatted number. The pack, possibly null, is attached either
                // way.
                if (pniPrimary.isAutoRenew() || pniPrimary.isTrial()) {
                    BundlePack mBundlePack = CarrierDataManager.getBundlePackByMsisdn(pniPrimary.getFormattedNumber());
                    if (mBundlePack != null) {
                        pniPrimary.setUnread(true);
                    } else {
                        pniPrimary.setUnread(false);
                    }
                    pniPrimary.setBundlePack(mBundlePack);
                }
            } catch (Exception e) {
                if (com.welravo.instavoice.appcore.Engine.loggingEnabled) {
                    WelravoApp.getAppCore().error("Error while creating the phone number item in createPrimaryPhoneItem() method");
                    FirebaseCrashlytics.getInstance().log("E/ReachMe:" + e.getStackTrace().toString());
                }
                return null;
            }
        return pniPrimary;
    }
    /**
     * A null or empty color selects the default theme and leaves the carrier pref alone. Matching
     * upper-cases the input, so "#5ab327" and "#5AB327" select the same theme. setTheme affects
     * only views inflated after this call.
     */
    public static void applyThemeByColor(Context context,String color){
        if(color==null||color.isEmpty()){
            context.setTheme(R.style.IVTheme);
        }else {
            switch (color.toUpperCase()) {
                case "#5AB327":
                    context.setTheme(R.style.IVTheme_TnmMalawi);
                    break;
                case "#1C3381":
                    context.setTheme(R.style.IVTheme_EcoNet);
                    break;
                case "#183883":
                    context.setTheme(R.style.IVTheme_AircelIndia);
                    break;
                case "#ED1C24":
                    context.setTheme(R.style.IVTheme_AirtelGhana);
                    break;
                case "#EDA272C":
                    context.setTheme(R.style.IVTheme_ClaroPeru);
                    break;
                case "#1B1B1B":
                    context.setTheme(R.style.IVTheme_EtisilatNigeria);
                    break;
                case "#2B368A":
                    context.setTheme(R.style.IVTheme_EconetZimbabwe);
                    break;
                case "#8885D5":
                    context.setTheme(R.style.IVTheme_ExpressoGhana);
                    break;
                case "#45B649":
                    context.setTheme(R.style.IVTheme_GloGhana);
                    break;
                case "#FEF200":
                    context.setTheme(R.style.IVTheme_IdeaIndia);
                    break;
                case "#FFCF1D":
                    context.setTheme(R.style.IVTheme_McelMoazmbique);
                    break;
                case "#C1D72E":
                    context.setTheme(R.style.IVTheme_MoovIvoryCoast);
                    break;
                case "#FDBD0F":
                    context.setTheme(R.style.IVTheme_MtnZambia);
                    break;
                case "#C0E83E":
                    context.setTheme(R.style.IVTheme_NuevatelBolovia);
                    break;
                case "#008BDA":
                    context.setTheme(R.style.IVTheme_TtslIndia);
                    break;
                case "#002E6E":
                    context.setTheme(R.style.IVTheme_TigoTanzia);
                    break;
                case "#34479B":
                    context.setTheme(R.style.IVTheme_UtlUganda);
                    break;
                case "#99CA3C":
                    context.setTheme(R.style.IVTheme_VivaDominicanRepublic);
                    break;
                case "#E60000":
                    context.setTheme(R.style.IVTheme_VodafoneGhana);
                    break;
                case "#D00000":
                    context.setTheme(R.style.IVTheme_WaridCongo);
                    break;
                case "#8DC63F":
                    context.setTheme(R.style.IVTheme_ZongPakistan);
                    break;

                case "#B5DC10":
                    context.setTheme(R.style.IVTheme_MoovBenin);
                    break;

                case "#233588":
                    context.setTheme(R.style.IVTheme_NatcomHaiti);
                    break;
                case "#FF7200":
                    context.setTheme(R.style.IVTheme_OrangeIvcoast);
                    break;
                case "#0B9444":
                    context.setTheme(R.style.IVTheme_smartPhillipines);
                    break;
                case "#000000":
                    context.setTheme(R.style.IVTheme_OrangeDRC);
                    break;
                case "#EF3B2C":
                    context.setTheme(R.style.IVTheme_DigicelHaiti);
                    break;
                case "#0D4FB8":
                    context.setTheme(R.style.IVTheme_SmartBurundi);
                    break;
                case "#22B24C":
                    context.setTheme(R.style.IVTheme_ZamtelZambia);
                    break;

                case "#1E45A0":
                    context.setTheme(R.style.IVTheme_GlobePhiliphines);
                    break;

                case "#002E87":
                    context.setTheme(R.style.IVTheme_MobitelSrilanka);
                    break;
                case "#E31F00":
                    context.setTheme(R.style.IVTheme_VodacomLesotho);
                    break;
                // An unrecognised color also turns the carrier theme flag off in prefs before
                // falling back to the default theme.
                default:
                    CarrierPrefs.setCarrierThemeEnabled(WelravoApp.getAppContext(),false);
                    context.setTheme(R.style.IVTheme);
                    break;
            }
        }
    }
    /**
     * API 22 and later use the asynchronous removeAllCookies, and flush writes the cleared store
     * to disk. Older versions need a CookieSyncManager created before CookieManager is used, and
     * sync forces the write.
     */
    @SuppressWarnings("deprecation")
    public static void clearCookies(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
            android.webkit.CookieManager.getInstance().flush();
        }
        else
        {
            CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Needs GET_ACCOUNTS and returns null without it. When several Google accounts have names that
     * look like email addresses, the last one wins. Null when none match.
     */
    public static String getAccountEmail(){
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.GET_ACCOUNTS})) {
            logRequiredPermissions(Manifest.permission.GET_ACCOUNTS);
            return null;
        }
        String email = null;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(WelravoApp.getAppContext()).getAccountsByType("com.google");
        for (final Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                email = account.name;
            }
        }
        return email;
    }
    /**
     * True only when a country exists for code "001" and its country code equals the user's
     * country code, ignoring case.
     */
    public static boolean isOttSim()
    {
        String cc = com.welravo.instavoice.appcore.Engine.getInstance().getConfigReader().getCountryCode();
        com.welravo.instavoice.appcore.Engine.getInstance().getCarrierDataManager();
        CountryBean bean = CountryRepository.getCountryByCode("001");
        if (bean != null && bean.getCountryCode().equalsIgnoreCase(cc)) {

            if (com.welravo.instavoice.appcore.Engine.loggingEnabled)
                Log.e("isOttSim", "true 1 " + cc);
            return true;
        }
        if (com.welravo.instavoice.appcore.Engine.loggingEnabled)
            Log.e("isOttSim", "false " + cc);
        return false;
    }
    /**
     * The manufacturer check is cached in config as the string "true" or "false" on first use, and
     * later calls read only that value. Any exception yields false.
     */
    public static boolean isSamsungDevice()
    {
        try
        {
            String isSamsungDevice = com.welravo.instavoice.appcore.Engine.getInstance().getConfigReader().getIsSamsung();

            if (isSamsungDevice == null) {
                isSamsungDevice =  String.valueOf(Build.MANUFACTURER.toLowerCase().equals("samsung"));
                com.welravo.instavoice.appcore.Engine.getInstance().getConfigReader().setIsSamsung(isSamsungDevice);
            }

            // Boolean.valueOf gives true only for "true", ignoring case. Any other stored text
            // reads as false.
            return Boolean.valueOf(isSamsungDevice);
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
        return false;
    }
    public static SpannableString underlineText(String text,Context ctx){
            SpannableString content = new SpannableString(text);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
       return content;
    }
    /**
     * Builds an outgoing local message stamped with the current time in ms. Both content and local
     * path are the file path. msgType 3 gives "notes", 4 gives "vb", and any other value gives
     * "vb" or "iv" depending on saveLocal.
     */
    public static MessageBean createMessageBean(String path,int duration,String annotation,String dest_id,String dest_type,int msgType,boolean saveLocal){
        Date curDate = new Date();
        MessageBean mb = new MessageBean();
        mb.setDuration(duration);
        mb.setMediaFormat("");

        mb.setMessageLocalPath(path);
        mb.setMessageContent(path);
        mb.setAnnotation(annotation);
        mb.setMessageContentType("i");
        mb.setMessageDate(curDate.getTime());
        mb.setMessageId(0);
        mb.setMessageFlow("s");
        mb.setDownloadStatus(true);
        mb.setLocal(true);

        if (msgType == 3){
            mb.setMessageType("notes");
        }else if(msgType == 4){
            mb.setMessageType("vb");
        }else {
          if (saveLocal){
              mb.setMessageType("vb");
          }else {
              mb.setMessageType("iv");
          }
            // a message addressed to the user's own id is stored as a note
            if (dest_id != null && dest_id.equals(com.welravo.instavoice.appcore.Engine.getInstance().
                    getConfigReader().getIvUserIdStr() )) {
                mb.setMessageType("notes");
            }
        }


        mb.setMessageState(1);
        mb.setReceiverId(dest_id);
        mb.setReceiverType(dest_type);
        return mb;
    }
    public static String extractIpAddress(String info) {
        if (!TextUtils.isEmpty(info)) {
            final Matcher matcher = ipAddressPattern.matcher(info);
            if (matcher.find()) {
                return matcher.group();
            }
        }
        return "0.0.0.0";
    }

    /**
     * Returns null without WRITE_EXTERNAL_STORAGE, even though the fallback under the cache dir
     * would not need it. The subdirectory name comes from appLanguage.
     */
    public static File getAppStorageDir(Context context) {
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            logRequiredPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return null;
        }
        File appDir;
        if (isStorageMounted()) {
            appDir = new File(Environment.getExternalStorageDirectory(), appLanguage);
        } else {
            appDir = new File(context.getCacheDir(), appLanguage);
        }

        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // A ".nomedia" file makes the media scanner skip the folder, so deleting it lets media
        // saved here be indexed.
        File filesdburiDir = new File(appDir, ".nomedia");
        if (filesdburiDir.exists()) {
            filesdburiDir.delete();
        }
        return appDir;
    }
    /**
     * Logs "Required permission - " followed by each name plus a comma, only when logging is
     * enabled.
     */
    public static void  logRequiredPermissions(String... strings) {
        if (com.welravo.instavoice.appcore.Engine.loggingEnabled) {
            StringBuilder builder = new StringBuilder();
            builder.append("Required permission - ");
            for (String permission : strings) {
                builder.append(permission);
                builder.append(",");
            }
            com.welravo.instavoice.appcore.Engine.getInstance().getLogger().debug(builder.toString());
        }
    }
    /**
     * Returns null when nothing is stored, the key is absent or the JSON does not parse. The
     * listed integer, boolean and string fields are required, and "ussd_string" and "carrier_info"
     * are optional.
     */
    public static VoiceMailInfoBean getVoiceMailInfo(String phoneNumberKey){
        String voiceMailInfo = com.welravo.instavoice.appcore.Engine.getInstance().getConfigReader().getVoiceMailsInfo();
        VoiceMailInfoBean voiceMailInfoBean = null;
        if(!TextUtils.isEmpty(voiceMailInfo)){
            try {
                JSONObject jsonObject = new JSONObject(voiceMailInfo);
             if(jsonObject.has(phoneNumberKey)){
                 JSONObject jsonObject1 = jsonObject.getJSONObject(phoneNumberKey);
                 voiceMailInfoBean = new VoiceMailInfoBean();
                 voiceMailInfoBean.setEnabled(jsonObject1.getBoolean("enabled"));
                 voiceMailInfoBean.setAvs_cnt(jsonObject1.getInt("avs_cnt"));
                 voiceMailInfoBean.setMca_cnt(jsonObject1.getInt("mca_cnt"));
                 voiceMailInfoBean.setReal_avs_cnt(jsonObject1.getInt("real_avs_cnt"));
                 voiceMailInfoBean.setReal_mca_cnt(jsonObject1.getInt("real_mca_cnt"));
                 voiceMailInfoBean.setCarrier_country_code(jsonObject1.getString("carrier_country_code"));
                 voiceMailInfoBean.setNetwork_id(jsonObject1.getString("network_id"));
                 voiceMailInfoBean.setVsms_node_id(jsonObject1.getInt("vsms_node_id"));
                 voiceMailInfoBean.setCountry_voicemail_support(jsonObject1.getBoolean("country_voicemail_support"));
                 if (jsonObject1.has("ussd_string")){
                     voiceMailInfoBean.setUssd_string(jsonObject1.getString("ussd_string"));
                 }
                 if (jsonObject1.has("carrier_info")) {
                     String carrierInfo=jsonObject1.getString("carrier_info");
                     // "carrier_info" is itself a JSON string, so it is parsed again. The VoIP
                     // address stays null when "voip_ip" is absent.
                     JSONObject jsonObject2 = new JSONObject(carrierInfo);

                     String voipIp=null;

                     if (jsonObject2.has("voip_ip")){
                         voipIp=jsonObject2.getString("voip_ip");
                     }
                     voiceMailInfoBean.setVoipIp(voipIp);
                     if(com.welravo.instavoice.appcore.Engine.loggingEnabled)
                         Log.d("Common","Parese VoiceMailInfo -------------------"+voipIp) ;
                 } else {
                     voiceMailInfoBean.setVoipIp(null);
                 }
             }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
     return voiceMailInfoBean;
    }

    public interface StringCallback {
        void onResult(String series);
    }

    /**
     * Null-tolerant equality built on catching the NullPointerException. ("a","a") gives true,
     * (null,"a") and ("a",null) give false, and (null,null) gives true.
     */
    public static boolean safeEquals(String a, String b) {
        try {
            return a.equals(b);
        } catch (NullPointerException e) {
            try {
                return b.equals(a);
            } catch (NullPointerException e2) {
                return true;
            } // both null
        }
    }

    /**
     * Only the first array entry that has "ph_dtls" is read. The method returns from that entry
     * whether or not the phone key is found, so later entries are never consulted.
     */
    public static String getTitleName(String phone){
        String phoneDetailsJsonStr = com.welravo.instavoice.appcore.Engine.getInstance().getConfigReader().getPhoneDetailsJson();
        if(TextUtils.isEmpty(phoneDetailsJsonStr))
            return null;
        try {
            JSONArray jsonArray = new JSONArray(phoneDetailsJsonStr);
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                if (jsonObject != null && jsonObject.has("ph_dtls")) {
                    String string = jsonObject.getString("ph_dtls");
                    // "ph_dtls" holds a JSON-encoded string mapping phone number to another JSON
                    // string, so it is parsed twice before "title_nm" is read.
                    JSONObject jsonObject1 = new JSONObject(string);
                    String json = null;
                    if (jsonObject1.has(phone)) {
                        json = jsonObject1.getString(phone);
                    }
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject jsonObject2 = new JSONObject(json);
                        return jsonObject2.getString("title_nm");
                    }
                    return null;
                }
                else {
                    if(com.welravo.instavoice.appcore.Engine.loggingEnabled)
                        Log.d("Common","IN Else Block");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Uses the default locale and time zone. In an English locale, a time of 14:30 on 5 March
     * gives "Mar 05 at 02.30 PM". Zero or negative input gives null.
     */
    public static String formatMessageDate(long messageDate){
        if(messageDate > 0) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("hh.mm aa");
                String currentDateTimeString = sdf.format(new Date(messageDate));
                SimpleDateFormat mdyFormat = new SimpleDateFormat("MMM dd");
                String currentDateddmmyyString = mdyFormat.format(new Date(messageDate));
                return currentDateddmmyyString + " at " + currentDateTimeString;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    public static boolean isLollipopOrAbove() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }else
            return false;
    }
    /**
     * Returns "" when the app context is not yet available.
     */
    public static String getAppPackageName() {
        String packageName ;
        try {
            packageName = WelravoApp.getAppContext().getPackageName();
        } catch (NullPointerException e) {
            e.printStackTrace();
            packageName = "";
        }
        return packageName;
    }
    /**
     * Scales HSV value by 0.85, so a value of 1.0 becomes 0.85 while hue and saturation are kept.
     * HSVToColor returns an opaque color, so any input alpha is lost.
     */
    public static int darkenColor(int color){
        final float SCALE_FACTOR = 0.85f;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= SCALE_FACTOR;
        return Color.HSVToColor(hsv);
    }
    /**
     * val is in cents, always shown with two decimals in US format: 12345 gives "$123.45" and 5
     * gives "$0.05".
     */
    public static String formatCurrency(long val){
        NumberFormat instance = NumberFormat.getCurrencyInstance(Locale.US);
        instance.setMaximumFractionDigits(2);
        instance.setMinimumFractionDigits(2);
        return instance.format(val/100.0);
    }
    /**
     * Returns the linked message id of the row with this MESSAGE_ID. The input id comes back
     * unchanged when there is no such row, the linked id is 0, or the query fails.
     */
    public static long checkLinkedMsgId(long fetchMsgId) {
        String selectionArgsSQL[] = {String.valueOf(fetchMsgId)};
        Cursor cursor = null;
        long linked_msg_id = 0;
        boolean isSelfLinked = false;
        try {
            cursor = Engine.getInstance().getDatabase().query(TableType.MessageTable, null, "MESSAGE_ID =? ",
                    selectionArgsSQL, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // column 37 holds the linked message id
                linked_msg_id = cursor.getLong(37);
                if (linked_msg_id != 0) {
                    isSelfLinked = false;
                } else {
                    isSelfLinked = true;
                }

                if (!isSelfLinked) {
                    fetchMsgId = linked_msg_id;
                }
                if (Engine.loggingEnabled) {
                    logger.debug("checkLinkMsg() : Linked Msg Id is " + fetchMsgId);
                }

            }
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                logger.error("checkLinkMsg() : Exception " + e.toString());
            }
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null)
                cursor.close();
        }
        if (Engine.loggingEnabled) {
            logger.debug("checkLinkMsg() : Final Linked Msg Id " + fetchMsgId);
        }
        return fetchMsgId;
    }
    /**
     * Only the first result is kept. Once the config holds a value, it is returned for every later
     * call whatever val is, and parseCarrierInfo is not called again.
     */
    public static int getStoredIntValue(Context context,String val)
    {
        int storedInt = 0;
       String cachedIntValue=Engine.getInstance().getConfigReader().getCachedIntValue();
        // A stored value that is not a decimal integer makes Integer.valueOf throw
        // NumberFormatException to the caller.
        if (!TextUtils.isEmpty(cachedIntValue))
            storedInt = Integer.valueOf(cachedIntValue);
        else {
             storedInt = Engine.getInstance().getCarrierDataManager().parseCarrierInfo(val);
            Engine.getInstance().getConfigReader().setCachedIntValue(String.valueOf(storedInt));
        }
        return storedInt;
    }
    /**
     * activity must be a BaseActivity, since the cast throws ClassCastException otherwise.
     * Pressing OK finishes the activity only when finishActivity is true.
     */
    public static void showOutOfMemoryDialog(final Activity activity, final boolean finishActivity) {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder alert_box = ((BaseActivity) activity).createAlertBuilder();
        alert_box.create();
        alert_box.setTitle(R.string.app_name);
        alert_box.setMessage(R.string.out_of_memory_msg);
        alert_box.setPositiveButton(R.string.dialog_ok_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishActivity && activity != null) {
                            activity.finish();
                        }
                        dialog.dismiss();
                    }
                }).show();
    }
    /**
     * EXTRA_OUTPUT asks the camera app to write the full-size image to the given location.
     */
    public static Intent createImageCaptureIntent(final File saveFile) {
        final Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Environment.getExternalStorageState();
        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                getFileUri(saveFile));
        photoIntent.putExtra("return-data", true);
        return photoIntent;
    }



}
