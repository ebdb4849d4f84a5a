package com.welravo.instavoice.appcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.BlockedUserBean;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.beans.FacebookBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.reqbean.BlockUnblockContactsList;
import com.welravo.instavoice.reqbean.BlockUnblockReqBean;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.reqbean.EnquirePhonesEx;
import com.welravo.instavoice.reqbean.SendMsg;
import com.welravo.instavoice.reqbean.UpdateOrDeleteContact;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.respbeans.BlockedUserList;
import com.welravo.instavoice.respbeans.EnquirePhonesResponse;
import com.welravo.instavoice.respbeans.FetchBlockedUserRespBean;
import com.welravo.instavoice.respbeans.FetchContactsResponse;
import com.welravo.instavoice.respbeans.FetchFollowingResponse;
import com.welravo.instavoice.respbeans.FollowingListResp;
import com.welravo.instavoice.respbeans.FriendList;
import com.welravo.instavoice.respbeans.ImportContactResponse;
import com.welravo.instavoice.respbeans.MinEnquireRes;
import com.welravo.instavoice.respbeans.ResponseBean;
import com.welravo.instavoice.respbeans.UpdateContactRespBean;
import com.welravo.instavoice.service.ImageDownLoadAsyncTask;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.SessionTimer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

// Server response handling for contact sync, Facebook friends, following lists and blocking,
// and merging of contacts into profiles.
public class ContactSyncHelper extends BaseModel {

    private HashMap<String, String> contactNameMap = new HashMap<String, String>();

    /**
     * Maps local picture file names to remote URLs for Facebook pictures that still need
     * downloading. It is cleared once handed to the download task.
     */
    private HashMap<String, String> contactLookupMap = new HashMap<String, String>();

    private ArrayList<BaseBean> baseBeans = null;

    /**
     * The most recent Facebook friend list, rebuilt on each import response.
     */
    ArrayList<BaseBean> facebookBeans = null;

    /**
     * One-shot gate for saving discovered IV users in event 116. It is cleared after use.
     */
    private Boolean flag;

    private boolean contactsLoading;

    private Cursor contactCursor;

    private boolean syncing = false;

    /**
     * The cached following list. It is reloaded after a following fetch only when it is already
     * non-null.
     */
    private ArrayList<BaseBean> cachedContacts = null;

    public HashMap<String, ProfileBean> profileBeanMap;

    /**
     * Copies a contact's display data, block state and contact details onto the profile and
     * returns the same profile object.
     */
    private ProfileBean mergeContactIntoProfile(ContactBean mineContactBean, ProfileBean profileBean) {
        setUserType2(mineContactBean, profileBean);

        if (!TextUtils.isEmpty(mineContactBean.getPicLocalPath()))
            profileBean.setPicLoaclPath(mineContactBean.getPicLocalPath());

        // The display name comes from the first non-empty of: contact name, server display name,
        // contact data value. If all three are empty, the old name stays.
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

        if (profileContactInfoList != null && profileContactInfoList.size() > 0) {

            int profileSize = profileContactInfoList.size();
            int visibilityCount = 0;

            for (int j = 0; j < profileSize; j++) {
                ProfileContactInfo profileContactInfo = profileContactInfoList.get(j);

                if (profileContactInfo != null) {

                    if (TextUtils.isEmpty(profileContactInfo.getContactId())) {
                        visibilityCount++;
                    }

                    // Block state is looked up by IV user id when the entry has a positive one,
                    // and by contact id otherwise.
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

            // A profile counts as blocked only when every entry was counted: either it has no
            // contact id, or it is blocked. A null entry is never counted, so a list that holds
            // one can never make the profile blocked.
            if (profileSize == visibilityCount) {
                profileBean.setBlocked(1);
            } else {
                profileBean.setBlocked(0);
            }
        }
        // Contact details are rebuilt from the store only when the contact has a data value.
        // Otherwise the profile's existing list is kept.
        if (!TextUtils.isEmpty(mineContactBean.getContactDataValue())) {

            Engine engine = Engine.getInstance();

            ArrayList<ContactBean> contactBeanList = engine.getContactStore().findContacts(contactId);

            if (contactBeanList != null && contactBeanList.size() > 0) {

                ArrayList<ProfileContactInfo> profileContactInfoList1 = new ArrayList<ProfileContactInfo>();

                int size = contactBeanList.size();

                for (int i = 0; i < size; i++) {

                    ContactBean dataBean = contactBeanList.get(i);

                    if (dataBean != null) {
                        boolean flag = false;

                        // A row is skipped when an already-added entry's contact id equals this
                        // row's data value, ignoring case.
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

                            // Phone rows are keyed by their normalized number. Other rows are
                            // keyed by their raw value.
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

                // The rebuilt list replaces the profile's previous contact info entirely. The
                // profile-level blocked value computed above is left as it was.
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

    @Override
    public boolean callback2(int eventType, ServerResult serverResult) {

        ChatListResult chatListResult = new ChatListResult();

        Engine engine = Engine.getInstance();

        Context context = WelravoApp.getAppContext();

        // Event types outside 0..188, or a null result, are reported as -10000. They are still
        // passed to handleApiResponse, with serverResult possibly null, and the method returns
        // false.
        if (eventType < 0 || eventType > 188 || serverResult == null) {

            if (Engine.DEBUG) {
                WelravoApp.getAppCore().warn("callback() : incorret input param");
            }
            chatListResult.responseCode = -10000;

            engine.handleNetworkEvent2(eventType, chatListResult);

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

                    // Only the first entry's type is checked. The whole list goes either to
                    // telephony ("e") or down the invite path.
                    if ("e".equals(contactIdLists.get(0).getType()))
                        engine.getTelephony().handleContactIds(contactIdLists);
                    else {
                        ArrayList<BaseBean> inviteBeans = handleInviteResponse(chatListResult);

                        if (inviteBeans != null && inviteBeans.size() > 0) {
                            engine.getProfileDb()
                                    .insertOrUpdateProfiles("ProfileTable", inviteBeans);
                        }
                    }
                }
                // The response code is forced to 100 before notifying, whatever the server
                // returned.
                chatListResult.responseCode = 100;

                engine.handleNetworkEvent2(eventType, chatListResult);
            }
            break;

            case 7: {
                EnquirePhonesResponse fetchContactsResponse = (EnquirePhonesResponse) chatListResult.responseBean;

                EnquirePhonesEx enquirePhonesEx = (EnquirePhonesEx) chatListResult.requestBean;

                if (fetchContactsResponse != null
                        && fetchContactsResponse.getStatus().equalsIgnoreCase("ok"))
                    updateTelephonyContacts3(enquirePhonesEx, fetchContactsResponse, eventType);
                // The result is reported under event 36, not 7, and this happens even when the
                // response was missing or not "ok".
                engine.handleNetworkEvent2(36,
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

                if (fetchContactsResponse != null
                        && fetchContactsResponse.getStatus().equalsIgnoreCase("ok")) {
                    if (Engine.DEBUG) {
                        WelravoApp.getAppCore().info(
                                "networkController() : Last transaction num is : "
                                        + fetchContactsResponse.getLast_trno());
                    }
                    // The last transaction and group numbers are stored before the contacts are
                    // applied. A failed fetch stores nothing and sends no notification.
                    engine.getConfigurationReader().setLastTrno(
                            fetchContactsResponse.getLast_trno());
                    engine.getConfigurationReader().setLastGrno(
                            fetchContactsResponse.getLast_grno());

                    updateTelephonyContacts3(chatListResult.requestBean, fetchContactsResponse, 12);
                    engine.handleNetworkEvent2(eventType, chatListResult);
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
                // errorText carries the request time here, not an error message. It is passed on
                // as timeRequested both to the DB update and to the queued request.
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
                    // On a flagged response, the first time through only records that the first
                    // sync is done and skips handleMinEnquire. Every later flagged response, and
                    // every unflagged one, is handled. commit() writes synchronously, so the flag
                    // is stored before the engine event below is queued.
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

                    engine.addEngineEvent2(1, 36, request);

                    ChatListResult chatListResultObj = new ChatListResult();
                    chatListResultObj.responseCode = 100;
                    // Listeners are always told under event 163, whichever of 81, 98 or 163
                    // arrived. A failed or missing response is reported as -10000 under 163 as
                    // well.
                    engine.handleNetworkEvent2(163, chatListResultObj);

                } else {

                    ChatListResult chatListResult1 = new ChatListResult();
                    chatListResult1.responseCode = -10000;

                    engine.handleNetworkEvent2(163,
                            chatListResult1);

                }
                break;
            }
            case 13:
            case 34:
            case 35:
            case 56: {

                UpdateContactRespBean contactRespBean = (UpdateContactRespBean) chatListResult.responseBean;
                // On success, the update or delete is applied and listeners are told under event
                // 36. On failure, handling goes to handleApiResponse and no event 36 is sent.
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
                    engine.handleNetworkEvent2(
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
                        // Which contacts changed is read from the request that was sent, because
                        // the response only carries a status. Operation "u" unblocks, "b" blocks,
                        // and any other value is ignored.
                        BlockUnblockReqBean blockUnblockReqBean = (BlockUnblockReqBean) chatListResult.requestBean;
                        if (blockUnblockReqBean != null) {

                            ArrayList<BlockUnblockContactsList> contactListArray = blockUnblockReqBean.getContacts();
                            if (contactListArray != null && contactListArray.size() > 0) {
                                for (int i = 0; i < contactListArray.size(); i++) {
                                    BlockUnblockContactsList contacts = (BlockUnblockContactsList) blockUnblockReqBean.getContacts().get(i);
                                    if (contacts != null) {
                                        String contact_id = contacts.getContact_id();
                                        String contact_type = contacts.getContact_type();
                                        engine.getConfigurationReader().getIvUserId();
                                        // An entry is processed when either its id or its type is
                                        // non-empty, so one of the two may be empty.
                                        if (!TextUtils.isEmpty(contact_id) || !TextUtils.isEmpty(contact_type)) {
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

                // Event 38 is queued and listeners are notified even when the response was null or
                // not "ok".
                engine.addEngineEvent2(1, 38, null);

                engine.handleNetworkEvent2(eventType, chatListResult);
                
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
                                    ArrayList<ProfileBean> profileBeans = engine.getProfileDb().queryProfilesByBloggerId(followingListResponse.getBlogger_id());
                                    if (profileBeans != null && profileBeans.size() > 0) {
                                        ProfileBean profileBean = profileBeans.get(0);
                                        profileBean.setBlogger_id(followingListResponse.getBlogger_id());
                                        profileBean.setFollow_status(followingListResponse.getFollow_status());
                                        profileBean.setBloggerType(followingListResponse.getBlogger_type());
                                        profileBean.setVobolo(1);
                                        // The profile is marked as coming from the address book
                                        // only when its IV user id equals the blogger id.
                                        if(profileBean.getIvUserId() == followingListResponse.getBlogger_id()){
                                            profileBean.setIsFromAB(1);
                                        }else{
                                            profileBean.setIsFromAB(0);
                                        }
                                        profileBean.setPicRemotePath(followingListResponse.getProfile_picture_URI());

                                        profileBean.setDate(new Date().getTime());
                                        following.add(profileBean);
                                        bean1.clear();
                                        // Each profile is saved on its own, reusing a one-element
                                        // list.
                                        bean1.add(profileBean);
                                        engine.getProfileDb().insertOrUpdateProfiles(TableType.ProfileTable.getTableName(), bean1);

                                    } else{
                                        // A blogger with no stored profile gets a new one whose
                                        // contact id and IV user id are both the blogger id.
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
                                        engine.getProfileDb().insertOrUpdateProfiles(TableType.ProfileTable, bean1);
                                    }
                                }
                            }
                        } else {
                            if (Engine.DEBUG)
                                WelravoApp.getAppCore().warn(
                                        "networkCallBack() : fetchFollowingList is null");
                        }

                        // The selection matches profiles stored with setVobolo(1) above. The cache
                        // is reloaded only if it was already loaded; a null cache stays null.
                        final String[] selectionArgs = {String.valueOf(1)};
                        clearFollowing();
                        if (cachedContacts != null) {
                            cachedContacts.clear();
                            cachedContacts = engine.getProfileDb().queryProfiles("IS_VOBOLO = ?", selectionArgs);
                        }
                        notifyFollowingChanged();
                    }
                }
                // These notifications are sent even when the response is null or its status is not
                // "ok".
                engine.addEngineEvent2(1, 38, null);
                engine.handleNetworkEvent2(29, chatListResult);

                break;

            case 57:

                ImportContactResponse importContactResponse = (ImportContactResponse) chatListResult.responseBean;
                if (importContactResponse != null) {
                    if (importContactResponse.getStatus().equalsIgnoreCase("ok")) {
                        ArrayList<FriendList> friend_list = importContactResponse.getFriend_list();
                        if (friend_list != null && friend_list.size() > 0) {

                            int size = friend_list.size();

                            // The list is reused across imports. The lookup map is cleared here
                            // only when a previous list existed; otherwise it is left as it is.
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

                                    picUrl = parseFacebookPicInfo(friendList.getPic_info()).getUrl();

                                    if (!TextUtils.isEmpty(picUrl)) {
                                        String picFileNameRemote = Common.getFileNameFromUrl(picUrl);
                                        if (null == picFileNameRemote) { // create file name

                                            picFileNameRemote = Long.valueOf(
                                                    engine.getConfigurationReader().getIvUserId())
                                                    + "_" + bean.contactId + ".jpg";
                                        }
                                        // The local file name is "fb" + contact id + "_" + remote
                                        // file name. For example, contact 123 with remote "a.jpg"
                                        // gives "fb123_a.jpg". When the URL yields no file name,
                                        // the remote part becomes "<ivUserId>_<contactId>.jpg".
                                        picFilePrefixLocal = "fb" + bean.contactId + "_";
                                        String picLocalPath = picFilePrefixLocal + picFileNameRemote;
                                        bean.picLoaclPath = picLocalPath;
                                        bean.picRemotePath = picUrl;

                                        File fbImageFile = new File(fbImageDir, bean.picRemotePath);
                                        if (!fbImageFile.exists()) {

                                            if (Engine.DEBUG) {
                                                WelravoApp
                                                        .getAppCore()
                                                        .debug("networkCallback(): new FB file path "
                                                                + fbImageFile.getAbsolutePath());
                                            }
                                            // Only pictures not yet on disk are queued for
                                            // download. The set holds the per-contact prefix and
                                            // the map links the local name to its URL.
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

                            // Saved settings are cleared only when at least one friend was read.
                            // The list is saved in either case, so a list of only null entries
                            // saves an empty list over the old data.
                            if (facebookBeans.size() > 0)
                                timer.clear();
                            timer.save(facebookBeans);

                            if (contactLookupMap != null && contactLookupMap.size() > 0) {

                                // The task gets a shallow clone of the map so that the map can be
                                // cleared on the next line without emptying the work handed to the
                                // background download.
                                new ImageDownLoadAsyncTask(2, uniqueContactIdSet,
                                        context)
                                        .execute((HashMap<String, String>) contactLookupMap
                                                .clone());

                                contactLookupMap.clear();

                            }

                        }
                    } else {

                        // Error code 74 maps to -10012 and every other error to -10005. A null
                        // response keeps the server's code.
                        if (importContactResponse.getError_code() == 74) {
                            chatListResult.responseCode = -10012;
                        } else
                            chatListResult.responseCode = -10005;
                    }

                }

                // The loading state is reset on every outcome, including a null or failed
                // response.
                contactsLoading = false;

                engine.handleNetworkEvent2(eventType,
                        chatListResult);

                break;

            case 95:

                ResponseBean fetchBlockedUserRespBean = chatListResult.responseBean;

                if (fetchBlockedUserRespBean != null) {
                    FetchBlockedUserRespBean fetchBlockedUserRespBean1 = (FetchBlockedUserRespBean) fetchBlockedUserRespBean;
                    if (fetchBlockedUserRespBean1.getStatus().equalsIgnoreCase("ok")) {

                        ArrayList<BlockedUserList> blockedUserList = fetchBlockedUserRespBean1.getBlocked_user_list();
                        // The local blocked set is replaced only when the server returns a
                        // non-empty list. An empty list leaves the existing blocked users in
                        // place.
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

                // A global rebuild is requested on every outcome of this event.
                ChatTilesDataManager.getInstance().setNeedsRebuildGlobal(true);

                break;

            case 116:
                MinEnquireRes minEnquireRes = (MinEnquireRes) chatListResult.responseBean;

                if (minEnquireRes != null && minEnquireRes.getStatus().equalsIgnoreCase("ok")) {
                    if (Engine.DEBUG) {
                        WelravoApp.getAppCore().info(
                                "identifyIVUsers() : ENQUIRE_PHONE_NEW_MESSAGE : response ok : ");
                    }
                    // When the response carries IV user ids, records are created from them.
                    // Otherwise the discovered users are saved only while flag is set, and flag is
                    // reset, so this happens once per setting of flag.
                    if (minEnquireRes.isIs_iv_user_ids())
                        createIvUserRecords(minEnquireRes.getIv_contact_ids());
                    else if (flag) {

                        flag = false;

                        saveDiscoveredIvUsers(minEnquireRes.getIv_contact_ids());
                    }
                    // Presence and chat tiles are refreshed only after an "ok" response.
                    engine.getPresence().refresh();
                    engine.flagG = true;
                    engine.flagH = true;
                    ChatTilesDataManager.getInstance().refresh();
                }
                break;

            // passed on to the engine unchanged
            case 28:
                engine.handleNetworkEvent2(28, chatListResult);
                break;
            default:
                break;
        }

        // Every valid event type returns true, including those that fall to default.
        return true;
    }
}
