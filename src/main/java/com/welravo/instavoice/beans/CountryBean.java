/*
 * Holds one country's code, name, SIM ISO, ISD code, phone-number length limits, status and SMS
 * delivery policy. It is filled from a database Cursor by column name, from a parsed string row
 * plus a creation date, or through setters. Neither constructor sets range, which changes only
 * through setRange. countryIsdCode is also a public field that can be written directly.
 */
package com.welravo.instavoice.beans;

import android.database.Cursor;

import java.util.Date;

public class CountryBean extends BaseBean {
	
	private String countryCode;
	public String countryIsdCode;
	private long countryCreationDate;
	private String countryName;
	private String countrySimIso;
	private long countryLastUpdated;
	private int countryId;
	private int countryMaxPhoneNumLength;
	private int countryMinPhoneNumLength;
	private int countryPhoneNumLength;
	private String countryStatus;
	private String smsDeliveryPolicy;
	private String range;
	
	
	public String getCountryCode() {
		return countryCode;
	}
	public long getCountryCreationDate() {
		return countryCreationDate;
	}
	
	public String getCountryISDCode() {
		return countryIsdCode;
	}
	public int getCountryId() {
		return countryId;
	}
	public long getCountryLastUpdated() {
		return countryLastUpdated;
	}
	public int getCountryMaxPhoneNumLength() {
		return countryMaxPhoneNumLength;
	}
	public int getCountryMinPhoneNumLength() {
		return countryMinPhoneNumLength;
	}
	public String getCountryName() {
		return countryName;
	}
	public int getCountryPhoneNumLength() {
		return countryPhoneNumLength;
	}
	public String getCountrySimISO() {
		return countrySimIso;
	}
	public String getCountryStatus() {
		return countryStatus;
	}
	/**
     * @return the range
     */
    public String getRange() {
        return range;
    }
	
	/**
	 * The smsDeliveryPolicy accessors use underscore naming, unlike the other accessors here.
	 */
	public String getSms_delivery_policy() {
		return smsDeliveryPolicy;
	}
	
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public void setCountryCreationDate(long countryCreationDate) {
		this.countryCreationDate = countryCreationDate;
	}
	
	public void setCountryISDCode(String countryIsdCode) {
		this.countryIsdCode = countryIsdCode;
	}
	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}
	public void setCountryLastUpdated(long countryLastUpdated) {
		this.countryLastUpdated = countryLastUpdated;
	}
	public void setCountryMaxPhoneNumLength(int countryMaxPhoneNumLength) {
		this.countryMaxPhoneNumLength = countryMaxPhoneNumLength;
	}
	public void setCountryMinPhoneNumLength(int countryMinPhoneNumLength) {
		this.countryMinPhoneNumLength = countryMinPhoneNumLength;
	}
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	public void setCountryPhoneNumLength(int countryPhoneNumLength) {
		this.countryPhoneNumLength = countryPhoneNumLength;
	}
	public void setCountrySimISO(String countrySimIso) {
		this.countrySimIso = countrySimIso;
	}
	public void setCountryStatus(String countryStatus) {
		this.countryStatus = countryStatus;
	}
	/**
     * @param range the range to set
     */
    public void setRange(String range) {
        this.range = range;
    }
	
	public void setSms_delivery_policy(String smsDeliveryPolicy) {
		this.smsDeliveryPolicy = smsDeliveryPolicy;
	}
	
	public CountryBean()
	{
		
	}
	
	/**
	 * Columns are looked up by name, so their order in the query does not matter, but every named
	 * column must be in the result. This constructor is the only one that fills countryId,
	 * countryLastUpdated, countryStatus and smsDeliveryPolicy.
	 */
	public CountryBean(Cursor cursor)
	{
		this.countryId = cursor.getInt(cursor.getColumnIndex("_id"));
		this.countryCode = cursor.getString(cursor.getColumnIndex("country_code"));
		this.countryIsdCode = cursor.getString(cursor.getColumnIndex("isd_code"));
		this.countryCreationDate = cursor.getLong(cursor.getColumnIndex("creation_date"));
		this.countryName = cursor.getString(cursor.getColumnIndex("country_name"));
		this.countrySimIso = cursor.getString(cursor.getColumnIndex("sim_country_iso"));
		this.countryLastUpdated = cursor.getLong(cursor.getColumnIndex("last_updated"));
		this.countryMaxPhoneNumLength = cursor.getInt(cursor.getColumnIndex("max_phone_num_len"));
		// countryPhoneNumLength is read from the max_phone_num_len column, so after this
		// constructor it always equals countryMaxPhoneNumLength.
		this.countryPhoneNumLength = cursor.getInt(cursor.getColumnIndex("max_phone_num_len"));
		this.countryMinPhoneNumLength = cursor.getInt(cursor.getColumnIndex("min_phone_num_len"));
		this.countryStatus = cursor.getString(cursor.getColumnIndex("status"));
		this.smsDeliveryPolicy = cursor.getString(cursor.getColumnIndex("sms_delivery_policy"));
	}
	
	/**
	 * row needs at least six entries in this order: name, code, SIM ISO, ISD code, minimum length,
	 * maximum length. Entries 4 and 5 go through Integer.parseInt, so a non-numeric value such as
	 * "" throws NumberFormatException out of the constructor. countryId, countryLastUpdated,
	 * countryStatus and smsDeliveryPolicy keep 0 or null.
	 */
	public CountryBean(String[] row, Date date)
	{
		this.countryName = row[0];
		this.countryCode = row[1];
		this.countrySimIso = row[2];
		this.countryIsdCode = row[3];
		this.countryMinPhoneNumLength = Integer.parseInt(row[4]);
		this.countryMaxPhoneNumLength = Integer.parseInt(row[5]);
		// row[5] sets both the maximum length and countryPhoneNumLength; for example, "10" sets
		// both to 10.
		this.countryPhoneNumLength = Integer.parseInt(row[5]);
		// date must not be null; its epoch milliseconds become countryCreationDate.
		this.countryCreationDate = date.getTime();
	}

	
}
