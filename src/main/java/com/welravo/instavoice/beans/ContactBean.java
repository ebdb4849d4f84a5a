/*
 * Holds one contact row: ids, a data value with its normalized and formatted forms, name parts,
 * profile-picture fields and sync flags. Four constructors fill different subsets of these, from a
 * full argument list, two shorter lists or a positioned database Cursor. Fields a constructor
 * skips keep their initial values: "" for the name, lookup key and picture strings, and 0, false
 * or null for the rest. equals looks at only four fields, so beans built by different constructors
 * can still be equal. Most fields are public and can be written directly, without going through
 * the setters.
 */
package com.welravo.instavoice.beans;

import android.database.Cursor;
import android.text.TextUtils;

public class ContactBean extends BaseBean{
	
	/**
	 * Only the three argument constructors set rowId; the Cursor constructor leaves it at 0. It is
	 * read back through getId.
	 */
	private long rowId;
	
	public long contactId;
	/**
	 * These five strings start empty, but a null passed to a constructor or setter replaces that
	 * empty string with null.
	 */
	public  String contactDataName = "";
	public  String contactLookUpKey = "";
	public  String picLocalPath = "";
	public    String picRemotePath = "";
	public  String picPhotoType = "";
	public  long joinedTime = 0;
	/**
	 * Only the full constructor and setIs_rm_conn set this; every other constructor leaves it
	 * false.
	 */
	private  boolean is_rm_conn;
	private String namePrefix;
	private String firstName;
	private String lastName;
	private String middleName;
	private String nameSuffix;
	public  String contactFbId;
	public  String contactTwitterId;
	public  long profilePicId;
	public  String profilePicContentUri;
    public  int profilePicVersion;
    public   int contactType;
    public  long contactDataId;
    public  String contactDataType;
    public  int contactDataVersion;
    public  String contactDataNumNormalized;
    public String formattedNumber;
    public  String contactDataValue;
    public  String contactDataSubType;
    /**
     * No constructor sets serverDisplayName, so it stays null until setServerDisplayName is
     * called.
     */
    private String serverDisplayName;
    public  long ivUserId;
    public  long vsmsUserId;
    public  boolean localSync;
    public  boolean serverSync;
    public  boolean deleteSyncFlag;
    /**
     * No constructor sets contactIdPk; it starts at 0 and is written only through setContactIdPk.
     */
    public  int contactIdPk;
    /**
     * Only the full constructor sets typeCode, and it has no getter or setter, so other code must
     * read or write the public field directly.
     */
    public  int typeCode;
    public ContactBean()
    {

    }
    
    /**
     * Two beans are equal when contactId, contactDataNumNormalized, contactType and profilePicId
     * all match. rowId, names, paths and sync flags play no part. Two null
     * contactDataNumNormalized values count as matching.
     */
    @Override
    public boolean equals(Object o) {

    	// The result starts false, so a null argument or one that is not a ContactBean reaches the
    	// final return unchanged.
    	boolean status = false;
		if (o == null)
			return status;
		// instanceof also accepts subclasses of ContactBean, and they are compared on the same
		// four fields.
		if (o instanceof ContactBean) {

			ContactBean pp = (ContactBean) o;

			// Either bean's number may be null; a null matches only another null.
			if ((this.contactId == pp.getContactId())&& (TextUtils.equals(this.contactDataNumNormalized, pp.getContactDataNumNormalized()))	&& this.contactType == pp.getContactType() && this.profilePicId == pp.getProfilePicId()) {
				status = true;
			}
		}
		return status;
	}
	
	/**
	 * Sets every field except contactIdPk, serverDisplayName and picPhotoType. The parameters are
	 * not in the same order as the assignments below, so match each one by name. For example,
	 * first_name, middle_name and last_name come before name_prefix and name_suffix here.
	 */
	public ContactBean(long rowid,long contactId, String contactDataName,String contactDataNumNormalized,  String contactDataValue, String formattedNumber, int contact_type,
			String first_name , String middle_name ,String last_name, String name_prefix , String name_suffix
			,boolean serverSync, String contactLookUpKey,String contactFbId,
            String contactTwitterId,long profilePicId,String profilePicContentUri,
            int profilePicVersion,long contactDataId,String contactDataType,
            int contactDataVersion,String contactDataSubType,long ivUserId, long vsmsUserId,boolean localSync,
             boolean deleteSyncFlag,String picLocalPath,String picRemotePath,long joinedTime,  boolean isRmConn,int typeCode) {
		this.contactId = contactId;
		this.contactDataName = contactDataName;
		this.contactLookUpKey = contactLookUpKey;
		this.contactFbId = contactFbId;
		this.picLocalPath = picLocalPath;
		this.picRemotePath = picRemotePath;
		this.contactTwitterId = contactTwitterId;
		this.profilePicId = profilePicId;
		this.profilePicContentUri = profilePicContentUri;
		this.profilePicVersion = profilePicVersion;
		this.contactType = contact_type;
		this.contactDataId = contactDataId;
		this.contactDataType = contactDataType;
		this.contactDataVersion = contactDataVersion;
		this.contactDataNumNormalized = contactDataNumNormalized;
		this.contactDataValue = contactDataValue;
		this.contactDataSubType = contactDataSubType;
		this.ivUserId = ivUserId;
		this.vsmsUserId = vsmsUserId;
		this.localSync = localSync;
		this.serverSync = serverSync;
		this.deleteSyncFlag = deleteSyncFlag;
		this.joinedTime = joinedTime;
		this.formattedNumber = formattedNumber;
		// rowid is stored as rowId, which getId returns.
		this.rowId = rowid;
		this.namePrefix = name_prefix;
		this.firstName = first_name;
		this.lastName = last_name;
		this.middleName = middle_name;
		this.nameSuffix = name_suffix;
		this.is_rm_conn = isRmConn;
		this.typeCode = typeCode;
	}

    

	/**
	 * Fills only the ids, name, normalized number, type, prefix, suffix, serverSync and
	 * profilePicId. The first, middle and last names, contactDataValue and formattedNumber stay
	 * null, and the lookup key and picture paths keep "". All four equals fields are set here, so
	 * a bean from this constructor can equal a fully built one.
	 */
	public ContactBean(long rowid,long contactId,long contactDataId, String contactDataName, String contactDataNumNormalized, int contact_type, 
			String name_prefix, String name_suffix,boolean serverSync,long profilePicId)
	{
		this.rowId = rowid;
		this.contactId = contactId;
		this.contactDataId = contactDataId;
		this.contactDataName = contactDataName;
		this.contactDataNumNormalized = contactDataNumNormalized;
		this.contactType = contact_type;
		this.namePrefix = name_prefix;
		this.nameSuffix = name_suffix;
		this.serverSync = serverSync;
		this.profilePicId =  profilePicId;
	}
	
	/**
	 * contactDataNumNormalized is not set here and has no initializer, so it stays null.
	 */
	public ContactBean(long rowid,long contactId,  String contactDataValue,int contact_type, long ivUserId, String firstName, String middleName,
			String lastName, String namePrefix, String nameSuffix)
	{
		// profilePicId is not passed and stays 0, so under equals this bean can match only another
		// bean whose profilePicId is also 0.
		this.rowId = rowid;
		this.contactId = contactId;
		this.contactDataValue = contactDataValue;
		this.contactType = contact_type;
		this.ivUserId = ivUserId;
		this.firstName = firstName;
		this.middleName = middleName;
		this.lastName = lastName;
		this.namePrefix = namePrefix;
		this.nameSuffix = nameSuffix;
		
	}

	/**
	 * Reads fixed column positions 1 to 23, so the query behind the cursor must return its columns
	 * in exactly that order. The cursor must already sit on a row. rowId, the name parts, typeCode
	 * and is_rm_conn are not read and keep their defaults.
	 */
	public ContactBean(Cursor cursor, int index) {
		this.contactId = cursor.getInt(1);
		this.contactDataName = cursor.getString(2);
		this.contactLookUpKey = cursor.getString(3);
		this.contactFbId = cursor.getString(4);
		this.contactTwitterId = cursor.getString(5);
		this.profilePicId = cursor.getLong(6);
		this.profilePicVersion = cursor.getInt(7);
		this.picLocalPath = cursor.getString(8);
		this.picRemotePath = cursor.getString(9);
		this.contactType = cursor.getInt(10);
		this.contactDataId = cursor.getLong(11);
		this.contactDataType = cursor.getString(12);
		this.contactDataVersion = cursor.getInt(13);
		// The normalized number is copied only when column 14 is non-empty. Otherwise the field
		// stays null.
		if (!TextUtils.isEmpty(cursor.getString(14)))
			this.contactDataNumNormalized = cursor.getString(14);
		this.contactDataValue = cursor.getString(15);
		this.contactDataSubType = cursor.getString(16);
		// formattedNumber comes from the last column, 23, which is read before columns 17 to 22.
		this.formattedNumber = cursor.getString(23);
		this.ivUserId = cursor.getLong(17);
		this.vsmsUserId = cursor.getLong(20);
		// Any non-zero integer counts as true, for example 1 or 2; only 0 gives false. The two
		// flags below follow the same rule.
		this.localSync = cursor.getInt(18)==0?false:true;
		this.serverSync = cursor.getInt(19)==0?false:true;
		this.deleteSyncFlag = cursor.getInt(21)==0?false:true;

		// The stored long is copied as is, with no unit conversion.
		this.joinedTime = cursor.getLong(22);
		
				
	}

   public long getContactDataId() {
		return contactDataId;
	}


	public String getContactDataName() {
		return contactDataName;
	}


	public String getContactDataNumNormalized() {
		return contactDataNumNormalized;
	}


	public String getContactDataSubType() {
		return contactDataSubType;
	}


	public String getContactDataType() {
		return contactDataType;
	}


	public String getContactDataValue() {
		return contactDataValue;
	}


	public int getContactDataVersion() {
		return contactDataVersion;
	}


	/**
	 * The accessor spells FB in capitals while the field is contactFbId, so bean introspection
	 * sees the property as contactFBId.
	 */
	public String getContactFBId() {
		return contactFbId;
	}


	public long getContactId() {
		return contactId;
	}

	public int getContactIdPk() {
		return contactIdPk;
	}


	public String getContactLookUpKey() {
		return contactLookUpKey;
	}


	public String getContactTwitterId() {
		return contactTwitterId;
	}


	public int getContactType() {
		return contactType;
	}


	/**
	 * Name accessors use underscores (getFirst_name, setName_suffix) while the fields are camel
	 * case.
	 */
	public String getFirst_name() {
		return firstName;
	}


	public String getFormattedNumber() {
		return formattedNumber;
	}


	/**
	 * Returns rowId, not contactId.
	 */
	public long getId() {
		return rowId;
	}


	public long getIvUserId() {
		return ivUserId;
	}


	public long getJoinedTime() {
		return joinedTime;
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


	public String getPicLocalPath() {
		return picLocalPath;
	}


	/**
	 * No constructor sets picPhotoType, so this returns "" unless setPicPhotoType has been called.
	 */
	public String getPicPhotoType() {
		return picPhotoType;
	}


	public String getPicRemotePath() {
		return picRemotePath;
	}


	public String getProfilePicContentUri() {
		return profilePicContentUri;
	}


	public long getProfilePicId() {
		return profilePicId;
	}


	public int getProfilePicVersion() {
		return profilePicVersion;
	}


	public String getServerDisplayName() {
		return serverDisplayName;
	}


	public long getVsmsUserId() {
		return vsmsUserId;
	}


	public boolean isDeleteSyncFlag() {
		return deleteSyncFlag;
	}

	/**
	 * Bean introspection treats this as the boolean property is_rm_conn.
	 */
	public boolean isIs_rm_conn() {
		return is_rm_conn;
	}

	public boolean isLocalSync() {
		return localSync;
	}


	public boolean isServerSync() {
		return serverSync;
	}


	public void setContactDataId(long contactDataId) {
		this.contactDataId = contactDataId;
	}


	public void setContactDataName(String contactDataName) {
		this.contactDataName = contactDataName;
	}


	/**
	 * Changing this value, or contactId, contactType or profilePicId, changes which other beans
	 * this one is equal to.
	 */
	public void setContactDataNumNormalized(String contactDataNumNormalized) {
		this.contactDataNumNormalized = contactDataNumNormalized;
	}


	public void setContactDataSubType(String contactDataSubType) {
		this.contactDataSubType = contactDataSubType;
	}


	public void setContactDataType(String contactDataType) {
		this.contactDataType = contactDataType;
	}


	public void setContactDataValue(String contactDataValue) {
		this.contactDataValue = contactDataValue;
	}


	public void setContactDataVersion(int contactDataVersion) {
		this.contactDataVersion = contactDataVersion;
	}


	public void setContactFBId(String contactFbId) {
		this.contactFbId = contactFbId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setContactIdPk(int contactIdPk) {
		this.contactIdPk = contactIdPk;
	}


	public void setContactLookUpKey(String contactLookUpKey) {
		this.contactLookUpKey = contactLookUpKey;
	}


	public void setContactTwitterId(String contactTwitterId) {
		this.contactTwitterId = contactTwitterId;
	}


	public void setContactType(int contactType) {
		this.contactType = contactType;
	}

	public void setDeleteSyncFlag(boolean deleteSyncFlag) {
		this.deleteSyncFlag = deleteSyncFlag;
	}


	public void setFirst_name(String first_name) {
		this.firstName = first_name;
	}


	public void setFormattedNumber(String formattedNumber) {
		this.formattedNumber = formattedNumber;
	}

	public void setIs_rm_conn(boolean is_rm_conn) {
		this.is_rm_conn = is_rm_conn;
	}


	public void setIvUserId(long ivUserId) {
		this.ivUserId = ivUserId;
	}

	public void setJoinedTime(long joinedTime) {
		this.joinedTime = joinedTime;
	}

	public void setLast_name(String last_name) {
		this.lastName = last_name;
	}


	public void setLocalSync(boolean localSync) {
		this.localSync = localSync;
	}

	public void setMiddle_name(String middle_name) {
		this.middleName = middle_name;
	}


	public void setName_prefix(String name_prefix) {
		this.namePrefix = name_prefix;
	}


	public void setName_suffix(String name_suffix) {
		this.nameSuffix = name_suffix;
	}

	public void setPicLocalPath(String picLocalPath) {
		this.picLocalPath = picLocalPath;
	}

	public void setPicPhotoType(String picPhotoType) {
		this.picPhotoType = picPhotoType;
	}


	public void setPicRemotePath(String picRemotePath) {
		this.picRemotePath = picRemotePath;
	}


	public void setProfilePicContentUri(String profilePicContentUri) {
		this.profilePicContentUri = profilePicContentUri;
	}


	public void setProfilePicId(long profilePicId) {
		this.profilePicId = profilePicId;
	}


	public void setProfilePicVersion(int profilePicVersion) {
		this.profilePicVersion = profilePicVersion;
	}


	public void setServerDisplayName(String serverDisplayName) {
		this.serverDisplayName = serverDisplayName;
	}

	public void setServerSync(boolean serverSync) {
		this.serverSync = serverSync;
	}


	public void setVsmsUserId(long vsmsUserId) {
		this.vsmsUserId = vsmsUserId;
	}

	
	
}
