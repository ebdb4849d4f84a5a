/*
 * Keeps one shared settings model that turns integer request codes into network request beans,
 * answers UI requests from the local settings store or the network, and folds server responses
 * back into local state. onRequest handles a code in one of two ways: it answers from
 * getSettingsStore at once, or it calls buildRequest, puts the bean on a ServiceRequest and hands
 * it to requestToNetwork. callback later receives the ServerResult for the same code, updates the
 * cached userSettings, the ConfigurationReader and the carrier store, and tells the UI through
 * sendNotificationToUi. The userSettings field is shared by all these paths and is replaced by
 * fetch responses, UI saves and storeSettings. Missed-call state lives in one reused
 * missedCallSettings bean, which updateMissedCallInfo rebuilds from the stored voicemails_info
 * JSON.
 */
package com.welravo.instavoice.appcore;

import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.CarrierInfoBean;
import com.welravo.instavoice.beans.MissedCallSettingsBean;
import com.welravo.instavoice.beans.SupportContactBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.beans.VoiceMailInfoBean;
import com.welravo.instavoice.reqbean.CallFrwdStatusReq;
import com.welravo.instavoice.reqbean.Disconnect;
import com.welravo.instavoice.reqbean.FetchUserSettings;
import com.welravo.instavoice.reqbean.ListCarriers;
import com.welravo.instavoice.reqbean.RMCallSummReqBean;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.SetGreetingsReq;
import com.welravo.instavoice.reqbean.UpdateUserSettings;
import com.welravo.instavoice.reqbean.UpdateUserSettingsEmulate;
import com.welravo.instavoice.reqbean.VoiceMailSettingReq;
import com.welravo.instavoice.respbeans.CallFrwdStatusResp;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.respbeans.DisconnectResponse;
import com.welravo.instavoice.respbeans.FetchUserSettingResponse;
import com.welravo.instavoice.respbeans.ListCarrierResp;
import com.welravo.instavoice.respbeans.RMCallSummRespBean;
import com.welravo.instavoice.respbeans.UpdateUserSettingsResp;
import com.welravo.instavoice.respbeans.VoiceMailSettingResp;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.reachme.utils.ReachMeCommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared model for user settings, the carrier list and missed-call or voicemail state.
 * buildRequest turns request codes into network beans, onRequest answers UI requests, and
 * callback applies server responses.
 */
public class SettingsModel extends BaseModel {

    /**
     * Created on first use by getInstance and dropped by clearInstance, which first calls reset on
     * it, so the next getInstance builds and initializes a new model.
     */
    private static SettingsModel instance;
    /**
     * The four unit lengths are set once in the static block and used only by updateMissedCallInfo
     * to split an elapsed time into days, hours, minutes and seconds. A day is 86,400,000 ms,
     * which still fits in an int.
     */
    private static int dayMillis;
    private static int hourMillis;
    private static int minuteMillis;
    private static int secondMillis;
    /**
     * The settings of the signed-in user as this model last saw them. It stays null until
     * prepareSettingsResult, onRequest (59, 61, 122, 139), a fetch response or storeSettings sets
     * it, and clearUserSettings nulls it again. The local social toggles in onRequest only act
     * when it is non-null.
     */
    private UserSettingsBean userSettings = null;
    /**
     * Rebuilt from the server list in callback 138 when the server reports a change, or reloaded
     * from CarrierDataManager for the requested country when that request fails.
     */
    public ArrayList<CarrierResp> carrierList = null;
    /**
     * One bean that every updateMissedCallInfo call overwrites in place. getMissedCallSettings
     * hands out this same object, so a caller that holds it sees later updates.
     */
    MissedCallSettingsBean missedCallSettings = new MissedCallSettingsBean();

    static {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms per day. The other three are 3,600,000, 60,000 and
        // 1,000.
        dayMillis = 24 * 60 * 60 * 1000;
        hourMillis = 60 * 60 * 1000;
        minuteMillis = 60 * 1000;
        secondMillis = 1000;
    }

    /**
     * Private, so instances only come from getInstance. It initializes with the application
     * context rather than a caller's context.
     */
    private SettingsModel() {
        modelName = "SettingsModel";
        initialize(WelravoApp.getAppContext());
    }

    /**
     * Scans the user's contacts for one whose contact_id has an entry in the voicemails_info JSON
     * object with "enabled" set to true. For example, info {"c1":"{\"enabled\":true}"} with
     * contacts [{"contact_id":"c1"}] gives true. A null info string gives false. A JSONException,
     * such as a contact with no contact_id or an entry with no "enabled" key, ends the scan and
     * returns whatever was found before it.
     */
    public static boolean hasEnabledContact() {

        String voiceMailsInfo = Engine.getInstance().getConfigurationReader().getVoiceMailsInfo();
        boolean hasEnabled = false;
        try {
            if (voiceMailsInfo != null) {
                JSONObject jsonItem = new JSONObject(voiceMailsInfo);
                // The contacts come from the configuration as a JSON array string and are parsed
                // on every call. Unparsable text throws here and lands in the catch below.
                JSONArray contactArray = new JSONArray(Engine.getInstance().getConfigurationReader().getUserContacts());
                for (int i = 0; i < contactArray.length(); i++) {

                    JSONObject jsonObject = contactArray.getJSONObject(i);
                    String id = jsonObject.getString("contact_id");
                    if (id != null && jsonItem.has(id)) {

                        // Each entry's value is itself a JSON string, so it is read as a string
                        // and parsed a second time into mcalItem.
                        String data = jsonItem.getString(id);
                        if (data != null) {
                            JSONObject mcalItem = new JSONObject(data);
                            if (mcalItem.getBoolean("enabled")) {
                                hasEnabled = true;
                                // The first enabled contact settles the answer, so the rest of the
                                // array is not read.
                                break;
                            }
                        }
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hasEnabled;
    }

    /**
     * Resets the old instance before dropping the reference, so state held by the base model does
     * not carry over into the model that getInstance creates next.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance.reset();
        }
        instance = null;
    }

    /**
     * Creates the instance on the first call, after startup or after clearInstance. All later
     * calls share that one object.
     */
    public static SettingsModel getInstance() {
        if (instance == null) {
            instance = new SettingsModel();
        }
        return instance;
    }

    @Override
    protected boolean initialize(Context context) {
        return super.initialize(context);
    }

    /**
     * Reads the cached carrier JSON for the country and maps it to a CarrierResp with Jackson. It
     * returns null when nothing is stored or the text can't be parsed. The is_hlr_callfwd_enabled
     * value is read from the carrier's USSD string only for the debug log, so callers get just the
     * parsed bean.
     */
    public CarrierResp loadCarrier(String countryCode) {
        ObjectMapper objectMapper = new ObjectMapper();

        objectMapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);

        String carrierCarrierJson = Engine.getInstance().getConfigurationReader().getCarrierCarrierJson(countryCode);
        CarrierResp carrierResp = null;
        if (!TextUtils.isEmpty(carrierCarrierJson)) {
            try {
                carrierResp = objectMapper.readValue(carrierCarrierJson, CarrierResp.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean is_hlr_callforwarding_enabled = false;
        if (carrierResp != null && !TextUtils.isEmpty(carrierResp.getUssd_string())) {
            try {
                // The carrier's USSD string holds a JSON object. The flag stays false when the key
                // is absent or the text is not valid JSON.
                JSONObject json = new JSONObject(carrierResp.getUssd_string());
                if (json.has("is_hlr_callfwd_enabled")) {
                    is_hlr_callforwarding_enabled = json.getBoolean("is_hlr_callfwd_enabled");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().debug("Printing the HLR status for the selected carriers : : " + is_hlr_callforwarding_enabled);
        return carrierResp;
    }

    /**
     * Maps a request code to a filled-in request bean. It returns null for a code outside 0..187,
     * for a code with no case below, for 21 without a request, and for 59 or 77 when the bean has
     * no positive user id. Cases 61, 71, 138, 139, 140, 165 and 170 read fields of request without
     * a null check, so their callers must always pass one.
     */
    public RequestBean buildRequest(int requestCode, com.welravo.instavoice.async.ServiceRequest request) {
        RequestBean networkBaase = null;

        // Rejects codes before any configuration is read. For example, 187 passes this check and
        // 188 or -1 returns null here.
        if (requestCode < 0 || requestCode >= 188) {
            if (Engine.loggingEnabled)
                WelravoApp.getAppCore().error("incorrect input param");
            return null;
        }

        Engine engine = Engine.getInstance();
        ConfigurationReader configurationReader = engine.getConfigurationReader();

        long iv_user_id = 0L;

        switch (requestCode) {
            // The app name stored on the Disconnect bean comes back to callback 21 in
            // response.requestBean, where it decides whether the Facebook or the Twitter flags are
            // cleared.
            case 21:
                if (request != null) {
                    Disconnect disconnect = new Disconnect();
                    networkBaase = disconnect;
                    disconnect.setupRequest(requestCode);
                    disconnect.setUser_secure_key(configurationReader.getUserSecureKey());
                    disconnect.setApp(request.app);
                }
                break;


            // Codes 59 and 77 both build the same fetch bean set up as 59. The bean is kept only
            // if getIv_user_id returns a positive value after setupRequest. Otherwise networkBaase
            // stays null and the caller receives null.
            case 59:
            case 77: {
                FetchUserSettings fetchUserSettings = new FetchUserSettings();
                fetchUserSettings.setupRequest(59);
                iv_user_id = fetchUserSettings.getIv_user_id();
                if (iv_user_id > 0) {
                    networkBaase = fetchUserSettings;
                    fetchUserSettings.setUser_secure_key(configurationReader.getUserSecureKey());
                    fetchUserSettings.setFetch_voicemails_info(true);
                    // A non-null request must carry a non-null action, because equals is called on
                    // it. Only the exact text "ussd_only" sets the flag.
                    if (request != null && request.action.equals("ussd_only"))
                        fetchUserSettings.setUssd_only(true);
                }
            }
            break;
            case 61:

            // Codes 61 and 71 both build an update set up as 61 from the UserSettingsBean in
            // request.baseBean, so baseBean must be that type. The voip flag is only ever set to
            // true, never cleared, and usr_manual_trans is sent as true whatever the bean says.
            case 71: {
                UpdateUserSettings updateUserSettings = new UpdateUserSettings();
                networkBaase = updateUserSettings;
                updateUserSettings.setupRequest(61);
                updateUserSettings.setUser_secure_key(configurationReader.getUserSecureKey());

                UserSettingsBean userSettings = (UserSettingsBean) request.baseBean;
                if (userSettings.isVoip_setting()) {
                    updateUserSettings.setVoip_setting(true);
                }
                updateUserSettings.setFb_post_enabled(userSettings.isFb_post_enabled());
                updateUserSettings.setTw_post_enabled(userSettings.isTw_post_enabled());
                updateUserSettings.setSend_email_for_iv(userSettings.isSend_email_for_iv());
                updateUserSettings.setSend_email_for_vb(userSettings.isSend_email_for_vb());
                updateUserSettings.setSend_email_for_vsms(userSettings.isSend_email_for_vsms());

                updateUserSettings.setSend_sms_for_vb(userSettings.isSend_sms_for_vb());
                updateUserSettings.setSend_sms_for_vsms(userSettings.isSend_sms_for_vsms());
                updateUserSettings.setSend_sms_for_iv(userSettings.isSend_sms_for_iv());
                updateUserSettings.setCarrier_changed(userSettings.isCarrier_changed());

                updateUserSettings.setCountry_manual_trans(userSettings.isCountry_manual_trans());
                updateUserSettings.setUsr_manual_trans(true);

                // The acti/deact flag put on the bean here is read back from response.requestBean
                // by callback 61/71, which clears the configuration flag once the server answers
                // ok.
                updateUserSettings.setActiDeactUpdate(userSettings.isActiDeactiUpadte());
                updateUserSettings.setTest_obd_update(userSettings.getTest_obd_update());
                updateUserSettings.setTest_obd_success(userSettings.getTest_obd_success());
                updateUserSettings.setTest_obd_msisdn(userSettings.getTest_obd_msisdn());


                // The bean's custom settings are packed into one JSON string. The field is left
                // unset when Common.buildSettingsJson returns null.
                String customSettings = Common.buildSettingsJson(userSettings);
                if (customSettings != null) {
                    updateUserSettings.setCustom_settings(customSettings);
                }


            }
            break;

            // Unlike 59, this fetch is kept without a user-id check. The SIM fields are added only
            // for "ussd_only" requests on a device that reports a non-empty SIM operator, and
            // login_phone then takes request.countryCode.
            case 122: {
                FetchUserSettings fetchUserSettings = new FetchUserSettings();
                networkBaase = fetchUserSettings;
                fetchUserSettings.setupRequest(122);
                fetchUserSettings.setUser_secure_key(configurationReader.getUserSecureKey());
                if (request != null && request.action.equals("ussd_only")) {
                    fetchUserSettings.setUssd_only(true);
                    // getSystemService may return null, and getSimOperator returns an empty string
                    // when there is no usable SIM. Both cases leave the SIM fields unset.
                    TelephonyManager telephonyManager = (TelephonyManager) WelravoApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null && !TextUtils.isEmpty(telephonyManager.getSimOperator())) {
                        fetchUserSettings.setMccmnc(telephonyManager.getSimOperator());
                        fetchUserSettings.setSim_country_iso(telephonyManager.getSimCountryIso());
                        fetchUserSettings.setLogin_phone(request.countryCode);
                    }
                }
            }
            break;

            // Asks for either one country together with its last stored transaction number, or a
            // list of countries with no number. callback 138 replaces the stored carriers when the
            // server reports a change, or when the request's number is -1.
            case 138: {
                ListCarriers carriersList = new ListCarriers();
                networkBaase = carriersList;
                carriersList.setupRequest(requestCode);
                // The key comes from getSecureKey, not from getUserSecureKey as in the other
                // cases.
                carriersList.setUser_secure_key(configurationReader.getSecureKey());
                if (!TextUtils.isEmpty(request.countryCode)) {
                    carriersList.setCountry_code(request.countryCode);
                    carriersList.setUpdate_trno(configurationReader.getCarrierTrnFor(request.countryCode));
                } else {
                    carriersList.setCountry_list(request.countryList);
                }
                carriersList.setFetch_voicemails_info(true);
            }
            break;

            // Copies the caller's action, phone, mode and request mode as given. async is set only
            // when the caller supplied it, so otherwise the bean keeps its own default, and
            // callback 165 branches on that value.
            case 165: {
                VoiceMailSettingReq voiceMailSettingReq = new VoiceMailSettingReq();
                networkBaase = voiceMailSettingReq;
                voiceMailSettingReq.setupRequest(requestCode);
                voiceMailSettingReq.setAction(request.action);
                voiceMailSettingReq.setPhone_num(request.phone);
                voiceMailSettingReq.setMode(request.mode);
                voiceMailSettingReq.setReq_mode(request.reqMode);
                if (request.async != null) {
                    voiceMailSettingReq.setAsync(request.async);
                }

            }
            break;

            // Unlike 122, the SIM and phone values come from the caller's request instead of
            // TelephonyManager, so any mccmnc, phone and country iso can be sent.
            case 139: {
                UpdateUserSettingsEmulate emulate = new UpdateUserSettingsEmulate();
                networkBaase = emulate;
                emulate.setupRequest(requestCode);
                emulate.setUser_secure_key(configurationReader.getUserSecureKey());
                if (request != null && request.action.equals("ussd_only"))
                    emulate.setUssd_only(true);
                // These reads need a non-null request even though the ussd_only check above allows
                // null.
                emulate.setMccmnc(request.mccmnc);
                emulate.setLogin_phone(request.phone);
                emulate.setSim_country_iso(request.simCountryIso);
            }
            break;

            // The status query carries only the transaction ids that Common.getTransactionIds
            // collects. callback 181 applies each finished update it gets back.
            case 181: {
                CallFrwdStatusReq frwdStatusReq = new CallFrwdStatusReq();
                networkBaase = frwdStatusReq;
                frwdStatusReq.setupRequest(requestCode);
                frwdStatusReq.setTx_ids(Common.getTransactionIds());
            }
            break;

            // Builds the greeting change for the login number with the caller's delete options.
            case 140: {
                SetGreetingsReq req = new SetGreetingsReq();
                networkBaase = req;
                req.setupRequest(requestCode);
                req.setDelete_gr(request.deleteGroup);
                req.setDelete_nm(request.deleteName);
                // Any non-empty mediaFormat sends "opus". For example, a caller's "aac" still goes
                // out as "opus", and an empty value leaves the format unset.
                if (!TextUtils.isEmpty(request.mediaFormat)) {
                    req.setMedia_format("opus");
                }
                req.setPhone_num(configurationReader.getLoginId());
                req.setUser_secure_key(configurationReader.getUserSecureKey());

            }
            break;

            // Only the phone number is sent. The debug line writes it to logcat whether or not
            // Engine.loggingEnabled is set.
            case 170: {
                RMCallSummReqBean req = new RMCallSummReqBean();
                networkBaase = req;
                Log.d("Registration", " RM_CALL_SUMM : : : : " + request.phone);
                req.setupRequest(requestCode);
                req.setPhone(request.phone);

            }
            break;
            default:
                break;
        }

        return networkBaase;
    }

    /**
     * Always returns true. Dropping the cached bean makes the next prepareSettingsResult or
     * onRequest 59 load it again from the store.
     */
    public boolean clearUserSettings() {
        if (userSettings != null) {
            userSettings = null;
        }
        return true;

    }

    /**
     * Queues code 32 with no request. onRequest 32 then marks Facebook connected if settings are
     * cached, or queues a fetch (59) if not.
     */
    public void requestFacebookConnect() {
        Engine engine = Engine.getInstance();
        engine.addEngineEvent(1, 32, null);
    }

    /**
     * Reloads the cached settings from the store and returns a new bean with only the fields the
     * settings screen shows. When nothing is stored, responseCode is set to whatever
     * addEngineEvent returns for the queued fetch (59), and baseBean stays unset.
     */
    public ChatListResult prepareSettingsResult() {
        Engine engine = Engine.getInstance();
        ChatListResult result = null;
        ConfigurationReader configurationReader = engine.getConfigurationReader();
        userSettings = engine.getSettingsStore().getUserSettingsOfUser2(configurationReader.getIvUserId());

        result = new ChatListResult();
        if (userSettings != null) {
            result.responseCode = 100;
            UserSettingsBean settings = new UserSettingsBean();

            settings.setVsms_allowed(userSettings.isVsms_allowed());
            settings.setFb_connected(userSettings.isFb_connected());
            settings.setTw_connected(userSettings.isTw_connected());
            settings.setFb_post_enabled(userSettings.isFb_post_enabled());
            settings.setTw_post_enabled(userSettings.isTw_post_enabled());
            settings.setDefaultVoiceMode(userSettings.getDefaultVoiceMode());
            settings.setRecordTime(userSettings.getRecordTime());
            settings.setVb_enable(userSettings.isVb_enable());
            settings.setCarrier(userSettings.getCarrier());
            settings.setShare_location(userSettings.isShare_location());
            settings.setShowFBFriend(userSettings.isShowFBFriend());
            settings.setShowTWFriend(userSettings.isShowTWFriend());
            settings.setStoreLocation(userSettings.getStoreLocation());
            settings.setVoiceMailInfoBeans(userSettings.getVoiceMailInfoBeans());
            settings.setVoiceMailsInfoString(userSettings.getVoiceMailsInfoString());
            // usr_manual_trans is forced to true here, as it is in buildRequest and
            // saveUserSettingsDetails2.
            settings.setUsr_manual_trans(true);
            settings.setCountry_manual_trans(userSettings.isCountry_manual_trans());

            // Support contacts are copied only when the list is non-empty. An empty or null list
            // leaves the new bean's default in place.
            if (userSettings.getSupportContact() != null && userSettings.getSupportContact().size() > 0) {
                settings.setSupportContact(userSettings.getSupportContact());
            }
            result.baseBean = settings;
        } else {
            result.responseCode = Engine.getInstance().addEngineEvent(1, 59, null);
        }
        return result;
    }

    public MissedCallSettingsBean getMissedCallSettings() {
        return missedCallSettings;
    }

    public UserSettingsBean getUserSettings() {
        return userSettings;
    }

    /**
     * True as soon as one LineSettings in the phone settings cache reports isAnyRoamingActive. An
     * empty cache gives false.
     */
    public boolean hasEnabledSettingItem() {
        HashMap<String, LineSettings> hashMap = PhoneSettingsCache.getInstance().getSettingsMap();
        if (hashMap.size() > 0) {

            Collection<LineSettings> values = hashMap.values();
            for (LineSettings linseSetting : values) {

                if (linseSetting.isAnyRoamingActive()) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Dispatches a UI request by code. Always returns true, also for codes with no case. Some
     * cases answer from the store, some go to the network, and the social cases (32, 33, 74, 75,
     * 99 to 102) only change local settings.
     */
    @Override
    public boolean onRequest(int request, com.welravo.instavoice.async.ServiceRequest serviceRequest) {
        Engine engine = Engine.getInstance();
        ConfigurationReader configurationReader = engine.getConfigurationReader();
        switch (request) {
            // The caller's own ServiceRequest travels to the network, so its app name and the
            // built bean stay together. A null request is ignored.
            case 21:
                if (serviceRequest != null) {
                    serviceRequest.requestBean = buildRequest(request, serviceRequest);
                    requestToNetwork(request, serviceRequest);
                }
                break;
            // Needs a non-null serviceRequest, since buildRequest reads its country fields. The
            // bean goes out on a new ServiceRequest. Any return from requestToNetwork other than
            // 101 sends -10000 to the UI at once instead of waiting for callback.
            case 138: {
                RequestBean networkBaase = null;
                networkBaase = buildRequest(request, serviceRequest);
                com.welravo.instavoice.async.ServiceRequest serverRequest = new com.welravo.instavoice.async.ServiceRequest();
                serverRequest.requestBean = networkBaase;
                int val = requestToNetwork(request, serverRequest);
                if (val != 101) {
                    ChatListResult result = new ChatListResult();
                    result.responseCode = -10000;
                    engine.sendNotificationToUi(request, result);
                }
            }
            break;
            // Serves stored settings unless a refresh is asked for or the action is "ussd_only".
            // For example, callback 181 queues 59 with refreshRequired true, which always reaches
            // the network. Because of the && order, action is then never read. Without a refresh,
            // a non-null request must carry a non-null action.
            case 59: {
                UserSettingsBean tempSettings = engine.getSettingsStore().getUserSettingsOfUser2(configurationReader.getIvUserId());
                RequestBean networkBaase = null;
                if (tempSettings != null && (serviceRequest == null || !serviceRequest.refreshRequired) && (serviceRequest == null || !serviceRequest.action.equals("ussd_only"))) {
                    ChatListResult result = new ChatListResult();
                    userSettings = tempSettings;
                    result.baseBean = userSettings;
                    result.responseCode = 100;
                    engine.sendNotificationToUi(request, result);
                } else {
                    if (Engine.loggingEnabled)
                        WelravoApp.getAppCore().debug("handleUIEvent() : Requesting for FetchUserSettings details");
                    networkBaase = buildRequest(request, serviceRequest);
                    if (serviceRequest == null)
                        serviceRequest = new com.welravo.instavoice.async.ServiceRequest();

                    serviceRequest.requestBean = networkBaase;
                    // The pending flag is set before the request goes out, so code that checks it
                    // while the fetch is running sees it already set.
                    engine.getConfigurationReader().setFetchPending(true);
                    requestToNetwork(request, serviceRequest);
                }
            }
            break;
            // Always fetches from the network. The caller's request only shapes the bean in
            // buildRequest and is not passed on.
            case 77: {
                RequestBean networkBaase = null;
                networkBaase = buildRequest(request, serviceRequest);
                com.welravo.instavoice.async.ServiceRequest serverRequest = new com.welravo.instavoice.async.ServiceRequest();
                serverRequest.requestBean = networkBaase;
                requestToNetwork(request, serverRequest);
            }
            break;

            case 165: {
                if (serviceRequest != null) {
                    serviceRequest.requestBean = buildRequest(request, serviceRequest);
                    requestToNetwork(request, serviceRequest);
                }
            }
            break;
            // buildRequest needs nothing from the caller for 181, so a missing request is replaced
            // with an empty one.
            case 181: {
                if (serviceRequest == null) serviceRequest = new com.welravo.instavoice.async.ServiceRequest();
                serviceRequest.requestBean = buildRequest(request, serviceRequest);
                requestToNetwork(request, serviceRequest);
            }
            break;

            // Needs a non-null serviceRequest: the greeting bean is put on it and sent before
            // execution falls into the pending-settings check.
            case 140: {
                RequestBean networkBaase = null;
                networkBaase = buildRequest(request, serviceRequest);
                serviceRequest.requestBean = networkBaase;
                requestToNetwork(request, serviceRequest);
            }
            // falls through: pending user settings are sent as well
            case 71: {
                RequestBean requestBean = null;
                // getUnsyncedSettings decides only whether to send. What goes out is the full
                // stored settings bean. A stored bean is needed at that point, because
                // buildRequest casts and reads baseBean.
                if (engine.getSettingsStore().getUnsyncedSettings(configurationReader.getIvUserId(), false) != null) {
                    com.welravo.instavoice.async.ServiceRequest serverRequest = new com.welravo.instavoice.async.ServiceRequest();
                    // The user's stored settings go out as an update (71), also when 140 falls
                    // through to here.
                    serverRequest.baseBean = engine.getSettingsStore().getUserSettingsOfUser2(configurationReader.getIvUserId());
                    requestBean = buildRequest(71, serverRequest);
                    serverRequest.requestBean = requestBean;
                    requestToNetwork(71, serverRequest);
                } else {
                    if (Engine.loggingEnabled)
                        WelravoApp.getAppCore().warn("handleUIEvent() : No pending user settings details found");
                }
            }
            break;

            // Needs a non-null serviceRequest, since buildRequest reads its phone and the bean is
            // put back on it.
            case 170: {
                RequestBean requestBean =
                        null;
                requestBean = buildRequest(request,

                        serviceRequest);

                serviceRequest.requestBean = requestBean;
                requestToNetwork(request,
                        serviceRequest);
            }
            break;
            // Only changes local state: the cached bean, the store and the configuration flag,
            // then notifies the UI with 100. With no cached settings, it queues a fetch (59)
            // instead, and the UI gets no reply for 32.
            case 32:

                if (userSettings != null) {
                    userSettings.setFb_connected(true);
                    engine.getSettingsStore().saveUserSettings(configurationReader.getIvUserId(), userSettings, true);
                    configurationReader.setFbConnected(true);
                    ChatListResult catchedresult = new ChatListResult();
                    catchedresult.responseCode = 100;
                    engine.sendNotificationToUi(32, catchedresult);
                } else {
                    if (Engine.loggingEnabled)
                        WelravoApp.getAppCore().warn("handleUIEvent() : settings bean is null.");
                    engine.addEngineEvent(1, 59, null);
                }
                break;
            // The Twitter counterpart of 32, with the same fetch fallback when no settings are
            // cached.
            case 33:

                if (userSettings != null) {
                    userSettings.setTw_connected(true);
                    engine.getSettingsStore().saveUserSettings(configurationReader.getIvUserId(), userSettings, true);
                    configurationReader.setTwConnected(true);
                    ChatListResult catchedresult = new ChatListResult();
                    catchedresult.responseCode = 100;
                    engine.sendNotificationToUi(33, catchedresult);
                } else {
                    if (Engine.loggingEnabled)
                        WelravoApp.getAppCore().warn("handleUIEvent() : settings bean is null.");
                    engine.addEngineEvent(1, 59, null);
                }
                break;

            // Like 32 in reverse. It also clears the friend list, and a failed clear is only
            // logged, so the UI still gets 100.
            case 74: {

                if (userSettings != null) {
                    userSettings.setFb_connected(false);
                    engine.getSettingsStore().saveUserSettings(configurationReader.getIvUserId(), userSettings, true);
                    configurationReader.setFbConnected(false);
                    boolean returned = engine.clearFriendBookList();
                    if (!returned) {
                        if (Engine.loggingEnabled)
                            WelravoApp.getAppCore().error("handleUIEvent() : fblist could not clear.");
                    }
                    ChatListResult catchedresult = new ChatListResult();
                    catchedresult.responseCode = 100;
                    engine.sendNotificationToUi(74, catchedresult);
                } else {
                    if (Engine.loggingEnabled)
                        WelravoApp.getAppCore().warn("handleUIEvent() : settings bean is null.");
                    engine.addEngineEvent(1, 59, null);
                }
            }
            break;

            // Clears the Twitter flag in the cached bean, the store and the configuration. Unlike
            // 74, it leaves the friend list alone.
            case 75: {

                if (userSettings != null) {
                    userSettings.setTw_connected(false);
                    engine.getSettingsStore().saveUserSettings(configurationReader.getIvUserId(), userSettings, true);
                    configurationReader.setTwConnected(false);
                    ChatListResult catchedresult = new ChatListResult();
                    catchedresult.responseCode = 100;
                    engine.sendNotificationToUi(75, catchedresult);
                } else {
                    if (Engine.loggingEnabled)
                        WelravoApp.getAppCore().warn("handleUIEvent() : settings bean is null.");
                    engine.addEngineEvent(1, 59, null);
                }
            }
            break;
            // 99 turns Facebook posting on and 100 turns it off, and both reply to the UI under
            // 99. With no cached settings, it queues the same request code again rather than a
            // fetch (59). For example, 100 queues 100.
            case 99:
            case 100: {
                boolean flag = request == 99 ? true : false;

                if (userSettings != null) {
                    userSettings.setFb_post_enabled(flag);
                    engine.getSettingsStore().saveUserSettings(configurationReader.getIvUserId(), userSettings, true);
                    configurationReader.setFbPostEnabled(flag);
                    boolean returned = engine.clearFriendBookList();
                    if (!returned) {
                        if (Engine.loggingEnabled)
                            WelravoApp.getAppCore().error("handleUIEvent() : fblist could not clear.");
                    }
                    ChatListResult catchedresult = new ChatListResult();
                    catchedresult.responseCode = 100;
                    engine.sendNotificationToUi(99, catchedresult);
                } else {
                    if (Engine.loggingEnabled)
                        WelravoApp.getAppCore().warn("handleUIEvent() : settings bean is null.");

                    engine.addEngineEvent(1, request, null);
                }
            }
            break;

            // Same pattern for Twitter posting: 101 turns it on, 102 off, the UI reply always goes
            // out under 101, and the friend list is cleared here too.
            case 101:
            case 102: {
                boolean flag = request == 101 ? true : false;

                if (userSettings != null) {
                    userSettings.setTw_post_enabled(flag);
                    engine.getSettingsStore().saveUserSettings(configurationReader.getIvUserId(), userSettings, true);
                    configurationReader.setTwPostEnabled(flag);
                    boolean returned = engine.clearFriendBookList();
                    if (!returned) {
                        if (Engine.loggingEnabled)
                            WelravoApp.getAppCore().error("handleUIEvent() : fblist could not clear.");
                    }
                    ChatListResult catchedresult = new ChatListResult();
                    catchedresult.responseCode = 100;
                    engine.sendNotificationToUi(101, catchedresult);
                } else {
                    if (Engine.loggingEnabled)
                        WelravoApp.getAppCore().warn("handleUIEvent() : settings bean is null.");

                    engine.addEngineEvent(1, request, null);
                }
            }
            break;

            // Needs a serviceRequest with contactId set. The UI is notified once
            // missedCallSettings has been rebuilt.
            case 121: {
                updateMissedCallInfo(request, serviceRequest, true);

            }
            break;

            // Serves stored settings unless the action is "ussd_only". Then the caller's request
            // shapes the bean through buildRequest, a new ServiceRequest carries it, and any
            // return other than 101 from requestToNetwork sends -10000 to the UI.
            case 122:
            case 139:

                UserSettingsBean tempUserSettings = engine.getSettingsStore().getUserSettingsOfUser2(configurationReader.getIvUserId());
                if (tempUserSettings != null && (serviceRequest == null || !serviceRequest.action.equals("ussd_only"))) {

                    ChatListResult res = new ChatListResult();
                    userSettings = tempUserSettings;
                    res.baseBean = userSettings;
                    res.responseCode = 100;
                    engine.sendNotificationToUi(request, res);
                } else {
                    if (Engine.loggingEnabled)
                        WelravoApp.getAppCore().debug("handleUIEvent() : Requesting for FetchUserSettings details");
                    RequestBean networkBaase = buildRequest(request, serviceRequest);
                    com.welravo.instavoice.async.ServiceRequest serverRequest = new com.welravo.instavoice.async.ServiceRequest();
                    serverRequest.requestBean = networkBaase;
                    int val = requestToNetwork(request, serverRequest);
                    if (val != 101) {
                        ChatListResult res = new ChatListResult();
                        res.responseCode = -10000;
                        engine.sendNotificationToUi(request, res);
                    }

                }
                break;

            // Saves the caller's settings locally and tells the UI 100 before the update goes out,
            // so the screen does not wait for the server. It updates the stored row when one
            // exists and inserts one otherwise. buildRequest reads serviceRequest.baseBean as a
            // UserSettingsBean, so the caller has to supply one.
            case 61: {

                RequestBean requestBean = null;
                BaseBean baseBean = serviceRequest.baseBean;
                if (baseBean != null) {
                    userSettings = (UserSettingsBean) baseBean;

                    if (engine.getSettingsStore().getUserSettingsOfUser2(configurationReader.getIvUserId()) != null) {
                        engine.getSettingsStore().saveUserSettings(configurationReader.getIvUserId(), userSettings, false);
                    } else {
                        engine.getSettingsStore().insertUserSettings(userSettings, false);
                    }
                }

                ChatListResult res = new ChatListResult();
                res.responseCode = 100;
                engine.sendNotificationToUi(request, res);

                requestBean = buildRequest(request, serviceRequest);
                com.welravo.instavoice.async.ServiceRequest serverRequest = new com.welravo.instavoice.async.ServiceRequest();
                serverRequest.requestBean = requestBean;
                // The acti/deact flag is set in config before sending. callback resets it after
                // an "ok" response.
                if(userSettings.isActiDeactiUpadte()) {
                    configurationReader.setActiDeactUpdate(true);
                }
                requestToNetwork(request, serverRequest);

            }
            break;
            default:
                break;
        }

        return true;
    }

    /**
     * Rebuilds missedCallSettings for one contact. When voicemail is enabled and an entry exists,
     * it stores mca_cnt and a relative time from mca_timestamp: type 2 under 7 days, 3 from 7 to
     * 29 days, 4 from 30 days on. When disabled, it sets type 1 with count 0 and "0:0". If enabled
     * but the entry is missing or bad JSON, the previous values stay. The UI hears 100 only when
     * forcetoUi is set.
     */
    public void updateMissedCallInfo(int request, com.welravo.instavoice.async.ServiceRequest serviceRequest, boolean forcetoUi) {
        String contactId = serviceRequest.contactId;
        Engine engine = Engine.getInstance();
        // isContactVoicemailEnabled reads the stored voicemails_info row first and falls back to
        // the configuration string. The entry read below comes only from the configuration string.
        boolean isEnabled = isContactVoicemailEnabled(engine.getConfigurationReader().getIvUserIdStr(), contactId);
        if (isEnabled) {

            Date currentDate = new Date(System.currentTimeMillis());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            calendar.add(Calendar.DAY_OF_MONTH, -30);

            currentDate.setTime(calendar.getTime().getTime());
            String voiceMailsInfo = engine.getConfigurationReader().getVoiceMailsInfo();
            try {
                if (voiceMailsInfo != null) {
                    JSONObject jsonItem = new JSONObject(voiceMailsInfo);
                    if (jsonItem.has(contactId)) {
                        String data = jsonItem.getString(contactId);
                        if (data != null) {
                            JSONObject mcalItem = new JSONObject(data);
                            // getInt and getLong throw JSONException when mca_cnt or mca_timestamp
                            // is missing. The catch then leaves missedCallSettings as it was.
                            int tempCount = mcalItem.getInt("mca_cnt");

                            long timestamp = mcalItem.getLong("mca_timestamp");

                            missedCallSettings.setCountOfMCInLastThirtyDays(tempCount);
                            missedCallSettings.setIsEnabled(isEnabled);
                            // Example: 3,725,000 ms elapsed gives day 0, hours 3,725,000 /
                            // 3,600,000 = 1, minutes 62 % 60 = 2, seconds 3,725 % 60 = 5. The
                            // first non-zero unit below wins, so the hours plural with 1 is shown.
                            long recivedlTime = System.currentTimeMillis() - timestamp;
                            long day = recivedlTime / dayMillis;
                            long minutes = (recivedlTime / minuteMillis) % 60;
                            long seconds = (recivedlTime / secondMillis) % 60;
                            long hours = (recivedlTime / hourMillis) % 24;
                            // The zero-seconds text is the default. It is kept when day, hours,
                            // minutes and seconds all come out zero, as for an elapsed time under
                            // one second.
                            String reciveTime = WelravoApp.getAppContext().getResources().getQuantityString(R.plurals.missed_call_seconds, 0, 0);

                            // Under a week, the largest non-zero unit is shown: days, then hours,
                            // then minutes, then seconds. All of these use type 2.
                            if (day < 7) {
                                if (day != 0) {
                                    reciveTime = WelravoApp.getAppContext().getResources().getQuantityString(R.plurals.missed_call_days, (int) day, day);
                                } else {

                                    if (hours != 0 ) {
                                        reciveTime = WelravoApp.getAppContext().getResources().getQuantityString(R.plurals.missed_call_hours, (int) hours, hours);
                                    } else {
                                        if (minutes != 0) {

                                            reciveTime = WelravoApp.getAppContext().getResources().getQuantityString(R.plurals.missed_call_minutes, (int) minutes, minutes);

                                        } else if (seconds != 0) {
                                            reciveTime = WelravoApp.getAppContext().getResources().getQuantityString(R.plurals.missed_call_seconds, (int) seconds, seconds);
                                        }
                                    }

                                }

                                missedCallSettings.setType(2);
                                missedCallSettings.setMessageDate(reciveTime);

                            } else {
                                // From 7 days on, the days plural is used. Type 3 covers 7 to 29
                                // days and type 4 covers 30 days and more, for example 10 days
                                // gives type 3 and 45 gives type 4.
                                if (day < 30) {
                                    reciveTime = WelravoApp.getAppContext().getResources().getQuantityString(R.plurals.missed_call_days, (int) day, day);
                                    missedCallSettings.setType(3);
                                    missedCallSettings.setMessageDate(reciveTime);

                                } else if (day >= 30) {

                                    reciveTime = WelravoApp.getAppContext().getResources().getQuantityString(R.plurals.missed_call_days, (int) day, day);
                                    missedCallSettings.setType(4);
                                    missedCallSettings.setMessageDate(reciveTime);
                                }
                            }


                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            // missedCallSettings is set when the object is built and never reassigned, so this
            // null check always passes.
            if (missedCallSettings != null) {
                missedCallSettings.setCountOfMCInLastThirtyDays(0);
                missedCallSettings.setType(1);
                missedCallSettings.setMessageDate("0:0");
                missedCallSettings.setIsEnabled(isEnabled);
            }


        }

        // The result carries only the code. Callers read the new values through
        // getMissedCallSettings.
        ChatListResult result = new ChatListResult();
        result.responseCode = 100;
        if (forcetoUi) {
            engine.sendNotificationToUi(request, result);
        }

    }

    /**
     * Applies a server result for a request code and replies to the UI. Always returns false. The
     * range and null check at the top only logs, and the switch runs afterwards either way.
     */
    @Override
    public boolean callback(int event, ServerResult response) {
        if (event < 0 || event > 188 || response == null) {
            if (Engine.loggingEnabled)
                WelravoApp.getAppCore().error("callback() : incorret input param");
        }

        Engine engine = Engine.getInstance();
        ChatListResult chatResponse_ = null;
        ConfigurationReader config = engine.getConfigurationReader();

        switch (event) {
            // The UI reply always carries code 100 and the raw response. A result counts as
            // successful only with code 100 and a non-null bean. On success with a change, or with
            // a request number of -1, the country's stored carriers are replaced. On failure,
            // carrierList is reloaded from the store.
            case 138:
                chatResponse_ = new ChatListResult();
                chatResponse_.responseCode = 100;
                chatResponse_.responseBean = response.responseBean;

                ListCarrierResp listCarrierResp;
                ListCarriers headerRequest = (ListCarriers) response.requestBean;

                if (response.responseBean != null && response.responseCode == 100) {
                    listCarrierResp = (ListCarrierResp) response.responseBean;

                    ArrayList<CarrierResp> carrierRespList = listCarrierResp.getCountry_list();
                    if (listCarrierResp.isChanged() || headerRequest.getUpdate_trno() == -1) {
                        engine.getCarrierDataManager().deleteCarriersByCountry(headerRequest.getCountry_code());
                        if (carrierRespList != null && carrierRespList.size() > 0) {

                            carrierList = new ArrayList<CarrierResp>();
                            for (CarrierResp data : carrierRespList) {
                                String sourceString = null;
                                sourceString = data.getUssd_string();
                                // Marker checks on the raw USSD string: a "test":"y" carrier is
                                // kept with test_val 1, a "skip":"y" carrier is dropped, and any
                                // other carrier is kept with test_val 0. The test marker is
                                // checked first, so a string with both markers is kept as a test
                                // carrier.
                                if (sourceString != null && sourceString.contains("\"test\":\"y\"")) {
                                    data.setTest_val(1);
                                    carrierList.add(data);
                                } else if (sourceString != null && sourceString.contains("\"skip\":\"y\"")) {
                                    // carriers marked as skipped are left out
                                } else {
                                    data.setTest_val(0);
                                    carrierList.add(data);
                                }
                            }
                            // The stored carriers are deleted even when the new list is empty,
                            // while insertCarriers and the carrierList rebuild happen only for a
                            // non-empty list.
                            engine.getCarrierDataManager().insertCarriers(carrierList, headerRequest.getCountry_code());
                        }
                        engine.sendNotificationToUi(138, chatResponse_);
                        // The new transaction number is saved after the UI has been told. A list
                        // request saves the same number under each country it asked for.
                        if (!TextUtils.isEmpty(headerRequest.getCountry_code())) {
                            config.setCarrierListTrn(headerRequest.getCountry_code(), listCarrierResp.getUpdate_trno());
                        } else {
                            for (String code : headerRequest.getCountry_list()) {
                                config.setCarrierListTrn(code, listCarrierResp.getUpdate_trno());
                            }
                        }

                    } else {
                        // When nothing changed, the UI hears nothing unless the server status is
                        // "error".
                        if (listCarrierResp != null && "error".equals(listCarrierResp.getStatus())) {
                            engine.sendNotificationToUi(138, chatResponse_);
                        }


                    }
                } else {
                    carrierList = engine.getCarrierDataManager().getCarriersByCountry(headerRequest.getCountry_code());
                    engine.sendNotificationToUi(138, chatResponse_);
                }
                break;


            // Only code 100 with a bean and status "ok" stores the result, through
            // saveUserSettingsDetails2. A non-ok status still reaches the UI as 100 with the bean
            // attached, and a failed call reaches it as -10005.
            case 59:
            case 77:
                chatResponse_ = new ChatListResult();
                if (response.responseBean != null && response.responseCode == 100) {
                    chatResponse_.responseCode = 100;
                    chatResponse_.responseBean = response.responseBean;
                    FetchUserSettingResponse settingsResponse = (FetchUserSettingResponse) response.responseBean;
                    if (settingsResponse != null && settingsResponse.getStatus().equalsIgnoreCase("ok")) {
                        // save to the local var  # userSettings and local db
                        // success flow
                        if (Engine.loggingEnabled)
                            WelravoApp.getAppCore().debug("networkCallBack() : FetchUserSettings " + settingsResponse.getUssd_sim());
                        saveUserSettingsDetails2(settingsResponse);

                    } else {
                        // error flow
                        if (Engine.loggingEnabled)
                            WelravoApp.getAppCore().debug("networkCallBack() : FetchUserSettings response is null");
                    }
                } else {
                    chatResponse_.responseCode = -10005;
                }
                engine.sendNotificationToUi(event, chatResponse_);
                break;

            // Passes the result on without storing anything. On success the UI also gets the
            // request bean, so it can see which SIM values were sent.
            case 139:
                chatResponse_ = new ChatListResult();
                if (response.responseBean != null && response.responseCode == 100) {

                    chatResponse_.responseCode = 100;
                    chatResponse_.responseBean = response.responseBean;
                    chatResponse_.requestBean = response.requestBean;
                    FetchUserSettingResponse settingsResponse = (FetchUserSettingResponse) response.responseBean;
                    if (settingsResponse != null && settingsResponse.getStatus().equalsIgnoreCase("ok")) {
                        chatResponse_.responseCode = 100;
                    }
                }
                engine.sendNotificationToUi(event, chatResponse_);
                break;

            // The UI gets the server's own response code. On status "ok", the acti/deact flag in
            // the configuration is cleared if the sent request carried it, and the stored settings
            // are marked synced. Both codes are built as UpdateUserSettings by buildRequest, which
            // makes the cast here hold.
            case 61:
            case 71:
                chatResponse_ = new ChatListResult();
                if (response.responseBean != null) {
                    chatResponse_.responseCode = response.responseCode;
                    chatResponse_.responseBean = response.responseBean;

                    UpdateUserSettingsResp updateUserSettingResponse = (UpdateUserSettingsResp) response.responseBean;

                    if (updateUserSettingResponse.getStatus().equalsIgnoreCase("ok")) {
                        RequestBean requestBaseData = response.requestBean;
                        if (requestBaseData != null) {
                            UpdateUserSettings updateUserSettings = (UpdateUserSettings) requestBaseData;
                            if (updateUserSettings != null) {
                                Boolean actiDeactUpdate = updateUserSettings.getActiDeactUpdate();
                                if (actiDeactUpdate != null) {
                                    if (actiDeactUpdate) {

                                        Engine.getInstance().getConfigurationReader().setActiDeactUpdate(false);
                                    }
                                }
                            }
                        }

                        engine.getSettingsStore().markSettingsSynced(config.getIvUserId());
                    }
                }
                engine.sendNotificationToUi(event, chatResponse_);

                break;


            // Whatever status the server returns, the named app is marked disconnected: "fb" in
            // any letter case clears Facebook, and any other name clears Twitter. The result is
            // then queued as a settings update through saveUserSettings, but only when the
            // response bean is non-null.
            case 21:
                chatResponse_ = new ChatListResult();
                chatResponse_.responseBean = response.responseBean;
                chatResponse_.responseCode = response.responseCode;
                chatResponse_.requestBean = response.requestBean;


                DisconnectResponse disconnectResponse = (DisconnectResponse) chatResponse_.responseBean;
                if (disconnectResponse != null) {
                    if ("ok".equalsIgnoreCase(disconnectResponse.getStatus())) {
                        if (((Disconnect) chatResponse_.requestBean).getApp().equalsIgnoreCase("fb")) {
                            if (userSettings != null) {
                                userSettings.setFb_connected(false);
                                config.setFbConnected(false);
                            }
                        } else {
                            if (userSettings != null) {
                                userSettings.setTw_connected(false);
                                config.setTwConnected(false);
                            }
                        }
                    } else {
                        if (((Disconnect) chatResponse_.requestBean).getApp().equalsIgnoreCase("fb")) {
                            if (userSettings != null) {
                                userSettings.setFb_connected(false);
                                config.setFbConnected(false);
                            }
                        } else {
                            if (userSettings != null) {
                                userSettings.setTw_connected(false);
                                config.setTwConnected(false);
                            }
                        }
                    }
                    saveUserSettings((BaseBean) userSettings);
                }
                engine.sendNotificationToUi(event, chatResponse_);
                break;

            // Three outcomes. An async success records the HLR status as pending with the server's
            // transaction id. A sync success sets the voicemail flag, updates the roaming flags
            // from action and mode, and clears the HLR status. A failure clears the status, and if
            // a response came back, its values still drive the notification check below.
            case 165:

                chatResponse_ = new ChatListResult();
                chatResponse_.responseBean = response.responseBean;
                chatResponse_.responseCode = response.responseCode;
                chatResponse_.requestBean = response.requestBean;

                boolean isEnabled = false;
                String action = null;
                String mode = null;
                boolean isWorkFlow = false;
                String phoneNumber = null;
                VoiceMailSettingReq voiceMailSettingReq = (VoiceMailSettingReq) response.requestBean;

                VoiceMailSettingResp voiceMailSettingResp = (VoiceMailSettingResp) chatResponse_.responseBean;

                if (voiceMailSettingResp != null && voiceMailSettingResp.isStatusOkay()) {
                    voiceMailSettingResp.setAsync(voiceMailSettingReq.isAsync());
                    if (voiceMailSettingReq.isAsync()) {
                        config.setHlrStatus(voiceMailSettingReq.getPhone_num(), voiceMailSettingResp.getMode(), true, voiceMailSettingResp.getTx_id());
                    } else {
                        Common.setVoicemailEnabled(voiceMailSettingResp.getPhone_num(), voiceMailSettingResp.isEnabled());
                        phoneNumber = voiceMailSettingResp.getPhone_num();
                        action = voiceMailSettingResp.getAction();
                        mode = voiceMailSettingResp.getMode();
                        isEnabled = voiceMailSettingResp.isEnabled();
                        config.setHlrStatus(phoneNumber, voiceMailSettingReq.getMode(), false, 0l);
                        isWorkFlow = true;
                        // "disabled" clears all four flags. Otherwise mode "H" sets only the
                        // second flag and mode "I" only the first. Any other mode leaves the
                        // roaming settings as they were.
                        if (action.equalsIgnoreCase("disabled")) {
                            ReachMeCommonUtils.setRoamingSettingsAndNotify(voiceMailSettingResp.getPhone_num(), false, false, false, false);
                        } else if (voiceMailSettingResp.getMode().equalsIgnoreCase("H")) {
                            ReachMeCommonUtils.setRoamingSettingsAndNotify(voiceMailSettingResp.getPhone_num(), false, true, false, false);
                        } else if (voiceMailSettingResp.getMode().equalsIgnoreCase("I")) {
                            ReachMeCommonUtils.setRoamingSettingsAndNotify(voiceMailSettingResp.getPhone_num(), true, false, false, false);
                        }
                        config.setHlrStatus(phoneNumber, voiceMailSettingReq.getMode(), false, 0l);
                    }

                } else {
                    isWorkFlow = voiceMailSettingResp != null;
                    phoneNumber = voiceMailSettingReq.getPhone_num();
                    if (voiceMailSettingResp != null) {
                        action = voiceMailSettingResp.getAction();
                        mode = voiceMailSettingResp.getMode();
                        isEnabled = voiceMailSettingResp.isEnabled();
                    }
                    config.setHlrStatus(phoneNumber, voiceMailSettingReq.getMode(), false, 0l);
                }

                // In the async success path phoneNumber is still null at this point, and
                // isWorkFlow is false, so no notification follows.
                CarrierResp carrier = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(phoneNumber);

                String carrierUssdString = null;
                if (carrier != null) {
                    carrierUssdString = carrier.getUssd_string();
                }

                boolean ishlrEnabled = false;

                if (!TextUtils.isEmpty(carrierUssdString)) {
                    try {
                        JSONObject object = new JSONObject(carrierUssdString);
                        ishlrEnabled = Common.getBooleanOrDefault(object, "is_hlr_callfwd_enabled");

                    } catch (JSONException e1) {

                        e1.printStackTrace();
                    }
                }
                // The user is shown a notification only when the number's carrier has
                // is_hlr_callfwd_enabled true in its USSD JSON and a voicemail response was
                // received.
                if (ishlrEnabled && isWorkFlow) {

                    Common.showVoicemailNotification(WelravoApp.getAppContext(), Common.normalizePhoneNumber(WelravoApp.getAppContext(), phoneNumber, phoneNumber), isEnabled, action.equalsIgnoreCase("switch"), action, mode);
                }
                engine.sendNotificationToUi(event, chatResponse_);
                break;

            // For an "ok" status, each finished update sets the roaming flags for its phone and
            // clears that phone's HLR status, while pending updates are skipped. Whatever the
            // outcome, a settings fetch (59) is queued afterwards without UI notice.
            case 181: {
                chatResponse_ = new ChatListResult();
                chatResponse_.responseBean = response.responseBean;
                chatResponse_.responseCode = response.responseCode;
                chatResponse_.requestBean = response.requestBean;

                CallFrwdStatusResp statusResp = (CallFrwdStatusResp) chatResponse_.responseBean;
                if (statusResp != null && "ok".equalsIgnoreCase(statusResp.getStatus())) {
                    List<VoiceMailSettingResp> updates = statusResp.getUpdates();
                    for (int i = 0; i < updates.size(); i++) {
                        VoiceMailSettingResp update = updates.get(i);
                        if (!update.isPending()) {
                            String updatePhone = update.getPhone_num();
                            boolean enabled = update.isEnabled();
                            String updateMode = update.getMode();
                            update.getAction();
                            boolean hlrEnabled;
                            boolean vmEnabled;
                            // the enabled flag is applied to the slot matching the mode only
                            if (updateMode.equals("I")) {
                                hlrEnabled = false;
                                vmEnabled = false;
                            } else if (updateMode.equals("H")) {
                                // Example: mode "H" with enabled true calls
                                // setRoamingSettings(phone, false, true, false). Mode "I" with
                                // enabled true gives (phone, true, false, false).
                                hlrEnabled = enabled;
                                enabled = false;
                                vmEnabled = false;
                            } else if (updateMode.equals("vm")) {
                                vmEnabled = enabled;
                                hlrEnabled = false;
                                enabled = false;
                            } else {
                                hlrEnabled = false;
                                enabled = false;
                                vmEnabled = false;
                            }
                            ReachMeCommonUtils.setRoamingSettings(updatePhone, enabled, hlrEnabled, vmEnabled);
                            config.setHlrStatus(updatePhone, updateMode, false, 0L);
                        }
                    }
                }
                engine.sendNotificationToUi(event, chatResponse_);

                // refetch the settings from the server
                com.welravo.instavoice.async.ServiceRequest refreshRequest = new com.welravo.instavoice.async.ServiceRequest();
                // With refreshRequired set, onRequest 59 skips the stored copy and goes to the
                // network.
                refreshRequest.refreshRequired = true;
                refreshRequest.notifyUi = false;
                Engine.getInstance().addEngineEvent(1, 59, refreshRequest);
            }
            break;

            // On status "ok", the three USSD values are stored per login phone, and an empty
            // string is written when a value is absent, so stale values from an earlier answer are
            // overwritten. The login phone comes back from the request bean, where buildRequest
            // set it only when a SIM operator was found.
            case 122:
                chatResponse_ = new ChatListResult();
                FetchUserSettings requestBody = null;
                if (response.responseBean != null && response.responseCode == 100) {

                    chatResponse_.responseCode = 100;
                    FetchUserSettingResponse settingsResponse = (FetchUserSettingResponse) response.responseBean;
                    if (settingsResponse != null && settingsResponse.getStatus().equalsIgnoreCase("ok")) {
                        if (Engine.loggingEnabled)
                            WelravoApp.getAppCore().debug("networkCallBack() : FetchUserSettings ussd " + settingsResponse.getUssd_sim());
                        requestBody = (FetchUserSettings) response.requestBean;
                        if (!TextUtils.isEmpty(settingsResponse.getUssd_err())) {
                            config.setUssdErr(settingsResponse.getUssd_err(), requestBody.getLogin_phone());
                        } else {
                            config.setUssdErr("", requestBody.getLogin_phone());
                        }

                        if (!TextUtils.isEmpty(settingsResponse.getUssd_sim())) {
                            config.setUssdSim(settingsResponse.getUssd_sim(), requestBody.getLogin_phone());
                        } else {
                            config.setUssdSim("", requestBody.getLogin_phone());

                        }
                        if (!TextUtils.isEmpty(settingsResponse.getUssd_ph())) {
                            config.setUssdPh(settingsResponse.getUssd_ph(), requestBody.getLogin_phone());
                        } else {
                            config.setUssdPh("", requestBody.getLogin_phone());
                        }


                    } else {
                        // error flow
                        if (Engine.loggingEnabled)
                            WelravoApp.getAppCore().debug("networkCallBack() : FetchUserSettings ussd response is null");
                    }


                } else {
                    chatResponse_.responseCode = -10005;
                }
                engine.sendNotificationToUi(event, chatResponse_);
                break;
            // Passes the result to the UI as it came, with the request bean attached.
            case 170:
                chatResponse_ = new ChatListResult();

                chatResponse_.responseBean = response.responseBean;
                chatResponse_.responseCode = response.responseCode;
                chatResponse_.requestBean = response.requestBean;

                if (response.responseBean != null) {
                    ((RMCallSummRespBean) response.responseBean).getStatus().equalsIgnoreCase("ok");
                }
                engine.sendNotificationToUi(event, chatResponse_);
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Builds a new settings bean from the fetch response and writes the related configuration:
     * social flags, chat and MQTT connection settings, timers, billing and the carrier branding
     * for the login number. It then applies custom or default settings, makes the bean the cached
     * userSettings and stores it. A null response is only logged.
     */
    private void saveUserSettingsDetails2(FetchUserSettingResponse settingsResponses) {


        if (userSettings == null) {
            userSettings = new UserSettingsBean();
        }
        if (settingsResponses != null) {
            Engine engine = Engine.getInstance();
            ConfigurationReader config = engine.getConfigurationReader();
            UserSettingsBean settingsData = new UserSettingsBean();
            settingsData.setCountry_isd(settingsResponses.getCountry_isd());
            settingsData.setFacebook_connection(settingsResponses.isFacebook_connection());

            if (!TextUtils.isEmpty(settingsResponses.getFb_connect_url())) {
                settingsData.setFb_connect_url(settingsResponses.getFb_connect_url());
            }

            settingsData.setFb_connected(settingsResponses.isFb_connected());
            settingsData.setFb_post_enabled(settingsResponses.isFb_post_enabled());

            settingsData.setTwitter_connection(settingsResponses.isTwitter_connection());

            if (!TextUtils.isEmpty(settingsResponses.getTw_connect_url())) {
                settingsData.setTw_connect_url(settingsResponses.getTw_connect_url());
            }
            settingsData.setTw_connected(settingsResponses.isTw_connected());
            settingsData.setTw_post_enabled(settingsResponses.isTw_post_enabled());

            settingsData.setIv_user_id(settingsResponses.getIv_user_id());
            settingsData.setLast_fetched_contact_trno(settingsResponses.getLast_fetched_contact_trno());
            settingsData.setLast_fetched_msg_activity_id(settingsResponses.getLast_fetched_msg_activity_id());
            settingsData.setLast_fetched_msg_id(settingsResponses.getLast_fetched_msg_id());
            settingsData.setLast_fetched_profile_trno(settingsResponses.getLast_fetched_profile_trno());

            settingsData.setSend_email_for_iv(settingsResponses.isSend_email_for_iv());
            settingsData.setSend_email_for_vb(settingsResponses.isSend_email_for_vb());
            settingsData.setSend_email_for_vsms(settingsResponses.isSend_email_for_vsms());

            settingsData.setSend_sms_for_iv(settingsResponses.isSend_sms_for_iv());
            settingsData.setSend_sms_for_vb(settingsResponses.isSend_sms_for_vb());
            settingsData.setSend_sms_for_vsms(settingsResponses.isSend_sms_for_vsms());

            settingsData.setPhone_len(settingsResponses.getPhone_len());
            settingsData.setVsms_allowed(settingsResponses.isVsms_allowed());
            settingsData.setContactSupport(settingsResponses.getIv_support_contact_ids());

            settingsData.setUsr_manual_trans(true);

            settingsData.setCountry_manual_trans(settingsResponses.isCountry_manual_trans());

            config.setTwMsgOpr(settingsResponses.getTw_msg_opr());
            config.setTwMsgRm(settingsResponses.getTw_msg_rm());
            // The billing flag is read from the USSD phone JSON. It is false when the text is
            // empty, the key is missing or the JSON is invalid.
            if (!TextUtils.isEmpty(settingsResponses.getUssd_ph())) {
                try {
                    JSONObject jsonObj = new JSONObject(settingsResponses.getUssd_ph());
                    if (jsonObj.has("google_inapp_billing_allowed")) {
                        config.setGoogleInAppBillingAllowed(jsonObj.getBoolean("google_inapp_billing_allowed"));
                    } else {
                        config.setGoogleInAppBillingAllowed(false);
                    }
                } catch (JSONException e1) {
                    config.setGoogleInAppBillingAllowed(false);
                }
            } else {
                config.setGoogleInAppBillingAllowed(false);
            }

            config.setChatSettings(settingsResponses.getChat_topic(), settingsResponses.getChat_hostname(), settingsResponses.getChat_port_ssl(), settingsResponses.getChat_user(), settingsResponses.getChat_password());
            config.setMqttSettings(settingsResponses.getMqtt_hostname(), settingsResponses.getMqtt_port_ssl(), settingsResponses.getMqtt_user(), settingsResponses.getMqtt_password());
            // The seconds are multiplied by 1000L, so the product is computed as a long. For
            // example, 3,000,000 s gives 3,000,000,000 ms, which would overflow an int.
            config.setObdTimeGap(settingsResponses.getObd_timegap_sec() * 1000L);
            config.setRingExpiryMin(settingsResponses.getRing_expiry_min());


            config.setCountryManualTrans(settingsResponses.isCountry_manual_trans());
            config.setUsrManualTrans(settingsResponses.isUsr_manual_trans());

            ArrayList<SupportContactBean> tempSupportContact = Common.parseSupportContacts(settingsResponses.getIv_support_contact_ids());
            if (tempSupportContact != null && tempSupportContact.size() > 0) {
                settingsData.setSupportContact(tempSupportContact);
            }
            List<VoiceMailInfoBean> tempVoiceMailInfoBeans = settingsResponses.getVoicemails_info();

            boolean voicemailActivated = false;

            // Only a non-empty voicemail list is handled. Any enabled entry seen before the login
            // number's entry sets the voicemail flag. The loop stops at the first entry for the
            // login number, so enabled flags in later entries are not checked.
            if (tempVoiceMailInfoBeans != null && tempVoiceMailInfoBeans.size() > 0) {

                Common.parseVoiceMailInfoBeans(tempVoiceMailInfoBeans);

                settingsData.setVoiceMailInfoBeans(tempVoiceMailInfoBeans);
                String userPhone = config.getLoginId();

                // The branding stored before this response is read once up front. Its URLs are
                // passed to updateCarrierLogoCache beside the new ones, and the images that call
                // puts in imageDatas are downloaded below.
                CarrierInfoBean storedCarrierInfo = engine.getCarrierDataManager().parseCarrierInfo(engine.getCarrierDataManager().getVoicemailCarrierInfo(userPhone));


                for (VoiceMailInfoBean voiceMailInfoBean : tempVoiceMailInfoBeans) {


                    if (voiceMailInfoBean.getEnabled()) {
                        config.setVoicemailFlag(true);

                    }

                    if (userPhone.equals(voiceMailInfoBean.getPhone())) {
                        voicemailActivated = voiceMailInfoBean.getEnabled();
                        CarrierInfoBean carrierInfo = engine.getCarrierDataManager().parseCarrierInfo(voiceMailInfoBean.getCarrier_info());
                        if (carrierInfo != null) {

                            String newLogoImageUrl = carrierInfo.getLogo();
                            String newCarrierImageUrl = carrierInfo.getImage_url();

                            HashMap<String, String> imageDatas = new HashMap<>();

                            // Without stored branding, empty strings stand in for the old URLs, so
                            // the cache calls always receive non-null old values.
                            if (storedCarrierInfo == null) {
                                storedCarrierInfo = new CarrierInfoBean();
                                storedCarrierInfo.setLogo("");
                                storedCarrierInfo.setImage_url("");
                                storedCarrierInfo.setLogo_home_url("");
                                storedCarrierInfo.setLogo_support_url("");
                                storedCarrierInfo.setLogo_theme_color("");


                            }

                            // The large carrier image is handled only for a new user, under the
                            // file name phone + image id + ".jpg". The logo is handled on every
                            // fetch.
                            if (config.isNewUser()) {
                                String fileName = userPhone + carrierInfo.getImage_id() + ".jpg";
                                Common.updateCarrierLogoCache(fileName, newCarrierImageUrl, storedCarrierInfo.getImage_url(), imageDatas);
                            }

                            String carrierLogoFileName = userPhone + "carrier_logo.jpg";
                            Common.updateCarrierLogoCache(carrierLogoFileName, newLogoImageUrl, storedCarrierInfo.getLogo(), imageDatas);

                            if (carrierInfo.getLogo_home_show() != null && carrierInfo.getLogo_home_show()) {
                                String logoHomeFileName = userPhone + "carrier_logo_home.jpg";
                                Common.updateCarrierLogoCache(logoHomeFileName, carrierInfo.getLogo_home_url(), storedCarrierInfo.getLogo_home_url(), imageDatas);
                            }

                            config.setLogoHomeShow(carrierInfo.getLogo_home_show());
                            config.setLogoSplashShow(carrierInfo.getLogo_splash_show());
                            config.setLogoSupportUrl(carrierInfo.getLogo_support_url());

                            if (imageDatas.size() > 0) {
                                // downloadImages runs on its own thread, so the settings are saved
                                // below without waiting for the files.
                                engine.getSettingsModel().downloadImages(imageDatas, WelravoApp.getAppContext());
                            }

                            // The carrier's network name is looked up from country, network and
                            // node. It is cleared when the carrier is not in the local carrier
                            // store.
                            CarrierResp carrierResp = CarrierDataManager.getInstance().getCarrierByCountryNetworkNode(
                                    voiceMailInfoBean.getCarrier_country_code(),
                                    voiceMailInfoBean.getNetwork_id(),
                                    voiceMailInfoBean.getVsms_node_id());

                            if (carrierResp != null) {
                                config.setCarrierNetworkName(carrierResp.getNetwork_name());
                            } else {
                                config.setCarrierNetworkName(null);
                            }

                            // The key joins network id, node id, country code and theme colour. It
                            // is rewritten, together with the theme colour, when the stored key is
                            // non-empty or differs from it.
                            String key = voiceMailInfoBean.getNetwork_id() + voiceMailInfoBean.getVsms_node_id() + voiceMailInfoBean.getCarrier_country_code() + carrierInfo.getLogo_theme_color();
                            if (!TextUtils.isEmpty(config.getCarrierKey()) || !key.equals(config.getCarrierKey())) {
                                config.setCarrierKey(voiceMailInfoBean.getNetwork_id() + voiceMailInfoBean.getVsms_node_id() +
                                        voiceMailInfoBean.getCarrier_country_code() + carrierInfo.getLogo_theme_color());


                                CarrierPrefs.setCarrierThemeColor(carrierInfo.getLogo_theme_color(), WelravoApp.getAppContext());

                            }
                        } else {
                            // When the entry has no usable carrier info, the fixed default colour
                            // is applied and the cached logo files are deleted. Their paths, the
                            // network name and the support URL are cleared as well.
                            CarrierPrefs.setCarrierThemeColor("#DA4336", WelravoApp.getAppContext());


                            String logoPath = config.getLogoPath();
                            if (!TextUtils.isEmpty(logoPath)) {
                                config.setLogoPath(null);
                                File file = new File(logoPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            config.setCarrierNetworkName(null);
                            config.setLogoSupportUrl(null);

                            String ivHomeLogo = config.getIvHomeLogo();

                            if (!TextUtils.isEmpty(ivHomeLogo)) {
                                config.setIvHomeLogo(null);
                                File file = new File(ivHomeLogo);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }

                            String supportLogoPath = config.getSupportLogoPath();
                            if (!TextUtils.isEmpty(supportLogoPath)) {
                                config.setSupportLogoPath(null);
                                File file = new File(supportLogoPath);
                                if (file.exists()) {
                                    file.delete();
                                }

                            }

                            ivHomeLogo = config.getIvHomeLogo();

                            if (!TextUtils.isEmpty(ivHomeLogo)) {
                                config.setIvHomeLogo(null);
                                File file = new File(ivHomeLogo);
                                if (file.exists()) {
                                    file.delete();
                                }

                            }
                        }
                        // only the first entry for the logged-in number is applied
                        break;
                    }
                }
                // Reports whether the login number's own entry was enabled. It reports false when
                // no entry matched.
                Common.trackVoiceMailActivated(voicemailActivated);

            }

            String custum_settings = settingsResponses.getCustom_settings();


            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);


            // toString throws when ott_support is null. The catch then skips setOttSupport and
            // leaves the previous configuration value in place. Jackson leaves out null properties
            // when it writes the string.
            try {
                settingsResponses.getOtt_support().toString();
                String writeValueAsString = mapper.writeValueAsString(settingsResponses.getOtt_support());

                Engine.getInstance().getConfigurationReader().setOttSupport(writeValueAsString);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Without custom settings, setDefaultUserSettings fills the defaults and also stores
            // the bean through storeSettings, before it is stored again below.
            if (!TextUtils.isEmpty(custum_settings)) {
                Common.parseCustomSettings(custum_settings, settingsData);

            } else {
                // setting default.
                setDefaultUserSettings(settingsData);
            }


            // Status 0 sets the voicemail flag and status 1 clears it. Any other value leaves the
            // flag as set earlier in this method.
            int voicemailStatus = Common.getVoicemailStatus(WelravoApp.getAppContext(), config.getLoginId());

            if (0 == voicemailStatus) {
                config.setVoicemailFlag(true);
            } else if (1 == voicemailStatus) {
                config.setVoicemailFlag(false);
            }


            // The configuration takes the facebook_connection and twitter_connection values here,
            // not the fb_connected and tw_connected fields of the same bean.
            config.setFbConnected(settingsData.isFacebook_connection());
            config.setTwConnected(settingsData.isTwitter_connection());


            userSettings = settingsData;
            // Decides between insert and save by looking up the response's user id, not the
            // configured one.
            if (engine.getSettingsStore().getUserSettingsOfUser2(settingsResponses.getIv_user_id()) == null) {
                engine.getSettingsStore().insertUserSettings(settingsData, true);
            } else {
                engine.getSettingsStore().saveUserSettings(settingsResponses.getIv_user_id(), settingsData, true);
            }

        } else {

            if (Engine.loggingEnabled)
                WelravoApp.getAppCore().error("saveUserSettingsDetails() : settings response is found null");
        }
    }

    /**
     * Queues a settings update (61) carrying the bean and returns the queue result as
     * responseCode. A null bean queues 61 with no request. The phone settings cache is reloaded
     * right after queuing, before the queued update has run.
     */
    public ChatListResult saveUserSettings(BaseBean bean) {
        ChatListResult result = new ChatListResult();
        com.welravo.instavoice.async.ServiceRequest userRequest = null;
        if (bean != null) {
            userRequest = new com.welravo.instavoice.async.ServiceRequest();
            userRequest.baseBean = bean;
        }
        result.responseCode = Engine.getInstance().addEngineEvent(1, 61, userRequest);
        PhoneSettingsCache.getInstance().reload();

        return result;
    }


    /**
     * Fills fixed UI defaults and takes the vb flag from the configuration. Through storeSettings,
     * the bean also becomes the cached settings and is saved at once.
     */
    public void setDefaultUserSettings(UserSettingsBean userSettings) {


        userSettings.setDefaultVoiceMode("Speaker");
        userSettings.setRecordTime("2 Min");
        userSettings.setVb_enable(Engine.getInstance().getConfigurationReader().isVobolShowStatus());
        userSettings.setShowFBFriend(true);
        userSettings.setShowTWFriend(true);
        userSettings.setStoreLocation("Device Cache");
        userSettings.setDefaultRecordMode("Release to send");
        userSettings.setShare_location(true);

        Engine.getInstance().getSettingsModel().storeSettings(userSettings);
    }

    /**
     * Queues a disconnect (21) for the named app. callback treats "fb" as Facebook and any other
     * name as Twitter.
     */
    public ChatListResult requestDisconnect(String appName) {
        ChatListResult result = new ChatListResult();
        com.welravo.instavoice.async.ServiceRequest serviceRequest = new com.welravo.instavoice.async.ServiceRequest();
        serviceRequest.app = appName;
        result.responseCode = Engine.getInstance().addEngineEvent(1, 21, serviceRequest);
        return result;
    }


    /**
     * Reads the voicemails_info row for the logged-in user id from SettingsTable. It falls back to
     * the configuration string when the row is missing or empty, then returns the contact's
     * "enabled" value. For example, {"c1":"{\"enabled\":false}"} gives false for "c1". A missing
     * entry, an entry without "enabled" or bad JSON also gives false.
     */
    public boolean isContactVoicemailEnabled(String userId, String contactId) {

        boolean isEnabled = false;
        String query = "SELECT * FROM SettingsTable WHERE loggedInId = '" + Engine.getInstance().getConfigurationReader().getIvUserIdStr() + "' AND key = 'voicemails_info'";

        String resultRow = null;
        Cursor cur = null;

        try {

            cur = Engine.getInstance().getDatabaseManager().rawQuery(query, null);
            if (cur != null && cur.moveToFirst()) {

                resultRow = cur.getString(cur.getColumnIndex("value"));
            }
            if (TextUtils.isEmpty(resultRow)) {
                resultRow = Engine.getInstance().getConfigurationReader().getVoiceMailsInfo();
            }
            if (!TextUtils.isEmpty(resultRow)) {
                JSONObject jsonItem;
                jsonItem = new JSONObject(resultRow);


                if (jsonItem.has(contactId)) {
                    String data = jsonItem.getString(contactId);

                    if (data != null) {

                        JSONObject mcalItem = new JSONObject(data);
                        isEnabled = mcalItem.getBoolean("enabled");

                    }
                }
            }
        } catch (JSONException e) {
            // malformed data counts as not enabled
        } finally {
            // The cursor is closed in finally, so it is released on both the normal path and the
            // JSON error path.
            if (cur != null) {
                cur.close();
            }
        }
        return isEnabled;
    }

    // ---- requests and state the screens ask the settings model for ----

    private boolean syncing = false;
    /**
     * Both stay -1 until the screens set them. setPendingEvent also passes its value to the
     * engine.
     */
    private int socialLoginType = -1;
    private int pendingEvent = -1;

    /**
     * Keeps the settings as the current ones and stores them for the signed-in user.
     */
    public void storeSettings(UserSettingsBean settings) {
        // Replaces the cached settings and saves them under the configured user id with the flag
        // false, which is also the flag the local save in onRequest 61 uses.
        userSettings = settings;
        Engine.getInstance().getSettingsStore().saveUserSettings(
                Engine.getInstance().getConfigurationReader().getIvUserId(), settings, false);
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    /**
     * Handles the request at once, on the caller's thread, as the engine hands its events to
     * onRequest (121 recomputes the missed-call settings the caller reads next).
     */
    public int sendRequest(int eventType, ServiceRequest request, boolean notifyUi) {
        // Runs onRequest on the calling thread and always returns 101, whatever onRequest did.
        // notifyUi is set only on a non-null request.
        if (request != null) {
            request.notifyUi = notifyUi;
        }
        onRequest(eventType, request);
        return 101;
    }

    /**
     * The signed-in user's profile, from the cache or the server.
     */
    public ChatListResult getCurrentUser() {
        // Hands the call to Engine.getProfileInfo with false.
        return Engine.getInstance().getProfileInfo(false);
    }

    public ChatListResult updateUser(UserBean user, boolean phoneChanged) {
        // Passes the user and the phone-changed flag on to Engine.updateProfile.
        return Engine.getInstance().updateProfile(user, phoneChanged);
    }

    /**
     * The social network (21 Facebook, 22 Twitter) being signed in to, and the event waiting for
     * that sign-in.
     */
    public void setSocialLoginType(int type) {
        // Only stores the value. Nothing else in this model reads it.
        socialLoginType = type;
    }

    /**
     * The sign-in page the web screen opens next (WebViewActivity reads the UI event).
     */
    public void setPendingEvent(int eventType) {
        // The value is kept here and also set as the engine's UI event, which the web screen
        // reads.
        pendingEvent = eventType;
        Engine.getInstance().setUiEvent(eventType);
    }

    /**
     * Downloads the images (file name to address) into the configuration's image folder, on a
     * worker thread.
     */
    public void downloadImages(final HashMap<String, String> images, Context context) {
        // Returns at once for a null or empty map. Otherwise one worker thread downloads the
        // entries one after another into the configured image folder, each file under its map key.
        if (images == null || images.isEmpty()) {
            return;
        }
        final File dir = Engine.getInstance().getConfigurationReader().getImagesDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, String> entry : images.entrySet()) {
                    try {
                        // The input stream is opened before the file stream, so when
                        // getInputStream throws, for example on an HTTP error status, no output
                        // file is created for that entry.
                        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(entry.getValue()).openConnection();
                        try (java.io.InputStream in = connection.getInputStream();
                             java.io.FileOutputStream out = new java.io.FileOutputStream(new File(dir, entry.getKey()))) {
                            // Copies in 8 KB chunks until read returns -1 at the end of the
                            // stream.
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            // The streams are closed by try-with-resources before this finally
                            // block disconnects the connection.
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        // A failed entry is logged with its address and the loop moves on, so one
                        // bad URL does not stop the remaining downloads.
                        if (Engine.loggingEnabled)
                            WelravoApp.getAppCore().error("downloadImages() : " + entry.getValue() + " : " + e);
                    }
                }
            }
        }).start();
    }
}
