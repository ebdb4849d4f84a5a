/*
 * Reaches the app's authenticator and sync adapter services the way the system would. bindFor
 * scans the package's services for an action, reads each service's XML meta-data, and sets up the
 * first whose tag names ACCOUNT_TYPE; the tests then call it through the AIDL stub interfaces.
 * runRequestedSync requires that a sync was already requested for the account on the contacts
 * authority. It then runs the sync on the adapter, collects the state values the app broadcasts,
 * and waits up to 15 s for onFinished. AddressBook stands in as the contacts provider.
 */
package com.welravo.instavoice.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;

import com.welravo.instavoice.SplashScreenActivity;
import com.welravo.instavoice.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The address-book sync and its account as the system runs them: it finds the app's authenticator
 * and sync adapter by their manifest entries for the account type, binds them and calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    /**
     * Must equal the accountType attribute in the services' meta-data XML, or bindFor finds no
     * service.
     */
    static final String ACCOUNT_TYPE = "com.welravo.instavoice.account";

    /** The service the system binds for the action and the account type its meta-data declares. */
    static Service bindFor(String action, String metaData, String accountType) throws Exception {
        Context app = TestApp.device();
        PackageManager pm = app.getPackageManager();
        // setPackage limits the query to this app's services, and GET_META_DATA is needed for
        // loadXmlMetaData to find the resource.
        for (ResolveInfo ri : pm.queryIntentServices(new Intent(action).setPackage(app.getPackageName()), PackageManager.GET_META_DATA)) {
            XmlResourceParser xml = ri.serviceInfo.loadXmlMetaData(pm, metaData);
            // loadXmlMetaData returns null when a service has no meta-data under that name, and
            // the loop then moves on to the next service.
            while (xml != null && xml.next() != XmlPullParser.END_DOCUMENT) {
                // The attribute is read through the android namespace URI because the meta-data
                // declares it as android:accountType.
                if (xml.getEventType() == XmlPullParser.START_TAG
                        && accountType.equals(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"))) {
                    Class<? extends Service> type = Class.forName(ri.serviceInfo.name).asSubclass(Service.class);
                    // setupService creates the service and runs its onCreate before it is returned
                    // for binding.
                    return Robolectric.setupService(type);
                }
            }
        }
        // Reached only when no service of the package declares the account type.
        throw new AssertionError("no " + action + " service for " + accountType);
    }

    @Test
    public void addingTheAccountInSettingsOpensTheApp() throws Exception {
        Application app = (Application) TestApp.device();
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        Service host = bindFor("android.accounts.AccountAuthenticator", "android.accounts.AccountAuthenticator", ACCOUNT_TYPE);

        final List<Bundle> results = new ArrayList<>();
        // In the same process asInterface returns the local stub, so addAccount runs directly and
        // results is filled before it is read below.
        IAccountAuthenticator.Stub.asInterface(host.onBind(new Intent("android.accounts.AccountAuthenticator")))
                .addAccount(new IAccountAuthenticatorResponse.Stub() {
                    @Override
                    public void onResult(Bundle value) {
                        results.add(value);
                    }

                    @Override
                    public void onRequestContinued() {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Any error from the authenticator fails the test at once.
                        throw new AssertionError(errorMessage);
                    }
                }, ACCOUNT_TYPE, null, null, new Bundle());

        // The authenticator answers with an Intent to show instead of creating the account, and
        // that Intent is expected to open the splash screen.
        Intent open = results.get(0).getParcelable(AccountManager.KEY_INTENT);
        assertEquals(SplashScreenActivity.class.getName(), open.getComponent().getClassName());
    }

    /** Runs a sync the way the sync manager does once the app requested one, and returns the states the app broadcast. */
    static List<Integer> runRequestedSync() throws Exception {
        Application app = (Application) TestApp.device();
        Account account = AuthenticatorService.getAccount(ACCOUNT_TYPE);
        // The status is null when no sync request was recorded for this account and authority.
        ShadowContentResolver.Status requested = ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY);
        assertNotNull("no sync was requested", requested);
        assertTrue(requested.syncRequests > 0);
        assertEquals(1, ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY));

        final List<Integer> states = new ArrayList<>();
        // The receiver is registered before the sync starts so no broadcast is missed; a broadcast
        // without the extra is recorded as 0.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("sync_type_broadcast", 0));
            }
        }, new IntentFilter("sync_broadcast"), Context.RECEIVER_NOT_EXPORTED);
        final List<SyncResult> finished = new ArrayList<>();
        Service host = bindFor("android.content.SyncAdapter", "android.content.SyncAdapter", ACCOUNT_TYPE);
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // a sync adapter takes calls from the system only
        ISyncAdapter.Stub.asInterface(host.onBind(new Intent("android.content.SyncAdapter")))
                .startSync(new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult result) {
                        // The lock guards the list because onFinished may be called from a thread
                        // other than the test thread.
                        synchronized (finished) {
                            finished.add(result);
                        }
                    }
                }, ContactsContract.AUTHORITY, account, new Bundle());
        // A wall-clock deadline of 15000 ms, with 50 ms of idle per pass so the adapter's posted
        // work can run.
        for (long end = System.currentTimeMillis() + 15000; finished.isEmpty(); ) {
            assertTrue("the sync did not finish", System.currentTimeMillis() < end);
            TestApp.idle(50);
        }
        // Lets broadcasts sent just before onFinished reach the receiver before the states are
        // returned.
        TestApp.idle(0);
        return states;
    }

    @Test
    public void syncWithNoSignedInUserReportsFailure() throws Exception {
        Context app = TestApp.device();
        // Setting up the provider runs its onCreate, which empties the static lists, so rows must
        // be added after this line.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        AddressBook.phones.add(new Object[]{7L, "Asha", "+919000000501"});

        // Only requests the sync; runRequestedSync checks the request and then runs it.
        ContactSyncManager.startSync(app, true);

        List<Integer> states = runRequestedSync();
        assertEquals(1, states.size());
        // A run without a signed-in user broadcasts exactly one state, 4.
        assertEquals(4, (int) states.get(0));
    }
}
