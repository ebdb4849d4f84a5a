/*
 * Reports a roaming check: whether the check completed and whether the device was found to be
 * roaming.
 */
package com.welravo.instavoice.service.job;

public interface RoamingCallback {
    void onRoamingChecked(boolean checkRoamingSuccess, boolean isRoaming);
}
