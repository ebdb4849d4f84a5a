package com.welravo.instavoice.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;

/**
 * Purchases of one screen over the client of its {@link BillingConnection}: starts purchase flows
 * and consumes (in-app products) or acknowledges (subscriptions) what was bought. Results reach the
 * screen, which must implement {@link PurchaseCallback}.
 */
public class BillingManager {

    private Activity activity;
    private BillingClient billingClient;

    public BillingManager(Activity activity, BillingClient billingClient) {
        this.activity = activity;
        this.billingClient = billingClient;
    }

    /**
     * Launches the store flow for the SKU ("inapp" or "subs"); the callback gets the launch result.
     */
    public void initiatePurchaseFlow(String skuId, String skuType, PurchaseInitCallback callback) {
        int responseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
        if (activity != null && billingClient != null) {
            responseCode = billingClient.launchBillingFlow(activity, skuId, skuType);
        }
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug("BillingManager : initiatePurchaseFlow() : " + skuId + " : " + responseCode);
        }
        if (callback != null) {
            callback.onInitResult(responseCode);
        }
    }

    public void consumePurchase(String purchaseToken, final Purchase purchase) {
        if (billingClient == null) {
            return;
        }
        final PurchaseCallback callback = (PurchaseCallback) activity;
        billingClient.consumeAsync(purchaseToken, new BillingClient.ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String token) {
                callback.onConsumeFinished(token, purchase, responseCode);
            }
        });
    }

    public void acknowledgePurchase(final String purchaseToken, final Purchase purchase) {
        if (billingClient == null) {
            return;
        }
        final PurchaseCallback callback = (PurchaseCallback) activity;
        billingClient.acknowledgePurchase(purchaseToken, new BillingClient.AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(int responseCode) {
                callback.onConsumeFinished(purchaseToken, purchase, responseCode);
            }
        });
    }

    public void destroy() {
        activity = null;
        billingClient = null;
    }
}
