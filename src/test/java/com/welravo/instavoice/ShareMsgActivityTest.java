/*
 * Drives the share flow end to end. Contacts are put in a fake address book and pushed through the
 * app's own sync adapter, a share intent is routed by the package manager to the app's matching
 * activity, a contact row is tapped and the send button pressed. Delivery is proven from the
 * receiving side, where a second account signed up with Peer fetches its messages from the test
 * server. Refusals are checked by the toast shown and by the screen staying open. Photos take a
 * second hop through SendMediaActivity, whose intent extras are checked before it is opened and
 * its own send is pressed.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.sync.AddressBook;
import com.welravo.instavoice.sync.AuthenticatorService;
import com.welravo.instavoice.sync.ContactSyncManager;
import com.welravo.instavoice.sync.SyncAdapterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/** Another app shares content with InstaVoice: the user picks a contact and it goes to them. */
@RunWith(RobolectricTestRunner.class)
public class ShareMsgActivityTest {

    /**
     * The device's address book holds the contacts (name, number, …), and the app's contact sync
     * has run as the system runs it once the app asked for it (the home screen does on every start).
     * Numbers given under the same name are one contact's.
     */
    static void syncedContacts(String... nameNumber) throws Exception {
        // Registers AddressBook as the provider for ContactsContract's authority, so queries on
        // that authority reach the rows added below.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        for (int i = 0; i < nameNumber.length; i += 2) {
            // The row id is 7 plus the index of the name's first appearance in the array, so
            // repeated names share one id: ("Asha", n1, "Asha", n2, "Ravi", n3) gives ids 7, 7 and
            // 11.
            AddressBook.phones.add(new Object[]{7L + java.util.Arrays.asList(nameNumber).indexOf(nameNumber[i]), nameNumber[i], nameNumber[i + 1]});
        }
        // The app's own request for a sync comes first, as on a home-screen start; the test then
        // runs the adapter itself below rather than waiting for the system to.
        ContactSyncManager.startSync(RuntimeEnvironment.getApplication(), false);
        AtomicBoolean finished = new AtomicBoolean();
        // The adapter is called with the system's uid, as the system would call it.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // Binding with the SyncAdapter action returns the adapter's binder; startSync runs one
        // sync of the contacts authority for the app's account with empty extras, and the
        // ISyncContext passed in only records onFinished.
        ISyncAdapter.Stub.asInterface(Robolectric.setupService(SyncAdapterService.class)
                .onBind(new Intent("android.content.SyncAdapter"))).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.set(true);
            }
        }, ContactsContract.AUTHORITY, AuthenticatorService.getAccount("com.welravo.instavoice.account"), new Bundle());
        // The sync may finish after startSync returns, so the test waits for onFinished instead of
        // going on at once.
        TestAccounts.waitFor("the contact sync", finished::get);
    }

    /** The share screen as the system opens it for the intent another app sends. */
    static ShareMsgActivity share(Intent send) {
        // Limiting the intent to this app's package keeps resolution to the app's own activities;
        // the class then comes from the manifest's filters, so a type the share screen does not
        // declare ends in a failure here or at the cast below.
        send.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0);
        send.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        ShareMsgActivity screen = (ShareMsgActivity) TestApp.open(send);
        // Any permission request the screen makes on opening is granted before the test touches
        // it.
        TestApp.allowPermissions(screen);
        return screen;
    }

    /** Scrolls to the contact row with this name and taps it. */
    static void pick(android.app.Activity screen, String name) {
        ListView list = screen.findViewById(R.id.invite_frnd_listview);
        // The adapter may still be null or not yet hold the name when the screen opens, so the
        // wait covers both.
        TestAccounts.waitFor(name + " in the list", () -> row(list, name) >= 0);
        // setSelection scrolls the row into the laid-out children; performItemClick below needs a
        // child view, which exists only for rows on screen.
        list.setSelection(row(list, name));
        TestApp.idle(0);
        // The position comes from the row of the text view actually shown; the child index is that
        // position minus the first visible one, so position 7 with row 5 at the top is child 2.
        int position = list.getPositionForView(UiActions.waitForText(screen, name));
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        // Lets the work the click queued on the main looper run before the caller presses send.
        TestApp.idle(0);
    }

    private static int row(ListView list, String name) {
        // Linear scan by shown name, where a null adapter counts as empty; each item is cast to
        // ProfileBean, and the first match wins when names repeat.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ProfileBean) list.getAdapter().getItem(i)).dispName)) {
                return i;
            }
        }
        // Not found keeps the caller's wait going.
        return -1;
    }

    @Test
    public void sharedTextGoesToThePickedContact() throws Exception {
        // Asha's account exists on the server before the device user signs up and syncs her
        // number, given with +91 in front of her national number.
        Peer asha = Peer.signUp("9111100001");
        TestAccounts.signUp();
        syncedContacts("Asha", "+919111100001");

        ShareMsgActivity screen = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "look at this offer"));
        pick(screen, "Asha");
        screen.findViewById(R.id.invite_frnd_btn_invite).performClick();

        // Finishing right after the click shows the screen took the pick; delivery is checked
        // separately on Asha's side.
        assertTrue(screen.isFinishing());
        // Asha fetches all her messages from id 0, and waitFor retries until one holds the shared
        // text.
        TestAccounts.waitFor("the text at Asha's", () -> asha.send(Peer.json("cmd", "fetch_msgs",
                "fetch_after_msgs_id", 0)).toString().contains("look at this offer"));
    }

    @Test
    public void sendWithNoContactPickedSendsNothing() {
        TestAccounts.signUp();
        ShareMsgActivity screen = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "look at this offer"));
        // Counted before the click, so requests from the sign-up do not affect the comparison.
        int sent = TestAccounts.count("send_text");
        screen.findViewById(R.id.invite_frnd_btn_invite).performClick();

        assertEquals(screen.getString(R.string.select_friend), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // A second of idle time gives any send the click might have queued the chance to reach the
        // server before the counts are compared.
        TestApp.idle(1000);
        assertEquals(sent, TestAccounts.count("send_text"));
    }

    @Test
    public void aSharedRecordingWithNoMessageToForwardIsRefused() throws Exception {
        TestAccounts.signUp();
        syncedContacts("Asha", "+919111100003");
        // A three-byte file in the public music folder, shared below as audio/mpeg through a file
        // URI.
        File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "note.mp3");
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), new byte[]{'I', 'D', '3'});

        ShareMsgActivity screen = share(new Intent(Intent.ACTION_SEND).setType("audio/mpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(song)));
        pick(screen, "Asha");
        screen.findViewById(R.id.invite_frnd_btn_invite).performClick();

        // The pick succeeds but the send is refused with invalid_msg, and the screen stays open.
        assertEquals(screen.getString(R.string.invalid_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void sharedPhotoGoesThroughTheSendScreenToThePickedContact() throws Exception {
        Peer asha = Peer.signUp("9111100002");
        TestAccounts.signUp();
        syncedContacts("Asha", "+919111100002");
        // A four-byte file in the public camera folder, shared below as image/jpeg.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "beach.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});

        ShareMsgActivity screen = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)));
        pick(screen, "Asha");
        screen.findViewById(R.id.invite_frnd_btn_invite).performClick();

        // The share screen does not send a photo itself: it starts SendMediaActivity with Asha's
        // user id as a string, receiver type iv and a one-element path list holding the photo's
        // file path.
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(SendMediaActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(String.valueOf(asha.userId), send.getStringExtra("receiver_id"));
        assertEquals("iv", send.getStringExtra("receiver_type"));
        assertEquals(Collections.singletonList(photo.getPath()), send.getStringArrayListExtra("recordedfilepath"));

        // Opening that exact intent continues the flow as the system would.
        SendMediaActivity media = (SendMediaActivity) TestApp.open(send);
        media.findViewById(R.id.send_media_send_btn).performClick();
        // The photo counts as delivered once Asha's messages include one of content type i.
        TestAccounts.waitFor("the photo at Asha's", () -> asha.send(Peer.json("cmd", "fetch_msgs",
                "fetch_after_msgs_id", 0)).toString().contains("\"msg_content_type\":\"i\""));
    }

    @Test
    public void aPhotoPickedFromADocumentProviderIsSent() throws Exception {
        Peer asha = Peer.signUp("9111100004");
        TestAccounts.signUp();
        // A document-provider URI with no file path behind it; the shadow content resolver hands
        // back the registered bytes when the app opens this URI.
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A12");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}));

        // Opened with the app's pick action and a receiver, the screen starts a picker; its first
        // started activity is answered with RESULT_OK carrying the picked URI, as the picker
        // would.
        SendMediaActivity media = (SendMediaActivity) TestApp.open(new Intent("com.welravo.instavoice.ACTION_PICK")
                .setClass(RuntimeEnvironment.getApplication(), SendMediaActivity.class)
                .putExtra("receiver_id", String.valueOf(asha.userId)).putExtra("receiver_type", "iv"));
        shadowOf(media).receiveResult(shadowOf(media).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        media.findViewById(R.id.send_media_send_btn).performClick();
        TestAccounts.waitFor("the photo at Asha's", () -> asha.send(Peer.json("cmd", "fetch_msgs",
                "fetch_after_msgs_id", 0)).toString().contains("\"msg_content_type\":\"i\""));
    }
}
