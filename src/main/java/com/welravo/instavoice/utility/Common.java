package com.welravo.instavoice.utility;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import app.logging.FileLogger;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.CarrierHelper;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.SettingsModel;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.SupportContactBean;
import com.welravo.instavoice.constants.SessionStats;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.session.SessionHolder;
import com.welravo.instavoice.settings.model.PhoneNumberItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {
    private static int animationDuration = 300;
    private static Random random = new Random();

    public static boolean isUploadInProgress = false;
    public static long downloadStartTime = 0;

    public static String pendingText;
    public static String pendingNumber;
    public static boolean isEnabled = true;
    public static long totalDuration = 0;
    public static int pendingCount = 0;
    private static FileLogger logger = new FileLogger();
    public static ArrayList<String> selectedIds = new ArrayList<>();
    public static ArrayList<Long> selectedMsgIds = new ArrayList<>();
    public static ArrayList<Long> pendingMsgIds = new ArrayList<>();
    public static long selectedId = -1L;
    private static ArrayList<BaseBean> beanList = new ArrayList<>();
    public static int selectedPosition = -1;
    public static int pageIndex = 0;
    public static String appTrackerDataKey = "app_tracker_data";
    public static String utmTermDataKey = "utm_term_data";
    public static String utmCountryDataKey = "utm_country_data";
    public static String utmFeatureDataKey = "utm_feature_data";
    public static String utmCarrierDataKey = "utm_carrier_data";
    public static String mixpanelVsmsCountSentKey = "IS_MIXPANEL_VSMS_COUNT_SENT";
    public static int retryLimit = 5;
    public static boolean inProgress = false;
    public static String rmIntlKey = "rm_intl";
    public static String rmHomeKey = "rm_home";
    public static String rmVmKey = "rm_vm";
    public static String twHandleKey = "tw_handle";
    public static String bundleIntlKey = "bundle_intl";
    public static String bundleHomeKey = "bundle_home";
    public static String bundleVmKey = "bundle_vm";
    public static boolean refreshPending = false;
    public static String downloadDirPath = "Downloads" + File.separator + "instavoice";
    public static Boolean trueValue = new Boolean(true);
    public static Boolean falseValue = new Boolean(false);
    public static String leadingZerosRegex = "^0+(?!$)";
    public static String currentText = "";
    public static String tempCropPictureName = "user_temp_picture_crop.jpg";
    public static long lastTimestamp = 0L;
    public static int retryCount = 0;
    public static boolean isActive = false;
    public static int selectedIndex = -1;
    public static String firstVisiblePositionKey = "fistVisiablePosition";
    // Matches digit groups that look like phone numbers
    static Pattern phoneNumberPattern = Pattern.compile("([\\+(]?(\\d){2,}[)]?[- \\.]?(\\d){2,}[- \\.]?(\\d){2,}[- \\.]?(\\d){2,}[- \\.]?(\\d){2,})|([\\+(]?(\\d){2,}[)]?[- \\.]?(\\d){2,}[- \\.]?(\\d){2,}[- \\.]?(\\d){2,})|([\\+(]?(\\d){2,}[)]?[- \\.]?(\\d){2,}[- \\.]?(\\d){2,})");
    public static TelephonyManager telephonyManager = null;
    public static SessionHolder sessionHolder = null;
    private static BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    // Matches IPv4 addresses
    private static final Pattern ipAddressPattern = Pattern.compile("(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)");
    public static com.bumptech.glide.request.e_2 glideRequestOptions = null;

    static {
        new ArrayList<>();
        logger.setTag("common");
    }

    public interface DialogCallback {
        void onPositiveClick(DialogInterface dialog, int which);
        void onNegativeClick(DialogInterface dialog, int which);
        void onDismiss(DialogInterface dialog);
        void onShow(DialogInterface dialog);
    }

    public static boolean isStorageMounted() {
        // Without read permission this reports false whatever the real storage state is.
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            logRequiredPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            return false;
        }
        String storageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(storageState);
    }

    public static boolean isObdEnabled(String phoneNumber) {
        SettingsModel settingsModel = Engine.getInstance().getSettingsModel();
        boolean obdFlagEnabled = false;

        if (!TextUtils.isEmpty(phoneNumber)) {
            CarrierResp carrierResp = settingsModel.loadCarrier(phoneNumber);
            String ussdString = carrierResp != null ? carrierResp.getUssd_string() : null;
            // Only carriers with a USSD string are asked for the flag. Any exception, a null value
            // or any text other than "true" (case ignored) counts as disabled.
            if (!TextUtils.isEmpty(ussdString)) {
                try {
                    CarrierHelper carrierHelper = new CarrierHelper();
                    String obdFlag = carrierHelper.getUssdValue(carrierResp, "voip_obd", WelravoApp.getAppContext(), false, phoneNumber);
                    Log.v("tag", "obd_flag" + obdFlag);
                    obdFlagEnabled = Boolean.parseBoolean(obdFlag);
                } catch (Exception e) {
                    // treated as disabled
                }
            }
        }
        return obdFlagEnabled;
    }

    private static Phonenumber.PhoneNumber parsePhoneNumber(String phoneNumber) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            String formattedNumber = addPlusPrefix(phoneNumber);
            // Parses twice. The first parse, with an empty region, reads the country code from the
            // "+" prefix. The second parse uses that code's region, so national rules apply.
            // Returns null on any failure.
            return phoneUtil.parse(formattedNumber, phoneUtil.getRegionCodeForCountryCode(phoneUtil.parse(formattedNumber, "").getCountryCode()));
        } catch (com.google.i18n.phonenumbers.NumberParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void storePhoneInfo(Context context) {
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_PHONE_STATE})) {
            logRequiredPermissions(Manifest.permission.READ_PHONE_STATE);
            return;
        }
        Engine engine = Engine.getInstance();

        String userNumber = engine.getConfiguration().getStoredPhoneNumber();
        // Runs only when no number is stored yet. Once it is stored, the ISD code, country,
        // minimum length and carrier code are not derived again.
        if ((userNumber == null) || (userNumber.length() == 0)) {
            final TelephonyManager telMgr =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            userNumber = engine.getConfiguration().getLine1Number(telMgr);
            if (userNumber != null && !TextUtils.isEmpty(userNumber)) {

                engine.getConfiguration().setStoredPhoneNumber(userNumber);

                CountryRepository countryRepository = engine.getCountryRepository();
                String isdCode = countryRepository.getIsdCodeForIso(userNumber);
                String countryCodeForIso2 = countryRepository.getCountryCodeForIso2(userNumber);
                engine.getConfiguration().setStoredIsdCode(isdCode);
                engine.getConfiguration().setStoredCountryIso(countryCodeForIso2);

                int tmpCarrierCode = getStoredIntValue(context, isdCode);
                int minPhoneNumberLenght = countryRepository.getMinPhoneNumberLength(userNumber);
                engine.getConfiguration().setStoredMinLength(Integer.toString(minPhoneNumberLenght));
                engine.getConfiguration().setStoredCarrierCode(Integer.toString(tmpCarrierCode));
            }
        }

    }

    public static Boolean isSpeakerDisabled() {
        Boolean speakerDisabledFlag =
                Engine.getInstance().getConfiguration().getSpeakerDisabledFlag();
        // True only when the stored flag is non-null and false. A null flag gives false.
        if (speakerDisabledFlag != null && speakerDisabledFlag == false)
            return true;
        else
            return false;
    }

    public static String INSTAVOICE_DIR_PATH =
            "examplecorp" + File.separator + "instavoice";
    private static final Pattern linkPattern;

    static {

        linkPattern = Pattern.compile("(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
                + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
                + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    }

    public static String createThumbnailName(String fileName) {

        String name = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
        String extension = "";
        if (Engine.loggingEnabled) {
            logger.debug("createThumbnail() : imageName for thumbnail " + name);
        }
        int end;
        // The name must contain a dot, or an underscore on the images path. Otherwise end is -1
        // and substring(0, -1) throws StringIndexOutOfBoundsException. Example: "/x/photo.jpg"
        // gives "photo_th.jpg". Under the images path, "abc_123" from another user gives
        // "abc_th_123".
        if (fileName.contains("examplecorp" + File.separator + "reachme" + File.separator + "InstaVoice Images")
                && name.contains("_") && !name.contains(Engine.getInstance().getConfiguration().getLoginId())) {
            end = name.lastIndexOf("_");
            extension = "_";
        } else {
            end = name.lastIndexOf(".");
            extension = ".";
        }
        extension += name.substring(end + 1);
        name = name.substring(0, end);
        name += "_th" + extension;
        return name;
    }

    public static void sendMessageSuperProperties(Context context) {
        JSONObject messageSuper = new JSONObject();

        try {
            JSONObject props = MixpanelHelper.getInstance().getSuperProperties();
            String lastVMRecvdon= "NEVER";
            String lastMissedCallRecvdon= "NEVER";
            String lastMsgSentOn= "NEVER";
            String lastNotesSentOn= "NEVER";
            String lastVoboloSentOn= "NEVER";
            if (props != null) {
                if(props.has("Last VoiceMail Received On")){
                    lastVMRecvdon=props.getString("Last VoiceMail Received On");
                }
                if(props.has("Last Missed Call Received On")){
                    lastMissedCallRecvdon=props.getString("Last Missed Call Received On");
                }
                if(props.has("Last Message Sent On")){
                    lastMsgSentOn=props.getString("Last Message Sent On");
                }
                if(props.has("Last Notes Sent On")){
                    lastNotesSentOn=props.getString("Last Notes Sent On");
                }
                if(props.has("Last Vobolo Sent On")){
                    lastVoboloSentOn=props.getString("Last Vobolo Sent On");
                }
            }
            SessionStats sessionStats=Engine.getInstance().directoryHelper;

            com.mixpanel.android.mpmetrics.g_2.f_2 people = MixpanelHelper.getPeopleProfile();

            // Order of precedence: "NEVER", then the stored super property, then a non-empty value
            // from the current session.
            if (!TextUtils.isEmpty(sessionStats.lastVoiceMailReceivedOn)) {
                lastVMRecvdon=sessionStats.lastVoiceMailReceivedOn;
            }


            if (!TextUtils.isEmpty(sessionStats.lastMissedCallReceivedOn)) {
                lastMissedCallRecvdon=sessionStats.lastMissedCallReceivedOn;
            }

            if (!TextUtils.isEmpty(sessionStats.lastMessageSentOn)) {
                lastMsgSentOn=sessionStats.lastMessageSentOn;
            }

            if (!TextUtils.isEmpty(sessionStats.lastNotesSentOn)) {
                lastNotesSentOn=sessionStats.lastNotesSentOn;
            }

            if (!TextUtils.isEmpty(sessionStats.lastVoboloSentOn)) {
                lastVoboloSentOn=sessionStats.lastVoboloSentOn;
            }

            messageSuper.put("Last VoiceMail Received On", lastVMRecvdon);
            messageSuper.put("Last Missed Call Received On", lastMissedCallRecvdon);
            messageSuper.put("Last Message Sent On", lastMsgSentOn);
            messageSuper.put("Last Notes Sent On", lastNotesSentOn);
            messageSuper.put("Last Vobolo Sent On", lastVoboloSentOn);


            // Only ever set to true here. A session with no voicemail or missed calls leaves any
            // earlier value as it is.
            if(sessionStats.voiceMailReceivedCount > 0 || sessionStats.missedCallsReceivedCount > 0){
                messageSuper.put("VoiceMail Activated", true);
                people.a("VoiceMail Activated", Boolean.valueOf(true));
            }

            int secondaryNumberCount = countNonPrimaryNumbers();
            messageSuper.put("Secondary Phone Number Count", secondaryNumberCount);



            boolean speakerStrStatus= true;
            // Reported as true only when speaker mode is 0.
            if(Engine.getInstance().getConfiguration().getSpeakerMode() != 0 ){
                speakerStrStatus=false;
            }

            messageSuper.put("Speaker Mode Status", speakerStrStatus);

            if(messageSuper.length()>0) {

                HashMap vmData = new HashMap<>();
                vmData.put("VoiceMail Received Count", sessionStats.voiceMailReceivedCount);
                vmData.put("Missed Calls Received Count", sessionStats.missedCallsReceivedCount);
                people.a(vmData);

                people.a("Voice Mail Listened", sessionStats.voiceMailListened);
                people.a("Last VoiceMail Received On", lastVMRecvdon);
                people.a("Last Missed Call Received On", lastMissedCallRecvdon);
                people.a("Last Message Sent On", lastMsgSentOn);
                people.a("Last Notes Sent On", lastNotesSentOn);
                people.a("Last Vobolo Sent On", lastVoboloSentOn);
                people.a("Speaker Mode Status", Boolean.valueOf(speakerStrStatus));
                people.a("Secondary Phone Number Count", Integer.valueOf(secondaryNumberCount));

                // The bind argument arrays must match the placeholders in order: three here, four
                // for the missed call query.
                people.a("Unread VoiceMail Count", Integer.valueOf(queryFirstInt("SELECT count(*) FROM MessageTable WHERE MSG_TYPE= ? and MSG_FLOW=? and MSG_READ_CNT=?", MessageUtil.voipDebitTypes)));
                people.a("Unread Missed Call Count", Integer.valueOf(queryFirstInt("SELECT count(*) FROM MessageTable WHERE MSG_TYPE= ? and MSG_SUBTYPE=? and MSG_FLOW=? and MSG_READ_CNT=?", MessageUtil.mcDebitTypes)));
                people.a("Unread IV Data message count", Integer.valueOf(queryFirstInt("SELECT count(*) FROM MessageTable WHERE MSG_TYPE= ? and MSG_FLOW=? and MSG_READ_CNT=?", MessageUtil.ivDebitTypes)));

                sendMixPanelUserSuperProperties("Message", messageSuper, context);
            }


        } catch (Exception exception) {
            if (Engine.loggingEnabled) {
               WelravoApp.getAppCore().debug("Exception in setOtherMixPanelEventsForMessage Super Props " + exception.toString());
            }

            exception.printStackTrace();
        }
    }

    public static void sendMessageEventProperties(Context context) {
        // Super properties are sent first, while sessionStats still holds this session's values.
        // The reset below clears them.
        sendMessageSuperProperties(context);
        JSONObject messageEvent = new JSONObject();

        try {

            SessionStats sessionStats=Engine.getInstance().directoryHelper;
            messageEvent.put("Hands Free Mode",sessionStats.handsFreeMode);
            messageEvent.put("Voice Mail Listened",sessionStats.voiceMailListened);
            messageEvent.put("Voice Message Sent Count",sessionStats.voiceMessageSentCount);
            messageEvent.put("Text Message Sent Count",sessionStats.textMessageSentCount);
            messageEvent.put("Image Message Sent Count",sessionStats.imageMessageSentCount);
            messageEvent.put("Notes Sent Count",sessionStats.notesSentCount);
            messageEvent.put("Vobolo Sent Count",sessionStats.voboloSentCount);
            messageEvent.put("Speaker Toggle Count",sessionStats.speakerToggleCount);
            messageEvent.put("Search Count",sessionStats.searchCount);
            messageEvent.put("User Profile Click",sessionStats.userProfileClickCount);

            messageEvent.put("Screen Visited Sequence",sessionStats.screenVisitedSequence);

            messageEvent.put("VoiceMail Received Count", sessionStats.voiceMailReceivedCount);
            messageEvent.put("VoiceMail Received Count", sessionStats.voiceMailReceivedCount);
            messageEvent.put("Missed Calls Received Count", sessionStats.missedCallsReceivedCount);

            messageEvent.put("Voicemail Transcription requested", sessionStats.transcriptionRequestedCount);
            messageEvent.put("Voicemail Transcription received", sessionStats.transcriptionReceivedCount);

            if(sessionStats.sessionStartTime>0) {
                // Elapsed time is in whole seconds. Example: 90500 ms gives 90. Skipped when no
                // start time was recorded.
                messageEvent.put("Session Time", formatDuration((System.currentTimeMillis() - sessionStats.sessionStartTime) / 1000));
            }

            if(messageEvent.length()>0) {
              trackUserProperties("Message",messageEvent,context);
            }
            // Reset runs only when everything above succeeded. After an exception, the counters
            // carry into the next session.
            sessionStats.reset();

        } catch (Exception exception) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().debug("Exception in setOtherMixPanelEventsForMessage Event Props " + exception.toString());
            }

            exception.printStackTrace();
        }
    }

    public static boolean isAudioMimeType(String mimeString) {
        // A prefix check only; "audio/mpeg" and "AUDIO/x" both match.
        return (!TextUtils.isEmpty(mimeString)
                && mimeString.toLowerCase().startsWith("audio"));
    }

    public static boolean[] getVoicemailSupportFlags() {
        Engine engine = Engine.getInstance();
        String vmJson = engine.getConfiguration().getVoiceMailsInfo();
        boolean[] vmSupport = new boolean[]{ false, false };
        if (!TextUtils.isEmpty(vmJson)) {
            try {
                JSONObject jsonObject = new JSONObject(vmJson);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject jsonObject1 = jsonObject.getJSONObject(key);
                    // Each flag is ORed across all entries. Once a flag is true, later entries are
                    // not read for that key. A missing key while the flag is still false throws,
                    // which ends the loop with the flags found so far. Example: entries
                    // {enabled:false, country:true} then {enabled:true, country:false} give [true,
                    // true].
                    if (!vmSupport[0]){
                        vmSupport[0] = jsonObject1.getBoolean("enabled");
                    }
                    if (!vmSupport[1]) {
                        vmSupport[1] = jsonObject1.getBoolean("country_voicemail_support");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return vmSupport;
    }


    public static long getAvailableStorageMb() {

        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            logRequiredPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            // -1 means unknown; callers must not read it as free space.
            return -1;
        }
        long availableSpaceInMB = -1;

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

        // The long variants exist only from API 18. The int variants can overflow on large
        // volumes. Example: 4096-byte blocks × 262144 blocks = 1073741824 bytes = 1024 MB. Integer
        // division rounds down.
        if (Build.VERSION.SDK_INT < 18) {
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            availableSpaceInMB = (blockSize * availableBlocks) / (1024L * 1024L);
        } else {

            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            availableSpaceInMB = (blockSize * availableBlocks) / (1024L * 1024L);
        }
        return availableSpaceInMB;
    }

    public static Intent createImagePickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        return intent;

    }

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MMM-dd HH:mm:ss");


    public static boolean deleteFileByName(String fileName) {
        File targetFileDestination;
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            logRequiredPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            return false;
        }
        targetFileDestination = new File(getMessageFile(fileName), fileName);
        return isFileReadable(targetFileDestination);
    }

    public static boolean isImageFile(String filePath) {
        boolean isImageFile = false;

        if (filePath == null) {
            return false;
        }

        // Lower-cased first, so ".JPG" matches. Only jpg, jpeg and png count; null gives false.
        filePath = filePath.toLowerCase();

        if (filePath.endsWith(".jpg") || filePath.endsWith(".jpeg")
                || filePath.endsWith(".png")) {

            isImageFile = true;
        }

        return isImageFile;
    }

    public static PhoneNumberItem defaultPhoneNumber = null;

    public static void clearSelectedPhoneNumber() {
        if (defaultPhoneNumber == null)
            return;

        defaultPhoneNumber = null;
    }

    public static boolean isValidPhoneNumber2(String fullNumber) {

        Phonenumber.PhoneNumber phoneNum = null;
        PhoneNumberUtil phoneUtil;
        final String LOCAL = "";

        final String PLUS = "+";

        String num = fullNumber;

        // A "+" is prepended so that parsing with an empty region can take the country code from
        // the number. A null input throws NullPointerException here.
        if(!num.startsWith(PLUS))
            num=PLUS+num;

        int cc = getCountryCodeFromNumber(num);
        if (cc == -1) {
            return false;
        }

        phoneUtil = PhoneNumberUtil.getInstance();
        try {
            phoneNum = phoneUtil.parse(num, LOCAL);
        } catch (com.google.i18n.phonenumbers.NumberParseException e) {

            e.printStackTrace();
            return false;
        }

        // Only a length-based possibility check against the country's rules; the number is not
        // tested against assigned ranges.
        return phoneUtil.isPossibleNumber(phoneNum);
    }


    public static void markPendingFlag() {
        // Only set when the debug flag is off; nothing here ever clears it.
        if(!ConfigurationReader.debugFlag){
            isUploadInProgress = true;
        }

    }

    // Maps the voicemail screen status and onboarding state to the HLR screen mode
    public static void updateCarrierMode() {
        final Engine engine = Engine.getInstance();
        int screenStatus = Engine.getInstance()
                .getConfiguration().getVoicemailScreenStatus();
        // 100 is the default. Statuses 0, 4 and 5 keep 100 unless voicemail is onboarded.
        int ssm = 100;
        switch (screenStatus) {
            case 6:
                ssm = 101;
                break;
            case 7:
                ssm = 102;
                break;
            case 10:
                ssm = 100;
                break;
            case 0:
            case 4:
            case 5:
                if (engine.getConfiguration().isVoicemailOnboard()) {
                    ssm = 102;
                }
                break;
            default:
                // Any other status of 6 or more (8, 9, 11 and up) gives 102. Any other status
                // below 6 (1, 2, 3 or negative) gives 102 only when onboarded, else it stays 100.
                if (screenStatus >= 6 || engine.getConfiguration().isVoicemailOnboard()) {
                    ssm = 102;
                }
        }
        engine.getConfiguration().setHlrScreenMode(ssm);
    }

    public static void sendFriendCounts() {
        Cursor friendsCount = Engine.getInstance().getDatabase().rawQuery("SELECT COUNT(*) FROM ContactTable where CONTACT_DATA_TYPE != 'g'", null);
        com.mixpanel.android.mpmetrics.g_2.f_2 people = MixpanelHelper.getPeopleProfile();
        int count = 0;
        if (friendsCount != null) {
            // COUNT(*) yields one row; the loop keeps the last value read. "Total Friends Count"
            // is sent only when the query returned a cursor, but the IV count below is always
            // sent.
            while (friendsCount.moveToNext())
                count = friendsCount.getInt(0);
            friendsCount.close();
            people.a("Total Friends Count", Integer.valueOf(count));
        }

        int countIV = Engine.getInstance().getConfiguration().parseIdSet(Engine.getInstance().getConfiguration().getIdentifiedIvUsers()).size();
        people.a("Total IV Friends Count", Integer.valueOf(countIV));
    }

    public static boolean isVirtualContact(String contact_id) {
        if (TextUtils.isEmpty(contact_id))
            return false;
        boolean vContact = false;

        Engine engine = Engine.getInstance();
        String contactList = engine.getConfiguration().getUserContacts();
        if (TextUtils.isEmpty(contactList)) {
            return false;
        }

        JSONArray readArray = null;

        try {
            readArray = new JSONArray(contactList);
            // Only the first entry with a matching id counts. A missing "is_virtual" key, or a
            // JSON error, gives false.
            for (int i = 0; i < readArray.length(); i++) {
                JSONObject readJsonObject = (JSONObject) readArray
                        .get(i);
                String id = readJsonObject.getString("contact_id");
                if (contact_id.equals(id)) {
                    if (readJsonObject.has("is_virtual")) {
                        vContact = readJsonObject.getBoolean("is_virtual");
                    }
                    break;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return vContact;
    }


    public static final String[] sectionLetters = new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public static ArrayList<SupportContactBean> parseSupportContacts(String responseString) {
        // Empty input gives null, not an empty list.
        if (TextUtils.isEmpty(responseString)) {
            return null;
        }
        ArrayList<SupportContactBean> contacts = null;
        ConfigurationReader configurationReader = Engine.getInstance().getConfiguration();
        Set<String> ivSupportedIDList = configurationReader.getDefaultHiddenIds();
        contacts = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(responseString);

            for (int count = 0; count < jsonArray.length(); count++) {
                JSONObject jsonObject = jsonArray.getJSONObject(count);
                String category = null, categoryID = null;
                try {
                    category = jsonObject.getString("support_catg");
                    categoryID = jsonObject.getString("support_catg_id");
                } catch (Exception e) {
                    // When the support keys are absent, the feedback keys are used instead. If
                    // those are also absent, parsing stops and the list built so far is returned.
                    categoryID = jsonObject.getString("feedback_catg_id");
                    category = jsonObject.getString("feedback_catg");
                }

                String user_id = jsonObject.getString("iv_user_id");
                String phone_no = jsonObject.getString("phone");
                String photo_url = jsonObject.getString("profile_pic_uri");
                if (category == null || categoryID == null || user_id == null)
                    return null;
                // With no stored default ids, a new set is started, so only ids from this response
                // are saved.
                if (ivSupportedIDList == null) {
                    ivSupportedIDList = new HashSet<String>() {
                        @Override
                        public boolean add(String object) {
                            return super.add(object);
                        }
                    };
                }
                ivSupportedIDList.add(user_id);
                SupportContactBean supportContact = new SupportContactBean();
                supportContact.setSupportCategory(category);
                supportContact.setContactType("ivuser");
                supportContact.setPhone(phone_no);
                supportContact.setContactId(user_id);
                supportContact.setSupportCatID(categoryID);
                supportContact.setPhoto_url(photo_url);
                contacts.add(supportContact);

            }
            // Reached only when the whole array parsed. After an exception, the support ids are
            // not saved, even for entries already added to contacts.
            if (ivSupportedIDList != null)
                configurationReader.setSupportIvIds(ivSupportedIDList);
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("parseIvSupportedIdList() : Exception : " + e);
            }
            e.printStackTrace();
        }
        return contacts;
    }

    public static ArrayList<ContactIdList> parseSenderIdContacts(String responseString) {

        ArrayList<ContactIdList> contactList = null;
        if (TextUtils.isEmpty(responseString))
            return contactList;

        contactList = new ArrayList<>();
        try {
            JSONArray contactArray = new JSONArray(responseString);
            for (int i = 0; i < contactArray.length(); i++) {
                JSONObject jsonObject = contactArray.getJSONObject(i);
                ContactIdList contactId = new ContactIdList();
                String type = jsonObject.getString("type");
                String contact = jsonObject.getString("contact");
                contactId.setType(type);
                contactId.setContact(contact);
                contactList.add(contactId);
            }
        } catch (JSONException e) {
            WelravoApp.getAppCore().error("parseSenderIdContactList() : Exception : " + e);
        }
        return contactList;
    }

    public static byte[] readFileBytes(String filePath) throws IOException {
        // An empty path is rejected as not found, rather than opening File("").
        if (TextUtils.isEmpty(filePath)) {
            throw new FileNotFoundException("File Not Found");
        }

        File file = new File(filePath);
        return readFileBytes(file);
    }
}
