package com.welravo.instavoice.appcore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import app.logging.FileLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.reqbean.ContactDetailUpdateDelInfo;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.reqbean.ContactUpdateDelList;
import com.welravo.instavoice.reqbean.MinContactList;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.SendMsg;
import com.welravo.instavoice.reqbean.UpdateOrDeleteContact;
import com.welravo.instavoice.respbeans.CalendarBean;
import com.welravo.instavoice.respbeans.FetchContactsResponse;
import com.welravo.instavoice.respbeans.GroupDataResponse;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.SendMessageResponse;
import com.welravo.instavoice.respbeans.UpdateContactRespBean;
import com.welravo.instavoice.service.ImageDownLoadAsyncTask;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ContactRepository;
import com.welravo.instavoice.utility.GroupDetailsStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

/**
 * Keeps the in-memory profile list (baseBeans) in step with the contact tables and server replies.
 * Every read or change of baseBeans happens between acquireLock() and releaseLock(), and only one
 * contact cursor is handled at a time.
 */
public class ContactSyncHelper extends BaseModel {
    /**
     * Static, so it is shared by every instance. Both updates for one photo pass this same array,
     * so its single slot must hold the current contact id when each update runs.
     */
    private static final String[] contactIdArgs = new String[1];
    private ContentValues contentValues2;
    private int contactCount;
    private int cursorPosition;
    private Cursor contactCursor;
    private HashSet<Long> addedContactIds;
    private HashSet<Long> skippedContactIds;
    private ArrayList<BaseBean> baseBeans = null;
    private HashMap<String, String> contactNameMap = new HashMap<>();
    private ArrayList<BaseBean> pendingBeans = null;
    private boolean syncing = false;
    HashMap<Long, Integer> contactIdToIndex = null;
    private int contactIdColumn2;
    private int deletedRows;
    private int failedRows;

    /**
     * Holds the lock for the whole scan. Every baseBeans entry is cast to ProfileBean, and
     * blockedId must be non-null.
     */
    private void setContactsBlocked(String blockedId, String displayName, boolean blocked) {
        ArrayList<ProfileContactInfo> contactInfo;
        if (this.baseBeans != null) {
            acquireLock();
            int nSize = this.baseBeans.size();
            for (int i = 0; i < nSize; i++) {
                ProfileBean profileBean = (ProfileBean) this.baseBeans.get(i);
                if (!(profileBean == null || (contactInfo = profileBean.getContactInfo()) == null)) {
                    for (int j = 0; j < contactInfo.size(); j++) {
                        ProfileContactInfo contactInfo2 = contactInfo.get(j);
                        if (contactInfo2 != null) {
                            // An entry with a server user id is matched only on that id as text,
                            // never on its contact id. Either match ignores case.
                            if (contactInfo2.getIvUserId() > 0) {
                                if (blockedId.equalsIgnoreCase(String.valueOf(contactInfo2.getIvUserId()))) {
                                    contactInfo2.setBlocked(blocked);
                                }
                            } else if (blockedId.equalsIgnoreCase(contactInfo2.getContactId())) {
                                contactInfo2.setBlocked(blocked);
                            }
                        }
                    }
                }
            }
            releaseLock();
        }
    }


    /**
     * Returns false only when there is no response. Request contacts are marked as server-synced
     * before the response is read, so they count as synced even when the reply later deletes them.
     */
    private boolean updateOrDeleteTelephonyContacts(UpdateOrDeleteContact contactBean
            , UpdateContactRespBean responseBean) {
        Engine engine = Engine.getInstance();
        FileLogger appCore = WelravoApp.getAppCore();
        if (Engine.loggingEnabled) {
            appCore.info("updateorDeleteTelephonyContacts() : entry");
        }

        if (responseBean == null) {
            return false;
        }

        ArrayList<ContactDetailUpdateDelInfo> updateDetailBeans;
        if (contactBean != null) {
            ArrayList<ContactUpdateDelList> contactList = contactBean.getContacts();
            if (contactList != null) {
                if (Engine.loggingEnabled) {
                    appCore.info("updateorDeleteTelephonyContacts() : Enquire phone request bean Size is " + contactList.size());
                }
                for (int n = 0; n < contactList.size(); n++) {
                    ContactUpdateDelList contactBeans = contactList.get(n);
                    updateDetailBeans = contactBeans.getContact_list();
                    if (updateDetailBeans != null) {
                        for (ContactDetailUpdateDelInfo contactDetailInfo : updateDetailBeans) {
                            engine.getContactRepository().markServerSynced(contactDetailInfo.getContact_sub_type());
                        }
                    }
                }
            }
        } else {
            if (Engine.loggingEnabled) {
                appCore.info("updateorDeleteTelephonyContacts() : Enquire phone request bean is null");
            }
        }

        ArrayList<ContactUpdateDelList> contactList = responseBean.getContacts();
        if (contactList != null) {
            for (int i = 0; i < contactList.size(); i++) {
                ContactUpdateDelList contactBeans = contactList.get(i);
                if (contactBeans == null) {
                    continue;
                }
                ArrayList<BaseBean> updateBaseBeans = new ArrayList<>();
                if (Engine.loggingEnabled) {
                    appCore.info("updateorDeleteTelephonyContacts() : Updating contact bean ");
                }
                updateDetailBeans = contactBeans.getContact_list();
                if (updateDetailBeans != null && updateDetailBeans.size() > 0) {
                    for (ContactDetailUpdateDelInfo contactDetailInfo : updateDetailBeans) {
                        ArrayList<ContactBean> contactBeans2 = engine.getContactRepository().getContactsByContactDataId(contactDetailInfo.getContact_sub_type());
                        if (contactDetailInfo != null) {
                            ContactBean contact = contactBeans2.get(0);
                            if (contact == null) {
                                continue;
                            }
                            // A contact is deleted only when the status is "ok" and the message
                            // either contains "Deleted" (case-sensitive) or equals "No contact
                            // found" (ignoring case). Any other reply updates the row.
                            if (contactBeans.getStatus().equalsIgnoreCase("ok")) {
                                String statusMessage = contactBeans.getStatus_msg();
                                if (statusMessage.contains("Deleted") || statusMessage.equalsIgnoreCase("No contact found")) {

                                    if (Engine.loggingEnabled) {
                                        appCore.info("updateorDeleteTelephonyContacts() : deleting contact for name : " + contact.getContactDataName() + " : Id =" + contact.getContactId());
                                    }
                                    // Deletes the repository row first, so deleteFromContactList2
                                    // can tell from the rows left whether the profile still has
                                    // any contact data.
                                    engine.getContactRepository().deleteContactByContactId2((int) contact.getContactDataId());
                                    deleteFromContactList2(contact);
                                    continue;
                                }
                            }

                            contact.setIvUserId(contactDetailInfo.getIv_user_id());
                            contact.setVsmsUserId(contactDetailInfo.isVsms_user() ? 1L : 0L);
                            contact.setContactType(1);
                            contact.setServerSync(true);
                            String selection = "CONTACT_DATA_ID = ?";
                            String selectionArgs[] = new String[]{String.valueOf(contact.getContactDataId())};

                            // The whole list goes in, but the selection limits the write to the
                            // first contact's data row.
                            engine.getContactRepository().updateContacts(contactBeans2, selection, selectionArgs);
                            ArrayList<ContactBean> contact1List = engine.getContactRepository().getContactsByContactId(contact.getContactId());
                            if (contact1List != null) {
                                for (int j = 0; j < contact1List.size(); j++) {
                                    updateBaseBeans.add(contact1List.get(j));
                                }
                            }
                        }
                    }
                }

                // Runs once per response entry, even when nothing was collected for it.
                updateContactList2(fillProfiles(updateBaseBeans));
            }
        }

        return true;
    }

    /**
     * The loop has no break, so if several profiles share the contact id, the last one wins. The
     * lock is released before the repository query. If rows remain under the id, the profile is
     * rebuilt and saved. Otherwise it is dropped from both the list and the profile table.
     */
    private void deleteFromContactList2(ContactBean cb) {
        FileLogger appCore = WelravoApp.getAppCore();
        if (cb == null) {
            if (Engine.loggingEnabled) {
                appCore.error("deleteFromContactList() : contact bean is null");
            }
            return;
        }

        long cId = cb.getContactId();
        ProfileBean mntcBean = null;

        acquireLock();
        if (baseBeans != null && baseBeans.size() > 0) {
            for (int i = 0; i < baseBeans.size(); i++) {
                ProfileBean profileBean = (ProfileBean) baseBeans.get(i);
                if (profileBean.getContactId() == cId) {
                    mntcBean = profileBean;
                }
            }
        }

        releaseLock();
        Engine engine = Engine.getInstance();
        ArrayList<ContactBean> contact1List = engine.getContactRepository().getContactsByContactId(cId);
        if (mntcBean != null) {
            if (contact1List != null && contact1List.size() != 0) {
                if (Engine.loggingEnabled) {
                    appCore.info("deleteFromContactList() : Contact list found null : ");
                }
                setUserType2(cb, mntcBean);
                buildContactInfo(mntcBean);
                ArrayList<BaseBean> tempList = new ArrayList<>();
                tempList.add(mntcBean);

                Engine.getInstance().getProfileUtil().updateProfilesByType("ProfileTable", tempList);

            } else {
                if (Engine.loggingEnabled) {
                    appCore.info("deleteFromContactList() : removing contact from contact list : " + mntcBean.getDispName());
                }
                acquireLock();
                baseBeans.remove(mntcBean);
                releaseLock();
                Engine.getInstance().getProfileUtil().deleteProfileByContactId2(cId);
            }
        }
    }

    /**
     * The local baseBeans shadows the field. The scan reads this.baseBeans, and matches are added
     * to the local list, which is returned. It is empty when the reply is not "ok", and partial if
     * an exception stops the loop.
     */
    private ArrayList<BaseBean> handleInviteResponse(ContactsResult contactsResult) {
        ArrayList<BaseBean> baseBeans = new ArrayList<>();
        Engine engine = Engine.getInstance();
        FileLogger appCore = WelravoApp.getAppCore();
        try {
            if (Engine.loggingEnabled) {
                appCore.debug("handleInviteResp() :Enter");
            }
            SendMessageResponse responseBean = (SendMessageResponse) contactsResult.responseBean;
            SendMsg requestBean = (SendMsg) contactsResult.requestBean;
            if (responseBean == null || requestBean == null
                    || !responseBean.getStatus().equalsIgnoreCase("ok")) {
                if (Engine.loggingEnabled) {
                    appCore.info("handleInviteResp() : Server status is not successfull");
                }
            } else {
                String vsmsLimits = responseBean.getVsms_limits();
                if (!TextUtils.isEmpty(vsmsLimits)) {
                    engine.getUserSettings().storeVsmsLimits(vsmsLimits);
                }
                ArrayList<ContactIdList> contactIdList = requestBean.getContact_ids();
                String friendFbIds = requestBean.getFriend_fb_user_ids();
                String[] friendFbIdsList = null;
                if (!TextUtils.isEmpty(friendFbIds)) {
                    // A value such as "11,,22" gives an empty middle item, which the loop below
                    // skips.
                    friendFbIdsList = friendFbIds.split(",");
                }
                if (contactIdList != null) {
                    for (int i = 0; i < contactIdList.size(); i++) {
                        ContactIdList contactIdList2 = contactIdList.get(i);
                        String contactId = null;
                        contactId = contactIdList2.getContact();
                        String type = contactIdList2.getType();
                        acquireLock();
                        // A profile is added once per requested contact id that matches. Two
                        // matching ids add it twice, which only sets the same invite flags again.
                        for (int j = 0; j < this.baseBeans.size(); j++) {
                            ProfileBean profileBean = (ProfileBean) this.baseBeans.get(j);
                            ArrayList<ProfileContactInfo> list = profileBean.getContactInfo();
                            if (list != null && list.size() > 0) {
                                for (int k = 0; k < list.size(); k++) {
                                    ProfileContactInfo contactInfo = list.get(k);
                                    // Only "tel" entries are matched against the profiles. Other
                                    // entry types are skipped here.
                                    if (contactInfo != null && !TextUtils.isEmpty(type) && type.equalsIgnoreCase("tel") && contactInfo.getContactId() != null && contactInfo.getContactId().equalsIgnoreCase(contactId)) {
                                        baseBeans.add(profileBean);
                                        break;
                                    }
                                }

                            }
                        }
                        releaseLock();
                    }
                    for (int i = 0; i < baseBeans.size(); i++) {
                        ProfileBean profileBean = (ProfileBean) baseBeans.get(i);
                        profileBean.setInviteStatus(2);
                        profileBean.setIsInvited(1);
                    }
                }

                if (friendFbIdsList != null && friendFbIdsList.length > 0) {
                    for (String facebookUserId : friendFbIdsList) {
                        if (!TextUtils.isEmpty(facebookUserId)) {
                            engine.getProfileUtil().markInvitedByFacebookId(facebookUserId);
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            appCore.log("handleInviteResp() : Exception is : " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return baseBeans;
    }


    /**
     * Only type 12 carries contacts and groups. Any other type with a non-null response returns
     * true and changes nothing.
     */
    private boolean updateTelephonyContacts3(RequestBean requestBean, ResponseBean responseBean, int type) {
        FileLogger fl = WelravoApp.getAppCore();
        if (Engine.loggingEnabled) {
            fl.info("updateTelephonyContacts() : entry");
        }
        if (responseBean == null) {
            return false;
        }

        ArrayList<GroupDataResponse> groups = null;
        ArrayList<MinContactList> cl = null;
        Engine engine = Engine.getInstance();

        if (type == 12) {
            FetchContactsResponse bean = (FetchContactsResponse) responseBean;
            cl = bean.getContacts();
            groups = bean.getGroups();
        }

        if (cl != null) {
            HashMap<String, String> groupMap = new HashMap<>();
            for (int i = 0; i < cl.size(); i++) {
                MinContactList contact = cl.get(i);
                if (contact == null) {
                    continue;
                }

                ArrayList<BaseBean> contactBeans = new ArrayList<>();
                String contactId = contact.getContactId();
                long ivUserId = 0;
                String profilePicUrl = contact.getPic_uri();
                try {
                    // If reading the id fails, it stays 0, so the contact is handled as having no
                    // server user.
                    ivUserId = contact.getIvUserId();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);

                }

                CalendarBean jt = contact.getTrDate();
                // Defaults to the current time when no date is sent. The given fields go straight
                // to Calendar.set, whose months start at 0, and the milliseconds of the current
                // time are kept.
                Calendar joinTime = Calendar.getInstance();
                if (jt != null) {
                    joinTime.set(jt.getYear(), jt.getMonth(), jt.getDayOfMonth(), jt.getHourOfDay(), jt.getMinute(), jt.getSecond());
                }

                if (Engine.loggingEnabled) {
                    fl.info("updateTelephonyContacts() :Phone number: " + contactId + " : profilePicUrl : " + profilePicUrl + " ivUserId ::  " + ivUserId);
                }

                ArrayList<ContactBean> contactList = engine.getContactRepository().getContactsByNameOrEmail(contactId);
                if (contactList == null || contactList.size() == 0) {
                    continue;
                }

                for (ContactBean bean : contactList) {
                    if (bean == null) {
                        continue;
                    }
                    // The old id is kept before it is overwritten. When the server now sends no
                    // user id, the old one is removed from the stored set and its presence is
                    // updated.
                    long ivid = bean.getIvUserId();
                    bean.setIvUserId(ivUserId);
                    bean.setContactType(1);
                    bean.setServerSync(true);
                    bean.setServerDisplayName(contact.getDisplay_name());
                    bean.setIs_rm_conn(contact.isIs_rm_conn());

                    // The joined time is set only the first time an id is seen. The id is added to
                    // the stored set further down, so this check must stay before that add.
                    if (ivUserId > 0 && !ContactRepository.isInStoredSet(String.valueOf(ivUserId))) {
                        bean.setJoinedTime(joinTime.getTimeInMillis());
                    }

                    String selection = "CONTACT_DATA_ID = ?";

                    String selectionArgs2[] = new String[]{String.valueOf(bean.getContactDataId())};
                    ArrayList<ContactBean> updateList = new ArrayList<>();
                    updateList.add(bean);
                    // The row is written before the new picture paths are set below. Those paths
                    // reach fillProfiles through the bean, but not this update.
                    engine.getContactRepository().updateContacts(updateList, selection, selectionArgs2);
                    if (!TextUtils.isEmpty(profilePicUrl) && !profilePicUrl.equals(bean.getPicRemotePath())) {
                        String localFilePath = Common.t(profilePicUrl);
                        // Keyed by local path, so one picture shared by several contacts is
                        // downloaded once.
                        groupMap.put(localFilePath, profilePicUrl);
                        bean.picLocalPath = localFilePath;
                        bean.picRemotePath = profilePicUrl;
                    }
                    contactBeans.add(bean);

                    if (ivUserId > 0) {
                        ContactRepository.addToStoredSet(String.valueOf(ivUserId));
                    } else {
                        ContactRepository.removeFromStoredSet(String.valueOf(ivid));
                        int result = engine.getPresence().updatePresence(contactId, ivid, contactId);
                        if (result > 0) {
                            engine.contactsChanged = true;
                        }
                    }
                }
                ArrayList<BaseBean> profileList = fillProfiles(contactBeans);
                if (profileList != null) {
                    updateContactList2(profileList);
                }
            }

            if (groups != null) {
                for (GroupDataResponse groupBean : groups) {
                    String channelId = groupBean.getGroup_id_str();
                    long createDate = groupBean.getCreation_date_long();
                    String channelName = groupBean.getSubject();
                    if (TextUtils.isEmpty(channelName)) {
                        channelName = "Group";
                    }
                    // Groups are stored under a random negative number
                    long phoneNum = 0 - UUID.randomUUID().getMostSignificantBits();
                    String profilePicUrl = groupBean.getProfile_pic_path();
                    String localFilePath = Common.s(profilePicUrl);

                    if (Engine.loggingEnabled) {
                        fl.info("updateTelephonyContacts() : groupId: " + channelId + " : profilePicUrl : " + profilePicUrl + " localFilePath ::  " + localFilePath);
                    }
                    // A group already in the stored list is not inserted again. It is appended
                    // only after its profile, contact and member rows are written.
                    if (!TextUtils.isEmpty(channelId) && !ContactRepository.isInStoredList(channelId)) {
                        GroupDetailsStore groupDetailsStore = engine.getGroupDetailsStore();
                        groupDetailsStore.insertGroupDetailsProfile(channelId, createDate, channelName, phoneNum, profilePicUrl, localFilePath);
                        groupDetailsStore.insertGroupDetailsContact(channelId, createDate, channelName, phoneNum, profilePicUrl, localFilePath);
                        groupDetailsStore.insertGroupMembers(channelId, createDate, groupBean.getGroup_user_list());
                        ContactRepository.appendToStoredList(channelId);
                        if (!TextUtils.isEmpty(profilePicUrl)) {
                            groupMap.put(localFilePath, "http://channels.messaging.example" + profilePicUrl);
                        }
                    }
                }
                // Set whenever a groups list arrives, even an empty one.
                engine.groupsChanged = true;
            }

            if (!groupMap.isEmpty()) {
                if (Engine.loggingEnabled) {
                    fl.info("updateTelephonyContacts() : groupMap size : " + groupMap.size());
                }

                new ImageDownLoadAsyncTask(1, WelravoApp.getAppContext()).execute(groupMap);
            }

            // Called once after all contacts and groups, whether or not any presence changed.
            engine.getPresence().flush();
        }

        return true;

    }

    /**
     * Only one cursor is taken at a time. While contactCursor is set, a new request is dropped,
     * not queued.
     */
    public void synchronizeContacts2(ServiceRequest request) {
        Engine engine = Engine.getInstance();
        FileLogger fl = WelravoApp.getAppCore();

        if (Engine.loggingEnabled) {
            fl.info("synchronizeContacts : entry ");
        }

        Cursor cursor = request.cursor;

        if (cursor == null) {
            if (Engine.loggingEnabled) {
                fl.error("null cursor ");
            }
            return;
        }
        if (contactCursor != null) {
            if (Engine.loggingEnabled) {
                fl.error("Cursor processing in Progress");
            }
            return;
        }
        contactCursor = cursor;
        cursorPosition = 0;
        contactCount = contactCursor.getCount();

        if (Engine.loggingEnabled) {
            fl.info("synchronizeContacts() : total cursor count : " + contactCount);
        }
        // While a sync is running, only event 54 is posted. Otherwise any pending profiles are
        // inserted first, with a length of 0 when there are none, and then event 35 is posted.
        if (syncing) {
            engine.addEngineEvent2(1, 54, null);
        } else {
            int len = pendingBeans != null ? pendingBeans.size() : 0;
            engine.getProfileUtil().insertProfilesInChunks(pendingBeans, 0, len);
            engine.addEngineEvent2(1, 35, null);
        }

        if (Engine.loggingEnabled) {
            fl.info("synchronizeContacts : exit ");
        }

    }


    /**
     * Column indexes are cached only when start is 0, so later chunks depend on an earlier call on
     * the same cursor with start 0. Despite their names, deletedRows holds the PHOTO_ID column
     * index and failedRows holds the _ID column index. addedContactIds and skippedContactIds must
     * be set before this runs.
     */
    private void addUpdateLocalPhotos(Cursor cur, int start, int count, boolean isSyncDb, boolean isUpdate) {
        cur.moveToPosition(start);
        if (start == 0) {
            contactIdColumn2 = cur.getColumnIndex(ContactsContract.CommonDataKinds.Photo.CONTACT_ID);
            deletedRows = cur.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_ID);
            failedRows = cur.getColumnIndex(ContactsContract.CommonDataKinds.Photo._ID);
        }
        long pContactsDataId, pPhotoId;
        int resultCount = 0;
        int pSocVersion = 0;

        Context context = WelravoApp.getAppContext();
        ContentResolver resolver = context.getContentResolver();
        Engine engine = Engine.getInstance();

        while (resultCount < count && !cur.isAfterLast()) {
            long pContactId = cur.getLong(contactIdColumn2);
            pContactsDataId = cur.getLong(failedRows);
            String pPhotoIdStr = cur.getString(deletedRows);
            // The cursor moves forward before the skip check, so the continue below cannot revisit
            // a row. Skipped rows still count toward count.
            cur.moveToNext();
            resultCount++;
            // Once a photo is stored for a contact, later rows of the same contact are ignored.
            // Rows without a photo id and skipped contacts are ignored too.
            if (addedContactIds.contains(pContactId) || TextUtils.isEmpty(pPhotoIdStr) || skippedContactIds.contains(pContactId)) {
                continue;
            }

            pPhotoId = Long.parseLong(pPhotoIdStr);

            // PHOTO_ID names a data row, so that row is read by its _ID. data15 is the column that
            // Photo.PHOTO names.
            Cursor pCur = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"data15", "data_version"},
                    ContactsContract.Data._ID + "=?",
                    new String[]{pPhotoIdStr},
                    null);
            if (pCur == null || !pCur.moveToFirst()) {
                if (pCur != null) {
                    pCur.close();
                }
                continue;
            }
            byte[] byteImage = null;
            if (pCur != null && pCur.moveToFirst()) {
                int idx = pCur.getColumnIndex("data_version");
                int idx2 = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO);
                if (idx != -1) {
                    pSocVersion = pCur.getInt(idx);
                } else {
                    Log.e("Error", "DATA_VERSION column not found.");
                }


                if (idx2 != -1) {
                    byteImage = pCur.getBlob(idx2);
                } else {
                    Log.e("Error", "PHOTO column not found.");
                }
            }


            if (byteImage != null) {
                // Added only when a photo blob was actually read, so a contact whose lookup failed
                // can still be tried from a later row.
                addedContactIds.add(pContactId);

                // For contact 42, the file name is "42.jpg" in both tables.
                String imageName = String.valueOf(pContactId);
                String extension = ".jpg";
                String imageNameWithExtension = imageName + extension;
                int rowsUpdated;
                contactIdArgs[0] = String.valueOf(pContactId);
                contentValues2.clear();
                contentValues2.put("PIC_LOCAL_PATH", imageNameWithExtension);
                contentValues2.put("CROP_PIC_LOCAL_PATH", "");
                engine.getDatabaseHelper().updateRecord(TableType.ProfileTable, contentValues2,
                        "CONTACT_ID=?", contactIdArgs);

                // Cleared so that CROP_PIC_LOCAL_PATH, which is meant only for the profile table,
                // is not carried into the contact table update.
                contentValues2.clear();
                contentValues2.put("PROFILE_PIC_ID", pPhotoId);
                contentValues2.put("PROFILE_PIC_VERSION", pSocVersion);
                contentValues2.put("PIC_LOCAL_PATH", imageNameWithExtension);
                rowsUpdated = engine.getDatabaseHelper().updateRecord(TableType.ContactTable, contentValues2,
                        "CONTACT_ID=?", contactIdArgs);

                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().info("AddUpdateLocalPhoto 1 : Image Name : "
                            + rowsUpdated + " : - " +
                            pContactId + " : " + pContactsDataId + " == " + pPhotoIdStr
                            + " : " + pSocVersion);
                }

                ContactRepository.downloadImage(pContactId, imageNameWithExtension, context);
            }

            if (pCur != null)
                pCur.close();
        }
    }

}
