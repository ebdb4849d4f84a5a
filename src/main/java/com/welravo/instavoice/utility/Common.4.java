package com.welravo.instavoice.utility;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.constants.CountryFlags;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers plus shared app state held in public static fields, which have no
 * synchronization.
 */
public class Common {
    public static String appLanguage;
    public static String currentLanguage;
    public static boolean enabled = true;
    public static long lastTimestamp = 0L;
    public static long cachedId = -1L;
    public static int eventCount;
    public static String selectedNumber;
    public static String audioFileName;
    public static String cachedAudioPath;
    public static String instavoiceDirPath;
    public static int displayMode;
    public static boolean isSyncEnabled;
    public static String bundleVmKey;
    public static String bundleIntlKey;
    public static String carrierName;
    public static String countryIsoCode;
    public static String cachedDisplayName;
    public static String cachedRegion;
    public static String cachedProfileImagePath;
    public static boolean isLoggedIn;
    public static long downloadStartTime;
    public static boolean isUploadInProgress;
    public static int pendingCount;
    public static String pendingNumber;
    static Pattern phonePattern;
    public static TelephonyManager telephonyManager;
    private static final Pattern ipAddressPattern;

    public interface StringCallback {
        void onResult(String result);
    }

    public static final String getGroupName(String groupImagePath) {
        if (groupImagePath == null)
            return null;
        // A null path gives null. A path without a separator gets a freshly generated default
        // name. Otherwise the name is prefixed, so "/x/abc.png" gives "grabc.jpg".
        String temp = Common.getImageNameFromPath(groupImagePath);
        if (temp == null) {
            return Common.getDefaultImageName();
        }
        return "gr" + temp;
    }


    /*To update the call record of a call.*/
    private static void updateCallStatus() {

        // A pending call record takes precedence and returns early, so the missed-call rules below
        // never override it. The roaming check comes before the mode check, so "rm_roam" wins
        // whatever the mode is. The call type and mode must be non-null here.
        if(!TextUtils.isEmpty(Engine.getInstance().getPrefs().getPendingCallRecord())){

            String callType = Engine.getInstance().getPrefs().getCallType();
            String mode = Engine.getInstance().getPrefs().getCallMode();
            String callID = Engine.getInstance().getPrefs().getCallId();
            int status = 113;
            if (callType.equalsIgnoreCase("rm_roam"))
                status = 115;
            else if (mode.equalsIgnoreCase("som") && callType.equalsIgnoreCase("rm_num"))
                status = 116;

            Engine.getInstance().getPrefs().setCallStatus(status);
            Engine.getInstance().getPrefs().setCallStatusUpdated(true);
            return;
        }

        // In this branch only a missed call sets a status. Otherwise the status is left unchanged
        // and only the updated flag is set, as in the branch above.
        boolean isMissedCall = Engine.getInstance().getPrefs().isMissedCall();
        int status = -1;
        if (isMissedCall) {
            if (Common.isZambiaMtnSim()){
                status = 119;
            } else if (Common.isOttSim())
                status = 115;
            else
                status = 113;
        }
        if (status > 0)
            Engine.getInstance().getPrefs().setCallStatus(status);
        Engine.getInstance().getPrefs().setCallStatusUpdated(true);

    }

    public static String formatDuration(int seconds) {

        // Minutes are not wrapped into hours: 125 gives "2:05" and 3725 gives "62:05".
        int minutes = seconds / 60;
        seconds = seconds % 60;

        return String.format("%d:%02d", minutes, seconds);

    }

    public static boolean launchApp(Context context, String uri) {
        if (context != null && !TextUtils.isEmpty(uri)) {
            PackageManager pm = context.getPackageManager();
            // Returns false when the package has no launch intent, and also for a null context or
            // an empty package name.
            Intent appStartIntent = pm.getLaunchIntentForPackage(uri);
            if (null != appStartIntent) {
                appStartIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(appStartIntent);
                return true;
            }
        }
        return false;
    }

    public static int getCountryCodeFromNumber(String e164Number) {
        if (TextUtils.isEmpty(e164Number)) return -1;
        // Parsing with an empty region only works for numbers in international form, which is why
        // "+" is added. For example "919876543210" becomes "+919876543210" and yields 91. Empty or
        // unparsable input returns -1.
        if (!e164Number.startsWith("+")) e164Number = "+" + e164Number;
        int countryCode = -1;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            phoneNumber = phoneUtil.parse(e164Number, "");
            countryCode = phoneNumber.getCountryCode();
        } catch (NumberParseException e) {
            e.printStackTrace();
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
        return countryCode;
    }


    public static void trackAppInstalled(Context _context) {
        Common.trackUserProperties("App Installed", new JSONObject(),_context);
        Common.markPendingFlag();
    }

    public static void trackSignIn(Context _context){
        String e164;
        e164 = Engine.getInstance().getPrefs().getLoginNumber();
        // "-1" is taken to mean there is no login number, and then nothing is tracked.
        if (e164.equals("-1")){
            return;
        }
        // The sign-in number is used as the Mixpanel distinct id.
        MixpanelHelper.getTracker().identify(e164);
        JSONObject props1 = new JSONObject();
        Common.setMixPanelSuperPropertiesPhoneNumberSignIn(_context,props1, e164);
        Common.setMixPanelVoicemailSuperProps(_context,props1);
        Common.initMixPanelPushNotification();
        Common.updateMixpanelProfile(_context,e164);
        // Sign-in super properties are sent, and the pending flag set, only when the helpers above
        // added at least one property.
        if(props1.length()>0){
            Common.sendMixPanelUserSuperProperties("Sign in", props1,_context);
            Common.markPendingFlag();
        }

    }

    public static int getFreeCreditsLimit(){
        String strFcLimtJson = "";
        strFcLimtJson = Engine.getInstance().getPrefs().getFreeCreditsLimitJson();
        if (!TextUtils.isEmpty(strFcLimtJson)) {
            try {
                JSONObject fcLimitJson = new JSONObject(strFcLimtJson);
                // An empty preference, bad JSON or a missing "limit" key all give 0.
                return fcLimitJson.getInt("limit");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static String getStoredFirstValue() {
        String[] simInfo = Common.getSimInfo();
        String storedFirstValue = CountryRepository.getInstance().getCountryCodeForIso2(simInfo[0]);
        // An empty code is turned into null, so callers only need a null check.
        if (TextUtils.isEmpty(storedFirstValue)) storedFirstValue = null;
        return storedFirstValue;
    }
    public static void autoDownloadMessages(ArrayList<MsgsRes> msgsList, Context context) {
        // Nothing is downloaded without storage permission or Wi-Fi. Messages that are skipped are
        // not queued for later.
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(),new String [] {Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            logRequiredPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }

        if (!isWifiEnabled2(context)){
            return;
        }
        ArrayList<String> imgList = new ArrayList<String>();
        MessageUtil msgUtils = Engine.getInstance().getMessageUtil();

        for (MsgsRes item : msgsList) {
            String msg = item.getMsg_content_type();
            if ("a".equalsIgnoreCase(msg)) {
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().logDebug("autoDownloadIvMsgs() : download msgContentType TYPE_AUDIO "+ item.msg_content);
                }
                String audioRes_fileName = msgUtils.getAudioFilePath(msgUtils.getAudioFileName(item.msg_id));
                // Audio is fetched only when no local file exists for the message, so calling this
                // again does not repeat downloads.
                if (audioRes_fileName == null || !new File (audioRes_fileName).exists())
                    MessageUtil.startAudioDownload(item.msg_id, item.msg_content,
                            item.msg_flow, context, true, item.media_format, false, item.type);
            } else if ("i"
                    .equalsIgnoreCase(msg)) {
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().logDebug("autoDownloadIvMsgs() : download msgContentType TYPE_IMAGE "+ item.msg_content);
                }
                String imgUrl = downloadImage(item.linked_msg_id,
                        item.msg_id, item.msg_content, true, context).url;
                if (!TextUtils.isEmpty(imgUrl)) {
                    imgList.add(imgUrl);
                }
                long msgId = item.msg_id;
                // An image message can also carry an audio URL, which is downloaded separately
                // from the image.
                String url = msgUtils.parseImageContent(item.msg_content).getAudioUrl();
                if (!TextUtils.isEmpty(url)) {
                    MessageUtil.startAudioDownload(msgId, url, null,
                            context, true, item.media_format, true, item.type);
                }
            }
        }
        // The image URLs are collected and started in one batch after the loop.
        if (imgList.size() > 0) {
            startImageDownloadNoWheel(imgList, context, true);
        }
    }

    public static ProfileBean getProfileForNumber(String _number, Context _context) {

        // The local bean is built from the number as given, while the contact lookup below uses
        // the E.164 form. Changing the order would change which form each step sees.
        ProfileBean _localBean = buildProfileBean(_number, _context);

        // When iv is 0, the rank is forced to 1.
        if(_localBean.iv==0){
            _localBean.rank=1;
        }

        _number = Common.formatE164(_context, _number);

        ProfileBean _beanInstaVoice = Engine.getInstance().getContactManager().getProfileByNumber(_number);

        if (_localBean.getDispName() == ""){
            if(_beanInstaVoice!=null && _beanInstaVoice.getDispName()!="")
                _localBean.setDispName(_beanInstaVoice.getDispName());
            else
                _localBean.setDispName(_number);
        }

        // When a contact profile is found, its formatted number and picture path always replace
        // the local ones.
        if(_beanInstaVoice!=null){
            _localBean.setDisplayFormattedNumber(_beanInstaVoice.getDisplayFormattedNumber());
            _localBean.setPicLoaclPath(_beanInstaVoice.getPicLoaclPath());
        }

        return _localBean;
    }

    public static boolean isAirplaneModeOn(Context context) {

        // The airplane-mode setting is read from Settings.System before API 17 and from
        // Settings.Global from API 17 on.
        if (android.os.Build.VERSION.SDK_INT < 17) {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) == 0 ? false : true;

        } else {
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) == 0 ? false : true;
        }
    }

    public static boolean isDeviceOnline(Context context) {
        return isNetworkAvailable2(context, true);
    }

    public static String getImageNameFromPath(String filePath) {
        if (filePath == null) {
            return null;
        }
        String fileName = null;
        int fSep = filePath.lastIndexOf(File.separator);
        if (fSep >= 0) {
            fileName = filePath.substring(fSep + 1);
            // The extension is always replaced with ".jpg", so "/a/b/photo.png" gives "photo.jpg".
            // The file name must contain a dot. A path with no separator returns null.
            fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".jpg";
        }
        return fileName;
    }


    public static int countNonPrimaryNumbers() {

        int howMany = 0;

        try {
            String _userNumbers = Engine.getInstance().getPrefs().getUserNumbersJson();
            JSONArray jsonArray = null;

            if (!TextUtils.isEmpty(_userNumbers)) {
                jsonArray = new JSONArray(_userNumbers);
            }

            // A missing or empty preference counts as zero entries. Entries without "is_primary"
            // are not counted. On a parse error, the count gathered so far is returned.
            int len = jsonArray != null ? jsonArray.length() : 0;
            for (int i = 0; i < len; i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);
                if (jobj.has("is_primary")) {
                    if (!jobj.getBoolean("is_primary")) {
                        howMany++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return howMany;
    }

    public static String extractHostAddress(String contact) {
        String hostAddr = "0.0.0.0";
        if (!TextUtils.isEmpty(contact)) {
            hostAddr = contact.substring(contact.indexOf("@") + 1, contact.indexOf(";"));
        }
        return hostAddr;
    }

    public static String md5Hash(String text) {
        try {
            // The hash is taken over the UTF-8 bytes, so the same text gives the same lowercase
            // 32-character hex string on any device. The text must not be null. Either checked
            // exception makes the method return null.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuffer stringBuffer = new StringBuffer();

            for (byte b : digest) {
                // Each byte is masked to 0..255 and then ORed with 256, so toHexString always
                // returns three digits, and substring(1, 3) drops the leading "1". For example
                // 0x0A becomes 0x10A, which gives "10a" and then "0a". A negative byte such as
                // 0xF3 becomes 243, then 499, giving "1f3" and then "f3".
                stringBuffer.append(Integer.toHexString((b & 255) | 256).substring(1, 3));
            }

            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            if (Engine.loggingEnabled) WelravoApp.getAppCore().logError("NoSuchAlgorithmException : " + e.getMessage());
            return null;
        } catch (UnsupportedEncodingException e) {
            if (Engine.loggingEnabled) WelravoApp.getAppCore().logError("UnsupportedEncodingException : " + e.getMessage());
            return null;
        }
    }

    public static boolean isValidJson(String jsonStrToProcess) {
        // Text is accepted if it parses as either a JSON object or a JSON array.
        try {
            new JSONObject(jsonStrToProcess);
        } catch (JSONException ex) {
            try {
                new JSONArray(jsonStrToProcess);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    public static void updateMixpanelProfile(Context context, String fromNum) {
        MixpanelAPI.People people = MixpanelHelper.getPeople();
        people.set("IV_Id", fromNum);
        ServerResult resp = Engine.getInstance().getUserProfileManager().getUserProfileResult();
        if (resp != null) {
            UserBean userBean = (UserBean) resp.baseBean;
            if (userBean == null) {
                return;
            }
            // Age is the difference in calendar years only, so someone whose birthday is later in
            // the year is counted one year older. A birth date of 0 is taken as unset and gives
            // age 0.
            int age=0;
            long longAge = userBean.getDate_of_birth();
            if (longAge != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(userBean.getDate_of_birth());
                int birthYear = calendar.get(Calendar.YEAR);
                int today = Calendar.getInstance().get(Calendar.YEAR);
                age = today - birthYear;
            }
            people.set("$name", userBean.getScreen_name());
            people.set("$email", userBean.getEmail());
            people.set("Age", age);
            people.set("Gender", userBean.getGender());
        }
        people.set("Free Credits Left", Common.getFreeCreditsLimit());
        // The "NOT SELECTED" value is sent once: marking the property as sent right after setting
        // it stops it from being set again.
        if(!Engine.getInstance().getPrefs().isRateAppSelected()){
            people.set("Rate App Selection", "NOT SELECTED");
            Engine.getInstance().getPrefs().markRateAppPropertySent();
        }
        Common.sendFriendCounts();
    }

    public static String getCountryCallingCode(String e164Number) {
        if (TextUtils.isEmpty(e164Number)) {
            return null;
        }
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        return String.valueOf(phoneUtil.getCountryCodeForRegion(e164Number));
    }

    public static String getNetworkName(String phNumber) {
        String networkDetails = Engine.getInstance().getPrefs().getNetworkDetails(phNumber);
        if (Engine.loggingEnabled) Log.d("UCLA","UCLA : : : : " + phNumber);
        if (networkDetails != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(networkDetails);
                if (Engine.loggingEnabled) Log.d("UCLA", "UCLA : : : : " + networkDetails + " : : : : : " + jsonObject.getString("network_name"));
                return jsonObject.getString("network_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // "Not Selected" is returned when no details are stored for the number or they have no
        // "network_name".
        return "Not Selected";
    }

    public static void trackLoggedOut(Context context) {
        Common.trackUserProperties("Logged Out",new JSONObject(),context);
        Common.markPendingFlag();
    }

    public static boolean isValidEmail(String email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void sendAutoFetchedEmail() {
        try {
            String autoEmail = getAccountEmail();
            if (TextUtils.isEmpty(autoEmail))
                return;
            UserBean profile = null;
            String email = null;
            boolean isChanged = false;
            ServerResult res = Engine.getInstance().getUserProfileManager().getUserProfileResult();
            if (res != null) {
                profile = (UserBean) res.baseBean;
                if (profile == null) {
                    return;
                }
                email = profile.getEmail();
                String vMailString = Engine.getInstance().getPrefs().getVoicemailSettings();
                boolean acEmailDidntSet = false;
                // The auto email goes into the voicemail settings only when they are missing or
                // their "email" is empty. Settings that exist without an "email" key are left
                // unchanged.
                if (!TextUtils.isEmpty(vMailString)) {
                    JSONObject vMailJson = new JSONObject(vMailString);
                    if (vMailJson.has("email")) {
                        if (TextUtils.isEmpty(vMailJson.getString("email"))) {
                            acEmailDidntSet = true;
                        }
                    }
                } else {
                    acEmailDidntSet = true;
                }
                if (acEmailDidntSet) {
                    isChanged = true;
                    JSONObject vMailJson = new JSONObject();
                    vMailJson.put("email", autoEmail);
                    vMailJson.put("mc_enabled", false);
                    vMailJson.put("vsms_enabled", false);
                    // A failure to read the location only drops lat and lng; it does not abort the
                    // voicemail update.
                    try {
                        Location kLoc = Engine.getInstance().getPrefs().getLastLocation();
                        vMailJson.put("lat", kLoc.getLatitude());
                        vMailJson.put("lng", kLoc.getLongitude());
                    } catch (Exception ex) {
                        if (Engine.loggingEnabled)
                            WelravoApp.getAppCore().logError("Exception while fetching location " + ex.toString());
                    }

                    vMailJson.put("time_zone", Engine.getInstance().getPrefs().getTimeZone());
                    profile.setVoicemail(vMailJson.toString());
                    profile.setVoicemail_auto(true);
                    Engine.getInstance().getPrefs().setVoicemailSettings(vMailJson.toString());
                    Engine.getInstance().getPrefs().setVoicemailSettingsChanged(true);
                }
            }
            // The profile email is filled only when it is empty, so an email the user already set
            // is kept.
            if (profile != null && TextUtils.isEmpty(email)) {
                profile.setEmail(autoEmail);
                isChanged = true;
            }
            // The profile is sent and saved once, and only when one of the two fields above
            // changed. With no profile result, nothing is saved.
            if (isChanged) {
                Engine.getInstance().getUserProfileManager().updateProfile(profile, true);
                Engine.getInstance().getUserProfileManager().saveProfile(profile);
            }
        } catch (JSONException ex) {
            if (Engine.loggingEnabled)
                WelravoApp.getAppCore().logError("Exception in sendAutoFetchedEmailToServer ----> " + ex.toString());
        }
    }

    public static String getInitialLetter(String sddName) {
        if (sddName == null || sddName.length() == 0)
            return "";

        String startLetter = sddName.substring(0, 1);
        if (startLetter.equals("+")) {
            if (sddName.length() >= 2) {
                CharSequence inLetterSubString = sddName.subSequence(1, 2);
                startLetter = (String) inLetterSubString;
            }
        }
        // A leading "+" is skipped, so "+91..." gives "9" and a lone "+" stays "+". Letters are
        // uppercased and digits are returned unchanged.
        return !TextUtils.isDigitsOnly(startLetter) ? startLetter.toUpperCase() : startLetter;
    }

    public static boolean hasInstaVoiceAccount(String userNumber, Context context) {
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(),new String [] {Manifest.permission.GET_ACCOUNTS})) {
            logRequiredPermissions(Manifest.permission.GET_ACCOUNTS);
            return false;
        }

        AccountManager am = AccountManager.get(context);
        // Only an account of type "com.welravo.sync" named exactly "InstaVoice" counts. Without
        // GET_ACCOUNTS this returns false.
        Account[] accounts = am.getAccountsByType("com.welravo.sync");
        for (Account account : accounts) {
            if (account.name.equals("InstaVoice")) {
                return true;
            }
        }
        return false;
    }

    public static String getAppVersionName(String packageName) {
        String version = "";
        try {
            PackageInfo pInfo = WelravoApp.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            // The version stays "" when the package is not found.
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /*
     * gets the current device phone number
     */
    public static String getPhoneNumber(Context context) {

        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(),new String [] {Manifest.permission.READ_PHONE_STATE})) {
            logRequiredPermissions(Manifest.permission.READ_PHONE_STATE);
            return null;
        }

        TelephonyManager mTelephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        // An unreported line number gives "" rather than null. Null is returned only when
        // READ_PHONE_STATE is missing.
        return ((!TextUtils.isEmpty(mTelephonyManager.getLine1Number()))
                ? mTelephonyManager.getLine1Number() : "");
    }

    public static String getPhoneTypeName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        switch (telephonyManager.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.PHONE_TYPE_SIP:
                return "SIP";
            // PHONE_TYPE_NONE and any unknown type both return null.
            case TelephonyManager.PHONE_TYPE_NONE:
            default:
                return null;
        }
    }

    public static void sendSelectedContacts() {

        ArrayList<String> defaultCountryCodes = getCountryCodes();
        ServiceRequest whatToSend = new ServiceRequest();

        // Only one of countryCodes and countryCode is set. Several codes are sent as a list, a
        // single code as one value, and no codes fall back to the stored country ISO.
        if (defaultCountryCodes.size() > 1)
            whatToSend.countryCodes = defaultCountryCodes;
        else {
            String cntryCode = defaultCountryCodes.size() > 0 ?
                    defaultCountryCodes.get(0) :
                    Engine.getInstance().getPrefs().getCountryIso();
            whatToSend.countryCode = cntryCode;
        }
        Engine.getInstance().addEvent(1, 138, whatToSend);
    }

    public static final String getDefaultImageName() {
        // A new name is generated on every call, so callers must keep the result if they need the
        // same name again.
        return Common.generateUuid() + ".jpg";
    }

    public static void sendMixPanelBaseData(Context context) {

        try {
            Cursor c;
            c = Engine.getInstance().getDatabase()
                    .rawQuery("select count(*) from MessageTable where msg_type='vsms' and msg_flow='r'", null);
            if (c != null) {
                if (c.moveToFirst())
                    Engine.getInstance().directoryHelper.vsmsCount = c.getInt(0);
                c.close();
            }
            c = Engine.getInstance().getDatabase()
                    .rawQuery("select count(*) from MessageTable where msg_type='mc' and msg_flow='r'", null);
            if (c != null) {
                if (c.moveToFirst())
                    Engine.getInstance().directoryHelper.mcCount = c.getInt(0);
                c.close();
            }
            // The counts are read first because each date query only runs when its count is above
            // zero. With no received messages of a type, the date stays "NEVER".
            String str = "NEVER";
            if (Engine.getInstance().directoryHelper.vsmsCount > 0) {
                c = Engine.getInstance().getDatabase()
                        .rawQuery("select max(message_dt) from MessageTable where msg_type='vsms' and msg_flow='r' ", null);
                if (c != null) {
                    if (c.moveToFirst())
                        str = formatUtcDateTime(c.getLong(0));

                    c.close();
                }
            }
            Engine.getInstance().directoryHelper.lastVsmsDate = str;
            String mc_Date = "NEVER";
            if (Engine.getInstance().directoryHelper.mcCount > 0) {
                c = Engine.getInstance().getDatabase()
                        .rawQuery("select max(message_dt) from MessageTable where msg_type='mc' and msg_flow='r' ", null);
                if (c != null) {
                    if (c.moveToFirst()) mc_Date = formatUtcDateTime(c.getLong(0));
                    c.close();
                }
            }
            Engine.getInstance().directoryHelper.lastMcDate = mc_Date;


            // The last-sent query has no count guard and runs every time.
            String _date = "NEVER";
            c = Engine.getInstance().getDatabase()
                    .rawQuery("select max(message_dt) from MessageTable where msg_flow='s'", null);

            if (c != null) {
                if (c.moveToFirst()) _date = formatUtcDateTime(c.getLong(0));
                c.close();
            }

            Engine.getInstance().directoryHelper.lastSentDate = _date;

            // The super properties are sent only after every directoryHelper field has been
            // refreshed. Any exception skips the send and is only logged.
            Common.sendMessageSuperProperties(context);
            Common.markPendingFlag();
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().logError("Exception in sendDataToMixPanel : " + e.toString());
            }
        }
    }

    public static boolean isZambiaMtnSim(){
        String stored_country_code = Engine.getInstance().getPrefs().getCountryIso();
        String countryCode = Engine.getInstance().getPrefs().getCountryPhoneCode();
        String mtnNmuber = Engine.getInstance().getPrefs().getPhoneNumber();
        Common.stripLeadingDigit(mtnNmuber);
        // The country code is replaced by a space and then trimmed, so the local part can be
        // checked for the "96" and "76" prefixes. For example, with code "12", "12961234" leaves
        // "961234", which matches "96".
        String mtnNumberShort=mtnNmuber.replace(countryCode, " ");
        mtnNumberShort=mtnNumberShort.trim();

        if (!TextUtils.isEmpty(stored_country_code)){
            // Both conditions are needed: the stored ISO must be "zmb", ignoring case, and the
            // local part must have one of the two prefixes.
            if (stored_country_code.equalsIgnoreCase("zmb")&&(mtnNumberShort.startsWith("96")||mtnNumberShort.startsWith("76"))){
                if (Engine.loggingEnabled) {
                    Log.e("isMTNZambiaNum", "true 1 " + stored_country_code);
                }
                return true;
            }
        }
        if (Engine.loggingEnabled) {
            Log.e("isOttSim", "false "+stored_country_code);
        }
        return false;
    }

    public static File getMediaDirectory(Context context) {

        // Without storage permission this returns null, so callers must check for null.
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String [] {Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            logRequiredPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return null;
        }

        File dir;
        if (isStorageMounted()) {
            Log.v("tag","---------dir-------");
            File mediaStorageDir;
            // Above Q, files go under the public Documents directory; up to Q they go under the
            // storage root. Storage that is not mounted falls back to the app cache directory.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            } else {
                mediaStorageDir = Environment.getExternalStorageDirectory();
            }
            dir = new File(mediaStorageDir, instavoiceDirPath);
            Log.v("tag","---------dir-------11"+dir);
        }

        else {
            dir = new File(context.getCacheDir(), instavoiceDirPath);
            Log.v("tag","---------dir-------cache"+dir);
        }

        if (!(dir.exists()))
            dir.mkdirs();

        // Deleting ".nomedia" lets the media scanner index the files in this directory.
        File filenomedia = new File(dir, ".nomedia");

        if (filenomedia.exists())
            filenomedia.delete();

        return (dir);
    }

    public static int getIntValueForKey(String key) {
        Integer i_value = 0;
        // The key must be present in flagsByCode, because the result is unboxed to an int.
        i_value = CountryFlags.flagsByCode.get(key);
        return i_value;
    }

    public interface DialogCallback {
        void onPositiveClick(android.content.DialogInterface dialog, int which);
        void onNegativeClick(android.content.DialogInterface dialog, int which);
        void onDismiss(android.content.DialogInterface dialog);
        void onShow(android.content.DialogInterface dialog);
    }
}
