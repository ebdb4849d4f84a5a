package com.welravo.instavoice.appcore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.FacebookBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.SupportContactBean;
import com.welravo.instavoice.beans.UpdateContactBean;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.reqbean.BlockUnblockContactsList;
import com.welravo.instavoice.reqbean.BlockUnblockReqBean;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.reqbean.FromLocationReq;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.SendMsg;
import com.welravo.instavoice.respbeans.ContactIVBean;
import com.welravo.instavoice.service.ImageDownLoadAsyncTask;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ContactRepository;
import com.welravo.instavoice.utility.DateTimeUtils;
import com.welravo.instavoice.utility.ProfileUtil;
import app.logging.FileLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import android.os.Build;
import com.welravo.instavoice.reqbean.CelebrityList;
import com.welravo.instavoice.reqbean.EnquirePhonesEx;
import com.welravo.instavoice.reqbean.FetchBlockedUser;
import com.welravo.instavoice.reqbean.FetchContacts;
import com.welravo.instavoice.reqbean.FetchFollowing;
import com.welravo.instavoice.reqbean.FollowUnfollow;
import com.welravo.instavoice.reqbean.ImportContact;
import com.welravo.instavoice.reqbean.MinPhoneEnquireContacts;
import com.welravo.instavoice.reqbean.MinPhoneEnquireIVUserIds;
import com.welravo.instavoice.reqbean.UpdateOrDeleteContact;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.provider.ContactsContract;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.beans.ContactInfoBean;
import java.util.Collections;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.beans.FacebookPicInfo;
import com.welravo.instavoice.beans.TrackContactBean;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.reqbean.NotificatonResp;
import com.welravo.instavoice.utility.ContactIdParser;
import com.welravo.instavoice.utility.SessionTimer;
import java.io.IOException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import com.welravo.instavoice.respbeans.EnquirePhonesResponse;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.UpdateContactRespBean;
import com.welravo.instavoice.utility.PermissionUtil;
import android.content.SharedPreferences;
import com.welravo.instavoice.beans.BlockedUserBean;
import com.welravo.instavoice.respbeans.BlockedUserList;
import com.welravo.instavoice.respbeans.FetchBlockedUserRespBean;
import com.welravo.instavoice.respbeans.FetchContactsResponse;
import com.welravo.instavoice.respbeans.FetchFollowingResponse;
import com.welravo.instavoice.respbeans.FollowingListResp;
import com.welravo.instavoice.respbeans.FriendList;
import com.welravo.instavoice.respbeans.ImportContactResponse;
import com.welravo.instavoice.respbeans.MinEnquireRes;
import android.content.ContentResolver;
import com.welravo.instavoice.reqbean.ContactDetailUpdateDelInfo;
import com.welravo.instavoice.reqbean.ContactUpdateDelList;
import com.welravo.instavoice.reqbean.MinContactList;
import com.welravo.instavoice.respbeans.CalendarBean;
import com.welravo.instavoice.respbeans.GroupDataResponse;
import com.welravo.instavoice.respbeans.SendMessageResponse;
import com.welravo.instavoice.utility.GroupDetailsStore;
import java.util.Calendar;
import java.util.UUID;
import android.Manifest;
import android.provider.ContactsContract.Data;
import java.util.List;

/*
 * Contact model: keeps the contact and profile state, builds block and
 * invite requests and stores the records of users found on the server.
 */
public class ContactSyncHelper extends BaseModel
{

    /**
     * The single instance built by getInstance; releaseInstance resets it and sets it back to
     * null, so the next getInstance call builds a fresh model.
     */
    private static ContactSyncHelper instance;
    /**
     * One-element argument array shared by every instance because it is static;
     * addContactsFromCursor and addUpdateLocalPhotos overwrite slot 0 just before each query that
     * uses it.
     */
    private static final String[] contactIdArgs = new String[1];
    /**
     * Selects the contact ids of every ContactTable row whose CONTACT_DATA_VALUE equals the bound
     * value, so a profile update can be aimed at a number rather than at a contact id;
     * contactIdByDataValueQuery holds the same text.
     */
    public static final String CONTACT_ID_BY_DATA_VALUE_WHERE = "CONTACT_ID in (select CONTACT_ID from "
            + TableType.ContactTable + " where CONTACT_DATA_VALUE=?)";
    /**
     * Hidden file name that createLockFile adds under an image directory once that directory has
     * been found missing.
     */
    public static final String LOCK_FILE_NAME = File.separator + ".ivlock";
    /**
     * Holds the _id column index while addContactsFromCursor runs; it is read alongside
     * rawIdColumn, which caches the same column.
     */
    private int batchIndex;
    private int deletedRows;
    private int failedRows;
    /**
     * Column indexes cached from the current device cursor; addContactsFromCursor sets them only
     * on its first chunk and updateContactsFromCursor on each call, so a later chunk relies on the
     * values an earlier chunk left here.
     */
    private int rawIdColumn;
    private int mimetypeColumn;
    private int data1Column;
    private int data2Column;
    private int data3Column;
    private int contactIdColumn2;
    private int lookupColumn;
    private int displayNameColumn;
    private int photoIdColumn;
    private int versionColumn;
    /**
     * Reusable value sets: contentValues and contactUpdateValues carry profile and contact columns
     * for picture and IV user updates, contactValues and profileValues are used by the device sync
     * paths, and contentValues2 by the photo pass; each method clears them before filling.
     */
    private ContentValues contentValues;
    private ContentValues contentValues2;
    private ContentValues contactValues;
    /**
     * Preset by initialize, then cleared and refilled by updateDbWithIvUsers before it marks rows
     * as synced with the server.
     */
    private ContentValues serverSyncValues;
    private ContentValues profileValues;
    private ContentValues contactUpdateValues;
    /**
     * One-element argument array shared by the device sync, picture and IV user updates; callers
     * write slot 0 right before each query, so two queries in a row must set it again in between.
     */
    private String[] selectionArgs;
    /**
     * The cached profile list the screens read; onSyncProgress replaces it together with
     * profilesById, and every edit or scan in this class takes the lock first.
     */
    private ArrayList<BaseBean> baseBeans;
    /**
     * Pending picture downloads keyed by local file name with the remote URL as value; each method
     * that launches an ImageDownLoadAsyncTask passes a clone of it and then clears it, so entries
     * wait here until the next such launch.
     */
    private HashMap<String, String> contactNameMap;
    /**
     * Pending Facebook picture downloads built by callback event 57, local path to URL, cloned
     * into a download task and cleared.
     */
    private HashMap<String, String> contactLookupMap;
    /**
     * Device contact ids collected while a batch of device rows is written; cleared at the start
     * of each batch.
     */
    private ArrayList<Integer> deviceContactIds;
    /**
     * Device contacts read by event 34; synchronizeContacts2 inserts them in chunks when syncing
     * is false.
     */
    private ArrayList<BaseBean> pendingBeans;
    ArrayList<BaseBean> facebookBeans;
    /**
     * Set true by event 53 and false by event 34; synchronizeContacts2 uses it to choose between
     * the chunked update path (event 54) and inserting pendingBeans (event 35).
     */
    private boolean syncing;
    /**
     * Maps each stored CONTACT_DATA_ID to its name and data version so addContactsFromCursor can
     * skip rows that have not changed; filled only below API level 18.
     */
    private HashMap<Long, UpdateContactBean> dataIdVersions;
    /**
     * Maps a stored profile picture id to its picture version; loadPhotoIfNeeded reads it to skip
     * photos already saved at the same or a newer version.
     */
    HashMap<Long, Integer> contactIdToIndex;
    private ArrayList<BaseBean> cachedContacts;
    /**
     * Filled by getContacts2 with the profiles marked as newly joined, cleared on each call.
     */
    ArrayList<BaseBean> contactBeans;
    public HashMap<String, ProfileBean> profileBeanMap;
    /**
     * Set by enquireIvUsers so that the next event 116 answer without IV user ids is saved through
     * saveDiscoveredIvUsers; callback clears it after one use.
     */
    private Boolean flag;
    /**
     * Row count of contactCursor and the next row to read, used below API level 18 where the
     * device cursor is consumed 1000 rows per event 54.
     */
    private int contactCount;
    private int cursorPosition;
    /**
     * Non-null while a device contact cursor is being processed; synchronizeContacts2 refuses a
     * new cursor until the old one is closed and cleared.
     */
    private Cursor contactCursor;
    private Cursor profileCursor;
    private int cursorCount;
    private Cursor contactCursor2;
    /**
     * When true, findDbProfileByContactId2 returns without reading anything; reset3 sets it back
     * to false.
     */
    private boolean contactsLoaded;
    /**
     * The device cursor readPhotoContacts opens for the photo pass; setPhotosBatch walks it 500
     * rows at a time and closes it at the end.
     */
    private Cursor facebookCursor;
    /**
     * photoIndex is the next row of facebookCursor to process and pendingEvent its row count; both
     * return to 0 when the pass ends.
     */
    private int photoIndex;
    private int pendingEvent;
    /**
     * While true, readPhotoContacts returns at once, so only one photo pass is started.
     */
    private boolean fullRefresh;
    long syncStartTime;
    /**
     * Data values (formatted numbers) already in the contact table or inserted during this import;
     * addContactsFromCursor inserts a number only when it is absent here.
     */
    private HashSet<String> addedContactKeys;
    /**
     * Contact ids whose photo has already been saved in the current photo pass; setPhotosBatch
     * clears it when the pass ends.
     */
    private HashSet<Long> addedContactIds;
    /**
     * Contact ids of profiles that have a non-empty remote picture path, reloaded by
     * loadProfileContactIds before each photo batch and each sync start.
     */
    private HashSet<Long> profileContactIds;
    /**
     * Index of baseBeans by contact id, used by updateContactList2 to find an existing profile
     * without scanning the list.
     */
    HashMap<Long, ProfileBean> profilesById;
    /**
     * True while a Facebook import request is out; set by onRequest event 57 and cleared by
     * callback event 57.
     */
    private boolean contactsLoading;
    /**
     * True from the moment getContacts2 finds the image directory missing until the profiles are
     * reloaded and queueImageDownloads has run.
     */
    private boolean ivDirDeleted;
    /**
     * Set by onSyncProgress when a fresh list is in place; getContacts2 uses it together with
     * ivDirDeleted to start the picture downloads only once.
     */
    private boolean contactLoadingDone;

    private ContactSyncHelper()
    {
        baseBeans = null;
        contactNameMap = new HashMap<String, String>();
        contactLookupMap = new HashMap<String, String>();
        deviceContactIds = null;
        pendingBeans = null;
        facebookBeans = null;
        syncing = false;
        dataIdVersions = null;
        contactIdToIndex = null;
        cachedContacts = null;
        new HashSet<Integer>();
        contactBeans = new ArrayList<BaseBean>();
        profileBeanMap = new HashMap<String, ProfileBean>();
        flag = false;
        contactCount = 0;
        cursorPosition = 0;
        contactCursor = null;
        profileCursor = null;
        cursorCount = 0;
        contactCursor2 = null;
        contactsLoaded = false;
        facebookCursor = null;
        photoIndex = 0;
        pendingEvent = 0;
        fullRefresh = false;
        syncStartTime = 0L;
        addedContactKeys = new HashSet<String>();
        addedContactIds = new HashSet<Long>();
        profileContactIds = new HashSet<Long>();
        profilesById = null;
        contactsLoading = false;
        ivDirDeleted = false;
        contactLoadingDone = false;
        modelName = "ContactModel";
        baseBeans = null;
        lock = null;
        Context context = WelravoApp.getAppContext();
        // Must run last, because initialize creates the reusable ContentValues and argument array
        // that the other methods use.
        initialize(context);
    }

    /**
     * Builds the block/unblock request for the conversation's receiver: the receiver type becomes
     * the contact type (a celebrity is sent as iv), and the operation is the opposite of the
     * current block state, so the same event toggles it; for any other receiver type the entry
     * carries only the operation.
     */
    private RequestBean buildBlockRequest(ServiceRequest srvReq) {
        BlockUnblockReqBean requestBean = new BlockUnblockReqBean();
        ConversationBean conversationBean = srvReq.conversation;
        BlockUnblockContactsList contactsList;
        ArrayList<BlockUnblockContactsList> contacts = new ArrayList<BlockUnblockContactsList>();
        contactsList = new BlockUnblockContactsList();
        // Each branch requires a conversation; types other than iv, tel, g and celebrity leave
        // type and id unset on the entry.
        if (conversationBean != null
                && "iv".equalsIgnoreCase(conversationBean.receiverType)) {
            contactsList.setContact_type("iv");
            contactsList.setContact_id(conversationBean.receiverId);
        } else if (conversationBean != null
                && "tel".equalsIgnoreCase(conversationBean.receiverType)) {
            contactsList.setContact_type("tel");
            contactsList.setContact_id(conversationBean.receiverId);
        } else if (conversationBean != null
                && "g".equalsIgnoreCase(conversationBean.receiverType)) {
            contactsList.setContact_type("g");
            contactsList.setContact_id(conversationBean.receiverId);
        } else if (conversationBean != null
                && "celebrity".equalsIgnoreCase(conversationBean.receiverType)) {
            // Celebrity receivers are blocked as ordinary iv users.
            contactsList.setContact_type("iv");
            contactsList.setContact_id(conversationBean.receiverId);
        }

        /*
         * Pass 'u' to unblock the user and 'b' to block the user.
         */
        boolean isBlocked = ChatTilesDataManager.isBlockedUser(conversationBean
                .receiverId);
        // A user who is blocked now gets "u" and anyone else gets "b", so repeated calls alternate
        // between block and unblock.
        if (isBlocked) {
            contactsList.setOperation("u");
        } else {
            contactsList.setOperation("b");
        }
        contacts.add(contactsList);
        // The bean carries 63, the same id that onRequest and callback use for this event, so the
        // answer reaches the block handling in callback.
        requestBean.setupRequest(63);
        requestBean.setContacts(contacts);
        requestBean.setUser_secure_key(Engine.getInstance().getRegistrationModel()
                .getUserSecureKey());
        return requestBean;
    }


    /**
     * Builds the invite message for the profiles in srvReq: phone and e-mail entries of each
     * profile become contact ids, Facebook profiles add their ids to a comma-separated list, and
     * the text, location and sender fields are set; returns null when no profiles were given.
     */
    private RequestBean buildInviteRequest(ServiceRequest srvReq) {
        FileLogger logger = WelravoApp.getAppCore();
        if (Engine.loggingEnabled) {
            logger.debug("sendInviteRest() : Enter ");
        }

        SendMsg sendMsgObj = null;
        Context context = WelravoApp.getAppContext();

        ArrayList contactList = srvReq.profiles;

        if (contactList != null && contactList.size() > 0) {

            if (Engine.loggingEnabled) {
                logger.debug("sendInviteRest() : contact list is not null ");
            }

            ArrayList<ContactIdList> contactIdList = new ArrayList<ContactIdList>();
            ContactIdList iDlist = null;
            FromLocationReq fromLocationReq = new FromLocationReq();
            sendMsgObj = new SendMsg();
            // Message text; it stays empty when no phone or e-mail entry was found, and each
            // matching entry overwrites it, so the last matching entry decides the text.
            String invStatus = "";
            String mFacebookNames = "";

            for (int i = 0; i < contactList.size(); i++) {
                iDlist = null;
                ProfileBean profileBean = (ProfileBean) contactList.get(i);
                if (profileBean != null) {

                    /** Collect the ids of Facebook contacts */
                    if ("fb".equals(profileBean.contactType)) {
                        // Each id is put in front, so ids 11 then 22 give "22,11," with a trailing
                        // comma.
                        mFacebookNames = profileBean.contactId + ","
                                + mFacebookNames;
                    }

                    ArrayList<ProfileContactInfo> profileContactInfo = profileBean
                            .getContactInfo();
                    if (profileContactInfo != null
                            && profileContactInfo.size() > 0) {
                        // Every entry gets a fresh ContactIdList, but only tel and e entries are
                        // added to the request; other types are dropped.
                        for (int j = 0; j < profileContactInfo.size(); j++) {
                            iDlist = new ContactIdList();
                            ProfileContactInfo contactInfo = profileContactInfo
                                    .get(j);
                            if (contactInfo != null
                                    && "tel".equalsIgnoreCase(contactInfo
                                    .getType())) {
                                // The invite text comes from the registration model and falls back
                                // to the string resource when that is empty.
                                invStatus = Engine.getInstance()
                                        .getRegistrationModel().getInviteText();
                                if (TextUtils.isEmpty(invStatus)) {
                                    invStatus = context
                                            .getResources()
                                            .getString(R.string.sms_message_phone);
                                }
                                iDlist.setType("tel");
                                iDlist.setContact(contactInfo.getContactId());
                                contactIdList.add(iDlist);
                            } else if (contactInfo != null
                                    && "e".equalsIgnoreCase(contactInfo
                                    .getType())) {
                                // An e-mail entry sets the text to "invite", so for a profile with
                                // a phone entry followed by an e-mail entry the message text ends
                                // as "invite".
                                iDlist.setType("e");
                                iDlist.setContact(contactInfo.getContactId());
                                contactIdList.add(iDlist);
                                invStatus = "invite";
                            }
                        }
                    }

                }
            }

            // If only Facebook contacts were invited, send the user's own
            // contact together with the Facebook ids.
            if (!TextUtils.isEmpty(mFacebookNames)
                    && TextUtils.isEmpty(invStatus)) {
                // Runs only when some Facebook ids were collected and no phone or e-mail entry set
                // the text, so a mix of Facebook and phone invitees keeps the phone text and adds
                // no own-contact entry; here the sender's own contact id is added as type iv.
                ContactIdList contactIdList2 = new ContactIdList();
                contactIdList2.setContact(Engine.getInstance()
                        .getRegistrationModel().getUserContactId());
                contactIdList2.setType("iv");
                contactIdList.add(contactIdList2);
                sendMsgObj.setFriend_fb_user_ids(mFacebookNames);
                invStatus = "invite";
            }

            sendMsgObj.setType("inv");
            sendMsgObj.setMsg_type("t");
            sendMsgObj.setMsg_subtype(srvReq.subType);
            // For the whatsapp and viber subtypes the text is always "invite", whatever the
            // entries set.
            if (srvReq.subType != null
                    && (srvReq.subType.equals("whatsapp") || srvReq.subType
                    .equals("viber"))) {
                // overriding invite text with static value
                invStatus = "invite";
            }
            // A fresh GUID per request identifies this invite message.
            sendMsgObj.setGuid(Common.generateUuid());
            fromLocationReq = new FromLocationReq();
            // Latitude and longitude are filled only when a last location is known; locale and
            // location name are always set.
            if (Engine.getInstance().getRegistrationModel().getLastLocation() != null) {
                fromLocationReq.setLatitude(String.valueOf(Engine.getInstance()
                        .getRegistrationModel().getLastLocation().getLatitude()));
                fromLocationReq
                        .setLongitude(String.valueOf(Engine.getInstance()
                                .getRegistrationModel().getLastLocation()
                                .getLongitude()));
            }
            fromLocationReq.setLocale(Engine.getInstance().getRegistrationModel()
                    .getLocale());
            fromLocationReq
                    .setLocation_nm(Engine.getInstance().getRegistrationModel()
                            .getLocationName());

            sendMsgObj.setMsg_text(invStatus);
            sendMsgObj.setUser_secure_key(Engine.getInstance()
                    .getRegistrationModel().getUserSecureKey());
            sendMsgObj.setContact_ids(contactIdList);

            sendMsgObj.setFetch_msgs(true);
            sendMsgObj.setFetch_after_msgs_id(Engine.getInstance()
                    .getRegistrationModel().getFetchAfterMsgsId().longValue());

            sendMsgObj.setFrom_location(fromLocationReq);
            sendMsgObj.setContact_id(Engine.getInstance().getRegistrationModel()
                    .getContactId());
            // The bean is set up as request type 4 even though the event that asked for it is 52.
            sendMsgObj.setupRequest(4);
        } else {
            if (Engine.loggingEnabled) {
                logger.error("sendInviteRest() :contactlist is null");
            }

        }

        return sendMsgObj;
    }

    /**
     * Writes records for users the server identified: only users whose contact id is a value in
     * the registration contact map are handled; a profile row is inserted when none exists for the
     * IV user, and the contact row is updated or inserted only when the map has the IV user id as
     * a key; pictures for newly inserted profiles are then downloaded in one task.
     */
    private void createIvUserRecords(ArrayList<ContactIVBean> contactIVBeans)
    {
        ContentValues[] profile = new ContentValues[1];
        ContentValues[] contactsArray = new ContentValues[1];
        ContentValues profileValues = new ContentValues();
        ContentValues contactsValues = new ContentValues();
        FileLogger logger = WelravoApp.getAppCore();
        Engine engine = Engine.getInstance();
        Context context = WelravoApp.getAppContext();
        if(Engine.loggingEnabled)
            logger.debug("identifyIVUsers :: createRecordsForDiscoveredIvUser :: Entry");
        HashMap<String, String> contactDataIdMap = engine.getRegistrationModel().getContactIdMap();
        String user_contact_id_value ;
        Iterator<ContactIVBean> iterator = contactIVBeans.iterator();
        long profile_id ;
        String displayName;
        do
        {
            if(!iterator.hasNext())
                break;
            ContactIVBean civb = iterator.next();
            user_contact_id_value = String.valueOf(civb.getIv_user_id());
            // Users whose contact id is not among the map's values are skipped entirely.
            if(!contactDataIdMap.containsValue(civb.getContact_id()))
                continue;
            profileValues.clear();
            contactsValues.clear();
            String picSourcePath = civb.getPic_uri();
            String fileName2 = Common.getPrefixedImageName(picSourcePath);
            if(Engine.loggingEnabled)
                logger.debug((new StringBuilder()).append("createRecordsForDiscoveredIvUser(): file name ").append(fileName2).append(" uri ").append(picSourcePath).toString());
            profile_id = civb.getIv_user_id();
            // Display name order: the address book name stored for this number, then the server
            // display name, then the number or address itself.
            displayName = ContactRepository.getInstance().getContactNameByValue(civb.getContact_id());
            if(TextUtils.isEmpty(displayName))
                if(civb.getDisplay_name() != null)
                    displayName = civb.getDisplay_name();
                else
                    displayName = civb.getContact_id();
            profileValues.put("IS_IV", Integer.valueOf(1));
            profileValues.put("IV_USER_ID", Long.valueOf(profile_id));
            profileValues.put("DISPLAY_NAME", displayName);
            profileValues.put("REMOTE_NAME", displayName);
            profileValues.put("PIC_REMOTE_PATH", picSourcePath);
            profileValues.put("PIC_LOCAL_PATH", fileName2);
            profileValues.put("RM_CONNECT", Boolean.valueOf(civb.isIs_rm_conn()));
            profile[0] = profileValues;
            contactsValues.put("CONTACT_DATA_ID", civb.getContact_id());
            contactsValues.put("CONTACT_DATA_NAME", displayName);
            contactsValues.put("CONTACT_DATA_VALUE", civb.getContact_id());
            contactsValues.put("CONTACT_DATANUM_NORMALIZED", civb.getContact_id());
            contactsValues.put("CONTACT_TYPE", Integer.valueOf(1));
            contactsValues.put("IV_USER_ID", Long.valueOf(profile_id));
            contactsValues.put("SERVER_SYNC", Boolean.valueOf(true));
            contactsValues.put("LOCAL_SYNC", Boolean.valueOf(true));
            contactsValues.put("PIC_LOCAL_PATH", fileName2);
            contactsValues.put("PIC_REMOTE_PATH", picSourcePath);
            contactsValues.put("RM_CONNECT", Boolean.valueOf(civb.isIs_rm_conn()));
            contactsValues.put("FORMATTED_NUMBER", Common.getInternationalFormatNumberIfPossible(context, civb.getContact_id(), civb.getContact_id(), false));
            int rowCount1;
            // A contact id containing "@" is stored as an e-mail row ("e"); anything else as a
            // phone row ("p").
            if(civb.getContact_id().contains("@"))
                contactsValues.put("CONTACT_DATA_TYPE", "e");
            else
                contactsValues.put("CONTACT_DATA_TYPE", "p");
            contactsArray[0] = contactsValues;
            rowCount1 = 0;
            // A profile is inserted only when none exists for this IV user, under a negative
            // contact id; for IV user 42 the contact id is -42, which keeps it apart from device
            // contact ids.
            if(!ProfileUtil.getInstance().hasProfileForUser(String.valueOf(profile_id))){
                profile[0].put("CONTACT_ID", Long.valueOf(0L - profile_id));
                rowCount1 = engine.getDatabaseManager().insertAll(TableType.ProfileTable, profile);
            }

            int rowCount2 = 0;
            // The contact row is written only when the map is keyed by this IV user id: an
            // existing row with the same value is updated, otherwise a new row is inserted under
            // the same negative contact id as the profile.
            if (contactDataIdMap != null && contactDataIdMap.containsKey(user_contact_id_value)) {
                if (engine.getContactRepository().hasDataValue(civb.getContact_id())) {
                    rowCount2 = engine.getDatabaseManager().updateTable(TableType.ContactTable,
                            contactsValues, "CONTACT_DATA_VALUE=?",
                            new String[] { civb.getContact_id() });
                } else {
                    contactsArray[0].put("CONTACT_ID", Long.valueOf(0L - profile_id));
                    contactsArray[0].put("CONTACT_DATA_NAME", displayName);
                    rowCount2 = engine.getDatabaseManager().insertAll(TableType.ContactTable,
                            contactsArray);
                }

            }

            // rowCount1 is above zero only when a profile was inserted, so only new profiles enter
            // the stored set and have their picture queued.
            if(rowCount1 > 0)
            {
                ContactRepository.addToStoredSet((new StringBuilder()).append("").append(profile_id).toString());
                if(picSourcePath != null)
                    contactNameMap.put(fileName2, picSourcePath);
            }
            // Set for every handled user, even when no row was written.
            engine.ivContactsChanged = true;

            if(Engine.loggingEnabled)
                Log.d(modelName, (new StringBuilder()).append("identifyIVUsers :: createRecordsForDiscoveredIvUser :: rowcount1 ").append(rowCount1).append(" rowcount2 ").append(rowCount2).append(" displayName :: ").append(displayName).append(" ivUserId :: ").append(profile_id).toString());
        } while(true);
        // One download task takes a copy of all queued pictures, because the field is cleared
        // right after the task is started.
        if(contactNameMap != null && contactNameMap.size() > 0)
        {
            ImageDownLoadAsyncTask imageDownLoadTask = new ImageDownLoadAsyncTask(3, context);
            imageDownLoadTask.execute(new HashMap[] {
                (HashMap)contactNameMap.clone(),
            });
            contactNameMap.clear();
        }
        return;
    }

    /**
     * Inserts a profile row and a contact row for every user given, with no filtering and no check
     * for existing rows; updateDbWithIvUsers calls it for a user whose number matched no contact
     * row, and the queued pictures are then downloaded in one task.
     */
    private void insertIvUserRecords(ArrayList<ContactIVBean> contactIVBeans)
    {

        ContentValues[] profile = new ContentValues[1];
        ContentValues[] contactsArray = new ContentValues[1];
        ContentValues profileValues = new ContentValues();
        ContentValues contactsValues = new ContentValues();
        FileLogger logger = WelravoApp.getAppCore();
        Engine engine = Engine.getInstance();
        Context context = WelravoApp.getAppContext();
        if(Engine.loggingEnabled)
            logger.debug("identifyIVUsers :: createRecordsForDiscoveredIvUser :: Entry");
        Iterator<ContactIVBean> iterator = contactIVBeans.iterator();
        long profile_id ;
        String displayName;
        do
        {
            if(!iterator.hasNext())
                break;
            ContactIVBean civb = iterator.next();
            // The contact type is chosen the same way as in createIvUserRecords: "e" for an id
            // with "@", otherwise "p".
            String.valueOf(civb.getIv_user_id());
            profileValues.clear();
            contactsValues.clear();
            String picSourcePath = civb.getPic_uri();
            String fileName2 = Common.getPrefixedImageName(picSourcePath);
            if(Engine.loggingEnabled)
                logger.debug((new StringBuilder()).append("createRecordsForDiscoveredIvUser(): file name ").append(fileName2).append(" uri ").append(picSourcePath).toString());
            profile_id = civb.getIv_user_id();
            displayName = ContactRepository.getInstance().getContactNameByValue(civb.getContact_id());
            if(TextUtils.isEmpty(displayName))
                if(civb.getDisplay_name() != null)
                    displayName = civb.getDisplay_name();
                else
                    displayName = civb.getContact_id();
            profileValues.put("IS_IV", Integer.valueOf(1));
            profileValues.put("IV_USER_ID", Long.valueOf(profile_id));
            profileValues.put("DISPLAY_NAME", displayName);
            profileValues.put("REMOTE_NAME", displayName);
            profileValues.put("PIC_REMOTE_PATH", picSourcePath);
            profileValues.put("PIC_LOCAL_PATH", fileName2);
            profileValues.put("RM_CONNECT", Boolean.valueOf(civb.isIs_rm_conn()));
            profile[0] = profileValues;
            contactsValues.put("CONTACT_DATA_ID", civb.getContact_id());
            contactsValues.put("CONTACT_DATA_NAME", displayName);
            contactsValues.put("CONTACT_DATA_VALUE", civb.getContact_id());
            contactsValues.put("CONTACT_DATANUM_NORMALIZED", civb.getContact_id());
            contactsValues.put("CONTACT_TYPE", Integer.valueOf(1));
            contactsValues.put("IV_USER_ID", Long.valueOf(profile_id));
            contactsValues.put("SERVER_SYNC", Boolean.valueOf(true));
            contactsValues.put("LOCAL_SYNC", Boolean.valueOf(true));
            contactsValues.put("PIC_LOCAL_PATH", fileName2);
            contactsValues.put("PIC_REMOTE_PATH", picSourcePath);
            contactsValues.put("RM_CONNECT", Boolean.valueOf(civb.isIs_rm_conn()));
            contactsValues.put("FORMATTED_NUMBER", Common.getInternationalFormatNumberIfPossible(context, civb.getContact_id(), civb.getContact_id(), false));
            int rowCount1;
            long contactId;
            if(civb.getContact_id().contains("@"))
                contactsValues.put("CONTACT_DATA_TYPE", "e");
            else
                contactsValues.put("CONTACT_DATA_TYPE", "p");
            contactsArray[0] = contactsValues;
            // For example, IV user 8123 gives contactId = -8123, which goes into both the profile row and
            // the contact row.
            contactId = 0L - profile_id;
            profile[0].put("CONTACT_ID", Long.valueOf(contactId));
            // Both inserts use the same negative contact id so the profile and its number stay
            // linked.
            rowCount1 = engine.getDatabaseManager().insertAll(TableType.ProfileTable, profile);
            contactsArray[0].put("CONTACT_ID", Long.valueOf(contactId));
            contactsArray[0].put("CONTACT_DATA_NAME", displayName);
            int rowCount2 = engine.getDatabaseManager().insertAll(TableType.ContactTable, contactsArray);
            // Only a profile actually inserted adds the user to the stored set and queues its
            // picture.
            if(rowCount1 > 0)
            {
                ContactRepository.addToStoredSet((new StringBuilder()).append("").append(profile_id).toString());
                if(picSourcePath != null)
                    contactNameMap.put(fileName2, picSourcePath);
            }
            engine.ivContactsChanged = true;
            if(Engine.loggingEnabled)
                Log.d(modelName, (new StringBuilder()).append("identifyIVUsers :: createRecordsForDiscoveredIvUser :: rowcount1 ").append(rowCount1).append(" rowcount2 ").append(rowCount2).append(" displayName :: ").append(displayName).append(" ivUserId :: ").append(profile_id).toString());
        } while(true);
        // The task receives a clone because contactNameMap is cleared as soon as it is started;
        // any pictures queued earlier by other methods go out in the same task.
        if(contactNameMap != null && contactNameMap.size() > 0)
        {
            ImageDownLoadAsyncTask imageDownLoadTask = new ImageDownLoadAsyncTask(3, context);
            imageDownLoadTask.execute(new HashMap[] {
                (HashMap)contactNameMap.clone(),
            });
            contactNameMap.clear();
        }
        return;
    }

    /**
     * Decides whether event 57 should fetch the Facebook friend list from the server: false while
     * a fetch is in progress or when Facebook is not connected, true when no stored list exists,
     * and for a stored list true only if it was not saved today and the device is online.
     */
    private boolean shouldImportFbContacts() {

        FileLogger logger = WelravoApp.getAppCore();

        //Checking if contact loading in progress
        if (contactsLoading) {
            if (Engine.loggingEnabled) {
                logger.info("checkFBContactImport() loading in progress");
            }
            return false;

        }
        if (Engine.loggingEnabled) {
            logger.info("checkFBContactImport() : Entry");
        }

        if (Engine.getInstance().getRegistrationModel().isFacebookConnected()) {
            if (Engine.loggingEnabled) {
                logger.info("checkFBContactImport() : FB Connected is true");
            }
            facebookBeans = Engine.getInstance().getSettings()
                    .getFacebookBeans();
            // The first stored bean's date stands for the whole stored list.
            if (facebookBeans != null && facebookBeans.size() > 0) {
                FacebookBean fbBean = (FacebookBean) facebookBeans.get(0);

                // Fetch again from the server unless the stored list
                // is from the current day.

                if (fbBean != null) {

                    long beanDate = fbBean.getDate();
                    Date beanDateVal = new Date(beanDate);
                    long todayDateStart = DateTimeUtils.getStartOfDay(beanDateVal)
                            .getTime();
                    long todayDateEnd = DateTimeUtils.getEndOfDay(beanDateVal)
                            .getTime();
                    long currentDateMills = System.currentTimeMillis();
                    // The current time must lie strictly between the start and end of the day the
                    // list was saved; a list saved at 10:00 and checked at 23:00 the same day is
                    // kept, while the same check the next day refetches when online.
                    if (currentDateMills > todayDateStart
                            && currentDateMills < todayDateEnd) {
                        if (Engine.loggingEnabled) {
                            logger.info("checkFBContactImport() : Facebook contact has updated list of today only");
                        }
                        return false;
                    } else {
                        if (Engine.loggingEnabled) {
                            logger.info("checkFBContactImport() : Facebook contact has not the updated list so fetch again from server");
                        }
                        Context context = WelravoApp.getAppContext();
                        if (Common.isDeviceOnline(context)) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                } else {

                    if (Engine.loggingEnabled) {
                        logger.info("checkFBContactImport() : No Facebook contact Found fetch again from server");
                    }
                    // With no usable first bean, or with no stored list, the answer is true
                    // without checking whether the device is online.
                    return true;
                }

            } else {

                if (Engine.loggingEnabled) {
                    logger.info("checkFBContactImport() : No Facebook contact Found fetch again from server");
                }
                return true;
            }
        } else {

            if (Engine.loggingEnabled) {
                logger.info("checkFBContactImport() : Exit");
            }
            return false;
        }

    }

    /**
     * Resets the current instance, if any, and drops it so the next getInstance builds a new model
     * with empty state.
     */
    public static void releaseInstance()
    {

        if (instance != null)
            instance.reset();

        instance = null;
    }

    /**
     * Writes the support contacts' picture paths into ContactTable and ProfileTable: category
     * IVSupport maps to contact id -1 and every other category to -2, a real picture URL is queued
     * in contactNameMap, and an empty or default picture clears both paths.
     */
    private void fetchSupportPhotos()
    {
        if(Engine.loggingEnabled)
            WelravoApp.getAppCore().debug("fetchSupportPhotos : Entry");
        ArrayList<SupportContactBean> supportContacts = Engine.getInstance().getSettingsStore().getSupportContacts2();
        if(supportContacts != null)
        {
            ContentValues cv = new ContentValues();
            ContentValues cv_p = new ContentValues();
            int supportId ;
            String supportIdStr;
            String selection;
            String fileName;
            String picSourcePath;
            int rowCount;
            String contactId[] = new String[1];
            for(SupportContactBean scb : supportContacts)
            {
                cv.clear();
                cv_p.clear();
                supportId = -2;
                // The category check ignores case; with several support contacts of other
                // categories, each writes the -2 rows in turn and the last one wins.
                if("IVSupport".equalsIgnoreCase(scb.getSupportCatID()))
                    supportId = -1;
                if(Engine.loggingEnabled)
                    WelravoApp.getAppCore().debug((new StringBuilder()).append("fetchSupportPhotos : download for url ").append(scb.getPhoto_url()).toString());
                supportIdStr = String.valueOf(supportId);
                picSourcePath = scb.getPhoto_url();
                // Empty URLs and default pictures clear the stored paths instead of queuing a
                // download.
                if(!TextUtils.isEmpty(picSourcePath) && !ContactRepository.isDefaultPic(picSourcePath))
                {
                    fileName = Common.getPrefixedImageName(picSourcePath);
                    if(Engine.loggingEnabled)
                        WelravoApp.getAppCore().debug((new StringBuilder()).append("fetchSupportPhotos(): file name ").append(fileName).append(" uri ").append(picSourcePath).toString());
                    cv.put("PIC_REMOTE_PATH", picSourcePath);
                    cv.put("PIC_LOCAL_PATH", fileName);
                    cv_p.put("PIC_REMOTE_PATH", picSourcePath);
                    cv_p.put("PIC_LOCAL_PATH", fileName);
                    // Queued only; readContactsFromDb starts the download after its last chunk.
                    contactNameMap.put(fileName, picSourcePath);
                } else
                {
                    cv.put("PIC_REMOTE_PATH", "");
                    cv.put("PIC_LOCAL_PATH", "");
                    cv_p.put("PIC_REMOTE_PATH", "");
                    cv_p.put("PIC_LOCAL_PATH", "");
                }
                selection = "CONTACT_ID=?";
                contactId[0] = supportIdStr;
                rowCount = Engine.getInstance().getDatabaseManager().updateTable(TableType.ContactTable, cv, "CONTACT_ID=?", contactId);
                if(Engine.loggingEnabled)
                    WelravoApp.getAppCore().debug((new StringBuilder()).append("updateDBWithIVUser:: contactData ").append(supportIdStr).append(" updated rowCount ").append(rowCount).toString());
                // The profile row is updated only when a contact row with that id was changed.
                if(rowCount != 0)
                    Engine.getInstance().getDatabaseManager().updateTable(TableType.ProfileTable, cv_p, selection, contactId);
            }
        }
    }

	/**
	 * Reloads profileContactIds from every ProfileTable row with a non-empty remote picture path;
	 * the set is emptied first, so a null cursor leaves it empty.
	 */
	private void loadProfileContactIds() {
		String profileQuery = "select CONTACT_ID from ProfileTable where PIC_REMOTE_PATH !=\"\" ";
		Cursor cursor = Engine.getInstance().getDatabaseManager().db
				.rawQuery(profileQuery, null);
		profileContactIds.clear();
		if (cursor == null) {
			return;
		}
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			int contactIdx = cursor.getColumnIndex("CONTACT_ID");
			while (!cursor.isAfterLast()) {
				profileContactIds.add(cursor.getLong(contactIdx));
				cursor.moveToNext();
			}
		}
		cursor.close();
	}


    /**
     * Builds the model on first use and returns the same instance until releaseInstance clears it.
     */
    public static ContactSyncHelper getInstance() {
        if (instance == null) {
            instance = new ContactSyncHelper();
        }
        return instance;
    }

    /**
     * Restores pictures after the image directory was found missing: profiles with both a local
     * and a remote path are queued for one download task, and profiles with only a local path and
     * a positive contact id get their picture again from the address book.
     */
    private void queueImageDownloads() {

        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug("handleIVDirRemoval() : called");
        }

        String imgName, imgUrl;

        HashMap<String, String> imgMap = new HashMap<String, String>(512);

        final Context ctx = WelravoApp.getAppContext();

        // Every cached bean is treated as a ProfileBean.
        for ( final ProfileBean baseBean : (ArrayList<ProfileBean>) (ArrayList) baseBeans ) {

            imgName = baseBean.picLoaclPath;
            imgUrl = baseBean.picRemotePath;

            if (imgName != null && imgUrl != null) {

                if (Engine.DEBUG) {
                    WelravoApp.getAppCore().debug("handleIVDirRemoval() : imageName " + imgName
                            + " url " + imgUrl);
                }

                imgMap.put(imgName, imgUrl);

            } else {

                imgName = baseBean.picLoaclPath;

                // Only beans with a local name and no remote URL take the address book route; the
                // rest were either queued above or have nothing to restore.
                if (TextUtils.isEmpty(imgName) || !TextUtils.isEmpty(baseBean.picRemotePath)) {
                    continue;
                }

                final long contactId = baseBean.contactId;

                // Contact ids of zero or below are skipped, since negative ids such as -1, -2 and
                // the IV user records do not belong to address book contacts.
                if (contactId <= 0) {
                    continue;
                }

                ContactRepository.downloadImage(contactId,  imgName,  ctx);
            }
        }

        /* Now queue all the downloads at a time. */

        if ( !imgMap.isEmpty() ) {

            // A clone goes to the task so the local map can be cleared right away.
            new ImageDownLoadAsyncTask(3, ctx)
                    .execute((HashMap) imgMap.clone());

            imgMap.clear();
        }

    }

    /**
     * Replaces the index with an empty map sized for 1000 entries; updateContactList2 calls it
     * when no list is cached, before asking for a full load.
     */
    private void initProfileMap() {
        profilesById = new HashMap<Long, ProfileBean>(1000);
    }

    /**
     * Starts the single photo pass: opens the device cursor, stores its size and queues event 105,
     * which onRequest turns into loadProfileContactIds followed by setPhotosBatch; a null cursor
     * sends -10005 on event 36.
     */
    private void readPhotoContacts() {
        Engine.getInstance();

        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug("readPhotoContactData() :  photoContactRead ");
        }

        // Once a pass has started, further calls do nothing.
        if ( fullRefresh ) {
            return;
        }

        // The engine's contact helper is reset before the new cursor is opened.
        Engine.getInstance().getContactSyncHelper().reset();

        facebookCursor = Engine.getInstance().getContactRepository()
                .queryDeviceContacts(WelravoApp.getAppContext(), true);

        if (facebookCursor != null) {

            if (Engine.DEBUG) {
                WelravoApp.getAppCore().info("readPhotoContactData() :  photoContactRead DB Cursor Size : " + facebookCursor.getCount());
            }

            // Progress starts at row 0 and pendingEvent holds the row count that setPhotosBatch
            // compares against.
            photoIndex = 0;

            pendingEvent = facebookCursor.getCount();

            fullRefresh = true;

            Engine.getInstance().addEngineEvent(1, 105, null);
        } else {

            if (Engine.DEBUG) {
                WelravoApp.getAppCore().info("readPhotoContactData() :  photoContactRead DB Cursor is null");
            }

            final ChatListResult chatListResult = new ChatListResult();
            chatListResult.responseCode = -10005;
            Engine.getInstance().sendNotificationToUi(36,
                    chatListResult);
        }

        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug("readPhotoContactData() :  exit ");
        }

    }

    /**
     * Processes one 500-row batch of the photo cursor and either queues event 105 for the next
     * batch or, after the last one, queues the follow-up events, closes the cursor and clears the
     * pass state. For 1200 rows the batches start at 0, 500 and 1000; after the third photoIndex
     * is 1500, which is above 1200, so the pass ends.
     */
    private void setPhotosBatch() {

        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug("setPhotosAndEnquirePhone : Entry");
        }

        // No cursor or a zero row count means there is no pass to continue.
        if (facebookCursor == null || pendingEvent == 0) {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().debug("setPhotosAndEnquirePhone : Cursor is null or Cursor count is zero");
            }
            return;
        }

        // A start row already past the row count only closes the cursor and resets the counters.
        if (photoIndex > pendingEvent) {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().debug("setPhotosAndEnquirePhone : Cursor Index is greater then cursor count");
            }

            if (facebookCursor != null) {
                facebookCursor.close();
            }

            facebookCursor = null;
            pendingEvent = 0;
            photoIndex = 0;

            return;
        } else {

            // The first batch is the one whose call caches the cursor's column indexes inside
            // addUpdateLocalPhotos.
            boolean first = ( photoIndex == 0 );

            addUpdateLocalPhotos(facebookCursor, photoIndex, 500, true, first);

            if (Engine.DEBUG) {
                WelravoApp.getAppCore()
                        .info("setPhotosAndEnquirePhone() : cursor index : " + photoIndex
                                + "cursor count : " + pendingEvent);
            }

            photoIndex += 500;

            // The test is "greater than", so for exactly 1000 rows a third call starts at row
            // 1000, finds nothing to read, and then ends the pass at 1500.
            if (photoIndex > pendingEvent) {

                if (Engine.DEBUG) {
                    WelravoApp.getAppCore()
                            .debug("setPhotosAndEnquirePhone : Cursor Index is greater, now closing the cur and adding post process sync events");
                }

                // Events 36 and 38 follow every pass; event 53 is added only when a sync was left
                // pending, and the pending flag is cleared either way.
                Engine.getInstance().addEngineEvent(1, 36, null);
                Engine.getInstance().addEngineEvent(1, 38, null);

                if(Engine.getInstance().syncPending){
                    Engine.getInstance().addEngineEvent(1, 53, null);
                }
                Engine.getInstance().syncPending = false;
                if (facebookCursor != null) {
                    facebookCursor.close();
                }
                facebookCursor = null;
                photoIndex = 0;
                pendingEvent = 0;
                // The set of photos saved in this pass is cleared so the next pass can save them
                // again.
                addedContactIds.clear();

            } else {

                if (Engine.DEBUG) {
                    WelravoApp.getAppCore()
                            .debug("setPhotosAndEnquirePhone : Cursor Index is Less then cursor count. Again adding UPDATECONTACTPROFILEPIC Event");
                    WelravoApp.getAppCore()
                            .debug("setPhotosAndEnquirePhone : CursorIndex  : " + photoIndex
                                    + "CursorCount   : " + pendingEvent);                }

                // More rows are left, so the same event is queued to continue with the next batch.
                Engine.getInstance().addEngineEvent(1, 105, null);
            }
        }

    }

    // Loads data id versions, contact values and profile picture versions
    // from the local contact table; only below API level 18.
    private void loadDataIdVersions() {

        // From API level 18 the device sync runs through updateContactsFromCursor, which does not
        // read these maps, so nothing is loaded.
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

        // The maps are reused and emptied rather than replaced.
        if (contactIdToIndex == null) {
            contactIdToIndex = new HashMap<Long, Integer>();
        } else {
            contactIdToIndex.clear();
        }

        if (dataIdVersions == null) {
            dataIdVersions = new HashMap<Long, UpdateContactBean>();
        } else {
            dataIdVersions.clear();
        }

        // Refilled below with every stored data value, so addContactsFromCursor treats those
        // numbers as already present and takes its update path.
        addedContactKeys.clear();

        Cursor cur = Engine.getInstance().getContactRepository().getAllContactsCursor();

        if (cur != null) {
            // starting profile Pic related data change
            String dataId = "CONTACT_DATA_ID";
            String cdataVersion = "CDATA_VERSION";
            String contactName = "CONTACT_DATA_NAME";
            String contactPhone = "CONTACT_DATA_VALUE";
            String picId = "PROFILE_PIC_ID";
            String picVersion = "PROFILE_PIC_VERSION";

            int dataIdIndex, ivUserVersionIndex, contactNameIndex, contactIndex, picIdIndex, picVersionIndex;

            dataIdIndex = cur.getColumnIndex(dataId);
            ivUserVersionIndex = cur.getColumnIndex(cdataVersion);
            contactNameIndex = cur.getColumnIndex(contactName);
            contactIndex = cur.getColumnIndex(contactPhone);
            picIdIndex = cur.getColumnIndex(picId);
            picVersionIndex = cur.getColumnIndex(picVersion);

            while (cur.moveToNext()) {
                UpdateContactBean updateContactBean = new UpdateContactBean();
                updateContactBean.displayName = cur.getString(contactNameIndex);
                updateContactBean.dataVersion = cur.getInt(ivUserVersionIndex);
                long dataIdVal = cur.getLong(dataIdIndex);
                // Keyed by CONTACT_DATA_ID; addContactsFromCursor later looks up the device data
                // row _id in this map.
                dataIdVersions.put(dataIdVal, updateContactBean);
                addedContactKeys.add(cur.getString(contactIndex));

                // profile Pic related data change
                int picVer;
                picVer = cur.getInt(picVersionIndex);
                // The sync paths store -1 as the picture version, so only photos written by
                // addUpdateLocalPhotos with a real version enter contactIdToIndex.
                if (picVer > -1) {
                    Long picIdValLong;
                    picIdValLong = cur.getLong(picIdIndex);

                    if (picIdValLong != null) {
                        contactIdToIndex.put(picIdValLong, picVer);
                    }
                }

                // end of profile Pic related data change
            }

            if (Engine.DEBUG) {
                WelravoApp.getAppCore().info("updateDataIdsVersionHashMap() "
                        + ": size of dataIdsVersion : " + dataIdVersions.size());
            }

            cur.close();
        }
    }

    /**
     * Handles event 54 with the sync cursor. From API level 18 the whole cursor is written in one
     * call; below it 1000 rows are written per call and event 54 is queued again until the rows
     * are used up, then the cursor is closed, the last sync time saved and event 53 queued if a
     * sync is pending.
     */
    private void updateTelephonyContacts2() {
        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug("updateTelephonyContactData() : Entry");
        }

        if ( contactCursor != null) {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().info("updateTelephonyContactData() : cursor count : "
                        + contactCount + " and cursor index : " + cursorPosition);
            }

            // updateContactsFromCursor closes and clears contactCursor itself.
            if (Build.VERSION.SDK_INT >= 18) {
                updateContactsFromCursor(contactCursor);
                Engine.getInstance().dataCleared = false;
            } else {
                // For 2500 rows the batches start at 0, 1000 and 2000; after the third
                // cursorPosition is 3000, which ends the import in that same call.
                if(cursorPosition < contactCount)
                {
                    addContactsFromCursor(contactCursor,cursorPosition,1000);
                    cursorPosition += 1000;
                }

                // A cursor with zero rows ends here at once, since 0 is not below 0.
                if (cursorPosition >= contactCount) {
                    if (Engine.DEBUG) {
                        WelravoApp.getAppCore()
                                .info("updateTelephonyContactData() : Cursor Index is greater then cursor count.");
                    }
                    contactCursor.close();
                    contactCursor = null;
                    cursorPosition = 0;
                    contactCount = 0;
                    Engine.getInstance().dataCleared = false;

                    if (Engine.getInstance().syncPending) {
                        if (Engine.DEBUG) {
                            WelravoApp.getAppCore()
                                    .debug("updateTelephonyContactData() : sync pending flag is :" + Engine.getInstance().syncPending);
                        }
                        Engine.getInstance().addEngineEvent(1, 53, null);
                    }

                    // saving sync information in Prefs
                    long syncEndTime = System.currentTimeMillis();

                    // The finishing time is saved as the last sync time; syncStartTime is used
                    // only for the logged duration.
                    Engine.getInstance().getConfigurationReader().setLastSyncTime(syncEndTime);

                    if (Engine.DEBUG) {
                        WelravoApp.getAppCore()
                                .info("updateTelephonyContactData() : total SyncTime in native change: "
                                        + (syncEndTime - syncStartTime) / 1000 + "sec");
                    }
                } else {
                    Engine.getInstance().addEngineEvent(1, 54,
                            null);
                }
            }
        } else {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().info("updateTelephonyContactData() : cursor is null ");
            }
        }
    }

    /**
     * Queues event 53 when the configuration says a contact sync is still pending; the answer is
     * always false.
     */
    public boolean syncPendingOnSignIn() {

        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug("syncPendingContactOnSignIn() : entry");
        }

        if (Engine.getInstance().getConfigurationReader()
                .isContactSyncPending()) {
            Engine.getInstance().addEngineEvent(1, 53, null);
        }

        return false;
    }

    /**
     * Creates the reusable value sets and the shared argument array; the constructor calls it
     * once, before anything else.
     */
    @Override
    protected boolean initialize(Context ctx) {
        super.initialize(ctx);

        serverSyncValues = new ContentValues();
        // SERVER_SYNC is preset to 1, but updateDbWithIvUsers clears this set and writes true
        // before each use.
        serverSyncValues.put("SERVER_SYNC", 1);

        contentValues = new ContentValues();
        contactUpdateValues = new ContentValues();
        contactValues = new ContentValues();
        profileValues = new ContentValues();
        contentValues2 = new ContentValues();
        selectionArgs = new String[1];

        return true;
    }

    /**
     * Turns an event id into the request bean the server call needs, filling the user secure key
     * and event-specific fields; ids outside 0 to 187, ids with no branch, and branches whose
     * required data is missing all give null, which callers treat as nothing to send.
     */
    public RequestBean getRequestBean2(int eventType, ServiceRequest request) {
        RequestBean requestBean = null;
        FileLogger logger = WelravoApp.getAppCore();
        if(eventType >= 0 && eventType < 188) {
            if(Engine.DEBUG) {
                logger.info("getRequestBean() : creating request bean of event type : " + eventType);
            }

            if(eventType == 7) {
                if(request != null) {
                    EnquirePhonesEx enquirePhones = new EnquirePhonesEx();
                    enquirePhones.setNew_contact(request.newContact);
                    enquirePhones.setupRequest(7);
                    enquirePhones.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
                    // Only a full sync sends upload_only false and passes the request's
                    // clear_address_book choice.
                    if(Engine.getInstance().isFullSync()) {
                        enquirePhones.setUpload_only(false);
                        enquirePhones.setClear_address_book(request.clearAddressBook);
                    }

                    ArrayList contacts = request.contacts;
                    // An empty contact list leaves the bean null, so no enquire call is made.
                    if(contacts != null && contacts.size() > 0) {
                        enquirePhones.setContacts(contacts);
                        requestBean = enquirePhones;
                    } else if(Engine.DEBUG) {
                        logger.error("getRequestBean() : contact list is null for ENQUIREPHONE");
                    }
                } else if(Engine.DEBUG) {
                    logger.error("getRequestBean() : event object is null for ENQUIREPHONE");
                }
            } else if(eventType == 12) {
                FetchContacts fetchContacts = new FetchContacts();
                fetchContacts.setupRequest(12);
                fetchContacts.setFetch_after_trno(Engine.getInstance().getConfigurationReader().getFetchAfterTrno());

                // Without a user secure key no fetch request is built.
                if ( Engine.getInstance().getConfigurationReader().getUserSecureKey() != null ) {
                    fetchContacts.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());

                    // Group updates, and the group transaction number they start from, are asked
                    // for only when the caller marked the request with source "group_contacts", as
                    // postProcessAfterSync does.
                    if( request != null && "group_contacts".equals(request.source)) {
                        fetchContacts.setGroup_updates(true);
                        fetchContacts.setFetch_after_group_trno(Engine.getInstance().getConfigurationReader().getFetchAfterGroupTrno());
                    }

                    requestBean = fetchContacts;
                }
            } else {
                MinPhoneEnquireIVUserIds enquireIds;
                if(eventType == 13) {
                    if(request == null) {
                        if(Engine.DEBUG) {
                            logger.error("getRequestBean() : event object is null for UPDATECONTACTS");
                        }
                    } else {
                        UpdateOrDeleteContact updateContact = new UpdateOrDeleteContact();
                        updateContact.setupRequest(13);
                        ArrayList contacts = request.contacts;
                        if(contacts != null && contacts.size() > 0) {
                            updateContact.setContacts(contacts);
                            updateContact.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
                            requestBean = updateContact;
                        }
                    }
                } else if(eventType == 52) {
                    if(request != null) {
                        requestBean = this.buildInviteRequest(request);
                    } else if(Engine.DEBUG) {
                        logger.error("getRequestBean() : event object is null or isPhone is true for SEND_INVITATION");
                    }
                } else {
                    FollowUnfollow followUnfollow;
                    if(eventType == 95) {
                        FetchBlockedUser fetchBlocked = new FetchBlockedUser();
                        fetchBlocked.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
                        fetchBlocked.setupRequest(95);
                        requestBean = fetchBlocked;
                    } else if(eventType == 98) {
                        Log.v("tag","------------enquire contacts 534");
                        enquireIds = new MinPhoneEnquireIVUserIds();
                        enquireIds.setupRequest(98);
                        // Event 98 sends the request's contact ids with its clear_address_book
                        // choice; event 163 uses the v3 command with contactIdsV3; event 116 marks
                        // the ids as IV user ids.
                        enquireIds.setContact_ids(request.contactIds);
                        enquireIds.setClear_address_book(request.clearAddressBook);
                        enquireIds.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
                        requestBean = enquireIds;
                    } else if (eventType == 163) {
                        Log.v("tag","------------enquire v3  contacts 523");
                        MinPhoneEnquireContacts minPhoneEnquireContacts = new MinPhoneEnquireContacts();
                        minPhoneEnquireContacts.setupRequest(163);
                        minPhoneEnquireContacts.setCmd_ver("v3");
                        minPhoneEnquireContacts.setContact_ids(request.contactIdsV3);
                        minPhoneEnquireContacts.setClear_address_book(request.clearAddressBook);
                        minPhoneEnquireContacts.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
                        requestBean = minPhoneEnquireContacts;
                    } else if(eventType == 116) {
                        Log.v("tag", "------------enquire new msg contacts 546");
                        enquireIds = new MinPhoneEnquireIVUserIds();
                        enquireIds.setupRequest(116);
                        enquireIds.setContact_ids(request.contactIds);
                        enquireIds.setIs_iv_user_ids(true);
                        enquireIds.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
                        requestBean = enquireIds;
                    } else if(eventType == 26) {
                        if(Engine.DEBUG) {
                            String message = "getRequestBean() : EventType.CELEBRITYLIST: ENTER";
                            logger.debug(message);
                        }

                        CelebrityList celebrityList = new CelebrityList();
                        celebrityList.setupRequest(26);
                        celebrityList.setCountry_code("");
                        celebrityList.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
                        requestBean = celebrityList;
                    } else if(eventType == 27) {
                        if(request != null) {
                            followUnfollow = new FollowUnfollow();
                            followUnfollow.setupRequest(27);
                            followUnfollow.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
                            ProfileBean profile = request.profile;
                            // Follow status "G" (any case) becomes an unfollow ("U"); anything
                            // else a follow ("F").
                            if("G".equalsIgnoreCase(profile.getFollow_status())) {
                                followUnfollow.setFollow_unfollow_flag("U");
                            } else {
                                followUnfollow.setFollow_unfollow_flag("F");
                            }

                            followUnfollow.setFollowing_user_id(profile.getBlogger_id());
                            requestBean = followUnfollow;
                        } else if(Engine.DEBUG) {
                            logger.error("getRequestBean() : event object is null for FOLLOWUNFOLLOW ");
                        }
                    } else if(eventType == 29) {
                        FetchFollowing fetchFollowing = new FetchFollowing();
                        fetchFollowing.setupRequest(29);
                        fetchFollowing.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
                        requestBean = fetchFollowing;
                    } else if(eventType == 63) {
                        if(request != null) {
                            requestBean = this.buildBlockRequest(request);
                        } else if(Engine.DEBUG) {
                            logger.error("getRequestBean() : event object is null for BLOCKUNBLOCKFRIEND");
                        }
                    } else if(eventType == 81) {
                        // Event 81 builds the same bean as event 29 and sets it up as request type
                        // 29.
                        FetchFollowing fetchFollowing = new FetchFollowing();
                        fetchFollowing.setupRequest(29);
                        fetchFollowing.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
                        requestBean = fetchFollowing;
                    } else if(eventType == 56) {
                        if(request != null) {
                            // Event 56 reuses the update/delete bean built by buildContactRequest.
                            requestBean = this.buildContactRequest(request);
                        } else if(Engine.DEBUG) {
                            logger.error("getRequestBean() : event object is null.");
                        }
                    } else if(eventType == 57) {
                        ImportContact importContact = new ImportContact();
                        importContact.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
                        importContact.setupRequest(57);
                        requestBean = importContact;
                    }
                }
            }

            // A null bean is only logged here; onRequest then decides not to send anything.
            if(requestBean == null && Engine.DEBUG) {
                logger.error("getReqstBean() : reqBean is null for eventType : " + eventType);
            }

            return requestBean;
        } else {
            if(Engine.DEBUG) {
                logger.error("getRequestBean() : incorrect input param");
            }

            return null;
        }
    }

    /**
     * Queues event 57 and returns the id that addEngineEvent gave it as the response code.
     */
    public ChatListResult requestContactImport() {
        ChatListResult chatListResult = new ChatListResult();
        int resultId = Engine.getInstance().addEngineEvent(1,
                57, null);
        chatListResult.responseCode = resultId ;
        return chatListResult;
    }

    /**
     * Runs after a sync completes: clears the data-cleared flag, marks the sync done, saves the
     * current time as the last sync time and queues the follow-up events in a fixed order.
     */
    public void postProcessAfterSync() {

        Engine engine = Engine.getInstance() ;
        engine.dataCleared = false;
        engine.getConfigurationReader().setContactSyncDone(true);

        // update last sync timestamp
        engine.getConfigurationReader().setLastSyncTime(System.currentTimeMillis());

        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug("postProcessAfterSync :: "
                    + "syncStartTime " + syncStartTime + ""
                    + " lastSyncTime " + System.currentTimeMillis() );
        }

        // We send fetchContacts request after sync is completed 
        ServiceRequest request = new ServiceRequest();
        // Source "group_contacts" makes getRequestBean2 ask for group updates in this fetch.
        request.source = "group_contacts";
        engine.addEngineEvent(1, 12, request);

        // A non-null request is passed because onRequest case 72 queues event 95 only when the
        // request is not null.
        engine.addEngineEvent(1, 72, new ServiceRequest());

        engine.addEngineEvent(1, 5, null);

        engine.addEngineEvent(1, 144, null);

        // The name sync event is queued once and its pending flag cleared right away.
        if (engine.getConfigurationReader().isNameSyncPending()) {
            engine.addEngineEvent(1, 119, null);
            engine.getConfigurationReader().setNameSyncPending(false);
        }

        ProfileUtil.registerPullAlarms(WelravoApp.getAppContext());

        Common.trackSignIn(WelravoApp.getAppContext());
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Contact ids checked by updateContactsFromCursor before it saves a contact's photo.
     */
    private HashSet<Long> contactIdSet = new HashSet<Long>();
    private int dataVersionColumn;
    private int contactIdColumn;
    private int dataIdColumn;

    /**
     * Answers a screen's request for the contact list. While the image directory is being restored
     * it answers 101 or starts a reload; with no cached profiles it queues event 36 and returns
     * that event id; otherwise it filters the cached profiles by sourceType into a sorted list
     * with code 100, or -10005 when nothing matched, and attaches the invitable contacts.
     */
    public ChatListResult getContacts2(int sourceType, boolean filterHideInInvite) {
        ChatListResult result = new ChatListResult();
        int engineEvent;
        FileLogger fileLogger = WelravoApp.getAppCore();
        boolean bl = false;

        // During a restore with an empty list, 101 is returned without queueing another load.
        if (this.ivDirDeleted) {
            if (baseBeans == null || baseBeans.size() == 0) {
                result.responseCode = 101;
                if (Engine.loggingEnabled) {
                    fileLogger.debug("getContacts() : iv folder delete recovery in progress.");
                }
                return result;
            }
        }

        if (Engine.loggingEnabled) {
            fileLogger.info("getContacts : source type : " + sourceType);
        }

        // The directory is checked only when no restore is in progress.
        if (!ivDirDeleted) {
            File ivDir = Engine.getInstance().getConfigurationReader().getIvImagesDir();
            if (!ContactRepository.imageExists(ivDir)) {
                // The lock file is written and the flag set before the list is cleared, so later
                // calls take the restore path above.
                createLockFile(ivDir);
                ivDirDeleted = true;
                if (Engine.loggingEnabled) {
                    fileLogger.debug("getContacts() : iv images dir deleted. Need to download images");
                }
                // List and index are cleared under the lock so no reader sees one without the
                // other.
                acquireLock();
                if (baseBeans != null) {
                    baseBeans.clear();
                }
                if (profilesById != null) {
                    profilesById.clear();
                }
                releaseLock();
                // The response code is the id of the queued load event, not a status code.
                engineEvent = Engine.getInstance().addEngineEvent(1, 36, null);
                result.responseCode = engineEvent;
                return result;
            } else {
                acquireLock();
                if (baseBeans == null || baseBeans.size() == 0) {
                    if (Engine.loggingEnabled) {
                        fileLogger.debug("getContacts() : contact list null add event to get contact list");
                    }
                    engineEvent = Engine.getInstance().addEngineEvent(1, 36, null);
                    result.responseCode = engineEvent;
                    releaseLock();
                    return result;
                } else {
                    releaseLock();
                }
            }
        }

        ArrayList<BaseBean> tempList = null;
        try {
            acquireLock();
            if (Engine.loggingEnabled) {
                fileLogger.info("getContacts : source type : " + sourceType);
            }
            if (Engine.loggingEnabled) {
                fileLogger.info("getContacts() : contact list size : " + baseBeans.size());
            }
            // contactBeans is rebuilt on every call and ends with only the newly joined profiles.
            if (contactBeans == null) {
                contactBeans = new ArrayList<>();
            } else {
                contactBeans.clear();
            }

            for(BaseBean baseBean : baseBeans) {
                ProfileBean bean = (ProfileBean) baseBean;
                // Source 0 never sets bl, so nothing is collected and the answer is -10005; any
                // source type other than 0, 1 and 5 behaves the same way.
                switch(sourceType){
                    case 0:
                        bl = false;
                        break;

                    case 1:
                        if (tempList == null) {
                            tempList = new ArrayList<>(500);
                        }
                        // Source 1 keeps only IV profiles; source 5 keeps every profile.
                        if (bean.iv == 1) {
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
                // Celebrity profiles stay out of the returned list but are still ranked: newly
                // joined profiles get rank 0 and the rest rank 1.
                if (bl) {
                    // Skip adding celebrity contact to contact list
                    if (!"celebrity".equalsIgnoreCase(bean.contactType))
                        tempList.add(bean);
                    if (bean.getIsNewJoined() == 1) {
                        contactBeans.add(bean);
                        bean.rank = 0;
                    } else
                        bean.rank = 1;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            fileLogger.error("getContacts : " + ex.getMessage());
            FirebaseCrashlytics.getInstance().recordException(ex);
            tempList = new ArrayList<>();
        } finally {
            releaseLock();
        }

        // The invitable list is built outside the lock and is attached even when the main list is
        // empty.
        ArrayList<BaseBean> invitableList = Common.getInvitableContacts(WelravoApp.getAppContext(), filterHideInInvite);
        if (invitableList != null && invitableList.size() > 0) {
            result.extraItems = invitableList;
        }

        if (tempList != null && tempList.size() > 0) {
            result.baseItems = tempList;
            // Sorting uses BaseBean's natural order on the fresh list, not on the cached one.
            Collections.sort(result.baseItems);
            result.responseCode = 100;
            if (Engine.loggingEnabled) {
                fileLogger.info("getContacts : data list size : " + result.baseItems.size());
            }
        } else {
            if (Engine.loggingEnabled) {
                fileLogger.info("getContacts : data list size : null data ");
            }
            result.responseCode = -10005;
        }

        if (Engine.loggingEnabled) {
            fileLogger.info("getContacts :: isIVDirDeleted " +
                    ivDirDeleted + " isContactLoadingDone :: " + contactLoadingDone);
        }
        // Pictures are restored only after onSyncProgress has built a fresh list; both flags are
        // then reset, so the restore happens once.
        if(ivDirDeleted && contactLoadingDone){
            queueImageDownloads();
            ivDirDeleted = false;
            contactLoadingDone = false;
        }
        return result;
    }

    /**
     * getContacts2, for screens that ask again once the contact load (event 36) has finished:
     * with loaded set and still no cached contacts, the answer is -10005 (with the invitable
     * list) instead of queueing yet another load.
     */
    public ChatListResult getContacts(int sourceType, boolean filterHideInInvite, boolean loaded) {
        // ivDirDeleted is excluded so that during an image restore the call still reaches
        // getContacts2, which answers 101.
        if (loaded && !ivDirDeleted && (baseBeans == null || baseBeans.size() == 0)) {
            ChatListResult result = new ChatListResult();
            result.extraItems = Common.getInvitableContacts(WelravoApp.getAppContext(), filterHideInInvite);
            result.responseCode = -10005;
            return result;
        }
        return getContacts2(sourceType, filterHideInInvite);
    }

    /**
     * Every contact, to invite from; their numbers and e-mail addresses are in each
     * profile's contact info. Those already invited are left out of the invitable list.
     */
    public ChatListResult getInviteContacts(boolean loaded) {
        // Source type 5 keeps every profile, and true asks for the invitable list to leave hidden
        // contacts out.
        return getContacts(5, true, loaded);
    }

    /**
     * API level 18+ device sync: inside one transaction every phone row with a valid E.164 number
     * updates the ContactTable row with that number and then its profile; a number with no row is
     * inserted into both tables through the prepared statements. The cursor field is closed at the
     * end and event 53 is queued when a contact event is pending.
     */
    private void updateContactsFromCursor(Cursor cursor) {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug("modifyInstavoiceContactsForSDK18 :: Entry");
        }
        // An empty cursor is closed and the field cleared, so synchronizeContacts2 can accept the
        // next one.
        if (cursor.getCount() == 0) {
            cursor.close();
            contactCursor = null;
            return;
        }

        Engine engine = Engine.getInstance();
        Context appContext = WelravoApp.getAppContext();
        // The bind positions used below, 1 to 23 for contacts and 1 to 4 for profiles, must follow
        // the column order of these prepared insert statements.
        SQLiteStatement sqLiteStatement = engine.getContactRepository().getInsertStatement();
        SQLiteStatement sqLiteStatement1 = engine.getProfileUtil().getInsertStatement();
        try {
            engine.getDatabaseManager().db.beginTransaction();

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

            // The id list is reused; it collects the ids of inserted contacts for this call only.
            if (deviceContactIds != null) {
                deviceContactIds.clear();
            } else {
                deviceContactIds = new ArrayList<>();
            }
            do {
                // At the end of the cursor the sync time is saved and the collected ids and name
                // records are packed into a ServiceRequest before the loop stops.
                if (!cursor.moveToNext()) {
                    long time = System.currentTimeMillis();
                    engine.getConfigurationReader().setContactSyncTime(time);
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
                            // Rows whose number does not pass the E.164 check are skipped
                            // entirely.
                            String validNumber = Common.formatE164Checked(appContext, contactNumber);
                            if (!TextUtils.isEmpty(validNumber)) {
                                String numType = cursor.getString(dataSubTypeIndex);
                                // A missing phone type is stored as "7", the platform's
                                // Phone.TYPE_OTHER value.
                                if (numType == null) {
                                    numType = String.valueOf(7);

                                }
                                // The contact photo is saved only for ids not yet in
                                // contactIdSet, so PIC_LOCAL_PATH is written only then.
                                boolean contactSaved = contactIdSet.contains(contactId);
                                String picPath = null;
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

                                // selectionArgs is a shared field; it is set to the number here
                                // and overwritten with the contact id before the profile update,
                                // so the order of the two writes matters.
                                selectionArgs[0] = validNumber;

                                int updatedId = engine.getDatabaseManager().updateTable(
                                        TableType.ContactTable,
                                        contactValues,
                                        "CONTACT_DATA_VALUE=?",
                                        selectionArgs
                                );

                                if (Engine.loggingEnabled) {
                                    WelravoApp.getAppCore().debug("modifyInstavoiceContactsForSDK18 :: contactUpdateCount " + updatedId);
                                }

                                // A number already stored moves its name and photo onto the
                                // profile of the device contact id.
                                if (updatedId > 0) {
                                    profileValues.clear();
                                    if (!contactSaved)
                                        profileValues.put("PIC_LOCAL_PATH", picPath);
                                    profileValues.put("DISPLAY_NAME", contactName);
                                    profileValues.put("LOCAL_NAME", contactName);

                                    selectionArgs[0] = String.valueOf(contactId);

                                    int profUpdateId = engine.getDatabaseManager().updateTable(
                                            TableType.ProfileTable,
                                            profileValues,
                                            "CONTACT_ID=?",
                                            selectionArgs
                                    );

                                    if (Engine.loggingEnabled) {
                                        WelravoApp.getAppCore().debug("modifyInstavoiceContactsForSDK18 :: profileUpdateCount " + profUpdateId);
                                    }

                                    // When no profile has this device contact id, the number is
                                    // matched against a negative-id profile instead; the picture
                                    // path is passed as the third argument.
                                    if (profUpdateId == 0) {
                                        modifyContactsForSdk18(validNumber, contactName, picPath);
                                    }
                                }
                                // No stored row has this number, so a new contact row and profile
                                // row are inserted.
                                if (updatedId == 0) {
                                    sqLiteStatement.bindLong(1, contactId);
                                    sqLiteStatement.bindString(2, contactName);
                                    sqLiteStatement.bindString(3, contactKey);
                                    sqLiteStatement.bindNull(4);
                                    sqLiteStatement.bindNull(5);
                                    // The photo id is bound as a double into position 6.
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
                                    // An insert that fails with SQLException falls back to
                                    // updating the row whose CONTACT_DATA_ID is the raw contact
                                    // id, with the values prepared for the update.
                                    try {
                                        sqLiteStatement.executeInsert();
                                    } catch (SQLException e2) {
                                        // Insert conflicted: update the existing row by its data id instead
                                        selectionArgs[0] = String.valueOf(rawContactId);
                                        int afterInsertFailureUpdateID = engine.getDatabaseManager().updateTable(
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

                                    // The profile insert runs even when the contact insert failed;
                                    // its own failure is only logged.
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
                                    // The contact id is narrowed to int for the id list.
                                    deviceContactIds.add((int) contactId);

                                    // One name query to the address book is made per inserted
                                    // number.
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
            // The transaction is committed whether or not the loop ended early, and the cursor
            // field is closed and cleared.
            engine.getDatabaseManager().db.setTransactionSuccessful();
            engine.getDatabaseManager().db.endTransaction();
            engine.dataCleared = false;

            if (contactCursor != null) {
                contactCursor.close();
                contactCursor = null;
            }
            if (engine.contactEventPending) {
                engine.addEngineEvent(1, 53, null);
            }
        }
    }

    /**
     * Answers the Facebook contact screen: 101 while a fetch is out; a sorted copy with 100 when a
     * list is cached and its image directory exists; otherwise it queues event 57 and returns that
     * event id as the code, after clearing the stored list and writing a lock file when the
     * directory is missing.
     */
    public ChatListResult getFacebookContacts() {
        ChatListResult result = new ChatListResult();
        ArrayList<BaseBean> tempList = null;
        if (contactsLoading) {
            result.responseCode = 101;
            result.baseItems = null;
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().info("getFacebookContact() loading in progress");
            }
        } else {
            ArrayList<BaseBean> fbContactList = facebookBeans;
            if (fbContactList != null && facebookBeans.size() != 0) {
                File facebookImageDir = Engine.getInstance().getConfigurationReader().getFacebookImagesDir();
                // A missing image directory means the stored pictures are gone, so the stored list
                // is cleared and a fresh import is requested.
                if (!ContactRepository.imageExists(facebookImageDir)) {
                    Engine.getInstance().getSettings().clear();
                    int eventId = Engine.getInstance().addEngineEvent(
                            1, 57,
                            null
                    );
                    result.responseCode = eventId;
                    acquireLock();
                    if (facebookBeans != null) {
                        facebookBeans.clear();
                    }
                    releaseLock();
                    createLockFile(facebookImageDir);
                    // After the lock file is written event 57 is queued once more, and the code
                    // carries this later event id.
                    eventId = Engine.getInstance().addEngineEvent(
                            1, 57,
                            null
                    );
                    result.responseCode = eventId;
                } else {
                    result.responseCode = 100;
                    acquireLock();
                    if (facebookBeans != null) {
                        // The copy is taken under the lock and sorted outside it, so the cached
                        // list keeps its order.
                        tempList = new ArrayList<>(facebookBeans.size());
                        tempList.addAll(facebookBeans);
                    }
                    releaseLock();
                    if (tempList != null) {
                        Collections.sort(tempList);
                        result.baseItems = tempList;
                    }
                }
            } else {
                int eventId = Engine.getInstance().addEngineEvent(
                    1, 57,
                    null
                );
                result.responseCode = eventId;
                result.baseItems = null;
            }
        }
        return result;
    }

    /**
     * Drops the cached lists under the lock, then closes every open cursor, resets the counters
     * and flags and clears the Facebook state; always returns true.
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
     * Saves a joined profile through the profile utility; a null bean returns false and writes
     * nothing.
     */
    private boolean updateProfileData(ProfileBean profileBean) {
        if (profileBean == null) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().info("updateProfileDataForNewlyJoined : updated null bean to update :");
            }
            return false;
        }
        Engine.getInstance().getProfileUtil().updateJoinedProfile("ProfileTable", profileBean);
        return true;
    }

    private ArrayList<BaseBean> loadedBeans = null;
    private Boolean stateFlag;
    private int processedCount;
    private int totalCount;
    private int syncState;


    /**
     * Stores users the server identified for enquireIvUsers: a number that is already in
     * ContactTable gets the IV user id and connection flag on its rows and on the profile of the
     * first matching row, while a new number gets a contact row and a profile row under the
     * negative IV user id.
     */
    public void saveDiscoveredIvUsers(ArrayList<ContactIVBean> contacts) {
        Engine engine = Engine.getInstance();
        Context context = WelravoApp.getAppContext();
        DatabaseManager db = engine.getDatabaseManager();
        FileLogger logger = WelravoApp.getAppCore();
        HashMap<String, String> map = engine.getConfigurationReader().getContactMap();

        for (ContactIVBean contact : contacts) {
            // Skip users that the map already links to another contact id
            String iv_user_id2 = String.valueOf(contact.getIv_user_id());
            // A user is skipped when the configuration map already ties this IV user id to a
            // different number.
            if (map != null && map.containsKey(iv_user_id2)
                    && !map.get(iv_user_id2).equals(contact.getContact_id())) {
                continue;
            }

                String pic_uri = contact.getPic_uri();
                String contact_id = contact.getContact_id();
                boolean is_rm_conn = contact.isIs_rm_conn();
                Long iv_user_id = contact.getIv_user_id();
                String pic_file_name = Common.getPrefixedImageName(pic_uri);
                if (Engine.DEBUG)
                    logger.debug("createRecordsForDiscoveredIvUser(): file name " +
                            pic_file_name + " uri " + pic_uri);

                Cursor existingContactCursor = db.rawQuery("Select * from " + TableType.ContactTable
                                + " where CONTACT_DATA_VALUE = ?"
                        , new String[]{contact_id});
                ContentValues value = new ContentValues();
                // Only the first matching row's CONTACT_ID picks the profile to update, while the
                // contact update covers every row with this number.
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
                        existingContactCursor.close();
                    }
                    value.put("IV_USER_ID", iv_user_id);
                    value.put("RM_CONNECT", is_rm_conn);
                    String [] array = new String[1];
                    array[0] = contact_id;

                    String[] profileIdArgs = new String[1];
                    profileIdArgs[0] = CONTACT_ID;

                    db.updateTable(TableType.ContactTable , value, "CONTACT_DATA_VALUE=?", array );
                    value.clear();

                    value.put("IV_USER_ID", iv_user_id);
                    value.put("IS_IV", 1);
                    value.put("RM_CONNECT", is_rm_conn);
                    db.updateTable(TableType.ProfileTable , value, "CONTACT_ID=?" , profileIdArgs );

                } else {
                    if (existingContactCursor != null) {
                        existingContactCursor.close();
                    }
                    Long system_contactId = System.currentTimeMillis();
                    ContentValues[] contentValuesArr = new ContentValues[1];
                    // For IV user 8123 both new rows use contact id -8123.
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
                    value.put("FORMATTED_NUMBER",
                            Common.getInternationalFormatNumberIfPossible(context,
                                    contact_id, contact_id, false));
                    // On this path the data type is always "p", even for an address with "@".
                    value.put("CONTACT_DATA_TYPE", "p");
                    value.put("RM_CONNECT", is_rm_conn);
                    contentValuesArr[0] = value;
                    db.insertBatch(TableType.ContactTable, contentValuesArr);

                    // insert into profile
                    value.clear();
                    // contentValuesArr[0] is the same object as value, so the contact columns are
                    // gone before the profile columns are added.
                    contentValuesArr[0].clear();

                    value.put("CONTACT_ID", 0 - iv_user_id);
                    value.put("IS_IV", 1);
                    value.put("RM_CONNECT", is_rm_conn);
                    value.put("IV_USER_ID", iv_user_id);

                    // The profile shows the server display name, or the number when that is empty;
                    // REMOTE_NAME keeps the server value as given.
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
                    // Both change flags are raised only when new rows were inserted.
                    engine.flagH = true;
                    engine.flagG = true;
                }
        }
    }


    /**
     * Routes an engine event: network events get a request bean from getRequestBean2 and are sent
     * with requestToNetwork, other events run local steps such as loading profiles, importing
     * device rows, saving photos or writing pictures; the answer is always false.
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
            case 56: {
                // A null bean means nothing is sent; otherwise the bean is attached to the
                // caller's request, or to a new one, and the send result goes to onRequestError.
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
            }

            // Event 72 only queues event 95, and only when a request object came with it.
            case 72:
                if (request != null) {
                    Engine.getInstance().addEngineEvent(1, 95, null);
                }
                break;

            case 98:
                Log.v("tag", "------------enquire contacts 1036");
                if (Engine.DEBUG)
                    WelravoApp.getAppCore().info("ContactSync request to server :: time " + System.currentTimeMillis());
                System.out.println("ContactSync request to server :: time " + System.currentTimeMillis());
                // The logged time, printed to stdout as well, pairs with the time logged when
                // callback receives the 98 or 163 answer.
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
                // For event 13, onRequestError queues event 13 again whenever requestToNetwork
                // returns anything but 101.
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
                    // getRequestBean2 returns a MinPhoneEnquireIVUserIds for event 116, which is
                    // why the cast for the logged size holds.
                    RequestBean minPhoneBean = request.requestBean = getRequestBean2(eventType, request);
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().debug("identifyIVUsers : minPhoneEnquireForIv :: contactIds "
                                + ((MinPhoneEnquireIVUserIds) minPhoneBean).getContact_ids().size());
                    requestToNetwork(eventType, request);
                }
                break;

            case 46:
                if (request != null) {
                    // synchronizeContacts2 takes the request's cursor and refuses it while another
                    // is in progress.
                    synchronizeContacts2(request);
                } else {
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().error("handleUIEvent() : CURSORTOLIST : null event object");
                }
                break;


            case 47:
                if (request != null && request.cursor != null) {
                    // With a request cursor the data cursor is read into a profile; without one,
                    // onSyncProgress re-reads the open profile cursor if there is one.
                    fillProfileFromCursor(request.dataCursor);
                } else {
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


            case 57:
                // The stored list is dropped before a fetch so screens see no outdated friends;
                // contactsLoading stays true until callback event 57 clears it.
                boolean isFBContactImport = shouldImportFbContacts();
                if (isFBContactImport) {
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().info("checkFBContactImport true");
                    facebookBeans = null;//to clear the contact list
                    if (Common.isDeviceOnline(WelravoApp.getAppContext())) {
                        if (Engine.DEBUG)
                            WelravoApp.getAppCore().info("checkFBContactImport true and internet available");
                        RequestBean facebookBean = getRequestBean2(eventType, request);
                        if (facebookBean != null) {
                            if (request == null)
                                request = new ServiceRequest();

                            request.requestBean = facebookBean;
                            contactsLoading = true;
                            requestToNetwork(eventType, request);
                        }
                    } else {
                        if (Engine.DEBUG)
                            WelravoApp.getAppCore().info("checkFBContactImport true and no internet");
                        ChatListResult chatListResult = new ChatListResult();
                        // Offline answers -10006; when no fetch is needed the answer is 100 with a
                        // cached list, or -10005 without one.
                        chatListResult.responseCode = -10006;
                        Engine.getInstance().sendNotificationToUi(eventType , chatListResult);
                    }

                } else {
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().info("checkFBContactImport false");
                    ChatListResult chatListResult = new ChatListResult();
                    if (facebookBeans!=null && facebookBeans.size()>0){
                        chatListResult.responseCode = 100;
                    }else{
                        chatListResult.responseCode = -10005;
                    }
                    Engine.getInstance().sendNotificationToUi(eventType , chatListResult);
                }
                break;

            case 36:
                // With device contact ids only those profiles are read, using forceRefresh as the
                // last-chunk flag and forceRebuild as the first-sync flag; without ids every
                // profile is read.
                if (request != null && !TextUtils.isEmpty(request.devContactIds)) {
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().info("handleUIEvent() : EventType.GETLOCALCONTACT evObject.devContactIds not empty");
                    readContactsFromDb(ContactIdParser.parse(request.devContactIds), request.forceRefresh, request.forceRebuild);
                } else {
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().info("handleUIEvent() : EventType.GETLOCALCONTACT evObject.devContactIds empty");
                    readContactsFromDb(null, false, request != null && request.forceRebuild);
                }
                break;

            case 54:
                // The cached list is loaded first if empty, then one chunk of the device cursor is
                // written, and the chat tiles are marked for update.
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
                // The picture-path set is reloaded before each photo batch.
                loadProfileContactIds();
                setPhotosBatch();
                break;

            case 106:
                Engine.getInstance()
                        .getContactRepository().deleteAllContacts();
                ChatListResult chatListResult = new ChatListResult();
                chatListResult.responseCode = 100;
                Engine.getInstance().sendNotificationToUi(106, chatListResult);
                break;

            // A user's new profile picture: every contact row with each given number gets the new
            // remote and local paths, each profile of a contact with that number gets them too
            // with the crop path cleared, the old local file is deleted, and the new picture is
            // downloaded.
            case 107:
                if (null != request) {
                    NotificatonResp object = (NotificatonResp) request.payload;

                    String full_url = "http://channels.example" + object.getProfile_pic_uri();

                    ArrayList<String> contact_ids = object.getContact_ids();
                    if (Engine.DEBUG)
                        WelravoApp.getAppCore().info("EventType.DOWNLOAD_USER_PROFILE_PIC:  "
                                + object.getProfile_pic_uri() + " contact ids " + object.getContact_ids());

                    // The local name is derived from the full URL, so all rows share one file.
                    String PIC_LOCAL_PATH = Common.getPrefixedImageName(full_url);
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
                            // selectionArgs is shared: it holds the number for the contact update
                            // and is then overwritten with each contact id for the profile
                            // updates, so the next number must set it again.
                            selectionArgs[0] = contact_id;
                            // The matching contacts are read before the contact rows are changed,
                            // so their old local picture paths are still known for deletion.
                            ArrayList<ContactBean> cachedContacts = Engine.getInstance()
                                    .getContactRepository().findContactsByValue(contact_id);

                            Engine.getInstance().getDatabaseManager()
                                    .updateTable(TableType.ContactTable, contactUpdateValues, "CONTACT_DATA_VALUE=?", selectionArgs);

                            if (cachedContacts != null && cachedContacts.size() > 0)
                                for (ContactBean contactBean : cachedContacts) {
                                    selectionArgs[0] = String.valueOf(contactBean.getContactId());
                                    Engine.getInstance().getDatabaseManager()
                                            .updateTable(TableType.ProfileTable, contentValues, "CONTACT_ID=?", selectionArgs);
                                    try {
                                        // Old files live under the storage directory; a failed
                                        // delete is recorded and the loop goes on.
                                        File file = new File(Engine.getInstance().getConfigurationReader().getStorageDir() + File.separator + contactBean.getPicLocalPath());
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

                    if (HMPicDetails.size() > 0) {
                        new ImageDownLoadAsyncTask(1, WelravoApp.getAppContext()).execute(HMPicDetails);
                    }

                    Engine.getInstance().flagH = true;
                }
                break;

            case 117:
                if (request != null) {
                    ProfileBean profileBean = (ProfileBean) request.payload;

                    // The screen is notified with 100 even when no request came with the event.
                    updateContactList2(request.contacts);
                    updateProfileData(profileBean);
                }
                ChatListResult updateFbData = new ChatListResult();
                updateFbData.responseCode = 100;
                Engine.getInstance().sendNotificationToUi(117, updateFbData);
                break;

            case 108:
                // A notification is sent only when contacts were given.
                if (request.contacts != null && request.contacts.size() > 0){
                    updateContactList2(request.contacts);

                    ChatListResult assign_FB_ids = new ChatListResult();
                    assign_FB_ids.responseCode = 100;
                    Engine.getInstance().sendNotificationToUi(eventType, assign_FB_ids);
                }
                break;

            case 34:
                syncStartTime = System.currentTimeMillis();
                syncing = false;
                // Device contacts are read and merged at once; syncing is left false so that the
                // next cursor handed to synchronizeContacts2 inserts these beans as profiles.
                pendingBeans = Engine.getInstance().getProfileUtil().getDeviceContacts(WelravoApp.getAppContext());
                updateContactList2(pendingBeans);
                long seconds = (System.currentTimeMillis() - syncStartTime) / 1000;
                if (Engine.DEBUG)
                    WelravoApp.getAppCore().info("TimeTaken SyncContact : Total Time In syncing contacts is : " + seconds);

                Engine.getInstance().getSettingsModel().setSyncing(true);
                ChatListResult contactSync = new ChatListResult();
                contactSync.responseCode = 100;


                Engine.getInstance().sendNotificationToUi(34, contactSync);
                break;

            case 53:
                syncStartTime = System.currentTimeMillis();
                // syncing set true makes synchronizeContacts2 route the next cursor to the chunked
                // update path, using the picture ids and data versions loaded here.
                syncing = true;
                loadProfileContactIds();
                loadDataIdVersions();
                Engine.getInstance().getSettingsModel().setSyncing(false);
                break;

            // Only the first id in the request is looked up.
            case 120:
                if (request != null) {
                    if (request.ids != null) {
                        if (request.ids.size() > 0) {
                            // The first id is cast to String before use.
                            findDbProfileByContactId2((String) request.ids.get(0));
                        }
                    }
                }
                break;

        }
        return false;

    }

    /**
     * Builds the update/delete bean for event 56 from the request's contacts, set up as request
     * type 13, with the user secure key.
     */
    private RequestBean buildContactRequest(ServiceRequest evObject) {
        RequestBean reqBean;
        ArrayList<ContactUpdateDelList> contactBeans = (ArrayList<ContactUpdateDelList>) evObject.contacts;
        reqBean = new UpdateOrDeleteContact();
        reqBean.setupRequest(13);
        ((UpdateOrDeleteContact) reqBean).setContacts(contactBeans);
        ((UpdateOrDeleteContact) reqBean).setUser_secure_key(Engine.getInstance()
                .getConfigurationReader().getUserSecureKey());
        return reqBean;
    }


    /**
     * Merges changed profiles into the cached list: a profile with contact entries is added when
     * its contact id is new, or copied onto the existing profile; profiles without entries are
     * ignored. With no cached list it does not merge but resets the index and queues event 36 for
     * a full load. Null or empty input does nothing.
     */
    public void updateContactList2(ArrayList beans) {
        if (beans != null && beans.size() > 0) {

            acquireLock();
            if (null != baseBeans && baseBeans.size() > 0) {
                // The lock is released before the loop and taken again per profile, so other
                // readers can run between profiles.
                releaseLock();
                ArrayList<BaseBean> ary = (ArrayList<BaseBean>) beans;
                ArrayList<ProfileContactInfo> profileContactInfo;
                for (BaseBean bean1 : ary) {
                    ProfileBean bean = (ProfileBean) bean1;
                    profileContactInfo = bean.getContactInfo();
                    if (null != profileContactInfo && profileContactInfo.size() > 0) {

                        acquireLock();
                        // profilesById is expected whenever baseBeans has entries, since
                        // onSyncProgress sets both together.
                        ProfileBean present = profilesById.get((bean).contactId);
                        if (present == null) {

                            if (Engine.DEBUG)
                                WelravoApp.getAppCore().info("###updateContactList() : Adding data in contact list for contact id :  " + ((bean).contactId) + " :  " + ((bean).dispName));

                            baseBeans.add(bean);
                            profilesById.put(bean.contactId, bean);

                        } else {
                            // copyFrom keeps the same object in place, so every holder of that
                            // profile sees the new data.
                            present.copyFrom(bean);

                            if (Engine.DEBUG)
                                WelravoApp.getAppCore().info("###updateContactList() : Replacing to add data in contact list for contact id :  "
                                        + ((bean).contactId) + " :  " + ((bean).dispName));
                        }
                        releaseLock();
                    }
                }
            } else {
                // The given profiles are dropped here; the full load queued next reads them from
                // the database.
                initProfileMap();
                Engine.getInstance().addEngineEvent(1, 36, null);
                releaseLock();
            }
        }
    }


    /**
     * Parses the Facebook picture JSON into FacebookPicInfo with the Jackson 1 ObjectMapper,
     * ignoring unknown fields; empty input or any parse or I/O failure gives null, and failures
     * are recorded.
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
     * Saves one profile through the profile utility by wrapping it in a one-item list; null writes
     * nothing and returns false.
     */
    private boolean saveProfileBean(ProfileBean beans) {
        if (null == beans) {
            if (Engine.DEBUG)
                WelravoApp.getAppCore().info("updateProfileDataBeans : updated null bean to update :");

            return false;
        }
        ArrayList<BaseBean> profiles = new ArrayList<BaseBean>();
        profiles.add(beans);
        Engine.getInstance().getProfileUtil().updateProfilesByType("ProfileTable", profiles);
        return true;
    }

    // Stops the session timer and drops the cached Facebook contacts.
    public boolean resetFbImport() {

        SessionTimer sessionTimer = Engine.getInstance().getSettings();
        if (sessionTimer != null) {
            sessionTimer.stop();
        }

        // Setting the list to null makes getFacebookContacts take its no-cache branch and queue
        // event 57.
        if (facebookBeans != null) {
            facebookBeans.clear();
            facebookBeans = null;
        }
        return true;
    }

    /**
     * Marks a profile as newly joined when a contact row's joined time is after now minus 48 hours
     * and before the end of today; each row overwrites the mark, so the last row decides. At 15:00
     * on the 10th, a join at 16:00 on the 8th counts and one at 14:00 on the 8th does not.
     */
    private void fillProfileJoinedStatus(ProfileBean profileBean) {
        if (profileBean == null) {
            return;
        }
        long contactId = profileBean.getContactId();
        ArrayList<ContactBean> contactBeans = Engine.getInstance()
                .getContactRepository().getContactsByContactId(contactId);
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
                    long dayAfterNow = DateTimeUtils.getEndOfDay(today).getTime();
                    // One day is 86,400,000 ms; the window starts two days before now.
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


    /**
     * Selects the contact ids of rows holding the bound number, so the profile update reaches the
     * profiles behind that number.
     */
    public static final String contactIdByDataValueQuery = "CONTACT_ID in (select CONTACT_ID from " + TableType.ContactTable + " where CONTACT_DATA_VALUE=?)";

    /**
     * Applies a min-enquire answer inside one transaction: contacts whose ids are listed in
     * afterDate are marked as synced with the server, then each IV user's number gets its IV user
     * id and picture paths in ContactTable and its IV fields on the matching profiles; a number
     * with no row is recorded as pending and inserted through insertIvUserRecords.
     */
    private void updateDbWithIvUsers(ArrayList<ContactIVBean> contactIVBeanList, String afterDate) {
        Engine engine = Engine.getInstance();
        engine.getDatabaseManager().db.beginTransaction();
        try {
            if (!TextUtils.isEmpty(afterDate)) {
                String[] args = {ContactIdParser.toIdList(afterDate)};
                serverSyncValues.clear();
                serverSyncValues.put("SERVER_SYNC", true);
                // The id list built by ContactIdParser goes into the IN clause itself, so no
                // arguments are bound.
                engine.getDatabaseManager().updateTable(TableType.ContactTable, serverSyncValues, "CONTACT_ID IN (" + args[0] + ")", null);
            }
            if (contactIVBeanList != null) {
                for (ContactIVBean item : contactIVBeanList) {
                    contentValues.clear();
                    contactUpdateValues.clear();
                    String contactId = item.getContact_id();
                    long iv_user_id = item.getIv_user_id();
                    String pic_uri = item.getPic_uri();
                    if (Engine.loggingEnabled) {
                        engine.getAppLogger().info("updateDBWithIVUser : remotePicUri :: " + pic_uri);
                    }
                    // Empty and default pictures leave the stored paths unchanged.
                    if (!TextUtils.isEmpty(pic_uri) && !ContactRepository.isDefaultPic(pic_uri)) {
                        String fileName = Common.getPrefixedImageName(pic_uri);
                        if (Engine.loggingEnabled) {
                            WelravoApp.getLogger().info("updateDBWithIVUser(): file name " + fileName + " uri " + pic_uri);
                        }
                        contactUpdateValues.put("PIC_REMOTE_PATH", pic_uri);
                        contactUpdateValues.put("PIC_LOCAL_PATH", fileName);
                        contentValues.put("PIC_REMOTE_PATH", pic_uri);
                        contentValues.put("PIC_LOCAL_PATH", fileName);
                        contentValues.put("CROP_PIC_LOCAL_PATH", "");
                        if (Engine.loggingEnabled) {
                            engine.getAppLogger().info("updateDBWithIVUser : adding remotePicUri :: " + pic_uri + " :: ivUserId " + iv_user_id);
                        }
                        // Queued here; the download starts when another method launches a task
                        // with contactNameMap.
                        this.contactNameMap.put(fileName, pic_uri);
                    }
                    // Only a positive IV user id marks the profile as IV and sets its remote name;
                    // IV_USER_ID is written to the contact rows even when it is zero.
                    if (iv_user_id > 0) {
                        contentValues.put("IS_IV", 1);
                        contentValues.put("IV_USER_ID", iv_user_id);
                        contentValues.put("REMOTE_NAME", item.getDisplay_name());
                    }
                    contactUpdateValues.put("IV_USER_ID", iv_user_id);
                    selectionArgs[0] = contactId;
                    int updatedRow = engine.getDatabaseManager().updateTable(TableType.ContactTable, contactUpdateValues, "CONTACT_DATA_VALUE=?", selectionArgs);
                    // No row holds this number, so it is remembered as pending and inserted as a
                    // fresh IV user; insertIvUserRecords also downloads everything in
                    // contactNameMap so far and clears it.
                    if (updatedRow == 0) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put(item.getContact_id(), item.getContact_id());
                        Engine.getInstance().getConfigurationReader().addPendingContacts(map);
                        insertIvUserRecords(new ArrayList<ContactIVBean>(Collections.singletonList(item)));
                        Log.e(modelName, "Inserted Rows ------------------>Check in db  ");
                    }
                    contactUpdateValues.clear();
                    if (Engine.loggingEnabled) {
                        WelravoApp.getLogger().info("updateDBWithIVUser:: contactData " + contactId + " ivUserId " + iv_user_id + " updated rowCount " + updatedRow);
                    }
                    if (updatedRow != 0) {
                        // selectionArgs still holds the number, which the sub-query turns into the
                        // contact ids of the profiles to update.
                        engine.getDatabaseManager().updateTable(TableType.ProfileTable, contentValues, contactIdByDataValueQuery, selectionArgs);
                        contentValues.clear();
                        // The refresh is keyed by the IV user id as a string.
                        ContactRepository.refreshContact("" + iv_user_id);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            // The transaction is committed even after a failure, so rows written before it are
            // kept.
            engine.getDatabaseManager().db.setTransactionSuccessful();
            engine.getDatabaseManager().db.endTransaction();
        }
    }

    /**
     * Resends event 7 and event 13 requests after a failed answer: a response code other than 100,
     * or a status other than ok, sends the same request bean again; other events and a null
     * response do nothing.
     */
    private void handleApiResponse(int requestId, ServerResult response) {
        if (response == null) {
            return;
        }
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
                    ServiceRequest req = new ServiceRequest();
                    req.requestBean = response.requestBean;
                    requestToNetwork(13, req);
                }
            }
        } else if (response == null || response.responseCode != 100) {
            ServiceRequest req = new ServiceRequest();
            req.requestBean = response.requestBean;
            requestToNetwork(7, req);
        } else {
            ResponseBean resp = (EnquirePhonesResponse) response.responseBean;
            if (resp == null || !resp.getStatus().equalsIgnoreCase("ok")) {
                ServiceRequest req = new ServiceRequest();
                req.requestBean = response.requestBean;
                requestToNetwork(7, req);
            }
        }
    }

    /**
     * After an event 13 send, any result other than 101 queues event 13 again with no request
     * object.
     */
    private void onRequestError(int requestId, ServiceRequest request, int errorCode) {
        if (requestId == 13 && 101 != errorCode) {
            Engine.getInstance().addEngineEvent(1, 13, null);
        }
    }

    /**
     * Returns the saved photo's file name or null: no photo id, or a contact already saved this
     * pass, means no save, and so does a stored version at or above the given one. With {55 → 3}
     * stored, version 3 for photo id 55 skips the save and version 4 saves it.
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
     * Needs contacts read permission and returns null without it; otherwise reads the photo blob
     * of the given data row and, when there is one, names the file after the contact ("55.jpg" for
     * contact 55), hands that name to ContactRepository.downloadImage and returns it; no row or no
     * blob also gives null.
     */
    private String savePhotoFromContact(long contactId, long photoDataId) {
        String str = null;
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.READ_CONTACTS"})) {
            Common.logRequiredPermissions(new String[]{"android.permission.READ_CONTACTS"});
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
                        ContactRepository.downloadImage(contactId, str, WelravoApp.getAppContext());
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
     * Records one more tracking hit for a contact: a first hit inserts a row with count 1 and
     * returns -1, later hits update the stored count plus one and return the updated row count, or
     * -1 on failure; the new count and time are then copied onto the cached profiles with this
     * contact id.
     */
    private int insertTrackData2(TrackContactBean data) {
        long start = System.currentTimeMillis();
        FileLogger log = WelravoApp.getLogger();
        Engine e = Engine.getInstance();
        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().info("insertTrackData() : current time is : " + start);
        }
        data.setLastTrackTime(start);
        data.setIvuserid(e.getConfigurationReader().getIvUserId());
        TrackContactBean result = (TrackContactBean) e.getProfileUtil().getTrackContactDetail(e.getConfigurationReader().getIvUserId(), data.getContactId());
        int row = -1;
        if (result == null) {
            if (Engine.loggingEnabled) {
                log.info("insertTrackData() : track bean is null.inserting new row");
            }
            data.setTrackCount(1);
            e.getProfileUtil().insertTrackData3(data);
        } else {
            if (Engine.loggingEnabled) {
                log.info("insertTrackData() : data is need to be updated instead of insert.");
            }
            // With a stored count of 4 the new count is 5.
            data.setTrackCount(result.getTrackCount() + 1);
            if (Engine.loggingEnabled) {
                log.info("insertTrackData() : teckcount= " + result.getTrackCount());
            }
            try {
                if (Engine.loggingEnabled) {
                    log.info("insertTrackData() : teckcount= " + data.getTrackCount());
                }
                row = e.getProfileUtil().updateTrackData(e.getConfigurationReader().getIvUserId(), data.getContactId(), data);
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
        acquireLock();
        if (baseBeans != null && baseBeans.size() > 0) {
            for (int i = 0; i < baseBeans.size(); i++) {
                ProfileBean profileBean = (ProfileBean) baseBeans.get(i);
                // Counts and times are stored on the profile as strings.
                if (profileBean.getContactId() == data.getContactId()) {
                    profileBean.setTrackCount(Integer.toString(data.getTrackCount()));
                    profileBean.setLastTrackTime(Long.toString(data.getLastTrackTime()));
                    if (Engine.loggingEnabled) {
                        log.info("setTrackData() : trackCount " + profileBean.getTrackCount());
                    }
                }
            }
        }
        releaseLock();
        long end2 = System.currentTimeMillis();
        if (Engine.loggingEnabled) {
            log.debug("insertTrackData() : time taken in list iteration: " + (end2 - start2));
        }
        return row;
    }

    /**
     * Applies a device name, and a picture path given as the third argument, to the profile behind
     * a number whose stored contact has a negative id; positive ids and unknown numbers change
     * nothing.
     */
    void modifyContactsForSdk18(String mobile, String displayname, String mMobileLookupKey) {
        Engine e = Engine.getInstance();
        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().info("modifyInstavoiceContactsForSDK18 :: Contact Id has been artificially created update using phonenumber ");
        }
        Cursor phoneCursor = null;
        long contactId;
        try {
            // Only the first row with this number decides the contact id.
            phoneCursor = e.getDatabaseManager().db.rawQuery("Select CONTACT_ID from ContactTable where CONTACT_DATA_VALUE=?", new String[]{mobile});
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
            // The picture path is written only when the photo pass has not already saved this
            // contact's photo.
            if (!this.addedContactIds.contains(contactId)) {
                profileValues.put("PIC_LOCAL_PATH", mMobileLookupKey);
            }
            e.getDatabaseManager().updateTable(TableType.ProfileTable, profileValues, "CONTACT_ID=?", this.selectionArgs);
            e.flagH = true;
            e.flagG = true;
        }
    }

    /**
     * Argument array used only by addContactsFromCursor's data-id and contact-id updates.
     */
    private String[] whereArgs = new String[1];

    /**
     * Below API level 18, writes up to selectionSize device rows starting at startIndex inside one
     * transaction: phone numbers not yet in addedContactKeys are inserted into both tables, known
     * numbers with a changed version, name or photo update their rows, and unchanged rows are
     * skipped.
     */
    private void addContactsFromCursor(Cursor cur, int startIndex, int selectionSize) {

    	Engine engine = Engine.getInstance();
		Context context = WelravoApp.getAppContext();
		SQLiteStatement insertContactStatement = engine.getContactRepository()
		.getInsertStatement();
		SQLiteStatement insertProfileStatement = engine.getProfileUtil()
		.getInsertStatement();
		
        try
        {
			engine.getDatabaseManager().db.beginTransaction();
			// Column indexes are cached only on the first chunk, so later chunks rely on the
			// values it left in the fields.
			cur.moveToPosition(startIndex);
			if (startIndex == 0) {
			 photoIdColumn = cur.getColumnIndex("photo_id");
			 dataVersionColumn = cur.getColumnIndex("data_version");
			 contactIdColumn = cur.getColumnIndex("contact_id");
			 displayNameColumn = cur.getColumnIndex("display_name");
			 lookupColumn = cur.getColumnIndex("lookup");
			 // batchIndex and rawIdColumn both read the _id column, so id and rawId hold the same
			 // value below.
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
			       
			        // The number is formatted before the duplicate check, so addedContactKeys is
			        // compared on formatted numbers.
			        if(mimetype != null && mimetype.equals("vnd.android.cursor.item/phone_v2")) {
			        	data1 = Common.formatE164(context, data1);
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
			        	contactIdArgs[0] = String.valueOf(id);
			        	// Without stored versions a known number is neither inserted nor updated.
			        	if(dataIdVersions != null && dataIdVersions.size() > 0) {
			        		updateContact = true;
			        		// A data row id found in the stored versions keeps the row on the
			        		// known path; an unknown id sends it to modifyContactsForSdk18.
			        		if(dataIdVersions.containsKey(rawId)) {
			        			isKnownDataId = true;
			        			UpdateContactBean contactBean = dataIdVersions.get(rawId);
			        			// Same version, same name and no new photo means nothing changed,
			        			// so the row is skipped; a differing version is always updated.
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
			        		updateContact = false;
			        		isKnownDataId = true;
			        	}
			        }
			        
			        // Non-phone rows clear the number and type, and neither the insert nor the
			        // update below runs for them.
			        if (mimetype.equals("vnd.android.cursor.item/phone_v2")) {

			        	data1 = cur.getString(data1Column);
			        	data1= Common.formatE164(context, data1);
			        	numberType = cur.getString(data2Column);
			        	if(numberType == null) {
			        		numberType = String.valueOf(7);
			        	}
			        	// A number that fails formatting is skipped, moving to the next row.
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
			        
					// Binds the 23 contact columns in the order the prepared insert statement
					// expects, then the 3 profile columns.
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
						insertContactStatement.bindString(23, Common.getInternationalFormatNumberIfPossible(context, data1, data1, false));


						insertContactStatement.executeInsert();
						
						insertProfileStatement.bindLong(1, contactId);
						insertProfileStatement.bindString(2, dataType);
						insertProfileStatement.bindString(3, displayName);
					try {
							insertProfileStatement.executeInsert();
							// The number is marked as present only after the profile insert
							// succeeds.
							addedContactKeys.add(data1);
						} catch (Exception e){
							e.printStackTrace();
							WelravoApp.getAppCore().logError("#UpdatedContactCursorToList() : Insert Contact in ProfileTable Exception : " + e);
							FirebaseCrashlytics.getInstance().recordException(e);
						}

						// Inserted contacts are collected with a name record built by
						// getContactInfo.
						deviceContactIds.add((int) contactId);
						ContactInfoBean phone = getContactInfo(String.valueOf(contactId), data1);
						phone.setName_tag(Common.getPhoneTypeLabel(numberType));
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

						// For a known data row, the contact row is updated by its data id and the
						// profile by contact id; the name record is added only for numbers not yet
						// marked present.
						if (isKnownDataId) {
							if (id != 0) {
								whereArgs[0] = String.valueOf(id);
								engine.getDatabaseManager().updateTable(TableType.ContactTable, contactValues,
										"CONTACT_DATA_ID=?", whereArgs);
							}

							deviceContactIds.add((int) contactId);
							if (!addedContactKeys.contains(data1)) {
								ContactInfoBean phone = getContactInfo(String.valueOf(contactId), data1);
								phone.setName_tag(Common.getPhoneTypeLabel(numberType));
								contactInfoList.add(phone);
							}

							profileValues.clear();
							if (!TextUtils.isEmpty(picPath)) {
								profileValues.put("PIC_LOCAL_PATH", picPath);
								profileValues.put("CROP_PIC_LOCAL_PATH", "");
							}
							profileValues.put("DISPLAY_NAME", displayName);
							profileValues.put("LOCAL_NAME", displayName);
							whereArgs[0] = String.valueOf(contactId);
							engine.getDatabaseManager().updateTable(TableType.ProfileTable, profileValues,
									"CONTACT_ID=?", whereArgs);
						} else {
							modifyContactsForSdk18(data1, displayName, picPath);
						}
					}

			    // Each pass ends by moving one row on, so a chunk covers at most selectionSize
			    // rows.
			    if (cur.isAfterLast()) {
			        if (Engine.DEBUG) WelravoApp.getAppCore().logInfo("updatedContactCursorToList() : cur is after last true ");

			        break;
			    } else {
			        cur.moveToNext();
			    }
			}
		   
		   	if (contactInfoList.size() > 0) {
		   		ServiceRequest reqObj = new ServiceRequest();
		   		(reqObj).deviceContactIds = deviceContactIds.toString();
		   		if (Engine.DEBUG) WelravoApp.getAppCore().logInfo("addContactsToDB : Device Contact Is : " + (reqObj).deviceContactIds);
		   		(reqObj).contactInfoList = contactInfoList;
		   		(reqObj).forceSync = true;
		   		
		   		deviceContactIds.clear();
		   	}
	     
		   
        } catch (Exception e) {
            WelravoApp.getAppCore().logError("updatedContactCursorToList() : Exception is ; " + e);
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
			// The transaction is committed even when the loop ended with an exception.
			engine.getDatabaseManager().db.setTransactionSuccessful();
			engine.getDatabaseManager().db.endTransaction();
        }

    }

    /*
     * Sets the user type, IV user id and FB/TW flags of the profile
     * from the data rows of the given contact.
     */
    private void setUserType2(ContactBean cbean,
            ProfileBean pbean) {
        // Reads the contact's data rows in order and stops at the first one that has an IV user
        // id, so that row and the rows after it add no FB or TW flags; when no row matches any
        // type the profile's type is left as it was, and the FB and TW flags are only ever set to
        // 1.
        if (cbean == null || pbean == null) {
            if (Engine.DEBUG) WelravoApp.getAppCore().logWarning("setUserType() : cbean or pbean is null");
            return;
        }

        Engine engine = Engine.getInstance();

        ArrayList<ContactBean> tels = engine.getContactRepository().getContactsByContactId(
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
     * Reads the profile rows for the given contact ids and turns them into one profile through
     * fillProfileFromCursor, which also closes the cursor; it does nothing when contactsLoaded is
     * set or no ids are given.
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
            result = engine.getProfileUtil()
                    .getProfilesByContactIds(contactIds);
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
     * Asks the server directly, without the event queue, whether the given numbers belong to IV
     * users; is_iv_user_ids false plus the flag make callback event 116 store the answer through
     * saveDiscoveredIvUsers.
     */
    public void enquireIvUsers(ArrayList<String> contactIds) {
        Log.v("tag","------------enquire new msg contacts 6263:"+ contactIds.toString());
        MinPhoneEnquireIVUserIds min = new MinPhoneEnquireIVUserIds();
        min.setupRequest(116);
        min.setContact_ids(contactIds);
        min.setIs_iv_user_ids(false);
        min.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
        if (Engine.DEBUG) WelravoApp.getAppCore().logDebug("PROFILE : reqBean = "+min);
        ServiceRequest request = new ServiceRequest();
        request.requestBean = min;
        flag = true;
        requestToNetwork(116, request);
    }

    /**
     * For each contact, loads its profile, merges the contact into it, sets joined status for IV
     * profiles and saves it, keeping one profile per contact id with the last merge winning;
     * contacts A and B with id 5 and C with id 9 give profiles for 5 and 9. Empty input, or any
     * contact without a profile, gives null for the whole call.
     */
    public ArrayList<BaseBean> fillProfiles(ArrayList<BaseBean> contactList) {

        if (contactList == null || contactList.size() <= 0) {
            return null;
        }

        ArrayList<BaseBean> finalList = new ArrayList<BaseBean>();
        int size = contactList.size();

        /* loop to fill 'P' in the contactList if its in db */
        for (int i = 0; i < size; ++i) {
            ContactBean cbean = (ContactBean) contactList.get(i);
            if (cbean == null)
                continue;

            ProfileBean pbean = findProfile(cbean.getContactId());
            if (pbean == null) {
                return null;
            }

            // Merging sets type, name, picture, blocked state and contact entries from the
            // contact's data rows.
            mergeContactIntoProfile(cbean, pbean);

            if ("iv".equals(pbean.contactType)) {
                fillProfileJoinedStatus(pbean);
            }

            /* save profile object to db */
            saveProfileBean(pbean);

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
        // Rebuilds the profile's contact entries from its data rows, one entry per distinct value
        // compared without case; phone rows store the normalized number and other rows the raw
        // value.
        if (bean == null) {
            return;
        }

        long contactId = bean.getContactId();

        ArrayList<ContactBean> tels = Engine.getInstance().getContactRepository().getContactsByContactId(contactId);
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

        ArrayList<ProfileBean> profiles = Engine.getInstance().getProfileUtil()
                .getProfilesByContactId(contactId);

        if (profiles != null && profiles.size() > 0)
            return profiles.get(0);

        return null;
    }

    /**
     * Copies a contact row onto a profile: the user type, the local picture, the display name
     * (local name, then server name, then the number), the connection flag and server name, the
     * blocked state, and a fresh list of contact entries built from every data row of the contact.
     */
    private ProfileBean mergeContactIntoProfile(ContactBean mineContactBean, ProfileBean profileBean) {
        setUserType2(mineContactBean, profileBean);

        if (!TextUtils.isEmpty(mineContactBean.getPicLocalPath()))
            profileBean.setPicLoaclPath(mineContactBean.getPicLocalPath());

        if (!TextUtils.isEmpty(mineContactBean.getContactDataName())) {

            profileBean.setDispName(mineContactBean.getContactDataName());
        } else if (!TextUtils.isEmpty(mineContactBean.getServerDisplayName())) {

            profileBean.setDispName(mineContactBean.getServerDisplayName());
        } else if (!TextUtils.isEmpty(mineContactBean.getContactDataValue())) {

            profileBean.setDispName(mineContactBean.getContactDataValue());
        }
        profileBean.enabled = mineContactBean.isIs_rm_conn();
        if (!TextUtils.isEmpty(mineContactBean.getServerDisplayName())) {
            profileBean.extraInfo = mineContactBean.getServerDisplayName();
        }
        long contactId = mineContactBean.getContactId();

        ArrayList<ProfileContactInfo> profileContactInfoList = profileBean.getContactInfo();

        // The blocked flags are set on the profile's current entries; the list built below
        // replaces those entries.
        if (profileContactInfoList != null && profileContactInfoList.size() > 0) {

            int profileSize = profileContactInfoList.size();
            int visibilityCount = 0;

            for (int j = 0; j < profileSize; j++) {
                ProfileContactInfo profileContactInfo = profileContactInfoList.get(j);

                if (profileContactInfo != null) {

                    if (TextUtils.isEmpty(profileContactInfo.getContactId())) {
                        visibilityCount++;
                    }

                    if (profileContactInfo.getIvUserId() > 0) {

                        if (isBlockedContact(String.valueOf(profileContactInfo.getIvUserId()))) {

                            profileContactInfo.setBlocked(true);
                            visibilityCount++;
                        }
                    } else {
                        if (isBlockedContact(profileContactInfo.getContactId())) {

                            profileContactInfo.setBlocked(true);
                            visibilityCount++;
                        }
                    }

                }
            }

            // The profile counts as blocked only when every entry is blocked or has no id; with
            // three entries of which one has no id and one is blocked, the count is 2 and the
            // profile stays unblocked.
            if (profileSize == visibilityCount) {
                profileBean.setBlocked(1);
            } else {
                profileBean.setBlocked(0);
            }
        }
        // The entries are rebuilt only when the contact has a data value; a contact without data
        // rows keeps its old entries.
        if (!TextUtils.isEmpty(mineContactBean.getContactDataValue())) {

            Engine engine = Engine.getInstance();

            ArrayList<ContactBean> contactBeanList = engine.getContactRepository().getContactsByContactId(contactId);

            if (contactBeanList != null && contactBeanList.size() > 0) {

                ArrayList<ProfileContactInfo> profileContactInfoList1 = new ArrayList<ProfileContactInfo>();

                int size = contactBeanList.size();

                for (int i = 0; i < size; i++) {

                    ContactBean dataBean = contactBeanList.get(i);

                    if (dataBean != null) {
                        boolean flag = false;

                        if (profileContactInfoList1.size() > 0) {

                            for (ProfileContactInfo profileContactInfo : profileContactInfoList1) {
                                String contactDataValue = profileContactInfo.getContactId();

                                if (!TextUtils.isEmpty(contactDataValue)) {
                                    if (contactDataValue.equalsIgnoreCase(dataBean.getContactDataValue())) {
                                        flag = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!flag) {

                            ProfileContactInfo profileContactInfo = new ProfileContactInfo();

                            if ("tel".equalsIgnoreCase(dataBean.getContactDataType())) {

                                profileContactInfo.setContactId(dataBean.getContactDataNumNormalized());

                            } else {
                                profileContactInfo.setContactId(dataBean.getContactDataValue());
                            }

                            profileContactInfo.setIvUserId(dataBean.getIvUserId());

                            profileContactInfo.setSubType(dataBean.getContactDataSubType());

                            profileContactInfo.setType(dataBean.getContactDataType());

                            profileContactInfo.isRmConn = dataBean.isIs_rm_conn();

                            profileContactInfoList1.add(profileContactInfo);
                        }
                    }
                }

                profileBean.setContactInfo(profileContactInfoList1);
            } else {
                if (Engine.DEBUG) {
                    WelravoApp
                            .getAppCore()
                            .debug("addContactInfoToProfile() : there is not any email or phone number hence removing this contact from list : " + mineContactBean.getContactDataName());
                }
            }
        }
        return profileBean;
    }

    /**
     * Handles the server answer for an event: bad input answers -10000 and goes to the resend
     * check; otherwise the result is copied into a ChatListResult, the event-specific tables and
     * lists are updated and the screens are notified, and the answer is true.
     */
    @Override
    public boolean callback(int eventType, ServerResult serverResult) {

        ChatListResult chatListResult = new ChatListResult();

        Engine engine = Engine.getInstance();

        Context context = WelravoApp.getAppContext();

        // This check allows 188, while getRequestBean2 stops at 187.
        if (eventType < 0 || eventType > 188 || serverResult == null) {

            if (Engine.DEBUG) {
                WelravoApp.getAppCore().warn("callback() : incorret input param");
            }
            chatListResult.responseCode = -10000;

            engine.sendNotificationToUi(eventType, chatListResult);

            handleApiResponse(eventType, serverResult);

            return false;
        }

        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug(
                    "networkCallback() : server response is for event type : " + eventType
                            + " : and Response code is" + serverResult.responseCode);
        }

        chatListResult.responseCode = serverResult.responseCode;
        chatListResult.responseBean = serverResult.responseBean;
        chatListResult.requestBean = serverResult.requestBean;

        switch (eventType) {

            /************************
             * Message sent to contact ids
             *******************************/
            case 52: {

                ArrayList<ContactIdList> contactIdLists = ((SendMsg) chatListResult.requestBean)
                        .getContact_ids();

                if (contactIdLists != null && contactIdLists.size() > 0) {

                    if ("e".equals(contactIdLists.get(0).getType()))
                        engine.getTelephony().handleContactIds(contactIdLists);
                    else {
                        ArrayList<BaseBean> inviteBeans = handleInviteResponse(chatListResult);

                        if (inviteBeans != null && inviteBeans.size() > 0) {
                            engine.getProfileUtil()
                                    .updateProfilesByType("ProfileTable", inviteBeans);
                        }
                    }
                }
                chatListResult.responseCode = 100;

                engine.sendNotificationToUi(eventType, chatListResult);
            }
            break;

            case 7: {
                EnquirePhonesResponse fetchContactsResponse = (EnquirePhonesResponse) chatListResult.responseBean;

                EnquirePhonesEx enquirePhonesEx = (EnquirePhonesEx) chatListResult.requestBean;

                // The screens are told through event 36, whether or not the status was ok.
                if (fetchContactsResponse != null
                        && fetchContactsResponse.getStatus().equalsIgnoreCase("ok"))
                    updateTelephonyContacts3(enquirePhonesEx, fetchContactsResponse, eventType);
                engine.sendNotificationToUi(36,
                        chatListResult);
            }
            break;

            /**************
             * Fetch Contact event
             *******************************************/
            case 12:

                if (Engine.DEBUG) {
                    WelravoApp.getAppCore().info(
                            "networkcallback() : EventType.FETCHCONTACTS");
                }

                FetchContactsResponse fetchContactsResponse = (FetchContactsResponse) chatListResult.responseBean;

                // The last transaction and group numbers are stored before the contacts are
                // applied, so the next fetch starts after them; a failed answer sends no
                // notification.
                if (fetchContactsResponse != null
                        && fetchContactsResponse.getStatus().equalsIgnoreCase("ok")) {
                    if (Engine.DEBUG) {
                        WelravoApp.getAppCore().info(
                                "networkController() : Last transaction num is : "
                                        + fetchContactsResponse.getLast_trno());
                    }
                    engine.getConfigurationReader().setLastTrno(
                            fetchContactsResponse.getLast_trno());
                    engine.getConfigurationReader().setLastGrno(
                            fetchContactsResponse.getLast_grno());

                    updateTelephonyContacts3(chatListResult.requestBean, fetchContactsResponse, 12);
                    engine.sendNotificationToUi(eventType, chatListResult);
                } else {
                    if (Engine.DEBUG) {
                        WelravoApp
                                .getAppCore()
                                .warn("networkcallback() : EventType.FETCHCONTACTS : Fetch Response is not successful");

                    }
                }
                break;

            /**************
             * Minenquire event
             *******************************************/
            case 81:
            case 98:
            case 163: {

                MinEnquireRes minEnquireRes = (MinEnquireRes) chatListResult.responseBean;
                // The request time comes back in the result's errorText field and is passed on as
                // the id list of contacts to mark as synced.
                String timeRequested = serverResult.errorText;
                if (minEnquireRes != null && minEnquireRes.getStatus().equalsIgnoreCase("ok")) {

                    updateDbWithIvUsers(minEnquireRes.getIv_contact_ids(), timeRequested);
                    if (Engine.DEBUG) {
                        WelravoApp.getAppCore().debug("ContactSync response from server :: time "
                                + System.currentTimeMillis());
                    }
                    System.out.println("ContactSync response from server :: time "
                            + System.currentTimeMillis());
                    if (Engine.DEBUG) {
                        WelravoApp.getAppCore().info(
                                "networkcallback() : MINENQUIREPHONE : IV Contact Size : "
                                        + minEnquireRes.getIv_contact_ids().size());
                    }
                    ServiceRequest request = new ServiceRequest();
                    request.timeRequested = timeRequested;
                    request.isFlagged = serverResult.isFlagged;

                    SharedPreferences prefs = context.getSharedPreferences(ConfigurationReader.dbName, 0);
                    // For a flagged answer, the first one only sets the first-sync-done
                    // preference; later ones, and all answers that are not flagged, go to
                    // handleMinEnquire.
                    if (request.isFlagged) {

                        boolean isfirstSyncDone = prefs.getBoolean(ConfigurationReader.firstSyncDoneKey, false);
                        if (!isfirstSyncDone) {

                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putBoolean(ConfigurationReader.firstSyncDoneKey, true);
                            edit.commit();
                        } else
                            handleMinEnquire(minEnquireRes);
                    } else
                        handleMinEnquire(minEnquireRes);
                    request.isSynced = serverResult.isSynced;

                    // The reload request carries the request time and the flagged and synced
                    // states.
                    engine.addEngineEvent(1, 36, request);

                    ChatListResult chatListResultObj = new ChatListResult();
                    chatListResultObj.responseCode = 100;
                    // Screens are notified under event 163 for every event of this group, with 100
                    // on success and -10000 otherwise.
                    engine.sendNotificationToUi(163, chatListResultObj);

                } else {

                    ChatListResult chatListResult1 = new ChatListResult();
                    chatListResult1.responseCode = -10000;

                    engine.sendNotificationToUi(163,
                            chatListResult1);

                }
                break;
            }
            case 13:
            case 34:
            case 35:
            case 56: {

                UpdateContactRespBean contactRespBean = (UpdateContactRespBean) chatListResult.responseBean;
                // An ok answer applies the updates and deletions and notifies event 36; anything
                // else goes to the resend check.
                if (contactRespBean != null && contactRespBean.getStatus().equalsIgnoreCase("ok")) {

                    if (Engine.DEBUG) {
                        WelravoApp.getAppCore().debug("networkCallback() : UPDATECONTACTS Event type ");
                    }

                    UpdateOrDeleteContact requestBean = (UpdateOrDeleteContact) chatListResult.requestBean;
                    updateOrDeleteTelephonyContacts(requestBean, contactRespBean);

                    if (Engine.DEBUG) {
                        WelravoApp
                                .getAppCore()
                                .info("networkcallback() : update contact response  sending notificcation to ui : ");
                    }
                    engine.sendNotificationToUi(
                            36, chatListResult);
                } else {
                    handleApiResponse(eventType, serverResult);

                }

            }
            break;
            case 63: {
                ResponseBean resBean = chatListResult.responseBean;
                if (resBean != null) {

                    if ("ok".equalsIgnoreCase(resBean.getStatus())) {
                        BlockUnblockReqBean blockUnblockReqBean = (BlockUnblockReqBean) chatListResult.requestBean;
                        if (blockUnblockReqBean != null) {

                            ArrayList<BlockUnblockContactsList> contactListArray = blockUnblockReqBean.getContacts();
                            if (contactListArray != null && contactListArray.size() > 0) {
                                for (int i = 0; i < contactListArray.size(); i++) {
                                    BlockUnblockContactsList contacts = blockUnblockReqBean.getContacts().get(i);
                                    if (contacts != null) {
                                        String contact_id = contacts.getContact_id();
                                        String contact_type = contacts.getContact_type();
                                        engine.getConfigurationReader().getIvUserId();
                                        // An entry is applied when either its id or its type is
                                        // non-empty.
                                        if (!TextUtils.isEmpty(contact_id) || !TextUtils.isEmpty(contact_type)) {
                                            // "u" unblocks and "b" blocks, both in the cached
                                            // profiles and in the chat tiles.
                                            if (contacts.getOperation().equalsIgnoreCase("u")) {
                                                setContactsBlocked(contact_id, contact_type, false);
                                                ChatTilesDataManager.getInstance().unblockUser(contact_id);

                                            } else if (contacts.getOperation().equalsIgnoreCase("b")) {
                                                setContactsBlocked(contact_id, contact_type, true);
                                                final BlockedUserBean blockedUserBean = new BlockedUserBean();
                                                blockedUserBean.setDate_of_blocked(System.currentTimeMillis());
                                                blockedUserBean.setLogged_in_id(engine.getConfigurationReader().getIvUserId());
                                                blockedUserBean.setContact_id(contact_id);
                                                blockedUserBean.setType(contact_type);
                                                ChatTilesDataManager.getInstance().blockUser(contact_id);
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (Engine.DEBUG) {
                                    WelravoApp.getAppCore().debug("BLOCKUNBLOCK : BlockedUser bean is null");
                                }
                            }

                        } else {
                            if (Engine.DEBUG) {
                                WelravoApp.getAppCore().debug("BLOCKUNBLOCK : Requested bean is found null");
                            }
                                               }

                    } else {
                        if (Engine.DEBUG) {
                            WelravoApp.getAppCore().debug("BLOCKUNBLOCK : Response status is error ");
                        }
                                       }

                } else {
                    if (Engine.DEBUG) {
                        WelravoApp.getAppCore().debug("BLOCKUNBLOCK : Response bean is null");
                    }
                              }

                // Event 38 is queued and the screen notified whatever the answer was.
                engine.addEngineEvent(1, 38, null);

                engine.sendNotificationToUi(eventType, chatListResult);
                
            }

            break;

            case 29:
                FetchFollowingResponse fetchFollowingResponse = (FetchFollowingResponse) chatListResult.responseBean;

                if (fetchFollowingResponse != null) {
                    if (fetchFollowingResponse.getStatus().equalsIgnoreCase("ok")) {

                        System.currentTimeMillis();
                        ArrayList<BaseBean> following = new ArrayList<BaseBean>();

                        ArrayList<BaseBean> bean1 = new ArrayList<BaseBean>();

                        ArrayList<FollowingListResp> fetchFollowingList = fetchFollowingResponse.getFollowing_list();

                        if (fetchFollowingList != null && fetchFollowingList.size() > 0) {

                            for (int i = 0; i < fetchFollowingList.size(); i++) {

                                FollowingListResp followingListResponse = fetchFollowingList.get(i);
                                if (followingListResponse != null) {
                                    // Followed bloggers that already have a profile are updated in
                                    // place; the others get a new profile whose contact id is the
                                    // blogger id.
                                    ArrayList<ProfileBean> profileBeans = engine.getProfileUtil().queryProfilesByBloggerId(followingListResponse.getBlogger_id());
                                    if (profileBeans != null && profileBeans.size() > 0) {
                                        ProfileBean profileBean = profileBeans.get(0);
                                        profileBean.setBlogger_id(followingListResponse.getBlogger_id());
                                        profileBean.setFollow_status(followingListResponse.getFollow_status());
                                        profileBean.setBloggerType(followingListResponse.getBlogger_type());
                                        profileBean.setVobolo(1);
                                        // isFromAB is 1 only when the profile's IV user id equals
                                        // the blogger id.
                                        if(profileBean.getIvUserId() == followingListResponse.getBlogger_id()){
                                            profileBean.setIsFromAB(1);
                                        }else{
                                            profileBean.setIsFromAB(0);
                                        }
                                        profileBean.setPicRemotePath(followingListResponse.getProfile_picture_URI());

                                        profileBean.setDate(new Date().getTime());
                                        following.add(profileBean);
                                        bean1.clear();
                                        bean1.add(profileBean);
                                        engine.getProfileUtil().updateProfilesByType(TableType.ProfileTable.getTableName(), bean1);

                                    } else{
                                        ProfileBean bean = new ProfileBean();
                                        bean.setBlogger_id(followingListResponse.getBlogger_id());
                                        bean.setContactId(followingListResponse.getBlogger_id());
                                        bean.setBloggerType(followingListResponse.getBlogger_type());
                                        bean.setFollow_status(followingListResponse.getFollow_status());
                                        bean.setDispName(followingListResponse.getDisplay_name());
                                        bean.setVobolo(1);
                                        bean.setIsFromAB(0);
                                        bean.setPicRemotePath(followingListResponse.getProfile_picture_URI());
                                        bean.setIvUserId(followingListResponse.getBlogger_id());
                                        bean.setDate(new Date().getTime());
                                        following.add(bean);
                                        bean1.clear();
                                        bean1.add(bean);
                                        engine.getProfileUtil().insertProfileData2(TableType.ProfileTable, bean1);
                                    }
                                }
                            }
                        } else {
                            if (Engine.DEBUG)
                                WelravoApp.getAppCore().warn(
                                        "networkCallBack() : fetchFollowingList is null");
                        }

                        final String[] selectionArgs = {String.valueOf(1)};
                        acquireLock();
                        // The vobolo cache is reloaded only when it already exists.
                        if (cachedContacts != null) {
                            cachedContacts.clear();
                            cachedContacts = engine.getProfileUtil().getProfilesByArgs("IS_VOBOLO = ?", selectionArgs);
                        }
                        releaseLock();
                    }
                }
                engine.addEngineEvent(1, 38, null);
                engine.sendNotificationToUi(29, chatListResult);

                break;

            case 57:

                ImportContactResponse importContactResponse = (ImportContactResponse) chatListResult.responseBean;
                if (importContactResponse != null) {
                    if (importContactResponse.getStatus().equalsIgnoreCase("ok")) {
                        ArrayList<FriendList> friend_list = importContactResponse.getFriend_list();
                        if (friend_list != null && friend_list.size() > 0) {

                            int size = friend_list.size();

                            // The list is reused when it exists, and the pending Facebook download
                            // map is cleared with it.
                            if (facebookBeans == null) {

                                facebookBeans = new ArrayList<BaseBean>(size);
                            } else {

                                facebookBeans.clear();

                                contactLookupMap.clear();
                            }

                            if (Engine.DEBUG)
                                WelravoApp.getAppCore().debug("FB contact size is : " + size);

                            HashSet<String> uniqueContactIdSet = new HashSet<String>();

                            String picFilePrefixLocal = null;

                            String picUrl = null;

                            File fbImageDir = engine.getConfigurationReader().getFbImagesDir();

                            for (FriendList friendList : friend_list) {

                                if (friendList != null) {
                                    FacebookBean facebookBean = new FacebookBean();

                                    ProfileBean bean = new ProfileBean();

                                    bean.contactId = friendList.getUser_id();
                                    bean.dispName = friendList.getName();

                                    bean.ivUserId = friendList.getIv_user_id();
                                    bean.contactType = "fb";

                                    FacebookPicInfo picInfo = parseFacebookPicInfo(friendList.getPic_info());
                                    picUrl = picInfo != null ? picInfo.getUrl() : null;

                                    if (!TextUtils.isEmpty(picUrl)) {
                                        // For friend 77 with a picture named X.jpg the local path
                                        // is "fb77_X.jpg"; without a name from the URL it becomes
                                        // "<own IV user id>_77.jpg".
                                        String picFileNameRemote = Common.getImageNameFromPath(picUrl);
                                        if (null == picFileNameRemote) { // create file name

                                            picFileNameRemote = Long.valueOf(
                                                    engine.getConfigurationReader().getIvUserId())
                                                    + "_" + bean.contactId + ".jpg";
                                        }
                                        picFilePrefixLocal = "fb" + bean.contactId + "_";
                                        String picLocalPath = picFilePrefixLocal + picFileNameRemote;
                                        bean.picLoaclPath = picLocalPath;
                                        bean.picRemotePath = picUrl;

                                        File fbImageFile = new File(fbImageDir, bean.picRemotePath);
                                        // Only pictures without a file are queued for download.
                                        if (!fbImageFile.exists()) {

                                            if (Engine.DEBUG) {
                                                WelravoApp
                                                        .getAppCore()
                                                        .debug("networkCallback(): new FB file path "
                                                                + fbImageFile.getAbsolutePath());
                                            }
                                            uniqueContactIdSet.add(picFilePrefixLocal);
                                            contactLookupMap.put(picLocalPath, picUrl);
                                        } else {
                                            if (Engine.DEBUG) {
                                                WelravoApp
                                                        .getAppCore()
                                                        .debug("networkCallback(): existing FB file path "
                                                                + fbImageFile.getAbsolutePath());
                                            }
                                        }
                                    }

                                    facebookBean.setDate(new Date().getTime());

                                    facebookBeans.add(bean);
                                }
                            }
                            if (Engine.DEBUG) {
                                WelravoApp.getAppCore().debug(
                                        "FB list of facebook friends : " + facebookBeans.size());
                            }

                            SessionTimer timer = engine.getSettings();

                            // The stored list is cleared only when the new one has friends, then
                            // saved.
                            if (facebookBeans.size() > 0)
                                timer.clear();
                            timer.save(facebookBeans);

                            if (contactLookupMap != null && contactLookupMap.size() > 0) {

                                new ImageDownLoadAsyncTask(2, uniqueContactIdSet,
                                        context)
                                        .execute((HashMap<String, String>) contactLookupMap
                                                .clone());

                                contactLookupMap.clear();

                            }

                        }
                    } else {

                        // Error code 74 maps to -10012 and any other failure to -10005.
                        if (importContactResponse.getError_code() == 74) {
                            chatListResult.responseCode = -10012;
                        } else
                            chatListResult.responseCode = -10005;
                    }

                }

                // The loading flag is cleared on every answer, so getFacebookContacts stops
                // answering 101.
                contactsLoading = false;

                engine.sendNotificationToUi(eventType,
                        chatListResult);

                break;

            case 95:

                ResponseBean fetchBlockedUserRespBean = chatListResult.responseBean;

                if (fetchBlockedUserRespBean != null) {
                    FetchBlockedUserRespBean blockedUsersResp = (FetchBlockedUserRespBean) fetchBlockedUserRespBean;
                    if (blockedUsersResp.getStatus().equalsIgnoreCase("ok")) {

                        ArrayList<BlockedUserList> blockedUserList = blockedUsersResp.getBlocked_user_list();
                        // The blocked set is replaced only when the server sent a non-empty list;
                        // the rebuild flag is set whatever came back.
                        if (blockedUserList != null && blockedUserList.size() > 0) {
                            ChatTilesDataManager.getInstance().clearBlockedUsers();

                            for (int i = 0; i < blockedUserList.size(); i++) {
                                BlockedUserList fetchBlockedUserBean = blockedUserList.get(i);

                                if (fetchBlockedUserBean != null && !TextUtils.isEmpty(fetchBlockedUserBean.getBlocked_contact_id()))
                                    ChatTilesDataManager.getInstance().blockUser(fetchBlockedUserBean.getBlocked_contact_id());
                            }
                        }
                    }
                }

                ChatTilesDataManager.getInstance().setNeedsRebuildGlobal(true);

                break;

            case 116:
                MinEnquireRes minEnquireRes = (MinEnquireRes) chatListResult.responseBean;

                if (minEnquireRes != null && minEnquireRes.getStatus().equalsIgnoreCase("ok")) {
                    if (Engine.DEBUG) {
                        WelravoApp.getAppCore().info(
                                "identifyIVUsers() : ENQUIRE_PHONE_NEW_MESSAGE : response ok : ");
                    }
                    // An answer with IV user ids writes records through createIvUserRecords;
                    // otherwise, only after enquireIvUsers set the flag, the users are saved
                    // through saveDiscoveredIvUsers and the flag is cleared.
                    if (minEnquireRes.isIs_iv_user_ids())
                        createIvUserRecords(minEnquireRes.getIv_contact_ids());
                    else if (flag) {

                        flag = false;

                        saveDiscoveredIvUsers(minEnquireRes.getIv_contact_ids());
                    }
                    engine.getPresence().refresh();
                    engine.flagG = true;
                    engine.flagH = true;
                    ChatTilesDataManager.getInstance().refresh();
                }
                break;

            // passed on to the engine unchanged
            case 28:
                engine.sendNotificationToUi(28, chatListResult);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Contact ids the photo pass skips.
     */
    private HashSet<Long> skippedContactIds = new HashSet<Long>();

    /**
     * Sets the block state on the cached contact entries matching the id, without case: entries
     * with an IV user id are compared on that id, the others on their contact id; nothing is
     * written to the database.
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
     * Applies an update/delete answer: every data row in the request is first marked as synced
     * with the server, then each answer group either deletes the contact of a reported row or
     * stores its IV and VSMS state, and the affected profiles are rebuilt and merged into the
     * cached list; a null answer returns false.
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
                            // The detail's sub type is used as the data id of the row to mark.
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
                            // Only the first row with that data id is used.
                            ContactBean contact = contactBeans2.get(0);
                            if (contact == null) {
                                continue;
                            }
                            if (contactBeans.getStatus().equalsIgnoreCase("ok")) {
                                String statusMessage = contactBeans.getStatus_msg();
                                // An ok group whose message contains "Deleted", or equals "No
                                // contact found", removes the contact from the table and the
                                // cached list.
                                if (statusMessage.contains("Deleted") || statusMessage.equalsIgnoreCase("No contact found")) {

                                    if (Engine.loggingEnabled) {
                                        appCore.info("updateorDeleteTelephonyContacts() : deleting contact for name : " + contact.getContactDataName() + " : Id =" + contact.getContactId());
                                    }
                                    engine.getContactRepository().deleteContactByContactId2((int) contact.getContactDataId());
                                    deleteFromContactList2(contact);
                                    continue;
                                }
                            }

                            contact.setIvUserId(contactDetailInfo.getIv_user_id());
                            // The VSMS flag is stored as 1 or 0.
                            contact.setVsmsUserId(contactDetailInfo.isVsms_user() ? 1L : 0L);
                            contact.setContactType(1);
                            contact.setServerSync(true);
                            String selection = "CONTACT_DATA_ID = ?";
                            String selectionArgs[] = new String[]{String.valueOf(contact.getContactDataId())};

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

                // The list is passed as is; a null result from fillProfiles changes nothing there.
                updateContactList2(fillProfiles(updateBaseBeans));
            }
        }

        return true;
    }

    /**
     * Reacts to a removed data row: when the cached profile for that contact still has other rows,
     * its type and entries are rebuilt and saved; when none remain, the profile leaves the cached
     * list and the database. A contact with no cached profile changes nothing.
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
                // When several cached profiles share the id, the last one found is used.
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
     * After an ok invite answer, stores the VSMS limits, marks every cached profile with a phone
     * entry equal to an invited tel id as invited (status 2, invited 1), and marks the Facebook
     * ids as invited in the database; returns the marked profiles, which may repeat, or an empty
     * list on failure.
     */
    private ArrayList<BaseBean> handleInviteResponse(ChatListResult contactsResult) {
        // This local list shadows the field; the scan below uses this.baseBeans.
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
                    engine.getConfigurationReader().storeVsmsLimits(vsmsLimits);
                }
                ArrayList<ContactIdList> contactIdList = requestBean.getContact_ids();
                String friendFbIds = requestBean.getFriend_fb_user_ids();
                String[] friendFbIdsList = null;
                if (!TextUtils.isEmpty(friendFbIds)) {
                    friendFbIdsList = friendFbIds.split(",");
                }
                if (contactIdList != null) {
                    for (int i = 0; i < contactIdList.size(); i++) {
                        ContactIdList contactIdList2 = contactIdList.get(i);
                        String contactId = null;
                        contactId = contactIdList2.getContact();
                        String type = contactIdList2.getType();
                        acquireLock();
                        for (int j = 0; j < this.baseBeans.size(); j++) {
                            ProfileBean profileBean = (ProfileBean) this.baseBeans.get(j);
                            ArrayList<ProfileContactInfo> list = profileBean.getContactInfo();
                            if (list != null && list.size() > 0) {
                                for (int k = 0; k < list.size(); k++) {
                                    ProfileContactInfo contactInfo = list.get(k);
                                    // Only tel ids are matched, and the comparison ignores case.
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
     * Applies a fetch answer (type 12 only; other types read nothing): every server contact
     * updates the local rows that match it, its picture is queued when the URL changed, the stored
     * IV set and presence are updated, and the profiles are merged; new groups are then stored
     * under random negative numbers and all queued pictures are downloaded in one task.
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
                    ivUserId = contact.getIvUserId();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);

                }

                CalendarBean jt = contact.getTrDate();
                Calendar joinTime = Calendar.getInstance();
                // Without a transaction date the join time stays at the current time.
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
                    long ivid = bean.getIvUserId();
                    bean.setIvUserId(ivUserId);
                    bean.setContactType(1);
                    bean.setServerSync(true);
                    bean.setServerDisplayName(contact.getDisplay_name());
                    bean.setIs_rm_conn(contact.isIs_rm_conn());

                    // The joined time is set only the first time an IV user id is seen; the id
                    // enters the stored set a few steps later.
                    if (ivUserId > 0 && !ContactRepository.isInStoredSet(String.valueOf(ivUserId))) {
                        bean.setJoinedTime(joinTime.getTimeInMillis());
                    }

                    String selection = "CONTACT_DATA_ID = ?";

                    String selectionArgs2[] = new String[]{String.valueOf(bean.getContactDataId())};
                    ArrayList<ContactBean> updateList = new ArrayList<>();
                    updateList.add(bean);
                    engine.getContactRepository().updateContacts(updateList, selection, selectionArgs2);
                    // A picture is queued only when the server URL differs from the stored one.
                    if (!TextUtils.isEmpty(profilePicUrl) && !profilePicUrl.equals(bean.getPicRemotePath())) {
                        String localFilePath = Common.getPrefixedImageName(profilePicUrl);
                        groupMap.put(localFilePath, profilePicUrl);
                        bean.picLocalPath = localFilePath;
                        bean.picRemotePath = profilePicUrl;
                    }
                    contactBeans.add(bean);

                    // A contact that is no longer an IV user has its old id removed from the
                    // stored set and its presence updated; a positive result marks contacts as
                    // changed.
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
                    // A group with an empty subject is named "Group".
                    if (TextUtils.isEmpty(channelName)) {
                        channelName = "Group";
                    }
                    // Groups are stored under a random negative number
                    long phoneNum = UUID.randomUUID().getMostSignificantBits() | Long.MIN_VALUE;
                    String profilePicUrl = groupBean.getProfile_pic_path();
                    String localFilePath = Common.getGroupName(profilePicUrl);

                    if (Engine.loggingEnabled) {
                        fl.info("updateTelephonyContacts() : groupId: " + channelId + " : profilePicUrl : " + profilePicUrl + " localFilePath ::  " + localFilePath);
                    }
                    // Groups already in the stored list are skipped, so each group is inserted
                    // once.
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
                engine.groupsChanged = true;
            }

            if (!groupMap.isEmpty()) {
                if (Engine.loggingEnabled) {
                    fl.info("updateTelephonyContacts() : groupMap size : " + groupMap.size());
                }

                new ImageDownLoadAsyncTask(1, WelravoApp.getAppContext()).execute(groupMap);
            }

            // Presence changes gathered above are written in one flush.
            engine.getPresence().flush();
        }

        return true;

    }

    /**
     * Accepts a device contact cursor for import: a null cursor, or one arriving while another is
     * still open, is ignored; otherwise the cursor and its row count are stored and, when syncing,
     * event 54 starts the chunked update, else the pending device beans are inserted as profiles
     * and event 35 is queued.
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
        if (syncing) {
            engine.addEngineEvent(1, 54, null);
        } else {
            // A null bean list gives a length of 0.
            int len = pendingBeans != null ? pendingBeans.size() : 0;
            engine.getProfileUtil().insertProfilesInChunks(pendingBeans, 0, len);
            engine.addEngineEvent(1, 35, null);
        }

        if (Engine.loggingEnabled) {
            fl.info("synchronizeContacts : exit ");
        }

    }


    /**
     * Column indexes are cached only when start is 0, so later chunks depend on an earlier call on
     * the same cursor with start 0. Despite their names, deletedRows holds the PHOTO_ID column
     * index and failedRows holds the _ID column index.
     */
    private void addUpdateLocalPhotos(Cursor cur, int start, int count, boolean isSyncDb, boolean isUpdate) {
        // Each batch starts at its own row, since the previous batch may have stopped early.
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

        // Each row is read and the cursor moved before the checks, so skipped rows still count
        // toward the batch size.
        while (resultCount < count && !cur.isAfterLast()) {
            long pContactId = cur.getLong(contactIdColumn2);
            pContactsDataId = cur.getLong(failedRows);
            String pPhotoIdStr = cur.getString(deletedRows);
            cur.moveToNext();
            resultCount++;
            // Rows are skipped when the contact's photo was already saved this pass, when there is
            // no photo id, or when the contact is in the skipped set.
            if (addedContactIds.contains(pContactId) || TextUtils.isEmpty(pPhotoIdStr) || skippedContactIds.contains(pContactId)) {
                continue;
            }

            pPhotoId = Long.parseLong(pPhotoIdStr);

            // data15 is the photo blob column; the data version is read as the picture version.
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
                int photoIdx = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO);
                if (idx != -1) {
                    pSocVersion = pCur.getInt(idx);
                } else {
                    Log.e("Error", "DATA_VERSION column not found.");
                }


                if (photoIdx != -1) {
                    byteImage = pCur.getBlob(photoIdx);
                } else {
                    Log.e("Error", "PHOTO column not found.");
                }
            }


            // Only a real blob counts: the contact is marked as saved, the profile gets
            // "<contactId>.jpg" with its crop path cleared, and the contact rows get the photo id,
            // version and path before the file is handed to downloadImage.
            if (byteImage != null) {
                addedContactIds.add(pContactId);

                String imageName = String.valueOf(pContactId);
                String extension = ".jpg";
                String imageNameWithExtension = imageName + extension;
                int rowsUpdated;
                contactIdArgs[0] = String.valueOf(pContactId);
                contentValues2.clear();
                contentValues2.put("PIC_LOCAL_PATH", imageNameWithExtension);
                contentValues2.put("CROP_PIC_LOCAL_PATH", "");
                engine.getDatabaseManager().updateTable(TableType.ProfileTable, contentValues2,
                        "CONTACT_ID=?", contactIdArgs);

                contentValues2.clear();
                contentValues2.put("PROFILE_PIC_ID", pPhotoId);
                // This version is what loadDataIdVersions later reads from PROFILE_PIC_VERSION
                // into contactIdToIndex.
                contentValues2.put("PROFILE_PIC_VERSION", pSocVersion);
                contentValues2.put("PIC_LOCAL_PATH", imageNameWithExtension);
                rowsUpdated = engine.getDatabaseManager().updateTable(TableType.ContactTable, contentValues2,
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

    private ContentValues m_content_values;
    /**
     * Profile cursor opened by readContactsFromDb and read and closed by onSyncProgress.
     */
    private Cursor m_cur;
    private ArrayList<BaseBean> m_base_list = null;
    private int contactCursorCnt;
    /**
     * True from the moment readContactsFromDb opens a cursor until onSyncProgress has read it,
     * which blocks a second load in between.
     */
    private boolean contactLoaded;
    private boolean bSyncing = false;
    private ArrayList<BaseBean> beanList = null;

    /**
     * Hands the contact rows readContactsFromDb read (from row progress on) to the contact list:
     * one profile per contact id with an entry per number, as fillProfileFromCursor builds one,
     * then tells the screens (event 36).
     */
    public void onSyncProgress(int progress) {
        // A missing or closed cursor leaves the current list as it is.
        if (m_cur == null || m_cur.isClosed()) {
            return;
        }
        m_base_list = new ArrayList<BaseBean>();
        HashMap<Long, ProfileBean> byId = new HashMap<Long, ProfileBean>();
        // Position progress minus 1 makes the first moveToNext land on row progress; with 0 the
        // cursor sits before the first row.
        m_cur.moveToPosition(progress - 1);
        while (m_cur.moveToNext()) {
            long id = m_cur.getLong(m_cur.getColumnIndex("CONTACT_ID"));
            // Rows are grouped by contact id through the map, so rows of one contact need not be
            // next to each other.
            ProfileBean bean = byId.get(id);
            if (bean == null) {
                bean = new ProfileBean(id);
                bean.contactType = m_cur.getString(m_cur.getColumnIndex("CONTACT_TYPE"));
                bean.dispName = m_cur.getString(m_cur.getColumnIndex("DISPLAY_NAME"));
                bean.setPicLoaclPath(m_cur.getString(m_cur.getColumnIndex("_PIC_LOCAL_PATH")));
                bean.setPicRemotePath(m_cur.getString(m_cur.getColumnIndex("_PIC_REMOTE_PATH")));
                bean.picUri = m_cur.getString(m_cur.getColumnIndex("PROFILE_PIC_CONTENT_URI"));
                bean.groupId = m_cur.getString(m_cur.getColumnIndex("GROUP_ID"));
                bean.setBlocked(m_cur.getInt(m_cur.getColumnIndex("IS_BLOCKED")));
                bean.setContactInfo(new ArrayList<ProfileContactInfo>());
                byId.put(id, bean);
                m_base_list.add(bean);
            }
            // The first IV row sets the profile's IV user id and later rows keep it.
            if (bean.getIvUserId() == 0 && m_cur.getInt(m_cur.getColumnIndex("IS_IV")) == 1) {
                bean.setIV(1);
                bean.setIvUserId(m_cur.getLong(m_cur.getColumnIndex("IV_USER_ID")));
            }
            ProfileContactInfo info = new ProfileContactInfo();
            info.setContactId(Common.trimOrNull(m_cur.getString(m_cur.getColumnIndex("CONTACT_DATA_VALUE"))));
            info.setFormattedNumber(Common.trimOrNull(m_cur.getString(m_cur.getColumnIndex("FORMATTED_NUMBER"))));
            info.setSubType(m_cur.getString(m_cur.getColumnIndex("CONTACT_DATASUBTYPE")));
            info.setIvUserId(m_cur.getLong(m_cur.getColumnIndex("IV_USER_ID")));
            info.setType(m_cur.getString(m_cur.getColumnIndex("CONTACT_DATA_TYPE")));
            bean.getContactInfo().add(info);
        }
        m_cur.close();
        // the cursor is read: a later load (after the lists were cleared) reads the table again
        contactLoaded = false;
        // List and index are swapped together under the lock, so updateContactList2 always finds a
        // matching pair.
        acquireLock();
        baseBeans = m_base_list;
        profilesById = byId;
        contactLoadingDone = true;
        releaseLock();
        ChatListResult result = new ChatListResult();
        result.responseCode = 100;
        Engine.getInstance().sendNotificationToUi(36, result);
    }

    private void handleMinEnquire(MinEnquireRes minEnquireRes) {

    }

    /**
     * Loads profiles, for the given contact ids or for all, into the cached list through
     * onSyncProgress and refreshes presence; on the last chunk it also starts the queued picture
     * downloads, after writing support photos on a first sync. A load already in progress makes it
     * return, and a null cursor sends -10005 on event 36.
     */
    public void readContactsFromDb(String ids, boolean lastchunk, boolean firstTimeSync) {
        Engine engine = Engine.getInstance();
        if (Engine.DEBUG)
            WelravoApp.getAppCore().debug("readFromContactDB() :  readContact : contactIds : " + ids
                    + " : isLastCheunk :" + lastchunk + " :isFirstTimeSync :"+firstTimeSync);

        if (contactLoaded) {
            return;
        }


        if (ids != null && ids.length() > 0) {
            identity(ids);
            m_cur = engine.getProfileUtil().getProfilesByContactIds(ids);
        } else {
            m_cur = engine.getProfileUtil().getAllProfileCursor(null, null);
        }

        engine.getPresence().refresh();

        if (Engine.DEBUG)
            WelravoApp.getAppCore().info("readFromContactDB() : dbcur :" + m_cur);
        if (m_cur != null) {
            contactCursorCnt = m_cur.getCount();
            this.contactLoaded = true;
            if (Engine.DEBUG)
                WelravoApp.getAppCore().info("readFromContactDB() :  readContact DB Cursor Size : " + contactCursorCnt);

            // The list is built in this call, before the picture downloads start.
            onSyncProgress(0);

            if(lastchunk){
                int syn  =1;
                // The download task gets -1 on a first sync and 1 otherwise; firstTimeSync counts
                // only together with lastchunk.
                if(firstTimeSync) {
                    syn = -1;
                    fetchSupportPhotos();
                    handleMinEnquire(engine.getConfigurationReader().getMinEnquireRes());
                }

                if(contactNameMap!= null && contactNameMap.size()>0) {
                    ImageDownLoadAsyncTask task = new ImageDownLoadAsyncTask(syn, WelravoApp.getAppContext());
                    task.execute(new HashMap[]{(HashMap) contactNameMap.clone()});
                    contactNameMap.clear();
                }
            }
        } else {
            if (Engine.DEBUG)
                WelravoApp.getAppCore().info("readFromContactDB() :  readContact DB Cursor is null");
            ContactsResult rv = new ContactsResult();
            rv.responseCode = -10005;
            engine.sendNotificationToUi(36, rv);
        }
        if (Engine.DEBUG)
            WelravoApp.getAppCore().debug("readFromContactDB() :  exit ");
    }

    /**
     * Needs write storage permission and logs the missing permission otherwise; creates the hidden
     * lock file in the given directory when it is not there, and a failure is only logged and
     * recorded.
     */
    private void createLockFile(File SDImagePath) {

        if(!PermissionUtil.hasPermissions(WelravoApp.getAppContext(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            Common.logRequiredPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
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

    /**
     * True only when the signed-in user has a blocked record whose contact id equals the identity,
     * ignoring case.
     */
    public boolean isBlockedContact(String identity) {
        Engine engine = Engine.getInstance();
        BlockedUserBean buBean = engine.getProfileUtil().getBlockedUserDetail2(engine.getConfigurationReader().getIvUserId(), identity);
        if (buBean != null && identity.equalsIgnoreCase(buBean.getContact_id())) {
            if (Engine.DEBUG)
                WelravoApp.getAppCore().info("addBlockedUserProfileBean() : blocked id is :" + identity);
            return true;
        }
        return false;
    }

    /**
     * Queues event 52 with the profiles to invite; the second argument becomes the subtype that
     * buildInviteRequest checks for whatsapp and viber. An empty list queues nothing.
     */
    public ContactsResult sendInvitation2(ArrayList<BaseBean> inviteList, String defterPhoneNumber) {
        if (Engine.DEBUG)
            WelravoApp.getAppCore().debug("sendInvitation() : enter");

        ContactsResult r = new ContactsResult();

        if (inviteList != null && inviteList.size() > 0) {
            ServiceRequest serviceInviteRequest = new ServiceRequest();
            serviceInviteRequest.profiles = inviteList;
            serviceInviteRequest.subType = defterPhoneNumber;
            r.responseCode = Engine.getInstance().addEngineEvent(1, 52, serviceInviteRequest);
        } else {
            if (Engine.DEBUG)
                WelravoApp.getAppCore().error("sendInvitation() : inviteList null");
        }
        return r;
    }

    /**
     * Queues event 55 with the tracking bean; a null bean queues nothing.
     */
    public ContactsResult sendTrackContact(TrackContactBean trackContactBean) {

        ContactsResult rv = new ContactsResult();
        if (trackContactBean != null) {

            ServiceRequest request = new ServiceRequest();
            request.payload = trackContactBean;
            rv.responseCode = Engine.getInstance().addEngineEvent(1, 55, request);
        }
        return rv;
    }

    /**
     * Queues event 63, which builds a request that toggles the block state of the conversation's
     * receiver.
     */
    public ContactsResult sendConversation(ConversationBean convBean) {
        ServiceRequest request = new ServiceRequest();
        ContactsResult r = new ContactsResult();
        request.conversation = convBean;
        r.responseCode = Engine.getInstance().addEngineEvent(1, 63, request);
        return r;
    }

    /**
     * Builds one profile from every row of the cursor, taking the contact id, name and pictures
     * from the first row and one contact entry per row, then closes the cursor. A positive contact
     * id marks every entry primary; for a negative id the address book is searched for the numbers
     * and the first entry found there is marked primary.
     */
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
            if (dbCursor.moveToNext()) {
                bean = new ProfileBean(dbCursor.getInt(CONTACT_ID));
                bean.contactType = dbCursor.getString(CONTACT_TYPE);
                bean.dispName = dbCursor.getString(DISPLAYNAME);
                bean.setPicLoaclPath(dbCursor.getString(LOCAL_PIC));
                bean.setPicRemotePath(dbCursor.getString(REMOTE_PIC));
                bean.picUri = dbCursor.getString(PIC_CONTENT_URI);
                ArrayList<ProfileContactInfo> list = new ArrayList<ProfileContactInfo>();
                do {
                    // The first IV row sets the IV user id and later rows keep it.
                    if (bean.getIvUserId() == 0 && dbCursor.getInt(IS_IV) == 1) {
                        bean.setIV(1);
                        bean.setIvUserId(dbCursor.getInt(IV_USER_ID));
                    }
                    ProfileContactInfo info = new ProfileContactInfo();
                    info.setContactId(Common.trimOrNull(dbCursor.getString(CONTACT_DATA_NUMBERTYPE)));
                    info.setFormattedNumber(Common.trimOrNull(dbCursor.getString(CONTACT_DATA_FORMATED_NUMBER)));
                    info.setSubType(dbCursor.getString(CONTACT_DATASUBTYPE));
                    info.setIvUserId(dbCursor.getInt(IV_USER_ID));
                    info.setType(dbCursor.getString(CONTACT_DATATYPE));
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
        if (dbCursor != null && !dbCursor.isClosed()) {
            dbCursor.close();
        }

        if (bean != null && bean.getContactId() < 0) {
            try {
                List<String> ids = new ArrayList<String>();
                List<String> likeArgs = new ArrayList<String>();
                String countryCode = Engine.getInstance().getConfigurationReader().getCountryCode();
                if(bean != null && bean.contactInfo != null) {
                    String existContactIds = "";
                    String where = "";
                    for(int i=0;i<bean.contactInfo.size();i++){
                        String s = bean.contactInfo.get(i).contactId;
                        // "+" is removed and then a leading country code, so with country code 91,
                        // "+919812345678" becomes "9812345678" and is matched as "%9812345678%".
                        if (s.startsWith("+")) {
                            s = s.replace("+","");
                        }

                        if (s.startsWith(countryCode)) {
                            s = s.replaceFirst(countryCode, "");
                        }
                        ids.add(s);
                        // values are bound as selection arguments rather than concatenated
                        where = where + "data1 like ? or ";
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
                    if (cursor != null) {

                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                int columnIndex = cursor.getColumnIndex(Data.DATA1);
                                if (columnIndex != -1) {
                                    String string = cursor.getString(columnIndex);
                                    // Each matching row overwrites the value, so it ends holding
                                    // the data1 of the last row returned.
                                    existContactIds = string;
                                } else {
                                    Log.e("Error", "DATA1 column not found.");
                                }
                            }
                            cursor.close();
                        }

                        // Only the first entry whose stripped number appears in that value is
                        // marked primary.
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

    /**
     * Reads the structured name row of a device contact and returns its prefix, given, middle,
     * family and suffix names with the number as contact_id; several name rows leave the last
     * one's values, and a null cursor gives empty names.
     */
    public static ContactInfoBean getContactInfo(String identity,String _contId){
        ContactInfoBean cBean = new ContactInfoBean();
        String GIVEN_NAME = "data2";
        String FAMILY_NAME = "data3";
        String MIDDLE_NAME = "data5";
        String PREFIX = "data4";
        String SUFFIX = "data6";
        String where = "mimetype = ? AND contact_id = ?";
        // data2 to data6 are the platform's structured name columns: given, family, prefix, middle
        // and suffix.
        String[] params = new String[]{"vnd.android.cursor.item/name", String.valueOf(identity)};
        final String[] CONTACT_PROJECTION = {GIVEN_NAME, FAMILY_NAME, MIDDLE_NAME, PREFIX, SUFFIX};
        Cursor cursor = WelravoApp.getAppContext().getContentResolver().query(Data.CONTENT_URI, CONTACT_PROJECTION, where, params, "data2");

        String firstName = "";
        String lastName = "";
        String middleName = "";
        String namePrefix = "";
        String nameSuffix = "";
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
        /**
         * Returns the ids unchanged.
         */
        private String identity(String ids){
            return ids;
        }

    /**
     * Throws any Throwable without declaring it, through an unchecked cast to the type parameter,
     * so a checked exception can leave a method that does not declare it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
