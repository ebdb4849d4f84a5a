/*
 * Checks starting a chat from the type-a-number screen. chatWithTyped presses the on-screen digit
 * keys, starts the chat and follows to the conversation it opens. The tests then expect a typed
 * text to reach the peer and two texts to get server ids. They also expect a contact's number to
 * resolve to that app user's id and name, and digits typed at a moved cursor to land there.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ConversationBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat with a typed number: the user dials an app user's number on the screen's keys and writes to them. */
@RunWith(RobolectricTestRunner.class)
public class ChatwithmobilenumberTest {

    /**
     * Indexed by digit, so KEYS[d] is the key that types d.
     */
    private static final int[] KEYS = {R.id.dialerscreen_zero, R.id.dialerscreen_one, R.id.dialerscreen_two,
            R.id.dialerscreen_three, R.id.dialerscreen_four, R.id.dialerscreen_five, R.id.dialerscreen_six,
            R.id.dialerscreen_seven, R.id.dialerscreen_eight, R.id.dialerscreen_nine};

    /** The chat the user opens by typing the number on the screen's keys. */
    static ConversationActivity chatWithTyped(String number) {
        Chatwithmobilenumber dialer = (Chatwithmobilenumber) TestApp.open(
                new Intent(RuntimeEnvironment.getApplication(), Chatwithmobilenumber.class));
        TestApp.allowPermissions(dialer);
        for (char digit : number.toCharArray()) {
            // Subtracting '0' maps a digit character to its key, e.g. '9' to index 9. The number
            // must hold digits only, or the index falls outside the array.
            dialer.findViewById(KEYS[digit - '0']).performClick();
        }
        dialer.findViewById(R.id.dialerscreen_startchat).performClick();
        return (ConversationActivity) TestApp.follow(dialer);
    }

    @Test
    public void typedNumberOpensAChatThatReachesThem() {
        Peer asha = Peer.signUp("9111100021");
        TestAccounts.signUp();
        ConversationActivity conv = chatWithTyped("9111100021");
        ConversationActivityTest.type(conv, "hello from a typed number");
        // Fetching after message id 0 asks for Asha's whole history, so the text counts wherever
        // it lands.
        TestAccounts.waitFor("the text at Asha's", () -> asha.send(Peer.json("cmd", "fetch_msgs",
                "fetch_after_msgs_id", 0)).toString().contains("hello from a typed number"));
    }

    @Test
    public void bothTextsToATypedNumberGetTheirIds() {
        Peer.signUp("9111100022");
        TestAccounts.signUp();
        ConversationActivity conv = chatWithTyped("9111100022");
        ConversationActivityTest.type(conv, "are you there");
        ConversationActivityTest.type(conv, "call me back");
        TestAccounts.waitFor("both rows taken by the server", () -> TwoUserChatTest.sent(conv, "are you there") && TwoUserChatTest.sent(conv, "call me back"));
    }

    @Test
    public void typedNumberOfAContactWhoUsesTheAppComesBackWithTheirIdAndName() throws Exception {
        Peer asha = Peer.signUp("9111100023");
        TestAccounts.signUp();
        ShareMsgActivityTest.syncedContacts("Asha", "+919111100023");
        ConversationActivity conv = chatWithTyped("9111100023");
        ConversationBean chat = Engine.getInstance().getChatMessageController().getCurrentConversation();
        // A synced contact who uses the app must come back as an app chat addressed by their user
        // id, not by the typed number.
        assertEquals("iv", chat.getReceiverType());
        assertEquals(String.valueOf(asha.userId), chat.getReceiverId());
        assertEquals("Asha", Engine.getInstance().getProfileModel().getDialedNumberDetails().getMobileDisplayName());
        assertEquals("Asha", header(conv));
        // a number of nobody: the chat shows that number
        assertEquals("+91 91111 00024", header(chatWithTyped("9111100024")));
    }

    @Test
    public void digitsTypedInsideTheNumberStayWhereTheyAreTyped() {
        TestAccounts.signUp();
        Chatwithmobilenumber dialer = (Chatwithmobilenumber) TestApp.open(
                new Intent(RuntimeEnvironment.getApplication(), Chatwithmobilenumber.class));
        TestApp.allowPermissions(dialer);
        // the user left out the two zeros, moves the cursor back behind "91111" and types them there
        for (char digit : "91111025".toCharArray()) {
            dialer.findViewById(KEYS[digit - '0']).performClick();
        }
        EditText field = dialer.findViewById(R.id.dialerscreen_dialer_et);
        // Puts the cursor right after the first "91111". With "91111025" typed, the two zeros go
        // in there and make 9111100025, which the chat addresses as 919111100025 with 91 in front.
        field.setSelection(field.getText().toString().indexOf("91111") + 5);
        dialer.findViewById(KEYS[0]).performClick();
        dialer.findViewById(KEYS[0]).performClick();
        dialer.findViewById(R.id.dialerscreen_startchat).performClick();
        TestApp.follow(dialer);
        assertEquals("919111100025", Engine.getInstance().getChatMessageController().getCurrentConversation().getReceiverId());
    }

    private static String header(ConversationActivity conv) {
        return ((TextView) conv.findViewById(R.id.profile_user_name)).getText().toString();
    }
}
