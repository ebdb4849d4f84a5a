package com.welravo.reachme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.TestAccounts;
import com.welravo.instavoice.TestApp;
import com.welravo.reachme.service.VoipDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ReachMe calls settings as the user settings open them: the signed-in user's numbers with
 * their ReachMe call state from the sign-in's voicemail answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ReachMeCallSettingsActivityTest {

    @Test
    public void listsTheUsersNumberWithItsCallState() {
        VoipDevice.fresh();
        TestAccounts.Account me = TestAccounts.signUp();
        Activity settings = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), ReachMeCallSettingsActivity.class));
        RecyclerView list = settings.findViewById(R.id.voip_numbers_list);
        TestAccounts.waitFor("the numbers", () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);

        assertEquals(1, list.getAdapter().getItemCount());
        TextView number = list.getChildAt(0).findViewById(R.id.number);
        assertTrue(number.getText().toString().replaceAll("\\D", "").endsWith(me.loginId.substring(2)));
        // The server names no VoIP support for the number's carrier.
        assertEquals(settings.getString(R.string.rm_not_supported),
                ((TextView) list.getChildAt(0).findViewById(R.id.active_info)).getText().toString());
    }
}
