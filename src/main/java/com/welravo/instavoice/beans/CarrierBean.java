package com.welravo.instavoice.beans;

/**
 * Carrier record with camelCase accessors, except ussdString. That field is exposed as property
 * ussd_string through getUssd_string/setUssd_string.
 */
public class CarrierBean extends BaseBean {

    private String carrierCountryCode;
    private String carrierId;
    private String carrierNetworkId;
    private String carrierNetworkName;
    /**
     * Being a primitive int, this reads 0 when never set, whereas the String fields read null.
     */
    private int carrierVSMSNodeId;
    private String ussdString;

    public CarrierBean() {
    }

    /**
     * @return the carrierCountryCode
     */
    public String getCarrierCountryCode() {
        return carrierCountryCode;
    }

    /**
     * @return the carrierId
     */
    public String getCarrierId() {
        return carrierId;
    }

    /**
     * @return the carrierNetworkId
     */
    public String getCarrierNetworkId() {
        return carrierNetworkId;
    }

    /**
     * @return the carrierNetworkName
     */
    public String getCarrierNetworkName() {
        return carrierNetworkName;
    }

    /**
     * @return the carrierVSMSNodeId
     */
    public int getCarrierVSMSNodeId() {
        return carrierVSMSNodeId;
    }

    /**
     * @return the ussdString
     */
    public String getUssd_string() {
        return ussdString;
    }

    /**
     * @param carrierCountryCode the carrierCountryCode to set
     */
    public void setCarrierCountryCode(String carrierCountryCode) {
        this.carrierCountryCode = carrierCountryCode;
    }

    /**
     * @param carrierId the carrierId to set
     */
    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    /**
     * @param carrierNetworkId the carrierNetworkId to set
     */
    public void setCarrierNetworkId(String carrierNetworkId) {
        this.carrierNetworkId = carrierNetworkId;
    }

    /**
     * @param carrierNetworkName the carrierNetworkName to set
     */
    public void setCarrierNetworkName(String carrierNetworkName) {
        this.carrierNetworkName = carrierNetworkName;
    }

    /**
     * @param carrierVSMSNodeId the carrierVSMSNodeId to set
     */
    public void setCarrierVSMSNodeId(int carrierVSMSNodeId) {
        this.carrierVSMSNodeId = carrierVSMSNodeId;
    }

    /**
     * @param ussdString the ussdString to set
     */
    public void setUssd_string(String ussdString) {
        this.ussdString = ussdString;
    }
}
