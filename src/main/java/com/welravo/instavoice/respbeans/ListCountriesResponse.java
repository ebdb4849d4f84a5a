package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

/**
 * A bean class representation of the response of the server to the request to
 * list the countries
 * 
 * 
 */
public class ListCountriesResponse extends ResponseBean {

    /**
     * Starts as an empty list, so getCountry_list is non-null unless setCountry_list is given
     * null.
     */
    private ArrayList<CountryListRes> country_list = new ArrayList<CountryListRes>();

    public ArrayList<CountryListRes> getCountry_list() {
        return country_list;
    }

    public void setCountry_list(ArrayList<CountryListRes> country_list) {
        this.country_list = country_list;
    }

}
