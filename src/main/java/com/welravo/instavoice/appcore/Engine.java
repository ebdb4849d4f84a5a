/*
 * Holds the process-wide engine singleton that starts the app core, owns a numbered event loop
 * inherited from BaseEngine, and routes each event to the model singleton that serves it.
 * getInstance builds the engine and runs initEngine once. initEngine loads the country tables from
 * CSV assets, sets up logging, checks free memory and starts a contact fetch for a signed-in user.
 * Callers queue work through addEngineEvent, which checks the event id and connectivity before
 * handing the event to the inherited loop. The handleEvent override then sends UI-mode events to
 * handleUiEvent and network results to handleNetworkEvent, and both find their model with
 * getModelForEvent. Push notifications arrive as event 93 and become further queued events,
 * clearAllData and clearEngine wipe user state and release the singletons, and most public methods
 * are thin pass-throughs to those singletons.
 */
package com.welravo.instavoice.appcore;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.logging.BaseEngine;
import app.logging.FileLogger;

import au.com.bytecode.opencsv.CSVReader;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.CreateGroupActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.async.RetryQueue;
import com.welravo.instavoice.async.SenderFactory;
import com.welravo.instavoice.async.ServiceQueue;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.CountryMcc;
import com.welravo.instavoice.beans.CountryZone;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.NotificationRespData;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.TrackContactBean;
import com.welravo.instavoice.constants.SessionStats;
import com.welravo.instavoice.conversation.ConversationUiHelper;
import com.welravo.instavoice.conversation.UiStateMachine;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.mqtt.PushEventHandler;
import com.welravo.instavoice.reachme.VoipCallLogHandler;
import com.welravo.instavoice.reqbean.FetchMsg;
import com.welravo.instavoice.reqbean.NotificatonResp;
import com.welravo.instavoice.reqbean.SendEmail;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ContactRepository;
import com.welravo.instavoice.utility.ContactSyncManager;
import com.welravo.instavoice.utility.CountryRepository;
import com.welravo.instavoice.utility.DrawableUtils;
import com.welravo.instavoice.utility.EmptyHelper;
import com.welravo.instavoice.utility.GroupDetailsStore;
import com.welravo.instavoice.utility.MessageTextFormatter;
import com.welravo.instavoice.utility.MessageUtil;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.ProfileUtil;
import com.welravo.instavoice.utility.SessionTimer;
import com.welravo.instavoice.utility.SettingsStore;
import com.welravo.instavoice.utility.StatesStore;
import com.welravo.instavoice.utility.TelephonyHelper;
import com.welravo.instavoice.viewholder.LayoutCache;
import com.welravo.reachme.utils.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 * There is one instance per process, reached through getInstance. State lives in instance fields
 * plus several statics, such as DEBUG and appInForeground, which keep their values across a
 * clearEngine and getInstance cycle.
 */
public class Engine extends BaseEngine {

    /**
     * getInstance sets this after a successful initEngine; a failed attempt or releaseInstance
     * sets it back to null. isNotInitialized and onRequestFailure test it directly, and several
     * instance methods reach this same object through it.
     */
    private static Engine instance;
    /**
     * In this class it is read only for a log line in sendNotificationToUi.
     */
    public static boolean appInForeground = true;
    public static boolean eventProcessingEnabled = true;
    /**
     * Assigned in initEngine, together with the inherited loggingEnabled, from
     * ConfigurationReader.isLoggingEnabled(). Besides gating log calls, it decides whether the log
     * file is size-checked and opened at start-up. Being static, it keeps its value after
     * clearEngine until the next initEngine assigns it.
     */
    public static boolean DEBUG; // For logging
    public boolean flagI;
    public static boolean flagX;
    public static boolean flagZ = true;
    public boolean flagG = false;
    public boolean flagH = false;

    private String logTag = "Engine";

    /**
     * initEngine sets this to true when the device reports less than 500,000,000 bytes of
     * available memory, at the same moment applyLowMemoryLimits shrinks the static size caps.
     */
    public boolean lowMemory = false;
    /**
     * Both clearAllData and startSession reset this to false.
     */
    public boolean dataCleared = false;
    public boolean flagM = false;
    /**
     * Gates handleEvent. Once event 84 has cleared the data it is false, and every later event is
     * logged and dropped. startSession, getCountries, signInUser or forgetPassword sets it back to
     * true.
     */
    public boolean processEventFlag = true;
    public boolean flagO = false;

    // State that the models and screens set for one another.
    public static boolean emulateMissedCall = false;
    public boolean busy = false;
    public boolean screenOff = false;
    public boolean commandFallbackEnabled = false;
    public boolean reducedFetch = false;
    public boolean suppressUiUpdates = false;
    public boolean syncPending = false;
    public boolean resyncRequired = false;
    public boolean contactSyncPending = false;
    public boolean contactEventPending = false;
    public boolean contactsChanged = false;
    public boolean ivContactsChanged = false;
    public boolean groupsChanged = false;
    public boolean contactNamesUpdated = false;
    public boolean contactNumbersUpdated = false;
    public boolean contactsRefreshPending = false;
    public boolean needsContactSync = false;
    public boolean needChatListRefresh = false;
    public boolean needContactListRefresh = false;
    public boolean chatThreadsRequested = false;
    public boolean chatTilesNeedRebuild = false;
    public boolean chatTilesRefreshPending = false;
    public boolean messageForwarded = false;
    public boolean groupDialogShown = false;
    public boolean profileTableReady = false;
    public boolean profileUpdated = false;
    public boolean imageUpdated = false;
    public boolean refreshProfilePics = false;
    public boolean refreshContactPics = false;
    public boolean voboloDirty = false;
    
    /**
     * Stays null until createUiHandler runs. Messages posted to it are forwarded to whichever
     * activity UiStateMachine records as current.
     */
    public Handler uiHandler = null;
    /**
     * Size cap in bytes for the debug log file: 1*1024*1024 = 1,048,576. A longer file is deleted
     * during initEngine before logging opens it.
     */
    private long logFileSizeLimit = 1*1024*1024;
    /**
     * Pending notification data. clearAllData and UI event 97 both clear the list and set it back
     * to null, and clearAllData also cancels system notification 555 when the list exists.
     */
    public ArrayList <NotificationRespData>notificationList=null;
    /**
     * Created fresh in initEngine on each start-up; it stays null if start-up throws before that
     * step.
     */
    public SessionStats directoryHelper=null;
    /**
     * Obtained from WelravoApp.getAppCore() when the engine object is constructed. Methods call
     * setTag(logTag) before logging so their lines carry the "Engine" tag.
     */
    FileLogger logger = WelravoApp.getAppCore();

    private Engine() {
    }

    /**
     * Synchronized lazy creation with up to two attempts. Each attempt constructs a new Engine and
     * runs initEngine; any exception sets instance to null and the loop tries once more. If both
     * attempts fail the method returns null, so callers must allow for a null engine. Once an
     * engine is built, later calls return that same object until releaseInstance clears it.
     */
    public static synchronized Engine getInstance() {
        if (instance == null) {
            for (int i = 0; i < 2; ++i) {
                try {
                    instance = new Engine();
                    instance.initEngine(WelravoApp.getAppContext());
                    break;
                } catch (Exception e) {
                    // A failed attempt is printed to standard output whatever DEBUG holds, since
                    // the logging setup may be the part that failed.
                    System.out.println("getInstance :: "+e.toString());
                    e.printStackTrace();
                    instance = null;
                }
            }
        }
        return instance;
    }

    /**
     * Tears down the whole core. Every helper and model singleton is reset or released first, and
     * the engine itself is released last, so a following getInstance builds and initialises a
     * fresh engine. Does nothing when no engine exists. Static fields of this class, such as
     * DEBUG, appInForeground and flagZ, are left as they are.
     */
    public static synchronized void clearEngine() {

        WelravoApp.getAppCore().debug("Engine : clearEngine() **********");
        if (instance != null) {

            ContactSyncHelper.releaseInstance();
            RegistrationModel.reset5();
            ChatMessageController.releaseInstance();
            ProfileModel.releaseInstance();
            ModelHolder.release();
            SettingsModel.clearInstance();

            GroupsModel.releaseInstance();
            CelebrityModel.release();
            BundlePurchaseManager.reset2();
            ContactSyncManager.resetInstance();
            UiStateMachine.reset();
            ServiceQueue.clearInstance();
            SenderFactory.clearInstance();
            RetryQueue.clearInstance();
            TelephonyHelper.release();
            GroupDetailsStore.reset();
            CountryRepository.resetInstance();
            CarrierDataManager.clearInstance();
            ContactRepository.release();
            SettingsStore.clearInstance();

            MessageUtil.clearInstance();
            ProfileUtil.resetInstance();
            EmptyHelper.doNothing();
            SessionTimer.clear();
            StatesStore.reset();
            ConfigurationReader.resetInstance();
            DatabaseManager.release();
            ConversationUiHelper.resetInstance();
            ChatTilesDataManager.reset();
            // Runs after every helper is released. It releases the inherited loop and sets the
            // static instance to null.
            instance.releaseInstance();
        }
    }

    /**
     * Start-up sequence for one engine; it returns 1 at once if the inherited initialized flag is
     * already set. A null context or a failed loop setup throws, which makes getInstance retry or
     * init() report false. Any exception after those two checks is only logged and initialized
     * still becomes true, so the engine counts as started even if, for example, a country CSV or
     * the memory query failed. Every path that does not throw returns 1.
     */
    private int initEngine(Context context) throws Exception {

        logger.setTag(logTag);
        if (initialized) {
            return 1;
        }

        FileLogger.setLogLevel(0);

        // The flag is cleared while the steps below run, so init() returns false if one of the two
        // checks that follow throws.
        this.initialized = false;
        if (context == null) {
            if (DEBUG)
                logger.error("init : Application context is null");
            throw new Exception("Application Context is null ");
        }

        // The 188 passed here equals the highest event id that addEngineEvent, handleEvent and
        // handleUiEvent accept.
        if (!super.initialize(WelravoApp.getAppCore(), 188)) {
            if (DEBUG)
                logger.error("init() : msg loop initialization fail");
            throw new Exception("msg loop initialization fail");
        }  
        
        // Logging switches are read from configuration only after the context and loop checks
        // pass. If either check throws, DEBUG keeps its previous static value.
        DEBUG = loggingEnabled = getConfigurationReader().isLoggingEnabled();

        try {
            // Load country details from CSV file
            CountryRepository countryRepo = getCountryRepository();
            // Each of the three country tables is checked and loaded on its own. A repository that
            // already holds beans but no zones or MCC rows gets only the missing tables from the
            // assets. Each getter is called twice, once for the null test and once for the size.
            if (countryRepo != null) {
                if (countryRepo.getCountryBeans() == null
                        || countryRepo.getCountryBeans().size() == 0){
                    if (DEBUG)
                        logger.info("init() : Inserting List of countries");
                    loadCountryList(context);
                }

                if (countryRepo.getCountryZones() == null
                        || countryRepo.getCountryZones().size() == 0) {
                    loadCountryZones(context);
                }

                if (countryRepo.getCountryMccs() == null
                        || countryRepo.getCountryMccs().size() == 0) {
                    loadCountryMccs(context);
                }
            }

            // ICE_CREAM_SANDWICH is API level 14, so on any device at or above that level this
            // sets the static ConfigurationReader.debugFlag to true.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                ConfigurationReader.debugFlag=true;
            }
            directoryHelper = new SessionStats();
            Common.storePhoneInfo(context);
            // Common.enabled takes the connectivity state at start-up. addEngineEvent does not
            // read this field: it calls Common.isDeviceOnline again for each network-bound event
            // in modes 1 and 3.
            Common.enabled = Common.isDeviceOnline(WelravoApp.getAppContext());

            if (getConfigurationReader().getDataDir() != null && DEBUG) {
                logger.info("init() : Directory Path Created Successfully");
            }
            if (DEBUG) {
                // Start a fresh log file once the old one grows past the limit
                File logFile = new File(Environment.getExternalStorageDirectory() + File.separator + "welravo","WelravoLog.txt");
                if (logFile.exists()) {
                    long mb = logFile.length();
                    if (mb > logFileSizeLimit) {
                        boolean status = logFile.delete();
                        if (!status && DEBUG) {
                            logger.debug("init() : file not deleted.");
                        }
                    }
                }
            }
            if (DEBUG) {

                FileLogger.open("WelravoLog.txt");
            }
            MessageTextFormatter.initialize(context);

            // A status of 0 is the same condition isFullSync reports as a full contact sync still
            // pending.
            int status = getConfigurationReader().getFirstSyncStatus();
            if (DEBUG) {
                logger.debug("init() :firsttimecontactsync status  :: "
                        + status);
            }
            if (status == 0) {
                syncContactsIfNeeded();
            }

            // availMem is in bytes, so the 500,000,000 threshold is about 477 MiB. A device
            // reporting 400,000,000 bytes free sets lowMemory and applies the smaller caps; one
            // reporting 2,000,000,000 keeps the defaults.
            ActivityManager actManager = (ActivityManager) WelravoApp.getAppContext().getSystemService(
                    Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);

            if (memInfo.availMem < 500000000L) {

                this.lowMemory = true;

                this.applyLowMemoryLimits();
            }

            // For a signed-in user, a contact fetch starts at once with getContacts2(5, false),
            // the same call getModelWithFlag(5, false) makes.
            boolean isUserLoggedIn = getConfigurationReader().isLoggedIn();

            if (isUserLoggedIn) {
                getContactSyncHelper().getContacts2(5, false);
            }


            // Cached layouts are dropped, and the missed-call and voicemail tile data are flagged
            // dirty on the tile manager, so it treats them as out of date after start-up.
            LayoutCache.clearCache();

            ChatTilesDataManager.getInstance().missedCallDirty = true;
            ChatTilesDataManager.getInstance().voiceMailDirty = true;

        } catch (Exception e) {
            if (DEBUG)
                logger.error("Exception while init() : " + e.toString());
        }

        this.initialized = true;

        return 1;
    }

    /**
     * Lowers several static caps used elsewhere: ConfigurationReader.cachedValue to 100, the
     * FetchMsg thumbnail count, height and width to 10, 25 and 25, and the DrawableUtils size
     * range to 12..75. Nothing in this class restores the earlier values, so they stay for the
     * rest of the process.
     */
    private void applyLowMemoryLimits() {

        ConfigurationReader.cachedValue = 100;
        FetchMsg.defaultThumbMax = 10;
        FetchMsg.defaultThumbHeight = 25;
        FetchMsg.defaultThumbWidth = 25;
        DrawableUtils.minSize = 12;
        DrawableUtils.maxSize = 75;

    }

    /**
     * Tests only whether the singleton object exists, not whether start-up finished; isInitialized
     * reports the inherited flag.
     */
    public static boolean isNotInitialized() {
        if (instance == null)
            return true;
        else
            return false;
    }

    /**
     * This accessor and the similar ones below call their class's getInstance() on every use and
     * keep no reference. The engine therefore never holds an older helper after that class has
     * been reset.
     */
    public SessionTimer getSettings() {
        return SessionTimer.getInstance();
    }

    public TelephonyHelper getTelephony() {
        return TelephonyHelper.getInstance();
    }

    public MessageUtil getPresence() {
        return MessageUtil.getInstance();
    }

    /**
     * The blog, pending and vobolo lists and the unread count all come straight from
     * ChatMessageController; the engine adds nothing to them.
     */
    public ChatListResult getBlogs() {
        return getChatMessageController().getBlogsResult();
    }

    public ChatListResult getPending() {
        return getChatMessageController().getPendingResult();
    }

    public ChatListResult getMyVobolo() {
        return getChatMessageController().getMyVoboloResult();
    }

    public int getUnreadCount() {
        return getChatMessageController().getVoboloCount();
    }

    public ProfileModel getProfileModel() {
        return ProfileModel.getInstance();
    }

    public ProfileUtil getProfileUtil() {
        return ProfileUtil.getInstance();
    }

    public RegistrationModel getRegistrationModel() {
        return RegistrationModel.getInstance();
    }

    public SettingsStore getSettingsStore() {
        return SettingsStore.getInstance();
    }

    public SenderFactory getSenderFactory() {
        return SenderFactory.getInstance();
    }

    public StatesStore getStatesStore() {
        return StatesStore.getInstance();
    }

    public UiStateMachine getUiStateMachine() {
        return UiStateMachine.getInstance();
    }

    public SettingsModel getSettingsModel() {
        return SettingsModel.getInstance();
    }

    public VoipCallLogHandler getVoipCallLogHandler() {
        return VoipCallLogHandler.getInstance();
    }

    /**
     * Created together with the engine object, so each engine built after clearEngine gets a new
     * VoipManager.
     */
    private final VoipManager voipManager = new VoipManager();

    public VoipManager getVoipManager() {
        return voipManager;
    }

    public FileLogger getAppLogger() {
        return WelravoApp.getAppCore();
    }

    public ChatListResult requestContactImport() {
        return getContactSyncHelper().requestContactImport();
    }

    /**
     * Reflects the inherited flag that initEngine sets at its end. The flag is true even when
     * steps inside its try block failed.
     */
    public boolean isInitialized() {

        return this.initialized;
    }

    /**
     * Returns false both when configuration reports a signed-out user and when reading the
     * configuration throws.
     */
    public boolean isLoggedIn() {
        logger.setTag(logTag);
        boolean status = false;
        try {
            status = getConfigurationReader().isLoggedIn();
        } catch (Exception e) {
            if (DEBUG)
                logger.error("isLoggedIn() : exception " + e);
        }
        if (DEBUG)
            logger.info("isLoggedIn() : is user logged in " + status);
        return status;
    }

    /**
     * Reached from a push with notification id 7 and detail "fbc". Marks Facebook as unlinked in
     * configuration, asks SettingsModel for a new connect request, then starts a contact import,
     * in that order.
     */
    public void onFacebookUnlinked() {
        ConfigurationReader configRef = instance.getConfigurationReader();
        configRef.setFbLinked(false);
        getSettingsModel().requestFacebookConnect();
        requestContactImport();
    }

    /**
     * Delegates to RegistrationModel.signOut and only logs the response code. The result, which
     * can be null, is returned unchanged.
     */
    public ChatListResult signOutUser() {
        logger.setTag(logTag);
        if (DEBUG)
            logger.debug("signOutUser() : Entry");

        ChatListResult engineResp = getRegistrationModel().signOut();

        if (engineResp != null) {
            if (DEBUG) {
                logger.info("signOutUser() : Engine Response : " + engineResp.responseCode);
            }
        } else if (DEBUG) {
            logger.error("signOutUser() : engine resp null");
        }

        if (DEBUG)
            logger.debug("signOutUser() : Exit");

        return engineResp;

    }

    /**
     * Posts a local broadcast with the VoIP exit action. Only receivers registered with
     * LocalBroadcastManager in this process get it, and sendBroadcast returns without waiting for
     * them.
     */
    public void stopService() {
        logger.setTag(logTag);
        if (DEBUG)
            logger.debug("Going to stop");
        Intent stopIntent = new Intent();
        stopIntent.setAction("com.welravo.instavoice.voip.exit");
        LocalBroadcastManager
                .getInstance(WelravoApp.getAppContext()).sendBroadcast(
                stopIntent);
        if (DEBUG)
            logger.debug("After to stop");
    }

    public boolean syncContactsIfNeeded() {
        logger.setTag(logTag);
        return false;
    }

    /**
     * onSameUserSignedIn also uses this refresh.
     */
    public void refreshMessages() {
        this.getChatMessageController().refreshConversation();
    }

    /**
     * Front door for queuing work; checks run in order. An event id outside 0..188 gives -10003.
     * In modes 1 and 3, a network-bound event while the device is offline gives -10006. A refusal
     * by the inherited addEvent gives -10002. Otherwise the result is 101, and an exception is
     * logged and also yields 101. MODE is not range-checked here; handleEvent rejects bad modes
     * later. Example: event 5 in mode 1 while offline is not on the isEventNetworkBound list, so
     * it counts as network-bound and -10006 comes back without queuing.
     */
    public int addEngineEvent(int MODE, int evType, Object obj) {
        logger.setTag(logTag);
        int status = 101;

        try {

            if (DEBUG)
                logger.error("addEngineEvent(), type : " + MODE + " evType : " + evType);

            if (evType < 0 || evType > 188) {
                if (DEBUG)
                    logger.error("addEngineEvent() : incorrect parameter");
                status = -10003;
                return status;
            } else if ((MODE == 1 || MODE == 3)

                    && isEventNetworkBound(evType)

                    && !Common.isDeviceOnline(WelravoApp.getAppContext())) {
                if (DEBUG)
                    logger.error("addEngineEvent() : network not available");
                status = -10006;
                return status;
            }

            else if (!super.addEvent(MODE, evType, obj)) {
                if (DEBUG)
                    logger.error("addEngineEvent() : event addion fail");
                status = -10002;
                return status;
            } else if (DEBUG)
                logger.debug("addEngineEvent() : event added successfully for eventType" + evType);

        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                logger.error("addEngineEvent() : exception caught " + e);
            }
        }
        return 101;
    }

    /**
     * Passes the number to RegistrationModel.verifyUser3; the engine only logs the response code
     * and returns the result, which can be null.
     */
    public ChatListResult verifyUser(String pno) {
        logger.setTag(logTag);
        if (DEBUG)
            logger.debug("verifyUser() : Entry");

        ChatListResult engineResp = getRegistrationModel().verifyUser3(pno);

        if (engineResp != null) {
            if (DEBUG) {
                logger.info("verifyUser() : Engine Response : " + engineResp.responseCode);
            }
        } else if (DEBUG) {
            logger.error("verifyUser() : engine resp null");
        }

        if (DEBUG)
            logger.debug("verifyUser() : Exit");

        return engineResp;
    }

    /**
     * Returns the outcome of ContactSyncHelper.resetFbImport. A failure is logged even when DEBUG
     * is off.
     */
    public boolean clearFriendBookList() {
        logger.setTag(logTag);
        ContactSyncHelper contactMgr = getContactSyncHelper();
        if (!contactMgr.resetFbImport()) {
            logger.error("clearFBList() : could not clear.");
            return false;
        } else {
            return true;
        }

    }

    /**
     * Clears the sender, service and retry queues in that order inside one try. An exception in
     * one queue skips the queues after it, and the method returns true either way.
     */
    public boolean clearNetworkQueue() {
        try {
            SenderFactory.clearAll();
            ServiceQueue.clearAll();
            RetryQueue.clearAll();
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                WelravoApp.getAppCore().error(logTag + "clearNetworkQueue() : exception caught " + e);
            }
        }
        return true;
    }

    /**
     * Static, so it can run without an engine, and it therefore builds its own FileLogger. Sets
     * each VoIP value held in AppConfig to null: from-phone, user token, VoIP IP, Rtoken, user id
     * and phone number.
     */
    public static void clearVoipCredentials() {
        FileLogger logger = new FileLogger();
        logger.setTag("Engine");
        if (DEBUG)
            logger.debug("Clearing Voip Creds");

        AppConfig.setFromPhone(null);
        AppConfig.setUserToken(null);
        AppConfig.setVoipIp(null);
        AppConfig.setRtoken(null);
        AppConfig.setUserId(null);
        AppConfig.setPhoneNo(null);

    }

    /**
     * Wipes the signed-in user's local state, in this order: phone settings cache, VoIP
     * credentials, a VoIP exit broadcast, the notification list with system notification 555, a
     * logout tracking call, the three network queues, then the chat, contact, profile and settings
     * models. After those come the selected phone number, a batch of configuration values and the
     * stored carrier transaction ids. handleEvent runs this for event 84 and then turns event
     * processing off.
     */
    public boolean clearAllData() {
        logger.setTag(logTag);
        PhoneSettingsCache.getInstance().reset();

        clearVoipCredentials();
        stopService();

        if (DEBUG)
            logger.debug("clearAllData() :Entry");

        instance.dataCleared = false;

        if (notificationList != null) {
            Common.cancelNotification(WelravoApp.getAppContext(),555);
            notificationList.clear();
            notificationList = null;
        }

        Common.trackLoggedOut(WelravoApp.getAppContext());

        this.clearNetworkQueue();

        getChatMessageController().clearCurrentConversation();
        getContactSyncHelper().reset();
        getProfileModel().clearCachedProfile();
        getSettingsModel().clearUserSettings();
        ConfigurationReader configRef = this.getConfigurationReader();

        Common.clearSelectedPhoneNumber();

        // Configuration reset: the message count goes to -1, the update count to 0, the retry
        // limit to 100, both stored times to 0L, the locale tag to an empty string and the last
        // activity id and country to null. Each listed switch goes to false.
        configRef.setMsgCount(-1);
        configRef.setSyncFlag(false);
        configRef.setRetryLimit(100);
        configRef.setLastFetchedActivityId(null);
        configRef.setUpdateCount(0);
        configRef.setPurgeEnabled(false);
        configRef.clearVoicemailMissedCallSettings();
        configRef.setCallingEnabled(false);
        configRef.setRoamingEnabled(false);
        configRef.clearUserCache();
        configRef.setSyncDone(false);
        configRef.setContactsImported(false);
        configRef.setAutoSync(false);
        configRef.setSelectedCountry(null);
        configRef.setOptedIn(false);
        configRef.setNotificationsEnabled(false);
        configRef.setBackgroundEnabled(false);
        configRef.setLastSeenTime(0L);
        configRef.setLastSyncTime(0L);
        configRef.setLocaleTag("");

        CarrierDataManager.deleteAllTxnIds2();

        return true;
    }

    /**
     * Override of the BaseEngine handler for queued events. A mode outside 0..4 or an id outside
     * 0..188 is rejected with false. Event 84 clears all data in any mode, turns processEventFlag
     * off and returns false. Otherwise, while processing is on, mode 1 goes to handleUiEvent and
     * mode 2 to handleNetworkEvent; in modes 0, 3 and 4 only event 89 does anything. Exceptions
     * are logged, and every accepted event, including one that throws, returns true.
     */
    @Override
    public boolean handleEvent(int MODE, int eventType, Object obj) {
        logger.setTag(logTag);

        if (MODE < 0 || MODE > 4 || eventType < 0
                || eventType > 188) {
            if (DEBUG)
                logger.error("handleEvent() : incorrect parameter");
            return false;
        }

        if (DEBUG)
            logger.debug("handleEvent() : event type is :" + eventType);

        // Clearing data stops further event processing
        if (eventType == 84) {
            if (DEBUG)
                logger.debug("handleEvent() : eventType is EventType.CLEARDATA ");
            this.clearAllData();
            this.processEventFlag = false;
            return false;
        }
        try {
            if (this.processEventFlag) {
                if (MODE == 1) {
                    handleUiEvent(eventType, obj);
                } else if (MODE == 2) {
                    handleNetworkEvent(eventType, obj);
                } else if (eventType == 89) {
                    instance.getPresence()
                            .updateTextMessageReadCount();

                    instance.clearNetworkQueue();
                    this.getChatMessageController()
                            .clearPendingMsgQueue();

                    this.getChatMessageController().refreshChatMessages(
                            this.getChatMessageController().uiEventType);

                    instance.addEngineEvent(1, 71, null);
                    instance.addEngineEvent(1, 80, null);
                }

            } else {
                if (DEBUG)
                    logger.info("handleEvent() : processEventFlag is false : " + processEventFlag);
            }
        } catch (Exception e) {
            logger.error("Engine : handleEvent() : exception : " + e);
            e.printStackTrace();
        }
        return true;
    }

    public ChatListResult saveUserSettings(BaseBean baseBeandata) {
        return getSettingsModel().saveUserSettings(baseBeandata);
    }

    /**
     * Turns a push notification into queued mode-1 events, switching on the notification id; most
     * cases first require a signed-in user and otherwise drop the push. Each queued event reaches
     * the model getModelForEvent picks: event 5 goes to ChatMessageController, 12 and 72 to
     * ContactSyncHelper, 59 to SettingsModel and 131 to GroupsModel. msgDetails is only logged in
     * ids 1, 2, 3 and 9. In ids 6, 7 and 8 it decides whether and what to queue.
     */
    private void handleNotificationResp(NotificationRespData notificationRespData) {

        String msgDetails = notificationRespData.getMsgDetails();
        NotificatonResp notificatonResp = notificationRespData.getNotificationResp();
        logger.setTag(logTag);
        switch (notificationRespData.getNotificationId()) {

            // Ids 2, 3 and 9 take the same path: the whole NotificationRespData becomes the
            // payload of event 5 with notify set, and only for a signed-in user.
            case 2:
            case 3:
                if (DEBUG)
                    logger.info("handleNotificationResp : onMessage() : Received new Message");
                if (!TextUtils.isEmpty(msgDetails)) {
                    if (DEBUG)
                        logger.info("handleNotificationResp : onMessage() : Received New Message : " + msgDetails);

                }
                // Only fetch when the user is signed in.
                if(getConfigurationReader().isLoggedIn()) {
                    ServiceRequest serviceRequest = new ServiceRequest();
                    serviceRequest.payload = notificationRespData;
                    serviceRequest.notify = true;
                    this.addEngineEvent(1, 5, serviceRequest);
                }

                break;

            case 9:

                if (DEBUG)
                    logger.info("handleNotificationResp : onMessage() : Received new missed call");
                if (!TextUtils.isEmpty(msgDetails)) {
                    if (DEBUG)
                        logger.info("handleNotificationResp : onMessage() : Received New Message : " + msgDetails);

                }
                // Only fetch when the user is signed in.
                if(getConfigurationReader().isLoggedIn()) {
                    ServiceRequest serviceRequest = new ServiceRequest();
                    serviceRequest.payload = notificationRespData;
                    serviceRequest.notify = true;
                    this.addEngineEvent(1, 5, serviceRequest);
                }

                break;


            // Id 1 is logged only; nothing is queued.
            case 1:

                if (DEBUG)
                    logger.info("handleNotificationResp : onMessage() : Received New System Alert Message");
                if (!TextUtils.isEmpty(msgDetails)) {
                    if (DEBUG)
                        logger.info("handleNotificationResp : onMessage() : Received New System Alert Message : " + msgDetails);

                }

                break;


            // Id 5, signed-in users only. With a non-empty extra, the case ends at the inner
            // break. In that branch event 72 is queued only when the parsed response is null and
            // the extra equals "cbu" in any case, and its payload is that null response. With an
            // empty extra, event 12 is queued with notify set and no payload.
            case 5:
                if (DEBUG)
                    logger.info("handleNotificationResp : onMessage() : Received new Contact IV or VSMS contact");

                if (getConfigurationReader().isLoggedIn()) {
                    if (!TextUtils.isEmpty(notificationRespData.getExtra())) {

                        if (notificatonResp == null) {
                            if (DEBUG)
                                logger.error("handleNotificationResp : onMessage() : CONTACT_IV_OR_VSMS_USER_INFO_UPDATE: null response. "
                                                + notificationRespData.getExtra().toString());

                            if (notificationRespData.getExtra().equalsIgnoreCase(
                                    "cbu")) {
                                ServiceRequest serviceRequest = new ServiceRequest();
                                serviceRequest.payload = notificatonResp;
                                this.addEngineEvent(1,
                                        72,
                                        serviceRequest);
                            }
                        }
                        break;
                    }
                    ServiceRequest serviceRequest = new ServiceRequest();
                    serviceRequest.notify = true;

                    instance.addEngineEvent(1,
                            12, serviceRequest);
                }

                break;

            // Id 7 returns at once for a signed-out user. msgDetails is matched, ignoring case,
            // against fixed tokens, each mapped to one event or call. For example, "twc" queues
            // event 33, which getModelForEvent sends to SettingsModel, and "profile" queues 76 for
            // ProfileModel. "f", "u" and unknown tokens queue nothing, and an empty msgDetails
            // queues event 23 for ProfileModel with forceRefresh set.
            case 7:
                if(!getConfigurationReader().isLoggedIn())
                {
                    return;
                }

                if (!TextUtils.isEmpty(msgDetails)) {

                    if (DEBUG) {
                        logger.info("GcmIntentService : onMessage() : Profile updates : "
                                + msgDetails);
                    }

                    if (msgDetails.equalsIgnoreCase("fbd")) {
                        this.addEngineEvent(1,
                                74, null);
                    } else if (msgDetails.equalsIgnoreCase("fbc")) {
                        onFacebookUnlinked();

                    } else if (msgDetails.equalsIgnoreCase("twd")) {
                        this.addEngineEvent(1,
                                75, null);
                    } else if (msgDetails.equalsIgnoreCase("twc")) {
                        this.addEngineEvent(1,
                                33, null);
                    } else if (msgDetails.equalsIgnoreCase("pic")) {


                        String profilePicUpdatedIvUserId = getConfigurationReader().getIvUserIdStr();

                        // For "pic", the pushed user id is compared, ignoring case, with the
                        // signed-in user's id. A match downloads the new picture directly from a
                        // fixed host prefix plus the pushed URI. Otherwise, including when the
                        // response is null, event 107 carries the response to ContactSyncHelper.
                        if (notificatonResp != null && notificatonResp.getIv_user_id().equalsIgnoreCase(profilePicUpdatedIvUserId)) {
                            // change own profile pic.(completely)

                            getProfileModel().downloadImage("http://channels.app.example" + notificatonResp.getProfile_pic_uri());
                        } else {
                            // change other user's profile pic

                            ServiceRequest serviceRequest = new ServiceRequest();
                            serviceRequest.payload = notificatonResp;
                            this.addEngineEvent(1,
                                    107, serviceRequest);
                        }
                    }

                    else if (msgDetails.equalsIgnoreCase("profile")) {
                        this.addEngineEvent(1,
                                76, null);
                    } else if (msgDetails.equalsIgnoreCase("settings")) {
                        this.addEngineEvent(1,
                                77, null);
                    } else if (msgDetails.equalsIgnoreCase("f")
                            || msgDetails.equalsIgnoreCase("u")) {
                        // nothing to do for these updates
                    }else if(msgDetails.equalsIgnoreCase("fbpe")){
                        this.addEngineEvent(1,
                                99, null);
                    }else if(msgDetails.equalsIgnoreCase("fbpd")){
                        this.addEngineEvent(1,
                                100, null);
                    }else if(msgDetails.equalsIgnoreCase("twpe")){
                        this.addEngineEvent(1,
                                101, null);
                    }else if(msgDetails.equalsIgnoreCase("twpd")){
                        this.addEngineEvent(1,
                                102, null);
                    }
                } else {
                    ServiceRequest serviceRequest = new ServiceRequest();
                    serviceRequest.forceRefresh = true;
                    this.addEngineEvent(1,
                            23, serviceRequest);
                }
                break;
            // Id 8, for a signed-in user with non-empty details only. "delete" queues event 66
            // with the response; any other text queues 67 with the response and that text in
            // detail. Both events go to ChatMessageController.
            case 8:
                if (!TextUtils.isEmpty(msgDetails)) {

                    if (DEBUG) {
                        logger.info("GcmIntentService : onMessage() : Message Activity : "
                                + msgDetails);
                    }

                    if (getConfigurationReader().isLoggedIn()) {
                        if (msgDetails.equalsIgnoreCase("delete")) {
                            ServiceRequest serviceRequest = new ServiceRequest();

                            serviceRequest.payload = notificatonResp;

                            this.addEngineEvent(1,
                                    66,
                                    serviceRequest);

                        } else {
                            ServiceRequest serviceRequest = new ServiceRequest();
                            serviceRequest.payload = notificatonResp;
                            serviceRequest.detail = msgDetails;
                            this.addEngineEvent(1,
                                    67,
                                    serviceRequest);

                        }
                    }
                }
                break;
            // Id 6 also queues event 66, but with notify set, unlike the "delete" path of id 8.
            case 6:
                if (!TextUtils.isEmpty(msgDetails)) {
                    if (DEBUG)
                        logger.info("handleNotificationResp : onMessage() : Message Deleted : " + msgDetails);

                    if (getConfigurationReader().isLoggedIn()) {
                        ServiceRequest serviceRequest = new ServiceRequest();

                        serviceRequest.payload = notificatonResp;
                        serviceRequest.notify = true;
                        this.addEngineEvent(1,
                                66, serviceRequest);
                    }
                }
                break;

            // Ids 4 and 12 queue nothing; 12 only reads the login state.
            case 4:
                break;

            case 12:
                getConfigurationReader().isLoggedIn();
                break;

            // Id 10 queues event 59 for SettingsModel with detail "ussd_only", for a signed-in
            // user only.
            case 10:
                if (DEBUG)
                    logger.info("handleNotificationResp : fetch ussd strings : ");
                if(getConfigurationReader().isLoggedIn()) {
                    ServiceRequest serviceRequest = new ServiceRequest();
                    serviceRequest.detail = "ussd_only";
                    this.addEngineEvent(1, 59, serviceRequest);
                }
                break;

            // Id 11 passes the whole NotificationRespData as the payload of event 131, which
            // GroupsModel handles.
            case 11:
                if (DEBUG)
                    logger.info("handleNotificationResp : onMessage() : Received GROUP_UPDATE info");

                if (getConfigurationReader().isLoggedIn()) {

                    ServiceRequest serviceRequest = new ServiceRequest();
                    serviceRequest.payload = notificationRespData;

                    instance.addEngineEvent(1,
                            131, serviceRequest);
                }
                break;

            default:
                if (DEBUG)
                    logger.info("handleNotificationResp : onMessage() : Invalid case");
        }
    }

    /**
     * Handles mode-1 events; a non-null obj must be a ServiceRequest, or the cast throws
     * ClassCastException. Event 93 hands the NotificationRespData payload to
     * handleNotificationResp and returns true without consulting a model. Events 97 and 111 do
     * their own work first, then fall through to the model lookup, which finds no model for either
     * and returns false. Any other id goes to the model's onRequest with the request, or with null
     * when none was passed.
     */
    private boolean handleUiEvent(int event, Object obj) {
        logger.setTag(logTag);
        ServiceRequest serviceRequest = null;
        if (DEBUG)
            logger.info("handleUIEvent() : Event Type is : " + event);

        if (event < 0 || event > 188) {
            if (DEBUG)
                logger.error("handleUIEvent() : incorrect parameter ");
            return false;
        } else if (obj != null) {
            if (DEBUG)
                logger.info("handleUIEvent() : object is not null");
            serviceRequest = ((ServiceRequest) obj);

        }

        if (event == 93) {
            NotificationRespData notificationRespData = (NotificationRespData) serviceRequest.payload;
            if (notificationRespData != null)
                this.handleNotificationResp(notificationRespData);
            return true;
        } else if (event == 97) {
            if (notificationList != null) {
                if (DEBUG)
                    logger.info("Notification List is cleared");

                notificationList.clear();
                notificationList = null;
            }

        } else if (event == 111) {
            if (DEBUG)
                logger.info("handleUIEvent location update");
            // The location is updated only when PermissionUtil.hasPermissions reports the location
            // permissions as held; otherwise the event has no effect.
            if (PermissionUtil.
                    hasPermissions(WelravoApp.getAppContext(), PermissionUtil.locationPermissions)) {
                getConfigurationReader().updateLocation();
            }
        }

        BaseModel model = getModelForEvent(event);
        if (model != null) {
            model.onRequest(event, serviceRequest);
            return true;
        }
        if (DEBUG)
            logger.error("handleUIEvent() :model object is null");
        return false;
    }

    /**
     * Handles mode-2 results. obj is cast to ServerResult and handed to the callback of the model
     * mapped to the event. When the result is marked isRetry, PushEventHandler is asked to process
     * its first event with -1 as the argument and true is returned; otherwise the method returns
     * false.
     */
    private boolean handleNetworkEvent(int event, Object obj) {
        logger.setTag(logTag);
        if (event < 0 || event > 188 || obj == null) {
            if (DEBUG)
                logger.error("handleNetworkEvent() : incorrect parameter");
        }

        ServerResult sres = (ServerResult) obj;

        BaseModel model = getModelForEvent(event);

        if (model != null) {
            model.callback(event, sres);
        }

        if (sres.isRetry) {
            PushEventHandler.getInstance().processFirstEvent(Long.valueOf(-1L));
            return true;
        }

        if (DEBUG)
            logger.error("handleNetworkEvent() : model object is null");

        return false;
    }

    // Routes an event id to the model that handles it.
    public BaseModel getModelForEvent(int event) {
        BaseModel model = null;

        switch (event) {
            case 0:
            case 1:
            case 2:
            case 10:
            case 11:
            case 14:
            case 15:
            case 17:
            case 18:
            case 19:
            case 20:
            case 68:
            case 146:
            case 150:
            case 154:
            case 169:
                model = getRegistrationModel();
                break;

            case 3:
            case 4:
            case 5:
            case 6:
            case 16:
            case 22:
            case 24:
            case 30:
            case 38:
            case 39:
            case 41:
            case 42:
            case 43:
            case 48:
            case 49:
            case 58:
            case 60:
            case 62:
            case 64:
            case 66:
            case 67:
            case 69:
            case 73:
            case 82:
            case 85:
            case 86:
            case 87:
            case 90:
            case 91:
            case 92:
            case 109:
            case 112:
            case 113:
            case 114:
            case 115:
            case 120:
            case 126:
            case 127:
            case 129:
            case 136:
            case 145:
            case 148:
            case 149:
            case 152:
            case 153:
            case 159:
            case 166:
            case 167:
            case 168:
                model = getChatMessageController();
                break;

            case 7:
            case 12:
            case 13:
            case 26:
            case 27:
            case 28:
            case 29:
            case 34:
            case 35:
            case 36:
            case 37:
            case 40:
            case 46:
            case 47:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 63:
            case 72:
            case 81:
            case 83:
            case 94:
            case 95:
            case 98:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 116:
            case 117:
            case 134:
            case 163:
                model = getContactSyncHelper();
                break;

            case 8:
            case 9:
            case 23:
            case 25:
            case 45:
            case 65:
            case 76:
            case 79:
            case 80:
            case 103:
            case 118:
            case 119:
            case 123:
            case 142:
            case 143:
            case 144:
                model = getProfileModel();
                break;

            case 21:
            case 32:
            case 33:
            case 59:
            case 61:
            case 71:
            case 74:
            case 75:
            case 77:
            case 99:
            case 100:
            case 101:
            case 102:
            case 121:
            case 122:
            case 138:
            case 139:
            case 140:
            case 165:
            case 170:
            case 181:
                // Writes a verbose line through android.util.Log for every settings event,
                // whatever DEBUG holds.
                Log.v("tag", "-------calling from here engine");
                model = getSettingsModel();
                break;

            case 124:
            case 125:
            case 130:
            case 131:
            case 133:
            case 135:
            case 137:
                model = getGroupsModel();
                break;

            case 141:
                model = getCelebrityModel();
                break;

            case 160:
            case 161:
            case 162:
            case 171:
            case 172:
            case 173:
            case 174:
            case 175:
            case 176:
            case 177:
            case 178:
            case 179:
            case 180:
            case 183:
            case 184:
            case 185:
            case 186:
                model = getBundlePurchaseManager();
                break;

            case 164:
                model = getVoipCallLogHandler();
                break;

            default:
                model = null;
        }

        return model;
    }

    // Returns true when the event needs a network connection.
    private boolean isEventNetworkBound(int event) {
        boolean flag = false;

        switch (event) {
            case 3:
            case 4:
            case 8:
            case 9:
            case 11:
            case 13:
            case 16:
            case 17:
            case 21:
            case 23:
            case 34:
            case 35:
            case 36:
            case 38:
            case 39:
            case 46:
            case 47:
            case 48:
            case 49:
            case 53:
            case 54:
            case 55:
            case 57:
            case 59:
            case 61:
            case 64:
            case 66:
            case 67:
            case 68:
            case 72:
            case 73:
            case 76:
            case 77:
            case 78:
            case 81:
            case 82:
            case 83:
            case 84:
            case 86:
            case 87:
            case 89:
            case 97:
            case 104:
            case 105:
            case 106:
            case 108:
            case 112:
            case 113:
            case 114:
            case 117:
            case 118:
            case 119:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 129:
            case 133:
            case 135:
            case 137:
            case 138:
            case 139:
            case 141:
            case 143:
            case 144:
            case 152:
            case 153:
            case 160:
            case 161:
            case 162:
            case 164:
            case 165:
            case 166:
            case 168:
            case 169:
            case 170:
            case 171:
            case 172:
            case 173:
            case 174:
            case 178:
            case 179:
            case 180:
            case 181:
            case 183:
            case 184:
            case 185:
            case 186:
                flag = false;
                break;

            default:
                flag = true;
        }

        return flag;

    }

    public void setConversation(ConversationBean conBean) {
        getChatMessageController().setConversation(conBean);
    }

    public void startConversation(ConversationBean conBean) {
        getChatMessageController().startConversation(conBean);
    }

    public void updateConversation(ConversationBean conBean) {
        getChatMessageController().persistConversation(conBean);
    }

    public void updateMessage(MessageBean mBean) {
        getChatMessageController().updateMessage(mBean);
    }

    /**
     * The stored type is the one event 89 later passes to refreshChatMessages.
     */
    public void setUiEvent(int event) {
        logger.setTag(logTag);
        if (DEBUG)
            logger.info("setUIEvent() : " + event);

        this.getChatMessageController().setUiEventType(event);
    }

    /**
     * Only clears ChatMessageController caches; no contact request is queued here.
     */
    public void syncContacts() {
        this.getChatMessageController().clearCaches();
    }

    /**
     * Reads countries.csv from the app assets one row at a time and builds a CountryBean per row,
     * all stamped with the same creation Date. The insert runs after the finally block, so an
     * IOException part way through keeps the rows read so far, and a failure to open inserts an
     * empty list. The 250 is only the starting capacity. Debug logging reads columns 0 to 2 as
     * code, name and ISO.
     */
    private void loadCountryList(Context context) {
        CSVReader reader = null;
        logger.setTag(logTag);
        int num_lines = 250;
        ArrayList<CountryBean> countryList = new ArrayList<CountryBean>(
                num_lines);
        Date createdAt = new Date();
        try {
            reader = new CSVReader(new InputStreamReader(context.getAssets()
                    .open("countries.csv")));
            String[] nextLine;

            while ((nextLine = reader.readNext()) != null) {
                CountryBean country = new CountryBean(nextLine, createdAt);
                countryList.add(country);
                if (DEBUG) {
                    logger.info("Code: [" + nextLine[0] + "]\n"
                                    + "Name: [" + nextLine[1] + "]\n" + "Iso: ["
                                    + nextLine[2] + "]"
                    );
                }
            }
        } catch (IOException e) {
            logger.error("init() : error loading countries csv ");
            e.printStackTrace();
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (DEBUG) {
            logger.info("init() : Country List Size is : "
                    + countryList.size());
        }
        getCountryRepository().insertCountries2(countryList);

    }

    /**
     * Same pattern for mcciso.csv with CountryMcc rows. Debug logging reads column 0 as the MCC
     * code and column 1 as the ISO2 code, and the rows reach insertCountryMccs2 even if reading
     * stopped early.
     */
    private void loadCountryMccs(Context context) {
        CSVReader reader = null;
        logger.setTag(logTag);
        int num_lines = 300;
        ArrayList<CountryMcc> countryMccList = new ArrayList<CountryMcc>(
                num_lines);
        try {
            reader = new CSVReader(new InputStreamReader(context.getAssets()
                    .open("mcciso.csv")));
            String[] nextLine;
            while ((nextLine = reader.readNext()) != null) {
                CountryMcc mcc = new CountryMcc(nextLine);
                countryMccList.add(mcc);
                if (DEBUG) {
                    logger.info("loadCountryMccData() MCC Code: ["
                                    + nextLine[0] + "]\n"
                                    + " Iso2Code: [" + nextLine[1] + "]"
                    );
                }
            }

        } catch (IOException e) {
            logger.error("init() : error loadCountryMccData csv ");
            e.printStackTrace();
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (DEBUG) {
            logger.info("init() : Country List Size is : "
                    + countryMccList.size());
        }
        getCountryRepository().insertCountryMccs2(countryMccList);
    }

    /**
     * Same pattern for zone.csv with CountryZone rows, inserted through insertCountryZones. Debug
     * logging shows column 0 as the code and column 1 as the time zone.
     */
    private void loadCountryZones(Context context) {
        CSVReader reader = null;
        logger.setTag(logTag);
        int num_lines = 300;
        ArrayList<CountryZone> countryZonesList = new ArrayList<CountryZone>(
                num_lines);

        try {
            reader = new CSVReader(new InputStreamReader(context.getAssets()
                    .open("zone.csv")));
            String[] nextLine;
            while ((nextLine = reader.readNext()) != null) {
                CountryZone zone = new CountryZone(nextLine);
                countryZonesList.add(zone);
                if (DEBUG) {
                    logger.info("loadCountryZonesData() Code: ["
                                    + nextLine[0] + "]\n"
                                    + " TimeZone: [" + nextLine[1] + "]"
                    );
                }

            }
        } catch (IOException e) {
            logger.error("init() : error loading Zones csv ");
            e.printStackTrace();
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (DEBUG) {
            logger.info("init() : Country List Size is : "
                    + countryZonesList.size());
        }
        getCountryRepository().insertCountryZones(countryZonesList);
    }

    /**
     * Queues event 97 in mode 1 through the inherited addEvent directly, skipping the id and
     * connectivity checks in addEngineEvent. handleUiEvent then clears notificationList.
     */
    public void clearNotifications() {
        this.addEvent(1, 97, null);
    }

    /**
     * new Handler() with no Looper argument binds to the calling thread's Looper, so this must run
     * on a thread that has one, normally the main thread. Each message goes to the activity
     * UiStateMachine lists as current at delivery time and is dropped when there is none.
     */
    public void createUiHandler() {
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                BaseActivity bObject = getUiStateMachine().currentActivity;
                if (bObject != null)
                    bObject.handleUiMessage(msg);
            }
        };
    }

    /**
     * Passes the event and result to BaseActivity.notifyUi. The boolean outcome is only logged, so
     * callers get no failure signal. Uses its own FileLogger rather than the logger field.
     */
    public void sendNotificationToUi(int eventType, ChatListResult resp) {
        FileLogger fLogger = new FileLogger();
        fLogger.setTag("Engine");
        if (DEBUG)
            fLogger.debug("sendNotificationToUi() : ENTERY : EventTYpe : " + eventType + " : EngineResponse : " + resp);
        if (DEBUG)
            fLogger.debug("sendNotificationToUi() : application is not in background " + appInForeground);

        if (!BaseActivity.notifyUi(eventType, resp)) {
            if (DEBUG)
                fLogger.error("sendNotificationToUi() : notifyUI is failure");
        } else {
            if (DEBUG)
                fLogger.info("sendNotificationToUi() : notifyUI for eventType" + eventType);
        }

        if (DEBUG)
            fLogger.debug("sendNotificationToUi() : EXIT");
    }

    public ChatListResult getSettingsResult() {
        ChatListResult sResultobj = null;
        sResultobj = getSettingsModel().prepareSettingsResult();
        return sResultobj;
    }

    public ChatManager getChatManager() {
        return ChatManager.getInstance();
    }

    public BundlePurchaseManager getBundlePurchaseManager() {
        return BundlePurchaseManager.getInstance();
    }

    public CarrierDataManager getCarrierDataManager() {
        return CarrierDataManager.getInstance();
    }

    public CelebrityModel getCelebrityModel() {
        return CelebrityModel.getInstance();
    }

    /**
     * Synchronized on this engine for the getInstance call only.
     */
    public synchronized ConfigurationReader getConfigurationReader() {
        return ConfigurationReader.getInstance();
    }

    public ChatListResult getConversationResult() {
        return getChatMessageController().getConversationResult();
    }

    /**
     * Returns false when reading the configuration throws.
     */
    public boolean getContactSyncFlag() {
        logger.setTag(logTag);
        boolean flag = false;
        try {

            flag = getConfigurationReader().getContactSyncFlag();
        } catch (Exception e) {
            if (DEBUG)
                logger.error("getContactSyncFlag() : exception " + e);
        }
        return flag;
    }

    public ContactSyncManager getContactSyncManager() {
        return ContactSyncManager.getInstance();
    }

    public ContactSyncHelper getContactSyncHelper() {
        return ContactSyncHelper.getInstance();

    }

    public ContactRepository getContactRepository() {
        return ContactRepository.getInstance();
    }

    public ChatListResult getVoboloList() {
        ChatListResult res = null;
        res = getChatMessageController().getVoboloListResult();
        return res;
    }

    public ChatMessageController getChatMessageController() {
        return ChatMessageController.getInstance();
    }

    public CountryRepository getCountryRepository() {
        return CountryRepository.getInstance();
    }

    public ConversationUiHelper getConversationUiHelper() {
        return ConversationUiHelper.getInstance();
    }

    public DatabaseManager getDatabaseManager() {
        return DatabaseManager.getInstance();
    }

    /**
     * Returns the Facebook contact result from ContactSyncHelper.
     */
    public ChatListResult getContactsResult() {
        return getContactSyncHelper().getFacebookContacts();
    }

    public GroupsModel getGroupsModel() {
        return GroupsModel.getInstance();
    }

    public GroupDetailsStore getGroupDetailsStore() {
        return GroupDetailsStore.getInstance();
    }

    /**
     * Also turns event processing back on. Builds a new result whose baseItems holds a copy of the
     * repository's country beans, or is empty when the repository returns null.
     */
    public ChatListResult getCountries(int type) {
        logger.setTag(logTag);
        if (DEBUG)
            logger.debug("getCountries() : Entry");
        processEventFlag = true;
        ChatListResult result = new ChatListResult();
        CountryRepository countryRepo = getCountryRepository();
        result.baseItems = new ArrayList<>();
        if (countryRepo.getCountryBeans() != null) {
            result.baseItems.addAll(countryRepo.getCountryBeans());
        }
        if (DEBUG)
            logger.debug("getCountries() : Exit");
        return result;
    }

    /**
     * Re-enables event processing, which event 84 turns off, before delegating to signInUser2. The
     * result, which can be null, is returned unchanged after its code is logged.
     */
    public ChatListResult signInUser(BaseBean signInBean, int query_token) {
        logger.setTag(logTag);
        if (DEBUG)
            logger.debug("signInUser() : Entry");
        processEventFlag = true;

        ChatListResult engineResp = getRegistrationModel().signInUser2(signInBean, query_token);

        if (engineResp != null) {
            if (DEBUG) {
                logger.info("signInUser() : Engine Response : " + engineResp.responseCode);
            }
        } else if (DEBUG) {
            logger.error("signInUser() : engine resp null");
        }

        if (DEBUG)
            logger.debug("signInUser() : Exit");

        return engineResp;
    }

    public ChatListResult getProfileInfo(boolean isRefresh) {

        return getProfileModel().getProfileInfo(isRefresh);
    }

    public ChatListResult updateProfile(BaseBean updateProfileBean, boolean isPhoneNoChanged) {
        logger.setTag(logTag);
        if (DEBUG)
            logger.debug("updateProfile() : Entry");

        ChatListResult resp = this.getProfileModel().updateProfile(updateProfileBean, isPhoneNoChanged);

        if (DEBUG)
            logger.debug("updateProfile() : Exit");

        return resp;
    }

    public ChatListResult updateProfilePic(BaseBean updateProfilePicBean) {

        return this.getProfileModel().updateProfilePic(updateProfilePicBean);
    }

    public ChatListResult requestDisconnect(String fbId) {

        return getSettingsModel().requestDisconnect(fbId);

    }

    public ChatListResult resetPassword(BaseBean pBean) {

        return getProfileModel().resetPassword(pBean);
    }

    /**
     * Also re-enables event processing before delegating to RegistrationModel.forgetPassword.
     */
    public ChatListResult forgetPassword(BaseBean pBean, boolean isPhoneNoChanged) {
        logger.setTag(logTag);
        if (DEBUG)
            logger.debug("forgetPwd() : Entry");
        processEventFlag = true;

        ChatListResult resp = getRegistrationModel().forgetPassword(pBean, isPhoneNoChanged);

        if (DEBUG)
            logger.debug("forgetPwd() : Exit");

        return resp;
    }

    /**
     * Same delegate as deleteMessage below: both call ChatMessageController.deleteMessage and pass
     * the Boolean through unchanged.
     */
    public ServerResult deleteBean(BaseBean bBean, Boolean isExecuteServerTxn) {

        return this.getChatMessageController().deleteMessage(bBean,
                isExecuteServerTxn);
    }

    public ChatListResult sendVoiceMessage(MessageBean mBean) {

        return this.getChatMessageController().sendVoiceMessage(mBean);
    }

    public ChatListResult sendConversation(ConversationBean convBean) {

        return getContactSyncHelper().sendConversation(convBean);
    }

    public ServerResult sendEmail(SendEmail emailBean) {

        return this.getChatMessageController().sendEmail(emailBean);
    }

    public ChatListResult sendTrackContact(TrackContactBean trackContactBean) {

        return getContactSyncHelper().sendTrackContact(trackContactBean);
    }

    public ServerResult deleteMessage(BaseBean msgBean, Boolean isWriteToServer) {
        return getChatMessageController().deleteMessage(msgBean, isWriteToServer);
    }

    public ChatListResult sendInvitation(ArrayList<BaseBean> contactList, String sysMsg) {
        return getContactSyncHelper().sendInvitation2(contactList, sysMsg);
    }

    public ServerResult sendContactIdList(BaseBean msgBean, ArrayList<BaseBean> contactBeans) {

        return this.getChatMessageController().sendContactIdList(msgBean, contactBeans);
    }

    public ChatListResult verifyPassword(String pwd) {
        logger.setTag(logTag);
        if (DEBUG)
            logger.debug("verifyPassword() : Entry");

        ChatListResult resp = getRegistrationModel().verifyPassword3(pwd);

        if (DEBUG)
            logger.debug("verifyPassword() : Exit");

        return resp;
    }

    public ChatListResult requestVerificationCode(String phoneNo, boolean isPhoneNoChanged) {

        return this.getRegistrationModel().requestVerificationCode(phoneNo, isPhoneNoChanged);
    }

    /**
     * Returns the contact result of ContactSyncHelper.getContacts2 for the given event and flag;
     * initEngine makes the same call with 5 and false.
     */
    public ChatListResult getModelWithFlag(int event, boolean flag) {

        return getContactSyncHelper().getContacts2(event, flag);
    }

    public ChatListResult updateGroup(CreateGroupActivity activity, String gId,
                                      String title, String desc, String photoPath, HashSet<ProfileBean> newContactSet,
                                      boolean updateTitleDetails) {
        return this.getGroupsModel().updateGroup(activity, gId, title, desc, photoPath, newContactSet, updateTitleDetails);
    }

    public ChatListResult createGroup(CreateGroupActivity activity, ArrayList<BaseBean> set, String title, String desc) {
        return this.getGroupsModel().createGroup(activity, set, title, desc);
    }

    public ChatListResult getStateList(String countryCode) {
        return this.getRegistrationModel().getStateList2(countryCode);

    }

    /**
     * Runs the one-time start-up if it has not run yet. Returns whether the engine is initialized.
     */
    public boolean init() {
        // Exceptions from the context and loop checks are swallowed here. The return value is then
        // false, because initEngine cleared the flag before throwing; after an earlier successful
        // start it is true at once.
        try {
            initEngine(WelravoApp.getAppContext());
        } catch (Exception e) {
            if (DEBUG)
                logger.error("init() : " + e);
        }
        return initialized;
    }

    /**
     * Loads the country list from its asset when the repository holds none yet.
     */
    public void loadCountries() {
        if (getCountryRepository().getCountryBeans() == null
                || getCountryRepository().getCountryBeans().size() == 0) {
            loadCountryList(WelravoApp.getAppContext());
        }
    }

    /**
     * Re-enables event processing and resets dataCleared, undoing the stop that event 84 applies
     * in handleEvent.
     */
    public void startSession() {
        processEventFlag = true;
        dataCleared = false;
    }

    public void onSameUserSignedIn() {
        refreshMessages();
    }

    /**
     * A full contact sync runs until the first sync has completed.
     */
    public boolean isFullSync() {
        return getConfigurationReader().getFirstSyncStatus() == 0;
    }

    /**
     * Resets the ConfigurationReader singleton; later getConfigurationReader calls go through its
     * getInstance again.
     */
    public void reloadState() {
        ConfigurationReader.resetInstance();
    }

    /**
     * Calls the instance method reset() on BundlePurchaseManager, not the static reset2() that
     * clearEngine uses.
     */
    public void refreshPaymentState() {
        getBundlePurchaseManager().reset();
    }

    /**
     * Only sets the needsContactSync flag; nothing here starts a sync.
     */
    public void prepareContactSync() {
        needsContactSync = true;
    }

    /**
     * Static. Does nothing when no engine exists; otherwise it clears the three network queues.
     */
    public static void onRequestFailure() {
        if (instance != null) {
            instance.clearNetworkQueue();
        }
    }

    public void sendMessage(MessageBean mBean) {
        getChatMessageController().sendMessage(mBean);
    }

    /**
     * This one-argument overload calls resetPassword, which goes to ProfileModel.resetPassword,
     * not to ProfileModel.updateProfile like the two-argument form.
     */
    public ChatListResult updateProfile(BaseBean updateProfileBean) {
        return resetPassword(updateProfileBean);
    }

    /**
     * Sends the block or unblock of the conversation's receiver (block_unblock_users, event 63;
     * the request blocks an id not yet blocked); the answer updates the blocked set.
     */
    public void unblockChat(ConversationBean conversation) {
        getContactSyncHelper().sendConversation(conversation);
    }

    /**
     * Same call as unblockChat.
     */
    public void toggleUserBlock(ConversationBean conversation) {
        getContactSyncHelper().sendConversation(conversation);
    }

    /**
     * Queues the event and returns a message describing it: what is the event, arg1 the result of
     * addEngineEvent (101 when queued).
     */
    public Message createMessage(int mode, int eventType, Object obj) {
        // Message.obtain takes a pooled Message when one is free. arg1 can also hold -10003,
        // -10006 or -10002 when addEngineEvent refuses the event.
        Message msg = Message.obtain();
        msg.what = eventType;
        msg.arg1 = addEngineEvent(mode, eventType, obj);
        return msg;
    }

    /**
     * Releases the inherited loop and sets the static instance to null, so the next getInstance
     * builds a new engine; clearEngine calls this as its last step.
     */
    public void releaseInstance() {
        super.release();
        instance = null;
    }
}
