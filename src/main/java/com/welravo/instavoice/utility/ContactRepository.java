/*
 * A singleton repository over the local ContactTable and ProfileTable, plus two id collections
 * kept by the engine's configuration reader: a comma-separated string and a serialized set.
 * Lookups query ContactTable through the DatabaseManager and pass the cursor to toContactBeans,
 * which turns each row into a ContactBean and closes the cursor. Writes go through toContentValues
 * and updateTable, deleteRows or insertAll. Device contacts come from the platform contacts
 * provider, and only when READ_CONTACTS is granted. Several lookups reuse one-element argument
 * arrays held in fields, so calls on the shared instance overwrite each other's arguments. release
 * closes the compiled insert statement and drops the instance, so the next getInstance builds a
 * new one.
 */
package com.welravo.instavoice.utility;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.ContactSyncHelper;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.service.LocalImageDownloadService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;

public class ContactRepository {
	/**
	 * Created by the first getInstance call and set back to null by release.
	 */
	private static ContactRepository instance = null;
	/**
	 * Compiled once by getInsertStatement and closed by release; its 23 placeholders follow the
	 * column order in the compiled SQL, so callers must bind values in that order.
	 */
	private SQLiteStatement insertStatement;
	/**
	 * Reused by getContactsByContactId: each call overwrites slot 0 before querying.
	 */
	private String[] contactIdArgs;


	/**
	 * Projection for the full-row queries whose cursors are turned into ContactBean objects by
	 * toContactBeans.
	 */
	private static final String[] contactColumns = {
		"_id",
		"CONTACT_ID",
		"CONTACT_DATA_NAME",
		"CONTACTLOOKUPKEY",
		"CONTACTFBID",
		"CONTACTTWITTERID",
		"PROFILE_PIC_ID",
		"PROFILE_PIC_VERSION",
		"PIC_LOCAL_PATH",
		"PIC_REMOTE_PATH",
		"CONTACT_TYPE",
		"CONTACT_DATA_ID",
		"CONTACT_DATA_TYPE",
		"CDATA_VERSION",
		"CONTACT_DATANUM_NORMALIZED",
		"CONTACT_DATA_VALUE",
		"CONTACT_DATASUBTYPE",
		"IV_USER_ID",
		"LOCAL_SYNC",
		"SERVER_SYNC",
		"VSMS_USER",
		"DELETE_SYNC_FLAG",
		"JOINED_TIME",
		"FORMATTED_NUMBER",
		"PROFILE_PIC_CONTENT_URI"
	};

	
	static {
		// The count query is built but not kept; the engine's preferences are touched on class load.
		Engine.getInstance().getConfigurationReader();
		String contactCountQuery = "select count(distinct(ContactTable.CONTACT_ID)) from "
			+ " ContactTable "
			+ " where ContactTable.CONTACT_ID > 0 and"
			+ " length(ContactTable.CONTACT_DATA_VALUE) > " + 7;
	}

	
	/**
	 * Compiles the insert statement eagerly. If compiling throws, getInsertStatement records the
	 * error and leaves the statement null, so the next getInsertStatement call tries again.
	 */
	private ContactRepository() {
		ContentValues contentValues = new ContentValues();
		contactIdArgs = new String[1];
		initStatement();
	}

	/**
	 * Returns null, not an empty list, when the cursor is null or already closed, which is what
	 * callers get when their query threw. Otherwise it returns one bean per row, in cursor order:
	 * a 3-row cursor gives a 3-element list and an empty cursor gives an empty list.
	 */
	private ArrayList<ContactBean> toContactBeans(	Cursor contactCursor) {
		if (contactCursor == null || contactCursor.isClosed()) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore()
						.debug("convertContactCursorToBean() : Noting to convert");
			}
			return null;
		}

		ArrayList<ContactBean> contactBeanList = new ArrayList<ContactBean>(
				contactCursor.getCount());
		// Cursors start before the first row. On an empty cursor moveToFirst fails and isAfterLast
		// is already true, so the loop body never runs.
		contactCursor.moveToFirst();
		while (!contactCursor.isAfterLast()) {
			ContactBean contactsBean = new ContactBean(contactCursor, 1);
			contactBeanList.add(contactsBean);
			contactCursor.moveToNext();
		}
		// The cursor is closed here, so callers must not read it after this method returns.
		contactCursor.close();

		return contactBeanList;
	}
	
	
	/**
	 * Appends without de-duplication: stored "12,15" plus "20" becomes "12,15,20", and appending
	 * "15" again yields "12,15,20,15". Empty input leaves the stored value untouched.
	 */
	public static void appendToStoredList(String groupIds) {
		if (TextUtils.isEmpty(groupIds))
			return;
		String value = Engine.getInstance().getConfigurationReader().getStoredIds();
		if (!TextUtils.isEmpty(value))
			value = value + "," + groupIds;
		else
			value = groupIds;
		Engine.getInstance().getConfigurationReader().setStoredIds(value);
	}
    
    /**
     * A missing stored set counts as not containing the id.
     */
    public static boolean isInStoredSet(String id) {
        HashSet<String> storedSet = Engine.getInstance().getConfigurationReader().getStoredSet(Engine.getInstance().getConfigurationReader().getStoredSetKey());
        if (storedSet == null) return false;
        return storedSet.contains(id);
    }
	

	public static ContactRepository getInstance() {
		if (instance == null)
			instance = new ContactRepository();

		return instance;
	}

	/**
	 * Matches only on exact equality of CONTACT_DATA_VALUE, with no partial or name match.
	 */
	private String numberWhereClause = "CONTACT_DATA_VALUE = ?";
	/**
	 * Argument slot reused by getContactsByNameOrEmail on every call.
	 */
	private String[] numberArgs = new String[1];
	/**
	 * Argument slot reused by hasDataValue on every call.
	 */
	String[] existsArgs = new String[1];



	/**
	 * Returns true whether or not the statement compiled; check getInsertStatement for null to
	 * know the outcome.
	 */
	private boolean initStatement() {
		getInsertStatement();
		return true;
	}

    /**
     * Sets SERVER_SYNC to 1 on every row with this CONTACT_DATA_ID. Returns the updated row count,
     * or -1 when updateContactValues caught an exception.
     */
    public int markServerSynced(long contactDataId) {
        ContentValues values = new ContentValues();
        values.put("SERVER_SYNC",
                1);
        return updateContactValues(
                values,
                "CONTACT_DATA_ID=?",
                new String[] { String.valueOf(contactDataId) });

    }
    
	/**
	 * Returns the CONTACT_ID of the first row the query yields for this exact data value, or 0
	 * when nothing matches. That is why findContactsByValue treats only ids above 0 as found.
	 */
	public long getContactIdByValue(String value) {
		DatabaseManager db = Engine.getInstance().getDatabaseManager();
		Cursor cursor = db.queryTable(TableType.ContactTable, null, "CONTACT_DATA_VALUE= ?", new String[]{value}, null, null, null);
		long id = 0;
		if (cursor != null && cursor.moveToNext()) {
			int column = cursor.getColumnIndex("CONTACT_ID");
			id = cursor.getLong(column);
		}
		if (cursor != null)
			cursor.close();
		return id;
	}
	
	/**
	 * The contact data rows of the contact that owns this data value (number or address); empty
	 * when no contact has it.
	 */
	public ArrayList<ContactBean> findContactsByValue(String value) {
		long contactId = getContactIdByValue(value);
		return contactId > 0 ? getContactsByContactId(contactId) : new ArrayList<ContactBean>();
	}

	/**
	 * Adds the IV user ids to the stored set of known app users.
	 */
	public void addContactIds(ArrayList<String> ivUserIds) {
		if (ivUserIds == null) {
			return;
		}
		for (String id : ivUserIds) {
			if (!TextUtils.isEmpty(id)) {
				addToStoredSet(id);
			}
		}
	}

	/**
	 * A contact's stored name or picture changed: the chat tiles are rebuilt so they show it.
	 */
	public static void refreshContact(String ivUserId) {
		com.welravo.instavoice.appcore.ChatTilesDataManager.getInstance().setNeedsRebuildGlobal(true);
	}

	/**
	 * The left outer join keeps message receivers of type 'iv' that have no ProfileTable row with
	 * the same IV_USER_ID. The set collapses receivers that appear in many messages. Returns null
	 * only when the query gives no cursor.
	 */
	public HashSet<String> getOrphanReceiverIds() {
		DatabaseManager db = Engine.getInstance().getDatabaseManager();
		String q = "select MessageTable.RECEIVER_ID from MessageTable left outer join ProfileTable on (ProfileTable.IV_USER_ID = MessageTable.RECEIVER_ID) where MessageTable.RECEIVER_TYPE='iv' and ProfileTable.IV_USER_ID is null";
		Cursor cursor = db.rawQuery(q, null);
		if (cursor == null)
			return null;
		HashSet<String> ret = new HashSet<String>();
		while (cursor.moveToNext()) {
			ret.add(cursor.getString(0));
		}
		if (cursor != null)
			cursor.close();
		return ret;
	}
	
	/**
	 * Joins every non-null GROUP_ID into one comma string, so rows "g1" and "g2" give "g1,g2", and
	 * appends that string to the stored list. With no rows, ids stays null and appendToStoredList
	 * returns without writing.
	 */
	public void saveGroupIds() {
		DatabaseManager db = Engine.getInstance().getDatabaseManager();
		Cursor cursor = db.rawQuery("select GROUP_ID from ProfileTable where GROUP_ID is not null", null);
		if (cursor == null)
			return;
		String ids = null;
		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			if (TextUtils.isEmpty(ids))
				ids = id;
			else
				ids = ids + "," + id;
		}
		if (cursor != null)
			cursor.close();
		appendToStoredList(ids);
	}
	
	/**
	 * Collects every IV_USER_ID above 0 from ProfileTable into one comma-joined string and passes
	 * that string to addToStoredSet. With no rows, ids is null, which addToStoredSet ignores.
	 */
	public void saveIvUserIds() {
		DatabaseManager db = Engine.getInstance().getDatabaseManager();
		Cursor cursor = db.rawQuery("select IV_USER_ID from ProfileTable where IV_USER_ID>0", null);
		if (cursor == null)
			return;
		String ids = null;
		while (cursor.moveToNext()) {
			String id = cursor.getString(0);
			if (TextUtils.isEmpty(ids))
				ids = id;
			else
				ids = ids + "," + id;
		}
		if (cursor != null)
			cursor.close();
		addToStoredSet(ids);
	}
	
	
    /**
     * The set is serialized and saved only when remove changed it, so removing an absent id writes
     * nothing.
     */
    public static void removeFromStoredSet(String id) {
        HashSet<String> storedSet = Engine.getInstance().getConfigurationReader().getStoredSet(
                Engine.getInstance().getConfigurationReader().getStoredSetKey());
        boolean modified = storedSet.remove(id);
        if (modified) {
            String serialized = Engine.getInstance().getConfigurationReader().serializeSet(storedSet);
            Engine.getInstance().getConfigurationReader().saveStoredSet(serialized);
        }
    }

	/**
	 * Closes the statement before dropping the instance, so a later getInstance compiles a new one
	 * against the current database.
	 */
	public static void release() {
		if (instance != null) {
			if (instance.insertStatement != null)
				instance.insertStatement.close();
			instance.insertStatement = null;
		}
		instance = null;
	}

	/**
	 * A null path counts as the default picture, as does any path containing
	 * "default_profile_pic.jpg".
	 */
	public static  boolean isDefaultPic(String contactPicLocalPath) {
		if(contactPicLocalPath == null)return 	true;
		if(contactPicLocalPath.contains("default_profile_pic.jpg"))return 	true;
		return 	false;
	}

	/**
	 * Counts ProfileTable rows with IV_USER_ID above 0, subtracts 2 and clamps at zero: 5 rows
	 * give 3, and 1 row gives 0. If the query throws, c stays null and the result is 0.
	 */
	public int getIvUserCount() {
		Cursor c = null;
		try {
			DatabaseManager db = Engine.getInstance().getDatabaseManager();
			c = db.rawQuery(
					"select count(*) from ProfileTable where IV_USER_ID > 0 ",
					null);

		} catch (Exception e) {
			e.printStackTrace();
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().warn(
						"getAllIVUsersCount() : caught exception" + e);
			}
        FirebaseCrashlytics.getInstance().recordException(e);
		}
		int count = 0;
		if (c != null) {
			c.moveToNext();
			count = c.getInt(0) - 2;
			if (count < 0) {
				count = 0;
			}
			c.close();
		}
		return count;
	}
	
	
    /**
     * Returns all rows with six columns. The caller owns the cursor and must close it.
     */
    public Cursor getAllContactsCursor() {
        
        String[] columns = new String[] {
                "CONTACT_DATA_ID",
                "CDATA_VERSION",
                "CONTACT_DATA_NAME",
                "CONTACT_DATA_VALUE",
                "PROFILE_PIC_ID",
                "PROFILE_PIC_VERSION"
        };
        Cursor querCursor = Engine.getInstance().getDatabaseManager()
                .queryTable(TableType.ContactTable, columns, null, null, null, null, null);
        return querCursor;
    }

	
	/**
	 * Returns the name of the first row whose data value equals the input. Returns null for empty
	 * input, for no match, or when the query threw. Shares dataNameArgs with any concurrent call.
	 */
	public String getContactNameByValue(String value) {
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		Cursor cursor = null;

		String resultContact = null;


		String[] strQueryFilterIds = new String[] {
			"CONTACT_DATA_NAME"	};

		try {
			dataNameArgs[0] = value;
			cursor = Engine.getInstance().getDatabaseManager().queryTable(TableType.ContactTable, strQueryFilterIds,
					valueWhereClause, dataNameArgs, null, null, null);
		
		
		} catch (Exception e) {
			e.printStackTrace();
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().warn(
						"getContactByDataValue() : caught exception");
			}
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			resultContact = cursor.getString(cursor
					.getColumnIndex("CONTACT_DATA_NAME"));

		}

		if (cursor != null)
			cursor.close();

		return resultContact;
	}

	/**
	 * Lazily compiles the insert statement. The column list leaves out _id and
	 * PROFILE_PIC_CONTENT_URI. Any exception is recorded and the method returns whatever is
	 * stored, which is null if compiling has never succeeded.
	 */
	public SQLiteStatement getInsertStatement() {
		try {
			if (insertStatement == null) {
				insertStatement = Engine.getInstance().getDatabaseManager().db
						.compileStatement("insert into ContactTable(CONTACT_ID,CONTACT_DATA_NAME,CONTACTLOOKUPKEY,CONTACTFBID,CONTACTTWITTERID,PROFILE_PIC_ID,PROFILE_PIC_VERSION,PIC_LOCAL_PATH,PIC_REMOTE_PATH,CONTACT_TYPE,CONTACT_DATA_ID,CONTACT_DATA_TYPE,CDATA_VERSION,CONTACT_DATANUM_NORMALIZED,CONTACT_DATA_VALUE,CONTACT_DATASUBTYPE,IV_USER_ID,VSMS_USER,LOCAL_SYNC,SERVER_SYNC,DELETE_SYNC_FLAG,JOINED_TIME,FORMATTED_NUMBER) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, ?)");
			}

		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return insertStatement;
	}

	/**
	 * Each call reads the whole set, adds the id and writes the whole re-serialized set back.
	 * Empty ids are skipped.
	 */
	public static void addToStoredSet(String id) {
		if (TextUtils.isEmpty(id)) return;
		HashSet<String> storedSet = Engine.getInstance().getConfigurationReader().getStoredSet(
				Engine.getInstance().getConfigurationReader().getStoredSetKey());
		storedSet.add(id);
		String serialized = Engine.getInstance().getConfigurationReader().serializeSet(storedSet);
		Engine.getInstance().getConfigurationReader().saveStoredSet(serialized);
	}

	/**
	 * When the pending flag is set, the stored list is first rebuilt from ProfileTable group ids
	 * and the flag is cleared, so that rebuild runs once per flag. Matching is by whole token:
	 * with "12,150" stored, "15" is not found but "150" is. groupId must be non-null whenever the
	 * stored string is non-empty, since equals is called on it.
	 */
	public static boolean isInStoredList(String groupId) {
		Engine engine= Engine.getInstance(); 
		if(engine.getConfigurationReader().getPendingFlag()){
			getInstance().saveGroupIds();
			engine.getConfigurationReader().setPendingFlag(false);
		}
		String value = engine.getConfigurationReader().getStoredIds();
		if (TextUtils.isEmpty(value))
			return false;
		StringTokenizer tokenizer = new StringTokenizer(value, ",");
		while (tokenizer.hasMoreTokens()) {
			if (groupId.equals(tokenizer.nextToken()))
				return true;
		}
		
		return false;
	}

	/**
	 * Where clause and argument slot used only by getContactNameByValue.
	 */
	private String valueWhereClause = "CONTACT_DATA_VALUE = ?";
	private String[] dataNameArgs = new String[1];


	/**
	 * Each element is cast to ContactBean, so a list holding any other type throws
	 * ClassCastException. A null element leaves a null slot at its index in the returned array. An
	 * empty or null list returns null, not an empty array.
	 */
	public ContentValues[] toContentValues(ArrayList contactBeans) {

		ContentValues[] contentValues = null;
		if (contactBeans == null || contactBeans.size() <= 0) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().debug(
						"convertContactBeanToContentValues() : Nothing to convert.");
			}
			return null;
		}
		int size = contactBeans.size();

		contentValues = new ContentValues[contactBeans.size()];

		for (int i = 0; i < size; i++) {

			ContentValues contentValue = new ContentValues();
			ContactBean bean = (ContactBean) contactBeans.get(i);

			if (bean != null) {

				contentValue.put("CONTACT_ID",
						bean.getContactId());
				contentValue.put("CONTACT_DATA_NAME",
						bean.getContactDataName());
				contentValue.put("CONTACTLOOKUPKEY",
						bean.getContactLookUpKey());
				contentValue.put("CONTACTFBID",
						bean.getContactFBId());
				contentValue.put("CONTACTTWITTERID",
						bean.getContactTwitterId());
				contentValue.put("PROFILE_PIC_ID",
						bean.getProfilePicId());
				contentValue.put("PROFILE_PIC_VERSION",
						bean.getProfilePicVersion());
				contentValue.put("PIC_LOCAL_PATH",
						bean.getPicLocalPath());
				contentValue.put("PIC_REMOTE_PATH",
						bean.getPicRemotePath());
				// CONTACT_TYPE is forced to 3 unless the bean has a positive ivUserId. A bean with
				// ivUserId 0 is stored as type 3 whatever getContactType returns, while ivUserId
				// 42 keeps the bean's own type.
				if(bean.ivUserId>0){
					contentValue.put("CONTACT_TYPE",
							bean.getContactType());
				} else {
					contentValue.put("CONTACT_TYPE",
							3);
				}
				contentValue.put("CONTACT_DATA_ID",
						bean.getContactDataId());
				contentValue.put("CONTACT_DATA_TYPE",
						bean.getContactDataType());
				contentValue.put("CDATA_VERSION",
						bean.getContactDataVersion());
				contentValue.put(
						"CONTACT_DATANUM_NORMALIZED",
						bean.getContactDataNumNormalized());
				contentValue.put("CONTACT_DATA_VALUE",
						bean.getContactDataValue());
				contentValue.put("CONTACT_DATASUBTYPE",
						bean.getContactDataSubType());
				contentValue.put("IV_USER_ID",
						bean.getIvUserId());
				contentValue.put("VSMS_USER",
						bean.getVsmsUserId());
				contentValue.put("LOCAL_SYNC",
						bean.isLocalSync());
				contentValue.put("SERVER_SYNC",
						bean.isServerSync());
				contentValue.put("DELETE_SYNC_FLAG",
						bean.isDeleteSyncFlag());
				contentValue.put("JOINED_TIME",
						bean.getJoinedTime());
				// RM_CONNECT is written here, but it is not among the columns in contactColumns or
				// in the insert statement.
				contentValue.put("RM_CONNECT",
						bean.isIs_rm_conn());
				
				contentValues[i] = contentValue;

			}

		}
		return contentValues;

	}
	
	
	
	/**
	 * Empty input is only logged; the query still runs. Matching is exact on CONTACT_DATA_VALUE.
	 * Returns null when the query threw, and an empty list when nothing matches.
	 */
	public ArrayList<ContactBean> getContactsByNameOrEmail(String nameOrEmail) {
		if (TextUtils.isEmpty(nameOrEmail) && Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug(
					"getContactsDatasDataByNumberOrEmail() : nameOrEmail string is null");
		}

		Cursor cursor = null;


		try {

			numberArgs[0] = nameOrEmail;

			cursor = Engine.getInstance().getDatabaseManager().queryTable(TableType.ContactTable, contactColumns,
					numberWhereClause, numberArgs, null, null, null);

		} catch (Exception e) {
			e.printStackTrace();
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().warn(
						"getContactsDatasDataByNumberOrEmail() : aught exception "
								+ e);
			}
            FirebaseCrashlytics.getInstance().recordException(e);
		}
		ArrayList<ContactBean> contactsBeanList = toContactBeans(cursor);
		if (contactsBeanList != null && Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug(
					"getContactsDatasDataByNumberOrEmail() : Contact List Size is  "
							+ contactsBeanList.size());
		}
		return contactsBeanList;

	}
	
	
	/**
	 * Returns null when READ_CONTACTS is missing or the provider query throws. Otherwise it
	 * returns a cursor over phone-number data rows from visible groups, sorted by display name
	 * with localized collation. The caller owns the cursor.
	 */
	public Cursor queryDeviceContacts(Context context, boolean fullSync) {
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().info("getAllContactsDataFromDeviceDataURI : query start time : " + System.currentTimeMillis());
		}

		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[] {Manifest.permission.READ_CONTACTS})) {
			Common.logRequiredPermissions(new String[] {Manifest.permission.READ_CONTACTS});
			return null;
		}

		Cursor deviceContactCursor = null;
		long timeForDeviceSync = System.currentTimeMillis();
		try {
			long lastSyncNAtime = Engine.getInstance().getConfigurationReader().getLastSyncTime();
			// The MIME type is bound as a parameter and set to the phone item type, so only
			// phone-number rows are returned.
			String queryFilter = "in_visible_group=1 AND (" + ContactsContract.CommonDataKinds.Phone.MIMETYPE
					+ "=?" + " )";
			// On API 18 and above, an incremental sync adds a filter to rows updated after the
			// stored last sync time. Otherwise, or when fullSync is true, every visible phone row
			// is returned.
			if (Build.VERSION.SDK_INT >= 18 && !fullSync) {
				queryFilter = queryFilter + " AND contact_last_updated_timestamp>" + lastSyncNAtime;
			}
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().debug("getAllContactsDataFromDeviceDataURI : whereClause :: " + queryFilter);
			}
			deviceContactCursor = context.getContentResolver()
					.query(ContactsContract.Data.CONTENT_URI,
							null,
							queryFilter,
							new String[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
							ContactsContract.Contacts.DISPLAY_NAME
									+ " COLLATE LOCALIZED ASC");

			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().debug("getAllContactsDataFromDeviceDataURI : cursor size :: " + deviceContactCursor.getCount());
			}
		} catch (Exception e) {
			e.printStackTrace();
			WelravoApp.getAppCore().error("getAllContactsDataFromDeviceDataURI() : caught exception " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
		}

		// Elapsed time is logged in whole seconds by integer division: 1999 ms logs as 1.
		long timeAfterGettingAllNativeContact = System.currentTimeMillis();
		long diff = timeAfterGettingAllNativeContact - timeForDeviceSync;
		long sec = diff / 1000;
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug("getAllContactsDataFromDeviceDataURI : time taken to get all the native contact from device : in sec : " + sec);
		}

		return deviceContactCursor;
	}
	
	/**
	 * Overwrites the shared contactIdArgs slot, then returns every row of that contact, or null
	 * when the query threw.
	 */
	public ArrayList<ContactBean> getContactsByContactId(long contactId) {
		Cursor cursor = null;

		try {
			
			contactIdArgs[0] = String.valueOf(contactId);
			cursor = Engine.getInstance().getDatabaseManager().queryTable(TableType.ContactTable, contactColumns,
					"CONTACT_ID = ?", contactIdArgs, null, null, null);

		} catch (Exception e) {
			e.printStackTrace();
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().warn(
						"getContactsDataByContactid() : caught exception "
								+ e);
			}
            FirebaseCrashlytics.getInstance().recordException(e);
		}
		return toContactBeans(cursor);

	}
	
	/**
	 * Builds its own argument array, so it shares no state with other lookups. A null Long becomes
	 * the string "null" and matches nothing numeric.
	 */
	public ArrayList<ContactBean> getContactsByContactDataId(Long contactId) {
		Cursor cursor = null;
		String[] contactDataIdArgs = {String.valueOf(contactId)};
		try {
			cursor = Engine.getInstance().getDatabaseManager().queryTable(TableType.ContactTable, contactColumns,
					"CONTACT_DATA_ID = ?", contactDataIdArgs, null, null, null);

		} catch (Exception e) {
			e.printStackTrace();
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().warn(
						"getContactsDataByContactid() : caught exception "
								+ e);
			}
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return toContactBeans(cursor);

	}

	/**
	 * Applies every bean's values with the same where clause and arguments, so on matching rows
	 * the last bean's values win. The return value is the count from the last update only, not a
	 * sum: two beans each hitting 1 row return 1. An empty list returns -1.
	 */
	public int updateContacts(ArrayList<ContactBean> beanList, final String whereClause, final String[] whereArgs) {
		int rowUpdated = -1;
		if (beanList == null || beanList.size() <= 0) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().warn(
						"updateContactsData() : contact bean list is null");
			}
			return rowUpdated;
		}

		ContentValues[] cvs = this.toContentValues(beanList);

		DatabaseManager dbMgr = Engine.getInstance().getDatabaseManager();

		rowUpdated = 0;
		for (int i = 0; i < cvs.length; i++) {
			try {
				rowUpdated = dbMgr
						.updateTable(TableType.ContactTable, cvs[i], whereClause, whereArgs);
			} catch (Exception e) {
				e.printStackTrace();
				WelravoApp.getAppCore().error(
						"updateContactsData() : exception caught " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
		return rowUpdated;
	}

	/**
	 * Returns the updated row count, or -1 when the update threw.
	 */
	public int updateContactValues(ContentValues contentValues, final String whereClause, final String[] whereArgs) {
		int rowUpdated = -1;

		try {
			DatabaseManager dbMgr = Engine.getInstance().getDatabaseManager();
			rowUpdated = dbMgr
					.updateTable(TableType.ContactTable, contentValues, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			WelravoApp.getAppCore().error("updateContactsData() : exception caught " + e);
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		return rowUpdated;
	}

	/**
	 * Selects rows whose IV_USER_ID differs from "0", i.e. contacts linked to an app user id.
	 * Returns null when the query threw.
	 */
	public ArrayList<ContactBean> getIvContacts(Context context) {
		Cursor cursor = null;

		String[] contactDataIdArgs = {"0"};
		try {

			cursor = Engine
					.getInstance()
					.getDatabaseManager()
					.queryTable(TableType.ContactTable,
							contactColumns,
							 "IV_USER_ID != ? ",
							contactDataIdArgs, null,null,null);

		} catch (Exception e) {
			e.printStackTrace();
			if (Engine.loggingEnabled)
				WelravoApp.getAppCore().warn(
						"getAllIVContactsData() : caught exception" + e);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return toContactBeans(cursor);

	}

	/**
	 * True only when at least one row has exactly this CONTACT_DATA_VALUE. Shares the existsArgs
	 * slot with concurrent calls.
	 */
	public boolean hasDataValue(String dataValue) {
		boolean exists = false;
		Cursor c = null;
		existsArgs[0] = dataValue;
				c = Engine.getInstance().getDatabaseManager().rawQuery("select count(*) from ContactTable where CONTACT_DATA_VALUE=?", existsArgs);
		if (c != null && c.moveToNext()) {
			if (c.getInt(0) > 0) {
				exists = true;
			}
		}
		if (c != null)
			c.close();
		return exists;
	}



	/**
	 * Deletes rows whose CONTACT_DATA_ID matches the argument, not CONTACT_ID. Returns the deleted
	 * count, or 0 when deletion threw.
	 */
	public int deleteContactByContactId2(int contactId) {
		Integer resultId = 0;
		String tobeDeletedContactIdStr = Integer.toString(contactId);
		try {
			resultId = Engine.getInstance().getDatabaseManager().deleteRows(
					TableType.ContactTable, "CONTACT_DATA_ID=?",
					new String[] { tobeDeletedContactIdStr });
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore()
						.debug("deleteContactByContactId() : Contact Id "
								+ contactId + "  is deleted  : " + resultId);
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().warn(
						"deleteContactByContactId() : exception caught in deletion "
								+ e);
			}
            FirebaseCrashlytics.getInstance().recordException(e);

		}
		return resultId;
	}

	/**
	 * A null where clause deletes every row in ContactTable. Returns the deleted count, or 0 on
	 * exception.
	 */
	public int deleteAllContacts() {
		int resultId = 0;
		try {
			resultId = Engine.getInstance().getDatabaseManager().deleteRows(
					TableType.ContactTable, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().warn(
						"deleteAllContact() : exception caught in deletion "
								+ e);
			}
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return resultId;
	}

	/**
	 * Copies the stream into the file in 16 KB chunks until read returns 0 or -1. The file is
	 * created or truncated, and the input stream is left open for the caller to close. Returns
	 * true only after flush and close succeed, and returns false when WRITE_EXTERNAL_STORAGE is
	 * missing.
	 */
	public static boolean saveImageToFile(BufferedInputStream bitmap,
                                          String userImageFullPath) {

		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
			Common.logRequiredPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});
			return false;
		}
		boolean ImageSaved = false;
		if (Engine.loggingEnabled) {
			Engine.getInstance().getAppLogger()
					.info("saveImageToFile::  Entry");
		}
		if (Engine.loggingEnabled) {
			Engine.getInstance().getAppLogger()
					.info("saveImageToFile::  Bitmap not null");
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(userImageFullPath);
			int len = 0;
			byte buffer[] = new byte[16 * 1024];
			while ((len = bitmap.read(buffer)) > 0)
			{
				out.write(buffer, 0, len);
			}
			out.flush();
			out.close();
			ImageSaved = true;
			if (Engine.loggingEnabled) {
				Engine.getInstance().getAppLogger()
						.info("saveImageToFile::  closing the outputstream");
			}
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
			ImageSaved = false;
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
		return ImageSaved;
	}

	public static void downloadImage(long remoteLocation, String localPath, Context context) {
		// When Common.deleteFile reports true, no download is started. Otherwise
		// LocalImageDownloadService gets the id under "contactId" and the target path under
		// "fileName".
		if (Common.deleteFile(localPath) == true)
			return;

		Intent contactImageIntent = new Intent(context,
				LocalImageDownloadService.class);
		contactImageIntent.putExtra("contactId", remoteLocation);
		contactImageIntent.putExtra("fileName", localPath);
		context.startService(contactImageIntent);
	}

	/**
	 * Checks for ContactSyncHelper.LOCK_FILE_NAME inside the given directory. Returns false
	 * without checking when READ_EXTERNAL_STORAGE is missing.
	 */
	public static boolean imageExists(File ext) {
		if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[] {Manifest.permission.READ_EXTERNAL_STORAGE})) {
			Common.logRequiredPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE});
			return false;
		}


		File file = new File(ext, ContactSyncHelper.LOCK_FILE_NAME);
        return file.exists();

    }
	
	 /**
	  * The raw number fills CONTACT_ID, CONTACT_DATA_ID, CONTACT_DATANUM_NORMALIZED and
	  * CONTACT_DATA_VALUE. The display name and formatted number come from normalizePhoneNumber,
	  * falling back to the raw number. CONTACT_TYPE -1 marks the row. The method returns false
	  * whatever the insert does.
	  */
	 public boolean insertDefaultContact(String phoneNumber, String rmNumber) {
		 String displayName = Common.normalizePhoneNumber(WelravoApp.getAppContext(), phoneNumber, phoneNumber);
		 ContentValues destnToInsert = new ContentValues();
	        destnToInsert.put("CONTACT_ID", phoneNumber);
	        destnToInsert.put("IV_USER_ID", 0);
	        destnToInsert.put("CONTACT_DATA_NAME", displayName);
	        destnToInsert.put("PROFILE_PIC_ID", 0);
	        destnToInsert.put("PROFILE_PIC_VERSION", 0);
	        destnToInsert.put("CONTACT_DATA_TYPE", "p");
	        destnToInsert.put("CONTACT_TYPE", -1);
	        destnToInsert.put("CONTACT_DATA_ID", phoneNumber);
	        destnToInsert.put("CONTACT_DATANUM_NORMALIZED", phoneNumber);
	        destnToInsert.put("CONTACT_DATA_VALUE", phoneNumber);
	        destnToInsert.put("LOCAL_SYNC", true);
	        destnToInsert.put("SERVER_SYNC", true);
	        destnToInsert.put("JOINED_TIME", 0);
	        destnToInsert.put("VSMS_USER", 0);
	        destnToInsert.put("DELETE_SYNC_FLAG", 0);
	        destnToInsert.put("FORMATTED_NUMBER", displayName);

	        ContentValues[] contentValues = {destnToInsert};
	        Engine.getInstance().getDatabaseManager().insertAll(TableType.ContactTable, contentValues);
	        return false;
	    }
	 
	 /**
	  * Writes CONTACT_VITAL as 1 or 0 through the manager's updateContact for this id and returns
	  * its result.
	  */
	 public int setContactVital(Long contactId, final boolean value){
		 ContentValues contentValues = new ContentValues();
		 
		 if(value == true)
			 contentValues.put("CONTACT_VITAL", 1);
		 else
			 contentValues.put("CONTACT_VITAL", 0);
		 
		 ContentValues[] contentValues2 =  {contentValues}; 
		 return Engine.getInstance().getDatabaseManager().updateContact(contentValues, contactId);
		 
	 }
	 
	 /**
	  * The cursor comes back already on its first row, so callers should read before moving and
	  * loop with do/while. On an empty result moveToFirst fails, so check the count before
	  * reading.
	  */
	 public Cursor getCursorForRange(Long from, Long to) {
		 
		 Cursor cursor = Engine.getInstance().getDatabaseManager().queryContact(from, to);	 
		 cursor.moveToFirst();
		 return cursor;
	 }


}
