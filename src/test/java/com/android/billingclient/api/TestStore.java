package com.android.billingclient.api;

import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test side of the billing stand-in: makes the store hold a paid purchase of one SKU, as if the
 * user had paid, and empties the store again. Only tests use it.
 */
public final class TestStore {

    private TestStore() {
    }

    /** The store now owns a paid purchase of the SKU ("inapp" or "subs"). */
    public static Purchase pay(String skuType, String sku) {
        try {
            String token = "token-" + sku.hashCode() + "-" + System.nanoTime();
            String json = new JSONObject().put("orderId", "GPA.test-" + System.nanoTime()).put("productId", sku)
                    .put("purchaseToken", token).put("purchaseState", 0).toString();
            Purchase purchase = new Purchase(json, "unsigned");
            synchronized (BillingClient.ownedPurchases) {
                BillingClient.ownedPurchases.computeIfAbsent(skuType, k -> new ArrayList<Purchase>()).add(purchase);
            }
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store owns nothing again. */
    public static void clear() {
        synchronized (BillingClient.ownedPurchases) {
            BillingClient.ownedPurchases.clear();
        }
    }
}
