/*
 * Runs the launch splash and decides which screen comes next. onCreate applies the theme, signs in
 * to Firebase anonymously, creates the message handler and, when Play services are available,
 * starts a remote-config fetch on a single-thread executor. The fetch listener either opens an
 * update screen or gets proceedAfterDelay called on the UI thread. That method keeps the splash up
 * for at least 750 ms, directly or through a delayed handler message, before
 * checkPermissionsAndProceed runs. That step checks privacy and permissions, shows a carrier logo,
 * handles a pending account check and then calls setupEngineAndRoute, which initializes Engine and
 * normally starts one next activity and finishes. The static firebaseAuth and pendingAccountCheck
 * outlive any single instance.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.welravo.instavoice.appcore.CarrierPrefs;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.MissedCallSettingsBean;
import com.welravo.instavoice.constants.CountryFlags;
import com.welravo.instavoice.constants.RequestState;
import com.welravo.instavoice.exception.BuilderInsufficientDataException;
import com.welravo.instavoice.exception.BuilderInvalidDataException;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.settings.BundlesListActivity;
import com.welravo.instavoice.settings.SettingsPhoneDetailedActivity;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.transition.SharedElementHelper;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CountryRepository;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.instavoice.utility.SettingsStore;

import app.logging.FileLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Created in onCreate. Every message it receives runs checkPermissionsAndProceed whatever its
     * what value, and scheduleProceed is the only sender.
     */
    private Handler handler = null;
   
    /**
     * Cached Engine singleton. It is filled lazily by initEngine, showDefaultCarrierLogo and
     * handleUtmInfo, so it is null until one of them runs.
     */
    private Engine engine;
    /**
     * Package-visible so ConfigFetchListener can log under the same tag.
     */
    static String logTag = SplashScreenActivity.class.getSimpleName();
    private FileLogger logger;


    private boolean isLoggedIn = false;
    /**
     * Package-visible because ConfigFetchListener reads it off the executor thread. It stays null
     * when Play services are unavailable, since initRemoteConfig then never runs.
     */
    FirebaseRemoteConfig remoteConfig;
    /**
     * Stays 0 until the logged-out branch of setupEngineAndRoute or handlePendingAccountCheck sets
     * it. Both in-class callers of showGoogleAccountDialog set it first, which matters because
     * that dialog uses it to choose its message and buttons.
     */
    int sdkVersion;
    private SharedPreferences prefs = null;

    private ImageView carrierLogo;
    private FrameLayout carrierLogoContainer = null;
    private ExecutorService executor;
    /**
     * Cache expiry passed to remoteConfig.fetch: 3600 seconds, so a fetch within an hour of the
     * last one may be served from cache. initRemoteConfig sets it to 0 when developer mode is
     * reported on.
     */
    private long fetchIntervalSeconds = 60 * 60;
    /**
     * Static so that the static signInAnonymously and its completion listener can use it. onCreate
     * sets it on every launch.
     */
    private static FirebaseAuth firebaseAuth;
    /**
     * Static so it outlives this activity while the user is away adding an account. The
     * create-account button sets it and handlePendingAccountCheck clears it.
     */
    private static boolean pendingAccountCheck;
    /**
     * Callback for the Play-services-unavailable dialog. Both buttons end the activity, and the
     * negative one first passes the package com.google.android.gms to Common.openPlayStore.
     */
    private Common.DialogCallback dialogCallback = new Common.DialogCallback() {
        @Override
        public void onPositiveClick(DialogInterface dialog, int id) {
            finish();
        }

        @Override
        public void onNegativeClick(DialogInterface dialog, int id) {
            Common.openPlayStore(SplashScreenActivity.this, "com.google.android.gms");
            finish();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {

        }

        @Override
        public void onShow(DialogInterface dialog) {

        }
    };

    /**
     * Sends request 121 for the login id, with false as the third argument, then reads the
     * settings model's missed-call settings. It returns true only when those settings exist and
     * are enabled.
     */
    private boolean isMissedCallEnabled() {

        ServiceRequest requestObj = new ServiceRequest();
        requestObj.contactId = Engine.getInstance().getConfigurationReader().getLoginId();

        Engine.getInstance().getSettingsModel().sendRequest(121, requestObj, false);
        MissedCallSettingsBean missedCallSettingsBean = Engine.getInstance().getSettingsModel().getMissedCallSettings();
        return missedCallSettingsBean != null && missedCallSettingsBean.isEnabled();
    }

    /**
     * Prepares the engine and routes a logged-in user by onboarding state, or a logged-out user to
     * the account dialog, permission screen or login. A failed init finishes the splash and
     * returns. initEngine leaves engine set even when loading fails.
     */
    private void setupEngineAndRoute() {
        // Never reassigned, so getCountries below always receives 0.
        int initializationResponseCode = 0;
        if (!initEngine()) {
            if (Engine.loggingEnabled) {
                logger.error("onCreate() : init failed.");
            }
            finish();
            return;
        } else {
            if (Engine.loggingEnabled) {
                logger.debug("onCreate() : setting screen resolution.");
            }
            // Runs only after a successful init, because storeScreenMetrics dereferences the
            // engine's configuration.
            storeScreenMetrics();
        }


        if (engine == null) {
            if (Engine.loggingEnabled) {
                logger.error("onCreate() : engine object is null");
            }
        } else {
            // When a pending receiver id exists and the app is not battery-whitelisted, engine
            // event 1/154 is queued with no payload.
            if (!TextUtils.isEmpty(engine.getConfigurationReader().getPendingReceiverId())) {
                if (!engine.getConfigurationReader().isBatteryWhitelisted()) {
                    Engine.getInstance().addEngineEvent(1, 154, null);

                }
            }
            isLoggedIn = engine.isLoggedIn();
            if (isLoggedIn) {
                // A logged-in user gets the registration model connected to this activity and
                // started before routing.
                engine.getRegistrationModel().connect(this);
                engine.getRegistrationModel().start();
            }

            ServerResult serverResult = engine.getCountries(initializationResponseCode);

            if (serverResult != null) {
                if (Engine.loggingEnabled) {
                    logger.debug("onCreate() : server response is : " + serverResult.responseCode);
                }
            }

            isMissedCallEnabled();
            String utmTerm = engine.getConfigurationReader().getUtmTerm();
            if (Engine.loggingEnabled) {
                logger.debug("UTM Term : " + utmTerm);
            }
            if (isLoggedIn) {
                if (Engine.loggingEnabled) {
                    logger.debug("launchActivity() : user is already loggedIn.");
                }

                engine.getContactSyncFlag();

                routeByOnboardingState();

            } else {
                sdkVersion = Build.VERSION.SDK_INT;
                // Only the logged-out path opens this preferences file, which is named by
                // ConfigurationReader.dbName.
                prefs = getApplicationContext().getSharedPreferences(ConfigurationReader.dbName, Context.MODE_PRIVATE);
                prefs.getBoolean("LOGGED_IN", false);
                // No Google account means the dialog is shown. The flag is cleared first so that
                // only a fresh tap on the create-account button can set it again.
                if (!SettingsStore.hasGoogleAccount(getApplicationContext()) && !isLoggedIn) {
                    pendingAccountCheck = false;
                    showGoogleAccountDialog();
                } else {
                    if (Engine.loggingEnabled) {
                        logger.debug("launchActivity() : user is not loggedIn");
                    }

                    launchLoginOrPermission();
                }
            }
        }
    }

    // Leaves the carrier logo's visibility unchanged.
    private void setCarrierLogoVisibility(int visibility) {
    }

    /**
     * Sends a user who has not accepted privacy to AppPermissionNewActivity; otherwise it opens
     * LoginActivity with MODE_OF_USE set to RequestState.typeTwo. Only the plain path below calls
     * startActivity and finish here.
     */
    private void launchLoginOrPermission() {
        Intent intent;
        if (!Engine.getInstance().getConfigurationReader().isUserAcceptedPrivacy()) {
            Log.e(logTag, "---- splash :-----2 ");
            intent = new Intent(this, AppPermissionNewActivity.class);
            if (Common.isLollipopOrAbove()) {
                try {
                    if (carrierLogo != null) {
                        // On Lollipop and above with a logo view, the logo is shared into the next
                        // screen, and the method returns without the startActivity and finish
                        // below. An exception falls through to the plain start.
                        Common.startActivityWithTransition(this,
                                intent,
                                SharedElementHelper.createTransitionPairs(this,
                                        false,
                                        new Pair<View, String>(carrierLogo, carrierLogo.getTransitionName())),
                                true);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.putExtra("MODE_OF_USE", RequestState.typeTwo);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Opens HomeActivity on tab 0 and closes the splash.
     */
    private void launchHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("selectedTab", 0);
        startActivity(intent);
        finish();
    }

    /**
     * Runs only after the user tapped "create account". It sets sdkVersion itself, since it runs
     * before the logged-out branch of setupEngineAndRoute sets it. On SDK 15 and above login
     * proceeds; below that, login proceeds only if a Google account now exists; otherwise the
     * dialog is shown again.
     */
    private void handlePendingAccountCheck() {
        if (SplashScreenActivity.pendingAccountCheck) {
            sdkVersion = Build.VERSION.SDK_INT;
            boolean isgmailAccAdded = SettingsStore.hasGoogleAccount(getApplicationContext());
            // Proceeds on SDK 15 and above whether or not an account was added; below 15 an
            // account is required.
            if (!(sdkVersion < 15) || isgmailAccAdded) {
                launchLoginOrPermission();
            } else if (!isgmailAccAdded) {
                showGoogleAccountDialog();
            }
            SplashScreenActivity.pendingAccountCheck = false;
        }
    }

    private void scheduleProceed() {
        // sendEmptyMessageDelayed returns false only when the message could not be queued, for
        // example while the looper is quitting; proceeding then depends on some other call.
        if (!handler.sendEmptyMessageDelayed(0, 750) && Engine.loggingEnabled) {
            Log.e(logTag, "sendMessage() : message not sent successfully to the message queue.");
        }
    }

    /**
     * Chooses between a downloaded carrier logo and the default logo. The downloaded file is
     * loginId plus "carrier_logo.jpg" in the images directory, so login id 555 gives
     * "555carrier_logo.jpg". The local engine below shadows the field: the null check uses
     * Engine.getInstance(), and the rest reads this.engine.
     */
    private void showCarrierLogo() {
        if (engine == null) {
            initEngine();
        }
        carrierLogo = findViewById(R.id.carrier_logo);
        Engine engine = Engine.getInstance();
        if (engine == null || engine.getConfigurationReader() == null) {
            showDefaultCarrierLogo();
            return;
        }
        File carrierLogoFile = new File(Engine.getInstance().getConfigurationReader().getImagesDir(), this.engine.getConfigurationReader().getLoginId() + "carrier_logo.jpg");

        // Without a location name, any cached logo file is deleted and the default logo is used.
        if (this.engine.getConfigurationReader().getLocationName() == null) {
            if (carrierLogoFile.exists()) {
                carrierLogoFile.delete();
            }
            setCarrierLogoVisibility(View.GONE);
            showDefaultCarrierLogo();
            return;
        }
        if (carrierLogoFile.exists() && engine.getConfigurationReader().isCarrierLogoAvailable()) {
            setCarrierLogoVisibility(View.VISIBLE);
            // computeLogoSize returns {height, width}. The bitmap is scaled to the bottom logo's
            // height and to the screen width minus that logo's width.
            int[] size = computeLogoSize();
            int height = size[0];
            int width = size[1];
            applyLogoHeight(size);
            Bitmap resizedBmp = Common.loadBitmapWithRetry(carrierLogoFile.getAbsolutePath(), width, height, false);
            carrierLogo.setImageBitmap(resizedBmp);
        } else {
            setCarrierLogoVisibility(View.GONE);
            showDefaultCarrierLogo();
        }
    }

    /**
     * Shows a bundled logo when the stored initial version equals ConfigurationReader.appVersion.
     * Otherwise it picks a drawable from the first SIM MCC/MNC code that matches one of three
     * fixed values. When nothing matches, a fourth drawable is shown if the custom carrier theme
     * is enabled. A null prefs object returns early and leaves the view untouched.
     */
    private void showDefaultCarrierLogo() {
        if (engine == null) {
            initEngine();
        }
        SharedPreferences prefs = engine.getConfigurationReader().getPrefs();
        if (prefs == null) return;
        ImageView carrierLogo = findViewById(R.id.carrier_logo);
        String initialAppVerName = prefs.getString(ConfigurationReader.initialVersionKey, null);
        if (initialAppVerName != null && ConfigurationReader.appVersion.equals(initialAppVerName)) {
            setCarrierLogoVisibility(View.VISIBLE);
            int[] size = computeLogoSize();
            applyLogoHeight(size);
            if (carrierLogo != null) {
                carrierLogo.setImageResource(R.drawable.mtn_logo_resized);
                carrierLogo.setVisibility(View.VISIBLE);
            }
        } else {
            if (engine == null) {
                initEngine();
            }
            ArrayList<String> simMccMnc = engine.getConfigurationReader().getSimMccMnc();
            // An empty or null SIM list is refreshed through Common.updateSimOperatorList, then
            // read again below so the loop sees the refreshed list.
            if (simMccMnc == null || simMccMnc.size() <= 0) {
                Common.updateSimOperatorList(getApplicationContext());
            }
            ArrayList<String> simMccMncs = engine.getConfigurationReader().getSimMccMnc();
            boolean logoShown = false;
            if (simMccMncs != null && simMccMncs.size() > 0) {
                // The list order decides the result: the first code that matches wins and the loop
                // stops.
                for (String mccmnc : simMccMncs) {
                    if (mccmnc.equals("62120") && carrierLogo != null) {
                        setCarrierLogoVisibility(View.VISIBLE);
                        int[] size = computeLogoSize();
                        applyLogoHeight(size);
                        carrierLogo.setImageResource(R.drawable.airtel);
                        logoShown = true;
                        break;
                    }
                    if (mccmnc.equals("65001")) {
                        setCarrierLogoVisibility(View.VISIBLE);
                        int[] size = computeLogoSize();
                        applyLogoHeight(size);
                        carrierLogo.setImageResource(R.drawable.tnmmalawi);
                        logoShown = true;
                        break;
                    }
                    if (mccmnc.equals("62002")) {
                        setCarrierLogoVisibility(View.VISIBLE);
                        int[] size = computeLogoSize();
                        applyLogoHeight(size);
                        carrierLogo.setImageResource(R.drawable.vodafone_logo);
                        logoShown = true;
                        break;
                    }
                }
            }
            if (!logoShown) {
                if (CarrierPrefs
                        .isCustomCarrierThemeEnabled(WelravoApp.getAppContext())) {
                    setCarrierLogoVisibility(View.VISIBLE);
                    int[] size = computeLogoSize();
                    applyLogoHeight(size);
                    carrierLogo.setImageResource(R.drawable.solamiland_logo);
                }
            }
        }
    }

    /**
     * Reached from the delayed handler message, from proceedAfterDelay and from onActivityResult
     * with code 102. The isFinishing guard stops a second call from routing again once a screen
     * has been started.
     */
    private void checkPermissionsAndProceed() {
        if (isFinishing()) return;

        boolean isEitherPermissionAllowed;
        // On Android 13 and above, either read-media or phone permissions are enough. Below that,
        // either storage or phone permissions are enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean isPersonalisationAllowed = PermissionUtil.hasPermissions(this, PermissionUtil.readMediaPermissions);
            isEitherPermissionAllowed = isPersonalisationAllowed || PermissionUtil.hasPermissions(this, PermissionUtil.phonePermissions);
            Log.e(logTag, "isEitherPermissionAllowed splash per :----- " + PermissionUtil.hasPermissions(this, PermissionUtil.readMediaPermissions)) ;
            Log.e(logTag, "isEitherPermissionAllowed splash :----- " + PermissionUtil.hasPermissions(this, PermissionUtil.phoneNumberPermissions)) ;
        } else {
            isEitherPermissionAllowed = PermissionUtil.hasPermissions(this, PermissionUtil.storagePermissions) || PermissionUtil.hasPermissions(this, PermissionUtil.phonePermissions);
        }
        Log.e(logTag, "isEitherPermissionAllowed splash :----- " + isEitherPermissionAllowed) ;
        // Lacking privacy acceptance or both permission groups sends the user to the permission
        // screen, with flags that clear the current task, and ends the splash.
        if (!ConfigurationReader.getInstance().isUserAcceptedPrivacy() || !isEitherPermissionAllowed) {

            Intent intent = new Intent(this, AppPermissionNewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        // A pending account check does its own routing, so setupEngineAndRoute then does not run.
        FileLogger.open("ExampleLog.txt");
        showCarrierLogo();
        // Captured before handlePendingAccountCheck clears the flag, so the return below still
        // sees whether a check ran.
        boolean hadPendingAccountCheck = pendingAccountCheck;
        handlePendingAccountCheck();
        if (hadPendingAccountCheck) return;
        setupEngineAndRoute();
    }

    /**
     * Queues engine event 1/180 with accountId set to the login id. onCreate calls it only for a
     * logged-in user.
     */
    private void reportLaunch() {
        ServiceRequest requestObj = new ServiceRequest();
        requestObj.accountId = Engine.getInstance().getConfigurationReader().getLoginId();
        Engine.getInstance().addEngineEvent(1, 180, requestObj);
    }

    /**
     * Gets FirebaseAuth lazily and signs in anonymously only when there is no current user,
     * logging the uid on success or the exception on failure. The sign-in is asynchronous, so the
     * user may still be null when this returns.
     */
    public static void signInAnonymously() {
        if (firebaseAuth == null) {
            firebaseAuth = FirebaseAuth.getInstance();
        }
        if (firebaseAuth.getCurrentUser() == null) {
            firebaseAuth
                    .signInAnonymously()
                    .addOnCompleteListener(
                            new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(Task<AuthResult> task) {
                                    if (task.isSuccessful()) {
                                        Log.d(logTag, "signInAnonymously:success");
                                        FirebaseUser user = firebaseAuth.getCurrentUser();
                                        Log.d(logTag, "Anonymous user token: " + user.getUid());
                                    } else {
                                        Log.w(logTag, "signInAnonymously:failure", task.getException());
                                    }
                                }
                            });
        } else {
            Log.d(logTag, "Anonymous user token: " + firebaseAuth.getCurrentUser().getUid());
        }
    }

    /**
     * Only code 102 resumes the flow. ConfigFetchListener passes it for the optional update
     * prompt. Any other code, including the 101 used for a forced update, leaves the splash
     * waiting.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            checkPermissionsAndProceed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Comes before super.onCreate and setContentView so the carrier colour theme is in place
        // before the window and views are built.
        Common.applyThemeByColor(this, CarrierPrefs.getCarrierThemeColor(this));
        super.onCreate(savedInstanceState);
        // Must precede setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        SharedPreferences pref = getApplicationContext().getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
        String deviceId = pref.getString("deviceId", "");
        // A device id is fetched only when the stored value is empty or not stored yet.
        if (deviceId.equals("")) {
            Common.fetchDeviceId();
        }

        setContentView(R.layout.splash_screen_new);

        // Must exist before any path that reaches initEngine or setupEngineAndRoute, because both
        // log through it.
        logger = new FileLogger();
        firebaseAuth = FirebaseAuth.getInstance();
        signInAnonymously();

        carrierLogoContainer = findViewById(R.id.carrier_logo_container_lyt);

        // The no-argument Handler binds to this thread's looper, so checkPermissionsAndProceed
        // runs on the main thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                checkPermissionsAndProceed();
            }
        };


        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(getApplication());
        if (Engine.loggingEnabled) {
            Log.e(SplashScreenActivity.class.getSimpleName(), "onCreate");
        }
        // Only this branch starts the fetch, and the fetch is what moves the splash forward.
        // Without Play services the dialog's buttons are the way out, and both finish the
        // activity.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {

            initRemoteConfig();
            fetchRemoteConfig();
        } else {
            Common.createAlertDialog(this, getString(R.string.oops), getString(R.string.play_service_not_available), null,
                    getString(R.string.update), getString(R.string.close), false, false, true, false, dialogCallback);
        }

        // Asks Engine.getInstance() directly, since initEngine has not run yet at this point.
        if (Engine.getInstance().isLoggedIn()){
            reportLaunch();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RuntimePermissionHandler.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stores the display width and height in pixels in the configuration.
     */
    public void storeScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width goes into retryCount and height into syncStatus, so a 1080 x 2340 display stores
        // 1080 and 2340 in those fields.
        engine.getConfigurationReader().retryCount = metrics.widthPixels;
        engine.getConfigurationReader().syncStatus = metrics.heightPixels;
    }

    /**
     * Message and buttons depend on sdkVersion. Below 15 the account is mandatory and only the
     * create button appears; from 15 on there is also a not-now button that goes to login or
     * permissions. The create button sets pendingAccountCheck and starts the add-account intent
     * from the application context, or starts nothing when the intent is null.
     */
    public void showGoogleAccountDialog() {
        AlertDialog.Builder alert;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        } else {
            alert = new AlertDialog.Builder(this);
        }
        alert.setTitle(R.string.add_google_acc_title);
        if (sdkVersion < 15) {
            alert.setMessage(R.string.google_acc_check_mandatory);
        } else {
            alert.setMessage(R.string.google_acc_check_not_mandatory);
        }

        alert.setPositiveButton(R.string.create_acc,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        pendingAccountCheck = true;

                        Intent intent = SettingsStore.buildAddAccountIntent(sdkVersion);
                        if (intent != null) {
                            getApplicationContext().startActivity(intent);
                        }
                    }
                });
        if (sdkVersion >= 15) {
            alert.setNegativeButton(R.string.not_now,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if (Engine.loggingEnabled) {
                                logger.debug("launchActivity() : user is not loggedIn");
                            }

                            launchLoginOrPermission();
                        }
                    });
        }
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        // Set after show(). Back dismisses the dialog, goes to login or permissions on SDK 15 and
        // above, and always finishes the splash. Returning true for every key also swallows keys
        // other than back.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    if (sdkVersion >= 15) {
                        launchLoginOrPermission();
                    }
                    finish();
                }
                return true;
            }
        });
    }

    /**
     * Only size[0] is applied, as the container height; the width is ignored here.
     */
    private void applyLogoHeight(int[] size) {
        final int height = size[0];
        final FrameLayout.LayoutParams logoParams = (FrameLayout.LayoutParams) carrierLogoContainer.getLayoutParams();
        logoParams.height = height;
        carrierLogoContainer.setLayoutParams(logoParams);
    }

    /**
     * The bounds-only decode reads the bottom logo's dimensions without allocating a bitmap. Width
     * is the screen width minus that logo's width, so a 1080 px screen and a 400 px logo give 680.
     * A logo wider than the screen would make it negative.
     */
    private int[] computeLogoSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        final int sizes[] = new int[2]; // first: height, second: width
        BitmapFactory.decodeResource(getResources(), R.drawable.splash_welravo_bottom_logo, options);
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        sizes[0] = options.outHeight;
        sizes[1] = size.x - options.outWidth;
        return sizes;
    }

    /**
     * Does nothing when engine is already set and then reports whether it is initialized. engine
     * is assigned before load(), so it stays set on failure. An install is tracked
     * once, only for a user who is not logged in, and the pending flag is then cleared.
     */
    private boolean initEngine() {

        if (engine == null) {
            engine = Engine.getInstance();
            // Times only engine.init(), which is logged when logging is enabled.
            long startTime = System.currentTimeMillis();
            engine.init();
            if (Engine.loggingEnabled) {
                logger.info("init() : time taken in initialization of engine : " + (System.currentTimeMillis() - startTime));
            }
            if (engine.isInitialized()) {

                if (Engine.loggingEnabled) {
                    logger.info("init() : engine initialized successfully");
                }
                if (engine.getConfigurationReader().isInstallPending() && !engine.isLoggedIn()) {
                    Common.trackAppInstalled(getApplication());
                    engine.getConfigurationReader().setInstallPending(false);
                }
                return true;
            }
            if (Engine.loggingEnabled) {
                logger.error("init() : engine initialization fail initialization response code is : " + -100);
            }
            return false;
        }
        return engine.isInitialized();
    }

    private void initRemoteConfig() {
        // Executor for the fetch callback. ConfigFetchListener therefore runs off the main thread
        // and posts back with runOnUiThread.
        executor = Executors.newSingleThreadExecutor();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Define Firebase Remote Config Settings.
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(firebaseRemoteConfigSettings);
        remoteConfig.setDefaults(R.xml.defaults_remote_config);
        final FirebaseRemoteConfigInfo remoteConfigInfo = remoteConfig.getInfo();
        // The settings built above switch developer mode off, so this check normally fails and
        // fetchIntervalSeconds stays at 3600.
        if (remoteConfigInfo.getConfigSettings().isDeveloperModeEnabled()) {
            fetchIntervalSeconds = 0;
        }
    }


    /**
     * Requires initRemoteConfig first, for remoteConfig and executor. The start time travels with
     * the listener so proceedAfterDelay can measure from it.
     */
    public void fetchRemoteConfig() {

        final long startTime = System.currentTimeMillis();
        remoteConfig.fetch(fetchIntervalSeconds).addOnCompleteListener(executor, new ConfigFetchListener( this, startTime));
    }

    /**
     * Waits a full 750 ms more rather than just the remainder. A fetch that finishes at 300 ms
     * proceeds at about 1050 ms, while one that finishes at 900 ms proceeds at once.
     */
    void proceedAfterDelay(long startTime) {
        long now = System.currentTimeMillis();
        if (now - startTime >= 750) {
            checkPermissionsAndProceed();
        } else {
            scheduleProceed();
        }
    }

    /**
     * Called from the fetch executor thread. It parses the utm_info JSON into a map of string
     * lists and checks the stored UTM group and value against it. The result is only logged:
     * {"a":["x","y"]} with group "a" and value "y" logs true and true.
     */
    final void handleUtmInfo() {
        if (engine == null) {
            engine = Engine.getInstance();
        }
        if (remoteConfig.getValue("utm_info") != null) {
            Log.d(logTag, remoteConfig.getString("utm_info"));
            String utmInfoStr = remoteConfig.getString("utm_info");
            Gson gson = new Gson();
            Map<String, List<String>> utmValues = gson.fromJson(utmInfoStr, Map.class);
            String utmSource = engine.getConfigurationReader().getUtmGroup();
            String utmTerm = engine.getConfigurationReader().getUtmValue();
            logReferralRedirection(utmSource, utmTerm, utmValues.containsKey(utmSource), utmValues.containsKey(utmSource) ? utmValues.get(utmSource).contains(utmTerm) : false);
        }
    }

    /**
     * Only logs its four arguments; nothing is redirected.
     */
    private void logReferralRedirection(String feature, String country, boolean isValidFeature, boolean requiresRedirection) {
        Log.d(logTag,
                "checkPointForReferralRedirection() called with: feature = [" + feature + "], country = [" + country +
                        "], isValidFeature = [" + isValidFeature + "], requiresRedirection = [" + requiresRedirection + "]");
    }

    /**
     * Starts the screen for the stored onboarding state and finishes the splash. A value not
     * listed below starts nothing and leaves the splash open.
     */
    private void routeByOnboardingState() {

        int onboardingState = Engine.getInstance().getConfigurationReader().getVoicemailScreenStatus();
        if (onboardingState == 117) {
            Intent intent;
            String phone_num = Engine.getInstance().getConfigurationReader().getLoginId();
            // Without a bundle pack for the login number, the bundle list opens; otherwise roaming
            // activation opens.
            if (CarrierDataManager.getBundlePackByMsisdn(phone_num) == null) {
                intent = new Intent(this, OttBundleListActivity.class);
                intent.putExtra("number", phone_num);
                intent.putExtra("key_onboarding_flow", true);
                intent.putExtra("isFromSettings", false);
            } else {
                intent = new Intent(this, OttRoamingActivationActivity.class);
                intent.putExtra("key_onboarding_flow", true);
                intent.putExtra("isFromSettings", false);
                intent.putExtra("phone_num", phone_num);
            }
            startActivity(intent);
            finish();
        } else if (onboardingState == 118) {
            String phone_num = Engine.getInstance().getConfigurationReader().getLoginId();
            CarrierDataManager
                    .getBundlePackByMsisdn(phone_num);
            Intent intent = new Intent(getApplicationContext(), OttRoamingActivationActivity.class);
            intent.putExtra("key_onboarding_flow", true);
            intent.putExtra("isFromSettings", false);
            intent.putExtra("phone_num", phone_num);
            startActivity(intent);
            finish();
        } else if (onboardingState == 120) {

            String phone_num = Engine.getInstance().getConfigurationReader().getLoginId();
            CarrierDataManager
                    .getBundlePackByMsisdn(phone_num);
            Intent intent = new Intent(getApplicationContext(), OttVoiceMailActivationActivity.class);
            intent.putExtra("rm_vm_act", true);
            intent.putExtra("key_onboarding_flow", true);
            intent.putExtra("isFromSettings", false);
            intent.putExtra("phone_num", phone_num);
            startActivity(intent);
            finish();
        } else if (onboardingState == 116) {
            // Country extras come from the entry for code "som", and the flag resource is looked
            // up by its country code.
            Intent intent = new Intent(SplashScreenActivity.this, PaymentSomtelActivity.class);
            Engine.getInstance().refreshPaymentState();

            CountryBean countryBean = CountryRepository.getCountryByCode("som");
            intent.putExtra("isd_code", countryBean.getCountryISDCode());
            intent.putExtra("country_iso", countryBean.getCountrySimISO());
            intent.putExtra("country_code", countryBean.getCountryCode());
            intent.putExtra("country_name", countryBean.getCountryName());
            intent.putExtra("flag_res_id", (Integer) CountryFlags.flagsByCode.get(countryBean.getCountryCode()));
            intent.putExtra("key_onboarding_flow", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        } else if (onboardingState == 112) {
            Intent intent = new Intent(SplashScreenActivity.this, ActivateBuyReachMeFlow.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else if (onboardingState == 113) {
            Intent intent = new Intent(SplashScreenActivity.this, BuyReachMeNumberFlow.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else if (onboardingState == 115) {
            Intent showOperatorSelection;
            // Country code "091" chooses SelectOperatorActivity, and any other code chooses
            // SelectCarrierActivity.
            if ("091".equals(Engine.getInstance().getConfigurationReader().getCountryCode())) {
                showOperatorSelection = new Intent(SplashScreenActivity.this, SelectOperatorActivity.class);
            } else {
                showOperatorSelection = new Intent(SplashScreenActivity.this, SelectCarrierActivity.class);
            }
            showOperatorSelection.putExtra("PHONENUMBER", Engine.getInstance().getConfigurationReader().getLoginId());
            showOperatorSelection.putExtra("ISCLICKED", true);
            showOperatorSelection.putExtra("key_onboarding_flow", true);
            showOperatorSelection.putExtra("COUNTRYCODE", Engine.getInstance().getConfigurationReader().getCountryCode());
            showOperatorSelection.putExtra("called_from_onboarding", true);
            startActivity(showOperatorSelection);
            finish();
        } else if (onboardingState == 114) {
            // Every extra is copied from the default phone number item, with the pairs exactly as
            // written below.
            PhoneNumberItem item = Common.getDefaultPhoneNumber(this);
            Intent intent = new Intent(SplashScreenActivity.this, BundlesListActivity.class);
            intent.putExtra("key_onboarding_flow", true);
            intent.putExtra("is_intl_acti", item.isHome());
            intent.putExtra("is_bundle_purchased", item.isUnread());
            intent.putExtra("is_home_supp", item.isVoicemail());
            intent.putExtra("phone_num", item.getFormattedNumber());
            intent.putExtra("iso_country_code", item.getCountryCode());
            intent.putExtra("carrier_name", item.getCountryName());
            intent.putExtra("key_phone_number_item", item);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else if (onboardingState == 102) {
            launchHome();
        } else if (onboardingState == 100) {
            boolean[] sourceDestMap = Common.getCountryVoicemailFlags(Engine.getInstance().getConfigurationReader().getLoginId());
            ConfigurationReader config = Engine.getInstance().getConfigurationReader();
            String countryCode = config.getCountryCode();
            // Index 1 of the voicemail flags chooses the detailed phone settings screen; otherwise
            // Personalisation opens.
            if (sourceDestMap[1]) {
                config.setOnboardingStep(100);
                Intent intent = new Intent(SplashScreenActivity.this, SettingsPhoneDetailedActivity.class);
                CountryBean countryBean = CountryRepository.getCountryByCode(countryCode);
                CarrierResp carrierResp =
                        Engine.getInstance().getSettingsModel().loadCarrier(config.getLoginId());
                String networkName = getString(R.string.carrier_not_selected_msg);

                // Falls back to the carrier-not-selected string when there is no carrier response
                // or it has no network name.
                if ((carrierResp != null && !TextUtils.isEmpty(carrierResp.getNetwork_name())))
                    networkName = carrierResp.getNetwork_name();
                String addActivationInfo = null;
                LineSettings settings = null;
                if (carrierResp != null) {
                    addActivationInfo = Common.getJsonValue(carrierResp.getUssd_string(), "add_acti_info");
                    settings = PhoneSettingsCache.getInstance().getSettings(Engine.getInstance().getConfigurationReader().getLoginId());
                }
                String verificationCode = null;
                String twitterId = null;
                if (carrierResp != null) {
                    // Prefers the carrier name and falls back to the network name. twitterId
                    // starts from the USSD JSON value and is replaced by the cached settings'
                    // handle when settings exist.
                    verificationCode = !TextUtils.isEmpty(carrierResp.getCarrier_name()) ? carrierResp.getCarrier_name() : carrierResp.getNetwork_name();
                    twitterId = Common.getJsonValue(carrierResp.getUssd_string(), Common.keyCarrierName);
                }
                boolean isLinked = false;
                boolean isForwarded = false;
                boolean isPorted = false;
                boolean isInternational = false;
                boolean isHome = false;
                boolean isActivated = false;
                boolean isVoicemail = false;
                boolean isBlocked = false;
                boolean isUnread = false;
                if (settings != null) {
                    isLinked = settings.isRoamingVoicemail();
                    isForwarded = settings.isRoamingIntl();
                    isPorted = settings.isRoamingHome();
                    isInternational = settings.isVoicemailActive();
                    isHome = settings.isRoamingIntlActive();
                    isActivated = settings.isRoamingHomeActive();
                    isVoicemail = settings.isBundleIntl();
                    isBlocked = settings.isBundleVoicemail();
                    isUnread = settings.isBundleHome();
                    twitterId = settings.getTwitterHandle();

                }

                PhoneNumberItem item = null;
                // A builder exception is only printed, so item stays null and the intent below
                // still starts with a null item extra.
                try {
                    item = new PhoneNumberItem.PhoneNumberItemBuilder().
                            setCountryCode(countryBean.getCountryCode()).
                            setPhoneNumber(config.getLoginIdFormatted()).
                            setCountryName(networkName).
                            setNetworkName(countryBean.getCountryName()).
                            setFlag(Common.getIntValueForKey(countryCode)).
                            setPrimary(true).
                            setVirtual(false).
                            setLabel(addActivationInfo).
                            setLinked(isLinked).
                            setForwarded(isForwarded).
                            setPorted(isPorted).
                            setInternational(isInternational).
                            setHome(isHome).
                            setActivated(isActivated).
                            setBlocked(isBlocked).
                            setVoicemail(isVoicemail).
                            setUnread(isUnread).
                            setVerifyCode(verificationCode).
                            setCarrier(twitterId).
                            build();
                    Common.applyBundlePack(item, null);
                } catch (BuilderInsufficientDataException e) {
                    e.printStackTrace();
                } catch (BuilderInvalidDataException e) {
                    e.printStackTrace();
                }

                intent.putExtra("key_phone_number_item", item);
                intent.putExtra("key_onboarding_flow", true);
                startActivity(intent);
                finish();
            } else {
                startActivity(new Intent(getApplicationContext(), Personalisation.class));
                finish();
            }
        } else if (onboardingState == 101) {
            startActivity(new Intent(getApplicationContext(), Personalisation.class));
            finish();
        } else if (onboardingState == 111) {
            startActivity(new Intent(getApplicationContext(), ActivationStatusActivity.class));
            finish();
        } else if (onboardingState == 110) {
            startActivity(new Intent(getApplicationContext(), InviteCodeActivity.class));
            finish();
        } else if (onboardingState == 119) {
            Intent intent = new Intent(getApplicationContext(), ActivateBuyReachMeFlow.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
}
