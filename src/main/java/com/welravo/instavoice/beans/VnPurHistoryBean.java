/*
 * Holds one purchase-history record as plain data: product text, the phone number and category it
 * belongs to, numeric ids, an active flag, a status string and four timestamps. Each timestamp is
 * its own nested class with the same six int fields, so a purchase date, trial end, subscription
 * end and grace end cannot be put in each other's slots even though they carry identical data.
 * Country code, price and currency are fields inherited from PurchaseHistoryBean, and the
 * overrides here only read and write them. No method validates, converts or computes, and every
 * field is public, so callers may also skip the accessors.
 */
package com.welravo.instavoice.beans;

public class VnPurHistoryBean extends PurchaseHistoryBean {

    /**
     * Public fields and the matching accessors reach the same storage, so a write through either
     * path is seen by both. Nothing here checks that strings are non-null.
     */
    public String product_id;
    public String product_title;
    public String product_desc;
    public String purchase_source;
    public String phoneNum;
    public String phoneCategory;
    /**
     * The int ids default to 0 until set, so within this class a 0 cannot be told apart from an id
     * that was never filled in.
     */
    public int purchaseId;
    public int poolId;
    public int subId;
    /**
     * Defaults to false; its reader is isSub_active, not a get-prefixed method.
     */
    public boolean sub_active;
    /**
     * The four timestamp references start as null. Each getter below returns the stored object
     * itself, so a caller that changes its fields changes this record.
     */
    public PurchaseDt purchaseDt;
    public TrialExpiry trialExpiry;
    public SubExpiry subExpiry;
    public GraceExpiry graceExpiry;
    /**
     * Free text with no checks; this class gives no meaning to any particular value.
     */
    public String status;


    /**
     * Keeps the parts of the trial end time as separate ints. No part is range-checked and no time
     * zone is stored, so whether month starts at 0 or 1 is not fixed by this class.
     */
    public static class TrialExpiry {
        public int year;

        public int hourOfDay;

        public int second;

        public int month;

        public int dayOfMonth;

        public int minute;

        public int getDayOfMonth() {
            return dayOfMonth;
        }

        public int getHourOfDay() {
            return hourOfDay;
        }

        public int getMinute() {
            return minute;
        }

        public int getMonth() {
            return month;
        }

        public int getSecond() {
            return second;
        }

        public int getYear() {
            return year;
        }

        public void setDayOfMonth(int dayOfMonth) {
            this.dayOfMonth = dayOfMonth;
        }

        public void setHourOfDay(int hourOfDay) {
            this.hourOfDay = hourOfDay;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public void setSecond(int second) {
            this.second = second;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }

    /**
     * Same six-field layout as TrialExpiry, kept as a distinct type for the subscription end, so a
     * TrialExpiry instance cannot be passed where a SubExpiry is expected.
     */
    public static class SubExpiry {
        public int year;

        public int hourOfDay;

        public int second;

        public int month;

        public int dayOfMonth;

        public int minute;

        public int getDayOfMonth() {
            return dayOfMonth;
        }

        public int getHourOfDay() {
            return hourOfDay;
        }

        public int getMinute() {
            return minute;
        }

        public int getMonth() {
            return month;
        }

        public int getSecond() {
            return second;
        }

        public int getYear() {
            return year;
        }

        public void setDayOfMonth(int dayOfMonth) {
            this.dayOfMonth = dayOfMonth;
        }

        public void setHourOfDay(int hourOfDay) {
            this.hourOfDay = hourOfDay;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public void setSecond(int second) {
            this.second = second;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }

    /**
     * Same layout again for the grace end. Setting it has no effect on subExpiry or sub_active;
     * each field is updated only on its own.
     */
    public static class GraceExpiry {
        public int year;

        public int hourOfDay;

        public int second;

        public int month;

        public int dayOfMonth;

        public int minute;

        public int getDayOfMonth() {
            return dayOfMonth;
        }

        public int getHourOfDay() {
            return hourOfDay;
        }

        public int getMinute() {
            return minute;
        }

        public int getMonth() {
            return month;
        }

        public int getSecond() {
            return second;
        }

        public int getYear() {
            return year;
        }

        public void setDayOfMonth(int dayOfMonth) {
            this.dayOfMonth = dayOfMonth;
        }

        public void setHourOfDay(int hourOfDay) {
            this.hourOfDay = hourOfDay;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public void setSecond(int second) {
            this.second = second;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }

    /**
     * Same layout for the moment of purchase. The four time types share no supertype here, so
     * comparing two of them means reading the six fields from each or building a calendar value
     * from both.
     */
    public static class PurchaseDt {
        public int year;

        public int hourOfDay;

        public int second;

        public int month;

        public int dayOfMonth;

        public int minute;

        public int getDayOfMonth() {
            return dayOfMonth;
        }

        public int getHourOfDay() {
            return hourOfDay;
        }

        public int getMinute() {
            return minute;
        }

        public int getMonth() {
            return month;
        }

        public int getSecond() {
            return second;
        }

        public int getYear() {
            return year;
        }

        public void setDayOfMonth(int dayOfMonth) {
            this.dayOfMonth = dayOfMonth;
        }

        public void setHourOfDay(int hourOfDay) {
            this.hourOfDay = hourOfDay;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public void setSecond(int second) {
            this.second = second;
        }

        public void setYear(int year) {
            this.year = year;
        }
    }

    /**
     * Returns countryCode declared in the superclass; the override adds no behaviour beyond that.
     */
    @Override
    public String getCountryCode() {
        return countryCode;
    }

    public GraceExpiry getGraceExpiry() {
        return graceExpiry;
    }

    public String getPhoneCategory() {
        return phoneCategory;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public int getPoolId() {
        return poolId;
    }

    /**
     * Price is a double, so amounts carry binary floating-point rounding; for example, 0.1 + 0.2
     * gives 0.30000000000000004.
     */
    @Override
    public double getPrice() {
        return price;
    }

    @Override
    public String getPriceCurrency() {
        return priceCurrency;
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

    public PurchaseDt getPurchaseDt() {
        return purchaseDt;
    }

    public int getPurchaseId() {
        return purchaseId;
    }

    public String getPurchase_source() {
        return purchase_source;
    }

    public String getStatus() {
        return status;
    }

    public SubExpiry getSubExpiry() {
        return subExpiry;
    }

    public int getSubId() {
        return subId;
    }

    public TrialExpiry getTrialExpiry() {
        return trialExpiry;
    }

    public boolean isSub_active() {
        return sub_active;
    }

    /**
     * Like the other overrides, this writes the inherited field directly, with no check or
     * normalising of the code.
     */
    @Override
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setGraceExpiry(GraceExpiry graceExpiry) {
        this.graceExpiry = graceExpiry;
    }

    public void setPhoneCategory(String phoneCategory) {
        this.phoneCategory = phoneCategory;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setPoolId(int poolId) {
        this.poolId = poolId;
    }

    @Override
    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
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

    /**
     * Stores the reference as given, null included, so later changes to the passed object show
     * through this record.
     */
    public void setPurchaseDt(PurchaseDt purchaseDt) {
        this.purchaseDt = purchaseDt;
    }

    public void setPurchaseId(int purchaseId) {
        this.purchaseId = purchaseId;
    }

    public void setPurchase_source(String purchase_source) {
        this.purchase_source = purchase_source;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubExpiry(SubExpiry subExpiry) {
        this.subExpiry = subExpiry;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public void setSub_active(boolean sub_active) {
        this.sub_active = sub_active;
    }

    public void setTrialExpiry(TrialExpiry trialExpiry) {
        this.trialExpiry = trialExpiry;
    }
}
