/*
 * Copies contacts that the app has queued as JSON into the device contact book under the
 * "com.welravo.sync" account. uploadContacts turns the app's saved contacts into that JSON, and
 * saveAndRequestSync stores it in shared preferences and asks the system for an expedited sync.
 * The sync adapter later parses the JSON and calls syncContacts. syncContacts matches each entry
 * against the phone book by number and queues raw-contact, data and aggregation operations through
 * ContactOperationBuilder into a BatchOperation. It applies them in chunks and clears the stored
 * JSON once it has been handled.
 */
package com.welravo.instavoice.contactsync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.utility.ContactRepository;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactManager {

    /**
     * Projection and URI used by findRawContactId, which reads only the first column, the raw
     * contact _ID.
     */
    private static final class RawContactQuery {

        public static final String[] PROJECTION = {ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.CONTACT_ID,
                ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY,
        };

        public static final Uri CONTENT_URI = ContactsContract.RawContacts.CONTENT_URI;
    }


    /**
     * @param context      The Authenticator Activity context
     * @param accountName  The name of the sync account
     * @param contacts     The list of contacts to sync
     * @param userId       The id of the user performing contact sync
     * @param lastSyncMarker The last time contacts sync'd
     */
    public static synchronized long syncContacts(Context context, String accountName, List<RawContact> contacts, long userId, long lastSyncMarker) {
        // The method is synchronized on the class, so two syncs never interleave their batches or
        // the clearing of the stored JSON. The marker starts at the last value and is raised to
        // the largest lastModified seen. Entries parsed without an "x" field carry 0 and leave it
        // unchanged.
        long currentSyncMarker = lastSyncMarker;
        final ContentResolver resolver = context.getContentResolver();
        SharedPreferences prefs = context.getSharedPreferences("welravo.db", Context.MODE_PRIVATE);
        // Snapshot of the pending JSON taken before any work, so the final step can tell whether
        // saveAndRequestSync stored a newer value while this sync ran.
        String processedJson = prefs.getString(ConfigurationReader.contactSyncKey, "");

        // One batch is shared by all contacts; it is flushed in chunks below and once more at the
        // end.
        BatchOperation batchOperation = new BatchOperation(context, resolver);
        for (RawContact rawContact : contacts) {
            long serverContactId = rawContact.getUserId();
            long lastModified = rawContact.getLastModified();
            long localContactId = rawContact.getLocalContactId();
            if (lastModified > currentSyncMarker) {
                currentSyncMarker = lastModified;
            }
            long rawContactId = 0;
            // A positive local id is used directly. RawContact takes it from the JSON "c" field,
            // which uploadContacts does not write, so those entries carry -1 and fall through to
            // the name lookup.
            if (localContactId > 0) {
                rawContactId = localContactId;
            } else {
                rawContactId = findRawContactId(resolver, rawContact.getDisplayName());
            }
            // A contact already present under this app's account is skipped entirely; nothing is
            // updated for it.
            if (rawContactId != 0) {
                Log.i("ContactManager", "The contact alreday exists");
            } else {
                Log.d("ContactManager", "In addContact");
                boolean contactIsFavorite = rawContact.isFavorite();
                // Favorites never get new entries here. Only non-favorite contacts whose number is
                // found in the phone book are added.
                if (!contactIsFavorite) {
                    // Look up the local contact by phone number
                    String phoneContact[] = lookupPhoneContact(resolver, rawContact.getPhone());
                    if (null != phoneContact) {
                        // Phone.NUMBER is the DATA1 column, so this looks for a data row with
                        // DATA1 equal to the server user id and DATA3 equal to the matched number.
                        // That is exactly the profile row setProfile writes, so a hit means an
                        // earlier sync already added this user. Example: user 42 with
                        // "+15551234567" matches a row with DATA1=42 and DATA3=+15551234567.
                        String contactProfileId[] = new String[]{"" + serverContactId, phoneContact[0]};
                        final Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.NUMBER + "=? AND " +
                                        ContactsContract.Data.DATA3 + "=?",
                                contactProfileId, null);

                        try {
                            // addContact receives the phone book's display name, its stored
                            // number, and the raw contact id found for that name, which is null
                            // when none was found.
                            if (cursor == null || !cursor.moveToFirst()) {
                                // If a Contact with the given data does not exist in the native Contact Book
                                addContact(context, accountName, rawContact, userId, true, batchOperation,
                                        phoneContact[1], phoneContact[0], phoneContact[2]);

                            } else {
                                Log.i("ContactManager", "ENTRY ALREADY EXISTS : " + phoneContact[0] + "   " + phoneContact[1]);
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                    }
                }
            }
            // The flush runs only after a whole contact has been queued. This keeps every back
            // reference in the same batch as its raw-contact insert, because a builder records its
            // index as the batch size at creation and execute empties the list. Example: nine
            // contacts of six operations each reach 54 and are applied together.
            if (batchOperation.operationCount() >= 50) {
                batchOperation.execute();
            }
        }
        // Applies whatever remains; execute returns at once when nothing is queued.
        batchOperation.execute();
        Log.i("ContactManager", "Contacts SYNC DONE: " + System.currentTimeMillis());
        // Clears the pending JSON so the next sync does not process it again, unless a newer JSON
        // was saved meanwhile. This runs even if a batch failed, since execute only logs failures.
        if (processedJson.equals(prefs.getString(ConfigurationReader.contactSyncKey, ""))) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(ConfigurationReader.contactSyncKey, "");
            editor.commit();
        }
        return currentSyncMarker;
    }

    /**
     * Finds the id for an existing {@link android.provider.ContactsContract.RawContacts} entry
     * associated with this app and the given display name.
     *
     * @param resolver         ContentResolver to use for querying data.
     * @param displayName Display name of the target {@link android.provider.ContactsContract.RawContacts} entry.
     * @return the unique ID of the RawContact entry if it exists, otherwise 0
     */
    private static long findRawContactId(ContentResolver resolver, String displayName) {
        // Only raw contacts of this app's account type with an exactly equal primary display name
        // count. The first row wins if several match, and 0 is returned for a null name or for no
        // match.
        long rawContactId = 0;
        if (null != displayName) {
            Cursor contactRawCursor = resolver.query(
                    RawContactQuery.CONTENT_URI,
                    RawContactQuery.PROJECTION,
                    ContactsContract.RawContacts.ACCOUNT_TYPE + "='com.welravo.sync' AND " + ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + "=?",
                    new String[]{displayName}, null);

            try {
                if (null != contactRawCursor && contactRawCursor.moveToFirst()) {
                    rawContactId = contactRawCursor.getLong(0);
                }
            } finally {
                if (null != contactRawCursor) {
                    contactRawCursor.close();
                }
            }
        }
        return rawContactId;
    }

    /**
     * Queues, in order, a raw-contact insert whose SOURCE_ID is the server user id, then the name,
     * email and phone rows. Next comes a keep-together aggregation exception linking the new raw
     * contact to the existing one with the given id, and last the profile row holding the user id
     * and number. Name and phone come from the phone book, not from the server entry, and empty
     * values skip their data row.
     */
    public static void addContact(Context context, String accountName, RawContact rawContact, long userId, boolean inSync, BatchOperation batchOperation,
                                  String name, String number, String id) {
        ContactOperationBuilder builder = ContactOperationBuilder.create(context, rawContact.getUserId(), accountName, inSync, batchOperation);
        builder.setName(name, "", "");
        builder.setEmail(rawContact.getEmail());
        builder.setPhone(number, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        builder.aggregateWith(id);
        builder.setProfile(rawContact.getUserId(), number);
    }

    /**
     * Inserts a Contacts Settings row for this account so that contacts in no group are shown (1)
     * or hidden (0). onPerformSync calls it with true on the first sync.
     */
    public static void setUngroupedVisible(final Context context, Account account, boolean visible) {
        final ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.ACCOUNT_NAME, account.name);
        values.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.welravo.sync");
        values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, visible ? 1 : 0);
        context.getContentResolver().insert(ContactsContract.Settings.CONTENT_URI, values);
    }

    /**
     * Returns null when the input is null or no phone-book entry matches. Otherwise [0] holds the
     * number as stored, [1] the matched display name, and [2] the _ID of the first raw contact
     * with that primary display name, or null if there is none. PhoneLookup compares numbers with
     * the provider's phone matching, not as exact strings.
     */
    public static String[] lookupPhoneContact(ContentResolver cr, String phoneInput) {
        String[] phoneNameP = null;

        if (null != phoneInput) {
            String[] projection = new String[]{ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.NUMBER,
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
            };

            Cursor phoneNameCursor = cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneInput)),
                    projection,
                    null,
                    null,
                    null);

            try {
                if (phoneNameCursor.moveToFirst()) {
                    String phoneNumber = phoneNameCursor.getString(phoneNameCursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER));
                    String displayName = phoneNameCursor.getString(phoneNameCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

                    phoneNameP = new String[3];
                    phoneNameP[0] = phoneNumber;
                    phoneNameP[1] = displayName;

                    // The raw id is found by display name across all accounts, not through the
                    // looked-up contact itself. With several raw contacts of the same name, the
                    // first row returned is used.
                    String[] projectionLong = new String[]{ContactsContract.RawContacts._ID};
                    String selection = String.format("%s=?", ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY);
                    String[] selectionArgs = new String[]{phoneNameP[1]};
                    Cursor cursorNumber = cr.query(ContactsContract.RawContacts.CONTENT_URI,
                            projectionLong,
                            selection,
                            selectionArgs,
                            null);

                    try {
                        if (null != cursorNumber && cursorNumber.moveToFirst()) {
                            int idInt = cursorNumber.getColumnIndex(ContactsContract.RawContacts._ID);
                            phoneNameP[2] = cursorNumber.getString(idInt);
                        }
                    } finally {
                        if (null != cursorNumber) {
                            cursorNumber.close();
                        }
                    }
                }
            } finally {
                if (null != phoneNameCursor) {
                    phoneNameCursor.close();
                }
            }
        }
        return phoneNameP;
    }


    /**
     * Builds {"iv_contact_ids": [{"contact_id", "display_name", "iv_user_id"}, ...]}, the shape
     * that parseContacts and RawContact.fromJson read back. An empty list still saves an empty
     * array and requests a sync. A null list does nothing. A JSON error is logged and reported,
     * and nothing is stored.
     */
    public void uploadContacts(Context context) {

        // Retrieve saved contacts
        ArrayList<ContactBean> savedContacts = ContactRepository.getInstance().getIvContacts(context);
        if (null != savedContacts) {
            JSONArray contactIDsArray = new JSONArray();
            JSONObject requestObj = new JSONObject();
            try {
                for (int i = 0; i < savedContacts.size(); i++) {
                    JSONObject contactIDObj = new JSONObject();
                    ContactBean contact = savedContacts.get(i);

                    // get phone
                    String phone = contact.contactDataNumNormalized;

                    // get contact name
                    String name = contact.contactDataName;

                    // get contact id
                    long contactId = contact.contactDataId;

                    // get ivUserId
                    long ivUserId = contact.ivUserId;
                    String ivUserIdStr = Long.toString(ivUserId);

                    // The normalized number goes under "contact_id", and RawContact.fromJson later
                    // prefixes it with "+".
                    contactIDObj.put("contact_id", phone);
                    contactIDObj.put("display_name", name);
                    contactIDObj.put("iv_user_id", ivUserIdStr);

                    contactIDsArray.put(contactIDObj);
                }

                requestObj.put("iv_contact_ids", contactIDsArray);
                saveAndRequestSync(requestObj.toString(), context);

            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

    }

    /**
     * Overwrites any earlier pending JSON, so only the latest upload is synced. The commit happens
     * before requestSync so the adapter reads the new value. A pending or running sync is
     * cancelled first. If a running sync still reaches its final step, its clear compares against
     * its own snapshot and leaves this newer JSON in place.
     */
    public void saveAndRequestSync(String contactsJson, Context context) {
        Engine.getInstance().prepareContactSync();
        // Saves contactsJson to db and trigger sync to process
        SharedPreferences prefs = context.getSharedPreferences("welravo.db", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(ConfigurationReader.contactSyncKey, contactsJson);
        editor.commit();
        Account account = new Account("InstaVoice", "com.welravo.sync");
        if (ContentResolver.isSyncPending(account, ContactsContract.AUTHORITY) || ContentResolver.isSyncActive(account, ContactsContract.AUTHORITY)) {
            Log.i("ContentResolver", "SyncPending, canceling");
            ContentResolver.cancelSync(account, ContactsContract.AUTHORITY);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        ContentResolver.requestSync(account, ContactsContract.AUTHORITY, bundle);
    }
}
