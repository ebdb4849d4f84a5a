package com.welravo.instavoice.settings.carrier;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Where the device's public IP address is, as the IP location lookup answers it: the address
 * ("query"), the country and its code, the region and the city.
 */
public class CountryInfo {

    @JsonProperty("query")
    private String ipAddress;

    @JsonProperty("country")
    private String countryName;

    @JsonProperty("countryCode")
    private String apiCountryCode;

    @JsonProperty("regionName")
    private String region;

    @JsonProperty("city")
    private String city;

    public String getApiCountryCode() {
        return apiCountryCode;
    }

    public String getCity() {
        return city;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getRegion() {
        return region;
    }
}
