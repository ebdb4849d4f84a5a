/*
 * Static helpers for the ReachMe calling feature, held in one class that is never instantiated.
 * Server replies are read as JSON through getters that return null on failure, and requests go out
 * as a form-encoded Volley POST on the secure request queue. Carrier roaming and voicemail flags
 * are written both to PhoneSettingsCache and to the carrier-settings JSON held by the engine's
 * configuration reader, and some paths also save them through the settings model. USSD codes go
 * through TelephonyManager, and the static ussdResult field is shared by both request methods and
 * their callbacks. The rest builds per-call quality reports on external storage, themed dialogs,
 * and the notifications that keep VoipService in the foreground.
 */
package com.welravo.reachme.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.CarrierPrefs;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.reachme.VoipCallLog;
import com.welravo.instavoice.service.IvAcssbilityService;
import com.welravo.instavoice.settings.BaseActivationActivity;
import com.welravo.instavoice.settings.SettingsMainActivity;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.reachme.activity.InComingCallActivityV2;
import com.welravo.reachme.receiver.NotificationReceiver;
import com.welravo.reachme.service.VoipService;

import app.request.payload.JsonPayload;
import app.volley.net.BaseJsonRequest;
import app.volley.net.SecureRequestQueue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.Call;
import org.linphone.core.CallStats;
import org.linphone.core.Core;
import org.linphone.core.ProxyConfig;

public class ReachMeCommonUtils {
    public static ArrayList<String> items;
    /**
     * Last USSD outcome, shared by both USSD senders and their callbacks. Each sender resets it to
     * "" before sending; callbacks then set it to "Successfull" or "Failure", or briefly hold the
     * response text.
     */
    static String ussdResult;

    static {
        String[] suffixes = {"", "K", "M", "B", "T"};
        items = new ArrayList<>();
        // Starting from "" means a read before any USSD request sees an empty outcome, never null.
        ussdResult = "";
    }

    /**
     * Callback used by sendUssdRequest. It gets the network's response text on success, and the
     * literal "Failure" when the request fails or cannot be sent.
     */
    public interface UssdResultListener {
        void onUssdResponse(String result);
    }
    /**
     * True only when the status key holds "ok" in any letter case. A missing key makes
     * getStringOrNull return null, and calling equalsIgnoreCase on the constant turns that null
     * into false.
     */
    public static boolean isResponseOk(JSONObject json) {
        String status = ReachMeCommonUtils.getStringOrNull(json, ResponseKeys.statusKey);
        return "ok".equalsIgnoreCase(status);
    }

    /**
     * Wraps JSONObject.getString so that a missing key gives null instead of a JSONException. The
     * object itself must not be null, because that case is not caught.
     */
    public static String getStringOrNull(JSONObject json, String key) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }
    /**
     * Adds "+" when it is missing, so "12345" becomes "+12345". Null, empty and already-prefixed
     * strings come back unchanged.
     */
    private static String addPlusPrefix(String string) {
        if (!TextUtils.isEmpty(string)) {
            if (!string.startsWith("+")) {
                string = "+" + string;
            }
        }
        return string;
    }

    /**
     * Looks up the line by its subscription signature and returns false when the cache has no
     * settings for it.
     */
    public static boolean isCarrierActive(String subscriptionSignature) {
        LineSettings settings = PhoneSettingsCache.getInstance()
                .getSettings(subscriptionSignature);
        if (settings == null)
            return false;
        // Either roaming flag is enough for true. These are the isRoamingIntl and isRoamingHome
        // getters, not the isRoaming…Active getters that the roaming setters below write.
        boolean roamingActive = settings.isRoamingIntl() || settings.isRoamingHome();
        return roamingActive;
    }

    /**
     * Returns the server's error reason when the response has that key. A null response, or one
     * without the key, gets the generic localized error_in_response string.
     */
    public static String getResponseMessage(JSONObject response, Context context) {
        if (response != null && response.has(ResponseKeys.errorReasonKey)) {
            return ReachMeCommonUtils.getStringOrNull(response, ResponseKeys.errorReasonKey);
        } else {
            return context.getString(R.string.error_in_response);
        }
    }

    /**
     * True means the app is still under the system's battery optimization, that is, not on the
     * whitelist.
     */
    public static boolean isBatteryOptimized() {
        String packageName = WelravoApp.getAppContext().getPackageName();
        PowerManager pm = (PowerManager) WelravoApp.getAppContext().getSystemService(Context.POWER_SERVICE);
        // isIgnoringBatteryOptimizations exists only from API 23, so older devices fall through
        // and report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isIgnoringOptimizations = pm.isIgnoringBatteryOptimizations(packageName);
            return !isIgnoringOptimizations;
        }

        return false;
    }

    /**
     * Reports Doze idle mode on API 23 and later and logs each reading. Older devices have no idle
     * mode and get false.
     */
    public static boolean isDeviceIdle() {
        PowerManager pm = (PowerManager) WelravoApp.getAppContext().getSystemService(Context.POWER_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isDeviceIdleMode = pm.isDeviceIdleMode();
            Log.d("Common ", "[DozeReceiver] Idle Mode: " + isDeviceIdleMode);
            return isDeviceIdleMode;
        }

        return false;
    }

    /**
     * Returns the nested object under key. It returns null when obj is null, when the key is
     * absent, or when the value is not a JSON object; in that last case the JSONException is
     * printed, not thrown.
     */
    public static JSONObject getJsonObjectOrNull(JSONObject obj, String key) {
        JSONObject extras = null;
        if (obj != null && obj.has(key)) {
            try {
                extras = obj.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return extras;
    }

    // Returns "name@picturePath" for the given sender
    private static String getNameAndPicPath(String sender_Url) {
        String msg = "";
        // The profile lookup returns a two-slot array: slot 0 holds the display name and slot 1
        // holds a picture file name relative to the message-file folder.
        String names_Pics[] = Engine.getInstance().getProfileUtil().getNameAndPicByNumber(sender_Url);
        if (Engine.loggingEnabled) {
            Log.d("Common", "getNameNPic ----> " + names_Pics[0]
                    + "  " + names_Pics[1]);
        }
        String name = null, pic;
        if (names_Pics[0] != null)
            name = names_Pics[0];
        else
            name = "";

        if (names_Pics[1] != null) {
            pic = names_Pics[1];
        } else pic = null;

        // A bare file name is made into a full path by joining the folder from
        // Common.getMessageFile with the name and a separator.
        if (pic != null) {
            String path = Common.getMessageFile(pic).getPath();
            pic = path + File.separator + pic;

            if (Engine.loggingEnabled)
                Log.d("Common", "Full Pic Path----> " + pic);
        }

        // With no picture, concatenating the null pic writes "null" after the "@". An unknown name
        // gives an empty left side, so the result can be "@null".
        msg = name + "@" + pic;
        return msg;
    }

    /**
     * Holds the most recently built request; each sendPostRequest call replaces it.
     */
    private static BaseJsonRequest pendingRequest;

    /**
     * Builds an uncached request of the given method and queues it on SecureRequestQueue. The body
     * is the payload, serialized and form-encoded. Results reach callback or errorListener;
     * nothing is returned here.
     */
    public static void sendPostRequest(Context context, int requestType, String url, final JsonPayload payload, Response.Listener<JSONObject> callback, Response.ErrorListener errorListener) {
        pendingRequest = new BaseJsonRequest(requestType, url, null, callback, errorListener) {
            @Override
            public byte[] getBody() {
                String data = null;
                try {
                    // The body is a single form field: "data=" followed by the URL-encoded JSON
                    // text. For example, {"a":1} is sent as data=%7B%22a%22%3A1%7D.
                    data = "data=" + URLEncoder.encode(payload.serialize(), "UTF-8");
                    return data.getBytes();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }


            @Override
            public String getCustomValue() {
                return null;
            }
        };
        pendingRequest.setShouldCache(false);
        // Volley waits 20000 ms on the first attempt and makes one retry. With backoff multiplier
        // 1.0 the retry's timeout grows to 20000 + 20000 × 1.0 = 40000 ms.
        pendingRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        SecureRequestQueue.getInstance(context).addRequest(pendingRequest);
    }

    /**
     * Maps a Volley failure type to a localized message. Any other subclass, or a null error,
     * returns null.
     */
    public static String getVolleyErrorMessage(Context context, VolleyError volleyError) {
        String errorMsg = null;
        // In Volley, NoConnectionError is a subclass of NetworkError. It has to be tested before
        // the NetworkError branch, otherwise it would get the generic network message instead of
        // the connection hint.
        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
            errorMsg = context.getString(R.string.string_check_internet_connection);

        } else if (volleyError instanceof AuthFailureError) {
            errorMsg = context.getString(R.string.string_auth_error);

        } else if (volleyError instanceof ServerError) {
            errorMsg = context.getString(R.string.string_server_error);

        } else if (volleyError instanceof NetworkError) {
            errorMsg = context.getString(R.string.string_network_error);
        } else if (volleyError instanceof ParseError) {
            errorMsg = context.getString(R.string.json_parse_exception_server_returns_null);
        }
        return errorMsg;

    }

    /**
     * Shows a dialog that cannot be cancelled, with the two SIM names on its radio buttons, and
     * returns it. No listeners are attached here, so the caller must read the chosen radio button
     * and dismiss the dialog.
     */
    public static Dialog showDualSimDialog(Context context, String simName1, String simName2) {
        Log.d("Common ", "showDualSimDialog : " + simName1 + "  " + simName2);
        final Dialog permissiondialog = new Dialog(context);
        permissiondialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissiondialog.setCancelable(false);
        permissiondialog.setContentView(R.layout.roaming_dual_sim_dialog);
        RadioGroup simSelectGrp = permissiondialog.findViewById(R.id.sim_select_group);
        RadioButton simName1radio = permissiondialog.findViewById(R.id.sim1);
        RadioButton simName2radio = permissiondialog.findViewById(R.id.sim2);
        simName1radio.setText(simName1);
        simName2radio.setText(simName2);
        permissiondialog.show();
        return permissiondialog;
    }

    /**
     * Adds a leading "+", lets libphonenumber read the country code from it, and formats the
     * number in international style; for example "14155552671" becomes "+1 415-555-2671".
     */
    public static String formatPhoneNumber(String _originalPhoneNumber) {

        String phoneNumber = addPlusPrefix(_originalPhoneNumber);
        try {
            final PhoneNumberUtil instance = PhoneNumberUtil.getInstance();
            // Parsing with an empty default region works only because of the "+" added above. The
            // country code then gives the region used for the second parse.
            final Phonenumber.PhoneNumber parse = instance.parse(phoneNumber, "");
            final int countryCode = parse.getCountryCode();
            final String assumedCountryCode = instance.getRegionCodeForCountryCode(countryCode);

            final boolean numberValid = instance.isValidNumberForRegion(parse, assumedCountryCode);
            final Phonenumber.PhoneNumber number = instance.parse(phoneNumber, assumedCountryCode);
            return instance.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

        } catch (NumberParseException ex) {
            System.err.println("NumberParseException was thrown: " + ex.toString());
        }
        // On any parse failure the input comes back exactly as given, without the added plus.
        return _originalPhoneNumber;
    }

    public static long lastTimestamp = 0;

    /**
     * Formats one decimal place plus a trailing comma, so 12.34f becomes "12.3,". Joining several
     * of these gives a comma-separated report row.
     */
    public static String formatFloatWithComma(float num) {
        return String.format("%.1f,", num);
    }

    /**
     * Writes the three flags into the cached LineSettings and into this line's entry of the stored
     * carrier-settings JSON, then returns the whole JSON object. It sends no notification and
     * saves nothing through the settings model.
     */
    public static JSONObject applyRoamingSettings(String simSigntr, boolean rm_intl, boolean rm_home, boolean vmAct) {
        LineSettings settings = com.welravo.instavoice.settings.carrier.PhoneSettingsCache.getInstance()
                .getSettings(simSigntr);

        Common.normalizePhoneNumber(simSigntr);
        if (settings != null) {
            settings.setRoamingIntlActive(rm_intl);
            settings.setRoamingHomeActive(rm_home);
            settings.setVoicemailActive(vmAct);
            com.welravo.instavoice.settings.carrier.PhoneSettingsCache.getInstance()
                    .putSettings(simSigntr, settings);
        } else {
            Log.d("Common ", " sendUpdateToServer : CarrierActiveSupport is null for this number " + simSigntr);
        }

        // The carrier-settings JSON maps each subscription signature to an object. Only
        // rm_intl_acti, rm_home_acti and vm_acti are rewritten, and the full text is stored back.
        String settingsStr = Engine.getInstance().getConfigurationReader().getCarrierSettings();
        JSONObject jsonSettings = null;
        try {
            jsonSettings = new JSONObject(settingsStr);
            if (jsonSettings.has(simSigntr)) {
                JSONObject lineSetting = jsonSettings.getJSONObject(simSigntr);
                lineSetting.put("rm_intl_acti", rm_intl);
                lineSetting.put("rm_home_acti", rm_home);
                lineSetting.put("vm_acti", vmAct);
                jsonSettings.put(simSigntr, lineSetting);
                Engine.getInstance().getConfigurationReader().setCarrierSettings(
                        jsonSettings.toString());

            } else {
                if (Engine.loggingEnabled) {
                    Log.d("Common ", " sendUpdateToServer : Settings dont have number for which settings are updating");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns null if the stored text does not parse. If the line has no entry, the parsed
        // object comes back unchanged.
        return jsonSettings;
    }


    /**
     * Reads the sticky ACTION_BATTERY_CHANGED intent; passing a null receiver only fetches it and
     * registers nothing.
     */
    public static int getBatteryLevel(Context context) {

        Intent batteryIntent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra("level", -1);
        int scale = batteryIntent.getIntExtra("scale", -1);

        // Float division keeps the fraction until the final cast truncates. For example, level 3
        // of scale 4 gives 75, and level 47 of 50 gives 94.
        return (int) (((float) level / (float) scale) * 100.0f);

    }


    /**
     * Returns true when any single threshold is crossed. If the stats or call objects throw, the
     * exception is printed and the method returns false.
     */
    public static boolean isCallQualityPoor(Call call, CallStats stats) {
        boolean isRecording = false;
        try {
            // Thresholds: jitter buffer over 750 ms, current quality under 3, or local or sender
            // loss rate over 10. For example, a 200 ms buffer with quality 4.2, local loss 2 and
            // sender loss 12 counts as poor because of the sender loss.
            boolean poor = stats.getJitterBufferSizeMs() > 750.0 ||
                    call.getCurrentQuality() < 3 ||
                    stats.getLocalLossRate() > 10 ||
                    stats.getSenderLossRate() > 10 ? true : false;
            isRecording = poor;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isRecording;


    }

    /**
     * Returns a copy of the same size in which only the pixels inside the inscribed oval survive.
     * A square input becomes a circle and a wider one an ellipse. Any exception is logged and
     * gives null.
     */
    private static Bitmap cropToCircle(Bitmap bitmap) {
        try {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);
            // Clearing to fully transparent makes everything outside the oval transparent in the
            // output.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.RED);
            canvas.drawOval(rectF, paint);
            // SRC_IN keeps the source bitmap only where something opaque was already drawn. That
            // is why the oval must be drawn first; its red colour never shows.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            // The input bitmap is recycled, so callers must use only the returned copy afterwards.
            bitmap.recycle();
            return output;
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                Log.d("Common ", "Unable to get Picture");
            }
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A cancelable dialog asking whether to share logs, returned to the caller after it is shown.
     */
    public static Dialog showShareLogsDialog(Context context) {
        final Dialog permissiondialog = new Dialog(context);
        permissiondialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissiondialog.setCancelable(true);
        permissiondialog.setContentView(R.layout.share_logs_dialog);
        // The context must implement View.OnClickListener, because it is cast and set on both
        // buttons. Its handler tells the buttons apart by view ID.
        View.OnClickListener listener = (View.OnClickListener) context;
        View cancel = permissiondialog.findViewById(R.id.no_shr);
        cancel.setOnClickListener(listener);
        View activate = permissiondialog.findViewById(R.id.yes_shr);
        activate.setOnClickListener(listener);
        permissiondialog.show();
        return permissiondialog;
    }

    /**
     * Shows a dialog with a single action button and returns it. Cancelling by back press or
     * outside touch goes to cancelListener, and a tap on the action button goes to okListener.
     */
    public static Dialog showAccessibilityPermissionDialog(Context context, String title, String d, View.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {
        final Dialog permissiondialog = new Dialog(context);
        permissiondialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissiondialog.setCancelable(true);
        permissiondialog.setContentView(R.layout.roaming_accessiblity_permission_dlg);
        TextView label = permissiondialog.findViewById(R.id.label);
        String pls_enable = WelravoApp.getAppContext().getResources().getString(R.string.access_prmsn_lbl);
        Spannable spannablePls_enable = new SpannableString(pls_enable);
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
        // Characters 6 up to 14 of the localized access_prmsn_lbl string are coloured black. Every
        // translation must be at least 14 characters long, or setSpan throws.
        spannablePls_enable.setSpan(blackSpan, 6, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        label.setText(spannablePls_enable);
        TextView cancel = permissiondialog.findViewById(R.id.cancel);
        // Hiding cancel leaves activate, relabelled show_me, as the only button.
        cancel.setVisibility(View.GONE);
        TextView activate = permissiondialog.findViewById(R.id.activate);
        activate.setText(WelravoApp.getAppContext().getResources().getString(R.string.show_me));
        activate.setOnClickListener(okListener);
        permissiondialog.setCancelable(true);
        permissiondialog.setOnCancelListener(cancelListener);
        permissiondialog.show();
        return permissiondialog;
    }

    /**
     * Sends a USSD code on the given subscription and reports the outcome through listener. Below
     * API 26 nothing is sent and the listener is never called.
     */
    public static void sendUssdRequest(final String code, final int subscriptionId, final int _imsiIndxAtShowUpdateFrag, final UssdResultListener listener) {
        String actualCode = code;
        // An index of -1 means the code is sent as given. Any other value first goes through
        // BaseActivationActivity.getUssdPart to derive the code.
        if (_imsiIndxAtShowUpdateFrag != -1) {
            actualCode = BaseActivationActivity.getUssdPart(actualCode, _imsiIndxAtShowUpdateFrag);
        }
        ussdResult = "";
        Log.d("Common ", " ussdRequest : " + actualCode);
        TelephonyManager telephonyManager = (TelephonyManager) WelravoApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A Handler built with no arguments binds to the calling thread's Looper. This method must
        // therefore run on a thread that has one, and the callbacks are delivered there.
        final Handler handler = new Handler();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelephonyManager.UssdResponseCallback callback = new TelephonyManager.UssdResponseCallback() {
                @Override
                public void onReceiveUssdResponse(TelephonyManager telephonyManager, String request, CharSequence response) {
                    super.onReceiveUssdResponse(telephonyManager, request, response);
                    Log.d("ussd", " onReceiveUssdResponse " + response.toString());
                    ussdResult = "Successfull";
                    // Success passes the raw response text to the listener, while the shared
                    // ussdResult records only "Successfull".
                    listener.onUssdResponse(response.toString());
                }

                @Override
                public void onReceiveUssdResponseFailed(TelephonyManager telephonyManager, String request, int failureCode) {
                    super.onReceiveUssdResponseFailed(telephonyManager, request, failureCode);
                    Log.d("ussd", "failed with code " + Integer.toString(failureCode));
                    ussdResult = "Failure";
                    // Network failures also reach the listener as the literal "Failure"; the
                    // numeric failureCode is only logged.
                    listener.onUssdResponse(ussdResult);
                }
            };

            try {
                Log.d("ussd", "trying to send ussd request " + actualCode);
                telephonyManager.createForSubscriptionId(subscriptionId).sendUssdRequest(actualCode, callback, handler);
            } catch (Exception e) {
                ussdResult = "Failure";
                listener.onUssdResponse(ussdResult);
                Log.d("DEBUG", e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Same request path as sendUssdRequest, but the outcome text goes to
     * IvAcssbilityService.sendUssdResult, and the method returns the shared ussdResult as it
     * stands when it returns.
     */
    public static String sendUssdRequestForResult(final String code, final int subscriptionId, final int _imsiIndxAtShowUpdateFrag) {
        String actualCode = code;
        if (_imsiIndxAtShowUpdateFrag != -1) {
            actualCode = BaseActivationActivity.getUssdPart(actualCode, _imsiIndxAtShowUpdateFrag);
        }
        ussdResult = "";
        Log.d("Common ", " ussdRequest : " + actualCode);
        TelephonyManager telephonyManager = (TelephonyManager) WelravoApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        final Handler handler = new Handler();
        // Below API 26 nothing is sent and the reset value "" is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelephonyManager.UssdResponseCallback callback = new TelephonyManager.UssdResponseCallback() {
                @Override
                public void onReceiveUssdResponse(TelephonyManager telephonyManager, String request, CharSequence response) {
                    super.onReceiveUssdResponse(telephonyManager, request, response);
                    Log.d("ussd", " onReceiveUssdResponse " + response.toString());
                    // The response text is forwarded first, and only then is ussdResult set to
                    // "Successfull".
                    ussdResult = response.toString();
                    IvAcssbilityService.sendUssdResult(ussdResult);
                    ussdResult = "Successfull";


                }

                @Override
                public void onReceiveUssdResponseFailed(TelephonyManager telephonyManager, String request, int failureCode) {
                    super.onReceiveUssdResponseFailed(telephonyManager, request, failureCode);
                    Log.d("ussd", "failed with code " + Integer.toString(failureCode));
                    // A failure forwards the numeric failure code as text, so the receiver gets
                    // either the response or a number.
                    IvAcssbilityService.sendUssdResult(Integer.toString(failureCode));
                    ussdResult = "Failure";
                }
            };

            try {
                Log.d("ussd", "trying to send ussd request " + actualCode);
                telephonyManager.createForSubscriptionId(subscriptionId).sendUssdRequest(actualCode, callback, handler);
            } catch (Exception e) {
                ussdResult = "Failure";
                Log.d("DEBUG", e.toString());
                e.printStackTrace();
            }
        }
        // The callbacks are posted through the handler on this thread's Looper, so they run only
        // after this return. The value returned is "" after a send that did not throw, and
        // "Failure" when sending threw.
        return ussdResult;
    }

    /**
     * Same as formatFloatWithComma without the trailing comma; it fills the last column of each
     * report row.
     */
    public static String formatOneDecimal(float num) {
        return String.format("%.1f", num);
    }

    /**
     * Appends a plain-text, comma-separated report for one call to <external
     * storage>/welravo/<callId> and returns that path, or "" when downloadBandwidths is null. cur
     * must be non-null. Every list read in the loop must hold at least downloadBandwidths.size()
     * entries. Column order in each row: download, upload, sender loss, receiver loss, late
     * packets, sender jitter, receiver jitter, jitter buffer, round trip, current quality.
     * averageQualities, voipCallId, packetsSent and packetsLost only appear in the size log; the
     * call service never fills the last three.
     */
    public static String writeCallLogReport(VoipCallLog cur,
                                            ArrayList<Float> downloadBandwidths,
                                            ArrayList<Float> uploadBandwidths,
                                            ArrayList<Float> currentQualities,
                                            ArrayList<Float> averageQualities,
                                            ArrayList<Float> voipCallId,
                                            String codecValue,
                                            ArrayList<Float> jitterBufferSizes,
                                            ArrayList<Float> packetsSent,
                                            ArrayList<Float> receiverLossRates,
                                            ArrayList<Float> packetsLost,
                                            ArrayList<Float> receiverJitters,
                                            ArrayList<Float> senderJitters,
                                            ArrayList<Float> senderLossRates,
                                            ArrayList<Float> roundTripDelays,
                                            ArrayList<Integer> latePacketCounts) {
        if (downloadBandwidths == null) {
            return "";
        }
        String path = "";
        long timestemp = cur.getCallTime();

        path = Environment
                .getExternalStorageDirectory().getAbsolutePath()
                + "/welravo/" + cur.getVoipCallId();

        String time = "";
        long callDate = timestemp;
        // The call time is written in UTC, with a colon between the date and the time, whatever
        // the device time zone.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (Engine.loggingEnabled) {
            Log.d("Common ", "Current date and time in UTC: "
                    + formatter.format(new Date(callDate)) + "    " + callDate);
        }
        time = formatter.format(new Date(callDate));
        String uuidTemp = cur.getVoipCallId();
        // Only the part before the first underscore goes into the report, so "abc_2" is written as
        // "abc". An ID with no underscore is used whole.
        if (!TextUtils.isEmpty(cur.getVoipCallId())) {
            if (cur.getVoipCallId().contains("_")) {
                int idx = cur.getVoipCallId().indexOf("_");
                uuidTemp = cur.getVoipCallId().substring(0, idx);
            }
        }
        String firstLine = time + "," + uuidTemp + "," + cur.getFromPhone() + "," + cur.getToPhone() + "," + cur.getCallDuration() + "," + codecValue + "," + cur.getBitRate() + "," + cur.getClockRate();
        String userReason = cur.getUserReason();
        // Drops one trailing comma from reasons longer than two characters, so "echo," becomes
        // "echo" while "a," stays as it is.
        if (!TextUtils.isEmpty(cur.getUserReason())) {
            if (cur.getUserReason().length() > 2) {
                int lastIdx = cur.getUserReason().length();
                if (cur.getUserReason().toString().charAt(lastIdx - 1) == ',') {
                    userReason = cur.getUserReason().substring(0, lastIdx - 1);
                }
            }
        }
        // A null user rating becomes an empty field. The two halves are joined with a comma into
        // the one data line under the first header.
        String secondLine = cur.getSystemCallRating() + "," + (cur.getUserRated() == null ? "" : cur.getUserRated()) +
                "," + userReason + "," + cur.getUserComment();
        appendLineToFile(path,
                "# Incoming call at, Call ID, From address, To address, Duration, Codec, Bit rate, Clock rate, Computed value, User rating, Reason selected, User comments");
        appendLineToFile(path, firstLine + ","
                + secondLine);
        String appStatsStr = null;
        // App stats are a comma-separated list of key=value pairs, and the first twelve values are
        // copied in order. For example, "sent=10,dup=0,…" gives "10,0,…". The string must hold at
        // least twelve pairs, each with "=", or the indexing throws.
        if (!TextUtils.isEmpty(AppConfig.getAppStats())) {
            String[] appStats = AppConfig.getAppStats().split(",");
            appStatsStr = appStats[0].split("=")[1] + "," + appStats[1].split("=")[1] + "," + appStats[2].split("=")[1] + "," + appStats[3].split("=")[1] + "," + appStats[4].split("=")[1] + "," + appStats[5].split("=")[1] + "," + appStats[6].split("=")[1] + "," + appStats[7].split("=")[1] + "," + appStats[8].split("=")[1] + "," + appStats[9].split("=")[1] + "," + appStats[10].split("=")[1] + "," + appStats[11].split("=")[1];


            // This header and its value line are written only when app stats exist. The
            // packet-stats section may therefore be missing from a report.
            appendLineToFile(path, "# Total packets sent, Duplicate packets sent, Total bytes sent, Total packets recvd, Duplicate packets recvd,Bytes of payload delivered to app, Packet lost, Received too late, Recvd in bad format, Discarded due to queue overflow, RTCP packets sent, received");
            appendLineToFile(path, appStatsStr);
        }


        if (Engine.loggingEnabled) {
            Log.d("Common ", "Sizes : " + downloadBandwidths.size() + "  " + uploadBandwidths.size() + "  " + currentQualities.size()
                    + "  " + averageQualities.size() + "  " + packetsLost.size() + "  " + receiverJitters.size() + "  " + receiverJitters.size()
                    + "  " + voipCallId.size() + "  " + jitterBufferSizes.size() + "  " + packetsSent.size() + "  " + receiverLossRates.size()
                    + "  " + senderJitters.size() + "  " + senderLossRates.size() + "  " + roundTripDelays.size());
        }
        // The row count comes from the download list alone, which is why every other list read in
        // the loop must be at least this long.
        int len = downloadBandwidths.size();

        appendLineToFile(path, "# Download BW(kbits/s), Upload BW (kbits/s), Sender loss rate, Receiver loss rate, Cumulative number of late packets, Sender interarrival jitter, Receiver interarrival jitter, Jitter buffer size (in ms), Roundtrip delay(in sec), Call quality");
        float downloadSum = 0.0f, uploadSum = 0.0f, senderLossSum = 0.0f, receiverLossSum = 0.0f, lateSum = 0.0f;
        float senderJitterSum = 0.0f, receiverJitterSum = 0.0f, jitterBufferSum = 0.0f, roundTripSum = 0.0f, qualitySum = 0.0f;
        // Each pass writes one data row and adds to the running sums. Rows are written before the
        // sorting below, so they stay in sample order.
        for (int k = 0; k < len; k++) {
            appendLineToFile(path, formatFloatWithComma(downloadBandwidths.get(k)) + formatFloatWithComma(uploadBandwidths.get(k)) + formatFloatWithComma(senderLossRates.get(k)) +
                    formatFloatWithComma(receiverLossRates.get(k)) + formatFloatWithComma(latePacketCounts.get(k).intValue()) + formatFloatWithComma(senderJitters.get(k)) + formatFloatWithComma(receiverJitters.get(k)) + formatFloatWithComma(jitterBufferSizes.get(k)) + formatFloatWithComma(roundTripDelays.get(k)) + formatOneDecimal(currentQualities.get(k)));
            downloadSum += downloadBandwidths.get(k);
            uploadSum += uploadBandwidths.get(k);
            senderLossSum += senderLossRates.get(k);
            receiverLossSum += receiverLossRates.get(k);
            // Late-packet counts are Integers, so they are widened to float both for the row text
            // and for the sum.
            lateSum += (float) latePacketCounts.get(k).intValue();
            senderJitterSum += senderJitters.get(k);
            receiverJitterSum += receiverJitters.get(k);
            jitterBufferSum += jitterBufferSizes.get(k);
            roundTripSum += roundTripDelays.get(k);
            qualitySum += currentQualities.get(k);
        }
        // With no samples only the column header is written. This avoids dividing by zero and
        // reading index -1 when taking min and max.
        if (len > 0) {
            float dAvg = downloadSum / len;
            float upAvg = uploadSum / len;
            float slAvg = senderLossSum / len;
            float lateAvg = lateSum / len;
            float senderJitterAvg = senderJitterSum / len;
            float receiverJitterAvg = receiverJitterSum / len;
            float jitterBufAvg = jitterBufferSum / len;
            float roundTripAvg = roundTripSum / len;
            float qualityAvg = qualitySum / len;
            float rlAvg = receiverLossSum / len;

            // Sorting works in place on the caller's lists, so after this method they are in
            // ascending order, not sample order. The first and last elements then give the min and
            // max. For example, download samples 30, 10, 20 give min 10.0, max 30.0 and average
            // 20.0.
            Collections.sort(downloadBandwidths);
            float dLargest = downloadBandwidths.get(len - 1);
            float dSmall = downloadBandwidths.get(0);

            Collections.sort(uploadBandwidths);
            float upLrgst = uploadBandwidths.get(len - 1);
            float uplSmall = uploadBandwidths.get(0);

            Collections.sort(senderLossRates);
            float sl = senderLossRates.get(len - 1);
            float slSmall = senderLossRates.get(0);

            Collections.sort(receiverLossRates);
            float rl = receiverLossRates.get(len - 1);
            float rlSmll = receiverLossRates.get(0);

            Collections.sort(latePacketCounts);
            float lateMax = latePacketCounts.get(len - 1).intValue();
            float lateMin = latePacketCounts.get(0).intValue();

            Collections.sort(senderJitters);
            float senderJitterMax = senderJitters.get(len - 1);
            float senderJitterMin = senderJitters.get(0);

            Collections.sort(receiverJitters);
            float receiverJitterMax = receiverJitters.get(len - 1);
            float receiverJitterMin = receiverJitters.get(0);

            Collections.sort(jitterBufferSizes);
            float jitterBufMax = jitterBufferSizes.get(len - 1);
            float jitterBufMin = jitterBufferSizes.get(0);

            Collections.sort(roundTripDelays);
            float roundTripMax = roundTripDelays.get(len - 1);
            float roundTripMin = roundTripDelays.get(0);

            Collections.sort(currentQualities);
            float qualityMax = currentQualities.get(len - 1);
            float qualityMin = currentQualities.get(0);

            // The three section headers are written before the three value lines
            appendLineToFile(path, "# Min");
            String minParams = formatFloatWithComma(dSmall) + formatFloatWithComma(uplSmall) + formatFloatWithComma(slSmall)
                    + formatFloatWithComma(rlSmll) + formatFloatWithComma(lateMin) + formatFloatWithComma(senderJitterMin)
                    + formatFloatWithComma(receiverJitterMin) + formatFloatWithComma(jitterBufMin) + formatFloatWithComma(roundTripMin) + formatOneDecimal(qualityMin);

            appendLineToFile(path, "# Max");
            String maxParams = formatFloatWithComma(dLargest) + formatFloatWithComma(upLrgst) + formatFloatWithComma(sl)
                    + formatFloatWithComma(rl) + formatFloatWithComma(lateMax) + formatFloatWithComma(senderJitterMax)
                    + formatFloatWithComma(receiverJitterMax) + formatFloatWithComma(jitterBufMax) + formatFloatWithComma(roundTripMax) + formatOneDecimal(qualityMax);

            appendLineToFile(path, "# Avg");
            String avgParams = formatFloatWithComma(dAvg) + formatFloatWithComma(upAvg) + formatFloatWithComma(slAvg)
                    + formatFloatWithComma(rlAvg) + formatFloatWithComma(lateAvg) + formatFloatWithComma(senderJitterAvg)
                    + formatFloatWithComma(receiverJitterAvg) + formatFloatWithComma(jitterBufAvg) + formatFloatWithComma(roundTripAvg) + formatOneDecimal(qualityAvg);
            appendLineToFile(path, minParams);
            appendLineToFile(path, maxParams);
            appendLineToFile(path, avgParams);
            if (cur != null) {
                // The min, max and avg lines, plus the packet-stats line when present, are passed
                // to FirebaseLogManager together with the call log.
                HashMap<String, Object> hashmap = new HashMap<>();

                hashmap.put("minParams", minParams);
                hashmap.put("maxParams", maxParams);
                hashmap.put("avgParams", avgParams);
                if (appStatsStr != null)
                    hashmap.put("pktParams", appStatsStr);
                FirebaseLogManager.getInstance().onCallLogsUpdate(cur, hashmap);

            }
        }

        // Service cleanup runs here only when no call is active; the report path is returned
        // either way.
        if (!VoipService.callActive) {
            VoipService.cleanUp();
        }
        return path;
    }

    // Appends a line to the file at the given path
    private static void appendLineToFile(String path, String str) {
        if (Engine.loggingEnabled) {
            Log.d("Common ", "writeFile Path : " + path);
        }
        File myFile = new File(path);
        // The file is opened in append mode for every line, so repeated reports for the same call
        // ID build up in one file. FileWriter does not create missing folders, so the welravo
        // directory must already exist. Write failures are logged and never thrown.
        try (BufferedWriter bf = new BufferedWriter(new FileWriter(
                myFile, true))) {

            // The newline goes before the text, so the file starts with an empty line and never
            // ends with one.
            bf.newLine();
            bf.append(str);
            bf.flush();
        } catch (IOException e) {
            Log.d("Common ", "Exception in writing files");
            e.printStackTrace();
        }

    }


    /**
     * Shortcut that always allows the mode-change notification.
     */
    public static void setRoamingSettings(String simSigntr, boolean rm_intl, boolean rm_home, boolean vmAct) {
        setRoamingSettingsAndNotify(simSigntr, rm_intl, rm_home, vmAct, true);
    }

    /**
     * Compares the new flags with the cached ones for the line, may post one notification, and
     * then writes the flags to three places: the cache, the carrier-settings JSON, and the user
     * settings bean saved through the settings model.
     */
    public static void setRoamingSettingsAndNotify(String simSigntr, boolean rm_intl, boolean rm_home, boolean vmAct, boolean sendNotify) {
        LineSettings settings = com.welravo.instavoice.settings.carrier.PhoneSettingsCache.getInstance().getSettings(simSigntr);
        boolean rm_intl_drty = settings.isRoamingIntlActive();
        boolean rm_home_drty = settings.isRoamingHomeActive();
        boolean vm_actv_drt = settings.isVoicemailActive();

        // A notification fires only when exactly one tracked flag turns on. Either international
        // roaming becomes true with voicemail unchanged, or voicemail becomes true with
        // international roaming unchanged. Example: cached intl=false and vm=false, new intl=true
        // and vm=false, gives the roaming message. Turning both on at once gives none, and changes
        // to home roaming never notify.
        if (rm_intl_drty != rm_intl && vm_actv_drt == vmAct && rm_intl && sendNotify) {
            showModeChangeNotification(rm_intl, false, WelravoApp.getAppContext(), simSigntr);
        } else if (vm_actv_drt != vmAct && rm_intl_drty == rm_intl && vmAct && sendNotify) {
            showModeChangeNotification(false, vmAct, WelravoApp.getAppContext(), simSigntr);
        }

        if (settings != null) {
            settings.setRoamingIntlActive(rm_intl);
            settings.setRoamingHomeActive(rm_home);
            settings.setVoicemailActive(vmAct);
            com.welravo.instavoice.settings.carrier.PhoneSettingsCache.getInstance().putSettings(simSigntr, settings);
        } else {
            if (Engine.loggingEnabled) {
                Log.d("Common ", " sendUpdateToServer : CarrierActiveSupport is null for this number " + simSigntr);
            }
        }
        // Without a settings bean the cache update stays, but neither the stored JSON nor the
        // saved settings are touched.
        UserSettingsBean usersettingBeanToUpdate = ReachMeCommonUtils.getUserSettingsBean();
        if (usersettingBeanToUpdate == null) {
            return;
        }

        String settingsStr = Engine.getInstance().getConfigurationReader().getCarrierSettings();
        JSONObject jsonSettings = null;
        try {
            jsonSettings = new JSONObject(settingsStr);
            // An unknown line is only logged. Nothing is saved through the settings model in that
            // case.
            if (jsonSettings.has(simSigntr)) {
                JSONObject lineSetting = jsonSettings.getJSONObject(simSigntr);
                lineSetting.put("rm_intl_acti", rm_intl);
                lineSetting.put("rm_home_acti", rm_home);
                lineSetting.put("vm_acti", vmAct);
                jsonSettings.put(simSigntr, lineSetting);
                // The bean is marked as a VoIP and activation change and carries the full updated
                // carrier JSON. The saved settings therefore hold the whole map, not only this
                // line.
                usersettingBeanToUpdate.setVoip_setting(true);
                usersettingBeanToUpdate.setActiDeactiUpadte(true);
                usersettingBeanToUpdate.setCarrier(jsonSettings.toString());
                Engine.getInstance().getConfigurationReader().setCarrierSettings(
                        jsonSettings.toString());
                Engine.getInstance().getSettingsModel().saveUserSettings(usersettingBeanToUpdate);


            } else {
                if (Engine.loggingEnabled) {
                    Log.d("Common ", " sendUpdateToServer : Settings dont have number for which settings are updating");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Changes only the voicemail flag. Both roaming flags are read from the passed settings and
     * written back unchanged to the cache, the stored JSON and the saved bean, and no notification
     * is sent.
     */
    public static void setVoicemailActive(String simSigntr, boolean vmAct, LineSettings settings) {
        boolean rm_intl_drty = settings.isRoamingIntlActive();
        boolean rm_home_drty = settings.isRoamingHomeActive();

        if (settings != null) {
            settings.setRoamingIntlActive(rm_intl_drty);
            settings.setRoamingHomeActive(rm_home_drty);
            settings.setVoicemailActive(vmAct);
            com.welravo.instavoice.settings.carrier.PhoneSettingsCache.getInstance().putSettings(simSigntr, settings);
        } else {
            if (Engine.loggingEnabled) {
                Log.d("Common ", " sendUpdateToServer : CarrierActiveSupport is null for this number " + simSigntr);
            }
        }
        UserSettingsBean usersettingBeanToUpdate = ReachMeCommonUtils.getUserSettingsBean();
        if (usersettingBeanToUpdate == null) {
            return;
        }

        String settingsStr = Engine.getInstance().getConfigurationReader().getCarrierSettings();
        JSONObject jsonSettings = null;
        try {
            jsonSettings = new JSONObject(settingsStr);
            if (jsonSettings.has(simSigntr)) {
                JSONObject lineSetting = jsonSettings.getJSONObject(simSigntr);
                lineSetting.put("rm_intl_acti", rm_intl_drty);
                lineSetting.put("rm_home_acti", rm_home_drty);
                lineSetting.put("vm_acti", vmAct);
                jsonSettings.put(simSigntr, lineSetting);
                usersettingBeanToUpdate.setVoip_setting(true);
                usersettingBeanToUpdate.setActiDeactiUpadte(true);
                usersettingBeanToUpdate.setCarrier(jsonSettings.toString());
                Engine.getInstance().getConfigurationReader().setCarrierSettings(
                        jsonSettings.toString());
                Engine.getInstance().getSettingsModel().saveUserSettings(usersettingBeanToUpdate);


            } else {
                if (Engine.loggingEnabled) {
                    Log.d("Common ", " sendUpdateToServer : Settings dont have number for which settings are updating");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the bean from the settings model's prepared result, or null when the result or its
     * baseBean is null. The cast assumes baseBean is a UserSettingsBean.
     */
    public static UserSettingsBean getUserSettingsBean() {

        ServerResult engineResponse = Engine.getInstance().getSettingsModel().prepareSettingsResult();
        UserSettingsBean usersettingBean = null;
        if (engineResponse != null) {
            if (engineResponse.baseBean != null) {

                if (Engine.loggingEnabled) {
                    WelravoApp.getLogger().info("getUserSettings() : usersettingBean is not null");
                }
                usersettingBean = (UserSettingsBean) engineResponse.baseBean;
            } else {

                if (Engine.loggingEnabled) {
                    WelravoApp.getLogger().error("onCreate() : usersettingBean is null");
                }
                return null;
            }
        } else {

            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().error("onCreate() : Engine Response is null");
            }
            return null;
        }

        return usersettingBean;
    }

    /**
     * The body is empty, so calling this has no effect.
     */
    public static void onCoreCallback(Core core, ProxyConfig config, boolean z, String s) {
    }

    /**
     * Cancelable dialog with two text buttons, each wired straight to its listener. Tapping a
     * button does not dismiss the dialog, so the listeners must do that.
     */
    public static Dialog showRoamingChargeDialog(Context context,
                                                 View.OnClickListener onClickListener,
                                                 View.OnClickListener onCancelListener) {
        final Dialog permissiondialog = new Dialog(context);
        permissiondialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissiondialog.setCancelable(true);
        permissiondialog.setContentView(R.layout.roaming_unconditional_may_charge);
        TextView cancel = permissiondialog.findViewById(R.id.cancel);
        TextView activate = permissiondialog.findViewById(R.id.activate);
        cancel.setOnClickListener(onCancelListener);
        activate.setOnClickListener(onClickListener);
        permissiondialog.show();
        return permissiondialog;
    }

    public static Dialog showSwitchToHomeDialog(Context context, String title, String desc) {
        final Dialog permissiondialog = new Dialog(context);
        permissiondialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissiondialog.setCancelable(true);
        permissiondialog.setContentView(R.layout.roaming_switch_to_home);
        TextView titleView = permissiondialog.findViewById(R.id.label);
        // Linkify.ALL turns web addresses, email addresses and phone numbers in the title into
        // tappable links. The description is plain text.
        titleView.setAutoLinkMask(Linkify.ALL);
        titleView.setText(title);
        TextView descrpton = permissiondialog.findViewById(R.id.desc);
        descrpton.setText(desc);
        permissiondialog.show();
        return permissiondialog;
    }


    /**
     * Same layout as showSwitchToHomeDialog, except that the description keeps the spans of the
     * given Spannable.
     */
    public static Dialog showSwitchToHomeSpannableDialog(Context context, String title, Spannable desc) {
        final Dialog permissiondialog = new Dialog(context);
        permissiondialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissiondialog.setCancelable(true);
        permissiondialog.setContentView(R.layout.roaming_switch_to_home);
        TextView titleView = permissiondialog.findViewById(R.id.label);
        // LinkMovementMethod makes link spans in the title respond to taps instead of auto-linking
        // plain text.
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
        titleView.setText(title);
        TextView descrpton = permissiondialog.findViewById(R.id.desc);
        descrpton.setText(desc);
        permissiondialog.show();
        return permissiondialog;
    }

    /**
     * Shows a cancelable dialog with a black-tinted title and two green buttons, and returns it.
     * mode decides the button labels.
     */
    public static Dialog showSimNotPresentDialog(Context context, String title, String desc,
                                                 View.OnClickListener onClickListener,
                                                 View.OnClickListener onCancelListener, int mode) {
        final Dialog permissiondialog = new Dialog(context);
        permissiondialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissiondialog.setCancelable(true);
        permissiondialog.setContentView(R.layout.sim_not_prsnt_dialogs);
        TextView label = permissiondialog.findViewById(R.id.label);
        label.setText(title);
        label.setTextColor(ContextCompat.getColor(context, R.color.black_with_eighty_seven_opacity));
        TextView descptn = permissiondialog.findViewById(R.id.desc);
        descptn.setText(desc);
        TextView cancel = permissiondialog.findViewById(R.id.cancel);
        TextView activate = permissiondialog.findViewById(R.id.activate);
        activate.setText(WelravoApp.getAppContext().getResources().getString(R.string.show_me));
        cancel.setOnClickListener(onCancelListener);
        activate.setOnClickListener(onClickListener);
        cancel.setTextColor(ContextCompat.getColor(context, R.color.rm_rating_dlg_btn_green));
        activate.setTextColor(ContextCompat.getColor(context, R.color.rm_rating_dlg_btn_green));

        // Mode 0 gives negative and positive labels, 1 hides cancel and shows done, and 2 gives
        // cancel and help. Any other value leaves activate as show_me and cancel with its layout
        // text.
        switch (mode) {
            case 0:
                cancel.setText(context.getResources().getString(R.string.dialog_negative_button));
                activate.setText(context.getResources().getString(R.string.dialog_positive_button));
                break;
            case 1:
                cancel.setVisibility(View.GONE);
                activate.setText(context.getResources().getString(R.string.done));
                break;

            case 2:
                cancel.setText(context.getResources().getString(R.string.cancel));
                activate.setText(context.getResources().getString(R.string.settings_help_caps));
                break;

        }
        if (context != null) {
            permissiondialog.show();
        }
        return permissiondialog;
    }

    /**
     * Both buttons are always shown with the given text and listeners. isCancelable controls
     * dismissal by back press and outside touch.
     */
    public static Dialog showInfoDialog(Context context, String msg,
                                        String firstBtnTxt, String secondBtnTxt,
                                        View.OnClickListener firstBtnListener,
                                        View.OnClickListener secondBtnListener,
                                        boolean isCancelable) {

        final Dialog permissiondialog = new Dialog(context);
        permissiondialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissiondialog.setCancelable(isCancelable);
        permissiondialog.setContentView(R.layout.dialer_info_dlg);
        TextView info = permissiondialog.findViewById(R.id.infotxt);
        info.setText(msg);
        Button firstbtn = (AppCompatButton) permissiondialog.findViewById(R.id.btn1);
        Button secondbtn = (AppCompatButton) permissiondialog.findViewById(R.id.btn2);
        firstbtn.setText(firstBtnTxt);
        secondbtn.setText(secondBtnTxt);
        firstbtn.setOnClickListener(firstBtnListener);
        secondbtn.setOnClickListener(secondBtnListener);

        permissiondialog.show();
        return permissiondialog;
    }

    public static DataHolder buildActivationResult(boolean cmdSuccess, final String feature,
                                                   final String cmd, final String mobNo) {

        String detailMessage = null;
        Context context = WelravoApp.getAppContext();
        String status = context.getString(R.string.activation_failed);
        int icon = R.drawable.ic_error_circle;

        // For any other cmd the detail stays null, and only the status and icon reflect
        // cmdSuccess.
        if (cmdSuccess) {
            status = context.getString(R.string.notif_activation_success);
            icon = R.drawable.ic_check_circle;
            if (cmd.equalsIgnoreCase("switch")) {
                if ("H".equalsIgnoreCase(feature))
                    detailMessage = context.getString(R.string.switch_to_roaming_success, mobNo);
                else if ("I".equalsIgnoreCase(feature))
                    detailMessage = context.getString(R.string.switch_to_home_success, mobNo);
                else if ("VM".equalsIgnoreCase(feature))
                    detailMessage = context.getString(R.string.switch_to_home_success, mobNo);
                else
                    detailMessage = context.getString(R.string.notif_activation_success_msg, mobNo);
            } else if (cmd.equalsIgnoreCase("enable")) {
                if ("H".equalsIgnoreCase(feature))
                    detailMessage = context.getString(R.string.home_activation_success, mobNo);
                else if ("I".equalsIgnoreCase(feature))
                    detailMessage = context.getString(R.string.roaming_activation_success, mobNo);
                else if ("VM".equalsIgnoreCase(feature))
                    detailMessage = context.getString(R.string.vm_activation_success, mobNo);
                else
                    detailMessage = context.getString(R.string.notif_activation_success_msg, mobNo);
            } else if (cmd.equalsIgnoreCase("disable")) {
                status = context.getString(R.string.deacti_failed);
                icon = R.drawable.ic_error_circle;
                if ("H".equalsIgnoreCase(feature))
                    detailMessage = context.getString(R.string.home_deactivation_failed);
                else if ("I".equalsIgnoreCase(feature))
                    detailMessage = context.getString(R.string.roaming_deactivation_failed);
                else if ("VM".equalsIgnoreCase(feature))
                    detailMessage = context.getString(R.string.home_deactivation_failed);
                else
                    detailMessage = context.getString(R.string.notif_deactivation_failed_msg);
            }

        } else {
            // The failure path starts from the failed status and error icon, and its disable
            // branch below replaces both.
            status = context.getString(R.string.activation_failed);
            icon = R.drawable.ic_error_circle;

            if (cmd.equalsIgnoreCase("switch")) {
                if ("H".equalsIgnoreCase(feature))
                    detailMessage = context.getString(R.string.switch_to_roaming_failed);
                else if ("I".equalsIgnoreCase(feature))
                    detailMessage = context.getString(R.string.switch_to_home_failed);
                else if ("VM".equalsIgnoreCase(feature))
                    detailMessage = context.getString(R.string.switch_to_home_failed);
                else
                    detailMessage = context.getString(R.string.notif_activation_failed_msg);
            } else if (cmd.equalsIgnoreCase("enable")) {
                if ("H".equalsIgnoreCase(feature))
                    detailMessage = context.getString(R.string.home_activation_failed);
                else if ("I".equalsIgnoreCase(feature))
                    detailMessage = context.getString(R.string.roaming_activation_failed);
                else if ("VM".equalsIgnoreCase(feature))
                    detailMessage = context.getString(R.string.home_activation_failed);
                else
                    detailMessage = context.getString(R.string.notif_activation_failed_msg);
            } else if (cmd.equalsIgnoreCase("disable")) {
                status = context.getString(R.string.deacti_success);
                icon = R.drawable.ic_check_circle;
                if ("H".equalsIgnoreCase(feature))
                    detailMessage = context.getString(R.string.home_deactivation_success, mobNo);
                else if ("I".equalsIgnoreCase(feature))
                    detailMessage = context.getString(R.string.roaming_deactivation_success, mobNo);
                else if ("VM".equalsIgnoreCase(feature))
                    detailMessage = context.getString(R.string.home_deactivation_success, mobNo);
                else
                    detailMessage = context.getString(R.string.notif_deactivation_success_msg, mobNo);
            }

        }
        // The size field of DataHolder carries the drawable resource ID, not a size.
        final DataHolder data = new DataHolder();
        data.setName(status);
        data.setValue(detailMessage);
        data.setSize(icon);
        return data;

    }

    /**
     * title must not be null; an empty title hides the title view.
     */
    public static Dialog showTwoButtonDialog(Context context,
                                             String title,
                                             String msg,
                                             String btn1Str,
                                             String btn2Str,
                                             View.OnClickListener firstBtnListener,
                                             View.OnClickListener secondBtnListener,
                                             boolean isCancelable) {

        final Dialog permissiondialog = new Dialog(context);
        permissiondialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissiondialog.setCancelable(isCancelable);
        permissiondialog.setContentView(R.layout.ott_plain_dialog);
        TextView titletxt = permissiondialog.findViewById(R.id.titletxt);
        TextView info = permissiondialog.findViewById(R.id.infotxt);
        if (title.equals("")) {
            titletxt.setVisibility(View.GONE);

        } else {
            titletxt.setText(title);
        }

        info.setText(msg);
        AppCompatButton firstbtn = permissiondialog.findViewById(R.id.btn1);
        AppCompatButton secondbtn = permissiondialog.findViewById(R.id.btn2);
        // Each button is shown only when its text is non-empty, and only then gets its listener.
        // Passing "" for both leaves a dialog with no buttons, closable only if isCancelable is
        // true.
        if (!TextUtils.isEmpty(btn1Str)) {
            firstbtn.setText(btn1Str);
            firstbtn.setOnClickListener(firstBtnListener);
        } else {
            firstbtn.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(btn2Str)) {
            secondbtn.setText(btn2Str);
            secondbtn.setOnClickListener(secondBtnListener);
        } else {
            secondbtn.setVisibility(View.GONE);
        }

        permissiondialog.show();
        return permissiondialog;
    }

    /**
     * Same button rules as showTwoButtonDialog, plus an instruction line under the message; the
     * title is always shown.
     */
    public static Dialog showConfirmDialog(Context context,
                                           String title,
                                           String msg,
                                           String info,
                                           String btn1Str,
                                           String btn2Str,
                                           View.OnClickListener firstBtnListener,
                                           View.OnClickListener secondBtnListener,
                                           boolean isCancelable) {

        final Dialog permissiondialog = new Dialog(context);
        permissiondialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissiondialog.setCancelable(isCancelable);
        permissiondialog.setContentView(R.layout.r_u_sure_pop_up);
        TextView titletxt = permissiondialog.findViewById(R.id.titletxt);
        TextView message = permissiondialog.findViewById(R.id.infotxt);
        TextView instruction = permissiondialog.findViewById(R.id.info_txt);
        titletxt.setText(title);
        message.setText(msg);
        instruction.setText(info);


        AppCompatButton firstbtn = permissiondialog.findViewById(R.id.btn1);
        AppCompatButton secondbtn = permissiondialog.findViewById(R.id.btn2);
        if (!TextUtils.isEmpty(btn1Str)) {
            firstbtn.setText(btn1Str);
            firstbtn.setOnClickListener(firstBtnListener);
        } else {
            firstbtn.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(btn2Str)) {
            secondbtn.setText(btn2Str);
            secondbtn.setOnClickListener(secondBtnListener);
        } else {
            secondbtn.setVisibility(View.GONE);
        }

        permissiondialog.show();
        return permissiondialog;
    }


    /**
     * Builds an AlertDialog that cannot be cancelled, around a custom roaming layout. btnNo with
     * onClickBtnNo fills the positive slot, and btnYes with onClickBtnYes the negative slot.
     */
    public static void showRoamingDetectionAlert(Context context,
                                                 int iconResId,
                                                 String titleTxt,
                                                 String subtitleTxt,
                                                 String descriptionTxt,
                                                 String btnNo,
                                                 String btnYes,
                                                 DialogInterface.OnClickListener onClickBtnNo,
                                                 DialogInterface.OnClickListener onClickBtnYes) {

        AlertDialog.Builder builder;
        // The custom style is applied only above API 22; older devices get the builder's default
        // theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.roaming_detection_dialog, null);
        LinearLayout titleBarView = view.findViewById(R.id.roaming_detection_title_bar);
        // The carrier's stored theme colour is mapped to a colour resource and then resolved for
        // this context.
        titleBarView.setBackgroundColor(ContextCompat.getColor(context, Common.getThemeColorResId(CarrierPrefs.getCarrierThemeColor(context))));
        AppCompatImageView iconView = view.findViewById(R.id.roaming_detection_icon);
        TextView titleView = (AppCompatTextView) view.findViewById(R.id.roaming_detection_title);
        TextView subtitleView = (AppCompatTextView) view.findViewById(R.id.roaming_detection_subtitle);
        TextView descriptionView = (AppCompatTextView) view.findViewById(R.id.roaming_detection_description);

        titleView.setText(titleTxt);
        subtitleView.setText(subtitleTxt);
        descriptionView.setText(descriptionTxt);
        iconView.setImageResource(iconResId);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(btnNo, onClickBtnNo);
        builder.setNegativeButton(btnYes, onClickBtnYes);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Uses day/month/year, then hh:mm:ss on a 12-hour clock with the AM/PM marker, in the device's
     * default time zone.
     */
    public static String formatDateTime(long timeStamp) {
        String format = null;
        Date date = new Date(timeStamp);
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
        format = df.format(date.getTime());
        return format;
    }

    /**
     * Formats in GMT with the caller's pattern, so the same timestamp gives the same text on every
     * device whatever its zone.
     */
    public static String formatDate(long timeStamp, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = new Date(timeStamp);
        String formattedDate = sdf.format(date);
        return formattedDate;
    }

    /**
     * Posts a high-importance notification on channel "10001", and tapping it sends a broadcast to
     * NotificationReceiver.
     */
    public static void showSettingsNotification(String title, String contentBody, Context context) {

        Intent setHomeIntent = new Intent(context, SettingsMainActivity.class);
        setHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent resultIntent = new Intent(context, NotificationReceiver.class);
        PendingIntent pendingIntentYes;
        // From API 31 a PendingIntent must state whether it is mutable, so FLAG_MUTABLE is used
        // there; older versions use FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentYes = PendingIntent.getBroadcast(context, 0, resultIntent,
                    PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntentYes = PendingIntent.getBroadcast(context, 0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "10001");
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(contentBody);
        builder.setAutoCancel(true);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(contentBody);
        builder.setStyle(bigTextStyle);
        // The default notification sound is set on the builder for versions without channels; from
        // API 26 the channel's settings take over.
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        builder.setContentIntent(pendingIntentYes);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created on every call from API 26. Creating it again with the same ID is
        // allowed by the platform.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "10001";
            CharSequence name = context.getResources().getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(mChannel);
        }
        // Every call uses notification ID 0, so each new settings notification replaces the one
        // before.
        notificationManager.notify(0, builder.build());
    }


    /**
     * Looks up the caller's name and picture from the number in url, builds a full-screen
     * incoming-call notification with cancel and answer actions, starts the service in the
     * foreground with it, and returns it.
     */
    public static Notification buildIncomingCallNotification(String url, final String displayName, Context context, VoipService service) {
        String name;
        String picPath;
        String line = getNameAndPicPath(Common.getNumberFromUri(WelravoApp.getAppContext(), url));
        if (!TextUtils.isEmpty(line)) {
            // The "name@pic" string is split on "@": part 0 becomes the title when non-null, and
            // part 1 is the picture path to decode.
            String[] parts = line.split("@");
            name = parts[0];
            picPath = parts[1];
        } else {
            name = null;
            picPath = "";
        }
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(picPath)) {
            bitmap = DrawableUtils.decodeBitmap(picPath);
        } else {
            bitmap = BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.re_av);
        }
        // If decoding gave null, cropToCircle's catch returns null and the default avatar is
        // loaded just below.
        Bitmap bitmapCircle = cropToCircle(bitmap);
        bitmap = bitmapCircle;

        if (bitmap == null) {
            bitmap = BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.re_av);
        }

        Intent cancelIntent = new Intent(context, VoipService.NotificationHandler.class);
        cancelIntent.setAction("com.welravo.instavoice.voip.incancel");
        // Request codes 2, 3 and 7 keep the three PendingIntents distinct, so they do not
        // overwrite each other. The cancel action goes as a broadcast to
        // VoipService.NotificationHandler.
        PendingIntent cancelPending = PendingIntent.getBroadcast(context, 2, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent answerIntent = new Intent(context, InComingCallActivityV2.class);
        answerIntent.setAction("com.welravo.instavoice.voip.inanswer");
        PendingIntent answerPending = PendingIntent.getActivity(context, 3, answerIntent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);

        Intent view = new Intent(context, InComingCallActivityV2.class);
        PendingIntent viewPending = PendingIntent.getActivity(context, 7, view,
                Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager deviceNotificatioManager = null;
        deviceNotificatioManager = (NotificationManager) context
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        // Channel "call_notification" is shared with the ongoing-call notification, and here it is
        // also set to show its full content on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "call_notification";
            CharSequence channelName = context.getResources().getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            mChannel.enableLights(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(true);
            deviceNotificatioManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "call_notification");

        notificationBuilder.setSmallIcon(R.drawable.icon_notification_small);

        notificationBuilder.setLargeIcon(bitmap);
        notificationBuilder.setAutoCancel(false);

        notificationBuilder.setCategory(NotificationCompat.CATEGORY_CALL);
        // The contact name wins over displayName in the title, while the body always names
        // displayName after the incoming_reachme_call_to text.
        notificationBuilder.setContentTitle(name == null ? displayName : name);
        notificationBuilder.setContentText(context.getResources().getString(R.string.incoming_reachme_call_to) + displayName);

        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        // The full-screen intent opens InComingCallActivityV2 directly when the system allows it.
        // setOngoing keeps the notification from being swiped away while the call rings.
        notificationBuilder.setFullScreenIntent(viewPending, true);

        notificationBuilder.addAction(R.drawable.ic_cancel, context.getResources().getString(R.string.cancel), cancelPending);
        notificationBuilder.addAction(R.drawable.ic_call, context.getResources().getString(R.string.answer), answerPending);

        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setContentIntent(viewPending);
        notificationBuilder.setOngoing(true);

        Notification notification = notificationBuilder.build();
        // startForeground both shows the notification under INCOMING_NOTIFICATION_ID and promotes
        // VoipService, so the caller must pass the running service.
        service.startForeground(VoipService.INCOMING_NOTIFICATION_ID, notification);
        return notification;
    }

    /**
     * Replaces the incoming-call notification with an ongoing one. It has a hang-up action, a
     * running chronometer, and a tap action back to InComingCallActivityV2.
     */
    public static void showOngoingCallNotification(String url, final String displayName, VoipService service, Context context) {
        String name;
        String picPath;
        String line = getNameAndPicPath(Common.getNumberFromUri(WelravoApp.getAppContext(), url));
        if (!TextUtils.isEmpty(line)) {
            String[] parts = line.split("@");
            name = parts[0];
            picPath = parts[1];
        } else {
            name = null;
            picPath = "";
        }
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(picPath)) {
            bitmap = DrawableUtils.decodeBitmap(picPath);
        } else {
            bitmap = BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.re_av);
        }
        // Here the crop is skipped for a null bitmap, and the default avatar below covers both a
        // null decode and a failed crop.
        if (bitmap != null) {
            Bitmap bitmapCircle = cropToCircle(bitmap);
            bitmap = bitmapCircle;
        }

        if (bitmap == null) {
            bitmap = BitmapFactory
                    .decodeResource(context.getResources(),
                            R.drawable.re_av);
        }
        Intent cancelIntent = new Intent(context, VoipService.NotificationHandler.class);
        cancelIntent.setAction("com.welravo.instavoice.voip.hangup");
        // FLAG_CANCEL_CURRENT discards any earlier hang-up PendingIntent with request code 5
        // before creating the new one.
        PendingIntent cancelPending = PendingIntent.getBroadcast(context, 5, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent answerIntent = new Intent(context, InComingCallActivityV2.class);
        PendingIntent answerPending = PendingIntent.getActivity(context, 6, answerIntent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager deviceNotificatioManager = null;
        deviceNotificatioManager = (NotificationManager) context
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "call_notification";
            CharSequence channelName = context.getResources().getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(true);
            deviceNotificatioManager.createNotificationChannel(mChannel);

        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "call_notification");

        notificationBuilder.setSmallIcon(R.drawable.icon_notification_small);
        notificationBuilder.setLargeIcon(bitmap);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);

        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // Falls back to the raw url, not displayName, when the number has no known name.
        notificationBuilder.setContentTitle(name == null ? url : name);
        notificationBuilder.setContentText(context.getResources().getString(R.string.ongoing_reachme_call_at) + displayName);
        // setUsesChronometer shows elapsed time counted from the notification's timestamp, which
        // is set when the notification is built.
        notificationBuilder.setUsesChronometer(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.addAction(R.drawable.re_ic_call_end, context.getResources().getString(R.string.exit), cancelPending);
        notificationBuilder.setContentIntent(answerPending);
        notificationBuilder.setOngoing(true);
        Notification notification = notificationBuilder.build();
        // The incoming notification is cancelled before startForeground moves the service to the
        // ongoing notification ID.
        deviceNotificatioManager.cancel(VoipService.INCOMING_NOTIFICATION_ID);
        service.startForeground(VoipService.ONGOING_NOTIFICATION_ID, notification);
    }
    /**
     * Builds the mode-change text from the formatted number and posts it through
     * showSettingsNotification under the app name.
     */
    public static void showModeChangeNotification(boolean roamingActive, boolean vmActive, Context mContext, String number) {
        String notiMessage = "";
        String roamingNumber = "";
        roamingNumber = formatPhoneNumber(number);
        // Voicemail takes priority when both flags are true. With both false the notification body
        // is empty.
        if (vmActive) {
            notiMessage = mContext.getString(R.string.noti_msg_mode_change_home) + " " + roamingNumber;
        } else if (roamingActive) {
            notiMessage = mContext.getString(R.string.noti_msg_mode_change_international) + " " + roamingNumber;
        }

        if (Engine.loggingEnabled) {
            Log.d("Common ", "createNotificationForModeChange : " + notiMessage);
        }

        ReachMeCommonUtils.
                showSettingsNotification(mContext.getString(R.string.app_name), notiMessage, mContext);
    }

}
