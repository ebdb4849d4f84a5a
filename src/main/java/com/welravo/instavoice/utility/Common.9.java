package com.welravo.instavoice.utility;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.RemoteViews;
import androidx.core.app.NotificationManagerCompat;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.instavoice.ActivateBuyReachMeFlow;
import com.welravo.instavoice.BuyReachMeNumberFlow;
import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.PaymentSomtelActivity;
import com.welravo.instavoice.Personalisation;
import com.welravo.instavoice.R;
import com.welravo.instavoice.SelectCarrierActivity;
import com.welravo.instavoice.SelectOperatorActivity;
import com.welravo.instavoice.WelcomeBackActivity;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.NotificationDisplayBean;
import com.welravo.instavoice.constants.CountryFlags;
import com.welravo.instavoice.exception.BuilderInsufficientDataException;
import com.welravo.instavoice.exception.BuilderInvalidDataException;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.settings.BundlesListActivity;
import com.welravo.instavoice.settings.SettingsPhoneDetailedActivity;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.viewholder.LayoutCache;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {
    public static String cachedAudioPath;
    public static String cachedProfileImagePath;
    public static boolean enabled = true;
    public static String cachedDisplayName;
    public static String currentLanguage;
    public static boolean isLoggedIn;
    public static TelephonyManager telephonyManager;
    public static com.bumptech.glide.request.e_2 imageRequest;

    public interface StringCallback {
        void onResult(String str);
    }

    public static void openUrl(Context context, String url, String title, boolean shareDialog) {
        // A null context or an empty url does nothing.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK (268435456) lets this start from a non-Activity context such as
        // the application context.
        intent.addFlags(268435456);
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
            returnDrawable = a.a.k.a.a_2.c(context, id);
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
        Phonenumber.PhoneNumber phone = parsePhoneNumber(context, phoneNumber, true);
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
            intent.putExtra("flag_res_id", (Integer) CountryFlags.flagsByCode.get(countryBean.getCountryCode()));
            intent.putExtra("key_onboarding_flow", true);
            // 268468224 is FLAG_ACTIVITY_NEW_TASK together with FLAG_ACTIVITY_CLEAR_TASK. The
            // target replaces the whole existing task, so Back does not return to earlier screens.
            intent.setFlags(268468224);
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
            intent.setFlags(268468224);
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
            intent.putExtra("is_intl_acti", phoneNumberItem.isInternationalActive());
            intent.putExtra("is_bundle_purchased", phoneNumberItem.isBundlePurchased());
            intent.putExtra("is_home_supp", phoneNumberItem.isHomeSupported());
            intent.putExtra("phone_num", phoneNumberItem.getPhoneNumber());
            intent.putExtra("iso_country_code", phoneNumberItem.getIsoCountryCode());
            intent.putExtra("carrier_name", phoneNumberItem.getCarrierName());
            intent.putExtra("key_phone_number_item", phoneNumberItem);
            intent.setFlags(268468224);
        } else if (nextScreen == 119) {
            getDefaultPhoneNumber(context);
            intent = new Intent(context, ActivateBuyReachMeFlow.class);
            intent.setFlags(268468224);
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

            CarrierResp carrierInfoResp = Engine.getInstance().getCarrierManager().getCarrierInfo(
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
                    intent.setFlags(268468224);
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
                PhoneNumberItem.Builder builder = new PhoneNumberItem.Builder();
                builder.setCountryCode(countryBean.getCountryCode());
                builder.setPhoneNumber(reader.getPhoneNumberWithoutIsd());
                builder.setNetworkName(carrier);
                builder.setSubtitle(subtitle);
                builder.setCountryName(countryBean.getCountryName());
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
            intent.setFlags(268468224);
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
            intent.setFlags(268468224);
        } else {
            intent = new Intent(context, Personalisation.class);
            Engine.getInstance().getConfigurationReader().setOnboardingState(101);
            intent.setFlags(268468224);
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
    public static com.bumptech.glide.request.e_2 getDefaultRequestOptions() {
        if (Common.imageRequest == null) {
            new com.bumptech.glide.request.e_2().b();
            Common.imageRequest = com.bumptech.glide.request.e_2.H().b(R.drawable.single_user).a(com.bumptech.glide.load.engine.h.a).a(R.drawable.single_user);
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
            bitmapIcon = Common.decodeBitmapFile(strPhoneBMPPath);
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

        // Request code 0 with FLAG_UPDATE_CURRENT (134217728) means two calls whose intents are
        // filter-equal share one PendingIntent, and the newer extras overwrite the older ones.
        // Extras play no part in that comparison, but the target class does, so home and
        // conversation intents stay separate.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                134217728);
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
        Uri pushTone = Uri.parse("android.resource://" + com.facebook.g_2.c().getPackageName() + "/2131820545");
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
        androidx.core.app.h.e_2 mBuilder = new androidx.core.app.h.e_2(WelravoApp.getAppContext(), "InstaVoice");

        mBuilder.a(notificationView);
        mBuilder.f(R.drawable.profile_iv_icon);

        mBuilder.c((CharSequence) displayName);
        mBuilder.d(tickerContent);

        mBuilder.a(bitmapIcon);
        mBuilder.b((CharSequence) contentText);
        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().info("Common : setMessageNotification() : After creating NotificationCompat.Builder");
        }

        // More than one message line takes the first style, with every line added. A single line
        // or a null list takes the second style, built from contentText.
        if (arrMessage != null && arrMessage.size() > 1) {
            androidx.core.app.h.g_2 mInboxStyle = new androidx.core.app.h.g_2();
            mInboxStyle.b(displayName);
            mInboxStyle.c(summaryText);
            for (SpannableString message : arrMessage) {
                mInboxStyle.a(message);
            }
            mBuilder.a(mInboxStyle);
        } else {
            androidx.core.app.h.c_2 bigStyle = new androidx.core.app.h.c_2();
            bigStyle.a(contentText);
            bigStyle.b(displayName);
            mBuilder.a(bigStyle);
        }

        androidx.core.app.n.a(context).a(intent);
        mBuilder.a(pending);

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
                PendingIntent pendingListen = PendingIntent.getActivity(context, 0, listenNotify, PendingIntent.FLAG_UPDATE_CURRENT);

                mBuilder.a(R.drawable.listen, listen, pendingListen);
            }

            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().info("Common : setMessageNotification() : adding callPending to builder");
            }
            mBuilder.a(R.drawable.call, context.getResources().getString(R.string.missed_call_call), callPending);
        }

        mBuilder.a(4, 1000, 2000);
        mBuilder.c("group");

        mBuilder.b(true);
        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().info("Common : setMessageNotification() : playTheSound  = " + NotificationDisplayBean.playTheSound + " Uri for the notification tone = " + Uri.parse("android.resource://" + context.getPackageName() + "/2131820545"));
        }
        // The custom tone is set only when the bean asks for sound.
        if (NotificationDisplayBean.playTheSound) {
            String tone = getNotificationToneUri(context);
            mBuilder.a(Uri.parse(tone));
        }

        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().info("Common : setMessageNotification() : NotificationManagerCompat create & notify to show Push Notification");
        }
        notificationManager = NotificationManagerCompat.from(context);
        // The id is fixed, so every call replaces the notification shown by the previous one
        // instead of adding a second one.
        notificationManager.notify(555, mBuilder.a());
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
}
