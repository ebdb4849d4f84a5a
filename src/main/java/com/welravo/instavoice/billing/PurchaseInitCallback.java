package com.welravo.instavoice.billing;

/**
 * Result of launching a purchase flow: 0 when the store flow started, else the store's code.
 */
public interface PurchaseInitCallback {
    void onInitResult(int responseCode);
}
