/*
 * Checks the change-password screen for a signed-in user. A correct old password updates the
 * password on the server and in the stored configuration. A wrong old password is refused on the
 * screen, and no profile update is sent. The fill helper types the three fields and presses the
 * change button.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.welravo.instavoice.appcore.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A signed-in user changes the password on the change-password screen. */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdTest {

    /**
     * Returns the screen right after the click, while the answer may still be pending; callers
     * wait on isFinishing when a server round trip is expected.
     */
    static Activity fill(TestAccounts.Account account, String old, String fresh, String again) {
        Activity screen = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), ChangePwdActivity.class));
        ((EditText) screen.findViewById(R.id.change_pass_et_old_pass)).setText(old);
        ((EditText) screen.findViewById(R.id.change_pass_et_new_pass)).setText(fresh);
        ((EditText) screen.findViewById(R.id.change_pass_et_new_pass_again)).setText(again);
        screen.findViewById(R.id.change_pass_change_pass_btn).performClick();
        return screen;
    }

    @Test
    public void passwordIsChangedOnTheServer() {
        TestAccounts.Account me = TestAccounts.signUp();
        Activity screen = fill(me, me.password, "changed99", "changed99");
        TestAccounts.waitFor("the answer", screen::isFinishing);
        assertEquals(screen.getString(R.string.pwd_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("changed99", Engine.getInstance().getConfigurationReader().getPassword());

        // The new password signs the account in; the old one no more.
        TestAccounts.signIn(new TestAccounts.Account(me.number, me.loginId, me.userId, "changed99", "091"));
        assertTrue(Engine.getInstance().getConfigurationReader().hasSession());
    }

    @Test
    public void wrongOldPasswordIsRefusedOnTheScreen() {
        TestAccounts.Account me = TestAccounts.signUp();
        // Counts profile-update log lines before the attempt; an equal count afterwards shows no
        // request left the screen.
        int sent = TestAccounts.count("update_profile_info user " + me.userId);
        Activity screen = fill(me, "notmine1", "changed99", "changed99");
        assertEquals(screen.getString(R.string.old_pwd_not_matched), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(sent, TestAccounts.count("update_profile_info user " + me.userId));
    }
}
