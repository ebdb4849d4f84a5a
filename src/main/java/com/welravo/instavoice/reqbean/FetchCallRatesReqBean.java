/*
 * Request bean holding from and to phone number strings, both null until their setters are called;
 * no format check is made on either.
 */
package com.welravo.instavoice.reqbean;

public class FetchCallRatesReqBean extends RequestBean {

	private String from_phone_no;

	private String to_phone_no;

	public String getFrom_phone_no() {
		return from_phone_no;
	}

	public String getTo_phone_no() {
		return to_phone_no;
	}

	public void setFrom_phone_no(String from_phone_no) {
		this.from_phone_no = from_phone_no;
	}

	public void setTo_phone_no(String to_phone_no) {
		this.to_phone_no = to_phone_no;
	}

	
}
