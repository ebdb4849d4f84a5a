/*
 * Builds and dispatches the account requests: registration, sign-in, new sign-in, PIN and password
 * checks, password and code generation, state lists, device info, coupons and sign-out. It also
 * applies the server replies to the shared configuration and local stores. Public entry methods
 * such as verifyUser3, signInUser2 and forgetPassword wrap their input in a ServiceRequest and
 * queue it as an engine event with addEngineEvent. When an event is handled, onRequest turns the
 * event type into a RequestBean through getRequestBean5 and setDeviceSpecificData and passes it to
 * requestToNetwork. Replies come back through callback, which handles some types itself and routes
 * others to handleNetworkResponse, then notifies the UI under the same event type. The singleton
 * keeps a lock-guarded state cache, the user id captured when a sign-in request is built, and
 * support contact ids carried from the new sign-in reply to the later verify reply.
 */
package com.welravo.instavoice.appcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.StatesBean;
import com.welravo.instavoice.beans.SupportContactBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.beans.ValidateCouponBean;
import com.welravo.instavoice.constants.RequestState;
import com.welravo.instavoice.mqtt.MqttServiceStarter;
import com.welravo.instavoice.reqbean.FetchStates;
import com.welravo.instavoice.reqbean.FetchSystemInfo;
import com.welravo.instavoice.reqbean.GeneratePwd;
import com.welravo.instavoice.reqbean.GenerateVeriCode;
import com.welravo.instavoice.reqbean.IVInstallUpdateReq;
import com.welravo.instavoice.reqbean.ListCountries;
import com.welravo.instavoice.reqbean.NewSignIn;
import com.welravo.instavoice.reqbean.RegistrationReqBean;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.SetDeviceInfo;
import com.welravo.instavoice.reqbean.SignIn;
import com.welravo.instavoice.reqbean.SignOut;
import com.welravo.instavoice.reqbean.ValidateCouponReqBean;
import com.welravo.instavoice.reqbean.VerifyPwd;
import com.welravo.instavoice.reqbean.VerifyUser;
import com.welravo.instavoice.respbeans.FetchStatesResp;
import com.welravo.instavoice.respbeans.FetchSystemInfoResponse;
import com.welravo.instavoice.respbeans.NewSignInResponse;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.SignInResponse;
import com.welravo.instavoice.respbeans.ValidateCouponRespBean;
import com.welravo.instavoice.respbeans.VerifyPwdResponse;
import com.welravo.instavoice.respbeans.VerifyUserResponse;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.MixpanelHelper;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.ProfileUtil;
import com.welravo.reachme.utils.VoipFcmManager;

import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton model. The private constructor sets the model name, sets the inherited lock field to
 * null and runs initialize with the application context. reset5 drops the instance so that the
 * next getInstance builds a fresh one.
 */
public class RegistrationModel extends BaseModel {

    /**
     * Created on the first getInstance call and set back to null by reset5.
     */
    private static RegistrationModel instance = null;
    /**
     * Cache of StatesBean items for one country. It is filled from the states store in onRequest
     * or from a FetchStates reply. getStateList2 and loadCachedStates read it under the lock and
     * use only the first item's country to judge whether the whole list matches.
     */
    private ArrayList<BaseBean> stateList = new ArrayList<BaseBean>();
    /**
     * Set from an ok new sign-in reply (event 150). It is parsed into support contacts there when
     * the number was not edited, and again when a later verify reply (event 1) succeeds, so the
     * verify step depends on the new sign-in having run first in the same process.
     */
    private String supportContactIds = null;
    /**
     * User id read from the configuration while a verify (1) or sign-in (2) request is being
     * built. The sign-in reply compares its own user id with this value to decide whether local
     * data belongs to another account. It starts at 0, so on a fresh instance any non-zero reply
     * id counts as a different user.
     */
    private long lastUserId = 0;

    private RegistrationModel() {
        super();
        modelName = "RegistrationModel";
        lock = null;
        initialize(WelravoApp.getAppContext());
    }

    /**
     * Lets the base model reset its own state before the reference is dropped. With no instance it
     * only leaves instance null, so calling it twice is harmless.
     */
    public static void reset5() {
        if (instance != null) {
            instance.reset();
        }
        instance = null;
    }

    public static RegistrationModel getInstance() {
        if (instance == null) {
            instance = new RegistrationModel();
        }
        return instance;
    }

    @Override
    protected boolean initialize(Context appCtx) {
        return super.initialize(appCtx);
    }

    /**
     * Queues event 20 with the password text in value. getRequestBean5 puts that text into a
     * VerifyPwd and takes the login id from the configuration's clientId. So a registration,
     * sign-in or password-generation request must have been built earlier to set clientId. A null
     * argument returns -10003 without queuing anything.
     */
    public ChatListResult verifyPassword3(String loginId) {

        ChatListResult rst = new ChatListResult();

        if (loginId != null) {

            ServiceRequest req = new ServiceRequest();
            req.value = loginId;

            // The code returned to the caller is only what addEngineEvent reports for queuing. The
            // server's answer arrives later through callback with type 20.
            rst.responseCode = Engine.getInstance().addEngineEvent(1, 20, req);

            // The native heap size is read only for the log line below and does not affect the
            // result.
            long heap = Debug.getNativeHeapAllocatedSize();
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().logInfo("verifyPassword() : allocated heap after event added : " + heap);
            }
        } else {
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().logError("verifyPassword() : loginid is null");
            }

            rst.responseCode = -10003;
        }

        return rst;
    }

    /**
     * Queues event 1 with the PIN as value. Because a ServiceRequest is always passed,
     * getRequestBean5 always takes the PIN branch. A null pin therefore yields a VerifyUser with a
     * null PIN; the self-verified flag is set only when the event carries no ServiceRequest at
     * all.
     */
    public ChatListResult verifyUser3(String pin) {

        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().logDebug("verifyUser() : Entry");
        }

        ChatListResult rst = new ChatListResult();
        ServiceRequest req = new ServiceRequest();
        req.value = pin;

        rst.responseCode = Engine.getInstance().addEngineEvent(1, 1, req);

        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().logDebug("verifyUser() : Exit");
        }

        return rst;
    }

    /**
     * Resets the configuration, state cache, chat tiles, presence, call log, stored profiles and
     * the analytics helper to a signed-out, unsynced state. The sign-in reply handler calls it
     * when the reply's user id differs from lastUserId, before any of the new user's values are
     * written. Calling it after those writes would wipe them again.
     */
    public void clearUserData() {
        Engine engine = Engine.getInstance();

        ConfigurationReader config = engine.getConfigurationReader();
        config.setLastUpdate(Long.valueOf(0L));

        config.setIvUserId("-1");
        config.setCounterValue(0);
        config.setRingExpiry(0L);
        config.setPassword(null);
        config.setShowPending(true);
        config.setSyncEnabled(true);
        config.setEmailVerified(false);
        config.setTagValue(null);
        config.clearCarrier(null, null);
        config.setDefaultPath(null);
        config.setVsmsLimits(null);

        // Empties the state cache held by the model the engine returns, so the previous user's
        // cached states are not served to the next one.
        engine.getRegistrationModel().stateList.clear();

        ChatTilesDataManager.getInstance().clearAll();

        engine.getPresence().clear();
        engine.getVoipCallLogHandler().reset();

        config.setShortKey(null);
        // Stored profile data, profiles, track data and block-list data are deleted from local
        // storage through the engine's ProfileUtil.
        ProfileUtil profileUtil = engine.getProfileUtil();
        profileUtil.deleteAllProfileData2();
        profileUtil.deleteAllProfiles();
        profileUtil.deleteTrackData2();
        profileUtil.deleteAllBlockUserData2();

        config.setSyncDoneFlag(false);
        config.setNeedsSync(false);
        config.setLocationEnabled(false);
        config.setSyncStarted(false);
        config.setTempValue("");
        config.setSyncCursor(0L);
        config.setInviteUrlSms(null);
        config.setIpApiCountryCode(null);
        config.setLastSyncCount(0);
        // Session data is cleared before the login id and user secure key are set to empty
        // strings. The initialized and registered flags also go false, leaving no account details
        // in the configuration.
        config.clearSessionData();
        config.setLastMsgId(Long.valueOf(0L));
        config.setLoginId("");
        config.setUserSecureKey("");
        config.setInitialized(false);
        config.setRegistered(false);
        config.setLocationTracking(false);
        config.setSyncRetryLimit(0);

        MixpanelHelper.getInstance().clear();
    }

    /**
     * Marks the user logged out and removes the stored "password" preference, then queues event 17
     * with no ServiceRequest. The offline or online sign-out then runs in onRequest case 17, and
     * the online path finishes its cleanup in callback when the reply arrives.
     */
    public ChatListResult signOut() {

        Engine engine = Engine.getInstance();
        ConfigurationReader config = engine.getConfigurationReader();
        config.setLoggedIn(false);

        SharedPreferences.Editor editor =
                config.getPrefs().edit();
        editor.remove("password");
        // commit writes synchronously, so the password entry is gone from preferences before the
        // sign-out event is queued.
        editor.commit();

        ChatListResult rst = new ChatListResult();
        rst.responseCode = engine.addEngineEvent(1, 17, null);
        return rst;
    }

    /**
     * Picks the event from regOrSignInType. RequestState.typeTwo queues event 150, which builds a
     * NewSignIn from phone number, country code and captcha token. Any other value queues event 2,
     * a SignIn with email or phone plus password. A null bean returns -10003 and queues nothing.
     */
    public ChatListResult signInUser2(BaseBean usrDetailsBean, int regOrSignInType) {
        ChatListResult rst = new ChatListResult();

        if (usrDetailsBean != null) {
            ServiceRequest req = new ServiceRequest();
            req.bean = usrDetailsBean;

            if (regOrSignInType == RequestState.typeTwo) {
                rst.responseCode = Engine.getInstance().addEngineEvent(1, 150, req);
            } else {
                rst.responseCode = Engine.getInstance().addEngineEvent(1, 2, req);
            }
        } else {
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().logError("signInUser() : null bean in param");
            }

            rst.responseCode = -10003;
        }
        return rst;
    }

    /**
     * Serves states from the cache when its first item's country equals countryCode, ignoring
     * case, and returns 100 with every cached item copied into baseItems. If the cache is empty or
     * holds another country, it queues event 68 and returns 101; the states then arrive through
     * the UI notification for type 68.
     */
    public ChatListResult getStateList2(String countryCode) {
        ChatListResult rst = new ChatListResult();

        if (stateList == null || stateList.size() <= 0) {
            ServiceRequest req = new ServiceRequest();
            req.countryCode = countryCode;
            // The value from addEngineEvent is replaced with 101 on the next line, so on this path
            // the caller sees 101 whatever the queuing result was.
            rst.responseCode = Engine.getInstance().addEngineEvent(1, 68, req);
            rst.responseCode = 101;
        } else {
            // The lock is taken only on the cache path. The comparison sits inside the try and
            // releaseLock follows the catch, so the lock is released even if an exception is
            // thrown. For example, a null countryCode throws inside the try, is logged, and the
            // result keeps its default response code.
            acquireLock();
            StatesBean st = (StatesBean) stateList.get(0);
            if (st != null) {
                try {
                    if (countryCode.equalsIgnoreCase(st.getCountryCode())) {
                        int len = stateList.size();
                        for (int index = 0; index < len; index++) {
                            // baseItems is created on the first pass of the loop, so it holds
                            // exactly the cached items in cache order.
                            if (rst.baseItems == null) {
                                rst.baseItems = new ArrayList<BaseBean>();
                            }
                            rst.baseItems.add(stateList.get(index));
                            rst.responseCode = 100;
                        }
                    } else {
                        ServiceRequest req = new ServiceRequest();
                        req.countryCode = countryCode;
                        // A cache for another country is not cleared here. It is replaced when
                        // onRequest case 68 or the FetchStates reply refills stateList.
                        rst.responseCode = Engine.getInstance().addEngineEvent(1, 68, req);
                        rst.responseCode = 101;
                    }
                } catch (Exception e) {
                    if (Engine.loggingEnabled) {
                        WelravoApp.getLogger().logError("getStateList() : Exception is : " + e);
                    }
                }
            } else {
                // A null first entry is reported as -10005. The FetchStates reply handler can
                // store null entries, because it adds one for every null state in the server list.
                rst.responseCode = -10005;
            }

            releaseLock();
        }
        return rst;
    }

    /**
     * Returns whatever the cache holds without comparing countries and without queuing a request.
     * With an empty cache, the result has no items and keeps its default response code. With a
     * null first entry, it gets -10005.
     */
    public ChatListResult loadCachedStates() {
        ChatListResult rst = new ChatListResult();

        if (stateList != null && stateList.size() > 0) {
            acquireLock();
            StatesBean st = (StatesBean) stateList.get(0);
            if (st != null) {
                int len = stateList.size();
                for (int index = 0; index < len; index++) {
                    if (rst.baseItems == null) {
                        rst.baseItems = new ArrayList<BaseBean>();
                    }
                    rst.baseItems.add(stateList.get(index));
                    rst.responseCode = 100;
                }
            } else {
                rst.responseCode = -10005;
            }

            releaseLock();
        }
        return rst;
    }


    /**
     * Queues event 146 when obViaCallBack is true and event 14 otherwise. Both become a
     * GeneratePwd in getRequestBean5. PIN delivery by "obd" there comes from the UserBean's own
     * flag, not from obViaCallBack. A null bean returns -10003.
     */
    public ChatListResult forgetPassword(BaseBean loginBean, boolean obViaCallBack) {
        ChatListResult rst = new ChatListResult();

        if (loginBean != null) {
            // The cast throws ClassCastException for any BaseBean that is not a UserBean, so
            // callers must pass a UserBean.
            UserBean usrBean = (UserBean) loginBean;
            ServiceRequest req = new ServiceRequest();
            req.bean = usrBean;
            if (obViaCallBack) {
                // Only event 14 gets the E.164 reformat of a phone login id in
                // setDeviceSpecificData. Event 146 sends the id as entered.
                rst.responseCode = Engine.getInstance().addEngineEvent(1, 146, req);
            } else {
                rst.responseCode = Engine.getInstance().addEngineEvent(1, 14, req);
            }

            long heap = Debug.getNativeHeapAllocatedSize();
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().logInfo("forgetPwd() : allocated heap after event added : " + heap);
            }
        } else {
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().logError("forgetPwd() : loginid is null");
            }
            rst.responseCode = -10003;
        }

        return rst;
    }

    /**
     * Maps an event type from 0 to 187 to a filled request bean, or to null when the type is out
     * of range, has no case, or lacks the input it needs. Several cases write state as a side
     * effect: the configuration's clientId and login mode, and lastUserId. onRequest and callback
     * accept 188, but here 188 returns null.
     */
    public RequestBean getRequestBean5(int eventType, ServiceRequest serviceRequest) {
        if (eventType >= 0 && eventType < 188) {
            RequestBean requestBean = null;
            Engine engine = Engine.getInstance();
            switch (eventType) {
                case 150:
                    if (serviceRequest != null) {
                        UserBean userBean = (UserBean) serviceRequest.bean;
                        // loginId keeps the entered number so it can later be compared with the
                        // SIM's own line number.
                        String loginId = userBean.getPhoneNumber();

                        // clientId is the login id that a later VerifyPwd request (event 20)
                        // sends.
                        engine.getConfigurationReader().clientId = userBean.getPhoneNumber();

                        NewSignIn newSignIn = new NewSignIn();
                        newSignIn.setPhone_num(userBean.getPhoneNumber());
                        newSignIn.setCountry_code(userBean.getCountry_code());
                        newSignIn.setCaptcha_token(userBean.getCaptcha_token());
                        String deviceNum = null;
                        String simCountry = null;
                        // The SIM country and line number are read only with phone permissions.
                        // Without them deviceNum stays null, and phone_num_edited is not set false
                        // in this method.
                        if (PermissionUtil.hasPermissions(WelravoApp.getAppContext(), PermissionUtil.phonePermissions)) {
                            TelephonyManager tm = (TelephonyManager) WelravoApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                            simCountry = engine.getConfigurationReader().getSimCountryIso(tm);
                            String num = engine.getConfigurationReader().getLine1Number(tm);
                            // The SIM line number is normalised with formatE164 before an exact
                            // string comparison with the entered number. For example, an entered
                            // "+15550100" counts as unedited only if the formatted line number is
                            // exactly "+15550100".
                            deviceNum = Common.formatE164(WelravoApp.getAppContext(), num);
                        }
                        if (!TextUtils.isEmpty(simCountry)) {
                            newSignIn.setSim_country_iso(simCountry);
                        }
                        if (!TextUtils.isEmpty(userBean.getCountry_code())) {
                            newSignIn.setCountry_code(userBean.getCountry_code());
                        }
                        newSignIn.setOpr_info_edited(false);
                        // "na" is a placeholder. setDeviceSpecificData case 150 then replaces it
                        // with the SIM operator code, or null when that is empty.
                        newSignIn.setSim_opr_mcc_mnc("na");
                        if (!TextUtils.isEmpty(deviceNum)) {
                            if (deviceNum.equals(loginId)) {
                                newSignIn.setPhone_num_edited(false);
                            }
                        }
                        // App tracker data is attached only when the configuration has some; null
                        // leaves the field unset.
                        String trackerData = engine.getConfigurationReader().getAppTrackerData();
                        if (trackerData != null) {
                            newSignIn.setApp_tracker_data(trackerData);
                        }
                        setDeviceSpecificData(newSignIn, 150);
                        newSignIn.setupRequest(eventType);
                        requestBean = newSignIn;
                    } else {
                        if (Engine.loggingEnabled) {
                            WelravoApp.getLogger().logError("getRequestBean  : null bean for Event Type : Join User");
                        }

                    }
                    break;
                // Registration. A non-empty email selects login mode "e" and makes the email the
                // clientId, and the phone number is not sent. Otherwise mode "p" is used with the
                // phone number as login id and clientId.
                case 0:
                    if (serviceRequest != null) {
                        UserBean userBean = (UserBean) serviceRequest.bean;
                        RegistrationReqBean registrationReqBean = new RegistrationReqBean();
                        registrationReqBean.setupRequest(0);

                        String email = userBean.getEmailAddress();

                        // The TelephonyManager is fetched on both branches here. The SIM country
                        // is read before the branch so both routes can attach it.
                        TelephonyManager tm = (TelephonyManager) WelravoApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                        String simCountry = engine.getConfigurationReader().getSimCountryIso(tm);
                        if (!TextUtils.isEmpty(email)) {

                            engine.getConfigurationReader().setLoginMode("e");
                            registrationReqBean.setEmail_id(email);
                            engine.getConfigurationReader().clientId = userBean.getEmailAddress();
                            if (!TextUtils.isEmpty(userBean.getCountry_code())) {
                                registrationReqBean.setCountry_code(userBean.getCountry_code());
                            }
                            if (!TextUtils.isEmpty(simCountry)) {
                                registrationReqBean.setSim_country_iso(simCountry);
                            }

                        } else {
                            engine.getConfigurationReader().setLoginMode("p");
                            String loginId = userBean.getPhoneNumber();
                            engine.getConfigurationReader().clientId = userBean.getPhoneNumber();
                            registrationReqBean.setPhone_num(loginId);
                            // Registration marks operator info as edited (true), whereas NewSignIn
                            // sets the same flag false.
                            registrationReqBean.setOpr_info_edited(true);
                            String k = engine.getConfigurationReader().getLine1Number(tm);
                            String number = Common.formatE164(WelravoApp.getAppContext(), k);

                            if (!TextUtils.isEmpty(number)) {
                                // phone_num_edited is set false only on an exact match of the
                                // formatted device number and the entered number. Otherwise the
                                // bean keeps its default.
                                if (number.equals(loginId)) {
                                    registrationReqBean.setPhone_num_edited(false);
                                }
                            }
                            if (!TextUtils.isEmpty(simCountry)) {
                                registrationReqBean.setSim_country_iso(simCountry);
                            }
                            if (!TextUtils.isEmpty(userBean.getCountry_code())) {
                                registrationReqBean.setCountry_code(userBean.getCountry_code());
                            }
                        }

                        // setDeviceSpecificData case 0 adds device, SIM and network details and
                        // sets the user secure key to an empty string. The password and screen
                        // name are set after it.
                        setDeviceSpecificData(registrationReqBean, 0);
                        registrationReqBean.setPwd(userBean.getPwd());
                        registrationReqBean.setLogin_name(userBean.getScreen_name());
                        requestBean = registrationReqBean;
                    } else {
                        if (Engine.loggingEnabled) {
                            WelravoApp.getLogger().logError("getRequestBean  : null bean for Event Type : register user");
                        }
                    }
                    break;
                // With a ServiceRequest the PIN comes from value; with none, the request is marked
                // self-verified with VerifyUser.default_enabled. Both forms carry the
                // configuration's reg secure key value and, when present, the cloud secure key. An
                // ok reply to event 150 stores a reg secure key through setRegSecureKey.
                case 1:
                    VerifyUser verifyUser = new VerifyUser();
                    verifyUser.setupRequest(eventType);
                    if (serviceRequest != null) {
                        verifyUser.setPin(serviceRequest.value);
                    } else {
                        verifyUser.setSelf_verified(VerifyUser.default_enabled);
                    }
                    String s = engine.getConfigurationReader().getCloudSecureKey();
                    if (!TextUtils.isEmpty(s)) {
                        verifyUser.setCloud_secure_key(s);
                    }
                    verifyUser.setReg_secure_key(engine.getConfigurationReader().getRegSecureKeyValue());
                    verifyUser.setFetch_voicemails_info(true);
                    String trackerData = engine.getConfigurationReader().getAppTrackerData();
                    if (trackerData != null) {
                        verifyUser.setApp_tracker_data(trackerData);
                    }
                    // Captures the current user id before the reply can overwrite it. Only the
                    // sign-in reply (type 2) compares against this value.
                    lastUserId = engine.getConfigurationReader().getIvUserId();
                    requestBean = verifyUser;
                    break;
                // Sign-in uses the email as login id when one is given, with mode "e", and the
                // phone number otherwise, with mode "p". The chosen id also becomes clientId,
                // which the sign-in reply later stores as the login id.
                case 2:
                    if (serviceRequest != null) {
                        UserBean userBean = (UserBean) serviceRequest.bean;
                        SignIn signIn = new SignIn();
                        if (!TextUtils.isEmpty(userBean.getEmailAddress())) {
                            if (Engine.loggingEnabled) {
                                WelravoApp.getLogger().logDebug("getRequestBean : login mode is email and login id is : " + userBean.getEmailAddress());
                            }
                            engine.getConfigurationReader().setLoginMode("e");
                            signIn.setLogin_id(userBean.getEmailAddress());
                            engine.getConfigurationReader().clientId = userBean.getEmailAddress();
                        } else {
                            engine.getConfigurationReader().setLoginMode("p");
                            signIn.setLogin_id(userBean.getPhoneNumber());
                            engine.getConfigurationReader().clientId = userBean.getPhoneNumber();
                        }
                        signIn.setPwd(userBean.getPwd());
                        signIn.setFetch_voicemails_info(true);

                        // setDeviceSpecificData case 2 adds the stored cloud secure key if one
                        // exists, fills the SIM and network fields, and sets the user secure key
                        // to an empty string.
                        setDeviceSpecificData(signIn, 2);
                        lastUserId = engine.getConfigurationReader().getIvUserId();
                        String trackerData1 = engine.getConfigurationReader().getAppTrackerData();
                        if (trackerData1 != null) {
                            signIn.setApp_tracker_data(trackerData1);
                        }
                        signIn.setupRequest(eventType);
                        requestBean = signIn;
                    } else {
                        if (Engine.loggingEnabled) {
                            WelravoApp.getLogger().logError("getRequestBean  : null bean for Event Type : Sign in");
                        }
                    }
                    break;
                // A null ServiceRequest or bean leaves requestBean null, so onRequest sends
                // nothing. Only the phone route gets device data; for event 14 that reformats the
                // login id. The email route and event 146 keep the id as entered.
                case 14:
                case 146:
                    if (serviceRequest != null) {
                        UserBean userBean = (UserBean) serviceRequest.bean;
                        if (userBean != null) {
                            GeneratePwd generatePwd = new GeneratePwd();
                            if (!TextUtils.isEmpty(userBean.getEmailAddress())) {
                                generatePwd.setLogin_id(userBean.getEmailAddress());
                            } else {
                                generatePwd.setLogin_id(userBean.getPhoneNumber());
                                setDeviceSpecificData(generatePwd, eventType);
                            }
                            generatePwd.setupRequest(eventType);
                            // The current user secure key and the bean's captcha token are
                            // attached on both routes.
                            generatePwd.setUser_secure_key(engine.getConfigurationReader().getUserSecureKey());
                            generatePwd.setCaptcha_token(userBean.getCaptcha_token());
                            // PIN delivery switches to "obd" from the bean's isOBD flag, whichever
                            // of the two event types was chosen.
                            if (userBean.isOBD()) {
                                generatePwd.setSend_pin_by("obd");
                            }

                            // clientId is read after setDeviceSpecificData, so for a phone login
                            // under event 14 it holds the E.164 form that a later VerifyPwd sends
                            // as login id.
                            engine.getConfigurationReader().clientId = generatePwd.getLogin_id();
                            requestBean = generatePwd;
                        }
                    }
                    break;

                // The password comes from the ServiceRequest, but the login id comes from clientId
                // as set by an earlier request build. A null ServiceRequest yields no request.
                case 20:
                    if (serviceRequest != null) {
                        VerifyPwd verifyPwd = new VerifyPwd();
                        verifyPwd.setupRequest(eventType);
                        verifyPwd.setPwd(serviceRequest.value);
                        verifyPwd.setLogin_id(engine.getConfigurationReader().clientId);
                        verifyPwd.setUser_secure_key(engine.getConfigurationReader().getUserSecureKey());
                        String trackerData1 = engine.getConfigurationReader().getAppTrackerData();
                        if (trackerData1 != null) {
                            verifyPwd.setApp_tracker_data(trackerData1);
                        }
                        setDeviceSpecificData(verifyPwd, eventType);
                        requestBean = verifyPwd;
                    }
                    break;
                // Sign-out carries only the user secure key. It is built whether or not a
                // ServiceRequest was passed.
                case 17:
                    requestBean = new SignOut();
                    requestBean.setupRequest(eventType);
                    requestBean.setUser_secure_key(engine.getConfigurationReader().getUserSecureKey());
                    break;
                // Countries are requested without carriers. onRequest's case 11 returns before
                // calling this method.
                case 11:
                    requestBean = new ListCountries();
                    requestBean.setupRequest(eventType);
                    ((ListCountries) requestBean).setGetCarriers(false);
                    break;

                // The country code comes from the request when it is non-empty, and from the
                // configured country code when the request is null or its code is empty.
                case 68:
                    requestBean = new FetchStates();
                    ((FetchStates) requestBean).setUser_secure_key(engine.getConfigurationReader().getUserSecureKey());
                    requestBean.setupRequest(68);
                    if (serviceRequest != null && !TextUtils.isEmpty(serviceRequest.countryCode)) {
                        ((FetchStates) requestBean).setCountry_code(serviceRequest.countryCode);
                    } else {
                        ((FetchStates) requestBean).setCountry_code(engine.getConfigurationReader().getCountryCode());
                    }
                    break;

                case 19:
                    requestBean = new FetchSystemInfo();
                    requestBean.setupRequest(eventType);
                    requestBean.setUser_secure_key(engine.getConfigurationReader().getUserSecureKey());
                    break;

                // An error text in extra takes priority: it is sent with a null cloud key.
                // Otherwise the stored cloud key is sent with a null error. Strings that are only
                // whitespace count as absent. Example: extra "  " with a stored key "k1" sends key
                // "k1" and no error.
                case 18:
                    requestBean = new SetDeviceInfo();
                    requestBean.setupRequest(eventType);
                    requestBean.setUser_secure_key(engine.getConfigurationReader().getUserSecureKey());
                    boolean hasCloudError = false;
                    boolean hasCloudKey = false;
                    if (serviceRequest != null) {
                        if (serviceRequest.extra != null && serviceRequest.extra.trim().length() != 0) {
                            hasCloudError = true;
                        }
                    }
                    if (engine.getConfigurationReader().getCloudSecureKey() != null && engine.getConfigurationReader().getCloudSecureKey().trim().length() != 0) {
                        hasCloudKey = true;
                    }
                    // nothing to report: no request is sent
                    if (!hasCloudError && !hasCloudKey) {
                        return null;
                    }
                    if (hasCloudError) {
                        ((SetDeviceInfo) requestBean).setCloud_secure_key_error(serviceRequest.extra);
                        ((SetDeviceInfo) requestBean).setCloud_secure_key(null);
                    } else if (hasCloudKey) {
                        ((SetDeviceInfo) requestBean).setCloud_secure_key_error(null);
                        ((SetDeviceInfo) requestBean).setCloud_secure_key(engine.getConfigurationReader().getCloudSecureKey());

                    }
                    break;

                // The install-update request exists only when app tracker data is stored.
                // Otherwise requestBean stays null, and onRequest case 154 still attaches that
                // null and calls requestToNetwork.
                case 154:
                    String trackerData3 = engine.getConfigurationReader().getAppTrackerData();
                    if (trackerData3 != null) {
                        IVInstallUpdateReq reqBean = new IVInstallUpdateReq();
                        reqBean.setApp_tracker_data(trackerData3);
                        reqBean.setupRequest(eventType);
                        requestBean = reqBean;
                    }
                    break;

                // PIN delivery defaults to "obd". Only extra equal to "sms" clears it to null, and
                // requestVerificationCode sets extra to one of those two words. The captcha token
                // is read from the ServiceRequest, so this case needs one.
                case 15:
                    requestBean = new GenerateVeriCode();
                    requestBean.setupRequest(eventType);

                    ((GenerateVeriCode) requestBean).setReg_secure_key(engine.getConfigurationReader().getRegSecureKeyValue());
                    requestBean.setUser_secure_key(engine.getConfigurationReader().getUserSecureKey());
                    if ((serviceRequest != null) && ("sms".equals(serviceRequest.extra))) {
                        ((GenerateVeriCode) requestBean).setSend_pin_by(null);
                    } else {
                        ((GenerateVeriCode) requestBean).setSend_pin_by("obd");
                    }
                    ((GenerateVeriCode) requestBean).setCaptcha_token(serviceRequest.captchaToken);
                    // setDeviceSpecificData case 15 adds only the network and SIM operator MCC/MNC
                    // codes.
                    setDeviceSpecificData(requestBean, eventType);
                    return requestBean;
                // There is no break, so execution falls into default and breaks there, returning
                // the coupon request built from the ValidateCouponBean's referral code and locale.
                case 169:
                    requestBean = new ValidateCouponReqBean();
                    ValidateCouponBean bean = (ValidateCouponBean) serviceRequest.bean;
                    ((ValidateCouponReqBean) requestBean).setReferral_code(bean.getReferralCode());
                    ((ValidateCouponReqBean) requestBean).setLocale_str(bean.getLocaleStr());
                    requestBean.setupRequest(eventType);
                default:
                    break;
            }

            return requestBean;
        } else {
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().logError("getRequestBean() : incorrect input param");
            }
        }
        return null;
    }

    /**
     * Gathers device, SIM and network details once, then copies the subset each request type
     * carries. Types 0, 2 and 150 get full details, 14 a reformatted login id, 15 the two MCC/MNC
     * codes and 20 the device id; other types get nothing. The configuration's device id and MAC
     * address are stored on every call, whatever the type.
     */
    private void setDeviceSpecificData(RequestBean reqBean, int eventType) {
        if (reqBean != null && eventType >= 0 && eventType <= 188) {

            Engine engine = Engine.getInstance();
            WifiManager wm = (WifiManager) WelravoApp.getAppContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            // The device id is the "deviceId" entry of the private "SharedPref" preferences, read
            // through the Facebook SDK's application context. It is an empty string when the entry
            // is missing.
            SharedPreferences preps = com.facebook.FacebookSdk.getApplicationContext().getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
            String deviceId = preps.getString("deviceId", "");
            engine.getConfigurationReader().setDeviceId(deviceId);
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().logInfo(
                        "setDeviceSpecificData() : DEVICE ID : " + deviceId);
            }
            TelephonyManager tm = null;
            String simCountry = null;
            String simOpMccMnc = null;
            String simOpName = null;
            String simNetMccMnc = null;
            String simNetName = null;
            String sim_serial_No = null;
            String deviceId1 = null;
            // Without phone permissions, every SIM and network value and the hardware id stay
            // null. The type cases below then skip those fields or set them to null or an empty
            // string.
            if (PermissionUtil.hasPermissions(WelravoApp.getAppContext(), PermissionUtil.phonePermissions)) {
                tm = (TelephonyManager) WelravoApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                simOpMccMnc = tm.getSimOperator();
                simCountry = engine.getConfigurationReader().getSimCountryIso(tm);
                simOpName = tm.getSimOperatorName();
                simNetMccMnc = tm.getNetworkOperator();
                simNetName = tm.getNetworkOperatorName();
                // From Android 10 (API 29), the serial slot gets an ICC id from the active
                // subscriptions and the hardware id slot gets Settings.Secure.ANDROID_ID. Earlier
                // versions read both from TelephonyManager.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String iccID = null;
                    String android_id = null;

                    SubscriptionManager localSubscriptionManager = (SubscriptionManager) com.facebook.FacebookSdk.getApplicationContext().getSystemService("telephony_subscription_service");
                    List<SubscriptionInfo> sil_size = localSubscriptionManager.getActiveSubscriptionInfoList();
                    if (sil_size != null) {
                        // With several active subscriptions, each non-null entry overwrites iccID,
                        // so the last one in the list wins. With none, the serial stays null.
                        for (SubscriptionInfo localSubscriptionInfo1 : sil_size) {
                            if (localSubscriptionInfo1 != null) {
                                iccID = localSubscriptionInfo1.getIccId();
                            }
                        }
                    }
                    android_id = Settings.Secure.getString(com.facebook.FacebookSdk.getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    sim_serial_No = iccID;
                    deviceId1 = android_id;
                    Log.v("tag", "---------device id" + iccID + "---jdoe--" + android_id);
                } else {
                    sim_serial_No = tm.getSimSerialNumber();
                    deviceId1 = tm.getDeviceId(); // imei
                    Log.v("tag", "---------device id" + tm.getDeviceId() + "::::" + tm.getSimSerialNumber() + "---jdoe--");

                }

            }

            // The MAC address is read through the WifiManager and stored in the configuration
            // before any type-specific copying.
            String macAdd = Common.getDeviceMacAddress2(wm);
            engine.getConfigurationReader().setMacAddress(macAdd);
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().logInfo(
                        "setDeviceSpecificData() : DEVICE_MAC_ADDRESS : " + macAdd);
            }
            String model = Build.MODEL;
            String density = engine.getConfigurationReader().density;
            // The resolution string joins two configuration fields with "x"; for example 3 and 5
            // give "3x5".
            String res = engine.getConfigurationReader().retryCount + "x" + engine.getConfigurationReader().syncStatus;

            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().logInfo(
                        "setDeviceSpecificData() : SIM_SERIAL_NUM : " + sim_serial_No);
            }

            switch (eventType) {
                // Registration gets the full set. An empty serial is sent as "" and an empty SIM
                // MCC/MNC as null, and the user secure key is set to "".
                case 0:
                    ((RegistrationReqBean) reqBean).setDevice_id(deviceId);
                    if (!TextUtils.isEmpty(simOpMccMnc)) {
                        ((RegistrationReqBean) reqBean).setSim_opr_mcc_mnc(simOpMccMnc);
                    } else {
                        ((RegistrationReqBean) reqBean).setSim_opr_mcc_mnc(null);
                    }
                    if (!TextUtils.isEmpty(sim_serial_No)) {
                        ((RegistrationReqBean) reqBean).setSim_serial_num(sim_serial_No);
                    } else {
                        ((RegistrationReqBean) reqBean).setSim_serial_num("");
                    }
                    if (!TextUtils.isEmpty(simOpName)) {
                        ((RegistrationReqBean) reqBean).setSim_opr_nm(simOpName);
                    }
                    if (!TextUtils.isEmpty(simNetMccMnc)) {
                        ((RegistrationReqBean) reqBean).setSim_network_opr_mcc_mnc(simNetMccMnc);
                    }
                    if (!TextUtils.isEmpty(simNetName)) {
                        ((RegistrationReqBean) reqBean).setSim_network_opr_nm(simNetName);
                    }
                    if (!TextUtils.isEmpty(macAdd)) {
                        ((RegistrationReqBean) reqBean).setDevice_mac_addr(macAdd);
                    }
                    ((RegistrationReqBean) reqBean).setImei_meid_esn(deviceId1);
                    ((RegistrationReqBean) reqBean).setDevice_model(model);
                    ((RegistrationReqBean) reqBean).setDevice_density(density);
                    ((RegistrationReqBean) reqBean).setDevice_resolution(res);
                    ((RegistrationReqBean) reqBean).setUser_secure_key("");
                    break;
                case 2:
                    ((SignIn) reqBean).setDevice_id(deviceId);
                    // Only sign-in attaches the stored cloud secure key. It also always sets the
                    // SIM country, even when that is null.
                    String cloudSecureKey = engine.getConfigurationReader().getCloudSecureKey();
                    if (!TextUtils.isEmpty(cloudSecureKey)) {
                        ((SignIn) reqBean).setCloud_secure_key(cloudSecureKey);
                    }
                    if (!TextUtils.isEmpty(simOpMccMnc)) {
                        ((SignIn) reqBean).setSim_opr_mcc_mnc(simOpMccMnc);
                    } else {
                        ((SignIn) reqBean).setSim_opr_mcc_mnc(null);
                    }
                    // Unlike registration and new sign-in, sign-in leaves the serial unset when
                    // none is known instead of sending "".
                    if (!TextUtils.isEmpty(sim_serial_No)) {
                        ((SignIn) reqBean).setSim_serial_num(sim_serial_No);
                    }
                    ((SignIn) reqBean).setSim_country_iso(simCountry);
                    if (!TextUtils.isEmpty(simOpName)) {
                        ((SignIn) reqBean).setSim_opr_nm(simOpName);
                    }
                    if (!TextUtils.isEmpty(simNetMccMnc)) {
                        ((SignIn) reqBean).setSim_network_opr_mcc_mnc(simNetMccMnc);
                    }
                    if (!TextUtils.isEmpty(simNetName)) {
                        ((SignIn) reqBean).setSim_network_opr_nm(simNetName);
                    }
                    if (!TextUtils.isEmpty(macAdd)) {
                        ((SignIn) reqBean).setDevice_mac_addr(macAdd);
                    }
                    ((SignIn) reqBean).setImei_meid_esn(deviceId1);
                    ((SignIn) reqBean).setDevice_model(model);
                    ((SignIn) reqBean).setDevice_density(density);
                    ((SignIn) reqBean).setDevice_resolution(res);
                    ((SignIn) reqBean).setUser_secure_key("");
                    if (Engine.loggingEnabled) {
                        WelravoApp.getLogger().logInfo(
                                "sign in request deviceId : " + deviceId);
                    }
                    break;
                // New sign-in mirrors registration: "" for an unknown serial, null for an empty
                // SIM MCC/MNC (overwriting the earlier "na"), and "" for the user secure key.
                case 150:
                    Log.v("tag", "---------device id---" + deviceId1);
                    ((NewSignIn) reqBean).setDevice_id(deviceId);
                    if (!TextUtils.isEmpty(simOpMccMnc)) {
                        ((NewSignIn) reqBean).setSim_opr_mcc_mnc(simOpMccMnc);
                    } else {
                        ((NewSignIn) reqBean).setSim_opr_mcc_mnc(null);
                    }
                    if (!TextUtils.isEmpty(sim_serial_No)) {
                        ((NewSignIn) reqBean).setSim_serial_num(sim_serial_No);
                    } else {
                        ((NewSignIn) reqBean).setSim_serial_num("");
                    }
                    if (!TextUtils.isEmpty(simOpName)) {
                        ((NewSignIn) reqBean).setSim_opr_nm(simOpName);
                    }
                    if (!TextUtils.isEmpty(simNetMccMnc)) {
                        ((NewSignIn) reqBean).setSim_network_opr_mcc_mnc(simNetMccMnc);
                    }
                    if (!TextUtils.isEmpty(simNetName)) {
                        ((NewSignIn) reqBean).setSim_network_opr_nm(simNetName);
                    }
                    if (!TextUtils.isEmpty(macAdd)) {
                        ((NewSignIn) reqBean).setDevice_mac_addr(macAdd);
                    }
                    ((NewSignIn) reqBean).setImei_meid_esn(deviceId1);
                    ((NewSignIn) reqBean).setDevice_model(model);
                    ((NewSignIn) reqBean).setDevice_density(density);
                    ((NewSignIn) reqBean).setDevice_resolution(res);
                    ((NewSignIn) reqBean).setUser_secure_key("");
                    break;

                // A "+" is put before the stored login id before formatE164 runs, so "15550100" is
                // formatted from "+15550100". The email route of getRequestBean5 never reaches
                // this case.
                case 14:
                    ((GeneratePwd) reqBean).setLogin_id(Common.formatE164(WelravoApp.getAppContext(),
                            ("+" + ((GeneratePwd) reqBean).getLogin_id())));
                    break;
                // Both codes are copied even when null, because without phone permissions they
                // were never read.
                case 15:
                    ((GenerateVeriCode) reqBean).setSim_network_opr_mcc_mnc(simNetMccMnc);
                    ((GenerateVeriCode) reqBean).setSim_opr_mcc_mnc(simOpMccMnc);
                    break;

                // The password check sends only the preference device id from this method; the
                // other collected details are not used for it.
                case 20:
                    ((VerifyPwd) reqBean).setDevice_id(deviceId);
                    if (Engine.loggingEnabled) {
                        WelravoApp.getLogger().logInfo(
                                "handleUIEvent() : VerifyPWD Device-Id is : " + ((VerifyPwd) reqBean).getDevice_id());
                    }

                    break;
            }
        } else {
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().logError("setDeviceSpecificData() : incorrect input param");
            }
        }
    }

    /**
     * Handles event types 0 to 188. Most network types build a bean with getRequestBean5, attach
     * it to the ServiceRequest (creating one when none was passed) and call requestToNetwork. Type
     * 68 tries the local states store first, 17 signs out locally when offline, and 154 sends only
     * when online. Every path returns false.
     */
    @Override
    public boolean onRequest(int type, ServiceRequest Req) {

        if (type >= 0 && type <= 188) {
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().logInfo(("handleUIEvent() : Handling Ui EVent of event type :" + type));
            }
            Engine engine = Engine.getInstance();
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 150:
                case 15:
                case 18:
                case 19:
                case 20:
                // Type 21 reaches getRequestBean5, which has no case for it, so the bean is null
                // and nothing is sent.
                case 21: {
                    if (Engine.loggingEnabled) {
                        WelravoApp.getLogger().logDebug(
                                "handleUIEvent() : reuqest to network for EVENNTYPE : " + type);
                    }
                    RequestBean reqBean = getRequestBean5(type, Req);
                    if (reqBean != null) {
                        // Events queued without a ServiceRequest, such as the self-verified form
                        // of 1, get a fresh one only so it can carry the bean.
                        if (Req == null) {
                            Req = new ServiceRequest();
                        }
                        Req.requestBean = reqBean;
                        requestToNetwork(type, Req);
                    }
                }
                break;
                // Same flow as the group above, kept as its own case for the password-generation
                // event.
                case 14: {
                    if (Engine.loggingEnabled) {
                        WelravoApp.getLogger().logDebug(
                                "handleUIEvent() : reuqest to network for EVENNTYPE : " + type);
                    }
                    RequestBean reqBean = getRequestBean5(type, Req);
                    if (reqBean != null) {
                        if (Req == null) {
                            Req = new ServiceRequest();
                        }
                        Req.requestBean = reqBean;
                        requestToNetwork(type, Req);
                    }
                }
                break;
                // Same flow again, for the password-generation event queued when forgetPassword is
                // called with obViaCallBack true.
                case 146: {
                    if (Engine.loggingEnabled) {
                        WelravoApp.getLogger().logDebug(
                                "handleUIEvent() : reuqest to network for EVENNTYPE : " + type);
                    }
                    RequestBean reqBean = getRequestBean5(type, Req);
                    if (reqBean != null) {
                        if (Req == null) {
                            Req = new ServiceRequest();
                        }
                        Req.requestBean = reqBean;
                        requestToNetwork(type, Req);
                    }
                }
                break;
                case 11:
                    return false;
                // Req is read without a null check, so this type needs a ServiceRequest;
                // getStateList2 always passes one. States found in the local store replace the
                // cache and the UI gets 100 at once, with no network call. Otherwise FetchStates
                // is sent.
                case 68: {
                    String countryCode = Req.countryCode;
                    if (!TextUtils.isEmpty(countryCode)) {
                        ArrayList list = engine.getStatesStore().getStatesByCountry(countryCode);
                        if (list != null && list.size() > 0) {
                            if (stateList == null) {
                                stateList = new ArrayList<BaseBean>();
                            } else {
                                stateList.clear();
                            }
                            int len = list.size();
                            // The cache is cleared before the lock is taken and refilled under the
                            // lock.
                            acquireLock();
                            for (int index = 0; index < len; index++) {
                                ((ArrayList) stateList).add(list.get(index));
                            }
                            releaseLock();
                            ChatListResult rst = new ChatListResult();
                            rst.responseCode = 100;
                            engine.sendNotificationToUi(type, rst);
                            return false;
                        }
                        Req.requestBean = getRequestBean5(type, Req);
                        // Any return from requestToNetwork other than 101 sends -10006 to the UI
                        // right away. On 101, the UI hears back only through the reply in
                        // callback.
                        if (requestToNetwork(type, Req) != 101) {
                            ChatListResult rst = new ChatListResult();
                            rst.responseCode = -10006;
                            engine.sendNotificationToUi(type, rst);
                        }
                        return false;
                    }
                    // An empty or null country code sends nothing and gives the UI no
                    // notification.
                    if (Engine.loggingEnabled) {
                        WelravoApp.getLogger().logInfo("handleUIEvent() : Country code is found null or empty");
                    }
                    return false;
                }
                case 154:
                    // When offline, no install-update request is made and nothing is queued for
                    // later.
                    if (Common.isDeviceOnline(WelravoApp.getAppContext())) {
                        RequestBean reqBean = getRequestBean5(type, Req);
                        if (Req == null) {
                            Req = new ServiceRequest();
                        }
                        Req.requestBean = reqBean;
                        requestToNetwork(type, Req);
                    }
                    return false;
                case 17:
                    // When offline, sign-out is done locally only: the key is dropped, data is
                    // cleared, the UI gets 100 and MQTT stops. When online, the service is stopped
                    // and SignOut is sent, and the same cleanup runs in callback when the reply
                    // arrives.
                    if (!Common.isDeviceOnline(WelravoApp.getAppContext())) {
                        engine.processEventFlag = false;
                        engine.getConfigurationReader().setUserSecureKey("");
                        engine.getConfigurationReader().setLoggedIn(false);
                        engine.clearAllData();
                        ChatListResult rst = new ChatListResult();
                        rst.responseCode = 100;
                        engine.sendNotificationToUi(type, rst);
                        engine.getConfigurationReader().setIvUserDeviceId(Long.valueOf(-1L));
                        MqttServiceStarter.stop(WelravoApp.getAppContext());
                    } else {

                        // The engine service is stopped before the SignOut bean is built and sent.
                        // The local cleanup for this path waits for callback type 17.
                        Engine.getInstance().stopService();
                        RequestBean reqBean = getRequestBean5(type, Req);
                        if (Req == null) {
                            Req = new ServiceRequest();
                        }
                        Req.requestBean = reqBean;
                        requestToNetwork(type, Req);
                    }

                    // Both paths reset the last fetched activity id and the user device id to -1
                    // at once, without waiting for any reply.
                    Engine.getInstance().getConfigurationReader().setLastFetchedActivityId(-1L);
                    Engine.getInstance().getConfigurationReader().setIvUserDeviceId(-1L);
                    return false;
                case 169:
                    RequestBean reqBean = getRequestBean5(type, Req);
                    Req.requestBean = reqBean;
                    requestToNetwork(type, Req);
                    return false;
            }
            return false;
        } else {
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().logError(("handleUIEvent() : invalid event type"));
            }
            return false;
        }
    }

    /**
     * Handles replies for types 0 to 188. A reply without a response bean is handled generically.
     * A reply with one is routed by type, and true is returned. An out-of-range type or a null
     * Resp sends -10000 to the UI and returns false.
     */
    @Override
    public boolean callback(int type, ServerResult Resp) {
        // Every reply, valid or not, is stored first, so getLastResponse reflects the latest call
        // even when it failed the checks below.
        lastResponse = Resp;

        ChatListResult rst = new ChatListResult();
        Engine engine = Engine.getInstance();
        if (type >= 0 && type <= 188 && Resp != null) {
            rst.responseCode = Resp.responseCode;
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().logInfo(
                        "networkCallback() : server response is for event type : " + type + " : and Response code is" + Resp.responseCode);
            }
            ResponseBean responseBean = Resp.responseBean;
            // A reply without a bean still completes sign-out for type 17 with code 100. For other
            // types the UI gets the server's code. This path also clears the stored own profile
            // and resets the activity and user device ids to -1 for every type.
            if (responseBean == null) {
                if (Engine.loggingEnabled) {
                    WelravoApp.getLogger().logInfo(
                            "networkCallback() : server responsebean is null");
                }
                rst.responseCode = Resp.responseCode;

                switch (type) {
                    case 17:
                        engine.processEventFlag = false;
                        engine.getConfigurationReader().setLoggedIn(false);
                        engine.getConfigurationReader().setUserSecureKey("");
                        engine.clearAllData();
                        rst.responseCode = 100;
                        engine.getConfigurationReader().setIvUserDeviceId(Long.valueOf(-1L));
                        MqttServiceStarter.stop(WelravoApp.getAppContext());
                        break;
                }

                engine.sendNotificationToUi(type, rst);

                // This runs for every type whose reply has no bean, not only sign-out. For
                // example, a bean-less verify or sign-in reply also clears the own profile.
                Engine.getInstance().getProfileUtil().clearMyProfile();
                Engine.getInstance().getConfigurationReader().setLastFetchedActivityId(-1L);
                Engine.getInstance().getConfigurationReader().setIvUserDeviceId(-1L);
                return false;
            }

            rst.responseBean = responseBean;
            switch (type) {
                // System info updates only the docs URL and push app id. The UI is not notified
                // for this type.
                case 19: {
                    FetchSystemInfoResponse fetchSystemInfoResponse = ((FetchSystemInfoResponse) (rst.responseBean));
                    engine.getConfigurationReader().setDocsUrl(
                            fetchSystemInfoResponse.getDocs_url());
                    engine.getConfigurationReader().setPnsAppId(
                            fetchSystemInfoResponse.getPns_app_id());
                }
                break;
                case 1:
                case 2:
                case 11:
                case 68:
                // Verify, sign-in, countries, states and new sign-in replies are applied in
                // handleNetworkResponse. That method decides when the UI is notified.
                case 150: {
                    if (rst.responseBean != null) {
                        handleNetworkResponse(type, rst);
                    } else {
                        if (Engine.loggingEnabled) {
                            WelravoApp.getLogger().logError(
                                    "networkCallback() : response bean null");
                        }
                        engine.sendNotificationToUi(type, rst);
                    }
                }
                break;

                // With no session yet, event 138 is queued with the configured country code before
                // the reply is applied. The reply's user secure key is stored whatever the status.
                // lastUpdate receives the reply's user id. VoIP push setup starts only when the
                // status is "ok", ignoring case.
                case 20: {
                    if (!Engine.getInstance().getConfigurationReader().hasSession()) {
                        ServiceRequest request = new ServiceRequest();
                        request.countryCode = Engine.getInstance().getConfigurationReader().getCountryCode();
                        Engine.getInstance().addEngineEvent(1, 138, request);
                    }
                    VerifyPwdResponse verifyPwdResponse = ((VerifyPwdResponse) (rst.responseBean));
                    engine.getConfigurationReader().setUserSecureKey(verifyPwdResponse.getUser_secure_key());
                    engine.getConfigurationReader().lastUpdate = verifyPwdResponse.getIv_user_id();
                    if ("ok".equalsIgnoreCase(verifyPwdResponse.getStatus())) {
                        VoipFcmManager.initialize(WelravoApp.getAppContext());
                    }
                    engine.sendNotificationToUi(type, rst);

                }
                break;
                // Password and verification-code replies go to the UI unchanged. Nothing is stored
                // from them here.
                case 14:
                case 15:
                case 146: {
                    if (Engine.loggingEnabled) {
                        WelravoApp.getLogger().logInfo(
                                "networkCallback() : response code :"
                                        + rst.responseCode);
                    }
                    engine.sendNotificationToUi(type, rst);
                }
                break;
                // Online sign-out cleanup. Unlike the bean-less path, it also calls
                // clearUserSession. The UI gets 100 whatever code the server returned, and MQTT is
                // stopped after the UI is told.
                case 17: {
                    WelravoApp.getLogger().logInfo(
                            "networkCallback() : In Signout response");

                    engine.processEventFlag = false;
                    engine.getConfigurationReader().setLoggedIn(false);
                    engine.getConfigurationReader().setUserSecureKey("");
                    engine.getConfigurationReader().clearUserSession();
                    engine.clearAllData();
                    WelravoApp.getLogger()
                            .logInfo(
                                    "networkCallback() : Signout Response All data cleared now sending notification to UI");
                    rst.responseCode = 100;
                    engine.sendNotificationToUi(type, rst);
                    engine.getConfigurationReader().setIvUserDeviceId(Long.valueOf(-1L));
                    MqttServiceStarter.stop(WelravoApp.getAppContext());
                    Engine.getInstance().getConfigurationReader().setLastFetchedActivityId(-1L);
                    Engine.getInstance().getConfigurationReader().setIvUserDeviceId(-1L);
                }
                break;

                // The coupon reply is forwarded to the UI as received.
                case 169: {
                    ValidateCouponRespBean bean = (ValidateCouponRespBean) rst.responseBean;
                    engine.sendNotificationToUi(type, rst);
                    break;
                }

                // handleDeviceInfoResponse sets the new-user flag only when the reply's status is
                // okay.
                case 18:
                    handleDeviceInfoResponse(type, Resp);
                    if (Engine.loggingEnabled) {
                        WelravoApp.getLogger().logDebug("registerAlarmForPullData : from setdevice info) of gcm : ");
                    }
                    break;
            }

            return true;
        } else {
            if (Engine.loggingEnabled) {
                WelravoApp.getLogger().logError(
                        "callback() : incorret input param");
            }

            // The UI always hears back with -10000 when the type is out of range or the reply is
            // null.
            rst.responseCode = -10000;
            engine.sendNotificationToUi(type, rst);
            handleDeviceInfoResponse(type, Resp);
        }

        return false;
    }

    /**
     * Applies the bean of a verify (1), sign-in (2), states (68) or new sign-in (150) reply. Type
     * 11 is routed here but has no case, so a countries reply gives the UI no notification. Failed
     * statuses notify the UI without changing the configuration.
     */
    private void handleNetworkResponse(int type, ChatListResult rst) {
        Engine engine = Engine.getInstance();
        ConfigurationReader config = engine.getConfigurationReader();
        switch (type) {
            case 1: {
                VerifyUserResponse verifyUserResponse = ((VerifyUserResponse) (rst.responseBean));
                // On "ok", the account values are written first, then support contacts from the
                // earlier new sign-in reply are inserted, and only then is the UI notified.
                if (verifyUserResponse.getStatus().equalsIgnoreCase("ok")) {
                    config.setPnsAppId(verifyUserResponse.getPns_app_id());
                    config.setDocsUrl(verifyUserResponse.getDocs_url());
                    config.setIvUserId(String.valueOf(verifyUserResponse.getIv_user_id()));
                    config.setIvUserDeviceId(verifyUserResponse.getIv_user_device_id());
                    config.setCountryIsd(verifyUserResponse.getCountry_isd());
                    config.setPhoneLen(verifyUserResponse.getPhone_len());
                    // An empty secure key in the reply keeps the key already stored rather than
                    // blanking it.
                    String skey = verifyUserResponse.getUser_secure_key();
                    if (!TextUtils.isEmpty(skey)) {
                        config.setUserSecureKey(skey);
                    }
                    // The reply's country ISD value is passed to getCountryCode2, which looks it
                    // up as a country name. The login type changes only when a match is found.
                    String countryCode = getCountryCode2(verifyUserResponse.getCountry_isd());
                    if (!TextUtils.isEmpty(countryCode)) {
                        config.setLoginType(countryCode);
                    }
                    config.setFacebookConnected(verifyUserResponse.isFacebook_connection());
                    config.setTwitterConnected(verifyUserResponse.isTwitter_connection());
                    config.setFbConnectUrl(verifyUserResponse.getFb_connect_url());
                    config.setTwConnectUrl(verifyUserResponse.getTw_connect_url());
                    config.setLoginId(verifyUserResponse.getLogin_id());
                    config.setInviteSmsText(verifyUserResponse.getInvite_sms_text());
                    if (verifyUserResponse.getUser_contacts() != null) {
                        engine.getProfileModel().saveUserContacts(verifyUserResponse.getUser_contacts());
                    }
                    Common.parseVoiceMailInfoBeans(verifyUserResponse.getVoicemails_info());
                    // onSessionUpdated only marks the user logged in; the id argument is not read.
                    onSessionUpdated(verifyUserResponse.getIv_user_id());
                    if (!TextUtils.isEmpty(supportContactIds)) {
                        ArrayList<SupportContactBean> sList = Common.parseSupportContacts(supportContactIds);
                        if (sList != null && sList.size() > 0) {
                            engine.getSettingsStore().bulkInsertSupportContacts(sList);
                        }
                    }
                    engine.sendNotificationToUi(type, rst);
                    AnalyticsEvents.sendConfigEvent();
                    onLoginComplete();
                } else {
                    engine.sendNotificationToUi(type, rst);
                }
            }
            break;
            case 2: {
                SignInResponse signInResponse = ((SignInResponse) (rst.responseBean));
                // A null reply bean or a non-ok status only notifies the UI. Voicemail profiles
                // are updated after the if/else, whatever the outcome.
                if (signInResponse != null && signInResponse.getStatus().equalsIgnoreCase("ok")) {
                    boolean userChanged;
                    // A user id different from the one captured when the request was built wipes
                    // the previous user's data before anything is written. The same id keeps the
                    // data and, after the UI is notified, calls onSameUserSignedIn and a
                    // non-forced contact sync. Example: lastUserId 42 and reply id 57 clear data,
                    // while 42 and 42 keep it.
                    if (lastUserId != signInResponse.getIv_user_id()) {
                        if (Engine.loggingEnabled) {
                            WelravoApp.getLogger().logInfo(
                                    "Registration : SIGN Resp : Last loggedIn user is same");
                        }
                        clearUserData();
                        userChanged = true;
                    } else {
                        userChanged = false;
                    }
                    // The session starts after any clearUserData call, so the wipe cannot remove
                    // the new session.
                    Engine.getInstance().startSession();
                    config.setPhoneVerified(false);
                    config.setPnsAppId(
                            signInResponse.getPns_app_id());
                    config.setDocsUrl(
                            signInResponse.getDocs_url());
                    config.setIvUserId(
                            String.valueOf(signInResponse
                                    .getIv_user_id()));

                    config.setIvUserDeviceId(signInResponse.getIv_user_device_id());
                    config.setInviteSmsText(
                            signInResponse.getInvite_sms_text());
                    config.setCountryIsd(
                            signInResponse.getCountry_isd());
                    String countryData = getCountryCode2(signInResponse
                            .getCountry_isd());
                    if (!TextUtils.isEmpty(countryData)) {
                        config.setLoginType(countryData);
                    }
                    config.setPhoneLen(
                            signInResponse.getPhone_len());
                    if (!TextUtils.isEmpty(signInResponse
                            .getUser_secure_key())) {
                        config.setUserSecureKey(
                                signInResponse.getUser_secure_key());
                    }
                    config.setFacebookConnected(
                            signInResponse.isFacebook_connection());
                    config.setTwitterConnected(
                            signInResponse.isTwitter_connection());
                    config.setFbConnectUrl(
                            signInResponse.getFb_connect_url());
                    config.setTwConnectUrl(
                            signInResponse.getTw_connect_url());
                    // The stored login id is clientId, set while the SignIn bean was built, not a
                    // value from the reply.
                    config.setLoginId(
                            config.clientId);
                    config.setLoggedIn(true);
                    config.setPnsAppId(
                            signInResponse.getPns_app_id());
                    Common.parseVoiceMailInfoBeans(signInResponse
                            .getVoicemails_info());

                    String supportes = signInResponse
                            .getIv_support_contact_ids();
                    if (!TextUtils.isEmpty(supportes)) {
                        ArrayList<SupportContactBean> list = Common
                                .parseSupportContacts(supportes);
                        if (list != null && list.size() > 0) {
                            engine.getSettingsStore()
                                    .bulkInsertSupportContacts(list);
                        }
                    }

                    if (signInResponse.getUser_contacts() != null) {
                        engine.getProfileModel().saveUserContacts(signInResponse.getUser_contacts());
                    }
                    // The VSMS limits are replaced only when the reply carries a non-empty string.
                    // clearUserData sets them to null.
                    String limitString = signInResponse.getVsms_limits();
                    if (!TextUtils.isEmpty(limitString)) {
                        config.setVsmsLimits(limitString);
                    }
                    engine.sendNotificationToUi(type, rst);
                    if (!userChanged) {
                        engine.onSameUserSignedIn();
                        engine.getContactSyncManager().syncContacts(false);
                    }
                    AnalyticsEvents.sendConfigEvent();
                    onLoginComplete();
                    // As with the password check, a missing session after sign-in queues event 138
                    // with the configured country code.
                    if (!Engine.getInstance().getConfigurationReader().hasSession()) {
                        ServiceRequest request = new ServiceRequest();
                        request.countryCode = Engine.getInstance().getConfigurationReader().getCountryCode();
                        Engine.getInstance().addEngineEvent(1, 138, request);
                    }
                } else {
                    engine.sendNotificationToUi(type, rst);
                }
                // Voicemail profiles are refreshed with the stored password after both success and
                // failure.
                Common.updateVoiceMailProfiles(engine.getProfileUtil().getProfilesByArgs(null, null),
                        config.getPassword(), WelravoApp.getAppContext());
            }
            break;
            // The cache is emptied as soon as any FetchStates bean arrives, even a failed one, so
            // a failed fetch leaves no cached states. The UI receives rst, which carries the
            // server's response code, on every branch.
            case 68: {
                if (Engine.loggingEnabled) {
                    WelravoApp.getLogger().logInfo(
                            "networkCallback() : " + "FetchStates");
                }
                FetchStatesResp fr = ((FetchStatesResp) (rst.responseBean));
                if (fr != null) {
                    acquireLock();
                    if (stateList == null) {
                        stateList = new ArrayList<BaseBean>();
                    } else {
                        stateList.clear();
                    }
                    releaseLock();
                    if ("ok".equalsIgnoreCase(fr.getStatus())) {
                        ArrayList<BaseBean> stateListTmp = new ArrayList<BaseBean>();
                        ArrayList<StatesBean> mList = fr.getState_list();
                        if (mList != null && mList.size() >= 0) {
                            if (Engine.loggingEnabled) {
                                WelravoApp.getLogger().logInfo(
                                        "networkCallback() : "
                                                + "FetchStates"
                                                + " : State List size is : "
                                                + mList.size());
                            }
                            int len = mList.size();
                            // Each state is copied into a new StatesBean with id, name and
                            // country. A null entry in the reply becomes a null item, and
                            // getStateList2 later reports such a list as -10005.
                            for (int index = 0; index < len; index++) {
                                StatesBean sBean = null;
                                StatesBean states = mList.get(index);
                                if (states != null) {
                                    sBean = new StatesBean();
                                    sBean.setStateId(states.getStateId());
                                    sBean.setStateName(states.getStateName());
                                    sBean.setCountryCode(states
                                            .getCountryCode());

                                }
                                stateListTmp.add(sBean);
                            }

                            // Only a non-empty list is written to both the cache and the states
                            // store. onRequest case 68 reads that store first on later requests
                            // for the same country.
                            if (stateListTmp.size() > 0) {
                                acquireLock();
                                int len1 = stateListTmp.size();
                                for (int index = 0; index < len1; index++) {
                                    stateList
                                            .add(stateListTmp.get(index));
                                }
                                releaseLock();

                                engine.getStatesStore().insertStates(
                                        stateListTmp);

                                if (Engine.loggingEnabled) {
                                    WelravoApp
                                            .getLogger()
                                            .logInfo(
                                                    "networkCallback() : "
                                                            + "FetchStates"
                                                            + " : All rows inserted successfully ");
                                }

                                new ChatListResult().responseCode = 100;
                                engine.sendNotificationToUi(type, rst);
                            } else {
                                new ChatListResult().responseCode = -10005;
                                engine.sendNotificationToUi(type, rst);
                            }

                        } else {
                            new ChatListResult().responseCode = -10005;
                            engine.sendNotificationToUi(type, rst);
                        }

                    } else {
                        new ChatListResult().responseCode = -10000;
                        engine.sendNotificationToUi(type, rst);
                    }

                } else {
                    new ChatListResult().responseCode = -10000;
                    engine.sendNotificationToUi(type, rst);
                }

            }
            break;
            // On an ok reply, the support contact ids, reg secure key, new-user flags, OBD gap and
            // ring expiry are always stored. The gap is converted from seconds to milliseconds, so
            // 30 becomes 30000. The account values, event 138 and login completion follow only
            // when the reply says the phone number was not edited. The UI is notified either way.
            case 150: {
                NewSignInResponse newSignInResponse = ((NewSignInResponse) (rst.responseBean));
                if (newSignInResponse != null && newSignInResponse.getStatus().equalsIgnoreCase("ok")) {
                    supportContactIds = newSignInResponse.getIv_support_contact_ids();
                    engine.getConfigurationReader().setRegSecureKey(
                            newSignInResponse.getReg_secure_key());
                    // setNewUser is set only to true here, never back to false, while
                    // setNewUserFlag and setOnboardingDone take the reply's value directly.
                    if (newSignInResponse.isNew_user()) {
                        engine.getConfigurationReader().setNewUser(Boolean.valueOf(true));
                    }
                    engine.getConfigurationReader().setObdTimeGap(newSignInResponse.getObd_timegap_sec() * 1000L);
                    engine.getConfigurationReader().setRingExpiry(newSignInResponse.getRing_expiry_min());
                    engine.getConfigurationReader().setNewUserFlag(newSignInResponse.isNew_user());
                    engine.getConfigurationReader().setOnboardingDone(newSignInResponse.isNew_user());
                    if (!newSignInResponse.isPhone_num_edited()) {
                        engine.getConfigurationReader().setDocsUrl(
                                newSignInResponse.getDocs_url());
                        engine.getConfigurationReader().setPnsAppId(
                                newSignInResponse.getPns_app_id());
                        engine.getConfigurationReader().setIvUserId(
                                String.valueOf(newSignInResponse
                                        .getIv_user_id()));
                        // The user device id is written only when present, so a missing one keeps
                        // the stored value.
                        if (newSignInResponse.getIv_user_device_id() != null) {
                            engine.getConfigurationReader()
                                    .setIvUserDeviceId(newSignInResponse.getIv_user_device_id());
                        }
                        engine.getConfigurationReader().setCountryIsd(
                                newSignInResponse.getCountry_isd());
                        String skey = newSignInResponse.getUser_secure_key();
                        if (!TextUtils.isEmpty(skey)) {
                            engine.getConfigurationReader().setUserSecureKey(skey);
                        }
                        String countryCode = getCountryCode2(newSignInResponse
                                .getCountry_isd());
                        if (!TextUtils.isEmpty(countryCode)) {
                            engine.getConfigurationReader().setLoginType(countryCode);
                        }
                        engine.getConfigurationReader().setFacebookConnected(
                                newSignInResponse.isFacebook_connection());
                        engine.getConfigurationReader().setTwitterConnected(
                                newSignInResponse.isTwitter_connection());
                        engine.getConfigurationReader().setFbConnectUrl(
                                newSignInResponse.getFb_connect_url());
                        engine.getConfigurationReader().setTwConnectUrl(
                                newSignInResponse.getTw_connect_url());
                        engine.getConfigurationReader().setLoginId(
                                newSignInResponse.getLogin_id());
                        engine.getConfigurationReader().setInviteSmsText(
                                newSignInResponse.getInvite_sms_text());
                        String action = newSignInResponse.getAction();
                        // The user is marked logged in only when the reply has no action string.
                        // The remaining values are stored either way.
                        if (TextUtils.isEmpty(action)) {
                            onSessionUpdated(newSignInResponse.getIv_user_id());
                        }
                        if (newSignInResponse.getUser_contacts() != null) {
                            engine.getProfileModel().saveUserContacts(newSignInResponse.getUser_contacts());
                        }
                        if (!TextUtils.isEmpty(supportContactIds)) {
                            ArrayList<SupportContactBean> sList = Common.parseSupportContacts(supportContactIds);
                            if (sList != null && sList.size() > 0) {
                                engine.getSettingsStore().bulkInsertSupportContacts(
                                        sList);
                            }
                        }

                        // Event 138 is queued here unconditionally, unlike the sign-in and
                        // password paths, which first check for an existing session.
                        ServiceRequest request = new ServiceRequest();
                        request.countryCode = Engine.getInstance().getConfigurationReader().getCountryCode();
                        Engine.getInstance().addEngineEvent(1, 138, request);
                        AnalyticsEvents.sendConfigEvent();
                        onLoginComplete();
                    }

                    engine.sendNotificationToUi(type, rst);
                } else {
                    engine.sendNotificationToUi(type, rst);
                }

            }
            break;
        }
    }

    /**
     * Only an okay reply to type 18 sets the new-user flag. Any other type, a null reply or a null
     * bean changes nothing.
     */
    private void handleDeviceInfoResponse(int type, ServerResult Resp) {
        if (type == 18 && Resp != null) {
            ResponseBean responseBean = Resp.responseBean;
            if (responseBean != null && responseBean.isStatusOkay()) {
                Engine.getInstance().getConfigurationReader().setNewUser(true);
            }
        }
    }

    /**
     * Sets only the logged-in flag. The userId argument is not read.
     */
    private void onSessionUpdated(long userId) {
        Engine engine = Engine.getInstance();
        ConfigurationReader prefs = engine.getConfigurationReader();
        prefs.setLoggedIn(true);
    }

    private void onLoginComplete() {

    }


    /**
     * Returns the country code of the first repository entry whose name matches countryName. It
     * returns null for empty input, no match or a null first entry. The reply handlers pass the
     * reply's country ISD value as the name.
     */
    public String getCountryCode2(String countryName) {
        String countryCode = null;
        if (!TextUtils.isEmpty(countryName)) {
            Engine engine = Engine.getInstance();
            ArrayList<CountryBean> list = engine.getCountryRepository()
                    .getCountriesByName(countryName);
            if (list != null && list.size() > 0) {
                CountryBean bean = list.get(0);
                if (bean != null) {
                    countryCode = bean.getCountryCode();
                } else {
                    if (Engine.loggingEnabled) {
                        WelravoApp.getLogger().logInfo(
                                "getCountryCode() : CountryBean object is found null");
                    }
                }
            } else {
                if (Engine.loggingEnabled) {
                    WelravoApp.getLogger().logInfo(
                            "getCountryCode() : CountryBean is found for given country name");
                }
            }
        }
        return countryCode;
    }

    /**
     * Queues event 15 with extra "sms" or "obd". For "sms", getRequestBean5 leaves send_pin_by
     * null; for "obd", it sets "obd". The captcha token is passed through to the GenerateVeriCode
     * request.
     */
    public ChatListResult requestVerificationCode(String captchaToken, boolean viaSms) {
        ChatListResult result = new ChatListResult();
        ServiceRequest request = new ServiceRequest();

        if (viaSms) {
            request.extra = "sms";
        } else {
            request.extra = "obd";
        }
        request.captchaToken = captchaToken;
        result.responseCode = Engine.getInstance().addEngineEvent(1, 15, request);
        return result;
    }

    // ---- sign-in state kept between the sign-in screens ----

    private String pendingNumber = null;
    private int pendingNumberSource = -1;
    /**
     * Written by callback on every call, before any checks, so it can hold a null or out-of-range
     * reply.
     */
    private ServerResult lastResponse = null;
    /**
     * Application context kept by connect. start falls back to the app context when connect was
     * never called.
     */
    private Context connectContext = null;

    /**
     * Keeps the number being signed in with and where it came from; "" and -1 clear it.
     */
    public void savePendingLogin(String number, int source) {
        // Both values are kept as given, with no check; "" and -1 are the clearing values.
        pendingNumber = number;
        pendingNumberSource = source;
    }

    public String getPendingNumber() {
        return pendingNumber;
    }

    /**
     * The last answer a registration request got from the server.
     */
    public ServerResult getLastResponse() {
        return lastResponse;
    }

    public ListResult getCountryList(int type) {
        ListResult result = new ListResult();
        ChatListResult countries = Engine.getInstance().getCountries(type);
        result.responseCode = countries.responseCode;
        // items is the same list object as the engine result's baseItems, not a copy, and is null
        // when that result has no items.
        result.items = countries.baseItems;
        return result;
    }

    /**
     * Sends the request with the network controller, or with useServer false only reports it as
     * queued without sending.
     */
    public int handleRequest(int eventType, ServiceRequest request, boolean useServer) {
        // With useServer false nothing reaches the network, yet the caller gets 101, the same code
        // onRequest case 68 treats as a successful send.
        return useServer ? requestToNetwork(eventType, request) : 101;
    }

    /**
     * The signed-in user's session is served over the push connection: connect keeps the context
     * and start opens the connection.
     */
    public void connect(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an Activity
        // passed in.
        connectContext = context.getApplicationContext();
    }

    public void start() {
        // Starting the push service does not depend on connect having been called, because of the
        // fallback.
        MqttServiceStarter.startMqttService(connectContext != null ? connectContext : WelravoApp.getAppContext());
    }

    // ---- values the requests carry, from the configuration ----

    private ConfigurationReader config() {
        // Each accessor below reads the configuration through the engine on every call, so it sees
        // values the reply handlers have just written.
        return Engine.getInstance().getConfigurationReader();
    }

    public String getInviteText() {
        return config().getInviteSmsText();
    }

    public String getUserSecureKey() {
        return config().getUserSecureKey();
    }

    public String getUserContactId() {
        return config().getUserContactId();
    }

    public String getContactId() {
        return config().getPrimaryContactId();
    }

    public HashMap<String, String> getContactIdMap() {
        return config().getContactMap();
    }

    public Location getLastLocation() {
        return config().getLastLocation();
    }

    public String getLocale() {
        return config().getLocale();
    }

    public String getLocationName() {
        return config().getLocationName();
    }

    public Long getFetchAfterMsgsId() {
        // Returns the configuration's last fetched message id.
        return config().getLastFetchedMsgId();
    }

    public boolean isFacebookConnected() {
        return config().isFacebookConnected();
    }
}
