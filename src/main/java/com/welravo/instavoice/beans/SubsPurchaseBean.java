/*
 * Holds one subscription product together with its purchase state: product identity and text,
 * price with currency, credits, country, subscription and pool ids, validity bounds and a virtual
 * number. Each getter and setter reads or writes one field with no checks, so strings stay null
 * and numbers stay zero until something sets them. Two Google Play Billing objects are carried
 * alongside the plain fields, and both are annotated for Jackson to skip.
 */
package com.welravo.instavoice.beans;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.codehaus.jackson.annotate.JsonIgnore;

public class SubsPurchaseBean extends BaseBean{

    /**
     * Accessor names keep the underscore form (getProduct_id, getPrice_currency), matching the
     * field names they wrap.
     */
    private int product_id;

    private String product_name;

    private String product_desc;

    private double price;

    private String price_currency;

    private int credits;

    private String country_code;

    private int sub_id;

    /**
     * The start bound is a String while valid_to is a long, so comparing the two bounds needs a
     * conversion first.
     */
    private String valid_from;

    private long   valid_to;

    private int pool_id;

    private String virtual_num;

    @JsonIgnore
    private SkuDetails skuDetails;
    @JsonIgnore
    private Purchase purchase;

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name){
        this.product_name = product_name;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public void setProduct_desc(String product_desc){
        this.product_desc = product_desc;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPrice_currency() {
        return price_currency;
    }

    public void setPrice_currency(String price_currency) {
        this.price_currency = price_currency;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public int getSub_id() {
        return sub_id;
    }

    public void setSub_id(int sub_id) {
        this.sub_id = sub_id;
    }

    public String getValid_from() {
        return valid_from;
    }

    public void setValid_from(String valid_from) {
        this.valid_from = valid_from;
    }

    public long getValid_to() {
        return valid_to;
    }

    public void setValid_to(long valid_to) {
        this.valid_to = valid_to;
    }

    public int getPool_id() {
        return pool_id;
    }

    public void setPool_id(int pool_id) {
        this.pool_id = pool_id;
    }

    public String getVirtual_num() {
        return virtual_num;
    }

    public void setVirtual_num(String virtual_num) {
        this.virtual_num = virtual_num;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    /**
     * The accessors are spelled getPuchase and setPuchase, and callers must use them as spelled to
     * reach the purchase field.
     */
    public Purchase getPuchase() {
        return purchase;
    }

    public void setPuchase(Purchase puchase) {
        this.purchase = puchase;
    }
}
