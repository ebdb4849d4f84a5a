/*
 * Describes one subscription product offer: its id, title, description, billing period, trial,
 * grace and cool-off day counts, price and currency. It lets Android pass the offer between
 * components as a Parcel. writeToParcel flattens the ten fields in a fixed order, and the
 * protected Parcel constructor, reached through CREATOR, reads them back in that same order. The
 * no-argument constructor plus setters is the other way to fill an instance.
 */
package com.welravo.instavoice.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class VnSubSku implements Parcelable {
    private int sub_id;
    private String product_id;
    private String product_title;
    private String product_desc;
    private String billing_period;
    private int trial_days;
    private int grace_days;
    private int cool_off_days;
    private double price;
    private String price_currency;

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel. newArray only
     * allocates an empty typed array of the requested size.
     */
    public static final Parcelable.Creator<VnSubSku> CREATOR
            = new Parcelable.Creator<VnSubSku>() {
        public VnSubSku createFromParcel(Parcel in) {
            return new VnSubSku(in);
        }

        public VnSubSku[] newArray(int size) {
            return new VnSubSku[size];
        }
    };

    /**
     * Leaves every int at 0, price at 0.0 and every string null until setters run.
     */
    public VnSubSku() {
    }

    public String getBilling_period() {
        return billing_period;
    }



    public int getCool_off_days() {
        return cool_off_days;
    }

    public int getGrace_days() {
        return grace_days;
    }

    public double getPrice() {
        return price;
    }

    public String getPrice_currency() {
        return price_currency;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_title() {
        return product_title;
    }

    public int getSub_id() {
        return sub_id;
    }

    public int getTrial_days() {
        return trial_days;
    }

    public void setBilling_period(String billing_period) {
        this.billing_period = billing_period;
    }



    public void setCool_off_days(int cool_off_days) {
        this.cool_off_days = cool_off_days;
    }

    public void setGrace_days(int grace_days) {
        this.grace_days = grace_days;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPrice_currency(String price_currency) {
        this.price_currency = price_currency;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_title(String product_title) {
        this.product_title = product_title;
    }

    public void setSub_id(int sub_id) {
        this.sub_id = sub_id;
    }

    public void setTrial_days(int trial_days) {
        this.trial_days = trial_days;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order and types here must match the reads in the Parcel constructor exactly. Swapping
     * two writeString calls would silently put a title into the description, and adding an int
     * without a matching read shifts every later field. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(sub_id);
        parcel.writeString(product_id);
        parcel.writeString(product_title);
        parcel.writeString(product_desc);
        parcel.writeString(billing_period);
        parcel.writeInt(trial_days);
        parcel.writeInt(grace_days);
        parcel.writeInt(cool_off_days);
        parcel.writeDouble(price);
        parcel.writeString(price_currency);
    }

    /**
     * Reads in the write order above: an int, four strings, three ints, a double and a string. A
     * null string that was written comes back as null.
     */
    protected VnSubSku(Parcel in) {
        sub_id = in.readInt();
        product_id = in.readString();
        product_title = in.readString();
        product_desc= in.readString();
        billing_period = in.readString();
        trial_days = in.readInt();
        grace_days = in.readInt();
        cool_off_days = in.readInt();
        price= in.readDouble();
        price_currency= in.readString();
    }

}
