/*
 * Holds one benefit entry: a title and a value kept in one of three slots (bool, string or int)
 * next to a val_type string. The class only stores these and does not choose a slot itself. It is
 * Parcelable, so writeToParcel and the Parcel constructor must handle the five fields in the same
 * order. If they drift apart, values land in the wrong fields.
 */
package com.welravo.instavoice.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class Benefits implements Parcelable {

    private String title;
    private String val_type;
    private boolean val_bool;
    private String val_str;
    private int val_int;

    public Benefits() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isVal_bool() {
        return val_bool;
    }

    public void setVal_bool(boolean val_bool) {
        this.val_bool = val_bool;
    }

    public int getVal_int() {
        return val_int;
    }

    public void setVal_int(int val_int) {
        this.val_int = val_int;
    }

    public String getVal_str() {
        return val_str;
    }

    public void setVal_str(String val_str) {
        this.val_str = val_str;
    }

    public String getVal_type() {
        return val_type;
    }

    public void setVal_type(String val_type) {
        this.val_type = val_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.val_type);
        // The flag travels as byte 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte(this.val_bool ? (byte) 1 : (byte) 0);
        dest.writeString(this.val_str);
        dest.writeInt(this.val_int);
    }

    protected Benefits(Parcel in) {
        this.title = in.readString();
        this.val_type = in.readString();
        this.val_bool = in.readByte() != 0;
        this.val_str = in.readString();
        this.val_int = in.readInt();
    }

    /**
     * Android uses this to rebuild Benefits from a parcel. That includes the list elements that
     * BundleBenefits reads back with readList.
     */
    public static final Parcelable.Creator<Benefits> CREATOR = new Parcelable.Creator<Benefits>() {
        @Override
        public Benefits createFromParcel(Parcel source) {
            return new Benefits(source);
        }

        @Override
        public Benefits[] newArray(int size) {
            return new Benefits[size];
        }
    };
}
