/*
 * Represents one contact or profile entry for lists, built from a database cursor row, from a
 * cursor carrying a photo_id column, or by copying another instance. The row constructor resolves
 * column positions into static fields only on its first call and reuses them for every later row,
 * so each cursor given to it must share that column layout. compareTo orders entries by the
 * inherited priority, then by name or the iv flag, depending on the shared Common.retryCount. Most
 * fields are public and can also be reached through getters and setters that only store and return
 * them.
 */
package com.welravo.instavoice.beans;

import android.database.Cursor;
import android.text.TextUtils;

import com.welravo.instavoice.utility.Common;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileBean extends BaseBean  implements Serializable {
	
	/**
	 * Column positions shared by all instances. getColumnIndex gives -1 for a column the cursor
	 * lacks, the same value these start with.
	 */
	private static int contactTypeIndex = -1;
	private static int contactIdIndex = -1;
	private static int ivUserIdIndex = -1;
	private static int displayNameIndex  = -1;
	private static int isIvIndex = -1;
	private static int isVoboloIndex = -1;
	private static int isFbIndex = -1;
	private static int isTwIndex = -1;
	private static int invitedIndex = -1;
	private static int picLocalPathIndex = -1;
	private static int picRemotePathIndex = -1;
	/**
	 * Becomes true on the first row-constructor call and is never reset here, so later cursors
	 * reuse the first cursor's positions.
	 */
	private static boolean indexesLoaded = false;
	private static int isNewJoinedIndex = -1;
	/**
	 * Starts true, and copyFrom sets it back to true whatever the source holds.
	 */
	public  boolean visible = true;
	public String contactType = "";
	public long contactId = 0;
	public long ivUserId = 0;
	private static int groupIdIndex = -1;
	private static int dateIndex = -1;
	private static int contactDataValueIndex = -1;
	private static int profilePicContentUriIndex = -1;

	
	public long profilePicId = 0;
	public String tag = "";
	
	/**
	 * Null until set; copyFrom makes both beans share the same list object.
	 */
	public ArrayList<ProfileContactInfo> contactInfo = null;
	public int iv = 0;
	public int vobolo = 0;
	public int fb = 0;
	public int tw = 0;
	public int isInvited = 0;
	public int inviteStatus = 0;
	public int rank = 0;
	public boolean selected = false;
	public String dispName;
	public String contactName;
	public String extraText = "";
	public String extraText2 = "";
	public String picLoaclPath = "";
	public String picRemotePath = "";
	public int isHidden = 0;
	public String picUri = null;
	public String trackCount = "0";
	public String lastTrackTime = "0";
	public int blocked = 0;
	public int isNewJoined = 0;
	public long joinedTime = 0;

	public String follow_status;
	public long blogger_id;
	public String bloggerType;
	public int isFromAB = 0;
	public long date = 0;
	public long createdDate;
	public String dataNumber;
	public String phoneNumber;
	public String groupId;
	public String extraInfo;
	/**
	 * Written by setPhoneNumbers from Common.colorForHash of the untrimmed number, or of the
	 * fallback name when the number is empty.
	 */
	public int numberCode;
	public String displayFormattedNumber;
	public String canonicalPhoneNumber;
	/**
	 * Holds Common.getInitialLetter of the number, or of the fallback name when the number is
	 * empty, as set by setPhoneNumbers.
	 */
	public String normalizedNumber;
	public int contactTag;
	public boolean enabled;


	public void setBlocked(int blocked) {
		this.blocked = blocked;
	}

	public int getIsHidden() {
		return isHidden;
	}


	public void setIsHidden(int isHidden) {
		this.isHidden = isHidden;
	}


	public ProfileBean() {
		
	}

	/**
	 * Sets indexesLoaded before the lookups and stores each column's position by name. Renaming a
	 * column in the query without changing it here leaves that index at -1.
	 */
	private void loadColumnIndexes(Cursor cursor) {
		indexesLoaded = true;
		contactIdIndex  = cursor.getColumnIndex("CONTACT_ID");
		contactTypeIndex= cursor.getColumnIndex("CONTACT_TYPE");
		displayNameIndex= cursor.getColumnIndex("DISPLAY_NAME");
		isIvIndex = cursor.getColumnIndex("IS_IV");
		isVoboloIndex = cursor.getColumnIndex("IS_VOBOLO");
		isFbIndex = cursor.getColumnIndex("IS_FB");
		isTwIndex = cursor.getColumnIndex("IS_TW");
		ivUserIdIndex = cursor.getColumnIndex("IV_USER_ID");
		invitedIndex = cursor.getColumnIndex("INVITED");
		picLocalPathIndex = cursor.getColumnIndex("_PIC_LOCAL_PATH");
		picRemotePathIndex = cursor.getColumnIndex("_PIC_REMOTE_PATH");
		cursor.getColumnIndex("CROP_PIC_LOCAL_PATH");
		isNewJoinedIndex = cursor.getColumnIndex("IS_NEW_JOINED");
		groupIdIndex = cursor.getColumnIndex("GROUP_ID");
		dateIndex = cursor.getColumnIndex("DATE");
		contactDataValueIndex = cursor.getColumnIndex("CONTACT_DATA_VALUE");
		profilePicContentUriIndex = cursor.getColumnIndex("PROFILE_PIC_CONTENT_URI");
	}

	public void setPicUri(String uri){
		picUri = uri;
	}

	public String getPicUri(){
		return picUri;
	}
	
	public ProfileBean(long  ivUserId) {
		this.contactId = ivUserId;
	}

	/**
	 * With a null or empty number, phoneNumber becomes empty and the fallback name feeds
	 * normalizedNumber and numberCode. Otherwise phoneNumber is the trimmed number with a plus
	 * prefixed when only digits remain, e.g. " 9198 " gives "+9198", while the untrimmed number
	 * feeds the other two fields.
	 */
	private void setPhoneNumbers(String dispNumber, String alternateName) {
		if (TextUtils.isEmpty(dispNumber)) {
			phoneNumber = "";
			dispNumber = alternateName;
			this.normalizedNumber = Common.getInitialLetter(alternateName);
		} else {
			phoneNumber = dispNumber.trim();
			if (TextUtils.isDigitsOnly(phoneNumber)) {
				phoneNumber = "+" + phoneNumber;
			}
			this.normalizedNumber = Common.getInitialLetter(dispNumber);
		}
		this.numberCode = Common.colorForHash(dispNumber);
	}

	/**
	 * Rebuilds phoneNumber, normalizedNumber and numberCode from dispName alone, used as both the
	 * number and the fallback, so a digits-only name like "12345" gives phoneNumber "+12345".
	 */
	public void resetNumbers() {
		setPhoneNumbers(dispName, dispName);
	}
	
	/**
	 * Assigns fields one by one. Fields not listed, such as contactName, isHidden, rank,
	 * createdDate, extraInfo, enabled and the formatted and canonical numbers, keep this bean's
	 * own values. Objects like contactInfo are shared, not duplicated.
	 */
	public void copyFrom(ProfileBean other) {
		this.visible = true;
		this.contactType = other.contactType;
		this.contactId = other.contactId;
		this.ivUserId = other.ivUserId;
		this.profilePicId = other.profilePicId;
		this.tag = other.tag;
		this.dispName = other.dispName;
		this.normalizedNumber = other.normalizedNumber;
		this.contactInfo = other.contactInfo;
		this.iv = other.iv;
		this.vobolo = other.vobolo;
		this.fb = other.fb;
		this.tw = other.tw;
		this.isInvited = other.isInvited;
		this.inviteStatus = other.inviteStatus;
		this.selected = other.selected;
		this.picLoaclPath = other.picLoaclPath;
		this.picRemotePath = other.picRemotePath;
		this.trackCount = other.trackCount;
		this.lastTrackTime = other.lastTrackTime;
		this.blocked = other.blocked;
		this.isNewJoined = other.isNewJoined;
		this.joinedTime = other.joinedTime;
		this.follow_status=other.follow_status;
		this.blogger_id=other.blogger_id;
		this.bloggerType=other.bloggerType;
		this.isFromAB=other.isFromAB;
		this.date=other.date;
		this.dataNumber=other.dataNumber;
		this.phoneNumber=other.phoneNumber;
		this.numberCode = other.numberCode;
		this.extraText = other.extraText;
		this.extraText2 = other.extraText2;
		this.groupId = other.groupId;
		this.contactTag = other.contactTag;
		this.picUri = other.picUri;
	}

	/**
	 * Reads only the photo_id column of the current row into profilePicId; the static index cache
	 * is neither used nor loaded. The cursor must already sit on a row.
	 */
	public ProfileBean(Cursor cursor, long contactId,String dispname) {
		this.contactId  = contactId;
		this.dispName   = dispname;
		this.contactType = "";
		int col_p_id = cursor.getColumnIndex("photo_id");
	
	
		this.profilePicId = cursor.getLong(col_p_id);
		
	}
	
	/**
	 * The cursor must be positioned on a row. Columns are read through the cached positions, and
	 * this cursor supplies them only when no earlier cursor has.
	 */
	public ProfileBean(Cursor cursor) {
		if(indexesLoaded == false) {
			loadColumnIndexes(cursor);
		}
		
		
		this.contactId  = cursor.getInt(contactIdIndex);
		this.contactType = cursor.getString(contactTypeIndex);

		this.dispName   = cursor.getString(displayNameIndex);
		
		this.iv = cursor.getInt(isIvIndex);
		this.vobolo = cursor.getInt(isVoboloIndex);
		this.fb = cursor.getInt(isFbIndex);
		this.tw = cursor.getInt(isTwIndex);
		this.ivUserId = cursor.getInt(ivUserIdIndex);
		this.isInvited = cursor.getInt(invitedIndex);
		this.picLoaclPath = cursor.getString(picLocalPathIndex);
		this.picRemotePath = cursor.getString(picRemotePathIndex);
		this.isNewJoined = cursor.getInt(isNewJoinedIndex);
		this.groupId = cursor.getString(groupIdIndex);
		this.picUri = cursor.getString(profilePicContentUriIndex);
		// DATE is read only when its position is above 0; otherwise date keeps its 0 default.
		if (dateIndex > 0) {
			this.date = cursor.getLong(dateIndex);
		}

		// A null or empty name takes the CONTACT_DATA_VALUE value when that column's position is
		// above 0, before the fixed fallback below is used.
		if(TextUtils.isEmpty(this.dispName)  ){
			if (contactDataValueIndex>0) {
				this.dispName   = cursor.getString(contactDataValueIndex);
			}
			else {
				//default in case display name is not set.
				this.dispName = "Name";
			}
		}
		
	}

	public long getContactId() {
		return this.contactId;
	}
	public void setContactId(long contactId) {
		this.contactId= contactId;
	}
	public String getContactType() {
		return this.contactType;
	}
	public void setContactType(String contactType) {
		this.contactType=contactType;
	}
	public long getProfilePicId() {
		return this.profilePicId;
	}
	public void setProfilePicId(long proPicId) {
		this.profilePicId=proPicId;
	}
	
	public String getDispName() {
		return this.dispName;
	}
	public void setDispName(String dispName){
		this.dispName= dispName;
	}
	
	public ArrayList<ProfileContactInfo> getContactInfo() {
		return this.contactInfo;
	}
	
	public void setContactInfo(ArrayList<ProfileContactInfo> contactInfo) {
		this.contactInfo= contactInfo;
	}
	
	public String getPicLoaclPath() {
		return this.picLoaclPath;
	}
	public void setPicLoaclPath(String picLoaclPath)
	{
		this.picLoaclPath=picLoaclPath;
	}
	
	public String getPicRemotePath() {
		return this.picRemotePath;
	}
	public void setPicRemotePath(String picRemotePath)
	{
		this.picRemotePath=picRemotePath;	
	}
	
	public void setIV(int iv) {
		this.iv = iv;
	}

	public void setVobolo(int vobolo) {
		this.vobolo = vobolo;
	}

	public void setFB(int fb) {
		this.fb = fb;
	}

	public void setTW(int tw) {
		this.tw = tw;
	}

	public void setIsInvited(int isInv) {
		this.isInvited = isInv;
	}

	public int getInviteStatus() {
		return inviteStatus;
	}

	public void setInviteStatus(int inviteStatus) {
		this.inviteStatus = inviteStatus;
	}
	
	public void setIvUserId(long userId) {
		this.ivUserId = userId;
	}
	
	public long getIvUserId() {
		return this.ivUserId;
	}
	
	public void setSelected(boolean select){
		this.selected = select;
	}
	
	public boolean getSelected(){
		return this.selected ;
	}

	public String getTrackCount()
	{
		return trackCount;
	}

	public void setTrackCount(String trackCount)
	{
		this.trackCount = trackCount;
	}
	
	public String getLastTrackTime() {
		return lastTrackTime;
	}

	public void setLastTrackTime(String lastTrackTime) {
		this.lastTrackTime = lastTrackTime;
	}

	/**
	 * Returns the int flag as stored, which is 0 unless set through setBlocked or copyFrom.
	 */
	public int isBlocked() {
		return blocked;
	}

	/**
	 * Casts the argument to ProfileBean, so comparing with another BaseBean subclass throws
	 * ClassCastException. Lower priority sorts first, e.g. priority 1 before 3, and the name and
	 * iv rules apply only on a tie.
	 */
	@Override
	public int compareTo(BaseBean rightListData) {

		int left = this.priority;
		int right =  ((ProfileBean) rightListData).priority;
        
		int result = (left == right ? 0 : (left < right ? -1 : 1));
		
				
		if (result != 0)
			return result;
		else {
			
			// With retryCount 0 and both names present, names decide ignoring case, so "bob" and
			// "Bob" tie. With retryCount 0 and a null name, the method falls through and returns
			// 0.
			if(dispName != null && ((ProfileBean) rightListData).dispName != null && Common.retryCount ==0)
				return dispName.compareToIgnoreCase(((ProfileBean) rightListData).dispName);
				

		}
		// When retryCount is 1, entries with iv == 1 sort first, and equal iv values fall back to
		// the name. A null name on either side gives 0 here. For any other
		// retryCount, equal priorities return 0.
		if (Common.retryCount == 1) {
			// Entries whose iv values differ but where neither is 1, such as 2 and 0, keep result
			// 0.
			left = this.iv;
			right = ((ProfileBean) rightListData).iv;
			if (left == right)
				result = (dispName == null || ((ProfileBean) rightListData).dispName == null) ? 0 : dispName
						.compareToIgnoreCase(((ProfileBean) rightListData).dispName);
			else if (left == 1)
				result = -1;
			else if (right == 1)
				result = 1;
		}
		return result;		
	}

	public int getIsNewJoined() {
		return isNewJoined;
	}

	public void setIsNewJoined(int isNewJoined) {
		this.isNewJoined = isNewJoined;
	}

	public void setJoinedTime(long joinedTime) {
		this.joinedTime = joinedTime;
	}

	public long getJoinedTime() {
		return joinedTime;
	}

	public String getFollow_status() {
		return follow_status;
	}

	public void setFollow_status(String follow_status) {
		this.follow_status = follow_status;
	}

	public long getBlogger_id() {
		return blogger_id;
	}

	public void setBlogger_id(long blogger_id) {
		this.blogger_id = blogger_id;
	}

	public String getBloggerType() {
		return bloggerType;
	}

	public void setBloggerType(String bloggerType) {
		this.bloggerType = bloggerType;
	}

	public int getIsFromAB() {
		return isFromAB;
	}

	public void setIsFromAB(int isFromAB) {
		this.isFromAB = isFromAB;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getDisplayFormattedNumber() {
		return displayFormattedNumber;
	}

	public void setDisplayFormattedNumber(String formattedNumber) {
		displayFormattedNumber = formattedNumber;
	}

	public String getCanonicalPhoneNumber() {
		return canonicalPhoneNumber;
	}

	public void setCanonicalPhoneNumber(String canonicalPhoneNumber) {
		this.canonicalPhoneNumber = canonicalPhoneNumber;
	}

	public int getContactTag() {
		return contactTag;
	}

	public void setContactTag(int contactTag) {
		this.contactTag = contactTag;
	}

}
