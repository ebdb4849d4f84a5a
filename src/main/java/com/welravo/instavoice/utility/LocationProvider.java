/*
 * Contract for a location source: check permission, start delivering fixes to a callback, read the
 * last known fix, stop.
 */
package com.welravo.instavoice.utility;

import android.content.Context;
import android.location.Location;

public interface LocationProvider {

    void stop();

    boolean checkPermission(Context context);

    boolean start(Context context, LocationCallback cb);

    Location getLastKnownLocation();

    abstract class LocationCallback {
         public abstract void onLocationChanged(Location loc);
    }
}
