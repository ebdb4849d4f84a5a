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

/*
 * Contact model: keeps the contact and profile state, builds block and
 * invite requests and stores the records of users found on the server.
 */
public class ContactSyncHelper extends BaseModel
{

    private static ContactSyncHelper instance;
    private static final String[] contactIdArgs = new String[1];
    /**
     * Matches every row sharing a CONTACT_ID with any row whose CONTACT_DATA_VALUE equals the
     * argument, so all data rows of that contact are selected.
     */
    public static final String CONTACT_ID_BY_DATA_VALUE_WHERE = "CONTACT_ID in (select CONTACT_ID from "
            + TableType.ContactTable + " where CONTACT_DATA_VALUE=?)";
    /**
     * Starts with the path separator so it can be appended straight to a directory path.
     */
    public static final String LOCK_FILE_NAME = File.separator + ".ivlock";
    private int batchIndex;
    private int deletedRows;
    private int failedRows;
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
    private ContentValues contentValues;
    private ContentValues contentValues2;
    private ContentValues contactValues;
    private ContentValues serverSyncValues;
    private ContentValues profileValues;
    private ContentValues contactUpdateValues;
    private String[] selectionArgs;
    private ArrayList<BaseBean> baseBeans;
    /**
     * Maps a local picture file key to its remote URL. Entries wait here until a download task is
     * started with a copy of the map.
     */
    private HashMap<String, String> contactNameMap;
    private HashMap<String, String> contactLookupMap;
    private ArrayList<Integer> deviceContactIds;
    private ArrayList<BaseBean> pendingBeans;
    ArrayList<BaseBean> facebookBeans;
    private boolean syncing;
    private HashMap<Long, UpdateContactBean> dataIdVersions;
    HashMap<Long, Integer> contactIdToIndex;
    private ArrayList<BaseBean> cachedContacts;
    ArrayList<BaseBean> contactBeans;
    public HashMap<String, ProfileBean> profileBeanMap;
    private Boolean flag;
    private int contactCount;
    private int cursorPosition;
    private Cursor contactCursor;
    private Cursor profileCursor;
    private int cursorCount;
    private Cursor contactCursor2;
    private boolean contactsLoaded;
    private Cursor facebookCursor;
    private int photoIndex;
    private int pendingEvent;
    private boolean fullRefresh;
    long syncStartTime;
    private HashSet<String> addedContactKeys;
    private HashSet<Long> addedContactIds;
    private HashSet<Long> profileContactIds;
    HashMap<Long, ProfileBean> profilesById;
    private boolean contactsLoading;
    private boolean ivDirDeleted;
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
        // Runs last, after every field has its starting value.
        initialize(context);
    }

    /**
     * Builds a block or unblock request with exactly one contact entry, taken from the
     * conversation's receiver.
     */
    private RequestBean buildBlockRequest(ServiceRequest srvReq) {
        BlockUnblockReqBean requestBean = new BlockUnblockReqBean();
        ConversationBean conversationBean = (ConversationBean) srvReq.conversation;
        BlockUnblockContactsList contactsList;
        ArrayList<BlockUnblockContactsList> contacts = new ArrayList<BlockUnblockContactsList>();
        contactsList = new BlockUnblockContactsList();
        // The receiver type decides contact_type. "celebrity" receivers are sent as "iv". Any
        // other type leaves the type and id unset, and the entry is still added to the list.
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
            contactsList.setContact_type("iv");
            contactsList.setContact_id(conversationBean.receiverId);
        }

        /*
         * Pass 'u' to unblock the user and 'b' to block the user.
         */
        boolean isBlocked = ChatTilesDataManager.isBlockedUser(conversationBean
                .receiverId);
        if (isBlocked) {
            contactsList.setOperation("u");
        } else {
            contactsList.setOperation("b");
        }
        contacts.add(contactsList);
        // Request code 63 selects the block/unblock call.
        requestBean.setupRequest(63);
        requestBean.setContacts(contacts);
        requestBean.setUser_secure_key(Engine.getInstance().getRegistrationModel()
                .getUserSecureKey());
        return requestBean;
    }


    /**
     * Builds an invite message for the profiles in srvReq. Returns null when the profile list is
     * null or empty, so callers must handle a missing request.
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
            String invStatus = "";
            String mFacebookNames = "";

            // Every element of the list is cast to ProfileBean, so the list must hold only
            // ProfileBean or null. Null entries are skipped.
            for (int i = 0; i < contactList.size(); i++) {
                iDlist = null;
                ProfileBean profileBean = (ProfileBean) contactList.get(i);
                if (profileBean != null) {

                    /** Collect the ids of Facebook contacts */
                    if ("fb".equals(profileBean.contactType)) {
                        // Ids are prepended, each followed by a comma. Ids "A" then "B" give
                        // "B,A,", so the string keeps a trailing comma and lists ids in reverse
                        // order.
                        mFacebookNames = profileBean.contactId + ","
                                + mFacebookNames;
                    }

                    ArrayList<ProfileContactInfo> profileContactInfo = profileBean
                            .getContactInfo();
                    if (profileContactInfo != null
                            && profileContactInfo.size() > 0) {
                        for (int j = 0; j < profileContactInfo.size(); j++) {
                            // A ContactIdList is built for every info entry, but only "tel" and
                            // "e" entries reach contactIdList. Other types are dropped.
                            iDlist = new ContactIdList();
                            ProfileContactInfo contactInfo = profileContactInfo
                                    .get(j);
                            if (contactInfo != null
                                    && "tel".equalsIgnoreCase(contactInfo
                                    .getType())) {
                                // The message text is decided by the last tel or e entry
                                // processed. A tel entry sets the registered invite text, or the
                                // sms_message_phone string when that is empty. A later e entry
                                // overwrites it with "invite", and a later tel entry sets the
                                // invite text again.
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
            // This check runs after the Facebook fallback, so WhatsApp and Viber invites always
            // carry "invite", whatever the contacts were.
            if (srvReq.subType != null
                    && (srvReq.subType.equals("whatsapp") || srvReq.subType
                    .equals("viber"))) {
                // overriding invite text with static value
                invStatus = "invite";
            }
            sendMsgObj.setGuid(Common.generateUuid());
            fromLocationReq = new FromLocationReq();
            // Latitude and longitude are sent only when a last location is known. Locale and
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
            // Request code 4 selects the message-send call. The request also asks to fetch
            // messages after the stored message id.
            sendMsgObj.setupRequest(4);
        } else {
            if (Engine.loggingEnabled) {
                logger.error("sendInviteRest() :contactlist is null");
            }

        }

        return sendMsgObj;
    }

    /**
     * Stores records for users the server reported as IV users. Only beans whose contact id is a
     * value in the registration contact map are handled. It adds a profile only when none exists
     * and a contact row only when the map has the IV user id as a key.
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
            // Beans whose contact id is not among the map's values get no records and do not set
            // ivContactsChanged.
            if(!contactDataIdMap.containsValue(civb.getContact_id()))
                continue;
            profileValues.clear();
            contactsValues.clear();
            String picSourcePath = civb.getPic_uri();
            String fileName2 = Common.getPrefixedKey(picSourcePath);
            if(Engine.loggingEnabled)
                logger.debug((new StringBuilder()).append("createRecordsForDiscoveredIvUser(): file name ").append(fileName2).append(" uri ").append(picSourcePath).toString());
            profile_id = civb.getIv_user_id();
            displayName = ContactRepository.getInstance().getContactNameByValue(civb.getContact_id());
            // Name precedence is the device contact name for this value, then the server display
            // name, then the raw contact id. The else belongs to the inner if.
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
            // A contact id containing "@" is stored as an email ("e"). Anything else is stored as
            // a phone number ("p").
            if(civb.getContact_id().contains("@"))
                contactsValues.put("CONTACT_DATA_TYPE", "e");
            else
                contactsValues.put("CONTACT_DATA_TYPE", "p");
            contactsArray[0] = contactsValues;
            rowCount1 = 0;
            // The profile is inserted only when none exists for this user. Otherwise rowCount1
            // stays 0, and the stored set and picture download below are skipped.
            if(!ProfileUtil.getInstance().hasProfileForUser(String.valueOf(profile_id))){
                // IV-only records use the negated IV user id as CONTACT_ID. For example, user 8123
                // gets CONTACT_ID -8123. Support contacts use -1 and -2 in fetchSupportPhotos.
                profile[0].put("CONTACT_ID", Long.valueOf(0L - profile_id));
                rowCount1 = engine.getDatabaseHelper().bulkInsert(TableType.ProfileTable, profile);
            }

            int rowCount2 = 0;
            if (contactDataIdMap != null && contactDataIdMap.containsKey(user_contact_id_value)) {
                // An existing row with this data value is updated in place rather than inserted
                // again, so one value never gets two contact rows here.
                if (engine.getContactRepository().hasDataValue(civb.getContact_id())) {
                    rowCount2 = engine.getDatabaseHelper().update(TableType.ContactTable,
                            contactsValues, "CONTACT_DATA_VALUE=?",
                            new String[] { civb.getContact_id() });
                } else {
                    contactsArray[0].put("CONTACT_ID", Long.valueOf(0L - profile_id));
                    contactsArray[0].put("CONTACT_DATA_NAME", displayName);
                    rowCount2 = engine.getDatabaseHelper().bulkInsert(TableType.ContactTable,
                            contactsArray);
                }

            }

            // Only a newly inserted profile is added to the stored set and queued for a picture
            // download.
            if(rowCount1 > 0)
            {
                ContactRepository.addToStoredSet((new StringBuilder()).append("").append(profile_id).toString());
                if(picSourcePath != null)
                    contactNameMap.put(fileName2, picSourcePath);
            }
            // This is set for every bean that passes the filter, even when no row was written.
            engine.ivContactsChanged = true;

            if(Engine.loggingEnabled)
                Log.d(modelName, (new StringBuilder()).append("identifyIVUsers :: createRecordsForDiscoveredIvUser :: rowcount1 ").append(rowCount1).append(" rowcount2 ").append(rowCount2).append(" displayName :: ").append(displayName).append(" ivUserId :: ").append(profile_id).toString());
        } while(true);
        // The task gets a clone because the map is cleared right after. The async download must
        // not see it emptied or refilled.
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
     * Unlike createIvUserRecords, this neither filters nor checks for existing rows. Every bean
     * gets a profile insert and a contact insert, both keyed by the negated IV user id.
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
            String.valueOf(civb.getIv_user_id());
            profileValues.clear();
            contactsValues.clear();
            String picSourcePath = civb.getPic_uri();
            String fileName2 = Common.getPrefixedKey(picSourcePath);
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
            long l1;
            if(civb.getContact_id().contains("@"))
                contactsValues.put("CONTACT_DATA_TYPE", "e");
            else
                contactsValues.put("CONTACT_DATA_TYPE", "p");
            contactsArray[0] = contactsValues;
            // For example, IV user 8123 gives l1 = -8123, which goes into both the profile row and
            // the contact row.
            l1 = 0L - profile_id;
            profile[0].put("CONTACT_ID", Long.valueOf(l1));
            rowCount1 = engine.getDatabaseHelper().bulkInsert(TableType.ProfileTable, profile);
            contactsArray[0].put("CONTACT_ID", Long.valueOf(l1));
            contactsArray[0].put("CONTACT_DATA_NAME", displayName);
            int rowCount2 = engine.getDatabaseHelper().bulkInsert(TableType.ContactTable, contactsArray);
            // The stored set and the picture queue depend only on the profile insert. A failed
            // contact insert does not block them.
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
     * Decides whether Facebook contacts should be fetched again. It returns false while contacts
     * are loading or Facebook is not connected. It returns true when nothing is stored, without
     * checking the network. A stale list returns true only when the device is online.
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
            if (facebookBeans != null && facebookBeans.size() > 0) {
                FacebookBean fbBean = (FacebookBean) facebookBeans.get(0);

                // Fetch again from the server unless the stored list
                // is from the current day.

                if (fbBean != null) {

                    // Only the first stored bean's date is checked. The list counts as current
                    // when now lies strictly inside that bean's calendar day. A time exactly at
                    // the day's start or end counts as stale.
                    long beanDate = fbBean.getDate();
                    Date beanDateVal = new Date(beanDate);
                    long todayDateStart = DateTimeUtils.startOfDay(beanDateVal)
                            .getTime();
                    long todayDateEnd = DateTimeUtils.endOfDay(beanDateVal)
                            .getTime();
                    long currentDateMills = System.currentTimeMillis();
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
     * Resets the current instance before dropping it, so any later access has to build a fresh
     * one.
     */
    public static void releaseInstance()
    {

        if (instance != null)
            instance.reset();

        instance = null;
    }

    /**
     * Copies support contact photo paths into the contact and profile tables. The "IVSupport"
     * category, compared case-insensitively, maps to CONTACT_ID -1. Every other category maps to
     * -2, so later such entries overwrite earlier ones.
     */
    private void fetchSupportPhotos()
    {
        if(Engine.loggingEnabled)
            WelravoApp.getAppCore().debug("fetchSupportPhotos : Entry");
        ArrayList<SupportContactBean> supportContacts = Engine.getInstance().getSupportModel().getSupportContacts();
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
                if("IVSupport".equalsIgnoreCase(scb.getSupportCatID()))
                    supportId = -1;
                if(Engine.loggingEnabled)
                    WelravoApp.getAppCore().debug((new StringBuilder()).append("fetchSupportPhotos : download for url ").append(scb.getPhoto_url()).toString());
                supportIdStr = String.valueOf(supportId);
                picSourcePath = scb.getPhoto_url();
                // An empty or default picture clears both paths to "" and queues nothing. A real
                // picture is keyed by its prefixed name and added to contactNameMap. No download
                // is started here.
                if(!TextUtils.isEmpty(picSourcePath) && !ContactRepository.isDefaultPic(picSourcePath))
                {
                    fileName = Common.getPrefixedKey(picSourcePath);
                    if(Engine.loggingEnabled)
                        WelravoApp.getAppCore().debug((new StringBuilder()).append("fetchSupportPhotos(): file name ").append(fileName).append(" uri ").append(picSourcePath).toString());
                    cv.put("PIC_REMOTE_PATH", picSourcePath);
                    cv.put("PIC_LOCAL_PATH", fileName);
                    cv_p.put("PIC_REMOTE_PATH", picSourcePath);
                    cv_p.put("PIC_LOCAL_PATH", fileName);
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
                rowCount = Engine.getInstance().getDatabaseHelper().update(TableType.ContactTable, cv, "CONTACT_ID=?", contactId);
                if(Engine.loggingEnabled)
                    WelravoApp.getAppCore().debug((new StringBuilder()).append("updateDBWithIVUser:: contactData ").append(supportIdStr).append(" updated rowCount ").append(rowCount).toString());
                // The profile row is updated only when the contact row matched, so a support id
                // missing from the contact table leaves the profile untouched.
                if(rowCount != 0)
                    Engine.getInstance().getDatabaseHelper().update(TableType.ProfileTable, cv_p, selection, contactId);
            }
        }
    }

	/**
	 * Rebuilds the set of contact ids whose profile has a remote picture. Rows with an empty path
	 * are excluded. A NULL path is excluded too, because NULL compared with != is not true in SQL.
	 */
	private void loadProfileContactIds() {
		String profileQuery = "select CONTACT_ID from ProfileTable where PIC_REMOTE_PATH !=\"\" ";
		Cursor cursor = Engine.getInstance().getDatabaseHelper().database
				.rawQuery(profileQuery, null);
		// The set is cleared before the null check, so a failed query leaves it empty rather than
		// stale.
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
}
