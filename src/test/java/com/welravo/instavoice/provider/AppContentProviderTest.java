/*
 * Exercises the app's contact provider and file provider through the content resolver, the way
 * outside callers reach them. Each test starts from TestApp.device(), writes through one public
 * entry (a bulk insert, the formatted-number service, or a file passed to Common.getFileUri) and
 * then reads back with a resolver query. The two contact tests build their rows with the contact
 * helper. The upgrade test inserts its row before starting the service, so the service has a
 * number to format.
 */
package com.welravo.instavoice.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.OpenableColumns;

import com.welravo.instavoice.TestAccounts;
import com.welravo.instavoice.TestApp;
import com.welravo.instavoice.service.UpdateFormattedNumberService;
import com.welravo.instavoice.utility.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's two content providers as their callers reach them through the content resolver: the
 * contacts the sync adapter bulk-inserts and the contact lists read back (and the numbers the
 * upgrade service formats), and the files the app shares with other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppContentProviderTest {

    /**
     * Builds one contact row as the sync adapter's bulk insert would: the number goes into both
     * the raw and the normalized column, and the data type is "p". Each test uses its own contact
     * id, so a query by CONTACT_ID finds a single row.
     */
    private static ContentValues contact(long contactId, String name, String number) {
        ContentValues v = new ContentValues();
        v.put("CONTACT_ID", contactId);
        v.put("CONTACT_DATA_NAME", name);
        v.put("CONTACT_DATA_VALUE", number);
        v.put("CONTACT_DATANUM_NORMALIZED", number);
        v.put("CONTACT_DATA_TYPE", "p");
        return v;
    }

    @Test
    public void syncedContactsAreListedAndLookedUpById() {
        Context app = TestApp.device();
        ContentResolver resolver = app.getContentResolver();

        // bulkInsert returns how many rows the provider took. Two rows go in, so a provider that
        // dropped or merged one would return less than 2 and fail here.
        int added = resolver.bulkInsert(InstaVoiceContract.ContactColumns.contentUri, new ContentValues[]{
                contact(501, "Asha", "919000000501"), contact(502, "Ravi", "919000000502")});
        assertEquals(2, added);

        long raviRow;
        try (Cursor all = resolver.query(InstaVoiceContract.ContactColumns.contentUri,
                InstaVoiceContract.ContactColumns.contactColumns, null, null, null)) {
            assertEquals(2, all.getCount());
            // The _ID of the last row is taken to be Ravi's. This relies on the list coming back
            // in insert order, since no sort order is given.
            assertTrue(all.moveToLast());
            raviRow = all.getLong(all.getColumnIndexOrThrow(BaseColumns._ID));
        }
        // Appending the row id to the table URI reaches the provider's single-row path. The query
        // below checks that this path yields exactly one row and that the row carries Ravi's name.
        Uri ravi = ContentUris.withAppendedId(InstaVoiceContract.ContactColumns.contentUri, raviRow);
        try (Cursor one = resolver.query(ravi, new String[]{"CONTACT_DATA_NAME"}, null, null, null)) {
            assertTrue(one.moveToFirst());
            assertEquals("Ravi", one.getString(0));
            assertEquals(1, one.getCount());
        }
    }

    @Test
    public void databaseUpgradeFillsTheFormattedNumbers() {
        Context app = TestApp.device();
        ContentResolver resolver = app.getContentResolver();
        resolver.bulkInsert(InstaVoiceContract.ContactColumns.contentUri, new ContentValues[]{contact(503, "Meera", "919000000503")});

        // the intent DatabaseHelper's upgrade to version 30 starts
        Intent upgrade = new Intent(app, UpdateFormattedNumberService.class);
        // The test runs the service itself with start id 1, as the system would on the upgrade.
        // Its work may finish after startCommand returns, hence the polling wait below.
        Robolectric.buildService(UpdateFormattedNumberService.class, upgrade).create().startCommand(0, 1);

        // Polls until contact 503 has its formatted number. For example, 919000000503 is expected
        // to read "+91 90000 00503": the country code is split off and the remaining ten digits
        // form two groups of five.
        TestAccounts.waitFor("the formatted number", () -> {
            try (Cursor one = resolver.query(InstaVoiceContract.ContactColumns.contentUri,
                    new String[]{"FORMATTED_NUMBER"}, "CONTACT_ID = 503", null, null)) {
                return one.moveToFirst() && "+91 90000 00503".equals(one.getString(0));
            }
        });
    }

    @Test
    public void sharedFileIsReadableThroughItsContentUri() throws Exception {
        Context app = TestApp.device();
        File file = new File(app.getExternalFilesDir(null), "Visual Voicemail.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("jpeg bytes".getBytes(StandardCharsets.UTF_8));
        }

        // The URI must fall under the app's file provider authority, which the next line asserts,
        // so that other apps can open the file through the resolver.
        Uri shared = Common.getFileUri(file);

        assertEquals("com.welravo.instavoice.file", shared.getAuthority());
        // what the receiving app asks of the shared file before it opens it
        try (Cursor info = app.getContentResolver().query(shared, null, null, null, null)) {
            assertTrue(info.moveToFirst());
            assertEquals("Visual Voicemail.jpg", info.getString(info.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            // "jpeg bytes" is ten bytes in UTF-8, so the size column must report 10.
            assertEquals(10, info.getLong(info.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }
}
