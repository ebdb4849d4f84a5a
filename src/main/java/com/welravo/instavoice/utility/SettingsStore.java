/*
 * Persists a per-user key/value settings table and a support-contact table through the Engine's
 * database manager, converting rows to and from UserSettingsBean and SupportContactBean objects.
 * Settings are written in two ways: toSettingsContentValues feeds bulk inserts, and
 * saveUserSettings updates each key, inserting it when no row matched. Every settings row carries
 * a syncFlag, which markSettingsSynced sets for the whole user and getUnsyncedSettings reads back.
 * Support contacts are replaced wholesale and mirrored into the profile and contact tables under
 * negative ids. The only shared state is the lazily created singleton.
 */
package com.welravo.instavoice.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.SupportContactBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.database.TableType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through getInstance. It keeps no per-user state of its own, so each method either takes
 * the user id as a parameter or reads it from the configuration reader.
 */
public class SettingsStore {
	/**
	 * Null until the first getInstance call and again after clearInstance; creation is a plain
	 * null check with no locking.
	 */
	private static SettingsStore instance;
	/**
	 * Private so that instances come only from getInstance.
	 */
	private SettingsStore() {
		isInitialized();
	}
	
	 /**
	  * Folds the key/value rows of one cursor into a single bean: each row names one setting in
	  * its key column and holds its text form in value, and the matching setter is called for that
	  * row. Rows are applied in cursor order, so when a key appears twice the later row wins
	  * wherever its value is accepted. The cursor is consumed and closed here; a null or already
	  * closed cursor yields null without being touched.
	  */
	 private UserSettingsBean readSettingsBean(Cursor cursor) {
	        if (null == cursor || cursor.isClosed()) {
	            return null;
	        }

	        // A bean is created only when the cursor has rows. With zero rows output stays null
	        // and the loop below never runs, because moveToFirst on an empty cursor leaves
	        // isAfterLast true, so null stands for "no settings stored".
	        UserSettingsBean output =  (null != cursor && cursor.getCount() > 0 ? new UserSettingsBean() : null);
	        cursor.moveToFirst();
	        while (!cursor.isAfterLast()) {    

	            // Columns are looked up by name on every row: key holds the setting name and value
	            // its stored text, the same column names that toSettingsContentValues and
	            // saveUserSettings write.
	            String key = "key";
	            // Names are compared case-insensitively, so a row keyed "SUPPORT_CONTACT" is read
	            // like "support_contact". A row whose key matches none of the names checked below
	            // is skipped, and a null key matches nothing because equalsIgnoreCase(null) is
	            // false.
	            if ("support_contact".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
	            {
	                // The raw text is kept on the bean and is also parsed by
	                // Common.parseSupportContacts.
	                String support_contact_str = cursor.getString(cursor.getColumnIndex("value"));
	                if (!TextUtils.isEmpty(support_contact_str)) {
	                    output.setContactSupport(support_contact_str);
	                    // The parsed list is set only when it is non-null and non-empty, so text
	                    // that parses to nothing still sets the raw string but leaves the list as
	                    // it was.
	                    ArrayList<SupportContactBean> supportContactBean =  Common.parseSupportContacts(support_contact_str);
	                    if ((null != supportContactBean) && supportContactBean.size() >0)
				                output.setSupportContact(supportContactBean);	    	          
	                }
	            }
            // String settings such as this one are assigned only when the stored value is
            // non-empty. An empty value, which toSettingsContentValues writes for a blank field,
            // leaves the bean's default in place.
            if ("default_record_mode".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value")))) {  	          
                	String defaultrecorder_mode_str = cursor.getString(cursor.getColumnIndex("value"));
                    output.setDefaultRecordMode(defaultrecorder_mode_str);
                }
            }

            // Same rule as default_record_mode: a blank stored voice mode is ignored rather than
            // copied onto the bean.
            if ("default_voice_mode".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value")))) {  	          
                	String defaultvoice_mode_str = cursor.getString(cursor.getColumnIndex("value"));
                    output.setDefaultVoiceMode(defaultvoice_mode_str);
                }
            }

            // recording_time is kept as text on the bean; no numeric parsing happens here, so any
            // non-empty string is accepted as stored.
            if ("recording_time".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value")))) {  	          
                	String recording_time_str = cursor.getString(cursor.getColumnIndex("value"));
                    output.setRecordTime(recording_time_str);
                }
            }

            // Boolean settings are true only when the stored text equals "1"; ignoring case
            // changes nothing for a digit. "1" gives true, while "0", "" or "true" all give false.
            // Unlike the string settings, the setter is called for every matching row, so a stored
            // "0" actively sets false.
            if ("vb_enable".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	boolean vb = cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1");
            	if(vb){
            		output.setVb_enable(true);
            	}else{
            		
            		output.setVb_enable(false);
            	}
                
            }

            if ("carrier".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value")))) {  	          
                	String carrier_str = cursor.getString(cursor.getColumnIndex("value"));
                    output.setCarrier(carrier_str);
                }
            }
            
            // share_location follows the same "1"-means-true rule; toSettingsContentValues and
            // saveUserSettings write exactly "1" or "0" for it, so a round trip preserves the
            // flag.
            if ("share_location".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	boolean share_location = cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1");
            	if(share_location){
            		output.setShare_location(true);
            	}else{
            		
            		output.setShare_location(false);
            	}              
            }
            
            if ("storage_location".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value")))) {  	          
                	String storage_location_str = cursor.getString(cursor.getColumnIndex("value"));
                    output.setStoreLocation(storage_location_str);
                }
            }
            
            // The show_fb_frnd and show_tw_frnd flags are read independently; each row touches
            // only its own flag.
            if ("show_fb_frnd".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	boolean show_fb_frnd = cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1");
            	if(show_fb_frnd){
            		output.setShowFBFriend(true);
            	}else{
            		
            		output.setShowFBFriend(false);
            	}              
            }
            
            if ("show_tw_frnd".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	boolean show_tw_frnd = cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1");
            	if(show_tw_frnd){
            		output.setShowTWFriend(true);
            	}else{
            		
            		output.setShowTWFriend(false);
            	}              
            }
            
            // country_isd is assigned only when non-empty. Both writers skip this key for a blank
            // ISD, so a missing row and an empty one read back the same way: the bean keeps its
            // default.
            if ("country_isd".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value")))) {  	          
                	String country_isd_str = cursor.getString(cursor.getColumnIndex("value"));
                    output.setCountry_isd(country_isd_str);
                }
            }
            
            
            if ("send_email_for_iv".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	boolean send_email_for_iv = cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1");
            	if(send_email_for_iv){
            		output.setSend_email_for_iv(true);
            	}else{
            		
            		output.setSend_email_for_iv(false);
            	}              
            }
            
            if ("send_email_for_vsms".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	boolean send_email_for_vsms = cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1");
            	if(send_email_for_vsms){
            		output.setSend_email_for_vsms(true);
            	}else{
            		
            		output.setSend_email_for_vsms(false);
            	}              
            }
            
            
            if ("send_email_for_vb".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	boolean send_email_for_vb = cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1");
            	if(send_email_for_vb){
            		output.setSend_email_for_vb(true);
            	}else{
            		
            		output.setSend_email_for_vb(false);
            	}              
            }
            
           
            
            // The SMS and email notification flags are six separate keys, each parsed with the
            // same "1" comparison; none of them depends on another.
            if ("send_sms_for_iv".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	boolean send_sms_for_iv = cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1");
            	if(send_sms_for_iv){
            		output.setSend_sms_for_iv(true);
            	}else{
            		
            		output.setSend_sms_for_iv(false);
            	}              
            }
            
            if ("send_sms_for_vb".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	boolean send_sms_for_vb = cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1");
            	if(send_sms_for_vb){
            		output.setSend_sms_for_vb(true);
            	}else{
            		
            		output.setSend_sms_for_vb(false);
            	}              
            }
            
            if ("send_sms_for_vsms".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	boolean send_sms_for_vsms = cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1");
            	if(send_sms_for_vsms){
            		output.setSend_sms_for_vsms(true);
            	}else{
            		
            		output.setSend_sms_for_vsms(false);
            	}              
            }
            
            // facebook_connection, fb_connected and fb_post_enabled are stored as three separate
            // keys, so each can be true or false on its own.
            if ("facebook_connection".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	boolean facebook_connection = cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1");
            	if(facebook_connection){
            		output.setFacebook_connection(true);
            	}else{
            		
            		output.setFacebook_connection(false);
            	}              
            }
            
            // The connect URLs are kept as plain strings and skipped when blank, matching the
            // writers, which omit these keys entirely for a blank URL.
            if ("fb_connect_url".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value")))) {  	          
                	String fb_connect_url = cursor.getString(cursor.getColumnIndex("value"));
                    output.setFb_connect_url(fb_connect_url);
                }
            }
            
            if ("fb_connected".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	boolean fb_connected = cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1");
            	if(fb_connected){
            		output.setFb_connected(true);
            	}else{
            		
            		output.setFb_connected(false);
            	}              
            }
            
            if ("fb_post_enabled".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	boolean fb_post_enabled = cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1");
            	if(fb_post_enabled){
            		output.setFb_post_enabled(true);
            	}else{
            		
            		output.setFb_post_enabled(false);
            	}              
            }
            
            // Counter settings are stored as decimal text and parsed back with Long.valueOf, so
            // "1234" becomes 1234L. The emptiness check runs before parsing, so an empty value
            // leaves the default without reaching the catch.
            if ("last_fetched_contact_trno".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	String strValue = cursor.getString(cursor.getColumnIndex("value"));
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value")))) {  	          
                    try {
                    	long lValue = Long.valueOf(strValue);
                        output.setLast_fetched_contact_trno(lValue);
                    } catch (Exception ex) {
                        // A value that does not parse, such as "12a" or one past the long range,
                        // is only logged, and only when Engine.loggingEnabled is set. The field
                        // keeps its default and the remaining rows are still read.
                        if (Engine.loggingEnabled) {
                            WelravoApp.getAppCore().logError("Exception in conversion : "+ex);

                        }
                    }
                }
            }
            
            // Parsed the same way as the contact counter. Each last_fetched value is handled in
            // its own try block, so a bad entry for one does not affect the others.
            if ("last_fetched_msg_activity_id".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	String strValue = cursor.getString(cursor.getColumnIndex("value"));
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value")))) {  	          
                    try {
                    	long lValue = Long.valueOf(strValue);
                    	output.setLast_fetched_msg_activity_id(lValue);
                    } catch (Exception ex) {
                        if (Engine.loggingEnabled) {
                            WelravoApp.getAppCore().logError("Exception in conversion : "+ex);

                        }
                    }
                }
            }
            
            // The message-id counter uses the same empty check and Long parse; an unparsable value
            // leaves the bean's default rather than 0 unless 0 is that default.
            if ("last_fetched_msg_id".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	String strValue = cursor.getString(cursor.getColumnIndex("value"));
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value")))) {  	          
                    try {
                    	long lValue = Long.valueOf(strValue);
                    	output.setLast_fetched_msg_id(lValue);
                    } catch (Exception ex) {
                        if (Engine.loggingEnabled) {
                            WelravoApp.getAppCore().logError("Exception in conversion : "+ex);

                        }
                    }
                }
            }
            
            // The profile counter is the last of the four long counters, all following the same
            // decimal-text form.
            if ("last_fetched_profile_trno".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	String strValue = cursor.getString(cursor.getColumnIndex("value"));
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value")))) {  	          
                    try {
                    	long lValue = Long.valueOf(strValue);
                    	output.setLast_fetched_profile_trno(lValue);
                    } catch (Exception ex) {
                        if (Engine.loggingEnabled) {
                            WelravoApp.getAppCore().logError("Exception in conversion : "+ex);

                        }
                    }
                }
            }
            
            // phone_len is parsed as an int, so text beyond the int range, such as "3000000000",
            // throws and is swallowed like any malformed number, leaving the default.
            if ("phone_len".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	String strValue = cursor.getString(cursor.getColumnIndex("value"));
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value")))) {  	          
                    try {
                    	int iValue = Integer.valueOf(strValue);
                    	output.setPhone_len(iValue);
                    } catch (Exception ex) {
                        if (Engine.loggingEnabled) {
                            WelravoApp.getAppCore().logError("Exception in conversion : "+ex);

                        }
                    }
                }
            }
            
            
            if ("tw_connect_url".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("value")))) {  	          
                	String tw_connect_url = cursor.getString(cursor.getColumnIndex("value"));
                    output.setTw_connect_url(tw_connect_url);
                }
            }
            
            if ("tw_connected".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	boolean tw_connected = cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1");
            	if(tw_connected){
            		output.setTw_connected(true);
            	}else{
            		
            		output.setTw_connected(false);
            	}              
            }
            
            if ("tw_post_enabled".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	boolean tw_post_enabled = cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1");
            	if(tw_post_enabled){
            		output.setTw_post_enabled(true);
            	}else{
            		
            		output.setTw_post_enabled(false);
            	}              
            }
            
            if ("twitter_connection".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	boolean twitter_connection = cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1");
            	if(twitter_connection){
            		output.setTwitter_connection(true);
            	}else{
            		
            		output.setTwitter_connection(false);
            	}              
            }
            
            if ("vsms_allowed".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	boolean vsms_allowed = cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1");
            	if(vsms_allowed){
            		output.setVsms_allowed(true);
            	}else{
            		
            		output.setVsms_allowed(false);
            	}              
            }
            
            if ("vsms_allowed".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	boolean vsms_allowed = cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1");
            	if(vsms_allowed){
            		output.setVsms_allowed(true);
            	}else{
            		
            		output.setVsms_allowed(false);
            	}              
            }
            
            if ("usr_manual_trans".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	boolean usr_manual_trans = cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1");
            	if(usr_manual_trans){
            		Log.v("tag","-------calling from here418");
            		output.setUsr_manual_trans(true);
            	}else{
            		Log.v("tag","-------calling from here421");
            		output.setUsr_manual_trans(true);
            	} 
            }
            
            // country_manual_trans uses the same "1"-means-true comparison as the other flags.
            if ("country_manual_trans".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
            	boolean country_manual_trans = cursor.getString(cursor.getColumnIndex("value")).equalsIgnoreCase("1");
            	if(country_manual_trans){
            		output.setCountry_manual_trans(true);
            	}else{
            		
            		output.setCountry_manual_trans(false);
            	}              
            }
            
            // voicemails_info is the one string key whose empty value is not ignored. An empty or
            // null value explicitly sets the bean's string to null, so a row written as "" by
            // toSettingsContentValues clears any earlier value set in the same pass.
            if ("voicemails_info".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex(key))))
            {
                String vmail_info_str = cursor.getString(cursor.getColumnIndex("value"));
                if (!TextUtils.isEmpty(vmail_info_str))
                {
                    output.setVoiceMailsInfoString(vmail_info_str);
                }
                else
                    output.setVoiceMailsInfoString(null);
            }
            
            // Every check above reads the same row before the cursor advances; once past the last
            // row, isAfterLast ends the loop.
            cursor.moveToNext();
        }
        // The cursor is closed before returning, so callers hand over ownership and must not read
        // from it afterwards.
        if (null != cursor) {
            cursor.close();
        }
        return output;
    }
	 
	
	 /**
	  * Builds one ContentValues per support contact in list order, using the same five column
	  * names that cursorToSupportContacts reads, so a list written here reads back field for
	  * field. A null or empty list gives null rather than an empty array.
	  */
	 private ContentValues[] toContentValues(ArrayList<SupportContactBean> supportContactBeans) {
	        if (null == supportContactBeans || supportContactBeans.size() <= 0) {
	            if (Engine.loggingEnabled) {
	                WelravoApp.getAppCore().logDebug("convertSupportContactBeanToContentValues() : Nothing to convert.");
	            }
	            return null;
	        }

	        // The array is sized to the list, so its length always equals the input size,
	        // including a slot for each null bean.
	        ContentValues       result[] = new ContentValues[supportContactBeans.size()];
	        ContentValues       values;
	        SupportContactBean  bean;

	        // Index i in the result matches index i in the list, so insertion order follows list
	        // order.
	        for (int i = 0; i < supportContactBeans.size(); ++i) {
	            values = new ContentValues();
	            bean = supportContactBeans.get(i);
	            // A null bean still leaves an empty entry in the result.
	            if (bean != null) {
	                values.put("SUPPORT_CATEGORY", bean.getSupportCategory());
	                values.put("CONTACT_TYPE", bean.getContactType());
	                values.put("CONTACT_ID", bean.getContactId());
	                values.put("SUPPORT_CAT_ID", bean.getSupportCatID());
	                values.put("PROFILE_PIC_URL", bean.getPhoto_url());
	            }

	            result[i] = values;
	        }
	        return result;
	}

	 
	 /**
	  * Creates the single instance on the first call and returns that same object afterwards,
	  * until clearInstance resets it.
	  */
	 public static SettingsStore getInstance() {
			if (instance == null) {
				instance = new SettingsStore();
			}
			return instance;
	  }
	 
	 /**
	  * Appends the bean's settings as new rows in one insertAll call, each row tagged with
	  * syncFlag. It does not look for existing rows with the same key; saveUserSettings is the
	  * path that updates them. Returns the insertAll result, or 0 for a null bean or when the
	  * insert throws.
	  */
	 public int insertUserSettings(UserSettingsBean userSettings, boolean syncFlag) {
	        int output = 0;
	        ContentValues contentArray[] = toSettingsContentValues(userSettings, syncFlag);
	        // toSettingsContentValues returns null only for a null bean. Any other bean yields at
	        // least the always-written keys, so this branch is taken only when the bean is null.
	        if (null == contentArray || contentArray.length == 0) {
	            output = 0;
	        } else {
	            try {
	                // Exceptions from the database layer are caught and logged, leaving output at
	                // 0, so a caller cannot tell a failed insert from an empty one.
	                output = Engine.getInstance().
	                        getDatabaseManager().
	                        insertAll(TableType.SettingsTable, contentArray);
	            } catch (Exception e) {
	                if (Engine.loggingEnabled) {
	                    WelravoApp.getAppCore().logError("insertUserSettingsDetailsInDB() : exception caught" + e);
	                }
	            }
	        }
	        return output;
	    }
	 
	 /**
	  * Updates the user's rows whose key equals dataType and returns the updateTable result, which
	  * saveUserSettings treats as a row count: zero or less means no row matched. A blank key or a
	  * user id of 0 returns 0 without touching the table, and a thrown exception is logged and
	  * also gives 0.
	  */
	 public int updateSettingByKey(long loggedInUserId, String dataType, ContentValues values) {
	        if (TextUtils.isEmpty(dataType) || (loggedInUserId == 0L)) {
	            return 0;
	        }

	        int output = 0;

	        try {
	            
	            // The arguments follow the order of the placeholders: the user id as text first,
	            // then the key.
	            String[] args = {String.valueOf(loggedInUserId), dataType};
	            // The values may themselves set key and loggedInId. saveUserSettings always passes
	            // the same key and user id it filters on, so matched rows keep their identity.
	            output = Engine.getInstance().getDatabaseManager().updateTable(TableType.SettingsTable, values,
	                    "loggedInId = ? AND key = ? ", args);

	        } catch (Exception ex) {
	            if (Engine.loggingEnabled) {
	                WelravoApp.getAppCore().logError("updateTextMessageReadCountById() : exception caught " + ex);
	            }
	        }
	        return output;
	    }
	 
	 /**
	  * Sets syncFlag on every settings row of the user, whatever its key, and returns the
	  * updateTable result. There is no id check and no try block here, so a failure in the
	  * database layer propagates to the caller instead of becoming 0 as in the sibling methods.
	  */
	 public int markSettingsSynced(long loggedInUserId) {
	        int output = 0;
	            ContentValues values = new ContentValues();
				// A Boolean true is stored here, while getUnsyncedSettings selects rows whose flag
				// is "0"; rows written with a false flag stay unsynced until this call flips them.
				values.put("syncFlag", true);
					
	            String[] args = {String.valueOf(loggedInUserId)};

	            output = Engine.getInstance().getDatabaseManager().updateTable(TableType.SettingsTable, values,
                        "loggedInId = ? ", args);

	        return output;
	    }
	 
	 
	 /**
	  * Drops the shared reference, so the next getInstance call builds a fresh object. Callers
	  * already holding the old instance keep using it; since the class keeps no fields besides
	  * this one, both behave the same.
	  */
	 public static void clearInstance() {
		  instance = null;
	 }
	 
	 /**
	  * Turns each cursor row into a SupportContactBean from the five support-contact columns and
	  * closes the cursor. A null or closed cursor gives null, while an open cursor with no rows
	  * gives an empty list, so callers must handle both.
	  */
	 private ArrayList<SupportContactBean> cursorToSupportContacts(Cursor cursor) {
		 	
	        if (null == cursor || cursor.isClosed()) {
	            if (Engine.loggingEnabled) {
	                WelravoApp.getAppCore().logDebug("convertSupportContactCursorToBean() : Noting to convert");
	            }
	            return null;
	        }

	        ArrayList<SupportContactBean>   output = new ArrayList<SupportContactBean>();
	        SupportContactBean              current;

	        // moveToFirst on an empty cursor leaves isAfterLast true, so no bean is created for it
	        // and the list stays empty.
	        cursor.moveToFirst();
	        while (!cursor.isAfterLast()) {
	            current = new SupportContactBean();
	            
	            current.setSupportCategory(cursor.getString(cursor.getColumnIndex("SUPPORT_CATEGORY")));
	            current.setContactType(cursor.getString(cursor.getColumnIndex("CONTACT_TYPE")));
	            current.setContactId(cursor.getString(cursor.getColumnIndex("CONTACT_ID")));
	            current.setSupportCatID(cursor.getString(cursor.getColumnIndex("SUPPORT_CAT_ID")));
	            current.setPhoto_url(cursor.getString(cursor.getColumnIndex("PROFILE_PIC_URL")));
	           

	            output.add(current);

	            cursor.moveToNext();
	        }

	        // The cursor is closed here, so the caller gives it up on passing it in.
	        if (null != cursor) {
	            cursor.close();
	        }
	        return output;
	   }


	private boolean isInitialized() {
		return true;
	}
	
    /**
     * Replaces the whole support-contact table with the given list, then mirrors the list into the
     * profile and contact tables. Returns the insertAll count, or 0 when an exception escapes. For
     * a null or empty list it also returns 0 and the existing rows stay.
     */
    public int bulkInsertSupportContacts(ArrayList<SupportContactBean> support_contact) {
    	int output = 0;
    	if(Engine.loggingEnabled){
    		WelravoApp.getAppCore().logInfo("supportContactBulkInsert() : Entry");
    	}
    	// This check comes before the delete, so an empty list cannot wipe the table.
    	if(null == support_contact || support_contact.size() == 0 )
    		return output;
    	
    	 // Delete all support contact first.
        deleteAllSupportContacts();
    	// Deletion has already run at this point. If the insert below throws, the table is left
    	// empty and the mirroring step is skipped, because both sit in the same try block.
    	ContentValues contentArray[] = toContentValues(support_contact);
    	try{
			// The mirror into the profile and contact tables runs only after this insert returns.
			// It gets the same non-null list, so it never falls back to reloading the table.
			output = Engine.getInstance().getDatabaseManager().insertAll(TableType.SupportContactTable, contentArray);
			// also add support contact to contact table
			insertSupportContactsToContacts(support_contact);
			
    	} catch (Exception ex) {
			if(Engine.loggingEnabled){
				WelravoApp.getAppCore().logError("supportContactBulkInsert() : Exception is : "+ex);
			}
				
		}
    	
    	return output;
    	
    }
    
    /**
     * Passing null for both the where clause and its arguments deletes every row of the
     * support-contact table. The return is the deleteRows result, or 0 when that call throws.
     */
    public int deleteAllSupportContacts() {
        int ret = 0;
        try {
            ret =  Engine.getInstance().getDatabaseManager().deleteRows(TableType.SupportContactTable, null, null); // Delete all support contact entries
        } catch (Exception ex) {
            if (Engine.loggingEnabled) {
                WelravoApp.getAppCore().logError("deleteAllSupportContact() : Exception is : " + ex);
            }
        }
        return ret;
    }
    
   /**
    * Reads every support-contact row, with no filter and no ordering. A failed query leaves the
    * cursor null, which cursorToSupportContacts turns into null; an empty table gives an empty
    * list.
    */
   public ArrayList<SupportContactBean> getSupportContacts2() {
    		Cursor cursor = null;
			try {
				cursor = Engine.getInstance().getDatabaseManager()
						.queryTable(TableType.SupportContactTable,
					  null, null,
					   null, null, null, null);
			} catch (Exception ex) {
				if(Engine.loggingEnabled){
					WelravoApp.getAppCore().logError("getSupportContacts() : Exception is : "+ex);
				}
			}
			return  cursorToSupportContacts(cursor);
    }
   
    
    /**
     * Expands a bean into one ContentValues per setting, each holding key, the value as text, the
     * given syncFlag and the logged-in user's id. Some keys are always emitted, with "" for a
     * blank string and "0" or "1" for a boolean. support_contact, country_isd and the two connect
     * URLs appear only when non-empty, and the numeric counters only when not negative.
     */
    public ContentValues[] toSettingsContentValues(UserSettingsBean userSettings, boolean syncFlag) {
	        if (null == userSettings) {
	            return null;
	        }

	        ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();
	        ContentValues values;

	        // The user id comes from the configuration reader rather than from a parameter, so
	        // every row built here belongs to whichever user that reader currently reports.
	        Long userId= Engine.getInstance().getConfigurationReader().getIvUserId();
	        // Always-emitted string keys write "" when the field is blank. readSettingsBean skips
	        // empty values for these keys, so a blank field reads back as the bean's default.
	        if(!TextUtils.isEmpty(userSettings.getDefaultRecordMode())){
	        	
	        	values = new ContentValues();
	        	values.put("key", "default_record_mode");
	        	values.put("value", userSettings.getDefaultRecordMode());
	        	values.put("syncFlag", syncFlag);
	        	values.put("loggedInId",userId);
				valuesList.add(values);	
	        }else{
	        	// The fallback row keeps the key present in the table even when the bean has
	        	// nothing for it, so a later update by key finds a row to change.
	        	values = new ContentValues();
	        	values.put("key", "default_record_mode");
	        	values.put("value", "");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        // support_contact is omitted when empty, so inserting a bean without it leaves no row
	        // at all for that key.
	        if(!TextUtils.isEmpty(userSettings.getContactSupport())){	        	
	        	
	        	values = new ContentValues();
	        	values.put("key", "support_contact");
	        	values.put("value", userSettings.getContactSupport());
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        	
	        }
	        
	        if(!TextUtils.isEmpty(userSettings.getDefaultVoiceMode())){
	        	
	        	values = new ContentValues();
	        	values.put("key", "default_voice_mode");
	        	values.put("value", userSettings.getDefaultVoiceMode());
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "default_voice_mode");
	        	values.put("value", "");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        // recording_time is written exactly as the bean holds it, without any numeric check,
	        // and falls back to "" like the other always-emitted strings.
	        if(!TextUtils.isEmpty(userSettings.getRecordTime())){
	        	
	        	values = new ContentValues();
	        	values.put("key", "recording_time");
	        	values.put("value", userSettings.getRecordTime());
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "recording_time");
	        	values.put("value", "");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        if(!TextUtils.isEmpty(userSettings.getCarrier())){
	        	
	        	values = new ContentValues();
	        	values.put("key", "carrier");
	        	values.put("value", userSettings.getCarrier());
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "carrier");
	        	values.put("value", "");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        if(!TextUtils.isEmpty(userSettings.getStoreLocation())){
	        	
	        	values = new ContentValues();
	        	values.put("key", "storage_location");
	        	values.put("value", userSettings.getStoreLocation());
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "storage_location");
	        	values.put("value", "");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        // Booleans become the text "1" or "0", the only form readSettingsBean maps back: "1"
	        // to true and anything else to false.
	        if(userSettings.isShowFBFriend()){
	        	
	        	values = new ContentValues();
	        	values.put("key", "show_fb_frnd");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "show_fb_frnd");
	        	values.put("value", "0");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	    
	        if(userSettings.isShowTWFriend()){
	        	
	        	values = new ContentValues();
	        	values.put("key", "show_tw_frnd");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "show_tw_frnd");
	        	values.put("value", "0");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        // country_isd, fb_connect_url and tw_connect_url are emitted only when non-empty, so
	        // the number of rows produced varies with the bean.
	        if(!TextUtils.isEmpty(userSettings.getCountry_isd())){
	        	
	        	values = new ContentValues();
	        	values.put("key", "country_isd");
	        	values.put("value", userSettings.getCountry_isd());
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }
	        
	        if(!TextUtils.isEmpty(userSettings.getFb_connect_url())){
	        	
	        	values = new ContentValues();
	        	values.put("key", "fb_connect_url");
	        	values.put("value", userSettings.getFb_connect_url());
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }
	        
	        if(userSettings.isFacebook_connection()){
	        	
	        	values = new ContentValues();
	        	values.put("key", "facebook_connection");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "facebook_connection");
	        	values.put("value", "0");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        // Each Facebook flag becomes its own row, so a bean with facebook_connection true and
	        // fb_connected false yields "1" and "0" rows side by side.
	        if(userSettings.isFb_connected()){
	        	
	        	values = new ContentValues();
	        	values.put("key", "fb_connected");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "fb_connected");
	        	values.put("value", "0");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        if(userSettings.isFb_post_enabled()){
	        	
	        	values = new ContentValues();
	        	values.put("key", "fb_post_enabled");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "fb_post_enabled");
	        	values.put("value", "0");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        if(!TextUtils.isEmpty(userSettings.getTw_connect_url())){
	        	
	        	values = new ContentValues();
	        	values.put("key", "tw_connect_url");
	        	values.put("value", userSettings.getTw_connect_url());
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }
	        
	        if(userSettings.isTw_connected()){
	        	
	        	values = new ContentValues();
	        	values.put("key", "tw_connected");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "tw_connected");
	        	values.put("value", "0");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        if(userSettings.isTw_post_enabled()){
	        	
	        	values = new ContentValues();
	        	values.put("key", "tw_post_enabled");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "tw_post_enabled");
	        	values.put("value", "0");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        if(userSettings.isTwitter_connection()){
	        	
	        	values = new ContentValues();
	        	values.put("key", "twitter_connection");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "twitter_connection");
	        	values.put("value", "0");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        if(userSettings.isVsms_allowed()){
	        	
	        	values = new ContentValues();
	        	values.put("key", "vsms_allowed");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "vsms_allowed");
	        	values.put("value", "0");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        // phone_len is emitted when it is zero or greater: 0 gives the row "0", while a
	        // negative length such as -1 produces no row.
	        if(userSettings.getPhone_len() >= 0){
	        	
	        	values = new ContentValues();
	        	values.put("key", "phone_len");
	        	values.put("value", String.valueOf(userSettings.getPhone_len()));
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }
	        if(userSettings.isSend_email_for_iv()){
	        	
	        	values = new ContentValues();
	        	values.put("key", "send_email_for_iv");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "send_email_for_iv");
	        	values.put("value", "0");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        if(userSettings.isSend_email_for_vb()){
	        	
	        	values = new ContentValues();
	        	values.put("key", "send_email_for_vb");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "send_email_for_vb");
	        	values.put("value", "0");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        if(userSettings.isSend_email_for_vsms()){
	        	
	        	values = new ContentValues();
	        	values.put("key", "send_email_for_vsms");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "send_email_for_vsms");
	        	values.put("value", "0");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        if(userSettings.isSend_sms_for_iv()){
	        	
	        	values = new ContentValues();
	        	values.put("key", "send_sms_for_iv");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "send_sms_for_iv");
	        	values.put("value", "0");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        if(userSettings.isSend_sms_for_vb()){
	        	
	        	values = new ContentValues();
	        	values.put("key", "send_sms_for_vb");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "send_sms_for_vb");
	        	values.put("value", "0");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        if(userSettings.isSend_sms_for_vsms()){
	        	
	        	values = new ContentValues();
	        	values.put("key", "send_sms_for_vsms");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "send_sms_for_vsms");
	        	values.put("value", "0");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        // The last_fetched counters follow the same rule: a value of 0 or more is written as
	        // decimal text, so 1234 becomes "1234", and a negative value is left out.
	        if(userSettings.getLast_fetched_contact_trno() >= 0){
	        	
	        	values = new ContentValues();
	        	values.put("key", "last_fetched_contact_trno");
	        	values.put("value", String.valueOf(userSettings.getLast_fetched_contact_trno()));
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }
	        
	        if(userSettings.getLast_fetched_msg_activity_id() >= 0){
	        	
	        	values = new ContentValues();
	        	values.put("key","last_fetched_msg_activity_id");
	        	values.put("value",String.valueOf(userSettings.getLast_fetched_msg_activity_id()));
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }
	        // The message-id counter is converted with String.valueOf just like the others, so
	        // readSettingsBean's Long.valueOf parses it back exactly.
	        if(userSettings.getLast_fetched_msg_id() >= 0){
	        	
	        	values = new ContentValues();
	        	values.put("key", "last_fetched_msg_id");
	        	values.put("value", String.valueOf(userSettings.getLast_fetched_msg_id()));
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }
	        
	        if(userSettings.getLast_fetched_profile_trno() >= 0){
	        	
	        	values = new ContentValues();
	        	values.put("key", "last_fetched_profile_trno");
	        	values.put("value", String.valueOf(userSettings.getLast_fetched_profile_trno()));
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }
	        
	        
	        if(userSettings.isShare_location()){
	        	
	        	values = new ContentValues();
	        	values.put("key", "share_location");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "share_location");
	        	values.put("value", "0");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        // vb_enable is written as "1" or "0" so readSettingsBean restores it as a boolean.
	        if(userSettings.isVb_enable()){
	        	
	        	values = new ContentValues();
	        	values.put("key", "vb_enable");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "vb_enable");
	        	values.put("value", "0");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        // Whether voicemails_info has content depends on the bean's list of voicemail info
	        // beans, but the stored text is the bean's string form. A null or empty list writes
	        // "".
	        if (null != userSettings.getVoiceMailInfoBeans() && userSettings.getVoiceMailInfoBeans().size() > 0) {
		            values = new ContentValues();
		            values.put("key", "voicemails_info");
		            values.put("value", userSettings.getVoiceMailsInfoString());
		            values.put("loggedInId", userId);
		            values.put("syncFlag", syncFlag);
		            valuesList.add(values);
		        } else {
		            values = new ContentValues();
		            values.put("key", "voicemails_info");
		            values.put("value", "");
		            values.put("loggedInId", userId);
		            values.put("syncFlag", syncFlag);
		            valuesList.add(values);
		        }

	        if(userSettings.isVb_enable()){
	        	
	        	values = new ContentValues();
	        	values.put("key", "vb_enable");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "vb_enable");
	        	values.put("value", "0");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        if(userSettings.isUsr_manual_trans()){
	        	
	        	values = new ContentValues();
	        	values.put("key", "usr_manual_trans");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "usr_manual_trans");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	        // country_manual_trans is written with both "1" and "0" forms, so it is always present
	        // among the rows.
	        if(userSettings.isCountry_manual_trans()){
	        	
	        	values = new ContentValues();
	        	values.put("key", "country_manual_trans");
	        	values.put("value", "1");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);	
	        }else{
	        	values = new ContentValues();
	        	values.put("key", "country_manual_trans");
	        	values.put("value", "0");
	        	values.put("syncFlag", syncFlag);
				values.put("loggedInId", userId);
				valuesList.add(values);
	        }
	        
	            
	            

	        // default_record_mode is added on every path above, so for a non-null bean the list is
	        // never empty and the result is never null. The loop copies entries in insertion
	        // order.
	        ContentValues[] result = null;
	        if (valuesList.size() > 0) {
	            result = new ContentValues[valuesList.size()];
	            int index = 0;
	            for (ContentValues contentValues : valuesList) {
	                result[index++] = contentValues;
	            }
	        } 
	        return result;
	    }

	 
	 /**
	  * Loads every settings row stored under the given user id into one bean through
	  * readSettingsBean. Returns null when the user has no rows or when the query throws, since
	  * the cursor then stays null.
	  */
	 public UserSettingsBean getUserSettingsOfUser2(long loggedInUserId) {
	        if (Engine.loggingEnabled) {
	            WelravoApp.getAppCore().logDebug("getUserSettingsOfUser() : Entry");
	        }

	        // Selecting every column keeps the key and value columns that readSettingsBean looks
	        // up by name.
	        String[] columns = {"*"};
	        
	        // The user id is bound as text; 0 is not rejected here and simply matches whatever
	        // rows carry 0.
	        String[] selectionArgs = {String.valueOf(loggedInUserId)};
	        Cursor cursor = null;
	        try {
	            cursor = Engine.getInstance().
	                    getDatabaseManager().
	                    queryTable(TableType.SettingsTable,
	                          columns,
	                          "loggedInId = ? ",
	                          selectionArgs,
	                          null, null, null);
	        } catch (Exception e) {
	            if (Engine.loggingEnabled) {
	                WelravoApp.getAppCore().logError("getUserSettingsOfUser() : Exception is : " + e);
	            }
	        }
	        // readSettingsBean closes the cursor, so nothing is closed in this method.
	        UserSettingsBean output = readSettingsBean(cursor);

	        if (Engine.loggingEnabled) {
	            WelravoApp.getAppCore().logDebug("getUserSettingsOfUser() : Exit");
	        }
	        return output;
	    }
	 
	    /**
	     * Loads only the user's rows whose syncFlag is 0, the form in which a false flag is
	     * stored. Returns null when nothing matches or the query throws,
	     * as readSettingsBean does for any empty result.
	     */
	    public UserSettingsBean getUnsyncedSettings(Long loggedInUserId, boolean syncFlag) {

	        String[] columns = {"*"};

	        // The user id is converted with String.valueOf, so a null Long becomes the text "null"
	        // and matches no row, giving a null result.
	        String[] selectionArgs = {String.valueOf(loggedInUserId),"0"};
	        Cursor cursor = null;
	        try {
	            cursor = Engine.getInstance().
	                    getDatabaseManager().
	                    queryTable(TableType.SettingsTable,
	                          columns,
	                          "loggedInId = ? AND syncFlag = ?",
	                          selectionArgs,
	                          null, null, null);
	        } catch (Exception e) {
	            if (Engine.loggingEnabled) {
	                WelravoApp.getAppCore().logError("getUserSettingsOfUser() : Exception is : " + e);
	            }
	        }
	        // Only rows still unsynced contribute, so the bean carries defaults for every setting
	        // that markSettingsSynced has already flagged.
	        UserSettingsBean output = readSettingsBean(cursor);

	        
	        return output;
	    }
		    
		    
	    /**
	     * Inserts the given values as a new settings row and returns the insertRow result, or 0 on
	     * failure. dataType is only checked for being non-blank; the row's key comes from values,
	     * so callers must put the key there themselves. A user id of 0 returns 0 without
	     * inserting.
	     */
	    public long insertMissingSettings(long loggedInUserId, String dataType, ContentValues values) {
	        if (TextUtils.isEmpty(dataType) || (loggedInUserId == 0L)) {
	            return 0;
	        }

	        long output = 0;

	        try {
	            
	            output = Engine.getInstance().getDatabaseManager().insertRow(TableType.SettingsTable, values);

	        } catch (Exception ex) {
	            if (Engine.loggingEnabled) {
	                WelravoApp.getAppCore().logError("insertMissingUserSettingsDetails() : exception caught " + ex);
	            }
	        }
	        return output;
	    }
	    
	     /**
	      * Writes each setting of the bean as an upsert: it updates the user's row for that key
	      * and inserts a new row when the update reports no match. Unlike toSettingsContentValues,
	      * string settings are written only when non-empty, so saving a bean whose carrier is
	      * blank leaves any stored carrier unchanged. Returns 0 for a null bean.
	      */
	     public int saveUserSettings(long loggedInUserId, UserSettingsBean userSettings, boolean isSync){
				
	    	 int settingsObj = 0;
	    	 if(userSettings != null){
	    		 
	    		 /******************************** Save Default Record Mode *****************************************/
			if(!TextUtils.isEmpty(userSettings.getDefaultRecordMode())){
	        	
	        	ContentValues values = new ContentValues();
	        	
	        	values.put("key", "default_record_mode");
	        	values.put("value", userSettings.getDefaultRecordMode());
				values.put("loggedInId", loggedInUserId);
				values.put("syncFlag", isSync);
		
			      // Worked case: the first save for a user finds no default_record_mode row, the
			      // update returns 0, and insertMissingSettings adds the row. The next save
			      // updates that row and gets a positive result, so no insert follows. With user
			      // id 0 both calls return 0 and nothing is written.
			      if(updateSettingByKey(loggedInUserId, "default_record_mode", values) <= 0){
			    	  insertMissingSettings(loggedInUserId, "default_record_mode", values);	
			      } 
	        }
			
			
		  /******************************** Save Default Voice Mode *****************************************/
			if(!TextUtils.isEmpty(userSettings.getDefaultVoiceMode())){
		        	
		        	ContentValues values = new ContentValues();
		        	
		        	values.put("key", "default_voice_mode");
		        	values.put("value", userSettings.getDefaultVoiceMode());
					values.put("loggedInId", loggedInUserId);
					values.put("syncFlag", isSync);
					
					if(updateSettingByKey(loggedInUserId, "default_voice_mode", values) <= 0){
						  insertMissingSettings(loggedInUserId, "default_voice_mode", values);
					}
			}
			
		  /******************************** Save Recording Time *****************************************/
			if(!TextUtils.isEmpty(userSettings.getRecordTime())){
		        	
		        	ContentValues values = new ContentValues();
		        	
		        	values.put("key", "recording_time");
		        	values.put("value", userSettings.getRecordTime());
					values.put("loggedInId", loggedInUserId);
					values.put("syncFlag", isSync);
					
					if(updateSettingByKey(loggedInUserId, "recording_time", values) <= 0){
						   insertMissingSettings(loggedInUserId, "recording_time", values);
					}
			}
			
		  /******************************** Save Carrier *****************************************/
			if(!TextUtils.isEmpty(userSettings.getCarrier())){
		        	
		        	ContentValues values = new ContentValues();
		        	
		        	values.put("key", "carrier");
		        	values.put("value", userSettings.getCarrier());
					values.put("loggedInId", loggedInUserId);
					values.put("syncFlag", isSync);
					
					  if(updateSettingByKey(loggedInUserId, "carrier", values) <= 0){
						   insertMissingSettings(loggedInUserId, "carrier", values); 
					  } 
			}
			
		  /******************************** Save Storage Location *****************************************/
			if(!TextUtils.isEmpty(userSettings.getStoreLocation())){
		        	
		        	ContentValues values = new ContentValues();
		        	
		        	values.put("key", "storage_location");
		        	values.put("value", userSettings.getStoreLocation());
					values.put("loggedInId", loggedInUserId);
					values.put("syncFlag", isSync);
					    
					    if(updateSettingByKey(loggedInUserId, "storage_location", values) <= 0){
					    	insertMissingSettings(loggedInUserId, "storage_location", values);
					    }
			}
			
			
		  /******************************** Save Show FB FRND  *****************************************/
			if(userSettings.isShowFBFriend()){
		        	
		        	ContentValues values = new ContentValues();
		        	
		        	values.put("key", "show_fb_frnd");
		        	values.put("value", "1");
					values.put("loggedInId", loggedInUserId);
					values.put("syncFlag", isSync);
					    
					    if(updateSettingByKey(loggedInUserId, "show_fb_frnd", values) <= 0){
					    	insertMissingSettings(loggedInUserId, "show_fb_frnd", values);
					    }
		    }else{
		        	ContentValues values = new ContentValues();
		        	
		        	values.put("key", "show_fb_frnd");
		        	values.put("value", "0");
					values.put("loggedInId", loggedInUserId);
					values.put("syncFlag", isSync);
					    
					    if(updateSettingByKey(loggedInUserId, "show_fb_frnd", values) <= 0){
					    	insertMissingSettings(loggedInUserId, "show_fb_frnd", values);
					    }
		    }
			
			
		  /******************************** Save Show TW FRND *****************************************/
			if(userSettings.isShowTWFriend()){
		     ContentValues values = new ContentValues();
		        	
		        	values.put("key", "show_tw_frnd");
		        	values.put("value", "1");
					values.put("loggedInId", loggedInUserId);
					values.put("syncFlag", isSync);
					    
					    if(updateSettingByKey(loggedInUserId, "show_tw_frnd", values) <= 0){
					    	insertMissingSettings(loggedInUserId, "show_tw_frnd", values);
					    }
		    }else{
		    	
		    	ContentValues values = new ContentValues();
		        	
		        	values.put("key", "show_tw_frnd");
		        	values.put("value", "0");
					values.put("loggedInId", loggedInUserId);
					values.put("syncFlag", isSync);
					    
					    if(updateSettingByKey(loggedInUserId, "show_tw_frnd", values) <= 0){
					    	insertMissingSettings(loggedInUserId, "show_tw_frnd", values);
					    }
		    }
			
			
			
		/******************************** Save Country ISD *****************************************/
			if(!TextUtils.isEmpty(userSettings.getCountry_isd())){
		        	
		        	ContentValues values = new ContentValues();
		        	
		        	values.put("key", "country_isd");
		        	values.put("value", userSettings.getCountry_isd());
					values.put("loggedInId", loggedInUserId);
					values.put("syncFlag", isSync);
					 
					 if(updateSettingByKey(loggedInUserId, "country_isd", values) <= 0){
						 insertMissingSettings(loggedInUserId, "country_isd", values);
					 }
			}
			
			
		
		/******************************** Save Facebook Connect URL  *****************************************/
			if(!TextUtils.isEmpty(userSettings.getFb_connect_url())){
		        	
		        	ContentValues values = new ContentValues();
		        	
		        	values.put("key", "fb_connect_url");
		        	values.put("value", userSettings.getFb_connect_url());
					values.put("loggedInId", loggedInUserId);
					values.put("syncFlag", isSync);
					
					  if(updateSettingByKey(loggedInUserId, "fb_connect_url", values) <= 0){
						   insertMissingSettings(loggedInUserId, "fb_connect_url", values);
					  } 
			}
			
			
		/******************************** Save Facebook Connection  *****************************************/
	        if(userSettings.isFacebook_connection()){
		        	
		        	ContentValues values = new ContentValues();
		        	
		        	values.put("key", "facebook_connection");
		        	values.put("value", "1");
					values.put("loggedInId", loggedInUserId);
					values.put("syncFlag", isSync);
					 	    
					    if(updateSettingByKey(loggedInUserId, "facebook_connection", values) <= 0){
					    	insertMissingSettings(loggedInUserId, "facebook_connection", values);
					    }
		    }else{
		    	ContentValues values = new ContentValues();
	        	
	        	values.put("key", "facebook_connection");
	        	values.put("value", "0");
				values.put("loggedInId", loggedInUserId);
				values.put("syncFlag", isSync);
				 	    
				    if(updateSettingByKey(loggedInUserId, "facebook_connection", values) <= 0){
				    	insertMissingSettings(loggedInUserId, "facebook_connection", values);
				    }
			}
			
				
			/******************************** Save Facebook Connected  *****************************************/
			if(userSettings.isFb_connected()){
			        	
			        	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "fb_connected");
			        	values.put("value", "1");
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						 	    
						    if(updateSettingByKey(loggedInUserId, "fb_connected", values) <= 0){
						    	insertMissingSettings(loggedInUserId, "fb_connected", values);
						    }
			    }else{
			    	ContentValues values = new ContentValues();
		        	
		        	values.put("key", "fb_connected");
		        	values.put("value", "0");
					values.put("loggedInId", loggedInUserId);
					values.put("syncFlag", isSync);
					 	    
					    if(updateSettingByKey(loggedInUserId, "fb_connected", values) <= 0){
					    	insertMissingSettings(loggedInUserId, "fb_connected", values);
					    }
				}			
				
				
			/******************************** Save Facebook Post Enabled  *****************************************/
			if(userSettings.isFb_post_enabled()){
				        	
				        	ContentValues values = new ContentValues();
				        	
				        	values.put("key", "fb_post_enabled");
				        	values.put("value", "1");
							values.put("loggedInId", loggedInUserId);
							values.put("syncFlag", isSync);
							 	    
							    if(updateSettingByKey(loggedInUserId, "fb_post_enabled", values) <= 0){
							    	insertMissingSettings(loggedInUserId, "fb_post_enabled", values);
							    }
			}else{
				    	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "fb_post_enabled");
			        	values.put("value", "0");
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						 	    
						    if(updateSettingByKey(loggedInUserId, "fb_post_enabled", values) <= 0){
						    	insertMissingSettings(loggedInUserId, "fb_post_enabled", values);
						    }
				}
			
				
				
	/******************************** Save TWITTER Connect URL  *****************************************/
				if(!TextUtils.isEmpty(userSettings.getTw_connect_url())){
			        	
			        	ContentValues values = new ContentValues();
			        	values.put("key", "tw_connect_url");
			        	values.put("value", userSettings.getTw_connect_url());
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						
						 if(updateSettingByKey(loggedInUserId, "tw_connect_url", values) <= 0){
							insertMissingSettings(loggedInUserId, "tw_connect_url", values); 
						 } 
				}
				
				
	/******************************** Save TWITTER Connected   *****************************************/
				if(userSettings.isTw_connected()){
				        	
				        	ContentValues values = new ContentValues();
				        	
				        	values.put("key", "tw_connected");
				        	values.put("value", "1");
							values.put("loggedInId", loggedInUserId);
							values.put("syncFlag", isSync);
							 	    
							    if(updateSettingByKey(loggedInUserId, "tw_connected", values) <= 0){
							    	insertMissingSettings(loggedInUserId, "tw_connected", values);
							    }
				    }else{
				    	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "tw_connected");
			        	values.put("value", "0");
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						 	    
						    if(updateSettingByKey(loggedInUserId, "tw_connected", values) <= 0){
						    	insertMissingSettings(loggedInUserId, "tw_connected", values);
						    }
					}			
					
					
	/******************************** Save TWITTER Post Enabled  *****************************************/
				if(userSettings.isTw_post_enabled()){
					        	
					        	ContentValues values = new ContentValues();
					        	
					        	values.put("key", "tw_post_enabled");
					        	values.put("value", "1");
								values.put("loggedInId", loggedInUserId);
								values.put("syncFlag", isSync);
								 	    
								    if(updateSettingByKey(loggedInUserId, "tw_post_enabled", values) <= 0){
								    	insertMissingSettings(loggedInUserId, "tw_post_enabled", values);
								    }
				}else{
					    	ContentValues values = new ContentValues();
				        	
				        	values.put("key", "tw_post_enabled");
				        	values.put("value", "0");
							values.put("loggedInId", loggedInUserId);
							values.put("syncFlag", isSync);
							 	    
							    if(updateSettingByKey(loggedInUserId, "tw_post_enabled", values) <= 0){
							    	insertMissingSettings(loggedInUserId, "tw_post_enabled", values);
							    }
					}
				
					
					
		/******************************** Save TWITTER Connection  *****************************************/
				if(userSettings.isTwitter_connection()){
				        	
				        	ContentValues values = new ContentValues();
				        	
				        	values.put("key", "twitter_connection");
				        	values.put("value", "1");
							values.put("loggedInId", loggedInUserId);
							values.put("syncFlag", isSync);
							 	    
							    if(updateSettingByKey(loggedInUserId, "twitter_connection", values) <= 0){
							    	insertMissingSettings(loggedInUserId, "twitter_connection", values);
							    }
				    }else{
				    	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "twitter_connection");
			        	values.put("value", "0");
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						 	    
						    if(updateSettingByKey(loggedInUserId, "twitter_connection", values) <= 0){
						    	insertMissingSettings(loggedInUserId, "twitter_connection", values);
						    }
					}			
					
					
					/******************************** Save VSMS Allowed Option **********************************/
					if(userSettings.isVsms_allowed()){
				        	
				        	ContentValues values = new ContentValues();
				        	
				        	values.put("key", "vsms_allowed");
				        	values.put("value", "1");
							values.put("loggedInId", loggedInUserId);
							values.put("syncFlag", isSync);
							 	    
							    if(updateSettingByKey(loggedInUserId, "vsms_allowed", values) <= 0){
							    	insertMissingSettings(loggedInUserId, "vsms_allowed", values);
							    }
				    }else{
				    	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "vsms_allowed");
			        	values.put("value", "0");
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						 	    
						    if(updateSettingByKey(loggedInUserId, "vsms_allowed", values) <= 0){
						    	insertMissingSettings(loggedInUserId, "vsms_allowed", values);
						    }
					}	
					
				    /********************************** Phone Length **********************************************/
					if(userSettings.getPhone_len() >= 0){
			        	
			        	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "phone_len");
			        	values.put("value", String.valueOf(userSettings.getPhone_len()));
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						 	    
						    if(updateSettingByKey(loggedInUserId, "phone_len", values) <= 0){
						    	insertMissingSettings(loggedInUserId, "phone_len", values);
						    }
			        }
					
					/*********************************** Send Email For IV **********************************************/
					if(userSettings.isSend_email_for_iv()){
				        	
				        	ContentValues values = new ContentValues();
				        	
				        	values.put("key", "send_email_for_iv");
				        	values.put("value", "1");
							values.put("loggedInId", loggedInUserId);
							values.put("syncFlag", isSync);
							 	    
							    if(updateSettingByKey(loggedInUserId, "send_email_for_iv", values) <= 0){
							    	insertMissingSettings(loggedInUserId, "send_email_for_iv", values);
							    }
				    }else{
				    	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "send_email_for_iv");
			        	values.put("value", "0");
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						 	    
						    if(updateSettingByKey(loggedInUserId, "send_email_for_iv", values) <= 0){
						    	insertMissingSettings(loggedInUserId, "send_email_for_iv", values);
						    }
					}	
	 
					
					/*************************************Send Email For VB **********************************************/
					if(userSettings.isSend_email_for_vb()){
				        	
				        	ContentValues values = new ContentValues();
				        	
				        	values.put("key", "send_email_for_vb");
				        	values.put("value", "1");
							values.put("loggedInId", loggedInUserId);
							values.put("syncFlag", isSync);
							 	    
							    if(updateSettingByKey(loggedInUserId, "send_email_for_vb", values) <= 0){
							    	insertMissingSettings(loggedInUserId, "send_email_for_vb", values);
							    }
				    }else{
				    	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "send_email_for_vb");
			        	values.put("value", "0");
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						 	    
						    if(updateSettingByKey(loggedInUserId, "send_email_for_vb", values) <= 0){
						    	insertMissingSettings(loggedInUserId, "send_email_for_vb", values);
						    }
					}	
					/*********************************** Send Email For VSMS ************************************************/
					if(userSettings.isSend_email_for_vsms()){
				        	
				        	ContentValues values = new ContentValues();
				        	
				        	values.put("key", "send_email_for_vsms");
				        	values.put("value", "1");
							values.put("loggedInId", loggedInUserId);
							values.put("syncFlag", isSync);
							 	    
							    if(updateSettingByKey(loggedInUserId, "send_email_for_vsms", values) <= 0){
							    	insertMissingSettings(loggedInUserId, "send_email_for_vsms", values);
							    }
				    }else{
				    	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "send_email_for_vsms");
			        	values.put("value", "0");
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						 	    
						    if(updateSettingByKey(loggedInUserId, "send_email_for_vsms", values) <= 0){
						    	insertMissingSettings(loggedInUserId, "send_email_for_vsms", values);
						    }
					}	
						
						/************************** Send SMS For IV *******************************************************/
					if(userSettings.isSend_sms_for_iv()){
				        	
				        	ContentValues values = new ContentValues();
				        	
				        	values.put("key", "send_sms_for_iv");
				        	values.put("value", "1");
							values.put("loggedInId", loggedInUserId);
							values.put("syncFlag", isSync);
							 	    
							    if(updateSettingByKey(loggedInUserId, "send_sms_for_iv", values) <= 0){
							    	insertMissingSettings(loggedInUserId, "send_sms_for_iv", values);
							    }
				    }else{
				    	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "send_sms_for_iv");
			        	values.put("value", "0");
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						 	    
						    if(updateSettingByKey(loggedInUserId, "send_sms_for_iv", values) <= 0){
						    	insertMissingSettings(loggedInUserId, "send_sms_for_iv", values);
						    }
					}	
					
					
					/**************************** Send SMS For VB ********************************************************/
					if(userSettings.isSend_sms_for_vb()){
				        	
				        	ContentValues values = new ContentValues();
				        	
				        	values.put("key", "send_sms_for_vb");
				        	values.put("value", "1");
							values.put("loggedInId", loggedInUserId);
							values.put("syncFlag", isSync);
							 	    
							    if(updateSettingByKey(loggedInUserId, "send_sms_for_vb", values) <= 0){
							    	insertMissingSettings(loggedInUserId, "send_sms_for_vb", values);
							    }
				    }else{
				    	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "send_sms_for_vb");
			        	values.put("value", "0");
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						 	    
						    if(updateSettingByKey(loggedInUserId, "send_sms_for_vb", values) <= 0){
						    	insertMissingSettings(loggedInUserId, "send_sms_for_vb", values);
						    }
					}	
					
					
					/************************ Send SMS For VSMS **********************************************************/
					if(userSettings.isSend_sms_for_vsms()){
				        	
				        	ContentValues values = new ContentValues();
				        	
				        	values.put("key", "send_sms_for_vsms");
				        	values.put("value", "1");
							values.put("loggedInId", loggedInUserId);
							values.put("syncFlag", isSync);
							 	    
							    if(updateSettingByKey(loggedInUserId, "send_sms_for_vsms", values) <= 0){
							    	insertMissingSettings(loggedInUserId, "send_sms_for_vsms", values);
							    }
				    }else{
				    	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "send_sms_for_vsms");
			        	values.put("value", "0");
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						 	    
						    if(updateSettingByKey(loggedInUserId, "send_sms_for_vsms", values) <= 0){
						    	insertMissingSettings(loggedInUserId, "send_sms_for_vsms", values);
						    }
					}	
					
					
					       
					/********************************* Last Fetched Contact Transaction Number ***************************/
					if(userSettings.getLast_fetched_contact_trno() >= 0){
			        	
			        	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "last_fetched_contact_trno");
			        	values.put("value", String.valueOf(userSettings.getLast_fetched_contact_trno()));
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
							
								if(updateSettingByKey(loggedInUserId, "last_fetched_contact_trno", values) <= 0){
									insertMissingSettings(loggedInUserId, "last_fetched_contact_trno", values);
								} 
			        }
					
					/********************************** Last Fetched Msg Activity Id ********************************/
					if(userSettings.getLast_fetched_msg_activity_id() >= 0){
			        	
			        	ContentValues values = new ContentValues();
			        	
			        	values.put("key","last_fetched_msg_activity_id");
			        	values.put("value",String.valueOf(userSettings.getLast_fetched_msg_activity_id()));
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
								
								if(updateSettingByKey(loggedInUserId, "last_fetched_msg_activity_id", values) <= 0){
									insertMissingSettings(loggedInUserId, "last_fetched_msg_activity_id", values);
								}
			        }
					
					/******************************* Last Fetched Msg Id ************************************************/
					if(userSettings.getLast_fetched_msg_id() >= 0){
			        	
			        	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "last_fetched_msg_id");
			        	values.put("value", String.valueOf(userSettings.getLast_fetched_msg_id()));
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
							
								if(updateSettingByKey(loggedInUserId, "last_fetched_msg_id", values) <= 0){
									insertMissingSettings(loggedInUserId, "last_fetched_msg_id", values);
								}
			        }
					
					
					/***************************** Last Fetched Profile Transaction Number ******************************/
					if(userSettings.getLast_fetched_profile_trno() >= 0){
			        	
			        	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "last_fetched_profile_trno");
			        	values.put("value", String.valueOf(userSettings.getLast_fetched_profile_trno()));
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
							 	     
								if(updateSettingByKey(loggedInUserId, "last_fetched_profile_trno", values) <= 0){
									insertMissingSettings(loggedInUserId, "last_fetched_profile_trno", values);
								} 
			        }
					
					/***************************  VB Enable *****************************************************/
					if(userSettings.isVb_enable()){
			        	
			        	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "vb_enable");
			        	values.put("value", "1");
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						
						    if(updateSettingByKey(loggedInUserId, "vb_enable", values) <= 0){
						    	insertMissingSettings(loggedInUserId, "vb_enable", values);
						    }
			        }else{
			        	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "vb_enable");
			        	values.put("value", "0");
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						
						    if(updateSettingByKey(loggedInUserId, "vb_enable", values) <= 0){
						    	insertMissingSettings(loggedInUserId, "vb_enable", values); 
						    }
				        } 
					
					/************************ Share Location *******************************************************/
					if(userSettings.isShare_location()){
						
						ContentValues values = new ContentValues();
			        	
			        	values.put("key", "share_location");
			        	values.put("value", "1");
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						   
						   if(updateSettingByKey(loggedInUserId, "share_location", values) <= 0){
							   insertMissingSettings(loggedInUserId, "share_location", values);
						   }
			        }else{
			        		ContentValues values = new ContentValues();
				        	
				        	values.put("key", "share_location");
				        	values.put("value", "0");
							values.put("loggedInId", loggedInUserId);
							values.put("syncFlag", isSync);
							 
							   if(updateSettingByKey(loggedInUserId, "share_location", values) <= 0){
								   insertMissingSettings(loggedInUserId, "share_location", values);
							   }
				        }
					
					/***************************** User Manual Trans ********************************************/
					if(userSettings.isUsr_manual_trans()){
			        	
			        	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "usr_manual_trans");
			        	values.put("value", "1");
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						 	    
						    if(updateSettingByKey(loggedInUserId, "usr_manual_trans", values) <= 0){
						    	insertMissingSettings(loggedInUserId, "usr_manual_trans", values);
						    }
			        }else{
			        	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "usr_manual_trans");
			        	values.put("value", "1");
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						 	    
						    if(updateSettingByKey(loggedInUserId, "usr_manual_trans", values) <= 0){
						    	insertMissingSettings(loggedInUserId, "usr_manual_trans", values);
						    }
				        } 
					
					/**************************** Country Manual Trans *******************************************/
					if(userSettings.isCountry_manual_trans()){
			        	
			        	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "country_manual_trans");
			        	values.put("value", "1");
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						
						// Only the country_manual_trans update and the voicemails_info update
						// assign settingsObj; every earlier update result is used only to decide
						// on an insert. Because this key is written on both branches, the method's
						// return starts from this update's result.
						settingsObj = updateSettingByKey(loggedInUserId, "country_manual_trans", values);
						 	    
						    if(settingsObj <= 0){
						    	insertMissingSettings(loggedInUserId, "country_manual_trans", values);
						    }
			        }else{
			        	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "country_manual_trans");
			        	values.put("value", "0");
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						
						settingsObj = updateSettingByKey(loggedInUserId, "country_manual_trans", values);
						 	    
						    if(settingsObj <= 0){
						    	insertMissingSettings(loggedInUserId, "country_manual_trans", values);
						    }
				        }
					
					/*********************************** Voice Mail Info ********************************************/
					if(null != userSettings.getVoiceMailInfoBeans() && userSettings.getVoiceMailInfoBeans().size() > 0){
			        	
			        	ContentValues values = new ContentValues();
			        	
			        	values.put("key", "voicemails_info");
			        	values.put("value", userSettings.getVoiceMailsInfoString());
						values.put("loggedInId", loggedInUserId);
						values.put("syncFlag", isSync);
						
						// Here existence is checked first instead of relying on the update count.
						// When the key is present, settingsObj becomes that update's result.
						// Otherwise the row goes in through insertAll directly, which skips
						// insertMissingSettings's id check and leaves settingsObj unchanged.
						if (hasSettingKey(loggedInUserId, "voicemails_info")) {
							settingsObj = updateSettingByKey(loggedInUserId, "voicemails_info", values);	
						} else {
							Engine.getInstance().getDatabaseManager().insertAll(TableType.SettingsTable, 
			        				new ContentValues[] {values});	
						}
						
			        }
			
	    	 }
	    	 
	    	 // Result: 0 for a null bean. Otherwise it is the voicemails_info update result when
	    	 // that row existed, else the country_manual_trans update result, which is 0 or less
	    	 // when that row had to be inserted.
	    	 return settingsObj;
	    	 
	     }
	    
  /**
   * Adds each support contact to the profile and contact tables as a profile row and a contact
   * data row sharing one negative id. A null list is replaced by whatever the support-contact
   * table holds; if that is also null, nothing happens.
   */
  public void insertSupportContactsToContacts(ArrayList<SupportContactBean> supportContactBeans) {
        if (supportContactBeans == null) {
        	// The reload goes through getSupportContacts2, which returns an empty list for an
        	// empty table; the method then inserts two empty arrays.
        	ArrayList<SupportContactBean> cursorToSupportContacts = getSupportContacts2();
            supportContactBeans = cursorToSupportContacts;
        }
       
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().logInfo("insertSupportToContactTable() : Entry");
        }

        if (null == supportContactBeans ) {
            return;
        }

        // Ids count down from -1, so three contacts get -1, -2 and -3 in list order. The counter
        // starts afresh on every call, so repeated calls reuse the same ids.
        long id = -1;
        int next = 0;
        // Both arrays are sized to the list, and each slot is filled exactly once by the loop.
        ContentValues[] rawContacsCV = new ContentValues[supportContactBeans.size()];
        ContentValues[] contactsCV = new ContentValues[supportContactBeans.size()];

        ContentValues values;
        values = null;
        SupportContactBean bean;
        Context context = WelravoApp.getAppContext();
        for (SupportContactBean cb : supportContactBeans) {
            // Prepare raw contact's content values to insert with a unique negative id.

            values = new ContentValues();
            bean = cb;
            // The profile row links the negative id to the support contact's IV_USER_ID, uses the
            // support category as its display name, and sets IS_IV to 1.
            values.put("CONTACT_ID", id);
            values.put("IS_IV", 1);
            values.put("IV_USER_ID", bean.getContactId());
            values.put("DISPLAY_NAME", bean.getSupportCategory());
            rawContacsCV[next] = values;

            // Called for each contact before any row is inserted, so the ids are registered even
            // if the inserts below fail.
            ContactRepository.addToStoredSet(bean.getContactId());

            // Prepare data content values to insert with the above id.

            values = new ContentValues();
            // The data row uses the same negative id for both CONTACT_ID and CONTACT_DATA_ID,
            // tying it to the profile row built above. It stores the phone both raw and, as given,
            // in the normalized column.
            values.put("CONTACT_ID", id);
            values.put("CONTACT_DATA_ID", id);
            values.put("CONTACT_DATA_VALUE", bean.getPhone());
            values.put("CONTACT_DATANUM_NORMALIZED", bean.getPhone());
            values.put("CONTACT_TYPE", 1);
            values.put("IV_USER_ID", bean.getContactId());
            values.put("CONTACT_DATA_TYPE","p");
            // FORMATTED_NUMBER is the only column that goes through Common.normalizePhoneNumber;
            // the raw phone is passed as both number arguments.
            String phoneNumber =Common.normalizePhoneNumber(context, bean.getPhone(), bean.getPhone());
            values.put("FORMATTED_NUMBER",phoneNumber);
            contactsCV[next] = values;

            // id and next advance together, so slot next in both arrays holds the pair built for
            // the same contact.
            --id;
            ++next;
        }

        // Profile rows go in before contact rows, in two separate insertAll calls whose results
        // are not checked. Neither call is inside a try block here, so an exception reaches the
        // caller.
        Engine.getInstance().getDatabaseManager().insertAll(TableType.ProfileTable, rawContacsCV);
        Engine.getInstance().getDatabaseManager().insertAll(TableType.ContactTable, contactsCV);

    }

	/**
	 * Parses obj as a JSON object and returns the string for key. The result is null when either
	 * argument is blank, when the key is absent, or when obj is not valid JSON. For key "a" and
	 * obj {"a":"x"} the result is "x"; for obj {"b":1} it is null.
	 */
	public static String getJsonValue(String key, String obj){
		
		JSONObject tot = null;
		String json_obj_val = null;
		if(TextUtils.isEmpty(key) || TextUtils.isEmpty(obj))
			return json_obj_val;
		
		try {
			tot = new JSONObject(obj);
			if(tot.has(key)){
				json_obj_val = tot.getString(key);
			}
		} catch (JSONException e) {
			// Malformed JSON prints the stack trace and falls through to return null.
			e.printStackTrace();
		}
			
		return json_obj_val;
		
	}
	
	/**
	 * True when the version in remote config "android_current_version" is newer than the installed
	 * one. Both are compared as the splash check does: dots stripped, the rest read as an integer.
	 * An empty or non-numeric version gives false.
	 */
	public boolean checkUpgradeAvailable(Context context) {
	    String latestVersion = FirebaseRemoteConfig.getInstance().getString("android_current_version");
	    String currentVersion = null;
	    try {
	        // versionName is read from the installed package; a failed lookup leaves it null,
	        // which the check below turns into false.
	        currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    // A missing remote value reads as empty here, so no upgrade is reported until the config
	    // supplies one.
	    if (TextUtils.isEmpty(latestVersion) || TextUtils.isEmpty(currentVersion)) {
	        return false;
	    }
	    try {
	        // Worked case: installed "3.1.2" becomes 312 and remote "3.1.4" becomes 314, so 312 <
	        // 314 and the result is true. Equal versions give false.
	        return Integer.parseInt(currentVersion.replaceAll("\\.", "")) < Integer.parseInt(latestVersion.replaceAll("\\.", ""));
	    } catch (NumberFormatException e) {
	        return false;
	    }
	}

	/**
	 * Reports whether the device has at least one account of type "com.google". When
	 * PermissionUtil.hasPermissions reports the contacts permissions as not all granted, it
	 * returns true without asking AccountManager.
	 */
	public static boolean hasGoogleAccount(Context context) {
	    if(!PermissionUtil.hasPermissions(context, PermissionUtil.contactsPermissions))
            return true;
		AccountManager accMan = AccountManager.get(context);
	    // getAccountsByType returns an array that is empty when no such account exists, so the
	    // length test below decides the result.
	    Account[] accArray = accMan.getAccountsByType("com.google");
	    return accArray.length < 1 ? false : true;
	}
	
	/**
	 * Builds an intent that starts adding a Google account. deviceVersion is compared against 15
	 * as an API level: at 15 or above it uses the platform's add-account settings action, and
	 * below that it names an account setup activity by class. FLAG_ACTIVITY_NEW_TASK lets the
	 * caller start it from a non-activity context.
	 */
	public static Intent buildAddAccountIntent(int deviceVersion) {
		Intent intent = null;
	    if (deviceVersion >= 15) {
	        intent = new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT)
	                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // The account_types extra narrows the add-account screen to the "com.google" type.
	        intent.putExtra("account_types", new String[] {"com.google"});
	    } else {
	        intent = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // Below level 15 the intent is explicit, so starting it depends on that component
	        // being installed on the device.
	        intent.setClassName("com.google.android.gsf", "com.google.android.gsf.login.AccountIntroActivity");
	    }
	    return intent;
	}
	
	 /**
	  * Tells whether the user already has a settings row whose key equals dataType, ignoring case.
	  * It loads all of the user's rows and scans them in code rather than filtering by key in the
	  * query, and returns false on any exception.
	  */
	 public boolean hasSettingKey(long loggedInUserId, String dataType){
		boolean found = false;
		
		if (Engine.loggingEnabled) {
	            WelravoApp.getAppCore().logDebug("getUserSettingsOfUser() : Entry");
	      }

	        String[] columns = {"*"};
	        
	        // Only the user id is bound; the key comparison happens in the loop, so it is
	        // case-insensitive, unlike a plain key filter in the query.
	        String[] selectionArgs = {String.valueOf(loggedInUserId)};
	        Cursor cursor = null;
	        try {
	            cursor = Engine.getInstance().
	                    getDatabaseManager().
	                    queryTable(TableType.SettingsTable,
	                          columns,
	                          "loggedInId = ? ",
	                          selectionArgs,
	                          null, null, null);
	            
	            if (cursor != null) {
	                cursor.moveToFirst();
		            while (!cursor.isAfterLast()) { 
				     // The scan stops at the first match; a user with no rows, or a null cursor,
				     // leaves found false.
				     if (cursor.getString(cursor.getColumnIndex("key")).equalsIgnoreCase(dataType)) {
	        			    found = true;
					     break;
				    }
		             cursor.moveToNext();
		            }
	            }
	        } catch (Exception e) {
	            if (Engine.loggingEnabled) {
	                WelravoApp.getAppCore().logError("getUserSettingsOfUser() : Exception is : " + e);
	            }
	            // The finally block still runs after this return, so the cursor is closed on
	            // failure as well.
	            return false;
	        } finally {
	            if (cursor != null) {
	                cursor.close();
	            }
	        }
		  
		  return found;
	}

	
	 
	
	
}
