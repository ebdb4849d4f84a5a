/*
 * Drives the main settings screen. Its rows open individual settings screens, the carrier support
 * link or the Play Store listing, and the account row hands the move to the engine's UI state
 * machine. setupViews inflates and binds the views and attaches click and long-click listeners. It
 * also starts a background upgrade check that shows or hides the upgrade row, and posts a profile
 * refresh event to the engine. Every onStart requests read storage permission, and every outcome
 * runs showCarrierRow, which fills the carrier row, posts a settings refresh, tracks the screen
 * and sets up the drawer.
 */
package com.welravo.instavoice;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.reachme.activity.ReachMeCallSettingsActivity;

import app.logging.FileLogger;

public class UserSettingsActivity extends BaseActivity
{

    /**
     * Row views are bound in bindViews and get their listeners in setupClickListeners, so binding
     * must come first.
     */
    private RelativeLayout accountLayout = null;
    private RelativeLayout chatLayout = null;
    private RelativeLayout voiceToTextLayout = null;
    private RelativeLayout carrierSupportLayout = null;
    private RelativeLayout missedCallLayout = null;
    private RelativeLayout notificationLayout = null;
    private RelativeLayout voicemailGreetingsLayout = null;
    private LinearLayout profileLayout = null;
    private LinearLayout aboutAppLayout = null;
    private RelativeLayout shareLayout = null;

    private ImageView carrierSupportImage = null;
    private TextView carrierSupportTitle = null;
    private TextView appVersionText = null;
    private RelativeLayout appVersionLayout = null;

    private RelativeLayout upgradeLayout = null;          //upgradenotification
    private Button updateButton = null;
    private View.OnClickListener settingsClickListener = null;
    /**
     * The version long-press toggles app-wide logging. The missed call long-press opens the
     * emulation screen, but only when Engine.emulateMissedCall is set.
     */
    private View.OnLongClickListener logToggleListener, emulateMissedCallListener;
    /**
     * Carrier support URL read from the configuration reader. It is refreshed on each
     * showCarrierRow call and opened by the carrier support row.
     */
    private String carrierUrl = null;

    /**
     * Holds only READ_EXTERNAL_STORAGE, whatever the SDK level. The onStart request and the
     * carrier-logo check in showCarrierRow both use this array.
     */
    String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE

    };
    /**
     * Listener for the onStart storage request. The grant, the denial and the final result each
     * call showCarrierRow, so the carrier row and the drawer are set up on every outcome, not only
     * after a grant.
     */
    private RuntimePermissionHandler.PermissionResultListener permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {
        @Override
        public void handleRationale(RuntimePermissionHandler.RationaleHandler request, Activity activity, int requestCode, String[] permissions) {

            request.launchPermissionRequest(UserSettingsActivity.this,
                    1002, permissions);
        }

        @Override
        public void onPermissionGranted(int requestCode, String[] permissions) {

            // showCarrierRow, which fills the carrier row, posts the settings refresh and
            // sets up the drawer, is reached from this grant callback and from both denial
            // callbacks. When permission is held, it calls loadCarrierLogo a second time.
            loadCarrierLogo();
            loadProfileImage();
            showCarrierRow();
        }

        @Override
        public void handleDenied(RuntimePermissionHandler.RationaleHandler request, Activity activity, int requestCode, String[] permissions, int[] grantResults, RuntimePermissionHandler.DENIED_REASON reason) {

            showCarrierRow();
            // Only a denial with reason USER re-launches the request under the same code 1002. Any
            // other reason leaves the screen as shown without asking again.
            if (reason == RuntimePermissionHandler.DENIED_REASON.USER) {

                request.launchPermissionRequest(UserSettingsActivity.this,
                        1002, permissions);
            }
        }

        @Override
        public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

            showCarrierRow();
            // The dismiss listener is empty, so closing this dialog changes nothing and makes no
            // new request.
            Common.showPermissionDialog(getResources().getString(R.string.starge_and_cntct_nvr_ask), permissions, UserSettingsActivity.this, false, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });

        }
    };

    /**
     * Reads versionName for this app's own package from the package manager. If the lookup throws
     * NameNotFoundException the result is an empty string, so the version text then shows only the
     * debug suffix, if any.
     */
    private String appVersionName()
    {

        PackageInfo pInfo;
        String version;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }

        return version;
    }

    private void setupClickListeners()
    {
        settingsClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                Intent intent = null;
                // Dispatches on the id of the clicked view, and ids with no case do nothing. The
                // local intent is reused by several cases.
                switch (view.getId()) {

                    case R.id.setting_main_update_button:
                        openPlayStore();
                        break;

                    case R.id.setting_main_view_account:

                        // The account row starts no activity itself. It passes the move to the
                        // engine's UI state machine with the codes given.
                        Engine.getInstance().getUiStateMachine().nextState2(
                                UserSettingsActivity.this, 38, true, 6);

                        break;

                    case R.id.setting_main_view_chat:

                        startActivity(new Intent(UserSettingsActivity.this, ChatSettingsActivity.class));

                        break;
                    case R.id.setting_main_view_voice_to_text:

                        startActivity(new Intent(UserSettingsActivity.this, VoiceToTextSettingsActivity.class));

                        break;

                    case R.id.setting_main_view_carrier_support:

                        try {
                            // Checks connectivity first. When offline, a long toast with the
                            // network status text appears at the top, and the handler returns
                            // before any intent is built.
                            if (!Common.isDeviceOnline(UserSettingsActivity.this.getApplicationContext())) {
                                showToast(
                                        Common.getNetworkStatusText(UserSettingsActivity.this.getApplicationContext()),
                                        Gravity.CENTER_HORIZONTAL | Gravity.TOP,
                                        false, Toast.LENGTH_LONG);
                                return;
                            }
                            // carrierUrl is assigned in showCarrierRow, which also hides
                            // this row when the URL is empty.
                            final Uri uri = Uri.parse(carrierUrl);
                            // ACTION_VIEW lets the system choose an app for the carrier link. If
                            // none can handle it, ActivityNotFoundException below shows the
                            // no-browser toast.
                            final Intent linkIntent = new Intent(Intent.ACTION_VIEW);
                            linkIntent.setData(uri);
                            startActivity(linkIntent);
                        } catch (ActivityNotFoundException e) {
                            if (Engine.loggingEnabled) {
                                WelravoApp.getAppCore().info(
                                        "UserSettingsAboutApp Browser activity not found ");
                            }
                            Toast.makeText(getApplicationContext(), R.string.no_browser_found,
                                    Toast.LENGTH_LONG).show();
                        }
                        break;

                    case R.id.setting_main_view_missedcall:
                        intent = new Intent(UserSettingsActivity.this, PhoneListActivity.class);
                        startActivity(intent);
                        break;

                    case R.id.setting_main_view_notification:
                        intent = new Intent(UserSettingsActivity.this, EmailNotificationActivity.class);
                        startActivity(intent);
                        break;


                    case R.id.setting_main_view_share:
                        Intent shareIntent = new Intent(UserSettingsActivity.this,ShareSettingsActivity.class);
                        startActivity(shareIntent);
                        break;


                    case R.id.setting_main_view_voicemail_greetings:
                        intent = new Intent(UserSettingsActivity.this, VoiceMailGreetingsActivity.class);
                        startActivity(intent);
                        break;

                    case R.id.setting_main_view_profile:
                        intent = new Intent(UserSettingsActivity.this, MyProfileActivity.class);
                        // MyProfileActivity is opened with the edit extra set to true.
                        intent.putExtra("edit", true);
                        startActivity(intent);
                        break;


                    case R.id.setting_main_view_about_app:
                        intent = new Intent(UserSettingsActivity.this, UserSettingsAboutApp.class);
                        startActivity(intent);
                        break;

                    case R.id.setting_main_view_voip:
                        Intent reachMeIntent = new Intent(UserSettingsActivity.this,ReachMeCallSettingsActivity.class);
                        startActivity(reachMeIntent);
                        break;

                }
            }

        };



        updateButton.setOnClickListener(settingsClickListener);
        chatLayout.setOnClickListener(settingsClickListener);
        voiceToTextLayout.setOnClickListener(settingsClickListener);
        carrierSupportLayout.setOnClickListener(settingsClickListener);
        accountLayout.setOnClickListener(settingsClickListener);
        missedCallLayout.setOnClickListener(settingsClickListener);
        notificationLayout.setOnClickListener(settingsClickListener);
        voicemailGreetingsLayout.setOnClickListener(settingsClickListener);
        profileLayout.setOnClickListener(settingsClickListener);
        aboutAppLayout.setOnClickListener(settingsClickListener);
        shareLayout.setOnClickListener(settingsClickListener);

        // Flips the static Engine.loggingEnabled and persists the new value through the
        // configuration reader. It then shows a toast with the new state and rewrites the version
        // text with or without the " (d)" suffix. Turning logging on opens the AppLog.txt file
        // log, and turning it off calls FileLogger.backupLog. Returning true consumes the long
        // press. On any throwable it returns false, and the error is logged only if logging is on
        // after the flip.
        logToggleListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    Engine.loggingEnabled = !Engine.loggingEnabled;
                    Engine.getInstance().getConfigurationReader().setLoggingEnabled(Engine.loggingEnabled);
                    showToast(Engine.loggingEnabled ? "Log enabled" : "Log disabled", Gravity.TOP, false, Toast.LENGTH_LONG);
                    appVersionText.setText(appVersionName() + (Engine.loggingEnabled ? " (d)" : ""));
                    if (Engine.loggingEnabled)
                        FileLogger.open("AppLog.txt");
                    else
                        FileLogger.backupLog();
                    return true;
                }
                catch (Throwable e) {
                    if (Engine.loggingEnabled) {
                        WelravoApp.getAppCore().error("onLongClick() : " + e.getMessage());
                    }
                }
                return false;
            }
        };

        // Returns true even when Engine.emulateMissedCall is false, so a long press on the missed
        // call row is always consumed and the row's ordinary click does not also fire.
        emulateMissedCallListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    if(Engine.emulateMissedCall) {
                        Intent intent = new Intent(UserSettingsActivity.this, EmulateMissedCallActivity.class);
                        startActivity(intent);

                    }
                    return true;
                }
                catch (Throwable e) {
                    if (Engine.loggingEnabled) {
                        WelravoApp.getAppCore().error("onLongClick() : " + e.getMessage());
                    }
                }
                return false;
            }
        };


        missedCallLayout.setOnLongClickListener(emulateMissedCallListener);
        // Both the version text and its parent row carry the toggle, so a long press on either one
        // flips logging.
        appVersionText.setOnLongClickListener(logToggleListener);
        appVersionLayout.setOnLongClickListener(logToggleListener);
    }

    private void bindViews()
    {
        LinearLayout settings_main_view = findViewById(R.id.setting_main_view);
        accountLayout = findViewById(R.id.setting_main_view_account);
        chatLayout = findViewById(R.id.setting_main_view_chat);
        voiceToTextLayout = findViewById(R.id.setting_main_view_voice_to_text);
        carrierSupportLayout = findViewById(R.id.setting_main_view_carrier_support);
        carrierSupportImage = findViewById(R.id.carrier_support_image);
        carrierSupportTitle = findViewById(R.id.setting_main_view_carrier_title);
        updateButton = findViewById(R.id.setting_main_update_button);
        upgradeLayout = findViewById(R.id.setting_main_view_upgrade);
        appVersionText = findViewById(R.id.setting_main_appversion_tv);
        // Made long-clickable so the logging toggle attached in setupClickListeners receives long
        // presses. The text already has the " (d)" suffix when logging is on at bind time.
        appVersionText.setLongClickable(true);
        appVersionText.setText(appVersionName() + (Engine.loggingEnabled ? " (d)" : ""));
        appVersionLayout = findViewById(R.id.setting_main_appversion);
        profileLayout = findViewById(R.id.setting_main_view_profile);
        aboutAppLayout = findViewById(R.id.setting_main_view_about_app);
        shareLayout = findViewById(R.id.setting_main_view_share);
        missedCallLayout = findViewById(R.id.setting_main_view_missedcall);
        notificationLayout = findViewById(R.id.setting_main_view_notification);
        voicemailGreetingsLayout = findViewById(R.id.setting_main_view_voicemail_greetings);
        // Long-clickable so the missed call emulation listener can receive long presses.
        missedCallLayout.setLongClickable(true);
        shareLayout.setVisibility(View.VISIBLE);


        TextView setuptxt = findViewById(R.id.setup_txt);

    }

    /**
     * Hides the carrier row when the configured URL is null or empty. Otherwise it shows the row
     * with a title that names the carrier when a name is configured, or a generic support title
     * when it is not. The logo is loaded here only when storage permission is already held.
     */
    private void showCarrierRow()
    {
        carrierUrl = Engine.getInstance().getConfigurationReader().getCarrierUrl();
        if (TextUtils.isEmpty(carrierUrl)) {
            carrierSupportLayout.setVisibility(View.GONE);
        } else {
            carrierSupportLayout.setVisibility(View.VISIBLE);

            String carrierName = Engine.getInstance().getConfigurationReader().getCarrierName();
            if ( !TextUtils.isEmpty(carrierName) ) {
                carrierSupportTitle.setText( getResources().getString(R.string.support_carrier, carrierName) );
            } else {
                carrierSupportTitle.setText( getResources().getString(R.string.settings_carrier_support) );
            }
            if (PermissionUtil.hasPermissions(this,storagePermissions)) {

                loadCarrierLogo();
            }


        }
        // The remaining steps run whether or not the carrier row is shown. They make the
        // voice-to-text row visible, post engine event 1/59 with refreshRequired, track the screen
        // as Settings and set up the drawer with the settings title. Each permission outcome calls
        // this method, so these steps can repeat on every onStart.
        voiceToTextLayout.setVisibility(View.VISIBLE);


        ServiceRequest request = new ServiceRequest();
        request.refreshRequired = true;
        Engine.getInstance().addEngineEvent(1,
                59, request);

        Engine.getInstance().directoryHelper.trackScreen("Settings");
        setupDrawer(this, R.string.menu_settings, -1);

    }


    private void openPlayStore()
    {
        // Tries the market: scheme first, so an installed store app opens the listing. If no
        // activity handles it, it falls back to the web listing for the same package name.
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + appPackageName)));
        }
    }

    @Override
    protected void refreshScreen() {
    }

    @Override
    public void setupViews(Bundle savedInstaceState) {

        setContentView(R.layout.user_settings);

        // bindViews must precede setupClickListeners, which calls setters on the bound fields and
        // would throw a NullPointerException on unbound ones.
        bindViews();

        setupClickListeners();

        // show the upgrade row if a newer version is available
        UpgradeCheckTask maswCheckNewVersionUpgradeTask = new UpgradeCheckTask();
        // execute runs the check on a background thread, and the upgrade row is changed in
        // onPostExecute on the UI thread.
        maswCheckNewVersionUpgradeTask.execute();


        // Posts engine event 1/23 with refreshProfile set, once per setupViews call. This is
        // separate from the settings refresh that showCarrierRow posts.
        ServiceRequest request = new ServiceRequest();

        request.refreshProfile = true;
        Engine.getInstance().addEngineEvent(1,
                23, request);
    }

    /**
     * Decodes the default settings icon only to read its size, then asks
     * Common.loadBitmapWithRetry for the carrier logo at that width and height. On success the
     * image view is resized to the same dimensions and shows the logo. For example, a 48 by 48
     * icon makes the logo view 48 by 48 pixels. An empty path or a null load shows the default
     * carrier support drawable instead.
     */
    public void loadCarrierLogo() {

        String logoPath = Engine.getInstance().getConfigurationReader().getCarrierLogoPath();
        Bitmap bitmap = BitmapFactory.decodeResource( this.getApplicationContext().getResources(),R.drawable.settings_iv_icon );
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();

        // load the carrier logo if a path is set, else fall back to the default carrier support icon
        Bitmap mShareCornerBitmap = null;
        if (!TextUtils.isEmpty(logoPath)) {
            mShareCornerBitmap = Common.loadBitmapWithRetry( logoPath, imgWidth, imgHeight, true );
        }

        if (mShareCornerBitmap != null) {
            // The layout params are cast to LinearLayout.LayoutParams, so carrierSupportImage must
            // sit inside a LinearLayout.
            LinearLayout.LayoutParams linearlayout = (LinearLayout.LayoutParams) carrierSupportImage.getLayoutParams();
            linearlayout.height = imgHeight;
            linearlayout.width = imgWidth;
            carrierSupportImage.setLayoutParams(linearlayout);
            carrierSupportImage.setImageBitmap(mShareCornerBitmap);
        } else {
            carrierSupportImage.setImageResource(R.drawable.settings_carrier_support);
        }
    }

    @Override
    public void onBackPressed() {
        openHome();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    /**
     * Asks the settings store off the main thread whether a newer version exists. Any exception is
     * logged when logging is on and turned into false, so the upgrade row is hidden instead of the
     * task failing.
     */
    class UpgradeCheckTask extends AsyncTask<Void, Boolean, Boolean> {


        @Override
        protected Boolean doInBackground(Void... unusedParams) {


            try {
                return Engine.getInstance().getSettingsStore().checkUpgradeAvailable(WelravoApp.getAppContext());
            }
            catch (Exception e) {
                if(Engine.loggingEnabled){
                    WelravoApp.getAppCore().error("Exception in SuggestedContactsAsapter : : "+e.getMessage());
                }
                e.printStackTrace();
            }

            return false;
        }


        @Override
        protected void onPostExecute(Boolean newUpgrade) {

            // true shows the upgrade row with its update button, and false hides it.
            if(newUpgrade) {
                upgradeLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                upgradeLayout.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Asks through RuntimePermissionHandler on every start, and the listener above decides
        // what follows, including the showCarrierRow call.
        RuntimePermissionHandler.requestPermissions(1002, this, permissionCallback, storagePermissions);
    }
}
