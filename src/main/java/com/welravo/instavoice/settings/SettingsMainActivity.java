/*
 * Shows the app's settings screen as a RecyclerView list of phone-number items, a credits item and
 * fixed entries, and handles the screens, menus and engine events started from it. setupViews
 * creates the list and its adapter and binds the views. On the first resume, refreshScreen calls
 * closeDrawer, which reads stored user settings and either reloads the list or shows loading and
 * asks the server for fresh settings. Every reload goes through loadSettingsList, which clears the
 * list and starts a LoadSettingsTask. The task rebuilds the items in the background under the
 * activity's lock, then shows them and may request carrier lists for countries that have none
 * cached. Engine events 59, 144 and 138 trigger further reloads, and event 17 clears the stored
 * account state and opens LoginActivity.
 */
package com.welravo.instavoice.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gturedi.views.StatefulLayout;
import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.ChangePrimaryActivity;
import com.welravo.instavoice.DebuggingActivity;
import com.welravo.instavoice.EmailNotificationActivity;
import com.welravo.instavoice.InviteCodeActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.LoginActivity;
import com.welravo.instavoice.PurchaseStoreActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.VoiceMailGreetingsActivity;
import com.welravo.instavoice.adapter.CustomVoiceLinearLayoutManager;
import com.welravo.instavoice.analytics.AnalyticsManager;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.constants.RequestState;
import com.welravo.instavoice.exception.BuilderInsufficientDataException;
import com.welravo.instavoice.exception.BuilderInvalidDataException;
import com.welravo.instavoice.respbeans.FetchUserSettingResponse;
import com.welravo.instavoice.respbeans.ListCarrierResp;
import com.welravo.instavoice.settings.adapter.SettingsAdapter;
import com.welravo.instavoice.settings.carrier.UserSettingsSaver;
import com.welravo.instavoice.settings.model.ChangeNumberItem;
import com.welravo.instavoice.settings.model.ExpandableItem;
import com.welravo.instavoice.settings.model.LinkNumberItem;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.settings.model.SettingsItem;
import com.welravo.instavoice.sync.AuthenticatorService;
import com.welravo.instavoice.sync.ContactSyncManager;
import com.welravo.instavoice.sync.SyncStatus;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.ProfileUtil;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.reachme.utils.AppConfig;
import app.logging.FileLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Engine replies come back through handleEvent, and results of screens opened from here come back
 * through onActivityResult. Both paths end in closeDrawer or loadSettingsList, so every list
 * change ends in a full rebuild.
 */
public class SettingsMainActivity extends BaseActivity {
    /**
     * Views
     */
    private CoordinatorLayout coordinatorLayout;
    /**
     * Switched to its loading state by closeDrawer and loadSettingsList, and back to content by
     * LoadSettingsTask.onPostExecute.
     */
    private StatefulLayout statefulLayout;
    private RecyclerView recyclerView;
    /**
     * Data
     */

    private List<SettingsItem> settingsItems;
    /**
     * Built once in stopTaskListenerService with settingsItems and itemListener. After each
     * rebuild it is told that its data changed.
     */
    private SettingsAdapter settingsAdapter;
    /**
     * Whether user settings still have to be fetched from the server
     */

    private boolean firstLoad = true;
    /**
     * Whether a list refresh has to be requested after fetching settings
     */

    private boolean needsRefresh = true;
    /**
     * Stored user settings
     */
    private UserSettingsBean userSettings = null;
    /**
     * Lets refreshScreen run closeDrawer only on the first resume. Later resumes do not reload, so
     * updates after that come only from activity results and engine events.
     */
    private boolean initialResume = true;
    /**
     * Country codes gathered by connectToMqtt for linked numbers that need carrier data and have
     * no carriers cached. clearLocalData sends them in one request. The same code is added once
     * per matching number, so two numbers from one country add it twice. The list is cleared at
     * the start of each build and when event 138 arrives.
     */
    private ArrayList<String> unverifiedNumbers = new ArrayList<String>();
    /**
     * Set once sign-out has been started
     */
    private boolean signingOut = false;
    /**
     * Most recently started list load
     */
    private LoadSettingsTask lastLoadTask;
    /**
     * Settings main list item listener
     */

    private SettingsAdapter.SettingsActionListener itemListener = new SettingsAdapter.SettingsActionListener(){
    // Clicks on ordinary rows are passed to onItemClicked, which picks a screen by item type and
    // subtitle.
    @Override
    public void onItemClick(int viewType, int position, SettingsItem data) {
        onItemClicked(viewType,position,data);
    }
    @Override
    public void onLinkNumberClick(LinkNumberItem item) {
        // The subtitle is compared, ignoring case, with the reachme string. A match opens the
        // store on tab 0 with request 1002. Anything else opens LinkNumberMessage with request
        // 133, and an OK result from that reloads the list through closeDrawer.
        if(item.getSubtitle()
                .equalsIgnoreCase(getString(R.string.reachme_number_string))) {
            openPurchaseStore(0);
        } else {
            Intent intent = new Intent(SettingsMainActivity.this, LinkNumberMessage.class);
            intent.putExtra("FROMSETTINGS", true);
            startActivityForResult(intent, 133);
        }
    }

    // Expanding or collapsing a number group needs no work here; the list is not rebuilt.
    @Override
    public void onExpanded(int pos, SettingsItem data) {

    }

    @Override
    public void onCollapsed(int pos, SettingsItem data) {

    }

    @Override
    public void onChangeNumberClick(ChangeNumberItem item) {
        // Both branches open ChangePrimaryActivity with request 123, once directly and once
        // through openActiveBundleDetails. An OK result for 123 reloads the list through
        // closeDrawer.
        if (Common.getPrimaryPhoneItem(SettingsMainActivity.this).isForwarded()) {
            openActiveBundleDetails();
        } else {
            Intent intent = new Intent(SettingsMainActivity.this, ChangePrimaryActivity.class);
            startActivityForResult(intent, 123);
        }
    }


};

    /**
     * Permission list callback
     */
    private RuntimePermissionHandler.PermissionResultListener permissionCallback = new RuntimePermissionHandler.PermissionResultListener() {
        @Override
        public void onPermissionResult(int action, String[] permissions, int[] grantResults) {
            // Shows the permission dialog for the permissions in this result, whatever the action
            // code is.
            Common.showPermissionDialog("", permissions, SettingsMainActivity.this, true, null);
        }

        @Override
        public void onPermissionGranted(int action, String[] permissions) {
            // Action 100 is the code used by the refresh-contacts menu entry, so only that request
            // starts a contact sync.
            if (action == 100) {
                // When a sync is already active for the app's account on the contacts authority,
                // only a toast is shown, so a second sync is not started on top of it.
                if (ContentResolver.isSyncActive(AuthenticatorService.getAccount("com.welravo.instavoice.account"),
                        "com.android.contacts")) {
                    Toast.makeText(SettingsMainActivity.this, R.string.contact_sync_in_progress,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SettingsMainActivity.this, R.string.contact_sync_started, Toast.LENGTH_SHORT).show();
                    ContactSyncManager.startSync(getApplicationContext(), true, true);
                }
            }
        }

        @Override
        public void handleRationale(RuntimePermissionHandler.RationaleHandler permissionRequest, Activity activity, int action, String[] permissionsNeeded) {
            // No rationale UI is shown; the system request is launched again straight away.
            permissionRequest.launchPermissionRequest(activity, action, permissionsNeeded);
        }

        // Denial is ignored here; the user gets only what onPermissionResult shows.
        @Override
        public void handleDenied(RuntimePermissionHandler.RationaleHandler permissionRequest, Activity activity, int action, String[] permissionsNeeded, int[] deniedIndexes, RuntimePermissionHandler.DENIED_REASON denyReason) {
        }
    };






    /**
     * Add the phone number items and the credits item to the list
     */
    private synchronized void connectToMqtt() {
        // Each build starts with an empty list of country codes, so codes from an earlier build
        // are never requested again by this one.
        unverifiedNumbers.clear();
        /*
        create number items from the user's contacts and group them (primary, linked, reachme)
         */
        String userAllNumberStr = Engine.getInstance().getConfigurationReader().getUserContacts();
        // Stays null when no entry has is_primary true. If several entries are primary, each one
        // overwrites the last, and only the final one is inserted.
        PhoneNumberItem primaryPhoneNumberItem = null;
        ArrayList<PhoneNumberItem> verifiedNumbersList = new ArrayList<>();
        ArrayList<PhoneNumberItem> reachMeNumbersList = new ArrayList<>();
        // Used only for the link-number prompt threshold further down.
        ArrayList<?>  sizee = ProfileUtil.getUserContactNumbers();
        try {

            // If the stored contacts string is not a JSON array, no number items are built. The
            // credits item is still added below.
            JSONArray jsonArray = new JSONArray(userAllNumberStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // A null builder means the entry could not be turned into a number item, so it is
                // skipped.
                PhoneNumberItem.PhoneNumberItemBuilder builder = Common.parsePhoneNumberItem(this, jsonObject);
                if (builder != null) {
                    try {
                        // getBoolean throws JSONException when is_primary is missing. Only the
                        // outer catch handles that, so a missing key ends the loop and drops every
                        // entry after it.
                        if (jsonObject.getBoolean("is_primary")) {
                            builder.setTitle(getString(R.string.reachme_setup));
                            builder.setPrimary(true);
                            primaryPhoneNumberItem = builder.build();
                            applyBundlePack(primaryPhoneNumberItem, builder);
                        } else if (jsonObject.has("is_virtual") && (!jsonObject.getBoolean("is_virtual"))) {
                            // Only the first linked number gets the group heading as its title.
                            if (verifiedNumbersList.size() <= 0) {
                                builder.setTitle(getString(R.string.settings_item_heading_linked_number));
                            }
                            PhoneNumberItem phoneNumberItem = builder.build();
                            applyBundlePack(phoneNumberItem, builder);
                            verifiedNumbersList.add(phoneNumberItem);
                            // Example: a linked number whose country voicemail flag at index 1 is
                            // true, and whose country code has 0 cached carriers, adds that code
                            // to unverifiedNumbers for the carrier request.
                            if(Common.getCountryVoicemailFlags(phoneNumberItem.getFormattedNumber())[1] && CarrierDataManager.getInstance().countCarriers(phoneNumberItem.getCountryCode())<=0){
                                unverifiedNumbers.add(phoneNumberItem.getCountryCode());
                            }
                        }

                    } catch (BuilderInsufficientDataException | BuilderInvalidDataException e) {
                        // A builder error skips only this entry; the loop goes on with the next
                        // one.
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
        Use expandable views for linked and reachme numbers
         */
        if (primaryPhoneNumberItem != null) {
            // The list was cleared by loadSettingsList before the task ran, so the primary item
            // becomes the first row.
            settingsItems.add(0, primaryPhoneNumberItem);
        }

        if (verifiedNumbersList.size() > 0) {
            try {
                ExpandableItem.ExpandableItemBuilder expandableItemBuilder = new ExpandableItem.ExpandableItemBuilder();
                expandableItemBuilder.setTitle(getString(R.string.settings_item_expand_title));
                expandableItemBuilder.setExpandedTitle(getString(R.string.settings_item_collapse_title));
                expandableItemBuilder.addPhoneNumbers(verifiedNumbersList);
                expandableItemBuilder.setExpanded();
                expandableItemBuilder.setVirtual(false);
                ExpandableItem virtualNumberExpandableItem = expandableItemBuilder.build();
                // With a primary item the size is 1, so the group is appended and lands at index
                // 1. Without one it lands at index 0. In both cases it directly follows the
                // primary row.
                if (settingsItems.size() > 1) {
                    settingsItems.add(1, virtualNumberExpandableItem);
                } else {
                    settingsItems.add(virtualNumberExpandableItem);
                }
            } catch (BuilderInsufficientDataException | BuilderInvalidDataException e) {
                e.printStackTrace();
            }
        }
        if (reachMeNumbersList.size() > 0) {
            try {
                ExpandableItem.ExpandableItemBuilder expandableItemBuilder = new ExpandableItem.ExpandableItemBuilder();
                expandableItemBuilder.setTitle(getString(R.string.reachme_item_expand_title));
                expandableItemBuilder.setExpandedTitle(getString(R.string.reachme_item_collapse_title));
                expandableItemBuilder.addPhoneNumbers(reachMeNumbersList);
                expandableItemBuilder.setExpanded();
                expandableItemBuilder.setVirtual(true);
                ExpandableItem virtualNumberExpandableItem = expandableItemBuilder.build();
                if (settingsItems.size() > 2) {
                    settingsItems.add(2, virtualNumberExpandableItem);
                } else {
                    settingsItems.add(virtualNumberExpandableItem);
                }
            } catch (BuilderInsufficientDataException | BuilderInvalidDataException e) {
                e.printStackTrace();
            }
        }
        Log.v("tag","sizee++:"+sizee.size());
        // The link-number prompt is offered only with fewer than 10 contact numbers, no linked
        // numbers and no sign-out started. It takes index 1, just after the primary item, or index 0
        // when the list is still empty.
        if (sizee!=null && sizee.size()< 10 && !signingOut) {
            if(verifiedNumbersList.size()==0) {
                settingsItems.add(Math.min(1, settingsItems.size()), new LinkNumberItem(true));
            }
        }
        /*
         * Add credits item
         */
        SettingsItem lineCreditItem = new SettingsItem(R.drawable.ic_account_balance_wallet_white_24dp, null, getString(R.string.settings_item_title_iv_credits), getString(R.string.available_credits, Common.formatCurrency((long) Common.getFreeCreditsLimit())),
                new SettingsItem.ItemAction(getString(R.string.add_money)), false);

        // With a primary item and either the linked group or the link prompt, the size is 2, so
        // credits is appended at index 2. With a primary item only, it goes to index 1. In these
        // cases credits ends up last.
        if (settingsItems.size() > 3) {
            settingsItems.add(3, lineCreditItem);
        } else {
            settingsItems.add(lineCreditItem);
        }

    }






    /**
     * Bind views
     */
    private void bindViews() {
        // These lookups must come after setContentView in setupViews.
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        statefulLayout = findViewById(R.id.layout_state);
        recyclerView = findViewById(R.id.rv_root_settings_main);
        // openAboutApp attaches settingsAdapter, so stopTaskListenerService must already have
        // created it.
        openAboutApp();
    }

    /**
     * Request carrier lists for numbers that have no carrier data
     */
    private void clearLocalData() {
        ServiceRequest request = new ServiceRequest();
        // With no codes gathered, no request is sent.
        if(unverifiedNumbers.size()>0){
            // Example: a single code such as "91" goes in countryCode with countryList null. Codes
            // "91" and "1" go in countryList with countryCode null. The request is posted as
            // engine event 138, and the reply arrives in handleEvent case 138.
            request.countryList = unverifiedNumbers.size()>1?unverifiedNumbers:null;
            request.countryCode = unverifiedNumbers.size()<=1?unverifiedNumbers.get(0):null;
            Engine.getInstance().addEngineEvent(1, 138, request);
        }
    }

    /**
     * Open change primary number screen
     */
    private void openActiveBundleDetails() {
        // Request 123 makes an OK result reload the list in onActivityResult.
        Intent intent = new Intent(this, ChangePrimaryActivity.class);
        startActivityForResult(intent, 123);
    }





    /**
     * Cancel all notifications
     */
    private void resumeEngine() {
        // Called from setupViews, so opening this screen dismisses every notification the app has
        // posted.
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * Create the list data and its adapter
     */
    private void stopTaskListenerService() {
        // The adapter gets this list at construction. Later rebuilds clear and refill the same
        // list instead of creating a new one, except when LoadSettingsTask finds it null.
        settingsItems = new ArrayList<>();
        settingsAdapter = new SettingsAdapter(this, settingsItems, itemListener);
    }

    /**
     * Set up the settings list
     */
    private void openAboutApp() {
        // Must run after both recyclerView and settingsAdapter are set.
        recyclerView.setLayoutManager(new CustomVoiceLinearLayoutManager(this));
        // Tells RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(settingsAdapter);
    }

    /**
     * Shows sign-out confirmation
     */
    private void openActivationFlow() {

        // The flag is set before the dialog is shown, so any list built before the dialog is
        // cancelled leaves out the link-number item.
        signingOut = true;
        // createAlertBuilder comes from BaseActivity.
        AlertDialog.Builder builder = createAlertBuilder();
        builder.setTitle(R.string.sign_out_confirmation);
        // The dialog cannot be dismissed by tapping outside it, so signingOut is reset only
        // through the cancel button.
        builder.setMessage(R.string.settings_signout_des)
                .setCancelable(false).setPositiveButton(R.string.settings_account_disconnect_description, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Common.requestGetAccountsPermission(Engine.getInstance().getConfigurationReader().getSessionToken(), getApplicationContext());

                //Reset the first sync flag in shared prefs
                SharedPreferences nffPrefs = getApplicationContext().getSharedPreferences(ConfigurationReader.dbName, Context.MODE_PRIVATE);
                SharedPreferences.Editor nffEditor = nffPrefs.edit();
                nffEditor.putBoolean(ConfigurationReader.firstSyncDoneKey, false);
                nffEditor.commit();

                AppConfig.setLastProxyConfig(true);
                Engine.getInstance().getChatMessageController().clearCache();
                Engine.getInstance().getUiStateMachine().setState(-1);

                Engine.getInstance().getConfigurationReader().setUserName(null);
                Engine.getInstance().getConfigurationReader().setLastRoamActi(null);

                // Reset the state of the user
                ConfigurationReader.getInstance().setLoggedIn(false);
                AnalyticsManager.getInstance().getConfig().reset();
                // This click does not finish the activity. The event 17 branch of handleEvent
                // clears the remaining settings and opens LoginActivity.
                Engine.getInstance().signOutUser();

                // The progress dialog stays until the activity finishes or the base class hides
                // it.
                showProgress(getResources().getString(R.string.settings_dialog_signout));

            }
        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Later builds show the link-number prompt again. Cancelling does not
                        // start a rebuild, so the current list stays as it was built while the
                        // flag was set.
                        signingOut = false;
                    }

                });
        AlertDialog alert = builder.create();
        alert.show();

    }
    /**
     * Load user settings and refresh the list
     */
    public void closeDrawer() {

            // Reads the stored settings for the current user id. Null means nothing has been saved
            // yet.
            userSettings = Engine.getInstance().getSettingsStore().getUserSettingsOfUser2(Engine.getInstance().getConfigurationReader().getIvUserId());
            // Settings exist and a server fetch already succeeded, so the list is reloaded from
            // local data and no request is sent. needsRefresh is also cleared, which cancels any
            // pending extra reload through event 144.
            if (userSettings != null && !firstLoad) {
                needsRefresh = false;
                loadSettingsList(true, false);
            } else {
                // Before the first successful fetch, this branch always requests a server refresh.
                // With no stored settings only the spinner is shown; with stored ones the list is
                // rebuilt meanwhile. The reply arrives as engine event 59.
                if (userSettings == null) {
                    statefulLayout.showLoading("");

                } else {
                    loadSettingsList(true, false);
                }
                UserSettingsSaver.requestSettingsRefresh();
            }


    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the list keeps its current state.
        if (resultCode == RESULT_OK) {
            // REFRESHUI is checked before the request code, so any screen that returns it shows
            // the snackbar with the PHONENUMBER extra.
            if (data != null && data.hasExtra("REFRESHUI")) {
                showSnackbar(coordinatorLayout, getString(R.string.snack_msg_for_link_num_del,
                        data.getStringExtra("PHONENUMBER")));
                needsRefresh = true;
                // needsRefresh set just above survives only when closeDrawer takes its
                // server-refresh branch. After the first successful fetch, closeDrawer clears it
                // and reloads from local data.
                closeDrawer();
            } else if (requestCode == 123) {
                needsRefresh = true;
                closeDrawer();
            } else if(requestCode == 1001 && data!=null){
                if(data.getBooleanExtra("key:data_changed",false)){
                    /*
                     * If we recieve any callback from phone item we will asssume that data has been changed
                     */
                    loadSettingsList(true, false);
                }
            } else if(requestCode == 1002 && data!=null){
                if(data.getBooleanExtra("key:updated_balance",false)){
                    /*
                     * If it has been true it mean the purchase was recently done successfully
                     */
                    loadSettingsList(true, false);
                }
            } else if (requestCode == 133) {
                needsRefresh = true;
                closeDrawer();
            } else if (requestCode == 1003) {
                loadSettingsList(true, false);
            }
        }
    }

    /**
     * Opens the store on the given tab; its result (request 1002) tells whether the balance changed.
     */
    private void openPurchaseStore(int child) {
        // Uses the same extras and request code as the "InstaVoice Money" branch of onItemClicked.
        Intent intent = new Intent(this, PurchaseStoreActivity.class);
        intent.putExtra("isFromSettings", true);
        intent.putExtra("child", child);
        startActivityForResult(intent, 1002);
    }

    /**
     * Back does not finish this activity; it goes to openHome from BaseActivity.
     */
    @Override
    public void onBackPressed() {
        /*
         * Open home page
         */
        openHome();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Each branch only starts its flow, and the item still goes to the superclass
            // afterwards.
            case R.id.menu_settings_help:
                /*
                 * Open spport chat interface
                 */
                openSupportChat();
                break;
            // Action 100 matches the check in permissionCallback.onPermissionGranted, which starts
            // the contact sync.
            case R.id.menu_settings_refresh_contact:
                /*
                 * Start contact refresh procedures
                 */
                RuntimePermissionHandler.requestPermissions(100,
                        SettingsMainActivity.this, permissionCallback, PermissionUtil.contactsPermissions);
                break;
            // Only shows the confirmation; sign-out steps run from the dialog's positive button.
            case R.id.menu_settings_logout:
                /*
                 * Open logout flow
                 */
                openActivationFlow();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void refreshScreen() {
        // Only the first resume loads data. Coming back from a child screen relies on
        // onActivityResult instead.
        if (initialResume) {
            closeDrawer();
            /*
             * Refresh data contents
             */
            initialResume = false;
        }
        // Runs on every call, not only the first.
        Common.hideKeyboard(this);
    }

    @Override
    protected void initData(Bundle bundle) {

        uiType = 6;
    }

    @Override
    protected void setupViews(Bundle bundle) {
        // setupViews must set the layout before any findViewById, create the list and adapter
        // before bindViews, and bindViews attaches the adapter.
        setContentView(R.layout.activity_settings_main);
        navigationView = findViewById(R.id.navigation_view);
        setupDrawer(this, R.string.menu_settings, false, -1);
        resumeEngine();
        stopTaskListenerService();
        bindViews();
    }





    /**
     * Handle engine events
     *
     * @param msg msg
     */
    @Override
    public void handleEvent(Message msg) {
        // The base class sees every event before the cases below.
        super.handleEvent(msg);
        switch (msg.what) {
            // Posted by case 59 when needsRefresh was set. It rebuilds the list once more without
            // a spinner.
            case 144:
                /*
                 * Reload the list without showing progress
                 */
                loadSettingsList(false, false);
                break;
            // With a null msg.obj nothing is saved or reloaded, but the needsRefresh step below
            // still runs.
            case 59:
                //Fetch user settings response
                if (msg.obj != null) {
                    // When the status is not "ok", nothing is saved and firstLoad stays true. The
                    // list is still rebuilt from whatever is stored, and the next closeDrawer asks
                    // the server again.
                    FetchUserSettingResponse response = (FetchUserSettingResponse) msg.obj;
                    if (response != null && response.getStatus().equalsIgnoreCase("ok")) {
                        if (Engine.DEBUG) {
                            WelravoApp.getAppCore().info("networkCallBack() : FetchUserSettings " + response.getUssd_sim());
                        }
                        UserSettingsSaver.saveUserSettingsDetails3(response);
                        // Read back from the store after saving, so userSettings holds the stored
                        // form of the response.
                        userSettings = Engine.getInstance().getSettingsStore().getUserSettingsOfUser2(Engine.getInstance().getConfigurationReader().getIvUserId());
                        firstLoad = false;
                    } else {
                        if (Engine.DEBUG)
                            WelravoApp.getAppCore().info("networkCallBack() : FetchUserSettings response is null");
                    }
                    loadSettingsList(true, false);
                }
                // Example: on the first open, needsRefresh is true, so closeDrawer requests
                // settings. The 59 reply rebuilds the list and then posts 144 for a second
                // rebuild. The earlier task is dropped if the newer one replaced it first.
                if (needsRefresh) {
                    Engine.getInstance().addEngineEvent(1, 144, null);
                    needsRefresh = false;
                }
                break;
            case 138:
                // Cleared before the rebuild; connectToMqtt fills it again from the refreshed
                // carrier data.
                unverifiedNumbers.clear();
                // The rebuild passes limitedLoad true, so its onPostExecute does not send another
                // carrier request. This ends the request-reply cycle. If the status is not OK, the
                // list is left unchanged.
                if (checkResponse(msg.arg1)) {
                    ListCarrierResp listCarrierResp = (ListCarrierResp) msg.obj;
                    if(listCarrierResp.isStatusOkay())
                        loadSettingsList(false, true);
                }
                break;
            // Runs only when checkResponse accepts arg1. It resets sync and voicemail settings
            // before the stored files are removed.
            case 17:
                if (checkResponse(msg.arg1)) {
                    FileLogger.backupLog();
                    Engine.getInstance().getConfigurationReader().setSyncPending(false);
                    Engine.getInstance().getConfigurationReader().setSyncBatchSize(100);
                    Engine.getInstance().getConfigurationReader().setRetryCount(0);
                    Engine.getInstance().getConfigurationReader().setFirstSyncDone(false);
                    Engine.getInstance().getConfigurationReader().clearVoicemailMissedCallSettings();
                    Engine.getInstance().getConfigurationReader().setContactSyncEnabled(false);
                    SyncStatus.setInProgress(false);
                    SyncStatus.setLastSyncTime(0L);

                    // The stored audio and logo files are deleted only if storage or media
                    // permission is granted; otherwise they stay on disk.
                    if (PermissionUtil.hasPermissions(SettingsMainActivity.this, PermissionUtil.storagePermissions) ||
                            PermissionUtil.hasPermissions(SettingsMainActivity.this, PermissionUtil.readMediaPermissions)) {

                        if (!TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getNameAudioPath())) {
                            File fileToDelete = new File(Engine.getInstance().getConfigurationReader().getNameAudioPath());
                            if (fileToDelete.exists()) {
                                fileToDelete.delete();
                            }
                        }
                        if (!TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getWelcomeAudioPath())) {
                            File fileToDelete = new File(Engine.getInstance().getConfigurationReader().getWelcomeAudioPath());
                            if (fileToDelete.exists()) {
                                fileToDelete.delete();
                            }
                        }
                        if (!TextUtils.isEmpty(Engine.getInstance().getConfigurationReader().getIvHomeLogo())) {
                            File fileToDelete = new File(Engine.getInstance().getConfigurationReader().getIvHomeLogo());
                            if (fileToDelete.exists()) {
                                fileToDelete.delete();
                            }
                        }
                    }


                    // These values are cleared even when the files could not be deleted.
                    Engine.getInstance().getConfigurationReader().setShortKey(null);
                    Engine.getInstance().getConfigurationReader().setIvUserName(null);
                    Engine.getInstance().getConfigurationReader().setLastAddress(null);
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("MODE_OF_USE", RequestState.typeTwo);
                    // CLEAR_TASK with NEW_TASK removes every activity of the task, so
                    // LoginActivity becomes the only screen. finish then ends this one too.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }



    /**
     * Load settings list
     */
    private synchronized void loadSettingsList(boolean loadProgress, boolean limitedLoad) {
        // The spinner is shown only when requested and after bindViews has set the layout. Events
        // 144 and 138 reload without it.
        if (loadProgress && statefulLayout != null) {
            statefulLayout.showLoading("");
        }
        if (settingsItems != null) {
            // The list is emptied and the adapter told at once, so the view never shows old rows
            // while the rebuild runs in the background.
            settingsItems.clear();
        }
        settingsAdapter.notifyDataSetChanged();
        LoadSettingsTask loadSettingsTask = new LoadSettingsTask(limitedLoad);
        // Stored before execute, so any earlier task returns early in doInBackground or
        // onPostExecute. Only the newest task changes the list or the view.
        lastLoadTask = loadSettingsTask;
        // The pool may run several tasks at once. loadSettingsList and doInBackground lock the
        // same activity monitor, so a clear never overlaps a build; this method may wait for a
        // running build to finish.
        loadSettingsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Handle a click on a settings item
     *
     * @param viewType Type of view
     * @param pos      Position in the list
     * @param data     Data on item
     */
    private void onItemClicked(int viewType, int pos, SettingsItem data) {
        /*
         * If the number item has been pressed assume it to be a number item
         */
        if (!(data.getType() == SettingsItem.ItemType.PHONE || data.getType() == SettingsItem.ItemType.VIRTUAL)) {

            // Built the same way as the about item's title in LoadSettingsTask, as the app name, "
            // V" and the version name.
            String aboutTitle = getString(R.string.app_name) + " V" + Common.getAppVersionName(getPackageName());
            // Rows are chosen by literal English subtitles, so a row whose subtitle differs from
            // these strings falls to the default branch.
            switch (data.getSubtitle()) {
                case "InstaVoice Money":
                    Intent intent = new Intent(this, PurchaseStoreActivity.class);
                    intent.putExtra("isFromSettings", true);
                    intent.putExtra("child", 0);
                    startActivityForResult(intent, 1002);
                    break;
                case "Email notifications":
                    startActivity(new Intent(this, EmailNotificationActivity.class));
                    break;
                case "General":
                    startActivity(new Intent(this, GeneralSetingsActivity.class));
                    break;
                case "Voicemail greetings":
                    startActivity(new Intent(this, VoiceMailGreetingsActivity.class));
                    break;
                case "Redeem code":
                    startActivity(new Intent(this, InviteCodeActivity.class));
                    break;
                default:

                    // Only debug builds open DebuggingActivity here. Its OK result on request 1003
                    // reloads the list.
                    if (data.getSubtitle().equalsIgnoreCase(aboutTitle)) {
                        if(Engine.DEBUG) {
                            startActivityForResult(new Intent(this, DebuggingActivity.class), 1003);
                        }
                    }

                    break;
            }

        } else {
            // PHONE and VIRTUAL rows are cast to PhoneNumberItem and passed whole as an extra. An
            // OK result with key:data_changed on request 1001 reloads the list.
            PhoneNumberItem item = (PhoneNumberItem) data;
            Intent intent = new Intent(SettingsMainActivity.this, SettingsPhoneDetailedActivity.class);
            intent.putExtra("key_phone_number_item",item);
            startActivityForResult(intent,1001);
        }
    }

    /**
     * Apply bundlepack data into items
     *
     * @param phoneNumberItem
     */
    private void applyBundlePack(PhoneNumberItem phoneNumberItem, PhoneNumberItem.PhoneNumberItemBuilder builder) {
        // A number with a bundle pack is marked activated and carries the pack. A null result
        // marks it not activated and stores null.
        BundlePack bundlePack = CarrierDataManager.getBundlePackByMsisdn(phoneNumberItem.getFormattedNumber());
        builder.setReserved(bundlePack!=null);
        phoneNumberItem.setActivatedFlag(bundlePack!=null);
        phoneNumberItem.setBundlePack(bundlePack);
    }

    /**
     * Task to loading the items into settings list
     */
     private class LoadSettingsTask extends AsyncTask<Object, Void, Object> {
         final boolean rangeChanged[] = {false};
         final int changedCount[] = {0};
         /**
          * True only for rebuilds started by event 138, so they skip the carrier request in
          * onPostExecute.
          */
         boolean skipCarrierRequest = false;

         /**
          * Runs on the calling thread, under the lock held by loadSettingsList.
          */
         public  LoadSettingsTask(boolean skipCarrierRequest){
             this.skipCarrierRequest = skipCarrierRequest;
             if (settingsItems == null) {
                 settingsItems = new ArrayList<>();
             }
         }

         @Override
         protected Object doInBackground(Object[] objects) {
             // Same monitor as the synchronized loadSettingsList and connectToMqtt, so building
             // and clearing the list never interleave.
             synchronized (SettingsMainActivity.this) {
             // A task replaced before it got the lock leaves the list alone; the newer task builds
             // it.
             if (this != lastLoadTask) {
                 return null;
             }
             /*
             To load all the phone numbers
             */
             connectToMqtt();

             if (Engine.DEBUG)
                 WelravoApp.getAppCore().debug("SettingsMainActivity : doInBackGround() items count:" + settingsItems.size());
             /*
             Create a default set of data
              */
             String voiceMailTitle = getString(R.string.settings_item_title_voicemail_greetings);
             // The fixed entries are created on each run and appended only if the check below
             // passes.
             String voiceMailSubtitle = getString(R.string.settings_item_subtitle_voicemail_greetings);
             SettingsItem voiceMailItem = new SettingsItem(R.drawable.ic_record_voice_over_black, null, voiceMailTitle, voiceMailSubtitle, null, false);

             String generalTitle = getString(R.string.settings_item_title_general);
             // Android M and later get a different subtitle for the General entry.
             String generalSubTitle = getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.string.settings_item_subtitle_general_above_m : R.string.settings_item_subtitle_general_below_mm);
             SettingsItem generalItem = new SettingsItem(R.drawable.ic_general, null, generalTitle, generalSubTitle, null, false);


             String emailTitle = getString(R.string.settings_item_title_email_notification);
             String emailSubtitle = getString(R.string.settings_item_subtitle_email_notification);
             SettingsItem emailItem = new SettingsItem(R.drawable.ic_notifications, null, emailTitle, emailSubtitle, null, false);



             String redeemTitle = getString(R.string.redeem_title);
             String redeemCode = getString(R.string.redeem_sub_title);
             String redeemBtn = getString(R.string.redeem_btn_txt);
             SettingsItem.ItemAction itemActionredeem = new SettingsItem.ItemAction(redeemBtn);
             SettingsItem redeemItem = new SettingsItem(R.drawable.ic_redeem, null, redeemTitle, redeemCode, itemActionredeem, false, false);
            // In debug builds the about entry gets a subtitle and an action button. Otherwise it
            // has neither.
            SettingsItem debugIte;
             if (Engine.DEBUG) {
                 String aboutTitle = getString(R.string.app_name) + " V" + Common.getAppVersionName(getPackageName());
                 String disableDebugReason = getString(R.string.debug_mode_enabled);
                 String seadabledBtn = getString(R.string.debugging);
                 SettingsItem.ItemAction seadbledItemAction = new SettingsItem.ItemAction(seadabledBtn);
                  debugIte = new SettingsItem(R.drawable.settings_about, null, aboutTitle, disableDebugReason, seadbledItemAction, false, true);
             } else {
                 String aboutTitle = getString(R.string.app_name) + " V" + Common.getAppVersionName(getPackageName());
                  debugIte = new SettingsItem(R.drawable.settings_about, null, aboutTitle, null, null, false, true);
             }
             String sting = null;
             /*
              Find the subtitle of the last item in the list
               */
             for (SettingsItem settingsItem : settingsItems) {
                 // Leaves sting set to the subtitle of the last item.
                 sting = settingsItem.getSubtitle();
                 if (Engine.DEBUG)
                     WelravoApp.getAppCore().debug("SettingsMainActivity : doInBackGround() : sting :" + sting);
             }
             // After connectToMqtt the last row is the credits item in the cases traced there. Its
             // subtitle passes, so voicemail, general, email and about follow it. An empty list
             // leaves sting null and adds nothing.
             if (sting!=null && !sting.startsWith("InstaVoice V")) {
                 if (Engine.DEBUG)
                     WelravoApp.getAppCore().debug("SettingsMainActivity : doInBackGround() : sting : entered");
                 settingsItems.add(voiceMailItem);
                 settingsItems.add(generalItem);
                 settingsItems.add(emailItem);
                 settingsItems.add(debugIte);
             }
             return null;
             }
         }

         @Override
         protected void onPostExecute(Object o) {
             super.onPostExecute(o);
             // Checked again on the main thread, because a newer load may have started while this
             // one ran.
             if (this != lastLoadTask) {
                 return;
             }

             if (settingsAdapter != null) {
                 // The whole list is rebound and scrolled to the top.
                 if (!rangeChanged[0]) {
                     settingsAdapter.notifyDataSetChanged();

                     recyclerView.scrollToPosition(0);
                 } else {
                     settingsAdapter.notifyItemRangeChanged(0, changedCount[0]);
                 }
             }
             if (statefulLayout != null) {
                 // Replaces the loading state shown by closeDrawer or loadSettingsList.
                 statefulLayout.showContent();
             }
             // Example: a normal load gathers a code and sends event 138. The reply starts a load
             // with skipCarrierRequest true, so even codes still lacking carriers are not
             // requested again until the next ordinary load.
             if(!skipCarrierRequest) {
                 clearLocalData();
             }

         }
     }
}
