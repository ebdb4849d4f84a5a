package com.welravo.instavoice.sync;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's address book for the tests (Robolectric has no contacts provider): phone rows that
 * the test adds, served for any query on the phone table; the writes a sync adapter sends are kept.
 */
public class AddressBook extends ContentProvider {

    /** {contact id, name, number} rows of the phone table; a row's data id is its place in the list. */
    public static final List<Object[]> phones = new ArrayList<>();
    /** The photo of every contact. */
    public static byte[] photo;
    /** Every operation applied to the address book. */
    static final List<ContentProviderOperation> written = new ArrayList<>();

    @Override
    public boolean onCreate() {
        phones.clear();
        written.clear();
        photo = null;
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor c = new MatrixCursor(projection);
        if (photo != null && uri.getPath().endsWith("/" + ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)) {
            c.addRow(new Object[]{photo});
            return c;
        }
        if (!uri.getPath().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.getPath())) {
            return c;
        }
        for (Object[] p : phones) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case ContactsContract.Data._ID: row[i] = phones.indexOf(p) + 1L; break;
                    case ContactsContract.CommonDataKinds.Phone.CONTACT_ID: row[i] = p[0]; break;
                    case ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY: row[i] = p[1]; break;
                    case ContactsContract.CommonDataKinds.Phone.NUMBER: row[i] = p[2]; break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE: row[i] = 2; break;
                    case ContactsContract.CommonDataKinds.Phone.DATA_VERSION: row[i] = 1; break;
                    case ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY: row[i] = "lookup" + p[0]; break;
                    default: row[i] = null;
                }
            }
            c.addRow(row);
        }
        return c;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
        written.addAll(operations);
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        for (int i = 0; i < results.length; i++) {
            results[i] = new ContentProviderResult(Uri.withAppendedPath(ContactsContract.RawContacts.CONTENT_URI, String.valueOf(i + 1)));
        }
        return results;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
