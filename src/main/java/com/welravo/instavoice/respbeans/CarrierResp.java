package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.CarrierInfoBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * This data bean class is for Carrier Response from server. It also contains {@link com.welravo.instavoice.beans.CarrierInfoBean CarrierInfoBean}
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarrierResp {
	/** The carrier_info. */
	private CarrierInfoBean carrierInfo;
	
	/** The carrier_name. */
	private String carrierName;
	
	/** The country_code. */
	private String countryCode;
	
	/** The display_order. */
	private int displayOrder;
	
	/** The mccmnc_list. */
	private String mccmncList;
	
	/** The network_id. */
	private String networkId;
	
	/** The network_name. */
	private String networkName;
	
	/** The test_val. */
	private int testVal;
	/** The vsms_node_id. */
	private int vsmsNodeId;
	
	/** The ussd string. */
	private String ussdString;
	
	/** The selected flag. */
	private boolean selected = false;

	/**
	  * Gets the carrier_info.
	  * @return the carrier_info
	*/
	public CarrierInfoBean getCarrier_info() {
		// Unlike most beans in this package, this class does not extend ResponseBean.
		return carrierInfo;
	}

	/**
	  * Gets the carrier_name.
	  * @return the carrier_name
	*/
	public String getCarrier_name() {
		return carrierName;
	}

	/**
	  * Gets the country_code.
	  * @return the country_code
	*/
	public String getCountry_code() {
		return countryCode;
	}

	/**
	  * Gets the display_order.
	  * @return the display_order
	*/
	public int getDisplay_order() {
		// Primitive int, so carriers whose order was never set all read 0.
		return displayOrder;
	}

	/**
	  * Gets the mccmnc_list.
	  * @return the mccmnc_list
	*/
	public String getMccmnc_list() {
		// Held as one String and never split here. It is null until setMccmnc_list is called.
		return mccmncList;
	}

	/**
	  * Gets the network_id.
	  * @return the network_id
	*/
	public String getNetwork_id() {
		return networkId;
	}

	/**
	  * Gets the network_name.
	  * @return the network_name
	*/
	public String getNetwork_name() {
		return networkName;
	}

	/**
	  * Gets the test_val.
	  * @return the test_val
	*/
	public int getTest_val() {
		// Primitive int, so an unset value reads 0 and cannot be told apart from an explicit 0.
		return testVal;
	}
	
	/**
	  * Gets the ussd_string.
	  * @return the ussd_string
	*/
	public String getUssd_string() {
		return ussdString;
	}

	/**
	  * Gets the vsms_node_id.
	  * @return the vsms_node_id
	*/
	public int getVsms_node_id() {
		return vsmsNodeId;
	}

	/**
	 * isSelected yields the property name selected, while the other accessors here yield
	 * snake_case names such as carrier_name. It is false until setSelected(true) is called.
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	   * Sets the carrier_info.
	   * @param carrier_info the carrier_info to set
	*/
	public void setCarrier_info(CarrierInfoBean carrier_info) {
		this.carrierInfo = carrier_info;
	}

	/**
	   * Sets the carrier_name.
	   * @param carrier_name the carrier_name to set
	*/
	public void setCarrier_name(String carrier_name) {
		this.carrierName = carrier_name;
	}

	/**
	   * Sets the country_code.
	   * @param country_code the country_code to set
	*/
	public void setCountry_code(String country_code) {
		this.countryCode = country_code;
	}

	/**
	   * Sets the display_order.
	   * @param display_order the display_order to set
	*/
	public void setDisplay_order(int display_order) {
		this.displayOrder = display_order;
	}

	/**
	   * Sets the mccmnc_list.
	   * @param mccmnc_list the mccmnc_list to set
	*/
	public void setMccmnc_list(String mccmnc_list) {
		this.mccmncList = mccmnc_list;
	}

	/**
	   * Sets the network_id.
	   * @param network_id the network_id to set
	*/
	public void setNetwork_id(String network_id) {
		this.networkId = network_id;
	}

	/**
	   * Sets the network_name.
	   * @param network_name the network_name to set
	*/
	public void setNetwork_name(String network_name) {
		this.networkName = network_name;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	   * Sets the test_val.
	   * @param test_val the test_val to set
	*/
	public void setTest_val(int test_val) {
		this.testVal = test_val;
	}
	
	/**
	   * Sets the ussd_string.
	   * @param ussdString the ussd_string to set
	*/
	public void setUssd_string(String ussdString) {
		// The parameter is camelCase, but the property name still comes from the method:
		// ussd_string.
		this.ussdString = ussdString;
	}

	
	/**
	   * Sets the vsms_node_id.
	   * @param vsms_node_id the vsms_node_id to set
	*/
	public void setVsms_node_id(int vsms_node_id) {
		this.vsmsNodeId = vsms_node_id;
	}
}
