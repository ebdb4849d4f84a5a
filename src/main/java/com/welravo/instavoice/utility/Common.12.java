package com.welravo.instavoice.utility;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.CarrierHelper;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.UserContactsNumbersVoipBean;
import com.welravo.instavoice.beans.VoiceMailInfoBean;
import com.welravo.instavoice.constants.SessionStats;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.reachme.utils.AppConfig;
import com.welravo.reachme.utils.VoipFcmManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import app.logging.FileLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {

    private static FileLogger logger;
    public static boolean canonicalizeNumbers;
    public static long lastTimestamp = 0;
    public static String selectedNumber = null;
    public static int eventCount;
    public static boolean enabled = true;

    static {
        logger = new FileLogger();
    }

    /**
     * Sends sign-up related analytics: super properties, the tracked event, and the people profile
     * for sign in/up. All failures are caught and logged.
     */
    public static void sendSignUpEvent(int method, boolean isAutomatic, Context c,
                                       String countryCode, long timeTaken, String state, String cc_phone_no, boolean isIssue) {

        try {
            String id = Engine.getInstance().getConfig().getUserId();
            // "-1" stands for no user id yet; the alias is only made for a real id.
            if (!id.equals("-1")) {
                MixpanelHelper.getMixpanel().alias(id, null);
            }
            String validationEntry = " NA";
            String validationMethod = "";
            // Codes 0 and 1 both mean server SMS. Any other code leaves the method empty and the
            // entry " NA".
            switch (method) {
                case 0:
                case 1:
                    validationMethod = "Server SMS";
                    if (isAutomatic) {
                        validationEntry = " Automatic";
                    } else {
                        validationEntry = " Manual";
                    }
                    break;
                case 2:
                    validationMethod = "Self SMS";
                    break;
                case 3:
                    validationMethod = "OBD";
                    validationEntry = " Manual";
                    break;
                case 4:
                    validationMethod = "Sim";
                    break;
                case 5:
                    validationMethod = "password";
                    break;
            }

            // Counted once and reused for both the super property and the people property below.
            int num_phones = countNonPrimaryNumbers();

            JSONObject supperProperties = new JSONObject();
            supperProperties.put("Primary phone number", Engine.getInstance().getConfig().getPrimaryPhoneNumber());
            supperProperties.put("IV_Id", id);
            if("Secondary Number Added".equals(state)){
                supperProperties.put("Secondary Phone Number Count",num_phones);
            }
            sendMixPanelUserSuperProperties(state, supperProperties, c);
            JSONObject json = new JSONObject();
            json.put("Country code", countryCode);
            json.put("Phone number", cc_phone_no);
            json.put("Validation Method", validationMethod);
            json.put("Validation Code Entry", validationEntry);
            // Converts milliseconds to whole seconds by integer division, so 4500 becomes 4. Zero
            // and negative values are sent unchanged.
            if (timeTaken > 0) {
                timeTaken = timeTaken / 1000L;
            }
            json.put("Time Taken for OTP", timeTaken);
            trackUserProperties(state, json, c);

            if ("Sign in".equals(state) || "Sign up".equals(state)) {
                String email = null;
                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                Account[] accounts = AccountManager.get(c).getAccounts();
                // Takes the first account whose name matches the email pattern; email stays null
                // when none does.
                for (Account account : accounts) {
                    if (emailPattern.matcher(account.name).matches()) {
                        email = account.name;
                        break;
                    }
                }
                trackUserProfile(isIssue, email);
            }


            if ("Sign up".equals(state)) {
                MixpanelHelper.getPeople().set("Sign up Date", formatUtcDateTime(System.currentTimeMillis()));
            }
            if("Secondary Number Added".equals(state)) {
                MixpanelHelper.getPeople().set("Secondary Phone Number Count", num_phones);
            }
            // Reached only when every step above succeeded; any exception skips the rest of the
            // event.
            markPendingFlag();
        } catch (Exception ex) {
            if (Engine.loggingEnabled) logger.error("Exception in sendSignUpEvent " + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Fills obj and also sets people properties; on failure it returns obj with whatever was added
     * before the exception.
     */
    private static JSONObject setMixPanelSuperPropertiesPhoneNumberSignIn(Context c, JSONObject obj, String id) {

        String primary_phone = Engine.getInstance().getConfig().getPrimaryPhoneNumber();
        String countryCode = Engine.getInstance().getConfig().getCountryCode();
        try {
            obj.put("Primary phone number", primary_phone);
            obj.put("Country code", countryCode);
            String phone = "\\+" + primary_phone;
            MixpanelAPI.People people = MixpanelHelper.getPeople();
            people.set("$phone", phone);
            people.set("Country code", countryCode);
            obj.put("IV_Id", id);
        } catch (Exception e) {
            if (Engine.loggingEnabled) WelravoApp.getLogger().info("Exception in setMixPanelSuperPropertiesPhoneNumberSignIn " + e.toString());
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Only "vsms" and "mc" are counted; other types are ignored.
     */
    public static void recordSentSms(String messageType, long date) {
        if (messageType.equals("vsms")) {
            Engine.getInstance().directoryHelper.vsmsCount += 1;
            Engine.getInstance().directoryHelper.lastVsmsDate = formatUtcDateTime(date);
        } else if (messageType.equals("mc")) {
            Engine.getInstance().directoryHelper.mcCount += 1;
            Engine.getInstance().directoryHelper.lastMcDate = formatUtcDateTime(date);
        }
    }

    /**
     * For "s" flow, notes and vb are counted on their own and skip lastMessageDate. Other types
     * are counted by content type, and lastMessageDate is updated even for an unknown content
     * type. Any other flow goes to recordSentSms.
     */
    public static void updateMessageStats(ArrayList<MsgsRes> msgsResArrayList) {
        SessionStats sessionStats = Engine.getInstance().directoryHelper;
        MessageBean messageBean;
        for (MsgsRes msgsRes : msgsResArrayList) {
            messageBean = new MessageBean(msgsRes);
            if (messageBean.messageFlow.equals("s")) {
                if ("notes".equals(messageBean.messageType)) {
                    sessionStats.notesCount += 1;
                    sessionStats.lastNotesDate = formatUtcDateTime(messageBean.messageDate);
                    continue;
                }
                if ("vb".equals(messageBean.messageType)) {
                    sessionStats.vbCount += 1;
                    sessionStats.lastVbDate = formatUtcDateTime(messageBean.messageDate);
                    continue;
                }
                if (messageBean.messageContentType.equals("t")) {
                    sessionStats.textCount += 1;
                } else if (messageBean.messageContentType.equals("a")) {
                    sessionStats.audioCount += 1;
                } else if (messageBean.messageContentType.equals("i")) {
                    sessionStats.imageCount += 1;
                }
                sessionStats.lastMessageDate = formatUtcDateTime(messageBean.messageDate);
            } else {
                recordSentSms(messageBean.messageType, messageBean.messageDate);
            }
        }
    }

    /**
     * Reads column 0 of the first row. An empty result makes getInt throw, because moveToFirst
     * leaves the cursor before any row.
     */
    private static int queryFirstInt(String query, String[] args) {
        Cursor cursor = Engine.getInstance().getDatabaseHelper().database.rawQuery(query, args);
        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    public static void sendTestServiceEvent(String screen, boolean isAuto, String service, String testedNumber, Context c, String phoneNumber) {
        JSONObject object = new JSONObject();
        try {
            String mode = isAuto ? "Auto" : "Manual";

            object.put("Screen Initiated", screen);
            object.put("Trigger", mode);
            object.put("Service Tested", service);
            object.put("Number", testedNumber);
            object.put("Phone number", phoneNumber);

            trackUserProperties("Test The Service Event", object, c);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes seconds and formats them as h:mm:ss with hours wrapping at 24. For example, 3725 gives
     * "1:02:05" and 90000 gives "1:00:00".
     */
    public static String formatDuration(long duration) {
        long second = duration % 60;
        long minute = (duration / 60) % 60;
        long hour = (duration / (60 * 60)) % 24;
        return String.format(Locale.ENGLISH, "%d:%02d:%02d", hour, minute, second);
    }

    public static void sendVoiceMailSetupEvent(String screenInitiated, String setupOption, Boolean carrierNotInList, boolean enableNotificationOptionSelected, boolean uploadCustomGreetingOptionSelected, boolean getCarrierSettingsOptionSelected, String phoneNumber, Boolean primaryNumberSelected, Boolean enableServiceOptionSelected, Context c, Boolean testVmService) {
        String carrier = new CarrierHelper().getNetworkName(c, phoneNumber);
        boolean simPresent;
        // Without READ_PHONE_STATE the state stays unknown, which reports no SIM present.
        int simState = TelephonyManager.SIM_STATE_UNKNOWN;

        if(PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_PHONE_STATE})) {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            simState = tm.getSimState();
        }

        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
            case TelephonyManager.SIM_STATE_UNKNOWN:
                simPresent = false;
                break;
            default:
                simPresent = true;
                break;
        }

        boolean enabled = setupOption.equals("Enable");
        // Kept in two separate try blocks, so a failure while setting super properties does not
        // stop the tracked event below.
        try {
            JSONObject properties = new JSONObject();
            String carrierCheck;
            if (carrierNotInList != null) {
                carrierCheck = carrierNotInList.toString();
            } else {
                carrierCheck = "NOT SELECTED";
            }

            // An empty network name falls back to the stored carrier-not-in-list flag.
            if (TextUtils.isEmpty(carrier)) {

                if (Engine.getInstance().getConfig().isCarrierNotInList()) {
                    carrier = "Carrier Not in List";
                } else {
                    carrier = "NOT SELECTED";
                }
            }

            properties.put("IV Identified Carrier", carrier);
            properties.put("Carrier Supported", carrierCheck);
            properties.put("Email Notification Enabled", getCarrierSettingsOptionSelected);
            properties.put("Custom Greeting Set", uploadCustomGreetingOptionSelected);

            Common.sendMixPanelUserSuperProperties("VoiceMail Setup", properties, c);
            MixpanelAPI.People people = MixpanelHelper.getPeople();
            people.set("IV Identified Carrier", carrier);
            people.set("Carrier Supported", carrierCheck);
        } catch (Exception ex) {
            if (Engine.loggingEnabled) logger.error("Exception while setting super properties " + ex.toString());
            ex.printStackTrace();
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("Screen Initiated", screenInitiated);
            properties.put("VoiceMail Setup Option", setupOption);
            properties.put("SIM Present", simPresent);
            // Added only when the caller passed a value; absent means not asked.
            if (enableServiceOptionSelected != null) {
                properties.put("Enable", enableServiceOptionSelected.booleanValue());
            }
            properties.put("Primary Number", phoneNumber.equals(Engine.getInstance().getConfig().getPrimaryPhoneNumber()));
            properties.put("Test the Service", testVmService);

            trackUserProperties("VoiceMail Setup", properties, c);
        } catch (Exception ex) {
            if (Engine.loggingEnabled) logger.error("Exception while setting super properties " + ex.toString());
            ex.printStackTrace();
        }

        markPendingFlag();
    }

    /**
     * Tracks prop as the event name. A null props returns without tracking. The "time" key is
     * always overwritten with the current millis.
     */
    public static void trackUserProperties(String prop,JSONObject props,Context c){
        if (Engine.loggingEnabled) WelravoApp.getLogger().info("invokeMixPanelUserProperties : ENTRY");
        try {

            if(props == null){
                if (Engine.loggingEnabled) WelravoApp.getLogger().info("invokeMixPanelUserProperties : json object is null");
                return;
            }

            props.put("time",System.currentTimeMillis());

            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().info("invokeMixPanelUserProperties : " + props.toString());
            }
            MixpanelHelper.getMixpanel().track(prop, props);
        } catch (Exception ex) {
            if (Engine.loggingEnabled) WelravoApp.getLogger().error("invokeMixPanelUserProperties : Exception " + ex.toString());
            ex.printStackTrace();
        }
        if (Engine.loggingEnabled) WelravoApp.getLogger().info("invokeMixPanelUserProperties : EXIT");
    }

    public static void clearTextViewBackground(TextView textView) {
        if (textView != null) {

            try {
                textView.setBackgroundDrawable(null);
                textView.setBackgroundResource(0);
                // setBackground exists only from API 16, so older devices rely on the two calls
                // above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    textView.setBackground(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static void clearImageViewBackground(ImageView imageView) {

        if (imageView != null) {

            try {
                imageView.setBackgroundDrawable(null);
                imageView.setBackgroundResource(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    imageView.setBackground(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries to produce an international number string. The order is the library format for a valid
     * number, then formatPhoneNumber, then the plus-prefixed input as given.
     */
    public static String getInternationalFormatNumberIfPossible(Context context, String sResolvedPhoneNumber, String result, boolean inForMixPanel){


        // With no resolved number the fallback result is returned, plus-prefixed.
        if (TextUtils.isEmpty(sResolvedPhoneNumber)) {
            return addPlusPrefix(result);
        }


        String prefixedResolvedPhoneNum = addPlusPrefix(sResolvedPhoneNumber);
        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().debug("getInternationalFormatNumberIfPossible : " + prefixedResolvedPhoneNum);
        }
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            // An empty region means parsing depends on the leading plus added above.
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(prefixedResolvedPhoneNum, "");

            String regionCode = phoneNumberUtil.getRegionCodeForCountryCode(phoneNumber.getCountryCode());
            if (phoneNumberUtil.isValidNumberForRegion(phoneNumber, regionCode)) {
                Phonenumber.PhoneNumber phoneNumber1 = phoneNumberUtil.parse(prefixedResolvedPhoneNum, regionCode);
                String sPhoneNum = phoneNumberUtil.format(phoneNumber1, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                // Falls back to formatPhoneNumber, and if that also gives null, the plus-prefixed
                // input is returned at the end.
                if (sPhoneNum == null) {
                    String sNormalizedPhoneNum = formatPhoneNumber(context, sResolvedPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL,false, inForMixPanel);

                    if (sNormalizedPhoneNum != null) {
                        return addPlusPrefix(sNormalizedPhoneNum);
                    }

                } else {
                    return sPhoneNum;
                }

            } else {
                String sNormalizedPhoneNum = formatPhoneNumber(context, sResolvedPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL,false, inForMixPanel);

                if (sNormalizedPhoneNum != null) {
                    return addPlusPrefix(sNormalizedPhoneNum);
                }
            }
        } catch (NumberParseException e) {
            e.printStackTrace();

            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().error("NumberParseException : " + prefixedResolvedPhoneNum + " "
                        + e.toString());
            }
            String sNormalizedPhoneNum = formatPhoneNumber(context, sResolvedPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL,false, inForMixPanel);

            if (sNormalizedPhoneNum != null) {
                return addPlusPrefix(sNormalizedPhoneNum);
            }
        }
        return prefixedResolvedPhoneNum;
    }

    /**
     * Returns null without storage permission or when decoding fails. Only previewable images are
     * sampled down; otherwise the file is decoded at full size.
     */
    public static Bitmap loadBitmapFromStorage(String imagePath, int reqWidth, int reqHeight,boolean isPreviewable) {
        if(!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            logRequiredPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        if(isPreviewable){
            // This first pass reads only the dimensions, which calculateInSampleSize needs before
            // the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        }

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);


        return bitmap;
    }

    /**
     * Decodes at full size, then stretches to exactly width by height without keeping the aspect
     * ratio.
     */
    public static Bitmap loadScaledBitmap(String fileName, int width, int height) {
        if(!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            logRequiredPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            return null;
        }
        File f = new File(fileName);
        if (!f.exists()) {
            // A missing file clears the stored home carrier logo path
            Engine.getInstance().getConfig().setCarrierLogoHomePath(null);
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap b = BitmapFactory.decodeFile(fileName, options);
        if (b != null) {
            b = Bitmap.createScaledBitmap(b, width, height, true);
        }
        return b;
    }

    /**
     * Reconciles one logo file against its URLs. A changed URL, or an unchanged URL whose file is
     * gone, records the URL under the file name in imageCache. A null URL with the file present
     * clears the stored path and deletes the file. An unchanged URL with the file present only
     * fills in an empty stored path. A null URL with no file does nothing.
     */
    public static void updateCarrierLogoCache(String file_name, String new_url, String old_url, HashMap<String, String> imageCache){
        if(!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            logRequiredPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            return;
        }
        File f = new File(Engine.getInstance().getConfig().getImageDirectory(), file_name);
        // This branch also catches a null old_url, so a first-seen URL is always recorded.
        if((new_url!=null) && !(new_url.equals(old_url))){
            imageCache.put(file_name,new_url);
        }else if(new_url!=null && !f.exists()){
            imageCache.put(file_name,new_url);
        }else if((new_url==null) && f.exists()){
            // Files whose names end with neither logo suffix are treated as the custom logo here.
            if (file_name.endsWith("carrier_logo.jpg")) {
                Engine.getInstance().getConfig().setCarrierLogoPath(null);
            } else if (file_name.endsWith("carrier_logo_home.jpg")) {
                Engine.getInstance().getConfig().setCarrierLogoHomePath(null);
            } else {
                Engine.getInstance().getConfig().setCustomLogoPath(null);
            }
            f.delete();
        }else if(new_url!=null && new_url.equals(old_url) && f.exists()){
            if(file_name.endsWith("carrier_logo.jpg")){
                if(TextUtils.isEmpty(Engine.getInstance().getConfig().getCarrierLogoPath())){
                    Engine.getInstance().getConfig().setCarrierLogoPath(f.getAbsolutePath());
                }
            } else if (file_name.endsWith("carrier_logo_home.jpg")) {
                if(TextUtils.isEmpty(Engine.getInstance().getConfig().getCarrierLogoHomePath())){
                    Engine.getInstance().getConfig().setCarrierLogoHomePath(f.getAbsolutePath());
                }
            }
        }

    }

    /**
     * True only when all three values are the -1 sentinel.
     */
    public static boolean areCarrierValuesUnset(String countryCode, String network, int vmSupported) {
        return "-1".equals(countryCode) && "-1".equals(network) && vmSupported == -1;
    }

    /**
     * Tracks voicemail activation; a JSON failure drops the whole event.
     */
    public static void sendVoicemailActivationEvent(Context context, boolean isPrimary, boolean simPresent, String source, boolean reEnable, String phoneNumber, boolean hlr){
        JSONObject json = new JSONObject();
        try {
            json.put("Screen Initiated", source);
            json.put("Primary Number", isPrimary);
            json.put("SIM Present", simPresent);
            json.put("Reenable", reEnable);
            json.put("Phone number", phoneNumber);
            json.put("HLR Supported", hlr);

            trackUserProperties("Voicemail activation", json, context);
            // Only the primary number's HLR support is stored on the profile.
            if(isPrimary) MixpanelHelper.getPeople().set("HLR Supported", hlr);
        } catch (JSONException e) {
            // ignore
        }
    }

    public static void trackVoiceMailActivated(boolean vmEnabled) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("VoiceMail Activated", vmEnabled);

            // No state and no context are given here, only the property.
            sendMixPanelUserSuperProperties(null,properties,null);

            MixpanelHelper.getPeople().set("VoiceMail Activated", vmEnabled);
            markPendingFlag();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null or empty input returns before anything is stored, so the saved voicemail JSON and the
     * VoIP initialization stay untouched.
     */
    public static void parseVoiceMailInfoBeans(List<VoiceMailInfoBean> voiceMailInfoBeans){

        if(voiceMailInfoBeans==null || voiceMailInfoBeans.size()==0)
            return;

        if (Engine.loggingEnabled) {
            for (VoiceMailInfoBean bean : voiceMailInfoBeans) {
                Log.d("COMMON", "parseVoiceMailInfoBeans -----> " + bean.getPhone() + "  " + bean.isCountry_voicemail_support() + "   " + bean.getEnabled());
            }
        }

        String primary_phone = Engine.getInstance().getConfig().getPrimaryPhoneNumber();
        JSONObject jsonObject = new JSONObject();
        List<UserContactsNumbersVoipBean> beans = new ArrayList<>(voiceMailInfoBeans.size());
        for (VoiceMailInfoBean voiceMailInfoBean : voiceMailInfoBeans) {
            try {
                JSONObject jsonObjectChild = new JSONObject();
                jsonObjectChild.put("phone",voiceMailInfoBean.getPhone());
                jsonObjectChild.put("status",voiceMailInfoBean.getStatus());
                jsonObjectChild.put("avs_cnt",voiceMailInfoBean.getAvs_cnt());
                jsonObjectChild.put("mca_cnt",voiceMailInfoBean.getMca_cnt());
                jsonObjectChild.put("real_avs_cnt",voiceMailInfoBean.getReal_avs_cnt());
                jsonObjectChild.put("real_mca_cnt",voiceMailInfoBean.getReal_mca_cnt());
                jsonObjectChild.put("mca_timestamp",voiceMailInfoBean.getMca_timestamp());
                jsonObjectChild.put("avs_timestamp",voiceMailInfoBean.getAvs_timestamp());
                jsonObjectChild.put("new_msg_cnt",voiceMailInfoBean.getNew_msg_cnt());
                jsonObjectChild.put("old_msg_cnt",voiceMailInfoBean.getOld_msg_cnt());
                jsonObjectChild.put("enabled",voiceMailInfoBean.getEnabled());
                jsonObjectChild.put("carrier_country_code",voiceMailInfoBean.getCarrier_country_code());
                jsonObjectChild.put("network_id",voiceMailInfoBean.getNetwork_id());
                jsonObjectChild.put("vsms_node_id",voiceMailInfoBean.getVsms_node_id());

                if(voiceMailInfoBean.getCarrier_info()!=null)
                    jsonObjectChild.put("carrier_info",voiceMailInfoBean.getCarrier_info());

                if(voiceMailInfoBean.getUssd_string()!=null)
                    jsonObjectChild.put("ussd_string",voiceMailInfoBean.getUssd_string());

                jsonObjectChild.put("country_voicemail_support",voiceMailInfoBean.isCountry_voicemail_support());

                // Entries are keyed by phone, so a repeated phone replaces the earlier entry in
                // the stored JSON.
                jsonObject.put(voiceMailInfoBean.getPhone(),jsonObjectChild);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            UserContactsNumbersVoipBean bean = new UserContactsNumbersVoipBean();
            bean.setCountryVMSport(voiceMailInfoBean.isCountry_voicemail_support());

            String phoneMat = voiceMailInfoBean.getPhone();
            if (Engine.loggingEnabled) {
                Log.d("COMMON", "Checking Carrier : Phone : " + phoneMat + "  Country Code : " + voiceMailInfoBean.getCarrier_country_code());
            }
            bean.setContactNumber(phoneMat);
            bean.setVmEnabled(voiceMailInfoBean.getEnabled());
            // Exact string match, so the primary is recognised only when both numbers use the same
            // format.
            boolean isPrimary = phoneMat.equals(primary_phone);
            bean.setPrimary(isPrimary);
            if (isPrimary) {
                // The primary number's carrier info may carry the VoIP server address
                if (voiceMailInfoBean != null
                        && !TextUtils.isEmpty(voiceMailInfoBean.getCarrier_info())) {
                    try {
                        JSONObject jo = new JSONObject(voiceMailInfoBean.getCarrier_info());
                        if (jo.has("voip_ip")) {
                            String voip_ip = jo.getString("voip_ip");
                            if (Engine.loggingEnabled)
                                Log.d("Common", "Parese VoiceMailInfo -------------------" + voip_ip);
                            String hostIp = VoipFcmManager.parseHost(voip_ip);
                            if (Engine.loggingEnabled)
                                Log.d("Common", "Parese VoiceMailInfo -------------------" + AppConfig.getIp() + "   " + AppConfig.getVoipIp() + "   " + hostIp);
                            // An empty parsed host leaves the current AppConfig IP in place.
                            if (!TextUtils.isEmpty(hostIp)) {
                                AppConfig.setIp(hostIp);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            bean.setCountry_code(voiceMailInfoBean.getCarrier_country_code());
            if(!TextUtils.isEmpty(voiceMailInfoBean.getUssd_string())){
                try {
                    JSONObject jsonObject1 = new JSONObject(voiceMailInfoBean.getUssd_string());
                    if(jsonObject1.has("network")){
                        bean.setCarrier(jsonObject1.getString("network"));
                        if (Engine.loggingEnabled) {
                            Log.d("COMMON", "Checking Carrier : SetCarrier : " + bean.getCarrier());
                        }
                    }else{
                        if (Engine.loggingEnabled) {
                            Log.d("COMMON", "Checking Carrier : Else SetCarrier : " + bean.getCarrier());
                        }
                    }

                    // A missing or false voip_enabled turns both VoIP flags off. Malformed
                    // ussd_string JSON leaves them unset.
                    if(jsonObject1.has("voip_enabled") && jsonObject1.getBoolean("voip_enabled")){
                        bean.setIs_voip_enabled(true);
                        bean.setVoipStatus(true);
                    }else{
                        bean.setIs_voip_enabled(false);
                        bean.setVoipStatus(false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            beans.add(bean);
        }
        // Runs after the loop, so any host taken from the primary number's carrier info is already
        // set in AppConfig.
        VoipFcmManager.initialize(WelravoApp.getAppContext());
        // The JSON is stored even when some entries failed to serialize.
        Engine.getInstance().getConfig().setVoiceMailInfoJson(jsonObject.toString());
    }
}
