package com.welravo.instavoice.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.ShadowUssdNetwork;
import com.welravo.instavoice.TestAccounts;
import com.welravo.instavoice.TestApp;
import com.welravo.instavoice.TestSim;
import com.welravo.instavoice.UiActions;
import com.welravo.instavoice.settings.carrier.PhoneSettingsCache;
import com.welravo.instavoice.settings.carrier.RoamingUtils;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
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

/**
 * Voicemail and call forwarding on numbers of carriers other than the SIM the other tests use
 * (Vodafone Idea 40486, MTNL 40468): the number page, and the line settings after the carrier's
 * answers to international forwarding codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUssdNetwork.class)
public class OtherCarriersTest {

    private PhoneNumberItem item;
    private ActivityController<InternationalRoamingActivated> screen;

    /**
     * A new user signed up and in on a SIM of the carrier (MCC+MNC and name), who picked it with
     * the number page's carrier picker: the operator of this name, then its first circle.
     */
    private void signedInOn(String mccMnc, String carrier, String firstDigits) {
        ShadowUssdNetwork.reset();
        TestApp.device();
        String national = String.format(firstDigits + "%06d", TestAccounts.count(""));
        TestSim.insert(mccMnc, carrier, "in", "+91" + national);
        TestAccounts.Account me = TestAccounts.signUp(national);
        TestAccounts.signIn(me);
        item = RoamingUtils.getPhoneItemByContactId(RuntimeEnvironment.getApplication(), me.loginId);

        Activity operators = TestSim.carrierPicker(item.getFormattedNumber(), item.getCountryCode());
        ListView operatorList = operators.findViewById(R.id.operator_list);
        UiActions.waitForText(operators, carrier);
        int row = 0;
        while (UiActions.find(operatorList.getChildAt(row), carrier) == null) {
            row++;
        }
        shadowOf(operatorList).performItemClick(row);
        Activity circles = TestApp.follow(operators);
        ListView circleList = circles.findViewById(R.id.carrier_list);
        TestAccounts.waitFor("the circles", () -> circleList.getAdapter() != null);
        shadowOf(circleList).performItemClick(0);
        circles.findViewById(R.id.confirm_carrier_btn).performClick();
        TestAccounts.waitFor("the carrier saved", circles::isFinishing);
    }

    /** The screen goes away, as Android ends it: its ".ussd" receiver is unregistered. */
    @After
    public void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * On the screen of active international forwarding, as the number page starts it, taps the
     * button, confirms that the number's SIM is in this phone, and answers the code as the network.
     */
    private Activity answer(int button, String reply) {
        closeScreen();
        screen = Robolectric.buildActivity(InternationalRoamingActivated.class, new Intent(RuntimeEnvironment.getApplication(),
                InternationalRoamingActivated.class).putExtra("number", item.getFormattedNumber()).putExtra("carrier", item.getCountryName())
                .putExtra("url", item.getLabel()).putExtra("is_home_activated", item.isActivated())).setup();
        Activity activated = screen.get();
        TestAccounts.waitFor("the carriers' reply texts", () -> BaseActivationActivity.linguaFilter != null);
        activated.findViewById(button).performClick();
        TestApp.idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.activate).performClick();
        TestApp.idle(0);
        ShadowUssdNetwork.answer(reply);
        return activated;
    }

    private boolean internationalActive() {
        return PhoneSettingsCache.getInstance().getSettings(item.getFormattedNumber()).isRoamingIntlActive();
    }

    @Test
    public void numberPageShowsTheVoicemailCard() {
        signedInOn("40486", "Vodafone Idea", "9561");
        Activity page = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SettingsPhoneDetailedActivity.class)
                .putExtra("key_phone_number_item", RoamingUtils.getPhoneItemByContactId(RuntimeEnvironment.getApplication(), item.getFormattedNumber())));
        String shown = TestApp.describe(page);
        assertTrue(shown, shown.contains(page.getString(R.string.activate_voicemail)) && !shown.contains("not supported yet"));
    }

    @Test
    public void deactivationReplyTurnsInternationalForwardingOff() {
        signedInOn("40468", "MTNL", "9562");
        ReachMeCommonUtils.setRoamingSettings(item.getFormattedNumber(), true, false, false);
        // The code worked, and forwarding was erased.
        Activity activated = answer(R.id.deactivate_international, "All call forwarding deactivated");
        UiActions.waitForText(activated, activated.getString(R.string.deactivation_successful));
        assertFalse(internationalActive());
    }

    @Test
    public void reactivationAfterAnEarlierReplyIsConfirmed() {
        signedInOn("40486", "Vodafone Idea", "9563");
        ReachMeCommonUtils.setRoamingSettings(item.getFormattedNumber(), true, false, false);
        answer(R.id.deactivate_international, "Erasure successful");
        assertFalse(internationalActive());

        // The next reply is judged as the first was: forwarding is registered again.
        Activity activated = answer(R.id.reactivate_button, "Call forwarding was registered successfully");
        UiActions.waitForText(activated, activated.getString(R.string.reactivation_successful));
        assertTrue(internationalActive());
    }
}
