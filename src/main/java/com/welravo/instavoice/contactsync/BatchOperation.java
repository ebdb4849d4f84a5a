package com.welravo.instavoice.contactsync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * BatchOperation helps to maintain the ContactProvider operations which have to by applied as a particular batch
 */
public final class BatchOperation {
    private final ContentResolver resolver;

    /**
     * operations to be applied as a batch
     */
    private final ArrayList<ContentProviderOperation> operations;

    /**
     * The context argument is not kept; only the resolver is used.
     */
    public BatchOperation(Context context, ContentResolver resolver) {
        this.resolver = resolver;
        operations = new ArrayList<>();
    }
    /**
     * adds the batched operation
     *
     * @param operation the content provider operation
     */
    public void add(ContentProviderOperation operation) {
        operations.add(operation);
    }
    /**
     * Gets the operationcount
     */
    public int operationCount() {
        return operations.size();
    }
    /**
     * Applies the batched operations in the Content Provider
     *
     * @return returns the list of content provider results as parsed from applyBatch operation
     */
    public List<Uri> execute() {
        List<Uri> results = new ArrayList<>();
        // An empty batch returns an empty list without calling the provider.
        if (operations.size() == 0) {
            return results;
        }
        try {
            // the "contacts" is the contact authority in the content provider
            ContentProviderResult[] batchResults = resolver.applyBatch("com.android.contacts", operations);
            if (null != batchResults && batchResults.length > 0) {
                for (int i = 0; i < batchResults.length; i++) {
                    results.add(batchResults[i].uri);
                }
            }
        } catch (OperationApplicationException e) {
            // A failed batch is logged and returns an empty list; the caller gets no exception.
            Log.e("BatchOperation", "storing contact data failed", e);
        } catch (RemoteException e) {
            Log.e("BatchOperation", "storing contact data failed", e);
        }

        // The list is cleared whether or not the batch succeeded. Failed operations are dropped
        // rather than retried, and back-reference indexes restart at 0.
        operations.clear(); // reset
        return results;
    }
}
