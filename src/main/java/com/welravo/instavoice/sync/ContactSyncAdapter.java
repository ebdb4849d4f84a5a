/*
 * Copies the device address book into the app's own contact and profile tables, asks a server
 * which of those contacts have linked user ids, and writes the answers into those tables and into
 * raw contacts of the app's account in the native address book. onPerformSync runs
 * performLocalSync, which ends by calling performCloudSync. That method posts a request, and its
 * early exits and its response listeners call finishCloudSync, which reports a state and then runs
 * reconcileAddressBook and insertNewRawContacts. All static helpers share the static
 * contentResolver. Writes are collected in lists or maps and flushed in batches through
 * applyOperations, applyOperationsForAuthority or bulkInsertValues.
 */
package com.welravo.instavoice.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.exception.InstaVoiceException;
import com.welravo.instavoice.provider.InstaVoiceContract.ContactColumns;
import com.welravo.instavoice.provider.InstaVoiceContract.ProfileColumns;
import com.welravo.instavoice.provider.ContactCursorMapper;
import com.welravo.instavoice.reqbean.MinPhoneEnquireContacts;
import com.welravo.instavoice.respbeans.ContactIVBean;
import com.welravo.instavoice.respbeans.MinEnquireRes;
import com.welravo.instavoice.utility.Common;
import app.logging.FileLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

/**
 * The static methods marked synchronized all lock the class object, so on different threads only
 * one of performCloudSync, performLocalSync, reconcileAddressBook, applyOperations,
 * bulkInsertValues or applyOperationsForAuthority runs at a time. finishCloudSync,
 * insertNewRawContacts and shouldYieldAt take no lock. Calls nested on one thread, such as
 * performLocalSync calling performCloudSync, re-enter the lock freely.
 */
public class ContactSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String  TAG              = ContactSyncAdapter.class.getSimpleName();
    /**
     * Shared by every static helper and set by the constructor, so the newest adapter instance
     * decides which resolver is used. The apply and bulk insert helpers refill it from the
     * application instance if it is null, but the query calls in the sync methods use it as it
     * stands.
     */
    private static ContentResolver contentResolver;

    /**
     * Package-private, so only code in this package can create the adapter; autoInitialize is
     * passed unchanged to the framework base class.
     */
    ContactSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        if (Engine.DEBUG) {
            Log.i(TAG, "Const");
        }
        // Writes a static field from an instance constructor, so a second instance replaces the
        // resolver for all static code, including any cloud sync callback still pending.
        contentResolver = context.getContentResolver();
    }

    /**
     * Perform a sync with remote server to retrieve ReachMe connected numbers
     *
     * @param context      The context of the Application
     * @param syncResult   The current {@code SyncResult}
     * @param syncInterval Number of operations applied per batch
     */
    private static synchronized void performCloudSync(final Context context,
            final SyncResult syncResult,
            final int syncInterval) {
        // The sync result passed in here is the same object the framework gave to onPerformSync,
        // so the numUpdates counts added below, even those added later in the response listener,
        // build on the counts from the local sync.
        if (Engine.DEBUG) {
            Log.i(TAG, "CLOUD SYNC STARTED");
        }
        // Taken before any checks so that every finishCloudSync call, even the early exits, can
        // log the elapsed time from this point.
        final long cloudSyncTimestamp = System.currentTimeMillis();

        // The tag string checked here is the same one passed to postDataWithTimeout below. When
        // the check returns true the cloud step is reported as failed and the database is never
        // queried, but finishCloudSync still runs reconciliation.
        if (Common.isPhoneNumberMatch(context, "reachme_sync_contact")) {
            if (Engine.DEBUG) {
                Log.i(TAG,
                        "Can't take another cloud sync request as one request already in progress");
            }
            finishCloudSync(context, cloudSyncTimestamp, syncResult, false,
                    "Cloud sync already in progress");
            return;
        }

        if (Engine.DEBUG) {
            Log.i(TAG, "CLOUD SYNC START TIMESTAMP: " + cloudSyncTimestamp);
        }

        // Only rows whose SERVER_SYNC flag is 0 are read, so a row marked true by the listener
        // below is not sent again until something resets the flag.
        Cursor cursor = contentResolver.query(ContactColumns.contentUri,
                ContactColumns.summaryColumns,
                "SERVER_SYNC = 0", null,
                "CONTACT_ID ASC");

        // A null cursor sends the cloud step to finishCloudSync as a failure with a fixed message;
        // reconciliation of the address book still runs there.
        if (cursor != null) {
            // The maps and lists below are sized from the cursor count only as a capacity hint.
            // They are captured by the response listener and used after this method has already
            // returned.
            final Map<String, ContactBean> contactMap = new HashMap<String, ContactBean>(
                    cursor.getCount());
            final Map<Long, ContentValues> profileContact = new HashMap<Long, ContentValues>(
                    cursor.getCount());
            // Holds one request entry per usable row, built by toContactInfo, and becomes the
            // contact_ids field of the request.
            final ArrayList contactsToSyncList = new ArrayList(cursor.getCount());
            final ArrayList<ContentProviderOperation> batchOps =
                    new ArrayList<ContentProviderOperation>(cursor.getCount());
            try {
                while (cursor.moveToNext()) {
                    //Build ContactBean
                    ContactBean contactBean = ContactCursorMapper.cursorToContactBasic(cursor);
                    // A null bean is skipped entirely. Every other row adds an entry to the
                    // request list, but the map is keyed by getContactDataValue, so two rows with
                    // the same value both go to the server while only the later bean stays in
                    // contactMap. For example, rows with ids 4 and 9 and the same value leave only
                    // bean 9 in the map.
                    if (contactBean != null) {
                        //Add to contact list
                        contactsToSyncList.add(ContactCursorMapper.toContactInfo(contactBean));

                        //Add to contact map
                        contactMap.put(contactBean.getContactDataValue(), contactBean);
                    }
                }
            } finally {
                cursor.close();
            }

            if (Engine.DEBUG) {
                Log.i(TAG, "SYNC REQUEST SIZE: " + contactsToSyncList.size());
            }

            // With nothing to send the cloud step counts as a success and goes straight to
            // finishCloudSync, which still reconciles the address book.
            if (contactsToSyncList.size() <= 0) {
                finishCloudSync(context, cloudSyncTimestamp, syncResult, true, null);
                return;
            }

            // The command number and the version string are passed to the request bean unchanged;
            // what they select is decided by the server.
            final MinPhoneEnquireContacts reqBean = new MinPhoneEnquireContacts();
            reqBean.setupRequest(163);
            reqBean.setCmd_ver("v3");
            reqBean.setContact_ids(contactsToSyncList);

            // One mapper is used for both directions. Null properties are left out of the request
            // JSON, and the same instance is changed again in the listener before it reads the
            // response.
            final ObjectMapper mapper = new ObjectMapper();
            mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);

            try {
                //Build request String
                String reqStr = mapper.writeValueAsString(reqBean);

                // The request is posted with a 60 * 1000 ms timeout (60 seconds) to the configured
                // server URL. Volley calls one of the two listeners later, so the work below runs
                // outside this method's lock and after performCloudSync has returned.
                if (Engine.DEBUG) {
                    Log.i(TAG, "REQUEST: " + reqStr);
                }

                //Send Request to server
                Common.postDataWithTimeout(context, Request.Method.POST,
                        ConfigurationReader.getIvServerUrl(), reqStr, 60 * 1000,
                        "reachme_sync_contact", new Response.Listener<String>() {
                            // The response handler is the only place that writes server results.
                            // It first updates profile rows for matched contacts, then marks every
                            // contact that was sent as synced, then deletes rows keyed by the
                            // negated user ids, and finally finishes the cloud step.
                            @Override
                            public void onResponse(String responseString) {
                                if (Engine.DEBUG) {
                                    Log.i(TAG, "RESPONSE: " + responseString);
                                }

                                // When isValidResponse returns false, none of the branches below
                                // run and this listener returns without calling finishCloudSync or
                                // commit.
                                if (SyncStatus.isValidResponse(responseString)) {
                                    try {
                                        // Unknown JSON fields are ignored, so extra fields in the
                                        // server reply do not cause an IOException; a reply that
                                        // still cannot be mapped lands in the catch below.
                                        mapper.configure(
                                                DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                                                false);
                                        MinEnquireRes resBean = mapper.readValue(responseString,
                                                MinEnquireRes.class);

                                        // A null bean or a status that isStatusOkay rejects skips
                                        // every write and reports a failure through
                                        // finishCloudSync.
                                        if (resBean != null && resBean.isStatusOkay()) {
                                            List<ContactIVBean> contactIdList = resBean
                                                    .getIv_contact_ids();

                                            StringBuilder userIdList = new StringBuilder();

                                            // A null or empty id list skips the profile updates
                                            // and the delete step, but the loop over contactMap
                                            // below still marks every sent contact as
                                            // server-synced.
                                            if (contactIdList != null && contactIdList.size() > 0) {
                                                for (ContactIVBean contactIVBean : contactIdList) {
                                                    String contactId =
                                                            contactIVBean.getContact_id();
                                                    long userId = contactIVBean.getIv_user_id();

                                                    // A server entry is used only when its contact_id
                                                    // equals a key of contactMap, which holds
                                                    // getContactDataValue of each row that was sent;
                                                    // entries that match no key are ignored.
                                                    if (contactMap.containsKey(contactId)) {
                                                        //Update Previous DataBean
                                                        ContactBean oldValue = contactMap.get(
                                                                contactId);
                                                        // Changing the bean in place matters because the
                                                        // loop over contactMap below reads the same bean to
                                                        // write RM_CONNECT, PIC_REMOTE_PATH and IV_USER_ID
                                                        // into the contact table.
                                                        oldValue.setIvUserId(userId);
                                                        oldValue.setPicRemotePath(
                                                                contactIVBean.getPic_uri());
                                                        oldValue.setIs_rm_conn(
                                                                contactIVBean.isIs_rm_conn());
                                                        contactMap.put(contactId, oldValue);

                                                        // The profile update selects by CONTACT_ID, so every
                                                        // profile row sharing this contact id receives the
                                                        // same server values.
                                                        long contactID = oldValue.getContactId();

                                                        //Update Profile Table using ID
                                                        batchOps.add(ContentProviderOperation
                                                                .newUpdate(
                                                                        ProfileColumns.contentUri)
                                                                .withSelection(
                                                                        "CONTACT_ID=?",
                                                                        new String[] {
                                                                                String.valueOf(
                                                                                        contactID) })
                                                                .withValue("IV_USER_ID",
                                                                        userId)
                                                                .withValue("IS_IV",
                                                                        true)
                                                                .withValue(
                                                                        "REMOTE_NAME",
                                                                        contactIVBean.getDisplay_name())
                                                                .withValue(
                                                                        "PIC_REMOTE_PATH",
                                                                        contactIVBean.getPic_uri())
                                                                .withValue(
                                                                        "CONTACT_TYPE",
                                                                        "iv")
                                                                .withValue(
                                                                        "BLOGGER_TYPE",
                                                                        contactIVBean.getUser_type())
                                                                .withValue(
                                                                        "RM_CONNECT",
                                                                        contactIVBean.isIs_rm_conn())
                                                                .withYieldAllowed(
                                                                        shouldYieldAt(
                                                                                batchOps.size()))
                                                                .build());
                                                        // The user id is stored negated. For example, ids 12
                                                        // and 40 build the text "-12,-40," which is later
                                                        // used in the delete selection.
                                                        syncResult.stats.numUpdates++;

                                                        userIdList.append(userId * -1);
                                                        userIdList.append(",");
                                                    }

                                                    // Flushes once the list holds syncInterval
                                                    // operations, which is 300 when the call comes from
                                                    // onPerformSync. applyOperations clears the list
                                                    // only after a successful batch.
                                                    if (batchOps.size() >= syncInterval) {
                                                        applyOperations(batchOps, true);
                                                    }

                                                    if (profileContact.size() >= syncInterval) {
                                                        bulkInsertValues(ProfileColumns.contentUri,
                                                                profileContact, true);
                                                    }
                                                }

                                                // Sends any remaining profile updates before the
                                                // contact table loop reuses the same list.
                                                // profileContact is passed with shouldClear false,
                                                // and bulkInsertValues does nothing when the map is
                                                // empty.
                                                applyOperations(batchOps, true);
                                                bulkInsertValues(ProfileColumns.contentUri,
                                                        profileContact, false);
                                            }

                                            //Update Contacts Table whether iv contact or not
                                            for (ContactBean contactBean : contactMap.values()) {
                                                // Every bean in contactMap gets SERVER_SYNC true,
                                                // whether or not the server matched it, so an
                                                // unmatched contact is not sent on later cloud syncs
                                                // while its flag stays true.
                                                ContentProviderOperation.Builder builder = ContentProviderOperation
                                                        .newUpdate(ContactColumns.contentUri)
                                                        .withSelection(
                                                                "_id=?", new String[] {
                                                                        String.valueOf(contactBean
                                                                                .getId()) })
                                                        .withValue("SERVER_SYNC", true)
                                                        .withValue("RM_CONNECT",
                                                                contactBean.isIs_rm_conn())
                                                        .withValue("PIC_REMOTE_PATH",
                                                                contactBean.getPicRemotePath())
                                                        .withYieldAllowed(
                                                                shouldYieldAt(batchOps.size()));

                                                // IV_USER_ID is written only when positive, so a
                                                // contact the server did not match keeps whatever
                                                // value its row already holds.
                                                if (contactBean.getIvUserId() > 0) {
                                                    builder.withValue("IV_USER_ID",
                                                            contactBean.getIvUserId());
                                                }
                                                batchOps.add(builder.build());
                                                syncResult.stats.numUpdates++;

                                                // Uses the same threshold as the profile loop.
                                                // shouldYieldAt is computed from the list size
                                                // before each add, so a yield point falls on every
                                                // hundredth operation.
                                                if (batchOps.size() >= syncInterval) {
                                                    applyOperations(batchOps, true);
                                                }
                                            }
                                            // Flushes the contact-table updates before the delete
                                            // operations are added, so the updates and deletes go
                                            // to the provider in separate batches.
                                            applyOperations(batchOps, true);

                                            //Delete rows keyed by the negated user ids
                                            if (!TextUtils.isEmpty(userIdList.toString())) {
                                                // Removes the trailing comma, turning "-12,-40,"
                                                // into "-12,-40". The list is built only from
                                                // numeric user ids, and that text is placed directly
                                                // into the IN clause of both deletes.
                                                userIdList.deleteCharAt(
                                                        userIdList.lastIndexOf(","));

                                                //Delete from contact table
                                                batchOps.add(ContentProviderOperation
                                                        .newDelete(ContactColumns.contentUri)
                                                        .withSelection(
                                                                "CONTACT_ID IN (" +
                                                                        userIdList.toString() + ")",
                                                                null)
                                                        .build());

                                                //Delete from profile table
                                                batchOps.add(ContentProviderOperation
                                                        .newDelete(ProfileColumns.contentUri)
                                                        .withSelection(
                                                                "CONTACT_ID IN (" +
                                                                        userIdList.toString() + ")",
                                                                null)
                                                        .build());
                                                // Both deletes go in one batch to the app's provider
                                                // authority, the contact table first and then the
                                                // profile table.
                                                applyOperations(batchOps, true);
                                            }

                                            // Reached even when the server returned no ids,
                                            // because the contact table loop and finishCloudSync
                                            // do not depend on the id list.
                                            finishCloudSync(context, cloudSyncTimestamp, syncResult,
                                                    true, null);
                                        } else {
                                            // A reply that parses but is null or not okay is
                                            // reported with a fixed message; no row is changed, so
                                            // those contacts keep SERVER_SYNC 0 and are sent again
                                            // next time.
                                            finishCloudSync(context, cloudSyncTimestamp, syncResult,
                                                    false, "Something went wrong");
                                        }

                                        // Called after either finishCloudSync path, which means it
                                        // runs after the reconciliation that finishCloudSync
                                        // starts.
                                        SyncStatus.commit();
                                    } catch (IOException e) {
                                        // A JSON read failure reports the message to
                                        // finishCloudSync and records it with Crashlytics; writes
                                        // already applied before the failure stay applied.
                                        e.printStackTrace();
                                        finishCloudSync(context, cloudSyncTimestamp, syncResult,
                                                false, e.getMessage());
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                if (Engine.DEBUG) {
                                    Log.i(TAG,
                                            "ERROR RESPONSE: " + volleyError.getMessage());
                                }
                                // A network or server error ends the cloud step as failed with
                                // Volley's message; no table is changed, so the same rows are sent
                                // on the next sync.
                                finishCloudSync(context, cloudSyncTimestamp, syncResult,
                                        false, volleyError.getMessage());
                            }
                        });
            } catch (IOException e) {
                e.printStackTrace();
                // Reached only when building the request JSON fails, before anything is posted.
                finishCloudSync(context, cloudSyncTimestamp, syncResult, false, e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            // Reached only when the contact query returns null.
            finishCloudSync(context, cloudSyncTimestamp, syncResult, false,
                    "Unable to fetch data from db");
        }
    }

    /**
     * Overridden method to perform sync operation with native address book
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        // Each sync run first checks the battery through SyncStatus and, if it is low, reports a
        // failure and returns before any query. The state numbers passed to SyncStateReporter are
        // used unchanged.
        if (SyncStatus.isLowBattery(getContext())) {
            if (Engine.DEBUG) {
                Log.i(TAG, "Low battery. Can't perform operation");
            }

            SyncStateReporter.reportFailure(getContext(), 4,
                    "Low battery");
            return;
        }

        // No sync step runs without a logged-in engine, so neither the local tables nor the
        // address book are touched while logged out.
        Engine engine = Engine.getInstance();
        if (!engine.isLoggedIn()) {
            if (Engine.DEBUG) {
                Log.i(TAG, "Authentication failed. Can't perform operation");
            }

            SyncStateReporter.reportFailure(getContext(), 4,
                    "Authentication failed. Login required");
            return;
        }

        // Reported before the local sync starts. The success state below is reported once
        // performLocalSync returns, and performLocalSync only returns after performCloudSync has
        // posted its request, not after the server has answered.
        SyncStateReporter.reportState(getContext(), 1);

        try {
            // The stored last sync time is the lower bound used for the update timestamp on API 18
            // and above. The new time is captured before the local sync, so contacts edited while
            // the sync runs have later timestamps and are picked up next time.
            long lastSyncedTimeStamp = SyncStatus.getLastSyncTime();
            long localSyncTimeStamp = System.currentTimeMillis();
            String countryCode = Common.getDeviceCountryCode();

            // 300 is the batch size for the local and cloud steps; reconcileAddressBook later gets
            // its own size of 200 from finishCloudSync.
            boolean localSyncSuccess = performLocalSync(getContext(), account, extras, authority,
                    provider, syncResult, 300, countryCode, lastSyncedTimeStamp);

            // The last sync time moves forward only when performLocalSync reports success, and it
            // is committed at once so the next run queries from the new point.
            if (localSyncSuccess) {
                //Saving SyncTime
                SyncStatus.setLastSyncTime(localSyncTimeStamp);
                SyncStatus.commit();

                SyncStateReporter.reportState(getContext(), 3);
            } else {
                SyncStateReporter.reportFailure(getContext(),
                        4, "Something went wrong");
            }
        } catch (UnsupportedOperationException | NullPointerException e) {
            // Only unchecked UnsupportedOperationException and NullPointerException are caught
            // here; they are reported as a failure and recorded with Crashlytics, and the last
            // sync time is not saved.
            e.printStackTrace();
            SyncStateReporter.reportFailure(getContext(),
                    4, e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private static synchronized boolean performLocalSync(final Context context,
            Account account, Bundle extras, String authority, ContentProviderClient provider,
            final SyncResult syncResult, int syncInterval, String countryCode,
            long lastSyncedTimeStamp) {
        // Reads phone rows from the address book, removes repeated number and name pairs, copies
        // structured name fields in, then compares with the app's contact table by contact data
        // id: matched rows become update operations and the rest are bulk inserted into both the
        // contact and profile tables.
        if (Engine.DEBUG) {
            Log.i(TAG, "onPerformSync Started");
        }
        // Used only to log the duration of this local step; onPerformSync keeps its own timestamp
        // for saving the last sync time.
        long localSyncTimeStamp = System.currentTimeMillis();

        if (Engine.DEBUG) {
            Log.i(TAG, "LOCAL SYNC START TIMESTAMP: " + localSyncTimeStamp);
        }

        // CONTACT_LAST_UPDATED_TIMESTAMP is available from API level 18, so only those devices can
        // ask the provider for changed contacts only. Older devices read every phone row and
        // compare beans with equals.
        boolean isUpdateDataSyncSupported = Build.VERSION.SDK_INT >= 18;

        // Rows are read by ContactCursorMapper.cursorToObject, so these columns must match what
        // that mapper expects for ContactBean.
        final String[] PHONE_PROJECTION = new String[] {
                ContactsContract.Data._ID,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Photo.PHOTO_ID,
                ContactsContract.CommonDataKinds.Photo.PHOTO_URI,
                ContactsContract.CommonDataKinds.Phone.DATA_VERSION,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY };

        // Both selections exclude contacts whose HAS_PHONE_NUMBER is 0. The second one adds the
        // update timestamp bound, with the last sync time as its second argument.
        final String PHONE_SELECTION_ANDROID = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "!=?";
        final String PHONE_SELECTION_OTHER = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "!=? AND "
                + ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP + ">=?";

        String selection = PHONE_SELECTION_ANDROID;
        String[] selectionArgs = new String[] { String.valueOf(0) };
        if (isUpdateDataSyncSupported) {
            selection = PHONE_SELECTION_OTHER;
            selectionArgs = new String[] {
                    String.valueOf(0),
                    String.valueOf(lastSyncedTimeStamp)
            };
        }

        //Query Phone Info
        Cursor phoneCursor = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONE_PROJECTION,
                selection,
                selectionArgs,
                ContactsContract.Data._ID + " ASC");

        // Counts only for the debug log; a null cursor is logged as zero.
        if (Engine.DEBUG) {
            int count = phoneCursor != null ? phoneCursor.getCount() : 0;
            Log.i(TAG, "Native cursor SIZE: " + count);
        }

        // A null or empty phone cursor skips all table writes, but the cloud sync below still
        // runs, so rows that were never server-synced are still sent.
        if (phoneCursor != null && phoneCursor.getCount() > 0) {
            // Structured name rows follow the same rule as phone rows: filtered by the update
            // timestamp on API 18 and above, and all of them on older devices.
            String STRUCTURED_NAME_SELECTION1 = ContactsContract.Data.MIMETYPE + "=?";
            String STRUCTURED_NAME_SELECTION2 = ContactsContract.Data.MIMETYPE + "=? AND "
                    + ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP
                    + ">=?";

            String structuredNameSelection = STRUCTURED_NAME_SELECTION1;
            String[] structuredNameSelectionArgs = new String[] {
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };

            if (isUpdateDataSyncSupported) {
                structuredNameSelection = STRUCTURED_NAME_SELECTION2;
                structuredNameSelectionArgs = new String[] {
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                        String.valueOf(lastSyncedTimeStamp)
                };
            }

            //Query Name Info
            final String[] STRUCTURED_NAME_COLUMNS = {
                    ContactsContract.Data._ID,
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.PREFIX,
                    ContactsContract.CommonDataKinds.StructuredName.SUFFIX };

            // Ordered by _ID so the name loop walks rows in a stable order; a null result simply
            // skips the name step.
            Cursor nameCursor = contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    STRUCTURED_NAME_COLUMNS,
                    structuredNameSelection,
                    structuredNameSelectionArgs,
                    ContactsContract.Data._ID + " ASC");

            //Query Local Contact Info
            Cursor remoteCursor = contentResolver.query(
                    ContactColumns.contentUri,
                    ContactColumns.dataColumns,
                    null,
                    null,
                    "CONTACT_DATA_ID ASC");

            // The app's contact rows are read in full, whatever the API level, so every native row
            // can be matched against its stored copy by contact data id.
            final Map<Long, ContactBean> phoneContact = new HashMap<Long, ContactBean>(
                    phoneCursor.getCount());
            final Map<Long, ContactBean> localDbContact = new HashMap<Long, ContactBean>(
                    remoteCursor.getCount());
            final Map<Long, ContentValues> contactContentValues =
                    new HashMap<Long, ContentValues>(phoneCursor.getCount());
            final Map<Long, ContentValues> profileContact = new HashMap<Long, ContentValues>(
                    phoneCursor.getCount());

            // Sized for two operations per stored row, which is the most the loop below adds for a
            // matched row: one contact update and one profile update.
            final ArrayList<ContentProviderOperation> batchOps = new ArrayList<ContentProviderOperation>(
                    remoteCursor.getCount() * 2);

            /**
             * Iterate Native Address Book
             */
            final Map<String, String> names = new HashMap<String, String>(phoneCursor.getCount());
            // names maps each number value to the most recent name kept for it, and is used only
            // to drop a repeated number and name pair from the same pass.
            try {
                while (phoneCursor.moveToNext()) {
                    try {
                        // Each row becomes a ContactBean by reflection, which is why
                        // IllegalAccessException and InstantiationException are caught per row
                        // below.
                        ContactBean contactBean = ContactCursorMapper.cursorToObject(phoneCursor,
                                ContactBean.class);

                        // Called for every row with the device country code, before the null check
                        // on the bean.
                        SyncStatus.recordContact(contactBean, countryCode);

                        // A row is skipped only when the same number was already kept with a name
                        // equal ignoring case. For example, two rows "123" with names "Ann" and
                        // "ann" keep only the first, while "123" with "Ann" and then "Bob" keeps
                        // both and names then holds "Bob".
                        if (contactBean != null) {
                            //Store Raw Display Name
                            if (names.containsKey(contactBean.getContactDataValue()) &&
                                    names.get(contactBean.getContactDataValue())
                                            .equalsIgnoreCase(contactBean.getContactDataName())
                                    ) {
                                //Skip a number already stored with the same name
                            } else {
                                // phoneContact is keyed by the phone data row id, which is also
                                // the key the local table match below uses.
                                phoneContact.put(contactBean.getContactDataId(), contactBean);
                                names.put(contactBean.getContactDataValue(),
                                        contactBean.getContactDataName());
                            }
                        }
                    } catch (InstaVoiceException | NullPointerException |
                            IllegalAccessException | InstantiationException e) {
                        // A failing row is logged and recorded with Crashlytics, and the loop
                        // moves on to the next row, so one bad row does not stop the pass.
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            } finally {
                phoneCursor.close();
            }

            /**
             * Add Name Information to Contact Map
             */
            if (nameCursor != null) {
                try {
                    while (nameCursor.moveToNext()) {
                        // A name row's _ID is read as an int and widened to long; its fields are
                        // copied only onto a bean whose phoneContact key equals that value.
                        long contactId = nameCursor.getInt(nameCursor.getColumnIndex(
                                ContactsContract.Data._ID));
                        if (phoneContact.containsKey(contactId)) {
                            ContactBean contactBean = phoneContact.get(contactId);

                            //Get Name
                            String first = nameCursor.getString(nameCursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                            String last = nameCursor.getString(nameCursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                            String middle = nameCursor.getString(nameCursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
                            String prefix = nameCursor.getString(nameCursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.StructuredName.PREFIX));
                            String suffix = nameCursor.getString(nameCursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.StructuredName.SUFFIX));

                            //Set Name Info
                            contactBean.setFirst_name(first);
                            // Null name parts from the cursor are stored as they are; no part is
                            // defaulted.
                            contactBean.setMiddle_name(middle);
                            contactBean.setLast_name(last);
                            contactBean.setName_prefix(prefix);
                            contactBean.setName_suffix(suffix);

                            // Puts back the same bean reference that was just changed, so the map
                            // entry itself does not change.
                            phoneContact.put(contactId, contactBean);
                        }
                    }
                } finally {
                    nameCursor.close();
                }
            }

            /**
             * Add Local Contact Information to Local Contact Map
             */
            if (remoteCursor != null) {
                try {
                    // Ordered by CONTACT_DATA_ID; when two stored rows share a data id, the later
                    // one replaces the earlier in localDbContact.
                    while (remoteCursor.moveToNext()) {
                        ContactBean contactBean = ContactCursorMapper
                                .cursorToContactData(remoteCursor);
                        localDbContact.put(contactBean.getContactDataId(), contactBean);
                    }
                } finally {
                    remoteCursor.close();
                }
            }

            // For each kept native row, a row already in the app's table becomes an update and a
            // new row becomes a pair of inserts. All three batches are flushed whenever one
            // reaches syncInterval, so memory use stays bounded.
            for (Map.Entry<Long, ContactBean> entry : phoneContact.entrySet()) {
                FileLogger fileLogger = WelravoApp.getFileLogger();
                fileLogger.setTag("ContactSyncAdapter");
                long contactDataId = entry.getKey();
                ContactBean latestValue = entry.getValue();

                // Matching is by native phone data row id only, so a number moved to another data
                // row counts as new and is inserted again.
                if (localDbContact.containsKey(contactDataId)) {
                    ContactBean oldValue = localDbContact.get(contactDataId);
                    try {
                        // Computed once from the size before this row's operations are added, so
                        // the contact update and the profile update share the same yield flag.
                        boolean shouldYield = shouldYieldAt(batchOps.size());

                        // Below API 18 every phone row is present, so equals decides whether
                        // anything changed; an unchanged contact adds no operation.
                        if (!isUpdateDataSyncSupported) {
                            //Below API 18: update only when the contact changed
                            if (!latestValue.equals(oldValue)) {
                                if (Engine.DEBUG) {
                                    fileLogger.log("performContactSync() : Updating...");
                                }
                                // buildUpdateOperation targets the stored row id from oldValue and
                                // writes the new bean through ContactColumns, turning the fresh
                                // address book values into one contact table update.
                                batchOps.add(ContactCursorMapper.buildUpdateOperation(
                                        oldValue.getId(), latestValue, ContactColumns.class,
                                        shouldYield));

                                // The profile's DISPLAY_NAME and LOCAL_NAME follow the address
                                // book only when the new name is non-empty and differs exactly,
                                // case included; an empty new name never blanks a stored name.
                                syncResult.stats.numUpdates++;

                                //Also update the profile when the name changed
                                if (!TextUtils.isEmpty(latestValue.getContactDataName())
                                        && !latestValue.getContactDataName()
                                        .equals(oldValue.getContactDataName())) {
                                    if (Engine.DEBUG) {
                                        fileLogger.log("performContactSync() : Updating...latestValue" +
                                                ".getContactDataName()");
                                    }
                                    batchOps.add(ContentProviderOperation
                                            .newUpdate(ProfileColumns.contentUri)
                                            .withSelection("CONTACT_ID=?",
                                                    new String[] {
                                                            String.valueOf(
                                                                    oldValue.getContactId())
                                                    })
                                            .withValue("DISPLAY_NAME",
                                                    latestValue.getContactDataName())
                                            .withValue("LOCAL_NAME",
                                                    latestValue.getContactDataName())
                                            .withYieldAllowed(shouldYield).build());
                                    syncResult.stats.numUpdates++;
                                }
                            }
                        } else {
                            //API 18 and above: the query returns only recently updated rows
                            batchOps.add(ContactCursorMapper.buildUpdateOperation(
                                    oldValue.getId(), latestValue, ContactColumns.class,
                                    shouldYield));
                            // On API 18 and above the query already returned only contacts updated
                            // since the last sync, so every matched row is updated without
                            // comparing beans, while the profile name rule stays the same.
                            syncResult.stats.numUpdates++;

                            if (!TextUtils.isEmpty(latestValue.getContactDataName()) && !latestValue
                                    .getContactDataName().equals(oldValue.getContactDataName())) {
                                if (Engine.DEBUG) {
                                    fileLogger.log("performContactSync() : isUpdateDataSyncSupported : Updating...latestValue" +
                                            ".getContactDataName()");
                                }
                                //Update Name
                                batchOps.add(ContentProviderOperation
                                        .newUpdate(ProfileColumns.contentUri)
                                        .withSelection("CONTACT_ID=?",
                                                new String[] {
                                                        String.valueOf(oldValue.getContactId())
                                                })
                                        .withValue("DISPLAY_NAME",
                                                latestValue.getContactDataName())
                                        .withValue("LOCAL_NAME",
                                                latestValue.getContactDataName())
                                        .withYieldAllowed(shouldYield).build());
                                syncResult.stats.numUpdates++;
                            }
                        }
                    } catch (IllegalAccessException e) {
                        // A reflection failure skips this row and its flush checks; the operations
                        // already queued stay in the list for the next flush.
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        continue;
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        continue;
                    }
                } else {
                    //Insert to Contact
                    latestValue.setContactType(3);
                    // A new row is tagged with a fixed contact type, the data type "tel" and the
                    // local sync flag before it is converted, so both the contact and profile
                    // values carry them.
                    latestValue.setContactDataType("tel");
                    latestValue.setLocalSync(true);

                    try {
                        ContentValues columnToInsert = ContactCursorMapper.toContentValues(
                                latestValue, ContactColumns.class);
                        // Keyed by contact data id, so a second bean with the same id would
                        // replace the first before the bulk insert.
                        contactContentValues.put(contactDataId, columnToInsert);

                        //Insert to Profile
                        ContentValues profToInsert = ContactCursorMapper.toContentValues(
                                latestValue, ProfileColumns.class);

                        // The same bean is converted twice with different column classes, giving
                        // one contact table row and one profile table row for each new number.
                        profileContact.put(contactDataId, profToInsert);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        continue;
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        continue;
                    }
                }

                // Each of the three collections is checked on every row, so a batch goes to the
                // provider once it holds 300 entries when called from onPerformSync.
                if (contactContentValues.size() >= syncInterval) {
                    bulkInsertValues(ContactColumns.contentUri, contactContentValues, true);
                }

                if (profileContact.size() >= syncInterval) {
                    bulkInsertValues(ProfileColumns.contentUri, profileContact, true);
                }

                if (batchOps.size() >= syncInterval) {
                    applyOperations(batchOps, true);
                }
            }
            // The final flushes pass shouldClear false because the collections are no longer used
            // after this point.
            bulkInsertValues(ContactColumns.contentUri, contactContentValues, false);
            bulkInsertValues(ProfileColumns.contentUri, profileContact, false);
            applyOperations(batchOps, false);
        } else if (phoneCursor != null) {
            phoneCursor.close();
        }

        if (Engine.DEBUG) {
            Log.i(TAG, "LOCAL SYNC FINISHED");
        }

        final long agentSyncFinishTimestamp = System.currentTimeMillis();

        if (Engine.DEBUG) {
            Log.i(TAG, "LOCAL SYNC FINISH TIMESTAMP: " + agentSyncFinishTimestamp);
            Log.i(TAG, "LOCAL SYNC TOTAL TIME: " + (agentSyncFinishTimestamp - localSyncTimeStamp));
        }

        // Always called, whatever the local step did, and performLocalSync waits only until the
        // request is posted, not for the server response.
        performCloudSync(context, syncResult, syncInterval);

        if (Engine.DEBUG) {
            Log.i(TAG, "onPerformSync Finished");
        }
        // No path in this method returns false, so onPerformSync's failure branch for a false
        // result is never taken from here.
        return true;
    }

    /**
     * The common end point of the cloud step. It logs timings and the total numUpdates, reports
     * success or failure with its state codes, and always goes on to reconcile the address book.
     */
    private static void finishCloudSync(Context context,
            long cloudSyncTimestamp,
            SyncResult syncResult,
            boolean syncStatus,
            String message) {
        final long agentSyncFinishTimestamp = System.currentTimeMillis();

        if (Engine.DEBUG) {
            Log.i(TAG, "CLOUD SYNC FINISH TIMESTAMP: " + agentSyncFinishTimestamp);
            Log.i(TAG, "CLOUD SYNC TOTAL TIME: " +
                    (agentSyncFinishTimestamp - cloudSyncTimestamp));
        }

        if (Engine.DEBUG) {
            Log.i(TAG, "TOTAL UPDATES: " + syncResult.stats.numUpdates);
            Log.i(TAG, "SYNC UPDATE FINISHED");
        }

        // Only the reported state depends on syncStatus; nothing below it does.
        if (syncStatus) {
            SyncStateReporter.reportState(context, 5);
        } else {
            SyncStateReporter.reportFailure(context,
                    6, message);
        }

        // Called on both success and failure with a batch size of 200, so the native address book
        // is reconciled even when the server request failed.
        reconcileAddressBook(context, syncResult, 200);
    }

    /**
     * Applies the list against the app's own provider authority as one batch. On RemoteException
     * or OperationApplicationException the error is recorded and the list is not cleared, so the
     * next call sends those operations again with the new ones.
     */
    private static synchronized void applyOperations(
            ArrayList<ContentProviderOperation> operations, boolean shouldClear) {
        if (operations.size() > 0) {
            try {
                if (contentResolver == null) {
                    contentResolver = WelravoApp.getInstance().getContentResolver();
                }

                if (contentResolver == null) {
                    return;
                }

                // applyBatch runs the whole list in one call; back references and yields in the
                // operations are handled by the provider.
                contentResolver.applyBatch("com.welravo.instavoice.provider", operations);
                if (shouldClear) {
                    operations.clear();
                }
            } catch (RemoteException | OperationApplicationException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Sends every map value to the URI in one bulkInsert call; the map keys are only used for
     * de-duplication by the caller and are ignored here.
     */
    private static synchronized <T> void bulkInsertValues(Uri uri,
            Map<T, ContentValues> contentValues, boolean shouldClear) {
        if (contentValues.size() > 0) {
            if (contentResolver == null) {
                contentResolver = WelravoApp.getInstance().getContentResolver();
            }

            if (contentResolver == null) {
                return;
            }

            // No exception is caught here, so a provider failure propagates to the caller; the map
            // is cleared only after a successful insert and only when shouldClear is set.
            contentResolver.bulkInsert(uri,
                    contentValues.values().toArray(new ContentValues[contentValues.size()]));

            if (shouldClear) {
                contentValues.clear();
            }
        }
    }

    /**
     * True only for positive multiples of 100: 0 gives false, 99 false, 100 true, 150 false, 200
     * true. Callers pass the batch size before adding, so the operation at position 100, 200 and
     * so on allows the provider to yield.
     */
    private static boolean shouldYieldAt(int count) {
        return count >= 100 && (count % 100) == 0;
    }

    /**
     * Same as applyOperations except that the authority is given by the caller; in this class it
     * is always ContactsContract.AUTHORITY, so these batches go to the native contacts provider.
     */
    private static synchronized void applyOperationsForAuthority(String authority,
            ArrayList<ContentProviderOperation> operations, boolean shouldClear) {
        if (operations.size() > 0) {
            try {
                if (contentResolver == null) {
                    contentResolver = WelravoApp.getInstance().getContentResolver();
                }

                if (contentResolver == null) {
                    return;
                }

                contentResolver.applyBatch(authority, operations);
                if (shouldClear) {
                    operations.clear();
                }
            } catch (RemoteException | OperationApplicationException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * One raw contact in reconciliation. localId is the native raw contact id it mirrors (the
     * SYNC1 value for existing app raw contacts), rawContactId is the app account's own raw
     * contact _ID when one exists, and dataRows are its phone rows.
     */
    static class RawContactInfo {
        String localId;
        String displayName;
        String rawContactId;
        ArrayList<ContactDataRow> dataRows = new ArrayList<>();
    }

    /**
     * One phone row in reconciliation. phoneRowId is the native phone data _ID (kept in DATA4),
     * dataId is the app account's data row _ID, and seen records whether the native row still
     * exists.
     */
    public static class ContactDataRow {
        String    phoneRowId;
        String  dataId;
        String           phoneNumber;
        String           contactName;
        RawContactInfo   rawContact;
        public boolean seen;
    }

    /**
     * Marks the write as coming from a sync adapter by adding the CALLER_IS_SYNCADAPTER=true
     * parameter, which the contacts provider treats differently from writes made by other apps.
     */
    private static Uri asSyncAdapterUri(Uri uri) {
        return uri.buildUpon().appendQueryParameter(
                ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }

    /**
     * Makes the app account's raw contacts in the native address book match the device's phone
     * rows: existing mirrored rows are marked seen and updated, unseen ones are deleted, and
     * native rows with no mirror are inserted through insertNewRawContacts. Returns false on low
     * battery or interruption.
     */
    private static synchronized boolean reconcileAddressBook(Context context,
            final SyncResult syncResult,
            int syncInterval) {
        if (SyncStatus.isLowBattery(context)) {
            if (Engine.DEBUG) {
                Log.i(TAG, "Low battery, not syncing");
            }
            return false;
        }

        if (Engine.DEBUG) {
            Log.i(TAG, "Started Sync (in batch)");
        }

        // Maps each app account raw contact _ID to its SYNC1 value, which insertNewRawContacts
        // sets to the native raw contact id being mirrored.
        HashMap<String, String> rawIds = new HashMap<>();

        // Query the raw contacts of this app's account

        Uri rawContactsUri = ContactsContract.RawContacts.CONTENT_URI
                .buildUpon()
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME,
                        "ReachMe Account")
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE,
                        "com.welravo.instavoice.account").build();


        // Column positions matter: getString(0) is the raw contact _ID and getString(1) is SYNC1.
        String[] rawProjection = {ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.SYNC1};

        // The account name and type query parameters limit the rows to the app's account; a null
        // cursor leaves rawIds empty, so no existing mirror is found and every native phone row is
        // treated as new.
        Cursor rawContactCursor = contentResolver.query(rawContactsUri, rawProjection, null, null, null);
        try {
            if (rawContactCursor != null) {
                while (rawContactCursor.moveToNext()) {
                    rawIds.put(rawContactCursor.getString(0), rawContactCursor.getString(1));
                }
                rawContactCursor.close();
            }
        }
        finally {
            if (rawContactCursor != null) {
                rawContactCursor.close();
            }
        }

        // eligibleRawContacts is keyed by the mirrored native raw contact id, the same key the
        // phone loop uses to look up existing mirrors.
        HashMap<String, RawContactInfo> eligibleRawContacts = new HashMap<>();
        HashSet<String> alreadySyncedNumbers = new HashSet<>();

        // Query data table for already synced data.

        Uri phoneDataUri = ContactsContract.Data.CONTENT_URI.buildUpon()
                .appendQueryParameter(
                        ContactsContract.Data.MIMETYPE,
                        "vnd.android.cursor.item/com.welravo.instavoice.account.profile")
                .appendQueryParameter(
                        ContactsContract.RawContacts.ACCOUNT_NAME,
                        "ReachMe Account")
                .appendQueryParameter(
                        ContactsContract.RawContacts.ACCOUNT_TYPE,
                        "com.welravo.instavoice.account").build();

        // Read by position below: 0 data _ID, 1 raw contact id, 2 mimetype, 3 DATA1 name, 5 DATA3
        // number, 6 DATA4 native phone row id; DATA2 holds the label and is not read.
        String[] dataProjection = {
                ContactsContract.Data._ID,
                ContactsContract.Data.RAW_CONTACT_ID,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1,
                ContactsContract.Data.DATA2,
                ContactsContract.Data.DATA3,
                ContactsContract.Data.DATA4,};
        // A null cursor leaves eligibleRawContacts empty, so nothing is deleted or updated and
        // every phone row goes to the insert list.
        Cursor phoneDataCursor = contentResolver.query(phoneDataUri, dataProjection,
                null, null, null);
        if (phoneDataCursor != null) {
            try {
                while (phoneDataCursor.moveToNext()) {
                    String dataRowId = phoneDataCursor.getString(0);
                    String rawContactId = phoneDataCursor.getString(1);
                    String mimeType = phoneDataCursor.getString(2);
                    String displayName = phoneDataCursor.getString(3);
                    String phoneNumber = phoneDataCursor.getString(5);
                    String phoneRowId = phoneDataCursor.getString(6);

                    // Only data rows whose raw contact belongs to the app account and whose
                    // mimetype equals the app profile type are kept; the code checks both again on
                    // each row.
                    String localRawContactId = rawIds.get(rawContactId);
                    if (localRawContactId == null) {
                        continue;
                    }
                    if (!"vnd.android.cursor.item/com.welravo.instavoice.account.profile".equals(mimeType)) {
                        continue;
                    }
                    // Several data rows of one raw contact share one RawContactInfo; displayName
                    // ends up as the name of the last row read.
                    if (!eligibleRawContacts.containsKey(localRawContactId)) {
                        eligibleRawContacts.put(localRawContactId, new RawContactInfo());
                    }
                    eligibleRawContacts.get(localRawContactId).localId = localRawContactId;
                    eligibleRawContacts.get(localRawContactId).displayName = displayName;
                    ContactDataRow row = new ContactDataRow();
                    row.dataId = dataRowId;
                    row.phoneNumber = phoneNumber;
                    row.contactName = displayName;
                    row.phoneRowId = phoneRowId;
                    row.seen = false;

                    RawContactInfo rawContactInfo = eligibleRawContacts.get(localRawContactId);
                    rawContactInfo.dataRows.add(row);
                    row.rawContact = rawContactInfo;
                    rawContactInfo.rawContactId = rawContactId;

                    // Number text is normalized through SyncStatus before it is added to the set;
                    // rows with an empty number are left out.
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        alreadySyncedNumbers.add(SyncStatus.normalizeNumber(phoneNumber));
                    }

                }
            }
            finally

            {
                phoneDataCursor.close();
            }
        }


        if (Engine.DEBUG)

        {
            Log.i(TAG, "Found Already synced contacts " + eligibleRawContacts.size());
        }

        // reconcile new records in localContacts.
        String[] phoneNumProjection = {
                ContactsContract.Data._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.RawContacts.ACCOUNT_NAME,
                ContactsContract.RawContacts.ACCOUNT_TYPE,
                ContactsContract.Data.RAW_CONTACT_ID,
        };

        // Reads every native phone row whose contact has a number, including the app account's own
        // rows, which the loop skips by account.
        Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneNumProjection,
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " != 0 "
                , null, null);

        // Updates are collected first and applied after the deletes. syncingList is keyed by
        // native raw contact id and feeds insertNewRawContacts.
        ArrayList<ContactDataRow> dataUpdatesPhone = new ArrayList<>();
        ArrayList<ContactDataRow> dataUpdatesContact = new ArrayList<>();
        HashSet<String> insertedNumbers = new HashSet<>();

        HashMap<String, RawContactInfo> syncingList = new HashMap<>();
        int totalInsertionCount = 0;

        if (phoneCursor != null) {
            if (Engine.DEBUG) {
                Log.i(TAG, "TOTAL CONTACTS in addressbook: " + phoneCursor.getCount());
            }
            // Only the do-while body returns on interruption, and it closes the cursor before
            // returning false.
            if (phoneCursor.moveToFirst()) {
                do {
                    // Thread.interrupted clears the flag as it reads it; the base sync adapter
                    // interrupts this thread when the sync is cancelled, so a cancelled run stops
                    // between rows.
                    if (Thread.interrupted()) {
                        phoneCursor.close();
                        return false;
                    }
                    String accountName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                    String accountType = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                    // Rows owned by the app's own account are skipped so mirrored rows are never
                    // mirrored again.
                    if (
                            (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(accountType))
                            && (accountName.equals("ReachMe Account") && accountType.equals
                            ("com.welravo.instavoice.account"))) {
                        // exclude RMApp's own contacts
                        continue;
                    }
                    String displayName = phoneCursor.getString(phoneCursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY));
                    String phoneNumber = phoneCursor.getString(
                            phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String contactId = phoneCursor.getString(
                            phoneCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    String phoneDataId = phoneCursor.getString(
                            phoneCursor.getColumnIndex(ContactsContract.Data._ID));
                    String rawContactId = phoneCursor.getString(
                            phoneCursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
                    // Rows with no number are skipped before the de-duplication set is touched.
                    if (TextUtils.isEmpty(phoneNumber)) {
                        continue;
                    }

                    String normalized = SyncStatus.normalizeNumber(phoneNumber);

                    // The first row with a given normalized number wins across all contacts. A
                    // later row with the same number is not marked seen, so its mirrored row, if
                    // any, is deleted below.
                    if (insertedNumbers.contains(normalized)) {
                        if (Engine.DEBUG) {
                            Log.i(TAG, "Not inserting for " + displayName + " " +
                                    phoneNumber + " type:" + accountType + " cid:" + contactId);
                        }
                        continue;
                    }
                    else {
                        insertedNumbers.add(normalized);
                    }
                    // Finds the mirrored row by native phone data id inside the raw contact that
                    // mirrors this row's raw contact; a match marks both the row and this pass as
                    // seen.
                    boolean seen = false;
                    if (eligibleRawContacts.containsKey(rawContactId)) {
                        for (ContactDataRow contactDataRow : eligibleRawContacts.get(rawContactId).dataRows) {
                            if (contactDataRow.phoneRowId.equals(phoneDataId)) {
                                seen = true;
                                contactDataRow.seen = true;
                                // The mirrored name is updated only when the stored name is
                                // non-empty and differs exactly from the current display name.
                                if (!TextUtils.isEmpty(contactDataRow.contactName) && !contactDataRow.contactName.equals(displayName)) {
                                    contactDataRow.contactName = displayName;
                                    dataUpdatesContact.add(contactDataRow);
                                }

                                // The number is updated under the same rule; a row with both
                                // changes is added to both update lists.
                                if (!TextUtils.isEmpty(contactDataRow.phoneNumber) && !contactDataRow.phoneNumber.equals(phoneNumber)) {
                                    contactDataRow.phoneNumber = phoneNumber;
                                    dataUpdatesPhone.add(contactDataRow);
                                }
                                break;
                            }
                        }
                    }
                    // An unmatched row is added under its native raw contact id. The first row of
                    // a raw contact sets the display name used for the new raw contact, and every
                    // unmatched number of that raw contact becomes a data row.
                    if (!seen) {
                        if (!syncingList.containsKey(rawContactId)) {
                            syncingList.put(rawContactId, new RawContactInfo());
                            syncingList.get(rawContactId).localId = rawContactId;
                            syncingList.get(rawContactId).displayName = displayName;
                        }
                        RawContactInfo rawContact = syncingList.get(rawContactId);
                        ContactDataRow row = new ContactDataRow();
                        row.phoneRowId = phoneDataId;
                        row.contactName = displayName;
                        row.phoneNumber = phoneNumber;
                        rawContact.dataRows.add(row);
                        row.rawContact = rawContact;
                        totalInsertionCount++;
                    }
                } while (phoneCursor.moveToNext());
            }
            phoneCursor.close();
        }

        if (Engine.DEBUG) {
            Log.i(TAG, "Total Contacts to insert in this batch: " +
                    totalInsertionCount);
        }

        // For each mirrored raw contact, if none of its rows was seen the whole raw contact is
        // deleted; otherwise only its unseen rows are deleted. For example, rows A seen and B
        // unseen delete only B, while A and B both unseen delete the raw contact.
        ArrayList<RawContactInfo> rawContactsToBeRemovedFromRM = new ArrayList<>();
        ArrayList<ContactDataRow> dataRowsToBeRemovedFromRM = new ArrayList<>();
        ArrayList<ContactDataRow> tempDataRowsToBeRemovedFromRM = new ArrayList<>();

        for (RawContactInfo contact : eligibleRawContacts.values()) {
            tempDataRowsToBeRemovedFromRM.clear();
            boolean allRowsUnseen = true;

            for (ContactDataRow contactDataRow : contact.dataRows) {
                if (!contactDataRow.seen) {
                    tempDataRowsToBeRemovedFromRM.add(contactDataRow);
                } else {
                    allRowsUnseen = false;
                }
            }
            if (allRowsUnseen) {
                rawContactsToBeRemovedFromRM.add(contact);
            } else {
                dataRowsToBeRemovedFromRM.addAll(tempDataRowsToBeRemovedFromRM);
            }
        }


        // Data rows are deleted by _ID through the native Data URI, with the numeric id placed
        // directly in the selection.
        if (dataRowsToBeRemovedFromRM.size() > 0) {
            if (Engine.DEBUG) {
                Log.i(TAG, "Total Contacts to be deleted in this batch: " +
                        dataRowsToBeRemovedFromRM.size());
            }
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (ContactDataRow row : dataRowsToBeRemovedFromRM) {
                operations.add(ContentProviderOperation
                        .newDelete(ContactsContract.Data.CONTENT_URI)
                        .withSelection(
                                ContactsContract.Data._ID + "= " + row.dataId,
                                null)
                        .withYieldAllowed(true)
                        .build());

                if (Engine.DEBUG) {
                    Log.i(TAG, "Contact to be deleted " + row.contactName + " " + row.phoneNumber);
                }
                // Applied in batches of syncInterval (200 from finishCloudSync); every operation
                // allows a yield.
                if (operations.size() >= syncInterval) {
                    applyOperationsForAuthority(ContactsContract.AUTHORITY, operations, true);
                }
            }
            applyOperationsForAuthority(ContactsContract.AUTHORITY, operations, false);
        }

        // Whole raw contacts are deleted through a URI carrying the account and the sync adapter
        // parameter.
        if (rawContactsToBeRemovedFromRM.size() > 0) {
            if (Engine.DEBUG) {
                Log.i(TAG, "Total RawContacts to be deleted in this batch: " +
                        rawContactsToBeRemovedFromRM.size());
            }
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (RawContactInfo raw : rawContactsToBeRemovedFromRM) {
                operations
                        .add(ContentProviderOperation
                                .newDelete(
                                        ContactsContract.RawContacts.CONTENT_URI
                                                .buildUpon()
                                                .appendQueryParameter(
                                                        ContactsContract.RawContacts.ACCOUNT_NAME,
                                                        "ReachMe Account")
                                                .appendQueryParameter(
                                                        ContactsContract.RawContacts.ACCOUNT_TYPE,
                                                        "com.welravo.instavoice.account")
                                                .appendQueryParameter(
                                                        ContactsContract.CALLER_IS_SYNCADAPTER,
                                                        "true").build())
                                .withSelection(
                                        ContactsContract.RawContacts._ID + "= " + raw.rawContactId,
                                        null)
                                .withYieldAllowed(true).build());
                if (Engine.DEBUG) {
                    Log.i(TAG, "Contact to be deleted " + raw.displayName + " " + raw.rawContactId);
                }
                if (operations.size() >= syncInterval) {
                    applyOperationsForAuthority(ContactsContract.AUTHORITY, operations, true);
                }
            }
            applyOperationsForAuthority(ContactsContract.AUTHORITY, operations, false);
        }


        // Writes the new number into DATA3 of the exact mirrored row, selected by raw contact id,
        // mimetype and data row _ID.
        if (dataUpdatesPhone.size() > 0) {
            ArrayList<ContentProviderOperation> operations =
                    new ArrayList<>();
            if (Engine.DEBUG) {
                Log.i(TAG,
                        "Total Contacts to be updated for phone number in this batch: " +
                                dataUpdatesPhone.size());
            }
            for (ContactDataRow row : dataUpdatesPhone) {
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(
                                ContactsContract.Data.RAW_CONTACT_ID + "=? AND "
                                        + ContactsContract.Data.MIMETYPE + "=? AND "
                                        + ContactsContract.Data._ID + " =?",
                                new String[]{
                                        String.valueOf(row.rawContact.rawContactId),
                                        "vnd.android.cursor.item/com.welravo.instavoice.account.profile",
                                        row.dataId
                                });
                // The DATA3 value written is row.phoneNumber; sanitizeName's return value is not
                // used.
                String formattedMobileNumber = row.phoneNumber;
                SyncStatus.sanitizeName(formattedMobileNumber);
                operations.add(builder
                        .withValue(
                                ContactsContract.Data.DATA3,
                                formattedMobileNumber)
                        .build());

                if (operations.size() >= syncInterval) {
                    applyOperationsForAuthority(ContactsContract.AUTHORITY, operations, true);
                }
            }

            applyOperationsForAuthority(ContactsContract.AUTHORITY, operations, false);
        }

        // The name selection has no data row _ID, so every app profile row of that raw contact
        // gets the new name in DATA1.
        if (dataUpdatesContact.size() > 0) {
            if (Engine.DEBUG) {
                Log.i(TAG,
                        "Total Contacts to be updated for display name in this batch: " +
                                dataUpdatesContact.size());
            }

            ArrayList<ContentProviderOperation> operations =
                    new ArrayList<>();

            for (ContactDataRow row : dataUpdatesContact) {
                operations
                        .add(ContentProviderOperation
                                .newUpdate(ContactsContract.Data.CONTENT_URI)
                                .withSelection(
                                        ContactsContract.Data.RAW_CONTACT_ID + "=? AND "
                                                + ContactsContract.Data.MIMETYPE + "=?",
                                        new String[]{
                                                String.valueOf(row.rawContact.rawContactId),
                                                "vnd.android.cursor.item/com.welravo.instavoice.account.profile"
                                        })
                                .withValue(ContactsContract.Data.DATA1, row.contactName)
                                .build());

                if (operations.size() >= syncInterval) {
                    applyOperationsForAuthority(ContactsContract.AUTHORITY, operations, true);
                }
            }

            applyOperationsForAuthority(ContactsContract.AUTHORITY, operations, false);
        }

        // Checked again before inserting, so a battery drop during the deletes and updates skips
        // insertion and returns false.
        if (SyncStatus.isLowBattery(context))
            return false;

        // Receives only native rows that were not matched to a mirror; those entries carry no
        // rawContactId, so each one gets a new raw contact.
        insertNewRawContacts(syncingList, context, syncInterval);

        if (Engine.DEBUG) {
            Log.i(TAG, "Sync Ended.");
        }
        return true;
    }

    /**
     * Builds inserts for each entry: a raw contact in the app account, an aggregation exception
     * keeping it with the mirrored native raw contact, a structured name row, and one profile data
     * row per phone row. The back references require a raw contact and its rows to be in the same
     * batch.
     */
    private static void insertNewRawContacts(
            HashMap<String, RawContactInfo> syncingContacts, Context context, int syncInterval) {
        // Same low battery check as the caller, made again before any insert is built.
        if (SyncStatus.isLowBattery(context)) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Insert raw contacts and their data rows into the native address book
        for (RawContactInfo rawContactInfo : syncingContacts.values()) {
            // Returning on interruption drops the operations still in the list; earlier flushed
            // batches stay applied.
            if (Thread.interrupted()) {
                return;
            }
            // Serves as the back reference index given to every following operation of this raw
            // contact.
            int latestInsertedRawContactIndex;
            // A non-empty rawContactId skips creating a raw contact and uses its parsed number as
            // that index.
            if (!TextUtils.isEmpty(rawContactInfo.rawContactId)) {
                latestInsertedRawContactIndex = Integer.parseInt(rawContactInfo.rawContactId);
            } else {
                // The new raw contact's insert is placed at this position, so its result can be
                // referenced. For example, with 4 operations already queued the insert takes index
                // 4 and the name and data rows refer back to 4.
                latestInsertedRawContactIndex = operations.size();

                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(asSyncAdapterUri(ContactsContract.RawContacts.CONTENT_URI))
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, "ReachMe Account")
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.welravo.instavoice.account")
                        .withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts
                                .AGGREGATION_MODE_DEFAULT)
                        .withValue(ContactsContract.RawContacts.SYNC1, rawContactInfo.localId);

                operations.add(builder.build());

                // An AggregationExceptions update with TYPE_KEEP_TOGETHER asks the provider to
                // keep the native raw contact (localId) and the new raw contact in one aggregated
                // contact; RAW_CONTACT_ID2 is filled from the back reference.
                ContentProviderOperation.Builder aggregationBuilder = ContentProviderOperation
                        .newUpdate(ContactsContract.AggregationExceptions.CONTENT_URI)
                        .withValue(ContactsContract.AggregationExceptions
                                .RAW_CONTACT_ID1, rawContactInfo.localId)
                        .withValueBackReference(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, latestInsertedRawContactIndex)
                        .withValue(ContactsContract.AggregationExceptions.TYPE, ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER);

                operations.add(aggregationBuilder.build());

                // Add the display name to the new raw contact
                builder = ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, latestInsertedRawContactIndex)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                                rawContactInfo.displayName);
                // Gives the new raw contact its own structured name, taken from the first
                // unmatched row of the source raw contact.
                operations.add(builder.build());

            }

            // Reverses the list in place, so the data rows are inserted in the opposite order to
            // the one in which the phone loop found them.
            Collections.reverse(rawContactInfo.dataRows);
            for (ContactDataRow row : rawContactInfo.dataRows) {
                // Rows already marked seen get no new insert.
                if (row.seen) {
                    // Skip rows already present in the address book
                    continue;
                }
                // Each row is a profile data row with DATA1 name, DATA2 the fixed label, DATA3
                // number and DATA4 the native phone row id, which is the value the phone loop
                // matches on in later runs.
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, latestInsertedRawContactIndex);
                builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/com.welravo.instavoice.account.profile")
                        .withValue(ContactsContract.Data.DATA1, row.contactName)
                        .withValue(ContactsContract.Data.DATA2, "ReachMe Profile");

                String formattedMobileNumber = row.phoneNumber;
                SyncStatus.sanitizeName(formattedMobileNumber);
                builder.withValue(ContactsContract.Data.DATA3, formattedMobileNumber)
                        .withValue(ContactsContract.Data.DATA4, row.phoneRowId);
                // The yield flag comes from the list size before the add, so a yield may fall
                // between a raw contact insert and its own rows.
                builder.withYieldAllowed(shouldYieldAt(operations.size()));
                operations.add(builder.build());
            }

            // The flush is checked only after a whole raw contact's operations are queued, so all
            // back references inside a batch point to operations in that same batch; a batch can
            // therefore exceed syncInterval by a few operations.
            if (operations.size() >= syncInterval) {
                applyOperationsForAuthority(ContactsContract.AUTHORITY, operations, true);
            }
        }
        // Applies what is left; applyOperationsForAuthority does nothing on an empty list.
        applyOperationsForAuthority(ContactsContract.AUTHORITY, operations, true);
    }


}
