/*
 * Manages chat groups for the signed-in user: it turns screen actions into queued engine events,
 * builds the create and update request beans, and writes server replies into the local group
 * tables. createGroup, updateGroup, leaveGroup and the lookup helpers queue an event with
 * addEngineEvent; onRequest handles the same event numbers by building or sending a request
 * through requestToNetwork, and callback handles each reply by event number. Create and update
 * hand data to their callbacks through instance fields (groupDesc, createGroupContacts,
 * selectedProfiles), so a callback uses whatever those fields hold when the reply arrives. Fetch
 * replies go through processGroupData2, which inserts or updates each group with an id and its
 * members, then downloads missing pictures in one batch. The incremental fetch position only moves
 * forward when that processing reports success.
 */
package com.welravo.instavoice.appcore;

import com.welravo.instavoice.beans.GroupBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.welravo.instavoice.CreateGroupActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.reqbean.CreateGroup;
import com.welravo.instavoice.reqbean.FetchGroupInfoReq;
import com.welravo.instavoice.reqbean.FetchGroupUpdatesReq;
import com.welravo.instavoice.reqbean.GroupContactBeanReq;
import com.welravo.instavoice.reqbean.MemberUpdate;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.UpdateGroupReq;
import com.welravo.instavoice.respbeans.CreateGroupResponse;
import com.welravo.instavoice.respbeans.FetchContactsResponse;
import com.welravo.instavoice.respbeans.GroupContactBean;
import com.welravo.instavoice.respbeans.GroupDataResponse;
import com.welravo.instavoice.respbeans.UpdateGroupResponse;
import com.welravo.instavoice.service.ImageDownLoadAsyncTask;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ContactRepository;
import com.welravo.instavoice.utility.GroupDetailsStore;
import com.welravo.instavoice.utility.GroupEventPayload;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GroupsModel extends BaseModel {
    /**
     * Single shared model; releaseInstance clears it and getInstance builds a new one on next use.
     */
    private static GroupsModel instance;
    /**
     * Description from the latest create request: buildRequestBean writes it for event 124 and the
     * create callback reads it back for the group message subject and the stored group rows.
     */
    private String groupDesc = null;
    /**
     * Profiles changed by updateGroup; they build up across calls until the 125 callback uses them
     * for member messages and the member table, then clears them.
     */
    private HashSet<ProfileBean> selectedProfiles = new HashSet<>();
    /**
     * Member entries rebuilt on every updateGroup call and exposed through getGroupContacts.
     */
    private ArrayList<GroupContactBeanReq> groupContacts = null;
    /**
     * Chosen members plus the user's own owner entry, built by createGroup and read by the create
     * callback for the local member table and the member count.
     */
    private ArrayList<GroupContactBeanReq> createGroupContacts = null;
    private String groupName = "";
    private boolean groupsReady = false;
    /**
     * Filled by event 137 from the stored group members; null until that event has run with a
     * request.
     */
    private HashSet<String> memberIdSet = null;
    /**
     * Prefixed to group picture paths from fetch replies to form download addresses; set in
     * initialize.
     */
    private String serverUrl = null;

    /**
     * initialize runs here, so serverUrl is set before any fetch reply is processed.
     */
    private GroupsModel() {
        modelName = "Groups Model";
        initialize(WelravoApp.getAppContext());
    }

    /**
     * Appends the user as owner, admin and member to createGroupContacts only, so the user is
     * stored locally but is not in the member list sent to the server; createGroupContacts must
     * already exist.
     */
    private void addSelfContact() {
        GroupContactBeanReq groupContact = new GroupContactBeanReq();
        groupContact.setType("iv");
        groupContact.setContact(Engine.getInstance().getConfigurationReader().getIvUserIdStr());
        groupContact.setDisplayName(Engine.getInstance().getConfigurationReader().getPhoneNumber());
        groupContact.setPhoneEmailNumber(Engine.getInstance().getConfigurationReader().getPhoneNumber());
        groupContact.setPicLocalPath("");
        groupContact.setIsmember(true);
        groupContact.setIsowner(true);
        groupContact.setIsadmin(true);
        groupContact.setStatus("1");
        createGroupContacts.add(groupContact);
    }

    /**
     * Resets the current instance before dropping it, so the next getInstance starts with empty
     * fields.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.reset();
        }
        instance = null;
    }

    public static GroupsModel getInstance() {
        if (instance == null) {
            instance = new GroupsModel();
        }
        return instance;
    }

    /**
     * serverUrl is assigned before the base initialization runs.
     */
    @Override
    public boolean initialize(Context context) {
        serverUrl = "http://media-host.example";
        return super.initialize(context);
    }

    /**
     * Requests one group's details with members under event 130; the 130 branch of callback stores
     * the reply but sends no UI notification.
     */
    public void fetchGroupInfo(String grpId) {
        ServiceRequest servReq = new ServiceRequest();
        FetchGroupInfoReq fgi = new FetchGroupInfoReq();
        fgi.setupRequest(130);
        fgi.setGroup_id(grpId);
        fgi.setFetch_members(true);
        fgi.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
        servReq.requestBean = fgi;
        requestToNetwork(130, servReq);
    }

    /**
     * Returns a request only for events 124 and 125; any other number, including values outside 0
     * to 187, gives null.
     */
    public RequestBean buildRequestBean(int eventType, ServiceRequest serviceRequest) {
        RequestBean request = null;
        if (eventType < 0 || eventType >= 188) {
            if (Engine.loggingEnabled)
                WelravoApp.getAppCore().error("getRequestBean() : invalid event type");
            return null;
        }

        switch (eventType) {
            case 124:
                CreateGroup createGroup = new com.welravo.instavoice.reqbean.CreateGroup();
                // Members come from memberContacts as built by createGroup, which does not contain
                // the user's own entry.
                ArrayList<GroupContactBeanReq> memberList = serviceRequest.memberContacts;

                createGroup.setupRequest(124);
                createGroup.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
                createGroup.setMember_contacts(memberList);
                createGroup.setGroup_type(1);
                createGroup.setFile_name(serviceRequest.fileName);

                // Only the file name is sent: for /sdcard/pics/a.jpg the last slash is found, the
                // substring is /a.jpg, and removing slashes leaves a.jpg. An empty or null path is
                // passed through unchanged.
                String filePath = serviceRequest.filePath;
                if (!TextUtils.isEmpty(filePath)) {
                    int subPathIndex = filePath.lastIndexOf("/", filePath.length());
                    String fileName = filePath.substring(subPathIndex);
                    fileName = fileName.replace("/", "");
                    createGroup.setFile_path(fileName);
                } else
                    createGroup.setFile_path(filePath);
                createGroup.setGroup_pic_file_type("jpg");

                // Kept in the field because the create callback reads the description from here,
                // so building another create before the first reply arrives replaces it.
                groupDesc = serviceRequest.groupDesc;
                createGroup.setGroup_desc(groupDesc);
                request = createGroup;

                break;
            case 125:
                UpdateGroupReq updateGroup = new UpdateGroupReq();
                // A null request is logged and the method returns null.
                if (serviceRequest != null) {
                    ArrayList<MemberUpdate> member_updates = serviceRequest.memberContacts;
                    updateGroup.setupRequest(125);
                    updateGroup.setGroup_operation("u");
                    updateGroup.setGroup_id(serviceRequest.groupId);
                    updateGroup.setFilePath(serviceRequest.filePath);
                    // The picture type is only set when a new picture path is given.
                    if (serviceRequest.filePath != null) {
                        updateGroup.setFile_type("jpg");
                    }
                    updateGroup.setMember_updates(member_updates);
                    // The description is sent only when the caller marked it as edited.
                    if (serviceRequest.updateGroupDesc) {
                        updateGroup.setGroup_desc(serviceRequest.groupDesc);
                    }
                    updateGroup.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
                    // Only this flag routes the response to the leave branch in callback.
                    if (TextUtils.equals(serviceRequest.operation, "l"))
                        updateGroup.setLeave(true);
                    request = updateGroup;
                } else if (Engine.loggingEnabled)
                    WelravoApp.getAppCore().error("getRequestBean : null " + "Event Type : EventType.UPDATE_GROUP");
                break;
        }

        return request;
    }

    /**
     * Asks only for group changes after the last stored group transaction number; callback
     * advances that number only when the whole reply was stored, so a failed pass is fetched again
     * from the same point.
     */
    public void fetchGroupUpdates(ServiceRequest event) {
        ServiceRequest servReq = new ServiceRequest();
        // Carries the flag over from the triggering request; a null event gives false.
        servReq.fromGlobalEvent = event != null && event.fromGlobalEvent;
        FetchGroupUpdatesReq fgu = new FetchGroupUpdatesReq();
        fgu.setupRequest(131);
        fgu.setUser_secure_key(Engine.getInstance().getConfigurationReader().getUserSecureKey());
        fgu.setFetch_after_group_trno(Engine.getInstance().getConfigurationReader().getLastGroupTrno());
        servReq.requestBean = fgu;
        requestToNetwork(131, servReq);
    }


    public boolean isReady() {
        return groupsReady;
    }

    public HashSet<String> getMemberIds() {
        return memberIdSet;
    }

    public String getGroupName() {
        return groupName;
    }

    public ArrayList<GroupContactBeanReq> getGroupContacts() {
        return groupContacts;
    }

    /**
     * Uses the profile screen name unless it is missing or matches Common.isMatchingPattern, in
     * which case the configured phone number, normalized, is returned instead.
     */
    public String getDisplayName() {
        String name = null;
        ServerResult profile = Engine.getInstance().getProfileModel().getUserProfile();
        if (profile != null) {
            UserBean user = (UserBean) profile.baseBean;
            if (user != null) {
                name = user.getScreen_name();
            }
        }
        if (name == null || Common.isMatchingPattern(name)) {
            return Common.normalizePhoneNumber(Engine.getInstance().getConfigurationReader().getPhoneNumber());
        } else {
            return name;
        }
    }


    /**
     * Dispatches events by number and returns false in every case. Events 133 and 137 use no
     * network: they read the group store into groupName or memberIdSet and notify the UI with code
     * 100; with a null request the field keeps its old value but the notification is still sent.
     */
    @Override
    public boolean onRequest(int eventType, ServiceRequest servReq) {
        if (eventType == 0 || eventType > 188) {
            if (Engine.loggingEnabled)
                WelravoApp.getAppCore().error("handleUIEvent() : invalid event type");
            return false;
        }

        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().debug("handleUIEvent() : Handling UI event Type : " + eventType);
        Engine engine = Engine.getInstance();
        switch (eventType) {
            case 124:
            case 125:
                if (servReq != null) {
                    // The bean is built here from the queued request, so buildRequestBean sees the
                    // data exactly as queued.
                    servReq.requestBean = buildRequestBean(eventType, servReq);
                    requestToNetwork(eventType, servReq);
                }
                break;
            case 131:
                fetchGroupUpdates(servReq);
                break;
            case 130:
                if (servReq != null) {
                    fetchGroupInfo(servReq.groupId);
                }
                break;
            case 133:
                if (servReq != null) {
                    groupName = engine.getGroupDetailsStore().getGroupSubject(servReq.groupId);
                }
                ChatListResult result = new ChatListResult();
                result.responseCode = 100;
                engine.sendNotificationToUi(133, result);
                break;
            case 137: {
                if (servReq != null) {
                    memberIdSet = engine.getGroupDetailsStore().getGroupMemberIds(servReq.memberGroupId);
                }
                ChatListResult result1 = new ChatListResult();
                result1.responseCode = 100;
                engine.sendNotificationToUi(137, result1);
            }
            break;
        }
        return false;
    }

    /**
     * Writes one local message per profile, joined for selected ones and deleted for the rest,
     * then queues event 64 once after the loop; an empty set only queues the event.
     */
    public void notifyMembersChanged(String groupId, String subject, HashSet<ProfileBean> selectedProfile) {
        String event;
        for (ProfileBean temp : selectedProfile) {
            if (temp.selected) {
                event = "joined";
            } else {
                event = "deleted";
            }
            insertGroupMessage(String.valueOf(temp.getIvUserId()), temp.getDispName(), temp.extraText2, event, groupId, subject);
        }
        Engine.getInstance().addEngineEvent(1, 64, null);
    }

    /**
     * Builds a group event payload with the user's IV id and phone number as the acting member and
     * the given user as target, serializes it to JSON and adds it as a group message with no
     * conversation bean. The timestamp is taken when this runs, not from the server.
     */
    private void insertGroupMessage(String userId, String displayName, String msisdn, String event, String groupId, String subject) {
        Engine engine = Engine.getInstance();
        String ownerMsisdn = engine.getConfigurationReader().getIvUserIdStr();
        String ownerDisplayName = engine.getConfigurationReader().getPhoneNumber();
        GroupEventPayload payload = new GroupEventPayload(event, ownerMsisdn, ownerDisplayName, ownerDisplayName, subject, System.currentTimeMillis());
        payload.setTargetInfo(userId, displayName, msisdn);
        String content = payload.toJson();
        MessageBean smsMsgBean = engine.getPresence().createGroupMessage(content, groupId, subject);
        engine.getChatManager().addMessage(smsMsgBean, (ConversationBean) null);
    }

    /**
     * The lookup itself runs in onRequest under event 133, which stores the subject in groupName
     * and notifies the UI.
     */
    public void requestGroupSubject(String groupId) {
        ServiceRequest request = new ServiceRequest();
        request.groupId = groupId;
        Engine.getInstance().addEngineEvent(1, 133, request);
    }

    /**
     * Every list entry must be a ProfileBean, since each is cast. A null or empty list shows a
     * toast and returns a result whose code is not set here.
     */
    public ChatListResult createGroup(CreateGroupActivity activity, ArrayList<BaseBean> groupContactList, String groupDesc, String localFilePath) {
        ArrayList<GroupContactBeanReq> memberContacts = null;
        ChatListResult chatListResult = new ChatListResult();
        if (null != groupContactList && groupContactList.size() > 0) {
            memberContacts = new ArrayList<GroupContactBeanReq>();
            createGroupContacts = new ArrayList<GroupContactBeanReq>();
            for (int i = 0; i < groupContactList.size(); i++) {
                ProfileBean temp = (ProfileBean) groupContactList.get(i);
                GroupContactBeanReq mGroupContactBeanReq = new GroupContactBeanReq();
                // IV users are addressed by user id with type iv; other contacts by extraText2
                // with type tel.
                if (temp.iv == 1) { // WelravoUser
                    mGroupContactBeanReq.setType("iv");
                    mGroupContactBeanReq.setContact(String.valueOf(temp.getIvUserId()));
                } else {
                    mGroupContactBeanReq.setType("tel");
                    mGroupContactBeanReq.setContact(temp.extraText2);
                }
                mGroupContactBeanReq.setDisplayName(temp.getDispName());
                mGroupContactBeanReq.setPhoneEmailNumber(temp.extraText2);
                mGroupContactBeanReq.setPicLocalPath(temp.picLoaclPath);
                mGroupContactBeanReq.setIsmember(true);
                mGroupContactBeanReq.setIsowner(false);
                mGroupContactBeanReq.setIsadmin(false);
                mGroupContactBeanReq.setStatus("1");
                // The same bean goes into both lists; only createGroupContacts later gets the self
                // entry.
                memberContacts.add(mGroupContactBeanReq);
                createGroupContacts.add(mGroupContactBeanReq);
            }
            addSelfContact();
            ServiceRequest request = new ServiceRequest();
            request.memberContacts = memberContacts;
            request.groupDesc = groupDesc;
            request.filePath = localFilePath;
            // This code comes from queuing the event, not from the server. The server outcome
            // arrives later through callback.
            int result = Engine.getInstance().addEngineEvent(1, 124, request);
            chatListResult.responseCode = result;
        } else {
            Toast.makeText(activity, R.string.group_name_already_exist, Toast.LENGTH_SHORT).show();
        }
        return chatListResult;
    }

    /**
     * Copies code and beans from the server result and handles the reply by event number. A null
     * result or a number outside 0 to 188 sends -10000 to the UI under that event and returns
     * false; otherwise it returns true.
     */
    @Override
    public boolean callback(int eventType, ServerResult result) {
        ChatListResult groupChatListResult = new ChatListResult();
        if (eventType >= 0 && eventType <= 188 && result != null) {
            groupChatListResult.responseCode = result.responseCode;
            groupChatListResult.responseBean = result.responseBean;
            groupChatListResult.requestBean = result.requestBean;
        } else {
            if (Engine.loggingEnabled)
                WelravoApp.getAppCore().error("callback() : incorret input param");
            groupChatListResult.responseCode = -10000;
            Engine.getInstance().sendNotificationToUi(eventType, groupChatListResult);
            return false;
        }

        final Engine engine = Engine.getInstance();
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().debug("networkCallback() : server response is for event type : " + eventType + " : and Response code is" + result.responseCode);

        switch (eventType) {
            case 124: {
                // The chat list is marked for refresh and the UI notified even when the reply is
                // missing or not ok; responseCode is replaced with 100 only after an ok status
                // with a non-empty group id has been stored.
                if (groupChatListResult.responseBean != null) {
                    CreateGroup request = (CreateGroup) groupChatListResult.requestBean;
                    CreateGroupResponse response = (CreateGroupResponse) groupChatListResult.responseBean;
                    if ("ok".equalsIgnoreCase(response.getStatus())) {
                        // Read from fields at reply time: the contacts and description are
                        // whatever the latest createGroup and buildRequestBean left there.
                        final ArrayList<GroupContactBeanReq> groupContactBeanList = createGroupContacts;
                        final String groupId = response.getGroup_id();
                        final long creationDate = System.currentTimeMillis();
                        final String _groupDesc = this.groupDesc;
                        // The sign bit is set, so the random id is always negative.
                        final long randomId = UUID.randomUUID().getMostSignificantBits() | Long.MIN_VALUE;
                        // The request holds the bare file name cut down in buildRequestBean, so
                        // that is what the store records as the picture.
                        String profilePicLocalPath = request.getFile_path();
                        if (!TextUtils.isEmpty(groupId)) {
                            String ownerMsisdn = engine.getConfigurationReader().getIvUserIdStr();
                            String ownerDisplayName = engine.getConfigurationReader().getPhoneNumber();
                            String displayName = null;
                            ServerResult profile = engine.getProfileModel().getUserProfile();
                            if (profile != null && profile.baseBean != null) {
                                displayName = ((UserBean) profile.baseBean).getScreen_name();
                            }
                            String ownerName = displayName;
                            GroupEventPayload payload = new GroupEventPayload("create", ownerMsisdn, ownerName, ownerDisplayName, request.getGroup_desc(), creationDate);
                            // The member count includes the user's own entry: three chosen
                            // contacts give a count of 4.
                            payload.setTargetInfo(ownerMsisdn, ownerName, String.valueOf(groupContactBeanList.size()));
                            String msgContent = payload.toJson();
                            MessageBean smsMsgBean = engine.getPresence().createGroupMessage(msgContent, groupId, _groupDesc);
                            engine.getChatManager().addMessage(smsMsgBean, (ConversationBean) null);
                            GroupDetailsStore grpDetailStore = engine.getGroupDetailsStore();
                            //insert in profile table
                            grpDetailStore.insertGroupDetailsProfile(groupId, creationDate, _groupDesc, randomId, null, profilePicLocalPath);
                            //insert in contact table as group
                            grpDetailStore.insertGroupDetailsContact(groupId, creationDate, _groupDesc, randomId, null, profilePicLocalPath);
                            // Members are stored from the local list, owner entry included, not
                            // from the server reply.
                            grpDetailStore.insertGroupMembersFromRequests(groupId, creationDate, groupContactBeanList);
                            ArrayList<ConversationBean> conversationList = grpDetailStore.getGroupConversations(groupId);
                            engine.getChatManager().addConversations(conversationList);
                            engine.addEngineEvent(1, 64, null);
                            // Recording the id here makes later fetch replies update this group
                            // instead of inserting it again.
                            ContactRepository.appendToStoredList(groupId);
                            groupChatListResult.responseCode = 100;
                        }
                    }
                }
                engine.needChatListRefresh = true;
                engine.sendNotificationToUi(eventType, groupChatListResult);
                break;
            }

            case 125: {
                if (groupChatListResult.responseBean != null) {
                    UpdateGroupReq request = (UpdateGroupReq) groupChatListResult.requestBean;
                    UpdateGroupResponse response = (UpdateGroupResponse) groupChatListResult.responseBean;
                    String groupId = response.getGroup_id();
                    String new_group_desc = request.getGroup_desc();
                    // Saved to configuration for every 125 reply with a bean, before status or
                    // leave is checked; the value is whatever the request holds, which was only
                    // set when the description was edited.
                    engine.getConfigurationReader().setGroupDescription(new_group_desc);
                    GroupDetailsStore grpDetailStore = engine.getGroupDetailsStore();
                    // Leave replies reach the UI under event 132 whether or not the status is ok;
                    // only an ok status marks each listed member as l in the store.
                    if (request.isLeave()) {
                        ArrayList<MemberUpdate> memberLis = null;
                        if (TextUtils.equals("ok", response.getStatus())) {
                            memberLis = request.getMember_updates();
                            for (MemberUpdate memberUpdate : memberLis) {
                                grpDetailStore.updateGroupMemberStatus(groupId, memberUpdate.getContactId(), "l");
                            }
                        }
                        engine.sendNotificationToUi(132, groupChatListResult);
                    } else {
                        // Only an ok update changes local data and notifies the UI under 125;
                        // otherwise nothing is sent to the UI.
                        if (TextUtils.equals("ok", response.getStatus())) {
                            // Same trimming as in buildRequestBean, applied to the full path kept
                            // in the request, leaving just the file name.
                            String newProfilePicName = request.getFilePath();
                            if (newProfilePicName != null) {
                                int subPathIndex = newProfilePicName.lastIndexOf("/", newProfilePicName.length());
                                newProfilePicName = newProfilePicName.substring(subPathIndex);
                                newProfilePicName = newProfilePicName.replace("/", "");
                            }
                            if (!TextUtils.isEmpty(groupId)) {
                                // selectedProfiles holds every profile collected by updateGroup
                                // since the last clear, so messages and the member table cover all
                                // of them.
                                notifyMembersChanged(groupId, new_group_desc, selectedProfiles);
                                grpDetailStore.updateGroupDetailsProfile(groupId, new_group_desc, newProfilePicName);
                                grpDetailStore.updateGroupDetailsContact(groupId, new_group_desc, newProfilePicName);
                                grpDetailStore.updateGroupDetailsGroupMembers(groupId, selectedProfiles);
                            }
                            engine.needChatListRefresh = true;
                            engine.needContactListRefresh = true;
                            engine.sendNotificationToUi(eventType, groupChatListResult);
                        } else if (Engine.loggingEnabled) {
                            WelravoApp.getAppCore().debug("networkCallback() : UPDATE_GROUP  not ok");
                        }
                    }
                }
                // Cleared after every 125 reply, ok or not, so the next updateGroup starts a fresh
                // set.
                if (selectedProfiles != null)
                    selectedProfiles.clear();
                break;
            }
            case 130:
                // Stores the group and members; unlike 131 this sets no refresh flags and leaves
                // the last group transaction number alone.
                if (groupChatListResult.responseBean != null && TextUtils.equals("ok", groupChatListResult.responseBean.getStatus())) {
                    FetchContactsResponse fetchContactsResponse = (FetchContactsResponse) groupChatListResult.responseBean;
                    boolean reponsePocessRes = processGroupData2(fetchContactsResponse);
                    if (Engine.loggingEnabled)
                        WelravoApp.getAppCore().debug("networkCallback() : FETCH_GROUP_INFO  response procccess successfully " + reponsePocessRes);
                } else if (Engine.loggingEnabled)
                    WelravoApp.getAppCore().debug("networkCallback() : FETCH_GROUP_INFO response  not ok");
                break;

            case 131:
                if (groupChatListResult.responseBean != null && TextUtils.equals("ok", groupChatListResult.responseBean.getStatus())) {

                    FetchContactsResponse fetchContactsResponse = (FetchContactsResponse) groupChatListResult.responseBean;
                    final boolean reponsePocessRes = processGroupData2(fetchContactsResponse);

                    // Only a fully stored reply moves the transaction number forward; if any
                    // group's member count did not match, the old number stays and the same
                    // changes are fetched again.
                    if (reponsePocessRes) {
                        engine.needChatListRefresh = true;
                        engine.needContactListRefresh = true;
                        engine.getConfigurationReader().setLastGroupTrno(fetchContactsResponse.getLast_group_trno());
                        if (Engine.loggingEnabled)
                            WelravoApp.getAppCore().debug("networkCallback() : FETCH_GROUP_UPDATE  last_group_trno  reset");
                    } else {
                        if (Engine.loggingEnabled)
                            WelravoApp.getAppCore().debug("networkCallback() : FETCH_GROUP_UPDATE  last_group_trno not reset");
                    }
                } else if (Engine.loggingEnabled)
                    WelravoApp.getAppCore().debug("networkCallback() : FETCH_GROUP_UPDATE  not ok");
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Sends member changes, a new picture path and an edited description as one 125 update. It
     * returns early with a result whose code is not set here only when the set is empty (not
     * null), there is no file and the description was not edited; a null set with nothing else
     * still queues an update with no member changes.
     */
    public ChatListResult updateGroup(CreateGroupActivity activity, String filePath, String groupName, String groupDesc, String groupId,
                                      HashSet<ProfileBean> selectedProfile, boolean isGroupDescEdit) {
        ArrayList<MemberUpdate> memberLis = new ArrayList<MemberUpdate>();
        groupContacts = new ArrayList<GroupContactBeanReq>();
        ChatListResult chatListResult = new ChatListResult();
        if ((selectedProfile != null && selectedProfile.size() == 0) && (filePath == null) && !isGroupDescEdit) {
            // No need to update, atleast one of the conditions must be true 
            // to move forward
            return chatListResult;
        }
        if (null != selectedProfile && selectedProfile.size() > 0) {
            // Added to the shared field rather than replacing it, so profiles from earlier calls
            // stay until the 125 callback clears them.
            selectedProfiles.addAll(selectedProfile);
        }
        if (null != selectedProfile && selectedProfile.size() > 0) {
            for (ProfileBean temp : selectedProfile) {
                MemberUpdate memberUpdate = new MemberUpdate();
                GroupContactBeanReq groupContactBeanReq = new GroupContactBeanReq();
                if (temp.iv == 1) {
                    memberUpdate.setType("iv");
                    memberUpdate.setContactId(String.valueOf(temp.getIvUserId()));
                    groupContactBeanReq.setContact(String.valueOf(temp.ivUserId));
                } else {
                    memberUpdate.setType("tel");
                    memberUpdate.setContactId(temp.extraText2);
                    groupContactBeanReq.setContact(temp.extraText2);
                }
                // Selected profiles become add operations, unselected ones delete operations.
                if (temp.selected) {
                    memberUpdate.setOperation("a");
                } else {
                    memberUpdate.setOperation("d");
                }
                memberLis.add(memberUpdate);

                groupContactBeanReq.setIsmember(true);
                groupContactBeanReq.setIsowner(false);
                groupContactBeanReq.setIsadmin(false);
                groupContactBeanReq.setProfilePicPath(temp.picLoaclPath);
                groupContactBeanReq.setDisplayName(temp.dispName);
                groupContactBeanReq.setPhoneEmailNumber(temp.extraText2);
                groupContacts.add(groupContactBeanReq);
            }
        }

        ServiceRequest servReq = new ServiceRequest();
        servReq.filePath = filePath;
        servReq.groupId = groupId;
        servReq.groupDesc = groupDesc;
        servReq.updateGroupDesc = isGroupDescEdit;
        servReq.memberContacts = memberLis;
        int result = Engine.getInstance().addEngineEvent(1, 125, servReq);
        chatListResult.responseCode = result;
        return chatListResult;
    }

    /**
     * Writes the local left message and queues event 64 before queuing the 125 update, so the
     * message appears without waiting for the server. The update carries a single member entry
     * built from msisdn, operation and netWorkCode.
     */
    public void leaveGroup(String groupId, String subject, String msisdn, String operation, String netWorkCode) {
        ServiceRequest servReq = new ServiceRequest();
        Engine engine = Engine.getInstance();
        servReq.groupId = groupId;
        servReq.groupDesc = subject;
        servReq.operation = "l";
        MemberUpdate memberUpdate = new MemberUpdate();
        memberUpdate.setContactId(msisdn);
        memberUpdate.setOperation(operation);
        memberUpdate.setType(netWorkCode);
        ArrayList<MemberUpdate> memberLis = new ArrayList<MemberUpdate>();
        memberLis.add(memberUpdate);
        servReq.memberContacts = memberLis;

        insertGroupMessage(engine.getConfigurationReader().getIvUserIdStr(), getDisplayName(), engine.getConfigurationReader().getPhoneNumber(), "left", groupId, subject);
        engine.addEngineEvent(1, 64, null);
        engine.addEngineEvent(1, 125, servReq);
    }

    /**
     * Runs the groups list and the deleted_from_groups list through the same insert-or-update
     * handling and returns true only if neither reports a mismatch; a null or empty list counts as
     * success. Example: groups stored fully but one deleted entry short by a member gives false.
     */
    public boolean processGroupData2(FetchContactsResponse fetchContactsResponse) {
        boolean groupDataStatus = true;
        boolean deleteGroupStatus = true;

        final List<GroupDataResponse> groups = fetchContactsResponse.getGroups();

        if (null != groups && groups.size() > 0) {
            if (Engine.loggingEnabled)
                WelravoApp.getAppCore().debug("processGroupData() add new groups list ");
            groupDataStatus = handleGroupDataResponses(groups);
        } else if (Engine.loggingEnabled)
            WelravoApp.getAppCore().debug("processGroupData() groups list is " + groups);

        final List<GroupDataResponse> deleted_from_groups = fetchContactsResponse.getDeleted_from_groups();
        if (null != deleted_from_groups && deleted_from_groups.size() > 0) {
            if (Engine.loggingEnabled)
                WelravoApp.getAppCore().debug("processGroupData() delete groups list ");
            deleteGroupStatus = handleGroupDataResponses(fetchContactsResponse.getDeleted_from_groups());
        } else if (Engine.loggingEnabled)
            WelravoApp.getAppCore().debug("processGroupData() deleted_from_groups list is " + deleted_from_groups);


        return (groupDataStatus && deleteGroupStatus);
    }

    /**
     * Inserts unknown groups and updates known ones, using ContactRepository's stored list to tell
     * them apart, then stores each group's members. Picture names missing on disk are collected in
     * groupMap across all groups and members and downloaded in one batch at the end; entries with
     * an empty group id are skipped.
     */
    private boolean handleGroupDataResponses(List<GroupDataResponse> groupDataResponseList) {
        boolean isAllProceedSuccessfull = true;
        String groupImageNameLocal = null;
        String groupImageUrl = null;
        HashMap<String, String> groupMap = new HashMap<String, String>();
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().debug("handleGroupDataResponse() : groupDataResponseList size:: " + groupDataResponseList.size());
        for (GroupDataResponse gResponse : groupDataResponseList) {
            long creationDate = gResponse.getCreation_date_long();
            final String groupId = gResponse.getGroup_id_str();
            String subject = gResponse.getSubject();
            // A missing subject is stored as Group.
            if (TextUtils.isEmpty(subject))
                subject = "Group";
            if (Engine.loggingEnabled)
                WelravoApp.getAppCore().debug("handleGroupDataResponse()::gResponse:: " + gResponse);
            String profilePicPath = gResponse.getProfile_pic_path();
            if (!TextUtils.isEmpty(profilePicPath)) {
                groupImageNameLocal = Common.getGroupName(profilePicPath);
                groupImageUrl = serverUrl + profilePicPath;
            } else {
                // Reset when there is no picture so the previous group's picture is not carried
                // over.
                groupImageNameLocal = null;
                groupImageUrl = null;
            }

            if (Engine.loggingEnabled)
                WelravoApp.getAppCore().debug("updateCommandFetchGroupInfo() : groupId: " + groupId + " : " + "groupProfilePicName : " + groupImageNameLocal + ", remotPicPath: " + groupImageUrl);

            if (!TextUtils.isEmpty(groupId)) {
                GroupDetailsStore grpDetailStore = Engine.getInstance().getGroupDetailsStore();
                if (ContactRepository.isInStoredList(groupId)) {
                    if (Engine.loggingEnabled)
                        WelravoApp.getAppCore().debug("handleGroupDataResponse()::update group info in profile and contact table");
                    // update in profile table
                    grpDetailStore.updateGroupDetailsProfile(groupId, subject, groupImageNameLocal);
                    // update in contact table
                    grpDetailStore.updateGroupDetailsContact(groupId, subject, groupImageNameLocal);
                } else {
                    if (Engine.loggingEnabled)
                        WelravoApp.getAppCore().debug("handleGroupDataResponse()::insert group info profile and contact table");

                    // New groups get a fresh negative id shared by their profile and contact rows,
                    // and are added to the stored list so the next reply for this id updates
                    // instead of inserting.
                    long randomId = UUID.randomUUID().getMostSignificantBits() | Long.MIN_VALUE;
                    //insert in profile table
                    grpDetailStore.insertGroupDetailsProfile(groupId, creationDate, subject, randomId, groupImageNameLocal, groupImageNameLocal);
                    grpDetailStore.insertGroupDetailsContact(groupId, creationDate, subject, randomId, null, groupImageNameLocal);
                    ContactRepository.appendToStoredList(groupId);
                }

                // A member count mismatch marks the whole batch as failed, but the loop still
                // processes the remaining groups.
                final boolean insertUpdateResponse = handleGroupMembers(groupId, creationDate, gResponse.getGroup_user_list(), groupMap);
                if (!insertUpdateResponse) {
                    isAllProceedSuccessfull = false;
                }

                // A picture is queued only when no file of that name exists in its message folder;
                // a repeated name keeps a single map entry.
                if (!TextUtils.isEmpty(groupImageNameLocal) && !new File(Common.getMessageFile(groupImageNameLocal), groupImageNameLocal).exists()) {
                    groupMap.put(groupImageNameLocal, groupImageUrl);
                }

            }
        }
        downloadGroupImages(groupMap);
        return isAllProceedSuccessfull;

    }

    /**
     * Returns true for a null or empty member list; otherwise true only if the store reports as
     * many inserted records as there are members, so five members with four inserted gives false.
     */
    private boolean handleGroupMembers(String groupId, long creationDate, List<GroupContactBean> groupContactBeanList, Map<String,
            String> groupMap) {
        boolean isEqual = true;
        int noOfRecordUpdated = 0;
        if (groupContactBeanList != null && groupContactBeanList.size() > 0) {

            for (GroupContactBean gConactBean : groupContactBeanList) {

                String profilePicName = null;
                String profilePicUrl = null;
                String profileImagePath = gConactBean.getProfile_pic_path();
                if (!TextUtils.isEmpty(profileImagePath)) {
                    profilePicName = Common.getPrefixedImageName(profileImagePath);
                    profilePicUrl = "http://media-host.example" + profileImagePath;
                }

                // Only members with status a get their picture queued and their nickname set to
                // the picture name; others are passed to the store with the nickname they arrived
                // with.
                if (TextUtils.equals(gConactBean.getStatus(), "a")) {
                    if (!TextUtils.isEmpty(profilePicName) && !new File(Common.getMessageFile(profilePicName), profilePicName).exists()) {
                        groupMap.put(profilePicName, profilePicUrl);
                    }
                    gConactBean.nickname = profilePicName;
                }

            }

            noOfRecordUpdated = Engine.getInstance().getGroupDetailsStore().insertGroupMemberList(groupId, creationDate, groupContactBeanList);
            if (Engine.loggingEnabled)
                WelravoApp.getAppCore().debug("handleGroupMemberUpdate()::total contact insert:: " + noOfRecordUpdated + ",  groupContactBeanList size:: " + groupContactBeanList.size());
            if (noOfRecordUpdated != groupContactBeanList.size()) {
                isEqual = false;
            }
        }
        if (Engine.loggingEnabled)
            WelravoApp.getAppCore().debug("handleGroupMemberUpdate():: return " + isEqual);
        return isEqual;
    }

    /**
     * All collected pictures go to one ImageDownLoadAsyncTask; an empty map starts no task.
     */
    private void downloadGroupImages(HashMap<String, String> groupMap) {
        if (!groupMap.isEmpty()) {
            if (Engine.loggingEnabled)
                WelravoApp.getAppCore().debug("updateCommandFetchGroupInfo() : groupMap size : " + groupMap.size());
            new ImageDownLoadAsyncTask(1, WelravoApp.getAppContext()).execute(groupMap);
        }
    }

    /**
     * The lookup runs in onRequest under event 137, which fills memberIdSet for getMemberIds.
     */
    public void requestMemberIds(String groupId) {
        ServiceRequest request = new ServiceRequest();
        request.memberGroupId = groupId;
        Engine.getInstance().addEngineEvent(1, 137, request);
    }

    /**
     * The signed-in user's role in the open group ("a" for an admin), or null.
     */
    public String getMemberType() {
        GroupInfoBean info = Engine.getInstance().getChatMessageController().getGroupInfo();
        if (info == null || info.getGroupMembersList() == null) {
            return null;
        }
        // Returns the role of the first member whose IV user id equals the configured id.
        long self = Engine.getInstance().getConfigurationReader().getIvUserId();
        for (GroupBean member : info.getGroupMembersList()) {
            if (member.getMemberIvUserId() == self) {
                return member.memberRole;
            }
        }
        return null;
    }
}
