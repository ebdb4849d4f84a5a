package app.voip.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welravo.instavoice.TestAccounts;
import com.welravo.reachme.service.VoipDevice;
import com.welravo.reachme.service.VoipService;
import com.welravo.reachme.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The VoIP settings fetch the sign-in makes, against the server replacement, which names no VoIP
 * server: the SIP user is stored, and with no address there is nothing to register with.
 */
@RunWith(RobolectricTestRunner.class)
public class VoipInfoFetcherTest {

    @Test
    public void signInStoresTheSipUserAndStartsNoCallServiceWithoutAVoipServer() {
        VoipDevice.fresh();
        TestAccounts.Account me = TestAccounts.signUp();

        VoipDevice.waitFor("the VoIP settings", 5000, () -> String.valueOf(me.userId).equals(AppConfig.getUserId()));
        assertTrue(TestAccounts.count("fetch_voip_settings") > 0);
        assertNull(AppConfig.getUserToken());
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            assertTrue(started.getComponent() == null
                    || !VoipService.class.getName().equals(started.getComponent().getClassName()));
        }
        assertEquals(String.valueOf(me.userId), AppConfig.getUserIdAlt());
    }
}
