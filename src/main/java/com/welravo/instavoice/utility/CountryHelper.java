package com.welravo.instavoice.utility;

import android.text.TextUtils;

import com.welravo.instavoice.beans.CountryBean;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Looks up a country by its ISO code (or the ISO code by the country code) in the country table,
 * through CountryRepository.
 */
public class CountryHelper {

	private static CountryHelper instance;

	public static synchronized CountryHelper getInstance() {
		if (instance == null) {
			instance = new CountryHelper();
		}
		return instance;
	}

	private CountryBean findByIso(String iso) {
		if (TextUtils.isEmpty(iso)) {
			return null;
		}
		ArrayList<CountryBean> countries = CountryRepository.getCountriesByIso(iso.toUpperCase(Locale.ROOT));
		return countries != null && countries.size() > 0 ? countries.get(0) : null;
	}

	/**
	 * The country code for the ISO code; "" when unknown.
	 */
	public String getCountryCode(String iso) {
		CountryBean country = findByIso(iso);
		return country != null ? country.getCountryCode() : "";
	}

	public String getCountryCodeForIso(String iso) {
		return getCountryCode(iso);
	}

	/**
	 * The country name for the ISO code; "" when unknown.
	 */
	public String getCountryName(String iso) {
		CountryBean country = findByIso(iso);
		return country != null ? country.getCountryName() : "";
	}

	/**
	 * The length of a national phone number in the country; 10 when unknown.
	 */
	public int getNumberLength(String iso) {
		CountryBean country = findByIso(iso);
		return country != null && country.getCountryPhoneNumLength() > 0 ? country.getCountryPhoneNumLength() : 10;
	}

	/**
	 * The ISO code of the country with this country code; null when unknown.
	 */
	public String getIsoForCode(String countryCode) {
		if (TextUtils.isEmpty(countryCode)) {
			return null;
		}
		return CountryRepository.getInstance().getIsoForCountryCode(countryCode);
	}
}
