/*
 * Checks the call-rates picker opened for selection with no rates stored. Opening it must start
 * the debit-policy service, which the test then runs by hand. Once an India row with a range
 * appears, clicking it must return RESULT_OK to the caller with country code 091.
 */
package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.service.VoipDebitPolicyService;
import com.welravo.reachme.service.VoipDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The call-rates country picker as the dial pad opens it: with no rates stored it fetches the debit
 * policies from the server, and a country the user may call is handed back to the dial pad.
 */
@RunWith(RobolectricTestRunner.class)
public class CallRatesActivityTest {

    @Test
    public void fetchedRatesLetTheUserPickACallableCountry() {
        VoipDevice.fresh();
        TestAccounts.signUp();
        Activity rates = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), CallRatesActivity.class)
                .putExtra("from", "selection")
                .putExtra("finish_and_close", true));

        // Keeps the last started intent aimed at the debit-policy service; intents without a
        // component are skipped, so the class-name check never reads null.
        Intent fetch = null;
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (started.getComponent() != null
                    && VoipDebitPolicyService.class.getName().equals(started.getComponent().getClassName())) {
                fetch = started;
            }
        }
        assertNotNull("the rates were not fetched", fetch);
        // Robolectric only records started services, so the fetch runs only when the service is
        // built and handed this intent here.
        Robolectric.buildService(VoipDebitPolicyService.class, fetch).create().startCommand(0, 1);
        ListView list = rates.findViewById(R.id.countrylist);
        // A one-slot array lets the lambda report the row it found; -1 means India is not listed
        // yet.
        int[] india = {-1};
        TestAccounts.waitFor("the rates", () -> {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                // Only an India row whose range is set counts, which marks the row as filled from
                // the fetched rates.
                if (item instanceof CountryBean && "India".equals(((CountryBean) item).getCountryName())
                        && ((CountryBean) item).getRange() != null) {
                    india[0] = i;
                }
            }
            return india[0] >= 0;
        });

        // Clicking the row must hand the country back at once, since the screen was opened for
        // selection.
        list.performItemClick(list, india[0], india[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(rates).getResultCode());
        assertEquals("091", shadowOf(rates).getResultIntent().getStringExtra("COUNTRY_CODE"));
    }
}
