/*
 * Robolectric tests of the Profile dialog opened from the conversation menu, and of the calls
 * placed from the chat. Each test signs users up on the test server, syncs contacts, and opens a
 * chat from the Contacts tab, from a typed number, or by tapping a group notification. profile()
 * clicks the menu item and waits for a dialog holding the list that is expected. row() finds
 * entries by the text their adapter draws. called() gets past the advice dialog, grants
 * permissions, and returns the digits of the ACTION_CALL intent. The group test also checks that a
 * leave from the dialog is recorded at the server. One push runner is disconnected after each
 * test.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.mqtt.MqttIntentService;
import com.welravo.instavoice.mqtt.MqttServiceRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A conversation's menu entry "Profile": a contact's numbers, a typed number, a group's members;
 * and the calls placed from the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationProfileTest {

    /**
     * JUnit gives each test a fresh instance, so the runner and its session belong to that test
     * alone.
     */
    private final MqttServiceRunner push = new MqttServiceRunner();

    @After
    public void disconnect() {
        push.disconnect();
    }

    /** The dialog that the menu's Profile opens, once it shows the list with this id. */
    private static Dialog profile(ConversationActivity conv, int list) {
        // The contact and group dialogs hold different list ids, so waiting for the given id
        // confirms that the right kind of dialog opened.
        shadowOf(conv).clickMenuItem(R.id.prof_det);
        TestAccounts.waitFor("the profile dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(list) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The list's row with this text, as its adapter draws it. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view builds a fresh row for any position, including rows
            // off screen, and clicks on it run the listeners the adapter sets there.
            View row = list.getAdapter().getView(i, null, list);
            if (UiActions.find(row, text) != null) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The digits that Android is asked to call once the user goes on past the advice and allows calls. */
    private static String called(ConversationActivity conv) {
        // btn2 on the latest dialog is how the user goes past the advice; permissions are granted
        // only after that.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        TestApp.allowPermissions(conv);
        // Each getNextStartedActivity call takes an intent off Robolectric's queue, so activities
        // started before the call are skipped until an ACTION_CALL turns up.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(next.getAction())) {
                // For example, data that decodes to tel:+91 98450 00222 gives 919845000222 once
                // every non-digit is removed.
                return Uri.decode(next.getDataString()).replaceAll("\\D", "");
            }
        }
        throw new AssertionError("no call");
    }

    @Test
    public void contactsNumbersAreListedAndACallOrChatButtonReachesItsNumber() throws Exception {
        // Only the first number has an account; the second is kept in the contact but has no user
        // behind it.
        Peer.signUp("9845000111");
        HomeActivityTest.signedInUser();
        // Arguments come in name and number pairs, so this gives one contact with two numbers.
        ShareMsgActivityTest.syncedContacts("Meera Iyer", "+919845000111", "Meera Iyer", "+919845000222");
        HomeActivity home = ConversationActivityTest.contactsTab();
        UiActions.click(UiActions.waitForText(home, "Meera Iyer"));
        ConversationActivity conv = (ConversationActivity) TestApp.follow(home);

        Dialog dialog = profile(conv, R.id.inside_conversation_call_list);
        ListView numbers = dialog.findViewById(R.id.inside_conversation_call_list);
        assertNotNull(UiActions.find(dialog.getWindow().getDecorView(), "Meera Iyer"));
        assertEquals(2, numbers.getAdapter().getCount());
        // row() throws when the text is missing, so this line acts as an assertion.
        row(numbers, "+91 98450 00111");
        // The call button on the second number's row must dial that number, not the contact's
        // first one.
        row(numbers, "+91 98450 00222").findViewById(R.id.inside_conversation_call_list_call_talk_call).performClick();
        assertEquals("919845000222", called(conv));
        // The talk button moves the chat to that number; the next assertion reads the result from
        // the engine.
        row(numbers, "+91 98450 00222").findViewById(R.id.inside_conversation_call_list_call_talk_talk_outer).performClick();
        TestApp.idle(0);

        assertEquals("919845000222", Engine.getInstance().getChatMessageController().getCurrentConversation().getReceiverId());
        // The chat with the other number holds one headset receiver; onPause unregisters only that one.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction(Intent.ACTION_HEADSET_PLUG)
                        && r.getBroadcastReceiver().getClass().getName().startsWith(ConversationActivity.class.getName()))
                .count());
    }

    @Test
    public void headersCallButtonCallsTheContactsOwnNumberNotTheirUserId() throws Exception {
        // The contact's number is also a user account, so the call could go to either its number
        // or its user id; the assertion expects the number.
        Peer.signUp("9845000111");
        HomeActivityTest.signedInUser();
        ShareMsgActivityTest.syncedContacts("Meera Iyer", "+919845000111");
        HomeActivity home = ConversationActivityTest.contactsTab();
        UiActions.click(UiActions.waitForText(home, "Meera Iyer"));
        ConversationActivity conv = (ConversationActivity) TestApp.follow(home);

        conv.findViewById(R.id.call_button).performClick();
        assertEquals("919845000111", called(conv));
    }

    @Test
    public void typedNumberInNoContactShowsThatNumber() {
        TestAccounts.signUp();
        // The number was typed, not taken from a synced contact, so the profile can only show that
        // number.
        ConversationActivity conv = ChatwithmobilenumberTest.chatWithTyped("9845000333");

        ListView numbers = profile(conv, R.id.inside_conversation_call_list).findViewById(R.id.inside_conversation_call_list);
        assertEquals(1, numbers.getAdapter().getCount());
        row(numbers, "+91 98450 00333");
    }

    @Test
    public void groupsMembersAreListedAMemberIsCalledAndLeaveLeavesAtTheServer() throws Exception {
        // As in ConversationActivityTest, BouncyCastle is added only when no provider offers BKS.
        if (!Security.getAlgorithms("KeyStore").contains("BKS")) {
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }
        Peer arjun = Peer.signUp("9845000501");
        Peer kavya = Peer.signUp("9845000502");
        TestAccounts.Account me = HomeActivityTest.signedInUser();
        ShareMsgActivityTest.syncedContacts("Arjun", "+919845000501", "Kavya", "+919845000502");
        ConversationActivityTest.contactsTab();
        // The group is created only after the push session is ready, so the app hears of it.
        push.waitFor("the push session", MqttIntentService::isReady);
        // Arjun creates the group with this user and Kavya as members, which makes three members
        // in all.
        String groupId = arjun.createGroup("Weekend Trek", me.userId, kavya.userId);
        // Joining the log with newlines and using (?s) lets .* span entries, and the pattern
        // requires Arjun's create_group to come before this user's fetch_group_updates.
        push.waitFor("the group in the app", () -> String.join("\n", TestApp.server().log())
                .matches("(?s).*create_group user " + arjun.userId + ".*fetch_group_updates user " + me.userId + ".*"));
        arjun.textGroup(groupId, "trek on saturday", "g-trek");
        push.waitFor("the text notified", () -> TwoUserChatTest.notified("trek on saturday") != null);
        // Tapping the notification opens the group chat, the screen whose menu has the group
        // profile.
        ConversationActivity conv = TwoUserChatTest.tapped(TwoUserChatTest.notified("trek on saturday"));

        Dialog dialog = profile(conv, R.id.lv_group_member);
        ListView members = dialog.findViewById(R.id.lv_group_member);
        assertNotNull(UiActions.find(dialog.getWindow().getDecorView(), "Weekend Trek"));
        // Arjun belongs to only this one group, so the first entry is Weekend Trek.
        long created = arjun.send(Peer.json("cmd", "fetch_group_info", "all_groups", true)).getJSONArray("groups")
                .getJSONObject(0).getLong("creation_date_long");
        // The date is formatted in the test JVM's default time zone.
        assertEquals("Group created on " + new SimpleDateFormat("dd-MM-yyyy").format(new Date(created)),
                ((TextView) dialog.findViewById(R.id.group_member_title_group_created_time)).getText().toString());
        // The three rows are the creator, the signed-in user shown as "You", and Kavya.
        assertEquals(3, members.getAdapter().getCount());
        row(members, "Arjun");
        row(members, "You");
        row(members, "Kavya").findViewById(R.id.inside_conversation_group_members_list_mobile_icon_img).performClick();
        assertEquals("919845000502", called(conv));
        // Leave brings up a confirmation dialog, and its positive button is pressed.
        dialog.findViewById(R.id.group_member_title_group_edit_leave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // [^}]* keeps the match inside one member object, so status "l" must belong to this user's
        // contact_id entry and not to another member.
        push.waitFor("the leave at the server", () -> kavya.send(Peer.json("cmd", "fetch_group_info", "all_groups", true))
                .toString().matches(".*\"contact_id\":\"" + me.userId + "\"[^}]*\"status\":\"l\".*"));
        assertTrue(TestApp.server().log().toString().contains("update_group user " + me.userId));
    }
}
