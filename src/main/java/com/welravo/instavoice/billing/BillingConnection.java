package com.welravo.instavoice.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.VnSubSku;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Connection of one screen to the store. It connects on creation and reports to the screen, which
 * must implement {@link PurchaseCallback}: set-up, loss of the connection, owned purchases still
 * to be finished, and the end of every purchase flow.
 * </p>
 * It also keeps the subscription SKUs the screen offers.
 */
public class BillingConnection implements BillingClient.PurchasesUpdatedListener,
        BillingClient.BillingClientStateListener {

    private final PurchaseCallback callback;
    private BillingClient billingClient;
    private ArrayList<VnSubSku> subSkus;

    private boolean sendPurchaseIntentToServer = false;
    private String pendingProductId = null;
    private String pendingProductType = null;

    public BillingConnection(Activity activity) {
        this.callback = (PurchaseCallback) activity;
        billingClient = new BillingClient(activity, this);
        billingClient.startConnection(this);
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * Remembers the purchase about to start, so its end reaches the screen with these values.
     */
    public void preparePurchase(boolean sendPurchaseIntentToServer, String productId, String productType) {
        this.sendPurchaseIntentToServer = sendPurchaseIntentToServer;
        this.pendingProductId = productId;
        this.pendingProductType = productType;
    }

    public ArrayList<VnSubSku> getSubSkus() {
        return subSkus;
    }

    public void setSubSkus(ArrayList<VnSubSku> subSkus) {
        this.subSkus = subSkus;
    }

    /**
     * The product ids of the subscription SKUs, in order; null when there are none.
     */
    public List<String> getSkuIds() {
        if (subSkus == null) {
            return null;
        }
        List<String> ids = new ArrayList<String>();
        for (VnSubSku sku : subSkus) {
            ids.add(sku.getProduct_id());
        }
        return ids;
    }

    /**
     * The SKU with this product id, or null.
     */
    public VnSubSku getSubSku(String productId) {
        if (subSkus == null || productId == null) {
            return null;
        }
        for (VnSubSku sku : subSkus) {
            if (productId.equals(sku.getProduct_id())) {
                return sku;
            }
        }
        return null;
    }

    public void destroy() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug("BillingConnection : onBillingSetupFinished() : " + responseCode);
        }
        if (responseCode != BillingClient.BillingResponseCode.OK || billingClient == null) {
            callback.onBillingUnavailable();
            return;
        }
        callback.onBillingReady();
        List<Purchase> owned = new ArrayList<Purchase>();
        owned.addAll(billingClient.queryPurchases(BillingClient.SkuType.INAPP));
        owned.addAll(billingClient.queryPurchases(BillingClient.SkuType.SUBS));
        for (Purchase purchase : owned) {
            callback.onPurchaseSuccess(purchase);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        callback.onBillingDisconnected();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug("BillingConnection : onPurchasesUpdated() : " + responseCode
                    + " product : " + pendingProductId + " type : " + pendingProductType);
        }
        callback.onPurchasesUpdated(responseCode, purchases, sendPurchaseIntentToServer, pendingProductId);
    }
}
