/*
 * Stores and reads a chat group's local records: one ContactTable row and one ProfileTable row
 * describe the group itself, and GroupMemberTable holds one row per member whose STATUS is "a"
 * (active), "d" (deleted) or "l" (left). Writers build ContentValues and pass them to the Engine's
 * database manager through insertAll or updateTable. getGroupMemberData runs a join over members
 * and contacts, turns the cursor into a GroupInfoBean through convertGroupMemberCursor, and caches
 * the result in groupInfoMap until removeGroupInfo drops it. One shared instance comes from
 * getInstance and is cleared by reset, and loadGroups must run before getGroupIds returns anything
 * but an empty set.
 */
package com.welravo.instavoice.utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.reqbean.GroupContactBeanReq;
import com.welravo.instavoice.respbeans.GroupContactBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class GroupDetailsStore {

    /**
     * Created lazily by getInstance and set back to null by reset, so the next getInstance after a
     * reset starts with an empty groupInfoMap and groupIds.
     */
    private static GroupDetailsStore instance = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private GroupDetailsStore() {
        String[] contactColumns = {"CONTACT_DATA_VALUE", "CONTACT_DATA_NAME", "PIC_LOCAL_PATH", "CONTACT_ID", "JOINED_TIME"};
    }

    /**
     * Builds the store on the first call, or on the first call after reset, and otherwise returns
     * the same object.
     */
    public static GroupDetailsStore getInstance() {
        if (instance == null)
            instance = new GroupDetailsStore();

        return instance;
    }

    /**
     * Writes the single ContactTable row that stands for the group. groupContactId fills _id,
     * CONTACT_ID and CONTACT_DATA_ID alike, and the group id goes into CONTACT_DATA_VALUE, the
     * column updateGroupDetailsContact selects on. Nothing is caught here, so a database failure
     * reaches the caller.
     */
    public void insertGroupDetailsContact(String groupId, long groupCreatedTime, String groupDisplayName, long groupContactId, String remotePath, String document_path) {
        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().debug("insertGroupDetailsContact groupId " + groupId);
            WelravoApp.getLogger().debug("insertGroupDetailsContact groupCreatedTime " + groupCreatedTime);
            WelravoApp.getLogger().debug("insertGroupDetailsContact groupDisplayName " + groupDisplayName);
            WelravoApp.getLogger().debug("insertGroupDetailsContact groupContactId " + groupContactId);
        }

        // insertAll takes an array, so the one row is wrapped in a one-element array.
        ContentValues[] putArray = new ContentValues[1];
        ContentValues ceCV = new ContentValues();
        ceCV.put("_id", groupContactId);
        ceCV.put("CONTACT_ID", groupContactId);
        ceCV.put("CONTACT_DATA_NAME", groupDisplayName);
        // The address-book, social-network and number columns get empty strings or zero rather
        // than being left unset.
        ceCV.put("CONTACTLOOKUPKEY", "");
        ceCV.put("CONTACTFBID", "");
        ceCV.put("CONTACTTWITTERID", "");
        ceCV.put("PROFILE_PIC_ID", 0);
        ceCV.put("PROFILE_PIC_VERSION", 0);
        // document_path is the local picture path and remotePath the server one; both are stored
        // as given, null included.
        ceCV.put("PIC_LOCAL_PATH", document_path);
        ceCV.put("CONTACT_TYPE", 4);
        ceCV.put("CONTACT_DATA_ID", groupContactId);
        ceCV.put("CONTACT_DATA_TYPE", "g");
        ceCV.put("CDATA_VERSION", 0);
        ceCV.put("CONTACT_DATANUM_NORMALIZED", "");
        // The group id is kept here; getGroupMemberData's join compares this column with
        // GroupMember.DISPLAY_ADDRESS.
        ceCV.put("CONTACT_DATA_VALUE", groupId);
        ceCV.put("CONTACT_DATASUBTYPE", "");
        ceCV.put("IV_USER_ID", 0);
        // The row is written already marked as synced both locally and with the server, and not
        // flagged for deletion.
        ceCV.put("LOCAL_SYNC", true);
        ceCV.put("SERVER_SYNC", true);
        ceCV.put("VSMS_USER", 0);
        ceCV.put("DELETE_SYNC_FLAG", false);
        ceCV.put("JOINED_TIME", groupCreatedTime);
        ceCV.put("PIC_REMOTE_PATH", remotePath);

        putArray[0] = ceCV;
        Engine.getInstance().getDatabaseManager().insertAll(TableType.ContactTable, putArray);
    }

    /**
     * Changes only the fields that are given: an empty or null name or path leaves that column
     * alone. If both are empty nothing is put, and the call still goes to updateTable. Exceptions
     * are caught and logged, never thrown to the caller.
     */
    public void updateGroupDetailsContact(String groupId, String name, String document_path){
        try{
            ContentValues values = new ContentValues();

            if (!TextUtils.isEmpty(document_path))
                values.put("PIC_LOCAL_PATH", document_path);

            if (!TextUtils.isEmpty(name))
                values.put("CONTACT_DATA_NAME", name);

            // Selects every ContactTable row whose CONTACT_DATA_VALUE equals the group id, such as
            // the row written by insertGroupDetailsContact.
            String[] querySelectionArgs = new String[]{String.valueOf(groupId)};
            Engine.getInstance().getDatabaseManager().updateTable(TableType.ContactTable, values, "CONTACT_DATA_VALUE=?",
                    querySelectionArgs);
        }catch(Exception e){
            e.printStackTrace();
            if (Engine.loggingEnabled)
                WelravoApp.getLogger().debug( "updateGroupDetailsContact Exception " + e);
        }
    }

    /**
     * Inserts one GroupMemberTable row per bean, each with its own insertAll call inside its own
     * try. A failure on one member is printed and the loop goes on with the next. Every row gets
     * STATUS "a" and JOINING_DATE equal to groupCreatedTime. The list must not be null, because
     * the for-each loop reads it outside any try.
     */
    public void insertGroupMembers(String groupId, long groupCreatedTime, ArrayList<GroupContactBean> groupContactArrayList) {
        String receiverId = null;
        String receiverType = null;
        String displayName = null;
        String phoneEmailNumber = null;
        String groupMemberPicLocalPath = null;
        String remotePath = null;
        boolean isMember = false;
        boolean isOwner = false;
        boolean isAdmin = false;

        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().debug("insertGroupDetailsGroupMember groupId " + groupId);
            WelravoApp.getLogger().debug("insertGroupDetailsGroupMember groupCreatedTime " + groupCreatedTime);
        }

        for (GroupContactBean component : groupContactArrayList) {
            receiverId = component.getContact_id();
            receiverType = component.getContact_type();
            displayName = component.getDisplay_name();
            phoneEmailNumber = component.getPhone_number();
            // PIC_LOCAL_PATH is taken from the bean's nickname field.
            groupMemberPicLocalPath = component.nickname;
            remotePath = component.getProfile_pic_path();
            isMember = component.isIs_member();
            isOwner = component.isIs_owner();
            isAdmin = component.isIs_admin();
            try {
                if (Engine.loggingEnabled) {
                    WelravoApp.getLogger().debug("insertGroupDetailsGroupMember receiverId " + receiverId);
                    WelravoApp.getLogger().debug("insertGroupDetailsGroupMember receiverType " + receiverType);
                    WelravoApp.getLogger().debug("insertGroupDetailsGroupMember displayName " + displayName);
                    WelravoApp.getLogger().debug("insertGroupDetailsGroupMember phoneEmailNumber " + phoneEmailNumber);
                    WelravoApp.getLogger().debug("insertGroupDetailsGroupMember groupMemberPicLocalPath " + groupMemberPicLocalPath);
                    WelravoApp.getLogger().debug("insertGroupDetailsGroupMember isMember " + isMember);
                    WelravoApp.getLogger().debug("insertGroupDetailsGroupMember isOwner " + isOwner);
                    WelravoApp.getLogger().debug("insertGroupDetailsGroupMember isAdmin " + isAdmin);
                }

                ContentValues[] cv2array = new ContentValues[1];

                // Same columns as buildGroupMemberValues, but the status is fixed to "a" and the
                // display name is stored even when it is empty.
                ContentValues cv2 = new ContentValues();
                cv2.put("GROUP_ID", groupId);
                cv2.put("IS_MEMBER", isMember);
                cv2.put("IS_OWNER", isOwner);
                cv2.put("IS_ADMIN", isAdmin);
                cv2.put("STATUS", "a");
                cv2.put("JOINING_DATE", groupCreatedTime);
                cv2.put("PIC_LOCAL_PATH", groupMemberPicLocalPath);
                cv2.put("PIC_REMOTE_URI", remotePath);
                cv2.put("MEMBER_TYPE", receiverType);
                cv2.put("MEMBER_ID", receiverId);
                cv2.put("MEMBER_IV_USER_ID", receiverId);
                cv2.put("DISPLAY_NAME", displayName);
                cv2.put("DISPLAY_ADDRESS", phoneEmailNumber);

                cv2array[0] = cv2;
                Engine.getInstance().getDatabaseManager().insertAll(TableType.GroupMemberTable, cv2array);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes all rows with one insertAll call and returns the count that call reports. A null or
     * empty list skips the database and returns 0. Here, unlike insertGroupMembers, the status
     * comes from each bean. An empty display name falls back to the phone or email value: a bean
     * with no display name and number 12345 is stored with DISPLAY_NAME 12345.
     */
    public int insertGroupMemberList(String groupId, long groupCreatedTime, List<GroupContactBean> groupContactArrayList) {
        int rowsAdded = 0;
        String receiverId;
        String receiverType;
        String displayName;
        String phoneEmailNumber;
        String groupMemberPicLocalPath;
        String remotePath;
        boolean isMember;
        boolean isOwner;
        boolean isAdmin;
        String status;

        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().debug("insertGroupDetailsGroupMember groupId " + groupId);
            WelravoApp.getLogger().debug("insertGroupDetailsGroupMember groupCreatedTime " + groupCreatedTime);
        }
        if (null != groupContactArrayList && groupContactArrayList.size() > 0) {
            // Sized to the list so that list index i fills array slot i and no slot stays null.
            ContentValues[] cv2array = new ContentValues[groupContactArrayList.size()];
            for (int i = 0; i < groupContactArrayList.size(); i++) {
                GroupContactBean component = groupContactArrayList.get(i);
                receiverId = component.getContact_id();
                receiverType = component.getContact_type();
                displayName = component.getDisplay_name();
                phoneEmailNumber = component.getPhone_number();
                if (TextUtils.isEmpty(displayName)) {
                    displayName = phoneEmailNumber;
                }
                groupMemberPicLocalPath = component.nickname;
                remotePath = component.getProfile_pic_path();
                isMember = component.isIs_member();
                isOwner = component.isIs_owner();
                isAdmin = component.isIs_admin();
                status = component.getStatus();
                // The contact id goes to both MEMBER_ID and MEMBER_IV_USER_ID.
                cv2array[i] = buildGroupMemberValues(groupId, isMember, isOwner, isAdmin, 1, groupCreatedTime, groupMemberPicLocalPath, remotePath, "", receiverType, receiverId, receiverId, displayName, phoneEmailNumber, status);
            }
            rowsAdded = Engine.getInstance().getDatabaseManager().insertAll(TableType.GroupMemberTable, cv2array);
        }
        return rowsAdded;
    }

    /**
     * Batch insert built from request beans: one insertAll call for all rows, STATUS fixed to "a",
     * PIC_REMOTE_URI empty and the picture path taken from getPicLocalPath. A null or empty list
     * writes nothing, and the insert count is not returned.
     */
    public void insertGroupMembersFromRequests(String groupId, long groupCreatedTime,
                                               ArrayList<GroupContactBeanReq> groupContactArrayList) {
        String receiverId = null;
        String receiverType = null;
        String displayName = null;
        String phoneEmailNumber = null;
        String groupMemberPicLocalPath = null;
        String status = null;
        String remotePath = null;
        boolean isMember = false;
        boolean isOwner = false;
        boolean isAdmin = false;

        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().debug("insertGroupDetailsGroupMember groupId " + groupId);
            WelravoApp.getLogger().debug("insertGroupDetailsGroupMember groupCreatedTime " + groupCreatedTime);
        }

        if((null!= groupContactArrayList) && (groupContactArrayList.size() > 0)) {

            ContentValues[] cv2array = new ContentValues[groupContactArrayList.size()];
            GroupContactBeanReq component = null;
            for (int i = 0; i < groupContactArrayList.size(); i++) {
                component = new GroupContactBeanReq();
                component = groupContactArrayList.get(i);
                receiverId = component.getContact();
                receiverType = component.getType();
                displayName = component.getDisplayName();
                phoneEmailNumber = component.getPhoneEmailNumber();
                groupMemberPicLocalPath = component.getPicLocalPath();
                status = "a";
                remotePath = "";
                isMember = component.isIsmember();
                isOwner = component.isIsowner();
                isAdmin = component.isIsadmin();

                cv2array[i] = buildGroupMemberValues(groupId, isMember, isOwner, isAdmin, 1, groupCreatedTime, groupMemberPicLocalPath, remotePath, "", receiverType, receiverId, receiverId, displayName, phoneEmailNumber, status);
            }

            Engine.getInstance().getDatabaseManager().insertAll(TableType.GroupMemberTable, cv2array);
        }
    }

    /**
     * Maps one member to GroupMemberTable columns, shared by the two list inserts and
     * updateGroupDetailsGroupMembers so that their rows have the same shape. receiverId goes to
     * MEMBER_ID and receiverId2 to MEMBER_IV_USER_ID. Every caller passes the same contact id for
     * both, which is what lets getLeaveGroupsIds and getLeaveGroupStatus look the user up by
     * MEMBER_IV_USER_ID.
     */
    private ContentValues buildGroupMemberValues(String groupId, boolean isMember, boolean isOwner, boolean isAdmin, int reserved, long groupCreatedTime, String groupMemberPicLocalPath, String remotePath, String reservedText, String receiverType, String receiverId, String receiverId2, String displayName, String phoneEmailNumber, String status) {
        ContentValues values = new ContentValues();
        values.put("GROUP_ID", groupId);
        values.put("IS_MEMBER", isMember);
        values.put("IS_OWNER", isOwner);
        values.put("IS_ADMIN", isAdmin);
        values.put("STATUS", status);
        values.put("JOINING_DATE", groupCreatedTime);
        values.put("PIC_LOCAL_PATH", groupMemberPicLocalPath);
        values.put("PIC_REMOTE_URI", remotePath);
        values.put("MEMBER_TYPE", receiverType);
        values.put("MEMBER_ID", receiverId);
        values.put("MEMBER_IV_USER_ID", receiverId2);
        values.put("DISPLAY_NAME", displayName);
        values.put("DISPLAY_ADDRESS", phoneEmailNumber);
        return values;
    }

    /**
     * Sets STATUS on the rows matching both the group and MEMBER_ID. If either id is null or empty
     * nothing happens. It only changes rows that already exist, so a member with no row stays
     * absent. Exceptions are logged and swallowed.
     */
    public void updateGroupMemberStatus(String groupId, String groupMemberId,String status){

        if (Engine.loggingEnabled)
            WelravoApp.getLogger().debug("updateGroupDetailsGroupMember deleteMemberFromGroupMemberTable Entry ::  " + groupMemberId
                    + " and GroupId " + groupId);

        if (!TextUtils.isEmpty(groupMemberId) && !TextUtils.isEmpty(groupId)) {
            try {
                ContentValues values = new ContentValues();
                values.put("STATUS", status);
                String[] querySelectionArgs = new String[]{String.valueOf(groupId), String.valueOf(groupMemberId)};
                Engine.getInstance().getDatabaseManager().updateTable(TableType.GroupMemberTable, values, "GROUP_ID =? AND MEMBER_ID =? ",
                        querySelectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
                if (Engine.loggingEnabled)
                    WelravoApp.getLogger().debug( "updateGroupMemberStatus Exception " + e);
            }
        }
    }
    /**
     * Reconciles the groups model's contact list with a set of picked profiles, matching each
     * contact id against a profile's extraText2. For example, with old contacts A and B and a set
     * holding A selected and B unselected, a fresh "a" row is inserted for A and B's rows are set
     * to "d". Contacts with no matching profile are left untouched.
     */
    public void updateGroupDetailsGroupMembers(String groupId, HashSet<ProfileBean> updatedHashSetToGroupUtils) {
        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().debug("updateGroupDetailsGroupMember groupId " + groupId);
            WelravoApp.getLogger().debug("updateGroupDetailsGroupMember updatedHashSetToGroupUtils "
                    + (updatedHashSetToGroupUtils == null ? 0 : updatedHashSetToGroupUtils.size()));
        }

        // A null set returns before the groups model is read.
        if (null == updatedHashSetToGroupUtils)
            return;

        // Candidates come from the groups model, not from GroupMemberTable, so a member the set
        // names but the model lacks is never changed here.
        ArrayList<GroupContactBeanReq> oldContactList = Engine.getInstance().getGroupsModel().getGroupContacts();
        String receiverId = null;
        String receiverType = null;
        String displayName = null;
        String phoneEmailNumber = null;
        String groupMemberPicLocalPath = null;
        String status = null;
        String remotePath = null;
        boolean isMember = false;
        boolean isOwner = false;
        boolean isAdmin = false;

        // One array is reused for every insert, and slot 0 is overwritten on each pass.
        ContentValues[] cv2array = new ContentValues[1];
        GroupContactBeanReq component;
        for (int i = 0; i < oldContactList.size(); i++) {
            component = oldContactList.get(i);

            String contact = component.getContact();
            // Reset for each contact so that a previous contact's status is not carried over when
            // no profile matches.
            status = null;

            // the last matching profile decides whether the member stays active or is deleted
            for (ProfileBean contactBeanInner : updatedHashSetToGroupUtils) {
                // getContact must return non-null here, since equals is called on it.
                if(contact.equals(contactBeanInner.extraText2)){
                    if(contactBeanInner.selected) {
                        status = "a";
                    }else{
                        status = "d";
                    }
                }
            }
            if("d".equals(status)) {
                if (Engine.loggingEnabled)
                    WelravoApp.getLogger().debug("updateGroupMemberStatus updating this row  " + groupId + " groupContact "+ contact);
                updateGroupMemberStatus(groupId, contact, "d");
            }else if("a".equals(status)) {
                receiverId = component.getContact();
                receiverType = component.getType();
                displayName = component.getDisplayName();
                phoneEmailNumber = component.getPhoneEmailNumber();
                // The picture path comes from getProfilePicPath here, whereas
                // insertGroupMembersFromRequests uses getPicLocalPath.
                groupMemberPicLocalPath = component.getProfilePicPath();
                status = "a";
                remotePath = "";

                isMember = component.isIsmember();
                isOwner = component.isIsowner();
                isAdmin = component.isIsadmin();

                // JOINING_DATE is written as 0 rather than a creation time.
                cv2array[0] = buildGroupMemberValues(groupId, isMember, isOwner, isAdmin, 1, 0, groupMemberPicLocalPath, remotePath, "", receiverType, receiverId, receiverId, displayName, phoneEmailNumber, status);

                Engine.getInstance().getDatabaseManager().insertAll(TableType.GroupMemberTable, cv2array);
            }

        }
    }

    /**
     * Writes the group's ProfileTable row keyed by GROUP_ID, the row that getGroupSubject,
     * updateGroupDetailsProfile and getGroupConversations look up. The flag columns are fixed
     * (IS_IV 1, the others 0), and DATE holds groupCreatedTime. Nothing is caught here.
     */
    public void insertGroupDetailsProfile(String groupId, long groupCreatedTime, String groupDisplayName, long groupContactId, String remotePath, String document_path) {
        if (Engine.loggingEnabled) {
            WelravoApp.getLogger().debug("insertGroupDetailsProfile groupId " + groupId);
            WelravoApp.getLogger().debug("insertGroupDetailsProfile groupCreatedTime " + groupCreatedTime);
            WelravoApp.getLogger().debug("insertGroupDetailsProfile groupDisplayName " + groupDisplayName);
            WelravoApp.getLogger().debug("insertGroupDetailsProfile groupContactId " + groupContactId);
        }

        ContentValues[] cv = new ContentValues[1];
        ContentValues cv1 = new ContentValues();
        cv1.put("CONTACT_ID", groupContactId);
        // ProfileTable gets the string "g" as CONTACT_TYPE, while the ContactTable row uses the
        // number 4.
        cv1.put("CONTACT_TYPE", "g");
        cv1.put("DISPLAY_NAME", groupDisplayName);
        cv1.put("IS_FB", 0);
        cv1.put("IS_IV", 1);
        cv1.put("IS_TW", 0);
        cv1.put("IS_VOBOLO", 0);
        cv1.put("IV_USER_ID", 0);
        cv1.put("PIC_LOCAL_PATH", document_path);
        cv1.put("PROFILE_PIC_ID", 0);
        cv1.put("IS_NEW_JOINED", 0);
        cv1.put("FOLLOW_STATUS", "");
        cv1.put("BLOGGER_ID", 0);
        cv1.put("IS_FROM_AB", 0);
        cv1.put("BLOGGER_TYPE", "");
        cv1.put("DATE", groupCreatedTime);
        cv1.put("INVITED", 0);
        cv1.put("GROUP_ID", groupId);
        cv1.put("PIC_REMOTE_PATH", remotePath);
        cv[0] = cv1;
        Engine.getInstance().getDatabaseManager().insertAll(TableType.ProfileTable, cv);
    }

    /**
     * Argument array reused by every getGroupMemberData call; both slots are rewritten before each
     * query.
     */
    String[] queryArgs = new String [2];

    /**
     * Reads the group's active members into a GroupInfoBean and caches it under groupId. A null
     * groupId returns null before any query. If the query throws, cursor stays null,
     * convertGroupMemberCursor returns null and nothing is cached.
     */
    public GroupInfoBean getGroupMemberData(String groupId) {
        Cursor cursor = null;
        if (null == groupId) {
            return null;
        }
        queryArgs[0] = String.valueOf(groupId);
        queryArgs[1] = "a";
        try {
            // active members joined with their address-book contact, ordered by name
            String memberDirectSelectQuery = "select " +
                    "GroupMember.GROUP_ID," +
                    "GroupMember.IS_MEMBER, " +
                    "GroupMember.IS_OWNER," +
                    "GroupMember.MEMBER_IV_USER_ID, " +
                    "GroupMember.DISPLAY_NAME, " +
                    "GroupMember.DISPLAY_ADDRESS," +
                    "GroupMember.STATUS, " +
                    "GroupMember.PIC_LOCAL_PATH, " +
                    "GroupMember.MEMBER_ID, " +
                    "GroupMember.MEMBER_TYPE, " +
                    "Contact.CONTACT_DATA_NAME, " +
                    "Contact.FORMATTED_NUMBER from " +
                    "GroupMemberTable GroupMember " +
                    "left outer join ContactTable Contact " +
                    "on(Contact.CONTACT_DATA_VALUE = GroupMember.DISPLAY_ADDRESS) " +
                    "where GroupMember.GROUP_ID=? AND GroupMember.STATUS=?" +
                    " ORDER BY lower(ifnull(Contact.CONTACT_DATA_NAME, GroupMember.DISPLAY_NAME)) asc";

            // The left outer join keeps members with no matching contact, whose CONTACT_DATA_NAME
            // and FORMATTED_NUMBER come back null. Ordering uses the contact name when there is
            // one and otherwise the member's own name, compared in lower case.
            cursor = Engine.getInstance().getDatabaseManager().rawQuery(memberDirectSelectQuery, queryArgs);

        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.loggingEnabled)
                WelravoApp.getLogger().error("getGroupMemberDataByGroupId() : exception caught " + e);
        }
        // Runs even after a failed query, since the converter returns null for a null cursor.
        GroupInfoBean bean = convertGroupMemberCursor(cursor);
        if (cursor != null)
            cursor.close();
        // Only a successful read replaces the cache entry, so a failed read leaves any earlier
        // bean in place.
        if (bean != null)
            groupInfoMap.put(groupId, bean);
        return bean;
    }

    /**
     * Turns each row into a GroupBean, puts owners at the front of the list and closes the cursor
     * itself. The group is marked editable only when an owner row's MEMBER_IV_USER_ID equals the
     * logged-in user's id. An empty cursor yields a bean with an empty member list, closed set to
     * true and editable not set.
     */
    private GroupInfoBean convertGroupMemberCursor(Cursor cursor) {

        GroupInfoBean groupInfo = null;
        if (cursor == null || cursor.isClosed()) {
            if (Engine.loggingEnabled)
                WelravoApp.getLogger().error("convertGroupMemberCursorToBean() : cursor null");
            return null;
        }

        GroupBean bean = null;

        // On an empty cursor isAfterLast is already true, so the loop body never runs.
        cursor.moveToFirst();

        ArrayList<GroupBean> members = new ArrayList<GroupBean>();

        groupInfo = new GroupInfoBean();

        while (!cursor.isAfterLast()) {
            bean = new GroupBean();
            int isMember = cursor.getInt(cursor.getColumnIndex("IS_MEMBER"));
            bean.setMember(isMember);
            int isOwner = cursor.getInt(cursor.getColumnIndex("IS_OWNER"));
            bean.setOwner(isOwner);
            long groupMemberId = cursor.getLong(cursor.getColumnIndex("MEMBER_IV_USER_ID"));
            bean.setMemberIvUserId(groupMemberId);
            String memId = cursor.getString(cursor.getColumnIndex("MEMBER_ID"));
            bean.adminLevel = memId;
            String memRole = cursor.getString(cursor.getColumnIndex("MEMBER_TYPE"));
            bean.memberRole = memRole;
            String groupMemberNumber = cursor.getString(cursor.getColumnIndex("FORMATTED_NUMBER"));
            bean.formattedNumber = groupMemberNumber;
            String groupMemberName = cursor.getString(cursor.getColumnIndex("CONTACT_DATA_NAME"));
            // A name from the joined contact wins; without one the member row's own DISPLAY_NAME
            // is used.
            if (!TextUtils.isEmpty(groupMemberName)) {
                bean.setDisplayName(groupMemberName);
            } else {
                bean.setDisplayName(cursor.getString(cursor.getColumnIndex("DISPLAY_NAME")));
            }
            bean.setDisplayAddress(cursor.getString(cursor.getColumnIndex("DISPLAY_ADDRESS")));
            bean.setStatus(cursor.getString(cursor.getColumnIndex("STATUS")));
            bean.setPicLocalPath(cursor.getString(cursor.getColumnIndex("PIC_LOCAL_PATH")));
            // Each owner is inserted at index 0, so several owners end up in reverse order ahead
            // of everyone else. Rows read as Ann (owner), Bob, Cal (owner) give the list Cal, Ann,
            // Bob.
            if (bean.owner == 1) {
                members.add(0, bean);
            } else {
                members.add(bean);
            }
            // The user's id is compared as a long with MEMBER_IV_USER_ID, which was read with
            // getLong.
            if (bean.owner == 1
                    && Engine.getInstance().getConfigurationReader().getIvUserId() == bean.getMemberIvUserId()) {
                groupInfo.editable = true;
            }
            cursor.moveToNext();
        }

        if (cursor != null)
            cursor.close();
        groupInfo.groupMembersList = members;
        // The group is closed for the user unless one of the rows is the user's own, still active
        // (status other than "l", left).
        long selfId = Engine.getInstance().getConfigurationReader().getIvUserId();
        groupInfo.closed = true;
        for (GroupBean member : members) {
            if (member.getMemberIvUserId() == selfId && !"l".equals(member.status)) {
                groupInfo.closed = false;
            }
        }

        return groupInfo;
    }

    /**
     * Like updateGroupDetailsContact, but it changes the ProfileTable row matched by GROUP_ID. The
     * name goes to DISPLAY_NAME, which getGroupSubject reads back. Empty values are skipped, and
     * exceptions are caught and logged.
     */
    public void updateGroupDetailsProfile(String groupId, String name, String document_path){
        try{
            ContentValues values = new ContentValues();

            if (!TextUtils.isEmpty(document_path))
                values.put("PIC_LOCAL_PATH", document_path);

            if (!TextUtils.isEmpty(name))
                values.put("DISPLAY_NAME", name);

            String[] querySelectionArgs = new String[]{String.valueOf(groupId)};
            Engine.getInstance().getDatabaseManager().updateTable(TableType.ProfileTable, values, "GROUP_ID=?",
                    querySelectionArgs);
        }catch(Exception e){
            e.printStackTrace();
            if (Engine.loggingEnabled)
                WelravoApp.getLogger().debug( "updateGroupDetailsProfile Exception " + e);
        }
    }

    /**
     * Collects the GROUP_ID of every row where MEMBER_IV_USER_ID equals contactId and STATUS is
     * "l". It never returns null: no rows or an exception leave the set empty. Duplicate rows for
     * one group collapse in the set, and the cursor is closed in finally.
     */
    public HashSet<String> getLeaveGroupsIds(String contactId)
    {
        Cursor groupIdsCur = null;

        HashSet<String> groupIds = new HashSet<String>();

        String[] columnsToFetch = new String[]{"GROUP_ID"};

        String[] querySelectionArgs = new String[]{contactId, "l"};
        try
        {
            groupIdsCur =  Engine.getInstance().getDatabaseManager().queryTable(TableType.GroupMemberTable, columnsToFetch, "MEMBER_IV_USER_ID = ? AND STATUS =  ? ",
                    querySelectionArgs, null, null, null);

            if (groupIdsCur != null && groupIdsCur.moveToFirst()) {
                // loop through cursor and put group ids in set
                do {
                    // Column 0 is GROUP_ID, the only column fetched.
                    groupIds.add(groupIdsCur.getString(0));
                } while (groupIdsCur.moveToNext());
            } else
                Log.d("____","____ groupIdsCur null");

        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.loggingEnabled)
                WelravoApp.getLogger().error("getLeaveGroupsIdsLoggedInUser() : caught exception" + e);
        } finally {
            if (groupIdsCur != null) {
                groupIdsCur.close();
            }
        }
        return groupIds;
    }


    /**
     * Returns the STATUS of the first row for this group and the logged-in user's id. It returns
     * "" when there is no row or the query fails, and null when the stored STATUS is null.
     */
    public String getLeaveGroupStatus(String groupId)
    {
        Cursor groupIdsCur = null;
        String leavGrpStatus = "";

        String[] columnsToFetch = new String[]{"STATUS"};

        try
        {
            String[] querySelectionArgs = new String[]{groupId, Engine.getInstance().getConfigurationReader().getIvUserIdString()};
            groupIdsCur =  Engine.getInstance().getDatabaseManager().queryTable(TableType.GroupMemberTable, columnsToFetch, "GROUP_ID = ? AND MEMBER_IV_USER_ID =? ",
                    querySelectionArgs, null, null, null);

            // moveToNext from the cursor's starting position lands on the first row, so this reads
            // only that row.
            if (groupIdsCur != null && groupIdsCur.moveToNext()) {

                     leavGrpStatus = groupIdsCur.getString(0);
             }

        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.loggingEnabled)
                WelravoApp.getLogger().error("getLeaveGroupStatusOfGroup() : caught exception" + e);
        } finally {
            if (groupIdsCur != null) {
                groupIdsCur.close();
            }
        }
        return leavGrpStatus;
    }
    /** Group info beans read by getGroupMemberData, kept until removeGroupInfo drops them. */
    private final HashMap<String, GroupInfoBean> groupInfoMap = new HashMap<String, GroupInfoBean>();

    /** Ids of the groups the user has left, read by loadGroups. */
    private HashSet<String> groupIds = new HashSet<String>();

    /**
     * Removing an id that is not cached does nothing.
     */
    public void removeGroupInfo(String groupId) {
        groupInfoMap.remove(groupId);
    }

    /**
     * Reads the ids of the groups that this member has left, for getGroupIds.
     */
    public void loadGroups(String contactId) {
        // Replaces the whole set rather than adding to it, so ids loaded for an earlier contactId
        // are dropped. A reference taken earlier from getGroupIds still holds the old set.
        groupIds = getLeaveGroupsIds(contactId);
    }

    /**
     * Returns the live set, not a copy, so a caller's changes affect later callers.
     */
    public HashSet<String> getGroupIds() {
        return groupIds;
    }

    /**
     * Returns the DISPLAY_NAME of the group's ProfileTable row, or "" when there is none.
     */
    public String getGroupSubject(String groupId) {
        Cursor cursor = null;
        String subject = "";
        try {
            cursor = Engine.getInstance().getDatabaseManager().queryTable(TableType.ProfileTable, new String[]{"DISPLAY_NAME"},
                    "GROUP_ID = ? ", new String[]{String.valueOf(groupId)}, null, null, null);
            // A null DISPLAY_NAME keeps the "" default, so callers never get null. If several rows
            // match, only the first is used.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                subject = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.loggingEnabled)
                WelravoApp.getLogger().error("getGroupSubject() : caught exception" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return subject;
    }

    /**
     * Returns the MEMBER_IV_USER_ID of the group's members with STATUS "a".
     */
    public HashSet<String> getGroupMemberIds(String groupId) {
        Cursor cursor = null;
        HashSet<String> memberIds = new HashSet<String>();
        try {
            cursor = Engine.getInstance().getDatabaseManager().queryTable(TableType.GroupMemberTable, new String[]{"MEMBER_IV_USER_ID"},
                    "GROUP_ID = ? AND STATUS = ? ", new String[]{String.valueOf(groupId), "a"}, null, null, null);
            // Duplicate ids collapse in the set. If an exception is thrown partway, the ids read
            // before it are returned.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    memberIds.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.loggingEnabled)
                WelravoApp.getLogger().error("getGroupMemberIds() : caught exception" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return memberIds;
    }

    /**
     * Returns the group's conversation, with the group's profile row when one is stored.
     */
    public ArrayList<ConversationBean> getGroupConversations(String groupId) {
        // Always returns exactly one conversation built in memory, with date set to the current
        // time on each call. Only the first profile matching the group is attached, and with none,
        // profile is left unset.
        ArrayList<ConversationBean> conversations = new ArrayList<ConversationBean>();
        ConversationBean conversation = new ConversationBean();
        conversation.receiverId = groupId;
        conversation.receiverType = "g";
        conversation.date = System.currentTimeMillis();
        ArrayList<BaseBean> profiles = ProfileUtil.getInstance().getProfilesByArgs("GROUP_ID = ? ", new String[]{String.valueOf(groupId)});
        if (profiles != null && !profiles.isEmpty()) {
            conversation.profile = (ProfileBean) profiles.get(0);
        }
        conversations.add(conversation);
        return conversations;
    }

    /**
     * Clears the shared instance so the next getInstance starts with empty caches. A store a
     * caller already holds keeps working with its old state.
     */
    public static void reset(){
        instance = null;
    }
}
