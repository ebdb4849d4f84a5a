/*
 * Carries one contact's id, name parts and a name tag, all as strings. Every field starts as "",
 * so a bean made with the no-argument constructor returns "" rather than null from each getter
 * until a setter runs.
 */
package com.welravo.instavoice.beans;

public class ContactInfoBean extends BaseBean {
	
	private String contactId = "";
	private String namePrefix = "";
	private String firstName = "";
	private String lastName = "";
	private String middleName = "";
	private String nameSuffix = "";
	private String nameTag = "";

	/**
	 * Accessor names use underscores (getContact_id, setName_tag) while the fields are camel case.
	 */
	public String getContact_id() {
		return contactId;
	}

	public String getFirst_name() {
		return firstName;
	}

	public String getLast_name() {
		return lastName;
	}

	public String getMiddle_name() {
		return middleName;
	}

	public String getName_prefix() {
		return namePrefix;
	}

	public String getName_suffix() {
		return nameSuffix;
	}

	public String getName_tag() {
		return nameTag;
	}

	public void setContact_id(String contactId) {
		this.contactId = contactId;
	}

	public void setFirst_name(String firstName) {
		this.firstName = firstName;
	}

	public void setLast_name(String lastName) {
		this.lastName = lastName;
	}

	public void setMiddle_name(String middleName) {
		this.middleName = middleName;
	}

	public void setName_prefix(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	public void setName_suffix(String nameSuffix) {
		this.nameSuffix = nameSuffix;
	}

	public void setName_tag(String nameTag) {
		this.nameTag = nameTag;
	}

	public ContactInfoBean()
	{
		
	}
	/**
	 * Parameters come in the order prefix, first, last, middle, then suffix and tag, so middleName
	 * follows lastName. A null argument is stored as null and replaces the "" default.
	 */
	public ContactInfoBean(String contactId, String namePrefix, String firstName, String lastName, String middleName, String nameSuffix, String nameTag)
	{
		this.contactId = contactId;
		this.namePrefix = namePrefix;
		this.firstName = firstName;
		this.lastName = lastName;
		this.middleName = middleName;
		this.nameSuffix = nameSuffix;
		this.nameTag = nameTag;
	}

}
