/*
 * Sends a reply the way a message notification's reply action delivers it. The test builds the
 * action's intent with the receiver id and type, attaches the typed text as a RemoteInput result,
 * and calls WearableReplyReceiver directly. The send is judged from the server log through
 * SystemBroadcastsTest.serverLogged, which waits up to eight seconds.
 */
package com.welravo.instavoice.receiver;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.welravo.instavoice.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A reply typed on a message notification (phone or watch) goes out as a text message. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReplyTest {

    @Test
    public void replyFromTheNotificationIsSentToTheSender() {
        TestAccounts.Account me = TestAccounts.signUp();
        Context app = RuntimeEnvironment.getApplication();

        // the intent the message notification's reply action carries (Common's notification)
        Intent reply = new Intent(app, WearableReplyReceiver.class).setAction("WEARABLE.ACTION_DEMAND")
                .putExtra("RECEIVER_ID", "919812345678")
                .putExtra("RECEIVER_TYPE", "tel");
        Bundle typed = new Bundle();
        typed.putCharSequence("WEARABLE.EXTRA_VOICE_REPLY", "on my way");
        // The result is filed under "WEARABLE.EXTRA_VOICE_REPLY", the same key the bundle uses, so
        // the text is found under the key the RemoteInput was built with.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("WEARABLE.EXTRA_VOICE_REPLY").build()}, reply, typed);
        new WearableReplyReceiver().onReceive(app, reply);

        assertTrue("the reply was not sent", SystemBroadcastsTest.serverLogged("send_text user " + me.userId + " -> ok"));
    }
}
