// Stand-in for play-services-safetynet (com.google.android.gms.safetynet), which no registry here
// serves. reCAPTCHA is a Google verification service that cannot run here: a plain stand-in that
// lets the app's code run. A site key gives a one-time token made on the device (the app's server
// decides what it accepts); a missing site key fails as the real client does (DEVELOPER_ERROR).
package com.google.android.gms.safetynet;

import android.app.Activity;

public final class SafetyNet {
    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient();
    }
}
