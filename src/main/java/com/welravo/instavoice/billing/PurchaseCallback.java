package com.welravo.instavoice.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Billing events for the screen that buys: implemented by the activity given to BillingConnection
 * and BillingManager.
 */
public interface PurchaseCallback {

    /**
     * The store connection is set up; purchases may start.
     */
    void onBillingReady();

    /**
     * The store connection was lost.
     */
    void onBillingDisconnected();

    /**
     * The store connection could not be set up.
     */
    void onBillingUnavailable();

    /**
     * End of a purchase flow: the store's result code (0 bought, 1 cancelled by the user) and the
     * purchases, with what was given to BillingConnection.preparePurchase for that flow.
     */
    void onPurchasesUpdated(int resultCode, List<Purchase> purchases, boolean sendPurchaseIntentToServer,
                            String productId);

    /**
     * A purchase the user owns that is still to be consumed or acknowledged.
     */
    void onPurchaseSuccess(Purchase purchase);

    /**
     * Result of consuming or acknowledging a purchase.
     */
    void onConsumeFinished(String purchaseToken, Purchase purchase, int resultCode);
}
