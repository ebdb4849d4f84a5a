package com.welravo.instavoice.appcore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.beans.ContactInfoBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.UpdateContactBean;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.reqbean.MinPhoneEnquireIVUserIds;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.utility.Common;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ContactSyncHelper extends BaseModel {

    private static final String[] contactIdArgs = new String[1];
    /**
     * Holds normalized numbers already inserted. A number seen again goes down the update path
     * instead of being inserted twice.
     */
    private HashSet<String> addedContactKeys;
    private ArrayList<Integer> deviceContactIds = null;
    private HashMap<Long, UpdateContactBean> dataIdVersions = null;
    private HashMap<String, String> contactNameMap = new HashMap<String, String>();
    private ContentValues contactValues;
    private ContentValues profileValues;
    private String[] whereArgs;
    private boolean contactsLoaded;

    private int photoIdColumn;
    private int dataVersionColumn;
    private int contactIdColumn;
    private int displayNameColumn;
    private int lookupColumn;
    private int batchIndex;
    private int mimetypeColumn;
    private int data1Column;
    private int rawIdColumn;
    private int data2Column;
    HashMap<Long, Integer> contactIdToIndex = null;
    private Boolean flag;

    /**
     * Reads up to selectionSize rows of the data cursor, starting at startIndex, inside one
     * database transaction. New phone numbers are inserted into the contact and profile tables,
     * and known data rows whose version, name or photo changed are updated.
     */
    private void addContactsFromCursor(Cursor cur, int startIndex, int selectionSize) {

    	Engine engine = Engine.getInstance();
		Context context = WelravoApp.getAppContext();
		SQLiteStatement insertContactStatement = engine.getContactTable()
		.getInsertContactStatement();
		SQLiteStatement insertProfileStatement = engine.getProfileTable()
		.getInsertProfileStatement();
		
        try
        {
			engine.getDbHelper().database.beginTransaction();
			cur.moveToPosition(startIndex);
			// Column indexes are looked up only for the batch that starts at 0. Later batches
			// reuse them, so the cursor must keep the same projection across calls.
			if (startIndex == 0) {
			 photoIdColumn = cur.getColumnIndex("photo_id");
			 dataVersionColumn = cur.getColumnIndex("data_version");
			 contactIdColumn = cur.getColumnIndex("contact_id");
			 displayNameColumn = cur.getColumnIndex("display_name");
			 lookupColumn = cur.getColumnIndex("lookup");
			 batchIndex = cur.getColumnIndex("_id");
			 mimetypeColumn = cur.getColumnIndex("mimetype");
			 data1Column = cur.getColumnIndex("data1");
			 rawIdColumn = cur.getColumnIndex("_id");
			 data2Column = cur.getColumnIndex("data2");
			 cur.getColumnIndex("data2");
			}

			ArrayList<ContactInfoBean> contactInfoList = new ArrayList<ContactInfoBean>();
			if (deviceContactIds != null) {
			    deviceContactIds.clear();
			} else {
			    deviceContactIds = new ArrayList<Integer>();
			}
			long rawId = 0;
			String mimetype = null;
			String data1 = null;
			int dataVersion = -1;
			long contactId=0;
			long profilePictureId;
			long id;
			String lookUp;
			String picPath = null;
			String displayName = null;
			String numberType = null;
			String dataType = null;
			// isKnownDataId: the data row is already in the contact table and is updated there
			boolean addContact, updateContact, isKnownDataId;
			
			for (int i = 0; i < selectionSize; i++) {
			        if (cur.isAfterLast())
			            break;
			       
			        mimetype = cur.getString(mimetypeColumn);
			        contactId = cur.getLong(contactIdColumn);
			        displayName = cur.getString(displayNameColumn);
			        rawId = cur.getLong(rawIdColumn);
			        dataVersion = cur.getInt(dataVersionColumn);
			        id = cur.getLong(batchIndex);
			        profilePictureId=cur.getLong(photoIdColumn);
			        lookUp=cur.getString(lookupColumn);
			        data1 = cur.getString(data1Column);
			       
			        // Phone numbers are normalized before the duplicate check, so differently
			        // formatted copies of one number share a key.
			        if(mimetype != null && mimetype.equals("vnd.android.cursor.item/phone_v2")) {
			        	data1 = Common.normalizeNumber(context, data1);
			        }

			        //Check for duplicate entries
			        if(!TextUtils.isEmpty(data1) && !addedContactKeys.contains(data1)) {
			        	picPath = null;
			        	addContact = true;
			        	updateContact = false;
			        	isKnownDataId = true;
			        } else {
			        	addContact = false;
			        	picPath = null;
			        	// contactIdArgs is static, so every instance shares this one slot.
			        	contactIdArgs[0] = String.valueOf(id);
			        	if(dataIdVersions != null && dataIdVersions.size() > 0) {
			        		updateContact = true;
			        		// rawIdColumn and batchIndex both resolve to "_id", so rawId and id
			        		// hold the same data row id here; dataIdVersions is keyed by that id.
			        		if(dataIdVersions.containsKey(rawId)) {
			        			isKnownDataId = true;
			        			UpdateContactBean contactBean = dataIdVersions.get(rawId);
			        			// An unchanged data version with the same display name and no new
			        			// photo means nothing to write. The row is skipped, but it still
			        			// counts against selectionSize.
			        			if(contactBean.dataVersion == dataVersion) {
			        				contactIdArgs[0] = String.valueOf(rawId);
			        				picPath = loadPhotoIfNeeded(contactId, profilePictureId, dataVersion);
			        				if(!TextUtils.isEmpty(contactBean.displayName)) {
			        					if(contactBean.displayName.equals(displayName) && TextUtils.isEmpty(picPath)) {
			        						if (cur.isAfterLast()) {
			        			                break;
			        			            } else {
			        			                cur.moveToNext();
			        			            }
			        						continue;
			        					}
			        				}
			        			}
			        		} else {
			        			isKnownDataId = false;
			        		}
			        	} else {
			        		// With no known data versions, neither flag is set. A repeated or
			        		// empty number then only advances the cursor.
			        		updateContact = false;
			        		isKnownDataId = true;
			        	}
			        }
			        
			        if (mimetype.equals("vnd.android.cursor.item/phone_v2")) {

			        	data1 = cur.getString(data1Column);
			        	data1= Common.normalizeNumber(context, data1);
			        	numberType = cur.getString(data2Column);
			        	if(numberType == null) {
			        		// A missing data2 is stored as type 7.
			        		numberType = String.valueOf(7);
			        	}
			        	// A phone row whose number normalizes to empty is skipped without writing.
			        	// It still uses up one slot of selectionSize.
			        	if(TextUtils.isEmpty(data1)) {
			        		if (cur.isAfterLast()) {
			        			break;
			        		} else {
			        			cur.moveToNext();
			        			continue;
			        		}
			        	} else {
			        		dataType = "tel";
			        	}
					} else {
						data1 = null;
						dataType = null;
						numberType = null;
					}
			        
					// Only phone rows are written. Rows of other mimetypes only advance the
					// cursor.
					if (addContact && "vnd.android.cursor.item/phone_v2".equals(mimetype)) {
						insertContactStatement.bindLong(1,contactId);
						insertContactStatement.bindString(2, displayName);
						insertContactStatement.bindString(3, lookUp);
						insertContactStatement.bindNull(4);
						insertContactStatement.bindNull(5);
						insertContactStatement.bindDouble(6, profilePictureId);
						insertContactStatement.bindLong(7, -1);
						insertContactStatement.bindNull(8);
						insertContactStatement.bindString(9, "");
						insertContactStatement.bindLong(10, 3);
						insertContactStatement.bindLong(11, id);

						if (dataType == null) {
							insertContactStatement.bindNull(12);
						} else {
							insertContactStatement.bindString(12, dataType);
						}

						insertContactStatement.bindLong(13, dataVersion);
						if (data1 == null) {
							insertContactStatement.bindNull(14);
						} else {
							insertContactStatement.bindString(14, data1);
						}

						if (data1 == null) {
							insertContactStatement.bindNull(15);
						} else {
							insertContactStatement.bindString(15, data1);
						}

						if (numberType == null) {
							insertContactStatement.bindNull(16);
						} else {
							insertContactStatement.bindString(16, numberType);
						}
						
						insertContactStatement.bindLong(17, 0);
						insertContactStatement.bindLong(18, 1);
						insertContactStatement.bindLong(19, 1);
						insertContactStatement.bindLong(20, 0);
						insertContactStatement.bindLong(21, 1);
						insertContactStatement.bindLong(22, 0);
						insertContactStatement.bindString(23, Common.getE164Number(context, data1, data1, false));


						insertContactStatement.executeInsert();
						
						// The contact row is already inserted at this point. If the profile insert
						// fails, the error is logged and the loop goes on. The number is then not
						// recorded as added, so a later row with it is inserted again.
						insertProfileStatement.bindLong(1, contactId);
						insertProfileStatement.bindString(2, dataType);
						insertProfileStatement.bindString(3, displayName);
					try {
							insertProfileStatement.executeInsert();
							addedContactKeys.add(data1);
						} catch (Exception e){
							e.printStackTrace();
							WelravoApp.getAppCore().logError("#UpdatedContactCursorToList() : Insert Contact in ProfileTable Exception : " + e);
							FirebaseCrashlytics.getInstance().recordException(e);
						}

						deviceContactIds.add((int) contactId);
						ContactInfoBean phone = getContactInfo(String.valueOf(contactId), data1);
						phone.setName_tag(Common.getNumberTypeLabel(numberType));
						contactInfoList.add(phone);
            
					} else if (updateContact && "vnd.android.cursor.item/phone_v2".equals(mimetype)) {
						contactValues.clear();
						if (!TextUtils.isEmpty(picPath)) {
							contactValues.put("PIC_LOCAL_PATH", picPath);
						}
						contactValues.put("CONTACT_DATA_NAME", displayName);
						contactValues.put("PROFILE_PIC_ID", profilePictureId);
						contactValues.put("PROFILE_PIC_VERSION", -1);
						contactValues.put("CONTACTLOOKUPKEY", lookUp);
						contactValues.put("CONTACT_TYPE", 3);
						contactValues.put("CDATA_VERSION", dataVersion);
						contactValues.put("CONTACT_DATA_VALUE", data1);
						contactValues.put("CONTACT_DATANUM_NORMALIZED", data1);
						contactValues.put("CONTACT_DATASUBTYPE", numberType);
						contactValues.put("DELETE_SYNC_FLAG", true);

						// A data id that is not yet in the contact table is handed to
						// modifyContactsForSdk18 instead of being updated by id.
						if (isKnownDataId) {
							// With an id of 0 the contact row update is skipped, but the profile
							// row below is still updated by contact id.
							if (id != 0) {
								whereArgs[0] = String.valueOf(id);
								engine.getDbHelper().update(TableType.ContactTable, contactValues,
										"CONTACT_DATA_ID=?", whereArgs);
							}

							deviceContactIds.add((int) contactId);
							// Only numbers not inserted during this run are added to
							// contactInfoList, which avoids listing the same number twice.
							if (!addedContactKeys.contains(data1)) {
								ContactInfoBean phone = getContactInfo(String.valueOf(contactId), data1);
								phone.setName_tag(Common.getNumberTypeLabel(numberType));
								contactInfoList.add(phone);
							}

							profileValues.clear();
							if (!TextUtils.isEmpty(picPath)) {
								profileValues.put("PIC_LOCAL_PATH", picPath);
								profileValues.put("CROP_PIC_LOCAL_PATH", "");
							}
							profileValues.put("DISPLAY_NAME", displayName);
							profileValues.put("LOCAL_NAME", displayName);
							// whereArgs is shared by both updates; slot 0 is overwritten before
							// each one.
							whereArgs[0] = String.valueOf(contactId);
							engine.getDbHelper().update(TableType.ProfileTable, profileValues,
									"CONTACT_ID=?", whereArgs);
						} else {
							modifyContactsForSdk18(data1, displayName, picPath);
						}
					}

			    // The cursor advances once per processed row here. Every early continue above
			    // moves the cursor itself first.
			    if (cur.isAfterLast()) {
			        if (Engine.DEBUG) WelravoApp.getAppCore().logInfo("updatedContactCursorToList() : cur is after last true ");

			        break;
			    } else {
			        cur.moveToNext();
			    }
			}
		   
		   	if (contactInfoList.size() > 0) {
		   		ServiceRequest reqObj = new ServiceRequest();
		   		(reqObj).contactIds = deviceContactIds.toString();
		   		if (Engine.DEBUG) WelravoApp.getAppCore().logInfo("addContactsToDB : Device Contact Is : " + (reqObj).contactIds);
		   		(reqObj).contactInfos = contactInfoList;
		   		(reqObj).forceSync = true;
		   		
		   		deviceContactIds.clear();
		   	}
	     
		   
        } catch (Exception e) {
            WelravoApp.getAppCore().logError("updatedContactCursorToList() : Exception is ; " + e);
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
			// The transaction is marked successful even after an exception was caught above, so
			// every row written before the failure is committed rather than rolled back.
			engine.getDbHelper().database.setTransactionSuccessful();
			engine.getDbHelper().database.endTransaction();
        }

    }

    /*
     * Sets the user type, IV user id and FB/TW flags of the profile
     * from the data rows of the given contact.
     */
    private void setUserType2(ContactBean cbean,
            ProfileBean pbean) {
        if (cbean == null || pbean == null) {
            if (Engine.DEBUG) WelravoApp.getAppCore().logWarning("setUserType() : cbean or pbean is null");
            return;
        }

        Engine engine = Engine.getInstance();

        ArrayList<ContactBean> tels = engine.getContactTable().getContactsByContactId(
                cbean.getContactId());

        boolean foundTel = false;
        boolean foundEmail = false;
        boolean foundIV = false;
        boolean foundFB = false;
        boolean foundTW = false;
        long tmpIvUserId = 0;

        // find contact type based on following priority first iv then tel then
        // email
        if (tels != null) {

            for (int i = 0; i < tels.size(); ++i) {
                ContactBean tel = tels.get(i);
                if (tel == null)
                    continue;

                tel.getContactId();
                // The first row carrying an IV user id wins and ends the loop. FB and Twitter ids
                // on that row and on any later rows are not looked at.
                if (tel.getIvUserId() > 0) {
                    foundIV = true;
                    tmpIvUserId = tel.getIvUserId();
                    break;
                } else if ("tel"
                        .equalsIgnoreCase(tel.getContactDataType()))
                    foundTel = true;
                else if ("e".equalsIgnoreCase(tel
                        .getContactDataType()))
                    foundEmail = true;
                if (!TextUtils.isEmpty(tel.getContactFBId()))
                    foundFB = true;
                if (!TextUtils.isEmpty(tel.getContactTwitterId()))
                    foundTW = true;
            }

        }
        // The priority is iv, then tel, then e. If none is found, the profile's IV flag, type and
        // user id are left unchanged. FB and TW are only ever set to 1 here, never cleared.
        if (foundIV) {
            pbean.setIV(1);
            pbean.setContactType("iv");
            pbean.setIvUserId(tmpIvUserId);
        } else if (foundTel) {
            pbean.setIV(0);
            pbean.setContactType("tel");
            pbean.setIvUserId(0);
        } else if (foundEmail) {
            pbean.setIV(0);
            pbean.setContactType("e");
            pbean.setIvUserId(0);
        }
        if (foundFB)
            pbean.setFB(1);
        if (foundTW)
            pbean.setTW(1);

    }
    
    /**
     * Does nothing once contacts are loaded, or when contactIds is null or empty.
     */
    public void findDbProfileByContactId2(String contactIds) {
        if (Engine.DEBUG) WelravoApp.getAppCore().logInfo("findDbProfileByContactId() :  readContactById::contactIds::  " + contactIds);
        if (contactsLoaded) {
            return;
        }

        Cursor result = null;

        try {
            if (contactIds == null || contactIds.length() <= 0) {
                return;
            }

            Engine engine = Engine.getInstance();
            /* get the profile cursor for the given contact ids */
            result = engine.getProfileTable()
                    .getProfileCursor(contactIds);
            if (result != null) {
            	if (Engine.DEBUG) WelravoApp.getAppCore().logDebug("findDbProfileByContactId() :  findDbProfileByContactId DB Cursor Size : " + result.getCount());
                fillProfileFromCursor(result);
            } else {
            	if (Engine.DEBUG) WelravoApp.getAppCore().logDebug("findDbProfileByContactId() :  readContact DB Cursor is null");
            }
        } catch (Exception e) {
            // log the error
            e.printStackTrace();
            if (Engine.DEBUG) WelravoApp.getAppCore().logInfo("findDbProfileByContactId() : Exception:   " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (Engine.DEBUG)  WelravoApp.getAppCore().logInfo("findDbProfileByContactId() :  exit " );
    }

    /**
     * contactIds must not be null, because it is logged before the request is built. flag is set
     * before request 116 is sent.
     */
    public void enquireIvUsers(ArrayList<String> contactIds) {
        Log.v("tag","------------enquire new msg contacts 6263:"+ contactIds.toString());
        MinPhoneEnquireIVUserIds min = new MinPhoneEnquireIVUserIds();
        min.setupRequest(116);
        min.setContact_ids(contactIds);
        min.setIs_iv_user_ids(false);
        min.setUser_secure_key(Engine.getInstance().getConfig().getUserSecureKey());
        if (Engine.DEBUG) WelravoApp.getAppCore().logDebug("PROFILE : reqBean = "+min);
        ServiceRequest request = new ServiceRequest();
        request.requestBean = min;
        flag = true;
        requestToNetwork(116, request);
    }

    /**
     * Returns null for null or empty input. It also returns null as soon as any contact has no
     * stored profile, even though profiles handled before that one have already been saved.
     */
    public ArrayList<BaseBean> fillProfiles(ArrayList<BaseBean> contactList) {

        if (contactList == null || contactList.size() <= 0) {
            return null;
        }

        ArrayList<BaseBean> finalList = new ArrayList<BaseBean>();
        int size = contactList.size();

        /* loop to fill 'P' in the contactList if its in db */
        for (int i = 0; i < size; ++i) {
            // Every element is cast to ContactBean, so the list may hold only ContactBean or null.
            ContactBean cbean = (ContactBean) contactList.get(i);
            if (cbean == null)
                continue;

            ProfileBean pbean = findProfile(cbean.getContactId());
            if (pbean == null) {
                return null;
            }

            mergeContactIntoProfile(cbean, pbean);

            if ("iv".equals(pbean.contactType)) {
                fillProfileJoinedStatus(pbean);
            }

            /* save profile object to db */
            saveProfileBean(pbean);

            // An earlier entry with the same contact id is dropped, so the last profile wins and
            // moves to the end. At most one match can exist, because every add is preceded by this
            // removal.
            for (int j = 0; j < finalList.size(); ++j) {
                if (pbean.getContactId() == ((ProfileBean) finalList.get(j))
                        .getContactId()) {
                    finalList.remove(finalList.get(j));
                }
            }
            finalList.add(pbean);
        }

        return finalList;
    }

    /*
     * it fills the contactInfo field of the given profile
     */
    private void buildContactInfo(ProfileBean bean) {
        if (bean == null) {
            return;
        }

        long contactId = bean.getContactId();

        ArrayList<ContactBean> tels = Engine.getInstance().getContactTable().getContactsByContactId(contactId);
        if (tels == null || tels.size() <= 0)
            return;

        ArrayList<ProfileContactInfo> contactInfo = new ArrayList<ProfileContactInfo>();

        for (int i = 0, size = tels.size(); i < size; ++i) {
            ContactBean contact = tels.get(i);
            if (contact != null) {

                boolean isSameEntryFound = false;
                if (contactInfo.size() > 0) {

                    for (ProfileContactInfo item : contactInfo) {
                        String dNum = item.getContactId();
                        // Stored ids are compared with the raw data value, while tel entries store
                        // the normalized number. Two rows for one tel number that differ in format
                        // can therefore both be added.
                        if (!TextUtils.isEmpty(dNum)
                                && dNum.equalsIgnoreCase(contact
                                .getContactDataValue())) {
                            isSameEntryFound = true;
                            break;
                        }
                    }
                }

                if (!isSameEntryFound) {
                    ProfileContactInfo pc = new ProfileContactInfo();
                    if (contact.getContactDataType().equalsIgnoreCase("tel"))
                        pc.setContactId(contact.getContactDataNumNormalized());
                    else
                        pc.setContactId(contact.getContactDataValue());

                    pc.setIvUserId(contact.getIvUserId());
                    pc.setSubType(contact.getContactDataSubType());
                    pc.setType(contact.getContactDataType());

                    contactInfo.add(pc);
                }
            }

            // The same list is set on every pass, so the profile ends up with all entries. When
            // the contact has no rows, the profile's contactInfo is left unchanged.
            bean.setContactInfo(contactInfo);

        }

    }

    /*
     * it loads profile for given contactId
     * param :
     *   contactId
     *
     * ret :
     *       on success it returns the first matching profile
     *       else it returns null
     */
    private ProfileBean findProfile(long contactId) {

        ArrayList<ProfileBean> profiles = Engine.getInstance().getProfileTable()
                .getProfilesByContactId(contactId);

        if (profiles != null && profiles.size() > 0)
            return profiles.get(0);

        return null;
    }


}
