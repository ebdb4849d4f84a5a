/*
 * Describes one schedule entry, linked to a purchase by purchase_id. It holds its own id, a type
 * string, a time as a long in schedule_millis and an on_schedule flag. It is Parcelable.
 * writeToParcel and the Parcel constructor both use the order int, string, long, byte, int and
 * must stay in step.
 */
package com.welravo.instavoice.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class BundleSchedule implements Parcelable {

    private int schedule_id;
    private String schedule_type;
    /**
     * Stored exactly as given. Nothing here converts the time or checks its range, so 0 is a valid
     * unset value.
     */
    private long schedule_millis;
    private boolean on_schedule;
    private int purchase_id;

    public BundleSchedule() {
    }

    public boolean isOn_schedule() {
        return on_schedule;
    }

    public void setOn_schedule(boolean on_schedule) {
        this.on_schedule = on_schedule;
    }

    public int getPurchase_id() {
        return purchase_id;
    }

    public void setPurchase_id(int purchase_id) {
        this.purchase_id = purchase_id;
    }

    public int getSchedule_id() {
        return schedule_id;
    }

    public void setSchedule_id(int schedule_id) {
        this.schedule_id = schedule_id;
    }

    public long getSchedule_millis() {
        return schedule_millis;
    }

    public void setSchedule_millis(long schedule_millis) {
        this.schedule_millis = schedule_millis;
    }

    public String getSchedule_type() {
        return schedule_type;
    }

    public void setSchedule_type(String schedule_type) {
        this.schedule_type = schedule_type;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.schedule_id);
        dest.writeString(this.schedule_type);
        dest.writeLong(this.schedule_millis);
        // The flag goes out as byte 1 or 0. The constructor reads any non-zero byte as true.
        dest.writeByte(this.on_schedule ? (byte) 1 : (byte) 0);
        dest.writeInt(this.purchase_id);
    }

    /**
     * Reads the five fields in the same order writeToParcel wrote them. Reading the long before
     * the string would misread both.
     */
    protected BundleSchedule(Parcel in) {
        this.schedule_id = in.readInt();
        this.schedule_type = in.readString();
        this.schedule_millis = in.readLong();
        this.on_schedule = in.readByte() != 0;
        this.purchase_id = in.readInt();
    }

    /**
     * Lets Android rebuild schedules from a parcel and allocate typed arrays of them.
     */
    public static final Parcelable.Creator<BundleSchedule> CREATOR = new Parcelable.Creator<BundleSchedule>() {
        @Override
        public BundleSchedule createFromParcel(Parcel source) {
            return new BundleSchedule(source);
        }

        @Override
        public BundleSchedule[] newArray(int size) {
            return new BundleSchedule[size];
        }
    };
}
