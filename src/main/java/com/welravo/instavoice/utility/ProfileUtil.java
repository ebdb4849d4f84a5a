/*
 * Reads and writes the local SQLite tables behind contact profiles: ProfileTable joined to
 * ContactTable, the user's own MyProfileTable, and the track, block and Facebook tables, mostly
 * through the DatabaseManager held by Engine. Query methods build SQL from the shared static
 * select strings plus a WHERE tail, then turn each cursor into ProfileBean, UserBean or other
 * beans with the cursorTo... helpers, which close the cursor they read; methods that return a
 * Cursor leave closing to the caller. Write methods go the other way, turning beans into
 * ContentValues for batch insert or update, while insertProfilesInChunks binds rows into one
 * compiled statement inside a transaction. One lazily built instance holds that statement and
 * several reusable argument arrays and ContentValues, so calls on it share that state. Static
 * helpers also parse the user's contact-number JSON and schedule the daily DataPullService alarms.
 */
package com.welravo.instavoice.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.BlockedUserBean;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.TrackContactBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.beans.UserContactNumbersBean;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.service.DataPullService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton helper: the constructor is private and getInstance hands out the one instance, while
 * the static members work without it.
 */
public class ProfileUtil {

    /**
     * Base select for contact lists: ContactTable LEFT OUTER JOIN ProfileTable, so every contact
     * row appears even without a profile, its profile columns then null. The picture paths come
     * back as _PIC_REMOTE_PATH and _PIC_LOCAL_PATH, so readers must use those underscored names.
     * Callers append their own WHERE and ORDER BY; the string ends with a space for that.
     */
    public static String contactProfileQuery = "select contactTab.CONTACT_ID as CONTACT_ID, "
            + "profileTab.CONTACT_TYPE as CONTACT_TYPE,profileTab.DISPLAY_NAME as DISPLAY_NAME,  "
            + "profileTab.IS_IV as IS_IV, profileTab.IS_VOBOLO as IS_VOBOLO, profileTab.IS_FB "
            + "as IS_FB, profileTab.IS_TW as IS_TW, profileTab.IV_USER_ID as IV_USER_ID, "
            + "profileTab.INVITED as INVITED, profileTab.CROP_PIC_LOCAL_PATH as "
            + "CROP_PIC_LOCAL_PATH, profileTab.IS_NEW_JOINED as IS_NEW_JOINED, "
            + "profileTab.PIC_REMOTE_PATH as _PIC_REMOTE_PATH, profileTab.PIC_LOCAL_PATH as "
            + "_PIC_LOCAL_PATH , profileTab.GROUP_ID as GROUP_ID, profileTab.IS_HIDDEN, "
            + "profileTab.IS_BLOCKED, contactTab.CONTACT_DATA_TYPE as CONTACT_DATA_TYPE, "
            + "contactTab.CONTACT_DATA_VALUE as CONTACT_DATA_VALUE, contactTab.CONTACT_DATA_NAME as "
            + "CONTACT_DATA_NAME, contactTab.IV_USER_ID , contactTab.CONTACT_DATASUBTYPE as "
            + "CONTACT_DATASUBTYPE, contactTab.JOINED_TIME as JOINED_TIME,profileTab.DATE as DATE,  "
            + "contactTab.FORMATTED_NUMBER as FORMATTED_NUMBER, "
            + " contactTab.RM_CONNECT as RM_CONNECT, contactTab.PROFILE_PIC_CONTENT_URI "
            + " from ContactTable contactTab LEFT OUTER JOIN ProfileTable profileTab ON profileTab"
            + ".CONTACT_ID = contactTab" + ".CONTACT_ID ";

    /**
     * Same join as contactProfileQuery but with plain PIC_REMOTE_PATH and PIC_LOCAL_PATH names
     * plus CONTACT_DATANUM_NORMALIZED, USER_NAME and CONTACT_TAG, all of which
     * cursorToContactProfiles reads, so that converter must be fed from this query. USER_NAME is
     * COALESCE of the contact's own name and the profile display name: a contact named in the
     * address book sorts by that name, otherwise by the profile name.
     */
    public static String contactProfileJoinQuery = "select contactTab.CONTACT_ID as CONTACT_ID, "
            + "profileTab.CONTACT_TYPE as CONTACT_TYPE,profileTab.DISPLAY_NAME as DISPLAY_NAME,  "
            + "profileTab.IS_IV as IS_IV, profileTab.IS_VOBOLO as IS_VOBOLO, profileTab.IS_FB "
            + "as IS_FB, profileTab.IS_TW as IS_TW, profileTab.IV_USER_ID as IV_USER_ID, "
            + "profileTab.INVITED as INVITED, profileTab.CROP_PIC_LOCAL_PATH as "
            + "CROP_PIC_LOCAL_PATH, profileTab.IS_NEW_JOINED as IS_NEW_JOINED, "
            + "profileTab.PIC_REMOTE_PATH as PIC_REMOTE_PATH, profileTab.PIC_LOCAL_PATH as "
            + "PIC_LOCAL_PATH , profileTab.GROUP_ID as GROUP_ID, profileTab.IS_HIDDEN, "
            + "profileTab.IS_BLOCKED, contactTab.CONTACT_DATA_TYPE as CONTACT_DATA_TYPE, "
            + "contactTab.CONTACT_DATA_VALUE as CONTACT_DATA_VALUE, contactTab.CONTACT_DATA_NAME as "
            + "CONTACT_DATA_NAME, contactTab.IV_USER_ID , contactTab.CONTACT_DATASUBTYPE as "
            + "CONTACT_DATASUBTYPE, contactTab.JOINED_TIME as JOINED_TIME,profileTab.DATE as DATE, "
            + "contactTab.CONTACT_DATANUM_NORMALIZED as CONTACT_DATANUM_NORMALIZED,  "
            + "contactTab.FORMATTED_NUMBER as FORMATTED_NUMBER, "
            + "contactTab.RM_CONNECT as RM_CONNECT, contactTab.PROFILE_PIC_CONTENT_URI, COALESCE"
            + "(CONTACT_DATA_NAME, DISPLAY_NAME) as USER_NAME, " +
            "contactTab.CONTACT_TYPE as CONTACT_TAG " +
            "from ContactTable contactTab LEFT OUTER JOIN ProfileTable profileTab ON profileTab"
            + ".CONTACT_ID = contactTab" + ".CONTACT_ID ";
    /**
     * Parameter order is IV_USER_ID first, then CONTACT_ID; any args array bound to it has to
     * follow that order.
     */
    private static final String trackContactSelect = "SELECT * from " + TableType.TrackContactTable
            + " where IV_USER_ID = ? AND CONTACT_ID = ? ";

    /**
     * Inner join written in the WHERE clause, so only contacts that have a ProfileTable row
     * appear. Because it already ends in a WHERE condition, the tails userIdFilter and
     * contactIdFilter start with " and" rather than " where".
     */
    public static String profileContactQuery = "select profileTab.CONTACT_ID as CONTACT_ID, "
            + "profileTab.CONTACT_TYPE as CONTACT_TYPE,profileTab.DISPLAY_NAME as DISPLAY_NAME,  "
            + "profileTab.IS_IV as IS_IV, profileTab.IV_USER_ID as IV_USER_ID, "
            + "profileTab.GROUP_ID as GROUP_ID, profileTab.IS_HIDDEN, profileTab.IS_BLOCKED,"
            + "contactTab.CONTACT_DATA_VALUE as CONTACT_DATA_VALUE,contactTab.IV_USER_ID, "
            + "contactTab.CONTACT_DATASUBTYPE as CONTACT_DATASUBTYPE,"
            + "contactTab.CONTACT_DATA_TYPE as CONTACT_DATA_TYPE,"
            + "profileTab.CROP_PIC_LOCAL_PATH as CROP_PIC_LOCAL_PATH,"
            + "profileTab.PIC_LOCAL_PATH as _PIC_LOCAL_PATH,"
            + "profileTab.PIC_REMOTE_PATH as _PIC_REMOTE_PATH,"
            + "profileTab.DATE as DATE,contactTab.FORMATTED_NUMBER as FORMATTED_NUMBER,"
            + "contactTab.RM_CONNECT as RM_CONNECT, contactTab.PROFILE_PIC_CONTENT_URI "
            + " from ProfileTable profileTab, " + "ContactTable contactTab where profileTab"
            + ".CONTACT_ID = contactTab" + ".CONTACT_ID ";
    /**
     * Tails for profileContactQuery; each adds exactly one bound parameter.
     */
    public static String userIdFilter = " and contactTab.IV_USER_ID = ?";
    public static String contactIdFilter = " and contactTab.CONTACT_ID = ?";
    /**
     * Ends with an open "IN(" so getProfilesByUserIds can append a comma-separated id list and the
     * closing parenthesis.
     */
    private static String profileByUserIdsQuery;

    static {
        String userIdQuery = contactProfileQuery + userIdFilter;
        String contactIdQuery = contactProfileQuery + contactIdFilter;
        // Built once when the class loads. The column order set here is what getProfilesByUserIds
        // reads by index, so adding or moving a column shifts every index used there.
        profileByUserIdsQuery = "select profTable.DISPLAY_NAME, profTable.PIC_LOCAL_PATH, "
                + "profTable.PIC_REMOTE_PATH, cTable.IV_USER_ID, profTable.CONTACT_ID, "
                + "cTable.CONTACT_DATA_VALUE, profTable.DATE " + ", profTable.IS_HIDDEN , "
                + "profTable.IS_BLOCKED, cTable.FORMATTED_NUMBER, cTable.RM_CONNECT as RM_CONNECT, "
                + "cTable.PROFILE_PIC_CONTENT_URI from  ProfileTable profTable, ContactTable cTable where " +
                "profTable"
                + ".CONTACT_ID = cTable.CONTACT_ID and  cTable" + ".IV_USER_ID " + "IN(";
    }

    /**
     * Lazily created single instance; resetInstance sets it back to null.
     */
    private static ProfileUtil instance;
    private String logTag = ProfileUtil.class.getSimpleName();
    /**
     * Compiled insert into ProfileTable, created in the constructor and reused by
     * insertProfilesInChunks for every row it writes.
     */
    private SQLiteStatement insertStatement;

    /**
     * Projection of every column, passed to the BlockUserTable query.
     */
    private String[] allColumns = {
            "*",
    };

    private String blockedUserSelection = "LOGGEDIN_ID = ? AND CONTACT_ID = ?";
    /**
     * Argument array reused for blockedUserSelection; getBlockedUserDetail2 overwrites both slots,
     * logged-in id then contact id, before each query.
     */
    private String[] blockedUserArgs = new String[2];

    /**
     * Selection and one-slot argument array for lookups by CONTACT_ID; getProfilesByContactId
     * fills the slot on each call.
     */
    String contactIdSelection = "CONTACT_ID = ?";
    String[] contactIdArgs = new String[1];

    ContentValues contactValues = new ContentValues();
    /**
     * Ends with an open "IN(" that getProfilesByNumbers closes after appending the caller's list;
     * the seven selected columns are read by position 0 to 6, so their order matters.
     */
    String contactDataQuery = "select contactTable.CONTACT_DATA_NAME, contactTable.CONTACT_DATA_VALUE, "
            + "contactTable.CONTACT_ID, contactTable.FORMATTED_NUMBER, "
            + "contactTable.PROFILE_PIC_CONTENT_URI, contactTable.PIC_REMOTE_PATH, contactTable.IV_USER_ID"
            + " from ContactTable contactTable Where contactTable.CONTACT_DATA_VALUE IN(";

    String[] valueSelection = {
            "DISPLAY_NAME", "IV_USER_ID",
            "PIC_LOCAL_PATH"
    };
    /**
     * One-slot argument array shared by getProfileByDataValue and getProfileByUserId; each call
     * overwrites it before querying.
     */
    private String[] valueArgs = new String[1];
    /**
     * Reads the contact's own name, user id, local picture path and formatted number for one exact
     * data value, without touching ProfileTable.
     */
    private String contactNameQuery = " select CONTACT_DATA_NAME, IV_USER_ID, PIC_LOCAL_PATH, "
            + "FORMATTED_NUMBER from ContactTable where CONTACT_DATA_VALUE = ?";
    /**
     * Left join, so a contact that has an IV_USER_ID but no profile row still returns a row, with
     * DISPLAY_NAME and PIC_LOCAL_PATH null.
     */
    private String userProfileQuery = "SELECT p.DISPLAY_NAME, p.PIC_LOCAL_PATH, "
            + "c.FORMATTED_NUMBER, c.CONTACT_DATA_NAME, c.IV_USER_ID FROM ContactTable c LEFT OUTER JOIN "
            + "ProfileTable p ON p.CONTACT_ID = c.CONTACT_ID where c.IV_USER_ID = ?";
    /**
     * Holds IS_INVITED = 1 for markInvitedByFacebookId; the same object is refilled on each call.
     */
    private ContentValues inviteValues = new ContentValues();
    private String facebookIdSelection = "FACEBOOK_ID = ?";
    private String[] facebookArgs = new String[1];

    private ContentValues updateValues = new ContentValues();
    private ContentValues insertValues = new ContentValues();

    /**
     * Compiles the insert statement up front so insertProfilesInChunks can use the field directly;
     * if compiling fails the field stays null until getInsertStatement succeeds later.
     */
    private ProfileUtil() {
        ensureInsertStatement();
    }

    /**
     * Drops the singleton; the next getInstance builds a new one and compiles a fresh insert
     * statement against whatever database manager Engine holds then.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Reads the stored contact-number JSON and returns its entries with the primary number left
     * out; returns null when no JSON is stored.
     */
    public static ArrayList<UserContactNumbersBean> getUserContactNumbers() {

        String jsonString = Engine.getInstance().getConfigurationReader().getUserContactNumbersJson();
        return parseContactNumbersFiltered(WelravoApp.getAppContext(), jsonString, false);
    }

    /**
     * Creates the instance on first use and returns that same object on later calls until
     * resetInstance clears it.
     */
    public static ProfileUtil getInstance() {
        if (instance == null) {
            instance = new ProfileUtil();
        }
        return instance;
    }

    /**
     * Triggers compilation of the insert statement; the result is true whether or not compilation
     * succeeded.
     */
    private boolean ensureInsertStatement() {
        getInsertStatement();
        return true;
    }

    /**
     * True only when userId equals the logged-in id string exactly; a null userId gives false
     * because equals(null) is false.
     */
    public static boolean isLoggedInUser(String userId) {
        if (Engine.getInstance().getConfigurationReader().getLoggedInIdString().equals(userId)) {
            return true;
        }
        return false;
    }

    /**
     * Maps a ProfileBean to ProfileTable columns. PIC_LOCAL_PATH and CROP_PIC_LOCAL_PATH both
     * receive the local path, DATE receives the joined time, RM_CONNECT the enabled flag and
     * REMOTE_NAME the extraInfo field.
     */
    private ContentValues profileBeanToValues(ProfileBean bean) {
       ContentValues values = new ContentValues();
        values.put("CONTACT_ID", bean.getContactId());
        values.put("CONTACT_TYPE", bean.getContactType());
        values.put("DISPLAY_NAME", bean.getDispName());
        values.put("IS_FB", bean.fb);
        values.put("IS_IV", bean.iv);
        values.put("IS_VOBOLO", bean.vobolo);
        values.put("IS_TW", bean.tw);
        values.put("IV_USER_ID", bean.getIvUserId());
        values.put("INVITED", bean.isInvited);
        values.put("PIC_LOCAL_PATH", bean.getPicLoaclPath());
        values.put("CROP_PIC_LOCAL_PATH", bean.getPicLoaclPath());
        values.put("PIC_REMOTE_PATH", bean.getPicRemotePath());
        values.put("PROFILE_PIC_ID", bean.getProfilePicId());
        values.put("IS_HIDDEN", bean.getIsHidden());

        values.put("IS_BLOCKED", bean.isBlocked());
        values.put("DATE", bean.getJoinedTime());
        values.put("RM_CONNECT", bean.enabled);
        values.put("REMOTE_NAME", bean.extraInfo);

        return values;
    }

    /**
     * Turns a full ProfileTable cursor into beans, reading columns by name, so the cursor must
     * carry every column read below, as a query with a null projection does. Null or closed input
     * gives null; an empty cursor gives an empty list, since isAfterLast is already true. The
     * cursor is closed before returning.
     */
    private ArrayList<ProfileBean> cursorToProfiles(Cursor cursor) {
        ArrayList<ProfileBean> profiles;
        if (cursor == null || cursor.isClosed()) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("convertCarrierCursorToBean() : cursor null");
            }
            return null;
        } else {
            profiles = new ArrayList<ProfileBean>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ProfileBean profile = new ProfileBean();
                profile.setContactId(cursor.getInt(cursor
                        .getColumnIndex("CONTACT_ID")));
                profile.setContactType(cursor.getString(cursor
                        .getColumnIndex("CONTACT_TYPE")));
                profile.setDispName(cursor.getString(cursor
                        .getColumnIndex("DISPLAY_NAME")));
                profile.setIV(cursor.getInt(cursor
                        .getColumnIndex("IS_IV")));
                profile.setVobolo(cursor.getInt(cursor
                        .getColumnIndex("IS_VOBOLO")));
                profile.setFB(cursor.getInt(cursor
                        .getColumnIndex("IS_FB")));
                profile.setTW(cursor.getInt(cursor
                        .getColumnIndex("IS_TW")));
                profile.setIvUserId(cursor.getInt(cursor
                        .getColumnIndex("IV_USER_ID")));
                profile.setIsInvited(cursor.getInt(cursor
                        .getColumnIndex("INVITED")));
                profile.setPicLoaclPath(cursor.getString(cursor
                        .getColumnIndex("PIC_LOCAL_PATH")));
                profile.setPicRemotePath(cursor.getString(cursor
                        .getColumnIndex("PIC_REMOTE_PATH")));

                profile.setProfilePicId(cursor.getLong(cursor
                        .getColumnIndex("PROFILE_PIC_ID")));
                profile.setIsNewJoined(cursor.getInt(cursor
                        .getColumnIndex("IS_NEW_JOINED")));

                // ProfileTable holds no content URI, so the picture URI is set to an empty string
                // rather than left null.
                profile.setPicUri("");

                profile.setBlogger_id(cursor
                        .getLong(cursor.getColumnIndex("BLOGGER_ID")));
                profile.setFollow_status(cursor.getString(cursor
                        .getColumnIndex("FOLLOW_STATUS")));
                profile.setIsFromAB(cursor.getInt(cursor
                        .getColumnIndex("IS_FROM_AB")));
                profile.setDate(cursor.getLong(cursor
                        .getColumnIndex("DATE")));
                profile.setBloggerType(cursor.getString(cursor
                        .getColumnIndex("BLOGGER_TYPE")));
                profile.setGroupId(cursor.getString(cursor
                        .getColumnIndex("GROUP_ID")));
                profile.setIsHidden(cursor.getInt(cursor
                        .getColumnIndex("IS_HIDDEN")));
                profile.setBlocked(cursor.getInt(cursor
                        .getColumnIndex("IS_BLOCKED")));

                profiles.add(profile);

                cursor.moveToNext();

            }
            if (cursor != null) {
                cursor.close();
            }
            return profiles;

        }
    }

    /**
     * Loads the ProfileTable rows for one contact id and attaches ContactTable entries to the
     * first profile only. A failed query is logged and yields null through cursorToProfiles.
     */
    public ArrayList<ProfileBean> getProfilesByContactId(long contactID) {
        Cursor cursor = null;
        try {
            // Writes into the shared one-slot array right before the query that binds it.
            contactIdArgs[0] = String.valueOf(contactID);
            cursor = Engine.getInstance().getDatabaseManager()
                    .queryTable(TableType.ProfileTable, null, contactIdSelection, contactIdArgs,
                            null, null, null);
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("getProfileByContactId() : exception caught " + e);
            }
        }

        ArrayList<ProfileBean> profiles = cursorToProfiles(cursor);
        if (cursor != null) {
            cursor.close();
        }
        // Only the first profile gets its emails and numbers attached; any later rows keep
        // whatever contact info cursorToProfiles left.
        if (profiles != null && profiles.size() > 0) {
            attachContactInfo(profiles.get(0));
        }
        return profiles;
    }

    /**
     * Same flow as getProfilesByContactId but selects by BLOGGER_ID and attaches no contact info;
     * null when the query failed.
     */
    public ArrayList<ProfileBean> queryProfilesByBloggerId(long bloggerId) {
        Cursor cursor = null;
        try {
            String[] args = {String.valueOf(bloggerId)};
            cursor = Engine.getInstance().getDatabaseManager()
                    .queryTable(TableType.ProfileTable, null, "BLOGGER_ID = ? ", args,
                            null, null, null);
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("queryProfilesByBloggerId() : exception caught " + e);
            }
        }

        ArrayList<ProfileBean> profiles = cursorToProfiles(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return profiles;
    }

    /**
     * Empties MyProfileTable, not ProfileTable; returns the rows deleted, or 0 if the delete
     * throws.
     */
    public int deleteAllProfiles() {
        int rowsDeleted = 0;
        try {
            rowsDeleted = Engine.getInstance().getDatabaseManager()
                    .deleteRows(TableType.MyProfileTable, null, null);
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("deleteAllProfileData() : exception caught " + e);
            }
        }
        return rowsDeleted;
    }

    /**
     * Looks up one exact CONTACT_DATA_VALUE in ContactTable alone, so no profile row is needed.
     * Only the first matching row is used and the name comes from the contact's own
     * CONTACT_DATA_NAME. Returns null when nothing matches or no cursor comes back.
     */
    public ProfileBean getProfileByDataValue(String dataValue) {
        valueArgs[0] = dataValue;
        Cursor cursor = Engine.getInstance().getDatabaseManager()
                .rawQuery(contactNameQuery, valueArgs);
        ProfileBean bean = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                bean = new ProfileBean();
                bean.setDispName(cursor.getString(0));
                bean.setIvUserId(cursor.getLong(1));
                bean.setPicLoaclPath(cursor.getString(2));
                bean.setDisplayFormattedNumber(cursor.getString(3));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * Returns the profiles stored with a negative contact id.
     */
    public ArrayList<BaseBean> getPendingContacts() {
        // The filter on profileTab.CONTACT_ID also drops contacts without a profile row, because
        // their joined id is null. Each row becomes its own bean carrying a single contact entry,
        // so a profile linked to two numbers appears twice.
        ArrayList<BaseBean> pendingInvitations = new ArrayList<BaseBean>();
        String query = contactProfileQuery + " where profileTab.CONTACT_ID<0";

        Cursor cursor = Engine.getInstance().getDatabaseManager().rawQuery(query, null);
        if (cursor == null) {
            return pendingInvitations;
        }
        while (cursor.moveToNext()) {
            ProfileBean bean = new ProfileBean(cursor);
            ArrayList<ProfileContactInfo> contactInfoList = new ArrayList<ProfileContactInfo>();
            ProfileContactInfo contactInfoBean = new ProfileContactInfo();
            contactInfoBean.setContactId(cursor.getString(cursor
                    .getColumnIndex("CONTACT_DATA_VALUE")));
            contactInfoBean.setIvUserId(cursor.getInt(cursor
                    .getColumnIndex("IV_USER_ID")));
            contactInfoBean.setType(cursor.getString(cursor
                    .getColumnIndex("CONTACT_DATA_TYPE")));
            contactInfoList.add(contactInfoBean);
            bean.setContactInfo(contactInfoList);
            pendingInvitations.add(bean);
        }
        if (cursor != null) {
            cursor.close();
        }
        return pendingInvitations;
    }

    /**
     * Returns the profile cursor for the given contact id, ordered by profile contact id.
     *
     * @param contactId
     * @return cursor corresponding to the ProfileTable
     */
    public Cursor getProfileCursorForContact(String contactId) {
        // The contact id is bound as a parameter; the returned cursor stays open and the caller
        // must close it.
        String query = ProfileUtil.profileContactQuery + " AND contactTab.CONTACT_ID=?" +
                " order by profileTab.CONTACT_ID";
        String[] args = {
                contactId
        };
        Cursor cursor = Engine.getInstance().getDatabaseManager()
                .rawQuery(query, args);
        return cursor;

    }

    /**
     * Fetches ContactTable rows whose data value is in numbers, which is pasted as-is into
     * "IN(...)", so it must already be a valid SQL list such as '9876543210','9123456789'. The map
     * is keyed by data value; when two contacts share a value the later row replaces the earlier.
     * Empty or null input returns an empty map without querying.
     */
    public HashMap<String, ProfileBean> getProfilesByNumbers(String numbers) {
        Cursor cursor = null;
        HashMap<String, ProfileBean> profileBeanMap = new HashMap<String, ProfileBean>();
        if (TextUtils.isEmpty(numbers)) {
            return profileBeanMap;
        }
        try {
            String query = contactDataQuery + numbers + ")";
            cursor = Engine.getInstance().getDatabaseManager().db.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ProfileBean bean = new ProfileBean();
                    bean.dispName = cursor.getString(0);
                    // The local picture path is left null; only the content URI and the remote
                    // path are filled from ContactTable.
                    bean.picLoaclPath = null;
                    bean.ivUserId = cursor.getLong(6);
                    String num = cursor.getString(1);

                    bean.contactId = cursor.getLong(2);
                    // No ProfileTable data is joined here, so date, hidden and blocked take zero
                    // values.
                    bean.date = 0L;
                    bean.isHidden = 0;
                    bean.blocked = 0;
                    bean.dataNumber = num;
                    bean.displayFormattedNumber = cursor.getString(3);
                    bean.phoneNumber = bean.dataNumber;
                    bean.picUri = cursor.getString(4);
                    bean.picRemotePath = cursor.getString(5);
                    // A contact without its own name is shown by its formatted number instead.
                    if (TextUtils.isEmpty(bean.dispName)) {
                        bean.dispName = bean.displayFormattedNumber;
                    }
                    profileBeanMap.put(num, bean);
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return profileBeanMap;
    }

    /**
     * Marks every FacebookTable row with this id as invited and returns the count updated, 0 when
     * the update throws.
     */
    public int markInvitedByFacebookId(String facebookId) {
        inviteValues.put("IS_INVITED", 1);
        facebookArgs[0] = String.valueOf(facebookId);
        int row = 0;
        try {
            row = Engine.getInstance().getDatabaseManager()
                    .updateTable(TableType.FacebookTable, inviteValues, facebookIdSelection,
                            facebookArgs);
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("updateProfileCropPicPathById() : exception caught " + e);
            }
        }
        return row;
    }

    /**
     * Rows need a data value longer than 7 characters or CONTACT_TYPE 4, and a normalized number
     * containing the filter either as typed or in E.164 form. Group profiles ('g') are excluded,
     * while contacts without a profile pass through the "is null" branch. Newly joined profiles
     * come first; a failed query yields null.
     */
    public ArrayList<ProfileBean> searchProfilesByNumber(String filter) {
        Cursor cursor = null;
        try {
            // E.164 form lets a locally typed number also match numbers stored in international
            // form, since both parameters are tried.
            String contentUrl = Common.formatE164(WelravoApp.getAppContext(), filter);
            String[] args = {
                    String.valueOf(filter), String.valueOf(contentUrl)
            };
            cursor = Engine.getInstance().getDatabaseManager()
                    .rawQuery(
                            contactProfileJoinQuery
                                    + " WHERE (length(contactTab.CONTACT_DATA_VALUE)>7 or " +
                                    "contactTab" +
                                    ".CONTACT_TYPE = 4) and (contactTab.CONTACT_DATANUM_NORMALIZED" +
                                    " LIKE '%' || ? || '%' or contactTab" +
                                    "" + ".CONTACT_DATANUM_NORMALIZED LIKE '%' || ? || '%')" +
                                    " and (profileTab.CONTACT_TYPE is null or profileTab.CONTACT_TYPE NOT IN ('g')) " +
                                    "order by profileTab.IS_NEW_JOINED DESC, profileTab" +
                                    ".CONTACT_ID ", args);
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("getAllProfileData() : exception caught " + e);
            }
        }
        return cursorToContactProfiles(cursor);
    }

    /**
     * Substring match on the raw data value, not the normalized number; results are ordered by
     * USER_NAME, which is the contact name falling back to the profile name. Returns null if the
     * query throws.
     */
    public ArrayList<ProfileBean> searchProfilesByName(String filter) {

        Cursor cursor = null;
        try {
            String query = contactProfileJoinQuery
                    + " WHERE length(contactTab.CONTACT_DATA_VALUE)>7 and " +
                    "contactTab.CONTACT_DATA_VALUE " +
                    "like '%' || ? || '%' and (profileTab.CONTACT_TYPE is null or profileTab" +
                    ".CONTACT_TYPE NOT IN ('g')) order by USER_NAME ASC, profileTab.CONTACT_ID ";
            String[] args = {
                    String.valueOf(filter)
            };
            cursor = Engine.getInstance().getDatabaseManager().rawQuery(query, args);
            if (Engine.loggingEnabled) {
                Log.d(logTag, "----------> " + query);
            }
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("getAllProfileData() : exception caught " + e);
            }
        }

        return cursorToContactProfiles(cursor);
    }

    /**
     * filter goes straight into "IN(...)" and must be a comma-separated list of contact ids, for
     * example 12,15,20. The caller closes the returned cursor.
     */
    public Cursor getProfilesByContactIds(String filter) {
        String query = contactProfileQuery
                + " WHERE  length(contactTab.CONTACT_DATA_VALUE) >7 AND contactTab.CONTACT_ID  IN (" +
                filter + ") order by profileTab.IS_NEW_JOINED DESC, profileTab.CONTACT_ID";
        return Engine.getInstance().getDatabaseManager().rawQuery(query, null);
    }

    /**
     * Points PIC_REMOTE_PATH at <profile pic dir>/<id>.jpg, e.g. id 42 gives .../42.jpg, and sets
     * CROP_PIC_LOCAL_PATH to null for that contact's profile rows.
     */
    public void updateServerPicPath(long deviceContactId) {

        String localFileName = Engine.getInstance().getConfigurationReader().getProfilePicDir()
                .getAbsolutePath()
                + File.separator + deviceContactId + ".jpg";
        ContentValues updateValues = new ContentValues();
        String[] whereArgs = {
                "" + deviceContactId
        };

        updateValues.put("PIC_REMOTE_PATH", localFileName);
        updateValues.putNull("CROP_PIC_LOCAL_PATH");

        int rowUpdate = Engine.getInstance().getDatabaseManager()
                .updateTable(TableType.ProfileTable, updateValues, "CONTACT_ID=?", whereArgs);
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().debug(
                    "updateServerPicPath : deviceContactId " + deviceContactId
                            + " : File Path :"
                            + localFileName);
            WelravoApp.getAppCore().debug(
                    "updateServerPicPath : deviceContactId " + deviceContactId
                            + " :rowUpdate :"
                            + rowUpdate);
        }
    }

    /**
     * userIds is appended inside "IN(" and must be a comma-separated list such as 101,202. Results
     * are keyed by the IV user id as a string, so when one user has several contact rows only the
     * last one stays. Empty or null input returns an empty map without querying.
     */
    public HashMap<String, ProfileBean> getProfilesByUserIds(String userIds) {
        Cursor cursor = null;
        HashMap<String, ProfileBean> profileBeanMap = new HashMap<String, ProfileBean>();
        if (TextUtils.isEmpty(userIds)) {
            return profileBeanMap;
        }
        try {
            String query = profileByUserIdsQuery + userIds + ")";
            cursor = Engine.getInstance().getDatabaseManager().db.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ProfileBean bean = new ProfileBean();
                    bean.dispName = cursor.getString(0);
                    bean.picLoaclPath = cursor.getString(1);
                    bean.picRemotePath = cursor.getString(2);
                    bean.ivUserId = cursor.getLong(3);
                    bean.contactId = cursor.getLong(4);
                    // CONTACT_DATA_VALUE is read as a long and turned back into text, and that
                    // text also becomes phoneNumber below.
                    bean.dataNumber = String.valueOf(cursor.getLong(5));

                    bean.date = cursor.getLong(6);
                    bean.isHidden = cursor.getInt(7);
                    bean.blocked = cursor.getInt(8);
                    // Index 10 is RM_CONNECT in profileByUserIdsQuery; only the value 1 counts as
                    // enabled.
                    int rm = cursor.getInt(10);
                    bean.enabled = rm == 1 ? true : false;
                    bean.picUri = cursor.getString(11);
                    bean.phoneNumber = bean.dataNumber;
                    profileBeanMap.put("" + bean.getIvUserId(), bean);
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return profileBeanMap;
    }

    /**
     * Returns null for null or empty input; otherwise an array as long as the list, where a null
     * bean leaves its slot null.
     */
    private ContentValues[] profileBeansToValues(ArrayList<ProfileBean> profileList) {
        ContentValues[] contactValues = null;

        if (profileList == null || profileList.size() == 0) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().debug("convertCarrierBeanToContentValues() : Nothing to convert.");
            }
            return contactValues;
        } else {
            contactValues = new ContentValues[profileList.size()];
            for (int i = 0; i < profileList.size(); i++) {
                ProfileBean profileBean = profileList.get(i);

                if (profileBean != null) {
                    contactValues[i] = profileBeanToValues(profileBean);
                }
            }
            return contactValues;
        }
    }

    /**
     * Returns 0 for empty input, a missing table type or a batch that throws; otherwise the count
     * insertBatch reports.
     */
    private int bulkInsert3(ContentValues values[], TableType tableType) {
        int rowCount = 0;
        if (values == null || values.length == 0 || tableType == null) {
            return rowCount;
        }
        try {
            rowCount = Engine.getInstance().getDatabaseManager()
                    .insertBatch(tableType, values);
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("bulkInsert() : exception caught" + e);
            }
        }
        return rowCount;
    }

    /**
     * Returns -1 when the delete throws, so a failure differs from an already empty table, which
     * gives 0.
     */
    public int deleteTrackData2() {

        int deletionTrackId = -1;
        try {
            deletionTrackId = Engine.getInstance().getDatabaseManager()
                    .deleteRows(TableType.TrackContactTable, null, null);

        } catch (Exception e) {
            deletionTrackId = -1;
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("deleteTrackData() : Exception is : " + e);
            }
        }
        return deletionTrackId;
    }

    /**
     * Compiles the insert on the first call and caches it; if compiling throws, the stack trace is
     * printed, null is returned and the next call tries again.
     */
    public SQLiteStatement getInsertStatement() {
        try {
            if (insertStatement == null) {
                String sql = "insert into ProfileTable(CONTACT_ID,CONTACT_TYPE,DISPLAY_NAME," +
                        "LOCAL_NAME) "
                        + "values (?,?,?,?)";
                insertStatement = Engine.getInstance().getDatabaseManager().db.compileStatement(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return insertStatement;
    }

    /**
     * Only ProfileTable is handled; any other table type inserts nothing and returns 0. Every
     * element must be a ProfileBean, since each one is cast before conversion.
     */
    public int insertProfileData2(TableType tableType, ArrayList<BaseBean> profiles) {
        ContentValues[] contactValues = null;
        int rowsAffected = 0;

        if (profiles == null || profiles.size() <= 0) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("insertProfileData() : null parameter");
            }
            return rowsAffected;
        }

        switch (tableType) {
            case ProfileTable:
                ArrayList<ProfileBean> profileBeans = new ArrayList<ProfileBean>();
                for (int i = 0; i < profiles.size(); i++) {
                    profileBeans.add((ProfileBean) profiles.get(i));
                }
                contactValues = profileBeansToValues(profileBeans);
                rowsAffected = bulkInsert3(contactValues, tableType);
                break;
            default:
                break;
        }
        return rowsAffected;
    }

    /**
     * Inner join, so a ProfileTable row for the contact is required. Always returns a three-slot
     * array of display name, local picture path and formatted number; slots stay null when nothing
     * matches.
     */
    public String[] getNameAndPicByNumber(String number) {
        String[] info = new String[3];
        String query = "select DISPLAY_NAME, p.PIC_LOCAL_PATH, c.FORMATTED_NUMBER from "
                + "ProfileTable p, ContactTable c where c.CONTACT_DATA_VALUE = ?"
                + " and p.CONTACT_ID = c.CONTACT_ID";
        String[] args = {
                number
        };
        Cursor cursor = Engine.getInstance().getDatabaseManager().rawQuery(query,
                args);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            info[0] = cursor.getString(0);
            info[1] = cursor.getString(1);
            info[2] = cursor.getString(2);
        }
        if (cursor != null) {
            cursor.close();
        }
        return info;
    }

    /**
     * Suffix match: "%" is only placed before the filter, so "4567" matches a value ending in 4567
     * but not one with 4567 in the middle. The left join lets contacts without a profile match,
     * and the contact's own name wins over the profile name.
     */
    public String[] getNameAndPicByLike(String filter) {
        String[] info = new String[3];
        String query = "SELECT DISPLAY_NAME, p.PIC_LOCAL_PATH, c.FORMATTED_NUMBER, c.CONTACT_DATA_NAME "
                + "FROM ContactTable c LEFT OUTER JOIN ProfileTable p ON p.CONTACT_ID = c.CONTACT_ID "
                + "where c.CONTACT_DATA_VALUE like '%' || ?";
        String[] args = {
                String.valueOf(filter)
        };
        Cursor cursor = Engine.getInstance().getDatabaseManager().rawQuery(query,
                args);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String cName = cursor.getString(3);
            info[0] = TextUtils.isEmpty(cName) ? cursor.getString(0) : cName;
            info[1] = cursor.getString(1);
            info[2] = cursor.getString(2);
        }
        if (cursor != null) {
            cursor.close();
        }
        return info;
    }

    /**
     * Returns 0 when the value is unknown or when the first matching row has no IV user id.
     */
    public long getUserIdByDataValue(String dataValue) {
        long user_id = 0;
        String query = "select IV_USER_ID from ContactTable where CONTACT_DATA_VALUE = ?";
        String[] args = {
                dataValue
        };
        Cursor cursor = Engine.getInstance().getDatabaseManager().rawQuery(query,
                args);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            user_id = cursor.getLong(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return user_id;
    }

    /**
     * The SQL is fixed: rows need a data value longer than 7 characters or CONTACT_TYPE 4, ordered
     * with newly joined profiles first. Returns null if the query throws; otherwise the caller
     * closes the cursor.
     */
    public Cursor getAllProfileCursor(String sortBy, String[] selectedConatcTypes) {
        Cursor cursor = null;
        try {
            cursor = Engine
                    .getInstance()
                    .getDatabaseManager()
                    .rawQuery(
                            contactProfileQuery
                                    + " WHERE (length(contactTab.CONTACT_DATA_VALUE)>7 or " +
                                    "contactTab" +
                                    ".CONTACT_TYPE = 4) order by profileTab.IS_NEW_JOINED DESC, "
                                    + "profileTab.CONTACT_ID", null);
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("getAllProfileData() : exception caught " + e);
            }
        }
        return cursor;
    }

    /**
     * Converts cursors from contactProfileJoinQuery; it reads CONTACT_TAG,
     * CONTACT_DATANUM_NORMALIZED and unprefixed picture columns that contactProfileQuery lacks.
     * Each row yields one bean with a one-entry contact list. Null or closed input gives null; the
     * cursor is closed at the end.
     */
    private ArrayList<ProfileBean> cursorToContactProfiles(Cursor cursor) {
        ArrayList<ProfileBean> profileList;
        if (cursor == null || cursor.isClosed()) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("convertCarrierCursorToBean() : cursor null");
            }
            return null;
        } else {
            profileList = new ArrayList<ProfileBean>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ProfileBean profile = new ProfileBean();
                profile.setContactId(cursor.getInt(cursor
                        .getColumnIndex("CONTACT_ID")));
                profile.setContactType(cursor.getString(cursor
                        .getColumnIndex("CONTACT_TYPE")));
                // The address-book name takes precedence; the profile display name is the fallback
                // when it is null or empty.
                String dispName = cursor.getString(cursor
                        .getColumnIndex("CONTACT_DATA_NAME"));
                if (TextUtils.isEmpty(dispName)) {
                    dispName = cursor.getString(cursor
                            .getColumnIndex("DISPLAY_NAME"));
                }
                profile.setDispName(dispName);
                profile.setIV(cursor.getInt(cursor
                        .getColumnIndex("IS_IV")));
                profile.setVobolo(cursor.getInt(cursor
                        .getColumnIndex("IS_VOBOLO")));
                profile.setFB(cursor.getInt(cursor
                        .getColumnIndex("IS_FB")));
                profile.setTW(cursor.getInt(cursor
                        .getColumnIndex("IS_TW")));
                profile.setIvUserId(cursor.getInt(cursor
                        .getColumnIndex("IV_USER_ID")));
                profile.setIsInvited(cursor.getInt(cursor
                        .getColumnIndex("INVITED")));
                profile.setPicLoaclPath(cursor.getString(cursor
                        .getColumnIndex("PIC_LOCAL_PATH")));
                profile.setContactTag(cursor.getInt(cursor
                        .getColumnIndex("CONTACT_TAG")));
                String contactDataValue = cursor.getString(cursor
                        .getColumnIndex("CONTACT_DATA_VALUE"));

                ArrayList<ProfileContactInfo> contactInfoList = new
                        ArrayList<ProfileContactInfo>();
                ProfileContactInfo contactInfoBean = new ProfileContactInfo();
                contactInfoBean.setFormattedNumber(cursor
                        .getString(cursor
                                .getColumnIndex("FORMATTED_NUMBER")));
                contactInfoBean.setContactId(contactDataValue);
                long data_id = cursor.getLong(cursor
                        .getColumnIndex("IV_USER_ID"));
                contactInfoBean.setIvUserId(data_id);
                contactInfoList.add(contactInfoBean);
                profile.setContactInfo(contactInfoList);
                // Set after the entry is already in the list; the list holds the same object, so
                // the value still shows up.
                contactInfoBean.setDataNumNormalized(cursor.getString
                        (cursor.getColumnIndex("CONTACT_DATANUM_NORMALIZED")));
                // A positive IV user id on the row overrides the profile's; without one the bean
                // is marked not IV even if the profile row said otherwise.
                if (data_id > 0) {
                    profile.setIvUserId(data_id);
                } else {
                    profile.setIV(0);
                }
                profile.setPicRemotePath(cursor.getString(cursor
                        .getColumnIndex("PIC_REMOTE_PATH")));

                long rm = cursor.getLong(cursor
                        .getColumnIndex("RM_CONNECT"));
                // RM_CONNECT of 1 means enabled; 0, null (read as 0) or any other value means not
                // enabled.
                profile.enabled = rm == 1 ? true : false;

                profile.picUri = cursor.getString(cursor
                        .getColumnIndex("PROFILE_PIC_CONTENT_URI"));
                profileList.add(profile);
                cursor.moveToNext();

            }
            if (cursor != null) {
                cursor.close();
            }
            return profileList;
        }
    }

    /**
     * Builds the contact list from stored profiles with negative ids first, then every visible
     * device contact ordered by name. Device rows with a negative id or no display name are
     * skipped. A null provider cursor gives an empty list, without the pending profiles either.
     */
    public ArrayList<BaseBean> getDeviceContacts(Context context) {

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1", null,
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        if (cursor == null) {
            return new ArrayList<BaseBean>();
        }
        ArrayList<BaseBean> resultList = new ArrayList<BaseBean>(cursor.getCount());
        ArrayList<BaseBean> pendingContacts = getPendingContacts();
        resultList.addAll(pendingContacts);
        int contactIdColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
        int contactNameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

        while (cursor.moveToNext()) {
            long contactId = cursor.getLong(contactIdColumn);
            String contactName = cursor.getString(contactNameColumn);
            if (contactId < 0 || contactName == null) {
                continue;
            }
            ProfileBean bean = new ProfileBean(cursor, contactId, contactName);
            resultList.add(bean);
        }

        if (cursor != null) {
            cursor.close();
        }
        return resultList;
    }

    /**
     * Empties ProfileTable; returns the rows deleted, or 0 if the delete throws.
     */
    public int deleteAllProfileData2() {
        int deletionTrackId = 0;
        try {
            deletionTrackId = Engine.getInstance().getDatabaseManager()
                    .deleteRows(TableType.ProfileTable, null, null);
        } catch (Exception e) {

            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("deleteAllProfileData() : exception caught " + e);
            }

        }
        return deletionTrackId;
    }

    /**
     * Wraps one track bean as a one-element array so it fits insertBatch and the loop in
     * updateTrackData; a null bean gives null.
     */
    private ContentValues[] trackBeanToValues(TrackContactBean bean) {
        if (bean == null) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("trackBeanToContentValues() : null trackData list");
            }
            return null;
        }
        ArrayList<ContentValues> values = new ArrayList<ContentValues>();

        ContentValues trackValues = new ContentValues();
        trackValues.put("CONTACT_ID", bean.getContactId());
        trackValues.put("LAST_TRACK_TIME", bean.getLastTrackTime());
        trackValues.put("TRACK_COUNT", bean.getTrackCount());
        trackValues.put("IV_USER_ID", bean.getIvuserid());
        values.add(trackValues);
        // Move values from arraylist to array
        ContentValues[] contentValues = new ContentValues[values.size()];
        for (int i = 0; i < values.size(); i++) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().info("trackBeanToContentValues() : content Values");
            }
            contentValues[i] = values.get(i);
        }
        return contentValues;

    }

    /**
     * Inserts up to contactChunkSize profiles starting at startIndex inside one transaction; e.g.
     * 250 profiles, start 200, chunk 100 inserts indices 200 to 249. A row that throws, including
     * one that is not a ProfileBean, is logged and skipped. Relies on insertStatement compiled by
     * the constructor.
     */
    public void insertProfilesInChunks(ArrayList<BaseBean> profiles, int startIndex, int contactChunkSize) {
        long st = System.currentTimeMillis();
        Engine.getInstance().getDatabaseManager().db.beginTransaction();

        int chunkLen = 0;
        int size = profiles != null ? profiles.size() : 0;
        // chunkLen counts attempts, failed rows included, so a failing row still uses up part of
        // the chunk.
        for (int j = startIndex; j < size && chunkLen < contactChunkSize; j++) {
            chunkLen++;
            try {
                ProfileBean profileBean = (ProfileBean) profiles.get(j);
                // All four parameters are rebound on every row, so no value carries over from the
                // previous insert on the reused statement.
                insertStatement.bindLong(1, profileBean.contactId);
                if (profileBean.contactType == null) {
                    insertStatement.bindNull(2);
                } else {
                    insertStatement.bindString(2, profileBean.contactType);
                }

                String dispName = profileBean.dispName;
                if (dispName == null) {
                    insertStatement.bindNull(3);
                } else {
                    insertStatement.bindString(3, profileBean.dispName);
                }
                // The display name is bound to both DISPLAY_NAME and LOCAL_NAME.
                if (profileBean.dispName == null) {
                    insertStatement.bindNull(4);
                } else {
                    insertStatement.bindString(4, profileBean.dispName);
                }
                insertStatement.executeInsert();
            } catch (Exception e) {
                WelravoApp.getAppCore()
                        .error("insertInDB() : Exception is : " + e);
            }
        }

        // Reached even when some rows failed, so the rows that did insert are committed.
        Engine.getInstance().getDatabaseManager().db.setTransactionSuccessful();
        Engine.getInstance().getDatabaseManager().db.endTransaction();
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().info(
                    "addProfileDataInChunks ::  time is :: "
                            + (System.currentTimeMillis() - st));
        }
    }

    /**
     * Returns null for a null, closed or empty cursor; with several rows one bean is overwritten
     * per row, so the last row's fields win. Closes the cursor before returning.
     */
    private BlockedUserBean cursorToBlockedUser(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().debug("convertCursorToBlockedUserBean() : cursor is null.");
            }
            return null;
        }
        BlockedUserBean bean = null;
        if (cursor != null && cursor.getCount() > 0) {
            bean = new BlockedUserBean();
        }

        // When the count is 0 the bean is null, but moveToFirst then leaves isAfterLast true, so
        // the loop body never runs on it.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            bean.setContact_id(cursor.getString(cursor.getColumnIndex("CONTACT_ID")));
            bean.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
            bean.setDate_of_blocked(cursor.getLong(cursor
                    .getColumnIndex("DATE_OF_BLOCKED")));
            bean.setLogged_in_id(cursor.getLong(cursor.getColumnIndex("LOGGEDIN_ID")));

            cursor.moveToNext();
        }
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }

        return bean;
    }

    /**
     * Reads the MyProfileTable row keyed by LOGGEDIN_ID and returns it as a UserBean, or null when
     * absent or the query failed.
     */
    public BaseBean getMyProfileById(long ivID) {

        Cursor cursor = null;
        String[] args = {
                Long.toString(ivID)
        };
        try {
            cursor = Engine.getInstance().getDatabaseManager()
                    .queryTable(TableType.MyProfileTable, null, "LOGGEDIN_ID = ? ", args, null, null, null);
        } catch (Exception e) {

            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("getProfileByContactId() : exception caught " + e);
            }
        }
        return cursorToUser(cursor);
    }

    /**
     * Takes the first row for the user; the contact's own name wins over the profile display name.
     * Returns null when no contact carries this IV user id.
     */
    public ProfileBean getProfileByUserId(String userId) {
        valueArgs[0] = userId;
        Cursor cursor = Engine.getInstance().getDatabaseManager().rawQuery(userProfileQuery, valueArgs);
        ProfileBean bean = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            bean = new ProfileBean();
            String dispName = cursor.getString(3);
            String name = TextUtils.isEmpty(dispName) ? cursor.getString(0) : dispName;
            bean.setDispName(name);
            bean.setIvUserId(cursor.getLong(4));
            bean.setPicLoaclPath(cursor.getString(1));
        }
        if (cursor != null) {
            cursor.close();
        }
        return bean;
    }

    /**
     * Replaces the bean's contact info with one entry per repository contact that has a non-empty
     * data value; if none qualify, the bean's existing list is left unchanged.
     */
    public void attachContactInfo(ProfileBean profileBean) {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().info("setProfileEmailPhoneNumber() : entry");
        }

        if (profileBean == null) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore()
                        .error("setProfileEmailPhoneNumber() : profile bean is null ");
            }
            return;
        }
        ArrayList<ContactBean> contactBeanList = Engine.getInstance().getContactRepository()
                .getContactsByContactId(profileBean.getContactId());
        // A null or empty repository result also leaves the bean unchanged.
        if (contactBeanList != null && contactBeanList.size() > 0) {
            ArrayList<ProfileContactInfo> contactInfoList = new
                    ArrayList<ProfileContactInfo>();
            for (ContactBean c : contactBeanList) {
                if (c != null && !TextUtils.isEmpty(c.getContactDataValue())) {
                    contactInfoList.add(new ProfileContactInfo(c));
                }
            }
            if (contactInfoList.size() > 0) {
                profileBean.setContactInfo(contactInfoList);
            }
        }
    }

    /**
     * Schedules two daily DataPullService alarms, command modes 0 and 1, each first firing one day
     * from now. Cancelling both first clears any schedule set earlier. RTC alarms do not wake a
     * sleeping device, and inexact repeating lets the system shift them to batch with others.
     */
    public static void registerPullAlarms(Context context) {

        PendingIntent pendingIntentDefault = createPullIntent(context, 0);
        PendingIntent pendingIntentStart = createPullIntent(context, 1);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntentDefault);
        am.cancel(pendingIntentStart);
        // one day
        long pullInterval = 86400000L;
        Calendar cal = Calendar.getInstance();
        if (Engine.loggingEnabled) {
            System.out.println("registerAlarmForPullData :: Registering for alarms");
        }
        am.setInexactRepeating(AlarmManager.RTC, cal.getTimeInMillis() + pullInterval, pullInterval,
                pendingIntentDefault);
        am.setInexactRepeating(AlarmManager.RTC, cal.getTimeInMillis() + pullInterval, pullInterval,
                pendingIntentStart);
    }

    /**
     * Deletes every row of MyProfileTable, the same table as deleteAllProfiles, but returns no
     * count and catches nothing.
     */
    public void clearMyProfile() {
        Engine.getInstance().getDatabaseManager().deleteAllRows(TableType.MyProfileTable);
    }

    /**
     * This function will update the ProfileTable and Contacts for a profile marked as newly
     * joined.
     *
     * @param userId
     * @param bean ProfileBean after marked as newly joined
     * @return the number of rows affected
     */

    public int updateJoinedProfile(String userId, ProfileBean bean) {
        // Returns the sum of rows changed in ProfileTable and ContactTable for the bean's contact
        // id, e.g. 1 + 2 = 3 when the contact has two number rows. If the first update throws, the
        // second is skipped and 0 comes back; if only the second throws, the first count is kept.
        if (userId == null || bean == null) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("ProfileUtil : updateProfileDataForNewlyJoined() : Null " +
                        "parameters");
            }
            return 0;
        }
        ContentValues values = new ContentValues();
        ContentValues contValues = new ContentValues();
        long rowAffected = 0;
        long rowAffected1 = 0;
        String[] whereArgs = {
                String.valueOf(bean.getContactId())
        };
        values.put("IS_NEW_JOINED", bean.getIsNewJoined());
        values.put("DATE", bean.getJoinedTime());
        contValues.put("JOINED_TIME", bean.getJoinedTime());
        try {
            rowAffected = Engine.getInstance().getDatabaseManager().updateTable(TableType.ProfileTable,
                    values,
                    "CONTACT_ID = ? ", whereArgs);
            rowAffected1 = Engine.getInstance().getDatabaseManager().updateTable(TableType.ContactTable, contValues,
                    "CONTACT_ID = ? ", whereArgs);
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("updateProfileDataForNewlyJoined() : Profile.TABLE_NAME: " +
                        "exception " +
                        "caught" + e);
            }
        }
        rowAffected = rowAffected + rowAffected1;
        return (int) rowAffected;
    }

    /**
     * The numeric id is concatenated into the SQL. Returns null, not an empty array, when no
     * profile row has this IV user id.
     */
    public String[] getNameAndPicByUserId(long ivId) {
        String[] info = null;
        String query = "select DISPLAY_NAME, PIC_LOCAL_PATH from ProfileTable where IV_USER_ID = " + ivId;
        Cursor cursor = Engine.getInstance().getDatabaseManager().rawQuery(query,
                null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            info = new String[2];
            info[0] = cursor.getString(0);
            info[1] = cursor.getString(1);
        }
        if (cursor != null) {
            cursor.close();
        }
        return info;
    }

    /**
     * Returns an empty string when nothing matches; like getNameAndPicByNumber it needs a
     * ProfileTable row for the contact.
     */
    public String getFormattedNumberByDataValue(String dataValue) {
        String formattedNumber = "";
        String query = "select DISPLAY_NAME, c.FORMATTED_NUMBER from ProfileTable p, "
                + "ContactTable c where c.CONTACT_DATA_VALUE = ?"
                + " and p.CONTACT_ID = c.CONTACT_ID";
        String[] args = {
                dataValue
        };
        Cursor cursor = Engine.getInstance().getDatabaseManager().rawQuery(query,
                args);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            formattedNumber = cursor.getString(1);
        }
        if (cursor != null) {
            cursor.close();
        }
        return formattedNumber;
    }

    /**
     * Only the type "ProfileTable", in any case, is handled; other types return 0. Each bean
     * updates its own row by contact id, and the value returned is the count from the last update
     * rather than a total.
     */
    public int updateProfilesByType(String type, ArrayList<BaseBean> profiles) {
        ContentValues[] contactValues = null;
        int rowsAffected = 0;

        if (type == null || profiles == null || profiles.size() == 0) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("ProfileUtil : updateProfileData() : Null parameters");
            }
            return rowsAffected;
        }

        ArrayList<ProfileBean> profileBeans = new ArrayList<ProfileBean>();

        if (type.equalsIgnoreCase("ProfileTable")) {

            for (int i = 0; i < profiles.size(); i++) {
                profileBeans.add((ProfileBean) profiles.get(i));
            }
            contactValues = profileBeansToValues(profileBeans);
            DatabaseManager db = Engine.getInstance().getDatabaseManager();
            // One update per bean, each in its own try, so a failing bean is logged and the rest
            // still run.
            for (int i = 0; i < contactValues.length; i++) {
                String[] whereArgs = {
                        String.valueOf(profileBeans.get(i).getContactId())
                };
                try {

                    rowsAffected = db.updateTable(TableType.ProfileTable,
                            contactValues[i], "CONTACT_ID = ? ", whereArgs);

                } catch (Exception e) {
                    if (Engine.loggingEnabled) {
                        WelravoApp.getAppCore().error("updateProfileData() : Profile.TABLE_NAME: exception " +
                                "caught" + e);
                    }
                }
            }
            return rowsAffected;
        }
        return 0;
    }

    /**
     * Searches contacts whose data value is longer than 7 characters by data value or USER_NAME
     * substring, leaving out profile contact ids -1 and -2 and group profiles. A digits-only
     * filter adds profileTab.IS_IV = 1, which also drops contacts without a profile row. Both
     * placeholders receive the same filter; a failed query yields null.
     */
    public ArrayList<ProfileBean> searchProfiles(String filter, boolean ivUsersOnly) {

        Cursor cursor = null;
        try {

            String query = "";
            if (TextUtils.isDigitsOnly(filter)) {

                query = contactProfileJoinQuery
                        + " WHERE length(contactTab.CONTACT_DATA_VALUE)>7 and (profileTab"
                        + ".CONTACT_ID is null or profileTab"
                        + ".CONTACT_ID NOT IN (-1,-2)) and (contactTab.CONTACT_DATA_VALUE " + "like '%' || ? || '%'"
                        + " or USER_NAME like '%' || ? || '%') and profileTab.IS_IV = 1 and " +
                        "(profileTab" +
                        ".CONTACT_TYPE is null or profileTab.CONTACT_TYPE NOT IN ('g')) order by " +
                        "USER_NAME ASC, profileTab" +
                        ".CONTACT_ID";
            } else {
                query = contactProfileJoinQuery
                        + " WHERE length(contactTab.CONTACT_DATA_VALUE)>7 and (contactTab"
                        + ".CONTACT_DATA_VALUE " +
                        "like '%' || ? || '%' or USER_NAME like '%' || ? || '%') and (profileTab.CONTACT_ID is "
                        + "null or profileTab.CONTACT_ID NOT IN (-1,-2)) and (profileTab.CONTACT_TYPE is null or" +
                        " profileTab" +
                        ".CONTACT_TYPE NOT IN ('g')) order by USER_NAME ASC, profileTab" +
                        ".CONTACT_ID ";
            }
            String[] args = {
                    filter, filter
            };
            cursor = Engine.getInstance().getDatabaseManager().rawQuery(query, args);
            if (Engine.loggingEnabled) {
                Log.d(logTag, "----------> " + query);
            }

        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("getAllProfileData() : exception caught " + e);
            }
        }

        return cursorToContactProfiles(cursor);
    }

    /**
     * Deletes the profile rows for one contact id; failures are logged and not reported to the
     * caller.
     */
    public void deleteProfileByContactId2(long contactID) {

        String[] args = {
                String.valueOf(contactID)
        };
        try {
            Engine.getInstance().getDatabaseManager()
                    .deleteRows(TableType.ProfileTable, "CONTACT_ID = ?", args);
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("deleteProfileByContactId() : exception caught " + e);
            }
        }
    }

    /**
     * Reads MyProfileTable columns by name into a UserBean. A null or closed cursor gives null; an
     * empty one is closed and gives null; with several rows the last row's values remain. Every
     * open cursor passed in is closed here.
     */
    public BaseBean cursorToUser(Cursor cursor) {
        BaseBean userBean;
        if (cursor == null || cursor.isClosed()) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().debug("convertProfileCursorToUserBean() : cursor null");
            }
            return null;
        } else if (cursor.getCount() == 0) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("convertProfileCursorToUserBean() :cursor count 0 ");
            }
            cursor.close();
            return null;
        } else {
            userBean = new UserBean();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                ((UserBean) userBean).setCity(cursor.getString(cursor
                        .getColumnIndex("CITY_NAME")));
                ((UserBean) userBean).setCountry_name(cursor.getString(cursor
                        .getColumnIndex("COUNTRY_NAME")));
                ((UserBean) userBean).setCountry_code(cursor.getString(cursor
                        .getColumnIndex("COUNTRY_CODE")));
                ((UserBean) userBean).setDate_of_birth(cursor.getLong(cursor
                        .getColumnIndex("DOB")));
                ((UserBean) userBean).setFilePath(cursor.getString(cursor
                        .getColumnIndex("PROFILE_PIC_PATH")));
                ((UserBean) userBean).setFileLocalPath(cursor.getString(cursor
                        .getColumnIndex("LOCAL_PIC_PATH")));
                ((UserBean) userBean).setCropFileLocalPath
                        (cursor.getString(cursor
                                .getColumnIndex("CROP_PROFILE_PIC_PATH")));
                ((UserBean) userBean).setGender(cursor.getString(cursor
                        .getColumnIndex("GENDER")));
                ((UserBean) userBean).setPrimary_contact(cursor.getString(cursor
                        .getColumnIndex("PRIMARY_CONTACT")));
                ((UserBean) userBean).setScreen_name(cursor.getString(cursor
                        .getColumnIndex("SCREEN_NAME")));
                ((UserBean) userBean).setState(cursor.getString(cursor
                        .getColumnIndex("STATE_NAME")));
                ((UserBean) userBean).setUserID(cursor.getLong(cursor
                        .getColumnIndex("USER_ID")));
                ((UserBean) userBean).setLoginID(cursor.getString(cursor
                        .getColumnIndex("LOGIN_ID")));
                ((UserBean) userBean).setSyncFlag(cursor.getInt(cursor
                        .getColumnIndex("SYNC_FLAG")));
                ((UserBean) userBean).setEmail(cursor.getString(cursor
                        .getColumnIndex("EMAIL")));
                ((UserBean) userBean).setStreet_address(cursor.getString(cursor
                        .getColumnIndex("street_address")));
                ((UserBean) userBean).setZip_code(cursor.getString(cursor
                        .getColumnIndex("zip_code")));

                ((UserBean) userBean).setAudio_greeting_name(cursor.getString(cursor
                        .getColumnIndex("audio_greeting_name")));
                ((UserBean) userBean).setAudio_greeting_welcome(cursor.getString(cursor
                        .getColumnIndex("audio_greeting_welcome")));
                cursor.moveToNext();

            }
            if (cursor != null) {
                cursor.close();
            }
            return userBean;
        }
    }

    /**
     * Returns a one-element array so the result feeds insertBatch and the update loop. LOGGEDIN_ID
     * comes from the configuration rather than the bean, which is the column updateMyProfile and
     * updateMyProfilePics select on.
     */
    private ContentValues[] userBeanToValues(UserBean profileBean) {
        ContentValues[] contactValues = null;

        if (profileBean == null) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore()
                        .debug("convertCarrierBeanToContentValues() : Nothing to convert.");
            }
            return contactValues;
        } else {
            contactValues = new ContentValues[1];
            ContentValues values = new ContentValues();

            values.put("CITY_NAME", profileBean.getCity());
            values.put("COUNTRY_NAME", profileBean
                    .getCountry_name());
            values.put("COUNTRY_CODE", profileBean
                    .getCountry_code());
            values.put("STATE_NAME", profileBean.getState());
            values.put("LOCAL_PIC_PATH", profileBean
                    .getFileLocalPath());
            values.put("PROFILE_PIC_PATH", profileBean
                    .getFilePath());
            values.put("CROP_PROFILE_PIC_PATH",
                    profileBean.getCropFileLocalPath());
            values.put("PRIMARY_CONTACT", profileBean
                    .getPrimary_contact());
            values.put("GENDER", profileBean.getGender());
            values.put("DOB", profileBean
                    .getDate_of_birth());
            values.put("LOGGEDIN_ID", Engine.getInstance().getConfigurationReader().getLoggedInId());
            values.put("USER_ID", profileBean.getUserID());
            values.put("LOGIN_ID", profileBean
                    .getLoginID());
            values.put("SCREEN_NAME", profileBean
                    .getScreen_name());
            values.put("SYNC_FLAG", profileBean.getSyncFlag());
            values.put("EMAIL", profileBean.getEmail());
            values.put("street_address", profileBean.getStreet_address());
            values.put("zip_code", profileBean.getZip_code());

            values.put("audio_greeting_name", profileBean.getAudio_greeting_name());
            values.put("audio_greeting_welcome", profileBean.getAudio_greeting_welcome());
            contactValues[0] = values;
            return contactValues;
        }
    }

    /**
     * profileType is only checked for being non-empty. Returns the count from insertBatch; an
     * exception from insertBatch is not caught here.
     */
    public int insertMyProfile(String profileType, UserBean profiles) {

        int rowsAffected = 0;

        if (TextUtils.isEmpty(profileType) || profiles == null) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("insertProfileData() : null parameter");
            }
            return rowsAffected;
        }

        ContentValues contactValues[] = userBeanToValues(profiles);
        rowsAffected = Engine.getInstance().getDatabaseManager()
                .insertBatch(TableType.MyProfileTable, contactValues);
        return rowsAffected;

    }

    /**
     * Updates the logged-in user's MyProfileTable row; profiles must be a UserBean, since it is
     * cast. Returns the rows updated, or 0 if the update throws.
     */
    public int updateMyProfile(String type, BaseBean profiles) {
        ContentValues[] contactValues = null;
        int rowsAffected = 0;
        if (type == null || profiles == null) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("ProfileUtil : updateProfileData() : Null parameters");
            }
            return rowsAffected;
        }

        UserBean myProfile = (UserBean) profiles;
        Engine engine = Engine.getInstance();
        contactValues = userBeanToValues(myProfile);

        String loggedinid = engine.getConfigurationReader().getLoggedInIdString();

        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().info("updateUserProfileData() :Enter");
        }

        for (int i = 0; i < contactValues.length; i++) {
            String[] whereArgs = {
                    loggedinid
            };
            try {

                rowsAffected = engine.getDatabaseManager().updateTable(TableType.MyProfileTable,
                        contactValues[i], "LOGGEDIN_ID = ? ", whereArgs);

            } catch (Exception e) {
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().error("updateProfileData() : Profile.TABLE_NAME: exception caught" + e);
                }
            }
        }
        return rowsAffected;

    }

    /**
     * True once insertBatch returns without throwing; its reported row count is not checked.
     */
    public boolean insertTrackData3(TrackContactBean track) {
        if (track == null) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("insertTrackData() : track data list is null.");
            }
            return false;
        }

        ContentValues trackValues[] = trackBeanToValues(track);
        if (trackValues == null || trackValues.length == 0) {
            return false;
        } else {
            try {

                Engine.getInstance().getDatabaseManager().insertBatch(TableType.TrackContactTable,
                        trackValues);
            } catch (Exception e) {

                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore()
                            .error("insertBlockedUserDetailsInDB() : exception caught" + e);
                }
                return false;
            }
        }

        return true;
    }

    /**
     * Returns a TrackContactBean whenever a cursor comes back, even with no rows, in which case
     * its fields keep their defaults; null only when no usable cursor was obtained.
     */
    public BaseBean getTrackContactDetail(long contactId, long ivid) {
        Cursor cursor = null;
        try {

            String[] args = {
                    String.valueOf(contactId), String.valueOf(ivid)
            };

            cursor = Engine.getInstance().getDatabaseManager().rawQuery(trackContactSelect, args);

        } catch (Exception ea) {

            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("getBlockedUserDetail() : Exception is : " + ea);
            }
        }

        if (cursor == null || cursor.isClosed()) {
            return null;
        } else {

            TrackContactBean trackContact = new TrackContactBean();

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                trackContact.contactId = cursor.getInt(cursor
                        .getColumnIndex("CONTACT_ID"));
                trackContact.lastTrackTime = cursor.getLong(cursor
                        .getColumnIndex("LAST_TRACK_TIME"));
                trackContact.trackCount = cursor.getInt(cursor.getColumnIndex("TRACK_COUNT"));
                trackContact.ivUserId = cursor.getLong(cursor.getColumnIndex("IV_USER_ID"));
            }
            cursor.close();

            return trackContact;
        }
    }

    /**
     * Returns -1 for a null bean or a failed update, otherwise the rows updated. The values carry
     * CONTACT_ID and IV_USER_ID from the bean, so the matched row is given those as well.
     */
    public int updateTrackData(long contactId, long ivId, TrackContactBean trackContact) {
        if (trackContact == null) {
            return -1;
        }
        int updatedRow = -1;

        ContentValues[] trackDataValues = trackBeanToValues(trackContact);

        DatabaseManager db = Engine.getInstance().getDatabaseManager();

        for (int i = 0; i < trackDataValues.length; i++) {

            String[] whereArgs = {
                    String.valueOf(contactId), String.valueOf(ivId)
            };
            try {

                updatedRow = db.updateTable(TableType.TrackContactTable,
                        trackDataValues[i],
                        "IV_USER_ID = ? AND CONTACT_ID = ?",
                        whereArgs);

            } catch (Exception eb) {

                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().error("getBlockedUserDetail() : Exception is : " + eb);
                }
            }

        }
        return updatedRow;
    }

    /**
     * Runs a caller-supplied selection on ProfileTable and returns the profiles typed as BaseBean;
     * null when the query failed.
     */
    public ArrayList<BaseBean> getProfilesByArgs(String selection, String[] args) {
        ArrayList<ProfileBean> beans = null;
        ArrayList<BaseBean> profiles = null;

        Cursor cursor = null;

        try {
            cursor = Engine.getInstance().getDatabaseManager()
                    .queryTable(TableType.ProfileTable, null, selection, args, null, null, null);

        } catch (Exception e) {

            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("queryTrackData() : exception caught." + e);
            }
        }
        if (cursor != null) {
            beans = cursorToProfiles(cursor);
            if (beans != null) {
                profiles = new ArrayList<BaseBean>();
                for (int i = 0; i < beans.size(); i++) {
                    profiles.add(beans.get(i));
                }

            }
        }
        return profiles;
    }

    /**
     * Fills the shared argument array with the logged-in id and the user id, then reads at most
     * one bean; null when nothing matches.
     */
    public BlockedUserBean getBlockedUserDetail2(long loggInId, String userId) {

        Cursor cursor = null;
        try {
            blockedUserArgs[0] = String.valueOf(loggInId);
            blockedUserArgs[1] = userId;
            cursor = Engine.getInstance().getDatabaseManager()
                    .queryTable(TableType.BlockUserTable, allColumns, blockedUserSelection,
                            blockedUserArgs, null, null, null);
        } catch (Exception ea) {

            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("getBlockedUserDetail() : Exception is : " + ea);
            }
        }
        BlockedUserBean bbBean = cursorToBlockedUser(cursor);

        return bbBean;
    }

    /**
     * Empties BlockUserTable; returns the rows deleted, or 0 on failure.
     */
    public int deleteAllBlockUserData2() {

        int affected = 0;
        try {
            affected = Engine.getInstance().getDatabaseManager()
                    .deleteRows(TableType.BlockUserTable, null, null);

        } catch (Exception e) {

            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("deleteAllBlockUserData() : exception caught " + e);
            }
        }
        return affected;
    }

    /**
     * Looks up the logged-in row by SYNC_FLAG: pending true matches "1", false matches "0".
     * Returns null when no such row exists.
     */
    public BaseBean getPendingMyProfile2(String loggedInId, boolean pending) {
        Cursor cursor = null;
        String[] args = {
                loggedInId, pending ? "1" : "0"
        };
        try {
            cursor = Engine.getInstance().getDatabaseManager()
                    .queryTable(TableType.MyProfileTable, null,
                            "LOGGEDIN_ID = ? AND SYNC_FLAG =?", args, null, null, null);

        } catch (Exception e) {

            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("getPendingMyProfile() : exception caught " + e);
            }
        }
        BaseBean user = cursorToUser(cursor);
        return user;

    }

    /**
     * The request code equals commandMode, so modes 0 and 1 get separate PendingIntents, since
     * extras alone do not tell PendingIntents apart. From API level S a mutability flag is
     * required, so FLAG_MUTABLE is passed there; earlier levels use FLAG_UPDATE_CURRENT, which
     * refreshes the extras of an existing match.
     */
    public static PendingIntent createPullIntent(Context context, int commandMode) {
        Intent intent = new Intent(context, DataPullService.class);
        intent.putExtra("commandMode", commandMode);

        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getService(context, commandMode, intent,
                    PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(context, commandMode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;

    }

    /**
     * "iv" looks the id up as an IV user id; any other type, null included, treats the id as a
     * contact data value.
     */
    public ProfileBean getProfileByType(String selectedType, String id) {
        if ("iv".equals(selectedType)) {
            return getProfileByUserId(id);
        }
        return getProfileByDataValue(id);
    }

    /**
     * Same as parseContactNumbersFiltered with primary numbers left out.
     */
    public static ArrayList<UserContactNumbersBean> parseContactNumbers(Context ctx, String json) {
        return parseContactNumbersFiltered(ctx, json, false);
    }

    /**
     * Returns null for null json. Each object needs is_primary and contact_id; is_virtual defaults
     * to false and a missing country_code leaves rawNumber unset. A malformed entry ends parsing,
     * keeping the entries read before it.
     */
    public static ArrayList<UserContactNumbersBean> parseContactNumbersFiltered(Context ctx, String json, boolean includeOwnMsisdn) {
        if (json == null) {
            return null;
        }
        ArrayList<UserContactNumbersBean> userContactNumbersList = new ArrayList<UserContactNumbersBean>();
        try {
            JSONArray contactNumArr = new JSONArray(json);
            for (int i = 0, count = contactNumArr.length(); i < count; i++) {
                JSONObject contactNumObj = (JSONObject) contactNumArr.get(i);
                UserContactNumbersBean userContactNumbersBean = new UserContactNumbersBean();
                userContactNumbersBean.isPrimary = contactNumObj.getBoolean("is_primary");
                userContactNumbersBean.contactNumber = contactNumObj.getString("contact_id");
                userContactNumbersBean.displayFormattedNumber = Common.normalizePhoneNumber(ctx,
                        userContactNumbersBean.contactNumber, userContactNumbersBean.contactNumber);
                // The first flag is the country flag, the second the voicemail flag.
                boolean[] checkFlags = Common.getCountryVoicemailFlags(userContactNumbersBean.contactNumber);
                userContactNumbersBean.countryFlag = checkFlags[0];
                userContactNumbersBean.voicemailFlag = checkFlags[1];
                userContactNumbersBean.isVirtual = contactNumObj.has("is_virtual") ? contactNumObj
                        .getBoolean("is_virtual") : false;
                try {
                    userContactNumbersBean.rawNumber = contactNumObj.getString("country_code");
                } catch (Exception e) {
                }
                // Primary entries are kept only with includeOwnMsisdn; e.g. [primary A, B] gives
                // [B] by default and [A, B] with the flag.
                if (includeOwnMsisdn || !userContactNumbersBean.isPrimary)
                    userContactNumbersList.add(userContactNumbersBean);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return userContactNumbersList;
    }

    /**
     * Finds the contact owning this number, then returns one bean listing every number of that
     * contact as contact info. Main fields come from the row equal to number; non-IV numbers get
     * the caller's id. E.g. a contact with A (IV user 77) and B, asked for B with id 5: bean type
     * tel, user id 5; info A iv 77, B tel 5. Null when nothing matches.
     */
    public ProfileBean getProfileByNumber(String number, Long id) {
        String query = "select p.DISPLAY_NAME,"
                + "p.CONTACT_ID AS CONTACT_ID,"
                + "p.PIC_LOCAL_PATH AS PIC_LOCAL_PATH,"
                + "c.CONTACT_DATA_TYPE AS CONTACT_DATA_TYPE,"
                + "c.FORMATTED_NUMBER AS FORMATTED_NUMBER,"
                + "c.IV_USER_ID AS IV_USER_ID,"
                + "c.CONTACT_DATA_VALUE AS CONTACT_DATA_VALUE from "
                + "ProfileTable p, ContactTable c ON p.CONTACT_ID = c.CONTACT_ID WHERE "
                + " c.CONTACT_ID  = (select CONTACT_ID from ContactTable where CONTACT_DATA_VALUE = "
                + "?)";
        String[] args = {
                number
        };
        Cursor cursor = null;
        ProfileBean profileBean = null;
        try {
            cursor = Engine.getInstance().getDatabaseManager().rawQuery(query,
                    args);
            if (cursor != null && cursor.getCount() > 0) {
                profileBean = new ProfileBean();
                ArrayList<ProfileContactInfo> contactInfoList = new
                        ArrayList<ProfileContactInfo>();
                while (cursor.moveToNext()) {
                    ProfileContactInfo contactInfo = new ProfileContactInfo();
                    Long contactId = cursor.getLong(cursor
                            .getColumnIndex("CONTACT_ID"));
                    String numberAlias = cursor.getString(cursor
                            .getColumnIndex("CONTACT_DATA_VALUE"));
                    String dispNumber = cursor.getString(cursor
                            .getColumnIndex("FORMATTED_NUMBER"));
                    cursor.getString(cursor
                            .getColumnIndex("CONTACT_DATA_TYPE"));
                    long iv_id = cursor.getLong(cursor
                            .getColumnIndex("IV_USER_ID"));
                    // Written from every row, so the last row's path is the one kept.
                    profileBean.setPicLoaclPath(cursor.getString(cursor
                            .getColumnIndex("PIC_LOCAL_PATH")));
                    // Only the row for the requested number fills the name, ids and type; other
                    // numbers of the contact only add contact-info entries.
                    if (number.equals(numberAlias)) {
                        profileBean.dispName = cursor.getString(cursor
                                .getColumnIndex("DISPLAY_NAME"));
                        profileBean.contactId = contactId;
                        profileBean.dataNumber = numberAlias;
                        profileBean.displayFormattedNumber = dispNumber;
                        profileBean.phoneNumber = numberAlias;
                        if (iv_id > 0) {
                            profileBean.iv = 1;
                            profileBean.contactType = "iv";
                            profileBean.ivUserId = iv_id;
                        } else {
                            profileBean.iv = 0;
                            profileBean.contactType = "tel";
                            profileBean.ivUserId = id;
                        }
                    }
                    if (iv_id > 0) {
                        contactInfo.setType("iv");
                    } else {
                        contactInfo.setType("tel");
                    }
                    contactInfo.deviceContactId = String.valueOf(contactId);
                    contactInfo.formattedNumber = dispNumber;
                    if (iv_id > 0) {
                        contactInfo.ivUserId = iv_id;
                    } else {
                        contactInfo.ivUserId = id;
                    }
                    contactInfoList.add(contactInfo);
                }
                profileBean.contactInfo = contactInfoList;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return profileBean;
    }

    /**
     * Stores the cropped path in both CROP_PROFILE_PIC_PATH and LOCAL_PIC_PATH and the full
     * picture path in PROFILE_PIC_PATH for the row of loggedInId; returns the rows updated, 0 on
     * failure.
     */
    public static int updateMyProfilePics(String cropPentaPicFilePath, String picFilePath,
                                          long loggedInId) {
        int count = 0;
        ContentValues values = new ContentValues();
        values.put("CROP_PROFILE_PIC_PATH", cropPentaPicFilePath);
        values.put("LOCAL_PIC_PATH", cropPentaPicFilePath);
        values.put("PROFILE_PIC_PATH", picFilePath);

        String selection = "LOGGEDIN_ID = ?";
        String[] args = {
                String.valueOf(loggedInId)
        };
        try {
            count = Engine.getInstance().getDatabaseManager()
                    .updateTable(TableType.MyProfileTable, values, selection, args);
        } catch (Exception e) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().error("updateProfileCropPicPathById() : exception caught " + e);
            }
        }
        return count;
    }
    /**
     * True when at least one ProfileTable row has this IV user id; the cursor is closed on both
     * paths.
     */
    public boolean hasProfileForUser(String userId) {
    	String query = "select * from ProfileTable where IV_USER_ID=?";
    	String[] args = {
                userId
        };
    	
    	Cursor cursor = Engine.getInstance().getDatabaseManager().rawQuery(query,
                args);
    	if (cursor != null && cursor.getCount() > 0) {
    		cursor.close();
    		return true;
    	} else {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
    }
}
