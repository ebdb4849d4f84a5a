package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.settings.SettingsPhoneDetailedActivity;
import com.welravo.instavoice.settings.carrier.RoamingUtils;
import com.welravo.instavoice.settings.model.PhoneNumberItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The roaming prompt ConnectivityReceiver opens when the user's number is abroad: it names the
 * carrier and the number, leads to the number's settings page, and records when it was shown, which
 * the receiver reads to space its alerts.
 */
@RunWith(RobolectricTestRunner.class)
public class RoamingAlertDialogActivityTest {

    @Test
    public void roamingPromptLeadsToTheNumbersSettings() {
        TestAccounts.Account me = TestAccounts.signUp();
        PhoneNumberItem item = RoamingUtils.getPhoneItemByContactId(RuntimeEnvironment.getApplication(), me.loginId);
        ConfigurationReader config = Engine.getInstance().getConfigurationReader();
        long before = System.currentTimeMillis() / 1000;

        // The receiver's intent for a number roaming abroad.
        Activity prompt = Robolectric.buildActivity(RoamingAlertDialogActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RoamingAlertDialogActivity.class).putExtra("CARRIERNAME", "Airtel").putExtra("COUNTRY_NAME", item.getNetworkName())
                .putExtra("key_phone_number_item", item).putExtra("PHNUM", item.getPhoneNumber()).putExtra("INTL_ROAM", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String shown = ((TextView) dialog.findViewById(R.id.roaming_detection_title)).getText() + " "
                + ((TextView) dialog.findViewById(R.id.roaming_detection_description)).getText();
        assertTrue(shown, shown.startsWith(prompt.getString(R.string.u_r_raoming)) && shown.contains(" Airtel ")
                && shown.replace(" ", "").contains(me.loginId.substring(2)));
        // The receiver shows the next roaming alert only a while after this one.
        assertTrue(config.getLastRoamActi() >= before);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        Intent next = shadowOf(prompt).getNextStartedActivity();
        assertEquals(SettingsPhoneDetailedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(item.getFormattedNumber(),
                ((PhoneNumberItem) next.getParcelableExtra("key_phone_number_item")).getFormattedNumber());
        assertTrue(prompt.isFinishing());
    }
}
