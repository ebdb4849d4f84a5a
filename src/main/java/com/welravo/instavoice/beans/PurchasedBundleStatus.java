/*
 * Carries the status of one bundle purchase request (transaction, bundle and purchase ids, request
 * type, status, phone number, and error code and text) and can be passed between Android
 * components as a Parcelable. writeToParcel writes the eight fields in a fixed order, and the
 * Parcel constructor reads them back in that same order. The two must change together, because a
 * Parcel holds no field names and any mismatch shifts every later value.
 */
package com.welravo.instavoice.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class PurchasedBundleStatus implements Parcelable {
    private int tx_id;
    private int bundle_id;
    private String req_type;
    private String status;
    private int purchase_id;
    private String phone_num;
    private int error_code;
    private String error_desc;


    /**
     * Used by CREATOR; each read mirrors the matching write in writeToParcel.
     */
    protected PurchasedBundleStatus(Parcel p) {
        tx_id = p.readInt();
        bundle_id = p.readInt();
        req_type = p.readString();
        status = p.readString();
        purchase_id = p.readInt();
        phone_num = p.readString();
        error_code = p.readInt();
        error_desc = p.readString();

    }

    /**
     * Lets code build an empty instance and fill it through the setters, since the Parcel
     * constructor is protected.
     */
    public PurchasedBundleStatus() {

    }

    public int getTx_id() {
        return tx_id;
    }

    public void setTx_id(int tx_id) {
        this.tx_id = tx_id;
    }

    public int getBundle_id() {
        return bundle_id;
    }

    public void setBundle_id(int bundle_id) {
        this.bundle_id = bundle_id;
    }

    public String getReq_type() {
        return req_type;
    }

    public void setReq_type(String req_type) {
        this.req_type = req_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPurchase_id() {
        return purchase_id;
    }

    public void setPurchase_id(int purchase_id) {
        this.purchase_id = purchase_id;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getError_desc() {
        return error_desc;
    }

    public void setError_desc(String error_desc) {
        this.error_desc = error_desc;
    }


    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(tx_id);
        parcel.writeInt(bundle_id);
        parcel.writeString(req_type);
        parcel.writeString(status);
        parcel.writeInt(purchase_id);
        parcel.writeString(phone_num);
        parcel.writeInt(error_code);
        parcel.writeString(error_desc);
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances from a Parcel;
     * newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<PurchasedBundleStatus> CREATOR = new Creator<PurchasedBundleStatus>() {
        @Override
        public PurchasedBundleStatus createFromParcel(Parcel in) {
            return new PurchasedBundleStatus(in);
        }

        @Override
        public PurchasedBundleStatus[] newArray(int size) {
            return new PurchasedBundleStatus[size];
        }
    };
}
