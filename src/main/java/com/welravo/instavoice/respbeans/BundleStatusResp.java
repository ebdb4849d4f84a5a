package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.beans.BundleSchedule;
import com.welravo.instavoice.beans.PurchasedBundleStatus;

import java.util.ArrayList;

/**
 * The Class BundleStatusResp.
 */
public class BundleStatusResp extends ResponseBean {
	
	/** The schedules bundle schedule array list. */
	private ArrayList<BundleSchedule> schedules;
	
	/** The purchase data bundle array list. */
	private ArrayList<BundlePack> purchaseData;
	
	/** The purchase requests Purchased Bundle array list.  */
	private ArrayList<PurchasedBundleStatus> purchaseRequests;

	/**
	  * Gets the purchase_data.
	  * @return the purchase_data
	*/
	public ArrayList<BundlePack> getPurchase_data() {
		// Returns the stored list itself, not a copy, so changes a caller makes show in this
		// response. It is null until setPurchase_data is called.
		return purchaseData;
	}
	
	/**
	  * Gets the purchase_requests.
	  * @return the purchase_requests
	*/
	public ArrayList<PurchasedBundleStatus> getPurchase_requests() {
		return purchaseRequests;
	}

	/**
	  * Gets the schedules.
	  * @return the schedules
	*/
	public ArrayList<BundleSchedule> getSchedules() {
		return schedules;
	}

	/**
	   * Sets the purchase_data.
	   * @param purchase_data the purchase_data to set
	*/
	public void setPurchase_data(ArrayList<BundlePack> purchase_data) {
		// Under JavaBeans naming the property is purchase_data, taken from the accessor names
		// rather than the field name purchaseData.
		this.purchaseData = purchase_data;
	}

	/**
	   * Sets the purchase_requests.
	   * @param purchase_requests the purchase_requests to set
	*/
	public void setPurchase_requests(ArrayList<PurchasedBundleStatus> purchase_requests) {
		this.purchaseRequests = purchase_requests;
	}
	
	/**
	   * Sets the schedules.
	   * @param schedules the schedules to set
	*/
	public void setSchedules(ArrayList<BundleSchedule> schedules) {
		// Keeps the caller's list by reference. Passing null makes getSchedules return null.
		this.schedules = schedules;
	}	
}
