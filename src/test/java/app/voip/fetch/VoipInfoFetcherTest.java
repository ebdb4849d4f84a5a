package app.voip.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welravo.instavoice.TestAccounts;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.reachme.service.VoipDevice;
import com.welravo.reachme.service.VoipService;
import com.welravo.reachme.utils.AppConfig;
import com.welravo.reachme.utils.VoipFcmManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * The VoIP settings fetch the sign-in makes, against the server replacement: the SIP account and
 * the VoIP host are stored, and the call service the home screen starts registers them.
 */
@RunWith(RobolectricTestRunner.class)
public class VoipInfoFetcherTest {

    @Test
    public void signInStoresTheSipAccountThatTheHomeScreenStartRegisters() {
        VoipDevice.fresh();
        TestAccounts.Account me = TestAccounts.signUp();

        VoipDevice.waitFor("the VoIP settings", 5000, () -> AppConfig.getUserToken() != null);
        assertEquals(String.valueOf(me.userId), AppConfig.getUserId());
        assertEquals("127.0.0.1", AppConfig.getVoipIp());

        VoipFcmManager.startVoipService(VoipFcmManager.MODE_4, null);
        ServiceController<VoipService> service = VoipDevice.startRequested();
        try {
            assertFalse(service.get().isPushMode());
            VoipDevice.waitFor("the registration", 5000, () -> VoipDevice.engineLog().contains("Registration successful"));
            // Its record is kept under the user and this device.
            String record = "reachme-registrations/" + me.userId + "/devices/"
                    + Engine.getInstance().getConfigurationReader().getIvUserDeviceId() + "/registrations/";
            VoipDevice.waitFor("the registration record", 5000, () -> ShadowLog.getLogsForTag("Firestore").stream()
                    .anyMatch(l -> l.msg.startsWith("set " + record)));
        } finally {
            service.destroy();
        }
    }
}
