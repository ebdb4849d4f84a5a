/*
 * Recomputes the stored phone numbers of every contact row while the service runs in the
 * foreground with an ongoing "syncing contacts" notification. onHandleIntent first shows that
 * notification. updateContactNumbers then reads each row's normalized number and rewrites its
 * value and formatted number in one transaction through Common.bindPhoneNumbers. After that it
 * reloads the chat tiles, posts an engine event, removes the notification and stops. The
 * notification id 99786 and the static NotificationManager are shared by the show, build and
 * cancel helpers. The manager must be fetched before a notification is built.
 */
package com.welravo.instavoice.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.logging.FileLogger;

import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.utility.Common;

import java.util.HashMap;

public class UpdateContactService extends IntentService {
	protected FileLogger logger = null;
	
	String channelId = "channel_reachme_contact_sync";

	/**
	 * Because the field is static, a manager fetched by one instance is reused by later ones. The
	 * show and hide helpers set it lazily.
	 */
	private static NotificationManager notificationManager;
	
	public UpdateContactService() {
		super("UpdateFormattedNumberService");
		logger = new FileLogger();
	}
	
	private void updateContactNumbers() {
		SQLiteDatabase db = DatabaseManager.getInstance().db;
		if (db != null) {
			HashMap<Long, String> dataMap = new HashMap<Long, String>();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select _id, CONTACT_DATANUM_NORMALIZED from ContactTable", null);
				
				// moveToFirst fails on an empty table, which leaves the map empty and skips the
				// update step.
				if (cursor != null && cursor.moveToFirst()) {
					do {
					
						// The map is keyed by row id, so each contact row is updated at most once.
						dataMap.put(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("CONTACT_DATANUM_NORMALIZED")));	
					} while (cursor.moveToNext());
				}
			} catch (SQLException e) {
				if (Engine.loggingEnabled)
					logger.error("UpdateFormattedNumberService : error in fetching data");
			} finally {
				if (cursor != null)
					cursor.close();
			}
			if(dataMap.size()>0){
				
				try
				{
					String defaultCountryCode = Common.getDeviceCountryCode();
					db.beginTransaction();

					SQLiteStatement stmt = db.compileStatement("UPDATE " + TableType.ContactTable  + " SET CONTACT_DATA_VALUE=?, FORMATTED_NUMBER=? WHERE _id=?");
						Common.bindPhoneNumbers(stmt, dataMap, defaultCountryCode);
				}
				catch(SQLiteException e){
					e.printStackTrace();
				}		
				finally{
					// The transaction is marked successful in the finally block. Rows already
					// bound are therefore committed even when an SQLiteException interrupts
					// binding, and the tiles are reloaded either way.
					db.setTransactionSuccessful();
					db.endTransaction();
					
					ChatTilesDataManager.getInstance().reloadAllTiles();
				}
				// The flag is set only when rows were read, so an empty table leaves it untouched.
				Engine.getInstance().contactNumbersUpdated = true;
			}
			if (Engine.loggingEnabled)
				logger.info("UpdateFormattedNumberService : completed updating formatted number");
		} else {
			if (Engine.loggingEnabled)
				logger.info("UpdateFormattedNumberService : sqLiteDb is null updating formatted number failed");
		}
		// The event is posted and the notification removed whether or not the database was
		// available.
		Engine.getInstance().addEngineEvent(1, 5, null);
		hideSyncNotification();
		stopSelf();
	}
	
	private void showSyncNotification() {
		if(notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// notificationManager must already be set here, because the builder uses it to register
		// the channel on Android 8.0 and later.
		startSyncForeground(this, this);
	}

	private void hideSyncNotification() {
		if(notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		cancelSyncNotification(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
			showSyncNotification();
		updateContactNumbers();
	}

	/**
	 * Returns false without entering the foreground when either argument is null. The id 99786
	 * matches the one cancelSyncNotification removes.
	 */
	public boolean startSyncForeground(Context context, Service service) {
		if(context != null && service != null) {
			NotificationCompat.Builder builder = buildSyncNotification(context, notificationManager);
			Notification notification = builder.build();
			if (notification != null) {
				// These flags mark the notification as belonging to a foreground service, ongoing,
				// and not clearable by the user.
				notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
				notification.flags |= Notification.FLAG_NO_CLEAR;
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
			}
			if (notification != null) {
				service.startForeground(99786, notification);
				return true;
			}
		}
		return false;
	}

	public boolean cancelSyncNotification(Context context) {
		if(context != null) {
			notificationManager.cancel(99786);
			return true;
		}
		return false;
	}

	/**
	 * Returns null when the context is null. The builder is created with the application context,
	 * while the strings come from the context passed in.
	 */
	private NotificationCompat.Builder buildSyncNotification(Context context, NotificationManager notificationManager) {
		if(context != null) {
			NotificationCompat.Builder notificationBuilder;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel notificationChannel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(notificationChannel);
				notificationBuilder  = new NotificationCompat.Builder(getApplicationContext(), notificationChannel.getId());
			} else {
				notificationBuilder  = new NotificationCompat.Builder(getApplicationContext());
			}
			notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
			notificationBuilder.setContentTitle(context.getString(R.string.app_name));
			notificationBuilder.setContentText(context.getString(R.string.syncing_contacts));
			notificationBuilder.setOngoing(true);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				notificationBuilder.setPriority(Notification.PRIORITY_MAX);
			return notificationBuilder;
		}
		return null;
	}
}
