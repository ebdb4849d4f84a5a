/*
 * Robolectric tests of CreateGroupActivity opened with fromContactPage. groupOf() names the group,
 * picks members through ShareMsgActivityTest.pick and presses invite. With two members the screen
 * closes after the server answers, the group is in a member's group list, and it becomes the
 * current chat. With one member, a toast is shown and no create_group request is sent.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.welravo.instavoice.appcore.ConversationDataManager;
import com.welravo.instavoice.appcore.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A new group as the contacts screen starts it: its name, the members picked, the group on the server. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest {

    /** The screen as ContactActivity's "new group" opens it, named and with these members picked. */
    static CreateGroupActivity groupOf(String name, String... members) {
        CreateGroupActivity screen = (CreateGroupActivity) TestApp.open(new Intent(RuntimeEnvironment.getApplication(),
                CreateGroupActivity.class).putExtra("fromContactPage", true));
        // Permissions are granted before picking, so the screen can show the synced contacts.
        TestApp.allowPermissions(screen);
        ((EditText) screen.findViewById(R.id.invite_frnd_group_name)).setText(name);
        for (String member : members) {
            ShareMsgActivityTest.pick(screen, member);
        }
        // The invite button submits the name and the picked members.
        screen.findViewById(R.id.invite_frnd_btn_grp_invite).performClick();
        return screen;
    }

    @Test
    public void groupOfTwoContactsReachesTheServer() throws Exception {
        Peer asha = Peer.signUp("9111100011");
        Peer.signUp("9111100012");
        TestAccounts.signUp();
        ShareMsgActivityTest.syncedContacts("Asha", "+919111100011", "Ravi", "+919111100012");

        CreateGroupActivity screen = groupOf("Trip", "Asha", "Ravi");

        // The screen finishes only after the server has answered.
        TestAccounts.waitFor("the screen closed after the server's answer", screen::isFinishing);
        String groups = asha.send(Peer.json("cmd", "fetch_group_info", "all_groups", true)).toString();
        assertTrue(groups, groups.contains("Trip") && groups.contains(String.valueOf(asha.userId)));

        // The confirmed group becomes the current chat and its messages (its creation) load.
        TestAccounts.waitFor("the group's messages", () -> ConversationDataManager.getInstance().getMessages().size() > 0);
        // The new group's group_id_str becomes the receiver of the current conversation.
        assertEquals(new org.json.JSONObject(groups).getJSONArray("groups").getJSONObject(0).getString("group_id_str"),
                Engine.getInstance().getChatMessageController().getCurrentConversation().getReceiverId());
    }

    @Test
    public void oneMemberIsNotAGroup() throws Exception {
        Peer.signUp("9111100013");
        TestAccounts.signUp();
        ShareMsgActivityTest.syncedContacts("Asha", "+919111100013");
        // Counting create_group requests now lets the last check show that the attempt sent none.
        int sent = TestAccounts.count("create_group");

        CreateGroupActivity screen = groupOf("Trip", "Asha");

        assertEquals(screen.getString(R.string.group_members_atleast_two), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The pause gives any request that was wrongly queued time to reach the server before the
        // count is compared.
        TestApp.idle(1000);
        assertEquals(sent, TestAccounts.count("create_group"));
    }
}
