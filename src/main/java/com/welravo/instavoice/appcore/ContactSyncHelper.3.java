package com.welravo.instavoice.appcore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ContactInfoBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ContactRepository;

import app.logging.FileLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Keeps the in-memory contact and Facebook lists, guarded by acquireLock/releaseLock, and syncs
 * device phone contacts into the contact and profile tables. Cursors and column indexes are
 * fields, so reset3 can close whatever a load left open.
 */
public class ContactSyncHelper extends BaseModel {

    private ArrayList<BaseBean> baseBeans = null;
    private HashMap<String, String> contactNameMap = new HashMap<>();
    private HashMap<String, String> contactLookupMap = new HashMap<>();

    private ArrayList<Integer> deviceContactIds = null;
    ArrayList<BaseBean> facebookBeans = null;

    private boolean syncing = false;
    HashMap<Long, Integer> contactIdToIndex = null;
    private ArrayList<BaseBean> cachedContacts = null;
    ArrayList<BaseBean> contactBeans;
    public HashMap<String, ProfileBean> profileBeanMap;
    private int cursorPosition;
    private int contactCount;
    private int cursorCount;
    private Cursor contactCursor;
    private Cursor profileCursor;
    private Cursor contactCursor2;
    private boolean contactsLoaded;
    private HashSet<Long> contactIdSet;
    HashMap<Long, ProfileBean> profilesById;
    private int photoIdColumn;
    private int dataVersionColumn;
    private int contactIdColumn;
    private int displayNameColumn;
    private int lookupColumn;
    private int rawIdColumn;
    private boolean contactsLoading;
    private int mimetypeColumn;
    private int data1Column;
    private int dataIdColumn;
    private int data2Column;
    private boolean ivDirDeleted;
    private ContentValues contactValues;
    private ContentValues profileValues;
    private boolean contactLoadingDone;
    private String[] selectionArgs;

    /**
     * Builds the contact list for one source type from the cached beans. Type 0 selects nothing,
     * type 1 only beans with ivUserFlag 1, type 5 every bean. Any other type leaves the flag
     * false, so the result gets status -10005. The invitable list is attached on its own, whatever
     * the status.
     */
    public ChatListResult getContacts2(int sourceType, boolean filterHideInInvite) {
        ChatListResult result = new ChatListResult();
        int engineEvent;
        FileLogger fileLogger = WelravoApp.getAppCore();
        boolean bl = false;

        // While image recovery is flagged and no cached list exists yet, return 101 without
        // queuing another load event.
        if (this.ivDirDeleted) {
            if (baseBeans == null || baseBeans.size() == 0) {
                result.status = 101;
                if (Engine.loggingEnabled) {
                    fileLogger.debug("getContacts() : iv folder delete recovery in progress.");
                }
                return result;
            }
        }

        if (Engine.loggingEnabled) {
            fileLogger.info("getContacts : source type : " + sourceType);
        }

        // A missing images directory starts recovery. It writes the lock file, sets the flag,
        // empties the caches and queues a reload. Because the cache is emptied, later calls take
        // the 101 path above until the reload refills it.
        if (!ivDirDeleted) {
            File ivDir = Engine.getInstance().getConfig().getIvImagesDir();
            if (!ContactRepository.imageExists(ivDir)) {
                createLockFile(ivDir);
                ivDirDeleted = true;
                if (Engine.loggingEnabled) {
                    fileLogger.debug("getContacts() : iv images dir deleted. Need to download images");
                }
                acquireLock();
                if (baseBeans != null) {
                    baseBeans.clear();
                }
                if (profilesById != null) {
                    profilesById.clear();
                }
                releaseLock();
                // The status returned here is the id from addEngineEvent2, not one of the fixed
                // codes used below.
                engineEvent = Engine.getInstance().addEngineEvent2(1, 36, null);
                result.status = engineEvent;
                return result;
            } else {
                // The lock is released on both branches before going on. The list is checked again
                // under a new lock further down.
                acquireLock();
                if (baseBeans == null || baseBeans.size() == 0) {
                    if (Engine.loggingEnabled) {
                        fileLogger.debug("getContacts() : contact list null add event to get contact list");
                    }
                    engineEvent = Engine.getInstance().addEngineEvent2(1, 36, null);
                    result.status = engineEvent;
                    releaseLock();
                    return result;
                } else {
                    releaseLock();
                }
            }
        }

        ArrayList<BaseBean> tempList = null;
        try {
            // The lock covers the whole filtering loop and is released in finally, even if a cast
            // or a null throws.
            acquireLock();
            if (Engine.loggingEnabled) {
                fileLogger.info("getContacts : source type : " + sourceType);
            }
            if (Engine.loggingEnabled) {
                fileLogger.info("getContacts() : contact list size : " + baseBeans.size());
            }
            if (contactBeans == null) {
                contactBeans = new ArrayList<>();
            } else {
                contactBeans.clear();
            }

            for(BaseBean baseBean : baseBeans) {
                // Every cached bean must be a ProfileBean. Any other type throws, and the catch
                // below turns the result into an empty list with status -10005.
                ProfileBean bean = (ProfileBean) baseBean;
                switch(sourceType){
                    case 0:
                        bl = false;
                        break;

                    case 1:
                        if (tempList == null) {
                            // 500 is only an initial capacity, not a limit.
                            tempList = new ArrayList<>(500);
                        }
                        if (bean.ivUserFlag == 1) {
                            bl = true;
                            if (Engine.loggingEnabled) {
                                fileLogger.info("ProfileName 1: Diaplay Name :" + bean.getDispName() + " : " + bean.getIvUserId());
                            }
                            break;
                        } else {
                            bl = false;
                            break;
                        }

                    case 5:
                        if (tempList == null) {
                            tempList = new ArrayList<>(baseBeans.size());
                        }
                        bl = true;
                        break;
                }
                if (bl) {
                    // Skip adding celebrity contact to contact list
                    if (!"celebrity".equalsIgnoreCase(bean.userType))
                        tempList.add(bean);
                    // contactBeans is a shared field, cleared on each call. It collects newly
                    // joined beans among those selected, including celebrity ones left out of the
                    // data list. sectionOrder 0 sorts them apart from the rest, which get 1.
                    if (bean.getIsNewJoined() == 1) {
                        contactBeans.add(bean);
                        bean.sectionOrder = 0;
                    } else
                        bean.sectionOrder = 1;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            fileLogger.error("getContacts : " + ex.getMessage());
            FirebaseCrashlytics.getInstance().recordException(ex);
            // An empty list makes the status below -10005 rather than leaving the caller with
            // partial data.
            tempList = new ArrayList<>();
        } finally {
            releaseLock();
        }

        ArrayList<BaseBean> invitableList = Common.getInvitableContacts(WelravoApp.getAppContext(), filterHideInInvite);
        if (invitableList != null && invitableList.size() > 0) {
            result.invitableList = invitableList;
        }

        if (tempList != null && tempList.size() > 0) {
            result.dataList = tempList;
            Collections.sort(result.dataList);
            result.status = 100;
            if (Engine.loggingEnabled) {
                fileLogger.info("getContacts : data list size : " + result.dataList.size());
            }
        } else {
            if (Engine.loggingEnabled) {
                fileLogger.info("getContacts : data list size : null data ");
            }
            result.status = -10005;
        }

        if (Engine.loggingEnabled) {
            fileLogger.info("getContacts :: isIVDirDeleted " +
                    ivDirDeleted + " isContactLoadingDone :: " + contactLoadingDone);
        }
        // Image downloads are queued only once both recovery and contact loading are flagged. Both
        // flags are then cleared, so this happens once per recovery.
        if(ivDirDeleted && contactLoadingDone){
            queueImageDownloads();
            ivDirDeleted = false;
            contactLoadingDone = false;
        }
        return result;
    }

    /**
     * Walks the cursor from its current position and syncs each phone row into the contact table,
     * looked up by formatted number. Matches are updated; rows with no match are inserted into
     * both tables and collected as ContactInfoBeans. An empty cursor is closed at once and no
     * transaction is opened.
     */
    private void updateContactsFromCursor(Cursor cursor) {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug("modifyInstavoiceContactsForSDK18 :: Entry");
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            contactCursor = null;
            return;
        }

        Engine engine = Engine.getInstance();
        Context appContext = WelravoApp.getAppContext();
        SQLiteStatement sqLiteStatement = engine.getContactTable().getInsertStatement();
        SQLiteStatement sqLiteStatement1 = engine.getProfileTable().getInsertStatement();
        try {
            // Every write below runs in one transaction. The finally block always marks it
            // successful, so rows written before an exception are committed.
            engine.getDbHelper().database.beginTransaction();

            photoIdColumn = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
            dataVersionColumn = cursor.getColumnIndex(ContactsContract.Data.DATA_VERSION);
            contactIdColumn = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
            displayNameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            lookupColumn = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
            rawIdColumn = cursor.getColumnIndex(ContactsContract.RawContacts._ID);
            mimetypeColumn = cursor.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE);
            data1Column = cursor.getColumnIndex(ContactsContract.Contacts.Data.DATA1);
            dataIdColumn = cursor.getColumnIndex(ContactsContract.Contacts.Data._ID);
            data2Column = cursor.getColumnIndex(ContactsContract.Data.DATA2);
            int dataSubTypeIndex = cursor.getColumnIndex(ContactsContract.Data.DATA2);
            ArrayList<ContactInfoBean> contactInfoBeanArrayList = new ArrayList<>();

            // deviceContactIds is reused across syncs and only holds ids inserted during this
            // pass.
            if (deviceContactIds != null) {
                deviceContactIds.clear();
            } else {
                deviceContactIds = new ArrayList<>();
            }
            do {
                // Advancing at the top of each pass means a cursor still before its first row
                // starts there. Running out of rows stamps the sync time and ends the loop.
                if (!cursor.moveToNext()) {
                    long time = System.currentTimeMillis();
                    engine.getConfig().setContactSyncTime(time);
                    if (contactInfoBeanArrayList.size() > 0) {
                        ServiceRequest s = new ServiceRequest();
                        s.deviceContactIds = deviceContactIds.toString();
                        if (Engine.loggingEnabled) {
                            WelravoApp.getAppCore().debug("modifyInstavoiceContactsForSDK18 : Device Contact Is : " + s.deviceContactIds);
                        }
                        s.contactInfoList = contactInfoBeanArrayList;
                        s.isDeviceSync = true;
                        deviceContactIds.clear();

                    }
                    break;
                }
                String mimeType = cursor.getString(mimetypeColumn);
                if (!TextUtils.isEmpty(mimeType)) {
                    long contactId = cursor.getLong(contactIdColumn);
                    String contactName = cursor.getString(displayNameColumn);
                    int dataVersion = cursor.getInt(dataVersionColumn);
                    long rawContactId = cursor.getLong(rawIdColumn);
                    long photoId = cursor.getLong(photoIdColumn);
                    String contactKey = cursor.getString(lookupColumn);
                    String contactNumber = cursor.getString(data1Column);
                    if (!TextUtils.isEmpty(contactNumber)) {
                        if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                            // Numbers that cannot be formatted are skipped and never stored.
                            String validNumber = Common.formatE164Checked(appContext, contactNumber);
                            if (!TextUtils.isEmpty(validNumber)) {
                                String numType = cursor.getString(dataSubTypeIndex);
                                // A missing phone type is stored as the string "7".
                                if (numType == null) {
                                    numType = String.valueOf(7);

                                }
                                // contactIdSet must already exist. If it is null, the exception
                                // ends the whole loop. The contact photo is saved only for ids not
                                // yet in the set, so PIC_LOCAL_PATH is written only then.
                                boolean contactSaved = contactIdSet.contains(contactId);
                                String picPath = null;
                                // contactValues is a shared field. Clearing it keeps the previous
                                // row's PIC_LOCAL_PATH from being written for an already-saved
                                // contact.
                                contactValues.clear();
                                if (!contactSaved) {
                                    picPath = savePhotoFromContact(contactId, photoId);
                                    contactValues.put("PIC_LOCAL_PATH", picPath);
                                }
                                contactValues.put("CONTACT_DATA_NAME", contactName);
                                contactValues.put("PROFILE_PIC_ID", photoId);
                                contactValues.put("PROFILE_PIC_VERSION", -1);
                                contactValues.put("CONTACTLOOKUPKEY", contactKey);
                                contactValues.put("CONTACT_TYPE", 3);
                                contactValues.put("CDATA_VERSION", dataVersion);
                                contactValues.put("CONTACT_DATASUBTYPE", numType);
                                contactValues.put("CONTACT_DATA_VALUE", validNumber);
                                contactValues.put("CONTACT_DATANUM_NORMALIZED", validNumber);

                                // selectionArgs must hold at least one slot. Its first slot is
                                // reused: the number here, the contact id for the profile update,
                                // then the raw contact id in the insert fallback.
                                selectionArgs[0] = validNumber;

                                // Matching is by number, so every row holding this number gets
                                // this device contact's name and lookup key.
                                int updatedId = engine.getDbHelper().update(
                                        TableType.ContactTable,
                                        contactValues,
                                        "CONTACT_DATA_VALUE=?",
                                        selectionArgs
                                );

                                if (Engine.loggingEnabled) {
                                    WelravoApp.getAppCore().debug("modifyInstavoiceContactsForSDK18 :: contactUpdateCount " + updatedId);
                                }

                                if (updatedId > 0) {
                                    profileValues.clear();
                                    if (!contactSaved)
                                        profileValues.put("PIC_LOCAL_PATH", picPath);
                                    profileValues.put("DISPLAY_NAME", contactName);
                                    profileValues.put("LOCAL_NAME", contactName);

                                    selectionArgs[0] = String.valueOf(contactId);

                                    int profUpdateId = engine.getDbHelper().update(
                                            TableType.ProfileTable,
                                            profileValues,
                                            "CONTACT_ID=?",
                                            selectionArgs
                                    );

                                    if (Engine.loggingEnabled) {
                                        WelravoApp.getAppCore().debug("modifyInstavoiceContactsForSDK18 :: profileUpdateCount " + profUpdateId);
                                    }

                                    // A contact row exists but no profile row has this contact id,
                                    // so modifyContactsForSdk18 handles the profile side.
                                    if (profUpdateId == 0) {
                                        modifyContactsForSdk18(validNumber, contactName, picPath);
                                    }
                                }
                                // The bind positions 1 to 23 must stay in the column order of the
                                // contact table's insert statement.
                                if (updatedId == 0) {
                                    sqLiteStatement.bindLong(1, contactId);
                                    sqLiteStatement.bindString(2, contactName);
                                    sqLiteStatement.bindString(3, contactKey);
                                    sqLiteStatement.bindNull(4);
                                    sqLiteStatement.bindNull(5);
                                    sqLiteStatement.bindDouble(6, photoId);
                                    sqLiteStatement.bindLong(7, -1);
                                    sqLiteStatement.bindNull(8);
                                    sqLiteStatement.bindString(9, "");
                                    sqLiteStatement.bindLong(10, 3);
                                    sqLiteStatement.bindLong(11, rawContactId);
                                    sqLiteStatement.bindString(12, "tel");

                                    sqLiteStatement.bindLong(13, dataVersion);
                                    if (validNumber == null) {
                                        sqLiteStatement.bindNull(14);
                                    } else {
                                        sqLiteStatement.bindString(14, validNumber);
                                    }
                                    if (validNumber == null) {
                                        sqLiteStatement.bindNull(15);
                                    } else {
                                        sqLiteStatement.bindString(15, validNumber);
                                    }
                                    if (numType == null) {
                                        sqLiteStatement.bindNull(16);
                                    } else {
                                        sqLiteStatement.bindString(16, numType);
                                    }
                                    sqLiteStatement.bindLong(17, 0);
                                    sqLiteStatement.bindLong(18, -1);
                                    sqLiteStatement.bindLong(19, 1);
                                    sqLiteStatement.bindLong(20, 0);
                                    sqLiteStatement.bindLong(21, 0);
                                    sqLiteStatement.bindLong(22, 0);
                                    String e164 = Common.getInternationalFormatNumberIfPossible(appContext, validNumber, validNumber, false);
                                    sqLiteStatement.bindString(23, e164);
                                    try {
                                        // The fallback reuses this row's contactValues, and the
                                        // profile insert and ContactInfoBean below still run
                                        // whichever way this ends.
                                        sqLiteStatement.executeInsert();
                                    } catch (SQLException e2) {
                                        // Insert conflicted: update the existing row by its data id instead
                                        selectionArgs[0] = String.valueOf(rawContactId);
                                        int afterInsertFailureUpdateID = engine.getDbHelper().update(
                                                TableType.ContactTable,
                                                contactValues,
                                                "CONTACT_DATA_ID=?",
                                                selectionArgs
                                        );
                                        if (Engine.loggingEnabled) {
                                            WelravoApp.getAppCore().debug("modifyInstavoiceContactsForSDK18 insert in contact failed trying to update :: " + afterInsertFailureUpdateID);
                                        }
                                        e2.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e2);
                                    } catch (Exception e) {
                                        WelravoApp.getAppCore().log("modifyInstavoiceContactsForSDK18 : Insert Contact in ContactTable Exception : " + e);
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }

                                    // A failed profile insert is logged and ignored. The contact
                                    // is still added to deviceContactIds and the info list.
                                    sqLiteStatement1.bindLong(1, contactId);
                                    sqLiteStatement1.bindString(2, "tel");
                                    sqLiteStatement1.bindString(3, contactName);
                                    sqLiteStatement1.bindString(4, contactName);

                                    try {
                                        sqLiteStatement1.executeInsert();
                                    } catch (Exception e) {
                                        WelravoApp.getAppCore().log("modifyInstavoiceContactsForSDK18 : Insert Contact in ProfileTable Exception : " + e);
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                    deviceContactIds.add((int) contactId);

                                    ContactInfoBean contactInfoBean =
                                            getContactInfo(String.valueOf(contactId), validNumber);
                                    String numTag = Common.getPhoneTypeLabel(numType);
                                    contactInfoBean.setName_tag(numTag);
                                    contactInfoBeanArrayList.add(contactInfoBean);
                                }
                            }
                        }
                    }
                }
            } while (true);
        } catch (Exception e3) {
            WelravoApp.getAppCore().log("modifyInstavoiceContactsForSDK18 : Exception is ; " + e3);
            e3.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e3);
        } finally {
            // These steps run even after an exception: commit, clear dataCleared, release the
            // contact cursor. If a contact event arrived meanwhile, another one is queued so that
            // change is processed.
            engine.getDbHelper().database.setTransactionSuccessful();
            engine.getDbHelper().database.endTransaction();
            engine.dataCleared = false;

            if (contactCursor != null) {
                contactCursor.close();
                contactCursor = null;
            }
            if (engine.contactEventPending) {
                engine.addEngineEvent2(1, 53, null);
            }
        }
    }

    /**
     * Returns 101 with no data while contacts are loading. With no cached Facebook list, it queues
     * a load and returns that event id as the status.
     */
    public ChatListResult getFacebookContacts() {
        ChatListResult result = new ChatListResult();
        ArrayList<BaseBean> tempList = null;
        if (contactsLoading) {
            result.status = 101;
            result.dataList = null;
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().info("getFacebookContact() loading in progress");
            }
        } else {
            ArrayList<BaseBean> fbContactList = facebookBeans;
            // This check runs outside the lock, so the list is checked for null again under the
            // lock before copying.
            if (fbContactList != null && facebookBeans.size() != 0) {
                File facebookImageDir = Engine.getInstance().getConfig().getFacebookImagesDir();
                // With the image directory gone, the helper and the cached list are cleared and
                // the load is queued again after the lock file is written. The status is the id of
                // that second event.
                if (!ContactRepository.imageExists(facebookImageDir)) {
                    Engine.getInstance().getFacebookHelper().clear();
                    int eventId = Engine.getInstance().addEngineEvent2(
                            1, 57,
                            null
                    );
                    result.status = eventId;
                    acquireLock();
                    if (facebookBeans != null) {
                        facebookBeans.clear();
                    }
                    releaseLock();
                    createLockFile(facebookImageDir);
                    eventId = Engine.getInstance().addEngineEvent2(
                            1, 57,
                            null
                    );
                    result.status = eventId;
                } else {
                    result.status = 100;
                    acquireLock();
                    if (facebookBeans != null) {
                        // The copy is made under the lock and sorted outside it, so callers never
                        // reorder or hold the shared list.
                        tempList = new ArrayList<>(facebookBeans.size());
                        tempList.addAll(facebookBeans);
                    }
                    releaseLock();
                    if (tempList != null) {
                        Collections.sort(tempList);
                        result.dataList = tempList;
                    }
                }
            } else {
                int eventId = Engine.getInstance().addEngineEvent2(
                    1, 57,
                    null
                );
                result.status = eventId;
                result.dataList = null;
            }
        }
        return result;
    }

    /**
     * Clears the lists under the lock and then closes the cursors and resets the counters outside
     * it. The lists end up null, so the next getContacts2 call queues a fresh load. Always returns
     * true.
     */
    public boolean reset3() {
        acquireLock();
        if (baseBeans != null) {
            baseBeans.clear();
            baseBeans = null;
        }
        if (cachedContacts != null) {
            cachedContacts.clear();
            cachedContacts = null;
        }
        releaseLock();
        cursorPosition = 0;
        contactCount = 0;
        if (contactCursor != null) {
            contactCursor.close();
            contactCursor = null;
        }
        if (profileCursor != null) {
            profileCursor.close();
            profileCursor = null;
        }
        cursorCount = 0;
        if (contactCursor2 != null) {
            contactCursor2.close();
            contactCursor2 = null;
        }
        contactsLoaded = false;
        resetFbImport();
        return true;
    }

    /**
     * Returns false only for a null bean. Otherwise it returns true even when the profile update
     * changes no row.
     */
    private boolean updateProfileData(ProfileBean profileBean) {
        if (profileBean == null) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().info("updateProfileDataForNewlyJoined : updated null bean to update :");
            }
            return false;
        }
        Engine.getInstance().getProfileTable().updateProfile("ProfileTable", profileBean);
        return true;
    }
}
