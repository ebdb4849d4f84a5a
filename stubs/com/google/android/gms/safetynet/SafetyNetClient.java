// Stand-in for play-services-safetynet (com.google.android.gms.safetynet), which no registry here
// serves. reCAPTCHA is a Google verification service that cannot run here: a plain stand-in that
// lets the app's code run. A site key gives a one-time token made on the device (the app's server
// decides what it accepts); a missing site key fails as the real client does (DEVELOPER_ERROR).
package com.google.android.gms.safetynet;

import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class SafetyNetClient {
    SafetyNetClient() {
    }

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        if (TextUtils.isEmpty(siteKey)) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "missing reCAPTCHA site key")));
        }
        return Tasks.forResult(new SafetyNetApi.RecaptchaTokenResponse(siteKey.hashCode() + "." + UUID.randomUUID()));
    }
}
