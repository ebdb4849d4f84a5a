package com.welravo.instavoice;

import android.os.Handler;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The mobile network's side of USSD for the test device: the codes the app sends through
 * TelephonyManager.sendUssdRequest are kept, and the test answers the last one as the network
 * would, through the app's callback.
 */
@Implements(TelephonyManager.class)
public class ShadowUssdNetwork extends ShadowTelephonyManager {

    /** The USSD codes sent, in order. */
    public static final List<String> sent = new ArrayList<>();
    private static TelephonyManager.UssdResponseCallback pending;
    private static Handler pendingHandler;
    private static TelephonyManager pendingManager;

    @RealObject
    private TelephonyManager real;

    @Implementation
    protected void sendUssdRequest(String ussdRequest, TelephonyManager.UssdResponseCallback callback, Handler handler) {
        sent.add(ussdRequest);
        pending = callback;
        pendingHandler = handler;
        pendingManager = real;
    }

    /** The network's answer to the last code sent. */
    public static void answer(final String text) {
        final String request = sent.get(sent.size() - 1);
        final TelephonyManager.UssdResponseCallback callback = pending;
        pendingHandler.post(() -> callback.onReceiveUssdResponse(pendingManager, request, text));
        TestApp.idle(0);
    }

    /** Forgets what was sent. */
    public static void reset() {
        sent.clear();
        pending = null;
    }
}
