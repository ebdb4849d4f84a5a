package com.welravo.instavoice;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat with a typed number: the user dials an app user's number on the screen's keys and writes to them. */
@RunWith(RobolectricTestRunner.class)
public class ChatwithmobilenumberTest {

    private static final int[] KEYS = {R.id.dialerscreen_zero, R.id.dialerscreen_one, R.id.dialerscreen_two,
            R.id.dialerscreen_three, R.id.dialerscreen_four, R.id.dialerscreen_five, R.id.dialerscreen_six,
            R.id.dialerscreen_seven, R.id.dialerscreen_eight, R.id.dialerscreen_nine};

    @Test
    public void typedNumberOpensAChatThatReachesThem() {
        Peer asha = Peer.signUp("9111100021");
        TestAccounts.signUp();
        Chatwithmobilenumber dialer = (Chatwithmobilenumber) TestApp.open(
                new Intent(RuntimeEnvironment.getApplication(), Chatwithmobilenumber.class));
        TestApp.allowPermissions(dialer);
        for (char digit : "9111100021".toCharArray()) {
            dialer.findViewById(KEYS[digit - '0']).performClick();
        }
        dialer.findViewById(R.id.dialerscreen_startchat).performClick();

        ConversationActivity conv = (ConversationActivity) TestApp.follow(dialer);
        ConversationActivityTest.type(conv, "hello from a typed number");
        TestAccounts.waitFor("the text at Asha's", () -> asha.send(Peer.json("cmd", "fetch_msgs",
                "fetch_after_msgs_id", 0)).toString().contains("hello from a typed number"));
    }
}
