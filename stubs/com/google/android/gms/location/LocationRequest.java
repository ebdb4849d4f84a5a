// Stand-in for play-services-location (com.google.android.gms.location), which no registry here serves:
// the fused location provider answers from Android's own LocationManager.
package com.google.android.gms.location;

/** How often and how precisely location updates are wanted. */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority;
    long interval = 3600000L;
    long fastestInterval = 600000L;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }
}
