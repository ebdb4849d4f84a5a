/*
 * Ties a SIM MCC value to a country's two- and three-character ISO codes, name and ISD code. It is
 * built from a Cursor by upper-case column names or from a String[] row, and every value can be
 * changed afterwards through setters.
 */
package com.welravo.instavoice.beans;

import android.database.Cursor;

public class CountryMcc {

    /**
     * The fields are package-private, so classes in this package can read and write them without
     * the accessors.
     */
    int simMcc;
    String isoTwoDigit;
    String isoThreeDigit;
    String countryName;
    int countryIsdCode;

    public CountryMcc(Cursor cursor) {
        this.simMcc = cursor.getInt(cursor
                .getColumnIndex("MCC_CODE"));
        this.isoTwoDigit = cursor.getString(cursor
                .getColumnIndex("ISO_TWO"));
        this.countryIsdCode = cursor.getInt(cursor
                .getColumnIndex("ISD_CODE"));
        this.countryName = cursor.getString(cursor
                .getColumnIndex("COUNTRY_NAME"));
        this.isoThreeDigit = cursor.getString(cursor
                .getColumnIndex("ISO_THREE"));

    }

    /**
     * Expected row order is MCC, two-character ISO, ISD code, name, three-character ISO. A row
     * with fewer than five entries throws ArrayIndexOutOfBoundsException from row[1], row[3] or
     * row[4], and that exception is not caught.
     */
    public CountryMcc(String[] row) {
        try{
            // A non-numeric MCC is caught and its stack trace printed, and simMcc stays at 0.
            this.simMcc = Integer.parseInt(row[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.isoTwoDigit =  row[1];
        try{
            // A non-numeric ISD code such as "" is caught without any output and leaves
            // countryIsdCode at 0.
            this.countryIsdCode = Integer.parseInt(row[2]);
        }catch (Exception e) {
        }
        this.countryName = row[3];
        this.isoThreeDigit = row[4];
        
    }

    /**
     * @return the countryIsdCode
     */
    public int getCountryIsdCode() {
        return countryIsdCode;
    }

    /**
     * @return the countryName
     */
    public String getCountryName() {
        return countryName;
    }

    /**
     * @return the isoThreeDigit
     */
    public String getIsoThreeDigit() {
        return isoThreeDigit;
    }

    /**
     * @return the isoTwoDigit
     */
    public String getIsoTwoDigit() {
        return isoTwoDigit;
    }

    /**
     * @return the simMcc
     */
    public int getSimMcc() {
        return simMcc;
    }

    /**
     * @param countryIsdCode the countryIsdCode to set
     */
    public void setCountryIsdCode(int countryIsdCode) {
        this.countryIsdCode = countryIsdCode;
    }

    /**
     * @param countryName the countryName to set
     */
    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    /**
     * @param isoThreeDigit the isoThreeDigit to set
     */
    public void setIsoThreeDigit(String isoThreeDigit) {
        this.isoThreeDigit = isoThreeDigit;
    }

    /**
     * @param isoTwoDigit the isoTwoDigit to set
     */
    public void setIsoTwoDigit(String isoTwoDigit) {
        this.isoTwoDigit = isoTwoDigit;
    }

    /**
     * @param simMcc the simMcc to set
     */
    public void setSimMcc(int simMcc) {
        this.simMcc = simMcc;
    }

}
