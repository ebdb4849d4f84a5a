// Stand-in for play-services-location (com.google.android.gms.location), which no registry here serves:
// the fused location provider answers from Android's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** The newest last-known fix of the enabled providers (null if none); fails without location permission. */
    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(LocationServices.lastKnown(context));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }
}
