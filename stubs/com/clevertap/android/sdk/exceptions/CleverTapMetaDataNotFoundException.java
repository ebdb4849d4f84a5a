// Stand-in for the CleverTap SDK (com.clevertap.android.sdk), which no registry here serves: an
// analytics and engagement service is not rebuilt. This plain stand-in keeps the user profile and
// the events on the device (in memory, and in logcat) and sends nothing; it posts CleverTap pushes
// as local notifications.
package com.clevertap.android.sdk.exceptions;

/** The manifest lacks the CLEVERTAP_ACCOUNT_ID / CLEVERTAP_TOKEN meta-data. */
public class CleverTapMetaDataNotFoundException extends Exception {
    public CleverTapMetaDataNotFoundException(String message) {
        super(message);
    }
}
