/*
 * Stand-in for the Google Play Billing client (com.android.billingclient), which this build cannot
 * have. It answers unpaid: nothing is owned, and every purchase flow ends cancelled, so the app's
 * purchase and subscription checks stay in force. Only the package-private store below can hold a
 * purchase, and only code in this package (a test) can put one there.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Connection to the store: purchase flows, owned purchases, consuming and acknowledging. Results
 * are delivered on the main thread, as the store does.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public interface BillingClientStateListener {
        void onBillingSetupFinished(int responseCode);

        void onBillingServiceDisconnected();
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(int responseCode, String purchaseToken);
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(int responseCode);
    }

    /**
     * Owned purchases by SKU type. Empty: nothing is owned.
     */
    static final Map<String, List<Purchase>> ownedPurchases = new HashMap<String, List<Purchase>>();

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    public BillingClient(Context context, PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponseCode.OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Starts the purchase of one SKU. The flow ends with an update to the purchases listener: the
     * owned purchase of that SKU if the store holds one, else USER_CANCELED.
     */
    public int launchBillingFlow(Activity activity, String sku, String skuType) {
        if (!ready) {
            return BillingResponseCode.SERVICE_DISCONNECTED;
        }
        final Purchase owned = findOwned(sku, skuType);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (owned != null) {
                    List<Purchase> purchases = new ArrayList<Purchase>();
                    purchases.add(owned);
                    purchasesListener.onPurchasesUpdated(BillingResponseCode.OK, purchases);
                } else {
                    purchasesListener.onPurchasesUpdated(BillingResponseCode.USER_CANCELED, null);
                }
            }
        });
        return BillingResponseCode.OK;
    }

    public List<Purchase> queryPurchases(String skuType) {
        synchronized (ownedPurchases) {
            List<Purchase> owned = ownedPurchases.get(skuType);
            return owned == null ? new ArrayList<Purchase>() : new ArrayList<Purchase>(owned);
        }
    }

    /**
     * Uses up an owned in-app purchase, so it can be bought again.
     */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final int responseCode = remove(SkuType.INAPP, purchaseToken) ? BillingResponseCode.OK
                : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(responseCode, purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(String purchaseToken, final AcknowledgePurchaseResponseListener listener) {
        final int responseCode = find(purchaseToken) != null ? BillingResponseCode.OK
                : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(responseCode);
            }
        });
    }

    private static Purchase findOwned(String sku, String skuType) {
        synchronized (ownedPurchases) {
            List<Purchase> owned = ownedPurchases.get(skuType);
            if (owned != null) {
                for (Purchase purchase : owned) {
                    if (purchase.getSkus().contains(sku)) {
                        return purchase;
                    }
                }
            }
            return null;
        }
    }

    private static Purchase find(String purchaseToken) {
        synchronized (ownedPurchases) {
            for (List<Purchase> owned : ownedPurchases.values()) {
                for (Purchase purchase : owned) {
                    if (purchase.getPurchaseToken().equals(purchaseToken)) {
                        return purchase;
                    }
                }
            }
            return null;
        }
    }

    private static boolean remove(String skuType, String purchaseToken) {
        synchronized (ownedPurchases) {
            List<Purchase> owned = ownedPurchases.get(skuType);
            if (owned != null) {
                for (Purchase purchase : owned) {
                    if (purchase.getPurchaseToken().equals(purchaseToken)) {
                        owned.remove(purchase);
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
