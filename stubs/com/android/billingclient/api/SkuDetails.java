/*
 * Stand-in for the Google Play Billing client (com.android.billingclient), which this build cannot
 * have. It answers unpaid: see BillingClient.
 */
package com.android.billingclient.api;

import java.io.Serializable;

/**
 * Store details of a product. The app only keeps it with its product beans.
 */
public class SkuDetails implements Serializable {
}
