package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.utility.PushNotificationHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The server's test of the number's forwarding failed (push event 29): the app tells the user,
 * who can switch the forwarding off by USSD.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUssdNetwork.class)
public class TestServiceMessageActivityTest {

    private ActivityController<TestServiceMessageActivity> screen;

    /** The screen goes away, as Android ends it: its ".ussd" receiver is unregistered. */
    @After
    public void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void failedServiceTestOffersDeactivation() {
        ShadowUssdNetwork.reset();
        TestAccounts.Account me = TestSim.userOnSim("9551");
        // The carrier picked for the login id, as voicemail and missed-call set-up pick it.
        TestSim.pickCarrierSaved(TestSim.carrierPicker(me.loginId, "091"));
        // The server's push event 29, as the app's push dispatch hands it on.
        PushNotificationHandler.addEventForPN2(29, null, null, false);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TestServiceMessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(me.loginId, opened.getStringExtra("phone_num"));
        screen = Robolectric.buildActivity(TestServiceMessageActivity.class, opened).setup();
        Activity message = screen.get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        // The carrier's code that erases unconditional forwarding.
        assertEquals("[##21#]", ShadowUssdNetwork.sent.toString());
        ShadowUssdNetwork.answer("Call forwarding erasure successful");
        assertEquals(message.getString(R.string.inter_roaming_deacti), ShadowToast.getTextOfLatestToast());
    }

    /** The roaming status could not be read over GSM: dismissing the message leaves the number's voicemail on. */
    @Test
    public void dismissedGsmStatusMessageKeepsVoicemailOn() {
        ShadowUssdNetwork.reset();
        TestAccounts.Account me = TestSim.userWithCarrier();
        ActivityController<OttVoiceMailActivationActivity> activation = Robolectric.buildActivity(OttVoiceMailActivationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OttVoiceMailActivationActivity.class).putExtra("phone_num", me.number)
                        .putExtra("rm_vm_act", true).putExtra("isFromSettings", true)).setup();
        activation.get().findViewById(R.id.activate_now).performClick();
        TestApp.idle(0);
        ShadowUssdNetwork.answer("Call forwarding registration successful");
        activation.pause().stop().destroy();
        assertTrue(PhoneSettingsCache.getInstance().getSettings(me.number).isVoicemailActive());

        screen = Robolectric.buildActivity(TestServiceMessageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TestServiceMessageActivity.class).putExtra("msg_for", "msg_for_gsm").putExtra("phone_num", me.number)).setup();
        ShadowDialog.getLatestDialog().cancel();
        TestApp.idle(0);
        assertTrue(screen.get().isFinishing());
        assertTrue(PhoneSettingsCache.getInstance().getSettings(me.number).isVoicemailActive());
    }
}
