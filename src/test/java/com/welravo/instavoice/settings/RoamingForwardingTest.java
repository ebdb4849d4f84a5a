package com.welravo.instavoice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.view.View;

import com.welravo.instavoice.R;
import com.welravo.instavoice.ShadowUssdNetwork;
import com.welravo.instavoice.TestAccounts;
import com.welravo.instavoice.TestApp;
import com.welravo.instavoice.TestSim;
import com.welravo.instavoice.UiActions;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.carrier.RoamingUtils;
import com.welravo.instavoice.settings.model.LineSettings;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.reachme.activity.HowToDeactivateActivity;
import com.welravo.reachme.utils.ReachMeCommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager;

/**
 * Call forwarding while roaming, on the phone's own SIM, from the screens a number's settings page
 * opens: the carrier's erasure code goes to the network by USSD, the network's answer decides,
 * and the number's line settings and the settings upload follow it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUssdNetwork.class)
public class RoamingForwardingTest {

    private TestAccounts.Account me;
    private PhoneNumberItem item;
    private ActivityController<? extends Activity> screen;

    /**
     * A new user signed up and in on this device's SIM (operator 40445 "Airtel"), who picked that
     * carrier with the number page's carrier picker.
     */
    @Before
    public void signedInWithCarrier() {
        ShadowUssdNetwork.reset();
        me = TestSim.userOnSim("9553");
        item = RoamingUtils.getPhoneItemByContactId(RuntimeEnvironment.getApplication(), me.loginId);
        TestSim.pickCarrierSaved(TestSim.carrierPicker(item.getFormattedNumber(), item.getCountryCode()));
        // The requests the pick brings end first: each answer reloads the line settings, which are empty while they
        // reload, so the server is left quiet for a second.
        long[] last = {0, System.currentTimeMillis()};
        TestAccounts.waitFor("the settings requests to end", () -> {
            if (TestApp.server().log().size() != last[0]) {
                last[0] = TestApp.server().log().size();
                last[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - last[1] > 1000;
        });
    }

    /** The screen goes away, as Android ends it: its ".ussd" receiver is unregistered. */
    @After
    public void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** The screen as the number's settings page starts it, with the page's extras. */
    private Activity open(Class<? extends Activity> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("number", item.getFormattedNumber())
                .putExtra("carrier", item.getCountryName()).putExtra("url", item.getLabel())
                .putExtra("is_home_activated", item.isActivated()).putExtra("key_onboarding_flow", false);
        screen = Robolectric.buildActivity(type, intent).setup();
        TestAccounts.waitFor("the carriers' reply texts", () -> BaseActivationActivity.linguaFilter != null);
        System.out.println(TestApp.describe(screen.get()));
        return screen.get();
    }

    /** Taps the button, confirms that the number's SIM is in this phone, and returns the code sent. */
    private String dial(Activity activity, int button) {
        activity.findViewById(button).performClick();
        TestApp.idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.activate).performClick();
        TestApp.idle(0);
        assertEquals(1, ShadowUssdNetwork.sent.size());
        return ShadowUssdNetwork.sent.get(0);
    }

    private LineSettings line() {
        return PhoneSettingsCache.getInstance().getSettings(item.getFormattedNumber());
    }

    @Test
    public void internationalForwardingIsErasedFromItsActiveScreen() {
        // Forwarding abroad is on, as an activation leaves it.
        ReachMeCommonUtils.setRoamingSettings(item.getFormattedNumber(), true, false, false);
        Activity activated = open(InternationalRoamingActivated.class);
        int uploads = TestAccounts.count("update_settings user " + me.userId + " ->");

        // "Deactivate international": the carrier's erasure of all forwarding.
        assertEquals("##002#", dial(activated, R.id.deactivate_international));
        ShadowUssdNetwork.answer("Call forwarding erased");
        View ok = UiActions.waitForText(activated, "OK");
        assertTrue(TestApp.describe(activated).contains(activated.getString(R.string.deactivation_successful)));
        ok.performClick();
        TestApp.idle(0);

        // The number's page learns that international forwarding is off.
        assertTrue(activated.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activated).getResultCode());
        Intent result = shadowOf(activated).getResultIntent();
        assertEquals("intlR", result.getStringExtra("actiType"));
        assertFalse(result.getBooleanExtra("actiResult", true));
        assertFalse(line().isRoamingIntlActive());
        TestAccounts.waitFor("the settings upload", () -> TestAccounts.count("update_settings user " + me.userId + " ->") > uploads);
    }

    @Test
    public void refusedErasureKeepsForwardingAndShowsTheManualSteps() {
        ReachMeCommonUtils.setRoamingSettings(item.getFormattedNumber(), true, false, false);
        Activity activated = open(InternationalRoamingActivated.class);

        dial(activated, R.id.deactivate_international);
        ShadowUssdNetwork.answer("Connection problem or invalid MMI code");

        // The screen stays and tells the number's page nothing; the how-to screen explains the codes.
        assertFalse(activated.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activated).getResultCode());
        assertEquals(HowToDeactivateActivity.class.getName(),
                shadowOf(activated).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneListingNoSubscriptionsErasesForwardingOnItsDefaultSim() {
        // The phone lists no active subscriptions; its SIM is the default subscription.
        SubscriptionManager sm = (SubscriptionManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        shadowOf(sm).setActiveSubscriptionInfoList(null);
        ShadowSubscriptionManager.setDefaultSubscriptionId(1);
        ReachMeCommonUtils.setRoamingSettings(item.getFormattedNumber(), true, false, false);
        Activity activated = open(InternationalRoamingActivated.class);

        assertEquals("##002#", dial(activated, R.id.deactivate_international));
    }

    @Test
    public void unlinkingErasesInternationalForwardingFirst() {
        ReachMeCommonUtils.setRoamingSettings(item.getFormattedNumber(), true, false, false);
        // The page's unlink opens the deactivation screen with is_unlink_num.
        screen = Robolectric.buildActivity(InternationalDeactivateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                InternationalDeactivateActivity.class).putExtra("number", item.getFormattedNumber())
                .putExtra("carrier", item.getCountryName()).putExtra("url", item.getLabel()).putExtra("is_unlink_num", true)).setup();
        Activity deactivate = screen.get();
        TestApp.idle(0);

        assertEquals("##002#", dial(deactivate, R.id.activate_vm_btn));
        ShadowUssdNetwork.answer("Call forwarding erased");

        // Forwarding is off: the page may now unlink the number.
        assertTrue(deactivate.isFinishing());
        Intent result = shadowOf(deactivate).getResultIntent();
        assertEquals("intlR", result.getStringExtra("actiType"));
        assertFalse(result.getBooleanExtra("actiResult", true));
        assertTrue(result.getBooleanExtra("unLink", false));
        assertFalse(line().isRoamingIntlActive());
    }

    @Test
    public void homeForwardingIsErasedFromItsActiveScreen() {
        // Forwarding at home is on.
        ReachMeCommonUtils.setRoamingSettings(item.getFormattedNumber(), false, true, false);
        Activity activated = open(HomeRoamingActivatedActivity.class);

        // Its deactivate button: the carrier's erasure of the conditional forwarding.
        assertEquals("##004#", dial(activated, R.id.deactivate_international));
        ShadowUssdNetwork.answer("Call forwarding erased");
        UiActions.waitForText(activated, "OK").performClick();
        TestApp.idle(0);

        assertTrue(activated.isFinishing());
        Intent result = shadowOf(activated).getResultIntent();
        assertEquals("homeR", result.getStringExtra("actiType"));
        assertFalse(result.getBooleanExtra("actiResult", true));
        assertFalse(line().isRoamingHomeActive());
    }
}
