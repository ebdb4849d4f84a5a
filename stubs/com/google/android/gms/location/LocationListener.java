// Stand-in for play-services-location (com.google.android.gms.location), which no registry here serves:
// the fused location provider answers from Android's own LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
