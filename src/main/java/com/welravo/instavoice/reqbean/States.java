/*
 * Holds a country ISO string and a locale string for a states request, both null until set and
 * returned unchanged by their getters.
 */
package com.welravo.instavoice.reqbean;

public class States extends RequestBean{

    private String country_iso = null;
    private String locale = null;

    public String getCountry_iso() {
        return country_iso;
    }

    public String getLocale() {
        return locale;
    }

    public void setCountry_iso(String country_iso) {
        this.country_iso = country_iso;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
