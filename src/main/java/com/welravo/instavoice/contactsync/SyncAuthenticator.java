/*
 * Account authenticator for the "com.welravo.sync" account type that the sync adapter's account
 * uses. Adding an account hands the system an intent to the splash screen. getAuthToken answers
 * requests for that token type based on whether a password is stored.
 */
package com.welravo.instavoice.contactsync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welravo.instavoice.SplashScreenActivity;

/**
 * Authenticator for the "com.welravo.sync" account type. Most operations only log and return null
 * or a fixed answer.
 */
public class SyncAuthenticator extends AbstractAccountAuthenticator {
    private final Context context;

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        Log.v("Authenticator", "editProperties()");
        // Editing account properties is not supported; callers get an
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    public SyncAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        Log.v("Authenticator", "addAccount()");
        // The response travels inside the intent so the launched activity can report the outcome
        // back to the account manager.
        final Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        Log.v("Authenticator", "confirmCredentials()");
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Log.v("Authenticator", "getAuthToken()");
        // Only the "com.welravo.sync" token type is served. Any other type gets an error bundle
        // rather than an exception.
        if (!authTokenType.equals("com.welravo.sync")) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return result;
        }
        // With a stored password, the result carries the account name and type but no token value.
        // Without one, the caller's options bundle is returned as given.
        final AccountManager am = AccountManager.get(context);
        final String password = am.getPassword(account);
        if (password != null) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.welravo.sync");
            return result;
        }
        return options;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        Log.v("Authenticator", "getAuthTokenLabel()");
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Log.v("Authenticator", "updateCredentials()");
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Log.v("Authenticator", "hasFeatures()");
        final Bundle result = new Bundle();
        // Reports that the account has none of the requested features, whatever is asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
