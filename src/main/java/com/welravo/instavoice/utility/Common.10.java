package com.welravo.instavoice.utility;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.SmsBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.beans.VoiceMailInfoBean;
import com.welravo.instavoice.constants.CountryFlags;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.reqbean.CustomSettings;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {
    public static boolean enabled = true;
    public static long lastTimestamp = 0L;
    private static BitmapFactory.Options bitmapOptions;

    public interface DialogListener {
        void onPositiveClick(DialogInterface dialog, int which);

        void onNegativeClick(DialogInterface dialog, int which);

        void onDismiss(DialogInterface dialog);

        void onShow(DialogInterface dialog);
    }

    private static void startWearableThread(final Context context, final ArrayList<MessageBean> messages, final Bitmap bitMap,
                                            final androidx.core.app.k notificationBuilder) {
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
            if (sendContactId) fromContact.setContact_id(Engine.getInstance().getPreferences().getUserContactId());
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
                Engine.getInstance().getPreferences().setCustomSettings(customSettings);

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
                            Engine.getInstance().getPreferences().setVbEnabled(userSettingsBean.isVb_enable());
                        }

                        if (response.getShare_location() != null) {
                            if (response.getShare_location()) {
                                userSettingsBean.setShare_location(true);
                            } else {
                                userSettingsBean.setShare_location(false);
                            }
                            Engine.getInstance().getPreferences().setShareLocation(userSettingsBean.isShare_location());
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
                                        if (!jsonObjectresult.has(carrierName) && ussdCarrierObj.has(carrierName)) {
                                            jsonObjectresult.put(carrierName, ussdCarrierObj.getBoolean(carrierName));
                                        }
                                        if (!jsonObjectresult.has(audioFileName) && ussdCarrierObj.has(audioFileName)) {
                                            jsonObjectresult.put(audioFileName, ussdCarrierObj.getBoolean(audioFileName));
                                        }
                                        if (!jsonObjectresult.has(keyRoaming) && ussdCarrierObj.has(keyRoaming)) {
                                            jsonObjectresult.put(keyRoaming, ussdCarrierObj.getBoolean(keyRoaming));
                                        }
                                        if (!jsonObjectresult.has(keyCarrierName) && ussdCarrierObj.has(keyCarrierName)) {
                                            jsonObjectresult.put(keyCarrierName, ussdCarrierObj.getString(keyCarrierName));
                                        }
                                        if (!jsonObjectresult.has(bundleIntlKey) && ussdCarrierObj.has(bundleIntlKey)) {
                                            jsonObjectresult.put(bundleIntlKey, ussdCarrierObj.getBoolean(bundleIntlKey));
                                        }
                                        if (!jsonObjectresult.has(authToken) && ussdCarrierObj.has(authToken)) {
                                            jsonObjectresult.put(authToken, ussdCarrierObj.getBoolean(authToken));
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

                                Engine.getInstance().getPreferences().setCarrierInfo(carrierObj.toString());
                                Engine.getInstance().getPreferences().setVoiceMailInfo(voiceMailInfoObject.toString());


                                // Carrier settings are persisted through the settings manager only
                                // when buildCarrierJson has set isLoggedIn; the preferences above
                                // are written either way.
                                if (isLoggedIn) {
                                    Engine.getInstance().getUserSettingsManager().saveUserSettings(userSettingsBean);
                                }
                            } else {
                                userSettingsBean.setCarrier(response.getCarrier());
                                Engine.getInstance().getPreferences().setCarrierInfo(response.getCarrier());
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
            Engine.getInstance().getPreferences().setVbEnabled(Engine.getInstance().getPreferences().isVbEnabled());
            Engine.getInstance().getPreferences().setShareLocation(userSettingsBean.isShare_location());
            if (TextUtils.isEmpty(userSettingsBean.getCarrier())) {
                if (Engine.getInstance().getPreferences().getCarrierInfo() != null) {
                    userSettingsBean.setCarrier(Engine.getInstance().getPreferences().getCarrierInfo());
                }
            }
            // Unlike the carrier path, this path saves regardless of isLoggedIn.
            Engine.getInstance().getUserSettingsManager().saveUserSettings(userSettingsBean);
        }
    }
    public static boolean isLoggedIn;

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


    /**
     * These key names are used when merging ussd_string values into carrier entries in
     * parseCustomSettings, so they need values before that runs.
     */
    public static String carrierName;
    public static String audioFileName;
    public static String keyRoaming;
    public static String keyCarrierName;
    public static String bundleIntlKey;
    public static String authToken;
    public static String bundleVmKey;

    public static String countryIsoCode;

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


}
