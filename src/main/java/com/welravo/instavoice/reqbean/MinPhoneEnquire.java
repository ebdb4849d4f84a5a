/*
 * Base for phone-enquiry requests, adding to RequestBean an address-book clear flag, an id-kind
 * flag and a picture URI type.
 */
package com.welravo.instavoice.reqbean;

public class MinPhoneEnquire extends RequestBean {
	private boolean clearAddressBook;
	private boolean isIvUserIds;
	/**
	 * Set to 1 both by the initializer and again in the constructor, so getFetch_pic_uri_type
	 * returns 1 unless setFetch_pic_uri_type changes it.
	 */
	private int fetchPicUriType = 1;

	public MinPhoneEnquire() {
		clearAddressBook = false;
		isIvUserIds = false;
		fetchPicUriType = 1;
	}

	public int getFetch_pic_uri_type() {
		return fetchPicUriType;
	}

	public boolean isClear_address_book() {
		return clearAddressBook;
	}

	public boolean isIs_iv_user_ids() {
		return isIvUserIds;
	}

	public void setClear_address_book(boolean clear_address_book) {
		this.clearAddressBook = clear_address_book;
	}

	public void setFetch_pic_uri_type(int fetch_pic_uri_type) {
		this.fetchPicUriType = fetch_pic_uri_type;
	}

	public void setIs_iv_user_ids(boolean is_iv_user_ids) {
		this.isIvUserIds = is_iv_user_ids;
	}

}
