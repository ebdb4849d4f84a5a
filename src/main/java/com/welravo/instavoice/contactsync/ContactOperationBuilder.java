package com.welravo.instavoice.contactsync;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * This class is a helper, is used build the database operations for native Contact Book.
 */
public class ContactOperationBuilder {

    /**
     * Holds the most recently built operation builder.
     */
    ContentProviderOperation.Builder operationBuilder;

    /**
     * Extra field to maintain RAW_CONTACT_ID if already exist
     */
    private long rawContactId;

    /**
     * Extra filed to maintain newly create raw id for a fresh contact
     */
    private int backReferenceIndex;

    /**
     * True only when this builder queued a new raw contact, so data rows reference it by back
     * reference instead of by rawContactId.
     */
    private boolean insertRawContact;

    /**
     * Reused for every row and cleared at the start of each setter.
     */
    private final ContentValues values = new ContentValues();

    /**
     * Whether the next data insert allows yielding; true only for the first one.
     */
    private boolean yieldAllowed = true;

    /**
     * SyncAdapter is the one who initiate database change operation
     */
    private boolean syncAdapter;

    /**
     * Internal batch operation instance to build up and store batch of operations to be performed
     */
    private final BatchOperation batch;

    /**
     * Instantiates a new Builder of {@link ContactOperationBuilder}.
     *
     * @param context        Context of the application
     * @param syncAdapter    Whether SyncAdapter is the one who initiate database change operation
     * @param batchOperation Batch operation for ContentProviderOperations
     */
    public ContactOperationBuilder(Context context, boolean syncAdapter, BatchOperation batchOperation) {
        // This constructor queues nothing and leaves insertRawContact false, so data rows are tied
        // to rawContactId.
        this.syncAdapter = syncAdapter;
        this.batch = batchOperation;
    }

    /**
     * Creates a new instance of {@link ContactOperationBuilder} that inserts a new raw contact.
     *
     * @param context        Context of the application
     * @param rawId          Source id of the new raw contact
     * @param accountName    Name of the Account
     * @param syncAdapter    Whether Sync Adapter is the one to add the Account in contact provider
     * @param batchOperation Batch operation for ContentProviderOperations
     */
    public static ContactOperationBuilder create(Context context, long rawId, String accountName, boolean syncAdapter, BatchOperation batchOperation) {
        return new ContactOperationBuilder(context, rawId, accountName, syncAdapter, batchOperation);
    }

    // -----------------------------------------------------------------------------------------------------------------------------------------------
    // Aggregation Methods
    // -----------------------------------------------------------------------------------------------------------------------------------------------

    public ContactOperationBuilder aggregateWith(String existingRawContact) {
        // The raw contact insert must already be in this same batch. RAW_CONTACT_ID1 comes from
        // its back reference, ID2 is the existing raw contact, and KEEP_TOGETHER makes the
        // provider merge both into one contact.
        operationBuilder = ContentProviderOperation.newUpdate(ContactsContract.AggregationExceptions.CONTENT_URI);
        operationBuilder.withValue(ContactsContract.AggregationExceptions.TYPE, ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER);
        operationBuilder.withValueBackReference(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, backReferenceIndex);
        operationBuilder.withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, existingRawContact);
        batch.add(operationBuilder.build());
        return this;
    }

    // -----------------------------------------------------------------------------------------------------------------------------------------------
    // Add Data instruction Methods
    // -----------------------------------------------------------------------------------------------------------------------------------------------

    public ContactOperationBuilder(Context context, long rawId, String accountName, boolean syncAdapter, BatchOperation batchOperation) {
        this(context, syncAdapter, batchOperation);

        // Read before the insert is added, this is the index the insert will take. Example: with
        // 12 operations queued, the insert lands at index 12 and every data row refers back to 12.
        backReferenceIndex = batch.operationCount();
        insertRawContact = true;
        values.put(ContactsContract.RawContacts.SOURCE_ID, rawId);
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.welravo.sync");
        values.put(ContactsContract.RawContacts.ACCOUNT_NAME, accountName);
        // The raw contact insert always allows yielding, since it starts a new contact.
        operationBuilder = newInsertBuilder(ContactsContract.RawContacts.CONTENT_URI, this.syncAdapter, true);
        operationBuilder.withValues(values);
        batch.add(operationBuilder.build());
    }

    /**
     * Sets name to record
     *
     * @param displayName
     * @param givenName
     * @param familyName
     * @return Builder
     */
    public ContactOperationBuilder setName(String displayName, String givenName, String familyName) {
        // A display name wins; given and family names are used only when it is empty. If all three
        // are empty, nothing is queued.
        values.clear();
        if (!TextUtils.isEmpty(displayName)) {
            values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        } else {
            if (!TextUtils.isEmpty(givenName)) {
                values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, givenName);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            }
            if (!TextUtils.isEmpty(familyName)) {
                values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, familyName);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            }
        }

        // If empty set no need to commit the data.
        if (values.size() > 0) {
            commitData();
        }
        return this;
    }

    /**
     * Sets email to contact record
     *
     * @param email
     * @return Builder
     */
    public ContactOperationBuilder setEmail(String email) {
        // An empty or null email queues nothing.
        values.clear();
        if (!TextUtils.isEmpty(email)) {
            values.put(ContactsContract.CommonDataKinds.Email.DATA, email);
            values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            commitData();
        }
        return this;
    }

    /**
     * Sets phone to contact record
     *
     * @param phone String
     * @param phoneType Phone Type formally accessed by native contact Contact providers
     * @return Builder
     */
    public ContactOperationBuilder setPhone(String phone, int phoneType) {
        values.clear();
        if (!TextUtils.isEmpty(phone)) {
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            commitData();
        }

        return this;
    }

    public ContactOperationBuilder setProfile(long userId, String phone) {
        values.clear();

        // A zero user id queues no profile row. DATA1 holds the server id and DATA3 the number,
        // the pair syncContacts checks before adding.
        if (userId != 0) {
            values.put(ContactsContract.Data.DATA1, userId);
            values.put(ContactsContract.Data.DATA3, phone);
            values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/vnd.welravo.profile");

            commitData();
        }
        return this;
    }

    private void commitData() {
        // Without a new raw contact, the row points at a known id. With one, the id is filled from
        // the result at backReferenceIndex when the batch runs.
        if (!insertRawContact) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        }
        ContentProviderOperation.Builder builder = newInsertBuilder(ContactsContract.Data.CONTENT_URI, syncAdapter, yieldAllowed);
        builder.withValues(values);
        if (insertRawContact) {
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backReferenceIndex);
        }
        // Only the first data insert allows yielding.
        yieldAllowed = false;
        batch.add(builder.build());
    }

    // -----------------------------------------------------------------------------------------------------------------------------------------------
    // Utility Methods
    // -----------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Utility method to initiate InsertBuilder
     *
     * @param uri           URI to operate against
     * @param syncAdapter   Is SyncAdapter is initiating the database operation
     * @param withYieldFlag Whether the operation allows the database to yield
     */
    public static ContentProviderOperation.Builder newInsertBuilder(Uri uri, boolean syncAdapter, boolean withYieldFlag) {
        return ContentProviderOperation.newInsert(withSyncAdapterFlag(uri, syncAdapter)).withYieldAllowed(withYieldFlag);
    }

    /**
     * Utility method for applying the SyncAdapter flag to the URI if the SyncAdapter is doing the operation
     *
     * @param uri         URI to operate against
     * @param syncAdapter Whether SyncAdapter is doing the operation
     * @return the URI, marked as coming from the sync adapter if needed
     */
    private static Uri withSyncAdapterFlag(Uri uri, boolean syncAdapter) {
        // CALLER_IS_SYNCADAPTER=true tells the contacts provider the change comes from the sync
        // adapter, so it does not mark the rows dirty.
        return syncAdapter ? uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build() : uri;
    }
}
