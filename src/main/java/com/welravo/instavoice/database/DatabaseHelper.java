/*
 * Creates and migrates the app's local SQLite database file "Instavoice" at schema version 52,
 * using Android's SQLiteOpenHelper. On a new install, onCreate builds every table and index in one
 * pass, partly through private create helpers that onUpgrade also calls. On an existing install,
 * onUpgrade walks blocks gated on the stored version in ascending order, so each step newer than
 * that version runs during the upgrade. Several later blocks also run when the stored version is
 * 51, so they rely on tableExists checks or try/catch to tolerate objects that already exist. Some
 * steps reach outside the database: they set shared-preference flags, reset sync state or start
 * background work.
 */
package com.welravo.instavoice.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.contactsync.ContactUploadTask;
import com.welravo.instavoice.service.UpdateFormattedNumberService;
import com.welravo.instavoice.sync.SyncStatus;
import com.welravo.instavoice.utility.Common;

/**
 * SQLiteOpenHelper calls onCreate when the file has no schema yet, and onUpgrade when the stored
 * version is lower than the one passed to super. Both receive an open database from the helper.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    
    /**
     * Name of the database file that SQLiteOpenHelper opens or creates in the app's database
     * directory.
     */
    private static String databaseName = "Instavoice";
    /**
     * Kept from the constructor so that onUpgrade can reach shared preferences and start a service
     * while it migrates.
     */
    private Context context = null;

    public DatabaseHelper(final Context context) {
        // Version 52 is the target schema. onUpgrade's newest blocks test for stored versions up
        // to 51, so a device at 51 runs only the blocks marked with "|| arg1==51" and the final
        // "arg1 < 51 || arg1 == 51" block.
        super(context, databaseName, null, 52);
        this.context = context;
    }
    
    /**
     * Runs only for a fresh database. The tables and indexes built here must already contain every
     * column and index that onUpgrade would add, because a new install never passes through
     * onUpgrade.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {

        // The group member table comes from a helper because onUpgrade also creates it for stored
        // versions below 17.
        createGroupMemberTable(db);
        
        // country_code is the primary key, so each country code can appear in only one row. Plain
        // inserts of an existing code fail instead of replacing the row.
        final String country_table = "CREATE TABLE " + TableType.CountryTable
                + " (" + "country_code TEXT PRIMARY KEY,"
                + "_id INTEGER,"
                + "creation_date LONG,"
                + "isd_code TEXT,"
                + "last_updated LONG,"
                + "country_name TEXT,"
                + "phone_num_len INTEGER,"              // phone len
                + "max_phone_num_len INTEGER,"          // max ph num len
                + "min_phone_num_len INTEGER,"          // min ph num len
                + "sim_country_iso TEXT,"               // sim card country
                + "status TEXT," + "sms_delivery_policy TEXT" + ");";

        // UNIQUE(carrier_country_code, network_id, vsms_node_id) ON CONFLICT REPLACE makes an
        // insert with an existing triple delete the old row and keep the new one.
        // createCarrierTable builds this same definition when onUpgrade rebuilds the table.
        final String carrier_table = "CREATE TABLE "
                + TableType.CarrierTable + " (" + "carrier_country_code TEXT," 
                + "network_id TEXT," + "network_name TEXT," + "vsms_node_id INTEGER,"
                + "ussd_string TEXT, mccmnc_list TEXT, test_value INTEGER DEFAULT 0, carrier_info TEXT, carrier_name TEXT, display_order INTEGER DEFAULT 999, " + "UNIQUE(carrier_country_code,network_id,vsms_node_id "
                + ") ON CONFLICT REPLACE" + ") ;"; 
        
        
        // UNIQUE(CONTACT_DATA_ID) ON CONFLICT REPLACE keeps one row per contact data id.
        // Re-inserting a data id replaces the whole row, which resets any column the new insert
        // leaves out to its default.
        final String contact_table = "CREATE TABLE " + TableType.ContactTable + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "CONTACT_ID LONG,"
                + "CONTACT_DATA_NAME TEXT,"
                + "CONTACTLOOKUPKEY TEXT,"
                + "CONTACTFBID TEXT,"
                + "CONTACTTWITTERID TEXT,"
                + "PROFILE_PIC_ID LONG,"
                + "PROFILE_PIC_CONTENT_URI TEXT,"
                + "PROFILE_PIC_VERSION INTEGER,"
                + "PIC_LOCAL_PATH TEXT,"
                + "PIC_REMOTE_PATH TEXT," + "CONTACT_TYPE INTEGER,"
                + "CONTACT_DATA_ID LONG," 
                + "CONTACT_DATA_TYPE TEXT," 
                + " CDATA_VERSION INTEGER," 
                + "CONTACT_DATANUM_NORMALIZED TEXT," 
                + "CONTACT_DATA_VALUE TEXT," 
                + "CONTACT_DATASUBTYPE TEXT," 
                + "IV_USER_ID LONG,"
                + "LOCAL_SYNC BOOLEAN,"
                + "SERVER_SYNC BOOLEAN," 
                + "VSMS_USER LONG,"               
                + "DELETE_SYNC_FLAG BOOLEAN," 
                + "JOINED_TIME LONG,"
                + "FORMATTED_NUMBER TEXT,"
                + "GIVEN_NAME TEXT,"
                + "MIDDLE_NAME TEXT," + "FAMILY_NAME TEXT," + "NAME_PREFIX TEXT,"
                + "NAME_SUFFIX TEXT," + "RM_CONNECT BOOLEAN," + "CONTACT_VITAL INT, CONTACT_VITAL_UPDATED LONG, UNIQUE(CONTACT_DATA_ID) ON CONFLICT REPLACE );";
        
        // These four indexes cover the contact table lookups by contact id, data value, user id
        // and delete-sync flag. They must come after the table in execution order.
        final String index_sql = "CREATE INDEX contact_table_idx1 ON "+ TableType.ContactTable +"(CONTACT_ID);";
        
        final String index_sql2 = "CREATE INDEX contact_table_idx2 ON "+ TableType.ContactTable +"(CONTACT_DATA_VALUE);";
        
        final String index_sql3 = "CREATE INDEX contact_table_idx3 ON "+ TableType.ContactTable +"(IV_USER_ID);";
        
        final String index_sql4 = "CREATE INDEX contact_table_idx4 ON "+ TableType.ContactTable +"(DELETE_SYNC_FLAG);";
        // UNIQUE(MSG_GUID) ON CONFLICT REPLACE makes a message saved again with the same GUID
        // replace the earlier row. TRANS_CONFIDENCE_SCORE, TRANS_USER_RATING and DEBIT_INFO
        // default to -1, while RETRY_COUNT and VOIP_DEBIT default to 0.
        final String message_table = "CREATE TABLE " + TableType.MessageTable + " (" 
                                     + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                     + "LOGGEDIN_USER_ID TEXT," 
                                     + "MESSAGE_ID LONG," 
                                     + "MESSAGE_DT LONG," 
                                     + "SOURCE_APP_TYPE TEXT,"
                                     + "MSG_FLOW TEXT," + "FROM_IV_ID LONG," + "FROM_PHONE_NUM REAL,"
                                     + " CONTACTS TEXT,"  + " RECEIVER_TYPE TEXT,"  + " RECEIVER_ID TEXT,"  + " FRIEND_FB_USERIDS TEXT,"
                                     + " MSG_CONTENT_TYPE TEXT,"  + " MSG_BASE64 TEXT,"  + " MSG_CONTENT TEXT,"
                                     + " ANNOTATION TEXT,"  + " MEDIA_FORMAT TEXT,"
                                     + " DURATION INT,"  + " MSG_READ_CNT INT,"  + " MSG_DOWNLOAD_CNT INT,"  + " MSG_SIZE INT,"
                                     + " MSG_LOCAL_PATH TEXT,"  + " LATITUDE TEXT,"  + " LONGITUTE TEXT,"   
                                     + " LOCATION_NAME TEXT,"  + " LOCALE TEXT,"  + " MSG_TYPE TEXT,"  + " MSG_SUBTYPE TEXT,"
                                     + " MSG_GUID TEXT,"  + " MSG_INVITE_URL TEXT,"  + " MSG_SENDER_ID TEXT,"  + " MSG_PLAY_DURATION INT,"
                                     + " DOWNLOAD_STAT BOOLEAN,"  + " MSG_STATE INT,"
                                     + " VOICE_READ_CNT INT,"  + " LINKED_OPR TEXT,"  + " LINKED_MSG_TYPE TEXT,"
                                     + " LINKED_MSG_ID LONG,"  + " MSG_LIKED INT,"  + " MSG_LISTENED INT,"
                                     + " MSG_FB_POST INT,"  + " MSG_TW_POST INT,"  + " MSG_VB_POST INT," + " MSG_FORWARD INT," 
                                     + " CONVERSATION_TYPE TEXT,"
                                     + "SENDER_ID_LIST TEXT,"
                                     + "RECIPIENT_ID_LIST TEXT," +"RETRY_COUNT INTEGER DEFAULT 0," + "FROM_PHONENUMBER_NEW TEXT," + "MSG_CREATION_DT LONG,"+ "msg_header TEXT," + "MSG_TRANSCRIPTION TEXT ," 
                                     + "MQTT_RETRY_COUNT INT, MSG_SEEN_CNT INT , TRANS_STATUS TEXT , TRANS_GUID TEXT , TRANS_CONFIDENCE_SCORE INT DEFAULT -1, TRANS_USER_RATING INT DEFAULT -1, VOIP_DEBIT INT DEFAULT 0, CALL_ID TEXT , " +
                                     "DEBIT_INFO INT DEFAULT -1, UNIQUE(MSG_GUID) ON CONFLICT REPLACE );";

        // Index names here match the ones onUpgrade creates for older databases, so both paths end
        // with the same set of index names.
        final String message_table_index1 = "CREATE INDEX messagtable_idx1 ON "+ TableType.MessageTable +"(MESSAGE_ID);";
        final String message_table_index2 = "CREATE INDEX messagtable_idx2 ON "+ TableType.MessageTable +"(LOGGEDIN_USER_ID,MSG_TYPE);";
        final String message_table_index3 = "CREATE INDEX messagtable_idx3 ON "+ TableType.MessageTable +"(CONVERSATION_TYPE);";
        final String message_table_index4 = "CREATE INDEX messagtable_idx4 ON "+ TableType.MessageTable +"(RECEIVER_ID,MESSAGE_ID,MSG_TYPE);";
        final String message_table_index5 = "CREATE INDEX messagtable_idx5 ON "+ TableType.MessageTable +"(RECEIVER_TYPE);";
        final String message_table_index6 = "CREATE INDEX messagtable_idx6 ON "+ TableType.MessageTable +"(MESSAGE_DT DESC);";
        final String message_table_index7 = "CREATE INDEX messagtable_idx7 ON "+ TableType.MessageTable +"(LOGGEDIN_USER_ID,MSG_FLOW);";
        
        // CONTACT_ID is the primary key, so each contact has at most one profile row.
        final String profile_table = "CREATE TABLE "+TableType.ProfileTable
                +" (CONTACT_ID LONG PRIMARY KEY,CONTACT_TYPE TEXT,DISPLAY_NAME TEXT,IS_FB INTEGER,IS_IV INTEGER,IS_TW INTEGER,IS_VOBOLO INTEGER,IV_USER_ID LONG,PIC_LOCAL_PATH TEXT,CROP_PIC_LOCAL_PATH TEXT,PIC_REMOTE_PATH TEXT,PROFILE_PIC_ID LONG,IS_NEW_JOINED INTEGER,FOLLOW_STATUS TEXT,BLOGGER_ID LONG,IS_FROM_AB INTEGER,BLOGGER_TYPE TEXT,DATE LONG,INVITED INTEGER,GROUP_ID TEXT,IS_HIDDEN INTEGER,IS_BLOCKED INTEGER,LOCAL_NAME TEXT,REMOTE_NAME TEXT,RM_CONNECT BOOLEAN );";
        
        final String profile_table_index1 = "CREATE INDEX profile_table_idx1 ON "+ TableType.ProfileTable +"(DISPLAY_NAME);";
        
        final String profile_table_index2 = "CREATE INDEX profile_table_idx2 ON "+ TableType.ProfileTable +"(IV_USER_ID);";
        
        final String profile_table_index3 = "CREATE INDEX profile_table_idx3 ON "+ TableType.ProfileTable +"(PIC_REMOTE_PATH);"; 
        
        final String profile_table_index4 = "CREATE INDEX profile_table_idx4 ON "+ TableType.ProfileTable +"(BLOGGER_ID);";
        
        // LOGGEDIN_ID is the primary key, so there is one profile row per logged-in account. The
        // last five columns are the ones onUpgrade adds for stored versions below 25 and 26.
        final String my_profile_table = "CREATE TABLE "+TableType.MyProfileTable
                +" (LOGGEDIN_ID LONG PRIMARY KEY,LOGIN_ID TEXT,USER_ID LONG,COUNTRY_CODE TEXT,COUNTRY_NAME TEXT,STATE_NAME TEXT,CITY_NAME TEXT,GENDER TEXT,DOB LONG,PRIMARY_CONTACT TEXT,SCREEN_NAME TEXT,PROFILE_PIC_PATH TEXT,CROP_PROFILE_PIC_PATH TEXT,LOCAL_PIC_PATH TEXT,PIC_TIME_STAMP LONG,PIC_TYPE TEXT,SYNC_FLAG INTEGER,EMAIL Text,street_address Text,zip_code TEXT,audio_greeting_name Text, audio_greeting_welcome Text);";
        
        // The composite primary key (IV_USER_ID, CONTACT_ID) allows one tracking row per user and
        // contact pair.
        final String trackcontact_table = "CREATE TABLE " + TableType.TrackContactTable + " ("      
                                          + "CONTACT_ID LONG,IV_USER_ID LONG,TRACK_COUNT INTEGER,LAST_TRACK_TIME LONG" 
                                          + " ,PRIMARY KEY (IV_USER_ID , CONTACT_ID ) );";
        
        // Key/value settings are stored per logged-in id with a sync flag. The table declares no
        // key or unique constraint.
        final String settings_table = "CREATE TABLE " + TableType.SettingsTable + " ("     + "loggedInId LONG,"
                                          + "key TEXT," +  "value TEXT, syncFlag BOOLEAN);";
        final String blog_table = "CREATE TABLE " + TableType.BlogTable + " ("      
                                          + "BLOGGER_ID LONG,BLOG_ID LONG PRIMARY KEY,BLOG_DATE TEXT,BLOG_TYPE LONG,BLOG_DURATION INTEGER,ANNOTATION TEXT,BLOGHEARDCNT INTEGER,BLOGWEBDATAURI TEXT);";
        final String celebrity_table = "CREATE TABLE "  + TableType.CelebrityTable + " ("       
                                          + "BLOGGER_ID LONG PRIMARY KEY,BLOGGER_TYPE TEXT,DISPLAY_NAME TEXT,FOLLOWERS_COUNT INTEGER,COUNTRY_CODE TEXT,PROFILE_PIC_URI TEXT,FOLLOW_UNFOLLOW_FLAG TEXT,PROFILE_PIC_THIMBNAIL_URI TEXT,PROFILE_FOLDER_NAME TEXT,GROUP_ID INTEGER,ABOUT_ME TEXT,PRIORITY INTEGER);";

        // FACEBOOK_ID is the primary key. IS_INVITED is the column that onUpgrade adds for stored
        // versions below 18.
        final String facebook_table = "CREATE TABLE " + TableType.FacebookTable + " ("             
                                          + "FACEBOOK_ID LONG PRIMARY KEY UNIQUE,FACEBOOK_NAME TEXT,FACEBOOK_PIC_URL TEXT,FACEBOOK_LOCAL_PIC_PATH TEXT,CURRENT_TIME LONG,IV_USER_ID LONG,IS_INVITED INTEGER);";

        // The composite key (LOGGEDIN_ID, CONTACT_ID) means each account can block a given contact
        // only once.
        final String block_user_table = "CREATE TABLE " + TableType.BlockUserTable + " ("             
                                          + "LOGGEDIN_ID LONG,CONTACT_ID TEXT,TYPE TEXT,DATE_OF_BLOCKED LONG, PRIMARY KEY (LOGGEDIN_ID,CONTACT_ID));";

        final String block_user_table_idx1 = "CREATE INDEX block_user_table_idx1 ON "+ TableType.BlockUserTable +"(LOGGEDIN_ID,CONTACT_ID);";
        
        // The composite key allows one row per (IV_USER_ID, BLOGGER_ID) pair.
        final String vobolo_user_table = "CREATE TABLE " + TableType.VoboloUserTable + " ("             
                                          + "BLOGGER_ID LONG,IV_USER_ID LONG,FACEBOOK_NAME TEXT,DISPLAY_NAME TEXT,FOLLOW_STATUS TEXT,CURRENT_TIME LONG,PRIMARY KEY (IV_USER_ID,BLOGGER_ID));";
        final String support_table = "CREATE TABLE " + TableType.SupportContactTable + " ("          
                                          + "SUPPORT_CATEGORY TEXT,CONTACT_TYPE TEXT,SUPPORT_CAT_ID TEXT,PROFILE_PIC_URL TEXT,CONTACT_ID TEXT );";
        // state_id is the primary key, and country_code links each state to a country code held as
        // text.
        final String state_table = "CREATE TABLE " + TableType.StatesTable + " ("          
                                          + "state_id TEXT PRIMARY KEY,state_nm TEXT,country_code TEXT );";
        // Each CREATE TABLE runs before the CREATE INDEX statements on that table, because an
        // index on a table that does not exist yet fails.
        db.execSQL(country_table);
        db.execSQL(carrier_table);
        db.execSQL(contact_table);
        db.execSQL(index_sql);
        db.execSQL(index_sql2);
        db.execSQL(index_sql3);
        db.execSQL(index_sql4);
        db.execSQL(message_table);        
        db.execSQL(message_table_index1);
        db.execSQL(message_table_index2);
        db.execSQL(message_table_index3);
        db.execSQL(message_table_index4);
        db.execSQL(message_table_index5);
        db.execSQL(message_table_index6);
        db.execSQL(message_table_index7);
        db.execSQL(profile_table);        
        db.execSQL(profile_table_index1);
        db.execSQL(profile_table_index2);
        db.execSQL(profile_table_index3);
        db.execSQL(profile_table_index4);
        db.execSQL(my_profile_table);
        db.execSQL(trackcontact_table);
        db.execSQL(settings_table);       
        db.execSQL(blog_table);        
        db.execSQL(celebrity_table);           
        db.execSQL(facebook_table);                   
        db.execSQL(block_user_table);        
        db.execSQL(block_user_table_idx1);        
        db.execSQL(vobolo_user_table);        
        db.execSQL(support_table);
        db.execSQL(state_table);
        // The helpers that check tableExists always create their table here, because a new
        // database holds only the tables built above.
        createInviteDataTable(db);
        createCallDebitPlansTable(db);
        createBundlePurchaseTable(db);
        createBundleTxnsTable(db);
        createCountryZonesTable(db);
        createCountryMccTable(db);
    }
    
    /**
     * Builds the group membership table and its index. It is called from onCreate and, for stored
     * versions below 17, from onUpgrade. UNIQUE(GROUP_ID, MEMBER_IV_USER_ID) ON CONFLICT REPLACE
     * keeps one row per member per group, and re-adding a member overwrites the row. It has no
     * existence check, so calling it when the table already exists throws.
     */
    private void createGroupMemberTable(final SQLiteDatabase db){
    	String group_memebr_table =  "CREATE TABLE " + TableType.GroupMemberTable + " (" 
    			   + "GROUP_ID TEXT ,"
    			   + "IS_MEMBER BOOLEAN," 
    			   + "IS_OWNER BOOLEAN," 
    			   + "IS_ADMIN BOOLEAN," 
    			   + "STATUS TEXT," 
    			   + "JOINING_DATE LONG,"
    			   + "PIC_LOCAL_PATH TEXT,"
    			   + "PIC_REMOTE_URI TEXT,"
    			   + "MEMBER_TYPE TEXT,"  
    			   + "MEMBER_ID TEXT,"
                   + "MEMBER_IV_USER_ID LONG,"
                   + "DISPLAY_NAME TEXT,"
                   + "DISPLAY_ADDRESS TEXT,"
                   + "UNIQUE(GROUP_ID,MEMBER_IV_USER_ID) ON CONFLICT REPLACE ) ;";
    	
    	// The index on (MEMBER_TYPE, MEMBER_ID) must be created after the table that it indexes.
    	String groupmember_table_idx =  "CREATE INDEX group_memeber_table_idx1 ON "+ TableType.GroupMemberTable +"(MEMBER_TYPE,MEMBER_ID);";
    	
    	db.execSQL(group_memebr_table);
    	db.execSQL(groupmember_table_idx);
    }
    
    /**
     * UNIQUE(INVITE_DATA_VALUE) has no conflict clause, so SQLite's default ABORT applies and a
     * plain insert of a value already present fails. There is no existence check here: in the
     * stored-version-below-24 migration, a failure is absorbed by that block's try/catch.
     */
    private void createInviteDataTable(final SQLiteDatabase db){
        final String invite_data_table = "CREATE TABLE INVITE_DATA ( INVITE_DATA_VALUE TEXT, UNIQUE(INVITE_DATA_VALUE ));";
        db.execSQL(invite_data_table);
    }

    /**
     * The tableExists guard lets onUpgrade call this both for stored versions below 44 and again
     * for version 51 without failing on an existing table.
     */
    private void createCallDebitPlansTable(final SQLiteDatabase db){
        if(!tableExists(db, "CallDebitPlans")) {
            final String callDebitTableSql = "CREATE TABLE CallDebitPlans (" +
                    "CALL_DEBIT_POLICY_ID INTEGER DEFAULT 0," +
                    "COUNTRY_ISO_2 TEXT," +
                    "PULSE INTEGER DEFAULT 0,"+
                    "DEBITS INTEGER DEFAULT 0,"+
                    "R_PULSE INTEGER DEFAULT 0,"+
                    "PREFIX TEXT," +
                    "PRE_DEBITS INTEGER DEFAULT 0," +
                    "RANGE TEXT);" ;

            db.execSQL(callDebitTableSql);
        }
    }
    
    /**
     * Called only by onUpgrade after it drops the carrier table, so the rebuilt table already has
     * test_value, display_order, carrier_info and carrier_name. Later carrier ALTER steps
     * therefore skip databases rebuilt this way.
     */
    private void createCarrierTable(final SQLiteDatabase db){
        final String carrier_table =  "CREATE TABLE " + TableType.CarrierTable + " ("
				   + "carrier_country_code TEXT,"
				   + "network_id TEXT," 
				   + "network_name TEXT," 
				   + "vsms_node_id INTEGER,"
				   + "ussd_string TEXT, mccmnc_list TEXT, test_value INTEGER DEFAULT 0, carrier_info TEXT, carrier_name TEXT, display_order INTEGER DEFAULT 999, "
				   + "UNIQUE(carrier_country_code,network_id,vsms_node_id "
				   + ") ON CONFLICT REPLACE" + ") ;";
        db.execSQL(carrier_table);
    }
    
    /**
     * Guarded by tableExists so it can be re-run for version 51. UNIQUE(PHONE_NUM) ON CONFLICT
     * REPLACE keeps a single bundle row per phone number, so storing a new purchase for the same
     * number replaces the earlier one.
     */
    private void createBundlePurchaseTable(final SQLiteDatabase db) {
        if(!tableExists(db, "BundlePurchaseTable")) {
            StringBuilder sbBundlePurchaseTabSQL = new StringBuilder();
            sbBundlePurchaseTabSQL.append("CREATE TABLE BundlePurchaseTable (");
            sbBundlePurchaseTabSQL.append("IV_USER_ID LONG,");
            sbBundlePurchaseTabSQL.append("PHONE_NUM TEXT,");
            sbBundlePurchaseTabSQL.append("BUNDLE_ID INTEGER,");
            sbBundlePurchaseTabSQL.append("BUNDLE_CODE TEXT,");
            sbBundlePurchaseTabSQL.append("BUNDLE_NAME TEXT,");
            sbBundlePurchaseTabSQL.append("BUNDLE_DESC TEXT,");
            sbBundlePurchaseTabSQL.append("PRICE TEXT,");
            sbBundlePurchaseTabSQL.append("CURR_SYM TEXT,");
            sbBundlePurchaseTabSQL.append("CURR TEXT,");
            sbBundlePurchaseTabSQL.append("PURCHASE_ID INTEGER,");
            sbBundlePurchaseTabSQL.append("STATUS TEXT,");
            sbBundlePurchaseTabSQL.append("PURCHASE_DT LONG,");
            sbBundlePurchaseTabSQL.append("EXPIRY_DT LONG,");
            sbBundlePurchaseTabSQL.append("NETWORK_NAME TEXT,");
            sbBundlePurchaseTabSQL.append("COUNTRY_CODE TEXT,");
            sbBundlePurchaseTabSQL.append("KVSMS_NET_ID TEXT,");
            sbBundlePurchaseTabSQL.append("KVSMS_NODE_ID INTEGER,");
            sbBundlePurchaseTabSQL.append("VALIDITY INTEGER,");
            sbBundlePurchaseTabSQL.append("VALIDITY_TYPE TEXT,");
            sbBundlePurchaseTabSQL.append("PURCHASE_REQUIRED INTEGER, ");
            sbBundlePurchaseTabSQL.append("IS_EXPIRING INTEGER, ");
            sbBundlePurchaseTabSQL.append("ACTIVATION_TYPE TEXT,");
            sbBundlePurchaseTabSQL.append("ACTIVATION_STATUS INTEGER,");
            sbBundlePurchaseTabSQL.append("PURCHASE_HELP TEXT, ");
            sbBundlePurchaseTabSQL.append("BUNDLE_ACTI_INFO TEXT, ");
            sbBundlePurchaseTabSQL.append("BUNDLE_FEATURE_SUMMARY TEXT, ");
            sbBundlePurchaseTabSQL.append("BUNDLE_LOGO TEXT, ");
            sbBundlePurchaseTabSQL.append("BUNDLE_LOGO_URL TEXT, ");
            sbBundlePurchaseTabSQL.append("FEATURE TEXT, ");
            sbBundlePurchaseTabSQL.append("PURCHASE_TYPE TEXT, ");
            sbBundlePurchaseTabSQL.append("UNIQUE(PHONE_NUM) ON CONFLICT REPLACE ");
            sbBundlePurchaseTabSQL.append(");");

            db.execSQL(sbBundlePurchaseTabSQL.toString());
        }
    }

    /**
     * Guarded by tableExists. UNIQUE(TXN_ID) ON CONFLICT REPLACE makes a transaction stored again
     * with the same id overwrite its earlier row.
     */
    private void createBundleTxnsTable(final SQLiteDatabase db) {
        if(!tableExists(db, "BundleTxnsTable")) {
            StringBuilder sbBundleTxnsTabSQL = new StringBuilder();
            sbBundleTxnsTabSQL.append("CREATE TABLE BundleTxnsTable (");
            sbBundleTxnsTabSQL.append("TXN_ID INTEGER,");
            sbBundleTxnsTabSQL.append("TXN_STATUS TEXT,");
            sbBundleTxnsTabSQL.append("TXN_REQ_TYPE TEXT,");
            sbBundleTxnsTabSQL.append("PURCHASE_ID INTEGER,");
            sbBundleTxnsTabSQL.append("BUNDLE_ID INTEGER,");
            sbBundleTxnsTabSQL.append("PHONE_NUM TEXT, ");
            sbBundleTxnsTabSQL.append("UNIQUE(TXN_ID) ON CONFLICT REPLACE ");
            sbBundleTxnsTabSQL.append(");");

            db.execSQL(sbBundleTxnsTabSQL.toString());
        }
    }
    
    /**
     * Guarded by tableExists, so the version-51 re-run of the below-49 step leaves an existing
     * table and its rows in place.
     */
    private void createCountryMccTable(final SQLiteDatabase db){
        if(!tableExists(db, "CountryMccTable")) {
            final String countryMccTableSQL = "CREATE TABLE CountryMccTable (" +
                        "MCC_CODE INTEGER," +
                        "ISO_TWO TEXT," +
                        "ISD_CODE INTEGER," +
                        "COUNTRY_NAME TEXT," +
                        "ISO_THREE TEXT " +
                        ");";

            db.execSQL(countryMccTableSQL);
        }
    }

    /**
     * Guarded by tableExists. It holds country code and time zone pairs with no key, so the same
     * pair can be stored more than once.
     */
    private void createCountryZonesTable(final SQLiteDatabase db){
        if(!tableExists(db, "CountryZonesTable")) {
            final String countryZonesTableSQL = "CREATE TABLE CountryZonesTable (" +
                    "COUNTRY_CODE TEXT," +
                    "TIME_ZONE TEXT " +
                    ");";

            db.execSQL(countryZonesTableSQL);
        }
    }

    /**
     * arg1 is the stored (old) version and arg2 the new one, here 52. Every block tests only arg1,
     * so a jump over several versions runs each missed block in file order. For example, from 44
     * the blocks for below 45 through below 51 run, and the below-44 block is skipped. Blocks that
     * add a column and then fill it must keep that order.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int arg1, final int arg2) {
        // Debug-only log of the versions involved in the upgrade.
        if(Engine.DEBUG) WelravoApp.getLogger().logDebug("DBUpdate : arg1 = " + arg1 + " Upgrated to = " + 52 + " arg2 = " + arg2 );
        
        // Only a database at version 6 gets RETRY_COUNT here; version 7 falls into the outer test
        // but skips the ALTER.
        if(arg1 == 6 || arg1 == 7){
            if(arg1 == 6){
                db.execSQL(" ALTER TABLE " + TableType.MessageTable + " ADD COLUMN RETRY_COUNT INTEGER DEFAULT 0");
            }
        }
        // These index steps use plain CREATE INDEX, so each one runs only for stored versions
        // older than the one that introduced that index.
        if(arg1 < 9){
            final String message_table_index5 = "CREATE INDEX messagtable_idx5 ON "+ TableType.MessageTable +"(RECEIVER_TYPE);";
            db.execSQL(message_table_index5);            
        }
        
        if (arg1 < 10) {
            // Mode 0 is Context.MODE_PRIVATE. The flag is written to the "welravo.db" preferences
            // file and committed synchronously before the migration continues.
            SharedPreferences.Editor edt = context.getSharedPreferences("welravo.db", 0).edit();
            edt.putBoolean("show_guided_tour", true);
            edt.commit();
            
            // The onCreate version of this index is declared on MESSAGE_DT DESC, while this one is
            // on plain MESSAGE_DT under the same name.
            final String message_table_index6 = "CREATE INDEX messagtable_idx6 ON "+ TableType.MessageTable +"(MESSAGE_DT);";
            db.execSQL(message_table_index6);            
        }
        
        if (arg1 < 11) {
            
            final String message_table_index7 = "CREATE INDEX messagtable_idx7 ON "+ TableType.MessageTable +"(LOGGEDIN_USER_ID,MSG_FLOW);";
            db.execSQL(message_table_index7);           
        }  
        
        if (arg1 < 12) {
           // Sets a preference flag that is read elsewhere. commit() writes it before the next
           // block runs.
           SharedPreferences.Editor edt = context.getSharedPreferences("welravo.db", 0).edit();
           edt.putBoolean("load_iv_user_list", true);           
           edt.commit();
        }
        
    if (arg1  < 13) {
            
            // Sets MSG_READ_CNT to 1 for every message whose MSG_TYPE is 'mc'. The ContentValues
            // update below applies the same change through bound arguments.
            db.execSQL("update MessageTable set MSG_READ_CNT=1 where MSG_TYPE='mc'");
            
            ContentValues args = new ContentValues(); 
            
            args.put("MSG_READ_CNT", 1);
       
            db.update("MessageTable", args, "MSG_TYPE=?", new String[]{"mc"});
            
        }
  
        if(arg1 < 14){
                // Adds the text column that later code reads alongside the older REAL-typed
                // FROM_PHONE_NUM.
                db.execSQL(" ALTER TABLE " + TableType.MessageTable + " ADD COLUMN FROM_PHONENUMBER_NEW TEXT ");
        }
        
        if(arg1 < 15){
            // An exception from CREATE INDEX is printed and swallowed, so an index that already
            // exists does not abort the rest of the upgrade.
            try{
                final String profile_table_index3 = "CREATE INDEX profile_table_idx3 ON "+ TableType.ProfileTable +"(PIC_REMOTE_PATH);";
                db.execSQL(profile_table_index3);     
            } catch(Exception e){
                e.printStackTrace();
            }
               
        }
        
        // The table, the new GROUP_ID profile column and the fetch_group_data preference are set
        // up together, so code that reads the flag finds both the table and the column in place.
        if(arg1 < 17){
            
            createGroupMemberTable(db);
            
            db.execSQL(" ALTER TABLE " + TableType.ProfileTable + " ADD COLUMN GROUP_ID TEXT ");
            
            SharedPreferences.Editor edt = context.getSharedPreferences("welravo.db", 0).edit();
            edt.putBoolean("fetch_group_data", true);           
            edt.commit();
            
        }
         
        if(arg1 < 18){
             db.execSQL(" ALTER TABLE " + TableType.FacebookTable + " ADD COLUMN IS_INVITED INTEGER ");
        }
        
        // Dropping the table discards every carrier row. createCarrierTable then rebuilds it with
        // the current column set, which is why later carrier ALTER steps require arg1 >= 20.
        if(arg1 < 20){
             db.execSQL(" DROP TABLE " + TableType.CarrierTable); 
             createCarrierTable(db);
        }
        
        if(arg1 < 21){
            final String profile_table_index4 = "CREATE INDEX profile_table_idx4 ON "+ TableType.ProfileTable +"(BLOGGER_ID);";
            db.execSQL(profile_table_index4);
       }
        if(arg1 < 22){
             db.execSQL(" ALTER TABLE " + TableType.ProfileTable + " ADD COLUMN IS_HIDDEN INTEGER ");
             db.execSQL(" ALTER TABLE " + TableType.ProfileTable + " ADD COLUMN IS_BLOCKED INTEGER ");  
        }
        
        if(arg1 < 24){
            // The four statements share one try. If the ALTER fails, the copy of MESSAGE_DT, the
            // deletion of contact rows with data type 'e' and the invite table creation are all
            // skipped.
            try{
                db.execSQL(" ALTER TABLE " + TableType.MessageTable + " ADD COLUMN MSG_CREATION_DT LONG ");
                // Gives existing messages a creation time equal to their message time, so the new
                // column is not NULL for old rows.
                db.execSQL("UPDATE MessageTable SET MSG_CREATION_DT = MESSAGE_DT");
                db.execSQL("DELETE FROM ContactTable where CONTACT_DATA_TYPE='e'");
                createInviteDataTable(db);
            } catch(Exception e){
                e.printStackTrace();
            }
            
       }
        // None of these ALTERs is in a try block, so an existing column makes execSQL throw out of
        // onUpgrade.
        if(arg1 < 25){
            
            db.execSQL(" ALTER TABLE " + TableType.MyProfileTable + " ADD COLUMN EMAIL Text");
            db.execSQL(" ALTER TABLE " + TableType.MyProfileTable + " ADD COLUMN street_address Text");
            db.execSQL(" ALTER TABLE " + TableType.MyProfileTable + " ADD COLUMN zip_code TEXT");
            db.execSQL(" ALTER TABLE " + TableType.MessageTable + " ADD COLUMN msg_header TEXT ");
            db.execSQL(" ALTER TABLE " + TableType.MessageTable + " ADD COLUMN MSG_TRANSCRIPTION TEXT ");
        }
        
        if (arg1 < 26) {

            db.execSQL(" ALTER TABLE " + TableType.MyProfileTable
                    + " ADD COLUMN audio_greeting_name Text");
            db.execSQL(" ALTER TABLE " + TableType.MyProfileTable
                    + " ADD COLUMN audio_greeting_welcome Text");

        }
        
        if(arg1 < 27){
            // The DEFAULT 0 fills MQTT_RETRY_COUNT for existing messages without a separate
            // UPDATE.
            db.execSQL(" ALTER TABLE " + TableType.MessageTable + " ADD COLUMN MQTT_RETRY_COUNT INTEGER DEFAULT 0");
        }
        
        if(arg1 < 28){
            // Clears every country row so that the table is filled again later. The table itself
            // stays.
            db.execSQL("DELETE FROM " + TableType.CountryTable);
        }
        
        if(arg1 < 29){
            // The new seen count starts equal to the read count for every existing message.
            db.execSQL(" ALTER TABLE " + TableType.MessageTable + " ADD COLUMN MSG_SEEN_CNT INTEGER DEFAULT 0");
            db.execSQL(" UPDATE " + TableType.MessageTable + " SET MSG_SEEN_CNT = MSG_READ_CNT");
        }
        
        if(arg1 < 30){
            // FORMATTED_NUMBER is seeded with the raw CONTACT_DATA_VALUE so it is never empty
            // before UpdateFormattedNumberService rewrites it. The service is started after the
            // column exists.
            db.execSQL(" ALTER TABLE " + TableType.ContactTable + " ADD COLUMN FORMATTED_NUMBER TEXT ");
            db.execSQL(" UPDATE " + TableType.ContactTable + " SET FORMATTED_NUMBER = CONTACT_DATA_VALUE");
            
            final Intent formatterServiceIntent = new Intent(context, UpdateFormattedNumberService.class);                
            context.startService(formatterServiceIntent);
            
        }
        
        if(arg1 < 31){
            // SQL || joins strings, so a stored value like "15551234" becomes "+15551234". A NULL
            // stays NULL because concatenating with NULL yields NULL. From a stored version below
            // 30, this runs right after the copy above.
            db.execSQL(" UPDATE " + TableType.ContactTable + " SET FORMATTED_NUMBER = '+'||FORMATTED_NUMBER");
        }
       
        // Databases below 20 had their carrier table rebuilt with these columns already present,
        // so only versions 20 to 31 add them here.
        if(arg1 < 32 && arg1 >= 20){
            db.execSQL(" ALTER TABLE " + TableType.CarrierTable +" ADD COLUMN test_value INTEGER DEFAULT 0");
            db.execSQL(" ALTER TABLE " + TableType.CarrierTable +" ADD COLUMN display_order INTEGER DEFAULT 999");
        }
        
        if (arg1 < 33) {
            if (Engine.DEBUG)
                WelravoApp.getLogger().logDebug("DBUpdate : Upgrated to " + 33);

            db.execSQL(" ALTER TABLE " + TableType.ProfileTable
                    + " ADD COLUMN LOCAL_NAME TEXT ");
            db.execSQL(" ALTER TABLE " + TableType.ProfileTable
                    + " ADD COLUMN REMOTE_NAME TEXT ");

            // Starts the contact upload after the two new profile name columns exist.
            final ContactUploadTask contactsyncthread = new ContactUploadTask();
            contactsyncthread.execute();

        }
        
        if (arg1 < 34) {
            if (Engine.DEBUG)
                WelravoApp.getLogger().logDebug("DBUpdate : Upgrated to " + 34);

            // Queues a ServiceRequest marked refreshRequired on the engine's event queue.
            final ServiceRequest request = new ServiceRequest();
            request.refreshRequired = true;
            Engine.getInstance().addEngineEvent(1, 59, request);

        }
        
        // Same reason as the earlier carrier step: a table rebuilt for versions below 20 already
        // has carrier_info.
        if(arg1 < 35 && arg1 >= 20){
            db.execSQL(" ALTER TABLE " + TableType.CarrierTable +" ADD COLUMN carrier_info TEXT ");
        }
        if(arg1 < 36){
            // In debug builds it logs only whether a Firebase token is present, never the token
            // itself.
            if(Engine.DEBUG) {
                final String token = FirebaseInstanceId.getInstance().getToken();
                Engine.getInstance().getAppLogger().writeLog(
                        "DBHelper : onUpgrade() Token : " + (token != null ? "[redacted]" : "null"));
            }
            // carrier_name is added only when the carrier table was not rebuilt in this upgrade,
            // since the rebuilt table already has it.
            if(arg1 >= 20){
                db.execSQL(" ALTER TABLE " + TableType.CarrierTable +" ADD COLUMN carrier_name TEXT ");
            }
            db.execSQL(" ALTER TABLE " + TableType.MessageTable + " ADD COLUMN TRANS_STATUS TEXT ");
            db.execSQL(" ALTER TABLE " + TableType.MessageTable + " ADD COLUMN TRANS_GUID TEXT ");
            db.execSQL(" ALTER TABLE " + TableType.MessageTable + " ADD COLUMN TRANS_CONFIDENCE_SCORE INT DEFAULT -1 ");
            db.execSQL(" ALTER TABLE " + TableType.MessageTable +" ADD COLUMN TRANS_USER_RATING INT DEFAULT -1 ");
            // Notified only after the four transcription columns have been added.
            Engine.getInstance().getConfigurationReader().onTranscriptionColumnsAdded();
        }
        if (arg1 < 37){
            Common.updateCarrierMode();
        }


        if(arg1 <38){
            // The pending flag is set before refresh() so the chat tiles manager sees that a
            // refresh was requested.
            Engine.getInstance().chatTilesRefreshPending = true;
            ChatTilesDataManager.getInstance().refresh();
        }
        
        // The resync flags are set before the rows are deleted. Only rows whose CONTACT_ID is
        // greater than 0 are removed; rows with 0, a negative id or NULL stay, because NULL > 0 is
        // not true in SQL.
        if (arg1 < 41) {
            Engine.getInstance().getConfigurationReader().setContactsResyncRequired(true);
            Engine.getInstance().getConfigurationReader().setProfilesResyncRequired(true);
            int delCount = db.delete(TableType.ContactTable.getTableName(), "CONTACT_ID > 0",  null);
            int profileDelCount = db.delete(TableType.ProfileTable.getTableName(), "CONTACT_ID > 0", null);
            if(Engine.DEBUG) Log.d("DBHelper", "Deleted contacts: "+delCount + ", Deleted profiles: " + profileDelCount);
            // This test means arg1 <= 40. The name columns are added only for versions below 41,
            // which is already the enclosing condition.
            if (arg1 < 40 || arg1 == 40) {
                db.execSQL(" ALTER TABLE " + TableType.ContactTable
                        + " ADD COLUMN GIVEN_NAME TEXT");
                db.execSQL(" ALTER TABLE " + TableType.ContactTable
                        + " ADD COLUMN MIDDLE_NAME TEXT");
                db.execSQL(" ALTER TABLE " + TableType.ContactTable
                        + " ADD COLUMN FAMILY_NAME TEXT");
                db.execSQL(" ALTER TABLE " + TableType.ContactTable
                        + " ADD COLUMN NAME_PREFIX TEXT");
                db.execSQL(" ALTER TABLE " + TableType.ContactTable
                        + " ADD COLUMN NAME_SUFFIX TEXT");
            }
            // Only a database exactly at version 40 has its last sync time reset to 0 and its sync
            // marked incomplete here.
            if (arg1 == 40){
                SyncStatus.setLastSyncTime(0L);
                SyncStatus.setSyncCompleted(false);    
            }
            
        } 
        
        if(arg1 < 43){
            // The ALTER is wrapped so an existing PROFILE_PIC_CONTENT_URI column does not stop the
            // sync reset that follows.
            try {
                db.execSQL(" ALTER TABLE " + TableType.ContactTable
                        + " ADD COLUMN PROFILE_PIC_CONTENT_URI TEXT");                
            } catch (Exception e) {
                e.printStackTrace();
            }
            SyncStatus.setLastSyncTime(0L);
            SyncStatus.setSyncCompleted(false); 
        }
        
        // Version 51 re-runs this and the following blocks. The tableExists guards and the
        // try/catch around each ALTER keep that re-run from failing on objects that already exist.
        if (arg1 < 44 || arg1==51) {
            createCallDebitPlansTable(db);
            afterCallDebitPlansTableCreated();
        }
        
        if (arg1 < 45 || arg1==51) {
            // Clears contacts and profiles with a positive CONTACT_ID, as the below-41 block does.
            // For version 51 this runs again, and the sync reset below forces a fresh sync.
            db.delete(TableType.ContactTable.getTableName(), "CONTACT_ID > 0",  null);
            db.delete(TableType.ProfileTable.getTableName(), "CONTACT_ID > 0", null);
            try {
                // Each ALTER has its own try, so a column that already exists does not prevent the
                // next one from being added.
                db.execSQL(" ALTER TABLE " + TableType.ContactTable
                        + " ADD COLUMN RM_CONNECT BOOLEAN ");
            } catch(Exception e){
                e.printStackTrace();
            }
            try {
                db.execSQL(" ALTER TABLE " + TableType.ProfileTable
                        + " ADD COLUMN RM_CONNECT BOOLEAN ");
            } catch(Exception e){
                e.printStackTrace();
            }
            try {
                db.execSQL(" ALTER TABLE " + TableType.MessageTable
                        + " ADD COLUMN VOIP_DEBIT INT DEFAULT 0 ");
            } catch(Exception e){
                e.printStackTrace();
            }
            try {
                db.execSQL(" ALTER TABLE " + TableType.MessageTable
                        + " ADD COLUMN CALL_ID TEXT ");
            } catch(Exception e){
                e.printStackTrace();
            }
            SyncStatus.setLastSyncTime(0L);
            SyncStatus.setSyncCompleted(false); 
        }
        
        if (arg1 < 46 || arg1==51) {
            try {
                db.execSQL(" ALTER TABLE " + TableType.MessageTable
                        + " ADD COLUMN DEBIT_INFO INT DEFAULT -1 ");
            } catch(Exception e){
                e.printStackTrace();
            }
            
        }
        
        if (arg1 < 47 || arg1==51) {
            createBundlePurchaseTable(db);
            createBundleTxnsTable(db);
            // Runs after both bundle tables exist, so the migration can write into them.
            Common.migrateForDbVersion47();
        }
        
        if (arg1 < 48 || arg1==51) {
            createCountryZonesTable(db);
        }

        if (arg1 < 49 || arg1==51) {
            createCountryMccTable(db);
        }
        // SQLiteDatabase.delete with a null where clause removes every row in CountryTable.
        if (arg1 < 50 || arg1==51) {
            final String whereClause = null;
            final String[] wherArgs = null;

            db.delete("CountryTable", whereClause,  wherArgs);

        }
        // This test means arg1 <= 51. Each ALTER is wrapped separately, so one existing column
        // does not block the other.
        if (arg1 < 51 || arg1 == 51) {

            try {
                db.execSQL(" ALTER TABLE " + TableType.ContactTable
                        + " ADD COLUMN CONTACT_VITAL INT  DEFAULT 0");
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                db.execSQL(" ALTER TABLE " + TableType.ContactTable
                        + " ADD COLUMN CONTACT_VITAL_UPDATED DATETIME  DEFAULT 0");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

   /**
    * It returns false rather than throwing for a null name, a null database or a closed database.
    * It matches sqlite_master rows of type 'table' with the exact name, passed as bound arguments.
    */
   boolean tableExists(final SQLiteDatabase db, final String table) {
        if (table == null || db == null || !db.isOpen()) {
            return false; // invalid request, or db is not open
        }   
        final Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[] {"table", table });
        // COUNT(*) always yields one row, so this branch only guards an empty cursor. The cursor
        // is closed on both return paths.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }   
        // Column 0 is the count; any value above 0 means the table exists.
        final int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    // Nothing to do once the call debit plans table exists.
    private void afterCallDebitPlansTableCreated() {}
}
