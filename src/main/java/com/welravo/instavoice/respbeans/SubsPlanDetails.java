/*
 * Holds one subscription plan's id, title, description, price with currency, bucket size, lock
 * minutes and billing period. It implements Parcelable, so Android can flatten it into a Parcel
 * and rebuild it. writeToParcel and the Parcel constructor must handle the fields in the same
 * order. CREATOR is the entry point Android uses to rebuild instances from a Parcel.
 */
package com.welravo.instavoice.respbeans;

import android.os.Parcel;
import android.os.Parcelable;

public class SubsPlanDetails implements Parcelable{

    private int vn_sub_plan_id;
    private String plan_title;
    private String plan_desc;
    /**
     * Stored as a double, so the price carries binary floating-point rounding.
     */
    private double plan_price;
    private String price_currency;
    private int bucket_size;
    private int lock_minutes;
    private String billing_period;

    public String getBilling_period() {
        return billing_period;
    }

    public int getBucket_size() {
        return bucket_size;
    }

    public int getLock_minutes() {
        return lock_minutes;
    }

    public String getPlan_desc() {
        return plan_desc;
    }

    public double getPlan_price() {
        return plan_price;
    }

    public String getPlan_title() {
        return plan_title;
    }

    public String getPrice_currency() {
        return price_currency;
    }

    public int getVn_sub_plan_id() {
        return vn_sub_plan_id;
    }

    public void setBilling_period(String billing_period) {
        this.billing_period = billing_period;
    }

    public void setBucket_size(int bucket_size) {
        this.bucket_size = bucket_size;
    }

    public void setLock_minutes(int lock_minutes) {
        this.lock_minutes = lock_minutes;
    }

    public void setPlan_desc(String plan_desc) {
        this.plan_desc = plan_desc;
    }

    public void setPlan_price(double plan_price) {
        this.plan_price = plan_price;
    }

    public void setPlan_title(String plan_title) {
        this.plan_title = plan_title;
    }

    public void setPrice_currency(String price_currency) {
        this.price_currency = price_currency;
    }

    public void setVn_sub_plan_id(int vn_sub_plan_id) {
        this.vn_sub_plan_id = vn_sub_plan_id;
    }

    /**
     * Returns 0 because no field is a file descriptor, so no special Parcel contents flags apply.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes eight values in a fixed order, and the Parcel constructor reads them back in
        // exactly this sequence. Adding, removing or reordering a field here without matching it
        // there shifts every later read onto the wrong value.
        dest.writeInt(this.vn_sub_plan_id);
        dest.writeString(this.plan_title);
        dest.writeString(this.plan_desc);
        dest.writeDouble(this.plan_price);
        dest.writeString(this.price_currency);
        dest.writeInt(this.bucket_size);
        dest.writeInt(this.lock_minutes);
        dest.writeString(this.billing_period);
    }

    /**
     * Needed alongside the Parcel constructor so that code can create an empty plan and fill it
     * through setters.
     */
    public SubsPlanDetails() {
    }

    protected SubsPlanDetails(Parcel in) {
        this.vn_sub_plan_id = in.readInt();
        this.plan_title = in.readString();
        this.plan_desc = in.readString();
        this.plan_price = in.readDouble();
        this.price_currency = in.readString();
        this.bucket_size = in.readInt();
        this.lock_minutes = in.readInt();
        this.billing_period = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild the object. createFromParcel
     * delegates to the protected constructor, and newArray(3) returns an array of three nulls.
     */
    public static final Parcelable.Creator<SubsPlanDetails> CREATOR = new Parcelable.Creator<SubsPlanDetails>() {
        @Override
        public SubsPlanDetails createFromParcel(Parcel source) {
            return new SubsPlanDetails(source);
        }

        @Override
        public SubsPlanDetails[] newArray(int size) {
            return new SubsPlanDetails[size];
        }
    };
}
