package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.welravo.instavoice.service.IvAcssbilityService;
import com.welravo.instavoice.settings.ReachMeVoiceMailActivatedActivity;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Voicemail activation by USSD on the phone's own SIM: the carrier picked for the number gives the
 * forwarding code, the app sends it to the network, and the network's answer decides.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUssdNetwork.class)
public class OttVoiceMailActivationActivityTest {

    private TestAccounts.Account me;
    private ActivityController<OttVoiceMailActivationActivity> screen;

    /** The screen goes away, as Android ends it: its ".ussd" receiver is unregistered. */
    @After
    public void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Before
    public void signedInWithCarrier() {
        ShadowUssdNetwork.reset();
        me = TestSim.userWithCarrier();
    }

    /** The activation screen as the number's settings screen starts it, after "proceed". */
    private Activity proceed() {
        screen = Robolectric.buildActivity(OttVoiceMailActivationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OttVoiceMailActivationActivity.class).putExtra("phone_num", me.number).putExtra("rm_vm_act", true)
                .putExtra("key_onboarding_flow", false).putExtra("isFromSettings", true).putExtra("issubsettings", false)).setup();
        Activity activation = screen.get();
        activation.findViewById(R.id.activate_now).performClick();
        TestApp.idle(0);
        return activation;
    }

    @Test
    public void networkConfirmsForwardingAndVoicemailIsActive() {
        Activity activation = proceed();
        // The carrier's conditional forwarding code, to the server's voicemail number for India.
        assertEquals(1, ShadowUssdNetwork.sent.size());
        assertTrue(ShadowUssdNetwork.sent.get(0), ShadowUssdNetwork.sent.get(0).startsWith("**004*+91"));
        int uploads = TestAccounts.count("update_settings user " + me.userId + " ->");

        ShadowUssdNetwork.answer("Call forwarding registration successful");
        Intent next = shadowOf(activation).getNextStartedActivity();
        assertEquals(ReachMeVoiceMailActivatedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PhoneSettingsCache.getInstance().getSettings(me.number).isVoicemailActive());
        TestAccounts.waitFor("the settings upload", () -> TestAccounts.count("update_settings user " + me.userId + " ->") > uploads);
    }

    @Test
    public void ussdDialogReadByTheAccessibilityServiceCompletesActivation() {
        Activity activation = proceed();
        // The phone shows the network's answer in its USSD dialog; the app's accessibility service
        // reads it from the window event the system sends.
        AccessibilityEvent shown = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        shown.setClassName("android.app.AlertDialog");
        shown.getText().add("Call forwarding registration successful");
        shown.getText().add("OK");
        Robolectric.buildService(IvAcssbilityService.class).create().get().onAccessibilityEvent(shown);
        TestApp.idle(0);

        Intent next = shadowOf(activation).getNextStartedActivity();
        assertEquals(ReachMeVoiceMailActivatedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PhoneSettingsCache.getInstance().getSettings(me.number).isVoicemailActive());
    }

    @Test
    public void networkFailureOffersARetry() {
        Activity activation = proceed();
        ShadowUssdNetwork.answer("Failure");
        assertEquals(activation.getString(R.string.vm_roaming_unsuccessful), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activation).getNextStartedActivity());
        assertTrue(!PhoneSettingsCache.getInstance().getSettings(me.number).isVoicemailActive());
    }
}
