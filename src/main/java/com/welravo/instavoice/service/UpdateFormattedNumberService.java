/*
 * Fills the formatted-number column of every contact row from that row's stored data value.
 * updateFormattedNumer reads all row ids and values into a map. It then normalizes each value with
 * Common.normalizePhoneNumber and writes the result back through one compiled statement inside a
 * single transaction. onHandleIntent simply runs it on the IntentService worker thread.
 */
package com.welravo.instavoice.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.logging.FileLogger;

import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.utility.Common;

import java.util.HashMap;
import java.util.Map;

public class UpdateFormattedNumberService extends IntentService {
	protected FileLogger logger = null;
	
	public UpdateFormattedNumberService() {
		super("UpdateFormattedNumberService");
		logger = new FileLogger();
	}
	
	private void updateFormattedNumer()
	{
		SQLiteDatabase db = DatabaseManager.getInstance().db;
		if (db != null)  {
			HashMap<Long, String> dataMap = new HashMap<Long, String>();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select _id , CONTACT_DATA_VALUE from ContactTable", null);
				// A fresh cursor sits before the first row, so moveToNext alone visits every row,
				// and an empty table adds nothing to the map.
				while (cursor.moveToNext()) {
					long id = cursor.getLong(cursor.getColumnIndex("_id"));
					String dataValue = cursor.getString(cursor.getColumnIndex("CONTACT_DATA_VALUE"));
					dataMap.put(id, dataValue);
				}
			} catch (SQLException e) {
				if (Engine.loggingEnabled)
					logger.error("UpdateFormattedNumberService : error in fetching data");
			} finally {
				if (cursor != null)
					cursor.close();
			}
			// Example: three rows give three bind-and-execute rounds committed together, while
			// zero rows skip the transaction entirely.
			if(dataMap.size()>0){
				SQLiteStatement stmt = null;
				db.beginTransaction();
				stmt = db.compileStatement("UPDATE " + TableType.ContactTable + " SET FORMATTED_NUMBER=? WHERE _id=?");
				for (Map.Entry<Long, String> entry : dataMap.entrySet()) {
					// The same stored value is passed as both number arguments.
					String key =  Common.normalizePhoneNumber(this,entry.getValue(),entry.getValue());
					stmt.bindString(1, key); 
					stmt.bindLong(2, entry.getKey());
					stmt.execute();
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				stmt.close();
				
				// The flag is set only after a commit that covered at least one row.
				Engine.getInstance().contactNumbersUpdated = true;
			} 
			if (Engine.loggingEnabled)
				logger.info("UpdateFormattedNumberService : completed updating formatted number");
		} else {
			if (Engine.loggingEnabled)
				logger.info("UpdateFormattedNumberService : sqLiteDb is null updating formatted number failed");
		}
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		updateFormattedNumer();
	}
}
