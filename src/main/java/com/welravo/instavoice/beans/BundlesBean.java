/*
 * Groups bundle data for one phone number: the available bundles, purchase data, a bundle chosen
 * for buying, fetch flags for purchase data and benefits, a features string and an optional bundle
 * id. It has only getters and setters. It is not Parcelable, although the BundlePack items it
 * holds are.
 */
package com.welravo.instavoice.beans;

import java.util.ArrayList;

public class BundlesBean extends BaseBean {

    public boolean isFetch_benefits() {
        return fetch_benefits;
    }

    public void setFetch_benefits(boolean fetch_benefits) {
        this.fetch_benefits = fetch_benefits;
    }

    /**
     * Both lists may be null until set. The setters store the caller's list as given, so changes
     * made through either reference are seen by both.
     */
    private ArrayList<BundlePack> bundles;
    private ArrayList<BundlePack> purchase_data;
    private BundlePack buyBundle;
    private String phone_num;
    private boolean fetch_purchase_data;
    private String featuresStr = null;
    private boolean fetch_benefits;

    public Integer getBundleId() {
        return bundleId;
    }

    public void setBundleId(Integer bundleId) {
        this.bundleId = bundleId;
    }

    /**
     * A boxed Integer, so null can mean no bundle id was given, which is distinct from 0. Unboxing
     * it to int while it is null throws a NullPointerException.
     */
    private Integer bundleId = null;

    public String getFeaturesStr() {
        return featuresStr;
    }

    public void setFeaturesStr(String featuresStr) {
        this.featuresStr = featuresStr;
    }

    public BundlesBean() {
    }

    public BundlePack getBuyBundle() {
        return buyBundle;
    }

    public void setBuyBundle(BundlePack buyBundle) {
        this.buyBundle = buyBundle;
    }

    public boolean isFetch_purchase_data() {
        return fetch_purchase_data;
    }

    public void setFetch_purchase_data(boolean fetch_purchase_data) {
        this.fetch_purchase_data = fetch_purchase_data;
    }

    public ArrayList<BundlePack> getPurchase_data() {
        return purchase_data;
    }

    public void setPurchase_data(ArrayList<BundlePack> purchase_data) {
        this.purchase_data = purchase_data;
    }

    public ArrayList<BundlePack> getBundles() {
        return bundles;
    }

    public void setBundles(ArrayList<BundlePack> bundles) {
        this.bundles = bundles;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }
}
