package com.welravo.instavoice.beans;

/**
 * Unlike most beans in this package, this one does not extend BaseBean. Its fields start null, and
 * the setters store values as given.
 */
public class LocationBean{

    private String locCountryCode;
    private String locationName;
    private String locationStreet;
    
    public String getLocCountryCode() {
        return locCountryCode;
    }
    
    /**
     * @return the locationName
     */
    public String getLocationName() {
        return locationName;
    }

    /**
     * @return the locationStreet
     */
    public String getLocationStreet() {
        return locationStreet;
    }

    /**
     * @param locCountryCode the locCountryCode to set
     */
    public void setLocCountryCode(String locCountryCode) {
        this.locCountryCode = locCountryCode;
    }

    /**
     * @param locationName the locationName to set
     */
    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * @param locationStreet the locationStreet to set
     */
    public void setLocationStreet(String locationStreet) {
        this.locationStreet = locationStreet;
    }

    
}
