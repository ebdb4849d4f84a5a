package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.utility.CarrierDataManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Voicemail set-up on the user's number, as the phone list opens it: the carrier is picked, and
 * "Activate" dials the carrier's call-forwarding code from the phone's own SIM, or shows it (and
 * sends it by SMS) for a SIM that is in another phone.
 */
@RunWith(RobolectricTestRunner.class)
public class EnableVoicemailActivityTest {

    private TestAccounts.Account me;
    private ActivityController<EnableVoicemailActivity> screen;
    private EnableVoicemailActivity enable;

    /** The screen goes away, as Android ends it. */
    @After
    public void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * A new user on this device's SIM (operator 40445 "Airtel"), signed in with the password, opens
     * voicemail set-up, as the phone list opens it for the login number, and picks the carrier.
     */
    @Before
    public void openedWithCarrierPicked() {
        me = TestSim.userOnSim("9552");
        // The screen as the phone list opens it for the login id, after the password sign-in.
        screen = Robolectric.buildActivity(EnableVoicemailActivity.class, fromPhoneList()).setup();
        enable = screen.get();

        // No carrier yet: the screen opens the carrier picker for the number (and again, unasked,
        // once its carrier list arrives: that one stores no carrier for the number).
        Intent pickForNumber = null;
        for (int i = 0; i < 200 && pickForNumber == null; i++) {
            TestApp.idle(100);
            for (Intent next = shadowOf(enable).getNextStartedActivity(); next != null; next = shadowOf(enable).getNextStartedActivity()) {
                if (next.getBooleanExtra("ISCLICKED", false)) {
                    pickForNumber = next;
                }
            }
        }
        TestSim.pickCarrierSaved(TestApp.open(pickForNumber));
        screen.pause().resume();
        TestApp.idle(0);
        while (shadowOf(enable).getNextStartedActivity() != null) {
            // the unasked picker
        }
    }

    /** The voicemail set-up of the login number, as the phone list opens it. */
    private static Intent fromPhoneList() {
        Activity list = Robolectric.buildActivity(PhoneListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PhoneListActivity.class).putExtra("page_mode", 1)).create().get();
        return shadowOf(list).getNextStartedActivity();
    }

    /** Taps "Activate" and answers whether the number's SIM is in this phone. */
    private void activate(int simChoice) {
        enable.findViewById(R.id.voiceemail_enable).performClick();
        AlertDialog simDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) simDialog.findViewById(simChoice)).setChecked(true);
        simDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
    }

    @Test
    public void activateDialsTheCarriersForwardingCode() {
        // The carrier picked for the number, as the server's settings now name it.
        assertEquals("Airtel", ((TextView) enable.findViewById(R.id.voiceemail_selectcarrier)).getText().toString());
        assertEquals(enable.getString(R.string.string_activate), ((TextView) enable.findViewById(R.id.voiceemail_enable)).getText().toString());
        // "HELP" asks support how to activate on the number's carrier, by its name.
        enable.findViewById(R.id.voiceemail_information).performClick();
        String help = shadowOf(enable).getNextStartedActivity().getStringExtra("PREFILL_MESSG");
        assertTrue(help, help.startsWith("On Airtel, dial **004*+91"));

        // Activate: the SIM of the number is in this phone (the phone permissions are held).
        activate(R.id.sim_present);
        // The phone dials the carrier's forwarding code: conditional forwarding to the voicemail number.
        Intent call = shadowOf(enable).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        String code = call.getData().getSchemeSpecificPart();
        assertTrue(code, code.startsWith("**004*+91") && code.endsWith("#"));

        // Back from the call: the screen asks to confirm, and offers to test the service by a call
        // to the number itself.
        shadowOf(enable).receiveResult(call, Activity.RESULT_OK, null);
        screen.pause().resume();
        TestApp.idle(3000);
        assertEquals(enable.getString(R.string.enable_voicemail_button_confirm),
                ((TextView) enable.findViewById(R.id.voiceemail_dolater)).getText().toString());
        AlertDialog testDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(enable.getString(R.string.test_mc_service), shadowOf(testDialog).getTitle().toString());
        testDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        Intent selfCall = shadowOf(enable).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, selfCall.getAction());
        assertEquals(me.number, selfCall.getData().getSchemeSpecificPart().replace(" ", ""));

        // "Enable voicemail": set-up is done, the home screen follows.
        enable.findViewById(R.id.voiceemail_dolater).performClick();
        TestApp.idle(0);
        assertEquals(HomeActivity.class.getName(), shadowOf(enable).getNextStartedActivity().getComponent().getClassName());
        assertTrue(enable.isFinishing());
    }

    @Test
    public void setUpOfANewNumberSavesTheSimsCarrierWithTheSettings() throws Exception {
        // Another user signs up on this phone: the server has no carrier for the number yet.
        closeScreen();
        TestAccounts.Account other = TestAccounts.signUp();
        screen = Robolectric.buildActivity(EnableVoicemailActivity.class, fromPhoneList()).setup();
        // The screen takes the SIM's carrier for the number and saves it with the user's settings.
        TestAccounts.waitFor("the settings", () -> TestAccounts.count("update_settings user " + other.userId + " -> ok") > 0);
        JSONArray saved = new JSONArray(Engine.getInstance().getConfigurationReader().getUserSettings());
        String carrier = "{}";
        for (int i = 0; i < saved.length(); i++) {
            carrier = saved.getJSONObject(i).optString("carrier", carrier);
        }
        assertEquals("Airtel", new JSONObject(carrier).getJSONObject(other.loginId).getString("network_name"));
    }

    @Test
    public void withoutTheSimTheCodeIsShownAndSentBySms() {
        activate(R.id.sim_not_present);
        // The steps to follow on the phone that holds the SIM, with the carrier's code.
        String code = ((TextView) enable.findViewById(R.id.enable_steps_dial_number)).getText().toString();
        assertTrue(code, code.startsWith("**004*+91") && code.endsWith("#"));
        assertTrue(TestApp.describe(enable).contains(code));

        // "Send SMS": the code goes by SMS to the number, once the SMS permissions are allowed.
        enable.findViewById(R.id.send_sms).performClick();
        TestApp.allowPermissions(enable);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(code, sms.getText());
        assertEquals(me.number, sms.getDestinationAddress().replace(" ", ""));

        // "Got it": set-up is done, the home screen follows.
        enable.findViewById(R.id.voicemail_igotit).performClick();
        TestApp.idle(0);
        assertEquals(HomeActivity.class.getName(), shadowOf(enable).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onACarrierThatForwardsByServerRequestTheServerEnablesIt() {
        // The picked carrier takes call forwarding by a request to the server, as its stored details
        // say (the server replacement offers no such carrier, so they are marked here).
        CarrierDataManager carriers = Engine.getInstance().getCarrierDataManager();
        CarrierResp carrier = carriers.getCarrierForNumber(me.loginId);
        carrier.setUssd_string(carrier.getUssd_string().replace("\"is_hlr_callfwd_enabled\":false", "\"is_hlr_callfwd_enabled\":true"));
        carriers.deleteCarriersByCountry(carrier.getCountry_code());
        carriers.insertCarriers(new ArrayList<>(Collections.singletonList(carrier)), carrier.getCountry_code());
        // The screen opened again for the number.
        screen.pause().stop().destroy();
        screen = Robolectric.buildActivity(EnableVoicemailActivity.class, enable.getIntent()).setup();
        enable = screen.get();
        TestApp.idle(0);

        // "Activate" asks the server to enable forwarding on the number; the screen shows its answer.
        String enabled = "voicemail_setting user " + me.userId + " -> ok";
        int before = TestAccounts.count(enabled);
        enable.findViewById(R.id.voiceemail_enable).performClick();
        TestAccounts.waitFor("the server's answer", () -> TestAccounts.count(enabled) > before);
        TestAccounts.waitFor("the answer shown", () -> enable.getString(R.string.activation_success)
                .equals(((TextView) enable.findViewById(R.id.voicemail_activation_text)).getText().toString()));
        // The missed-call settings kept for the number say so too.
        TestAccounts.waitFor("the missed-call settings", () -> Engine.getInstance().getSettingsModel().getMissedCallSettings().isEnabled());
    }
}
