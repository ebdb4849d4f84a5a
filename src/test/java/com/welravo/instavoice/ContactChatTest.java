/*
 * Checks that tapping a synced contact who uses the app on the Contacts tab opens a conversation.
 * Text typed there must show as a row in the chat and reach the peer's message history on the
 * server.
 */
package com.welravo.instavoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A contact who uses the app, as the Contacts tab lists them after the contact sync: a chat with them. */
@RunWith(RobolectricTestRunner.class)
public class ContactChatTest {

    @Test
    public void tappingAnAppUserContactOpensAChatThatReachesThem() throws Exception {
        Peer asha = Peer.signUp("9111100041");
        HomeActivityTest.signedInUser();
        ShareMsgActivityTest.syncedContacts("Asha", "+919111100041");
        HomeActivity home = ConversationActivityTest.contactsTab();
        UiActions.click(UiActions.waitForText(home, "Asha"));
        // Follows the activity the tap started, which must be the conversation screen.
        ConversationActivity conv = (ConversationActivity) TestApp.follow(home);

        ConversationActivityTest.type(conv, "are we still on for tonight");
        TestAccounts.waitFor("the text in the chat", () -> ConversationActivityTest.row(conv, "are we still on for tonight") != null);
        // Fetching after id 0 gives Asha's whole history, so the text counts wherever it is.
        TestAccounts.waitFor("the text at Asha's", () -> asha.send(Peer.json("cmd", "fetch_msgs",
                "fetch_after_msgs_id", 0)).toString().contains("are we still on for tonight"));
    }
}
