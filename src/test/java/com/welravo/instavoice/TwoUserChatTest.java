/*
 * Runs the app's user through chats with peers signed up on the test server, each test starting
 * from synced contacts and, in most tests, a running push session. The helpers contactsSynced and
 * chatWith set the user up and store the account in me. The tests then act through the screens or
 * through peer commands, and poll with push.waitFor until chat rows, notifications, database
 * columns or the server's fetches show the effect. Since reply and the log patterns read
 * me.userId, a test that uses them must call contactsSynced or chatWith first.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.welravo.instavoice.appcore.ConversationDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.mqtt.MqttIntentService;
import com.welravo.instavoice.mqtt.MqttServiceRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;

/** Two users who have each other's number chat both ways: texts, an image, a forward, and a group. */
@RunWith(RobolectricTestRunner.class)
public class TwoUserChatTest {

    /**
     * JUnit builds a new test instance for each test method, so this runner, its waits and the
     * disconnect after the test belong to one test only.
     */
    private final MqttServiceRunner push = new MqttServiceRunner();
    /**
     * Null until contactsSynced runs; textInAGroupReachesBothMembers never sets it and never reads
     * it.
     */
    private TestAccounts.Account me;

    @After
    public void disconnect() {
        // Ends the test's push session, so nothing from this session runs on into the next test.
        push.disconnect();
    }

    /** The app's user, with these contacts synced, in the chat with the first one opened from the Contacts tab. */
    private ConversationActivity chatWith(String... nameNumber) throws Exception {
        // The arguments alternate name and number, e.g. ("Bala", "+919111100161"), and the row
        // tapped is the first name's.
        HomeActivity home = contactsSynced(nameNumber);
        UiActions.click(UiActions.waitForText(home, nameNumber[0]));
        ConversationActivity conv = (ConversationActivity) TestApp.follow(home);
        // Robolectric's getNextStartedActivity removes each intent it returns, so this loop with
        // an empty body drains every queued start, including the ones the permission requests
        // made. The test's own next call then sees only what it triggers itself, such as the
        // gallery pick.
        TestApp.allowPermissions(conv);
        while (shadowOf(conv).getNextStartedActivity() != null) {
            // the permission dialogs, answered
        }
        return conv;
    }

    /** The app's user, with these contacts synced, on the Contacts tab with the push session running. */
    private HomeActivity contactsSynced(String... nameNumber) throws Exception {
        // The BKS key store type comes from Bouncy Castle and is not among the JVM's default
        // providers; the check keeps repeated calls in one JVM from adding the provider twice.
        if (!Security.getAlgorithms("KeyStore").contains("BKS")) {
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }
        me = HomeActivityTest.signedInUser();
        ShareMsgActivityTest.syncedContacts(nameNumber);
        HomeActivity home = ConversationActivityTest.contactsTab();
        // Returns only once the push session is up, so a peer's message sent right after is pushed
        // rather than missed.
        push.waitFor("the push session", MqttIntentService::isReady);
        return home;
    }

    private static boolean received(Peer peer, String what) {
        // Fetching after id 0 returns all of the peer's messages, and the whole JSON text is
        // searched. A match anywhere counts, including a field name or a longer text that contains
        // this one.
        return peer.send(Peer.json("cmd", "fetch_msgs", "fetch_after_msgs_id", 0)).toString().contains(what);
    }

    /** The row is in the chat and the server took it (state 0, with its id). */
    static boolean sent(ConversationActivity conv, String text) {
        // Each condition looks the row up again; a row still in its pending state, or one without
        // a server id, fails.
        return ConversationActivityTest.row(conv, text) != null && ConversationActivityTest.row(conv, text).messageState == 0
                && ConversationActivityTest.row(conv, text).messageId > 0;
    }

    /** The app's notification that shows this text, or null. */
    static android.app.Notification notified(String text) {
        // The first notification whose extras mention the text wins, whether the text is in the
        // title, the body or another extra.
        for (android.app.Notification n : shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (String.valueOf(n.extras).contains(text)) {
                return n;
            }
        }
        return null;
    }

    private void reply(Peer from, String text) {
        // The guid is built from the text's hash, so one peer sending the same text twice sends
        // the same guid.
        from.send(Peer.json("cmd", "send_text", "type", "iv", "msg_type", "t", "msg_text", text,
                "guid", "g-" + text.hashCode(), "contact_ids", ConversationActivityTest.between(from.userId, me.userId)));
    }

    @Test
    public void twoTextsGoEachWay() throws Exception {
        // Each test signs up its own number (…161, …162 and so on), so no two tests share a peer
        // account.
        Peer bala = Peer.signUp("9111100161");
        ConversationActivity conv = chatWith("Bala", "+919111100161");

        ConversationActivityTest.type(conv, "are you home");
        ConversationActivityTest.type(conv, "I have your keys");
        // Both sides are checked: the server holds the texts for Bala, and the local rows took
        // their server ids.
        push.waitFor("both texts at Bala's", () -> received(bala, "are you home") && received(bala, "I have your keys"));
        push.waitFor("both rows sent", () -> sent(conv, "are you home") && sent(conv, "I have your keys"));

        reply(bala, "yes, come over");
        reply(bala, "door is open");
        push.waitFor("both answers in the chat", () -> ConversationActivityTest.row(conv, "yes, come over") != null
                && ConversationActivityTest.row(conv, "door is open") != null);
    }

    @Test
    public void imageAfterATextReachesTheContact() throws Exception {
        Peer bala = Peer.signUp("9111100162");
        ConversationActivity conv = chatWith("Bala", "+919111100162");
        // The photo sits under DCIM, and the picker's answer below points at it by file URI.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "keys.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});

        // Storage is marked mounted before the media screen reads the file.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConversationActivityTest.type(conv, "see the photo");
        conv.findViewById(R.id.inside_conversation_rlmedia_options_gallery).performClick();
        Intent pick = shadowOf(conv).getNextStartedActivity();
        // The gallery button starts an implicit intent; resolving it to the registered activity
        // and naming that class lets TestApp.open build the screen that handles it.
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pick, 0);
        Activity media = TestApp.open(pick.setClassName(target.activityInfo.packageName, target.activityInfo.name));
        // The media screen's own pick request is answered with the photo's URI, as if the user had
        // chosen it.
        shadowOf(media).receiveResult(shadowOf(media).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        media.findViewById(R.id.send_media_send_btn).performClick();

        // The image is recognised on the server by its content type "i", not by its text.
        push.waitFor("the text and the photo at Bala's", () -> received(bala, "see the photo")
                && received(bala, "\"msg_content_type\":\"i\""));
    }

    @Test
    public void receivedImageIsSavedAndShown() throws Exception {
        Peer bala = Peer.signUp("9111100169");
        ConversationActivity conv = chatWith("Bala", "+919111100169");
        // Frames come as the clock moves: a smooth scroll of the chat list that does not reach its row asks
        // for frame after frame, and frames that move the clock themselves would hold the test in one idle.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // Received images are saved to external storage, so storage must be mounted before the
        // photo arrives.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        reply(bala, "a photo for you");
        push.waitFor("the text in the chat", () -> ConversationActivityTest.row(conv, "a photo for you") != null);
        // The server answers the upload with the new message id in "mid"; the row and the saved
        // file name are both found by that id.
        long id = bala.sendWithFile(Peer.json("cmd", "send_image", "type", "iv", "msg_type", "i", "msg_format", "jpg",
                "guid", "photo", "contact_ids", ConversationActivityTest.between(bala.userId, me.userId)),
                "door.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}).optLong("mid");
        push.waitFor("the photo in the chat", () -> ConversationActivityTest.row(conv, id) != null);
        // Saved in the app's folder, with the media permissions the chat asked for.
        push.waitFor("the photo saved", () -> new File(Engine.getInstance().getSettings().getExternalDir(), "img_" + id + "_0.jpg").exists());
    }

    /** The chat its notification opens, as the system starts its intent on a tap. */
    static ConversationActivity tapped(android.app.Notification notification) {
        // The notification's PendingIntent is opened as a plain activity start; the cast fails if
        // the tap leads anywhere but a chat.
        return (ConversationActivity) TestApp.open(shadowOf(notification.contentIntent).getSavedIntent());
    }

    @Test
    public void textNotifiedRightAfterTheStartOpensItsChat() throws Exception {
        Peer bala = Peer.signUp("9111100170");
        // No chat is opened, so the text arrives while the user is on the Contacts tab and can
        // only be shown as a notification.
        contactsSynced("Bala", "+919111100170");
        reply(bala, "are you up");
        push.waitFor("the text notified", () -> notified("are you up") != null);
        ConversationActivity conv = tapped(notified("are you up"));
        push.waitFor("the text in the chat", () -> ConversationActivityTest.row(conv, "are you up") != null);
    }

    @Test
    public void receivedTextIsForwardedToAnotherContact() throws Exception {
        Peer bala = Peer.signUp("9111100163");
        Peer chitra = Peer.signUp("9111100164");
        // Both contacts are synced, but only the chat with Bala, the first pair, is opened.
        ConversationActivity conv = chatWith("Bala", "+919111100163", "Chitra", "+919111100164");

        reply(bala, "party at eight");
        push.waitFor("the text in the chat", () -> ConversationActivityTest.row(conv, "party at eight") != null);
        ConversationActivityTest.select(conv, ConversationActivityTest.row(conv, "party at eight"));
        conv.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(conv).getNextStartedActivity();
        // Share opens the system chooser; the intent it wraps is handed to the share screen, as if
        // the user had picked this app in the chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        ShareMsgActivity share = ShareMsgActivityTest.share(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        ShareMsgActivityTest.pick(share, "Chitra");
        share.findViewById(R.id.invite_frnd_btn_invite).performClick();
        push.waitFor("the text at Chitra's", () -> received(chitra, "party at eight"));
    }

    @Test
    public void textInAGroupReachesBothMembers() throws Exception {
        Peer bala = Peer.signUp("9111100165");
        Peer chitra = Peer.signUp("9111100166");
        // Signing up without contactsSynced leaves me unset and does not wait for a push session,
        // so the waits here use TestAccounts rather than push.
        TestAccounts.signUp();
        ShareMsgActivityTest.syncedContacts("Bala", "+919111100165", "Chitra", "+919111100166");
        CreateGroupActivity group = CreateGroupActivityTest.groupOf("Trip", "Bala", "Chitra");
        // The group screen finishes once the server has answered the create request.
        TestAccounts.waitFor("the group on the server", group::isFinishing);

        ShareMsgActivity share = ShareMsgActivityTest.share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "bus leaves at six"));
        ShareMsgActivityTest.pick(share, "Trip");
        share.findViewById(R.id.invite_frnd_btn_invite).performClick();
        TestAccounts.waitFor("the text at both members'", () -> received(bala, "bus leaves at six")
                && received(chitra, "bus leaves at six"));
    }

    @Test
    public void groupTextFromAContactNotYetWrittenToIsShown() throws Exception {
        Peer.signUp("9111100167");
        Peer chitra = Peer.signUp("9111100168");
        contactsSynced("Bala", "+919111100167", "Chitra", "+919111100168");
        CreateGroupActivityTest.groupOf("Trip", "Bala", "Chitra");
        // the app has fetched the new group and made it the current chat, so the text's push is not
        // queued behind that update
        push.waitFor("the group in the app", () -> String.join("\n", TestApp.server().log())
                .matches("(?s).*create_group user " + me.userId + ".*fetch_group_updates user " + me.userId + ".*")
                && ConversationDataManager.getInstance().getMessages().size() > 0);

        // Chitra's account is new, so the first group in the answer is Trip.
        String groupId = chitra.send(Peer.json("cmd", "fetch_group_info", "all_groups", true))
                .getJSONArray("groups").getJSONObject(0).getString("group_id_str");
        chitra.textGroup(groupId, "I bring the tent", "g-tent");
        push.waitFor("the text shown", () -> notified("I bring the tent") != null);
        ConversationActivity conv = tapped(notified("I bring the tent"));
        push.waitFor("the text in the group's chat", () -> ConversationActivityTest.row(conv, "I bring the tent") != null);

        // Read on the device; a group's reads send no read receipt.
        push.waitFor("the text read", () -> "1".equals(column("MSG_READ_CNT", "MessageTable", "MSG_CONTENT", "I bring the tent")));
        // For two seconds the push is pumped and the main looper runs, so a read receipt, if one
        // were sent, would reach the server log before the count below.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            push.pump();
            TestApp.idle(50);
        }
        assertEquals(0, TestAccounts.count("read_msgs user " + me.userId));
    }

    @Test
    public void groupTextNotifiedBeforeTheAppRestartsOpensItsChat() throws Exception {
        Peer bala = Peer.signUp("9111100172");
        Peer chitra = Peer.signUp("9111100173");
        contactsSynced("Bala", "+919111100172", "Chitra", "+919111100173");
        // Here Bala creates the group, so the log must show his create_group, followed by the
        // user's fetch of group updates.
        String groupId = bala.createGroup("Trip", me.userId, chitra.userId);
        push.waitFor("the group in the app", () -> String.join("\n", TestApp.server().log())
                .matches("(?s).*create_group user " + bala.userId + ".*fetch_group_updates user " + me.userId + ".*"));
        chitra.textGroup(groupId, "who brings the stove", "g-stove");
        push.waitFor("the text notified", () -> notified("who brings the stove") != null);
        android.app.Notification notification = notified("who brings the stove");

        // A new process: the tap's chat is the first screen, before any chat list is loaded.
        push.disconnect();
        // A new engine in place of the old one, as at a new process start; the notification taken
        // above survives the swap.
        Engine.clearEngine();
        Engine.getInstance();
        ConversationActivity conv = tapped(notification);
        // The push session is off, so this waits on TestAccounts and the chat must load the text
        // itself.
        TestAccounts.waitFor("the text in the group's chat", () -> ConversationActivityTest.row(conv, "who brings the stove") != null);
    }

    @Test
    public void groupAndTextsSentWhileThePushSessionWasOffArriveWhenTheAppComesBack() throws Exception {
        Peer bala = Peer.signUp("9111100174");
        Peer chitra = Peer.signUp("9111100175");
        contactsSynced("Bala", "+919111100174", "Chitra", "+919111100175");
        // Disconnecting first means the group, Chitra's text and Bala's text all happen while the
        // app cannot receive pushes.
        push.disconnect();
        String groupId = bala.createGroup("Trip", me.userId, chitra.userId);
        chitra.textGroup(groupId, "who brings the stove", "g-stove");
        reply(bala, "see you at 6");

        // The push session back on: it publishes "fg", and the events pending come back as one push, "7,2".
        Engine.getInstance().getRegistrationModel().start();
        push.waitFor("the group's text and Bala's notified", () -> notified("who brings the stove") != null && notified("see you at 6") != null);
    }

    /** A column of the app's database row whose key column holds this value, or null. */
    private static String column(String column, String table, String key, String value) {
        // Column, table and key names go straight into the SQL, and only the value is bound. The
        // first matching row's first column is returned, or null when no row matches.
        try (android.database.Cursor c = Engine.getInstance().getDatabaseManager().db.rawQuery(
                "select " + column + " from " + table + " where " + key + " = ?", new String[]{value})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void textsFromAnAppUserWhoIsNoContactShowTheirName() throws Exception {
        Peer bala = Peer.signUp("9111100171");
        bala.send(Peer.json("cmd", "update_profile_info", "screen_name", "Bala K"));
        // Called with no pairs, so Bala is not among the contacts.
        contactsSynced();
        reply(bala, "hi, new number");
        // The name "Bala K" is known only once the app has fetched Bala's profile into
        // ProfileTable, keyed by his user id.
        push.waitFor("Bala's name and profile", () -> "Bala K".equals(column("DISPLAY_NAME", "ProfileTable", "IV_USER_ID",
                String.valueOf(bala.userId))));
        reply(bala, "it is Bala");
        // The second text turns the notification into a count of two messages, and its title must
        // still be the fetched name.
        push.waitFor("both texts notified", () -> notified("2 text messages") != null);
        assertEquals("Bala K", notified("2 text messages").extras.getString(android.app.Notification.EXTRA_TITLE));
        ConversationActivity conv = tapped(notified("2 text messages"));
        push.waitFor("the texts in the chat", () -> ConversationActivityTest.row(conv, "it is Bala") != null);
        // The chat header shows the same fetched name, not Bala's number.
        assertEquals("Bala K", ((android.widget.TextView) conv.findViewById(R.id.profile_user_name)).getText().toString());
    }
}
