package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welravo.instavoice.adapter.FragmentTabPagerAdapter;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.chat.ContactsFragment;
import com.welravo.instavoice.chat.MissedCallFragment;
import com.welravo.instavoice.chat.VoiceMailFragment;
import com.welravo.instavoice.settings.SettingsMainActivity;
import com.welravo.reachme.activity.RateDialogActivity;
import com.welravo.reachme.service.VoipService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The home screen of a signed-in user: its permission step, its three tabs, the FAB and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * A new user signed up and through onboarding (Personalisation leaves state 102), and the
     * device as Android keeps it: the app's VoIP service answers HomeActivity's bind.
     */
    static TestAccounts.Account signedInUser() {
        TestAccounts.Account me = TestAccounts.signUp();
        Engine.getInstance().getConfigurationReader().setOnboardingState(102);
        bindVoipService();
        return me;
    }

    /** The app's VoIP service answers HomeActivity's bind, as Android keeps it. */
    static void bindVoipService() {
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), VoipService.class);
        Service voip = Robolectric.buildService(VoipService.class, bind).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(RuntimeEnvironment.getApplication(), VoipService.class), voip.onBind(bind));
    }

    /** HomeActivity as the launcher's splash opens it for a signed-in user. */
    static HomeActivity openHome() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welravo.instavoice");
        Activity splash = TestApp.open(launch);
        TestApp.idle(1000);
        return (HomeActivity) TestApp.follow(splash);
    }

    @Test
    public void allowingPermissionsShowsTheTabsAndContactsTabAddsAContact() {
        signedInUser();
        HomeActivity home = openHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.permission_lyt).getVisibility());

        home.findViewById(R.id.perm_allow_btn).performClick();
        TestApp.allowPermissions(home);

        assertEquals(View.GONE, home.findViewById(R.id.permission_lyt).getVisibility());
        FragmentTabPagerAdapter pages = (FragmentTabPagerAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter();
        assertEquals(3, pages.getCount());
        assertTrue(pages.getItem(0) instanceof MissedCallFragment);
        assertTrue(pages.getItem(1) instanceof ContactsFragment);
        assertTrue(pages.getItem(2) instanceof VoiceMailFragment);

        assertEquals(View.GONE, home.findViewById(R.id.btnFloatingAction).getVisibility());
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        TestApp.idle(0);
        assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnFloatingAction).getVisibility());
        home.findViewById(R.id.btnFloatingAction).performClick();
        Intent insert = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.getType());
    }

    /** Android answers an interrupted permission dialog with no results; Allow then asks again. */
    @Test
    public void allowAsksAgainAfterAnInterruptedPermissionDialog() {
        signedInUser();
        HomeActivity home = openHome();
        home.findViewById(R.id.perm_allow_btn).performClick();
        ShadowActivity.PermissionsRequest first = shadowOf(home).getLastRequestedPermission();
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, first.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, null));

        home.findViewById(R.id.perm_allow_btn).performClick();
        assertNotSame(first, shadowOf(home).getLastRequestedPermission());
        TestApp.allowPermissions(home);
    }

    /** Android pauses the screen under the permission dialog; after a denial the user leaves and comes back. */
    @Test
    public void comingBackAfterDenyingPermissionsShowsTheTabs() {
        signedInUser();
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        home.findViewById(R.id.perm_allow_btn).performClick();
        screen.pause();
        TestApp.answerPermission(home, false);
        screen.resume().pause().resume();
        assertEquals(3, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
    }

    /** A closed home screen is no longer told of network changes. */
    @Test
    public void closedHomeIsNoLongerToldOfNetworkChanges() {
        signedInUser();
        Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
        assertFalse(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent(HomeActivity.networkStatusKey)));
    }

    /** Each return to the home screen sets up its tabs again; tabs and pager keep one handler each. */
    @Test
    public void resumingHomeAgainAddsNoHandlers() {
        signedInUser();
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        home.findViewById(R.id.perm_allow_btn).performClick();
        TestApp.allowPermissions(home);
        screen.pause().resume();
        ViewPager pager = home.findViewById(R.id.pager);
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        int tabHandlers = ((List<?>) ReflectionHelpers.getField(tabs, "selectedListeners")).size();
        int pageHandlers = ((List<?>) ReflectionHelpers.getField(pager, "mOnPageChangeListeners")).size();
        screen.pause().resume().pause().resume();
        assertEquals(tabHandlers, ((List<?>) ReflectionHelpers.getField(tabs, "selectedListeners")).size());
        assertEquals(pageHandlers, ((List<?>) ReflectionHelpers.getField(pager, "mOnPageChangeListeners")).size());
    }

    /** Opens the drawer and taps its item with this text. */
    static void tapDrawerItem(HomeActivity home, String text) {
        ((DrawerLayout) home.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
        TestApp.idle(0);
        ExpandableListView menu = home.findViewById(R.id.drawer_menu_list);
        View item = UiActions.waitForText(home, text);
        int row = menu.getPositionForView(item);
        menu.performItemClick(menu.getChildAt(row - menu.getFirstVisiblePosition()), row, menu.getItemIdAtPosition(row));
    }

    @Test
    public void drawerOpensSettings() {
        signedInUser();
        HomeActivity home = openHome();
        tapDrawerItem(home, home.getString(R.string.menu_settings));
        assertEquals(SettingsMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A ReachMe call, logged when its rating screen closes, shows as a tile on the calls tab. */
    @Test
    @Config(qualifiers = "h1500dp")
    public void reachMeCallShowsOnTheCallsTab() {
        TestAccounts.Account me = signedInUser();
        TestApp.open(new Intent(RuntimeEnvironment.getApplication(), RateDialogActivity.class)
                .putExtra("log", TestAccounts.answeredCall(me, "c0ffee02")));
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_btn).performClick();
        TestAccounts.waitFor("the call log", () -> TestAccounts.count("voip_call_log user " + me.userId + " -> ok") == 1
                && ChatTilesDataManager.getInstance().getMissedCallSnapshot() != null
                && ChatTilesDataManager.getInstance().getMissedCallSnapshot().size() == 1);

        HomeActivity home = openHome();
        home.findViewById(R.id.perm_allow_btn).performClick();
        TestApp.allowPermissions(home);
        RecyclerView calls = home.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.misscall_recyclerView);
        TestAccounts.waitFor("the call's tile", () -> calls.getChildCount() == 1);
        assertEquals(home.getString(R.string.reach_me_call),
                ((TextView) calls.getChildAt(0).findViewById(R.id.voipcalltitle)).getText().toString());
    }

    /** The status the app keeps for this member of the group; null while it has no such member. */
    private static String memberStatus(String groupId, long userId) {
        try (Cursor c = Engine.getInstance().getDatabaseManager().db.rawQuery("select STATUS from GroupMemberTable"
                + " where GROUP_ID = ? and MEMBER_ID = ?", new String[]{groupId, String.valueOf(userId)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The server's answer to leaving a group, sent from its chat, reaches the home screen when the user is back there. */
    @Test
    public void leaveAnsweredWhileHomeIsShownUpdatesTheTabs() throws Exception {
        Peer arjun = Peer.signUp("9111100071");
        TestAccounts.Account me = signedInUser();
        String groupId = arjun.createGroup("Weekend Trek", me.userId);
        HomeActivity home = openHome();
        home.findViewById(R.id.perm_allow_btn).performClick();
        TestApp.allowPermissions(home);
        // the group updates, as the app fetches them when told of a change
        Engine.getInstance().addEngineEvent(1, 131, null);
        TestAccounts.waitFor("the group in the app", () -> memberStatus(groupId, me.userId) != null);

        // what the group chat's "leave" does
        Engine.getInstance().getGroupsModel().leaveGroup(groupId, "Weekend Trek", String.valueOf(me.userId), "l", "iv");
        TestAccounts.waitFor("the leave answered", () -> "l".equals(memberStatus(groupId, me.userId)));
        // the answer is handed to the screen right after the member is marked
        Thread.sleep(200);
        TestApp.idle(0);

        assertEquals(3, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
