/*
 * Checks the home screen's Contacts tab and blocking from a chat's menu. Rows must show each
 * contact's number, also after scrolling back from the Help and Suggestions rows. A search must
 * list a matching contact but not a matching group. Pull to refresh must stop its spinner, both
 * while a sync already runs and when a slow sync ends. Long press with the favourite action must
 * mark contacts in the contact table. Blocking from a chat's menu must reach the server, and after
 * one unblock from the blocked-contacts screen only the unblocked peer's text gets through.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.welravo.instavoice.adapter.FragmentTabPagerAdapter;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.chat.MissedCallFragment;
import com.welravo.instavoice.provider.InstaVoiceContract;
import com.welravo.instavoice.sync.AuthenticatorService;
import com.welravo.instavoice.sync.SyncStateReporter;
import com.welravo.instavoice.sync.SyncStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Contacts tab's rows (number, long press to favourites) and blocking contacts from a chat's menu. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFavouritesBlockTest {

    @Test
    public void contactsTabShowsEachContactsNumber() throws Exception {
        HomeActivityTest.signedInUser();
        // Mona's number is stored in local form with a leading zero; both rows are expected in the
        // same +91 form with the Work label.
        ShareMsgActivityTest.syncedContacts("Asha", "+919111100061", "Mona", "09111100063");
        HomeActivity home = ConversationActivityTest.contactsTab();

        UiActions.waitForText(home, "+91 91111 00061 Work");
        UiActions.waitForText(home, "+91 91111 00063 Work");
    }

    /** Scrolled down to the Help and Suggestions rows and back up: the contacts shown there keep their numbers. */
    @Test
    public void contactsScrolledBackFromTheSupportRowsShowTheirNumbers() throws Exception {
        HomeActivityTest.signedInUser();
        ShareMsgActivityTest.syncedContacts("Asha", "+919111100081", "Bina", "+919111100082", "Chitra", "+919111100083",
                "Deepa", "+919111100084");
        HomeActivity home = ConversationActivityTest.contactsTab();
        UiActions.waitForText(home, "Asha");
        RecyclerView list = home.findViewById(R.id.contacts_list);

        // Scrolls to the very bottom, where Help shows. The loop then climbs a quarter of the
        // list's height at a time until it can't scroll up, collecting every contact whose number
        // view is hidden.
        list.scrollBy(0, 100000);
        TestApp.idle(0);
        UiActions.waitForText(home, "Help");
        List<String> numberHidden = new ArrayList<>();
        do {
            list.scrollBy(0, -list.getHeight() / 4);
            TestApp.idle(0);
            for (int i = 0; i < list.getChildCount(); i++) {
                String name = ((TextView) list.getChildAt(i).findViewById(R.id.listview_item__friendNameTextView)).getText().toString();
                if (list.getChildAt(i).findViewById(R.id.listview_item__friendNumber).getVisibility() != View.VISIBLE
                        && !name.equals("Help") && !name.equals("Suggestions")) {
                    numberHidden.add(name);
                }
            }
        } while (list.canScrollVertically(-1));
        // Every contact row passed on the way must show its number, so the list stays empty.
        assertEquals(new ArrayList<String>(), numberHidden);
    }

    /** A search for text in a group's name and a contact's name lists the contact, not the group. */
    @Test
    public void searchListsTheMatchingContactButNotTheGroup() throws Exception {
        Peer arjun = Peer.signUp("9111100088");
        TestAccounts.Account me = HomeActivityTest.signedInUser();
        arjun.createGroup("Trek Friends", me.userId);
        ShareMsgActivityTest.syncedContacts("Trek Guide", "+919111100089", "Mona", "+919111100090");
        HomeActivity home = ConversationActivityTest.contactsTab();
        Engine.getInstance().addEngineEvent(1, 131, null);
        TestAccounts.waitFor("the group among the contacts", () -> {
            // Exactly one group row must be in the contact table before searching, so the search
            // has a group to leave out.
            try (Cursor c = home.getContentResolver().query(InstaVoiceContract.ContactColumns.contentUri,
                    new String[]{"CONTACT_DATA_NAME"}, "CONTACT_DATA_TYPE = 'g'", null, null)) {
                return c.getCount() == 1;
            }
        });
        UiActions.waitForText(home, "Mona");

        home.findViewById(R.id.home_search).performClick();
        ((EditText) home.findViewById(R.id.search_view)).setText("Trek");
        // Mona leaving the screen shows the search text took effect; only then are the results
        // checked.
        TestAccounts.waitFor("the search's rows", () -> UiActions.find(home.getWindow().getDecorView(), "Mona") == null);
        UiActions.waitForText(home, "Trek Guide");
        assertNull(UiActions.find(home.getWindow().getDecorView(), "Trek Friends"));
    }

    /** Pulls the Contacts tab's list down far enough to refresh and lets go; returns its refresh layout. */
    private static SwipeRefreshLayout pullToRefresh(HomeActivity home) {
        // Page 1 of the pager is the Contacts tab's fragment.
        Fragment contacts = ((FragmentTabPagerAdapter) ((ViewPager) home.findViewById(R.id.pager)).getAdapter()).getItem(1);
        SwipeRefreshLayout swipe = contacts.getView().findViewById(R.id.swipe_container);
        // setRefreshing does not call the refresh listener, so the listener is read from the
        // layout's field and called as a finished pull would call it.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        TestApp.idle(0);
        return swipe;
    }

    /** The home screen's sync still runs when the user pulls to refresh: the spinner stops and the list can be pulled again. */
    @Test
    public void pullToRefreshWhileASyncRunsStopsTheSpinner() {
        HomeActivityTest.signedInUser();
        HomeActivity home = ConversationActivityTest.contactsTab();

        SwipeRefreshLayout swipe = pullToRefresh(home);
        // With the home screen's sync still running, the pull must only toast that a sync is in
        // progress, stop the spinner and leave the layout enabled.
        TestApp.idle(3000);
        assertEquals(home.getString(R.string.sync_in_progress), ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
        assertTrue(swipe.isEnabled());
    }

    /** The sync a pull starts ends after more than two seconds: the spinner stops once it has ended. */
    @Test
    public void pullToRefreshStopsTheSpinnerWhenASlowSyncEnds() throws Exception {
        HomeActivityTest.signedInUser();
        HomeActivity home = ConversationActivityTest.contactsTab();
        Account account = AuthenticatorService.getAccount("com.welravo.instavoice.account");
        ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests = 0; // no sync runs when the user pulls

        SwipeRefreshLayout swipe = pullToRefresh(home);
        SyncStateReporter.reportState(home, 1); // the sync has started and runs past two seconds
        // After 2.5 seconds the sync has not ended, so the spinner must still turn.
        TestApp.idle(2500);
        assertTrue(swipe.isRefreshing());
        ShareMsgActivityTest.syncedContacts("Asha", "+919111100091");
        TestAccounts.waitFor("the sync's server step", SyncStatus::isComplete);
        // Two more seconds after the sync's server step completes give the screen time to stop the
        // spinner.
        TestApp.idle(2000);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void longPressAndFavouriteActionMarkTwoContacts() throws Exception {
        HomeActivityTest.signedInUser();
        ShareMsgActivityTest.syncedContacts("Asha", "+919111100064", "Bina", "+919111100065", "Mona", "+919111100066");
        HomeActivity home = ConversationActivityTest.contactsTab();

        for (String name : new String[]{"Asha", "Bina"}) {
            View row = UiActions.waitForText(home, name);
            // Climbs to the view directly inside the RecyclerView, the row itself, since the long
            // press is handled there and not on the name's text view.
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            row.performLongClick();
            TestApp.idle(0);
            // The long press starts the fragment's action mode, whose favourite action marks the
            // row; each contact gets its own long press and action.
            MissedCallFragment.actionMode.getMenu().performIdentifierAction(R.id.action_fav, 0);
            TestApp.idle(0);
        }

        List<String> favourites = new ArrayList<>();
        // Favourites are rows with CONTACT_VITAL 1, read sorted by name, so Mona, never pressed,
        // must be absent.
        try (Cursor c = home.getContentResolver().query(InstaVoiceContract.ContactColumns.contentUri,
                new String[]{"CONTACT_DATA_NAME"}, "CONTACT_VITAL = 1", null, "CONTACT_DATA_NAME")) {
            while (c.moveToNext()) {
                favourites.add(c.getString(0));
            }
        }
        assertEquals(Arrays.asList("Asha", "Bina"), favourites);
    }

    /** Opens the contact's chat from the Contacts tab and picks "block" in its menu. */
    private static void blockFromChat(HomeActivity home, String name) {
        UiActions.click(UiActions.waitForText(home, name));
        ConversationActivity conv = (ConversationActivity) TestApp.follow(home);
        ((Toolbar) conv.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.block_contact, 0);
        TestApp.idle(0);
    }

    @Test
    public void chatMenuBlocksTwoContactsAndOneIsUnblocked() throws Exception {
        Peer asha = Peer.signUp("9111100067");
        Peer bina = Peer.signUp("9111100068");
        TestAccounts.Account me = HomeActivityTest.signedInUser();
        ShareMsgActivityTest.syncedContacts("Asha", "+919111100067", "Bina", "+919111100068", "Mona", "+919111100069");
        HomeActivity home = ConversationActivityTest.contactsTab();
        String ashaId = String.valueOf(asha.userId);
        String binaId = String.valueOf(bina.userId);
        // the user's own session, as the app holds it, to ask the server
        Peer self = ReflectionHelpers.callConstructor(Peer.class, ClassParameter.from(String.class, me.loginId),
                ClassParameter.from(long.class, me.userId),
                ClassParameter.from(String.class, Engine.getInstance().getConfigurationReader().getUserSecureKey()));

        blockFromChat(home, "Asha");
        blockFromChat(home, "Bina");
        // Both must be blocked in the server's list and in the app's local state before the
        // unblock.
        TestAccounts.waitFor("both blocked at the server and in the app", () -> {
            String list = self.send(Peer.json("cmd", "fetch_blocked_users")).toString();
            return list.contains(ashaId) && list.contains(binaId)
                    && ChatTilesDataManager.isBlockedUser(ashaId) && ChatTilesDataManager.isBlockedUser(binaId);
        });

        BlockedContactsActivity blocked = (BlockedContactsActivity) TestApp.open(
                new Intent(RuntimeEnvironment.getApplication(), BlockedContactsActivity.class));
        TestApp.allowPermissions(blocked);
        UiActions.click(UiActions.waitForText(blocked, "Bina"));
        // Tapping Bina opens a dialog, and its positive button unblocks her.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only Bina may leave both lists, while Asha stays blocked in each.
        TestAccounts.waitFor("Bina unblocked, Asha still blocked", () -> {
            String list = self.send(Peer.json("cmd", "fetch_blocked_users")).toString();
            return list.contains(ashaId) && !list.contains(binaId)
                    && ChatTilesDataManager.isBlockedUser(ashaId) && !ChatTilesDataManager.isBlockedUser(binaId);
        });

        // After the unblock both peers write to the user. The user's history must hold only Bina's
        // text, since Asha is still blocked.
        asha.send(Peer.json("cmd", "send_text", "type", "iv", "msg_type", "t", "msg_text", "are you there",
                "guid", "g-asha-1", "contact_ids", ConversationActivityTest.between(asha.userId, me.userId)));
        bina.send(Peer.json("cmd", "send_text", "type", "iv", "msg_type", "t", "msg_text", "call me back",
                "guid", "g-bina-1", "contact_ids", ConversationActivityTest.between(bina.userId, me.userId)));
        String mine = self.send(Peer.json("cmd", "fetch_msgs", "fetch_after_msgs_id", 0)).toString();
        assertFalse(mine, mine.contains("are you there"));
        assertTrue(mine, mine.contains("call me back"));
    }
}
