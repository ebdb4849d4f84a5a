package com.welravo.instavoice.utility;

import android.content.ContentValues;
import android.database.Cursor;

import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.FacebookBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.database.TableType;

import java.util.ArrayList;

/**
 * The settings that Engine.getSettings() hands out: the configuration values of
 * ConfigurationReader, plus the Facebook friends of the current import. The friends are kept in
 * FacebookTable, with the time they were saved, so a list fetched today is reused. The lists read
 * from the table are cached until stop() or clear().
 */
public class SessionTimer extends ConfigurationReader {

	private static SessionTimer instance;

	private ArrayList<BaseBean> facebookBeans;
	private ArrayList<BaseBean> friends;

	public static synchronized SessionTimer getInstance() {
		if (instance == null) {
			instance = new SessionTimer();
		}
		return instance;
	}

	/**
	 * Drops the shared instance and its cached friend lists. The saved friends stay in the table.
	 */
	public static synchronized void clear() {
		instance = null;
	}

	/**
	 * Forgets the cached friend lists; they are read from the table again when next asked for.
	 */
	public void stop() {
		facebookBeans = null;
		friends = null;
	}

	/**
	 * Replaces the saved Facebook friends with the given ones (ProfileBean or FacebookBean
	 * entries; others and nulls are skipped), stamped with the current time.
	 */
	public void save(ArrayList<BaseBean> beans) {
		stop();
		DatabaseManager db = DatabaseManager.getInstance();
		db.deleteAllRows(TableType.FacebookTable);
		if (beans == null) {
			return;
		}
		long now = System.currentTimeMillis();
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		for (BaseBean bean : beans) {
			ContentValues values = new ContentValues();
			if (bean instanceof ProfileBean) {
				ProfileBean profile = (ProfileBean) bean;
				values.put("FACEBOOK_ID", profile.contactId);
				values.put("FACEBOOK_NAME", profile.dispName);
				values.put("FACEBOOK_PIC_URL", profile.picRemotePath);
				values.put("FACEBOOK_LOCAL_PIC_PATH", profile.picLoaclPath);
				values.put("IV_USER_ID", profile.ivUserId);
				values.put("IS_INVITED", profile.isInvited);
			} else if (bean instanceof FacebookBean) {
				FacebookBean facebook = (FacebookBean) bean;
				values.put("FACEBOOK_ID", facebook.facebookId);
				values.put("FACEBOOK_NAME", facebook.displayName);
				values.put("FACEBOOK_PIC_URL", facebook.fbPictureURL);
				values.put("FACEBOOK_LOCAL_PIC_PATH", facebook.fbPictureLocalPath);
				values.put("IV_USER_ID", facebook.ivUserId);
				values.put("IS_INVITED", facebook.isInvited);
			} else {
				continue;
			}
			values.put("CURRENT_TIME", now);
			rows.add(values);
		}
		if (rows.size() > 0) {
			db.insertBatch(TableType.FacebookTable, rows.toArray(new ContentValues[rows.size()]));
		}
	}

	/**
	 * The saved friends as FacebookBean entries, whose date is the time they were saved; empty
	 * when none are saved.
	 */
	public ArrayList<BaseBean> getFacebookBeans() {
		if (facebookBeans == null) {
			facebookBeans = readFriends(false);
		}
		return facebookBeans;
	}

	/**
	 * The saved friends as ProfileBean entries of contact type "fb"; empty when none are saved.
	 */
	public ArrayList<BaseBean> getFriends() {
		if (friends == null) {
			friends = readFriends(true);
		}
		return friends;
	}

	private ArrayList<BaseBean> readFriends(boolean asProfiles) {
		ArrayList<BaseBean> list = new ArrayList<BaseBean>();
		Cursor cursor = DatabaseManager.getInstance().queryTable(TableType.FacebookTable, null, null,
				null, null, null, "FACEBOOK_NAME");
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndex("FACEBOOK_ID"));
				String name = cursor.getString(cursor.getColumnIndex("FACEBOOK_NAME"));
				String url = cursor.getString(cursor.getColumnIndex("FACEBOOK_PIC_URL"));
				String localPath = cursor.getString(cursor.getColumnIndex("FACEBOOK_LOCAL_PIC_PATH"));
				long ivUserId = cursor.getLong(cursor.getColumnIndex("IV_USER_ID"));
				int invited = cursor.getInt(cursor.getColumnIndex("IS_INVITED"));
				if (asProfiles) {
					ProfileBean profile = new ProfileBean();
					profile.contactType = "fb";
					profile.contactId = id;
					profile.dispName = name;
					profile.picRemotePath = url;
					profile.picLoaclPath = localPath;
					profile.ivUserId = ivUserId;
					profile.isInvited = invited;
					list.add(profile);
				} else {
					FacebookBean facebook = new FacebookBean();
					facebook.contactType = "fb";
					facebook.facebookId = id;
					facebook.displayName = name;
					facebook.fbPictureURL = url;
					facebook.fbPictureLocalPath = localPath;
					facebook.ivUserId = ivUserId;
					facebook.isInvited = invited;
					facebook.date = cursor.getLong(cursor.getColumnIndex("CURRENT_TIME"));
					list.add(facebook);
				}
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
