/*
 * Activation screen whose only setup step is to request forward activation with "I" and false. The
 * result callback only logs both flags when Engine logging is on, the no-USSD and SIM-state hooks
 * do nothing, and opening help chat simply finishes the activity.
 */
package com.welravo.instavoice.settings;

import android.os.Bundle;
import android.util.Log;

import com.welravo.instavoice.appcore.Engine;

public class ZambiaActiAgainActivity extends BaseActivationActivity {

    private static final String TAG11 = ZambiaActiAgainActivity.class.getSimpleName();

    @Override
    protected void setupViews(Bundle savedInstanceState) {
        requestForwardActivation("I",false);
    }

    @Override
    void onActivationResult(boolean hlrResult, boolean success) {
        if (Engine.loggingEnabled) {
            Log.e(TAG11, "hlrResult hlrResult : " + hlrResult + "   " + success);
        }
    }

    @Override
    protected void onNoUssdAvailable(boolean ussdResultReceived) {
    }

    @Override
    protected void handleSimState(boolean fromPopUp) {
    }

    @Override
    public void openHelpChat() {
        finish();
    }
}
