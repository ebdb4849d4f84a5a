/*
 * Stand-in for the Google Play Billing client (com.android.billingclient), which this build cannot
 * have. It answers unpaid: see BillingClient.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A purchase as the store reports it, read from its JSON.
 */
public class Purchase implements Serializable {

    private final String originalJson;
    private final String orderId;
    private final String purchaseToken;
    private final ArrayList<String> skus = new ArrayList<String>();

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.originalJson = jsonPurchaseInfo;
        this.orderId = json.optString("orderId");
        this.purchaseToken = json.optString("purchaseToken", json.optString("token"));
        JSONArray productIds = json.optJSONArray("productIds");
        if (productIds != null) {
            for (int i = 0; i < productIds.length(); i++) {
                skus.add(productIds.optString(i));
            }
        } else if (json.has("productId")) {
            skus.add(json.optString("productId"));
        }
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<String>(skus);
    }
}
