/*
 * Exposes the contact and profile SQLite tables through a content provider. A static UriMatcher
 * routes each URI to one table and, for item URIs, to one row. Each data operation takes the
 * shared database from Engine's database manager at call time, so onCreate does no setup. Inserts
 * go through notifyInserted, which builds the result URI and sends a change notification unless
 * the calling thread is inside applyBatch. applyBatch runs the whole batch in one transaction and
 * sends one notification on the base URI at the end.
 */
package com.welravo.instavoice.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welravo.instavoice.appcore.Engine;

import java.util.ArrayList;

public class AppContentProvider extends ContentProvider {

    /**
     * Match codes used by every switch below: 1 is the contacts list, 2 one contact, 3 the
     * profiles list and 4 one profile. Because "#" matches only digits, the last path segment in
     * codes 2 and 4 is numeric before it is concatenated into SQL. Adding a URI means updating
     * every switch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final static String logTag = AppContentProvider.class.getSimpleName();


    /**
     * Per-thread marker that is true only while applyBatch runs on that thread. Inserts on other
     * threads keep notifying normally.
     */
    private final ThreadLocal<Boolean> batchFlag = new ThreadLocal<>();

    static {
        uriMatcher.addURI("com.welravo.instavoice.provider", "contacts", 1);
        uriMatcher.addURI("com.welravo.instavoice.provider", "contacts/#", 2);
        uriMatcher.addURI("com.welravo.instavoice.provider", "profiles", 3);
        uriMatcher.addURI("com.welravo.instavoice.provider", "profiles/#", 4);
    }

    /**
     * A row above 0 counts as success. insertWithOnConflict returns -1 on failure, which lands on
     * the exception below. With appendId, row 42 on the contacts URI yields contacts/42. The bulk
     * paths pass a count with appendId false, so the URI comes back unchanged.
     */
    private Uri notifyInserted(@NonNull Context context, @NonNull Uri uri, long row, boolean appendId) {
        if (row > 0) {

            if (appendId) {
                uri = ContentUris.withAppendedId(uri, row);
            }
            if (!isBatchActive()) {
                context.getContentResolver().notifyChange(uri, null);
            }
            return uri;
        }

        throw new SQLException("Problem while inserting into uri: " + uri);
    }

    /**
     * CONFLICT_REPLACE deletes any row that conflicts on a unique key before inserting, and the
     * new row id comes back through notifyInserted.
     */
    private Uri insertProfile(SQLiteDatabase writeDb, Context context, Uri uri, ContentValues values) {
        long newProfileId = writeDb.insertWithOnConflict("ProfileTable",
                null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return notifyInserted(context, uri, newProfileId, true);
    }

    /**
     * Runs all operations inside one database transaction and returns their results. An
     * OperationApplicationException thrown by an operation itself passes straight out. It still
     * rolls back, because setTransactionSuccessful is never reached.
     */
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        if (Engine.loggingEnabled) {
            Log.i(logTag, "applyBatch");
        }

        SQLiteDatabase writeDb = Engine.getInstance().getDatabaseManager().db;
        ContentProviderResult[] retval = new ContentProviderResult[0];
        // Set before the transaction and the operations, so each insert that super.applyBatch
        // makes on this thread skips its own notification.
        batchFlag.set(true);
        try {
            writeDb.beginTransaction();
            // The base implementation applies each operation to this provider on the calling
            // thread, so all of them join the transaction opened above.
            retval = super.applyBatch(operations);
            writeDb.setTransactionSuccessful();

            // One notification on the base URI replaces the per-insert ones that the batch flag
            // suppressed. If getContext() is null, the NullPointerException is converted below.
            getContext().getContentResolver().
                    notifyChange(InstaVoiceContract.baseUri, null);
        } catch (SQLiteException | NullPointerException e) {
            e.printStackTrace();
            // On these failures the caller gets an OperationApplicationException, and the
            // transaction rolls back.
            throw new OperationApplicationException(e);
        } finally {
            // Removing the flag keeps a reused thread from silencing later notifications.
            // endTransaction commits only if setTransactionSuccessful was reached, and otherwise
            // rolls back.
            batchFlag.remove();

            try {
                writeDb.endTransaction();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }

        return retval;
    }

    /**
     * Returns 0 without touching the database when the context is missing or values is null or
     * empty. Only the list URIs, codes 1 and 3, are accepted. Item URIs throw.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @Nullable ContentValues[] values) {
        if (Engine.loggingEnabled) {
            Log.i(logTag, "bulkInsert start: " + uri);
        }
        int returnValue = 0;
        Context context = getContext();


        if (context != null && values != null && values.length != 0) {
            SQLiteDatabase writeDb = Engine.getInstance().getDatabaseManager().db;
            int matchType = uriMatcher.match(uri);

            switch (matchType) {


                case 1:
                    return bulkInsertContacts(writeDb, context, uri, values);

                case 3:
                    return bulkInsertProfiles(writeDb, context, uri, values);

                default:
                    throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }


        return returnValue;
    }

    /**
     * Item URIs build an inline id clause and AND the caller's selection onto it. For example,
     * contacts/7 with selection "col = ?" gives "_id = 7 AND col = ?". selectionArgs are passed
     * unchanged, because the id is written inline rather than as a placeholder. No change
     * notification is sent.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        if (Engine.loggingEnabled) {
            Log.i(logTag, "delete");
        }

        Context context = getContext();

        if (context == null) return 0;


        SQLiteDatabase writeDb = Engine.getInstance().getDatabaseManager().db;

        int rowsDeleted = 0;
        switch (uriMatcher.match(uri)) {

            case 1:
                // A null selection deletes every contact row.
                rowsDeleted = writeDb.delete("ContactTable",
                        selection, selectionArgs);
                break;

            case 2:

                StringBuilder selectionToAppend = new StringBuilder();
                final String cid = uri.getLastPathSegment();
                selectionToAppend.append(BaseColumns._ID).append(" = ").append(cid);
                if (!TextUtils.isEmpty(selection)) {
                    selectionToAppend.append(" AND ").append(selection);
                }
                rowsDeleted = writeDb.delete("ContactTable",
                        selectionToAppend.toString(), selectionArgs);

                break;

            case 3:
                rowsDeleted = writeDb.delete("ProfileTable",
                        selection, selectionArgs);
                break;


            // A profile item URI matches CONTACT_ID rather than _id. So profiles/7 deletes every
            // profile row whose CONTACT_ID is 7, which may be several rows.
            case 4:

                StringBuilder profileSelectionToAppend = new StringBuilder();
                final String pid = uri.getLastPathSegment();
                profileSelectionToAppend.append("CONTACT_ID")
                        .append(" = ").append(pid);
                if (!TextUtils.isEmpty(selection)) {
                    profileSelectionToAppend.append(" AND ").append(selection);
                }
                rowsDeleted = writeDb.delete("ProfileTable",
                        profileSelectionToAppend.toString(), selectionArgs);

                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        if (Engine.loggingEnabled) {
            Log.i(logTag, "deleted count: " + rowsDeleted);
        }

        return rowsDeleted;
    }


    /**
     * Returns a list or single-row MIME type matching the four match codes. An unknown URI throws
     * instead of returning null.
     */
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {

        switch (uriMatcher.match(uri)) {

            case 1:
                return "vnd.android.cursor.dir/com.welravo.instavoice.provider.contacts";
            case 2:
                return "vnd.android.cursor.item/com.welravo.instavoice.provider.contacts";


            case 3:
                return "vnd.android.cursor.dir/com.welravo.instavoice.provider.profiles";

            case 4:
                return "vnd.android.cursor.item/com.welravo.instavoice.provider.profiles";

            default:
                throw new IllegalArgumentException("Invalid uri: " + uri);
        }
    }

    /**
     * Returns null when the context or values is missing. Item URIs are rejected, because new rows
     * get their id from the database.
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        if (Engine.loggingEnabled) {
            Log.i(logTag, "insert");
        }

        Context context = getContext();

        if (context == null || values == null) return null;


        SQLiteDatabase writeDb = Engine.getInstance().getDatabaseManager().db;

        switch (uriMatcher.match(uri)) {

            case 1:
                return insertContact(writeDb, context, uri, values);

            case 3:
                return insertProfile(writeDb, context, uri, values);


            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * Opens nothing here, because each call fetches the database from Engine when it runs.
     */
    @Override
    public boolean onCreate() {
        if (Engine.loggingEnabled) {
            Log.i(logTag, "onCreate");
        }
        return false;
    }

    /**
     * List URIs default to ascending _id order when no sort is given, while item URIs keep the
     * caller's sort. For item URIs, appendWhere adds the row clause, and the builder ANDs it with
     * the caller's selection.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        if (Engine.loggingEnabled) {
            Log.i(logTag, "query");
        }

        if (getContext() == null) return null;


        SQLiteDatabase db = Engine.getInstance().getDatabaseManager().db;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();


        switch (uriMatcher.match(uri)) {

            case 1:
                queryBuilder.setTables("ContactTable");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " ASC";
                }
                break;

            case 2:
                queryBuilder.setTables("ContactTable");
                queryBuilder.appendWhere(BaseColumns._ID + " = " + uri.getLastPathSegment());
                break;


            case 3:

                queryBuilder.setTables("ProfileTable");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " ASC";
                }
                break;


            case 4:
                queryBuilder.setTables("ProfileTable");
                // Like delete and update, a profile item is located by CONTACT_ID, not by _id.
                queryBuilder.appendWhere("CONTACT_ID = " + uri.getLastPathSegment());
                break;


            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        applyQueryArgs(queryBuilder, projection, selection, sortOrder);
        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);

        // Registers the cursor on the requested URI, so notifications on that URI or one below it
        // reach the cursor. For example, an insert that notifies contacts/42 reaches a cursor on
        // contacts.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * Returns 0 when the context or values is missing. Item URIs use the same id clause as delete,
     * ANDed with the caller's selection. No change notification is sent.
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        if (Engine.loggingEnabled) {
            Log.i(logTag, "update");
        }

        if (getContext() == null || values == null) {
            return 0;
        }


        SQLiteDatabase writeDb = Engine.getInstance().getDatabaseManager().db;
        int rowsUpdated;


        switch (uriMatcher.match(uri)) {

            case 1:
                rowsUpdated = writeDb.update("ContactTable", values, selection, selectionArgs);
                break;

            case 2:
                StringBuilder selectionToAppend = new StringBuilder();
                final String cid = uri.getLastPathSegment();
                selectionToAppend.append(BaseColumns._ID).append(" = ").append(cid);
                if (!TextUtils.isEmpty(selection)) {
                    selectionToAppend.append(" AND ").append(selection);
                }
                rowsUpdated = writeDb.update("ContactTable", values, selectionToAppend.toString(), selectionArgs);
                break;

            case 3:
                rowsUpdated = writeDb.update("ProfileTable", values, selection, selectionArgs);
                break;


            case 4:

                StringBuilder profileSelectionToAppend = new StringBuilder();
                final String pid = uri.getLastPathSegment();
                profileSelectionToAppend.append("CONTACT_ID")
                        .append(" = ").append(pid);
                if (!TextUtils.isEmpty(selection)) {
                    profileSelectionToAppend.append(" AND ").append(selection);
                }
                rowsUpdated = writeDb.update("ProfileTable", values, profileSelectionToAppend.toString(), selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }


        return rowsUpdated;
    }


    private void applyQueryArgs(SQLiteQueryBuilder builder,
                                @Nullable String[] projection,
                                @Nullable String selection,
                                @Nullable String sortOrder) {
        //do something if required with those parameters
    }


    /**
     * No transaction is opened here, so outside applyBatch each row commits on its own. count goes
     * up once per input, even if an insert returned -1, so three values always report 3. Because
     * count is above 0, notifyInserted sends one notification on the list URI.
     */
    private int bulkInsertProfiles(SQLiteDatabase writeDb, Context context, Uri uri, ContentValues[] valuesArray) {
        long count = 0L;

        for (ContentValues values : valuesArray) {
            writeDb.insertWithOnConflict("ProfileTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            count++;
        }

        notifyInserted(context, uri, count, false);

        if (Engine.loggingEnabled) {
            Log.i(logTag, "bulkInsert completed: " + uri);
        }

        return (int) count;
    }

    /**
     * The null check is needed because get() returns null on threads that never set the flag, and
     * unboxing null would throw.
     */
    private boolean isBatchActive() {
        return batchFlag.get() != null && batchFlag.get();
    }

    /**
     * Same flow as bulkInsertProfiles, but against ContactTable. It also reports the number of
     * inputs rather than the rows actually written.
     */
    private int bulkInsertContacts(SQLiteDatabase writeDb, Context context, Uri uri, ContentValues[] valuesArray) {
        long count = 0L;

        for (ContentValues values : valuesArray) {
            writeDb.insertWithOnConflict("ContactTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            count++;
        }

        notifyInserted(context, uri, count, false);

        if (Engine.loggingEnabled) {
            Log.i(logTag, "bulkInsert completed: " + uri);
        }
        return (int) count;
    }

    /**
     * Replaces any row that conflicts on a unique key, and returns the contacts URI with the new
     * row id appended.
     */
    private Uri insertContact(SQLiteDatabase writeDb, Context context, Uri uri, ContentValues values) {
        long newContactId = writeDb.insertWithOnConflict("ContactTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return notifyInserted(context, uri, newContactId, true);
    }
}
