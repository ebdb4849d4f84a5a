/*
 * Holds one state entry with its name, id and country code, all strings that start empty rather
 * than null; the accessors only store and return them, with no validation.
 */
package com.welravo.instavoice.beans;

public class StatesBean extends BaseBean {
	private String stateName = "";
	private String stateId = "";
	private String countryCode = "";

	public String getCountryCode() {
		return countryCode;
	}

	public String getStateId() {
		return stateId;
	}

	public String getStateName() {
		return stateName;
	}
	
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	
	public void setStateId(String stateId) {
		this.stateId = stateId;
	}
	
	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
	
}
