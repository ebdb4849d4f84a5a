/*
 * Robolectric tests of a number's detail page, built for an account from TestSim. Most tests pass
 * a PhoneNumberItem that RoamingUtils looks up from the account's number; one uses the Intent that
 * PhoneNumberActions builds instead. Each test checks the page's text or which screen a button,
 * card or menu item starts, using TestApp.describe and TestApp.follow.
 */
package com.welravo.instavoice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.OttVoiceMailActivationActivity;
import com.welravo.instavoice.R;
import com.welravo.instavoice.TestAccounts;
import com.welravo.instavoice.TestApp;
import com.welravo.instavoice.TestSim;
import com.welravo.instavoice.UiActions;
import com.welravo.instavoice.settings.carrier.PhoneNumberActions;
import com.welravo.instavoice.settings.carrier.RoamingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A number's settings page, as the settings list opens it: the number and the carrier picked for it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPhoneDetailedActivityTest {

    @Test
    public void numberPageShowsThePickedCarrier() {
        TestAccounts.Account me = TestSim.userWithCarrier();
        // The extra key must match the one the page reads; the item is looked up with the
        // account's number as the contact id.
        Activity page = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SettingsPhoneDetailedActivity.class)
                .putExtra("key_phone_number_item", RoamingUtils.getPhoneItemByContactId(RuntimeEnvironment.getApplication(), me.number)));
        String shown = TestApp.describe(page);
        // The picked carrier and the number, in its national form.
        assertTrue(shown, shown.contains("Airtel") && shown.contains("+91 " + me.loginId.substring(2, 7) + " ")
                && shown.contains("India"));
    }

    @Test
    public void theCarrierPickerOpensTheLinkedNumbersPage() {
        TestAccounts.Account me = TestSim.userWithCarrier();
        // As the carrier picker opens it for a linked number once the number's carrier is saved.
        Activity page = TestApp.open(PhoneNumberActions.buildDetailIntent(RuntimeEnvironment.getApplication(), me.loginId, "091", false));
        // The page stays open, which means it accepted the Intent built by the carrier picker.
        assertFalse(page.isFinishing());
        // Here the full national form is checked, followed by " was linked".
        UiActions.waitForText(page, "+91 " + me.loginId.substring(2, 7) + " " + me.loginId.substring(7) + " was linked");
        // The carrier button names the carrier picked, not the country.
        assertEquals("Airtel", ((TextView) page.findViewById(R.id.btn_phone_detail_carrier)).getText().toString());
    }

    @Test
    public void voicemailCardTapOpensActivation() {
        TestAccounts.Account me = TestSim.userOnSim("9551");
        // The carrier picked for the login id, whose carrier offers voicemail.
        TestSim.pickCarrierSaved(TestSim.carrierPicker(me.loginId, "091"));
        Activity page = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SettingsPhoneDetailedActivity.class)
                .putExtra("key_phone_number_item", RoamingUtils.getPhoneItemByContactId(RuntimeEnvironment.getApplication(), me.number)));
        // Tapping the voicemail card starts the activation screen, which follow then opens.
        UiActions.click(UiActions.waitForText(page, "Voicemail and missed calls"));
        assertEquals(OttVoiceMailActivationActivity.class, TestApp.follow(page).getClass());
    }

    @Test
    public void contactSupportOpensTheSupportChat() {
        TestAccounts.Account me = TestSim.userWithCarrier();
        Activity page = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SettingsPhoneDetailedActivity.class)
                .putExtra("key_phone_number_item", RoamingUtils.getPhoneItemByContactId(RuntimeEnvironment.getApplication(), me.number)));
        // The support button opens a conversation screen instead of a web page.
        page.findViewById(R.id.btn_carrier_activation_support).performClick();
        assertEquals(ConversationActivity.class, TestApp.follow(page).getClass());
    }

    @Test
    public void infoDialogsButtonOpensTheNumbersSupportPage() {
        TestAccounts.Account me = TestSim.userWithCarrier();
        Activity page = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SettingsPhoneDetailedActivity.class)
                .putExtra("key_phone_number_item", RoamingUtils.getPhoneItemByContactId(RuntimeEnvironment.getApplication(), me.number)));
        shadowOf(page).clickMenuItem(R.id.menu_settings_info);
        // Confirming the info dialog leads to the numbers support page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted, so the start of the page is recorded before it is read.
        TestApp.idle(0);
        assertEquals("https://support.example/numbers", shadowOf(page).getNextStartedActivity().getDataString());
    }
}
