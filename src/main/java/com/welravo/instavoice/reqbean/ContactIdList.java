/*
 * Holds one contact entry with type, contact and contact_id, built either empty or from a
 * JSONObject. A missing key reads as null, and its exception is printed and reported to
 * Crashlytics. For type "tel", an empty or null contact_id is filled from contact, both at
 * construction and on each getContact_id call.
 */
package com.welravo.instavoice.reqbean;

import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

public class ContactIdList {
	public String type = null;
	public String contact = null;
	public String contact_id= null;

	
	/**
	 * getString throws when the key is absent, so each missing key produces one Crashlytics report
	 * and leaves the field null.
	 */
	private String readString(JSONObject aJSONObject, String aKey) {
		String DEFAULT = null;
		String result = DEFAULT;
		try {
			result = aJSONObject.getString(aKey);
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return result;
	}
	
	public String getContact() {
		return contact;
	}

	/**
	 * Example: with type "tel", contact "123" and contact_id set to "" after construction, this
	 * returns "123" and also stores it in contact_id.
	 */
	public String getContact_id() {
		if("tel".equals(type) && TextUtils.isEmpty(contact_id)){
			contact_id = contact;
		}
		return contact_id;
	}

	public String getType() {
		return type;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ContactIdList(JSONObject jobj) {
		type = readString(jobj, "type");
		contact = readString(jobj, "contact");
		contact_id = readString(jobj, "contact_id");
		 
		if("tel".equals(type) && TextUtils.isEmpty(contact_id)){
			contact_id = contact;
		}
	}

	public ContactIdList() {
	}
}
