/*
 * Holds one purchase record: country code and its name, price, currency and quantity. The fields
 * are public and also have getters and setters that only store and return them; quantity has no
 * accessor and is read or written directly.
 */
package com.welravo.instavoice.beans;

public class PurchaseHistoryBean {
    public String countryCode;
    public String countyCodeName;
    public double price;
    public String priceCurrency;
    public int quantity;

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountyCodeName() {
        return countyCodeName;
    }

    public double getPrice() {
        return price;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountyCodeName(String countyCodeName) {
        this.countyCodeName = countyCodeName;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }
}
