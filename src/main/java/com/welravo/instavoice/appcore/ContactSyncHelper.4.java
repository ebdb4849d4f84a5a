package com.welravo.instavoice.appcore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.beans.FacebookPicInfo;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.TrackContactBean;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.reqbean.MinPhoneEnquireIVUserIds;
import com.welravo.instavoice.reqbean.NotificatonResp;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.UpdateOrDeleteContact;
import com.welravo.instavoice.respbeans.ContactIVBean;
import com.welravo.instavoice.service.ImageDownLoadAsyncTask;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ContactIdParser;
import com.welravo.instavoice.utility.DateTimeUtils;
import com.welravo.instavoice.utility.SessionTimer;

import app.logging.FileLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Handles engine event codes for contacts: it builds and sends server requests, reads and merges
 * local contact data, and posts results back through the Engine.
 */
public class ContactSyncHelper extends BaseModel
{

    private ArrayList<BaseBean> baseBeans = null;

    private HashMap<String, String> contactNameMap = new HashMap<String, String>();

    private ArrayList<BaseBean> pendingBeans = null;

    HashMap<Long, ProfileBean> profilesById;

    ArrayList<BaseBean> facebookBeans = null;

    private ContentValues contentValues;
    private ContentValues contactUpdateValues;
    private String[] selectionArgs;

    private boolean syncing = false;

    HashMap<Long, Integer> contactIdToIndex = null;

    private ArrayList<BaseBean> loadedBeans = null;
    private Boolean stateFlag;
    private int processedCount;
    private int totalCount;
    private Cursor contactCursor;
    private Cursor profileCursor;
    private int syncState;
    long syncStartTime;
    private boolean contactsLoading;


    /**
     * For each discovered user, either updates the existing contact and profile rows whose
     * CONTACT_DATA_VALUE equals the user's contact id, or inserts a new contact row and profile
     * row for them.
     */
    public void saveDiscoveredIvUsers(ArrayList<ContactIVBean> contacts) {
        Engine engine = Engine.getInstance();
        Context context = WelravoApp.getAppContext();
        DatabaseManager db = engine.getDatabaseManager();
        FileLogger logger = WelravoApp.getAppCore();
        HashMap<String, String> map = engine.getPreferences().getContactMap();

        for (ContactIVBean contact : contacts) {
            // Skip users that the map already links to another contact id
            String iv_user_id2 = String.valueOf(contact.getIv_user_id());
            // A user is skipped only when the preferences map links its iv user id to a different
            // contact id. A null map, or a map entry for the same contact id, lets the user
            // through.
            if (map != null && map.containsKey(iv_user_id2)
                    && !map.get(iv_user_id2).equals(contact.getContact_id())) {
                continue;
            }

                String pic_uri = contact.getPic_uri();
                String contact_id = contact.getContact_id();
                boolean is_rm_conn = contact.isIs_rm_conn();
                Long iv_user_id = contact.getIv_user_id();
                String pic_file_name = Common.getPrefixedKey(pic_uri);
                if (Engine.DEBUG)
                    logger.debug("createRecordsForDiscoveredIvUser(): file name " +
                            pic_file_name + " uri " + pic_uri);

                // Every contact row with this data value gets the new IV_USER_ID, but the profile
                // update below uses only the first row's CONTACT_ID.
                Cursor existingContactCursor = db.rawQuery2("Select * from " + TableType.ContactTable
                                + " where CONTACT_DATA_VALUE = ?"
                        , new String[]{contact_id});
                ContentValues value = new ContentValues();
                if (existingContactCursor != null && existingContactCursor.getCount() > 0 ) {
                    existingContactCursor.moveToFirst();
                    String CONTACT_ID = null;
                    if (existingContactCursor != null && existingContactCursor.moveToFirst()) {
                        int columnIndex = existingContactCursor.getColumnIndex("CONTACT_ID");
                        if (columnIndex != -1) {
                            CONTACT_ID = existingContactCursor.getString(columnIndex);
                        } else {
                            Log.e("Error", "CONTACT_ID column not found.");
                        }
                    }
                    if (existingContactCursor != null) {
                        // CONTACT_ID has already been copied out, so the cursor can be closed
                        // before the updates run.
                        existingContactCursor.close();
                    }
                    value.put("IV_USER_ID", iv_user_id);
                    value.put("RM_CONNECT", is_rm_conn);
                    String [] array = new String[1];
                    array[0] = contact_id;

                    String[] ARRAY2 = new String[1];
                    ARRAY2[0] = CONTACT_ID;

                    db.updateTable2(TableType.ContactTable , value, "CONTACT_DATA_VALUE", array );
                    // The same ContentValues is reused for the profile update, so it is cleared
                    // first.
                    value.clear();

                    value.put("IV_USER_ID", iv_user_id);
                    value.put("IS_IV", 1);
                    value.put("RM_CONNECT", is_rm_conn);
                    db.updateTable2(TableType.ProfileTable , value, "CONTACT_ID" , ARRAY2 );

                } else {
                    Long system_contactId = System.currentTimeMillis();
                    ContentValues[] contentValuesArr = new ContentValues[1];
                    // New rows get CONTACT_ID set to minus the iv user id, so iv user 5021 becomes
                    // -5021. The profile row below must use the same value so that the two rows
                    // join.
                    value.put("CONTACT_ID", 0 - iv_user_id);
                    value.put("CONTACT_DATA_ID", contact_id);
                    value.put("CONTACT_DATA_VALUE", contact_id);
                    value.put("CONTACT_DATANUM_NORMALIZED", contact_id);
                    value.put("CONTACT_TYPE", 1);
                    value.put("IV_USER_ID", iv_user_id);
                    value.put("SERVER_SYNC", true);
                    value.put("LOCAL_SYNC", true);
                    value.put("PIC_LOCAL_PATH", pic_file_name);
                    value.put("PIC_REMOTE_PATH", pic_uri);
                    // contact_id is passed both as the number and as its fallback, so
                    // FORMATTED_NUMBER holds at least the raw id.
                    value.put("FORMATTED_NUMBER",
                            Common.getInternationalFormatNumberIfPossible(context,
                                    contact_id, contact_id, false));
                    value.put("CONTACT_DATA_TYPE", "p");
                    value.put("RM_CONNECT", is_rm_conn);
                    contentValuesArr[0] = value;
                    db.insertBatch(TableType.ContactTable, contentValuesArr);

                    // insert into profile
                    value.clear();
                    // contentValuesArr[0] is the same object as value; the one-element array is
                    // reused for the profile insert.
                    contentValuesArr[0].clear();

                    value.put("CONTACT_ID", 0 - iv_user_id);
                    value.put("IS_IV", 1);
                    value.put("RM_CONNECT", is_rm_conn);
                    value.put("IV_USER_ID", iv_user_id);

                    // DISPLAY_NAME falls back to the contact id when the server name is empty,
                    // while REMOTE_NAME keeps the server value exactly as given.
                    if (!TextUtils.isEmpty(contact.getDisplay_name())) {
                        value.put("DISPLAY_NAME", contact.getDisplay_name());
                    } else {
                        value.put("DISPLAY_NAME", contact_id);
                    }

                    value.put("REMOTE_NAME", contact.getDisplay_name());
                    value.put("PIC_REMOTE_PATH", pic_uri);
                    value.put("PIC_LOCAL_PATH", pic_file_name);
                    contentValuesArr[0] = value;
                    db.insertBatch(TableType.ProfileTable, contentValuesArr);
                    // These engine flags are set only when new rows are inserted, not when
                    // existing rows are updated.
                    engine.flagH = true;
                    engine.flagG = true;
                }
        }
    }


    /**
     * Dispatches one event code. The return value is always false.
     */
    @Override
    public boolean onRequest(int eventType, ServiceRequest request) {
        if (Engine.DEBUG)
            WelravoApp.getAppCore().info("handleUIEvent() : Contacts.java handing event for type : "
                    + eventType);
        switch (eventType) {
            // generic for api requests
            case 7:
            case 63:
            case 27:
            case 28:
            case 30:
            case 52:
            // Shared path: build the request bean, make sure a request object exists, send it, and
            // hand the send result to onRequestError.
            case 56: {
                RequestBean reqBean = getRequestBean2(eventType, request);

                if (reqBean == null) {
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().error("handleUIEvent(): reqBean is null for event Type : " +
                                eventType);
                } else {
                    // Callers may pass a null request; a fresh one is created so the bean has
                    // somewhere to go.
                    if (request == null)
                        request = new ServiceRequest();

                    if (reqBean != null) {
                        request.requestBean = reqBean;
                        onRequestError(eventType, request, requestToNetwork(eventType, request));
                    }
                }
                break;
            }

            // Only queues engine event 95, which this method handles below by building and sending
            // its own request.
            case 72:
                if (request != null) {
                    Engine.getInstance().addEngineEvent2(1, 95, null);
                }
                break;

            case 98:
                Log.v("tag", "------------enquire contacts 1036");
                if (Engine.DEBUG)
                    WelravoApp.getAppCore().info("ContactSync request to server :: time " + System.currentTimeMillis());
                System.out.println("ContactSync request to server :: time " + System.currentTimeMillis());
                request.requestBean = getRequestBean2(eventType, request);
                requestToNetwork(eventType, request);
                break;

            case 163:
                Log.v("tag", "------------enquire v3 contacts 1048");
                if (Engine.DEBUG)
                    WelravoApp.getAppCore().info("ContactSync request to server :: time " + System.currentTimeMillis());
                System.out.println("ContactSync request to server :: time " + System.currentTimeMillis());
                request.requestBean = getRequestBean2(eventType, request);
                requestToNetwork(eventType, request);
                break;


            case 12:
            case 13:
                RequestBean reqBean = getRequestBean2(eventType, request);
                if (reqBean == null) {
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().error("handleUIEvent(): reqBean is null for event Type : " +
                                eventType);
                } else {
                    if (request == null)
                        request = new ServiceRequest();

                    if (reqBean != null) {
                        request.requestBean = reqBean;
                        onRequestError(eventType, request, requestToNetwork(eventType, request));
                    }
                }
                break;

            // Unlike the shared path, the send result here is not passed to onRequestError.
            case 95: {
                RequestBean contactsBean = getRequestBean2(eventType, request);
                if (contactsBean == null) {
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().error("handleUIEvent(): reqBean is null for event Type : " +
                                eventType);
                    break;
                }
                if (request == null)
                    request = new ServiceRequest();

                request.requestBean = contactsBean;
                requestToNetwork(eventType, request);
                break;
            }

            case 116:
                if (request != null) {
                    // The bean is stored on the request and kept locally. The cast to
                    // MinPhoneEnquireIVUserIds happens only when debug logging is on.
                    RequestBean minPhoneBean = request.requestBean = getRequestBean2(eventType, request);
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().debug("identifyIVUsers : minPhoneEnquireForIv :: contactIds "
                                + ((MinPhoneEnquireIVUserIds) minPhoneBean).getContact_ids().size());
                    requestToNetwork(eventType, request);
                }
                break;

            case 46:
                if (request != null) {
                    synchronizeContacts2(request);
                } else {
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().error("handleUIEvent() : CURSORTOLIST : null event object");
                }
                break;


            case 47:
                if (request != null && request.cursor != null) {
                    fillProfileFromCursor(request.dataCursor);
                } else {
                    // With no request or no cursor, progress is reported as 0.
                    onSyncProgress(0);
                }
                break;

            case 94:
                break;

            case 55:
                if (request != null) {
                    insertTrackData2((TrackContactBean) request.payload);
                }
                break;


            // When the import is allowed and the device is online, the Facebook contacts are
            // requested from the server. Offline, the result code is -10006. When the import is
            // not allowed, the code is 100 if cached Facebook beans exist and -10005 otherwise.
            case 57:
                boolean isFBContactImport = shouldImportFbContacts();
                if (isFBContactImport) {
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().info("checkFBContactImport true");
                    // Cleared so that the fresh import replaces any earlier list instead of adding
                    // to it.
                    facebookBeans = null;//to clear the contact list
                    if (Common.isDeviceOnline(WelravoApp.getAppContext())) {
                        if (Engine.DEBUG)
                            WelravoApp.getAppCore().info("checkFBContactImport true and internet available");
                        RequestBean facebookBean = getRequestBean2(eventType, request);
                        if (facebookBean != null) {
                            if (request == null)
                                request = new ServiceRequest();

                            request.requestBean = facebookBean;
                            // Set before the request is sent so the loading state is already
                            // visible when the response arrives.
                            contactsLoading = true;
                            requestToNetwork(eventType, request);
                        }
                    } else {
                        if (Engine.DEBUG)
                            WelravoApp.getAppCore().info("checkFBContactImport true and no internet");
                        ChatListResult chatListResult = new ChatListResult();
                        chatListResult.resultCode = -10006;
                        Engine.getInstance().handleNetworkEvent2(eventType , chatListResult);
                    }

                } else {
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().info("checkFBContactImport false");
                    ChatListResult chatListResult = new ChatListResult();
                    if (facebookBeans!=null && facebookBeans.size()>0){
                        chatListResult.resultCode = 100;
                    }else{
                        chatListResult.resultCode = -10005;
                    }
                    Engine.getInstance().handleNetworkEvent2(eventType , chatListResult);
                }
                break;

            case 36:
                if (request != null && !TextUtils.isEmpty(request.devContactIds)) {
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().info("handleUIEvent() : EventType.GETLOCALCONTACT evObject.devContactIds not empty");
                    // Reads only the parsed device contact ids, passing on both of the request's
                    // refresh and rebuild flags.
                    readContactsFromDb(ContactIdParser.parse(request.devContactIds), request.forceRefresh, request.forceRebuild);
                } else {
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().info("handleUIEvent() : EventType.GETLOCALCONTACT evObject.devContactIds empty");
                    // Reads all contacts without a forced refresh; forceRebuild is still taken
                    // from the request when one exists.
                    readContactsFromDb(null, false, request != null && request.forceRebuild);
                }
                break;

            case 54:
                // Loads the list from the database first when it is empty, so the telephony update
                // has data to work on.
                if (baseBeans == null || baseBeans.size() == 0) {
                    readContactsFromDb(null, false, false);
                }
                updateTelephonyContacts2();
                ChatTilesDataManager.getInstance().setPendingUpdate(true);
                break;



            case 104:
                readPhotoContacts();
                break;

            case 105:
                loadProfileContactIds();
                setPhotosBatch();
                break;

            case 106:
                Engine.getInstance()
                        .getContactCache().clear();
                ChatListResult chatListResult = new ChatListResult();
                chatListResult.resultCode = 100;
                Engine.getInstance().handleNetworkEvent2(106, chatListResult);
                break;

            // Replaces a user's profile picture. The contact rows get the new remote URL and local
            // key, each matching profile gets the same values with its crop path blanked, the old
            // local file is deleted, and the new picture is downloaded.
            case 107:
                if (null != request) {
                    NotificatonResp object = (NotificatonResp) request.payload;

                    String full_url = "http://channels.example" + object.getProfile_pic_uri();

                    ArrayList<String> contact_ids = object.getContact_ids();
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().info("EventType.DOWNLOAD_USER_PROFILE_PIC:  "
                                + object.getProfile_pic_uri() + " contact ids " + object.getContact_ids());

                    String PIC_LOCAL_PATH = Common.getPrefixedKey(full_url);
                    // These shared ContentValues fields are cleared on each use, so no columns
                    // from an earlier event carry over.
                    contactUpdateValues.clear();
                    contactUpdateValues.put("PIC_REMOTE_PATH", full_url);
                    contactUpdateValues.put("PIC_LOCAL_PATH", PIC_LOCAL_PATH);

                    // Now set corresponding entries for the profile table
                    contentValues.clear();
                    contentValues.put("PIC_REMOTE_PATH", full_url);
                    contentValues.put("PIC_LOCAL_PATH", PIC_LOCAL_PATH);
                    contentValues.put("CROP_PIC_LOCAL_PATH", "");

                    if (contact_ids.size() > 0) {
                        for (String contact_id : contact_ids) {
                            // selectionArgs is one shared array; the inner loop overwrites it with
                            // profile ids, so it must be reset before every contact-table update.
                            selectionArgs[0] = contact_id;
                            ArrayList<ContactBean> cachedContacts = Engine.getInstance()
                                    .getContactCache().findContactsByValue(contact_id);

                            Engine.getInstance().getDatabaseManager()
                                    .updateTable2(TableType.ContactTable, contactUpdateValues, "CONTACT_DATA_VALUE=?", selectionArgs);

                            if (cachedContacts != null && cachedContacts.size() > 0)
                                for (ContactBean contactBean : cachedContacts) {
                                    selectionArgs[0] = String.valueOf(contactBean.getContactId());
                                    Engine.getInstance().getDatabaseManager()
                                            .updateTable2(TableType.ProfileTable, contentValues, "CONTACT_ID=?", selectionArgs);
                                    try {
                                        // The old file is found through the cached bean's previous
                                        // PIC_LOCAL_PATH. A failure here is recorded and the loop
                                        // carries on with the next contact.
                                        File file = new File(Engine.getInstance().getPreferences().getStorageDir() + File.separator + contactBean.getPicLocalPath());
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    } catch (Exception err) {
                                        err.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(err);
                                    }
                                }
                        }
                    }

                    // Download the new picture
                    HashMap<String, String> HMPicDetails = new HashMap<String, String>();
                    HMPicDetails.put(PIC_LOCAL_PATH, full_url);

                    // The map always holds one entry at this point, so the download always starts.
                    if (HMPicDetails.size() > 0) {
                        new ImageDownLoadAsyncTask(1, WelravoApp.getAppContext()).execute(HMPicDetails);
                    }

                    Engine.getInstance().flagH = true;
                }
                break;

            case 117:
                if (request != null) {
                    ProfileBean profileBean = (ProfileBean) request.payload;

                    updateContactList2(request.contacts);
                    updateProfileData(profileBean);
                }
                // The result code 100 is posted even when there is no request.
                ChatListResult updateFbData = new ChatListResult();
                updateFbData.resultCode = 100;
                Engine.getInstance().handleNetworkEvent2(117, updateFbData);
                break;

            case 108:
                if (request.contacts != null && request.contacts.size() > 0){
                    updateContactList2(request.contacts);

                    ChatListResult assign_FB_ids = new ChatListResult();
                    assign_FB_ids.resultCode = 100;
                    Engine.getInstance().handleNetworkEvent2(eventType, assign_FB_ids);
                }
                break;

            // Runs a full local contact sync. Duration is logged in whole seconds, so 2,500 ms is
            // logged as 2.
            case 34:
                syncStartTime = System.currentTimeMillis();
                syncing = false;
                pendingBeans = Engine.getInstance().getContactStore().initialize(WelravoApp.getAppContext());
                updateContactList2(pendingBeans);
                long seconds = (System.currentTimeMillis() - syncStartTime) / 1000;
                if (Engine.DEBUG)
                    WelravoApp.getAppCore().info("TimeTaken SyncContact : Total Time In syncing contacts is : " + seconds);

                Engine.getInstance().getSettingsModel().setSyncing(true);
                ChatListResult contactSync = new ChatListResult();
                contactSync.resultCode = 100;


                Engine.getInstance().handleNetworkEvent2(34, contactSync);
                break;

            case 53:
                syncStartTime = System.currentTimeMillis();
                syncing = true;
                loadProfileContactIds();
                loadDataIdVersions();
                Engine.getInstance().getSettingsModel().setSyncing(false);
                break;

            // Only the first id in the request is blocked.
            case 120:
                if (request != null) {
                    if (request.ids != null) {
                        if (request.ids.size() > 0) {
                            blockContact((String) request.ids.get(0));
                        }
                    }
                }
                break;

        }
        return false;

    }

    /**
     * Builds an update-or-delete request set up with code 13, carrying the request's contacts and
     * the user's secure key.
     */
    private RequestBean buildContactRequest(ServiceRequest evObject) {
        RequestBean reqBean;
        ArrayList<ContactBean> contactBeans = (ArrayList<ContactBean>) evObject.contacts;
        reqBean = new UpdateOrDeleteContact();
        reqBean.setupRequest(13);
        ((UpdateOrDeleteContact) reqBean).setContacts(contactBeans);
        ((UpdateOrDeleteContact) reqBean).setUser_secure_key(Engine.getInstance()
                .getPreferences().getUserSecureKey());
        return reqBean;
    }


    /**
     * Merges ProfileBeans into the in-memory list. Every element must be a ProfileBean or the cast
     * fails. Beans are matched on bean.e: a known bean is updated in place through copyFrom, so
     * references held elsewhere stay valid, and a new bean is added to both baseBeans and
     * profilesById so the two stay in step. Beans without contact info are skipped.
     */
    public void updateContactList2(ArrayList beans) {
        if (beans != null && beans.size() > 0) {

            acquireLock();
            if (null != baseBeans && baseBeans.size() > 0) {
                // The lock is held only for the emptiness check here and then again around each
                // map lookup and insert, not across the whole loop.
                releaseLock();
                ArrayList<BaseBean> ary = (ArrayList<BaseBean>) beans;
                ArrayList<ProfileContactInfo> profileContactInfo;
                for (BaseBean bean1 : ary) {
                    ProfileBean bean = (ProfileBean) bean1;
                    profileContactInfo = bean.getContactInfo();
                    if (null != profileContactInfo && profileContactInfo.size() > 0) {

                        acquireLock();
                        ProfileBean present = profilesById.get((bean).e);
                        if (present == null) {

                            if (Engine.DEBUG)
                                WelravoApp.getAppCore().info("###updateContactList() : Adding data in contact list for contact id :  " + ((bean).e) + " :  " + ((bean).i));

                            baseBeans.add(bean);
                            profilesById.put(bean.e, bean);

                        } else {
                            present.copyFrom(bean);

                            if (Engine.DEBUG)
                                WelravoApp.getAppCore().info("###updateContactList() : Replacing to add data in contact list for contact id :  "
                                        + ((bean).e) + " :  " + ((bean).i));
                        }
                        releaseLock();
                    }
                }
            } else {
                // With no list loaded yet, the map is rebuilt and event 36 is queued to read
                // contacts from the database, while the lock is still held.
                initProfileMap();
                Engine.getInstance().addEngineEvent2(1, 36, null);
                releaseLock();
            }
        }
    }


    /**
     * Returns null for empty input and for any parse or mapping failure; callers must handle null.
     */
    private FacebookPicInfo parseFacebookPicInfo(String json) {
        FileLogger logger = WelravoApp.getAppCore();
        if (TextUtils.isEmpty(json)) {
            if (Engine.DEBUG)
                logger.error("getFbPicURLPath() : Facebook profile pic URL in empty or null");
            return null;
        }

        try {
            ObjectMapper mapper = new ObjectMapper();
            // Unknown JSON fields are ignored, so extra properties in the payload do not make
            // mapping fail.
            mapper.configure(
                    DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);

            FacebookPicInfo info = mapper.readValue(json ,
                    FacebookPicInfo.class);
            return info;

        } catch (JsonParseException e) {
            if (Engine.DEBUG)
                logger.error("getFbPicURLPath() : JsonParseException : " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (JsonMappingException e) {
            if (Engine.DEBUG)
                logger.error("getFbPicURLPath() : JsonMappingException : " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (IOException e) {
            if (Engine.DEBUG)
                logger.error("getFbPicURLPath() : IOException : " + e);
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        return null;
    }

    /**
     * Saves one profile through the contact store's list API. Returns false only for a null bean.
     */
    private boolean saveProfileBean(ProfileBean beans) {
        if (null == beans) {
            if (Engine.DEBUG)
                WelravoApp.getAppCore().info("updateProfileDataBeans : updated null bean to update :");

            return false;
        }
        ArrayList<BaseBean> profiles = new ArrayList<BaseBean>();
        profiles.add(beans);
        Engine.getInstance().getContactStore().saveRecords("ProfileTable", profiles);
        return true;
    }

    // Stops the session timer and drops the cached Facebook contacts.
    public boolean resetFbImport() {

        SessionTimer sessionTimer = Engine.getInstance().getSettings();
        if (sessionTimer != null) {
            sessionTimer.stop();
        }

        if (facebookBeans != null) {
            facebookBeans.clear();
            facebookBeans = null;
        }
        return true;
    }

    /**
     * Marks a profile as newly joined when a cached contact's join time lies after 48 hours before
     * now and before the end of today. For example, at 10:00 on day 10 the window runs from 10:00
     * on day 8 to the end of day 10. Each bean overwrites the flag, so the last bean in cache
     * order decides it.
     */
    private void fillProfileJoinedStatus(ProfileBean profileBean) {
        if (profileBean == null) {
            return;
        }
        long contactId = profileBean.getContactId();
        ArrayList<ContactBean> contactBeans = Engine.getInstance()
                .getContactCache().findContacts(contactId);
        if (contactBeans != null) {
            int contactBeansSize = contactBeans.size();
            for (int i = 0; i < contactBeansSize; i++) {
                ContactBean bean = contactBeans.get(i);
                if (bean != null) {
                    long joinedTime = (bean).getJoinedTime();
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().info("fillProfileContactListNew() : Joined Time  1:  setNewJoinedUser " + joinedTime);
                    Date today = new Date();

                    long now = today.getTime();
                    long dayAfterNow = DateTimeUtils.endOfDay(today).getTime();
                    // This is a one-day duration, 86,400,000 ms. The L suffix makes the
                    // multiplication long, and twice this value is 172,800,000 ms.
                    long oneDayFromNow = 24 * 60 * 60 * 1000L;
                    if (joinedTime > (now - 2 * oneDayFromNow)
                            && joinedTime < dayAfterNow) {
                        profileBean.setJoinedTime(joinedTime);
                        profileBean.setIsNewJoined(1);
                    } else {
                        profileBean.setIsNewJoined(0);
                    }
                }
            }
        }
    }
}
