package com.welravo.reachme.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welravo.instavoice.R;
import com.welravo.instavoice.TestApp;
import com.welravo.instavoice.reachme.VoipCallLog;
import com.welravo.reachme.activity.OutgoingCallActivity;
import com.welravo.reachme.activity.RateDialogActivity;
import com.welravo.reachme.utils.VoipFcmManager;
import com.welravo.reachme.voip.VoipManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The call jobs as the app joins them, with the linphone stand-in playing the far end.
 */
@RunWith(RobolectricTestRunner.class)
public class VoipCallTest {

    private ServiceController<VoipService> service;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    private static Call currentCall() {
        Core core = VoipManager.getCoreIfAvailable();
        return core == null ? null : core.getCurrentCall();
    }

    @Test
    public void outgoingCallRingsIsAnsweredAndHungUpToTheRatingScreen() {
        VoipDevice.account("4150001", "secret");
        VoipFcmManager.startVoipService(VoipFcmManager.MODE_4, null);
        service = VoipDevice.startRequested();

        // The intent DialpadActivity.startOutgoingCall builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutgoingCallActivity.class)
                .putExtra("EXTRA_RESULT_FORMATTED", "14155550123")
                .putExtra("EXTRA_RESULT_FROM_NUMBER", "1")
                .putExtra("EXTRA_RESULT_CALL_TYPE", "voip");
        Activity screen = TestApp.open(intent);

        VoipDevice.waitFor("the callee's phone to ring", 5000,
                () -> currentCall() != null && currentCall().getState() == Call.State.OutgoingRinging);
        assertEquals("14155550123", currentCall().getRemoteAddress().getUsername());
        assertTrue(VoipService.callActive);

        Call call = currentCall();
        call.acceptedByRemote();
        VoipDevice.waitFor("the streams to run", 5000, () -> call.getState() == Call.State.StreamsRunning);

        screen.findViewById(R.id.answer_hangup).performClick();
        VoipDevice.waitFor("the call to end", 5000, () -> VoipService.callEnded);
        assertTrue(screen.isFinishing());
        assertFalse(VoipService.callActive);

        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RateDialogActivity.class.getName(), rate.getComponent().getClassName());
        VoipCallLog log = (VoipCallLog) rate.getSerializableExtra("log");
        assertEquals("voip_out", log.getType());
        assertEquals("answered", log.getStatus());
        TestApp.open(rate);
    }
}
