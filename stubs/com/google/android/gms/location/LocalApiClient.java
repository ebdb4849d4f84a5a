// Helper of the stand-ins for play-services-location and play-services-wearable, which no registry
// here serves: the Api.Client behind LocationServices.API and Wearable.API. It needs no Google Play
// services, so the served GoogleApiClient connects it at once, on this device.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

public class LocalApiClient implements Api.Client {
    private final String name;
    private final Looper looper;
    private final GoogleApiClient.ConnectionCallbacks connectedCallbacks;
    private boolean connected;
    private String lastDisconnectMessage;

    private LocalApiClient(String name, Looper looper, GoogleApiClient.ConnectionCallbacks connectedCallbacks) {
        this.name = name;
        this.looper = looper;
        this.connectedCallbacks = connectedCallbacks;
    }

    /** An Api whose client is a LocalApiClient; it reports itself bound and connected on the client's handler thread. */
    public static Api<Api.ApiOptions.NoOptions> api(final String name) {
        return new Api<>(name, new Api.AbstractClientBuilder<LocalApiClient, Api.ApiOptions.NoOptions>() {
            @Override
            public LocalApiClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                              GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
                return new LocalApiClient(name, looper, callbacks);
            }
        }, new Api.ClientKey<LocalApiClient>());
    }

    @Override
    public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        connected = true;
        new Handler(looper).post(() -> {
            callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
            connectedCallbacks.onConnected(null);
        });
    }

    @Override
    public void disconnect(String message) {
        lastDisconnectMessage = message;
        connected = false;
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        callbacks.onSignOutComplete();
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        return false;
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println(prefix + name + (connected ? " connected" : " disconnected"));
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }

    @Override
    public String getEndpointPackageName() {
        return "local";
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }

    @Override
    public Set<Scope> getScopesForConnectionlessNonSignIn() {
        return Collections.emptySet();
    }

    @Override
    public String getLastDisconnectMessage() {
        return lastDisconnectMessage;
    }
}
