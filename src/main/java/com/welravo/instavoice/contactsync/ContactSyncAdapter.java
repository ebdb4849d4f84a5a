/*
 * Runs the system-scheduled sync for the "com.welravo.sync" account. onPerformSync reads the last
 * sync marker from the account's user data and makes ungrouped contacts visible on the first run.
 * It then waits for an auth token, loads and parses the contacts JSON queued in shared
 * preferences, and hands the entries to ContactManager.syncContacts. Failures are logged and
 * counted in the SyncResult rather than thrown.
 */
package com.welravo.instavoice.contactsync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.welravo.instavoice.appcore.ConfigurationReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactSyncAdapter extends AbstractThreadedSyncAdapter {

    private final AccountManager accountManager;

    /**
     * Context of the parent service
     */
    private final Context context;

    public ContactSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
        accountManager = AccountManager.get(context);
    }
     /**
      * Returns null when the key is absent, and an empty list for an empty string because
      * parseContacts skips blank input. onPerformSync treats both as nothing to do.
      */
     private List<RawContact> loadPendingContacts() {
        SharedPreferences prefs = context.getSharedPreferences("welravo.db",Context.MODE_PRIVATE);
        String contactsJson = null;
        if (prefs.contains(ConfigurationReader.contactSyncKey)) {
            contactsJson = prefs.getString(ConfigurationReader.contactSyncKey, null);
        }

        List<RawContact> contacts = null;
        if (contactsJson != null) {
            contacts = parseContacts(contactsJson);
        }

        return contacts;
    }

    @Override
	public void onPerformSync(Account account, Bundle extras,
			String authority, ContentProviderClient provider, SyncResult syncResult) {
		Log.i("SyncAdapter", "PERFORMSYNC");
		try
		{
	        // A missing or empty marker yields 0, which is taken to mean this is the first sync.
	        long lastSyncMarker = this.getSyncMarker(account);
	        if (lastSyncMarker == 0)
	        {
	            ContactManager.setUngroupedVisible(getContext(), account, true);
	        }
	        JSONArray contactIDs = new JSONArray();
	        List<RawContact> contacts;
	        // The token itself is not read. The call blocks until the authenticator answers, and
	        // if it throws, the sync stops here before any contacts are loaded.
	        accountManager.blockingGetAuthToken(account, "com.welravo.sync", true);
            contacts = loadPendingContacts();

            if (null != contacts) {
                if (contacts.size() > 0) {
                    ContactManager.syncContacts(context, account.name, contacts, 0, lastSyncMarker);
                }
            }
		}
		catch (final AuthenticatorException e)
		{
	        Log.e("SyncAdapter", "AuthenticatorException", e);
	        syncResult.stats.numParseExceptions++;
		}
		catch (final OperationCanceledException e)
		{
	        // A cancelled token request is logged but not counted in syncResult.
	        Log.e("SyncAdapter", "OperationCanceledExcetpion", e);
		}
		catch (final IOException e)
		{
	        Log.e("SyncAdapter", "IOException", e);
	        syncResult.stats.numIoExceptions++;
		}
		catch (final Exception e)
		{
	        // Any other failure in the steps above, such as a marker string that is not a number,
	        // is counted as a parse error.
	        Log.e("SyncAdapter", "ParseException", e);
	        syncResult.stats.numParseExceptions++;
		}
	}
	
    /**
     * Retrieves the most recent last-sync date.
     *
     * @param account The account we're syncing
     * @return The most recent update time, or 0 if no timestamp is
     *   available.
     */
    private long getSyncMarker(Account account) {
        final String markerString = accountManager.getUserData(account, "com.example.com.test.sync.marker");
        long lastSyncMarker = 0;
        if (!TextUtils.isEmpty(markerString)) {
            // The marker is kept in account user data as a decimal string.
            lastSyncMarker = Long.parseLong(markerString);
        }
        return lastSyncMarker;
    }

    /*
     * Take a JSON string representing multiple contacts and parse it into RawContact objects
     */
    ArrayList<RawContact> parseContacts(String contactsJson) {
        // Entries that RawContact.fromJson rejects as null are dropped, and a missing
        // "iv_contact_ids" key gives an empty list. A JSON error stops parsing and returns
        // whatever was read so far.
        ArrayList<RawContact> contacts = new ArrayList<RawContact>();

        try {
            if (!TextUtils.isEmpty(contactsJson)) {
                JSONObject json = new JSONObject(contactsJson);
                JSONArray entries = new JSONArray();
                if (json.has("iv_contact_ids")) {
                    entries = json.getJSONArray("iv_contact_ids");
                }
                for (int i=0; i<entries.length(); i++) {
                    RawContact contact = RawContact.fromJson(entries.getJSONObject(i));
                    if (contact != null) {
                        contacts.add(contact);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return contacts;
    }
}
