/*
 * Holds one contact number with its carrier, a primary flag, and the vmEnabled and voipEnabled
 * flags, both false until set. The fields are public and the getters and setters only read and
 * write them, so either route changes the same state.
 */
package com.welravo.instavoice.beans;

public class ReachMeUserContactBean extends BaseBean {
	public String contactNumber;
	public boolean is_primary;
	public String carrier;
	public boolean vmEnabled = false;
	public boolean voipEnabled = false;
	
	public String getCarrier() {
		return carrier;
	}
	public String getContactNumber() {
		return contactNumber;
	}
	public boolean isIs_primary() {
		return is_primary;
	}
	public boolean isVmEnabled() {
		return vmEnabled;
	}
	
	public boolean isVoipEnabled() {
		return voipEnabled;
	}
	
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}
	public void setContactNumber(String contactNumber) {
		this.contactNumber = contactNumber;
	}
	public void setIs_primary(boolean is_primary) {
		this.is_primary = is_primary;
	}
	public void setVmEnabled(boolean vmEnabled) {
		this.vmEnabled = vmEnabled;
	}
	
	public void setVoipEnabled(boolean voipEnabled) {
		this.voipEnabled = voipEnabled;
	}

}
