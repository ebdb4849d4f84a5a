/*
 * Robolectric tests of the chat reached through the Help entry on Home's Contacts tab. A signed-in
 * user opens Home, allows permissions, switches to Contacts, waits for the push session and
 * follows the Help click into a ConversationActivity. Typed text is checked at both ends: in the
 * chat list through row(), and at the support desk by a Peer polling fetch_msgs. A support reply,
 * or the withdrawal of a sent text, is then awaited in the chat. Each test's push session is ended
 * after it, and contactsTab is also used by ConversationProfileTest.
 */
package com.welravo.instavoice;

import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.mqtt.MqttIntentService;
import com.welravo.instavoice.mqtt.MqttServiceRunner;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Security;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    private final MqttServiceRunner push = new MqttServiceRunner();

    /**
     * The label names what is awaited, so a wait that fails can say what never happened.
     */
    private void waitFor(String what, java.util.function.BooleanSupplier condition) {
        push.waitFor(what, condition);
    }

    /** Ends the push session, so later tests start without one. */
    @After
    public void disconnect() {
        push.disconnect();
    }

    /** The contact ids of a message as the app writes them: the sender, then the receiver. */
    static JSONArray between(long from, long to) {
        // For example, between(7, 9) gives [{"type":"iv","contact":"7"},
        // {"type":"iv","contact":"9"}]; the ids go in as strings.
        return new JSONArray().put(Peer.json("type", "iv", "contact", String.valueOf(from)))
                .put(Peer.json("type", "iv", "contact", String.valueOf(to)));
    }

    /** Home, permissions allowed, on the Contacts tab. */
    static HomeActivity contactsTab() {
        HomeActivity home = HomeActivityTest.openHome();
        // The in-app allow button comes first and the system grant second, matching the order a
        // user meets them.
        home.findViewById(R.id.perm_allow_btn).performClick();
        TestApp.allowPermissions(home);
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        // Tab index 1 is the Contacts tab.
        tabs.getTabAt(1).select();
        TestApp.idle(0);
        return home;
    }

    /** The conversation's message row with this text (or server id), or null. */
    static MessageBean row(ConversationActivity conv, Object textOrId) {
        ListView list = conv.findViewById(R.id.lv_recording_view);
        // Checking for a null adapter in the loop condition makes this return null instead of
        // throwing before the list is filled, so it can be polled inside waitFor.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // A long id passed here is boxed to Long, so it can never equal the String content and
            // is only compared with messageId.
            if (item instanceof MessageBean && (textOrId.equals(((MessageBean) item).messageContent)
                    || textOrId.equals(((MessageBean) item).messageId))) {
                return (MessageBean) item;
            }
        }
        return null;
    }

    static void type(ConversationActivity conv, String text) {
        ((EditText) conv.findViewById(R.id.textmsg_editText)).setText(text);
        // The pause lets the screen handle the new text before send is clicked.
        TestApp.idle(500);
        conv.findViewById(R.id.textmsg_iv_enter_btn).performClick();
    }

    @Test
    public void helpChatSendsAndReceivesText() {
        // BouncyCastle is registered only when no installed provider offers a BKS KeyStore, so
        // later tests in the same JVM do not add it again.
        if (!Security.getAlgorithms("KeyStore").contains("BKS")) {
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }
        TestAccounts.Account me = HomeActivityTest.signedInUser();
        HomeActivity home = contactsTab();
        // Waiting before the chat opens means the session already exists when the support desk
        // answers later in the test.
        waitFor("the push session", MqttIntentService::isReady);
        UiActions.click(UiActions.waitForText(home, "Help"));
        // follow turns the activity that the Help click started into the running screen, and the
        // cast relies on that screen being the chat.
        ConversationActivity conv = (ConversationActivity) TestApp.follow(home);

        type(conv, "my calls do not forward");
        waitFor("the sent row", () -> row(conv, "my calls do not forward") != null);
        Peer support = Peer.support();
        // fetch_after_msgs_id 0 asks for the whole history, and the test searches the full JSON
        // text, so the message can sit anywhere in the reply.
        waitFor("the text at the support desk", () -> support.send(Peer.json("cmd", "fetch_msgs",
                "fetch_after_msgs_id", 0)).toString().contains("my calls do not forward"));

        // Support is the sender and this user the receiver, so the text lands in this user's Help
        // chat.
        support.send(Peer.json("cmd", "send_text", "type", "iv", "msg_type", "t", "msg_text", "we are on it",
                "guid", "g-support-1", "contact_ids", between(support.userId, me.userId)));
        waitFor("the answer in the chat", () -> row(conv, "we are on it") != null);
    }

    /** The Help chat opened from the Contacts tab, with the push session running. */
    private ConversationActivity helpChat() {
        // This is the same set-up as helpChatSendsAndReceivesText, without keeping the account.
        if (!Security.getAlgorithms("KeyStore").contains("BKS")) {
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }
        HomeActivityTest.signedInUser();
        HomeActivity home = contactsTab();
        waitFor("the push session", MqttIntentService::isReady);
        UiActions.click(UiActions.waitForText(home, "Help"));
        return (ConversationActivity) TestApp.follow(home);
    }

    /** A long press on the message row, as the user selects it. */
    static void select(ConversationActivity conv, MessageBean message) {
        ListView list = conv.findViewById(R.id.lv_recording_view);
        // The == check matches only the exact bean that row() returned, not another row with equal
        // fields.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == message) {
                // ListView holds child views only for visible rows, so the child index is the
                // adapter position minus the first visible one; for example, position 5 with row 3
                // first on screen gives child 2.
                list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                TestApp.idle(0);
                return;
            }
        }
        throw new AssertionError("no row for " + message.messageContent);
    }

    @Test
    public void sentTextIsWithdrawnForBoth() {
        ConversationActivity conv = helpChat();
        type(conv, "wrong number, sorry");
        // The null check runs first so that reading messageState cannot throw while the row is
        // still missing.
        waitFor("the sent text taken by the server", () -> row(conv, "wrong number, sorry") != null
                && row(conv, "wrong number, sorry").messageState == 0);

        // The id is saved now so the row can still be found after the withdrawal, when its text
        // may no longer match.
        long id = row(conv, "wrong number, sorry").messageId;
        select(conv, row(conv, "wrong number, sorry"));
        conv.findViewById(R.id.withdraw).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        Peer support = Peer.support();
        waitFor("the withdrawal at the support desk", () -> {
            String seen = support.send(Peer.json("cmd", "fetch_msgs", "fetch_after_msgs_id", 0)).toString();
            // Both conditions must hold: the withdrawal has reached support, and the original text
            // is no longer in its history.
            return seen.contains("withdraw") && !seen.contains("wrong number, sorry");
        });
        // The row is looked up by server id, and its messageSubType becomes "withdraw".
        waitFor("the row shown as withdrawn", () -> "withdraw".equals(row(conv, id).messageSubType));
    }
}
