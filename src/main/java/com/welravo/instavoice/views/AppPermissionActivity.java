/*
 * Shows a permission screen with tappable terms and privacy links and a continue button. Tapping
 * continue requests media or storage permissions plus phone permissions through
 * RuntimePermissionHandler, and the results come back in permissionCallback. Once nothing is left
 * denied, onPermissionsGranted either finishes a pending return from the add-account prompt or
 * runs checkLaunchState. checkLaunchState readies the Engine and routes logged-in users through
 * launchNextScreen, and sends logged-out users to login or to the Google account prompt. The
 * static returnedFromSettings flag links that prompt to the next grant, and sdkVersion, set only
 * on the logged-out path, picks the prompt's wording and buttons.
 */
package com.welravo.instavoice.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.LoginActivity;
import com.welravo.instavoice.Personalisation;
import com.welravo.instavoice.R;
import com.welravo.instavoice.analytics.AnalyticsConstant;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.analytics.AnalyticsManager;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.MissedCallSettingsBean;
import com.welravo.instavoice.constants.RequestState;
import com.welravo.instavoice.exception.BuilderInsufficientDataException;
import com.welravo.instavoice.exception.BuilderInvalidDataException;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.settings.SettingsPhoneDetailedActivity;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CountryRepository;
import com.welravo.instavoice.utility.CustomTabsLauncher;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.instavoice.utility.SettingsStore;

import app.logging.FileLogger;

import java.util.ArrayList;

public class AppPermissionActivity extends AppCompatActivity implements View.OnClickListener{
    private AppCompatButton continueButton;
    private AppCompatTextView termsTextView;
    private CustomTabsLauncher webLauncher;
    private FileLogger logger;
    /**
     * Static, so every instance shares it and it outlives a recreated activity while the process
     * lives. It is set when the add-account button is tapped, and cleared by
     * handleReturnFromSettings or by the logged-out branch of checkLaunchState.
     */
    private static boolean returnedFromSettings = false;
    private boolean loggedIn = false;
    /**
     * Null until ensureEngineReady first runs; after that it caches the Engine singleton, so later
     * readiness checks skip the initialisation test.
     */
    private Engine engine;
    /**
     * Stays 0 until the logged-out branch of checkLaunchState stores the device API level. While
     * it is 0, the below-15 branches in handleReturnFromSettings and showGoogleAccountDialog are
     * the ones taken.
     */
    int sdkVersion;
    /**
     * Receives the outcome of the request made in onClick; RuntimePermissionHandler dispatches to
     * it after this activity forwards onRequestPermissionsResult.
     */
    private RuntimePermissionHandler.PermissionResultListener permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {

        @Override
        public void handleRationale(RuntimePermissionHandler.RationaleHandler permissionRequest, Activity ctx, int requestCode, String[] deniedPermissions) {
            // Re-requests the denied permissions at once, without showing any rationale of its
            // own.
            permissionRequest.launchPermissionRequest(ctx, requestCode, deniedPermissions);
        }

        @Override
        public void onPermissionGranted(int requestCode, String[] perms) {
            onPermissionsGranted(true);
        }

        @Override
        public void handleDenied(RuntimePermissionHandler.RationaleHandler permissionRequest, Activity ctx, int requestCode, String[] permissions, int[] grantResults, RuntimePermissionHandler.DENIED_REASON deniedReasonFlag) {
            // Rebuilds the denied list from the raw grant results, so a result that leaves nothing
            // actually denied counts as a full grant and routing goes on.
            ArrayList<String> deniedPermissions = Common.getDeniedPermissions(ctx, permissions, grantResults);
            if(deniedPermissions.size() > 0) {
                String[] permition = deniedPermissions.toArray(new String[0]);
                showPermissionDeniedDialog(permissionRequest,ctx, requestCode, permition);
            }else {
                onPermissionsGranted(true);
            }
        }

        @Override
        public void onPermissionResult(int newRequestCode, String[] permissions, final int[] grantResults) {
                // Same check as handleDenied, but any denial is reported through Common's
                // permission dialog. Its dismiss listener does nothing, so routing waits for a
                // later grant.
                String[] deniedPermissions = Common.getDeniedPermissions(AppPermissionActivity.this, permissions, grantResults).toArray(new String[0]);
                if (deniedPermissions.length > 0) {
                    Log.d("Tag", "calling from apppermissionactivity");
                    Common.showPermissionDialog("", deniedPermissions, AppPermissionActivity.this, false, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                } else {
                    onPermissionsGranted(true);
                }
        }

    };

    /**
     * Does nothing when granted is false. The order matters: record the grant, open the log file,
     * settle a pending settings return, then route only if no settings return was pending.
     */
    private void onPermissionsGranted(boolean granted) {
        if (granted) {
            ConfigurationReader.getInstance().setPermissionsGranted(granted);
            FileLogger.open("AppLog.txt");
            // Read before the next call because handleReturnFromSettings resets the static flag;
            // reading it afterwards would give false, and checkLaunchState would then also run
            // after the login screen was opened.
            boolean pendingReturn = returnedFromSettings;
            handleReturnFromSettings();
            if (!pendingReturn) {
                checkLaunchState();
            }

        }
    }
    private void setupViews(){
        continueButton =findViewById(R.id.btn_permission_continue);
        termsTextView =findViewById(R.id.tv_permission_tc);
        try {
            // The spans below are placed by fixed offsets into this layout text, so they depend on
            // that string's exact length and wording.
            String termsCondition = termsTextView.getText().toString();
            SpannableString SS = new SpannableString(termsCondition);
            int color = ContextCompat.getColor(AppPermissionActivity.this, R.color.clickable);

            // The end offset is exclusive, so characters 35 to 46, twelve in all, become the terms
            // link. If the string is shorter, setSpan throws IndexOutOfBoundsException, which is
            // caught below and leaves the text without links.
            int termsStartPos = 35; int termsEndPos = 47;
            SS.setSpan(new ForegroundColorSpan(color), termsStartPos, termsEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SS.setSpan(new StyleSpan(Typeface.BOLD), termsStartPos, termsEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SS.setSpan(new ClickableLinkSpan(1, termsCondition, "https://app.example/terms"), termsStartPos, termsEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Characters 52 to 65, fourteen in all, form the privacy link under the same rule.
            int privacyStartPos = 52;int privacyEndPos =66;
            SS.setSpan(new ForegroundColorSpan(color), privacyStartPos, privacyEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SS.setSpan(new StyleSpan(Typeface.BOLD), privacyStartPos, privacyEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SS.setSpan(new ClickableLinkSpan(2, termsCondition, "https://app.example/privacy"), privacyStartPos, privacyEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            termsTextView.setText(SS);
            // LinkMovementMethod is what delivers taps to the ClickableLinkSpan objects; without
            // it the spans would only colour and bold the text.
            termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (IndexOutOfBoundsException ou) {ou.printStackTrace();} catch (NullPointerException ne) {ne.printStackTrace();}
        // Set outside the try, so the continue button still works when the spans fail.
        continueButton.setOnClickListener(this);
    }
    /**
     * Opens its URL through webLauncher and sends an analytics click event naming the tapped link.
     */
    class ClickableLinkSpan extends ClickableSpan {
        String url; int linkType;


        public ClickableLinkSpan( int type, String label, String url) {

            linkType = type;

            this.url = url;
        }
        @Override
        public void onClick(View widget) {
            webLauncher.openUrl(url);
            // Type 1 is the terms link; any other value is reported as the privacy policy.
            String eventText = (linkType == 1)?"Terms of use":"Privacy policy";
            AnalyticsEvents.sendItemActionEvent(AppPermissionActivity.class, AnalyticsConstant.ItemActionType.CLICK,eventText);

        }
        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the span neither applies the link colour nor underlines.
            // Colour and weight come from the spans added in setupViews.
            ds.setUnderlineText(false);
        }
    }
    /**
     * Routes a logged-in user by the stored onboarding screen value. 102 opens home, 101 opens
     * Personalisation, and 100 opens either the phone settings detail or Personalisation. Any
     * other value starts nothing and leaves this activity open.
     */
    private void launchNextScreen() {
        int screen = Engine.getInstance().getConfigurationReader().getOnboardingScreen();
        if (screen == 102) {
            openHome();
            return;
        }
        if (screen == 100) {


            // Only the second flag of the returned array decides between the settings detail and
            // Personalisation.
            boolean[] permissions = Common.getCountryVoicemailFlags(Engine.getInstance().getConfigurationReader().getUserId());

            if (permissions[1]) {
                ConfigurationReader reader = Engine.getInstance().getConfigurationReader();
                reader.setOnboardingScreen(100);
                Intent intent = new Intent(AppPermissionActivity.this, SettingsPhoneDetailedActivity.class);
                String countryCode =reader.getCountryCode();
                CountryBean countryBean = CountryRepository.getCountryByCode(countryCode);
                CarrierResp carrierResp = Engine.getInstance().getSettingsModel().loadCarrier(reader.getUserId());
                // Falls back to the not-selected message when there is no carrier record or its
                // network name is empty.
                String carrier = getString(R.string.carrier_not_selected_msg);
                if ( carrierResp!= null && !TextUtils.isEmpty(carrierResp.getNetwork_name()))
                    carrier = carrierResp.getNetwork_name();
                boolean vmHome = false, vmInter = false, vmPort = false,
                        vaHome = false, vaInter = false, vaPort = false;
                String label = null;
                LineSettings lineSettings = null;
                // The label and cached line settings are read only when a carrier record exists;
                // without one, label stays null and all six flags stay false.
                if (carrierResp != null) {
                    label = Common.getJsonValue(carrierResp.getUssd_string(), "add_acti_info");
                    lineSettings = PhoneSettingsCache.getInstance().getSettings(Engine.getInstance().getConfigurationReader().getUserId());
                }
                if (lineSettings != null) {
                    vmHome = lineSettings.isRoamingVoicemail();
                    vmInter = lineSettings.isRoamingIntl();
                    vmPort = lineSettings.isRoamingHome();

                    vaHome = lineSettings.isVoicemailActive();
                    vaInter = lineSettings.isRoamingIntlActive();
                    vaPort = lineSettings.isRoamingHomeActive();

                }
                PhoneNumberItem item = null;
                // If the builder throws, the exception is only printed, and a null item is still
                // put into the intent below.
                try {
                    PhoneNumberItem.PhoneNumberItemBuilder builder = new PhoneNumberItem.PhoneNumberItemBuilder();
                    builder.setCountryCode(countryBean.getCountryCode());
                    builder.setPhoneNumber(reader.getPhoneNumber());
                    builder.setCountryName(carrier);
                    builder.setNetworkName(countryBean.getCountryName());
                    builder.setFlag(Common.getIntValueForKey(countryCode));
                    builder.setPrimary(true);
                    builder.setVirtual(false);
                    builder.setLabel(label);
                    builder.setLinked(vmHome);
                    builder.setForwarded(vmInter);
                    builder.setPorted(vmPort);
                    builder.setInternational(vaHome);
                    builder.setHome(vaInter);
                    builder.setActivated(vaPort);
                    item = builder.build();
                } catch (BuilderInsufficientDataException | BuilderInvalidDataException e) {
                    e.printStackTrace();
                }

                intent.putExtra("key_phone_number_item", item);
                // Marks the settings screen as opened from the onboarding flow.
                intent.putExtra("key_onboarding_flow", true);
                startActivity(intent);
                finish();

            } else {
                startActivity(new Intent(getApplicationContext(), Personalisation.class));
                finish();
            }
        } else if (screen == 101) {
            startActivity(new Intent(getApplicationContext(), Personalisation.class));
            finish();
        }
    }
    /**
     * Only the first call tests initialisation; once engine is set, later calls return true
     * without checking again. On the first successful check of a first launch with no logged-in
     * user, the install is tracked and the first-launch flag is cleared, so tracking happens once.
     */
    private boolean ensureEngineReady() {
        if ( engine == null ) {
            engine = Engine.getInstance();
            long start = System.currentTimeMillis();
            if ( Engine.DEBUG) logger.info("init() : time taken in initialization of engine : "+(System.currentTimeMillis()-start));
            if (engine.isInitialized()) {
                if (Engine.DEBUG ) logger.info("init() : engine initialized successfully");
                if ( engine.getConfigurationReader().isFirstLaunch() && engine.isLoggedIn() == false) {
                    Common.trackAppInstalled(getApplication());

                    engine.getConfigurationReader().setFirstLaunch(false);
                }
                return true;
            }else {
                if ( Engine.DEBUG ) logger.error("init() : engine initialization fail initialization response code is : -100");
                return false;
            }
        }
        return true;
    }

    /**
     * Sends settings request 121 for the current user, then reads whatever missed-call settings
     * the model holds. checkLaunchState ignores the returned value, so only the request it sends
     * has an effect there.
     */
    private boolean isMissedCallEnabled() {
            ServiceRequest req = new ServiceRequest();
            req.contactId =  Engine.getInstance().getConfigurationReader().getUserId();
            Engine.getInstance().getSettingsModel().sendRequest(121, req, false);
        MissedCallSettingsBean missedCallSettingsBean = Engine.getInstance().getSettingsModel().getMissedCallSettings();
        if (missedCallSettingsBean != null && missedCallSettingsBean.isEnabled()) {
            return true;
        }
        return false;
    }
    private void checkLaunchState(){
        // Finishes the activity when the engine is not initialised, so none of the routing below
        // runs against an unready engine.
        if (!ensureEngineReady()) {
            if ( Engine.DEBUG ) logger.error("onCreate() : init failed.");
            finish();
            return;
        } else {
            if ( Engine.DEBUG ) logger.debug("onCreate() : setting screen resolution.");

            // Needs engine to be set, which a true result from ensureEngineReady ensures.
            updateScreenResolution();
        }
        if (engine == null) {
            if (Engine.DEBUG ) logger.error("onCreate() : engine object is null");
            return;
        }


        String country = engine.getConfigurationReader().getCountry();
        // Posts an engine event only when a country is stored but not yet marked as synced.
        if (!TextUtils.isEmpty(country) && !engine.getConfigurationReader().isCountrySynced()) {
            Engine.getInstance().addEngineEvent(1, 154, null);
        }
        loggedIn = engine.isLoggedIn();
        // For a logged-in user, the registration model is connected to this activity and started
        // before the next screen is chosen.
        if (loggedIn){
            engine.getRegistrationModel().connect(this);
            engine.getRegistrationModel().start();
        }

        // The country list result is used only for the debug log.
        ServerResult result = engine.getCountries(0);
        if ( result != null && Engine.DEBUG ) logger.debug("onCreate() : server response is : "+result.responseCode);
        isMissedCallEnabled();
        if (loggedIn) {
            if ( Engine.DEBUG ) logger.debug("launchActivity() : user is already loggedIn.");
            launchNextScreen();
        } else {
            sdkVersion = Build.VERSION.SDK_INT;
            getApplicationContext().getSharedPreferences(
                    ConfigurationReader.PREFS_NAME, MODE_PRIVATE);
            // A Google account on the device sends the user straight to login. Otherwise the flag
            // is cleared, so an older settings return cannot reroute, and the account prompt is
            // shown.
            if (SettingsStore.hasGoogleAccount(getApplicationContext()) && !loggedIn) {
                if ( Engine.DEBUG ) logger.debug("launchActivity() : user is not loggedIn");
                openLogin();
            } else {
                returnedFromSettings = false;
                showGoogleAccountDialog();
            }
        }

    }
    private void openLogin(){
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.putExtra("MODE_OF_USE", RequestState.typeTwo);
        startActivity(intent);
        finish();
    }
    private void openHome(){
        Intent intent = new Intent(AppPermissionActivity.this, HomeActivity.class);
        intent.putExtra("selectedTab", 0);
        startActivity(intent);
        finish();
    }

    /**
     * Acts only after the add-account button was tapped. When sdkVersion is 15 or more, login
     * opens whether or not an account now exists. Below 15, login needs an account, and without
     * one the prompt is shown again. The flag is cleared after routing either way.
     */
    private void handleReturnFromSettings() {
        if (returnedFromSettings) {
            boolean hasAccount = SettingsStore.hasGoogleAccount(
                    getApplicationContext());
            if (sdkVersion < 15) {

                if (hasAccount) {
                    openLogin();
                } else {
                    showGoogleAccountDialog();
                }
            } else {
                openLogin();
            }
            returnedFromSettings = false;
        }
    }

    /**
     * Copies the display's pixel width and height into two fields of the configuration reader;
     * engine must already be set when this runs.
     */
    public void updateScreenResolution() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        engine.getConfigurationReader().retryCount = metrics.widthPixels;
        engine.getConfigurationReader().syncStatus = metrics.heightPixels;
    }

    @Override
    public void onClick(View view) {

        if (view.getId()==R.id.btn_permission_continue) {
            String[] permissionArray;
            // API 33 and above ask for the media read permissions, and older levels for the
            // storage permissions. Both add the phone permissions, all under request code 1002.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionArray = Common.concatArrays(new String[][]{PermissionUtil.readMediaPermissions, PermissionUtil.phonePermissions});
            }else {
                permissionArray = Common.concatArrays(new String[][]{PermissionUtil.storagePermissions, PermissionUtil.phonePermissions});
            }
            RuntimePermissionHandler.requestPermissions(1002, this, permissionCallback, permissionArray);
            AnalyticsEvents.sendItemActionEvent(AppPermissionActivity.class, AnalyticsConstant.ItemActionType.CLICK, "Continue");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_permission);
        Common.setStatusBarColor(this, ContextCompat.getColor(this, R.color.PrimaryColor));
        webLauncher = new CustomTabsLauncher(this, ContextCompat.getColor(this, R.color.PrimaryColor));
        logger = new FileLogger();
        // Runs after setContentView because it looks up views in the inflated layout. webLauncher
        // is created earlier, so it exists before any link can be tapped.
        setupViews();
        AnalyticsManager.getInstance().getEventTracker().start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the custom tabs service binding held by the launcher.
        if ( webLauncher != null ) webLauncher.unbindCustomTabsService();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to the handler, which calls back into permissionCallback.
        RuntimePermissionHandler.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    public void showGoogleAccountDialog() {
        AlertDialog.Builder alertDialogBuilder;
        // The custom dialog style is applied only above API 22.
        if (Build.VERSION.SDK_INT > 22) {
            alertDialogBuilder = new AlertDialog.Builder(
                    this,
                    R.style.MyAlertDialogStyle);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this);
        }
        alertDialogBuilder.setTitle(R.string.add_google_acc_title);

        // With sdkVersion at 15 or more, the message says the account is optional and a Not now
        // button leads to login. Below that, only the create button is offered.
        if (sdkVersion >= 15) {
            alertDialogBuilder
                    .setMessage(R.string.google_acc_check_not_mandatory);
        } else {
            alertDialogBuilder.setMessage(R.string.google_acc_check_mandatory);
        }

        alertDialogBuilder.setPositiveButton(R.string.create_acc,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Set before launching, so the next grant in onPermissionsGranted goes
                        // through handleReturnFromSettings. It stays set even when no add-account
                        // intent is built.
                        returnedFromSettings = true;
                        Intent addAcctIntent = SettingsStore
                                .buildAddAccountIntent(sdkVersion);
                        if (addAcctIntent != null) {
                            getApplicationContext().startActivity(
                                    addAcctIntent);
                        }
                    }
                });

        if (sdkVersion >= 15) {
            alertDialogBuilder.setNegativeButton(R.string.not_now,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (Engine.DEBUG) {
                                logger.debug("launchActivity() : user is not loggedIn");

                            }
                            openLogin();
                        }
                    });
        }

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Consumes every key, not only back. Back dismisses the dialog, opens login when
        // sdkVersion is 15 or more, and finishes this activity.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.dismiss();
                    if (sdkVersion >= 15) {
                        openLogin();
                    }
                    finish();
                }
                return true;
            }
        });

    }

    /**
     * Offers to exit, or to request the same denied permissions again with the original request
     * code, which sends the outcome back into permissionCallback.
     */
    private void showPermissionDeniedDialog(RuntimePermissionHandler.RationaleHandler permissionRequest, final Activity ctx, final int requestCode, final String[] deniedPermissions) {

        AlertDialog.Builder builder;
        if(android.os.Build.VERSION.SDK_INT > 22) {
            builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(R.string.permission_denied_dialog_title);
        builder.setMessage(R.string.permi_dia_msg);
        builder.setPositiveButton(R.string.exit_app, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                finish();
            }
        });

        builder.setNegativeButton(R.string.allow_access, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (Engine.DEBUG) logger.debug("showAllowOrExitDialog() : Allow Permission");
                permissionRequest.launchPermissionRequest(ctx, requestCode, deniedPermissions);
            }
        });

        AlertDialog infoDialog = builder.create();
        infoDialog.show();
    }
}
