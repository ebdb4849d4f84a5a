/*
 * Watches the device contacts and asks the engine to sync them after changes. Once READ_CONTACTS
 * is granted, onStartCommand registers a single ContentObserver on the Contacts URI and its
 * descendants, and onDestroy unregisters it. Each change must pass a 10-second debounce on
 * Common.lastTimestamp and a 30-second guard on Common.totalDuration, and then needs an
 * initialized engine. It then either queues engine event 1/53 or, when contact sync is not
 * permitted, sets contactSyncPending on the engine.
 */
package com.welravo.instavoice.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PermissionUtil;
import app.logging.FileLogger;

/**
 * <p/>
 * Small service responsible for listening to the contacts db and sync it.
 */

public class ContactsSyncService extends Service {

    /*
     * Contact sync handling
     */
    private ContentObserver contactsObserver;
    /**
     * Taken in onCreate and refreshed from Engine.getInstance() on each contact change that passes
     * the time checks.
     */
    private Engine engine = null;

    @Override
    public void onCreate() {

        super.onCreate();
        engine = Engine.getInstance();
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }

    @Override
    public void onDestroy() {

        FileLogger appLogger;

        if (Engine.loggingEnabled) {
            appLogger = WelravoApp.getAppCore();
            appLogger.setTag("ContactsSyncService");
            appLogger.error("ContactsSyncService" + " : onDestroy()");
        }
        // remove contactsObserver
        if (contactsObserver != null) {
            this.getContentResolver().unregisterContentObserver(contactsObserver);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.READ_CONTACTS"})) {
            Common.logRequiredPermissions(new String[]{"android.permission.READ_CONTACTS"});
            // Without the permission the service stops itself and returns START_NOT_STICKY, so the
            // system does not restart it to try again.
            stopSelf();
            return START_NOT_STICKY;
        }
        // Repeated start commands do not add observers: the observer is created and registered
        // only while the field is still null.
        setUpContentObserver2();
        return super.onStartCommand(intent, flags, startId);
    }

    private void setUpContentObserver2() {

        FileLogger appLogger = WelravoApp.getAppCore();

        appLogger.setTag("ContactsSyncService");

        try {

            if (Engine.loggingEnabled) {
                appLogger.info("setUpContentObserver()" + " : Entry");
            }

            if (null == contactsObserver) {
                // new Handler() binds to the looper of the calling thread; onStartCommand runs on
                // the main thread, so onChange is delivered there.
                contactsObserver = new ContentObserver(new Handler()) {

                    @SuppressLint("NewApi")
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {

                        FileLogger appLogger = WelravoApp.getAppCore();
                        appLogger.setTag("ContactsSyncService");

                        if (Engine.loggingEnabled) {
                            appLogger
                                    .info("ContentObserver : " + "onChange(selfChange, uri) method called");
                        }
                        long syncInterval = 10000; // 10 seconds

                        long diff;
                        long currentTimeMillis = System.currentTimeMillis();

                        // lastTimestamp is updated even when the change is dropped, so a burst
                        // stays suppressed until a 10 s gap: changes at 0, 4, 8 and 20 s give
                        // diffs of 4000, 4000 and 12000 ms after the first, so of those three only
                        // the 20 s change goes on.
                        diff = currentTimeMillis - Common.lastTimestamp;
                        Common.lastTimestamp = currentTimeMillis;

                        if (diff < syncInterval) {
                            if (Engine.loggingEnabled) {
                                appLogger
                                        .info("setUpContentObserver()" + " : contact sync return from 10 sec loop.");
                            }
                            return;
                        }

                        // A non-zero Common.totalDuration within the last 30 000 ms also drops the
                        // change; a value of zero turns this check off.
                        if (Common.totalDuration != 0 && (Long.valueOf(System.currentTimeMillis()) - Common.totalDuration < 1000 * 30)) {
                            if (Engine.loggingEnabled) {
                                appLogger
                                        .info("setUpContentObserver()" + " : contact sync return from 30 sec loop.");
                            }
                            return;
                        }

                        engine = Engine.getInstance();

                        if (Engine.loggingEnabled) {
                            appLogger
                                    .info("setUpContentObserver()" + " : contact sync required.");
                        }
                        // A change dropped here is not retried, and because lastTimestamp was
                        // already updated, changes in the next 10 s are dropped as well.
                        if (engine == null) {
                            if (Engine.loggingEnabled) {
                                appLogger.error("setUpContentObserver()"
                                        + " : engine is null");
                            }
                            return;
                        }
                        if (engine.isInitialized() == false) {
                            if (Engine.loggingEnabled) {
                                appLogger.error("setUpContentObserver()"
                                        + " : engine not initalized");
                            }
                            return;
                        }

                        // engine != null and is initialized over here

                        if (Engine.loggingEnabled) {
                            appLogger.info("setUpContentObserver()"
                                    + " : isSyncPermitted : "
                                    + Engine.getInstance().getConfigurationReader()
                                    .isSyncPermitted()
                            );
                            appLogger.info("setUpContentObserver()"
                                    + " : contactSyncFlag : "
                                    + Engine.getInstance().getConfigurationReader()
                                    .getContactSyncFlag()
                            );
                        }

                        // check if contact sync is permitted
                        if (Engine.getInstance().getConfigurationReader()
                                .getSelContactSyncPerm()) {
                            if (Engine.loggingEnabled) {
                                appLogger.debug("setUpContentObserver()"
                                        + " : UPDATETELEPHONEYCONTACT event addded to engine");
                            }
                            engine.addEngineEvent(1, 53,
                                    null);
                        } else {
                            engine.contactSyncPending = true;
                        }
                    }

                    // Callers that pass no uri get the same handling with a null uri, which the
                    // method above never reads.
                    @Override
                    public void onChange(boolean selfChange) {

                        // when no arguments passed call the above method
                        // with second argument as null
                        onChange(selfChange, null);
                    }

                    // Returning true lets changes the app itself makes to the contacts reach
                    // onChange as well.
                    @Override
                    public boolean deliverSelfNotifications() {

                        return true;
                    }
                };

                // notifyForDescendants is true, so changes to any URI under Contacts.CONTENT_URI
                // are reported, not only the table URI itself.
                this.getContentResolver().registerContentObserver(
                        ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
            }
        } catch (Exception e) {
            // If setup throws, the error goes to the app log and Crashlytics and the service keeps
            // running with no registered observer.
            e.printStackTrace();
            String exceptionStr = "ContactsSyncService" + " : setUpContentObserver()"
                    + " : Exception is : " + e;
            WelravoApp.getAppCore().log(exceptionStr);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return;
    }
}
