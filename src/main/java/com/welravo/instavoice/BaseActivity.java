package com.welravo.instavoice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.welravo.instavoice.adapter.ExpandableMenuAdapter;
import com.welravo.instavoice.appcore.ChatListResult;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.SupportContactBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.conversation.UiStateMachine;
import com.welravo.instavoice.settings.SettingsMainActivity;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the app's screens. onCreate runs initData (which sets uiType) and then setupViews;
 * onResume makes the screen the UI state machine's current activity, so engine events reach it
 * through notifyUi, and then runs refreshScreen. An engine event arrives in handleEvent as a
 * Message: what is the event id, arg1 the result code (100 done, 101 queued, negative an error)
 * and obj the server's response bean. checkResponse turns a result code into progress, an error
 * toast or true when the answer can be used. The class also holds the toolbar, progress, toast,
 * dialog, drawer menu and support-chat helpers the screens share.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Site key handed to the reCAPTCHA check of the sign-in flow.
     */
    public static String recaptchaSiteKey = "";

    private static final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity current = UiStateMachine.getInstance().currentActivity;
            if (current != null && !current.isFinishing()) {
                current.handleUiMessage(msg);
            }
        }
    };

    /**
     * The screen's UI type in the UI state machine; set by initData.
     */
    public int uiType = -1;
    public Toolbar toolbar = null;
    public ProgressDialog progressDialog = null;
    public DrawerLayout drawerLayout = null;
    public NavigationView navigationView = null;
    private Toast toast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recaptchaSiteKey = getString(R.string.recaptcha_site_key);
        initData(savedInstanceState);
        setupViews(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UiStateMachine.getInstance().currentActivity = this;
        refreshScreen();
    }

    /** The answers to the permission dialogs reach the screen's RuntimePermissionHandler listener. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        com.welravo.instavoice.utility.RuntimePermissionHandler.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        UiStateMachine stateMachine = UiStateMachine.getInstance();
        if (stateMachine.currentActivity == this) {
            stateMachine.currentActivity = null;
        }
        super.onDestroy();
    }

    // ---- hooks the screens fill in ----

    /**
     * Reads the screen's start data and sets uiType. Runs before setupViews.
     */
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Sets the content view and binds the views.
     */
    protected void setupViews(Bundle savedInstanceState) {
    }

    /**
     * Brings the screen up to date each time it comes to the front.
     */
    protected void refreshScreen() {
    }

    /**
     * Handles an engine event for this screen.
     */
    public void handleEvent(Message msg) {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().setTag(getClass().getSimpleName());
            WelravoApp.getAppCore().debug("handleEvent() : event " + msg.what + " result " + msg.arg1);
        }
    }

    // ---- engine events ----

    /**
     * Hands an engine result to the current screen on the main thread. Returns false when the
     * message could not be queued.
     */
    public static boolean notifyUi(int eventType, ChatListResult result) {
        Message msg = uiHandler.obtainMessage(eventType);
        if (result != null) {
            msg.arg1 = result.responseCode;
            msg.obj = result.responseBean;
        }
        return uiHandler.sendMessage(msg);
    }

    public void handleUiMessage(Message msg) {
        handleEvent(msg);
    }

    /**
     * True when the result can be used (100). A queued request (101) shows the progress dialog; a
     * failure dismisses it and tells the user why. Screens override it for their own progress text.
     */
    protected boolean checkResponse(int resultCode) {
        if (resultCode == 100) {
            dismissProgress();
            return true;
        }
        if (resultCode == 101) {
            showProgress(getString(R.string.loading));
            return false;
        }
        dismissProgress();
        if (resultCode == -10006) {
            showToast(Common.getNetworkStatusText(this), Gravity.TOP, false, 0);
        } else {
            showToast(getString(R.string.server_not_rechable), Gravity.TOP, false, 0);
        }
        return false;
    }

    /**
     * Like checkResponse, with the screen's own progress text for a queued request.
     */
    protected boolean checkResponseWithMessage(int resultCode, String progressText) {
        if (resultCode == 101) {
            showProgress(progressText);
            return false;
        }
        return checkResponse(resultCode);
    }

    /**
     * The text for a server error code.
     */
    public String errorMessage(int errorCode) {
        switch (errorCode) {
            case 9:
                return getString(R.string.err_msg_validation_code_invalid);
            case 86:
                return getString(R.string.error_code_86);
            case 94:
                return getString(R.string.error_code_94);
            default:
                return getString(R.string.generic_error);
        }
    }

    public String errorMessage(String errorCode) {
        try {
            return errorMessage(Integer.parseInt(errorCode.trim()));
        } catch (Exception e) {
            return getString(R.string.generic_error);
        }
    }

    // ---- messages to the user ----

    /**
     * Shows text as a toast at the given gravity; duration 0 is short, anything else long. With
     * replace set, a toast still on screen is cancelled first.
     */
    public void showToast(String text, int gravity, boolean replace, int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (replace && toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), text, duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public void showProgress(String text) {
        showProgress(text, false);
    }

    /**
     * Shows the screen's progress dialog with the text, reusing it when it is already open.
     */
    public void showProgress(String text, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(text);
        progressDialog.setCancelable(cancelable);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public AlertDialog.Builder createAlertBuilder() {
        return new AlertDialog.Builder(this);
    }

    /**
     * Refreshes the user's own profile; the profile model fetches the picture when its server
     * path is new.
     */
    public void loadProfileImage() {
        Engine.getInstance().getProfileInfo(true);
    }

    public void showSnackbar(CoordinatorLayout layout, String text) {
        if (layout != null) {
            Snackbar.make(layout, text, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the new-message notification once the user is in the app.
     */
    public void dismissWelcomeDialog() {
        Engine.getInstance().clearNotifications();
        Common.cancelNotification(this, 555);
    }

    /**
     * Moves the focus from one code field to the next once it holds a digit.
     */
    public void addOtpAutoFocus(int fromId, final int toId) {
        EditText from = findViewById(fromId);
        if (from == null) {
            return;
        }
        from.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                View next = findViewById(toId);
                if (s.length() > 0 && next != null) {
                    next.requestFocus();
                }
            }
        });
    }

    public void trackScreen(String screen) {
        Engine.getInstance().directoryHelper.trackScreen(screen);
    }

    public AudioPlayer getAudioPlayer() {
        return AudioPlayer.getInstance();
    }

    // ---- toolbar and drawer ----

    public void setupToolbar(String title) {
        setupToolbar(title, true);
    }

    /**
     * Makes the layout's toolbar the action bar with the title; showBack adds the up arrow, which
     * closes the screen.
     */
    public void setupToolbar(String title, boolean showBack) {
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
        }
        if (toolbar != null && getSupportActionBar() == null) {
            try {
                setSupportActionBar(toolbar);
            } catch (IllegalStateException e) {
                // the theme already gives the screen an action bar
            }
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(title);
            bar.setDisplayHomeAsUpEnabled(showBack);
        } else if (toolbar != null) {
            toolbar.setTitle(title);
        }
        if (toolbar != null && showBack) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void setupDrawer(Activity activity, int titleId, int childTab) {
        setupDrawer(activity, titleId, false, false, childTab);
    }

    public void setupDrawer(Activity activity, int titleId, boolean showBack, int childTab) {
        setupDrawer(activity, titleId, showBack, false, childTab);
    }

    /**
     * Sets the toolbar title and, when the layout has the drawer, the drawer toggle and its menu:
     * home, visual voicemail (activate or active), the store (expanded on childTab when
     * expandStore is set), settings and more (help, invite friends).
     */
    public void setupDrawer(Activity activity, int titleId, boolean showBack, boolean expandStore, int childTab) {
        setupToolbar(titleId > 0 ? getString(titleId) : "", showBack);
        if (drawerLayout == null) {
            drawerLayout = findViewById(R.id.drawer);
        }
        if (navigationView == null) {
            navigationView = findViewById(R.id.navigation_view);
        }
        if (drawerLayout != null && toolbar != null && !showBack) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
                    R.string.app_name, R.string.app_name);
            drawerLayout.addDrawerListener(toggle);
            toggle.syncState();
        }
        final ExpandableListView menuList = findViewById(R.id.drawer_menu_list);
        if (menuList == null) {
            return;
        }
        boolean vmActive = Engine.getInstance().getConfigurationReader().isVoicemailActive();
        final List<DrawerItem> groups = new ArrayList<DrawerItem>();
        HashMap<DrawerItem, List<DrawerItem>> children = new HashMap<DrawerItem, List<DrawerItem>>();
        DrawerItem home = new DrawerItem("home", getString(R.string.app_name), titleId == R.string.app_name);
        DrawerItem vm = new DrawerItem(vmActive ? "visualVoiceMailActive" : "visualVoiceMailActivate", getString(R.string.visual_voicemail), true);
        DrawerItem store = new DrawerItem("reachMeStore", getString(R.string.reach_me_store), titleId == R.string.reach_me_store);
        DrawerItem settings = new DrawerItem("settings", getString(R.string.menu_settings), titleId == R.string.menu_settings);
        DrawerItem more = new DrawerItem("more", getString(R.string.menu_need_help), false);
        groups.add(home);
        groups.add(vm);
        groups.add(store);
        groups.add(settings);
        groups.add(more);
        List<DrawerItem> storeItems = new ArrayList<DrawerItem>();
        storeItems.add(new DrawerItem("reachMeStore", getString(R.string.reach_me_store), true));
        storeItems.add(new DrawerItem("reachMeStoreRoamingPacks", getString(R.string.home_roaming), true));
        children.put(store, storeItems);
        List<DrawerItem> moreItems = new ArrayList<DrawerItem>();
        moreItems.add(new DrawerItem("help", getString(R.string.menu_need_help), true));
        moreItems.add(new DrawerItem("invite", getString(R.string.invite_friends), true));
        children.put(more, moreItems);
        for (DrawerItem g : groups) {
            if (!children.containsKey(g)) {
                children.put(g, new ArrayList<DrawerItem>());
            }
        }
        menuList.setAdapter(new ExpandableMenuAdapter(this, groups, children, Common.getDefaultPhoneNumber(this)));
        if (expandStore) {
            menuList.expandGroup(groups.indexOf(store));
        }
        menuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                String key = groups.get(groupPosition).key;
                if ("home".equals(key)) {
                    closeMenu();
                    openHome();
                    return true;
                } else if ("settings".equals(key)) {
                    closeMenu();
                    startActivity(new Intent(BaseActivity.this, SettingsMainActivity.class));
                    return true;
                } else if ("visualVoiceMailActivate".equals(key)) {
                    activateVoiceMail();
                    return true;
                } else if ("visualVoiceMailActive".equals(key)) {
                    openVoiceMailSettings();
                    return true;
                }
                return false;
            }
        });
        menuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                String key = children(groups.get(groupPosition), childPosition);
                closeMenu();
                if ("reachMeStore".equals(key) || "reachMeStoreRoamingPacks".equals(key)) {
                    Intent intent = new Intent(BaseActivity.this, PurchaseStoreActivity.class);
                    intent.putExtra("child", "reachMeStore".equals(key) ? 0 : 1);
                    startActivity(intent);
                } else if ("help".equals(key)) {
                    openSupportChat();
                } else if ("invite".equals(key)) {
                    startActivity(new Intent(BaseActivity.this, InviteFriendsActivity.class));
                }
                return true;
            }

            private String children(DrawerItem group, int position) {
                ExpandableMenuAdapter adapter = (ExpandableMenuAdapter) menuList.getExpandableListAdapter();
                return adapter.getChild(groups.indexOf(group), position).key;
            }
        });
    }

    private void closeMenu() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Back to the home screen, which stays the only screen on the stack.
     */
    public void openHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("selectedTab", 0);
        startActivity(intent);
        if (!(this instanceof HomeActivity)) {
            finish();
        }
    }

    /**
     * Starts visual voicemail activation for the primary number.
     */
    public void activateVoiceMail() {
        closeMenu();
        Intent intent = new Intent(this, EnableVoicemailActivity.class);
        intent.putExtra("country_code", Engine.getInstance().getConfigurationReader().getCountryCode());
        intent.putExtra("ph_number", Engine.getInstance().getConfigurationReader().getPhoneNumber());
        startActivity(intent);
    }

    public void openVoiceMailSettings() {
        closeMenu();
        startActivity(new Intent(this, VoiceMailActivity.class));
    }

    /**
     * Hooks of the onboarding and activation screens; each screen that offers the step overrides
     * it, and a screen without the step does nothing.
     */
    public void startVoiceMailActivation() {
    }

    public void openRoamingBundle() {
    }

    public void verifyCaptcha() {
    }

    // ---- support chat ----

    public void openSupportChat() {
        startSupportChat(null);
    }

    /**
     * Opens the support chat, with the report typed in when withReport is set.
     */
    public void openSupport(String report, boolean withReport) {
        startSupportChat(withReport ? report : null);
    }

    /**
     * Opens the chat with the support team, with text already typed when one is given.
     */
    public void startSupportChat(String text) {
        if (!openSupportCategoryWith("IVSupport", getUserSettings(), text)) {
            showToast(getString(R.string.generic_error), Gravity.TOP, false, 0);
            return;
        }
        startActivity(new Intent(this, ConversationActivity.class));
    }

    /**
     * Selects the conversation with the support contact of the category ("IVSupport",
     * "IVFeedback") listed in the user settings. Returns false when there is no such contact.
     */
    public static boolean openSupportCategory(String category, UserSettingsBean settings) {
        return openSupportCategoryWith(category, settings, null);
    }

    public static boolean openSupportCategoryWith(String category, UserSettingsBean settings, String text) {
        if (settings == null || settings.getSupportContact() == null) {
            return false;
        }
        for (SupportContactBean contact : settings.getSupportContact()) {
            if (category.equalsIgnoreCase(contact.getSupportCatID())) {
                ConversationBean conversation = new ConversationBean();
                conversation.setReceiverId(contact.getContactId());
                // The support team is an app user: its chat is an "iv" conversation with the
                // profile stored for it with the settings.
                conversation.setReceiverType("iv");
                conversation.profile = Engine.getInstance().getProfileUtil().getProfileByUserId(contact.getContactId());
                Engine.getInstance().getConversationUiHelper().setSelectedConversation(conversation);
                Engine.getInstance().getConversationUiHelper().setConversationMode(1);
                Common.pendingText = text;
                return true;
            }
        }
        return false;
    }

    // ---- shared data ----

    public static UserSettingsBean getUserSettings() {
        return Engine.getInstance().getSettingsModel().getUserSettings();
    }

    public static UserSettingsBean getUserSettings2() {
        return getUserSettings();
    }

    /**
     * Display names of the device contacts; empty without the contacts permission.
     */
    public static ArrayList getContactNames() {
        ArrayList<String> names = new ArrayList<String>();
        android.content.Context ctx = WelravoApp.getAppContext();
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return names;
        }
        Cursor c = ctx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                if (!TextUtils.isEmpty(c.getString(0))) {
                    names.add(c.getString(0));
                }
            }
            c.close();
        }
        return names;
    }
}
