/*
 * Describes a bundle's benefits: a description, a titled list of Benefits and a titled list of
 * terms strings. It is Parcelable, and writeToParcel and the Parcel constructor share one layout:
 * three strings, then each list behind a presence byte. Changing one side requires changing the
 * other the same way.
 */
package com.welravo.instavoice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BundleBenefits implements Parcelable {

    private String desc;
    private String benefit_title;
    private ArrayList<Benefits> benefits;

    private String tnc_title;
    private ArrayList<String> tnc;

    public BundleBenefits() {

    }


    public String getBenefit_title() {
        return benefit_title;
    }

    public void setBenefit_title(String benefit_title) {
        this.benefit_title = benefit_title;
    }

    public ArrayList<Benefits> getBenefits() {
        return benefits;
    }

    public void setBenefits(ArrayList<Benefits> benefits) {
        this.benefits = benefits;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public ArrayList<String> getTnc() {
        return tnc;
    }

    public void setTnc(ArrayList<String> tnc) {
        this.tnc = tnc;
    }

    public String getTnc_title() {
        return tnc_title;
    }

    public void setTnc_title(String tnc_title) {
        this.tnc_title = tnc_title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.desc);
        dest.writeString(this.benefit_title);
        dest.writeString(this.tnc_title);
        // A 0 byte marks a null list and a 1 byte marks a present one. After unparcelling, null
        // stays null and an empty list stays empty.
        if (benefits == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // writeList writes each element through writeValue, which stores the Benefits items as
            // Parcelables.
            dest.writeList(this.benefits);
        }
        if (tnc == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.tnc);
        }
    }

    protected BundleBenefits(Parcel in) {
        this.desc = in.readString();
        this.benefit_title = in.readString();
        this.tnc_title = in.readString();
        // Reads the presence byte written above. readList is given the Benefits class loader so it
        // can locate that class's CREATOR.
        if (in.readByte() == 1) {
            this.benefits = new ArrayList<Benefits>();
            in.readList(this.benefits, Benefits.class.getClassLoader());
        } else {
            this.benefits = null;
        }
        if (in.readByte() == 1) {
            this.tnc = new ArrayList<String>();
            // Plain strings need no custom loader, so any class loader can read them.
            in.readList(this.tnc, String.class.getClassLoader());
        } else {
            this.tnc = null;
        }
    }

    public static final Parcelable.Creator<BundleBenefits> CREATOR = new Parcelable.Creator<BundleBenefits>() {
        @Override
        public BundleBenefits createFromParcel(Parcel source) {
            return new BundleBenefits(source);
        }

        @Override
        public BundleBenefits[] newArray(int size) {
            return new BundleBenefits[size];
        }
    };
}
