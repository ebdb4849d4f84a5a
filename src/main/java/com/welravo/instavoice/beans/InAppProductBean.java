/*
 * Holds one in-app product offer (id, name, description, country code, credits, price, currency,
 * validity) plus billing library objects, a bundle id and a phone number. It can be passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must write and read
 * the same fields in the same order and types; otherwise every later field is read from the wrong
 * position. CREATOR is what Android uses to rebuild instances from a parcel.
 */
package com.welravo.instavoice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * All InApp product related data bean
 *
 */
public class InAppProductBean extends BaseBean implements Parcelable{
    
	private int product_id;
    private String product_name;
	private String product_desc;
	private String country_code;
	private int credits;
	private float   price;
	private String  price_currency;
	private String  valid_from;
	private long  valid_to;
	/**
	 * Excluded from Jackson JSON mapping, like the three fields below, yet still carried through
	 * the parcel.
	 */
	@JsonIgnore
	private SkuDetails skuDetails;
	@JsonIgnore
	private Purchase purchase;
	/**
	 * Null means no bundle. It is parcelled behind a presence byte so that the null survives the
	 * round trip.
	 */
	@JsonIgnore
	private Integer bundle_id = null;
	@JsonIgnore
	private String phone_num;
	
	/**
	 * Leaves every field at its default so the bean can be filled through setters.
	 */
	public InAppProductBean(){
		
	}

	/**
	 * @return the product_id
	 */
	public int getProduct_id() {
		return product_id;
	}

	/**
	 * @return the product_name
	 */
	public String getProduct_name() {
		return product_name;
	}

	/**
	 * @return the product_desc
	 */
	public String getProduct_desc() {
		return product_desc;
	}

	/**
	 * @return the country_code
	 */
	public String getCountry_code() {
		return country_code;
	}

	/**
	 * @return the credits
	 */
	public int getCredits() {
		return credits;
	}

	/**
	 * @return the price
	 */
	public float getPrice() {
		return price;
	}

	/**
	 * @return the price_currency
	 */
	public String getPrice_currency() {
		return price_currency;
	}

	/**
	 * @return the valid_from
	 */
	public String getValid_from() {
		return valid_from;
	}

	/**
	 * @return the valid_to
	 */
	public long getValid_to() {
		return valid_to;
	}

	/**
	 * @param product_id the product_id to set
	 */
	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}

	/**
	 * @param product_name the product_name to set
	 */
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	/**
	 * @param product_desc the product_desc to set
	 */
	public void setProduct_desc(String product_desc) {
		this.product_desc = product_desc;
	}

	/**
	 * @param country_code the country_code to set
	 */
	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	/**
	 * @param credits the credits to set
	 */
	public void setCredits(int credits) {
		this.credits = credits;
	}

	/**
	 * @param price the price to set
	 */
	public void setPrice(float price) {
		this.price = price;
	}

	/**
	 * @param price_currency the price_currency to set
	 */
	public void setPrice_currency(String price_currency) {
		this.price_currency = price_currency;
	}

	/**
	 * @param valid_from the valid_from to set
	 */
	public void setValid_from(String valid_from) {
		this.valid_from = valid_from;
	}

	/**
	 * @param valid_to the valid_to to set
	 */
	public void setValid_to(long valid_to) {
		this.valid_to = valid_to;
	}

	public SkuDetails getSkuDetails() {
		return skuDetails;
	}

	public void setSkuDetails(SkuDetails sku) {
		this.skuDetails=sku;
	}

	public void setPuchase(Purchase mPurchase) {
		this.purchase=mPurchase;
	}

	public Purchase getPuchase() {
		return this.purchase;
	}

	public Integer getBundle_id() {
		return this.bundle_id;
	}

	/**
	 * @param bundle_id the bundle_id to set
	 */
	public void setBundle_id(Integer bundle_id) {
		this.bundle_id = bundle_id;
	}

	public String getPhone_num() {
		return phone_num;
	}

	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}


	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.product_id);
		dest.writeString(this.product_name);
		dest.writeString(this.product_desc);
		dest.writeString(this.country_code);
		dest.writeInt(this.credits);
		dest.writeFloat(this.price);
		dest.writeString(this.price_currency);
		dest.writeString(this.valid_from);
		dest.writeLong(this.valid_to);
		// Writes 0 for a null bundle_id, otherwise 1 followed by the int. The constructor reads
		// the byte first and reads the int only after a 1.
		if (this.bundle_id == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(this.bundle_id);
		}
		// writeValue tags each value with its type so readValue can rebuild it; a null is written
		// as a null marker and read back as null.
		dest.writeValue(this.skuDetails);
		dest.writeValue(this.purchase);
		dest.writeString(this.phone_num);
	}

	/**
	 * Restores the fields in the order writeToParcel wrote them; it is reached through CREATOR.
	 */
	protected InAppProductBean(Parcel in) {
		this.product_id = in.readInt();
		this.product_name = in.readString();
		this.product_desc = in.readString();
		this.country_code = in.readString();
		this.credits = in.readInt();
		this.price = in.readFloat();
		this.price_currency = in.readString();
		this.valid_from = in.readString();
		this.valid_to = in.readLong();
		if (in.readByte() == 0) {
			this.bundle_id = null;
		} else {
			this.bundle_id = in.readInt();
		}
		// Each object is read with its own class's loader so the billing library types can be
		// resolved.
		this.skuDetails = (SkuDetails) in.readValue(SkuDetails.class.getClassLoader());
		this.purchase = (Purchase) in.readValue(Purchase.class.getClassLoader());
		this.phone_num = in.readString();
	}

	public static final Creator<InAppProductBean> CREATOR = new Creator<InAppProductBean>() {
		@Override
		public InAppProductBean createFromParcel(Parcel source) {
			return new InAppProductBean(source);
		}

		@Override
		public InAppProductBean[] newArray(int size) {
			// Allocates an array of nulls of the given size for Parcel array reads.
			return new InAppProductBean[size];
		}
	};
}
