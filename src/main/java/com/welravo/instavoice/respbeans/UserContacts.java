/*
 * Describes one contact entry of a user and is the element type of user_contacts in SignInResponse
 * and VerifyUserResponse. Unlike those classes, it is not a ResponseBean.
 */
package com.welravo.instavoice.respbeans;

public class UserContacts {

	/**
	 * Fields are public as well as wrapped by getters and setters, so a direct write bypasses the
	 * setter and is seen by the getter at once.
	 */
	public String blogger_id;
	public String contact_id;
	public String contact_type;
	public String country_code;
	public String status;
        public String carrier;
	/**
	 * Both flags default to false; their getters are named isIs_virtual and isIs_primary, built
	 * from the field names as written.
	 */
	public boolean is_virtual;
	public boolean is_primary;
	
	public UserContacts() {
	}

	public String getBlogger_id() {
		return blogger_id;
	}

        public String getCarrier() {
            return carrier;
        }

	public String getContact_id() {
		return contact_id;
	}

	public String getContact_type() {
		return contact_type;
	}

	public String getCountry_code() {
		return country_code;
	}

	public String getStatus() {
		return status;
	}

	public boolean isIs_primary() {
		return is_primary;
	}

	public boolean isIs_virtual() {
		return is_virtual;
	}

	public void setBlogger_id(String blogger_id) {
		this.blogger_id = blogger_id;
	}

        public void setCarrier(String carrier) {
            this.carrier = carrier;
        }

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public void setContact_type(String contact_type) {
		this.contact_type = contact_type;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public void setIs_primary(boolean is_primary) {
		this.is_primary = is_primary;
	}

	public void setIs_virtual(boolean is_virtual) {
		this.is_virtual = is_virtual;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
}
