package com.welravo.instavoice.beans;

/**
 * Credits Purchase History data bean
 * 
 */
public class CreditsPurHistoryBean extends PurchaseHistoryBean {

    /**
     * Numeric fields are primitives. A value that was never set reads as 0, not null, so a missing
     * credits or pre_credits count looks the same as a real zero.
     */
    private int      credits;
    private long     iv_user_id;
    /**
     * pre_credits is stored next to credits, but this bean derives nothing from either. Any
     * difference between the two must be computed by the caller.
     */
    private int      pre_credits;
    private String   price_currency;
    /**
     * purchase_dt is kept as a raw long. No unit or time zone is applied to it here.
     */
    private long purchase_dt;
    private int product_id;
    private String   product_name;
    /**
     * purchase_id is an int while iv_user_id is a long, so this bean cannot hold a purchase id
     * outside the int range.
     */
    private int      purchase_id;
    private String   purchase_source;
    private String   status;
    private String   type;

    /**
     * @return the credits
     */
    public int getCredits() {
        return credits;
    }

    /**
     * @return the iv_user_id
     */
    public long getIv_user_id() {
        return iv_user_id;
    }

    /**
     * @return the pre_credits
     */
    public int getPre_credits() {
        return pre_credits;
    }

    /**
     * @return the price_currency
     */
    public String getPrice_currency() {
        return price_currency;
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
     * @return the purchase_dt
     */
    public long getPurchase_dt() {
        return purchase_dt;
    }

    /**
     * @return the purchase_id
     */
    public int getPurchase_id() {
        return purchase_id;
    }

    /**
     * @return the purchase_source
     */
    public String getPurchase_source() {
        return purchase_source;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param credits the credits to set
     */
    public void setCredits(int credits) {
        // All setters store values as given, with no range or null checks.
        this.credits = credits;
    }

    /**
     * @param iv_user_id the iv_user_id to set
     */
    public void setIv_user_id(long iv_user_id) {
        this.iv_user_id = iv_user_id;
    }

    /**
     * @param pre_credits the pre_credits to set
     */
    public void setPre_credits(int pre_credits) {
        this.pre_credits = pre_credits;
    }

    /**
     * @param price_currency the price_currency to set
     */
    public void setPrice_currency(String price_currency) {
        this.price_currency = price_currency;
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
     * @param purchase_dt the purchase_dt to set
     */
    public void setPurchase_dt(long purchase_dt) {
        this.purchase_dt = purchase_dt;
    }

    /**
     * @param purchase_id the purchase_id to set
     */
    public void setPurchase_id(int purchase_id) {
        this.purchase_id = purchase_id;
    }

    /**
     * @param purchase_source the purchase_source to set
     */
    public void setPurchase_source(String purchase_source) {
        this.purchase_source = purchase_source;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }
}
