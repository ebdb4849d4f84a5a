/*
 * Wraps one shared SQLite database for the app behind a lazily created singleton. getInstance
 * builds the manager, whose constructor runs init, which checks the app context and opens a
 * writable database through DatabaseHelper. close or release drops both the helper and the
 * singleton, so the next getInstance reopens it. The public db field serves every query, insert,
 * update and delete method, and most of them catch exceptions and report failure through a return
 * value (null cursor, -1 or false) instead of throwing.
 */
package com.welravo.instavoice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.logging.FileLogger;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.provider.InstaVoiceContract;

public class DatabaseManager {

	private String tag = "Database";
	
	/**
	 * Closes the current singleton if one exists; with none created it does nothing rather than
	 * creating one just to close it.
	 */
	public static void release() {
		DatabaseManager current = instance;
		if (current != null) {
			current.close();
		}
	}

	public SQLiteDatabase db = null;
	private DatabaseHelper dbHelper = null;
	/**
	 * Creates the helper only once, so repeated calls reuse it, then opens a writable database
	 * with a 4096-byte page size. It returns true on every path that doesn't throw, so a failure
	 * inside getWritableDatabase surfaces as an exception, not as false.
	 */
	private boolean openDatabase(){
		if (Engine.loggingEnabled) {
			WelravoApp.getAppCore().debug("creating db");
		}
		
		if(dbHelper == null){
			dbHelper = new DatabaseHelper(WelravoApp.getAppContext());
		}
		
		db = dbHelper.getWritableDatabase();
		db.setPageSize(4096);
		
		return true;		
	}

	/**
	 * Access the singleton instance, creating it when needed.
	 *
	 * @return DatabaseManager
	 */
	public static DatabaseManager getInstance() {
		// Runs on first call and again after close() has cleared instance, which reopens the
		// database through the constructor.
		if (instance == null) {
			instance = new DatabaseManager();
		}
		
		return instance;
	}
	
	/**
	 * Returns false only for a null context, leaving db null; the context is checked but not
	 * passed on, since openDatabase takes the application context from WelravoApp.
	 */
	public boolean init(Context context) {
		System.out.println("Database : init()");

		FileLogger logger = WelravoApp.getAppCore();
		if (context == null) {
			if (Engine.loggingEnabled) {
				logger.error("Database init() : null context");
			}
			return false;
		}

		logger.setTag(tag);
		if (!openDatabase()) {
			return false;
		}
		if (Engine.loggingEnabled) {
			logger.debug("init() : initialized successfully ");
		}
		return true;
	}


	/**
	 * Get contact cursor by contact id, or by contact id or IV user id when the latter is set.
	 */
	public Cursor queryContact(Long contactId, Long ivUserId){
		
		Cursor c;
		
		// A null or zero ivUserId falls back to the contact id alone; e.g. contactId 12 with
		// ivUserId 0 gives "CONTACT_ID = 12", while ivUserId 34 gives "CONTACT_ID = 12 OR
		// IV_USER_ID = 34".
		if(ivUserId != null && ivUserId != 0){
			
			 c = db.query("ContactTable", InstaVoiceContract.ContactColumns.contactColumns, 
					"CONTACT_ID = " + contactId+" OR IV_USER_ID = "+ivUserId, 
					null, null, null, null,null);			
		} 
		else{
			
			c = db.query("ContactTable",InstaVoiceContract.ContactColumns.contactColumns, 
					 "CONTACT_ID = " + contactId, 
					null, null, null, null,null);
		}
		
		// The cursor comes back already on its first row, and the caller must close it.
		c.moveToFirst();
		
		return c;	
	}
	
	
	/**
	 * Inserts all rows in one transaction and returns the number of rows inserted.
	 */
	public int insertAll(TableType tblType,
			ContentValues[] contentValArr) {
		int resultVal = 0;

		if (contentValArr == null)
			return 0;
	
		try {
			this.instance.db.beginTransaction();
			for (ContentValues singleItem : contentValArr) {
				// A null element ends the method with 0, but the finally block still marks the
				// transaction successful, so rows inserted before it are committed.
				if (singleItem == null)
					return 0;
				try {
					// Counts only inserts that returned a row id; rows that returned -1 or threw
					// are not counted.
					if (this.db.insert(tblType.toString(), null, singleItem) != -1)
						resultVal++;

				} catch (Exception e) {
					if (Engine.loggingEnabled) {
						WelravoApp.getAppCore().error("Databse::insertInDB:: exception::  " + e);
					}
				}
			}

		} finally {
			this.instance.db.setTransactionSuccessful();
			this.instance.db.endTransaction();
		}
		return resultVal;
	}

	/**
	 * Inserts all rows in one transaction and returns the row id of the last insert.
	 */
	public int insertBatch(TableType tblType, ContentValues[] contentValArr) {
		// Starts at -1, so an empty array returns -1.
		int row = -1;

		if (contentValArr == null)
			return -1;
		try {
			this.instance.db.beginTransaction();
			for (ContentValues singleItem : contentValArr) {
				if (singleItem == null)
					return 0;
				try {
					// Overwritten on each insert, so the result is the last row id cast to int;
					// e.g. ids 5, 6 and 7 return 7. A failing last insert gives -1, and a throwing
					// one keeps the previous id.
					row = (int) this.db.insert(tblType.toString(), null,
							singleItem);

				} catch (Exception e) {
					WelravoApp.getAppCore().log("insertInDB() : Exception is : " + e);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore()
						.info("insertGroupDetailsByGroupContactBean() : insertInDB  "
								+ e);
			}
		} finally {
			this.instance.db.setTransactionSuccessful();
			this.instance.db.endTransaction();
		}

		return row;
	}

	/**
	 * Update Contact information by contact-id
	 */
	public int updateContact(ContentValues values, Long id){
		
		int affectedRows;
		
		// Here an exception from update propagates, and endTransaction then rolls back because
		// setTransactionSuccessful was skipped.
		db.beginTransaction();
		try {
		affectedRows = db.update("ContactTable", values, "CONTACT_ID="+id, null);
		
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		}
		
		return affectedRows;
	}
	
	/**
	 * Fetch vital for a contact.
	 */
	public int getContactVital(Long contactId, Long ivUserId ){
		
		final String columns [] = {"CONTACT_ID",
					"CONTACT_VITAL",
					"CONTACT_DATANUM_NORMALIZED"};
			
		final Cursor c = db.query("ContactTable",
					columns,
					"CONTACT_ID = "+contactId+" AND IV_USER_ID="+ivUserId,
					null,
					null,null,
					null, null);
		
		try {
		c.moveToFirst();
		
		// Reads CONTACT_VITAL from the first row matching both ids; the cursor is closed in
		// finally whether or not the read succeeds.
		return c.getInt(c.getColumnIndex("CONTACT_VITAL"));
		} finally {
			c.close();
		}
		
	}

	/**
	 * Returns null if the query throws, so callers must check before use; the table name comes
	 * from toString(), which is the enum constant name.
	 */
	public Cursor queryTable(TableType tableType, String[] tableColumn,
			String where, String[] selectArgs, String groupByClause,
			String having, String orderByclause) {
		Cursor cursor = null;
		try {
			cursor = this.db.query(tableType.toString(), tableColumn, where,
					selectArgs, groupByClause, having, orderByclause);
		} catch (Exception e) {
			WelravoApp.getAppCore().log("queryTable() : Exception is : " + e);
		}
		return cursor;
	}

	public int updateTable(TableType tableType, ContentValues contValues,
			String where, String[] selectArgs) {
		int resultVal = -1;
		try {
			resultVal = this.db.update(tableType.toString(), contValues, where,
					selectArgs);
		} catch (Exception e) {
			WelravoApp.getAppCore().log("updateTable() : Exception is : " + e);
		}
		return resultVal;
	}

	public long insertRow (TableType tableType, ContentValues contValues) {
		long resultVal = -1;
		try {
			resultVal = this.db.insert(tableType.toString(),null, contValues);
		} catch (Exception e) {
			WelravoApp.getAppCore().log("updateTable() : Exception is : " + e);
		}
		return resultVal;
	}

	public Cursor rawQuery( String sql, String[] args) {
		Cursor cursor = null;
		try {
			cursor = this.db.rawQuery( sql, args);
		} catch (Exception e) {
			WelravoApp.getAppCore().log("rawQuery() : Exception is : " + e);
		}
		return cursor;
	}

	public int deleteRows(TableType table, String where, String[] selectArgs){
		int result = -1;
		try {
			result = this.db.delete(table.name(), where, selectArgs);
		} catch (Exception e) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().error("deleteTableRow() : Exception is : " + e);
			}
		}
		return result;
	}

	/**
	 * A null where clause deletes every row; -1 means an exception was caught.
	 */
	public int deleteAllRows(TableType table){
		int result = -1;
		try {
			result = this.db.delete(table.name(), null, null);
		} catch (Exception e) {
			if (Engine.loggingEnabled) {
				WelravoApp.getAppCore().error("deleteTableRow() : Exception is : " + e);
			}
		}
		return result;
	}

	public boolean execSql(String sql){
		try {
			this.db.execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}		
	}

	/**
	 * Close the database helper and drop the singleton instance.
	 */
	public void close() {

		// Closing the helper closes the database it opened; instance is cleared so the next
		// getInstance builds a fresh manager and helper.
		SQLiteOpenHelper helper = this.dbHelper;
		if (helper != null) {
			helper.close();
		}
		dbHelper = null;
		instance = null;
	}

	public void noOp() {
	}

	private static DatabaseManager instance;

	/**
	 * Constructor. Everything is done in init().
	 */
	private DatabaseManager() {
		init(WelravoApp.getAppContext());
	}
}
