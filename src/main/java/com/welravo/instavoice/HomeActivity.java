/*
 * Runs the app's main tabbed home screen: a ViewPager of three fragments (calls or missed calls,
 * contacts, voicemail), with the search bar, speaker toggle, floating action button, permission
 * panel and a strip for an ongoing VoIP call around it. setupViews runs once and queues the
 * start-up engine events. onStart shows either the permission panel or the tabs, and refreshScreen
 * rebuilds the tabs, the click listeners and the VoipService binding on each resume.
 * Common.sortOrder holds the selected tab index across these rebuilds and between lifecycle steps.
 * Engine replies arrive in handleEvent, and status broadcasts arrive through the receivers. Each
 * of them is routed to whichever fragment the selected tab shows.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.adapter.FragmentTabPagerAdapter;
import com.welravo.instavoice.analytics.AnalyticsManager;
import com.welravo.instavoice.appcore.CarrierPrefs;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ReceiverBean;
import com.welravo.instavoice.chat.ChatsFragment;
import com.welravo.instavoice.chat.ContactsFragment;
import com.welravo.instavoice.chat.FavoritesFragment;
import com.welravo.instavoice.chat.MissedCallFragment;
import com.welravo.instavoice.chat.VoiceMailFragment;
import com.welravo.instavoice.constants.StringSets;
import com.welravo.instavoice.receiver.VoipCallInfoReceiver;
import com.welravo.instavoice.respbeans.BundleStatusResp;
import com.welravo.instavoice.respbeans.DeleteMsgResponse;
import com.welravo.instavoice.respbeans.MsgsRes;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.SendMessageResponse;
import com.welravo.instavoice.respbeans.UpdateGroupResponse;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.conversation.UiStateMachine;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.sync.ContactSyncManager;
import com.welravo.instavoice.sync.SyncStatus;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PermissionUtil;
import com.welravo.instavoice.utility.PlaybackHost;
import com.welravo.instavoice.utility.RuntimePermissionHandler;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.VoiceBarComponent;
import com.welravo.reachme.activity.DialpadActivity;
import com.welravo.reachme.activity.InComingCallActivityV2;
import com.welravo.reachme.activity.OutgoingCallActivity;
import com.welravo.reachme.service.VoipService;
import com.welravo.reachme.utils.VoipFcmManager;

import java.util.ArrayList;

import app.logging.FileLogger;
import org.linphone.core.Call;
import org.linphone.core.CallStats;

/**
 * Acts as the playback host for the tabs, as the client VoipService calls back about ring, timer
 * and call end, and as the StatusListener that VoipCallInfoReceiver reports call actions to.
 */
public class HomeActivity   extends BaseActivity implements PlaybackHost, VoipService.CallUiCallback ,  StatusListener {



    /**
     * Toggles between speaker and earpiece playback. updateHeaderBadge keeps its image in step
     * with the stored speaker mode.
     */
    ImageView speakerIcon ;
    /**
     * Search bar row that replaces the toolbar while search is open. It is static and is looked up
     * again on every initViews.
     */
    public static RelativeLayout headerLayout;
    ImageView homeSearchIcon;
    /**
     * Pack for the login number, taken from the bundle status reply in handleEvent.
     */
    BundlePack bundlePack;
    private EditText searchView;
    /**
     * When true, pause cleanup runs from onWindowFocusChanged instead of onPause.
     */
    private boolean isSamsung =  com.welravo.instavoice.utility.Common.isSamsungDevice();
    /**
     * Null means not registered. refreshScreen registers it when null, and
     * unregisterCallInfoReceiver sets it back to null.
     */
    private VoipCallInfoReceiver callInfoReceiver = null;
    /**
     * Set in setupViews from the configuration value (1 means enabled). getTabTitle and the
     * deep-link tab choice in initTabs depend on it.
     */
    private boolean voipEnabled = false;
    /**
     * Titles by tab position, built by initTabs as calls, Contacts, voicemail. It stays null until
     * the first initTabs, so refreshCurrentTab and searchCurrentTab fall back to getTabTitle while
     * it is null.
     */
    private String[] tabTitles = null;
    /**
     * Read once when the class loads, from the application context. The four static tab titles
     * below are therefore resolved in the locale in effect at that moment.
     */
    private static Resources resources = WelravoApp.getAppContext().getResources();
    public static final String callsTabTitle = resources.getString(R.string.calls_tab_title);
    public static final String missedCallTabTitle = resources.getString(R.string.missedcall_text);
    public static final String voiceMailTabTitle = resources.getString(R.string.voice_mail_text);
    public static final String chatsTabTitle = resources.getString(R.string.chats_text);
    /**
     * Used both as the local broadcast action and as the boolean extra that carries the online
     * state.
     */
    public static String networkStatusKey = "network_status";
    private VoiceMailFragment voiceMailFragment = null;
    private MissedCallFragment missedCallFragment = null;
    private ChatsFragment chatsFragment = null;
    private ContactsFragment contactsFragment = null;
    private FavoritesFragment favoritesFragment = null;
    public static ArrayList contactNames;
    private String tag = HomeActivity.class.getSimpleName();
    View.OnClickListener clickListener = null;
    Context appContext = null;
    FragmentTabPagerAdapter pagerAdapter = null;
    ViewPager viewPager = null;
    /**
     * The drawer menu entry the drawer is set up on when it is opened from a link.
     */
    private int pendingMenuId = 0;
    /**
     * The rate-us dialog while it is shown.
     */
    private AlertDialog alertDialog = null;
    /**
     * The login number's item; its pack is updated by the bundle status reply.
     */
    private PhoneNumberItem phoneNumberItem = null;
    /**
     * The player the tabs play through; a tab sets it on first use.
     */
    public AudioPlayer audioPlayer = null;
    /**
     * Numbers offered when a contact is shared from a conversation.
     */
    public static ArrayList<String> mobileNumbers = new ArrayList<String>();
    TabLayout tabLayout = null;
    private boolean searchVisible = false;
    /**
     * While true, onTabSelected neither writes Common.sortOrder nor moves the pager. setupViews
     * and refreshScreen set it before tabs are rebuilt, so that selection by code does not
     * overwrite the saved tab. The end of initTabs and onPauseCleanup clear it.
     */
    private boolean suppressTabSelect = false;
    /**
     * Returned by isPlaybackEnabled. It is cleared whenever a tab is selected, isActive runs, a
     * delete reply arrives, or the activity pauses. setPendingRefresh is the only way to set it.
     */
    private boolean pendingRefresh = false;
    /**
     * Set from bindService's return value and by the connection callbacks. bindVoipService and
     * onDestroy check it so that the service is bound and unbound at most once.
     */
    boolean serviceBound = false;
    private AppCompatButton permAllowButton;
    private AppCompatButton permIgnoreButton;
    RelativeLayout callInfoLayout;
    private boolean contactsPermissionPending;

    /**
     * Set when text is typed in the Contacts tab. It is consumed when page 2 is selected, which
     * reloads the contacts.
     */
    private boolean contactsSearchPending = false;
    /**
     * Set when text is typed in the Favorites tab. It is consumed when page 1 is selected.
     */
    private boolean favoritesSearchPending = false;
    private ImageView backIcon;
    private ImageView cancelIcon;
    TextView callTimeText;
    VoipService voipService;
    /**
     * Snapshot of all chat tiles, taken on each refreshScreen to decide whether a background
     * refresh is needed.
     */
    private ArrayList<BaseBean> cachedBeans = null;
    private FloatingActionButton fab;
    private FrameLayout permissionLayout;

    /**
     * Set by the permission callbacks, because the system permission dialog pauses and resumes the
     * activity. The next refreshScreen sees it, clears it and skips the whole rebuild once.
     */
    private boolean skipResumeLoad = false;

    /**
     * Keeps the bound VoipService. Registering as its client is what delivers onRingStarted,
     * updateTimerText and dismiss to this screen.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceBound = true;
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().debug(tag+"----------------------------------------------------onServiceConnected called");
            }
            VoipService.LocalBinder binder = (VoipService.LocalBinder) service;
            voipService = binder.getService();
            voipService.registerClient(HomeActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().debug(tag+"----------------------------------------------------onServiceDisconnected");
            }
        }
    };



    /**
     * Both flags are read from the login id in initViews.
     */
    private boolean outCallAllowedPrimary = false;
    private boolean obdCallAllowed = false;


    /**
     * Listens for "sync_broadcast". It is registered in onStart and unregistered in onStop, so
     * sync results only reach the screen while it is started.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {


            WelravoApp.getAppCore().setTag(tag);
            if(Engine.loggingEnabled){
                WelravoApp.getAppCore().error("Robin : : contacts Sync in Broadcast Receiver Home Activity");
            }

            if(intent.hasExtra("sync_type_broadcast")){

                // Only sync types 3 and 5 count as a contact-name change. The engine is told that
                // names were updated, the missed call and voicemail tiles are marked dirty, and
                // the fragment behind the selected tab reloads. Titles here come from
                // getTabTitle's position mapping rather than tabTitles.
                int name_chnage_status = intent.getIntExtra("sync_type_broadcast", 0);
                if(name_chnage_status == 3 || name_chnage_status==5){
                    Engine.getInstance().contactNamesUpdated = true;

                    ChatTilesDataManager.getInstance().missedCallDirty = true;
                    ChatTilesDataManager.getInstance().voiceMailDirty = true;

                    if(Engine.loggingEnabled){
                        WelravoApp.getAppCore().error("Robin : : contacts Sync in Broadcast Receiver Home Activity : : : 1111");

                    }

                    if(getTabTitle(tabLayout.getSelectedTabPosition()).equalsIgnoreCase(voiceMailTabTitle)){
                        voiceMailFragment.loadVoiceMailData2(true);
                    }else if(getTabTitle(tabLayout.getSelectedTabPosition()).equalsIgnoreCase(callsTabTitle)  ||
                            getTabTitle(tabLayout.getSelectedTabPosition()).equalsIgnoreCase(missedCallTabTitle)){
                        missedCallFragment.loadMissedCallData(true);
                    }
                    else if(getTabTitle(tabLayout.getSelectedTabPosition()).equals("Contacts")){

                    }
                }

            }
        }
    };


    /**
     * Request code 1 covers the storage, contacts and audio set asked from the permission panel
     * and the denied dialog. A grant for code 2 places a call to the profile selected in the
     * current tab.
     */
    private RuntimePermissionHandler.PermissionResultListener permissionCallbacks = new RuntimePermissionHandler.PermissionResultListener() {

        @Override
        public void handleRationale(RuntimePermissionHandler.RationaleHandler mPermissionRequest, Activity activity, int requestCode, String[] permissions) {
            // Showing the rationale leads to another system dialog. The flag makes the resume that
            // follows skip the rebuild.
            skipResumeLoad = true;

            switch (requestCode) {

                case 1: {
                    contactsPermissionPending = true;
                    mPermissionRequest.launchPermissionRequest(activity, requestCode, permissions);
                    break;
                }
                case 2:{
                    mPermissionRequest.launchPermissionRequest(activity, requestCode, permissions);
                    break;
                }


            }
        }

        @Override
        public void onPermissionGranted(int requestCode, String[] permissions) {

            // Cleared so that the next resume rebuilds the tabs with the new permissions.
            skipResumeLoad = false;

            switch (requestCode) {

                case 1: {
                    contactsPermissionPending = false;
                    updateHeader();
                    Engine.getInstance().getConfigurationReader().setPermissionsHandled(true);
                    if(!SyncStatus.isSyncRunning()) {
                        ContactSyncManager.startSync(HomeActivity.this, false);
                    }
                    tabLayout.setVisibility(View.VISIBLE);
                    permissionLayout.setVisibility(View.GONE);
                    // setPermissionsHandled(true) above is what lets setupViewPager get past its
                    // early return.
                    setupViewPager();
                    break;
                }
                case 2:{

                        // Position -1 means no tab is selected, and then there is no profile to
                        // call. callProfile shows an error toast when the chosen tab yields a null
                        // profile.
                        if(tabLayout.getSelectedTabPosition() != -1){
                            String tabTitle = tabTitles[tabLayout.getSelectedTabPosition()];
                            ProfileBean bean = null;
                            if (voiceMailTabTitle.equals(tabTitle)) {
                                bean = voiceMailFragment.getSelectedProfile();
                            } else if (missedCallTabTitle.equals(tabTitle) || callsTabTitle.equals(tabTitle)) {
                                bean = missedCallFragment.getProfile();
                            }
                            callProfile(bean);

                        }

                    break;
                }

            }

        }

        @Override
        public void handleDenied(RuntimePermissionHandler.RationaleHandler mPermissionRequest, Activity activity, int requestCode, String[] permissions, int[] grantedPermissionIndexes, RuntimePermissionHandler.DENIED_REASON mDeniedReason) {
            skipResumeLoad = true;

            switch (requestCode) {

                case 1:{
                    // A refusal still counts as handled. The tabs are shown without the
                    // permissions, and the same engine event that setupViews queues is sent again.
                    Engine.getInstance().getConfigurationReader().setPermissionsHandled(true);
                    Engine.getInstance().addEngineEvent(1, 5, null);
                    updateHeader();
                    tabLayout.setVisibility(View.VISIBLE);
                    permissionLayout.setVisibility(View.GONE);
                    setupViewPager();
                    break;
                }
            }
        }

        @Override
        public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
            // The result is shown as a dialog; Common.showPermissionDialog decides what it offers.
            skipResumeLoad = true;
            Log.d("Tag","calling from homeactivity" + requestCode);

            switch (requestCode) {

                case 1:{
                    // On Android 13 (TIRAMISU) and later, the dialog appears only while the
                    // read-media permissions are missing. On earlier versions it always appears
                    // for code 1.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                        if(!PermissionUtil.hasPermissions(HomeActivity.this,PermissionUtil.readMediaPermissions)){
                            Common.showPermissionDialog(resources.getString(R.string.starge_and_cntct_nvr_ask), permissions, HomeActivity.this, false,null);
                        }
                    }else {
                        Common.showPermissionDialog(resources.getString(R.string.starge_and_cntct_nvr_ask), permissions, HomeActivity.this, false,null);
                    }
                    break;
                }
                case 2: {

                    // For the call request code, the dialog is shown with an empty message and
                    // true as its fourth argument.
                    Common.showPermissionDialog("", permissions, HomeActivity.this, true,null);
                    break;
                }
            }
        }
    };

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. serviceBound is set from the
     * return value before the connection callback arrives, so a quick second resume does not bind
     * again.
     */
    private void bindVoipService() {
        Intent svcIntent = new Intent(HomeActivity.this, VoipService.class);
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().setTag(tag);
            WelravoApp.getAppCore().debug("---------------------------------------------------------------Going to connect : "+serviceBound);
        }
        if (!serviceBound) {
            serviceBound = bindService(svcIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }


    }

    /**
     * Action modes are static on the fragments, so any open selection mode is closed no matter
     * which page started it.
     */
    private void finishActionModes() {
        if(VoiceMailFragment.actionMode != null)
            VoiceMailFragment.actionMode.finish();
        if(MissedCallFragment.actionMode != null)
            MissedCallFragment.actionMode.finish();
    }

    /**
     * Hides the error text of the selected tab's fragment, or refreshes the Favorites fragment.
     * Contacts needs nothing. It returns when no tab is selected.
     */
    private void refreshCurrentTab() {
        if (tabLayout.getSelectedTabPosition() == -1) {
            return;
        }
        String tabTitle = tabTitles != null ? tabTitles[tabLayout.getSelectedTabPosition()] : getTabTitle(tabLayout.getSelectedTabPosition());
        if (tabTitle.equals(voiceMailTabTitle)) {
            voiceMailFragment.hideErrorText();
        } else if (tabTitle.equals(missedCallTabTitle) || tabTitle.equals(callsTabTitle)) {
            missedCallFragment.hideError();
        } else if (tabTitle.equals(chatsTabTitle)) {
            chatsFragment.hideErrorText();
        } else if (tabTitle.equals("Contacts")) {

        } else if (tabTitle.equals("Favorites")) {
         if(favoritesFragment != null)
            favoritesFragment.refresh();
        }
    }

    /**
     * Badges are updated first, because a deleted message can change unread counts even when the
     * pager is not touched. Voicemail and call tabs refresh their own lists, and other tabs make
     * the whole adapter redraw.
     */
    private void refreshAfterDelete() {
        updateTabBadges();
        if (tabLayout.getSelectedTabPosition() == -1) {
            return;
        }
        String tabTitle = tabTitles[tabLayout.getSelectedTabPosition()];
        if (tabTitle.equals(voiceMailTabTitle)) {
            voiceMailFragment.refreshAfterUpdate();
        } else if (tabTitle.equals(missedCallTabTitle) || tabTitle.equals(callsTabTitle)) {
            missedCallFragment.clearSelectionAndUpdate();
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The item is kept so that the bundle status reply in handleEvent (event 180) can attach the
     * matching pack to it.
     */
    private void fetchBundleStatus() {
        phoneNumberItem = Common.getDefaultPhoneNumber(this);
        ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.userId = ConfigurationReader.getInstance().getUserId();
        Engine.getInstance().addEngineEvent(1, 180, serviceRequest);
    }

    /**
     * Reads the default display's metrics and returns its width in pixels.
     */
    private int getScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        return width;
    }

    private void hideSearchKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    /**
     * Clearing the text fires the search watcher with an empty string, which resets the selected
     * tab's filter before the toolbar comes back.
     */
    private void closeSearch() {
        hideSearchKeyboard();
        searchView.setText("");
        headerLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        searchVisible = false;
    }

    /**
     * Adds fixed entries to the shared StringSets collections.
     */
    private void registerDefaultContacts() {
        StringSets.firstSet.add("913333333333");
        StringSets.firstSet.add("+91 33 3333 3333");
        StringSets.secondSet.add("No CallerId");
    }

    /**
     * Looks up the ongoing-call strip and its timer text.
     */
    private void initCallInfo() {
        callTimeText = findViewById(R.id.calltime);
        callInfoLayout = findViewById(R.id.call_info);
        // Touching the strip opens the incoming call screen when the service reports no call type,
        // and the outgoing screen otherwise. Every touch is consumed, and nothing happens until
        // the service is bound.
        callInfoLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (voipService != null) {
                    if (TextUtils.isEmpty(voipService.getCallType())) {
                        startActivity(new Intent(WelravoApp.getAppContext(), InComingCallActivityV2.class));
                    } else {
                        startActivity(new Intent(WelravoApp.getAppContext(), OutgoingCallActivity.class));
                    }
                }
                return true;
            }
        });
    }

    /**
     * Runs on every onStart, so views are looked up again and the search watcher is added from
     * here each time.
     */
    private void initViews() {

        initCallInfo();
        searchView = findViewById(R.id.search_view);
        backIcon = findViewById(R.id.backBT);
        cancelIcon = findViewById(R.id.cancelBT);
        tabLayout = findViewById(R.id.tab_layout);
        headerLayout = findViewById(R.id.header_ll);
        navigationView = findViewById(R.id.navigation_view);
        setupDrawer(this, R.string.app_name, -1);

        fab = findViewById(R.id.btnFloatingAction);

        viewPager = findViewById(R.id.pager);
        // With a limit of two pages on each side and only three pages, all three fragments stay
        // created while paging.
        viewPager.setOffscreenPageLimit(2);

        homeSearchIcon = findViewById(R.id.home_search);
        homeSearchIcon.setVisibility(View.VISIBLE);
        speakerIcon = findViewById(R.id.speaker_status);
        speakerIcon.setVisibility(View.VISIBLE);


        permAllowButton = findViewById(R.id.perm_allow_btn);
        permIgnoreButton = findViewById(R.id.perm_ignore_btn);
        permissionLayout = findViewById(R.id.permission_lyt);

        // Out-call and OBD permissions for the primary number are taken from flags on the login
        // id.
        String loginId = Engine.getInstance().getConfigurationReader().getLoginId();
        outCallAllowedPrimary = Common.hasRmOutCallFlag(loginId);
        obdCallAllowed = Common.isObdEnabled(loginId);

        FileLogger flogger = new FileLogger();
        flogger.setTag(tag);
        if (Engine.loggingEnabled)
            flogger.debug("isOutCallAllowedForPrimary, isObdCallAllowedForPrimary : " + outCallAllowedPrimary + "    " + obdCallAllowed);

        hideSearchKeyboard();
        addSearchWatcher();
    }

    /**
     * Selects the tab whose title is at index Common.sortOrder. Other values, including -1, select
     * nothing.
     */
    private void selectInitialTab() {
        switch (Common.sortOrder) {
            case 0:
                showTabTitle(tabTitles[0]);
                break;
            case 1:
                showTabTitle(tabTitles[1]);
                break;
            case 2:
                showTabTitle(tabTitles[2]);
                break;
            case 3:
                showTabTitle(tabTitles[3]);
                break;
        }
    }



    /**
     * Sets up the tabs and their fragments and handles the deep links carried in the intent data.
     */
    private void initTabs() {
        // Position order: 0 calls, 1 Contacts, 2 voicemail. setupViewPager, updateTabBadges and
        // the page listener all index by these positions.
        tabTitles = new String[]{callsTabTitle, "Contacts", voiceMailTabTitle};
        boolean playLastMessage = false;
        long messageReferenceId = 0;
        // Extras are read and then removed. initTabs runs on every resume, and removal keeps a
        // later resume from replaying the same message or tab choice.
        if (getIntent().getExtras() != null) {
            playLastMessage = getIntent().getExtras().getBoolean("playLastMessage", false);
            messageReferenceId = getIntent().getExtras().getLong("MSG_id");
            int selectedTab = getIntent().getExtras().getInt("selectedTab", 0);
            // A selectedTab of 0 leaves the saved sortOrder unchanged, so an explicit request for
            // tab 0 cannot be told apart from no request.
            if(selectedTab != 0)
                Common.sortOrder = selectedTab;
            getIntent().removeExtra("playLastMessage");
            getIntent().removeExtra("MSG_id");
            getIntent().removeExtra("selectedTab");
        }

        // Deep links choose the tab by their last path segment. The data is cleared once used so
        // that a later resume does not apply it again.
        Uri data = getIntent().getData();
        if(data != null && data.getLastPathSegment() != null) {
            if (data.getLastPathSegment().equals("Chats")) {
                Common.sortOrder = 2;
                getIntent().setData(null);
            } else if (data.getLastPathSegment().equals("MissedCalls")) {
                // The tab index for missed calls and voicemails comes from Common.normalizeCode,
                // which is also given voipEnabled.
                Common.sortOrder = Common.normalizeCode(1, voipEnabled);
                getIntent().setData(null);
            } else if (data.getLastPathSegment().equals("Voicemails")) {
                Common.sortOrder = Common.normalizeCode(0, voipEnabled);
                getIntent().setData(null);
            }
        }

        // Runs before the pager is rebuilt, so it acts only on tabs left from an earlier setup. On
        // the first run there are none, and setupViewPager's setCurrentItem(sortOrder) picks the
        // page.
        selectInitialTab();

        // A new adapter and new fragment instances are made on every call, that is, on every
        // resume.
        pagerAdapter = new FragmentTabPagerAdapter(getSupportFragmentManager());
        voiceMailFragment = new VoiceMailFragment();
        // The voicemail fragment gets the play-last-message request and message id taken from the
        // extras above.
        Bundle bundle = new Bundle();
        bundle.putBoolean("playLastMessage", playLastMessage);
        bundle.putLong("MSG_id", messageReferenceId);
        voiceMailFragment.setArguments(bundle);
        missedCallFragment = new MissedCallFragment();
        chatsFragment = new ChatsFragment();
        contactsFragment = new ContactsFragment();
        favoritesFragment = new FavoritesFragment();


        // The tab listener of an earlier run is dropped; setupViewPager adds the pager's own again.
        tabLayout.clearOnTabSelectedListeners();
        setupViewPager();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting any tab clears pendingRefresh and runs isActive first, which tells the
                // playing fragment of the selected tab to play or stop.
                pendingRefresh = false;
                isActive();

                String tabTitle = getTabTitle(tabLayout.getSelectedTabPosition());
                WelravoApp.getAppCore().setTag(tag);
                if(Engine.loggingEnabled)
                WelravoApp.getAppCore().debug("current tab in ontabselected is " + tab.getPosition() + " : : current : : " + Common.sortOrder);


                if (searchVisible) {
                    closeSearch();
                }

                // Only a selection made by the user is saved: sortOrder becomes the position, the
                // pager follows, and the tab's badge is updated.
                if (!suppressTabSelect) {

                    Common.sortOrder = tab.getPosition();

                    if(Engine.loggingEnabled)
                    WelravoApp.getAppCore().debug("-----------> current Tab Position ---------> "+Common.sortOrder);

                    viewPager.setCurrentItem(Common.sortOrder);
                    updateTabBadge(Common.sortOrder, tabLayout.getTabAt(Common.sortOrder));
                    selectInitialTab();

                }

                // Only the Contacts tab is brightened here and given the add-person icon on the
                // action button. Other tabs keep the alpha createTabView set.
                View customTabView = tab.getCustomView();
                if (customTabView != null) {
                    TextView text = customTabView.findViewById(R.id.tab_text);
                    if (tabTitle.equals("Contacts")) {
                        fab.setClickable(true);
                        text.setAlpha(1f);
                        fab.setImageResource(R.drawable.ic_person_add_white_24dp);
                    }
                }

                // Any open selection mode is closed, and the action button is shown or hidden for
                // the new sortOrder.
                finishActionModes();
                updateFabVisibility();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                // A null tab rebuilds the whole screen through refreshScreen.
                if(tab == null)
                {
                    refreshScreen();
                }
                else {
                    // Dims the text of the unselected tab to 0.65 when the selected position's
                    // title is Contacts, Favorites, calls or voicemail. The method returns early
                    // if the tab's custom view has no text view.
                    String tabTitle = getTabTitle(tabLayout.getSelectedTabPosition());

                    TextView text = tab.getCustomView().findViewById(R.id.tab_text);
                    if(text == null)
                        return;

                    WelravoApp.getAppCore().setTag(tag);
                if(Engine.loggingEnabled)
                    WelravoApp.getAppCore().debug("TAB UNSELECTED AT POSITION <<<"+tab.getText());

                    if (tabTitle.equals("Contacts")) {
                    text.setAlpha(0.65f);
                    } else if (tabTitle.equals("Favorites")) {
                    text.setAlpha(0.65f);
                } else if (tabTitle.equals(callsTabTitle) | tabTitle.equals(voiceMailTabTitle)) {
                    text.setAlpha(0.65f);
                }
            }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Reads back whatever the rebuild selected. It can be -1 when no tab is selected, and
        // createTabView and other callers check for that.
        Common.sortOrder = tabLayout.getSelectedTabPosition();
        suppressTabSelect = false;

        // Deep links that act after the tabs are built: the rate dialog, opening the drawer, or
        // the credits store. Any other segment is just cleared.
        if (data != null && data.getLastPathSegment() != null) {
            if (data.getLastPathSegment().equals("rate")) {
                // When offline, the rate link only shows a toast and sets up the drawer. The data
                // is not cleared, so the link is tried again on the next resume.
                if (!Common.isDeviceOnline(getApplicationContext())) {
                    showToast(Common.getNetworkStatusText(getApplicationContext()), 49, false, 1);
                    setupDrawer(this, pendingMenuId, -1);
                    return;
                }
                // Keeps a second rate dialog from stacking on one that is still showing.
                if (alertDialog == null || (alertDialog != null && !alertDialog.isShowing())) {
                    showRateUsDialog();
                }
                getIntent().setData(null);
            } else if (data.getLastPathSegment().equals("SlideMenu")) {
                // The drawer opens on the remembered menu entry, or on the app_name entry when
                // none has been set.
                if (pendingMenuId == 0)
                    pendingMenuId = R.string.app_name;
                setupDrawer(this, pendingMenuId, -1);
                openDrawer();
                getIntent().setData(null);
                return;
            } else if (data.getLastPathSegment().equals("CreditsScreen")) {
                showToast("CreditsScreen", 49, false, 1);
                String loginId = Engine.getInstance().getConfigurationReader().getLoginId();
                PhoneNumberItem phoneNumberItem = Common.getDefaultPhoneNumber(WelravoApp.getAppContext());
                // Chooses the store tab. It is 1 by default and 0 only when the login has no VN
                // purchase flag and the country name is not one of the three unsupported-carrier
                // strings. For example, a known country without the flag opens tab 0.
                int purchaseTab = 1;
                if (!Common.hasVnPurchaseFlag(loginId)
                        && !phoneNumberItem.getCountryName().equalsIgnoreCase(getResources()
                        .getString(R.string.unknown_carrier))
                        && !phoneNumberItem.getCountryName().equalsIgnoreCase(getResources()
                        .getString(R.string.carrier_not_supported))
                        && !phoneNumberItem.getCountryName().equalsIgnoreCase(getResources()
                        .getString(R.string.carrier_not_listed))) {
                    purchaseTab = 0;
                }
                // The store opens only when purchase is enabled. The link data is cleared either
                // way.
                if (Engine.getInstance().getConfigurationReader().isPurchaseEnabled()) {
                    Intent intent = new Intent(this, PurchaseStoreActivity.class);
                    intent.putExtra("child", purchaseTab);
                    startActivity(intent);
                }
                getIntent().setData(null);
                return;
            } else {
                getIntent().setData(null);
            }
        }


        // Reached only when no deep link returned early above, so the drawer and store paths skip
        // the header refresh.
        dismissWelcomeDialog();
        updateHeader();
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                }

            });
        }
    }

    /**
     * Shown when the user ignores the permission panel. "Yes" goes on without the permissions, and
     * "Allow" asks again with request code 1.
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder;
        // The custom dialog style is used above API 22. Earlier versions get the default theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        else
            builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.permission_denied_dialog_title));
        builder.setMessage(getString(R.string.permission_denied_dialog_description));
        // Continuing without the permissions follows the same steps as a denial in handleDenied.
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Engine.getInstance().getConfigurationReader().setPermissionsHandled(true);
                Engine.getInstance().addEngineEvent(1, 5, null);
                tabLayout.setVisibility(View.VISIBLE);
                permissionLayout.setVisibility(View.GONE);
                setupViewPager();
            }
        });
        // Asks again with the storage, contacts and audio set, without the Android 13 media branch
        // used by the panel's allow button.
        builder.setNegativeButton(R.string.allow_btn_txt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestPermissions(1, PermissionUtil.storageContactsAudioPermissions);
                Engine.getInstance().getConfigurationReader().setPermissionsHandled(true);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Every text change searches the selected tab again.
     */
    private void addSearchWatcher() {
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                WelravoApp.getAppCore().setTag(tag);
                if(Engine.loggingEnabled)
                WelravoApp.getAppCore().info("onTextChanged() : Enter");
                // Typing searches with the first-words mode (true), while refreshSearchResults
                // uses false.
                searchCurrentTab(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Places a call to the profile through DialpadActivity. The image url is worked out only for
     * the debug log.
     */
    public void callProfile(ProfileBean profileBean) {
        if (profileBean != null) {
            String imgUrl;
            if (profileBean.picRemotePath != null) {
                imgUrl = profileBean.picRemotePath;
            } else {
                imgUrl = profileBean.picLoaclPath;
            }
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().setTag(tag);
                WelravoApp.getAppCore().debug("Cano : " + profileBean.getCanonicalPhoneNumber() + " name : " + profileBean.dispName + " imgUrl : " + imgUrl + "  isIv : " + profileBean.iv);
            }
            int isIv = profileBean.iv;

            // The canonical number is derived in two steps. First it is formatted as E.164 from
            // dataNumber. If that still gives nothing and a display number exists, it is formatted
            // from the display number, and an empty dataNumber is filled from it.
            if (TextUtils.isEmpty(profileBean.canonicalPhoneNumber)||(profileBean.canonicalPhoneNumber == null)) {
                profileBean.canonicalPhoneNumber = Common.formatE164(WelravoApp.getAppContext(), profileBean.dataNumber);
            }
            if (TextUtils.isEmpty(profileBean.canonicalPhoneNumber)) {
                if (!TextUtils.isEmpty(profileBean.displayFormattedNumber)) {
                    profileBean.canonicalPhoneNumber = Common.formatE164(WelravoApp.getAppContext(), profileBean.displayFormattedNumber);
                    if (TextUtils.isEmpty(profileBean.dataNumber)) {
                        profileBean.dataNumber = profileBean.displayFormattedNumber;
                    }
                }
            }
            // The derived canonical number is written back into the bean before the call, so the
            // caller's profile object is changed.
            DialpadActivity.placeCall(profileBean, profileBean.canonicalPhoneNumber, HomeActivity.this);
        } else {
            // A null profile, for example when no tab gives one, only shows a generic toast at the
            // bottom.
            showToast("Something went wrong", 80, false, 0);
        }
    }

    private void refreshSearchResults() {
        searchCurrentTab(false);
    }

    /**
     * A configured custom logo takes priority. The bundled logo is used only when a custom carrier
     * theme is on. In both cases the profile image is loaded afterwards.
     */
    private void updateHeader() {
        if (Engine.getInstance().getConfigurationReader().isCustomLogoEnabled()) {
            loadCustomHeaderLogo();
        } else {
            if(CarrierPrefs.isCustomCarrierThemeEnabled(WelravoApp.getAppContext()))
                loadDefaultHeaderLogo();
        }
        loadProfileImage();
    }

    /**
     * The button shows only on tab 1. Tabs 0, 2 and 3 hide it, and any other value, such as -1,
     * leaves it as it was.
     */
    private void updateFabVisibility() {

        if(Common.sortOrder == 0 || Common.sortOrder == 2 || Common.sortOrder == 3){
            fab.setVisibility(View.GONE);
        }
        if(Common.sortOrder == 1){
            fab.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Loads the configured logo into the action bar. It needs either the storage or the read-media
     * permissions, and returns without a logo when both are missing.
     */
    private void loadCustomHeaderLogo() {

        // The read-media check covers Android 13 and later, where the storage permission set is
        // not granted.
        if (!PermissionUtil.hasPermissions(HomeActivity.this,PermissionUtil.storagePermissions))  {

                if(!PermissionUtil.hasPermissions(HomeActivity.this,PermissionUtil.readMediaPermissions)) {
                    return;
                }


        }

        ActionBar actionBar = this.getSupportActionBar();

        try{
            String imgUrl = Engine.getInstance().getConfigurationReader().getIvHomeLogo();
            if (!TextUtils.isEmpty(imgUrl)) {
                // The logo is a square sized from the action bar's default height divided by 1.75.
                // For a 168 px bar that is 96 × 96 px. Any failure while loading leaves the logo
                // unchanged.
                int adjustedHeight = (int) ((int) getResources()
                        .getDimension(R.dimen.abc_action_bar_default_height_material) / 1.75);
                int adjustedWidth = adjustedHeight;
                Bitmap bmp = Common.loadBitmapWithRetry(imgUrl, adjustedHeight, adjustedWidth, true);
                if (bmp != null) {
                    BitmapDrawable logo = new BitmapDrawable(getResources(), bmp);
                    actionBar.setLogo(logo);
                }
            }
        }catch (Exception ignored){}
    }

    /**
     * One listener serves every header and button view, switching on the view id. It is made again
     * and reassigned on every resume.
     */
    private void setupClickListeners() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (view.getId()) {
                    // Opening search swaps the toolbar for the search row, forces the keyboard up,
                    // and counts the click.
                    case R.id.home_search:
                        headerLayout.setVisibility(View.VISIBLE);
                        toolbar.setVisibility(View.GONE);
                        searchView.requestFocus();
                        showSoftKeyboard();
                        searchVisible = true;
                        Engine.getInstance().directoryHelper.searchClicks++;
                        break;
                    // Clearing the text resets the filter through the watcher, and
                    // refreshCurrentTab hides the tab's error text.
                    case R.id.cancelBT:
                        searchView.setText("");
                        refreshCurrentTab();
                        break;
                    case R.id.backBT:
                        closeSearch();
                        refreshCurrentTab();
                        break;
                    // Android 13 and later ask for the media set, and earlier versions for
                    // storage, contacts and audio. Both use request code 1 and are marked handled
                    // at once.
                    case R.id.perm_allow_btn:

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            requestPermissions(1, PermissionUtil.mediaPermissions);
                        } else {
                                requestPermissions(1, PermissionUtil.storageContactsAudioPermissions);
                        }
                        Engine.getInstance().getConfigurationReader().setPermissionsHandled(true);
                        break;
                    case R.id.perm_ignore_btn:
                        showPermissionDeniedDialog();
                        break;
                    case R.id.speaker_status:
                        // The speaker can only be toggled while no VoIP call is active. The mode
                        // is stored and then pushed to the playing fragment of the selected tab.
                        if(!VoipService.callActive) {
                            View focusedView = getCurrentFocus();
                            if(focusedView != null)
                            focusedView.clearFocus();
                            toggleSpeaker(speakerIcon);
                            refreshTabPlayback();
                            Engine.getInstance().directoryHelper.speakerClicks++;
                        }


                        break;
                    // On Contacts, the system add-contact screen opens, and onActivityResult (code
                    // 100) reloads contacts. On Favorites, a contact picker opens. Elsewhere, the
                    // dialpad opens if the device is online, or a no-network dialog shows.
                    case R.id.btnFloatingAction:
                        if (tabTitles[tabLayout.getSelectedTabPosition()].equals("Contacts")) {
                            Intent intent = new Intent(Intent.ACTION_INSERT);
                            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                            startActivityForResult(intent, 100);
                        } else if(tabTitles[tabLayout.getSelectedTabPosition()].equals("Favorites")){
                            favoritesFragment.refresh();
                            Intent intent = new Intent(appContext, ContactActivityv3.class);
                            startActivityForResult(intent, 1);
                        } else if (Common.isDeviceOnline(HomeActivity.this)) {
                            Intent intent = new Intent(appContext, DialpadActivity.class);
                            startActivity(intent);
                        } else {
                            showNoNetworkDialog();
                        }
                        break;

                }
            }
        };
        homeSearchIcon.setOnClickListener(clickListener);
        speakerIcon.setOnClickListener(clickListener);
        backIcon.setOnClickListener(clickListener);
        cancelIcon.setOnClickListener(clickListener);
        fab.setOnClickListener(clickListener);
        permAllowButton.setOnClickListener(clickListener);
        permIgnoreButton.setOnClickListener(clickListener);

    }

    /**
     * Decodes the bundled logo in two passes. The first pass reads only its bounds. An
     * inSampleSize is then chosen for the target size, and the second pass decodes the reduced
     * bitmap.
     */
    private void loadDefaultHeaderLogo() {
        ActionBar actionBar = this.getSupportActionBar();
        try {
            // The target is a square of the action bar's default height divided by 2.16. For 168
            // px that gives 77 px after truncation.
            int adjustedHeight = (int) ((int) getResources()
                    .getDimension(R.dimen.abc_action_bar_default_height_material) / 2.16);
            int adjustedWidth = adjustedHeight;
            Bitmap bmp = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.solamiland_logo, opts);
            opts.inSampleSize = Common.calculateInSampleSize(opts, adjustedHeight, adjustedWidth);
            opts.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.solamiland_logo, opts);
            if (bmp != null) {
                BitmapDrawable logo = new BitmapDrawable(getResources(), bmp);
                actionBar.setLogo(logo);
            }
        } catch (Exception e) {
            if(Engine.loggingEnabled) {
                WelravoApp.getAppCore().error(e.getStackTrace().toString());
            }
        }
    }

    /**
     * Only the voicemail and chats tabs play audio, so only they are given the new speaker mode.
     */
    private void refreshTabPlayback() {
        if (tabLayout.getSelectedTabPosition() == -1) {
            return;
        }
        String tabTitle = tabTitles[tabLayout.getSelectedTabPosition()];
        if (tabTitle.equals(voiceMailTabTitle)) {
            if (voiceMailFragment != null)
                voiceMailFragment.setSpeakerMode(Engine.getInstance().getConfigurationReader().getSpeakerMode());
        } else if (tabTitle.equals(chatsTabTitle)) {
            if(chatsFragment != null)
            chatsFragment.setSpeakerMode(Engine.getInstance().getConfigurationReader().getSpeakerMode());
        }
    }

    /**
     * Builds the three pages in tabTitles order. It does nothing until permissions are handled, so
     * during the permission panel the adapter stays empty.
     */
    private void setupViewPager() {
        if (!Engine.getInstance().getConfigurationReader().isPermissionsHandled())
            return;
        // Pages are added in the same order as the tab titles, so page i and tab i always share a
        // title.
        pagerAdapter.addFragment(getFragmentForTitle(tabTitles[0]), tabTitles[0]);
        pagerAdapter.addFragment(getFragmentForTitle(tabTitles[1]), tabTitles[1]);
        pagerAdapter.addFragment(getFragmentForTitle(tabTitles[2]), tabTitles[2]);
        viewPager.setAdapter(pagerAdapter);
        // The page listener of an earlier run is dropped; setupWithViewPager adds the tabs' own again.
        viewPager.clearOnPageChangeListeners();
        // Passing false for autoRefresh means the TabLayout does not rebuild its tabs when the
        // adapter reports a change. The custom tab views set below therefore survive
        // pagerAdapter.notifyDataSetChanged().
        tabLayout.setupWithViewPager(viewPager,false);

        tabLayout.getTabAt(0).setCustomView(createTabView(this, tabTitles[0], getUnreadCount(tabTitles[0]), 0));
        tabLayout.getTabAt(1).setCustomView(createTabView(this, tabTitles[1], 0, 1));
        tabLayout.getTabAt(2).setCustomView(createTabView(this, tabTitles[2], 0, 2));
        // Opens the page saved in Common.sortOrder, which is -1 when no tab was selected.
        viewPager.setCurrentItem(Common.sortOrder);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // On page 0, unread missed calls reload the call data before the error text is
                // hidden.
                if (i == 0 || i == 3) {
                    String tabName = tabTitles[i];
                    if (getUnreadCount(tabName) > 0 && (tabName.equals(callsTabTitle) || tabName.equals(missedCallTabTitle))) {
                        missedCallFragment.updateMissedCallData(false);
                    }
                    refreshCurrentTab();
                }

                // The Contacts page reloads when a search was typed there, or when the favorites
                // changed the contacts.
                if(i == 2 ) {
                    if(contactsSearchPending == true) {
                        contactsSearchPending = false;
                        FavoritesFragment.contactsChanged = false;
                        contactsFragment.reloadContacts();
                    }
                }
                if(i == 2) {
                    if(FavoritesFragment.contactsChanged) {
                        contactsFragment.reloadContacts();
                    }
                }
                // The favorites page (position 1) reloads contacts after a search there, and
                // refreshes when the contacts fragment reports a change.
                if(i == 1 ) {
                    if(favoritesSearchPending == true) {
                        favoritesSearchPending = false;
                        contactsFragment.reloadContacts();
                    }
                }
                if(i == 1) {
                    if(ContactsFragment.contactsChanged) {
                        refreshCurrentTab();
                    }
                }
            }
        });



    }

    /**
     * Forces the soft keyboard up for the search field, which requestFocus alone may not do.
     */
    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Runs on pause, or on focus loss for isSamsung devices. It dismisses the rate dialog, saves
     * the selected tab for the next initTabs, and stops playback.
     */
    private void onPauseCleanup() {
        releaseHelpers();
        if (tabLayout != null) {
            // Saving the position here is what lets refreshScreen reopen the same tab after a
            // pause.
            Common.sortOrder = tabLayout.getSelectedTabPosition();
        }
        refreshFragments();
        isActive();
        pendingRefresh = false;
        suppressTabSelect = false;
    }

    private void releaseHelpers() {
        releaseRatingHelper();
    }


    /**
     * Stops voicemail playback and pauses chats playback, but only once the adapter exists. A
     * failure is logged and reported to Crashlytics instead of being thrown.
     */
    public void refreshFragments() {
        try {
            if (pagerAdapter != null) {
                if (voiceMailFragment != null) {
                    voiceMailFragment.stopPlayback();
                }
                if (chatsFragment != null) {
                    chatsFragment.pausePlayback();
                }
            }
        } catch (Exception e) {
            if(Engine.loggingEnabled)
            WelravoApp.getAppCore().error("HomeActivity.nimationInTabs() Exception : " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Inflates one tab header. Its icon is picked by title, and its text is dimmed to 0.65 unless
     * it is the saved tab. One of two badges shows the unread count.
     */
    public View createTabView(Context context, String tabTitle, int unreadCount, int position) {
        RelativeLayout view;

        view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tab_title_layout, null);

        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView textView = view.findViewById(R.id.tab_text);
        if (tabTitle.equals(callsTabTitle)) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_white, 0, 0, 0);
            textView.setAlpha(0.65f);
        }
        if (tabTitle.equals("Favorites")) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fav, 0, 0, 0);
            textView.setAlpha(0.65f);
        }
        if (tabTitle.equals("Contacts")) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_contacts, 0, 0, 0);
            textView.setAlpha(0.65f);
        }
        if (tabTitle.equals(voiceMailTabTitle)) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.quantum_ic_voicemail_white_24, 0, 0, 0);
            textView.setAlpha(0.65f);
        }
        // Unselected tab text is dimmed to 0.65, and the tab matching sortOrder is drawn at full
        // alpha. A sortOrder of -1 (no tab selected yet) matches no tab.
        if (Common.sortOrder >= 0 && tabTitle.equals(tabTitles[Common.sortOrder])) {
            textView.setAlpha(1f);
        }

        // Both badges start hidden. Counts up to 99 use the small badge and larger counts use the
        // wide one. For example, 150 shows "99+" on tab_badge_99.
        TextView tabBadge = view.findViewById(R.id.tab_badge);
        TextView tabBadge_99 = view.findViewById(R.id.tab_badge_99);
        tabBadge.setVisibility(View.GONE);
        tabBadge_99.setVisibility(View.GONE);
        if (unreadCount <= 99)
            setBadgeText(tabBadge, unreadCount, textView);
        else
            setBadgeText(tabBadge_99, unreadCount, textView);
        return view;
    }

    /**
     * Does nothing for a tab without a custom view. Both badges are hidden first, so at most one
     * is visible afterwards.
     */
    public void setTabBadge(TabLayout.Tab tab, int unreadCount) {
        if (tab.getCustomView() == null)
            return;
        tab.getCustomView().findViewById(R.id.tab_badge).setVisibility(View.GONE);
        tab.getCustomView().findViewById(R.id.tab_badge_99).setVisibility(View.GONE);
        if (unreadCount <= 99)
            setBadgeText((TextView) tab.getCustomView().findViewById(R.id.tab_badge), unreadCount, tab.getCustomView().findViewById(R.id.tab_text));
        else
            setBadgeText((TextView) tab.getCustomView().findViewById(R.id.tab_badge_99), unreadCount, tab.getCustomView().findViewById(R.id.tab_text));
    }

    /**
     * Zero or negative counts hide the badge. Above 99 the text is capped at "99+". The tab text
     * view passed in is not used.
     */
    private void setBadgeText(TextView textView, int unreadCount, View tabTextView) {
        if (unreadCount > 0) {
            textView.setVisibility(View.VISIBLE);
            if (unreadCount <= 99)
                textView.setText(Integer.toString(unreadCount));
            else
                textView.setText("99+");
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Position 0 uses the first title's count and position 3 uses the third title's count. Any
     * other position counts 0. Only a positive count is applied, so a badge that dropped to zero
     * keeps its old text here.
     */
    public void updateTabBadge(int position, TabLayout.Tab tabAt) {
        int unreadCount = 0;
        switch (position) {
            case 0:
                unreadCount = getUnreadCount(tabTitles[0]);
                break;
            case 3:
                unreadCount = getUnreadCount(tabTitles[2]);
                break;
            case 1:
                break;
        }

        // Unlike updateTabBadges, a zero count is not passed on, so this never hides a badge.
        if(tabAt != null && unreadCount > 0)
            setTabBadge(tabAt, unreadCount);

    }

    /**
     * Sets all three badges, zero counts included, which hides them. The Contacts title has no
     * counter and always gets 0.
     */
    public void updateTabBadges() {
        if (tabLayout != null && tabLayout.getTabCount() != 0) {
            setTabBadge(tabLayout.getTabAt(0), getUnreadCount(tabTitles[0]));
            setTabBadge(tabLayout.getTabAt(2), getUnreadCount(tabTitles[2]));
            setTabBadge(tabLayout.getTabAt(1), getUnreadCount(tabTitles[1]));

        }
    }

    /**
     * Empties the timer and hides the strip. updateCallInfoVisibility only ever shows it.
     */
    public void hideCallInfo() {
        callTimeText.setText("");
        callInfoLayout.setVisibility(View.GONE);
    }


    /**
     * Registered once in setupViews and unregistered in onDestroy, so network changes reach the
     * fragments for the whole life of the activity.
     */
    public void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(networkStatusKey);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).registerReceiver(networkStatusReceiver, filter);
    }

    public BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra is ignored. A missing boolean would read as online.
            if (intent.hasExtra(networkStatusKey)) {
                boolean isOnline = intent.getBooleanExtra(networkStatusKey, true);
                updateNetworkStatus(isOnline);
            }

        }
    };

    /**
     * The four call actions go to VoipCallInfoReceiver, which reports them to onStatusChanged. It
     * is unregistered only in onDestroy.
     */
    protected void registerCallInfoReceiver() {
        callInfoReceiver = new VoipCallInfoReceiver(this);
        IntentFilter callRinging = new IntentFilter();
        callRinging.addAction("ActionVoipCallInit");
        callRinging.addAction("ActionVoipCallAccepted");
        callRinging.addAction("ActionVoipCallCompleted");
        callRinging.addAction("ActionVoipCallSpeakerMode");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).registerReceiver(callInfoReceiver, callRinging);
    }

    /**
     * Posted to the UI thread so that the service callbacks can call it. The strip is shown only
     * while a call is ringing or active.
     */
    public void updateCallInfoVisibility() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (VoipService.callRinging || VoipService.callActive) {
                    callInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    protected void unregisterCallInfoReceiver() {
        if (callInfoReceiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).unregisterReceiver(callInfoReceiver);
            callInfoReceiver = null;
        }
    }

    /**
     * Code 100 is the add-contact screen started from the action button. The new contact is picked
     * up by reloading the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            contactsFragment.reloadContacts();
        }
    }

    /**
     * With search open, back only closes it. On position 2, the contacts selection mode is
     * switched off before the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (searchVisible) {
            closeSearch();
            refreshCurrentTab();
        } else {
            if (tabLayout.getSelectedTabPosition() == 2) {
                contactsFragment.selectionMode = false;
            }
            super.onBackPressed();
        }
    }

    /**
     * The service is unbound only while bound, and serviceBound is reset so a later unbind is
     * skipped.
     */
    @Override
    protected void onDestroy() {
        releaseHelpers();
        super.onDestroy();
        unregisterCallInfoReceiver();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).unregisterReceiver(networkStatusReceiver);
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * The new intent replaces the old one, so the next initTabs reads its extras and deep-link
     * data.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        if (Engine.loggingEnabled) {
           FileLogger flogger = WelravoApp.getAppCore();
            flogger.setTag(tag);
            flogger.info(" : onPause()");
        }

        // For isSamsung devices, cleanup is left to onWindowFocusChanged.
        if (!isSamsung) {
            onPauseCleanup();
        }

        super.onPause();
    }


    /**
     * initViews must run before anything below, because tabLayout and permissionLayout are found
     * there.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initViews();

        if (Engine.loggingEnabled) {
            FileLogger flogger = WelravoApp.getAppCore();
            flogger.setTag(tag);
            flogger.info(" : onStart()");
        }

        // The sync receiver is paired with the unregister in onStop.
        registerReceiver(syncReceiver, new IntentFilter("sync_broadcast"));

        // Until permissions are handled, the panel replaces the tabs, and the bundle status is
        // fetched.
        if (!Engine.getInstance().getConfigurationReader().isPermissionsHandled()) {
            tabLayout.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);
            fetchBundleStatus();
        } else {
            permissionLayout.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
        }

        // When contacts and audio permissions are already granted, the panel step is skipped:
        // permissions are marked handled, a contact sync starts unless one is running, and the
        // tabs show.
        if (PermissionUtil.hasPermissions(HomeActivity.this, Common.concatArrays(new String[][]{PermissionUtil.contactsPermissions, PermissionUtil.audioPermissions}))) {
            Engine.getInstance().getConfigurationReader().setPermissionsHandled(true);
            if(!SyncStatus.isSyncRunning()) {
                ContactSyncManager.startSync(HomeActivity.this, false);
            }
            permissionLayout.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
        }

        // The strip is reset and then shown again only if the service reports a ringing or active
        // call.
        hideCallInfo();
        updateCallInfoVisibility();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Engine.loggingEnabled) {
            FileLogger flogger = WelravoApp.getAppCore();
            flogger.setTag(tag);
            flogger.info(" : onStop()");
        }
        // Matches the registerReceiver in onStart.
        if (syncReceiver != null)
            unregisterReceiver(syncReceiver);
        hideSearchKeyboard();

    }

    /**
     * For isSamsung devices, losing focus runs the pause cleanup. Regaining it runs the cleanup
     * again if the host's player is still playing, and then makes this screen current.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (isSamsung && !hasFocus) {
            onPauseCleanup();
        }else if(isSamsung && hasFocus) {
            if(getCurrentMessage().isPlaying())
                onPauseCleanup();
            setCurrentActivity(this);
        }
    }

    /**
     * Maps a title to its fragment instance. Unknown titles give null.
     */
    private Fragment getFragmentForTitle(String title) {
        if (title.equals(callsTabTitle) || title.equals(missedCallTabTitle))
            return missedCallFragment;
        else if (title.equals(voiceMailTabTitle))
            return voiceMailFragment;
        else if (title.equals(chatsTabTitle))
            return chatsFragment;
        else if (title.equals("Contacts"))
            return contactsFragment;
        else if (title.equals("Favorites"))
            return favoritesFragment;
        return null;

    }

    /**
     * Unread counts come from the shared tile counters. Titles without a counter, such as Contacts
     * and Favorites, give 0.
     */
    private int getUnreadCount(String tabName) {
        int count = 0;
        if (tabName.equals(callsTabTitle) || tabName.equals(missedCallTabTitle)) {
            count = ChatTilesDataManager.getInstance().unreadMissedCallCount;
        } else if (tabName.equals(voiceMailTabTitle)) {
            count = ChatTilesDataManager.getInstance().unreadVoiceMailCount;
        } else if (tabName.equals(chatsTabTitle)) {
            count = ChatTilesDataManager.getInstance().unreadCount;
        }
        return count;
    }


    /**
     * Tells the selected playing fragment to play the current voicemail or stop the current chat
     * voice, both with false. It returns true only for those two tabs, and false for other tabs or
     * when no tab is selected.
     */
    @Override
    public boolean isActive() {
        if (tabLayout.getSelectedTabPosition() == -1) {
            return false;
        }
        String selectedTabTitle = tabTitles[tabLayout.getSelectedTabPosition()];
        if (selectedTabTitle.equals(voiceMailTabTitle)) {
            pendingRefresh = false;
            if (voiceMailFragment != null)
                voiceMailFragment.playCurrentMessage(false);
            return true;
        } else if (selectedTabTitle.equals(chatsTabTitle)) {
            pendingRefresh = false;
            if (chatsFragment != null)
                chatsFragment.stopCurrentVoice(false);
            return true;
        }
        return false;
    }


    /**
     * Reports the pendingRefresh flag to the playback host interface.
     */
    @Override
    public boolean isPlaybackEnabled() {
        return pendingRefresh;
    }

    @Override
    public AudioPlayer getCurrentMessage() {
       return getAudioPlayer();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        uiType = 25;
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    /**
     * The resume step. It makes this screen current, registers the call receiver, refreshes tiles
     * if needed, then rebuilds the tabs and listeners and binds the service.
     */
    @Override
    protected void refreshScreen() {
        FileLogger flogger = WelravoApp.getAppCore();
        flogger.setTag(tag);
        if (Engine.loggingEnabled) {
            flogger.info(" : onResumePost()");
        }
        // Avoid heavy lifting while permissions are being requested
        if (skipResumeLoad) {
            if (Engine.loggingEnabled) {
                flogger.info(" : onResumePost() skipping onResume() load");
            }
            skipResumeLoad = false;
            return;
        }

        // From here on, engine events are delivered to this screen through the UI state machine.
        setCurrentActivity(this);
        // The activity can be resumed without being recreated, so register the call info receiver if it is missing
        if (callInfoReceiver == null) {
            registerCallInfoReceiver();
        }


        // When there are no cached tiles, or an update is pending, the tile data is refreshed on a
        // background thread and the pending flag is cleared afterwards. The tabs below are built
        // without waiting for it.
        cachedBeans = ChatTilesDataManager.getInstance().getAllTiles(true);
        if (cachedBeans == null || (cachedBeans != null && cachedBeans.size() == 0) ||
                ChatTilesDataManager.getInstance().isPendingUpdate()) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    ChatTilesDataManager.getInstance().refresh();
                    ChatTilesDataManager.getInstance().setPendingUpdate(false);
                }
            });
        }




        // Set before initTabs so that its selection by code keeps the saved sortOrder. initTabs
        // clears it at its end.
        if (!suppressTabSelect) {
            suppressTabSelect = true;
        }
        // Tabs are rebuilt on every resume; this is where the deep links and intent extras are
        // handled.
        initTabs();
        setupClickListeners();
        updateHeaderBadge(Engine.getInstance().getConfigurationReader().getSpeakerMode(), speakerIcon);


        hideSearchKeyboard();



        // Restores the add-person icon when the rebuild lands on Contacts.
        if(tabLayout.getSelectedTabPosition() != -1 && tabTitles[tabLayout.getSelectedTabPosition()].equals("Contacts")) {
            fab.setImageResource(R.drawable.ic_person_add_white_24dp);
        }

        // The service is bound on each resume, and bindVoipService skips the bind when already
        // bound.
        bindVoipService();
        Engine.getInstance().getConfigurationReader().onHomeResumed();

        updateFabVisibility();

    }

    /**
     * Sends the current search text to the selected tab's fragment. For Contacts and Favorites it
     * also marks a reload for the next time that page is selected.
     */
    private void searchCurrentTab(boolean isFirstWordsSearch) {
        String searchText = searchView.getText().toString();
        if (tabLayout.getSelectedTabPosition() == -1) {
            return;
        }
        String selectedTabTitle = tabTitles != null ? tabTitles[tabLayout.getSelectedTabPosition()] : getTabTitle(tabLayout.getSelectedTabPosition());
        if (selectedTabTitle.equals(voiceMailTabTitle)) {
            voiceMailFragment.searchVoiceMail(isFirstWordsSearch, searchText);
        } else if (selectedTabTitle.equals(missedCallTabTitle) || selectedTabTitle.equals(callsTabTitle)) {
            missedCallFragment.filterMissedCalls(isFirstWordsSearch, searchText);
        } else if (selectedTabTitle.equals(chatsTabTitle)) {
            chatsFragment.filterConversations(isFirstWordsSearch, searchText);
        } else if (selectedTabTitle.equals("Contacts")) {
            contactsFragment.search(isFirstWordsSearch,searchText);
            contactsSearchPending = true;
        } else if(selectedTabTitle.equals("Favorites")) {
            favoritesFragment.setSearchQuery(isFirstWordsSearch,searchText);
            favoritesSearchPending = true;
        }
    }

    /**
     * Only fragments currently visible are told the network state.
     */
    private void updateNetworkStatus(boolean isOnline) {
        if (voiceMailFragment != null && voiceMailFragment.isVisible())
            voiceMailFragment.setNetworkMsgVisible(isOnline);
        if (missedCallFragment != null && missedCallFragment.isVisible())
            missedCallFragment.setNetworkMsgVisible(isOnline);
        if (contactsFragment != null && contactsFragment.isVisible())
            contactsFragment.setNetworkMsgVisible(isOnline);
        if (favoritesFragment != null && favoritesFragment.isVisible())
            favoritesFragment.setNetworkMessageHidden(isOnline);

    }

    /**
     * A ring from the service shows the call strip.
     */
    @Override
    public void onRingStarted() {
        updateCallInfoVisibility();
    }

    /**
     * Called by the service with the elapsed call time. The text is set on the UI thread.
     */
    @Override
    public void updateTimerText(String time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callTimeText.setText(time);
            }
        });
    }

    /**
     * This screen exposes no media player, state or message path of its own. Playback goes through
     * getCurrentMessage.
     */
    @Override
    public MediaPlayer getMediaPlayer() {
        return null;
    }

    @Override
    public int getPlayerState() {
        return 0;
    }

    @Override
    public String getMessagePath() {
        return null;
    }

    /**
     * One-time setup at creation. It sets the layout, starts location and engine requests,
     * initialises the Facebook SDK and VoipService, applies analytics settings, and registers the
     * network receiver.
     */
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        FileLogger flogger = new FileLogger();
        flogger.setTag(tag);
        setContentView(R.layout.home_activity_layout);
        appContext = getApplicationContext();
        new Handler();
        registerDefaultContacts();

        Common.fetchCurrentLocationDetails2(this);

        // Set before any tab is built so that the first initTabs does not overwrite the saved
        // sortOrder.
        suppressTabSelect = true;
        // Must be read before initTabs, whose deep-link handling and getTabTitle depend on it.
        voipEnabled = Engine.getInstance().getConfigurationReader().getVoipEnabled() == 1;
        if (Engine.loggingEnabled)

            flogger.debug("onCreatePost() Is VoipEnabled: " + voipEnabled);
        ServiceRequest sRequest = new ServiceRequest();

        sRequest.refreshRequired = true;
        // Asks the engine for a refresh, with refreshRequired set on the request.
        Engine.getInstance().addEngineEvent(1, 59, sRequest);

        getScreenWidth();

        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());

        AppEventsLogger.activateApp(getApplication());

        // Starts the VoIP service in MODE_4 with no extra data.
        VoipFcmManager.startVoipService(VoipFcmManager.MODE_4, null);
        if (Engine.loggingEnabled)
           flogger.debug("adding Engine event for FETCHMSG");
        Engine.getInstance().addEngineEvent(1, 5, null);
        AnalyticsManager.getInstance().getConfig().applyConfig();
        ConfigurationReader.getInstance().setHomeScreenLaunched(true);
        registerNetworkReceiver();
        contactNames = BaseActivity.getContactNames();

    }

    /**
     * Title by position for the four-slot layout. Positions 0 and 3 depend on voipEnabled, and any
     * other position gives "". For example, with VoIP off, position 0 gives the missed call title.
     */
    public String getTabTitle(int position) {
        if (position == 0) {
            return voipEnabled ? callsTabTitle : missedCallTabTitle;
        } else if (position == 1) {
            return "Favorites";
        } else if (position == 2) {
            return "Contacts";
        } else if (position == 3) {
            return voipEnabled ? voiceMailTabTitle : missedCallTabTitle;
        }
        return "";
    }

    /**
     * The service reports the call end. The strip is hidden on the UI thread.
     */
    @Override
    public void dismiss() {
       FileLogger flogger = WelravoApp.getAppCore();
        flogger.setTag(tag);
        if (Engine.loggingEnabled) {
            flogger.debug("----------------------------------------------------------------------callEnd()");
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideCallInfo();
            }
        });
    }

    /**
     * Routes engine events by msg.what to the fragments. Several cases fall through so that badge,
     * adapter and search refreshes are shared.
     */
    @Override
    public void handleEvent(Message msg) {
        super.handleEvent(msg);
        WelravoApp.getAppCore().setTag(tag);
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().debug("handleEvent in HomeActivity : " + msg.what);
        UpdateGroupResponse uResponse;
        // Title of the selected tab, or null before tabs exist. Comparisons below call equals on
        // the constant, so a null title matches nothing.
        String tabTitle = (tabTitles != null && tabLayout != null && tabLayout.getSelectedTabPosition() != -1) ? tabTitles[tabLayout.getSelectedTabPosition()] : null;
        switch (msg.what) {
            // A withdraw reply stops playback first. Error code 0 shows the success toast.
            case 151:
                refreshFragments();
                ResponseBean response = (ResponseBean) msg.obj;
                if (response != null && response.getError_code() == 0) {
                    handleSuccessResponse();
                }
                break;

            // Finds the pack whose msisdn equals the login id, and stops handling if none matches.
            // The pack is attached to the item saved by fetchBundleStatus.
            case 180:
                dismissProgress();
                if (Engine.loggingEnabled)
                    WelravoApp.getAppCore().debug("handleEvent : EventType.BUNDLE_STATUS : ");
                if (checkResponse(msg.arg1)) {
                    String msisdn = Engine.getInstance().getConfigurationReader().getLoginId();
                    if (Engine.loggingEnabled)
                        WelravoApp.getAppCore().debug("handleEvent : EventType.BUNDLE_STATUS : " + msisdn);

                    BundleStatusResp bundleStatusResp = ((BundleStatusResp) msg.obj);
                    if (Engine.loggingEnabled)
                        WelravoApp.getAppCore().debug("handleEvent : EventType.BUNDLE_STATUS : " + bundleStatusResp.getError_reason());
                    if (bundleStatusResp != null && bundleStatusResp.isStatusOkay()) {
                        ArrayList<BundlePack> bundleList = bundleStatusResp.getPurchase_data();
                        boolean found = false;
                        for (int i = 0; i < bundleList.size(); i++) {
                            if (bundleList.get(i).getMsisdn().equals(msisdn)) {
                                bundlePack = bundleList.get(i);
                                found = true;
                                break;
                            }
                        }
                        if (!found)
                            return;
                        if (phoneNumberItem != null)
                            phoneNumberItem.setBundlePack(bundlePack);

                        // The cached line settings for the login number are read only to log the
                        // roaming state and the free credit limit.
                        LineSettings settingsCache = PhoneSettingsCache.getInstance().getSettings(msisdn);
                        if(settingsCache != null ){

                            if (Engine.loggingEnabled) {
                                WelravoApp.getAppCore().debug("handleEvent carrierActiveSupport : " + settingsCache.isRoamingIntlActive());
                                WelravoApp.getAppCore().debug("User Quota : " + Common.getFreeCreditsLimit());

                            }
                            if(settingsCache.isRoamingIntlActive()) {

                                if (missedCallFragment != null) {
                                }
                            }

                        }
                    }

                }
                break;

            // Logs the event; reading the panel's visibility changes nothing.
            case 5:
                if(Engine.loggingEnabled)
                    WelravoApp.getAppCore().debug("From FETCHMSG event");
                if(permissionLayout != null) {
                    permissionLayout.getVisibility();
                }
                break;
            // A delete reply stops playback and always refreshes the lists. The deleted toast
            // shows only when the message was not revoked. Error code 96 gets the not-withdrawn
            // toast, and other failures go to showDeleteError.
            case 24:
                pendingRefresh = false;
                isActive();
                refreshFragments();
                if (checkResponse(msg.arg1)) {
                    if (msg.obj != null) {
                        DeleteMsgResponse dResponse = (DeleteMsgResponse) msg.obj;
                        if (dResponse.getStatus().equalsIgnoreCase("ok")) {
                            if (dResponse.getIsRevoke() == null || !dResponse.getIsRevoke()) {
                                showToast(getString(R.string.msg_deleted), 49, false, 0);
                            }
                            refreshAfterDelete();
                        } else {
                            refreshAfterDelete();
                            if (dResponse.getError_code() == 96) {
                                showToast(getString(R.string.msg_not_withdraw), 49, false, 0);
                            } else {
                                showDeleteError(msg.obj);
                            }
                        }
                    } else {
                        refreshAfterDelete();
                    }
                } else {
                    refreshAfterDelete();
                    showDeleteError(msg.obj);
                }
                if (searchVisible) {
                    refreshSearchResults();
                }
                break;
            // A new message for the receiver whose voice is currently playing stops that playback.
            // Then it falls through to the badge and adapter refresh below.
            case 148:
                SendMessageResponse sResp = (SendMessageResponse) msg.obj;
                if(Engine.loggingEnabled)
                WelravoApp.getAppCore().debug("SendMessageResponse of NEW_MSG_MQTT in handleEvent  : "+sResp+" :sResp msgs : "+sResp.getMsgs());
                if (sResp != null && !sResp.getMsgs().isEmpty()) {
                    MsgsRes mResp = sResp.getMsgs().get(0);
                    ReceiverBean rBean = Engine.getInstance().getPresence().findReceiverBean(mResp.getContact_ids(), mResp.getType());
                    String canonicalNumber = rBean.getReceiverId();
                    if(Engine.loggingEnabled)
                    WelravoApp.getAppCore().debug("ReceiverBean in handleEvent  : "+rBean+" :rBean receiver id : "+rBean.getReceiverId());
                    if (VoiceBarComponent.isCurrentMessage(canonicalNumber)) {
                        pendingRefresh = false;
                        isActive();
                        refreshFragments();
                    }
                }
                // fall through
            case 38:
            // Badges are refreshed, then control falls into the adapter refresh.
            case 43:
                if(Engine.loggingEnabled)
                WelravoApp.getAppCore().debug("Refreshed all tabs form handleEvent");
                updateTabBadges();
                // fall through
            case 64:
                // Redraws every page and reruns an open search.
                if (pagerAdapter != null) {
                    if(Engine.loggingEnabled)
                    WelravoApp.getAppCore().debug("calling notifyDataSetChanged()");
                    pagerAdapter.notifyDataSetChanged();
                }
                if (searchVisible) {
                    refreshSearchResults();
                }
                break;
            // Like the shared refresh above, but any open selection mode is also closed.
            case 69:
            case 149:
                if(Engine.loggingEnabled)
                WelravoApp.getAppCore().debug("From FETCHMSGACTIVITY event");
                updateTabBadges();
                pagerAdapter.notifyDataSetChanged();
                if (searchVisible) {
                    refreshSearchResults();
                }
                finishActionModes();
                break;
            // A finished download goes to the voicemail fragment. On chats, the conversations
            // refresh. On the calls tab, the adapter is marked for refresh and redrawn.
            case 16:
                updateTabBadges();
                if (voiceMailTabTitle.equals(tabTitle)) {
                    voiceMailFragment.onDownloadVoice(msg);
                } else if (chatsTabTitle.equals(tabTitle)) {
                    chatsFragment.refreshConversations();
                } else if (missedCallTabTitle.equals(tabTitle) || callsTabTitle.equals(tabTitle)) {
                    pagerAdapter.setPendingRefresh(true);
                    pagerAdapter.notifyDataSetChanged();
                }
                if (searchVisible) {
                    refreshSearchResults();
                }
                break;
            // New message data goes only to the selected voicemail or chats fragment.
            case 6:
                if (tabLayout != null && pagerAdapter != null) {
                    if (voiceMailTabTitle.equals(tabTitle) && voiceMailFragment != null) {
                        voiceMailFragment.handleDownloadResult(msg);
                    } else if (chatsTabTitle.equals(tabTitle) && chatsFragment != null) {
                        chatsFragment.onNewMessage(msg);
                    }
                }
                break;

            // Reloads the voicemail list whichever tab is selected.
            case 166:
            case 167:
                if (voiceMailFragment != null) {
                    voiceMailFragment.refreshVoiceMailList();
                }
                if (searchVisible) {
                    refreshSearchResults();
                }
                break;
            // The left-group toast shows only when the reply's group is the one being left. It is
            // formatted with the chats fragment's search query.
            case 132:
                uResponse = (UpdateGroupResponse) msg.obj;
                if (uResponse.getGroup_id().equals(chatsFragment.getLeavingGroupId())) {
                    showToast(getString(R.string.sucessfully_user_left, chatsFragment.getSearchQuery()), 49, false, 0);
                }
                updateTabBadges();
                if (chatsTabTitle.equals(tabTitle)) {
                    chatsFragment.resetAndRefresh();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                if (searchVisible) {
                    refreshSearchResults();
                }
                break;
            // Same refresh as the group update, without the toast.
            case 63:
                updateTabBadges();
                if (chatsTabTitle.equals(tabTitle)) {
                    chatsFragment.resetAndRefresh();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                if (searchVisible) {
                    refreshSearchResults();
                }
                break;

        }


    }


    /**
     * A null reply shows nothing. Revoke replies get the withdraw error, and others get the
     * not-deleted error.
     */
    private void showDeleteError(Object object) {
        if (object != null) {
            DeleteMsgResponse dResponse = (DeleteMsgResponse) object;
            if (dResponse.getIsRevoke() != null && dResponse.getIsRevoke()) {
                showToast(getString(R.string.msg_not_withdraw_error), 49, false, 0);
            } else
                showToast(getString(R.string.msg_not_deleted_error), 49, false, 0);
        }

    }

    @Override
    public void onCallStateChanged(Call.State state) {

    }

    /**
     * Logs jitter buffer size on each stats update, even when logging is off.
     */
    @Override
    public void onCallStatsUpdated(Call call, CallStats callStats) {
        WelravoApp.getAppCore().setTag(tag);
        WelravoApp.getAppCore().debug("callStatsUpdate() called with: call = [" + call + "], stats = [" + callStats.getJitterBufferSizeMs() + "]");

    }

    /**
     * Receives the call actions from VoipCallInfoReceiver. Each case only logs, and the
     * speaker-mode action matches no case.
     */
    @Override
    public void onStatusChanged(String action, boolean status) {
        if(Engine.loggingEnabled) {
            WelravoApp.getAppCore().setTag(tag);
            WelravoApp.getAppCore().debug("Action ----- "+action+"  "+status);
        }
        switch (action) {
            case "ActionVoipCallInit":
                break;
            case "ActionVoipCallAccepted":

                break;
            case "ActionVoipCallCompleted":
                break;
        }
    }


    /**
     * Selects the tab with this title; a title that no tab has selects none.
     */
    private void showTabTitle(String title) {
        // Compares titles against tabTitles for each tab up to the tab count and stops at the
        // first match.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (title != null && title.equals(tabTitles[i])) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.select();
                }
                return;
            }
        }
    }

    private void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Asks the user to rate the app; "Rate now" opens the app's store page.
     */
    private void showRateUsDialog() {
        AlertDialog.Builder builder = createAlertBuilder();
        builder.setTitle(R.string.rate_us_title);
        builder.setMessage(R.string.rate_us_msg);
        builder.setPositiveButton(R.string.rate_us_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the app's page in a store app. If no activity handles the market URI, the
                // web store page opens instead.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + Common.getAppPackageName()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + Common.getAppPackageName())));
                }
            }
        });
        builder.setNegativeButton(R.string.rate_us_later, null);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Dismisses the rate dialog if showing and drops it, so initTabs may show a new one on a later
     * rate link.
     */
    private void releaseRatingHelper() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }

    /**
     * Shows the current network status text with a single OK button.
     */
    private void showNoNetworkDialog() {
        AlertDialog.Builder builder = createAlertBuilder();
        builder.setMessage(Common.getNetworkStatusText(getApplicationContext()));
        builder.setPositiveButton(R.string.okay, null);
        builder.create().show();
    }

    /**
     * Switches playback between speaker (mode 0) and earpiece (mode 1) and shows it on the icon.
     */
    private void toggleSpeaker(ImageView icon) {
        // For example, mode 0 becomes 1, and mode 1 or any other value becomes 0.
        int speakerMode = Engine.getInstance().getConfigurationReader().getSpeakerMode() == 0 ? 1 : 0;
        Engine.getInstance().getConfigurationReader().setSpeakerMode(speakerMode);
        updateHeaderBadge(speakerMode, icon);
    }

    /**
     * Mode 0 shows the speaker-on image, and any other mode shows speaker-off.
     */
    private void updateHeaderBadge(int speakerMode, ImageView icon) {
        if (icon != null) {
            icon.setImageResource(speakerMode == 0 ? R.drawable.ic_speaker_on : R.drawable.ic_speaker_off);
        }
    }

    /**
     * Makes this screen the one engine events are delivered to.
     */
    private void setCurrentActivity(HomeActivity activity) {
        UiStateMachine.getInstance().currentActivity = activity;
    }

    /**
     * A withdraw request (event 151) went through.
     */
    private void handleSuccessResponse() {
        showToast(getString(R.string.withdraw_done), Gravity.TOP, false, 0);
    }

    /**
     * Clears skipResumeLoad before asking. The callbacks set it again if the dialog flow pauses
     * the activity.
     */
    public void requestPermissions(int requestCode, String... permissions) {
        skipResumeLoad = false;
        RuntimePermissionHandler.requestPermissions(requestCode, this, permissionCallbacks, permissions);
    }

}
