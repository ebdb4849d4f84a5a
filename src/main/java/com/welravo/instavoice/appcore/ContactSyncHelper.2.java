package com.welravo.instavoice.appcore;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.UpdateContactBean;
import com.welravo.instavoice.reqbean.CelebrityList;
import com.welravo.instavoice.reqbean.EnquirePhonesEx;
import com.welravo.instavoice.reqbean.FetchBlockedUser;
import com.welravo.instavoice.reqbean.FetchContacts;
import com.welravo.instavoice.reqbean.FetchFollowing;
import com.welravo.instavoice.reqbean.FollowUnfollow;
import com.welravo.instavoice.reqbean.ImportContact;
import com.welravo.instavoice.reqbean.MinPhoneEnquireContacts;
import com.welravo.instavoice.reqbean.MinPhoneEnquireIVUserIds;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.UpdateOrDeleteContact;
import com.welravo.instavoice.service.ImageDownLoadAsyncTask;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ContactRepository;
import com.welravo.instavoice.utility.ProfileUtil;
import app.logging.FileLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ContactSyncHelper extends BaseModel {
    private static ContactSyncHelper instance;
    private Cursor facebookCursor;

    private int photoIndex;
    private int pendingEvent;
    private boolean fullRefresh;

    private ArrayList<BaseBean> baseBeans = null;

    HashMap<Long,ProfileBean> profilesById;
    public HashMap<String, ProfileBean> profileBeanMap;
    private HashMap<String,String> contactNameMap = new HashMap<String,String>();

    private ArrayList<Integer> deviceContactIds = null;
    private ArrayList<BaseBean> pendingBeans = null;
    private boolean syncing = false;

    private HashSet<String> addedContactKeys;
    private HashSet<Long > addedContactIds;

    private HashMap<Long, UpdateContactBean> dataIdVersions = null;

    HashMap<Long, Integer> contactIdToIndex = null;

    private ArrayList<BaseBean> cachedContacts = null;

    ArrayList<BaseBean> contactBeans;

    private ContentValues serverSyncValues, contentValues, contactUpdateValues,
            contactValues, profileValues, contentValues2;

    private String[] selectionArgs;


    /**
     * The single instance is created on the first call and returned on every later call.
     */
    public static ContactSyncHelper getInstance() {
        if (instance == null) {
            instance = new ContactSyncHelper();
        }
        return instance;
    }

    private void queueImageDownloads() {

        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug("handleIVDirRemoval() : called");
        }

        String imgName, imgUrl;

        HashMap<String, String> imgMap = new HashMap<String, String>(512);

        final Context ctx = WelravoApp.getAppContext();

        // Every element of baseBeans must be a ProfileBean, or this cast fails on the first
        // element that is not.
        for ( final ProfileBean baseBean : (ArrayList<ProfileBean>) (ArrayList) baseBeans ) {

            imgName = baseBean.picLoaclPath;
            imgUrl = ((ProfileBean) baseBean).picRemotePath;

            if (imgName != null && imgUrl != null) {

                if (Engine.DEBUG) {
                    WelravoApp.getAppCore().debug("handleIVDirRemoval() : imageName " + imgName
                            + " url " + imgUrl);
                }

                // Entries with both a local name and a URL are gathered so they can be queued as
                // one task. Two beans with the same local name keep only the URL seen last.
                imgMap.put(imgName, imgUrl);

            } else {

                imgName = baseBean.picLoaclPath;

                // This branch downloads by contact id only when there is a local name and no
                // remote path. A bean without a local name is skipped.
                if (TextUtils.isEmpty(imgName) || !TextUtils.isEmpty(baseBean.picRemotePath)) {
                    continue;
                }

                final long contactId = baseBean.contactId;

                if (contactId <= 0) {
                    continue;
                }

                ContactRepository.downloadImage(contactId,  imgName,  ctx);
            }
        }

        /* Now queue all the downloads at a time. */

        if ( !imgMap.isEmpty() ) {

            // The task receives a shallow copy of the map, so clearing imgMap afterwards does not
            // empty what the task is working on.
            new ImageDownLoadAsyncTask(3, ctx)
                    .execute((HashMap) imgMap.clone());

            imgMap.clear();
        }

    }

    private void initProfileMap() {
        profilesById = new HashMap<Long, ProfileBean>(1000);
    }

    private void readPhotoContacts() {
        Engine.getInstance();

        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug("readPhotoContactData() :  photoContactRead ");
        }

        // Once a photo cursor has been opened, fullRefresh stays true and later calls return here
        // until something else resets it, so a second cursor is never opened over a running pass.
        if ( fullRefresh ) {
            return;
        }

        Engine.getInstance().getPhotoManager().reset();

        facebookCursor = Engine.getInstance().getContactsDb()
                .queryPhotoContacts(WelravoApp.getAppContext(), true);

        if (facebookCursor != null) {

            if (Engine.DEBUG) {
                WelravoApp.getAppCore().info("readPhotoContactData() :  photoContactRead DB Cursor Size : " + facebookCursor.getCount());
            }

            photoIndex = 0;

            pendingEvent = facebookCursor.getCount();

            fullRefresh = true;

            Engine.getInstance().addEngineEvent2(1, 105, null);
        } else {

            if (Engine.DEBUG) {
                WelravoApp.getAppCore().info("readPhotoContactData() :  photoContactRead DB Cursor is null");
            }

            // With no cursor, the failure is reported as result code -10005 through network event
            // 36 instead of starting batches.
            final ChatListResult chatListResult = new ChatListResult();
            chatListResult.resultCode = -10005;
            Engine.getInstance().handleNetworkEvent2(36,
                    chatListResult);
        }

        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug("readPhotoContactData() :  exit ");
        }

    }

    private void setPhotosBatch() {

        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug("setPhotosAndEnquirePhone : Entry");
        }

        if (facebookCursor == null || pendingEvent == 0) {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().debug("setPhotosAndEnquirePhone : Cursor is null or Cursor count is zero");
            }
            return;
        }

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

            // Only the batch that starts at row 0 is flagged as the first one; every later batch
            // of the same cursor passes false.
            boolean first = ( photoIndex == 0 );

            addUpdateLocalPhotos(facebookCursor, photoIndex, 500, true, first);

            if (Engine.DEBUG) {
                WelravoApp.getAppCore()
                        .info("setPhotosAndEnquirePhone() : cursor index : " + photoIndex
                                + "cursor count : " + pendingEvent);
            }

            // Batches advance 500 rows at a time, and the cursor is finished only once photoIndex
            // passes the count. With 1200 rows, batches start at 0, 500 and 1000, and photoIndex
            // then reaches 1500. With exactly 1000 rows, a further event 105 is queued for a batch
            // starting at 1000 before the close.
            photoIndex += 500;

            if (photoIndex > pendingEvent) {

                if (Engine.DEBUG) {
                    WelravoApp.getAppCore()
                            .debug("setPhotosAndEnquirePhone : Cursor Index is greater, now closing the cur and adding post process sync events");
                }

                // Post-sync events 36 and 38 are queued only after the last photo batch. Event 53
                // is added only when a sync was requested in the meantime, and that request flag
                // is cleared once it has been queued.
                Engine.getInstance().addEngineEvent2(1, 36, null);
                Engine.getInstance().addEngineEvent2(1, 38, null);

                if(Engine.getInstance().syncPending){
                    Engine.getInstance().addEngineEvent2(1, 53, null);
                }
                Engine.getInstance().syncPending = false;
                if (facebookCursor != null) {
                    facebookCursor.close();
                }
                facebookCursor = null;
                photoIndex = 0;
                pendingEvent = 0;
                // The ids recorded during this photo pass are dropped together with the cursor, so
                // the next pass starts with an empty set.
                addedContactIds.clear();

            } else {

                if (Engine.DEBUG) {
                    WelravoApp.getAppCore()
                            .debug("setPhotosAndEnquirePhone : Cursor Index is Less then cursor count. Again adding UPDATECONTACTPROFILEPIC Event");
                    WelravoApp.getAppCore()
                            .debug("setPhotosAndEnquirePhone : CursorIndex  : " + photoIndex
                                    + "CursorCount   : " + pendingEvent);                }

                Engine.getInstance().addEngineEvent2(1, 105, null);
            }
        }

    }

    // Loads data id versions, contact values and profile picture versions
    // from the local contact table; only below API level 18.
    private void loadDataIdVersions() {

        // These in-memory version maps are built only below API 18 (JELLY_BEAN_MR2); on newer
        // levels this method leaves them untouched.
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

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

        // addedContactKeys must already be created before this runs, because it is cleared here
        // without a null check.
        addedContactKeys.clear();

        Cursor cur = Engine.getInstance().getContactsDb().queryContactData();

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
                updateContactBean.name = cur.getString(contactNameIndex);
                updateContactBean.version = cur.getInt(ivUserVersionIndex);
                long dataIdVal = cur.getLong(dataIdIndex);
                // Keyed by contact data id. A repeated data id keeps the values from the row read
                // last.
                dataIdVersions.put(dataIdVal, updateContactBean);
                addedContactKeys.add(cur.getString(contactIndex));

                // profile Pic related data change
                int picVer;
                picVer = cur.getInt(picVersionIndex);
                // A picture version of -1 or less means the row has no picture, so no entry is
                // added. contactIdToIndex is keyed by picture id and holds the picture version,
                // not a position.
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

    private Cursor contactCursor;
    private int cursorPosition;
    private int contactCount;
    private Cursor profileCursor;
    private boolean contactsLoaded;
    private Boolean flag;

    private Cursor contactCursor2;

    private void updateTelephonyContacts2() {
        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug("updateTelephonyContactData() : Entry");
        }

        if ( contactCursor != null) {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().info("updateTelephonyContactData() : cursor count : "
                        + contactCount + " and cursor index : " + cursorPosition);
            }

            // From API 18 on, the whole cursor is handed over in one call and no continuation
            // event is queued. Below 18, rows are read 1000 at a time and event 54 schedules the
            // next slice.
            if (Build.VERSION.SDK_INT >= 18) {
                updateContactsFromCursor(contactCursor);
                Engine.getInstance().dataCleared = false;
            } else {
                if(cursorPosition < contactCount)
                {
                    addContactsFromCursor(contactCursor,cursorPosition,1000);
                    cursorPosition += 1000;
                }

                // Below API 18 with 2500 rows, slices start at 0, 1000 and 2000. After the third
                // slice cursorPosition is 3000, which is at least 2500, so the cursor is closed
                // and the counters are reset.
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
                        Engine.getInstance().addEngineEvent2(1, 53, null);
                    }

                    // saving sync information in Prefs
                    long syncEndTime = System.currentTimeMillis();

                    Engine.getInstance().getPrefs().setLastSyncTime(syncEndTime);

                    if (Engine.DEBUG) {
                        WelravoApp.getAppCore()
                                .info("updateTelephonyContactData() : total SyncTime in native change: "
                                        + (syncEndTime - syncStartTime) / 1000 + "sec");
                    }
                } else {
                    Engine.getInstance().addEngineEvent2(1, 54,
                            null);
                }
            }
        } else {
            if (Engine.DEBUG) {
                WelravoApp.getAppCore().info("updateTelephonyContactData() : cursor is null ");
            }
        }
    }

    public boolean syncPendingOnSignIn() {

        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug("syncPendingContactOnSignIn() : entry");
        }

        if (Engine.getInstance().getPrefs()
                .isContactSyncPending()) {
            // Event 53 is queued only if the stored preferences show a contact sync still pending.
            // The method returns false in every case.
            Engine.getInstance().addEngineEvent2(1, 53, null);
        }

        return false;
    }

    @Override
    protected boolean initialize(Context ctx) {
        super.initialize(ctx);

        serverSyncValues = new ContentValues();
        // This ContentValues is filled once with SERVER_SYNC = 1 and reused. The other value
        // holders and the one-element selection array are created empty for reuse.
        serverSyncValues.put("SERVER_SYNC", 1);

        contentValues = new ContentValues();
        contactUpdateValues = new ContentValues();
        contactValues = new ContentValues();
        profileValues = new ContentValues();
        contentValues2 = new ContentValues();
        selectionArgs = new String[1];

        return true;
    }

    public RequestBean getRequestBean2(int eventType, ServiceRequest request) {
        RequestBean requestBean = null;
        FileLogger logger = WelravoApp.getAppCore();
        // Only event types 0 through 187 are accepted. Anything else returns null and builds no
        // request.
        if(eventType >= 0 && eventType < 188) {
            if(Engine.DEBUG) {
                logger.info("getRequestBean() : creating request bean of event type : " + eventType);
            }

            if(eventType == 7) {
                if(request != null) {
                    EnquirePhonesEx enquirePhones = new EnquirePhonesEx();
                    enquirePhones.setNew_contact(request.newContact);
                    enquirePhones.setupRequest(7);
                    enquirePhones.setUser_secure_key(Engine.getInstance().getPrefs().getUserSecureKey());
                    // Upload-only is turned off, and the clear-address-book flag is passed on,
                    // only during a full sync. Otherwise the request keeps its own defaults for
                    // both.
                    if(Engine.getInstance().isFullSync()) {
                        enquirePhones.setUpload_only(false);
                        enquirePhones.setClear_address_book(request.clearAddressBook);
                    }

                    ArrayList contacts = request.contacts;
                    // An enquiry with a null or empty contact list builds no request, so the
                    // method returns null for it.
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
                fetchContacts.setFetch_after_trno(Engine.getInstance().getPrefs().getFetchAfterTrno());

                // Without a user secure key no fetch request is returned at all, even though the
                // bean was already created.
                if ( Engine.getInstance().getPrefs().getUserSecureKey() != null ) {
                    fetchContacts.setUser_secure_key(Engine.getInstance().getPrefs().getUserSecureKey());

                    // Group updates, and the group transaction number, are requested only when the
                    // caller marks the source "group_contacts", as postProcessAfterSync does.
                    if( request != null && "group_contacts".equals(request.source)) {
                        fetchContacts.setGroup_updates(true);
                        fetchContacts.setFetch_after_group_trno(Engine.getInstance().getPrefs().getFetchAfterGroupTrno());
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
                        // An update with no contacts returns null rather than an empty update
                        // request.
                        if(contacts != null && contacts.size() > 0) {
                            updateContact.setContacts(contacts);
                            updateContact.setUser_secure_key(Engine.getInstance().getPrefs().getUserSecureKey());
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
                        fetchBlocked.setUser_secure_key(Engine.getInstance().getPrefs().getUserSecureKey());
                        fetchBlocked.setupRequest(95);
                        requestBean = fetchBlocked;
                    } else if(eventType == 98) {
                        Log.v("tag","------------enquire contacts 534");
                        enquireIds = new MinPhoneEnquireIVUserIds();
                        enquireIds.setupRequest(98);
                        enquireIds.setContact_ids(request.contactIds);
                        enquireIds.setClear_address_book(request.clearAddressBook);
                        enquireIds.setUser_secure_key(Engine.getInstance().getPrefs().getUserSecureKey());
                        requestBean = enquireIds;
                    } else if (eventType == 163) {
                        Log.v("tag","------------enquire v3  contacts 523");
                        MinPhoneEnquireContacts minPhoneEnquireContacts = new MinPhoneEnquireContacts();
                        minPhoneEnquireContacts.setupRequest(163);
                        minPhoneEnquireContacts.setCmd_ver("v3");
                        minPhoneEnquireContacts.setContact_ids(request.contactIdsV3);
                        minPhoneEnquireContacts.setClear_address_book(request.clearAddressBook);
                        minPhoneEnquireContacts.setUser_secure_key(Engine.getInstance().getPrefs().getUserSecureKey());
                        requestBean = minPhoneEnquireContacts;
                    } else if(eventType == 116) {
                        Log.v("tag", "------------enquire new msg contacts 546");
                        enquireIds = new MinPhoneEnquireIVUserIds();
                        enquireIds.setupRequest(116);
                        enquireIds.setContact_ids(request.contactIds);
                        enquireIds.setIs_iv_user_ids(true);
                        enquireIds.setUser_secure_key(Engine.getInstance().getPrefs().getUserSecureKey());
                        requestBean = enquireIds;
                    } else if(eventType == 26) {
                        if(Engine.DEBUG) {
                            String message = "getRequestBean() : EventType.CELEBRITYLIST: ENTER";
                            logger.debug(message);
                        }

                        CelebrityList celebrityList = new CelebrityList();
                        celebrityList.setupRequest(26);
                        // The celebrity list is always requested with an empty country code.
                        celebrityList.setCountry_code("");
                        celebrityList.setUser_secure_key(Engine.getInstance().getPrefs().getUserSecureKey());
                        requestBean = celebrityList;
                    } else if(eventType == 27) {
                        if(request != null) {
                            followUnfollow = new FollowUnfollow();
                            followUnfollow.setupRequest(27);
                            followUnfollow.setUser_secure_key(Engine.getInstance().getPrefs().getUserSecureKey());
                            ProfileBean profile = (ProfileBean)request.profile;
                            // Follow status "G", compared without regard to case, sends an
                            // unfollow ("U"); any other status sends a follow ("F").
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
                        fetchFollowing.setUser_secure_key(Engine.getInstance().getPrefs().getUserSecureKey());
                        requestBean = fetchFollowing;
                    } else if(eventType == 63) {
                        if(request != null) {
                            requestBean = this.buildBlockRequest(request);
                        } else if(Engine.DEBUG) {
                            logger.error("getRequestBean() : event object is null for BLOCKUNBLOCKFRIEND");
                        }
                    } else if(eventType == 81) {
                        FetchFollowing fetchFollowing = new FetchFollowing();
                        // Event 81 builds the same request as event 29 and is set up with type 29,
                        // not 81.
                        fetchFollowing.setupRequest(29);
                        fetchFollowing.setUser_secure_key(Engine.getInstance().getPrefs().getUserSecureKey());
                        requestBean = fetchFollowing;
                    } else if(eventType == 56) {
                        if(request != null) {
                            requestBean = this.buildContactRequest(request);
                        } else if(Engine.DEBUG) {
                            logger.error("getRequestBean() : event object is null.");
                        }
                    } else if(eventType == 57) {
                        ImportContact importContact = new ImportContact();
                        importContact.setUser_secure_key(Engine.getInstance().getPrefs().getUserSecureKey());
                        importContact.setupRequest(57);
                        requestBean = importContact;
                    }
                }
            }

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

    public ChatListResult requestContactImport() {
        ChatListResult chatListResult = new ChatListResult();
        int resultId = Engine.getInstance().addEngineEvent2(1,
                57, null);
        // resultCode carries the value returned when event 57 is queued, not a server result.
        chatListResult.resultCode = resultId ;
        return chatListResult;
    }

    long syncStartTime ;

    public void postProcessAfterSync() {

        Engine engine = Engine.getInstance() ;
        engine.dataCleared = false;
        // dataCleared is reset and the sync is marked done before the follow-up events are queued,
        // so those events already see a finished sync.
        engine.getPrefs().setContactSyncDone(true);

        // update last sync timestamp
        engine.getPrefs().setLastSyncTime(System.currentTimeMillis());

        if (Engine.DEBUG) {
            WelravoApp.getAppCore().debug("postProcessAfterSync :: "
                    + "syncStartTime " + syncStartTime + ""
                    + " lastSyncTime " + System.currentTimeMillis() );
        }

        // We send fetchContacts request after sync is completed 
        ServiceRequest request = new ServiceRequest();
        // Marking the source "group_contacts" makes the fetch-contacts request (event 12) also ask
        // for group updates since the stored group transaction number.
        request.source = "group_contacts";
        engine.addEngineEvent2(1, 12, request);

        engine.addEngineEvent2(1, 72, new ServiceRequest());

        engine.addEngineEvent2(1, 5, null);

        engine.addEngineEvent2(1, 144, null);

        if (engine.getPrefs().isNameSyncPending()) {
            // The name-sync flag is cleared right after event 119 is queued, so one pending name
            // sync is sent only once.
            engine.addEngineEvent2(1, 119, null);
            engine.getPrefs().setNameSyncPending(false);
        }

        ProfileUtil.registerPullAlarms(WelravoApp.getAppContext());

        Common.trackSignIn(WelravoApp.getAppContext());
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
