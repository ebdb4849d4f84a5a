/*
 * Runs contact sync work each time the service is started. If the intent carries the
 * "contact_sync" extra, its request id is passed to ContactManager.saveAndRequestSync. Any other
 * start, including one with a null intent, uploads the contacts through ContactManager. That
 * upload happens only after the first-sync flag is set in shared preferences and a phone number
 * and password are stored. An account request is made first if no "InstaVoice" account exists.
 */
package com.welravo.instavoice.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.contactsync.ContactManager;
import com.welravo.instavoice.utility.Common;

import app.logging.FileLogger;

public class SyncOnUpgrade extends Service {
	private FileLogger logger;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (intent != null && intent.hasExtra("contact_sync")) {
				String preRequestId = intent.getStringExtra("contact_sync");

				ContactManager contactManager = new ContactManager();
				contactManager.saveAndRequestSync(preRequestId, getApplicationContext());

			}

			// This condition is the exact opposite of the one above, so each start runs exactly
			// one of the two paths.
			if(intent == null || !intent.hasExtra("contact_sync")) {
				// Mode 0 is Context.MODE_PRIVATE.
				SharedPreferences contactSyncSharedPreference = getSharedPreferences(ConfigurationReader.dbName, 0);
				if (contactSyncSharedPreference != null) {
					boolean isFirstSyncDone = false;
					// An absent key counts as the first sync not yet being done, so no upload
					// happens.
					if (contactSyncSharedPreference.contains(ConfigurationReader.firstSyncDoneKey)) {
						isFirstSyncDone = contactSyncSharedPreference.getBoolean(ConfigurationReader.firstSyncDoneKey, false);
					}
					if (isFirstSyncDone) {

						Engine eng = Engine.getInstance();

						// The engine is fetched a second time when the first fetch or its
						// configuration reader is missing. Only a null engine ends the start
						// early.
						if (eng == null || eng.getConfigurationReader() == null) {
							logger = new FileLogger();
							eng = Engine.getInstance();
							if (eng == null) {
								if (Engine.loggingEnabled) {
									logger.error("init() : engine initialization fail initialization response code is : " + -100);
								}
								return 0;
							} else {
								if (Engine.loggingEnabled) {
									logger.info("init() : engine initialized successfully");
								}
							}
						}
						String userId = eng.getConfigurationReader().getPhoneNumber();
						String password = eng.getConfigurationReader().getPassword();
						if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password)) {

							// Account permission is requested only when no account named
							// "InstaVoice" exists yet.
							if(!Common.hasInstaVoiceAccount("InstaVoice", getApplicationContext())) {
								Common.requestAccountsPermission("InstaVoice", password, getApplicationContext());
							}
							ContactManager contactManager = new ContactManager();
							contactManager.uploadContacts( getApplicationContext());
						}
					}
				}
			}
		} catch (Exception e) {
			// Every exception is printed and swallowed, so the service still returns the
			// superclass's start mode.
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
