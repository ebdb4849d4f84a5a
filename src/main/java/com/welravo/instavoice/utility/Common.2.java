package com.welravo.instavoice.utility;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.CarrierHelper;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.SettingsModel;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import app.logging.FileLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A static helper collection for carrier flags, custom carrier data, connectivity, phone
 * formatting, files, colours and analytics. It keeps shared state in static fields.
 */
public class Common {

    /**
     * These are process-wide mutable fields shared across callers without synchronisation.
     * androidDeviceId is also written from a background thread.
     */
    public static String audioFileName;

    public static String androidDeviceId;

    public static com.bumptech.glide.request.e_2 imageRequest;

    public static String countryCode;
    private static final Pattern linkPattern;
    private static final Pattern ipAddressPattern;
    private static final SimpleDateFormat dateFormat;
    public static PhoneNumberItem defaultPhoneNumber;
    public static int retryCount = 0;
    public static int retryCount2;
    public static int eventCount;
    public static ArrayList<String> cachedStringList = new ArrayList<String>();
    public static boolean isLoggedIn;
    public static String carrierName;
    private static Random random;
    public static long lastTimestamp = 0L;
    public static boolean enabled = true;
    private static FileLogger logger = new FileLogger();


    /**
     * Returns true only when the number is non-empty, its carrier has a non-empty USSD string, and
     * the "rm_out_call" value parses as "true" in any letter case. Any exception from the lookup
     * yields false.
     */
    public static boolean hasRmOutCallFlag(String v_number) {
        SettingsModel se = Engine.getInstance().getSettingsModel();
        if(!TextUtils.isEmpty(v_number)) {

            CarrierResp cr = se.loadCarrier(v_number);
            String CARRIER_KEY = "rm_out_call";
            String ussd_String = null;
            if (null != cr)
                ussd_String = cr.getUssd_string();

            if (TextUtils.isEmpty(ussd_String))
                return false;

            try {
                CarrierHelper ch = new CarrierHelper();
                String rm_out_call = ch.getUssdValue(cr, CARRIER_KEY, WelravoApp.getAppContext(), false, v_number);
                Log.v("tag", "rmflaggggggggggggggg" + rm_out_call);
                boolean flag = Boolean.parseBoolean(rm_out_call);
                return flag;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Same rule as hasRmOutCallFlag, but for the "vn_purchase" key.
     */
    public static boolean hasVnPurchaseFlag(String v_number) {
        SettingsModel se = Engine.getInstance().getSettingsModel();
        if(!TextUtils.isEmpty(v_number)) {

            CarrierResp cr = se.loadCarrier(v_number);

            String CARRIER_KEY = "vn_purchase";

            String ussd_String = null;
            if (null != cr)
                ussd_String = cr.getUssd_string();
                // This check sits outside the null test, so a missing carrier also returns false
                // here.
                if (TextUtils.isEmpty(ussd_String))
                return false;

            try {
                CarrierHelper ch = new CarrierHelper();
                String rm_out_call = ch.getUssdValue(cr, CARRIER_KEY, WelravoApp.getAppContext(), false, v_number);
                Log.v("tag", "rmflaggggggggggggggg........." + rm_out_call);
                boolean flag = Boolean.parseBoolean(rm_out_call);
                return flag;
            } catch (Exception e) {
                // A failed lookup counts as the flag not being set
            }
        }
        return false;
    }

    /**
     * Each element of the stored array may hold a "carrier" map and a "ph_dtls" map keyed by
     * number. Any element that held msisdn is replaced by a fresh object carrying only the edited
     * key. The array is written back even when nothing matched.
     */
    public static void removeCustomCarrierData(String msisdn) {
        String customCarrierData = Engine.getInstance().getSettingsRepository().getCustomCarrierData();
        try {
            if (!TextUtils.isEmpty(customCarrierData)) {
                JSONArray jArray = new JSONArray(customCarrierData);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);
                    if (jObj != null && jObj.has("carrier")) {
                        JSONObject carrierObj = new JSONObject(jObj.getString("carrier"));
                        if (carrierObj.has(msisdn)) {
                            carrierObj.remove(msisdn);
                            JSONObject obj = new JSONObject();
                            obj.put("carrier", carrierObj);
                            jArray.put(i, obj);
                        }
                    }
                    if (jObj != null && jObj.has("ph_dtls")) {
                        JSONObject phDtlsObj = new JSONObject(jObj.getString("ph_dtls"));
                        if (phDtlsObj.has(msisdn)) {
                            phDtlsObj.remove(msisdn);
                            JSONObject obj = new JSONObject();
                            obj.put("ph_dtls", phDtlsObj.toString());
                            jArray.put(i, obj);
                        }
                    }
                }
                Log.d("Common", "setCustomCarrierData : : : : " + jArray.toString());
                Engine.getInstance().getSettingsRepository().setCustomCarrierData(jArray.toString());
            }

            // This also runs when the custom data is empty, but a JSONException above skips it.
            removeCustomCarrierKey(msisdn);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private static void removeCustomCarrierKey(String msisdn){
        String ussdJson = Engine.getInstance().getSettingsRepository().getCarrierUssdData();
        try {
            if (!TextUtils.isEmpty(ussdJson)) {
                JSONObject newCarrierJson = new JSONObject(ussdJson);
                if (newCarrierJson.has(msisdn)) {
                    newCarrierJson.remove(msisdn);
                    // When the last number is removed, null is stored instead of "{}", so later
                    // readers see the data as absent.
                    Engine.getInstance().getSettingsRepository().setCarrierUssdData(newCarrierJson.length()>0?newCarrierJson.toString():null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the system reports an active network that is connected. A null context, a
     * null ConnectivityManager or no active network gives false. Success resets the stored network
     * failure count to zero.
     */
    public static boolean isNetworkAvailable2(Context context,
                                              boolean enableErrorLogging) {
        boolean available = false;
        try {
            if (null == context) {
                if (enableErrorLogging && Engine.loggingEnabled) {
                    WelravoApp.getAppCore().error("isNetworkAvailable() : null context");
                }
                return false;
            }
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (null != connManager) {
                if (null == connManager.getActiveNetworkInfo()
                        || !connManager.getActiveNetworkInfo().isConnected()) {
                    if (enableErrorLogging && Engine.loggingEnabled) {
                        WelravoApp.getAppCore()
                                .error("isNetworkAvailable() : null connManager.getActiveNetworkInfo() or not connected");
                    }
                    return false;
                }
            } else {
                if (enableErrorLogging && Engine.loggingEnabled) {
                    WelravoApp.getAppCore().error(
                            "isNetworkAvailable() : null connManager");
                }
                return false;
            }
            available = true;
            ConfigurationReader.getInstance().setNetworkFailureCount(0);
        } catch (Exception e) {
            if (enableErrorLogging && Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("isNetworkAvailable() : Exception");
            }
            e.printStackTrace();
            // available is still false unless the exception came from resetting the failure count,
            // in which case true is returned.
            return available;
        }
        return true;
    }

    /**
     * Formats localFormat as E.164 through formatPhoneNumber.
     */
    public static String formatE164(Context ctx, String localFormat) {
        return formatPhoneNumber(ctx, localFormat,
                PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public static String formatE164Checked(Context ctx, String localFormat) {
        return formatPhoneNumberWithOptions(ctx, localFormat,
                PhoneNumberUtil.PhoneNumberFormat.E164, true, false);
    }

    /**
     * Formats localFormat in national format through formatPhoneNumber.
     */
    public static String formatNationalNumber(Context ctx, String localFormat) {
        return formatPhoneNumber(ctx, localFormat,
                PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }

    /**
     * Strips every leading '0' recursively, so "0091" gives "91" and "000" gives "". A null input
     * comes back as null.
     */
    public static String trimLeadingZeros(String loyalTubeNumber) {
        if (loyalTubeNumber != null && loyalTubeNumber.startsWith("0")) {
            return trimLeadingZeros(loyalTubeNumber.substring(1));
        }

        return loyalTubeNumber;

    }

    /**
     * If the trimmed text contains any non-digit, only the first character is dropped, so "+9198"
     * gives "9198" and "a+1" gives "+1". All-digit text is returned trimmed. Null or empty input
     * gives "".
     */
    public static String stripLeadingDigit(String s) {
        if (TextUtils.isEmpty(s))
            return "";

        s = s.trim();
        if (!TextUtils.isDigitsOnly(s))
            return s.substring(1, s.length());

        return s;
    }

    /**
     * Appends to call-log.txt in the app storage directory, putting a newline before each entry,
     * and returns the file path. The second close in finally is harmless on an already closed
     * writer.
     */
    public static String writeCallLog(String data) {

        Context context = WelravoApp.getAppContext();

        File file = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            File dir = getAppStorageDir(context);
            file = new File(dir, "call-log.txt");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream os = new FileOutputStream(file, true);
            outputStreamWriter = new OutputStreamWriter(os);
            outputStreamWriter.append("\n" + data);
            outputStreamWriter.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file.toString();
    }

    /**
     * Picks one of five colours from the sum of the char codes modulo 5. For "12", 49 + 50 = 99
     * and 99 % 5 = 4, which gives settings. Null or empty input sums to 0 and gives conversation.
     */
    public static int colorForHash(String number) {
        int r2;
        if (number != null) {
            int r1;
            for (r1 = 0, r2 = 0; r1 < number.length(); ++r1) {
                r2 += number.charAt(r1);
            }
        } else {
            r2 = 0;
        }
        switch (r2 % 5) {
            case 0:
                return R.color.conversation;
            case 1:
                return R.color.friends;
            case 2:
                return R.color.myvobolo;
            case 3:
                return R.color.notes;
            case 4:
                return R.color.settings;
            // Only reached if the sum overflows to a negative int.
            default:
                return 0;

        }
    }

    /**
     * Matching ignores case because the input is uppercased first, so "#ed1c24" matches "#ED1C24".
     * Empty or unlisted values give default_color.
     */
    public static int colorForCarrierHex(String carrierHex) {
        if (TextUtils.isEmpty(carrierHex)) return R.color.default_color;
        int carrierHexColorResId = R.color.default_color;

        switch (carrierHex.toUpperCase()) {
            case "#183883":
                carrierHexColorResId = R.color.airtel_india_color;
                break;
            case "#FEF200":
                carrierHexColorResId = R.color.idea_india_color;
                break;
            case "#FFCF1D":
                carrierHexColorResId = R.color.mcel_mozambique_color;
                break;
            case "#C1D72E":
                carrierHexColorResId = R.color.moov_ivorycoast_color;
                break;
            case "#FDBD0F":
                carrierHexColorResId = R.color.mtn_zambia_color;
                break;
            case "#C0E83E":
                carrierHexColorResId = R.color.nuevatel_bolovia_color;
                break;
            case "#002E6E":
                carrierHexColorResId = R.color.tigo_tanzia_color;
                break;
            case "#34479B":
                carrierHexColorResId = R.color.utl_uganda_color;
                break;
            case "#99CA3C":
                carrierHexColorResId = R.color.viva_domocianrepublic_color;
                break;
            case "#D00000":
                carrierHexColorResId = R.color.warid_congo_color;
                break;
            case "#8DC63F":
                carrierHexColorResId = R.color.zong_pakistan_color;
                break;
            case "#B5DC10":
                carrierHexColorResId = R.color.moov_benin_color;
                break;
            case "#233588":
                carrierHexColorResId = R.color.natcom_haiti_color;
                break;
            case "#FF7200":
                carrierHexColorResId = R.color.orange_ivcoast_color;
                break;
            case "#000000":
                carrierHexColorResId = R.color.orange_drc_color;
                break;
            case "#EF3B2C":
                carrierHexColorResId = R.color.digicel_haiti_color;
                break;
            case "#0D4FB8":
                carrierHexColorResId = R.color.smart_burundi_color;
                break;
            case "#1E45A0":
                carrierHexColorResId = R.color.phillipines_smart_color;
                break;
            case "#002E87":
                carrierHexColorResId = R.color.mobitel_srilanka_color;
                break;
            case "#ED1C24":
                carrierHexColorResId = R.color.airtel_nigeria_color;
                break;
            case "#1B1B1B":
                carrierHexColorResId = R.color.etisilat_nigeria_color;
                break;
            case "#E60000":
                carrierHexColorResId = R.color.vodafone_ghana_color;
                break;
            case "#45B649":
                carrierHexColorResId = R.color.glo_ghana_color;
                break;
            case "#8885D5":
                carrierHexColorResId = R.color.expresso_ghana_color;
                break;
            case "#22B24C":
                carrierHexColorResId = R.color.zamtel_zambia_color;
                break;
            case "#E31F00":
                carrierHexColorResId = R.color.vodacom_lesotho_color;
                break;
            case "#5AB327":
                carrierHexColorResId = R.color.tnm_malawi_color;
                break;
            case "#008BDA":
                carrierHexColorResId = R.color.ttsl_india_color;
                break;
            case "#1C3381":
                carrierHexColorResId = R.color.econet_color;
                break;
            case "#EDA272C":
                carrierHexColorResId = R.color.claro_peru_color;
                break;
            case "#2B368A":
                carrierHexColorResId = R.color.econet_zimbabwe_color;
                break;
        }
        return carrierHexColorResId;
    }

    /**
     * Returns null without the storage permission. The thumbnail is written into the audio
     * directory under a name derived from filePath, and any existing file there is replaced.
     */
    public static Bitmap createThumbnail2(final String filePath) {
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            logRequiredPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return null;
        }
        Bitmap thumbnail = null;
        FileInputStream fis = null;
        FileOutputStream out = null;
        try {
            fis = new FileInputStream(filePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions, so no pixels are allocated.
            // inSampleSize for a 250-pixel target width is then computed from those dimensions.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(fis, null, options);
            int width = 250;
            options.inSampleSize = calculateInSampleSize(options, width);
            // This must be reset before the real decode, or the decode would return no bitmap.
            options.inJustDecodeBounds = false;

            String thumbnailFileName = createThumbnailName(filePath);
            File thumbnailFile = new File(getAudioDir(), thumbnailFileName);

            if (thumbnailFile.exists()) {
                try {
                    thumbnailFile.delete();
                    thumbnailFile = null;
                    thumbnailFile = new File(getAudioDir(), thumbnailFileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (options.inSampleSize == 1) {
                thumbnail = decodeBitmapFile(filePath);
                // No downsampling needed: the original file itself serves as the thumbnail
                FileChannel source = new FileInputStream(new File(filePath)).getChannel();
                FileChannel destination = new FileOutputStream(thumbnailFile).getChannel();
                if (destination != null && source != null) {
                    destination.transferFrom(source, 0L, source.size());
                }
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }
                if (Engine.loggingEnabled) {
                    logger.debug("createThumbnail() : copied original image to thumbnail");
                }
            } else {
                // Downsampled images are always saved as JPEG at quality 90. The bitmap is still
                // returned if saving fails.
                thumbnail = decodeSampledBitmapFile(filePath, options);
                if (Engine.loggingEnabled) {
                    logger.debug("createThumbnail() : thumbnail image created");
                }
                try {
                    out = new FileOutputStream(thumbnailFile);
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    if (Engine.loggingEnabled) {
                        logger.debug("createThumbnail() : thumbnail image stored in " + thumbnailFile.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            try {
                if (Engine.loggingEnabled) {
                    logger.error("createThumbnail() : Thumbnail exception " + e.toString());
                }
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                out = null;
                fis = null;
            }
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // This is null if decoding failed before a bitmap was produced.
        return thumbnail;
    }

    /**
     * Always prefixes "00:" and zero-pads single digits, so 5 gives "00:05" and 42 gives "00:42".
     * Values of 60 or more are not carried into minutes, so 75 gives "00:75".
     */
    public static String formatTimer(int timer) {
        String timerString = "00:";
        if (timer < 10) {
            timerString += "0" + timer;
        } else {
            timerString += "" + timer;
        }
        return timerString;
    }

    public static String getAndroidDeviceId(Context context) {
        // On API levels above O the advertising ID is fetched on a background thread. This call
        // returns whatever androidDeviceId already held, which is null on the first call, and the
        // new value only appears on a later call.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(com.facebook.g_2.c());
                        Log.v("tag","getAndroidDeviceID() : 10"+""+adInfo);
                        androidDeviceId = (adInfo!=null? adInfo.getId() : null);
                        Log.v("tag","getAndroidDeviceID() : 10 new"+""+androidDeviceId);
                    } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            androidDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidDeviceId == null) {
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().info("getAndroidDeviceID() : AndroidID is Found Null");
                }
                return null;
            }
            // ANDROID_ID only decides whether a value is returned. The value actually returned is
            // Build.SERIAL.
            androidDeviceId = Build.SERIAL;
        }

        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().info("getAndroidDeviceID() : AndroidID is : " + androidDeviceId);
        }
        return androidDeviceId;

    }

    /**
     * Sends the event with a count of 1, then calls markPendingFlag.
     */
    public static void trackMixpanelEvent(String eventName) {
        com.mixpanel.android.mpmetrics.g_2.f_2 mMixpanel = MixpanelHelper.getMixpanel();
        HashMap<String, Integer> eventsMap = new HashMap<>();
        eventsMap.put(eventName, 1);
        mMixpanel.a(eventsMap);
        markPendingFlag();

    }

    public static void trackRateAppSelection(String eventValue){
        MixpanelHelper.getMixpanel().a("Rate App Selection", eventValue);
    }

    /**
     * Lets a dialog's owner receive its button clicks, dismiss and show events.
     */
    public interface DialogCallback {
        void onPositiveClick(DialogInterface dialog, int which);

        void onNegativeClick(DialogInterface dialog, int which);

        void onDismiss(DialogInterface dialog);

        void onShow(DialogInterface dialog);
    }


}
