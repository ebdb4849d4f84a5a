package com.welravo.instavoice;

import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    static JSONArray to(long userId) {
        return new JSONArray().put(Peer.json("type", "iv", "contact", String.valueOf(userId)));
    }

    /** Home, permissions allowed, on the Contacts tab. */
    static HomeActivity contactsTab() {
        HomeActivity home = HomeActivityTest.openHome();
        home.findViewById(R.id.perm_allow_btn).performClick();
        TestApp.allowPermissions(home);
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        TestApp.idle(0);
        return home;
    }

    @Test
    public void helpChatSendsAndReceivesText() {
        TestAccounts.Account a = HomeActivityTest.signedInUser();
        HomeActivity home = contactsTab();
        TestApp.idle(2000);
        System.out.println("DBG settings " + BaseActivity.getUserSettings2() + " sc=" + (BaseActivity.getUserSettings2() == null ? null : BaseActivity.getUserSettings2().getSupportContact())
            + " ids=" + com.welravo.instavoice.appcore.Engine.getInstance().getConfigurationReader().getSupportIds() + " header=" + HomeActivity.headerLayout.getVisibility());
        UiActions.click(UiActions.waitForText(home, "Help"));
        ConversationActivity conv = (ConversationActivity) TestApp.follow(home);

        ((EditText) conv.findViewById(R.id.textmsg_editText)).setText("my calls do not forward");
        conv.findViewById(R.id.textmsg_iv_enter_btn).performClick();
        UiActions.waitForText(conv, "my calls do not forward");
        Peer support = Peer.support();
        TestAccounts.waitFor("the text at the support desk", () -> support.send(Peer.json("cmd", "fetch_msgs",
                "fetch_after_msgs_id", 0)).toString().contains("my calls do not forward"));

        support.send(Peer.json("cmd", "send_text", "type", "iv", "msg_type", "t", "msg_text", "we are on it",
                "guid", "g-support-1", "contact_ids", to(a.userId)));
        UiActions.waitForText(conv, "we are on it");
    }
}
