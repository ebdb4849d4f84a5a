package com.welravo.instavoice.appcore;
import android.Manifest;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.Data;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.BlockedUserBean;
import com.welravo.instavoice.beans.ContactInfoBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.TrackContactBean;
import com.welravo.instavoice.respbeans.MinEnquireRes;
import com.welravo.instavoice.service.ImageDownLoadAsyncTask;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PermissionUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactSyncHelper extends BaseModel {
    /**
     * The leading separator still resolves beneath the parent when used as the child in new
     * File(parent, child).
     */
    public static final String LOCK_FILE_NAME = File.separator + ".ivlock";
    private ContentValues m_content_values;
    private Cursor m_cur;
    private ArrayList<BaseBean> m_base_list = null;
    private int contactCursorCnt;
    private boolean contactLoaded;
    private HashMap<String, String> contactNameMap = new HashMap<>();
    private boolean bSyncing = false;
    HashMap<Long, Integer> contactIdToIndex = null;
    private ArrayList<BaseBean> beanList = null;

    public void onSyncProgress(int progress) {

    }

    private void handleMinEnquire(MinEnquireRes minEnquireRes) {

    }

    public void readContactsFromDb(String ids, boolean lastchunk, boolean firstTimeSync) {
        Engine engine = Engine.getInstance();
        if (Engine.DEBUG)
            WelravoApp.getAppCore().debug("readFromContactDB() :  readContact : contactIds : " + ids
                    + " : isLastCheunk :" + lastchunk + " :isFirstTimeSync :"+firstTimeSync);

        // This flag is set only once a non-null cursor has been read. After that, every later call
        // returns here, whatever ids or chunk flags it is given.
        if (contactLoaded) {
            return;
        }


        if (ids != null && ids.length() > 0) {
            identity(ids);
            m_cur = engine.getDbHelper().getContactsByIds(ids);
        } else {
            m_cur = engine.getDbHelper().getContacts(null, null);
        }

        engine.getContactObserver().refresh();

        if (Engine.DEBUG)
            WelravoApp.getAppCore().info("readFromContactDB() : dbcur :" + m_cur);
        if (m_cur != null) {
            contactCursorCnt = m_cur.getCount();
            this.contactLoaded = true;
            if (Engine.DEBUG)
                WelravoApp.getAppCore().info("readFromContactDB() :  readContact DB Cursor Size : " + contactCursorCnt);

            onSyncProgress(0);

            if(lastchunk){
                // The first full sync passes -1 to the download task, and later syncs pass 1. Only
                // a first-time sync fetches support photos and applies the stored MinEnquire
                // response.
                int syn  =1;
                if(firstTimeSync) {
                    syn = -1;
                    fetchSupportPhotos2();
                    handleMinEnquire(engine.getConfig().getMinEnquireRes());
                }

                if(contactNameMap!= null && contactNameMap.size()>0) {
                    ImageDownLoadAsyncTask task = new ImageDownLoadAsyncTask(syn, WelravoApp.getAppContext());
                    // The task gets a shallow copy of the map, so the clear() that follows empties
                    // only the shared field and leaves the task's entries intact.
                    task.execute(new HashMap[]{(HashMap) contactNameMap.clone()});
                    contactNameMap.clear();
                }
            }
        } else {
            if (Engine.DEBUG)
                WelravoApp.getAppCore().info("readFromContactDB() :  readContact DB Cursor is null");
            // A null cursor is reported as an event with result code -10005 instead of throwing.
            // contactLoaded stays false, so a later call can try again.
            ContactsResult rv = new ContactsResult();
            rv.resultCode = -10005;
            engine.handleNetworkEvent2(36, rv);
        }
        if (Engine.DEBUG)
            WelravoApp.getAppCore().debug("readFromContactDB() :  exit ");
    }

    /**
     * Without write permission, this only requests it and returns, so no file is created on that
     * call. An existing lock file is left as it is.
     */
    private void createLockFile(File SDImagePath) {

        if(!PermissionUtil.hasPermissions(WelravoApp.getAppContext(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            Common.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            return;
        }
        File lockFile = new File(SDImagePath, LOCK_FILE_NAME);
        if (!lockFile.exists()) {
            try {
                lockFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                if (Engine.DEBUG) {
                    WelravoApp.getAppCore().error("createLockFile :  " + e.getMessage());
                }
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public boolean isBlockedContact(String identity) {
        Engine engine = Engine.getInstance();
        BlockedUserBean buBean = engine.getDbHelper().getBlockedUser(engine.getConfig().getUserId(), identity);
        // identity must not be null whenever a blocked row is returned, because equalsIgnoreCase
        // is called on it. The comparison ignores case.
        if (buBean != null && identity.equalsIgnoreCase(buBean.getContact_id())) {
            if (Engine.DEBUG)
                WelravoApp.getAppCore().info("addBlockedUserProfileBean() : blocked id is :" + identity);
            return true;
        }
        return false;
    }

    public ContactsResult sendInvitation2(ArrayList<BaseBean> inviteList, String defterPhoneNumber) {
        if (Engine.DEBUG)
            WelravoApp.getAppCore().debug("sendInvitation() : enter");

        ContactsResult r = new ContactsResult();

        // With a null or empty list, no event is queued and resultCode keeps the ContactsResult
        // default.
        if (inviteList != null && inviteList.size() > 0) {
            ServiceRequest serviceInviteRequest = new ServiceRequest();
            serviceInviteRequest.inviteList = inviteList;
            serviceInviteRequest.phoneNumber = defterPhoneNumber;
            r.resultCode = Engine.getInstance().addEngineEvent2(1, 52, serviceInviteRequest);
        } else {
            if (Engine.DEBUG)
                WelravoApp.getAppCore().error("sendInvitation() : inviteList null");
        }
        return r;
    }

    public ContactsResult sendTrackContact(TrackContactBean trackContactBean) {

        ContactsResult rv = new ContactsResult();
        // A null bean queues nothing, and the default resultCode is returned.
        if (trackContactBean != null) {

            ServiceRequest request = new ServiceRequest();
            request.data = trackContactBean;
            rv.resultCode = Engine.getInstance().addEngineEvent2(1, 55, request);
        }
        return rv;
    }

    public ContactsResult sendConversation(ConversationBean convBean) {
        // This always queues an event, even when convBean is null.
        ServiceRequest request = new ServiceRequest();
        ContactsResult r = new ContactsResult();
        request.data = convBean;
        r.resultCode = Engine.getInstance().addEngineEvent2(1, 63, request);
        return r;
    }

    private void fillProfileFromCursor(Cursor dbCursor) {
        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug("fillProfileContactById() :  entry " + dbCursor);
            if (dbCursor != null)
                WelravoApp.getAppCore().info("fillProfileContactById() :  db cursor count : " + dbCursor.getCount());
        }
        if (dbCursor == null) {
            if (Engine.DEBUG)
                WelravoApp.getAppCore().error("fillProfileContactById() : db cursor null");
            return;
        }
        // getColumnIndex returns -1 for a missing column, and the later get calls on such an index
        // throw into the catch below.
        final int CONTACT_DATATYPE = dbCursor.getColumnIndex("CONTACT_DATA_TYPE");
        int CONTACT_DATA_NUMBERTYPE = dbCursor.getColumnIndex("CONTACT_DATA_VALUE");
        int CONTACT_DATA_FORMATED_NUMBER = dbCursor.getColumnIndex("FORMATTED_NUMBER");
        int CONTACT_DATASUBTYPE = dbCursor.getColumnIndex("CONTACT_DATASUBTYPE");
        int CONTACT_ID = dbCursor.getColumnIndex("CONTACT_ID");
        int IV_USER_ID = dbCursor.getColumnIndex("IV_USER_ID");
        int IS_IV = dbCursor.getColumnIndex("IS_IV");
        int CONTACT_TYPE = dbCursor.getColumnIndex("CONTACT_TYPE");
        int DISPLAYNAME = dbCursor.getColumnIndex("DISPLAY_NAME");
        dbCursor.getColumnIndex("LOCAL_NAME");
        dbCursor.getColumnIndex("REMOTE_NAME");
        int LOCAL_PIC = dbCursor.getColumnIndex("_PIC_LOCAL_PATH");
        int REMOTE_PIC = dbCursor.getColumnIndex("_PIC_REMOTE_PATH");
        int PIC_CONTENT_URI = dbCursor.getColumnIndex("PROFILE_PIC_CONTENT_URI");


        ProfileBean bean = null;
        if (Engine.DEBUG)
            WelravoApp.getAppCore().debug("fillProfileContactById() : Inside : ");

        try {
            // Name, type and picture paths come from the first row only. Every row, including the
            // first, adds one ProfileContactInfo.
            if (dbCursor.moveToNext()) {
                bean = new ProfileBean(dbCursor.getInt(CONTACT_ID));
                bean.contactType = dbCursor.getString(CONTACT_TYPE);
                bean.displayName = dbCursor.getString(DISPLAYNAME);
                bean.setPicLoaclPath(dbCursor.getString(LOCAL_PIC));
                bean.setPicRemotePath(dbCursor.getString(REMOTE_PIC));
                bean.picContentUri = dbCursor.getString(PIC_CONTENT_URI);
                ArrayList<ProfileContactInfo> list = new ArrayList<ProfileContactInfo>();
                do {
                    // The first row with IS_IV == 1 sets the IV flag and user id. Later IV rows do
                    // not overwrite it, because getIvUserId() is then non-zero.
                    if (bean.getIvUserId() == 0 && dbCursor.getInt(IS_IV) == 1) {
                        bean.setIV(1);
                        bean.setIvUserId(dbCursor.getInt(IV_USER_ID));
                    }
                    ProfileContactInfo info = new ProfileContactInfo();
                    info.setContactId(Common.sanitize(dbCursor.getString(CONTACT_DATA_NUMBERTYPE)));
                    info.setFormattedNumber(Common.sanitize(dbCursor.getString(CONTACT_DATA_FORMATED_NUMBER)));
                    info.setSubType(dbCursor.getString(CONTACT_DATASUBTYPE));
                    info.setIvUserId(dbCursor.getInt(IV_USER_ID));
                    info.setType(dbCursor.getString(CONTACT_DATATYPE));
                    // With a positive contact id, every entry is marked primary. Otherwise,
                    // primary is decided by the device lookup below.
                    if(bean.getContactId() > 0){
                        info.primary = true;
                    }
                    list.add(info);
                    bean.setContactInfo(list);
                } while (dbCursor.moveToNext());
            }


        } catch (Exception ex) {
            WelravoApp.getAppCore().log("fillProfileContactById() : db exception: " + ex);
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        // This method always closes the cursor it is given, including after an exception, so
        // callers must not reuse it.
        if (dbCursor != null && !dbCursor.isClosed()) {
            dbCursor.close();
        }

        // Only a profile with a negative contact id goes on to search the device's phone and email
        // rows.
        if (bean != null && bean.getContactId() < 0) {
            try {
                List<String> ids = new ArrayList<String>();
                List<String> likeArgs = new ArrayList<String>();
                String countryCode = Engine.getInstance().getConfig().getCountryCode();
                if(bean != null && bean.contactInfo != null) {
                    String existContactIds = "";
                    String where = "";
                    // Each number is normalised before matching. For example, "+919876543210" with
                    // country code "91" becomes "9876543210". replaceFirst reads the country code
                    // as a regex, which matches literally for plain digits.
                    for(int i=0;i<bean.contactInfo.size();i++){
                        String s = bean.contactInfo.get(i).contactId;
                        if (s.startsWith("+")) {
                            s = s.replace("+","");
                        }

                        if (s.startsWith(countryCode)) {
                            s = s.replaceFirst(countryCode, "");
                        }
                        ids.add(s);
                        // values are bound as selection arguments rather than concatenated
                        where = where + "data1 like ? or ";
                        // The pattern is a substring match, so a stored number that contains this
                        // one anywhere also matches.
                        likeArgs.add("%" + s + "%");
                    }

                    where = "(mimetype='vnd.android.cursor.item/phone_v2' or mimetype='vnd.android.cursor.item/email_v2') and "
                            + ((where.length() > 0 && where.lastIndexOf("or") > 0) ? "(" + where.substring(0, where.lastIndexOf("or")) + ")" : where);
                    if (Engine.DEBUG) {
                        WelravoApp.getAppCore().info("fillProfileContactById() : where:: : " + where);
                    }
                    String[] CONTACT_PROJECTION = {Data.DATA1};
                    Cursor cursor = WelravoApp.getAppContext().getContentResolver().query(
                            Data.CONTENT_URI, CONTACT_PROJECTION, where, likeArgs.toArray(new String[0]),
                            null);
                    while (cursor.moveToNext()) {

                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                int columnIndex = cursor.getColumnIndex(Data.DATA1);
                                if (columnIndex != -1) {
                                    String string = cursor.getString(columnIndex);
                                    existContactIds = string;
                                } else {
                                    Log.e("Error", "DATA1 column not found.");
                                }
                            }
                            cursor.close();
                        }

                        // At most one entry is marked primary: the first id found as a substring
                        // of existContactIds. The index i is valid in contactInfo because ids was
                        // filled in the same order.
                        for(int i=0;i<ids.size();i++){
                            if(existContactIds.contains(ids.get(i))){
                                if(bean.contactInfo.size() > i){
                                    bean.contactInfo.get(i).primary = true;
                                    break;
                                }
                            }
                        }

                    }
                    if(cursor != null && !cursor.isClosed()){
                        cursor.close();
                    }
                    if (Engine.DEBUG) {
                        WelravoApp.getAppCore().info("fillProfileContactById() : existContactIds:: : " + existContactIds);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (Engine.DEBUG)
                    WelravoApp.getAppCore().debug("fillProfileContactById() : Exception:: : " + ex);
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    public static ContactInfoBean getContactInfo(String identity,String _contId){
        ContactInfoBean cBean = new ContactInfoBean();
        String GIVEN_NAME = "data2";
        String FAMILY_NAME = "data3";
        String MIDDLE_NAME = "data5";
        String PREFIX = "data4";
        String SUFFIX = "data6";
        String where = "mimetype = ? AND contact_id = ?";
        String[] params = new String[]{"vnd.android.cursor.item/name", String.valueOf(identity)};
        final String[] CONTACT_PROJECTION = {GIVEN_NAME, FAMILY_NAME, MIDDLE_NAME, PREFIX, SUFFIX};
        // Rows are looked up by identity, but the returned bean carries _contId. If several name
        // rows exist, the values from the last row in data2 order are kept.
        Cursor cursor = WelravoApp.getAppContext().getContentResolver().query(Data.CONTENT_URI, CONTACT_PROJECTION, where, params, "data2");

        String firstName = "";
        String lastName = "";
        String middleName = "";
        String namePrefix = "";
        String nameSuffix = "";
        // A null cursor yields a bean with empty name parts. Values read from a row may still be
        // null if the column is null.
        if(cursor != null) {
            while (cursor.moveToNext()) {
                int columnIndexGivenName = cursor.getColumnIndex(GIVEN_NAME);
                int columnIndexFamilyName = cursor.getColumnIndex(FAMILY_NAME);
                int columnIndexMiddleName = cursor.getColumnIndex(MIDDLE_NAME);
                int columnIndexPrefix = cursor.getColumnIndex(PREFIX);
                int columnIndexSuffix = cursor.getColumnIndex(SUFFIX);

                if (columnIndexGivenName != -1) {
                    String givenName = cursor.getString(columnIndexGivenName);
                    firstName = givenName;
                } else {
                    WelravoApp.getAppCore().error("GIVEN_NAME column not found.");
                }

                if (columnIndexFamilyName != -1) {
                    String familyName = cursor.getString(columnIndexFamilyName);
                    lastName = familyName;
                } else {
                    WelravoApp.getAppCore().error("FAMILY_NAME column not found.");
                }

                if (columnIndexMiddleName != -1) {
                    String middleName1 = cursor.getString(columnIndexMiddleName);
                    middleName = middleName1;
                } else {
                    WelravoApp.getAppCore().error("MIDDLE_NAME column not found.");
                }

                if (columnIndexPrefix != -1) {
                    String prefix = cursor.getString(columnIndexPrefix);
                    namePrefix = prefix;
                } else {
                    WelravoApp.getAppCore().error("PREFIX column not found.");
                }

                if (columnIndexSuffix != -1) {
                    String suffix = cursor.getString(columnIndexSuffix);
                    nameSuffix = suffix;
                } else {
                    WelravoApp.getAppCore().error("SUFFIX column not found.");
                }


            }
            cBean.setContact_id(_contId);
            cBean.setName_prefix(namePrefix);
            cBean.setFirst_name(firstName);
            cBean.setMiddle_name(middleName);
            cBean.setLast_name(lastName);
            cBean.setName_suffix(nameSuffix);
        }else{
            cBean.setContact_id(_contId);
            cBean.setName_prefix(namePrefix);
            cBean.setFirst_name("");
            cBean.setMiddle_name(middleName);
            cBean.setLast_name(lastName);
            cBean.setName_suffix(nameSuffix);
        }
        if (cursor != null) {
            cursor.close();
        }
        return cBean;
    }
        private String identity(String ids){
            return ids;
        }

    /**
     * The unchecked cast lets a checked Throwable be thrown without a throws clause. This method
     * never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
