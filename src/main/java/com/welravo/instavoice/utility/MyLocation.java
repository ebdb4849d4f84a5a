/*
 * Obtains a device location from one Android location provider and hands the first fix to a
 * caller-supplied LocationCallback. start() picks the network provider when it is enabled and
 * falls back to GPS. It registers an inner listener that asks for updates every 5000 ms with no
 * minimum distance. The first non-null fix unregisters that listener, is passed to the callback on
 * an AsyncTask background thread, and is also pushed to the Engine's presence. State lives in the
 * shared instance from getInstance(): the LocationManager, the two provider flags, the listeners
 * and the callback; stop() clears the manager and listeners but keeps the flags and callback.
 */
package com.welravo.instavoice.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;

/**
 * Get location with two providers.
 * 
 * Updates are requested from the network provider when it is enabled,
 * otherwise from the GPS provider.
 * 
 * @see LocationProvider
 * 
 */
public class MyLocation implements LocationProvider {
    /**
     * Fetched by start() when null and set back to null by stop(); getLastKnownLocation() returns
     * null while it is null.
     */
    LocationManager locationManager = null;
    /**
     * Written by start(); gpsEnabled is refreshed only when the network branch does not return
     * early, so it can keep a value from an earlier call.
     */
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    /**
     * Created on demand by start() and reused by later calls; stop() unregisters and nulls both
     * listeners.
     */
    LocationListener gpsListener = null;
    LocationListener networkListener = null;
    /**
     * Receives the delivered fix. It is replaced on every start() and read when the background
     * task runs, so a fix arriving after a later start() goes to the newer callback.
     */
    LocationCallback resultListener;

    private static MyLocation instance = null;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static MyLocation getInstance() {
        if (instance == null) {
            instance = new MyLocation();
        }
        return instance;
    }

    /**
     * Return last known location. This function may return null
     */
    @Override
    public Location getLastKnownLocation() {

        Location location = null;
        // Reads the provider chosen by the flags from the last start(): network when
        // networkEnabled, otherwise GPS when gpsEnabled, else the result stays null. No provider
        // is started here, so before start() or after stop() the result is null.
        if (locationManager != null) {
            // first try with network
            if (networkEnabled) {
                location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            // If network is not enabled then get from GPS provider
            else if (gpsEnabled) {
                location = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }
        if (Engine.loggingEnabled)
            Engine.getInstance().getAppLogger()
                    .debug("MyLocation::getLastKnownLocation: return ::last known location "
                            + location);
        return location;
    }

    @Override
    public boolean start(Context context,
            LocationCallback resultCallBack) {
        // The callback is stored before any check, so even a call that returns false replaces the
        // previous callback.
        this.resultListener = resultCallBack;
        if (Engine.loggingEnabled)
            Engine.getInstance().getAppLogger().debug("MyLocation::getLocation() : Entry");

        // The manager from an earlier start() is reused; after stop() it is null and is fetched
        // again from the given context.
        if (locationManager == null) {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return false; // can't start listening.
            }
        }
        // check if network provider available
        try {
            // Network wins whenever it is enabled: the method returns true inside this branch, and
            // GPS is then neither checked nor registered.
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // check for the network location provider is Enabled
            if (networkEnabled) {
                if (Engine.loggingEnabled)
                    Engine.getInstance()
                            .getAppLogger()
                            .debug("MyLocation::getLocation() : Network provider is enabled");

                // request for network location updates
                if (networkListener == null)
                    networkListener = new NetworkLocationListener();
                else {
                    // A listener kept from an earlier start() is unregistered first, so it is
                    // registered with this provider only once.
                    locationManager.removeUpdates(networkListener);
                }

                // Minimum interval 5000 ms and minimum distance 0 m; the listener removes itself
                // after its first non-null fix, so these settings matter only until then.
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 5000, 0,
                        networkListener);

                return true;
            }

        } catch (Exception e) {
            // Any exception here is logged and control falls through to try GPS instead.
            if (Engine.loggingEnabled)
                Engine.getInstance()
                        .getAppLogger()
                        .error("MyLocation::getLocation() : Exception in checking is network ProviderEnabled : "
                                + e);

        }

        // check if GPS_PROVIDER available
        try {
            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // check for the gps location provider is Enabled
            if (gpsEnabled) {
                if (Engine.loggingEnabled)
                    Engine.getInstance().getAppLogger()
                            .debug("MyLocation::getLocation() : GPS is enabled");

                // request for GPS location updates
                if (gpsListener == null)
                    gpsListener = new GpsLocationListener();
                else {
                    locationManager.removeUpdates(gpsListener);
                }

                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 5000, 0, gpsListener);

                return true;

            }

        } catch (Exception e) {
            if (Engine.loggingEnabled)
                Engine.getInstance()
                        .getAppLogger()
                        .error("MyLocation::getLocation() : Exception in checking is GPS ProviderEnabled : "
                                + e);
        }

        // if the control comes here it means GPS & network both are not enabled
        if (Engine.loggingEnabled)
            Engine.getInstance().getAppLogger()
                    .debug("MyLocation::getLocation() : GPS & network both are not enabled");

        // Reached when neither provider is enabled or both attempts threw; no listener is
        // registered in that case.
        return false;
    }

    /**
     * stop location listening. Important to stop listening after user gets the
     * location otherwise app will continue listening until not cleared in
     * memory.
     */
    @Override
    public void stop() {
        // Does nothing when start() never obtained a manager. Otherwise both listeners are
        // unregistered and dropped, so the next start() creates fresh ones and fetches a new
        // manager.
        if (locationManager != null) {
            if (gpsListener != null) {
                locationManager.removeUpdates(gpsListener);
                gpsListener = null;
            }
            if (networkListener != null) {
                locationManager.removeUpdates(networkListener);
                networkListener = null;
            }
            locationManager = null;
        }
    }

    /**
     * Get Location From Gps Provider
     */
    class GpsLocationListener implements LocationListener {
        /**
         * A null location is ignored and keeps the listener registered. Otherwise the listener
         * unregisters itself, so at most one non-null fix per registration passes through here.
         */
        @Override
        public void onLocationChanged(final Location location) {
            try {
                if (Engine.loggingEnabled) {
                    Engine.getInstance()
                            .getAppLogger()
                            .debug("MyLocation::onLocationChanged() : locationListenerGps ::   "
                                    + location);
                    Engine.getInstance().getAppLogger()
                            .debug("Reached onLocationChanged of gps listener "
                                    + ConfigurationReader.getCurrentTime());
                }
                if (location == null) {
                    return;
                }
                // If stop() has already set locationManager to null, this call throws and the
                // catch below skips both deliveries.
                locationManager.removeUpdates(this);
                if (Engine.loggingEnabled)
                    Engine.getInstance()
                            .getAppLogger()
                            .debug("MyLocation::onLocationChanged() : locationListenerGps ::  latitude "
                                    + location.getLatitude()
                                    + " longitude :: " + location.getLongitude());

                // Delivery to the callback runs on a background thread while the presence update
                // below runs on this listener's thread, so the two can happen in either order.
                deliverLocation(location);
                Engine.getInstance().getPresence().updateLocation(location);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Provider enable, disable and status events are only logged; they neither restart nor
         * stop updates.
         */
        @Override
        public void onProviderDisabled(final String provider) {
            if (Engine.loggingEnabled)
                Engine.getInstance()
                        .getAppLogger()
                        .debug("MyLocation::locationListenerGps : onProviderDisabled() Status changed provider: "
                                + provider);
        }

        @Override
        public void onProviderEnabled(final String provider) {
            if (Engine.loggingEnabled)
                Engine.getInstance()
                        .getAppLogger()
                        .debug("MyLocation::locationListenerGps : onProviderEnabled() Status changed provider: "
                                + provider);
        }

        @Override
        public void onStatusChanged(final String provider, final int status,
                final Bundle extras) {
            if (Engine.loggingEnabled)
                Engine.getInstance()
                        .getAppLogger()
                        .debug("MyLocation::locationListenerGps : onStatusChanged() Status changed provider: "
                                + provider);
        }
    }

    /**
     * Get Location From network Provider
     */
    class NetworkLocationListener implements LocationListener {
        /**
         * Same one-shot handling as the GPS listener: ignore null, unregister, deliver, then
         * update presence.
         */
        @Override
        public void onLocationChanged(final Location location) {
            try {
                if (Engine.loggingEnabled) {
                    Engine.getInstance()
                            .getAppLogger()
                            .debug("MyLocation::onLocationChanged() : locationListenerNetwork ::   "
                                    + location);
                    Engine.getInstance()
                            .getAppLogger()
                            .debug("Reached onLocationChanged of network listener "
                                    + ConfigurationReader.getCurrentTime());
                }
                if (location == null) {
                    return;
                }
                locationManager.removeUpdates(this);
                if (Engine.loggingEnabled)
                    Engine.getInstance()
                            .getAppLogger()
                            .debug("MyLocation::onLocationChanged() : locationListenerNetwork ::  latitude "
                                    + location.getLatitude()
                                    + " longitude :: "
                                    + location.getLongitude());

                deliverLocation(location);
                Engine.getInstance().getPresence().updateLocation(location);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProviderDisabled(final String provider) {
            if (Engine.loggingEnabled)
                Engine.getInstance()
                        .getAppLogger()
                        .debug("MyLocation::locationListenerNetwork : onProviderDisabled() Provider disabled");
        }

        @Override
        public void onProviderEnabled(final String provider) {
            if (Engine.loggingEnabled)
                Engine.getInstance()
                        .getAppLogger()
                        .debug("MyLocation::locationListenerNetwork : onProviderEnabled() Provider enables");
        }

        @Override
        public void onStatusChanged(final String provider, final int status,
                final Bundle extras) {
            if (Engine.loggingEnabled)
                Engine.getInstance()
                        .getAppLogger()
                        .debug("MyLocation::locationListenerNetwork : onStatusChanged() Status changed");
        }
    }

    /**
     * Wraps the callback in an AsyncTask so it runs off the calling thread. Exceptions from the
     * callback are printed and not propagated. resultListener is read when the task runs, not when
     * the task is created.
     */
    private void deliverLocation(final Location location) {
        AsyncTask<Void, Void, Void> asycnTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    resultListener.onLocationChanged(location);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        asycnTask.execute();
    }

    @Override
    public boolean checkPermission(Context context) {
        // Always reports the permission as held; start() does not check permissions itself.
        return true;
    }
}
