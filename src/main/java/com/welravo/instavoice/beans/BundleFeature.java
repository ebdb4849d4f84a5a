/*
 * Describes one feature inside a bundle: ids for the feature and its bundle, a code, a name, a
 * unit type and an integer quantity. Balance, consumed amount, description and type are kept as
 * strings. It is Parcelable with no nested objects, so its parcel is a flat run of ints and
 * strings.
 */
package com.welravo.instavoice.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class BundleFeature implements Parcelable {

    private int feature_id;
    private int bundle_id;
    private String feature_code;
    private String name;
    private String unit_type;
    private int qty;
    /**
     * Balance and consumed are strings although qty is an int. Any numeric use of them needs
     * parsing by the caller.
     */
    private String balance;
    private String description;
    private String type;
    private String consumed;

    public BundleFeature() {
    }


    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public int getBundle_id() {
        return bundle_id;
    }

    public void setBundle_id(int bundle_id) {
        this.bundle_id = bundle_id;
    }

    public String getConsumed() {
        return consumed;
    }

    public void setConsumed(String consumed) {
        this.consumed = consumed;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFeature_code() {
        return feature_code;
    }

    public void setFeature_code(String feature_code) {
        this.feature_code = feature_code;
    }

    public int getFeature_id() {
        return feature_id;
    }

    public void setFeature_id(int feature_id) {
        this.feature_id = feature_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnit_type() {
        return unit_type;
    }

    public void setUnit_type(String unit_type) {
        this.unit_type = unit_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order feature_id, bundle_id, feature_code, name, unit_type, qty, balance,
     * description, type, consumed. The constructor below reads the same order. Swapping two
     * adjacent string writes would not fail; it would silently exchange their values, because both
     * sides see only strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.feature_id);
        dest.writeInt(this.bundle_id);
        dest.writeString(this.feature_code);
        dest.writeString(this.name);
        dest.writeString(this.unit_type);
        dest.writeInt(this.qty);
        dest.writeString(this.balance);
        dest.writeString(this.description);
        dest.writeString(this.type);
        dest.writeString(this.consumed);
    }

    /**
     * Mirrors writeToParcel field for field. A string comes back null if null was written.
     */
    protected BundleFeature(Parcel in) {
        this.feature_id = in.readInt();
        this.bundle_id = in.readInt();
        this.feature_code = in.readString();
        this.name = in.readString();
        this.unit_type = in.readString();
        this.qty = in.readInt();
        this.balance = in.readString();
        this.description = in.readString();
        this.type = in.readString();
        this.consumed = in.readString();
    }

    /**
     * Lets Android rebuild instances, including the elements that BundlePack reads into
     * feature_info.
     */
    public static final Creator<BundleFeature> CREATOR = new Creator<BundleFeature>() {
        @Override
        public BundleFeature createFromParcel(Parcel source) {
            return new BundleFeature(source);
        }

        @Override
        public BundleFeature[] newArray(int size) {
            return new BundleFeature[size];
        }
    };
}
