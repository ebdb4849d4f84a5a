package com.welravo.instavoice.appcore;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.TrackContactBean;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.respbeans.ContactIVBean;
import com.welravo.instavoice.respbeans.EnquirePhonesResponse;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.UpdateContactRespBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ContactIdParser;
import com.welravo.instavoice.utility.ContactRepository;
import com.welravo.instavoice.utility.PermissionUtil;
import app.logging.FileLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ContactSyncHelper extends BaseModel {

    /**
     * The single ? is bound to a contact data value, which selects profile rows through their
     * CONTACT_ID in ContactTable.
     */
    public static final String contactIdByDataValueQuery = "CONTACT_ID in (select CONTACT_ID from " + TableType.ContactTable + " where CONTACT_DATA_VALUE=?)";
    private ContentValues serverSyncValues;
    private ContentValues contentValues;
    private ContentValues contactUpdateValues;
    private ContentValues profileValues;
    private String[] selectionArgs;
    private ArrayList<BaseBean> baseBeans = null;
    private HashMap<String, String> contactNameMap = new HashMap<>();
    private HashMap<String, String> contactLookupMap = new HashMap<>();
    HashMap<Long, Integer> contactIdToIndex = null;
    public HashMap<String, ProfileBean> profileBeanMap;
    private HashSet<Long> addedContactIds;

    /**
     * Marks the profiles listed in afterDate as server-synced. Then, for each server bean, writes
     * the picture paths and IV id into ContactTable, matched by data value. When a row matched, it
     * also writes the IV fields into ProfileTable.
     */
    private void updateDbWithIvUsers(ArrayList<ContactIVBean> contactIVBeanList, String afterDate) {
        Engine engine = Engine.getInstance();
        try {
            // The converted id list is concatenated into the IN clause rather than bound as an
            // argument.
            if (!TextUtils.isEmpty(afterDate)) {
                String[] args = {ContactIdParser.toIdList(afterDate)};
                serverSyncValues.clear();
                serverSyncValues.put("SERVER_SYNC", true);
                engine.getProfileDao().update(serverSyncValues, "CONTACT_ID IN (" + args[0] + ")", null);
            }
            if (contactIVBeanList != null) {
                engine.getDbManager().db.beginTransaction();
                for (ContactIVBean item : contactIVBeanList) {
                    // The ContentValues fields are reused across iterations, so both are cleared
                    // first. Otherwise columns from the previous bean would be written into this
                    // bean's rows.
                    contentValues.clear();
                    contactUpdateValues.clear();
                    String contactId = item.getContact_id();
                    long iv_user_id = item.getIv_user_id();
                    String pic_uri = item.getPic_uri();
                    if (Engine.loggingEnabled) {
                        engine.getDebugLogger().info("updateDBWithIVUser : remotePicUri :: " + pic_uri);
                    }
                    // Both tables get the remote and local paths. Only the profile row also has
                    // CROP_PIC_LOCAL_PATH set to empty. contactNameMap keeps the remote uri keyed
                    // by the local file name.
                    if (!TextUtils.isEmpty(pic_uri) && !ContactRepository.shouldSkipPicUri(pic_uri)) {
                        String fileName = Common.getFileName(pic_uri);
                        if (Engine.loggingEnabled) {
                            WelravoApp.getLogger().info("updateDBWithIVUser(): file name " + fileName + " uri " + pic_uri);
                        }
                        contactUpdateValues.put("PIC_REMOTE_PATH", pic_uri);
                        contactUpdateValues.put("PIC_LOCAL_PATH", fileName);
                        contentValues.put("PIC_REMOTE_PATH", pic_uri);
                        contentValues.put("PIC_LOCAL_PATH", fileName);
                        contentValues.put("CROP_PIC_LOCAL_PATH", "");
                        if (Engine.loggingEnabled) {
                            engine.getDebugLogger().info("updateDBWithIVUser : adding remotePicUri :: " + pic_uri + " :: ivUserId " + iv_user_id);
                        }
                        this.contactNameMap.put(fileName, pic_uri);
                    }
                    // Profile IV fields are set only for a positive id. ContactTable still
                    // receives IV_USER_ID when it is zero or negative.
                    if (iv_user_id > 0) {
                        contentValues.put("IS_IV", 1);
                        contentValues.put("IV_USER_ID", iv_user_id);
                        contentValues.put("REMOTE_NAME", item.getDisplay_name());
                    }
                    contactUpdateValues.put("IV_USER_ID", iv_user_id);
                    // selectionArgs is a shared one-element array. Slot 0 is overwritten for each
                    // bean and bound by both the ContactTable update and the profile update below.
                    selectionArgs[0] = contactId;
                    int updatedRow = engine.getDbManager().update(TableType.ContactTable, contactUpdateValues, "CONTACT_DATA_VALUE=?", selectionArgs);
                    // No ContactTable row has this data value. The id is queued as a pending
                    // contact and the profile update below is skipped.
                    if (updatedRow == 0) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put(item.getContact_id(), item.getContact_id());
                        Engine.getInstance().getUserSettings().addPendingContacts(map);
                        insertIvUserRecords(contactIVBeanList);
                        Log.e(modelName, "Inserted Rows ------------------>Check in db  ");
                    }
                    contactUpdateValues.clear();
                    if (Engine.loggingEnabled) {
                        WelravoApp.getLogger().info("updateDBWithIVUser:: contactData " + contactId + " ivUserId " + iv_user_id + " updated rowCount " + updatedRow);
                    }
                    // The profile update reuses selectionArgs, so it hits every profile whose
                    // CONTACT_ID maps to this data value in ContactTable.
                    if (updatedRow != 0) {
                        engine.getDbManager().update(TableType.ProfileTable, contentValues, contactIdByDataValueQuery, selectionArgs);
                        contentValues.clear();
                        ContactRepository.refreshContact("" + iv_user_id);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            engine.getDbManager().db.setTransactionSuccessful();
            engine.getDbManager().db.endTransaction();
        }
    }

    /**
     * Requests 7 and 13 are resent with the same request bean when the result code is not 100 or
     * the body status is not "ok" (case-insensitive). Other request ids are ignored. No retry
     * limit is applied here.
     */
    private void handleApiResponse(int requestId, ServerResult response) {
        if (requestId != 7) {
            if (requestId == 13) {
                if (response == null || response.responseCode != 100) {
                    ServiceRequest req = new ServiceRequest();
                    req.requestBean = response.requestBean;
                    requestToNetwork(13, req);
                    return;
                }
                ResponseBean resp = (UpdateContactRespBean) response.responseBean;
                if (resp == null || !resp.getStatus().equalsIgnoreCase("ok")) {
                    ServiceRequest req2 = new ServiceRequest();
                    req2.requestBean = response.requestBean;
                    requestToNetwork(13, req2);
                }
            }
        } else if (response == null || response.responseCode != 100) {
            ServiceRequest req3 = new ServiceRequest();
            req3.requestBean = response.requestBean;
            requestToNetwork(7, req3);
        } else {
            ResponseBean resp2 = (EnquirePhonesResponse) response.responseBean;
            if (resp2 == null || !resp2.getStatus().equalsIgnoreCase("ok")) {
                ServiceRequest req4 = new ServiceRequest();
                req4.requestBean = response.requestBean;
                requestToNetwork(7, req4);
            }
        }
    }

    /**
     * For request 13, every error code except 101 raises engine event (1, 13).
     */
    private void onRequestError(int requestId, ServiceRequest request, int errorCode) {
        if (requestId == 13 && 101 != errorCode) {
            Engine.getInstance().addEngineEvent2(1, 13, null);
        }
    }

    /**
     * Returns a file name only when the photo is copied. It returns null when there is no photo
     * data id, when the contact is in addedContactIds, or when the version stored for photoDataId
     * is at least photoVersion. For example, stored 3 with version 3 skips the copy, and version 4
     * reloads.
     */
    private String loadPhotoIfNeeded(long contactId, long photoDataId, int photoVersion) {
        boolean retrieve;
        String localPicPath;
        String str = null;
        if (photoDataId == 0 || addedContactIds.contains(contactId)) {
            retrieve = false;
        } else if (contactIdToIndex != null && contactIdToIndex.containsKey(Long.valueOf(photoDataId)) && photoVersion <= contactIdToIndex.get(Long.valueOf(photoDataId)).intValue()) {
            retrieve = false;
        } else {
            retrieve = true;
        }
        if (retrieve) {
            localPicPath = savePhotoFromContact(contactId, photoDataId);
        } else {
            localPicPath = str;
        }
        return localPicPath;
    }

    /**
     * Reads the PHOTO blob of the Data row whose _id is photoDataId and saves it as
     * "<contactId>.jpg", e.g. 42 gives "42.jpg". Without READ_CONTACTS it only requests the
     * permission and returns null. It also returns null when there is no row, column or blob.
     */
    private String savePhotoFromContact(long contactId, long photoDataId) {
        String str = null;
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.READ_CONTACTS"})) {
            Common.requestPermissions(new String[]{"android.permission.READ_CONTACTS"});
            return null;
        } else {
            Cursor cursor = WelravoApp.getAppContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, "_id=?", new String[]{String.valueOf(photoDataId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int photoColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO);
                if (photoColumnIndex != -1) {
                    byte[] photoBytes = cursor.getBlob(photoColumnIndex);
                    if (photoBytes != null) {
                        str = contactId + ".jpg";
                        if (Engine.loggingEnabled) {
                            WelravoApp.getLogger().info("updatePhoto :: contactId " + contactId + " fileName :: " + str);
                        }
                        ContactRepository.savePhoto(contactId, str, WelravoApp.getAppContext());
                    }
                } else {
                    Log.e("Error", "Photo column not found.");
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return str;
        }
    }

    /**
     * Upserts the track row keyed by the current IV user id and contact id. The count starts at 1
     * and grows by one per call. Returns the update's row count, -1 when the update throws, and
     * also -1 on the insert path.
     */
    private int insertTrackData2(TrackContactBean data) {
        long start = System.currentTimeMillis();
        FileLogger log = WelravoApp.getLogger();
        Engine e = Engine.getInstance();
        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().info("insertTrackData() : current time is : " + start);
        }
        data.setLastTrackTime(start);
        data.setIvuserid(e.getUserSettings().getIvUserId());
        TrackContactBean result = (TrackContactBean) e.getTrackContactDao().getTrackContact(e.getUserSettings().getIvUserId(), data.getContactId());
        int row = -1;
        if (result == null) {
            if (Engine.loggingEnabled) {
                log.info("insertTrackData() : track bean is null.inserting new row");
            }
            data.setTrackCount(1);
            e.getTrackContactDao().insert(data);
        } else {
            if (Engine.loggingEnabled) {
                log.info("insertTrackData() : data is need to be updated instead of insert.");
            }
            data.setTrackCount(result.getTrackCount() + 1);
            if (Engine.loggingEnabled) {
                log.info("insertTrackData() : teckcount= " + result.getTrackCount());
            }
            try {
                if (Engine.loggingEnabled) {
                    log.info("insertTrackData() : teckcount= " + data.getTrackCount());
                }
                row = e.getTrackContactDao().update(e.getUserSettings().getIvUserId(), data.getContactId(), data);
            } catch (Exception e2) {
                e2.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e2);
                if (Engine.loggingEnabled) {
                    log.error("insertTrackData() : exception caught" + e2);
                }
                return -1;
            }
        }
        long start2 = System.currentTimeMillis();
        // The lock is held while matching in-memory ProfileBeans are updated, so the shared list
        // is not modified during iteration. Every element is cast to ProfileBean.
        acquireListLock();
        if (baseBeans != null && baseBeans.size() > 0) {
            for (int i = 0; i < baseBeans.size(); i++) {
                ProfileBean tempPb1 = (ProfileBean) baseBeans.get(i);
                if (tempPb1.getContactId() == data.getContactId()) {
                    tempPb1.setTrackCount(Integer.toString(data.getTrackCount()));
                    tempPb1.setLastTrackTime(Long.toString(data.getLastTrackTime()));
                    if (Engine.loggingEnabled) {
                        log.info("setTrackData() : trackCount " + tempPb1.getTrackCount());
                    }
                }
            }
        }
        releaseListLock();
        long end2 = System.currentTimeMillis();
        if (Engine.loggingEnabled) {
            log.debug("insertTrackData() : time taken in list iteration: " + (end2 - start2));
        }
        return row;
    }

    /**
     * Takes the first ContactTable match for the mobile number, or 0 when there is none. Zero and
     * positive ids therefore leave the profile untouched.
     */
    void modifyContactsForSdk18(String mobile, String displayname, String mMobileLookupKey) {
        Engine e = Engine.getInstance();
        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().info("modifyInstavoiceContactsForSDK18 :: Contact Id has been artificially created update using phonenumber ");
        }
        Cursor phoneCursor = null;
        long contactId;
        try {
            phoneCursor = e.getDbManager().db.rawQuery("Select CONTACT_ID from ContactTable where CONTACT_DATA_VALUE=?", new String[]{mobile});
            if (phoneCursor != null && phoneCursor.moveToNext()) {
                contactId = phoneCursor.getLong(0);
            } else {
                contactId = 0;
            }
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        // Only artificially created contacts (negative ids) are updated here
        if (contactId < 0) {
            this.selectionArgs[0] = String.valueOf(contactId);
            profileValues.clear();
            profileValues.put("DISPLAY_NAME", displayname);
            profileValues.put("LOCAL_NAME", displayname);
            // The lookup key is stored as PIC_LOCAL_PATH only for contacts not in addedContactIds.
            // For those contacts the existing value stays in place.
            if (!this.addedContactIds.contains(contactId)) {
                profileValues.put("PIC_LOCAL_PATH", mMobileLookupKey);
            }
            e.getDbManager().update(TableType.ProfileTable, profileValues, "CONTACT_ID=?", this.selectionArgs);
            e.flagH = true;
            e.flagG = true;
        }
    }
}
