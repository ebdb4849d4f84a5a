package com.welravo.instavoice.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welravo.instavoice.contactsync.SyncAuthenticator;

/**
 * Hosts the account authenticator of the app's contact-sync account ("ReachMe Account").
 */
public class AuthenticatorService extends Service {

    private SyncAuthenticator authenticator;

    /**
     * The app's contact-sync account of the given account type.
     */
    public static Account getAccount(String accountType) {
        return new Account("ReachMe Account", accountType);
    }

    @Override
    public void onCreate() {
        authenticator = new SyncAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
