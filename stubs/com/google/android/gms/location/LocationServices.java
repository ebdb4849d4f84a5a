// Stand-in for play-services-location (com.google.android.gms.location), which no registry here serves:
// the fused location provider answers from Android's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = LocalApiClient.api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new Fused();

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context.getApplicationContext());
    }

    static Location lastKnown(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    /** The LocationManager side of the fused provider: GPS for high accuracy, else the network. */
    private static final class Fused implements FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> active = new HashMap<>();

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return lastKnown(client.getContext());
        }

        @Override
        public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER
                    : lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : LocationManager.PASSIVE_PROVIDER;
            android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            android.location.LocationListener old = active.put(listener, forward);
            if (old != null) lm.removeUpdates(old);
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : client.getLooper();
            lm.requestLocationUpdates(provider, request.interval, 0f, forward, looper);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = active.remove(listener);
            if (forward != null) {
                ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(forward);
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }
}
