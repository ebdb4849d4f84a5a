package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welravo.instavoice.appcore.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Missed-call set-up of the user's number, as the phone list opens it: "Activate" dials the picked
 * carrier's forwarding code from the phone's own SIM and then offers a test call, or shows the code
 * for a SIM that is in another phone.
 */
@RunWith(RobolectricTestRunner.class)
public class InstaVoiceSetupActivityTest {

    private TestAccounts.Account me;
    private ActivityController<InstaVoiceSetupActivity> screen;
    private Activity setup;

    /** The screen goes away, as Android ends it. */
    @After
    public void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * A new user on this device's SIM (operator 40445 "Airtel"), signed in with the password, who
     * picked that carrier, on the screen PhoneListActivity opens for the login number.
     */
    @Before
    public void openedWithCarrier() {
        me = TestSim.userOnSim("9554");
        TestSim.pickCarrierSaved(TestSim.carrierPicker(me.loginId, "091"));

        Activity list = Robolectric.buildActivity(PhoneListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PhoneListActivity.class)).create().get();
        screen = Robolectric.buildActivity(InstaVoiceSetupActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        setup = screen.get();
        TestApp.idle(0);
        assertTrue(TestApp.describe(setup).contains("Airtel"));
    }

    /** Taps "Activate" and answers whether the number's SIM is in this phone. */
    private void activate(int simChoice) {
        setup.findViewById(R.id.activate_btn).performClick();
        TestApp.idle(0);
        AlertDialog simDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) simDialog.findViewById(simChoice)).setChecked(true);
        simDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
    }

    @Test
    public void activateDialsTheCodeAndOffersATestCall() {
        activate(R.id.sim_present);
        Intent call = shadowOf(setup).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        String code = call.getData().getSchemeSpecificPart();
        assertTrue(code, code.startsWith("**004*+91") && code.endsWith("#"));

        // Back from the call: a test call to the number itself checks that calls are forwarded.
        shadowOf(setup).receiveResult(call, Activity.RESULT_OK, null);
        screen.pause().resume();
        TestApp.idle(3000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        Intent testCall = shadowOf(setup).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, testCall.getAction());
        assertEquals(me.number, testCall.getData().getSchemeSpecificPart().replace(" ", ""));
        assertTrue(Engine.getInstance().getConfigurationReader().isVoicemailActive());
    }

    @Test
    public void withoutTheSimTheCodeIsShown() {
        activate(R.id.sim_not_present);
        String code = ((TextView) setup.findViewById(R.id.ussd_dial_code)).getText().toString();
        assertTrue(code, code.startsWith("**004*+91") && code.endsWith("#"));
        String shown = TestApp.describe(setup);
        assertTrue(shown, shown.contains(code) && shown.contains(setup.getString(R.string.verify_activation_info)));
    }
}
