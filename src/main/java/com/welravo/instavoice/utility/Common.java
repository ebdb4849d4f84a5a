package com.welravo.instavoice.utility;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.logging.FileLogger;
import app.volley.net.CompressibleStringRequest;
import app.volley.net.SecureRequestQueue;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.welravo.instavoice.ActivateBuyReachMeFlow;
import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.BuyReachMeNumberFlow;
import com.welravo.instavoice.ContentInfoActivity;
import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.PaymentSomtelActivity;
import com.welravo.instavoice.Personalisation;
import com.welravo.instavoice.PopUpImage;
import com.welravo.instavoice.R;
import com.welravo.instavoice.SelectCarrierActivity;
import com.welravo.instavoice.SelectOperatorActivity;
import com.welravo.instavoice.WelcomeBackActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.adapter.ConversationAdapter2;
import com.welravo.instavoice.appcore.CarrierHelper;
import com.welravo.instavoice.appcore.CarrierPrefs;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.appcore.SettingsModel;
import com.welravo.instavoice.async.ContactStore;
import com.welravo.instavoice.async.MultipartRequest;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.ImageDetailBean;
import com.welravo.instavoice.beans.ImageJsonBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.NotificationDisplayBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.SmsBean;
import com.welravo.instavoice.beans.SupportContactBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.beans.UserContactsNumbersVoipBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.beans.VoiceMailInfoBean;
import com.welravo.instavoice.constants.CountryFlags;
import com.welravo.instavoice.constants.SessionStats;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.exception.BuilderInsufficientDataException;
import com.welravo.instavoice.exception.BuilderInvalidDataException;
import com.welravo.instavoice.receiver.WearableReplyReceiver;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.reqbean.CustomSettings;
import com.welravo.instavoice.reqbean.ImageJsonHelper;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.respbeans.ImageCmprsnRes;
import com.welravo.instavoice.respbeans.LinkMsgResponse;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.service.ImageDownLoadAsyncTask;
import com.welravo.instavoice.session.SessionHolder;
import com.welravo.instavoice.settings.BundlesListActivity;
import com.welravo.instavoice.settings.SettingsMainActivity;
import com.welravo.instavoice.settings.SettingsPhoneDetailedActivity;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.sync.SyncStatus;
import com.welravo.instavoice.viewholder.LayoutCache;
import com.welravo.instavoice.views.ProgressWheel;
import com.welravo.reachme.activity.ReachMeCallSettingsActivity;
import com.welravo.reachme.utils.AppConfig;
import com.welravo.reachme.utils.DataHolder;
import com.welravo.reachme.utils.ReachMeCommonUtils;
import com.welravo.reachme.utils.VoipFcmManager;
import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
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
    public static RequestOptions glideRequestOptions = null;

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

        String userNumber = engine.getConfigurationReader().getStoredPhoneNumber();
        // Runs only when no number is stored yet. Once it is stored, the ISD code, country,
        // minimum length and carrier code are not derived again.
        if ((userNumber == null) || (userNumber.length() == 0)) {
            final TelephonyManager telMgr =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            userNumber = engine.getConfigurationReader().getLine1Number(telMgr);
            if (userNumber != null && !TextUtils.isEmpty(userNumber)) {

                engine.getConfigurationReader().setStoredPhoneNumber(userNumber);

                CountryRepository countryRepository = engine.getCountryRepository();
                String isdCode = countryRepository.getIsdCodeForIso(userNumber);
                String countryIso = countryRepository.getCountryCodeForIso(userNumber);
                engine.getConfigurationReader().setStoredIsdCode(isdCode);
                engine.getConfigurationReader().setStoredCountryIso(countryIso);

                int tmpCarrierCode = getStoredIntValue(context, isdCode);
                int minPhoneNumberLenght = countryRepository.getMinPhoneNumberLength(userNumber);
                engine.getConfigurationReader().setStoredMinLength(Integer.toString(minPhoneNumberLenght));
                engine.getConfigurationReader().setStoredCarrierCode(Integer.toString(tmpCarrierCode));
            }
        }

    }

    public static Boolean isSpeakerDisabled() {
        Boolean speakerDisabledFlag =
                Engine.getInstance().getConfigurationReader().getSpeakerDisabledFlag();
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
                && name.contains("_") && !name.contains(Engine.getInstance().getConfigurationReader().getLoginId())) {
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

            MixpanelAPI.People people = MixpanelHelper.getPeople();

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
                people.set("VoiceMail Activated", Boolean.valueOf(true));
            }

            int secondaryNumberCount = countNonPrimaryNumbers();
            messageSuper.put("Secondary Phone Number Count", secondaryNumberCount);



            boolean speakerStrStatus= true;
            // Reported as true only when speaker mode is 0.
            if(Engine.getInstance().getConfigurationReader().getSpeakerMode() != 0 ){
                speakerStrStatus=false;
            }

            messageSuper.put("Speaker Mode Status", speakerStrStatus);

            if(messageSuper.length()>0) {

                HashMap vmData = new HashMap<>();
                vmData.put("VoiceMail Received Count", sessionStats.voiceMailReceivedCount);
                vmData.put("Missed Calls Received Count", sessionStats.missedCallsReceivedCount);
                people.increment(vmData);

                people.set("Voice Mail Listened", sessionStats.voiceMailListened);
                people.set("Last VoiceMail Received On", lastVMRecvdon);
                people.set("Last Missed Call Received On", lastMissedCallRecvdon);
                people.set("Last Message Sent On", lastMsgSentOn);
                people.set("Last Notes Sent On", lastNotesSentOn);
                people.set("Last Vobolo Sent On", lastVoboloSentOn);
                people.set("Speaker Mode Status", Boolean.valueOf(speakerStrStatus));
                people.set("Secondary Phone Number Count", Integer.valueOf(secondaryNumberCount));

                // The bind argument arrays must match the placeholders in order: three here, four
                // for the missed call query.
                people.set("Unread VoiceMail Count", Integer.valueOf(queryFirstInt("SELECT count(*) FROM MessageTable WHERE MSG_TYPE= ? and MSG_FLOW=? and MSG_READ_CNT=?", MessageUtil.voipDebitTypes)));
                people.set("Unread Missed Call Count", Integer.valueOf(queryFirstInt("SELECT count(*) FROM MessageTable WHERE MSG_TYPE= ? and MSG_SUBTYPE=? and MSG_FLOW=? and MSG_READ_CNT=?", MessageUtil.mcDebitTypes)));
                people.set("Unread IV Data message count", Integer.valueOf(queryFirstInt("SELECT count(*) FROM MessageTable WHERE MSG_TYPE= ? and MSG_FLOW=? and MSG_READ_CNT=?", MessageUtil.ivDebitTypes)));

                invokeMixPanelUserSuperProperties("Message", messageSuper, context);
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
        String vmJson = engine.getConfigurationReader().getVoiceMailsInfo();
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
                .getConfigurationReader().getVoicemailScreenStatus();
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
                if (engine.getConfigurationReader().isVoicemailOnboard()) {
                    ssm = 102;
                }
                break;
            default:
                // Any other status of 6 or more (8, 9, 11 and up) gives 102. Any other status
                // below 6 (1, 2, 3 or negative) gives 102 only when onboarded, else it stays 100.
                if (screenStatus >= 6 || engine.getConfigurationReader().isVoicemailOnboard()) {
                    ssm = 102;
                }
        }
        engine.getConfigurationReader().setHlrScreenMode(ssm);
    }

    public static void sendFriendCounts() {
        Cursor friendsCount = Engine.getInstance().getDatabaseManager().rawQuery("SELECT COUNT(*) FROM ContactTable where CONTACT_DATA_TYPE != 'g'", null);
        MixpanelAPI.People people = MixpanelHelper.getPeople();
        int count = 0;
        if (friendsCount != null) {
            // COUNT(*) yields one row; the loop keeps the last value read. "Total Friends Count"
            // is sent only when the query returned a cursor, but the IV count below is always
            // sent.
            while (friendsCount.moveToNext())
                count = friendsCount.getInt(0);
            friendsCount.close();
            people.set("Total Friends Count", Integer.valueOf(count));
        }

        int countIV = Engine.getInstance().getConfigurationReader().parseIdSet(Engine.getInstance().getConfigurationReader().getIdentifiedIvUsers()).size();
        people.set("Total IV Friends Count", Integer.valueOf(countIV));
    }

    public static boolean isVirtualContact(String contact_id) {
        if (TextUtils.isEmpty(contact_id))
            return false;
        boolean vContact = false;

        Engine engine = Engine.getInstance();
        String contactList = engine.getConfigurationReader().getUserContacts();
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
        ConfigurationReader configurationReader = Engine.getInstance().getConfigurationReader();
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

    /**
     * These are process-wide mutable fields shared across callers without synchronisation.
     * androidDeviceId is also written from a background thread.
     */
    public static String audioFileName;

    public static String androidDeviceId;

    public static RequestOptions imageRequest;

    // The file name of the user's picture in the images folder (fetched back, or cropped on
    // UserProfileActivity); nothing else sets it.
    public static String countryCode = "user_profile_picture.jpg";
    public static int retryCount2;
    public static int eventCount;
    public static ArrayList<String> cachedStringList = new ArrayList<String>();
    public static boolean isLoggedIn;
    public static String carrierName;
    public static boolean enabled = true;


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
        String customCarrierData = Engine.getInstance().getConfigurationReader().getCustomCarrierData();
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
                Engine.getInstance().getConfigurationReader().setCustomCarrierData(jArray.toString());
            }

            // This also runs when the custom data is empty, but a JSONException above skips it.
            removeCustomCarrierKey(msisdn);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private static void removeCustomCarrierKey(String msisdn){
        String ussdJson = Engine.getInstance().getConfigurationReader().getCarrierUssdData();
        try {
            if (!TextUtils.isEmpty(ussdJson)) {
                JSONObject newCarrierJson = new JSONObject(ussdJson);
                if (newCarrierJson.has(msisdn)) {
                    newCarrierJson.remove(msisdn);
                    // When the last number is removed, null is stored instead of "{}", so later
                    // readers see the data as absent.
                    Engine.getInstance().getConfigurationReader().setCarrierUssdData(newCarrierJson.length()>0?newCarrierJson.toString():null);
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
        return formatPhoneNumber(ctx, localFormat,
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
        int charSum;
        if (number != null) {
            int i;
            for (i = 0, charSum = 0; i < number.length(); ++i) {
                charSum += number.charAt(i);
            }
        } else {
            charSum = 0;
        }
        switch (charSum % 5) {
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
                thumbnail = decodeFileWithRetry(filePath);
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
                thumbnail = decodeBitmapFile(filePath, options);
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
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(FacebookSdk.getApplicationContext());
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
        MixpanelAPI.People mMixpanel = MixpanelHelper.getPeople();
        HashMap<String, Integer> eventsMap = new HashMap<>();
        eventsMap.put(eventName, 1);
        mMixpanel.increment(eventsMap);
        markPendingFlag();

    }

    public static void trackRateAppSelection(String eventValue){
        MixpanelHelper.getPeople().set("Rate App Selection", eventValue);
    }
	public static String cachedDisplayName;
	public static int sortOrder = 0;
	public static long cachedId = -1L;
	public static int displayMode;
	public static String selectedNumber;
	public static String cachedAudioPath;
	public static String instavoiceDirPath;
	public static String currentLanguage;

	public static void openAppSettings(final Context context) {
		if (context == null) {
			return;
		}

		Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.setData(Uri.fromParts("package", context.getPackageName(), null));
		// Needed because the context may not be an Activity; starting an activity from a
		// non-Activity context without this flag throws.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	public static String generateUuid() {
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().info("getNewUUID : Entered");
		}
		// Format is "<userId>-<random>-<millis>", e.g. userId 42, random 123, millis 1000 gives
		// "42-123-1000". The random part is a signed long, so it can be negative and produce
		// "42--123-1000". Splitting on "-" does not reliably give three parts.
		String uuid = Engine.getInstance().getSettings().getIvUserId() + "-", uuid2 = UUID
				.randomUUID().getMostSignificantBits() + "", uuid3 = System
				.currentTimeMillis() + "";
		uuid += uuid2 + "-" + uuid3;
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug("getNewUUID() uuid is " + uuid);
		}
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().info("getNewUUID : Exited");
		}
		return uuid;
	}

	public static int getScreenWidth(Context cont) {
		int width = 0;

		DisplayMetrics metrics = cont.getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug(
					"getScreenWidthDimen() : Screen Width : " + width);
		}
		return width;
	}

	public static boolean isWifiEnabled2(Context context) {
		boolean isEnabled = false;
		    WifiManager wf = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			isEnabled = wf.isWifiEnabled();
			return isEnabled;
		}

	public static boolean isWiredHeadsetConnected(Context context) {
		boolean isConnected = false;

		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.isWiredHeadsetOn()) {
			isConnected = true;
		}

		return isConnected;
	}

	public static boolean isBluetoothHeadsetConnected(Context context) {
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().info("isBluetoothHeadsetConnected : Entered");
		}
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Only A2DP audio routing is checked; other Bluetooth profiles report false.
		if (!audioManager.isBluetoothA2dpOn()) {
			return false;
		}
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().info("isBluetoothHeadsetConnected : Exited");
		}
		return true;
	}

	/**
	 * Whether the given MIME type is an image type.
	 */
	public static boolean isImageMimeType(String mimeType) {
		// Case-insensitive prefix test: "IMAGE/PNG" is true, "video/mp4" and empty are false.
		return !TextUtils.isEmpty(mimeType)
				&& mimeType.toLowerCase(Locale.getDefault())
						.startsWith("image");
	}

	/**
	 * Created lazily from the application context and cached in a static field for the process
	 * lifetime.
	 */
	public static TelephonyManager getTelephonyManager() {
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) WelravoApp.getAppContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager;
	}

	/**
	 * Falls back to the bundled resource URI when the stored tone is empty, unparsable or lacks
	 * "ToneUri".
	 */
	private static String getNotificationToneUri(Context ctx) {

		String notifTone = "android.resource://" + ctx.getPackageName()
				+ "/2131820548";

		String notifToneString = Engine.getInstance().getSettings().getNotificationTone();
		if (!TextUtils.isEmpty(notifToneString)) {
			try {
				JSONObject notificationObject = new JSONObject(notifToneString);
				notifTone = notificationObject.getString("ToneUri");
				Log.d("Common", "printing Notification Uri : : : : : "
						+ notifTone);

			}

			catch (JSONException e) {
				if (Engine.loggingEnabled) {
					WelravoApp.getAppCore().debug(
							"Common : getNotifTone() : JSONException "
									+ e.getMessage());
				}
				e.printStackTrace();
			}

		}

		return notifTone;
	}

	/**
	 * Settings hold a JSON object whose values may carry "txId"; entries without it are skipped. A
	 * parse error stops the scan and returns the ids collected so far.
	 */
	public static ArrayList<Long> getTransactionIds() {
		ArrayList<Long> transactionIdList = new ArrayList<Long>();

		String l_s = Engine.getInstance().getSettings().getTransactionInfo();
		if (!TextUtils.isEmpty(l_s)) {
			try {
				JSONObject jSetIdObj = new JSONObject(l_s);
				Iterator<String> keyItr = jSetIdObj.keys();
				while (keyItr.hasNext()) {
					String l_key = keyItr.next();
					JSONObject jTempObj = jSetIdObj.getJSONObject(l_key);
					if (jTempObj != null && jTempObj.has("txId")) {
						long l_id = jTempObj.getLong("txId");
						transactionIdList.add(l_id);
						if (Engine.loggingEnabled) {
							WelravoApp.getAppCore().info(
									"Adding transactionId for the number : "
											+ l_key + " : : id is : : " + l_id);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return transactionIdList;
	}

	/**
	 * Returns null when GET_ACCOUNTS is not granted, but an empty list when there are simply no
	 * Google accounts.
	 */
	public static ArrayList<String> getGoogleAccounts(Context context) {
		if (!PermissionUtil.hasPermissions(
				WelravoApp.getAppContext(),
				new String[]{Manifest.permission.GET_ACCOUNTS})) {
			logRequiredPermissions(Manifest.permission.GET_ACCOUNTS);
			return null;
		}
		AccountManager manager = AccountManager.get(context);
		Account[] accounts = manager.getAccounts();

		ArrayList<String> googleList = new ArrayList<String>();
		for (Account account : accounts) {
			String possibleEmail = account.name;
			String type = account.type;
			if (type.equals("com.google")) {
				googleList.add(account.name);
			}
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().debug(
						"getAllGoogleAccountList() : accountInfo: "
								+ possibleEmail + ":" + type);
			}

		}

		return googleList;
	}


	public static void updateSimOperatorList(Context context) {
		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_PHONE_STATE})) {
			logRequiredPermissions(Manifest.permission.READ_PHONE_STATE);
			return;
		}
		ArrayList<String> simOperatorList = new ArrayList<String>();
		// SubscriptionManager exists only from API 22, so older devices report the single operator
		// from TelephonyManager.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {

			SubscriptionManager manager = SubscriptionManager.from
					(context);
			List<SubscriptionInfo> subscriptionInfoList = manager
					.getActiveSubscriptionInfoList();
			if (subscriptionInfoList != null
					&& subscriptionInfoList.size() > 0) {
				for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
					int mcc = subscriptionInfo.getMcc();
					// Only subscriptions with positive MCC and MNC are kept.
					if (mcc > 0 && subscriptionInfo.getMnc() > 0) {
						String mnc = String.valueOf(subscriptionInfo.getMnc());
						// pad the MNC to three digits
						if (mnc.length() == 1) {
							mnc = "00" + mnc;
						} else if (mnc.length() == 2) {
							mnc = "0" + mnc;
						}
						simOperatorList.add(String.format("%s%s", mcc, mnc));

					}
				}

			}
		} else {
			String oper = ((TelephonyManager) context.getSystemService(Context
					.TELEPHONY_SERVICE)).getSimOperator();
			if (!TextUtils.isEmpty(oper)) {
				simOperatorList.add(oper);
			}
		}
		// An empty result leaves the previously stored operator list in place.
		if (simOperatorList.size() > 0) {
			Engine.getInstance().getSettings().setSimOperators(simOperatorList);
		}

	}

	public static boolean isOttSupported(String number) {
		boolean isOttSuportedForNumber = false;
		try {
			// The lookup key is the number without a leading "+". Any exception during the lookup
			// yields false.
			if(!TextUtils.isEmpty(number) && number.startsWith("+")){
				number = number.substring(1);
			}
			String ottInfo = Engine.getInstance().getSettings().getOttInfo();
			if (Engine.loggingEnabled) {
				Log.e("isOttSupportedForNumber", "isOttSupportedForNumber : "+ottInfo.toString());
			}
			if(!TextUtils.isEmpty(ottInfo)){
				JSONObject currentPhone = new JSONObject(ottInfo);
				isOttSuportedForNumber = getBooleanOrDefault(currentPhone, number);
				if (Engine.loggingEnabled) {
					Log.e("parsePhoneNumberItem", "parsePhoneNumberItem : "+isOttSuportedForNumber+"   "+number);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOttSuportedForNumber;
	}
	/**
	 * A JSON error, including one midway through the scan, is reported as not present.
	 */
	public static boolean isContactIdPresent(String contactId) {
		if(!TextUtils.isEmpty(Engine.getInstance().getSettings().getContactsJson())){
			try {
				JSONArray contactslist = new JSONArray(Engine.getInstance().getSettings().getContactsJson());
				JSONObject contact = new JSONObject();
				for (int i = 0; i < contactslist.length(); i++) {
					contact = (JSONObject) contactslist.get(i);
					String currentcontactId = contact.getString("contact_id");
					if(contactId.equals(currentcontactId)) {
						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static String getCountryIso(Context context) {
		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_PHONE_STATE})) {
			logRequiredPermissions(Manifest.permission.READ_PHONE_STATE);
			return null;
		}
		TelephonyManager manager = getTelephonyManager();
		String countryIso = Engine.getInstance().getSettings().getSimCountryIso(manager);
		// Falls back in order: SIM country, network country, saved value, and finally the country
		// derived from the stored country code.
		if (TextUtils.isEmpty(countryIso)) {
			countryIso = manager.getNetworkCountryIso();
		}
		if (TextUtils.isEmpty(countryIso)) {
			countryIso = Engine.getInstance().getSettings().getSavedCountryIso();
		}
		// Checks for null only, so an empty saved value skips derivation. Only this last fallback
		// stores its result as the detected country.
		if (countryIso == null) {
			String code = Engine.getInstance().getSettings().getCountryCode();
			countryIso = Engine.getInstance().getCountryRepository().getIsoForCountryCode(code);
			Engine.getInstance().getSettings().setDetectedCountryIso(countryIso);
		}
		// The result is upper-cased; null or empty is returned as is.
		return !TextUtils.isEmpty(countryIso) ? countryIso.toUpperCase(Locale.ROOT) : countryIso;
	}

	/**
	 * Adds "+" only to an all-digit trimmed number: " 919800 " gives "+919800", "+91 98" gives
	 * "+91 98", and null or empty gives "".
	 */
	public static String addPlusPrefix(String number) {
		if (TextUtils.isEmpty(number)) {
			return "";
		}
		String trimmed = number.trim();
		return TextUtils.isDigitsOnly(trimmed) ? "+" + trimmed : trimmed;
	}

	public static Calendar getUtcCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		calendar.setTime(new Date());
		return calendar;
	}

	/**
	 * Text without the configured number prefix gives "". Otherwise every non-digit is removed,
	 * e.g. "+1 (555) 0100" gives "15550100".
	 */
	public static String extractNumber(String text) {
		String digits;
		if (!TextUtils.isEmpty(text) && text.contains(Engine.getInstance().getSettings().numberPrefix)) {
			digits = text.trim().replaceAll("\\D+", "");
		} else {
			digits = "";
		}
		if (TextUtils.isDigitsOnly(digits)) {
			return digits;
		}
		return "";
	}

	public static Bitmap decodeFileWithRetry(String path) {
		boolean granted = PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
		Bitmap bitmap = null;
		if (!granted) {
			logRequiredPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
			return null;
		}
		// on out of memory, free memory and try once more
		for (int attempt = 0; attempt < 2; attempt++) {
			try {
				bitmap = BitmapFactory.decodeFile(path);
				if (bitmap != null) {
					return bitmap;
				}
			} catch (OutOfMemoryError e) {
				MemoryCleaner.clean();
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if (Engine.loggingEnabled) {
					logger.debug("getBitmapFactoryDecodeFile :: oom occured " + attempt + " time " + e);
				}
			}
		}
		return bitmap;
	}

	public static void setCountry(String countryIso) {
		Engine engine = Engine.getInstance();
		engine.getSettings().setCountryIso(countryIso);
		CountryHelper helper = CountryHelper.getInstance();
		String code = helper.getCountryCode(countryIso);
		String name = helper.getCountryName(countryIso);
		engine.getSettings().setCountryCode(code);
		engine.getSettings().setCountryName(name);
		// The country index stored in settings is the value saved under the country code.
		int storedValue = getStoredIntValue(WelravoApp.getAppContext(), code);
		int numberLength = helper.getNumberLength(countryIso);
		engine.getSettings().setNumberLength(Integer.toString(numberLength));
		engine.getSettings().setCountryIndex(Integer.toString(storedValue));
	}

	public static String[] getSimInfo() {
		String[] simInfo = new String[2];
		// Up to API 29 reading the line number needs READ_PHONE_STATE; later levels need
		// READ_PHONE_NUMBERS. Without the permission the result is null.
		if (Build.VERSION.SDK_INT <= 29) {
			if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_PHONE_STATE})) {
				logRequiredPermissions(Manifest.permission.READ_PHONE_STATE);
				return null;
			}
		} else if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_PHONE_NUMBERS})) {
			logRequiredPermissions(Manifest.permission.READ_PHONE_NUMBERS);
			return null;
		}
		TelephonyManager manager = (TelephonyManager) WelravoApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		String number = !TextUtils.isEmpty(manager.getLine1Number()) ? manager.getLine1Number() : "";
		simInfo[0] = manager.getSimCountryIso();
		// Index 0 holds the SIM country ISO and index 1 the line number, or "" when none is
		// reported.
		simInfo[1] = number;
		return simInfo;
	}

	public static String trimOrNull(String text) {
		return text != null ? text.trim() : text;
	}

	/**
	 * Unknown non-empty codes map to "Other"; null or empty maps to "".
	 */
	public static String getPhoneTypeLabel(String type) {
		if (!TextUtils.isEmpty(type)) {
			if (type.equalsIgnoreCase("1")) {
				return "Home";
			}
			if (type.equalsIgnoreCase("3")) {
				return "Work";
			}
			if (type.equalsIgnoreCase("2")) {
				return "Mobile";
			}
			if (type.equalsIgnoreCase("17")) {
				return "Work Mobile";
			}
			if (type.equalsIgnoreCase("12")) {
				return "Main";
			}
			return "Other";
		}
		return "";
	}

	private static String urlEncode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static File getNameGreetingFile() {
		return new File(Engine.getInstance().getSettings().getGreetingsDir().getAbsolutePath() + File.separator
				+ "name_audio_greetings.wav");
	}

	public static File getExternalStorageDir() {
		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
				&& !PermissionUtil.hasPermissions(WelravoApp.getAppContext(), PermissionUtil.readMediaPermissions)) {
			logRequiredPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
			return null;
		}
		// "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state returns
		// null.
		if (Environment.getExternalStorageState().equals("mounted")) {
			return Engine.getInstance().getSettings().getExternalDir();
		}
		return null;
	}

	public static File getMediaDir() {
		return Engine.getInstance().getSettings().getMediaDir();
	}

	public static File getAudioDir() {
		return Engine.getInstance().getSettings().getThumbnailDir();
	}

	public static boolean checkAppContext() {
		return FacebookSdk.getApplicationContext() != null;
	}

	public static Uri getFileUri(File file) {
		if (Build.VERSION.SDK_INT < 24) {
			return Uri.fromFile(file);
		}
		return FileProvider.getUriForFile(FacebookSdk.getApplicationContext(), "com.welravo.instavoice.file", file);
	}

	/**
	 * A ".nomedia" file makes the media scanner skip this directory. An existing file is left as
	 * it is.
	 */
	public static void createNoMediaFile(String dirPath) {
		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
			logRequiredPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			return;
		}
		File file = new File(dirPath, ".nomedia");
		try {
			Log.v("tag", "----------myFile---------" + file.getAbsolutePath());
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static final String getPrefixedImageName(String path) {
		if (path == null) {
			return null;
		}
		String name = getImageNameFromPath(path);
		return name == null ? getDefaultImageName() : "iv" + name;
	}

	/**
	 * Returns the thumbnail's file name inside the audio directory, or null when write permission
	 * is missing. The name is set before any file is written, so a later failure can still return
	 * it.
	 */
	public static String createThumbnail3(String originalPath) {
		FileInputStream in = null;
		FileOutputStream out = null;
		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
			logRequiredPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			return null;
		}

		String imgName = null;
		try {
			in = new FileInputStream(originalPath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only pass: reads the image size into options without allocating pixels, so
			// calculateInSampleSize can pick a scale for a 250 target.
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(in, null, options);
			int scale = 1;

			scale = calculateInSampleSize(options, 250);
			options.inSampleSize = scale;
			// Must be reset, otherwise the second decode would again return no bitmap.
			options.inJustDecodeBounds = false;

			imgName = createThumbnailName(originalPath);

			File thumbnailFilePath = new File(Common.getAudioDir(),
					imgName);
			// Any earlier thumbnail with the same name is deleted so the new one replaces it.
			if (thumbnailFilePath.exists()) {
				try {
					thumbnailFilePath.delete();
					thumbnailFilePath = null;
					thumbnailFilePath = new File(Common.getAudioDir(), imgName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Bitmap bitMapTrgt;
			// A sample size of 1 means the source is already small enough, so its bytes are copied
			// unchanged and keep their original format.
			if (options.inSampleSize == 1) {
				// Just copy original file as thumbnail
				File src = new File(originalPath);
				FileChannel inChannel = new FileInputStream(src).getChannel();
				FileChannel outChannel = new FileOutputStream(thumbnailFilePath)
						.getChannel();
				if (outChannel != null && inChannel != null)
					outChannel.transferFrom(inChannel, 0, inChannel.size());
				if (inChannel != null)
					inChannel.close();
				if (outChannel != null)
					outChannel.close();
				if (Engine.loggingEnabled) {
					logger.debug("createThumbnail() : copied original image to thumbnail");
				}
			} else {
				// Downsampled path: decodes with the computed inSampleSize and always re-encodes
				// as JPEG at quality 90, whatever the source format.
				bitMapTrgt = decodeBitmapFile(originalPath, options);
				if (Engine.loggingEnabled) {
					logger.debug("createThumbnail() : thumbnail image created");
				}
				try {
					out = new FileOutputStream(thumbnailFilePath);
					bitMapTrgt.compress(Bitmap.CompressFormat.JPEG, 90, out);
					if (Engine.loggingEnabled) {
						logger.debug("createThumbnail() : thumbnail image stored in "
								+ thumbnailFilePath.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (Engine.loggingEnabled) {
				logger.error("createThumbnail() : Thumbnail exception "
						+ e.toString());
			}
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		return imgName;
	}

	private static class LinkSpan extends ClickableSpan {
		private View.OnClickListener mClickListener;

		public LinkSpan(String url, View.OnClickListener clickListener) {
			mClickListener = clickListener;

		}

		@Override
		public void onClick(View widget) {
			if (mClickListener != null) {
				mClickListener.onClick(widget);
			}
		}

		/**
		 * The super method is not called, so the link color is not applied and the text keeps its
		 * normal color with no underline.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);

		}
	}


	public interface StringCallback {
		void onResult(String result);
	}

	public interface DialogListener {
		void onPositiveClick(DialogInterface dialog, int which);

		void onNegativeClick(DialogInterface dialog, int which);

		void onDismiss(DialogInterface dialog);

		void onShow(DialogInterface dialog);
	}
    public static String appLanguage;
    public static boolean isSyncEnabled;
    public static String countryIsoCode;
    public static String cachedRegion;
    public static String cachedProfileImagePath;
    static Pattern phonePattern;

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
        if(!TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getPendingCallRecord())){

            String callType = Engine.getInstance().getConfigurationReader().getCallType();
            String mode = Engine.getInstance().getConfigurationReader().getCallMode();
            String callID = Engine.getInstance().getConfigurationReader().getCallId();
            int status = 113;
            if (callType.equalsIgnoreCase("rm_roam"))
                status = 115;
            else if (mode.equalsIgnoreCase("som") && callType.equalsIgnoreCase("rm_num"))
                status = 116;

            Engine.getInstance().getConfigurationReader().setCallStatus(status);
            Engine.getInstance().getConfigurationReader().setCallStatusUpdated(true);
            return;
        }

        // In this branch only a missed call sets a status. Otherwise the status is left unchanged
        // and only the updated flag is set, as in the branch above.
        boolean isMissedCall = Engine.getInstance().getConfigurationReader().isMissedCall();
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
            Engine.getInstance().getConfigurationReader().setCallStatus(status);
        Engine.getInstance().getConfigurationReader().setCallStatusUpdated(true);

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
        e164 = Engine.getInstance().getConfigurationReader().getLoginNumber();
        // "-1" is taken to mean there is no login number, and then nothing is tracked.
        if (e164.equals("-1")){
            return;
        }
        // The sign-in number is used as the Mixpanel distinct id.
        MixpanelHelper.getTracker().identify(e164);
        JSONObject props1 = new JSONObject();
        Common.setMixPanelSuperPropertiesPhoneNumberSignIn(_context,props1, e164);
        Common.setMixPanelVoicemailSuperPropsSignIn(_context,props1);
        Common.initMixPanelPushNotification();
        Common.updateMixpanelProfile(_context,e164);
        // Sign-in super properties are sent, and the pending flag set, only when the helpers above
        // added at least one property.
        if(props1.length()>0){
            Common.invokeMixPanelUserSuperProperties("Sign in", props1,_context);
            Common.markPendingFlag();
        }

    }

    public static int getFreeCreditsLimit(){
        String strFcLimtJson = "";
        strFcLimtJson = Engine.getInstance().getConfigurationReader().getFreeCreditsLimitJson();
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
        String storedFirstValue = CountryRepository.getInstance().getCountryCodeForIso(simInfo[0]);
        // An empty code is turned into null, so callers only need a null check.
        if (TextUtils.isEmpty(storedFirstValue)) storedFirstValue = null;
        return storedFirstValue;
    }
    public static void autoDownloadMessages(ArrayList<MsgsRes> msgsList, Context context) {
        // Nothing is downloaded without storage permission or Wi-Fi. Messages that are skipped are
        // not queued for later.
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(),new String [] {Manifest.permission.WRITE_EXTERNAL_STORAGE})
                && !PermissionUtil.hasPermissions(WelravoApp.getAppContext(), PermissionUtil.readMediaPermissions)) {
            logRequiredPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }

        if (!isWifiEnabled2(context)){
            return;
        }
        ArrayList<String> imgList = new ArrayList<String>();
        MessageUtil msgUtils = Engine.getInstance().getPresence();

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
                String imgUrl = checkLinkedMsg2(item.linked_msg_id,
                        item.msg_id, item.msg_content, true, context).text;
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

        ProfileBean _beanInstaVoice = Engine.getInstance().getProfileUtil().getProfileByDataValue(_number);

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
            String _userNumbers = Engine.getInstance().getConfigurationReader().getUserNumbersJson();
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
        ServerResult resp = Engine.getInstance().getProfileModel().getUserProfileResult();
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
        if(!Engine.getInstance().getConfigurationReader().isRateAppSelected()){
            people.set("Rate App Selection", "NOT SELECTED");
            Engine.getInstance().getConfigurationReader().markRateAppPropertySent();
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
        String networkDetails = Engine.getInstance().getConfigurationReader().getNetworkDetails(phNumber);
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
            ServerResult res = Engine.getInstance().getProfileModel().getUserProfileResult();
            if (res != null) {
                profile = (UserBean) res.baseBean;
                if (profile == null) {
                    return;
                }
                email = profile.getEmail();
                String vMailString = Engine.getInstance().getConfigurationReader().getVoicemailSettings();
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
                        Location kLoc = Engine.getInstance().getConfigurationReader().getLastLocation();
                        vMailJson.put("lat", kLoc.getLatitude());
                        vMailJson.put("lng", kLoc.getLongitude());
                    } catch (Exception ex) {
                        if (Engine.loggingEnabled)
                            WelravoApp.getAppCore().logError("Exception while fetching location " + ex.toString());
                    }

                    vMailJson.put("time_zone", Engine.getInstance().getConfigurationReader().getTimeZone());
                    profile.setVoicemail(vMailJson.toString());
                    profile.setVoicemail_auto(true);
                    Engine.getInstance().getConfigurationReader().setVoicemailSettings(vMailJson.toString());
                    Engine.getInstance().getConfigurationReader().setVoicemailSettingsChanged(true);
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
                Engine.getInstance().getProfileModel().updateProfile(profile, true);
                Engine.getInstance().getProfileModel().saveProfile(profile);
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
            whatToSend.countryList = defaultCountryCodes;
        else {
            String cntryCode = defaultCountryCodes.size() > 0 ?
                    defaultCountryCodes.get(0) :
                    Engine.getInstance().getConfigurationReader().getCountryIso();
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
            c = Engine.getInstance().getDatabaseManager()
                    .rawQuery("select count(*) from MessageTable where msg_type='vsms' and msg_flow='r'", null);
            if (c != null) {
                if (c.moveToFirst())
                    Engine.getInstance().directoryHelper.vsmsCount = c.getInt(0);
                c.close();
            }
            c = Engine.getInstance().getDatabaseManager()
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
                c = Engine.getInstance().getDatabaseManager()
                        .rawQuery("select max(message_dt) from MessageTable where msg_type='vsms' and msg_flow='r' ", null);
                if (c != null) {
                    if (c.moveToFirst())
                        str = formatUtcDate(c.getLong(0));

                    c.close();
                }
            }
            Engine.getInstance().directoryHelper.lastVsmsDate = str;
            String mc_Date = "NEVER";
            if (Engine.getInstance().directoryHelper.mcCount > 0) {
                c = Engine.getInstance().getDatabaseManager()
                        .rawQuery("select max(message_dt) from MessageTable where msg_type='mc' and msg_flow='r' ", null);
                if (c != null) {
                    if (c.moveToFirst()) mc_Date = formatUtcDate(c.getLong(0));
                    c.close();
                }
            }
            Engine.getInstance().directoryHelper.lastMcDate = mc_Date;


            // The last-sent query has no count guard and runs every time.
            String _date = "NEVER";
            c = Engine.getInstance().getDatabaseManager()
                    .rawQuery("select max(message_dt) from MessageTable where msg_flow='s'", null);

            if (c != null) {
                if (c.moveToFirst()) _date = formatUtcDate(c.getLong(0));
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
        String stored_country_code = Engine.getInstance().getConfigurationReader().getCountryIso();
        String countryCode = Engine.getInstance().getConfigurationReader().getCountryPhoneCode();
        String mtnNmuber = Engine.getInstance().getConfigurationReader().getPhoneNumber();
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
    public static boolean canonicalizeNumbers;
    public static String leadingZeroRegex;
    public static int todaysLaunchCount;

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
            defaultPhoneNumber = Common.getPrimaryPhoneItem(context);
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
        ArrayList<String> mccMncList = Engine.getInstance().getConfigurationReader().getSimMccMnc();
        if (mccMncList != null && mccMncList.size() > 0)
            mccMnc = mccMncList.get(0);
        return mccMnc;
    }

    public static void trackUpgrade(Context context) {
        String id = Engine.getInstance().getConfigurationReader().getIvUserIdStr();
        // "-1" means no user id yet, so nothing is tracked.
        if(id.equals("-1"))return;
        MixpanelAPI mixpanelAPI = MixpanelHelper.getMixpanel();
        String distinct_id = id;
        mixpanelAPI.identify(distinct_id);
        JSONObject superprops = new JSONObject();
        JSONObject peopleProps = mixpanelAPI.getSuperProperties();
        upgradePhoneNumber(peopleProps, superprops, id);
        upgradeVoiceMailSuperProps(peopleProps, superprops, context);
        initMixPanelPushNotification();
        // The profile update, the super properties and markPendingFlag run only when at least one
        // super property was added.
        if (superprops.length() > 0) {
            updateMixpanelProfile(context, id);
            invokeMixPanelUserSuperProperties("Upgrade", superprops, context);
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
                callIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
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
        String filePath = Engine.getInstance().getConfigurationReader().getSentDir().getAbsolutePath() + File.separator + "welcome_audio_greetings.wav";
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
            String extraMapJson = Engine.getInstance().getConfigurationReader().getExtraMapJson();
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
            String firstImage = Common.getExternalStorageDir() + "/"
                    + firstBean.imageFileName;
            ArrayList<String> imageList = new ArrayList<String>();
            int siz = imageDetailBeanArray.size();

            for (int i = 0; i < siz; i++) {
                ImageDetailBean tempBean = imageDetailBeanArray.get(i);
                imageList
                        .add(Common.getExternalStorageDir() + "/" + tempBean.imageFileName);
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
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            action_title = context.getResources().getString(R.string.see_photo);
            mTextStyle.bigText(photoText);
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
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if ("avs".equals(pMessage.getMessageSubType())) {
                mTextStyle.bigText(context.getResources().getString(
                        R.string.receive_vsms));
            } else {
                mTextStyle.bigText(context.getResources().getString(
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
            mTextStyle.bigText(message);
        }
        Intent conversation_intent = new Intent();
        conversation_intent.putExtra("IV_USER_ID", pMessage.receiverId);
        conversation_intent.setClass(context, ConversationActivity.class);
        conversation_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent conversation_pendingIntent = PendingIntent
                .getActivity(context, mRandomRequestNum,
                        conversation_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent replyMessageIntent = new Intent(context, WearableReplyReceiver.class);
        replyMessageIntent.putExtra("RECEIVER_ID", pMessage.receiverId)
                .putExtra("RECEIVER_TYPE", pMessage.receiverType)
                .setAction("WEARABLE.ACTION_DEMAND");
        PendingIntent replyMessagePendingIntent = PendingIntent
                .getBroadcast(context, mRandomRequestNum, replyMessageIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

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
            ProfileBean sender = Engine.getInstance().getProfileUtil()
                    .getProfileByType(pMessage.receiverType, pMessage.receiverId);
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
            bigTextStyle.bigText(Html.fromHtml(mSpannedString));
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
                    .setContentIcon(contentIcon);
            wearableExtender
                    .setContentIconGravity(Gravity.START);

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
        builder.setSmallIcon(R.drawable.icon_notification_small);
        builder.setLargeIcon(currentNameBitMap);
        builder.addAction(icon, action_title, action_pending_intent);
        builder.setContentIntent(conversation_pendingIntent);
        builder.setStyle(mTextStyle);
        builder.setAutoCancel(true);
        builder.setGroup("group");
        builder.setSound(Uri.parse(getNotificationToneUri(context)));
        builder.setContentTitle((CharSequence) title);
        builder.setWhen(System.currentTimeMillis());
        builder.extend(wearableExtender);
        Notification mNotify = builder.build();
        wearableManager.notify(_id, mNotify);
        if (Engine.DEBUG)
            WelravoApp.getAppCore().logInfo("setMessageNotification : Wearable Manager added notification");

    }

    public static String replaceCode(String code, String replaceWhat){
        // Leading zeros are removed (a lone "0" stays "0"); a lone "0" result becomes an empty
        // string.
        String replacedStr = code.replaceFirst(leadingZerosRegex, currentText);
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
        request.messageList = msgIdList;
        request.json = MessageUtil.joinIds(msgIdList);
        Engine
                .getInstance()
                .addEngineEvent(1, 16, request);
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
            return Engine.getInstance().getConfigurationReader().getFbImagesDir();
        } else {
            return Engine.getInstance().getConfigurationReader().getIvImagesDir();
        }
    }

    public static HashMap<String, String> parseQueryString(String queryString) {
        String[] ampSplit = null;
        String[] splitAgain = null;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            ampSplit = queryString.split("&");
            for (String string : ampSplit) {
                splitAgain = string.split("=");
                // A pair without '=' or with an empty value ("b" or "b=") is kept with an empty
                // value. For example, "a=1&b" gives {a=1, b=}, and "a=1=2" gives a=1.
                hashMap.put(splitAgain[0], splitAgain.length > 1 ? splitAgain[1] : "");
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
        ArrayList<String> mccMncList = Engine.getInstance().getConfigurationReader().getSimMccMnc();
        // Uses the first SIM only; null when no MCC/MNC is known.
        if (mccMncList != null && mccMncList.size() > 0) {
            String mccMnc = mccMncList.get(0);

            carrier = Engine.getInstance().getCarrierDataManager()
                    .getCarrierByMccmnc(mccMnc);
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
        String deviceNumber = Engine.getInstance().getConfigurationReader().getLine1Number(tMgr);
        deviceNumber = formatE164(WelravoApp.getAppContext(), deviceNumber);
        // The device number is compared with the login id in E.164 form; a null number never
        // matches.
        if (deviceNumber != null && deviceNumber.equalsIgnoreCase(Engine.getInstance().getConfigurationReader().getLoginId())) {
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
        String countryCode = Engine.getInstance().getConfigurationReader().getSelCountryIso();
        if (countryCode == null) {
            String countryCodeIso = Engine.getInstance().getConfigurationReader().getNetworkCountryIso();
            countryCode = Engine.getInstance().getCountryRepository().getCountryCodeForIso(countryCodeIso);
            // The mapped value is saved even when null, so the lookup repeats on the next call.
            Engine.getInstance().getConfigurationReader().setSelCountryIso(countryCode);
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
            countryCode = Engine.getInstance().getConfigurationReader().getSimCountryIso(tMgr);
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = tMgr.getNetworkCountryIso();
            }
        }
        return countryCode;
    }
    public static String cachedText;
    public static String authToken;
    public static String lastText;
    public static boolean samsungDeviceCache;

    /**
     * Removes one entry from the JSON object stored as the withdrawn/deleted message map, keyed by
     * the decimal form of key. Nothing changes when the stored string is empty, the key is absent
     * or the JSON does not parse.
     */
    public static void removeEntryByKey(long key) {
        ConfigurationReader cfgrdr = com.welravo.instavoice.appcore.Engine.getInstance().getConfigurationReader();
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
        String jsonStr = com.welravo.instavoice.appcore.Engine.getInstance().getConfigurationReader().getUserContacts();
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
            String ivUserIdStr = com.welravo.instavoice.appcore.Engine.getInstance().getConfigurationReader().getIvUserIdStr();
            MixpanelAPI.People peopleObj = MixpanelHelper.getPeople();
            // The distinct id is set only when none is present and the stored user id is not "-1".
            if (((peopleObj.getDistinctId() == null) || peopleObj.getDistinctId().equals(""))
                    && (!ivUserIdStr.equals("-1"))) {
                if (com.welravo.instavoice.appcore.Engine.loggingEnabled) {
                    logger.debug("Setting MixPanel People distinct_id with " + ivUserIdStr);
                }
                peopleObj.identify(ivUserIdStr);
            }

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

                jObj.put("contact_id", com.welravo.instavoice.appcore.Engine.getInstance().getConfigurationReader().getLoginId());
                jObj.put("country_code", com.welravo.instavoice.appcore.Engine.getInstance().getConfigurationReader().getCountryCode());
                jObj.put("is_virtual", false);
                jsonStr = jObj.toString();
                if (com.welravo.instavoice.appcore.Engine.loggingEnabled) {
                    WelravoApp.getAppCore().info("Common -> getPrimaryPhoneItem() jsonStr is null, jObj Built externally " + jsonStr);
                }
                PhoneNumberItem.PhoneNumberItemBuilder pniPrimaryBuilder = parsePhoneNumberItem(context, jObj);
                pniPrimaryBuilder.setPrimary(true);
                pniPrimary = pniPrimaryBuilder.build();

                // For auto-renew or trial numbers, unread is true exactly when a bundle pack
                // exists for the formatted number. The pack, possibly null, is attached either
                // way.
                if (pniPrimary.isAutoRenew() || pniPrimary.isTrial()) {
                    BundlePack mBundlePack = CarrierDataManager.getBundlePackByMsisdn(pniPrimary.getFormattedNumber());
                    if (mBundlePack != null) {
                        pniPrimary.setActivatedFlag(true);
                    } else {
                        pniPrimary.setActivatedFlag(false);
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
                    CarrierPrefs.setCustomCarrierThemeEnabled(WelravoApp.getAppContext(),false);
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
        String cc = com.welravo.instavoice.appcore.Engine.getInstance().getConfigurationReader().getCountryCode();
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
            String isSamsungDevice = com.welravo.instavoice.appcore.Engine.getInstance().getConfigurationReader().getIsSamsung();

            if (isSamsungDevice == null) {
                isSamsungDevice =  String.valueOf(Build.MANUFACTURER.toLowerCase().equals("samsung"));
                com.welravo.instavoice.appcore.Engine.getInstance().getConfigurationReader().setIsSamsung(isSamsungDevice);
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
                    getConfigurationReader().getIvUserIdStr() )) {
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
            com.welravo.instavoice.appcore.Engine.getInstance().getAppLogger().debug(builder.toString());
        }
    }
    /**
     * Returns null when nothing is stored, the key is absent or the JSON does not parse. The
     * listed integer, boolean and string fields are required, and "ussd_string" and "carrier_info"
     * are optional.
     */
    public static VoiceMailInfoBean getVoiceMailInfo(String phoneNumberKey){
        String voiceMailInfo = com.welravo.instavoice.appcore.Engine.getInstance().getConfigurationReader().getVoiceMailsInfo();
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
        String phoneDetailsJsonStr = com.welravo.instavoice.appcore.Engine.getInstance().getConfigurationReader().getPhoneDetailsJson();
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
            cursor = Engine.getInstance().getDatabaseManager().queryTable(TableType.MessageTable, null, "MESSAGE_ID =? ",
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
       String cachedIntValue=Engine.getInstance().getConfigurationReader().getCachedIntValue();
        // A stored value that is not a decimal integer makes Integer.valueOf throw
        // NumberFormatException to the caller.
        if (!TextUtils.isEmpty(cachedIntValue))
            storedInt = Integer.valueOf(cachedIntValue);
        else {
             storedInt = Engine.getInstance().getCarrierDataManager().countCarriers(val);
            Engine.getInstance().getConfigurationReader().setCachedIntValue(String.valueOf(storedInt));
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
                filename = Engine.getInstance().getConfigurationReader().getLoginId() + "_" + System.currentTimeMillis() + ".jpg";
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
        return Engine.getInstance().getConfigurationReader().getAudioImagesDir();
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
        String networkArray = Engine.getInstance().getConfigurationReader().getVoiceMailsInfo();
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
                        Engine.getInstance().getCarrierDataManager().getCarrierByName(networkName));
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
        String phone_data = Engine.getInstance().getConfigurationReader().getPhoneDetails();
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

            Engine.getInstance().getConfigurationReader().setPhoneDetails(userArray.toString());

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
        ArrayList<String> ivUser = Engine.getInstance().getConfigurationReader().getIvUserIds();
        int count = 0;
        if(null != ivUser && ivUser.size()>0) {
            count = Engine.getInstance().getChatMessageController().getMessageCount(ivUser.get(0));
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
        if (engine.getConfigurationReader().isLoggedIn()) {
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
       fetchCurrentLocationDetails(context, listener, errorListener);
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
            String[] selectionArgs={engine.getConfigurationReader().getIvUserIdStr()};
            // phoneNumbers goes straight into the IN clause, so it must already be a
            // comma-separated list of quoted values.
            String selection = "LOGGEDIN_USER_ID =? AND MESSAGE_ID !=0 AND RECEIVER_ID IN (" + phoneNumbers.toString()
                    + ") AND MSG_TYPE IN (\"iv\",\"vsms\",\"mc\",\"celebrity\")";

            // The inner query picks the 200 newest matching rows, and the outer query orders them
            // newest first.
            String selectQuery = "select * from MessageTable where _id in (select _id from MessageTable WHERE " + selection
                    + " ORDER BY MESSAGE_DT DESC limit 200 ) order by MESSAGE_DT DESC,  MESSAGE_ID DESC ";

            ArrayList<MessageBean> beans = engine.getPresence().getMessagesByQuery(selectQuery,selectionArgs);
            if(beans !=null && beans.size()>0){
                // Walks from oldest to newest, so each contact's text is appended in chronological
                // order.
                for(int i = (beans.size()-1); i>=0;i--){
                    MessageBean bean = beans.get(i);

                    StringBuilder builder = new StringBuilder();

                    if(fetchOlderMessages.containsKey(bean.receiverId)){


                        builder.append(fetchOlderMessages.get(bean.receiverId));
                    }
                    String msgType = bean.messageContentType;
                    // Messages with flow "s" are labelled with the "you" string. Others use the
                    // profile display name, or the contact id when there is none.
                    if("s".equalsIgnoreCase(bean.messageFlow)){
                        builder.append("<b>").append(context.getResources().getString(R.string.group_display_name_you)).append(" : </b>");
                    }else{
                        ProfileBean profileBean = engine.getProfileUtil().getProfileByType(bean.receiverType, bean.receiverId);
                        if(profileBean != null && profileBean.dispName != null){
                            builder.append("<b>").append(profileBean.dispName).append(" : </b>");
                        }else{
                            builder.append("<b>").append(bean.receiverId).append(" : </b>");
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
                        String messageSubType = bean.messageSubType;
                        if(engine.getPresence().isLocationSubtype(messageSubType)){
                            builder.append(context.getString(R.string.wear_location));
                        }else if("mc".equals(bean.messageType)){
                            if("ring".equals(bean.messageSubType)){
                                builder.append(context.getString(R.string.ring_mc_lbl));
                            }else{
                                builder.append(context.getString(R.string.wear_missed_call));
                            }
                        }else{
                            builder.append(bean.messageContent);
                        }
                    }
                    builder.append("<br><br>");
                    fetchOlderMessages.put(bean.receiverId,builder.toString());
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

	public static boolean enabledFlag = true;
	public static long lastTimeMillis = 0L;
	public static int counter = 0;
	public static String savedText;
	public static String tempText;
	public static String currentValue;
	public static boolean stateFlag;

	public static String buildImageDetails(String imageJson, long msgId, boolean isDisplayedImage, Context context) {
		if (Engine.loggingEnabled)
			logger.debug("Image details in Conversation entered " + imageJson);

		// A displayed image may have its thumbnail written to disk, so without write permission
		// (or, as on Android 13 and later, the media permissions) nothing is built and null is
		// returned.
		if (isDisplayedImage && !PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
				&& !PermissionUtil.hasPermissions(WelravoApp.getAppContext(), PermissionUtil.readMediaPermissions)) {
			logRequiredPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			return null;
		}

		String result;
		try {
			JSONArray imageArray = new JSONArray();
			JSONObject inputJson = new JSONObject(imageJson);
			// getJSONArray throws when "img" is absent, and the outer catch then makes the whole
			// method return null, so "img" is required even for audio-only input.
			JSONArray images = inputJson.getJSONArray("img");
			if (images != null) {
				int length = images.length();
				// These are declared outside the loop, so a field missing from one entry, or left
				// unread after a parse error, keeps the value from the previous entry; height and
				// width stay -1 only until some entry sets them.
				int imgHeight = -1;
				int imgWidth = -1;
				String thumbBase64 = null;
				String url = null;
				String thumbUrl = null;
				String urlSize = null;
				String thumbUrlSize = null;
				for (int i = 0; i < length; i++) {
					try {
						JSONObject image = images.getJSONObject(i);
						url = image.getString("url");
						thumbUrl = image.getString("thumb_url");
						if (image.has("thumb_base64") && image.getString("thumb_base64") != null) {
							thumbBase64 = image.getString("thumb_base64");
						}
						if (image.has("url_size")) {
							urlSize = image.getString("url_size");
						}
						if (image.has("thumb_url_size")) {
							thumbUrlSize = image.getString("thumb_url_size");
						}
						if (image.has("url_height")) {
							imgHeight = image.getInt("url_height");
						}
						if (image.has("url_width")) {
							imgWidth = image.getInt("url_width");
						}
					} catch (JSONException e) {
						if (Engine.loggingEnabled)
							logger.error("Common() : exception caught " + e);
						e.printStackTrace();
					}

					// For msgId 42 and entry 0 these are "img_42_th_0.jpg" and "img_42_0.jpg".
					// Both names are emitted even when no file exists yet.
					String thumbFileName = "img_" + msgId + "_th_" + i + ".jpg";
					String origFileName = "img_" + msgId + "_" + i + ".jpg";
					if (Engine.loggingEnabled)
						logger.debug("Image details in Conversation filename " + thumbFileName + " " + origFileName);

					File thumbFile = new File(getAudioDir(), thumbFileName);
					// The thumbnail is written only once, only for displayed images and only when
					// base64 data came with the message.
					if (!thumbFile.exists() && isDisplayedImage && !TextUtils.isEmpty(thumbBase64)) {
						if (Engine.loggingEnabled)
							logger.debug("Image details in Conversation got base64 " + thumbBase64);
						try {
							if (!thumbFile.exists()) {
								// Write the embedded thumbnail to disk
								byte[] bytes = Base64.decode(thumbBase64, 0);
								FileOutputStream stream = new FileOutputStream(thumbFile);
								stream.write(bytes);
								stream.flush();
								stream.close();
							}
						} catch (IOException e) {
							if (Engine.loggingEnabled)
								logger.debug("Excecption " + e.toString());
							e.printStackTrace();
						}
					}

					JSONObject imageObject = new JSONObject();
					try {
						imageObject.put("url", url);
						imageObject.put("thumb_url", thumbUrl);
						imageObject.put("thumb_file", thumbFileName);
						imageObject.put("orig_file", origFileName);
						imageObject.put("url_size", urlSize);
						imageObject.put("thumb_url_size", thumbUrlSize);
						imageObject.put("img_height", imgHeight);
						imageObject.put("img_width", imgWidth);
						imageArray.put(imageObject);
					} catch (Exception e) {
						if (Engine.loggingEnabled)
							logger.error("exception caught " + e);
						e.printStackTrace();
					}
				}
			}

			String audioUrl;
			if (inputJson.has("aud")) {
				audioUrl = inputJson.getString("aud");
			} else {
				audioUrl = null;
			}
			JSONObject outputJson = new JSONObject();
			outputJson.put("img", imageArray);
			if (audioUrl != null) {
				// For msgId 42 this is getAudioDir() + "/aud_42.wav".
				String audioPath = getAudioDir() + "/aud_" + msgId + ".wav";
				JSONObject audioObject = new JSONObject();
				audioObject.put("audioUrl", audioUrl);
				audioObject.put("audioPath", audioPath);
				JSONArray audioArray = new JSONArray();
				audioArray.put(audioObject);
				outputJson.put("aud", audioArray);
			}
			result = outputJson.toString();
		} catch (Exception e) {
			if (Engine.loggingEnabled)
				logger.error("Common() : exception caught " + e);
			e.printStackTrace();
			result = null;
		}

		if (Engine.loggingEnabled)
			logger.debug("Image details in Conversation " + result);
		return result;
	}

	  public static Drawable loadDrawableFromFile( String location, int width, int height) {
	    	
	    	if( !PermissionUtil.hasPermissions( WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE} ) ){
	    		logRequiredPermissions(Manifest.permission.READ_EXTERNAL_STORAGE );
	    		return null;
	    	}
				
			Drawable drawable = null;
			try{
				Bitmap newBitmap = null;
				File fn = new File(location);
				if (!fn.exists()) {
					if (Engine.loggingEnabled) {
						logger.error("getBitmapFromFile : file does not exist: "
								+ location);
					}
					return null;
				} 
				
				
				// bitmapOptions is a single static instance shared by every caller, so its
				// inSampleSize and inJustDecodeBounds values carry over between calls.
				bitmapOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(location, bitmapOptions);
				int requiredHeight = height;
				int requiredWidth = width;
				
				bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions,requiredWidth, requiredHeight);
				bitmapOptions.inJustDecodeBounds = false;
				newBitmap = decodeBitmapFile(location, bitmapOptions);
				if( newBitmap != null ){
					drawable = new BitmapDrawable(newBitmap);
				}		
			}catch (OutOfMemoryError e) {
				DrawableUtils.clearCache();
				System.gc();
				e.printStackTrace();
			}
			return drawable;

		}
		
		public static boolean isSimReady(Context context){
            int SDK_INT = android.os.Build.VERSION.SDK_INT;
            // From Android R the phone-number permission is checked, and READ_PHONE_STATE before
            // it. Without the permission this returns false, as if there were no SIM.
            if (SDK_INT >= Build.VERSION_CODES.R) {
                if( !PermissionUtil.hasPermissions( WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_PHONE_NUMBERS} ) )
                {
                    logRequiredPermissions(Manifest.permission.READ_PHONE_NUMBERS );
                    return false;
                }
            }else{
                if( !PermissionUtil.hasPermissions( WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_PHONE_STATE} ) )
                {
                    logRequiredPermissions(Manifest.permission.READ_PHONE_STATE );
                    return false;
                }
            }
		    boolean simState = false;			
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);			
			Log.v("tag", "-------sim state-----"+telephonyManager.getSimState());
			Log.v("tag", "-------sim state-----"+telephonyManager);

			// Only ABSENT and UNKNOWN count as no SIM, so states such as PIN_REQUIRED or
			// NETWORK_LOCKED return true.
			if((telephonyManager.getSimState()==TelephonyManager.SIM_STATE_ABSENT)
					||(telephonyManager.getSimState()==TelephonyManager.SIM_STATE_UNKNOWN)
					)
			{
				simState = false;
			}else
			{
				simState = true;
			}	
			return simState;
		}

		private static boolean isFileReadable(File f)
		{
			if( !PermissionUtil.hasPermissions( WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE} ) ){
				logRequiredPermissions( Manifest.permission.READ_EXTERNAL_STORAGE );
				return false;
			}
				
			if (f != null && f.exists())
				return true;
			else
				return false;
		}
		
		public static Intent createCropImageIntent(Context context,
				String imagePath) {
			Intent intent = new Intent(context, CropImage.class);
			intent.putExtra("image-path", imagePath);
			intent.putExtra("scale", true);
			// An aspect of 1 to 1 makes the crop square.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			return intent;
		}

	public static ProfileBean buildProfileBean(String phoneNum,
			Context context) {

		ProfileBean bean = new ProfileBean();
		String type = getContactPhoneType(phoneNum, context);
		String number = formatE164(context, phoneNum);

		String dispName = "";
		long ivID = 0;
		String displayFormatted = null;

		// If the number cannot be formatted, the bean keeps id 0 and an empty name and is typed
		// "tel" with a null contact id.
		if (number != null) {
			
			if (Engine.getInstance() == null)

				Engine.getInstance();

			ivID = Engine.getInstance().getProfileUtil().getUserIdByDataValue(number);

			if (ivID > 0) {

				String[] arrNameAndPicPath = Engine.getInstance()
						.getProfileUtil().getNameAndPicByUserId(ivID);

				if (arrNameAndPicPath != null) {
					// Index 0 holds the display name and index 1 the local picture path.
					dispName = arrNameAndPicPath[0];
					bean.picLoaclPath = arrNameAndPicPath[1];
				}
			} else {

				String[] arrNameAndPicPath = Engine.getInstance()
						.getProfileUtil().getNameAndPicByNumber(number);
				if (arrNameAndPicPath != null) {
					dispName = arrNameAndPicPath[0];
					bean.picLoaclPath = arrNameAndPicPath[1];
				}

			}

			displayFormatted = Engine.getInstance().getProfileUtil().getFormattedNumberByDataValue(number);

		}

		bean.setIvUserId(ivID);

		bean.setDispName(dispName);
		bean.dataNumber = number;
		bean.displayFormattedNumber = displayFormatted;

		ProfileContactInfo info = new ProfileContactInfo();
		info.setContactId(number);
		info.setBlocked(false);
		info.setSubType(type);
		info.setFormattedNumber(displayFormatted);

		if (ivID > 0) {
			bean.iv = 1;
			info.setType("iv");
		} else {

			bean.iv = 0;
			info.setType("tel");
		}

		ArrayList<ProfileContactInfo> contactInfo = new ArrayList<ProfileContactInfo>();
		contactInfo.add(info);
		bean.setContactInfo(contactInfo);

		return bean;

	}

	public static void startImageDownloadNoWheel(ArrayList<String> arr,
			Context context, boolean downloadOrig) {

		startImageDownload2(arr, context, downloadOrig, null);

	}

	public static void startImageDownload2(ArrayList<String> arr,
			Context context, boolean downloadOrig, ProgressWheel progressBar) {

		if( !PermissionUtil.hasPermissions( WelravoApp.getAppContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} )
				&& !PermissionUtil.hasPermissions( WelravoApp.getAppContext(), PermissionUtil.readMediaPermissions ) ){
			logRequiredPermissions( Manifest.permission.WRITE_EXTERNAL_STORAGE );
    		return ;
    	}
		
		if (Engine.loggingEnabled)
			logger.debug("startImageDownload() : ENTRY ");

		int totalImgCount = arr.size();
		if (Engine.loggingEnabled)
			logger.debug("startImageDownload() : total imageCount "
					+ totalImgCount);

		HashMap<String, String> hmURL = new HashMap<String, String>();
		// For more than 20 messages only thumbnails are fetched and originals are skipped,
		// whatever the caller asked.
		if (totalImgCount > 20) {
			if (downloadOrig) {
				downloadOrig = false;
			}
		}

		MessageUtil messageUtil = Engine.getInstance().getPresence();
		for (int i = 0; i < totalImgCount; i++) {
			try {
				if (Engine.loggingEnabled)
					logger.debug("startImageDownload() : imageCount " + i);

				ArrayList<ImageDetailBean> alImageDetailBean = messageUtil
						.parseImageJson(arr.get(i)).getImageDetailBean();

				int size = alImageDetailBean.size();
				for (int j = 0; j < size; j++) {
					ImageDetailBean imageDetailBean = alImageDetailBean.get(j);
					if (downloadOrig) {

						File file = new File(getExternalStorageDir(),
								imageDetailBean.origFile);

						if (Engine.loggingEnabled)
							logger.debug("startImageDownload() : start download original image "
									+ imageDetailBean.origFile);

						if (!file.exists()
								&& !new File(getMediaDir(), imageDetailBean.origFile)
										.exists()) {
							// The URL is queued whenever neither the storage nor the media copy
							// exists; cachedStringList only records names across calls. hmURL is
							// keyed by file name, so a name repeated within one call is fetched
							// once.
							hmURL.put(imageDetailBean.origFile, imageDetailBean.origUrl);

							if (!cachedStringList.contains(imageDetailBean.origFile)) {

								if (Engine.loggingEnabled)
									logger.debug("startImageDownload() : added image to download list "
											+ imageDetailBean.origFile);

								cachedStringList.add(imageDetailBean.origFile);

							} else {

								if (Engine.loggingEnabled)
									logger.debug("startImageDownload() : image name already found "
											+ imageDetailBean.origFile);

							}

						}

					}

					if (!imageDetailBean.thumbDownloaded) {

						hmURL.put(imageDetailBean.thumbFile, imageDetailBean.thumbUrl);

					}

				}

			} catch (Exception e) {
				if (Engine.loggingEnabled)
					logger.error("startImageDownload() : Exception "
							+ e.toString());
				e.printStackTrace();
			}

		}

		if (hmURL.size() > 0) {
			if (Engine.loggingEnabled)
				logger.debug("startImageDownload() : calling Asynctask "
						+ hmURL.size() + " images in total to download");

			ImageDownLoadAsyncTask newTask = null;
			if (progressBar != null) {
				newTask = new ImageDownLoadAsyncTask(4, context, progressBar);
			} else {
				newTask = new ImageDownLoadAsyncTask(4, context);
			}
			newTask.execute(hmURL);

		}

	}

	public static void addAlphanumericFilter(EditText edittext) {
		InputFilter filter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				// Empty source means a deletion, which must always be let through.
				if (source.equals("")) {
					return source;
				}

				// The whole inserted chunk is tested, so pasting "ab-c" inserts nothing rather
				// than "abc".
				if (source.toString().matches("[a-zA-Z 0-9]+")) {
					return source;
				}
				return "";

			}
		};
		edittext.setFilters(new InputFilter[] { filter,
				new InputFilter.LengthFilter(ConfigurationReader.defaultLimit) });

	}

	private static JSONObject setMixPanelVoicemailSuperPropsSignIn(Context context, JSONObject json) {
		try {
			File greetingFile = getNameGreetingFile();
			File customGreetingFile = getWelcomeAudioFile();
			// The greeting counts as set if either the default or the custom file exists.
			boolean greetingSet = greetingFile.exists() || customGreetingFile.exists();
			String carrierInfo = Engine.getInstance().getConfigurationReader().getCarrierInfo();
			CarrierHelper carrierHelper = new CarrierHelper();
			String carrierName = carrierHelper.resolveCarrierName(carrierHelper.getNetworkName(context, carrierInfo));
			json.put("Email Notification Enabled", Engine.getInstance().getConfigurationReader().isEmailNotificationEnabled());
			json.put("Custom Greeting Set", greetingSet);
			json.put("IV Identified Carrier", carrierName);
			MixpanelHelper.getPeopleTracker().set("IV Identified Carrier", carrierName);
		} catch (Exception e) {
			if (Engine.loggingEnabled)
				logger.error("Exception in setMixPanelVoicceMailSuperPropsSignIn " + e.toString());
			e.printStackTrace();
		}
		return json;
	}

	public static String formatUtcDate(long timeMillis) {
		Date date = new Date(timeMillis);
		// A new formatter is built per call because SimpleDateFormat is not thread-safe. 0 gives
		// "1970-01-01 00:00:00"; the English locale keeps the digits ASCII.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	public static void invokeMixPanelUserSuperProperties(String event, JSONObject json, Context context) {
		if (Engine.loggingEnabled)
			WelravoApp.getAppCore().debug("invokeMixPanelUserSuperProperties : ENTRY");

		// A null or empty object registers nothing.
		if (json != null && json.length() != 0) {
			if (Engine.loggingEnabled)
				WelravoApp.getAppCore().debug("invokeMixPanelUserSuperProperties : " + json.toString());
			MixpanelHelper.getTracker().registerSuperProperties(json);
		} else if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug("invokeMixPanelUserSuperProperties : json object is null or empty");
		}

		if (Engine.loggingEnabled)
			WelravoApp.getAppCore().debug("invokeMixPanelUserSuperProperties : EXIT");
	}

	public static void setProgressVisible(ProgressWheel wheel, boolean show) {
		setProgressVisibleWithText(wheel, show, true);
	}

	public static void setProgressVisibleWithText(ProgressWheel wheel, boolean show, boolean showText) {
		if (wheel != null) {
			if (show) {
				wheel.setVisibility(View.VISIBLE);
				// Starting only when not spinning keeps repeated calls from resetting the text and
				// count.
				if (!wheel.isSpinning) {
					if (showText) {
						wheel.setText("Loading...");
						wheel.resetCount();
					}
					wheel.startSpinning();
				}
			} else {
				if (wheel.isSpinning) {
					wheel.stopSpinning();
				}
				wheel.setVisibility(View.GONE);
			}
		}
	}

	public static void clearImageCallback(ImageView view) {
		if (view != null && view.getDrawable() != null) {
			// Detaching the callback stops the drawable holding a reference to the view.
			view.getDrawable().setCallback(null);
		}
	}

	public static String formatTextDefault(Context context, String first, String second) {
		return getInternationalFormatNumberIfPossible(context, first, second, true);
	}

	public static boolean isMatchingPattern(String phnNumber){
		// A null number throws.
		return phoneNumberPattern.matcher(phnNumber).matches();
	}
	
	public static Bitmap loadBitmapWithRetry(String filePath,int requiredHeight,int requiredWidth,boolean isDisplayImage) {
        
        Bitmap mBitmap = null;
        // Two attempts are made; a null result or an OutOfMemoryError triggers the retry, and null
        // is returned if both fail. Note that height comes before width here.
        int maxTries = 2;
        for (int i = 0; i < maxTries; i++) {
            try {
                mBitmap = loadBitmapFromStorage(filePath,requiredHeight,requiredWidth,isDisplayImage);
                if (mBitmap != null) {
                    break;
                }
            } catch (OutOfMemoryError ex) {
                System.out.print("Out Of Memory");
            }
        }
        
        return mBitmap;
        
    }
	
	/**
	 * Synchronized so that two calls cannot interleave reading, editing and writing back the
	 * voicemails JSON and lose one change.
	 */
	public static synchronized void setVoicemailEnabled(String strPhonNum,boolean isEnable){
		
		String strArrVoicemails =  Engine.getInstance().getConfigurationReader().getVoiceMailsInfo();
		if(strArrVoicemails != null){
			try {
				JSONObject jObjVoicemails = new JSONObject(strArrVoicemails);
				if(jObjVoicemails.has(strPhonNum)){
					String strVoicemail = jObjVoicemails.getString(strPhonNum);
					if(strVoicemail!=null){
						JSONObject jObjVoicemail =  new JSONObject(strVoicemail);
						// getBoolean throws if "enabled" is absent; the JSONException is caught
						// and nothing is saved or sent. An unknown number is also a no-op.
						boolean enableabl = jObjVoicemail.getBoolean("enabled");
						jObjVoicemail.remove("enabled");
						jObjVoicemail.put("enabled", isEnable);
						jObjVoicemails.remove(strPhonNum);
						jObjVoicemails.put(strPhonNum, jObjVoicemail);
						
						// The config, the database row marked unsynced, and then the engine event
						// are written in this order, so the request is queued only after both
						// local copies hold the new state.
						Engine.getInstance().getConfigurationReader().setVoiceMailsInfo(jObjVoicemails.toString());

						ContentValues cv =  new ContentValues();
						cv.put("key", "voicemails_info");
						cv.put("value", jObjVoicemails.toString());
						cv.put("loggedInId",Long.valueOf(Engine.getInstance().getConfigurationReader().getIvUserId()));
						cv.put("syncFlag",Boolean.valueOf(false));
						
								Engine
								.getInstance()
								.getSettingsStore()
								.updateSettingByKey(
										Engine.getInstance().getConfigurationReader()
												.getIvUserId(),
										"voicemails_info",
										cv);
						
		 			ServiceRequest request = new ServiceRequest();
		 			request.contactId = strPhonNum;
		 			Engine.getInstance().addEngineEvent(1, 121, request);
					}
					
 				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
		public static LinkMsgResponse checkLinkedMsg2(long linkedMsgId,long newMsgId,String imageJson,boolean isDisplayedImage,Context context){

			if (Engine.loggingEnabled)
				logger.debug("checkLinkedMsg() : Linked Msg Id " + linkedMsgId
						+ " new Msg Id " + newMsgId);

			String newImageJson = null;
			boolean isLinkedMsg = false;
			// A linkedMsgId of 0 means the message is not linked.
			if (linkedMsgId == 0) {

				if (Engine.loggingEnabled)
					logger.debug("checkLinkedMsg() : Linked Msg Id is 0");

				newImageJson = buildImageDetails(imageJson, newMsgId, isDisplayedImage,context);

			} else {

				isLinkedMsg = true;
				if (Engine.loggingEnabled)
					logger.debug("checkLinkedMsg() : Linked Msg Id is not 0");

				// File names are keyed by the original message id, so a forwarded copy reuses the
				// original's image files; if no original is found, the linked id is used instead.
				long origMsgId = checkLinkedMsgId(linkedMsgId);

				if (origMsgId != 0) {
					newImageJson = buildImageDetails(imageJson, origMsgId, isDisplayedImage,context);
				} else {
					newImageJson = buildImageDetails(imageJson, linkedMsgId, isDisplayedImage,context);
				}
			}

			LinkMsgResponse res = new LinkMsgResponse(newImageJson, isLinkedMsg);

			return res;

		}
		
		private static com.google.i18n.phonenumbers.Phonenumber.PhoneNumber getCanonicalPhoneNumber(
				Context context,String phoneNumber, boolean isCustomNumberUtil) {

			com.google.i18n.phonenumbers.Phonenumber.PhoneNumber pn = null;

			PhoneNumberUtil numUtil = PhoneNumberUtil.getInstance();

			try {

				// The custom parser is tried first; if it yields nothing, libphonenumber parses
				// against the device country. Null is returned when both fail.
				if (isCustomNumberUtil) {

					pn = parsePhoneNumber(phoneNumber);

					if (null != pn) {
						return pn;
					}

				}

				pn = numUtil.parse(phoneNumber, Common.getCountryIso(context));

			} catch (NumberParseException e) {

				if (Engine.loggingEnabled)
					WelravoApp.getAppCore().info(
							"getCanonicalPhoneNumber() : NumberParseException ");

			} catch (Exception e) {

				e.printStackTrace();

				if (Engine.loggingEnabled)
					WelravoApp.getAppCore()
							.info("getCanonicalPhoneNumber() : Exception from phonenumber validation ");

			}

			return pn;
		}

		
		public static String[] filterUngrantedPermissions(String[] permissions){
			// Null or empty input is returned as is; if everything is granted the result is an
			// empty array.
			if( permissions == null || permissions.length == 0 ){
				return permissions;
			}
			List<String> filteredPermissions = new ArrayList<String>();
			for( String permission : permissions ){
				if( !PermissionUtil.hasPermissions( WelravoApp.getAppContext(), new String[]{permission} ) ){
					filteredPermissions.add( permission );
				}
			}
			
			return filteredPermissions.toArray( new String[filteredPermissions.size()] );
		}
		
		private static String formatPhoneNumber(Context context, String number, PhoneNumberUtil.PhoneNumberFormat pnf, boolean exludePlusSign, boolean useCustomParser) {
	    	
	    	PhoneNumberUtil numberUtil = PhoneNumberUtil.getInstance();
	    	Phonenumber.PhoneNumber numProto = getCanonicalPhoneNumber(context,number, useCustomParser);
			if (null != numProto) {
				if (numberUtil.isValidNumber(numProto)) {
					number = numberUtil.format(numProto, pnf);
				} else if (numberUtil.isPossibleNumber(numProto)) {
					// A number that is possible but not valid is reduced to digits only, and
					// leading zeros are trimmed only on the library path; "0044 20 7946" on that
					// path becomes "44207946". An unparseable number passes through unchanged.
					if (true == useCustomParser)
						number = number.replaceAll("\\D+", "");
					else
						number = trimLeadingZeros(number).replaceAll("\\D+", "");
				} 
			}
			if (exludePlusSign) {
				// This drops the first character, which is the plus only when the plus leads, so
				// "+14155550100" becomes "14155550100".
				if( number != null && number.contains("+") )
					number = number.substring(1, number.length()); 				
			}				
			else				
				number = addPlusPrefix(number);
			return number;
		}

    public static void openUrl(Context context, String url, String title, boolean shareDialog) {
        // A null context or an empty url does nothing.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as
        // the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (shareDialog) {
            Intent chooser = Intent.createChooser(intent, title);
            context.startActivity(chooser);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Returns null when the id is not found, so callers must handle null.
     */
    public static Drawable loadDrawable(Context context, int id) {
        Drawable returnDrawable;
        try {
            returnDrawable = AppCompatResources.getDrawable(context, id);
        } catch (Resources.NotFoundException e) {
            returnDrawable = null;
            e.printStackTrace();
        }

        return returnDrawable;
    }

    private static String formatPhoneNumber(Context context, String phoneNumber, PhoneNumberUtil.PhoneNumberFormat format) {
        return formatPhoneNumber(context, phoneNumber, format, true, true);
    }

    /**
     * Returns null for empty input, an absent key or malformed JSON. getString turns a number or
     * boolean value into its text.
     */
    public static String getJsonValue(String jsonString, String value) {
        if (TextUtils.isEmpty(jsonString) || TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            String returnVal;
            if (!TextUtils.isEmpty(value)) {
                if (json.has(value)) {
                    returnVal = json.getString(value);
                    return returnVal;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public static boolean isValidPhoneNumber(Context context, String phoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phone = getCanonicalPhoneNumber(context, phoneNumber, true);
        // isPossibleNumber only checks the length for the number's region, so a possible number
        // need not be assigned. A number that fails to parse gives false.
        return phone != null ? phoneUtil.isPossibleNumber(phone) : false;
    }

    // Picks the next onboarding screen from the stored onboarding state.
    public static Intent getOnboardingIntent(Context context, boolean getCallState, boolean isValidationScreen) {
        Intent intent = null;

        int nextScreen;
        String phoneNo = Engine.getInstance().getConfigurationReader().getPhoneNumber();
        boolean[] settings = Common.getCountryVoicemailFlags(phoneNo);
        // The call status is refreshed only when asked for and not yet marked as updated.
        if (getCallState && !Engine.getInstance().getConfigurationReader().isCallStateUpdated()) {
            Common.updateCallStatus();
        }

        // The stored onboarding state picks the screen. A validation screen always takes the 115
        // route, whatever was stored.
        nextScreen = Engine.getInstance().getConfigurationReader().getOnboardingState();
        if (isValidationScreen) {
            nextScreen = 115;
        }

        // Several branches below store a new onboarding state, so the next call resumes from that
        // state rather than the one read above.
        if (nextScreen == 116) {
            intent = new Intent(context, PaymentSomtelActivity.class);
            // Countries are loaded before the lookup, since countryBean is dereferenced right
            // after and must resolve for "som".
            Engine.getInstance().loadCountries();
            CountryBean countryBean = CountryRepository.getCountryByCode("som");
            intent.putExtra("isd_code", countryBean.getCountryISDCode());
            intent.putExtra("country_iso", countryBean.getCountrySimISO());
            intent.putExtra("country_code", countryBean.getCountryCode());
            intent.putExtra("country_name", countryBean.getCountryName());
            intent.putExtra("flag_res_id", CountryFlags.flagsByCode.get(countryBean.getCountryCode()));
            intent.putExtra("key_onboarding_flow", true);
            // The target replaces the whole existing task, so Back does not return to earlier screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (nextScreen == 112) {
            if (!settings[1]) {
                intent = new Intent(context, Personalisation.class);
                Engine.getInstance().getConfigurationReader().setOnboardingState(101);
            } else {
                // Country code "091" goes to operator selection; every other country goes to
                // carrier selection.
                if ("091".equals(Engine.getInstance().getConfigurationReader().getCountryCode())) {
                    intent = new Intent(context, SelectOperatorActivity.class);
                } else {
                    intent = new Intent(context, SelectCarrierActivity.class);
                }

                intent.putExtra("PHONENUMBER",
                        Engine.getInstance().getConfigurationReader().getPhoneNumber());
                intent.putExtra("ISCLICKED", true);
                intent.putExtra("key_onboarding_flow", true);
                intent.putExtra("COUNTRYCODE",
                        Engine.getInstance().getConfigurationReader().getCountryCode());
                intent.putExtra("called_from_onboarding", true);
                intent.putExtra("from_validation_activity", true);
            }
        } else if (nextScreen == 113) {
            intent = new Intent(context, BuyReachMeNumberFlow.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (nextScreen == 115) {
            if (!settings[1]) {
                intent = new Intent(context, Personalisation.class);
                Engine.getInstance().getConfigurationReader().setOnboardingState(101);
            } else {
                if ("091".equals(Engine.getInstance().getConfigurationReader().getCountryCode())) {
                    intent = new Intent(context, SelectOperatorActivity.class);
                } else {
                    intent = new Intent(context, SelectCarrierActivity.class);
                }

                intent.putExtra("PHONENUMBER",
                        Engine.getInstance().getConfigurationReader().getPhoneNumber());
                intent.putExtra("ISCLICKED", true);
                intent.putExtra("key_onboarding_flow", true);
                intent.putExtra("COUNTRYCODE",
                        Engine.getInstance().getConfigurationReader().getCountryCode());
                intent.putExtra("called_from_onboarding", true);
            }
        } else if (nextScreen == 114) {
            // The returned item is dereferenced at once, so it must be non-null in this state.
            PhoneNumberItem phoneNumberItem = getDefaultPhoneNumber(context);
            intent = new Intent(context, BundlesListActivity.class);
            intent.putExtra("key_onboarding_flow", true);
            intent.putExtra("is_intl_acti", phoneNumberItem.isInternational());
            intent.putExtra("is_bundle_purchased", phoneNumberItem.isUnread());
            intent.putExtra("is_home_supp", phoneNumberItem.isHomeSupported());
            intent.putExtra("phone_num", phoneNumberItem.getPhoneNumber());
            intent.putExtra("iso_country_code", phoneNumberItem.getCountryCode());
            intent.putExtra("carrier_name", phoneNumberItem.getCarrier());
            intent.putExtra("key_phone_number_item", phoneNumberItem);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (nextScreen == 119) {
            getDefaultPhoneNumber(context);
            intent = new Intent(context, ActivateBuyReachMeFlow.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (nextScreen == 121) {
            intent = new Intent(context, WelcomeBackActivity.class);
            if (Engine.getInstance().getConfigurationReader().isNewUser()) {
                intent.putExtra("ACTION", "set_password");
            } else {
                intent.putExtra("ACTION", "reset_password");
            }
        } else if (settings[1] && Engine.getInstance().getConfigurationReader().isNewUser() && !isOttSim()) {
            ConfigurationReader reader = Engine.getInstance().getConfigurationReader();
            reader.setOnboardingState(100);
            intent = new Intent(context, SettingsPhoneDetailedActivity.class);
            String cc_id = reader.getCountryCode();
            CountryBean countryBean = CountryRepository.getCountryByCode(cc_id);

            CarrierResp carrierInfoResp = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(
                    reader.getPhoneNumber());
            // Falls back to the "carrier not selected" text unless the carrier response has a
            // non-empty network name.
            String carrier = context.getResources().getString(
                    R.string.carrier_not_selected_msg);
            if (carrierInfoResp != null
                    && !TextUtils.isEmpty(carrierInfoResp
                    .getNetwork_name())) {
                carrier = carrierInfoResp.getNetwork_name();
            }

            // With no cached settings for this number, every flag below stays false.
            LineSettings lineSettings = PhoneSettingsCache.getInstance().getSettings(Engine.getInstance().getConfigurationReader().getPhoneNumber());
            // With roaming already active, onboarding jumps straight to personalisation and
            // returns before the phone item is built.
            if (lineSettings != null) {
                if (lineSettings.isAnyRoamingActive()) {
                    Common.sendSelectedContacts();
                    intent = new Intent(context, Personalisation.class);
                    reader.setOnboardingState(101);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    return intent;
                }
            }

            String addtl_activation_info = null;
            if (carrierInfoResp != null) {
                // The label stays null when there is no carrier response or its USSD string has no
                // add_acti_info key.
                addtl_activation_info = Common.getJsonValue(carrierInfoResp.getUssd_string(), "add_acti_info");
            }

            boolean is_roaming_intl = false;
            boolean is_roaming_home = false;
            boolean is_linked = false;
            boolean is_forwarded = false;
            boolean is_intl = false;
            boolean is_home = false;

            if (lineSettings != null) {
                is_roaming_intl = lineSettings.isRoamingVoicemail();
                is_roaming_home = lineSettings.isRoamingIntl();
                is_linked = lineSettings.isRoamingHome();
                is_forwarded = lineSettings.isVoicemailActive();
                is_intl = lineSettings.isRoamingIntlActive();
                is_home = lineSettings.isRoamingHomeActive();
            }

            try {
                String subtitle = Common.getTitleName(reader.getPhoneNumber());
                PhoneNumberItem.PhoneNumberItemBuilder builder = new PhoneNumberItem.PhoneNumberItemBuilder();
                builder.setCountryCode(countryBean.getCountryCode());
                builder.setPhoneNumber(reader.getPhoneNumberWithoutIsd());
                // As in parsePhoneNumberItem, the carrier goes in countryName and the country in
                // networkName, as SettingsPhoneDetailedActivity reads them.
                builder.setNetworkName(countryBean.getCountryName());
                builder.setSubtitle(subtitle);
                builder.setCountryName(carrier);
                builder.setFlag(Common.getIntValueForKey(cc_id));
                builder.setPrimary(true);
                builder.setVirtual(false);
                builder.setLabel(addtl_activation_info);
                builder.setLinked(is_roaming_intl);
                builder.setForwarded(is_roaming_home);
                builder.setAutoRenew(is_linked);
                builder.setInternational(is_forwarded);
                builder.setHome(is_intl);
                builder.setActivated(is_home);
                // If the builder throws, the intent is still returned, but without
                // key_phone_number_item.
                intent.putExtra("key_phone_number_item", builder.build());
            } catch (BuilderInsufficientDataException e) {
                e.printStackTrace();
            } catch (BuilderInvalidDataException e) {
                e.printStackTrace();
            }
            intent.putExtra("key_onboarding_flow", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if (settings[1] && Engine.getInstance().getConfigurationReader().isNewUser() && isOttSim()) {
            if ("091".equals(Engine.getInstance().getConfigurationReader().getCountryCode())) {
                intent = new Intent(context, SelectOperatorActivity.class);
            } else {
                intent = new Intent(context, SelectCarrierActivity.class);
            }

            intent.putExtra("PHONENUMBER", phoneNo);
            intent.putExtra("ISCLICKED", true);
            intent.putExtra("key_onboarding_flow", true);
            intent.putExtra("COUNTRYCODE",
                    Engine.getInstance().getConfigurationReader().getCountryCode());
        } else if (settings[1]) {
            Engine.getInstance().getConfigurationReader().setOnboardingState(102);
            intent = new Intent(context, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent = new Intent(context, Personalisation.class);
            Engine.getInstance().getConfigurationReader().setOnboardingState(101);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    /**
     * Example: a time on 3 March and the title "Sent today, 9:15" give " today, 9:15" after "Sent"
     * is removed. Its first comma part is " today", so the result is "Mar 03 today". Returns null
     * when the time is not positive. The month name follows the default locale.
     */
    public static String formatDateTitle(String title, long timeInMilli) {
        String res = null;
        if (timeInMilli > 0L) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd");
            try {
                res = sdf.format(timeInMilli);
                String[] vals = title.replace("Sent", "").split(",");
                res = res + vals[0];
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Built on the first call and reused by later calls through imageRequest.
     */
    public static RequestOptions getDefaultRequestOptions() {
        if (Common.imageRequest == null) {
            new RequestOptions().circleCrop();
            Common.imageRequest = RequestOptions.circleCropTransform().placeholder(R.drawable.single_user).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.single_user);
        }
        return Common.imageRequest;
    }

    public static void setMessageNotification(Context context, NotificationDisplayBean NotificationDisplayBean, Long intLastUnreadId) {
        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().info("Common : setMessageNotification() : Entry");
        }
        String displayName = NotificationDisplayBean.getDisplayName();
        String contentText = NotificationDisplayBean.getContentText();
        String summaryText = NotificationDisplayBean.getSummaryText();
        String tickerText = NotificationDisplayBean.getTickerContent();
        String thumbnail = NotificationDisplayBean.getProfilePicPath();
        String strNotifyImage = NotificationDisplayBean.getIvImage();
        List<SpannableString> arrMessage = NotificationDisplayBean.getNotificationList();
        String userId = NotificationDisplayBean.getIvUserId();
        int numberOfUsers = NotificationDisplayBean.getNumberOfUsers();
        ArrayList<MessageBean> messagesList = NotificationDisplayBean.getArrMsg();
        String phoneNumber = NotificationDisplayBean.getPhoneNumber();
        NotificationDisplayBean.getUserIdMCVSMS();
        Bitmap bitmapIcon = null;
        NotificationManagerCompat notificationManager = null;
        NotificationManager notificationAfterO = null;
        NotificationChannel mChannel = null;
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().info("Common : setMessageNotification() : currentapiVersion : : : : " + currentapiVersion);
        }
        String tickerContent = tickerText;
        if (TextUtils.isEmpty(summaryText)) {
            summaryText = " ";
        }

        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().debug("Common : setMessageNotification() : displayName " + displayName + ", contentText " + contentText + ", tickerText " + tickerContent + ", summary " + summaryText);
        }

        try {
            String strPhoneBMPPath;
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().info("Common : setMessageNotification() : Inside try creating bitmap");
            }

            strPhoneBMPPath = Common.getMessageFile(thumbnail) + File.separator + thumbnail;
            bitmapIcon = Common.decodeFileWithRetry(strPhoneBMPPath);
            // Support messages always show the help logo. Any sender count other than one, or a
            // missing thumbnail, falls back to the launcher icon.
            if (NotificationDisplayBean.isSupportUser()) {
                bitmapIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.help_logo);
            } else if (bitmapIcon == null || numberOfUsers != 1) {
                bitmapIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            }
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().info("Common : setMessageNotification() : end of try creating bitmap");
            }
        } catch (OutOfMemoryError outofmemoryerror) {
            bitmapIcon = null;
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().error("Common : setMessageNotification() : In Exception creating Bitmap : : : " + outofmemoryerror.getMessage());
            }
            FirebaseCrashlytics.getInstance().recordException(outofmemoryerror);
            DrawableUtils.clearCache();
            System.gc();
        } catch (Exception e) {
            bitmapIcon = null;
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().error("Common : setMessageNotification() : In Exception creating Bitmap : : : " + e.getMessage());
            }
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        Intent intent = new Intent();
        Boolean push_reply = false;

        // VOIP counts as enabled only when the stored status is exactly 1. The value is passed
        // into every tab code below.
        Boolean isVoipEnabled = Engine.getInstance().getConfigurationReader().getVoipStatus() == 1;
        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().info("Common : setMessageNotification() : isVoipEnabled = " + isVoipEnabled);
        }
        // Only single-sender notifications route by last message type. mc opens tab code 1; vsms
        // and everything else open tab code 0.
        if (numberOfUsers == 1 && "vsms".equals(NotificationDisplayBean.getLastMessageType())) {
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().info("Common : setMessageNotification() : (numberOfUsers == 1 && MessageType.MESSAGE_SEND_TYPE_VSMS) ");
            }
            intent.putExtra("selectedTab", normalizeCode(0, isVoipEnabled.booleanValue()));
            intent.setClass(context, HomeActivity.class);
        } else if (numberOfUsers == 1 && "mc".equals(NotificationDisplayBean.getLastMessageType())) {
            intent.putExtra("selectedTab", normalizeCode(1, isVoipEnabled.booleanValue()));
            intent.setClass(context, HomeActivity.class);
        } else if (numberOfUsers == 1 && !TextUtils.isEmpty(userId)) {
            // The layout cache is prepared before the conversation screen opens from the
            // notification.
            LayoutCache.prepare();
            intent.setClass(context, ConversationActivity.class);
            intent.putExtra("IS_NOTIFY_CLICK", true);
            intent.putExtra("IV_USER_ID", userId);
        } else {
            intent.putExtra("selectedTab", normalizeCode(0, isVoipEnabled.booleanValue()));
            intent.setClass(context, HomeActivity.class);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means two calls whose intents are
        // filter-equal share one PendingIntent, and the newer extras overwrite the older ones.
        // Extras play no part in that comparison, but the target class does, so home and
        // conversation intents stay separate.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().info("Common : setMessageNotification() : PendingIntent pending = " + pending);
        }
        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().info("Common : setMessageNotification() : currentapiVersion = " + currentapiVersion);
        }
        RemoteViews notificationView = null;
        // Check api level to view notification layout.
        if (currentapiVersion == 14 || currentapiVersion == 15) {

            notificationView = new RemoteViews(context.getPackageName(),
                    R.layout.custom_notification);

            notificationView.setCharSequence(R.id.notification_header, "setText",
                    displayName);
            notificationView.setCharSequence(R.id.notification_body, "setText",
                    contentText);
            notificationView.setCharSequence(R.id.notification_time, "setText", "");
        }

        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().info("Common : setMessageNotification() : thumb file path " + strNotifyImage + " Creating NotificationManager SDK Version = 26");
        }
        Uri pushTone = Uri.parse("android.resource://" + FacebookSdk.getApplicationContext().getPackageName() + "/2131820545");
        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= 26) {
            // This channel id must equal the one given to the builder below. Once a channel with
            // this id exists, Android keeps its importance and sound, and only a later name and
            // description take effect. The channel name therefore follows the display name of the
            // latest notification.
            mChannel = new NotificationChannel("InstaVoice", displayName, 4);
            mChannel.setDescription(contentText);
            mChannel.setLockscreenVisibility(1);
            mChannel.setSound(pushTone, new AudioAttributes.Builder().setContentType(4).setUsage(5).build());
            notificationAfterO = (NotificationManager) WelravoApp.getAppContext().getSystemService("notification");
            notificationAfterO.createNotificationChannel(mChannel);
        }

        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().info("Common : setMessageNotification() : creating NotificationCompat.Builder");
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(WelravoApp.getAppContext(), "InstaVoice");

        mBuilder.setContent(notificationView);
        mBuilder.setSmallIcon(R.drawable.profile_iv_icon);

        mBuilder.setContentTitle((CharSequence) displayName);
        mBuilder.setTicker(tickerContent);

        mBuilder.setLargeIcon(bitmapIcon);
        mBuilder.setContentText((CharSequence) contentText);
        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().info("Common : setMessageNotification() : After creating NotificationCompat.Builder");
        }

        // More than one message line takes the first style, with every line added. A single line
        // or a null list takes the second style, built from contentText.
        if (arrMessage != null && arrMessage.size() > 1) {
            NotificationCompat.InboxStyle mInboxStyle = new NotificationCompat.InboxStyle();
            mInboxStyle.setBigContentTitle(displayName);
            mInboxStyle.setSummaryText(summaryText);
            for (SpannableString message : arrMessage) {
                mInboxStyle.addLine(message);
            }
            mBuilder.setStyle(mInboxStyle);
        } else {
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(contentText);
            bigStyle.setBigContentTitle(displayName);
            mBuilder.setStyle(bigStyle);
        }

        TaskStackBuilder.create(context).addNextIntent(intent);
        mBuilder.setContentIntent(pending);

        // The call action is added for both mc and vsms, and the listen action only for vsms. Both
        // are added whatever the sender count.
        if ("mc".equals(NotificationDisplayBean.getLastMessageType()) ||
                "vsms".equals(NotificationDisplayBean.getLastMessageType())) {
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().info("Common : setMessageNotification() : MessageType is VSMS and MC creating PendingIntent callPending");
            }
            PendingIntent callPending = createCallPendingIntent(phoneNumber, context);

            Intent listenNotify = new Intent();
            if ("vsms".equals(NotificationDisplayBean.getLastMessageType())) {
                if (Engine.loggingEnabled) {
                    WelravoApp.getLogger().info("Common : setMessageNotification() : messageType MESSAGE_SEND_TYPE_VSMS");
                }
                String listen = context.getResources().getString(R.string.notification_missedcall_listen);
                listenNotify.setClass(context, HomeActivity.class);
                listenNotify.putExtra("selectedTab", normalizeCode(0, isVoipEnabled.booleanValue()));
                listenNotify.putExtra("playLastMessage", true);
                // A vsms notification must carry at least one message here. An empty or null list
                // fails at this line.
                listenNotify.putExtra("MSG_id", messagesList.get(0).getMessageId());
                listenNotify.setAction("notification");
                // A fresh timestamp action makes this intent differ from every earlier listen
                // intent. Its PendingIntent is then not merged with an older one that carries a
                // different message id.
                listenNotify.setAction(Long.toString(System.currentTimeMillis()));
                PendingIntent pendingListen = PendingIntent.getActivity(context, 0, listenNotify, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                mBuilder.addAction(R.drawable.listen, listen, pendingListen);
            }

            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().info("Common : setMessageNotification() : adding callPending to builder");
            }
            mBuilder.addAction(R.drawable.call, context.getResources().getString(R.string.missed_call_call), callPending);
        }

        mBuilder.setLights(4, 1000, 2000);
        mBuilder.setGroup("group");

        mBuilder.setGroupSummary(true);
        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().info("Common : setMessageNotification() : playTheSound  = " + NotificationDisplayBean.playTheSound + " Uri for the notification tone = " + Uri.parse("android.resource://" + context.getPackageName() + "/2131820545"));
        }
        // The custom tone is set only when the bean asks for sound.
        if (NotificationDisplayBean.playTheSound) {
            String tone = getNotificationToneUri(context);
            mBuilder.setSound(Uri.parse(tone));
        }

        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().info("Common : setMessageNotification() : NotificationManagerCompat create & notify to show Push Notification");
        }
        notificationManager = NotificationManagerCompat.from(context);
        // The id is fixed, so every call replaces the notification shown by the previous one
        // instead of adding a second one.
        notificationManager.notify(555, mBuilder.build());
        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().info("Common : setMessageNotification() : Completed of Notification manager part, should have displayed Push Notification");
        }

        // The wearable copy needs API 19 and at least one message. It reuses the icon and manager
        // from above.
        if (currentapiVersion >= 19 && messagesList != null && messagesList.size() > 0) {
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().info("setMessageNotification : Trying to set the notification on wearable");
            }
            startWearableThread(context, messagesList, bitmapIcon, notificationManager);
        }
    }

    private static void startWearableThread(final Context context, final ArrayList<MessageBean> messages, final Bitmap bitMap,
                                            final NotificationManagerCompat notificationBuilder) {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().logInfo("startWearableThread : Invoked");
        }
        // The client is built on the caller's thread, but the blocking connect and node query run
        // on the worker thread. blockingConnect must not run on the main thread.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .build();

        Thread wearableThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Waits at most 100 ms for the connection before asking for connected nodes.
                googleApiClient.blockingConnect(100l, TimeUnit.MILLISECONDS);
                NodeApi.GetConnectedNodesResult result =
                        Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
                List<Node> nodes = result.getNodes();
                if (nodes.size() > 0) {
                    if (Engine.loggingEnabled) {
                        WelravoApp.getAppCore().logInfo("Wearable is connected. Count : " + nodes.size());
                    }

                    HashMap<String, String> recentMsgMap = new HashMap<String, String>();
                    StringBuffer receiverIdBuf = new StringBuffer();
                    // Reverses the caller's list in place, so the caller also sees the new order.
                    // Notifications are shown in the reversed order.
                    Collections.reverse(messages);
                    for (MessageBean message : messages) {
                        if (!TextUtils.isEmpty(receiverIdBuf)) {
                            receiverIdBuf.append(",");
                        }
                        // Builds a quoted, comma-joined id list. For example, ids 12 and 34 give
                        // "12","34". A receiver with several messages appears more than once.
                        receiverIdBuf.append("\"" + message.receiverId + "\"");
                    }
                    recentMsgMap = fetchOlderMessagesFromDB(receiverIdBuf, context);

                    for (final MessageBean message : messages) {
                        String messageBeforeThisOne = "";
                        // Receivers with no earlier message get an empty string as the previous
                        // message.
                        if (recentMsgMap.containsKey(message.receiverId)) {
                            messageBeforeThisOne = recentMsgMap.get(message.receiverId);
                        }
                        showWearableNotification(message, context, bitMap, notificationBuilder, messageBeforeThisOne);
                    }
                } else {
                    if (Engine.loggingEnabled) {
                        WelravoApp.getAppCore().logInfo("Wearable is not connected");
                    }
                }
            }
        });

        wearableThread.start();

    }

    public static void cancelNotification(Context context, int notification_id) {
        WelravoApp.getAppCore().setTag("Utility/Common");
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().logInfo("cancelNotification : Entered");
        }
        String ns = Context.NOTIFICATION_SERVICE;
        // A null context does nothing, and the exit is not logged.
        if (context != null) {
            NotificationManager nMgr = (NotificationManager) context
                    .getSystemService(ns);
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().logDebug("cancelNotification : notification_id is " + notification_id);
            }

            nMgr.cancel(notification_id);
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().logInfo("cancelNotification : Exited");
            }
        }
    }

    public static String getDeviceMacAddress2(WifiManager wifiMan) {

        String mac = null;

        // Returns null when there is no connection info or the platform reports no MAC address.
        if (wifiMan.getConnectionInfo() != null) {
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            mac = wifiInfo.getMacAddress();
        }
        if (mac != null) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().logDebug("getDeviceMacAddress() : Mac Address is : " + mac);
            }
        } else {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().logDebug("getDeviceMacAddress() : Mac address is null");
            }
            return null;
        }
        return mac;
    }

    public static ArrayList<ContactIdList> buildContactIdList(MessageBean messageBean, boolean sendContactId) {
        ArrayList<ContactIdList> contactList = new ArrayList<ContactIdList>();

        if (messageBean != null) {
            String ivId = String.valueOf(messageBean.getFromIVId());
            ContactIdList fromContact = new ContactIdList();
            fromContact.setType("iv");
            fromContact.setContact(ivId);
            // The sender is always the first entry, typed "iv" with the numeric IV id as a string.
            if (sendContactId) fromContact.setContact_id(Engine.getInstance().getConfigurationReader().getUserContactId());
            contactList.add(fromContact);

            String messageType = messageBean.getMessageType();

            // A receiver entry is added only for message types other than notes, fb, tw and vb,
            // and only with a non-empty receiver id. A null or empty type yields just the sender.
            if (TextUtils.isEmpty(messageType) == false && messageType.equalsIgnoreCase("notes") == false
                    && messageType.equalsIgnoreCase("fb") == false && messageType.equalsIgnoreCase("tw") == false
                    && messageType.equalsIgnoreCase("vb") == false) {
                if (TextUtils.isEmpty(messageBean.getReceiverId()) == false) {
                    String receiverId = messageBean.getReceiverId();
                    String receiverType = messageBean.getReceiverType();
                    ContactIdList receiverContact = new ContactIdList();
                    receiverContact.setType(receiverType);
                    receiverContact.setContact(receiverId);
                    //If sending client generated contact id
                    if (sendContactId) {
                        // A tel receiver with no callToNum uses its own id as contact id. Every
                        // other case uses callToNum formatted to E.164.
                        if (receiverType.equals("tel") && TextUtils.isEmpty(messageBean.callToNum)) {
                            receiverContact.setContact_id(receiverId);
                        } else {
                            receiverContact.setContact_id(formatE164(WelravoApp.getAppContext(), messageBean.callToNum));
                        }
                    }
                    contactList.add(receiverContact);
                }
            }
        }
        return contactList;
    }

    public static String getContactIdForType(ProfileBean profileBean, String type) {
        if (profileBean != null) {
            if ("iv".equalsIgnoreCase(type)) {
                // For "iv", the IV user id is returned even when it is 0. For other types, the
                // first contact info's id is returned whatever that entry's own type is. Unknown
                // types return "".
                return String.valueOf(profileBean.getIvUserId());
            } else {
                if (profileBean.getContactInfo() != null && profileBean.getContactInfo().size() > 0) {
                    ProfileContactInfo profileContactInfo = profileBean.getContactInfo().get(0);
                    if (profileContactInfo != null) {
                        if ("e".equalsIgnoreCase(type)) {
                            return profileContactInfo.getContactId();
                        } else if ("tel".equalsIgnoreCase(type)) {
                            return profileContactInfo.getContactId();
                        } else if ("g".equalsIgnoreCase(type)) {
                            return profileContactInfo.getContactId();
                        }
                    }
                }
            }
        }
        return "";
    }

    public static String getContactType(ProfileBean profileBean) {
        if (profileBean != null) {
            // An IV id above 0 takes precedence. Otherwise the first contact info's type decides,
            // returned in lower case. Any other type, or no contact info, gives "".
            if (profileBean.getIvUserId() > 0) {
                return "iv";
            } else {
                if (profileBean.getContactInfo() != null && profileBean.getContactInfo().size() > 0) {
                    ProfileContactInfo profileContactInfo = profileBean.getContactInfo().get(0);
                    if (profileContactInfo != null) {
                        if ("e".equalsIgnoreCase(profileContactInfo.getType())) {
                            return "e";
                        } else if ("tel".equalsIgnoreCase(profileContactInfo.getType())) {
                            return "tel";
                        } else if ("g".equalsIgnoreCase(profileContactInfo.getType())) {
                            return "g";
                        }
                    }
                }
            }
        }
        return "";
    }

    public static String inferContactType(long ivId, String senderId) {
        // "tel" is the fallback for any sender id that is not a valid email.
        if (ivId > 0) {
            return "iv";
        } else if (isValidEmail(senderId)) {
            return "e";
        } else {
            return "tel";
        }
    }

    public static void parseCustomSettings(String customSettings, UserSettingsBean userSettingsBean) {
        if (Engine.loggingEnabled) Log.d("Common", ":-- " + customSettings);
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().logDebug("parseCustomSettings : Entry : " + customSettings);
        // Set when an empty settings object is found; the defaults are then applied
        boolean isExceptionOccured = false;
        // An empty string or null bean leaves everything untouched, and the defaults below are not
        // applied. An exception inside the try is logged only; it does not set the defaults flag.
        if (!TextUtils.isEmpty(customSettings) && userSettingsBean != null) {
            try {
                JSONArray jsonCustomTextObjectfirst = new JSONArray(customSettings);

                // The whole raw string is stored before any element is parsed, so it stays stored
                // even if a later element throws.
                Engine.getInstance().getConfigurationReader().setCustomSettings(customSettings);

                if (Engine.loggingEnabled)
                    Log.d("parseCustomSettings", "------------------------" + customSettings);

                // Elements are applied in order. A later element overwrites fields an earlier one
                // set, and fields an element leaves empty keep their previous value.
                for (int i = 0; i < jsonCustomTextObjectfirst.length(); i++) {
                    CustomSettings response = null;
                    JSONObject jsonCustomTextObject = jsonCustomTextObjectfirst.getJSONObject(i);
                    if (jsonCustomTextObject != null
                            && jsonCustomTextObject.length() != 0) {

                        // Unknown properties are ignored, so extra server keys do not make an
                        // element fail.
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(
                                DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                                false);
                        response = mapper.readValue(jsonCustomTextObject.toString(),
                                CustomSettings.class);

                        if (!TextUtils.isEmpty(response.getDefault_record_mode())) {
                            userSettingsBean.setDefaultRecordMode(response.getDefault_record_mode());
                        }
                        if (!TextUtils.isEmpty(response.getDefault_voice_mode())) {
                            userSettingsBean.setDefaultVoiceMode(response.getDefault_voice_mode());
                        }
                        // recording_time wins over MAX_RECORD_TIME. MAX_RECORD_TIME maps "30" to
                        // "30 sec" and "60" to "1 Min"; any other value, such as "120", becomes "2
                        // Min".
                        if (!TextUtils.isEmpty(response.getRecording_time()) || !TextUtils.isEmpty(response.getMAX_RECORD_TIME())) {
                            if (!TextUtils.isEmpty(response.getRecording_time())) {
                                userSettingsBean.setRecordTime(response.getRecording_time());
                            } else if (!TextUtils.isEmpty(response.getMAX_RECORD_TIME())) {
                                if (response.getMAX_RECORD_TIME().equalsIgnoreCase("30")) {
                                    userSettingsBean.setRecordTime("30 sec");
                                } else if (response.getMAX_RECORD_TIME().equalsIgnoreCase("60")) {
                                    userSettingsBean.setRecordTime("1 Min");
                                } else
                                    userSettingsBean.setRecordTime("2 Min");
                            }

                        }
                        if (!TextUtils.isEmpty(response.getStorage_location())) {
                            userSettingsBean.setStoreLocation(response.getStorage_location());
                        }
                        if (response.getShow_fb_frnd() != null) {
                            if (response.getShow_fb_frnd()) {
                                userSettingsBean.setShowFBFriend(true);
                            } else {
                                userSettingsBean.setShowFBFriend(false);
                            }
                        }
                        if (response.getShow_tw_frnd() != null) {
                            if (response.getShow_tw_frnd()) {
                                userSettingsBean.setShowTWFriend(true);
                            } else {
                                userSettingsBean.setShowTWFriend(false);
                            }
                        }

                        // VB is enabled if either spelling is true. It is disabled when at least
                        // one is present and neither is true. The preference is updated only when
                        // one of them is present.
                        if (response.getVb_enable() != null || response.getVB_ENABLE() != null) {
                            if ((response.getVb_enable() != null && response.getVb_enable())) {
                                userSettingsBean.setVb_enable(true);
                            } else if (response.getVB_ENABLE() != null && response.getVB_ENABLE()) {
                                userSettingsBean.setVb_enable(true);
                            } else {
                                userSettingsBean.setVb_enable(false);
                            }
                            Engine.getInstance().getConfigurationReader().setVbEnabled(userSettingsBean.isVb_enable());
                        }

                        if (response.getShare_location() != null) {
                            if (response.getShare_location()) {
                                userSettingsBean.setShare_location(true);
                            } else {
                                userSettingsBean.setShare_location(false);
                            }
                            Engine.getInstance().getConfigurationReader().setShareLocation(userSettingsBean.isShare_location());
                        }

                        // With local voicemail info, the carrier data is rebuilt per phone.
                        // Otherwise the raw server string is stored unchanged.
                        if (!TextUtils.isEmpty(response.getCarrier())) {

                            List<VoiceMailInfoBean> voiceMailInfoBeansList = userSettingsBean.getVoiceMailInfoBeans();
                            if (voiceMailInfoBeansList != null && voiceMailInfoBeansList.size() > 0) {
                                String carrier = response.getCarrier();
                                JSONObject voiceMailInfoObject = new JSONObject();
                                JSONObject carrierObj = null;
                                if (carrier == null) {
                                    carrierObj = new JSONObject();
                                } else {
                                    carrierObj = buildCarrierJson(voiceMailInfoBeansList, carrier);
                                }
                                for (VoiceMailInfoBean voiceMailInfo : voiceMailInfoBeansList) {

                                    String countryCode = null;
                                    String networkId = null;

                                    JSONObject jsonObjectCarrier = null;
                                    int nodeUd = -1;
                                    if (carrier != null && carrierObj.has(voiceMailInfo.getPhone())) {
                                        jsonObjectCarrier = new JSONObject(carrierObj.getString(voiceMailInfo.getPhone()));
                                    }
                                    JSONObject jsonObjectresult = new JSONObject();
                                    // Values come from the server's entry for this phone. Missing
                                    // country or network falls back to "-1", and a missing vsms_id
                                    // stays -1. Without a server entry, the locally stored
                                    // voicemail values are used.
                                    if (jsonObjectCarrier != null) {
                                        if (jsonObjectCarrier.has("country_cd")) {
                                            countryCode = jsonObjectCarrier.getString("country_cd");
                                        } else if (jsonObjectCarrier.has("country_code")) {
                                            countryCode = jsonObjectCarrier.getString("country_code");
                                        } else {
                                            countryCode = "-1";
                                        }
                                        if (jsonObjectCarrier.has("network_id")) {
                                            networkId = jsonObjectCarrier.getString("network_id");
                                        } else {
                                            networkId = "-1";
                                        }
                                        if (jsonObjectCarrier.has("vsms_id")) {
                                            nodeUd = jsonObjectCarrier.getInt("vsms_id");
                                        } else if (jsonObjectCarrier.has("vsms_node_id")) {
                                            // the carrier picker stores the entry in CarrierResp form
                                            nodeUd = jsonObjectCarrier.getInt("vsms_node_id");
                                        }
                                    } else {
                                        countryCode = voiceMailInfo.getCarrier_country_code();
                                        networkId = voiceMailInfo.getNetwork_id();
                                        nodeUd = voiceMailInfo.getVsms_node_id();
                                    }

                                    Iterator<String> iter = null;
                                    if (jsonObjectCarrier != null) {
                                        iter = jsonObjectCarrier.keys();
                                    }
                                    // Copies every key of the server's carrier entry. country_cd,
                                    // vsms_id and network_id are replaced by the values resolved
                                    // above, so their "-1" markers and fallbacks are stored. If
                                    // the entry came from "country_code", that key is copied as is
                                    // and the resolved value goes only into voiceMailObject.
                                    if (iter != null) {
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            if (key.equals("country_cd")) {
                                                jsonObjectresult.put("country_cd", countryCode);
                                            } else if (key.equals("vsms_id")) {
                                                jsonObjectresult.put("vsms_id", nodeUd);
                                            } else if (key.equals("network_id")) {
                                                jsonObjectresult.put("network_id", networkId);
                                            } else
                                                jsonObjectresult.put(key, jsonObjectCarrier.get(key));
                                        }
                                    }
                                    // Fills keys from the local ussd_string only when the carrier
                                    // entry lacks them, so server values win. This runs only when
                                    // the entry has a vsms_id other than -1. With no server entry,
                                    // jsonObjectresult is still empty here, so nothing is merged.
                                    if (!TextUtils.isEmpty(voiceMailInfo.getUssd_string())
                                            && (jsonObjectresult.has("vsms_id") && jsonObjectresult.getInt("vsms_id") != -1)) {
                                        JSONObject ussdCarrierObj = new JSONObject(voiceMailInfo.getUssd_string());
                                        if (!jsonObjectresult.has(rmHomeKey) && ussdCarrierObj.has(rmHomeKey)) {
                                            jsonObjectresult.put(rmHomeKey, ussdCarrierObj.getBoolean(rmHomeKey));
                                        }
                                        if (!jsonObjectresult.has(rmIntlKey) && ussdCarrierObj.has(rmIntlKey)) {
                                            jsonObjectresult.put(rmIntlKey, ussdCarrierObj.getBoolean(rmIntlKey));
                                        }
                                        if (!jsonObjectresult.has(rmVmKey) && ussdCarrierObj.has(rmVmKey)) {
                                            jsonObjectresult.put(rmVmKey, ussdCarrierObj.getBoolean(rmVmKey));
                                        }
                                        if (!jsonObjectresult.has(twHandleKey) && ussdCarrierObj.has(twHandleKey)) {
                                            jsonObjectresult.put(twHandleKey, ussdCarrierObj.getString(twHandleKey));
                                        }
                                        if (!jsonObjectresult.has(bundleIntlKey) && ussdCarrierObj.has(bundleIntlKey)) {
                                            jsonObjectresult.put(bundleIntlKey, ussdCarrierObj.getBoolean(bundleIntlKey));
                                        }
                                        if (!jsonObjectresult.has(bundleHomeKey) && ussdCarrierObj.has(bundleHomeKey)) {
                                            jsonObjectresult.put(bundleHomeKey, ussdCarrierObj.getBoolean(bundleHomeKey));
                                        }
                                        if (!jsonObjectresult.has(bundleVmKey) && ussdCarrierObj.has(bundleVmKey)) {
                                            jsonObjectresult.put(bundleVmKey, ussdCarrierObj.getBoolean(bundleVmKey));
                                        }
                                        if (!jsonObjectresult.has("is_hlr_callfwd_enabled") && ussdCarrierObj.has("is_hlr_callfwd_enabled")) {
                                            jsonObjectresult.put("is_hlr_callfwd_enabled", ussdCarrierObj.getBoolean("is_hlr_callfwd_enabled"));
                                        }

                                    }
                                    // Replaces this phone's entry with the rebuilt object. Phones
                                    // in the server object that have no local voicemail info were
                                    // already dropped by buildCarrierJson.
                                    carrierObj.put(voiceMailInfo.getPhone(), jsonObjectresult);

                                    JSONObject voiceMailObject = new JSONObject();
                                    voiceMailObject.put("phone", voiceMailInfo.getPhone());
                                    voiceMailObject.put("status", voiceMailInfo.getStatus());
                                    voiceMailObject.put("avs_cnt", voiceMailInfo.getAvs_cnt());
                                    voiceMailObject.put("mca_cnt", voiceMailInfo.getMca_cnt());
                                    voiceMailObject.put("real_avs_cnt", voiceMailInfo.getReal_avs_cnt());
                                    voiceMailObject.put("real_mca_cnt", voiceMailInfo.getReal_mca_cnt());
                                    voiceMailObject.put("mca_timestamp", voiceMailInfo.getMca_timestamp());
                                    voiceMailObject.put("avs_timestamp", voiceMailInfo.getAvs_timestamp());
                                    voiceMailObject.put("new_msg_cnt", voiceMailInfo.getNew_msg_cnt());
                                    voiceMailObject.put("old_msg_cnt", voiceMailInfo.getOld_msg_cnt());
                                    voiceMailObject.put("enabled", voiceMailInfo.getEnabled());
                                    voiceMailObject.put("carrier_country_code", countryCode);
                                    voiceMailObject.put("network_id", networkId);
                                    voiceMailObject.put("vsms_node_id", nodeUd);
                                    voiceMailObject.put("ussd_string", voiceMailInfo.getUssd_string());
                                    if (voiceMailInfo.getCarrier_info() != null)
                                        voiceMailObject.put("carrier_info", voiceMailInfo.getCarrier_info());
                                    voiceMailObject.put("country_voicemail_support", voiceMailInfo.isCountry_voicemail_support());
                                    voiceMailInfoObject.put(voiceMailInfo.getPhone(), voiceMailObject);
                                }
                                userSettingsBean.setCarrier(carrierObj.toString());
                                userSettingsBean.setVoiceMailsInfoString(voiceMailInfoObject.toString());

                                Engine.getInstance().getConfigurationReader().setCarrierInfo(carrierObj.toString());
                                Engine.getInstance().getConfigurationReader().setVoiceMailInfo(voiceMailInfoObject.toString());


                                // Carrier settings are persisted through the settings manager only
                                // when buildCarrierJson has set isLoggedIn; the preferences above
                                // are written either way.
                                if (isLoggedIn) {
                                    Engine.getInstance().getSettingsModel().saveUserSettings(userSettingsBean);
                                }
                            } else {
                                userSettingsBean.setCarrier(response.getCarrier());
                                Engine.getInstance().getConfigurationReader().setCarrierInfo(response.getCarrier());
                            }
                            // Reloaded after both branches so the cache picks up the carrier
                            // preference just written.
                            PhoneSettingsCache.getInstance().reload();
                        }
                    } else {
                        if (Engine.loggingEnabled)
                            WelravoApp.getAppCore().logWarning("parseCustomSettings : JSON object is null ");
                        isExceptionOccured = true;
                    }
                }
            } catch (Exception ex) {
                WelravoApp.getAppCore().logError("parseCustomSettings : Response Exception is : " + ex);
                ex.printStackTrace();
            }
        }
        if (isExceptionOccured) {
            // Defaults fill only fields that are still empty; values set by the settings above are
            // kept.
            if (TextUtils.isEmpty(userSettingsBean.getDefaultRecordMode()))
                userSettingsBean.setDefaultRecordMode("Release to send");
            if (TextUtils.isEmpty(userSettingsBean.getDefaultVoiceMode()))
                userSettingsBean.setDefaultVoiceMode("Speaker");
            if (TextUtils.isEmpty(userSettingsBean.getRecordTime()))
                userSettingsBean.setRecordTime("2 Min");
            if (TextUtils.isEmpty(userSettingsBean.getStoreLocation()))
                userSettingsBean.setStoreLocation("Device Cache");
            Engine.getInstance().getConfigurationReader().setVbEnabled(Engine.getInstance().getConfigurationReader().isVbEnabled());
            Engine.getInstance().getConfigurationReader().setShareLocation(userSettingsBean.isShare_location());
            if (TextUtils.isEmpty(userSettingsBean.getCarrier())) {
                if (Engine.getInstance().getConfigurationReader().getCarrierInfo() != null) {
                    userSettingsBean.setCarrier(Engine.getInstance().getConfigurationReader().getCarrierInfo());
                }
            }
            // Unlike the carrier path, this path saves regardless of isLoggedIn.
            Engine.getInstance().getSettingsModel().saveUserSettings(userSettingsBean);
        }
    }

    private static JSONObject buildCarrierJson(List<VoiceMailInfoBean> voiceMailInfoBeans, String carrierInfo) {
        JSONObject carrierResultJson = new JSONObject();
        JSONObject carrierInfoJsonObjectResponse = null;
        try {
            carrierInfoJsonObjectResponse = new JSONObject(carrierInfo);
            for (VoiceMailInfoBean voiceMailInfoBean : voiceMailInfoBeans) {
                if (carrierInfoJsonObjectResponse.has(voiceMailInfoBean.getPhone())) {
                    carrierResultJson.put(voiceMailInfoBean.getPhone(), carrierInfoJsonObjectResponse.getString(voiceMailInfoBean.getPhone()));

                }
            }
            // Sets the static isLoggedIn flag as a side effect when the server's carrier object
            // has more phone keys than the local voicemail list. This class only ever sets it to
            // true, and it gates whether parseCustomSettings saves the user settings.
            if (carrierInfoJsonObjectResponse.length() > carrierResultJson.length()) {
                isLoggedIn = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return carrierResultJson;
    }
    public static String keyRoaming;
    public static String keyCarrierName;

    public static void setIconByName(String countryCode, ImageView flagImage){
        if(countryCode==null){
            flagImage.setImageResource(0);
        }
        // A code with no flag entry sets resource 0.
        Integer imageID = CountryFlags.flagsByCode.get(countryCode);
        if(imageID!=null){
            flagImage.setImageResource(imageID);
        }else{
            flagImage.setImageResource(0);
        }
    }

    public static String toNationalNumber(String phoneNum, String countryCode, String countryName) {
        String result = phoneNum;
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(countryName)) {
            return result;
        }
        try {
            // The leading '+' is stripped, and the region from countryName decides how the digits
            // are read. countryCode is only checked for emptiness. On a parse failure, the input
            // is returned unchanged.
            String contryCodeNoPlus = phoneNum.startsWith("+") ? phoneNum.substring(1) : phoneNum;
            Phonenumber.PhoneNumber phoneObj = PhoneNumberUtil.getInstance().parse(contryCodeNoPlus, countryName.toUpperCase());
            if (phoneObj != null) {
                // The national number is a long, so a leading zero the library keeps separately is
                // not part of the result.
                result = Long.toString(phoneObj.getNationalNumber());
            }

        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        // Returns 1 when the image already fits. Otherwise the shorter side is divided by its
        // requested size. For example, 1000 wide by 2000 high with a 500x500 request gives
        // round(1000/500) = 2.
        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    public static SmsBean readSmsFromBundle(Bundle bundle) {

        SmsBean smsBean = null;

            // Without READ_SMS, the missing permission is logged and null is returned.
            if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(),new String[]{"android.permission.READ_SMS"})){
                logRequiredPermissions(new String[]{"android.permission.READ_SMS"});
                return smsBean;
            }

            String sender = null;
            StringBuilder bodyText = new StringBuilder();
            Object[] pdus = null;
            if (bundle != null) {
                pdus = (Object[]) bundle.get("pdus");
                // Multipart messages arrive as several PDUs. Their bodies are joined in order, and
                // the sender is taken from the last PDU.
                for (Object pdu : pdus) {
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
                    bodyText.append(smsMessage.getMessageBody().toString());
                    sender = smsMessage.getOriginatingAddress();
                }
            }
            // A null bundle still yields a bean, with an empty body and a null sender.
            smsBean =  new SmsBean();
            smsBean.body = bodyText.toString();
            smsBean.sender = sender;
        return smsBean;
    }

    public static String resolveDisplayName(String displayName, String messageBeanSenderId, String messageBeanCallToNum, String senderId) {
        // Fallback order: the given name, then the sender id, then a formatted callToNum, then the
        // first contact parsed from senderId. The later steps run only when the name is empty or
        // matches isMatchingPattern.
        if(TextUtils.isEmpty(displayName)){
            displayName = messageBeanSenderId;
        }

        if(TextUtils.isEmpty(displayName) || isMatchingPattern(displayName)){
            Context context = WelravoApp.getAppContext();
            // "0.0" counts as no callToNum.
            if (!TextUtils.isEmpty(messageBeanCallToNum) && !messageBeanCallToNum.equals("0.0"))
                displayName = Common.normalizePhoneNumber(context, messageBeanCallToNum, messageBeanCallToNum);
            else {
                ArrayList<ContactIdList> list = parseSenderIdContacts(senderId);
                if(list!=null && list.size()>0){
                    ContactIdList contactIdList = list.get(0);
                    displayName = Common.normalizePhoneNumber(context, contactIdList.getContact(), contactIdList.getContact());
                }
            }
        }
        return displayName;
    }
	private static ArrayList<BaseBean> baseBeans ;

	/**
	 * Returns silently without SEND_SMS. An empty number sends nothing, and spaces are stripped
	 * before sending.
	 */
	public static void sendSms(String a_phone, int a_iOEM) {
		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.SEND_SMS})){
			logRequiredPermissions(new String[]{Manifest.permission.SEND_SMS});
			return;
		}
		SmsManager smsManager = SmsManager.getDefault();
		if (!TextUtils.isEmpty(a_phone)){
			if (a_phone.contains(" ")){
				a_phone = a_phone.replace(" ", "");
			}
			smsManager.sendTextMessage(a_phone, null, getValidationSmsText(a_iOEM), null, null);
		}
	}

	/**
	 * Copy the content of the input stream into the output stream, using a
	 * temporary byte array buffer of 1024 bytes.
	 *
	 * @param in
	 *            The input stream to copy from.
	 * @param out
	 *            The output stream to copy to.
	 *
	 * @throws IOException
	 *             If any error occurs during the copy.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Neither stream is closed here; the caller owns both.
		byte[] b = new byte[1024];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * The image counts as valid only if the compressed file exists and is non-empty. If a
	 * thumbnail name came back, that file must also exist and be non-empty. The thumbnail is
	 * looked up under the audio directory, while the compressed image is under the media
	 * directory.
	 */
	public static ImageJsonHelper compressImage( String a_imgUrl, boolean a_isProfileImage) {
		if(Engine.loggingEnabled){
			logger.debug("creating compressed image");
		}
		ImageCmprsnRes imageCmprsnRes = new ImageCmprsnRes("");

		if (a_isProfileImage)
			compressImage(a_imgUrl, true, true, imageCmprsnRes);
		else
			compressImage(a_imgUrl, true, false, imageCmprsnRes);

		String l_cmprsdImgName = imageCmprsnRes.compressedImageName;
		String l_cmprsdImgpath=Common.getMediaDir() + "/" +l_cmprsdImgName;
		File cmprsdImgFile = new File(l_cmprsdImgpath);
		boolean isValidImage=false;
		String l_thumb=null;

		if (cmprsdImgFile.exists()) {

			if (cmprsdImgFile.length()>0){

				if(Engine.loggingEnabled){
					logger.debug("creating thumbnail image");
				}
				 l_thumb = createThumbnail3(l_cmprsdImgpath);
				if(l_thumb!=null) {
					String thumb_path =getAudioDir() +  "/"+ l_thumb;
					File file_thumb = new File(thumb_path);

					if (file_thumb.exists()) {

						if (file_thumb.length() > 0) {
							if(Engine.loggingEnabled){
								logger.debug("show the thumbnail image");
							}
							isValidImage = true;
						}

					}
				}
				else{
					isValidImage = true;
				}
			}
		}

		ImageJsonHelper imageJsonHelper = new ImageJsonHelper();
		imageJsonHelper.setCmprsdImgPath(l_cmprsdImgpath);
		imageJsonHelper.setCompressedImageName(l_cmprsdImgName);
		imageJsonHelper.setRecordedfilepath(a_imgUrl);
		imageJsonHelper.setThumbImageName(l_thumb);
		imageJsonHelper.setValidImage(isValidImage);
		return imageJsonHelper;
	}

	public static void requestAccountsPermission(String a_loginId, String a_pin, Context a_context) {
		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.GET_ACCOUNTS})){
			logRequiredPermissions(new String[]{Manifest.permission.GET_ACCOUNTS});
		}
	}

	/**
	 * Returns -1 without storage permission, otherwise retryCount2. The caller's bitmap is
	 * recycled before decoding, so the caller must not reuse it.
	 */
	public static int loadImageIntoView(String imgUrl, ImageView imgView, Bitmap a_cmprsdImg) {
		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})){
			logRequiredPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
			return -1;
		}

		if(Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug("Local image path " + imgUrl);
		}

		try {
			File file = new File(imgUrl);
			if (file.exists()) {
				if (a_cmprsdImg != null) {
					a_cmprsdImg.recycle();
				}
				long fileSize = file.length();
				ImageCmprsnRes imageCmprsnRes = new ImageCmprsnRes("");
				boolean isDecoded = true;
				// Images larger than 600 KB are compressed, smaller ones are decoded at full size
				if (fileSize > 614400) {
					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().debug("Local image size " + fileSize + " is greater than given size");
					}
					compressImage(imgUrl, false, false, imageCmprsnRes);
				} else {
					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().debug("Local image size " + fileSize + " is lesser than given size");
					}
					try {
						BitmapFactory.Options options;
						InputStream is;
						is = new FileInputStream(imgUrl);
						options = new BitmapFactory.Options();
						// The first pass reads only the dimensions. The second pass, with
						// inSampleSize 1, decodes at full size.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(is, null, options);
						options.inSampleSize = 1;
						options.inJustDecodeBounds = false;
						imageCmprsnRes.bitmap = decodeBitmapFile(imgUrl, options);
					} catch (OutOfMemoryError e) {
						DrawableUtils.freeMemory();
						isDecoded = false;
					}
				}

				if (isDecoded) {
					imgView.setImageBitmap(imageCmprsnRes.bitmap);
				}else{
					imgView.setImageURI(Uri.parse(imgUrl));
				}
			}
		} catch (OutOfMemoryError e) {
			showOutOfMemoryDialog(null, false);
		} catch (Exception e) {
			if(Engine.loggingEnabled){
				WelravoApp.getAppCore().error("Exception while loading image " + e.toString());
			}
			e.printStackTrace();
		}
		return retryCount2;
	}

	/**
	 * When isRecalled is false, this rebuilds the shared static list from the last three days of
	 * the call log. When it is true, it only drops entries that have since been invited. It
	 * returns null without READ_CALL_LOG, or if the list was never built.
	 */
	public static ArrayList<BaseBean> getInvitableContacts(Context context , boolean isRecalled){
		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{Manifest.permission.READ_CALL_LOG})){
			logRequiredPermissions(new String[]{Manifest.permission.READ_CALL_LOG});
			return null;
		}

		ArrayList<String> digitsOnly = new ArrayList<String>();
		ArrayList<String> contacts = new ArrayList<String>();
		// 86400000 ms is one day, so the window is 259,200,000 ms (three days). The product still
		// fits in an int.
		long day = System.currentTimeMillis() - (86400000 * 3);

		int i = 0;

		if (!isRecalled) {
			if (baseBeans == null) {
				baseBeans = new ArrayList<BaseBean>();
			} else {
				baseBeans.clear();
			}

			Cursor managedCursor = context.getContentResolver().query(
					CallLog.Calls.CONTENT_URI, null, "date>?",
					new String[]{Long.toString(day)}, null);
			int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
			int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
			managedCursor.getColumnIndex(CallLog.Calls.DATE);
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String simCountryISO = tm.getSimCountryIso();
			// An empty SIM country falls back to the network country. It is upper-cased because
			// libphonenumber region codes are upper-case.
			if(simCountryISO.length() < 1){
				simCountryISO = tm.getNetworkCountryIso();
			}
			simCountryISO = simCountryISO.toUpperCase(Locale.ROOT);
			PhoneNumberUtil phoneUtil = null;
			try {
				while (managedCursor.moveToNext()) {
					String phNumber = managedCursor.getString(number);

					String callType = managedCursor.getString(type);

					phNumber = formatE164(context, phNumber);

					if (phNumber != null) {
						// CallLog type 2 is an outgoing call.
						if (Integer.parseInt(callType) == 2) {
							if (baseBeans.size() < 1) {
								ProfileBean profileBean = getProfileForNumber(managedCursor.getString(number), context);

								if (profileBean.iv != 1 && !Engine.getInstance().getSettings().getLoginId().equals(profileBean.dataNumber)) {

									if (profileBean.iv == 0) {
										Phonenumber.PhoneNumber swissNumberProto = null;
										phoneUtil = PhoneNumberUtil.getInstance();
										// With a leading "+", libphonenumber reads the country
										// from the digits, so simCountryISO is only the default
										// region.
										swissNumberProto = phoneUtil.parse("+"+phNumber, simCountryISO);
										String numType = phoneUtil.getNumberType(swissNumberProto).toString();
										// US numbers pass whatever their type, because
										// libphonenumber reports most US numbers as
										// FIXED_LINE_OR_MOBILE rather than MOBILE.
										if ((numType.compareTo("MOBILE") == 0) || "US".equals(phoneUtil.getRegionCodeForNumber(swissNumberProto))) {
											// The first sighting of a number only records it. It
											// can be added to baseBeans only when it shows up
											// again, and digitsOnly keeps it from being added
											// twice.
											if (!contacts.contains(managedCursor.getString(number))) {
												contacts.add(managedCursor.getString(number));
											} else {
												for (int j = 0; j < contacts.size(); j++) {
													if (!digitsOnly.contains(managedCursor.getString(number)) && !isContactInvited(phNumber, context)) {
														digitsOnly.add(managedCursor.getString(number));
														baseBeans.add(profileBean);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				contacts.clear();

			} catch (NumberParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if(managedCursor != null) {
					managedCursor.close();
				}
			}
		}else{
			if(baseBeans != null) {
				String phNumber = "";
				// The index advances only when nothing was removed, because remove() shifts the
				// next element into slot i.
				while (i < baseBeans.size()) {
					phNumber = "" + ((ProfileBean) baseBeans.get(i)).dataNumber;
					if (isContactInvited(phNumber, context)) {
						baseBeans.remove(i);
						continue;
					}
					i++;
				}
			}
		}
		return baseBeans;
	}

	/**
	 * This is a substring test on the stored string, not an exact match. A number that appears
	 * inside another stored number also counts as invited.
	 */
	private static boolean isContactInvited(String a_dataNumber, Context a_context){
		boolean l_isInvited = false;
		SharedPreferences l_prefs = Engine.getInstance().getSettings().getPrefs() ;
		String l_contactsInvited ;
		if(l_prefs.contains("contacts_invited") ) {
			l_contactsInvited = l_prefs.getString("contacts_invited", null) ;
			if(l_contactsInvited.contains(a_dataNumber)){
				l_isInvited = true;
			}
		}
		return l_isInvited;
	}

	/**
	 * a_context must be a BaseActivity, because the error toast is shown through it.
	 */
	public static boolean isValidPhoneNumber(EditText a_phoneNumber , int a_minPhoneNumberLength , int a_maxPhoneNumberLength
			, String a_countryCode , Context a_context, String a_actualCountryCode){

		String phoneNumber = a_phoneNumber.getText().toString();
		String formatE164 = formatE164(a_context, "+"+a_actualCountryCode+phoneNumber);
		if(formatE164 == null){
			((BaseActivity)a_context).showToast(a_context.getResources().getString(R.string.enter_correct_number) ,
					Gravity.CENTER | Gravity.TOP , false , 0);
			return false;
		}
		// A number that reduces to "0" after the leading-zero replacement is rejected even when
		// E.164 formatting succeeded.
		if(phoneNumber.replaceFirst(leadingZerosRegex, currentText).equals("0")){
			((BaseActivity)a_context).showToast(a_context.getResources().getString(R.string.enter_correct_number) ,
					Gravity.CENTER | Gravity.TOP , false , 0);
			return false;
		}
		return true ;
	}


	/**
	 * Tracking records "not set" when either file is missing or null.
	 */
	public static void checkVoiceMailFiles(File a_introFile , File a_greetingFile , Context a_context){
		if(a_introFile == null || !a_introFile.exists()
				|| a_greetingFile == null || !a_greetingFile.exists()){
			trackVoiceMailSetup(false , a_context);
		}
	}

	/**
	 * Both Booleans are unboxed, so neither may be null. The request is sent before the tracking
	 * call.
	 */
	public static void saveCustomGreetingSettings(Boolean isEmailNotificationEnabled , Boolean isCustomGreetingEnabled
	, String a_customGreetingTxt , Context a_context){
		ServiceRequest l_sR = null;

		l_sR= new ServiceRequest();
		l_sR.filePath=a_customGreetingTxt;
		l_sR.deleteGroup=isEmailNotificationEnabled;
		l_sR.deleteName=isCustomGreetingEnabled;

		Engine.getInstance().addEngineEvent(1, 140, l_sR);
		if(!isCustomGreetingEnabled && !isEmailNotificationEnabled){
			trackVoiceMailSetup(true , a_context);
		}
	}

	private static void trackVoiceMailSetup(boolean isCustomGreetingSet , Context a_context){
		JSONObject l_json;
		try {
			l_json = new JSONObject();
			l_json.put("Custom Greeting Set", isCustomGreetingSet);
			invokeMixPanelUserSuperProperties("VoiceMail Setup", l_json, a_context);
			markPendingFlag();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * setFilters replaces every existing filter on the field, including any length limit.
	 */
	public static void setPhoneNumberFilter(EditText a_phoneNumberEditText){
		InputFilter getValForAddress = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				// An empty source is a deletion and must pass through.
				if (source.equals("")) {
					return source;
				}
				// Both patterns match exactly one character. Multi-character input such as a paste
				// fails both and is kept unchanged.
				if (source.toString().matches("[0-9]")) {
					return source;
				} else if (source.toString().matches("[ abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ+()!@#$%^&*<>?;,./|~-]")) {
					return "";
				}
				return source;
			}
		};

		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = getValForAddress;
		a_phoneNumberEditText.setFilters(FilterArray);
	}

	/**
	 * All three properties are written, and the carrier is pushed to the People profile, only if
	 * one of them differs or there are no old properties. A wrongly typed old value throws and
	 * lands in the catch. a_newSuperProp is filled in place and also returned.
	 */
	private static JSONObject addCarrierSuperProperties(boolean isEmailEnabled , boolean isCustomGreetingEnabled , Context a_context
	, JSONObject a_oldSuperProp , JSONObject a_newSuperProp){
		String l_carrierName ;
		try {
			boolean isChanged = false;
			l_carrierName = new CarrierHelper().getCarrierName(a_context , Engine.getInstance().getSettings().getLoginId());


			if (a_oldSuperProp!=null) {
				if (!a_oldSuperProp.has("Email Notification Enabled")
						|| !(a_oldSuperProp.getBoolean("Email Notification Enabled")==isEmailEnabled)){
					isChanged = true;
				}

				if (!a_oldSuperProp.has("Custom Greeting Set")
						|| !(a_oldSuperProp.getBoolean("Custom Greeting Set")==isCustomGreetingEnabled)){
					isChanged = true;
				}

				if (!a_oldSuperProp.has("IV Identified Carrier")
						|| !(a_oldSuperProp.getString("IV Identified Carrier").equals(l_carrierName))){
					isChanged = true;
				}
			} else {
				isChanged = true;
			}
			if(isChanged){
				a_newSuperProp.put("Email Notification Enabled", isEmailEnabled);
				a_newSuperProp.put("Custom Greeting Set", isCustomGreetingEnabled);
				a_newSuperProp.put("IV Identified Carrier", l_carrierName);
				MixpanelHelper.getPeople().set( "IV Identified Carrier" , l_carrierName);
			}
		} catch (Exception e) {
			if(Engine.loggingEnabled){
				WelravoApp.getAppCore().error("Exception while setting super properties " + e.toString());
			}
			e.printStackTrace();
		}
		return a_newSuperProp;
	}

	/**
	 * Only keys missing from the old properties are added. Null or empty old properties count as
	 * missing everything.
	 */
	private static JSONObject upgradePhoneNumber(JSONObject a_oldSuperProp , JSONObject a_newSuperProp , String a_ivId){
		String l_primaryPhoneNumber = Engine.getInstance().getSettings().getLoginId();
		String l_countryCode = Engine.getInstance().getSettings().getCountryCode();
		boolean isPhoneNumberSet = false;
		boolean isIdSet = false;
		if (a_oldSuperProp!=null && a_oldSuperProp.length()>0){
			if(Engine.loggingEnabled){
				WelravoApp.getAppCore().debug("Super properties found during Upgrade " + a_oldSuperProp);
			}
			if (a_oldSuperProp.has("Primary phone number")) {
				isPhoneNumberSet = true;
			}
			if (a_oldSuperProp.has("IV_Id")){
				isIdSet = true;
			}
		}
		try {
			if (!isPhoneNumberSet) {
				a_newSuperProp.put("Primary phone number", l_primaryPhoneNumber);
				a_newSuperProp.put("Country code", l_countryCode);
				MixpanelAPI.People l_mixpanel = MixpanelHelper.getPeople();
				l_mixpanel.set("$phone", l_primaryPhoneNumber);
				l_mixpanel.set("Country code", l_countryCode);
			}

			if (!isIdSet){
				a_newSuperProp.put("IV_Id", a_ivId);
			}
		} catch (Exception e) {
			if(Engine.loggingEnabled){
				WelravoApp.getAppCore().error("Exception in upgradePhoneNumber " + e.toString());
			}
			e.printStackTrace();
		}
		return a_newSuperProp;
	}

	private static JSONObject upgradeVoiceMailSuperProps(JSONObject a_oldSuperProp , JSONObject a_newSuperProp , Context a_context){
		try {
			// A custom greeting counts as set if either file exists.
			File prerecordedFile = getNameGreetingFile();
			File customRecordedFile = getWelcomeAudioFile();
			boolean isCustomGreetingSet = false;
			if (prerecordedFile.exists() || customRecordedFile.exists()){
				isCustomGreetingSet = true;
			}
			// The result is not needed, because a_newSuperProp is filled in place.
			addCarrierSuperProperties(Engine.getInstance().getSettings().isEmailNotificationEnabled() , isCustomGreetingSet, a_context , a_oldSuperProp , a_newSuperProp);
		} catch (Exception e) {
			if(Engine.loggingEnabled){
				WelravoApp.getAppCore().error("Exception in upgradeVoiceMailSuperProps " + e.toString());
			}
			e.printStackTrace();
		}

		return a_newSuperProp;
	}

	public static void trackMessageLongPress(Boolean isDeleted, MessageBean messageBean, String a_screenName, Context a_context){
		JSONObject jsonObject ;
		try {
			jsonObject = new JSONObject();
			String delete = "Delete";
			// A null isDeleted is reported as "Delete".
			if (isDeleted!=null && isDeleted.booleanValue()){
				delete = "WithDraw";
			}
			jsonObject.put("Screen", a_screenName);
			jsonObject.put("Action", delete);
			jsonObject.put("Message type", getMessageTypeName(messageBean));
			trackUserProperties("Message Long Press Event", jsonObject, a_context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Types not listed keep the message's own messageContentType.
	 */
	public static String getMessageTypeName(MessageBean message) {
		int l_messageType = ConversationAdapter2.getMessageType(message);
		String l_messageTypeName = message.messageContentType;

		switch (l_messageType) {
			case 3:
				l_messageTypeName = "audio";
				break;
			case 2:
				l_messageTypeName = "image";
				break;
			case 1:
				if(message.isLocationMsg) {
					l_messageTypeName = "location";
				} else {
					l_messageTypeName = "text";
				}
				break;
			case 5:
				l_messageTypeName = "voicemail";
				break;
			case 4:
				l_messageTypeName = "missed call";
				break;

			default:
				break;
		}
		return l_messageTypeName;
	}

	/**
	 * The two try blocks are separate, so a failure while setting super properties still lets the
	 * People properties be set.
	 */
	public static void trackUserProfile(boolean isVoiceMailEnabled, String a_email) {
		JSONObject jsonObject ;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("IV Identified Carrier", "NOT SELECTED");
			jsonObject.put("Carrier Supported", "NOT SELECTED");
			jsonObject.put("VoiceMail Activated", isVoiceMailEnabled);
			jsonObject.put("Email Notification Enabled", false);
			jsonObject.put("Custom Greeting Set", false);
			jsonObject.put("Last Missed Call Received On", "NEVER");
			jsonObject.put("Last VoiceMail Received On", "NEVER");
			jsonObject.put("Last Message Sent On", "NEVER");
			jsonObject.put("Last Notes Sent On", "NEVER");
			jsonObject.put("Last Vobolo Sent On", "NEVER");
			jsonObject.put("Secondary Phone Number Count", 0);
			MixpanelHelper.getMixpanel().registerSuperProperties(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			MixpanelAPI.People mixpanel = MixpanelHelper.getPeople();
			mixpanel.set("$phone", Engine.getInstance().getSettings().getLoginId());
			mixpanel.set("$email", "");
			mixpanel.set("$name", Engine.getInstance().getSettings().getLoginId());
			mixpanel.set("Free Credits Left", 0);
			mixpanel.set("Total Friends Count", 0);
			mixpanel.set("Total IV Friends Count", 0);
			mixpanel.set("IV Identified Carrier", "NOT SELECTED");
			mixpanel.set("Last Missed Call Received On", "NEVER");
			mixpanel.set("Last VoiceMail Received On", "NEVER");
			mixpanel.set("Last Message Sent On", "NEVER");
			mixpanel.set("Last Notes Sent On", "NEVER");
			mixpanel.set("Last Vobolo Sent On", "NEVER");
			mixpanel.set("Secondary Phone Number Count", 0);
			mixpanel.set("Unread VoiceMail Count", 0);
			mixpanel.set("Unread Missed Call Count", 0);
			mixpanel.set("Unread IV Data message count", 0);
			mixpanel.set("Missed Calls Received Count", 0);
			mixpanel.set("Voice Mail Listened", 0);
			mixpanel.set("VoiceMail Activated", isVoiceMailEnabled);
			mixpanel.set("VoiceMail Received Count", 0);
			mixpanel.set("Voice-to-text requested", 0);
			mixpanel.set("Voice-to-text received", 0);
			mixpanel.set("Rate App Selection", "NOT SELECTED");
			mixpanel.set("Carrier Supported", "NOT SELECTED");
			mixpanel.set("Device Primary Email Id", a_email);
			mixpanel.set("HLR Supported", false);
			mixpanel.set("wallet Selected", falseValue);
			// Sign up Date is only reset for a new user.
			if (ConfigurationReader.getInstance().isNewUser()) {
				mixpanel.set("Sign up Date", "NEVER");
			}
			mixpanel.set("In-App Billing Supported", "YES");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Sends sign-up related analytics: super properties, the tracked event, and the people profile
     * for sign in/up. All failures are caught and logged.
     */
    public static void sendSignUpEvent(int method, boolean isAutomatic, Context c,
                                       String countryCode, long timeTaken, String state, String cc_phone_no, boolean isIssue) {

        try {
            String id = Engine.getInstance().getConfigurationReader().getUserId();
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
            supperProperties.put("Primary phone number", Engine.getInstance().getConfigurationReader().getPrimaryPhoneNumber());
            supperProperties.put("IV_Id", id);
            if("Secondary Number Added".equals(state)){
                supperProperties.put("Secondary Phone Number Count",num_phones);
            }
            invokeMixPanelUserSuperProperties(state, supperProperties, c);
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
                MixpanelHelper.getPeople().set("Sign up Date", formatUtcDate(System.currentTimeMillis()));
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

        String primary_phone = Engine.getInstance().getConfigurationReader().getPrimaryPhoneNumber();
        String countryCode = Engine.getInstance().getConfigurationReader().getCountryCode();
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
            Engine.getInstance().directoryHelper.lastVsmsDate = formatUtcDate(date);
        } else if (messageType.equals("mc")) {
            Engine.getInstance().directoryHelper.mcCount += 1;
            Engine.getInstance().directoryHelper.lastMcDate = formatUtcDate(date);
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
                    sessionStats.lastNotesDate = formatUtcDate(messageBean.messageDate);
                    continue;
                }
                if ("vb".equals(messageBean.messageType)) {
                    sessionStats.vbCount += 1;
                    sessionStats.lastVbDate = formatUtcDate(messageBean.messageDate);
                    continue;
                }
                if (messageBean.messageContentType.equals("t")) {
                    sessionStats.textCount += 1;
                } else if (messageBean.messageContentType.equals("a")) {
                    sessionStats.audioCount += 1;
                } else if (messageBean.messageContentType.equals("i")) {
                    sessionStats.imageCount += 1;
                }
                sessionStats.lastMessageDate = formatUtcDate(messageBean.messageDate);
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
        Cursor cursor = Engine.getInstance().getDatabaseManager().db.rawQuery(query, args);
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

                if (Engine.getInstance().getConfigurationReader().isCarrierNotInList()) {
                    carrier = "Carrier Not in List";
                } else {
                    carrier = "NOT SELECTED";
                }
            }

            properties.put("IV Identified Carrier", carrier);
            properties.put("Carrier Supported", carrierCheck);
            properties.put("Email Notification Enabled", getCarrierSettingsOptionSelected);
            properties.put("Custom Greeting Set", uploadCustomGreetingOptionSelected);

            Common.invokeMixPanelUserSuperProperties("VoiceMail Setup", properties, c);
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
            properties.put("Primary Number", phoneNumber.equals(Engine.getInstance().getConfigurationReader().getPrimaryPhoneNumber()));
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
            Engine.getInstance().getConfigurationReader().setCarrierLogoHomePath(null);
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
        File f = new File(Engine.getInstance().getConfigurationReader().getImageDirectory(), file_name);
        // This branch also catches a null old_url, so a first-seen URL is always recorded.
        if((new_url!=null) && !(new_url.equals(old_url))){
            imageCache.put(file_name,new_url);
        }else if(new_url!=null && !f.exists()){
            imageCache.put(file_name,new_url);
        }else if((new_url==null) && f.exists()){
            // Files whose names end with neither logo suffix are treated as the custom logo here.
            if (file_name.endsWith("carrier_logo.jpg")) {
                Engine.getInstance().getConfigurationReader().setCarrierLogoPath(null);
            } else if (file_name.endsWith("carrier_logo_home.jpg")) {
                Engine.getInstance().getConfigurationReader().setCarrierLogoHomePath(null);
            } else {
                Engine.getInstance().getConfigurationReader().setCustomLogoPath(null);
            }
            f.delete();
        }else if(new_url!=null && new_url.equals(old_url) && f.exists()){
            if(file_name.endsWith("carrier_logo.jpg")){
                if(TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getCarrierLogoPath())){
                    Engine.getInstance().getConfigurationReader().setCarrierLogoPath(f.getAbsolutePath());
                }
            } else if (file_name.endsWith("carrier_logo_home.jpg")) {
                if(TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getCarrierLogoHomePath())){
                    Engine.getInstance().getConfigurationReader().setCarrierLogoHomePath(f.getAbsolutePath());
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
            invokeMixPanelUserSuperProperties(null,properties,null);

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

        String primary_phone = Engine.getInstance().getConfigurationReader().getPrimaryPhoneNumber();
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
        // The numbers' ReachMe call state, as the ReachMe calls settings screen lists them.
        ReachMeCallSettingsActivity.voipContacts = new ArrayList<>(beans);
        // Runs after the loop, so any host taken from the primary number's carrier info is already
        // set in AppConfig.
        VoipFcmManager.initialize(WelravoApp.getAppContext());
        // The JSON is stored even when some entries failed to serialize.
        Engine.getInstance().getConfigurationReader().setVoiceMailInfoJson(jsonObject.toString());
    }
    public static String resultTag;



    public static void showVoicemailNotification(Context context, String mobileno,
                                                 boolean isSuccess, boolean showmsg, String action, String type) {
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().log("createNotificationForVoicemailSetting : Invoked");
        PendingIntent pendingIntent;
        Intent resultIntent = new Intent();

        Intent senderIntent = new Intent(context, SettingsMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pendingIntent = PendingIntent.getActivity(
                context, 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().log("createNotificationForVoicemailSetting : Creating Notification Compact");
        String successMsg = "";
        String successNotif = null;
        /** create notification channel **/
        createChargeNotificationChannel();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(WelravoApp.getAppContext(), "InstaVoice");
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().log("createNotificationForVoicemailSetting : isSuccess : : : : " + isSuccess);
        String failMsg = "";
        String failNotif = null;
        if (isSuccess) {
            successMsg = context.getString(R.string.notif_activation_success);
            if (action.equalsIgnoreCase("switch")) {
                if (("").equalsIgnoreCase(type)) {
                    successNotif = context.
                            getString(R.string.switch_to_roaming_success, mobileno);
                } else if (("").equalsIgnoreCase(type)) {
                    successNotif = context.
                            getString(R.string.switch_to_home_success, mobileno);
                } else if (("").equalsIgnoreCase(type)) {
                    successNotif = context.
                            getString(R.string.switch_to_home_success, mobileno);
                } else {
                    successNotif = context
                            .getString(R.string.notif_activation_success_msg, mobileno);
                }
            } else if (action.equalsIgnoreCase("enable")) {
                if (("").equalsIgnoreCase(type)) {
                    successNotif = context.
                            getString(R.string.home_activation_success, mobileno);
                } else if (("").equalsIgnoreCase(type)) {
                    successNotif = context.
                            getString(R.string.roaming_activation_success, mobileno);
                } else if (("").equalsIgnoreCase(type)) {
                    successNotif = context.
                            getString(R.string.vm_activation_success, mobileno);
                } else {
                    successNotif = context
                            .getString(R.string.notif_activation_success_msg, mobileno);
                }
            } else if (action.equalsIgnoreCase("disable")) {
                failMsg = context.getString(R.string.deacti_failed);
                if (("").equalsIgnoreCase(type)) {
                    successNotif = context.
                            getString(R.string.home_deactivation_failed);
                } else if (("").equalsIgnoreCase(type)) {
                    successNotif = context.
                            getString(R.string.roaming_deactivation_failed);
                } else if (("").equalsIgnoreCase(type)) {
                    successNotif = context.
                            getString(R.string.home_deactivation_failed);
                } else {
                    successNotif = context
                            .getString(R.string.notif_deactivation_failed_msg);
                }
            }
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_check_circle));

        } else {
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_error_circle));
            failMsg = context.getString(R.string.activation_failed);
            if (action.equalsIgnoreCase("switch")) {
                if (("").equalsIgnoreCase(type)) {
                    failNotif = context.
                            getString(R.string.switch_to_roaming_failed);
                } else if (("").equalsIgnoreCase(type)) {
                    failNotif = context.
                            getString(R.string.switch_to_roaming_failed);
                } else if (("").equalsIgnoreCase(type)) {
                    failNotif = context.
                            getString(R.string.switch_to_home_failed);
                } else {
                    failNotif = context
                            .getString(R.string.notif_activation_failed_msg);
                }
            } else if (action.equalsIgnoreCase("enable")) {
                if (("").equalsIgnoreCase(type)) {
                    failNotif = context.
                            getString(R.string.home_activation_failed);
                } else if (("").equalsIgnoreCase(type)) {
                    failNotif = context.
                            getString(R.string.roaming_activation_failed);
                } else if (("").equalsIgnoreCase(type)) {
                    failNotif = context.
                            getString(R.string.home_activation_failed);
                } else {
                    failNotif = context
                            .getString(R.string.notif_activation_failed_msg);
                }
            } else if (action.equalsIgnoreCase("disable")) {
                successMsg = context.getString(R.string.deacti_success);
                if (("").equalsIgnoreCase(type)) {
                    failNotif = context.
                            getString(R.string.home_deactivation_success, mobileno);
                } else if (("").equalsIgnoreCase(type)) {
                    failNotif = context.
                            getString(R.string.roaming_deactivation_success, mobileno);
                } else if (("").equalsIgnoreCase(type)) {
                    failNotif = context.
                            getString(R.string.home_deactivation_success, mobileno);
                } else {
                    failNotif = context
                            .getString(R.string.notif_deactivation_success_msg, mobileno);
                }
            }
        }

        DataHolder holder = ReachMeCommonUtils.buildActivationResult(isSuccess, type, action, mobileno);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                holder.getSize()));
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(holder.getName());
        mBuilder.setContentText(holder.getValue());
        mBuilder.setContentIntent(pendingIntent);
        NotificationCompat.BigTextStyle bigTextBuilder = new NotificationCompat.BigTextStyle();
        bigTextBuilder.bigText(isSuccess ? successNotif : failNotif);
        mBuilder.setStyle(bigTextBuilder);
        NotificationManagerCompat mNotifyMgr =
                NotificationManagerCompat.from(context);
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().log("createNotificationForVoicemailSetting : path to Notif sound : : : : " + Uri.parse("android.resource://" + context.getPackageName() + ""));

        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.sound = Uri.parse(getNotificationToneUri(context));
        notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
        mNotifyMgr.notify(777, notification);
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().log("createNotificationForVoicemailSetting : Notification shown successfully");

    }

    public static void showPermissionDialog(String permission, String[] permissionArrayList,
                                            Context context, boolean isPositiveBtnReq) {

        showPermissionDialog(permission, permissionArrayList, context, isPositiveBtnReq,
                null);
    }

    public static Dialog showPermissionDialog(String permission, String[] permissionArrayList,
                                              Context context, boolean isPositiveBtnReq, DialogInterface.OnDismissListener listener) {
        Log.d("tag", "------called------");

        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(isPositiveBtnReq);
        dialog.setContentView(R.layout.runtime_permission_dialog);


        TextView statement = dialog.findViewById(R.id.permiso_desc);
        TextView title = dialog.findViewById(R.id.title);

        statement.setText(context.getString(R.string.perm_msg));
        TextView positiveBtn = dialog.findViewById(R.id.allow);
        positiveBtn.setText(context.getString(R.string.open_settings));
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openAppSettings(context);
            }
        });

        if (listener != null) {
            dialog.setOnDismissListener(listener);
        }

        TextView negativeBtn = dialog.findViewById(R.id.deny);

        if (isPositiveBtnReq) {
            negativeBtn.setVisibility(View.VISIBLE);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            negativeBtn.setVisibility(View.GONE);
        }


        RecyclerView recyclerView = dialog.findViewById(R.id.permissionList);

        ArrayList<String> deniedPermissions = PermissionUtil.getPermissionLabels(
                filterUngrantedPermissions(permissionArrayList));
        PermissionRowAdapter adapter = new PermissionRowAdapter(deniedPermissions);
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(verticalLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        String titleString = context.getString(R.string.perm_needed);


        title.setText(titleString);
        dialog.show();
        return dialog;
    }


    public static ProfileBean getProfileBean(ConversationBean conversationBean) {
        if (conversationBean != null) {
            WelravoApp.getAppCore().logInfo("conversationBean.profileBean : : isIV : " + conversationBean.profile.iv + " : : receiverType : : " + conversationBean.profile.contactType + " : : " + conversationBean.receiverType);
            if (conversationBean.profile.iv != 1 && conversationBean.receiverType.equals("")) {
                conversationBean.profile.setIV(1);
            }
            return conversationBean.profile;
        } else {
            return null;
        }
    }

    /**
     * The conversation's profile for a call placed from the conversation: a copy that lists the
     * conversation's own number, so that DialpadActivity dials the number handed on with it (a
     * number row's, a group member's) rather than the profile's.
     */
    public static ProfileBean getProfileFromConversation(ConversationBean conversationBean) {
        ProfileBean profile = new ProfileBean();
        profile.copyFrom(getProfileBean(conversationBean));
        if (profile.contactInfo == null) {
            ProfileContactInfo info = new ProfileContactInfo();
            info.setContactId(profile.dataNumber);
            profile.setContactInfo(new ArrayList<>(Collections.singletonList(info)));
        }
        return profile;
    }

    private static void createChargeNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("InstaVoice", "ChargeNotification", importance);
            channel.setDescription("Shows credits charged for call");
            NotificationManager notificationManager = (NotificationManager) WelravoApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }


    public static String[] filterGrantedPermissions(String[] permissions) {
        if (permissions != null && permissions.length != 0) {
            List<String> grantedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{permission})) {
                    grantedPermissions.add(permission);
                }
            }
            permissions = new String[grantedPermissions.size()];
            permissions = grantedPermissions.toArray(permissions);
        }
        return permissions;
    }

    public static ArrayList<String> getDeniedPermissions(Activity activity, String permissions[],
                                                         int[] grantResults) {
        ArrayList<String> deniedPermissions = new ArrayList<>();

        HashMap<String, Integer> permissionGroups =
                RuntimePermissionHandler.getPermissionStates(activity, permissions, grantResults);

        for (int i = 0; i < permissions.length; i++) {
            final String permission = permissions[i];
            if (permissionGroups.get(permission) != null &&
                    permissionGroups.get(permission) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permission);
            }

        }

        return deniedPermissions;

    }

    public static String[] concatArrays(String[]... arrays) {
        int length = 0;

        for (String[] array : arrays)
            length += array.length;

        List<String> l = new ArrayList<>(length);

        for (String[] array : arrays)
            l.addAll(Arrays.asList(array));

        return l.toArray(new String[length]);
    }


    public static AlertDialog createAlertDialog(Context context, String title, String msg, View customView,
                                                String positiveBtnText, String negativeBtnText,
                                                boolean isCancellable, boolean isCancellableOutSideTouch, boolean show, boolean hideNegativeButton,
                                                DialogCallback dialogCallback) {

        if (context == null) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                context, R.style.MyAlertDialogStyle);

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }

        if (customView != null) {
            builder.setView(customView);
        }

        if (!TextUtils.isEmpty(positiveBtnText)) {
            builder.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogCallback != null) {
                        dialogCallback.onNegativeClick(dialogInterface, i);
                    }
                }
            });
        }
        if (!hideNegativeButton) {
            if (!TextUtils.isEmpty(negativeBtnText)) {
                builder.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (dialogCallback != null) {
                            dialogCallback.onPositiveClick(dialogInterface, i);
                        }
                    }
                });
            }
        }

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogCallback != null) {
                    dialogCallback.onDismiss(dialog);
                }
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.setCancelable(isCancellable);

        alertDialog.setCanceledOnTouchOutside(isCancellableOutSideTouch);

        if (dialogCallback != null) {
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (dialogCallback != null) {
                        dialogCallback.onShow(dialogInterface);
                    }
                }
            });
        }

        if (show) {
            alertDialog.show();
        }

        return alertDialog;
    }

    public static Dialog showBannerDialog(final Context context, boolean isCancellable, DialogInterface.OnDismissListener listener) {


        if (ConfigurationReader.getInstance().isBannerDismissed()) {
            return null;
        }

        if (context == null) {
            return null;
        }

        final boolean isAppInstalled = isPackageInstalled(context, "com.welravo.ivchannels");


        final Dialog dialog = new Dialog(context, R.style.MyAlertDialogStyle);

        dialog.setCancelable(isCancellable);

        dialog.setContentView(R.layout.layout_dialog_banner_channels);

        dialog.setOnDismissListener(listener);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        AppCompatImageButton imageButton = dialog.findViewById(R.id.compatImageButton_channels_close);
        AppCompatImageButton compatImageButton_channels_install = dialog.findViewById(R.id.compatImageButton_channels_install);
        AppCompatButton appCompatButton_channels_open_app = dialog.findViewById(R.id.compatButton_channels_open_app);

        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.black),
                PorterDuff.Mode.SRC_ATOP);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });


        if (!isAppInstalled) {
            //show Install Button
            compatImageButton_channels_install.setVisibility(View.VISIBLE);
            appCompatButton_channels_open_app.setVisibility(View.GONE);

            compatImageButton_channels_install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPlayStore(context, "com.welravo.ivchannels");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

        } else {
            //show open Button
            appCompatButton_channels_open_app.setVisibility(View.VISIBLE);
            compatImageButton_channels_install.setVisibility(View.GONE);

            appCompatButton_channels_open_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchApp(context, "com.welravo.ivchannels");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }

        try {
            dialog.show();

            //Mark Banner Dismissed
            ConfigurationReader.getInstance().setBannerDismissed(true);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }


        return dialog;
    }



    public static AlertDialog createContentDialog(Context context,
                                                  ContentInfoActivity.ContentData contentData,
                                                  String positiveBtnText, String negativeBtnText, boolean isCancellable,
                                                  boolean isCancellableOutSideTouch, boolean show, DialogCallback dialogCallback) {

        if (context == null) {
            return null;
        }

        if (contentData == null) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                context, R.style.MyAlertDialogStyle);

        if (!TextUtils.isEmpty(contentData.getTitle())) {
            builder.setTitle(contentData.getTitle());
        }

        //create the text view
        AppCompatTextView messageView = new AppCompatTextView(context);
        messageView.setTextColor(ContextCompat.getColor(context,R.color.validate_color));
        messageView.setTextSize(16);
        messageView.setText(contentData.getMessage());
        FrameLayout.LayoutParams textViewLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        int dimension = (int)Common.dpToPx(context,20);
        textViewLayoutParams.leftMargin = dimension;
        textViewLayoutParams.rightMargin = dimension;
        if(TextUtils.isEmpty(contentData.getTitle())){
            textViewLayoutParams.topMargin = dimension;
        }
        messageView.setLayoutParams(textViewLayoutParams);

        FrameLayout container = new FrameLayout(context);
        setMargins(context,messageView.getLayoutParams(),20,TextUtils.isEmpty(
                contentData.getTitle())?20:8,20,8);
        container.addView(messageView);


        builder.setView(container);

        if (!TextUtils.isEmpty(positiveBtnText)) {
            builder.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogCallback != null && messageView != null) {
                        dialogCallback.onPositiveClick(dialogInterface, i);
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(negativeBtnText)) {
            builder.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogCallback != null) {
                        dialogCallback.onNegativeClick(dialogInterface, i);
                    }
                }
            });
        }

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogCallback != null && messageView != null) {
                    dialogCallback.onDismiss(dialog);
                }
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.setCancelable(isCancellable);

        alertDialog.setCanceledOnTouchOutside(isCancellableOutSideTouch);

        alertDialog.getWindow().setWindowAnimations(
                R.style.AppDialogTheme);

        if (dialogCallback != null) {
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (dialogCallback != null) {
                        dialogCallback.onShow(dialogInterface);
                    }
                }
            });
        }

        if (show) {
            alertDialog.show();
        }

        return alertDialog;
    }



    @SuppressLint("SimpleDateFormat")
    public static String formatDateTime(Context context, Date callTime,
                                        boolean includeDate, boolean includeTime) {

        if (context == null || (callTime == null)) {
            return null;
        }

        String callTimeStr = "";

        try {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar cal = Calendar.getInstance();
            cal.setTime(callTime);

            String dateFormatStr = Settings.System.getString(context.getContentResolver(),
                    Settings.System.DATE_FORMAT);

            DateFormat sdf = null;

            if (TextUtils.isEmpty(dateFormatStr)) {
                sdf = android.text.format.DateFormat.getMediumDateFormat(
                        context);
            } else {
                sdf = new SimpleDateFormat(dateFormatStr);
            }

            sdf.setTimeZone(TimeZone.getDefault());

            String time = "";
            String date = "";

            SimpleDateFormat tdf = new SimpleDateFormat("");
            if (android.text.format.DateFormat.is24HourFormat(context)) {
                time = tdf.format(callTime);
                if (includeDate) {
                    date = sdf.format(callTime);
                    if (includeTime) {
                        callTimeStr += date + " ";
                        callTimeStr += time;
                        return callTimeStr;
                    } else {
                        return date;
                    }
                } else if (includeTime) {
                    return time;
                } else {
                    return date;
                }
            } else {
                if (includeDate) {
                    date = sdf.format(callTime);
                    if (includeTime) {
                        callTimeStr += date + " ";
                    } else {
                        return date;
                    }
                }

                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                int second = cal.get(Calendar.SECOND);

                if (!includeDate && includeTime) {
                    callTimeStr += formatTime(hour, minute, second);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }catch (Throwable t){
            // errors other than exceptions are swallowed
        }
        return callTimeStr;

    }

    public static String formatDateTime(Context context, long callTime,
                                        boolean includeDate, boolean includeTime) {

        if (context == null || (callTime < 0)) {
            return null;
        }

        return formatDateTime(context, new Date(callTime), includeDate, includeTime);
    }

    public static String formatTime(int hour, int minute, int second) {
        String timeSet = "";
        if (hour > 12) {
            hour -= 12;
            timeSet = "";
        } else if (hour == 0) {
            hour += 12;
        } else if (hour == 12) {
            timeSet = "";
        }

        String hourStr = (hour < 10) ? "0" + hour : String.valueOf(hour);
        String minuteStr = (minute < 10) ? "0" + minute : String.valueOf(minute);
        String secondStr = (second < 10) ? "0" + second : String.valueOf(second);

        String fullTimeStr = hourStr + ":" + minuteStr + ":" + secondStr + " " + timeSet;

        return fullTimeStr;
    }
    public static long lastTime = 0L;
    public static int count = 0;
    public static long lastId = -1L;
    public static boolean initialized;
    public static Boolean cachedFlag;
    public static String extraText;

    /**
     * Merges the user settings bean into the stored settings JSON array, saves the result back to
     * the configuration and returns it. The array holds one single-key object per setting. An
     * existing entry is replaced in place, and a missing one is appended, so the entries stay in
     * order. Returns null, without saving, if the stored string or the carrier string is not valid
     * JSON.
     */
    public static String buildSettingsJson(UserSettingsBean userSettingsBean) {
        String userSettings = Engine.getInstance().getConfigurationReader().getUserSettings();
        JSONObject carrier;
        ArrayList<CustomSettings> customSettingsBeans = new ArrayList<>();
        JSONArray jsonArray = null;
        try {

            // With no stored settings the merge starts from an empty array. A malformed stored
            // string throws here, so nothing is saved.
            if (userSettings != null)
                jsonArray = new JSONArray(userSettings);
            else
                jsonArray = new JSONArray();
            Log.d(Common.class.getSimpleName(), "--------------------------- " + jsonArray);
            // Shared by every block below. It is read only after that block's own search has set
            // found, so a value left over from an earlier key is never used.
            int position = -1;
            Log.d(Common.class.getSimpleName(), "--------------------------- " + jsonArray);
            // String settings are written only when non-empty, so a null or empty bean value
            // leaves the stored entry unchanged.
            if (!TextUtils.isEmpty(userSettingsBean.getRecordTime())) {
                boolean found = false;
                CustomSettings customSettings = new CustomSettings();
                customSettings.setRecording_time(userSettingsBean.getRecordTime());
                customSettingsBeans.add(customSettings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("recording_time")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    // put(index, value) replaces the whole element at that index. Any other keys
                    // in that element are dropped. For example, {"recording_time":"30","x":1}
                    // becomes {"recording_time":"60"}.
                    jsonArray.put(position, new JSONObject().put("recording_time", userSettingsBean.getRecordTime()));
                } else
                    jsonArray.put(new JSONObject().put("recording_time", userSettingsBean.getRecordTime()));
            }

            if (!TextUtils.isEmpty(userSettingsBean.getDefaultRecordMode())) {
                boolean found = false;
                CustomSettings customSettings = new CustomSettings();
                customSettings.setDefault_record_mode(userSettingsBean.getDefaultRecordMode());
                customSettingsBeans.add(customSettings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("default_record_mode")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("default_record_mode", userSettingsBean.getDefaultRecordMode()));
                } else
                    jsonArray.put(new JSONObject().put("default_record_mode", userSettingsBean.getDefaultRecordMode()));
            }
            if (!TextUtils.isEmpty(userSettingsBean.getDefaultVoiceMode())) {
                boolean found = false;
                CustomSettings customSettings = new CustomSettings();
                customSettings.setDefault_voice_mode(userSettingsBean.getDefaultVoiceMode());
                customSettingsBeans.add(customSettings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("default_voice_mode")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("default_voice_mode", userSettingsBean.getDefaultVoiceMode()));
                } else
                    jsonArray.put(new JSONObject().put("default_voice_mode", userSettingsBean.getDefaultVoiceMode()));
            }
            if (!TextUtils.isEmpty(userSettingsBean.getStoreLocation())) {
                boolean found = false;
                CustomSettings customSettings = new CustomSettings();
                customSettings.setStorage_location(userSettingsBean.getStoreLocation());
                customSettingsBeans.add(customSettings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("storage_location")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("storage_location", userSettingsBean.getStoreLocation()));
                } else
                    jsonArray.put(new JSONObject().put("storage_location", userSettingsBean.getStoreLocation()));
            }

            // Boolean settings are always written, so a false in the bean overwrites a stored
            // true.
            if (userSettingsBean.isShowFBFriend()) {
                boolean found = false;
                CustomSettings customSettings = new CustomSettings();
                customSettings.setShow_fb_frnd(true);
                customSettingsBeans.add(customSettings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("show_fb_frnd")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("show_fb_frnd", true));
                } else
                    jsonArray.put(new JSONObject().put("show_fb_frnd", true));
            } else {
                CustomSettings customSettings = new CustomSettings();
                customSettings.setShow_fb_frnd(false);
                customSettingsBeans.add(customSettings);
                boolean found = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("show_fb_frnd")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("show_fb_frnd", false));
                } else
                    jsonArray.put(new JSONObject().put("show_fb_frnd", false));
            }
            if (userSettingsBean.isShowTWFriend()) {
                boolean found = false;
                CustomSettings customSettings = new CustomSettings();
                customSettings.setShow_tw_frnd(true);
                customSettingsBeans.add(customSettings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("show_tw_frnd")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("show_tw_frnd", true));
                } else
                    jsonArray.put(new JSONObject().put("show_tw_frnd", true));
            } else {
                CustomSettings customSettings = new CustomSettings();
                customSettings.setShow_tw_frnd(false);
                customSettingsBeans.add(customSettings);
                boolean found = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("show_tw_frnd")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("show_tw_frnd", false));
                } else
                    jsonArray.put(new JSONObject().put("show_tw_frnd", false));
            }
            if (userSettingsBean.isVb_enable()) {
                boolean found = false;
                CustomSettings customSettings = new CustomSettings();
                customSettings.setVb_enable(true);
                customSettingsBeans.add(customSettings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("vb_enable")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("vb_enable", true));
                } else
                    jsonArray.put(new JSONObject().put("vb_enable", true));
            } else {
                CustomSettings customSettings = new CustomSettings();
                customSettings.setVb_enable(false);
                customSettingsBeans.add(customSettings);
                boolean found = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("vb_enable")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("vb_enable", false));
                } else
                    jsonArray.put(new JSONObject().put("vb_enable", false));
            }
            if (userSettingsBean.isShare_location()) {
                boolean found = false;
                CustomSettings customSettings = new CustomSettings();
                customSettings.setShare_location(true);
                customSettingsBeans.add(customSettings);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("share_location")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("share_location", true));
                } else
                    jsonArray.put(new JSONObject().put("share_location", true));
            } else {
                CustomSettings customSettings = new CustomSettings();
                customSettings.setShare_location(false);
                customSettingsBeans.add(customSettings);
                boolean found = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("share_location")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                if (found) {
                    jsonArray.put(position, new JSONObject().put("share_location", false));
                } else
                    jsonArray.put(new JSONObject().put("share_location", false));
            }
            // The carrier value must be a JSON object string. A parse failure here aborts the
            // whole merge and returns null.
            if (!TextUtils.isEmpty(userSettingsBean.getCarrier())) {
                boolean found = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("carrier")) {
                        found = true;
                        position = i;
                        break;
                    }
                }
                String carrierString = userSettingsBean.getCarrier();
                // Two copies are made so keys can be removed from carrierFinal while iterating the
                // keys of carrier. Removing entries from the object being iterated would break the
                // iteration.
                carrier = new JSONObject(carrierString);
                JSONObject carrierFinal = new JSONObject(carrierString);
                try {
                    // drop carrier entries whose value is empty once braces are stripped
                    Iterator<String> iterator = carrier.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // getString returns nested values as their JSON text. A value of "{}" or "
                        // { } " therefore strips to empty and is removed. For example,
                        // {"a":"{}","b":"x"} becomes {"b":"x"}.
                        String val = carrier.getString(key);
                        if (val!=null) {
                            val = val.trim();
                            val = val.replaceAll("\\{", "");
                            val = val.replaceAll("\\}", "");
                        }
                        if(TextUtils.isEmpty(val)){
                            carrierFinal.remove(key);
                        }
                    }
                    // This is reached only if every key was checked. If an exception stops the
                    // loop early, carrierString keeps the unfiltered input.
                    carrierString = carrierFinal.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (found) {
                    // The carrier is stored as a string value, not as a nested JSON object.
                    jsonArray.put(position, new JSONObject().put("carrier", carrierString));
                } else
                    jsonArray.put(new JSONObject().put("carrier", carrierString));
                CustomSettings customSettings = new CustomSettings();
                customSettings.setCarrier(carrierString);
                customSettingsBeans.add(customSettings);
            }

            // The saved string and the returned string are the same serialization.
            Engine.getInstance().getConfigurationReader().setUserSettings(jsonArray.toString());
            return jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts using the display density. For example, 16 dp at density 2.0 gives 32 px.
     */
    public static float dpToPx(Context context, float dp) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Only CoordinatorLayout, LinearLayout and RelativeLayout containers get the transition. Other
     * container types and a null container are left unchanged.
     */
    public static void enableLayoutAnimation(ViewGroup container, boolean includeInner) {
        if (container == null) {
            return;
        }

        if (container instanceof CoordinatorLayout || container instanceof LinearLayout || container instanceof RelativeLayout) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                LayoutTransition layoutTransition = new LayoutTransition();
                // The target is null because LayoutTransition sets each animator's target to the
                // child being added or removed.
                final Animator customDisappearingAnimation = ObjectAnimator.ofPropertyValuesHolder((Object) null,
                        PropertyValuesHolder.ofFloat("scaleX", 1.f, 0.f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.f, 0.f)
                );
                customDisappearingAnimation.setDuration(animationDuration);
                customDisappearingAnimation.setInterpolator(new OvershootInterpolator());
                final Animator customAppearingAnimation = ObjectAnimator.ofPropertyValuesHolder((Object) null,
                        PropertyValuesHolder.ofFloat("scaleX", 0.f, 1.f),
                        PropertyValuesHolder.ofFloat("scaleY", 0.f, 1.f)
                );
                customAppearingAnimation.setDuration(animationDuration);
                // The start delay equals the duration, so an appearing child starts growing only
                // after a disappearing one has finished shrinking.
                customAppearingAnimation.setStartDelay(animationDuration);
                customAppearingAnimation.setInterpolator(new OvershootInterpolator());
                // CHANGING is disabled by default in LayoutTransition, so it must be enabled for
                // siblings to animate when a child's layout changes.
                layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
                layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, customDisappearingAnimation);
                layoutTransition.setAnimator(LayoutTransition.APPEARING, customAppearingAnimation);
                // Delay before any of the animations will start
                layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);
                layoutTransition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
                layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
                layoutTransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
                // The change durations are copied from the custom animators so the siblings move
                // in step with the scale animations.
                layoutTransition.setDuration(LayoutTransition.DISAPPEARING, customDisappearingAnimation.getDuration());
                layoutTransition.setDuration(LayoutTransition.APPEARING, customAppearingAnimation.getDuration());
                layoutTransition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, customDisappearingAnimation.getDuration());
                layoutTransition.setDuration(LayoutTransition.CHANGE_APPEARING, customAppearingAnimation.getDuration());
                if (includeInner) {
                    // The same LayoutTransition instance is shared by every nested ViewGroup,
                    // whatever its type.
                    setLayoutTransitionRecursive(container, layoutTransition);
                } else {
                    container.setLayoutTransition(layoutTransition);
                }
            }
        }
    }

    /**
     * Views that are not ViewGroups are skipped. The recursion reaches every descendant ViewGroup.
     */
    private static void setLayoutTransitionRecursive(@Nullable final View view, final LayoutTransition layoutTransition) {
        if (view == null) {
            return;
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = ((ViewGroup) view);
            viewGroup.setLayoutTransition(layoutTransition);
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                setLayoutTransitionRecursive(viewGroup.getChildAt(i), layoutTransition);
            }
        }
    }

    public static void startActivityWithTransition(@Nullable final Activity activity,
                                                   @Nullable final Intent intent,
                                                   @Nullable final Pair<View, String>[] sharedViews,
                                                   final boolean finish) {
        if (activity == null || intent == null) {
            return;
        }

        // The shared-element transition is used only on Lollipop and above, and only when
        // sharedViews is given. Otherwise this is a plain start.
        if (isLollipopOrAbove() && sharedViews != null) {
            activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedViews).toBundle());
            // finish runs after startActivity, so the new activity has already been requested
            // before this one closes.
            if (finish) {
                activity.finish();
            }
        } else {
            activity.startActivity(intent);
            if (finish) {
                activity.finish();
            }
        }
    }

    public static void setStatusBarColor(Activity activityContext, int colorID) {
        if (activityContext == null) {
            return;
        }

        // Below Lollipop the status bar color cannot be set, so the call is a no-op.
        if (isLollipopOrAbove()) {
            Window window = activityContext.getWindow();
            window.setStatusBarColor(darkenColor(colorID));
        }
    }

    public static void hideKeyboard(@Nullable final Activity activity) {
        if (activity == null) {
            return;
        }

        // The window token comes from the focused view. If nothing has focus, the keyboard is left
        // as it is.
        final View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With HIDE_NOT_ALWAYS, a keyboard that was shown with SHOW_FORCED stays visible.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showKeyboard(@Nullable final Activity activity, @Nullable final EditText editText) {
        if (activity == null || editText == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because the input method shows only for the focused view.
        // SHOW_IMPLICIT lets the system decline the request.
        editText.requestFocus();
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static <T> Request<T> postData(@NonNull final Context context,
                                          final int httpMethod,
                                          @NonNull final String url,
                                          final String params,
                                          @NonNull final Response.Listener<String> responseListener,
                                          @NonNull final Response.ErrorListener errorListener) {
        // Uses a fixed 15000 ms timeout and no tag.
        return postDataWithTimeout(context, httpMethod, url, params, 15000, null, responseListener, errorListener);
    }

    /**
     * Sends params URL-encoded as the form field "data". params must be non-null, because only
     * UnsupportedEncodingException is caught. The request is queued before it is returned, so the
     * caller can use it to cancel.
     */
    public static <T> Request<T> postDataWithTimeout(@NonNull final Context context,
                                                     final int httpMethod,
                                                     @NonNull final String url,
                                                     final String params,
                                                     final int timeout,
                                                     final String tag,
                                                     @NonNull final Response.Listener<String> responseListener,
                                                     @NonNull final Response.ErrorListener errorListener) {
        try {
            // UTF-8 is always supported, so the null return below is not reached through this
            // encode.
            String urlString = "data=" + URLEncoder.encode(params, "UTF-8");
            Request request = new CompressibleStringRequest(httpMethod, url, urlString, responseListener, errorListener) {
                @Override
                public String getCustomValue() {
                    return null;
                }
            };
            request.setShouldCache(false);
            // This allows one retry with a backoff multiplier of 2.0. Volley adds timeout × 2 to
            // the timeout, so a 15000 ms first attempt retries with 45000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 2.0F));
            SecureRequestQueue.getInstance(context).addRequestWithTag(request, tag);
            Log.v("tag", "----------voley response co " + request);
            return request;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uploads the files as multipart parts, with params as the URL-encoded "data" field. Unlike
     * postDataWithTimeout, the request is queued without a tag.
     */
    public static <T> Request<T> uploadFiles(@NonNull final Context context,
                                             final int httpMethod,
                                             @NonNull final String url,
                                             final String params,
                                             final boolean isLinkTree,
                                             @NonNull final Response.Listener<NetworkResponse> responseListener,
                                             @NonNull final Response.ErrorListener errorListener,
                                             final String... filePaths) {

        final Request request = new MultipartRequest(httpMethod, url, responseListener, errorListener) {
            @NonNull
            @Override
            public Map<String, String> getParams() {
                return new HashMap<String, String>() {
                    {

                        try {
                            // An empty or null params sends no "data" field at all.
                            if (!TextUtils.isEmpty(params)) {
                                put("data", URLEncoder.encode(params, "UTF-8"));
                            }
                        } catch (IOException | NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                };
            }

            @Override
            protected Map<String, FilePart> getFileParts() {
                Map<String, FilePart> filesMap = new HashMap<>();

                if (filePaths != null && filePaths.length > 0) {
                    for (String filePath : filePaths) {
                        if (TextUtils.isEmpty(filePath)) {
                            continue;
                        }
                        // Paths with no separator, or with the separator only at index 0 (such as
                        // "/a.jpg"), are skipped.
                        int pos = filePath.lastIndexOf(File.separator);
                        if (pos > 0) {
                            String fileName = filePath.substring(pos + 1, filePath.length());
                            try {
                                String mimeType = Common.getMimeType(filePath);
                                if (Common.isImageMimeType(mimeType)) {
                                    // The prefix is added only once. For example, "dir/photo.jpg"
                                    // becomes "img_photo.jpg", while "dir/img_photo.jpg" keeps its
                                    // name.
                                    if (!fileName.startsWith("img_")) {
                                        fileName = "img_" + fileName;
                                    }
                                } else if (Common.isAudioMimeType(mimeType) && !isLinkTree) {
                                    if (!fileName.startsWith("aud_")) {
                                        fileName = "aud_" + fileName;
                                    }
                                }
                                // Parts are keyed by file name, so two paths with the same final
                                // name keep only the later file. A file that fails to read is
                                // skipped silently, and the upload goes ahead without it.
                                filesMap.put(fileName, new FilePart(fileName, Common.readFileBytes(filePath), mimeType));
                            } catch (IOException | NullPointerException e) {
                            }
                        }
                    }
                }
                return filesMap;
            }
        };
        request.setShouldCache(false);
        // This allows one retry with a multiplier of 1.0. The 30000 ms first attempt retries with
        // 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        Log.v("tag", "----------voley response co2");
        SecureRequestQueue.getInstance(context).addRequest(request);


        return request;
    }

    /**
     * Only a TimeoutError gives -1001. Every other error, including null, gives -1003.
     */
    public static int getErrorCode(VolleyError error) {


        int errorCode = -1003;

        if ((error instanceof TimeoutError)) {
            errorCode = -1001;

        }


        return errorCode;

    }

    /**
     * position 1 to 4 places the drawable at left, top, right or bottom. Any other value clears
     * all four. The call always replaces every drawable already set.
     */
    public static void setTextViewDrawable(@Nullable final TextView textView,
                                           final int position,
                                           @DrawableRes final int drawableRes) {
        if (textView == null) {
            return;
        }

        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        switch (position) {
            case 1:
                left = drawableRes;
                break;
            case 2:
                top = drawableRes;
                break;
            case 3:
                right = drawableRes;
                break;
            case 4:
                bottom = drawableRes;
                break;
        }

        // From API 17 the relative variant is used, so positions 1 and 3 mean start and end, and
        // they swap sides in right-to-left layouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    /**
     * Same position rules as setTextViewDrawable, applied to a Button.
     */
    public static void setButtonDrawable(@Nullable final Button button,
                                         final int position,
                                         @DrawableRes final int drawableRes) {
        if (button == null) {
            return;
        }

        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        switch (position) {
            case 1:
                left = drawableRes;
                break;
            case 2:
                top = drawableRes;
                break;
            case 3:
                right = drawableRes;
                break;
            case 4:
                bottom = drawableRes;
                break;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(left, top, right, bottom);
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    /**
     * layoutParams must be MarginLayoutParams, or the cast throws ClassCastException. The margin
     * is in dp and is truncated toward zero. For example, 10.5 dp at density 1.5 gives 15.75,
     * which becomes 15 px. Only the params object is changed; no layout pass is requested here.
     */
    public static void setTopMargin(@Nullable final Context context,
                                    @Nullable final ViewGroup.LayoutParams layoutParams,
                                    final float margin) {
        if (context == null || layoutParams == null) {
            return;
        }

        ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) dpToPx(context, margin);
    }

    /**
     * Same cast and dp rules as setTopMargin. All four margins are overwritten.
     */
    public static void setMargins(@Nullable final Context context,
                                  @Nullable final ViewGroup.LayoutParams layoutParams,
                                  final float left,
                                  final float top,
                                  final float right,
                                  final float bottom) {
        if (context == null || layoutParams == null) {
            return;
        }

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        marginLayoutParams.leftMargin = (int) dpToPx(context, left);
        marginLayoutParams.topMargin = (int) dpToPx(context, top);
        marginLayoutParams.rightMargin = (int) dpToPx(context, right);
        marginLayoutParams.bottomMargin = (int) dpToPx(context, bottom);
    }

    /**
     * Colors, and optionally makes clickable, the last occurrence of linkValue. Returns null if
     * context is null or either string is empty.
     */
    @Nullable
    public static SpannableString createLinkSpan(@Nullable final Context context,
                                                 @Nullable final String wholeValue,
                                                 @Nullable final String linkValue,
                                                 @ColorRes final int linkColorResId,
                                                 @Nullable final View.OnClickListener clickListener) {
        if (context == null || TextUtils.isEmpty(wholeValue) || TextUtils.isEmpty(linkValue)) {
            return null;
        }

        SpannableString spannableString = new SpannableString(wholeValue);
        try {
            // If linkValue is absent, start is -1. setSpan then throws, and the exception is
            // swallowed, so the plain string is returned without color.
            int start = wholeValue.lastIndexOf(linkValue);
            int end = start + linkValue.length();
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, linkColorResId)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (clickListener != null) {
                final LinkSpan clickableSpan = new LinkSpan(wholeValue, clickListener);
                spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception ignored) {
        }
        return spannableString;
    }
    public static boolean showToast;
    public static String instaId;

    public static SpannableString createClickableText(final Context context, final String text, final int colorId, final StringCallback callback) {
        if (context == null || TextUtils.isEmpty(text))
            return null;

        final SpannableString spannableString = new SpannableString(text);
        try {
            Matcher linkMatcher = linkPattern.matcher(text);
            while (linkMatcher.find()) {
                final int startIndex = linkMatcher.start(1);
                final int endIndex = linkMatcher.end();
                final String linkText = text.substring(startIndex, endIndex);

                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorId)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new LinkSpan(text, (callback == null) ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null)
                            callback.onResult(linkText);
                    }
                }), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return spannableString;
    }

    public static PhoneNumberItem.PhoneNumberItemBuilder parsePhoneNumberItem(final Context context, final JSONObject item) {
        if (context == null || item == null)
            return null;

        try {
            final String phoneNumber = item.getString("contact_id");
            final String countryCode = item.getString("country_code");
            final boolean isVirtual = item.has("is_virtual") ? item.getBoolean("is_virtual") : false;

            if (com.welravo.instavoice.appcore.Engine.DEBUG)
                WelravoApp.getAppCore().d("Common -> parsePhoneNumberItem() contact_id " + phoneNumber + " country_code " + countryCode + " isVirtual " + isVirtual);

            final CarrierResp carrierResp = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(phoneNumber);
            String networkName = ((carrierResp != null) ?
                    carrierResp.getNetwork_name() :
                    WelravoApp.getAppContext().getString(R.string.unknown_carrier));
            String formattedNumber = Common.normalizePhoneNumber(context, phoneNumber, phoneNumber);
            String internationalNumber = Common.formatE164(context, phoneNumber);
            String subTitle = Common.getTitleName(internationalNumber);

            String carrier = null;
            if (carrierResp != null) {
                carrier = !TextUtils.isEmpty(carrierResp.getCarrier_name()) ? carrierResp.getCarrier_name() : carrierResp.getNetwork_name();
            }

            final CountryBean countryBean = CountryRepository.getCountryByCode(countryCode);
            final boolean[] vmSupport = getCountryVoicemailFlags(phoneNumber);
            if (com.welravo.instavoice.appcore.Engine.DEBUG)
                WelravoApp.getAppCore().d("Common -> parsePhoneNumberItem() vmSupport[0] " + vmSupport[0] + " vmSupport[1] " + vmSupport[1]);

            if (isVirtual) {
                networkName = internationalNumber.startsWith("252") ?
                        context.getString(R.string.reach_me_somtel_num) :
                        context.getString(R.string.reach_me_num_small);
            }
            else if (vmSupport[1] && TextUtils.isEmpty(networkName)) {
                networkName = getVoicemailStatus(context, internationalNumber) == 0 ? context.getString(R.string.carrier_not_supported) :
                        context.getString(R.string.carrier_not_selected_msg);
            }

            String ussdCodeStr = carrierResp != null ? carrierResp.getUssd_string() : null;
            if (com.welravo.instavoice.appcore.Engine.DEBUG)
                WelravoApp.getAppCore().d("Common -> parsePhoneNumberItem() ussd from CarrierResp " + ussdCodeStr);

            String activationInfo = getJsonValue(ussdCodeStr, "add_acti_info");
            boolean pinned = false;
            if (!TextUtils.isEmpty(ussdCodeStr)) {
                JSONObject object = new JSONObject(ussdCodeStr);
                pinned = getBooleanOrDefault(object, "is_hlr_callfwd_enabled");
            }

            String carrierActiveSuppStr = com.welravo.instavoice.appcore.Engine.getInstance().getConfigurationReader().getCarrierActiveSupportJson();
            boolean multiUser = !TextUtils.isEmpty(carrierActiveSuppStr) ? getBooleanOrDefault(new JSONObject(carrierActiveSuppStr), phoneNumber) : false;
            if (com.welravo.instavoice.appcore.Engine.DEBUG)
                WelravoApp.getAppCore().d("Common -> parsePhoneNumberItem() isHlrSupported from ussd " + pinned);

            final PhoneNumberItem.PhoneNumberItemBuilder builder = new PhoneNumberItem.PhoneNumberItemBuilder();
            builder.setCountryCode(countryBean.getCountryCode());
            builder.setNetworkName(countryBean.getCountryName());
            builder.setPhoneNumber(formattedNumber);
            builder.setVirtual(isVirtual);
            builder.setCountryName(networkName);
            builder.setSubtitle(subTitle);
            builder.setFlag(Common.getIntValueForKey(countryCode));

            builder.setLabel(activationInfo);
            builder.setPinned(pinned);
            builder.setVerifyCode(carrier);
            builder.setAutoRenew(multiUser);

            PhoneSettingsCache.getInstance().reload();
            final LineSettings settings = PhoneSettingsCache.getInstance().getSettings(phoneNumber);
            if (com.welravo.instavoice.appcore.Engine.DEBUG)
                WelravoApp.getAppCore().d("Common -> parsePhoneNumberItem() carrierActiveSupport " + settings);

            if (settings != null) {
                if (com.welravo.instavoice.appcore.Engine.DEBUG)
                    WelravoApp.getAppCore().d("Common -> parsePhoneNumberItem() carrierActiveSupport HLR enabled :" + settings.isHlrCallForwardEnabled());
                builder.setLinked(settings.isRoamingVoicemail());
                builder.setInternational(settings.isVoicemailActive());
                builder.setCarrier(settings.getTwitterHandle());
                builder.setBlocked(settings.isBundleIntl());
                builder.setUnread(settings.isBundleHome());
                builder.setVoicemail(settings.isBundleVoicemail());
                builder.setShared(settings.isVoicemail());
                builder.setRoaming(settings.isIntlFlag());
                builder.setTrial(settings.getHomeFlag());
                builder.setPinned(!pinned ? settings.isHlrCallForwardEnabled() : pinned);
            }

            return builder;
        }
        catch (JSONException | NullPointerException e) {
            if (com.welravo.instavoice.appcore.Engine.DEBUG)
                WelravoApp.getAppCore().d("Common -> parsePhoneNumberItem() Exception " + e + " Message : " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    public static PhoneNumberItem getPrimaryPhoneItem(final Context context) {
        final String jsonStr = Engine.getInstance().getConfigurationReader().getUserNumbersJson();
        if (com.welravo.instavoice.appcore.Engine.DEBUG)
            Log.e("Utility/Common", "Common -> getPrimaryPhoneItem() jsonStr " + jsonStr);

        try {
            if (TextUtils.isEmpty(jsonStr))
                return createPrimaryPhoneItem2(context);

            JSONArray numbers = new JSONArray(jsonStr);
            if (numbers.length() <= 0)
                return createPrimaryPhoneItem2(context);

            for (int i = 0; i < numbers.length(); i++) {
                JSONObject jsonObject = numbers.getJSONObject(i);
                if (jsonObject.getBoolean("is_primary")) {
                    final PhoneNumberItem.PhoneNumberItemBuilder primaryBuilder = parsePhoneNumberItem(context, jsonObject);
                    primaryBuilder.setPrimary(true);
                    PhoneNumberItem primaryItem = primaryBuilder.build();
                    BundlePack bundlePack = CarrierDataManager.getBundlePackByMsisdn(primaryItem.getFormattedNumber());
                    primaryItem.setActivatedFlag(bundlePack != null);
                    primaryItem.setBundlePack(bundlePack);
                    return primaryItem;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean getBooleanOrDefault(JSONObject object, String jsonKey) {
        if (object == null || TextUtils.isEmpty(jsonKey))
            return false;

        try {
            return object.has(jsonKey) ? object.getBoolean(jsonKey) : false;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static long getLongFromJson(String json, String jsonKey) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(jsonKey))
            return 0;

        try {
            JSONObject object = new JSONObject(json);
            if (!TextUtils.isEmpty(jsonKey))
                return object.has(jsonKey) ? object.getLong(jsonKey) : 0;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static void bindPhoneNumbers(SQLiteStatement phoneStmt, HashMap<Long, String> phoneNumbers, String code) {
        for (Map.Entry<Long, String> entry : phoneNumbers.entrySet()) {
            String phoneNumber = entry.getValue();
            if (TextUtils.isEmpty(phoneNumber))
                continue;

            String formattedNumber = null;
            if (!TextUtils.isEmpty(code)) {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                try {
                    Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumber, code);
                    phoneNumber = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
                    formattedNumber = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                }
                catch (NumberParseException | NullPointerException e) {
                    e.printStackTrace();
                }
            }

            try {
                final String formattedPhoneNumber = phoneNumber.replaceAll("", "");
                phoneStmt.bindString(1, formattedPhoneNumber);
                phoneStmt.bindString(2, TextUtils.isEmpty(formattedNumber) ? Common.addPlusPrefix(phoneNumber) : formattedNumber);
                phoneStmt.bindLong(3, entry.getKey());
                phoneStmt.execute();
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public static void fetchCurrentLocationDetails(Context context, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        fetchCurrentLocationDetails(context, listener, errorListener, true);
    }

    public static void fetchCurrentLocationDetails(Context context, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                                                   boolean onBoardCheckRequired) {
        if (com.welravo.instavoice.appcore.Engine.DEBUG)
            WelravoApp.getAppCore().d("Common -> fetchCurrentLocationDetails() onBoardCheckRequired : " + onBoardCheckRequired);
        if (onBoardCheckRequired) {
            if (com.welravo.instavoice.appcore.Engine.getInstance().getConfigurationReader().getAppState() == 102)
                ReachMeCommonUtils.sendPostRequest(context, 0, "", null, listener, errorListener);
        }
        else
            ReachMeCommonUtils.sendPostRequest(context, 0, "", null, listener, errorListener);
    }

    public static void applyBundlePack(PhoneNumberItem primaryItem, PhoneNumberItem.PhoneNumberItemBuilder builder) {
        BundlePack bundlePack = primaryItem != null ? CarrierDataManager.getBundlePackByMsisdn(primaryItem.getFormattedNumber()) : null;
        if (builder != null)
            builder.setReserved(bundlePack != null);
        if (primaryItem != null) {
            primaryItem.setActivatedFlag(bundlePack != null);
            primaryItem.setBundlePack(bundlePack);
        }
    }

    public static String copyFileToDownload(Context context, String path, String fileName) {
        if (path.contains(".wav")) {
            fileName = path.substring(path.lastIndexOf('/') + 1);
            Log.e("Common", "copyFileToDownload : " + fileName);
        }

        File file = getAppStorageDir(context);

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        File destination = null;
        try {
            if (TextUtils.isEmpty(fileName)) {
                fileName = (random.nextInt(8999) + 1000) + ".jpg";
            }

            createDirectoryIfMissing(file);
            File source = new File(path);
            destination = new File(file, fileName);
            if (destination.exists())
                return destination.getPath();

            inChannel = new FileInputStream(source).getChannel();
            outChannel = new FileOutputStream(destination).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (null != inChannel) {
                    inChannel.close();
                }
                if (null != outChannel) {
                    outChannel.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return (null != destination) ? destination.getPath() : null;
    }

    public static boolean createDirectoryIfMissing(final File dir) {
        final boolean[] bool = {false};
        if (!dir.exists())
            bool[0] = dir.mkdirs();
        return bool[0];
    }

    private static class PermissionRowAdapter extends RecyclerView.Adapter<PermissionRowAdapter.PermissionViewHolder> {

        List<String> permissions = null;

        public PermissionRowAdapter(List<String> list) {
            permissions = list;
        }

        @Override
        public void onBindViewHolder(PermissionViewHolder holder, int position) {
            holder.titleView.setText(permissions.get(position));
            holder.iconView.setImageResource(getPermissionIcon(permissions.get(position)));
        }

        @Override
        public int getItemCount() {
            return permissions.size();
        }

        @Override
        public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.runtime_permission_dialog_row, parent, false);

            return new PermissionViewHolder(view);
        }

        private int getPermissionIcon(String permissionType) {
            if (permissionType.equalsIgnoreCase(PermissionUtil.storageLabel))
                return R.drawable.ic_folder_black_24dp;
            else if (permissionType.equalsIgnoreCase(PermissionUtil.contactsLabel))
                return R.drawable.ic_contacts_black_24dp;
            else if (permissionType.equalsIgnoreCase(PermissionUtil.telephoneLabel))
                return R.drawable.ic_call_black_24dp;
            else if (permissionType.equalsIgnoreCase(PermissionUtil.locationLabel))
                return R.drawable.ic_location_on_black_24dp;
            else if (permissionType.equalsIgnoreCase(PermissionUtil.smsLabel))
                return R.drawable.ic_sms_black_24dp;
            else if (permissionType.equalsIgnoreCase(PermissionUtil.microphoneLabel))
                return R.drawable.ic_mic_black_24dp;
            else if (permissionType.equalsIgnoreCase(PermissionUtil.cameraLabel))
                return R.drawable.ic_camera_black_24dp;

            return 0;
        }

        public class PermissionViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView = null;
            public AppCompatImageView iconView = null;

            public PermissionViewHolder(View itemView) {
                super(itemView);

                iconView = itemView.findViewById(R.id.image);
                titleView = itemView.findViewById(R.id.permiso);
            }
        }
    }

    public static boolean isSupported(String formattedNumber) {
        return true;
    }

    public static int normalizeCode(int code, boolean returnAllForOne) {
        switch (code) {
            case 0:
                return 2;
            case 1:
                return 0;
            case 2:
                return 2;
            case 3:
                return 3;
        }

        return 0;
    }

    /**
     * Returns the English name of a zero-based month index, or an empty string for any other value.
     */
    public static String getMonthName(int monthOfYear) {
        String monthName = "";
        switch (monthOfYear) {
            case 0:
                monthName = "January";
                break;
            case 1:
                monthName = "February";
                break;
            case 2:
                monthName = "March";
                break;
            case 3:
                monthName = "April";
                break;
            case 4:
                monthName = "May";
                break;
            case 5:
                monthName = "June";
                break;
            case 6:
                monthName = "July";
                break;
            case 7:
                monthName = "August";
                break;
            case 8:
                monthName = "September";
                break;
            case 9:
                monthName = "October";
                break;
            case 10:
                monthName = "November";
                break;
            case 11:
                monthName = "December";
                break;
        }

        return monthName;
    }

    public static String getValidationSmsText(int code) {
        return "This is InstaVoice quick validation SMS. 4 digit code will be sent in a different SMS which can be used if required.";
    }

    /**
     * Request code for the country picker started from the sign-up screen. It differs from the
     * picture requests 1, 2 and 3 that the same screen handles.
     */
    public static final int SELECT_COUNTRY_REQUEST_CODE = 4;
    public static ContactStore contactStore;
    public static boolean isNewUser;
    public static boolean isFirstLaunch;
    public static boolean openContactsFirst;
    public static int onboardingStep;

    /**
     * Gives every TextView in the layout the sans-serif face; nested layouts are included only
     * when includeInner is set.
     */
    public static void applyFont(ViewGroup layout, boolean includeInner) {
        if (layout == null) {
            return;
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                Typeface current = textView.getTypeface();
                textView.setTypeface(Typeface.create(Typeface.SANS_SERIF, current != null ? current.getStyle() : Typeface.NORMAL));
            } else if (includeInner && child instanceof ViewGroup) {
                applyFont((ViewGroup) child, true);
            }
        }
    }

    /**
     * Switches the app's resources to the given language code, such as "fr". An empty code keeps
     * the current locale.
     */
    public static void applyLanguage(Context context, String language) {
        if (context == null || TextUtils.isEmpty(language)) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        android.content.res.Configuration config = new android.content.res.Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * While blocked, touches that no child takes are consumed by the layout itself, so they do
     * not reach the views behind it.
     */
    public static void blockTouches(View layout, boolean block) {
        if (layout == null) {
            return;
        }
        layout.setOnTouchListener(block ? new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        } : null);
    }

    /**
     * Deletes everything the app stored in its data directory (databases, preferences, files and
     * caches). The native library folder is kept.
     */
    public static void clearAppData(Context context) {
        File dataDir = new File(context.getApplicationInfo().dataDir);
        String[] children = dataDir.list();
        if (children == null) {
            return;
        }
        for (String child : children) {
            if (!"lib".equals(child)) {
                deleteRecursively(new File(dataDir, child));
            }
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Keeps only the digits and drops leading zeros, so "0 415-555 0100" gives "4155550100".
     */
    public static String cleanPhoneNumber(String number) {
        if (number == null) {
            return null;
        }
        return trimLeadingZeros(number.replaceAll("\\D+", ""));
    }

    /**
     * Keeps only the digits and removes a leading ISD code, so "+44 7700 900123" with ISD "44"
     * gives "7700900123".
     */
    public static String removeCountryCode(String number, String isdCode) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("\\D+", "");
        if (!TextUtils.isEmpty(isdCode) && digits.startsWith(isdCode)) {
            digits = digits.substring(isdCode.length());
        }
        return digits;
    }

    public static void saveIsdCode(String isdCode) {
        Engine.getInstance().getConfigurationReader().setStoredIsdCode(isdCode);
    }

    /**
     * The number in international format where it can be formatted, else fallback with a plus.
     */
    public static String normalizePhoneNumber(Context context, String number, String fallback) {
        return getInternationalFormatNumberIfPossible(context, number, fallback, false);
    }

    public static String normalizePhoneNumber(String number) {
        return normalizePhoneNumber(WelravoApp.getAppContext(), number, number);
    }

    public static String normalizePhoneNumber(Context context, String number) {
        return normalizePhoneNumber(context, number, number);
    }

    /**
     * True when libphonenumber types the number as mobile, or as fixed line or mobile.
     */
    public static boolean isMobileNumber(String number) {
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            PhoneNumberUtil.PhoneNumberType type = util.getNumberType(util.parse(addPlusPrefix(number), ""));
            return type == PhoneNumberUtil.PhoneNumberType.MOBILE || type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE;
        } catch (NumberParseException e) {
            return false;
        }
    }

    public static boolean isLandlineNumber(Context context, String number) {
        Phonenumber.PhoneNumber phoneNumber = getCanonicalPhoneNumber(context, number, true);
        return phoneNumber != null && PhoneNumberUtil.getInstance().getNumberType(phoneNumber) == PhoneNumberUtil.PhoneNumberType.FIXED_LINE;
    }

    /**
     * callDate is one entry of a missed-call date list, a time in milliseconds as text; an entry
     * that is not a number shows the message's own date.
     */
    public static String formatMissedCallTime(String callDate, long messageDate) {
        long date = messageDate;
        try {
            date = Long.parseLong(callDate);
        } catch (NumberFormatException e) {
            // keeps messageDate
        }
        return formatMessageDate(date);
    }

    public static String formatPasswordMode(String passwordMode) {
        return passwordMode != null ? passwordMode : "";
    }

    /**
     * Takes the user part of a SIP address, so "sip:+14155550100@host;transport=tcp" gives the
     * formatted "+1 415-555-0100".
     */
    public static String getNumberFromUri(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return uri;
        }
        int start = uri.indexOf(':') + 1;
        int end = uri.indexOf('@');
        String number = end > start ? uri.substring(start, end) : uri;
        return normalizePhoneNumber(context, number, number);
    }

    /**
     * The colour resource that the carrier theme of this colour uses as colorPrimary; themes
     * without one give PrimaryColor.
     */
    public static int getThemeColorResId(String themeColor) {
        Context themed = new ContextThemeWrapper(WelravoApp.getAppContext(), R.style.IVTheme);
        applyThemeByColor(themed, themeColor);
        TypedValue value = new TypedValue();
        if (themed.getTheme().resolveAttribute(R.attr.colorPrimary, value, true) && value.resourceId != 0) {
            return value.resourceId;
        }
        return R.color.PrimaryColor;
    }

    /**
     * Proximity is ignored while audio goes to a wired or Bluetooth headset.
     */
    public static boolean isProximityIgnored(Context context) {
        return isWiredHeadsetConnected(context) || isBluetoothHeadsetConnected(context);
    }

    public static boolean isActivityUnavailable(Activity activity) {
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
    }

    /**
     * True when the app's foreground task holds a single activity.
     */
    public static boolean isLastActivity() {
        ActivityManager manager = (ActivityManager) WelravoApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).numActivities == 1;
    }

    /**
     * True when the address is one of the Google accounts on the device.
     */
    public static boolean isDeviceAccountEmail(String email) {
        ArrayList<String> accounts = getGoogleAccounts(WelravoApp.getAppContext());
        return !TextUtils.isEmpty(email) && accounts != null && accounts.contains(email);
    }

    /**
     * Sends the queued Mixpanel events now.
     */
    public static void flushEvents() {
        MixpanelHelper.getMixpanel().flush();
    }

    public static void setAppName(String appName, Context context) {
        JSONObject props = new JSONObject();
        try {
            props.put("App Name", appName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invokeMixPanelUserSuperProperties("App Name", props, context);
    }

    /**
     * Version 47 added the bundle tables; the next sync starts from the beginning so they are
     * filled.
     */
    public static void migrateForDbVersion47() {
        SyncStatus.setLastSyncTime(0L);
        SyncStatus.setSyncCompleted(false);
    }

    /**
     * The voicemail tiles were just read, so they are no longer marked for a reload.
     */
    public static void updateTileState() {
        ChatTilesDataManager.getInstance().voiceMailDirty = false;
    }

    /**
     * After a sign-in with profiles and a password, the VoIP settings are fetched again for the
     * signed-in account.
     */
    public static void updateVoiceMailProfiles(Collection<?> profiles, String password, Context context) {
        if (profiles != null && !profiles.isEmpty() && !TextUtils.isEmpty(password)) {
            VoipFcmManager.initialize(context);
        }
    }
}
