/*
 * Runs the onboarding permission step. It shows one storage permission card and a terms and
 * privacy line with tappable spans, and each tap of proceed records privacy consent and walks a
 * chain of runtime requests. requestPhonePermission and checkStoragePermission ask with request
 * codes 1000 and 1001, and onRequestPermissionsResult feeds the answers back into the
 * phonePermitted and storagePermitted flags. Once both flags are set, continueIfPermitted calls
 * initAfterPermission, which opens the file log and then either finishes a pending Google account
 * setup or calls checkLoginAndRoute. That routine starts the engine and sends the user to home,
 * phone settings, personalisation, login or the Google account dialog.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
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
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.analytics.AnalyticsConstant;
import com.welravo.instavoice.analytics.AnalyticsEvents;
import com.welravo.instavoice.appcore.CarrierPrefs;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.beans.CountryBean;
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
import com.welravo.instavoice.utility.SettingsStore;
import com.welravo.instavoice.views.AppPermissionActivity;

import app.logging.FileLogger;

import java.util.ArrayList;

public class AppPermissionNewActivity extends AppCompatActivity {

    /**
     * Static, so a request to create a Google account lasts into the next instance of this
     * activity. It is set when the dialog's create button is tapped and consumed by
     * checkAccountSetupResult.
     */
    private static boolean accountSetupPending;
    private String tag = AppPermissionNewActivity.class.getSimpleName();
    private RecyclerView permissionList;
    private ArrayList<PermissionItem> permissionItems;
    private Engine engine;
    private boolean loggedIn = false;
    /**
     * Set from permission checks and permission results; continueIfPermitted moves on only when
     * both flags are true.
     */
    private boolean storagePermitted = false;
    private boolean phonePermitted = false;
    private AppCompatTextView termsTextView = null;
    private CustomTabsLauncher linkHandler = null;
    /**
     * Assigned only in checkLoginAndRoute, so it holds 0 until that method has run. The dialog and
     * the account setup check compare it against 15.
     */
    int sdkVersion;

    /**
     * Handles the return from the add-account screen. When the flag is set, a missing account with
     * sdkVersion below 15 reopens the mandatory dialog, and any other case goes to login. The flag
     * is cleared either way, so each pending setup is handled once.
     */
    private void checkAccountSetupResult() {
        if (accountSetupPending) {
            boolean hasAccount = SettingsStore.hasGoogleAccount(getApplicationContext());
            if (sdkVersion < 15 && !hasAccount) {
                if (!hasAccount) {
                    showGoogleAccountDialog();
                }
            } else {
                openLoginScreen();
            }
            accountSetupPending = false;
        }
    }

    /**
     * Builds the single card the adapter shows. getItemCount returns 1, so only index 0 of this
     * list is ever bound.
     */
    private void addPermissionItems(){
        permissionItems = new ArrayList<>(1);
        PermissionItem item = new PermissionItem();
        item.iconRes = R.drawable.ic_folder;
        item.title = "Allow Media";
        item.description = "Allows you to download and store voicemails and missed calls data.";
        item.imageRes = R.drawable.ic_storage_perm;
        permissionItems.add(0,item);
    }

    /**
     * Lays the cards out horizontally with reverse layout. The scrollToPosition calls here and in
     * the request methods choose which card is brought into view.
     */
    private void setupPermissionList(){
        permissionList = findViewById(R.id.permission);
        permissionList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, true);
        permissionList.setLayoutManager(manager);
        PermissionAdapter adapter = new PermissionAdapter();
        permissionList.setAdapter(adapter);
        permissionList.scrollToPosition(1);
    }

    /**
     * Binds the proceed button, then turns two fixed character ranges of the layout's terms text
     * into bold, coloured, clickable links. Characters 37 to 48 open the terms page and characters
     * 54 to 67 open the privacy page.
     */
    private void setupTermsText() {
        findViewById(R.id.proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProceedClicked();
            }
        });

        termsTextView = findViewById(R.id.tv_permission_tc);
        // The offsets assume the layout string is long enough. A shorter text makes setSpan throw
        // IndexOutOfBoundsException, which is caught, so the text stays plain and the screen still
        // loads.
        try {
            String termsStr = termsTextView.getText().toString();
            Spannable spanStr = new SpannableString(termsStr);
            int clickableColor = ContextCompat.getColor(this, R.color.clickable);
            spanStr.setSpan(new ForegroundColorSpan(clickableColor), 37, 49, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new StyleSpan(Typeface.BOLD), 37, 49, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new AppPermissionNewActivity.LinkSpan(1, termsStr, "https://messaging.example/terms"), 37, 49, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(clickableColor), 54, 68, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new StyleSpan(Typeface.BOLD), 54, 68, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new AppPermissionNewActivity.LinkSpan(2, termsStr, "https://messaging.example/privacy"), 54, 68, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            termsTextView.setText(spanStr);
            // Without LinkMovementMethod, taps on the text would never reach the LinkSpan onClick
            // handlers.
            termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (IndexOutOfBoundsException indexobe) {
            indexobe.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Opens its URL in a custom tab and sends a click analytics event. Type 1 is reported as terms
     * of use and any other type as privacy policy. The text argument is not stored.
     */
    class LinkSpan extends ClickableSpan {
        String linkUrl;
        int linkType;

        public LinkSpan(int type, String text, String linkUrl) {
            linkType = type;
            this.linkUrl = linkUrl;
        }

        @Override
        public void onClick(View widget) {
            linkHandler.openUrl(linkUrl);
            AnalyticsConstant.ItemActionType actionType = AnalyticsConstant.ItemActionType.CLICK;
            String item = linkType == 1 ? "Terms of use" : "Privacy policy";
            AnalyticsEvents.sendItemActionEvent(AppPermissionActivity.class, actionType, item);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Drops the default underline, so the links are marked only by the colour and bold
            // spans.
            ds.setUnderlineText(false);
        }
    }

    /**
     * Up to Android 10 it checks the phone permission set, and above that the phone number set.
     * Both requests use code 1000, so onRequestPermissionsResult treats them alike. When the
     * permission is already held, it sets the phone flag and goes straight to the storage check.
     */
    private void requestPhonePermission(){  // requesting phone permission
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (!PermissionUtil.hasPermissions(this,PermissionUtil.phonePermissions)) {
                permissionList.scrollToPosition(1);
                ActivityCompat.requestPermissions(this,
                        PermissionUtil.phonePermissions, 1000);
            } else {
                // When both permissions are already held, no dialog opens and nothing here calls
                // continueIfPermitted. The next proceed tap reaches it through the last branch of
                // onProceedClicked.
                phonePermitted = true;
                if(!storagePermitted){
                    checkStoragePermission();
                }
            }
        } else {
            if (!PermissionUtil.hasPermissions(this,PermissionUtil.phoneNumberPermissions)) {
                permissionList.scrollToPosition(1);
                ActivityCompat.requestPermissions(this,
                        PermissionUtil.phoneNumberPermissions, 1000);
            } else {
                phonePermitted = true;
                if(!storagePermitted){
                    checkStoragePermission();
                }
            }
        }
    }

    /**
     * Android 13 and later use the media read permissions; earlier versions use the storage
     * permissions. Either request uses code 1001. If the permissions are already held, only the
     * flag is set and the caller decides what follows.
     */
    private void checkStoragePermission(){ // requesting storage permission
        Log.d(tag, "onCreate() : checkForStoragePermission checking permission-----");
        boolean isPermited;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            isPermited = PermissionUtil.hasPermissions(this, PermissionUtil.readMediaPermissions);
        }
        else {
            isPermited = PermissionUtil.hasPermissions(this, PermissionUtil.storagePermissions);
        }

        Log.d(tag, "onCreate() : isPermited-----"+isPermited);
        if (!isPermited) {
            permissionList.scrollToPosition(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Log.d(tag, "onCreate() : requesting permission-----");
                ActivityCompat.requestPermissions(this,
                        PermissionUtil.readMediaPermissions,
                        1001);
                Log.d(tag, "onCreate() : requesting permission-----11");
            }
            else {
                ActivityCompat.requestPermissions(this,
                        PermissionUtil.storagePermissions,
                        1001);
            }
        } else {
            storagePermitted = true;
        }
        Log.d(tag, "onCreate() : isStoragePerm-----"+storagePermitted);
    }

    /**
     * Routes a logged-in user by the stored voicemail screen status. Status 102 goes home and 101
     * goes to personalisation. Status 100 goes to the detailed phone settings screen in onboarding
     * mode when the second voicemail flag for the login id is set, and to personalisation
     * otherwise. Any other status starts nothing and leaves this screen open.
     */
    private void launchNextScreen() {
        int screenStatus = Engine.getInstance().getConfigurationReader().getVoicemailScreenStatus();
        if(screenStatus == 102){
            openHomeScreen();
        }else if(screenStatus == 100) {
            // Common returns the flags per login id; only index 1 decides the branch.
            boolean vmForModeTwoUser[] = Common.getCountryVoicemailFlags(Engine.getInstance().getConfigurationReader().getLoginId());
            if(vmForModeTwoUser[1])
            {
                ConfigurationReader configurationReader = Engine.getInstance().getConfigurationReader();
                configurationReader.setVoicemailScreenStatus(100);
                Intent intent=new Intent(this, SettingsPhoneDetailedActivity.class);

                String countryCode = configurationReader.getSelectedCountry();
                CountryBean selectedCountry = CountryRepository.getCountryByCode(countryCode);
                CarrierResp carrier = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(configurationReader.getLoginId());
                // Falls back to the not-selected message when there is no carrier or its network
                // name is empty.
                String networkName = getString(R.string.carrier_not_selected_msg);
                if(carrier != null && !TextUtils.isEmpty(carrier.getNetwork_name())){
                    networkName = carrier.getNetwork_name();
                }
                String label = null;
                LineSettings lineSettings = null;

                // The label and the cached line settings are read only when a carrier is known.
                // Without them, every flag below stays false and the label stays null.
                if (carrier != null) {
                    label = Common.getJsonValue(carrier.getUssd_string(),"add_acti_info");
                    lineSettings = PhoneSettingsCache.getInstance().getSettings(Engine.getInstance().getConfigurationReader().getLoginId());
                }
                boolean isLinked = false;
                boolean isForwarded = false;
                boolean isPorted = false;
                boolean isInternational = false;
                boolean isHome = false;
                boolean isActivated = false;
                if (lineSettings != null) {
                    isLinked = lineSettings.isRoamingVoicemail();
                    isForwarded = lineSettings.isRoamingIntl();
                    isPorted = lineSettings.isRoamingHome();
                    isInternational = lineSettings.isVoicemailActive();
                    isHome = lineSettings.isRoamingIntlActive();
                    isActivated = lineSettings.isRoamingHomeActive();
                }
                PhoneNumberItem phoneItem = null;
                // If the builder rejects the data, the exception is printed and a null item is
                // still put into the extras.
                try {
                    PhoneNumberItem.PhoneNumberItemBuilder builder = new PhoneNumberItem.PhoneNumberItemBuilder();
                    builder.setCountryCode(selectedCountry.getCountryCode());
                    builder.setPhoneNumber(configurationReader.getLoginIdFormatted());
                    builder.setNetworkName(networkName);
                    builder.setCountryName(selectedCountry.getCountryName());
                    builder.setFlag(Common.getIntValueForKey(countryCode));
                    builder.setPrimary(true);
                    builder.setVirtual(false);
                    builder.setLabel(label);
                    builder.setLinked(isLinked);
                    builder.setForwarded(isForwarded);
                    builder.setPorted(isPorted);
                    builder.setInternational(isInternational);
                    builder.setHome(isHome);
                    builder.setActivated(isActivated);
                    phoneItem = builder.build();
                } catch (BuilderInsufficientDataException | BuilderInvalidDataException e) {
                    e.printStackTrace();
                }
                intent.putExtra("key_phone_number_item", phoneItem);
                intent.putExtra("key_onboarding_flow", true);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so back from settings does
                // not return to the permission step.
                finish();
            }
            else
            {
                Intent intent = new Intent(getApplicationContext(),
                        Personalisation.class);
                startActivity(intent);
                finish();
            }
        }else if(screenStatus == 101) {
            startActivity(new Intent(getApplicationContext(), Personalisation.class));
            finish();
        }
    }
    /**
     * Only the first call does any work. It takes the engine singleton and, if the engine is
     * initialised, reports a pending app install once for a user who is not logged in, then clears
     * that flag. The engine field stays assigned even when initialisation failed, so a later call
     * returns true without checking again.
     */
    private boolean initEngine() {
        if (engine == null) {
            engine = Engine.getInstance();
            long startTime = System.currentTimeMillis();
            if (Engine.loggingEnabled)
                Log.d(tag, "init() : time taken in initialization of engine : "
                        + (System.currentTimeMillis() - startTime));
            if (engine.isInitialized()) {
                if (Engine.loggingEnabled)
                    Log.d(tag, "init() : engine initialized successfully");
                if ((engine.getConfigurationReader().isAppInstallPending())
                        && (!engine.isLoggedIn())) {
                    Common.trackAppInstalled(getApplication());
                    engine.getConfigurationReader().setAppInstallPending(false);
                }
                return true;
            }
            if (Engine.loggingEnabled)
                Log.d(tag,
                        "init() : engine initialization fail initialization response code is : -100");
            return false;
        }
        return true;
    }

    /**
     * Reached from initAfterPermission once permissions are granted. A failed engine start
     * finishes the activity. Otherwise it stores the screen size, queues an engine event for an
     * unsynced account token, connects and starts the registration model for a logged-in user, and
     * requests countries before routing.
     */
    private void checkLoginAndRoute(){

        if (!initEngine()) {
            if (Engine.loggingEnabled)
                Log.d(tag, "onCreate() : init failed.");
            finish();
            return;
        } else {
            if (Engine.loggingEnabled)
                Log.d(tag, "onCreate() : setting screen resolution.");
            setScreenResolution();
        }
        if (engine == null) {
            if (Engine.loggingEnabled)
                Log.d(tag, "onCreate() : engine object is null");
            return;
        }

        if (!TextUtils.isEmpty(engine.getConfigurationReader().getAccountToken()) && !engine.getConfigurationReader().isAccountTokenSynced()) {
            Engine.getInstance().addEngineEvent(1, 154, null);
        }

        loggedIn = engine.isLoggedIn();
        if (loggedIn) {
            engine.getRegistrationModel().connect(this);
            engine.getRegistrationModel().start();
        }

        ServerResult countryResult = engine.getCountries(0);
        if (countryResult != null) {
            if (Engine.loggingEnabled)
                Log.d(tag, "onCreate() : server response is : "
                        + countryResult.responseCode);
        }

        // Logged-in users skip the account dialog and go through launchNextScreen.
        if (loggedIn) {
            if (Engine.loggingEnabled)
                Log.d(tag, "launchActivity() : user is already loggedIn.");
            this.launchNextScreen();
            return;
        }

        sdkVersion = Build.VERSION.SDK_INT;
        this.getApplicationContext().
                getSharedPreferences(ConfigurationReader.dbName, MODE_PRIVATE);

        // With no Google account on the device, the dialog is shown and the pending flag is
        // cleared until its create button sets it again. With an account, the login screen opens.
        if (!SettingsStore.hasGoogleAccount(getApplicationContext())  || loggedIn) {
            accountSetupPending = false;
            showGoogleAccountDialog();
        } else {
            if (Engine.loggingEnabled)
                Log.d(tag, "launchActivity() : user is not loggedIn");
            openLoginScreen();
        }
    }

    /**
     * Starts login in mode typeTwo and finishes this screen, so back from login does not return
     * here.
     */
    private void openLoginScreen(){
        Intent i = new Intent(getApplicationContext(),
                LoginActivity.class);
        i.putExtra("MODE_OF_USE", RequestState.typeTwo);
        startActivity(i);
        finish();
    }

    private void openHomeScreen(){
        Intent i = new Intent(this,
                HomeActivity.class);
        i.putExtra("selectedTab", 0);
        startActivity(i);
        finish();
    }

    /**
     * Moves on only when both flags are set. If storage is still missing and the system says a
     * rationale should be shown, storage is requested again with code 1001. Otherwise nothing
     * happens and the user stays on this screen.
     */
    private void continueIfPermitted(){
        Log.d(tag, "onCreate() : requestCode-----"+phonePermitted+"isStoragePerm---"+storagePermitted);
        String[] storagePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? PermissionUtil.readMediaPermissions : PermissionUtil.storagePermissions;
        if (phonePermitted && storagePermitted) {
            initAfterPermission(true);
        }else if (!storagePermitted && PermissionUtil.shouldShowRationale(this, storagePermissions)) {
            ActivityCompat.requestPermissions(this,
                    storagePermissions, 1001);
        }
    }

    /**
     * Consent is recorded on every tap, before any permission answer. Each of the three
     * missing-permission branches starts with requestPhonePermission, which goes on to the storage
     * check once the phone permission is held. Only when both flags are already set does the tap
     * go to continueIfPermitted.
     */
    public void onProceedClicked() {
        Log.e(tag, "clickProceed : ");
        // Proceeding under the terms and privacy text is the consent the splash screen checks.
        ConfigurationReader.getInstance().setPrivacyAccepted(true);

        if (!phonePermitted && !storagePermitted) {
            requestPhonePermission();
        }else if(!phonePermitted){
            requestPhonePermission();
        }else if(!storagePermitted){
            requestPhonePermission();
        } else {
            if (phonePermitted && storagePermitted) {
                continueIfPermitted();
            }
        }
    }

    /**
     * Binds PermissionItem fields to the card layout. Its count is fixed at 1, matching the list
     * built in addPermissionItems.
     */
    private class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> {
        public class PermissionViewHolder extends RecyclerView.ViewHolder {
            private AppCompatImageView iconView, imageView;
            private AppCompatTextView titleView, descriptionView;

            public PermissionViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.perm_icon);
                titleView = itemView.findViewById(R.id.title_txt);
                descriptionView = itemView.findViewById(R.id.desc_txt);
                imageView = itemView.findViewById(R.id.permission_img);
            }
        }

        @Override
        public void onBindViewHolder(PermissionViewHolder holder, int position) {
            holder.iconView.setBackgroundResource(permissionItems.get(position).iconRes);
            holder.imageView.setBackgroundResource(permissionItems.get(position).imageRes);
            holder.titleView.setText(permissionItems.get(position).title);
            holder.descriptionView.setText(permissionItems.get(position).description);
        }

        @Override
        public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the application context from WelravoApp rather than the parent's
            // context.
            Context context = WelravoApp.getAppContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.app_permission_row, parent, false);
            PermissionViewHolder viewHolder = new PermissionViewHolder(itemView);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The carrier theme is applied before super.onCreate and setContentView so the inflated
        // views use it.
        Common.applyThemeByColor(this, CarrierPrefs.getCarrierThemeColor(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_permission_new);

        linkHandler = new CustomTabsLauncher(this, ContextCompat.getColor(this, R.color.PrimaryColor));

        // Writes enabled=true to the VmFlag preferences with commit, which writes synchronously
        // before the screen is built.
        SharedPreferences sPrefs = getApplicationContext().getSharedPreferences("VmFlag", MODE_PRIVATE);
        SharedPreferences.Editor editor = sPrefs.edit();
        editor.putBoolean("enabled", true);
        editor.commit();

        // Sets up the terms text and proceed button first, then the item list that the adapter
        // from setupPermissionList reads when binding.
        setupTermsText();
        addPermissionItems();
        setupPermissionList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the custom tabs service bound by the launcher created in onCreate.
        if (linkHandler != null) {
            linkHandler.unbindCustomTabsService();
        }
    }

    /**
     * Code 1000 is the phone request and 1001 the storage request; only the first result entry is
     * read. A phone answer leads to the storage check if storage is not yet granted, and to
     * continueIfPermitted otherwise. A storage answer always goes to continueIfPermitted. Other
     * codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(tag, "onCreate() : requestCode-----"+requestCode);
        Log.d(tag, "onCreate() : requestCode-----grantResults--"+grantResults);
        switch (requestCode) {
            case 1000:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    phonePermitted = true;
                } else {
                    phonePermitted = false;
                }
                Log.d(tag, "onCreate() : requestCode-----"+phonePermitted);
                Log.d(tag, "onCreate() : requestCode-----"+storagePermitted);
                if (!storagePermitted) {
                    checkStoragePermission();
                }else {
                    continueIfPermitted();
                }
                break;
            case 1001:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storagePermitted = true;
                } else {
                    storagePermitted = false;
                }
                Log.d(tag, "onCreate() : requestCode-----"+storagePermitted);
                continueIfPermitted();
                break;
        }
    }

    /**
     * Stores the default display's pixel width and height on the engine's configuration reader. It
     * needs engine to be set, which checkLoginAndRoute ensures before calling it.
     */
    public void setScreenResolution() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        engine.getConfigurationReader().screenWidth = outMetrics.widthPixels;
        engine.getConfigurationReader().screenHeight = outMetrics.heightPixels;
    }

    /**
     * Below sdkVersion 15 the message says an account is mandatory and no not-now button is
     * offered. From 15 on, the user can skip to login.
     */
    public void showGoogleAccountDialog() {
        AlertDialog.Builder builder;
        // The custom dialog style is used only above Android 5.1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(R.string.add_google_acc_title);
        if (sdkVersion < 15 ) {
            builder.setMessage(R.string.google_acc_check_mandatory);
        }else {
            builder.setMessage(R.string.google_acc_check_not_mandatory);
        }
        builder.setPositiveButton(R.string.create_acc,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // The flag is set before the add-account screen opens, so
                        // checkAccountSetupResult can act on it later. It stays set even when no
                        // intent is built.
                        accountSetupPending = true;

                        Intent addAccountIntent = SettingsStore.buildAddAccountIntent(sdkVersion);
                        if (addAccountIntent != null) {
                            getApplicationContext().startActivity(addAccountIntent);
                        }
                    }
                });

        if (sdkVersion >= 15) {
            builder.setNegativeButton(R.string.not_now,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            if (Engine.loggingEnabled)
                                Log.d(tag,
                                        "launchActivity() : user is not loggedIn");
                            openLoginScreen();
                        }
                    });
        }

        AlertDialog alert = builder.create();
        alert.show();
        // The key listener returns true for every key, so no key reaches the dialog's own
        // handling. Back dismisses the dialog, opens login when skipping is allowed, and always
        // finishes this activity.
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    if (sdkVersion >= 15) {
                        openLoginScreen();
                    }
                    finish();
                }
                return true;
            }
        });
    }

    /**
     * Called with true only from continueIfPermitted. It records the grant and opens the log file,
     * then saves the pending flag before checkAccountSetupResult clears it. When setup was
     * pending, that method has already routed the user, so checkLoginAndRoute runs only when no
     * setup was pending.
     */
    private void initAfterPermission(boolean isGranted) {
        if (isGranted) {
            ConfigurationReader.getInstance().setPermissionGranted(isGranted);

            String LOG_FILE_NAME = "WelravoLog.txt";
            FileLogger.open(LOG_FILE_NAME);
            boolean setupWasPending = accountSetupPending;
            checkAccountSetupResult();
            if (!setupWasPending) {
                checkLoginAndRoute();
            }
        }
    }

    /**
     * Holds one card's icon resource, title, description and image resource.
     */
    class PermissionItem{
        public int iconRes;
        public String title;
        public String description;
        public int imageRes;
    }
}
