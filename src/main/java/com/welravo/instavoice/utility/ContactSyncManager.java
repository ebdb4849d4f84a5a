/*
 * Reads device contacts on a background thread and passes the resulting cursor to the Engine event
 * queue as event 46. syncContacts treats Engine.dataCleared as a "read in progress" flag: it
 * claims the flag under a class-level lock and starts a thread that calls readFromTelephony. If
 * the flag is already taken, it sets Engine.resyncRequired instead.
 */
package com.welravo.instavoice.utility;

import android.database.Cursor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;

public class ContactSyncManager {

	/**
	 * getInstance creates this lazily, and resetInstance drops it, so the next getInstance call
	 * builds a new one.
	 */
	private static ContactSyncManager instance;
	
	private ContactSyncManager(){}
	
	public static ContactSyncManager getInstance(){
		if(instance==null){
			instance = new ContactSyncManager();
		}
		return instance;
	}
	
	
	public void readFromTelephony(boolean fullSync){
		//This function is used only for reading contacts from telephony.
		Engine engine = Engine.getInstance();


		if(Engine.loggingEnabled) WelravoApp.getLogger().debug("readFromTelephony () : Entry");
		if(fullSync){

			if(Engine.loggingEnabled)	 WelravoApp.getLogger().debug("ContactSync startTime at native contact cursor query: time : " + System.currentTimeMillis());
		}

		// Marks the read as running and clears any resync request raised while an earlier read
		// held the flag.
		engine.dataCleared = true;
		engine.resyncRequired = false;

		Cursor contactsCursor;
		contactsCursor = engine.getContactRepository().queryDeviceContacts(WelravoApp.getAppContext(), fullSync);


		if (contactsCursor != null) {
			if(Engine.loggingEnabled) WelravoApp.getLogger().debug("readFromTelephony () :  cursor count : " + contactsCursor.getCount());
			ServiceRequest event = new ServiceRequest();
			// The cursor is not closed here; it travels with the event to the handler of event 46.
			// A null query result queues nothing.
			event.cursor = contactsCursor;
			engine.addEvent(1, 46, event);

		}
		if(Engine.loggingEnabled) WelravoApp.getLogger().debug("readFromTelephony () : Exit");

	}

	/**
	 * Starts reading the native contacts on a new thread unless a sync is already running,
	 * in which case another sync is marked as required.
	 * */
	public void syncContacts(final boolean fullSync){


		if (Engine.loggingEnabled) WelravoApp.getLogger().info("startContactSynchronization() :  SyncContact ");

		boolean startRead;
		synchronized (ContactSyncManager.class) {
			// The flag is tested and set in one synchronized block, so only one of two concurrent
			// callers can start a read.
			startRead = !Engine.getInstance().dataCleared;
			if (startRead) Engine.getInstance().dataCleared = true;
		}
		if(startRead) {
			if(Engine.loggingEnabled) WelravoApp.getLogger().debug("startContactSynchronization() : syncRunning flag is false starting thread to read from telephony ");

			new Thread(new Runnable() {

				@Override
				public void run() {
					if (Engine.loggingEnabled) WelravoApp.getLogger().info("startContactSynchronization() :  readFromTelephony called ");
					long currentTime = System.currentTimeMillis();
					readFromTelephony(fullSync);
					long endTime = System.currentTimeMillis();
					// Whole seconds, truncated: a read that takes 2500 ms is logged as 2.
					long totalTime = (endTime - currentTime) / 1000;
					if (Engine.loggingEnabled)
						Engine.getInstance().getAppLogger().debug("TimeTaken ReadNativeContact : Total Time In syncing contacts is : " + totalTime);
				}
			}).start();
			try {
				// Holds the caller for 100 ms after starting the thread; an interrupt is logged
				// and recorded, not rethrown.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				WelravoApp.getLogger().warn("startContactSynchronization() :  exception ");
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
		else{
			Engine.getInstance().resyncRequired = true;
			if(Engine.loggingEnabled) WelravoApp.getLogger().debug("startContactSynchronization() :  sync is already running ");
		}
	}

	public static void resetInstance(){
		instance = null;
	}
}
