/*
 * Drives the invite screens under Robolectric: the invite code check, the coupon page's continue
 * broadcast, the e-mail and SMS invites reached from the invite menu, and the share of the visual
 * voicemail invite, with and without shared storage. Each test signs up through TestAccounts,
 * opens a screen with TestApp.open, acts on its views and then checks the screen, the intent it
 * started, or the number of server calls counted by TestAccounts.count before and after the
 * action. The static contactList helper loads the app's in-memory contact list so the SMS test can
 * poll one contact's invited flag.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.welravo.instavoice.appcore.ContactSyncHelper;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.settings.SettingsMainActivity;
import com.welravo.reachme.activity.InviteFamilyAndFriendsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/**
 * Inviting: the invite menu and its e-mail and SMS invites, the invite code, and the share of an
 * invite picture.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteScreensTest {

    @Test
    public void theServerChecksTheInviteCode() {
        // The account's userId is part of every counted call string below, so counts only see this
        // user's requests.
        TestAccounts.Account account = TestAccounts.signUp();
        Activity screen = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), InviteCodeActivity.class));
        EditText code = screen.findViewById(R.id.invite_code_et);
        TextView hint = screen.findViewById(R.id.hint_tv);

        // Too short to send.
        code.setText("AB");
        // Two characters fail the screen's length check and the hint shows the minimum message;
        // the later assertion of exactly one refused validate_coupon call depends on this attempt
        // not being refused by the server as well.
        screen.findViewById(R.id.apply_code_btn).performClick();
        assertEquals(screen.getString(R.string.invite_code_min_msg), hint.getText().toString());

        code.setText("WELCOME10");
        screen.findViewById(R.id.apply_code_btn).performClick();
        // The hint is polled because the server's answer arrives asynchronously; "unknown coupon"
        // is the reason the test server gives for any code.
        TestAccounts.waitFor("the code's answer", () -> "unknown coupon".equals(hint.getText().toString()));
        assertEquals(1, TestAccounts.count("validate_coupon user " + account.userId + " -> error"));
        // After a refusal the screen empties the code field.
        assertEquals("", code.getText().toString());
    }

    @Test
    public void continuingFromTheCouponPageOpensSettings() throws Exception {
        TestAccounts.signUp();
        Activity screen = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), InviteCodeActivity.class));
        // The Custom Tab's continue button fires the screen's broadcast.
        InviteCodeActivity.createReceiverPendingIntent(screen).send();
        // idle(0) runs the queued broadcast on the main looper so the screen can finish and start
        // settings before the checks.
        TestApp.idle(0);
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void invitesByEmailFromTheInviteMenu() {
        TestAccounts.Account account = TestAccounts.signUp();
        Activity menu = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), InviteFriendsActivity.class));
        // Row 1 of the menu leads to the e-mail invite; row 0 leads to the SMS invite used in the
        // last test.
        UiActions.tapRow(menu.findViewById(R.id.invite_frnd_listview), 1);
        Activity invite = TestApp.follow(menu);
        assertEquals(InviteFriendActivity.class, invite.getClass());

        // The count is taken before sending so the wait detects one new successful send_text
        // rather than any sent earlier.
        int sent = TestAccounts.count("send_text user " + account.userId + " -> ok");
        ((EditText) invite.findViewById(R.id.invite_frnd_invite_fbemil)).setText("friend@example.com");
        invite.findViewById(R.id.invite_send_bt).performClick();
        TestAccounts.waitFor("the invitation", () -> TestAccounts.count("send_text user " + account.userId + " -> ok") > sent);
    }

    @Test
    public void sharesAnInvitePictureThroughTheFileProvider() throws Exception {
        // FileProvider keeps, in a static cache, the folders of the first test that used it; the
        // app's process starts without them.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        Activity screen = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), InviteFamilyAndFriendsActivity.class));
        // Selecting the visual voicemail option and pressing invite starts a chooser whose
        // EXTRA_INTENT holds the real ACTION_SEND.
        screen.findViewById(R.id.rb_invite_vm).performClick();
        screen.findViewById(R.id.invite).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(screen.getString(R.string.vm_msg), share.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Querying the URI through the content resolver proves the provider resolves it to a
        // written, non-empty file with the expected display name.
        assertEquals("com.welravo.instavoice.file", picture.getAuthority());
        try (Cursor file = screen.getContentResolver().query(picture, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("Visual Voicemail.jpg", file.getString(file.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertTrue(file.getLong(file.getColumnIndexOrThrow(OpenableColumns.SIZE)) > 0);
        }
    }

    @Test
    public void withoutStorageTheInviteGoesAsTextAlone() {
        // The device's shared storage has been removed, so the picture can't be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage reported removed and pointed at a path the test never creates, no picture
        // can be written and the share falls back to text/plain with no EXTRA_STREAM.
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getApplication().getCacheDir().toPath().resolve("removed"));
        Activity screen = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), InviteFamilyAndFriendsActivity.class));
        screen.findViewById(R.id.rb_invite_vm).performClick();
        screen.findViewById(R.id.invite).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(screen.getString(R.string.vm_msg), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", share.getType());
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * The app's contact list in memory, loaded as its contact screens load it (they keep their
     * pictures on the device's storage).
     */
    static ContactSyncHelper contactList() {
        // Both storage permissions are granted up front so loading the contacts, whose pictures
        // live on storage, is not stopped by a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ContactSyncHelper contacts = Engine.getInstance().getContactSyncHelper();
        contacts.getInviteContacts(false);
        // The list is polled until its responseCode reads 100; the same helper instance is
        // returned so callers read the app's own list.
        TestAccounts.waitFor("the contact list", () -> contacts.getInviteContacts(true).responseCode == 100);
        return contacts;
    }

    @Test
    public void smsInviteMarksTheContactInvitedWithoutWaitingForTheServer() throws Exception {
        TestAccounts.Account me = TestAccounts.signUp();
        // A SIM carrying the user's own number is inserted before the invite so the SMS path has a
        // device number to send from.
        TestSim.insert("40445", "Airtel", "in", me.number);
        ShareMsgActivityTest.syncedContacts("Dev", "+919111100051");
        ContactSyncHelper contacts = contactList();
        Activity menu = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), InviteFriendsActivity.class));
        UiActions.tapRow(menu.findViewById(R.id.invite_frnd_listview), 0);
        Activity invite = TestApp.follow(menu);
        // Grants the runtime permissions the invite screen asked for on opening; the second call
        // after sending grants those the send asks for.
        TestApp.allowPermissions(invite);
        ShareMsgActivityTest.pick(invite, "Dev");

        // Offline no answer to the invite comes from the server: the screen's own report (108) merges it.
        shadowOf((ConnectivityManager) invite.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        invite.findViewById(R.id.invite_send_bt).performClick();
        TestApp.allowPermissions(invite);
        // Returns false while Dev is absent from the list, and true only once Dev's isInvited is
        // 1.
        TestAccounts.waitFor("Dev invited in the contact list", () -> {
            for (BaseBean contact : contacts.getInviteContacts(true).baseItems) {
                if ("Dev".equals(((ProfileBean) contact).dispName)) {
                    return ((ProfileBean) contact).isInvited == 1;
                }
            }
            return false;
        });
        // Once the invite is handled the screen goes back to its select-contact prompt.
        UiActions.waitForText(invite, invite.getString(R.string.select_contact));
    }
}
