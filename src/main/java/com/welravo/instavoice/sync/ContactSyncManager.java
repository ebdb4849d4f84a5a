package com.welravo.instavoice.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;

/**
 * Starts the address-book sync of the app's account (run by {@link ContactSyncAdapter}), adding
 * the account first when it is missing.
 */
public class ContactSyncManager {

    private ContactSyncManager() {
    }

    public static void startSync(Context context, boolean manual) {
        startSync(context, manual, false);
    }

    /**
     * A forced sync forgets the last sync time, so the whole address book is read again.
     */
    public static void startSync(Context context, boolean manual, boolean force) {
        Account account = AuthenticatorService.getAccount("com.welravo.instavoice.account");
        AccountManager.get(context).addAccountExplicitly(account, null, null);
        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
        if (force) {
            SyncStatus.setLastSyncTime(0L);
            SyncStatus.commit();
        }
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, manual);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, manual);
        ContentResolver.requestSync(account, ContactsContract.AUTHORITY, extras);
    }
}
