/*
 * Converts contact data between beans and database rows in both directions. On the read side,
 * cursorToFullContact copies every app column of the cursor's current row into a ContactBean, and
 * cursorToContactList applies it to each row in turn. cursorToContactBasic and cursorToContactData
 * read smaller column subsets, and cursorToObject reads a platform phone data row. On the write
 * side, toContentValues picks a column layout by instantiating the requested column class, and
 * buildUpdateOperation wraps those values in a batch update keyed by row id. toContactInfo and
 * phoneTypeLabel turn a bean into a ContactInfoBean that carries a readable phone type.
 */
package com.welravo.instavoice.provider;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.beans.ContactInfoBean;
import com.welravo.instavoice.exception.InsufficientDataException;
import com.welravo.instavoice.provider.InstaVoiceContract.ContactColumns;
import com.welravo.instavoice.provider.InstaVoiceContract.ProfileColumns;
import com.welravo.instavoice.respbeans.ContactIVBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods; being abstract, it cannot be instantiated.
 */
public abstract class  ContactCursorMapper {

    /**
     * Builds ContentValues for input, choosing the column layout by which interface an instance of
     * expectedClazz implements: ContactColumns gives the full contact row and ProfileColumns gives
     * a profile row. Returns null only when an argument is null. An input that is neither a
     * ContactBean nor a ContactIVBean, or a class matching neither branch, yields an empty
     * ContentValues. expectedClazz needs an accessible no-argument constructor, or newInstance
     * throws the declared exceptions.
     */
    public static <T> ContentValues toContentValues(Object input, Class<T> expectedClazz) throws IllegalAccessException, InstantiationException {
        if(input == null || expectedClazz == null){
            return null;
        }
        ContentValues contentValues = new ContentValues();
        // The instance serves only the instanceof tests below and is then discarded.
        T t =expectedClazz.newInstance();

        if(input instanceof ContactBean){
            ContactBean contactBean = (ContactBean) input;
            // Writes the column names that cursorToFullContact reads back, apart from _id and
            // CONTACT_VITAL, which this branch does not set.
            if(t instanceof ContactColumns){
                contentValues.put("CONTACT_ID",contactBean.getContactId());
                contentValues.put("CONTACT_DATA_NAME",contactBean.getContactDataName());
                contentValues.put("CONTACT_DATANUM_NORMALIZED",contactBean.getContactDataNumNormalized());
                contentValues.put("CONTACT_DATA_VALUE",contactBean.getContactDataValue());
                contentValues.put("FORMATTED_NUMBER",contactBean.getFormattedNumber());
                contentValues.put("CONTACT_TYPE",contactBean.getContactType());
                contentValues.put("GIVEN_NAME",contactBean.getFirst_name());
                contentValues.put("MIDDLE_NAME",contactBean.getMiddle_name());
                contentValues.put("FAMILY_NAME",contactBean.getLast_name());
                contentValues.put("NAME_SUFFIX",contactBean.getName_suffix());
                contentValues.put("NAME_PREFIX",contactBean.getName_prefix());
                // cursorToFullContact turns SERVER_SYNC, LOCAL_SYNC and DELETE_SYNC_FLAG back into
                // booleans by comparing the stored integer with zero.
                contentValues.put("SERVER_SYNC",contactBean.isServerSync());
                contentValues.put("CONTACTLOOKUPKEY",contactBean.getContactLookUpKey());
                contentValues.put("CONTACTFBID",contactBean.getContactFBId());
                contentValues.put("CONTACTTWITTERID",contactBean.getContactTwitterId());
                contentValues.put("PROFILE_PIC_ID",contactBean.getProfilePicId());
                contentValues.put("PROFILE_PIC_CONTENT_URI",contactBean.getProfilePicContentUri());
                contentValues.put("PROFILE_PIC_VERSION",contactBean.getProfilePicVersion());
                contentValues.put("CONTACT_DATA_ID",contactBean.getContactDataId());
                contentValues.put("CONTACT_DATA_TYPE",contactBean.getContactDataType());
                contentValues.put("CDATA_VERSION",contactBean.getContactDataVersion());
                contentValues.put("CONTACT_DATASUBTYPE",contactBean.getContactDataSubType());
                contentValues.put("IV_USER_ID",contactBean.getIvUserId());
                contentValues.put("VSMS_USER",contactBean.getVsmsUserId());
                contentValues.put("LOCAL_SYNC",contactBean.isLocalSync());
                contentValues.put("DELETE_SYNC_FLAG",contactBean.isDeleteSyncFlag());
                contentValues.put("PIC_LOCAL_PATH",contactBean.getPicLocalPath());
                contentValues.put("PIC_REMOTE_PATH",contactBean.getPicRemotePath());
                contentValues.put("JOINED_TIME",contactBean.getJoinedTime());
                // cursorToFullContact reads RM_CONNECT back as true only when the stored value
                // equals 1.
                contentValues.put("RM_CONNECT",contactBean.isIs_rm_conn());
            }else if(t instanceof ProfileColumns){
                contentValues.put("CONTACT_ID",contactBean.getContactId());
                contentValues.put("IV_USER_ID",contactBean.getIvUserId());
                contentValues.put("IS_IV",false);
                contentValues.put("IS_VOBOLO",false);
                contentValues.put("IS_BLOCKED",false);
                contentValues.put("IS_FB",false);
                contentValues.put("IS_TW",false);
                contentValues.put("IS_HIDDEN",false);
                contentValues.put("DISPLAY_NAME",contactBean.getContactDataName());
                contentValues.put("INVITED",false);
                contentValues.put("IS_NEW_JOINED",false);
                contentValues.put("IS_FROM_AB",false);
                contentValues.put("LOCAL_NAME",contactBean.getContactDataName());
                contentValues.put("RM_CONNECT",contactBean.isIs_rm_conn());


            }
        }else if(input instanceof ContactIVBean){
            ContactIVBean ivBean= (ContactIVBean) input;
            // Only ProfileColumns is handled for server beans, so asking for ContactColumns
            // returns empty values.
            if(t instanceof ProfileColumns){
                // server-only users get the negated user id as their contact id
                contentValues.put("CONTACT_ID",(ivBean.getIv_user_id() * -1L));
                // For example, an IV user id of 42 stores CONTACT_ID -42 and IV_USER_ID 42.
                contentValues.put("IV_USER_ID",ivBean.getIv_user_id());
                // Unlike the address-book branch, IS_IV is true here. The server display name
                // fills both DISPLAY_NAME and REMOTE_NAME, while LOCAL_NAME is left unset.
                contentValues.put("IS_IV",true);
                contentValues.put("IS_VOBOLO",false);
                contentValues.put("IS_BLOCKED",false);
                contentValues.put("IS_FB",false);
                contentValues.put("IS_TW",false);
                contentValues.put("IS_HIDDEN",false);
                contentValues.put("DISPLAY_NAME",ivBean.getDisplay_name());
                contentValues.put("PIC_REMOTE_PATH",ivBean.getPic_uri());
                contentValues.put("INVITED",false);
                contentValues.put("IS_NEW_JOINED",false);
                contentValues.put("IS_FROM_AB",false);
                contentValues.put("REMOTE_NAME",ivBean.getDisplay_name());
                contentValues.put("RM_CONNECT",ivBean.isIs_rm_conn());
            }
        }
        return contentValues;
    }


    /**
     * Maps every row into a ContactBean via cursorToFullContact, always starting from the first
     * row whatever the cursor's current position, and leaves the cursor past the last row. Returns
     * null for a null or closed cursor. An empty cursor reports isAfterLast at once, so the result
     * is an empty list.
     */
    public static List<ContactBean> cursorToContactList(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            List<ContactBean> cglist = new ArrayList<ContactBean>();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
            }
            while (!cursor.isAfterLast()) {
                ContactBean cg = cursorToFullContact(cursor);
                cglist.add(cg);
                cursor.moveToNext();
            }
            return cglist;
        }
        return null;
    }

    /**
     * Reads only the current row, so the caller must position the cursor first; returns null for a
     * null or closed cursor. Fills the short ContactBean constructor with the id, contact id, data
     * value, type, IV user id and name parts, and with no sync or picture fields.
     */
    public static ContactBean cursorToContactBasic(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            long _id = cursor.getLong(cursor.getColumnIndex("_id"));
            long CONTACT_ID = cursor.getLong(cursor.getColumnIndex("CONTACT_ID"));
            String CONTACT_DATA_VALUE = cursor
                            .getString(cursor
                                    .getColumnIndex("CONTACT_DATA_VALUE"));
            int CONTACT_TYPE = cursor.getInt(cursor
                    .getColumnIndex("CONTACT_TYPE"));
            long IV_USER_ID = cursor.getLong(cursor
                    .getColumnIndex("IV_USER_ID"));
            String FIRST_NAME = cursor
                    .getString(cursor
                            .getColumnIndex("GIVEN_NAME"));
            String MIDDLE_NAME = cursor
                    .getString(cursor
                            .getColumnIndex("MIDDLE_NAME"));
            String LAST_NAME = cursor.getString(cursor
                    .getColumnIndex("FAMILY_NAME"));
            String NAME_PREFIX = cursor.getString(cursor
                    .getColumnIndex("NAME_PREFIX"));
            String NAME_SUFFIX = cursor.getString(cursor
                    .getColumnIndex("NAME_SUFFIX"));
            return new ContactBean(_id, CONTACT_ID,
                    CONTACT_DATA_VALUE, CONTACT_TYPE,IV_USER_ID,FIRST_NAME,
                    MIDDLE_NAME,LAST_NAME, NAME_PREFIX,NAME_SUFFIX);
        }
        return null;
    }


    /**
     * Reads the current row into the ContactBean constructor that takes ids, name, normalized
     * number, type, prefix, suffix, server-sync flag and picture id. The caller positions the
     * cursor; returns null for a null or closed cursor.
     */
    public static  ContactBean cursorToContactData(Cursor cursor){
        if (cursor != null && !cursor.isClosed()) {
            long _id = cursor.getLong(cursor.getColumnIndex("_id"));
            long CONTACT_ID = cursor.getLong(cursor
                    .getColumnIndex("CONTACT_ID"));
            long CONTACT_DATA_ID = cursor.getLong(cursor
                    .getColumnIndex("CONTACT_DATA_ID"));
            String CONTACT_DATA_NAME = cursor.getString(cursor
                    .getColumnIndex("CONTACT_DATA_NAME"));
            String CONTACT_DATANUM_NORMALIZED = cursor.getString(cursor
                    .getColumnIndex("CONTACT_DATANUM_NORMALIZED"));
            int CONTACT_TYPE = cursor.getInt(cursor
                    .getColumnIndex("CONTACT_TYPE"));
            String NAME_PREFIX = cursor.getString(cursor
                    .getColumnIndex("NAME_PREFIX"));
            String NAME_SUFFIX = cursor.getString(cursor
                    .getColumnIndex("NAME_SUFFIX"));
            // SQLite has no boolean column type, so any nonzero integer counts as synced.
            boolean SERVER_SYNC = cursor.getInt(cursor.getColumnIndex("SERVER_SYNC")) != 0;
            long PROFILE_PIC_ID = cursor.getLong(cursor
                    .getColumnIndex("PROFILE_PIC_ID"));
            return new ContactBean(_id, CONTACT_ID,CONTACT_DATA_ID,
                    CONTACT_DATA_NAME, CONTACT_DATANUM_NORMALIZED,
                    CONTACT_TYPE, NAME_PREFIX, NAME_SUFFIX,SERVER_SYNC,PROFILE_PIC_ID);
        }
        return null;
    }
    /**
     * Reads a row in the platform contacts data layout (lower-case columns such as data1,
     * contact_id and lookup) into a new ContactBean whose app-side fields get fixed defaults.
     * Throws NullPointerException for null arguments. Returns null when expectedClazz does not
     * produce a ContactBean.
     */
    public static <T> T cursorToObject(Cursor cursor ,Class<T> expectedClazz) throws InsufficientDataException, IllegalAccessException, InstantiationException {
        if(cursor == null || expectedClazz == null){
            throw new NullPointerException("cursor/expectedClazz is null");
        }
        // The instance doubles as the result: when it is a ContactBean it is filled in below and
        // returned through expectedClazz.cast.
        T t = expectedClazz.newInstance();
        if(t instanceof ContactBean){
            int data1_index = cursor.getColumnIndex("data1");
            // A row with a null number is skipped by returning null, whereas an empty number
            // throws InsufficientDataException, so callers must handle both outcomes.
            if(cursor.isNull(data1_index)){
                return null;
            }
            String CONTACT_DATA_NUM = cursor.getString(cursor.getColumnIndex("data1"));
            if(TextUtils.isEmpty(CONTACT_DATA_NUM)){
                throw new InsufficientDataException("cursor/expectedClazz is null");
            }
            ContactBean contactBean = (ContactBean) t;
            // contact_id is read with getInt and then widened to long.
            long CONTACT_ID = cursor.getInt(cursor.getColumnIndex("contact_id"));
            String CONTACT_NAME = cursor.getString(cursor.getColumnIndex("display_name"));
            String CONTACT_LOOKUP_KEY = cursor.getString(cursor.getColumnIndex("lookup"));
            String CONTACT_FB_ID = null;
            String CONTACTS_TWITTER_ID = null;
            // For phone data rows, data2 holds the phone type, using the same Phone type constants
            // that phoneTypeLabel translates.
            int CONTACT_TYPE = cursor.getInt(cursor.getColumnIndex("data2"));
            long CONTACT_DATA_ID = cursor.getLong(cursor.getColumnIndex("_id"));
            int CONTACT_DATA_VERSION = cursor.getInt(cursor.getColumnIndex("data_version"));

            long PROFILE_PIC_ID = 0;
            // photo_id is read as text so that a null column leaves PROFILE_PIC_ID at 0. A numeric
            // string such as "17" becomes 17, while a non-numeric one makes Long.valueOf throw
            // NumberFormatException.
            String profilePicIdStr = cursor.getString(cursor.getColumnIndex("photo_id"));
            String CONTACT_CONTENT_URI = cursor.getString(cursor.getColumnIndex("photo_uri"));
            if(!TextUtils.isEmpty(profilePicIdStr)){
                PROFILE_PIC_ID = Long.valueOf(profilePicIdStr);
            }
            int PROFIE_PIC_VERSION = 0;
            String PIC_LOCAL_PATH = null;
            String PIC_REMOTE_PATH = null;
            String CONTACT_DATA_TYPE = null;
            String CONTACT_DATA_VALUE = null;
            String CONTACT_DATA_SUBTYPE = null;
            long IV_USER_ID = 0;
            // Fixed defaults for a row read this way: VSMS user id 1, locally synced, not server
            // synced, not marked for deletion, no IV user, no joined time, no picture version or
            // paths.
            long VSMS_USER_ID = 1;
            boolean LOCAL_SYNC = true;
            boolean SERVER_SYNC = false;
            boolean DELETE_SYNC_FLAG = false;
            long JOINED_TIME = 0;
            String FORMATTED_NUMBER = null;
            contactBean.setContactId(CONTACT_ID);
            contactBean.setContactDataName(CONTACT_NAME);
            contactBean.setContactLookUpKey(CONTACT_LOOKUP_KEY);
            contactBean.setContactFBId(CONTACT_FB_ID);
            contactBean.setContactTwitterId(CONTACTS_TWITTER_ID);
            contactBean.setProfilePicId(PROFILE_PIC_ID);
            contactBean.setProfilePicContentUri(CONTACT_CONTENT_URI);
            contactBean.setProfilePicVersion(PROFIE_PIC_VERSION);
            contactBean.setPicLocalPath(PIC_LOCAL_PATH);
            contactBean.setPicRemotePath(PIC_REMOTE_PATH);
            contactBean.setContactType(CONTACT_TYPE);
            contactBean.setContactDataId(CONTACT_DATA_ID);
            contactBean.setContactDataType(CONTACT_DATA_TYPE);
            contactBean.setContactDataVersion(CONTACT_DATA_VERSION);
            // The raw data1 number goes into the normalized-number field, while CONTACT_DATA_VALUE
            // stays null.
            contactBean.setContactDataNumNormalized(CONTACT_DATA_NUM);
            contactBean.setContactDataValue(CONTACT_DATA_VALUE);
            contactBean.setContactDataSubType(CONTACT_DATA_SUBTYPE);
            contactBean.setIvUserId(IV_USER_ID);
            contactBean.setVsmsUserId(VSMS_USER_ID);


            contactBean.setLocalSync(LOCAL_SYNC);
            contactBean.setServerSync(SERVER_SYNC);
            contactBean.setDeleteSyncFlag(DELETE_SYNC_FLAG);

            contactBean.setJoinedTime(JOINED_TIME);
            contactBean.setFormattedNumber(FORMATTED_NUMBER);
            return expectedClazz.cast(contactBean);


        }

       return null;
    }
    /**
     * Builds one update on the ContactColumns content URI that rewrites the row whose _id equals
     * rawId with toContentValues(contact, expectedClazz). yieldAllowed marks the operation as a
     * point where the provider may yield its transaction during a batch. The method is
     * synchronized on the class, so concurrent callers build operations one at a time.
     */
    public static synchronized <T> ContentProviderOperation buildUpdateOperation(
            long rawId,ContactBean contact ,Class<T> expectedClazz,boolean yieldAllowed)
            throws IllegalAccessException, InstantiationException {


        return ContentProviderOperation.newUpdate(ContactColumns.contentUri)
                .withSelection("_id=?",new String[]{String.valueOf(rawId)})
                .withValues(toContentValues(contact,expectedClazz))
                .withYieldAllowed(yieldAllowed)
                .build();
    }

    /**
     * Reads every app column of the current row into the full ContactBean constructor; the caller
     * positions the cursor. Returns null for a null, closed or empty cursor. The cursor must
     * contain each column named here, including CONTACT_VITAL.
     */
    public static ContactBean cursorToFullContact(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()&&cursor.getCount()!=0) {
            long _id = cursor.getLong(cursor.getColumnIndex("_id"));
            long CONTACT_ID = cursor.getLong(cursor
                    .getColumnIndex("CONTACT_ID"));
            String CONTACT_DATA_NAME = cursor.getString(cursor
                    .getColumnIndex("CONTACT_DATA_NAME"));
            String CONTACT_DATANUM_NORMALIZED = cursor.getString(cursor
                    .getColumnIndex("CONTACT_DATANUM_NORMALIZED"));
            String CONTACT_DATA_VALUE = cursor
                    .getString(cursor
                            .getColumnIndex("CONTACT_DATA_VALUE"));
            String FORMATTED_NUMBER = cursor.getString(cursor
                    .getColumnIndex("FORMATTED_NUMBER"));

            int CONTACT_TYPE = cursor.getInt(cursor
                    .getColumnIndex("CONTACT_TYPE"));
            String FIRST_NAME = cursor
                    .getString(cursor
                            .getColumnIndex("GIVEN_NAME"));
            String MIDDLE_NAME = cursor
                    .getString(cursor
                            .getColumnIndex("MIDDLE_NAME"));
            String LAST_NAME = cursor.getString(cursor
                    .getColumnIndex("FAMILY_NAME"));
            String NAME_PREFIX = cursor.getString(cursor
                    .getColumnIndex("NAME_PREFIX"));
            String NAME_SUFFIX = cursor.getString(cursor
                    .getColumnIndex("NAME_SUFFIX"));
            boolean SERVER_SYNC = cursor.getInt(cursor.getColumnIndex("SERVER_SYNC")) != 0;

            String CONTACT_LOOKUP_KEY = cursor.getString(cursor
                    .getColumnIndex("CONTACTLOOKUPKEY"));
            String CONTACT_FB_ID = cursor.getString(cursor
                    .getColumnIndex("CONTACTFBID"));
            String CONTACT_TWITTER_ID = cursor
                    .getString(cursor
                            .getColumnIndex("CONTACTTWITTERID"));
            long PROFILE_PIC_ID = cursor.getLong(cursor
                    .getColumnIndex("PROFILE_PIC_ID"));
            String PROFILE_CONTENT_URI = cursor.getString(cursor
                    .getColumnIndex("PROFILE_PIC_CONTENT_URI"));
            int PROFIE_PIC_VERSION = cursor.getInt(cursor
                    .getColumnIndex("PROFILE_PIC_VERSION"));
            long CONTACT_DATA_ID = cursor.getLong(cursor
                    .getColumnIndex("CONTACT_DATA_ID"));
            String CONTACT_DATA_TYPE = cursor.getString(cursor
                    .getColumnIndex("CONTACT_DATA_TYPE"));
            int CONTACT_DATA_VERSION = cursor.getInt(cursor
                    .getColumnIndex("CDATA_VERSION"));
            String CONTACT_DATA_SUBTYPE = cursor.getString(cursor
                    .getColumnIndex("CONTACT_DATASUBTYPE"));
            long IV_USER_ID = cursor.getLong(cursor
                    .getColumnIndex("IV_USER_ID"));
            long VSMS_USER = cursor.getLong(cursor
                    .getColumnIndex("VSMS_USER"));
            boolean LOCAL_SYNC = cursor.getInt(cursor.getColumnIndex("LOCAL_SYNC")) != 0;
            boolean DELETE_SYNC_FLAG = cursor.getInt(cursor.getColumnIndex("DELETE_SYNC_FLAG")) != 0;
            String PIC_LOCAL_PATH = cursor.getString(cursor
                    .getColumnIndex("PIC_LOCAL_PATH"));
            String PIC_REMOTE_PATH = cursor.getString(cursor
                    .getColumnIndex("PIC_REMOTE_PATH"));
            long JOINED_TIME = cursor.getLong(cursor
                    .getColumnIndex("JOINED_TIME"));
            // The other flags are read with != 0, but RM_CONNECT counts as true only when the
            // value is exactly 1. A stored 2 reads false here, while it would read true for
            // LOCAL_SYNC.
            boolean RM_CONNECT = cursor.getLong(cursor
                    .getColumnIndex("RM_CONNECT")) ==1;
            // CONTACT_VITAL is passed to the bean, but no method in this class writes it.
            int CONTACT_VITAL = cursor.getInt(cursor.getColumnIndex("CONTACT_VITAL"));
            return new ContactBean(_id, CONTACT_ID, CONTACT_DATA_NAME,
                    CONTACT_DATANUM_NORMALIZED, CONTACT_DATA_VALUE,
                    FORMATTED_NUMBER, CONTACT_TYPE,FIRST_NAME,MIDDLE_NAME,
                    LAST_NAME, NAME_PREFIX,NAME_SUFFIX,SERVER_SYNC,
                    CONTACT_LOOKUP_KEY, CONTACT_FB_ID,CONTACT_TWITTER_ID,
                    PROFILE_PIC_ID,PROFILE_CONTENT_URI,PROFIE_PIC_VERSION,
                    CONTACT_DATA_ID , CONTACT_DATA_TYPE,CONTACT_DATA_VERSION,
                    CONTACT_DATA_SUBTYPE,IV_USER_ID,VSMS_USER,LOCAL_SYNC,
                    DELETE_SYNC_FLAG,PIC_LOCAL_PATH,PIC_REMOTE_PATH,
                    JOINED_TIME,RM_CONNECT,CONTACT_VITAL);
        }
        return null;
    }

    /**
     * Projects a bean onto a ContactInfoBean, replacing the numeric contact type with its label
     * from phoneTypeLabel. Returns null for a null bean. The constructor arguments put the last
     * name before the middle name, so keep that order if the bean changes.
     */
    public static ContactInfoBean toContactInfo(ContactBean contactBean){
        if(contactBean== null){
            return null;
        }

        return new ContactInfoBean(contactBean.getContactDataValue(),
                contactBean.getName_prefix(), contactBean.getFirst_name(), contactBean.getLast_name(),
                contactBean.getMiddle_name(), contactBean.getName_suffix(),
                phoneTypeLabel(contactBean.getContactType()));
    }
    /**
     * Maps a Phone type constant to an English label. The default label sits before TYPE_OTHER and
     * falls through to it, so any unlisted type, such as Phone.TYPE_WORK_MOBILE or a custom type,
     * returns "Other". Every path assigns a label, so the method never returns null.
     */
    public static String phoneTypeLabel(int type) {
        String formattedNumber = null;
        switch (type) {
            default:
            case Phone.TYPE_OTHER:
                formattedNumber = "Other";
                break;
            case Phone.TYPE_HOME:
                formattedNumber = "Home";
                break;
            case Phone.TYPE_MOBILE:
                formattedNumber = "Mobile";
                break;
            case Phone.TYPE_WORK:
                formattedNumber = "Work";
                break;
            case Phone.TYPE_FAX_WORK:
                formattedNumber = "Fax Work";
                break;
            case Phone.TYPE_FAX_HOME:
                formattedNumber = "Fax Home";
                break;
            case Phone.TYPE_PAGER:
                formattedNumber = "Pager";
                break;
            case Phone.TYPE_MAIN:
                formattedNumber = "Main";
                break;
        }
        return formattedNumber;
    }
}
