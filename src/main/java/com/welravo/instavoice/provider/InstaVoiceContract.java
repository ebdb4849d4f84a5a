/*
 * Defines the content URIs and column-name projections for a content provider with the authority
 * "com.welravo.instavoice.provider". Contacts and profiles each get a URI built from the shared
 * base URI plus one path segment. Each also gets string arrays naming the columns a query can
 * request. The names are plain strings, so nothing here checks them against a schema.
 */
package com.welravo.instavoice.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds only static members, and being abstract it cannot be instantiated directly.
 */
public abstract class InstaVoiceContract
{

    /**
     * Both nested classes derive their contentUri from this root, so changing it moves both
     * endpoints.
     */
    public static final Uri baseUri = Uri.parse( "content://com.welravo.instavoice.provider" );

    public static class ContactColumns implements BaseColumns
    {
        public static final Uri  contentUri  = baseUri.buildUpon().appendPath( "contacts" ).build();
        /**
         * This is the widest contact projection; BaseColumns._ID supplies the standard "_id"
         * column first.
         */
        public final static String[] contactColumns = {
            BaseColumns._ID,
            "CONTACT_ID",
            "CONTACT_DATA_NAME",
            "CONTACT_DATANUM_NORMALIZED",
            "CONTACT_DATA_VALUE",
            "FORMATTED_NUMBER",
            "CONTACT_TYPE",
            "GIVEN_NAME",
            "MIDDLE_NAME",
            "FAMILY_NAME",
            "NAME_SUFFIX",
            "NAME_PREFIX",
            "SERVER_SYNC",
            "CONTACTLOOKUPKEY",
            "CONTACTFBID",
            "CONTACTTWITTERID",
            "PROFILE_PIC_ID",
            "PROFILE_PIC_CONTENT_URI",
            "PROFILE_PIC_VERSION",
            "CONTACT_DATA_ID",
            "CONTACT_DATA_TYPE",
            "CDATA_VERSION",
            "CONTACT_DATASUBTYPE",
            "IV_USER_ID",
            "VSMS_USER",
            "LOCAL_SYNC",
            "DELETE_SYNC_FLAG",
            "PIC_LOCAL_PATH",
            "PIC_REMOTE_PATH",
            "JOINED_TIME",
            "RM_CONNECT",
            "CONTACT_VITAL"
        };

        /**
         * Column order differs from contactColumns, for example CONTACT_DATA_ID is third here, so
         * a cursor index read with one projection does not carry over to the other.
         */
        public final static String[] dataColumns = {
                BaseColumns._ID,
                "CONTACT_ID",
                "CONTACT_DATA_ID",
                "CONTACT_DATA_NAME",
                "CONTACT_DATANUM_NORMALIZED",
                "CONTACT_TYPE",
                "NAME_PREFIX",
                "NAME_SUFFIX",
                "SERVER_SYNC",
                "PROFILE_PIC_ID"

        };

        /**
         * Pairs each contact value with its IV_USER_ID and the name parts, without the sync,
         * picture and data-type fields.
         */
        public final static String[] summaryColumns = {
                BaseColumns._ID,
                "CONTACT_ID",
                "CONTACT_DATA_VALUE",
                "CONTACT_TYPE",
                "IV_USER_ID",
                "RM_CONNECT",
                "GIVEN_NAME",
                "MIDDLE_NAME",
                "FAMILY_NAME",
                "NAME_PREFIX",
                "NAME_SUFFIX"
        };

    };

    public static class ProfileColumns implements BaseColumns
    {
        public static final Uri  contentUri  = baseUri.buildUpon().appendPath( "profiles" ).build();
        public final static String[] profileColumns;
        public final static String[] profileSummaryColumns;

        /**
         * The static block assigns both final arrays once, when the class is initialized.
         */
        static
        {
            profileColumns = new String[] {
                BaseColumns._ID,
                "CONTACT_ID",
                "CONTACT_TYPE",
                "IV_USER_ID",
                "IS_IV",
                "IS_VOBOLO",
                "IS_BLOCKED",
                "IS_FB",
                "IS_TW",
                "IS_HIDDEN",
                "DISPLAY_NAME",
                "PIC_LOCAL_PATH",
                "CROP_PIC_LOCAL_PATH",
                "PIC_REMOTE_PATH",
                "INVITED",
                "PROFILE_PIC_ID",
                "IS_NEW_JOINED",
                "IS_FROM_AB",
                "FOLLOW_STATUS",
                "BLOGGER_ID",
                "DATE",
                "BLOGGER_TYPE",
                "GROUP_ID",
                "LOCAL_NAME",
                "REMOTE_NAME",
                "RM_CONNECT"
            };

            // Lists six columns, each of which also appears in profileColumns.
            profileSummaryColumns = new String[] {
                    BaseColumns._ID,
                    "CONTACT_ID",
                    "CONTACT_TYPE",
                    "IV_USER_ID",
                    "DISPLAY_NAME",
                    "PIC_REMOTE_PATH"
            };
        }
    }

}
