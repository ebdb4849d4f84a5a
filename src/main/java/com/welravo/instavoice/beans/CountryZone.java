/*
 * Pairs a country code with a time-zone string, read either from a Cursor by column name or from
 * the first two entries of a String[] row.
 */
package com.welravo.instavoice.beans;

import android.database.Cursor;

public class CountryZone {

    private String countryCode;
    private String timeZone;

    /**
     * Both upper-case column names must be present in the cursor's result.
     */
    public CountryZone (Cursor cursor) {
        this.countryCode = cursor.getString(cursor.getColumnIndex("COUNTRY_CODE"));
        this.timeZone = cursor.getString(cursor.getColumnIndex("TIME_ZONE"));
    }

    /**
     * row needs at least two entries; any entries after the second are ignored.
     */
    public CountryZone (String[] row) {
        this.countryCode = row[0];
        this.timeZone = row[1];
    }

    /**
     * @return the countryCode
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * @return the timeZone
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * @param countryCode the countryCode to set
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * @param timeZone the timeZone to set
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

}
