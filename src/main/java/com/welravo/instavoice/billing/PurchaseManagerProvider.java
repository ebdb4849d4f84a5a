package com.welravo.instavoice.billing;

/**
 * Hands out the screen's current BillingManager, which may be null while billing is not set up.
 */
public interface PurchaseManagerProvider {
    BillingManager getBillingManager();
}
