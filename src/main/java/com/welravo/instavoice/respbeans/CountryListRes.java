package com.welravo.instavoice.respbeans;

/**
 * One entry of country_list in the list-countries answer. No caller reads its fields.
 */
public class CountryListRes {
}
