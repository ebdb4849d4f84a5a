package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.BundlePack;

import java.util.ArrayList;

/**
 * The Class FetchBundleListResp.
 */
public class FetchBundleListResp extends ResponseBean{
	
	/** The Bundle array. */
	private ArrayList<BundlePack> bundles;
	
	/** The purchase data. */
	private ArrayList<BundlePack> purchaseData;

	/**
	  * Gets the bundles.
	  * @return the bundles
	*/
	public ArrayList<BundlePack> getBundles() {
		// Both lists hold BundlePack but are separate fields, so setting bundles leaves
		// purchase_data untouched and still null.
		return bundles;
	}
	
	/**
	  * Gets the purchase_data.
	  * @return the purchase_data
	*/
	public ArrayList<BundlePack> getPurchase_data() {
		// Returns the stored reference, not a copy.
		return purchaseData;
	}
	
	/**
	   * Sets the bundles.
	   * @param bundles the bundles to set
	*/
	public void setBundles(ArrayList<BundlePack> bundles) {
		this.bundles = bundles;
	}

	/**
	   * Sets the purchase_data.
	   * @param purchase_data the purchase_data to set
	*/
	public void setPurchase_data(ArrayList<BundlePack> purchase_data) {
		this.purchaseData = purchase_data;
	}
	
}
