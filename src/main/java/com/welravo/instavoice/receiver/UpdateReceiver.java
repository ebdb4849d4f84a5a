/*
 * Resets stored state and schedules follow-up work after this app's own package has been replaced.
 * In that case it does several things in order. It marks the cloud key for refresh and zeroes a
 * retry count in shared preferences. It queues a device-info update job when a user is logged in
 * and refreshes SIM operator data. It arms a one-shot alarm one minute ahead that fires a pull
 * intent, and it clears cached contact images unless a sync lock file exists. Any exception in the
 * handler is caught and printed, so a failure partway through leaves the later steps undone.
 */
package com.welravo.instavoice.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.ContactSyncHelper;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.service.job.AppJobService;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.ProfileUtil;

import java.io.File;
import java.util.Calendar;

public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			Log.v("tag", "-----inside receiver------");
			String action = intent.getAction();

			// The whole sequence runs only when this app itself was updated; any other action
			// delivered here is ignored.
			if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
				if (Engine.loggingEnabled ){
					Engine.getInstance().getAppLogger().debug("UpdateReceiver : App version : " + Engine.getInstance().getConfigurationReader().getAppVersion());
					Engine.getInstance().getAppLogger().debug("UpdateReceiver : Token : " + FirebaseInstanceId.getInstance().getToken());
				}

				SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("welravo.db", Context.MODE_PRIVATE);
				SharedPreferences.Editor sEditor = prefs.edit();
				sEditor.putBoolean("refresh_cloud_key", true);
				sEditor.putInt("retry_count", 0);
				// commit() writes synchronously and returns only after the write completes, unlike
				// apply().
				sEditor.commit();

				Calendar calender = Calendar.getInstance();
				// The pull intent is built before the login check, so the alarm below is armed
				// whether or not a user is logged in.
				PendingIntent alarmIntent = ProfileUtil.createPullIntent(context.getApplicationContext(),
						3);
				/*
				 * Now pushing the delay time to 1 minute.
				 */
				if(Engine.getInstance().isLoggedIn()) {
					AppJobService.enqueueJob("App.Job.Service.Tag.UPDATE_DEVICE_INFO");
					// Records that a device-info update is pending, in addition to queuing the job
					// above.
					Engine.getInstance().getConfigurationReader().setDeviceInfoUpdatePending(true);
				}

				Common.updateSimOperatorList(context);
				Engine.getInstance().getConfigurationReader().setSimOperatorFlag( Common.falseValue.booleanValue());
				AlarmManager alarmMgr = (AlarmManager) context.getApplicationContext()
						.getSystemService(Context.ALARM_SERVICE);

				// RTC uses wall-clock time and, unlike RTC_WAKEUP, does not wake a sleeping
				// device. The trigger is now plus 1000 × 60 = 60,000 ms; for example, a Calendar
				// time of 1,000,000 ms gives 1,060,000 ms.
				alarmMgr.set(AlarmManager.RTC, calender.getTimeInMillis() + (1000 * 60), alarmIntent);
				// Runs after the alarm is set, so a failure while clearing images does not stop
				// the alarm.
				clearContactImages(context);

				if (Engine.loggingEnabled ){
					Engine.getInstance().getAppLogger().debug("UpdateReceiver : End Token : " + FirebaseInstanceId.getInstance().getToken());
				}
				ConfigurationReader.getInstance().applyUpdateFlag(ConfigurationReader.getInstance().getUpdateFlag().booleanValue());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Deletes the files directly inside dir; subdirectories are left untouched.
	public static void deleteDirFilesOnly2(File dir) {
		long st = System.currentTimeMillis();
		String[] children;
		// If dir does not exist or is a plain file, nothing is deleted and only the timing line is
		// printed.
		if (dir.isDirectory()) {
			children = dir.list();

			for (int i = 0; i < children.length; i++) {
				File file = new File(dir, children[i]);
				if (!file.isDirectory()) {
					// The boolean result of delete() is not checked; a file that is not removed
					// stays and the loop moves on.
					file.delete();
				}
			}
		}

		long et = System.currentTimeMillis();
		// Elapsed time is printed in milliseconds to standard output.
		System.out.println("deleteDirFilesOnly() ended time taken " + (et - st));
	}

	/**
	 * Empties the contactimages folder under the media directory unless the contact sync lock file
	 * exists. A null media directory or any exception means nothing is deleted.
	 */
	public static void clearContactImages(Context context) {
		try {
			File mediaDir = Common.getMediaDirectory(context);
			if (null != mediaDir) {
				File contactsLockFile = new File(mediaDir, 
						ConfigurationReader.ivContactImagesPath + ContactSyncHelper.LOCK_FILE_NAME);

				if (contactsLockFile.exists()) {
					// Contacts are being sync. Do not clear any contact
					// pics.
					return;
				}

				// Only files directly inside this folder are removed; subfolders stay, as
				// deleteDirFilesOnly2 skips directories.
				File contactsImagesDir = new File(mediaDir, "contactimages");
				deleteDirFilesOnly2(contactsImagesDir);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
