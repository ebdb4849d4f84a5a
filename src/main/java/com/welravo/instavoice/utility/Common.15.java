package com.welravo.instavoice.utility;
import android.content.Context;
import android.content.DialogInterface;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.Response;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.reachme.utils.ReachMeCommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {
    public static String audioFileName;
    public static boolean enabled = true;
    public static long lastTimestamp = 0L;
    private static d.b.a.a.a_2 logger = new d.b.a.a.a_2();
    public static int displayMode;
    public static String currentLanguage;
    public static int retryCount;
    public static boolean isLoggedIn;
    public static String cachedProfileImagePath;
    public static boolean showToast;
    public static String instaId;
    public static TelephonyManager telephonyManager;

    private static final Pattern linkPattern;

    private static final Pattern phoneNumberPattern;

    private static Random random;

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

    private static class LinkSpan extends ClickableSpan {

        private View.OnClickListener clickListener = null;

        public LinkSpan(String url, View.OnClickListener listener) {
            clickListener = listener;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null)
                clickListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Remove the underline
            ds.setUnderlineText(false);
        }
    }

    public interface DialogCallback {
        void onPositiveClick(DialogInterface dialog, int which);

        void onNegativeClick(DialogInterface dialog, int which);

        void onDismiss(DialogInterface dialog);

        void onShow(DialogInterface dialog);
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

            final CarrierResp carrierResp = Engine.getInstance().getCarrierStore().getCarrierForNumber(phoneNumber);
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

            String carrierActiveSuppStr = com.welravo.instavoice.appcore.Engine.getInstance().getConfiguration().getCarrierActiveSupportJson();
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
        final String jsonStr = Engine.getInstance().getConfiguration().getUserNumbersJson();
        if (com.welravo.instavoice.appcore.Engine.DEBUG)
            Log.e("Utility/Common", "Common -> getPrimaryPhoneItem() jsonStr " + jsonStr);

        try {
            if (TextUtils.isEmpty(jsonStr))
                return createPrimaryPhoneItem(context);

            JSONArray numbers = new JSONArray(jsonStr);
            if (numbers.length() <= 0)
                return createPrimaryPhoneItem(context);

            for (int i = 0; i < numbers.length(); i++) {
                JSONObject jsonObject = numbers.getJSONObject(i);
                if (jsonObject.getBoolean("is_primary")) {
                    final PhoneNumberItem.PhoneNumberItemBuilder primaryBuilder = parsePhoneNumberItem(context, jsonObject);
                    primaryBuilder.setPrimary(true);
                    PhoneNumberItem primaryItem = primaryBuilder.build();
                    BundlePack bundlePack = CarrierDataManager.getBundlePackByMsisdn(primaryItem.getFormattedNumber());
                    primaryItem.setUnread(bundlePack != null);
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
            if (com.welravo.instavoice.appcore.Engine.getInstance().getConfiguration().getAppState() == 102)
                ReachMeCommonUtils.postData(context, 0, "", null, listener, errorListener);
        }
        else
            ReachMeCommonUtils.postData(context, 0, "", null, listener, errorListener);
    }

    public static void applyBundlePack(PhoneNumberItem primaryItem, PhoneNumberItem.PhoneNumberItemBuilder builder) {
        BundlePack bundlePack = primaryItem != null ? CarrierDataManager.getBundlePackByMsisdn(primaryItem.getFormattedNumber()) : null;
        if (builder != null)
            builder.setReserved(bundlePack != null);
        if (primaryItem != null) {
            primaryItem.setUnread(bundlePack != null);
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

                iconView = (AppCompatImageView) itemView.findViewById(R.id.image);
                titleView = (TextView) itemView.findViewById(R.id.permiso);
            }
        }
    }


    public interface StringCallback {
        void onResult(String text);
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
}
