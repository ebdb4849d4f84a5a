package com.welravo.instavoice.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's purchase record, sent to the server as purchase_app_response for validation. It is
 * read from the purchase's original JSON; keys missing there stay null (or 0).
 */
public class PurchasePojo {

	private String orderId;
	private String packageName;
	private String productId;
	private long purchaseTime;
	private int purchaseState;
	private String purchaseToken;

	public PurchasePojo(String originalJson) {
		try {
			JSONObject json = new JSONObject(originalJson);
			orderId = json.optString("orderId", null);
			packageName = json.optString("packageName", null);
			productId = json.optString("productId", null);
			purchaseTime = json.optLong("purchaseTime");
			purchaseState = json.optInt("purchaseState");
			purchaseToken = json.optString("purchaseToken", null);
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getProductId() {
		return productId;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
