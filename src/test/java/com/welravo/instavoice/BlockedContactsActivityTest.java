/*
 * Checks blocking and unblocking one contact end to end. A peer and the user sign up, and the peer
 * is synced as a contact. The engine then blocks the chat with that peer, and the blocked-contacts
 * screen unblocks it once the user taps the contact and confirms the dialog.
 */
package com.welravo.instavoice;

import android.content.DialogInterface;
import android.content.Intent;

import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ConversationBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Blocking a contact's chat and unblocking it from the blocked-contacts screen of the account settings. */
@RunWith(RobolectricTestRunner.class)
public class BlockedContactsActivityTest {

    @Test
    public void blockedContactIsListedAndUnblocked() throws Exception {
        Peer asha = Peer.signUp("9111100031");
        TestAccounts.Account me = TestAccounts.signUp();
        ShareMsgActivityTest.syncedContacts("Asha", "+919111100031");
        ConversationBean chat = new ConversationBean();
        chat.receiverType = "iv";
        chat.receiverId = String.valueOf(asha.userId);
        // what the conversation's and the chat list's "block" action does
        Engine.getInstance().toggleUserBlock(chat);
        // One server log line counts both calls, so the first wait looks for one occurrence and
        // the second for two. The second wait passes only after the unblock has reached the server
        // and the app's local blocked state has cleared.
        String sent = "block_unblock_users user " + me.userId + " -> ok";
        TestAccounts.waitFor("the block taken by the server", () -> TestAccounts.count(sent) == 1
                && ChatTilesDataManager.isBlockedUser(chat.receiverId));

        BlockedContactsActivity screen = (BlockedContactsActivity) TestApp.open(
                new Intent(RuntimeEnvironment.getApplication(), BlockedContactsActivity.class));
        TestApp.allowPermissions(screen);
        UiActions.click(UiActions.waitForText(screen, "Asha"));
        // Tapping the contact only opens a confirmation dialog; the unblock is sent when its
        // positive button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestAccounts.waitFor("the unblock taken by the server", () -> TestAccounts.count(sent) == 2
                && !ChatTilesDataManager.isBlockedUser(chat.receiverId));
    }
}
