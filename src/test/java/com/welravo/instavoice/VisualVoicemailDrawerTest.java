package com.welravo.instavoice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's drawer: "Visual voicemail" opens voicemail set-up for the user's own number. */
@RunWith(RobolectricTestRunner.class)
public class VisualVoicemailDrawerTest {

    @Test
    public void visualVoicemailOpensSetupForTheUsersNumber() {
        TestAccounts.Account me = HomeActivityTest.signedInUser();
        HomeActivity home = HomeActivityTest.openHome();
        HomeActivityTest.tapDrawerItem(home, home.getString(R.string.visual_voicemail));

        EnableVoicemailActivity setup = (EnableVoicemailActivity) TestApp.follow(home);
        // A number with no carrier yet goes on to the operator picker of its country.
        Intent picker = shadowOf(setup).getNextStartedActivity();
        assertEquals(SelectOperatorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(me.loginId, picker.getStringExtra("PHONENUMBER"));
        assertEquals("091", picker.getStringExtra("COUNTRYCODE"));
    }
}
