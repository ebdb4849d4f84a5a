/*
 * Checks the contacts screen. Opening a newly joined app user must clear their new mark in the
 * contact table. Each tap in the groups filter must open the tapped group, and after returning
 * from a group chat a tap at a row's right edge must open that contact. The invite options must
 * hand a WhatsApp invite to a chooser and log it at the server. Helpers read the joined time from
 * the database, tap rows with built touch events, and set up a group with the filter shown.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.welravo.instavoice.appcore.ContactSyncHelper;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ProfileBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The contacts screen (ContactActivity): a contact who just joined, the groups filter, and an invite through WhatsApp. */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    /** The time the contact with this app user joined, as the contact table keeps it; 0 once seen. */
    private static long joinedTime(Peer user) {
        // Returns -1 when no row holds that user id, so a missing row is told apart from a cleared
        // mark; try-with-resources closes the cursor.
        try (Cursor c = Engine.getInstance().getDatabaseManager().db.rawQuery(
                "select JOINED_TIME from ContactTable where IV_USER_ID = ?", new String[]{String.valueOf(user.userId)})) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    @Test
    public void openingAContactWhoJustJoinedClearsTheirNewMark() throws Exception {
        TestAccounts.signUp();
        ShareMsgActivityTest.syncedContacts("Asha", "+919111100042");
        ContactSyncHelper contacts = InviteScreensTest.contactList();
        // Asha joins; the app fetches its contacts (event 12), as the server's push of the change asks.
        Peer asha = Peer.signUp("9111100042");
        Engine.getInstance().addEngineEvent(1, 12, null);
        // The wait ends only when Asha's row is found with the new mark set; a listing without her
        // keeps waiting.
        TestAccounts.waitFor("Asha newly joined", () -> {
            for (BaseBean contact : contacts.getInviteContacts(true).baseItems) {
                if ("Asha".equals(((ProfileBean) contact).dispName)) {
                    return ((ProfileBean) contact).getIsNewJoined() == 1;
                }
            }
            return false;
        });

        ContactActivity screen = (ContactActivity) TestApp.open(new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class));
        TestApp.allowPermissions(screen);
        tap(screen, "Asha", false);

        // The tap must start the chat screen before the mark is checked in the database.
        assertEquals(ConversationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        TestAccounts.waitFor("the new mark cleared in the database", () -> joinedTime(asha) == 0);
    }

    /** A tap on the row's name, away from the row's right-hand edge, or (atEdge) on that edge. */
    private static void tap(ContactActivity screen, String name, boolean atEdge) {
        ListView list = screen.findViewById(R.id.friends_lv_friends_list);
        // The position comes from the view showing the name. The child index subtracts the first
        // visible position, since getChildAt counts only the views on screen.
        int position = list.getPositionForView(UiActions.waitForText(screen, name));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // An x of 10 hits the row's left side, and width minus 2 hits its right edge. The down and
        // up events at that point reach the list before the item click, so the row can tell where
        // it was touched.
        int x = atEdge ? row.getWidth() - 2 : 10;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, row.getTop() + 5, 0));
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The screen with the contacts Asha and Ravi (app users) and their group Trip, showing the groups filter. */
    private static ActivityController<ContactActivity> groupsShown(String asha, String ravi) throws Exception {
        Peer.signUp(asha);
        Peer.signUp(ravi);
        TestAccounts.signUp();
        ShareMsgActivityTest.syncedContacts("Asha", "+91" + asha, "Ravi", "+91" + ravi);
        // The group is made through the group screen's helper, and the wait holds until that
        // screen finishes.
        TestAccounts.waitFor("the group made", CreateGroupActivityTest.groupOf("Trip", "Asha", "Ravi")::isFinishing);
        ContactSyncHelper contacts = InviteScreensTest.contactList();
        TestAccounts.waitFor("the group among the contacts", () -> contacts.getInviteContacts(true).baseItems.stream()
                .anyMatch(contact -> "g".equals(((ProfileBean) contact).contactType)));
        // Built with a controller rather than opened, so a test can pause and resume the screen.
        ActivityController<ContactActivity> screen = Robolectric.buildActivity(ContactActivity.class).setup();
        TestApp.allowPermissions(screen.get());
        UiActions.waitForText(screen.get(), "Asha");
        screen.get().findViewById(R.id.friends_tv_friends_title).performClick();
        ListView filters = ShadowDialog.getLatestDialog().findViewById(R.id.lv_invitefrnd);
        // Item 1 of the filter dialog is the groups filter this helper promises.
        filters.performItemClick(filters.getChildAt(1), 1, 1);
        return screen;
    }

    /** The name on the chat opened last. */
    private static String chatOpened() {
        return Engine.getInstance().getChatMessageController().getCurrentConversation().profile.dispName;
    }

    @Test
    public void everyTapInTheGroupsFilterOpensThatGroup() throws Exception {
        ContactActivity screen = groupsShown("9111100045", "9111100046").get();

        // The group is tapped twice, since each tap must open the group, not only the first.
        for (int tap = 0; tap < 2; tap++) {
            tap(screen, "Trip", false);
            assertEquals("Trip", chatOpened());
        }
    }

    @Test
    public void backFromAGroupChatTheRowsEdgeOpensThatContact() throws Exception {
        ActivityController<ContactActivity> screen = groupsShown("9111100047", "9111100048");
        tap(screen.get(), "Trip", false);
        // back from the group's chat: the full list again
        screen.pause().resume();
        TestApp.idle(0);

        tap(screen.get(), "Asha", true);
        assertEquals("Asha", chatOpened());
    }

    @Test
    public void invitesThroughWhatsApp() {
        TestAccounts.signUp();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = whatsApp.packageName;
        // Registers a package named com.whatsapp, so the invite options find WhatsApp installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        ContactActivity screen = (ContactActivity) TestApp.open(new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class));
        TestApp.allowPermissions(screen);

        screen.findViewById(R.id.friends_btn_select_frnd).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.lv_invitefrnd);
        // Option 4 of the invite dialog leads to the share grid. The test picks the grid's first
        // app, with WhatsApp the package it installed.
        options.performItemClick(options.getChildAt(4), 4, 4);
        GridView apps = ShadowDialog.getLatestDialog().findViewById(R.id.camp_layout_shareGridView);
        apps.performItemClick(apps.getChildAt(0), 0, 0);

        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        // The invite must also reach the server as a message with subtype whatsapp.
        TestAccounts.waitFor("the WhatsApp invite at the server", () -> Peer.app().send(Peer.json("cmd", "fetch_msgs",
                "fetch_after_msgs_id", 0)).toString().contains("\"msg_subtype\":\"whatsapp\""));
    }
}
