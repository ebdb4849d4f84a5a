/*
 * Describes one bundle offer and, once bought, its purchase. It covers pricing, validity, network
 * and country, purchase and expiry times as longs, renewal counts, activation state, the bundle's
 * features, a credit product and benefit details. It extends RequestBean and implements
 * Parcelable, and its getters and setters do no checking. writeToParcel and the Parcel constructor
 * handle the fields in one fixed order. Any field added must go at the same position in both, or
 * every later read is shifted.
 */
package com.welravo.instavoice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravo.instavoice.reqbean.RequestBean;

import java.util.ArrayList;

public class BundlePack extends RequestBean implements Parcelable {

    /**
     * Stays 0 until set; it is the first value in the parcel layout.
     */
    private int bundle_id;
    private String status;
    /**
     * purchase_required and is_expiring are separate flags from purchased below. Nothing in this
     * class keeps them consistent with each other.
     */
    private boolean purchase_required;
    private boolean is_expiring;
    private String network_name;
    private String country_code;
    /**
     * The network id is a string while the node id is an int. Each is parcelled with its own type,
     * so the layout depends on both types staying as they are.
     */
    private String kvsms_network_id;
    private int kvsms_node_id;

    private String bundle_code;
    private String bundle_name;
    private String bundle_desc;
    private int validity;
    private String validity_type;
    /**
     * Price is a double and travels through writeDouble and readDouble, so fractional amounts
     * survive the round trip unchanged.
     */
    private double price;
    private String purchase_type;
    private String currency_sym;
    private String currency;
    private String msisdn;
    private int purchase_id;
    /**
     * Purchase and expiry times are plain long values, stored and parcelled exactly as set.
     * Nothing here converts them or checks that expiry follows purchase.
     */
    private long purchase_dt_long;
    private long expiry_dt_long;

    /**
     * purchased is stored independently of purchase_id and purchase_dt_long. A pack can carry any
     * combination of these values.
     */
    private boolean purchased;
    private String purchase_help;
    private String bundle_act_info;
    private String bundle_feature_summary;
    private boolean auto_act_cf;
    private String logo;
    private String logo_url;

    /**
     * May be null. The parcel keeps null and empty apart through a presence byte.
     */
    private ArrayList<BundleFeature> feature_info;

    /**
     * The renewal count and the allowance are stored side by side. Nothing in this class compares
     * them or stops the count from exceeding the allowance.
     */
    private int renew_cnt;
    private int renewals_allowed;

    /**
     * Nested product details, parcelled with writeValue, so a null value survives the round trip.
     */
    private InAppProductBean credit_info;

    private BundleBenefits benefit_json;

    /**
     * Both flags default to false and are parcelled with the rest. Like the other booleans, they
     * travel as bytes.
     */
    private boolean purchaseTitle = false;
    private boolean choseTitle = false;

    /**
     * Activation is described by a free string type and an int status. The status is 0 until set.
     */
    private String activationType;
    private int activationStatus;

    public int getActivationStatus() {
        return activationStatus;
    }

    public void setActivationStatus(int activationStatus) {
        this.activationStatus = activationStatus;
    }

    public String getActivationType() {
        return activationType;
    }

    public void setActivationType(String activationType) {
        this.activationType = activationType;
    }

    public BundleBenefits getBenefit_json() {
        return benefit_json;
    }

    public void setBenefit_json(BundleBenefits benefit_json) {
        this.benefit_json = benefit_json;
    }

    public String getBundle_act_info() {
        return bundle_act_info;
    }

    public void setBundle_act_info(String bundle_act_info) {
        this.bundle_act_info = bundle_act_info;
    }

    public String getBundle_desc() {
        return bundle_desc;
    }

    public void setBundle_desc(String bundle_desc) {
        this.bundle_desc = bundle_desc;
    }

    public String getBundle_feature_summary() {
        return bundle_feature_summary;
    }

    public void setBundle_feature_summary(String bundle_feature_summary) {
        this.bundle_feature_summary = bundle_feature_summary;
    }

    public BundlePack() {
    }

    public boolean isPurchaseTitle() {
        return purchaseTitle;
    }

    public void setPurchaseTitle(boolean purchaseTitle) {
        this.purchaseTitle = purchaseTitle;
    }

    public boolean isChoseTitle() {
        return choseTitle;
    }

    public void setChoseTitle(boolean choseTitle) {
        this.choseTitle = choseTitle;
    }

    public InAppProductBean getCredit_info() {
        return credit_info;
    }

    public void setCredit_info(InAppProductBean credit_info) {
        this.credit_info = credit_info;
    }

    public long getExpiry_dt_long() {
        return expiry_dt_long;
    }

    public void setExpiry_dt_long(long expiry_dt_long) {
        this.expiry_dt_long = expiry_dt_long;
    }

    public long getPurchase_dt_long() {
        return purchase_dt_long;
    }

    public void setPurchase_dt_long(long purchase_dt_long) {
        this.purchase_dt_long = purchase_dt_long;
    }

    public String getPurchase_help() {
        return purchase_help;
    }

    public void setPurchase_help(String purchase_help) {
        this.purchase_help = purchase_help;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public ArrayList<BundleFeature> getFeature_info() {
        return feature_info;
    }

    public void setFeature_info(ArrayList<BundleFeature> feature_info) {
        this.feature_info = feature_info;
    }

    public boolean isAuto_act_cf() {
        return auto_act_cf;
    }

    public void setAuto_act_cf(boolean auto_act_cf) {
        this.auto_act_cf = auto_act_cf;
    }

    public String getBundle_code() {
        return bundle_code;
    }

    public void setBundle_code(String bundle_code) {
        this.bundle_code = bundle_code;
    }

    public String getBundle_name() {
        return bundle_name;
    }

    public void setBundle_name(String bundle_name) {
        this.bundle_name = bundle_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency_sym() {
        return currency_sym;
    }

    public void setCurrency_sym(String currency_sym) {
        this.currency_sym = currency_sym;
    }

    public boolean isIs_expiring() {
        return is_expiring;
    }

    public void setIs_expiring(boolean is_expiring) {
        this.is_expiring = is_expiring;
    }

    public String getKvsms_network_id() {
        return kvsms_network_id;
    }

    public void setKvsms_network_id(String kvsms_network_id) {
        this.kvsms_network_id = kvsms_network_id;
    }

    public int getKvsms_node_id() {
        return kvsms_node_id;
    }

    public void setKvsms_node_id(int kvsms_node_id) {
        this.kvsms_node_id = kvsms_node_id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getNetwork_name() {
        return network_name;
    }

    public void setNetwork_name(String network_name) {
        this.network_name = network_name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getPurchase_id() {
        return purchase_id;
    }

    public void setPurchase_id(int purchase_id) {
        this.purchase_id = purchase_id;
    }

    public boolean isPurchase_required() {
        return purchase_required;
    }

    public void setPurchase_required(boolean purchase_required) {
        this.purchase_required = purchase_required;
    }

    public String getPurchase_type() {
        return purchase_type;
    }

    public void setPurchase_type(String purchase_type) {
        this.purchase_type = purchase_type;
    }

    public int getRenew_cnt() {
        return renew_cnt;
    }

    public void setRenew_cnt(int renew_cnt) {
        this.renew_cnt = renew_cnt;
    }

    public int getRenewals_allowed() {
        return renewals_allowed;
    }

    public void setRenewals_allowed(int renewals_allowed) {
        this.renewals_allowed = renewals_allowed;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getValidity() {
        return validity;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    public String getValidity_type() {
        return validity_type;
    }

    public void setValidity_type(String validity_type) {
        this.validity_type = validity_type;
    }

    public int getBundle_id() {
        return bundle_id;
    }

    public void setBundle_id(int bundle_id) {
        this.bundle_id = bundle_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as byte 1 or 0 and come back true for any non-zero byte. Only fields
     * declared in this class are written here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bundle_id);
        dest.writeString(this.status);
        dest.writeByte(this.purchase_required ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_expiring ? (byte) 1 : (byte) 0);
        dest.writeString(this.network_name);
        dest.writeString(this.country_code);
        dest.writeString(this.kvsms_network_id);
        dest.writeInt(this.kvsms_node_id);
        dest.writeString(this.bundle_code);
        dest.writeString(this.bundle_name);
        dest.writeString(this.bundle_desc);
        dest.writeInt(this.validity);
        dest.writeString(this.validity_type);
        dest.writeDouble(this.price);
        dest.writeString(this.purchase_type);
        dest.writeString(this.currency_sym);
        dest.writeString(this.currency);
        dest.writeString(this.msisdn);
        dest.writeInt(this.purchase_id);
        dest.writeLong(this.purchase_dt_long);
        dest.writeLong(this.expiry_dt_long);
        dest.writeByte(this.purchased ? (byte) 1 : (byte) 0);
        dest.writeString(this.purchase_help);
        dest.writeString(this.bundle_act_info);
        dest.writeString(this.bundle_feature_summary);
        dest.writeByte(this.auto_act_cf ? (byte) 1 : (byte) 0);
        dest.writeString(this.logo);
        dest.writeString(this.logo_url);
        dest.writeInt(this.renew_cnt);
        dest.writeInt(this.renewals_allowed);
        dest.writeByte(this.purchaseTitle ? (byte) 1 : (byte) 0);
        dest.writeByte(this.choseTitle ? (byte) 1 : (byte) 0);
        dest.writeString(this.activationType);
        dest.writeInt(this.activationStatus);
        // Writes 0 for a null list, or 1 followed by the list. The constructor rebuilds the list
        // only when it reads exactly 1.
        if (feature_info == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(this.feature_info);
        }
        // writeValue writes a type tag before each value, so null is written as a null marker and
        // readValue returns null for it. A non-null value must be a type Parcel can write.
        dest.writeValue(this.credit_info);
        dest.writeValue(this.benefit_json);
    }

    /**
     * Reads in exactly the order writeToParcel writes. A mismatch shifts every later read. For
     * example, skipping the is_expiring byte would make network_name read bytes meant for
     * something else.
     */
    protected BundlePack(Parcel in) {
        this.bundle_id = in.readInt();
        this.status = in.readString();
        this.purchase_required = in.readByte() != 0;
        this.is_expiring = in.readByte() != 0;
        this.network_name = in.readString();
        this.country_code = in.readString();
        this.kvsms_network_id = in.readString();
        this.kvsms_node_id = in.readInt();
        this.bundle_code = in.readString();
        this.bundle_name = in.readString();
        this.bundle_desc = in.readString();
        this.validity = in.readInt();
        this.validity_type = in.readString();
        this.price = in.readDouble();
        this.purchase_type = in.readString();
        this.currency_sym = in.readString();
        this.currency = in.readString();
        this.msisdn = in.readString();
        this.purchase_id = in.readInt();
        this.purchase_dt_long = in.readLong();
        this.expiry_dt_long = in.readLong();
        this.purchased = in.readByte() != 0;
        this.purchase_help = in.readString();
        this.bundle_act_info = in.readString();
        this.bundle_feature_summary = in.readString();
        this.auto_act_cf = in.readByte() != 0;
        this.logo = in.readString();
        this.logo_url = in.readString();
        this.renew_cnt = in.readInt();
        this.renewals_allowed = in.readInt();
        this.purchaseTitle = in.readByte() != 0;
        this.choseTitle = in.readByte() != 0;
        this.activationType = in.readString();
        this.activationStatus = in.readInt();
        // Only a byte of exactly 1 rebuilds the list. The BundleFeature class loader lets readList
        // locate that class's CREATOR for each element.
        if (in.readByte() == 1) {
            this.feature_info = new ArrayList<BundleFeature>();
            in.readList(this.feature_info, BundleFeature.class.getClassLoader());
        } else {
            this.feature_info = null;
        }
        // These casts depend on writeToParcel having written these same types at this position.
        // With a null marker they assign null without error.
        this.credit_info = (InAppProductBean) in.readValue(InAppProductBean.class.getClassLoader());
        this.benefit_json = (BundleBenefits) in.readValue(BundleBenefits.class.getClassLoader());
    }

    /**
     * Android uses this to recreate packs from a parcel and to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<BundlePack> CREATOR = new Parcelable.Creator<BundlePack>() {
        @Override
        public BundlePack createFromParcel(Parcel source) {
            return new BundlePack(source);
        }

        @Override
        public BundlePack[] newArray(int size) {
            return new BundlePack[size];
        }
    };
}
