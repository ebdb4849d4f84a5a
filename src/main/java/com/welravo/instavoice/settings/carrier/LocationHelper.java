/*
 * Gets the device's last known location and reports on location permission and provider state, all
 * through the application context from WelravoApp. requestLocation checks permission before asking
 * the fused location client, and it gives its result only through LocationCallback, passing null
 * in every case where no location is obtained. The boolean checks are independent of each other.
 * isLocationUsable combines the permission check with isLocationProviderEnabled, which accepts
 * either the GPS or the network provider.
 */
package com.welravo.instavoice.settings.carrier;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.utility.PermissionUtil;

public class LocationHelper {

    /**
     * Receives the single result of requestLocation. The location is null when permission is
     * missing, when the task fails, or when no last location exists.
     */
    public interface LocationCallback {
        void onLocation(Location location);
    }


    public static void requestLocation(final LocationCallback callback) {
        boolean hasLocationPermission = PermissionUtil.hasPermissions(WelravoApp.getAppContext(), PermissionUtil.locationPermissions);
        if (!hasLocationPermission) {
            // Without permission the callback runs synchronously on the calling thread, before
            // requestLocation returns.
            callback.onLocation(null);
            return;
        }

        // getLastLocation returns a cached fix and does not start new updates, so the result can
        // be old. The debug logs below print its time beside the current time.
        Task<Location> locationTask =
                LocationServices.getFusedLocationProviderClient(WelravoApp.getAppContext()).getLastLocation();

        locationTask.addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // Got last known location. In some rare situations this can be null.
                callback.onLocation(location);
                if (location != null) {
                    Log.d("MainActivity", "Location " + location.getProvider() + "  " + location.hasAccuracy());
                    Log.d("MainActivity", "Location " + location.getTime() + "    " + System.currentTimeMillis());
                }
            }
        });

        locationTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failure is reported the same way as a missing location, so callers cannot tell
                // the two apart.
                callback.onLocation(null);
            }
        });
    }


    // Location settings functions
    public static boolean isGpsEnabled() {
        LocationManager locationManager =
                (LocationManager) WelravoApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is checked here. A device with just network location enabled returns false,
        // unlike isLocationProviderEnabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    // Combined check
    public static boolean isLocationUsable() {
        // Check permission first
        if (!PermissionUtil.hasPermissions(WelravoApp.getAppContext(), PermissionUtil.locationPermissions)) {
            return false;
        }
        // Then check if location services enabled
        return isLocationProviderEnabled();
    }

    public static boolean hasLocationPermission() {
        return PermissionUtil.hasPermissions(WelravoApp.getAppContext(), PermissionUtil.locationPermissions);
    }

    public static boolean isLocationProviderEnabled() {
        LocationManager locationManager =
                (LocationManager) WelravoApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);

        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        // An exception from either provider query leaves that flag false instead of propagating,
        // so a failing query counts as disabled.
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }

        return gpsEnabled || networkEnabled;
    }

}
